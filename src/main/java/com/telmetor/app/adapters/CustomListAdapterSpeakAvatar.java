/*
 * Binds voice messages to list rows, using the second time, status and play views for messages
 * whose trimmed user id equals ServiceData.namaUser and the first set for everyone else. A row
 * whose resource list is not the literal [] gets a visible play button. While
 * ServiceConnect.stateConnect is 1, tapping it builds an address from the resource name, stores it
 * in the shared URL field and runs CobaPlay. CobaPlay shows ListSpeak.dialogPlay and starts
 * preparing a new player in the static mediaPlayer field in the background. It then attaches
 * listeners that close the dialog, start playback, show ListSpeak.dialogAvatar, post
 * ListSpeak.ping and make ListSpeak.Again replay the stored URL.
 */
package com.telmetor.app.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.fragments.ListSpeak;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class CustomListAdapterSpeakAvatar extends BaseAdapter {

	Dialog dialog, dialog2;
	/**
	 * Static, so one player is shared by every adapter instance and every row; each CobaPlay run
	 * puts a new one here.
	 */
	public static MediaPlayer mediaPlayer;
	Handler handler = new Handler();
	Runnable ping = null;
	View fill;
	Handler handler2 = new Handler();
	Runnable ping2 = null;
	AnimationDrawable animation;
	int urutan = 0;
	/**
	 * Holds the address of the last tapped message. The replay button reads it when clicked, not
	 * when it was set, so it replays the most recent tap.
	 */
	String URL;
	

	Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<DrawerItemSpeakAvatar> listData;

	public CustomListAdapterSpeakAvatar(Context context,
			ArrayList<DrawerItemSpeakAvatar> listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int data = 0;
		// A null list throws inside the try and is counted as zero rows.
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
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated; recycled ones return the holder from their tag, and each
		// bind below sets which bubble layout shows.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.custom_list_speak,
					null);
			fill = convertView;
			holder = new ViewHolder();
			holder.time1 = (TextView) convertView.findViewById(R.id.time1);
			holder.time2 = (TextView) convertView.findViewById(R.id.time2);
			holder.play1 = (ImageView) convertView.findViewById(R.id.play1);
			holder.play2 = (ImageView) convertView.findViewById(R.id.play2);
			holder.status1 = (ImageView) convertView
					.findViewById(R.id.status1);
			holder.status2 = (ImageView) convertView
					.findViewById(R.id.status2);
			holder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.layoutSpeak1);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.layoutSpeak2);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the stored id is trimmed before comparing with ServiceData.namaUser.
		if (listData.get(position).getUserId().trim()
				.equals(ServiceData.namaUser)) {
			String conv = convertToHumanize(listData.get(position).getPostAt());

			holder.time2.setText(conv);
			// buat bedakan layout bubble chatingnya
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);

			// The literal [] means no voice resource, so this row gets no play handler and no
			// status icon update.
			if (listData.get(position).getResources().equals("[]")) {

			} else {
				holder.play2.setVisibility(View.VISIBLE);
				if (listData.get(position).getStatus().equals("sent-read")) {
					holder.status2
							.setImageResource(R.drawable.ic_check_all_grey600_24dp);
				}else holder.status2
				.setImageResource(R.drawable.ic_check_grey600_24dp);
				System.out.println("tampilkan play voicenya "+listData.get(position).getResources());
				
				holder.play2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
						// Playback is requested only while ServiceConnect.stateConnect is exactly
						// 1; any other value shows a toast instead. Exceptions from this tap are
						// swallowed, while the other-user button has no such catch.
						if (ServiceConnect.stateConnect == 1){
								System.out.println("Dklik play pop up");
								
								// Strips brackets and quotes from the resource text and trims it,
								// so ["voice1"] becomes voice1, which is appended to the fixed
								// resource base.
								URL = "http://speak.example/u/resources/"+listData.get(position).getResources().replace("[", "").replace("]", "").replace("\"", "").trim();
								
								new CobaPlay().execute(URL);
							
						}else Toast.makeText(context.getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
						}catch (Exception e) {
							
						}
					}
				});			
			}

		} else {
			String conv = convertToHumanize(listData.get(position).getPostAt());

			holder.time1.setText(conv);

			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);

			if (listData.get(position).getResources().equals("[]")) {
	
			} else {
				System.out
						.println("BROO jgn tampil resourcenya "
								+ listData.get(position).getResources());
				holder.play1.setVisibility(View.VISIBLE);
				holder.play1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (ServiceConnect.stateConnect == 1){
							System.out.println("Dklik play pop up");
							
							URL = "http://speak.example/u/resources/"+listData.get(position).getResources().replace("[", "").replace("]", "").replace("\"", "").trim();
							
							new CobaPlay().execute(URL);
						
					}else Toast.makeText(context.getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
					}

				});

				if (listData.get(position).getStatus().equals("sent-read")) {
					holder.status1
							.setImageResource(R.drawable.ic_check_all_grey600_24dp);
				}else holder.status1
				.setImageResource(R.drawable.ic_check_grey600_24dp);

			}

		}

		return convertView;

	}

	static class ViewHolder {
		TextView time1,  time2;
		LinearLayout layout1, layout2;
		ImageView play1, status1, status2, play2;
	}
	
	/**
	 * The parsed instant goes straight to PrettyTime, which words it relative to now, such as 3
	 * minutes ago. The millisecond round trip through tim gives back the same Date. On failure it
	 * returns the trimmed text, or null when postAt was null or under 5 characters.
	 */
	private String convertToHumanize(String postAt) {
		String post2 = null;
		String hasil;
		try {
			PrettyTime p = new PrettyTime();
			String post = postAt.replace("T", " ").replace("Z", " ");
			// This uses the same 19-char trim as the chat adapter, and parses the time as UTC.
			post2 = post.substring(0, post.length() - 5);
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = outputFormat.parse(post2);
			long tim = date.getTime();
			System.out.println(post2+"  >>>>>  " + tim+"  <<>>> "+p.format(new Date(tim))+" Data to string "+outputFormat.format(date));
			hasil = p.format(new Date(tim));
		} catch (Exception er) {
			System.out.println("Errorrrr preetyTime " + er.getMessage());
			hasil = post2;
		}
		return hasil;
	}
	
	/**
	 * Relies on ListSpeak.dialogPlay, dialogAvatar, handler, ping and Again already existing when
	 * a play tap arrives.
	 */
	private class CobaPlay extends
	AsyncTask<String, Void, String>{
		
		String result, Resultcek, donlot, versi;
		ProgressDialog dialog;
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background step, it stays up until the prepared,
			// error or RTO path in onPostExecute dismisses it.
			ListSpeak.dialogPlay.setMessage("Waiting for speak....");
		     ListSpeak.dialogPlay.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		     ListSpeak.dialogPlay.setIndeterminate(true);
		     ListSpeak.dialogPlay.setProgress(0);
		     ListSpeak.dialogPlay.show();
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The player of the last tap is released once the new one takes its place.
				MediaPlayer last = mediaPlayer;
				mediaPlayer = new MediaPlayer();
				if (last != null) {
					last.release();
				}
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepareAsync returns at once, so doInBackground ends before the audio is ready,
				// and readiness is reported later through the prepared or error listener.
				mediaPlayer.setDataSource(params[0]);
				mediaPlayer.prepareAsync();
				
				System.out.println(params[0]);
		} catch (Exception k) {
			// Any setup failure, such as a rejected data source, marks the run with RTO for
			// onPostExecute.
			Resultcek = "RTO";
			System.out.println("Erro asdsadasd " + k.getMessage());
		}
			return null;
	}
		@Override
		protected void onPostExecute(String hasil) {
			try {
				// A player that could not be set up, or fails to prepare, closes the wait dialog.
				if ("RTO".equals(Resultcek)) {
					ListSpeak.dialogPlay.dismiss();
				}
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						ListSpeak.dialogPlay.dismiss();
						// Returning false lets the player go on to report completion after the
						// error.
						return false;
					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						// onPrepared starts the player held by the static field at that moment,
						// not necessarily mp.
						ListSpeak.dialogPlay.dismiss();
						mediaPlayer.start();

							ListSpeak.dialogAvatar.show();
							ListSpeak.handler.post(ListSpeak.ping);
					
						// The replay listener is set again on each prepare and re-runs CobaPlay
						// with the shared URL, which creates a new player and releases this one.
						ListSpeak.Again
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										System.out
												.println("diklik repplay yaa...");
										new CobaPlay().execute(URL);	

									}
								});
					}
				});
				
			} catch (Exception k) {
				System.out.println("Erro postMulai "+k.getMessage());
			}
		} 
		 @Override
		 protected void onProgressUpdate(Void...voids) {
			
		 }
	}
	
}
