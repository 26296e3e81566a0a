/*
 * Turns the JSON text of server responses into model objects: lists of tables, service settings,
 * categories, dishes, combos, sub-dishes, sub-dish groups, printers, payments, staff, rooms, menu
 * times, happy hours and fixed costs, plus single Uiset, Menuversion and Company objects and a few
 * plain strings. Each static method works on its own, so they can be called in any order. Each one
 * rejects null or empty text, parses it into a JSONObject, takes one named array or key, copies
 * fields onto new objects through their setters, and returns the result. A JSONException from
 * malformed text, a missing array or a missing key read with get* prints a stack trace and makes
 * the method return null. Keys read with opt* fall back to 0 or "" instead.
 */
package com.pelmeria.util;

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

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析API返回的相关json数据
 */
public class ParserUtil {

	/**
	 * Log tag used by only some of the methods; the others log under literal tags of their own.
	 */
	private static String TAG = "ParserUtil";

	/**
	 * 解析登录返回的UISET
	 */
	public static Uiset parseUiset(String jsonStr) {
		// Null or empty input skips parsing and returns null at the end, the same result as a
		// parse failure, so a caller cannot tell the two apart.
		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				JSONObject jsonObject;
				Log.i("ParserUtil", "uiset json:" + jsonStr);
				jsonObject = new JSONObject(jsonStr);
				JSONArray jarr;
				// Only the first element of the "setting" array is read and later elements are
				// ignored. An empty array makes getJSONObject(0) throw, so the method returns
				// null.
				jarr = jsonObject.getJSONArray("setting");
				Uiset us = new Uiset();
				// 每次只能返回一个正确的UISET
				JSONObject jo = jarr.getJSONObject(0);
				// Keys read with getInt are required: if any one of them is absent or not a
				// number, the whole Uiset is discarded and null is returned.
				us.setAutocode(jo.getInt("auto_active"));
				us.setRndcode(jo.getInt("open_active"));
				us.setPrintcode(jo.getInt("print_active"));
				us.setPrinttype(jo.getInt("print_type"));
				us.setDecimalpos(jo.getInt("decimal"));
				us.setPrintfontsize(jo.getInt("print_font_size"));
				// The opt* keys from here on are optional: a missing key gives 0 for numbers and
				// "" for text, and parsing goes on.
				us.setPrintorderDetail(jo.optInt("order_detail"));
				us.setInvoice_num(jo.optInt("invoice_num"));
				us.setPromot_text(jo.optString("promot_text"));
				us.setModifier(jo.optInt("modifier"));
				us.setPrintnodish(jo.optInt("print_no_dish"));
				Log.i("PHPDB", "print_no_dish IS " + us.getPrintnodish()
						+ "; API is " + jo.optInt("print_no_dish"));
				us.setModifierGroup(jo.optInt("modifier_group"));
				Log.i("PHPDB", "modifier_group IS " + us.getModifierGroup()
						+ "; API is " + jo.optInt("modifier_group"));
				us.setOrdermode(jo.getInt("select_mode"));
				us.setStaffon(jo.getInt("record_print"));
				us.setMenutime(jo.optInt("menutime"));
				us.setFix_cost(jo.optInt("fix_cost"));
				us.setOrder_code_mode(jo.optInt("order_code_mode"));
				us.setSet_combo(jo.optInt("set_combo"));
				Log.i(TAG, "set_combo:" + jo.optInt("set_combo"));

				// Reached only when every required key was present, so callers get either a fully
				// built Uiset or null.
				return us;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的TABLE
	 */
	public static ArrayList<Table> parseTables(String jsonStr) {

		// An empty "table" array gives an empty list, not null. One element missing id or ordering
		// throws, which discards the whole list, including elements already parsed.
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<Table> tableList = new ArrayList<Table>();

				jarr = jsonObject.getJSONArray("table");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE", jo.toString());
					Table thetable = new Table();
					thetable.setM_tableid(jo.getInt("id"));
					// A missing name or room becomes "" and does not fail the element.
					thetable.setM_tablename(jo.optString("table_name"));
					thetable.setM_tableroom(jo.optString("room"));
					thetable.setOrdering(jo.getInt("ordering"));

					tableList.add(thetable);
				}
				return tableList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的ServiceSetting
	 */
	public static ArrayList<ServiceSetting> parseServiceSetting(String jsonStr) {
		Log.i("PHPDB", "parseServiceSetting");

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<ServiceSetting> serviceSettingsList = new ArrayList<ServiceSetting>();

				// Reads the same "setting" key as parseUiset and parseMenuversion but maps every
				// element as a service row. Which of the three fits depends on the response string
				// passed in.
				jarr = jsonObject.getJSONArray("setting");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE", jo.toString());
					ServiceSetting serviceSetting = new ServiceSetting();
					serviceSetting.setId(jo.getInt("id"));
					serviceSetting.setService_name(jo.optString("service_name"));
					serviceSetting.setDisplay_status(jo
							.optString("display_status"));
					serviceSetting.setOrdering(jo.getInt("ordering"));

					serviceSettingsList.add(serviceSetting);
				}
				return serviceSettingsList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的CATEGORY
	 */
	public static ArrayList<Category> parseCategory(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<Category> cateList = new ArrayList<Category>();

				jarr = jsonObject.getJSONArray("category");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE", jo.toString());
					Category thecate = new Category();
					thecate.setCategory_id(jo.getInt("id"));
					thecate.setCategory_name(jo.optString("category_name"));
					thecate.setCategory_info(jo.optString("category_info"));
					// category_order, linked_menu_time and ordering are all required ints, so any
					// one of them missing makes the method return null.
					thecate.setCategory_order(jo.getInt("category_order"));
					thecate.setLinked_menu_time(jo.getInt("linked_menu_time"));
					thecate.setOrdering(jo.getInt("ordering"));

					cateList.add(thecate);
				}
				return cateList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的DISH
	 */
	public static ArrayList<Dish> parseDish(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				Log.i("parseDish", "jsonStr:" + jsonStr);
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<Dish> dishList = new ArrayList<Dish>();

				jarr = jsonObject.getJSONArray("dish");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE DISH", jo.toString());
					Dish thedish = new Dish();

					// The "linked_category" value becomes the dish's category id, the same field
					// that parseCategory fills from each category's "id".
					thedish.setCategory_id(jo.getInt("linked_category"));
					thedish.setDish_id(jo.getInt("id"));
					thedish.setDish_name(jo.optString("dish_name"));
					thedish.setDish_info(jo.optString("dish_info"));
					thedish.setDish_order(jo.getInt("dish_order"));
					// The price passes through a double, and the BigDecimal takes that double's
					// shortest decimal text, so 12.3 stays 12.3.
					thedish.setDish_price(BigDecimal.valueOf(jo
							.getDouble("dish_price")));
					// photo and print_name use getString and so are required. A dish without
					// either makes the whole dish list come back as null.
					thedish.setPhoto(jo.getString("photo"));

					thedish.setPrinter_id(jo.getInt("dish_printer_id"));

					thedish.setThumbnail(jo.optString("thumbnail"));

					thedish.setOrdering(jo.getInt("ordering"));

					thedish.setPrint_name(jo.getString("print_name"));

					// When the key is absent the discount flag defaults to the text "No"; a value
					// that is present is stored exactly as sent.
					String discount_item = "No";
					if (jo.has("discount_item")) {
						discount_item = jo.getString("discount_item");
					}
					Log.i("parseDish", "discount_item:" + discount_item);
					thedish.setDiscountItem(discount_item);

					thedish.setMultiPrint(jo.optString("multi_print"));

					thedish.setModifier(jo.optString("modifier"));

					thedish.setItemCode(jo.optString("item_code"));
					Log.i("PHPDB", "the dish itemcode:" + jo.optString("item_code") + ";" + thedish.getItemCode());

					dishList.add(thedish);
				}

				return dishList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析套餐
	 */
	public static ArrayList<DishCombo> parseDishCombo(String jsonStr) {
		Log.i(TAG, "parseDishCombo:" + jsonStr);
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<DishCombo> DishComboList = new ArrayList<DishCombo>();

				// The combos sit under the generic key "data", the same key parseFixCost reads, so
				// each parser must get its own response.
				jarr = jsonObject.getJSONArray("data");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE DishCombo", jo.toString());
					DishCombo theDishCombo = new DishCombo();

					theDishCombo.setId(jo.getInt("id"));
					theDishCombo.setName(jo.optString("name"));
					// A whole-number price such as 10 is read as the double 10.0, so the
					// BigDecimal keeps scale 1 and prints as "10.0".
					theDishCombo.setPrice(BigDecimal.valueOf(jo.getDouble("price")));
					// The count is a required int, but the group is kept as raw text and not split
					// here.
					theDishCombo.setCategory_id_num(jo
							.getInt("category_id_num"));
					theDishCombo.setCategory_id_group(jo
							.optString("category_id_group"));
					theDishCombo.setStart_day(jo.optString("start_day"));
					theDishCombo.setEnd_day(jo.optString("end_day"));
					theDishCombo.setStart_time((jo.optString("start_time")));
					theDishCombo.setEnd_time(jo.optString("end_time"));

					DishComboList.add(theDishCombo);
				}

				return DishComboList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的SUBDISH
	 */
	public static ArrayList<SubDish> parseSubDish(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<SubDish> subdishList = new ArrayList<SubDish>();

				jarr = jsonObject.getJSONArray("dish_addit");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE SubDish", jo.toString());
					SubDish thesubdish = new SubDish();

					thesubdish.setDish_additional_info(jo
							.optString("dish_additional_info"));
					// A missing "dish_linked" becomes dish id 0 instead of failing the sub-dish.
					thesubdish.setDish_id(jo.optInt("dish_linked"));
					thesubdish.setSubdish_id(jo.getInt("id"));
					thesubdish.setSubdish_group(jo.getInt("subdish_group"));
					thesubdish.setPrice(BigDecimal.valueOf(jo.getDouble("price")));

					// solo_printer is required. If it is absent the whole sub-dish list comes back
					// as null.
					String soloPrint = jo.getString("solo_printer");
					int printid = -1;
					// The && short-circuits, so "linked_printer" is only looked up when
					// solo_printer is "Y" or "y". If it is looked up but absent, get throws and
					// the list is lost. When the flag is not Y, or the printer is JSON null, the
					// printer id stays -1.
					if (soloPrint.equalsIgnoreCase("Y")
							&& jo.get("linked_printer") != JSONObject.NULL) {
						// 如果单独打印，opt printer
						printid = jo.getInt("linked_printer");
					}
					thesubdish.setPrintid(printid);

					thesubdish.setPrint_name(jo.getString("print_name"));

					// A missing key gives order type 0. A key that is present but not a number
					// also gives 0 through optInt.
					if (jo.has("order_type")) {
						thesubdish.setOrder_type(jo.optInt("order_type"));
					} else {
						thesubdish.setOrder_type(0);
					}
					Log.i(TAG, "order_type:" + thesubdish.getOrder_type());
					// Unlike most parsers here, ordering is optional for sub-dishes and defaults
					// to 0.
					thesubdish.setOrdering(jo.optInt("ordering"));
					Log.i(TAG, "ordering:" + thesubdish.getOrdering());

					subdishList.add(thesubdish);
				}

				return subdishList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的SUBDISH GROUP
	 */
	public static ArrayList<SubDishGroup> parseSubDishGroup(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<SubDishGroup> subdishList = new ArrayList<SubDishGroup>();

				jarr = jsonObject.getJSONArray("group");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE SubDish", jo.toString());
					SubDishGroup thesubdish = new SubDishGroup();

					// The group's own "id" is stored in the subdish_group field, the same field
					// parseSubDish fills from each sub-dish's "subdish_group", which is how the
					// two lists match up.
					thesubdish.setSubdish_group(jo.getInt("id"));
					thesubdish.setSubdish_groupname(jo.getString("group_name"));
					thesubdish.setSelected_num(jo.getInt("selectable"));
					thesubdish.setSolo_print(jo.getInt("solo_print"));
					thesubdish.setGroup(jo.getInt("group"));
					thesubdish.setOrdering(jo.getInt("ordering"));
					// linked_category is kept as a string here, while parseDish reads a dish's
					// linked_category as an int.
					thesubdish.setLinked_category(jo.getString("linked_category"));
					Log.i("PHPDB", "parseSubDishGroup:::SET ORDERING IS "
							+ thesubdish.getOrdering() + "; CATEGORY IS "
							+ thesubdish.getLinked_category());
					subdishList.add(thesubdish);
				}

				return subdishList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的版本号
	 */
	public static Menuversion parseMenuversion(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				Log.i(TAG, "JsonStr:" + jsonStr);
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				// A missing "setting" array makes getJSONArray throw, and the method returns null
				// through the catch.
				jarr = jsonObject.getJSONArray("setting");
				Menuversion mv = new Menuversion();

				if (jsonObject.has("setting")) {

					// Only the first element is used. An empty array throws and yields null. Every
					// field is optional and defaults to 0 or "".
					JSONObject jo = jarr.getJSONObject(0);
					mv.setId(jo.optInt("id"));
					mv.setVersion_num(jo.optInt("version"));
					mv.setAuto_update(jo.optInt("auto_update"));
					mv.setLast_update(jo.optString("last_update"));
					mv.setAuto_upgrade_app(jo.optInt("auto_upgrade_app"));
					Log.i(TAG, "MenuVersion:id=>" + mv.getId() + ";version=>"
							+ mv.getVersion_num() + ";auto_update=>"
							+ mv.getAuto_update() + ";last_update=>"
							+ mv.getLast_update() + ";auto_upgrade_app=>"
							+ mv.getAuto_upgrade_app());

					return mv;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for null or empty input and after any JSONException.
		return null;
	}

	/**
	 * 解析登录返回的PRINTER
	 */
	public static ArrayList<Printer> parsePrinter(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<Printer> printerList = new ArrayList<Printer>();

				jarr = jsonObject.getJSONArray("printer");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE DISH PRINTER", jo.toString());
					Printer theprinter = new Printer();

					theprinter.setPrinter_id(jo.getInt("id"));
					theprinter.setPrinter_name(jo.optString("printer_name"));
					theprinter.setPrinter_type(jo.optString("printer_type"));

					// A missing "model" gives mode 0, which leaves the ip text unchanged below.
					int mode = jo.optInt("model");
					theprinter.setMode(mode);

					String ip = jo.optString("ip");
					if (mode == 1) {
						ip = ip.substring(4);
					}
					theprinter.setPrinter_ip(ip);

					String backup = jo.optString("backup");
					// Only "Y" or "y" turns the backup on. A missing key gives "" from optString
					// and so counts as no backup.
					if (backup.equalsIgnoreCase("Y")) {
						theprinter.setHasbackup(true);
					} else {
						theprinter.setHasbackup(false);
					}
					theprinter.setBackup_ip(jo.optString("backup_ip"));

					printerList.add(theprinter);
				}

				return printerList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析COMPANY
	 */
	public static Company parseCompany(String jsonStr, int lang) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				jarr = jsonObject.getJSONArray("contact");
				Company company = new Company();

				// Every element writes into the same Company, so with several contacts the last
				// one wins. An empty array returns a Company on which no setter was called, not
				// null.
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					company.setAddress(jo.optString("address"));
					company.setCity(jo.optString("city"));
					company.setCountry(jo.optString("country"));
					company.setCurrency(jo.optString("currency"));
					company.setEmail(jo.optString("email"));
					company.setMobile(jo.optString("mobile"));
					company.setName(jo.optString("company_name"));
					company.setPostcode(jo.optString("postcode"));
					company.setTelephone(jo.optString("telephone"));
					// tax and service_charge are required ints. A decimal value such as 7.5 is cut
					// to 7 by getInt.
					company.setTax(jo.getInt("tax"));
					company.setService_charge(jo.getInt("service_charge"));
					company.setAboutus_img(jo.optString("about_us"));
					company.setActive_code(jo.optString("active_code"));
					
					// get throws when the key is absent, so the key must exist or the whole method
					// returns null. A key that is present but JSON null is stored as "".
					if(jo.get("manager_password")!=JSONObject.NULL && !jo.isNull("manager_password")){
						company.setManager_password(jo.optString("manager_password"));
					}else{
						company.setManager_password("");
					}
					
					if(jo.get("setting_password")!=JSONObject.NULL && !jo.isNull("setting_password")){
						company.setSetting_password(jo.optString("setting_password"));
					}else{
						company.setSetting_password("");
					}
					// Only lang 1 reads printer_lan from the response. Any other value stores the
					// fixed text "no value for en".
					if(lang==1){
						company.setPrinter_lan(jo.optString("printer_lan"));
					}else{
						company.setPrinter_lan("no value for en");
					}

					// 每次只能返回一个COMPANY
				}

				return company;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析HASHKEY
	 */
	public static String parseHashkey(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				// "code" is required: if it is missing the method returns null. Code 0 returns
				// "msg", or "" if msg is absent. Any other code returns "".
				int code = jsonObject.getInt("code");
				String msg = "";
				if (code == 0)
					msg = jsonObject.optString("msg");

				return msg;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析TIME
	 */
	public static String parseTime(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				// A missing "nowHour" gives "", so any non-empty text that parses as JSON returns
				// a non-null string.
				String time = jsonObject.optString("nowHour");

				return time;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的PAYMENT
	 */
	public static ArrayList<Payment> parsePayment(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "jsonStr:" + jsonStr);
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;
				// The payment list sits under "payment". id and user_id are required for each
				// entry, and payment_type defaults to "".
				jarr = jsonObject.getJSONArray("payment");
				ArrayList<Payment> lsPayment = new ArrayList<Payment>();
				Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "jarr.length():" + jarr.length());
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Payment payment = new Payment();
					payment.setPayment_id(jo.getInt("id"));
					payment.setPayment_userid(jo.getInt("user_id"));
					payment.setPayment_type(jo.optString("payment_type"));
					lsPayment.add(payment);
				}
				Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "lsPayment.size:" + lsPayment.size());
				return lsPayment;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的Staff
	 */
	public static ArrayList<Staff> parseStaff(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<Staff> staffList = new ArrayList<Staff>();

				jarr = jsonObject.getJSONArray("user");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					// the pin is left out of the log
					Log.i("PARSE Staff PRINTER", "id:" + jo.optInt("id")
							+ ";user_id:" + jo.optInt("user_id"));
					Staff thestaff = new Staff();

					// id, user_id and level are required ints. The name and pin default to "" when
					// absent.
					thestaff.setId(jo.getInt("id"));
					thestaff.setUserid(jo.getInt("user_id"));
					thestaff.setUsername(jo.optString("user"));
					thestaff.setPwd(jo.optString("pin"));
					thestaff.setLevel(jo.getInt("level"));

					staffList.add(thestaff);
				}

