/*
 * A list adapter for conversations. Each row shows the other user's name in large type and a
 * profile photo looked up in the local database, and clicking the row opens the `Speak` activity
 * for that conversation. `getView` works in three steps, each in its own try block. A failure
 * while binding the text returns the row early, a failed photo lookup falls back to a placeholder
 * image, and the click handler is attached last. Conversation ID and user name pass to `Speak` as
 * intent extras.
 */
package com.telmetor.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Speak;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class CustomListSpeak extends BaseAdapter {

    /**
     * The constructor casts the given context to `Activity`; it is also used to start `Speak` when
     * a row is clicked.
     */
    final Activity context;
    private ArrayList<NewsItemSpeak> listData;
    private LayoutInflater layoutInflater;


    public CustomListSpeak(Context aContext, ArrayList<NewsItemSpeak> listData) {
        this.listData = listData;
        context=(Activity)aContext;
        layoutInflater = LayoutInflater.from(aContext);
    }

    /**
     * Returns 0 instead of throwing when `listData` is null, so an adapter built before its data
     * exists shows an empty list.
     */
    @Override
    public int getCount()
    {
        int jmlh = 0;
        try{
            jmlh = listData.size();
        }catch (Exception er){}
        return jmlh;}

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.layout_per_chat, null);
            holder = new ViewHolder();
            holder.textChat = (EmojiconTextView) convertView.findViewById(R.id.textChat);
            holder.AccountChat = (TextView) convertView.findViewById(R.id.AccountChat);
            holder.imageProfile = (CircleImageView) convertView.findViewById(R.id.imageProfileChat);
            holder.layoutUtama = (FrameLayout) convertView.findViewById(R.id.layoutUtama);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        {
            try {
                    // The chat text is set but then hidden with `GONE`, so the row shows only the
                    // name and the photo.
                    holder.textChat.setText(listData.get(position).getChat());
                    holder.textChat.setVisibility(View.GONE);
                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are in pixels: 10 at the top, 0 on the other sides. The
                    // parameters are `LinearLayout` ones and replace whatever the name view had
                    // from the layout.
                    nameParams.setMargins(0, 10, 0, 0);
                    nameParams.gravity = Gravity.CENTER_VERTICAL;
                    holder.AccountChat.setText(listData.get(position).getUser());
                    holder.AccountChat.setTextSize(22f);
                    holder.AccountChat.setGravity(Gravity.CENTER_VERTICAL);
                    holder.AccountChat.setLayoutParams(nameParams);



            }
            catch (Exception er){
                // If the text binding fails, the row is returned with no photo lookup and no click
                // handler.
                return convertView;
            }
            try{
                // A helper is opened for `ServiceData.user` on every bind and closed after the
                // cursor has been read.
                DatabaseHelper   DBWrite = new DatabaseHelper(context.getApplicationContext());
                DBWrite.openDataBase(ServiceData.user);
                // The lookup uses the trimmed user name, so spaces around the name do not stop a
                // match.
                Cursor  loadimagex = DBWrite.getContactByUser(listData.get(position).getUser().trim());
                if (loadimagex.moveToFirst()) {
                    // Every matching row is visited, each one replacing the image, so the photo of
                    // the last row is what stays.
                    while (loadimagex.isAfterLast() == false) {
                        try {
                            // Column 14 is used as the path of the photo file; a missing file
                            // gives the placeholder.
                            File imgFile = new File(loadimagex.getString(14));
                            if (imgFile.exists()) {
                                System.out.println("FIlenya foto exist ");
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                Bitmap myBitmap = null;
                                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                myBitmap = BitmapFactory.decodeFile(loadimagex.getString(14));
                                holder.imageProfile.setImageBitmap(myBitmap);
                            } else {
                                System.out.println("FIlenya foto NOT exist ");
                                holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.no_profil));
                            }
                        } catch (Exception er) {
                            holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.no_profil));
                            System.out.println("Error set Birmap " + er.getMessage());

                        }
                        loadimagex.moveToNext();
                    }
                } else {
                    holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.no_profil));
                }
                loadimagex.close();
                DBWrite.close();
            }catch (Exception er){
                try{
                    holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.no_profil));
                }catch (Exception err){
                    return convertView;
                }

            }
            try{
                // The handler is attached anew on every bind and captures this position, so a
                // reused row opens the conversation it shows now.
                holder.layoutUtama.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                Intent pindah = new Intent(context, Speak.class);
                                // `FLAG_ACTIVITY_NEW_TASK` is added to the launch intent.
                                pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                pindah.putExtra("ID", listData.get(position).getConverID());
                                pindah.putExtra("user", listData.get(position).getUser());
                                // "resource" is always sent as "kosong" from this list.
                                pindah.putExtra("resource", "kosong");
                                context.startActivity(pindah);
                            } catch (Exception er) {
                                // A failed launch is only logged; the click does nothing else.
                                System.out.println("Errrroorrr knpa ya " + er.getMessage());
                            }
                        } finally {
                        }
                    }
                });
            }catch (Exception er){}
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag so reused rows skip `findViewById`.
     */
    static class ViewHolder {
        public EmojiconTextView textChat;
        public TextView AccountChat;
        public CircleImageView imageProfile;
        public FrameLayout layoutUtama;
    }
}
