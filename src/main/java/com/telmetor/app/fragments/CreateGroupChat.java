/*
 * Lets the signed-in user name a new group chat and create it on the server from a chosen member
 * list. onCreate reads the user row from the local database, then LoadImageProfile shows a spinner
 * and fills the list with every stored contact, all unchecked. The Done button opens a dialog that
 * checks the name and the static peopleGroup string, then CreateMeetingCOnversation posts both to
 * the addMeetingConversation endpoint. A successful reply is saved as a local conversation row and
 * Chating is opened as a fresh task, after which peopleGroup here and in AddingPersonGroupChat is
 * reset to an empty string.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.adapters.CustomListContactCreateGroup;
import com.telmetor.app.adapters.NewsItemContact;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CreateGroupChat extends Activity {
    ListView listViewContact;
    LinearLayout backspace;
    LinearLayout done;
    Bitmap [] photoContact;
    /**
     * Shared member list read when the group is created. Its start value "kosong" and an empty or
     * blank string both count as no members chosen, and a successful create sets it back to "".
     */
    public static String peopleGroup="kosong";
    /**
     * Filled from the local user row in onCreate. user is passed to openDataBase by
     * getListDataContact and the create task; token and avatarId are read, but the create request
     * takes its token from ServiceData.tokenUser.
     */
    String user;
    String avatarId;
    String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat);
        listViewContact=(ListView)findViewById(R.id.listViewContact);
        backspace=(LinearLayout)findViewById(R.id.backspace);
        done=(LinearLayout)findViewById(R.id.done);
        // If the cursor holds several rows, the last one wins. Any failure is swallowed and leaves
        // user, token and avatarId null, and the contact list is then loaded with a null user.
        try{//GET USERNAME
            DatabaseHelper db=new DatabaseHelper(getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor c=db.getUser();
            if(c.moveToFirst()){
                do{
                    user=c.getString(0);
                    token=c.getString(4);
                    avatarId=c.getString(5);


                }while (c.moveToNext());

            }
            c.close();
            db.close();
        }catch (Exception ex){

        }

        // doInBackground returns at once, so this task only shows a spinner and then loads the
        // contacts from onPostExecute on the UI thread.
        new LoadImageProfile().execute();
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int findComma= peopleGroup.indexOf(0,peopleGroup.length()-1);
               // Each tap on Done builds a fresh dialog, and the listeners below close over its
               // two text fields.
               final Dialog dialogNameGroup = new Dialog(CreateGroupChat.this);
                dialogNameGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogNameGroup.setContentView(R.layout.pop_up_name_group);
                ImageView close=(ImageView) dialogNameGroup.findViewById(R.id.closePop);
                final EditText editNameGroup=(EditText) dialogNameGroup.findViewById(R.id.editNameGroup);
                final EditText editDscrip=(EditText) dialogNameGroup.findViewById(R.id.editDescriptionGroup);
                Button cancel=(Button) dialogNameGroup.findViewById(R.id.cancel);
                Button change=(Button) dialogNameGroup.findViewById(R.id.change);

                change.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {

                            String nameGroup = editNameGroup.getText().toString();


                            String descriptionGroup = editDscrip.getText().toString();

                            // Checks run in order: empty name, then no members, then the
                            // connection flag. Only a name of exactly "" is refused, so a name
                            // made of spaces passes.
                            if (nameGroup.equals("")) {
                                Toast.makeText(getApplicationContext(), "Please insert name", Toast.LENGTH_LONG).show();


                            } else if (peopleGroup.trim().equals("") || peopleGroup.equals("kosong")) {
                                Toast.makeText(getApplicationContext(), "Please choose the members", Toast.LENGTH_LONG).show();
                            } else if (ServiceConnect.stateConnect == 1) {
                                System.out.println("Masuk ke kirim");
                                // Arguments are token, members, name and description in that
                                // order. The member string loses its last character, measured on
                                // the trimmed length, so "a,b," becomes "a,b".
                                new CreateMeetingCOnversation().execute(ServiceData.tokenUser,peopleGroup.substring(0,peopleGroup.trim().length()-1), editNameGroup.getText().toString(), editDscrip.getText().toString());

                            } else {

                                // Reached whenever ServiceConnect.stateConnect is anything other
                                // than 1.
                                Toast.makeText(getApplicationContext(), "Failed change Password \n please check your connection", Toast.LENGTH_LONG).show();


                            }


                        } catch (Exception e) {
                            System.out.println("Errrorrr "+e.getMessage());
                        }
                        // Runs after every branch, including a refused name or member list, so the
                        // user must tap Done again to retry.
                        dialogNameGroup.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogNameGroup.dismiss();
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogNameGroup.dismiss();
                    }
                });
                dialogNameGroup.show();

            }
        });
    }

    /**
     * Builds one unchecked item per row of the contact table, taking the user from column 0 and
     * the status from column 4. No rows give an empty list; any exception gives null, which is
     * handed to the adapter as is.
     */
    public ArrayList<NewsItemContact> getListDataContact(){
        ArrayList<NewsItemContact> results = new ArrayList<NewsItemContact>();

        NewsItemContact newsData=null;
        try{
            DatabaseHelper db=new DatabaseHelper(getApplicationContext());
            db.openDataBase(user);
            Cursor crs=db.getAllContact();
            System.out.println("Jumlah data "+crs.getCount());
            int count=0;
            if(crs.moveToFirst()){
                do{

                    newsData=new NewsItemContact();
                    newsData.setUser(crs.getString(0));
                    newsData.setStatus(crs.getString(4));
                    newsData.setChecked(false);
                    results.add(newsData);
                    count++;
                }while (crs.moveToNext());
            }
            db.close();

        }catch (Exception er){
            System.out.println("Erro di getListData "+er.getMessage());
            results=null;

        }


        return results;

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_group_chat, menu);
        return true;
    }

    /**
     * Shows a non-cancelable spinner first and dismisses it before the contact list adapter is
     * set.
     */
    private class LoadImageProfile extends AsyncTask<String, Void, String> {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String donlot;
        String versi;
        ProgressDialog pDialog;
        String result;
        String Resultcek;
        String us;
        String ps;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(CreateGroupChat.this);
            pDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                pDialog.dismiss();
                // Contacts are read here, on the UI thread, after the spinner is gone; an
                // exception from the read or the adapter is only printed.
                ArrayList<NewsItemContact> image_details = getListDataContact();
                listViewContact.setAdapter(new CustomListContactCreateGroup(CreateGroupChat.this, image_details));

            } catch (Exception k) {
                System.out.println("Erro post excute balidate user " + k.getMessage());
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Creates the group on the server. Expects params as token, member list, name and description;
     * the reply's id, type and members, plus result, are left in fields for onPostExecute.
     */
    private class CreateMeetingCOnversation extends AsyncTask<String, Void, String> {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String donlot;
        ProgressDialog pDialog;
        String result;
        String Resultcek;
        String token;
        String id;
        String type;
        String members;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(CreateGroupChat.this);
            pDialog.setMessage("Waiting....");
            pDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                System.out.println(SplashActivity.webservice+"api/v1/addMeetingConversation");
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                // All spaces are stripped from the member list, so "a, b" is sent as "a,b".
                nameValuePairs.add(new BasicNameValuePair("to", params[1].replace(" ","").trim()));
                nameValuePairs.add(new BasicNameValuePair("name", params[2]));
                nameValuePairs.add(new BasicNameValuePair("descriptions", params[3]));
                System.out.println("to "+params[1].replace(" ","").trim());
                System.out.println("name "+params[2]);
                System.out.println("descriptions "+params[3]);
                System.out.println("Iorization "+ ServiceData.socketId);
                HttpPost httpPost = new HttpPost(SplashActivity.webservice+"api/v1/addMeetingConversation");
                // The caller's token goes in Authorization and ServiceData.socketId in a second
                // header named Iorization.
                httpPost.addHeader("Authorization",  params[0]);
                httpPost.addHeader("Iorization",  ServiceData.socketId);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

                // The body is decoded as ISO-8859-1 and its lines are joined with no separator
                // before JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                json = sb.toString();
                System.out.println("Hasil create room "+json);
                jObj = new JSONObject(json);
                result=jObj.getString("ok");
                System.out.println("Hasil Response "+result);
                // The ok field is compared as text, so only the string "true" counts as success;
                // any other value sets result to "false".
                if(result.equals("true")){


                    id=jObj.getJSONObject("info").getString("id");
                    String nameConversation=jObj.getJSONObject("info").getString("name");
                    String descriptions=jObj.getJSONObject("info").getString("descriptions");
                    String icon=jObj.getJSONObject("info").getString("icon");
                    type=jObj.getJSONObject("info").getString("type");
                    members=jObj.getJSONObject("info").getString("members");

                    DatabaseHelper db=new DatabaseHelper(getApplicationContext());
                    try{
                        db.openDataBase(user);
                        // Looks the conversation up by the returned id, so a repeated id updates
                        // the existing row instead of adding a second one.
                        Cursor cek=db.getAllConversationsById(id);
                        System.out.println(" Name pf meeting "+nameConversation);
                        if(cek.getCount()==0){
                            db.insertAllCOnversations(id,type, members, icon, nameConversation, "", "","", "", descriptions);

                        }
                        else if(cek.getCount()>0){
                            db.updateAllCOnversation(id,type, members, icon, nameConversation, "", "","", "", descriptions);
                        }
                        System.out.println("Insert data Contac " + members);
                        db.close();
                    }catch (Exception er){
                        // A local database failure is only printed; result stays "true" and the
                        // chat still opens.
                        System.out.println("Err "+er.getMessage());
                    }finally{
                        db.close();
                    }

                }
                else{
                    result="false";
                    System.out.println("masuk ke tidak true ");
                }
                System.out.println("Hasil ok "+result);
            }
            catch (Exception e) {
                // Network, JSON and missing-field errors all land here and mark the attempt
                // failed, with Resultcek set to "RTO".
                Resultcek="RTO";
                result="false";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                pDialog.dismiss();

                // result is always set by doInBackground, either from the reply or to "false" in
                // the catch.
                if (result.equals("true")) {
                    try {
                        // The three flags clear the task, so this screen and everything under it
                        // are removed and Chating becomes the only activity; it gets the
                        // conversation id, the member string and the type as extras.
                        Intent pindah=new Intent(CreateGroupChat.this,Chating.class);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        pindah.putExtra("ID", id);
                        pindah.putExtra("user", members);
                        pindah.putExtra("type",type);
                        startActivity(pindah);
                        // Resets both shared selections after the start call, so a later group
                        // creation begins with no members; "" fails the member check in the
                        // dialog.
                        peopleGroup="";
                        AddingPersonGroupChat.peopleGroup="";
                    }catch (Exception er){
                        System.out.println("Errrroorrr knpa ya "+er.getMessage());
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Failed Create Room Chat", Toast.LENGTH_LONG).show();


                }

            } catch (Exception e) {
                // Any exception while handling the outcome shows the same failure toast.
                Toast.makeText(getApplicationContext(), "Failed Create Room Chat", Toast.LENGTH_LONG).show();

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
