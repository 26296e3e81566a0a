/*
 * Lets the user edit the POS server IP and port. onCreate fills both fields from the stored
 * NetWorkSet row. The OK handler checks the text, writes the new values into a freshly read
 * NetWorkSet, hands it to the GlobalParam application object and saves it through DBManager. A
 * failed check shows a toast and leaves the dialog open; only a successful save or Cancel
 * dismisses it.
 */
package com.pelmeria.mobilesoc;

import java.util.regex.Pattern;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmeria.model.NetWorkSet;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

/**
 * 登入无回应时设置POS的IP和端口，存法同SettingFragment
 */
public class SetupIpDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "SetupIpDialog";
    private EditText ipEt;
    private EditText portEt;
    private Context context;

    /**
     * The context is kept because the toasts, the database singletons and the GlobalParam cast all
     * go through it. Its application context must be a GlobalParam, or the save path throws
     * ClassCastException.
     */
    public SetupIpDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setup_ip_dialog);
        ipEt = (EditText) findViewById(R.id.netset_ip_et);
        portEt = (EditText) findViewById(R.id.netset_port_et);
        NetWorkSet networkset = DBView.getInstance(context).queryNetWorkSet();
        ipEt.setText(networkset.getIp());
        portEt.setText(networkset.getPort());
        ((Button) findViewById(R.id.ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                String ipStr = ipEt.getText().toString();
                String portStr = portEt.getText().toString();
                Log.i(TAG, "onClick:ok " + ipStr + ":" + portStr);
                if (ipStr.isEmpty() || portStr.isEmpty()) {
                    Toast.makeText(context, R.string.toast_ipport_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                String part = "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
                // Pattern.matches requires the whole string to match. The port only has to be at
                // least four characters: "80" is rejected, "9100" passes, and the text is never
                // parsed as a number.
                if (!Pattern.matches(part + "\\." + part + "\\." + part + "\\." + part, ipStr)
                        || portStr.length() < 4) {
                    Toast.makeText(context, R.string.toast_ipport_formaterr, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Re-reading the stored row keeps its other fields, so only ip and port change in
                // what is saved.
                NetWorkSet networkset = DBView.getInstance(context).queryNetWorkSet();
                networkset.setIp(ipStr);
                networkset.setPort(portStr);
                GlobalParam theGlobalParam = (GlobalParam) context.getApplicationContext();
                theGlobalParam.setNetWorkSet(networkset);
                theGlobalParam.setNetWorkSetIp(ipStr);
                DBManager.getInstance(context).updateNetWork(networkset);
                Toast.makeText(context, R.string.toast_uisetFragment_savesuccessful, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
