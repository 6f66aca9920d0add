/*
 * Decides at launch whether the user must sign in. onCreate reads key.txt through readKey; when it
 * holds LOGIN YES, it hands the saved user, password and token to masuk, and otherwise it shows
 * the sign-in form. The form's button starts the SignIn task, which posts the credentials. On
 * success the task records the token in the user's database and rewrites key.txt, then calls masuk
 * on the UI thread. masuk copies the user into the static fields here and in ServiceData, starts
 * both services and replaces this screen with DrawerActivity, so later screens read the signed-in
 * user from those statics.
 */
package com.telmetor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.menuDrawer.PrivacyOfPolicyLogin;
import com.telmetor.app.menuDrawer.TermOfServiceLogin;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The launcher. A user whose key.txt says LOGIN YES goes straight on to DrawerActivity; anyone
 * else signs in here first.
 */
public class SplashActivity extends Activity {
    /**
     * Base URL of the server, ending in "/". Set with -Dtelmetor.webservice; the default is the
     * stand-in server on this machine.
     */
    public static String webservice = System.getProperty("telmetor.webservice", "http://localhost:8080/");
    /**
     * Set only by masuk, together with the matching ServiceData fields.
     */
    public static String user;

    EditText editUsername, editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // readKey throws when key.txt does not exist yet and when its content is not JSON; the
            // catch below then falls through to the form. With LOGIN "NO" the comparison fails, so
            // user, pass and token are never read.
            JSONObject key = readKey(this);
            if (key.getString("LOGIN").equals("YES")) {
                masuk(key.getString("user"), key.getString("pass"), key.getString("token"));
                // Returns before setContentView, because masuk has already finished this activity.
                return;
            }
        } catch (Exception er) {
            System.out.println("Belum login " + er.getMessage());
        }
        setContentView(R.layout.activity_splash);
        editUsername = (EditText) findViewById(R.id.editUsername);
        editPassword = (EditText) findViewById(R.id.editPassword);
        Button signIn = (Button) findViewById(R.id.buttonSignIn);
        TextView term = (TextView) findViewById(R.id.textTerm);
        TextView privacy = (TextView) findViewById(R.id.textPrivacy);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is not, so spaces in a password are
                // sent as typed.
                String us = editUsername.getText().toString().trim();
                String ps = editPassword.getText().toString();
                // The username is checked first, so at most one field shows an error per tap.
                if (TextUtils.isEmpty(us)) {
                    editUsername.setError(getString(R.string.error_field_required));
                } else if (TextUtils.isEmpty(ps)) {
                    editPassword.setError(getString(R.string.error_field_required));
                } else {
                    // The request runs on an AsyncTask because network calls are not allowed on
                    // the main thread.
                    new SignIn().execute(us, ps);
                }
            }
        });
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, TermOfServiceLogin.class));
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, PrivacyOfPolicyLogin.class));
            }
        });
    }

    /**
     * The saved sign-in: {"LOGIN":"YES","user":...,"pass":...,"token":...}, or {"LOGIN":"NO"} after
     * a logout.
     */
    public static JSONObject readKey(Context context) throws Exception {
        // openFileInput reads the app's private file that SignIn writes with openFileOutput. Lines
        // are joined without separators, which is harmless for a one-line JSON object.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("key.txt")));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return new JSONObject(sb.toString());
    }

    /**
     * Sets the signed-in user everywhere the app reads it, starts the services and opens the main
     * screen.
     */
    void masuk(String us, String ps, String token) {
        // The statics are set before the services and DrawerActivity start, so they see the new
        // user. finish removes this screen, so Back does not return to the form.
        user = us;
        ServiceData.user = us;
        ServiceData.namaUser = us;
        ServiceData.pass = ps;
        ServiceData.tokenUser = token;
        startService(new Intent(this, ServiceConnect.class));
        startService(new Intent(this, ServiceData.class));
        startActivity(new Intent(this, DrawerActivity.class));
        finish();
    }

    /**
     * Posts username and password to webservice + "signin". On ok "true" it prepares the user's
     * database and key.txt, then goes on; otherwise it shows a toast and stays on the form.
     */
    private class SignIn extends AsyncTask<String, Void, String> {
        /**
         * These fields carry the outcome from doInBackground to onPostExecute; result is null
         * until the background step runs.
         */
        String result, token, us, ps;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SplashActivity.this);
            pDialog.setMessage("Connecting to server");
            // Not cancelable, so the form stays blocked until the request ends and the button
            // cannot start a second sign-in meanwhile.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            us = params[0];
            ps = params[1];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("username", us));
                nameValuePairs.add(new BasicNameValuePair("password", ps));
                HttpPost httpPost = new HttpPost(webservice + "signin");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                JSONObject jObj = ServiceData.baca(httpClient.execute(httpPost));
                // The server's ok value is compared as a string; anything but "true", e.g.
                // "false", leads to the toast.
                result = jObj.getString("ok");
                if (result.equals("true")) {
                    token = jObj.getJSONObject("info").getString("token");
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    db.createDataBase(us);
                    db.openDataBase(us);
                    Cursor ada = db.getTokenUser(us);
                    // With no row for this user, a new one is inserted with the flag "YES";
                    // otherwise only the token is updated and the stored password is left as it
                    // was.
                    if (ada.getCount() == 0) {
                        db.insertUser(us, ps, token, "YES");
                    } else {
                        db.updateTokenByUsername(us, token);
                    }
                    db.close();
                    // MODE_PRIVATE replaces the whole file, so a saved LOGIN NO becomes LOGIN YES.
                    // It is written after the database, so the next launch skips the form only
                    // once both steps have succeeded.
                    OutputStreamWriter outputWriter = new OutputStreamWriter(openFileOutput("key.txt", MODE_PRIVATE));
                    outputWriter.write(new JSONObject().put("LOGIN", "YES").put("user", us).put("pass", ps).put("token", token).toString());
                    outputWriter.close();
                }
            } catch (Exception er) {
                System.out.println("Error sign in " + er.getMessage());
                // Network, JSON and database errors all end as "false", so the user sees the
                // toast.
                result = "false";
            }
            // The task's own return value is unused; onPostExecute reads the result field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            // Dismissed before branching, so the dialog closes on success and on failure alike.
            pDialog.dismiss();
            if (result.equals("true")) {
                masuk(us, ps, token);
            } else {
                Toast.makeText(getApplicationContext(), "Sign in failed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
