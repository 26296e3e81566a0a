/*
 * Android client that turns server messages about tables, orders, printers and settings into
 * updates of shared app state and local database rows, and sends device requests back as
 * RemoteCall messages. Incoming handlers read fields from a JsonObject, write into the
 * GlobalParam, DBManager and DBView objects given by SetDBAndGlobal, and then notify UI code
 * through dispatchEvent. Listeners register per SmartOrderEvent with a method name, and
 * dispatchEvent calls that public method by reflection with a freshly parsed JsonObject.
 * SetDBAndGlobal must be called before any handler that touches those objects, or the handler hits
 * a null field. Every order line from the server goes through dealOrderDetail, which builds an
 * OrderDetail and appends it to the cart held in GlobalParam.
 */
package net.branedor.client;

import android.util.Log;

import com.pelmeria.model.Dish;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.OrderPay;
import com.pelmeria.model.Table;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.SmartOrderEvent;
import net.branedor.protocols.json.RemoteCall;

public class SmartLobbyClient extends BraneDorClient {
    private static final String TAG = "Client SmartLobbyClient";

    /**
     * Shared app state read and written by the handlers below; it is set only through
     * SetDBAndGlobal, so it stays null until that call.
     */
    private GlobalParam theGlobalParam;
    /**
     * Used by OnSyncPrinter and getActivecodeSetting to write printer and setting rows before the
     * matching lists are reloaded through dbView.
     */
    private DBManager dbManager;
    private DBView dbView;
    //存储监听事件
    private Map<SmartOrderEvent, Map<String, Object>> listeners = new EnumMap<SmartOrderEvent, Map<String, Object>>(SmartOrderEvent.class);

    public SmartLobbyClient(String server, int port) {
        super(server, port);
    }

    /**
     * Must be called before any message arrives, because the handlers use these three objects
     * without null checks.
     */
    public void SetDBAndGlobal(DBView dv, DBManager dm, GlobalParam gp){
        dbView = dv;
        dbManager = dm;
        theGlobalParam = gp;
    }

    @Override
    protected void onConnect(String connectMessage) {
        Log.i("connectMessage", connectMessage);
    }

    @Override
    public void onLogin(final JsonObject param) {
        // Both serverResponse and prnsize must be present; Gson's get returns null for a missing
        // key and the chained call then throws.
        Log.i(TAG, "====onLogin======" + param.get("serverResponse").getAsString() + ";printsize:" + param.get("prnsize").getAsInt());

        // This handler only ever switches printing online; a prnsize of zero or less leaves the
        // earlier flag as it was.
        if(param.get("prnsize").getAsInt() > 0){
            theGlobalParam.setbPrnOnline(true);
        }
     }

    @Override
    public void onLoginError(final JsonObject param) {
        Log.i(TAG, "====onLoginError======" + param.get("error").getAsString());
    }

    @Override
    public void OnSyncData(final JsonObject param) {
        Log.i(TAG, "====OnSyncData======" + param.get("content").getAsString());
        // Listeners get the whole message serialised again, so dispatchEvent can reparse it into a
        // fresh JsonObject for each callback.
        dispatchEvent(SmartOrderEvent.onSyncData, param.toString());
    }

    @Override
    public void heartbeat(final JsonObject param) {
     }

    @Override
    public void refreshmenutime(final JsonObject param) {
        // Forwards the raw message unchanged; this client updates no state of its own for it.
        dispatchEvent(SmartOrderEvent.onRefreshMenuTime, param.toString());
    }
    @Override
    public void refreshhappyhour(final JsonObject param) {
        dispatchEvent(SmartOrderEvent.onRefreshHappyHour, param.toString());
    }
    @Override
    public void OnSyncPrinter(final JsonObject param) {
        Log.i(TAG, "====OnSyncPrinter======" + param.get("content").getAsString());
        // content is a list of "id,x,y" entries separated by semicolons, with the main printer id
        // as the last element; for example "3,a,b;5,c,d;5" updates printers 3 and 5 and then makes
        // 5 the main printer.
        String[] arr = param.get("content").getAsString().split(";");
        // Stops one short of the end because the final element is the main printer id, not a
        // printer entry; each entry needs three comma fields and a numeric id, or parsing throws.
        for(int i=0;i<arr.length - 1;i++) {
            String[] tarr = arr[i].split(",");
            dbManager.updatePrintIp(Integer.parseInt(tarr[0]), tarr[1], tarr[2]);
        }
        //重载printer列表
        theGlobalParam.setLsPrinter(dbView.queryPrinter());

        //保存main printer id
        String mainpid = arr[arr.length - 1];
        // An empty last element skips the main printer update; otherwise the id is stored both in
        // GlobalParam and in the uiset row so the two agree.
        if(mainpid != null && mainpid.length() > 0) {
            int pid = Integer.parseInt(mainpid);
            theGlobalParam.setMainPrinter(pid);
            dbManager.updateUisetMainPrintid(pid);
        }

        // Dispatched only after the database and GlobalParam hold the new printers, so listeners
        // read the updated list.
        dispatchEvent(SmartOrderEvent.onSyncPrinter, param.toString());
    }

