/*
 * Robolectric tests of the app's logging: the log folder made at start when external storage is
 * mounted, a report written for an uncaught exception, the "log" and "del" commands received over
 * MQTT, and a page written by sync being served over local HTTP. The command tests share one
 * in-memory Moquette broker. The first command starts it and it is kept for the whole class. An
 * intercept handler records each subscribed topic filter into a set that setUp clears. command
 * starts MainActivity, waits until its log topic shows up in that set, then publishes the payload
 * from a separate Paho client. After every test, endMqttService destroys the MqttService so the
 * app's client does not carry into the next test.
 */
package com.pelmeria.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.pelmeria.TestHosts;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.smartorder.util.GlobalParam;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log file and crash reports at start, log upload / delete on command over the vendor MQTT broker, the local HTTP file server. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /** The vendor broker (mqtt.vendor.example -> 127.0.0.1:1883), one for the class. */
    private static Server broker;
    /**
     * Broker network threads fill this set while the test thread polls it, so it must be
     * concurrent.
     */
    private static final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
        // The broker outlives single tests, so a topic left from the previous test would let
        // command publish before the new activity has subscribed.
        subscribed.clear();
    }

    /** The host ends the MqttService with the test: its onDestroy disconnects the app's client, so none outlives it. */
    @After
    public void endMqttService() throws Exception {
        // A one-element array lets the anonymous connection callback hand the binder back out.
        final IBinder[] binder = new IBinder[1];
        TestHosts.app().bindService(new Intent(TestHosts.app(), MqttService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) { binder[0] = service; }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // Idling the main looper delivers onServiceConnected; without it binder[0] would still be
        // null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // getService is looked up on the binder's runtime class and invoked reflectively to reach
        // the MqttService instance, whose onDestroy is then called directly.
        Method getService = binder[0].getClass().getMethod("getService");
        getService.setAccessible(true); // MqttServiceBinder is package-private
        ((MqttService) getService.invoke(binder[0])).onDestroy();
    }

    @AfterClass
    public static void stopBroker() {
        // Stopping the broker and clearing the field frees port 1883 once the class is done.
        if (broker != null) broker.stopServer();
        broker = null;
    }

    /** App start on a device with external storage mounted (Robolectric's storage starts "removed"). */
    private static GlobalParam startMounted() {
        // This is set before onCreate because startup decides on the log folder from the storage
        // state; the first test shows that a start without it makes no folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHosts.app().onCreate();
        return TestHosts.app();
    }

    private static File sdcard(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void logFolderMadeAtStartWhereStorageIsMounted() throws Exception {
        assertFalse(sdcard("posimage/log").exists()); // this start had no storage mounted
        startMounted();
        assertTrue(sdcard("posimage/log").isDirectory()); // where logcat -f writes log.txt
    }

    @Test
    public void uncaughtExceptionRecordedUnderCrash() throws Exception {
        startMounted();
        // The exception is never caught in the thread, so it reaches the default
        // uncaught-exception handler installed at start. join returns only after that handler has
        // run on the dying thread, so the report exists by then.
        Thread t = new Thread(() -> { throw new IllegalStateException("boom-crash"); });
        t.start();
        t.join();
        File[] reports = sdcard("posimage/crash").listFiles();
        assertNotNull("no crash folder", reports);
        // Exactly one report is expected, and it must contain the exception's message.
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).contains("boom-crash"));
    }

    @Test
    public void logCommandUploadsZippedLog() throws Exception {
        GlobalParam app = startMounted();
        // The user id must be set, because it forms both the MQTT topic and the upload's user_id
        // parameter.
        TestHosts.loggedIn();
        Files.write(sdcard("posimage/log/log.txt").toPath(), "line one\n".getBytes(StandardCharsets.UTF_8)); // as logcat does
        // The count is taken before the command, so the wait detects a new upload and not an
        // earlier one.
        int before = TestHosts.cloud.uploads().size();
        command(app, "log");
        TestHosts.waitFor(() -> TestHosts.cloud.uploads().size() > before);
        assertEquals(String.valueOf(app.getLoginUserId()),
                last(TestHosts.cloud.requests("upload_log.php")).param("user_id"));
        // The uploaded bytes are read as a zip whose first entry is log.txt with the file's
        // content unchanged.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(TestHosts.cloud.lastUpload()));
        assertEquals("log.txt", zip.getNextEntry().getName());
        assertEquals("line one\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        TestHosts.waitFor(() -> !sdcard("posimage/log/log.zip").exists()); // stored: the zip is dropped
    }

    @Test
    public void delCommandRemovesLogsAndCrashReports() throws Exception {
        GlobalParam app = startMounted();
        TestHosts.loggedIn();
        File log = sdcard("posimage/log/log.txt");
        Files.write(log.toPath(), "line\n".getBytes(StandardCharsets.UTF_8));
        File crash = sdcard("posimage/crash");
        crash.mkdirs();
        Files.write(new File(crash, "crash-1.log").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        command(app, "del");
        // The whole crash folder must go, not just its files. The command is handled off the test
        // thread, so this is polled rather than asserted once.
        TestHosts.waitFor(() -> !log.exists() && !crash.exists());
    }

    @Test
    public void fixCostPageWrittenBySyncIsServed() throws Exception {
        TestHosts.loggedIn();
        TestHosts.sync(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // its POS login answer would otherwise reach the next test
        TestHosts.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.toast_success_login)));
        // The file sync wrote on external storage is the reference for what the HTTP server must
        // return.
        String page = new String(Files.readAllBytes(sdcard("posimage/html/FixCost.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("dish_id"));
        // The port is read from the xcc.http.port system property, falling back to 8080.
        URL url = new URL("http://127.0.0.1:" + Integer.getInteger("xcc.http.port", 8080) + "/FixCost.html");
        try (InputStream in = url.openStream()) {
            // The served body must equal the stored page exactly.
            assertEquals(page, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts MainActivity, waits until it has subscribed to its log topic on the broker and publishes the command. */
    private static void command(GlobalParam app, String payload) throws Exception {
        startBroker();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The payload chooses the action: "log" uploads and "del" deletes.
        String topic = "uploadLog/Mobile/" + app.getLoginUserId();
        // The message is published without the retained flag, so publishing before the app's
        // subscription exists would drop it.
        TestHosts.waitFor(() -> subscribed.contains(topic));
        // The test publishes from its own client with a distinct id, because MQTT drops an
        // existing session when another client connects with the same id.
        MqttClient client = new MqttClient("tcp://mqtt.vendor.example:1883", "logs-test", new MemoryPersistence());
        client.connect();
        client.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
        client.disconnect();
        client.close();
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private static void startBroker() throws Exception {
        // The broker is started at most once per class and reused; stopBroker ends it.
        if (broker != null) return;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "1883");
        // Only plain TCP is enabled. Anonymous clients are allowed and nothing is persisted, so no
        // state crosses runs.
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            public String getID() { return "logs-test"; }
            // Each subscription's topic filter is recorded; command waits on this set.
            public void onSubscribe(InterceptSubscribeMessage msg) { subscribed.add(msg.getTopicFilter()); }
            // Session errors are ignored so they don't reach the test.
            public void onSessionLoopError(Throwable error) { }
        });
    }
}
