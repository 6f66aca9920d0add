/*
 * Lets the user edit first, middle and last name, sex and birth date, and saves them to the server
 * and the local database. onCreate fills the form from the local user row, reformats the stored
 * birth date for display and shows the avatar from a stored file path or a default image. Tapping
 * the birth date opens a DatePickerDialog seeded from keluaran. Save turns the shown
 * day-month-year date into a server timestamp and runs updateUserInfoBasic, which posts to
 * setUpdateUserProfileBasic, writes the same values locally only when the reply's ok is "true",
 * and then restarts ActivityProfile as a new task.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class EditProfile extends Activity {
    CircleImageView edit_profile_image_page;
    EditText editFirstName;
    EditText editLastName;
    EditText editMiddleName;
    EditText editBirthDay;
    LinearLayout backspace;
    LinearLayout saveEditProfil;
    RadioGroup radioSex;
    RadioButton radioMale;
    RadioButton radioFemale;
    /**
     * Profile id from column 13 of the user row; it is sent as pid on save and stays null if the
     * row could not be read.
     */
    String profileID;
    /**
     * Birth date in display form, set only when the stored value is long enough; the date picker
     * splits it and fills it with today when null.
     */
    String keluaran;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        edit_profile_image_page = (CircleImageView)findViewById(R.id.edit_profile_image_page);
        editFirstName=(EditText)findViewById(R.id.editFirstName);
        editMiddleName=(EditText)findViewById(R.id.editMiddleName);
        editLastName=(EditText)findViewById(R.id.editLastName);
        editBirthDay=(EditText)findViewById(R.id.editBirthDay);
        backspace=(LinearLayout)findViewById(R.id.backspace);
        saveEditProfil=(LinearLayout)findViewById(R.id.saveEditProfil);
        radioSex=(RadioGroup)findViewById(R.id.radioSex);
        radioMale=(RadioButton)findViewById(R.id.radioMale);
        radioFemale=(RadioButton)findViewById(R.id.radioFemale);

        // The whole load sits in one try, so a failure at any column silently stops filling the
        // rest of the form.
        try{
            DatabaseHelper db=new DatabaseHelper(getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor c=db.getUser();
            System.out.println("HAIL QUERY DATABASE "+c.getCount());
            if(c.moveToFirst()){
                do{
                    // Column indexes are fixed: 9 first name, 11 middle name, 10 last name, 7
                    // birth date, 14 sex and 18 avatar path.
                    profileID=c.getString(13);
                    editFirstName.setText(c.getString(9));
                    editMiddleName.setText(c.getString(11));
                    editLastName.setText(c.getString(10));
                    System.out.println("Birt date dari database "+c.getString(7));
                    SimpleDateFormat shownFormat = new SimpleDateFormat("dd-mm-yyyy");
                    SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-mm-dd");

                    // The first 10 characters are the date part, e.g. "1990-05-17T00:00:00.000Z"
                    // gives "1990-05-17". A missing or shorter value leaves the field empty.
                    if(c.getString(7) != null && c.getString(7).length() >= 10){
                    String potong=c.getString(7).substring(0,10);
                    Date parsedDate=storedFormat.parse(potong);
                    keluaran=shownFormat.format(parsedDate);

                    System.out.println(potong+" MENJADI >>>> "+keluaran+"  >>> "+parsedDate);
                    editBirthDay.setText(keluaran);
                    }
                    // Only the exact value "female" selects Female; null or any other value
                    // selects Male, so one button is checked whenever a row was read.
                    if("female".equals(c.getString(14))){
                        radioFemale.setChecked(true);
                    }else{
                        radioMale.setChecked(true);

                    }

                    // String.valueOf turns a null path into the text "null", so a missing path
                    // normally falls through to the default no_profil image.
                    File imgFile = new  File(String.valueOf(c.getString(18)));
                    if(imgFile.exists()){
                        System.out.println("FIlenya foto exist ");
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
                        Bitmap myBitmap = BitmapFactory.decodeFile(c.getString(18));
                        edit_profile_image_page.setImageBitmap(myBitmap);
                    }else {
                        System.out.println("FIlenya foto NOT exist ");
                        Bitmap myBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.no_profil);
                        edit_profile_image_page.setImageBitmap(myBitmap);
                    }


                }while (c.moveToNext());

            }
            c.close();
            db.close();
        }catch (Exception e){

        }

        editBirthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Expects keluaran as day-month-year split by "-". With no stored birth date
                 // the picker opens on today.
                 if(keluaran == null){
                     keluaran=new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                 }
                 // For "17-05-1990" this gives day 17, month index 4 and year 1990; the month is
                 // lowered by one because DatePickerDialog counts months from 0.
                 String[] pecah=keluaran.split("-");
                 Calendar c= Calendar.getInstance();

                 int mDay=Integer.valueOf(pecah[0]);
                 int mMonth=Integer.valueOf(pecah[1])-1;
                 int mYear=Integer.valueOf(pecah[2]);

                System.out.println(mYear+" >> "+mMonth+" >> "+mDay);
                DatePickerDialog dpd = new DatePickerDialog(EditProfile.this,
                        new DatePickerDialog.OnDateSetListener() {

                          @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // Writes the picked date without zero padding, e.g. 7-5-1990, which
                            // the dd-MM-yyyy parser on save still accepts. keluaran is not
                            // updated, so reopening the picker starts from the loaded date, not
                            // the last pick.
                            editBirthDay.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                       }
                    }, mYear, mMonth, mDay);

                      dpd.show();
            }
        });
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveEditProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String Fname=editFirstName.getText().toString();
                    String Mname=editMiddleName.getText().toString();
                    String Lname=editLastName.getText().toString();
                    // If no radio button is checked, findViewById gets -1 and returns null, and
                    // the later getText throws into the catch, showing the failure toast.
                    int selectedId=radioSex.getCheckedRadioButtonId();
                    RadioButton radioSexButton=(RadioButton) findViewById(selectedId);
                    String dtStart = editBirthDay.getText().toString();
                    System.out.println("ISINYA "+dtStart);
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat formatserver = new SimpleDateFormat("yyyy-MM-dd");
                    // Example: "17-05-1990" parses to that day at local midnight, formats as
                    // "1990-05-17" and is sent as "1990-05-17T00:00:00.000Z". Text that does not
                    // parse throws and shows the failure toast.
                    Date date = format.parse(dtStart);
                    String birthDate=formatserver.format(date);
                    String bday=birthDate+"T00:00:00.000Z";
                    System.out.println(">> di jakdikan string "+birthDate);
                    System.out.println(">> "+date);
                    System.out.println("Kirim ke server bitrdate "+bday);


                    if(ServiceConnect.stateConnect==1){
                        // Argument order is pid, first, middle and last name, the checked button's
                        // visible label as sex, the birth timestamp and the auth token;
                        // updateUserInfoBasic reads them by these positions.
                        new updateUserInfoBasic().execute(profileID,Fname,Mname,Lname,radioSexButton.getText().toString(),bday,ServiceData.tokenUser);
                    }else{
                        Toast.makeText(getApplicationContext(),"Please check your connection",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"failed change Profile",Toast.LENGTH_LONG).show();
                }
            }
        });



    }



    /**
     * Formats a date in UTC with the time part written as fixed literal text. A Date at 02:00 on
     * 1990-05-17 in a UTC+7 zone is 19:00 on 1990-05-16 in UTC, so it yields
     * "1990-05-16T00:00:00.000Z".
     */
    private static String getISO8601StringForDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }
    /**
     * Posts the edited profile and, on success, mirrors it into the local database. It shows no
     * progress indicator, and result carries the outcome to onPostExecute.
     */
    private class updateUserInfoBasic extends AsyncTask<String, Void, String> {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        String donlot;
        String result;
        String Resultcek;
        String token;
        String idUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
                nameValuePairs.add(new BasicNameValuePair("pid", params[0].toString()));
                nameValuePairs.add(new BasicNameValuePair("fname", params[1].toString()));
                nameValuePairs.add(new BasicNameValuePair("mname", params[2].toString()));
                nameValuePairs.add(new BasicNameValuePair("lname", params[3].toString()));
                nameValuePairs.add(new BasicNameValuePair("sex", params[4].toString()));
                // bday is the full timestamp string built on save, not the shown day-month-year
                // text.
                nameValuePairs.add(new BasicNameValuePair("bday",  params[5].toString()));


                System.out.println("pid "+  params[0].toString());
                System.out.println("fname "+ params[1].toString());
                System.out.println("mname "+ params[2].toString());
                System.out.println("lname "+ params[3].toString());
                System.out.println("sex "+ params[4].toString());
                System.out.println("bday "+ params[5].toString());
                HttpPost httpPost = new HttpPost(SplashActivity.webservice+"api/v1/setUpdateUserProfileBasic");
                // The token travels only in the Authorization header, not in the form body.
                httpPost.addHeader("Authorization", params[6].toString());
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

                // The reply is decoded as ISO-8859-1 and its lines are joined with no separator
                // before JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                json = sb.toString();
                System.out.println("Hasil Login " + json);
                jObj = new JSONObject(json);
                result = jObj.getString("ok");
                System.out.println("Hasil Response " + result);
                // The local copy changes only after the server answers with ok "true"; on any
                // other value the form stays as edited and a failure toast follows.
                if (result.equals("true")) {
                    DatabaseHelper db=new DatabaseHelper(getApplicationContext());
                    db.openDataBase(ServiceData.user);
                    // The row is chosen by ServiceData.user, the stored birth date is the same
                    // timestamp string sent to the server, and the helper takes last name before
                    // middle name, unlike the request's order.
                    boolean upd=db.updateUseProfileBasicInfo(ServiceData.user,params[5].toString(),params[1].toString(),params[3].toString(),params[2].toString(), params[4].toString());
                    System.out.println("hasil update ke database " + upd);
                    db.close();
                }
                else{
                    result="false";
                    System.out.println("masuk ke tidak true ");
                }
                System.out.println("Hasil ok "+result);
            }
            catch (Exception e) {
                // Network, parse and database errors all end here. onPostExecute then shows the
                // failure message and the screen stays open.
                result="false";
                Resultcek="RTO";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            try {
                // On success the flags replace the whole task with ActivityProfile; on failure the
                // form stays open with its edits.
                if (result.equals("true")) {
                    Intent pindah=new Intent(EditProfile.this,ActivityProfile.class);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(pindah);
                } else {
                    Toast.makeText(getApplicationContext(),"failed change Profile",Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {


            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
