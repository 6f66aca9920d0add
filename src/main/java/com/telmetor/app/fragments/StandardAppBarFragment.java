/*
 * Shows a screen with four tabs of lists, all read from a local database that DatabaseHelper opens
 * for ServiceData.user. onActivityCreated looks up the views and wires the toolbar, search and tab
 * clicks. It then posts a repeating task that rebuilds every list, so each list refreshes whether
 * or not its tab is visible. The direct-chat, speak and contact lists are queried and bound on the
 * calling thread. The group list goes through an AsyncTask that downloads one image per row before
 * binding on the UI thread. The ListView fields and the dialog builder are static, so every
 * instance of the fragment shares and overwrites them.
 */
package com.telmetor.app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.adapters.CustomLIstChat;
import com.telmetor.app.adapters.CustomLIstGroup;
import com.telmetor.app.adapters.CustomListSpeak;
import com.telmetor.app.adapters.CustomListSpeakContact;
import com.telmetor.app.adapters.NewsItemChat;
import com.telmetor.app.adapters.NewsItemContact;
import com.telmetor.app.adapters.NewsItemGroup;
import com.telmetor.app.adapters.NewsItemSpeak;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Each tab owns one content layout and one list. Each list is rebuilt by replacing its adapter
 * with a fresh one built from a new database query, so no list keeps state between refreshes.
 */
public class StandardAppBarFragment extends BaseFragment {
    private static final int AMOUNT_OF_DATA = 50;
    /**
     * These static fields are reassigned from the current view on every refresh, so they always
     * point at the most recently bound lists.
     */
    public static ListView listText;
    public static ListView listSpeak;
    public static ListView listGroup;
    public static ListView simpleListContact;
    TextView NameProfile;
    ImageView iconSearch, iconOption, imageCircle;
    TextView StatusProfile, text1, text2, text3, text4;
    LinearLayout layoutText, layoutSpeak, layoutGroup, layoutContact, layoutCircle, tab1, tab2, tab3, tab4, garis1, garis2, garis3, garis4;
    /**
     * Replaced with a new builder for the current activity each time the direct-chat list
     * refreshes.
     */
    public static AlertDialog.Builder alertDialogBuilder;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * ping's refreshes run on that thread.
     */
    Handler handler = new Handler();
    Bitmap[] gambMObil;
    /**
     * Assigned once in onActivityCreated. It is read inside its own run method so that it can
     * repost itself.
     */
    Runnable ping=null;

    Bitmap[] photoContact;

    /**
     * Factory with no arguments. All state is set up later, in onActivityCreated, once the view
     * exists.
     */
    public static StandardAppBarFragment newInstance() {
        return new StandardAppBarFragment();
    }

