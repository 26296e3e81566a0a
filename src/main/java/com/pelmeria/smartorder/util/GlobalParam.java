/*
 * Android Application object that, on start, sends logcat output into a log.txt file on external
 * storage and registers a crash handler. It then serves as the app's shared in-memory store for
 * menu data, rooms, tables, printers, the current order and the cart of OrderDetail entries. Lists
 * are installed through setters and searched linearly by id or name, and several lookups walk
 * their list without a null check, so the matching setter must run first. Combo entries in the
 * cart are grouped through md5 links between a head entry and its children, and cart totals are
 * rounded to the decimal places held in the Uiset. It also bundles helpers for log upload and
 * cleanup, zip and unzip, MD5 signatures, JSON field reading, server URLs from a cached or stored
 * host, MQTT publishing and weekday and time conversion.
 */
package com.pelmeria.smartorder.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeria.model.Category;
import com.pelmeria.model.ComboCategoryItem;
import com.pelmeria.model.Company;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishCombo;
import com.pelmeria.model.MenuTime;
import com.pelmeria.model.NetWorkSet;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.OrderPay;
import com.pelmeria.model.Printer;
import com.pelmeria.model.Room;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.Table;
import com.pelmeria.model.Uiset;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.CrashHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.branedor.client.SmartLobbyClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * Android creates one instance per process before any activity, so every field here is shared
 * state that lives as long as the process.
 */
public class GlobalParam extends Application {
	private static final String TAG = "GlobalParam";
	private int    tableId;
	private String tableName;
	private String code;
	private String user;
	private String pwd;
    private String userEncode;
    private String pwdEncode;
	private int curlanguage=0; //当前程序使用的语言

	private Uiset uiSet;//配置
	
	///////////////////////// Restaurant /////////////////////////
	private List<Category> lsCategory;
	private List<SubDish> lsSubdish;
	List<SubDishGroup> subDishGroups;
	private List<Dish> lsDish;
	private List<Room> lsRoom;
	private List<Table> lsTableInfo; //所有的台位的信息
    /**
     * Two separate OrderPay slots: MyOrderPays is the one that getMyOrderPays returns and
     * updateOrderPayStatuByForm changes, while the three updateOrderPayDiscount methods change
     * only currentOrderPay.
     */
    private OrderPay MyOrderPays;
    private OrderPay currentOrderPay;
    private List<DishCombo> dishComboList;
	private List<Printer> lsPrinter;
	private Printer mainPrinter;

	//根据时间过滤出的category
	private List<Category> lsCategoriesByTime = null;
	/// 是否离线状态
    private boolean boffline =false; //连接检测
    private boolean bPrnOnline=false; //打印机联机状态
    private boolean canorder;
	private List<MenuTime> lsMenutime;
	/**
	 * Cached server host. getServerUrl and getServerUrl2 both read it first and fill it from the
	 * database when it is null or empty, so changing it moves both URLs at once.
	 */
	private String newWorkIP;
	private String curOrderId=null; //当前正在操作的订单编号（桌上有订单）
	private String dollarSign; //货币符号
	private boolean hasOldData=false;
	private Table curTable;
	private boolean isfinishSendOrder = true;	//判断发送订单是否结束

	private boolean isLabeled = false;//判断桌位是否已经贴标。
	private int curtableId = 0;//当前桌位
	private String curroom="";//当前餐厅区域
	private int initDishNum = 0;//初始的还未取消完起菜数量
    private int is_force_fixcost = 0; // 是否强制套餐选项项目设定价格
    private int menuversion = 0;
    private boolean order_code_mode =false; //订单编号模式
    private int hasMenu  = 0;  //是否选择营业体
    private String curOrderCode;  //当前订单code
    private int relate_tableid = 0;  //关联桌位

    /**
     * Counter advanced by plusHeartdelay and reset through setHeartdelay; this class does nothing
     * else with it.
     */
    private int heartdelay = 0;

	private SmartLobbyClient soClient = null;
	private boolean isPrint = false;//是否需要打印


	///////////////////////// Restaurant End/////////////////////////
	String androidid=""; //保留字段
	/**
	 * These max Id values are plain holders: this class only stores and returns them and never
	 * derives or checks them.
	 */
	private int maxRoomId=0;
	private int maxPrinterId=0;
	private int maxTableId=0;
	private int maxUserId=0;
	private int maxPaymentId=0;
    private int maxCategoryId=0;
    private int maxDishId=0;
    private int maxDishAdditionId=0;
    private int maxMenutimeId=0;
    private int maxHappyHourId=0;
    private int maxCategoryCnId=0;
    private int maxDishCnId=0;
    private int maxDishAdditionCnId=0;
    private int maxMenutimeCnId=0;
    private int maxHappyHourCnId=0;
	/**
	 * Stays -1 until setLoginUserId(int) stores an id; uploadLogZip puts the current value into
	 * the upload query string.
	 */
	int loginUserId = -1;
	NetWorkSet netWorkSet; //数据库服务IP和端口
    Category nowCategory = null;

    private MqttAndroidClient mqttAndroidClient;
    private String subscriptionTopic;

    /**
     * the downloaded small image of the restaurant
     */
    private Bitmap restaurantImg;
	//将从PHP服务器查询出的餐馆信息存放在这里
	Company mCompany;
    /**
     * $lsOrderDetail 目录
     */
    List<OrderDetail> orderInCart = null;
	/**
	 * Day stamp in yyyyMMdd form from the last checkLogCreateTime call. It is empty until that
	 * method first runs, which makes the first call only record the day.
	 */
	public String logCreateDate="";
	/**
	 * Handle of the running logcat writer started in onCreate or checkLogCreateTime, kept so a day
	 * change can stop it before a new one starts. It stays null if external storage was not
	 * writable at start.
	 */
	private Process logcatProcess;

