/*
 * Lets the user look up another person by typed text and send them a contact request. Either the
 * keyboard's send action (armed once the add-contact icon is tapped) or the search icon reads the
 * local user table, checks ServiceConnect.stateConnect, and starts a seacrhPeople task for each
 * row when that state is 1. The task runs an authorised GET, keeps the fields of the last match,
 * and back on the UI thread shows a pop-up whose invite button starts InviteSend with the
 * activity's token field and the found id. The activity fields user, token and dialog are shared
 * between these callbacks and tasks, and the back key and the back area both restart
 * DrawerActivity in a cleared task.
 */
package com.telmetor.app.menuDrawer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddingFriend extends Activity {

    LinearLayout backspace, layoutEdit;
    ImageView addContact, addBarcode, sendSearch;
    EditText editSearchInvite, inviteEmail;
    /**
     * Holds the current search pop-up so its close, invite and skip listeners can dismiss it; each
     * successful search replaces it with a new one.
     */
    Dialog dialog;
    /**
     * Set from columns 0 and 4 of each user row read, so after the loop they hold the last row's
     * values; token later becomes the Authorization value for InviteSend.
     */
    String token,user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adding_friend);

        backspace = (LinearLayout) findViewById(R.id.backspace);
        addContact = (ImageView) findViewById(R.id.addContact);
        addBarcode = (ImageView) findViewById(R.id.addBarcode);
        sendSearch = (ImageView) findViewById(R.id.sendSearch);
        editSearchInvite = (EditText) findViewById(R.id.editSearchInvite);
        inviteEmail = (EditText) findViewById(R.id.inviteEmail);
        layoutEdit = (LinearLayout) findViewById(R.id.layoutEdit);

        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CLEAR_TASK together with NEW_TASK removes the existing task before
                // DrawerActivity starts, so this screen and anything beneath it are gone instead
                // of a new drawer being stacked on top.
                Intent pindah = new Intent(AddingFriend.this, DrawerActivity.class);
                pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(pindah);
            }
        });

        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit row appears and the editor listener is attached only after this icon is
                // tapped; until then the keyboard send action does nothing here, and each later
                // tap replaces the listener with an equivalent one.
                layoutEdit.setVisibility(View.VISIBLE);
                editSearchInvite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only IME_ACTION_SEND is handled; the method returns false in every case,
                        // so the action is never consumed and the default editor handling still
                        // runs.
                        if (actionId == EditorInfo.IME_ACTION_SEND){
                            // An empty field shows the required-field error on the EditText and no
                            // lookup or request takes place.
                            if (editSearchInvite.getText().toString().isEmpty()) {
                                editSearchInvite.setError(getString(R.string.error_field_required));
                            }else {
                                try {
                                    // The helper is opened with ServiceData.user before getUser is
                                    // queried; an exception from opening, querying or starting the
                                    // task lands in the catch below and is only printed.
                                    DatabaseHelper am = new DatabaseHelper(getApplicationContext());
                                    am.openDataBase(ServiceData.user);

                                    final Cursor data = am.getUser();
                                    // An empty user table gives no search and no message to the
                                    // user.
                                    if (data.getCount() == 0) {
                                    } else {
                                        if (data.moveToFirst()) {
                                            do {
                                                // The connection state is checked for every row: 1
                                                // starts a search, 2 shows the slow-connection
                                                // toast, any other value shows the lost-connection
                                                // toast, so N rows with state 1 give N requests and
                                                // N pop-ups.
                                                if (ServiceConnect.stateConnect == 1){
                                                    System.out.println("Masuk ke serac peopa");
                                                    user = data.getString( 0);
                                                    token = data.getString( 4);
                                                    // The search is authorised with
                                                    // ServiceData.tokenUser, not the token just read;
                                                    // the typed text becomes the person query value.
                                                    new seacrhPeople().execute(ServiceData.tokenUser,editSearchInvite.getText().toString());
                                                }else if (ServiceConnect.stateConnect == 2) {
                                                    Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Your connection is lost", Toast.LENGTH_LONG).show();
                                                }
                                            } while (data.moveToNext());
                                        }
                                    }
                                    // The cursor and helper are closed right after the loop; the
                                    // tasks already started were given plain strings and hold no
                                    // reference to the cursor.
                                    data.close();
                                    am.close();
                                }catch (Exception er) {
                                    System.out.println("Masuk ke dalam errorr cathing search people " + er.getMessage());
                                }
                            }
                        }
                        return false;
                    }
                });
            }
        });

        inviteEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the invite-email field only shows a toast; nothing is sent.
                Toast.makeText(getApplicationContext(), "not working right now", Toast.LENGTH_LONG).show();
            }
        });

        sendSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the keyboard send action but without the empty-field check, so
                // empty text is sent as the person value.
                try {
                    DatabaseHelper am = new DatabaseHelper(getApplicationContext());
                    am.openDataBase(ServiceData.user);

                    final Cursor data = am.getUser();
                    if (data.getCount() == 0) {
                    } else {
                        if (data.moveToFirst()) {
                            do {
                                if (ServiceConnect.stateConnect == 1){
                                    System.out.println("Masuk ke serac peopa");
                                    user = data.getString( 0);
                                    token = data.getString( 4);
                                    new seacrhPeople().execute(ServiceData.tokenUser,editSearchInvite.getText().toString());
                                }else if (ServiceConnect.stateConnect == 2) {
                                    Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Your connection is lost", Toast.LENGTH_LONG).show();
                                }
                            } while (data.moveToNext());
                        }
                    }
                    data.close();
                    am.close();
                }catch (Exception er) {
                    System.out.println("Masuk ke dalam errorr cathing search people " + er.getMessage());
                }

            }
        });
    }

    /**
     * Runs one people search: params[0] is the Authorization value and params[1] the search text.
     * The outcome travels through the result field, not the return value, so onPostExecute reads
     * result and ignores its argument.
     */
    private class seacrhPeople extends AsyncTask<String, Void, String> {
        String versi, donlot;
        ProgressDialog pDialog;
        String result,Resultcek;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        /**
         * Overwritten for each entry of the info array, so they end up holding the last match;
         * onPostExecute reads idUserSearch alone.
         */
        String idUserSearch, lastseen,email, cellPhone, createdAt, active, status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before the request and cannot be cancelled by
            // the user; onPostExecute dismisses it first on every path.
            pDialog = new ProgressDialog(AddingFriend.this);
            pDialog.setMessage("Connecting to server");
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // URLEncodedUtils.format form-encodes the pair, so the text "a b" becomes
                // "person=a+b" in the query string.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                nameValuePairs.add(new BasicNameValuePair("person", params[1]));
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");


                // The path is appended directly to SplashActivity.webservice, so that base must
                // end with a slash for the URL to be well formed.
                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/searchPeople?" + paramString);
                System.out.println(SplashActivity.webservice + "api/v1/searchPeople?" + paramString);

                // params[0] is sent as the raw Authorization header value with nothing added.
                httGet.addHeader("Authorization", params[0]);

                System.out.println("Person " + params[1]);


                HttpResponse httpResponse = httpClient.execute(httGet);
                // Any status other than 200 skips reading the body and sets result to "false".
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    // The body is decoded as UTF-8 and read line by line. readLine drops the
                    // line breaks, which JSON parsing does not need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();

                    System.out.println("hasil request " + json);

                    jObj = new JSONObject(json);
                    // getString coerces a JSON boolean true to "true"; a missing "ok" key throws
                    // and the catch sets result to "false".
                    result = jObj.getString("ok");

                    System.out.println("hasil result " + result);

                    // Only the exact string "true" counts as success; "false" or any other value
                    // sets result to "false".
                    if (result.equals("true")) {
                        System.out.println("Masuk ke Trrue "+result);
                        JSONArray data = jObj.getJSONArray("info");
                        // Each entry overwrites the fields, so with three matches the pop-up shows
                        // the third id; an empty array leaves result "true" with idUserSearch
                        // still null, and a missing key in any entry throws into the catch.
                        for(int t=0; t<data.length(); t++) {
                            JSONObject ar = data.getJSONObject(t);
                            active = ar.getString("active");
                            cellPhone = ar.getString("cellphone");
                            createdAt = ar.getString("createdAt");
                            email = ar.getString("email");
                            idUserSearch = ar.getString("id");
                            lastseen = ar.getString("lastseen");
                            status = ar.getString("status");

                            System.out.println("hasilll carii "+idUserSearch);
                        }
                    } else {
                        result = "false";
                    }
                    System.out.println("Hasil ok " + result);
                } else {
                    result = "false";
                }
            } catch (Exception e) {
                // Network, parse and missing-key failures all end with result "false", which makes
                // onPostExecute show the failure toast.
                Resultcek = "RTO";
                result = "false";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                // The spinner is dismissed before branching so it closes on success, failure and
                // exception alike.
                pDialog.dismiss();
                if (result.equals("true")) {
                    try {
                        // The dialog is stored in the activity field because the anonymous
                        // listeners below dismiss it through that field.
                        dialog = new Dialog(AddingFriend.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.pop_up_adding_friend);
                        final CircleImageView view = (CircleImageView)dialog.findViewById(R.id.profile_image_seacrh);
                        ImageView close =(ImageView) dialog.findViewById(R.id.closePop);
                        final TextView textNameUserSeacrh = (TextView)dialog.findViewById(R.id.textNameUserSeacrh);
                        final Button inviteUser = (Button)dialog.findViewById(R.id.inviteUser);
                        Button skipUser = (Button)dialog.findViewById(R.id.skipUser);
                        // The found id, from the last entry of the info array, is shown as the
                        // name line of the pop-up.
                        textNameUserSeacrh.setText(idUserSearch);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        inviteUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (ServiceConnect.stateConnect==1){
                                        // InviteSend receives the token from column 4 of the last
                                        // user row, the found id and ServiceData.socketId, in that
                                        // order, matching its params[0], params[1] and params[2].
                                        new InviteSend().execute(token,idUserSearch,ServiceData.socketId);
                                    } else if (ServiceConnect.stateConnect == 2){
                                        Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Your connection is lost", Toast.LENGTH_LONG).show();
                                    }
                                    // The pop-up closes after an invite tap whatever the
                                    // connection state, so a slow or lost connection means
                                    // searching again to retry.
                                    dialog.dismiss();
                                }catch (Exception e){

                                }
                            }
                        });
                        skipUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }catch (Exception er){
                        System.out.println("Errrorrr showing dialog "+er.getMessage());
                    }
                } else {
                    // Any result other than "true" from the search task ends here with the failure
                    // toast.
                    Toast.makeText(getApplicationContext(), "Failed search people", Toast.LENGTH_LONG).show();
                }
            } catch (Exception k) {
                System.out.println("Erro post excute balidate user " + k.getMessage());
                Toast.makeText(getApplicationContext(), "Failed search people", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends one contact request: params[0] goes in the Authorization header, params[1] is the
     * person query value and is also kept in secrhName, and params[2] is sent in a second header
     * named as shown. As with the search, the outcome is carried in the result field.
     */
    private class InviteSend extends AsyncTask<String, Void, String> {
        String exp, iat, id, uid,valid,versi;
        String donlot;
        ProgressDialog pDialog;
        String result,Resultcek,secrhName;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddingFriend.this);
            pDialog.setMessage("Connecting to server");
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                nameValuePairs.add(new BasicNameValuePair("person", params[1]));
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                secrhName = params[1];

                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/addPersonToContacts?" + paramString);
                System.out.println(SplashActivity.webservice + "api/v1/addPersonToContacts?" + paramString);

                httGet.addHeader("Authorization", params[0]);
                httGet.addHeader("Iorization", params[2]);

                System.out.println("Person " + params[1]);


                // Unlike the search, the status code is not checked: any response body is parsed,
                // so an error response carrying JSON with "ok" still decides the outcome, and a
                // non-JSON body throws into the catch.
                HttpResponse httpResponse = httpClient.execute(httGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    // The body is decoded as ISO-8859-1 rather than UTF-8 as in the search; the
                    // "ok" value that decides the outcome is read the same way either way.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();

                    System.out.println("hasil request " + json);

                    jObj = new JSONObject(json);
                    // A missing "ok" key throws, and the catch sets result to "false".
                    result = jObj.getString("ok");

                    System.out.println("Hasil INVITE?? " + result);
            } catch (Exception e) {
                Resultcek = "RTO";
                result = "false";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                pDialog.dismiss();
                // On success the search field is cleared; any other value or an exception shows
                // the failure toast instead.
                if (result.equals("true")) {
                    Toast.makeText(getApplicationContext(),"Request Friend sent ",Toast.LENGTH_LONG).show();
                    editSearchInvite.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), "Failed Adding Friend", Toast.LENGTH_LONG).show();
                }
            } catch (Exception k) {
                System.out.println("Erro post excute balidate user " + k.getMessage());
                Toast.makeText(getApplicationContext(), "Failed Adding Friend", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The method always returns true, so every key press is consumed and none reaches the default
     * handling; only the back key triggers navigation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean aktif = true;
        System.out.println(keyCode+" >> "+event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("Masuk ek dalam Back");
            // Before returning to the drawer, the back key sets ServiceData.IDConversationActive
            // to "kosong"; the on-screen back area does not do this.
            ServiceData.IDConversationActive = "kosong";
            Intent pindah = new Intent(AddingFriend.this, DrawerActivity.class);
            pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(pindah);
        }
        return aktif;
    }
}
