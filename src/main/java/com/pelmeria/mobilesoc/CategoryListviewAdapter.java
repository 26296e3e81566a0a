/*
 * Displays each category from GlobalParam's time-based category list as a button and reports
 * button clicks to one registered OnCategoryChange listener. getCount and getItem read that list
 * on every call rather than keeping a copy.
 */
package com.pelmeria.mobilesoc;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pelmeria.model.Category;
import com.pelmeria.smartorder.util.GlobalParam;

public class CategoryListviewAdapter extends BaseAdapter {
	private static final String TAG = "CategoryListviewAdapter";
	private GlobalParam theGlobalParam;
	private Context context;
	public interface OnCategoryChange {
		public void onCategoryChange(Category cg, int position);
	}
	OnCategoryChange    onCategoryChange;
	/**
	 * Stays false until setOnCategoryChangedListener runs; until then button clicks do nothing.
	 */
	boolean issetChangedListener = false;
	/**
	 * Holder for the row currently being bound; getView reassigns it on every call.
	 */
	ListViewTag tag = null;
	public CategoryListviewAdapter(Context context){
		this.context = context;
		theGlobalParam =  (GlobalParam) context.getApplicationContext();
        Log.i("--------","=="+theGlobalParam.getLsCategoriesByTime().size());

	}
	@Override
	public int getCount() {
		return theGlobalParam.getLsCategoriesByTime().size();
	}

	@Override
	public Object getItem(int position) {
		return theGlobalParam.getLsCategoriesByTime().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
			// The holder goes into the view's tag, so recycled views reuse the button lookup.
			View v = LayoutInflater.from(context).inflate(R.layout.category_button_item, null);
			tag = new ListViewTag();
			tag.category_button = (Button) v.findViewById(R.id.category_button);
			v.setTag(tag);
			convertView = v;
		}else{
			tag = (ListViewTag) convertView.getTag();
		}

		tag.category_button.setText(theGlobalParam.getLsCategoriesByTime().get(position).getCategory_name());

		// A new listener is attached on every bind so a recycled button reports its current
		// position, not the one it was first built for.
		tag.category_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,"onClick:tag item click");
				if(issetChangedListener){
					// The category is looked up when the click happens, using the position
					// captured at bind time.
					onCategoryChange.onCategoryChange(theGlobalParam.getLsCategoriesByTime().get(position),position);
				}
			}
		});
	
	    return convertView;
	}
	public void setOnCategoryChangedListener(OnCategoryChange l){
		issetChangedListener=true;
		this.onCategoryChange=l;
		}

}
