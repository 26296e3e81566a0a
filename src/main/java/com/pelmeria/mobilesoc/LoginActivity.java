/*
 * Runs the sign-in screen: it restores the saved server choice and credentials, then tries an
 * automatic device login in the background. If that does not finish the job, the user's typed
 * login goes through encryption, a salted hash and two server calls. Network work runs on worker
 * threads or AsyncTasks. Results reach the UI as integer codes sent to mHandler. Every login path
 * that succeeds stores the user in the shared GlobalParam and the local database, persists the
 * server index and the POS address, then opens Synclocaldata (when no rooms are cached) or
 * MainActivity. The fields id and password start out null for each manual attempt, and a
 * five-second check in loginFailed reads them to decide whether the attempt went unanswered.
 */
package com.pelmeria.mobilesoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.model.Admin;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.smartorder.util.MCrypt;
import com.pelmeria.smartorder.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the login button only; any other view routed to
 * onClick is just logged.
 */
public class LoginActivity extends Activity implements OnClickListener {

    private final static String TAG = "LoginActivity";
    private final static String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/posimage/";

    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;
    /**
     * Holds the most recent manual login thread; a new attempt replaces the reference without
     * stopping the earlier thread.
     */
    LoginThread myLoginThread;
    /**
     * id holds the hex form of the encrypted typed user id and password holds the salted MD5; both
     * are reset to null at the start of each manual attempt.
     */
    private String id, password;
    private Context context;
    private EditText idEt, passwordEt;
    private Button confirmBtn;
    Dialog dialog;
    SetupIpDialog SetupIpDialog;
    private DataUtil mDataUtil;

