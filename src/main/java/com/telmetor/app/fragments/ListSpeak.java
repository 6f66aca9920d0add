/*
 * Shows the messages of one conversation that carry resources, and prepares an avatar popup that
 * animates while audio plays. onCreate reads the conversation id and user from the Intent and
 * looks up the contact's avatar id. If the per-conversation table chat_<id> exists,
 * SetUlangAdapter loads the list from it. Otherwise the table is created and
 * GetConversationAllChats fetches and stores the history from the web service. Avatar frames come
 * from the user's cache folder, or getAvatar downloads them first. The static ping Runnable on the
 * shared handler then steps through the frames every 800 ms while the adapter's shared MediaPlayer
 * is playing.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.adapters.CustomListAdapterSpeakAvatar;
import com.telmetor.app.adapters.DrawerItemSpeakAvatar;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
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

public class ListSpeak extends Activity {
    ListView listSpeakHistory;
    LinearLayout backspace;
    ImageView avatarPuter;
    /**
     * Current avatar frame number for the ping loop. A value of 0 means restart, so each tick
     * turns it into 5 before use and then counts down 5, 4, 3, 2, 1.
     */
    int ulang=0;
    /**
     * Set by CobaPlay, which gives it the audio source and registers the prepared listener on it.
     */
    MediaPlayer mediaPlayer;   
    ArrayList<DrawerItemSpeakAvatar> image_details2;
    /**
     * These statics hold one value per process rather than per activity, so a later ListSpeak
     * replaces the dialog, button and runnable built by an earlier one.
     */
    public static Dialog dialogAvatar;
    /**
     * Built at class initialisation with no explicit Looper, so it posts to the looper of the
     * thread that initialises the class. ping is posted to it and removed from it.
     */
    public static Handler handler = new Handler();
    /**
     * The frame loop stays null unless onCreate finds cached frames or getAvatar finishes.
     * Assigning it does not start it; it runs only once posted, as CobaPlay does after the audio
     * is prepared.
     */
    public static Runnable ping = null;
    public static ProgressDialog dialogPlay;
    public static Button Again;
    /**
     * The conversation id, resource and chat user come from the Intent extras ID, resource and
     * user. avatarID comes from the contact row.
     */
    String idConversation,resource,userChat,avatarID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_list_speak);
        listSpeakHistory = (ListView)findViewById (R.id.listSpeakHistory);
        backspace = (LinearLayout)findViewById (R.id.backspace);
        Intent ambilIntent = getIntent();
        idConversation = ambilIntent.getStringExtra ("ID");
        userChat = ambilIntent.getStringExtra("user");
        ServiceData.IDConversationSpeakActive = "kosong";
        resource = ambilIntent.getStringExtra ("resource");
        dialogPlay = new ProgressDialog (this);
        System.out.println ("Userrr>> "+userChat);
        backspace.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        DatabaseHelper db = new DatabaseHelper (getApplicationContext());
        db.openDataBase (ServiceData.user); 
        // When several contact rows match, the loop keeps column 15 of the last one. With no
        // match, avatarID stays null.
        Cursor am  = db.getContactByUser (userChat);
         if (am.moveToFirst()) {
              do {
                  avatarID = am.getString (15);
              } while (am.moveToNext());
            }
        try {
            System.out.println (" Cek CHAATTtttttttt "+"chat_"+idConversation.replace ("-", "_"));
           // Both checks must pass. For id ab-12 the name is chat_ab_12, because isTableName
           // rejects hyphens and they are replaced first. A name that fails the character check
           // goes to the else branch.
           boolean cek =  isTableName ("chat_"+idConversation.replace ("-", "_")) && db.doesTblExist ("chat_"+idConversation.replace ("-", "_"));
                    System.out.println(">>>> hasil cek table COnversation "+cek);
            if (cek) {
                System.out.println ("Memiliki isi data dan table ada ");
                // Cached history is shown from the local table without contacting the server.
                new SetUlangAdapter().execute ("chat_"+idConversation.replace ("-", "_"));
            } else { System.out.println ("chat_"+idConversation.replace ("-", "_")+" << Data Kosong ");
                try {
                  // The column order fixes the cursor indexes that SetUlangAdapter reads: postAt
                  // 2, status 3, text 4, userId 5, resources 6.
                  String query =  "create table chat_"+idConversation.replace ("-", "_")+"(conversationId text null,id text null,postAt text null,status text null,text text null,userId text null,resources text null,resKind text null)";
                    System.out.println ("Query >> "+query);
                    // The id is joined into the CREATE statement only when the name is letters,
                    // digits and underscores. Otherwise no table is made, but the fetch below
                    // still runs.
                    if (isTableName ("chat_"+idConversation.replace ("-", "_"))) {
                DatabaseHelper db2 = new DatabaseHelper (getApplicationContext());
                db2.openDataBase(ServiceData.user); 
                    db2.CreateTable (query);
                    db2.close();
                    }
                } catch (Exception er) {
                    System.out.println("Errrrorr create di service data "+er.getMessage());
                }
                // Only a stateConnect of 1 starts the download. Any other value shows a toast and
                // the list gets no adapter.
                if (ServiceConnect.stateConnect==1) {
                    new GetConversationAllChats ().execute (ServiceData.tokenUser,idConversation);
                } else {
                    Toast.makeText (getApplicationContext(), "Please check your connection", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception er) {
            
        }
        
        // The helper stays open through the table check and is closed here whichever branch ran.
        // The tasks started above open their own helpers.
        db.close();
       
        try {
           // The popup is built here but not shown by this method. avatarPuter, which ping draws
           // into, is looked up from it, and both close controls only dismiss it.
           dialogAvatar = new Dialog (this);
        dialogAvatar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAvatar.setContentView(R.layout.pop_up_play_avatar);
        avatarPuter = (ImageView)dialogAvatar.findViewById (R.id.avatarPuter);
        ImageView closePop = (ImageView)dialogAvatar.findViewById (R.id.closePop);
        Again = (Button)dialogAvatar.findViewById (R.id.Again);
        Button close = (Button)dialogAvatar.findViewById (R.id.close);
        close.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                dialogAvatar.dismiss();
            }
        });
        closePop.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                dialogAvatar.dismiss();
            }
        });
        } catch (Exception er) {
            System.out.println("Errorr knpa yaaa "+er.getMessage());
        }
        // Frame 5 doubles as the sign that the avatar set is cached. Each frame is stored as
        // <avatarID>_0<n>.png in the user's cache folder.
        String avatarPath = "/data/data/com.telmetor.app/cache/"+ServiceData.user+"/"+avatarID+"_05.png";
        System.out.println(">>>>> path cek awal "+avatarPath); 
        File ce = new File(avatarPath);     
        
        // With frame 5 present, the loop is built at once. Otherwise getAvatar downloads the
        // frames and builds an equivalent loop in its onPostExecute.
        if (ce.exists()) {
                    System.out.println("file existtt..!!");
                   // Cycles through the avatar frames 5..1 every 800 ms while audio is playing
                   ping = new Runnable () {

                        public void run() {

                            // The next tick is scheduled first so that the stop check below can
                            // cancel it with removeCallbacks. When it does, the loop ends after
                            // drawing this frame.
                            handler.postDelayed (ping, 800);
                            
                           if (ulang==0) {
                               ulang = 5;
                           }
                            
                            // Dropping the last five characters, 5.png, leaves a prefix ending in
                            // _0. So ulang 5 gives _05.png and ulang 1 gives _01.png.
                            String framePathPrefix = avatarPath.substring (0,avatarPath.length() - 5);
                           
                                File cekAvatar = new File(framePathPrefix+ulang+".png"); 
                                if (cekAvatar.exists()) {
                                    System.out.println("FIlenya foto exist ");
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap avatarImage = BitmapFactory .decodeFile (framePathPrefix+ulang+".png");
                                    try {
                                        avatarPuter.setImageBitmap(avatarImage);
                                    } catch (Exception er) {
                                        System.out.println ("Erro kecilain avatar "+er.getMessage());
                                    }
                                    
                                } else { System.out.println("FIlenya foto NOT exist "); avatarPuter.setImageBitmap (BitmapFactory.decodeResource (getResources(), R.drawable.ava)); }
                                
                               // Playback state comes from the adapter's static player. Once it is
                               // no longer playing, the callback posted above is removed.
                               if (CustomListAdapterSpeakAvatar.mediaPlayer.isPlaying ()) { } else 
                                {System.out.println("STOP PLAYING AVATAR..!!!");
                                  handler.removeCallbacks (ping);
                                  
                                }
                             // After frame 1 this drops to 0, which the check at the top turns
                             // back into 5 on the next tick.
                             ulang--;
                         }

                     };
          
        } else { System.out.println("Donlot dulu avatarnya "+avatarID); if (ServiceConnect.stateConnect==1) {
            // The download runs only when connected. getAvatar then builds ping from the saved
            // files.
            new getAvatar ().execute (avatarID);
        } else { Toast.makeText (getApplicationContext(), "Please check your connection", Toast.LENGTH_LONG).show(); } }
       
    }

    /**
     * Checks a string before it is joined into SQL as a table name. Null or empty gives false, as
     * does any character other than a letter, digit or underscore. Character.isLetterOrDigit is
     * Unicode-aware, so accented letters pass. chat_ab_12 passes; chat_ab 12 fails on the space.
     */
    private static boolean isTableName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

   /**
    * Loads one conversation's cached rows from the local table named by params[0] on a background
    * thread, then shows them in the list.
    */
   public class SetUlangAdapter extends AsyncTask<String, Void, String> {
         private ProgressDialog pDialog;
         InputStream is = null; 
         JSONObject jObj = null;
         String json = "";
         String[] conversationId,id,postAt,status,text,userId;
         String result,Resultcek;
         ArrayList<DrawerItemSpeakAvatar> image_details2;
        
         @Override
         protected void onPreExecute() {  
         }

         @Override
         protected String doInBackground(String... params) { 
             try {
                 try  
                 {               
                  image_details2 = new ArrayList<DrawerItemSpeakAvatar>();
                 DatabaseHelper db = new DatabaseHelper (getApplicationContext());
                 db.openDataBase (ServiceData.user); 
                   System.out.println ("Query data ke table "+params[0]);
                 // Rows come back in the column order of the CREATE statement in onCreate, which
                 // is why fixed indexes are read below.
                 Cursor ambil = db.getChatConversation (params[0]);
                 
                 if (ambil.getCount () > 0) {
                     
                     if(ambil.moveToFirst()) {
                      do 
                      {
                          System.out.println (" >>>>>> "+ambil.getString (4));
                          // Messages whose resources column is exactly [] are left out of the
                          // list, the same filter GetConversationAllChats applies.
                          if (ambil.getString (6).equals ("[]")) {
                              
                          } else {
                           DrawerItemSpeakAvatar newsData = new DrawerItemSpeakAvatar();
                         newsData.setText (ambil.getString(4));
                         newsData.setPostAt (ambil.getString(2));
                         newsData.setStatus (ambil.getString(3));
                         newsData.setUserId (ambil.getString(5));
                         newsData.setResources (ambil.getString(6));
                         System.out.println ("ditampilkan dalam speak chatting "+ambil.getString(6));
                         image_details2.add(newsData); }
                   
                      }     while (ambil.moveToNext());      
                          }  
                    }       
	   
                 // If anything in the block above throws, it is logged and the list keeps the rows
                 // gathered so far.
                 db.close();
                 System.out.println("Hasil ok "+result);
                } catch(Exception e) {
                   Log.e ("Buffer Error","Error converting result " + e.toString());
                   
                }

	   
             } catch(Exception e){  Resultcek = "RTO";   }  
             // Every path returns null. onPostExecute reads the list field, not this result.
             return null;  }

         protected void onProgressUpdate(Void... values) {
        
         }
            
         @Override
         protected void onPostExecute (String hasil) {
             try {
                
             listSpeakHistory.setAdapter (new CustomListAdapterSpeakAvatar (getApplicationContext(), image_details2));
             // Scrolls to the newest row; with 3 items it selects position 2.
             listSpeakHistory.setSelection (image_details2.size()-1);
             } catch (Exception k) {
                 System.out.println("Erro post excute setAdapterUlang "+k.getMessage());
             }
           
         }

    }

    /**
     * Downloads the full history of one conversation. params[0] is the token sent as the
     * Authorization header, and params[1] is the conversation id sent as the cid query parameter.
     * Each returned message is written to its chat table, and those with resources become list
     * items.
     */
    private class GetConversationAllChats extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;
        InputStream is = null; 
        JSONObject jObj = null;
        String json = "";
        String[] conversationId,id,postAt,status,text,userId,resources,resKind;
        String result,Resultcek;
        ArrayList<DrawerItemSpeakAvatar> image_details;
       
        @Override
        protected void onPreExecute() {
           pDialog = new ProgressDialog (ListSpeak.this);
            pDialog.setIndeterminate (false);
            pDialog.setCancelable (true);
            pDialog.show();
                  
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                 DefaultHttpClient httpClient = new DefaultHttpClient();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0); 
             nameValuePairs.add (new BasicNameValuePair("cid",params[1]));
                 
                  // The id is encoded as UTF-8 form data, so cid=ab-12 stays as it is while spaces
                  // and symbols are escaped.
                  String paramString = URLEncodedUtils.format (nameValuePairs, "utf-8");
                 HttpGet httGet = new HttpGet (SplashActivity.webservice+"api/v1/getConversationAllChats?"+paramString);
                  System.out.println("sendt "+SplashActivity.webservice+"api/v1/getConversationAllChats?"+paramString);
                  httGet.addHeader("Authorization",params[0]);
                 System.out.println("cid "+params[1]);
                  HttpResponse httpResponse = httpClient.execute (httGet);
                  HttpEntity httpEntity = httpResponse.getEntity();
                  is = httpEntity.getContent();

                      // The body is decoded as ISO-8859-1 and its lines are joined without
                      // separators, so newlines in the response are dropped before parsing.
                      BufferedReader reader = new BufferedReader (new InputStreamReader (is, "iso-8859-1"), 8);
                     StringBuilder sb = new StringBuilder();
                     String line = null;
                     while ((line = reader.readLine()) != null) {
                         sb.append (line);
                     }
                     is.close();          

                     json = sb.toString();
                    System.out.println ("hasil response getUserchat "+json);
                     // try parse the string to a JSON object
                     jObj = new JSONObject(json);
                 // Only the string true in ok leads to reading the info array. Anything else sets
                 // result to false, and image_details stays null.
                 result = jObj.getString ("ok");
                 if (result.equals ("true")) 
                 { 
                   JSONArray data = jObj.getJSONArray ("info");
                    conversationId = new String[data.length ()];
                     id = new String[data.length ()];
                     postAt = new String[data.length ()];
                     status = new String[data.length ()];
                     text = new String[data.length ()];
                     resources = new String[data.length ()];
                     userId = new String[data.length ()];
                     resKind = new String[data.length ()];
                     
                     image_details = new ArrayList<DrawerItemSpeakAvatar>();
                     
                for (int y = 0; y < data.length(); y++) {
                    JSONObject ar = data.getJSONObject (y);
                   conversationId [y] = ar.getString ("conversationId");
                           id [y] = ar.getString ("id");
                      postAt [y] = ar.getString ("postAt");
                    status [y] = ar.getString ("status");
                    userId [y] = ar.getString ("userId");
                    text [y] = ar.getString ("text");
                    resources [y] = ar.getString ("resources");
                    resKind [y] = ar.getString ("resKind");
                    try {
                        // The table name comes from each entry's own conversationId, and each
                        // insert opens and closes its own helper. A failed insert is logged and
                        // the loop goes on.
                        if (isTableName ("chat_"+conversationId [y].replace ("-", "_"))) {
                        DatabaseHelper chatDb = new DatabaseHelper (getApplicationContext());
                            chatDb.openDataBase (ServiceData.user); 
                       chatDb.insertChat ("chat_"+conversationId [y].replace ("-", "_"), conversationId [y], id [y], postAt [y], status [y], text [y], userId [y], resources [y], resKind [y]);
                        chatDb.close();
                        }
                    } catch (Exception e) {
                        System.out.println ("Error inserting to db ");
                    }
                    System.out.println ("Resourcenya brooo "+resources[y]);
                    // Every row is stored, but a row whose resources is [] is not added to the
                    // list.
                    if (resources [y].equals ("[]")) {
                        System.out.println ("Masuk ek dalam list resource yg ga ada resource ");
                    } else {
                    DrawerItemSpeakAvatar newsData = new DrawerItemSpeakAvatar();
                    newsData.setText (text[y]);
                    newsData.setPostAt (postAt[y]);
                    newsData.setStatus (status[y]);
                    newsData.setUserId (userId[y]);
                    newsData.setResources (resources[y]);
                    image_details.add(newsData); }
                }
                 } else { result = "false"; }  System.out.println("Hasil ok "+result);
                 return null;
            
             } catch(Exception e){  Resultcek = "RTO"; result = "false"; }  
            return null;
        }

        protected void onProgressUpdate(Void... values) {
       
        }

          
        @Override
        protected void onPostExecute (String hasil) {
             try {
                 // The progress dialog is dismissed before the list is touched, so it closes even
                 // if building the list throws.
                 pDialog.dismiss();
                listSpeakHistory.setAdapter (new CustomListAdapterSpeakAvatar (getApplicationContext(), image_details));
                listSpeakHistory.setSelection (image_details.size()-1);
             } catch (Exception k) {
                 System.out.println("Erro post excute balidate user "+k.getMessage());
             }
          
        }

    }

    /**
     * Makes sure the five avatar frames for params[0] are on disk, downloading them if frame 5 is
     * missing, then builds the ping frame loop.
     */
    private class getAvatar extends AsyncTask<String, Void, String> {
        ProgressDialog progress;
        InputStream is = null; 
        JSONObject jObj = null;
        String json = "",donlot,versi,Resultcek;
        String result,pathAv;
        
        @Override
        protected void onPreExecute() {
             super.onPreExecute ();
            progress = new ProgressDialog(ListSpeak.this);
            progress.setMessage ("Waiting for avatar....");
            progress.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate (true);
            progress.setProgress (0);
            progress.show();
                     
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                
                    // The frames count as present when frame 5 exists; frames 1 to 4 are not
                    // checked.
                    String cekPatFile = "/data/data/com.telmetor.app/cache/"+ServiceData.user+"/"+params[0]+"_05.png"; 
                    // Frame 5's path until a frame is written, so the frame loop always has a path.
                    pathAv = cekPatFile;
                    File cek = new File(cekPatFile);
                        if (cek.exists()) {System.out.println("vatar yg di maksd sudah ada");
                        } else {
                            // y runs from 1 to 5, fetching resource y of the avatar and saving it
                            // as <id>_0<y>.png.
                            for (int y=1;y<6;y++) {
                            URL urlAvatar = new URL("http://avatars.example/u/resources/"+params[0]+"/"+y);
                                System.out.println (">> "+urlAvatar);
                               // A failed fetch throws to the outer catch. The frames after it are
                               // not downloaded, while those already saved remain.
                               Bitmap avatarBitmap = BitmapFactory.decodeStream (urlAvatar.openConnection().getInputStream());
                                   String dir = "/data/data/com.telmetor.app/cache/"+ServiceData.user+"/";
                                   File file = new File (dir,params[0]+"_0"+y+".png");
                                   // Tracks the last frame written. Any such path ends in
                                   // _0<n>.png, so the five-character cut in ping gives the same
                                   // prefix whichever frame it is.
                                   pathAv = "/data/data/com.telmetor.app/cache/"+ServiceData.user+"/"+params[0]+"_0"+y+".png";
                                   try
                                   {
                                   FileOutputStream fOut = new FileOutputStream (file);
                                   // PNG is lossless, so the quality argument of 100 has no effect
                                   // on the file.
                                   avatarBitmap.compress (Bitmap.CompressFormat.PNG, 100, fOut);
                                   fOut.flush();
                                   fOut.close();
                                   avatarBitmap.recycle();
                                      avatarBitmap.recycle();
                                        } catch (Exception er) {
                                              
                                              System.out.println("Errro masuk catct copy file "+er.getMessage());
                                              
                                               }

                                          } 
                            
                        }

            }
            catch(Exception k){ Resultcek = "RTO"; 
            System.out.println("Erro asdsadasd "+k.getMessage());
            }  
            return null;  
            
        }

        protected void onProgressUpdate(Void... values) {
       
        }

          
        @Override
        protected void onPostExecute (String hasil) {
            try {
                progress.dismiss();
            // ping is only assigned here, not posted. It starts when something posts it, as
            // CobaPlay does after the audio is prepared.
            ping = new Runnable () {

                    public void run() {
                        handler.postDelayed (ping, 800);
                        if (ulang==0) {
                            ulang = 5;
                        }
                        String framePathPrefix = pathAv.substring (0,pathAv.length() - 5);
                        File cekAvatar = new File(framePathPrefix+ulang+".png"); 
                            // A missing frame shows the no_profil drawable instead; the loop built
                            // in onCreate falls back to ava.
                            if (cekAvatar.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap avatarImage = BitmapFactory .decodeFile (framePathPrefix+ulang+".png");
                                try {
                                    avatarPuter.setImageBitmap(avatarImage);
                                } catch (Exception er) {
                                    System.out.println ("Erro kecilain avatar "+er.getMessage());
                                }
                                
                            } else { avatarPuter.setImageBitmap (BitmapFactory.decodeResource (getResources(), R.drawable.no_profil)); }
                        try {
                            // Here the playing check is wrapped in a try. If it throws, the
                            // failure is logged and the loop keeps its already scheduled next
                            // tick.
                            if (CustomListAdapterSpeakAvatar.mediaPlayer.isPlaying()) {
                                
                            } else { System.out.println("STOP HANDLER "); handler.removeCallbacks (ping);  }
                        } catch (Exception er) {
                            System.out.println ("Errorrrrr "+er.getMessage());
                        }
                     ulang--;
                         }

                    };
                
            } catch (Exception k) {
                System.out.println("Erro postMulai "+k.getMessage());
            }
          
        }

    }

    /**
     * Prepares the audio source given as params[0], then starts playback and the avatar frame loop
     * once it is ready. A wait dialog covers the delay.
     */
    private class CobaPlay extends AsyncTask<String, Void, String> {
         ProgressDialog progress;
         InputStream is = null; 
         JSONObject jObj = null;
         String json = "",donlot,versi,Resultcek;
         String result;
        
         @Override
         protected void onPreExecute() {
              super.onPreExecute ();
             progress = new ProgressDialog(ListSpeak.this);
             progress.setMessage ("Waiting....");
             progress.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
             progress.setIndeterminate (true);
             progress.setProgress (0);
             progress.show();   
         }

         @Override
         protected String doInBackground(String... params) {
             try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType (AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource (params[0]);
                 
                 // prepareAsync returns at once. Preparation continues in the player and ends in
                 // an onPrepared callback.
                 CustomListAdapterSpeakAvatar.mediaPlayer.prepareAsync();
                        System.out.println(params[0]);
                    
             }
             catch(Exception k){ Resultcek = "RTO"; 
             System.out.println("Erro asdsadasd "+k.getMessage());
             }  
             return null;  
             
         }

         protected void onProgressUpdate(Void... values) {
        
         }

           
         @Override
         protected void onPostExecute (String hasil) {
             try {
                        // The listener is registered on the main thread, after doInBackground has
                        // returned.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener () {
                            public void onPrepared (MediaPlayer mp) {
                                    progress.dismiss();
                                    CustomListAdapterSpeakAvatar.mediaPlayer.start();
                                    System.out.println("Play mulai handler");
                                    // Posting ping with no delay shows the first frame at once.
                                    // ping then reschedules itself every 800 ms until the player
                                    // stops.
                                    handler.post (ping);
                               
                            }
                          });
                 
             } catch (Exception k) {
                 System.out.println("Erro postMulai "+k.getMessage());
             }
           
         }

     }
       
}
