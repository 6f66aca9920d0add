/*
 * Lets the signed-in user pick one of up to five avatar tiles, preview its frame animation, and
 * send the choice to the server. onCreate reads the active avatar and the avatar list from the
 * local database. It fills the tiles and starts a Runnable chain that redraws the preview every
 * 800 ms from numbered frame PNGs in the user's cache folder. Clicking a tile whose frames are not
 * cached starts getAvatar, which downloads the frames and then starts a second chain on handler2.
 * The save button runs changeAvatar, which posts the selected id; when the reply's "ok" is true it
 * stores the path in the database and returns to ActivityProfile. The chains share the frame
 * counter ulang, and each one must be removed from its handler before its field is replaced.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceConnect;
import com.telmetor.app.service.ServiceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The fields hold the tile views, the arrays built from the avatar rows and the current selection;
 * the handlers and Runnables are declared near the bottom of the class. Everything runs on the
 * main thread except the two doInBackground bodies.
 */
public class ChangeAvatarActivity extends Activity {

	/**
	 * avatarActive is the large preview that every animation chain redraws; saveAvatar is the
	 * button that starts changeAvatar.
	 */
	ImageView avatarActive ,saveAvatar;

	/**
	 * Only avatar1 to avatar5 get images and click listeners; avatar6 is touched only when the
	 * listeners reset the backgrounds.
	 */
	ImageView avatar1 ,avatar2 ,avatar3,avatar4,avatar5,avatar6;
	/**
	 * TextavatarActive shows the name of the selected avatar; Textavatar1 to 5 label the tiles and
	 * are hidden when a tile's image file is missing.
	 */
	TextView TextavatarActive, Textavatar1 ,Textavatar2 ,Textavatar3,Textavatar4,Textavatar5;
	
	
	LinearLayout backspace;
	
	/**
	 * Row index while onCreate walks the avatar cursor. Indexes 0 to 3 pick tiles 1 to 4 and every
	 * higher index lands on tile 5, so with more than five rows tile 5 ends up showing the last
	 * row.
	 */
	int puter =0;
	/**
	 * Frame number shared by all animation chains, counting 5, 4, 3, 2, 1 and then back to 5. It
	 * starts at 0, which the first tick turns into 5. Because it is shared, a new chain continues
	 * from wherever the previous one stopped rather than from frame 5.
	 */
	int ulang = 0;
	
	
	/**
	 * Frame count of each avatar row as text, read from column 2; getAvatar parses it to know how
	 * many frames to download. Its indexes match idAvatar.
	 */
	String[] jumlah;
	/**
	 * Avatar names (column 5) and ids (column 0), indexed by cursor row, so index N-1 belongs to
	 * tile N. Each listener checks its index against idAvatar.length before reading.
	 */
	String[] nameAllAvatar ,idAvatar;
	
	/**
	 * Cache path of frame 05 of the last clicked avatar; changeAvatar writes it to the database on
	 * success. It stays null if no tile was clicked.
	 */
	String pathAvatarActive;
	
	/**
	 * Id of the avatar currently stored for the user, from column 5 of the user row. It is set
	 * only when that row's avatar file exists, and it is compared with trimmed avatar ids to mark
	 * the matching tile.
	 */
	String AvatarIdActive;
	
