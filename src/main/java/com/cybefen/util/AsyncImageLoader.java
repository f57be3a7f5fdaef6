/*
 * Loads remote images as Drawables without blocking the caller, and keeps one soft-reference cache
 * per process, keyed by URL. loadDrawable returns a cached Drawable at once when the collector has
 * not cleared it. Otherwise it queues a download on a pool of ten threads and returns null, and
 * the image later reaches the caller's ImageCallback on the thread that made the call.
 * loadImageFromUrl does the blocking fetch and decode for the pooled task. Cache and pool are
 * static, so every caller shares them.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片的类， 支持多线程，最大线程数目为10,支持上限制存储.
 * 
 * 
 * 注：此类中的所有操作都为static，调用实例为AsyncImageLoader.getInstance();
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;
	/** 缓存管理 */
	private static Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/** 线程池 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(10);

	public static AsyncImageLoader getInstance() {
		if (null == instance) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public static Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// A soft reference the collector has cleared gives null here, so control falls through and
		// the image is downloaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The Handler binds to the Looper of the calling thread, so loadDrawable must be called
		// from a thread that has one (normally the UI thread), and imageloaded runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageloaded((Drawable) message.obj, imageUrl);
			}
		};

		try {
			threadPool.execute(new Runnable() {
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					// A failed download is cached as a reference to null, which the lookup above
					// treats as a miss, so the next call tries the download again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
		}
		// Null means the image is pending; the caller should show a placeholder until imageloaded
		// delivers it.
		return null;
	}

	/**
	 * Returns null for a null or empty URL, a malformed URL or any IOException; otherwise it
	 * decodes the whole stream and then closes it.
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
