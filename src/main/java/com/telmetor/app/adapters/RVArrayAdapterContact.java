/*
 * Shows one row per contact in a RecyclerView, with a name, an account string and a round profile
 * picture. The constructor takes parallel arrays indexed by row position, and onBindViewHolder
 * reads them to fill each row and attach its handlers. A tap looks up a stored conversation with
 * that account in the local database: it opens the chat screen if one exists and otherwise runs
 * addDirectConversation to create it on the server, save it locally and then open it. A long press
 * shows a confirmation dialog whose Yes button runs removeContact, a GET request to the server.
 */
package com.telmetor.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.service.ServiceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RVArrayAdapterContact extends RecyclerView.Adapter<RVArrayAdapterContact.ViewHolder> {
  /**
   * Must be an Activity, because the constructor casts the passed Context and the click handlers
   * start activities and build dialogs from it.
   */
  Activity context;
  /**
   * Holds the most recent delete dialog; the Yes, No and close buttons dismiss whichever dialog
   * this field holds when they are clicked.
   */
  Dialog dialog;
  /**
   * Row display text; its length sets the item count, so the other arrays must be at least this
   * long or binding throws ArrayIndexOutOfBoundsException.
   */
  private String[] mDataUser;
  /**
   * Account string per row, used as the conversation lookup key, as the "to" value when creating a
   * chat and as the "person" value when removing a contact.
   */
  private String[] mDataChat;
    /**
     * File paths of the profile pictures, decoded at bind time.
     */
    private String[] mDataPicture;
    /**
     * Only read for logging when a delete is confirmed.
     */
    private String[] ID;

  /**
   * The arrays are stored by reference, not copied, so later changes to them show up on the next
   * bind. Passing a non-Activity Context throws ClassCastException here.
   */
  public RVArrayAdapterContact (Context applicationContext, String[] userContact, String dataUserContact[], String[] Data, String[] celll,String[] Id){

    this.mDataUser = Data;
    this.mDataChat = dataUserContact;
      this.mDataPicture = userContact;
      this.ID = Id;
      this.context = (Activity) applicationContext;
  }

    // This set the desigh on each item
    @Override
    public RVArrayAdapterContact.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_per_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);


        return vh;
    }

    // This set the data for each item
  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {

// position is final so the listeners created below capture it; they read the arrays at that index
// when clicked, not when bound.
holder.AccountChatContact.setText(mDataChat[position]);
    holder.mTextViewContact.setText(mDataUser[position]);

      System.out.println(mDataChat[position] + "  <<>>> " + mDataUser[position]);

      try {
          System.out.println(">>>> "+mDataPicture[position]);
            File cek = new File(mDataPicture[position]);
          if (cek.exists()){
              System.out.println("FIlenya foto exist ");
          }else {
              System.out.println("FIlenya foto NOT exist ");
          }
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          // decodeFile returns null for a missing or unreadable file, and getRoundedShape then
          // throws on it. That sends control to the catch below, which shows the default picture
          // instead.
          Bitmap bitmap = BitmapFactory.decodeFile(mDataPicture[position]);
          Bitmap rounded = getRoundedShape(bitmap);
          holder.imageProfileContact.setImageBitmap(rounded);
      }catch (Exception er){
          // Fall back to the default profile picture
          Bitmap rounded = getRoundedShape(BitmapFactory.decodeResource(context.getResources(),R.drawable.no_profil));
          holder.imageProfileContact.setImageBitmap(rounded);
          System.out.println("Error set Birmap " + er.getMessage());
      }

      // Each bind replaces the listeners, so a recycled row always acts on its current position.
      holder.layoutUtamaContact.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                  try {


                      // The database is opened per tap with ServiceData.user, so that value must
                      // be set before a contact is tapped.
                      DatabaseHelper db = new DatabaseHelper(context);
                      db.openDataBase(ServiceData.user);
                      Cursor get = db.getAllConversationsByPeople(mDataChat[position]);
                      System.out.println(mDataChat[position]+" Jumlah wuerynya "+get.getCount());
                      if (get.getCount() == 0){
                          // Creat new Conversation
                          new addDirectConversation().execute(mDataChat[position],ServiceData.tokenUser);
                      }else {
                          Intent pindah = new Intent(context, Chating.class);
                          pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          // The loop overwrites the "ID" extra on each row, so with several
                          // matches the last row wins. For example, rows c1 then c2 give ID c2.
                          if (get.moveToFirst()){
                              do {
                                  pindah.putExtra("ID",get.getString(0));
                                  System.out.println("Dapet IDNY ag? "+get.getString(0));
                              }while (get.moveToNext());
                          }

                          context.startActivity(pindah);
                      }
                         get.close();
                         db.close();

              System.out.println("masuk ke contact "+mDataChat[position]);
           }catch (Exception er){
              System.out.println("Errrroorrr knpa ya "+er.getMessage());
          }
          }
      });

      // The long-press listener is bound on the same view as the tap listener.
      holder.layoutUtamaContact.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
              System.out.println("Masuk ke Long Click >>> "+mDataChat[position]);
              try {
                  // A new dialog is built on each long press, and the field is overwritten before
                  // the buttons' listeners use it.
                  dialog = new Dialog(context);
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  dialog.setContentView(R.layout.delete_contact);
                  final Button YES = (Button) dialog.findViewById(R.id.YesDelet);
                  final Button NO = (Button) dialog.findViewById(R.id.NoDelet);
                  final TextView isi = (TextView) dialog.findViewById(R.id.textDeletContact);
                  ImageView close = (ImageView) dialog.findViewById(R.id.closePop);
                  isi.setText("Are you sure delete "+mDataChat[position]+" ?");
                  close.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          dialog.dismiss();
                      }
                  });
                  YES.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          try {
                                // Arguments are token then account, the reverse of
                                // addDirectConversation's order; removeContact reads args[0] as
                                // the Authorization header and args[1] as the person.
                                new removeContact().execute(ServiceData.tokenUser, mDataChat[position]);
                              System.out.println(position + " DELTE 1 "+ID[position]);
                              System.out.println(position + " DELTE 2 "+mDataChat[position]);


                          }catch (Exception er){

                          }

                          // Dismisses at once, without waiting for the request to finish; the
                          // adapter's arrays are not changed here.
                          dialog.dismiss();
                      }
                  });
                  NO.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        dialog.dismiss();
                      }
                  });
                  dialog.show();
              }catch (Exception er){
                  System.out.println("Errrorrr showing dialog "+er.getMessage());
              }
              // Returning true consumes the long press, so no click follows it on release.
              return  true;
          }
      });
  }

    @Override
    public int getItemCount() {
        // Counts only mDataUser, so the other arrays are never read past this length.
        return mDataUser.length;
    }

    /**
     * Returns a new 200x200 ARGB_8888 bitmap, which is 160,000 bytes, with the source drawn inside
     * a circle and transparent corners. The source must be non-null, or getWidth throws.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 200;
        int targetHeight = 200;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // The centre is (99.5, 99.5) and the radius is 100, so the circle fills the square;
        // clipping to it before drawing leaves the corners untouched and so transparent.
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        // Scales the whole source into the 200x200 square without keeping its shape; a 400x200
        // image is squeezed to half its width.
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * Creates a direct conversation on the server, stores the returned info in the local database,
     * then opens the chat. Its fields carry the outcome from doInBackground to onPostExecute, and
     * it expects args[0] as the account and args[1] as the token.
     */
    private class addDirectConversation extends AsyncTask<String, Void, String> {
        /**
         * Filled only when the server answers ok; id is the extra passed to the chat screen.
         */
        String id,name,description,icon,type,member;
        String result,Resultcek;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Function to connect to the server
         */
        protected String doInBackground(String... args) {

            try {
                System.out.println(SplashActivity.webservice + "api/v1/addDirectConversation");
                  System.out.println(args[0] + "  <<>>> " + args[1]);
                // Making HTTP request

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The form body carries a single pair, to set to the account being contacted.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("to", args[0]));
                // url with the post data
                HttpPost httpPost = new HttpPost(SplashActivity.webservice + "api/v1/addDirectConversation");
                // The token is sent unchanged as the Authorization header value.
                httpPost.addHeader("Authorization", args[1]);

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // sending POST request and store it into response
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();
                // Response from server to string format
                BufferedReader reader = null;
                try {
                    // Lines are joined with no separator, so newlines inside the response are
                    // dropped before parsing.
                    reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();

                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
                // try to parse string to json object
                try {
                    System.out.println("Hasil addChat " + json);
                    // If reading failed, json stays empty and this throws JSONException, leaving
                    // jObj null. The getString call below then throws NullPointerException, which
                    // is caught, and result stays null.
                    jObj = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
                // store and display the result
                try {

                    // getString also returns a JSON boolean as text, so both true and "true" pass
                    // the check below.
                    result = jObj.getString("ok");
                    System.out.println("Hasil Response " + result);

                    if (result.equals("true")) {
                        id = jObj.getJSONObject("info").getString("id");
                        name = jObj.getJSONObject("info").getString("name");
                        description = jObj.getJSONObject("info").getString("descriptions");
                        icon = jObj.getJSONObject("info").getString("icon");
                        type = jObj.getJSONObject("info").getString("type");
                        // Turns the "members" JSON array text into the other participant's name by
                        // deleting the current user's quoted name, quotes, brackets and commas. For
                        // example ["u1","u2"] with user u1 becomes u2. With more members, the
                        // remaining names run together with no separator.
                        member = jObj.getJSONObject("info").getString("members").replace("\"" + SplashActivity.user + "\"", "").replace("\"", "").replace("[", "").replace("]", "").replace(",", "").trim();

                        // The database is opened on the background thread with ServiceData.user,
                        // the same database the tap handler reads.
                        DatabaseHelper db = new DatabaseHelper(RVArrayAdapterContact.this.context);
                        try {
                            db.openDataBase(ServiceData.user);
                            Cursor cek = db.getAllConversationsById(id);
                            // Inserts when no row has this id and updates when one does, so
                            // repeated creations of the same conversation keep a single row.
                            if (cek.getCount() == 0) {
                                db.insertAllCOnversations(id, type, member, icon, name, null, null, null, null, description);
                            } else if (cek.getCount() > 0) {
                                db.updateAllCOnversation(id, type, member, icon, name, null, null, null, null, description);
                            }

                            System.out.println("Insert data Contac " + member);
                            cek.close();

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
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                // Reached when the request or the stream fails; result is left unset, so
                // onPostExecute does not navigate.
                Resultcek = "RTO";
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String hasil) {

            try {

                // Runs on the UI thread after doInBackground; a null result throws here and is
                // caught, so the chat opens only after a confirmed ok.
                if (result.equals("true")) {
                    // Open the newly created conversation

                    Intent pindah = new Intent(context, Chating.class);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pindah.putExtra("ID", id);
                    context.startActivity(pindah);
                }
            } catch (Exception k) {
                System.out.println("Erro post excute balidate user " + k.getMessage());
            }
        }
    }

    /**
     * Looks up the row's views once from layout_per_contact so that binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
      public TextView mTextViewContact;
      public TextView AccountChatContact;
      public ImageView imageProfileContact;
      public LinearLayout layoutUtamaContact;
        public ViewHolder(View v) {
            super(v);
          mTextViewContact= (TextView) v.findViewById(R.id.textChatContact);
          AccountChatContact= (TextView) v.findViewById(R.id.AccountChatContact);
          imageProfileContact= (ImageView) v.findViewById(R.id.imageProfileContact);
          layoutUtamaContact= (LinearLayout) v.findViewById(R.id.layoutUtamaContact);
        }
    }

    /**
     * Sends a remove request for one account to the server, with args[0] as the token and args[1]
     * as the account. The reply is parsed and its ok field is logged.
     */
    private class removeContact extends AsyncTask<String, Void, String> {
        String result,Resultcek,versi, donlot;
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Function to connect to the server
         */
        protected String doInBackground(String... args) {
            try {
                // Making HTTP request

                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                nameValuePairs.add(new BasicNameValuePair("person",args[1]));
                // url with the query parameters
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                // The person value is URL-encoded into the query string, so an account such as a b
                // is sent as person=a+b.
                HttpGet httGet = new HttpGet(SplashActivity.webservice + "api/v1/RemovePersonFromContacts?" + paramString);
                System.out.println(SplashActivity.webservice + "api/v1/RemovePersonFromContacts?" + paramString );
                httGet.addHeader("Authorization", args[0]);
                System.out.println("Person "+args[1]);

                // sending GET request and store it into response
                HttpResponse response = httpClient.execute(httGet);
                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();
                // Response from server to string format, then parse it
                BufferedReader reader = null;
                try {
                    // Reading and parsing share one try here, so any failure leaves result null.
                    reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    json = sb.toString();
                    System.out.println("hasil request " + json);
                    jObj = new JSONObject(json);
                    result = jObj.getString("ok");
                    if (result.equals("true")) {

                    }
                    System.out.println("Hasil ok " + result);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                // Reached when the GET itself fails, and result then stays null.
                Resultcek = "RTO";
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String hasil) {


            try {
                // A null result throws here and is caught and logged.
                if (result.equals("true")) {

                } else {

                }
            } catch (Exception k) {
                System.out.println("Erro post excute balidate user " + k.getMessage());
            }

        }
    }
}
