/*
 * Shows the cart's order lines as list rows and keeps a cart total and item count in step with the
 * edits made on each row. A constructor loads the lines from the application-wide GlobalParam.
 * getTotal then rebuilds totalprice and totalnumber from scratch, using either the current
 * OrderPay's order-wide discount or each line's own discount. After that, the plus and minus
 * buttons, removal and the addition-dialog callback adjust those two fields step by step instead
 * of summing again, so getTotal must run first. Changing a line discount goes through a staff
 * password check in showConfirmDialog and then showDiscountDialog, which rewrites the line price
 * and clears isOrderDiscount. Every new total goes to the OnDishPriceChange listener, and every
 * new count goes to the context cast to MainActivity.
 */
package com.pelmeria.moc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.mobilesoc.AddtionDialog;
import com.pelmeria.mobilesoc.DialogOkListener;
import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.mobilesoc.SelectAddtionDialog;
import com.pelmeria.model.Dish;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.OrderPay;
import com.pelmeria.model.Staff;
import com.pelmeria.model.SubDishInfo;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.httpdUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Rows are bound by index to orderDetails, and the row handlers change those OrderDetail objects
 * directly rather than working on copies.
 */
public class CartDishesAdapter extends BaseAdapter {
	protected static final String TAG = "CartDishesAdapter";
	private Context context;
    private DBView dbView;
    /**
     * Read again from GlobalParam in each constructor and on every getTotal call; a discount_type
     * above 0 selects the order-wide pricing path.
     */
    private OrderPay curOrderPay;
    /**
     * Stays null until the first getTotal that finds a current order pay; the buttons, theListener
     * and removeFromMyCart then add to it or subtract from it instead of recomputing.
     */
    private BigDecimal totalprice;
    /**
     * The sum of all line quantities as set by getTotal, then changed by one on each plus or minus
     * and by a line's quantity on removal.
     */
    private int totalnumber;

    private LayoutInflater myLayoutInflater = null;
    double[] discount = {1, .95, .90, .85, .80, .75, .70, .65, .60, .55, .50, .45, .40, .35, .30, .25, .20, .15, .10, .05, 0};
    /**
     * Maps a discount spinner position to discountType in showConfirmDialog: position 0 means no
     * discount, 1 cash and 2 percent, as in the comment on discountType. A position past 2 would
     * throw ArrayIndexOutOfBoundsException.
     */
    int[] discountTypArr = {0, 1, 2};
    private int opDiscount = 100;
    /**
     * Cash amount passed to the second constructor; a value comparing equal to zero means no
     * discount.
     */
    private BigDecimal opDicountPrice = new BigDecimal(0);
    /**
     * showConfirmDialog overwrites this with the spinner choice, so after the first spinner change
     * it no longer reflects the constructor argument.
     */
    private int discountType = 0; //0,无折扣; 1，现金折扣;2,打折
    /**
     * Only the constructors can set this to true; every path of showDiscountDialog that applies a
     * line discount sets it back to false.
     */
    private boolean isOrderDiscount = false;

    GlobalParam theGlobalParam;
    private httpdUtil httpdUtil;
    List<OrderDetail> orderDetails;

    /**
     * Holds the holder of the row bound most recently by getView; the click handlers do not use it
     * and instead look the line up again by the captured position.
     */
    ViewHolder myholder = null;
    boolean doBymyslef = false;
    /**
     * Must be set through setOnDishPriceChangeListener before getTotal, a row button or a dialog
     * callback runs, because each of them calls priceChange without a null check.
     */
    OnDishPriceChange ondishpricechange;
    /**
     * Each call to showConfirmDialog or showDiscountDialog replaces the matching field, so these
     * fields refer only to the latest dialog.
     */
    Dialog confirmDialog;
    EditText mpwdEt;
    Dialog DiscountDialog;

    /**
     * Order-level percent discount. 100 means none; any other value selects type 2.
     * isOrderDiscount, set while the order pay holds an order discount, makes getView show plain
     * dish prices.
     */
    public CartDishesAdapter(Context context, int opDiscount) {
        super();
        this.context = context;
        dbView = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        myLayoutInflater = LayoutInflater.from(context);
        this.opDiscount = opDiscount;
        httpdUtil = new httpdUtil(context);
        // Loads the lines here so that getCount and getView have a list from the first layout
        // pass.
        initDishShow();
        
        if (opDiscount == 100) {
            discountType = 0;
        } else {
            discountType = 2;
        }
        // The order pay is read after discountType has been chosen. A null pay leaves
        // isOrderDiscount false, so rows show their own line prices.
        curOrderPay = theGlobalParam.getCurrentOrderPay();
        Log.i(TAG, "discountType:" + discountType);
        isOrderDiscount = curOrderPay != null && curOrderPay.getDiscount_type() > 0;
    }

    public CartDishesAdapter(Context context, BigDecimal opDicountPrice) {
    	Log.i(TAG, "CartDishesAdapter:" + opDicountPrice);
        this.context = context;
        dbView = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        myLayoutInflater = LayoutInflater.from(context);
        this.opDicountPrice = opDicountPrice;
        httpdUtil = new httpdUtil(context);
        initDishShow();
        
        // compareTo is used here rather than equals, because equals also compares scale: 0.00
        // equals ZERO is false, while compareTo returns 0, so an amount of 0.00 still counts as no
        // discount.
        if (opDicountPrice.compareTo(BigDecimal.ZERO) == 0) {
            discountType = 0;
        } else {
            discountType = 1;
        }
        Log.i(TAG, "discountType:" + discountType);
        curOrderPay = theGlobalParam.getCurrentOrderPay();
        isOrderDiscount = curOrderPay != null && curOrderPay.getDiscount_type() > 0;
    }
    
