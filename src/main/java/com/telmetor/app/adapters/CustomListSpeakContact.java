/*
 * Adapter for a contact list. Each row shows a contact's user and status from a list of
 * NewsItemContact items, then looks the contact up in the per-user local database (opened with
 * ServiceData.user) to swap in a stored display name and photo. Tapping a row opens a
 * chat-or-speak dialog: if a local conversation with that user exists, Chating or Speak opens with
 * its id; otherwise, when ServiceConnect.stateConnect is 1, an AsyncTask posts to the web service,
 * stores the returned conversation and then opens the screen. A long press opens a delete
 * confirmation whose task calls the service, deletes the local row and rebuilds the adapter on
 * StandardAppBarFragment.simpleListContact from getListDataContact. Every dialog is kept in the
 * one dialog field, so each dismiss acts on the dialog built most recently.
 */
package com.telmetor.app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.fragments.Speak;
import com.telmetor.app.fragments.StandardAppBarFragment;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class CustomListSpeakContact extends BaseAdapter {
/**
 * Items in row order, kept by reference from the caller; every position used by getView and the
 * click handlers indexes into this list.
 */
private ArrayList<NewsItemContact> listData;
/**
 * Set each time the tap dialog is built, so it refers to the layout in the most recently opened
 * dialog.
 */
LinearLayout linearCover;
private LayoutInflater layoutInflater;
/**
 * Shared by the tap dialog and the long-press dialog. A new dialog replaces the previous one here,
 * and the close, yes, no and button handlers dismiss whatever this field holds when they run.
 */
Dialog dialog;
/**
 * Used to open the database, build dialogs and intents, and start activities; the intents add
 * FLAG_ACTIVITY_NEW_TASK, so this need not be an Activity.
 */
final Context context;

public CustomListSpeakContact(Context context, ArrayList<NewsItemContact> listData) {
this.listData = listData;
this.context=context;
layoutInflater = LayoutInflater.from(context);
}

@Override
public int getCount() {
	// Returns 0 for a null list, because size() then throws and the empty catch leaves count at 0.
	// getListDataContact returns null on error, so this case can reach the adapter.
	int count=0;
	try{
		count=listData.size();
	}
	catch(Exception er){
		
	}		
return count;
}

@Override
public Object getItem(int position) {
return listData.get(position);
}

@Override
public long getItemId(int position) {
// The row position doubles as the id, so ids are not stable when the list changes.
return position;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
ViewHolder holder;
// A recycled row keeps its ViewHolder in the view tag, so layout_per_chat is inflated and its
// children are looked up only once per row view.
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

// The raw user and status are shown first. If the item cannot be read, the row is returned with
// only these views set, and no database lookup or click handlers are added.
try{

holder.textChat.setText(listData.get(position).getStatus());
System.out.println("SETETXT "+ listData.get(position).getStatus());
holder.AccountChat.setText(listData.get(position).getUser());
}
catch(Exception er){
	return convertView;
}

try{
	// A database is opened on every bind, once for each row that scrolls into view.
	DatabaseHelper db= new DatabaseHelper(context.getApplicationContext());
	db.openDataBase(ServiceData.user);
	Cursor am = db.getContactByUser(listData.get(position).getUser().trim());

	// Every matching contact row is visited, so the last row's name and photo win if there are
	// several. Column 7 must be longer than one character to be used: "Ann" gives column 7, 9 and
	// 8 joined by spaces, while "A" keeps the raw user.
	if (am.moveToFirst()) {
		do {   
			try{
				if(am.getString(7).length()>1)
				{
					holder.AccountChat.setText(am.getString(7)+" "+am.getString(9)+" "+am.getString(8));
				}
				else
				{
					holder.AccountChat.setText(listData.get(position).getUser());
				}
				// Column 14 holds a local photo path. A path with no file shows the no_profil
				// drawable, and a null path throws into the catch below, which does the same.
				File cek= new File(am.getString(14));
				if(cek.exists()){
			    	System.out.println("FIlenya foto exist ");
			    	BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			        Bitmap bitmap = BitmapFactory.decodeFile(am.getString(14)); 
			        holder.imageProfile.setImageBitmap(bitmap);
				}
				else{
					System.out.println("FIlenya foto NOT exist ");
					holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_profil));
				}
			}
			catch(Exception er){
				// Any failure while filling this contact falls back to the default photo. If even
				// that throws, the rethrow leaves the loop for the outer catch, which tries the
				// default again and returns the row bare if it fails.
				try{
				    holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_profil));
				    System.out.println("Error set Birmap "+ er.getMessage());
				}
				catch(Exception erro){
					// stop reading contacts and fall back to the default photo
					throw erro;
				}
			}

		} while (am.moveToNext());
	}
	am.close();
	db.close();
}
catch(Exception ee){
    // Reached when the database or cursor cannot be used, for example when the open or the lookup
    // throws.
    try{
    	holder.imageProfile.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_profil));
    }
    catch(Exception erro){
    	return convertView;
    }
}

