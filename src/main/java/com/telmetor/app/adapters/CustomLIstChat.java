/*
 * Binds the chat-tab rows. Each row comes from a NewsItemChat, and the views are reused through
 * the ViewHolder kept in the row's tag. For every bound row, getView opens the signed-in user's
 * database (by ServiceData.user) to find the partner's picture. The click listener passes the
 * row's conversation id and partner to Chating, with type direct.
 */
package com.telmetor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the chat tab: each direct conversation shows its partner, the partner's picture
 * and the last text. Tapping a row opens Chating. The context may be the application context, so
 * the screen is started as a new task and no dialog is shown.
 */
public class CustomLIstChat extends BaseAdapter {

    private ArrayList<NewsItemChat> listData;
    private LayoutInflater layoutInflater;
    /**
     * Final so the click listener can capture it.
     */
    final Context context;

    public CustomLIstChat(Context context, ArrayList<NewsItemChat> listData) {
        this.listData = listData;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows instead of throwing.
        int jmlh = 0;
        try {
            // listData.size() throws on a null list; the empty catch leaves the count at 0.
            jmlh = listData.size();
        } catch (Exception er) {
        }
        return jmlh;
    }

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
        ViewHolder holder;
        // A new row is inflated and its views are cached in a holder; a recycled row reuses the
        // holder from its tag.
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
        holder.textChat.setText(listData.get(position).getChat());
        holder.AccountChat.setText(listData.get(position).getUser());
        // Reset first because a recycled view would otherwise keep the previous row's picture.
        holder.imageProfile.setImageResource(R.drawable.no_profil);
        try {
            DatabaseHelper db = new DatabaseHelper(context.getApplicationContext());
            db.openDataBase(ServiceData.user);
            // Column 14 of the partner's contact row holds the picture path.
            Cursor am = db.getContactByUser(listData.get(position).getUser().trim());
            // The picture replaces the placeholder only when the contact row exists, the path is
            // not null and the file is present; in every other case the placeholder stays.
            if (am.moveToFirst() && am.getString(14) != null && new File(am.getString(14)).exists()) {
                holder.imageProfile.setImageBitmap(BitmapFactory.decodeFile(am.getString(14)));
            }
            db.close();
        } catch (Exception er) {
            System.out.println("Error set Birmap " + er.getMessage());
        }
        // The listener is set again on every bind, so the captured position always matches the row
        // now shown.
        holder.layoutUtama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pindah = new Intent(context, Chating.class);
                pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Chating.onCreate reads these three extras: ID for the table name, user for the
                // header, and type.
                pindah.putExtra("ID", listData.get(position).getConverID());
                pindah.putExtra("user", listData.get(position).getUser());
                pindah.putExtra("type", "direct");
                context.startActivity(pindah);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public EmojiconTextView textChat;
        public TextView AccountChat;
        public CircleImageView imageProfile;
        public FrameLayout layoutUtama;
    }
}
