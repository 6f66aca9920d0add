/*
 * Shows a floating contact pop-up over other apps, with an avatar downloaded in the background and
 * a contact picture read from the local database, and lets the user close it or open the Speak
 * screen. The constructor builds the view and the overlay parameters once, and ShowWidget fills
 * and attaches that view. HideWidget detaches the same view, while handleMessage attaches or
 * detaches it according to DetectHomeScreen.isSpeakRunning. The isChatHeadDisplayed flag records
 * whether the view is attached, and each attach and detach sets it. getImageLoaderFriendChat sets
 * popAvatar when its download ends, which can be after the view is shown.
 */
package com.telmetor.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Speak;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URL;

public class WidgetHandlerSpeak extends Handler {
    Canvas canvas;
    TextView menuju;
    Paint paint;
    TextView pop_up_user;
    CircleImageView profile_image_pop_up;
    ImageView closePopChat, popAvatar;
    Button close, open;
    WindowManager manager;
    View view;
    private WindowManager.LayoutParams params;
    private Context context;

    private WindowManager windowManager;

    /**
     * True while the view is attached; every add and remove of the view updates it, so none adds
     * the same view twice or removes a view that is not attached.
     */
    private boolean isChatHeadDisplayed = false;
    float downx = 0;float downy = 0;float upx = 0;float upy = 0;

    Button turun;

    String send_id_reason = "kosong";
    String send_id_order;
    String send_status;
    String send_array_id_order = "kosong";
    int jumlah_change_status = 0;

