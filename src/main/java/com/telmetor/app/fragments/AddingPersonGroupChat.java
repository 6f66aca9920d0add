/*
 * Lets the user add contacts to an existing group conversation whose id arrives as the
 * idConversation intent extra. onCreate loads the signed-in user row and that conversation's
 * member string from the local database. LoadImageProfile then fills the list with each contact
 * not already named in that string. The done button reads the static peopleGroup and hands it,
 * with the conversation id, to AddingPerson. AddingPerson posts to the
 * addPersonToMeetingConversation endpoint, saves the returned conversation locally and opens
 * Chating. The user and people fields must be set before LoadImageProfile finishes, because
 * getListDataContact reads both.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.adapters.CustomListContactCreateGroup;
import com.telmetor.app.adapters.NewsItemContact;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddingPersonGroupChat extends Activity {
    /**
     * Set from columns 0, 4 and 5 of the local user row in onCreate; user also names the database
     * that getListDataContact and AddingPerson open later.
     */
    String user, token, avatarId;
    ListView listViewContact;
    LinearLayout done, backspace;
    /**
     * Static, so the value outlives this activity and can be written from outside the class;
     * "kosong" and "" both count as nothing chosen for the done button, and a successful add
     * resets it to "".
     */
    public static String peopleGroup = "kosong";
    TextView titleTool;
    /**
     * Member string of the conversation, taken from column 2 of its row; it stays null if the
     * lookup fails, which makes getListDataContact return null.
     */
    String people;
    Bitmap[] photoContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat);
        listViewContact = (ListView) findViewById(R.id.listViewContact);
        backspace = (LinearLayout) findViewById(R.id.backspace);
        done = (LinearLayout) findViewById(R.id.done);
        titleTool = (TextView) findViewById(R.id.titleTool);
        titleTool.setText("Add Person to Group");
        // Final so the done listener can capture it; it reaches the server as the cid value.
        final String idCOnversation = getIntent().getStringExtra("idConversation");
        // Any lookup error is swallowed, so the screen still opens with whatever fields were set
        // before the failure.
        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor am = db.getUser();
            // The loop keeps overwriting, so with several user rows the last row's values win;
            // with no rows the fields stay null.
            if (am.moveToFirst()) {
                do {
                    user = am.getString(0);
                    token = am.getString(4);
                    avatarId = am.getString(5);
                } while (am.moveToNext());
            }

            // If several rows match, people takes the last one; if none match, it stays null.
            Cursor cekConver = db.getAllConversationsById(idCOnversation);
            if (cekConver.moveToFirst()) {
                do {
                    people = cekConver.getString(2);
                } while (cekConver.moveToNext());
            }
            am.close();
            cekConver.close();
            db.close();
        } catch (Exception er) {

        }
        // Started only after the lookups above, so its onPostExecute sees the user and people
        // values.
        new LoadImageProfile().execute();
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Example: "a,b," is sent as "a,b". The cut length comes from the trimmed string. With
        // nobody picked, "" after an add or "kosong" before any pick, nothing is sent.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peopleGroup.indexOf(0, peopleGroup.length() - 1);
                // drop the trailing separator from the selected people list
                if (!peopleGroup.trim().equals("") && !peopleGroup.equals("kosong")) {
                    // Argument order matters: AddingPerson reads the token as args[0], the members
                    // as args[1], the conversation id as args[2] and the socket id as args[3].
                    new AddingPerson().execute(ServiceData.tokenUser, peopleGroup.substring(0, peopleGroup.trim().length() - 1), idCOnversation, ServiceData.socketId);
                }
            }
        });

    }

    /**
     * Returns a row for each contact whose column 0 does not occur in people as a quoted member
     * name. Returns null on any exception, including a null people.
     */
    public ArrayList<NewsItemContact> getListDataContact() {
        ArrayList<NewsItemContact> results = new ArrayList<NewsItemContact>();

        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase(user);


            Cursor ge = db.getAllContact();

            System.out.println("Jumlah data " + ge.getCount());
            int y = 0;
            if (ge.moveToFirst()) {
                do {
                    // skip contacts that are already members of the conversation
                    if (people.contains("\"" + ge.getString(0) + "\"")) {

                    } else {
                        NewsItemContact newsData = new NewsItemContact();
                        newsData.setUser(ge.getString(0));
                        newsData.setStatus(ge.getString(4));
                        results.add(newsData);
                    }
                    y++;
                } while (ge.moveToNext());
            }
            ge.close();
            db.close();
            return results;
        } catch (Exception er) {
            System.out.println("Erro di getListData " + er.getMessage());
        }
        return null;
    }

    /**
     * Does no background work: doInBackground returns null at once, so onPostExecute dismisses the
     * spinner, queries contacts and sets the adapter on the main thread.
     */
    private class LoadImageProfile extends AsyncTask<String, Void, String> {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        ProgressDialog pDialog;

        String Resultcek;
        String donlot;
        String versi;
        String result;
        String us, ps;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddingPersonGroupChat.this);
            pDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            return null;
        }

        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String hasil) {

            try {
                pDialog.dismiss();
                // Null when the lookup failed; the adapter receives it as is.
                ArrayList<NewsItemContact> image_details = getListDataContact();
                listViewContact.setAdapter(new CustomListContactCreateGroup(
                        AddingPersonGroupChat.this, image_details));

            } catch (Exception er) {
                System.out.println("Erro post excute balidate user " + er.getMessage());
            }
        }
    }


    /**
     * Posts the chosen members to the server and, if ok is true, upserts the returned conversation
     * into the local database before onPostExecute opens the chat. result hands the outcome
     * between the two threads, and it is always "true" or "false" when doInBackground ends,
     * because every other path sets it to "false".
     */
    private class AddingPerson extends AsyncTask<String, Void, String> {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        ProgressDialog pDialog;

        String Resultcek;
        String donlot;
        String result;
        String id;
        String type, members, token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddingPersonGroupChat.this);

            pDialog.setMessage("Waiting....");
            pDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            try {
                System.out.println(SplashActivity.webservice + "api/v1/addPersonToMeetingConversation");

                HttpClient httpClient = new DefaultHttpClient();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                HttpPost httpPost = new HttpPost(SplashActivity.webservice + "api/v1/addPersonToMeetingConversation");
                // Spaces are removed from the member list, so "a, b" is sent as "a,b".
                nameValuePairs.add(new BasicNameValuePair("person", args[1].replace(" ", "").trim()));
                nameValuePairs.add(new BasicNameValuePair("cid", args[2]));
                System.out.println("person " + args[1].replace(" ", "").trim());
                System.out.println("cid " + args[2]);
                httpPost.addHeader("Authorization", args[0]);
                // args[3], the socket id, goes in a second header named Iorization next to the
                // Authorization token.
                httpPost.addHeader("Iorization", args[3]);
                System.out.println("cid " + args[3]);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse resp = httpClient.execute(httpPost);

                HttpEntity entity = resp.getEntity();

                is = entity.getContent();
                // readLine drops line breaks, so a multi-line JSON body is joined into one line
                // before parsing; bytes are decoded as ISO-8859-1.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                json = sb.toString();
                System.out.println("Hasil create room " + json);

                jObj = new JSONObject(json);
                // Android's getString turns a boolean ok into the text "true" or "false"; a
                // missing key throws and lands in the outer catch as a failure.
                result = jObj.getString("ok");

                System.out.println("Hasil Response AddingPerson " + result);

                if (result.equals("true")) {


                    // All six info fields are required; if one is missing, the JSON exception
                    // skips the local save and the outer catch turns result back to "false".
                    id = jObj.getJSONObject("info").getString("id");
                    String nameConversation = jObj.getJSONObject("info").getString("name");
                    String descriptions = jObj.getJSONObject("info").getString("descriptions");
                    String icon = jObj.getJSONObject("info").getString("icon");
                    type = jObj.getJSONObject("info").getString("type");
                    members = jObj.getJSONObject("info").getString("members");

                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    try {
                        db.openDataBase(user);

                        Cursor cek = db.getAllConversationsById(id);
                        System.out.println(" Name pf meeting " + nameConversation);
                        // Upsert by conversation id: with no row it inserts, otherwise it updates;
                        // the four empty strings fill the same columns in both calls.
                        if (cek.getCount() == 0) {
                            db.insertAllCOnversations(id, type, members, icon, nameConversation, "", "", "", "", descriptions);
                        } else if (cek.getCount() > 0) {
                            db.updateAllCOnversation(id, type, members, icon, nameConversation, "", "", "", "", descriptions);

                        }
                        System.out.println("Insert data Contac " + members);

                        db.close();
                    } catch (Exception er) {
                        System.out.println("Err " + er.getMessage());
                    } finally {
                        db.close();

                    }


                } else {
                    result = "false";
                    System.out.println("masuk ke tidak true ");
                }

                System.out.println("Hasil ok " + result);


            } catch (Exception e) {
                // Any network, read or parse error marks the request as failed.
                Resultcek = "RTO";
                result = "false";
            }
            return null;
        }

        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String hasil) {

            try {
                pDialog.dismiss();
                if (result.equals("true")) {

                    try {

                        Intent pindah = new Intent(AddingPersonGroupChat.this, Chating.class);
                        // NEW_TASK together with CLEAR_TASK starts Chating in a fresh task and
                        // removes this activity and the rest of the back stack.
                        pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        pindah.putExtra("ID", id);
                        // Chating gets the server's member string under the key user, not a single
                        // user name.
                        pindah.putExtra("user", members);
                        pindah.putExtra("type", type);
                        startActivity(pindah);
                        // Cleared after the chat starts, so a later done tap here sends nothing
                        // until the string is filled again.
                        peopleGroup = "";
                        CreateGroupChat.peopleGroup = "";
                    } catch (Exception er) {
                        System.out.println("Errrroorrr knpa ya " + er.getMessage());
                    }
                } else {
                    // Shown when the server did not answer ok true or the request failed.
                    Toast.makeText(getApplicationContext(), "Failed Add Person Room Chat", Toast.LENGTH_LONG).show();
                }
            } catch (Exception er) {
                Toast.makeText(getApplicationContext(), "Failed Add Person Room Chat", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_group_chat, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }
}
