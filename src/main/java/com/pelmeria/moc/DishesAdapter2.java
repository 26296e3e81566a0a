/*
 * Turns the dishes of one category, or every dish whose item code contains a search string, into
 * list rows, and adds a tapped dish to the shared cart. Each dish gets a DishShow that holds that
 * row's order state. A tap goes through addOrder. It turns away sold-out dishes and finds which
 * modifier groups apply. Then it adds the dish at once, or opens a quick dialog whose listener
 * adds it later. addToMyCart builds and prices an OrderDetail, appends it to the global cart and
 * may run combo matching. reset then restores the row's defaults. curview and xy2 carry the tapped
 * view's position into the add-to-cart animation.
 */
package com.pelmeria.moc;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.mobilesoc.Addtion2DialogQuick;
import com.pelmeria.mobilesoc.AddtionDialog;
import com.pelmeria.mobilesoc.AddtionDialogQuick;
import com.pelmeria.mobilesoc.DialogOkListener;
import com.pelmeria.mobilesoc.DialogOkQuickListener;
import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.model.Category;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishShow;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.SubDishInfo;
import com.pelmeria.smartorder.util.ComboOrderUtil;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({ "deprecation", "unused" })
public class DishesAdapter2 extends BaseAdapter {
	private static final String TAG = "DishesAdapter2";
	private Context context;
	// Dishes behind the rows. In category mode it is the category's list. In search mode it starts
	// empty and only the matching dishes are added.
	private List<Dish> dishlist = new ArrayList<>();
	private LayoutInflater myLayoutInflater = null;
	// One DishShow per dishlist entry, in the same order. Row positions from getView, and
	// sdi.getPos() in the dialog listeners, index into it.
	ArrayList<DishShow> dishShowlist;
	private DBView dbView;
	private DBManager dbManger;
	private int categoryID;
	GlobalParam theGlobalParam;
	double [] discount = new double []{1.0, 0.95, 0.9, 0.85, 0.8,
			0.75, 0.7, 0.65, 0.6, 0.55,
			0.5, 0.45, 0.4, 0.35, 0.3,
			0.25, 0.2, 0.15, 0.1, 0.05, 0};
	
	// Created in addOrder only when at least one modifier group applies. Its result returns
	// through theListenerQuick.
	Addtion2DialogQuick Addtion2DialogQuick;  //快捷购买
	AddtionDialogQuick AddtionDialogQuick;
	// The view last tapped or long-pressed. addToMyCart reads its screen position to start the
	// animation.
	View curview=null;
	
	public DishesAdapter2(Context context, int categoryID,String searchId) {
		this.context = context;
		// searchId must be set before initDishShow runs, because null there selects category mode.
		this.searchId = searchId;
		this.dbView = DBView.getInstance(context);
		this.dbManger = DBManager.getInstance(context);
		this.categoryID = categoryID;
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		myLayoutInflater = LayoutInflater.from(context); 
		initDishShow();
		
    }
	
	
	// Search mode gathers dishes from every category that getLsCategoriesByTime returns and keeps
	// those whose item code text contains searchId. For example, "12" matches codes 12, 112 and
	// 120.
	public void initDishShow(){
		dishShowlist = new ArrayList<DishShow>();
		
		List<Dish> dishs = theGlobalParam.getDishByCategory(categoryID);
		//没有输入搜索时按分类显示，否则在全部分类中按编号搜索。
		if(searchId==null){
			dishlist=dishs;	
		}else{
			
			List<Dish> lastDishs = new ArrayList<Dish>();
			List<Category> categorys = theGlobalParam.getLsCategoriesByTime();
			for (Category eCategory : categorys) {
				int category_id = eCategory.getCategory_id();
				List<Dish> eDishs = theGlobalParam.getDishByCategory(category_id);
				lastDishs.addAll(eDishs);
			}
			
			for (Dish dish : lastDishs) {
				String dish_id = dish.getItemCode()+"";  //id
				if(dish_id.contains(searchId+"")){
					dishlist.add(dish);
				}
			}
		}
		
		// Every row starts at 1 copy, discount 100 (a percent, since addToMyCart divides by 100),
		// not shown, not selected and zero extra price. reset restores the same values.
		for (int i = 0; i < dishlist.size(); i++) {
			Dish dish = dishlist.get(i);
			DishShow dishShow = new DishShow();
			dishShow.setDish_copies(1);
			dishShow.setDish_discount(100);
			dishShow.setDiscount_pos(0);
			dishShow.setDish_id(dish.getDish_id());
			dishShow.setDish_name(dish.getDish_name());
			dishShow.setDish_price(dish.getDish_price());
			dishShow.setPrinter_id(dish.getPrinter_id());
			dishShow.setDish_show(false);
			dishShow.setDish_selected(false);
			dishShow.setExtra_price(new BigDecimal(0));
			dishShow.setDiscountItem(dish.getDiscountItem());
			dishShow.setItemCode(dish.getItemCode());
			dishShow.setIs_fixcost(dish.getIs_fixcost());
			dishShow.setSoldout(dish.getSoldout());
			dishShow.setCategory_id(dish.getCategory_id());
			dishShowlist.add(dishShow);
		}
	}
	