    /**
     * Runs after the view is inflated, because every findViewById here goes through getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView drawerButton = (ImageView) getView().findViewById(R.id.imageOpen);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDrawerActivity().openDrawer();
            }
        });

        // These two bars are final because the search, back and tab listeners capture them. The
        // normal bar and the search bar swap visibility.
        final LinearLayout linearNormal = (LinearLayout) getView().findViewById(R.id.linearNormal);
        final LinearLayout linearSearch = (LinearLayout) getView().findViewById(R.id.linearSearch);
        layoutText = (LinearLayout) getView().findViewById(R.id.layoutText);
        layoutSpeak = (LinearLayout) getView().findViewById(R.id.layoutSpeak);
        layoutGroup = (LinearLayout) getView().findViewById(R.id.layoutTextGroup);
        layoutContact = (LinearLayout) getView().findViewById(R.id.layoutTextContact);
        layoutCircle = (LinearLayout) getView().findViewById(R.id.layoutPlusCircle);
        tab1 = (LinearLayout) getView().findViewById(R.id.tab1);
        tab2 = (LinearLayout) getView().findViewById(R.id.tab2);
        tab3 = (LinearLayout) getView().findViewById(R.id.tab3);
        tab4 = (LinearLayout) getView().findViewById(R.id.tab4);
        imageCircle = (ImageView) getView().findViewById(R.id.imageCirclePlus);

        iconSearch = (ImageView) getView().findViewById(R.id.iconSearch);
        iconOption = (ImageView) getView().findViewById(R.id.iconOption);

        text1 = (TextView) getView().findViewById(R.id.text1);
        text2 = (TextView) getView().findViewById(R.id.text2);
        text3 = (TextView) getView().findViewById(R.id.text3);
        text4 = (TextView) getView().findViewById(R.id.text4);

        garis1 = (LinearLayout) getView().findViewById(R.id.garis1);
        garis2 = (LinearLayout) getView().findViewById(R.id.garis2);
        garis3 = (LinearLayout) getView().findViewById(R.id.garis3);
        garis4 = (LinearLayout) getView().findViewById(R.id.garis4);

        NameProfile = (TextView) getView().findViewById(R.id.NameProfile);

        // The icon font goes on the four tab labels. ServiceData.IDConversationActive is cleared
        // only if the font loads and all four setTypeface calls succeed; any exception skips the
        // rest of this block.
        try {
            Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/speakfonticon.ttf");
            text1.setTypeface(iconFont);
            text2.setTypeface(iconFont);
            text3.setTypeface(iconFont);
            text4.setTypeface(iconFont);
            ServiceData.IDConversationActive = null;
        } catch (Exception er) {
        }

        // The options icon does nothing except show a toast.
        iconOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(getActivity().getApplicationContext(), "Sorry not supported for now", Toast.LENGTH_LONG).show();
                } catch (Exception er) {
                    System.out.println("Errrrorr [as icon option menu " + er.getMessage());
                }
            }
        });

        try {

            // Opening search hides the normal bar. Every time the icon is tapped, the back button
            // gets a fresh click listener and the search field gets a fresh TextWatcher.
            iconSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearNormal.setVisibility(View.GONE);
                    linearSearch.setVisibility(View.VISIBLE);
                    final EditText editSearch = (EditText) getView().findViewById(R.id.editSearch);
                    ImageView back = (ImageView) getView().findViewById(R.id.back);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linearNormal.setVisibility(View.VISIBLE);
                            linearSearch.setVisibility(View.GONE);
                        }
                    });

                    editSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            System.out.println("Mulai 1");
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            System.out.println("Mulai 2");
                        }

                        // Each edit reloads the contact list filtered by the whole current text.
                        // Any text other than the literal "semua" is sent to the username-like
                        // query. Typing exactly "semua" shows every contact. Exceptions from
                        // setListContact are not caught here.
                        @Override
                        public void afterTextChanged(Editable s) {
                            System.out.println("Ambil  " + editSearch.getText().toString());
                            setListContact(editSearch.getText().toString());

                        }
                    });

                }
            });
        } catch (Exception er) {
        }

        // Refreshes all lists and reschedules itself every 10 seconds
        ping = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the work starts, so a refresh that throws still
                // repeats 10 seconds later. Each tick starts a new group AsyncTask. It also resets
                // the contact list to "semua", which replaces any search results that are showing.
                handler.postDelayed(ping, 10000);
                try {
                    setListText();
                    setListSpeak();
                    setListGroup();
                    setListContact("semua");
                } catch (Exception er) {
                    System.out.println("Errorrr handler pas ping keluar >>>>>>>> " + er.getMessage());
                }
            }
        };
        // The first refresh is posted right away, not after the 10 second delay.
        handler.post(ping);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab handler follows the same pattern. All labels are reset to the
                // unselected colour. Exactly one content layout is shown. The tapped tab and its
                // underline (garis) are highlighted and the others are cleared. Search mode
                // is closed.
                text1.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text2.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text3.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text4.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                // Tab one shows layoutSpeak, not layoutText, and hides the search icon.
                NameProfile.setText("Speak Avatar");
                layoutText.setVisibility(View.GONE);
                layoutSpeak.setVisibility(View.VISIBLE);
                layoutGroup.setVisibility(View.GONE);
                layoutContact.setVisibility(View.GONE);
                layoutCircle.setVisibility(View.GONE);
                imageCircle.setVisibility(View.GONE);
                iconSearch.setVisibility(View.GONE);
                tab1.setBackgroundResource(R.color.abuMenuBawahChecked);
                tab2.setBackgroundColor(Color.TRANSPARENT);
                tab3.setBackgroundColor(Color.TRANSPARENT);
                tab4.setBackgroundColor(Color.TRANSPARENT);
                // The list is reloaded before the bars are swapped. If setListSpeak throws, the
                // search bar stays in whatever state it had.
                try {
                    setListSpeak();
                    linearNormal.setVisibility(View.VISIBLE);
                    linearSearch.setVisibility(View.GONE);
                } catch (Exception er) {
                }
                garis1.setBackgroundResource(R.color.biru_primary);
                garis2.setBackgroundColor(Color.TRANSPARENT);
                garis3.setBackgroundColor(Color.TRANSPARENT);
                garis4.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text2.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text3.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text4.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                // Tab two shows layoutText, which holds the direct-chat list.
                NameProfile.setText("Speak Chat");
                layoutText.setVisibility(View.VISIBLE);
                layoutSpeak.setVisibility(View.GONE);
                layoutGroup.setVisibility(View.GONE);
                layoutCircle.setVisibility(View.GONE);
                imageCircle.setVisibility(View.GONE);
                layoutContact.setVisibility(View.GONE);
                iconSearch.setVisibility(View.GONE);
                tab2.setBackgroundResource(R.color.abuMenuBawahChecked);
                tab1.setBackgroundColor(Color.TRANSPARENT);
                tab3.setBackgroundColor(Color.TRANSPARENT);
                tab4.setBackgroundColor(Color.TRANSPARENT);

                try {
                    setListText();
                    linearNormal.setVisibility(View.VISIBLE);
                    linearSearch.setVisibility(View.GONE);
                } catch (Exception er) {
                }

                garis1.setBackgroundColor(Color.TRANSPARENT);
                garis2.setBackgroundResource(R.color.biru_primary);
                garis3.setBackgroundColor(Color.TRANSPARENT);
                garis4.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group tab shows layoutCircle and imageCircle, the entry point for
                // creating a group.
                NameProfile.setText("Speak Group");
                text1.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text2.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text3.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text4.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                layoutText.setVisibility(View.GONE);
                layoutSpeak.setVisibility(View.GONE);
                layoutGroup.setVisibility(View.VISIBLE);
                layoutCircle.setVisibility(View.VISIBLE);
                imageCircle.setVisibility(View.VISIBLE);
                layoutContact.setVisibility(View.GONE);
                iconSearch.setVisibility(View.GONE);
                tab3.setBackgroundResource(R.color.abuMenuBawahChecked);
                tab2.setBackgroundColor(Color.TRANSPARENT);
                tab1.setBackgroundColor(Color.TRANSPARENT);
                tab4.setBackgroundColor(Color.TRANSPARENT);
                garis1.setBackgroundColor(Color.TRANSPARENT);
                garis2.setBackgroundColor(Color.TRANSPARENT);
                garis3.setBackgroundResource(R.color.biru_primary);
                garis4.setBackgroundColor(Color.TRANSPARENT);

                // setListGroup only starts an AsyncTask, so the bars switch at once, before the
                // group rows arrive.
                try {
                    setListGroup();
                    linearNormal.setVisibility(View.VISIBLE);
                    linearSearch.setVisibility(View.GONE);
                } catch (Exception er) {
                }
            }
        });

        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact tab is the only one that shows the search icon. It starts from the
                // full list by passing "semua".
                NameProfile.setText("Speak Contact");
                text1.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text2.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text3.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                text4.setTextColor(getResources().getColor(R.color.abuMenuBawah));
                layoutContact.setVisibility(View.VISIBLE);
                iconSearch.setVisibility(View.VISIBLE);
                layoutText.setVisibility(View.GONE);
                layoutSpeak.setVisibility(View.GONE);
                layoutGroup.setVisibility(View.GONE);
                layoutCircle.setVisibility(View.GONE);
                imageCircle.setVisibility(View.GONE);
                tab4.setBackgroundResource(R.color.abuMenuBawahChecked);
                tab2.setBackgroundColor(Color.TRANSPARENT);
                tab3.setBackgroundColor(Color.TRANSPARENT);
                tab1.setBackgroundColor(Color.TRANSPARENT);

                System.out.println("DKLIK SPEAK CONTACT ");

                try {
                    setListContact("semua");
                    linearNormal.setVisibility(View.VISIBLE);
                    linearSearch.setVisibility(View.GONE);
                } catch (Exception er) {
                }

                garis1.setBackgroundColor(Color.TRANSPARENT);
                garis2.setBackgroundColor(Color.TRANSPARENT);
                garis3.setBackgroundColor(Color.TRANSPARENT);
                garis4.setBackgroundResource(R.color.biru_primary);

            }
        });

        // Reachable only while the group tab is selected, because the other tabs hide imageCircle.
        imageCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pindah = new Intent(getActivity(), CreateGroupChat.class);
                startActivity(pindah);
            }
        });
    }



    /**
     * Binds the direct conversations to R.id.simpleList. Any exception, including a missing view
     * or activity, is logged and swallowed, so the list simply keeps its previous adapter.
     */
    public void setListText() {
        try {
            ArrayList<NewsItemChat> image_details = getListDataText();
            listText = (ListView) getView().findViewById(R.id.simpleList);
            listText.setAdapter(new CustomLIstChat(getActivity().getApplicationContext(), image_details));
            System.out.println("Selesai set Adapyternya text brooo ");
            // The builder is refreshed here, after the adapter is set, so it is created only when
            // the list refresh gets this far.
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        } catch (Exception er) {
            System.out.println("errorrr disetListText  " + er.getMessage());
        }
    }

