/*
 * Downloads the menu and settings from the cloud into the local database on a background thread
 * while showing progress. onCreate starts the worker, and syncData may first clear local data. It
 * then records each local table's current maximum id in GlobalParam and runs syncStep for steps 0
 * to 16 in order, posting each step to mHandler. When the worker ends, it posts message 1, which
 * sets RESULT_OK and finishes the activity. The GlobalParam maximum ids and the DBManager and
 * DBView singletons are the state shared between the steps and DataUtil.
 */
package com.pelmeria.mobilesoc;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从云端下载菜单到本地数据库。
 * renovateType 1: 强制刷新, 先 clearLocalData 再全部下载; 0 或没有参数(新菜单版本): 只下载比本地最大id新的数据。
 * 完成后 setResult(RESULT_OK) 并 finish()。
 */
public class Synclocaldata extends Activity {

	private final static String TAG = "Synclocaldata";
	/**
	 * This must equal the number of cases in syncStep (0 to 16). It is both the loop bound and the
	 * progress bar maximum, so the last step shows "17/17".
	 */
	private final static int STEPS = 17;

	private DBManager dbManager;
	private DBView dbView;
	private GlobalParam theGlobalParam;
	private TextView step_tv;
	private ProgressBar sync_pb;

	/**
	 * The handler is bound to the main looper so the worker thread can update views and finish the
	 * activity through messages. Message 0 carries the one-based step in arg1, and message 1 ends
	 * the screen.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// 显示进度
					sync_pb.setProgress(msg.arg1);
					step_tv.setText(msg.arg1 + "/" + STEPS);
					break;
				case 1:// 同步完成
					setResult(Activity.RESULT_OK);
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_synclocaldata);
		step_tv = (TextView) findViewById(R.id.sync_step_tv);
		sync_pb = (ProgressBar) findViewById(R.id.sync_pb);
		sync_pb.setMax(STEPS);
		theGlobalParam = (GlobalParam) getApplicationContext();
		dbManager = DBManager.getInstance(getApplicationContext());
		dbView = DBView.getInstance(getApplicationContext());
		// Any value other than 1, including a missing extra that defaults to 0, takes the
		// incremental path.
		final int renovateType = getIntent().getIntExtra("renovateType", 0);
		// 已经登入, 这时取 DataUtil 才会带上当前用户
		final DataUtil dataUtil = DataUtil.getInstance(getApplicationContext());
		Log.i(TAG, "renovateType:" + renovateType);
		// The network and database work runs off the main thread. Message 1 is sent however
		// syncData returned, so the caller gets RESULT_OK even when preparation threw and no step
		// ran.
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncData(dataUtil, renovateType);
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	// 在子线程中执行
	private void syncData(DataUtil dataUtil, int renovateType) {
		// Clearing and the max-id pass share one try block. If either throws, the method returns
		// before any step runs.
		try {
			if (renovateType == 1) {
				Log.i(TAG, "强制刷新, 清空本地数据");
				dbManager.clearLocalData();
			}
			// This runs after the clear, so a forced refresh records every maximum as 0 and the
			// following steps fetch everything.
			setMaxIds();
		} catch (Exception e) {
			Log.e(TAG, "syncData prepare failed", e);
			return;
		}
		for (int step = 0; step < STEPS; step++) {
			// The progress message is posted before the step runs, so the bar shows the step in
			// progress; step 0 shows "1/17".
			mHandler.obtainMessage(0, step + 1, 0).sendToTarget();
			try {
				syncStep(dataUtil, step);
			} catch (Exception e) {// 一步失败不影响其他步骤
				Log.e(TAG, "sync step " + step + " failed", e);
			}
		}
		Log.i(TAG, "syncData done");
	}

	// 取不到(null)的部分跳过。顺序保证每行引用的资料已经存在
	private void syncStep(DataUtil dataUtil, int step) {
		// The language loops use the two codes 0 and 1 and write each fetched list under that
		// code.
		switch (step) {
			case 0:// 设定
				Uiset uiset = dataUtil.getUiset();
				if (uiset != null) saveUiset(uiset);
				break;
			case 1:// 公司资料: 强制刷新时 company 表已被清空; 本地已有就不再插入
				for (int lang = 0; lang < 2; lang++) {
					Company company = dataUtil.getCompany(lang);
					if (company != null && !hasCompany(lang)) dbManager.addMyCompany(company, lang);
				}
				break;
			case 2:// 打印机
				List<Printer> printers = dataUtil.getPrinter();
				if (printers != null) dbManager.addPrinter(printers);
				break;
			case 3:// 房间
				List<Room> rooms = dataUtil.getRoom();
				if (rooms != null) dbManager.addRoom(rooms);
				break;
			case 4:// 台号: addMyTable2 只插入新台, 不会覆盖已有台的状态
				List<Table> tables = dataUtil.getTables();
				if (tables != null) dbManager.addMyTable2(tables);
				break;
			case 5:// 餐牌时间
				for (int lang = 0; lang < 2; lang++) {
					List<MenuTime> menuTimes = dataUtil.getMenuTime(lang);
					if (menuTimes != null) dbManager.addMenuTime(menuTimes, lang);
				}
				break;
			case 6:// 分类
				for (int lang = 0; lang < 2; lang++) {
					List<Category> categorys = dataUtil.getCategorys(lang);
					if (categorys != null) dbManager.addCategory(categorys, lang);
				}
				break;
			case 7:// 菜品: 没有界面显示菜图, addDish 返回的图片不下载
				for (int lang = 0; lang < 2; lang++) {
					List<Dish> dishs = dataUtil.getDishs(lang);
					if (dishs != null) dbManager.addDish(dishs, lang);
				}
				break;
			case 8:// 配菜
				for (int lang = 0; lang < 2; lang++) {
					List<SubDish> subDishs = dataUtil.getSubDishs(lang);
					if (subDishs != null) dbManager.addSubDish(subDishs, lang);
				}
				break;
			case 9:// 配菜组: 两种语言都取到才清空旧的再写入
				List<SubDishGroup> groupsEn = dataUtil.getSubDishGroup(0);
				List<SubDishGroup> groupsCn = dataUtil.getSubDishGroup(1);
				// Both lists are fetched before the database is touched. A failed fetch for either
				// language therefore leaves the existing groups in place, because clearSmallData
				// runs only when both lists are non-null.
				if (groupsEn == null || groupsCn == null) break;
				dbManager.clearSmallData();
				dbManager.addSubDishGroup(groupsEn, 0);
				dbManager.addSubDishGroup(groupsCn, 1);
				break;
			case 10:// 欢乐时光
				for (int lang = 0; lang < 2; lang++) {
					List<HappyHour> happyHours = dataUtil.getHappyHour(lang);
					if (happyHours != null) dbManager.addHappyHour(happyHours, lang);
				}
				break;
			case 11:// 员工
				List<Staff> staffs = dataUtil.getStaff();
				if (staffs != null) dbManager.addStaff(staffs);
				break;
			case 12:// 付款方式
				List<Payment> payments = dataUtil.getPayment();
				if (payments != null) dbManager.addPayment(payments);
				break;
			case 13:// 服务设置: 接口没有最大id参数, 只写入比本地新的id
				List<ServiceSetting> services = dataUtil.getServiceSetting();
				if (services == null) break;
				// GetMaxId gives -1 for an empty table, so then every fetched id is kept. With a
				// local maximum of 5 and server ids 3, 6 and 7, only 6 and 7 are inserted. An
				// empty newServices list is still passed to addServiceSetting.
				int maxService = dbView.GetMaxId("id", "service_setting");
				List<ServiceSetting> newServices = new ArrayList<ServiceSetting>();
				for (ServiceSetting ss : services) if (ss.getId() > maxService) newServices.add(ss);
				dbManager.addServiceSetting(newServices);
				break;
			case 14:// 套餐
				List<DishCombo> combos = dataUtil.getDishCombo();
				if (combos == null) break;
				int maxCombo = dbView.GetMaxId("id", "dish_combo");
				List<DishCombo> newCombos = new ArrayList<DishCombo>();
				for (DishCombo dc : combos) if (dc.getId() > maxCombo) newCombos.add(dc);
				dbManager.addDishCombo(newCombos);
				break;
			case 15:// 固定收费: 在两种语言的菜品之后; 已有的只给新菜品打标记
				List<FixCost> fixCosts = dataUtil.getFixCost();
				if (fixCosts == null) break;
				// This uses the same max-id filter as the two previous steps, but an older id is
				// not simply dropped: its dish_id goes to updateDishIsFixcost. For example, a fix
				// cost with id 4 and a local maximum of 9 re-marks its dish.
				int maxFixCost = dbView.GetMaxId("id", "fix_cost");
				List<FixCost> newFixCosts = new ArrayList<FixCost>();
				for (FixCost fc : fixCosts) {
					if (fc.getId() > maxFixCost) newFixCosts.add(fc);
					else dbManager.updateDishIsFixcost(fc.getDish_id());
				}
				dbManager.addFixCost(newFixCosts);
				break;
			case 16:// 菜单版本
				Menuversion menuversion = dataUtil.getMenuversion();
				if (menuversion == null) break;
				// The stored version is updated when checkMenuversionRecord reports a record;
				// otherwise a new one is inserted.
				if (dbView.checkMenuversionRecord()) dbManager.updateMenuversion(menuversion);
				else dbManager.insertMenuversion(menuversion);
				break;
		}
	}

	// 设定本地各表最大id, DataUtil 只下载更新的数据 (空表 GetMaxId 返回 -1, 从 0 开始)
	private void setMaxIds() {
		// Each value is the current maximum of the named id column in that local table. Split
		// tables are read once per language, as _en and _cn.
		theGlobalParam.setMaxTableId(maxId("table_id", "mytable"));
		theGlobalParam.setMaxPrinterId(maxId("printer_id", "printer"));
		theGlobalParam.setMaxRoomId(maxId("room_id", "room"));
		theGlobalParam.setMaxMenutimeId(maxId("id", "menu_time_en"));
		theGlobalParam.setMaxMenutimeCnId(maxId("id", "menu_time_cn"));
		theGlobalParam.setMaxCategoryId(maxId("category_id", "category_en"));
		theGlobalParam.setMaxCategoryCnId(maxId("category_id", "category_cn"));
		theGlobalParam.setMaxDishId(maxId("dish_id", "dish_en"));
		theGlobalParam.setMaxDishCnId(maxId("dish_id", "dish_cn"));
		theGlobalParam.setMaxDishAdditionId(maxId("subdish_id", "dish_additional_en"));
		theGlobalParam.setMaxDishAdditionCnId(maxId("subdish_id", "dish_additional_cn"));
		theGlobalParam.setMaxHappyHourId(maxId("id", "happy_hour_en"));
		theGlobalParam.setMaxHappyHourCnId(maxId("id", "happy_hour_cn"));
		theGlobalParam.setMaxUserId(maxId("id", "staff"));
		theGlobalParam.setMaxPaymentId(maxId("id", "payment"));
	}

	/**
	 * GetMaxId gives -1 for an empty table, which Math.max clamps to 0; a table whose largest id
	 * is 42 yields 42.
	 */
	private int maxId(String idName, String tableName) {
		return Math.max(0, dbView.GetMaxId(idName, tableName));
	}

