/*
 * Settings screen with three collapsible sections (data refresh, server address and device staff
 * binding), each opened by a checkbox that the shared onCheckedChanged maps to its panel, plus a
 * printer list and a logout button. A refresh needs the PIN of a level-2 staff member, then a
 * confirm dialog passes the chosen type to MainActivity.reloadData. Saving the address checks its
 * format, writes it to GlobalParam and the database, then calls MainActivity.ReadySocket. Logout
 * pings on a worker thread, sends the stored credentials through DataUtil.logoutDevice in an
 * AsyncTask, and reports 0 or 1 to mHandler, which on 1 finishes the activity and exits the
 * process.
 */
package com.pelmeria.mobilesoc;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.model.NetWorkSet;
import com.pelmeria.model.Staff;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.smartorder.util.MCrypt;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own checkbox listener, so one switch on the view id decides which panel
 * opens or closes.
 */
public class SettingFragment extends Fragment implements OnCheckedChangeListener {

	protected static final String TAG = "SettingFragment";

	private DBManager dbManager;
	private DBView dbView;
	private MainActivity theMainActivity;

	private DataUtil mDataUtil;

	RelativeLayout refresh_rl, net_setting_rl, staff_setting_rl;
	LinearLayout printers_setting_ll, refresh_ll, net_ll, staff_ll;
	CheckBox refresh_cb, net_cb, staff_cb;
	RadioGroup typeRg;
	RadioButton commonBtn, forceBtn;
	private EditText pinEt;
	Button okBtn, save_staff_btn;
	private EditText ipEt1, portEt, staff_pwd;
	private Button saveBtn;
	Spinner staff_sp;
	String ipStr, portStr;
	private NetWorkSet networkset;
	Dialog refreshDialog;
	private Button logout_bt;
	String id, password, device_id;
	private Context context;

	private GlobalParam theGlobalParam;

