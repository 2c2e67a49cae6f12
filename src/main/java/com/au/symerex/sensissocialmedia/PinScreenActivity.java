/*
 * Gates entry to the recording screen behind a numeric PIN that is compared with a string
 * resource. The field shows masked digits, the soft keyboard is forced open, and the keyboard's
 * Done action is routed to the submit button, so both paths run the same check. On a match, the
 * PIN is saved under "entered_pin" in the private "SENSISSOCIAL" preferences, the keyboard is
 * hidden and RecordScreenActivity starts. Otherwise an error toast appears and the field is
 * cleared.
 */
package com.au.symerex.sensissocialmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

public class PinScreenActivity extends Activity {
	
	private static final String TAG = "mpire_debug";
	private EditText txt_pin;
	private ImageButton btn_submit;
	/**
	 * Kept so the anonymous listeners below can pass the activity as a Context, because `this`
	 * inside them refers to the listener.
	 */
	final Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set view
		setContentView(R.layout.pin);
		
		// Fire up objects
		txt_pin = findViewById(R.id.txt_pin);
		btn_submit = findViewById(R.id.btn_submit);
		
		// Only numbers allowed
		txt_pin.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		
		// Hide the text
		txt_pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// Allow hitting <submit> button
		txt_pin.setImeOptions(EditorInfo.IME_ACTION_DONE);
		txt_pin.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only Done is consumed, by forwarding to the submit click; other actions return
		        // false and are left to the editor.
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	btn_submit.performClick();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// Show the keyboard
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// SHOW_FORCED opens the keyboard without the user tapping the field; the null check covers
		// a missing service.
		if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		// Set submit button listener
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String entered_pin_string = txt_pin.getText().toString();
				// Exact string comparison, so leading zeros and length count: "0123" does not
				// match "123".
				if (entered_pin_string.equals(getString(R.string.access_pin))) { // if correct pin
					Toast.makeText(activity, R.string.correct_pin, Toast.LENGTH_SHORT).show();
					// save the entered pin
					SharedPreferences settings = getSharedPreferences("SENSISSOCIAL", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("entered_pin", entered_pin_string);
					// commit writes synchronously, so the value is stored before the next screen
					// starts and the splash screen can find it on a later launch.
					editor.commit();
					// hide the keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txt_pin.getWindowToken(), 0);
					// go to main activity
					startActivity(new Intent(activity, RecordScreenActivity.class));
					
				} else { // show error message
					Toast.makeText(activity, R.string.err_incorrect_pin, Toast.LENGTH_SHORT).show();
					// Clearing the field means the next attempt starts empty instead of appending
					// to the wrong digits.
					txt_pin.setText("");
				}
			}

		});
		
	}

}