    Spinner sever_sp;
    /**
     * Index order must match the R.array.servers spinner entries and the index stored through
     * dbManager.updateUisetServer; index 3 is the development API root, chosen by the #dev# prefix
     * and used as the base for the debug URL.
     */
    private String[] serversarr = {"http://api.menuhub.example/", "http://cn.api.menuhub.example/",
            "http://eu.api.menuhub.example/", "http://dev.work.menuhub.example/api/"};
    private String serverurl = "http://api.menuhub.example/";
    private Admin admin = new Admin();
    private String androidId;
    /**
     * Position in serversarr of the server currently chosen; it is written to the database only
     * after a successful login.
     */
    private int serveridx = 0;
    /**
     * Raw text from the two inputs, captured on each click; inputPass is hashed with the server's
     * hashkey and is also kept in GlobalParam after login.
     */
    private String inputId;
    private String inputPass;
    CheckBox save_pwd_cb;
    /**
     * Stored as 1 when the save-password box is checked, any other value meaning not checked.
     */
    int savePwd = 0;
    String username, pwd;
    /**
     * Count of fallback logins allowed with the secret credentials, read once in onCreate, so it
     * is not refreshed while this activity lives.
     */
    int remaintimes = 0;
    /**
     * Compared case-insensitively with the typed user id and password in onClick, but only while
     * remaintimes is positive.
     */
    String secretusername = "YOUR_SECRET_USERNAME";
    String secretpassword = "YOUR_SECRET_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_login);
            context = getApplicationContext();
            // The cast requires the application object to be a GlobalParam, otherwise onCreate
            // throws ClassCastException.
            theGlobalParam = (GlobalParam) context.getApplicationContext();
            dbManager = DBManager.getInstance(context);
            dbView = DBView.getInstance(context);
            // The stored index picks the server root; any value outside 0..3 makes the next line
            // throw ArrayIndexOutOfBoundsException.
            serveridx = dbView.queryUisetForServer();
            serverurl = serversarr[serveridx];
            UrlUtil.ROOT = serverurl;
            sever_sp = (Spinner) findViewById(R.id.sever_sp);
            // Spinner positions map one to one onto serversarr, so the resource array must list
            // the same four servers in the same order.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.servers, R.layout.my_sp_item);
            adapter.setDropDownViewResource(R.layout.my_sp_item);
            sever_sp.setAdapter(adapter);
            sever_sp.setSelection(serveridx, true);
            sever_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View veiw, int position, long id) {
                    // Switching servers changes only the in-memory URL and UrlUtil.ROOT; the
                    // choice persists only when a login succeeds.
                    serveridx = position;
                    serverurl = serversarr[position];
                    UrlUtil.ROOT = serverurl;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            //获取和保存设备ID
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // androidId was built by appending to an empty string, so a null ANDROID_ID is stored
            // as the text null rather than a null reference.
            theGlobalParam.setTheAndroidId(androidId);

            idEt = (EditText) findViewById(R.id.username_et);
            passwordEt = (EditText) findViewById(R.id.pwd_et);
            confirmBtn = (Button) findViewById(R.id.login_bt);
            confirmBtn.setOnClickListener(this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            mDataUtil = DataUtil.getInstance(context);

            // Missing settings are read through DataUtil; only the exact value 1 restores the
            // checkbox and the saved password below.
            savePwd = DataUtil.getSettingIntValueByKey(context, "savePwd");
            save_pwd_cb = (CheckBox) findViewById(R.id.save_pwd_cb);
            username = DataUtil.getSettingStringValueByKey(context, "username");
            pwd = DataUtil.getSettingStringValueByKey(context, "pwd");
            if (savePwd == 1) {
                save_pwd_cb.setChecked(true);
            } else {
                save_pwd_cb.setChecked(false);
            }
            save_pwd_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is written as soon as the box is toggled, whether or not a login
                    // follows; saving the password itself happens only after a successful manual
                    // login.
                    DataUtil.setSettingIntValueByKey(context, "savePwd", isChecked == true ? 1 : 0);
                }
            });
            if (username != null) {
                idEt.setText(username);
            }
            // The saved username is always restored, but the password only when saving was
            // enabled; otherwise the field is cleared.
            if (pwd != null && savePwd == 1) {
                passwordEt.setText(pwd);
            } else {
                passwordEt.setText("");
            }
            // Remaining fallback logins, consulted in onClick before any network call.
            remaintimes = dbView.GetRemain();

            // isOpenNetwork performs a blocking HTTP request, so the check runs on a worker
            // thread; the automatic device login starts only when the status check returns 1, and
            // any failure here is silent.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (isOpenNetwork()) {
                            deviceLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();


    }

    /**
     * Created on the main thread, so every case runs on the UI thread even when worker threads
     * send the codes. Most error cases re-enable the login button that onClick disabled.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast toast;
            switch (msg.what) {
                // Code 0 covers empty input, non-200 replies and an empty update_mobile reply, and
                // also dismisses the progress dialog if one is showing.
                case 0:
                    toast = Toast.makeText(context,
                            R.string.toast_protectuipwd_inputpwd,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    confirmBtn.setClickable(true);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Code 1 (no network) leaves the button alone because the sender re-enables it
                // itself.
                case 1:
                    toast = Toast.makeText(context,
                            context.getString(R.string.toast_logindialog_nointernet),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    break;
                case 2:
                    toast = Toast.makeText(context,
                            context.getString(R.string.toast_logindialog_interneterror),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    confirmBtn.setClickable(true);
                    break;
                // Code 123 comes from loginFailed when no hashed credentials exist five seconds
                // after a click, and opens the server address setup dialog.
                case 123:
                    Log.i("PHPDB", "show setup ip dialog2!");
                    showSetIpDialog(context);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Code 3 means the auth reply carried a non-positive User_id.
                case 3:
                    toast = Toast.makeText(context,
                            context.getString(R.string.toast_protectionactivity_pwderror),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    confirmBtn.setClickable(true);
                    break;
                // Code 4 means update_mobile answered with inlimit other than 1 during a manual
                // login.
                case 4:
                    toast = Toast.makeText(context,
                            R.string.toast_device_limit,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    confirmBtn.setClickable(true);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Code 124 means the server returned no POS address, either empty or the literal
                // [].
                case 124:
                    toast = Toast.makeText(context,
                            context.getString(R.string.toast_pos_not_found),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    confirmBtn.setClickable(true);
                    break;
                // Code 5 means a positive User_id whose Ord is not 1.
                case 5:
                    toast = Toast.makeText(context,
                            context.getString(R.string.toast_pls_buy_smartorder_mobile),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    confirmBtn.setClickable(true);
                    break;
                default:
                    break;
            }

        }
    };
    // 设备自动登录
    public void deviceLogin(){
        // Automatic login by device: it asks the host lookup endpoint for the user bound to this
        // device. If the user has Ord 1, it registers the device through update_mobile with
        // auto_login=1 and continues as a logged-in user without typed credentials.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String get_display_host ="http://api.menuhub.example/get_waiter_host.php";
                // Development users get the debug API root derived from serversarr[3], and both
                // the lookup URL and UrlUtil.ROOT follow it; everyone else uses the fixed lookup
                // URL.
                if(theGlobalParam.isDevUser()){
                    serverurl=theGlobalParam.getDebugApiUrl(serversarr[3]);
                    get_display_host=serverurl+"get_waiter_host.php";
                    UrlUtil.ROOT=serverurl;
                }
                Log.i("PHPDB","get_display_host:"+get_display_host);
                // Up to three attempts (retry 1, 2, 3) with no pause between them. A non-200
                // status and an IOException both fall through to the next attempt.
                for(int retry=1;retry<4;retry++){
                    Log.i("PHPDB","retry:"+retry);
                    try{
                        HttpClient httpClient  = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(get_display_host);

                        HttpResponse httpResponse = httpClient.execute(httpGet);
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        if (HttpStatus.SC_OK == statusCode)
                        {
                            HttpEntity entity = httpResponse.getEntity();
                            String httpResult = EntityUtils.toString(entity);
                            Log.i("PHPDB","httpResult2:"+httpResult);
                            return httpResult;
                        }else{
                            Log.i("PHPDB",get_display_host+" ERROR! ");
                        }
                    }catch (IOException e)
                    {
                        Log.e(TAG,get_display_host+" ERROR! "+e.getMessage());
                    }
                }
                // Reached only after all three attempts fail; onPostExecute then just logs.
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread. A JSON reply missing any of User_id, www_ip, ip or
                // has_menu throws JSONException, which is caught below and only logged.
                if(result==null||result.isEmpty()){
                    Log.i("PHPDB","訪問有錯誤。");
                }else{
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        int user_id=jsonObject.getInt("User_id");
                        String www_ip=jsonObject.getString("www_ip");
                        String ip=jsonObject.getString("ip");
                        int has_menu=jsonObject.getInt("has_menu");
                        // The POS address check comes before the user check, so even a valid user
                        // with an empty or [] ip gets code 124 and no login.
                        if(ip.isEmpty()||ip.equals("[]")){
                            Log.i(TAG,"没有网络，不能登入");
                            mHandler.sendEmptyMessage(124);
                            return;
                        }
                        Log.i(TAG,"has_menu:"+has_menu);
                        theGlobalParam.setHasMenu(has_menu);
                        // A non-positive User_id ends here with no message, leaving manual login.
                        // A positive one with Ord other than 1 gets code 5.
                        if (user_id > 0) {
                            Log.i("PHPDB","實現自動登入的邏輯");
                            if (jsonObject.getInt("User_id")>0&&jsonObject.getInt("Ord") == 1 ) {
                                // Second background step. It posts the device id with the user id
                                // so the server can check the device count for this account.
                                new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected String doInBackground(Void... params) {
                                        String uriAPI2 = serverurl+"update_mobile.php";
                                        Log.i("PHPDB","update_mobile url: " + uriAPI2);
                                        HttpPost httpRequest2 = new HttpPost(uriAPI2);
                                        String AndroidId = theGlobalParam.getTheAndroidId();
                                        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                                        params2.add(new BasicNameValuePair("user_id",""+user_id));
                                        params2.add(new BasicNameValuePair("device_id", AndroidId));
                                        params2.add(new BasicNameValuePair("auto_login", "1"));

                                        try {
                                            httpRequest2.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
                                            Log.i("PHPDB", "发送的数据：" + params2.toString());
                                            HttpResponse httpResponse2 = new DefaultHttpClient().execute(httpRequest2);

                                            if (httpResponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                                String strResult2 = EntityUtils.toString(httpResponse2.getEntity());
                                                Log.i("PHPDB", "返回的数据：" + strResult2);
                                                return strResult2;
                                            } else {
                                                // Returns an empty string after a non-200 status, so
                                                // onPostExecute sends code 0 a second time.
                                                mHandler.sendEmptyMessage(0);
                                                Log.i(TAG, "Err is 0");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return "";
                                    }

                                    @Override
                                    protected void onPostExecute(String result) {
                                        // An empty result means the POST failed or returned
                                        // non-200; a thrown exception also ends here as an empty
                                        // string.
                                        if (result == null || result.isEmpty()) {
                                            mHandler.sendEmptyMessage(0);
                                        }else{
                                            try {
                                                JSONObject jsonObject2 = new JSONObject(result);
                                                Log.i("PHPDB", "終端是否超標：" + jsonObject2.getInt("inlimit"));
                                                // Only inlimit 1 logs the user in. Any other value
                                                // leaves the activity as it is and shows no message.
                                                if (jsonObject2.getInt("inlimit")==1) {
                                                    Log.i("PHPDB", "終端在限制範圍內。");
                                                    theGlobalParam.setLoginUserId(jsonObject.getInt("User_id"));

                                                    // For device login the display and encoded user
                                                    // names both come from the update_mobile reply, not
                                                    // from typed input.
                                                    theGlobalParam.setUser(jsonObject2.getString("username"));
                                                    theGlobalParam.setUserEncode(jsonObject2.getString("username"));

                                                    admin.setUserid(jsonObject.getInt("User_id"));
                                                    admin.setDev(jsonObject.getInt("Dev"));
                                                    admin.setOrd(jsonObject.getInt("Ord"));
                                                    // The email value is read with getInt, so a
                                                    // non-numeric email field throws and the login stops
                                                    // in the catch below.
                                                    admin.setEmail(jsonObject.getInt("email"));
                                                    isAddAdmin(admin);

                                                    // The server index and POS address are persisted
                                                    // only at this point, after the device has been
                                                    // accepted.
                                                    UrlUtil.ROOT = serverurl;
                                                    dbManager.updateUisetServer(serveridx);
                                                    dbManager.updateNetWorkip(ip);
                                                    Log.i(TAG,"pos IP:"+ip);
                                                    theGlobalParam.setNetWorkSetIp(ip);
                                                    //判斷是否需要重新拉數據
                                                    if ((dbView.queryRoom() == null)||dbView.queryRoom().size()==0) {
                                                        // With no cached rooms the local data is synced
                                                        // first, and request code 1010 makes
                                                        // onActivityResult open MainActivity afterwards.
                                                        // Otherwise MainActivity opens directly and this
                                                        // screen finishes.
                                                        Intent intent = new Intent(LoginActivity.this,Synclocaldata.class);
                                                        intent.putExtra("renovateType", 1);
                                                        startActivityForResult(intent, 1010);
                                                    } else {
                                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }// inlimit =1
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            Log.i(TAG,"result:"+result);
                                        }
                                    }

                                }.execute();/// UpdateMobile Task
                            } else {//User_id >0 && ord==1
                                // Reached when User_id is positive but Ord is not 1.
                                mHandler.sendEmptyMessage(5);
                            }
                        }

                    } catch (JSONException e) {
                        // Any missing or mistyped field in the lookup reply lands here; the screen
                        // stays on manual login.
                        e.printStackTrace();
                        Log.i("PHPDB","訪問有錯誤2。");
                    }
                }
            }

        }.execute();
    }
    /**
     * 当被调用的activity结束时，被调用函数在主线程中被触发，requestCode 是startActivityForResult的第二个参数，resultCode在
     * activity中设置。数据用intent对象（如果activity请求）或Bundle（如果service请求）传回。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sync request code is handled, and resultCode is ignored, so MainActivity opens
        // however Synclocaldata ended.
        if (requestCode == 1010) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Inserts the admin row only when no row with that user id exists, so repeated logins do not
     * duplicate it. Both callers pass the field admin, so the id checked and the record inserted
     * match.
     */
    public void isAddAdmin(Admin mAdmin) {

        if (!dbView.hasAdmin(mAdmin.getUserid())) {//该userid不存在
            dbManager.addAdmin(admin);
        } else {//存在
            Log.i("isAddAdmin", "该userid已存在");
        }
    }

    /**
     * Both branches do the same thing: start a fresh LoginThread. The arguments are not read; the
     * thread uses the fields id and password, so loadHashKey must set them first.
     */
    public void checkIdAndPassword(String id, String password) {
        if (myLoginThread == null) {
            myLoginThread = new LoginThread();
            myLoginThread.start();

        } else {
            myLoginThread = null;
            myLoginThread = new LoginThread();
            myLoginThread.start();

        }

    }

    /**
     * Fetches the per-user salt in the background using the encrypted id, then builds the hashed
     * password on the main thread before starting the auth thread.
     */
    private void loadHashKey() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                return mDataUtil.getHashkey(id);
            }

            @Override
            protected void onPostExecute(String hashkey) {
                // With no hashkey, password stays null, so the five-second loginFailed check later
                // shows the setup dialog and re-enables the button.
                if (hashkey == null || hashkey.isEmpty()) {
                    return;
                }
                // 处理登入。
                password = UtilHelper.MD5(inputPass + hashkey);
                // password was just set to the MD5 of the raw password followed by the hashkey;
                // for input abc and hashkey k1 the hashed text is abck1.
                checkIdAndPassword(id, password);
            }
        }.execute();
    }

    /**
     * The login button is disabled at once to block double submits. Every exit path re-enables it
     * later, through mHandler, the worker thread, or loginFailed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_bt:
                Log.i(TAG, "onClick:login_bt");
                Log.i("PHPDB", "按钮不能重复点击");
                confirmBtn.setClickable(false);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(confirmBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                // The non-short-circuit | evaluates both checks; since neither has side effects,
                // the result equals ||. Whitespace-only input counts as empty.
                if (idEt.getText().toString().trim().equals("")
                        | (passwordEt.getText().toString().trim().equals(""))) {
                    Log.i("PHPDB", "按钮恢复点击");
                    confirmBtn.setClickable(true);
                    mHandler.sendEmptyMessage(0);


                } else {
                    // The untrimmed text is kept, so leading or trailing spaces reach the
                    // encryption and the hash.
                    inputId = idEt.getText().toString();
                    inputPass = passwordEt.getText().toString();
                    id = null; // loginFailed tells an unanswered attempt by these
                    password = null;
                    // The prefix needs at least one character after it: #dev#shop switches to
                    // serversarr[3], while a bare #dev# (length 5) does not. The prefix stays part
                    // of inputId.
                    if (inputId.length() > 5) {
                        String inputId_pre = inputId.substring(0, 5);
                        if (inputId_pre.equals("#dev#")) {
                            serverurl = serversarr[3];//开发api地址
                            UrlUtil.ROOT = serverurl;
                        }
                        Log.i("PHPDB", "id pre:" + inputId_pre + ";serverurl:" + serverurl);
                    }
                    // While fallback logins remain, matching secret credentials skip every network
                    // call and open MainActivity; dbManager.updateRemain records the use.
                    if (remaintimes > 0) {
                        if (inputId.equalsIgnoreCase(secretusername) && inputPass.equalsIgnoreCase(secretpassword)) {
                            passwordEt.setText("");
                            dbManager.updateRemain();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }

                    }
                    // Network check and encryption run off the main thread. The hash fetch is then
                    // started as an AsyncTask from this worker thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isOpenNetwork()) {
                                    Log.i("----------", "id:" + inputId);
                                    MCrypt mcrypt = new MCrypt();
                                    /* Encrypt */
                                    try {
                                        // id gets the hex of the encrypted user id; if encryption
                                        // throws, code 2 is sent and password stays null.
                                        id = mcrypt.bytesToHex(mcrypt.encrypt(inputId));
                                        /**
                                         * 放到线程中去加载hashkey
                                         */
                                        loadHashKey();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mHandler.sendEmptyMessage(2);
                                    }

                                } else {
                                    Log.i("PHPDB", "按钮恢复点击2");
                                    // When the status check fails the button is re-enabled here
                                    // and code 1 shows the no-network toast.
                                    confirmBtn.setClickable(true);
                                    mHandler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                    // Scheduled right after the worker starts, so the five-second window covers
                    // the status check, the encryption and the hash fetch.
                    loginFailed();
                }
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

    /**
     * Blocking POST to the status endpoint, so it must run off the main thread. It returns true
     * only for HTTP 200 with a trimmed body of exactly 1; any other body, any other status, or any
     * exception returns false.
     */
    private boolean isOpenNetwork() {

        // The host can be overridden by the check_status.host system property. The millisecond
        // timestamp gives each request a different query string.
        String url = "http://" + System.getProperty("check_status.host", "203.0.113.76") + "/check_status.php?randStr=" + System.currentTimeMillis();
        Log.i("PHPDB", "serverurl1:" + serverurl);
        // As a side effect, an empty server URL is reset to the default root, although the status
        // request itself does not use it.
        if (serverurl == null || serverurl.isEmpty()) {
            serverurl = "http://api.menuhub.example/";
        }
        Log.i("PHPDB", "serverurl2:" + url);
        try {
            HttpPost httpRequest = new HttpPost(url);
            HttpParams httpParameters = new BasicHttpParams();
            HttpResponse httpResponse = new DefaultHttpClient(httpParameters).execute(httpRequest);
            String strResult;
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(httpResponse.getEntity());
                Log.i("PHPDB", "check status:" + strResult);
                if (strResult.trim().equals("1")) {
                    Log.i("PHPDB", "NETWORK IS OK");
                    return true;
                } else {
                    Log.i("PHPDB", "NETWORK IS FAILED");
                    return false;
                }

            } else {
                Log.i("PHPDB", "POST ERROR.");
                return false;
            }
        } catch (Exception e) {
            Log.i("PHPDB", "POST ERROR2.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses a Handler bound to the calling thread's looper; onClick calls it from the main thread.
     * After 5000 ms, a still-null id or password means the hash was never computed: if the hash
     * arrives at 2 s nothing happens, but if it is missing or late the setup dialog opens.
     */
    public void loginFailed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 登入失败，可能服务器无回应，延时五秒弹框，设定id
                if (id == null || password == null) {
                    // The dialog dismissal in code 123 runs on the main thread, whereas the button
                    // is re-enabled directly in this runnable.
                    Message message = new Message();
                    message.what = 123;
                    mHandler.sendMessage(message);
                    Log.i("PHPDB", "按钮恢复点击3");
                    confirmBtn.setClickable(true);
                }
            }
        }, 5000); // 延时5秒
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside touch, but does not show it;
     * mHandler dismisses it only if it is showing.
     */
    void showDialog(Context context) {
        dialog = new Dialog(LoginActivity.this, R.style.dialog);

        dialog.setContentView(R.layout.dialog_call);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);

    }

    void showSetIpDialog(Context context) {
        // 防止Is not valid; is your activity running再次调用dialog.dismiss()时,程序crash;
        if (!isFinishing()) {
            // Creating the dialog only while the activity is not finishing keeps show from failing
            // on a dead window.
            SetupIpDialog = new SetupIpDialog(LoginActivity.this,
                    R.style.dialog_addtion);
            SetupIpDialog.show();

        }
    }

    // 获取用户名和密码的线程
    class LoginThread extends Thread {
        /**
         * Manual login in two requests: get_auth_ver3 checks the encrypted id and hashed password,
         * then update_mobile registers the device and reports inlimit. Only after both does it
         * save settings and open the next screen. Every failure maps to a handler code.
         */
        @Override
        public void run() {
            // As in deviceLogin, development users go to the debug root, overriding the spinner
            // and the #dev# choice.
            if(theGlobalParam.isDevUser()){
                serverurl=theGlobalParam.getDebugApiUrl(serversarr[3]);
                Log.i("PHPDB","debug url2:"+serverurl);
                UrlUtil.ROOT=serverurl;

            }
            Log.i("PHPDB", "serverurl:" + serverurl);
            String uriAPI = serverurl + "get_auth_ver3.php";
            Log.i("----网址---", uriAPI);
            HttpPost httpRequest = new HttpPost(uriAPI);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Both values must already be set by onClick and loadHashKey; a null pwd here means
            // the thread was started without a hash.
            params.add(new BasicNameValuePair("user", id));
            params.add(new BasicNameValuePair("pwd", password));
            Log.i("PHPDB", "params: user=" + id);
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                HttpResponse httpResponse = new DefaultHttpClient()
                        .execute(httpRequest);
                String strResult;
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());// 取回的字符串
                    /**
                     * 拿到字符串后需要判断是否设备超过限制
                     */
                    Log.i("PHPDB", "strResult:" + strResult);
                    JSONObject jsonObject = new JSONObject(strResult);
                    Log.i("----写入userid---", "" + jsonObject.getInt("User_id"));
                    if (jsonObject.getInt("User_id") > 0&&jsonObject.getInt("Ord") ==1) {
                        String uriAPI2 = serverurl+"update_mobile.php";
                        Log.i("PHPDB","update_mobile url: "+uriAPI2);
                        HttpPost httpRequest2 = new HttpPost(uriAPI2);
                        String AndroidId = theGlobalParam.getTheAndroidId();
                        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                        params2.add(new BasicNameValuePair("user", id));
                        params2.add(new BasicNameValuePair("pwd", password));
                        // The device is registered with the same credentials rather than the user
                        // id the automatic path uses.
                        params2.add(new BasicNameValuePair("device_id", AndroidId));

                        try {
                            httpRequest2.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
                            Log.i("PHPDB", "发送的数据：user=" + id + ", device_id=" + AndroidId);
                            HttpResponse httpResponse2 = new DefaultHttpClient().execute(httpRequest2);

                            if (httpResponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                String strResult2 = EntityUtils.toString(httpResponse2.getEntity());
                                Log.i("PHPDB", "返回的数据：" + strResult2);
                                JSONObject jsonObject2 = new JSONObject(strResult2);
                                Log.i("PHPDB", "終端是否超標：" + jsonObject2.getInt("inlimit"));
                                // inlimit 1 completes the login; any other value sends code 4 and
                                // nothing is saved.
                                if (jsonObject2.getInt("inlimit")==1) {
                                    Log.i("PHPDB", "終端在限制範圍內。");
                                    theGlobalParam.setLoginUserId(jsonObject.getInt("User_id"));
                                    admin.setUserid(jsonObject.getInt("User_id"));
                                    admin.setDev(jsonObject.getInt("Dev"));
                                    admin.setOrd(jsonObject.getInt("Ord"));
                                    admin.setEmail(jsonObject.getInt("email"));

                                    // The password is written only when the box is checked at this
                                    // moment. The username is saved on every successful manual
                                    // login, so the next launch pre-fills it.
                                    DataUtil.setSettingStringValueByKey(context, "pwd", "");
                                    pwd = passwordEt.getText().toString();
                                    username = idEt.getText().toString();
                                    if (save_pwd_cb.isChecked()) {
                                        DataUtil.setSettingStringValueByKey(context, "pwd", pwd);
                                    } else {//不保存
                                        DataUtil.setSettingStringValueByKey(context, "pwd", "");
                                    }
                                    DataUtil.setSettingStringValueByKey(context, "username", username);
                                    Log.i("----登陆后页面返回数据----", "User_id:"+admin.getUserid()+",Dev:"+admin.getDev()+",Ord:"+admin.getOrd()+",email:"+admin.getEmail());
                                    isAddAdmin(admin);
                                    // The user and encoded user both get the encrypted hex id, the
                                    // plain password gets the typed text and the encoded password
                                    // gets the MD5.
                                    theGlobalParam.setUser(id);
                                    theGlobalParam.setPwd(inputPass);
                                    theGlobalParam.setUserEncode(id);
                                    theGlobalParam.setPwdEncode(password);

                                    UrlUtil.ROOT = serverurl;
                                    dbManager.updateUisetServer(serveridx);
                                    // Removing [] first means a reply of [] becomes empty and
                                    // triggers code 124 below; that happens after the credentials
                                    // and server index were already saved.
                                    String www_ip = jsonObject.getString("ip").replace("[]", "");
                                    if(www_ip.isEmpty()||www_ip.equals("[]")){
                                        Log.i(TAG,"没有网络，不能登入");
                                        mHandler.sendEmptyMessage(124);
                                        return;
                                    }
                                    dbManager.updateNetWorkip(www_ip);
                                    //判斷是否需要重新拉數據
                                    if ((dbView.queryRoom() == null)||dbView.queryRoom().size()==0) {
                                        // Same branching as the automatic path: sync first when no
                                        // rooms are cached, with 1010 leading to MainActivity,
                                        // otherwise open MainActivity and finish.
                                        Intent intent = new Intent(LoginActivity.this,
                                                Synclocaldata.class);
                                        intent.putExtra("renovateType", 1);
                                        startActivityForResult(intent, 1010);
                                    } else {
                                        Intent intent = new Intent(LoginActivity.this,
                                                MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Log.i("PHPDB", "終端超出限制。");
                                    mHandler.sendEmptyMessage(4);
                                }
                            } else {
                                // A non-200 from update_mobile gives code 0, while a parse or
                                // network exception gives code 2.
                                mHandler.sendEmptyMessage(0);
                                Log.i(TAG, "Err is 0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // Ord other than 1 with a valid user means the mobile product is not
                        // enabled (code 5); a non-positive User_id means wrong credentials (code
                        // 3).
                        mHandler.sendEmptyMessage(jsonObject.getInt("User_id") > 0 ? 5 : 3);
                    }
                    Log.i("-----取回字符串-----", strResult);

                } else {
                    // A non-200 from the auth endpoint gives code 0, which also prompts for the
                    // password.
                    mHandler.sendEmptyMessage(0);
                    Log.i(TAG, "Err is 0");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Network failures and malformed JSON in the auth reply both end as code 2, which
                // re-enables the button.
                mHandler.sendEmptyMessage(2);
            }
        }
    }
}
