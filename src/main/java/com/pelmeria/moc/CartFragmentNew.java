/*
 * Shows the cart of the current order with its total and tip, lets a level-2 staff member change
 * the order-level discount, and sends the order to the POS. The total comes from CartDishesAdapter
 * through its priceChange callback into all_price, and changePrice adds the tip. Sending runs
 * confirm button, then the table dialog in order-code mode, then the staff password dialog when
 * staffon is 1, then the printer dialog, which opens the wait dialog, starts the watchdog timer
 * and calls sendOrderMessage. sendOrderMessage builds a detail array and, through odGroupByPrintid
 * and hmCookList, a per-printer kitchen array, then passes both to httpdUtil. Answers come back as
 * socket events registered in bindListener and as local broadcasts, and both become numbered
 * messages for myHandler. myHandler empties the cart or shows retry buttons, and the cart, order
 * pay and send flags all live in the shared GlobalParam.
 */
package com.pelmeria.moc;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.model.Company;
import com.pelmeria.model.CookDish;
import com.pelmeria.model.Dish;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.OrderPay;
import com.pelmeria.model.Printer;
import com.pelmeria.model.Room;
import com.pelmeria.model.Staff;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.Table;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.smartorder.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.httpdUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.branedor.SmartOrderEvent;
import net.branedor.client.SmartLobbyClient;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnTouchListener only to hide the soft keyboard on touch-down for any view this
 * listener is set on. Most state is package-private fields shared between the dialogs, the timer
 * task and the handler.
 */
public class CartFragmentNew extends Fragment implements View.OnTouchListener {

    ListView cart_dish_lv;
    EditText tip_et;
    Spinner discount_all_sp;
    Button dish_menu_bt;
    private Button btnCancel;
    private Button btnConfirm;
    private Dialog StaffPasswordDialog;
    private Dialog tableDialog;
    /**
     * Index into discount. showConfirmDialog sets it to the chosen spinner position, and
     * changePrice2 turns discount[discount_pos] into a whole percent: index 0 gives 1 × 100 = 100,
     * and index 10 gives 0.50 × 100 = 50.
     */
    int discount_pos = 0;
    TextView total_price_tv;
    /**
     * Sum of the cart lines as last reported by the adapter's priceChange callback, without the
     * tip. The amount-off check in showDiscountDialog compares against it.
     */
    BigDecimal all_price=new BigDecimal(0);
    /**
     * Tip parsed from tip_et. Empty or unparsable text gives zero, so changePrice can always add
     * it to all_price.
     */
    BigDecimal tip=new BigDecimal(0);
    ListView dishListView;
    EditText dish_id_et;
    DishOCListAdapter adapter;
    LinearLayout viewboxs;
    Context context;
    DBView dbView;
    List<Room> lsRoom;
    List<Table> lsTableByRoom;
    List<String> roomNameList;
    List<String> tableNameList;
    Dialog DiscountDialog;
    Dialog cancelDialog;
    Dialog confirmDialog;
    Dialog printDialog;
    /**
     * Rebuilt on every send from the shown cart lines that go to the kitchen. It is the input of
     * odGroupByPrintid and is cleared rather than replaced, so repeated sends by the watchdog
     * never pile up lines.
     */
    ArrayList<OrderDetail> lsNowOrderDetails;
    /**
     * Maps a printer id to its kitchen tickets. odGroupByPrintid clears and refills it, and
     * sendOrderMessage and printOrderForm read it afterwards.
     */
    HashMap<Integer, List<CookDish>> hmCookList;
    /**
     * Twenty-one charge factors that fall in steps of 0.05 from 1 (full price) to 0, read only
     * through discount_pos in changePrice2.
     */
    double[] discount = {1,0.95,0.90,0.85,0.80,0.75,0.70,0.65,0.60,0.55,0.50,
            0.45,0.40,0.35,0.30,0.25,0.20,0.15,0.10,0.05,0.00};
    //折扣类型，默认无，0不打折，1按金额打折，2按百分比打折
    int[] discountTypArr={0,1,2};
    /**
     * Current order-level discount type. It is restored from the order pay in onCreateView, set
     * from the spinner position through discountTypArr after a password check, and decides which
     * branch showDiscountDialog takes.
     */
    int discountType=0;
    /**
     * Whole percent charged at order level, sent with every order. It stays 100 except under type
     * 2, so 80 means 80 percent is charged.
     */
    int discount_selected=100;
    /**
     * Amount taken off at order level and sent with every order. It is non-zero only under type 1,
     * and showDiscountDialog zeroes it when it switches to type 2 or 0.
     */
    BigDecimal discountPrice_selected=new BigDecimal(0);
    /**
     * Spinner position confirmed last. The cancel listener of the password dialog and the fallback
     * branch of showDiscountDialog copy it back into discount_pos.
     */
    int discount_pos_old=0;
    boolean doBymyslef=false;
    boolean isfirstSpinner=true;

    private SmartLobbyClient _soClient=null;
    private httpdUtil httpdUtil;
    private Company company;
    EditText mpwdEt;
    private GlobalParam theGlobalParam;
    private List<Printer> printers;
    /**
     * Printer chosen in the printer dialog and passed to httpdUtil as print_id. It keeps its last
     * value, 0 at first, until the printer spinner reports a selection.
     */
    private int send_to_printid=0;
    /**
     * Set by the constructor. A value of 1 makes onResume open the printer dialog on every resume.
     */
    private int autoOpenDialog=0;
    String roomName="";
    /**
     * Set when the table dialog opens. The cancel buttons of the staff password and printer
     * dialogs then reset the relate table id to 0, so a cancelled send does not keep the chosen
     * table.
     */
    boolean selectTable=false;
    /**
     * 1 after the printer dialog's OK and 0 after Skip or Cancel. Resends from the watchdog and
     * from the wait dialog's OK reuse this value, so a retry prints the invoice exactly when the
     * first send did.
     */
    private int print_invoice=0;
    private static final BigDecimal d100 = new BigDecimal(100);
    /**
     * Order and table of the cart, copied from GlobalParam in onCreate. The table dialog
     * overwrites tableId with the chosen table, which then goes out as deviceid and as table_id.
     */
    private String orderid;
    int roomId;
    private int tableId;
    String tableName;
    /**
     * Order-pay sign looked up when the printer dialog is built and sent with every send or resend
     * made after that.
     */
    private String orderPay_md5Sign;

    private Dialog waitDialog;
    private Button waitDialogCancel;
    private Button waitDialogOK;
    private TextView waitDialogTv;

    Spinner tableSp;
    ArrayAdapter tableAdapter;
    /**
     * Watchdog tick counter, one per second. The success handler, the wait dialog's Cancel, the
     * timeout branch and message 15 each set it back to 0.
     */
    int mTime=0;
    Timer saftytimer;//安全时间,在规定时间内客户端没有接到发送成功的消息，则自动重新发送。
    private static final String TAG ="CartFragmentNew";
    private boolean isResetDiscount=false;
    private int lang = 0;
    private BroadcastReceiver br;   // registered in onCreate, unregistered in onDestroy

    /**
     * The context is later cast to MainActivity by emptyCart, sendMobileOrderMessage and handler
     * message 13, so it must be that activity. The DBView instance is taken here, before onCreate
     * runs.
     */
    public CartFragmentNew(Context context,int autoOpenDialog) {
        this.context=context;
        this.autoOpenDialog=autoOpenDialog;
        dbView=DBView.getInstance(context);
    }

