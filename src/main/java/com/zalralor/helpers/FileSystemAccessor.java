/*
 * Writes one serialised object to a private app file, replacing any earlier contents under that
 * name. Write failures are only logged, including an object that is not Serializable.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class FileSystemAccessor {
	public static final String TAG = FileSystemAccessor.class.getName();
	private static final FileSystemAccessor instance = new FileSystemAccessor();

	public static FileSystemAccessor get() {
		return instance;
	}

	/** Serialises object into the app's file of that name. */
	public void putObjectToFile(String name, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(App.get().openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(object);
			} finally {
				// Closed even when writing throws, so the stream is never left open.
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + name, e);
		}
	}
}
