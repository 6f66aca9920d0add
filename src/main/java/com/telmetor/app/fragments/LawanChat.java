/*
 * Shows the details screen for a chat partner or a group, chosen by the "type" extra of the
 * launching intent. For "direct" it reads the contact's row from the local database and shows the
 * name, the status and the profile and cover pictures from local file paths. Any other type is
 * treated as a group. The group view shows the description and the member list, which come from
 * static fields of Chating, and starts one getImageMeetingLoader per conversation row to download
 * the group picture. In the group view, tapping the picture opens a gallery picker.
 * onActivityResult then resolves the picked file path into urlgabungan and starts UploadImage.
 * UploadImage re-encodes the file, posts it, and on success shows the new icon here and in
 * Chating.imageProfileId.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LawanChat extends Activity {

	CircleImageView profileLawanChat;
	TextView userNameLawanChat,stateProfile,namaLawanChat,descriptionGroup;
	LinearLayout backspace,layoutMemberGroup;
	/**
	 * userChat, type and idConversation are filled from intent extras in onCreate. pathProfile and
	 * coverPath are set only in the direct branch.
	 */
	String userChat,type,idConversation,pathProfile,coverPath;
	ListView MemberGroup;
	/**
	 * Path of the image picked in the gallery. It is written by onActivityResult and read again by
	 * UploadImage.doInBackground, which decodes from this field rather than from its own
	 * parameter.
	 */
	String urlgabungan;
	/**
	 * Picker dialog, created anew on each tap of the group picture. It stays null until the first
	 * tap, so onActivityResult checks it before dismissing.
	 */
	Dialog dialog;
	/**
	 * column_index and cursorIamge are fields so that the return line of getRealPathFromURI can
	 * still reach them after its catch block.
	 */
	int column_index;
	Cursor cursorIamge;
	String fileName;
	ImageView qrCode,coverProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawan_chat);
		
		profileLawanChat = (CircleImageView) findViewById(R.id.profileLawanChat);
		backspace = (LinearLayout) findViewById(R.id.backspace);
		layoutMemberGroup = (LinearLayout) findViewById(R.id.layoutMemberGroup);
		userNameLawanChat = (TextView) findViewById(R.id.userNameLawanChat);
		stateProfile = (TextView) findViewById(R.id.stateProfile);
		namaLawanChat = (TextView) findViewById(R.id.namaLawanChat);
		descriptionGroup = (TextView) findViewById(R.id.descriptionGroup);
		MemberGroup = (ListView) findViewById(R.id.MemberGroup);
		coverProfile = (ImageView) findViewById(R.id.coverProfile);
		qrCode = (ImageView) findViewById(R.id.qrCode);
		
		Intent ambil = getIntent();
		userChat = ambil.getStringExtra("UserChat");
		type = ambil.getStringExtra("type");
		idConversation = ambil.getStringExtra("idConversation");
		
		namaLawanChat.setText(userChat);
		
		if(type.equals("direct")){
			layoutMemberGroup.setVisibility(View.INVISIBLE);
			
			try {
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				db.openDataBase(ServiceData.user);
				Cursor am = db.getContactByUser(userChat);
				// Every matching row is applied in turn, so with several rows the last one's name,
				// status and paths are what remain. The name joins columns 7, 9 and 8 in that
				// order with single spaces.
				if (am.moveToFirst()) {
					do {
						userNameLawanChat.setText(am.getString(7)+" "+am.getString(9)+" "+am.getString(8));
						pathProfile = am.getString(14);
						coverPath = am.getString(17);
						stateProfile.setText(am.getString(12));
						System.out.println("Stattus lawan Chattt "+am.getString(12));
					} while (am.moveToNext());
				}
				db.close();
				//SEtImageProfile
				
				File profileFile = new File(String.valueOf(pathProfile));
				if(profileFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(pathProfile);
					profileLawanChat.setImageBitmap(bitmap);
				}
				else{
					profileLawanChat.setImageResource(R.drawable.no_profil);	
				}
				
				
				// Same check as for the profile picture, with default_bg as the fallback when the
				// cover path is missing or does not exist.
				File file = new File(String.valueOf(coverPath));
				System.out.println("Patnya cover "+coverPath);
				if(file.exists()) {
					System.out.println("Patnya cover ada");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
					coverProfile.setImageBitmap(bitmap);
				}
				else{
					coverProfile.setImageResource(R.drawable.default_bg);
					System.out.println("Patnya cover ga ada");
				}
				
			} catch (Exception e) {
			}
		}
		else
		{
			// Group view: status and QR code are removed from the layout and the member list is
			// shown instead.
			stateProfile.setVisibility(View.GONE);
			qrCode.setVisibility(View.GONE);
			
			layoutMemberGroup.setVisibility(View.VISIBLE);
			userNameLawanChat.setText("Group "+userChat);
			String description ="";
			try {
				// stored text is UTF-8 read as Latin-1; re-decode it
				description = new String(Chating.descriptionGroup.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				// If the charset is not supported, the stored text is shown as it is.
				description = Chating.descriptionGroup;
			}
			descriptionGroup.setText(description);
			
			
			// Member ids arrive as a JSON-like array text. For example, ["alice","bob"] loses its
			// quotes to give [alice,bob], then loses its brackets to give alice,bob, which splits
			// into {alice, bob}. Collapsing ",," first removes one empty entry left by a doubled
			// comma.
			String mem = Chating.memberGroup.replace("\"", "").replace(",,", ",");
			String[] arrMem = mem.replace("[", "").replace("]", "").split(",");
			// One display name per parsed id, in the same order. Index 0 is taken to be the
			// signed-in user and is read with dbo.getUser(), not looked up as a contact.
			String[] arr = new String[arrMem.length];
			
			DatabaseHelper dbo = new DatabaseHelper(getApplicationContext());
			dbo.openDataBase(ServiceData.user);
			
			for(int y=0;y<arr.length;y++)
			{
				Cursor memberRow;
				if(y==0){
					memberRow = dbo.getUser();
				}else{
					memberRow = dbo.getContactByUser(arrMem[y]);	
				}
				if(memberRow.getCount() > 0){
					if (memberRow.moveToFirst()) {
						do {
							System.out.println("MEMBERNYAS "+arrMem[y]);
							if(y==0){
								
								String namaDepan = "";
								String namaTengah = "";
								String namaBelakang = "";
								try {
									// The own-user row keeps its name parts in columns 9, 11 and
									// 10, while contact rows use columns 7, 9 and 8. Each part is
									// re-decoded from Latin-1 bytes as UTF-8.
									namaDepan = new String(memberRow.getString(9).getBytes("ISO-8859-1"), "UTF-8");
									namaTengah = new String(memberRow.getString(11).getBytes("ISO-8859-1"), "UTF-8");
									namaBelakang = new String(memberRow.getString(10).getBytes("ISO-8859-1"), "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									// If decoding fails, the parts stay empty, so the entry
									// becomes just the two joining spaces.
									e1.printStackTrace();
								}
								arr[y] = namaDepan+" "+namaTengah+" "+namaBelakang;
								
								System.out.println(y+" == "+arrMem[y]+" Nama lengkap  "+arr[y]);
								
							}else{
								
								String namaDepan = "";
								String namaTengah = "";
								String namaBelakang = "";
								try {
									
									namaDepan = new String(memberRow.getString(7).getBytes("ISO-8859-1"), "UTF-8");
									namaTengah = new String(memberRow.getString(9).getBytes("ISO-8859-1"), "UTF-8");
									namaBelakang = new String(memberRow.getString(8).getBytes("ISO-8859-1"), "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								arr[y] = namaDepan+" "+namaTengah+" "+namaBelakang;
								
								System.out.println(y+" == "+arrMem[y]+" Nama lengkap  "+arr[y]);
							
								
							}
							
							
						} while (memberRow.moveToNext());
					}
				}
				else{
					
					// No local row for this id, so the raw id from the group list is shown in its
					// place.
					arr[y] = arrMem[y];
					
				}
				
				
			}
			
			
			
			dbo.close();
			
			// The array is fixed here. Entries whose cursor had a row but never moved to the first
			// one would stay null.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, android.R.id.text1, arr);	
			MemberGroup.setAdapter(adapter);
			
			
			try {
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				db.openDataBase(ServiceData.user);
				// Column 3 of each conversation row with this id is passed as an image URL. Every
				// loader sets profileLawanChat when it finishes, so with several rows the last one
				// to finish decides the picture.
				Cursor conversation = db.getAllConversationsById(idConversation);
				if (conversation.moveToFirst()) {
					do {
						
						new getImageMeetingLoader().execute(conversation.getString(3));
						
						} while (conversation.moveToNext());
					}
				db.close();
			
			} catch (Exception e) {
			}
			
			
			try {
				// Only the group view gets this listener, so changing the picture is offered for
				// groups alone.
				profileLawanChat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog = new Dialog(LawanChat.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.pop_up_upload);
						
						Button galery = (Button) dialog.findViewById(R.id.galery);
						ImageView close = (ImageView) dialog.findViewById(R.id.closePop);
						
						galery.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent galleryIntent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								// Request code 1 is the value onActivityResult checks to handle
								// the picked image.
								startActivityForResult(galleryIntent, 1);
							}
						});
						
						
						close.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						
						dialog.show();
					}
				});
			} catch (Exception e) {
			}

		}
		
		backspace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back strip simply behaves like the system back action.
				onBackPressed();
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored entirely.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
			}
			
			try {
				if (requestCode == 1) {

					Uri currImageURI = data.getData();
					// Turns the content URI into a file path. That path is both logged and shared
					// with UploadImage through the urlgabungan field.
					urlgabungan = getRealPathFromURI(currImageURI);
					System.out.println("URL FROM GALERY "+urlgabungan);
					// request 1 is only started from the picker dialog, which a recreated screen
					// no longer holds.
					if (dialog != null) {
						dialog.dismiss();
					}
					
					
					try {
						
						decodeFile(new File(urlgabungan), 128, 128);
				       
				        } catch (Exception er) {
				        	System.out.println("Errro "+er.getMessage());
				        } finally {
				        	// This finally block runs even when the decode above throws, so an
				        	// upload is still attempted. The task starts only while
				        	// ServiceConnect.stateConnect equals 1; otherwise a toast asks the
				        	// user to check the connection.
				        	try {
				        		if(ServiceConnect.stateConnect==1){
				        			new UploadImage().execute(urlgabungan);	
				        		}
				        		else{
				        		Toast.makeText(getApplicationContext(), "Please check your connection", Toast.LENGTH_LONG).show();	
				        		}
				        	} catch (Exception er) {
							    System.out.println("Error "+er.getMessage());	
							}
				        	
				        	String[] arr = urlgabungan.split("/");
							String s = arr[arr.length-1];
				        }
				}
			} catch (Exception er) {
				// Failures here, such as a null path when the picked item has no DATA column, are
				// only logged.
				System.out.println("Error knpa ya?? "+er.getMessage());	
			}

		}
		
		
	}
	
	/**
	 * Resolves the path by querying the MediaStore DATA column for the URI and reading the first
	 * row. If the query throws, the catch only logs it, and the return line then fails on a null
	 * or stale cursor; that exception reaches the caller.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursorIamge = managedQuery(contentUri, proj, null, null, null);
			column_index = cursorIamge
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursorIamge.moveToFirst();
		} catch (Exception er) {
			System.out.println("Erro knpa "+er.getMessage());
		}

		return cursorIamge.getString(column_index);
	}
	
	/**
	 * Two-pass decode. The first pass reads only the image size, and the second decodes with a
	 * power-of-two sample size. For example, a 1000x800 file with 128x128 requested gives scale 2
	 * (500/2=250 and 400/2=200 still fit), then 4. It stops when 1000/4/2=125 is below 128, so the
	 * result is about 250x200. A missing file returns null.
	 */
	public static Bitmap decodeFile(File f, int WIDTH, int HIGHT) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			final int REQUIRED_WIDTH = WIDTH;
			final int REQUIRED_HIGHT = HIGHT;

			int scale = 1;
			while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
					&& o.outHeight / scale / 2 >= REQUIRED_HIGHT)
				scale *= 2;

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					o2);

		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}
	
	
	
	/**
	 * Upload of a new group icon. The spinner appears in onPreExecute, the work runs on a worker
	 * thread, and onPostExecute reads the result field to decide whether to show the icon.
	 */
	public class UploadImage extends AsyncTask<String, Void, String> {
		
		
		

		/**
		 * Maps the URL's file extension to a MIME type through the platform table. It returns null
		 * when there is no extension or the extension is unknown.
		 */
		public String getMimeType(String url) {
		    String type = null;
		    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		    if (extension != null) {
		        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		    }
		    return type;
		}
		
		
		
		File sourceFile, image2;
		String fileName,urlBaruCOnvert;

		String fname, lname, mname, sex, birthday, pictureResId,pathPhotoProfile,cover,
		stockId, avatarId, messageStatus,messagePostedAt,result;
		
		/**
		 * result carries the outcome to onPostExecute, because doInBackground always returns null.
		 * icon holds the 128x128 picture to show on success.
		 */
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		ProgressDialog pDialog;
		Bitmap icon;
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The spinner cannot be cancelled by the user. It stays until onPostExecute
				// dismisses it.
				pDialog = new ProgressDialog(LawanChat.this);
				pDialog.setMessage("Connecting to server");
				pDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.show();
			} catch (Exception er) {
				System.out.println("Error di MyService data " + er.getMessage());
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String urlImage = params[0];
				sourceFile = new File(params[0]);
				System.out.println("URL FROM THIS "+params[0]);
				// If the path is not a regular file, nothing is sent and result stays null. The
				// failed comparison in onPostExecute is then absorbed by its catch.
				if (sourceFile.isFile()) {
					
					try {
						
						HttpClient client = new DefaultHttpClient();
						
					    client.getParams().setParameter("Connection", "Keep-Alive");
					    
					    client.getParams().setParameter("Content-Type", "multipart/form-data;");
						
						// The re-encoded copy always goes to DCIM/upload.png, replacing the copy
						// from any earlier upload.
						File dir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						
						Bitmap b  = BitmapFactory.decodeFile(urlgabungan);
		    			// The picture is stretched to exactly 128x128 without keeping its aspect
		    			// ratio, so a 1000x800 photo is squashed.
		    			Bitmap out = Bitmap.createScaledBitmap(b, 128, 128, false);

		    			File file = new File(dir, "upload.png");
		    			FileOutputStream fOut;
		    			System.out.println("Save fotonya di "+dir);
		    			urlBaruCOnvert = dir+"/upload.png";
		    			fOut = new FileOutputStream(file);
		    			// PNG is lossless, and Bitmap.compress ignores the quality value for this
		    			// format.
		    			out.compress(Bitmap.CompressFormat.PNG, 60, fOut);
		    			fOut.flush();
		    			fOut.close();

		    			// Both bitmaps are recycled only after the PNG is written. icon is decoded
		    			// again from the file.
		    			b.recycle();
		    			out.recycle();
		    			
		    			File image = new File(urlBaruCOnvert);
						
		    			// Read back from the written file. Since 128/2 is below 128, decodeFile
		    			// keeps scale 1 and returns the full 128x128 picture.
		    			icon =	decodeFile(image, 128, 128);

						System.out.println("Url image "+urlgabungan);
						
						// The endpoint is built from the base address in
						// SplashActivity.webservice. Both headers come from session values held in
						// ServiceData.
						HttpPost post = new HttpPost(SplashActivity.webservice+"api/v1/setUpdateMeetingConversationIcon");
						System.out.println("Kirim "+SplashActivity.webservice+"api/v1/setUpdateMeetingConversationIcon");
						post.addHeader("Authorization", ServiceData.tokenUser);
						post.addHeader("Iorization", ServiceData.socketId);

						MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						
										
						// The multipart form sends the conversation id and the re-encoded file,
						// not the original pick.
						multipartEntity.addPart("cid", new StringBody(idConversation));
						// kind is that of the file sent, upload.png.
						multipartEntity.addPart("kind", new StringBody("image/png"));
						multipartEntity.addPart("file", new FileBody(image));
						
						System.out.println("cid "+idConversation);
						System.out.println("kind image/png");
						post.setEntity(multipartEntity);

						HttpResponse response = client.execute(post);

						is = response.getEntity().getContent();

						// The body is read line by line as ISO-8859-1 and joined without line
						// breaks before it is parsed as JSON.
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						is.close();
						json = sb.toString();

						System.out.println("hasil UPLOAD Image SERVER " + json);
						jObj = new JSONObject(json);
						// getString turns a JSON true into the text "true". Any other value
						// becomes "false", and a missing "ok" key throws, which the catch below
						// also turns into "false".
						result = jObj.getString("ok");
						
						if (!result.equals("true")) {
							result = "false";

						}
					} catch (MalformedURLException ex) {
						result = "false";
						ex.printStackTrace();

						// Toasts must be shown on the UI thread, while this method runs on a
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LawanChat.this,
										"MalformedURLException", Toast.LENGTH_SHORT)
										.show();
							}
						});

						Log.e("Upload file to server",
								"error: " + ex.getMessage(), ex);
					} catch (Exception e) {
						result = "false";
						e.printStackTrace();

						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LawanChat.this,
										"Got Exception : see logcat ",
										Toast.LENGTH_SHORT).show();
							}
						});

						System.out.println("Erro karena " + e.getMessage() + " >>> "
								+ params[0]);

					}
				}
			} catch (Exception er) {
				result = "false";
				System.out.println("Errrrrroooo " + er.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String hasil) {
			try {
				pDialog.dismiss();
				
				// The new icon is shown only once the server took it.
				if (result.equals("true")) {
					profileLawanChat.setImageBitmap(icon);
					Chating.imageProfileId.setImageBitmap(icon);
				}
			} catch (Exception t) {
				System.out.println("error karena " + t.getMessage());
			}

		}

	}// end AsyncTask
	
	
	
	/**
	 * Downloads the group picture from a URL and scales it to 72x72. On any failure, such as a bad
	 * URL or undecodable data, it substitutes the no_profil drawable.
	 */
	public class getImageMeetingLoader extends AsyncTask<String, Void, String> {
		
		String stat,userN;
		
		Bitmap groupPicture;
		
		private ProgressDialog pDialog;
				
		@Override
		protected void onPreExecute() {
			System.out.println("masuk ke dalam imageLoader ");
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				URL url = new URL(params[0]);

				System.out.println(" << URL IMAGE di photo group "+url);

				// A null result from an undecodable stream makes createScaledBitmap throw, which
				// leads to the fallback below.
				Bitmap myBitmap = BitmapFactory.decodeStream(url
						.openConnection().getInputStream());

				groupPicture = Bitmap.createScaledBitmap(myBitmap, 72, 72, false);

			} catch (Exception er) {

				try {
					System.out.println(" Errrrooo get image profile group"
							+ er.getMessage());

					
					groupPicture = BitmapFactory.decodeResource(getResources(), R.drawable.no_profil);
					
				} catch (Exception e) {

					
					// The nested catch repeats the same fallback decode, so groupPicture is set
					// through either path.
					groupPicture = BitmapFactory
							.decodeResource(getResources(), R.drawable.no_profil);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String hasil) {
			try {
				// This runs on the UI thread and replaces whatever picture is shown, including one
				// set by an earlier loader.
				profileLawanChat.setImageBitmap(groupPicture);
				
			} catch (Exception k) {
				System.out.println("Erro post excute setAdapterUlang "
						+ k.getMessage());
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}// end AsyncTask
	

}