	/**
	 * Resources are cached once per fragment; the cast means the host activity must be a
	 * MainActivity, or creation fails with a ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		theGlobalParam = ((GlobalParam) getActivity().getApplication());
		dbManager = DBManager.getInstance(this.getActivity());
		dbView = DBView.getInstance(this.getActivity());
		theMainActivity = (MainActivity) getActivity();
		mDataUtil = DataUtil.getInstance(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		refresh_rl = (RelativeLayout) view.findViewById(R.id.refresh_rl);
		net_setting_rl = (RelativeLayout) view.findViewById(R.id.net_setting_rl);
		staff_sp = (Spinner) view.findViewById(R.id.staff_sp);
		staff_setting_rl = (RelativeLayout) view.findViewById(R.id.staff_setting_rl);

		// Clicking anywhere on the row toggles the checkbox, and that in turn shows or hides the
		// matching panel through onCheckedChanged.
		refresh_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:refresh_rl");
				refresh_cb.toggle();
			}
		});

		staff_setting_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "onClick:staff_setting_rl");
				staff_cb.toggle();

			}
		});

		net_setting_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:net_setting_rl");
				net_cb.toggle();
			}
		});
		printers_setting_ll = (LinearLayout) view.findViewById(R.id.printers_setting_ll);
		refresh_cb = (CheckBox) view.findViewById(R.id.refresh_cb);
		net_cb = (CheckBox) view.findViewById(R.id.net_cb);
		staff_cb = (CheckBox) view.findViewById(R.id.staff_cb);
		// The listeners are attached before the setChecked(false) calls below, so a box that
		// arrives checked is unchecked through the listener and its panel is hidden too.
		refresh_cb.setOnCheckedChangeListener(this);
		net_cb.setOnCheckedChangeListener(this);
		staff_cb.setOnCheckedChangeListener(this);

		refresh_ll = (LinearLayout) view.findViewById(R.id.refresh_ll);
		net_ll = (LinearLayout) view.findViewById(R.id.net_ll);
		staff_ll = (LinearLayout) view.findViewById(R.id.staff_ll);
		refresh_cb.setChecked(false);
		net_cb.setChecked(false);
		refreshPrinters();

		typeRg = (RadioGroup) view.findViewById(R.id.refresh_rg);
		forceBtn = (RadioButton) view.findViewById(R.id.force_rb);
		commonBtn = (RadioButton) view.findViewById(R.id.nomal_rb);
		// The two radio listeners keep type in step: picking the forced button fires this one with
		// false (type 1) and the forced one with true (type 1), so either order gives the same
		// value.
		commonBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				type = isChecked ? 0 : 1;
			}

		});
		forceBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				type = isChecked ? 1 : 0;
			}

		});
		pinEt = (EditText) view.findViewById(R.id.password_et);
		okBtn = (Button) view.findViewById(R.id.refresh_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:okBtn");
				// 权限验证
				// staff_pwd不能为空
				if (pinEt.getText().toString().trim().equals("")) {
					pinEt.setEnabled(true);
					Toast toast = Toast.makeText(getActivity(),
							R.string.toast_protectuipwd_inputpwd,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
				String staff_pwd = pinEt.getText().toString();// 获取密码框里的值
				// Only this check returns; an empty PIN stops here before any staff lookup.
				if (staff_pwd.isEmpty()) {
					pinEt.setEnabled(true);
					Toast toast = Toast.makeText(getActivity(),
							R.string.toast_protectuipwd_inputpwd,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
					return;
				}
				Staff curStaff = dbView.querySingleStaffByPass(staff_pwd, 2);
				if (curStaff == null) {
					Toast toast = Toast.makeText(getActivity(),
							R.string.toast_protectionactivity_pwderror,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
					pinEt.setText("");
					pinEt.requestFocus();
				} else {
					// 检查员工权限，只有等级2才能进行刷新
					Log.i(TAG, curStaff.getUsername() + "::"
							+ curStaff.getLevel());
					// Only level 2 opens the refresh dialog; any other level gets the role error
					// and must re-enter a PIN.
					if (curStaff.getLevel() == 2) {
						showRefreshDialog(type);
					} else {
						Toast toast = Toast.makeText(getActivity(),
								R.string.toast_protectionactivity_roleerror,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,
								toast.getXOffset() / 2, toast.getYOffset() / 2);
						toast.show();
						pinEt.setText("");
						pinEt.requestFocus(); // 输入框获取焦点
					}
				}
			}
		});

		logout_bt = (Button) view.findViewById(R.id.logout_bt);
		logout_bt.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i(TAG, "onClick:logout_bt");
				// The ping waits for the network, so it and what follows run off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// When the ping fails, message 1 is sent, the same as a successful logout,
						// so the app closes without contacting the server.
						if (isOpenNetwork()) {
							new MCrypt();
							try {
								// The credentials go into fields because the anonymous AsyncTask
								// below reads them from there.
								id = theGlobalParam.getUserEncode();
								password = theGlobalParam.getPwdEncode();
								device_id = theGlobalParam.getTheAndroidId();
								new AsyncTask<Void, Void, String>() {
									@Override
									protected String doInBackground(Void... arg0) {
										Log.i("PHPDB", "ID:" + id + ";Device Id:" + device_id);
										return mDataUtil.logoutDevice(id, password,
												device_id);
									}

									@Override
									protected void onPostExecute(String result) {
										// A null, empty or unreadable reply shows the logout failure.
										if (result != null && !result.isEmpty()) {
											try {
												Log.i("PHPDB", "api返回的結果：" + result);
												JSONObject obj = new JSONObject(result);
												// A reply such as {"success":1} sends 1;
												// {"success":0} sends 0, and a reply without the key
												// throws JSONException, which also sends 0.
												if (obj.getInt("success") == 1) {
													mHandler.sendEmptyMessage(1);
													Log.i("PHPDB", "SEND MESSAGE:1");
												} else {
													mHandler.sendEmptyMessage(0);
													Log.i("PHPDB", "SEND MESSAGE:0");
												}
											} catch (JSONException e) {
												e.printStackTrace();
												mHandler.sendEmptyMessage(0);
											}
										} else {
											mHandler.sendEmptyMessage(0);
										}
									}
								}.execute();
							} catch (Exception e1) {
								e1.printStackTrace();
								mHandler.sendEmptyMessage(0);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

		ipEt1 = (EditText) view.findViewById(R.id.netset_ip_et);
		portEt = (EditText) view.findViewById(R.id.netset_port_et);
		saveBtn = (Button) view.findViewById(R.id.networkset_conservebtn);

		// 设备的IP和PORT===============================================
		networkset = dbView.queryNetWorkSet();
		if (networkset != null) {
			// The stored staff id is kept for preselecting the spinner below; with no stored row
			// it stays 0 and the first staff is picked.
			curstaffid = networkset.getStaffid();
			ipStr = networkset.getIp();
			Log.i("==networksetting==", "IP:" + ipStr);

			this.ipEt1.setText(ipStr);
			portStr = networkset.getPort();
			this.portEt.setText(portStr + "");
		}
		
		// Focusing a field wipes it, so a user who taps it and leaves without typing ends up with
		// an empty field that save rejects.
		this.ipEt1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ipEt1.setText("");
				}
			}
		});

		this.portEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					portEt.setText("");
				}
			}
		});

		this.saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:saveBtn");
				if (ipEt1.getText().length() > 0 && portEt.getText().length() > 0) {
					ipStr = ipEt1.getText().toString();
					// 验证ip地址
					Pattern pa = Pattern
							.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
					Matcher ma = pa.matcher(ipStr);
					if (ma.matches() && portEt.getText().toString().length() >= 4) {
						networkset.setIp(ipStr);
						portStr = portEt.getText().toString();
						networkset.setPort(portStr);

						saveNetWorkSet();
					} else {
						Toast.makeText(getActivity(), R.string.toast_ipport_formaterr,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), R.string.toast_ipport_empty,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 綁定員工===============================================
		staff_pwd = (EditText) view.findViewById(R.id.staff_pwd);
		save_staff_btn = (Button) view.findViewById(R.id.save_staff_btn);
		save_staff_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:save_staff_btn");
				// curstaff is only set when the staff list is non-empty, so with no staff the
				// button does nothing.
				if (null == curstaff) {
					return;
				}
				Log.i(TAG, "pinex");
				// 同意员工表里的PIN做为当前登陆人的绑定
				// staff_pwd不能为空
				if (staff_pwd.getText().toString().trim().equals("")) {
					staff_pwd.setEnabled(true);
					Toast toast = Toast.makeText(getActivity(),
							R.string.toast_protectuipwd_inputpwd,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				} else {
					// The typed PIN is compared exactly, without trimming, to the selected staff's
					// password; on a match that staff's id becomes the device operator.
					if (staff_pwd.getText().toString()
							.equals(curstaff.getPwd())) {

					Toast toast = Toast.makeText(getActivity(),
							"Staff info had setted", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();

						dbManager.updateNetWorkStaff(curstaff.getId());
					} else {
						Toast toast = Toast.makeText(getActivity(),
								R.string.toast_protectionactivity_pwderror,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
								toast.getYOffset() / 2);
						toast.show();
					}
				}
			}
		});

		List<String> lsStaff = new ArrayList<String>();
		staffs = dbView.queryStaff();
		int staff_which = 0;
		if (staffs != null && staffs.size() > 0) {
			for (Staff staff : staffs) {
				lsStaff.add(staff.getUsername());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(),
					R.layout.my_sp_item, lsStaff);
			adapter.setDropDownViewResource(R.layout.my_sp_item);
			staff_sp.setAdapter(adapter);

			// If the stored id matches no staff in the list, curstaff is left unset here and the
			// spinner still shows index 0.
			if(curstaffid>0){//已設置設備操作員
				for (int i = 0; i < staffs.size(); i++) {
					if (staffs.get(i).getId() == curstaffid) {
						curstaff = staffs.get(i);
						staff_which = i;
						break;
					}
				}
			}else{//恢复为第一次操作时的状态，操作员给一个默认值选中状态
				curstaff = staffs.get(0);
			}

			// The selection is set before the listener is attached; afterwards each pick replaces
			// curstaff with the staff at that position.
			staff_sp.setSelection(staff_which);
			staff_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					curstaff = staffs.get(position);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
		return view;
	}

	/**
	 * curstaff is the staff chosen in the spinner, curstaffid the operator id read from the
	 * network settings, and staffs the list whose order matches the spinner.
	 */
	private Staff curstaff;
	private int curstaffid;
	List<Staff> staffs;
	
