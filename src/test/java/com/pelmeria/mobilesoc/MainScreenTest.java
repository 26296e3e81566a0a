package com.pelmeria.mobilesoc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.TestHosts;
import com.pelmeria.moc.CartFragmentNew;
import com.pelmeria.moc.DishesFragment2;
import com.pelmeria.model.Category;
import com.pelmeria.model.Dish;
import com.pelmeria.model.DishShow;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import java.math.BigDecimal;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen (tabs, categories, sliding menu, back, screen off/on) and the POS login, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application as loggedIn left it. c and a are set by start() or by the test itself, and
     * are used by the helpers.
     */
    private GlobalParam app;
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
        app = TestHosts.loggedIn();
    }

    @Test
    public void posLoginFromTimerMarksSoldOutDishes() throws Exception {
        TestHosts.pos.setSoldOut("3,5");
        try {
            start();
        } finally {
            TestHosts.pos.setSoldOut("");
        }
        assertTrue(app.getIsOnline());
        for (Dish d : app.getLsDish())
            assertEquals("dish " + d.getDish_id(), d.getDish_id() == 3 || d.getDish_id() == 5 ? 1 : 0, d.getSoldout());
        // The menu version is taken from the POS, whose usual value newerPosMenuVersionStartsSync
        // puts back as 3.
        assertEquals(3, app.getMenuversion());
    }

    @Test
    public void posBackAfterAFailedLoginIsLoggedInAgainByTheTimer() throws Exception {
        // Synced without start(), because the POS must already be down for the activity's first
        // login.
        TestHosts.sync(1);
        TestHosts.pos.stop();
        try {
            c = Robolectric.buildActivity(MainActivity.class).setup();
            a = c.get();
            waitToast(R.string.toast_failed_login);
        } finally {
            // Restarting in finally lets the timer's next attempt succeed, and later tests need
            // the POS running.
            TestHosts.pos.start();
        }
        waitToast(R.string.toast_success_login);
        assertTrue(app.getIsOnline());
        // Drains the tasks that the successful login queued.
        settle();
    }

    @Test
    public void startMakesTheSocketLinkFromTheStoredAddress() throws Exception {
        int logins = socketLogins();
        start();
        // The link is up once the POS has seen one more socket login and the app holds a client
        // socket that is not closed.
        TestHosts.waitFor(() -> socketLogins() == logins + 1 && app.getSoClient() != null && !app.getSoClient().isClosed());
        TestHosts.pos.pushActivecodeSetting("1,0,1");                    // a push reaches the app
        TestHosts.waitFor(() -> app.getUiSet().getAutocode() == 1);
        // Destroying the activity closes its socket link here, instead of leaving it open until
        // the next test's fresh().
        c.pause().stop().destroy();
    }

    private static int socketLogins() {
        int n = 0;
        // Counts the socket messages the POS received whose method is login.
        for (JsonObject m : TestHosts.pos.receivedSocketMessages()) if ("login".equals(m.get("method").getAsString())) n++;
        return n;
    }

    @Test
    public void newerPosMenuVersionStartsSync() throws Exception {
        // The POS now reports a version newer than the synced data, so the activity starts
        // Synclocaldata. The finally block puts 3 back.
        TestHosts.pos.setMenuVersion(4);
        try {
            TestHosts.sync(1);
            c = Robolectric.buildActivity(MainActivity.class).setup();
            TestHosts.waitFor(() -> {                                    // (a permission request is started too)
                // Each poll drains every started intent, since another activity may be queued
                // ahead of the sync.
                for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null; )
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(Synclocaldata.class.getName())) return true;
                return false;
            });
        } finally {
            TestHosts.pos.setMenuVersion(3);
        }
        // When a sync is started instead, the login success toast is not shown.
        assertFalse(ShadowToast.showedToast(c.get().getString(R.string.toast_success_login)));
    }

    @Test
    public void unreachablePosFailsThenNewIpFromSettingsConnects() throws Exception {
        // The stored address is replaced before syncing, so the activity's first POS login fails.
        DBManager.getInstance(app).updateNetWorkip("pos.invalid");   // a name that resolves nowhere
        TestHosts.sync(1);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        waitToast(R.string.toast_failed_login);
        assertFalse(app.getIsOnline());

        click(a.findViewById(R.id.setting_rb));
        View settings = fragment().getView();
        click(settings.findViewById(R.id.net_setting_rl));
        ((EditText) settings.findViewById(R.id.netset_ip_et)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.netset_port_et)).setText("8900");
        click(settings.findViewById(R.id.networkset_conservebtn));
        waitToast(R.string.toast_success_login);
        assertTrue(app.getIsOnline());
        settle();
        c.pause().stop().destroy();                                 // closes the socket link the new IP opened
        // Runs what the destroy posted to the looper.
        idle();
    }

    @Test
    public void pendingServiceCallsListedAndClosed() throws Exception {
        // Two service calls waiting at the POS are expected to be listed in callDialog once
        // start() is done.
        TestHosts.pos.addServiceCall("Hall", "A2", "Call waiter");
        TestHosts.pos.addServiceCall("Terrace", "T1", "Bill please");
        start();
        TestHosts.waitFor(() -> a.callDialog != null && a.callDialog.isShowing());
        String text = ((TextView) a.callDialog.findViewById(R.id.textView1)).getText().toString();
        // Each call is one line: room:table, two tabs, the request, then a newline.
        assertTrue(text, text.contains("Hall:A2\t\tCall waiter\n"));
        assertTrue(text, text.contains("Terrace:T1\t\tBill please\n"));
        click(a.callDialog.findViewById(R.id.ok));
        assertFalse(a.callDialog.isShowing());
        // After OK the local table of pending calls must be empty.
        assertTrue(DBView.getInstance(app).getOrderPayServiceNew().isEmpty());
    }

    @Test
    public void tabsSwitchScreensBehindTheirGuards() throws Exception {
        // No sync and no POS login have run yet, so the guard keeps the settings tab even when the
        // tables tab is clicked.
        c = Robolectric.buildActivity(MainActivity.class).setup();   // no data yet: every tab stays on settings
        click(c.get().findViewById(R.id.user_rb));
        assertEquals(R.id.setting_rb, checkedTab(c.get()));
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.big_view) instanceof SettingFragment);
        // This first activity is destroyed before start() builds a second one with data.
        c.pause().stop().destroy();

        start();
        assertTrue(fragment() instanceof SelectTablekFragment);
        // With no table chosen, both the dishes and the cart tabs send the user back to the table
        // list.
        for (int tab : new int[] {R.id.dishes_rb, R.id.mydish_rb}) {   // no table yet: back to the tables
            click(a.findViewById(tab));
            assertEquals(R.id.user_rb, checkedTab(a));
            assertTrue(fragment() instanceof SelectTablekFragment);
        }
        click(a.findViewById(R.id.setting_rb));
        assertTrue(fragment() instanceof SettingFragment);
        click(a.findViewById(R.id.user_rb));
        assertTrue(fragment() instanceof SelectTablekFragment);

        // The POS marks table 1 as open for 2 guests, so confirm enters it and switches to the
        // dishes tab. finishTable frees it for later tests.
        TestHosts.pos.openTable(1, 2, "Anna");
        try {
            click(fragment().getView().findViewById(R.id.confirm_bt));   // Hall, A1: open, entered
            settle();
        } finally {
            TestHosts.pos.finishTable(1);
        }
        assertEquals(R.id.dishes_rb, checkedTab(a));
        assertTrue(fragment() instanceof DishesFragment2);
        click(a.findViewById(R.id.mydish_rb));
        assertTrue(fragment() instanceof CartFragmentNew);
        click(a.findViewById(R.id.dishes_rb));
        assertTrue(fragment() instanceof DishesFragment2);
    }

    @Test
    public void slidingMenuCategoryShowsItsDishes() throws Exception {
        TestHosts.pos.openTable(1, 2, "Anna");
        try {
            start();
            click(fragment().getView().findViewById(R.id.confirm_bt));   // Hall, A1: open, entered
            settle();
        } finally {
            TestHosts.pos.finishTable(1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the menu is built 5 s after start
        click(fragment().getView().findViewById(R.id.dish_menu_bt));
        assertTrue(a.menu_page.isShown());
        ListView list = (ListView) a.menu_page.findViewById(R.id.category_listview);
        // One row for each category that is valid at the current time.
        assertEquals(app.getLsCategoriesByTime().size(), list.getAdapter().getCount());
        int soups = -1;
        // The soups row is found by category id 2 rather than by position, because the list order
        // is not asserted.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Category) list.getAdapter().getItem(i)).getCategory_id() == 2) soups = i;
        // The row is built from the adapter so that its button can be clicked.
        View row = list.getAdapter().getView(soups, null, list);
        assertEquals("Soups & drinks", ((TextView) row.findViewById(R.id.category_button)).getText().toString());
        click(row.findViewById(R.id.category_button));
        assertFalse(a.menu_page.isShown());
        ListView dishes = (ListView) fragment().getView().findViewById(R.id.dish_list);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < dishes.getAdapter().getCount(); i++) ids.add(((DishShow) dishes.getAdapter().getItem(i)).getDish_id());
        // Only dishes of category 2 remain, compared sorted because their order is not asserted.
        assertEquals(Arrays.asList(4, 5, 6, 8), sorted(ids));
    }

    @Test
    public void backTwiceExits() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The security manager is replaced so that System.exit throws instead of ending the JVM.
        // Every other permission is allowed, including putting the old manager back.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exit = null;
        try {
            // Three presses 2.2 s apart each only show the toast, so the window for a double press
            // is shorter than 2.2 s.
            for (int i = 0; i < 3; i++) {                                   // each press 2.2 s after the last
                if (i > 0) Thread.sleep(2200);
                ShadowToast.reset();
                a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
                assertEquals(a.getString(R.string.toast_doubleback_close), ShadowToast.getTextOfLatestToast());
                assertFalse(a.isFinishing());
            }
            try {
                // A fourth press right after the third exits with status 0, which arrives here as
                // the SecurityException's message.
                a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            } catch (SecurityException e) {
                exit = e.getMessage();
            }
        } finally {
            // Put back in finally, so a failed assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(old);
        }
        assertEquals("the second back press exits", "exit 0", exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void screenOffThenOnBackToTablesAndNewPosLogin() throws Exception {
        TestHosts.pos.openTable(5, 2, "Anna");
        try {
            start();
            // Room index 1, table index 0 is the table the POS opened as id 5.
            choose(1, 0);                                                 // Terrace, T1
            click(fragment().getView().findViewById(R.id.confirm_bt));
            settle();
        } finally {
            TestHosts.pos.finishTable(5);
        }
        assertEquals(5, app.getTableId());
        assertEquals(View.VISIBLE, a.table_tv.getVisibility());
        // Counts login calls that reached the POS over HTTP before the screen goes off.
        int logins = count("login");
        ShadowToast.reset();

        // Pause, screen off, idle, screen on, resume is the order of a device going to sleep and
        // waking. After it the app is expected to drop the table and log in to the POS once more.
        c.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        c.resume();
        waitToast(R.string.toast_success_login);
        assertEquals(logins + 1, count("login"));
        assertEquals(0, app.getTableId());
        assertEquals(View.GONE, a.table_tv.getVisibility());
        assertEquals(R.id.user_rb, checkedTab(a));
        assertTrue(fragment() instanceof SelectTablekFragment);
    }

    /** Menu times and happy hours apply on their days (everyday or a weekday range) and within their hours. */
    @Test
    public void menuTimeAndHappyHourWindows() throws Exception {
        // Indexed so that Calendar.SUNDAY (1) maps to 0. Tomorrow wraps: on Saturday dow is 7 and
        // 7 % 7 gives Sunday.
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = days[dow - 1], tomorrow = days[dow % 7];
        JsonObject data = TestHosts.cloud.data();
        try {
            synchronized (TestHosts.cloud) {
                // Lunch is limited to today, so it applies at every time checked below.
                JsonObject lunch = data.getAsJsonArray("menu_time").get(1).getAsJsonObject();   // 11:30-14:30
                lunch.addProperty("from_day", today);
                lunch.addProperty("to_day", today);
                // Menu time 3 covers the whole day, but only tomorrow.
                data.getAsJsonArray("menu_time").add(row("id", 3, "from_time", "00:00", "to_time", "23:59", "from_day", tomorrow, "to_day", tomorrow));
                // Menu time 4 runs from 22:00 over midnight to 02:00 on every day.
                data.getAsJsonArray("menu_time").add(row("id", 4, "from_time", "22:00", "to_time", "02:00", "from_day", "everyday", "to_day", "everyday"));
                data.getAsJsonArray("category").add(row("id", 4, "category_name", "Tomorrow", "category_order", 4, "linked_menu_time", 3, "ordering", 0));
                data.getAsJsonArray("category").add(row("id", 5, "category_name", "Night", "category_order", 5, "linked_menu_time", 4, "ordering", 0));
                // The existing happy hour for dish 5 is limited to today. The new one for dish 6
                // lasts all day, but only tomorrow.
                JsonObject happy = data.getAsJsonArray("happy_hour").get(0).getAsJsonObject();   // dish 5 at 2.0, 16:00-18:00
                happy.addProperty("start_date", today);
                happy.addProperty("end_date", today);
                data.getAsJsonArray("happy_hour").add(row("id", 2, "user_id", 1001, "dish_id", 6, "price", 1.0, "start_time", "00:00",
                        "end_time", "23:59", "start_date", tomorrow, "end_date", tomorrow));
            }
            // The edited data reaches the local database only through this sync. reload then
            // restores the file's data for later tests.
            TestHosts.sync(1);
        } finally {
            TestHosts.cloud.reload();
        }
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Categories 1 and 2 show at every time. 3 shows only inside lunch, at 12:00 but not at
        // 15:00. 4 never shows, since its day is tomorrow. 5 shows from 22:00 over midnight, so
        // 23:00 and 01:30 count and 02:00 does not.
        assertEquals(Arrays.asList(1, 2, 3), categoriesAt(12, 0));
        assertEquals(Arrays.asList(1, 2), categoriesAt(15, 0));
        assertEquals(Arrays.asList(1, 2, 5), categoriesAt(23, 0));
        assertEquals(Arrays.asList(1, 2, 5), categoriesAt(1, 30));
        assertEquals(Arrays.asList(1, 2), categoriesAt(2, 0));
        // At 17:00 dish 5 takes today's happy price of 2.0. Dish 6 keeps 2.5, because its happy
        // hour is tomorrow. At 19:00 dish 5 is back at 3.0. compareTo ignores scale, so 2.0 equals
        // 2.00.
        assertEquals(0, new BigDecimal("2.0").compareTo(priceAt(17, 0, 5)));
        assertEquals(0, new BigDecimal("2.5").compareTo(priceAt(17, 0, 6)));
        assertEquals(0, new BigDecimal("3.0").compareTo(priceAt(19, 0, 5)));
    }

    private List<Integer> categoriesAt(int h, int m) {
        // Runs the activity's time filter for the given moment, then reads the filtered list the
        // app keeps.
        a.renvoatelsCategoryByTime(at(h, m));
        List<Integer> ids = new ArrayList<>();
        for (Category cat : app.getLsCategoriesByTime()) ids.add(cat.getCategory_id());
        return sorted(ids);
    }

    private BigDecimal priceAt(int h, int m, int dishId) {
        a.resetDishPriceByTime(at(h, m));
        // Reads the price after the activity has reset the dish prices for that time. It returns
        // null when no dish has the id.
        for (Dish d : app.getLsDish()) if (d.getDish_id() == dishId) return d.getDish_price();
        return null;
    }

    /**
     * Today's date at h:m:00 as Unix seconds. The milliseconds are not cleared, but dividing by
     * 1000 drops them.
     */
    private static long at(int h, int m) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    private static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        // Alternating key and value pairs. Numbers use Gson's Number overload; any other value is
        // cast to String.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        }
        return o;
    }

    private static List<Integer> sorted(List<Integer> l) {
        // Sorts a copy, so the caller's list is left as it was.
        List<Integer> s = new ArrayList<>(l);
        Collections.sort(s);
        return s;
    }

    /** Synced data, MainActivity started, its timer's POS login done and the table list it asked for shown. */
    private void start() throws Exception {
        TestHosts.sync(1);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        // The success toast means the timer's POS login has finished.
        waitToast(R.string.toast_success_login);
        // settle then lets the table list request queued by that login post its result.
        settle();
    }

    private void choose(int room, int table) {
        View v = fragment().getView();
        ((Spinner) v.findViewById(R.id.room_sp)).setSelection(room);
        // The looper runs between the two selections, so the room's listener has run before the
        // table is picked.
        idle();
        ((Spinner) v.findViewById(R.id.table_sp)).setSelection(table);
        idle();
    }

    private Fragment fragment() {
        // The fragment shown in the big_view container is the current screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.big_view);
    }

    private static int checkedTab(MainActivity m) {
        return ((RadioGroup) m.findViewById(R.id.menu_rg)).getCheckedRadioButtonId();
    }

    private static int count(String method) {
        int n = 0;
        // Requests without a method field are skipped.
        for (JsonObject r : TestHosts.pos.receivedHttpRequests())
            if (r.has("method") && method.equals(r.get("method").getAsString())) n++;
        return n;
    }

    private void waitToast(final int res) throws Exception {
        // showedToast looks at every toast since the last reset, not only the latest one.
        TestHosts.waitFor(() -> ShadowToast.showedToast(app.getString(res)));
    }

    static void click(View v) {
        // Clicks, then idles the looper so that work posted by the listener has run before the
        // caller asserts.
        v.performClick();
        idle();
    }

    /** Waits until the AsyncTasks queued so far (serial executor) have posted their results, and runs them. */
    static void settle() throws Exception {
        // A one-element array serves as a flag that the anonymous task can set.
        final boolean[] done = {false};
        // A no-op task queued after the others. On the serial executor its onPostExecute runs only
        // after theirs has been posted.
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... v) { return null; }
            @Override protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        TestHosts.waitFor(() -> done[0]);
    }

    static void idle() {
        // Runs only what is already due; the looper clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
