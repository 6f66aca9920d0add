/*
 * Adds voice messages to ListSpeak. One button toggles between starting a MediaRecorder that
 * writes a 3GP file and stopping it; a non-null recorder marks a recording in progress. Stopping
 * hands the file path to KirimSuara, which uploads the file as multipart to addConversationChat.
 * It then stores the returned message through Chating.simpanChat in the same chat_ table Chating
 * uses and refreshes with SetUlangAdapter. onResume and onPause set and clear
 * ServiceData.IDConversationSpeakActive using the inherited idConversation.
 */
package com.telmetor.app.fragments;

import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telmetor.app.R;
import com.telmetor.app.SplashActivity;
import com.telmetor.app.service.ServiceData;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A conversation's voice messages (from ListSpeak) plus a control that records a voice message
 * and sends it.
 */
public class Speak extends ListSpeak {
    /**
     * Non-null only while recording; the button handler branches on it.
     */
    MediaRecorder recorder;
    /**
     * Kept so the stop branch uploads the same file that was recorded.
     */
    String pathRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button record = (Button) findViewById(R.id.recordSpeak);
        record.setVisibility(View.VISIBLE);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (recorder == null) {
                        // Each recording gets a new file name from the current milliseconds, e.g.
                        // voice_123456.3gp, inside a subfolder named for the signed-in user.
                        pathRecord = "/data/data/com.telmetor.app/cache/" + ServiceData.user + "/voice_" + System.currentTimeMillis() + ".3gp";
                        recorder = new MediaRecorder();
                        // MediaRecorder needs the source, then the format, then the encoder and
                        // output file, before prepare and start; another order throws
                        // IllegalStateException.
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorder.setOutputFile(pathRecord);
                        recorder.prepare();
                        recorder.start();
                        // The label names the action the next tap performs.
                        record.setText("Stop");
                    } else {
                        // stop and release end the recording and free the recorder; setting it to
                        // null makes the next tap start a new one.
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                        record.setText("Record");
                        new KirimSuara().execute(pathRecord);
                    }
                } catch (Exception er) {
                    // A failure in either branch resets the state, so the next tap starts over
                    // with a new recorder.
                    recorder = null;
                    Toast.makeText(getApplicationContext(), "Can't record now", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Names this conversation in ServiceData while the screen is in front; onPause clears it.
        ServiceData.IDConversationSpeakActive = idConversation;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceData.IDConversationSpeakActive = null;
    }

    /**
     * Sends the recorded file as a voice message (kind audio/3gpp), stores the message the server
     * returns in the conversation's table and shows the list again.
     */
    private class KirimSuara extends AsyncTask<String, Void, String> {
        String result;
        /**
         * Built the same way as in Chating, so ab-12 gives chat_ab_12 and the stored reply lands
         * in the table Chating reads.
         */
        String tabel = "chat_" + idConversation.replace("-", "_");

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(SplashActivity.webservice + "api/v1/addConversationChat");
                post.addHeader("Authorization", ServiceData.tokenUser);
                post.addHeader("Iorization", ServiceData.socketId);
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("cid", new StringBody(idConversation));
                // The text part is empty; the message content is the file, labelled by the kind
                // part.
                multipartEntity.addPart("text", new StringBody(""));
                multipartEntity.addPart("kind", new StringBody("audio/3gpp"));
                multipartEntity.addPart("file", new FileBody(new File(params[0])));
                post.setEntity(multipartEntity);
                JSONObject jObj = ServiceData.baca(new DefaultHttpClient().execute(post));
                result = jObj.getString("ok");
                if (result.equals("true")) {
                    // The single returned message is wrapped in a one-element array for
                    // simpanChat.
                    Chating.simpanChat(getApplicationContext(), tabel, new JSONArray().put(jObj.getJSONObject("info")));
                }
            } catch (Exception er) {
                System.out.println("Error kirim suara " + er.getMessage());
                // Errors end as "false" and show the toast; the recorded file is left on disk.
                result = "false";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hasil) {
            if (result.equals("true")) {
                // Runs SetUlangAdapter with this table name once the reply is stored.
                new SetUlangAdapter().execute(tabel);
            } else {
                Toast.makeText(getApplicationContext(), "Your connection is slowly", Toast.LENGTH_LONG).show();
            }
        }
    }
}
