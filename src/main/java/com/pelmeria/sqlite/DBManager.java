/*
 * Keeps a local SQLite copy of app data and edits it in place. Bulk loaders insert lists of
 * tables, categories, dishes, extras, printers, staff, payments and timed menus, and single-column
 * setters change settings and status fields. The constructor opens db once through DBHelper, every
 * method reuses that connection, and callers normally share the one instance from getInstance.
 * Most loaders wrap their loop in a transaction, so a list is stored all or nothing, while the
 * update methods write directly. Many tables come in _en and _cn pairs: lang 0 picks _en and any
 * other value picks _cn. addFixCost flags rows in both dish tables, so dishes must be loaded
 * before fix costs.
 */
package com.pelmeria.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmeria.model.Admin;
import com.pelmeria.model.Attence;
import com.pelmeria.model.Category;
import com.pelmeria.model.Company;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishCombo;
import com.pelmeria.model.FixCost;
import com.pelmeria.model.HappyHour;
import com.pelmeria.model.MenuTime;
import com.pelmeria.model.Menuversion;
import com.pelmeria.model.NetWorkSet;
import com.pelmeria.model.OrderPayService;
import com.pelmeria.model.Payment;
import com.pelmeria.model.Printer;
import com.pelmeria.model.Room;
import com.pelmeria.model.ServiceSetting;
import com.pelmeria.model.SpecialPayment;
import com.pelmeria.model.Staff;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.Table;
import com.pelmeria.model.Takeaway;
import com.pelmeria.smartorder.util.ImageInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * Kept after construction so clearLocalData and clearSmallData can pass this class's db back
     * to it.
     */
    private DBHelper helper;
    /**
     * Created on the first getInstance call; after that, the Context given to later calls is
     * ignored.
     */
    private static DBManager dbmanager=null;
    private static String TAG="DBManager";
    /**
     * Obtained once in the constructor and used by every query and write below; addFixCost and
     * addHappyHour return early if it has been closed.
     */
    private SQLiteDatabase db;

    /**
     * Calling this directly gives an object separate from the one getInstance caches, though both
     * take their database from the helper.
     */
    public DBManager(Context context) {
        helper = DBHelper.getInstance(context);
        db=helper.getDatabase(true);
    }
    /**
     * Runs the helper's clearing on this object's own db, so it uses the same connection as the
     * loaders and setters.
     */
    public void clearLocalData(){
        helper.clearLocalData(db);
    }
    public void clearSmallData(){helper.clearSmallData(db);}

    /**
     * Returns the cached manager, building it from this call's Context only when none exists yet.
     */
    public static DBManager getInstance(Context context)
    {
        if(dbmanager==null)
        {
            dbmanager=new DBManager(context);
        }
        return dbmanager;
    }




    /**
     * Counts access_remain down by one on each temporarily_account row still above zero, so a row
     * stops at zero instead of going negative; rows at 2, 1 and 0 become 1, 0 and 0.
     */
    public void updateRemain()
    {
        db.execSQL("update temporarily_account set access_remain=access_remain-1 where access_remain>0");
    }
    /**
     * Writes each table with REPLACE. If the schema makes a listed column unique, a clashing row
     * is deleted and a new one inserted, so columns not listed here, such as status or codes, go
     * back to their defaults; without such a constraint it acts as a plain insert.
     */
    public void   addMyTable(List<Table> tables)
    {
        // One transaction covers the whole list: if any statement throws, endTransaction in
        // finally runs without the success mark and every row from this call is rolled back.
        db.beginTransaction();
        try {

            for (Table tbl : tables) {
                Log.i(TAG,"ordering:"+tbl.getOrdering());
                db.execSQL("REPLACE INTO mytable(table_id,table_name,table_room,room_id,ordering) VALUES(?,?,?,?,?)", new Object[]{tbl.getM_tableid(), tbl.getM_tablename(), tbl.getM_tableroom(),tbl.getM_roomid(),tbl.getOrdering()});

            }




            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts only tables whose table_id is not yet in mytable and never overwrites existing rows.
     * Unlike addMyTable it stores is_append, order_code and table_name2, and it does not store
     * room_id.
     */
    public void addMyTable2(List<Table> tables)
    {
        db.beginTransaction();
        try {

            for (Table tbl : tables) {
                // The lookup runs inside the open transaction on the same connection, so a table
                // inserted earlier in this loop is found and a repeated id later in the list is
                // skipped.
                Boolean hasTableId = checkMyTableId(tbl.getM_tableid());
                if(!hasTableId){
                    Log.i(TAG,"addMyTable:" +tbl.getM_tableid());
                    // A null or empty order code is stored as an empty string, so this path never
                    // writes NULL to order_code.
                    String order_code = "";
                    if(tbl.getOrder_code() != null && !tbl.getOrder_code().isEmpty()){
                        order_code = tbl.getOrder_code();
                    }
                    Log.i(TAG,"order_code:"+order_code);

                    // A missing second name falls back to the main name; table "A1" with no
                    // table_name2 stores "A1" in both columns.
                    String table_name2 = tbl.getTable_name2();
                    if(tbl.getTable_name2() == null || tbl.getTable_name2().isEmpty()){
                        table_name2 = tbl.getM_tablename();
                    }
                    db.execSQL("INSERT INTO mytable(table_id,table_name,table_room,ordering,is_append,order_code,table_name2) VALUES(?,?,?,?,?,?,?)", new Object[]{tbl.getM_tableid(), tbl.getM_tablename(), tbl.getM_tableroom(), tbl.getOrdering(),tbl.getIs_append(),order_code,table_name2});

                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true only when a row is found and the table_id read back from it is above zero, so
     * an id of zero or below always gives false.
     */
    public boolean checkMyTableId(int tableId){
        Log.i(TAG,"checkMyTableId");

        boolean hasTableId = false;
        String sql = "select table_id from mytable where table_id = ? ";
        Log.i(TAG,"sql:"+sql);

        // The int id is bound as a string because rawQuery takes only String arguments.
        Cursor c = db.rawQuery(sql, new String[]{""+tableId});
        if (c.moveToNext()) {
            if( c.getInt(c. getColumnIndex("table_id")) > 0 ){
                Log.i(TAG,"tableId is:"+ c.getInt(c. getColumnIndex("table_id")));
                hasTableId = true ;
            }
        }
        c.close();

        Log.i(TAG,"hasTableId:" + hasTableId);
        return hasTableId;
    }

    /**
     * Deletes every mytable row whose is_append is 1; among these methods only addMyTable2 writes
     * that column.
     */
    public void deleteAppendTable(){
        Log.i(TAG,"deleteAppendTable");

        String sql = "delete from mytable where is_append = 1";
        db.execSQL(sql, new Object[]{});

    }

    /**
     * Inserts each setting with its own id. If id is a key, a duplicate throws, which ends the
     * loop and rolls back the whole list.
     */
    public void addServiceSetting(List<ServiceSetting> serviceSetting)
    {
        Log.i(TAG,"addServiceSetting");

        db.beginTransaction();
        try {

            for (ServiceSetting ss : serviceSetting) {
                db.execSQL("INSERT INTO service_setting(id,service_name, display_status, ordering) VALUES(?,?,?,?)",
                        new Object[]{ss.getId(), ss.getService_name(), ss.getDisplay_status(), ss.getOrdering()});

                Log.i(TAG,"addServiceSetting:id:"+ss.getId()+";name:"+ss.getService_name()+";dislpaystatus:"+ ss.getDisplay_status()+";ordering:"+ss.getOrdering());

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Writes one company row to company_en or company_cn. The table name is concatenated into the
     * SQL because placeholders can bind only values, not identifiers. getAboutus_img goes into
     * about_us and getActive_code into activecode, so column names and getter names differ there.
     */
    public void addMyCompany(Company company,int lang)
    {
        db.beginTransaction();
        String dbName;
        if(lang==0)
            dbName="company_en";
        else
            dbName="company_cn";

        try {
            db.execSQL("INSERT INTO "+dbName+"(company_name,email,address,city,postcode,country,telephone,mobile,currency,tax,printer_lan,service_charge,about_us , manager_password , setting_password , abn,activecode ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{company.getName(), company.getEmail(),company.getAddress(),company.getCity(),company.getPostcode(),company.getCountry(),company.getTelephone(),company.getMobile(),company.getCurrency(),company.getTax(),company.getPrinter_lan(),company.getService_charge(),company.getAboutus_img(),company.getManager_password(),company.getSetting_password(),company.getAbn(),company.getActive_code()});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * SQLite has no boolean type, so hasbackup is stored as 1 or 0 and readers should test for 1.
     */
    public void addPrinter(List<Printer> printers)
    {
        db.beginTransaction();
        try {

            for (Printer prn : printers) {
                db.execSQL("INSERT INTO printer(printer_id,printer_name,printer_type,printer_ip, hasbackup, backup_ip, mode) VALUES(?,?,?,?,?,?,?)",
                        new Object[]{prn.getPrinter_id(), prn.getPrinter_name(), prn.getPrinter_type(), prn.getPrinter_ip(), (prn.isHasbackup() ? 1 : 0), prn.getBackup_ip(), prn.getMode()});

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Skips ids of zero or below and any id already in the chosen table, so loading the same list
     * twice stores each valid category once. For ids [0, 5, 5], 0 is skipped, the first 5 is
     * inserted, and the second 5 is found by checkKeyId, which sees the earlier insert inside this
     * transaction.
     */
    public void addCategory(List<Category> categorys,int lang)
    {
        db.beginTransaction();
        String dbName;
        if(lang==0)
            dbName="category_en";
        else
            dbName="category_cn";
        try {

            for (Category category : categorys) {
                if( category.getCategory_id() <= 0 ) continue;

                Log.i("PHPDB","Category id:"+category.getCategory_id());
                if( checkKeyId(dbName,"category_id",category.getCategory_id()) ){
                    Log.i("PHPDB","Category id is exsits:"+category.getCategory_id());
                    continue;
                }
                Log.i(TAG,"addCategory inset into");

                db.execSQL("INSERT INTO "+dbName+"(category_id,category_name,category_info,linked_menu_time,ordering) VALUES(?,?,?,?,?)",
                        new Object[]{category.getCategory_id(), category.getCategory_name(), category.getCategory_info(), category.getLinked_menu_time(), category.getOrdering()});

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Existence test with the table and column names concatenated into the SELECT and the value
     * bound. Both names must match the schema or rawQuery throws. Because of limit 1 at most one
     * row is read, and the result is true when its checkKey column, read as int, equals
     * checkValue.
     */
    public boolean checkKeyId (String tableName,String checkKey, int checkValue) {
        Log.i(TAG,"checkKeyId");

        String sql = "SELECT * FROM " + tableName + " where " + checkKey + " = ? limit 1";
        Cursor c = db.rawQuery(sql, new String[]{""+checkValue});
        Log.i(TAG,"tableName:"+tableName+";checkKey:"+checkKey+";checkValue:"+checkValue);
        while (c.moveToNext()) {
            Log.i(TAG,"checkKey:" + c.getInt(c. getColumnIndex(checkKey))+";checkValue:"+checkValue);
            if( c.getInt(c. getColumnIndex(checkKey)) == checkValue ){
                // The cursor is closed before this early return, because the close after the loop
                // is skipped on this path.
                c.close();
                return true;
            }
        }
        c.close();

        return false;
    }
    /**
     * Same test as checkKeyId, fixed to the category_id column of the table picked by lang.
     */
    public Boolean categoryCheck(int lang, int category_id) {
        Log.i(TAG,"categoryCheck");
        String dbName;
        if(lang==0) dbName="category_en";
        else        dbName="category_cn";

        String sql = "SELECT * FROM " + dbName + " where category_id = ? limit 1";
        Cursor c = db.rawQuery(sql, new String[]{""+category_id});
        Log.i(TAG,"dbName:"+dbName+";category_id:"+category_id);
        while (c.moveToNext()) {
            int cate_id = c.getInt(c.getColumnIndex("category_id"));
            Log.i(TAG,"cate_id:" + cate_id +";category_id:"+category_id);

            if( cate_id == category_id ){
                c.close();
                return true;
            }
        }
        c.close();

        return false;
    }

    /**
     * Inserts each dish and returns two download entries per dish in list order, thumbnail first
     * and then photo. The thumbnail and photo columns store local file names built from dish_id
     * rather than the source paths: dish 42 stores "42_thum.jpg" and "42.jpg", and in the returned
     * list those names are paired with getThumbnail() and getPhoto() as paths. dish_price and
     * normal_dish_price start at the same price, which gives updateDishForReset a value to
     * restore, and is_fixcost starts at "0".
     */
    public ArrayList<ImageInfo> addDish(List<Dish> dishs,int lang)
    {
        ArrayList<ImageInfo>  mydownloadImages=new ArrayList<ImageInfo>();
        db.beginTransaction();
        String dbName;
        if(lang==0) dbName="dish_en";
        else        dbName="dish_cn";

        try {

            for (Dish d : dishs) {
                // A new ImageInfo is created for each image because the list holds references;
                // reusing one object would leave every entry with the last values set.
                ImageInfo tmpImageInfo=new ImageInfo();
                tmpImageInfo.setM_imagePath(d.getThumbnail());
                String thumImgName = d.getDish_id()+"_thum.jpg";
                tmpImageInfo.setM_imageName(thumImgName);
                mydownloadImages.add(tmpImageInfo);

                tmpImageInfo=new ImageInfo();
                tmpImageInfo.setM_imagePath(d.getPhoto());
                String ImgName = d.getDish_id() + ".jpg";
                tmpImageInfo.setM_imageName(ImgName);
                mydownloadImages.add(tmpImageInfo);

                Log.i("PHPDB","getMultiPrint()"+d.getMultiPrint()+"; getModifier()"+d.getModifier());

                db.execSQL("INSERT INTO "+dbName+"(dish_id,thumbnail,photo,dish_name,category_id,dish_info,dish_price,normal_dish_price,dish_printer_id,dish_order,ordering,print_name,multi_print,modifier,discount_item,item_code,is_fixcost) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{d.getDish_id(),thumImgName, ImgName, d.getDish_name(), d.getCategory_id(), d.getDish_info(), d.getDish_price(),d.getDish_price(),
                                d.getPrinter_id(), d.getDish_order(), d.getOrdering(),d.getPrint_name(),d.getMultiPrint(),d.getModifier(),d.getDiscountItem(),d.getItemCode(),"0"});


            }

            // If any insert throws, the rollback happens and the exception leaves the method, so
            // the caller gets no list.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return mydownloadImages;
    }

    /**
     * Returns without doing anything when db is closed. Each fix cost is inserted and its dish is
     * then flagged in both dish tables inside the same transaction, so a failure also rolls back
     * the flags set earlier in the loop.
     */
    public void addFixCost(List<FixCost> fixCostList){

        if( !db.isOpen() ){
            return;
        }

        db.beginTransaction();
        try {
            String dbname;
            dbname="fix_cost";

            for (FixCost fixCost : fixCostList) {
                db.execSQL("INSERT INTO "+dbname+" (id,dish_id,cost_type,is_force) VALUES(?,?,?,?)",
                        new Object[]{fixCost.getId(),fixCost.getDish_id(),fixCost.getCost_type(),fixCost.getIs_force()});

                Log.i(TAG,"addFixCost:" +fixCost.getId());

                // The dish rows must already exist for this to change anything; a dish added by
                // addDish afterwards still starts with is_fixcost "0".
                updateDishIsFixcost(fixCost.getDish_id());

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Flags the dish in both language tables, whatever language it was loaded for; a dish_id
     * missing from a table updates no rows there and raises no error.
     */
    public void updateDishIsFixcost(int dishid){
        Log.i(TAG,"updateDishIsFixcost,dishid:"+dishid);

        String tablename="dish_en";

        String sql = "update "+tablename+" set is_fixcost=1 where dish_id=?";
        db.execSQL(sql, new Object[]{dishid});

        tablename="dish_cn";
        sql = "update "+tablename+" set is_fixcost=1 where dish_id=?";
        db.execSQL(sql, new Object[]{dishid});
    }

    /**
     * There is no WHERE clause, so every dish in the chosen language table gets the same soldout
     * value.
     */
    public void resetAllDishSoldout(int lang,int soldout){
        Log.i(TAG,"resetAllDishSoldout:"+lang);

        String tablename;
        if(lang==0) tablename="dish_en";
        else        tablename="dish_cn";

        String sql = "update "+tablename+" set soldout=?";
        db.execSQL(sql, new Object[]{soldout});
    }

    /**
     * Changes only the table picked by lang, so keeping both languages in step takes two calls,
     * one with lang 0 and one with any other value.
     */
    public void updateDishSoldout(int lang,int dishId,int soldout){
        Log.i(TAG,"updateDishSoldout:"+lang+";"+dishId+";"+soldout);

        String tablename;
        if(lang==0) tablename="dish_en";
        else        tablename="dish_cn";

        String sql = "update "+tablename+" set soldout=? where dish_id=?";
        db.execSQL(sql, new Object[]{soldout,dishId});
    }

    /**
     * The size is logged before the transaction starts, so a null list throws here before anything
     * is written. Each combo's prices, category grouping, time window and day range are stored
     * exactly as given.
     */
    public void addDishCombo(List<DishCombo> dishComboList){
        Log.i(TAG,"addDishCombo:" + dishComboList.size());
        db.beginTransaction();
        String dbName;
        dbName = "dish_combo";

        try {

            for (DishCombo dishCombo : dishComboList) {
                Log.i(TAG,"addDishCombo::" + dishCombo.getId());

                db.execSQL("INSERT INTO "+dbName+"(id,name,price,category_id_num,category_id_group,start_time,end_time,start_day,end_day)  VALUES(?,?,?,?,?,?,?,?,?)",
                        new Object[]{dishCombo.getId(),dishCombo.getName(), dishCombo.getPrice(), dishCombo.getCategory_id_num(),dishCombo.getCategory_id_group(),dishCombo.getStart_time(),dishCombo.getEnd_time(),dishCombo.getStart_day(),dishCombo.getEnd_day()});


            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Renames only table_name; table_name2, written by addMyTable2, keeps its old value.
     */
    public void updateMyTablename(int tableid,String table_name ){
        Log.i(TAG,"updateMyTablename:"+tableid+";" + table_name);

        String sql = "update mytable set table_name=? where table_id=?";
        db.execSQL(sql, new Object[]{table_name,tableid});

    }

    /**
     * Sets table_status to 2 together with group, order id, activation code, order status and
     * group names in one update, so these columns change together; a table_id with no row updates
     * nothing.
     */
    public void updateMyTableForSocket(int tableid,int groupNo, String orderId, String code, int orderstatus,String groupnames) {
        ContentValues cv=new ContentValues();
        cv.put("table_status", 2);
        cv.put("table_group",groupNo);
        cv.put("order_id",orderId);
        cv.put("table_activation_code",code);
        cv.put("order_status",orderstatus);
        cv.put("group_names",groupnames);
        db.update("mytable", cv, "table_id=?", new String[] {""+tableid});


    }


    /**
     * Stores each extra with the dish_id and subdish_group that link it to a dish and a group. No
     * existence check is made, unlike addCategory, so loading the same list twice can add
     * duplicates unless the schema rejects them.
     */
    public void addSubDish(List<SubDish> subdishs,int lang)
    {
        db.beginTransaction();
        String dbName;
        if(lang==0) dbName="dish_additional_en";
        else        dbName="dish_additional_cn";
        try {

            for (SubDish sd : subdishs) {
                db.execSQL("INSERT INTO "+dbName+"(subdish_id,dish_id,dish_additional_info,subdish_group,price,printer_id,print_name,item_code,order_type,ordering)  VALUES(?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{ sd.getSubdish_id(),sd.getDish_id(),  sd.getDish_additional_info(),  sd.getSubdish_group(), sd.getPrice(),sd.getPrintid(), sd.getPrint_name(),sd.getItemCode(), sd.getOrder_type(),sd.getOrdering()});


            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * getSubdish_groupname is stored as group_name, getSelected_num as select_num and getGroup as
     * groupid, so column names and getter names differ here.
     */
    public void addSubDishGroup(List<SubDishGroup> subdishgroups,int lang)
    {
        db.beginTransaction();
        String dbName;
        if(lang==0) dbName="dish_additional_group_en";
        else        dbName="dish_additional_group_cn";

        try {

            for (SubDishGroup sd : subdishgroups) {
                db.execSQL("INSERT INTO "+dbName+"(subdish_group,group_name,select_num,ordering,linked_category,solo_print,groupid) VALUES(?,?,?,?,?,?,?)",
                        new Object[]{sd.getSubdish_group(), sd.getSubdish_groupname(), sd.getSelected_num(), sd.getOrdering(), sd.getLinked_category(),sd.getSolo_print(),sd.getGroup()});


            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * A single-row insert, wrapped in a transaction in the same way as the list loaders.
     */
    public void addAdmin(Admin admin)
    {
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO admin(user_id,dev,ord,email) VALUES(?,?,?,?)",
                    new Object[]{ admin.getUserid(),admin.getDev(),  admin.getOrd(),  admin.getEmail()});





            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Creates the uiset row that the updateUiset setters later change. Those setters have no WHERE
     * clause, so they touch every uiset row and change nothing until this insert has run.
     */
    public void addUiset(String pwd,int time,int clock,int tablesizepercent,int modelclock,int mainprintid,int uploadclock)
    {
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO uiset(pwd,time,clock,tablesizepercent,modelclock,mainprintid,uploadclock) VALUES(?,?,?,?,?,?,?)",
                    new Object[]{  pwd, time, clock,  tablesizepercent,modelclock,mainprintid,uploadclock});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * The updateCashLevel_ setters target id 1 only, so they reach this row only when it was
     * inserted with id 1.
     */
    public void addCashLevel(int id,double cash_level,double credit_card_level,double tips_level){
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO cash_level(id,cash_level,credit_card_level,tips_level) VALUES(?,?,?,?)",
                    new Object[]{  id, cash_level, credit_card_level,  tips_level});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Inserts payment rows one by one in the same transaction; the log line prints the user id
     * under the label "id".
     */
    public void addPayment(List<Payment> lsPayment){
        db.beginTransaction();

        try{
            for( Payment payment : lsPayment ){
                db.execSQL("INSERT INTO payment(id,user_id,payment_type) VALUES(?,?,?)",
                        new Object[]{  payment.getPayment_id(), payment.getPayment_userid(), payment.getPayment_type()});

                Log.i("写入Payment数据","id:"+payment.getPayment_userid()+";type:"+payment.getPayment_type());
            }

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    public void addSpecialPayment(SpecialPayment specialPayment){
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO special_payment(type,cash,reason) VALUES(?,?,?)",
                    new Object[]{  specialPayment.getType(), specialPayment.getCash(), specialPayment.getReason()});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Stores each staff row with the username, password and level exactly as the Staff object
     * supplies them.
     */
    public void addStaff(List<Staff> staffs){
        db.beginTransaction();
        try{
            for (Staff staff : staffs){
                db.execSQL("INSERT INTO staff(id,userid,username,password,level) VALUES(?,?,?,?,?)",
                        new Object[]{staff.getId(),staff.getUserid(),staff.getUsername(),staff.getPwd(),staff.getLevel()});

                Log.i("addStaff",staff.getUsername()+";level:"+staff.getLevel());
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Adds one takeaway row keyed by m_tableid; updateTakeaway_result later changes its result by
     * that same column.
     */
    public void addTakeaway(Takeaway takeaway){
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO takeaway(m_tableid,number,address,name,phone,result) VALUES(?,?,?,?,?,?)",
                        new Object[]{takeaway.getM_tableid(),takeaway.getNumber(),takeaway.getAddress(),takeaway.getName(),takeaway.getPhone(),takeaway.getResult()});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * Inserts rooms by id and name; mytable rows refer to them through room_id when loaded by
     * addMyTable.
     */
    public void addRoom(List<Room> rooms){
        db.beginTransaction();
        try {
            for(Room room:rooms){
                db.execSQL("INSERT INTO room(room_id,room_name) VALUES(?,?)",
                        new Object[]{room.getRoom_id(),room.getRoom_name()});
                Log.i("================== room ==============",""+room.getRoom_id());
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }


    /**
     * The language table is chosen inside the try block, so the transaction is already open when
     * it is picked, unlike addCategory and addDish.
     */
    public void addMenuTime(List<MenuTime> menutimes,int lang)
    {
        db.beginTransaction();
        try {
            String dbname;
            if(lang==0) dbname="menu_time_en";
            else        dbname="menu_time_cn";

            for (MenuTime menutime : menutimes) {
                db.execSQL("INSERT INTO "+dbname+" (id,name,from_time,to_time,from_day,to_day) VALUES(?,?,?,?,?,?)",
                        new Object[]{menutime.getId(),menutime.getName(), menutime.getFromTime(), menutime.getToTime(), menutime.getFromDay(),menutime.getToDay()});

                Log.i("================== menutime ==============",""+menutime.getId());

            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Like addFixCost, returns before opening a transaction when db is closed, so nothing is
     * written and no error is raised.
     */
    public void addHappyHour(List<HappyHour> happyhours,int lang)
    {

        if( !db.isOpen() ){
            return;
        }

        db.beginTransaction();
        try {
            String dbname;
            if(lang==0) dbname="happy_hour_en";
            else        dbname="happy_hour_cn";

            for (HappyHour hh : happyhours) {
                db.execSQL("INSERT INTO "+dbname+" (id,user_id,dish_id,start_time,end_time,start_date,end_date,price) VALUES(?,?,?,?,?,?,?,?)",
                        new Object[]{hh.getId(),hh.getUserid(), hh.getDishid(), hh.getFromTime(), hh.getToTime(), hh.getFromDay(),hh.getToDay(),hh.getPrice()});

                Log.i("================== addHappyHour ==============",""+hh.getId());
            }



            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens an attendance record with only uid and date_in. updateAttence_outdate fills date_out
     * by matching the same uid and date_in pair, and deleteAttence removes the record by that
     * pair.
     */
    public void addAttence(Attence attence){
        db.beginTransaction();
        try{
            db.execSQL("INSERT INTO attence (uid,date_in) VALUES(?,?)",
                       new Object[]{attence.getUid(),attence.getDate_in()});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Every new row starts with is_close 0; updateOrderPayServiceClose later sets it to 1 on all
     * rows at once.
     */
    public void addOrderpayService(OrderPayService orderPayService){
        db.beginTransaction();
        try{
           db.execSQL("INSERT INTO orderpay_service (callway,table_room,table_name,service_name,display_status,service_md5,is_close)" +
                            "VALUES(?,?,?,?,?,?,?)",
                new Object[]{orderPayService.getCallway(),orderPayService.getTable_room(),orderPayService.getTable_name(),
                        orderPayService.getService_name(),orderPayService.getDisplay_status(),orderPayService.getService_md5(),0});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * Changes status and group only, leaving the order and code columns set by
     * updateMyTableForSocket untouched.
     */
    public void updateMyTable(int tableid, int status, int groupNo)
    {

        ContentValues cv=new ContentValues();
        cv.put("table_status", status);
        cv.put("table_group",groupNo);
        db.update("mytable", cv, "table_id=?", new String[] {""+tableid});


    }
    public void updateMyTableCode(int tableid,String code)
    {
        ContentValues cv=new ContentValues();
        cv.put("table_activation_code",code);
        db.update("mytable", cv, "table_id=?", new String[] {""+tableid});
    }

    /**
     * Stores the table's position as two doubles on its mytable row.
     */
    public void updateMyTableXY(int tableid,double x,double y)
    {
        ContentValues cv=new ContentValues();
        cv.put("x",x);
        cv.put("y",y);
        db.update("mytable", cv, "table_id=?", new String[] {""+tableid});
    }

    /**
     * The BigDecimal is stored in its string form, so 12.50 is written as "12.50".
     * normal_dish_price is left unchanged so updateDishForReset can restore it.
     */
    public void updateDishPrice(int dishid,BigDecimal price, int lang)
    {
        String tablename;
        if(lang==0) tablename="dish_en";
        else tablename="dish_cn";

        ContentValues cv=new ContentValues();
        cv.put("dish_price", ""+price);

        db.update(tablename,cv,"dish_id=?",new String[]{""+dishid});



    }

    /**
     * Copies normal_dish_price back into dish_price only where the two differ; a dish lowered from
     * 10 to 8 by updateDishPrice returns to 10.
     */
    public void updateDishForReset(int lang){

        String tablename;
        if(lang==0) tablename="dish_en";
        else        tablename="dish_cn";

        String sql = "update "+tablename+" set dish_price=normal_dish_price where dish_price<>normal_dish_price";
        db.execSQL(sql);

    }



    /**
     * Changes address and type for one printer; backup_ip and mode stay as addPrinter stored them.
     */
    public void updatePrintIp(int printid,String ip,String type)
    {
        ContentValues cv=new ContentValues();
        cv.put("printer_ip", ip);
        cv.put("printer_type",type);
        db.update("printer", cv, "printer_id=?", new String[] {""+printid});
    }

    /**
     * Has no WHERE clause, so every networkset row gets this ip and port; the table is used as a
     * single settings row, and if it is empty nothing is written.
     */
    public void updateNetWork(NetWorkSet networkset)
    {
        ContentValues cv=new ContentValues();
        cv.put("ip", networkset.getIp());
        cv.put("port", networkset.getPort());
        db.update("networkset", cv, null,null);

    }
    /**
     * Updates the ip column on every networkset row; updateNetWorkip below makes the same change.
     */
    public void updateNetWorkIP(String ip)
    {

        ContentValues cv=new ContentValues();
        cv.put("ip", ip);

        db.update("networkset", cv, null,null);
    }
    public void updateNetWorkip(String ip)
    {
        ContentValues cv=new ContentValues();
        cv.put("ip", ip);

        db.update("networkset", cv, null,null);
    }
    public void updateNetWorkport(String port)
    {
        ContentValues cv=new ContentValues();
        cv.put("port", port);

        db.update("networkset", cv, null,null);
    }

    /**
     * Like the other networkset setters, changes one column on every row of the table.
     */
    public void updateNetWorkinstruct(int instruct)
    {
        ContentValues cv=new ContentValues();
        cv.put("instruct", instruct);

        db.update("networkset", cv, null,null);
    }
    public void updateNetWorkStaff(int staffid)
    {
        ContentValues cv=new ContentValues();
        cv.put("staffid", staffid);

        db.update("networkset", cv, null,null);
    }
    public void updateNetWorktype(int type)
    {
        ContentValues cv=new ContentValues();
        cv.put("type", type);

        db.update("networkset", cv, null,null);
    }
    /**
     * Overwrites room and table fields on every tableroomset row at once, so the table acts as one
     * current selection.
     */
    public void updateTableRoomSetting(int roomid,String roomname,int tableid,String tablename)
    {
        ContentValues cv=new ContentValues();
        cv.put("room_id", roomid);
        cv.put("room_name",roomname);
        cv.put("table_id", tableid);
        cv.put("table_name",tablename);


        db.update("tableroomset", cv, null,null);
    }
    public void updateTableRoomTableId(int tableid)
    {
        ContentValues cv=new ContentValues();

        cv.put("table_id", tableid);


        db.update("tableroomset", cv, null,null);
    }
    public void updateUisetPwd(String pwd)
    {
        ContentValues cv=new ContentValues();

        cv.put("pwd", pwd);

        db.update("uiset", cv, null,null);
    }

    public void updateUisetActivecodeSetting(int autocode,int rndcode,int printcode)
    {

        ContentValues cv=new ContentValues();

        cv.put("autocode", autocode);
        cv.put("rndcode", rndcode);
        cv.put("printcode",printcode);

        db.update("uiset", cv, null,null);

    }

    /**
     * Unlike the other uiset setters, the column name comes from the field argument and is
     * concatenated into the SQL, so it must name an existing uiset column; the value is bound as
     * text.
     */
    public void updateUisetCodes(String field,String val){

        db.execSQL("update uiset set "+field+"=?" , new Object[]{val});

    }

    public void updateUisetTime(int time)
    {
        ContentValues cv=new ContentValues();

        cv.put("time", time);

        db.update("uiset", cv, null,null);
    }
    public void updateUisetClock(int clock)
    {
        ContentValues cv=new ContentValues();

        cv.put("clock", clock);

        db.update("uiset", cv, null,null);
    }
    /**
     * Writes the ord column on uiset, which addUiset does not set when it creates the row.
     */
    public void updateUisetOrd(int ord)
    {
        ContentValues cv=new ContentValues();

        cv.put("ord", ord);

        db.update("uiset", cv, null,null);
    }


    public void updateUisetTableSizePercent(int tablesizepercent)
    {
        ContentValues cv=new ContentValues();

        cv.put("tablesizepercent", tablesizepercent);

        db.update("uiset", cv, null,null);
    }
    public void updateUisetModelclock(int modelclock)
    {
        ContentValues cv=new ContentValues();

        cv.put("modelclock", modelclock);

        db.update("uiset", cv, null,null);
    }
    public void updateUisetServer(int server)
    {
        ContentValues cv=new ContentValues();

        cv.put("server", server);

        db.update("uiset", cv, null,null);
    }
    public void updateUisetMainPrintid(int printid)
    {
        ContentValues cv=new ContentValues();

        cv.put("mainprintid", printid);

        db.update("uiset", cv, null,null);
    }
    public void updateUisetUpLoadClock(int uploadclock)
    {
        ContentValues cv=new ContentValues();

        cv.put("uploadclock", uploadclock);

        db.update("uiset", cv, null,null);
    }
    /**
     * Each cash-level setter changes one column on the row with id 1 only.
     */
    public void updateCashLevel_cashlevel(double cashlevel){
        ContentValues cv=new ContentValues();
        cv.put("cash_level",cashlevel);
        db.update("cash_level",cv,"id=?",new String[]{"1"});
    }

    public void updateCashLevel_creditcardlevel(double creditcardlevel){
        ContentValues cv=new ContentValues();
        cv.put("credit_card_level",creditcardlevel);
        db.update("cash_level",cv,"id=?",new String[]{"1"});
    }
    public void updateCashLevel_tipslevel(double tipslevel){
        ContentValues cv=new ContentValues();
        cv.put("tips_level",tipslevel);
        db.update("cash_level",cv,"id=?",new String[]{"1"});
    }
    /**
     * Changes result on every takeaway row with that m_tableid.
     */
    public void updateTakeaway_result(int mtableid,int result){
        ContentValues cv=new ContentValues();
        cv.put("result",result);
        db.update("takeaway",cv,"m_tableid=?",new String[]{""+mtableid});
    }


    /**
     * Both date_in and uid must match, so a user's other attendance records are not touched.
     */
    public void updateAttence_outdate(int uid,long datein,long dateout){
        ContentValues cv=new ContentValues();
        cv.put("date_out",dateout);
        db.update("attence",cv,"date_in=? and uid=?",new String[]{""+datein,""+uid});
    }

    public void deleteAttence(int uid, long datein){
        db.delete("attence","uid=? and date_in=?",new String[]{""+uid,""+datein});
    }

    /**
     * A null argument is ignored; otherwise one row is inserted in its own transaction.
     */
    public void insertMenuversion(Menuversion menuversion){
        Log.i(TAG,"insertMenuversion");

        if( menuversion != null ){
            db.beginTransaction();
            try{
                db.execSQL("INSERT INTO menuversion(version_num,auto_update,last_update,auto_upgrade_app) VALUES(?,?,?,?)",
                        new Object[]{menuversion.getVersion_num(),menuversion.getAuto_update(),menuversion.getLast_update(),menuversion.getAuto_upgrade_app()});
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }

    }

    /**
     * Has no WHERE clause, so it overwrites every menuversion row and does nothing if the table is
     * empty; insertMenuversion must have run first.
     */
    public void updateMenuversion(Menuversion menuversion){
        Log.i(TAG,"updateMenuversion");

        if( menuversion != null ){

            String sql = "update menuversion set version_num = ? , auto_update = ? , last_update = ?,auto_upgrade_app = ?";
            db.execSQL(sql, new Object[]{menuversion.getVersion_num(),menuversion.getAuto_update(),menuversion.getLast_update(),menuversion.getAuto_upgrade_app()});
        }
    }

    /**
     * The column name is concatenated into the SQL and must exist in menuversion; the value is
     * bound as a string on every row.
     */
    public void updateMenuversionByKey(String key ,String value){
        Log.i(TAG,"updateMenuversionByKey,key:"+key+";vaule:"+value);
        String sql = "update menuversion set " + key +" = ? ";
        db.execSQL(sql, new Object[]{value});
    }

    /**
     * Closes every orderpay_service row at once, since there is no WHERE clause.
     */
    public void updateOrderPayServiceClose(){
        Log.i(TAG,"updateOrderPayService");
        String sql = "update orderpay_service set is_close = 1 ";
        db.execSQL(sql, new Object[]{});
    }

}
