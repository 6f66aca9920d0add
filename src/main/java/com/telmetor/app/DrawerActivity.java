/*
 * Hosts the app's main screen: a navigation drawer around a fragment container, with a header
 * showing the signed-in user read from the local database. onCreate must run its steps in order:
 * it injects the views, builds the toolbar, then the drawer toggle that uses it, then the
 * Navigator, then shows the first page. Drawer menu picks either replace the root fragment or
 * start other activities. Logout writes a marker file, sends a sign-out request through the inner
 * AsyncTask, closes the shared socket, restarts the splash screen and stops the data service.
 * State is shared through static fields of ServiceData and SplashActivity and through this class's
 * static header views.
 */
package com.telmetor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.ActivityProfile;
import com.telmetor.app.fragments.BaseFragment;
import com.telmetor.app.fragments.StandardAppBarFragment;
import com.telmetor.app.menuDrawer.AddingFriend;
import com.telmetor.app.menuDrawer.PrivacyOfPolicy;
import com.telmetor.app.menuDrawer.TermOfService;
import com.telmetor.app.service.ServiceData;
import com.telmetor.app.util.LogUtils;
import com.telmetor.app.util.Navigator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Drawer events are forwarded to mDrawerToggle so its indicator follows the drawer; menu picks
 * arrive through onNavigationItemSelected.
 */
public class DrawerActivity extends AppCompatActivity implements DrawerLayout.DrawerListener, NavigationView.OnNavigationItemSelectedListener {