try{
	// A final copy so the listener can read the row's current label. Each bind replaces both
	// listeners on layoutUtama, so a recycled row always acts on its newest position.
	final ViewHolder holder1=holder;
	
	holder.layoutUtama.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A new dialog is built on every tap; nothing from an earlier tap is reused.
			dialog= new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.pop_up_speak_or_chat);
		    Button buttonSpeakChat = (Button)dialog.findViewById(R.id.buttonSpeakChat) ;
		    Button buttonSpeakAvatar = (Button)dialog.findViewById(R.id.buttonSpeakAvatar) ;
		    TextView nameCOntact = (TextView)dialog.findViewById(R.id.nameCOntact) ;
		    TextView stateContact = (TextView)dialog.findViewById(R.id.stateContact) ;
		    TextView titlePop = (TextView)dialog.findViewById(R.id.titlePop) ;
		    TextView lastSendActivity = (TextView)dialog.findViewById(R.id.lastSendActivity) ;
		    linearCover = (LinearLayout)dialog.findViewById(R.id.linearCover) ;
		    CircleImageView image_profile = (CircleImageView)dialog.findViewById(R.id.image_profile) ;
		    ImageView close = (ImageView)dialog.findViewById(R.id.closePop) ;
		    ImageView avatarCOntact=(ImageView)dialog.findViewById(R.id.avatarCOntact);
		    //ImageProfile contact yang diklik
		    try{
		    	// The title shows the raw user, while the name shows the row's current label, cut
		    	// to 13 characters plus " ...". Example: "Alexander Graham Bell" (21 characters)
		    	// becomes "Alexander Gra ...".
		    	titlePop.setText(listData.get(position).getUser());
		    	String shortName="";
		    	if(holder1.AccountChat.getText().toString().length()>13){
		    		shortName=holder1.AccountChat.getText().toString().substring(0, 13)+" ...";
		    	}
		    	else
		    		shortName=holder1.AccountChat.getText().toString();
		    	System.out.println("Namanya ============= "+shortName);
		    	nameCOntact.setText(shortName);
		    	stateContact.setText(listData.get(position).getStatus());
	    		DatabaseHelper db= new DatabaseHelper(context.getApplicationContext());
	    		db.openDataBase(ServiceData.user);
	    		// Unlike the row lookup, the user is passed here without trim(), so a user with
	    		// surrounding spaces may match nothing and leave the dialog's defaults.
	    		Cursor am = db.getContactByUser(listData.get(position).getUser());
	    		if (am.moveToFirst()) {
	    			do { 
	    				System.out.println("Foto profilenya "+am.getString(14));
	    				System.out.println(" >>>> "+am.getString(4));
	    				// Column 4 holds the last-send timestamp. The literal text "null" hides
	    				// the line. A real SQL NULL makes equals throw, and the empty catch then
	    				// skips the photo and avatar for this dialog.
	    				if(am.getString(4).equals("null")){
	    					lastSendActivity.setVisibility(View.GONE);
	    				}
	    				else{
	    				    String conv=convertToHumanize(am.getString(4));
	    				    lastSendActivity.setText("Last send : "+conv);
	    				}
	    				// Column 14 is the profile photo and column 16 the avatar; a missing file
	    				// leaves the layout's default image in place.
	    				File cek= new File(am.getString(14));
	    				if(cek.exists()){
	    					BitmapFactory.Options options = new BitmapFactory.Options();
	    			        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    			        Bitmap bitmap = BitmapFactory.decodeFile(am.getString(14)); 
	    			        image_profile.setImageBitmap(bitmap);
		    			}	
	    				File cek1= new File(am.getString(16));
	    				if(cek1.exists()){
	    					BitmapFactory.Options options = new BitmapFactory.Options();
	    			        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    			        Bitmap bitmap = BitmapFactory.decodeFile(am.getString(16)); 
	    			        avatarCOntact.setImageBitmap(bitmap);
		    			}	

	    			} while (am.moveToNext());
	    		}
	    		db.close();
		    	
		    }
		    catch(Exception er){
		    	
		    }
		   // Chat choice. With no stored conversation for this user, addDirectConversation is
		   // started with user, token and socket id. With stored conversations, Chating opens
		   // right away. Either way the database is closed and the dialog dismissed.
		   buttonSpeakChat.setOnClickListener(new View.OnClickListener() {
		 		public void onClick(View view){
		 			try{
		 				System.out.println("Dipilih chatnys dengan "+listData.get(position).getUser());
		 				//cek Conversation
		 		    	DatabaseHelper db= new DatabaseHelper(context);
		 				db.openDataBase(ServiceData.user);
		 				Cursor get=db.getAllConversationsByPeople(listData.get(position).getUser());
		 				System.out.println(listData.get(position).getUser()+" Jumlah wuerynya "+get.getCount());
		 				// The dialog is dismissed even when only the slow-connection toast is
		 				// shown, since the close and dismiss below follow either branch.
		 				if(get.getCount()<1)
			    		{
			    	
			    			//Create conversation
			    			if(ServiceConnect.stateConnect==1)
							{
			    				System.out.println("CObain chat baru "+listData.get(position).getUser());
								// The task runs asynchronously; the dialog closes at once and
								// Chating is started later from onPostExecute, only if the service
								// answers ok.
								new addDirectConversation().execute(listData.get(position).getUser(),ServiceData.tokenUser,ServiceData.socketId);
			    			}
						else{
							 Toast.makeText(context.getApplicationContext(),"Your connection is slowly",Toast.LENGTH_LONG).show();
							}
			    		}
			    		
			    		else
			    		{
			    			//Connection type single								
			    			Intent pindah= new Intent(context,Chating.class);
					 		pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			// With several conversations, each pass overwrites the same extras, so
			    			// the last row's id is sent. Example: rows with ids "a" then "b" send
			    			// "b".
			    			if (get.moveToFirst()) {
			    				do { 
			    				    System.out.println("Sudah ada chatnya dengan "+get.getString(2));
			    	    			pindah.putExtra("ID", get.getString(0));
			    	    			pindah.putExtra("type", "direct");
			    	    			pindah.putExtra("user", listData.get(position).getUser());
				    	    			System.out.println("Dapet IDNY ag? "+get.getString(0));
			    	    			

			    				}while(get.moveToNext());
			    			}  
			    			context.startActivity(pindah);
			    		}
			    		
			    		db.close();
			    		dialog.dismiss();
			    								    		
		 			}
		 			catch(Exception er){
		 				System.out.println("Errror "+er.getMessage());
		 			}
			    							    		
			    	}
			    }); 
		   // Speak choice. It mirrors the chat button, but opens Speak or starts
		   // addDirectConversationSpeak, which gets no socket id.
		   buttonSpeakAvatar.setOnClickListener(new View.OnClickListener() {
		 		public void onClick(View view){
		 			try{
		 				System.out.println("Dipilih chatnys dengan "+listData.get(position).getUser());
		 				//cek Conversation
		 		    	DatabaseHelper db= new DatabaseHelper(context);
		 				db.openDataBase(ServiceData.user);
		 				Cursor get=db.getAllConversationsByPeople(listData.get(position).getUser());
		 				System.out.println(listData.get(position).getUser()+" Jumlah wuerynya "+get.getCount());
		 				if(get.getCount()<1)
			    		{
			    	
			    			//Create conversation
			    			if(ServiceConnect.stateConnect==1)
							{
			    				System.out.println("CObain chat baru "+listData.get(position).getUser());
								new addDirectConversationSpeak().execute(listData.get(position).getUser(),ServiceData.tokenUser);
			    			}
						else{
							 Toast.makeText(context.getApplicationContext(),"Your connection is slowly",Toast.LENGTH_LONG).show();
							}
			    		}
			    		
			    		else
			    		{
			    			//Connection type single								
			    			Intent pindah= new Intent(context,Speak.class);
					 		pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			if (get.moveToFirst()) {
			    				do { 
			    				    System.out.println("Sudah ada chatnya dengan "+get.getString(2));
			    	    			pindah.putExtra("ID", get.getString(0));
			    	    			// Here "user" comes from column 2 of the conversation row, not
			    	    			// from the list item as in the chat branch, and "resource" is
			    	    			// the fixed string "kosong".
			    	    			pindah.putExtra("user", get.getString(2));
			    	    			pindah.putExtra("resource", "kosong");
				    	    			System.out.println("Dapet IDNY ag? "+get.getString(0));
			    	    			

			    				}while(get.moveToNext());
			    			}  
			    			context.startActivity(pindah);
			    		}
			    		
			    		db.close();
			    		dialog.dismiss();
			    								    		
		 			}
		 			catch(Exception er){
		 				System.out.println("Errror "+er.getMessage());
		 			}
			    							    		
			    	}
			    }); 
		   close.setOnClickListener(new View.OnClickListener() {
		 		public void onClick(View view){
		 			dialog.dismiss();	    							    		
			    	}
			    }); 
			
		    dialog.show();
			
		}
	});
	
	
	// A long press opens the delete_contact confirmation for this row's user.
	holder.layoutUtama.setOnLongClickListener(new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			try{
				dialog= new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.delete_contact);
			    Button YES= (Button)dialog.findViewById(R.id.YesDelet);
			    Button NO= (Button)dialog.findViewById(R.id.NoDelet) ;
			    TextView isi = (TextView)dialog.findViewById(R.id.textDeletContact) ;
			    ImageView close = (ImageView)dialog.findViewById(R.id.closePop) ;
		    	isi.setText("Are you sure delete "+listData.get(position).getUser()+" ?");

			    
			    close.setOnClickListener(new View.OnClickListener() {
			 		public void onClick(View view){
			 			dialog.dismiss();	    							    		
				    	}
				    });
			    
			    YES.setOnClickListener(new View.OnClickListener() {
			 		public void onClick(View view){
			 			try{
			 				// Removal is requested only while connected. The dialog below is
			 				// dismissed in every case, including after the toast or an exception.
			 				if(ServiceConnect.stateConnect==1)
							{
			 					//delete contact
			 					new removeContact().execute(ServiceData.tokenUser,listData.get(position).getUser());
			 				    System.out.println(position+" DELTE 1 "+listData.get(position).getUser());
							}
							else{
								 Toast.makeText(context.getApplicationContext(),"Your connection is slowly",Toast.LENGTH_LONG).show();
								}
			 			}
			 			catch(Exception err){
			 				
			 			}
			    		
			    							    		
			 			dialog.dismiss();	    							    		
				    	}
				    });

			    NO.setOnClickListener(new View.OnClickListener() {
			 		public void onClick(View view){
			 			dialog.dismiss();	    							    		
				    	}
				    });

				dialog.show();	
			}
			catch(Exception er){
				System.out.println("Errrorrr showing dialog "+er.getMessage());
			}
			
			// Returning true consumes the long press, so no click follows it on release.
			return true;
		}
	});
	
	
}
catch(Exception e){
	
}


