package com.au.symerex.sensissocialmedia;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a file under external storage. A new recorder is set up on every
 * start(), so the same object can record again after stop().
 */
public class AudioRecorder {
	
	private final String path;
	private MediaRecorder recorder;
	private FileOutputStream output;
	
	/**
	 * @param path the file's path below the external storage directory, e.g. "/folder/file.3gp"
	 */
	public AudioRecorder(String path) {
		this.path = path;
	}
	
	/**
	 * Throws IOException when storage is not mounted, the folder cannot be made, or the recorder
	 * fails to set up; in the last case everything opened here is released first.
	 */
	public void start() throws IOException {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			throw new IOException("External storage is not mounted, it is " + state);
		}
		File file = new File(Environment.getExternalStorageDirectory(), path);
		File directory = file.getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Could not create the folder " + directory);
		}
		// The recorder writes into the descriptor of a file opened here, so the file exists
		// from the start of the recording.
		output = new FileOutputStream(file);
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, then encoder and output, then
			// prepare before start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(output.getFD());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// Closes the descriptor and sets recorder to null, so a failed start leaves nothing
			// open and a later stop() does nothing.
			release();
			throw new IOException("Could not start recording: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Releases the recorder even when stopping fails, so a second call after a failure does nothing.
	 */
	public void stop() throws IOException {
		// Nothing is recording before the first start() or after a failed one.
		if (recorder == null) return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException("Could not stop recording: " + e.getMessage(), e);
		} finally {
			release();
		}
	}
	
	/**
	 * Needs recorder and output set by start(); nulling recorder marks the object as stopped.
	 */
	private void release() throws IOException {
		recorder.release();
		recorder = null;
		output.close();
	}
}
