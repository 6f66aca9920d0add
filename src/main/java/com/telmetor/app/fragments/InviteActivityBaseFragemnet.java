/*
 * Provides a screen where the user types a person to look up and, if the server finds a match,
 * offers to send a contact request. Pressing the keyboard's done action reads rows from the local
 * user database, stores the user and token columns in fragment fields, and starts seacrhPeople
 * with ServiceData.tokenUser and the typed text. seacrhPeople queries searchPeople and, when ok is
 * "true", shows a popup whose invite button starts InviteSend with the stored token, the found id
 * and ServiceData.socketId. GetContact and GetUserProfile fetch a contact list and a single
 * profile, caching scaled pictures under a per-user directory checked by isInsideDir. Each task
 * reads the whole response into one JSON object and treats its ok string as the success flag.
 */
package com.telmetor.app.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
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

/**
 * Fragment holding the search-and-invite flow. Its fields are shared with the inner tasks, which
 * as non-static inner classes read user, token, dialog and EditInviteFriend directly.
 */
public class InviteActivityBaseFragemnet extends BaseFragment {
    /**
     * Bound in onActivityCreated. InviteSend clears it after a request that succeeds.
     */
    EditText EditInviteFriend;
    /**
     * Popup built in seacrhPeople.onPostExecute. It is kept as a field so the close, invite and
     * skip listeners can dismiss it, and each search replaces the reference.
     */
    Dialog dialog;
    /**
     * Column 4 of the user row. InviteSend sends it as the Authorization header, while the search
     * itself uses ServiceData.tokenUser instead.
     */
    String token;
    /**
     * Column 0 of the user row. It becomes a directory segment in the cache paths that GetContact
     * and GetUserProfile write, so it has to be set by a search before those tasks run.
     */
    String user;


    /**
     * Factory returning a fresh fragment with no arguments. Nothing is read from a Bundle.
     */
    public static InviteActivityBaseFragemnet newInstance() {
        return new InviteActivityBaseFragemnet();
    }


    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay even though it is empty.
     */
    public InviteActivityBaseFragemnet() {
    }


    /**
     * The casts assume the layout from getLayout holds a LinearLayout with id layoutDrawer and an
     * EditText with id EditInviteFriend. If either id is missing, findViewById returns null and
     * wiring the listeners throws here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout drawer = (LinearLayout) getView().findViewById(R.id.layoutDrawer);
        EditInviteFriend = (EditText) getView().findViewById(R.id.EditInviteFriend);

        EditInviteFriend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the done action is handled. Other editor actions fall through to return
                // false.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // Empty input shows the required-field error and sends nothing. Text of only
                    // spaces is not empty here, so it is sent.
                    if (EditInviteFriend.getText().toString().isEmpty()) {
                        EditInviteFriend.setError(getString(R.string.error_field_required));
                    } else {
                        // A new helper is opened with ServiceData.user on each press and closed
                        // after the cursor, so no database handle outlives the handler.
                        DatabaseHelper dbUser = new DatabaseHelper(getActivity().getApplicationContext());
                        dbUser.openDataBase(ServiceData.user);
                        Cursor getUser = dbUser.getUser();

                        // One search starts for each row in the cursor. user and token are
                        // overwritten on each pass, so with two rows any later invite sees the
                        // second row's token. With no rows nothing is sent.
                        if (getUser.moveToFirst()) {
                            do {
                                user = getUser.getString(0);
                                token = getUser.getString(4);

                                // Argument 0 becomes the Authorization header and argument 1
                                // becomes the person query parameter in
                                // seacrhPeople.doInBackground.
                                new seacrhPeople().execute(ServiceData.tokenUser, EditInviteFriend.getText().toString());
                            } while (getUser.moveToNext());
                        }
                        getUser.close();
                        dbUser.close();
                    }
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // of done still runs.
                return false;
            }
        });

        // Tapping the drawer layout opens the navigation drawer of the host activity reached
        // through getDrawerActivity.
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDrawerActivity().openDrawer();
            }
        });

    }

    /**
     * These four overrides hand fixed resource ids and a flag to BaseFragment. The layout id must
     * match the views that onActivityCreated looks up.
     */
    @Override
    protected int getTitle() {
        return R.string.text_invite;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_invite;
    }

