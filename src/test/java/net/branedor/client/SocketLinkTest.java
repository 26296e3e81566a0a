package net.branedor.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelmeria.TestHosts;
import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.mobilesoc.Synclocaldata;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.moc.CartFragmentNew;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.stubs.PosStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.branedor.protocols.json.RemoteCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The POS socket link (job 31): what the POS pushes and what the app sends, with the POS stand-in's socket. */
@RunWith(RobolectricTestRunner.class)
public class SocketLinkTest {
    GlobalParam app;
    PosStandIn pos;
    ActivityController<MainActivity> controller;
    MainActivity a;
    /**
     * This is the link made by setUp's settings save; tests send through it as the app would.
     */
    SmartLobbyClient client;

    /** A new user's start (MainActivity makes the link), then the POS address saved in the settings: ReadySocket makes it anew. */
    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
        app = TestHosts.loggedIn();
        pos = TestHosts.pos;
        TestHosts.sync(1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // The start-up HTTP login is logged as ConnSuccessMessage. Both it and the online state
        // must be in place before the settings are touched.
        TestHosts.waitFor(() -> app.getIsOnline() && logs("ConnSuccessMessage") > 0);
        // This lets the table list asked for at start be shown, so it cannot land mid-test.
        settle();
        final int logins = count("login"), httpLogins = logs("ConnSuccessMessage");
        tab(R.id.setting_rb);
        a.findViewById(R.id.networkset_conservebtn).performClick();
        // the socket login is answered (onLogin: printers online) and the HTTP login kept as it was
        TestHosts.waitFor(() -> count("login") > logins && app.isbPrnOnline() && logs("ConnSuccessMessage") > httpLogins);
        settle();
        // The client is read after the save, because the one made at start has been replaced.
        client = app.getSoClient();
        assertFalse(client.isClosed());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            settle();   // no table list answer may reach the next test's looper
            // The activity is destroyed only if a test has not already done so and set controller
            // to null.
            controller.pause().stop().destroy();
        }
        // CartFragmentNew never unregisters its broadcast receiver: later tests must not wake this test's carts
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static instance null, the next getInstance builds a new manager with no
        // receivers.
        instance.set(null, null);
    }

    @Test
    public void savingAgainReplacesTheLinkAndActivityEndClosesIt() throws Exception {
        final int before = pos.socketClientCount(), httpLogins = logs("ConnSuccessMessage");
        a.ReadySocket();   // as the settings' save calls it
        // ReadySocket closes the old client before it returns, so this holds with no wait.
        assertTrue(client.isClosed());
        final SmartLobbyClient second = app.getSoClient();
        assertNotSame(client, second);
        // The count returns to its old value because the old connection dropped and the new one
        // connected. The new link also triggers another HTTP login.
        TestHosts.waitFor(() -> pos.socketClientCount() == before && logs("ConnSuccessMessage") > httpLogins);
        assertFalse(second.isClosed());
        settle();
        controller.pause().stop().destroy();
        // controller is set to null so tearDown does not destroy the activity a second time.
        controller = null;
        assertTrue(second.isClosed());
        TestHosts.waitFor(() -> pos.socketClientCount() == before - 1);
    }

    @Test
    public void printerPushUpdatesPrintersAndMainPrinter() throws Exception {
        // In this payload, printers are separated by ';', each given as id, address and type, and
        // the last field is the main printer id (2).
        pos.pushSyncPrinter("1,192.0.2.99,Text;2,192.0.2.98,Raster;2");
        TestHosts.waitFor(() -> app.getMainPrinter() != null && app.getMainPrinter().getPrinter_id() == 2);
        assertEquals("192.0.2.99", app.GetPrinterById(1).getPrinter_ip());
        assertEquals("Text", app.GetPrinterById(1).getPrinter_type());
        assertEquals("Raster", app.GetPrinterById(2).getPrinter_type());
        // The push is also stored: the printer table and uiset's main printer id in the database.
        assertEquals("192.0.2.99", DBView.getInstance(a).queryPrinter().get(0).getPrinter_ip());
        assertEquals(2, DBView.getInstance(a).queryUiset().getMainprintid());
        // empty content: no printer and no main printer change
        pos.pushSyncPrinter("");
        // This is a barrier: it waits until the empty push has been handled, so the asserts below
        // see its effect.
        handled();
        assertEquals(2, app.getMainPrinter().getPrinter_id());
        assertEquals("192.0.2.99", app.GetPrinterById(1).getPrinter_ip());
    }

    @Test
    public void activecodeSettingPushUpdatesUiset() throws Exception {
        // As the asserts show, the three fields set autocode, rndcode and printcode in that order.
        pos.pushActivecodeSetting("1,0,1");
        TestHosts.waitFor(() -> app.getUiSet().getAutocode() == 1);
        assertEquals(0, app.getUiSet().getRndcode());
        assertEquals(1, app.getUiSet().getPrintcode());
        // The values must reach the database as well as the in-memory uiset.
        assertEquals(1, DBView.getInstance(a).queryUiset().getAutocode());
        assertEquals(1, DBView.getInstance(a).queryUiset().getPrintcode());
    }

    @Test
    public void tableOrderPushLoadsCart() throws Exception {
        // The table is opened with 2 people and 2 x dish 1, so the cart holds one line with number
        // 2.
        String orderId = enterTable(3);
        assertEquals(1, app.getOrderInCart().size());
        OrderDetail od = app.getOrderInCart().get(0);
        assertEquals(1, od.getDish_id());
        assertEquals(2, od.getNumber());
        assertEquals(orderId, od.getOrder_id());
        assertEquals(2, app.getInitDishNum());
        assertEquals(2, app.getCurrentOrderPay().getPeople_num());
        // Entering a table switches to the dishes tab and shows the table's label.
        assertEquals(R.id.dishes_rb, ((RadioGroup) a.findViewById(R.id.menu_rg)).getCheckedRadioButtonId());
        assertEquals("A3", ((TextView) a.findViewById(R.id.table_tv)).getText().toString().trim());
    }

    @Test
    public void orderResultFailShowsToastAndSuccEmptiesCart() throws Exception {
        String orderId = enterTable(4);
        showCart();
        pos.setNextOrderError("105");
        client.sendOrderMessage(lines(2, 1), 100, BigDecimal.ZERO, orderId, 4, 0, 0, "");
        TestHosts.waitFor(() -> a.getString(R.string.toast_posbill).equals(ShadowToast.getTextOfLatestToast()));
        // The failed order added nothing at the POS: only the till's line is there.
        assertEquals(1, pos.orderOf(4).getAsJsonArray("detail").size());
        assertEquals(1, app.getOrderInCart().size());

        // The same order is sent again and now accepted, so the app leaves the table and returns
        // to the user tab.
        client.sendOrderMessage(lines(2, 1), 100, BigDecimal.ZERO, orderId, 4, 0, 0, "");
        TestHosts.waitFor(() -> ((RadioGroup) a.findViewById(R.id.menu_rg)).getCheckedRadioButtonId() == R.id.user_rb);
        assertEquals(2, pos.orderOf(4).getAsJsonArray("detail").size());
        // After success the cart is either null or empty.
        assertTrue(app.getOrderInCart() == null || app.getOrderInCart().isEmpty());
        assertEquals(0, app.getTableId());
    }

    @Test
    public void cancelTablePushEmptiesCart() throws Exception {
        String orderId = enterTable(5);
        JsonObject other = new JsonObject();   // another table's cancel leaves this one alone
        other.addProperty("method", "cancelTable");
        other.addProperty("tableId", 6);
        pos.pushToAll(other);
        // This barrier makes sure the other table's cancel was handled before the asserts check it
        // changed nothing.
        handled();
        assertEquals(orderId, app.getCurOrderId());
        assertEquals(1, app.getOrderInCart().size());

        // Cancelling table 5 must clear the current order id to "" and set the cart and order pay
        // to null.
        client.sendCancelTable(orderId, "0", "5", "", "Anna");
        TestHosts.waitFor(() -> "".equals(app.getCurOrderId()));
        assertNull(app.getOrderInCart());
        assertNull(app.getCurrentOrderPay());
        assertEquals(0, app.getInitDishNum());
        assertFalse(pos.isTableOpen(5));
    }

    @Test
    public void menuTimeAndHappyHourPushesRecomputeLists() throws Exception {
        // The list is emptied first, so the wait can pass only once the push has recomputed it.
        app.setLsCategoriesByTime(new ArrayList<>());
        pos.pushRefreshMenuTime();
        TestHosts.waitFor(() -> !app.getLsCategoriesByTime().isEmpty());

        int lang = app.getCurlanguage();
        DBManager.getInstance(a).updateDishPrice(1, new BigDecimal("99"), lang);
        // Dish 1's price is raised to 99 and the list reloaded, so only the happy-hour push can
        // bring it to 8.5. compareTo ignores scale, so 8.50 matches too.
        app.setLsDish(DBView.getInstance(a).queryAllDish(lang));
        pos.pushRefreshHappyHour();
        TestHosts.waitFor(() -> new BigDecimal("8.5").compareTo(app.getDishByDishid(1).getDish_price()) == 0);
    }

    @Test
    public void syncDataPushStartsDataRefresh() throws Exception {
        // This drains activities started earlier, so the next one found is the one started by the
        // push.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        pos.pushSyncData("menu");
        final Intent[] started = new Intent[1];
        // The lambda stores the intent it finds so the assert can read its component.
        TestHosts.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Synclocaldata.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void kitchenPrintIsSentToPos() throws Exception {
        enterTable(1);
        CartFragmentNew cart = showCart();
        OrderDetail added = new OrderDetail();   // a new line (status 0), as a dish tap adds it
        added.setDish_id(1);
        added.setDish_name("Beef pelmeni");
        added.setDish_printid(1);
        added.setNumber(3);
        added.setPrice(new BigDecimal("25.5"));
        added.setDish_discount(100);
        added.setShow(true);
        app.AppendCart(added);
        // The count is taken before printing, so the wait looks for a new PrintKitchenMessage.
        final int before = count("PrintKitchenMessage");
        // The cart lines are grouped by printer id before printing is asked for.
        cart.odGroupByPrintid(app.getOrderInCart());
        cart.printOrderForm();
        TestHosts.waitFor(() -> count("PrintKitchenMessage") > before);
        // The latest PrintKitchenMessage is the one this print sent.
        JsonObject m = last("PrintKitchenMessage");
        assertEquals(1, m.get("printid").getAsInt());
        assertEquals("A1", m.get("table").getAsString());
        assertEquals(app.getMycompany().getName(), m.get("company").getAsString());
        assertEquals(1, m.getAsJsonArray("menu").size());   // the line already sent (status -1) is not printed again
        // The printed line is the added one, with its number 3.
        assertEquals(3, m.getAsJsonArray("menu").get(0).getAsJsonObject().get("number").getAsInt());
    }

    @Test
    public void portOutOfRangeIsAFailedConnection() throws Exception {
        final int httpLogins = logs("ConnSuccessMessage");
        DBManager.getInstance(a).updateNetWorkport("99999");   // the settings accept it
        a.ReadySocket();
        // 99999 is outside the 0-65535 TCP port range, so connecting fails and onConnectFail is
        // logged under that tag. The HTTP login still runs again.
        TestHosts.waitFor(() -> !ShadowLog.getLogsForTag("onConnectFail:").isEmpty() && logs("ConnSuccessMessage") > httpLogins);
        assertTrue(app.getSoClient().isClosed());
        // The table list from that HTTP login must be shown before the test ends.
        settle();
    }

    @Test
    public void orderChangedOnAnotherDeviceRefreshesCartAndKeepsUnsentLines() throws Exception {
        // Finishing first reopens table 2 fresh, with 2 people and no till lines.
        pos.finishTable(2);
        final String orderId = pos.openTable(2, 2, "Anna");
        client.sendAskTableInfo("2");
        TestHosts.waitFor(() -> app.getTableId() == 2 && orderId.equals(app.getCurOrderId()));
        showCart();   // the cart registers its own "updateOrderInfo" listener beside MainActivity's
        OrderDetail unsent = new OrderDetail();                 // added here, not sent yet
        unsent.setNum(app.GetMaxOrderDetailNum());
        unsent.setDish_id(6);
        unsent.setNumber(1);
        unsent.setDish_price(new BigDecimal("4"));              // priced as a tapped dish is: the reloaded cart totals it
        unsent.setDish_addition_price(BigDecimal.ZERO);
        unsent.setExtra_price(BigDecimal.ZERO);
        unsent.setPrice(new BigDecimal("4"));
        app.AppendCart(unsent);
        final int before = count("mobileRefreshCartData");
        pos.pushUpdateOrderInfo(app.getTheAndroidId(), orderId, 2);   // this device's own change: ignored
        // The till adds 1 x dish 2 to the order before the other device's push.
        pos.orderAtTill(2, 2, 1);
        pos.pushUpdateOrderInfo("other-device", orderId, 2);
        TestHosts.waitFor(() -> count("mobileRefreshCartData") > before);
        // Exactly one refresh was asked for, so the push carrying this device's own id sent none.
        assertEquals(before + 1, count("mobileRefreshCartData"));
        assertEquals(2, last("mobileRefreshCartData").get("tableId").getAsInt());
        // the POS answers with cartData: the till's new line is loaded beside the unsent one (1 + 1 dishes)
        TestHosts.waitFor(() -> app.getInitDishNum() == 2);
        // The refresh keeps the same table and order.
        assertEquals(orderId, app.getCurOrderId());
        assertEquals(2, app.getTableId());
        assertTrue(app.getOrderInCart().contains(unsent));
        // The cart holds the till's new line beside the unsent one, two lines in all.
        assertEquals(2, app.getOrderInCart().size());
    }

    @Test
    public void framingDispatchAndUnknownMethod() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            final List<String> calls = new CopyOnWriteArrayList<>();
            // The anonymous subclass records heartbeat calls and disconnects, so the test can see
            // which lines were dispatched.
            BraneDorClient c = new BraneDorClient("127.0.0.1", server.getLocalPort()) {
                @Override public void heartbeat(JsonObject p) { calls.add("heartbeat " + p.get("n").getAsInt()); }
                @Override protected void onDisconnect(String m) { calls.add("disconnect"); }
            };
            c.send(new RemoteCall("first"));   // queued before the connection is up
            RemoteCall second = new RemoteCall("second");
            // JSON encoding escapes the newline inside the value, so one message stays on one
            // line.
            second.put("text", "a\nb");
            c.send(second);
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                // Messages arrive in send order, one JSON object per line, as the exact strings
                // show.
                assertEquals("{\"method\":\"first\"}", in.readLine());
                assertEquals("{\"method\":\"second\",\"text\":\"a\\nb\"}", in.readLine());
                OutputStream out = s.getOutputStream();
                // unknown method, not JSON, empty line and no method are skipped; a line may come in pieces
                out.write("{\"method\":\"noSuchMethod\"}\nnot json\n\n{\"n\":0}\n{\"method\":\"heartbeat\",\"n\":1}\n{\"meth"
                        .getBytes(StandardCharsets.UTF_8));
                // The last message is split across two flushed writes, so the reader must join the
                // pieces up to the newline.
                out.flush();
                out.write("od\":\"heartbeat\",\"n\":2}\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                TestHosts.waitFor(() -> calls.size() == 2);
                // Only the two heartbeats are dispatched, in order. The skipped lines neither
                // produce a call nor close the link.
                assertEquals(List.of("heartbeat 1", "heartbeat 2"), calls);
            }
            // Closing the accepted socket ends the stream; the client then reports onDisconnect
            // and counts as closed.
            TestHosts.waitFor(() -> calls.contains("disconnect"));
            assertTrue(c.isClosed());
        }
    }

    // ---- helpers ----

    private void tab(int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs what the click queued, such as the tab's fragment switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until each table list the app asked the POS for (at start, after each HTTP login) has been shown. */
    private void settle() throws Exception {
        // When the getTableInfo and changeToAboutView2 log lines are equal in number, every
        // asked-for table list has been shown.
        TestHosts.waitFor(() -> logs("getTableInfo") == logs("changeToAboutView2"));
    }

    private static int logs(String msg) {
        int n = 0;
        // Only entries whose message equals the text exactly are counted; messages that merely
        // contain it are not.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (msg.equals(l.msg)) n++;
        return n;
    }

    /** Pushes an active-code setting and waits for it: what the POS pushed before it has been handled. */
    private void handled() throws Exception {
        pos.pushActivecodeSetting("1,1,1");
        TestHosts.waitFor(() -> app.getUiSet().getAutocode() == 1);
    }

    private CartFragmentNew showCart() throws Exception {
        tab(R.id.mydish_rb);
        // The fragment switch may not be done right after the click, so the test waits for the
        // cart to be in big_view.
        TestHosts.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.big_view) instanceof CartFragmentNew);
        return (CartFragmentNew) a.getSupportFragmentManager().findFragmentById(R.id.big_view);
    }

    /** Opens the table at the POS with 2 x dish 1 and enters it by the POS's tableInfo answer (the dishes tab shows). */
    private String enterTable(final int tid) throws Exception {
        // The table is finished first, so it opens fresh without lines from an earlier test.
        pos.finishTable(tid);
        final String orderId = pos.openTable(tid, 2, "Anna");
        pos.orderAtTill(tid, 1, 2);
        client.sendAskTableInfo("" + tid);
        TestHosts.waitFor(() -> app.getTableId() == tid && orderId.equals(app.getCurOrderId()));
        return orderId;
    }

    private static JsonArray lines(int dishId, int number) {
        JsonObject l = new JsonObject();
        // dishid and number are given as JSON strings, not numbers.
        l.addProperty("dishid", "" + dishId);
        l.addProperty("number", "" + number);
        JsonArray a = new JsonArray();
        a.add(l);
        return a;
    }

    private int count(String method) {
        int n = 0;
        // Each received message is matched by its "method" field.
        for (JsonObject m : pos.receivedSocketMessages()) if (method.equals(m.get("method").getAsString())) n++;
        return n;
    }

    private JsonObject last(String method) {
        JsonObject found = null;
        // Later matches overwrite earlier ones, so the last one wins; null means none was
        // received.
        for (JsonObject m : pos.receivedSocketMessages()) if (method.equals(m.get("method").getAsString())) found = m;
        return found;
    }
}
