/*
 * Shows the voice-playback layout, then looks up its WebView and reads the url string extra from
 * the Intent that started it.
 */
package com.telmetor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.telmetor.app.R;

public class PlayVoice extends Activity {
        @Override
        protected void onCreate (Bundle savedInstanceState) {
            super.onCreate (savedInstanceState);
            setContentView (R.layout.activity_play_voice);
            
            WebView webPlay = (WebView)findViewById (R.id.webPlayVoice);
            Intent ambilUrl = getIntent();
            String url = ambilUrl.getStringExtra("url");
        }
}
