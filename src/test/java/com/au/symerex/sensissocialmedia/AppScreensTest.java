/*
 * Walks through the app's screens under Robolectric, from the splash launcher through PIN entry,
 * recording, preview and sending, to the done screen. Each test moves forward one screen at a
 * time. launch() waits for the splash thread to finish its screen. follow() then builds whichever
 * activity the previous screen last started, using that same intent. setUp marks external storage
 * as mounted and fixes the recording file that the recording, preview and email checks all look
 * at. recordFromStart and recordMessage give later tests a finished recording, with the record
 * screen or the result screen in hand.
 */
package com.au.symerex.sensissocialmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What each screen of the app does, run from its launcher the way the manifest joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	private Context context;
	/**
	 * The file the record screen is expected to write. It sits below the external storage
	 * directory, joined the same way AudioRecorder joins its path.
	 */
	private File recording;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Storage must read as mounted, or AudioRecorder.start throws before it creates any file.
		// recordingWithoutStorageShowsError changes this only after the record screen is open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		recording = new File(Environment.getExternalStorageDirectory(), "/.sensissocialmedia/audio.3pg");
	}

	/** Starts the launcher and waits for its splash thread to hand over to the next screen. */
	private Activity launch() throws InterruptedException {
		Activity splash = Robolectric.setupActivity(SensisSocialmediaActivity.class);
		assertNotNull(splash.findViewById(R.id.img_splash_page));
		// Polls at most 50 times, 100 ms apart, so the splash thread gets about five seconds to
		// call finish before the assertion below fails.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(splash.isFinishing());
		return follow(splash);
	}

	/** Opens the screen that the given one started last, with the intent that it started. */
	@SuppressWarnings("unchecked")
	private Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a later call returns
		// null unless another screen was started. cancelledSendStaysOnResultScreen relies on this.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		try {
			// The class is loaded from the intent's component name. A name that can't be loaded
			// becomes an AssertionError, so the test fails instead of erroring out.
			Class<? extends Activity> type =
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() drives the activity through create, start and resume. Building it with the
			// started intent keeps that intent's extras available to the new screen.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void savePin() {
		// Writes the PIN resource under the same preferences file and key that
		// rightPinOnDoneKeyIsSavedAndOpensRecording reads back, so launch() skips the PIN screen.
		// commit() writes synchronously, so the value is in place before the launcher checks it.
		context.getSharedPreferences("SENSISSOCIAL", Context.MODE_PRIVATE).edit()
				.putString("entered_pin", context.getString(R.string.access_pin)).commit();
	}

	private ImageButton button(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** Records from the app's start with two taps and returns the record screen. */
	private Activity recordFromStart() throws InterruptedException {
		savePin();
		Activity record = launch();
		// The first tap starts recording and the second stops it and starts the result screen, as
		// speakNowRecordsUntilTappedAgain checks.
		button(record, R.id.btn_speak_now).performClick();
		button(record, R.id.btn_speak_now).performClick();
		return record;
	}

	private Activity recordMessage() throws InterruptedException {
		return follow(recordFromStart());
	}

	@Test
	public void launchWithoutSavedPinAsksForIt() throws InterruptedException {
		assertTrue(launch() instanceof PinScreenActivity);
	}

	@Test
	public void launchWithSavedPinOpensRecording() throws InterruptedException {
		savePin();
		assertTrue(launch() instanceof RecordScreenActivity);
	}

	@Test
	public void rightPinOnDoneKeyIsSavedAndOpensRecording() throws InterruptedException {
		Activity pin = launch();
		EditText field = pin.findViewById(R.id.txt_pin);
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.setText(context.getString(R.string.access_pin));
		// Submits through the keyboard's done action rather than the submit button, which
		// wrongPinIsRefusedAndCleared uses instead.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertEquals(context.getString(R.string.correct_pin), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.access_pin),
				context.getSharedPreferences("SENSISSOCIAL", Context.MODE_PRIVATE).getString("entered_pin", null));
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(follow(pin) instanceof RecordScreenActivity);
	}

	@Test
	public void wrongPinIsRefusedAndCleared() throws InterruptedException {
		Activity pin = launch();
		EditText field = pin.findViewById(R.id.txt_pin);
		// Appending a digit gives a PIN that can never equal the resource, whatever its value.
		field.setText(context.getString(R.string.access_pin) + "0");
		button(pin, R.id.btn_submit).performClick();

		assertEquals(context.getString(R.string.err_incorrect_pin), ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		assertNull(shadowOf(pin).getNextStartedActivity());
	}

	@Test
	public void speakNowRecordsUntilTappedAgain() throws InterruptedException {
		savePin();
		Activity record = launch();
		ImageButton speak = button(record, R.id.btn_speak_now);
		View bar = record.findViewById(R.id.top_notification);
		View animation = record.findViewById(R.id.loading_animation);
		assertEquals(View.GONE, bar.getVisibility());

		speak.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertNotNull(animation.getAnimation());
		// Shows which drawable the button's background was created from, so the check proves the
		// button switched to its "press when complete" state.
		assertEquals(R.drawable.btn_press_when_complete_xml, shadowOf(speak.getBackground()).getCreatedFromResId());
		assertTrue(recording.exists());

		speak.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, animation.getVisibility());
		assertTrue(follow(record) instanceof ResultActionScreenActivity);

		// Back on the record screen moves the task to the background instead of returning to an
		// earlier screen.
		record.onBackPressed();
		assertTrue(shadowOf(record).isTaskMovedToBack());
	}

	@Test
	public void recordingWithoutStorageShowsError() throws InterruptedException {
		savePin();
		Activity record = launch();
		// Removed only after launch, so the record screen opens normally and just the tap meets
		// unmounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		button(record, R.id.btn_speak_now).performClick();

		// Only the start of the toast is compared, so any detail text that follows the error
		// string doesn't affect the test.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.err_recording_error)));
		assertEquals(View.GONE, record.findViewById(R.id.top_notification).getVisibility());
	}

	@Test
	public void sentMessageLeadsToDoneAndBackToRecording() throws InterruptedException {
		Activity result = recordMessage();
		button(result, R.id.btn_send).performClick();

		Intent email = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("audio/*", email.getType());
		assertEquals(context.getString(R.string.to_email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(context.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(context.getString(R.string.full_app_name)));
		assertEquals(Uri.fromFile(recording), email.getParcelableExtra(Intent.EXTRA_STREAM));

		// Feeds the email intent's result back to the result screen as if the mail app had
		// returned RESULT_OK.
		shadowOf(result).receiveResult(email, Activity.RESULT_OK, null);
		Activity done = follow(result);
		assertTrue(done instanceof DoneScreenActivity);
		button(done, R.id.btn_happy).performClick();
		assertTrue(follow(done) instanceof RecordScreenActivity);
	}

	@Test
	public void cancelledSendStaysOnResultScreen() throws InterruptedException {
		Activity result = recordMessage();
		button(result, R.id.btn_send).performClick();
		Intent email = shadowOf(result).getNextStartedActivity();

		shadowOf(result).receiveResult(email, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(result).getNextStartedActivity());
		assertFalse(result.isFinishing());
	}

	@Test
	public void previewPlaysUntilStoppedOrOver() throws InterruptedException {
		Activity result = recordMessage();
		// ShadowMediaPlayer needs media info registered for the data source before it can play it.
		// Here the clip lasts 1000 ms and has no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(result, Uri.fromFile(recording)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ImageButton preview = button(result, R.id.btn_preview_msg);

		preview.performClick();
		assertFalse(button(result, R.id.btn_send).isClickable());
		assertFalse(button(result, R.id.btn_record_again).isClickable());
		assertEquals(R.drawable.btn_stop_preview_xml, shadowOf(preview.getBackground()).getCreatedFromResId());
		// A second tap stops the preview, which makes send clickable again.
		preview.performClick();
		assertTrue(button(result, R.id.btn_send).isClickable());

		preview.performClick();
		// The third tap plays from the start, and idling the main looper for 2 seconds runs past
		// the 1000 ms clip. The completion then re-enables the buttons and hides the animation.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(button(result, R.id.btn_record_again).isClickable());
		assertEquals(View.GONE, result.findViewById(R.id.loading_animation).getVisibility());
	}

	@Test
	public void recordAgainReturnsToRecording() throws InterruptedException {
		Activity result = recordMessage();
		button(result, R.id.btn_record_again).performClick();
		assertTrue(follow(result) instanceof RecordScreenActivity);
	}

	@Test
	public void missingRecordingClosesResultScreen() throws InterruptedException {
		Activity record = recordFromStart();
		// The delete must succeed, which also shows that the record screen wrote the file before
		// the result screen is built.
		assertTrue(recording.delete());
		Activity result = follow(record);
		assertEquals(context.getString(R.string.err_attachment_error), ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}
}