	// 云端设定逐项写入 uiset 表 (左边是 uiset 的列名)
	private void saveUiset(Uiset u) {
		// Each pair is a uiset column name and its new value. Numbers become strings through "" +
		// value, while promot_text is passed through unchanged and may be null.
		String[][] codes = {{"autocode", "" + u.getAutocode()}, {"rndcode", "" + u.getRndcode()},
				{"printcode", "" + u.getPrintcode()}, {"printtype", "" + u.getPrinttype()}, {"decimalpos", "" + u.getDecimalpos()},
				{"printfontsize", "" + u.getPrintfontsize()}, {"printorderdetail", "" + u.getPrintorderDetail()},
				{"invoice_num", "" + u.getInvoice_num()}, {"promot_text", u.getPromot_text()}, {"modifier", "" + u.getModifier()},
				{"printnodish", "" + u.getPrintnodish()}, {"modifier_group", "" + u.getModifierGroup()},
				{"ordermode", "" + u.getOrdermode()}, {"staffon", "" + u.getStaffon()}, {"menutime", "" + u.getMenutime()},
				{"fix_cost", "" + u.getFix_cost()}, {"order_code_mode", "" + u.getOrder_code_mode()}, {"set_combo", "" + u.getSet_combo()}};
		for (String[] code : codes) dbManager.updateUisetCodes(code[0], code[1]);
	}

	private boolean hasCompany(int lang) {
		Cursor c = dbView.queryTheCursor_company(lang);
		// The finally block closes the cursor whether getCount returns or throws.
		try { return c.getCount() > 0; } finally { c.close(); }
	}
}