return convertView;
}


/**
 * Caches a row's child views so getView avoids findViewById on recycled rows.
 */
static class ViewHolder {

public FrameLayout layoutUtama;
public CircleImageView imageProfile;
public EmojiconTextView textChat;
public TextView AccountChat;

}

/**
 * Builds the list items from the local contact table. The value "semua" loads every contact, and
 * any other value is passed to getAllContactLikeUsername. Each cursor row becomes one item, with
 * the user from column 0 and the status from column 12. No rows give an empty list, and any
 * exception gives null, which getCount treats as an empty adapter.
 */
public ArrayList<NewsItemContact> getListDataContact(String query)
{
	ArrayList<NewsItemContact> results = new ArrayList<NewsItemContact>();
	try{
		Cursor ge;
		    DatabaseHelper db= new DatabaseHelper(context);
			db.openDataBase(ServiceData.user);
			if(query.equals("semua")){
				ge=db.getAllContact();
			}
			else{
				ge=db.getAllContactLikeUsername(query);
			}
			System.out.println("Jumlah data Contact "+ ge.getCount());
			// y only numbers the log lines.
			int y=0;
			if(ge.moveToFirst()){
				 do{
					 NewsItemContact newsData = new NewsItemContact();
						 System.out.println(y+" LIST CONTACT user "+ge.getString(7)+" "+ge.getString(9)+" "+ge.getString(8));
						 System.out.println(y+" LIST CONTACT Status >> "+ge.getString(12));
						 System.out.println(y+" LIST CONTACT URL  "+ge.getString(14));
						 
						 newsData.setUser(ge.getString(0));
						 newsData.setStatus(ge.getString(12));
						
						 results.add(newsData);
						 y+=1;
					 
				 }
				 while(ge.moveToNext());
			}
			db.close();
	}
	catch(Exception er)
	{
		System.out.println("Erro di getListData CONTACT "+er.getMessage());
		return null;
	}
	
	return results;
}

