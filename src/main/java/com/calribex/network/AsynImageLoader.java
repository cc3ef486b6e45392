/*
 * Fetches a picture from the URL kept in an ImageView's tag on a background thread. It then hands
 * the decoded bitmap back to the view through the caller's Handler, so the view is touched only on
 * that Handler's thread.
 */
package com.calribex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.calribex.control.XmwLog;
import com.calribex.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads the picture whose URL a view holds in its tag, off the main thread, and shows it. */
public class AsynImageLoader {

	/**
	 * Shared by every loader instance; a cached pool starts threads on demand and reuses idle
	 * ones, so several pictures load at once.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final Handler handler;

	/** The view gets its picture through this handler (a main-thread one). */
	public AsynImageLoader(Handler handler) {
		this.handler = handler;
	}

	public void loadBitmap(final ImageView view) {
		final String url = (String) view.getTag();
		if (Tools.isNullString(url)) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream yields null when the bytes are not an image, and the view then
					// keeps what it already showed.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					XmwLog.e("AsynImageLoader " + url + ": " + e);
				}
			}
		});
	}
}
