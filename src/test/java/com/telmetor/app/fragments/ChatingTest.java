package com.telmetor.app.fragments;

import static com.telmetor.app.TestSupport.call;
import static com.telmetor.app.TestSupport.signIn;
import static com.telmetor.app.TestSupport.token;
import static com.telmetor.app.TestSupport.unique;
import static com.telmetor.app.TestSupport.upload;
import static com.telmetor.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;
import com.telmetor.app.TestSupport;
import com.telmetor.app.adapters.CustomListAdapterSpeakAvatar;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Chating, Speak and the screens they lead to, signed in through SplashActivity against the
 * stand-in, with a second user driven through the server's endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatingTest {
    String me, other, otherToken, myToken;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        me = unique("ch");
        other = unique("ot");
        otherToken = token(other);
        myToken = token(me);
        befriend(other, otherToken);
    }

    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    void befriend(String name, String token) throws Exception {
        String nid = call(myToken, "GET", "api/v1/addPersonToContacts?person=" + name, null).getString("info");
        call(token, "POST", "api/v1/setUserNotificationStatus", "nid=" + nid + "&status=approved");
    }

    static int rows(Activity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    static Callable<Boolean> rowsAre(final Activity a, final int list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rows(a, list) == n;
            }
        };
    }

    /** Taps the first contact in the contact tab and one of the dialog's buttons. */
    static <T extends Activity> T fromContactDialog(final DrawerActivity drawer, int button, Class<T> type) throws Exception {
        drawer.findViewById(R.id.tab4).performClick();
        ListView contacts = (ListView) drawer.findViewById(R.id.simpleListSpeakContact);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.layoutUtama).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        final Intent[] started = new Intent[1];
        waitFor("screen from contact dialog", new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(drawer).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static JSONArray chats(String token, String cid) throws Exception {
        return call(token, "GET", "api/v1/getConversationAllChats?cid=" + cid, null).getJSONArray("info");
    }

    @Test
    public void contactChatOpensConversationSendsAndReceives() throws Exception {
        String pid = call(otherToken, "GET", "api/v1/getUserProfile?uid=" + other, null).getJSONObject("info").getString("rel");
        call(otherToken, "POST", "api/v1/setUpdateUserProfileBasic", "pid=" + pid + "&fname=Bob&mname=X&lname=Stone&sex=male&bday=");
        DrawerActivity drawer = signIn(me);
        final Chating chating = fromContactDialog(drawer, R.id.buttonSpeakChat, Chating.class);
        final String cid = chating.getIntent().getStringExtra("ID");
        waitFor("empty conversation", rowsAre(chating, R.id.listChat, 0));
        assertEquals(cid, ServiceData.IDConversationActive);
        assertEquals(other, ((TextView) chating.findViewById(R.id.textUserChating)).getText().toString());

        chating.findViewById(R.id.sendChat).performClick();
        ((EditText) chating.findViewById(R.id.editChat)).setText("h\u00e9llo");
        chating.findViewById(R.id.sendChat).performClick();
        waitFor("own message shown", rowsAre(chating, R.id.listChat, 1));
        assertEquals(1, chats(otherToken, cid).length());
        assertEquals("h\u00e9llo", chats(otherToken, cid).getJSONObject(0).getString("text"));
        ListView list = (ListView) chating.findViewById(R.id.listChat);
        assertEquals("h\u00e9llo", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat2)).getText().toString());

        call(otherToken, "POST", "api/v1/addConversationChat", "cid=" + cid + "&text=hi+back");
        waitFor("reply shown", rowsAre(chating, R.id.listChat, 2));
        assertEquals("hi back", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat1)).getText().toString());

        chating.findViewById(R.id.layoutHeader).performClick();
        LawanChat lawan = TestSupport.next(chating, LawanChat.class);
        assertEquals(other, ((TextView) lawan.findViewById(R.id.namaLawanChat)).getText().toString());
        assertEquals("Bob X Stone", ((TextView) lawan.findViewById(R.id.userNameLawanChat)).getText().toString());

        chating.onBackPressed();
        assertEquals(DrawerActivity.class.getName(), shadowOf(chating).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageMessageShowsFullSize() throws Exception {
        String cid = call(otherToken, "POST", "api/v1/addDirectConversation", "to=" + me).getJSONObject("info").getString("id");
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ava);
        byte[] png = new byte[in.available()];
        in.read(png);
        upload(otherToken, cid, "image/jpg", png);
        signIn(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Chating.class).putExtra("ID", cid);
        Chating chating = Robolectric.buildActivity(Chating.class, open).setup().get();
        waitFor("image message", rowsAre(chating, R.id.listChat, 1));
        ListView list = (ListView) chating.findViewById(R.id.listChat);
        ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageShow1);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertTrue(Chating.showingImage.isShowing());
        assertNotNull(((ImageView) Chating.showingImage.findViewById(R.id.imageShowing)).getDrawable());
    }
}
