/*
 * Checks the background services of a signed-in user: the first sync into the per-user SQLite
 * database, the overlay windows for contact requests, chat messages and voice messages, closing
 * the socket on logout, and restarting from boot and connectivity broadcasts. Each test starts
 * from cleared static state and makes fresh users on the server. A second user acts through direct
 * HTTP calls while the app runs on Robolectric's main looper. Robolectric does not run started
 * services by itself, so each test waits for the intent the app issued and then builds and starts
 * that service by hand, in the order the app started them.
 */
package com.telmetor.app;

import static com.telmetor.app.TestSupport.appInBackground;
import static com.telmetor.app.TestSupport.call;
import static com.telmetor.app.TestSupport.overlays;
import static com.telmetor.app.TestSupport.runStartedService;
import static com.telmetor.app.TestSupport.signIn;
import static com.telmetor.app.TestSupport.startedIntent;
import static com.telmetor.app.TestSupport.token;
import static com.telmetor.app.TestSupport.unique;
import static com.telmetor.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.fragments.Speak;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;
import com.telmetor.app.service.ServiceWidgetApprovalAdding;
import com.telmetor.app.service.ServiceWidgetChat;
import com.telmetor.app.service.ServiceWidgetSpeak;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServiceDataTest {
    /**
     * me is the user the app signs in as; other is a second user, and otherToken lets the test act
     * for other on the server.
     */
    String me, other, otherToken;

    @Before
    public void setUp() throws Exception {
        // Runs before any new user is made, so static fields left by an earlier test in the same
        // class loader can't leak into this one.
        TestSupport.reset();
        me = unique("sd");
        other = unique("ot");
        // Signs other in on the server now, because befriend and the message calls below need
        // other's token.
        otherToken = token(other);
    }

    @After
    public void tearDown() {
        // Deletes the folders of every user made through unique and clears static state again.
        TestSupport.cleanUp();
    }

    /** Makes me and other contacts on the server, and a direct conversation between them. */
    String befriend(String myToken) throws Exception {
        // me must already be known to the server, which is why callers pass token(me). The direct
        // conversation is created by other toward me, and its id comes back from the "info"
        // object.
        TestSupport.befriend(myToken, other, otherToken);
        return call(otherToken, "POST", "api/v1/addDirectConversation", "to=" + me).getJSONObject("info").getString("id");
    }

    /**
     * Opens the database file named after the user and returns every row of the table. Tests read
     * columns by index, so the assertions depend on each table's column order.
     */
    static Cursor query(String user, String table) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBase(user);
        return db.myDataBase.rawQuery("select * from " + table, null);
    }

    @Test
    public void signInFillsTheLocalDatabase() throws Exception {
        // Signs in on the server only, so the profile, contact and message below exist before the
        // app signs in and must arrive through its first sync.
        String myToken = token(me);
        JSONObject profile = call(myToken, "GET", "api/v1/getUserProfile?uid=" + me, null).getJSONObject("info");
        // The profile's "rel" field is the pid that the update endpoint expects.
        call(myToken, "POST", "api/v1/setUpdateUserProfileBasic", "pid=" + profile.getString("rel") + "&fname=Alice&mname=Q&lname=Smith&sex=female&bday=2000-01-01");
        String cid = befriend(myToken);
        call(otherToken, "POST", "api/v1/addConversationChat", "cid=" + cid + "&text=hello");

        // signIn returns only after the first sync has finished, so the database checks below need
        // no wait.
        DrawerActivity drawer = signIn(me);
        // The drawer joins first, middle and last name with single spaces.
        assertEquals("Alice Q Smith", ((TextView) drawer.findViewById(R.id.drawer_user_name)).getText().toString());
        Cursor contact = query(me, "contact");
        assertTrue(contact.moveToFirst());
        assertEquals(other, contact.getString(0));
        Cursor conversation = query(me, "allConversations");
        assertTrue(conversation.moveToFirst());
        // Column 0 of allConversations is the conversation id, column 2 the other party, and
        // column 5 the latest text.
        assertEquals(cid, conversation.getString(0));
        assertEquals(other, conversation.getString(2));
        assertEquals("hello", conversation.getString(5));
        // The first sync leaves three rows in the avatar table.
        assertEquals(3, query(me, "avatar").getCount());
        Cursor user = query(me, "user");
        assertTrue(user.moveToFirst());
        // Column 20 of the user row is a file path, and the sync must have written that file.
        assertTrue(new java.io.File(user.getString(20)).exists());
    }

    @Test
    public void contactRequestShowsApprovalOverlayAndApproveMakesContacts() throws Exception {
        // Signs in first, so the request reaches the app after its sync and is picked up by the
        // approval service.
        signIn(me);
        call(otherToken, "GET", "api/v1/addPersonToContacts?person=" + me, null);
        // Waits for the app to start ServiceWidgetApprovalAdding, then runs it once.
        ServiceWidgetApprovalAdding widget = runStartedService(ServiceWidgetApprovalAdding.class);
        assertEquals(1, overlays().size());
        assertEquals(other, ((TextView) overlays().get(0).findViewById(R.id.pop_up_text_chat)).getText().toString());
        // A second request while the first is shown takes its place.
        String third = unique("th");
        String thirdToken = token(third);
        call(thirdToken, "GET", "api/v1/addPersonToContacts?person=" + me, null);
        // Calls onStart again on the same instance with start id 2, the way a second start reaches
        // a running service. The overlay count stays at 1 and its text changes to the third user.
        widget.onStart(startedIntent(ServiceWidgetApprovalAdding.class), 2);
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals(third, ((TextView) overlay.findViewById(R.id.pop_up_text_chat)).getText().toString());

        // An approval that can't reach the server keeps the overlay and says so.
        String server = SplashActivity.webservice;
        // Points the app at an address where the connection fails. The finally block restores it,
        // so the retry below and later tests reach the server again.
        SplashActivity.webservice = "http://localhost:1/";
        try {
            overlay.findViewById(R.id.buttonApproval).performClick();
            waitFor("failure shown", new Callable<Boolean>() {
                public Boolean call() {
                    return "Please check your connection".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            SplashActivity.webservice = server;
        }
        // After the failure the overlay stays up, so the same button can be pressed again.
        assertEquals(1, overlays().size());
        // This retry goes to the real server. The test waits until the local contact table has one
        // row.
        overlay.findViewById(R.id.buttonApproval).performClick();
        waitFor("contact row", new Callable<Boolean>() {
            public Boolean call() {
                return query(me, "contact").getCount() == 1;
            }
        });
        // The third user's contact list on the server now holds me, so the approval answered the
        // request that was on screen.
        assertEquals(me, call(thirdToken, "GET", "api/v1/getUserContacts", null).getJSONArray("info").getJSONObject(0).getString("username"));
        assertEquals(0, overlays().size());
    }

    @Test
    public void messageShowsChatOverlayOnlyWhenAppIsNotInFront() throws Exception {
        // The conversation exists before sign-in, so the app knows it from the first sync.
        String cid = befriend(token(me));
        signIn(me);
        call(otherToken, "POST", "api/v1/addConversationChat", "cid=" + cid + "&text=in+front");
        // While the app's screen counts as in front, the chat service shows no overlay.
        runStartedService(ServiceWidgetChat.class);
        assertEquals(0, overlays().size());

        // Marks the process as cached, so the next run of the same service treats the app as not
        // in front.
        appInBackground();
        // In the form body "+" decodes to a space, which is why the overlay text below reads "are
        // you there".
        call(otherToken, "POST", "api/v1/addConversationChat", "cid=" + cid + "&text=are+you+there");
        ServiceWidgetChat widget = runStartedService(ServiceWidgetChat.class);
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("are you there", ((TextView) overlay.findViewById(R.id.pop_up_text_chat)).getText().toString());
        overlay.findViewById(R.id.buttonOpenPopUp).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Chating.class.getName(), open.getComponent().getClassName());
        assertEquals(cid, open.getStringExtra("ID"));

        // The upload answer lists resource ids, and the first one is the voice file's id.
        String voice = TestSupport.upload(otherToken, cid, "audio/3gpp", "voice".getBytes()).getJSONObject("info").getJSONArray("resources").getString(0);
        runStartedService(ServiceWidgetSpeak.class);
        // Takes the last overlay, because the chat overlay may still be attached.
        View speak = overlays().get(overlays().size() - 1);
        assertEquals(other, ((TextView) speak.findViewById(R.id.pop_up_user)).getText().toString());
        speak.findViewById(R.id.buttonOpenPopUp).performClick();
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Speak.class.getName(), open.getComponent().getClassName());
        // Joins the three extras into one string, so a single assertion checks conversation id,
        // resource id and avatar id.
        assertEquals(cid + " " + voice + " bear", open.getStringExtra("ID") + " " + open.getStringExtra("resource") + " " + open.getStringExtra("avatarId"));
    }

    @Test
    public void logoutClosesTheSocket() throws Exception {
        DrawerActivity drawer = signIn(me);
        drawer.onNavigationItemSelected(SignInTest.menuItem(drawer, R.id.logout));
        // The socket is closed off the main thread, so the test polls until the static field is
        // cleared.
        waitFor("socket closed", new Callable<Boolean>() {
            public Boolean call() {
                return ServiceData.socket == null;
            }
        });
    }

    @Test
    public void bootAndConnectivityRestartServicesWithTheSavedUser() throws Exception {
        // With no user in memory and no key.txt yet, the services have no saved login to use.
        ServiceData.user = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Started without a saved key, ServiceData stops itself.
        ServiceData withoutKey = runStartedService(ServiceData.class);
        assertTrue(shadowOf(withoutKey).isStoppedBySelf());

        // Mode 0 is MODE_PRIVATE. The receiver reads the saved login as JSON from this file.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("key.txt", 0);
        out.write(("{\"LOGIN\":\"YES\",\"user\":\"" + me + "\",\"pass\":\"pw\",\"token\":\"" + token(me) + "\"}").getBytes());
        out.close();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent connect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceConnect.class.getName(), connect.getComponent().getClassName());
        // Starts ServiceConnect with the receiver's own intent, so the wake-lock id extra the
        // receiver added is present.
        ServiceController<ServiceConnect> connectService = Robolectric.buildService(ServiceConnect.class, connect).create().startCommand(0, 1);
        // The service hands back the wake lock the receiver took for it.
        Field locks = WakefulBroadcastReceiver.class.getDeclaredField("sActiveWakeLocks");
        locks.setAccessible(true);
        assertNull(((SparseArray<?>) locks.get(null)).get(connect.getIntExtra("android.support.content.wakelockid", 0)));
        // ServiceConnect started ServiceData next, and ServiceData takes the user from the saved
        // key.
        runStartedService(ServiceData.class);
        assertEquals(me, ServiceData.user);
        // socketId is set once the socket has connected.
        waitFor("socket", new Callable<Boolean>() {
            public Boolean call() {
                return ServiceData.socketId != null;
            }
        });

        // A stopped ServiceConnect checks the network no more.
        connectService.destroy();
        // Clears the flag after destroy. If any network check were still posted within the next 31
        // seconds of looper time, it would set the flag again; signIn shows a check sets it to 1.
        ServiceConnect.stateConnect = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, ServiceConnect.stateConnect);
    }
}
