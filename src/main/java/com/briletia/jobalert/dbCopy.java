/*
 * Copies a database asset to the path LocalFunction uses, creating missing parent folders first
 * and moving the bytes in 1024-byte chunks.
 */
package com.briletia.jobalert;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the bundled database from assets/feeds.db at LocalFunction's dbPath on first launch.
 */
public class dbCopy {
	private Context context;

	public dbCopy(Context context) {
		this.context = context;
	}

	/**
	 * Copies only when no file stands at dbPath yet, so stored jobs survive later launches.
	 */
	public void createDataBase() throws IOException {
		File db = new File(LocalFunction.dbPath);
		if (db.exists()) {
			return;
		}
		db.getParentFile().mkdirs();
		InputStream in = context.getAssets().open("feeds.db");
		OutputStream out = new FileOutputStream(db);
		byte[] buffer = new byte[1024];
		int length;
		// The loop ends when read returns -1 at end of stream; read returns 0 only for an empty
		// buffer, which cannot happen with this 1024-byte array.
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

}