    /**
     * Returns one item per conversation of type "direct". Column 0 is the conversation id, column
     * 2 the user and column 5 the message text. On any failure outside the per-row text decoding
     * it returns null instead of a list.
     */
    public ArrayList<NewsItemChat> getListDataText() {
        ArrayList<NewsItemChat> results = new ArrayList<NewsItemChat>();
        try {

            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor ge = db.getAllConversationsByType("direct");
            System.out.println("Jumlah data chat Text > " + ge.getCount());
            int y = 0;

            // moveToFirst returns false for an empty cursor, so no rows produce an empty list
            // rather than null.
            if (ge.moveToFirst()) {
                do {

                    System.out.println("1. People in chat user >> " + ge.getString(2) + " " + ge.getString(0) + " " + ge.getString(5));
                    NewsItemChat newsData = new NewsItemChat();
                    String utf = "";

                    try {
                        // The text is re-encoded as ISO-8859-1 bytes and decoded as UTF-8. This
                        // recovers UTF-8 text that was read as Latin-1; for example "Ã©" becomes
                        // the byte pair C3 A9 and then "é". If the column is null, the exception
                        // is logged and the row keeps an empty string.
                        utf = new String(ge.getString(5).getBytes("ISO-8859-1"), "UTF-8");
                    } catch (Exception er) {
                        System.out.println("errorrrr " + er.getMessage());
                    }
                    System.out.println(ge.getString(2) + "  >>> " + utf);
                    newsData.setChat(utf);
                    newsData.setConverID(ge.getString(0));
                    newsData.setUser(ge.getString(2));
                    results.add(newsData);

                    y++;
                } while (ge.moveToNext());
            }
            ge.close();
            db.close();
            return results;
        } catch (Exception er) {
            System.out.println("Erro di getListDataText  " + er.getMessage());
        }

        return null;
    }

