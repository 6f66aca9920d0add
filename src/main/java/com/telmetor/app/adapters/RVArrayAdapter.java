/*
 * A `RecyclerView` adapter for the chat list, built from parallel string arrays indexed by
 * position. Each bound row shows a name and a message, plus a photo from
 * `ServiceData.photoChat[i]` clipped to a circle. Clicking the row opens `Chating` with that row's
 * ID. The item count comes from the message array, so `ServiceData.photoChat` and the other arrays
 * are read with the same index; when a photo index fails, the row falls back to the placeholder
 * image.
 */
package com.telmetor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetor.app.R;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.service.ServiceData;

/**
 * The arrays are parallel: index i of each one describes the same row.
 */
public class RVArrayAdapter extends RecyclerView.Adapter<RVArrayAdapter.ViewHolder> {
    private String[] mDataUser;
    private String[] mDataChat;
    private String[] mDataPicture;
    private String[] ID;
    Context context;


    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView mTextView, AccountChat;
        public ImageView imageProfile;
        public LinearLayout layoutUtama;


        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.textChat);
            AccountChat = (TextView) itemView.findViewById(R.id.AccountChat);
            imageProfile=(ImageView) itemView.findViewById(R.id.imageProfileChat);
            layoutUtama=(LinearLayout)itemView.findViewById(R.id.layoutUtama);

        }
    }


    /**
     * The second constructor argument fills `mDataChat`, which is shown in the `AccountChat` view.
     * The fourth fills `mDataUser`, shown as the message text, and the first fills `mDataPicture`.
     * `Id` supplies the value passed on a click.
     */
    public RVArrayAdapter(Context cntxt,String [] userContact,
                          String[] dataUserContact, String[] data,
                          String[] Id) {
        mDataUser = data;
        mDataChat = dataUserContact;
        mDataPicture = userContact;
        ID = Id;
        context = cntxt;
    }


    @Override
    public RVArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_per_chat, viewGroup, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        viewHolder.AccountChat.setText(mDataChat[i]);
        viewHolder.mTextView.setText(mDataUser[i]);

        try{
            // The photo comes from `ServiceData.photoChat` at the same index as the text, and not
            // from `mDataPicture`.
            Bitmap rounded = getRoundedShape(ServiceData.photoChat[i]);
            viewHolder.imageProfile.setImageBitmap(rounded);
        }catch (Exception er){
            try {
                System.out.println("Error set Birmap "+er.getMessage());

                getRoundedShape(ServiceData.photoChat[i]);
                viewHolder.imageProfile.setImageResource(R.drawable.no_profil);
            }catch (Exception er1){
                System.out.println("Error set Birmap 3 "+er1.getMessage());
                viewHolder.imageProfile.setImageResource(R.drawable.no_profil);
            }
    }

        viewHolder.layoutUtama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    try {
                        Intent pindah = new Intent(context, Chating.class);
                        // `FLAG_ACTIVITY_NEW_TASK` is added to the launch intent.
                        pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pindah.putExtra("ID", ID[i]);
                        context.startActivity(pindah);
                    } catch (Exception er) {
                        System.out.println("Errrroorrr knpa ya " + er.getMessage());
                    }
                }finally {
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows `mDataUser` alone, so every other array must be at least this
        // long.
        return mDataUser.length;
    }

    /**
     * Scales the whole source bitmap onto a 200x200 ARGB_8888 bitmap clipped to a circle. The
     * circle's center is (99.5, 99.5) and its radius is min(200, 200) / 2 = 100. A source that is
     * not square is stretched to fit. If anything throws, for example when the source is null, the
     * placeholder drawable is returned instead.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        Bitmap targetBitmap = null;
        try {
            int targetWidth = 200;
            int targetHeight = 200;

            targetBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(targetBitmap);
            Path path = new Path();
            path.addCircle(((float) targetWidth - 1) / 2,
                    ((float) targetHeight - 1) / 2,
                    (Math.min(((float) targetWidth),
                            ((float) targetHeight)) / 2),
                    Path.Direction.CCW);
            canvas.clipPath(path);
            Bitmap sourceBitmap = scaleBitmapImage;
            // The source rectangle covers the whole image and the target covers the whole 200x200
            // bitmap, so the picture is resized to fit before the circular clip is applied.
            canvas.drawBitmap(sourceBitmap,
                    new Rect(0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight()),
                    new Rect(0, 0, targetWidth,
                            targetHeight), null);
        }catch (Exception er){
            // the placeholder is an app resource, so it has to come from the app's resources
            targetBitmap = BitmapFactory.decodeResource(context != null ? context.getResources() : Resources.getSystem(),
                    R.drawable.no_profil);
        }
        return targetBitmap;
    }

}
