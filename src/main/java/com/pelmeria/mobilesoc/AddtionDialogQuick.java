/*
 * Collects a dish's modifier choices one group at a time and reports the selection and resulting
 * dish price to a DialogOkQuickListener. initMyAdapter loads the sub-dish groups for the dish,
 * keeps those linked to the dish's category, and builds one MyCheckboxAdapter per kept group,
 * pre-checking entries named in the dish_additions string. initDishAddInfoListview shows one
 * adapter at a time, and its click handler enforces each group's selection limit. Each ok or
 * continue click rebuilds a SubDishInfo from every adapter and advances talselindex. After the
 * last kept group it calls refreshParent and dismisses.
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

public class AddtionDialogQuick extends Dialog implements View.OnClickListener {
	private static final String TAG = "AddtionDialogQuick";
    Context context;
    int comefrom;
    int dishId;
    List<SimpleAdapter> dishAddInfoAdapterList;
    MyCheckboxAdapter  mAdapter;
    List<MyCheckboxAdapter> mAdapterList;
    ListView dishInfoListView;
    TextView oldTextView;
    TextView dishAddInfoTypeGridView;
    Button ok;
    Button cancel;
    Button btncontinue;
    HashMap<Integer,Boolean> isSelectedHashMap;
    int disaddinfotype_index = 0;
    int disaddinfo_index = 0;
	private GlobalParam theGlobalParam;
	public List<SubDishGroup> subDishGroups;
    int       id;
    int       addType;
    String    dishmemo;
    BigDecimal extraprice;
    DialogOkQuickListener theListener ;
    EditText dish_extra_price_et;
    EditText dish_extra_et;
    private boolean isglobalSubdish;
    private DBView dbView;
    List<String> ischeckedlist;
    /**
     * Index into mAdapterList of the group on screen; the row click handler reads it to find the
     * adapter and the group's limit.
     */
    int whichAdapter = 0;
    /**
     * Position in mAdapterList of the group shown next; starts at 0 and is advanced by each ok or
     * continue click.
     */
    int talselindex = 0;
    /**
     * Base price of the dish; onClick starts from it, and a selected sub-dish with order type 1
     * replaces it.
     */
    private BigDecimal dishPrice_normal;
    ArrayList<Integer> activeGroupIndex = new ArrayList<>();
    /**
     * Holds the trimmed, non-blank names passed in dish_additions; initMyAdapter pre-checks
     * sub-dishes whose additional info equals one of them.
     */
    ArrayList<String> dish_additions_arr = new ArrayList<>();

    public AddtionDialogQuick(Context context) {
        super(context);
    }

    public AddtionDialogQuick(Context context,int theme,
                              int id, int dishId, int comefrom,String memo,BigDecimal extraprice,
                              DialogOkQuickListener listener ,int addType,String dish_additions) {
        super(context, theme);
        this.context=context;
        this.dishId=dishId;
        this.id=id;
        this.extraprice=extraprice;
        this.dishmemo=memo;
        this.addType=addType;
        Log.i("PHPDB","addType is "+this.addType);
        // The string is split on commas, then trimmed, and blank pieces are dropped, so " Cheese,
        // ,Bacon" gives [Cheese, Bacon].
        String[] dish_add_arr = dish_additions.split(",");
        Log.i("PHPDB","dish_additions: "+dish_additions);
        Log.i("PHPDB","dish_add_arr: "+dish_add_arr.toString());
        dish_additions_arr.clear();
        for(int tmpi = 0; tmpi < dish_add_arr.length; tmpi++){
            if(dish_add_arr[tmpi]!=null && !dish_add_arr[tmpi].trim().isEmpty()){
                dish_additions_arr.add(dish_add_arr[tmpi].trim());
            }
        }
        theListener = listener;
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dish_addinfo_extra_quick);
        // dbView and theGlobalParam must be set before initMyAdapter, which queries both.
        dbView = DBView.getInstance(context);
        theGlobalParam = ((GlobalParam) context.getApplicationContext());
        isglobalSubdish =  (theGlobalParam.getUiSet().getModifier() == 1);
        dishInfoListView
       = (ListView)this.findViewById(R.id.dish_addinfo_listview);

        // Fills subDishGroups, mAdapterList and activeGroupIndex, which both following calls read,
        // so it must run first.
        initMyAdapter(dishId);
        
        // Binds dishAddInfoTypeGridView, the title view that initDishAddInfoListview writes to.
        initDishAddInfoTypeGridview();

        Log.i("PHPDB","THE talselindex IS "+talselindex);
        // With no kept groups no adapter is attached, so the list stays empty.
        if(activeGroupIndex.size() > 0 && activeGroupIndex != null){
            initDishAddInfoListview(talselindex);
        }

        ok=(Button)findViewById(R.id.ok);
        ok.setOnClickListener(this);
        
        cancel=(Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        
        btncontinue=(Button)findViewById(R.id.btncontinue);
        btncontinue.setOnClickListener(this);
        
        setCanceledOnTouchOutside(true);
        dish_extra_price_et  = (EditText) findViewById(R.id.dish_extra_price_et);
        dish_extra_et  = (EditText) findViewById(R.id.dish_extra_et);
        dish_extra_price_et.setText(extraprice + "");
        dish_extra_et.setText(dishmemo);

    }

	public void initMyAdapter(int dish_id){
        int lang = theGlobalParam.getCurlanguage();
        int Category_id = dbView.getCategoryIdByDishid(lang,dish_id);
        Log.i("PHPDB","the categoryid is "+Category_id);
        int modifier_group = theGlobalParam.getUiSet().getModifierGroup();
        String ids = "";
        int idCount = 0 ;
        Dish mydish = theGlobalParam.getDishByDishid(dish_id);
        this.dishPrice_normal = mydish.getDish_price();
        // With modifier group 0 the group ids come from the dish's own modifier JSON array;
        // otherwise every group is loaded, global or per dish depending on isglobalSubdish.
        if(modifier_group == 0){
            // Null spellings and an empty "[]" are removed, so a modifier with no ids becomes
            // blank and skips parsing.
            String DishModifier = mydish.getModifier().replace("null","").replace("Null", "").replace("NULL","").replace("[]", "");
            Log.i("PHPDB","DishModifier.trim:"+ DishModifier.trim());
            if(!DishModifier.trim().isEmpty() && ! DishModifier.trim().equals("null")){
                try {
                    JSONArray jsonArray = new JSONArray(DishModifier.trim());
                    // idCount is set only after the array parses, so a JSONException leaves it 0
                    // and the group list empty.
                    idCount =  jsonArray.length();
                    for(int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++){
                        ids += jsonArray.optInt(jsonIndex) + ",";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("PHPDB","ids:"+ ids);
            }

            if(idCount > 0){
                // Drops the trailing comma, e.g. "[3,7]" builds "3,7," and queries "3,7".
                ids = ids.substring(0,ids.length()-1);
                subDishGroups =  dbView.queryGlobalSubDishGroupByIds(lang, ids);
            }else{
                subDishGroups = new ArrayList<SubDishGroup>();
            }
        }else {
            subDishGroups = isglobalSubdish ?
                    dbView.queryGlobalSubDishGroup(lang) : dbView.querySubDishGroup(lang, dish_id);
        }
		mAdapterList=new ArrayList<>();
        int ii = 0;
        for(int index = 0; index < subDishGroups.size(); index ++ ){
            Log.i("PHPDB","subDishs groupname id is "+ subDishGroups.get(index).getSubdish_group());

            String linked_cateogry_str = subDishGroups.get(index).getLinked_category();
            Log.i("PHPDB","THE linked_cateogry_str IS: "+ linked_cateogry_str);
            int[] cateArr = subDishGroups.get(index).getLinked_category_arr(linked_cateogry_str);
            // A group is skipped when its linked category list is non-empty and
            // checkInLinked_category rejects the dish's category; an empty list keeps the group
            // for every category.
            if (!subDishGroups.get(index).checkInLinked_category(cateArr,Category_id) && cateArr.length > 0) {
                Log.i("PHPDB", "分组：" + subDishGroups.get(index).getSubdish_groupname() + "已经被跳过。");
                continue;
            }
            // Holds each kept group's index in subDishGroups, in the order of mAdapterList.
            activeGroupIndex.add(index);
            ii ++ ;

            List<SubDish> subDishs = isglobalSubdish ?
                    dbView.queryGlobalSubDishForGroup(lang,subDishGroups.get(index).getSubdish_group()) :
                    dbView.querySubDishForGroup(lang,dish_id,subDishGroups.get(index).getSubdish_group());
            MyCheckboxAdapter myCheckboxAdapter  = new MyCheckboxAdapter(subDishs,context);
            // A new map per group replaces the map the adapter made, with one entry for each
            // sub-dish position.
            isSelectedHashMap=new HashMap<>();
            if(dish_additions_arr != null && subDishs != null){
                for(int sdi=0;sdi < subDishs.size() ;sdi++){
                    int is_selected = 0;
                    Log.i("PHPDB","subdish:index:"+sdi+";"+subDishs.get(sdi).getDish_additional_info());
                    for(int sii = 0; sii<dish_additions_arr.size();sii ++){
                        // Matching is exact string equality against the trimmed names.
                        if(dish_additions_arr.get(sii).equals( subDishs.get(sdi).getDish_additional_info())){
                            Log.i("PHPDB","checked:"+subDishs.get(sdi).getDish_additional_info());
                            is_selected = 1;
                            break;
                        }
                    }
                    if(is_selected == 1){
                        isSelectedHashMap.put(sdi, true);
                    }else{
                        isSelectedHashMap.put(sdi, false);
                    }
                }
            }
            myCheckboxAdapter.setIsSelectedHashMap(isSelectedHashMap);
            mAdapterList.add(myCheckboxAdapter);
        }

        if(activeGroupIndex.size() > 0 ){
            int firstGroupIndex = activeGroupIndex.get(0);
            Log.i("PHPDB","the table index is "+ String.valueOf(firstGroupIndex) );
            // Start on the first kept group, which is mAdapterList's first entry.
            talselindex = 0;
        }else{
            talselindex = 0;
        }
    }
	public void initDishAddInfoTypeGridview() {
	    dishAddInfoTypeGridView = (TextView)findViewById(R.id.dish_addinfo_type_gridview);

        ArrayList<HashMap<String, Object>> dishTypeAddInfoItem =
                new ArrayList<HashMap<String, Object>>();
        int lang = theGlobalParam.getCurlanguage();
        int Category_id = dbView.getCategoryIdByDishid(lang,dishId);
        Log.i("PHPDB","initDishAddInfoTypeGridview::the categoryid is "+Category_id);

		// Uses the same category filter as initMyAdapter so the groups kept here line up with
		// mAdapterList.
		for(int index = 0; index < subDishGroups.size(); index ++ ){
            String linked_cateogry_str = subDishGroups.get(index).getLinked_category();
            Log.i("PHPDB","initDishAddInfoTypeGridview::THE linked_cateogry_str IS: "+ linked_cateogry_str);
            if(linked_cateogry_str == null){
                linked_cateogry_str = "";
            }
            int[] cateArr = subDishGroups.get(index).getLinked_category_arr(linked_cateogry_str);
            if (!subDishGroups.get(index).checkInLinked_category(cateArr,Category_id) && cateArr.length > 0) {
                Log.i("PHPDB", "initDishAddInfoTypeGridview::分组：" + subDishGroups.get(index).getSubdish_groupname() + "已经被跳过。");
                continue;
            }
            HashMap<String, Object> map=new HashMap<String, Object>();
         	Log.i("PHPDB","the groupname is "+subDishGroups.get(index).getSubdish_groupname());
         	map.put("dishaddinfotype_name", subDishGroups.get(index).getSubdish_groupname());
			dishTypeAddInfoItem.add(map);
		}
	}
	/**
	 * which is an index into mAdapterList; activeGroupIndex maps it to its group.
	 */
	public void initDishAddInfoListview(int which) {
        // The title comes from the group that activeGroupIndex maps this adapter to.
        dishAddInfoTypeGridView.setText(subDishGroups.get(activeGroupIndex.get(which)).getSubdish_groupname());
	    whichAdapter = which;

        dishInfoListView.setAdapter(mAdapterList.get(whichAdapter));
		dishInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyCheckboxAdapter.ViewHolder2 holder=(MyCheckboxAdapter.ViewHolder2)view.getTag();
                // A limit of 0 means the group has no limit.
                int canSelectdNum = subDishGroups.get(activeGroupIndex.get(whichAdapter)).getSelected_num();
                int selectedNum = 0;
                // Counts keys 0 to size-1, so the map needs an entry for every row, as
                // initMyAdapter sets up.
                for (int i = 0; i <  mAdapterList.get(whichAdapter).getIsSelectedHashMap().size(); i++) {
                    if( mAdapterList.get(whichAdapter).getIsSelectedHashMap().get(i))
                    {
                    	selectedNum += 1;
                    }
                }
                Log.i("PHPDB","selectedNum:"+selectedNum+";holder checked:"+holder.cb.isChecked()+";canSelectdNum:"+canSelectdNum);
                // block selecting beyond the group's limit; unchecking is always allowed
                if(canSelectdNum != 0 && selectedNum >= canSelectdNum && !holder.cb.isChecked()){
                    // Here selectedNum is at least the limit; e.g. with a limit of 2 and two rows
                    // checked, a click on a third row is refused and the message shows 2.
                    String message = context.getString(R.string.addition_limit_count).replace("{limit_count}",""+selectedNum);
                	Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                }else{
                    holder.cb.toggle();
                    mAdapterList.get(whichAdapter).getIsSelectedHashMap().put(position, holder.cb.isChecked());
                    mAdapterList.get(whichAdapter).notifyDataSetChanged();
                }
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

        // Without a break this case runs the ok branch, so both buttons behave the same.
        case R.id.btncontinue:

        case R.id.ok:{
            Log.i(TAG, "onClick:ok and btncontinue,id:"+v.getId());
            String subInfo = "";
            String subIdsInfo = "";
            BigDecimal  totalprice = new BigDecimal(0);
            // Example: with a base price of 10, a checked order-type-1 item at 12 plus add-ons at
            // 2 and 1.5 give dishPrice 12 and totalprice 3.5.
            BigDecimal dishPrice = dishPrice_normal;
            // Every click walks all adapters, so the result covers selections in every group, not
            // just the one on screen.
            for(int groupIndex = 0; groupIndex < mAdapterList.size();groupIndex++ ){
                for(int j =0;j < mAdapterList.get(groupIndex).getIsSelectedHashMap().size(); j++ ){
                    if( mAdapterList.get(groupIndex).getIsSelectedHashMap().get(j)) {
                        SubDish sd =  mAdapterList.get(groupIndex).getlist().get(j);
                        Log.i(TAG,"subdish order type:"+sd.getOrder_type());
                        // order type 1 replaces the dish price instead of adding to it
                        if(sd.getOrder_type() == 1){
                            dishPrice = sd.getPrice();
                            Log.i(TAG,"reset dishPrice:"+dishPrice);
                        }else{
                            totalprice = totalprice.add(sd.getPrice());
                        }
                        // Each name and id gets a ", " suffix; if several order-type-1 items are
                        // checked, the last one visited sets dishPrice.
                        subInfo +=  sd.getDish_additional_info() + ", ";
                        subIdsInfo +=  sd.getSubdish_id() + ", ";
                    }
                }
            }

            // Removes the final ", ", e.g. "Cheese, Bacon, " becomes "Cheese, Bacon".
            if(subInfo != null  && subInfo.length() > 2 ){
                subInfo = subInfo.substring(0,subInfo.length()-2) ;
                subIdsInfo = subIdsInfo.substring(0,subIdsInfo.length()-2) ;
            }
            Log.i(TAG,"totalprice:"+totalprice+";dishPrice:"+dishPrice);

            SubDishInfo sdi = new SubDishInfo();
            sdi.setAddtionPrice(totalprice);
            sdi.setSubids(subIdsInfo);
            sdi.setSubinfo(subInfo);
            sdi.setDishid(dishId);
            sdi.setPos(this.id);
            // The extra price is parsed from whatever text is in the price field.
            sdi.setExtraprice(priceUtil.parseExtraPrice(dish_extra_price_et.getText().toString()));
            // The memo is set only when the field is non-empty; otherwise SubDishInfo keeps its
            // own default.
            if(!dish_extra_et.getText().toString().isEmpty()){
                sdi.setMemo(dish_extra_et.getText().toString());
            }
            talselindex++;
            Log.i("PHPDB","talselindex:"+talselindex+";lsSubDishGroup:"+subDishGroups.size());
            // Compared with the count of kept groups, one adapter each.
            if(talselindex < mAdapterList.size()){
                Log.i("PHPDB","跳到下一個dialog");
                initDishAddInfoListview(talselindex);
            }else{
                Log.i("PHPDB","最後一個，結束選擇");
                theListener.refreshParent(sdi,dishPrice);
                dismiss();
            }
        }

			break;
		// Dismisses without calling the listener, so no selection is reported.
		case R.id.cancel:
            Log.i(TAG, "onClick:cancel");
			dismiss();
			break;
		default:
            Log.i(TAG, "onClick:default");
            break;
		}	
	}
}