    @Override
    public void onCreate() {
    //当应用程序被启动之时,首先被执行
        super.onCreate();

	    Log.i(TAG, "GlobalParam:: onCreate");
	    //将log信息写入log.txt的文件
	    if(isExternalStorageWritable()) {
		    File logDirectory = getLogFolder();
		    File logFile = new File(logDirectory, "log.txt");
		    Log.i("PHPDB","logFile:"+logFile);
		    try {
			    // The buffer is cleared and the old file removed first, so log.txt then holds only
			    // output from this start onward, each line timestamped by the -v time option.
			    Runtime.getRuntime().exec("logcat -c");//清空logcat
			    Runtime.getRuntime().exec("rm ./"+logFile);//删除原有的Log记录文件
			    logcatProcess = Runtime.getRuntime().exec("logcat -f "+logFile+" -v time ");
			    Log.i("PHPDB","写入日志文件中。");
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
	    } else {
		    isExternalStorageReadable();
	    }
	    Log.i("PHPDB","监控整个系统是否出现错误");
	    // The crash handler is registered whether or not log capture started.
	    CrashHandler crashHandler = CrashHandler.getInstance();
	    // 注册crashHandler
	    crashHandler.init(getApplicationContext());
    }

	/**
	 * 检查log创建日期，如果日期已变，就清空本地的log文件内容
	 */
	public void checkLogCreateTime() {
		Log.i(TAG,"checkLogCreateTime");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		String curDateStr = sdf2.format(curDate);
		Log.i(TAG,"curDateStr:"+curDateStr+";logCreateDate:"+logCreateDate);
		// A reset happens only when a day was already recorded and it differs from today. With
		// logCreateDate empty nothing is reset; a later call on the next day stops the old writer,
		// clears the buffer and starts a fresh log.txt.
		if(!curDateStr.equals(logCreateDate) && !logCreateDate.isEmpty()) {
			Log.i(TAG,"reset log file");
			File logDirectory = getLogFolder();
			File logFile = new File(logDirectory, "log.txt");
			Log.i(TAG,"logFile:"+logFile);
			try {
				// The previous writer is stopped before its file is removed and reopened.
				if (logcatProcess != null) logcatProcess.destroy();
				Runtime.getRuntime().exec("logcat -c");//清空logcat
				Runtime.getRuntime().exec("rm ./"+logFile);//删除原有的Log记录文件
				logcatProcess = Runtime.getRuntime().exec("logcat -f "+logFile+" -v time ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Recorded on every call, so the reset fires at most once per change of day.
		logCreateDate = curDateStr;
	}

	/**
	 * 上传log
	 */
	public void uploadLogZip(final boolean delLogFile) {
		// Runs on a new background thread because the HTTP post blocks; the caller gets no result
		// and is not told of success or failure.
		new Thread(new Runnable() {
			public void run() {
				Log.i("PHPDB","uploadLogZip start");
				String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";
				File logFile = new File(logDirectory, "log.zip");
				Log.i("PHPDB","ziplogFile:"+logFile);
				// Nothing is sent when log.zip is absent; this method does not build the archive
				// itself.
				if(!logFile.exists()) {
					Log.i("PHPDB","logFile is not exists!");
					return;
				}

				String url = "http://api.pos-service.example/upload_log.php?user_id="+getLoginUserId()+"&app=work_mobile";

				// On one of the developer networks the post goes to a test base URL instead,
				// chosen through getDebugApiUrl.
				if(isDevUser()) {
					url = getDebugApiUrl("http://dev.pos-service.example/api/")+"upload_log.php?user_id="+getLoginUserId()+"&app=work_mobile";
				}
				Log.i("PHDPB","api url:"+url);
				try (FileInputStream logIn = new FileInputStream(logFile)) {
					//创建连接对象
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);

					// 设置post请求的类型为二进制
					InputStreamEntity reqEntity =
							new InputStreamEntity(logIn, -1);

					// Length -1 together with chunked transfer streams the file without knowing
					// its size in advance.
					reqEntity.setContentType("binary/octet-stream");
					reqEntity.setChunked(true);
					httppost.setEntity(reqEntity);
					// 发送HTTP请求
					HttpResponse response = httpclient.execute(httppost);

					// 输出响应结果
					String htmlResult = "";
					int statusCode = response.getStatusLine().getStatusCode();
					// The archive is deleted only on status 200 with a non-empty entity whose text
					// is not the denial message, and only when delLogFile is true; any other
					// outcome leaves it in place.
					if (200 == statusCode) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							htmlResult = EntityUtils.toString(entity, "UTF-8");
							if (!htmlResult.equals("Access Denied.")) {
								if (delLogFile) {
									//删除log.zip
									boolean delResult = logFile.delete();
									Log.i("PHPDB", "log.zip delete:" + delResult);
								}
							}
						}
					} else {
						Log.e("GlobalParam", url + " code:" + statusCode + " ERROR!");
						htmlResult = "error";
					}
					Log.i("PHPDB","upload result:"+htmlResult);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 删除log 和crash 文件夹
	 */
	public void delLog() {
		// Removes log.txt and log.zip from the log folder and then the whole crash folder,
		// including the folder itself. A running logcat writer is not stopped here.
		Log.i(TAG,"delLog");
		String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";
		File logFile = new File(logDirectory, "log.txt");
		if(logFile.exists()) {
			boolean delResult = logFile.delete();
			Log.i(TAG,"logFile delete:"+delResult);
		}
		File zipFile = new File(logDirectory, "log.zip");
		if(zipFile.exists()) {
			boolean delResult = zipFile.delete();
			Log.i(TAG,"zipFile delete:"+delResult);
		}

		logDirectory = Environment.getExternalStorageDirectory() + "/posimage/crash";
		deleteAllFiles(logDirectory);
	}

	/**
	 * Depth-first delete: files first, subfolders by recursion, then the folder itself, since a
	 * directory must be empty before File.delete succeeds. A path that is a plain file is deleted
	 * directly, a missing path does nothing, and individual delete results are ignored.
	 */
	private void deleteAllFiles(String path) {
		Log.i(TAG,"deleteAllFiles:"+path);
		File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						deleteAllFiles(f.getPath());
					} else {
						f.delete();
					}
				}
			}
			file.delete();
		}
	}

	/**
	 * 手机系统信息
	 * @param context
	 * @return
	 */
	public String getSystemMessage(Context context) {
		//软件版本号
		String versionName = "";

		try {
			// Looks up a fixed package name rather than this context's own and returns only its
			// versionName. An empty name or a failed lookup both give an empty string; the model
			// and OS text is built only for the log.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.pelmeria.mobilesoc", 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String handSetInfo =
				"Device Model:" + android.os.Build.MODEL +
						",OS:" + android.os.Build.VERSION.RELEASE +
						",App Version:" + versionName;
		Log.i(TAG,"SystemInfo:"+handSetInfo);
		return versionName;
	}

	//外存储器是否可写
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts here, so a read-only mount gives false, while
		// isExternalStorageReadable also accepts it.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
			//读写
		}
		return false;
	}

	/**
	 * log文件夹，不存则创建
	 * @return log文件夹
	 */
	public File getLogFolder() {
		// mkdir creates one level at a time, so the parent folder is made before the log folder.
		// Results are not checked, so the returned folder may not exist if creation failed.
		File myAppDirectory = new File(Environment.getExternalStorageDirectory() + "/posimage");
		if(!myAppDirectory.exists()) {
			myAppDirectory.mkdir();
		}
		File logDirectory = new File(myAppDirectory + "/log");
		if (!logDirectory.exists()) {
			logDirectory.mkdir();
		}
		return logDirectory;
	}

	//外存储器是否可读
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Maps a discount percentage to its index in a list that steps by 5 from 100 down to 0: 100
	 * gives 0, 85 gives 3, 0 gives 20. A value not in the list, such as 87, also gives 0, the same
	 * as 100.
	 */
	public int GetDiscountPos(int discount) {
		//discount = 100 到 0;
		int[] totalDisscount ={100,95,90,85,80,75,70,65,60,55,50,45,40,35,30,25,20,15,10,5,0};
		int pos = 0;
		for(int i=0;i<totalDisscount.length;i++) {
			if(discount == totalDisscount[i]) {
				return i;
			}
		}
		return pos;
	}

	public boolean isIsfinishSendOrder() {
		Log.i("GlobalParam","isfinishSendOrder:"+isfinishSendOrder);
		return isfinishSendOrder;
	}

    /**
     * 向服务器提交下单时候，需要，用于判断下单是否成功。
     *
     * @param _isfinishSendOrder
     */
	public void setIsfinishSendOrder(boolean _isfinishSendOrder) {
		this.isfinishSendOrder = _isfinishSendOrder;
	}

	public int getHeartdelay() {
		return heartdelay;
	}

	public void setHeartdelay(int heartdelay) {
		this.heartdelay = heartdelay;
	}

	/**
	 * Adds one and returns the new value; after setHeartdelay(0) the first call returns 1.
	 */
	public int plusHeartdelay() {
		this.heartdelay += 1;
		return this.heartdelay;
	}

	public boolean isLabeled() {
		return isLabeled;
	}

	public void setLabeled(boolean labeled) {
		isLabeled = labeled;
	}

	public Uiset getUiSet() {
		return uiSet;
	}
	public void setUiSet(Uiset _uiSet) {
		uiSet=_uiSet;
	}

	public int getCurtableId() {
		return curtableId;
	}

	public void setCurtableId(int curtableId) {
		this.curtableId = curtableId;
	}

	public String getCurroom() {
		return curroom;
	}

	public void setCurroom(String curroom) {
		this.curroom = curroom;
	}

	public int getInitDishNum() {
		return initDishNum;
	}

	public void setInitDishNum(int initDishNum) {
		this.initDishNum = initDishNum;
	}

	public SmartLobbyClient getSoClient() {
		return soClient;
	}

	public void setSoClient(SmartLobbyClient soClient) {
		this.soClient = soClient;
	}

	public boolean isHasOldData() {
		return hasOldData;
	}
	public void setHasOldData(boolean hasOldData) {
		this.hasOldData = hasOldData;
	}
	public Table getCurTable() {
		return curTable;
	}
	public void setCurTable(Table curTable) { this.curTable=curTable;}
	public boolean isBoffline() {
		return boffline;
	}
	public void setBoffline(boolean boffline) {
		this.boffline = boffline;
	}
	public List<Category> getLsCategoriesByTime() {
		return lsCategoriesByTime;
	}

	public void setLsCategoriesByTime(List<Category> lsCategoriesByTime) {
		this.lsCategoriesByTime = lsCategoriesByTime;
	}
	
	
	public String getDollarSign() {
		return dollarSign;
	}
	
	public void setDollarSign(String dollarSign) {
		this.dollarSign = dollarSign;
	}
	
	public boolean isCanorder() {
		return canorder;
	}
	
	public void setCanorder(boolean canorder) {
		this.canorder = canorder;
	}
	
	
	public boolean isbPrnOnline() {
		return bPrnOnline;
	}
	
	public void setbPrnOnline(boolean bPrnOnline) {
		this.bPrnOnline = bPrnOnline;
	}
	
	public List<Printer> getLsPrinter() {
		return lsPrinter;
	}
	public void setLsPrinter(List<Printer> _ls) {
		lsPrinter=_ls;
	}
	
	public Printer getMainPrinter() {
		return mainPrinter;
	}
	/**
	 * Picks the first printer in lsPrinter with this id. If lsPrinter is null or no id matches,
	 * mainPrinter keeps its previous value, so setLsPrinter must come first.
	 */
	public void setMainPrinter(int printid) {
		if(lsPrinter==null){
			Log.i("全局", "lsPrinter==null");
			return;
		}
		
		Iterator<Printer> itPrn=lsPrinter.iterator();
		while (itPrn.hasNext()) {
			Printer prn=itPrn.next();
			if(prn.getPrinter_id()==printid){
				mainPrinter=prn;
				break;
			}
		}
		
	}	
	
	/**
	 * Linear search for the first printer with this id; null when the list is unset or nothing
	 * matches.
	 */
	public Printer GetPrinterById(int printerid){
		if(lsPrinter==null) return null;

		Iterator<Printer> itPrn=lsPrinter.iterator();
		while (itPrn.hasNext()) {
			Printer prn=itPrn.next();
			if(prn.getPrinter_id()==printerid){
				return prn;
			}
		}

		return null;
	}
	/**
	 * use in get dish view by category
	 * @param cid category id
	 * @return
	 */
	public List<Dish> getDishByCategory(int cid){
		// Iterates lsDish directly, so setLsDish must have run first. Returns a new list in lsDish
		// order, empty when no dish has this category.
		Dish d;
		List<Dish> ls=new ArrayList<Dish>();
		Iterator<Dish> it=lsDish.iterator();
		while (it.hasNext()) {
			d=it.next();
			if(d.getCategory_id()==cid) ls.add(d);
		}
		return ls;
	}
	
	/**
	 * use in get dish print_name by dish_id
	 * @param dishid
	 * @return
	 */
	public String GetDishPrintNameByDishid(int dishid){
		// Gives an empty string, not null, when no dish has this id; the first match wins if ids
		// repeat. Needs lsDish to be set.
		Dish d;
		Iterator<Dish> it=lsDish.iterator();
		while (it.hasNext()) {
			d=it.next();
			if(d.getDish_id()==dishid) return d.getPrint_name();
		}
		return "";
	}
	
	/**
	 * 获取厨房带的打印机
	 * @return
	 */
	public List<Printer> getLsKitchenPrinter(){
		List<Printer> lsKitchenPrinter=new ArrayList<Printer>();

		Log.i("GlobalParam", "mainPrinter==null?"+(mainPrinter==null)+";lsPrinter==null?"+(lsPrinter==null));
		// Returns null, not an empty list, when either the printer list or the main printer is
		// missing.
		if(lsPrinter==null||mainPrinter==null) return null;
				
		Iterator<Printer> itPrn=lsPrinter.iterator();
		while (itPrn.hasNext()) {
			Printer prn=itPrn.next();
			// Names are compared ignoring case, so every printer sharing the main printer's name
			// is left out, not only the main one: printers named A, a and B with main A give just
			// B.
			if(prn.getPrinter_name().equalsIgnoreCase(mainPrinter.getPrinter_name())){
				
			}else{
				lsKitchenPrinter.add(prn);
			}
		}

		return lsKitchenPrinter;
	}
	
	/**
	 * get OrderPay info for Restaurant to prepare Print
	 * @return
	 */
	public OrderPay getMyOrderPays() {
		return MyOrderPays;
	}
	
	public void setOrderPays(OrderPay tmpOrderPay) {
		this.MyOrderPays=tmpOrderPay;
	}

	public void updateOrderPayDiscountType(int discount_type) {
		Log.i("GlobalParam","updateOrderPayDiscountType:"+discount_type);
		// The discount updates touch only currentOrderPay and do nothing while it is null.
		if(currentOrderPay!=null)
			currentOrderPay.setDiscount_type(discount_type);
	}

	public void updateOrderPayDiscountReal(BigDecimal discount_real) {
		Log.i("GlobalParam","updateOrderPayDiscountReal:"+discount_real);
		if(currentOrderPay!=null)
			currentOrderPay.setDiscount_real(discount_real);
	}

    /**
     * 更新 discount数据
     *
     * @param discount
     */
	public void updateOrderPayDiscount(int discount) {
		Log.i("GlobalParam","updateOrderPayDiscount:"+discount);
		if(currentOrderPay!=null)
			currentOrderPay.setDiscount(discount);
	}

    /**
     * @param orderid
     * @param status 更新本地的订单状态
     */
	public void updateOrderPayStatuByForm(String orderid,int status) {
		// Acts on MyOrderPays, not currentOrderPay. Order ids are compared ignoring case, and a
		// different id leaves the status unchanged.
		if(MyOrderPays==null) return;

		if(MyOrderPays.getOrder_id().equalsIgnoreCase(orderid)) {
			MyOrderPays.setStatus(status);
		}
	}

    /**
     * 通过dish_id获取菜品
     *
     * @param dishid
     * @return
     */
	public Dish getDishByDishid(int dishid) {
		Dish d;
		// Returns null for an unknown id; lsDish must be set before the call.
		Iterator<Dish> it=lsDish.iterator();
		while (it.hasNext()) {
			d=it.next();
			if(d.getDish_id()==dishid) return d;
		}
		return null;
	}

	public boolean getIsPrint() {return isPrint;}
	public void setIsPrint(boolean isPrint) {this.isPrint = isPrint;}

	/**
	 * 获取区域信息
	 * @return
	 */
	public List<Room> getLsRoom() {
		return lsRoom;
	}
	public void setLsRoom(List<Room> lsRoom) {
		this.lsRoom = lsRoom;
	}
	/**
	 * 获取台座信息
	 * @return
	 */
	public List<Table> getLsTableInfo() {
		return lsTableInfo;
	}
	public void setLsTableInfo(List<Table> lsTableInfo) {
		this.lsTableInfo = lsTableInfo;
	}
	
	public String getTableName(int tid){
		// Walks lsTableInfo without a null check, so setLsTableInfo must run first; an unknown id
		// gives an empty string.
		Iterator<Table> itTbl=lsTableInfo.iterator();
		while (itTbl.hasNext()) {
			Table tbl=itTbl.next();
			if(tbl.getM_tableid()==tid) return tbl.getM_tablename();
		}
		
		return "";
	}
	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId){
		this.tableId=tableId;
	}

