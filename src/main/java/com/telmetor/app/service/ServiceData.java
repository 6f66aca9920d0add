/*
 * Runs as a sticky background service that restores the signed-in user from the stored key and
 * opens one socket.io connection with the token. Every 10 seconds it checks three static flags and
 * fetches over HTTP, into the per-user DatabaseHelper, whichever of profile, contacts and
 * conversations is marked 0. Socket "contacts" and "conversations" events reset their flag and
 * post an immediate sync. "chat" events are stored and shown through ServiceWidgetChat or
 * ServiceWidgetSpeak, and "notification" events start ServiceWidgetApprovalAdding. The statics are
 * shared with the screens, which set the active-conversation ids that hold an overlay back.
 */
package com.telmetor.app.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the signed-in user's socket and local database: it fetches the own profile, the avatars,
 * the contacts and the conversations while their flags are 0, and turns pushed events into the
 * overlays.
 */
public class ServiceData extends Service {
    /**
     * Static so the screens and the overlay services read the same sign-in values; user also names
     * the database that is opened and the cache folder that images go to, and socketId is filled
     * in when the socket connects.
     */
    public static String user, pass, tokenUser, socketId, namaUser;
    /**
     * Null until connect() succeeds and null again after this socket disconnects, which is what
     * lets a later onStartCommand open a new one.
     */
    public static Socket socket;
    public static Bitmap photoProfile;
    public static Bitmap[] photoChat, photoContact, fotoTextChat;
    /**
     * The conversation open in Chating or Speak; "kosong" or null means none.
     */
    public static String IDConversationActive, IDConversationSpeakActive;
    /**
     * 0 means the list must be fetched again; 1 means it is up to date.
     */
    public static int statGetContac, statGetUserProfile, statusGetAllCOnversation;

    /**
     * Bound to the main looper, so the ping loop, syncNow and onChat all run on the main thread
     * whichever socket thread delivered the event.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null means the loop isn't running; onStartCommand checks it so repeated starts don't begin a
     * second loop.
     */
    Runnable ping = null;
    /**
     * Posted by socket events and onChat to run sync() at once instead of waiting up to 10 seconds
     * for the next ping.
     */
    Runnable syncNow = new Runnable() {
        @Override
        public void run() {
            sync();
        }
    };
    /**
     * True from the moment a SyncData is started until its onPostExecute; both writes happen on
     * the main thread.
     */
    boolean syncing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, and then there is no
        // intent to complete.
        if (intent != null) {
            MyWakefulReceiver.completeWakefulIntent(intent);
        }
        // After a process restart the statics are empty, so the sign-in is read back from the key
        // SplashActivity stores; only a key whose LOGIN is YES fills them.
        if (user == null) {
            try {
                JSONObject key = SplashActivity.readKey(this);
                if (key.getString("LOGIN").equals("YES")) {
                    user = key.getString("user");
                    namaUser = user;
                    SplashActivity.user = user;
                    pass = key.getString("pass");
                    tokenUser = key.getString("token");
                }
            } catch (Exception er) {
                // A missing or unreadable key leaves user null, so the check below stops the
                // service.
                System.out.println("Belum login " + er.getMessage());
            }
        }
        // Without a user there is no token or database to work with, so the service stops and asks
        // not to be recreated.
        if (user == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The socket outlives repeated starts; a new one is opened only when none exists.
        if (socket == null) {
            connect();
        }
        if (ping == null) {
            // Checks the flags every 10 seconds and fetches whatever is marked 0.
            ping = new Runnable() {
                @Override
                public void run() {
                    // The next run is posted before sync(), so the 10-second cadence holds
                    // whatever sync does.
                    handler.postDelayed(ping, 10000);
                    sync();
                }
            };
            handler.post(ping);
        }
        // Asks the system to recreate the service after it is killed, which arrives here with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the loop and clearing ping lets a later onStartCommand start a fresh one; the
        // socket is left open.
        handler.removeCallbacks(ping);
        ping = null;
    }

    void sync() {
        // Does nothing while a SyncData runs or when all three flags are 1. Example: a contacts
        // event sets statGetContac to 0 with the other two at 1, so the task runs only
        // getUserContacts.
        if (!syncing && (statGetUserProfile == 0 || statGetContac == 0 || statusGetAllCOnversation == 0)) {
            syncing = true;
            new SyncData().execute();
        }
    }