    @Override
    public void getActivecodeSetting(final JsonObject param) {
        Log.i(TAG, "getActivecodeSetting::" + param.toString());
        // info must hold at least three comma-separated integers, passed on in that order; for
        // "1,0,30" the update receives 1, 0 and 30.
        String[] arr = param.get("info").getAsString().split(",");
        // The uiset is reloaded from the database right after this, so GlobalParam picks up the
        // values just written.
        dbManager.updateUisetActivecodeSetting(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        //重载uiset
        theGlobalParam.setUiSet(dbView.queryUiset());
    }

    @Override
    public void tableInfo(final JsonObject param) {
        Log.i(TAG, "tableInfo::" + param.toString());

        String todevice = param.get("todevice").getAsString();
        // deviceid arrives as a string and is parsed to the table id; a non-numeric value throws
        // before any state changes.
        int tableid = Integer.parseInt(param.get("deviceid").getAsString());
        int status = param.get("status").getAsInt();
        String orderId = param.get("orderid").getAsString();
        String theOrderid = theGlobalParam.getCurOrderId();
        int orderstatus = param.get("orderstatus").getAsInt();
        // A JSON null staffid becomes an empty string, but a missing key still throws because get
        // returns null.
        String staffid = param.get("staffid").isJsonNull() ? "" : param.get("staffid").getAsString();
        int group = param.get("group").getAsInt();
        BigDecimal tips = param.get("tips").getAsBigDecimal();

        // The current table is replaced with a fresh Table holding only id, group and status,
        // whatever the status is.
        Table tbl = new Table();
        tbl.setM_tableid(tableid);
        tbl.setM_tablegroup(group);
        tbl.setM_tablestatus(status);
        theGlobalParam.setCurTable(tbl);
        //该桌下订单
        theGlobalParam.setOrderInCart(null);

        //取相应桌的订单详细信息
        Log.i("=====tableInfo 1======", orderId + "===" + tableid);
        // Only status 2 loads an order header and its lines; any other status leaves the cart
        // empty and clears the current order id.
        if (status == 2) {
            //订单头信息：OrderPay
            theGlobalParam.setCurOrderId(orderId);
            // Labeled is reset here and set back to true by dealOrderDetail as soon as any line
            // has status 1.
            theGlobalParam.setLabeled(false);
            OrderPay oPay = new OrderPay();
            oPay.setTable_id(tableid);
            oPay.setOrder_id(orderId);
            // number, discount, starttime, ordertime and code must all be present when status is
            // 2, or the get calls throw.
            oPay.setPeople_num(param.get("number").getAsInt());
            oPay.setStatus(orderstatus);
            oPay.setStaffid(staffid);
            oPay.setDiscount(param.get("discount").getAsInt());
            oPay.setTips(tips);
            oPay.setStart_time(param.get("starttime").getAsString());
            oPay.setOrder_datetime(param.get("ordertime").getAsString());
            theGlobalParam.setCurrentOrderPay(oPay);
            Log.i("=====tableInfo 2======", orderId + "::" + param.get("code").getAsString());

            // Passes the status on to GlobalParam keyed by order id, separately from the OrderPay
            // object set just above.
            theGlobalParam.updateOrderPayStatuByForm(orderId, orderstatus);

            //订单信息detial：array
            JsonElement detailjson = param.get("detail");
            // If detail is not an array, the cart stays empty from the clear above and initDishNum
            // keeps its earlier value.
            if (detailjson.isJsonArray()) {
                JsonArray orderDetailsArr = param.get("detail").getAsJsonArray();
                // HasOldData records whether the server sent any lines for this order.
                if (orderDetailsArr.size() > 0) {
                    theGlobalParam.setHasOldData(true);
                } else {
                    theGlobalParam.setHasOldData(false);
                }
                // Sums the portions of every line, so lines with number 2 and 3 give an
                // initDishNum of 5.
                int totaldishNumber = 0;
                for (Iterator<JsonElement> iter = orderDetailsArr.iterator(); iter.hasNext();) {
                    // Each element must be a JSON object; any other element type throws
                    // ClassCastException.
                    JsonObject obj = (JsonObject) iter.next();
                    Log.i("=====tableInfo 4======", obj.get("dishid").getAsString() + "::" + obj.get("subtotalprice").getAsString());
                    //出来单条订单记录
                    totaldishNumber += dealOrderDetail(obj, param.get("discount").getAsInt());
                }
                theGlobalParam.setInitDishNum(totaldishNumber);
             }
        }else{
            //为起始状态 设置订单号为空
            theGlobalParam.setCurOrderId("");
        }

        // Dispatched for every status and after all state updates, so listeners see the new table
        // either way.
        dispatchEvent(SmartOrderEvent.onInitOrder, param.toString());
    }

    /**
     * Works like tableInfo, but keeps lines from the existing cart whose num is 0 and appends the
     * server lines after them, and it does not clear the cart when status is not 2.
     */
    public void cartData(final JsonObject param) {
        Log.i(TAG, "cartData::" + param.toString());

        String todevice = param.get("todevice").getAsString();
        int tableid = Integer.parseInt(param.get("deviceid").getAsString());
        int status = param.get("status").getAsInt();
        String orderId = param.get("orderid").getAsString();
        String theOrderid = theGlobalParam.getCurOrderId();
        int orderstatus = param.get("orderstatus").getAsInt();
        String staffid = param.get("staffid").isJsonNull() ? "" : param.get("staffid").getAsString();
        int group = param.get("group").getAsInt();
        BigDecimal tips = param.get("tips").getAsBigDecimal();

        Table tbl = new Table();
        tbl.setM_tableid(tableid);
        tbl.setM_tablegroup(group);
        tbl.setM_tablestatus(status);
        theGlobalParam.setCurTable(tbl);

        //取相应桌的订单详细信息
        Log.i("=====tableInfo 1======", orderId + "===" + tableid);
        if (status == 2) {
            //订单头信息：OrderPay
            theGlobalParam.setCurOrderId(orderId);
            theGlobalParam.setLabeled(false);
            OrderPay oPay = new OrderPay();
            oPay.setTable_id(tableid);
            oPay.setOrder_id(orderId);
            oPay.setPeople_num(param.get("number").getAsInt());
            oPay.setStatus(orderstatus);
            oPay.setStaffid(staffid);
            oPay.setDiscount(param.get("discount").getAsInt());
            oPay.setTips(tips);
            oPay.setStart_time(param.get("starttime").getAsString());
            oPay.setOrder_datetime(param.get("ordertime").getAsString());
            theGlobalParam.setCurrentOrderPay(oPay);
            Log.i("=====tableInfo 2======", orderId + "::" + param.get("code").getAsString());

            theGlobalParam.updateOrderPayStatuByForm(orderId, orderstatus);

            //订单信息detial：array
            JsonElement detailjson = param.get("detail");
            if (detailjson.isJsonArray()) {
                JsonArray orderDetailsArr = param.get("detail").getAsJsonArray();
                if (orderDetailsArr.size() > 0) {
                    theGlobalParam.setHasOldData(true);
                } else {
                    theGlobalParam.setHasOldData(false);
                }
                int totaldishNumber = 0;
                // The old cart must be read before it is cleared, or the local lines to keep would
                // be lost.
                List<OrderDetail> cartOld = theGlobalParam.getOrderInCart();
                theGlobalParam.setOrderInCart(null);
                //把自己下的复制到后面去
                Log.i(TAG, "检查是否为自己下的订单");
                // Only old lines with num 0 are copied back and counted; old lines numbered 2 and
                // 1 with num 0 plus one server line of 3 portions give a total of 6.
                if(null!=cartOld){
                    for (OrderDetail od : cartOld) {
                        if(od.getNum()==0){
                            theGlobalParam.AppendCart(od);
                            totaldishNumber += od.getNumber();
                            Log.i(TAG, "totaldishNumber:"+totaldishNumber);
                        }
                    }
                }
                Log.i(TAG, "刷新从pos获取的订单");
                //刷新从pos获取的订单
                for (Iterator<JsonElement> iter = orderDetailsArr.iterator(); iter.hasNext();) {
                    JsonObject obj = (JsonObject) iter.next();
                    //出来单条订单记录
                    totaldishNumber += dealOrderDetail(obj, param.get("discount").getAsInt());
                }
                theGlobalParam.setInitDishNum(totaldishNumber);

            }
        }else{
            //为起始状态 设置订单号为空
            theGlobalParam.setCurOrderId("");
        }
        dispatchEvent(SmartOrderEvent.onCartData, param.toString());
    }

    /**
     * Sent on the caller's thread, unlike the threaded senders further down.
     */
    public void sendRefreshCartData(int tableId) {
        Log.i(TAG, "sendRefreshCartData");
        RemoteCall call = new RemoteCall("mobileRefreshCartData");
        call.put("devicecode", theGlobalParam.getTheAndroidId());
        call.put("tableId", tableId);
        send(call);
    }

    /**
     * Turns one server order line into an OrderDetail, appends it to the cart in GlobalParam and
     * returns the line's portion count so callers can total them.
     */
    private int dealOrderDetail(JsonObject param, int discount)
    {
        Log.i(TAG, "dealOrderDetail::" + param.toString() + ";discount:" + discount);
        String dishStr = param.get("dishid").getAsString();
        Dish dish;
        String dishName;
        int dishId = 0;
        int printerid;
        BigDecimal dishPrice = new BigDecimal(0);
        BigDecimal subdishTotalPrice;
        BigDecimal extraPrice;
        BigDecimal totalPrice;

        // number comes as a string and must parse as an int.
        int choosedDishNum = Integer.parseInt(param.get("number").getAsString());

        totalPrice = param.get("totalprice").getAsBigDecimal();
        String discount_item = "No";
        // A line without discount_item is treated as "No", so the order-level discount applies to
        // it.
        if (param.has("discount_item")) {
            discount_item = param.get("discount_item").getAsString();
        }
        Log.i(TAG, "discount_item:"+discount_item);

        // A dishid starting with 0 marks a dish without a menu id: the rest of the string is the
        // name and the unit price is derived from the line total, e.g. "0Soup" with totalprice 30
        // and number 3 gives name "Soup" and price 10, with dishId left at 0; a number of 0 makes
        // the divide throw ArithmeticException.
        if( dishStr.startsWith("0")){
            //自定义菜品
            dishName = dishStr.substring(1);
            dishPrice = totalPrice.divide(new BigDecimal(choosedDishNum), MathContext.DECIMAL128);
        }else{
            dishId = Integer.parseInt(dishStr);
            //根据dishId获取菜名及价格
            dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();
            dishPrice = dish.getDish_price();
        }
        Log.i(TAG, "dealOrderDetail 1 ::" + dishName + "," + dishPrice);

        // The order-level discount is a percentage applied to the line total unless the line is
        // marked "Yes"; 100 or more leaves it unchanged, so totalprice 50 with discount 80 becomes
        // 40. Dividing by 100 always terminates, so divide without a MathContext cannot throw
        // here.
        if(discount<100 && (discount_item==null || !discount_item.equals("Yes"))){
            totalPrice = totalPrice.multiply(new BigDecimal(discount)).divide(new BigDecimal(100));
        }
        Log.i(TAG, "dealOrderDetail::totalPrice:" + totalPrice + ";discount:" + discount);
        Log.i(TAG, "dealOrderDetail 1 ::" + dishName + "," + dishPrice);
        // orderid, printer, subtotalprice, extraPrice, memo, additions, addtionids, discount, seq,
        // status and num must all exist on the line; only discount_item, starttime and md5_sign
        // are optional.
        String orderId = param.get("orderid").getAsString();//取到订单号
        printerid = Integer.parseInt(param.get("printer").getAsString());//打印机ID
        subdishTotalPrice = param.get("subtotalprice").getAsBigDecimal();//附加信息总价
        extraPrice = param.get("extraPrice").getAsBigDecimal();//加价总价

        String dishMemo = param.get("memo").getAsString();
        String subInfo = param.get("additions").getAsString();
        String addtionids = param.get("addtionids").getAsString();
        // This is the line's own discount field, separate from the order-level discount argument
        // used above.
        int dishDisscount = Integer.parseInt(param.get("discount").getAsString());
        int seq = param.get("seq").getAsInt();
        int status = param.get("status").getAsInt();
        // Any line with status 1 marks the current order as labeled; nothing in this method sets
        // it back to false.
        if (status==1 && !theGlobalParam.isLabeled())
            theGlobalParam.setLabeled(true);
        int num = param.get("num").getAsInt();

        OrderDetail od = new OrderDetail();
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setSeq(seq);
        od.setStatus(status);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);
        od.setNumber(choosedDishNum);//选了多少份
        od.setDish_price(dishPrice);//原价
        od.setPrice(totalPrice);//含折扣价
        od.setDish_memo(dishMemo);
        od.setDish_additons(subInfo);
        od.setDish_addtionids(addtionids);
        od.setDish_discount(dishDisscount);
        // The discount position is looked up from the line's own discount value, not the
        // order-level one.
        od.setDiscount_pos(theGlobalParam.GetDiscountPos(dishDisscount));
        od.setDish_addition_price(subdishTotalPrice);//附加信息总价
        od.setExtra_price(extraPrice);//加价总价
        od.setNum(num);//该订单菜品为第几次加
        od.setShow(true);
        od.setDiscountItem(discount_item);
        // Only status 0 counts as a new line; every other status marks it as old.
        if(status==0){
            od.setIsold(false);
        }else{
            od.setIsold(true);
        }

        // A missing starttime or md5_sign becomes an empty string rather than null.
        String start_time = "";
        if (param.has("starttime")) {
            start_time = param.get("starttime").getAsString();
        }
        od.setStart_time(start_time);

        String md5_sign = "";
        if (param.has("md5_sign")) {
            md5_sign = param.get("md5_sign").getAsString();
        }
        od.setMd5_sign(md5_sign);
        Log.i(TAG, "md5_sign:"+md5_sign+";"+od.getMd5_sign()+";starttime:"+start_time);
        // The cart is only appended to here, so callers that want a fresh list clear it first, as
        // tableInfo, cartData and OrderMessage do.
        theGlobalParam.AppendCart(od);
        Log.i(TAG, "Succ to append od");
        return choosedDishNum;
    }

