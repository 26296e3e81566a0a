/*
 * Builds a vertical list of printer panels from the printers stored in the local database, with
 * one inflated item_printer row per printer. The constructor reads the printers once, and
 * initViews builds every row, so views and linearLayout hold the full result when the constructor
 * returns. Each row has a header and a checkbox. Clicking the header toggles the checkbox, and the
 * checkbox's change listener shows or hides that row's detail part. Both click paths find their
 * row by the index written into the view ids, which lines up with the viewHolders list.
 */
package com.pelmeria.mobilesoc;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeria.model.Printer;
import com.pelmeria.sqlite.DBView;

import java.util.ArrayList;
import java.util.List;

public class PrinterShowView{
	private static final String TAG = "PrinterShowView";
	private Context context;
	private DBView dbView;
	/**
	 * Holders are kept in printer order, so index i here, in views and in printers refers to the
	 * same printer.
	 */
	private List<ViewHolder> viewHolders;
	List<Printer> printers;
	//打印机信息视图
	public List<View> views;
	//打印机信息整体视图
	public LinearLayout linearLayout;

	public PrinterShowView(Context context) {
		dbView = DBView.getInstance(context);
		this.context = context;
		printers = dbView.queryPrinter();
		initViews();
	}
	
	/**
	 * Replaces views, viewHolders and linearLayout with new objects built from the printers field,
	 * so a second call starts over rather than appending to the old layout.
	 */
	void initViews(){
		views = new ArrayList<View>();
		viewHolders = new ArrayList<PrinterShowView.ViewHolder>();
		//列表的视图参数
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// With no printer list the layout stays empty but not null, and views is an empty list.
		if(printers==null){return;}
		
		for(int i=0;i<printers.size();i++){
			//每台打印机一个视图
			View convertView = LayoutInflater.from(context).inflate(R.layout.item_printer, null);
			ViewHolder myholder = new ViewHolder();
			//判断用户是否点开了某个打印机信息，没点的都隐藏
			myholder.printer_setting_rl = (RelativeLayout) convertView.findViewById(R.id.printer_setting_rl);
			//设置id
			myholder.printer_setting_rl.setId(i);
			//隐藏的打印机信息部分
			myholder.printer_info_ll = (LinearLayout) convertView.findViewById(R.id.printer_info_ll);
			// The handler does not use the captured holder; it reads the row index back from the
			// view id set just above.
			myholder.printer_setting_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//让某个打印机信息展开
					Log.i(TAG, "onClick:myholder printer_setting_rl click.");
					// toggle() fires the checkbox's change listener, so clicking the header and
					// clicking the box have the same effect on the detail part.
					viewHolders.get(v.getId()).printer_show_cb.toggle();
				}
			});
			
			myholder.printer_show_cb = (CheckBox) convertView.findViewById(R.id.printer_show_cb);
			//设置id
			myholder.printer_show_cb.setId(i);
			myholder.printer_show_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The id set on the checkbox is the row index used to find the holder.
					viewHolders.get(buttonView.getId()).printer_info_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});
			//打印机名称显示
			myholder.printer_name_show_tv = (TextView)convertView.findViewById(R.id.printer_name_show_tv);
			myholder.printer_name_show_tv.setText(printers.get(i).getPrinter_name());
			//打印机设置中的名称显示
			myholder.printer_name_tv = (TextView)convertView.findViewById(R.id.printer_name_tv);
			myholder.printer_name_tv.setText(printers.get(i).getPrinter_name());
			//打印机IP
			myholder.printer_ip_tv = (TextView)convertView.findViewById(R.id.printer_ip_tv);
			myholder.printer_ip_tv.setText(printers.get(i).getPrinter_ip());
			//打印机属性
			myholder.printer_status_tv = (TextView)convertView.findViewById(R.id.printer_status_tv);
			myholder.printer_status_tv.setText(printers.get(i).getPrinter_type());
			// Added in loop order, so the id i set on this row's header and checkbox maps to this
			// holder.
			viewHolders.add(myholder);
			//每个view
			views.add(convertView);
			//添加该表格
			linearLayout.addView(convertView,params);
		}
	}
	class ViewHolder{
		RelativeLayout printer_setting_rl;
		LinearLayout printer_info_ll;
		CheckBox printer_show_cb;
		TextView printer_name_show_tv;
		TextView printer_name_tv;
		TextView printer_ip_tv;
		TextView printer_status_tv;
	}
}