	private boolean isOpenNetwork() {
		try {
			// True when the single packet is answered (exit status 0). waitFor blocks the calling
			// thread, a worker thread, until the packet is answered or times out.
			Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("ping.host", "8.8.4.4"));
			// Exit status 0 means a reply came back; an IOException or interruption falls through
			// to false.
			int status = p.waitFor();
			Log.i(TAG, "isOpenNetwork::" + status);
			return status == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Refresh type passed to reloadData: 0 for the normal button, 1 for the forced one.
	 */
	protected int type = 0;

	/**
	 * A Handler made without a Looper binds to the thread that creates the fragment, so the
	 * messages sent from the worker thread and the AsyncTask are handled there and can show
	 * toasts; values other than 0 and 1 are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("PHPDB", "登出失敗！");
				Toast toast = Toast.makeText(context,
						context.getResources().getString(R.string.toast_logout_failed),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
				break;
			case 1:
				Log.i("PHPDB", "登出成功！");
				Toast toast1 = Toast.makeText(context,
						context.getResources().getString(R.string.toast_logout_success),
						Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, toast1.getXOffset() / 2,
						toast1.getYOffset() / 2);
				toast1.show();
				
				// After the success toast, onDestroy is called directly, the activity is finished
				// and System.exit(0) ends the process, so nothing after this runs.
				onDestroy();
				// 登出成功，关闭
				theMainActivity.finish();
				System.exit(0);
				break;
			}
		}
	};	

	/**
	 * Existing children are removed first, so calling this again replaces the printer list instead
	 * of stacking a second one.
	 */
	public void refreshPrinters() {
		PrinterShowView printerShowView = new PrinterShowView(getActivity());
		printers_setting_ll.removeAllViews();
		printers_setting_ll.addView(printerShowView.linearLayout);
	}

	/**
	 * The in-memory copy and the stored copy are both updated before ReadySocket is called, then a
	 * success toast is shown.
	 */
	private void saveNetWorkSet() {
		theGlobalParam.setNetWorkSet(networkset);
		dbManager.updateNetWork(networkset);
		theMainActivity.ReadySocket();
		Toast toast = Toast.makeText(getActivity(),
				getString(R.string.toast_uisetFragment_savesuccessful),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
				toast.getYOffset() / 2);
		toast.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.refresh_cb:
			refresh_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			break;
		case R.id.net_cb:
			net_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			break;
		case R.id.staff_cb:
			staff_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			break;
		}
	}

