/*
 * A list adapter for choosing group-chat members. It shows each contact's name, a checkbox and a
 * profile photo read from the local database, and clicking a row toggles that contact's checked
 * flag. Each toggle adds or removes the contact in the static comma-separated member strings that
 * `CreateGroupChat` and `AddingPersonGroupChat` read. Those strings start out as the sentinel
 * "kosong" and grow as "name, " entries. After each change the adapter calls
 * `notifyDataSetChanged()`, so every checkbox is redrawn from the items' flags.
 */
package com.telmetor.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.AddingPersonGroupChat;
import com.telmetor.app.fragments.CreateGroupChat;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class CustomListContactCreateGroup extends BaseAdapter {

    /**
     * The constructor casts the given context to `Activity`, so passing any other kind of
     * `Context` throws `ClassCastException` right away.
     */
    final Activity context;
    /**
     * The adapter changes the checked flags of these items in place, so whoever owns the list sees
     * the current selection.
     */
    private ArrayList<NewsItemContact> listData;
    private LayoutInflater layoutInflater;


    public CustomListContactCreateGroup(Context aContext, ArrayList<NewsItemContact> listData) {
        this.listData = listData;
        context=(Activity)aContext;
        layoutInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        return listData.size();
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
        final ViewHolder holder;
        // A view handed back for reuse already has its `ViewHolder` in its tag, so its children
        // are looked up only once.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.layout_custom_contact, null);
            holder = new ViewHolder();
            holder.textUser = (TextView) convertView.findViewById(R.id.textUserContact);
            holder.imageProfile = (CircleImageView) convertView.findViewById(R.id.profile_image_contact);
            holder.layoutCustomCOntact=(LinearLayout)convertView.findViewById(R.id.layoutCustomCOntact);
            holder.checkBoxCustom=(CheckBox)convertView.findViewById(R.id.checkBoxCustom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        {
            try {
                holder.textUser.setText(listData.get(position).getUser());
                // The checkbox is set from the item's flag on every bind, so a reused row never
                // keeps the state of the item it showed before.
                holder.checkBoxCustom.setChecked(listData.get(position).getChecked());
                System.out.println(listData.get(position).getUser()+ "  >> "+ listData.get(position).getChecked());
                try {
                    // A new helper is created and opened for `ServiceData.user` on every bind, and
                    // it is closed again before the click handler is set.
                    DatabaseHelper DBWrite = new DatabaseHelper(context.getApplicationContext());

                    DBWrite.openDataBase(ServiceData.user);

                    Cursor loadimagex = DBWrite.getContactByUser(listData.get(position).getUser().trim());
                    if (loadimagex.moveToFirst()) {
                        // Every matching contact row is visited, and each one overwrites the
                        // image, so the last row's photo is the one that stays.
                        while (loadimagex.isAfterLast() == false) {
                            try {
                                // Column 14 of the contact row is treated as a file path to the
                                // photo.
                                File imgFile = new File(loadimagex.getString(14));
                                if (imgFile.exists()) {
                                    System.out.println("FIlenya foto contact exist ");
                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                    Bitmap myBitmap = null;
                                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    myBitmap = BitmapFactory.decodeFile(loadimagex.getString(14));
                                    holder.imageProfile.setImageBitmap(myBitmap);
                                } else {
                                    System.out.println("FIlenya foto Contact NOT exist ");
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
                } catch (Exception er) {
                    try {
                        holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.no_profil));
                    } catch (Exception er1) {
                        return convertView;
                    }
                }

                // The handler is set again on every bind, so a reused view acts on the position it
                // shows now and not on an older one.
                holder.layoutCustomCOntact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A checked item is unchecked and removed from the member strings, and an
                        // unchecked one is checked and added.
                        if(listData.get(position).getChecked()){
                            listData.get(position).setChecked(false);
                            System.out.println(listData.get(position).getUser()+ " Dklik position "+ position + " >> false");
                            System.out.println("Replace Some body "+listData.get(position).getUser());
                            // Removal strips the whole entry, the user name followed by ", ", from
                            // the member string, as it was added; a name that ends another stays.
                            CreateGroupChat.peopleGroup = (", " + CreateGroupChat.peopleGroup).replace(", " + listData.get(position).getUser() + ", ", ", ").substring(2);
                            try {
                                // This is the same removal on the other screen's string; any
                                // exception here is ignored, so the `CreateGroupChat` update still
                                // holds.
                                AddingPersonGroupChat.peopleGroup = (", " + AddingPersonGroupChat.peopleGroup).replace(", " + listData.get(position).getUser() + ", ", ", ").substring(2);
                            }catch (Exception er){}
                            System.out.println(">>> "+CreateGroupChat.peopleGroup);
                            // Redraws all rows so the checkbox follows the flag that was just
                            // changed.
                            notifyDataSetChanged();
                        }
                        else{
                            listData.get(position).setChecked(true);
                            System.out.println(listData.get(position).getUser()+ " Dklik position "+ position + " >> true ");


                            // "kosong" marks a selection with no members, so the first pick
                            // replaces it instead of being appended to it.
                            if(CreateGroupChat.peopleGroup.equals("kosong")){
                                CreateGroupChat.peopleGroup = listData.get(position).getUser() + ", ";

                            }
                            else{
                                // Each entry ends with ", ", which the removal above depends on to
                                // find whole entries.
                                CreateGroupChat.peopleGroup =  CreateGroupChat.peopleGroup + listData.get(position).getUser() + ", ";
                            }
                            // Any failure while updating `AddingPersonGroupChat` is ignored, so
                            // the selection made on `CreateGroupChat` is not affected.
                            try {
                                if(AddingPersonGroupChat.peopleGroup.equals("kosong")){
                                    AddingPersonGroupChat.peopleGroup = listData.get(position).getUser() + ", ";

                                }
                                else{
                                    AddingPersonGroupChat.peopleGroup =  AddingPersonGroupChat.peopleGroup + listData.get(position).getUser() + ", ";
                                }
                            }catch (Exception er){}
                            notifyDataSetChanged();
                            System.out.println("Yang dipilih sama "+ CreateGroupChat.peopleGroup);

                        }


                    }
                });
            }
            catch (Exception er){

            }
            return convertView;
        }
    }

    /**
     * Holds the row's child views in the row's tag so that reused rows skip `findViewById`.
     */
    static class ViewHolder {
        public TextView textUser;
        public CircleImageView imageProfile;
        public LinearLayout layoutCustomCOntact;
        public CheckBox checkBoxCustom;
    }
}
