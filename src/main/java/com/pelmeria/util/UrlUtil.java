/*
 * Builds request URLs by joining ROOT, a script name and query parameters. Every builder reads
 * ROOT at call time, so reassigning it changes every URL built afterwards. Parameters are appended
 * exactly as given, with no encoding, so user must already be valid inside a query string. Several
 * builders also log a URL before returning.
 */
package com.pelmeria.util;

import android.util.Log;

public class UrlUtil {
	/**
	 * Public and non-final, so any code may reassign the base. It must end with a slash because
	 * script names are appended to it directly.
	 */
	public static String ROOT = "http://dev.api.demo-host.example/";
	private static String TAG = "UrlUtil";
	
	public static String getEmailUrl(){
		return ROOT+"email_invoice.php";
	}
	
	public static String getPosCodeSetting(String user){
		String url = ROOT+"get_pos_setting_ver_3.php?user="+user;
		Log.i("PHPDB", "pos setting url:"+url);
		return ROOT+"get_pos_setting_ver_3.php?user="+user;
	}
	
	/**
	 * The signature takes lan first, but the query puts user first: getCompanyUrl(2, "abc") gives
	 * ROOT + "get_contact_ver_4.php?user=abc&lan=2".
	 */
	public static String getCompanyUrl(int lan,String user){
		return ROOT+"get_contact_ver_4.php?user="+user+"&lan="+lan;
		
	}
	
	public static String getHashkeyUrl(String user){
		return ROOT+"get_hash_ver_1.php?user="+user;
	}
	
	public static String getReleaseMobileUrl(){
		return ROOT+"release_mobile_ver2.php";
	}
	
	public static String getTimeUrl(){
		return ROOT+"get_time.php";
	}
	
	/**
	 * Example: getTableUrl("abc", 5) yields ROOT + "get_table_update.php?user=abc&id=5"; an id of
	 * 0 is appended as "id=0" like any other number.
	 */
	public static String getTableUrl(String user,int id){
		Log.i("---getTableUrl---", ROOT+"get_table_update.php?user="+user+"&id="+id);
		return ROOT+"get_table_update.php?user="+user+"&id="+id;
	}
	
	public static String getServiceSettingUrl(String user){
		String url = ROOT+"get_service_setting.php?user="+user;
		Log.i("PHPDB", "getServiceSettingUrl:"+url);
		return ROOT+"get_service_setting.php?user="+user;
	}
	
	public static String getCategoryUrl(int lan,String user,int id){
		Log.i("---getCategoryUrl---", ROOT+"get_category_update.php?user="+user+"&id="+id+"&lan="+lan);
		return ROOT+"get_category_update_ver_2.php?user="+user+"&id="+id+"&lan="+lan;
		
	}
	
	public static String getDishUrl(int lan,String user,int id){
		Log.i("---getDishUrl---", ROOT+"get_dishes_update_ver6.php?user="+user+"&id="+id+"&lan="+lan);
		return ROOT+"get_dishes_update_ver6.php?user="+user+"&id="+id+"&lan="+lan;
	}
	
	// 获取打印机的URL
	public static String getPrinterUrl(String user,int id){
		Log.i("---printerUrl---", ROOT+"get_printer_update.php?user="+user+"&id="+id);
		return ROOT+"get_printer_update_ver_3.php?user="+user+"&id="+id;
	}
	
	/**
	 * Builds the URL once, then logs and returns that same string.
	 */
	public static String getDishComboUrl(String user){
		String str = ROOT+"get_dishes_combo.php?user="+user;
		Log.i(TAG, "getDishComboUrl:"+str);
		return str;
	}
	
	public static String getMenuVersion(String user){
		String url = ROOT+"get_menu_version.php?user="+user;
		Log.i("PHPDB", "MenuVersion Url:"+url);
		return url;
	}
	
	public static String getSubdishUrl(int lan,String user,int id){
		Log.i("---getSubdishUrl---", ROOT+"get_dishes_addit_update.php?user="+user+"&lan="+lan);
		// The returned query carries user, id and lan, in that order.
		return ROOT+"get_dishes_addit_update_ver_2.php?user="+user+"&id="+id+"&lan="+lan;
	}
	
	public static String getSubdishgroupUrl(int lan,String user){
		Log.i(TAG, "---getSubdishgroupUrl---"+ROOT+"get_addit_group_ver_4.php?user="+user+"&lan="+lan);
		return ROOT+"get_addit_group_ver_4.php?user="+user+"&lan="+lan;
	}

	public static String getpaymentUrl(String user,int id){
		Log.i("---getPamentUrl---", ROOT+"get_payment_update.php?user="+user+"&id="+id);
		return ROOT+"get_payment_update.php?user="+user+"&id="+id;
	}
	
	public static String getstaffUrl(String user,int id){
		Log.i("---getstaffUrl---", ROOT+"get_user_update.php?user="+user+"&id="+id);
		return ROOT+"get_user_update.php?user="+user+"&id="+id;
	}
	public static String getroomUrl(String user,int id){
		Log.i("---getRoomUrl", ROOT+"get_room_update.php?user="+user+"&id="+id);
		return ROOT+"get_room_update.php?user="+user+"&id="+id;
	}
	
	public static String getMenuTimeUrl(int lan,String user,int id){
		Log.i("---getMenuTimeUrl---", ROOT+"get_menu_time_update.php?user="+user+"&id="+id+"&lan="+lan);
		return ROOT+"get_menu_time_update.php?user="+user+"&id="+id+"&lan="+lan;

	}
	
	/**
	 * Uses the same query order as the other update builders (user, id, then lan) and logs
	 * nothing.
	 */
	public static String getHappyHourUrl(int lan,String user,int id){
		return ROOT+"get_happy_hour.php?user="+user+"&id="+id+"&lan="+lan;
	}
	
	public static String getFixCostUrl(String user){
		Log.i(TAG, "getFixCost:"+user);
		return ROOT+"get_fix_cost.php?user="+user;
	}
	

}