	/**
	 * Id that the save button sends to the server. Each tile click sets it, even when the frames
	 * still have to be downloaded.
	 */
	String IDAvatarTerpilih;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar);
        
        avatarActive = (ImageView) findViewById(R.id.avatarActive);
        saveAvatar = (ImageView) findViewById(R.id.saveAvatar);

        avatar1 = (ImageView) findViewById(R.id.avatar1);
        avatar2 = (ImageView) findViewById(R.id.avatar2);
        avatar3 = (ImageView) findViewById(R.id.avatar3);
        avatar4 = (ImageView) findViewById(R.id.avatar4);
        avatar5 = (ImageView) findViewById(R.id.avatar5);
        avatar6 = (ImageView) findViewById(R.id.avatar6);

        Textavatar1 = (TextView) findViewById(R.id.Textavatar1);
        Textavatar2 = (TextView) findViewById(R.id.Textavatar2);
        Textavatar3 = (TextView) findViewById(R.id.Textavatar3);
        Textavatar4 = (TextView) findViewById(R.id.Textavatar4);
        Textavatar5 = (TextView) findViewById(R.id.Textavatar5);
        
        TextavatarActive = (TextView) findViewById(R.id.TextavatarActive);

        backspace = (LinearLayout) findViewById(R.id.backspace);
        // The back arrow goes through onBackPressed, so both ways out lead to ActivityProfile.
        backspace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 onBackPressed();
			}
		});
        
        
    	// The database is opened per user with ServiceData.user and closed at the end of onCreate,
    	// after both cursors have been read.
    	DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDataBase(ServiceData.user);         
        Cursor am = db.getUser();  
        // Each user row whose avatar file exists assigns and posts a new ping. Only the last one
        // assigned can later be removed through the ping field.
        if (am.moveToFirst()) {
            do {             	
            	
            	// Column 20 of the user row is read as the path of the active avatar image; when
            	// that file is gone the preview falls back to the no_profil drawable.
            	File cekAvatar = new File(am.getString(20));
            	if(cekAvatar.exists()){
            		AvatarIdActive = am.getString(5);
            		
            		BitmapFactory.Options options = new BitmapFactory.Options();
             		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
                 	// The still image is shown at once; the chain posted below replaces it on its
                 	// first tick.
                 	Bitmap avatarImage = BitmapFactory.decodeFile(am.getString(20));
                 	avatarActive.setImageBitmap(avatarImage);
                 	
                 	// Copied into a final local so the anonymous Runnable can still read the path
                 	// after the cursor moves on and is closed.
                 	final String alamatPathnya =  am.getString(20);
                 	
                 	// animates the active avatar by cycling its frame files (_05 down to _01) every 800 ms
                 	ping = new Runnable() {
				           public void run() {
				                // Rescheduling comes first, so the chain keeps ticking every 800
				                // ms even if the rest of run throws. It stops only when
				                // removeCallbacks is called on handler with this same instance.
				                handler.postDelayed(ping, 800);
				                
				                // Wraps the counter: after frame 1 the decrement leaves 0, which
				                // becomes 5 on the next tick.
				                if(ulang == 0){					                
					                ulang = 5;
				                }						                	                
				                

				                // Drops the last five characters, "5.png" of a path ending in
				                // "_05.png", leaving a prefix that ends in "_0". Example:
				                // ".../7_05.png" gives ".../7_0", and with ulang at 3 the file
				                // read is ".../7_03.png". The stored path must end in one digit
				                // plus ".png" for this to line up.
				                String framePathPrefix = alamatPathnya.substring(0, alamatPathnya.length() - 5);
				                
				                File cekAvatar = new File(framePathPrefix+ulang+".png");
				            	if(cekAvatar.exists()){	            			            		
			                		BitmapFactory.Options options = new BitmapFactory.Options();
			                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
			                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
			                     	try{			                     		
			                     		avatarActive.setImageBitmap(avatarImage);
				                 	}catch(Exception er){
				                 		avatarActive.setImageBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.no_profil));		                 		
				                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
					                }				                 	
				            	}else{						                		
			                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
			                	}
				                
				               // Decremented after drawing, so the next tick shows the frame one
				               // lower. A missing frame file shows the placeholder for that tick
				               // only.
				               ulang = ulang - 1;
					          
				           }
				      };
				      // post queues the first tick on the main looper, so it runs after onCreate
				      // returns; later ticks follow every 800 ms.
				      handler.post(ping);
            		
            	}else{
            		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
            	}
            	
            	
             } while (am.moveToNext());
        }
        
        // Columns used from each avatar row: 0 id, 1 image path, 2 frame count, 5 name.
        Cursor am2 = db.getAllAvatar();          
        // The arrays are sized from the cursor count so puter can index them for every row. A
        // count of 0 leaves them empty, and then every tile listener returns early.
        idAvatar = new String[am2.getCount()];
        nameAllAvatar = new String[am2.getCount()];
        jumlah = new String[am2.getCount()];
        
        if (am2.moveToFirst()) {
            do {
            	
            	
            	// Column 1 is the tile's preview image path. Whether that file exists decides
            	// between the real image with a label and the placeholder with a hidden label.
            	File cekAvatar = new File(am2.getString(1));
             	// The id, name and frame count are recorded for every row, so a tile whose image
             	// file is missing still downloads its own avatar.
             	idAvatar[puter] = am2.getString(0);
             	nameAllAvatar[puter] = am2.getString(5);
             	jumlah[puter] = am2.getString(2);
            	if(cekAvatar.exists()){
            	
	            	BitmapFactory.Options options = new BitmapFactory.Options();
	         		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
	             	Bitmap avatarImage = BitmapFactory.decodeFile(am2.getString(1));
	             	
	             	System.out.println(am2.getString(0)+" << file avatarnya "+avatarActive);
	             	  
	             	
	             	// The matching tile is marked checked and disabled so it can't be picked
	             	// again, and its name goes to TextavatarActive. The match needs
	             	// AvatarIdActive, which is null when the active avatar file was missing, so no
	             	// tile is marked in that case.
	             	if(puter == 0){	             		
	             		avatar1.setImageBitmap(avatarImage);
	             		Textavatar1.setText(am2.getString(5));		             		
	             		if(am2.getString(0).trim().equals(AvatarIdActive)){		             			
	             			avatar1.setBackgroundResource(R.drawable.baground_avatar_checked);
	             			avatar1.setEnabled(false);
	             			TextavatarActive.setText(am2.getString(5));
	             			
	             		}		             		
	             	}else if(puter == 1){
	             		avatar2.setImageBitmap(avatarImage);
	             		Textavatar2.setText(am2.getString(5));
	             		if(am2.getString(0).trim().equals(AvatarIdActive)){
	             			avatar2.setBackgroundResource(R.drawable.baground_avatar_checked);
	             			avatar2.setEnabled(false);
	             			TextavatarActive.setText(am2.getString(5));
	             			
	             		}		             		
	             	}else if(puter == 2){
	             		avatar3.setImageBitmap(avatarImage);
	             		Textavatar3.setText(am2.getString(5));
	             		if(am2.getString(0).trim().equals(AvatarIdActive)){
	             			avatar3.setBackgroundResource(R.drawable.baground_avatar_checked);
	             			avatar3.setEnabled(false);
	             			TextavatarActive.setText(am2.getString(5));
	             			
	             		}		             		
	             	}else if(puter == 3){
	             		avatar4.setImageBitmap(avatarImage);
	             		Textavatar4.setText(am2.getString(5));		             		
	             		if(am2.getString(0).trim().equals(AvatarIdActive)){
	             			avatar4.setBackgroundResource(R.drawable.baground_avatar_checked);
	             			avatar4.setEnabled(false);
	             			TextavatarActive.setText(am2.getString(5));
	             			
	             		}
	             	}else{
	             		// Index 4 and above all write to tile 5, so a later row overwrites an
	             		// earlier one here.
	             		avatar5.setImageBitmap(avatarImage);
	             		Textavatar5.setText(am2.getString(5));		             		
	             		if(am2.getString(0).trim().equals(AvatarIdActive)){
	             			avatar5.setBackgroundResource(R.drawable.baground_avatar_checked);
	             			avatar5.setEnabled(false);
	             			TextavatarActive.setText(am2.getString(5));
	             			
	             		}		             		
	             	}
	             	
            	}else{
            		
            		// With no file, the placeholder is shown and the label hidden, but the tile
            		// stays clickable, and a click downloads the avatar.
            		if(puter == 0){		             		
	             		avatar1.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
	             		Textavatar1.setVisibility(View.INVISIBLE);		             		
	             	}else if(puter == 1){
	             		avatar2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
	             		Textavatar2.setVisibility(View.INVISIBLE);		             		
	             	}else if(puter == 2){
	             		avatar3.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
	             		Textavatar3.setVisibility(View.INVISIBLE);		             		
	             	}else if(puter == 3){
	             		avatar4.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
	             		Textavatar4.setVisibility(View.INVISIBLE);		             		
	             	}else{
	             		avatar5.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
	             		Textavatar5.setVisibility(View.INVISIBLE);		             		
	             	}
            		
            	} 
             	
             	// Advanced in both branches so the arrays and tiles stay aligned with the cursor
             	// row.
             	puter ++;
             	
            } while (am2.moveToNext());
         }        
        
        // Closed before any listener can run; changeAvatar opens its own connection when it
        // writes.
        db.close();
        
        // Tile 1 maps to row index 0. A click highlights only this tile, disables it and records
        // it as the selection. It then either replays the tile's cached frames or downloads them.
        // The other four listeners follow the same steps with their own index.
        avatar1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With fewer than 1 avatars this tile holds none.
				if(idAvatar.length < 1){
					return;
				}
				avatar1.setBackgroundResource(R.drawable.baground_avatar_checked);
				avatar2.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar3.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar4.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar5.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar6.setBackgroundResource(R.drawable.baground_avatar_normal);
				
				// Disabling the chosen tile blocks repeat clicks that would restart the chain or
				// start a second download; the other tiles are enabled again.
				avatar1.setEnabled(false);
				avatar2.setEnabled(true);
				avatar3.setEnabled(true);
				avatar4.setEnabled(true);
				avatar5.setEnabled(true);
				
				
				// Path of frame 05 in the per-user cache folder. If this file exists, the frames
				// are taken as already downloaded. It uses the same folder and naming that
				// getAvatar writes to.
				String pathAvatarSave = "/data/data/com.telmetor.app/cache/"+ServiceData.user + "/"
		                   +idAvatar[0]+"_05.png";
				
				TextavatarActive.setText(nameAllAvatar[0]);
				// The selection is recorded before the existence check, so saving right after a
				// failed download still sends this id and path.
				pathAvatarActive = pathAvatarSave;
				IDAvatarTerpilih = idAvatar[0];
				
				
								
				File cek = new File(pathAvatarSave);
				// With cached frames the preview switches at once; otherwise a download is tried.
				if(cek.exists()){
					// The download animation (ping2) and the previous ping chain are cancelled
					// here, so only the new chain runs.
					handler2.removeCallbacks(ping2);
					handler.removeCallbacks(ping);
					
					// The new chain replays the chosen avatar from the shared ulang value, so the
					// first frame shown may not be 5.
					ping = new Runnable() {
			           public void run() {
			                handler.postDelayed(ping, 800);
			                
			                if(ulang == 0){					                
				                ulang = 5;
			                }	
			                
			                // Same prefix cut as in onCreate: "<id>_05.png" loses "5.png", and the
			                // frame number is then appended.
			                String framePathPrefix = pathAvatarSave.substring(0, pathAvatarSave.length() - 5);
			                
			                File cekAvatar = new File(framePathPrefix+ulang+".png");
			            	if(cekAvatar.exists()){	            			            		
		                		BitmapFactory.Options options = new BitmapFactory.Options();
		                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
		                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
		                     	try{			                     		
		                     		avatarActive.setImageBitmap(avatarImage);
			                 	}catch(Exception er){			                 		
			                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
				                }				                 	
			            	}else{						                		
		                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
		                	}
			                
			               ulang = ulang - 1;
			          
			           }
			      };
			      handler.post(ping);
		      
				}else{	
					
					// Without cached frames, a download starts only when
					// ServiceConnect.stateConnect is 1. Any other state shows the toast and leaves
					// the preview chain as it was.
					try{
						if(ServiceConnect.stateConnect == 1){
							  new getAvatar().execute(idAvatar[0]);                
		                }else{		                		
		                	 Toast.makeText(getApplicationContext(),
					                  "Please check your connection",
					                  Toast.LENGTH_LONG)
					                  .show();
		                }
					}catch(Exception er){
	                	System.out.println("errorr Saving ke Internal  "+ er.getMessage());                  
	                }					
				}
						
			}
		});
        
        // Tile 2 uses row index 1; the steps are the same as for tile 1.
        avatar2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With fewer than 2 avatars this tile holds none.
				if(idAvatar.length < 2){
					return;
				}
				
				avatar1.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar2.setBackgroundResource(R.drawable.baground_avatar_checked);
				avatar3.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar4.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar5.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar6.setBackgroundResource(R.drawable.baground_avatar_normal);
				
				avatar1.setEnabled(true);
				avatar2.setEnabled(false);
				avatar3.setEnabled(true);
				avatar4.setEnabled(true);
				avatar5.setEnabled(true);
				
				String pathAvatarSave = "/data/data/com.telmetor.app/cache/"+ServiceData.user + "/"
		                   +idAvatar[1]+"_05.png";
				
				TextavatarActive.setText(nameAllAvatar[1]);
				pathAvatarActive = pathAvatarSave;
				IDAvatarTerpilih = idAvatar[1];
				
				File cek = new File(pathAvatarSave);
				if(cek.exists()){
					handler2.removeCallbacks(ping2);
					handler.removeCallbacks(ping);
					
					ping = new Runnable() {
			           public void run() {
			                handler.postDelayed(ping, 800);
			                
			                if(ulang == 0){					                
				                ulang = 5;
			                }	
			                
			                String framePathPrefix = pathAvatarSave.substring(0, pathAvatarSave.length() - 5);
			                
			                File cekAvatar = new File(framePathPrefix+ulang+".png");
			            	if(cekAvatar.exists()){	            			            		
		                		BitmapFactory.Options options = new BitmapFactory.Options();
		                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
		                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
		                     	try{			                     		
		                     		avatarActive.setImageBitmap(avatarImage);
			                 	}catch(Exception er){			                 		
			                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
				                }				                 	
			            	}else{						                		
		                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
		                	}
			                
			               ulang = ulang - 1;
			          
			           }
			      };
			      handler.post(ping);
		      
				}else{
					
					try{
						if(ServiceConnect.stateConnect == 1){
							  new getAvatar().execute(idAvatar[1]);
		                }else{		                		
		                	 Toast.makeText(getApplicationContext(),
					                  "Please check your connection",
					                  Toast.LENGTH_LONG)
					                  .show();
		                }
					}catch(Exception er){
	                	System.out.println("errorr Saving ke Internal  "+ er.getMessage());                  
	                }
					 
				}	
				
			}
		});
        
        // Tile 3 uses row index 2; the steps are the same as for tile 1.
        avatar3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With fewer than 3 avatars this tile holds none.
				if(idAvatar.length < 3){
					return;
				}
				avatar1.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar2.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar3.setBackgroundResource(R.drawable.baground_avatar_checked);
				avatar4.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar5.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar6.setBackgroundResource(R.drawable.baground_avatar_normal);
				
				avatar1.setEnabled(true);
				avatar2.setEnabled(true);
				avatar3.setEnabled(false);
				avatar4.setEnabled(true);
				avatar5.setEnabled(true);
				
				String pathAvatarSave = "/data/data/com.telmetor.app/cache/"+ServiceData.user + "/"
		                   +idAvatar[2]+"_05.png";
				
				TextavatarActive.setText(nameAllAvatar[2]);
				pathAvatarActive = pathAvatarSave;
				IDAvatarTerpilih = idAvatar[2];
				
				File cek = new File(pathAvatarSave);
				if(cek.exists()){
					handler2.removeCallbacks(ping2);
					handler.removeCallbacks(ping);
					
					ping = new Runnable() {
			           public void run() {
			                handler.postDelayed(ping, 800);
			                
			                if(ulang == 0){					                
				                ulang = 5;
			                }	
			                
			                String framePathPrefix = pathAvatarSave.substring(0, pathAvatarSave.length() - 5);
			                
			                File cekAvatar = new File(framePathPrefix+ulang+".png");
			            	if(cekAvatar.exists()){	            			            		
		                		BitmapFactory.Options options = new BitmapFactory.Options();
		                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
		                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
		                     	try{			                     		
		                     		avatarActive.setImageBitmap(avatarImage);
			                 	}catch(Exception er){			                 		
			                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
				                }				                 	
			            	}else{						                		
		                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
		                	}
			                
			               ulang = ulang - 1;
			          
			           }
			      };
			      handler.post(ping);
		      
				}else{
					
					try{
						if(ServiceConnect.stateConnect == 1){
							  new getAvatar().execute(idAvatar[2]);
		                }else{		                		
		                	 Toast.makeText(getApplicationContext(),
					                  "Please check your connection",
					                  Toast.LENGTH_LONG)
					                  .show();
		                }
					}catch(Exception er){
	                	System.out.println("errorr Saving ke Internal  "+ er.getMessage());                  
	                }					 
				}
				
			}
		});
        
        // Tile 4 uses row index 3; the steps are the same as for tile 1.
        avatar4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With fewer than 4 avatars this tile holds none.
				if(idAvatar.length < 4){
					return;
				}
				avatar1.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar2.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar3.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar4.setBackgroundResource(R.drawable.baground_avatar_checked);
				avatar5.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar6.setBackgroundResource(R.drawable.baground_avatar_normal);
				
				avatar1.setEnabled(true);
				avatar2.setEnabled(true);
				avatar3.setEnabled(true);
				avatar4.setEnabled(false);
				avatar5.setEnabled(true);
				
				
				String pathAvatarSave = "/data/data/com.telmetor.app/cache/"+ServiceData.user + "/"
		                   +idAvatar[3]+"_05.png";
				
				TextavatarActive.setText(nameAllAvatar[3]);
				pathAvatarActive = pathAvatarSave;
				IDAvatarTerpilih = idAvatar[3];
				
				File cek = new File(pathAvatarSave);
				if(cek.exists()){
					handler2.removeCallbacks(ping2);
					handler.removeCallbacks(ping);
					
					ping = new Runnable() {
			           public void run() {
			                handler.postDelayed(ping, 800);
			                
			                if(ulang == 0){					                
				                ulang = 5;
			                }	
			                
			                String framePathPrefix = pathAvatarSave.substring(0, pathAvatarSave.length() - 5);
			                
			                File cekAvatar = new File(framePathPrefix+ulang+".png");
			            	if(cekAvatar.exists()){	            			            		
		                		BitmapFactory.Options options = new BitmapFactory.Options();
		                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
		                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
		                     	try{			                     		
		                     		avatarActive.setImageBitmap(avatarImage);
			                 	}catch(Exception er){			                 		
			                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
				                }				                 	
			            	}else{						                		
		                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
		                	}
			                
			               ulang = ulang - 1;
			          
			           }
			      };
			      handler.post(ping);
		      
				}else{
					try{
						if(ServiceConnect.stateConnect == 1){
							  new getAvatar().execute(idAvatar[3]);
		                }else{		                		
		                	 Toast.makeText(getApplicationContext(),
					                  "Please check your connection",
					                  Toast.LENGTH_LONG)
					                  .show();
		                }
					}catch(Exception er){
	                	System.out.println("errorr Saving ke Internal  "+ er.getMessage());                  
	                }					 
				}
				
			}
		});
        
        // Tile 5 uses row index 4; the steps are the same as for tile 1.
        avatar5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With fewer than 5 avatars this tile holds none.
				if(idAvatar.length < 5){
					return;
				}
				avatar1.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar2.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar3.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar4.setBackgroundResource(R.drawable.baground_avatar_normal);
				avatar5.setBackgroundResource(R.drawable.baground_avatar_checked);
				
				avatar1.setEnabled(true);
				avatar2.setEnabled(true);
				avatar3.setEnabled(true);
				avatar4.setEnabled(true);
				avatar5.setEnabled(false);
				
				
				
				String pathAvatarSave = "/data/data/com.telmetor.app/cache/"+ServiceData.user + "/"
		                   +idAvatar[4]+"_05.png";
				
				TextavatarActive.setText(nameAllAvatar[4]);
				pathAvatarActive = pathAvatarSave;
				
				IDAvatarTerpilih = idAvatar[4];
				
				File cek = new File(pathAvatarSave);
				if(cek.exists()){
					handler2.removeCallbacks(ping2);
					handler.removeCallbacks(ping);
					
					ping = new Runnable() {
			           public void run() {
			                handler.postDelayed(ping, 800);
			                
			                if(ulang == 0){					                
				                ulang = 5;
			                }	
			                
			                String framePathPrefix = pathAvatarSave.substring(0, pathAvatarSave.length() - 5);
			                
			                File cekAvatar = new File(framePathPrefix+ulang+".png");
			            	if(cekAvatar.exists()){	            			            		
		                		BitmapFactory.Options options = new BitmapFactory.Options();
		                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
		                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
		                     	try{			                     		
		                     		avatarActive.setImageBitmap(avatarImage);
			                 	}catch(Exception er){			                 		
			                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
				                }				                 	
			            	}else{						                		
		                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
		                	}
			                
			               ulang = ulang - 1;
			          
			           }
			      };
			      handler.post(ping);
		      
				}else{
					try{
						if(ServiceConnect.stateConnect == 1){
							  new getAvatar().execute(idAvatar[4]);
		                }else{		                		
		                	 Toast.makeText(getApplicationContext(),
					                  "Please check your connection",
					                  Toast.LENGTH_LONG)
					                  .show();
		                }
					}catch(Exception er){
	                	System.out.println("errorr Saving ke Internal  "+ er.getMessage());                  
	                }					 
				}
				
			}
		});     
        
        // Sends the selection only when the connection state is 1; state 2 and all other states
        // each show a toast. Exceptions from starting the task are ignored. If no tile was
        // clicked, IDAvatarTerpilih is still null when it is passed.
        saveAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					
					
	            	// changeAvatar reads the auth token as params[0] and the avatar id as
	            	// params[1].
	            	if(ServiceConnect.stateConnect == 1){        	
	                	new changeAvatar().execute(ServiceData.tokenUser,IDAvatarTerpilih);                
	                }else if(ServiceConnect.stateConnect == 2){
	                	 Toast.makeText(getApplicationContext(),
				                  "Your connection is slowly",
				                  Toast.LENGTH_LONG)
				                  .show();
				                  
	            	}else{
	                	 Toast.makeText(getApplicationContext(),
				                  "Please check connection",
				                  Toast.LENGTH_LONG)
				                  .show();
				                  
	            	}				   
					          
					
					
				}catch(Exception er){}
				
			}
		});     
               
                
    }
    
    /**
     * Without these removals the self-posting Runnables would keep running after the screen is
     * gone, since each tick posts itself again.
     */
    @Override
    protected void onDestroy() {
    	// The animation chains are stopped with the screen.
    	handler.removeCallbacks(ping);
    	handler2.removeCallbacks(ping2);
    	super.onDestroy();
    }
    
    /**
     * Back does not call super, so the default back handling never finishes this screen; it starts
     * ActivityProfile with the clear flags instead.
     */
    @Override
    public void onBackPressed() {
       
    	Intent pindah = new Intent(ChangeAvatarActivity.this,ActivityProfile.class);
		pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  
		pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(pindah);
       
    }
    
    /**
     * Downloads every frame of one avatar into the user's cache folder, then starts the ping2
     * animation over those frames. It runs behind a modal spinner that can't be cancelled;
     * params[0] is the avatar id.
     */
    private class getAvatar extends AsyncTask<String, Void, String> {	    
		
	    String Resultcek ;
	    ProgressDialog pDialog;  
	    /**
	     * Path of the last frame file written. ping2 uses only its prefix, so any frame path of
	     * the same avatar works.
	     */
	    String avatarnya; 
		
	    @Override
	    protected void onPreExecute() {		    	
	        super.onPreExecute();
	        // The dialog takes the Activity as its context, since a dialog window needs an
	        // Activity window to attach to.
	        pDialog = new ProgressDialog(ChangeAvatarActivity.this);
	        pDialog.setMessage("getResource...");	        
	        pDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);  
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);            
            pDialog.show();
	        
	    }

	        @Override
		    protected String doInBackground(String... params) {	        	 
		                     	
	        	try{
	        		// Until a frame is written the path is that of frame 5, which the animation
	        		// then finds missing and shows as the placeholder.
	        		avatarnya = "/data/data/com.telmetor.app/cache/"+ ServiceData.user + "/" + params[0]+"_05.png";
	        		// The frame count comes from the requested avatar's row. Frames are fetched as
	        		// 1..count, but the animation only ever shows frames 5 down to 1.
	        		for(int y = 1; y <= Integer.valueOf(jumlah[Arrays.asList(idAvatar).indexOf(params[0])]) ;y++){
		                
	        			// Frame y is fetched from a URL built from the avatar id and the frame
	        			// number, one request per frame, in order.
	        			URL urlAvatar = new URL("http://web.messenger.example/u/resources/"+params[0]+"/"+y);
		                System.out.println(y+" <<>> "+urlAvatar );
		                
		                // If the stream can't be decoded, decodeStream returns null and the
		                // compress call below throws. The catch then ends the loop, and frames
		                // already written stay on disk.
		                Bitmap avatarBitmap = BitmapFactory.decodeStream(urlAvatar.openConnection().getInputStream());
		                
		                String dir = "/data/data/com.telmetor.app/cache/"+ServiceData.user + "/";
			            // Frame files are named "<id>_0<y>.png", so frame 3 of avatar 12 is
			            // "12_03.png". This matches what the animation builds from the "_0"
			            // prefix.
			            File file = new File(dir, params[0]+"_0"+y+".png");
			            
			            // Updated after each frame, so when the loop ends it points at the highest
			            // frame saved.
			            avatarnya = "/data/data/com.telmetor.app/cache/"+ ServiceData.user + "/"
		                          + params[0]+"_0"+y+".png";
			            System.out.println("donlotin "+avatarnya);
			            
			            // Saves the frame as PNG; the quality value of 100 has no effect on PNG,
			            // which is lossless.
			            FileOutputStream fOut = new FileOutputStream(file);
		                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		                fOut.flush();
		                fOut.close();
			            
		                avatarBitmap.recycle();
		                avatarBitmap.recycle();
		            
	        		}
	            
	                
	        	} catch (Exception e) {
	        		
	        		// Any failure ends the loop here. This includes an id not found in idAvatar,
	        		// where indexOf gives -1 and the array read throws, and a frame count that
	        		// can't be parsed.
	        		Resultcek = "RTO";                
		    		
		    	}
	        	
	        				      
				// Nothing is returned; onPostExecute works from avatarnya instead.
				return null;
				
			    
		       
		    }

	        @Override
		    protected void onPostExecute(String hasil) {
		        try{
		        	// Runs on the main thread whether or not the download succeeded. The new chain
		        	// shows the placeholder for any frame file that is missing.
		        	pDialog.dismiss();
		            System.out.println("Masuk ke post execute");
		            
		            // This removes queued instances of the current ping and ping2, so the cached-file
		            // animation and an earlier download's stop, and the new ping2 alone drives
		            // avatarActive.
		            handler.removeCallbacks(ping);
		            // handler is cleared first and then handler2, so neither an old cached-file
		            // chain nor an earlier download chain keeps drawing once ping2 is replaced
		            // below.
		            handler2.removeCallbacks(ping2);
		            
		            // ping2 lives on handler2 so the tile listeners can stop it apart from ping.
		            // Its body matches ping but reads frames from avatarnya's prefix.
		            ping2 = new Runnable() {
			           public void run() {
			                handler2.postDelayed(ping2, 800);
			                
			                if(ulang == 0){					                
				                ulang = 5;
			                }	
			                
			                // avatarnya ends in "_0<y>.png" with a one-digit y, so cutting five
			                // characters leaves "<id>_0" for the frame number to follow.
			                String framePathPrefix = avatarnya.substring(0, avatarnya.length() - 5);
			                
			                File cekAvatar = new File(framePathPrefix+ulang+".png");
			            	if(cekAvatar.exists()){	            			            		
		                		BitmapFactory.Options options = new BitmapFactory.Options();
		                 		options.inPreferredConfig = Bitmap.Config.ARGB_8888;             		
		                     	Bitmap avatarImage = BitmapFactory.decodeFile(framePathPrefix+ulang+".png");
		                     	try{			                     		
		                     		avatarActive.setImageBitmap(avatarImage);
			                 	}catch(Exception er){			                 		
			                 		System.out.println("Erro kecilain avatar "+ er.getMessage());
				                }				                 	
			            	}else{						                		
		                		avatarActive.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.no_profil));
		                	}
			                
			               ulang = ulang - 1;
			          
			           }
			      };
			      // Starts right away; the first tick draws frame ulang, which is 5 if the counter
			      // was at 0.
			      handler2.post(ping2);
	 
		        }catch(Exception k){
		        	System.out.println("Erro post excute getUserProfile "+ k.getMessage());
		        }
		        
		    }

	        @Override
		    protected void onProgressUpdate(Void... values) {}
		    
		}	
    
    /**
     * Both Handlers are created when the Activity is constructed on the main thread. They post to
     * its looper, so the Runnables may touch views.
     */
    Handler handler = new Handler();
    /**
     * Current preview chain for cached avatars. onCreate and the tile listeners replace it, and
     * each must remove the old instance first, because removeCallbacks matches only that exact
     * Runnable.
     */
    Runnable ping = null;
    
    Handler handler2 = new Handler();
    /**
     * Current chain started after a download. Tile clicks on cached avatars, the next download's
     * onPostExecute and onDestroy stop it.
     */
    Runnable ping2 = null;
    
    /**
     * Posts the chosen avatar id to the server with the user's token. If the reply's "ok" is true,
     * it saves the avatar in the local database and returns to ActivityProfile; params[0] is the
     * token and params[1] the avatar id.
     */
    private class changeAvatar extends AsyncTask<String, Void, String> {	    
		
	    /**
	     * avatarId keeps params[1] for the database update in onPostExecute.
	     */
	    String Resultcek,avatarId;
	    ProgressDialog pDialog; 
	    
	    String result;
	    InputStream is = null;	 
	    JSONObject jObj = null;
	    String json = "";
		
	    @Override
	    protected void onPreExecute() {		    	
	        super.onPreExecute();
	        pDialog = new ProgressDialog(ChangeAvatarActivity.this);
	        pDialog.setMessage("Connecting to server");	        
	        pDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);  
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);            
            pDialog.show();
	        
	    }

	        @Override
		    protected String doInBackground(String... params) {	        	 
		                     	
	        	try {
	        		
	        		DefaultHttpClient httpClient = new DefaultHttpClient();
	        		
	        		List<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(0);
	        		// The id is sent as the form field "aid" and URL-encoded as UTF-8 by the
	        		// entity set below.
	        		nameValuePairs.add(new BasicNameValuePair("aid", params[1]));
	        		avatarId = params[1];
                    
                    URLEncodedUtils.format(nameValuePairs, "utf-8"); 
                    
                    // The endpoint path is appended straight to SplashActivity.webservice, so that
                    // base value has to end with a slash.
                    HttpPost httpPost = new HttpPost(SplashActivity.webservice+"api/v1/setChangeUserAvatarTo");                                    
                    // The token is sent as-is as the Authorization header value; no scheme prefix
                    // is added here.
                    httpPost.addHeader("Authorization", params[0]);
                    
                    System.out.println(SplashActivity.webservice+"api/v1/setChangeUserAvatarTo");                    
                    System.out.println("aid "+ params[1]);
                    
		        	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                 
		        	   
		        	// Runs synchronously on the background thread. Network errors throw into the
		        	// catch, which sets the result to "false".
		        	HttpResponse httpResponse = httpClient.execute(httpPost);
		        	HttpEntity httpEntity = httpResponse.getEntity();
		        	is = httpEntity.getContent();
	        		
		            // Reads the reply as ISO-8859-1 and joins the lines without separators, which
		            // leaves JSON parseable.
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                sb.append(line);
		            }
		            is.close();
		            json = sb.toString();
		            System.out.println("hasil Change getAvatar "+ json);
		            
		            // A reply that isn't a JSON object throws here and counts as a failure.
		            jObj = new JSONObject(json);
		            
		            

					    
		            // getString turns a boolean true into "true". A missing "ok" key throws
		            // JSONException and lands in the catch.
		            result = jObj.getString("ok");
		            System.out.println("hasil resultt "+result);
				
					// Anything other than "true" becomes "false", so onPostExecute checks only one
					// value.
					if (!result.equals("true")) {
						result = "false";
						
					}
				    
					System.out.println("Hasil ok "+ result );
                              
	               
		    			              	 	
	            
	        	} catch (Exception e) {
	        		
	        		// Both paths set result, so it is never null by the time onPostExecute reads
	        		// it.
	        		Resultcek = "RTO";
	        		result = "false";
		    		
		    	}
	        	
	        	        			      
				return null;
				
			    
		       
		    }

	        @Override
		    protected void onPostExecute(String hasil) {
		        try{
		        	pDialog.dismiss();		
		        	
		        	// On "false" only the dialog closes; no message is shown and the user stays on
		        	// this screen.
		        	if (result.equals("true")) {
		        		
		        		DatabaseHelper db = new DatabaseHelper(getApplicationContext()); 
		            	db.openDataBase(ServiceData.user);		            	 	            	
		            	// Stores the id the server accepted together with pathAvatarActive, the
		            	// frame 05 path of the last clicked tile.
		            	db.updatePathAvatarUseProfile(ServiceData.user, avatarId, pathAvatarActive);		            	
		            	db.close();
		        			        		 		        		
		        		// Same navigation as onBackPressed, reached only after the server accepted
		        		// the change.
		        		Intent pindah = new Intent(ChangeAvatarActivity.this,ActivityProfile.class);
		        		pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pindah.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(pindah);
		        		 		        		
		        		
		        	}  
	 
		        }catch(Exception k){
		        	System.out.println("Erro post excute getUserProfile "+ k.getMessage());
		        }
		        
		    }

	        @Override
		    protected void onProgressUpdate(Void... values) {}
		    
		}

}
