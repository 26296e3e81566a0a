/*
 * Shows a dialog for picking a dish's add-on options, grouped by option group, and returns the
 * picks to a listener. The constructor keeps the add-on names already chosen, and onCreate loads
 * the dish's groups, keeps only those linked to the dish's category, and builds one checkbox
 * adapter per kept group. The top grid lists those groups and the list below shows the adapter of
 * the tapped group, with per-group selection limits. On OK, every checked row across all groups is
 * folded into a SubDishInfo and a dish price, then passed to refreshParent before the dialog
 * closes.
 */
package com.pelmeria.mobilesoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.model.Dish;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.SubDishInfo;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddtionDialog extends Dialog implements
		android.view.View.OnClickListener {

	private static final String TAG = "AddtionDialog";
	
	private GlobalParam theGlobalParam;
	
	private DBView dbView;

	/*Context to be used by adapter*/
	Context context;

	/* 各个组件 */
	GridView dishAddInfoTypeGridView;
	TextView oldTextView;
	ListView dishInfoListView;
	Button ok;
	Button cancel;
	int comefrom;
	/**
	 * Filled by initMyAdapter; holds every loaded group, including those later skipped for the
	 * dish's category.
	 */
	public List<SubDishGroup> subDishGroups;
	/**
	 * True when the UI setting's modifier value is 1; groups and rows are then read from the
	 * global tables rather than per-dish ones.
	 */
	private boolean isglobalSubdish;
	/**
	 * Maps a row position to its checked state; a fresh map is made for each shown group and
	 * handed to that group's adapter.
	 */
	HashMap<Integer, Boolean> isSelectedHashMap;
	
	/* 每个附加信息分类对应一个MyCheckboxAdapter */
	List<MyCheckboxAdapter> mAdapterList;
	MyCheckboxAdapter mAdapter;
	
	/*用以记录当前选中的附加信息分类的索引和附加信息的索引*/
	int disaddinfotype_index=0;
	int disaddinfo_index=0;
	/**
	 * Index into mAdapterList of the group now shown; activeGroupIndex.get(whichAdapter) turns it
	 * into an index into subDishGroups.
	 */
	int whichAdapter=0;
	
	List<String> ischeckedlist;
	List<SimpleAdapter> dishAddInfoAdapterList;

	/**
	 * The dish's base price, set to zero when the dish has none; an add-on with order type 1
	 * replaces it on OK.
	 */
	BigDecimal dishPrice_normal;
	//标识是第几个附加信息类别
	int talselindex=0;
	ArrayList<Integer> activeGroupIndex=new ArrayList<Integer>();
	/**
	 * Trimmed add-on names passed in, used to pre-check rows whose additional info text matches
	 * exactly.
	 */
	ArrayList<String> dish_additions_arr=new ArrayList<String>();
	
	
	public AddtionDialog(Context context) {
		super(context);
	}
	/*用以接收点餐界面传来的context,以及菜式id*/
	public AddtionDialog(Context context, int theme, int myid,int theid,int comefrom,String dishmemo, BigDecimal extraprice,DialogOkListener listener,int addType,String dish_additions) {
		super(context, theme);
		Log.i("AddtionDialog", "AddtionDialog");
		this.context = context;
		this.dishId = theid;
		this.id=myid;
		this.extraprice=extraprice;
		this.dishmemo=dishmemo;
		this.addType=addType;
		Log.i("PHPDB", "addType is "+this.addType);
		// Names are split on commas and blank pieces dropped, so "A, ,B" yields ["A", "B"].
		if(dish_additions!=null){
			String[] dish_add_arr=dish_additions.split(",");
			Log.i("PHPDB", "dish_additions: "+dish_additions);
			Log.i("PHPDB", "dish_add_arr: "+dish_add_arr.toString());
			dish_additions_arr.clear();
			for(int tmpi=0;tmpi<dish_add_arr.length;tmpi++){
				if(dish_add_arr[tmpi]!=null && !dish_add_arr[tmpi].trim().isEmpty()){
					dish_additions_arr.add(dish_add_arr[tmpi].trim());
				}
			}
		}
		
		theListener=listener;
	}

	DialogOkListener theListener;
	int dishId;
	int id;
	BigDecimal extraprice;
	String dishmemo;
	int addType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The calls below must run in this order: initMyAdapter fills subDishGroups,
		// activeGroupIndex and mAdapterList, which the grid and list setup then read.
		setContentView(R.layout.activity_dish_addinfo_extra);
		
		
		dbView = DBView.getInstance(this.context);
		theGlobalParam = (GlobalParam) this.context.getApplicationContext();
		this.isglobalSubdish=theGlobalParam.getUiSet().getModifier()==1;

		/*新建Adapter的List,将特定菜式的数据封装到对应的Adapter*/
		dishInfoListView = (ListView) findViewById(R.id.dish_addinfo_listview);
		initMyAdapter(dishId);

		/* 初始化附加信息分类,由于重复利用以前的布局,所以将菜式附加信息类别命名为type */
		initDishAddInfoTypeGridview();
		
		Log.i("PHPDB", "THE talselindex IS "+talselindex);
		// With no shown group mAdapterList is empty, so opening the list would fail on get(0); the
		// list is only set up when at least one group is shown.
		if(this.activeGroupIndex.size()>0 && this.activeGroupIndex!=null){
			/* 初始化Gridview后立即初始化菜式附加信息,默认为第一个菜式附加信息 */
			initDishAddInfoListview(talselindex);
		}

		ok = (Button) findViewById(R.id.ok);
		/* 确认和取消按钮添加监听 */
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		/* 点击对话框外部时关闭对话框 */
		this.setCanceledOnTouchOutside(true);
		
		dish_extra_price_et=(EditText)findViewById(R.id.dish_extra_price_et);
		dish_extra_et=(EditText)findViewById(R.id.dish_extra_et);
		
		
		/*display the dish price and dish memo*/
		dish_extra_price_et.setText(this.extraprice+"");
		dish_extra_et.setText(this.dishmemo);
	}
	
	EditText dish_extra_price_et;
	EditText dish_extra_et;
	/**
	 * @param dish_id		dishid
	 * 初始化每个分类的适配器
	 */
	public void initMyAdapter(int dish_id) {
		// Returns early, leaving mAdapterList null, when the dish cannot be found; onClick allows
		// for that null.
		int lang = this.theGlobalParam.getCurlanguage();
		int Category_id=dbView.getCategoryIdByDishid(lang,dish_id);
		Log.i("PHPDB", "the categoryid is "+Category_id);
		
		int modifier_group=this.theGlobalParam.getUiSet().getModifierGroup();
		String ids="";
		int idCount=0;
		Dish mydish=this.theGlobalParam.getDishByDishid(dish_id);
		if(mydish==null){
			Log.i(TAG,"mydish is null");
			return;
		}
		
		this.dishPrice_normal=mydish.getDish_price();
		if(this.dishPrice_normal==null){
			this.dishPrice_normal=new BigDecimal(0);
		}
		Log.i(TAG, "dishPrice_normal:"+this.dishPrice_normal);
		//modifier_group为0时,附加信息分类取自菜式自身的modifier列表
		if(modifier_group==0){
			String DishModifier=mydish.getModifier().replace("null", "").replace("Null", "").replace("NULL", "").replace("[]", "");
			Log.i("PHPDB", "DishModifier.trim:"+DishModifier.trim());
			if(!DishModifier.trim().isEmpty() && !DishModifier.trim().equals("null")){
				try {
					JSONArray jsonArray = new JSONArray(DishModifier.trim());
					idCount=jsonArray.length();
					for(int index = 0; index<jsonArray.length(); index++) {
						ids+=jsonArray.optInt(index)+",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("PHPDB", "ids:"+ids);
			}

			if(idCount>0){
				ids=ids.substring(0, ids.length()-1);
				subDishGroups=dbView.queryGlobalSubDishGroupByIds(lang, ids);
			}else{
				subDishGroups=new ArrayList<SubDishGroup>();
			}
		}else{
			subDishGroups = this.isglobalSubdish ? dbView.queryGlobalSubDishGroup(lang) : dbView.querySubDishGroup(lang, dish_id);
		}

		mAdapterList = new ArrayList<MyCheckboxAdapter>();
		int ii=0;
		for (int i = 0; i < subDishGroups.size(); i++) {
		Log.i("PHPDB", "subDishs groupname id is "+subDishGroups.get(i).getSubdish_group());
		String linked_cateogry_str=subDishGroups.get(i).getLinked_category();
		Log.i("PHPDB", "THE linked_cateogry_str IS: "+linked_cateogry_str);
		int cateArr[]=subDishGroups.get(i).getLinked_category_arr(linked_cateogry_str);
		// A group is shown when its linked categories include the dish's category, or when it has
		// none at all.
		if(subDishGroups.get(i).checkInLinked_category(cateArr, Category_id) || cateArr.length==0){
			// Holds each shown group's index in subDishGroups, in the order of mAdapterList.
			this.activeGroupIndex.add(i);
			ii++;
		}else{
			Log.i("PHPDB", "分组："+subDishGroups.get(i).getSubdish_groupname()+"已经被跳过。");
			continue;
		}
		
		List<SubDish> subDishs = this.isglobalSubdish ? dbView.queryGlobalSubDishForGroup(lang, subDishGroups.get(i).getSubdish_group()): dbView.querySubDishForGroup(lang, dish_id, subDishGroups.get(i).getSubdish_group());
			
			MyCheckboxAdapter myCheckboxAdapter = new MyCheckboxAdapter(subDishs, context);
			isSelectedHashMap=new HashMap<Integer, Boolean>();
			// Row positions become map keys 0..n-1, so later loops can walk the map by index; when
			// subDishs is null the map stays empty.
			if(dish_additions_arr!=null && subDishs!=null){
				for(int sdi=0;sdi<subDishs.size();sdi++){
					boolean is_selected=false;
					Log.i("PHPDB", "subdish:index:"+sdi+";"+subDishs.get(sdi).getDish_additional_info());
					for(int sii=0;sii<dish_additions_arr.size();sii++){
						if(dish_additions_arr.get(sii).equals(subDishs.get(sdi).getDish_additional_info())){
							Log.i("PHPDB", "checked:"+subDishs.get(sdi).getDish_additional_info());
							is_selected=true;
							break;
						}
					}
					if(is_selected){
						isSelectedHashMap.put(sdi, true);
					}else{
						isSelectedHashMap.put(sdi, false);
					}
				}
			}
			myCheckboxAdapter.setIsSelectedHashMap(isSelectedHashMap);
			this.mAdapterList.add(myCheckboxAdapter);
		}
		// Start on the first shown group, which is mAdapterList's first entry.
		if(this.activeGroupIndex.size()>0){
			Log.i("PHPDB", "the table index is "+this.activeGroupIndex.get(0));
			// talselindex is 0 in both branches, so the first shown group always opens first.
			this.talselindex=0;
		}else{
			this.talselindex=0;
		}
	}

	/**
	 * 初始化菜式附加信息分类列表
	 */
	public void initDishAddInfoTypeGridview() {
		// The same category filter as initMyAdapter is applied below, so grid position N matches
		// mAdapterList entry N and can be passed straight to initDishAddInfoListview.
		dishAddInfoTypeGridView = (GridView) findViewById(R.id.dish_addinfo_type_gridview);
		/*重用GridView的列表项*/
		ArrayList<HashMap<String, Object>> dishTypeAddInfoItem = new ArrayList<HashMap<String, Object>>();
		/*
		 * 使用post,待GridView布局完成后再通过getChildAt()获取子view
		 */
		 dishAddInfoTypeGridView.post(new Runnable() {
			 @Override
			 public void run() {
				 //获取首个item,为了刚进入菜式附加信息对话框就选中第一个分类
				 if (dishAddInfoTypeGridView.getChildCount() > 0) {
					 View vv = dishAddInfoTypeGridView.getChildAt(0);					
					 if (vv != null) {
						 oldTextView = (TextView) vv.findViewById(R.id.dish_addinfo_type_item_tv);
						 oldTextView.setBackgroundResource(R.drawable.dish_addinfo_type_pressed_bg);
					 } 
				 } 
			 }
		 });
		
		int lang = this.theGlobalParam.getCurlanguage();
		HashMap<String, Object> dishTypeAddInfoMap;
		int Category_id=dbView.getCategoryIdByDishid(lang,dishId);
		Log.i("PHPDB", "initDishAddInfoTypeGridview::the categoryid is "+Category_id);
		if(subDishGroups!=null){
			for(int i=0;i<subDishGroups.size();i++){
				String linked_cateogry_str=subDishGroups.get(i).getLinked_category();
				Log.i("PHPDB", "initDishAddInfoTypeGridview::THE linked_cateogry_str IS: "+linked_cateogry_str);
				// A null linked-category string is treated as empty before parsing.
				if(linked_cateogry_str==null){
					linked_cateogry_str="";
				}
				int cateArr[]=subDishGroups.get(i).getLinked_category_arr(linked_cateogry_str);
				if(subDishGroups.get(i).checkInLinked_category(cateArr, Category_id) || cateArr.length==0){
				}else{
					Log.i("PHPDB", "initDishAddInfoTypeGridview::分组："+subDishGroups.get(i).getSubdish_groupname()+"已经被跳过。");
					continue;
				}
				dishTypeAddInfoMap = new HashMap<String, Object>();
				Log.i("PHPDB", "the groupname is "+subDishGroups.get(i).getSubdish_groupname());
				dishTypeAddInfoMap.put("dishaddinfotype_name", subDishGroups.get(i).getSubdish_groupname());
				dishTypeAddInfoItem.add(dishTypeAddInfoMap);
			}
		}
		

		SimpleAdapter dishTypeAddInfoAdapter = new SimpleAdapter(context, dishTypeAddInfoItem,
				R.layout.gridview_item_dish_addinfo_type, new String[] { "dishaddinfotype_name" },
				new int[] { R.id.dish_addinfo_type_item_tv });
		dishAddInfoTypeGridView.setAdapter(dishTypeAddInfoAdapter);
		dishAddInfoTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The position is a mAdapterList index because the grid holds only the shown
				// groups.
				initDishAddInfoListview(position);
				/*按钮背景色改变*/
				TextView myTextView=(TextView)view.findViewById(R.id.dish_addinfo_type_item_tv);		
				// On the first tap with nothing highlighted yet, the tapped view becomes the old
				// one, so only the new background is set.
				if(oldTextView==null){
					oldTextView = myTextView;
				}else{
					oldTextView.setBackgroundResource(R.drawable.dish_addinfo_type_bg);
				}
				/*设置选中项为按下状态的背景*/
				myTextView.setBackgroundResource(R.drawable.dish_addinfo_type_pressed_bg);
				oldTextView = myTextView;
			}
		});
	}

	/**
	 * @param which	当前选中菜式附加信息分类的索引
	 * 初始化菜式附加信息列表
	 */
	public void initDishAddInfoListview(int which) {
		this.whichAdapter=which;
		// whichAdapter is stored in a field because the row listener below reads it on each tap,
		// and the listener is replaced each time a group is opened.
		dishInfoListView.setAdapter(mAdapterList.get(which));
		 
		dishInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				MyCheckboxAdapter.ViewHolder2 holder = (MyCheckboxAdapter.ViewHolder2) view.getTag();  
				/*已选数量达到该分类可选的最大数量时,拒绝再选并Toast提示;否则切换选中状态*/

				int canSelectdNum=subDishGroups.get(activeGroupIndex.get(whichAdapter)).getSelected_num();
				int selectedNum=0;
				for(int i=0;i<mAdapterList.get(whichAdapter).getIsSelectedHashMap().size();i++){
					if(mAdapterList.get(whichAdapter).getIsSelectedHashMap().get(i)){
						selectedNum++;
					}
				}
				
				Log.i("PHPDB", "selectedNum:"+selectedNum+";holder checked:"+holder.cb.isChecked()+";canSelectdNum:"+canSelectdNum);
				// A checked row may always be unchecked. For example, with a limit of 2 and two
				// rows checked, tapping a third row shows the toast, while tapping a checked row
				// unchecks it.
				if(canSelectdNum==0 || selectedNum<canSelectdNum || holder.cb.isChecked()){
					holder.cb.toggle();
					//将CheckBox的选中状况记录下来
					mAdapterList.get(whichAdapter).getIsSelectedHashMap().put(position, holder.cb.isChecked());
					//调整选定条目
					mAdapterList.get(whichAdapter).notifyDataSetChanged();
				}else{
					// The message's {limit_count} placeholder is filled with the count of rows
					// already checked.
					String message=context.getString(R.string.addition_limit_count).replace("{limit_count}", selectedNum+"");
					Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			Log.i(TAG, "onClick:ok");
			String subInfo="";
			String subIdsInfo="";
			BigDecimal totalprice=new BigDecimal(0);
			String tempaddprice="";
			BigDecimal dishPrice=this.dishPrice_normal;
			if(mAdapterList!=null){
				// Walks every group's adapter, not just the one shown, so picks made in earlier
				// groups are kept.
				for(int tmpjj=0;tmpjj<mAdapterList.size();tmpjj++){
					for(int tmpii=0;tmpii<mAdapterList.get(tmpjj).getIsSelectedHashMap().size();tmpii++){
						if(mAdapterList.get(tmpjj).getIsSelectedHashMap().get(tmpii)){
							SubDish sd=mAdapterList.get(tmpjj).getlist().get(tmpii);
							if(sd!=null){
								Log.i(TAG, "subdish order type:"+sd.getOrder_type());
								// An add-on with order type 1 sets the dish price instead of
								// adding to the total; if several are checked, the last one walked
								// wins. Its name and id are still added to the lists.
								if(sd.getOrder_type()==1){
									dishPrice=sd.getPrice();
									Log.i(TAG, "reset dishPrice:"+dishPrice);
								}else{
									totalprice=totalprice.add(sd.getPrice());
									tempaddprice+=sd.getPrice()+", ";
								}
								subInfo+=sd.getDish_additional_info()+", ";
								subIdsInfo+=sd.getSubdish_id()+", ";
							}
						}
					}
				}
			}
			// Drops the trailing ", " from both lists, so picks "A" (id 5) and "B" (id 9) give "A,
			// 5" … rather "A, B" and "5, 9".
			if(subInfo!=null && subInfo.length()>2){
				subInfo=subInfo.substring(0,subInfo.length()-2);
				subIdsInfo=subIdsInfo.substring(0, subIdsInfo.length()-2);
			}
			SubDishInfo sdi=new SubDishInfo();
			sdi.setAddtionPrice(totalprice);
			sdi.setSubids(subIdsInfo);
			sdi.setSubinfo(subInfo);
			sdi.setDishid(this.dishId);
			sdi.setPos(this.id);
			sdi.setExtraprice(priceUtil.parseExtraPrice(dish_extra_price_et.getText().toString()));
			// The memo is only set when the box is not empty.
			if(!dish_extra_et.getText().toString().isEmpty()){
				sdi.setMemo(dish_extra_et.getText().toString());
			}
			if(dishPrice==null){
				dishPrice=new BigDecimal(0);
			}
			// The listener gets the add-on summary and the dish price to use: the base price
			// unless an order-type-1 add-on replaced it, or zero when it is null.
			this.theListener.refreshParent(sdi,dishPrice);		
			dismiss();
			break;
		case R.id.cancel:
			Log.i(TAG, "onClick:cancel");
			// Cancel closes without calling the listener, so nothing chosen here is returned.
			dismiss();
			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}
	}
}