    /**
     * Replaces the cart with the order lines the server confirms and then tells listeners the
     * order succeeded.
     */
    public void OrderMessage(final JsonObject param) {

         int tableid = param.get("tableId").getAsInt();
         String theOrderid = param.get("orderId").getAsString();
        int discount = param.get("discount").getAsInt();
        BigDecimal tips = param.get("tips").getAsBigDecimal();

        //订单信息detial：array
        JsonElement detailjson = param.get("detail");
        BigDecimal subdishTotalPrice = new BigDecimal(0);
        // emptyCart runs only when detail is an array; otherwise the cart is left as it was and
        // the success event still fires.
        if (detailjson.isJsonArray()) {
            theGlobalParam.emptyCart();

            JsonArray orderDetailsArr = param.get("detail").getAsJsonArray();
            for (Iterator<JsonElement> iter = orderDetailsArr.iterator(); iter.hasNext();) {
                JsonObject obj = (JsonObject) iter.next();
                //出来单条订单记录
                dealOrderDetail(obj, discount);
            }
        }

        dispatchEvent(SmartOrderEvent.onSuccOrderMessage, param.toString());
    }

    @Override
    public void tableNotOpen(final JsonObject param) {
        Log.i(TAG, param.toString());
        dispatchEvent(SmartOrderEvent.onTableNotOpen, param.toString());
    }

