/*
 * Runs the main screen of a table-ordering client. A radio group swaps dish, cart, settings and
 * table-selection fragments into one container, while menu, category, printer and price data are
 * loaded from the local database into the shared GlobalParam application object. Menu periods and
 * special-price periods are filtered first by weekday, then by time of day, which decides the
 * categories shown and the dish prices applied. A socket client, an HTTP helper and two MQTT
 * clients deliver server events, and most of those callbacks post integer codes to myHandler so
 * the UI work runs on the main thread. A one-second timer drives reconnects and the daily refresh
 * of the weekday filters.
 */
package com.pelmeria.mobilesoc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.mobilesoc.CategoryListviewAdapter.OnCategoryChange;
import com.pelmeria.moc.CartFragmentNew;
import com.pelmeria.moc.DishesFragment2;
import com.pelmeria.model.Category;
import com.pelmeria.model.Company;
import com.pelmeria.model.HappyHour;
import com.pelmeria.model.MenuTime;
import com.pelmeria.model.NetWorkSet;
import com.pelmeria.model.OrderPayService;
import com.pelmeria.model.Printer;
import com.pelmeria.model.Uiset;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.ScreenObserver;
import com.pelmeria.util.httpdUtil;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.branedor.SmartOrderEvent;
import net.branedor.client.SmartLobbyClient;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import xcc.Http.JHTTP;

