/*
 * Dialog with two buttons that decide how an AddtionDialog handles one dish already in the cart.
 * onCreate loads the combo-ordered cart list from GlobalParam. A click on either button takes the
 * entry at id from that list and opens an AddtionDialog for it in mode 1 or 2, passing the same
 * DialogOkListener. It then marks the entry's addType with that mode and closes itself. A click
 * can only be handled after onCreate, because the cart list is read there.
 */
package com.pelmeria.mobilesoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelmeria.model.OrderDetail;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

import java.math.BigDecimal;
import java.util.List;

public class SelectAddtionDialog extends Dialog implements android.view.View.OnClickListener{
	DialogOkListener theListener;
	private DBView dbView;
	int id;
	int dishId;
	int comefrom;
	Context context;
	//备注
	String dishmemo;
	//加点额外小费专用
	BigDecimal extraprice;
	int addType;
	private GlobalParam theGlobalParam;
	List<OrderDetail> orderDetails;
	Button btn_modify;
	Button btn_add;
	private static final String TAG = "SelectAddtionDialog";

	public SelectAddtionDialog(Context context){
		super(context);
	}

	/**
	 * id is a position in the cart list as the cart shows it (combo-ordered, loaded in onCreate),
	 * not a dish id.
	 */
	public SelectAddtionDialog(Context context,int theme,int id,int dishId,int comefrom,String memo, BigDecimal extraprice,DialogOkListener listener){
		super(context,theme);
		this.context = context;
		this.dishId = dishId;
		this.id = id;
		this.extraprice = extraprice;
		this.dishmemo = memo;
		this.theListener = listener;
		Log.i("PHPDB", "打開詢問操作方式的對話框。");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_addtion_dialog);
		dbView = DBView.getInstance(context);
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		Button btn_modify = (Button)findViewById(R.id.btn_modify);
		Button btn_add = (Button)findViewById(R.id.btn_add);
		// Read when the dialog is created, so the list is the cart at that moment.
		orderDetails = theGlobalParam.getOrderInCartCombo();
		btn_modify.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		//点击对话框以外的地方关闭对话框
		this.setCanceledOnTouchOutside(true);
	}

	
	@Override
	public void onClick(View v) {
		// Looked up for any click, before the button is known, so id must be a valid index into
		// the cart list.
		OrderDetail orderDetail = orderDetails.get(this.id);
		switch (v.getId()) {
		case R.id.btn_modify://第二次点菜修改
			//跳过真正点菜的步骤。再弹出另一个dialog
			Log.i(TAG, "onClick:btn_modify");
			// The AddtionDialog receives mode 1 and the entry's own dish id, memo, extra price and
			// additions, not the values passed to this dialog's constructor.
			new AddtionDialog(context, R.style.dialog_addtion, id, orderDetail.getDish_id(), 1, orderDetail.getDish_memo(), orderDetail.getExtra_price(),theListener,1,orderDetail.getDish_additons()).show();
			//没有加菜的，addType为1
			orderDetail.setAddType(1);
			Log.i("PHPDB", "菜色的位置："+this.id+";dish is:"+orderDetail.getDish_name());
			// Closing this chooser leaves the AddtionDialog opened above on screen.
			this.dismiss();
			break;
		case R.id.btn_add:
			Log.i(TAG, "onClick:btn_add");
			// Same call as the modify branch, but with mode 2, and the entry's addType becomes 2.
			new AddtionDialog(context, R.style.dialog_addtion, id, orderDetail.getDish_id(), 1, orderDetail.getDish_memo(), orderDetail.getExtra_price(),theListener,2,orderDetail.getDish_additons()).show();
			//加菜标记为2
			orderDetail.setAddType(2);
			Log.i("PHPDB", "addtionDialog2菜色的位置："+this.id+";dish is:"+orderDetail.getDish_name());
			this.dismiss();
			break;
		
		default:
			break;
		}
				
	}

}
