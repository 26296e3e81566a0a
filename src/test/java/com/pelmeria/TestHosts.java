package com.pelmeria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.Synclocaldata;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.smartorder.util.MCrypt;
import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;
import com.pelmeria.stubs.CloudStandIn;
import com.pelmeria.stubs.PosStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The stand-in hosts, started once for the test JVM, and the state a login would have left. */
public final class TestHosts {
    public static final File DATA = new File("stubs/hosts/restaurant.json");
    public static CloudStandIn cloud;
    public static PosStandIn pos;

    private static final List<Activity> mains = new ArrayList<Activity>();

    public static synchronized void start() throws Exception {
        if (cloud == null) {
            cloud = new CloudStandIn(80, DATA);
            cloud.start();
            pos = new PosStandIn(5001, 8900, DATA);
            pos.start();
        }
    }

    /** The app's singletons keep the first test's database and receivers: each test starts them anew. */
    public static void fresh() throws Exception {
        // A MainActivity's reconnect timer outlives it (on a device the process ends with it): stop the last tests'.
        Field timer = MainActivity.class.getDeclaredField("saftytimer");
        timer.setAccessible(true);
        for (Activity a : mains) {
            if (timer.get(a) != null) ((Timer) timer.get(a)).cancel();
            ((MainActivity) a).CloseSocket();   // and its socket link, which would take the POS's pushes
        }
        mains.clear();
        app().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { if (a instanceof MainActivity) mains.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        for (Class<?> c : new Class<?>[] {DBHelper.class, DBManager.class, DBView.class, DataUtil.class,
                LocalBroadcastManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Binding a service is the host's part: hand MqttService's own binder to the app's binds.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MqttService.class), service.onBind(new Intent()));
    }

    public static GlobalParam app() {
        return (GlobalParam) RuntimeEnvironment.getApplication();
    }

    /** What a successful login sets (the licence check itself always refuses here). */
    public static GlobalParam loggedIn() throws Exception {
        start();
        GlobalParam app = app();
        int userId = cloud.data().get("user_id").getAsInt();
        UrlUtil.ROOT = "http://api.menuhub.example/";
        app.setLoginUserId(userId);
        MCrypt mcrypt = new MCrypt();
        app.setUser(mcrypt.bytesToHex(mcrypt.encrypt(String.valueOf(userId))));
        DBManager.getInstance(app).updateNetWorkip("127.0.0.1");
        return app;
    }

    /** Runs Synclocaldata as LoginActivity starts it and waits until it finishes. */
    public static void sync(int renovateType) throws Exception {
        Intent intent = new Intent(app(), Synclocaldata.class).putExtra("renovateType", renovateType);
        final ActivityController<Synclocaldata> c = Robolectric.buildActivity(Synclocaldata.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return c.get().isFinishing(); }
        });
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