    private void connect() {
        try {
            IO.Options o = new IO.Options();
            // The token travels in the connection query string.
            o.query = "token=" + tokenUser;
            socket = IO.socket(SplashActivity.webservice, o);
        } catch (Exception er) {
            System.out.println("Error socket " + er.getMessage());
            return;
        }
        // Listeners capture this instance so that a late disconnect from an older socket cannot
        // clear a newer one.
        final Socket s = socket;
        s.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Kept for the approval overlay, which receives it with each notification.
                socketId = s.id();
            }
        });
        s.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // DrawerActivity's logout closes the socket; the next sign-in makes a new one.
                if (socket == s) {
                    socket = null;
                }
            }
        });
        s.on("chat", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // The socket calls listeners on its own thread; onChat is posted to the handler so
                // it runs on the main thread with the rest of the service's work.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChat((JSONObject) args[0]);
                    }
                });
            }
        });
        s.on("notification", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Missing fields become empty strings through optString, so a partial notification
                // still opens the overlay.
                JSONObject n = (JSONObject) args[0];
                Intent widget = new Intent(getApplicationContext(), ServiceWidgetApprovalAdding.class);
                widget.putExtra("nid", n.optString("nid"));
                widget.putExtra("nama", n.optString("from"));
                widget.putExtra("message", n.optString("message"));
                widget.putExtra("idSocket", socketId);
                widget.putExtra("Auth", tokenUser);
                startService(widget);
            }
        });
        s.on("contacts", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Marks contacts stale and posts syncNow; if a task is already running, sync()
                // skips the post and a later ping fetches the contacts.
                statGetContac = 0;
                handler.post(syncNow);
            }
        });
        s.on("conversations", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                statusGetAllCOnversation = 0;
                handler.post(syncNow);
            }
        });
        s.connect();
    }

    /**
     * Stores a pushed message and, unless its conversation is the one open, shows it in the chat
     * overlay (text) or the speak overlay (voice).
     */
    void onChat(JSONObject m) {
        try {
            String cid = m.getString("conversationId");
            // Stored as the HTTP replies are: the UTF-8 bytes read as ISO-8859-1, which the screens decode.
            String text = new String(m.getString("text").getBytes("UTF-8"), "ISO-8859-1");
            // Both arrays are stored as JSON text; resKind is also searched for audio further
            // down.
            String resources = m.getJSONArray("resources").toString();
            String resKind = m.getJSONArray("resKind").toString();
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            // Each user has their own database, opened by the user name.
            db.openDataBase(user);
            // insertChat only succeeds when Chating or ListSpeak made the table already.
            db.insertChat("chat_" + cid.replace("-", "_"), cid, m.getString("id"), m.getString("postAt"), m.getString("status"), text, m.getString("userId"), resources, resKind);
            // When the conversation already has a row, columns 1-4 and 9 are passed back
            // unchanged, so only the last-message fields take the new values.
            Cursor row = db.getAllConversationsById(cid);
            if (row.moveToFirst()) {
                db.updateAllCOnversation(cid, row.getString(1), row.getString(2), row.getString(3), row.getString(4), text, m.getString("id"), m.getString("postAt"), m.getString("status"), row.getString(9));
            } else {
                statusGetAllCOnversation = 0;
                handler.post(syncNow);
            }
            String avatarId = null;
            // The sender's avatar id is column 15 of their contact row; it stays null for a sender
            // who isn't a contact.
            Cursor am = db.getContactByUser(m.getString("userId"));
            if (am.moveToFirst()) {
                avatarId = am.getString(15);
            }
            db.close();
            // Messages for the conversation open in Chating or Speak are stored but raise no
            // overlay.
            if (cid.equals(IDConversationActive) || cid.equals(IDConversationSpeakActive)) {
                return;
            }
            Intent widget;
            // The check is on the array's JSON text: resKind ["audio"] picks ServiceWidgetSpeak
            // with the first resource, while ["image"] or [] picks ServiceWidgetChat.
            if (resKind.contains("audio")) {
                widget = new Intent(getApplicationContext(), ServiceWidgetSpeak.class);
                widget.putExtra("avatarId", avatarId);
                widget.putExtra("Resource", m.getJSONArray("resources").getString(0));
            } else {
                widget = new Intent(getApplicationContext(), ServiceWidgetChat.class);
            }
            widget.putExtra("textChat", text);
            widget.putExtra("ID", cid);
            widget.putExtra("user", m.getString("userId"));
            startService(widget);
        } catch (Exception er) {
            System.out.println("Error chat masuk " + er.getMessage());
        }
    }

    /**
     * Reads a server reply, its bytes taken as ISO-8859-1 like every other reply the app reads.
     */
    public static JSONObject baca(HttpResponse httpResponse) throws Exception {
        // Lines are joined without separators before parsing; a body that isn't a JSON object
        // throws to the caller.
        InputStream is = httpResponse.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        is.close();
        return new JSONObject(sb.toString());
    }

    /**
     * GETs webservice + path with the token and returns "info" when "ok" is "true".
     */
    static Object ambil(String path) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httGet = new HttpGet(SplashActivity.webservice + path);
        // The raw token is sent as the Authorization header, with no scheme prefix.
        httGet.addHeader("Authorization", tokenUser);
        JSONObject jObj = baca(httpClient.execute(httGet));
        // A missing ok throws from getString, and any value other than true throws here, so the
        // calling sync step stops; info may be an object or an array, and callers cast it.
        if (!jObj.getString("ok").equals("true")) {
            throw new Exception("ok false for " + path);
        }
        return jObj.get("info");
    }

    /**
     * Downloads an image into the user's cache folder and returns it, or null when it can't be had.
     */
    static Bitmap donlot(String url, String fileName) {
        try {
            // A network error, a null decode (compress then fails) or a missing user cache folder
            // all end in the catch, so callers get null.
            Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
            FileOutputStream fOut = new FileOutputStream(new File("/data/data/com.telmetor.app/cache/" + user + "/", fileName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            return bitmap;
        } catch (Exception er) {
            System.out.println("Error donlot " + url + " " + er.getMessage());
            return null;
        }
    }

    /**
     * Runs on an AsyncTask worker thread. The three steps go in order, and the first exception
     * skips the rest and leaves that step's flag at 0, so the next ping retries it.
     */
    private class SyncData extends AsyncTask<String, Void, String> {
        /**
         * Fixed when the task is created; it is the same folder donlot writes to for that user.
         */
        String dir = "/data/data/com.telmetor.app/cache/" + user + "/";

        @Override
        protected String doInBackground(String... params) {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.openDataBase(user);
            try {
                if (statGetUserProfile == 0) {
                    getUserProfile(db);
                    statGetUserProfile = 1;
                }
                if (statGetContac == 0) {
                    getUserContacts(db);
                    statGetContac = 1;
                }
                if (statusGetAllCOnversation == 0) {
                    getAllConversations(db);
                    statusGetAllCOnversation = 1;
                }
            } catch (Exception er) {
                System.out.println("Error sync " + er.getMessage());
            }
            // The database is closed whether or not a step failed, because the catch doesn't
            // rethrow.
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            // Cleared on the main thread, so the next ping or syncNow may start another task.
            syncing = false;
        }

        void getUserProfile(DatabaseHelper db) throws Exception {
            JSONObject p = (JSONObject) ambil("api/v1/getUserProfile?uid=" + user);
            String avatarId = p.getJSONObject("avatar").getString("avatarId");
            String pathPhoto = dir + "profile.png";
            // An empty pictureResId or a failed download falls back to the bundled no_profil image
            // in memory, while the row still records profile.png as the path.
            photoProfile = p.getString("pictureResId").length() > 0
                    ? donlot("http://images.chatapp.example/u/resources/" + p.getString("pictureResId"), "profile.png") : null;
            if (photoProfile == null) {
                photoProfile = BitmapFactory.decodeResource(getResources(), R.drawable.no_profil);
            }
            // Downloads images 1-5 of the user's avatar as avatarId_01.png to avatarId_05.png; the
            // fifth is the path stored in the profile row.
            for (int y = 1; y <= 5; y++) {
                donlot("http://avatars.example/u/resources/" + avatarId + "/" + y, avatarId + "_0" + y + ".png");
            }
            db.updateUseProfile(user, avatarId, p.getJSONObject("avatar").getString("stockId"), p.getString("birthday"), p.getString("cover"),
                    p.getString("fname"), p.getString("lname"), p.getString("mname"), p.getString("pictureResId"), p.getString("rel"), p.getString("sex"),
                    p.getJSONObject("status").getString("message"), p.getJSONObject("status").getString("postedAt"),
                    pathPhoto, null, dir + avatarId + "_05.png");
            // The table is cleared only after the avatar list arrives, so a failed request keeps
            // the old rows; each avatar then gets only its first image.
            JSONArray avatars = (JSONArray) ambil("api/v1/getAllAvatar");
            db.deleteTable("avatar");
            for (int y = 0; y < avatars.length(); y++) {
                JSONObject a = avatars.getJSONObject(y);
                String id = a.getString("id");
                donlot("http://avatars.example/u/resources/" + id + "/1", id + "_01.png");
                db.insertAvatar(id, dir + id + "_01.png", a.getString("jumlah"), a.getString("status"), a.getString("description"), a.getString("name"));
            }
        }

        void getUserContacts(DatabaseHelper db) throws Exception {
            JSONArray contacts = (JSONArray) ambil("api/v1/getUserContacts");
            // Usernames in the reply, used afterwards to remove local contacts the server no
            // longer lists.
            HashSet<String> ada = new HashSet<String>();
            for (int y = 0; y < contacts.length(); y++) {
                JSONObject c = contacts.getJSONObject(y);
                JSONObject p = c.getJSONObject("profile");
                String username = c.getString("username");
                String avatarId = p.getJSONObject("avatar").getString("avatarId");
                ada.add(username);
                if (p.getString("pictureResId").length() > 0) {
                    donlot("http://images.chatapp.example/u/resources/" + p.getString("pictureResId"), username + ".png");
                }
                donlot("http://avatars.example/u/resources/" + avatarId + "/1", avatarId + "_01.png");
                // Deleting before inserting replaces any existing row for the username with the
                // fresh data.
                db.deleteRowContact("contact", username);
                db.insertContact(username, c.getString("email"), c.getString("createdAt"), c.getString("cellphone"), c.getString("lastseen"), c.getString("status"),
                        p.getString("cover"), p.getString("firstName"), p.getString("lastName"), p.getString("middleName"), p.getString("pictureResId"), p.getString("sex"),
                        p.getJSONObject("status").getString("message"), p.getJSONObject("status").getString("postedAt"),
                        dir + username + ".png", avatarId, dir + avatarId + "_01.png");
            }
            // Column 0 is compared with the usernames just collected: local rows bob and carol
            // against a reply listing only bob delete carol.
            Cursor lama = db.getAllContact();
            if (lama.moveToFirst()) {
                do {
                    if (!ada.contains(lama.getString(0))) {
                        db.deleteRowContact("contact", lama.getString(0));
                    }
                } while (lama.moveToNext());
            }
        }

        void getAllConversations(DatabaseHelper db) throws Exception {
            JSONArray all = (JSONArray) ambil("api/v1/getAllConversations");
            for (int y = 0; y < all.length(); y++) {
                JSONObject c = all.getJSONObject(y);
                String id = c.getString("id");
                String type = c.getString("type");
                // A direct conversation keeps its partner in people; a group keeps its members.
                String people = c.getString("members");
                // For a direct conversation, the last member who isn't the user replaces the array
                // text; members ["ann","bob"] signed in as ann gives people bob.
                if (type.equals("direct")) {
                    JSONArray members = c.getJSONArray("members");
                    for (int t = 0; t < members.length(); t++) {
                        if (!members.getString(t).equals(user)) {
                            people = members.getString(t);
                        }
                    }
                }
                // A conversation without lastChat stores empty strings for the last-message
                // fields.
                JSONObject last = c.optJSONObject("lastChat");
                String text = last == null ? "" : last.getString("text");
                String idMessage = last == null ? "" : last.getString("id");
                String postAt = last == null ? "" : last.getString("postAt");
                String status = last == null ? "" : last.getString("status");
                // Insert or update by id; conversations missing from the reply stay in the table.
                if (db.getAllConversationsById(id).getCount() == 0) {
                    db.insertAllCOnversations(id, type, people, c.getString("icon"), c.getString("name"), text, idMessage, postAt, status, c.getString("descriptions"));
                } else {
                    db.updateAllCOnversation(id, type, people, c.getString("icon"), c.getString("name"), text, idMessage, postAt, status, c.getString("descriptions"));
                }
            }
        }
    }
}
