package com.pelmeria.mobilesoc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmeria.TestHosts;
import com.pelmeria.model.NetWorkSet;
import com.pelmeria.smartorder.util.MCrypt;
import com.pelmeria.smartorder.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.stubs.CloudStandIn;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // fresh runs before start: it clears the singletons and registers the MainActivity
        // tracker, while start creates the hosts only on its first call.
        TestHosts.fresh();
        TestHosts.start();
        cloud = TestHosts.cloud;
    }

    /**
     * Resolves a string resource through the application, so toast text can be compared with it.
     */
    private String text(int id) {
        return TestHosts.app().getString(id);
    }

    private void waitToast(final int id) throws Exception {
        // Polls until the latest toast carries the resource's text. An earlier toast with the same
        // text satisfies it at once unless ShadowToast was reset in between.
        TestHosts.waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the login screen and waits for its automatic device login to be refused. */
    private LoginActivity start() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On setup the device login always ends in the licence refusal here. Waiting for it keeps
        // that toast from answering a later wait.
        waitToast(R.string.toast_pls_buy_smartorder_mobile);
        // Cleared so that the next waitToast for the same refusal text needs a new toast.
        ShadowToast.reset();
        return a;
    }

    /**
     * Fills both fields and clicks, as a user would. An empty string leaves the field blank.
     */
    private void login(LoginActivity a, String id, String pwd) {
        ((EditText) a.findViewById(R.id.username_et)).setText(id);
        ((EditText) a.findViewById(R.id.pwd_et)).setText(pwd);
        // performClick runs the listener at once. Network replies arrive later through the main
        // looper, which waitToast runs.
        a.findViewById(R.id.login_bt).performClick();
    }

    @Test
    public void emptyFieldAsksForPasswordAndButtonWorksAgain() throws Exception {
        LoginActivity a = start();
        // Only the password is left empty.
        login(a, "pelmeria_demo", "");
        waitToast(R.string.toast_protectuipwd_inputpwd);
        // The button must be clickable again, so that a corrected attempt can still be sent.
        assertTrue(a.findViewById(R.id.login_bt).isClickable());
    }

    @Test
    public void automaticDeviceLoginIsRefused() throws Exception {
        // Counted before start(), because the device login is sent while the activity is set up.
        int asked = cloud.requests("get_waiter_host.php").size();
        LoginActivity a = start();
        // Each screen start asks for the waiter host exactly once, and the refusal leaves the
        // screen open with no activity started.
        assertEquals(asked + 1, cloud.requests("get_waiter_host.php").size());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // With an empty POS ip in the cloud's answer, a new screen reports that no POS was found.
        // The finally block puts back the ip that later tests rely on.
        cloud.setPosIp("");
        try {
            // Built directly rather than through start(), since the toast awaited here is the
            // not-found one.
            Robolectric.buildActivity(LoginActivity.class).setup();
            waitToast(R.string.toast_pos_not_found);
        } finally {
            cloud.setPosIp("127.0.0.1");
        }
    }

    @Test
    public void loginSendsEncryptedIdAndHashedPasswordAndIsRefused() throws Exception {
        LoginActivity a = start();
        // Taken after start(), so that only this login's auth calls are counted.
        int asked = cloud.requests("get_auth_ver3.php").size();
        login(a, "pelmeria_demo", "s3cret");
        waitToast(R.string.toast_pls_buy_smartorder_mobile);
        MCrypt mcrypt = new MCrypt();
        // The id travels MCrypt-encrypted and hex-encoded, the same form TestHosts.loggedIn stores
        // for the user. The cloud keys its hashkey by that value.
        String user = mcrypt.bytesToHex(mcrypt.encrypt("pelmeria_demo"));
        assertNotNull(cloud.hashkeyFor(user));
        List<CloudStandIn.Request> auth = cloud.requests("get_auth_ver3.php");
        assertEquals(asked + 1, auth.size());
        // Index asked is the first auth call after the baseline, which is this login's.
        CloudStandIn.Request r = auth.get(asked);
        assertEquals(user, r.param("user"));
        // The password is sent as the MD5 of the plain password followed by the hashkey, for
        // example MD5("s3cret" + key).
        assertEquals(UtilHelper.MD5("s3cret" + cloud.hashkeyFor(user)), r.param("pwd"));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // No log line may contain the hash that was sent as pwd. The message of a failing
        // assertion is the offending line.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains(r.param("pwd")));
    }

    @Test
    public void unansweredLoginAfterARefusalShowsSetupIpDialogAndButtonWorksAgain() throws Exception {
        LoginActivity a = start();
        login(a, "pelmeria_demo", "s3cret");
        waitToast(R.string.toast_pls_buy_smartorder_mobile);             // this attempt got its id and hash
        UrlUtil.ROOT = "http://cloud.invalid/";                          // the next one gets no hashkey
        login(a, "pelmeria_demo", "s3cret");
        // Five seconds of looper time is the delay after which an unanswered login opens
        // SetupIpDialog, as the five-second test below brackets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetupIpDialog);
        assertTrue(a.findViewById(R.id.login_bt).isClickable());
    }

    @Test
    public void failedLoginSaysWhyAndButtonWorksAgain() throws Exception {
        LoginActivity a = start();
        // The change is made under the cloud's lock so it does not interleave with a request being
        // served.
        synchronized (cloud) { cloud.data().addProperty("user_id", 0); }   // the cloud knows no such account
        try {
            login(a, "pelmeria_demo", "wrong");
            waitToast(R.string.toast_protectionactivity_pwderror);
        } finally {
            // reload restores the cloud's data from its file, including user_id, for the second
            // half and for later tests.
            cloud.reload();
        }
        assertTrue(a.findViewById(R.id.login_bt).isClickable());

        login(a, "pelmeria_demo", "s3cret");                             // the cloud stops once the hashkey is back
        // One idle runs what the click posted. The loop then waits until new work reaches the
        // looper, that is until the hashkey reply is back. Only then is the cloud stopped, so the
        // auth call that follows fails and shows the internet-error toast rather than the
        // no-internet one.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
        cloud.stop();
        try {
            waitToast(R.string.toast_logindialog_interneterror);
        } finally {
            // Restarted for the next attempt and for later tests.
            cloud.start();
        }
        assertTrue(a.findViewById(R.id.login_bt).isClickable());
    }

    @Test
    public void refusedLoginLeavesTheButtonWorkingForTheNextAccount() throws Exception {
        LoginActivity a = start();
        login(a, "pelmeria_demo", "s3cret");
        waitToast(R.string.toast_pls_buy_smartorder_mobile);
        // Cleared so that the second refusal must come from a new toast.
        ShadowToast.reset();
        int asked = cloud.requests("get_auth_ver3.php").size();
        ((EditText) a.findViewById(R.id.username_et)).setText("pelmeria_other");
        // Only the username changes; the password typed before stays in its field.
        Button button = a.findViewById(R.id.login_bt);
        // A DOWN then UP touch at the same time and at point (1,1) goes through the button's own
        // touch handling rather than performClick. A button left disabled or not clickable would
        // therefore send nothing.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitToast(R.string.toast_pls_buy_smartorder_mobile);
        // One more auth call shows that the second click really sent a login.
        assertEquals(asked + 1, cloud.requests("get_auth_ver3.php").size());
    }

    @Test
    public void serverSpinnerSetsRoot() throws Exception {
        LoginActivity a = start();
        // The spinner's starting selection gives this root.
        assertEquals("http://api.menuhub.example/", UrlUtil.ROOT);
        ((Spinner) a.findViewById(R.id.sever_sp)).setSelection(2);
        // The selection listener runs only once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://eu.api.menuhub.example/", UrlUtil.ROOT);
    }

    @Test
    public void savedPasswordRefillsOnNextStart() throws Exception {
        // Ticking save_pwd_cb turns on saving. Because no login succeeds here, the fields are
        // written straight into the settings.
        LoginActivity a = start();
        ((CheckBox) a.findViewById(R.id.save_pwd_cb)).performClick();
        // what a successful login stores (the licence refuses it here)
        DataUtil.setSettingStringValueByKey(a, "username", "pelmeria_demo");
        DataUtil.setSettingStringValueByKey(a, "pwd", "s3cret");
        // A second screen reads both values back into its fields.
        LoginActivity next = start();
        assertEquals("pelmeria_demo", ((EditText) next.findViewById(R.id.username_et)).getText().toString());
        assertEquals("s3cret", ((EditText) next.findViewById(R.id.pwd_et)).getText().toString());
        ((CheckBox) next.findViewById(R.id.save_pwd_cb)).performClick();
        // Unticking on the second screen clears the saved password, so a third screen shows an
        // empty password field.
        assertEquals("", ((EditText) start().findViewById(R.id.pwd_et)).getText().toString());
    }

    @Test
    public void loginWithoutAnswerShowsSetupIpDialogAfterFiveSeconds() throws Exception {
        LoginActivity a = start();
        // With the cloud down before the click, the connection itself fails and the no-internet
        // toast is shown.
        cloud.stop();
        try {
            login(a, "pelmeria_demo", "s3cret");
            waitToast(R.string.toast_logindialog_nointernet);
        } finally {
            cloud.start();
        }
        // 4900 ms and then 100 ms more bracket the delay: there is no dialog at 4.9 s, and it is
        // showing at 5.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SetupIpDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SetupIpDialog && d.isShowing());
        assertTrue(a.findViewById(R.id.login_bt).isClickable());
        ((EditText) d.findViewById(R.id.netset_ip_et)).setText("192.168.1.50");
        ((EditText) d.findViewById(R.id.netset_port_et)).setText("8901");
        ((Button) d.findViewById(R.id.ok)).performClick();
        // OK stores the ip and port in the local database, where DBView reads them back.
        NetWorkSet set = DBView.getInstance(a).queryNetWorkSet();
        assertEquals("192.168.1.50", set.getIp());
        assertEquals("8901", set.getPort());
        assertFalse(d.isShowing());
    }

    @Test
    public void offlineTemporaryLoginUsesTheCounter() throws Exception {
        LoginActivity a = start();
        DBView db = DBView.getInstance(a);
        // The number of offline temporary logins left. While it is above zero, this id is let in
        // without asking the cloud.
        int remain = db.GetRemain();
        login(a, "YOUR_SECRET_USERNAME", "YOUR_SECRET_PASSWORD");
        // The temporary login goes straight to MainActivity, finishes the login screen and takes
        // one from the counter.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(remain - 1, db.GetRemain());
        // once the counter is used up the same id goes to the cloud and is refused
        for (int i = 1; i < remain; i++) DBManager.getInstance(a).updateRemain();
        LoginActivity b = start();
        login(b, "YOUR_SECRET_USERNAME", "YOUR_SECRET_PASSWORD");
        // At zero the same id is sent to the cloud, which refuses it, and the counter does not go
        // below zero.
        waitToast(R.string.toast_pls_buy_smartorder_mobile);
        assertNull(shadowOf(b).getNextStartedActivity());
        assertEquals(0, db.GetRemain());
    }
}
