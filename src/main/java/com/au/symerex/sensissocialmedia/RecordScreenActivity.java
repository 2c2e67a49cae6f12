package com.au.symerex.sensissocialmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

/**
 * Toggles audio recording on the speak-now button and opens the result screen once recording
 * stops.
 */
public class RecordScreenActivity extends Activity {
	
	private static final String TAG = "mpire_debug";
	private ImageButton btn_speak_now;
	private RelativeLayout layout_top_notification;
	private ImageView loading_animation;
	private AudioRecorder recorder;
	/**
	 * This path must match the one ResultActionScreenActivity reads, or that screen finds no file
	 * and closes.
	 */
	final String app_directory = ".sensissocialmedia";
	final String attachment_file = "audio.3pg";
	private Animation anim;
	final Activity activity = this;
	/**
	 * Changed only after start() or stop() succeeds, so a failed call leaves the toggle where it
	 * was.
	 */
	private boolean is_recording = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// set view
		setContentView(R.layout.main);
		
		// fire up the objects
		layout_top_notification = findViewById(R.id.top_notification);
		btn_speak_now = findViewById(R.id.btn_speak_now);
		loading_animation = findViewById(R.id.loading_animation);
		// Store in the sdcard memory
		recorder = new AudioRecorder("/" + app_directory + "/" + attachment_file);
		
		// Hide recording string and animation
		layout_top_notification.setVisibility(View.GONE);
		loading_animation.setVisibility(View.GONE);
		
		// Set the action for the <speak now> button to record
		// according to the 'recording' toggle
		btn_speak_now.setOnClickListener(new SpeakNowClickListener());

	}
	
	/**
	 * The task is moved to the background instead of finishing, so the back button never returns
	 * to the PIN or splash screen.
	 */
	@Override
	public void onBackPressed() {
		// Send the whole task to the background
		moveTaskToBack(true);
	}
	
	/**
	 * A recording still running when the screen is destroyed is stopped, so the microphone is freed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			recorder.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class SpeakNowClickListener implements View.OnClickListener {

		public void onClick(View v) {
			
			// If start() throws, no UI state has changed yet and the user can simply tap again.
			if (!is_recording) { // START RECORDING
				// Start recording
				try {
					recorder.start();
					is_recording = true;
					layout_top_notification.setVisibility(View.VISIBLE);
					loading_animation.setVisibility(View.VISIBLE);
					btn_speak_now.setBackgroundResource(R.drawable.btn_press_when_complete_xml);
					anim = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
					loading_animation.startAnimation(anim);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(activity, getString(R.string.err_recording_error) + ": " + e.toString(), Toast.LENGTH_SHORT).show();
				}
			
			} else { // STOP RECORDING
				// If stop() throws, the flag stays true, so the next tap tries to stop again.
				try {
					// Stop recording
					recorder.stop();
					is_recording = false;
					layout_top_notification.setVisibility(View.GONE);
					loading_animation.setVisibility(View.GONE);
					btn_speak_now.setBackgroundResource(R.drawable.btn_speak_to_me_xml);
					loading_animation.clearAnimation();
		            // Start action screen
					startActivity(new Intent(activity, ResultActionScreenActivity.class));
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(activity, getString(R.string.err_recording_error), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
    };
    
}