	@Override
	public int getCount() {
		return dishShowlist.size();
	}
	@Override
	public Object getItem(int position) {
		return dishShowlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position is the id; rows carry no stable id.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		Log.i(TAG,"----getView---position-"+position);
		final ViewHolder myholder;
		if (convertView == null){
			myholder = new ViewHolder();
			convertView = myLayoutInflater.inflate(R.layout.dish_item_new, null);
			myholder.dish_name_tv = (TextView)convertView.findViewById(R.id.dish_name_tv);
			myholder.dish_price_tv = (TextView)convertView.findViewById(R.id.price);
			myholder.dish_id_tv = (TextView)convertView.findViewById(R.id.dish_id_tv);
			myholder.money_icon_tv = (TextView)convertView.findViewById(R.id.money_icon_tv);
			myholder.dish_item = (LinearLayout)convertView.findViewById(R.id.dish_item);
			myholder.dish_item_top = (RelativeLayout)convertView.findViewById(R.id.dish_item_top);
			myholder.show_bar_ll=(LinearLayout)convertView.findViewById(R.id.show_bar_ll);
			convertView.setTag(myholder);
		} else {
			myholder = (ViewHolder) convertView.getTag();
		}
		
		DishShow dishShow = dishShowlist.get(position);
		//货币符号
		myholder.money_icon_tv.setText(theGlobalParam.getDollarSign());
		String dishName = dishShow.getDish_name();
		
		// Colours go back to black first, because a recycled row may still be gray from a sold-out
		// dish.
		myholder.dish_name_tv.setTextColor(Color.BLACK);  //设置字体黑色
		myholder.dish_price_tv.setTextColor(Color.BLACK);
		// A soldout value of 1 marks the dish as sold out: the name gets a suffix and the row
		// turns gray. Tapping it only shows a toast, in addOrder.
		if(dishShow.getSoldout()==1){
			dishName += "("+context.getString(R.string.soldout_title)+")";
			myholder.dish_name_tv.setTextColor(Color.GRAY);  //设置字体灰色
			myholder.dish_price_tv.setTextColor(Color.GRAY);
		}
		myholder.dish_name_tv.setText(dishName);
		myholder.dish_price_tv.setText(dishShow.getDish_price()+"");
		//设置编号
		Log.i(TAG, "dishShow ItemCode:" + dishShow.getItemCode());
		// A null or empty item code clears the field, so a recycled row keeps no old code.
		if (dishShow.getItemCode()!=null && !dishShow.getItemCode().isEmpty())
			myholder.dish_id_tv.setText(dishShow.getItemCode() + "");
		else
			myholder.dish_id_tv.setText("");
		
		Log.i(TAG,"Ordermode:"+theGlobalParam.getUiSet().getOrdermode());
		
		//点击加入购物车
		myholder.show_bar_ll.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) { 
				Log.i(TAG, "onClick:myholder show_bar_ll click");
				addOrder( v, position);
			}
		});
		
		myholder.dish_item.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) { 
				Log.i(TAG, "onClick:myholder dish_item click");
				addOrder( v, position);
			}
		});
		
		myholder.dish_item_top.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) { 
				Log.i(TAG, "onClick:myholder dish_item_top click");
				addOrder( v, position);
			}
		});
		
		//长按输入备注和选择附加费用
		myholder.show_bar_ll.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.i(TAG, "OnLongClick:myholder show_bar_ll LongClick.");
				curview = v;
				DishShow theDishshow = dishShowlist.get(position);

				AddtionDialog dialog = new AddtionDialog(context, R.style.dialog_addtion, position, theDishshow.getDish_id(), 
						1,theDishshow.getDish_extra(),
						theDishshow.getExtra_price(),theListener,0,"");
				dialog.show();
				return true;
			}  

		});
	

		return convertView;
	}

	private void addOrder(View v,int position){
		Log.i(TAG, "addOrder,position:" + position);
		curview = v;
		DishShow dishShow = dishShowlist.get(position);
		//判断菜品是否售罄
		if(dishShow.getSoldout()==1){
			Toast.makeText(context, context.getString(R.string.soldout_message), Toast.LENGTH_SHORT).show();
			return;
		}

		final int lang=theGlobalParam.getCurlanguage();
		final int modifier_group=theGlobalParam.getUiSet().getModifierGroup();
		// ids collects the modifier group ids as a comma-separated list for the database query,
		// and idCount counts them.
		String ids = "";
		int idCount=0;
		Dish mydish = theGlobalParam.getDishByDishid(dishShow.getDish_id());
		// True when the UI modifier setting is 1. It is only read when modifier_group is not 0.
		Boolean isglobalSubdish = theGlobalParam.getUiSet().getModifier()==1 ? true :false;
		List<SubDishGroup> allsubDishGroups;
		
		//取得该商品的附加费用
		if(modifier_group==0){  //分组附加费用
			String dishModifier = mydish.getModifier();
			dishModifier = dishModifier.replace("null", "").replace("Null", "")
					.replace("NULL", "").replace("[]", "");
			
			Log.i("PHPDB", "DishModifier.trim:"+dishModifier.trim());
			if(!dishModifier.trim().isEmpty() && !dishModifier.trim().equals("null")){  //有回应数据。
				try {
					JSONArray  jsonArray = new JSONArray(dishModifier.trim());
					idCount=jsonArray.length();  //统计有几组subdish_group，即有几组附加费用
					for (int  i= 0; i < jsonArray.length(); i++) {
						int modifierCodeid = jsonArray.optInt(i);
						ids += modifierCodeid + ",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("PHPDB", "ids:"+ids);
			}
			
			// With idCount above 0, ids ends in a comma, and removing the last character leaves
			// "3,7".
			if(idCount>0){
				ids = ids.substring(0, ids.length()-1);
				allsubDishGroups = dbView.queryGlobalSubDishGroupByIds(lang, ids);
			}else{
				allsubDishGroups = new ArrayList<>();
			}
		}else{
			//统一的附加费用,
			if(isglobalSubdish){
				allsubDishGroups = dbView.queryGlobalSubDishGroup(lang);
			}else{
				allsubDishGroups = dbView.querySubDishGroup(lang, dishShow.getDish_id());
			}
			
			
		}

		Log.i("PHPDB", "subDishGroups size:"+allsubDishGroups.size());
		// Only the groups the dialog shows count: linked to this dish's category, or to none.
		int usedGroups = 0;
		for (SubDishGroup sdg : allsubDishGroups) {
			int[] cateArr = sdg.getLinked_category_arr(sdg.getLinked_category());
			if (sdg.checkInLinked_category(cateArr, mydish.getCategory_id()) || cateArr.length <= 0) usedGroups++;
		}
		if(usedGroups==0){  //沒有附加费用
			// Added straight away at the dish's list price, then the row is reset.
			addToMyCart(position,mydish.getDish_price());
			reset(position);
		}else{
			//有附加费用
			Log.i("PHPDB", "打开快捷购买的窗口。");
			// Quantity 1. The dialog reports back through theListenerQuick, which does the cart
			// add.
			Addtion2DialogQuick = new Addtion2DialogQuick(context,R.style.dialog_addtion, position, dishShow.getDish_id(), 
					1,dishShow.getDish_extra(),dishShow.getExtra_price(),theListenerQuick,0,"");
			Addtion2DialogQuick.show();
		}
	}
	
	// Receives the long-press dialog's result. It copies the chosen modifiers, memo and extra
	// price into the row, adds it at the row's own price (ignoring dishPrice), then resets the
	// row.
	private  DialogOkListener theListener = new DialogOkListener() {  //加入购物车的监听  
		// 购买时触发的事件。
		@Override
		public void refreshParent(SubDishInfo sdi,BigDecimal dishPrice) {  //需要另外用bigdecimal 。这里不是更新价格。
			Log.i(TAG, "theListener done2");
			
			int pos = sdi.getPos();
			DishShow od = dishShowlist.get(pos);
			od.setAddtiontotalprice(sdi.getAddtionPrice());  //附加费用总价
			od.setAddtionidsList(sdi.getSubids());
			od.setAddtionlist(sdi.getSubinfo()); //附加费用列表。选择了的附加费用
			od.setDish_extra(sdi.getMemo());
			od.setExtra_price(sdi.getExtraprice());
    		TextView additionTextView = new TextView(context);
    		additionTextView.setText(sdi.getSubinfo());
			Log.i(TAG, "DialogOkListener:下訂單");
			addToMyCart(pos,od.getDish_price());	
			reset(pos);  //重置状态
 
		}
	};
	
	//快捷购买的监听
	private  DialogOkQuickListener theListenerQuick = new DialogOkQuickListener() {  
		@Override
		public void refreshParent(SubDishInfo sdi,BigDecimal dishPrice) {  
			
			Log.i("PHPDB", "自動下單2。dishPrice:"+dishPrice);
			Log.i(TAG, "theListener done");
			
			int pos = sdi.getPos();
			DishShow od = dishShowlist.get(pos);
			od.setAddtiontotalprice(sdi.getAddtionPrice());  //附加费用总价
			od.setAddtionidsList(sdi.getSubids());
			od.setAddtionlist(sdi.getSubinfo()); //附加费用列表。选择了的附加费用
			od.setDish_extra(sdi.getMemo());
			od.setExtra_price(sdi.getExtraprice());
			TextView additionTextView = new TextView(context);
			additionTextView.setText(sdi.getSubinfo());
			addToMyCart(pos,dishPrice);	
			reset(pos);  //重置状态
			
		}
	};	
	

	// Puts copies, discount, flags and extra price back to initDishShow's defaults.
	// notifyDataSetChanged then redraws the list.
	void reset(int position){
		//重置菜品的份数、折扣和显示状态。
		DishShow dishShow = dishShowlist.get(position);
		dishShow.setDish_copies(1);
		dishShow.setDish_discount(100);
		dishShow.setDiscount_pos(0);
		dishShow.setDish_show(false);
		dishShow.setDish_selected(false);	
		dishShow.setExtra_price(new BigDecimal(0));
		//通知数据改变了。
		notifyDataSetChanged();
	}	
	
	
	/**
	 * 把菜品加入购物车
	 * @param postion 第几个菜品
	 * @param dishPrice  可能是折扣价格
	 */
	void addToMyCart(int postion,BigDecimal dishPrice){
		Log.i(TAG, "addToMyCart");
		//记录order_detail信息
		OrderDetail orderDetail = new OrderDetail();
		
		DishShow ds = dishShowlist.get(postion);
		//设置折扣   品项折扣
		orderDetail.setDish_discount(ds.getDish_discount());
		orderDetail.setDiscount_pos(ds.getDiscount_pos());
		
		// compareTo ignores scale, so 10.0 and 10.00 count as equal and the list price is kept. A
		// different price, such as one from the quick dialog, replaces it.
		if(dishPrice.compareTo(ds.getDish_price())==0){
			orderDetail.setDish_price(ds.getDish_price());
		}else{
			orderDetail.setDish_price(dishPrice);
		}
		
		orderDetail.setNum(theGlobalParam.GetMaxOrderDetailNum());
		orderDetail.setNumber(ds.getDish_copies());
		orderDetail.setDish_name(ds.getDish_name());
		orderDetail.setDish_id(ds.getDish_id());
		orderDetail.setDish_memo(ds.getDish_extra());  //备注信息
		orderDetail.setExtra_price(ds.getExtra_price());
		orderDetail.setDish_additons(ds.getAddtion());  //附加费用列表
		BigDecimal additionprice = ds.getAddtiontotalprice();
		orderDetail.setDish_addition_price(additionprice);  //附加费用总价
		orderDetail.setDish_addtionids(ds.getAddtionidsList());
		orderDetail.setDish_printid(ds.getPrinter_id());  //printer_id
		orderDetail.setDiscountItem(ds.getDiscountItem());
		//设置了附加费用和备注
		Log.i(TAG, "addToMyCart::"+ds.getDish_discount()+","+ds.getDiscount_pos()+","+additionprice+";discountItem:"+ds.getDiscountItem());
		int decimalpos = theGlobalParam.getDecimalpos();
		//计算品项总价。
		BigDecimal totalprice = (orderDetail.getDish_price().add(additionprice).add(orderDetail.getExtra_price()))
				.multiply(new BigDecimal(orderDetail.getNumber()*orderDetail.getDish_discount())).divide(new BigDecimal(100)).setScale(decimalpos,BigDecimal.ROUND_HALF_UP);
		
		orderDetail.setPrice(totalprice);
		Log.i(TAG, "addToMyCart::"+orderDetail.getPrice());
		orderDetail.setShow(true);
		orderDetail.setShowMore(false);
		//数据明细项的唯一码
		//记录明细的开始时间，用于md5签名。
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String start_time = sdf2.format(curDate);
		orderDetail.setStart_time(start_time);
		
		int randStr=theGlobalParam.getRandNumber();
		String md5_sign_str = orderDetail.getOrder_id()+orderDetail.getDish_id()+start_time+randStr;
		String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
		orderDetail.setMd5_sign(md5_sign);  //md5签名用来区分重复的明细
		
		Log.i(TAG, "md5_sign:" + md5_sign_str + ";" + orderDetail.getMd5_sign() + ";starttime:" + start_time);
		//把categoryid设置进订单。
		orderDetail.setCategory_id(ds.getCategory_id());
		
		//选择加入了购物车再创建订单和订单明细。
		theGlobalParam.AppendCart(orderDetail);

		Log.i(TAG, "set combo:" + theGlobalParam.getUiSet().getSet_combo() + ";cateogry_id:" + ds.getCategory_id());
		// A set_combo value of 1 turns combo matching on. Each add rechecks the current order.
		if(theGlobalParam.getUiSet().getSet_combo()==1){ //启用了套餐点餐功能。
			Log.i(TAG, "set combo order");
			//每次加入一个菜品，检查是否匹配要合并的套餐
			ComboOrderUtil comboOrderUtil= new ComboOrderUtil(dbView,dbManger,theGlobalParam,context);
			comboOrderUtil.checkAddComboOrderDetail(theGlobalParam.getCurOrderId());
		}
		

		// Runs only after a tap has set curview. The cast needs the adapter's context to be a
		// MainActivity.
		if(curview!=null) 
		{
			curview.getLocationOnScreen(xy2);
			int dish_num = theGlobalParam.getDishNum();
			((MainActivity)context).doAnim(dish_num,xy2); 
		}
		
	}
	// A reused buffer that getLocationOnScreen fills with the tapped view's screen x and y.
	int  []xy2 = new int[2];


	
	
	// Holds a row's child views so getView looks each one up only once, when the row is first
	// inflated.
	class ViewHolder {
		TextView dish_name_tv;
		TextView money_icon_tv;
		TextView dish_price_tv;
		TextView dish_id_tv;
		LinearLayout show_bar_ll;
		RelativeLayout dish_item_top;
		LinearLayout dish_item;
	}
	
	
	// Null selects category mode; any other value is matched against item codes.
	String searchId;
}
