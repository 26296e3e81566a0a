/*
 * Shows a dialog that asks for a table name and a people count and hands a valid pair to the
 * hosting MainActivity. Confirm runs its checks in order: a non-empty name, then a whole-number
 * count, then a name not already stored through DBView. Each failed check shows a centred toast
 * and leaves the dialog open. Cancel only dismisses it.
 */
package com.pelmeria.mobilesoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.model.Table;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

import java.util.List;

public class AddTableDialog extends Dialog implements
		android.view.View.OnClickListener {

	private static final String TAG = "AddTableDialog";

	Context context;
	private Button btn_confirm;
	private Button btn_cancel;
	private TextView table_name;
	private TextView peoplenum;
	private DBView dbView;
	private GlobalParam theGlobalParam;

	public AddTableDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * theme is passed straight to the Dialog superclass to choose the dialog's style resource.
	 */
	public AddTableDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addtable);

		dbView = DBView.getInstance(context);

		// The application object must be a GlobalParam, or this cast throws while the dialog is
		// being created.
		theGlobalParam = (GlobalParam) context.getApplicationContext();

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		table_name = (TextView) findViewById(R.id.table_name);
		peoplenum = (TextView) findViewById(R.id.peoplenum);

		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			Log.i(TAG, "onClick:btn_confirm");
			
			String table_name_str = table_name.getText().toString();
			if (table_name_str == null) {
				table_name_str = "";
			}

			// An empty name returns here, before the people count is parsed or the database is
			// queried.
			if (table_name_str.isEmpty()) {
				//提示用户输入台号
				Toast toast = Toast.makeText(context, context.getString(R.string.toast_mainActivity_inputtablename), Toast.LENGTH_LONG);
				// Centres the toast and halves its default offsets, matching the other toasts in
				// this dialog.
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
				return;
			}

			int people_num_int = 1;
			String people_num_str = peoplenum.getText().toString();
			if (people_num_str != null && !people_num_str.isEmpty()) {
				// A blank people count stays 1; non-numeric or out-of-int-range text is refused.
				try {
					people_num_int = Integer.parseInt(people_num_str);
				} catch (NumberFormatException e) {
					Toast toast = Toast.makeText(context, context.getString(R.string.toast_input_peoplenum), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
					return;
				}
			}
			
			boolean tableRepeat = false;
			// Duplicates are found by exact, case-sensitive equals, so "5" and "05" count as
			// different tables. A null list means no stored names, so any name is accepted.
			List<Table> lsTable = dbView.queryTable();
			if (lsTable != null) {
				for (int i = 0; i < lsTable.size(); i++) {
					Table tbl = lsTable.get(i);
					if(tbl.getM_tablename().equals(table_name_str)){
						tableRepeat = true;
						break;
					}
				}
			}
			
			Log.i(TAG, "tableRepeat:"+tableRepeat);
			
			if(tableRepeat){
				Toast toast = Toast.makeText(context, context.getString(R.string.toast_inputtablename_dont_repeat), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
				return;
			}

			((MainActivity) context).addNewTable(table_name_str,
					people_num_int);

			// This runs only after addNewTable returns. The context must be a MainActivity, or
			// that cast throws and the dialog stays open.
			dismiss();
			break;
		case R.id.btn_cancel:
			Log.i(TAG, "onClick:btn_cancel");
			
			dismiss();
			break;
		default:
			break;
		}
	}
}