	/**
	 * Each call builds a new dialog and stores it in refreshDialog, which the cancel and ok
	 * handlers then dismiss; renovateType is captured from the PIN check.
	 */
	void showRefreshDialog(final int renovateType) {
		refreshDialog = new Dialog(this.getActivity(), R.style.dialog_addtion);
		refreshDialog.setContentView(R.layout.reload_dialog);
		// 隐藏选择框
		Log.i("PHPDB", "隱藏打印機的選擇框。0");
		LinearLayout layout = (LinearLayout) refreshDialog
				.findViewById(R.id.LinearLayout2);
		// The panel with the printer choice is hidden, so this dialog only asks to confirm the
		// sync.
		layout.setVisibility(View.GONE);
		TextView tv = (TextView) refreshDialog.findViewById(R.id.tvTip);
		tv.setText(R.string.syncdata);
		Button _ok = (Button) refreshDialog.findViewById(R.id.ok);
		Button _cancel = (Button) refreshDialog.findViewById(R.id.cancel);
		_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:_cancel");
				refreshDialog.dismiss();
			}
		});
		_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:_ok");
				((MainActivity) getActivity()).reloadData(renovateType);
				refreshDialog.dismiss();
			}
		});
		refreshDialog.show();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach:SettingFragment");
		try {
			// The support Fragment's private child manager is cleared by reflection, so the next
			// attach starts with a fresh one instead of one tied to the old activity; if the field
			// is missing, the RuntimeException ends the detach with a crash.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
