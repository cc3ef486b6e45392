/*
 * Saves and reads whole text files by name in the root of external storage, as UTF-8. Each save
 * replaces the file's content and each read returns all of it, so callers keep their own format in
 * one string. IO errors are logged and never thrown.
 */
package com.calribex.util;

import android.content.Context;
import android.os.Environment;

import com.calribex.control.XmwLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Named text files at the top of external storage, where they outlive the app (the saved accounts). */
public class FileService {

	/** The files live on shared external storage, so the context is not needed to find them. */
	public FileService(Context context) {
	}

	/** Writes (replaces) the file; a failure is logged. */
	public void saveToSDCard(String name, String content) {
		try {
			// FileOutputStream without append truncates an existing file before writing.
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			XmwLog.e("saveToSDCard " + name + ": " + e);
		}
	}

	/** The file's text; null when it is absent or cannot be read. */
	public String readFromSDCard(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// A missing file is answered before opening, so it is not logged as an error.
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = in.readAllBytes();
			in.close();
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			XmwLog.e("readFromSDCard " + name + ": " + e);
			return null;
		}
	}
}