				return staffList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的Room
	 */
	public static ArrayList<Room> parseRoom(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<Room> roomList = new ArrayList<Room>();

				jarr = jsonObject.getJSONArray("room");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE Room PRINTER", jo.toString());
					Room theroom = new Room();

					theroom.setRoom_id(jo.getInt("id"));
					// The room's name comes from the key "room", the same key that parseTables
					// reads as a table's room text.
					theroom.setRoom_name(jo.optString("room"));

					roomList.add(theroom);
				}

				return roomList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的MenuTime
	 */
	public static ArrayList<MenuTime> parseMenuTime(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<MenuTime> menuTimeList = new ArrayList<MenuTime>();

				jarr = jsonObject.getJSONArray("menu_time");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE DISH", jo.toString());
					MenuTime themenutime = new MenuTime();

					// Only id is required. The times and days are kept as raw strings and their
					// format is not checked here.
					themenutime.setId(jo.getInt("id"));
					themenutime.setName(jo.optString("name"));
					themenutime.setFromTime(jo.optString("from_time"));
					themenutime.setToTime(jo.optString("to_time"));
					themenutime.setFromDay(jo.optString("from_day"));
					themenutime.setToDay(jo.optString("to_day"));

					menuTimeList.add(themenutime);
				}

				return menuTimeList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析登录返回的HappyHour
	 */
	public static ArrayList<HappyHour> parseHappyHour(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<HappyHour> HappyHourList = new ArrayList<HappyHour>();

				jarr = jsonObject.getJSONArray("happy_hour");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE HappyHour", jo.toString());
					HappyHour thehappyhour = new HappyHour();

					thehappyhour.setId(jo.getInt("id"));
					thehappyhour.setUserid(jo.getInt("user_id"));
					// id, user_id and dish_id are required ints. The times and dates stay raw
					// strings, and the price is a required number turned into a BigDecimal.
					thehappyhour.setDishid(jo.getInt("dish_id"));
					thehappyhour.setFromTime(jo.optString("start_time"));
					thehappyhour.setToTime(jo.optString("end_time"));
					thehappyhour.setFromDay(jo.optString("start_date"));
					thehappyhour.setToDay(jo.optString("end_date"));
					thehappyhour.setPrice(BigDecimal.valueOf(jo.getDouble("price")));

					HappyHourList.add(thehappyhour);
				}

				return HappyHourList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/*
	 * 解析fix_cost
	 */
	public static ArrayList<FixCost> parseFixCost(String jsonStr) {

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);

				JSONArray jarr;

				ArrayList<FixCost> FixCostList = new ArrayList<FixCost>();

				jarr = jsonObject.getJSONArray("data");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					Log.i("PARSE FixCost", jo.toString());
					FixCost theFixCost = new FixCost();

					theFixCost.setId(jo.getInt("id"));
					theFixCost.setDish_id(jo.getInt("dish_id"));
					// The JSON key "type" is stored as the cost type. All four fields use getInt,
					// so any missing one makes the method return null.
					theFixCost.setCost_type(jo.getInt("type"));
					theFixCost.setIs_force(jo.getInt("is_force"));

					FixCostList.add(theFixCost);
				}
				// The size is logged only after every element has parsed, since any failure jumps
				// to the catch first.
				Log.i(TAG, "FixCostList size:" + FixCostList.size());
				return FixCostList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
