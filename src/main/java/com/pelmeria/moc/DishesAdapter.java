/*
 * Shows a dish list for one category, or for every dish whose id contains a search string, and
 * lets staff order from it. initDishShow builds one DishShow per dish to hold the row's copies,
 * discount, extras and expanded state. getView binds that state to recycled rows. The row buttons
 * change copies, open the addition dialogs or add the row to the global cart. A discount spinner
 * change takes effect only after the manager password is entered. Dialog callbacks and the cart
 * code find their row by position in dishShowlist, so that list's order must stay fixed while the
 * adapter is shown.
 */
package com.pelmeria.moc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DishesAdapter extends BaseAdapter {
	/**
	 * Dishes being shown: appended to in the search branch of initDishShow, otherwise set to the
	 * category list from GlobalParam.
	 */
	private List<Dish> dishlist = new ArrayList<Dish>();
	private Context context;
	private LayoutInflater myLayoutInflater = null;
	/**
	 * One entry per dish in dishlist, in the same order; every position passed to the listeners,
	 * dialogs and addToMyCart indexes this list.
	 */
	ArrayList<DishShow> dishShowlist;
	private DBView dbView;
	Dialog confirmDialog;
	EditText mpwdEt;
    AddtionDialogQuick AddtionDialogQuick;
 
	GlobalParam theGlobalParam;
	/**
	 * Discount factors indexed by the spinner position, in 0.05 steps from 1 down to 0 (21
	 * entries), so the spinner must not offer a position above 20.
	 */
	double[] discount={1,0.95,0.90,0.85,0.80,0.75,0.70,0.65,0.60,0.55,0.50,0.45,0.40,0.35
	,0.30,0.25,0.20,0.15,0.10,0.05,0};
	private int categoryID;
	/**
	 * Last clicked view; addToMyCart reads its screen location for the cart animation, so it must
	 * be set before any add.
	 */
	View curview=null;
	String searchId;
	private static final String TAG = "DishesAdapter";
	/**
	 * Called by AddtionDialog with the chosen additions; copies their price, ids, text, memo and
	 * extra price into the row at dishInfo.getPos(), then redraws so the new unit price shows.
	 */
	private DialogOkListener theListener = new DialogOkListener() {

		@Override
		public void refreshParent(SubDishInfo dishInfo, BigDecimal subprice) {

			Log.i(TAG, "theListener done2");
			int pos = dishInfo.getPos();
			DishShow od = dishShowlist.get(pos);
			od.setAddtiontotalprice(dishInfo.getAddtionPrice());
			od.setAddtionidsList(dishInfo.getSubids());
			od.setAddtionlist(dishInfo.getSubinfo());
			od.setDish_extra(dishInfo.getMemo());
			od.setExtra_price(dishInfo.getExtraprice());
			TextView additionTextView = new TextView(context);
			additionTextView.setText(dishInfo.getSubinfo());

			notifyDataSetChanged();

		}

	};
	
	/**
	 * Called by the quick dialog; stores the chosen additions in the same way as theListener, then
	 * adds the row to the cart at once and resets it.
	 */
	private DialogOkQuickListener theListenerQuick = new DialogOkQuickListener() {

		@Override
		public void refreshParent(SubDishInfo dishInfo, BigDecimal subprice) {
            Log.i("PHPDB", "自動下單2。");
			Log.i(TAG, "theListener done");
			int pos = dishInfo.getPos();
			DishShow od = dishShowlist.get(pos);
			od.setAddtiontotalprice(dishInfo.getAddtionPrice());
			od.setAddtionidsList(dishInfo.getSubids());
			od.setAddtionlist(dishInfo.getSubinfo());
			od.setDish_extra(dishInfo.getMemo());
			od.setExtra_price(dishInfo.getExtraprice());
			TextView additionTextView = new TextView(context);
			additionTextView.setText(dishInfo.getSubinfo());

			addToMyCart(pos);
			reset(pos);

		}

	};
	/**
	 * theGlobalParam must be set before initDishShow, which reads dishes from it; the application
	 * context must be a GlobalParam or the cast throws.
	 */
	public DishesAdapter(Context context, int categoryID,String searchId) {

		this.context = context;
		this.searchId=searchId;
		this.dbView = DBView.getInstance(context);
		this.categoryID = categoryID;
		this.theGlobalParam = (GlobalParam) context.getApplicationContext();
		myLayoutInflater = LayoutInflater.from(context);
		initDishShow();
	}

	/**
	 * A non-null searchId overrides categoryID. Dishes are then gathered from every category that
	 * getLsCategoriesByTime returns and filtered by id.
	 */
	public void initDishShow() {
		dishShowlist=new ArrayList<DishShow>();
		List<Dish> dishs=theGlobalParam.getDishByCategory(categoryID);
		if(this.searchId!=null){
			List<Dish> dishs2=new ArrayList<Dish>();
			List<Category> lsCategory=theGlobalParam.getLsCategoriesByTime();
			for(Category category:lsCategory){
				dishs2.addAll(theGlobalParam.getDishByCategory(category.getCategory_id()));
			}
			
			for(Dish dish:dishs2){
				String dish_id=""+dish.getDish_id();
				// Match on the decimal id text: searchId "12" keeps dishes 12, 112 and 1203.
				if(dish_id.contains(""+searchId)){
					dishlist.add(dish);
				}
			}
		}else {
			dishlist=dishs;
		}	
		
		for (int i = 0; i < dishlist.size(); i++) {		
			Dish dish = dishlist.get(i);
			DishShow dishShow = new DishShow();
			dishShow.setDish_copies(1);
			// Discount 100 percent pairs with discount_pos 0 (factor 1); the two values must
			// change together, as in reset and showConfirmDialog.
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

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("----getView---position-"+position);
		ViewHolder myholder;
		if (convertView == null) {
			myholder = new ViewHolder();
			convertView = myLayoutInflater.inflate(R.layout.dish_item, null);
			myholder.addtion_tv=(TextView) convertView.findViewById(R.id.addtion_tv);
			myholder.dish_name_tv = (TextView) convertView
					.findViewById(R.id.dish_name_tv);
			myholder.dish_copies_tv = (TextView) convertView
					.findViewById(R.id.dish_copies);
			myholder.dish_copies_tv2 = (TextView) convertView
					.findViewById(R.id.dish_copies2);
			myholder.dish_price_tv = (TextView) convertView
					.findViewById(R.id.price);
			//增加菜品編號。
			myholder.dish_id_tv = (TextView) convertView
					.findViewById(R.id.dish_id_tv); 
			myholder.money_icon_tv = (TextView) convertView
					.findViewById(R.id.money_icon_tv);
			myholder.dish_allprice_after_tv = (TextView) convertView
					.findViewById(R.id.dish_allprice_after_tv);
			myholder.addtion_flag_tv = (TextView) convertView
					.findViewById(R.id.addtion_flag_tv);
			myholder.jia = (Button) convertView.findViewById(R.id.jia);
			myholder.jian = (Button) convertView.findViewById(R.id.jian);
			myholder.add_cart = (Button) convertView
					.findViewById(R.id.add_cart);
			myholder.addtion_bt = (Button) convertView
					.findViewById(R.id.addtion_bt); 

			myholder.additionLayout = (LinearLayout) convertView
					.findViewById(R.id.addition_ll);			
			myholder.addtion_click_ll = (LinearLayout) convertView
					.findViewById(R.id.addtion_click_ll);
			myholder.dish_show_ll = (LinearLayout) convertView
					.findViewById(R.id.dish_show_ll);
			System.out.println("----myholder.dish_show_ll.setId---position-"+position);
			myholder.show_bar_ll = (LinearLayout) convertView
					.findViewById(R.id.show_bar_ll);
			myholder.discountSpinner = (Spinner) convertView.findViewById(R.id.discount_sp);
			myholder.remark_tv=(TextView) convertView.findViewById(R.id.remark_tv);
			myholder.extra_price_tv=(TextView) convertView.findViewById(R.id.extra_price_tv);
			convertView.setTag(myholder);
		} else {
			myholder = (ViewHolder) convertView.getTag();
		}
		final DishShow dishShow = dishShowlist.get(position);
		// Memo is kept as the remark view's tag as well as its text.
		myholder.remark_tv.setTag(dishShow.getDish_extra());
		myholder.extra_price_tv.setText(""+dishShow.getExtra_price());
		// Unit price is dish price plus extra price plus addition total. It is then scaled by
		// copies times the discount factor: 115 with 2 copies at index 2 (0.90) gives 115 × 1.8 =
		// 207.00 when decimalpos is 2.
		BigDecimal thedishprice = dishShow.getDish_price()
				.add(dishShow.getExtra_price()).add(dishShow.getAddtiontotalprice());
		// The factor is a double, so the product carries binary noise until setScale rounds it.
		BigDecimal alldisprice = thedishprice.multiply(new BigDecimal(
				dishShow.getDish_copies() * discount[dishShow.getDiscount_pos()]));
		int decimalpos = theGlobalParam.getDecimalpos();
		// The same rounding the cart total uses.
		alldisprice = alldisprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
	
		myholder.addtion_flag_tv.setTextColor(Color.rgb(000, 000, 000));
		myholder.addtion_bt.setEnabled(true);
		myholder.addtion_bt.setVisibility(View.VISIBLE);
	        // The row is read again at click time, and the position is passed so theListener can
	        // write the result back to this row.
	        myholder.addtion_bt.setOnClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
					Log.i(TAG, "onClick:myholder addtion_bt click"	);				
					final DishShow dishShow2 = dishShowlist.get(position);		
					new AddtionDialog(context, R.style.dialog_addtion ,position,
							dishShow2.getDish_id(),1,dishShow2.getDish_extra(),dishShow2.getExtra_price(), theListener,
							0, "").show();	
				}
			});
	
		
		myholder.addtion_tv.setText(dishShow.getAddtion());
		myholder.money_icon_tv.setText(theGlobalParam.getDollarSign());
		myholder.dish_allprice_after_tv.setText("" + alldisprice);
		myholder.dish_copies_tv.setText("" + dishShow.getDish_copies());
		myholder.dish_copies_tv2.setText("" + dishShow.getDish_copies());
		if(dishShow.getDish_extra()!=null){
			myholder.remark_tv.setText(dishShow.getDish_extra());
		} else {
			myholder.remark_tv.setText("");
		}
		
		Log.i(TAG, "dishShow ItemCode:"+dishShow.getItemCode());
		if(dishShow.getItemCode()!=null&&(!dishShow.getItemCode().isEmpty())){
			myholder.dish_id_tv.setText(""+dishShow.getItemCode());
		}
		else{
			myholder.dish_id_tv.setText("");
		}
		
		myholder.dish_name_tv.setText(dishShow.getDish_name());
		Log.i("PHPDB", "Ordermode:" + theGlobalParam.getUiSet().getOrdermode());
		// In order mode 1, tapping the dish name is a quick order. It looks up the dish's modifier
		// groups, adds to the cart directly when there are none, and otherwise opens the quick
		// dialog.
		if (theGlobalParam.getUiSet().getOrdermode() == 1) {
			myholder.dish_name_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					Log.i(TAG, "onClick:myholder dish_name_tv click"	);	
					curview = v;				
					final DishShow dishShow2=dishShowlist.get(position);
					int lang = theGlobalParam.getCurlanguage();
					List<SubDishGroup> subDishGroups;
					int modifier_group = theGlobalParam.getUiSet()
							.getModifierGroup();
					String ids = "";

					int idCount = 0;
					Dish mydish = theGlobalParam.getDishByDishid(dishShow2.getDish_id());
					Boolean isglobalSubdish = false;
					isglobalSubdish = (theGlobalParam.getUiSet().getModifier() == 1) ? true : false;

					// Groups come from the dish's own JSON id array. "null" spellings and "[]" are
					// stripped, so such values yield no groups; "[3,7]" becomes the query ids
					// "3,7".
					if (modifier_group == 0) { // modifier group.
						String DishModifier = mydish.getModifier().replace("null", "");
							DishModifier = DishModifier.replace("Null", "");
							DishModifier = DishModifier.replace("NULL", "");
							DishModifier=DishModifier.replace("[]", "");
						Log.i("PHPDB", "DishModifier.trim:" + DishModifier.trim());
						if (!DishModifier.trim().isEmpty()
								&& !DishModifier.trim().equals("null")) {
							JSONArray jsonArray;

							try {
								jsonArray = new JSONArray(DishModifier.trim());
								idCount = jsonArray.length();
								for (int i = 0; i < jsonArray.length(); i++) {
									ids += jsonArray.optInt(i) + ",";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Log.i("PHPDB", "ids:" + ids);
						}
						if (idCount > 0) {
							// Drops the trailing comma left by the loop.
							ids = ids.substring(0, ids.length() - 1);
							subDishGroups = dbView.queryGlobalSubDishGroupByIds(
									lang, ids);
						} else {
							subDishGroups = new ArrayList<SubDishGroup>();
						}
					} else if (isglobalSubdish) {
						subDishGroups = dbView.queryGlobalSubDishGroup(lang);
					} else {
						subDishGroups = dbView.querySubDishGroup(lang,
								dishShow2.getDish_id());
					}
					Log.i("PHPDB", "subDishGroups size:" + subDishGroups.size());
					if(subDishGroups.size()==0){
						addToMyCart(position);
						reset(position);
					}else{
						Log.i("PHPDB", "打開快捷購買的窗口。");
						AddtionDialogQuick=new AddtionDialogQuick(context, R.style.dialog_addtion ,position,
								dishShow2.getDish_id(),1,dishShow2.getDish_extra(),dishShow2.getExtra_price(), theListenerQuick,
								0, "");
						AddtionDialogQuick.show();	
					}		
				}

			});
		}

		// dish_show_ll holds the expanded controls; show_bar_ll toggles it through isDish_show.
		myholder.dish_price_tv.setText(""+ dishShow.getDish_price());
		if (dishShow.isDish_show()) {
			myholder.dish_show_ll.setVisibility(View.VISIBLE);
		} else {
			myholder.dish_show_ll.setVisibility(View.GONE);
		}
		// Restores this row's discount on a recycled spinner. The resulting onItemSelected sees
		// the stored position and opens no dialog.
		myholder.discountSpinner.setSelection(dishShow.getDiscount_pos() );

		myholder.show_bar_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder show_bar_ll click"	);
				Log.i(TAG, "show_bar_ll::" + position+",,");				
				dishShowlist.get(position).setDish_show(
						!dishShowlist.get(position).isDish_show());
				notifyDataSetChanged();
			}
		});

		myholder.add_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder add_cart click"	);
				curview = v;
				addToMyCart(position);
				reset(position);
			}
		});
		myholder.jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jian click"	);
				// Copies never go below 1.
				if(dishShowlist.get(position).getDish_copies()>1){
					dishShowlist.get(position).setDish_copies(
							dishShowlist.get(position).getDish_copies() - 1);
					notifyDataSetChanged();
				}						
			}

		});
		myholder.jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jia click"	);
					// Copies have no upper bound here.
					dishShowlist.get(position).setDish_copies(
							dishShowlist.get(position).getDish_copies() + 1);
					notifyDataSetChanged();
			}

		});
	
		myholder.discountSpinner
				  .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				  
				  @Override public void onItemSelected(AdapterView<?>
				  parent, View view, int pos2, long id) {				  
					  // The stored discount is left unchanged until the password dialog accepts
					  // the new position.
					  if (dishShowlist.get(position).getDiscount_pos() != pos2) {
						   showConfirmDialog(position,pos2); 
					  } else {
						  doBymyslef = false; 
					  } 
				  }
				  
				  @Override public void onNothingSelected(AdapterView<?> parent)
				  {
				  
				  } });

		return convertView;
	}

	class ViewHolder {
		TextView extra_tv;
		TextView extra_price_tv;
		TextView addtion_tv;
		TextView addtion_flag_tv;
		TextView dish_name_tv;
		TextView dish_copies_tv;
		TextView dish_copies_tv2;
		TextView dish_price_tv;
		TextView dish_allprice_after_tv;
		TextView money_icon_tv;
		TextView dish_id_tv;
		LinearLayout additionLayout;
		LinearLayout show_bar_ll;
		LinearLayout addtion_click_ll;
		LinearLayout dish_show_ll;
		Button jia;
		Button jian;
		Button add_cart;
		Button addtion_bt;
		Spinner discountSpinner;
		TextView remark_tv;
	
	}

	/**
	 * Returns the row to its initial copies, discount, collapsed state and zero extra price after
	 * an add to the cart. The addition list, addition price and memo are left as set.
	 */
	void reset(int position) {
		DishShow dishShow = dishShowlist.get(position);	
		dishShow.setDish_copies(1);
		dishShow.setDish_discount(100);
		dishShow.setDiscount_pos(0);
		dishShow.setDish_show(false);
		dishShow.setDish_selected(false);
		dishShow.setExtra_price(new BigDecimal(0));
	    notifyDataSetChanged();
	}

	/**
	 * Opens a password dialog for changing a row's discount. The input is compared with the
	 * manager password from the company record for the current language. Empty or wrong input
	 * shows a toast and keeps the dialog open.
	 */
	void showConfirmDialog(final int pos,final int selectedItemPos) {
		confirmDialog = new Dialog(context, R.style.dialog_addtion);
		confirmDialog.setContentView(R.layout.input_mpwd_dialog);
		Button _ok = (Button) confirmDialog.findViewById(R.id.item_ok);
		Button _cancel = (Button) confirmDialog.findViewById(R.id.item_cancel);
		mpwdEt = (EditText) confirmDialog.findViewById(R.id.mpwd_et);
		_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder _cancel"	);
				confirmDialog.cancel();
			}
		});
		_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder _ok"	);
				if (mpwdEt.getText().toString().trim().equals("")) {
					Toast toast = Toast.makeText(
							context,
							R.string.toast_protectuipwd_inputpwd,
							Toast.LENGTH_LONG);
					toast.setGravity(
							Gravity.CENTER,
							toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				} else {
					if (mpwdEt
							.getText()
							.toString()
							.equals(dbView
									.queryCompany(
											theGlobalParam
													.getCurlanguage())
									.getManager_password())) {
						// Saved before the redraw so the rebind selects the new position and
						// onItemSelected finds no difference. The percentage is truncated from the
						// factor: index 2 gives 90.
						dishShowlist.get(pos).setDiscount_pos(selectedItemPos);
						dishShowlist
								.get(pos)
								.setDish_discount(
										(int) (discount[selectedItemPos] * 100));
						notifyDataSetChanged();
						confirmDialog.dismiss();
					} else {
						Toast toast = Toast.makeText(
								context,
								R.string.toast_protectionactivity_pwderror,
								Toast.LENGTH_LONG);
						toast.setGravity(
								Gravity.CENTER,
								toast.getXOffset() / 2,
								toast.getYOffset() / 2);
						toast.show();
					}
				}
			}
		});

		// Rebinding after a cancel (the Cancel button too) puts the spinner back on the stored
		// position, since the discount was not changed.
		confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				notifyDataSetChanged();
			}
		});

		confirmDialog.show();
	}
	/**
	 * Buffer reused for the clicked view's screen coordinates.
	 */
	int[] xy2=new int[2];
	  /**
	   * Builds a cart line from the row's current state. The total is computed with the integer
	   * discount percentage: (100 + 5 + 10) × (2 × 90) / 100 = 207, then set to decimalpos places.
	   * Dividing by 100 always terminates, so divide cannot throw here.
	   */
	  void addToMyCart( int postion){  	
			OrderDetail orderDetail = new OrderDetail();
			DishShow ds = dishShowlist.get(postion);
			orderDetail.setDish_discount(ds.getDish_discount());
			orderDetail.setDiscount_pos(ds.getDiscount_pos());
			orderDetail.setDish_price(ds.getDish_price());
			orderDetail.setNumber(ds.getDish_copies());
			orderDetail.setDish_name(ds.getDish_name());
			orderDetail.setDish_id(ds.getDish_id());
			orderDetail.setDish_memo(ds.getDish_extra());
			orderDetail.setExtra_price(ds.getExtra_price());
			orderDetail.setDish_additons(ds.getAddtion());			
			BigDecimal additionprice=ds.getAddtiontotalprice();
			orderDetail.setDish_addition_price(additionprice);		
			orderDetail.setDish_addtionids(ds.getAddtionidsList());
			orderDetail.setDish_printid(ds.getPrinter_id());
			orderDetail.setDiscountItem(ds.getDiscountItem());
			Log.i(TAG, "addToMyCart::"+ds.getDish_discount()+","+ds.getDiscount_pos()+","+additionprice+";discountItem:"+ds.getDiscountItem());
			/**
			 * 明细金额等于  （菜品单价+加料金额 +加價欄位）*（数量*折扣）
			 * **/
			int decimalpos=theGlobalParam.getDecimalpos();
			BigDecimal totalprice =(orderDetail.getDish_price().add(additionprice).add(orderDetail.getExtra_price()))
			.multiply(new BigDecimal(orderDetail.getNumber()*orderDetail.getDish_discount()))
			.divide(new BigDecimal(100))
			.setScale(decimalpos,BigDecimal.ROUND_HALF_UP);
			orderDetail.setPrice(totalprice);
			Log.i(TAG, "addToMyCart::"+orderDetail.getPrice());
			orderDetail.setShow(true);
			orderDetail.setShowMore(false);		
			// After appending, the animation starts from the clicked view's position; context must
			// be the MainActivity for the cast.
			theGlobalParam.AppendCart(orderDetail);
			curview.getLocationOnScreen(xy2);
			((MainActivity)context).doAnim(dishShowlist.get(postion).getDish_copies(),xy2);
	  }
	  
	  boolean doBymyslef=false;
}
