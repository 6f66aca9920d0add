/*
 * Drives the sign-in screen, SplashActivity. The tests cover a successful sign-in with its
 * database, key file and profile picture, a wrong password and an empty username, a saved login
 * that skips the form, the terms and privacy links, the add-friend search, and logout. Every test
 * clears static state before it runs and deletes the users' folders after. menuItem is also used
 * by ServiceDataTest to pick drawer menu entries.
 */
package com.telmetor.app;

import static com.telmetor.app.TestSupport.call;
import static com.telmetor.app.TestSupport.next;
import static com.telmetor.app.TestSupport.signIn;
import static com.telmetor.app.TestSupport.submit;
import static com.telmetor.app.TestSupport.token;
import static com.telmetor.app.TestSupport.unique;
import static com.telmetor.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetor.app.fragments.ActivityProfile;
import com.telmetor.app.menuDrawer.AddingFriend;
import com.telmetor.app.menuDrawer.PrivacyOfPolicyLogin;
import com.telmetor.app.menuDrawer.TermOfServiceLogin;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    @Test
    public void signInReachesDrawerWithDatabase() throws Exception {
        // unique records the name, so tearDown removes the folder made for it.
        String user = unique("si");
        DrawerActivity drawer = signIn(user);
        // The app keeps each user's database at cache/<user>/<user>.db under its fixed data path.
        assertTrue(new File("/data/data/com.telmetor.app/cache/" + user + "/" + user + ".db").exists());
        assertEquals(user, ServiceData.user);
        // A successful sign-in copies the user name into both ServiceData and SplashActivity.
        assertEquals(user, SplashActivity.user);
        assertEquals(user, ((TextView) drawer.findViewById(R.id.drawer_userID)).getText().toString());
        // The "\\A" delimiter makes Scanner return the whole file as one token.
        String key = new Scanner(drawer.openFileInput("key.txt")).useDelimiter("\\A").next();
        assertTrue(key, key.contains("\"LOGIN\":\"YES\""));
        // Built with no intent, the profile screen takes the signed-in user from app state, and
        // its image must have a real width.
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        assertTrue(((ImageView) profile.findViewById(R.id.profile_image_page)).getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void wrongPasswordAndEmptyFieldStayOnForm() throws Exception {
        String user = unique("wp");
        // Signs the user in once with "pw", so the name is known to the server and "other" below
        // is a wrong password.
        token(user);
        final SplashActivity wrong = submit(user, "other");
        // The failure is reported after a background request, so the test waits for the first
        // toast.
        waitFor("toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // No activity was started, so the form stays the only screen.
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // The empty username is caught before any request: the field error is set at once, with no
        // wait.
        SplashActivity empty = submit("", "pw");
        assertEquals(empty.getString(R.string.error_field_required), ((EditText) empty.findViewById(R.id.editUsername)).getError().toString());
        assertFalse(empty.isFinishing());
    }

    @Test
    public void savedLoginGoesStraightOn() throws Exception {
        // Written before the activity is built, so onCreate already finds LOGIN YES.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("key.txt", 0);
        out.write("{\"LOGIN\":\"YES\",\"user\":\"kept\",\"pass\":\"pw\",\"token\":\"t1\"}".getBytes());
        out.close();
        // setup runs the lifecycle to resume; the saved login finishes the splash at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(DrawerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("kept", ServiceData.user);
        // The user and token come from the key file alone; this test makes no network call.
        assertEquals("t1", ServiceData.tokenUser);
    }

    @Test
    public void loginLinksOpenTermsAndPrivacy() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.textTerm).performClick();
        assertEquals(TermOfServiceLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.textPrivacy).performClick();
        assertEquals(PrivacyOfPolicyLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Sets the connection state to 1, the value signIn checks after ServiceConnect runs,
        // before the privacy screen is built; the assertion below expects that screen's web view
        // to have loaded its page.
        ServiceConnect.stateConnect = 1;
        PrivacyOfPolicyLogin policy = Robolectric.buildActivity(PrivacyOfPolicyLogin.class).setup().get();
        assertEquals("https://www.messenger.example/pop.html", shadowOf((WebView) policy.findViewById(R.id.webViewPrivacy)).getLastLoadedUrl());
    }

    @Test
    public void addingFriendSendsRequest() throws Exception {
        String friend = unique("fr");
        // Creates the friend on the server so the search can find the name.
        token(friend);
        DrawerActivity drawer = signIn(unique("af"));
        drawer.onNavigationItemSelected(menuItem(drawer, R.id.tabs_menu_invite));
        // Builds the AddingFriend activity the drawer started, after checking its class.
        final AddingFriend adding = next(drawer, AddingFriend.class);
        ((EditText) adding.findViewById(R.id.editSearchInvite)).setText(friend);
        adding.findViewById(R.id.sendSearch).performClick();
        // The search result arrives as a dialog after a request, so the test polls until the
        // newest dialog holds the name view.
        waitFor("search result", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.textNameUserSeacrh) != null;
            }
        });
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals(friend, ((TextView) found.findViewById(R.id.textNameUserSeacrh)).getText().toString());
        found.findViewById(R.id.inviteUser).performClick();
        waitFor("request sent", new Callable<Boolean>() {
            public Boolean call() {
                // The expected text has a trailing space and is compared exactly.
                return "Request Friend sent ".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void logoutWritesNoPostsSignoutAndReturnsToSplash() throws Exception {
        final DrawerActivity drawer = signIn(unique("lo"));
        // The token is kept in a local variable so the server check below can still use it after
        // logout.
        final String token = ServiceData.tokenUser;
        drawer.onNavigationItemSelected(menuItem(drawer, R.id.logout));
        // Logout overwrites the key file with LOGIN NO before this line runs; the test reads it
        // with no wait.
        assertEquals("{\"LOGIN\":\"NO\"}", new Scanner(drawer.openFileInput("key.txt")).useDelimiter("\\A").next());
        Intent back = shadowOf(drawer).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        // The sign-out request runs in the background. Once the server has handled it, a call with
        // the old token answers ok "false".
        waitFor("signout", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestSupport.call(token, "GET", "api/v1/getUserContacts", null).getString("ok").equals("false");
            }
        });
    }

    /**
     * Finds the item in the navigation view's menu, so tests can pass it to
     * onNavigationItemSelected without opening the drawer.
     */
    static MenuItem menuItem(DrawerActivity drawer, int id) {
        return ((android.support.design.widget.NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }
}
