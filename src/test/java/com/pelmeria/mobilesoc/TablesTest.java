/*
 * Exercises the table screen of MainActivity against the POS host in TestHosts. It covers
 * refreshing the table list, entering an open table, opening closed tables with people count, code
 * and fixed cost, cancelling, refusals, adding tables, recreating the activity and entering by
 * order code. setUp logs in and force-syncs. start() then builds MainActivity, waits for its POS
 * login toast and settles the table list it requests. Tables are picked by spinner position
 * through choose. Tests open tables at the till via TestHosts.pos and close them in finally, so
 * the next test finds them closed.
 */
package com.pelmeria.mobilesoc;

import static org.junit.Assert.*;
import static com.pelmeria.mobilesoc.MainScreenTest.click;
import static com.pelmeria.mobilesoc.MainScreenTest.idle;
import static com.pelmeria.mobilesoc.MainScreenTest.settle;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.TestHosts;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.model.Table;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The table jobs on the table screen (SelectTablekFragment in MainActivity) against the POS stand-in. Each test uses
 * the tables it needs (Hall: A1 A2 A3 A4, Terrace: T1 T2) from a known state and closes what it opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    /**
     * Logged-in application; tests read the current table, order and cart from it.
     */
    private GlobalParam app;
    /**
     * Current MainActivity, set by start() or by the recreation test; tableScreen reads its
     * fragment.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
        app = TestHosts.loggedIn();
        TestHosts.sync(1);
    }

    @Test
    public void tableListSyncMarksOpenTablesAndAddsNewOnes() throws Exception {
        start();
        TestHosts.pos.openTable(6, 2, "Anna");                            // T2, opened at the till
        JsonObject other = new JsonObject();                                 // another waiter adds a table
        other.addProperty("device_id", "other-phone");
        other.addProperty("table_id", -5);
        other.addProperty("table_name", "Patio 9");
        other.addProperty("personnum", 2);
        other.addProperty("device_name", "Terrace");
        postToPos("MobileOpenTable", other);
        // The POS gives the new table its own id, which is looked up by name for the checks and
        // for closing it in finally.
        int patio = TestHosts.pos.tableIdByName("Patio 9");
        try {
            // Going to settings first means the tap on user_rb builds a fresh table screen.
            click(a.findViewById(R.id.setting_rb));
            click(a.findViewById(R.id.user_rb));                                // the table screen asks getTableInfo
            settle();
            DBView db = DBView.getInstance(app);
            Table t2 = db.querySingleTable(6);
            // An open table is stored with status 2 and no group names, whether opened at the till
            // or added by another device. The added table is also marked is_append 1.
            assertEquals(2, t2.getM_tablestatus());
            assertEquals("", t2.getM_grouptablenames());
            Table added = db.querySingleTable(patio);
            assertEquals("Patio 9", added.getM_tablename());
            assertEquals("Hall", added.getM_tableroom());                   // new tables go to the first room
            assertEquals(1, added.getIs_append());
            assertEquals(2, added.getM_tablestatus());
            // The table spinner lists Hall's tables in database order, now including the added
            // one.
            assertEquals(names(db.queryTableByRoom("Hall")), spinnerItems(R.id.table_sp));
            assertTrue(spinnerItems(R.id.table_sp).contains("Patio 9"));
        } finally {
            TestHosts.pos.finishTable(6);
            TestHosts.pos.finishTable(patio);
        }
    }

    @Test
    public void enteringAnOpenTableLoadsItsOrder() throws Exception {
        // Closing table 5 first makes the start state known. It is then opened for 3 people with
        // two till orders: dish 1 twice and dish 4 once.
        TestHosts.pos.finishTable(5);
        String orderId = TestHosts.pos.openTable(5, 3, "Anna");           // T1
        TestHosts.pos.orderAtTill(5, 1, 2);
        TestHosts.pos.orderAtTill(5, 4, 1);
        try {
            start();
            // With order-code mode off, the order-code button is hidden.
            assertEquals(View.GONE, tableScreen().findViewById(R.id.ordercode_btn).getVisibility());
            // Room 1, position 0 is Terrace's T1, table id 5.
            choose(1, 0);
            click(tableScreen().findViewById(R.id.confirm_bt));
            settle();
            assertEquals(R.id.dishes_rb, ((RadioGroup) a.findViewById(R.id.menu_rg)).getCheckedRadioButtonId());
            assertEquals("T1", a.table_tv.getText().toString().trim());
            assertEquals(View.VISIBLE, a.table_tv.getVisibility());
            assertEquals(5, app.getTableId());
            assertEquals(orderId, app.getCurOrderId());
            assertEquals(3, app.getCurrentOrderPay().getPeople_num());
            List<String> lines = new ArrayList<>();
            for (OrderDetail d : app.getOrderInCart()) lines.add(d.getDish_id() + "x" + d.getNumber());
            assertEquals(List.of("1x2", "4x1"), lines);
            assertEquals("3", ((TextView) a.findViewById(R.id.dish_num_tv)).getText().toString().trim());
        } finally {
            TestHosts.pos.finishTable(5);                                  // the till's FinishTable reaches the app
        }
    }

    @Test
    public void closedTableOpensWithPeopleActiveCodeAndFixedCost() throws Exception {
        TestHosts.pos.finishTable(3);
        start();
        choose(0, 2);                                                         // Hall, A3
        click(tableScreen().findViewById(R.id.confirm_bt));
        settle();
        // A closed table asks for details in a dialog first; this one offers the fixed-cost
        // option.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.chkfixcost_relaytive).getVisibility());
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("99999999999");
        // An 11-digit people count is refused with toast_input_peoplenum and the dialog stays
        // open; 3 is then accepted.
        click(d.findViewById(R.id.ok));
        assertEquals(app.getString(R.string.toast_input_peoplenum), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("3");
        // chksend asks for a code and chkfixcost for a fixed cost, so the POS order gets number 3,
        // a four-digit code and fix_cost 1.
        click(d.findViewById(R.id.chksend));
        click(d.findViewById(R.id.chkfixcost));
        click(d.findViewById(R.id.ok));
        try {
            settle();
            settle();
            JsonObject order = TestHosts.pos.orderOf(3);
            assertEquals(3, order.get("number").getAsInt());
            assertTrue(order.get("code").getAsString().matches("\\d{4}"));
            assertEquals(1, order.get("fix_cost").getAsInt());
            assertFalse(d.isShowing());
            assertEquals(3, app.getTableId());
            assertEquals("A3", a.table_tv.getText().toString().trim());
            // The cart's only line is the fixed cost, so its quantity equals the 3 people entered.
            assertEquals(1, app.getOrderInCart().size());
            assertEquals(8, app.getOrderInCart().get(0).getDish_id());        // the fixed cost, one per person
            assertEquals(3, app.getOrderInCart().get(0).getNumber());
        } finally {
            TestHosts.pos.finishTable(3);
        }
    }

    @Test
    public void tablesOpenedAfterACodedOneGetNoCode() throws Exception {
        // A3 and A4 start closed. A3 is opened with a code, and then the added table and A4 must
        // each open with an empty code.
        TestHosts.pos.finishTable(3);
        TestHosts.pos.finishTable(4);
        start();
        choose(0, 2);                                                         // Hall, A3, with a code
        click(tableScreen().findViewById(R.id.confirm_bt));
        settle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.chksend));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Integer garden = null;
        try {
            settle();
            settle();
            assertTrue(TestHosts.pos.orderOf(3).get("code").getAsString().matches("\\d{4}"));
            click(a.findViewById(R.id.user_rb));
            settle();
            a.addNewTable("Garden 8", 2);                                     // as AddTableDialog calls it
            settle();
            settle();
            garden = TestHosts.pos.tableIdByName("Garden 8");
            // The table added through addNewTable gets an empty code even though A3 was opened
            // with one.
            assertEquals("", TestHosts.pos.orderOf(garden).get("code").getAsString());
            click(a.findViewById(R.id.user_rb));
            settle();
            choose(0, 3);                                                     // Hall, A4: ticked, cancelled
            click(tableScreen().findViewById(R.id.confirm_bt));
            settle();
            click(ShadowDialog.getLatestDialog().findViewById(R.id.chksend));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
            settle();
            // A tick followed by cancel must not carry over: the next dialog is accepted unticked,
            // and A4's order has an empty code.
            click(tableScreen().findViewById(R.id.confirm_bt));               // then opened without
            settle();
            click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
            settle();
            settle();
            assertEquals("", TestHosts.pos.orderOf(4).get("code").getAsString());
        } finally {
            TestHosts.pos.finishTable(3);
            TestHosts.pos.finishTable(4);
            // garden is null if the test failed before the table existed; finishTable is skipped
            // then.
            if (garden != null) TestHosts.pos.finishTable(garden);
        }
    }

    @Test
    public void cancelOpeningLeavesTheTableClosed() throws Exception {
        TestHosts.pos.finishTable(4);
        start();
        choose(0, 3);                                                         // Hall, A4
        View confirm = tableScreen().findViewById(R.id.confirm_bt);
        click(confirm);
        settle();
        // While the dialog is open, confirm is not clickable, so a second open request cannot
        // start; cancelling makes it clickable again.
        assertFalse(confirm.isClickable());
        Dialog d = ShadowDialog.getLatestDialog();
        // Requests are counted here so only those after the cancel are searched for
        // MobileCancelOpenTable naming table 4.
        int sent = TestHosts.pos.receivedHttpRequests().size();
        click(d.findViewById(R.id.cancel));
        settle();
        assertFalse(d.isShowing());
        assertTrue(confirm.isClickable());
        assertFalse(TestHosts.pos.isTableOpen(4));
        boolean told = false;
        for (JsonObject r : TestHosts.pos.receivedHttpRequests().subList(sent, TestHosts.pos.receivedHttpRequests().size()))
            told |= r.toString().contains("MobileCancelOpenTable") && r.get("content").getAsString().contains("\"table_id\":4");
        assertTrue("the POS is told", told);
        // A table id of 0 means no table was entered.
        assertEquals(0, app.getTableId());
    }

    /** Open-table replies: 102 (opened meanwhile elsewhere) enters the table named in the reply. */
    @Test
    public void tableOpenedMeanwhileIsEntered() throws Exception {
        TestHosts.pos.finishTable(2);
        start();
        choose(0, 1);                                                         // Hall, A2
        click(tableScreen().findViewById(R.id.confirm_bt));
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The till opens A2 after the dialog shows but before ok. The app's open request thus
        // meets an open table, and the app enters it with the till's order id and 4 people.
        String orderId = TestHosts.pos.openTable(2, 4, "Boris");            // at the till, meanwhile
        try {
            click(d.findViewById(R.id.ok));
            settle();
            settle();
            assertEquals(2, app.getTableId());
            assertEquals("A2", a.table_tv.getText().toString().trim());
            assertEquals(orderId, app.getCurOrderId());
            assertEquals(4, app.getCurrentOrderPay().getPeople_num());
        } finally {
            TestHosts.pos.finishTable(2);
        }
    }

    @Test
    public void tableThePosCannotOpenIsRefusedAndConfirmWorksAgain() throws Exception {
        // Adds table 60, A9, to the cloud data and force-syncs so the app lists it, while the POS
        // does not have it. reload in finally restores the cloud data once the sync is done.
        JsonObject row = new JsonObject();                                   // known to the cloud only
        row.addProperty("id", 60);
        row.addProperty("table_name", "A9");
        row.addProperty("room", "Hall");
        row.addProperty("ordering", 0);
        synchronized (TestHosts.cloud) { TestHosts.cloud.data().getAsJsonArray("table").add(row); }
        try {
            TestHosts.sync(1);
        } finally {
            TestHosts.cloud.reload();
        }
        start();
        // A9 is the fifth Hall entry, after A1 to A4.
        choose(0, 4);                                                         // Hall, A9
        View confirm = tableScreen().findViewById(R.id.confirm_bt);
        click(confirm);
        settle();
        // The refusal shows this toast; confirm works again and no table is entered.
        assertEquals("The table can't open.", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isClickable());
        assertEquals(0, app.getTableId());
    }

    @Test
    public void addTableRefusesEmptyAndRepeatedNames() throws Exception {
        start();
        click(tableScreen().findViewById(R.id.addtable_btn));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AddTableDialog);
        // An empty name gives the input toast; a used name such as A1 gives the repeat toast, and
        // the dialog stays open.
        click(d.findViewById(R.id.btn_confirm));
        assertEquals(app.getString(R.string.toast_mainActivity_inputtablename), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.table_name)).setText("A1");
        click(d.findViewById(R.id.btn_confirm));
        assertEquals(app.getString(R.string.toast_inputtablename_dont_repeat), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.table_name)).setText("Garden 7");
        ((EditText) d.findViewById(R.id.peoplenum)).setText("99999999999");
        // An 11-digit people count is refused as in the open dialog; 2 is accepted and closes the
        // dialog.
        click(d.findViewById(R.id.btn_confirm));
        assertEquals(app.getString(R.string.toast_input_peoplenum), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.peoplenum)).setText("2");
        click(d.findViewById(R.id.btn_confirm));
        assertFalse(d.isShowing());
        settle();
        settle();
        // The POS created the table under a new id with an order for 2 people; it is closed in
        // finally before the local checks.
        Integer id = TestHosts.pos.tableIdByName("Garden 7");
        assertNotNull(id);
        try {
            assertEquals(2, TestHosts.pos.orderOf(id).get("number").getAsInt());
        } finally {
            TestHosts.pos.finishTable(id);
        }
        // The local row is marked appended, and the app has entered the new table and shows its
        // name.
        assertEquals(1, DBView.getInstance(app).querySingleTable(id).getIs_append());
        assertEquals((int) id, app.getTableId());
        assertEquals("Garden 7", a.table_tv.getText().toString().trim());
    }

    @Test
    public void tableScreenComesBackWhenTheActivityIsRecreated() throws Exception {
        // Built by hand, not by start(), so the controller is kept for recreate.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        TestHosts.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.toast_success_login)));
        settle();
        CountDownLatch gate = new CountDownLatch(1);                        // holds the table list answer back
        // AsyncTask.execute runs tasks one at a time, so tasks queued after this blocked one wait
        // until gate is counted down.
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... v) { try { gate.await(); } catch (InterruptedException e) {} return null; }
        }.execute();
        // Switching to about and then recreating rebuilds the activity and its fragments.
        // Releasing gate only afterwards makes the held answer arrive after the rebuild. The new
        // table screen must still list Hall's tables from the database.
        a.changeToAboutView();
        a = c.recreate().get();                                             // e.g. turned: the fragment is rebuilt
        gate.countDown();
        settle();                                                           // the answer reaches the old screen
        assertEquals(names(DBView.getInstance(app).queryTableByRoom("Hall")), spinnerItems(R.id.table_sp));
    }

    @Test
    public void orderCodeModeEntersTheTableByItsCode() throws Exception {
        // The setting and hasMenu 1 are both set before start, so the table screen shows the
        // order-code button.
        DBManager.getInstance(app).updateUisetCodes("order_code_mode", "1");   // the cloud setting
        app.setHasMenu(1);                                                      // and the login allow it
        TestHosts.pos.openTable(6, 2, "Anna");
        // The code the POS gave table 6's order is read back so it can be typed later.
        String code = TestHosts.pos.orderOf(6).get("order_code").getAsString();
        try {
            start();
            View ordercode = tableScreen().findViewById(R.id.ordercode_btn);
            assertEquals(View.VISIBLE, ordercode.getVisibility());
            click(ordercode);
            Dialog d = ShadowDialog.getLatestDialog();
            // An empty code gives the ordercode_edittext toast. An unknown code gives entercode
            // once the POS answers, and confirm stays usable.
            click(d.findViewById(R.id.btn_confirm));
            assertEquals(app.getString(R.string.ordercode_edittext), ShadowToast.getTextOfLatestToast());
            ((EditText) d.findViewById(R.id.order_code)).setText("123456");   // no table has it
            click(d.findViewById(R.id.btn_confirm));
            settle();
            assertEquals(app.getString(R.string.entercode), ShadowToast.getTextOfLatestToast());
            assertTrue(tableScreen().findViewById(R.id.confirm_bt).isClickable());

            click(tableScreen().findViewById(R.id.ordercode_btn));
            d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.order_code)).setText(code);
            click(d.findViewById(R.id.btn_confirm));
            settle();
        } finally {
            TestHosts.pos.finishTable(6);
        }
        // The matching code enters table 6 as both current and related table and stores the code.
        // It shows the code where the table name usually appears and opens the dishes tab.
        assertEquals(6, app.getTableId());
        assertEquals(6, app.getRelate_tableid());
        assertEquals(code, app.getCurOrderCode());
        assertEquals(code, a.table_tv.getText().toString().trim());
        assertEquals(R.id.dishes_rb, ((RadioGroup) a.findViewById(R.id.menu_rg)).getCheckedRadioButtonId());
    }

    /** MainActivity started, its timer's POS login done and the table list it asked for shown. */
    private void start() throws Exception {
        // The login toast appears off the test thread, so it is polled with waitFor before
        // settling the table list.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHosts.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.toast_success_login)));
        settle();
    }

    private View tableScreen() {
        // Fails at once if big_view holds another fragment, so checks never read the wrong screen.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.big_view);
        assertTrue(f instanceof SelectTablekFragment);
        return f.getView();
    }

    /**
     * Selects the room and runs the looper so the table spinner is refilled for that room, then
     * selects the table by position.
     */
    private void choose(int room, int table) {
        ((Spinner) tableScreen().findViewById(R.id.room_sp)).setSelection(room);
        idle();
        ((Spinner) tableScreen().findViewById(R.id.table_sp)).setSelection(table);
        idle();
    }

    /**
     * Reads every spinner entry, each cast to String, in adapter order.
     */
    private List<String> spinnerItems(int id) {
        Spinner s = (Spinner) tableScreen().findViewById(id);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) items.add((String) s.getItemAtPosition(i));
        return items;
    }

    private static List<String> names(List<Table> tables) {
        List<String> n = new ArrayList<>();
        for (Table t : tables) n.add(t.getM_tablename());
        return n;
    }

    /** A request as another device on the LAN sends it. */
    private static void postToPos(String method, JsonObject content) throws Exception {
        // Posts a form with method and URL-encoded JSON content to the POS host on loopback port
        // 5001. The reply must be 200, and its body stream is closed.
        HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:5001/").openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = h.getOutputStream()) {
            o.write(("method=" + method + "&content=" + URLEncoder.encode(content.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, h.getResponseCode());
        h.getInputStream().close();
    }
}
