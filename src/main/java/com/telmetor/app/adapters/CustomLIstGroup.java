/*
 * An adapter lists group conversations, each row showing chat text, user name and a picture taken
 * from its item, and turns row gestures into actions. A tap opens the Chating screen for that
 * conversation. A long press asks for confirmation, then runs removeCOnversation, which asks the
 * web service to remove the conversation and, on success, deletes its local chat table and
 * conversation record. After that, loadAdapterGroupChat rebuilds the item list from the local
 * database's meeting conversations and installs a fresh adapter on
 * StandardAppBarFragment.listGroup. Both tasks depend on static state in ServiceData and
 * ServiceConnect: the user's database name, the token and the connection flag.
 */
package com.telmetor.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.fragments.StandardAppBarFragment;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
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
import org.json.JSONObject;

public class CustomLIstGroup extends BaseAdapter {
	
	/**
	 * Holds the caller's list by reference; getCount, getItem and every listener index into it by
	 * row position.
	 */
	private ArrayList<NewsItemGroup> listData;
	private LayoutInflater layoutInflater;
	/**
	 * Kept as an Activity so tasks can start screens and show dialogs; the constructor's cast
	 * throws ClassCastException if it is given a Context that is not an Activity.
	 */
	final Activity context;
	
	
	public CustomLIstGroup(Context context, ArrayList<NewsItemGroup> listData) {
		this.listData = listData;
		this.context = ((Activity)context); 
		layoutInflater = LayoutInflater.from(context);
		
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
		// Row ids are just positions, so an id does not follow an item if the list changes order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// only run when a row is first inflated.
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

		try{
			holder.textChat.setText(listData.get(position).getChat());
			holder.AccountChat.setText(listData.get(position).getUser());
			holder.imageProfile.setImageBitmap(listData.get(position).getPicture());

			// Listeners are set again on every bind, so a recycled row acts on its current
			// position rather than the one it was first inflated for.
			holder.layoutUtama.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent pindah = new Intent(context, Chating.class);
						// NEW_TASK lets the activity start through this context even when it is
						// used outside an activity task.
						pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						pindah.putExtra("ID", listData.get(position).getConverID());
						pindah.putExtra("user", listData.get(position).getUser());
						// The "type" extra marks the conversation as a group for the Chating
						// screen, alongside its ID and user name.
						pindah.putExtra("type", "group");
						
						context.startActivity(pindah);	
						
					}catch(Exception er){
						System.out.println("Errrroorrr knpa ya "+er.getMessage());
					}

				}
			});
			holder.layoutUtama.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

					// set title
					alertDialogBuilder.setTitle("Delete");

					// set dialog message
					try {
						alertDialogBuilder
								.setMessage("Delete Group...?")
								.setCancelable(false)
								.setPositiveButton("YES", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										try {
											// The delete request is sent only while stateConnect
											// equals 1; params go in the order removeCOnversation
											// reads them, with the token at index 0 and the
											// conversation ID at index 1.
											if (ServiceConnect.stateConnect == 1) {
												new removeCOnversation().execute(ServiceData.tokenUser,listData.get(position).getConverID());
											} else {
												Toast.makeText(context.getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
											}
										} catch (Exception er) {
										}


									}
								})
								.setNegativeButton("NO", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										dialog.cancel();
									}
								});
					} catch (Exception yg) {
						Toast.makeText(context.getApplicationContext(), "Error " + yg.getMessage(), Toast.LENGTH_LONG).show();
						System.out.println("Error " + yg.getMessage());
					}

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
					// Returning true consumes the long press, so the click listener does not also
					// fire and open the chat.
					return true;
				}
			});

		}catch(Exception e){

		}

		
		return convertView;
	}
	
	static class ViewHolder{
		public TextView AccountChat;
		public EmojiconTextView textChat;
		public FrameLayout layoutUtama;
		public CircleImageView imageProfile;
	}
	/**
	 * Runs on a background thread to rebuild the row items from local data, then hands them to a
	 * new adapter on the UI thread.
	 */
	private class loadAdapterGroupChat extends AsyncTask<String, Void, String> {

		ArrayList<NewsItemGroup> results;
		URL url;
		Bitmap[] gam;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				results = new ArrayList<NewsItemGroup>();
				DatabaseHelper db = new DatabaseHelper(context.getApplicationContext());
				db.openDataBase(ServiceData.user);
				// Getting all meeting conversations
				Cursor ge = db.getAllConversationsByType("meeting");
				System.out.println("Jumlah data Meeting" + ge.getCount());
				// One slot per cursor row, and y advances for every row, including ones whose
				// image load fails, so gam[y] always matches the current cursor row; failed rows
				// are just left out of results.
				gam = new Bitmap[ge.getCount()];

				int y = 0;
				if (ge.moveToFirst()) {
					do {
						try {
							// Column layout as read here: 0 is the conversation ID, 3 is the icon
							// URL, 4 is the user and 5 is the chat text.
							url = new URL(ge.getString(3));
							System.out.println("URL IMAGE ICON MEETING  " + url);

							// A blocking download of each icon; a response that BitmapFactory
							// cannot decode yields a null picture, while the row is still added.
							gam[y] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
							NewsItemGroup newsData = new NewsItemGroup();
							String utf = "";
							try {
								// Takes the stored text's ISO-8859-1 bytes and decodes them again
								// as UTF-8; if that throws, the row keeps an empty chat string.
								utf = new String(ge.getString(5).getBytes("ISO-8859-1"), "UTF-8");
							} catch (Exception er) {
								System.out.println("errorrrr " + er.getMessage());
							}
							System.out.println("testtssss " + utf);
							newsData.setChat(utf);
							newsData.setConverID(ge.getString(0));
							newsData.setPicture(gam[y]);
							newsData.setUser(ge.getString(4));
							results.add(newsData);
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
							System.out.println("erro load image " + e1.getMessage());
						} catch (IOException e2) {
							e2.printStackTrace();
							System.out.println("erro load image kedua " + e2.getMessage());
						}
						y++;
					} while (ge.moveToNext());

				}
				ge.close();
				db.close();
			}catch(Exception e){

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Replaces the list's adapter with a new one over the fresh items, instead of
				// changing this adapter's listData.
				StandardAppBarFragment.listGroup.setAdapter(new CustomLIstGroup(context, results));
			} catch (Exception gh) {
				System.out.println("Errrro code 456 " + gh.getMessage());
			}

		}
	}
	/**
	 * Deletes a conversation first on the server, then locally; it reports its outcome through the
	 * result field, which onPostExecute reads, because doInBackground always returns null.
	 */
	private class removeCOnversation extends AsyncTask<String, Void, String> {
		String donlot,versi,result,Resultcek;
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
        /* Creating URL Connecting */
				DefaultHttpClient httpClient = new DefaultHttpClient();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
				// Only the conversation ID (params[1]) goes in the query; the token is sent
				// separately as a header.
				nameValuePairs.add(new BasicNameValuePair("cid", params[1]));

				String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

				// For example, a cid of "ab-12" gives webservice +
				// "api/v1/removeConversation?cid=ab-12", with URLEncodedUtils escaping any
				// reserved characters.
				HttpGet httGet = new HttpGet(SplashActivity.webservice+"api/v1/removeConversation" + "?" + paramString);
				System.out.println(SplashActivity.webservice+"api/v1/removeConversation" + "?" + paramString);
				// The token is sent exactly as stored, with no scheme prefix added.
				httGet.addHeader("Authorization", params[0]);
				HttpResponse httpResponse = httpClient.execute(httGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

		/* Reading the response */
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				// readLine drops line breaks, so a multi-line JSON body is joined into one string
				// before parsing.
				while ((line = reader.readLine()) != null){
					sb.append(line);
				}



				is.close();
				json = sb.toString();
				System.out.println("hasil request " + json);
				jObj = new JSONObject(json);
				// If the "ok" key is missing or the body is not JSON, the exception goes to the
				// outer catch, which sets result to "false".
				result = jObj.getString("ok");
				if(result.equals("true")){
           /* Deleting on Local db
         ketika delete berhasil
         delete converntation dan table chat
            */
					try {

						DatabaseHelper db1 = new DatabaseHelper(context);
						db1.openDataBase(ServiceData.user);
						// The local table name is "chat_" plus the ID with hyphens turned into
						// underscores, for example "a1-b2" becomes "chat_a1_b2"; if a local step
						// fails, result becomes "false", so the list is not reloaded even though
						// the server already removed the conversation.
						db1.deleteTable("chat_"+params[1].replace("-","_"));
						db1.deleteConversationById(params[1]);
						db1.close();
					}catch(Exception er){
						System.out.println("Error delet "+er.getMessage());
						result = "false";
					}
				}else{
					result="false";
				}

				System.out.println("Hasil ok " + result);
				return null;
			}catch(Exception e){
				// Network, read or parse failures all end here, so result is never left null when
				// onPostExecute runs.
				Resultcek = "RTO";
				result = "false";

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String hasil) {

			try{
				// The list is reloaded only after a full server and local delete, and only if the
				// connection flag is still 1 at that moment.
				if(result.equals("true")){
					try {
						if(ServiceConnect.stateConnect == 1) {
							new loadAdapterGroupChat().execute();
						}else{
							Toast.makeText(context.getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
						}

					}catch(Exception er){
						System.out.println("Erro set Ulang "+er.getMessage());
					}
				}
			}catch(Exception k){
				System.out.println("Erro post excute balidate user "+k.getMessage());
			}

		}
	}
}
