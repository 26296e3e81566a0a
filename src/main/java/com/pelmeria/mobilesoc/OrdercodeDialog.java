/*
 * Asks for an order code and passes it to MainActivity.changeTableNum as both the table and order
 * arguments. Each time the dialog is created it clears GlobalParam's current order code and
 * related table id. Confirm with empty input shows a toast and leaves the dialog open; cancel just
 * dismisses.
 */
package com.pelmeria.mobilesoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

public class OrdercodeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "OrdercodeDialog";
    private Button btn_confirm;
    private Button btn_cancel;
    private EditText order_code;
    Context context;
    private GlobalParam theGlobalParam;
    private DBView dbView;

    /**
     * Leaves context unset; onCreate and onClick both read it, so the themed constructor is the
     * one to use.
     */
    public OrdercodeDialog(Context context) {
        super(context);
    }

    public OrdercodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ordercode_dialog);
        dbView = DBView.getInstance(context);
        theGlobalParam = ((GlobalParam) context.getApplicationContext());
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        order_code = (EditText) findViewById(R.id.order_code);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Clearing happens in onCreate, so the previous code and table link are gone even if the
        // user then cancels.
        theGlobalParam.setCurOrderCode("");
        theGlobalParam.setRelate_tableid(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Log.i(TAG, "onClick:btn_confirm");
                String order_code_str = order_code.getText().toString();
                // A blank field breaks out of the switch before dismiss, so the user can try
                // again.
                if(order_code_str == null || order_code_str.isEmpty()){
                    Toast.makeText(context,context.getString(R.string.ordercode_edittext),Toast.LENGTH_SHORT).show();
                    break;
                }
                ((MainActivity) context).changeTableNum(order_code_str,0,order_code_str);
                dismiss();
                break;
            case R.id.btn_cancel:
                Log.i(TAG, "onClick:btn_cancel");
                dismiss();
                break;
        }
    }
}
