/*
 * Reads restaurant settings and menu data from a local SQLite database and turns the rows into
 * model objects for the rest of the app. One shared instance, obtained through getInstance, holds
 * the database handle from DBHelper. It also holds a count of decimal places, read once from the
 * uiset table when the instance is built. Most data comes in pairs: a queryTheCursor_ method
 * builds the SQL and returns a raw cursor, and a companion method walks that cursor and copies
 * named columns into a new model object per row. Localised tables come in _en and _cn variants
 * chosen by a lang argument. Money columns go through getFormatDouble or ToBD, so prices carry the
 * configured scale.
 */
package com.pelmeria.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmeria.mobilesoc.priceUtil;
import com.pelmeria.model.Attence;
import com.pelmeria.model.CashLevel;
import com.pelmeria.model.Category;
import com.pelmeria.model.Company;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishCombo;
import com.pelmeria.model.HappyHour;
import com.pelmeria.model.MenuTime;
import com.pelmeria.model.Menuversion;
import com.pelmeria.model.NetWorkSet;
import com.pelmeria.model.OrderPayService;
import com.pelmeria.model.Payment;
import com.pelmeria.model.Printer;
import com.pelmeria.model.Room;
import com.pelmeria.model.Staff;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.Table;
import com.pelmeria.model.TableRoomSet;
import com.pelmeria.model.Takeaway;
import com.pelmeria.model.Uiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only access: every method here runs a SELECT through rawQuery on the single handle obtained
 * in the constructor, and nothing here writes to the database.
 */
public class DBView {

    /**
     * Used only by the constructor to obtain db; the queries themselves never touch the helper
     * again.
     */
    private DBHelper helper;
    /**
     * Fetched once with getDatabase(false) and reused by every query; this class never reopens or
     * replaces it.
     */
    private SQLiteDatabase db;

    /**
     * Shared instance, created lazily by getInstance; nothing here resets it, so once set it stays
     * for the rest of the process.
     */
    private static DBView dbview = null;

    private static final String TAG = "DBView";

    /**
     * Number of decimal places used for price rounding. It starts at 2, but the constructor
     * overwrites it with the uiset value, which itself falls back to 2 when uiset has no row. It
     * is never reread afterward, so getFormatDouble and ToBD keep the value seen at construction
     * even if uiset later changes.
     */
    private int decimalpos = 2;
    /**
     * Turns a double read from the database into a BigDecimal with decimalpos places, rounding
     * half up. new BigDecimal(double) captures the exact binary value first, and setScale then
     * rounds that value. For example, 1.125, which is exact in binary, becomes 1.13 at two places
     * and 1.1 at one place; 7 becomes 7.00 at two places.
     */
    private BigDecimal getFormatDouble(double doubleprice){
        BigDecimal decimalprice = new BigDecimal(doubleprice);
        decimalprice = decimalprice.setScale(decimalpos,BigDecimal.ROUND_HALF_UP);

        Log.i(TAG,"getFormatDouble:"+doubleprice+" to "+decimalprice );
        return decimalprice;
    }

    /**
     * Order matters here: helper and db must be assigned before queryUisetForDecimalpos runs,
     * because that query goes through db.
     */
    public DBView(Context context){
        helper = DBHelper.getInstance(context);
        db = helper.getDatabase(false);

        decimalpos = queryUisetForDecimalpos();
    }

    /**
     * Builds the instance on the first call and returns the same one afterward. The context passed
     * on any later call is ignored, so DBHelper.getInstance only ever receives the first caller's
     * context.
     */
    public static DBView getInstance(Context context){
        if(dbview==null) dbview = new DBView(context);
        return dbview;
    }



    // ------------------------------------------------------------------q u e r y  d a t a-------------------------------------------------------------------------

