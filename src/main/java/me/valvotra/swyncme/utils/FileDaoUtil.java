/*
 * Two static helpers for plain files. One reads a whole stream into a string line by line. The
 * other makes sure a file exists in the app's internal files directory, creating it empty when
 * absent. Both log their progress under one tag.
 */
package me.valvotra.swyncme.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileDaoUtil {
	private static final String TAG = "FileDaoUtil";

	/**
	 * convert inputstream to string
	 * @param fis
	 * @throws Exception
	 */
	public static String convertStreamToString(InputStream fis) throws Exception {
		Log.d(TAG , "[convertStreamToString] available " + fis.available() );
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// readLine strips line terminators, so each line gets '\n' appended. The result therefore
		// ends in a newline unless the stream is empty, and '\r\n' input comes back as '\n'.
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * method to assert that file exists in the filesystem
	 * @param context
	 * @param filename
	 */
	public static void assertFileExists(Context context, String filename) {
		Log.v(TAG, "[assertFileExists]");
		// getFileStreamPath resolves the name inside the app's private files directory. A failure
		// to create the file is logged and not rethrown.
		if (!context.getFileStreamPath(filename).exists()) {
			Log.d(TAG, "[assertFileExists] file doesnt exist");
			try {
				boolean created = context.getFileStreamPath(filename).createNewFile();
				Log.d(TAG, "[assertFileExists] create file " + created);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "[assertFileExists] exception" + e.toString());
			}
		} else {
			Log.d(TAG, "[assertFileExists] file exists !");
		}
	}
}
