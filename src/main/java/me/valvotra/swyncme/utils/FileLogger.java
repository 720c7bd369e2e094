/*
 * Appends text lines to a file in external storage under Android/data/<folder>/. Builder supplies
 * optional file and folder names, and the private constructor opens one append-mode writer and
 * writes a start header. log then writes and flushes each line through that writer. read reopens
 * the same file separately and returns its whole content. If the stream could not be opened, log
 * only reports an error and writes nothing.
 */
package me.valvotra.swyncme.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {

	private static final String TAG = "FileLogger";

	private OutputStreamWriter outputStreamWriter;

	/**
	 * These defaults apply when the builder leaves a name null or empty.
	 */
	private String folderName = "at.melvitra.logger";
	private String fileName = "logfile.txt";

	/**
	 * opens the outputstream to the file
	 * @param foldername
	 * @param filename
	 */
	private static OutputStream openFileOutput(String foldername,
			String filename) {
		try {
			File folder = getFile(foldername , filename);
			// Passing true opens the file in append mode, so lines from earlier sessions are kept.
			return new FileOutputStream(folder, true);
		} catch (Exception e) {
			Log.e(TAG, "File could not be created", e);
		}
		return null;
	}

	/**
	 * Creates any missing folders and the file itself, so both the writer and read open an
	 * existing path. An IOException from creating the file propagates to the caller.
	 */
	private static File getFile(String foldername, String filename) throws IOException {
		File folder = new File(
				Environment.getExternalStorageDirectory()
						+ "/Android/data/" + foldername + "/");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File logFile = new File(folder, filename);
		if (!logFile.exists()) {
			logFile.createNewFile();
		}

		return logFile;
	}

	/**
	 * write log to file
	 * @param string
	 */
	public final void log(String string) {
		if (outputStreamWriter == null) {
			Log.e(FileLogger.class.getSimpleName(),
					"outputStreamWriter is null");
			return;
		}
		try {
			outputStreamWriter.write(string);
			outputStreamWriter.write("\n");
			// Flushing after each line makes the line reach the file before log returns.
			outputStreamWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * read the file
	 */
	public final String read() {
		try {
			InputStream is = new FileInputStream(getFile(folderName , fileName));
			// Sizes the buffer from available(), which for a local file is the remaining length,
			// then reads into it once. On any error, an empty string is returned.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Null or empty names keep the defaults. The header's timestamp uses the locale's default
	 * date-time format.
	 */
	private FileLogger(String filename , String foldername) {
		super();
		if (!TextUtils.isEmpty(filename)) {
			this.fileName = filename;
		}

		if (!TextUtils.isEmpty(foldername)) {
			this.folderName = foldername;
		}

		openStreamWriter();
		log("# New log started on "
				+ SimpleDateFormat.getDateTimeInstance().format(new Date()));
	}

	private void openStreamWriter() {
		OutputStream stream = openFileOutput(folderName, fileName);
		if (stream != null) {
			outputStreamWriter = new OutputStreamWriter(stream);
		}
	}

	/**
	 * Both setters are optional. Each build call creates a new logger with its own writer on the
	 * file.
	 */
	public final static class Builder {

		private String filename;

		private String foldername;

		public final Builder filename(String filename) {
			this.filename = filename;
			return this;
		}

		public final Builder foldername(String foldername) {
			this.foldername = foldername;
			return this;
		}

		public final FileLogger build() {
			return new FileLogger(filename, foldername);
		}
	}


}