	public String getTableName() {
		return tableName;
	}
	public void SetTableName(String tablename){
		this.tableName=tablename;
	}
	public String getCode() {
		return code;
	}
	
	/**
	 * 获取指定区域的台位
	 * @param roomname
	 * @return
	 */
	public List<Table> getTablesByRoom(String roomname){
		List<Table> lsTableByRoom = new ArrayList<Table>();
		Table tbl;
		// Returns null for an unset or empty table list, but an empty list when tables exist and
		// none match. The room name must match exactly, including case.
		if(lsTableInfo==null||lsTableInfo.size()==0) return null;
		Iterator<Table> itTable=lsTableInfo.iterator();
		while (itTable.hasNext()) {
			tbl=itTable.next();
			if(tbl.getM_tableroom().equals(roomname)) lsTableByRoom.add(tbl);
		}
		return lsTableByRoom;
	}
	
	/**
	 * 获得当前点击的菜单项
	 * @return
	 */
	public Category getNowCategory() {
		return nowCategory;
	}
	public void setNowCategory(Category nowCategory) {
		this.nowCategory = nowCategory;
	}
	public void setCode(String code){
		this.code=code;
	}
	public String getCurOrderId(){return curOrderId;}
	public void setCurOrderId(String curOrderId){this.curOrderId=curOrderId;}

	
	public String getUserName(){return user;}	
	public void setUser(String user){this.user=user;}
	public String getPwd(){return pwd;}
	public void setPwd(String pwd){this.pwd=pwd;}
	public String getUserEncode() {
		return userEncode;
	}
	public void setUserEncode(String userEncode) {
		this.userEncode = userEncode;
	}
	public String getPwdEncode() {
		return pwdEncode;
	}
	public void setPwdEncode(String pwdEncode) {
		this.pwdEncode = pwdEncode;
	}
	public int getCurlanguage() {
		return curlanguage ;
	}
	public void setCurlanguage(int curlanguage) {
		this.curlanguage=curlanguage;
	}
	public List<Category> getLsCategory() {
		return lsCategory;
	}
	public void setLsCategory(List<Category> _ls) {
		lsCategory=_ls;
	}
	