    public void initDishShow() {
    	// removeFromMyCart reassigns this same field after each removal, so rows always index into
    	// the most recently loaded list.
    	orderDetails = theGlobalParam.getOrderInCartCombo();
    }
    
    /**
     * Rebuilds both totals from every line, pushes the new total to the listener and refreshes the
     * rows. With no current order pay it returns before touching either total, so on a first call
     * totalprice stays null.
     */
    public void getTotal() {
        Log.i(TAG, "getTotal");
        BigDecimal total = new BigDecimal(0);
        BigDecimal d;
        int number = 0;

        int decimalpos = theGlobalParam.getDecimalpos();
        curOrderPay = theGlobalParam.getCurrentOrderPay();
        if (curOrderPay == null) return;
        Log.i(TAG, "getTotal discount type:" + curOrderPay.getDiscount_type());
        // Order-wide path: each line counts at its gross amount, (dish + addition + extra) ×
        // number, and line discounts are ignored. For example, (12 + 1 + 0) × 2 = 26.
        if (curOrderPay.getDiscount_type() > 0) { //全订单统计订单总金额
            for (OrderDetail od : orderDetails) {
                d = new BigDecimal(0);
                d = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
                total = total.add(d);
                Log.i(TAG, "Total:dish name:" + od.getDish_name() + ";price:" + od.getPrice() + ";d:" + d + ";Total:" + total);
                number += od.getNumber();
            }
            if (curOrderPay.getDiscount_type() == 1) {
                //现金折扣，直接扣减折扣金额
                total = total.subtract(curOrderPay.getDiscount_real());
                Log.i(TAG, "现金折扣，直接扣减折扣金额:" + total);
            } else if (curOrderPay.getDiscount_type() == 2) { //折扣比例
                // The percent is applied to the summed total and truncated toward zero at
                // decimalpos places. For example, 40 × 85 / 100 = 34.00, and 39.99 × 85 / 100 =
                // 33.9915 becomes 33.99 at two places.
                total = total.multiply(new BigDecimal(curOrderPay.getDiscount())).divide(d100, decimalpos, BigDecimal.ROUND_DOWN);
                Log.i(TAG, "折扣比例金额:" + total);
            }
        } else { //单品单品统计订单总金额
            // Per-line path: each line's own discount_pos decides how that line is reduced before
            // it is added.
            for (OrderDetail od : orderDetails) {
                d = new BigDecimal(0);
                d = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
                Log.i(TAG, "discout pos:" + od.getDiscount_pos());
                if (od.getDiscount_pos() == 1) {
                    //单品现金折扣
                    d = d.subtract(od.getDish_discount_real().multiply(new BigDecimal(od.getNumber())));
                    Log.i(TAG, "单品现金折扣:" + d);
                } else if (od.getDiscount_pos() == 2) { //折扣比例
                    // Each line is truncated on its own before summing, so the total can come out
                    // slightly below truncating the sum once.
                    d = d.multiply(new BigDecimal(od.getDish_discount())).divide(d100, decimalpos, BigDecimal.ROUND_DOWN);
                    Log.i(TAG, "比例折扣:" + d);
                }
                total = total.add(d);
                Log.i(TAG, "Total:dish name:" + od.getDish_name() + ";price:" + od.getPrice() + ";d:" + d + ";Total:" + total);
                number += od.getNumber();
            }
        }
        Log.i(TAG, "discountType:" + discountType + ";total:" + total + ";number:" + number);
        totalnumber = number;
        totalprice = total;
        ondishpricechange.priceChange(totalprice);
        // The refresh makes getView apply the prices again, including the model reset it performs
        // for lines shown at plain price.
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// orderDetails has been loaded by the constructor, so getCount is safe to call as soon as
		// the adapter exists.
		return orderDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return orderDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever removeFromMyCart takes out an earlier
		// line.
		return position;
	}
	
