/*
 * Adapter that lists every dish whose id contains a given digit string, as rows where each dish
 * can be ordered. The constructor collects the dishes of each category returned by
 * getLsCategoriesByTime and filters them into searchdishlist. It then wraps each match in a
 * DishShow that holds the row's editable state: copies, discount index, note, and the selected and
 * expanded flags. getView binds one recycled row to a DishShow and installs listeners that write
 * user changes back into that same DishShow. Changes that alter what the row shows call
 * notifyDataSetChanged, so the row is bound again. dishShowlist is public, so the edited items can
 * be read from it afterwards.
 */
package com.pelmeria.mobilesoc;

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

import com.pelmeria.model.Category;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishShow;
import com.pelmeria.smartorder.util.GlobalParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SearchByDishIDOCListAdapter extends BaseAdapter{
	
	private static final String TAG = "SearchByDishIDOCListAdapter";
	
	/**
	 * Every dish of the listed categories, before filtering by dishID.
	 */
	private List<Dish> dishlist;
	//能够显示在listView中的点单表
	public List<DishShow> dishShowlist;
	private GlobalParam theGlobalParam;
	private Context context;
	private LayoutInflater layoutInflater;
	//折扣表，第一项为不打折
	double[] discount = {1,0.95,0.9,0.85,0.80,0.75,0.70,0.65,0.60,0.55,0.50,0.45,0.40,0.35,0.30,0.25,0.20,0.15,0.10,0.05,0};
	//根据dish id去查询数据
	private String dishID;
	//拥有与现在搜索条件相符合的菜品集合
	private List<Dish> searchdishlist;
	//控件
	static class ViewHolder {
		EditText dish_extra;
		TextView dish_id_tv;
		TextView dish_copies_tv;
		TextView dish_name_tv;
		TextView extra_tv;
		TextView dish_price_tv;
		public CheckBox dish_selected_ck;
		public CheckBox dish_show_ck;
		TextView dish_allprice_after_tv;
		LinearLayout dish_show_ll;
		public Spinner discountSpinner;
		Button jia;
		Button jian;
		TextWatcher extraWatcher;
	}

	/**
	 * The application object must be a GlobalParam, or the cast throws ClassCastException.
	 */
	public SearchByDishIDOCListAdapter(Context context,String dishID) {
		theGlobalParam = (GlobalParam)context.getApplicationContext();
		this.context = context;
		this.dishID = dishID;
		//初始化菜品数据
		initDish();
		//生成列表显示数据
		initDishShow();
	}
	
	//初始化菜品数据
	public void initDish(){
		dishShowlist = new ArrayList<DishShow>();
		dishlist = new ArrayList<Dish>();
		searchdishlist = new ArrayList<Dish>();
		// Only dishes of the categories returned here take part in the search.
		List<Category> categories = theGlobalParam.getLsCategoriesByTime();
		for(Category category:categories){
			dishlist.addAll(theGlobalParam.getDishByCategory(category.getCategory_id()));
		}
	}
	/**
	 * 初始化显示在列表上的菜品信息
	 */
	public void initDishShow(){
		//从所有菜品里面去查找相符的
		for(Dish dish:dishlist){
			// The match is a substring test on the decimal text of the id, so dishID 12 matches
			// ids 12, 112 and 120.
			String dish_id =dish.getDish_id()+"";
			//dish_id含有dishID字段则加入搜索列表
			if(dish_id.contains(dishID+"")){
				//符合则加入缓存
				searchdishlist.add(dish);
			}
		}
	
		for(int i=0;i<(searchdishlist==null?0:searchdishlist.size());i++){
			Dish dish = searchdishlist.get(i);
			// Each match becomes one row, in the order found. Discount 0 is an index into
			// discount, and that first entry is the factor 1.
			DishShow dishShow = new DishShow();
			//默认打印1份
			dishShow.setDish_copies(1);
			//默认不打折
			dishShow.setDish_discount(0);
			dishShow.setDish_id(dish.getDish_id());
			dishShow.setDish_name(dish.getDish_name());
			dishShow.setDish_price(dish.getDish_price());
			//默认不展开选项
			dishShow.setDish_show(false);
			dishShow.setDish_selected(false);//设置为默认为不选中
			dishShowlist.add(dishShow);
		}
	}
	@Override
	public int getCount() {
		// The row count is the number of matches. getItem returns null, so callers read rows
		// through dishShowlist by position.
		return dishShowlist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("-----getView-------", "-----"+position+"-----");
		final ViewHolder myholder;
		// A new row inflates dishes_item and caches its views in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {
			myholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.dishes_item, null);
			myholder.dish_allprice_after_tv = (TextView) convertView.findViewById(R.id.dish_allprice_after_tv);
			myholder.dish_copies_tv =  (TextView)convertView.findViewById(R.id.dish_copies);
			myholder.extra_tv = (TextView)convertView.findViewById(R.id.extra_tv);
			myholder.dish_id_tv = (TextView)convertView.findViewById(R.id.dish_id_tv);
			myholder.dish_name_tv = (TextView)convertView.findViewById(R.id.dish_name_tv);
			myholder.dish_price_tv = (TextView)convertView.findViewById(R.id.price);
			myholder.dish_show_ll = (LinearLayout)convertView.findViewById(R.id.dish_show_ll);
			myholder.dish_selected_ck = (CheckBox)convertView.findViewById(R.id.dish_selected_ck);
			myholder.dish_show_ck = (CheckBox)convertView.findViewById(R.id.dish_show_ck);
			myholder.discountSpinner = (Spinner)convertView.findViewById(R.id.discount_sp);
			myholder.jia = (Button)convertView.findViewById(R.id.jia);
			myholder.jian = (Button)convertView.findViewById(R.id.jian);
			myholder.dish_extra = (EditText)convertView.findViewById(R.id.dish_extra_tv);
		    convertView.setTag(myholder);	
		}else {
			myholder = (ViewHolder) convertView.getTag();
		}
		
		// A reused row drops the watcher of the row it showed before, and shows this row's note.
		myholder.dish_extra.removeTextChangedListener(myholder.extraWatcher);
		// Set after the old watcher is gone and before the new one is added, so loading this row's
		// note writes into no DishShow.
		myholder.dish_extra.setText(dishShowlist.get(position).getDish_extra());
		myholder.extraWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// position is the one this row was bound with. The note goes into the model only,
				// and extra_tv shows it at the next bind.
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
				Log.i(TAG, "onClick:myholder dish_extra click." );
				Log.i("---onClick-----", "=="+v.getId()+"==");				
			   
			}
		});
		
		myholder.jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jian click." );
				// Copies never go below 1. A click at 1 does nothing and skips the rebind.
				if(dishShowlist.get(position).getDish_copies()>1){
					dishShowlist.get(position).setDish_copies(dishShowlist.get(position).getDish_copies()-1);
					notifyDataSetChanged();
				}
			}
		});
		myholder.jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder jia click." );
				dishShowlist.get(position).setDish_copies(dishShowlist.get(position).getDish_copies()+1);
			    // notifyDataSetChanged rebinds the visible rows, which recomputes the total and
			    // the copy count shown.
			    notifyDataSetChanged();
			}
		});
		
		// Listeners are replaced on every bind, before setChecked below. A change fired by binding
		// therefore writes this row's own state back into this row's DishShow, not into the row
		// the view showed before.
		myholder.dish_selected_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dishShowlist.get(position).setDish_selected(isChecked);
			}
		});
		myholder.dish_show_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//每个菜的是否展开折扣单独记录
				dishShowlist.get(position).setDish_show(isChecked);
				// Rebinding applies the expanded flag to dish_show_ll.
				notifyDataSetChanged();
			}
		});
		
		myholder.discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position1, long id) {
				// The spinner position is stored as the index into discount. Index i gives the
				// factor 1 − 0.05·i, so 0 keeps the full price and 20 gives a total of 0.
				dishShowlist.get(position).setDish_discount(position1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	
		//折后总价
		DishShow dishShow = dishShowlist.get(position);
		BigDecimal dish_price = dishShow.getDish_price();
		// Price × copies × discount factor. For example, price 10, 2 copies and index 2 (0.9) give
		// 18.0; the factor is taken by its decimal text, so no binary tail shows.
		double d = discount[dishShow.getDish_discount()];
		BigDecimal d2 = dish_price.multiply(new BigDecimal(dishShow.getDish_copies())).multiply(BigDecimal.valueOf(d));

		// The text is BigDecimal's own, so the scale carries through: price 12.50, one copy and
		// index 1 (0.95) show 11.8750.
		myholder.dish_allprice_after_tv.setText(""+d2);
		myholder.dish_copies_tv.setText(""+dishShow.getDish_copies());
		
		// The note label stays blank when no note is stored, and otherwise shows the note with a
		// prefix.
		if(dishShow.getDish_extra()!=null){
		      myholder.extra_tv.setText("Extra:"+dishShow.getDish_extra());
		}else{
		      myholder.extra_tv.setText("");
		}
		myholder.dish_id_tv.setText(""+ dishShow.getDish_id());
		myholder.dish_name_tv.setText(dishShow.getDish_name());
		myholder.dish_price_tv.setText(""+dishShow.getDish_price());
		myholder.dish_selected_ck.setChecked(dishShow.isDish_selected());
		myholder.dish_show_ck.setChecked(dishShow.isDish_show());
		if(dishShowlist.get(position).isDish_show()){
			myholder.dish_show_ll.setVisibility(View.VISIBLE);
		}else{
			myholder.dish_show_ll.setVisibility(View.GONE);
		}
		//设置打折菜单，放在设置展开之后
		myholder.discountSpinner.setSelection(dishShow.getDish_discount(),true);
		
		return convertView;
	}
	

}
