/*
 * Drives the settings tab of MainActivity under Robolectric against the hosts in TestHosts, one
 * scenario per test: refreshing data behind a password, checking and saving the POS address,
 * listing printers, binding an operator, and logging out with and without network. Every test
 * starts from setUp, which resets the hosts, logs in, runs a force sync, starts MainActivity and
 * waits for its start-up table list. It then taps the settings tab and keeps the fragment's root
 * in the view field. The click, type and toast helpers all work on that view, and click flushes
 * the main looper, so the UI effect of each tap is in place before the asserts. Steps that finish
 * on other threads are awaited with TestHosts.waitFor or drainAsyncTasks instead.
 */
package com.pelmeria.mobilesoc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.TestHosts;
import com.pelmeria.model.Dish;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;

import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's jobs, through SettingFragment inside MainActivity, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application object returned by the login; tests read and set session state on it and pass it
     * to DBView.
     */
    private GlobalParam app;
    /**
     * The controller is kept, not just the activity, so tests can pause, resume, stop and destroy
     * it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the fragment in R.id.big_view; click and type look ids up here, so it must be
     * fetched again whenever that fragment is replaced, as bindOperatorWithOwnPassword does.
     */
    private View view;

    @Before
    public void setUp() throws Exception {
        // fresh runs before loggedIn and sync so each test starts from the same data, whatever
        // earlier tests added.
        TestHosts.fresh();
        app = TestHosts.loggedIn();
        // The force sync fills the local database; without it MainActivity shows the settings
        // screen at once, as StartTest checks.
        TestHosts.sync(1);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();                                             // the start's table list, then the tab
        // The tab button swaps the fragment; the idle after it runs the transaction so
        // findFragmentById returns the settings fragment.
        main.get().findViewById(R.id.setting_rb).performClick();
        idle();
        view = main.get().getSupportFragmentManager().findFragmentById(R.id.big_view).getView();
        // Confirms that big_view now holds the settings screen before any test relies on view.
        assertNotNull(view.findViewById(R.id.logout_bt));
    }

    @Test
    public void refreshDataBehindManagerPassword() throws Exception {
        // The refresh panel expands in place; the taps below go through the password rules: empty
        // input is refused, a level-1 password is refused as wrong, and a level-2 one is accepted.
        click(R.id.refresh_rl);
        assertEquals(View.VISIBLE, view.findViewById(R.id.refresh_ll).getVisibility());
        click(R.id.refresh_ok_btn);
        assertToast(R.string.toast_protectuipwd_inputpwd);
        type(R.id.password_et, "1111");                       // Anna, level 1
        click(R.id.refresh_ok_btn);
        assertToast(R.string.toast_protectionactivity_pwderror);
        type(R.id.password_et, "2222");                       // Boris, level 2: normal refresh
        click(R.id.refresh_ok_btn);
        // With the default option the reload intent carries renovateType 0; after choosing
        // force_rb it carries 1.
        assertEquals(0, confirmReload().getIntExtra("renovateType", -1));

        // deepCopy gives a separate object, so the finally block removes exactly this row from the
        // cloud's dish array and leaves the copied original in place.
        JsonObject dish = TestHosts.cloud.data().getAsJsonArray("dish").get(0).getAsJsonObject().deepCopy();
        dish.addProperty("id", 907);
        dish.addProperty("dish_name", "Settings soup");
        TestHosts.cloud.addDish(dish);
        try {
            click(R.id.force_rb);
            click(R.id.refresh_ok_btn);
            Intent sync = confirmReload();
            assertEquals(1, sync.getIntExtra("renovateType", -1));
            // Robolectric only records startActivityForResult, so Synclocaldata is built by hand
            // from the captured intent, with the main activity paused while it runs.
            main.pause();
            final ActivityController<Synclocaldata> s = Robolectric.buildActivity(Synclocaldata.class, sync).setup();
            // Polls until the sync screen finishes itself, since its work runs on other threads.
            TestHosts.waitFor(new Callable<Boolean>() {
                public Boolean call() { return s.get().isFinishing(); }
            });
            // After resume, the loop looks through app's dish list for id 907 carrying the new
            // name; a row with only one of the two does not count.
            main.resume();
            boolean shown = false;
            for (Dish d : app.getLsDish()) shown |= d.getDish_id() == 907 && "Settings soup".equals(d.getDish_name());
            assertTrue("the new dish is in the main screen's menu", shown);
        } finally {
            // Locks the cloud object while changing its data, as TablesTest does when adding a
            // table row.
            synchronized (TestHosts.cloud) { TestHosts.cloud.data().getAsJsonArray("dish").remove(dish); }
        }
    }

    @Test
    public void posAddressIsCheckedStoredAndUsed() throws Exception {
        // Opens the network panel; each save types both fields and taps save, and click clears the
        // toast record first, so each assertToast only sees that save's toast.
        click(R.id.net_setting_rl);
        // Empty fields give the empty toast; an octet of 256 and a two-digit port each give the
        // format error.
        save("", "");
        assertToast(R.string.toast_ipport_empty);
        save("127.0.0.256", "8900");
        assertToast(R.string.toast_ipport_formaterr);
        save("127.0.0.2", "89");
        assertToast(R.string.toast_ipport_formaterr);

        // A valid pair is stored in the database and in GlobalParam's network settings. The server
        // URL is rebuilt from the new IP with port 5001, while the stored port stays 8900.
        save("127.0.0.2", "8900");
        assertToast(R.string.toast_uisetFragment_savesuccessful);
        assertEquals("127.0.0.2", DBView.getInstance(app).queryNetWorkSet().getIp());
        assertEquals("8900", app.getNetWorkSet().getPort());
        assertEquals("http://127.0.0.2:5001/", app.getServerUrl());
        // The POS login, then the table list it asks for, carry the address they were sent to.
        TestHosts.waitFor(new Callable<Boolean>() {
            public Boolean call() { return posGot("login", "127.0.0.2") && posGot("getTableInfo", "127.0.0.2"); }
        });
        // Waiting for the queued table-list task before tearing down keeps its answer from
        // arriving on a destroyed activity.
        drainAsyncTasks();                                    // the table list's answer, then
        main.pause().stop().destroy();                        // close the socket link the save opened
    }

    /**
     * True when the POS host has logged a request whose method field equals method and whose
     * content text contains the device_ip pair for ip; logged requests without a method field are
     * skipped. The match is on text, so it only works if the content is serialised with no space
     * around the colon.
     */
    private static boolean posGot(String method, String ip) {
        for (JsonObject r : TestHosts.pos.receivedHttpRequests())
            if (r.has("method") && method.equals(r.get("method").getAsString())
                    && r.get("content").getAsString().contains("\"device_ip\":\"" + ip + "\"")) return true;
        return false;
    }

    @Test
    public void printersListedAndOpened() {
        // The printer rows are the children of the first child of printers_setting_ll; two are
        // expected, and the second is Bar.
        ViewGroup list = (ViewGroup) ((ViewGroup) view.findViewById(R.id.printers_setting_ll)).getChildAt(0);
        assertEquals(2, list.getChildCount());
        ViewGroup bar = (ViewGroup) list.getChildAt(1);
        assertEquals("Bar", text(bar, R.id.printer_name_show_tv));
        View info = bar.findViewById(R.id.printer_info_ll);
        // Details start collapsed; clicking the header expands printer_info_ll, which shows name,
        // IP and status.
        assertEquals(View.GONE, info.getVisibility());
        bar.getChildAt(0).performClick();                     // the row's header
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Bar", text(bar, R.id.printer_name_tv));
        assertEquals("192.0.2.11", text(bar, R.id.printer_ip_tv));
        assertEquals("Text", text(bar, R.id.printer_status_tv));
    }

    @Test
    public void bindOperatorWithOwnPassword() throws Exception {
        // Position 1 selects the second staff member, and that member's password is checked
        // against what is typed.
        click(R.id.staff_setting_rl);
        ((Spinner) view.findViewById(R.id.staff_sp)).setSelection(1);   // Boris
        idle();
        // Another member's password is refused and nothing is stored, so queryNetWorkSetStaffInfo
        // stays empty.
        type(R.id.staff_pwd, "1111");                         // Anna's
        click(R.id.save_staff_btn);
        assertToast(R.string.toast_protectionactivity_pwderror);
        assertEquals("", DBView.getInstance(app).queryNetWorkSetStaffInfo());
        type(R.id.staff_pwd, "2222");
        click(R.id.save_staff_btn);
        // Orders, opened tables and kitchen tickets name the bound staff while GlobalParam has no current one.
        assertNull(app.getCurStaff());
        assertEquals("Boris", DBView.getInstance(app).queryNetWorkSetStaffInfo());
        // Showing the settings tab again replaces the fragment, so view is fetched anew; the
        // spinner then reads the bound staff back at position 1.
        main.get().changeToSettingView();                     // the settings tab again
        idle();
        view = main.get().getSupportFragmentManager().findFragmentById(R.id.big_view).getView();
        assertEquals(1, ((Spinner) view.findViewById(R.id.staff_sp)).getSelectedItemPosition());
    }

    @Test
    public void logoutReleasesDeviceAndExits() throws Exception {
        // Sets a device id, an encoded user name and a password on app, and registers the id with
        // the cloud as a logged-in device.
        loggedInDevice("settings-device-1");
        // While the cloud refuses release, log-out shows the failure toast, the activity stays
        // open and the device stays registered. Refusal is switched off in finally so that later
        // steps and tests are unaffected.
        TestHosts.cloud.setRefuseRelease(true);
        try {
            click(R.id.logout_bt);
            // waitForToast rather than assertToast, because the failure arrives from the network
            // after click has returned.
            waitForToast(R.string.toast_logout_failed);
            assertFalse(main.get().isFinishing());
        } finally {
            TestHosts.cloud.setRefuseRelease(false);
        }
        assertFalse(TestHosts.cloud.releasedDevices().contains("settings-device-1"));

        // The second tap, with release allowed, ends in System.exit(0), which logoutUntilExit
        // catches. Before that it shows the success toast, finishes the activity and releases the
        // device.
        assertEquals("exit 0", logoutUntilExit());
        assertToast(R.string.toast_logout_success);
        assertTrue(main.get().isFinishing());
        assertTrue(TestHosts.cloud.releasedDevices().contains("settings-device-1"));
    }

    @Test
    public void logoutWithoutNetworkExitsWithoutCallingTheServer() throws Exception {
        loggedInDevice("settings-device-2");
        // The old value is kept so finally can restore it for later tests.
        String host = System.getProperty("ping.host");
        System.setProperty("ping.host", "offline.invalid");             // a name that never resolves: ping fails
        try {
            assertEquals("exit 0", logoutUntilExit());
        } finally {
            System.setProperty("ping.host", host);
        }
        assertToast(R.string.toast_logout_success);
        // The device is still registered, so log-out took the offline path without asking the
        // cloud to release it.
        assertFalse(TestHosts.cloud.releasedDevices().contains("settings-device-2"));
    }

    // ---- helpers ----

    /** Taps log-out and returns the System.exit it ends in ("exit 0"), or null if it ends none. */
    private String logoutUntilExit() throws Exception {
        // Installs a SecurityManager that permits everything except exit. The app's System.exit
        // then throws a SecurityException carrying the status instead of ending the test JVM. The
        // previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(R.id.logout_bt);
            // An exit called on this thread during the click or the wait lands in the catch below.
            // If the activity finishes without any exit, null is returned.
            TestHosts.waitFor(new Callable<Boolean>() {
                public Boolean call() { return main.get().isFinishing(); }
            });
            return null;
        } catch (SecurityException exit) {
            return exit.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }

    private void loggedInDevice(String id) {
        app.setTheAndroidId(id);
        app.setUserEncode(app.getUserName());
        app.setPwdEncode("secret");
        // The cloud's device list is what releasedDevices is later checked against.
        TestHosts.cloud.devices().add(id);
    }

    /** Confirms the reload dialog and returns the activity it started for a result. */
    private Intent confirmReload() {
        // The reload confirmation is the latest dialog and carries the syncdata tip. Tapping ok
        // must close it and start Synclocaldata for a result with request code 1010. The shadow
        // only records that start, so the intent is returned for the test to launch.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(main.get().getString(R.string.syncdata), ((TextView) d.findViewById(R.id.tvTip)).getText().toString());
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        assertEquals(Synclocaldata.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private void save(String ip, String port) {
        type(R.id.netset_ip_et, ip);
        type(R.id.netset_port_et, port);
        click(R.id.networkset_conservebtn);
    }

    private void click(int id) {
        // Clears the toast record so the toast checks only see toasts raised by this tap.
        ShadowToast.reset();
        view.findViewById(id).performClick();
        // Runs the main-looper work posted by the tap, such as fragment transactions. Work on
        // other threads is not waited for.
        idle();
    }

    /**
     * No looper flush here; only the next click acts on the typed text.
     */
    private void type(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertToast(int res) {
        // The expected text doubles as the failure message, so a failed check names the missing
        // toast.
        assertTrue(main.get().getString(res), ShadowToast.showedToast(main.get().getString(res)));
    }

    private void waitForToast(final int res) throws Exception {
        // Polls through TestHosts.waitFor, for toasts shown after background work.
        TestHosts.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.showedToast(main.get().getString(res)); }
        });
    }

    /** The start's POS login asks for the table list, whose answer shows the table screen anew: wait for it. */
    private void settle() throws Exception {
        waitForToast(R.string.toast_success_login);          // the login has queued the table list by then
        // After the login toast, draining AsyncTasks waits out the queued table-list request,
        // including its screen update.
        drainAsyncTasks();
    }

    /**
     * Queues an empty AsyncTask and waits for its onPostExecute. AsyncTask.execute runs tasks one
     * at a time in order, so this one completes only after every task queued before it.
     */
    private static void drainAsyncTasks() throws Exception {
        // A one-element array, because the anonymous class can only capture effectively final
        // locals yet must set the flag.
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {                   // queued behind the table list's AsyncTask
            @Override protected Void doInBackground(Void... v) { return null; }
            @Override protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        TestHosts.waitFor(new Callable<Boolean>() {
            public Boolean call() { return done[0]; }
        });
    }

    private static void idle() {
        // Runs every task currently due on the main looper, on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