/**
 * Turns a server timestamp into relative text with PrettyTime. Example: a 24-character
 * "yyyy-MM-ddTHH:mm:ss.SSSZ" has T and Z replaced by spaces, then its last 5 characters (".SSS ")
 * cut, leaving the 19-character "yyyy-MM-dd HH:mm:ss". On failure the trimmed text is returned
 * instead. That is null if the failure came before the cut, for a null input or one shorter than 5
 * characters.
 */
private String convertToHumanize(String postAt){
	String hasil = null;

	String post2=null;
	
	try {
		PrettyTime p = new PrettyTime();
		// The replacements must come before the cut: the Z becomes a trailing space, which is one
		// of the 5 characters removed.
		String post=postAt.replace("T", " ").replace("Z", " ");
		post2=post.substring(0,(post.length()-5));
		String localTime=convertToLocalTime(post2);
		System.out.println(post2+" >>jadi "+localTime);
		
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This parse uses the device default zone, which matches the zone convertToLocalTime formats
		// in. The resulting instant is therefore the original UTC instant.
		Date date = outputFormat.parse(localTime);
		hasil=p.format(date);
	} catch (Exception er) {
		System.out.println("Errorrrr preetyTime "+er.getMessage());
		hasil=post2;
	} 		

	
	return hasil;
}

	/**
	 * Reads dateStr as UTC and returns the same instant in the device's default zone, in the same
	 * pattern. Example: with a device zone of UTC+7, "... 10:00:00" becomes "... 17:00:00". Throws
	 * ParseException when the text does not match the pattern.
	 */
	private String convertToLocalTime(String dateStr) throws ParseException {

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TimeZone timezon = TimeZone.getTimeZone("UTC");
	formatter.setTimeZone(timezon);
	Date date = formatter.parse(dateStr);
	
	TimeZone.getDefault();
	
	String format = "yyyy-MM-dd HH:mm:ss";
	SimpleDateFormat gmtFormat = new SimpleDateFormat(format);
	// GMT and UTC both have a zero offset, so formatting here and parsing again as UTC gives back
	// the same instant as date.
	TimeZone gmt = TimeZone.getTimeZone("GMT");
	gmtFormat.setTimeZone(gmt);
	String gmtText = gmtFormat.format(date); // Convert to String first
	
	Date gmtDate = formatter.parse(gmtText);
	
	// This formatter has no zone set, so it writes in the device default zone; that is where the
	// local shift happens.
	SimpleDateFormat format1 = new SimpleDateFormat(format);
	return format1.format(gmtDate);
	}
