/*
 * Tests the chat and voice screens reached from the drawer after a real sign-in. The tests cover
 * opening a conversation, sending and receiving text, showing images, creating, growing and
 * deleting a group, playing voice messages with the animated avatar, recording a voice message,
 * editing profile and avatar, deleting a contact, and uploading a group icon picked from a
 * gallery. setUp signs both users in on the server and makes them contacts; the second user's name
 * begins with the first user's name. Most waits poll the adapter count of a list through rowsAre
 * while the main looper runs, until the background requests and socket messages have landed.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;
import com.telmetor.app.TestSupport;
import com.telmetor.app.adapters.CustomListAdapterSpeakAvatar;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Chating, Speak and the screens they lead to, signed in through SplashActivity against the
 * stand-in, with a second user driven through the server's endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatingTest {
    /**
     * me is the app's user; other, third users and their tokens act only through the server.
     * myToken lets the test check what the server holds for me.
     */
    String me, other, otherToken, myToken;

    @Before
    public void setUp() throws Exception {
        // Clears static state left by an earlier test before any user is made.
        TestSupport.reset();
        me = unique("ch");
        // The other user's name holds mine, as a name may.
        other = me + "ot";
        // Both users get tokens before the app starts; befriend has me ask and other approve.
        otherToken = token(other);
        myToken = token(me);
        TestSupport.befriend(myToken, other, otherToken);
    }

    @After
    public void tearDown() {
        // Restores the default time zone, which the voice test changes; this runs after every
        // test, including failed ones.
        TimeZone.setDefault(null);
        TestSupport.cleanUp();
    }

    /**
     * Returns -1 while the list has no adapter, so a wait for 0 rows passes only after the list
     * has been loaded and found empty.
     */
    static int rows(Activity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /**
     * Wraps rows as a condition for waitFor, which calls it again on every poll.
     */
    static Callable<Boolean> rowsAre(final Activity a, final int list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rows(a, list) == n;
            }
        };
    }

    /** Taps the first contact in the contact tab and one of the dialog's buttons. */
    static <T extends Activity> T fromContactDialog(final DrawerActivity drawer, int button, Class<T> type) throws Exception {
        // tab4 shows contacts. The row is built fresh from the adapter, and clicking its
        // layoutUtama runs the row's listener without the row being on screen.
        drawer.findViewById(R.id.tab4).performClick();
        ListView contacts = (ListView) drawer.findViewById(R.id.simpleListSpeakContact);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.layoutUtama).performClick();
        // The contact click opens a dialog, and button selects its chat or speak action.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // A one-element array lets the anonymous Callable hand the started intent back out.
        final Intent[] started = new Intent[1];
        waitFor("screen from contact dialog", new Callable<Boolean>() {
            public Boolean call() {
                // The screen may start only after a server call, so the started activities are
                // polled.
                started[0] = shadowOf(drawer).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // Builds the screen with the intent it was started with, so extras such as ID reach it.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static JSONArray chats(String token, String cid) throws Exception {
        // Returns the server's list of messages in the conversation, in the order the server
        // gives.
        return call(token, "GET", "api/v1/getConversationAllChats?cid=" + cid, null).getJSONArray("info");
    }

    @Test
    public void contactChatOpensConversationSendsAndReceives() throws Exception {
        // The profile's "rel" value is the pid the update takes; bday is sent empty on purpose.
        String pid = call(otherToken, "GET", "api/v1/getUserProfile?uid=" + other, null).getJSONObject("info").getString("rel");
        call(otherToken, "POST", "api/v1/setUpdateUserProfileBasic", "pid=" + pid + "&fname=Bob&mname=X&lname=Stone&sex=male&bday=");
        DrawerActivity drawer = signIn(me);
        final Chating chating = fromContactDialog(drawer, R.id.buttonSpeakChat, Chating.class);
        // The ID extra holds the conversation id, found or created when the dialog button was
        // pressed.
        final String cid = chating.getIntent().getStringExtra("ID");
        // Waiting for 0 rather than -1 means the history has loaded and is empty.
        waitFor("empty conversation", rowsAre(chating, R.id.listChat, 0));
        assertEquals(cid, ServiceData.IDConversationActive);
        assertEquals(other, ((TextView) chating.findViewById(R.id.textUserChating)).getText().toString());

        // Pressed with an empty field, send adds nothing; the count of exactly 1 below depends on
        // that.
        chating.findViewById(R.id.sendChat).performClick();
        ((EditText) chating.findViewById(R.id.editChat)).setText("h\u00e9llo");
        // The é checks that text keeps its non-ASCII characters on the way to the server and back.
        chating.findViewById(R.id.sendChat).performClick();
        waitFor("own message shown", rowsAre(chating, R.id.listChat, 1));
        assertEquals(1, chats(otherToken, cid).length());
        assertEquals("h\u00e9llo", chats(otherToken, cid).getJSONObject(0).getString("text"));
        ListView list = (ListView) chating.findViewById(R.id.listChat);
        // My own messages appear in the chat2 view; the other user's appear in chat1, as the reply
        // check shows.
        assertEquals("h\u00e9llo", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat2)).getText().toString());

        // The reply reaches the open screen without a reload, so the test only waits for the
        // second row.
        call(otherToken, "POST", "api/v1/addConversationChat", "cid=" + cid + "&text=hi+back");
        waitFor("reply shown", rowsAre(chating, R.id.listChat, 2));
        assertEquals("hi back", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat1)).getText().toString());

        chating.findViewById(R.id.layoutHeader).performClick();
        // Tapping the header opens LawanChat with the other user's username and full name.
        LawanChat lawan = TestSupport.next(chating, LawanChat.class);
        assertEquals(other, ((TextView) lawan.findViewById(R.id.namaLawanChat)).getText().toString());
        assertEquals("Bob X Stone", ((TextView) lawan.findViewById(R.id.userNameLawanChat)).getText().toString());

        // Back explicitly starts DrawerActivity instead of only finishing.
        chating.onBackPressed();
        assertEquals(DrawerActivity.class.getName(), shadowOf(chating).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactSpeakCreatesTheConversationAndChatReusesIt() throws Exception {
        DrawerActivity drawer = signIn(me);
        // No conversation exists before this point, so the speak button must create one; the check
        // below reads it back from the other user's list.
        Speak speak = fromContactDialog(drawer, R.id.buttonSpeakAvatar, Speak.class);
        String cid = speak.getIntent().getStringExtra("ID");
        assertEquals(cid, call(otherToken, "GET", "api/v1/getAllConversations", null).getJSONArray("info").getJSONObject(0).getString("id"));
        // The chat button afterwards finds that same conversation instead of making a second one.
        Chating chating = fromContactDialog(drawer, R.id.buttonSpeakChat, Chating.class);
        assertEquals(cid, chating.getIntent().getStringExtra("ID"));
    }

    @Test
    public void imageMessageShowsFullSize() throws Exception {
        // The image and the text are sent before sign-in, so both arrive through the first sync.
        String cid = call(otherToken, "POST", "api/v1/addDirectConversation", "to=" + me).getJSONObject("info").getString("id");
        upload(otherToken, cid, "image/jpg", TestSupport.png());
        call(otherToken, "POST", "api/v1/addConversationChat", "cid=" + cid + "&text=hi");
        signIn(me);
        // Opens Chating directly with only the ID extra, with no dialog in between.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Chating.class).putExtra("ID", cid);
        Chating chating = Robolectric.buildActivity(Chating.class, open).setup().get();
        waitFor("image and text messages", rowsAre(chating, R.id.listChat, 2));
        ListView list = (ListView) chating.findViewById(R.id.listChat);
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = (ImageView) row.findViewById(R.id.imageShow1);
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        // Tapping the picture shows the static dialog Chating.showingImage with the full image.
        image.performClick();
        assertTrue(Chating.showingImage.isShowing());
        assertTrue(((ImageView) Chating.showingImage.findViewById(R.id.imageShowing)).getDrawable().getIntrinsicWidth() > 0);
        // The row, used again for the text message, shows no picture.
        assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.imageShow1).getVisibility());
    }

    @Test
    public void groupIsCreatedGrowsAndIsDeleted() throws Exception {
        // Prefixing "x" makes other's name the ending of third's name, the case the unpicking step
        // below checks.
        String third = "x" + other;
        TestSupport.befriend(myToken, third, token(third));
        final DrawerActivity drawer = signIn(me);
        // tab3 holds groups; the plus button starts CreateGroupChat.
        drawer.findViewById(R.id.tab3).performClick();
        drawer.findViewById(R.id.imageCirclePlus).performClick();
        final CreateGroupChat create = TestSupport.next(drawer, CreateGroupChat.class);
        // Both contacts are offered for picking.
        waitFor("contacts to pick", rowsAre(create, R.id.listViewContact, 2));
        ListView pick = (ListView) create.findViewById(R.id.listViewContact);
        String first = ((TextView) pick.getAdapter().getView(0, null, pick).findViewById(R.id.textUserContact)).getText().toString();
        pick.getAdapter().getView(0, null, pick).findViewById(R.id.layoutCustomCOntact).performClick();
        pick.getAdapter().getView(1, null, pick).findViewById(R.id.layoutCustomCOntact).performClick();
        // Un-picking a name that ends the other picked one must leave that one whole.
        pick.getAdapter().getView(first.equals(other) ? 0 : 1, null, pick).findViewById(R.id.layoutCustomCOntact).performClick();
        // done opens a dialog that asks for the group's name and description.
        create.findViewById(R.id.done).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editNameGroup)).setText("Team");
        ((EditText) name.findViewById(R.id.editDescriptionGroup)).setText("our group");
        // Pressing change creates the group on the server and then starts Chating with the new id.
        name.findViewById(R.id.change).performClick();
        final Intent[] started = new Intent[1];
        waitFor("group created", new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(create).getNextStartedActivity();
                return started[0] != null;
            }
        });
        String cid = started[0].getStringExtra("ID");
        JSONArray members = call(myToken, "GET", "api/v1/getAllConversations", null).getJSONArray("info").getJSONObject(0).getJSONArray("members");
        // The exact members list shows that unpicking other left third picked in full.
        assertEquals("[\"" + me + "\",\"" + third + "\"]", members.toString());
        // The drawer's group tab refreshes to one row without the test reloading it.
        waitFor("group in the group tab", rowsAre(drawer, R.id.simpleListGroup, 1));

        Chating chating = Robolectric.buildActivity(Chating.class, started[0]).setup().get();
        // In a group, the title shows the group's name.
        assertEquals("Team", ((TextView) chating.findViewById(R.id.textUserChating)).getText().toString());
        chating.findViewById(R.id.layoutHeader).performClick();
        LawanChat info = TestSupport.next(chating, LawanChat.class);
        assertEquals("our group", ((TextView) info.findViewById(R.id.descriptionGroup)).getText().toString());
        // The info screen lists two members: me and third.
        assertEquals(2, ((ListView) info.findViewById(R.id.MemberGroup)).getAdapter().getCount());

        chating.findViewById(R.id.addPerson).performClick();
        final AddingPersonGroupChat adding = TestSupport.next(chating, AddingPersonGroupChat.class);
        // AddingPersonGroupChat lists only contacts not yet in the group, here just other.
        waitFor("contacts not in the group", rowsAre(adding, R.id.listViewContact, 1));
        ListView more = (ListView) adding.findViewById(R.id.listViewContact);
        more.getAdapter().getView(0, null, more).findViewById(R.id.layoutCustomCOntact).performClick();
        adding.findViewById(R.id.done).performClick();
        waitFor("person added", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(adding).getNextStartedActivity() != null;
            }
        });
        // The server now lists three members.
        assertEquals(3, call(myToken, "GET", "api/v1/getAllConversations", null).getJSONArray("info").getJSONObject(0).getJSONArray("members").length());
        // Both screens empty their static pick strings after use, so a later screen starts with no
        // picks.
        assertEquals("", CreateGroupChat.peopleGroup);
        assertEquals("", AddingPersonGroupChat.peopleGroup);
        // A second done with nothing picked runs with no check after it; the test only needs it
        // not to throw.
        adding.findViewById(R.id.done).performClick();

        ListView groups = (ListView) drawer.findViewById(R.id.simpleListGroup);
        // pressLong attaches the row to the screen and holds it past the long-press time.
        TestSupport.pressLong(drawer, groups.getAdapter().getView(0, null, groups), R.id.layoutUtama);
        // A long press starts no activity; it shows the confirm dialog whose positive button
        // deletes the group.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("group removed", rowsAre(drawer, R.id.simpleListGroup, 0));
        // After deletion the server has no conversations left for me.
        assertEquals(0, call(myToken, "GET", "api/v1/getAllConversations", null).getJSONArray("info").length());
    }

    @Test
    public void voiceMessagesPlayWithTheAvatarAndRecordedOnesAreSent() throws Exception {
        // At GMT+07:00 a timestamp read as local time would be 7 hours off, and "moments ago"
        // could not appear.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        String cid = call(otherToken, "POST", "api/v1/addDirectConversation", "to=" + me).getJSONObject("info").getString("id");
        // The upload answer lists resource ids; the first one is the voice file's id.
        String fileId = upload(otherToken, cid, "audio/3gpp", "voice".getBytes()).getJSONObject("info").getJSONArray("resources").getString(0);
        DrawerActivity drawer = signIn(me);
        final Speak speak = fromContactDialog(drawer, R.id.buttonSpeakAvatar, Speak.class);
        waitFor("voice message", rowsAre(speak, R.id.listSpeakHistory, 1));
        // Opening Speak records its conversation as the active speak conversation.
        assertEquals(cid, ServiceData.IDConversationSpeakActive);
        ListView list = (ListView) speak.findViewById(R.id.listSpeakHistory);
        // The time is read as UTC in any zone.
        assertEquals("moments ago", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.time1)).getText().toString());

        // A voice file that the player can't take closes the wait dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.play1).performClick();
        // Until media info is registered for the voice file's address, the shadow player can't use
        // it, so this first play fails.
        waitFor("wait dialog closed", new Callable<Boolean>() {
            public Boolean call() {
                return !ListSpeak.dialogPlay.isShowing();
            }
        });
        // Registers a 3000 ms clip with a 100 ms preparation delay for the voice file's address,
        // so the second play can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://speak.example/u/resources/" + fileId), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // Keeps the player from the failed attempt, so the test can check that it was released and
        // a new one made.
        final MediaPlayer failed = CustomListAdapterSpeakAvatar.mediaPlayer;
        list.getAdapter().getView(0, null, list).findViewById(R.id.play1).performClick();
        waitFor("playing", new Callable<Boolean>() {
            public Boolean call() {
                return CustomListAdapterSpeakAvatar.mediaPlayer != failed && CustomListAdapterSpeakAvatar.mediaPlayer.isPlaying();
            }
        });
        // END is the state after release(), so the failed player was let go.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
        assertTrue(ListSpeak.dialogAvatar.isShowing());
        ImageView avatar = (ImageView) ListSpeak.dialogAvatar.findViewById(R.id.avatarPuter);
        Drawable frame = avatar.getDrawable();
        // Advances 800 ms, one frame period, after which the avatar must show another drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNotSame(frame, avatar.getDrawable());

        // The first tap starts recording into speak.pathRecord and the second tap stops and sends,
        // so the file is written between the two taps.
        speak.findViewById(R.id.recordSpeak).performClick();
        // The microphone is a device: the test writes the recording the recorder would have made.
        FileOutputStream out = new FileOutputStream(speak.pathRecord);
        out.write("recorded".getBytes());
        out.close();
        speak.findViewById(R.id.recordSpeak).performClick();
        waitFor("own voice message", rowsAre(speak, R.id.listSpeakHistory, 2));
        // The new message is second on the server, sent by me, with resKind audio/3gpp.
        // JSONArray.toString writes "/" as "\/", hence the escaped text.
        JSONArray all = chats(otherToken, cid);
        assertEquals(me, all.getJSONObject(1).getString("userId"));
        assertEquals("[\"audio\\/3gpp\"]", all.getJSONObject(1).getJSONArray("resKind").toString());
    }

    @Test
    public void voicePlaysWhenTheAvatarCantBeFetched() throws Exception {
        String cid = call(otherToken, "POST", "api/v1/addDirectConversation", "to=" + me).getJSONObject("info").getString("id");
        String fileId = upload(otherToken, cid, "audio/3gpp", "voice".getBytes()).getJSONObject("info").getJSONArray("resources").getString(0);
        DrawerActivity drawer = signIn(me);
        // Changes the contact row directly, so Speak reads an avatar id whose frames can't be
        // fetched.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBase(me);
        db.myDataBase.execSQL("update contact set avatarId = ? where username = ?", new Object[] {"gone", other});
        db.close();
        Speak speak = fromContactDialog(drawer, R.id.buttonSpeakAvatar, Speak.class);
        waitFor("voice message", rowsAre(speak, R.id.listSpeakHistory, 1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://speak.example/u/resources/" + fileId), new ShadowMediaPlayer.MediaInfo(3000, 100));
        ListView list = (ListView) speak.findViewById(R.id.listSpeakHistory);
        list.getAdapter().getView(0, null, list).findViewById(R.id.play1).performClick();
        waitFor("playing", new Callable<Boolean>() {
            public Boolean call() {
                return CustomListAdapterSpeakAvatar.mediaPlayer != null && CustomListAdapterSpeakAvatar.mediaPlayer.isPlaying();
            }
        });
        // After 1600 ms, two frame periods, the avatar dialog is still up even though its frames
        // are missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(ListSpeak.dialogAvatar.isShowing());
    }

    @Test
    public void profileAndAvatarSavesReachServerAndUserRow() throws Exception {
        signIn(me);
        final EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        // A new user has no birth date or sex yet: the rest of the form is still set up.
        assertTrue(((RadioButton) edit.findViewById(R.id.radioMale)).isChecked());
        // Tapping the birth date opens a DatePickerDialog.
        edit.findViewById(R.id.editBirthDay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((EditText) edit.findViewById(R.id.editFirstName)).setText("Ann");
        ((EditText) edit.findViewById(R.id.editMiddleName)).setText("B");
        ((EditText) edit.findViewById(R.id.editLastName)).setText("Cee");
        ((EditText) edit.findViewById(R.id.editBirthDay)).setText("01-02-2000");
        edit.findViewById(R.id.radioFemale).performClick();
        // Saving sends the form and then starts ActivityProfile, which the wait below looks for.
        edit.findViewById(R.id.saveEditProfil).performClick();
        waitFor("profile saved", startedProfile(edit));
        JSONObject profile = call(myToken, "GET", "api/v1/getUserProfile?uid=" + me, null).getJSONObject("info");
        // The form's "01-02-2000" becomes 2000-02-01 at midnight UTC, so the field is read as
        // day-month-year.
        assertEquals("Ann B Cee 2000-02-01T00:00:00.000Z female", profile.getString("fname") + " " + profile.getString("mname") + " " + profile.getString("lname") + " " + profile.getString("birthday") + " " + profile.getString("sex"));
        Cursor row = userRow();
        // In the user row, column 9 holds the first name, 11 the middle name and 10 the last name.
        assertEquals("Ann B Cee", row.getString(9) + " " + row.getString(11) + " " + row.getString(10));

        // The first avatar counts one frame, the third's picture is gone, and a fourth is one the
        // server lacks.
        String dir = "/data/data/com.telmetor.app/cache/" + me + "/";
        // Writes to the database before the avatar screen opens, so the screen reads the changed
        // rows.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBase(me);
        db.myDataBase.execSQL("update avatar set jumlah = ? where id = ?", new Object[] {"1", "bear"});
        db.insertAvatar("gone", dir + "cat_01.png", "5", "", "", "Gone");
        db.close();
        new File(dir + "frog_01.png").delete();
        // Keeps the controller so the screen can be paused, stopped and destroyed later.
        ActivityController<ChangeAvatarActivity> screen = Robolectric.buildActivity(ChangeAvatarActivity.class).setup();
        final ChangeAvatarActivity change = screen.get();
        // The second slot is labelled "cat".
        assertEquals("cat", ((TextView) change.findViewById(R.id.Textavatar2)).getText().toString());
        change.findViewById(R.id.avatar5).performClick();
        change.findViewById(R.id.avatar4).performClick();
        // After these taps the newest dialog is the download wait; it closes when the download
        // fails.
        final Dialog fetching = ShadowDialog.getLatestDialog();
        waitFor("failed download", new Callable<Boolean>() {
            public Boolean call() {
                return !fetching.isShowing();
            }
        });
        change.findViewById(R.id.avatar3).performClick();
        // Frames are fetched again when an avatar's picture file is missing; the fifth frame's
        // file appearing shows the download ran.
        waitFor("frames of the avatar whose picture was gone", fileExists(dir + "frog_05.png"));
        change.findViewById(R.id.avatar2).performClick();
        waitFor("frames of the picked avatar", fileExists(dir + "cat_05.png"));
        // Picking cached avatars one after another leaves one animation, a frame every 800 ms.
        change.findViewById(R.id.avatar3).performClick();
        change.findViewById(R.id.avatar2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ulang is the frame counter and counts down. After 1000 ms exactly one 800 ms step has
        // run, so 3 becomes 2, and 0 wraps to 5 and becomes 4. A second animation would take two
        // steps.
        int frame = change.ulang;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals((frame == 0 ? 5 : frame) - 1, change.ulang);
        change.findViewById(R.id.saveAvatar).performClick();
        waitFor("avatar saved", startedProfile(change));
        // Once the screen is destroyed, the drawable stays the same through 1600 ms, two frame
        // periods, so the animation ends with the screen.
        screen.pause().stop().destroy();
        Drawable shown = ((ImageView) change.findViewById(R.id.avatarActive)).getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertSame(shown, ((ImageView) change.findViewById(R.id.avatarActive)).getDrawable());
        assertEquals("cat", call(myToken, "GET", "api/v1/getUserProfile?uid=" + me, null).getJSONObject("info").getJSONObject("avatar").getString("avatarId"));
        row = userRow();
        // Column 5 of the user row is the avatar id, and column 20 points at the avatar's fifth
        // frame.
        assertEquals("cat", row.getString(5));
        assertTrue(row.getString(20).endsWith("/cat_05.png"));
    }

    /**
     * A condition for waitFor that is true once the file exists.
     */
    static Callable<Boolean> fileExists(final String path) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return new File(path).exists();
            }
        };
    }

    /**
     * Each poll takes one started intent and drops it, so an earlier intent for another screen is
     * used up without matching.
     */
    static Callable<Boolean> startedProfile(final Activity from) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(from).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(ActivityProfile.class.getName());
            }
        };
    }

    /**
     * Returns the local user row with the cursor on its first row; columns are read by index.
     */
    Cursor userRow() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBase(me);
        Cursor row = db.getUser();
        row.moveToFirst();
        return row;
    }

    @Test
    public void contactDeleteRemovesItAndTheListStillOpensDialogs() throws Exception {
        // A third contact makes sure one row is left after the delete.
        String third = unique("th");
        TestSupport.befriend(myToken, third, token(third));
        final DrawerActivity drawer = signIn(me);
        drawer.findViewById(R.id.tab4).performClick();
        ListView contacts = (ListView) drawer.findViewById(R.id.simpleListSpeakContact);
        // The long press opens a confirm dialog, and YesDelet deletes the contact.
        TestSupport.pressLong(drawer, contacts.getAdapter().getView(0, null, contacts), R.id.layoutUtama);
        ShadowDialog.getLatestDialog().findViewById(R.id.YesDelet).performClick();
        waitFor("contact removed", rowsAre(drawer, R.id.simpleListSpeakContact, 1));
        // The server also lists one contact.
        assertEquals(1, call(myToken, "GET", "api/v1/getUserContacts", null).getJSONArray("info").length());
        // Looks the list up again and builds a row from its current adapter, after the delete.
        contacts = (ListView) drawer.findViewById(R.id.simpleListSpeakContact);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.layoutUtama).performClick();
        // A dialog needs an activity's window; on the application context it can't be shown.
        assertEquals(drawer, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The dialog opened after the delete still has its chat button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonSpeakChat));
    }

    @Test
    public void groupIconIsUploadedFromTheGallery() throws Exception {
        // me creates the group with other; the answer holds its id and the address of its icon.
        JSONObject group = call(myToken, "POST", "api/v1/addMeetingConversation", "to=" + other + "&name=Club&descriptions=d").getJSONObject("info");
        // Keeps the starting icon's bytes so the wait below can tell when they change.
        byte[] placeholder = fetch(group.getString("icon"));
        signIn(me);
        // The "type" extra opens the conversation as a group.
        Chating chating = Robolectric.buildActivity(Chating.class, new Intent().putExtra("ID", group.getString("id")).putExtra("type", "group")).setup().get();
        chating.findViewById(R.id.layoutHeader).performClick();
        LawanChat info = TestSupport.next(chating, LawanChat.class);
        info.findViewById(R.id.profileLawanChat).performClick();
        // The gallery button starts the picking activity, whose result is delivered by hand below.
        ShadowDialog.getLatestDialog().findViewById(R.id.galery).performClick();

        // The gallery is another app: the test puts a picture where its answer points.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        TestSupport.writePng(picture);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Uri uri = Uri.parse("content://gallery.test/images/1");
        final String path = picture.getPath();
        // The content resolver answers this uri with a cursor whose DATA column, index 0, gives
        // the picture's file path.
        shadowOf(info.getContentResolver()).setCursor(uri, new BaseCursor() {
            public int getColumnIndexOrThrow(String column) {
                return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1;
            }

            public boolean moveToFirst() {
                return true;
            }

            public String getString(int column) {
                return path;
            }
        });
        // Sends RESULT_OK with the uri back to LawanChat, as the gallery's answer to the pick it
        // started.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        final String icon = group.getString("icon");
        final byte[] before = placeholder;
        // Fetches the icon again on each poll until its bytes differ from the starting ones.
        waitFor("icon uploaded", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !java.util.Arrays.equals(before, fetch(icon));
            }
        });
        // The new icon must also appear in Chating's static header image as a bitmap.
        waitFor("icon shown in Chating", new Callable<Boolean>() {
            public Boolean call() {
                return Chating.imageProfileId.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && ((android.graphics.drawable.BitmapDrawable) Chating.imageProfileId.getDrawable()).getBitmap() != null;
            }
        });
    }

    /**
     * Reads the whole body at the address into a byte array in 4096-byte chunks, until read
     * reports no more data.
     */
    static byte[] fetch(String url) throws Exception {
        InputStream in = new java.net.URL(url).openStream();
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            all.write(buf, 0, n);
        }
        in.close();
        return all.toByteArray();
    }
}