    /**
     * Nothing is caught here, so exceptions reach the caller. The ping runnable and the tab-one
     * handler catch them; a null from getListDataSpeak is passed straight to the adapter.
     */
    private void setListSpeak() {
        ArrayList<NewsItemSpeak> image_details = getListDataSpeak();
        listSpeak = (ListView) getView().findViewById(R.id.simpleListSpeak);
        listSpeak.setAdapter(new CustomListSpeak(getActivity(), image_details));

    }

    /**
     * Uses the same "direct" query and columns as getListDataText (0 id, 2 user, 5 re-decoded
     * text) but builds NewsItemSpeak rows for the speak adapter.
     */
    public ArrayList<NewsItemSpeak> getListDataSpeak() {

        ArrayList<NewsItemSpeak> results = new ArrayList<NewsItemSpeak>();
        try {

            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor ge = db.getAllConversationsByType("direct");
            System.out.println("Jumlah data " + ge.getCount());
            int y = 0;

            if (ge.moveToFirst()) {
                do {
                    System.out.println(" User dalam chat " + ge.getString(2));
                    NewsItemSpeak newsData = new NewsItemSpeak();

                    String utf = "";
                    try {
                        utf = new String(ge.getString(5).getBytes("ISO-8859-1"), "UTF-8");
                    } catch (Exception er) {
                        System.out.println("errorrrr " + er.getMessage());
                    }
                    newsData.setChat(utf);
                    newsData.setConverID(ge.getString(0));
                    newsData.setUser(ge.getString(2));
                    results.add(newsData);
                    y++;
                } while (ge.moveToNext());
            }

            ge.close();
            db.close();
            return results;
        } catch (Exception er) {
            System.out.println("Erro di getListDataSpeak " + er.getMessage());
        }

        return null;
    }

