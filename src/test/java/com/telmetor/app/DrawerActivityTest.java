/*
 * Robolectric tests for DrawerActivity and ActivityProfile. Each test builds its own user database
 * with DatabaseHelper and sets ServiceData.user, so the screens open that database without a
 * sign-in. setUp stores a profile, two contacts (bob and carol), one direct conversation with bob
 * and one meeting-type conversation named Team. The tests drive the tabs, list rows, search,
 * drawer menu and profile page, checking row counts, the text shown and the intents each tap
 * starts.
 */
package com.telmetor.app;

import static com.telmetor.app.TestSupport.unique;
import static com.telmetor.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetor.app.adapters.NewsItemSpeak;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.ActivityProfile;
import com.telmetor.app.fragments.ChangeAvatarActivity;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.fragments.EditProfile;
import com.telmetor.app.fragments.Speak;
import com.telmetor.app.menuDrawer.AddingFriend;
import com.telmetor.app.menuDrawer.PrivacyOfPolicy;
import com.telmetor.app.menuDrawer.TermOfService;
import com.telmetor.app.service.ServiceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The main screen on a user database made as the app makes it, without signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    /**
     * A fresh name per test, so every test gets its own database.
     */
    String user;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        user = unique("dr");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Creates, then opens, the user's database before any row goes in.
        db.createDataBase(user);
        db.openDataBase(user);
        db.insertUser(user, "pw", "tok", "YES");
        // First name Ann, last name Lee, middle name M and status Hello are the values the header
        // and profile assertions expect.
        db.updateUseProfile(user, "cat", "", "2000-01-01", "", "Ann", "Lee", "M", "", "p1", "female", "Hello", "2026-01-01T00:00:00.000Z", "", "", "");
        // Both contacts use avatar cat; only carol matches the search text car.
        db.insertContact("bob", "", "", "", "null", "active", "", "Bob", "", "", "", "", "at work", "", "", "cat", "");
        db.insertContact("carol", "", "", "", "null", "active", "", "Carol", "", "", "", "", "away", "", "", "cat", "");
        // Stored the way getAllConversations stores a direct conversation, with the partner bob as
        // people; it fills one row in both the speak tab and the chat tab.
        db.insertAllCOnversations("c-1", "direct", "bob", "", "", "hi bob", "m1", "", "sent", "");
        // Not a direct type, with the members as JSON array text; it shows only in the group tab.
        db.insertAllCOnversations("g-1", "meeting", "[\"" + user + "\",\"bob\"]", "http://avatars.example/u/resources/cat/1", "Team", "hello team", "m2", "", "sent", "about");
        db.close();
        // The screens open the database named by this static.
        ServiceData.user = user;
    }

    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    static int rows(DrawerActivity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        // -1 tells a list with no adapter yet apart from an empty one.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /** Taps the first row of a list and returns the screen it starts. */
    static Intent tap(DrawerActivity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        // The click goes to layoutUtama in a row view built from the adapter, not through the
        // ListView's item click.
        l.getAdapter().getView(0, null, l).findViewById(R.id.layoutUtama).performClick();
        // Taken from the application's shadow, which hands back each started activity once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void headerShowsUserRow() {
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The header shows first, middle and last names: Ann, M, Lee.
        assertEquals("Ann M Lee", ((TextView) a.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("Hello", ((TextView) a.findViewById(R.id.drawer_user_stat)).getText().toString());
        assertEquals(user, ((TextView) a.findViewById(R.id.drawer_userID)).getText().toString());
    }

    @Test
    public void tabsShowTheirRowsAndSearchNarrowsContacts() throws Exception {
        final DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        a.findViewById(R.id.tab1).performClick();
        assertEquals(1, rows(a, R.id.simpleListSpeak));
        Intent speak = tap(a, R.id.simpleListSpeak);
        assertEquals(Speak.class.getName(), speak.getComponent().getClassName());
        // A speak row opened from the list carries resource kosong.
        assertEquals("c-1 bob kosong", speak.getStringExtra("ID") + " " + speak.getStringExtra("user") + " " + speak.getStringExtra("resource"));
        a.findViewById(R.id.tab2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutText).getVisibility());
        assertEquals(1, rows(a, R.id.simpleList));
        ListView chats = (ListView) a.findViewById(R.id.simpleList);
        View row = chats.getAdapter().getView(0, null, chats);
        // A direct row shows the partner's username, not the contact's first name.
        assertEquals("bob", ((TextView) row.findViewById(R.id.AccountChat)).getText().toString());
        Intent chat = tap(a, R.id.simpleList);
        assertEquals(Chating.class.getName(), chat.getComponent().getClassName());
        assertEquals("c-1 direct", chat.getStringExtra("ID") + " " + chat.getStringExtra("type"));
        a.findViewById(R.id.tab3).performClick();
        // The group list is filled asynchronously, so the test polls until one row appears instead
        // of asserting at once.
        waitFor("group rows", new Callable<Boolean>() {
            public Boolean call() {
                return rows(a, R.id.simpleListGroup) == 1;
            }
        });
        Intent group = tap(a, R.id.simpleListGroup);
        assertEquals(Chating.class.getName(), group.getComponent().getClassName());
        // A group row sends the conversation name Team as user and the type group, although the
        // stored type is meeting.
        assertEquals("g-1 Team group", group.getStringExtra("ID") + " " + group.getStringExtra("user") + " " + group.getStringExtra("type"));
        a.findViewById(R.id.tab4).performClick();
        // Both contacts are listed before searching; typing car leaves only carol.
        assertEquals(2, rows(a, R.id.simpleListSpeakContact));
        a.findViewById(R.id.iconSearch).performClick();
        ((EditText) a.findViewById(R.id.editSearch)).setText("car");
        assertEquals(1, rows(a, R.id.simpleListSpeakContact));
    }

    @Test
    public void speakRowUsedAgainForAStrangerShowsNoPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "erin.png");
        // A real PNG, so erin's row decodes a photo that a reused view could carry over.
        TestSupport.writePng(photo);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBase(user);
        db.insertContact("erin", "", "", "", "null", "active", "", "Erin", "", "", "", "", "", "", photo.getPath(), "cat", "");
        db.insertAllCOnversations("c-3", "direct", "erin", "", "", "hi erin", "m4", "", "sent", "");
        // dave has a conversation but no contact row, so there is no photo path for him.
        db.insertAllCOnversations("c-4", "direct", "dave", "", "", "hi dave", "m5", "", "sent", "");
        db.close();
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        a.findViewById(R.id.tab1).performClick();
        ListView l = (ListView) a.findViewById(R.id.simpleListSpeak);
        int erin = -1, dave = -1;
        // Row order isn't asserted, so both positions are looked up by user.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            String who = ((NewsItemSpeak) l.getAdapter().getItem(i)).getUser();
            erin = who.equals("erin") ? i : erin;
            dave = who.equals("dave") ? i : dave;
        }
        View row = l.getAdapter().getView(erin, null, l);
        // erin's row is passed in as the convertView for dave's row; the image must be reset to
        // no_profil rather than keep erin's photo.
        Bitmap shown = ((BitmapDrawable) ((ImageView) l.getAdapter().getView(dave, row, l).findViewById(R.id.imageProfileChat)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.no_profil)));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        NavigationView nav = (NavigationView) a.findViewById(R.id.navigation_view);
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.tabs_menu_invite));
        assertEquals(AddingFriend.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.term));
        assertEquals(TermOfService.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.privacy));
        assertEquals(PrivacyOfPolicy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // privacy is selected a second time; it must start PrivacyOfPolicy again.
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.privacy));
        assertEquals(PrivacyOfPolicy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.setting));
        // The setting item starts nothing and only shows this toast.
        assertEquals("Not Supported for now", ShadowToast.getTextOfLatestToast());
        // Tapping the drawer header opens the profile page.
        a.findViewById(R.id.RelativeLayoutDrawable).performClick();
        assertEquals(ActivityProfile.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePageShowsUserAndOpensEditors() {
        ActivityProfile p = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        assertEquals(user, ((TextView) p.findViewById(R.id.textUsername)).getText().toString());
        assertEquals("Hello", ((TextView) p.findViewById(R.id.textStatus)).getText().toString());
        p.findViewById(R.id.layoutEdit).performClick();
        assertEquals(EditProfile.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.findViewById(R.id.profile_image_page).performClick();
        assertEquals(ChangeAvatarActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        NavigationView nav = (NavigationView) p.findViewById(R.id.navigation_view);
        // This menu entry goes back to DrawerActivity.
        p.onNavigationItemSelected(nav.getMenu().findItem(R.id.standard_app_bar_menu_item));
        assertEquals(DrawerActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsRefreshEveryTenSeconds() {
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Ten seconds of main-looper time pass before the new row exists, so the next refresh has
        // something to find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBase(user);
        // Written straight into the database with the screen open, as the service would write it.
        db.insertAllCOnversations("c-2", "direct", "carol", "", "", "hi carol", "m3", "", "sent", "");
        db.close();
        // Another ten seconds must reload the chat list, which then shows both direct
        // conversations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, rows(a, R.id.simpleList));
    }
}
