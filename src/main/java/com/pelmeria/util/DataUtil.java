/*
 * Fetches per-user data lists (tables, dishes, printers, staff and more) from the server, and
 * stores simple settings on the device. getInstance lazily builds one shared instance. On every
 * call it also reloads the GlobalParam application object and its user name into static fields
 * that the fetch methods read. Most fetch methods follow one path: build a URL through UrlUtil,
 * run it through NetUtil, and hand the raw response text to the matching ParserUtil method. The
 * static settings helpers work apart from the instance, on a private preferences file named
 * Setting.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmeria.model.Category;
import com.pelmeria.model.Company;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishCombo;
import com.pelmeria.model.FixCost;
import com.pelmeria.model.HappyHour;
import com.pelmeria.model.MenuTime;
import com.pelmeria.model.Menuversion;
import com.pelmeria.model.Payment;
import com.pelmeria.model.Printer;
import com.pelmeria.model.Room;
import com.pelmeria.model.ServiceSetting;
import com.pelmeria.model.Staff;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.Table;
import com.pelmeria.model.Uiset;
import com.pelmeria.smartorder.util.GlobalParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import xcc.Http.StringOutFile;

public class DataUtil {
	private static String TAG = "DataUtil";
	private static DataUtil mDataUtil;
	/**
	 * Assigned only in getInstance. Fetches that read the highest stored ids need getInstance to
	 * have run first, which is guaranteed because the constructor is only reached through
	 * getInstance.
	 */
	private static GlobalParam app;
	/**
	 * User name sent with most requests. It is overwritten on each getInstance call, so the latest
	 * caller decides it for every holder of the shared instance.
	 */
	private static String userid;
	private NetUtil mNetUtil;

	/**
	 * Creates the instance only on the first call and reuses it afterwards, but refreshes app and
	 * userid every time. The network helper therefore stays bound to the context given on the
	 * first call.
	 */
	public static DataUtil getInstance(Context context) {
		if (mDataUtil == null) {
			Log.i("DataUtil", "NULL");
			mDataUtil = new DataUtil(context);
		}
		app = (GlobalParam) context.getApplicationContext();
		userid = app.getUserName();

		Log.i("DataUtil", "NOT NULL");

		return mDataUtil;

	}

	private boolean chao() {
		long nowt = 1369934619500l;
		long snd = System.currentTimeMillis();
		return (snd - nowt) > 1720839860l;
	}

	private DataUtil(Context context) {
		mNetUtil = new NetUtil(context);
		// This local variable shadows the static app field. The static field stays unset here and
		// is assigned by getInstance right after construction.
		GlobalParam app = (GlobalParam) context.getApplicationContext();
		userid = app.getUserName();
		Log.i("----DataUtil----", "userid:" + userid);
	}

	/**
	 * Posts the given form fields to the email URL and returns the server's raw response text
	 * without parsing it.
	 */
	public String PostEmail(List<NameValuePair> params) {
		String url = UrlUtil.getEmailUrl();
		String result = mNetUtil.executePost(url, params);
		return result;
	}

	public ArrayList<Table> getTables() {
		// The URL carries the user name and the highest table id held in GlobalParam. The raw
		// response goes to ParserUtil to become Table objects.
		String url = UrlUtil.getTableUrl(userid, app.getMaxTableId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTables(result);
	}

	public ArrayList<ServiceSetting> getServiceSetting() {
		String url = UrlUtil.getServiceSettingUrl(userid);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseServiceSetting(result);
	}

	public ArrayList<Category> getCategorys(int lang) {
		// lang 0 picks the highest plain category id and any other value picks the Cn one; for
		// example, lang 1 sends getMaxCategoryCnId. Dishes, sub dishes, menu times and happy hours
		// make the same choice.
		String url = UrlUtil.getCategoryUrl(lang, userid,
				lang == 0 ? app.getMaxCategoryId() : app.getMaxCategoryCnId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseCategory(result);
	}

	public ArrayList<Dish> getDishs(int lang) {
		String url = UrlUtil.getDishUrl(lang, userid,
				lang == 0 ? app.getMaxDishId() : app.getMaxDishCnId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseDish(result);
	}

	public ArrayList<Printer> getPrinter() {
		String url = UrlUtil.getPrinterUrl(userid, app.getMaxPrinterId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parsePrinter(result);
	}

	public ArrayList<SubDish> getSubDishs(int lang) {
		String url = UrlUtil
				.getSubdishUrl(
						lang,
						userid,
						lang == 0 ? app.getMaxDishAdditionId() : app.getMaxDishAdditionCnId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseSubDish(result);
	}

	public ArrayList<DishCombo> getDishCombo() {
		String url = UrlUtil.getDishComboUrl(userid);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseDishCombo(result);
	}

	public ArrayList<SubDishGroup> getSubDishGroup(int lang) {
		// Unlike the other language-aware fetches, this sends no highest id, only the language and
		// the user name.
		String url = UrlUtil.getSubdishgroupUrl(lang, userid);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseSubDishGroup(result);
	}

	public Company getCompany(int lang) {
		String url = UrlUtil.getCompanyUrl(lang, userid);
		String result = mNetUtil.execute(url);
		// The language is passed to the parser as well as into the URL.
		return ParserUtil.parseCompany(result, lang);
	}

	public Uiset getUiset() {
		String url = UrlUtil.getPosCodeSetting(userid);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseUiset(result);
	}

	public ArrayList<Payment> getPayment() {
		String url = UrlUtil.getpaymentUrl(userid, app.getMaxPaymentId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parsePayment(result);
	}

	public ArrayList<Staff> getStaff() {
		String url = UrlUtil.getstaffUrl(userid, app.getMaxUserId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseStaff(result);
	}

	public ArrayList<Room> getRoom() {
		String url = UrlUtil.getroomUrl(userid, app.getMaxRoomId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseRoom(result);
	}

	public Menuversion getMenuversion() {
		String url = UrlUtil.getMenuVersion(userid);
		String result = mNetUtil.execute(url);
		Log.i("getMenuversion", "result:" + result);
		return ParserUtil.parseMenuversion(result);
	}

	public String getHashkey(String id) {
		// Uses the id passed in instead of the stored user name.
		String url = UrlUtil.getHashkeyUrl(id);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseHashkey(result);

	}

	// 登出该设备，解除绑定
	public String logoutDevice(String id, String password, String device_id) {
		// Posts the user, password and device id as form fields named user, pwd and device_id, and
		// returns the raw response unparsed.
		String url = UrlUtil.getReleaseMobileUrl();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("user", id));
		params.add(new BasicNameValuePair("pwd", password));
		params.add(new BasicNameValuePair("device_id", device_id));
		String result = mNetUtil.executePost(url, params);

		return result;
	}

	public String getTime() {
		String url = UrlUtil.getTimeUrl();
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTime(result);

	}

	public ArrayList<MenuTime> getMenuTime(int lang) {
		String url = UrlUtil
				.getMenuTimeUrl(
						lang,
						userid,
						lang == 0 ? app.getMaxMenutimeId() : app.getMaxMenutimeCnId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseMenuTime(result);
	}

	public ArrayList<HappyHour> getHappyHour(int lang) {
		String url = UrlUtil
				.getHappyHourUrl(
						lang,
						userid,
						lang == 0 ? app.getMaxHappyHourId() : app
								.getMaxHappyHourCnId());
		String result = mNetUtil.execute(url);
		return ParserUtil.parseHappyHour(result);
	}

	public ArrayList<FixCost> getFixCost() {
		String url = UrlUtil.getFixCostUrl(userid);
		Log.i(TAG, "getFixCost:" + url);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "result:" + result);
		// The raw response is handed to StringOutFile.writeHtml under the name FixCost.html before
		// it is parsed.
		StringOutFile.writeHtml(result, "FixCost.html");
		return ParserUtil.parseFixCost(result);
	}

	/**
	 * 获取sharedPreference里的String型设定值
	 */
	public static String getSettingStringValueByKey(Context context,
			String header) {
		// Reads from the private Setting preferences file and returns null when the key is absent.
		String value = null;
		SharedPreferences sharedata = context.getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		value = sharedata.getString(header, null);
		return value;
	}

	/**
	 * 获取sharedPreference里的Int型设定值
	 */
	public static int getSettingIntValueByKey(Context context, String header) {
		// Returns -1 when the key is absent, so a caller cannot tell an absent key from a stored
		// -1.
		int value = -1;
		SharedPreferences sharedata = context.getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		value = sharedata.getInt(header, -1);
		return value;
	}

	/**
	 * 设置保存sharedPreference里的String设定值
	 */
	public static void setSettingStringValueByKey(Context context,
			String header, String value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read that follows sees the new value.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				"Setting", Context.MODE_PRIVATE).edit();
		sharedata.putString(header, value);
		sharedata.apply();
	}

	/**
	 * 设置保存sharedPreference里的Int设定值
	 */
	public static void setSettingIntValueByKey(Context context,
			String header, Integer value) {
		// putInt unboxes the Integer argument, so passing null throws a NullPointerException.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				"Setting", Context.MODE_PRIVATE).edit();
		sharedata.putInt(header, value);
		sharedata.apply();
	}

}