    /**
     * Only logs; no event is dispatched for this message.
     */
    public void OnOrderMessage(final JsonObject param) {
        Log.i(TAG, "OnOrderMessage:: " + param.toString());
    }
    public void OnOrderMessageFail(final JsonObject param) {
        Log.i(TAG, "OnOrderMessageFail:: " + param.toString());
        dispatchEvent(SmartOrderEvent.onFailOrderMessage, param.toString());
    }

    /**
     * deviceids must hold one integer, since a list or blank value makes parseInt throw; the event
     * fires only for the table this device is currently on.
     */
    public void openTable(final JsonObject param) {
        Log.i(TAG, "openTable:: " + param.toString());
        String idStrings = param.get("deviceids").getAsString();
        if (Integer.parseInt(idStrings) == theGlobalParam.getCurtableId()) {
            dispatchEvent(SmartOrderEvent.onOpenTable, param.toString());
        }
    }

    public void updateOrderInfo(final JsonObject param) {
        Log.i(TAG, "updateOrderInfo:" + param.toString());
        //只有其它设备修改的订单才通知

        String deviceid = param.get("deviceid").getAsString();
        String cur_deviceid = theGlobalParam.getTheAndroidId();
        Log.i(TAG, "deviceid:"+deviceid+";cur device:"+cur_deviceid);
        // Compares as strings, so the server's deviceid must equal getTheAndroidId exactly for a
        // change to count as this device's own.
        if(!deviceid.equals(cur_deviceid)){
            dispatchEvent(SmartOrderEvent.onUpdateOrderInfo, param.toString());
        }

    }