	//检查套餐
	/**
	 * 如果开启的是套餐模式，则不允许改变套餐里的菜色数量
	 * @param mOrderDetail
	 * 
	 */
	public boolean checkComboDish(OrderDetail mOrderDetail) {
		Log.i(TAG, "checkComboDish");
		boolean is_combo = false;
		//如果是开启套餐模式，并且是套餐菜色，则提示不能添加或者减少菜色数量
		if (theGlobalParam.getUiSet().getSet_combo() == 1) {
			Log.i(TAG, "如果是开启套餐模式，并且是套餐菜色，则提示不能添加或者减少菜色数量");
			if (mOrderDetail != null) {
				Log.i(TAG, "dishId:" + mOrderDetail.getDish_id() + ";is_combo:" + mOrderDetail.getIs_combo());
				if (mOrderDetail.getDish_id() == -1 || mOrderDetail.getIs_combo() == 1) {
					Toast.makeText(context, context.getString(R.string.dish_cannot_change_num), Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		}
		// This line is reached only when no blocking case matched, and is_combo is never changed,
		// so the result here is false.
		return is_combo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("----getView---position-" + position);
		// The holder is built and stored in the view's tag on first inflation only; a recycled
		// view gets its holder back from the tag in the else branch.
		if (convertView == null) {
			myholder = new ViewHolder();
			convertView = myLayoutInflater.inflate(R.layout.cart_dish_item,
					null);
			myholder.addtion_tv = (TextView) convertView.findViewById(R.id.addtion_tv);
			myholder.dish_name_tv = (TextView)convertView.findViewById(R.id.dish_name_tv);
			myholder.dish_copies_tv = (TextView)convertView.findViewById(R.id.dish_copies);
			myholder.dish_copies_tv2 = (TextView)convertView.findViewById(R.id.dish_copies2);
			myholder.dish_price_tv = (TextView)convertView.findViewById(R.id.price);
			myholder.dish_id_tv = (TextView)convertView.findViewById(R.id.dish_id_tv);
			myholder.money_icon_tv = (TextView)convertView.findViewById(R.id.money_icon_tv);
			myholder.dish_allprice_after_tv = (TextView)convertView.findViewById(R.id.dish_allprice_after_tv);
			myholder.addtion_flag_tv = (TextView)convertView.findViewById(R.id.addtion_flag_tv);
			myholder.jia = (Button)convertView.findViewById(R.id.jia);
			myholder.jian = (Button)convertView.findViewById(R.id.jian);
			myholder.remove_cart = (Button)convertView.findViewById(R.id.add_cart);
			myholder.modify_cart = (Button)convertView.findViewById(R.id.modify_cart);
			myholder.addtion_bt = (Button)convertView.findViewById(R.id.addtion_bt);
			myholder.additionLayout = (LinearLayout)convertView.findViewById(R.id.addition_ll);
			myholder.addtion_click_ll = (LinearLayout)convertView.findViewById(R.id.addtion_click_ll);
			myholder.dish_show_ll = (LinearLayout)convertView.findViewById(R.id.dish_show_ll);
			System.out.println("----myholder.dish_show_ll.setId---position-" + position);
			myholder.show_bar_ll = (LinearLayout)convertView.findViewById(R.id.show_bar_ll);
			myholder.discountSpinner = (Spinner)convertView.findViewById(R.id.discount_sp);
			myholder.remark_tv = (TextView)convertView.findViewById(R.id.remark_tv);
			myholder.extra_price_tv = (TextView)convertView.findViewById(R.id.extra_price_tv);
			convertView.setTag(myholder);
		} else {
			myholder = (ViewHolder)convertView.getTag();
		}
		
		final OrderDetail orderDetail = orderDetails.get(position);
		
		// Both branches are needed because views are recycled: without the else branch, a row that
		// last showed an old line would keep its buttons hidden and its spinner disabled for a new
		// line.
		if (orderDetail.isIsold()) {
			myholder.remove_cart.setVisibility(View.INVISIBLE);
			myholder.jia.setVisibility(View.INVISIBLE);
			myholder.jian.setVisibility(View.INVISIBLE); 
			myholder.addtion_bt.setVisibility(View.INVISIBLE);
			myholder.discountSpinner.setEnabled(false);
		} else {
			myholder.remove_cart.setVisibility(View.VISIBLE);
			myholder.jia.setVisibility(View.VISIBLE);
			myholder.jian.setVisibility(View.VISIBLE);
			myholder.addtion_bt.setVisibility(View.VISIBLE);
			myholder.discountSpinner.setEnabled(true);
		}
		
		// The memo is stored as the remark view's tag as well as its text.
		myholder.remark_tv.setTag(orderDetail.getDish_memo());
		myholder.extra_price_tv.setText(orderDetail.getExtra_price() + "");
		Log.i(TAG, "discount:" + orderDetail.getDiscount_pos());
		int decimalpos = theGlobalParam.getDecimalpos();
		// This gross line amount is used only by the else branch below, to reset the stored price;
		// it is then overwritten before it is displayed.
		BigDecimal tmpprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
		myholder.discountSpinner.setSelection(0);
		BigDecimal d;
		// Old lines (isIsold) always show their stored line price and spinner position. New lines
		// do so only while no order-level discount is active. Otherwise the line is shown at the
		// plain dish price, and its discount is dropped on the model itself, not just the view:
		// discount_pos 0, percent 100 and the full line price.
		if ((orderDetail.getDiscount_pos() > 0 && !isOrderDiscount) || orderDetail.isIsold()) { //单品折扣
			Log.i(TAG, "單品折扣或者舊訂單");
			d = orderDetail.getPrice();
			myholder.discountSpinner.setSelection(orderDetail.getDiscount_pos());
		} else { //全局订单折扣
			Log.i(TAG, "全局訂單折扣");
			d = orderDetail.getDish_price();
			orderDetail.setDiscount_pos(0);
			orderDetail.setDish_discount(100);
			orderDetail.setPrice(tmpprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP));
			myholder.discountSpinner.setSelection(0);
		}
		// The displayed amount is the whole stored line price for discounted or old lines, and the
		// plain unit dish price otherwise; for example, 12 at two places shows 12.00.
		tmpprice = d.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
		
		
		myholder.addtion_flag_tv.setTextColor(Color.rgb(0, 0, 0));
		// The addition dialog reports back through theListener.refreshParent, which finds the line
		// again from the position passed here.
		myholder.addtion_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder addtion_bt");
				// The line is fetched again at click time, because the list may have been reloaded
				// since the row was bound.
				OrderDetail orderDetail = orderDetails.get(position);
				new AddtionDialog(context, R.style.dialog_addtion, position, orderDetail.getDish_id(), 1,
					   orderDetail.getDish_memo(), orderDetail.getExtra_price(), theListener, 0, orderDetail.getDish_additons()).show();
				
			}
			
		});
		myholder.addtion_tv.setText(orderDetail.getDish_additons());
		myholder.money_icon_tv.setText(theGlobalParam.getDollarSign());
		myholder.dish_allprice_after_tv.setText(tmpprice + "");
		myholder.dish_copies_tv.setText(orderDetail.getNumber() + "");
		myholder.dish_copies_tv2.setText(orderDetail.getNumber() + "");
		if (orderDetail.getDish_memo() != null) {
			myholder.remark_tv.setText(orderDetail.getDish_memo());
		} else {
			myholder.remark_tv.setText("");
		}
		myholder.dish_id_tv.setText(orderDetail.getDish_id() + "");
		myholder.dish_name_tv.setText(orderDetail.getDish_name());
		myholder.dish_price_tv.setText(orderDetail.getDish_price() + "");
		myholder.dish_show_ll.setVisibility(View.VISIBLE);
		myholder.remove_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder remove_cart");
                removeFromMyCart(position);
			}
		});
        // Opens the selection dialog for this row with the same memo, extra price and callback as
        // the addition button, so its result is applied by theListener in the same way.
        myholder.modify_cart.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder modify_cart");
				OrderDetail orderDetail = orderDetails.get(position);
				 //选择当前选择的加餐
                SelectAddtionDialog SelectAddtionDialog = new SelectAddtionDialog(context, R.style.dialog_addtion, position, orderDetail.getDish_id(), 
                									 1,orderDetail.getDish_memo(), orderDetail.getExtra_price(), theListener);
                Log.i(TAG + ":PHPDB", "彈出選擇的dialog，position：" + position + ";dish id:" + orderDetail.getDish_id()) ;
                SelectAddtionDialog.show();
			}
        });

       
        // The quantity only goes down while it is above 1; a line at 1 stays, and removing it is
        // left to the remove button.
        myholder.jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jian");
				if (checkComboDish(orderDetails.get(position))) {
					return;
				}
				if (orderDetails.get(position).getNumber() > 1) {
					OrderDetail od = orderDetails.get(position);
					od.setNumber(od.getNumber() - 1);
					// Discounted unit price = (dish + addition + extra) × dish_discount / 100,
					// e.g. 13 × 85 / 100 = 11.05, less a per-unit cash discount. Dividing by 100
					// always terminates, so the unbounded divide cannot throw. totalprice is
					// adjusted incrementally here, so getTotal must have set it before.
					BigDecimal tmpprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price())
					.multiply(new BigDecimal(od.getDish_discount())).divide(d100);
					int decimalpos = theGlobalParam.getDecimalpos();
					tmpprice = tmpprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
					if (od.getDiscount_pos() == 1) { //单品现金折扣
						tmpprice = tmpprice.subtract(od.getDish_discount_real());
					}
					// The cart total and the line price are reduced by the same unit amount, so
					// the stored line prices keep adding up to totalprice.
					totalprice = totalprice.subtract(tmpprice);
					od.setPrice(od.getPrice().subtract(tmpprice));
					ondishpricechange.priceChange(totalprice);
					totalnumber--;
					((MainActivity)context).changeDishNum(totalnumber);
					notifyDataSetChanged();
				}

			}
		});
        // There is no upper limit on the quantity. For example, dish 10, addition 2, extra 1 at
        // discount 100 adds 13.00, and with a per-unit cash discount of 1 it adds 12.00.
        myholder.jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jia");
				if (checkComboDish(orderDetails.get(position))) {
					return;
				}
				OrderDetail od = orderDetails.get(position);
				od.setNumber(od.getNumber() + 1);
				BigDecimal tmpprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price())
					.multiply(new BigDecimal(od.getDish_discount())).divide(d100);
				int decimalpos = theGlobalParam.getDecimalpos();
				tmpprice = tmpprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
				if (od.getDiscount_pos() == 1) { //单品现金折扣
					tmpprice = tmpprice.subtract(od.getDish_discount_real());
				}
				totalprice = totalprice.add(tmpprice);
				od.setPrice(od.getPrice().add(tmpprice));
				ondishpricechange.priceChange(totalprice);
				totalnumber++;
				((MainActivity)context).changeDishNum(totalnumber);
				notifyDataSetChanged();
			}
		});
      
        //选择单品折扣方式
        myholder.discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position1, long id) {
                Log.i(TAG, "onItemSelected:" +  orderDetails.get(position).getDiscount_pos() + "=>" + position1); 
                if (orderDetails.get(position).getDiscount_pos() != position1) {
                    // Passes both the row position and the spinner index, which becomes the
                    // discount type.
                    showConfirmDialog(position, position1);
                } else {
                    doBymyslef = false;
                }
            }

            @Override
			public void onNothingSelected(AdapterView<?> parent) {

            }
        });
		return convertView;
	}
	
	/**
     * 输入员工密码，验证通过后弹出设置折扣的dialog
     *
     * @param pos
     * @param selectedItemPos
     */
    void showConfirmDialog(final int pos, final int selectedItemPos) {
        Log.i(TAG, "showConfirmDialog:" + pos + ";selectedItemPos:" + selectedItemPos);
        discountType = discountTypArr[selectedItemPos];
        Log.i(TAG, "discountType:" + discountType);
        confirmDialog = new Dialog(context, R.style.dialog_addtion);
        confirmDialog.setContentView(R.layout.input_mpwd_dialog);
        Button _ok = (Button) confirmDialog.findViewById(R.id.item_ok);
        Button _cancel = (Button) confirmDialog.findViewById(R.id.item_cancel);
        mpwdEt = (EditText) confirmDialog.findViewById(R.id.mpwd_et);
        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.i(TAG, "onClick:showConfirmDialog _cancel");
                notifyDataSetChanged();
                confirmDialog.dismiss();
            }
        });

        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.i(TAG, "onClick:showConfirmDialog _ok");
                String staff_pwd = mpwdEt.getText().toString();
                // An empty password only shows a toast and leaves the dialog open for another try.
                if (staff_pwd.isEmpty()) {
                    Toast.makeText(context, R.string.toast_protectuipwd_inputpwd, Toast.LENGTH_SHORT).show();
                } else {
                    // A null result means no staff member matched the password; the field is
                    // cleared and focused again for another attempt.
                    Staff curStaff = dbView.querySingleStaffByPass(staff_pwd, -1);
                    if (curStaff == null) {
						Toast.makeText(context, R.string.toast_protectionactivity_pwderror,
								Toast.LENGTH_SHORT).show();
						mpwdEt.setText("");
						mpwdEt.requestFocus();
					} else {
						Log.i(TAG,
								curStaff.getUsername() + "::"
										+ curStaff.getLevel());
						// Only staff of level 2 go on to the discount dialog; any other level gets
						// a role error toast, with the field cleared.
						if (curStaff.getLevel() == 2) {
							Log.i(TAG, "密碼正確，彈出設置折扣的dialog");
							showDiscountDialog(pos);
							confirmDialog.dismiss();
						} else {
							Toast.makeText(context,
									R.string.toast_protectionactivity_roleerror,
									Toast.LENGTH_SHORT).show();
							mpwdEt.setText("");
							mpwdEt.requestFocus();
						}
					}
                }
            }

        });
        // Dismissing with back or a touch outside also refreshes the rows, so the spinner returns
        // to the line's stored choice as it does on the cancel button.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
			public void onCancel(DialogInterface dialog) {
                notifyDataSetChanged();
            }
        });
        confirmDialog.show();
    }
    
    /**
     * Type 0 is applied at once without a dialog. Types 1 and 2 open an input dialog whose OK
     * handler reads discountType at the moment it is pressed, not when the dialog opened.
     */
    public void showDiscountDialog(final int pos) {
        Log.i(TAG, "showDiscountDialog:" + discountType + ";pos:" + pos);
        // Clears the line discount: percent 100, cash 0 and the full gross amount as the line
        // price. For example, (10 + 2 + 0) × 3 = 36.
        if (discountType == 0) {
            discountType = 0;
            int discount_int = 100;
            BigDecimal dishDisccountPrice = new BigDecimal(0);
            OrderDetail orderDetail = orderDetails.get(pos);
            if (orderDetail == null) {
            	Log.i(TAG, "orderDetail is null,pos:" + pos);
            	return;
            }
            BigDecimal dishTotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(
					orderDetail.getNumber()));
            orderDetail.setDish_discount(discount_int);
            orderDetail.setDish_discount_real(dishDisccountPrice);
            orderDetail.setPrice(dishTotalprice);
            orderDetail.setDiscount_pos(discountType); //0,無折扣 1.現金折扣 2折扣
            Log.i(TAG, "recal dishDiscount:" + discount_int + ";dishTotalprice:" + dishTotalprice);
            // isOrderDiscount is cleared next so that getView keeps showing this line's own price,
            // and getTotal then recomputes the cart.
            theGlobalParam.updateOrderPayDiscountType(0);
            isOrderDiscount = false;
            getTotal();
            // The field may still be null if no input dialog has been shown yet.
            if (DiscountDialog != null) {
                DiscountDialog.dismiss();
            }
            return;
        }
        // A new dialog is created on each call and replaces the field, so later dismiss calls
        // affect only this one.
        DiscountDialog = new Dialog(context, R.style.dialog_addtion);
        DiscountDialog.setContentView(R.layout.input_discount_dialog);
        Button _ok = (Button) DiscountDialog.findViewById(R.id.item_ok);
        Button _cancel = (Button) DiscountDialog.findViewById(R.id.item_cancel);
        TextView dialog_title = (TextView) DiscountDialog.findViewById(R.id.dialog_title);
        final  EditText discount_et = (EditText) DiscountDialog.findViewById(R.id.discount_et);
        // For any type other than 1 or 2, the title keeps its layout default.
        if (discountType == 1) {
            dialog_title.setText(R.string.discount_money);
        } else if (discountType == 2) {
            dialog_title.setText(R.string.discount_percent);
        }
        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	Log.i(TAG, "onClick:showDiscountDialog -> _cancel");
                DiscountDialog.dismiss();
            }
        });

        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	Log.i(TAG, "onClick:showDiscountDialog -> _ok");
                String discountVal = discount_et.getText().toString();
                if (discountType == 1) { //输入折扣现金
                	if (discountVal.isEmpty()) {
                		Toast.makeText(context, context.getString(R.string.toast_pls_input_couponmoney), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BigDecimal discountVal_bd;
                    try {
                        discountVal_bd = new BigDecimal(discountVal);
                    } catch (NumberFormatException e) { // e.g. a lone decimal point
                        Toast.makeText(context, context.getString(R.string.toast_pls_input_couponmoney), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    OrderDetail orderDetail = orderDetails.get(pos);
                    if (orderDetail == null) {
                    	Log.i(TAG, "orderDetail is null,pos:" + pos);
                    	return;
                    }
                    // The per-unit cash discount may not exceed the base dish price; additions and
                    // extra price are not counted. With a dish price of 10, an input of 10 is
                    // accepted and 10.01 is rejected.
                    if (discountVal_bd.compareTo(orderDetail.getDish_price()) > 0) {
                    	Toast.makeText(context, context.getString(R.string.toast_pls_input_couponmoney_check), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i(TAG, "重新更新价格");
                    Log.i(TAG, "discount money:" + discountVal_bd);
                    int dishDiscount = 100;
                    BigDecimal dishTotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(
							orderDetail.getNumber()));
                    // Line price = gross − cash × number, left unrounded. For example, (10 + 2) ×
                    // 3 = 36, and a cash discount of 1.5 gives 36 − 4.5 = 31.5.
                    BigDecimal tmpprice = dishTotalprice.subtract(discountVal_bd.multiply(new BigDecimal(orderDetail.getNumber())));
                    // The percent is reset to 100 so that the plus and minus handlers take off
                    // only the cash amount per unit.
                    orderDetail.setDish_discount(dishDiscount);
                    orderDetail.setDish_discount_real(discountVal_bd);
                    orderDetail.setPrice(tmpprice);
                    orderDetail.setDiscount_pos(1); //0,無折扣 1.現金折扣 2折扣
                    Log.i(TAG, "recal dishDiscount:" + dishDiscount + ";dishTotalprice:" + dishTotalprice + ";tmpprice:" + tmpprice);
                    theGlobalParam.updateOrderPayDiscountType(0);
                    isOrderDiscount = false;
                    getTotal();
                    DiscountDialog.dismiss();
                } else if (discountType == 2) {
                	if (discountVal.isEmpty()) {
                		Toast.makeText(context, context.getString(R.string.toast_pls_input_coupondiscout), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only a whole percent is taken. The range is 0 to 100 inclusive: 100 keeps
                    // full price and 0 makes the line free.
                    int discount_int;
                    try {
                        discount_int = Integer.parseInt(discountVal);
                    } catch (NumberFormatException e) { // e.g. 50.5
                        Toast.makeText(context, context.getString(R.string.toast_pls_input_coupondiscout), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (discount_int < 0 || discount_int > 100) {
                    	Toast.makeText(context, context.getString(R.string.toast_pls_input_coupondiscout_check), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i(TAG, "重新更新价格");
                    Log.i(TAG, "discount_int:" + discount_int);
                    OrderDetail orderDetail = orderDetails.get(pos);
                    if (orderDetail == null) {
                    	Log.i(TAG, "orderDetail is null,pos:" + pos);
                    	return;
                    }
                    // For example, 36 × 85 / 100 = 30.60. The scale here is fixed at two places
                    // and truncated, so 37.99 × 85 / 100 = 32.2915 becomes 32.29.
                    BigDecimal dishTotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                    BigDecimal dishDisccountPrice = new BigDecimal(100);
                    BigDecimal tmpprice = dishTotalprice.multiply(new BigDecimal(discount_int)).divide(d100, 2, BigDecimal.ROUND_DOWN);
                    orderDetail.setDish_discount(discount_int);
                    // On percent lines the cash field holds 100; the plus and minus handlers read
                    // it only when discount_pos is 1.
                    orderDetail.setDish_discount_real(dishDisccountPrice);
                    orderDetail.setPrice(tmpprice);
                    orderDetail.setDiscount_pos(2); //0,無折扣 1.現金折扣 2折扣
                    Log.i(TAG, "recal dishDiscount:" + discount_int + ";dishTotalprice:" + dishTotalprice + ";tmpprice:" + tmpprice);
                    theGlobalParam.updateOrderPayDiscountType(0);
                    isOrderDiscount = false;
                    getTotal();
                    DiscountDialog.dismiss();
                    
                } else {
                    // Type 0 already returned before the dialog opened, so this branch runs only
                    // if discountType changed while the dialog was open, for example through a
                    // spinner choice on another row.
                    discountType = 0;
                    int discount_int = 100;
                    BigDecimal dishDisccountPrice = new BigDecimal(0);
                    OrderDetail orderDetail = orderDetails.get(pos);
                    if (orderDetail == null) {
                    	Log.i(TAG, "orderDetail is null,pos:" + pos);
                    	return;
                    }
                    BigDecimal dishTotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                    orderDetail.setDish_discount(discount_int);
                    orderDetail.setDish_discount_real(dishDisccountPrice);
                    orderDetail.setPrice(dishTotalprice);
                    orderDetail.setDiscount_pos(0); //0,無折扣 1.現金折扣 2折扣
                    Log.i(TAG, "recal dishDiscount:" + discount_int + ";dishTotalprice:" + dishTotalprice);
                    isOrderDiscount = false;
                    getTotal();
                    DiscountDialog.dismiss();
                }
                // Only paths that did not return early reach this point, so the keyboard stays up
                // after a rejected input and the user can correct it.
                InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
                // The keyboard of the discount field is hidden.
                mInputMethodManager.hideSoftInputFromWindow(discount_et.getWindowToken(), 0); 
                // The branches have already dismissed the dialog; Dialog.dismiss does nothing when
                // the dialog is no longer showing.
                DiscountDialog.dismiss();
            }
        });
        DiscountDialog.show();
    }

	/**
	 * Holds the views found once per inflated row, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		 TextView addtion_tv;
	     TextView dish_name_tv;
	     TextView dish_copies_tv;
	     TextView dish_copies_tv2;
	     TextView dish_price_tv;
	     TextView dish_allprice_after_tv;
	     TextView dish_id_tv;
	     TextView money_icon_tv;
	     TextView addtion_flag_tv;
	    
	     LinearLayout additionLayout;
	     LinearLayout addtion_click_ll;
	     LinearLayout dish_show_ll;
	     LinearLayout show_bar_ll;
	     Button jia, jian, addtion_bt, modify_cart, remove_cart;
	     Spinner discountSpinner;
	     
	     TextView extra_price_tv;
	     TextView extra_tv;
	     TextView remark_tv;
	}
	
	/**
	 * Takes a line out of the cart, subtracting its quantity and price from the running totals,
	 * then reloads the list and notifies the listener and MainActivity. In combo mode, removing a
	 * header also removes its members, matched by md5. Removing a member also removes its header
	 * and turns the other members into ordinary lines priced from the menu.
	 */
	void removeFromMyCart(int position) {
		OrderDetail od = orderDetails.get(position);
		Log.i(TAG, "totalprice1:" + totalprice);
		if (theGlobalParam.getUiSet().getSet_combo() == 1) {
			Log.i(TAG, "删除属下的子菜色");
			if (od.getDish_id() == -1) { //删除套餐，同时删除属下的菜色
				Log.i(TAG, "delete orderdetail:" + od.getDish_name());
				// A header's members are the lines whose parent md5 matches this header's
				// md5_sign.
				List<OrderDetail> subOrderDetails = theGlobalParam.getSubComboOrderDetailsByMd5(orderDetails, od.getMd5_sign());
				if (subOrderDetails != null && subOrderDetails.size() > 0) {
					for(int i = 0; i < subOrderDetails.size(); i ++) {
						OrderDetail subOd = subOrderDetails.get(i);
						if (subOd != null) {
							totalnumber -= subOd.getNumber();
					        totalprice = totalprice.subtract(subOd.getPrice());
					        // Lines are removed from the cart by their num rather than by list
					        // position.
					        theGlobalParam.removeInCart(subOd.getNum());
						}
					}
				}
				totalnumber -= od.getNumber();
		        totalprice = totalprice.subtract(od.getPrice());
		        Log.i(TAG, "totalprice:" + totalprice);
		        theGlobalParam.removeInCart(od.getNum());
			} else if (od.getIs_combo() == 1) { //子菜色, 删除套餐，同时删除属下的菜色
				Log.i(TAG, "totalprice2:" + totalprice);
				if (orderDetails != null && orderDetails.size() > 0) {
					for(int i = 0; i < orderDetails.size(); i ++) {
						OrderDetail od1 = orderDetails.get(i);
						Log.i(TAG, od.getParent_md5() + ";" + od1.getMd5_sign() + ";dishId:" + od1.getDish_id());
						// The header is the line with dish id −1 whose md5_sign equals this
						// member's parent_md5.
						if (od1 != null && od1.getDish_id() == -1 && od.getParent_md5().equals(od1.getMd5_sign())) {
							if (od1.getMd5_sign().equals(od.getParent_md5())) {
								Log.i(TAG, "删除套餐");
								totalnumber -= od1.getNumber();
						        totalprice = totalprice.subtract(od1.getPrice());
						        theGlobalParam.removeInCart(od1.getNum());
							}
						}
					}
				}
				Log.i(TAG, "totalprice3:" + totalprice);
				// The list is read again after the header has been removed, so the member search
				// below works on the cart as it now stands.
				orderDetails = theGlobalParam.getOrderInCart();
				List<OrderDetail> subOrderDetails = theGlobalParam.getSubComboOrderDetailsByMd5(orderDetails, od.getParent_md5());
				if (subOrderDetails != null && subOrderDetails.size() > 0) {
					for(int i = 0; i < subOrderDetails.size(); i ++) {
						OrderDetail subOd = subOrderDetails.get(i);
						if (subOd != null) {
							// This is the member the user chose, and it is removed outright.
							if (subOd.getNum() == od.getNum()) {
								Log.i(TAG, "删除选中的菜色");
								totalnumber -= od.getNumber();
						        totalprice = totalprice.subtract(od.getPrice());
						        Log.i(TAG, "totalprice:" + totalprice);
						        theGlobalParam.removeInCart(od.getNum());
						        Log.i(TAG, "totalprice4:" + totalprice);
							} else {
								Log.i(TAG, "修改为普通订单");
	                        	// Every other member loses its combo link and is priced again at
	                        	// the menu dish price. For example, menu price 8, addition 1,
	                        	// extra 0, the removed member's dish_discount 100 and quantity 2
	                        	// give 18.00.
	                        	Dish dish = theGlobalParam.getDishByDishid(subOd.getDish_id());
	                        	// When no menu dish is found, the member keeps its combo flags and
	                        	// its price unchanged.
	                        	if (dish !=  null) {
		                        	BigDecimal dishPrice = dish.getDish_price();
		                        	BigDecimal tmpTotalprice = dishPrice.add(subOd.getDish_addition_price()).add(subOd.getExtra_price())
		                        		.multiply(new BigDecimal(od.getDish_discount())).multiply(new BigDecimal(subOd.getNumber())).divide(d100);
		                        	int decimalpos = theGlobalParam.getDecimalpos();
									tmpTotalprice = tmpTotalprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
				                	subOd.setIs_combo(0);
				                	subOd.setParent_md5("");
									subOd.setDish_price(dishPrice);
									// The old price is subtracted before the new one is stored, so
									// that only the difference ends up in totalprice.
									totalprice = totalprice.subtract(subOd.getPrice());
				                	subOd.setPrice(tmpTotalprice);
				                	Log.i(TAG, "tmpTotalprice totalprice6:" + tmpTotalprice);
									totalprice = totalprice.add(tmpTotalprice);
	                        	}
	                        	Log.i(TAG, "totalprice5:" + totalprice);
							}
						}
					}
				}
			} else { //非套餐子菜色
				totalnumber -= od.getNumber();
		        totalprice = totalprice.subtract(od.getPrice());
		        Log.i(TAG, "totalprice:" + totalprice);
		        theGlobalParam.removeInCart(od.getNum());
			}
		} else {
			totalnumber -= od.getNumber();
	        totalprice = totalprice.subtract(od.getPrice());
	        Log.i(TAG, "totalprice:" + totalprice);
	        theGlobalParam.removeInCart(od.getNum());
		}
		Log.i(TAG, "last totalprice:" + totalprice);
		// The list is reloaded once, after all removals, so row positions shift from here on.
		orderDetails = theGlobalParam.getOrderInCartCombo();
		notifyDataSetChanged();
		ondishpricechange.priceChange(totalprice);
		((MainActivity)context).changeDishNum(totalnumber);
	}
	
	/**
	 * Divisor used for percent values. Since 100 = 2² × 5², dividing by it without a scale always
	 * gives an exact result and never throws.
	 */
	private static final BigDecimal d100 = new BigDecimal(100);

	/**
	 * Receives the result of AddtionDialog and SelectAddtionDialog and applies the additions, ids,
	 * memo and extra price to the line at sdi.getPos(). It then recomputes that line's price and
	 * moves the cart total by the difference.
	 */
	private DialogOkListener theListener = new DialogOkListener()  {
		@Override
		public void refreshParent(final SubDishInfo sdi, BigDecimal dishPrice) {
			Log.i(TAG, "theListener done,dishPrice:" + dishPrice);
			int pos = sdi.getPos();
			final OrderDetail od = orderDetails.get(pos);
			if (od == null) {
				Log.i(TAG, "order detail object is null");
				return;
			}
			// The dish price is replaced from the dialog result only for lines that are not combo
			// members.
			if (od.getIs_combo() != 1) { // a combo member keeps its own price
				od.setDish_price(dishPrice);
			}
			od.setDish_addition_price(sdi.getAddtionPrice());
			od.setDish_additons(sdi.getSubinfo());
			od.setDish_addtionids(sdi.getSubids());
			od.setDish_memo(sdi.getMemo());
			od.setExtra_price(sdi.getExtraprice());
			// The new line price is the gross amount without the line discount. For example, an
			// old price of 20.00 and a new (10 + 3 + 0) × 2 = 26.00 raise the total by 6.00.
			BigDecimal tmpprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
			int decimalpos = theGlobalParam.getDecimalpos();
			tmpprice = tmpprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
			totalprice = totalprice.subtract(od.getPrice()).add(tmpprice);
			od.setPrice(tmpprice);
			ondishpricechange.priceChange(totalprice);
			Log.i(TAG, "tmpprice:" + tmpprice);
			
			//通知当前的菜色已经改变，需要提交到pos服务器
        	if (od.getStatus() == -1) {
        		Log.i("PHPDB", "发送数据到pos，修改附加资讯");
        		int tableid = theGlobalParam.getCurtableId();
        		String table_id = "";
        		// With no table set (−1), the device's Android id takes the place of the table id.
        		if (tableid == -1 ) { // device无座位
        			table_id = theGlobalParam.getTheAndroidId();
        		} else { //运营模式有设置座位
        			table_id = tableid + "";
        		}
        		String orderid = od.getOrder_id();
        		int dishid = od.getDish_id();
        		BigDecimal price = od.getPrice();
        		String addtions = od.getDish_additons();
        		String tempids = od.getDish_addtionids();
        		BigDecimal addprice = od.getDish_addition_price();
        		BigDecimal extraprice = od.getExtra_price();
        		String memo = "";
        		if (od.getDish_memo() != null) {
        			memo = od.getDish_memo();
        		}
        		int seq = od.getSeq();
        		int addType = od.getAddType();
        		String chasetip = "";
        		// addType 1 or 2 picks the note text sent with the change; any other value sends
        		// an empty note.
        		if (addType == 1) {
        			chasetip = "\n(" + context.getString(R.string.addtion_modify) + ")\n";
			    }
				if (addType == 2) {
					chasetip = "\n(" + context.getString(R.string.addtion_amendment) + ")\n";
				}
        		httpdUtil.sendMobileModifyAdditionOrder(orderid, dishid, price, addtions, tempids,  addprice, extraprice, memo, seq, tableid, addtions, chasetip, dishPrice);
        	}

			// Refreshing shows the new additions, memo and price on the row.
			notifyDataSetChanged();
		}
	};

	/**
	 * Must be called before getTotal or any row action, since those call the listener without a
	 * null check.
	 */
	public void setOnDishPriceChangeListener(OnDishPriceChange onpricechange){
		this.ondishpricechange = onpricechange;
	}
	
	/**
	 * Receives the new cart total after every recomputation or incremental change.
	 */
	public interface OnDishPriceChange{
		void priceChange(BigDecimal totalPrice);
	}

}
