/*
 * Lets the user pick a room and then one of its tables from two spinners, and on confirm stores
 * the choice in the application-wide GlobalParam and hands the table name and id to MainActivity.
 * Room and table lists come from GlobalParam's cache first, with DBView queries as the fallback.
 * After a tap the confirm button stays unclickable until the fragment resumes, either spinner
 * reports a selection, or a local "resetOpenStatus" broadcast is routed through myHandler. initUI
 * relies on onCreate having already set mContext to the hosting activity.
 */
package com.pelmeria.mobilesoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.model.Room;
import com.pelmeria.model.Table;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

import java.util.ArrayList;
import java.util.List;

public class SelectTablekFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SelectTablekFragment";
    /**
     * Application object, shared with the rest of the app; it holds the cached rooms and tables
     * and receives the current room and table on confirm.
     */
    private GlobalParam theGlobalParam;
    Button confirm_bt,ordercode_btn;
    Button addtable_btn;
    private List<Room> lsRoom;
    /**
     * Tables of the currently selected room; index i here matches item i of tableNameList and of
     * tableSp.
     */
    private List<Table> lsTableByRoom;
    private ArrayAdapter<String> roomAdapter;
    private ArrayAdapter<String> tableAdapter;

    private Spinner roomSp;
    private Spinner tableSp;
    private DBView dbView;
    private String roomName;
    private int roomId;
    private int tableId;
    /**
     * Built in the same order as lsRoom, so a spinner position indexes both lists.
     */
    List<String> roomNameList=new ArrayList<>();
    List<String> tableNameList=new ArrayList<>();
    /**
     * Starts empty and tableId starts at 0, which is what confirm sends if the first room has no
     * tables and none is picked.
     */
    private String tableName="";
    private boolean isNoData=false;

    /**
     * Message 0 re-enables the confirm button; any other message is ignored.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    confirm_bt.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The system recreates fragments through this constructor, so mContext stays null here until
     * onCreate assigns it.
     */
    public SelectTablekFragment() {
        // Required empty public constructor
    }

    public SelectTablekFragment(Context context) {
        mContext = context;
    }

    Context mContext;
    private BroadcastReceiver br;

    public static SelectTablekFragment newInstance(Context context) {
        SelectTablekFragment fragment = new SelectTablekFragment(context);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity(); // also when the system re-creates this fragment without one

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("resetOpenStatus");

        // LocalBroadcastManager delivers on the main thread; the receiver posts message 0 so
        // myHandler makes confirm clickable again.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "接收廣播，action:" + intent.getAction());
                if (intent.getAction().equals("resetOpenStatus")){
                    myHandler.sendEmptyMessage(0);
                }
            }
        };
        // Paired with the unregister call in onDestroy so the receiver lives exactly as long as
        // the fragment.
        localBroadcastManager.registerReceiver(br,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        // confirm_bt is set in initUI, so this relies on onCreateView having run before the
        // fragment resumes.
        confirm_bt.setClickable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_tablek, container, false);
        initUI(view);
        return view;
    }

    /**
     * Binds the buttons and fills both spinners; the first room and its tables are shown
     * initially.
     */
    public void initUI(View view){
        // mContext is the activity, set in onCreate.
        theGlobalParam = (GlobalParam)mContext.getApplicationContext();
        dbView = DBView.getInstance(mContext);
        confirm_bt = (Button)view.findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(this);
        confirm_bt.setClickable(true);

        ordercode_btn = (Button)view.findViewById(R.id.ordercode_btn);
        ordercode_btn.setOnClickListener(this);
        // The order-code button is shown only when order-code mode is on in GlobalParam.
        if (theGlobalParam.getOrder_code_mode()){
            ordercode_btn.setVisibility(View.VISIBLE);
        }else{
            ordercode_btn.setVisibility(View.GONE);
        }
        addtable_btn = (Button)view.findViewById(R.id.addtable_btn);
        addtable_btn.setOnClickListener(this);

        roomSp=(Spinner)view.findViewById(R.id.room_sp);
        tableSp = (Spinner)view.findViewById(R.id.table_sp);

        // Loads rooms and all tables from the database only when the room cache is empty, so later
        // calls reuse the cached lists.
        if (theGlobalParam.getLsRoom()==null || theGlobalParam.getLsRoom().size()==0){
            theGlobalParam.setLsRoom(dbView.queryRoom());
            theGlobalParam.setLsTableInfo(dbView.queryTable());
        }
        lsRoom = theGlobalParam.getLsRoom();
        // With no rooms the method stops before the spinners get adapters or listeners; confirm is
        // still clickable and would send a null room and an empty table name.
        if (lsRoom==null || lsRoom.size()==0){
            isNoData= true;
            Toast.makeText(mContext,R.string.toast_need_renovatedata,Toast.LENGTH_SHORT).show();
            return;
        }

        int roomidx=0;
        int tableidx=0;
        for (Room room1 : lsRoom)
            roomNameList.add(room1.getRoom_name());
        //spinner的默认选项是firstroom
        roomName=roomNameList.get(roomidx);
        // Cache lookup first, then the database, then an empty list, so the loop below never
        // iterates over null.
        lsTableByRoom = theGlobalParam.getTablesByRoom(roomName);
        if (lsTableByRoom==null){
            lsTableByRoom = dbView.queryTableByRoom(roomName);
        }
        if (lsTableByRoom==null) lsTableByRoom = new ArrayList<>();
        for (Table table1 : lsTableByRoom)
            tableNameList.add(table1.getM_tablename());

        roomAdapter = new ArrayAdapter<>(mContext,R.layout.my_sp_item,roomNameList);
        roomAdapter.setDropDownViewResource(R.layout.my_sp_item);
        roomSp.setAdapter(roomAdapter);
        roomSp.setSelection(roomidx,true);


        tableAdapter = new ArrayAdapter<>(mContext,R.layout.my_sp_item,tableNameList);
        tableAdapter.setDropDownViewResource(R.layout.my_sp_item);
        tableSp.setAdapter(tableAdapter);
        tableSp.setSelection(tableidx,true);

        roomSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                confirm_bt.setClickable(true);
                // roomNameList and lsRoom were built together, so position picks the same room in
                // both.
                roomName=roomNameList.get(position);
                roomId=lsRoom.get(position).getRoom_id();
                lsTableByRoom = theGlobalParam.getTablesByRoom(roomName);
                if (lsTableByRoom==null){
                    lsTableByRoom = dbView.queryTableByRoom(roomName);
                }
                if (lsTableByRoom==null) lsTableByRoom = new ArrayList<>();
                // A fresh list and adapter replace the old ones; lsTableByRoom is reassigned too,
                // so the table listener indexes into the new room's tables. tableId and tableName
                // keep their old values until a table selection fires.
                tableNameList = new ArrayList<>();
                for (Table table : lsTableByRoom)
                    tableNameList.add(table.getM_tablename());

                tableAdapter = new ArrayAdapter<>(mContext,R.layout.my_sp_item,tableNameList);
                tableAdapter.setDropDownViewResource(R.layout.my_sp_item);
                tableSp.setAdapter(tableAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Presets the first table so confirm works without touching the table spinner; for
        // example, if the first room's tables are [T1 with id 5], confirm sends "T1" and 5.
        if (lsTableByRoom!=null && lsTableByRoom.size()>0){
            tableId=lsTableByRoom.get(0).getM_tableid();
            tableName=lsTableByRoom.get(0).getM_tablename();
        }
        tableSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position follows tableNameList, which was built from lsTableByRoom in the same
                // order.
                tableId=lsTableByRoom.get(position).getM_tableid();
                tableName=lsTableByRoom.get(position).getM_tablename();
                confirm_bt.setClickable(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ordercode_btn:
                Log.i(TAG,"onClick:ordercode_btn");

                // Both dialogs are built on the activity context with the same style.
                OrdercodeDialog ordercodeDialog = new OrdercodeDialog (mContext,R.style.dialog_addtion);
                ordercodeDialog.show();
                break;
            case  R.id.confirm_bt: {
                // refresh table
                Log.i(TAG, "onClick:confirm_bt");
                // Blocks repeated taps until a resume, a spinner selection or the reset broadcast
                // turns the button back on.
                confirm_bt.setClickable(false);
                theGlobalParam.setCurroom(roomName);
                theGlobalParam.setCurtableId(tableId);

                ((MainActivity)mContext).changeTableNum(tableName, tableId, "");
                Log.i(TAG,"changeTableNum::"+tableName+",,"+tableId);
                break;
            }
            case  R.id.addtable_btn:
                Log.i(TAG,"onClick:addtable_btn");
                AddTableDialog addTableDialog = new AddTableDialog (mContext,R.style.dialog_addtion);
                addTableDialog.show();
                break;
            default:
                Log.i(TAG,"onClick:default");
        }
    }

}
