/*
 * Turns the dishes of one category, read from the GlobalParam application object, into list rows.
 * Each row can change its copy count, take a discount step and a free-text note, expand its extra
 * panel, and be checked into the shared cart. initDishShow copies each Dish into a DishShow that
 * holds that row's UI state. getView binds a recycled row to that state and wires listeners that
 * write back into it, calling notifyDataSetChanged so rows redraw. Checking a row appends an
 * OrderDetail to the cart list kept in GlobalParam, and unchecking removes one matching unsent
 * line.
 */
package com.pelmeria.moc;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmeria.mobilesoc.R;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishShow;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.smartorder.util.GlobalParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DishOCListAdapter extends BaseAdapter {
	

	private static final String TAG = "DishOCListAdapter";
 
	/**
	 * One DishShow per dish, in the order the category lookup returned them. The position passed
	 * to getView and to the cart methods indexes this list.
	 */
	public List<DishShow> dishShowlist;
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Dish> dishlist;
	private int categoryID;
	private GlobalParam theGlobalParam;
 

	/**
	 * Indexed by the spinner's selected position: index i gives factor 1 - 0.05 × i, so 0 is full
	 * price, 2 is 0.9 and 20 is 0. A row's discount index must stay within 0..20 or the lookups in
	 * getView and addToMyCart throw.
	 */
	double[] discount = new double[] { 1, 0.95, 0.9, 0.85, 0.8, 0.75, 0.7,
			0.65, 0.6, 0.55, 0.5, 0.45, 0.4, 0.35, 0.3, 0.25, 0.2, 0.15,
			0.1, 0.05, 0 };

	public DishOCListAdapter(Context context, int categoryID) {
		super();
		// The cast throws ClassCastException unless the application object is a GlobalParam.
		this.theGlobalParam = (GlobalParam) context.getApplicationContext();
		this.context = context;
		this.categoryID = categoryID;
		// Building the rows here lets getCount answer before the first bind.
		initDishShow();
	}

	/**
	 * Rebuilds every row from the category, dropping copies, discounts, notes and check marks.
	 * Each row starts at 1 copy, discount index 0, collapsed and unchecked. The cart list in
	 * GlobalParam is not touched.
	 */
	public void initDishShow() {
		dishShowlist = new ArrayList<DishShow>();
		dishlist = this.theGlobalParam.getDishByCategory(this.categoryID);
		for (int i = 0; i < dishlist.size(); i++) {
			Dish dish = dishlist.get(i);
			DishShow dishShow = new DishShow();
			dishShow.setDish_copies(1);
			dishShow.setDish_discount(0);
			dishShow.setDish_id(dish.getDish_id());
			dishShow.setDish_name(dish.getDish_name());
			dishShow.setDish_price(dish.getDish_price());
			dishShow.setDish_show(false);
			dishShow.setDish_selected(false);
			Log.i("initDishShow", "dish.getDiscountItem():"+dish.getDiscountItem());
			dishShow.setDiscountItem(dish.getDiscountItem());
			
			dishShowlist.add(dishShow);
		}
	}

	@Override
	public int getCount() {

		return dishShowlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are reached through dishShowlist by position, and this returns no item.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("-----getView-------", "-----" + position + "-----");
		final ViewHolder myholder;
		// A holder is made only when a view is first inflated and is kept as its tag, so
		// findViewById runs once per view.
		if (convertView == null) {
			myholder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.dishes_item, null);
			myholder.dish_allprice_after_tv = (TextView) convertView
					.findViewById(R.id.dish_allprice_after_tv);
			myholder.dish_copies_tv = (TextView) convertView
					.findViewById(R.id.dish_copies);
			myholder.extra_tv = (TextView) convertView
					.findViewById(R.id.extra_tv);
			myholder.dish_id_tv = (TextView) convertView
					.findViewById(R.id.dish_id_tv);
			myholder.dish_name_tv = (TextView) convertView
					.findViewById(R.id.dish_name_tv);
			myholder.dish_price_tv = (TextView) convertView
					.findViewById(R.id.price);
			myholder.dish_show_ll = (LinearLayout) convertView
					.findViewById(R.id.dish_show_ll);
			myholder.dish_selected_ck = (CheckBox) convertView
					.findViewById(R.id.dish_selected_ck);
			myholder.dish_show_ck = (CheckBox) convertView
					.findViewById(R.id.dish_show_ck);
			myholder.discountSpinner = (Spinner) convertView
					.findViewById(R.id.discount_sp);
			myholder.jia = (Button) convertView.findViewById(R.id.jia);
			myholder.jian = (Button) convertView.findViewById(R.id.jian);
			myholder.dish_extra = (EditText) convertView.findViewById(R.id.dish_extra_tv);
			convertView.setTag(myholder);
		} else {
			myholder = (ViewHolder) convertView.getTag();
		}

		// Views are recycled, so the listeners are bound again on every call. That way the final
		// position they capture is the row shown now. The watcher bound for an earlier row goes,
		// and the field shows this row's note.
		myholder.dish_extra.removeTextChangedListener(myholder.extraWatcher);
		// The previous watcher is removed first, so this setText does not copy the new row's note
		// into the row the view showed before.
		myholder.dish_extra.setText(dishShowlist.get(position).getDish_extra());
		myholder.extraWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The note is stored on every keystroke but not redrawn here. extra_tv shows it on
				// the next bind.
				dishShowlist.get(position).setDish_extra(s.toString());
				Log.i("------s.toString()-----", "=="+s.toString()+"==");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i("--- beforeTextChanged---s.toString()-----", "=="+s.toString()+"==");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("---afterTextChanged---s.toString()-----", "=="+s.toString()+"==");
			}
		};
		myholder.dish_extra.addTextChangedListener(myholder.extraWatcher);
		
		myholder.dish_extra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder dish_extra");
				Log.i("---onClick-----", "=="+v.getId()+"==");
				
			}
		});
		 
		myholder.jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jian");				
				// Copies never go below 1, and a press at 1 does nothing.
				if (dishShowlist.get(position).getDish_copies() > 1) {
					dishShowlist.get(position).setDish_copies(
							dishShowlist.get(position).getDish_copies() - 1);
					// Redraws all rows so this row's copy count and total refresh.
					notifyDataSetChanged();
				}
			}
		});
		myholder.jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jia");
				dishShowlist.get(position).setDish_copies(
						dishShowlist.get(position).getDish_copies() + 1);
				notifyDataSetChanged();
			}
		});

		myholder.dish_selected_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Binding a recycled box to this row fires this too: only a change from the row's
				// own state counts. Checking adds the dish to the cart, unchecking takes it out.
				if (isChecked == dishShowlist.get(position).isDish_selected()) {
					return;
				}
				// The row's flag is set before the cart call so that a later setChecked with the
				// same value is ignored by the guard.
				dishShowlist.get(position).setDish_selected(isChecked);
				if (isChecked) {
					addToMyCart(position);
				} else {
					removeFromMyCart(position);
				}

			}
		});

		myholder.dish_show_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The redraw switches dish_show_ll between VISIBLE and GONE from this flag.
				dishShowlist.get(position).setDish_show(isChecked);
				notifyDataSetChanged();
			}
		});
		myholder.discountSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int index, long id) {
						// Only the index is stored, with no redraw, so the total reflects it on
						// the next bind. The setSelection at the end of getView also fires this
						// with the row's own value.
						dishShowlist.get(position).setDish_discount(index);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		DishShow dishShow = dishShowlist.get(position);
		BigDecimal price = dishShow.getDish_price();
		// Total is price × copies × discount factor. For example, price 10, 2 copies and index 0
		// (factor 1) gives 20. The factor is taken as its decimal text, e.g. 0.9, not its binary
		// value.
		BigDecimal allPrice = price.multiply(new BigDecimal(dishShow
				.getDish_copies())).multiply(BigDecimal.valueOf(discount[dishShow.getDish_discount()]));
		// BigDecimal keeps the scales of its factors. A price of 10.00 with 2 copies at index 2
		// shows as 18.000.
		myholder.dish_allprice_after_tv.setText(allPrice + "");
		myholder.dish_copies_tv.setText(dishShow.getDish_copies() + "");
		// A row with no note shows an empty label rather than the prefix.
		if (dishShow.getDish_extra() != null) {
			myholder.extra_tv.setText("Extra:" + dishShow.getDish_extra());
		} else {
			myholder.extra_tv.setText("");
		}
		
		myholder.dish_id_tv.setText(dishShow.getDish_id() + "");
		myholder.dish_name_tv.setText(dishShow.getDish_name());
		myholder.dish_price_tv.setText(dishShow.getDish_price() + "");
		// With the listeners already bound, these calls fire them when a recycled box's state
		// differs. The show box then writes back the same value and asks for another redraw.
		myholder.dish_selected_ck.setChecked(dishShow.isDish_selected());
		myholder.dish_show_ck.setChecked(dishShow.isDish_show());

		if (dishShowlist.get(position).isDish_show()) {
			myholder.dish_show_ll.setVisibility(View.VISIBLE);
		} else {
			myholder.dish_show_ll.setVisibility(View.GONE);
		}

		// Puts the spinner on the row's stored discount index.
		myholder.discountSpinner.setSelection(dishShow.getDish_discount(), true);
		return convertView;
	}

	/**
	 * Takes a snapshot of the row at the moment it is checked: price, copy count, name, id,
	 * discount item and the discount as a whole percent. For index 2, 0.9 × 100 gives 90, and the
	 * cast drops any fraction.
	 */
	void addToMyCart(int postion) {

		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setDish_discount((int) (discount[dishShowlist
				.get(postion).getDish_discount()] * 100));
		orderDetail.setDish_price(dishShowlist.get(postion)
				.getDish_price());
		orderDetail.setNumber(dishShowlist.get(postion).getDish_copies());
		orderDetail.setDish_name(dishShowlist.get(postion).getDish_name());
		orderDetail.setDish_id(dishShowlist.get(postion).getDish_id());
		orderDetail.setDiscountItem(dishShowlist.get(postion).getDiscountItem());
		Log.i("addToMyCart", "dish.getDiscountItem():"+dishShowlist.get(postion).getDiscountItem());
		// A null cart gets a new list holding this line. Otherwise the line is appended, so each
		// check of the same dish adds another line.
		if (this.theGlobalParam.getOrderInCart() == null) {
			List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
			orderDetails.add(orderDetail);
			this.theGlobalParam.setOrderInCart(orderDetails);
		} else {
			this.theGlobalParam.getOrderInCart().add(orderDetail);
		}

	}

	/**
	 * Takes out of the cart the latest unsent line of this row's dish, the one its check added.
	 */
	void removeFromMyCart(int postion) {
		List<OrderDetail> orderDetails = this.theGlobalParam.getOrderInCart();
		if (orderDetails == null) { // emptied since, e.g. by a sent order
			return;
		}
		// Walking from the end finds the most recent match. At most one line goes per uncheck, and
		// if no unsent line matches the dish id the cart is left as it is.
		for (int i = orderDetails.size() - 1; i >= 0; i--) {
			if (orderDetails.get(i).getDish_id() == dishShowlist.get(postion).getDish_id() && !orderDetails.get(i).isIsold()) {
				orderDetails.remove(i);
				return;
			}
		}
	}

	/**
	 * Caches one inflated row's child views and the text watcher last bound to it.
	 */
	class ViewHolder {
		TextView extra_tv;
		TextView dish_copies_tv;
		LinearLayout dish_show_ll;
		LinearLayout additionLayout;

		TextView dish_name_tv;
		TextView dish_id_tv;
		TextView dish_price_tv;
		TextView dish_allprice_after_tv;

		CheckBox dish_selected_ck;
		CheckBox dish_show_ck;
		Spinner discountSpinner;
		Button jia;
		Button jian;
		EditText dish_extra;
		/**
		 * Null until the first bind. It is kept so the next bind can remove it before adding a new
		 * one.
		 */
		TextWatcher extraWatcher;

	}

}
