/*
 * Fetches remote images off the calling thread in the same way as the pooled loader, but with a
 * cache owned by each instance and a new thread for each uncached request. loadDrawable returns a
 * cached Drawable when one is still reachable; otherwise it starts a thread running
 * loadImageFromUrl and returns null, and the result comes back through ImageCallback on the
 * caller's thread.
 */
package com.cybefen.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 异步下载图片的类，不支持多线程，没有上限制存储.
 * 
 * 
 * 注：此类中的所有操作都为public，调用实例为new AsyncImageLoader_WithoutSave();
 */
public class AsyncImageLoader_WithoutSave {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
	

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Bound to the calling thread's Looper, so the callback runs on the thread that called
		// loadDrawable, which must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageloaded((Drawable) message.obj, imageUrl);
			}
		};

	 // Each uncached call starts its own thread, with no limit on how many run at once.
	 new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Gives null on a null or empty URL, a malformed URL or an I/O failure, and closes the stream
	 * after decoding.
	 */
	public static Drawable loadImageFromUrl(final String url) {
		try {
			if (url != null && !url.equals("")) {
				URL imageUrl = new URL(url);
				URLConnection conn = imageUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null) {
					return null;
				} else {
					Drawable drawable = Drawable.createFromStream(is, url);
					is.close();
					return drawable;
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return null;
	}

	public interface ImageCallback {
		public void imageloaded(Drawable imageDrawable, String imageUrl);
	}

}
