/*
 * Client side of a form-post API on a POS server. Each public method builds a JSON body from its
 * arguments and from the device id and IP held in the shared GlobalParam. It posts that body
 * through NetUtil on an AsyncTask worker thread and handles the reply on the UI thread. Replies
 * are JSON with error_code, error_msg and a nested data string, and the exact text "Successes" in
 * error_msg marks success. Results go into the local SQLite store through DBManager, are read back
 * through DBView and cached in GlobalParam, then reach the user through MainActivity methods or
 * LocalBroadcastManager intents. Login starts the table sync, the order-code table query stores a
 * related table id that the order send prefers, and several calls accept a reply only when it
 * echoes their signature and device id.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.model.Dish;
import com.pelmeria.model.Menuversion;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.OrderPay;
import com.pelmeria.model.OrderPayService;
import com.pelmeria.model.Room;
import com.pelmeria.model.Table;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call keeps its URL and post parameters in final locals read by its own anonymous AsyncTask,
 * so requests can overlap. All their reply handlers write to the same GlobalParam and database.
 */
public class httpdUtil {
	/**
	 * Performs the blocking HTTP post. It is only called from doInBackground, never on the UI
	 * thread.
	 */
	private NetUtil mNetUtil;
	/**
	 * Read side of the local store, taken from the shared instance that getInstance returns.
	 */
	private DBView dbView;
	/**
	 * Write side of the local store, taken from the shared instance that getInstance returns.
	 */
	private DBManager dbManager;
	/**
	 * The application object, cast in the constructor. Construction throws ClassCastException when
	 * the application is not a GlobalParam.
	 */
	private GlobalParam theGlobalParam;
	/**
	 * Many reply handlers cast this to MainActivity, so it must be that activity or those casts
	 * throw when the reply arrives.
	 */
	private Context context;
	private final String TAG = "httpdUtil";

	/**
	 * Needs an Activity context whose application is GlobalParam. Every method relies on the
	 * fields set here.
	 */
	public httpdUtil(Context ctx)
	{
		context = ctx;
		mNetUtil = new NetUtil(context);
		theGlobalParam = (GlobalParam) (context.getApplicationContext());
		dbView = DBView.getInstance(ctx);
		dbManager = DBManager.getInstance(ctx);
	}

	/**
	 * 功能： get my table info
	 */
	public void getTableInfo() {
		// Asks the server for this device's table layout and merges it into the local table store.
		// It sends only the device id and IP, and runs on its own AsyncTask.
		Log.i(TAG,"getTableInfo");
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","getTableInfo post to:"+url);
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", theGlobalParam.getTheAndroidId());
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());

