/*
 * Shows and sends the messages of one conversation, which are kept in a table named from the ID
 * extra. onCreate fills a missing type or user from the stored conversation row, sets the header
 * picture and makes sure the table exists. It then starts LoadChat, or Kirim without text when the
 * table is absent. LoadChat reads the table into the list and records its row count in jumlahChat.
 * The ping runnable is scheduled only between onResume and onPause; it polls that count every 3
 * seconds and reloads when it changes. Kirim talks to the server, stores results through
 * simpanChat (which Speak also calls) and then runs LoadChat.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.DrawerActivity;
import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.adapters.CustomListAdapterChat;
import com.telmetor.app.adapters.DrawerItemChat;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One conversation: its messages from the local table chat_<ID> (fetched from the server when the
 * table is empty), a box to send a text, and links to the partner's profile or the group's info.
 */
public class Chating extends Activity {
    /**
     * The open group's description and members (e.g. ["a","b"]), read by LawanChat.
     */
    public static String descriptionGroup, memberGroup;
    /**
     * Static. onCreate points it at this screen's header image, and GetIcon later replaces its
     * picture.
     */
    public static ImageView imageProfileId;
    public static Dialog showingImage;

    ListView listChat;
    EditText editChat;
    String ID, user, type, name, tabel;
    /**
     * Created while the activity is constructed on the main thread, so ping runs on the UI thread.
     */
    Handler handler = new Handler();
    Runnable ping = null;
    /**
     * The row count last shown by LoadChat; it stays -1 until the first load finishes.
     */
    int jumlahChat = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating);
        listChat = (ListView) findViewById(R.id.listChat);
        editChat = (EditText) findViewById(R.id.editChat);
        imageProfileId = (ImageView) findViewById(R.id.imageProfileChating);
        TextView textUser = (TextView) findViewById(R.id.textUserChating);
        Button addPerson = (Button) findViewById(R.id.addPerson);
        showingImage = new Dialog(this);

        Intent ambil = getIntent();
        ID = ambil.getStringExtra("ID");
        user = ambil.getStringExtra("user");
        type = ambil.getStringExtra("type");
        // Each '-' becomes '_', so an ID of ab-12 gives the table chat_ab_12.
        tabel = "chat_" + ID.replace("-", "_");
        String icon = null;
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDataBase(ServiceData.user);
        Cursor row = db.getAllConversationsById(ID);
        // The stored row supplies type from column 1, the partner or member list from column 2,
        // the icon, the name and the description. Extras from the intent take precedence for type
        // and user, so the row only fills what the caller left out.
        if (row.moveToFirst()) {
            if (type == null) {
                type = row.getString(1);
            }
            if (user == null) {
                user = row.getString(2);
            }
            icon = row.getString(3);
            name = row.getString(4);
            // Set for direct chats too, from the same columns.
            memberGroup = row.getString(2);
            descriptionGroup = row.getString(9);
        }
        // Without either an extra or a stored row, the chat is treated as direct.
        if (type == null) {
            type = "direct";
        }
        // Any type other than direct counts as a group. The header then shows the group's name,
        // the icon is downloaded and the add-person button appears.
        final boolean group = !type.equals("direct");
        textUser.setText(group ? name : user);
        imageProfileId.setImageResource(R.drawable.no_profil);
        if (group) {
            new GetIcon().execute(icon);
        } else {
            Cursor am = db.getContactByUser(user);
            // When the contact row exists and the file at its column-14 path is present, that
            // picture replaces the placeholder.
            if (am.moveToFirst() && new File(am.getString(14)).exists()) {
                imageProfileId.setImageBitmap(BitmapFactory.decodeFile(am.getString(14)));
            }
        }
        // The table name is concatenated into SQL, so only letters, digits and '_' may pass.
        if (tabel.matches("\\w+")) {
            db.CreateTable("create table if not exists " + tabel + "(conversationId text null,id text null,postAt text null,status text null,text text null,userId text null,resources text null,resKind text null)");
        }
        // ada decides between reading the local table and fetching the conversation from the
        // server with Kirim(false).
        boolean ada = db.doesTblExist(tabel);
        // Closed before either task starts; each task opens its own DatabaseHelper.
        db.close();
        if (ada) {
            new LoadChat().execute();
        } else {
            new Kirim(false).execute();
        }

        findViewById(R.id.backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.layoutHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pindah = new Intent(Chating.this, LawanChat.class);
                // A group passes its name and a direct chat passes the partner, along with the
                // type and the conversation id.
                pindah.putExtra("UserChat", group ? name : user);
                pindah.putExtra("type", type);
                pindah.putExtra("idConversation", ID);
                startActivity(pindah);
            }
        });
        addPerson.setVisibility(group ? View.VISIBLE : View.GONE);
        addPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pindah = new Intent(Chating.this, AddingPersonGroupChat.class);
                pindah.putExtra("idConversation", ID);
                startActivity(pindah);
            }
        });
        findViewById(R.id.sendChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editChat.getText().toString();
                // Input that is only whitespace is ignored. Otherwise the box is cleared before
                // the request and the untrimmed text is sent.
                if (text.trim().length() > 0) {
                    editChat.setText("");
                    new Kirim(true).execute(text);
                }
            }
        });
        // Messages that ServiceData writes into the table show up while the screen is open.
        ping = new Runnable() {
            @Override
            public void run() {
                // Reposts itself first, keeping a 3-second cycle until onPause removes it.
                handler.postDelayed(ping, 3000);
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.openDataBase(ServiceData.user);
                Cursor semua = db.getChatConversation(tabel);
                // A null cursor counts as -1. Example: LoadChat showed 5 messages and ServiceData
                // adds a sixth; the count 6 differs from 5, so the list reloads.
                int jumlah = semua == null ? -1 : semua.getCount();
                db.close();
                if (jumlah != jumlahChat) {
                    new LoadChat().execute();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This conversation is named in ServiceData only while the screen is in front; onPause
        // clears it.
        ServiceData.IDConversationActive = ID;
        // Polling starts here rather than in onCreate, so it runs only while the screen is
        // resumed.
        handler.postDelayed(ping, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceData.IDConversationActive = null;
        handler.removeCallbacks(ping);
    }

    @Override
    public void onBackPressed() {
        Intent pindah = new Intent(this, DrawerActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing DrawerActivity in the task and closes
        // the screens above it, instead of adding a second copy.
        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(pindah);
        finish();
    }

    /**
     * Reads the conversation's table off the UI thread, fetching the pictures of image messages,
     * and shows it with the last message in view.
     */
    private class LoadChat extends AsyncTask<String, Void, String> {
        /**
         * Filled on the background thread and handed to the adapter only in onPostExecute.
         */
        ArrayList<DrawerItemChat> image_details = new ArrayList<DrawerItemChat>();

        @Override
        protected String doInBackground(String... params) {
            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.openDataBase(ServiceData.user);
                Cursor ambil = db.getChatConversation(tabel);
                if (ambil.moveToFirst()) {
                    do {
                        DrawerItemChat newsData = new DrawerItemChat();
                        // Columns 2 to 7 follow the table's create order: postAt, status, text,
                        // userId, resources, resKind.
                        newsData.setPostAt(ambil.getString(2));
                        newsData.setStatus(ambil.getString(3));
                        newsData.setText(ambil.getString(4));
                        newsData.setUserId(ambil.getString(5));
                        newsData.setResources(ambil.getString(6));
                        newsData.setResKind(ambil.getString(7));
                        // A download starts only when resKind equals, character for character, the
                        // JSON array string for image/jpg with its escaped slash.
                        if ("[\"image\\/jpg\"]".equals(ambil.getString(7))) {
                            try {
                                // Brackets and quotes are stripped, so a stored ["pic1.jpg"]
                                // becomes pic1.jpg before it is appended to the resources URL. A
                                // failed download leaves imageChat null, and the message is still
                                // listed.
                                String res = ambil.getString(6).replace("[", "").replace("]", "").replace("\"", "");
                                newsData.setImageChat(BitmapFactory.decodeStream(new URL("http://speak.example/u/resources/" + res).openConnection().getInputStream()));
                            } catch (Exception er) {
                                System.out.println("Error load image chat " + er.getMessage());
                            }
                        }
                        image_details.add(newsData);
                    } while (ambil.moveToNext());
                }
                db.close();
            } catch (Exception er) {
                // Rows read before the failure stay in the list and are still shown.
                System.out.println("Error load chat " + er.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            // Stores the shown count for ping to compare against.
            jumlahChat = image_details.size();
            listChat.setAdapter(new CustomListAdapterChat(Chating.this, image_details));
            // Scrolls so the newest message, the last row, is in view.
            listChat.setSelection(image_details.size() - 1);
        }
    }

    /**
     * With a text, sends it (addConversationChat) and stores the message the server returns;
     * without one, fetches the whole conversation (getConversationAllChats) into the table. Then
     * shows the table.
     */
    private class Kirim extends AsyncTask<String, Void, String> {
        /**
         * true sends params[0] as a new message; false fetches the whole history.
         */
        final boolean kirim;
        String result;

        Kirim(boolean kirim) {
            this.kirim = kirim;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpUriRequest request;
                if (kirim) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("cid", ID));
                    nameValuePairs.add(new BasicNameValuePair("text", params[0]));
                    HttpPost httpPost = new HttpPost(SplashActivity.webservice + "api/v1/addConversationChat");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    request = httpPost;
                } else {
                    request = new HttpGet(SplashActivity.webservice + "api/v1/getConversationAllChats?cid=" + ID);
                }
                // Both requests carry the user's token in Authorization and ServiceData.socketId
                // in the Iorization header.
                request.addHeader("Authorization", ServiceData.tokenUser);
                request.addHeader("Iorization", ServiceData.socketId);
                JSONObject jObj = ServiceData.baca(httpClient.execute(request));
                // A missing ok key throws and is handled as a failure.
                result = jObj.getString("ok");
                if (result.equals("true")) {
                    // A send returns one message object in info. It is wrapped here in a
                    // one-element array, so simpanChat gets the same shape as a fetch.
                    simpanChat(getApplicationContext(), tabel, kirim ? new JSONArray().put(jObj.getJSONObject("info")) : jObj.getJSONArray("info"));
                }
            } catch (Exception er) {
                System.out.println("Error kirim chat " + er.getMessage());
                // Network, JSON and database errors all end as "false", which shows the toast.
                result = "false";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            if (result.equals("true")) {
                // Reloads from the table, so the list shows exactly what was stored.
                new LoadChat().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores messages as the server sends them in the conversation's table.
     */
    static void simpanChat(Context context, String tabel, JSONArray data) throws Exception {
        DatabaseHelper db = new DatabaseHelper(context);
        db.openDataBase(ServiceData.user);
        for (int y = 0; y < data.length(); y++) {
            JSONObject ar = data.getJSONObject(y);
            db.insertChat(tabel, ar.getString("conversationId"), ar.getString("id"), ar.getString("postAt"), ar.getString("status"),
                    ar.getString("text"), ar.getString("userId"), ar.getString("resources"), ar.getString("resKind"));
        }
        db.close();
    }

    /**
     * Shows the group's icon, fetched from its URL.
     */
    private class GetIcon extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // A null or malformed icon URL throws and returns null, like any failed download.
                return BitmapFactory.decodeStream(new URL(params[0]).openConnection().getInputStream());
            } catch (Exception er) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            // On null, the placeholder set in onCreate stays.
            if (icon != null) {
                imageProfileId.setImageBitmap(icon);
            }
        }
    }
}
