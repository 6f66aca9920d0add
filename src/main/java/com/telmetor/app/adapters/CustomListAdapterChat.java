/*
 * Binds chat messages to list rows and splits each row between two bubbles. Messages whose trimmed
 * user id equals ServiceData.namaUser use the second set of views, and all other messages use the
 * first. getView reuses rows through a ViewHolder kept in the row tag, so each sender branch sets
 * the visibility of both bubbles and their tail images before filling the name, time, read-status
 * icon and text. For an image/jpg resource kind it also fills the picture and a tap handler that
 * shows it in the shared Chating.showingImage dialog. Times pass through convertToHumanize, which
 * trims the server timestamp, shifts it from UTC to device wall time with convertToLocalTime and
 * renders it as relative text with PrettyTime.
 */
package com.telmetor.app.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.telmetor.app.R;
import com.telmetor.app.fragments.Chating;
import com.telmetor.app.service.ServiceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class CustomListAdapterChat extends BaseAdapter {

	MediaPlayer mediaPlayer;
	Dialog dialog, dialog2;
	int position;
	Handler handler = new Handler();
	Runnable ping = null;
	View fill;
	Handler handler2 = new Handler();
	Runnable ping2 = null;
	AnimationDrawable animation;
	int urutan = 0;

	Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Stored as given, not copied, so rows reflect whatever the caller's list holds when getView
	 * runs.
	 */
	private ArrayList<DrawerItemChat> listData;

	public CustomListAdapterChat(Context context,
			ArrayList<DrawerItemChat> listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null listData throws inside the try and leaves the count at 0, so the list shows no
		// rows instead of failing.
		int data = 0;
		try {
			data = listData.size();
		} catch (Exception e) {
		}

		return data;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they shift whenever items are inserted or removed.
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its views. A recycled row hands back the
		// holder stored in its tag, which is why the branches below must set visibility
		// explicitly.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.custom_list_chat,
					null);
			fill = convertView;
			holder = new ViewHolder();
			holder.chat1 = (EmojiconTextView) convertView
					.findViewById(R.id.chat1);
			holder.chat2 = (EmojiconTextView) convertView
					.findViewById(R.id.chat2);
			holder.user1 = (TextView) convertView.findViewById(R.id.User1);
			holder.user2 = (TextView) convertView.findViewById(R.id.User2);
			holder.time1 = (TextView) convertView.findViewById(R.id.time1);
			holder.time2 = (TextView) convertView.findViewById(R.id.time2);
			holder.imageShow1 = (ImageView) convertView
					.findViewById(R.id.imageShow1);
			holder.imageShow2 = (ImageView) convertView
					.findViewById(R.id.imageShow2);
			holder.status1 = (ImageView) convertView
					.findViewById(R.id.status1);
			holder.status2 = (ImageView) convertView
					.findViewById(R.id.status2);
			holder.imageBuntut2 = (ImageView) convertView
					.findViewById(R.id.imageBuntut2);
			holder.imageBuntut1 = (ImageView) convertView
					.findViewById(R.id.imageBuntut1);
			holder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.layoutChat1);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.layoutChat2);
			// The system-default emoji mode is set once, when the row is created, and stays with
			// the view when it is recycled.
			holder.chat1.setUseSystemDefault(true);
			holder.chat2.setUseSystemDefault(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the stored id is trimmed before the comparison, not ServiceData.namaUser.
		if (listData.get(position).getUserId().trim()
				.equals(ServiceData.namaUser)) {
			holder.user2.setText(listData.get(position).getUserId());
			String conv = convertToHumanize(listData.get(position).getPostAt());

			holder.time2.setText(conv);
			// buat bedakan layout bubble chatingnya
			holder.layout1.setVisibility(View.GONE);
			holder.imageBuntut1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.imageBuntut2.setVisibility(View.VISIBLE);

			// A resource list equal to the literal text [] means a text-only message.
			if (listData.get(position).getResources().equals("[]")) {
				try {
					String text = listData.get(position).getText();
					// Turns each character back into one byte and decodes those bytes as UTF-8,
					// restoring text that was read as Latin-1. For example, é arrives as the two
					// characters Ã© (bytes C3 A9) and comes out as é. Any character above U+00FF
					// becomes ? in the first step. Both charset names must be supported by every
					// Java runtime, so the catch is not expected to run.
					String decoded = new String(text.getBytes("ISO-8859-1"), "UTF-8");
					System.out.println(text+"  =======>>> "+decoded);
		            holder.chat2.setText(decoded);
		            
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
				// Hiding the image matters when a recycled row last showed a picture.
				holder.imageShow2.setVisibility(View.GONE);
				// Only the exact status sent-read gets the double-check icon; any other value,
				// including a different letter case, gets the single check.
				if (listData.get(position).getStatus().equals("sent-read")) {
					holder.status2
							.setImageResource(R.drawable.ic_check_all_grey600_24dp);
				}else 
					holder.status2
					.setImageResource(R.drawable.ic_check_grey600_24dp);
				

			} else {

				try {
					System.out.println(listData.get(position).getResources()
							+ "  >>>>>>>>> ResKINDNYA  "
							+ listData.get(position).getresKind());
					// The kind must equal the whole JSON-array text with the escaped slash; a bare
					// image/jpg or any other kind goes to the else branch.
					if (listData.get(position).getresKind()
							.equals("[\"image\\/jpg\"]")) {
						System.out.println("  >>>>>>>>> ResKINDNYA  DONLOT "+listData.get(position).getText());
						listData.get(position).getResources().replace("[", "").replace("]", "").replace("\"", "");
						// The bitmap comes already decoded from the item, so nothing is fetched
						// here.
						holder.imageShow2.setImageBitmap(listData
								.get(position).getImageChat());
						try {
					        String text = listData.get(position).getText();
					        String decoded = new String(text.getBytes("ISO-8859-1"), "UTF-8");
							System.out.println( "=======>>> "+decoded);
				            holder.chat2.setText(decoded);
				        } catch (UnsupportedEncodingException e) {
				            e.printStackTrace();
				        }
						
						holder.imageShow2.setVisibility(View.VISIBLE);
						if (listData.get(position).getStatus().equals("sent-read")) {
							holder.status2
									.setImageResource(R.drawable.ic_check_all_grey600_24dp);
						}else 
							holder.status2
							.setImageResource(R.drawable.ic_check_grey600_24dp);
						// The listener reads listData at tap time with this row's position, so it
						// shows the image of whatever item sits at that position then. Each bind
						// replaces the previous listener.
						holder.imageShow2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									// Chating.showingImage is one dialog shared by all rows. Any
									// exception while setting it up or showing it, including a
									// null dialog, ends in the not available toast.
									Chating.showingImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
									Chating.showingImage.setContentView(R.layout.pop_up_showing_image);
									Chating.showingImage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  
																 WindowManager.LayoutParams.MATCH_PARENT);
									ImageView imageShowing = (ImageView) Chating.showingImage.findViewById(R.id.imageShowing);
									imageShowing.setImageBitmap(listData
											.get(position).getImageChat());
									Chating.showingImage.show();
								} catch (Exception e) {
									Toast.makeText(context, "not available for now", Toast.LENGTH_LONG).show();
								}
							}
						});
					} else {
						// A resource of any other kind hides the own bubble as well, so both
						// bubbles of the row are gone.
						holder.layout2.setVisibility(View.GONE);
						holder.imageBuntut2.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}

		} else {
			// Mirrors the own-message branch on the first bubble set and its tail image.
			holder.user1.setText(listData.get(position).getUserId());
			String conv = convertToHumanize(listData.get(position).getPostAt());

			holder.time1.setText(conv);
			// buat bedakan layout bubble chatingnya

			holder.layout1.setVisibility(View.VISIBLE);
			holder.imageBuntut1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.imageBuntut2.setVisibility(View.GONE);

			if (listData.get(position).getResources().equals("[]")) {
            
				try {
					String decoded = new String(listData.get(position).getText()
							.getBytes("ISO-8859-1"), "UTF-8");
					 holder.chat1.setText(decoded);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.imageShow1.setVisibility(View.GONE);
				if (listData.get(position).getStatus().equals("sent-read")) {
					
					holder.status1
							.setImageResource(R.drawable.ic_check_all_grey600_24dp);
				}else holder.status1
				.setImageResource(R.drawable.ic_check_grey600_24dp);
				

			} else {

				try {
					System.out.println(listData.get(position).getResources()+ "  >>>>>>>>> ResKINDNYA  "+ listData.get(position).getresKind());
					if (listData.get(position).getresKind().equals("[\"image\\/jpg\"]")) {
						System.out.println("  >>>>>>>>> ResKINDNYA  DONLOT "+listData.get(position).getText());
						listData.get(position).getResources().replace("[", "").replace("]", "").replace("\"", "");
						holder.imageShow1.setImageBitmap(listData.get(position).getImageChat());
						// Unlike the own branch, a decoding failure here goes to the outer catch,
						// so it also skips the visibility, status and click updates below.
						String decoded = new String(listData.get(position)
								.getText().getBytes("ISO-8859-1"), "UTF-8");
						 holder.chat1.setText(decoded);
						holder.imageShow1.setVisibility(View.VISIBLE);
						if (listData.get(position).getStatus()
								.equals("sent-read")) {
							holder.status1
									.setImageResource(R.drawable.ic_check_all_grey600_24dp);
						}else holder.status1
						.setImageResource(R.drawable.ic_check_grey600_24dp);
						holder.imageShow1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									Chating.showingImage
											.requestWindowFeature(Window.FEATURE_NO_TITLE);
									Chating.showingImage
											.setContentView(R.layout.pop_up_showing_image);
									Chating.showingImage.getWindow().setLayout(
											WindowManager.LayoutParams.MATCH_PARENT,
											WindowManager.LayoutParams.MATCH_PARENT);
									ImageView imageShowing = (ImageView) Chating.showingImage
											.findViewById(R.id.imageShowing);
									imageShowing.setImageBitmap(listData
											.get(position).getImageChat());
									Chating.showingImage.show();
								} catch (Exception e) {
									Toast.makeText(context,
											"not available for now",
											Toast.LENGTH_LONG).show();
								}
							}
						});
					} else {
						holder.layout1.setVisibility(View.GONE);
						holder.imageBuntut1.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		}

		return convertView;

	}

	/**
	 * Fields ending in 2 serve the user's own messages and fields ending in 1 serve other users.
	 * The Buntut images are shown and hidden together with their bubble layouts.
	 */
	static class ViewHolder {
		TextView time1, user1, user2, time2;
		EmojiconTextView chat1, chat2;
		LinearLayout layout1, layout2;
		ImageView imageShow1, imageShow2, status1, status2, imageBuntut1, imageBuntut2;
	}

	private class imageLoad extends
			AsyncTask<String, Void, String>{
		
		Bitmap avatarBitmap;
		String result, Resultcek, pathImageSave, versi;
		ProgressDialog dialog;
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
				URL urlImage = new URL("http://speak.example/u/resources/"+params[0]);
				System.out.println("http://speak.example/u/resources/"+params[0]);
				System.out.println(urlImage);
				avatarBitmap = BitmapFactory.decodeStream(urlImage
						.openConnection().getInputStream());

				String dir = "/data/data/com.telmetor.app/cache/"+ ServiceData.user+"/";
				File file = new File(dir, params[0] + ".png"); 
				pathImageSave = "/data/data/com.telmetor.app/cache/"+ ServiceData.user+"/"+params[0] + ".png";
				File ce = new File(pathImageSave);
				if(!ce.exists()){
					try {
						FileOutputStream fOut = new FileOutputStream(file);
					    avatarBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
					    fOut.flush();
					    fOut.close();
					    avatarBitmap.recycle();
					    avatarBitmap.recycle();
						
					} catch (Exception e) {
						System.out.println("Errro masuk catct copy file "+e.getMessage());
					}
				}
				
		} catch (Exception k) {
			Resultcek = "RTO";
			System.out.println("Erro asdsadasd " + k.getMessage());
		}
			return null ;
		
	}
		 
		@Override
		protected void onPostExecute(String hasil) {
			try {
				File image = new File(pathImageSave);
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				Bitmap bitmapJPEG = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
				Bitmap.createScaledBitmap(bitmapJPEG, avatarBitmap.getWidth(), avatarBitmap.getHeight(), true);
				
				
			} catch (Exception k) {
				System.out.println("Erro postMulai "+k.getMessage());
			}
		} 
		 @Override
		 protected void onProgressUpdate(Void... progress) {
			
		 }
	}
	
	/**
	 * Expects text shaped like yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Swapping T and Z for spaces keeps its
	 * 24 characters, and cutting the last 5 drops .SSS and the trailing space, leaving the
	 * 19-character pattern parsed below. On failure it returns the trimmed text, or null when the
	 * failure came before the trim, for example with a null postAt or one shorter than 5
	 * characters.
	 */
	private String convertToHumanize(String postAt) {
		String post2 = null;
		String hasil;
		try {
			PrettyTime p = new PrettyTime();
			String post = postAt.replace("T", " ").replace("Z", " ");
			post2 = post.substring(0, post.length() - 5);
			String localTime = convertToLocalTime(post2);

			SimpleDateFormat outputFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// This formatter uses the device zone, which matches the local wall time returned by
			// convertToLocalTime, so the original instant is recovered.
			Date date = outputFormat.parse(localTime);
			hasil = p.format(date);
		} catch (Exception er) {
			System.out.println("Errorrrr preetyTime " + er.getMessage());
			hasil = post2;
		}
		return hasil;
	}

	/**
	 * Parses the text as UTC and returns the same instant as device-zone wall time in the same
	 * pattern; with a device zone of UTC+7, 10:20:30 becomes 17:20:30. The GMT format and reparse
	 * give back the identical text and instant, since GMT and UTC share a zero offset. Text that
	 * does not match the pattern throws ParseException to the caller.
	 */
	private String convertToLocalTime(String time) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timezon = TimeZone.getTimeZone("UTC");
		formatter.setTimeZone(timezon);
		Date date = formatter.parse(time);
		TimeZone.getDefault();
		SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		gmtFormat.setTimeZone(gmt);
		String gmtText = gmtFormat.format(date); 
				Date gmtDate = formatter.parse(gmtText);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(gmtDate);
	}

}