/**
 * Asks the service to drop a person from the contacts. The parameters are the auth token
 * (params[0]) and the person (params[1]). The outcome reaches onPostExecute through the result and
 * person fields, since doInBackground always returns null.
 */
private class removeContact extends AsyncTask<String, Void, String> {
 String Resultcek;
 String result;
 String donlot;
 String versi;
 String person;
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
				DefaultHttpClient httpClient = new DefaultHttpClient();

 				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
 				nameValuePairs.add(new BasicNameValuePair("person",params[1]));
 				// The person is URL-encoded as UTF-8 into the query string of a GET.
 				String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
 				person=params[1];
 				HttpGet httGet = new HttpGet(SplashActivity.webservice+"api/v1/removePersonFromContacts?"+paramString);
		        System.out.println(SplashActivity.webservice+"api/v1/removePersonFromContacts?"+paramString);
		        // The token is sent as-is as the Authorization header value.
		        httGet.addHeader("Authorization",params[0]);
		        System.out.println("Person "+params[1]);
		        
		        HttpResponse httpResponse = httpClient.execute(httGet);
		        HttpEntity httpEntity = httpResponse.getEntity();
		        is = httpEntity.getContent();
		        // Lines are joined with no separator, which keeps a JSON body parseable whether or
		        // not it spans several lines.
		        BufferedReader reader = new BufferedReader(
		            new InputStreamReader(is, "iso-8859-1"), 8);
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line= reader.readLine()) != null) {
		            sb.append(line);
		        }
		        is.close();
		        json = sb.toString();
		        System.out.println("hasil removecontact "+json);
		        System.out.println("hasil removecontact "+json);
		        jObj = new JSONObject(json);
		        // result ends as "true" only when the "ok" field reads as "true"; any other value,
		        // a missing field, a network error or bad JSON all leave "false".
		        result=jObj.getString("ok");
		        if(!result.equals("true"))
		        {
		        	result="false";
		        }
		        System.out.println("Hasil ok "+result);

			} catch (Exception e) {
				Resultcek="RTO";
				result="false";
						}
 
     return null;
 }

 @Override
 protected void onPostExecute(String hasil) {
 	try{
 		
 		// On success the local contact row is deleted, then the whole list is reloaded and given
 		// to the fragment's static list as a new adapter. If the delete throws, the method returns
 		// before the refresh, so the row stays on screen.
 		if(result.equals("true")){
 			try{
 				DatabaseHelper	db= new DatabaseHelper(context);
 				db.openDataBase(ServiceData.user);
 				db.deleteRowContact("contact", person);
 				db.close();
 			}catch(Exception er){
 				System.out.println("Erro set Ulang "+er.getMessage());
 				return;
 			}
 			try{
			     ArrayList<NewsItemContact> image_details = getListDataContact("semua");
			     // A new adapter replaces this one, so the row for the removed person disappears
			     // from the list.
			     StandardAppBarFragment.simpleListContact.setAdapter(new CustomListSpeakContact(context, image_details));
			 }
			 catch(Exception w){
				 
			 }

 		}

	}
	catch(Exception k){
		System.out.println("Erro post excute balidate user "+k.getMessage());
		
	}
    
 }

 @Override
 protected void onProgressUpdate(Void... values) {
 }
}

	/**
	 * Creates or fetches a direct conversation with params[0], using params[1] as Authorization,
	 * and on success opens Speak. The conversation returned under "info" is stored locally before
	 * the screen opens, so Speak can find it by id.
	 */
	private class addDirectConversationSpeak extends AsyncTask<String, Void, String> {
 String Resultcek;
 String result;
 String member;
 String user;
 String id;
 String name;
 String descriptions;
 String icon;
 String type;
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
 		System.out.println(SplashActivity.webservice+"api/v1/addDirectConversation");
		System.out.println(params[0]);
				DefaultHttpClient httpClient = new DefaultHttpClient();

	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("to",params[0]));
			    HttpPost httpPost = new HttpPost(SplashActivity.webservice+"api/v1/addDirectConversation");
			    httpPost.addHeader("Authorization", params[1]);
			    // The target user is sent as a UTF-8 form field "to" in the POST body.
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			    HttpResponse response = httpClient.execute(httpPost);
			    HttpEntity httpEntity = response.getEntity();
			    // Kept as the target for the Speak intent, since onPostExecute cannot read params.
			    user=params[0];
			     
			        is = httpEntity.getContent();
			        BufferedReader reader = new BufferedReader(
			            new InputStreamReader(is, "iso-8859-1"), 8);
			        StringBuilder sb = new StringBuilder();
			        String line = null;
			        while ((line= reader.readLine()) != null) {
			            sb.append(line);
			        }
			        is.close();
			        json = sb.toString();
			        System.out.println("Hasil addChat "+json);
			        jObj = new JSONObject(json);
			        result=jObj.getString("ok");
				    System.out.println("Hasil Response "+result);

				    if(result.equals("true"))
				    {
				    	// Every listed "info" field is required; a missing one throws, and the
				    	// outer catch turns the result into "false", so no screen opens.
				    	id=jObj.getJSONObject("info").getString("id");
				    	name=jObj.getJSONObject("info").getString("name");
				    	descriptions=jObj.getJSONObject("info").getString("descriptions");
				    	icon=jObj.getJSONObject("info").getString("icon");
				    	type=jObj.getJSONObject("info").getString("type");
				    	// Example: with SplashActivity.user "me", ["me","bob"] becomes "bob".
				    	// Only the quoted whole name is removed, so a name that contains it stays;
				    	// with several members the names run together.
				    	member=jObj.getJSONObject("info").getString("members").replace("\"" + SplashActivity.user + "\"", "").replace("\"", "").replace("[", "").replace("]","").replace(",", "").trim();
				    	DatabaseHelper db= new DatabaseHelper(context);
			        	try{
		    			db.openDataBase(ServiceData.user);
		    			Cursor cek=db.getAllConversationsById(id);
		    			System.out.println(">>>>> "+ cek.getCount());
		    			// A new conversation id is inserted and a known one updated with the same
		    			// fields, so repeating the request leaves a single local row. The four
		    			// null arguments are passed as null on both paths.
		    			if(cek.getCount()==0)
		    			{
		    				db.insertAllCOnversations(id, type, member, icon, name, null, null, null, null, descriptions);
		    			}
		    			else if(cek.getCount()>0)
		    			{
			    			db.updateAllCOnversation(id, type, member, icon, name, null, null, null, null, descriptions);
			    		}
		    			
		    			System.out.println("Insert data Contac "+member);	    		

			            // The database is closed here and again in finally, which also runs when
			            // the lookup or write throws.
			            db.close();
			            
			    		}catch(Exception er){
			    			System.out.println("Err "+er.getMessage());
			    		}finally{
			    			db.close();
			    		}

				    }
				    else
				    {
				    	result="false";
				    	System.out.println("masuk ke tidak true ");
				    }
				    System.out.println("Hasil ok "+result);

				} catch (Exception e) {
					Resultcek="RTO";
					result="false";
							}
			     
     return null;
 }

 @Override
 protected void onPostExecute(String hasil) {
 	try{
 		
 		// Runs on the UI thread after doInBackground. Only a "true" result starts Speak, with the
 		// server's conversation id and the user this task was started with.
 		if(result.equals("true")){
		Intent pindah= new Intent(context,Speak.class);
 		pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	pindah.putExtra("ID", id);
	    	pindah.putExtra("user", user);
	    	pindah.putExtra("resource", "kosong");
	    	context.startActivity(pindah);
	    	
 		}

	}
	catch(Exception k){
		System.out.println("Erro post excute balidate user "+k.getMessage());
		
	}
    
 }

 @Override
 protected void onProgressUpdate(Void... values) {
 }
}
	/**
	 * Same exchange as addDirectConversationSpeak, but it also sends params[2]
	 * (ServiceData.socketId at the call site) in an "Iorization" header. On success it opens
	 * Chating as a "direct" conversation.
	 */
	private class addDirectConversation extends AsyncTask<String, Void, String> {
 String Resultcek;
 String result;
 String member;
 String id;
 String name;
 String descriptions;
 String icon;
 String type;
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
 		System.out.println(SplashActivity.webservice+"api/v1/addDirectConversation");
		System.out.println(params[0]);
		System.out.println("IO ID"+params[2]);
				DefaultHttpClient httpClient = new DefaultHttpClient();

	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("to",params[0]));
			    HttpPost httpPost = new HttpPost(SplashActivity.webservice+"api/v1/addDirectConversation");
			    httpPost.addHeader("Authorization", params[1]);
			    httpPost.addHeader("Iorization", params[2]);
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			    HttpResponse response = httpClient.execute(httpPost);
			    HttpEntity httpEntity = response.getEntity();
			     
			        is = httpEntity.getContent();
			        BufferedReader reader = new BufferedReader(
			            new InputStreamReader(is, "iso-8859-1"), 8);
			        StringBuilder sb = new StringBuilder();
			        String line = null;
			        while ((line= reader.readLine()) != null) {
			            sb.append(line);
			        }
			        is.close();
			        json = sb.toString();
			        System.out.println("Hasil addChat "+json);
			        jObj = new JSONObject(json);
			        result=jObj.getString("ok");
				    System.out.println("Hasil Response "+result);

				    if(result.equals("true"))
				    {
				    	id=jObj.getJSONObject("info").getString("id");
				    	name=jObj.getJSONObject("info").getString("name");
				    	descriptions=jObj.getJSONObject("info").getString("descriptions");
				    	icon=jObj.getJSONObject("info").getString("icon");
				    	type=jObj.getJSONObject("info").getString("type");
				    	// The members text left after this clean-up becomes both the stored member
				    	// and the "user" extra passed to Chating.
				    	member=jObj.getJSONObject("info").getString("members").replace("\"" + SplashActivity.user + "\"", "").replace("\"", "").replace("[", "").replace("]","").replace(",", "").trim();
				    	DatabaseHelper db= new DatabaseHelper(context);
			        	try{
		    			db.openDataBase(ServiceData.user);
		    			System.out.println("mencari conver sation yang baru "+id);
		    			Cursor cek=db.getAllConversationsById(id);
		    			// getCount is never negative, so exactly one of insert or update runs for
		    			// each successful response.
		    			if(cek.getCount()==0)
		    			{
		    				System.out.println("Create Table conversation baru");
		    				db.insertAllCOnversations(id, type, member, icon, name, null, null, null, null, descriptions);
		    			}
		    			else if(cek.getCount()>0)
		    			{
		    				System.out.println("Update conversation baru");
			    			db.updateAllCOnversation(id, type, member, icon, name, null, null, null, null, descriptions);
			    		}
		    			
		    			System.out.println("Insert data Contac "+member);	    		

			            db.close();
			            
			    		}catch(Exception er){
			    			System.out.println("Err "+er.getMessage());
			    		}finally{
			    			db.close();
			    		}

				    }
				    else
				    {
				    	result="false";
				    	System.out.println("masuk ke tidak true ");
				    }
				    System.out.println("Hasil ok "+result);

				} catch (Exception e) {
					Resultcek="RTO";
					result="false";
							}
			     
     return null;
 }

 @Override
 protected void onPostExecute(String hasil) {
 	try{
 		
 		if(result.equals("true")){
		// Unlike the speak task, the "user" extra here is the cleaned member text from the
		// response, not the requested user.
		Intent pindah= new Intent(context,Chating.class);
 		pindah.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	pindah.putExtra("ID", id);
	    	pindah.putExtra("type", "direct");
	    	pindah.putExtra("user", member);
	    	context.startActivity(pindah);
 		}

	}
	catch(Exception k){
		System.out.println("Erro post excute balidate user "+k.getMessage());
		
	}
    
 }

 @Override
 protected void onProgressUpdate(Void... values) {
 }
}
/**
 * Downloads the image at the resource path params[0] and, if no file exists yet, saves it for
 * contact params[1]. The file goes into the app cache folder for ServiceData.user and is named
 * cover_<params[1]>.jpg. Only a newly written file has its path stored in the contact row with
 * updateCOverContactByUser. All errors are logged or dropped, and nothing is passed to
 * onPostExecute.
 */