    public Cursor queryTheCursor_company(int lang){
        // A lang of 0 selects the English table and any other value the Chinese one; every
        // localised query in this class follows the same rule.
        String dbName = "";
        if(lang ==0){
            dbName = "company_en";
        }else{
            dbName = "company_cn";
        }
        // The table name is joined into the SQL text because placeholders cannot stand for table
        // names; dbName is only ever one of the two fixed strings above.
        String SQL = "SELECT * FROM "+dbName;
        Cursor c= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Reads only the first row of the company table for the language. With no rows it returns a
     * Company on which no setter was called, so the result is never null.
     */
    public Company queryCompany(int lang){

        Company company = new Company();

        Cursor c =queryTheCursor_company(lang);

        if(c.moveToNext()){

            // The about_us column feeds setAboutus_img and activecode feeds setActive_code. The
            // manager and settings passwords are copied exactly as stored.
            company.setName(c.getString(c.getColumnIndex("company_name"))) ;
            company.setEmail(c.getString(c.getColumnIndex("email"))) ;
            company.setAddress( c.getString(c.getColumnIndex("address")));
            company.setCity(c.getString(c.getColumnIndex("city")));
            company.setPostcode(c.getString(c.getColumnIndex("postcode")));
            company.setCountry(c.getString(c.getColumnIndex("country")));
            company.setTelephone(c.getString(c.getColumnIndex("telephone")));
            company.setMobile(c.getString(c.getColumnIndex("mobile")));
            company.setCurrency(c.getString(c.getColumnIndex("currency")));
            company.setTax(c.getInt(c.getColumnIndex("tax")));
            company.setPrinter_lan(c.getString(c.getColumnIndex("printer_lan")));
            company.setService_charge(c.getInt(c.getColumnIndex("service_charge")));
            company.setAboutus_img(c.getString(c.getColumnIndex("about_us")));
            company.setManager_password(c.getString(c.getColumnIndex("manager_password")));
            company.setSetting_password(c.getString(c.getColumnIndex("setting_password")));
            company.setActive_code(c.getString(c.getColumnIndex("activecode")));
        }

        c.close();

        return company;
    }

    //get category
    public Cursor queryTheCursor_category(int lang){
        String dbName = "";
        if(lang ==0){
            dbName = "category_en";
        }else{
            dbName = "category_cn";
        }

        // Categories come with the highest ordering first; queryCategory keeps that order in its
        // list.
        String SQL = "SELECT * FROM "+dbName+" order by ordering desc";
        Cursor c= db.rawQuery(SQL,null);
        return c;
    }

    //检查分类是否存在
    public Boolean categoryCheck(int lang,int category_id){
        String dbName = "";
        if(lang ==0){
            dbName = "category_en";
        }else{
            dbName = "category_cn";
        }

        // Because of limit 1, the loop below runs at most once. The result is true only when the
        // matched row's category_id is above 0, so a missing row and an id of 0 both give false;
        // for example, category 5 present in the table gives true.
        String SQL = "SELECT * FROM "+dbName+" where category_id = ? limit 1";
        int cate_id = 0;
        Cursor c= db.rawQuery(SQL,new String[]{String.valueOf(category_id)});
        while(c.moveToNext()){
            cate_id = c.getInt(c.getColumnIndex("category_id")) ;
            if(cate_id>0){
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    public List<Category> queryCategory(int lang) {
        // Builds one Category per row in cursor order, copying id, name, info and the linked menu
        // time id; an empty table gives an empty list, not null.
        List<Category>	categorys = new ArrayList<Category>();
        Cursor c	= queryTheCursor_category(lang);
        while(c.moveToNext()) {
            Category category = new Category();
            category.setCategory_id(c.getInt(c.getColumnIndex("category_id")) );
            category.setCategory_name( c.getString(c.getColumnIndex("category_name")));
            category.setCategory_info( c.getString(c.getColumnIndex("category_info")));
            category.setLinked_menu_time(c.getInt(c.getColumnIndex("linked_menu_time")));
            categorys.add(category);
        }
        c.close();
        return categorys;
    }

    /**
     * Maps the row the cursor is already on to a Dish without moving the cursor, so callers must
     * have positioned it first. Both dish_price and normal_dish_price are rounded to decimalpos
     * places through getFormatDouble; for example, 4.5 becomes 4.50 with two places. The
     * dish_printer_id column feeds setPrinter_id, and is_fixcost and soldout are copied as
     * integers.
     */
    private Dish getDishByCursor(Cursor c){
        Dish dish = new Dish();
        dish.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
        dish.setDish_name(c.getString(c.getColumnIndex("dish_name")));
        dish.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
        dish.setDish_info(c.getString(c.getColumnIndex("dish_info")));
        dish.setItemCode(c.getString(c.getColumnIndex("item_code")));
        Log.i(TAG,"get Item code:"+dish.getItemCode()+";from db:"+c.getString(c.getColumnIndex("item_code")));
        dish.setDish_price(this.getFormatDouble(c.getDouble(c.getColumnIndex("dish_price"))));
        dish.setNormal_dish_price(this.getFormatDouble(c.getDouble(c.getColumnIndex("normal_dish_price"))));
        dish.setPrinter_id(c.getInt(c.getColumnIndex("dish_printer_id")));
        dish.setPhoto(c.getString(c.getColumnIndex("photo")));
        dish.setThumbnail(c.getString(c.getColumnIndex("thumbnail")));
        dish.setDish_order(c.getInt(c.getColumnIndex("dish_order")));
        dish.setPrint_name(c.getString(c.getColumnIndex("print_name")));
        dish.setDiscountItem(c.getString(c.getColumnIndex("discount_item")));
        Log.i(TAG,"getDishFromDB:"+c.getString(c.getColumnIndex("discount_item"))+"");
        dish.setMultiPrint(c.getString(c.getColumnIndex("multi_print")));
        dish.setModifier(c.getString(c.getColumnIndex("modifier")));
        dish.setIs_fixcost(c.getInt(c.getColumnIndex("is_fixcost")));
        dish.setSoldout(c.getInt(c.getColumnIndex("soldout")));

        return dish;
    }

    //get dishs from all categorys
    public Cursor queryTheCursor_AllDish(int lang) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_en";
        }else{
            dbName = "dish_cn";
        }
        // Every dish of every category, highest ordering first; this is the source for
        // queryAllDish.
        String SQL	= "SELECT * FROM "+dbName+" order by ordering desc";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    //查询所有分类下的商品
    public List<Dish> queryAllDish(int lang) {
        // One Dish per row via getDishByCursor, in the cursor's order; an empty dish table gives
        // an empty list.
        List<Dish>	dishs = new ArrayList<Dish>();
        Cursor c	= queryTheCursor_AllDish(lang);
        while(c.moveToNext()) {
            Dish dish = getDishByCursor(c);
            dishs.add(dish);
        }
        c.close();
        return dishs;
    }



    //get dishs
    public Cursor queryTheCursor_Dish(int lang, int cid) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_en";
        }else{
            dbName = "dish_cn";
        }
        // Only dishes whose category_id equals cid, highest ordering first; an unknown cid yields
        // an empty cursor and so an empty list from queryDish.
        String SQL	= "SELECT * FROM "+dbName+" WHERE category_id=?  order by ordering desc";
        Cursor c	= db.rawQuery(SQL,new String[] {String.valueOf(cid)});
        return c;
    }

    //获取菜品的分类
    public int getCategoryIdByDishid(int lang, int dishid) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_en";
        }else{
            dbName = "dish_cn";
        }
        String SQL	= "SELECT * FROM "+dbName+" WHERE dish_id=? ";
        // Stays 0 when no row matches or the matched row's dish_id is not positive. Otherwise the
        // loop takes the first positive match's category and stops; for example, dish 12 stored
        // under category 3 gives 3.
        int category_id = 0;
        Cursor c	= db.rawQuery(SQL,new String[] {String.valueOf(dishid)});
        while(c.moveToNext()){
            if(c.getInt(c.getColumnIndex("dish_id"))>0){
                category_id = c.getInt(c.getColumnIndex("category_id"));
                break;
            }
        }
        c.close();
        return category_id;
    }
    //query dishs
    public List<Dish> queryDish(int lang, int cid) {
        // Same mapping as queryAllDish, limited to one category through queryTheCursor_Dish.
        List<Dish>	dishs = new ArrayList<Dish>();
        Cursor c	= queryTheCursor_Dish(lang, cid);
        while(c.moveToNext()) {
            Dish dish = getDishByCursor(c);
            dishs.add(dish);
        }
        c.close();
        return dishs;
    }



    //get all tables
    public Cursor queryTheCursor_Table() {
        // mytable holds the dining tables; rows come with the highest ordering first.
        String SQL	= "SELECT * FROM mytable order by ordering desc";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Fills room id and the x and y layout coordinates along with name, room name, status, order
     * id, activation code and group. queryTableByRoom and querySingleTable each fill a different
     * subset of these fields.
     */
    public List<com.pelmeria.model.Table> queryTable() {
        List<com.pelmeria.model.Table>	tables = new ArrayList<com.pelmeria.model.Table>();
        Cursor c	= queryTheCursor_Table();
        while(c.moveToNext()) {
            com.pelmeria.model.Table table = new com.pelmeria.model.Table();
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename( c.getString(c.getColumnIndex("table_name")));
            table.setM_tableroom( c.getString(c.getColumnIndex("table_room")));
            table.setM_roomid(c.getInt(c.getColumnIndex("room_id")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getInt(c.getColumnIndex("order_id")));
            table.setM_activationcode( c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            table.setM_x(c.getDouble(c.getColumnIndex("x")));
            table.setM_y(c.getDouble(c.getColumnIndex("y")));
            tables.add(table);
        }
        c.close();
        return tables;
    }


    //get printer
    public Cursor queryTheCursor_Printer() {
        String SQL	= "SELECT * FROM printer";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Returns every printer in the order SQLite yields them, since there is no ORDER BY; an empty
     * table gives an empty list.
     */
    public List<Printer> queryPrinter() {
        List<Printer>	printers = new ArrayList<Printer>();
        Cursor c		= queryTheCursor_Printer();
        while(c.moveToNext()) {
            Printer printer = new Printer();
            printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")) );
            printer.setPrinter_name( c.getString(c.getColumnIndex("printer_name")));
            printer.setPrinter_type( c.getString(c.getColumnIndex("printer_type")));
            printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
            printer.setPrinter_mac(c.getString(c.getColumnIndex("printer_mac")));
            // hasbackup is stored as an integer and becomes true only when it equals 1; 0, 2 or
            // any other value gives false.
            printer.setHasbackup(c.getInt(c.getColumnIndex("hasbackup"))==1?true:false);
            printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));

            printers.add(printer);
        }
        c.close();
        return printers;
    }

    //get printer by printerid
    public Cursor queryTheCursor_Printer_byid(int printerid) {
        String SQL = "SELECT * FROM printer WHERE printer_id=?";
        Cursor c	= db.rawQuery(SQL,new String[] {String.valueOf(printerid)});
        return c;
    }

    /**
     * Copies the first row matching printerid into a new Printer. It uses the same 1-means-true
     * rule for hasbackup as queryPrinter, but unlike queryPrinter it does not read printer_mac.
     */
    public Printer queryPrinterByPid(int printerid){
        Cursor c = queryTheCursor_Printer_byid(printerid);
        Printer printer = new Printer();
        c.moveToFirst();
        printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
        printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
        printer.setPrinter_name(c.getString(c.getColumnIndex("printer_name")));
        printer.setPrinter_type(c.getString(c.getColumnIndex("printer_type")));
        printer.setHasbackup(c.getInt(c.getColumnIndex("hasbackup"))==1?true:false);
        printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
        printer.setMode(c.getInt(c.getColumnIndex("mode")));
        c.close();
        return printer;
    }
    //get subdish groups of a dish
    public Cursor queryTheCursor_Dish_additional_group(int lang,int dishid) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_en";
        }else{
            dbName = "dish_additional_cn";
        }
        // The group table is chosen with the same lang rule as the subdish table, so both sides of
        // the join below are always in the same language.
        String dbGroupName = "";
        if(lang ==0){
            dbGroupName = "dish_additional_group_en";
        }else{
            dbGroupName = "dish_additional_group_cn";
        }

        // Joins the subdishes of this dish to their groups. DISTINCT keeps one row per group even
        // when several subdishes of the dish share that group, ordered by the group's ordering with
        // the highest first.
        String groupsql = "SELECT distinct "+dbGroupName+".subdish_group, "+dbGroupName+".select_num, "+dbGroupName+".solo_print, "+dbGroupName+".groupid, "+dbGroupName+".linked_category, "+dbGroupName+".ordering, "+dbGroupName+".group_name FROM "+dbName+" INNER JOIN "+dbGroupName+" on "+dbName+".subdish_group="+dbGroupName+".subdish_group WHERE "+dbName+".dish_id=? order by "+dbGroupName+".ordering desc ";
        Log.i(TAG,"queryTheCursor_Dish_additional_group::"+groupsql);
        Cursor c	= db.rawQuery(groupsql,new String[] {String.valueOf(dishid)});
        return c;
    }

    //get subdish group
    public List<SubDishGroup> querySubDishGroup(int lang,int dishid) {
        // Turns each distinct joined group row into a SubDishGroup. The columns read here are
        // exactly the seven selected by the join query, so adding a field means adding it to that
        // SELECT list as well. add_price is not selected, so it is never set here.
        List<SubDishGroup>	subDishes = new ArrayList<SubDishGroup>();
        Cursor c	= queryTheCursor_Dish_additional_group(lang, dishid);
        while(c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname( c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num( c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            Log.i("PHPDB","queryGlobalSubDishGroup::SET ORDERING IS "+subDish.getOrdering()+"; CATEGORY IS "+subDish.getLinked_category());
            subDishes.add(subDish);
        }
        c.close();
        return subDishes;
    }

    //get global subdish group
    public Cursor queryTheCursor_Dish_additional_group(int lang) {
        // Overload without a dish id: returns every group in the language, highest ordering first,
        // whether or not any dish uses it.
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_group_en";
        }else{
            dbName = "dish_additional_group_cn";
        }
        String SQL	= "SELECT * FROM "+dbName+" order by ordering desc";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }

    //get global subdish group
    public List<SubDishGroup> queryGlobalSubDishGroup(int lang) {
        // Reads the same seven group fields as querySubDishGroup but from every group row.
        // add_price is available in the row but is not read here either.
        List<SubDishGroup>	subDishes = new ArrayList<SubDishGroup>();
        Cursor c	= queryTheCursor_Dish_additional_group(lang);
        while(c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname( c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num( c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            Log.i("PHPDB","querySubDishGroup::SET ORDERING IS "+subDish.getOrdering()+"; CATEGORY IS "+subDish.getLinked_category());
            subDishes.add(subDish);

            Log.i(TAG,"querySubDishGroup::"+subDish.getSubdish_group()+","+subDish.getSubdish_groupname()+","+subDish.getSelected_num());
        }
        c.close();

        return subDishes;
    }



    //get global subdishs
    public Cursor queryTheCursor_Dish_additionalForGroup(int lang,int group) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_en";
        }else{
            dbName = "dish_additional_cn";
        }
        // Global subdishes of one group across all dishes. Rows come highest ordering first, with
        // subdish_id ascending as the tie-breaker; for example, two items of ordering 5 with ids 9
        // and 4 come out 4 then 9.
        String SQL	= "SELECT * FROM "+dbName+" WHERE subdish_group=? order by ordering desc,subdish_id asc";
        Cursor c	= db.rawQuery(SQL,new String[] {String.valueOf(group)});
        return c;
    }

    //get subdish groups by a comma separated id list
    public List<SubDishGroup> queryGlobalSubDishGroupByIds(int lang, String ids) {
        // ids must be non-null because isEmpty is called on it. An empty string returns an empty
        // list without running any query.
        List<SubDishGroup>	subDishes = new ArrayList<SubDishGroup>();
        if(ids.isEmpty()) return subDishes;
        Cursor c	= queryTheCursor_Dish_additional_group_byids(lang,ids);
        while(c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname( c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num( c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            subDishes.add(subDish);

            Log.i(TAG,"querySubDishGroup::"+subDish.getSubdish_group()+","+subDish.getSubdish_groupname()+","+subDish.getSelected_num()+",soloprint:"+subDish.getSolo_print()+",group:"+subDish.getGroup());
        }
        c.close();

        return subDishes;
    }
    //get global subdish groups by ids
    public Cursor queryTheCursor_Dish_additional_group_byids(int lang,String ids) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_group_en";
        }else{
            dbName = "dish_additional_group_cn";
        }
        // ids is placed straight into the IN list, so it must already be a comma-separated list of
        // group numbers; for example, "3,7" gives subdish_group in (3,7). Rows come highest
        // ordering first, not in the order the ids were given.
        String sql = "SELECT * FROM "+dbName+" where subdish_group in ("+ids+") order by ordering desc";
        Cursor c	= db.rawQuery(sql,null);
        return c;
    }




    //global subdish
    private SubDish getSubDishByCursor(Cursor c){

        // Reads the row the cursor is already on without moving it. The price is rounded through
        // getFormatDouble, the printer_id column feeds setPrintid, and order_type is copied as an
        // integer.
        SubDish subDish = new SubDish();
        subDish.setSubdish_id(c.getInt(c.getColumnIndex("subdish_id")));
        subDish.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
        subDish.setDish_additional_info(c.getString(c.getColumnIndex("dish_additional_info")));
        subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
        subDish.setPrice(this.getFormatDouble(c.getDouble(c.getColumnIndex("price"))));

        subDish.setPrintid(c.getInt(c.getColumnIndex("printer_id")));
        String print_name = c.getString(c.getColumnIndex("print_name"));
        // When print_name is null or empty, the display text from dish_additional_info is printed
        // instead. For example, a row with print_name "" and info "Extra cheese" gets the print
        // name "Extra cheese".
        if(print_name==null||print_name.isEmpty()) print_name = c.getString(c.getColumnIndex("dish_additional_info"));
        subDish.setPrint_name(print_name);
        subDish.setItemCode(c.getString(c.getColumnIndex("item_code")));
        subDish.setOrder_type(c.getInt(c.getColumnIndex("order_type")));
        return subDish;
    }
    //get subdishes of a dish
    public Cursor queryTheCursor_Dish_additional(int lang,int dishid) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_en";
        }else{
            dbName = "dish_additional_cn";
        }
        // All subdishes of one dish. There is no ORDER BY here, so the order is whatever SQLite
        // returns.
        String SQL	= "SELECT * FROM "+dbName+" WHERE dish_id=?";
        Cursor c	= db.rawQuery(SQL,new String[] {String.valueOf(dishid)});
        return c;
    }

    // query all sub dishes
    public Cursor queryTheCursor_AllDish_additional(int lang) {
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_en";
        }else{
            dbName = "dish_additional_cn";
        }
        // Every subdish in the language, ordered like the global per-group query: highest ordering
        // first, then subdish_id ascending.
        String SQL	= "SELECT * FROM "+dbName+" order by ordering desc,subdish_id asc";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    // query all sub dishes
    public List<SubDish> queryAllSubdish(int lang){
        // One SubDish per row via getSubDishByCursor, keeping the cursor's ordering.
        List<SubDish> ls = new ArrayList<SubDish>();
        Cursor c	= queryTheCursor_AllDish_additional(lang);
        while(c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);
            ls.add(subDish);
        }
        c.close();
        return ls;
    }
    //get subdishes of a dish
    public List<SubDish> querySubDish(int lang,int dishid) {
        // Subdishes of one dish across all its groups, with no ordering guaranteed because the
        // underlying query has no ORDER BY.
        List<SubDish>	subDishes = new ArrayList<SubDish>();
        Cursor c	= queryTheCursor_Dish_additional(lang,dishid);
        while(c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);
            subDishes.add(subDish);
        }
        c.close();
        return subDishes;
    }

    //get subdishes of a dish in a group
    public Cursor queryTheCursor_Dish_additionalForGroup(int lang,int dishid,int group) {
        // Three-argument overload: rows must match both the dish and the group. The two-argument
        // method of the same name ignores the dish and does sort its rows.
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_en";
        }else{
            dbName = "dish_additional_cn";
        }
        String SQL	= "SELECT * FROM "+dbName+" WHERE dish_id=? and subdish_group=?";
        Cursor c	= db.rawQuery(SQL,new String[] {String.valueOf(dishid),String.valueOf(group)});
        return c;
    }

    //get global subdishs
    public List<SubDish> queryGlobalSubDishForGroup(int lang,int group) {
        // Calls the two-argument cursor overload, so the result is every subdish in the group
        // regardless of which dish it belongs to.
        Log.i(TAG,"queryGlobalSubDishForGroup::"+group);
        List<SubDish>	subDishes = new ArrayList<SubDish>();
        Cursor c	= queryTheCursor_Dish_additionalForGroup(lang,group);
        while(c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);
            subDishes.add(subDish);
        }
        c.close();

        Log.i(TAG,"queryGlobalSubDishForGroup:: len "+subDishes.size());
        return subDishes;
    }

    //get subdishes of a dish in a group
    public List<SubDish> querySubDishForGroup(int lang,int dishid,int group) {
        // Calls the three-argument overload, so the list holds only this dish's subdishes within
        // the given group.
        List<SubDish>	subDishes = new ArrayList<SubDish>();
        Cursor c	= queryTheCursor_Dish_additionalForGroup(lang,dishid,group);
        while(c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);
            subDishes.add(subDish);
        }
        c.close();
        return subDishes;
    }


    //get admin users
    public Cursor queryTheCursor_Admin() {
        String SQL	= "SELECT * FROM admin";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Scans every admin row and compares user_id in Java instead of filtering in SQL. It returns
     * true at the first match, and false after the last row or for an empty table.
     */
    public boolean hasAdmin(int userid) {
        boolean result = false;
        Cursor c	= queryTheCursor_Admin();
        while(c.moveToNext()) {
            if(userid==c.getInt(c.getColumnIndex("user_id"))){
                c.close();
                return true;
            }
        }
        c.close();
        return result;
    }

    //*******************************************************network set**********************************************
    public Cursor queryTheCursor_Staffname() {
        // Inner join: only the staff row whose id equals networkset.staffid appears. When
        // networkset is empty, or its staffid names no staff member, the cursor is empty.
        String SQL	= "SELECT username FROM staff inner join networkset on networkset.staffid=staff.id";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }

    /**
     * Returns the username from the first joined row, or an empty string when the join yields
     * nothing.
     */
    public String queryNetWorkSetStaffInfo(){
        String StaffInfo = "";
        Cursor c= queryTheCursor_Staffname();
        if(c.moveToNext()) {
            StaffInfo = c.getString(c.getColumnIndex("username"));
        }
        c.close();
        return StaffInfo;
    }

    //get network set
    public Cursor queryTheCursor_NetWorkSet() {
        String SQL	= "SELECT * FROM networkset";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * networkset is read as a single record: only the first row is used, and an empty table yields
     * a NetWorkSet with no fields set. The port is kept as text.
     */
    public NetWorkSet queryNetWorkSet() {
        NetWorkSet networkset = new NetWorkSet();
        Cursor c	= queryTheCursor_NetWorkSet();

        if(c.moveToNext()) {
            networkset.setIp(c.getString(c.getColumnIndex("ip")));
            networkset.setPort(c.getString(c.getColumnIndex("port")));
            networkset.setInstruct(c.getInt(c.getColumnIndex("instruct")));
            networkset.setType(c.getInt(c.getColumnIndex("type")));
            networkset.setStaffid(c.getInt(c.getColumnIndex("staffid")));
        }
        c.close();
        return networkset;
    }


    public Cursor queryTheCursor_TableRoomSet() {
        String SQL	= "SELECT * FROM tableroomset";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Same single-record pattern as queryNetWorkSet; only the first tableroomset row is read,
     * giving room and table by id and by name.
     */
    public TableRoomSet queryTableRoomSet() {
        TableRoomSet troomset = new TableRoomSet();
        Cursor c	= queryTheCursor_TableRoomSet();

        if(c.moveToNext()) {
            troomset.setRoom_id(c.getInt(c.getColumnIndex("room_id")));
            troomset.setTable_id(c.getInt(c.getColumnIndex("table_id")));
            troomset.setRoom_name(c.getString(c.getColumnIndex("room_name")));
            troomset.setTable_name(c.getString(c.getColumnIndex("table_name")));
        }
        c.close();
        return troomset;
    }

    //*******************************************************uiset**********************************************
    //query uiset for server
    public Cursor queryTheCursor_UisetForServer() {
        String SQL	= "SELECT server FROM uiset";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Returns the server column of the first uiset row, or 0 when uiset is empty.
     */
    public int queryUisetForServer() {
        Cursor c	= queryTheCursor_UisetForServer();
        int server = 0;
        if(c.moveToNext()) {
            server = c.getInt(c.getColumnIndex("server"));
        }
        c.close();
        return server;
    }

    public Cursor queryTheCursor_Uiset() {
        String SQL	= "SELECT * FROM uiset";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }

    /**
     * uiset holds interface and printing settings as a single record. Only the first row is read,
     * and an empty table returns a Uiset on which nothing was set.
     */
    public Uiset queryUiset() {
        Uiset uiset = new Uiset();
        Cursor c	= queryTheCursor_Uiset();
        if(c.moveToNext()) {
            uiset.setUiset_pin(c.getString( c.getColumnIndex("pwd")));
            uiset.setUiset_time(c.getInt(c.getColumnIndex("time")));
            uiset.setUiset_clock(c.getInt(c.getColumnIndex("clock")));
            uiset.setUiset_tablesizepercent(c.getInt(c.getColumnIndex("tablesizepercent")));
            uiset.setModelclock( c.getInt(c.getColumnIndex("modelclock")));
            uiset.setMainprintid(c.getInt(c.getColumnIndex("mainprintid")));
            uiset.setAutomaticallyUploadClock(c.getInt(c.getColumnIndex("uploadclock")));
            uiset.setOrd(c.getInt(c.getColumnIndex("ord")));
            uiset.setAutocode(c.getInt(c.getColumnIndex("autocode")));
            uiset.setRndcode(c.getInt(c.getColumnIndex("rndcode")));
            uiset.setPrintcode(c.getInt(c.getColumnIndex("printcode")));
            uiset.setPrinttype(c.getInt(c.getColumnIndex("printtype")));
            // This decimalpos goes only into the returned Uiset. It does not change this
            // instance's decimalpos field, which keeps the value read in the constructor.
            uiset.setDecimalpos(c.getInt(c.getColumnIndex("decimalpos")));
            uiset.setPrintfontsize(c.getInt(c.getColumnIndex("printfontsize")));
            //printorderdetail
            uiset.setPrintorderDetail(c.getInt(c.getColumnIndex("printorderdetail")));
            uiset.setInvoice_num(c.getInt(c.getColumnIndex("invoice_num")));
            uiset.setPromot_text(c.getString(c.getColumnIndex("promot_text")));
            uiset.setModifier(c.getInt(c.getColumnIndex("modifier")));
            uiset.setPrintnodish(c.getInt(c.getColumnIndex("printnodish")));
            Log.i("PHPDB","printnodish IN VIEW IS "+uiset.getPrintnodish()+";in db:"+c.getInt(c.getColumnIndex("printnodish")));
            uiset.setModifierGroup(c.getInt(c.getColumnIndex("modifier_group")));
            Log.i("PHPDB","modifier_group IN VIEW IS "+uiset.getModifierGroup()+";in db:"+c.getInt(c.getColumnIndex("modifier_group")));
            uiset.setOrdermode(c.getInt(c.getColumnIndex("ordermode")));
            Log.i("PHPDB","ordermode IN VIEW IS "+uiset.getOrdermode()+";in db:"+c.getInt(c.getColumnIndex("ordermode")));
            uiset.setStaffon(c.getInt(c.getColumnIndex("staffon")));
            Log.i("PHPDB","record_print IN VIEW IS "+uiset.getStaffon()+";in db:"+c.getInt(c.getColumnIndex("staffon")));
            uiset.setMenutime(c.getInt(c.getColumnIndex("menutime")));
            uiset.setFix_cost(c.getInt(c.getColumnIndex("fix_cost")));
            uiset.setOrder_code_mode(c.getInt(c.getColumnIndex("order_code_mode")));
            uiset.setSet_combo(c.getInt(c.getColumnIndex("set_combo")));
            Log.i("PHPDB","set_combo IN VIEW IS "+uiset.getSet_combo()+";in db:"+c.getInt(c.getColumnIndex("set_combo")));
        }
        c.close();

        return uiset;
    }

    //*******************************************************uiset**********************************************



    //*******************************************************cash level**********************************************
    public Cursor queryTheCursor_CashLevel() {
        String SQL	= "SELECT * FROM cash_level";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Only the first cash_level row is read. The three thresholds are rounded through
     * getFormatDouble, so with two decimal places a stored 100 becomes 100.00.
     */
    public CashLevel queryCashLevel() {
        CashLevel cashLevel = new CashLevel();
        Cursor c	= queryTheCursor_CashLevel();
        if(c.moveToNext()) {
            cashLevel.setId(c.getInt(c.getColumnIndex("id"))) ;
            cashLevel.setCashlevel(this.getFormatDouble(c.getDouble(c.getColumnIndex("cash_level"))));
            cashLevel.setCreditcardlevel(this.getFormatDouble(c.getDouble(c.getColumnIndex("credit_card_level"))));
            cashLevel.setTipslevel(this.getFormatDouble(c.getDouble(c.getColumnIndex("tips_level"))));
        }
        c.close();

        return cashLevel;
    }

    //*******************************************************cash level**********************************************



    //*******************************************************payment**********************************************
    public Cursor queryTheCursor_Payment() {
        String SQL	= "SELECT * FROM payment";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<Payment> queryPayment() {
        // One Payment per row; the payment id comes from the id column and the type stays as
        // stored text.
        List<Payment> lsPayment = new ArrayList<Payment>();
        Cursor c	= queryTheCursor_Payment();
        while(c.moveToNext()) {
            Payment payment = new Payment();
            payment.setPayment_id(c.getInt(c.getColumnIndex("id")));
            payment.setPayment_userid(c.getInt(c.getColumnIndex("user_id")));
            payment.setPayment_type(c.getString(c.getColumnIndex("payment_type")));
            lsPayment.add(payment);
        }
        c.close();

        return lsPayment;
    }
    //*******************************************************payment**********************************************

    //*******************************************************tableaway**********************************************
    public Cursor queryTheCursor_Takeaway() {
        String SQL	= "SELECT * FROM takeaway";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<Takeaway> queryTakeaway() {
        // One Takeaway per row. The table id comes from a column literally named m_tableid, and
        // result is copied as an integer.
        List<Takeaway> lsTakeaway = new ArrayList<Takeaway>();
        Cursor c	= queryTheCursor_Takeaway();
        while(c.moveToNext()) {
            Takeaway takeaway = new Takeaway();
            takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
            takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
            takeaway.setAddress(c.getString(c.getColumnIndex("address")));
            takeaway.setName(c.getString(c.getColumnIndex("name")));
            takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
            takeaway.setResult(c.getInt(c.getColumnIndex("result")));

            lsTakeaway.add(takeaway);
        }
        c.close();

        return lsTakeaway;
    }
    //*******************************************************tableaway**********************************************

    //*******************************************************room**********************************************
    public Cursor queryTheCursor_Room() {
        String SQL	= "SELECT * FROM room";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<Room> queryRoom() {
        // Rooms in the order SQLite yields them, since there is no ORDER BY; an empty room table
        // gives an empty list.
        List<Room> lsRoom = new ArrayList<Room>();
        Cursor c	= queryTheCursor_Room();
        while(c.moveToNext()) {
            Room room = new Room();
            room.setRoom_id(c.getInt(c.getColumnIndex("room_id")));
            room.setRoom_name(c.getString(c.getColumnIndex("room_name")));
            lsRoom.add(room);
        }
        c.close();

        return lsRoom;
    }
    //*******************************************************room**********************************************
    //get tables by room
    public Cursor queryTheCursor_tableByRoom(String roomname){
        // roomname is bound as a parameter, and the match is on the room's name text, not on
        // room_id. Tables come highest ordering first.
        String SQL	= "SELECT * FROM mytable where table_room=? order by ordering desc";
        Cursor c	= db.rawQuery(SQL,new String[]{roomname});
        return c;
    }
    public List<Table> queryTableByRoom(String roomname){
        // Fills name, room name, status, order id, activation code and group. Room id and the x
        // and y coordinates are not set here, unlike in queryTable.
        List<Table> lsTable = new ArrayList<Table>();
        Cursor c	= queryTheCursor_tableByRoom(roomname);
        while(c.moveToNext()){
            Table table =  new Table();
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename( c.getString(c.getColumnIndex("table_name")));
            table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getInt(c.getColumnIndex("order_id")));
            table.setM_activationcode( c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            lsTable.add(table);
        }
        c.close();

        return lsTable;
    }



    //*******************************************************menu time**********************************************
    public Cursor queryTheCursor_menuTime(int lang) {
        String dbName = "";
        if(lang ==0){
            dbName = "menu_time_en";
        }else{
            dbName = "menu_time_cn";
        }
        String SQL	= "SELECT * FROM "+dbName;
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<MenuTime> queryMenuTime(int lang) {
        // Times and days are kept as the stored strings; this class does no parsing or range
        // checking on them.
        List<MenuTime> lsMenuTime = new ArrayList<MenuTime>();
        Cursor c	= queryTheCursor_menuTime(lang);
        while(c.moveToNext()) {
            MenuTime menuTime = new MenuTime();
            menuTime.setId(c.getInt(c.getColumnIndex("id")));
            menuTime.setName( c.getString(c.getColumnIndex("name")));
            menuTime.setFromTime( c.getString(c.getColumnIndex("from_time")));
            menuTime.setToTime( c.getString(c.getColumnIndex("to_time")));
            menuTime.setFromDay( c.getString(c.getColumnIndex("from_day")));
            menuTime.setToDay(c.getString(c.getColumnIndex("to_day")));
            lsMenuTime.add(menuTime);
        }
        c.close();

        return lsMenuTime;
    }
    //*******************************************************menu time**********************************************

    //*******************************************************happy hour**********************************************
    public Cursor queryTheCursor_happyHour(int lang) {
        String dbName = "";
        if(lang ==0){
            dbName = "happy_hour_en";
        }else{
            dbName = "happy_hour_cn";
        }
        String SQL	= "SELECT * FROM "+dbName;
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<HappyHour> queryHappyHour(int lang) {
        Log.i(TAG,"get happyhour data");
        // start_time and end_time become the from and to times, and start_date and end_date become
        // the from and to days. The price is rounded through getFormatDouble.
        List<HappyHour> lsHappyHour = new ArrayList<HappyHour>();
        Cursor c	= queryTheCursor_happyHour(lang);
        while(c.moveToNext()) {
            HappyHour hh = new HappyHour();
            hh.setId(c.getInt(c.getColumnIndex("id")));
            hh.setUserid(c.getInt(c.getColumnIndex("user_id")));
            hh.setDishid(c.getInt(c.getColumnIndex("dish_id")));
            hh.setPrice(this.getFormatDouble(c.getDouble(c.getColumnIndex("price"))));
            hh.setFromTime(c.getString(c.getColumnIndex("start_time")));
            hh.setToTime(c.getString(c.getColumnIndex("end_time")));
            hh.setFromDay(c.getString(c.getColumnIndex("start_date")));
            hh.setToDay(c.getString(c.getColumnIndex("end_date")));
            lsHappyHour.add(hh);

            Log.i(TAG,"get happyhour data"+hh.getDishid());
        }

        return lsHappyHour;
    }
    //*******************************************************happy hour end**********************************************

    //*******************************************************staff begin**********************************************
    public Cursor queryTheCursor_staff() {
        String SQL	= "SELECT * FROM staff";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<Staff> queryStaff() {
        // One Staff per row; the password column is copied into each Staff exactly as read.
        List<Staff> ls = new ArrayList<Staff>();
        Cursor c	= queryTheCursor_staff();
        while(c.moveToNext()) {
            Staff staff = new Staff();
            staff.setId(c.getInt(c.getColumnIndex("id")) );
            staff.setUserid(c.getInt(c.getColumnIndex("userid")));
            staff.setUsername( c.getString(c.getColumnIndex("username")));
            staff.setPwd( c.getString(c.getColumnIndex("password")));
            staff.setLevel(c.getInt(c.getColumnIndex("level")));
            ls.add(staff);
        }
        c.close();
        return ls;
    }
    public Staff querySingleStaffByPass(String password,int level){
        // Returns the first staff row with this password, also requiring a matching level when
        // level is 0 or more, or null when none matches. For example, a level of -1 accepts any
        // level, while a level of 2 accepts only level-2 staff.
        Log.i("PHPDB","querySingleStaffByPass level:"+level);
        Cursor c	= queryTheCursor_SinglestaffByPass(password,level);
        if(c.moveToNext()) {
            Staff staff = new Staff();
            staff.setId(c.getInt(c.getColumnIndex("id")) );
            staff.setUserid(c.getInt(c.getColumnIndex("userid")));
            staff.setUsername( c.getString(c.getColumnIndex("username")));
            staff.setPwd( c.getString(c.getColumnIndex("password")));
            staff.setLevel(c.getInt(c.getColumnIndex("level")));
            Log.i(TAG,"queryStaff::"+staff.getId()+","+staff.getUsername()+",level:"+staff.getLevel());
            return staff;
        }else{
            Log.i(TAG, "staff is null");
        }

        return null;
    }
    //获取单个职员数据
    public Cursor queryTheCursor_SinglestaffByPass(String password,int level) {
        Cursor c;
        // A negative level drops the level filter entirely; otherwise the level is passed to SQL
        // as its decimal text.
        if(level<0) {
            Log.i(TAG,"Query all staff.");
            String SQL = "SELECT * FROM staff where password=? ";
            c = db.rawQuery(SQL, new String[]{password});
        }else{
            Log.i(TAG,"Query all staff by level");
            String SQL = "SELECT * FROM staff where password=? and level = ?";
            c = db.rawQuery(SQL, new String[]{password,""+level});
        }

        return c;
    }
    //*******************************************************staff end**********************************************


    //*******************************************************attence begin**********************************************
    public Cursor queryTheCursor_attence() {
        String SQL	= "SELECT * FROM attence";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    public List<Attence> queryAttence() {
        // One Attence per row, with the user id and the in and out values all read as integers.
        List<Attence> ls = new ArrayList<Attence>();
        Cursor c	= queryTheCursor_attence();
        while(c.moveToNext()) {
            Attence attence = new Attence();
            attence.setUid(c.getInt(c.getColumnIndex("uid")));
            attence.setDate_in(c.getInt(c.getColumnIndex("date_in")));
            attence.setDate_out(c.getInt(c.getColumnIndex("date_out")));
            ls.add(attence);
        }
        c.close();
        return ls;
    }
    //*******************************************************attence end**********************************************

    //Getting the biggest ids for table
    public Cursor queryTheCursor_MaxId(String idName,String tableName) {
        // idName and tableName are joined into the SQL as written, so they must be valid column
        // and table names. The aggregate is aliased maxid so the caller can look it up by that
        // name.
        String SQL	= "SELECT max("+idName+") as maxid FROM " + tableName;
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Returns the largest value of idName, or -1 when the query gives no row or the maximum reads
     * as 0. For example, ids 3, 8 and 15 give 15, while a maximum of 0 gives -1, the same result
     * as an empty one.
     */
    public int GetMaxId(String idName,String tableName) {
        int maxid	= -1;
        Cursor	c	= queryTheCursor_MaxId(idName,tableName);

        if(c.moveToNext()) {
            maxid	= c.getInt(c.getColumnIndex("maxid"));
            if(maxid == 0){
                maxid = -1;
            }
        }
        c.close();
        return maxid;
    }
    //remain
    private Cursor queryTheCursor_Remain() {
        // Only the access_remain column of temporarily_account is selected.
        String SQL	=
                "SELECT access_remain FROM temporarily_account";
        Cursor	c	= db.rawQuery(SQL,null);
        return 	c;
    }
    /**
     * Returns access_remain from the first row, or 0 when temporarily_account is empty.
     */
    public int GetRemain() {
        int remain			= 0;
        Cursor	c	= queryTheCursor_Remain();
        if(c.moveToNext()) {
            remain 		= c.getInt(c.getColumnIndex("access_remain"));
        }
        c.close();
        return remain ;
    }


    //*******************************************************decimal pos**********************************************
    //query uiset for decimal places
    public Cursor queryTheCursor_UisetForDecimalpos() {
        String SQL	= "SELECT decimalpos FROM uiset";
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Returns decimalpos from the first uiset row, defaulting to 2 when uiset is empty. The
     * constructor stores this in the decimalpos field, which then governs all price rounding.
     */
    public int queryUisetForDecimalpos() {
        Cursor c	= queryTheCursor_UisetForDecimalpos();
        int pos = 2;
        if(c.moveToNext()) {
            pos = c.getInt(c.getColumnIndex("decimalpos"));
        }
        c.close();
        return pos;
    }
    //*******************************************************decimal pos**********************************************


    //*******************************************************menu version begin**********************************************
    public Cursor queryMenuversion(){
        // limit 1 reads at most one menu version row; the empty argument array binds nothing.
        String SQL	= "SELECT * FROM menuversion limit 1";
        Cursor c	= db.rawQuery(SQL,new String[]{});
        return c;
    }

    /**
     * Reads the row the cursor is already on, so callers must move the cursor onto a row first. A
     * null cursor gives null instead of an exception.
     */
    private Menuversion getMenuversion(Cursor c){
        if(c==null) return null;

        Menuversion mv = new Menuversion();
        mv.setId(c.getInt(c.getColumnIndex("id")));
        mv.setVersion_num(c.getInt(c.getColumnIndex("version_num")));
        mv.setAuto_update(c.getInt(c.getColumnIndex("auto_update")));
        mv.setLast_update(c.getString(c.getColumnIndex("last_update")));
        mv.setAuto_upgrade_app(c.getInt(c.getColumnIndex("auto_upgrade_app")));
        Log.i(TAG,"getMenuversion:" +
                "id=>"+mv.getId() +
                ";version=>"+mv.getVersion_num()+
                ";auto_update=>"+mv.getAuto_update()+
                ";last_update=>"+mv.getLast_update()+
                ";auto_upgrade_app=>"+mv.getAuto_upgrade_app()
        );
        return mv;
    }

    //获取版本号
    public int getMenuversionNum(){
        // Runs a fresh query on each call and returns version_num, or 0 when menuversion has no
        // row.
        int version = 0 ;
        Cursor c = queryMenuversion();
        if(c.moveToNext()){
            Menuversion mv = getMenuversion(c);
            if(mv!=null){
                version  = mv.getVersion_num();
            }
            Log.i(TAG,"getMenuversionNum:"+version);
        }
        c.close();
        return version;
    }

    //是否自动更新点菜页面
    public int getMenuversionAutoupdate(){
        Log.i(TAG,"getMenuversionAutoupdate");
        // Same pattern as getMenuversionNum, returning auto_update, or 0 when there is no row.
        int auto_update = 0 ;
        Cursor c = queryMenuversion();
        if(c.moveToNext()){
            Menuversion mv = getMenuversion(c);
            if(mv!=null){
                auto_update  = mv.getAuto_update();
            }
            Log.i(TAG,"getMenuversionAutoupdate:"+auto_update);
        }
        c.close();
        return auto_update;
    }

    public int getMenuversionAutoUpgradeApp(){
        Log.i(TAG,"getMenuversionAutoUpgradeApp");
        // Same pattern again, returning auto_upgrade_app, or 0 when menuversion is empty.
        int auto_upgrade_app = 0 ;
        Cursor c = queryMenuversion();
        if(c.moveToNext()){
            Menuversion mv = getMenuversion(c);
            if(mv!=null){
                auto_upgrade_app  = mv.getAuto_upgrade_app();
            }
            Log.i(TAG,"getMenuversionAutoUpgradeApp:"+auto_upgrade_app);
        }
        c.close();
        return auto_upgrade_app;
    }

    //check count
    private Cursor queryTheCursor_CountOfMenuversion() {
        // count(1) yields exactly one row even for an empty table, with cnt 0 in that case.
        String SQL	= "SELECT count(1) as cnt FROM menuversion";
        Cursor	c	= db.rawQuery(SQL,null);
        return c;
    }
    /**
     * Returns the number of menuversion rows; checkMenuversionRecord builds on this.
     */
    public int GetCountMenuversion() {
        int cnt = 0;
        Cursor	c	= queryTheCursor_CountOfMenuversion();

        if(c.moveToNext()) {
            cnt = c.getInt(c.getColumnIndex("cnt"));
        }
        return cnt;
    }
    //check is exists record
    public boolean checkMenuversionRecord(){
        // True when at least one menuversion row exists, and false for zero.
        int cnt =GetCountMenuversion();
        return cnt>0;
    }

    //*******************************************************menu version end**********************************************

    //*******************************************************orderpay_service begin**********************************************
    private Cursor queryTheCursor_OrderpayServiceByMd5(String md5) {
        Log.i("DBView","queryTheCursor_OrderpayServiceByMd5:"+md5);
        // md5 is bound as a parameter, and the lookup compares it with the service_md5 text.
        String SQL	= "SELECT * FROM orderpay_service where service_md5 = ? ";
        Cursor c	= db.rawQuery(SQL,new String[]{md5});
        return c;
    }
    /**
     * Returns the first orderpay_service row whose service_md5 equals md5, or null when none does.
     */
    public OrderPayService getOrderpayServiceByMd5(String md5) {
        Cursor c	= queryTheCursor_OrderpayServiceByMd5(md5);
        OrderPayService op = null;
        if(c.moveToNext()) {
            op = new OrderPayService();
            op.setId(c.getInt(c.getColumnIndex("id")) );
            op.setCallway(c.getInt(c.getColumnIndex("callway")) );
            op.setTable_room(c.getString(c.getColumnIndex("table_room")) );
            op.setTable_name(c.getString(c.getColumnIndex("table_name")) );
            op.setService_name(c.getString(c.getColumnIndex("service_name")) );
            op.setDisplay_status(c.getString(c.getColumnIndex("display_status")) );
            op.setService_md5(c.getString(c.getColumnIndex("service_md5")) );
            op.setIs_close(c.getInt(c.getColumnIndex("is_close")) );
            Log.i("DBView","md5:"+op.getService_md5()+";is_close:"+op.getIs_close());
        }
        return op;
    }

    //query services that are not closed
    private Cursor queryTheCursor_OrderpayServiceNew() {
        Log.i("DBView","queryTheCursor_OrderpayServiceNew");
        // is_close = 0 selects the services still open; any other value counts as closed and is
        // left out.
        String SQL	= "SELECT * FROM orderpay_service where is_close = 0  ";
        Cursor c	= db.rawQuery(SQL,new String[]{});
        return c;
    }
    /**
     * A fresh OrderPayService is built for each row, so the list entries are distinct objects;
     * when no service is open the list is empty.
     */
    public List<OrderPayService> getOrderPayServiceNew() {
        Cursor c	= queryTheCursor_OrderpayServiceNew();
        OrderPayService op = null;
        List<OrderPayService> list = new ArrayList<OrderPayService>();
        while(c.moveToNext()) {
            op = new OrderPayService();
            op.setId(c.getInt(c.getColumnIndex("id")) );
            op.setCallway(c.getInt(c.getColumnIndex("callway")) );
            op.setTable_room(c.getString(c.getColumnIndex("table_room")) );
            op.setTable_name(c.getString(c.getColumnIndex("table_name")) );
            op.setService_name(c.getString(c.getColumnIndex("service_name")) );
            op.setDisplay_status(c.getString(c.getColumnIndex("display_status")) );
            op.setService_md5(c.getString(c.getColumnIndex("service_md5")) );
            op.setIs_close(c.getInt(c.getColumnIndex("is_close")) );
            Log.i("DBView","md5:"+op.getService_md5()+";is_close:"+op.getIs_close());
            list.add(op);
        }
        return list;
    }

    //*******************************************************orderpay_service end**********************************************

    //*******************************************************dish combo begin**********************************************
    //query dish combos
    public List<DishCombo> queryDishCombo() {
        // One DishCombo per row via getDishComboByCursor, in the order SQLite yields them; the
        // list is empty when dish_combo has no rows.
        Log.i(TAG,"queryDishCombo");
        List<DishCombo>	dishCombos = new ArrayList<DishCombo>();
        Cursor c	= queryTheCursor_DishCombo();
        while(c.moveToNext()) {
            DishCombo dishCombo = getDishComboByCursor(c);
            Log.i(TAG,"dishCombo Id:"+dishCombo.getId()+";"+dishCombo.getName());
            dishCombos.add(dishCombo);
        }
        c.close();
        return dishCombos;
    }

    /**
     * The price is rounded through getFormatDouble. The day and time bounds stay as the stored
     * strings, with no parsing here.
     */
    private DishCombo getDishComboByCursor(Cursor c){
        DishCombo dishCombo = new DishCombo();
        dishCombo.setId(c.getInt(c.getColumnIndex("id")) );
        dishCombo.setName( c.getString(c.getColumnIndex("name"))) ;
        dishCombo.setPrice( this.getFormatDouble(c.getDouble(c.getColumnIndex("price")))) ;
        //id_num
        dishCombo.setCategory_id_num(c.getInt(c.getColumnIndex("category_id_num")));
        //id_group
        dishCombo.setCategory_id_group(c.getString(c.getColumnIndex("category_id_group")));
        dishCombo.setStart_day(c.getString(c.getColumnIndex("start_day")));
        dishCombo.setEnd_day(c.getString(c.getColumnIndex("end_day")));
        dishCombo.setStart_time(c.getString(c.getColumnIndex("start_time")));
        dishCombo.setEnd_time(c.getString(c.getColumnIndex("end_time")));
        return dishCombo;
    }

    //get dishcombo
    public Cursor queryTheCursor_DishCombo() {
        // dish_combo has no language variant, unlike the dish, category and subdish tables.
        String dbName = "dish_combo";

        String SQL	= "SELECT * FROM "+dbName;
        Cursor c	= db.rawQuery(SQL,new String[] {});
        return c;
    }

    //*******************************************************dish combo end**********************************************


    //*******************************************************query single table begin**********************************************
    public Cursor queryTheCursor_SingleTable(int table_id) {
        String SQL	= "SELECT * FROM mytable where table_id="+table_id;
        Cursor c	= db.rawQuery(SQL,null);
        return c;
    }

    /**
     * Returns null when no table has this id. Besides the fields queryTable reads, apart from room
     * id, it also reads order_status, is_append and group_names, which the list queries skip.
     */
    public com.pelmeria.model.Table querySingleTable(int table_id) {

        Cursor c = queryTheCursor_SingleTable(table_id);
        if(c.moveToNext()) {
            com.pelmeria.model.Table table	= new com.pelmeria.model.Table();
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename( c.getString(c.getColumnIndex("table_name")));
            table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getInt(c.getColumnIndex("order_id")));
            table.setM_activationcode( c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            table.setM_x(c.getDouble(c.getColumnIndex("x")));
            table.setM_y(c.getDouble(c.getColumnIndex("y")));
            table.setM_orderstatus(c.getInt(c.getColumnIndex("order_status")));
            table.setIs_append(c.getInt(c.getColumnIndex("is_append")));
            table.setM_grouptablenames(c.getString(c.getColumnIndex("group_names")));
            c.close();
            return table;
        }
        c.close();
        return null;
    }

    //query single subdishgroup by subgroupid
    public SubDishGroup querySubDishGroupBySubId(int lang, int groupid) {
        Log.i(TAG,"querySubDishGroupBySubId:"+lang+";groupid:"+groupid);
        SubDishGroup subDish = null;
        String dbName = "";
        if(lang ==0){
            dbName = "dish_additional_group_en";
        }else{
            dbName = "dish_additional_group_cn";
        }

        // The groupid argument is matched against the subdish_group column, not against the
        // groupid column.
        String sql = "select * from "+dbName+" where subdish_group = ? ";
        Cursor c	= db.rawQuery(sql,new String[]{String.valueOf(groupid)});

        // Returns null when no group matches. This is the only group reader in this class that
        // sets add_price, and it rounds it through ToBD rather than getFormatDouble.
        if(c.moveToNext()) {
            subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname( c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num( c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setAdd_price(ToBD(c.getDouble(c.getColumnIndex("add_price"))));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
        }
        c.close();
        return subDish;
    }

    /**
     * Wraps the double in a BigDecimal and hands it to priceUtil.getFormatDouble, together with
     * the decimalpos read at construction. Unlike getFormatDouble in this class, it writes no log
     * line.
     */
    private BigDecimal ToBD(double d){
        BigDecimal bd = priceUtil.getFormatDouble(new BigDecimal(d), decimalpos);
        return bd;
    }
    //*******************************************************query single table end**********************************************

}