    /**
     * Clears every piece of current-order state in GlobalParam, but only when the cancelled table
     * is the one this device is showing; messages for other tables change nothing.
     */
    public void cancelTable(final JsonObject param) {
        Log.i("=========cancelTable==============", param.toString());
        //取设备信息
        int tableId = param.get("tableId").getAsInt();
        if (tableId == theGlobalParam.getCurtableId()) {
            //取消当前桌况
            theGlobalParam.setCurTable(null);
            //删除当前订单
            theGlobalParam.setOrderInCart(null);
            theGlobalParam.setCurOrderId("");

            theGlobalParam.setLabeled(false);
            theGlobalParam.setCurrentOrderPay(null);
            theGlobalParam.setHasOldData(false);
            theGlobalParam.setInitDishNum(0);
            dispatchEvent(SmartOrderEvent.onCancelTable, param.toString());
        }
    }

    /**
     * Resets the same state as cancelTable and notifies listeners through onCancelTable, so
     * finishing and cancelling look the same to them.
     */
    public void FinishTable(final JsonObject param) {
        Log.i("=========FinishTable==============", param.toString());
        int group = param.get("group").getAsInt();
        String orderid = param.get("orderid").getAsString();
        //取设备信息
        int tableId = param.get("tableId").getAsInt();
        if (tableId == theGlobalParam.getCurtableId()) {
            //取消当前桌况
            theGlobalParam.setCurTable(null);
            //删除当前订单
            theGlobalParam.setOrderInCart(null);
            theGlobalParam.setCurOrderId("");

            theGlobalParam.setLabeled(false);
            theGlobalParam.setCurrentOrderPay(null);
            theGlobalParam.setHasOldData(false);
            theGlobalParam.setInitDishNum(0);
            dispatchEvent(SmartOrderEvent.onCancelTable, param.toString());
        }
    }