    /**
     * A new task is started on every call, so rapid refreshes can run several downloads at once.
     * Whichever finishes last sets the adapter.
     */
    private void setListGroup() {
        new loadAdapterGroupChat().execute();
    }

    /**
     * Reads "meeting" conversations with the same columns as the direct lists. It takes each
     * picture from ServiceData.fotoTextChat by row position.
     */
    public ArrayList<NewsItemChat> getListDataGroup() {

        ArrayList<NewsItemChat> results = new ArrayList<NewsItemChat>();
        try {

            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor ge = db.getAllConversationsByType("meeting");
            System.out.println("Jumlah data " + ge.getCount());
            int y = 0;

            if (ge.moveToFirst()) {
                do {
                    System.out.println("User dalam Group " + ge.getString(2));
                    NewsItemChat newsData = new NewsItemChat();


                    String utf = "";
                    try {
                        utf = new String(ge.getString(5).getBytes("ISO-8859-1"), "UTF-8");
                    } catch (Exception er) {
                        System.out.println("errorrrr " + er.getMessage());
                    }
                    newsData.setChat(utf);
                    newsData.setConverID(ge.getString(0));

                    // The picture is chosen by cursor position y. If fotoTextChat has fewer
                    // entries than the cursor has rows, the index exception reaches the outer
                    // catch and the method returns null.
                    newsData.setPicture(ServiceData.fotoTextChat[y]);
                    newsData.setUser(ge.getString(2));
                    results.add(newsData);

                    y++;
                } while (ge.moveToNext());
            }

            ge.close();
            db.close();

            return results;
        } catch (Exception er) {
            System.out.println("Erro di getListDataGroup " + er.getMessage());
        }

        return null;
    }

    /**
     * Rebuilds the contact list for the given query. Exceptions are not caught here: the ping
     * runnable and the contact tab catch them, and the search watcher does not.
     */
    public void setListContact(String query) {

        System.out.println("MMMMMM Masuk ke list Contact");

        ArrayList<NewsItemContact> image_details = getListDataContact(query);
        simpleListContact = (ListView) getView().findViewById(R.id.simpleListSpeakContact);
        simpleListContact.setAdapter(new CustomListSpeakContact(getActivity(), image_details));

    }