    /**
     * Stays null when the layout has no R.id.toolbar, because setupToolbar only logs and returns
     * then.
     */
    private Toolbar mToolbar;
    /**
     * Used to keep track of the current menu item to detect whether the currently selected item from the Drawer is the same as the before selected one.
     */
    private
    @IdRes
    int mCurrentMenuItem;
    /**
     * A Helper class to interact with the Fragments
     */
    private static Navigator mNavigator;
    /**
     * Built in setupNavDrawer; onPostCreate and every drawer callback call it, so they rely on
     * setupNavDrawer having got past its null check.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Filled by DrawerActivity$$ViewInjector when ButterKnife.inject runs.
     */
    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.navigation_view)
    NavigationView mNavigationView;
    RelativeLayout RelativeLayoutDrawable;
    /**
     * Static, so each new instance's onCreate overwrites it with its own view; it refers to the
     * view of the latest created DrawerActivity.
     */
    public static CircleImageView image_profile;


    /**
     * Static like image_profile; onCreate fills them from the user row.
     */
    public static TextView drawer_user_name, drawer_user_stat, drawer_userID;
    String idUser, token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Must come before setupNavDrawer, which returns early while mDrawerLayout is still null.
        ButterKnife.inject(this);

        // setupToolbar runs first because the toggle built in setupNavDrawer takes mToolbar;
        // initNavigator must precede setNewRootFragment, which calls mNavigator.
        setupToolbar();
        setupNavDrawer();
        initNavigator();

        // Marks the first page as current, so picking the same item from the drawer only closes
        // the drawer.
        mCurrentMenuItem = R.id.standard_app_bar_menu_item;
        setNewRootFragment(getRootFragment());

        image_profile = (CircleImageView) findViewById(R.id.profile_image_drawer);

        // Falls back to the placeholder if setting ServiceData.photoProfile throws; the database
        // block below may replace the image again.
        try {
            image_profile.setImageBitmap(ServiceData.photoProfile);
        } catch (Exception e) {
            image_profile.setImageResource(R.drawable.no_profil);
        }

        RelativeLayoutDrawable = (RelativeLayout) findViewById(R.id.RelativeLayoutDrawable);
        drawer_user_name = (TextView) findViewById(R.id.drawer_user_name);
        drawer_user_stat = (TextView) findViewById(R.id.drawer_user_stat);
        drawer_userID = (TextView) findViewById(R.id.drawer_userID);


        // Tapping the header opens ActivityProfile and closes the drawer.
        RelativeLayoutDrawable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent pindah = new Intent(DrawerActivity.this, ActivityProfile.class);
                pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pindah);
                mDrawerLayout.closeDrawers();

            }
        });


        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/speakfonticon.ttf");
        } catch (Exception er) {
        }

        // Any exception here skips the rest of the block, so the header keeps whatever was set
        // above and the cursor and database are not closed.
        try {

            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor semua = db.getUser();
            // Each row overwrites the header views and fields, so with several rows the last one
            // wins; with none, nothing is set.
            if (semua.moveToFirst()) {
                do {


                    String FirstName = semua.getString(9);
                    String LastName = semua.getString(11);
                    String MiddleName = semua.getString(10);
                    // Joined as first, last, then middle name; a null column becomes the text
                    // "null" through string concatenation.
                    String fullName = FirstName + " " + LastName + " " + MiddleName;

                    // Shorten long names for the drawer header
                    String shortName = null;
                    // A 30-character name keeps its first 24 characters plus " ...", giving 28
                    // characters; a name of exactly 25 characters is kept whole.
                    if (fullName.length() > 25) {
                        shortName = fullName.substring(0, 24) + " ...";
                    } else {
                        shortName = fullName;
                    }
                    drawer_user_name.setText(shortName);

                    drawer_userID.setText(semua.getString(0));
                    drawer_user_stat.setText(semua.getString(15));


                    System.out.println(semua.getString(18));

                    // Stored on the instance; no method shown here reads token or idUser again.
                    token = semua.getString(4);
                    idUser = semua.getString(17);

                    // Column 18 is used as a file path; if getString returns null, new File throws
                    // and the outer catch ends the block.
                    File cek = new File(semua.getString(18));
                    if (cek.exists()) {
                        System.out.println("FIlenya foto exist ");

                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // decodeFile returns null for a file it cannot decode, and
                        // setImageBitmap(null) then shows no image.
                        Bitmap bitmap = BitmapFactory.decodeFile(semua.getString(18));

                        image_profile.setImageBitmap(bitmap);

                    } else {

                        System.out.println("FIlenya foto NOT exist ");
                        image_profile.setImageBitmap(BitmapFactory.decodeResource
                                (getResources(), R.drawable.no_profil));

                    }


                } while (semua.moveToNext());
            }
            semua.close();

            db.close();
        } catch (Exception er) {

        }


    }


    /**
     * The page shown first.
     */
    protected BaseFragment getRootFragment() {
        // Protected so a subclass can choose another first page; onCreate passes the result to
        // setNewRootFragment.
        return StandardAppBarFragment.newInstance();
    }

    /**
     * Creates the {@link Navigator} used to swap the fragments.
     */
    private void initNavigator() {
        mNavigator = new Navigator(getSupportFragmentManager(), R.id.container);
    }

    /**
     * Sets a {@link BaseFragment} as the root fragment of the Backstack.
     *
     * @param fragment the Fragment to was as the root one. If it has a custom toolbar, the Toolbar will be hidden before replace the root Fragment. If the Fragment doesn't have a custom layout, a normal toolbar will be shown.
     */
    private void setNewRootFragment(BaseFragment fragment) {
        // A fragment with its own toolbar gets the action bar hidden so only its toolbar shows.
        if (fragment.hasCustomToolbar()) {
            hideActionBar();
        } else {
            showActionBar();
        }

        // The Navigator swaps the fragment in R.id.container, the container id given in
        // initNavigator.
        mNavigator.setRootFragment(fragment);
        mDrawerLayout.closeDrawers();
    }

    private void setupToolbar() {
        mToolbar = ButterKnife.findById(this, R.id.toolbar);
        // Returning here leaves no support action bar set, so hideActionBar and showActionBar find
        // null and do nothing.
        if (mToolbar == null) {
            LogUtils.LOGD(this, "Didn't find a toolbar");
            return;
        }

        setSupportActionBar(mToolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }

    /**
     * Hide the actionbar, so the custom toolbar included in the layout of the Fragments can be the only shown toolbar.
     */
    private void hideActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    /**
     * Show the actionbar again.
     */
    private void showActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.show();
        }
    }

    /**
     * Initialize the navigation drawer link it to a drawer layout.
     */
    private void setupNavDrawer() {
        // Returning here leaves mDrawerToggle null and registers no listener.
        if (mDrawerLayout == null) {
            LogUtils.LOGE(this, "mDrawerLayout is null - Can not setup the NavDrawer! Have you set the android.support.v7.widget.DrawerLayout?");
            return;
        }
        // setDrawerListener keeps a single listener, so the toggle only sees drawer events through
        // the forwarding methods below.
        mDrawerLayout.setDrawerListener(this);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Synced again in onPostCreate, once any saved drawer state has been restored.
        mDrawerToggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);
        LogUtils.LOGD(this, "setup setupNavDrawer");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mDrawerToggle.onDrawerOpened(drawerView);

    }

    public void openDrawer() {
        // Opens the drawer attached to the left edge.
        mDrawerLayout.openDrawer(Gravity.LEFT);

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mDrawerToggle.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        mDrawerToggle.onDrawerStateChanged(newState);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        // If the user selected the same menu item that is currently selected and displayed, just close the drawer.
        if (id == mCurrentMenuItem) {
            mDrawerLayout.closeDrawers();
            return false;
        }
        switch (id) {
            // The only case that changes mCurrentMenuItem; the other items start activities or
            // show a toast, so choosing them again reopens them.
            case R.id.standard_app_bar_menu_item:
                setNewRootFragment(StandardAppBarFragment.newInstance());
                mCurrentMenuItem = id;
                break;
            // Each activity launch is wrapped so a failed start only prints the message and leaves
            // the drawer open.
            case R.id.tabs_menu_invite: {


                try {
                    Intent pindah = new Intent(DrawerActivity.this, AddingFriend.class);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pindah);
                    mDrawerLayout.closeDrawers();
                } catch (Exception er) {
                    System.out.println("Erro klik invite karena " + er.getMessage());
                }

                break;
            }
            // Shows a toast only; the current page stays as it was.
            case R.id.setting: {

                try {
                    Toast.makeText(getApplicationContext(), "Not Supported for now", Toast.LENGTH_LONG).show();
                    mDrawerLayout.closeDrawers();
                } catch (Exception er) {

                }

                break;
            }

            case R.id.term: {

                try {
                    Intent pindah = new Intent(DrawerActivity.this, TermOfService.class);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pindah);
                    mDrawerLayout.closeDrawers();

                } catch (Exception er) {
                    try {
                        System.out.println("Erro klik invite karena " + er.getMessage());
                    } catch (Exception ignored) {

                    }

                }
                break;
            }
            case R.id.privacy: {

                try {
                    Intent pindah = new Intent(DrawerActivity.this, PrivacyOfPolicy.class);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pindah);
                    mDrawerLayout.closeDrawers();

                } catch (Exception er) {
                    System.out.println("Erro klik invite karena " + er.getMessage());
                }

                break;
            }
            // Logout runs three blocks in turn; each catches its own exceptions, so a failure in
            // one does not stop the next.
            case R.id.logout: {


                try {
                    // Opens and closes the database named by SplashActivity.user, then zeroes the
                    // profile and contact counters in ServiceData.
                    DatabaseHelper dbo = new DatabaseHelper(getApplicationContext());
                    dbo.openDataBase(SplashActivity.user);
                    dbo.close();
                    ServiceData.statGetUserProfile = 0;

                    ServiceData.statGetContac = 0;
                    ServiceData.statGetContac = 0;

                    dbo.close();

                    // Overwrites key.txt with a JSON object whose LOGIN field is NO.
                    String data_json = "{\"LOGIN\":\"NO\"}";
                    WriteToFile(data_json);

                } catch (Exception er) {
                    // Runs only when the block above throws; it does the same exit steps as the
                    // third block below.
                    ServiceData.statusGetAllCOnversation = 0;

                    ServiceData.socket.close();


                    Intent pinda = new Intent(DrawerActivity.this, SplashActivity.class);
                    pinda.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pinda.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pinda.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pinda);

                    Intent ser = new Intent(DrawerActivity.this, ServiceData.class);
                    stopService(ser);
                }

                try {
                    // ServiceData.tokenUser becomes the Authorization header; execute returns at
                    // once, so the next block runs without waiting for the server.
                    new LogOUt().execute(ServiceData.tokenUser);
                } catch (Exception er) {
                    System.out.println("Error logout ");

                }


                // If ServiceData.socket.close throws, for example when socket is null, the splash
                // screen is not started, the service is not stopped and only the message is
                // printed.
                try {
                    ServiceData.statusGetAllCOnversation = 0;

                    ServiceData.socket.close();
                    // CLEAR_TASK together with NEW_TASK clears the task before SplashActivity
                    // starts, so back does not return here.
                    Intent pinda = new Intent(DrawerActivity.this, SplashActivity.class);
                    pinda.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pinda.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pinda.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pinda);

                    Intent ser = new Intent(DrawerActivity.this, ServiceData.class);
                    stopService(ser);
                } catch (Exception er) {
                    System.out.println("error langsung keluar app,,,, " + er.getMessage());
                }

                break;
            }


        }
        // Only the page shown in this activity becomes the current item; the other screens open
        // again when chosen again. setChecked marks it manually, because false is returned.
        menuItem.setChecked(true);
        return false;
    }


    /**
     * Sends a sign-out POST for the token passed to execute and parses the reply; results are kept
     * in fields, not returned.
     */
    private class LogOUt extends AsyncTask<String, Void, String> {
        String Resultcek;

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String result;
        String donlot, versi;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DrawerActivity.this);
            pDialog.setMessage("Connecting to server");
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }

        @Override
        protected String doInBackground(String... params) {
            // Any failure before the body is read, such as no network, lands in the outer catch,
            // which sets Resultcek to "RTO"; result stays null.
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                System.out.println("User Logout");
                // Making HTTP Post
                String paramString = URLEncodedUtils.format(new ArrayList<NameValuePair>(), "utf-8");
                // The address is SplashActivity.webservice with "signout" appended, so webservice
                // must end with a separator.
                HttpPost httpPost = new HttpPost(SplashActivity.webservice + "signout");
                System.out.println("User Logout " + SplashActivity.webservice + "signout");


                // params[0] is sent unchanged as the Authorization value; an empty params array
                // throws and lands in the outer catch.
                httpPost.addHeader("Authorization", params[0]);

                System.out.println(SplashActivity.webservice + "signout");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Read content

                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                try {
                    // Reads the body as ISO-8859-1 and joins the lines without line breaks.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    System.out.println("hasil request Signt OUT" + json);

                    // try parse the string to a JSON object
                    jObj = new JSONObject(json);
                    // org.json coerces a boolean to text, so a reply {"ok":true} gives "true"; a
                    // missing "ok" throws JSONException, caught below, and result stays null.
                    result = jObj.getString("ok");
                    System.out.println("Hasil ok " + result);

                    if (result.equals("true")) {

                    } else {
                    }
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception et) {
                Resultcek = "RTO";
            }
            // Always returns null; onPostExecute reads the result field instead of its argument.
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
        }


        @Override
        protected void onPostExecute(String hasil) {
            try {
                // When result is still null, equals throws NullPointerException, which the catch
                // reports.
                if (result.equals("true")) {


                } else {
                }
            } catch (Exception er) {
                System.out.println("Erro post excute balidate user " + er.getMessage());
            }

        }
    }

    public void setTransparentStatusBar() {
        // Only from API 21 (Lollipop) up; on older devices the method does nothing. The layout
        // flags let content draw under the status bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with
        // translucency cleared lets setStatusBarColor take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            /** Set the status bar color to transparent */

            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    /**
     * Sends the user to the home screen instead of calling super, so this activity is not finished
     * and stays in its task.
     */
    @Override
    public void onBackPressed() {

        System.out.println("Back ");

        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception er) {
            System.out.println("Erro pencet back inn HOME " + er.getMessage());
        }
    }

    /**
     * Writes pesan as the whole content of the app-private key.txt, replacing what was there;
     * errors are printed, not thrown.
     */
    public void WriteToFile(String pesan) {
        try {
            FileOutputStream fileout = openFileOutput("key.txt", MODE_PRIVATE);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.write(pesan);
            outputWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Errorr inserting " + e.getMessage());
        }
    }

}