    /**
     * Resolves both paths to canonical form, which collapses dot segments and links, and checks
     * the file lies under the directory. For example, a dir of cache/u1/ with a name of ../x.jpg
     * resolves to cache/x.jpg, fails the prefix test and returns false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Appending the separator stops a sibling such as cache/u10 from matching a base of
        // cache/u1. With the separator the base is cache/u1/, which cache/u10/x.jpg does not start
        // with.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Looks up a person by the typed text and shows the popup for the match. Fields written in
     * doInBackground are read in onPostExecute, which AsyncTask runs on the main thread after the
     * background work finishes.
     */
    private class seacrhPeople extends AsyncTask<String, Void, String> {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String result;
        String donlot;
        String versi;
        String Resultcek;

        String active;
        String cellPhone;
        String createdAt;
        String email;
        String idUserSearch;
        String lastseen;
        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // URLEncodedUtils form-encodes the value as UTF-8, so a space becomes + and &
                // becomes %26. For example, ann b yields person=ann+b.
                nameValuePairs.add(new BasicNameValuePair("person", arg0[1]));
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/searchPeople?" + paramString);
                System.out.println(SplashActivity.webservice + "api/v1/searchPeople?" + paramString);
                // The Authorization header carries arg0[0] unchanged, with no scheme prefix added.
                httGet.addHeader("Authorization", arg0[0]);
                System.out.println("Person " + arg0[1]);

                // execute blocks this background thread. A network failure jumps to the outer
                // catch, which sets Resultcek and leaves result null.
                HttpResponse httpResponse = httpClient.execute(httGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                String line = null;
                try {
                    // The body is decoded as UTF-8. readLine drops line breaks, so the lines are
                    // joined without them, which JSON parsing tolerates.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    System.out.println("hasil request " + json);
                    jObj = new JSONObject(json);
                    // ok is read as a string. getString coerces a JSON boolean true to "true", so
                    // either form passes the check below.
                    result = jObj.getString("ok");
                    System.out.println("hasil result " + result);
                    if (result.equals("true")) {
                        System.out.println("Masuk ke Trrue " + result);
                        JSONArray arraySeacrh = jObj.getJSONArray("info");
                        // Each entry overwrites the same fields, so only the last match survives.
                        // With three entries the popup shows the third id. An empty array leaves
                        // the fields null while result stays "true".
                        for (int t = 0; t < arraySeacrh.length(); t++) {
                            JSONObject c = arraySeacrh.getJSONObject(t);
                            active = c.getString("active");
                            cellPhone = c.getString("cellphone");
                            createdAt = c.getString("createdAt");
                            email = c.getString("email");
                            idUserSearch = c.getString("id");
                            lastseen = c.getString("lastseen");
                            status = c.getString("status");
                            System.out.println("hasilll carii " + idUserSearch);
                        }
                    }
                    System.out.println("Hasil ok " + result);
                } catch (Exception e) {
                    // A missing key in an entry lands here after result was already set to "true".
                    // The popup still opens, showing whatever fields were read before the error.
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }

            } catch (Exception e) {
                Resultcek = "RTO";
            }

            // onPostExecute ignores this return value and reads the task's fields instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                // When the request failed, result is null, so this call throws and the outer catch
                // logs the message. No popup appears in that case.
                if (result.equals("true")) {
                    try {
                        // The dialog uses the current activity as its context and is built fresh
                        // for each search result.
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.pop_up_adding_friend);
                        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.profile_image_seacrh);
                        ImageView closePop = (ImageView) dialog.findViewById(R.id.closePop);
                        TextView textNameUserSeacrh = (TextView) dialog.findViewById(R.id.textNameUserSeacrh);
                        Button inviteUser = (Button) dialog.findViewById(R.id.inviteUser);
                        Button skipUser = (Button) dialog.findViewById(R.id.skipUser);