    /**
     * The literal "semua" selects every contact, and any other string goes to the username-like
     * query. A null query throws at equals, which the catch turns into a null result.
     */
    public ArrayList<NewsItemContact> getListDataContact(String query) {

        ArrayList<NewsItemContact> results = new ArrayList<NewsItemContact>();
        try {

            DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
            db.openDataBase(ServiceData.user);
            Cursor ge;
            if (query.equals("semua")) {
                ge = db.getAllContact();
            } else {
                ge = db.getAllContactLikeUsername(query);
            }
            System.out.println("Jumlah data Contact " + ge.getCount());
            int y = 0;

            if (ge.moveToFirst()) {
                do {
                    NewsItemContact newsData = new NewsItemContact();
                    System.out.println(y + " LIST CONTACT user " + ge.getString(7) + " " + ge.getString(9) + " " + ge.getString(8));
                    System.out.println(y + " LIST CONTACT Status >> " + ge.getString(12));
                    System.out.println(y + " LIST CONTACT URL  " + ge.getString(14));
                    // Only column 0 (user) and column 12 (status) go into the item. Columns 7, 8,
                    // 9 and 14 are only logged.
                    newsData.setUser(ge.getString(0));
                    newsData.setStatus(ge.getString(12));
                    results.add(newsData);

                    y++;
                } while (ge.moveToNext());
            }
            ge.close();
            db.close();
            return results;
        } catch (Exception er) {
            System.out.println("Erro di getListData CONTACT " + er.getMessage());
        }
        return null;
    }

    /**
     * Supplies the title string resource to BaseFragment.
     */
    @Override
    protected int getTitle() {
        return R.string.standard_app_bar_menu_title;
    }

    /**
     * Returning false reports that this fragment has no custom toolbar.
     */
    @Override
    public boolean hasCustomToolbar() {
        return false;
    }

    /**
     * Layout inflated for this fragment. Every id looked up in this class must exist in it.
     */
    @Override
    protected int getLayout() {
        return R.layout.standard_app_bar_fragment;
    }

    /**
     * Loads group rows off the UI thread, because each row needs a network image download. results
     * and gam are written in doInBackground and read in onPostExecute. AsyncTask runs that step on
     * the UI thread after the background work finishes.
     */
    private class loadAdapterGroupChat extends AsyncTask<String, Void, String> {
        ArrayList<NewsItemGroup> results ;
        Bitmap[] gam;
        URL url;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            try {
                 // results is created before anything else can fail, so onPostExecute always gets
                 // a list, possibly empty, never null.
                 results = new ArrayList<NewsItemGroup>();

                DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
                db.openDataBase(ServiceData.user);
                Cursor ge = db.getAllConversationsByType("meeting");
                System.out.println("Jumlah data Meeting" + ge.getCount());
                // One slot per cursor row. y advances even for rows that are skipped, so gam[y]
                // always matches the row's cursor position.
                gam = new Bitmap[ge.getCount()];
                int y = 0;

                if (ge.moveToFirst()) {
                    do {
                        try {
                            // Column 3 holds the image URL and is downloaded synchronously.
                            // decodeStream may return null for data it cannot decode, and that
                            // null is stored as the picture.
                            url = new URL(ge.getString(3));
                            gam[y] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            NewsItemGroup newsData = new NewsItemGroup();
                            String utf = "";

                            try {
                                // Group rows read text from column 9 and the user from column 4,
                                // unlike the direct-chat lists that use columns 5 and 2. The text
                                // gets the same ISO-8859-1 to UTF-8 re-decoding.
                                utf = new String(ge.getString(9).getBytes("ISO-8859-1"), "UTF-8");
                            } catch (Exception ere) {
                                System.out.println("errorrrr " + ere.getMessage());
                            }
                            System.out.println("testtssss " + utf);
                            newsData.setChat(utf);
                            newsData.setConverID(ge.getString(0));
                            newsData.setPicture(gam[y]);
                            newsData.setUser(ge.getString(4));
                            results.add(newsData);

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            System.out.println("erro load image " + e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            System.out.println("erro load image kedua " + e.getMessage());
                        }
                        y++;
                    } while (ge.moveToNext());
                }
                ge.close();
                db.close();

            } catch (Exception er) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            try {

                   listGroup = (ListView) getView().findViewById(R.id.simpleListGroup);
                listGroup.setAdapter(new CustomLIstGroup(getActivity(), results));

            } catch (Exception gh) {
                System.out.println("Errrro code 456 " + gh.getMessage());
            }

        }

        /**
         * This runs only if publishProgress is called, and doInBackground never calls it.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            System.out.println("masih prosess");
        }
    }
}
