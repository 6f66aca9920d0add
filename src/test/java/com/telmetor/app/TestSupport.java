package com.telmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Shared steps for the tests, which run against the stand-in server (stubs/): unique users, a
 * second user driven through the server's endpoints, and sign-in through SplashActivity.
 */
public class TestSupport {
    static final List<String> users = new ArrayList<String>();

    /** Clears the app's static state, which outlives a test in Robolectric's class loader. */
    public static void reset() {
        if (ServiceData.socket != null) {
            ServiceData.socket.close();
        }
        ServiceData.socket = null;
        ServiceData.user = ServiceData.pass = ServiceData.tokenUser = ServiceData.socketId = ServiceData.namaUser = null;
        ServiceData.statGetContac = ServiceData.statGetUserProfile = ServiceData.statusGetAllCOnversation = 0;
        ServiceData.IDConversationActive = ServiceData.IDConversationSpeakActive = null;
        ServiceData.photoProfile = null;
        SplashActivity.user = null;
        ServiceConnect.stateConnect = 0;
    }

    /** Removes the per-user folders the tests made under the app's fixed data path. */
    public static void cleanUp() {
        for (String u : users) {
            File dir = new File("/data/data/com.telmetor.app/cache/" + u);
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
        users.clear();
        reset();
    }

    public static String unique(String prefix) {
        String u = prefix + Long.toString(System.nanoTime() % 100000000L, 36);
        users.add(u);
        return u;
    }

    /** Runs the main looper until the condition holds, letting background tasks and the socket work. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Calls the stand-in server directly, as a second client would. */
    public static JSONObject call(String token, String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SplashActivity.webservice + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (form != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return read(c);
    }

    static JSONObject read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }

    /** Sends a message with a file to the server, as a second client would. */
    public static JSONObject upload(String token, String cid, String kind, byte[] file) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SplashActivity.webservice + "api/v1/addConversationChat").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        String head = "--XyZ\r\nContent-Disposition: form-data; name=\"cid\"\r\n\r\n" + cid
                + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\n"
                + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\n" + kind
                + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\nContent-Type: " + kind + "\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(file);
        out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        out.close();
        return read(c);
    }

    /** The bytes of a small PNG that the app ships (R.drawable.ava). */
    public static byte[] png() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ava);
        byte[] png = new byte[in.available()];
        in.read(png);
        in.close();
        return png;
    }

    /** Writes that PNG to a file, as a picture made elsewhere. */
    public static void writePng(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(png());
        out.close();
    }

    /** Makes two users contacts on the server: the first asks, the second approves. */
    public static void befriend(String askerToken, String name, String nameToken) throws Exception {
        String nid = call(askerToken, "GET", "api/v1/addPersonToContacts?person=" + name, null).getString("info");
        call(nameToken, "POST", "api/v1/setUserNotificationStatus", "nid=" + nid + "&status=approved");
    }

    /** Signs a user in on the server alone and returns the token. */
    public static String token(String user) throws Exception {
        return call(null, "POST", "signin", "username=" + user + "&password=pw").getJSONObject("info").getString("token");
    }

    /** Fills and submits SplashActivity's form. */
    public static SplashActivity submit(String user, String pass) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.editUsername)).setText(user);
        ((EditText) splash.findViewById(R.id.editPassword)).setText(pass);
        splash.findViewById(R.id.buttonSignIn).performClick();
        return splash;
    }

    /**
     * Signs in through SplashActivity, runs the services it starts until the first sync is done,
     * and opens the DrawerActivity it asked for.
     */
    public static DrawerActivity signIn(String user) throws Exception {
        final SplashActivity splash = submit(user, "pw");
        waitFor("sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceConnect.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ServiceConnect.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ServiceConnect.stateConnect);
        service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ServiceData.class, service).create().startCommand(0, 1);
        waitFor("first sync", new Callable<Boolean>() {
            public Boolean call() {
                return ServiceData.statusGetAllCOnversation == 1 && ServiceData.socketId != null;
            }
        });
        return Robolectric.buildActivity(DrawerActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The activity the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the app starts the given service, and runs it. */
    public static <T extends Service> T runStartedService(final Class<T> type) throws Exception {
        return Robolectric.buildService(type, startedIntent(type)).create().startCommand(0, 1).get();
    }

    /** Waits until the app starts the given service, and returns the intent it was started with. */
    public static Intent startedIntent(final Class<? extends Service> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " start", new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    if (i.getComponent().getClassName().equals(type.getName())) {
                        started[0] = i;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The overlay views that the app has added to the window manager. */
    public static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<View>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                views.add(v);
            }
        }
        return views;
    }

    /** Puts a list row on the screen and holds a finger on one of its views past the long-press time. */
    public static void pressLong(Activity a, View row, int id) {
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(row);
        View v = row.findViewById(id);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the app's process look as if none of its screens were in front. */
    public static void appInBackground() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }
}
