package com.au.symerex.sensissocialmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the splash screen, then routes to recording if the correct PIN was saved earlier, or to
 * the PIN screen if not.
 */
public class SensisSocialmediaActivity extends Activity {
	
	private static final String TAG = "mpire_debug";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// set view
		setContentView(R.layout.splash);
		Thread welcomeThread = new Thread() {
			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();
					// Sleeps in 100 ms steps up to a total of 800 ms.
					while (wait < 800) {
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
					System.out.println("EXc=" + e);
				} finally {
					// Display different screen depending on whether the user has
					// already entered the pin code
					// if entered, then no need to input the pin code again 
					SharedPreferences settings = getSharedPreferences("SENSISSOCIAL", MODE_PRIVATE);
					// An empty default never matches a non-empty access PIN, so a first launch
					// goes to the PIN screen.
					String entered_pin_str = settings.getString("entered_pin", "");
			        if (entered_pin_str.equals(getString(R.string.access_pin))) {
			        	startActivity(new Intent(SensisSocialmediaActivity.this, RecordScreenActivity.class));
			        } else {
			        	startActivity(new Intent(SensisSocialmediaActivity.this, PinScreenActivity.class));
			        }
					// finish() removes the splash screen from the back stack.
					finish();
				}
			}
		};
		welcomeThread.start();
	}		
}