    /**
     * Inflates the layout once with a null parent, since it gets its own overlay window, and keeps
     * both image views: popAvatar for the downloaded avatar and profile_image_pop_up for the
     * stored contact picture.
     */
    public WidgetHandlerSpeak(Context context){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate( R.layout.layout_widget_speak, null);
        manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        popAvatar = (ImageView) view.findViewById(R.id.popAvatar);
        pop_up_user = (TextView) view.findViewById(R.id.pop_up_user);
        closePopChat = (ImageView) view.findViewById(R.id.closePopChat);
        profile_image_pop_up= (CircleImageView) view.findViewById(R.id.profile_image_pop_up);
        close  = (Button) view.findViewById(R.id.buttonClosePopUp);
        open = (Button) view.findViewById(R.id.buttonOpenPopUp);


        // Overlay window docked at the right edge, vertically centered
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With the flags above, the window takes no key focus and passes touches outside its
        // bounds to the windows behind it, so the app underneath stays usable.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        this.context= context;
    }
    /**
     * The message contents are ignored. Each message re-checks isSpeak: it attaches the view when
     * the check is false and the view is detached, and detaches it when the check is true and the
     * view is attached. Repeated messages with an unchanged result therefore change nothing after
     * the first. A NameNotFoundException is printed and changes nothing.
     */
    @Override
    public void handleMessage(Message msg){
        try {
            if (!isSpeak()){
                if(!isChatHeadDisplayed) {
                    manager.addView(view, params);
                    System.out.println("MUNCUL");
                    isChatHeadDisplayed = true;
                }
            }
            else{

                if (isSpeak() && isChatHeadDisplayed){
                    System.out.println("HILANG");
                    manager.removeView(view);
                    isChatHeadDisplayed = false;

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Quotes are stripped only for the download: an avatarId of 42 wrapped in double quotes
     * fetches 42, while the open button passes on the unstripped value. A null avatarId throws
     * here, and the method returns before attaching. The download runs alongside the rest of this
     * method, so the view may be shown before the avatar arrives.
     */
    public void ShowWidget(final String avatarId , final String IDCon, final String user, final String resource){
        try {
            String av = avatarId.replace("\"", "");
            new getImageLoaderFriendChat().execute(av);
            System.out.println("masuk ke showing widget Speak http://img.chatapp.example/u/resources/" + av + "/1");
            pop_up_user.setText(user);
        }
        catch (Exception er)
        {
            System.out.println("Errorr di WIdget "+er.getMessage());
            return;
        }
        // If several contact rows for user match, each one overwrites the picture, so the last row
        // wins. Column 14 is read as a file path: an existing file is decoded, and otherwise
        // no_profil is shown. The cursor is closed before the helper.
        try{
            DatabaseHelper myDBHelper;
            myDBHelper = new DatabaseHelper(context.getApplicationContext());
            myDBHelper.openDataBase(ServiceData.user);
            Cursor am = myDBHelper.getContactByUser(user);
            if (am.moveToFirst()) {
                do {
                    try {
                        File cek= new File(am.getString(14));
                        if (cek.exists()){
                            System.out.println("FIlenya foto exist ");
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(am.getString(14));
                            profile_image_pop_up.setImageBitmap(bitmap);
                        }
                        else{
                            System.out.println("FIlenya foto NOT exist ");
                            profile_image_pop_up.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.no_profil));
                        }
                    }
                    catch (Exception er1){
                        // A failure here leaves the loop and falls back to the default picture below
                        profile_image_pop_up.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.no_profil));
                        System.out.println("Error set Birmap "+er1.getMessage());
                    }
                }
                while (am.moveToNext());
            }
            am.close();
            myDBHelper.close();
        }
        catch (Exception e){
            // Any database failure falls back to no_profil. If that also fails, the method returns
            // without attaching.
            try {
                profile_image_pop_up.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_profil));
            }
            catch (Exception  er){
                System.out.println("Errorr di WIdget "+er.getMessage());
                return;
            }
        }
        // Wiring the buttons and attaching share one try. A failure in either is only printed,
        // this call does not attach the view, and the flag keeps its previous value.
        try {


            closePopChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HideWidget();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HideWidget();
                }
            });

            // Passes IDCon, user, resource and avatarId to Speak under "ID", "user", "resource"
            // and "avatarId", then detaches the pop-up. FLAG_ACTIVITY_NEW_TASK is required when
            // the starting context is not an Activity.
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    try {
                        intent = new Intent(context.getApplicationContext(), Speak.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("ID",IDCon);
                        intent.putExtra("user", user);
                        intent.putExtra("resource",resource);
                        intent.putExtra("avatarId", avatarId);
                        context.startActivity(intent);
                        HideWidget();
                    } catch (Exception er) {
                        System.out.println("Erro panggil inten "+er.getMessage());
                    }

                }
            });
            manager.addView(view, params);
            isChatHeadDisplayed = true;
            System.out.println("MUNCUL");

        } catch (Exception er) {
            System.out.println("Errorr di WIdget "+er.getMessage());
        }

    }

    /**
     * Removes the view if it is attached.
     */
    public void HideWidget(){
        if (isChatHeadDisplayed) {
            manager.removeView(view);
            isChatHeadDisplayed = false;
        }
    }

    private boolean isSpeak() throws PackageManager.NameNotFoundException {
        return DetectHomeScreen.isSpeakRunning(context);
    }

    /**
     * Downloads one avatar off the main thread and shows it in popAvatar, which it can reach
     * because it is an inner class of the handler that started it. The bitmap passes from
     * doInBackground to onPostExecute through the ima field, and the String result is always null.
     */
    public class getImageLoaderFriendChat extends AsyncTask<String, Void, String> {
        Bitmap ima;

        @Override
        protected void onPreExecute() {

            System.out.println("TESTINGGGG ");
        }

        /**
         * Only params[0] is used, as the avatar id in the image address. A failed connection is
         * printed and leaves ima null, and data that cannot be decoded also leaves it null.
         */
        @Override
        protected String doInBackground(String... params) {
            try{
                URL url;

                System.out.println("Masuk ke dalam loader >> " + "http://img.chatapp.example/u/resources/" + params[0] + "/1");
                try {

                    url = new URL("http://img.chatapp.example/u/resources/" + params[0] + "/1");
                    System.out.println(" << URL IMAGE di photo Avatar " + url);
                    ima = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                }
                catch (Exception e2){
                    e2.printStackTrace();
                    System.out.println("erro load image kedua "+e2.getMessage());
                }
            }
            catch (Exception k)
            {
                System.out.println("erro >>  "+k.getMessage());
            }

            return null;
        }

        /**
         * Runs on the main thread once the download ends, so it may update popAvatar. After a
         * failed download it passes the null ima.
         */
        @Override
        protected void onPostExecute(String hasil) {
            try
            {

                popAvatar.setImageBitmap(ima);

            }
            catch (Exception k)
            {
                System.out.println("Erro post excute setAdapterUlang "+k.getMessage());
            }

        }

        /**
         * doInBackground never calls publishProgress, so this receives nothing.
         */
        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }
}