/**
 * onClick slides the menu back to the content for any view that has this activity as its click
 * listener.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Records which fragment last replaced big_view, using the VIEW_ constants.
	 * renvoatelsCategoryByTime skips the category refresh while it is VIEW_ABOUT, and the safety
	 * timer does not reconnect while it is VIEW_SETTING. Because it is static, the value outlives
	 * any one instance.
	 */
	public static int which_view = 0;
	private static final String TAG = "NewBillActivity";
	public static final int VIEW_DISH = 0;
	public static final int VIEW_CART = 1;
	public static final int VIEW_SETTING = 2;
	public static final int VIEW_ABOUT = 3;
	public static List<LinearLayout> linearLayouts;
	/**
	 * Counts ConnFail calls since the class was loaded; the count is only logged.
	 */
	private static int failtimes = 0;

	public LayoutInflater inflater;
	ListView category_listview_new;
	private LinearLayout.LayoutParams menuParams;
	private Configuration config;
	private int screenWidth;
	private int leftEdge;
	private int rightEdge = 0;
	/**
	 * Starts at 280, but initValues overwrites it with a third of the screen width before it sets
	 * the menu width.
	 */
	private int menuPadding = 280;
	public boolean isMenuVisible;
	private View content;
	private View menu;
	private float xDown;
	private float xMove;
	private float xUp;
	private VelocityTracker mVelocityTracker;
	public static final int SNAP_VELOCITY = 200;
	private RelativeLayout rlRelativeLayout;
	private TextView dish_num_tv, dish_num_anim, cartpos_tv;
	private ListView category_listview;
	private DBView dbView;
	private DBManager dbManager;
	private GlobalParam theGlobalParam;
	public RadioButton mydish_rb;
	/**
	 * lsMenuTime holds every menu period of the current language from the database. mlsMenuTime
	 * holds only the periods valid for today's weekday, and it is the list the time filter reads.
	 */
	private List<MenuTime> lsMenuTime, mlsMenuTime;
	/**
	 * Same split for special-price periods: all rows versus today's rows.
	 */
	private List<HappyHour> lsHappyHour, mlsHappyHour;
	/**
	 * Epoch seconds of today at 23:59:59, renewed whenever the weekday filters run. The safety
	 * timer rebuilds those filters only after the clock has passed this value.
	 */
	private long zeroTime;
	private List<Category> lsCategories, lsCategoriesByTime;
	private List<Printer> printerList;
	private int lang;
	private int curCategoryID;

	private RadioGroup menuRadioGroup;

	private ScreenObserver mScreenObserver;
	private int gport;
	private String gip;
	/**
	 * bDataEmpty is set true in onCreate and becomes false only when initDataFromDB finds
	 * printers; while it is true, every tab change is forced back to settings. breconn is set on
	 * screen off and by handler code 0, and it makes onResume reconnect once the screen is back.
	 */
	private boolean bDataEmpty, bconn, breconn;
	boolean isHaveViews = false;
	TextView table_tv = null;
	String activecode = "";
	int[] xy = new int[2];
	int[] xy2 = new int[2];
	private String androidId = "";

	/**
	 * Socket link to the POS. ReadySocket builds it, CloseSocket and Reconn drop it, and
	 * connServer tries to build one whenever it is null.
	 */
	private SmartLobbyClient _soClient = null;
	private Thread mysocketthread = null;
	private httpdUtil httpdUtil;
	private boolean bscreenoff = false;
	protected boolean doByMyself = false;

	JHTTP jhttp = null;
	/**
	 * True while a background HTTP login is running, and the safety timer starts no new reconnect
	 * while it is set. ConnSuccessMessage, UpdateMenuversion and ConnFail clear it.
	 */
	private boolean tryConnecting = false;
	/**
	 * subscriptionTopic is set by startMqttService to "<user id>/menuOrder". subscriptionTopic2 is
	 * set in onCreate to "uploadLog/Mobile/<user id>" and stays empty when no user is logged in.
	 */
	String subscriptionTopic = "";
	String subscriptionTopic2 = "";
	Intent MqttServiceintent, MqttServiceintent2;
	/**
	 * Results of bindService, kept so onDestroy unbinds only the connections whose bind succeeded.
	 */
	private boolean isBound;
	boolean MqttServiceintent2Bind = false;
	private int reconnTime = 0;
	private boolean fix_cost = false;

	MqttAndroidClient mqttAndroidClient, mqttAndroidClient2;
	/**
	 * Once MqttService is bound, builds the second client against a fixed broker, using the device
	 * ANDROID_ID as client id, a persistent session and automatic reconnect. connectComplete runs
	 * after the first connection and after each automatic reconnect, so subscribing there restores
	 * the subscription every time. This client only carries log-maintenance commands.
	 */
	private ServiceConnection mqttServiceintentConn2 = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "mqttServiceintentConn onServiceConnected");
			String serverUri = "tcp://mqtt.vendor.example:1883";
			Log.i(TAG, "serverUri:" + serverUri);
			String clientId = "";
			// Concatenating onto "" turns a null ANDROID_ID into the text "null" instead of
			// passing null to the client.
			clientId += Secure.getString(MainActivity.this.getContentResolver(), Secure.ANDROID_ID);
			mqttAndroidClient2 = new MqttAndroidClient(getApplicationContext(), serverUri, clientId);
			MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
			mqttConnectOptions.setAutomaticReconnect(true);
			mqttConnectOptions.setCleanSession(false);
			mqttConnectOptions.setUserName(null);
			mqttConnectOptions.setConnectionTimeout(30);
			mqttConnectOptions.setKeepAliveInterval(60);
			mqttConnectOptions.setAutomaticReconnect(true);
			try {
				Log.i(TAG, "开始连接服务器");
				mqttAndroidClient2.connect(mqttConnectOptions);
				mqttAndroidClient2.setCallback(new MqttCallbackExtended() {
					@Override
					public void connectComplete(boolean reconnect, String serverURI) {
						Log.e(TAG, "reconnect ---> " + reconnect + "       serverURI--->" + serverURI);
						subscribeToTopic2();
					}

					@Override
					public void connectionLost(Throwable cause) {
						Log.e(TAG, "cause ---> " + cause);
					}

					@Override
					public void messageArrived(String topic, MqttMessage message) throws Exception {
						// Acts only on messages from subscriptionTopic2, and only while external
						// storage is mounted. The whole payload is compared as text: "log" zips
						// log.txt into log.zip under posimage/log and uploads it, and "del" asks
						// GlobalParam to delete the log. Any other payload is ignored.
						Log.i(TAG, "subscriptionTopic:" + subscriptionTopic2 + ";topic:" + topic);
						if (topic.equals(subscriptionTopic2)) {
							Log.i(TAG, "message:" + message.toString());
							String extenalStrorageState = Environment.getExternalStorageState();
							if (extenalStrorageState.equals(Environment.MEDIA_MOUNTED)) {
								Log.i(TAG, "mqtt message:" + message.toString());
								if (message.toString().equals("log")) {
									Log.i("PHPDB", "开始上传日志文件");
									String dir = Environment.getExternalStorageDirectory() + "/posimage/log";
									String f1 = dir + "/log.txt";
									String zipName = dir + "/log.zip";
									String[] files = new String[]{f1};
									GlobalParam.zip(files, zipName);
									theGlobalParam.uploadLogZip(true);
								}
								if (message.toString().equals("del")) {
									theGlobalParam.delLog();
								}
							}
						}
					}

					@Override
					public void deliveryComplete(IMqttDeliveryToken token) {
						Log.e(TAG, "token ---> " + token);
					}
				});
			} catch (MqttException e) {
				Log.i(TAG, "连接失败");
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "服务启动失败");
		}
	};
	/**
	 * First client: connects to port 1883 on the host GlobalParam reports for the POS network,
	 * with a clean session, so the broker keeps no subscription between connections.
	 * connectComplete therefore re-subscribes each time and also hands the connected client to
	 * GlobalParam.
	 */
	private ServiceConnection mqttServiceintentConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "mqttServiceintentConn onServiceConnected");
			String serverUri = "tcp://" + theGlobalParam.getNewWorkIP() + ":1883";
			Log.i(TAG, "serverUri:" + serverUri);
			String clientId = "";
			clientId += Secure.getString(MainActivity.this.getContentResolver(), Secure.ANDROID_ID);
			mqttAndroidClient = new MqttAndroidClient(getApplicationContext(), serverUri, clientId);
			MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
			mqttConnectOptions.setAutomaticReconnect(true);
			mqttConnectOptions.setCleanSession(true);
			mqttConnectOptions.setUserName(null);
			mqttConnectOptions.setPassword(null);
			mqttConnectOptions.setConnectionTimeout(30);
			mqttConnectOptions.setKeepAliveInterval(60);
			try {
				Log.i(TAG, "开始连接服务器");
				mqttAndroidClient.connect(mqttConnectOptions);
				mqttAndroidClient.setCallback(new MqttCallbackExtended() {
					@Override
					public void connectComplete(boolean reconnect, String serverURI) {
						Log.e(TAG, "reconnect ---> " + reconnect + "       serverURI--->" + serverURI);
						theGlobalParam.setMqttAndroidClient(mqttAndroidClient);
						subscribeToTopic();
					}

					@Override
					public void connectionLost(Throwable cause) {
						Log.e(TAG, "cause ---> " + cause);
					}

					@Override
					public void messageArrived(String topic, MqttMessage message) throws Exception {
						// Expects a JSON envelope whose "data" field is itself a JSON string
						// carrying "method", and handles only "onMobileOrderMessage2", turning the
						// result into a local broadcast. error_code and error_msg are read from
						// the outer envelope, not from data. Malformed JSON or an empty data field
						// drops the message without any broadcast.
						Log.e(TAG, "topic ---> " + topic + "       message--->" + message.toString());
						String jsonStr = message.toString();
						Log.i(TAG, "jsonStr:" + jsonStr);
						JsonObject jsonObject = theGlobalParam.parseJsonObject(jsonStr);
						if (jsonObject != null) {
							String dataStr = theGlobalParam.getJsonString(jsonObject, "data");
							if (dataStr != null && !dataStr.isEmpty()) {
								JsonObject data = theGlobalParam.parseJsonObject(dataStr);
								if (data != null) {
									String method = theGlobalParam.getJsonString(data, "method");
									Log.i(TAG, "method:" + method);
									int error_code = theGlobalParam.getJsonInt(jsonObject, "error_code");
									if (method.equals("onMobileOrderMessage2")) {
										String error_msg = theGlobalParam.getJsonString(jsonObject, "error_msg");
										theGlobalParam.getJsonString(data, "orderPay_md5sign");
										Log.i(TAG, "error_msg:" + error_msg);
										// The checks run in order, so an error_msg of "Successes"
										// wins over any code. After that, 1032 becomes
										// not_login_pos, 110 becomes relogin, 103 becomes
										// closeWaitDialog carrying the data, and anything else
										// becomes sendOrderFailed2. For example, code 7 with any
										// other message sends the order_sent_failed text followed
										// by "7".
										if (error_msg != null && error_msg.equals("Successes")) {
											Intent intent = new Intent("closeWaitDialog");
											intent.putExtra("data", "");
											LocalBroadcastManager.getInstance(getApplicationContext())
													.sendBroadcast(intent);
										} else if (error_code == 1032) {
											Log.i(TAG, "not_login_pos");
											Intent intent = new Intent("not_login_pos");
											intent.putExtra("data", data.toString());
											LocalBroadcastManager.getInstance(theGlobalParam.getApplicationContext())
													.sendBroadcast(intent);
										} else if (error_code == 110) {
											Intent intent = new Intent("relogin");
											intent.putExtra("is_success", 0);
											intent.putExtra("data", data.toString());
											LocalBroadcastManager.getInstance(theGlobalParam.getApplicationContext())
													.sendBroadcast(intent);
										} else if (error_code == 103) {
											Intent intent = new Intent("closeWaitDialog");
											intent.putExtra("data", data.toString());
											LocalBroadcastManager.getInstance(theGlobalParam.getApplicationContext())
													.sendBroadcast(intent);
										} else {
											Intent intent = new Intent("sendOrderFailed2");
											intent.putExtra("data", data.toString());
											intent.putExtra("message", getString(R.string.order_sent_failed) + error_code);
											intent.putExtra("is_success", 0);
											LocalBroadcastManager.getInstance(theGlobalParam.getApplicationContext())
												.sendBroadcast(intent);
										}
									}
								}
							}
						}
					}

					@Override
					public void deliveryComplete(IMqttDeliveryToken token) {
						Log.e(TAG, "token ---> " + token);
					}
				});
			} catch (MqttException e) {
				Log.i(TAG, "连接失败");
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "服务启动失败");
		}
	};

	/**
	 * Subscribes at QoS 0 to the log-command topic. The listener only logs the outcome, and a
	 * synchronous MqttException is logged and swallowed.
	 */
	private void subscribeToTopic2() {
		Log.i(TAG, "subscriptionTopic2:" + subscriptionTopic2);
		try {
			mqttAndroidClient2.subscribe(subscriptionTopic2, 0, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					Log.e(TAG, "onFailure ---> " + asyncActionToken);
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					Log.e(TAG, "onFailure ---> " + exception);
				}
			});

		} catch (MqttException e) {
			Log.e(TAG, "subscribeToTopic is error");
			e.printStackTrace();
		}
	}

	/**
	 * Posts a multipart form with the single field "keyword" to the server URL through the shared
	 * async client. The reply is printed, and a failure only prints its stack trace. onCreate
	 * calls this once.
	 */
	public void postTest(){
		Log.i(TAG, "postTest");
		AsyncHttpPost post = new AsyncHttpPost(theGlobalParam.getServerUrl());
		MultipartFormDataBody body = new MultipartFormDataBody();
		body.addStringPart("keyword", "bar");
		post.setBody(body);
		AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
		    @Override
		    public void onCompleted(Exception ex, AsyncHttpResponse source, String result) {
		        if (ex != null) {
		            ex.printStackTrace();
		            return;
		        }
		        System.out.println("Server says: " + result);
		    }
		});
	}

	/**
	 * Does nothing unless the logged-in user id is above zero. For user 42 the topic becomes
	 * "42/menuOrder"; it is stored in GlobalParam before binding, so mqttServiceintentConn
	 * subscribes to it once the service connects.
	 */
	public void startMqttService() {
		Log.i(TAG, "startMqttService");
		if (theGlobalParam.getLoginUserId() > 0) {
			subscriptionTopic = theGlobalParam.getLoginUserId() + "" + "/menuOrder";
			theGlobalParam.setSubscriptionTopic(subscriptionTopic);
			Log.i(TAG, "subscriptionTopic:" + subscriptionTopic);
			Log.i(TAG, "mqttServiceintentConn start.");
			MqttServiceintent = new Intent(this, MqttService.class);
			isBound = bindService(MqttServiceintent, mqttServiceintentConn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Same subscription pattern as subscribeToTopic2, but on the order-result topic with the first
	 * client.
	 */
	private void subscribeToTopic() {
		Log.i(TAG, "subscribeToTopic:" + subscriptionTopic);
		try {
			mqttAndroidClient.subscribe(subscriptionTopic, 0, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					Log.e(TAG, "onFailure ---> " + asyncActionToken);
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					Log.e(TAG, "onFailure ---> " + exception);
				}
			});

		} catch (MqttException e) {
			Log.e(TAG, "subscribeToTopic is error");
			e.printStackTrace();
		}
	}

	/**
	 * Created once by showServiceCallDialog and reused on later calls.
	 */
	Dialog callDialog;

	private void doSomethingOnScreenOn() {
		Log.i("============", "Screen is on");
	}

	/**
	 * Setting both flags stops pending connServer threads from logging in while the screen is off.
	 * It also makes onResume reset to table selection and reconnect.
	 */
	private void doSomethingOnScreenOff() {
		Log.i("+++", "Screen is off");
		bscreenoff = true;
		breconn = true;
	}

	public void ReadySocket() {

		NetWorkSet netWorkSet = dbView.queryNetWorkSet();

		if ((netWorkSet != null) && !(netWorkSet.getIp().equalsIgnoreCase("0.0.0.0"))) {
			Log.i(TAG,
					"==========network======="
							+ netWorkSet.getIp() + "::" + netWorkSet.getPort() + ":::" + theGlobalParam.getTableId());
			gip = netWorkSet.getIp();
			theGlobalParam.setNetWorkSetIp(gip);
			gport = Integer.parseInt(netWorkSet.getPort());
			CloseSocket();
			_soClient = new SmartLobbyClient(gip, gport);
			_soClient.SetDBAndGlobal(dbView, dbManager, theGlobalParam);
			theGlobalParam.setSoClient(_soClient);
			bindListeners();
			_soClient.sendLogin("orderelem", theGlobalParam.getTheAndroidId(), 6);
			if (!bconn) {
				connServer(gip, gport);
			} else {
				connServer(gip, gport);
			}
		}
	}


	/**
	 * Closes and clears the socket only when one exists and is still open. A client that is
	 * already closed, or whose close throws IOException, stays referenced.
	 */
	public void CloseSocket() {
		Log.i(TAG, "CloseSocket");
		if (_soClient != null) {
			Log.i(TAG, "CloseSocket1");
			if (!_soClient.isClosed()) {
				Log.i(TAG, "CloseSocket2");
				try {
					Log.i(TAG, "CloseSocket3");
					_soClient.close();
					_soClient = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 绑定事件Listener
	private void bindListeners() {
		// Registers this activity for each socket event under a method name. Each string equals
		// the name of a public method of this class that takes a JsonObject, so renaming one of
		// those methods means changing its string here. Returns early when no socket exists.
		if (_soClient == null) {
			return;
		}
		_soClient.addEventListener(SmartOrderEvent.onCloseSocket, "Reconn", this);
		_soClient.addEventListener(SmartOrderEvent.onSyncData, "refreshData", this);
		_soClient.addEventListener(SmartOrderEvent.onInitOrder, "initOrder", this);
		_soClient.addEventListener(SmartOrderEvent.onTableNotOpen, "tableNotOpen", this);
		_soClient.addEventListener(SmartOrderEvent.onSyncPrinter, "refreshPrinter", this);
		_soClient.addEventListener(SmartOrderEvent.onOpenTable, "socketOpenTable", this);
		_soClient.addEventListener(SmartOrderEvent.onCanOpen, "canOpen", this);
		_soClient.addEventListener(SmartOrderEvent.onRefreshMenuTime, "RefreshMenuTime", this);
		_soClient.addEventListener(SmartOrderEvent.onRefreshHappyHour, "RefreshHappyHour", this);
		_soClient.addEventListener(SmartOrderEvent.onUpdateOrderInfo, "updateOrderInfo", this);
		_soClient.addEventListener(SmartOrderEvent.onCartData, "onCartData", this);

	}

	/**
	 * Reads the table id from the "deviceid" string and records it and its name as the pending
	 * table. It then posts code 9 so updateCartData shows the table on the main thread.
	 */
	public void onCartData(JsonObject message) {
		Log.i(TAG, "onCartData:" + message.toString());
		int tableid = Integer.parseInt(message.get("deviceid").getAsString());
		tmpTableName = theGlobalParam.getTableName(tableid);
		tmpTableId = tableid;
		theGlobalParam.setCurtableId(tableid);
		this.myHandler.sendEmptyMessage(9);
	}
	/**
	 * Shows the not-logged-in toast through code 17, then retries. connServer ignores its ip and
	 * port arguments, so the empty host and zero port do not matter.
	 */
	public void notLoginPos() {
		Log.i(TAG, "notLoginPos");
		this.myHandler.sendEmptyMessage(17);
		connServer("", 0);
	}

	/**
	 * Acts only while the dish or cart tab is checked. Names longer than three characters are
	 * shown at 10sp without padding; shorter names are padded and shown at 16sp, so "A12" becomes
	 * "  A12  ". The dish tab is then checked, which goes through the radio-group listener.
	 */
	public void updateCartData() {
		Log.i(TAG, "updateCartData");
		Log.i(TAG, "getCheckedRadioButtonId:" + menuRadioGroup.getCheckedRadioButtonId());
		if (menuRadioGroup.getCheckedRadioButtonId() == R.id.dishes_rb ||
			menuRadioGroup.getCheckedRadioButtonId() == R.id.mydish_rb) {
			Log.i(TAG, "getCheckedRadioButtonId:" + menuRadioGroup.getCheckedRadioButtonId());
			changeDishNum(theGlobalParam.getInitDishNum());
			table_tv.setVisibility(View.VISIBLE);
			if (tmpTableName.length() > 3) {
				table_tv.setText(tmpTableName);
				table_tv.setTextSize(10f);
			} else {
				table_tv.setText("  " + tmpTableName + "  ");
				table_tv.setTextSize(16f);
			}
			Log.i(TAG, "succ to conn table");
			setRadioGroupCheckedById(R.id.dishes_rb);
		}
	}

	/**
	 * Refreshes the cart through code 8 only when the changed order belongs to the table currently
	 * shown. orderId is only logged.
	 */
	public void updateOrderInfo(JsonObject message) {
		Log.i(TAG, "updateOrderInfo:" + message.toString());
		String orderId = message.get("orderId").getAsString();
		int oldtableId = message.get("tableId").getAsInt();
		Log.i(TAG, "updateOrderInfo->orderId:" + orderId + ";oldtableId:" + oldtableId + ";tableId:" + tmpTableId);
		if (oldtableId == tmpTableId) {
			this.myHandler.sendEmptyMessage(8);
		}
	}

	/**
	 * Asks the POS over the socket for the current table's cart; nothing is sent when there is no
	 * socket.
	 */
	public void refreshCartData() {
		Log.i(TAG, "刷新購物車的數據:refreshCartData");
		if (_soClient != null) {
			_soClient.sendRefreshCartData(tmpTableId);
		}
	}
	//刷新餐牌時間段
	public void RefreshMenuTime(JsonObject message) {
		// The event payload is not read. The current epoch time in seconds is fed to the
		// time-of-day category filter.
		Date curDate = new Date(System.currentTimeMillis());
		long nowTime = curDate.getTime() / 1000;
		renvoatelsCategoryByTime(nowTime);
	}
	//刷新特價時段
	public void RefreshHappyHour(JsonObject message) {
		Log.i(TAG, "RefreshHappyHour");
		Date curDate = new Date(System.currentTimeMillis());
		// Likewise recomputes special prices for the current second.
		long nowTime = curDate.getTime() / 1000;
		resetDishPriceByTime(nowTime);
	}

	public void socketOpenTable(JsonObject message) {
		Log.i(TAG, "socketOpenTable by open table");
	}

	/**
	 * ip and port are never read. When ReadySocket manages to build a socket, that call has
	 * already started the HTTP login through its own connServer call, so this call returns at
	 * once. Otherwise a background thread sends the HTTP device login unless the screen is off: it
	 * marks the device not offline and sets tryConnecting, and any exception goes to ConnFail. The
	 * return value is always true.
	 */
	public boolean connServer(String ip, int port) {
		if (_soClient == null) { // no socket link yet: ReadySocket makes it from networkset and comes back here
			ReadySocket();
			if (_soClient != null) return true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (bscreenoff) {
					Log.i("PHPDB", "屏幕關閉，停止連接服務器。");
					return;
				}
 				Log.i(TAG, "connServer start.");
				tryConnecting = true;
				Log.i(TAG, "http登入設備");
				theGlobalParam.setBoffline(false);

				try {
					Log.i(TAG, "連接POS");
					httpdUtil.sendLogin(theGlobalParam.getTheAndroidId(), "orderelem", 6);
				} catch (Exception ex) {
					Log.i(TAG, "连接失败，再次尝试连接！");
					ConnFail("Fail to Conn");
					tryConnecting = false;
					ex.printStackTrace();
				}
			}
		}).start();
		return true;
	}

	/**
	 * These callbacks only clear tryConnecting where needed and post a handler code, leaving the
	 * UI work to myHandler. Code 2 shows the login toast and requests service calls, and code 1
	 * opens Synclocaldata.
	 */
	public void ConnSuccessMessage() {
		 Log.i(TAG, "ConnSuccessMessage");
		tryConnecting = false;
		myHandler.sendEmptyMessage(2);
	}

	public void UpdateMenuversion() {
		Log.i(TAG, "UpdateMenuversion");
		tryConnecting = false;
		myHandler.sendEmptyMessage(1);
	}

	public void showOrderPayServiceDialog() {
		Log.i(TAG, "showOrderPayServiceDialog");
		myHandler.sendEmptyMessage(15);
	}

	/**
	 * The reason text is not read. The failure is counted, tryConnecting is cleared so the timer
	 * may retry, and the failed-login toast is posted as code 13.
	 */
	public void ConnFail(String s) {
		failtimes++;
		Log.i(TAG, "=========ConnFail==========" + failtimes);
		tryConnecting = false;
		myHandler.sendEmptyMessage(13);
	}

	/**
	 * Marks the device offline and posts code 0, which clears the cart and table, returns to table
	 * selection and reconnects. That case does not read the "stop" extra.
	 */
	public void reConnPos() {
		theGlobalParam.setBoffline(true);
		Message msg = new Message();// 通知处理线程需要取得任务
		msg.what = 0;
		Bundle bd = new Bundle();
		bd.putString("stop", "");
		msg.setData(bd);
		myHandler.sendMessage(msg);
	}

	/**
	 * Forwards the event's "content" text as "type" under code 1, whose case opens Synclocaldata.
	 */
	public void refreshData(JsonObject message) {
		Message msg = new Message();// 通知处理线程需要取得任务
		msg.what = 1;
		Bundle bd = new Bundle();
		bd.putString("type", message.get("content").getAsString());
		msg.setData(bd);
		myHandler.sendMessage(msg);
	}

	public void refreshPrinter(JsonObject message) {
		this.myHandler.sendEmptyMessage(5);
	}

	/**
	 * Same as onCartData, but posts code 3, which commits the pending table to GlobalParam and
	 * opens the dish tab.
	 */
	public void initOrder(JsonObject message) {
		Log.i(TAG, message.toString());
		int tableid = Integer.parseInt(message.get("deviceid").getAsString());
		tmpTableName = theGlobalParam.getTableName(tableid);
		tmpTableId = tableid;
		theGlobalParam.setCurtableId(tableid);
		this.myHandler.sendEmptyMessage(3);
	}

	public void initOrder2(int tableId) {
		Log.i(TAG, "initOrder2,tableId:" + tableId);
		tmpTableName = theGlobalParam.getTableName(tableId);
		tmpTableId = tableId;
		theGlobalParam.setCurtableId(tableId);
		this.myHandler.sendEmptyMessage(3);
	}

	/**
	 * An order code, when present, is shown in place of the table name: table 5 with "A001" shows
	 * "A001", while table 5 with "" shows its name. The code is stored in GlobalParam either way,
	 * so an empty code clears the previous one.
	 */
	public void initOrder2(int tableId, String order_code) {
		Log.i(TAG, "initOrder2,tableId:" + tableId + ";order_code:" + order_code);
		if (order_code == null || order_code.isEmpty()) {
			tmpTableName = theGlobalParam.getTableName(tableId);
		} else {
			tmpTableName = order_code;
		}

		tmpTableId = tableId;
		theGlobalParam.setCurOrderCode(order_code);
		theGlobalParam.setCurtableId(tableId);
		this.myHandler.sendEmptyMessage(3);
	}

	/**
	 * istablenotopen lets only one ready-to-open request go out until it is cleared. The
	 * open-table dialog's buttons and code 6 clear it.
	 */
	public void tableNotOpen(JsonObject message) {
		if (istablenotopen) {
			return;
		}
		_soClient.sendReadyOpen("" + theGlobalParam.getCurtableId(), 1);
		istablenotopen = true;
	}

	boolean istablenotopen = false;

	/**
	 * A socket that is still open is closed and its close listener removed before the reference is
	 * dropped. Then, whenever a socket existed, the calling thread sleeps ten seconds and
	 * ReadySocket builds a fresh link. Nothing happens when no socket exists.
	 */
	public void Reconn(JsonObject message) {
		mysocketthread = null;
		Log.i(TAG, "==========Reconn=========");
		if (_soClient != null) {
			if (!_soClient.isClosed()) {
				try {
					_soClient.close();
					_soClient.removeEventListener(SmartOrderEvent.onCloseSocket, "Reconn", this);
					_soClient = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			ReadySocket();
		}
	}

	/**
	 * way 1 opens the open-table dialog through code 4; any other value shows the cannot-open
	 * toast through code 6. canOpen2 does the same from an int.
	 */
	public void canOpen(JsonObject cmd) {
		Log.i(TAG, "canOpen");
		if (cmd.get("way").getAsInt() == 1) {
			myHandler.sendEmptyMessage(4);
		} else {
			myHandler.sendEmptyMessage(6);
		}
	}

	public void canOpen2(int isCanOpen) {
		Log.i(TAG, "canOpen2:" + isCanOpen);
		if (isCanOpen == 1) {
			myHandler.sendEmptyMessage(4);
		} else {
			myHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Posts code 16, the enter-code toast.
	 */
	public void canOpen3() {
		this.myHandler.sendEmptyMessage(16);
	}

	/**
	 * Reuses one non-cancelable dialog and returns if it is already showing. Each pending service
	 * request becomes one line, "room:table", tabs, then the service name. OK marks all of them
	 * closed in the database. When no requests are pending, no dialog appears.
	 */
	public void showServiceCallDialog() {
		Log.i(TAG, "showServiceCallDialog");
		if (callDialog == null) {
			callDialog = new Dialog(MainActivity.this, R.style.dialog_addtion);
			callDialog.setContentView(R.layout.dialog_orderpay_service);
			callDialog.setCanceledOnTouchOutside(false);
			callDialog.setCancelable(false);
		} else {
			if (callDialog.isShowing()) {
				Log.i(TAG, "callDialog is showing.");
				return;
			}
		}

		final TextView textView1 = (TextView) callDialog.findViewById(R.id.textView1);

		List<OrderPayService> opList = dbView.getOrderPayServiceNew();
		if (opList != null && opList.size() > 0) {
			Log.i(TAG, "opList.size():" + opList.size());
			String showMessage = "";

			for (OrderPayService op : opList) {
				showMessage += op.getTable_room() + ":" + op.getTable_name() + "\t\t" + op.getService_name() + "\n";
			}
			Log.i(TAG, "showMessage:" + showMessage);
			textView1.setText(showMessage);
			final Button okBtn = (Button) callDialog.findViewById(R.id.ok);

			okBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Log.i(TAG, "onClick:okBtn");
					dbManager.updateOrderPayServiceClose();
					callDialog.dismiss();
				}
			});
			callDialog.show();
		} else {
			Log.i(TAG, "沒有可以顯示的通知");
		}


	}

	/**
	 * Clears the table from GlobalParam and hides its label. table_tv must already be found, which
	 * onCreate does.
	 */
	public void EmptyTableName() {
		theGlobalParam.setTableId(0);
		theGlobalParam.SetTableName("");
		table_tv.setVisibility(View.GONE);
		table_tv.setText("");
	}

	/**
	 * Gives the sliding-menu category list a fresh adapter so it reflects the current
	 * time-filtered categories. It does nothing until the sliding menu is built, five seconds
	 * after onCreate, or while no category is active. Picking a category opens its dishes, checks
	 * the dish tab and slides the content back.
	 */
	public void DishTypeFragmentRefresh() {
		if (category_listview_new == null) {
			return;
		}

		if ((theGlobalParam.getLsCategoriesByTime() == null) || (theGlobalParam.getLsCategoriesByTime().size() == 0)) {
			return;
		}

		CategoryListviewAdapter categoryListviewAdapter = new CategoryListviewAdapter(getApplicationContext());
		category_listview_new.setAdapter(categoryListviewAdapter);
		categoryListviewAdapter.setOnCategoryChangedListener(new OnCategoryChange() {
			@Override
			public void onCategoryChange(Category category, int postion) {
				changeToDishViewByCategoryID(category.getCategory_id());
				doByMyself = true;
				setRadioGroupCheckedById(R.id.dishes_rb);
				scrollToContent();
			}
		});
	}

	/**
	 * Reloads printers only when the fragment in big_view is SettingFragment, matched by its full
	 * class name.
	 */
	public void ReloadSettingPrinter() {
		Fragment fg = getSupportFragmentManager().findFragmentById(R.id.big_view);
		Log.i(TAG, "DishTypeFragmentRefresh::" + fg.getClass().getName());
		if (fg.getClass().getName().equalsIgnoreCase("com.pelmeria.mobilesoc.SettingFragment")) {
			SettingFragment fram = (SettingFragment) (fg);
			if (fram != null) {
				fram.refreshPrinters();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public int getscreenX() {
		DisplayMetrics dm = getScreenWH();
		int dmwidth = dm.widthPixels;
		return dmwidth;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public int getscreenRealY() {
		// getscreenRealY and getscreenRealX divide pixels by density to get density-independent
		// units; 1920 px at density 3.0 gives 640.
		DisplayMetrics dm = getScreenWH();
		int dmheight = dm.heightPixels;
		float density = dm.density;
		int realH = (int) (dmheight / density);
		return realH;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public int getscreenRealX() {
		DisplayMetrics dm = getScreenWH();
		int dmwidth = dm.widthPixels;
		float density = dm.density;
		int realW = (int) (dmwidth / density);
		return realW;
	}

	protected DisplayMetrics getScreenWH() {
		return getResources().getDisplayMetrics();
	}

	/**
	 * 初始化各个常量值。
	 */
	private void initValues() {
		// For a 1080 px screen, menuPadding becomes 360, the menu 720 px wide and leftEdge -720.
		// The menu therefore starts fully off the left side while the content fills the screen.
		// This must run after setContentView, because it looks up the content and menu views.
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();

		content = findViewById(R.id.content);
		menu = findViewById(R.id.menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// 将菜单的宽度设置为屏幕宽度减去menuPadding
		menuPadding = screenWidth / 3;
		menuParams.width = screenWidth - menuPadding;
		// 左边缘的值赋值为菜单宽度的负值
		leftEdge = -menuParams.width;
		menuParams.leftMargin = leftEdge;
		// 将内容区域的宽度设置为屏幕宽度
		content.getLayoutParams().width = screenWidth;
	}

	/**
	 * 判断是否应该滚动将内容展示出来。
	 */
	private boolean wantToShowContent() {
		// A leftward release (xUp below xDown) while the menu is visible means show the content;
		// wantToShowMenu is the mirror case.
		return xUp - xDown < 0 && isMenuVisible;
	}

	/**
	 * 判断是否应该滚动将菜单展示出来。
	 */
	private boolean wantToShowMenu() {
		return xUp - xDown > 0 && !isMenuVisible;
	}

	public void scrollToMenu() {
		// menu_new is null for the first five seconds after onCreate, so both scroll methods do
		// nothing until then.
		if (menu_new != null) {
			menu_new.showMenu();
		}
	}

	public void scrollToContent() {
		if (menu_new != null) {
			menu_new.showContent();
		}
	}

	/**
	 * 创建用来计算滑动速度的VelocityTracker对象。
	 */
	private void createVelocityTracker(MotionEvent event) {
		// Obtains the tracker once and feeds it every event until recycleVelocityTracker releases
		// it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在content界面滑动的速度。
	 *
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		// Units of 1000 give pixels per second. The sign is dropped so callers can compare the
		// magnitude with SNAP_VELOCITY.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 异步任务。
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * 更新menu的leftMargin值，并更新界面。
		 */
		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		/**
		 * 在这里计算menuParams.leftMargin的值，并返回更新后的值。
		 */
		@Override
		protected Integer doInBackground(Integer... speed) {
			// Steps the margin by speed[0] every 20 ms and clamps it to the range leftEdge to
			// rightEdge (0); the sign of speed decides the final isMenuVisible. With leftEdge -720
			// and speed 30, the margin reaches 0 after 24 steps and the next step clamps, about
			// half a second in all. Each step and the final margin are applied on the UI thread by
			// onProgressUpdate and onPostExecute.
			int leftMargin = menuParams.leftMargin;
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			if (speed[0] > 0) {
				isMenuVisible = true;
			} else {
				isMenuVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			menuParams.leftMargin = leftMargin;
			menu.setLayoutParams(menuParams);
		}
	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 *
	 * @param millis
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remembers the category for refreshmHandler code 1 and replaces big_view with its dish list.
	 * commitAllowingStateLoss lets the switch happen even after the activity state is saved.
	 * doByMyself is reset only when the dish tab is already checked.
	 */
	public void changeToDishViewByCategoryID(int id) {
		Log.i(TAG, "changeToDishViewByCategoryID:" + id);
		which_view = VIEW_DISH;
		if (menuRadioGroup.getCheckedRadioButtonId() == R.id.dishes_rb) {
			doByMyself = false;
		}
		curCategoryID = id;
		DishesFragment2 mFragment = new DishesFragment2(id);
		FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
		fragtran.replace(R.id.big_view, mFragment);
		fragtran.commitAllowingStateLoss();
	}

	public void changeToSettingView() {
		which_view = VIEW_SETTING;
		SettingFragment mFragment = new SettingFragment();
		FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
		fragtran.replace(R.id.big_view, mFragment);
		fragtran.commitAllowingStateLoss();
	}

	public void backToStart() {
		Log.i(TAG, "backToStart");
		initDataFromDB();
		initViewsData();
	}

	public void changeToAboutView() {
		Log.i(TAG, "changeToAboutView");
		// Requests table info through httpdUtil before showing the table-selection fragment;
		// changeToAboutView2 shows it without the request.
		httpdUtil.getTableInfo();
		which_view = VIEW_ABOUT;

		Log.i(TAG, "SelectTablekFragment.newInstance1");

		SelectTablekFragment mFragment = SelectTablekFragment.newInstance(this);
		FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
		fragtran.replace(R.id.big_view, mFragment);
		fragtran.commitAllowingStateLoss();
	}

	public void changeToAboutView2() {
		Log.i(TAG, "changeToAboutView2");
		which_view = VIEW_ABOUT;

		Log.i(TAG, "SelectTablekFragment.newInstance2");
		SelectTablekFragment mFragment = SelectTablekFragment.newInstance(this);
		FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
		fragtran.replace(R.id.big_view, mFragment);
		fragtran.commitAllowingStateLoss();
	}

	CartFragmentNew cartFragmentNew;

	public void changeToCartView(int diaoYong) {
		which_view = VIEW_CART;
		// The "CartFragment2" tag lets the fragment be found by tag later; diaoYong is passed
		// through to it.
		cartFragmentNew = new CartFragmentNew(this, diaoYong);
		FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
		fragtran.replace(R.id.big_view, cartFragmentNew, "CartFragment2");
		fragtran.commitAllowingStateLoss();

	}

	public void testintitUI() {
		rlRelativeLayout = (RelativeLayout) findViewById(R.id.include1);
		dish_num_tv = (TextView) rlRelativeLayout.findViewById(R.id.dish_num_tv);
		menuRadioGroup = (RadioGroup) rlRelativeLayout.findViewById(R.id.menu_rg);
		// Checking another button inside this listener re-enters it with the new id. bDataEmpty
		// forces settings, and an unfinished order send leaves the change unhandled. Example:
		// choosing dishes with no table and no order code checks user_rb. The nested call shows
		// table selection if curselidx was not already user_rb and sets curselidx; the outer call
		// then returns without updating it.
		menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				Log.i(TAG, "onCheckedChanged::" + curselidx + "," + id);
				if (bDataEmpty) {
					setRadioGroupCheckedById(R.id.setting_rb);
					return;
				}
				if (!theGlobalParam.isIsfinishSendOrder()) {
					return;
				}
				switch (id) {
					case R.id.dishes_rb:
						// && binds before ||, so this reads as bDataEmpty, or no table id together
						// with an empty order code.
						if (bDataEmpty || theGlobalParam.getTableId() <= 0 && theGlobalParam.getCurOrderCode().isEmpty()) {
							setRadioGroupCheckedById(R.id.user_rb);
							return;
						}

						List<Category> categories = theGlobalParam.getLsCategoriesByTime();
						if ((categories == null) || (categories.size() <= 0)) {
							Log.i(TAG, "categories is empty.");
							Toast.makeText(MainActivity.this, getString(R.string.nomenu_or_notin_time),
									Toast.LENGTH_SHORT).show();
							setRadioGroupCheckedById(R.id.user_rb);
							return;
						} else {
							// When categories are active, the first one in time-filtered order is
							// opened.
							Category category = theGlobalParam.getLsCategoriesByTime().get(0);
							changeToDishViewByCategoryID(category.getCategory_id());
						}
						break;
					case R.id.setting_rb:
						changeToSettingView();
						break;
					case R.id.mydish_rb:
						if (theGlobalParam.getTableId() <= 0 && theGlobalParam.getCurOrderCode().isEmpty()) {
							setRadioGroupCheckedById(R.id.user_rb);
							return;
						}
						changeToCartView(0);
						break;
					case R.id.user_rb:
						// Table selection is reloaded only when coming from another tab, so
						// re-checking user_rb does not request table info again.
						if (curselidx != id) {
							Log.i(TAG, "ready changeToSettingView");
							changeToAboutView();
						}
						break;
					default:
						break;
				}
				curselidx = id;
			}
		});
	}

	public void initCategoryListview() {
		// The list inside the main layout uses the same category callback as the sliding menu.
		category_listview = (ListView) findViewById(R.id.category_listview);
		CategoryListviewAdapter categoryListviewAdapter = new CategoryListviewAdapter(getApplicationContext());
		category_listview.setAdapter(categoryListviewAdapter);
		categoryListviewAdapter.setOnCategoryChangedListener(new OnCategoryChange() {
			@Override
			public void onCategoryChange(Category category, int postion) {
				changeToDishViewByCategoryID(category.getCategory_id());
				doByMyself = true;
				setRadioGroupCheckedById(R.id.dishes_rb);
				scrollToContent();
			}
		});
	}

	public void initDataFromDB() {
		Log.i("PHPDB", "initDataFromDB");
		// Clears bDataEmpty when printers exist. Categories and dishes are loaded before
		// reloadMenuAndHappy, because its time filter reads lsCategories. At the end, the first
		// active category becomes the current one.
		printerList = dbView.queryPrinter();
		if (printerList != null && printerList.size() > 0) {
			bDataEmpty = false;
		}

		lsCategories = dbView.queryCategory(lang);
		theGlobalParam.setLsCategory(lsCategories);
		theGlobalParam.setLsDish(dbView.queryAllDish(lang));
		reloadMenuAndHappy();

		theGlobalParam.setLsPrinter(printerList);
		Uiset u = theGlobalParam.getUiSet();
		theGlobalParam.setMainPrinter(u.getMainprintid());
		theGlobalParam.setLsCategory(dbView.queryCategory(lang));
		Log.i("PHPDB", "已經更新了分類數據。");
		theGlobalParam.setLsMenutime(dbView.queryMenuTime(lang));
		theGlobalParam.setLsSubdish(dbView.queryAllSubdish(lang));
		theGlobalParam.setNetWorkSet(dbView.queryNetWorkSet());
		Company mCompany = dbView.queryCompany(lang);
		theGlobalParam.setMycompany(mCompany);
		theGlobalParam.setDollarSign(mCompany.getCurrency());
		// The safety timer starts once, the first time data exists; a TimerTask cannot be
		// scheduled twice.
		if (!bDataEmpty && saftytimer == null) {
			saftytimer = new Timer(true);
			saftytimer.schedule(saftytask, 0, 1000);
		}
		Log.i("PHPDB", "getLsCategoriesByTime size:" + theGlobalParam.getLsCategoriesByTime().size());
		if (theGlobalParam.getLsCategoriesByTime().size() > 0) {
			theGlobalParam.setNowCategory(theGlobalParam.getLsCategoriesByTime().get(0));
		}
	}

	/**
	 * The day filters must run before the time filters, which read mlsMenuTime and mlsHappyHour.
	 * Prices are reset before today's special periods are collected, and resetDishPriceByTime
	 * resets them again before applying the active ones.
	 */
	private void reloadMenuAndHappy() {

		lsMenuTime = dbView.queryMenuTime(lang);
		if (lsMenuTime != null) {
			getMenuTimeByDay();// 得到当前日期的有效菜单时间数据
		}

		lsHappyHour = dbView.queryHappyHour(lang);
		if (lsHappyHour != null) {
			dbManager.updateDishForReset(lang);
			getHappyHourByDay();// 得到当前日期的有效价格时间数据
		}
		Date curDate = new Date(System.currentTimeMillis());
		long nowTime = curDate.getTime() / 1000;
		renvoatelsCategoryByTime(nowTime);
		resetDishPriceByTime(nowTime);
	}

	private long getZeroTime() {
		// Today at 23:59:59 in epoch seconds, marking the end of the day.
		return timeStrToDate("23:59", "59");
	}

	/**
	 * 获取每个按Day过滤菜单时间数据
	 */
	public void getMenuTimeByDay() {
		// Refreshes zeroTime so the safety timer waits for the next day's end.
		zeroTime = getZeroTime();
		mlsMenuTime = new ArrayList<MenuTime>();
		// Calendar counts Sunday as 1 through Saturday as 7. The chain maps this to Monday 1
		// through Sunday 7 to match weekDayStrToInt, so Wednesday's 4 becomes "3".
		String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "7";
		} else if ("2".equals(mWay)) {
			mWay = "1";
		} else if ("3".equals(mWay)) {
			mWay = "2";
		} else if ("4".equals(mWay)) {
			mWay = "3";
		} else if ("5".equals(mWay)) {
			mWay = "4";
		} else if ("6".equals(mWay)) {
			mWay = "5";
		} else if ("7".equals(mWay)) {
			mWay = "6";
		}

		for (MenuTime menuTime : lsMenuTime) {
			String fromDayStr = menuTime.getFromDay();
			String toDayStr = menuTime.getToDay();
			Log.i("fromDayStr-toDayStr",
					"fromDayStr:" + fromDayStr + "--toDayStr:" + toDayStr + ":::" + menuTime.getId());
			int fromDayInt = weekDayStrToInt(fromDayStr);
			int toDayInt = weekDayStrToInt(toDayStr);
			Log.i("fromDayInt-toDayInt",
					"fromDayInt:" + fromDayInt + "--toDayInt:" + toDayInt + ":::" + Integer.parseInt(mWay));
			// A period is kept for every day when both ends are "everyday". Otherwise today must
			// fall in the inclusive range, so Monday to Friday (1 to 5) keeps Wednesday (3).
			// Unknown or null day names give -1.
			if (fromDayInt == 0 && toDayInt == 0) {// 每天
				mlsMenuTime.add(menuTime);
			} else {
				if ((Integer.parseInt(mWay) >= fromDayInt) && (Integer.parseInt(mWay) <= toDayInt)) {
					mlsMenuTime.add(menuTime);
				}
			}
		}
		Log.i(TAG, "len of mlsMenuTime is " + mlsMenuTime.size());

	}

	/**
	 * 获取每个按Day过滤置换价时间数据
	 */
	public void getHappyHourByDay() {
		// Same weekday rule as getMenuTimeByDay, applied to special-price periods.
		zeroTime = getZeroTime();
		mlsHappyHour = new ArrayList<HappyHour>();

		String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "7";
		} else if ("2".equals(mWay)) {
			mWay = "1";
		} else if ("3".equals(mWay)) {
			mWay = "2";
		} else if ("4".equals(mWay)) {
			mWay = "3";
		} else if ("5".equals(mWay)) {
			mWay = "4";
		} else if ("6".equals(mWay)) {
			mWay = "5";
		} else if ("7".equals(mWay)) {
			mWay = "6";
		}

		for (HappyHour h : lsHappyHour) {
			String fromDayStr = h.getFromDay();
			String toDayStr = h.getToDay();
			Log.i(TAG, "Happy hour fromDayStr:" + fromDayStr + "--toDayStr:" + toDayStr);
			int fromDayInt = weekDayStrToInt(fromDayStr);
			int toDayInt = weekDayStrToInt(toDayStr);
			if (fromDayInt == 0 && toDayInt == 0) {// 每天
				mlsHappyHour.add(h);
				Log.i(TAG, "Happy hour::" + h.getFromDay() + "," + h.getFromTime());
			} else {
				if ((Integer.parseInt(mWay) >= fromDayInt) && (Integer.parseInt(mWay) <= toDayInt)) {
					mlsHappyHour.add(h);
					Log.i(TAG, "Happy hour::" + h.getFromDay() + "," + h.getFromTime());
				}
			}

		}

	}

	/**
	 * 按时间刷新当前类别
	 *
	 * @param time
	 *            ,时间,以秒为单位.
	 */

	public void renvoatelsCategoryByTime(long time) {
		// Keeps today's menu periods whose time window contains time, collects the categories
		// linked to them in period order, and publishes the result to GlobalParam. When menu
		// periods are switched off in Uiset, every period spans today 00:00 to 24:00, which
		// lenient parsing turns into tomorrow 00:00.
		List<MenuTime> lsMenuTimeByTime = new ArrayList<MenuTime>();
		Uiset uiset = dbView.queryUiset();
		int uiset_menutime = uiset.getMenutime();
		Log.i(TAG, "uiset_menutime:" + uiset_menutime);
		for (MenuTime menuTime : mlsMenuTime) {
			long fromTime = timeStrToDate("00:00", "00");
			long toTime = timeStrToDate("24:00", "00");
			if (uiset_menutime == 1) {// 如果开启了菜单时段，则根据设定读取菜单时段
				Log.i(TAG, "如果開啟了菜單時段，則根據設定讀取菜單時段");
				fromTime = timeStrToDate(menuTime.getFromTime(), "00");
				toTime = timeStrToDate(menuTime.getToTime(), "00");
			}

			// Equal ends mean all day. A window whose end comes before its start crosses midnight:
			// 22:00 to 02:00 matches from midnight to 02:00 and from 22:00 to 23:59:59, so 23:30
			// qualifies.
			if (fromTime <= toTime) {
				if ((fromTime <= time) && (time < toTime) || fromTime == toTime) {
					lsMenuTimeByTime.add(menuTime);
				}
			} else {
				long time0 = timeStrToDate("00:00", "00");
				long time1 = getZeroTime();
				if ((time0 <= time) && (time < toTime) || (fromTime <= time) && (time < time1)) {
					lsMenuTimeByTime.add(menuTime);
				}
			}
		}
		lsCategoriesByTime = new ArrayList<Category>();
		for (MenuTime menuTime : lsMenuTimeByTime) {
			for (Category category : lsCategories) {
				if (category.getLinked_menu_time() == menuTime.getId()) {
					lsCategoriesByTime.add(category);
				}
			}
		}

		theGlobalParam.setLsCategoriesByTime(lsCategoriesByTime);
		Log.i(TAG, "which_view:" + which_view);
		// The category list is not refreshed while table selection is shown.
		if (which_view != VIEW_ABOUT) {
			refreshmHandler.sendEmptyMessage(0);
		}
	}

	private Long timeStrToDate(String hhmm, String ss) {
		// Combines today's date with hhmm and ss and returns epoch seconds in local time, so
		// "18:30","00" gives today at 18:30:00. A null hhmm or unparsable text gives 0. The month
		// is incremented because Calendar months start at zero.
		Calendar c = Calendar.getInstance();
		String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码

		if (hhmm == null) {
			return (long) 0;
		}

		try {
			String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			Date date = sdf.parse(time);
			return date.getTime() / 1000;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (long) 0;
	}

	/**
	 * Case-insensitive: "everyday" is 0, Monday to Sunday are 1 to 7, and null or anything else is
	 * -1.
	 */
	public int weekDayStrToInt(String weekstr) {
		if (weekstr == null) {
			Log.i("weekstr", "null");
			return -1;
		} else if (weekstr.equalsIgnoreCase("everyday")) {
			return 0;
		} else if (weekstr.equalsIgnoreCase("Monday")) {
			return 1;
		} else if (weekstr.equalsIgnoreCase("Tuesday")) {
			return 2;
		} else if (weekstr.equalsIgnoreCase("Wednesday")) {
			return 3;
		} else if (weekstr.equalsIgnoreCase("Thursday")) {
			return 4;
		} else if (weekstr.equalsIgnoreCase("Friday")) {
			return 5;
		} else if (weekstr.equalsIgnoreCase("Saturday")) {
			return 6;
		} else if (weekstr.equalsIgnoreCase("Sunday")) {
			return 7;
		} else {
			return -1;
		}
	}

	/**
	 * Does nothing before the weekday filter has run. All dish prices are reset, then each active
	 * period sets its dish's price; when two active periods name the same dish, the later one in
	 * the list wins. The refreshed dishes go to GlobalParam, using the language GlobalParam holds.
	 */
	public void resetDishPriceByTime(long time) {
		if (mlsHappyHour == null) {
			return;
		}
		Log.i(TAG, "resetDishPriceByTime");

		List<HappyHour> lsHappyHourByTime = new ArrayList<HappyHour>();
		for (HappyHour hh : mlsHappyHour) {
			long fromTime = timeStrToDate(hh.getFromTime(), "00");
			long toTime = timeStrToDate(hh.getToTime(), "00");
			if (fromTime <= toTime) {
				if ((fromTime <= time) && (time < toTime) || fromTime == toTime) {
					lsHappyHourByTime.add(hh);
				}
			} else {
				long time0 = timeStrToDate("00:00", "00");
				long time1 = getZeroTime();
				if ((time0 <= time) && (time < toTime) || (fromTime <= time) && (time < time1)) {
					lsHappyHourByTime.add(hh);
				}
			}
		}
		int lang = theGlobalParam.getCurlanguage();
		dbManager.updateDishForReset(lang);
		for (HappyHour hh : lsHappyHourByTime) {
			dbManager.updateDishPrice(hh.getDishid(), hh.getPrice(), lang);
		}
		theGlobalParam.setLsDish(dbView.queryAllDish(lang));
	}



	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick:scrollToContent");
		scrollToContent();// 点击分类页快点返回菜品页
	}

	/**
	 * Runs only when categories are active: marks views present, shows table selection and checks
	 * its tab. Because curselidx starts at user_rb, the listener does not load table selection a
	 * second time.
	 */
	public void initViewsData() {

		if ((theGlobalParam.getLsCategoriesByTime() == null) ||
				(theGlobalParam.getLsCategoriesByTime().size() == 0)) {
			return;
		}
		isHaveViews = true;
		changeToAboutView();
		setRadioGroupCheckedById(R.id.user_rb);
	}

	/**
	 * Last tab the listener handled, starting at user_rb. mTime counts safety-timer ticks.
	 */
	int curselidx = R.id.user_rb;
	int mTime = 0;

	public void setRadioGroupCheckedById(int id) {
		// RadioGroup calls the listener from testintitUI only when the checked id actually
		// changes.
		menuRadioGroup.check(id);
	}

	/**
	 * Only sets flags. With firstCreate false, the next onResume reloads menus and prices.
	 */
	public void reloadData2() {
		Log.i("PHPDB", "重新更新數據。");
		Log.i(TAG, "firstCreate is " + firstCreate);
		isReloadData = true;
		firstCreate = false;
		Log.i(TAG, "isReloadData is " + isReloadData);
	}

	private boolean firstCreate = true;
	public boolean isReloadData = false;

	@Override
	protected void onResume() {
		// Three paths. After the screen was off, the cart and table are cleared, table selection
		// is shown, sending is marked finished and, if breconn is set, the POS is reconnected. The
		// first resume after onCreate is skipped because onCreate already loaded the data. Any
		// later resume reloads menus, prices and data.
		super.onResume();
		Log.i(TAG, "onResume");
		Log.i(TAG, "which_view:" + which_view);
		Log.i(TAG, "firstCreate is " + firstCreate);
		Log.i(TAG, "isReloadData is " + isReloadData);
		if (bscreenoff) {
			bscreenoff = false;
			Log.i("PHPDB", "切換到選台頁。");
			theGlobalParam.setOrderInCart(null);
			changeDishNum(0);
			EmptyTableName();
			setRadioGroupCheckedById(R.id.user_rb);
			changeToAboutView();
			theGlobalParam.setIsfinishSendOrder(true);
			if (breconn) {
				connServer(gip, gport);
			}
			return;
		}

		if (firstCreate) {
			firstCreate = false;
			return;
		}
		reloadMenuAndHappy();
		initDataFromDB();
	}

	/**
	 * Checks the dish tab first, which passes through the listener's table checks, then opens the
	 * first active category directly.
	 */
	public void toDishView() {
		setRadioGroupCheckedById(R.id.dishes_rb);
		List<Category> categories = theGlobalParam.getLsCategoriesByTime();
		if ((categories == null) || (categories.size() <= 0)) {
			Log.i(TAG, "categories is empty.");
		} else {
			Category category = theGlobalParam.getLsCategoriesByTime().get(0);
			changeToDishViewByCategoryID(category.getCategory_id());
		}
	}

	/**
	 * A zero count hides the badge and also moves to the dish tab through toDishView. Other counts
	 * are shown padded, so 3 appears as "  3  ".
	 */
	public void changeDishNum(int dish_num) {
		if (dish_num == 0) {
			dish_num_tv.setVisibility(View.GONE);
			dish_num_tv.setText("");
			toDishView();
		} else {
			dish_num_tv.setVisibility(View.VISIBLE);
			dish_num_tv.setText("  " + dish_num + "  ");
		}
	}

	String tmpTableName;
	int tmpTableId;

	public void changeTableNum(String tableName, int tableId, String order_code) {//选台
		// Stores the pending table; GlobalParam receives it only when handler code 3 runs.
		tmpTableName = tableName;
		tmpTableId = tableId;
		httpdUtil.sendMobileAskTableInfo(tableId, order_code);
	}

	/**
	 * Opens a new named table. fix_cost is set only when Uiset enables a fixed cost and
	 * GlobalParam forces it, no active code is sent, and the table id is the fixed value -5.
	 * Nothing is sent when httpdUtil is null.
	 */
	public void addNewTable(String table_name, int people_num) {
		Log.i(TAG, "addNewTable:" + table_name + ";" + people_num);
		if (httpdUtil != null) {
			String uname = dbView.queryNetWorkSetStaffInfo();
			Uiset uiset = dbView.queryUiset();
			fix_cost = false;
			activecode = "";
			int is_fix_cost = uiset.getFix_cost();
			Log.i(TAG, "is_fix_cost:" + is_fix_cost);
			if (is_fix_cost == 1) {
				int is_force = theGlobalParam.getIs_force_fixcost();
				Log.i(TAG, "is_force:" + is_force);
				if (is_force == 1) {
					Log.i(TAG, "強制收取固定費用");
					fix_cost = true;
				}
			}
			int fixcost_boolean = 0;
			if (fix_cost) {
				fixcost_boolean = 1;
			}

			httpdUtil.sendMobileOpenTable(theGlobalParam.getCurroom(), -5, activecode, "" + people_num, uname, fixcost_boolean, table_name);
		}
	}

	public void intoTable(int tableId) {//进入菜单页
		// Uses the table name already held in GlobalParam rather than one passed in.
		tmpTableName = theGlobalParam.getTableName();
		tmpTableId = tableId;
		Log.i(TAG, "intoTable:" + tmpTableName + ";Id:" + tmpTableId);
		httpdUtil.sendMobileAskTableInfo(tableId);
	}

	/**
	 * Passes error_code to handler code 14, which appends it to the open-table-failed toast.
	 */
	public void openTableFailed(String error_code) {
		Log.i(TAG, "openTableFailed,error_code:" + error_code);
		Message msg = new Message();// 通知处理线程需要取得任务
		msg.what = 14;
		Bundle bnd = new Bundle();
		bnd.putString("error_code", error_code);
		msg.setData(bnd);
		myHandler.sendMessage(msg);

	}

	/**
	 * Opens Synclocaldata for a result with request code 1010, passing renovateType along.
	 */
	public void reloadData(int renovateType) {
		Intent intent = new Intent(this, Synclocaldata.class);
		intent.putExtra("renovateType", renovateType);
		startActivityForResult(intent, 1010);
	}

	/**
	 * Data counts as present when at least one room is stored.
	 */
	public boolean isHaveData() {
		if ((dbView.queryRoom() == null) || (dbView.queryRoom().size() == 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Screen position of the cart marker, used as the animation's target.
	 */
	public int[] getCartPos() {
		int[] xy = new int[2];
		cartpos_tv.getLocationOnScreen(xy);
		return xy;
	}

	/**
	 * Updates the badge first. Then, 10 ms later, it shows "+n" starting 50 px above the touch
	 * point and moves it toward the cart over one second, hiding it at the end. xy2 is changed in
	 * place, so the caller's array loses 50 from its y value.
	 */
	public void doAnim(final int dish_num, final int[] xy2) {
		if (!dish_num_tv.getText().toString().isEmpty()) {
			Integer.parseInt(dish_num_tv.getText().toString().trim());
		}
		changeDishNum(dish_num);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				xy2[1] -= 50;
				dish_num_anim.setVisibility(View.VISIBLE);
				dish_num_anim.setText("+" + dish_num);
				xy = getCartPos();
				Animation an = new TranslateAnimation(Animation.ABSOLUTE, xy2[0], Animation.RELATIVE_TO_SELF, (xy[0] - xy2[0]),
						Animation.ABSOLUTE, xy2[1], Animation.RELATIVE_TO_SELF, (xy[1] - xy2[1]));
				an.setZAdjustment(Animation.ZORDER_TOP);
				an.setDuration(1000);
				dish_num_anim.startAnimation(an);
				an.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dish_num_anim.setVisibility(View.INVISIBLE);
					}
				});
			}
		}, 10);
	}

	/**
	 * Runs on the main thread with the codes posted by the callbacks above; each case performs one
	 * UI action.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Code 0 sets breconn, clears the cart and table, returns to table selection
					// and reconnects.
					breconn = true;
					// 斷線清除資料
					theGlobalParam.setOrderInCart(null);
					changeDishNum(0);
					EmptyTableName();
					setRadioGroupCheckedById(R.id.user_rb);
					changeToAboutView();
					connServer(gip, gport);

					break;
				case 1:// 更新菜单
					startActivity(new Intent(MainActivity.this, Synclocaldata.class));
					break;
				case 2:// 展示连接成功
					Log.i(TAG, "顯示成功登入的Toast信息");
					Toast.makeText(MainActivity.this, getString(R.string.toast_success_login), Toast.LENGTH_SHORT).show();
					httpdUtil.sendMobileCallService();
					break;
				case 3:// 切换到点菜的界面
					// Code 3 commits the pending table to GlobalParam and shows it. Long names
					// here get 15sp with single spaces, unlike in updateCartData.
					theGlobalParam.setTableId(tmpTableId);
					theGlobalParam.SetTableName(tmpTableName);
					SetMenuPadding(280);
					changeDishNum(theGlobalParam.getInitDishNum());
					table_tv.setVisibility(View.VISIBLE);
					if (tmpTableName.length() > 3) {
						table_tv.setText(" " + tmpTableName + " ");
						table_tv.setTextSize(15f);
					} else {
						table_tv.setText("  " + tmpTableName + "  ");
						table_tv.setTextSize(16f);
					}
					Log.i(TAG, "succ to conn table");
					setRadioGroupCheckedById(R.id.dishes_rb);
					break;
				case 4:// 可开台弹出窗口
					// Code 4 shows the open-table dialog for GlobalParam's current table.
					final Dialog opentableDialog = new Dialog(MainActivity.this, R.style.dialog_addtion);
					opentableDialog.setContentView(R.layout.table_dialog);
					opentableDialog.setCanceledOnTouchOutside(false);
					final Button ok = (Button) opentableDialog.findViewById(R.id.ok);
					final Button cancel = (Button) opentableDialog.findViewById(R.id.cancel);
					final EditText et = (EditText) opentableDialog.findViewById(R.id.et_peoplenum);
					final CheckBox cb = (CheckBox) opentableDialog.findViewById(R.id.chksend);
					Uiset uiset = dbView.queryUiset();
					fix_cost = false;
					activecode = "";
					int is_fix_cost = uiset.getFix_cost();
					Log.i(TAG, "is_fix_cost:" + is_fix_cost);
					// A forced fixed cost is charged whatever Uiset says. The fixed-cost checkbox
					// appears only when Uiset enables a fixed cost and it is not forced.
					int is_force = theGlobalParam.getIs_force_fixcost();
					Log.i(TAG, "is_force:" + is_force);
					if (is_force == 1) {
						Log.i(TAG, "強制收取固定費用");
						fix_cost = true;
					}
					RelativeLayout chkfixcost_relaytive = (RelativeLayout) opentableDialog
							.findViewById(R.id.chkfixcost_relaytive);
					if (is_fix_cost == 1 && is_force == 0) {
						chkfixcost_relaytive.setVisibility(View.VISIBLE);
					} else {
						chkfixcost_relaytive.setVisibility(View.GONE);
					}
					CheckBox chkfixcost = (CheckBox) opentableDialog.findViewById(R.id.chkfixcost);
					chkfixcost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
							Log.i(TAG, "chkfixcost onCheckedChanged");
							if (arg1) {
								Log.i(TAG, "checkbox is checked.");
								fix_cost = true;
							} else {
								Log.i(TAG, "checkbox is unchecked.");
								fix_cost = false;
							}
						}
					});

					// With automatic codes, the send-code checkbox is hidden. rndcode then picks
					// the code: a random value from 1000 to 9999 (nextInt(9000) gives 0 to 8999)
					// or the company's active code.
					if (uiset.getAutocode() == 1) {
						cb.setVisibility(View.GONE);
						if (uiset.getRndcode() == 0) {
							activecode = (new SecureRandom().nextInt(9000) + 1000) + "";
						} else {
							activecode = theGlobalParam.getMycompany().getActive_code();
						}
					}

					// Otherwise, ticking the checkbox draws a fresh random code and unticking it
					// clears the code.
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
							if (arg1) {
								activecode = (new SecureRandom().nextInt(9000) + 1000) + "";
							} else {
								activecode = "";
							}
						}
					});
					// Cancel re-enables the caller's open button through the resetOpenStatus
					// broadcast and tells the POS the open was cancelled.
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.i(TAG, "onClick:cancel");
							istablenotopen = false;
							Log.i(TAG, "发送广播通知dialog恢复可以点击");
							Intent intent = new Intent("resetOpenStatus");
							intent.putExtra("data", "");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							httpdUtil.sendMobileCancelOpenTable(theGlobalParam.getCurtableId());
							opentableDialog.dismiss();
						}
					});
					ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Log.i(TAG, "onClick:ok");
							// Empty or non-positive input becomes "1", so "0" gives one person.
							// Non-numeric text shows a toast and keeps the dialog open.
							String personnum = et.getText().toString();
							if (personnum == null || personnum == "" || personnum.length() == 0) {
								personnum = "1";
							}
							try {
								if (Integer.parseInt(personnum) <= 0) {
									personnum = "1";
								}
							} catch (NumberFormatException e) {
								Toast.makeText(MainActivity.this, getString(R.string.toast_input_peoplenum), Toast.LENGTH_SHORT).show();
								return;
							}
							int tableid = theGlobalParam.getCurtableId();
							String uname = dbView.queryNetWorkSetStaffInfo();
							int fixcost_boolean = 0;
							if (fix_cost) {
								fixcost_boolean = 1;
							}
							httpdUtil.sendMobileOpenTable(theGlobalParam.getCurroom(), tableid,
									activecode, personnum, uname, fixcost_boolean, "");
							istablenotopen = false;
							opentableDialog.dismiss();
						}
					});
					opentableDialog.show();
					break;
				case 5:// 更新印表机
					ReloadSettingPrinter();
					break;
				case 6:
					// Code 6 means the table cannot open: it clears the guard and re-enables the
					// open button by broadcast.
					istablenotopen = false;
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("resetOpenStatus"));
					Toast.makeText(MainActivity.this, "The table can't open.", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Log.i(TAG, "彈出窗口詢問是否要更新訂單");
					// Code 7 asks whether to reload the order; OK re-requests table info for the
					// pending table with an empty order code.
					final Dialog updateOrderDialog = new Dialog(MainActivity.this, R.style.dialog_addtion);
					updateOrderDialog.setContentView(R.layout.refresh_orderinfo_dialog);
					final Button okBtn = (Button) updateOrderDialog.findViewById(R.id.ok);
					final Button cancelBtn = (Button) updateOrderDialog.findViewById(R.id.cancel);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.i(TAG, "onClick:cancelBtn");
							Log.i(TAG, "cancel update order info");
							updateOrderDialog.dismiss();
						}
					});
					okBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Log.i(TAG, "onClick:okBtn");
							Log.i(TAG, "reload this table order info->tablename:" + tmpTableName + ";tableid:"
									+ tmpTableId);

							changeTableNum(tmpTableName, tmpTableId, "");
							updateOrderDialog.dismiss();
						}
					});
					updateOrderDialog.show();
					break;
				case 8://刷新订单数据
					refreshCartData();
					break;
				case 9:
					updateCartData();
					break;
				// Code 10 resets to table selection like code 0, but does not reconnect.
				case 10:
					Log.i(TAG, "handle 10:切换为选台的界面");
					theGlobalParam.setOrderInCart(null);
					changeDishNum(0);
					EmptyTableName();
					setRadioGroupCheckedById(R.id.user_rb);
					changeToAboutView();
					break;
				case 11:
					Toast.makeText(MainActivity.this, getString(R.string.toast_doubleback_close), Toast.LENGTH_SHORT).show();
					break;
				case 13:
					Log.i(TAG, "提示連接失敗！");
					Toast.makeText(MainActivity.this, getString(R.string.toast_failed_login), Toast.LENGTH_SHORT).show();
					break;
				case 14:
					Log.i(TAG, "open table failed!");

					Toast.makeText(MainActivity.this,
							getString(R.string.toast_failed_opentable) + msg.getData().getString("error_code"),
							Toast.LENGTH_SHORT).show();
					break;
				case 15:
					Log.i(TAG, "handler15:show orderpay service dialog");
					showServiceCallDialog();
					break;
				case 16:
					Toast.makeText(MainActivity.this, getString(R.string.entercode), Toast.LENGTH_SHORT).show();
					break;
				case 17:
					Toast.makeText(MainActivity.this, getString(R.string.dialog_not_login_pos), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};
	Timer saftytimer;
	TimerTask saftytask = new TimerTask() {
		@Override
		public void run() {
			// Runs every second on the Timer's thread. UI work and reconnects go through myHandler
			// code 0, while the weekday filters are rebuilt directly on this thread.
			mTime++;
			// Not while the settings are shown: a retry goes back to the tables, and saving the POS address there connects.
			if (!bscreenoff && !theGlobalParam.getIsOnline() && !tryConnecting && which_view != VIEW_SETTING) {
				Log.i(TAG, "重新連接設備");
				myHandler.sendEmptyMessage(0);
			}
			// On the first tick and every 600th tick (ten minutes), the weekday filters are
			// rebuilt, but only once the day has passed zeroTime. Rebuilding moves zeroTime to the
			// new day's end, so this happens once a day.
			if (mTime == 1 || mTime >= 600 && mTime % 600 == 0) {
				Date curDate = new Date(System.currentTimeMillis());
				long nowTime = curDate.getTime() / 1000;
				if (nowTime > zeroTime) {
					getMenuTimeByDay();// 重新获取每个有效菜单时间
					getHappyHourByDay();// 重新获取有效价格时间
				}
			}
			// Every hour the log age is checked and mTime restarts at 0. The next tick is 1 again,
			// which also runs the day check above.
			if (mTime % 3600 == 0) {
				theGlobalParam.checkLogCreateTime();
				mTime = 0;
			}
		}

	};

	/**
	 * Code 0 rebuilds the category list; code 1 reopens the current category when one has been
	 * chosen.
	 */
	Handler refreshmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 用于刷新Categori
			if (msg.what == 0) {
				DishTypeFragmentRefresh();
			} else if (msg.what == 1) {
				Log.i(TAG, "refreshmHandler::" + curCategoryID);
				if (curCategoryID > 0) {
					changeToDishViewByCategoryID(curCategoryID);

				}

			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Any message returns to the table-selection tab.
	 */
	private Handler reShowhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage");
			setRadioGroupCheckedById(R.id.user_rb);// 跳回选台
		}

	};

	/**
	 * Runs the destroy cleanup, finishes the activity and ends the process.
	 */
	public void desctoryApp() {
		Log.i(TAG, "desctoryApp");
		onDestroy();
		this.finish();
		System.exit(0);
	}

	private static Boolean isExit = false;
	Timer tExit = new Timer();

	/**
	 * A first Back press arms isExit and shows a toast, and a timer disarms it after 2000 ms. A
	 * second press within that time runs cleanup and ends the process. Every key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// 避免误触有延时退出程式
			Log.i(TAG, "雙擊後退鍵退出程序");
			if (!isExit) {
				Log.i(TAG, "第一次點擊後退鍵");
				isExit = true;
				Toast.makeText(this, getString(R.string.toast_doubleback_close), Toast.LENGTH_SHORT).show();

				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				Log.i(TAG, "第二次點擊後退鍵");
				onDestroy();
				this.finish();
				System.exit(0);
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops screen monitoring, unbinds each MQTT connection only if its bind succeeded,
		// cancels the safety timer and closes the socket.
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (this.mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
		}
		Log.i(TAG, "MqttServiceintent2Bind:" + MqttServiceintent2Bind);
		if (MqttServiceintent2Bind && mqttServiceintentConn2 != null) {
			unbindService(mqttServiceintentConn2);
		}
		if (isBound) {
			unbindService(mqttServiceintentConn);
		}
		if (saftytimer != null) {
			saftytimer.cancel();
		}
		CloseSocket();

	}

	private SlidingMenu menu_new;
	View menu_page;

	/**
	 * Only stores the value; the menu width set in initValues is not recomputed.
	 */
	public void SetMenuPadding(int v) {
		menuPadding = v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initValues needs the views from setContentView. theGlobalParam and the database helpers
		// must exist before the queries below; the radio listener only reads them later, once a
		// tab changes.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initValues();
		theGlobalParam = (GlobalParam) this.getApplication();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		testintitUI();
		theGlobalParam.setIsOnline(false);
		theGlobalParam.setCurOrderCode("");
		theGlobalParam.setRelate_tableid(0);
		dbView = DBView.getInstance(MainActivity.this);
		dbManager = DBManager.getInstance(this);
		androidId = theGlobalParam.getTheAndroidId();
		httpdUtil = new httpdUtil(this);

		Uiset uiset = dbView.queryUiset();
		theGlobalParam.setUiSet(uiset);
		boolean order_code_mode = false;
		// Order-code mode needs both the Uiset flag and a menu in GlobalParam.
		if (uiset.getOrder_code_mode() == 1) {
			if (theGlobalParam.getHasMenu() == 1) {
				order_code_mode = true;
			}
		}
		Log.i(TAG, "order_code_mode:" + order_code_mode);
		theGlobalParam.setOrder_code_mode(order_code_mode);

		if (uiset.getSet_combo() == 1) {
			theGlobalParam.setDishComboList(dbView.queryDishCombo());
		}

		theGlobalParam.getSystemMessage(this);
		String systemInfo = "DeviceID:" + androidId;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		systemInfo += ";DisplayMetrics:" + dm.widthPixels + "*" + dm.heightPixels;
		Log.i(TAG, "SystemInfo:" + systemInfo);
		// bDataEmpty starts true, so tabs stay on settings until initDataFromDB finds printers.
		bDataEmpty = true;
		bconn = false;
		breconn = false;
		SetMenuPadding(0);
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
		});
		zeroTime = getZeroTime();

		Resources resources = getResources();
		config = resources.getConfiguration();
		// Country TW or CN selects language 1 and any other selects 0; zh_TW gives 1, en_US gives
		// 0.
		String langStr = config.locale.getCountry();
		if (langStr.equalsIgnoreCase("TW") || langStr.equalsIgnoreCase("CN")) {
			// ch_tw
			theGlobalParam.setCurlanguage(1);
		} else {
			theGlobalParam.setCurlanguage(0);
		}
		lang = theGlobalParam.getCurlanguage();

		printerList = dbView.queryPrinter();
		// With stored rooms, the data is loaded and table selection is shown; otherwise only the
		// settings screen is reachable.
		if (isHaveData()) {
			Log.i(TAG, "isHaveData");
			initDataFromDB();
			initViewsData();
			initCategoryListview();
			// 有数据不进入设置画面
		} else {
			setRadioGroupCheckedById(R.id.setting_rb);
			changeToSettingView();
		}

		mydish_rb = (RadioButton) findViewById(R.id.mydish_rb);
		dish_num_anim = (TextView) findViewById(R.id.dish_num_anim);
		cartpos_tv = (TextView) findViewById(R.id.cartpos_tv);
		// table_tv is looked up only now, after initViewsData, which does not touch it.
		table_tv = (TextView) rlRelativeLayout.findViewById(R.id.table_tv);
		dish_num_anim.setVisibility(View.INVISIBLE);

		theGlobalParam.uploadLogZip(true);
		// The sliding menu is attached five seconds later, and until then scrollToMenu,
		// scrollToContent and DishTypeFragmentRefresh do nothing. The layout set first is replaced
		// by an inflated copy whose category list gets the usual callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				menu_new = new SlidingMenu(MainActivity.this);
				menu_new.setMode(SlidingMenu.LEFT);// 设置滑动模式
				menu_new.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置滑动模式
				menu_new.setShadowWidthRes(R.dimen.shadow_width);
				menu_new.setShadowDrawable(R.drawable.shadow);
				menu_new.setSecondaryShadowDrawable(R.drawable.shadow_right);
				menu_new.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置显示宽度度
				menu_new.setFadeDegree(0.35f);// 设置fade的程度
				menu_new.attachToActivity(MainActivity.this, SlidingMenu.SLIDING_CONTENT);
				menu_new.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				menu_new.setMenu(R.layout.menu_layout);
				// 加载并设置左边布局方法====================================================
				inflater = getLayoutInflater();
				menu_page = inflater.inflate(R.layout.menu_layout, null);
				category_listview_new = (ListView) menu_page.findViewById(R.id.category_listview);
				CategoryListviewAdapter categoryListviewAdapter = new CategoryListviewAdapter(getApplicationContext());
				category_listview_new.setAdapter(categoryListviewAdapter);
				categoryListviewAdapter.setOnCategoryChangedListener(new OnCategoryChange() {
					@Override
					public void onCategoryChange(Category category, int postion) {
						changeToDishViewByCategoryID(category.getCategory_id());
						doByMyself = true;
						setRadioGroupCheckedById(R.id.dishes_rb);
						scrollToContent();
					}
				});
				menu_new.setMenu(menu_page);
			}
		}, 5000);

		try {
			jhttp = new JHTTP();
			jhttp.start();
			Log.i(TAG, "jhttp start");
		} catch (IOException e) {
			e.printStackTrace();
		}
		postTest();
		// For user 42 the log topic is "uploadLog/Mobile/42". The second MQTT service is bound
		// whether or not a user is logged in.
		if (theGlobalParam.getLoginUserId() > 0) {
			subscriptionTopic2 = "uploadLog" + "/Mobile" + "/" + theGlobalParam.getLoginUserId();
		}
		Log.i(TAG, "mqttServiceintentConn2 start.");
		MqttServiceintent2 = new Intent(this, MqttService.class);
		MqttServiceintent2Bind = bindService(MqttServiceintent2, mqttServiceintentConn2, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "MqttServiceintent2Bind:" + MqttServiceintent2Bind);
		// On Android 6.0 and later, when GlobalParam reports missing permissions, write access to
		// external storage is requested if not yet granted. The return only ends onCreate, which
		// has no later steps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!theGlobalParam.checkPermissions()) {
				// 需要再次检查权限
				Log.i(TAG, "需要再次检查权限");

				int REQUEST_CODE_CONTACT = 101;
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				Log.i(TAG, "permissions size:" + permissions.length);

				for (String str : permissions) {
					if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
						//申请权限
						Log.i(TAG, "申请写入文件的权限");

						requestPermissions(permissions, REQUEST_CODE_CONTACT);
						return;
					}
				}
			}
		}
	}

}
