/*
 * Fragment for the contact tab. onActivityCreated loads the signed-in user row from the local
 * database, binds the two profile text views and gives the contact RecyclerView a vertical
 * LinearLayoutManager. Each private helper opens the database named by user, walks one table from
 * its first to its last row and copies a single column into an array sized by the row count; it
 * returns null if anything throws. The helpers depend on onActivityCreated having set user first.
 * getTitle, hasCustomToolbar and getLayout are overrides that return the tab title string, true
 * and the layout resource.
 */
package com.telmetor.app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

public class ContactActivity extends BaseFragment{
    String user, token, avatarId;
    TextView NameProfileContact, StatusProfileContact;

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    public static ContactActivity newInstance() {
        return new ContactActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Lookup errors are swallowed; user then stays null, and null is what the helpers pass to
        // openDataBase.
        try {
            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor am = db.getUser();
            // With several user rows, the last row's values remain.
            if (am.moveToFirst()) {
                do {
                    user = am.getString(0);
                    token = am.getString(4);
                    avatarId = am.getString(5);
                } while (am.moveToNext());
            }
            am.close();
            db.close();
        } catch (Exception er) {

        }


        // getView is available here because onActivityCreated runs after the fragment's view is
        // created.
        NameProfileContact = (TextView) getView().findViewById(R.id.NameProfileContact);
        StatusProfileContact = (TextView) getView().findViewById(R.id.StatusProfileContact);
        // Looked up from the activity rather than from this fragment's view, so the id must exist
        // in the hosting activity's view hierarchy.
        RecyclerView recyclerView = (RecyclerView) ButterKnife.findById(getActivity(), R.id.simpleListContact);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(llm);
    }

    @NonNull
    private String[] getDataMessageContact() {
        String[] ss = null;
        try {
            System.out.println("masuk ke getData");
            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(user);
            Cursor ge = db.getAllContact();

            System.out.println("Jumlah data " + ge.getCount());
            ss = new String[ge.getCount()];
            int y = 0;
            if (ge.moveToFirst()) {
                do {


                    ss[y] = ge.getString(5);
                    y++;
                } while (ge.moveToNext());

            }
            db.close();

        } catch (Exception er) {
            System.out.println("Error " + er.getMessage());
            ss = null;
        }
        return ss;
    }

    @NonNull
    private String[] getCellPhone() {
        String[] ss = null;
        try {
            System.out.println("masuk ke getData");
            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(user);
            Cursor ge = db.getAllConversations();

            System.out.println("Jumlah data " + ge.getCount());
            ss = new String[ge.getCount()];
            int y = 0;
            if (ge.moveToFirst()) {
                do {


                    ss[y] = ge.getString(3);
                    y++;
                } while (ge.moveToNext());

            }
            db.close();

        } catch (Exception er) {
            System.out.println("Error " + er.getMessage());
            ss = null;
        }
        return ss;
    }

    @NonNull
    private String[] getDataUserContact() {
        String[] ss = null;
        try {
            System.out.println("masuk ke getData");
            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(user);
            Cursor ge = db.getAllContact();

            System.out.println("Jumlah data " + ge.getCount());
            ss = new String[ge.getCount()];
            int y = 0;
            if (ge.moveToFirst()) {
                do {


                    ss[y] = ge.getString(0);
                    System.out.println(ge.getString(0));
                    y++;
                } while (ge.moveToNext());

            }
            db.close();


        } catch (Exception er) {
            System.out.println("Error " + er.getMessage());
            ss = null;
        }
        return ss;
    }

    @NonNull
    private String[] getProfilePicture() {
        String[] ss = null;
        try {
            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(user);


            Cursor ge = db.getAllContact();

            System.out.println("Jumlah data " + ge.getCount());
            ss = new String[ge.getCount()];
            int y = 0;
            if (ge.moveToFirst()) {
                do {

                    ss[y] = ge.getString(14);


                    y++;
                } while (ge.moveToNext());
            }
            db.close();

        } catch (Exception er) {
            System.out.println("Error " + er.getMessage());
            ss = null;
        }
        return ss;
    }

    /**
     * Column 0 of each conversation row; it walks the same query as getCellPhone, so when the
     * table does not change between the two calls, index i of both arrays refers to the same
     * conversation.
     */
    private String[] getIdConversation() {
        String[] ss = null;
        try {
            System.out.println("masuk ke getData");
            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(user);
            Cursor ge = db.getAllConversations();

            System.out.println("Jumlah data " + ge.getCount());
            ss = new String[ge.getCount()];
            int y = 0;
            if (ge.moveToFirst()) {
                do {


                    ss[y] = ge.getString(0);
                    y++;
                } while (ge.moveToNext());

            }
            db.close();

        } catch (Exception er) {
            System.out.println("Error " + er.getMessage());
            ss = null;
        }
        return ss;
    }

    @Override
    protected int getTitle() {
        // String resource used as this tab's title.
        return R.string.tab_contact;
    }

    @Override
    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_contact;
    }
}
