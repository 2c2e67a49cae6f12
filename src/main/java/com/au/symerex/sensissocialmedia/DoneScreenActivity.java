package com.au.symerex.sensissocialmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

/**
 * Shown once the recording has been sent; the happy button goes back to the record screen for
 * the next message.
 */
public class DoneScreenActivity extends Activity {
	
	/**
	 * Inside the anonymous listener, this is the listener, so the intent takes its Context from
	 * this field.
	 */
	final Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below has to stay before setContentView, or the platform refuses
		// it.
		super.onCreate(savedInstanceState);
		
		// Hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set view
		setContentView(R.layout.done);
		
		ImageButton btn_happy = findViewById(R.id.btn_happy);
		btn_happy.setOnClickListener(new View.OnClickListener() {
			// This screen is not finished, so it stays in the back stack under the new record
			// screen.
			public void onClick(View v) {
				// go back to the record screen
				startActivity(new Intent(activity, RecordScreenActivity.class));
			}
		});
	}
}