	public List<SubDish> getLsSubdish() {
		return lsSubdish;
	}
	
	public void setLsSubdish(List<SubDish> _ls) {
		lsSubdish=_ls;
	}
	 public SubDish getSubDishBySubId(int subid){
		 SubDish sDish;
	    	if(lsSubdish==null) return null;
	    	Iterator<SubDish>itDish=lsSubdish.iterator();
			while (itDish.hasNext()) {
				sDish=itDish.next();
				if(sDish.getSubdish_id()==subid) return sDish;
			}
	    	return null;
	    }
	 
	 public void setSubDishGroup(List<SubDishGroup> _ls) {
		 Log.i("GlobalParam","setSubDishGroup");
		 this.subDishGroups = _ls;
	 }

	 public SubDishGroup getSubDishGroup(int groupid){
		 Log.i("GlobalParam","getSubDishGroup:"+groupid);
		 if(this.subDishGroups==null) return null;
		 Iterator<SubDishGroup> itg=this.subDishGroups.iterator();
		 while (itg.hasNext()) {
			 SubDishGroup sg = itg.next();
			 if(sg.getSubdish_group()==groupid) return sg;
		 }

		 return null;
	 }

	 public List<Dish> getLsDish() {
		return lsDish;
	}
	public void setLsDish(List<Dish> _ls) {
		lsDish=_ls;
	}
	
	
	
	public List<MenuTime> getLsMenutime() {
		return lsMenutime;
	}
	public void setLsMenutime(List<MenuTime> _ls) {
		lsMenutime=_ls;
	}
	
	

	public int getMaxHappyHourId() {
		return maxHappyHourId;
	}

	public void setMaxHappyHourId(int maxHappyHourId) {
		this.maxHappyHourId = maxHappyHourId;
	}

	public int getMaxHappyHourCnId() {
		return maxHappyHourCnId;
	}

	public void setMaxHappyHourCnId(int maxHappyHourCnId) {
		this.maxHappyHourCnId = maxHappyHourCnId;
	}

	public int getMaxCategoryCnId() {
		return maxCategoryCnId;
	}

	public void setMaxCategoryCnId(int maxCategoryCnId) {
		this.maxCategoryCnId = maxCategoryCnId;
	}

	public int getMaxDishAdditionCnId() {
		return maxDishAdditionCnId;
	}

	public void setMaxDishAdditionCnId(int maxDishAdditionCnId) {
		this.maxDishAdditionCnId = maxDishAdditionCnId;
	}

	public int getMaxDishCnId() {
		return maxDishCnId;
	}

	public void setMaxDishCnId(int maxDishCnId) {
		this.maxDishCnId = maxDishCnId;
	}

	public int getMaxMenutimeCnId() {
		return maxMenutimeCnId;
	}

	public void setMaxMenutimeCnId(int maxMenutimeCnId) {
		this.maxMenutimeCnId = maxMenutimeCnId;
	}

	public int getMaxTableId() {
		return maxTableId;
	}

	public void setMaxTableId(int maxTableId) {
		this.maxTableId = maxTableId;
	}

	public int getMaxCategoryId() {
		return maxCategoryId;
	}

	public void setMaxCategoryId(int maxCategoryId) {
		this.maxCategoryId = maxCategoryId;
	}

	public int getMaxDishAdditionId() {
		return maxDishAdditionId;
	}

	public void setMaxDishAdditionId(int maxDishAdditionId) {
		this.maxDishAdditionId = maxDishAdditionId;
	}

	public int getMaxDishId() {
		return maxDishId;
	}

	public void setMaxDishId(int maxDishId) {
		this.maxDishId = maxDishId;
	}

	public int getMaxMenutimeId() {
		return maxMenutimeId;
	}

	public void setMaxMenutimeId(int maxMenutimeId) {
		this.maxMenutimeId = maxMenutimeId;
	}

	public int getMaxPaymentId() {
		return maxPaymentId;
	}

	public void setMaxPaymentId(int maxPaymentId) {
		this.maxPaymentId = maxPaymentId;
	}

	public int getMaxPrinterId() {
		return maxPrinterId;
	}

	public void setMaxPrinterId(int maxPrinterId) {
		this.maxPrinterId = maxPrinterId;
	}

	public int getMaxRoomId() {
		return maxRoomId;
	}

	public void setMaxRoomId(int maxRoomId) {
		this.maxRoomId = maxRoomId;
	}

	public int getMaxUserId() {
		return maxUserId;
	}

	public void setMaxUserId(int maxUserId) {
		this.maxUserId = maxUserId;
	}
	

	/**
	 * 设置一下android id
	 * @return
	 */
	public String getTheAndroidId(){
		return androidid;
	}
	public void setTheAndroidId(String theAndroidId){
		this.androidid=theAndroidId;
	}
	/**
	 * This overload with no argument returns loginUserId unchanged, the same value as
	 * getLoginUserId.
	 */
	public int setLoginUserId(){
		return loginUserId;	
	}
	public void setLoginUserId(int loginUserId){
		this.loginUserId=loginUserId;
	}
	
	/**
	 * return the loginUserId
	 * @return
	 */
	public int getLoginUserId(){
		return loginUserId;
	}
	
	
     /** *****************************************************************网络参数参数*********************
     * @return 网络参数
     */
     public NetWorkSet getNetWorkSet() {
        return netWorkSet;
    }

    public void setNetWorkSet(NetWorkSet networkset) {
        this.netWorkSet =networkset;
    }

    ///////////////////////// restaurant company /////////////////////////
	/**
	 * set the mCompany
	 * @param company
	 */
	public void setMycompany(Company company){
		this.mCompany=company;
	}
	public Company getMycompany(){
		return mCompany;
	}

    public Bitmap getRestaurantImg() {
        return restaurantImg;
    }

    public void setRestaurantImg(Bitmap restaurantImg) {
        this.restaurantImg = restaurantImg;
    }

    public OrderPay getCurrentOrderPay() {
        return currentOrderPay;
    }

    public void setCurrentOrderPay(OrderPay currentOrderPay) {
        this.currentOrderPay = currentOrderPay;
    }
    ///////////////////////// 购物车中的菜品 /////////////////////////

	/**
	 * $orderInCart 是存放$lsOrderDetail的集合点
	 * @return
	 */
	public List<OrderDetail> getOrderInCart() {
		return orderInCart;
	}

