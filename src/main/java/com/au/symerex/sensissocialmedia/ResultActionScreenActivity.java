/*
 * Lets the user send, preview or re-record the audio file at a fixed path on external storage.
 * onCreate first checks that the file exists and is readable; if it is not, it shows a toast and
 * finishes without wiring any button. Send launches an ACTION_SEND intent with the file attached,
 * and a RESULT_OK return stops all players and opens DoneScreenActivity. Preview toggles playback
 * through is_playing, while startPlayingAnimation and stopPlayingAnimation keep the flag, the
 * spinner and the other buttons in step.
 */
package com.au.symerex.sensissocialmedia;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class ResultActionScreenActivity extends Activity {
	
	private static final String TAG = "mpire_debug";
	private ImageButton btn_send, btn_preview_msg, btn_record_again;
	private ImageView loading_animation;
	private MediaPlayer mp;
	final String app_directory = ".sensissocialmedia";
	final String attachment_file = "audio.3pg";
	final Activity activity = this;
	/**
	 * Static, so it is shared by every instance of this activity. A player enters only after
	 * prepare succeeds and leaves when it is stopped or finishes.
	 */
	private static HashSet<MediaPlayer> mpSet = new HashSet<MediaPlayer>();
	/**
	 * Decides whether the preview button starts or stops playback; it is true only between
	 * startPlayingAnimation and stopPlayingAnimation.
	 */
	private boolean is_playing = false;
	/**
	 * Request code matched in onActivityResult to recognise the return from the send intent.
	 */
	private static final int SEND_EMAIL = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set view
		setContentView(R.layout.result_action);
		
		// fire up the buttons
		btn_send = findViewById(R.id.btn_send);
		btn_preview_msg = findViewById(R.id.btn_preview_msg);
		btn_record_again = findViewById(R.id.btn_record_again);
		loading_animation = findViewById(R.id.loading_animation);
		
		// Verify the file exists and is readable
		File root = Environment.getExternalStorageDirectory();
		// Built from the same two fields as in RecordScreenActivity and resolved under the
		// external storage root.
		final File file = new File(root, "/" + app_directory + "/" + attachment_file);
		if (file.exists() && file.canRead()) {
			// Set the audio attachement- needs to be Uri type
			final Uri attachment_uri = Uri.fromFile(file);
			loading_animation.setVisibility(View.GONE);
			
			// Email button listener
			btn_send.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					
					// EXTRA_EMAIL expects an array, here holding a single recipient from a string
					// resource.
					String aEmailList[] = { getString(R.string.to_email_address) };
					
					// A generic audio MIME type lets any app that accepts audio shares handle the
					// intent, not only mail clients.
					emailIntent.setType("audio/*");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
					// The HTML body is converted to styled text, with the app name appended in
					// bold after two line breaks.
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.email_body) + "<br />\n<br />\n<b>" + getString(R.string.full_app_name) + "</b>"));
					emailIntent.putExtra(Intent.EXTRA_STREAM , attachment_uri);
					
					// Started for a result so that onActivityResult can move on to the done
					// screen; whether RESULT_OK comes back depends on the receiving app.
					startActivityForResult(emailIntent, SEND_EMAIL);
				}
			});
			
			// Preview + Stop preview button listener
			btn_preview_msg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (is_playing) { // Stop preview
						// stop and release the media player
						for (MediaPlayer mp : mpSet) {
							if (mp != null) {
								mp.stop();
								mp.release();
							}
						}
						mpSet.clear();
						stopPlayingAnimation();
	                
					} else { // Preview message
						// A fresh player for each preview; on an IOException it is released in the
						// catch block so it is not left open.
						final MediaPlayer mp = new MediaPlayer();
						try {
							mp.setDataSource(activity, Uri.fromFile(file));
							mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mp.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									// Removing the player before releasing it keeps a later stop
									// press or send result from stopping an already released
									// player.
									mpSet.remove(mp);
									mp.stop();
									mp.release();
									stopPlayingAnimation(); }
							});
							// prepare blocks until the file is ready, and a failure jumps to the
							// catch block before the player is tracked or the animation starts.
							mp.prepare();
							mpSet.add(mp);
							mp.start();
							startPlayingAnimation();
						} catch (IOException e) {
							mp.release();
							Toast.makeText(activity, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			// Record again button listener
			btn_record_again.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mp != null) { // Release the media player
						mp.release();
						mp = null;
					}
					// go back to the record screen
					startActivity(new Intent(activity, RecordScreenActivity.class));
				}
			});
			
			
		} else { // show an error message
			Toast.makeText(activity, getString(R.string.err_attachment_error), Toast.LENGTH_SHORT).show();
			// Closes this screen right after the toast, returning to whatever activity is below it
			// in the stack.
			this.finish();
		}
		
	}
	
	public void startPlayingAnimation() {
		is_playing = true;
		loading_animation.setVisibility(View.VISIBLE);
		btn_preview_msg.setBackgroundResource(R.drawable.btn_stop_preview_xml);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
		loading_animation.startAnimation(anim);
		// Send and record-again stop responding during playback, so preview must end before
		// leaving this screen.
		btn_send.setClickable(false);
		btn_record_again.setClickable(false);
	}
	
	public void stopPlayingAnimation() {
		is_playing = false;
		loading_animation.setVisibility(View.GONE);
		btn_preview_msg.setBackgroundResource(R.drawable.btn_preview_msg_xml);
		loading_animation.clearAnimation();
		btn_send.setClickable(true);
		btn_record_again.setClickable(true);
	}
	
	/**
	 * Only a RESULT_OK return for SEND_EMAIL counts as sent; a cancelled send leaves this screen
	 * and any playback as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if user has sent an email with the recording, go to done screen
		if ((requestCode == SEND_EMAIL) && (resultCode == RESULT_OK)) {
			// stop the playing sound
			for (MediaPlayer mp : mpSet) {
				if (mp != null) {
					mp.stop();
					mp.release();
				}
			}
			mpSet.clear();
			// go to done page
			startActivity(new Intent(activity, DoneScreenActivity.class));
		}
	}
	
	
	
}
