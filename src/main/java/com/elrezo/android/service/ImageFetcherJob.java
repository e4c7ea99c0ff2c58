/*
 * Downloads an image with HttpURLConnection and decodes it into a Bitmap on the thread that runs
 * the job, then stores it in a MyCaller and posts the caller's Runnable to the given Handler. Any
 * exception while connecting or decoding yields a null bitmap, which is still delivered. The
 * finally block closes the stream and disconnects whenever they were opened.
 */
package com.elrezo.android.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elrezo.android.ClientLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcherJob implements Runnable {

	
	private static final String LOG_TAG = "ImageFetcherJob"; 
	private final String _url;
	private final Handler _handler;
	private final MyCaller _caller;
	
	public ImageFetcherJob(Handler handler, String url, MyCaller caller) {
		_handler = handler;
		_url = url;
		_caller = caller;
	}

	public void run() {

		Bitmap bitmap = getImageResource(_url);
		// The bitmap is set before posting, so the Runnable can read it through getBitmap when it
		// runs.
		_caller.setBitmap(bitmap);
		_handler.post(_caller.getRunnable());
	}

	private Bitmap getImageResource(String url) {
		Bitmap bitmap;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			ClientLog.d(LOG_TAG, "getImageResource url " + url);
			URL myFileUrl =new URL(url);			

			conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);				
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			bitmap = null;

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;

	}
	
	/**
	 * Subclasses supply the Runnable that consumes the result; getBitmap may return null after a
	 * failed download.
	 */
	public static abstract class MyCaller {
		private Bitmap _bitmap;
		
		public void setBitmap(Bitmap _bitmap) {
			this._bitmap = _bitmap;
		}

		protected Bitmap getBitmap() {
			return _bitmap;
		}
		
		public abstract Runnable getRunnable();
	}

}