    /**
     * 返回 comboLs 数据
     *
     * @return
     */
	public List<OrderDetail> getOrderInCartCombo() {
		Log.i(TAG,"getOrderInCartCombo");

		// uiSet is read without a null check, so setUiSet must run before this. With combos off,
		// the cart list itself is returned, not a copy.
		if(uiSet.getSet_combo() == 1) {//开启套餐
			Log.i(TAG,"set combo order list:"+(this.orderInCart==null?"null":"not null"));
			if (this.orderInCart == null) {
				return this.orderInCart;
			} else {
				Log.i(TAG,"读取顶级的菜色");
				List<OrderDetail> comboLs = new ArrayList<OrderDetail>();
				for (OrderDetail orderDetail : this.orderInCart) {
					Log.i(TAG,"orderDetail:"+orderDetail.getDish_name()+";"+orderDetail.getIs_combo());
					// The first pass keeps only top-level entries (is_combo 0); combo children are
					// not copied here.
					if(orderDetail.getIs_combo() == 0) {
						comboLs.add(orderDetail);
					}
				}
				Log.i(TAG,"comboLs size:"+comboLs.size());

				//在顶级菜色中，获取子订单的集合
				List<OrderDetail> comboLsAll = new ArrayList<OrderDetail>();
				for (OrderDetail orderDetail : comboLs) {
					comboLsAll.add(orderDetail);
					Log.i(TAG,"dishId:"+orderDetail.getDish_id());
					// A dish_id of -1 marks a combo head. Its children are the entries with
					// is_combo 1 whose parent_md5 equals the head's md5_sign, and they are placed
					// right after the head: cart [A, H(-1, sign s), B, c(1, parent s)] gives [A,
					// H, c, B].
					if(orderDetail.getDish_id() == -1) {//是套餐主菜色
						//获取其对应子订单
						List<OrderDetail> subComboLs = getSubComboOrderDetailsByMd5(this.orderInCart,orderDetail.getMd5_sign());
						if(subComboLs!=null && subComboLs.size()>0) {
							for (OrderDetail subOd : subComboLs) {
								if(subOd != null) {
									comboLsAll.add(subOd);
								}
							}
						}
					}
				}

				// Entries with is_combo 1 whose head is not in the cart are left out, and so are
				// entries with any is_combo other than 0 or 1.
				return comboLsAll;
			}

		} else {
			return this.orderInCart;
		}
	}

	/**
	 * Returns null only for a null list, otherwise a new, possibly empty list in cart order.
	 * getParent_md5 is called on every is_combo 1 entry, so those entries need a non-null
	 * parent_md5.
	 */
	public List<OrderDetail> getSubComboOrderDetailsByMd5(List<OrderDetail> ls, String parent_md5) {
		Log.i(TAG,"getSubComboOrderDetailsByOrder:"+parent_md5);
		if(ls == null) return null;

		List<OrderDetail> tmpLs = new ArrayList<OrderDetail>();
		for (OrderDetail orderDetail : ls) {
			Log.i(TAG,"isCombo:"+orderDetail.getIs_combo()+";"+orderDetail.getParent_md5()+";"+parent_md5);
			if(orderDetail.getIs_combo()==1 && orderDetail.getParent_md5().equals(parent_md5)) {
				tmpLs.add(orderDetail);
			}
		}
		return tmpLs;
	}

    public void setOrderInCart(List<OrderDetail> orderInCart) {
        this.orderInCart = orderInCart;
    }

    /**
     * Creates the cart on first use, so no emptyCart call is needed before the first append.
     */
    public void AppendCart(OrderDetail od){
		if(orderInCart==null)
			orderInCart=new ArrayList<OrderDetail>();
		orderInCart.add(od);
		Log.i("GlobalParam","orderInCart len = "+orderInCart.size());
	}
	
	/**
	 * Counts list entries, so a combo head and each of its children count as one apiece.
	 */
	public int getDishNum(){
		int dish_num = 0;
		if(orderInCart!=null){
			dish_num=orderInCart.size();
		}
		Log.i(TAG,"dish_num:"+dish_num);
		return dish_num;
	}

	/**
	 * Removes every entry whose num matches, not just the first. The position-- after a removal
	 * makes the loop re-check the element that shifted into that slot: nums [1,2,2,3] with num 2
	 * end as [1,3].
	 */
	public void removeInCart(int num) {
		Log.i(TAG,"removeInCart:"+num);
		if(orderInCart==null) return;
		OrderDetail od;
		for (int position = 0; position < orderInCart.size(); position++) {
			od = orderInCart.get(position);
			if (od == null) continue;
			if (od.getNum() == num) {
				Log.i(TAG,od.getDish_name()+" removed.");
				orderInCart.remove(position--);
			}
		}
	}

	/**
	 * 返回指定分类id的OrderDetail
	 * @param category_ids (可以是多个category_id)
	 */
	public List<OrderDetail> getOrderDetailByCategoryIds(String category_ids) {
		Log.i(TAG,"getOrderDetailByCategoryIds:"+category_ids);
		List<OrderDetail> ls = new ArrayList<OrderDetail>();
		if(orderInCart==null) {
			Log.i(TAG,"ls is null");
			return ls;
		}

		if(category_ids==null || category_ids.isEmpty())
			return ls;

		// category_ids is a comma list such as "3,7". Each piece must parse as an int, so a piece
		// with a space, such as " 7", throws NumberFormatException.
		String[] category_ids_arr = category_ids.split(",");
		if(category_ids_arr==null) return ls;
		if(category_ids_arr.length == 0) return ls;

		for (OrderDetail orderDetail : orderInCart) {
			Log.i(TAG,"orderInCart selected:"+orderDetail.getDish_name()+";num:"+ orderDetail.getNum()+";category_id:"+orderDetail.getCategory_id()+";status:"+orderDetail.getStatus());
		}

		for (OrderDetail orderDetail : orderInCart) {
			if(orderDetail == null) continue;
			if(orderDetail.getStatus() == 355) continue;//已取消的不算

			int category_id = orderDetail.getCategory_id();
			Log.i(TAG,"category_id:"+category_id);
			// Entries without a positive category id never match.
			if(category_id<=0) continue;
			// A repeated id adds the same entry again, so "3,3" returns each matching detail
			// twice.
			for(int key=0;key<category_ids_arr.length;key++) {
				if(category_ids_arr[key]==null||category_ids_arr[key].isEmpty()) continue;

				int cur_category=Integer.parseInt(category_ids_arr[key]);
				Log.i(TAG,"category_id:"+category_id+";"+cur_category);
				if(category_id==cur_category) {
					Log.i(TAG,"select OrderDetail:"+orderDetail.getNum()+";"+orderDetail.getDish_name()+";"+orderDetail.getCategory_id());
					ls.add(orderDetail);
				}
			}
		}

		for (OrderDetail orderDetail : ls) {
			Log.i(TAG,"inCart selected:"+orderDetail.getDish_name()+";num:"+ orderDetail.getNum()+";category_id:"+orderDetail.getCategory_id());
		}

		return ls;
	}

	/**
	 * For example, nums 0, 1 and 4 give 5, and an empty or null cart gives 0.
	 */
	public int GetMaxOrderDetailNum() {
		int orderDetailNum = 0;
		if(getOrderInCart()!=null) {
			// One past the highest num in the cart: after a removal the size could repeat a num in use.
			for (OrderDetail od : getOrderInCart()) orderDetailNum = Math.max(orderDetailNum, od.getNum() + 1);
		}
		return orderDetailNum;
	}