    //取消订单之前进行管理员密码判断
    void showCancelDialog(){
        // Opens the password dialog for cancelling the order. Only a staff member found by the
        // lookup with level 2 may cancel. The cart is emptied later, when a MobileCancelTable
        // broadcast or an onCancelTable event reaches myHandler as message 2.
        Log.i("CartFragmentNew","showCancelDialog");
        cancelDialog = new Dialog(getActivity(), R.style.dialog_addtion);
        cancelDialog.setContentView(R.layout.input_mpwd_dialog);

        Button _ok=cancelDialog.findViewById(R.id.item_ok);
        Button _cancel=cancelDialog.findViewById(R.id.item_cancel);
        EditText et=cancelDialog.findViewById(R.id.mpwd_et);

        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("CartFragmentNew","onClick:showCancelDialog -> _cancel");
                InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(cancelDialog.getCurrentFocus().getWindowToken(), 0);
                cancelDialog.dismiss();

            }
        });
        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("CartFragmentNew","onClick:showCancelDialog -> _ok");
                //此处取消订单
                Log.i(TAG,"confirm to cancel order.");

                Company company=dbView.queryCompany(theGlobalParam.getCurlanguage());
                String compamy_password=company.getManager_password();

                Log.i(TAG,"lang:"+theGlobalParam.getCurlanguage());
                String staff_pwd=et.getText().toString();
                if(staff_pwd.isEmpty()){
                    Toast.makeText(getActivity(), R.string.toast_protectuipwd_inputpwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The lookup is called with 2, and the level is then checked again below. A known
                // password of a lower-level staff member gets the role error toast instead of the
                // password error toast.
                Staff curStaff=dbView.querySingleStaffByPass(staff_pwd,2);
                if(curStaff==null){
                    Toast.makeText(context,R.string.toast_protectionactivity_pwderror,Toast.LENGTH_SHORT).show();
                    et.setText("");
                    et.requestFocus();
                }else{
                    Log.i(TAG,curStaff.getUsername()+"::"+curStaff.getLevel());
                    if(curStaff.getLevel()==2){
                        // The cancel request carries the order id, the table group of the current
                        // table as text, this fragment's tableId and the approving staff name. The
                        // dialog closes as soon as the request is handed to httpdUtil, without
                        // waiting for the answer.
                        int groupno=theGlobalParam.getCurTable().getM_tablegroup();
                        Log.i(TAG,"groupno:"+groupno);
                        httpdUtil.sendMobileCancelTable(orderid,groupno+"",tableId+"","",curStaff.getUsername());
                        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(cancelDialog.getCurrentFocus().getWindowToken(), 0);
                        cancelDialog.dismiss();

                    }else{
                        Toast.makeText(context,R.string.toast_protectionactivity_roleerror,Toast.LENGTH_SHORT).show();
                        et.setText("");
                        et.requestFocus();
                    }
                }
            }
        });
        cancelDialog.show();
    }

    //关联table弹出窗口
    private void showTableDialog(){

        // Lets the user tie an order-code order to a table. It fills a room spinner from the
        // global room list and a table spinner from the tables of the selected room. OK stores the
        // chosen tableId as the relate table id and continues with the staff password or printer
        // dialog, and Cancel stores 0.
        Log.i(TAG,"showTableDialog");
        tableDialog = new Dialog(getActivity(), R.style.dialog_addtion);
        tableDialog.setContentView(R.layout.relate_table_dialog);
        // From here on, cancelling the later staff or printer dialog clears the relate table id
        // that this dialog's OK sets.
        selectTable=true;

        Button _ok=tableDialog.findViewById(R.id.item_ok);
        Button _cancel=tableDialog.findViewById(R.id.item_cancel);

        Spinner roomSp=tableDialog.findViewById(R.id.room_sp);
        tableSp=tableDialog.findViewById(R.id.table_sp);

        lsRoom=theGlobalParam.getLsRoom();
        roomNameList =new ArrayList<>();
        Iterator<Room> iteratorRoom=lsRoom.iterator();
        int roomidx=0;
        int tableidx=0;
        while(iteratorRoom.hasNext()){
            Room room=iteratorRoom.next();
            roomNameList.add(room.getRoom_name());
        }
        // Index 0 picks the first room, so the global room list must hold at least one room.
        // roomId is only set when the room spinner reports a selection.
        roomName=roomNameList.get(roomidx);
        lsTableByRoom=theGlobalParam.getTablesByRoom(roomName);
        tableNameList=new ArrayList<>();
        Iterator<Table> iteratorTable=lsTableByRoom.iterator();
        while(iteratorTable.hasNext()){
            Table table=iteratorTable.next();
            tableNameList.add(table.getM_tablename());
        }

        ArrayAdapter roomAdapter=new ArrayAdapter(context,R.layout.my_sp_item,roomNameList);
        roomAdapter.setDropDownViewResource(R.layout.my_sp_item);
        roomSp.setAdapter(roomAdapter);
        roomSp.setSelection(roomidx,true);

        tableAdapter=new ArrayAdapter(context,R.layout.my_sp_item,tableNameList);
        tableAdapter.setDropDownViewResource(R.layout.my_sp_item);
        tableSp.setAdapter(tableAdapter);
        tableSp.setSelection(tableidx,true);
        roomSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // A new room rebuilds the table names and swaps in a new adapter. tableId and
                // tableName keep their previous values until the table spinner reports a
                // selection.
                roomName =roomNameList.get(position);
                roomId =lsRoom.get(position).getRoom_id();
                lsTableByRoom=theGlobalParam.getTablesByRoom(roomName);
                tableNameList =new ArrayList<>();
                Iterator<Table> iteratorTable=lsTableByRoom.iterator();
                while(iteratorTable.hasNext()){
                    Table table=iteratorTable.next();
                    tableNameList.add(table.getM_tablename());
                }
                tableAdapter=new ArrayAdapter(context,R.layout.my_sp_item, tableNameList);
                tableAdapter.setDropDownViewResource(R.layout.my_sp_item);
                tableSp.setAdapter(tableAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Defaults the chosen table to the first table of the first room, so pressing OK without
        // touching the spinners relates that table. A room with no tables leaves tableId at the
        // order's own table from onCreate.
        if(lsTableByRoom!=null && lsTableByRoom.size()>0) {
            tableId = lsTableByRoom.get(0).getM_tableid();
            tableName=lsTableByRoom.get(0).getM_tablename();
        }
        tableSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // lsTableByRoom is reassigned by the room listener, so position always indexes the
                // tables of the room that is shown.
                tableId=lsTableByRoom.get(position).getM_tableid();
                tableName=lsTableByRoom.get(position).getM_tablename();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:tableDialog -> _cancel");
                // 0 means no related table. sendMobileOrderMessage then uses the table_id it is
                // given instead of the relate table id.
                theGlobalParam.setRelate_tableid(0);
                tableDialog.dismiss();

            }
        });
        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("CartFragmentNew","onClick:tableDialog -> _ok");
                Log.i("CartFragmentNew","relate table id:"+tableId);
                theGlobalParam.setRelate_tableid(tableId);
                // Same branching as the confirm button. The staff password dialog opens when
                // staffon is 1, and otherwise the printer dialog opens only for a non-empty cart.
                // An empty or missing cart returns before the dismiss below.
                if(theGlobalParam.getUiSet().getStaffon()==1){
                    Log.i(TAG,"staffon is 1, record staff");
                    showStaffPasswordDialog();
                }else {
                    List<OrderDetail> lsOrderDetails = theGlobalParam.getOrderInCart();
                    if (lsOrderDetails == null ) {
                        return;
                    }
                    if(lsOrderDetails.size()==0){
                        return;
                    }
                    showPrinterDialog();
                }
                tableDialog.dismiss();

            }
        });

        tableDialog.show();
    }

    //输入服务员密码
    private void showStaffPasswordDialog(){
        // Asks for any staff password, looked up with -1 and with no level check, and records that
        // staff member as the sender. It then opens the printer dialog for a non-empty cart.
        Log.i(TAG,"showStaffPasswordDialog");
        StaffPasswordDialog = new Dialog(getActivity(), R.style.dialog_addtion);
        StaffPasswordDialog.setContentView(R.layout.input_mpwd_dialog);

        Button _ok=StaffPasswordDialog.findViewById(R.id.item_ok);
        Button _cancel=StaffPasswordDialog.findViewById(R.id.item_cancel);
        EditText et=StaffPasswordDialog.findViewById(R.id.mpwd_et);

        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:StaffPasswordDialog -> _cancel");
                // Only the table-dialog path has set a relate table id, so only that path clears
                // it here.
                if(selectTable){
                    theGlobalParam.setRelate_tableid(0);
                }
                StaffPasswordDialog.dismiss();

            }
        });
        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:StaffPasswordDialog -> _ok");
                Log.i(TAG,"confirm to check staff password.");

                // Cleared before the check, so an empty or wrong password leaves the staff empty.
                // sendOrderMessage then falls back to the network default staff.
                theGlobalParam.setCurStaff("");

                String staff_pwd=et.getText().toString();
                if(staff_pwd.isEmpty()){
                    Toast.makeText(getActivity(), R.string.toast_protectuipwd_inputpwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                Staff curStaff=dbView.querySingleStaffByPass(staff_pwd,-1);
                if(curStaff==null){
                    Toast.makeText(context,R.string.toast_protectionactivity_pwderror,Toast.LENGTH_SHORT).show();
                    et.setText("");
                    et.requestFocus();
                }else{
                    theGlobalParam.setCurStaff(curStaff.getUsername());
                    Log.i(TAG,"记录身份，并发送订单");
                    List<OrderDetail> lsOrderDetails = theGlobalParam.getOrderInCart();
                    if (lsOrderDetails == null ) {
                        Log.i(TAG,"没有订单数据，不能发送订单");
                        return;
                    }
                    if(lsOrderDetails.size()==0){
                        Log.i(TAG,"没有订单数据，不能发送订单");
                        return;
                    }
                    Log.i(TAG,"显示打印窗口");
                    showPrinterDialog();
                    InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(StaffPasswordDialog.getCurrentFocus().getWindowToken(), 0);
                    StaffPasswordDialog.dismiss();
                }


            }
        });

        StaffPasswordDialog.show();
    }


    /**
     * context must be the MainActivity. The sending flag is set to finished before the tab goes
     * back to table choice, so MainActivity records that tab as the current one.
     */
    public void emptyCart(){
        MainActivity ma= (MainActivity) context;
        // With the cart null, isHaveData turns false, so changePrice, changePrice2 and the
        // discount dialogs return early from now on.
        theGlobalParam.setOrderInCart(null);
        //更新购物车的商品数量
        ma.changeDishNum(0);
        ma.EmptyTableName();
        theGlobalParam.setIsfinishSendOrder(true);
        //回到about
        ma.setRadioGroupCheckedById(R.id.user_rb);
        ma.changeToAboutView();
    }

    /**
     * Lists the printers stored in the database for the invoice. OK sends with print_invoice 1 and
     * Skip sends with 0. Both open the wait dialog and start the watchdog before the first send
     * with tryTime 0. Cancel sends nothing and clears the relate table id when it came from the
     * table dialog.
     */
    void showPrinterDialog()
    {
        printDialog = new Dialog(getActivity(), R.style.dialog_addtion);
        printDialog.setContentView(R.layout.print_dialog);
        TextView tv=printDialog.findViewById(R.id.tvTip);
        tv.setText(R.string.sendorder);
        Button _ok=printDialog.findViewById(R.id.ok);
        Button _skip=printDialog.findViewById(R.id.skipbtn);
        Spinner printer_list=printDialog.findViewById(R.id.printer_list);
        printers=dbView.queryPrinter();
        List<String> PrinterItems=new ArrayList<>();
        for(int i=0;i< printers.size();i++)
        {
            PrinterItems.add(printers.get(i).getPrinter_name());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.my_sp_item, PrinterItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printer_list.setAdapter(adapter);

        printer_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // PrinterItems is built from printers in the same order, so the spinner position
                // indexes the printers list directly.
                send_to_printid=printers.get(pos).getPrinter_id();
                Log.i("PHPDB","selected pos:"+pos+";id:"+id+";send_to_printid:"+send_to_printid);
            }



            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("PHPDB","onNothingSelected");
            }
        });
        // Read once per dialog. sendMobileOrderMessage looks the sign up again by order id when
        // the value it is given is empty.
        orderPay_md5Sign=theGlobalParam.getOrderPayMd5Sign(orderid);
        Log.i(TAG,"orderPay_md5Sign:"+orderPay_md5Sign);

        Button _cancel=printDialog.findViewById(R.id.cancel);
        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showPrinterDialog -> _cancel");
                print_invoice=0;
                if(selectTable){
                    theGlobalParam.setRelate_tableid(0);
                }
                printDialog.dismiss();

            }
        });
        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showPrinterDialog -> _ok");
                // The watchdog starts before the first send, but its first tick at mTime 0 sends
                // nothing because it needs mTime above 0 and divisible by 3. Setting print_invoice
                // after the timer starts is therefore in time for the resend at mTime 3.
                showWaitingDialog();
                reSendOrderMessage();
                print_invoice=1;
                sendOrderMessage(1,0);
                printDialog.dismiss();

            }
        });
        _skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showPrinterDialog -> _skip");
                showWaitingDialog();
                print_invoice=0;
                reSendOrderMessage();
                sendOrderMessage(0,0);
                printDialog.dismiss();

            }
        });

        printDialog.show();
    }

    /**
     * Reached through the socket listener registered in bindListener. A message lacking orderId or
     * tableId throws before anything else happens. Otherwise the values are only logged, and a send
     * of this device still in progress is treated as finished (message 8); MainActivity's own
     * listener reloads the cart.
     */
    public  void updateOrderInfo(JsonObject message){
        Log.i(TAG,"updateOrderInfo2:"+message.toString());
        String orderId=message.get("orderId").getAsString();
        int oldtableId = message.get("tableId").getAsInt();
        Log.i(TAG,"updateOrderInfo->orderId:"+orderId+";oldtableId:"+oldtableId+";tableId:"+orderid);

        // Acts only while a send of this device is pending, with the flag false, so an update with
        // no send pending leaves the cart as it is.
        if(!theGlobalParam.isIsfinishSendOrder()) myHandler.sendEmptyMessage(8);
    }

    /**
     * Marks the send as pending and turns each shown cart line into a detail object. It keeps the
     * lines that must reach the kitchen, groups them by printer into kitchen tickets and passes
     * everything to httpdUtil with the order-level discount and tip. tryTime is 0 for the first or
     * a manual send, and the watchdog passes its tick count, 3, 6 or 9.
     */
    public void sendOrderMessage(int print_invoice,int tryTime){
        Log.i(TAG,"sendOrderMessage:print_invoice:"+print_invoice);

        //记录订单正在发送
        theGlobalParam.setIsfinishSendOrder(false);
        List<OrderDetail> lsOrderDetails =theGlobalParam.getOrderInCart();
        // A missing cart sends an empty detail array and no kitchen tickets instead of returning.
        if(lsOrderDetails==null){
            lsOrderDetails=new ArrayList<>();
        }
        JsonArray jarr=new JsonArray();
        if(lsNowOrderDetails==null){
            lsNowOrderDetails=new ArrayList<>();
        }else{
            lsNowOrderDetails.clear();
        }
        String staffname=theGlobalParam.getCurStaff();
        // A missing or empty current staff, for example after staffon 0 or a failed password,
        // falls back to the network default staff from the database.
        if (staffname==null || staffname.isEmpty()){
            //使用网络默认账号
            staffname=dbView.queryNetWorkSetStaffInfo();
        }
        Log.i(TAG,"staffname:"+staffname);
        String additons;
        String addids;
        String memo;
        OrderPay orderPay=theGlobalParam.getCurrentOrderPay();
        for(OrderDetail od:lsOrderDetails){
            // Hidden lines are left out of both the detail array and the kitchen tickets.
            if(!od.isShow()){
                continue;
            }
            if(od.getDish_additons()==null){
                additons="";
            }else{
                additons=od.getDish_additons();
            }
            if(od.getDish_addtionids()==null){
                addids="";
            }else{
                addids=od.getDish_addtionids();
            }
            if(od.getDish_memo()==null){
                memo="";
            }else{
                memo=od.getDish_memo();
            }
            JsonObject tmpobj=new JsonObject();
            Log.i(TAG,"od num:"+od.getNum());
            // Zero or negative num and seq go out as 0. For example, num -2 is sent as 0.
            if(od.getNum()>0) {
                tmpobj.addProperty("num", od.getNum());
            }else{
                tmpobj.addProperty("num", 0);
            }
            if(od.getSeq()>0){
                tmpobj.addProperty("seq", od.getSeq());
            }else{
                tmpobj.addProperty("seq", 0);
            }
            tmpobj.addProperty("orderid",orderid);
            tmpobj.addProperty("deviceid",tableId+"");
            // A positive dish id is sent as its number. Any other id is joined with the dish name,
            // so id 0 and name "Soup" give "0Soup", which keeps lines without a real dish apart.
            if(od.getDish_id()>0){
                tmpobj.addProperty("dishid",od.getDish_id()+"");
            }else{
                tmpobj.addProperty("dishid",od.getDish_id()+od.getDish_name());
            }

            tmpobj.addProperty("number",od.getNumber()+"");
            tmpobj.addProperty("discount",od.getDish_discount()+"");
            tmpobj.addProperty("discount_real",od.getDish_discount_real());
            tmpobj.addProperty("discount_type",od.getDiscount_pos());

            // With an order-level discount of type 1 or 2 on the order pay, every line goes out at
            // 100 percent, no amount off and type 0. Only the order-level values passed to
            // httpdUtil then carry the discount.
            if(orderPay!=null && orderPay.getDiscount_type()>0){
                tmpobj.addProperty("discount","100");
                tmpobj.addProperty("discount_real",new BigDecimal(0));
                tmpobj.addProperty("discount_type",0);
            }

            tmpobj.addProperty("additions",additons);
            tmpobj.addProperty("addtionids",addids);
            tmpobj.addProperty("dish_price",od.getDish_price());
            tmpobj.addProperty("memo",memo);
            tmpobj.addProperty("subtotalprice",od.getDish_addition_price()+"");
            tmpobj.addProperty("totalprice",od.getPrice());
            tmpobj.addProperty("printer",od.getDish_printid()+"");
            // Every line in the detail array is sent with status -1.
            tmpobj.addProperty("status",-1);
            tmpobj.addProperty("extraPrice",od.getExtra_price()+"");
            tmpobj.addProperty("staff",staffname);

            tmpobj.addProperty("starttime",od.getStart_time());
            tmpobj.addProperty("md5_sign",od.getMd5_sign());
            Log.i(TAG,"start_time"+od.getStart_time()+";md5_sign:"+od.getMd5_sign());
            tmpobj.addProperty("is_combo",od.getIs_combo());
            tmpobj.addProperty("parent_md5",od.getParent_md5());
            tmpobj.addProperty("category_id",od.getCategory_id());

            Log.i(TAG,"orderdetail is_combo:"+od.getIs_combo()+";parent_md5:"+od.getParent_md5()+";category_id:"+od.getCategory_id());
            jarr.add(tmpobj);

            //未售出的或加单的项目，添加到变量数组中
            Log.i("PHPDB","title:"+od.getDish_name()+";status:"+od.getStatus()+";addtype:"+od.getAddType()+";issold:"+od.isIsold());
            // A sold line with addType 0 is still in the detail array but gets no kitchen ticket.
            // A sold line with addType 1 or 2 is printed again as a modification or an amendment.
            if(!od.isIsold()){
                lsNowOrderDetails.add(od);
            }else {
                if(od.getAddType()>0){
                    lsNowOrderDetails.add(od);
                }
            }
        }

        // company was cached in onCreate. A null name is sent as an empty string.
        String company_name=company.getName();
        if(company_name==null){
            company_name="";
        }
        String tableName=theGlobalParam.getTableName();

        JsonArray CookJarr;
        CookJarr=new JsonArray();

        JsonObject tmpCook;
        // Refills hmCookList from the lines chosen above. This must run before the loop below
        // reads the map.
        odGroupByPrintid(lsNowOrderDetails);

        Log.i(TAG,"hmCookList size:"+hmCookList.size());
        // HashMap gives no fixed order of printers, so the tickets of different printers may come
        // in any order in CookJarr. Each ticket carries its own printer_id.
        for (Map.Entry<Integer,List<CookDish>> entry : hmCookList.entrySet()) {


            List<CookDish> mlsorderdetail=entry.getValue();
            if(mlsorderdetail.size()==0){
                continue;
            }
            Log.i(TAG,"mlsorderdetail size:"+mlsorderdetail.size());
            String ip="";
            Printer mPrinter=theGlobalParam.GetPrinterById(entry.getKey());
            // A printer id that GlobalParam cannot resolve gives printer_id 0 on every ticket of
            // that group.
            int printer_id=0;
            if(mPrinter!=null) {
                ip = mPrinter.getPrinter_ip();
                printer_id=mPrinter.getPrinter_id();
            }

            String title="";

            int personnum=0;
            if(theGlobalParam.getUiSet().getPrintorderDetail()==1){
                personnum=theGlobalParam.getCurrentOrderPay().getPeople_num();
                title+="\n"+getString(R.string.person_number)+personnum;
            }

            Iterator<CookDish> iCook = mlsorderdetail.iterator();
            while(iCook.hasNext()){
                CookDish orderdetail=iCook.next();
                tmpCook=new JsonObject();
                String chasetip="";
                // A line with addType 1 gets the modify label and one with 2 gets the amendment
                // label, while any other positive addType gets none. With addType 0, a non-zero
                // status gets the chase-order label.
                if(orderdetail.getAddType()>0){
                    if(orderdetail.getAddType()==1){
                        chasetip="\n("+getString(R.string.addtion_modify)+")\n";
                    }
                    if(orderdetail.getAddType()==2){
                        chasetip="\n("+getString(R.string.addtion_amendment)+")\n";
                    }
                }else{
                    if (orderdetail.getStatus()!=0){
                        chasetip="\n("+getString(R.string.chase_order)+")\n";
                    }
                }
                tmpCook.addProperty("chase",chasetip);

                // String concatenation turns null into "null", so both null and an empty addition
                // give an empty string.
                if((orderdetail.getAddition()+"").equals("")|(orderdetail.getAddition()+"").equals("null")){
                    additons="";
                }else{
                    additons=orderdetail.getAddition();
                }
                if((orderdetail.getMemo()+"").equals("")|(orderdetail.getMemo()+"").equals("null")){
                    memo="";
                }else{
                    // A memo is put in parentheses on its own line and followed by the "-" run
                    // from UtilHelper.getEmptyChar, while an empty memo stays empty.
                    memo=""+("\n("+orderdetail.getMemo()+")\n")+UtilHelper.getEmptyChar("",10,"-");
                }

                tmpCook.addProperty("memo",memo);

                tmpCook.addProperty("number",orderdetail.getNumber());
                tmpCook.addProperty("price",orderdetail.getPrice());
                tmpCook.addProperty("title",orderdetail.getTitle());
                tmpCook.addProperty("addtions",additons);

                tmpCook.addProperty("num",orderdetail.getNum());
                tmpCook.addProperty("number",orderdetail.getNumber());
                tmpCook.addProperty("title",orderdetail.getTitle());
                tmpCook.addProperty("printer_id",printer_id);
                tmpCook.addProperty("is_single_addition",orderdetail.getIsSingleAddition());
                tmpCook.addProperty("md5_sign",orderdetail.getMd5_sign());

                tmpCook.addProperty("dish_name",orderdetail.getDish_name());
                tmpCook.addProperty("dish_id",orderdetail.getDishid());
                // The boolean solo-print flag goes out as 1 or 0.
                int is_soloprint=0;
                if(orderdetail.getIs_soloprint()){
                    is_soloprint=1;
                }
                tmpCook.addProperty("is_soloprint",is_soloprint);

                int subGroupid=orderdetail.getSubGroupid();
                tmpCook.addProperty("subGroupid",subGroupid);
                CookJarr.add(tmpCook);

            }
            Log.i("PHPDB","send to Kitchen:"+CookJarr.toString());
        }
        Log.i(TAG,"discountPrice_selected:"+discountPrice_selected+";discount_selected:"+discount_selected);
        // The type sent is the order pay's type, 0 without an order pay. It goes together with
        // discount_selected and discountPrice_selected, which onCreateView and showDiscountDialog
        // set.
        int discount_type=0;
        if(orderPay!=null){
            discount_type=orderPay.getDiscount_type();
        }
        Log.i(TAG,"order pay discount_type:"+discount_type);
        // SEND MESSAGE TO SERVER
        httpdUtil.sendMobileOrderMessage(jarr,discount_selected,tip,orderid,tableId,send_to_printid,print_invoice,orderPay_md5Sign,CookJarr,company_name,tableName,staffname,tryTime,theGlobalParam.getCurOrderCode(),discountPrice_selected,discount_type);
    }

    //mqtt.
    public void sendMobileOrderMessage(JsonArray jarr, int discount, BigDecimal tips,String orderId, int table_id,int print_id,int print_invoice,String orderPay_md5sign,JsonArray CookJarr,String company_name,String tableName,String StaffName,int tryTime,String order_code){
        // Wraps the order in one JSON envelope with method MobileOrderMessage2 and publishes it
        // over MQTT. A relate table id above 0 takes the place of table_id. detail and cookdish
        // are embedded as JSON text, not as nested arrays, and discount_type is always the string
        // "percent".
        Log.i(TAG,"sendMobileOrderMessage with mqtt.");
        JsonObject jsonObj=new JsonObject();
        jsonObj.addProperty("device_id",theGlobalParam.getTheAndroidId());
        if(theGlobalParam.getRelate_tableid()>0){
            jsonObj.addProperty("table_id",theGlobalParam.getRelate_tableid());
        }else {
            jsonObj.addProperty("table_id", table_id);
        }
        jsonObj.addProperty("order_code", order_code);
        jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
        jsonObj.addProperty("detail", jarr.toString());
        jsonObj.addProperty("discount", discount);
        jsonObj.addProperty("tips", tips);
        jsonObj.addProperty("orderId", orderId);
        jsonObj.addProperty("print_id", print_id);
        jsonObj.addProperty("print_invoice", print_invoice);
        jsonObj.addProperty("cookdish", CookJarr.toString());
        jsonObj.addProperty("discount_type", "percent");
        jsonObj.addProperty("menu_version", theGlobalParam.getMenuversion());
        // orderPay_md5sign must not be null, because isEmpty is called on it. An empty sign is
        // looked up again by order id.
        if(orderPay_md5sign.isEmpty()){
            orderPay_md5sign=theGlobalParam.getOrderPayMd5Sign(orderId);
        }
        jsonObj.addProperty("orderPay_md5sign", orderPay_md5sign);
        jsonObj.addProperty("companyname", company_name);
        jsonObj.addProperty("tablename", tableName);
        jsonObj.addProperty("staffname", StaffName);
        jsonObj.addProperty("method","MobileOrderMessage2");
        Log.i(TAG,"jsonObj:"+jsonObj.toString());

        String postContentjson=jsonObj.toString();
        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] postContentjsonByteArray=postContentjson.getBytes();
        MqttMessage msg=new MqttMessage();
        msg.setPayload(postContentjsonByteArray);
        msg.setId(1001);
        // MQTT QoS 2 asks for exactly-once delivery, and retained false keeps the broker from
        // storing the message for later subscribers. The message id is fixed at 1001.
        msg.setQos(2);
        msg.setRetained(false);

        MqttAndroidClient mqttAndroidClient=theGlobalParam.getMqttAndroidClient();
        boolean is_connected=false;
        if(mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            is_connected=true;
        }
        Log.i(TAG,"mqtt is_connected:"+is_connected);
        // Without a connected client the message is not queued. MainActivity is only asked to
        // reconnect, and the wait dialog's watchdog or OK button must send again.
        if(is_connected){
            theGlobalParam.publishToTopic(theGlobalParam.getMqttAndroidClient(), theGlobalParam.getSubscriptionTopic(),msg);
        }else{
            MainActivity ma= (MainActivity) context;
            ma.connServer("",0);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order id, table id, language, company and socket client are copied into fields once per
        // creation. Later changes in GlobalParam reach these fields only when the fragment is
        // created again.
        theGlobalParam = (GlobalParam) getActivity().getApplication();
        selectTable=false;
        company= theGlobalParam.getMycompany();
        _soClient=theGlobalParam.getSoClient();
        hmCookList=new HashMap<>();
        lang = theGlobalParam.getCurlanguage();
        orderid = theGlobalParam.getCurOrderId();
        tableId = theGlobalParam.getTableId();

        httpdUtil=new httpdUtil(context);

        // Maps each local broadcast to a handler code: relogin to 13, closeWaitDialog to 8,
        // MobileCancelTable to 2, sendOrderFailed to 11 and sendOrderFailed2 to 15 with its
        // extras. not_login_pos maps to 14, 8 and 13. The receiver is unregistered in onDestroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("closeWaitDialog");
        intentFilter.addAction("MobileCancelTable");
        intentFilter.addAction("relogin");
        intentFilter.addAction("not_login_pos");
        intentFilter.addAction("sendOrderFailed");
        intentFilter.addAction("sendOrderFailed2");
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG,"接收廣播，廣播等待的dialog,action:"+intent.getAction());

                // relogin and not_login_pos return at once. The other checks all run, but each
                // broadcast has one action, so only one of them matches.
                if(intent.getAction().equals("relogin")) {
                    String data = intent.getStringExtra("data");

                    Log.i(TAG,"data:"+data+";");
                    myHandler.sendEmptyMessage(13);
                    return;
                }
                if(intent.getAction().equals("closeWaitDialog")) {
                    String data = intent.getStringExtra("data");

                    Log.i(TAG,"data:"+data+";");
                    myHandler.sendEmptyMessage(8);
                }
                if(intent.getAction().equals("MobileCancelTable")) {
                    Log.i(TAG,"MobileCancelTable");
                    myHandler.sendEmptyMessage(2);
                }
                if(intent.getAction().equals("sendOrderFailed")) {
                    Log.i(TAG,"sendOrderFailed");
                    myHandler.sendEmptyMessage(11);
                }
                if(intent.getAction().equals("sendOrderFailed2")) {
                    Log.i(TAG,"sendOrderFailed2");
                    int is_success = intent.getIntExtra("is_success", 0);
                    String message = intent.getStringExtra("message");
                    Log.i(TAG,"message:"+message+";is_success:"+is_success);
                    // Passes the POS answer to message 15 in a Bundle. The handler shows the
                    // message text, or a default text when the message is null.
                    Message msg=new Message();
                    msg.what=15;
                    Bundle bd=new Bundle();
                    bd.putInt("is_success",is_success);
                    bd.putString("message",message);
                    msg.setData(bd);
                    myHandler.sendMessage(msg);
                }
                if(intent.getAction().equals("not_login_pos")) {
                    String data = intent.getStringExtra("data");
                    Log.i(TAG,"data:"+data+";");
                    // Queued in this order: a not-logged-in toast, then closing the wait dialog
                    // and emptying the cart, then a reconnect that empties the cart again.
                    myHandler.sendEmptyMessage(14);
                    myHandler.sendEmptyMessage(8);
                    myHandler.sendEmptyMessage(13);
                    return;
                }

            }

        };
        localBroadcastManager.registerReceiver(br, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same LocalBroadcastManager and receiver as onCreate, so the receiver stays
        // registered only while the fragment exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        // Listeners are registered again on every resume. With autoOpenDialog 1 the printer dialog
        // also opens on every resume, not just the first.
        bindListener();
        Log.i("PHPDB","autoOpenDialog:"+autoOpenDialog);
        if(autoOpenDialog==1){
            showPrinterDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i("-----onCreateView------","--------------------");
        getActivity().getWindow().setSoftInputMode(39);

        View view=inflater.inflate(R.layout.fragment_cart_new, container, false);
        tip_et=view.findViewById(R.id.tip_et);
        discount_all_sp=view.findViewById(R.id.discount_all_sp);
        total_price_tv=view.findViewById(R.id.total_price_tv);
        cart_dish_lv=view.findViewById(R.id.cart_dish_lv);
        //按照保存的数字，选中相应的项目
        OrderPay op=theGlobalParam.getCurrentOrderPay();
        int discounti=100;
        // With an order pay, the spinner, tip and order-level discount come back from it. Type 2
        // with discount 80 gives discount_selected 80 and amount 0, and type 1 with discount_real
        // 5 gives discount_selected 100 and amount 5. Without an order pay, the field defaults of
        // 100 and zero stay.
        if(op!=null){
            discount_all_sp.setSelection(op.getDiscount_type(),false);
            discountType=op.getDiscount_type();
            tip_et.setText(op.getTips()+"");
            discounti=op.getDiscount();
            // The order discount sent with the order, as showDiscountDialog sets it.
            discount_selected=op.getDiscount_type()==2?op.getDiscount():100;
            discountPrice_selected=op.getDiscount_type()==1?op.getDiscount_real():new BigDecimal(0);
            for(int i=0;i<discount.length;i++){
            }
        }
        Log.i(TAG,"discounti:"+discounti);
        doBymyslef=false;
        //對tip進行添加 (before the first total, which includes it)
        if(tip_et.getText()!=null && !tip_et.getText().toString().trim().isEmpty()){
            tip=new BigDecimal(tip_et.getText().toString().trim());
        }else{
            tip=new BigDecimal("0");
        }
        // The adapter is built only for a non-empty cart, with the stored percent. The listener is
        // registered before getTotal, so a total the adapter reports from it already reaches
        // all_price and changePrice.
        if(isHaveData()) {
            CartDishesAdapter cartDishesAdapter = new CartDishesAdapter(context,discounti);
            cart_dish_lv.setAdapter(cartDishesAdapter);
            cartDishesAdapter.setOnDishPriceChangeListener(new CartDishesAdapter.OnDishPriceChange() {
                @Override
                public void priceChange(BigDecimal allPrice) {
                    all_price = allPrice;
                    changePrice();
                }
            });
            cartDishesAdapter.getTotal();
        }
        btnConfirm=view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:btnConfirm");
                //如果是餐牌号
                if(theGlobalParam.getOrder_code_mode() && !theGlobalParam.getCurOrderCode().isEmpty()) {
                    //判断是否有关联台号
                    if(theGlobalParam.getRelate_tableid()==0) {
                        Log.i(TAG,"打開table dialog，關聯tableid");
                        //跳出dialog界面，让用户选择关联的桌号，然后发送订单
                        showTableDialog();
                        return;
                    }
                }
                if(theGlobalParam.getUiSet().getStaffon()==1){
                    Log.i(TAG,"staffon is 1, record staff");
                    showStaffPasswordDialog();
                }else {
                    List<OrderDetail> lsOrderDetails = theGlobalParam.getOrderInCart();
                    if (lsOrderDetails == null ) {
                        return;
                    }
                    if(lsOrderDetails.size()==0){
                        return;
                    }
                    showPrinterDialog();
                }
            }
        });
        // 取消下单的事件
        btnCancel=view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:btnCancel");
                if(getActivity()==null){
                    return;
                }
                // A labeled order cannot be cancelled from here. Otherwise the manager password
                // dialog decides.
                if(theGlobalParam.isLabeled()) {
                    Toast.makeText(getActivity(), R.string.toast_canclebill_cantcancle, Toast.LENGTH_SHORT).show();
                    return;
                }
                showCancelDialog();
            }
        });
        tip_et.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit recomputes the shown total. Empty text means no tip, and text that
                // BigDecimal rejects also counts as zero until it becomes a number.
                if(!s.toString().trim().equals("") && s.toString()!=null){
                    try {
                        tip=new BigDecimal(s.toString().trim());
                    } catch (NumberFormatException e) { // a lone "." or "-" while typing: no tip yet
                        tip=new BigDecimal(0);
                    }
                    changePrice();
                } else{
                    tip=new BigDecimal(0);
                    changePrice();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //對打折的spinner進行控制
        discount_all_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                Log.i("CartFragmentNew","setOnItemSelectedListener discountType:"+discountType+";position:"+position+";isResetDiscount:"+isResetDiscount);
                // A position that differs from the order pay's stored type opens the password
                // dialog. When changePrice re-selects the stored type, the positions match and
                // nothing opens, and without an order pay a selection does nothing.
                OrderPay orderPay=theGlobalParam.getCurrentOrderPay();
                if(orderPay!=null && orderPay.getDiscount_type()!=position){
                    showConfirmDialog(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }
    /**
     * Rebuilds the cart adapter with the percent from discount[discount_pos]. discount_pos 0 gives
     * 100 and 10 gives 50, and the adapter's reported total then flows through all_price into
     * changePrice.
     */
    public void changePrice2(){

        if(!isHaveData()){
            return;
        }
        Log.i(TAG,"重新更新价格");

        int discount_int=(int)(discount[discount_pos]*100);
        Log.i(TAG,"discount_int:"+discount_int);
        CartDishesAdapter cartDishesAdapter = new CartDishesAdapter(context, discount_int);
        cart_dish_lv.setAdapter(cartDishesAdapter);
        cartDishesAdapter.setOnDishPriceChangeListener(new CartDishesAdapter.OnDishPriceChange() {
            @Override
            public void priceChange(BigDecimal allPrice) {
                all_price = allPrice;
                changePrice();
            }
        });
        cartDishesAdapter.getTotal();
    }
    /**
     * Shows lines plus tip and moves the spinner to the order pay's discount type. With an empty
     * cart it returns at once, so the last shown total stays on screen.
     */
    public void changePrice(){
        Log.i(TAG,"changePrice");
        if(!isHaveData()){
            return;
        }
        int decimalpos=theGlobalParam.getDecimalpos();
        // Only the shown total (lines plus tip) is rounded, half up to the configured decimals:
        // 12.345 with 2 places shows 12.35. all_price itself keeps full precision.
        BigDecimal tempAllPrice=all_price.add(tip).setScale(decimalpos,BigDecimal.ROUND_HALF_UP);
        total_price_tv.setText(""+tempAllPrice);
        //按总账单的折扣类型同步spinner
        OrderPay orderPay=theGlobalParam.getCurrentOrderPay();
        if(orderPay!=null){
            int disount_type=orderPay.getDiscount_type();
            Log.i(TAG,"changePrice disount_type:"+disount_type);
            // setSelection to the stored type lets the spinner listener see a matching position,
            // so no password dialog opens from here. isResetDiscount is only logged there.
            isResetDiscount=true;
            discount_all_sp.setSelection(disount_type);

        }


    }

    boolean isHaveData(){
        // A null cart and an empty cart both count as no data.
        return !(theGlobalParam.getOrderInCart() == null || theGlobalParam.getOrderInCart().size() == 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On touch-down the keyboard is hidden when a focused view with a window token exists. The
        // method returns true for every event, so it consumes the events of any view it is set on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getActivity()==null){
                return false;
            }
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null ) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow( getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return true;
    }


    //显示具体的折扣输入框，并把sp_discount_all的选项打勾上
    public void showDiscountDialog(){

        // Reached after a level-2 password check, with discountType already set from the spinner.
        // Type 0 resets at once without an input dialog. Types 1 and 2 ask for an amount or a
        // whole percent and, on valid input, store it on the order pay and in the fields sent with
        // the order.
        Log.i(TAG,"showDiscountDialog:"+discountType);

        //重新刷新打印品项和总价格
        if(discountType==0){
            // Type 0 clears the order-level discount at once, with no input dialog: no amount off,
            // type 0 and 100 percent charged, on the order pay and in what the order sends.
            Log.i(TAG,"恢復原價");
            theGlobalParam.updateOrderPayDiscountReal(new BigDecimal(0));
            theGlobalParam.updateOrderPayDiscountType(0);
            theGlobalParam.updateOrderPayDiscount(100);
            discountPrice_selected=new BigDecimal(0);
            discount_selected=100;

            // The BigDecimal constructor of the adapter takes an amount off, so zero shows the
            // lines at full price. The int constructor used for type 2 takes a percent instead.
            CartDishesAdapter cartDishesAdapter = new CartDishesAdapter(context,new BigDecimal(0));
            cart_dish_lv.setAdapter(cartDishesAdapter);
            cartDishesAdapter.setOnDishPriceChangeListener(new CartDishesAdapter.OnDishPriceChange() {
                @Override
                public void priceChange(BigDecimal allPrice) {
                    all_price = allPrice;
                    changePrice();
                }
            });
            cartDishesAdapter.getTotal();
            return;
        }

        DiscountDialog = new Dialog(context, R.style.dialog_addtion);
        DiscountDialog.setContentView(R.layout.input_discount_dialog);

        Button _ok=DiscountDialog.findViewById(R.id.item_ok);
        Button _cancel=DiscountDialog.findViewById(R.id.item_cancel);
        TextView dialog_title=DiscountDialog.findViewById(R.id.dialog_title);
        EditText discount_et=DiscountDialog.findViewById(R.id.discount_et);
        if(discountType==1) {
            dialog_title.setText(R.string.discount_money);
        }else if (discountType==2){
            dialog_title.setText(R.string.discount_percent);
        }
        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showDiscountDialog -> _cancel");
                closeKeyborad2();
                DiscountDialog.dismiss();
            }
        });
        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showDiscountDialog -> _ok");
                if(getActivity()==null){
                    InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(discount_et.getWindowToken(), 0);
                    DiscountDialog.dismiss();
                    return;
                }
                // The spinner shows the chosen type from here on, even when the checks below
                // return early without storing anything.
                discount_all_sp.setSelection(discountType);
                String discountVal=discount_et.getText().toString();
                if(discountType==1){
                    //计入金额
                    if(discountVal.isEmpty()){
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_couponmoney),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BigDecimal discountVal_bd;
                    try {
                        discountVal_bd=new BigDecimal(discountVal);
                    } catch (NumberFormatException e) { // e.g. a lone decimal point
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_couponmoney),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The amount is checked against all_price, the lines total last reported by
                    // the adapter without the tip. With all_price 30, an amount of 30 is accepted
                    // and 30.01 is refused.
                    if(discountVal_bd.compareTo(all_price)>0) {
                        Toast.makeText(context, context.getString(R.string.toast_pls_input_couponmoney_check), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //重新刷新打印品项和总价格
                    Log.i(TAG,"重新更新价格");
                    Log.i(TAG,"discount money:"+discountVal_bd);
                    // Type 1 stores only the amount and the type on the order pay, and the stored
                    // percent stays as it was. Locally discount_selected goes back to 100, so the
                    // order sends only the amount.
                    theGlobalParam.updateOrderPayDiscountReal(discountVal_bd);
                    theGlobalParam.updateOrderPayDiscountType(1);
                    CartDishesAdapter cartDishesAdapter = new CartDishesAdapter(context,discountVal_bd);
                    cart_dish_lv.setAdapter(cartDishesAdapter);
                    cartDishesAdapter.setOnDishPriceChangeListener(new CartDishesAdapter.OnDishPriceChange() {
                        @Override
                        public void priceChange(BigDecimal allPrice) {
                            all_price = allPrice;
                            changePrice();
                        }
                    });
                    cartDishesAdapter.getTotal();
                    discountPrice_selected=discountVal_bd;
                    discount_selected=100;
                } else if (discountType==2){
                    //计入百分比
                    if(!isHaveData()){
                        return;
                    }

                    if(discountVal.isEmpty()){
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_coupondiscout),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int discount_int;
                    try {
                        // Only whole numbers from 0 to 100 pass: 0 charges nothing, 100 charges
                        // the full price, and 101 or -5 get the range toast.
                        discount_int=Integer.parseInt(discountVal);
                    } catch (NumberFormatException e) { // e.g. 50.5: only a whole percent is taken
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_coupondiscout),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(discount_int <0 || discount_int>100){
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_coupondiscout_check),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //重新刷新打印品项和总价格
                    Log.i(TAG,"重新更新价格");
                    Log.i(TAG,"discount_int:"+discount_int);
                    // Type 2 stores the type and percent on the order pay and leaves its stored
                    // amount as it was. Only the local amount sent with the order is zeroed below.
                    theGlobalParam.updateOrderPayDiscountType(2);
                    theGlobalParam.updateOrderPayDiscount(discount_int);

                    CartDishesAdapter cartDishesAdapter = new CartDishesAdapter(context, discount_int);
                    cart_dish_lv.setAdapter(cartDishesAdapter);
                    cartDishesAdapter.setOnDishPriceChangeListener(new CartDishesAdapter.OnDishPriceChange() {
                        @Override
                        public void priceChange(BigDecimal allPrice) {
                            all_price = allPrice;
                            changePrice();
                        }
                    });
                    cartDishesAdapter.getTotal();
                    discountPrice_selected=new BigDecimal(0);
                    discount_selected=discount_int;
                }else {
                    //不打折扣

                    discountType=0;
                    discount_all_sp.setSelection(discountType);
                    doBymyslef=true;
                    discount_pos=discount_pos_old;
                    changePrice();
                    discountPrice_selected=new BigDecimal(0);
                    discount_selected=100;
                    theGlobalParam.updateOrderPayDiscountType(0);
                    theGlobalParam.updateOrderPayDiscount(100);
                    theGlobalParam.updateOrderPayDiscountReal(new BigDecimal(0));

                    CartDishesAdapter cartDishesAdapter = new CartDishesAdapter(context, 100);
                    cart_dish_lv.setAdapter(cartDishesAdapter);
                    cartDishesAdapter.setOnDishPriceChangeListener(new CartDishesAdapter.OnDishPriceChange() {
                        @Override
                        public void priceChange(BigDecimal allPrice) {
                            all_price = allPrice;
                            changePrice();
                        }
                    });
                    cartDishesAdapter.getTotal();
                }
                // The keyboard is hidden while the dialog still has a focused view, then the
                // dialog closes.
                closeKeyborad2();
                DiscountDialog.dismiss();
            }
        });

        DiscountDialog.show();
    }

    /**
     * 关闭软键盘
     */
    public void closeKeyborad() {
        // Hides the keyboard for the focused view of confirmDialog. confirmDialog must have been
        // created by showConfirmDialog first, and a dialog with no focused view is skipped.
        Log.i(TAG,"closeKeyborad");
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mInputMethodManager!=null && confirmDialog.getCurrentFocus()!= null) {
            mInputMethodManager.hideSoftInputFromWindow(confirmDialog.getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Same as closeKeyborad, but for DiscountDialog, which showDiscountDialog must have created
     * first.
     */
    public void closeKeyborad2() {
        Log.i(TAG,"closeKeyborad");
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mInputMethodManager!=null && DiscountDialog.getCurrentFocus()!= null) {
            mInputMethodManager.hideSoftInputFromWindow(DiscountDialog.getCurrentFocus().getWindowToken(), 0);
        }
    }
    //修改折扣之前的输入密码，判断是管理员密码才能修改折扣
    //pos为本地折扣数组的下标
    void showConfirmDialog(final int pos){
        // With an empty cart no dialog opens, and the spinner keeps the unconfirmed position.
        if(!isHaveData()){
            return;
        }
        Log.i(TAG,"showConfirmDialog::"+pos);
        confirmDialog = new Dialog(context, R.style.dialog_addtion);
        confirmDialog.setContentView(R.layout.input_mpwd_dialog);

        Button _ok=confirmDialog.findViewById(R.id.item_ok);
        Button _cancel=confirmDialog.findViewById(R.id.item_cancel);
        mpwdEt=confirmDialog.findViewById(R.id.mpwd_et);

        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showConfirmDialog -> _cancel");
                closeKeyborad();
                confirmDialog.cancel();

            }
        });
        _ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showConfirmDialog -> _ok");
                if(getActivity()==null){
                    return;
                }
                String staff_pwd=mpwdEt.getText().toString();
                if(staff_pwd.isEmpty()){
                    Toast.makeText(getActivity(), R.string.toast_protectuipwd_inputpwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any staff member is looked up with -1, and then only level 2 may change the
                // discount. A lower level clears the field for another try.
                Staff curStaff=dbView.querySingleStaffByPass(staff_pwd,-1);
                if(curStaff==null){
                    Toast.makeText(context,R.string.toast_protectionactivity_pwderror,Toast.LENGTH_SHORT).show();
                    mpwdEt.setText("");
                    mpwdEt.requestFocus();
                }else{
                    Log.i(TAG,curStaff.getUsername()+"::"+curStaff.getLevel());
                    if(curStaff.getLevel()==2){
                        // pos is the spinner position, 0 to 2, and it becomes the type through
                        // discountTypArr. discount_pos_old keeps it for later restores. The dialog
                        // is closed with dismiss, not cancel, so the cancel listener below does
                        // not undo the confirmed choice.
                        discount_pos=pos;
                        discount_pos_old=discount_pos;
                        discountType=discountTypArr[pos];
                        //跳出dialog具体输入折扣的输入框
                        Log.i(TAG,"discountType:"+discountType);
                        showDiscountDialog();
                        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(confirmDialog.getCurrentFocus().getWindowToken(), 0);
                        confirmDialog.dismiss();
                    }else{
                        Toast.makeText(context,R.string.toast_protectionactivity_roleerror,Toast.LENGTH_SHORT).show();
                        mpwdEt.setText("");
                        mpwdEt.requestFocus();
                    }
                }
            }
        });
        // This runs when the dialog is cancelled with back, a touch outside or the Cancel button:
        // the spinner goes back from the unconfirmed choice to the stored type.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                doBymyslef=true;
                // discountType still holds the last confirmed type, because only the OK path
                // changes it, so the spinner returns to that type.
                discount_all_sp.setSelection(discountType);
                discount_pos=discount_pos_old;
                changePrice();
                Dialog addtionDialog = new Dialog(context, R.style.dialog_addtion);
                addtionDialog.setContentView(R.layout.activity_dish_addinfo2);
                addtionDialog.show();
                addtionDialog.dismiss();

            }
        });

        confirmDialog.show();
    }

    /**
     * Rebuilds hmCookList from the given lines. Each line with a print id other than -1 and a
     * status other than -1 gets a main ticket on its dish printer. Solo-print additions become
     * their own tickets on their printer, merged by num and group. Other additions join the main
     * ticket or a ticket on their own printer. A multiPrint setting on the dish adds copies under
     * further printers.
     */
    public void odGroupByPrintid(List<OrderDetail> ls){
        hmCookList.clear();
        // Sub-dish groups are reloaded for the current language on every call, even when the list
        // is null.
        theGlobalParam.setSubDishGroup(dbView.queryGlobalSubDishGroup(lang));
        if(ls==null){
            return;
        }
        int npid;
        int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
        Log.i("PHPDB","ls.size()->"+ls.size());
        for(int j=0;j<ls.size();j++) {
            OrderDetail orderdetail=ls.get(j);
            npid = orderdetail.getDish_printid();
            if(npid==-1){
                continue;
            }

            Log.i("PHPDB","orderdetail.getStatus()2:"+orderdetail.getStatus());
            if (orderdetail.getStatus() != -1) {
                String selectNum="1";
                CookDish cd = new CookDish();
                cd.setNum(orderdetail.getNum());
                cd.setDishid(orderdetail.getDish_id());
                cd.setNumber(orderdetail.getNumber());
                // The dish's print name is used as the title, and an empty print name falls back
                // to the dish name.
                String dishtitle=theGlobalParam.GetDishPrintNameByDishid(orderdetail.getDish_id());
                if(dishtitle.isEmpty()){
                    dishtitle=orderdetail.getDish_name();
                }
                cd.setTitle(dishtitle);
                cd.setDish_name(orderdetail.getDish_name());
                cd.setMemo(orderdetail.getDish_memo());
                cd.setStatus(orderdetail.getStatus());
                cd.setAddType(orderdetail.getAddType());
                // The ticket price is the line price times the dish discount over 100: 12.50 × 80
                // / 100 gives 10.00. Dividing by 100 always gives an exact decimal, so the divide
                // without a scale does not throw.
                cd.setPrice(orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(d100) + "");
                cd.setMd5_sign(theGlobalParam.getCookDishMd5Sign(orderid,orderdetail.getDish_id()));
                String additionids = orderdetail.getDish_addtionids();
                Log.i(TAG,"odGroupByPrintid-additionids::"+additionids);
                if (additionids != null && !additionids.isEmpty() && additionids.length() > 0) {
                    Log.i(TAG,"odGroupByPrintid-additionids::" + additionids);
                    // Addition ids must be separated by a comma and a space: "3, 7" gives 3 and 7.
                    // The trim below removes stray spaces around each id.
                    String[] addarr = additionids.split(", ");
                    String addarr_soloprint="";
                    String add_old="";
                    for (String tmp : addarr) {
                        if (tmp == null || tmp.equals("null") || tmp.isEmpty()) {
                            continue;
                        }
                        int sid = Integer.parseInt(tmp.trim());
                        SubDish sd=theGlobalParam.getSubDishBySubId(sid);
                        int subdish_group=sd==null?0:sd.getSubdish_group();
                        // An addition goes into the solo list or the normal list only when it is
                        // in the cache with a group above zero that is found there too. Any other
                        // addition is left out of the kitchen split entirely.
                        if(subdish_group>0){
                            SubDishGroup subDishGroup=theGlobalParam.getSubDishGroup(subdish_group);
                            if(subDishGroup!=null) {
                                Log.i(TAG,"addarrId:"+sid+";solo print:"+subDishGroup.getSolo_print()+";group:"+subDishGroup.getGroup());
                                if (subDishGroup.getSolo_print() == 1) {
                                    // Builds lists such as "3,7,". split(",") drops the trailing
                                    // empty string, so the second pass sees 3 and 7, and an empty
                                    // list gives one empty token that is skipped.
                                    addarr_soloprint +=sid+",";
                                }else{
                                    add_old +=sid+",";
                                }
                            }
                        }
                    }

                    Log.i(TAG,"add_soloprint:"+addarr_soloprint+";;add_old:"+add_old);
                    // 处理单独打印的加料
                    addarr = addarr_soloprint.split(",");
                    Log.i(TAG,"print addarr_soloprint");
                    for (String tmp : addarr) {
                        Log.i(TAG,"addarr_soloprint-subdish::" + tmp);
                        if (tmp == null || tmp.equals("null") || tmp.isEmpty()) {
                            continue;
                        }
                        int sid = Integer.parseInt(tmp.trim());
                        SubDish sd=theGlobalParam.getSubDishBySubId(sid);
                        // Only ids the first pass found in the cache reach this list. A sub dish
                        // without its own printer goes to the dish's printer npid.
                        int printer_id=sd.getPrintid();
                        if(printer_id<=0){
                            printer_id=npid;
                        }
                        Log.i(TAG,"printer_id:"+printer_id);
                        //追加同组的相同modgroup
                        int subdish_group=sd.getSubdish_group();
                        SubDishGroup subDishGroup=theGlobalParam.getSubDishGroup(subdish_group);
                        int subGroupid=0;
                        if(subDishGroup!=null) {
                            subGroupid=subDishGroup.getGroup();
                        }
                        Log.i(TAG,"subGroupid:"+subGroupid);

                        List<CookDish> lsCD12=hmCookList.get(printer_id);
                        if(lsCD12==null){
                            lsCD12=new ArrayList<>();
                        }
                        boolean isappend=false;
                        Log.i(TAG,"lsCD12 size:"+lsCD12.size());
                        // Each ticket visited on that printer's list is flagged solo print until
                        // one matches. A match needs the same num and the same positive group, so
                        // two group-5 additions on line num 2 share one ticket.
                        if(lsCD12.size()>0) {
                            for (CookDish cd3 : lsCD12) {
                                Log.i(TAG,"num:"+cd3.getNum()+","+cd.getNum()+";subGroupId:"+subGroupid+","+cd3.getSubGroupid());
                                cd3.setIs_soloprint(true);
                                if (cd3.getNum() == cd.getNum()) {
                                    if(subGroupid>0 && cd3.getSubGroupid()==subGroupid) {
                                        if(sd.getPrint_name()!=null && !sd.getPrint_name().isEmpty()) {
                                            cd3.appendAddition(sd.getPrint_name()+"X"+selectNum);
                                        }else{
                                            cd3.appendAddition(sd.getDish_additional_info()+"X"+selectNum);
                                        }
                                        isappend = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!isappend){
                            CookDish cd2=new CookDish();

                            cd2.setNum(cd.getNum());
                            cd2.setDishid(sd.getDish_id());
                            cd2.setNumber(orderdetail.getNumber());
                            cd2.setSubGroupid(subGroupid);
                            cd2.setIs_soloprint(true);
                            // With printnodish 0 the ticket's title is blank and only the addition
                            // is printed. Otherwise the dish's print name, or its name, is the
                            // title. Both branches print the sub dish's print name, without the
                            // fallback used when merging.
                            if(print_no_dish==0){
                                Log.i("PHPDB","不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                cd2.setTitle("");
                                cd2.appendAddition(sd.getPrint_name()+"X"+selectNum);
                            }else{
                                Log.i("PHPDB","打印菜色名稱,保留原狀");
                                String dishtitle2=theGlobalParam.GetDishPrintNameByDishid(orderdetail.getDish_id());
                                if(dishtitle2.isEmpty()){
                                    dishtitle2=orderdetail.getDish_name();
                                }
                                cd2.setTitle(dishtitle2);
                                cd2.appendAddition(sd.getPrint_name()+"X"+selectNum);
                            }
                            cd2.setMemo("");
                            cd2.setStatus(orderdetail.getStatus());
                            cd2.setPrice(orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(d100) + "");
                            cd2.setMd5_sign(theGlobalParam.getCookDishMd5Sign(orderid,orderdetail.getDish_id()));
                            lsCD12.add(cd2);
                            Log.i(TAG,"add print addition:"+cd2.getAddition());
                            hmCookList.put(printer_id, lsCD12);
                        }
                    }


                    // 处理非单独打印的加料
                    addarr = add_old.split(",");
                    for (String tmp : addarr) {
                        Log.i(TAG,"odGroupByPrintid-subdish3::" + tmp);
                        if (tmp != null && !tmp.equals("null") && !tmp.isEmpty()) {
                            int sid = Integer.parseInt(tmp);
                            SubDish sd=theGlobalParam.getSubDishBySubId(sid);
                            if(sd!=null){

                                Log.i("PHPDB","sd.getPrintid():"+sd.getPrintid() +";npid:"+npid);
                                // An ordinary addition with no printer, or with the dish's own
                                // printer, is printed on the main ticket. Otherwise it goes on a
                                // ticket on its own printer, merged into one with the same num
                                // whatever its group, and marked as a single addition.
                                if(sd.getPrintid()<=0 || sd.getPrintid()==npid){

                                    cd.appendAddition(sd.getPrint_name()+"X"+selectNum);
                                    cd.setIsSingleAddition(0);
                                }else {
                                    List<CookDish> lsCD2=hmCookList.get(sd.getPrintid());
                                    if(lsCD2==null){
                                        lsCD2=new ArrayList<>();
                                    }
                                    boolean isappend=false;
                                    if(lsCD2.size()>0) {
                                        for (CookDish cd3 : lsCD2) {
                                            Log.i("PHPDB","cd3 num:"+cd3.getNum()+";cd num:"+cd.getNum());
                                            //追加到相同num的dish中
                                            if (cd3.getNum() == cd.getNum()) {
                                                Log.i("PHPDB","cd3:"+cd3.getTitle()+";cd:"+cd.getTitle());
                                                cd3.appendAddition(sd.getPrint_name()+"X"+selectNum);
                                                isappend = true;
                                                break;
                                            }
                                        }
                                    }
                                    if(!isappend){
                                        CookDish cd2=new CookDish();
                                        cd2.setNum(cd.getNum());
                                        cd2.setDishid(sd.getDish_id());
                                        cd2.setNumber(orderdetail.getNumber());
                                        if(print_no_dish==0){
                                            Log.i("PHPDB","不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                            cd2.setTitle("");
                                            cd2.appendAddition(sd.getPrint_name()+"X"+selectNum);
                                        }else{
                                            Log.i("PHPDB","打印菜色名稱,保留原狀");
                                            String dishtitle2=theGlobalParam.GetDishPrintNameByDishid(orderdetail.getDish_id());
                                            if(dishtitle2.isEmpty()){
                                                dishtitle2=orderdetail.getDish_name();
                                            }
                                            cd2.setTitle(dishtitle2);
                                            cd2.appendAddition(sd.getPrint_name()+"X"+selectNum);
                                        }
                                        cd2.setDish_name(orderdetail.getDish_name());
                                        cd2.setMemo("");
                                        cd2.setStatus(orderdetail.getStatus());
                                        cd2.setAddType(orderdetail.getAddType());
                                        Log.i("PHPDB","setAddType is "+cd2.getAddType());

                                        cd2.setPrice(orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(d100) + "");
                                        cd2.setIsSingleAddition(1);
                                        cd2.setMd5_sign(theGlobalParam.getCookDishMd5Sign(orderid,orderdetail.getDish_id()));
                                        lsCD2.add(cd2);
                                        hmCookList.put(sd.getPrintid(), lsCD2);
                                    }
                                }

                            }
                        }
                    }
                }

                // The main ticket is added after its additions are handled, so it already carries
                // the additions printed with the dish. Tickets sent to other printers were added
                // before it.
                List<CookDish> lsCD = hmCookList.get(npid);
                if(lsCD==null){
                    lsCD=new ArrayList<>();
                }
                lsCD.add(cd);
                hmCookList.put(npid,lsCD);


                //如果套餐内有多打印的话，获取套内的项
                if(orderdetail.getDish_id()>0){
                    Dish dishDetail=theGlobalParam.getDishByDishid(orderdetail.getDish_id());
                    String multiPrint=dishDetail.getMultiPrint();
                    Log.i("PHPDB","multiPrint:"+multiPrint);
                    if(!multiPrint.trim().isEmpty() && !multiPrint.toLowerCase().trim().equals("null")){
                        try {
                            JSONArray jsonArray=new JSONArray(multiPrint.trim());
                            JSONObject itemObj;

                            for(int i=0;i<jsonArray.length();i++){
                                itemObj=jsonArray.optJSONObject(i);
                                Log.i("PHPDB","itemObj:"+itemObj.toString());
                                int printId=itemObj.getInt("print_id");
                                String print_name=itemObj.getString("print_name");
                                if(printId>0 && print_name!=null && !print_name.isEmpty()){
                                    CookDish cd12=new CookDish();
                                    cd12.setNum(orderdetail.getNum());
                                    cd12.setDishid(orderdetail.getDish_id());
                                    cd12.setNumber(orderdetail.getNumber());
                                    cd12.setTitle(print_name);
                                    cd12.setDish_name(orderdetail.getDish_name());
                                    cd12.setMemo(orderdetail.getDish_memo());
                                    cd12.setStatus(orderdetail.getStatus());
                                    cd12.setIs_soloprint(false);
                                    cd12.setPrice(orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(d100) + "");
                                    Log.i("PHPDB","cd12:"+cd12.toString());

                                    Log.i(TAG,"如果附加資訊不為空，則全部打印");
                                    if (orderdetail.getDish_additons() != null && !orderdetail.getDish_additons().isEmpty() ) {
                                        cd12.appendAddition(orderdetail.getDish_additons()+"X"+selectNum);
                                        Log.i("PHPDB","EX Addtions:" + orderdetail.getDish_additons());
                                    }
                                    cd12.setMd5_sign(theGlobalParam.getCookDishMd5Sign(orderid,orderdetail.getDish_id()));
                                    List<CookDish> lsCD12=hmCookList.get(printId);
                                    if(lsCD12==null){
                                        lsCD12=new ArrayList<>();
                                    }
                                    lsCD12.add(cd12);
                                    hmCookList.put(printId, lsCD12);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Prints the kitchen tickets in hmCookList, which odGroupByPrintid must have filled before.
     * For each printer with a known, non-empty IP, it builds a header and a JSON array of tickets
     * and sends them through the socket client. Printers without an IP are skipped, and isPrint is
     * set after each group is sent.
     */
    public void printOrderForm(){
        int spansize;
        // A print font above 18 uses 2 as the gap width after the quantity, and a smaller one uses
        // 5.
        if(theGlobalParam.getUiSet().getPrintfontsize()>18){
            spansize=2;
        }else{
            spansize=5;
        }
        String tableName=theGlobalParam.getTableName();
        String txtStaffName=dbView.queryNetWorkSetStaffInfo();
        getResources().getString(R.string.printArea3inch);
        Log.i("PHPDB","hmCookList:"+hmCookList.toString());
        if(context==null){
            Log.i(TAG,"如果context为null，则终止执行下面的程序。");
            return;
        }
        if(hmCookList.size()==0){
            Toast.makeText(context,"No date need to print.",Toast.LENGTH_SHORT).show();
            return;
        }
        for (Map.Entry<Integer,List<CookDish>> entry : hmCookList.entrySet()) {
            List<CookDish> mlsorderdetail=entry.getValue();

            Log.i("PHPDB","mlsorderdetail:"+mlsorderdetail.toString());
            if(mlsorderdetail.size()==0){
                continue;
            }
            String title;

            List<String> ls=new ArrayList<>();
            Printer mPrinter=theGlobalParam.GetPrinterById(entry.getKey());
            String printer_ip="";
            int printer_id=entry.getKey();
            if(mPrinter!=null){
                printer_ip=mPrinter.getPrinter_ip();
            }
            //没有打印机地址则跳过
            if(printer_ip==null || printer_ip.equals("")){
                continue;
            }
            String prntype=mPrinter.getPrinter_type();
            String emptystr;
            // Language 0 uses literal Table and Staff labels, and any other language uses string
            // resources. Raster printers get the staff name on the same line after a spacing run,
            // and other types get a shorter header.
            if(lang==0){

                if(prntype.equals("Raster")) {
                    emptystr = UtilHelper.getEmptyChar("Table:" + tableName + "Staff:" + txtStaffName, 24, " ");
                    title = company.getName() + "\r\n" + "Table:" + tableName + emptystr + "Staff:" + txtStaffName;
                }else{
                    title = company.getName() + "\r\n" + "Table:" + tableName;

                }

            }else {
                if(prntype.equals("Raster")) {
                    emptystr = UtilHelper.getEmptyChar(getString(R.string.bill_table)  + tableName + getString(R.string.bill_staff) + txtStaffName, 22, " ");
                    title = company.getName() + "\r\n" + getString(R.string.bill_table)   + tableName + emptystr + getString(R.string.bill_staff) + txtStaffName;
                }else{
                    title = company.getName() + "\r\n" + getString(R.string.bill_table)   + tableName + "    " + getString(R.string.bill_staff) + txtStaffName;
                }
            }

            int personnum=0;
            if(theGlobalParam.getUiSet().getPrintorderDetail()==1){
                personnum=theGlobalParam.getCurrentOrderPay().getPeople_num();
                title+="\n"+getString(R.string.person_number)+personnum;
            }
            ls.add(title);
            ls.add("");
            String prnmsgstr=title+"|";

            String mtextToDetail;
            String additons;
            String memo;
            JsonArray jarr=new JsonArray();
            theGlobalParam.getUiSet().getPrintnodish();
            Iterator<CookDish> iCook = mlsorderdetail.iterator();
            while(iCook.hasNext()){
                CookDish orderdetail=iCook.next();
                JsonObject tmpobj=new JsonObject();
                String chasetip="";
                if(orderdetail.getAddType()>0){
                    if(orderdetail.getAddType()==1){
                        chasetip="\n("+getString(R.string.addtion_modify)+")\n";
                    }
                    if(orderdetail.getAddType()==2){
                        chasetip="\n("+getString(R.string.addtion_amendment)+")\n";
                    }
                }else{
                    if (orderdetail.getStatus()!=0){
                        chasetip="\n("+getString(R.string.chase_order)+")\n";
                    }
                }
                tmpobj.addProperty("chase",chasetip);
                if((orderdetail.getAddition()+"").equals("")|(orderdetail.getAddition()+"").equals("null")){
                    additons="";
                }else{
                    additons=orderdetail.getAddition();
                }
                // Here an empty memo still ends with a dash run, unlike sendOrderMessage, where an
                // empty memo stays empty.
                if((orderdetail.getMemo()+"").equals("")|(orderdetail.getMemo()+"").equals("null")){
                    memo="\n"+(UtilHelper.getEmptyChar("",10,"-"));
                }else{
                    memo="\n("+orderdetail.getMemo()+")\n"+(UtilHelper.getEmptyChar("",10,"-"));
                }
                tmpobj.addProperty("memo",orderdetail.getMemo());
                mtextToDetail=""+orderdetail.getNumber()+UtilHelper.getEmptyChar(""+orderdetail.getNumber(),spansize," ")+orderdetail.getTitle()+"\r\n"+chasetip+additons+"\r\n"+memo;

                if(theGlobalParam.getUiSet().getPrintorderDetail()==1){
                    mtextToDetail+="\n"+getString(R.string.dish_price)+orderdetail.getPrice();
                }

                // The printer call below receives the tickets as JSON with number, price, title,
                // additions, chase label and the raw memo.
                tmpobj.addProperty("number",orderdetail.getNumber());
                tmpobj.addProperty("price",orderdetail.getPrice());
                tmpobj.addProperty("title",orderdetail.getTitle());
                tmpobj.addProperty("addtions",additons);
                jarr.add(tmpobj);
                prnmsgstr+="|"+mtextToDetail;
                ls.add(mtextToDetail);
            }
            String portSettings="";
            Log.i("CartFragmentNew", "portSettings：" + portSettings + ",online is " + theGlobalParam.isbPrnOnline());
            int retry = 0;
            // Tries up to three times to get the socket client from GlobalParam when the cached
            // one is null.
            while (retry < 3) {
                Log.i("PHPDB", "code:006,try times:" + retry);
                if (_soClient == null) {
                    retry = retry + 1;
                    Log.i("PHPDB", "重新啟動socket server:006");
                    _soClient = theGlobalParam.getSoClient();
                } else {
                    break;
                }
            }
            // The staff sent is the network default staff from the database, not the one chosen in
            // the password dialog.
            String staff_name = dbView.queryNetWorkSetStaffInfo();
            Log.i(TAG,"current staff_name:"+staff_name);
            _soClient.sendPrintKitchenMessage(printer_id, "order", company.getName(), tableName, staff_name,personnum, jarr);
            theGlobalParam.setIsPrint(true);
        }


    }
    /**
     * bindListener registers this method by the name "SuccOrder", so renaming it means changing
     * that string too. The message is not read, and handler 0 empties the cart.
     */
    public void SuccOrder(JsonObject message){

        myHandler.sendEmptyMessage(0);
    }
    public void FailOrder(JsonObject message){
        // Handler 10 resets the print and send flags and shows a toast. It leaves the wait dialog
        // and the watchdog as they are.
        myHandler.sendEmptyMessage(10);


    }
    public void CancelOrder(JsonObject message){

        // Registered for onCancelTable. The cart is emptied through handler 2, the same code the
        // MobileCancelTable broadcast uses.
        myHandler.sendEmptyMessage(2);
    }

    public void CancelOrder2(){
        myHandler.sendEmptyMessage(2);
    }
    private void bindListener(){
        // A null client is fetched again up to three times, and continue skips registration until
        // one is found. The four events are then tied by name to SuccOrder, FailOrder, CancelOrder
        // and updateOrderInfo. If all three tries return null, nothing is registered.
        int retry=0;
        while(retry < 3){
            Log.i("PHPDB","code:005,try times:"+retry);
            if(_soClient==null) {
                retry = retry + 1;
                Log.i("PHPDB","重新啟動socket server:005");
                _soClient=theGlobalParam.getSoClient();
                continue;
            }
            _soClient.addEventListener(SmartOrderEvent.onSuccOrderMessage,"SuccOrder", this);
            _soClient.addEventListener(SmartOrderEvent.onFailOrderMessage,"FailOrder", this);
            _soClient.addEventListener(SmartOrderEvent.onCancelTable,"CancelOrder", this);
            _soClient.addEventListener(SmartOrderEvent.onUpdateOrderInfo,"updateOrderInfo", this);
            break;

        }

    }
    public void showWaitingDialog(){

        Log.i(TAG, "showWaitingDialog, 彈出等待的dialog");
        if(getActivity()==null){
            return ;
        }

        // At most one wait dialog is shown at a time. A second call while it is showing returns,
        // so the dialog keeps its current state.
        if(waitDialog!=null && waitDialog.isShowing()){
            Log.i(TAG,"waitDialog is show");
            return;
        }

        waitDialog = new Dialog(getActivity(), R.style.dialog_addtion);
        waitDialog.setContentView(R.layout.wait_dialog);
        waitDialog.setCanceledOnTouchOutside(false);

        waitDialogTv=waitDialog.findViewById(R.id.tvTip);
        waitDialogTv.setText(R.string.sending_order);

        waitDialogCancel=waitDialog.findViewById(R.id.cancel);
        // Both buttons stay hidden until handler 11 or 15 reports a failure. The dialog itself
        // cannot be closed by a touch outside.
        waitDialogCancel.setVisibility(View.INVISIBLE);
        waitDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showWaitingDialog -> _cancel");
                // Gives up on the send: the watchdog stops and the send counts as finished, but
                // the cart stays full for another try.
                mTime=0;
                if(saftytimer!=null){
                    saftytimer.cancel();
                    saftytimer=null;
                }
                theGlobalParam.setIsfinishSendOrder(true);
                waitDialog.dismiss();
            }
        });

        waitDialogOK=waitDialog.findViewById(R.id.ok);
        waitDialogOK.setVisibility(View.INVISIBLE);
        waitDialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"onClick:showWaitingDialog -> _ok");
                Log.i(TAG,"重新發送訂單");
                // Sends once more with the last print_invoice and tryTime 0. The watchdog is not
                // restarted here, so only a broadcast or an event will close the dialog.
                sendOrderMessage(print_invoice,0);


            }
        });

        waitDialog.show();
    }
    public void reSendOrderMessage(){
        // Restarts the watchdog on a daemon timer that ticks every second, starting at once. With
        // mTime at 0 it resends at ticks 3, 6 and 9, passing the tick as tryTime. At tick 11, the
        // first above 10, it stops and posts handler 11. The task runs on the timer's thread, so
        // the resends call sendOrderMessage there.
        Log.i(TAG,"reSendOrderMessage");
        if(saftytimer!=null){
            Log.i(TAG,"saftytimer is not null");
            saftytimer.cancel();
            saftytimer=null;
        }
        saftytimer=new Timer(true);
        saftytimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG,"mTime:"+mTime);
                if(mTime>10){
                    Log.i(TAG,"超過5秒，關閉dialog，waitDialog");
                    mTime=0;
                    if(saftytimer!=null){
                        saftytimer.cancel();
                        saftytimer=null;
                    }
                    // mTime is reset and the timer cancelled before posting, so the failure
                    // buttons appear once.
                    myHandler.sendEmptyMessage(11);

                }else if( mTime%3==0 && mTime>0){

                    Log.i(TAG,"重發訂單");
                    sendOrderMessage(print_invoice,mTime);
                }
                mTime=mTime+1;

            }
        }, 0, 1000);
    }
    /**
     * Handles all UI work on the looper of the thread that built this fragment. 0 and 2 empty the
     * cart, 8 also closes the wait dialog and stops the watchdog, and 10 reports a failed order.
     * 11 and 15 show retry buttons, 12 and 14 show toasts, and 13 reconnects and empties the cart.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    emptyCart();
                    break;

                case 2:
                    emptyCart();
                    break;
                case 8:
                    Log.i(TAG,"waitDialog close");
                    // The cart is emptied first, which also sets the send as finished and switches
                    // MainActivity away from the cart. The wait dialog and the watchdog are closed
                    // after that.
                    emptyCart();
                    mTime=0;
                    if(waitDialog!=null) {
                        waitDialog.dismiss();
                    }
                    if(saftytimer!=null){
                        saftytimer.cancel();
                        saftytimer=null;
                    }
                    break;
                case 10:
                    theGlobalParam.setIsPrint(false);
                    theGlobalParam.setIsfinishSendOrder(true);
                    Toast.makeText(getActivity(),R.string.toast_posbill,Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Log.i(TAG,"顯示錯誤提示，並顯示按鈕");
                    // Shows the failure text and both buttons. The watchdog is left as it is, so
                    // when this comes from a sendOrderFailed broadcast the timer keeps counting
                    // and may resend.
                    if(waitDialog!=null) {
                        waitDialogTv.setText(R.string.sending_order_failed);
                        waitDialogCancel.setVisibility(View.VISIBLE);
                        waitDialogOK.setVisibility(View.VISIBLE);
                    }
                    break;
                case 12:
                    Toast.makeText(getActivity(), R.string.toast_pleaseSetPrint, Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Log.i(TAG,"Relogin");
                    MainActivity mainActivity= (MainActivity) context;
                    mainActivity.connServer("",0);
                    emptyCart();
                    break;
                case 14:
                    Toast.makeText(context,R.string.dialog_not_login_pos,Toast.LENGTH_SHORT).show();
                    break;
                // Works like 11, but shows the server's message text when one came with the
                // broadcast, and stops the watchdog.
                case 15:
                    Log.i(TAG,"顯示錯誤提示，並顯示按鈕");
                    // The POS has answered: the watchdog stops, so only the user's OK resends.
                    mTime=0;
                    if(saftytimer!=null){
                        saftytimer.cancel();
                        saftytimer=null;
                    }

                    if(waitDialog!=null) {
                        String message=msg.getData().getString("message");
                        if(message!=null) {
                            waitDialogTv.setText(message);
                        }else{
                            waitDialogTv.setText(R.string.order_sent_failed);
                        }
                        waitDialogCancel.setVisibility(View.VISIBLE);
                        waitDialogOK.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

}