		// The server takes two form fields: method names the operation and content carries the
		// JSON body as text. Every request in this class uses that shape.
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "getTableInfo"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on the worker thread. executePost blocks until the reply arrives, and its
				// return value becomes the argument of onPostExecute.
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread. A null or empty reply changes nothing and
				// does not refresh the view.
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i(TAG,"getTableInfo Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					// Only the exact, case-sensitive "Successes" counts as success; any other
					// message skips every update silently. A missing key throws JSONException,
					// which the catch below handles.
					if (jo.getString("error_msg")
							.equals("Successes")) {
						// data arrives as a JSON string nested inside the reply, so it is parsed a
						// second time.
						JSONObject data = new JSONObject(
								jo.getString("data"));
						//maintain my_table from server.
						List<Room> lsRoom = dbView.queryRoom();
						// Appended tables take the name of the first room in the local room list,
						// or an empty name when no room exists.
						String roomName = "";
						for(Room room:lsRoom)
						{
							roomName = room.getRoom_name();
							break;
						}
						String info = data.getString("info");
						if(null==info) return;  //任何桌都不用同步
						// An empty info string leaves the table store and the cached list
						// untouched, but the view refresh below still runs.
						if (!info.isEmpty())
						{
							//只刪除自動添加的資料。
							dbManager.deleteAppendTable();
							// 116=202=2=二楼大厅=1=0
							String[] arr = info.split(";");
							// Each semicolon-separated record is split on '='. For the sample
							// record above, tmp has six fields, the last being group 0, which
							// becomes an empty group name. is_append stays 0, so only
							// updateMyTableForSocket(116, 202, "2", the room text, 1, "") runs.
							for(int i=0;i<arr.length;i++)
							{
								String[] tmp = arr[i].split("=");
								Log.i(TAG, arr[i]+"::len= "+tmp.length);
								String groupnames = "";
								// Group names are read only when a record has exactly six fields.
								// Records with seven or more fields pass an empty group name.
								if(tmp.length == 6)
								{
									groupnames = tmp[5];
									if(tmp[5].equalsIgnoreCase("0")) groupnames = "";
								}
								
								//用來自动添加分机的checker
								int is_append = 0;
								// Field 6 marks a table that must exist locally. Absent or empty
								// means 0, and non-numeric text throws NumberFormatException
								// rather than JSONException.
								if(tmp.length >6 && null != tmp[6] && !tmp[6].isEmpty())
									is_append = Integer.parseInt(tmp[6]);

								//自动添加分机
								if(is_append == 1)
								{
									// Fields 7 to 9 (name, sort order, order code) are optional.
									// Each keeps its default when the record is shorter or the
									// field is empty.
									int tableId = 0;
									if(null != tmp[0]&&!tmp[0].isEmpty())
										tableId = Integer.parseInt(tmp[0]);
									String tableName = "";
									if(tmp.length >7 && null != tmp[7]&&!tmp[7].isEmpty())
										tableName = tmp[7];
									int ordering = 0;
									if(tmp.length >8 && null != tmp[8]&&!tmp[8].isEmpty())
										ordering = Integer.parseInt(tmp[8]);
									String order_code = "";
									Log.i(TAG, "tmp.length:"+tmp.length);
									if(tmp.length >9 && null != tmp[9]&&!tmp[9].isEmpty())
										order_code = tmp[9];
									Log.i(TAG,"tableId"+tableId+"tablename:"+tableName+";ordering:"+ordering+";order_code:"+order_code);

									// A record needs a positive id and a non-empty name to create
									// or rename a table; otherwise only the status update below
									// applies.
									if(tableId>0 && !tableName.isEmpty())
									{
										// The id is looked up first so an existing row is never
										// inserted twice.
										Table curTable = dbView.querySingleTable(tableId);
										if(null==curTable)
										{
											Log.i(TAG, "add new table");
											List<Table>  tableList = new ArrayList<Table>();
											Table thetable = new Table();
											thetable.setM_tableid(tableId);
											thetable.setM_tablename(tableName);
											thetable.setM_tableroom(roomName);
											thetable.setOrdering(ordering);
											// Marked is_append 1, the value the rename branch
											// checks on later syncs.
											thetable.setIs_append(1);
											thetable.setOrder_code(order_code);
											tableList.add(thetable);
											dbManager.addMyTable2(tableList);
										}
										else //it is exist, update tablename if is_append =1.
										{
											// Only tables already marked is_append 1 are renamed;
											// any other table keeps its local name.
											if(curTable.getIs_append()==1)dbManager.updateMyTablename(tableId,tableName);
										}
									}
								}
								
								// Runs for every record, appended or not. It needs at least five
								// fields, with fields 0, 1 and 4 parsing as integers.
								dbManager.updateMyTableForSocket(Integer.parseInt(tmp[0]),
										Integer.parseInt(tmp[1]),tmp[2],tmp[3],Integer.parseInt(tmp[4]),groupnames);
							}
							// The cached table list is reloaded once, after all records, so
							// readers of GlobalParam see the merged store.
							theGlobalParam.setLsTableInfo(dbView.queryTable());
						}

						// The view is refreshed on every successful reply, even when info is empty
						// and nothing was written, unless the screen was destroyed (e.g. turned) since.
						Log.i(TAG, "通知前台更新数据");
						if (!((MainActivity) context).isDestroyed()) ((MainActivity) context).changeToAboutView2();
					}
				} catch (JSONException e) {
					// A malformed reply only logs its stack trace. Records written before the
					// failure stay in the database, and the view is not refreshed.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 功能：登录请求
	 */
	public void sendLogin(final String deviceid,String deviceroom,int devicetype) {
		// Registers this device with the server, then uses the reply to sync menu version
		// settings, sold-out dishes and the fix-cost flag. Device id, name and type come from the
		// caller, and table_id is always sent as 0.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendLogin post to:"+url);
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", deviceid);
		jsonObj.addProperty("device_name", deviceroom);
		jsonObj.addProperty("device_type", devicetype);
		jsonObj.addProperty("table_id", 0);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "login"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Unlike most handlers here, a missing reply is reported to the user through
				// ConnFail.
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					((MainActivity) context).ConnFail("發送請求失敗！請檢查主機是否正常運行。");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					if (jo.getString("error_msg")
							.equals("Successes")) {
						JSONObject data = new JSONObject(
								jo.getString("data"));
						int prnsize = 0;
						if(data.has("prnsize")) prnsize = data.getInt("prnsize");
						Log.i(TAG, "prnsize:"+prnsize);
						// The online flag is set as soon as success is seen, before the required
						// keys below are read. If one is missing, the device stays marked online
						// and the rest of the sync is skipped.
						theGlobalParam.setIsOnline(true);

						//設定更新菜單所需參數.
						int version = data.getInt("version");
						int auto_update = data.getInt("auto_update");
						int is_updated = data.getInt("is_updated");
						int auto_upgrade_app = data.getInt("auto_upgrade_app");
						Menuversion menuversion = new Menuversion();
						menuversion.setVersion_num(version);
						menuversion.setAuto_update(auto_update);
						menuversion.setIs_updated(is_updated);
						menuversion.setAuto_upgrade_app(auto_upgrade_app);
						menuversion.setLast_update("");
						//插入版本訊息
						boolean is_menuversion = dbView.checkMenuversionRecord();
						if(!is_menuversion)
						{
							dbManager.insertMenuversion(menuversion);
							dbManager.updateMenuversionByKey("is_updated","0");  //insert first time, set updated default is no.
						}
						int curVersion = dbView.getMenuversionNum();
						int newVersion = version;
						// A negative server version is clamped to 0 before comparing.
						if(newVersion < 0) newVersion = 0;
						boolean update_menuversion = false;
						// Example: stored 5, server 7 and is_updated 1 take the else branch, which
						// hands the server values to updateMenuversion, sets is_updated to 1 and
						// later calls UpdateMenuversion. Stored 7 with server 7 only refreshes
						// auto_upgrade_app.
						if(curVersion >= newVersion) //用户版本号小于POS版本号，则更新菜单.
						{
							Log.i(TAG, "auto_upgrade_app:"+auto_upgrade_app);
							dbManager.updateMenuversionByKey("auto_upgrade_app", auto_upgrade_app+"");  //無論是否更新菜單都要判斷自動更新版本參數。
							Log.i(TAG, "没有新菜单，不需要更新数据。");
						}
						else   //同步菜單
						{
							// is_updated above 0 saves the server values, but only exactly 1 flags
							// the menu. So 2 stores the values without triggering
							// UpdateMenuversion.
							if(is_updated>0) //存储下版本号
							{
								dbManager.updateMenuversion(menuversion);
							}
							if(is_updated==1)
							{
								dbManager.updateMenuversionByKey("is_updated","1");
								update_menuversion = true;
							}
						}
						// Re-read after any write so GlobalParam holds what the database now
						// contains, not the raw server number.
						curVersion = dbView.getMenuversionNum();  //更新后版本号.
						Log.i(TAG, "curVersion:"+curVersion);
						theGlobalParam.setMenuversion(curVersion);
						
						// Starts the table sync as a separate request. Both handlers run on the UI
						// thread, so its reply is handled only after this handler returns.
						getTableInfo();  //增加台号的功能.
						
						//reset all dish soldout status.
						dbManager.resetAllDishSoldout(theGlobalParam.getCurlanguage(), 0);
						//将停售的菜再停售.
						if(data.has("soldoutDishIds"))
						{
							// Every dish for the current language is first cleared of sold-out
							// state, then the comma-separated ids are marked again. With "3,,7"
							// the empty entry is skipped and dishes 3 and 7 become sold out.
							String soldoutDishIds = data.getString("soldoutDishIds");
							Log.i(TAG, "soldoutDishIds:"+soldoutDishIds);
							if(!soldoutDishIds.isEmpty())
							{
								String[] dishIds = soldoutDishIds.split(",");
								for(String dishId:dishIds)
								{
									Log.i(TAG, "dishId:"+dishId);
									if(!dishId.trim().isEmpty())
									{
										int dishIdInt = Integer.parseInt(dishId);
										Log.i(TAG, "dishIdInt:"+dishIdInt);
										dbManager.updateDishSoldout(theGlobalParam.getCurlanguage(),dishIdInt, 1);
									}
								}
							}
						}
						// Reloaded after the sold-out changes so the cached dish list reflects
						// them; moving it earlier would cache stale flags.
						theGlobalParam.setLsDish(dbView.queryAllDish(theGlobalParam.getCurlanguage()));

						if(data.has("table_list"))
						{
							// table_list is read and logged only; nothing is stored from it.
							String table_list_str = data.getString("table_list");
							if(null!=table_list_str && !table_list_str.isEmpty())
							{
								Log.i(TAG, "table_list_str:"+table_list_str);

							}
						}
						
						// A reply without the key resets the GlobalParam value to 0.
						int is_force_fixcost = 0;
						if(data.has("is_force_fixcost"))
							is_force_fixcost = data.getInt("is_force_fixcost");
						Log.i(TAG, "is_force_fixcost:"+is_force_fixcost);
						theGlobalParam.setIs_force_fixcost(is_force_fixcost);
						Log.i(TAG, "update_menuversion:"+update_menuversion);
						// When the handler gets this far, exactly one callback runs:
						// UpdateMenuversion when this reply flagged a new menu, ConnSuccessMessage
						// otherwise.
						if(update_menuversion)
							((MainActivity) context).UpdateMenuversion();
						else
							((MainActivity) context).ConnSuccessMessage();
					} else
					{
						// A non-success message is only logged; the user gets no ConnFail here.
						Log.i("PHPDB", "請求發送失敗。");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * 作用:检查登录时是否有待呼单.
	 */
	public void sendMobileCallService() {
		// Fetches pending call-service requests for this device, stores the ones not yet known
		// locally and shows them in a dialog.
		Log.i(TAG,"sendMobileCallService");
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendLogin post to:"+url);
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", theGlobalParam.getTheAndroidId());
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileCallService"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					if (jo.getString("error_msg")
							.equals("Successes")) {
						JSONObject data = new JSONObject(
								jo.getString("data"));
						// service_size gates the whole branch. The list is parsed only when the
						// size is positive, and the dialog is shown even if the parsed list is
						// empty.
						int service_size = data.getInt("service_size");
						if(service_size>0)  //有待叫訊息
						{
							JSONArray service_list = new JSONArray(
									data.getString("service_list"));
							if (service_list.length() > 0)
							{
								// Old data is flagged only when the list actually has entries.
								theGlobalParam.setHasOldData(true);
								for (int i = 0; i < service_list.length(); i++)
								{
									JSONObject obj = new JSONObject(service_list.getJSONObject(i)
											.toString());
									// service_md5 is the dedupe key: an entry already stored under
									// the same value is skipped, so asking again does not
									// duplicate calls.
									String service_md5 = obj.getString("service_md5");
									OrderPayService op = dbView.getOrderpayServiceByMd5(service_md5);
									if(null == op)
									{
										Log.i(TAG, "add new record.");
										OrderPayService newOp = new OrderPayService();
										// All six fields are required. A missing one throws and
										// stops the loop, keeping the records added so far and
										// skipping the dialog.
										newOp.setCallway(obj.getInt("callway"));
										newOp.setService_md5(obj.getString("service_md5"));
										newOp.setTable_room(obj.getString("table_room"));
										newOp.setTable_name(obj.getString("table_name"));
										newOp.setService_name(obj.getString("service_name"));
										newOp.setDisplay_status(obj.getString("display_status"));
										dbManager.addOrderpayService(newOp);
									} 
								}
							}
							((MainActivity) context).showOrderPayServiceDialog();
						}
					} else
					{
						Log.i("PHPDB", "請求發送失敗。");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * send table information
	 * include order information.
	 */
	public void sendMobileAskTableInfo(final int table_id) {
		// Asks the server for one table's state. When the table has an open order, it rebuilds the
		// current table, order and cart in GlobalParam before handing control to MainActivity.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileAskTableInfo post to:"+url + ";table_id:"+table_id);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", theGlobalParam.getTheAndroidId());
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		Log.i(TAG, "jsonObj:" + jsonObj.toString());

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method",
				"MobileAskTableInfo"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... parms) {
				Log.i(TAG, "sendMobileAskTableInfo InBackground,postparams:" + postparams.toString());
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				Log.i("PHPDB","Post Result:" + result);
				// No reply counts as server offline. Listeners receive resetOpenStatus with empty
				// data, then ConnFail shows the message.
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					Log.i(TAG, "sendMobileAskTableInfo, send broadcast resetOpenStatus.");
					Intent intent = new Intent("resetOpenStatus");
					intent.putExtra("data","");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					((MainActivity) context).ConnFail("POS offline.");
					return ;
				}
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					// error_code is read before error_msg, so a reply without error_code throws
					// before any branch runs.
					int error_code = jo.getInt("error_code");
					Log.i(TAG, "error_code:"+error_code);
					//未登錄POS
					if(error_code == 1032)
					{
						// Sends the same reset broadcast as the offline case, then calls
						// notLoginPos instead of ConnFail.
						Log.i(TAG, "sendMobileAskTableInfo, send broadcast resetOpenStatus.");
						Intent intent = new Intent("resetOpenStatus");
						intent.putExtra("data","");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						//提示
						((MainActivity) context).notLoginPos();
						return;
					}
					Log.i(TAG, "error_msg:"+jo.getString("error_msg"));

					int totaldishNumber = 0;
					if (jo.getString("error_msg")
							.equals("Successes")) {
						JSONObject data = new JSONObject(
								jo.getString("data"));
						// An empty data object ends the handler with no callback at all.
						if (data.length() > 0)
						{
							int is_table_open = data.getInt("is_table_open");
							Log.i(TAG, "is_table_open:" + is_table_open);
							// For a closed table, can_open from the reply goes to canOpen2, and
							// the current table and cart are not touched.
							if (is_table_open == 0)
							{
								Log.i(TAG, "未開臺！");
								// These reads discard their values but throw when device_id or
								// device_ip is missing, which skips canOpen2.
								data.getString("device_id");
								data.getString("device_ip");
								int tableid = data.getInt("table_id");
								int can_open = data.getInt("can_open");
								
								Log.i(TAG, "table_id:"+tableid+";table_id:"+table_id+";can_open:"+can_open);
								
								((MainActivity) context).canOpen2(can_open);
							}
							else
							{
								JSONObject orderObj = new JSONObject(
										data.getString("order"));
								// An empty order object also ends without any callback.
								if (orderObj.length() > 0) {
									orderObj.getString("deviceid");
									int tableid = orderObj
											.getInt("tableId");
									int status = orderObj
											.getInt("status");
									String orderId = orderObj
											.getString("orderid");
									theGlobalParam
											.getCurOrderId();
									int orderstatus = orderObj
											.getInt("orderstatus");
									String staffid = orderObj
											.getString("staffid");
									int group = orderObj
											.getInt("group");
									BigDecimal tips = new BigDecimal(
											orderObj.getDouble("tips"));
									int number = orderObj
											.getInt("number");
									int discount = orderObj
											.getInt("discount");
									String starttime = orderObj
											.getString("starttime");
									String ordertime = orderObj
											.getString("ordertime");
									
									//create orderpay object to static singleton object.
									String discount_type = "";
									// discount_type is optional. When absent it stays empty, which
									// maps to type 0 below.
									if(orderObj.has("discount_type"))
										discount_type = orderObj.getString("discount_type");
									BigDecimal discount_real = new BigDecimal(0);
									// discount_real stays 0 when absent or JSON null.
									if(orderObj.has("discount_real") && !orderObj.isNull("discount_real"))
										discount_real = new BigDecimal(orderObj.getDouble("discount_real"));
									Log.i(TAG, "discount_real:"+discount_real);
								
									// A new Table carrying only id, group and status replaces the
									// current table. The cart is emptied before detail lines are
									// appended, so lines from a previously viewed table do not
									// remain.
									Table tbl = new Table();
									tbl.setM_tableid(tableid);
									tbl.setM_tablegroup(group);
									tbl.setM_tablestatus(status);
									theGlobalParam.setCurTable(tbl);
									theGlobalParam.setOrderInCart(null);
									Log.i(TAG, "=====tableInfo 1======" + orderId+"===" + tableid+";status:"+status);
									
									// Only status 2 loads the order. Any other status clears the
									// current order id and leaves the cart empty.
									if (status == 2)
									{
										theGlobalParam.setCurOrderId(orderId);
										// Reset here so that dealOrderDetail can set it again from
										// the line statuses.
										theGlobalParam.setLabeled(false);
										
										OrderPay oPay = new OrderPay();
										oPay.setTable_id(tableid);
										oPay.setOrder_id(orderId);
										oPay.setPeople_num(number);
										oPay.setStatus(orderstatus);
										oPay.setStaffid(staffid);
										oPay.setDiscount(discount);
										oPay.setDiscount_real(discount_real);
										Log.i(TAG, "orderObject discount_type:"+discount_type);
										// The discount type text maps case-insensitively: percent
										// to 2, cash to 1, and anything else, including empty, to
										// 0.
										if(discount_type.equalsIgnoreCase("percent"))
											oPay.setDiscount_type(2);
										else if(discount_type.equalsIgnoreCase("cash"))
											oPay.setDiscount_type(1);
										else
											oPay.setDiscount_type(0);
										
										oPay.setTips(tips);
										oPay.setStart_time(starttime);
										oPay.setOrder_datetime(ordertime);
										
										// The order pay object is stored before its details are
										// read, so it is in place even if a detail line fails.
										theGlobalParam.setCurrentOrderPay(oPay);
										theGlobalParam.updateOrderPayStatuByForm(orderId, orderstatus);
										
										// detail is a JSON array encoded as a string, so it is
										// parsed separately.
										JSONArray order_details = new JSONArray(
												orderObj .getString("detail"));
										if (order_details.length() > 0)
										{
											// also show old data in cart.
											theGlobalParam.setHasOldData(true);
											for (int i = 0; i < order_details.length(); i++)
											{
												JSONObject obj = new JSONObject(order_details.getJSONObject(i)
														.toString());
												// dealOrderDetail appends each line to the cart and
												// returns its dish count, or 0 on failure. For
												// example, lines with numbers 2 and 3 give an
												// initial dish count of 5.
												totaldishNumber += dealOrderDetail(obj, discount);
											}
										}
										else {
											theGlobalParam.setHasOldData(false);
										}
										theGlobalParam.setInitDishNum(totaldishNumber);
									} else {
										theGlobalParam.setCurOrderId("");
									}
									((MainActivity) context).initOrder2(table_id);
									
								}
							}
						}
					}
				} catch (JSONException e) {
					// A parse failure after the cart was cleared leaves it cleared and skips
					// initOrder2.
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * send table information
	 * use order_code.
	 */
	public void sendMobileAskTableInfo(final int table_id,final String order_code) {
		// Same lookup as the single-argument form, but also sends order_code. It records the
		// server's related table id, and it opens the order under the table id in the reply rather
		// than the requested one.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileAskTableInfo post to:"+url + ";table_id:"+table_id+";order_code:"+order_code);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", theGlobalParam.getTheAndroidId());
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("order_code", order_code);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		Log.i(TAG, "jsonObj:" + jsonObj.toString());

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method",
				"MobileAskTableInfo"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... parms) {
				Log.i(TAG, "sendMobileAskTableInfo InBackground,postparams:" + postparams.toString());
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				Log.i("PHPDB","Post Result:" + result);
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					Log.i(TAG, "sendMobileAskTableInfo, send broadcast resetOpenStatus.");
					Intent intent = new Intent("resetOpenStatus");
					intent.putExtra("data","");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					((MainActivity) context).ConnFail("POS offline.");
					return ;
				}
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					int error_code = jo.getInt("error_code");
					Log.i(TAG, "error_code:"+error_code);
					//未登錄POS
					if(error_code == 1032)
					{
						Log.i(TAG, "sendMobileAskTableInfo, send broadcast resetOpenStatus.");
						Intent intent = new Intent("resetOpenStatus");
						intent.putExtra("data","");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						//提示
						((MainActivity) context).notLoginPos();
						return;
					}
					Log.i(TAG, "error_msg:"+jo.getString("error_msg"));

					int totaldishNumber = 0;
					// Besides 1032, only error 101 gets a callback, in the branch below, and only
					// when error_msg is not Successes. Other failure codes end silently.
					if (jo.getString("error_msg")
							.equals("Successes")) {
						JSONObject data = new JSONObject(
								jo.getString("data"));
						if (data.length() > 0)
						{
							int is_table_open = data.getInt("is_table_open");
							Log.i(TAG, "is_table_open:" + is_table_open);
							// relate_tableid is required and is saved before the open check.
							// sendMobileOrderMessage sends it in place of the table id whenever it
							// is positive.
							int relate_tableid = data.getInt("relate_tableid");
							theGlobalParam.setRelate_tableid(relate_tableid);
							if (is_table_open == 0)
							{
								Log.i(TAG, "未開臺！");
								data.getString("device_id");
								data.getString("device_ip");
								int tableid = data.getInt("table_id");
								int can_open = data.getInt("can_open");
								
								Log.i(TAG, "table_id:"+tableid+";table_id:"+table_id+";can_open:"+can_open);
								((MainActivity) context).canOpen2(can_open);
							}
							else
							{
								JSONObject orderObj = new JSONObject(
										data.getString("order"));
								if (orderObj.length() > 0) {
									orderObj.getString("deviceid");
									int tableid = orderObj
											.getInt("tableId");
									int status = orderObj
											.getInt("status");
									String orderId = orderObj
											.getString("orderid");
									theGlobalParam
											.getCurOrderId();
									int orderstatus = orderObj
											.getInt("orderstatus");
									String staffid = orderObj
											.getString("staffid");
									int group = orderObj
											.getInt("group");
									BigDecimal tips = new BigDecimal(
											orderObj.getDouble("tips"));
									int number = orderObj
											.getInt("number");
									String starttime = orderObj
											.getString("starttime");
									String ordertime = orderObj
											.getString("ordertime");
									//create orderpay object to static singleton object.
									int discount = orderObj
											.getInt("discount");
									// Here discount_real is read as text, so the BigDecimal keeps
									// the exact decimal digits of the reply. discount_type is also
									// skipped when it is JSON null.
									BigDecimal discount_real = new BigDecimal(0);
									if(orderObj.has("discount_real") && !orderObj.isNull("discount_real"))
										discount_real = new BigDecimal(orderObj.getString("discount_real"));
									String discount_type = "";
									if(orderObj.has("discount_type") && !orderObj.isNull("discount_type") )
										discount_type = orderObj.getString("discount_type");
									Log.i(TAG, "discount type:"+discount_type+";discount:"+discount+";discount real:"+discount_real);
									
									Table tbl = new Table();
									tbl.setM_tableid(tableid);
									tbl.setM_tablegroup(group);
									tbl.setM_tablestatus(status);
									theGlobalParam.setCurTable(tbl);
									theGlobalParam.setOrderInCart(null);
									Log.i(TAG, "=====tableInfo 1======" + orderId+"===" + tableid+";status:"+status);
									
									// As in the single-argument form, only status 2 rebuilds the
									// order pay and cart.
									if (status == 2)
									{
										theGlobalParam.setCurOrderId(orderId);
										theGlobalParam.setLabeled(false);
										
										OrderPay oPay = new OrderPay();
										oPay.setTable_id(tableid);
										oPay.setOrder_id(orderId);
										oPay.setPeople_num(number);
										oPay.setStatus(orderstatus);
										oPay.setStaffid(staffid);
										oPay.setDiscount(discount);
										oPay.setDiscount_real(discount_real);
										Log.i(TAG, "orderObject discount_type:"+discount_type);
										if(discount_type.equalsIgnoreCase("percent"))
											oPay.setDiscount_type(2);
										else if(discount_type.equalsIgnoreCase("cash"))
											oPay.setDiscount_type(1);
										else
											oPay.setDiscount_type(0);
										
										oPay.setTips(tips);
										oPay.setStart_time(starttime);
										oPay.setOrder_datetime(ordertime);
										
										theGlobalParam.setCurrentOrderPay(oPay);
										theGlobalParam.updateOrderPayStatuByForm(orderId, orderstatus);
										
										JSONArray order_details = new JSONArray(
												orderObj .getString("detail"));
										if (order_details.length() > 0)
										{
											// also show old data in cart.
											theGlobalParam.setHasOldData(true);
											for (int i = 0; i < order_details.length(); i++)
											{
												JSONObject obj = new JSONObject(order_details.getJSONObject(i)
														.toString());
												totaldishNumber += dealOrderDetail(obj, discount);
											}
										}
										else {
											theGlobalParam.setHasOldData(false);
										}
										theGlobalParam.setInitDishNum(totaldishNumber);
									} else {
										theGlobalParam.setCurOrderId("");
									}
									((MainActivity) context).initOrder2(tableid,order_code);
									
								}
							}
						}
					} else if(jo.getInt("error_code") == 101){ //找不到台號
						((MainActivity) context).canOpen3();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Turns one order line from the server into an OrderDetail appended to the cart and returns
	 * its dish count. Any JSONException returns 0 and appends nothing.
	 */
	private int dealOrderDetail(JSONObject json, int discount)
	{
		Log.i(TAG, "dealOrderDetail::" + json.toString() + ";discount:" + discount);
		try {
			String dishStr = json.getString("dishid");
			int dishId = 0;
			String dishName = "";
			// dish_price, totalprice, subtotalprice and extraPrice default to 0 when absent.
			// dishid, number, orderid, printer, memo, additions, addtionids, seq, status and num
			// are required.
			BigDecimal dishPrice = new BigDecimal(json.optString("dish_price", "0"));
			int choosedDishNum = json.getInt("number");
			BigDecimal totalprice = new BigDecimal(json.optString("totalprice", "0"));
			// A line without a discount key counts as 100, meaning no percent discount. optInt
			// yields 0 for a non-numeric value.
			int dish_discount = 100;
			if(json.has("discount"))
				dish_discount = json.optInt("discount");
			BigDecimal dish_discount_real = new BigDecimal(0);
			// discount_real is used only when it is present, not null and not empty text.
			if(!json.isNull("discount_real") && !json.optString("discount_real").isEmpty())
				dish_discount_real = new BigDecimal(json.optString("discount_real"));
			// 0: none, 1: cash, 2: percent
			int dish_discount_type = 0;
			// Rules apply in order, and the later one wins. 90 with real 0 gives type 2. 100 with
			// real 5 gives type 1. 80 with real 5 also gives type 1 and forces dish_discount back
			// to 100, so a line never carries both kinds.
			if(dish_discount >= 0 && dish_discount < 100)
				dish_discount_type = 2; // 表示不是100%
			if(dish_discount_real.compareTo(BigDecimal.ZERO)>0)
				dish_discount_type = 1;
			
			if(dish_discount_type > 0)
			{
				discount = 100;
				if(dish_discount_type == 1)
				{
					dish_discount = 100;
				}
				if(dish_discount_type == 2)
				{
					dish_discount_real = new BigDecimal(0);
				}
			}
			Log.i(TAG, "discount:"+discount+";dish_discount:"+dish_discount+";dish_discount_real:"+dish_discount_real);
			
			String discount_item = "No";
			if(json.has("discount_item"))
				discount_item = json.getString("discount_item");
			Log.i(TAG, "discount_item:"+discount_item);
			
			// A leading 0 marks a custom dish: "0Noodles" gives id 0 and name Noodles. A leading
			// -1 gives id -1 and the text after two characters as the name. Any other text must
			// parse as an integer id.
			if(dishStr.startsWith("0")) //自定义菜品
				dishName = dishStr.substring(1);
			else if(dishStr.startsWith("-1"))
			{
				dishId = -1;
				dishName = dishStr.substring(2);
			}
			else
			{
				dishId = Integer.parseInt(dishStr);
				// The name comes from the GlobalParam dish cache that sendLogin reloads, and stays
				// empty when the id is not found there.
				Dish dish = theGlobalParam.getDishByDishid(dishId);
				if (null != dish)
				{
					dishName = dish.getDish_name();
				}
			}
			Log.i(TAG, "dealOrderDetail 1 ::" + dishName + ",dishPrice:" +dishPrice);

			Log.i(TAG, "dealOrderDetail::totalPrice:" +totalprice+";discount:"+discount);
			
			Log.i(TAG, "dealOrderDetail 1 ::" + dishName + "," + dishPrice);

			String orderId = json.getString("orderid");
			int printerid = json.getInt("printer");
			BigDecimal subdishTotalPrice = new BigDecimal(json.optString("subtotalprice", "0"));
			BigDecimal extraPrice = new BigDecimal(json.optString("extraPrice", "0"));
			
			String dishMemo = json.getString("memo");
			String subInfo = json.getString("additions");
			String addtionids = json.getString("addtionids");
			int seq = json.getInt("seq");
			// check if is labeled.
			int status = json.getInt("status");
			// The flag was reset before the lines are read, so it ends true if any line has status
			// 1.
			if (status == 1)
			{
				if (!theGlobalParam.isLabeled()) {
					theGlobalParam.setLabeled(true);
				}
			}
			
			int num = json.getInt("num"); //非整份菜的数量.
			
			OrderDetail od = new OrderDetail();
			od.setDish_id(dishId);
			od.setOrder_id(orderId);
			od.setSeq(seq);
			od.setStatus(status);
			od.setDish_name(dishName);
			od.setDish_printid(printerid);
			od.setNumber(choosedDishNum); //dishNum
			od.setDish_price(dishPrice); //單品單價
			od.setPrice(totalprice); //菜品總金額
			od.setDish_memo(dishMemo);
			od.setDish_additons(subInfo);
			od.setDish_addtionids(addtionids);
			od.setDish_discount(dish_discount);  //子点菜品discount值
			od.setDiscount_pos(dish_discount_type);  //子点折扣类型
			od.setDish_discount_real(dish_discount_real);  //子点折扣金额
			od.setDish_addition_price(subdishTotalPrice);
			od.setExtra_price(extraPrice);
			od.setNum(num);
			od.setShow(true);
			od.setDiscountItem(discount_item);
			// Any status other than 0 marks the line as old.
			if (status == 0)
			{
				od.setIsold(false);
			} else
			{
				od.setIsold(true);
			}
			String start_time = "";
			if(json.has("starttime"))
				start_time = json.getString("starttime");
			od.setStart_time(start_time);
			//save md5_sign
			String md5_sign = "";
			if(json.has("md5_sign"))
				md5_sign = json.getString("md5_sign");
			od.setMd5_sign(md5_sign);
			Log.i(TAG, "md5_sign:"+md5_sign + ";"+ od.getMd5_sign()+";starttime:"+start_time);
			
			int is_combo = jsonUtil.getJsonInt(json, "is_combo");
			int category_id = jsonUtil.getJsonInt(json, "category_id");
			String parent_md5 = jsonUtil.getJsonString(json, "parent_md5");
			od.setIs_combo(is_combo);
			od.setCategory_id(category_id);
			od.setParent_md5(parent_md5);
			Log.i(TAG, "is_combo:"+is_combo+";"+category_id+";"+parent_md5);

			// Lines are appended in reply order; the caller adds the returned count to the initial
			// dish total.
			theGlobalParam.AppendCart(od);
			Log.i(TAG, "Succ to append od");
			return choosedDishNum;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 发送取消开台请求
	 */
	public void sendMobileCancelOpenTable(final int table_id)
	{
		// Tells the server to cancel a table opening. The reply is only checked for success and
		// logged, and nothing local changes.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileCancelOpenTable post to:"+url);
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", theGlobalParam.getTheAndroidId());
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileCancelOpenTable"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					if (jo.getString("error_msg")
							.equals("Successes")) {
						// The parsed object is discarded; an invalid data string only leads to the
						// logged exception.
						new JSONObject(
								jo.getString("data"));
						Log.i(TAG, "已經取消開臺！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 功能：开台
	 */
	public void sendMobileOpenTable(String device_name,final int table_id, String activecode,
			String personnum, String staff, int fix_cost, final String table_name) {
		// Opens a table on the server with guest count, staff and fixed cost, then sends the user
		// into a table depending on the reply.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileOpenTable post to:"+url);

		final String device_id = theGlobalParam.getTheAndroidId();
		// A new signature is made per request and kept with the device id, so the reply handler
		// can require the reply to echo both.
		final String md5_sign = theGlobalParam.getHttpRequestMd5Sign("MobileOpenTable");
		
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", device_id);
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		jsonObj.addProperty("device_name", device_name);
		jsonObj.addProperty("activecode", activecode);
		jsonObj.addProperty("personnum", personnum);
		jsonObj.addProperty("staff", staff);
		jsonObj.addProperty("md5_sign",md5_sign);
		
		jsonObj.addProperty("table_name", table_name);
		jsonObj.addProperty("fix_cost", fix_cost);

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileOpenTable"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					// data, md5_sign and device_id are read before the error code, so a reply
					// missing any of them ends in the catch with no callback.
					JSONObject data = new JSONObject(
							jo.getString("data"));
					String md5_sign_get = data.getString("md5_sign");
					String device_id_get = data.getString("device_id");
					int error_code = jo.getInt("error_code");
					String error_msg = jo.getString("error_msg");
					Log.i(TAG,"error_code:"+error_code+";error_msg:" + error_msg
							+ "md5_sign_get:"+md5_sign_get+";device_id_get:"+device_id_get);
					// The error code decides the branch only when both echoes match.
					if(md5_sign.equals(md5_sign_get) && device_id.equals(device_id_get))
					{
						// Codes 102 and 103 call changeTableNum with the table id and name taken
						// from the reply.
						if(error_code == 102 
								|| error_code == 103)
						{
							Log.i(TAG,"table is open.");
							int table_id1 = data.getInt("table_id"); //对方台号
							String table_name = data.getString("table_name");
							Log.i(TAG,"table_id:"+table_id1+";table_name:"+table_name);
							((MainActivity) context).changeTableNum(table_name, table_id1,"");
						}
						else if(error_msg.equals("Successes"))
						{
							Log.i(TAG, "data:"+data.toString());
							int table_id1 = data.getInt("table_id");
							String table_name = data.getString("table_name");
							String roomName = data.getString("device_name");
							Log.i(TAG,"table_id:"+table_id1+";table_name:"+table_name+";roomName:"+roomName);
							
							// With request id -5, the returned table id may not exist locally. It
							// is added with is_append 1, sort order 0 and the reply's device_name
							// as room, and the cached list is refreshed before intoTable.
							if(table_id == -5) //扫码新加台的桌号
							{
								Log.i(TAG, "新加台，先添加臺位數據");
								Table curTable = dbView.querySingleTable(table_id1);
								if(null==curTable)
								{
									Log.i(TAG, "add new table");
									List<Table>  tableList = new ArrayList<Table>();
									Table thetable = new Table();
									thetable.setM_tableid(table_id1);
									thetable.setM_tablename(table_name);
									thetable.setM_tableroom(roomName);
									thetable.setOrdering(0);
									thetable.setIs_append(1);
									thetable.setOrder_code("");
									tableList.add(thetable);
									dbManager.addMyTable2(tableList);
									theGlobalParam.setLsTableInfo(dbView.queryTable());
								}
							}
							
							((MainActivity) context).intoTable(table_id1);
						} else
						{
							// Any other code broadcasts resetOpenStatus and passes the code, as
							// text, to openTableFailed.
							Log.i(TAG,"Open failed.");
							Log.i(TAG, "send broadcast resetOpenStatus.");
							Intent intent = new Intent("resetOpenStatus");
							intent.putExtra("data","");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							((MainActivity) context).openTableFailed(error_code+"");
							
						}
					}
					else  //非法请求
					{
						// On mismatched echoes, the requested table id is entered, not the one in
						// the reply.
						Log.i(TAG,"return device id is error, get data.");
						((MainActivity) context).intoTable(table_id);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 功能：发送订单
	 */
	public void sendMobileOrderMessage(JsonArray jarr, int discount,
			BigDecimal tips, String orderId, int table_id, int print_id,int print_invoice, String orderPay_md5sign,
			JsonArray CookJarr,String company_name,String tableName, String StaffName,
			int tryTime,String order_code,BigDecimal discount_price, int discount_type)
	{
		// Sends the cart lines and cook lines with order totals, then turns the reply into local
		// broadcasts that close the wait dialog, ask for relogin or report failure. It calls no
		// MainActivity method.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileOrderMessage post to:"+url);
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", theGlobalParam.getTheAndroidId());
		if(theGlobalParam.getRelate_tableid()>0) //use relate table id first.
			jsonObj.addProperty("table_id", theGlobalParam.getRelate_tableid());
		else
			jsonObj.addProperty("table_id", table_id);
		// The related id is set by the order-code form of sendMobileAskTableInfo. For example,
		// related id 12 with table 5 sends 12.
		jsonObj.addProperty("order_code", order_code);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		// detail and cookdish travel as JSON text nested inside the content JSON, not as arrays.
		jsonObj.addProperty("detail", jarr.toString());
		jsonObj.addProperty("discount", discount);
		jsonObj.addProperty("discount_real", discount_price);
		jsonObj.addProperty("discount_type_int", discount_type);	
		
		jsonObj.addProperty("tips", tips);
		jsonObj.addProperty("orderId", orderId);
		jsonObj.addProperty("print_id",print_id);
		jsonObj.addProperty("print_invoice",print_invoice);
		jsonObj.addProperty("cookdish",CookJarr.toString());
		jsonObj.addProperty("menu_version",theGlobalParam.getMenuversion());
		// An empty caller signature is replaced by the one GlobalParam holds for this order id.
		// The final copy is what the reply must echo.
		if(orderPay_md5sign.isEmpty())
			orderPay_md5sign = theGlobalParam.getOrderPayMd5Sign(orderId);
		final String orderPay_md5sign_old = orderPay_md5sign;
		jsonObj.addProperty("orderPay_md5sign",orderPay_md5sign);
		jsonObj.addProperty("companyname",company_name);
		jsonObj.addProperty("tablename",tableName);
		jsonObj.addProperty("staffname",StaffName);
		Log.i(TAG, "jsonObj:" + jsonObj.toString());

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileOrderMessage"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		// A separate per-request signature goes in a third form field, beside the order-pay
		// signature inside content.
		postparams.add(new BasicNameValuePair("md5sign", theGlobalParam.getHttpRequestMd5Sign("MobileOrderMessage")));
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					// data is parsed before anything else, so a reply without a valid data string
					// produces no broadcast.
					JSONObject data = new JSONObject(
							jo.getString("data"));
					String orderPay_md5sign_return = "";
					if(data.has("orderPay_md5sign"))
						orderPay_md5sign_return= data.getString("orderPay_md5sign");
					Log.i(TAG,"orderPay_md5sign:"+orderPay_md5sign_old+";orderPay_md5sign_return:"+orderPay_md5sign_return);
					// When orderPay_md5sign is absent or differs, only a log line is written and
					// no broadcast is sent.
					if(orderPay_md5sign_old.equals(orderPay_md5sign_return))
					{
						Log.i(TAG, "orderPay_md5sign is match, stop try!");
						if (jo.getString("error_msg")
								.equals("Successes")) {
							
							// Success sends closeWaitDialog carrying the raw data JSON.
							Intent intent = new Intent("closeWaitDialog");
							intent.putExtra("data",data.toString());
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} else
						{
							Log.i(TAG, "error_code:"+jo.getInt("error_code"));
							// Code 110 sends relogin and returns before the checks below.
							if(jo.getInt("error_code")==110)
							{
								Intent intent = new Intent("relogin");
								intent.putExtra("is_success", 0);
								intent.putExtra("data",data.toString());
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								return;
							} 
							else if(jo.getInt("error_code") == 103)
							{
								//帐单不可追加。
								Intent intent = new Intent("closeWaitDialog");
								intent.putExtra("data",data.toString());
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							}
							// This chain runs after the 103 check. Code 103 therefore sends
							// closeWaitDialog and then, matching neither 1032 nor 1033, also
							// sendOrderFailed2.
							if(jo.getInt("error_code") == 1032)
							{
								Log.i(TAG, "not_login_pos");
								Intent intent = new Intent("not_login_pos");
								intent.putExtra("data", data.toString());
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							}
							else if(jo.getInt("error_code") == 1033)
							{
								// Code 1033 sends no broadcast.
								Log.i(TAG, "簽名重複，不處理");
							}
							else
							{
								Intent intent = new Intent();
								intent.setAction("sendOrderFailed2");
								intent.putExtra("data",data.toString());
								// The message is the order_sent_failed string with the numeric
								// code appended; for code 105, that text is followed by 105.
								intent.putExtra("message",
										theGlobalParam.getApplicationContext().getString(R.string.order_sent_failed)+jo.getInt("error_code"));
								intent.putExtra("is_success", 0);
								LocalBroadcastManager.getInstance(theGlobalParam.getApplicationContext()).sendBroadcast(intent);
							}
						}
					}
					else
					{
						Log.i(TAG, "orderPay_md5sign is not match, try again!");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 *	修改已点菜品的加料
	 */
	public void sendMobileModifyAdditionOrder(String orderid, int dishid,BigDecimal totalprice,
			String subinfo, String subinfoids, BigDecimal addition_price, BigDecimal extra_price,
			String memo,
			int seq, int table_id,String print_name, String chasetip,
			/*这是菜品单价,确保碼單計算折扣正確*/BigDecimal dishPrice) {
		// Sends changed additions, memo and prices for one ordered line, identified by order id,
		// dish id and seq. The reply is checked only for success, and nothing local changes or is
		// broadcast.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileModifyAdditionOrder post to:"+url);

		// Unlike the open and cancel requests, this signature is sent but the reply is not
		// compared with it.
		String md5_sign = theGlobalParam.getHttpRequestMd5Sign("MobileModifyAdditionOrder");
		String device_id = theGlobalParam.getTheAndroidId();
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", device_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("orderid", orderid);
		jsonObj.addProperty("dishid", dishid);
		jsonObj.addProperty("totalprice", totalprice);
		jsonObj.addProperty("dish_price", dishPrice);
		jsonObj.addProperty("subinfo", subinfo);
		jsonObj.addProperty("subinfoids", subinfoids);
		jsonObj.addProperty("addition_price", addition_price);
		jsonObj.addProperty("extra_price", extra_price);
		jsonObj.addProperty("memo", memo);
		jsonObj.addProperty("seq", seq);

		jsonObj.addProperty("print_name", print_name);
		jsonObj.addProperty("chasetip", chasetip);

		jsonObj.addProperty("md5_sign", md5_sign);
		Log.i(TAG, "jsonObj:" + jsonObj);

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileModifyAdditionOrder"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					if (jo.getString("error_msg")
							.equals("Successes")) {
						new JSONObject(
								jo.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();


	}
	
	/**
	 *	取消帐单
	 */
	public void sendMobileCancelTable(final String orderId,
			String groupNo,
			String table_id,
			String remark,
			String staff_name)
	{
		// Cancels an order on the server. When the reply confirms the cancel for the table open on
		// this device, it clears all current-order state in GlobalParam.
		final String url = theGlobalParam.getServerUrl();
		Log.i("PHPDB","sendMobileCancelTable post to:"+url);

		final String device_id = theGlobalParam.getTheAndroidId();
		// Kept final with the device id so the reply handler can require both to be echoed.
		final String md5_sign = theGlobalParam.getHttpRequestMd5Sign("MobileCancelTable");
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", device_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		jsonObj.addProperty("orderId", orderId);
		jsonObj.addProperty("groupNo", groupNo);
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("remark", remark);
		jsonObj.addProperty("staff_name", staff_name);
		jsonObj.addProperty("md5_sign", md5_sign);

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileCancelTable"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = mNetUtil.executePost(url, postparams);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty())
				{
					Log.i(TAG,"null == result || result.isEmpty()");
					return ;
				}
				Log.i("PHPDB","Post Result:" + result);
				try {
					JSONObject jo;
					jo = new JSONObject(result);
					// error_code, error_msg, data and its five keys are all required. A missing
					// one ends in the catch and suppresses the broadcast.
					int error_code = jo.getInt("error_code");
					String error_msg = jo.getString("error_msg");
					JSONObject data = new JSONObject(
							jo.getString("data"));
					
					String md5_sign_get = data.getString("md5_sign");
					String device_id_get = data.getString("device_id");
					int table_id_get = data.getInt("table_id");  //被取消的台號id
					String order_id = data.getString("order_id"); //被取消的帳單編號
					// Success, 108 and 103 all count as a cancellation to apply locally.
					boolean is_update_status = false;
					if(error_code == 108) 
						is_update_status =true;
					if(error_code == 103)
						is_update_status = true;
					if (error_msg.equals("Successes"))
						is_update_status = true;
					// Local state is touched only when the reply also echoes this device id and
					// request signature.
					if(device_id_get.equals(device_id) && is_update_status && md5_sign.equals(md5_sign_get))
					{
						if(data.length()>0)
						{
							Log.i(TAG,"table_id:"+table_id+";order_id:"+order_id+";staff_name:");
							// Compares the cancelled table with the current one, so cancelling
							// another table leaves the current cart alone.
							if(table_id_get == theGlobalParam.getCurtableId())
							{
								//清除目前台號的資料。
								theGlobalParam.setCurTable(null);
								theGlobalParam.setOrderInCart(null);
								theGlobalParam.setCurOrderId("");
								theGlobalParam.setLabeled(false);
								theGlobalParam.setCurrentOrderPay(null);
								theGlobalParam.setHasOldData(false);
								theGlobalParam.setInitDishNum(0);
							}
						}
					}
					// Listeners get MobileCancelTable with the raw data whenever the reply parses,
					// whether or not local state was cleared. The broadcast alone does not tell
					// them that anything was reset.
					Intent intent = new Intent("MobileCancelTable");
					intent.putExtra("data",data.toString());
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