    /**
     * getOrderTotalPrice
     * @return orderTotalPrice
     */
	public BigDecimal getOrderTotalPrice() {
		BigDecimal totalPrice=new BigDecimal(0), tmpPrice;
		if(orderInCart!=null){
			int orderInCartSize=orderInCart.size();
			for (int i=0;i<orderInCartSize;i++ ) {
				OrderDetail od=orderInCart.get(i);
				if(od!=null){
					// Each line is (dish price + addition price + extra price) times the
					// dish_discount percentage, over 100. Division by 100 always terminates, so
					// divide without a rounding mode cannot throw. For example, 3.33 at discount
					// 85 gives 283.05 / 100 = 2.8305.
					tmpPrice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getDish_discount())).divide(new BigDecimal(100));
					int decimalpos = this.getDecimalpos();
					// Each line is rounded half-up to the Uiset decimal places before it is added,
					// so the total can differ from rounding the exact sum; 2.8305 becomes 2.83 at
					// two places.
					tmpPrice = tmpPrice.setScale(decimalpos,BigDecimal.ROUND_HALF_UP);
					totalPrice=totalPrice.add(tmpPrice);
				}
			}
		}
		
		Log.i(TAG,"getOrderTotalPrice:"+totalPrice);
		return totalPrice;
	}
	
	/**
	 * Anyone still holding the list from getOrderInCart keeps the old entries, because this
	 * replaces the reference rather than clearing the list.
	 */
	public void emptyCart(){
		//应该是一个新的数组,原来的应该被抛弃
		orderInCart = new ArrayList<>();
	}



    /**
     * Updates every cart entry with this num, setting both dish_price and price and linking the
     * entry under the head whose md5_sign equals md5_sign.
     */
    public void updateOrderDetail_combo(int num, int is_combo, BigDecimal dishPrice, BigDecimal totalPrice, String md5_sign) {
	    Log.i(TAG,"updateOrderDetail_combo");
	    if(orderInCart==null) return;
	    for (OrderDetail orderDetail : orderInCart) {
		    Log.i(TAG,"num:"+orderDetail.getNum()+";"+num);
		    if(orderDetail.getNum()==num) {
			    orderDetail.setIs_combo(is_combo);
			    orderDetail.setDish_price(dishPrice);
			    orderDetail.setPrice(totalPrice);
				orderDetail.setParent_md5(md5_sign);
		    }
	    }
    }

    /**
     * 去除原有数组中重复的元素
     */
    public String clearRepeatArrayToStr(String tempStr) {
        // Trims each comma piece and drops empty pieces and repeats, keeping first-seen order,
        // then joins with ", ": "a, b,a,,c" gives "a, b, c". The input must not be null.
        if(tempStr.isEmpty()) return "";
        String[] tempStrArr = tempStr.split(",");
        List<String> tempList = new ArrayList<String>();
        for (int ti = 0; ti < tempStrArr.length; ti++) {
            String tiVal = tempStrArr[ti].trim();
            if (!tempList.contains(tiVal)) {
                if (!tiVal .isEmpty()) {
                    tempList.add(tiVal);
                }
            }
        }

        String[] newStr = tempList.toArray(new String[0]);
        String tempStr1 = "";
        for (String elementB : newStr) {
            Log.i("PHPDB", "newStrArray:" + elementB + ", ");
            tempStr1 += elementB +", ";
        }

        //去除最后的逗号
        if (!tempStr1.isEmpty()) tempStr1 = tempStr1.substring(0, tempStr1.length() - 2);
        return tempStr1;
    }

	/**
	 * 去除原有数组中重复的元素，并返回总数
	 * @param tempStr type: String
	 * @return new BigDecimal(count)
	 */
	public BigDecimal clearRepeatArrayToPrice(String tempStr) {
		// Pieces are de-duplicated by their text before summing, so equal amounts count once:
		// "5,5,3" gives 8, while "5,5.0" gives 10.0 because the two texts differ. A piece that is
		// not a number throws NumberFormatException.
		if(tempStr.isEmpty()) return new BigDecimal(0);
		String[] tempStrArr = tempStr.split(",");
		List<String> tempList = new ArrayList<String>();
		for (int ti = 0; ti < tempStrArr.length; ti++) {
			String tiVal = tempStrArr[ti].trim();
			if (!tempList.contains(tiVal)) {
				if (!tiVal .isEmpty()) {
					tempList.add(tiVal);
				}
			}
		}

		String[] newStr = tempList.toArray(new String[0]);
		BigDecimal count = new BigDecimal(0);
		for (String elementB : newStr) {
			Log.i("PHPDB", "newStrArray:" + elementB + ", ");
			count = count.add(new BigDecimal(elementB));
		}

		return count;
	}

	/**
	 * 文件压缩
	 * @param files
	 * @param zipFile
	 * @throws IOException
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		// Each entry is named after the text past the last slash, so two files with the same base
		// name in different folders collide and ZipOutputStream rejects the second with an
		// exception. The output is closed even on failure, which can leave a partial archive.
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			byte data[] = new byte[2048];

			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, 2048);
				try {
					ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, 2048)) != -1) {
						out.write(data, 0, count);
					}
				}
				finally {
					origin.close();
				}
			}
		}
		finally {
			out.close();
		}
	}


	public static void unzip(String zipFile, String location) throws IOException {
		try {
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			String basePath = f.getCanonicalPath();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// location is joined to the entry name with no separator added, so it must end
					// with one. Without it, "out" plus "a.txt" gives "outa.txt", which lies
					// outside the base folder and is skipped by the check below.
					String path = location + ze.getName();
					String targetPath = new File(path).getCanonicalPath();
					// An entry whose canonical path would fall outside the target folder, such as
					// one containing "../", is logged and skipped instead of written.
					if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
						Log.e("GlobalParam", "Unzip entry outside target directory: " + ze.getName());
						continue;
					}
					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					}
					else {
						// Existing files are overwritten. A file's parent folders must already
						// exist from an earlier directory entry, because none are created here.
						FileOutputStream fout = new FileOutputStream(path, false);
						try {
							// Copies one byte per read call until the current entry ends.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							zin.closeEntry();
						}
						finally {
							fout.close();
						}
					}
				}
			}
			finally {
				zin.close();
			}
		}
		catch (Exception e) {
			// Errors are logged and then rethrown to the caller.
			Log.e("GlobalParam", "Unzip exception", e);
			throw e;
		}
	}

	/**
	 * 根据WiFi名称判断是否是开发者用户
	 */
	public boolean isDevUser() {
		// Compares the connected network name, with quotes stripped and upper-cased, against three
		// fixed names. No Wi-Fi service or no connection info gives false.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo;
		boolean isDevUser = false;
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID().replace("\"","").toUpperCase();
				Log.i("SSID",ssid);
				if (ssid.equals("SANYWORK001".toUpperCase()) || ssid.equals("SANYWORK-MOBILE".toUpperCase()) || ssid.equals("SmartOrder-2".toUpperCase())) {
					isDevUser = true;
					Log.i(TAG,"open debug mode already.");
				}
			}
		}
		Log.i("PHPDB","isDevUser:"+isDevUser);
		return isDevUser;
	}

	/**
	 * 开发者用户取测试服务器；否则返回传入的地址
	 */
	public String getDebugApiUrl(String url) {
		// Only the first of the three developer network names replaces the URL; on the other two
		// the passed default comes back unchanged.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo;
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID().replace("\"","").toUpperCase();
				Log.i("SSID",ssid);
				if (ssid.equals("SANYWORK001".toUpperCase())) {
					url = "http://192.168.1.22:82/";
				}
			}
		}
		return url;
	}

	/**
	 * 小数点保留位
	 */
	private int decimalpos;

	public void setDecimalpos(int _decimalpos){
		decimalpos=_decimalpos;
	}
	/**
	 * Gives 2 when no Uiset is set or its value is negative, and the Uiset's value otherwise; the
	 * field is reassigned by these rules on every call.
	 */
	public int getDecimalpos(){
		decimalpos = 2;
		Log.i(TAG,"decimalpos1:"+decimalpos);
		 Uiset us=this.getUiSet();
		if(us!=null){
			decimalpos = us.getDecimalpos();
			Log.i(TAG,"decimalpos2:"+decimalpos);
			if(decimalpos<0) decimalpos = 2;
		}
		
		Log.i(TAG,"decimalpos3:"+decimalpos);
		return decimalpos;
	}
	
	/**
     * 当前员工姓名
     */
    private String curStaff;

    public void setCurStaff(String curStaff) {
    	Log.i(TAG,"setCurStaff:"+curStaff);
        this.curStaff = curStaff;
    }

    public String getCurStaff() {
        return curStaff;
    }

	/**
	 * 加密MD5
	 * @param input
	 * @return
	 */
	public String mkMD5(String input) {
		// Returns an empty string if no MD5 digest is available. Each char is narrowed to its low
		// 8 bits before hashing, so characters above 255 are not hashed as their UTF-8 bytes. The
		// 16 digest bytes become 32 lowercase hex digits, with a 0 prefixed to values under 16.
		MessageDigest md5 = null;
	    try {
	        md5 = MessageDigest.getInstance("MD5");
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }
	    char[] charArray = input.toCharArray();
	    byte[] byteArray = new byte[charArray.length];
	 
	    for (int i = 0; i < charArray.length; i++)
	        byteArray[i] = (byte) charArray[i];
	 
	    byte[] md5Bytes = md5.digest(byteArray);
	 
	    StringBuffer hexValue = new StringBuffer();
	    for (int i = 0; i < md5Bytes.length; i++) {
	        int val = ((int) md5Bytes[i]) & 0xff;
	        if (val < 16)
	            hexValue.append("0");
	        hexValue.append(Integer.toHexString(val));
	    }
	    return hexValue.toString();
	}

	public int getRandNumber() {
	    int Min = 100;
	    int Max = 999;
	    Random random = new Random();

	    // nextInt(999) gives 0 to 998. The remainder by 900 brings that to 0 to 899, and adding
	    // 100 gives 100 to 999: 950 becomes 50 and then 150.
	    int randNum = random.nextInt(Max) % (Max - Min + 1) + Min;
	    return randNum;
	}

	/**
	 * 生成订单签名：orderId + 当前时间 + 随机数 的MD5
	 * @param orderId
	 * @return
	 */
	public String getOrderPayMd5Sign(String orderId) {
		// Hashes the order id, the time to the second and a three-digit number, so two calls for
		// the same order in one second differ only by that number.
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf.format(curDate);

		int randStr = getRandNumber();
		String md5_sign = orderId + starttime + randStr;
		Log.i(TAG,"getOrderPayMd5Sign:"+md5_sign);
		md5_sign = mkMD5(md5_sign);
		Log.i(TAG,"getOrderPayMd5Sign2:"+md5_sign);
		return md5_sign;
	}

	/**
	 * Http Request 请求签名
	 * @param method
	 * @return md5 sign
	 */
	public String getHttpRequestMd5Sign(String method) {
		// Same recipe as getOrderPayMd5Sign, with the method name in place of the order id.
		Log.i(TAG,"getHttpRequestMd5Sign:"+method);
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf.format(curDate);

		int randStr = getRandNumber();
		String md5_sign = method + starttime + randStr;
		Log.i(TAG,"getHttpRequestMd5Sign:"+md5_sign);
		md5_sign = mkMD5(md5_sign);
		Log.i(TAG,"getHttpRequestMd5Sign2:"+md5_sign);
		return md5_sign;
	}

	/**
	 * 获取服务器地址
	 * @return
	 */
	public String getServerUrl() {
		// The cached host wins. Otherwise the host saved in the local database is read and cached,
		// so later calls skip the query. The local netWorkSet shadows the field of that name,
		// which stays unchanged, and with no host anywhere the result is an empty string.
		String ip = getNewWorkIP();
		String url = "";
		if(ip != null && !ip.isEmpty()) {
			url = "http://"+ip+":5001/";
		} else {
			Log.i(TAG,"get ip from db");
			DBView dbView = DBView.getInstance(getApplicationContext());
			NetWorkSet netWorkSet = dbView.queryNetWorkSet();

			if(netWorkSet != null && netWorkSet.getIp() != null) {
				url = "http://" + netWorkSet.getIp() + ":5001/";
				Log.i(TAG, "url:" + url + ";netWorkSet:" + netWorkSet.getIp());
				setNetWorkSetIp(netWorkSet.getIp());
			}
		}

		Log.i(TAG,"getServerUrl:"+url);
		return url;
	}

	/**
	 * 获取服务器地址
	 * @return
	 */
	public String getServerUrl2() {
		// Same lookup and cache as getServerUrl with a different port, so the two URLs always
		// share one host.
		String ip = getNewWorkIP();
		String url = "";
		if(ip != null && !ip.isEmpty()) {
			url = "http://"+ip+":8083/";
		} else {
			Log.i(TAG,"get ip from db");
			DBView dbView = DBView.getInstance(getApplicationContext());
			NetWorkSet netWorkSet = dbView.queryNetWorkSet();

			if(netWorkSet != null && netWorkSet.getIp() != null) {
				url = "http://" + netWorkSet.getIp() + ":8083/";
				Log.i(TAG, "url:" + url + ";netWorkSet:" + netWorkSet.getIp());
				setNetWorkSetIp(netWorkSet.getIp());
			}
		}

		Log.i(TAG,"getServerUrl:"+url);
		return url;
	}

	public String getNewWorkIP() {
		return this.newWorkIP;
	}
	public void setNetWorkSetIp(String ip) {
		this.newWorkIP = ip;
	}

	/**
	 * Flag kept apart from boffline; this class neither links nor syncs the two.
	 */
	private boolean isOnline = false;
	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public boolean getIsOnline() {
		return this.isOnline;
	}

	/**
	 * 生成签名：orderId + dishId + 当前时间 + 随机数 的MD5
	 * @param orderId
	 * @param dishId
	 * @return
	 */
	public String getCookDishMd5Sign(String orderId,int dishId) {
		// The dish id is appended directly after the order id, with no separator, before the time
		// and random number.
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf.format(curDate);

		int randStr = getRandNumber();
		String md5_sign = orderId + dishId + starttime + randStr;
		Log.i(TAG,"getOrderPayMd5Sign:"+md5_sign);
		md5_sign = mkMD5(md5_sign);
		Log.i(TAG,"getOrderPayMd5Sign2:"+md5_sign);
		return md5_sign;
	}

	public void setIs_force_fixcost(int is_force_fixcost) {
		this.is_force_fixcost = is_force_fixcost;
	}

	public int getIs_force_fixcost() {
		return is_force_fixcost;
	}

	public void setMenuversion(int menuversion) {
		this.menuversion = menuversion;
	}

	public int getMenuversion() {
		return menuversion;
	}

	public void setOrder_code_mode(boolean order_code_mode) {this.order_code_mode = order_code_mode;}
	public boolean getOrder_code_mode() {return this.order_code_mode;}

	public void setHasMenu(int hasMenu) { this.hasMenu = hasMenu; }
	public int getHasMenu() {return this.hasMenu;}

	public void setCurOrderCode(String curOrderCode) {this.curOrderCode = curOrderCode;}
	public String getCurOrderCode() {return this.curOrderCode;}

	public void setRelate_tableid(int relate_tableid) {this.relate_tableid = relate_tableid;}
	public int getRelate_tableid() {return this.relate_tableid;}

	/**
	 * mqtt存储数据
	 * @param mqttAndroidClient
	 */
	public void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient) {
		this.mqttAndroidClient = mqttAndroidClient;
	}
	public MqttAndroidClient getMqttAndroidClient() {
		return mqttAndroidClient;
	}
	/**
	 * @param client       The {@link MqttAndroidClient} for the connection that will be used.
	 * @param publishTopic The topic to publish to.
	 * @param payload      The {@link MqttMessage} to send.
	 */
	public void publishToTopic(MqttAndroidClient client, String publishTopic, MqttMessage payload) {
		// payload is logged before the client check, so it must be non-null. Publishing is
		// asynchronous: this returns before delivery, the listener only logs the outcome, and
		// exceptions raised while queueing are printed rather than passed on.
		Log.i(TAG,"publishToTopic:"+publishTopic+";"+payload.toString());
		if(client == null) {
			Log.i(TAG,"mqttAndroidClient is null");
			return;
		}

		try {
			client.publish(publishTopic, payload, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					Log.i(TAG,"publish success");
				}

				@Override
				public void onFailure(IMqttToken token, Throwable exception) {
					//打印失败信息
					Log.i(TAG,"publish failed");
				}
			});
		} catch (MqttPersistenceException e) {
			e.printStackTrace();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param subscriptionTopic
	 */
	public void setSubscriptionTopic(String subscriptionTopic) {
		this.subscriptionTopic = subscriptionTopic;
	}

	public String getSubscriptionTopic() {
		return this.subscriptionTopic;
	}

	public List<ComboCategoryItem> getComboCategoryItem(String category_id_group) {
		Log.i(TAG,"getComboCategoryItem:"+(category_id_group==null?"null":"not null"));
		// Expects a JSON array of objects, each holding integer combo_id, category_id, select_num
		// and item_id. A missing key or a non-object element throws, while null input returns
		// null.
		if(category_id_group == null) return null;
		List<ComboCategoryItem> comboCategoryList = new ArrayList<ComboCategoryItem>();

		//解析每个字段
		Log.i(TAG,"category_id_group:"+category_id_group);
		JsonParser jsonParser = new JsonParser();
		JsonArray category_id_group_arr = jsonParser.parse(category_id_group).getAsJsonArray();
		Log.i(TAG,"category_id_group_arr:"+category_id_group_arr.toString());
		Iterator<JsonElement> iter = category_id_group_arr.iterator();
		while (iter.hasNext()) {
			JsonObject jsonObject = (JsonObject)iter.next();
			if(jsonObject != null) {
				ComboCategoryItem comboCategoryItem = new ComboCategoryItem();
				comboCategoryItem.setCombo_id(jsonObject.get("combo_id").getAsInt());
				comboCategoryItem.setCategory_id(jsonObject.get("category_id").getAsInt());
				comboCategoryItem.setSelect_num(jsonObject.get("select_num").getAsInt());
				comboCategoryItem.setItem_id(jsonObject.get("item_id").getAsInt());
				comboCategoryList.add(comboCategoryItem);
			}
		}
		Log.i(TAG,"comboCategoryList size:"+comboCategoryList.size());
		return comboCategoryList;
	}

	public void setDishComboList(List<DishCombo> dishComboList) {
		Log.i(TAG,"setDishComboList:"+(dishComboList==null?"null":"not null"));
		// Each combo's category_id_group text is parsed into items and attached to the same
		// DishCombo objects before the list is stored. A malformed group stops the call, and the
		// field then keeps its old value.
		if(dishComboList != null) {
			for (DishCombo dishCombo : dishComboList) {
				List<ComboCategoryItem> comboCategoryItems = getComboCategoryItem(dishCombo.getCategory_id_group());
				dishCombo.setComboCategoryItem(comboCategoryItems);
			}
		}
		this.dishComboList = dishComboList;
	}

	public List<DishCombo> getDishComboList() {
		return this.dishComboList;
	}

	/**
	 * 星期字符串转数字
	 * @param weekstr
	 * @return 0-everyday,1-Monday,2-Tuesday,3-Wednesday,4-Thursday,5-Friday,6-Saturday,7-Sunday
	 */
	public int weekDayStrToInt(String weekstr) {
		// Matching ignores case, and null or any other text gives -1. The numbering matches
		// getCurWeek, so the two results can be compared directly.
		if(weekstr == null) {
			Log.i("weekstr","null");
			return -1;
		}

		if(weekstr.equalsIgnoreCase("everyday")) {
			return 0;
		} else if(weekstr.equalsIgnoreCase("Monday")) {
			return 1;
		} else if(weekstr.equalsIgnoreCase("Tuesday")) {
			return 2;
		} else if(weekstr.equalsIgnoreCase("Wednesday")) {
			return 3;
		} else if(weekstr.equalsIgnoreCase("Thursday")) {
			return 4;
		} else if(weekstr.equalsIgnoreCase("Friday")) {
			return 5;
		} else if(weekstr.equalsIgnoreCase("Saturday")) {
			return 6;
		} else if(weekstr.equalsIgnoreCase("Sunday")) {
			return 7;
		} else {
			return -1;
		}
	}

	public int getCurWeek() {
		Log.i(TAG,"getCurWeek");
		int week = 0;
		Calendar calendar = Calendar.getInstance();
		// Calendar numbers the days from Sunday as 1 to Saturday as 7. This remaps them to Monday
		// 1 through Sunday 7: Sunday's 1 becomes 7 and Monday's 2 becomes 1.
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			week = 7;
		} else if ("2".equals(mWay)) {
			week = 1;
		} else if ("3".equals(mWay)) {
			week = 2;
		} else if ("4".equals(mWay)) {
			week = 3;
		} else if ("5".equals(mWay)) {
			week = 4;
		} else if ("6".equals(mWay)) {
			week = 5;
		} else if ("7".equals(mWay)) {
			week = 6;
		}

		Log.i(TAG,"Cur Week:"+week);
		return week;
	}

	/***
	 * 当前日期
	 * @param hhmm:12:08
	 * @return
	 */
	public Long timeStrToDate(String hhmm,String ss) {
		// Builds today's date in local time with the given hh:mm and seconds, and returns Unix
		// seconds; "12:08" and "30" give today at 12:08:30. A null hhmm or unparseable text gives
		// 0.
		Calendar c = Calendar.getInstance();
		String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码

		if(hhmm==null) return 0L;
		try {
			String time = mYear + "-" + mMonth + "-" + mDay+"  "+hhmm+":"+ss;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			synchronized (sdf) {
				Date date = sdf.parse(time);
				return date.getTime()/1000;  //毫秒数/1000=当前的秒数
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0L;
	}

	/**
	 * 系统时间：秒数
	 * @return
	 */
	public long getCurTime() {
		// Whole seconds since the epoch, truncated, so the value compares directly with
		// timeStrToDate results.
		Date date = new Date(System.currentTimeMillis());
		long curTime = date.getTime()/1000;
		Log.i(TAG,"getCurTime:"+curTime);
		return curTime;
	}

	/*************************************************解析json begin*******************************************************/
	/**
	 * 获取Json字符串内容
	 * @param jsonObject::jsonElementObj.getAsJsonObject()
	 * @param key:key_name
	 * @return jsonObject.get("key_name").getAsString()
	 */
	public String getJsonString(JsonObject jsonObject, String key) {
		String value = "";
		// Returns an empty string when the object is null, the key is absent or its value is JSON
		// null. A value that is an object or array makes getAsString throw.
		if(jsonObject!=null && jsonObject.has(key)) {
			if(jsonObject.get(key).isJsonNull()) {
				Log.i(TAG,key+" isJsonNull");
				return value;
			}
			value = jsonObject.get(key).getAsString();
		}
		return value;
	}

	/**
	 * 获取Json字符串内容(int)
	 * @param jsonObject::jsonElementObj.getAsJsonObject()
	 * @param key:key_name
	 * @return jsonObject.get("key_name").getAsInt()
	 */
	public int getJsonInt(JsonObject jsonObject, String key) {
		int result = 0;
		// 0 stands for an absent key, a JSON null and a real zero alike; a value that is not
		// numeric throws.
		if(jsonObject!=null && jsonObject.has(key)) {
			if(jsonObject.get(key).isJsonNull()) {
				return result;
			}
			result = jsonObject.get(key).getAsInt();
		}
		return result;
	}

	/**
	 * 转换Json字符串内容(JSONObject)
	 * @param jsonStr 字符串
	 * @return jsonObject
	 */
	public JsonObject parseJsonObject(String jsonStr) {
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser();
		// An empty text, a JSON null or an array gives null.
		JsonElement element = jsonParser.parse(jsonStr);
		// Malformed text still throws from the parser.
		if(element.isJsonObject()) {
			jsonObject = element.getAsJsonObject();
		}
		return jsonObject;
	}

	/**
	 * 转换Json字符串内容(JSONArray)
	 * @param jsonStr 字符串
	 * @return jsonArray
	 */
	public JsonArray parseJsonArray(String jsonStr) {
		Log.i(TAG,"parseJsonArray:"+jsonStr);
		JsonParser jsonParser = new JsonParser();
		// Throws IllegalStateException when the text parses to anything other than an array.
		JsonArray jsonArray = jsonParser.parse(jsonStr).getAsJsonArray();
		return jsonArray;
	}

	/**
	 * 转换Json字符串内容(BigDecimal)
	 * @param jsonObject::jsonElementObj.getAsJsonObject()
	 * @param key:key_name
	 * @return jsonObject.get("key_name").getAsBigDecimal()
	 */
	public BigDecimal getJsonBigDecimal(JsonObject jsonObject, String key) {
		BigDecimal result = new BigDecimal(0);
		// Defaults to 0 for a null object, an absent key or a JSON null.
		if(jsonObject!=null && jsonObject.has(key)) {
			if(jsonObject.get(key).isJsonNull()) {
				return result;
			}
			result = jsonObject.get(key).getAsBigDecimal();
		}
		return result;
	}

	/**************************************************解析json end**********************************************************/

	/**
	 * 检测是否有读写权限
	 * android6.0及以上版本需要在运行时检查权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkPermissions(){
		Log.i(TAG,"checkPermissions");
		// Below Android 6.0 permissions are granted at install, so the method returns true. From
		// 6.0 on it returns true as soon as one listed permission is granted; with the single
		// entry, that means write access to external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i(TAG,"需要再次检查权限");
			String [] permissions = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
			};
			Log.i(TAG,"permissions size:"+permissions.length);
			for (final String p : permissions) {
				if (checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

}