private class getCoverImage extends AsyncTask<String, Void, String> {
 String Resultcek;
 String result;
 String donlot;
 String versi;
 InputStream is = null;
 JSONObject jObj = null;
 String json = "";
 String pathCover;
 @Override
 protected void onPreExecute() {
     super.onPreExecute();
 }

 @Override
 protected String doInBackground(String... params) {

 	try {
 		try{
        	
    		URL urlAvatar = new URL("http://web.messenger.example/u/resources/"+params[0]);
    		System.out.println("COVERNYAAAA >> "+urlAvatar);
    		// The image is fetched and decoded before the file check, so it is downloaded even
    		// when a cached copy exists.
    		Bitmap avatarBitmap = BitmapFactory.decodeStream(urlAvatar.openConnection().getInputStream());
    		String dir = "/data/data/com.telmetor.app/cache/"+ServiceData.user+"/";
    		File file = new File(dir, "cover_"+params[1]+".jpg");
    		pathCover="/data/data/com.telmetor.app/cache/"+ServiceData.user+"/cover_"+params[1]+".jpg";
    		File ce = new File(pathCover);
    		if(ce.exists()){
    			System.out.println("Udah ada avatar "+params[0]);
        	}
        	else{
        		// The file is written through file, while the check and the stored path use
        		// pathCover; both name the same file.
        		FileOutputStream fOut = new FileOutputStream(file);				
        		// The bitmap is written in PNG format at quality 100; PNG ignores the quality
        		// value.
        		avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        		fOut.flush();
        		fOut.close();
        		avatarBitmap.recycle();
        		avatarBitmap.recycle();

        		DatabaseHelper db= new DatabaseHelper(context.getApplicationContext());
        		db.openDataBase(ServiceData.user);

        		db.updateCOverContactByUser(params[1], pathCover);

        		db.close();
        	}		    					        									
	    					
		}
		catch(Exception er){
			System.out.println("errorr Saving Avatar ke Internal  "+er.getMessage());
		}
    	   
	} catch (Exception e) {
		Resultcek="RTO";
	}
 
     return null;
 }

 @Override
 protected void onPostExecute(String hasil) {
 }

 @Override
 protected void onProgressUpdate(Void... values) {
 }
} 
}
