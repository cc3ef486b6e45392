/*
 * Renders a new guest account's name and password as a PNG and writes it to a folder on external
 * storage. Sizes scale by screen density so the text reads the same on any device. Write errors
 * reach the caller as IOException.
 */
package com.calribex.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps a new guest's credentials as a picture on external storage, for the player to find. */
public class ScreenShotUtil {

	private final Activity activity;

	public ScreenShotUtil(Activity activity) {
		this.activity = activity;
	}

	/** Draws the name and password and saves them as <external>/xmwanuser/<name>.png. */
	public void createRegistView(String name, String password) throws IOException {
		float density = activity.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(18 * density);
		String line1 = "Account: " + name;
		String line2 = "Password: " + password;
		// Width fits the longer line plus 16dp on each side. At density 2, a 300px line gives
		// 364px, and the height is 160px.
		int width = (int) (Math.max(paint.measureText(line1), paint.measureText(line2)) + 32 * density);
		Bitmap bitmap = Bitmap.createBitmap(width, (int) (80 * density), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(line1, 16 * density, 32 * density, paint);
		canvas.drawText(line2, 16 * density, 62 * density, paint);

		File dir = new File(Environment.getExternalStorageDirectory(), "xmwanuser");
		dir.mkdirs();
		// The file is named after the account, so saving the same name again replaces its picture.
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