                        // The popup names the match by its id field. A null id shows empty text.
                        textNameUserSeacrh.setText(
                                idUserSearch
                        );

                        closePop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        inviteUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Starts the invite with the fragment's token, the found id as
                                    // the person and ServiceData.socketId as the third argument.
                                    // The dialog closes as soon as execute returns, before the
                                    // request completes.
                                    new InviteSend().execute(token, idUserSearch, ServiceData.socketId);
                                    dialog.dismiss();
                                }catch (Exception e){
                                }
                            }
                        });

                        // Skip behaves like the close icon: it only dismisses the popup.
                        skipUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }catch (Exception er){
                            System.out.println("Errrorrr showing dialog " + er.getMessage());
                    }
                }
            } catch (Exception e) {
                System.out.println("Erro post excute balidate user " + e.getMessage());
            }
        }
    }

    /////////Get Contacts////////
    private class GetContact extends AsyncTask<String, Void, String> {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String result;
        String donlot;
        String Resultcek;
        String[] cellPhone;
        String[] created;
        String[] email;
        String[] lastsend;
        String[] status;
        String[] username;
        String[] cover;
        String[] firstname;
        String[] lastName;
        String[] middleName;
        String[] picturename;
        String[] pictureResId;
        Blob[] pictureProfile;
        String[] sex;
        String[] message;
        String[] postedAt;
        String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The pair list is empty and paramString is never appended, so the URL has no
                // query string.
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/getUserContacts");
                httGet.addHeader("Authorization", arg0[0]);
                HttpResponse httpResponse = httpClient.execute(httGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                String line = null;
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    jObj = new JSONObject(json);
                    result = jObj.getString("ok");
                    if (result.equals("true")){
                        JSONArray arrayFriend = jObj.getJSONArray("info");
                        // All arrays are sized to the info length. ServiceData.photoContact is
                        // replaced by a new array of that length on each run.
                        username = new String[arrayFriend.length()];
                        email = new String[arrayFriend.length()];
                        created = new String[arrayFriend.length()];
                        cellPhone = new String[arrayFriend.length()];
                        lastsend = new String[arrayFriend.length()];
                        status = new String[arrayFriend.length()];
                        cover = new String[arrayFriend.length()];
                        firstname = new String[arrayFriend.length()];
                        lastName = new String[arrayFriend.length()];
                        middleName = new String[arrayFriend.length()];
                        picturename = new String[arrayFriend.length()];
                        pictureResId = new String[arrayFriend.length()];
                        pictureProfile = new Blob[arrayFriend.length()];
                        sex = new String[arrayFriend.length()];
                        message =  new String[arrayFriend.length()];
                        postedAt =  new String[arrayFriend.length()];
                        ServiceData.photoContact = new Bitmap[arrayFriend.length()];


                        for (int t = 0; t < arrayFriend.length(); t++) {
                            JSONObject c = arrayFriend.getJSONObject(t);
                            String pictureName;
                            // Removes every literal "+62." and then trims. For example, "+62.812
                            // 345 " becomes "812 345".
                            cellPhone[t] = c.getString("cellphone").replace("+62.","").trim();
                            created[t] = c.getString("createdAt");
                            email[t] = c.getString("email");
                            lastsend[t] = c.getString("lastseen");
                            status[t] = c.getString("status");
                            username[t] = c.getString("username");
                            // Profile and status are nested objects. If either is missing, the
                            // exception goes to the catch below and the remaining entries are not
                            // read.
                            cover[t] = c.getJSONObject("profile").getString("cover");
                            firstname[t] = c.getJSONObject("profile").getString("firstName");
                            lastName[t] = c.getJSONObject("profile").getString("lastName");
                            middleName[t] = c.getJSONObject("profile").getString("middleName");
                            pictureResId[t] = c.getJSONObject("profile").getString("pictureResId");
                            // pictureName holds the same value as pictureResId and names the
                            // remote picture to fetch.
                            pictureName = c.getJSONObject("profile").getString("pictureResId");
                            sex[t] = c.getJSONObject("profile").getString("sex");
                            message[t] =  c.getJSONObject("profile").getJSONObject("status").getString("message");
                            postedAt[t] = c.getJSONObject("profile").getJSONObject("status").getString("postedAt");

                            // MalformedURLException and IOException from one picture are caught
                            // inside the loop, so the next contact is still processed.
                            try {
                                URL newurl = new URL("http://images.chatapp.example/u/resources/" + pictureName);
                                Bitmap foto = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
                                // Scales to exactly 128 by 128 without filtering, ignoring the
                                // aspect ratio. For example, a 256 by 512 picture is squeezed to
                                // 128 by 128.
                                Bitmap out = Bitmap.createScaledBitmap(foto, 128, 128, false);
                                String fileName = username[t] + ".jpg";
                                // The path joins the outer field user with the contact's username,
                                // so each signed-in user gets a separate cache folder.
                                String myDir = "/data/data/com.telmetor.app/cache/" + user + "/";
                                File file = new File(myDir, fileName);
                                try {
                                    // A username that resolves outside the folder, such as ../x,
                                    // throws here. The catch below logs it and skips that picture.
                                    if (!isInsideDir(new File(myDir), file)) {
                                        throw new IOException("Invalid file name " + fileName);
                                    }
                                    FileOutputStream fOut = new FileOutputStream(file);
                                    // The bytes written are PNG despite the .jpg name. PNG is
                                    // lossless, so the quality value of 100 has no effect.
                                    out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                    fOut.flush();
                                    fOut.close();
                                    // Both bitmaps are recycled after writing because neither is
                                    // used again, which frees their pixel memory.
                                    foto.recycle();
                                    out.recycle();
                                } catch (Exception e) {
                                    System.out.println("Errro masuk catct copy file " + e.getMessage() );
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                System.out.println("erro load image " + e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                System.out.println("erro load image kedua " + e.getMessage());
                            }
                        }
                    }
                    System.out.println("Hasil ok " + result);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                // Marks a failure of the request itself, as opposed to a parse failure, which the
                // inner catch logs.
                Resultcek = "RTO";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /////////Get User Profile////////
    private class GetUserProfile extends AsyncTask<String, Void, String> {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String result;
        String donlot;
        String Resultcek;
        
        String avatarId;
        String stockId;
        String birthday;
        String fname;
        String lname;
        String mname;
        String cover;
        String rel;
        String messageStatus;
        String messagePostedAt;
        String pictureResId;
        String sex;
        String token;
        Bitmap foto;
        Bitmap coverPhoto;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("uid", arg0[1]));
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/getUserProfile?" + paramString);
                httGet.addHeader("Authorization", arg0[0]);
                HttpResponse httpResponse = httpClient.execute(httGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                String line = null;
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    System.out.println("hasil request getUserProfile " + json);
                    jObj = new JSONObject(json);
                    result = jObj.getString("ok");
                    System.out.println("hasil resultt " + result);
                    if (result.equals("true")) {
                        System.out.println("hasil resultt Profile " + result);
                        // This log line reads info.birthday, so a missing birthday throws here
                        // before any field is set.
                        System.out.println("hasil resultt Profile 2 " + result + " >> " + jObj.getJSONObject("info").getString("birthday"));

                        // Each call re-reads info from jObj. A missing key throws to the catch
                        // below and leaves the later fields null.
                        avatarId = jObj.getJSONObject("info").getJSONObject("avatar").getString("avatarId");
                        stockId = jObj.getJSONObject("info").getJSONObject("avatar").getString("stockId");
                        birthday = jObj.getJSONObject("info").getString("birthday");
                        fname = jObj.getJSONObject("info").getString("fname");
                        lname = jObj.getJSONObject("info").getString("lname");
                        mname = jObj.getJSONObject("info").getString("mname");
                        cover = jObj.getJSONObject("info").getString("cover");
                        rel = jObj.getJSONObject("info").getString("rel");
                        messageStatus = jObj.getJSONObject("info").getJSONObject("status").getString("message");
                        messagePostedAt = jObj.getJSONObject("info").getJSONObject("status").getString("postedAt");
                        pictureResId = jObj.getJSONObject("info").getString("pictureResId");
                        sex = jObj.getJSONObject("info").getString("sex");
                        System.out.println(fname + " >> " + birthday);

                        try {
                            URL newurl = new URL("http://images.chatapp.example/u/resources/" + pictureResId);
                            foto = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
                            Bitmap out = Bitmap.createScaledBitmap(foto, 128, 128, false);
                            // The file is named by the uid from arg0[1], unlike GetContact, which
                            // uses the username.
                            String fileName = arg0[1] + ".jpg";
                            System.out.println("Copy file foto ke " + "/data/data/com.telmetor.app/cache/" + user +"/"+arg0[1] + ".jpg");
                            String myDir = "/data/data/com.telmetor.app/cache/" + user + "/";
                            File file = new File(myDir, fileName);
                            try {
                                if (!isInsideDir(new File(myDir), file)) {
                                    throw new IOException("Invalid file name " + fileName);
                                }
                                FileOutputStream fOut = new FileOutputStream(file);
                                out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                                foto.recycle();
                                out.recycle();
                            } catch (Exception e) {
                                System.out.println("Errro masuk catct copy file " + e.getMessage() );
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            System.out.println("erro load image " + e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            System.out.println("erro load image kedua " + e.getMessage());
                        }
                        // The cover is decoded at full size without scaling and is not written to
                        // disk.
                        try {
                            URL newurl = new URL("http://images.chatapp.example/u/resources/" + cover);
                            coverPhoto = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            System.out.println("erro load image " + e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            System.out.println("erro load image kedua " + e.getMessage());
                        }

                    }
                    System.out.println("Hasil ok " + result);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                Resultcek = "RTO";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Asks the server to add a person to contacts while showing a blocking spinner. Its arguments
     * are the Authorization value, the person, and a value sent in a second header.
     */
    private class InviteSend extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String result;
        String donlot;
        String versi;
        String Resultcek;

        String exp;
        String iat ;
        String id ;
        String valid;
        String uid;
        String secrhName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner cannot be cancelled by the user. Only onPostExecute dismisses it, so it
            // stays up until the request ends.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Connecting to server");
            // Sizes the spinner's window to wrap its content before it is shown.
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("person", arg0[1]));
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                // Keeps the person value so it is still available after the request.
                secrhName = arg0[1];
                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/addPersonToContacts?" + paramString);
                System.out.println(SplashActivity.webservice + "api/v1/addPersonToContacts?" + paramString);
                httGet.addHeader("Authorization", arg0[0]);

                // A second header, named Iorization, carries the third argument, which is
                // ServiceData.socketId when called from the popup.
                httGet.addHeader("Iorization", arg0[2]);
                System.out.println("Person " + arg0[1]);

                HttpResponse httpResponse = httpClient.execute(httGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                String line = null;
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    System.out.println("hasil request "+ json);

                    jObj = new JSONObject(json);
                    // Stays null if the request or parsing fails, which onPostExecute treats as
                    // failure.
                    result = jObj.getString("ok");
                    System.out.println("Hasil INVITE?? " + result);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }

            } catch (Exception e) {
                Resultcek = "RTO";
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                // Dismissing before the result check closes the spinner. A null result, from a
                // failed request, gets the failure toast.
                pDialog.dismiss();
                if ("true".equals(result)) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Request Friend sent ", Toast.LENGTH_LONG).show();
                    // Clears the search box only on success, so after a failure the typed text
                    // remains for a retry.
                    EditInviteFriend.setText("");
                }else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Failed Adding Friend", Toast.LENGTH_LONG).show();
                }
            }catch (Exception k){
                System.out.println("Erro post excute balidate user " + k.getMessage());
            }
        }
    }


}
