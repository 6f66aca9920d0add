/*
 * Shows a floating chat pop-up over other apps and keeps it in step with
 * DetectHomeScreen.isSpeakRunning. The constructor inflates the pop-up once and prepares the
 * overlay window parameters. ShowWidget fills in the message, the user label and the contact
 * picture, wires the buttons and attaches the view, while HideWidget and handleMessage detach or
 * attach that same view. The isChatHeadDisplayed flag records whether the view is attached, and
 * each attach and detach sets it.
 */
package com.telmetor.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetor.app.R;
import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.fragments.Chating;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class WidgetHandlerChat extends Handler { 
	Canvas canvas;
	TextView menuju;
	Paint paint;
	TextView text_chat;
	CircleImageView profile_image_pop_up;
	ImageView closePopChat;
	Button close,open;
	WindowManager manager;
	View view;
	private WindowManager.LayoutParams params;
	private Context context;
	
	private WindowManager windowManager;
	
	/**
	 * True while the view is attached; every add and remove of the view updates it, so none adds
	 * the same view twice or removes a view that is not attached.
	 */
	private boolean isChatHeadDisplayed = false;
	float downx = 0;float downy = 0;float upx = 0;float upy = 0;

	Button turun;

	String send_id_reason = "kosong";
	String send_id_order;
	String send_status;
	String send_array_id_order = "kosong";
	int jumlah_change_status = 0;

	TextView pop_up_user;

	/**
	 * Builds the one view that every later show and hide reuses, so its widgets are looked up only
	 * here. It is inflated with a null parent because it lives in its own overlay window.
	 */
	public WidgetHandlerChat(Context context){

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate( R.layout.layout_widget_chat, null);
		manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		text_chat = (TextView) view.findViewById(R.id.pop_up_text_chat);
		profile_image_pop_up= (CircleImageView) view.findViewById(R.id.profile_image_pop_up);
		pop_up_user = (TextView) view.findViewById(R.id.pop_up_user);
		closePopChat = (ImageView) view.findViewById(R.id.closePopChat);
		close  = (Button) view.findViewById(R.id.buttonClosePopUp);
		open = (Button) view.findViewById(R.id.buttonOpenPopUp);


		// Overlay window docked at the right edge, vertically centered
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				PixelFormat.TRANSLUCENT); 
		// With the flags above, the window takes no key focus and passes touches outside its
		// bounds to the windows behind it, so the app underneath stays usable.
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; 

		this.context= context;
	}
	/**
	 * The message contents are ignored. Each message re-checks isSpeak: it attaches the view when
	 * the check is false and the view is detached, and detaches it when the check is true and the
	 * view is attached. Two messages while isSpeak stays false attach the view once, since the
	 * flag is true by the second. A NameNotFoundException is printed and changes nothing.
	 */
	@Override
	public void handleMessage(Message msg){
		try {
			if (!isSpeak()){
				if(!isChatHeadDisplayed) {
					manager.addView(view, params);
					System.out.println("MUNCUL");
					isChatHeadDisplayed = true;
				}
			}
			else{

				if (isSpeak() && isChatHeadDisplayed){
					System.out.println("HILANG");
					manager.removeView(view);
					isChatHeadDisplayed = false;

				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Fills in nama and user and attaches the view, and user also picks the contact row whose
	 * picture is shown. If wiring the buttons fails, the method returns before attaching.
	 */
	public void ShowWidget(String nama,final String IDCon, String user){
		try {
			System.out.println("masuk ke showing widget "+nama);
			text_chat.setText(nama);
			pop_up_user.setText(user);
			closePopChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HideWidget();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HideWidget();
				}
			});

			// Passes IDCon to Chating under the key "ID", then detaches the pop-up.
			// FLAG_ACTIVITY_NEW_TASK is required when the starting context is not an Activity.
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent  intent;
					try {
						intent = new Intent(context.getApplicationContext(), Chating.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("ID",IDCon);
						context.startActivity(intent);
						HideWidget();
					} catch (Exception er) {
						System.out.println("Erro panggil inten "+er.getMessage());
					}
				}
			});
		}
		catch (Exception er)
		{
			System.out.println("Errorr di WIdget "+er.getMessage());
			return;
		}
		// If several contact rows match, each one overwrites the picture, so the last row wins.
		// Column 14 is read as a file path: an existing file is decoded, and otherwise no_profil
		// is shown.
		try{
			DatabaseHelper myDBHelper;
			myDBHelper = new DatabaseHelper(context.getApplicationContext());
			myDBHelper.openDataBase(ServiceData.user);
			Cursor am = myDBHelper.getContactByUser(user);
			if (am.moveToFirst()) {
				do {
					try {
						File cek= new File(am.getString(14));
						if (cek.exists()){
							System.out.println("FIlenya foto exist ");
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							Bitmap bitmap = BitmapFactory.decodeFile(am.getString(14));
							profile_image_pop_up.setImageBitmap(bitmap);
						}
						else{
							System.out.println("FIlenya foto NOT exist ");
							profile_image_pop_up.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.no_profil));
						}
					}
					catch (Exception er1){
						// A failure here leaves the loop and falls back to the default picture below
						profile_image_pop_up.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.no_profil));
						System.out.println("Error set Birmap "+er1.getMessage());
					}
				}
				while (am.moveToNext());
			}
			myDBHelper.close();
		}
		catch (Exception e){
			// Any database failure falls back to no_profil. If that also fails, the method returns
			// without attaching.
			try {
				profile_image_pop_up.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_profil));
			}
			catch (Exception  er){
				System.out.println("Errorr di WIdget "+er.getMessage());
				return;
			}
		}

		try {

			// If addView throws, the error is only printed and the flag keeps its previous value.
			manager.addView(view, params);
			isChatHeadDisplayed = true;
			System.out.println("MUNCUL");

		} catch (Exception er) {
			System.out.println("Errorr di WIdget "+er.getMessage());
		}

	}

	/**
	 * Removes the view if it is attached.
	 */
	public void HideWidget(){	
		if (isChatHeadDisplayed) {
			manager.removeView(view);
			isChatHeadDisplayed = false;
		}
	}

	private boolean isSpeak() throws PackageManager.NameNotFoundException {	

		return DetectHomeScreen.isSpeakRunning(context);	
	} 
}