    public void canOpenTable(final JsonObject param) {
        Log.i(TAG, param.toString());
        dispatchEvent(SmartOrderEvent.onCanOpen, param.toString());
    }

    public void sendHeart() {
    }

    /**
     * Runs on the caller's thread; dids is passed through as the tableids string without parsing.
     */
    public void sendReadyOpen(String dids, int way) {
        Log.i(TAG, "sendReadyOpen::" + dids + "," + way);
        RemoteCall call = new RemoteCall("readyOpenTable");
        call.put("devicecode", theGlobalParam.getTheAndroidId());
        call.put("tableids", dids);
        call.put("way", way);
        call.put("directTo", "main");
        call.put("method", "readyOpenTable");
        send(call);
    }

    /**
     * Each call starts a new thread, so the method returns before the request is sent, and any
     * exception is only printed.
     */
    public void sendAskTableInfo(final String did) {
        Log.i("PHPDB","在新進程執行程序。");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("sendAskTableInfo", did + "??" + theGlobalParam.getTheAndroidId());
                    RemoteCall call = new RemoteCall("waiteraskTableInfo");
                    call.put("devicecode", theGlobalParam.getTheAndroidId());
                    call.put("tableid", did);
                    call.put("directTo", "main");
                    call.put("method", "waiteraskTableInfo");
                    send(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * devicetype is sent as a string, so dtype 2 becomes "2".
     */
    public void sendLogin(String roomname, String did, int dtype) {
        String methodName = "login";
        RemoteCall call = new RemoteCall(methodName);
        call.put("deviceroom", roomname);
        call.put("deviceid", did);
        call.put("devicetype", "" + dtype);
        call.put("directTo", "main");
        call.put("method", methodName);
        send(call);
    }

    /**
     * All values are sent as strings under server field names that differ from the parameters:
     * activecode goes under code and staffid under uid.
     */
    public void sendOpen(String roomname, String did, String dids, String activecode, String number, String staffid) {
        RemoteCall call = new RemoteCall("openTable");
        call.put("deviceroom", roomname);
        call.put("deviceid", did);
        call.put("deviceids", dids);
        call.put("code", activecode);
        call.put("number", number);
        call.put("uid", staffid);
        call.put("directTo", "main");
        call.put("method", "openTable");
        send(call);
    }

    /**
     * Runs on a new thread like sendAskTableInfo; tableId is sent under the key deviceid and
     * groupNo under group.
     */
    public void sendCancelTable(final String orderId, final String groupNo, final String tableId, final String remark, final String staff_name) {
        Log.i("PHPDB","在新進程執行程序。");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("cancelTable");
                    call.put("orderid", orderId);
                    call.put("group", groupNo);
                    call.put("remark",remark);
                    call.put("deviceid", tableId);
                    call.put("staff_name", staff_name);
                    call.put("directTo", "main");
                    call.put("method", "cancelTable");
                    send(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * The detail array is sent as built by the caller; an empty orderPay_md5sign makes the sign
     * come from GlobalParam's stored value for orderid.
     */
    public void sendOrderMessage(final JsonArray jarr, final int discount, final BigDecimal tips,
                                 final String orderid, final int tableid, final int print_id, final int print_invoice, final String orderPay_md5sign) {
        Log.i("PHPDB","在新進程執行程序。");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "sendOrderMessage:: orderid="+orderid+",tips="+String.valueOf(tips)+",discount="+discount);
                    RemoteCall call = new RemoteCall("OrderMessageFromMobile");
                    call.put("deviceid", theGlobalParam.getTheAndroidId());
                    call.put("tableId", tableid);
                    call.put("orderId", orderid);
                    call.put("discount", discount);
                    call.put("tips", tips);
                    call.put("detail", jarr);
                    call.put("print_id", print_id);
                    call.put("print_invoice", print_invoice);
                    Log.i(TAG, "orderPay_md5sign:"+orderPay_md5sign);
                    // A null orderPay_md5sign throws here; the catch below prints it and nothing
                    // is sent.
                    if(orderPay_md5sign.isEmpty()) {
                        call.put("md5_sign", theGlobalParam.getOrderPayMd5Sign(orderid));
                    }else{
                        call.put("md5_sign", orderPay_md5sign);
                    }
                    call.put("directTo", "main");

                    Log.i("PHPDB","ORDER DETAIL:" + call.toString());
                    send(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //modify order message
    public void sendModifyAdditionOrder(final String devicecode, final String orderid, final int dishid, final BigDecimal totalprice,
                                        final String subinfo, final String subinfoids, final BigDecimal addition_price, final BigDecimal extra_price,
                                        final String memo, final int seq, final int tableid, final String print_name, final String chasetip) {
        // Sends the same fields as sendAppendAdditionOrder, but on its own thread and under a
        // different call name.
        Log.i("PHPDB","在新進程執行程序。");
        Runnable o = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "sendModifyAdditionOrderMobile");
                    RemoteCall call = new RemoteCall("ModifyAdditionOrderMobile");
                    call.put("devicecode", devicecode);
                    call.put("dishid",dishid);
                    call.put("orderid",orderid);
                    call.put("price",totalprice);
                    call.put("subinfo",subinfo);
                    call.put("subinfoids",subinfoids);
                    call.put("additionprice",addition_price);
                    call.put("additionpprint",print_name);
                    call.put("extraprice",extra_price);
                    call.put("memo",memo);
                    call.put("chasetip",chasetip);
                    call.put("seq",seq);
                    call.put("directTo", "main");
                    call.put("method", "ModifyAdditionOrderMobile");
                    call.put("tableid",tableid);
                    send(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(o);
        thread.start();
    }

    /**
     * Runs on the caller's thread; totalprice goes under price and print_name under
     * additionpprint.
     */
    public void sendAppendAdditionOrder(final String devicecode, final String orderid, final int dishid, final BigDecimal totalprice,
                                        final String subinfo, final String subinfoids, final BigDecimal addition_price, final BigDecimal extra_price,
                                        final String memo, final int seq, final int tableid, final String print_name, final String chasetip) {
            Log.i(TAG, "AppendAdditionOrder");
            RemoteCall call = new RemoteCall("AppendAdditionOrder");
            call.put("devicecode", devicecode);
            call.put("dishid", dishid);
            call.put("orderid", orderid);
            call.put("price", totalprice);
            call.put("subinfo", subinfo);
            call.put("subinfoids", subinfoids);
            call.put("additionprice", addition_price);
            call.put("additionpprint", print_name);
            call.put("extraprice", extra_price);
            call.put("memo", memo);
            call.put("chasetip", chasetip);
            call.put("seq", seq);
            call.put("directTo", "main");
            call.put("method", "AppendAdditionOrder");
            call.put("tableid", tableid);

        Log.i("PHPDB","call:"+call.toString());
        send(call);
    }


    public void sendPrintMessage(int pid, String way, String content) {
        Log.i(TAG, "sendPrintMessage" + pid);
        RemoteCall call = new RemoteCall("PrintMessage");
        // deviceId is this device's id taken from GlobalParam at call time.
        call.put("deviceId", theGlobalParam.getTheAndroidId());
        call.put("printid", pid);
        call.put("printway", way);
        call.put("printmsg", content);
        call.put("directTo", "main");
        send(call);
    }

    /**
     * menu carries the caller's JSON array unchanged.
     */
    public void sendPrintKitchenMessage(int pid, String way, String companyname, String tablename,String staffname,int personnum, JsonArray ja) {
        Log.i(TAG, "sendPrintJsonMessage" + pid);
        RemoteCall call = new RemoteCall("PrintKitchenMessage");
        call.put("deviceId", "");
        call.put("printid", pid);
        call.put("printway", way);
        call.put("company", companyname);
        call.put("table", tablename);
        call.put("staff", staffname);
        call.put("personnum", personnum);
        call.put("menu", ja);
        call.put("directTo", "main");
        send(call);
    }


    @Override
    protected void onConnectFail(Exception exception) {
        Log.i("onConnectFail:", exception.toString());
    }

    @Override
    protected void onDisconnect(String disconnectMessage) {
        Log.i("onDisconnect", disconnectMessage);
        // onCloseSocket listeners get a fixed payload built here instead of server data, so they
        // can still be called with a JsonObject.
        dispatchEvent(SmartOrderEvent.onCloseSocket,  "{\"stop\":\"1\",\"directTo\":\"main\",\"method\":\"disconn\"}");
    }

    /**
     * 增加事件监听
     */
    public void addEventListener(SmartOrderEvent event, String callbackMethod, Object callbackObject) {
        // If we do not have a list for the specified event then create it
        if (!listeners.containsKey(event)) {
            // Each event gets its own map the first time a listener is added for it.
            listeners.put(event, new HashMap<String, Object>());
        }

        // Add the event to the listener, keyed by the listener's class and method, so MainActivity's
        // and CartFragmentNew's "updateOrderInfo" both stay registered
        listeners.get(event).put(callbackObject.getClass().getName() + "#" + callbackMethod, callbackObject);
        Log.i("addEventListener", listeners.get(event).size() + "///" + callbackMethod);
    }

    /**
     * A listener must have been added for this event before, otherwise get returns null and the
     * call throws; removal matches by class name and method, so any instance of the same class
     * removes the entry.
     */
    public void removeEventListener(SmartOrderEvent event, String callbackMethod, Object callbackObject) {
        // Remove the event from the listener
        listeners.get(event).remove(callbackObject.getClass().getName() + "#" + callbackMethod);
    }

    /**
     * Each listener receives its own JsonObject parsed from line, so a callback that changes its
     * argument does not affect the next one; callbacks run one after another on the thread that
     * calls dispatchEvent, in HashMap order, which is not defined.
     */
    public void dispatchEvent(SmartOrderEvent event, String line) {
        Log.i("listeners Num=", "" + listeners.size());
        Map<String, Object> listener = listeners.get(event);
        // No registered listeners for this event means nothing happens.
        if (listener == null) {
            return;
        }

        Class[] classes = new Class[]{JsonObject.class};
        JsonObject params = null;
        for (Map.Entry<String, Object> item : listener.entrySet()) {
            Object targetInstance = item.getValue();
            Class targetClass = targetInstance.getClass();
            // The method name is everything after the first '#' in the key built by
            // addEventListener.
            String targetMethod = item.getKey().substring(item.getKey().indexOf('#') + 1);
            Log.i("==============", targetClass.getName() + ":::" + targetMethod);
            // Failures are caught per listener, so one broken callback does not stop the remaining
            // ones from being called.
            try {
                params = (JsonObject) new JsonParser().parse(line);
                Object[] paramData = new Object[]{params};
                // getMethod finds only public methods taking exactly one JsonObject; anything else
                // ends in NoSuchMethodException.
                Method method = targetClass.getMethod(targetMethod, classes);
                method.invoke(targetInstance, paramData);
            }
            catch (JsonParseException e) {
                System.out.println("[" + this.getClass().getSimpleName() + "] Server has tried to pass invalid JSON");
            } catch (NoSuchMethodException e) {
                System.out.println("[" + this.getClass().getSimpleName() + "] The method: " + targetMethod + " does not exist");
            } catch (IllegalAccessException e) {
                System.out.println("[" + this.getClass().getSimpleName() + "] The method: " + targetMethod + " is not accessible from this scope.");
            } catch (InvocationTargetException e) {
                System.out.println("[" + this.getClass().getSimpleName() + "] The method: '" + targetMethod + "' reports: " + e.getTargetException().getMessage() + " in JSONObject string: " + params.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
