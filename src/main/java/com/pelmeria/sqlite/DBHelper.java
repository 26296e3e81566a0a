/*
 * Creates, upgrades and empties the local SQLite database that holds the menu, tables, printers
 * and settings, with paired _en and _cn copies of the menu and company tables. getInstance hands
 * out one shared helper, and getDatabase opens the database from it, returning null if opening
 * fails. The clear methods take that possibly-null handle and each skips all work when it is null.
 * On a version change, onUpgrade drops most tables and calls onCreate, which rebuilds them and
 * writes the default settings rows. onCreate and clearAllData must seed the same values.
 */
package com.pelmeria.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";

	private static final String DATABASE_NAME = "smartorder.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing install, which
	 * wipes the dropped tables. Lowering it reaches SQLiteOpenHelper's default onDowngrade, which
	 * throws.
	 */
	private static final int DATABASE_VERSION = 25;

	/**
	 * Holds the shared helper that getInstance creates on its first call. Every later call returns
	 * the same object.
	 */
	private static DBHelper mHelper = null;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling it for the first time cannot each build a helper.
	 * Only the Context from the first call is kept; contexts passed later are ignored.
	 */
	public static synchronized DBHelper getInstance(Context ctx) {
		if (mHelper == null) {
			mHelper = new DBHelper(ctx);
		}
		return mHelper;
	}

	/**
	 * Picks getWritableDatabase or getReadableDatabase from the flag. Any exception from opening
	 * or creating the file (including one thrown from onCreate or onUpgrade) is printed, and null
	 * is returned instead.
	 */
	public SQLiteDatabase getDatabase(boolean isWrite) {
		try {
			SQLiteDatabase db;
			if (isWrite)
				db = getWritableDatabase();
			else
				db = getReadableDatabase();
			return db;
		} catch (Exception e) {
			// The error is only printed, so callers must check for null. The clear methods below
			// do that and return early.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs when the database file is first created, and again from onUpgrade. Every CREATE uses IF
	 * NOT EXISTS, so tables that onUpgrade did not drop keep their rows. The uiset, cash_level and
	 * networkset inserts have no such guard, so they rely on those tables having been dropped or
	 * being new.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w("DBHelper", "onCreate");
		// Holds a single counter row, seeded further down with access_remain 3. It is never
		// dropped or truncated in this class.
		db.execSQL("CREATE TABLE IF NOT EXISTS temporarily_account(access_remain INTEGER)");
		// Rows created without is_append or relate_tableid get 0 for them.
		db.execSQL("CREATE TABLE IF NOT EXISTS mytable(table_id INTEGER PRIMARY KEY ,table_name TEXT,room_id INTEGER,table_name2 TEXT, table_room TEXT, group_names TEXT, table_status INTEGER, "
				+ "order_id INTEGER, order_status INTEGER, table_activation_code TEXT, table_group INTEGER,x REAL,y REAL,ordering INTEGER, callway INTEGER,callway_time TEXT DEFAULT '2070-01-01 00:00:00',is_append INTEGER DEFAULT 0,relate_tableid INTEGER DEFAULT 0,order_code TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS printer(printer_id INTEGER PRIMARY KEY ,printer_name TEXT, printer_type TEXT, printer_ip TEXT, printer_mac TEXT, hasbackup INTEGER, backup_ip TEXT, mode INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS category_en(category_id INTEGER PRIMARY KEY ,category_name TEXT, category_info TEXT, linked_menu_time INTEGER, ordering int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS category_cn(category_id INTEGER PRIMARY KEY ,category_name TEXT, category_info TEXT, linked_menu_time INTEGER, ordering int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_en(dish_id INTEGER PRIMARY KEY ,thumbnail TEXT, photo TEXT, dish_name TEXT, print_name TEXT, category_id INTEGER, dish_info TEXT, dish_price REAL, normal_dish_price REAL, dish_printer_id INTEGER, dish_order TEXT, ordering int, item_code TEXT, multi_print TEXT, modifier TEXT, discount_item TEXT,is_fixcost INTEGER,soldout INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_cn(dish_id INTEGER PRIMARY KEY ,thumbnail TEXT, photo TEXT, dish_name TEXT, print_name TEXT, category_id INTEGER, dish_info TEXT, dish_price REAL, normal_dish_price REAL, dish_printer_id INTEGER, dish_order TEXT, ordering int, item_code TEXT, multi_print TEXT, modifier TEXT, discount_item TEXT,is_fixcost INTEGER,soldout INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_en(subdish_id INTEGER PRIMARY KEY, dish_id INTEGER, dish_additional_info TEXT, print_name TEXT, subdish_group INTEGER, price REAL, printer_id int, item_code TEXT, order_type int, ordering int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_cn(subdish_id INTEGER PRIMARY KEY, dish_id INTEGER, dish_additional_info TEXT, print_name TEXT, subdish_group INTEGER, price REAL, printer_id int, item_code TEXT, order_type int, ordering int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_group_cn(subdish_group INTEGER PRIMARY KEY, group_name TEXT, select_num INTEGER, ordering INTEGER, linked_category TEXT,solo_print INTEGER,groupid INTEGER,add_price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_group_en(subdish_group INTEGER PRIMARY KEY, group_name TEXT, select_num INTEGER, ordering INTEGER, linked_category TEXT,solo_print INTEGER,groupid INTEGER,add_price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS company_en(company_name TEXT,email TEXT,address TEXT,city TEXT,postcode TEXT,country TEXT,telephone TEXT,mobile TEXT,currency TEXT,tax REAL,printer_lan TEXT,service_charge INTEGER,about_us TEXT, manager_password TEXT, setting_password TEXT, abn TEXT, activecode TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS company_cn(company_name TEXT,email TEXT,address TEXT,city TEXT,postcode TEXT,country TEXT,telephone TEXT,mobile TEXT,currency TEXT,tax REAL,printer_lan TEXT,service_charge INTEGER,about_us TEXT, manager_password TEXT, setting_password TEXT, abn TEXT, activecode TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS admin (user_id INTEGER,dev INTEGER, ord INTERGER, email INTEGER)");
		// Column set_combo has a default of 0, so the seed insert below can leave it out. Other
		// columns missing from that insert, such as ordermode or fix_cost, start as NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS uiset (pwd TEXT,time INTEGER,clock INTEGER,tablesizepercent INTEGER,modelclock INTEGER,mainprintid INTEGER,uploadclock INTEGER,ord INTEGER,server INTEGER,"
				+ " autocode INTEGER, rndcode INTEGER, printcode INTEGER, printtype INTEGER, decimalpos INTEGER, printfontsize INTEGER, printorderdetail INTEGER, invoice_num INTEGER, promot_text TEXT, modifier INTEGER, printnodish INTEGER, modifier_group INTEGER, "
				+ "ordermode INTEGER,staffon INTEGER, menutime INTEGER,fix_cost INTEGER,order_code_mode INTEGER,set_combo INTEGER DEFAULT '0')");
		db.execSQL("CREATE TABLE IF NOT EXISTS cash_level (id INTEGER,cash_level REAL,credit_card_level REAL,tips_level REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS payment (id INTEGER,user_id INTEGER,payment_type TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS staff (id INTEGER,userid INTEGER,username INTEGER,password TEXT,level INTEGER)");
		// With AUTOINCREMENT, SQLite keeps the highest id in sqlite_sequence. The DELETE in
		// truncateLocal does not reset it, so after three rows are cleared the next id is still 4.
		db.execSQL("CREATE TABLE IF NOT EXISTS special_payment (id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,cash REAL,reason TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS takeaway (m_tableid INTEGER,number INTEGER,address TEXT,name TEXT,phone TEXT,result INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS room (room_id INTEGER,room_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_time_en (id INTEGER,name TEXT,from_time TEXT,to_time TEXT,from_day TEXT,to_day TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_time_cn (id INTEGER,name TEXT,from_time TEXT,to_time TEXT,from_day TEXT,to_day TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS happy_hour_en (id INTEGER, user_id INTEGER, dish_id INTEGER, name TEXT,start_time TEXT,end_time TEXT,start_date TEXT,end_date TEXT, price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS happy_hour_cn (id INTEGER, user_id INTEGER, dish_id INTEGER, name TEXT,start_time TEXT,end_time TEXT,start_date TEXT,end_date TEXT, price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS myorder (name TEXT,phone TEXT,number INTEGER,roomno TEXT,deskno INTEGER,status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS attence (uid INTEGER,date_in INTEGER,date_out INTEGER)");
		// Writes the single default settings row, for example pwd '1234', time 60,
		// tablesizepercent 100, mainprintid -1, decimalpos 2 and printfontsize 18. The same
		// statement is repeated in clearAllData.
		db.execSQL("INSERT INTO uiset(pwd, time,clock,tablesizepercent,modelclock,mainprintid,uploadclock,ord,server, autocode, rndcode, printcode, printtype, decimalpos,printfontsize,printorderdetail,invoice_num,promot_text,modifier,printnodish) values('1234',60,0,100,0,-1,0,1,0,0,0,1, 0,2,18,0,0,'',0,1)");
		db.execSQL("INSERT INTO cash_level(id, cash_level,credit_card_level,credit_card_level,tips_level) values(1,0,0,0,0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS networkset (ip TEXT,port TEXT,instruct INTEGER,type INTEGER, staffid INTEGER)");
		// The port is stored as TEXT, not as a number.
		db.execSQL("INSERT INTO networkset(ip,port,instruct,type,staffid) values('0.0.0.0','8900',0,0,0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tableroomset (room_id INTEGER,room_name TEXT,table_id INTEGER,table_name TEXT)");
		// tableroomset and temporarily_account survive an upgrade, so they are seeded only when empty.
		db.execSQL("INSERT INTO tableroomset(room_id,room_name,table_id,table_name) SELECT 0,'0',0,'' WHERE NOT EXISTS (SELECT 1 FROM tableroomset)");
		// After an upgrade in which the table already holds access_remain 1, nothing is inserted,
		// so the value stays 1 rather than going back to 3.
		db.execSQL("INSERT INTO temporarily_account(access_remain) SELECT 3 WHERE NOT EXISTS (SELECT 1 FROM temporarily_account)");
		db.execSQL("CREATE TABLE IF NOT EXISTS service_setting (id INTEGER PRIMARY KEY AUTOINCREMENT,service_name TEXT,display_status TEXT,ordering INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS menuversion (id INTEGER PRIMARY KEY AUTOINCREMENT,version_num INTEGER, auto_update INTEGER,last_update TEXT,is_updated INTEGER,auto_upgrade_app INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS orderpay_service (id INTEGER PRIMARY KEY AUTOINCREMENT,callway INTEGER, table_room TEXT,table_name TEXT, service_name TEXT,display_status TEXT,service_md5 TEXT,is_close INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fix_cost (id INTEGER,dish_id INTEGER,cost_type INTEGER,is_force INTEGER)");
		// onUpgrade drops this table, so its rows are lost on a version change.
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_combo (id INTEGER, name TEXT, price REAL, category_id_num INTEGER ,category_id_group TEXT,start_time TEXT,end_time TEXT,start_day TEXT,end_day TEXT)");
	}
	
	/**
	 * Empties every table listed here and then reseeds the single-row settings tables. The
	 * temporarily_account counter is kept; it is seeded only when empty. The seed values must be
	 * kept in step with the inserts in onCreate.
	 */
	public void clearAllData(SQLiteDatabase db) {
		// Accepts the null that getDatabase returns on failure, so a caller can pass that result
		// straight in.
		if (db == null)
			return;
		// Rows are deleted but the tables stay, so the schema is untouched. The happy_hour,
		// company, menuversion and temporarily_account tables are not in this list, and their rows
		// remain.
		truncateLocal(db, "mytable");
		truncateLocal(db, "printer");
		truncateLocal(db, "category_en");
		truncateLocal(db, "category_cn");
		truncateLocal(db, "dish_en");
		truncateLocal(db, "dish_cn");
		truncateLocal(db, "dish_additional_en");
		truncateLocal(db, "dish_additional_cn");
		truncateLocal(db, "dish_additional_group_en");
		truncateLocal(db, "dish_additional_group_cn");
		truncateLocal(db, "admin");
		truncateLocal(db, "uiset");
		truncateLocal(db, "networkset");
		truncateLocal(db, "tableroomset");
		truncateLocal(db, "cash_level");
		truncateLocal(db, "payment");
		truncateLocal(db, "staff");
		truncateLocal(db, "special_payment");
		truncateLocal(db, "takeaway");
		truncateLocal(db, "room");
		truncateLocal(db, "menu_time_en");
		truncateLocal(db, "menu_time_cn");
		truncateLocal(db, "myorder");
		truncateLocal(db, "attence");
		truncateLocal(db, "service_setting");
		truncateLocal(db, "menuversion");
		truncateLocal(db, "orderpay_service");
		truncateLocal(db, "fix_cost");
		truncateLocal(db, "dish_combo");

		// Writes the same default row as onCreate. It must follow the truncation of uiset, or
		// there would be two settings rows.
		db.execSQL("INSERT INTO uiset(pwd, time,clock,tablesizepercent,modelclock,mainprintid,uploadclock,ord,server, autocode, rndcode, printcode, printtype, decimalpos,printfontsize,printorderdetail,invoice_num,promot_text,modifier,printnodish) values('1234',60,0,100,0,-1,0,1,0,0,0,1, 0,2,18,0,0,'',0,1)");
		db.execSQL("INSERT INTO cash_level(id, cash_level,credit_card_level,credit_card_level,tips_level) values(1,0,0,0,0)");
		db.execSQL("INSERT INTO networkset(ip,port,instruct,type,staffid) values('0.0.0.0','8900',0,0,0)");
		// Unlike in onCreate, this insert needs no NOT EXISTS guard, because tableroomset was just
		// emptied above.
		db.execSQL("INSERT INTO tableroomset(room_id,room_name,table_id,table_name) values(0,'0',0,'')");
		// Keeps the guard because temporarily_account is not truncated. An existing counter row
		// survives, and a seed of 3 is written only if the table is empty.
		db.execSQL("INSERT INTO temporarily_account(access_remain) SELECT 3 WHERE NOT EXISTS (SELECT 1 FROM temporarily_account)");
	}

	/**
	 * Empties only the two modifier-group tables, leaving the dishes and their additions that
	 * point at those groups.
	 */
	public void clearSmallData(SQLiteDatabase db) {
		if (db == null)
			return;

		truncateLocal(db, "dish_additional_group_en");
		truncateLocal(db, "dish_additional_group_cn");
	}

	/**
	 * Empties the menu, staff, payment, company and happy-hour tables without reseeding. Unlike
	 * clearAllData, it leaves uiset, networkset, cash_level, tableroomset, takeaway, myorder,
	 * attence and menuversion as they are.
	 */
	public void clearLocalData(SQLiteDatabase db) {
		if (db == null)
			return;

		truncateLocal(db, "mytable");
		truncateLocal(db, "printer");
		truncateLocal(db, "category_en");
		truncateLocal(db, "category_cn");
		truncateLocal(db, "dish_en");
		truncateLocal(db, "dish_cn");
		truncateLocal(db, "dish_additional_en");
		truncateLocal(db, "dish_additional_cn");
		truncateLocal(db, "dish_additional_group_en");
		truncateLocal(db, "dish_additional_group_cn");
		truncateLocal(db, "payment");
		truncateLocal(db, "staff");
		truncateLocal(db, "special_payment");
		truncateLocal(db, "admin");
		truncateLocal(db, "room");
		truncateLocal(db, "menu_time_en");
		truncateLocal(db, "menu_time_cn");
		truncateLocal(db, "service_setting");
		truncateLocal(db, "orderpay_service");
		truncateLocal(db, "fix_cost");
		truncateLocal(db, "dish_combo");
		truncateLocal(db, "happy_hour_en");
		truncateLocal(db, "happy_hour_cn");
		truncateLocal(db, "company_en");
		truncateLocal(db, "company_cn");
	}

	/**
	 * Builds the statement by joining the table name into the SQL text, so it must only be given
	 * the fixed table names used in this class.
	 */
	private void truncateLocal(SQLiteDatabase db, String dbName) {
		String sql = "DELETE FROM " + dbName + ";";
		db.execSQL(sql);
	}

	/**
	 * Rebuilds the schema instead of migrating it: the rows in every dropped table are lost.
	 * Tables not dropped here keep their data because onCreate only creates missing tables. These
	 * are company, happy_hour, menuversion, orderpay_service, tableroomset and
	 * temporarily_account.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			Log.i(TAG, "onUpgrade");
			// The drops must all come before the call to onCreate. A table still present would be
			// skipped by CREATE IF NOT EXISTS, and its old columns would stay.
			db.execSQL("DROP TABLE IF EXISTS mytable");
			db.execSQL("DROP TABLE IF EXISTS printer");
			db.execSQL("DROP TABLE IF EXISTS category_en");
			db.execSQL("DROP TABLE IF EXISTS category_cn");
			db.execSQL("DROP TABLE IF EXISTS dish_en");
			db.execSQL("DROP TABLE IF EXISTS dish_cn");
			db.execSQL("DROP TABLE IF EXISTS dish_additional_en");
			db.execSQL("DROP TABLE IF EXISTS dish_additional_cn");
			db.execSQL("DROP TABLE IF EXISTS dish_additional_group_en");
			db.execSQL("DROP TABLE IF EXISTS dish_additional_group_cn");
			db.execSQL("DROP TABLE IF EXISTS admin");
			db.execSQL("DROP TABLE IF EXISTS uiset");
			db.execSQL("DROP TABLE IF EXISTS networkset");
			db.execSQL("DROP TABLE IF EXISTS cash_level");
			db.execSQL("DROP TABLE IF EXISTS payment");
			db.execSQL("DROP TABLE IF EXISTS staff");
			db.execSQL("DROP TABLE IF EXISTS special_payment");
			db.execSQL("DROP TABLE IF EXISTS takeaway");
			db.execSQL("DROP TABLE IF EXISTS room");
			db.execSQL("DROP TABLE IF EXISTS menu_time_en");
			db.execSQL("DROP TABLE IF EXISTS menu_time_cn");
			db.execSQL("DROP TABLE IF EXISTS myorder");
			db.execSQL("DROP TABLE IF EXISTS attence");
			db.execSQL("DROP TABLE IF EXISTS service_setting");
			db.execSQL("DROP TABLE IF EXISTS fix_cost");
			db.execSQL("DROP TABLE IF EXISTS dish_combo");
			// Recreates the dropped tables with the current schema and writes the default settings
			// rows again (tableroomset and temporarily_account only when they are empty).
			onCreate(db);
		}
	}
}
