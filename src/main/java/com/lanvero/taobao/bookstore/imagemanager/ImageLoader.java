/*
 * Loads remote images into ImageViews off the main thread and keeps a file cache on external
 * storage. download records the url each view wants, shows the default drawable and hands
 * loadBitmap to a shared pool of three threads. The result is posted back to the main looper and
 * set only if the view still wants that url. loadBitmap tries the covers copy for type 2, then the
 * cache file, then the network, and caches fetched bytes once they decode. VIEW_URLS and EXECUTOR
 * are static, so all instances share them.
 */
package com.lanvero.taobao.bookstore.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: ImageLoader
 * @Description: 异步加载网络图片到ImageView，图片缓存在文件中
 *
 * The int given to the constructor is the cache type, as the callers use it:
 * <ul>
 * <li>0 ({@link #TYPE_NO_CACHE}): an image that changes on every request (the login check code
 * image); it is always fetched and never cached.</li>
 * <li>1 ({@link #TYPE_CACHE}): a store image (cover, press logo); cached in a file
 * under {@link ImageManager#CACHE_DIR} named String.valueOf(url.hashCode()).</li>
 * <li>2 ({@link #TYPE_BOOK_COVER}): the cover of a book on the shelf (bookshelf, reading list,
 * orders); the copy that copyCoverFile put in the covers folder is used first, then the same
 * cache as type 1.</li>
 * </ul>
 * Until the image is there, and when it cannot be had, the view shows the default drawable.
 */
public class ImageLoader {

	private static final String tag = "ImageLoader";

	public static final int TYPE_NO_CACHE = 0;
	public static final int TYPE_CACHE = 1;
	public static final int TYPE_BOOK_COVER = 2;

	/**
	 * Timeouts in milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** 下载线程池，所有ImageLoader共用 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** 每个ImageView最后请求的地址，复用的行只显示最后一次请求的图片 */
	private static final Map<ImageView, String> VIEW_URLS = new WeakHashMap<ImageView, String>();

	private final Context mContext;
	private final int mType;
	private final int mDefaultResId;
	/**
	 * Bound to the main looper, so posted results touch views on the UI thread whichever thread
	 * built the loader.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int type) {
		// Uses the app-wide default drawable for empty urls, loading and failures.
		this(context, type, TaobaoBookStoreConstant.DEFAULT_IMG_DRABLE_ID);
	}

	public ImageLoader(Context context, int type, int defaultResId) {
		mContext = context;
		mType = type;
		mDefaultResId = defaultResId;
	}

	/**
	 * Shows the image at url in imageView. The default drawable is set and the image is read from
	 * a file or fetched on a worker thread, then set on the main thread if the view has not been
	 * given another url meanwhile. A null or empty url leaves the default drawable.
	 */
	public void download(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// The url is recorded before the empty-url return, so a pending result for the view's
		// previous url is dropped even when the new url is null or empty.
		synchronized (VIEW_URLS) {
			VIEW_URLS.put(imageView, url);
		}
		if (url == null || url.trim().equals("")) {
			imageView.setImageResource(mDefaultResId);
			return;
		}
		// The default is shown at once, so a recycled view does not keep the previous row's image
		// while loading.
		imageView.setImageResource(mDefaultResId);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String wanted;
						synchronized (VIEW_URLS) {
							wanted = VIEW_URLS.get(imageView);
						}
						// Example: a row view asked for image A, was recycled and asked for B;
						// when A arrives, wanted is B, so A is dropped and only B is set.
						if (!url.equals(wanted)) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							// A failed load leaves the default drawable, set again here.
							imageView.setImageResource(mDefaultResId);
						}
					}
				});
			}
		});
	}

	/**
	 * Copies the cover at url into the covers folder (TaobaoBookStoreConstant
	 * BOOK_DIR_FULL_PATH_COVERS) as String.valueOf(url.hashCode()), the name
	 * CommonUtil.deleteBook deletes. The cached file is copied; when there is none the image is
	 * fetched. Runs on a worker thread; a null or empty url does nothing.
	 */
	public void copyCoverFile(final String url) {
		if (url == null || url.trim().equals("")) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File coverFile = getCoverFile(url);
				// An existing non-empty copy is kept and nothing is read or fetched.
				if (coverFile.exists() && coverFile.length() > 0) {
					return;
				}
				try {
					File cacheFile = getCacheFile(url);
					byte[] data = null;
					// The cache file is used only when non-empty; getCacheFile returns null when
					// storage is not mounted.
					if (cacheFile != null && cacheFile.isFile() && cacheFile.length() > 0) {
						data = readFile(cacheFile);
					}
					if (data == null) {
						data = fetch(url);
						// Fetched bytes that do not decode as an image are dropped, so neither the
						// cache nor the covers folder receives them.
						if (data != null && decode(data) == null) {
							data = null;
						}
						if (data != null && cacheFile != null) {
							// The fetched image also fills the cache, so later type 1 or 2 loads
							// find it there.
							writeFile(cacheFile, data);
						}
					}
					if (data != null) {
						writeFile(coverFile, data);
						Log.i(tag, "copyCoverFile " + coverFile.getAbsolutePath());
					} else {
						Log.i(tag, "copyCoverFile, no image for " + url);
					}
				} catch (IOException e) {
					// Only IOException is caught; the copy is simply not made and the error is
					// logged.
					Log.i(tag, "copyCoverFile fail: " + e.toString());
				}
			}
		});
	}

	/**
	 * Deletes the cached image files under
	 * ImageManager.CACHE_DIR. The covers folder is left alone.
	 */
	public void clearCache() {
		// Nothing happens when storage is unmounted or the folder cannot be listed; subfolders are
		// skipped.
		File dir = getCacheDir();
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * Worker thread: covers folder (type 2), cache file (types 1 and 2), then the network.
	 */
	private Bitmap loadBitmap(String url) {
		try {
			// For type 2 a cover copy that fails to decode is left in place, and the cache is
			// tried next.
			if (mType == TYPE_BOOK_COVER) {
				File coverFile = getCoverFile(url);
				if (coverFile.isFile() && coverFile.length() > 0) {
					Bitmap bitmap = decode(readFile(coverFile));
					if (bitmap != null) {
						return bitmap;
					}
				}
			}
			File cacheFile = null;
			// Type 0 never reads or writes files: cacheFile stays null, so the write below is
			// skipped.
			if (mType != TYPE_NO_CACHE) {
				cacheFile = getCacheFile(url);
				if (cacheFile != null && cacheFile.isFile() && cacheFile.length() > 0) {
					Bitmap bitmap = decode(readFile(cacheFile));
					if (bitmap != null) {
						return bitmap;
					}
					// A cache file that does not decode is deleted, so a failed fetch does not
					// leave it behind.
					cacheFile.delete();
				}
			}
			byte[] data = fetch(url);
			if (data == null) {
				return null;
			}
			Bitmap bitmap = decode(data);
			if (bitmap == null) {
				Log.i(tag, "not an image: " + url);
				return null;
			}
			// Only bytes that decoded are cached.
			if (cacheFile != null) {
				writeFile(cacheFile, data);
			}
			return bitmap;
		} catch (IOException e) {
			// Timeouts, network and file errors give null, so the view keeps the default drawable.
			Log.i(tag, "load image fail: " + url + " " + e.toString());
			return null;
		}
	}

	private static Bitmap decode(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		// decodeByteArray returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The body of a 200 reply, or null. Spaces in the url are sent as %20.
	 */
	private static byte[] fetch(String url) throws IOException {
		// The url is trimmed and only its spaces are escaped, e.g. a path ending "a b.jpg" is sent
		// as "a%20b.jpg".
		HttpURLConnection conn = (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// HttpURLConnection does not follow a redirect that switches between http and https; such
		// a reply is not 200 and gives null.
		conn.setInstanceFollowRedirects(true);
		try {
			// Any code other than 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(tag, "image response code " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs after the stream is closed, on success and on error alike.
			conn.disconnect();
		}
	}

	/**
	 * The cache file for url, or null when external storage is not mounted.
	 */
	private File getCacheFile(String url) {
		File dir = getCacheDir();
		if (dir == null) {
			return null;
		}
		// The name is the decimal String hashCode of the url, which can start with a minus sign;
		// the same name is used in the covers folder.
		return new File(dir, String.valueOf(url.hashCode()));
	}

	/**
	 * The same folder ImageManager.clearCache clears, or null when external storage is not
	 * mounted.
	 */
	private static File getCacheDir() {
		// The mount state is checked on every call, so after an unmount caching stops without
		// errors.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), ImageManager.CACHE_DIR);
	}

	private static File getCoverFile(String url) {
		// Unlike the cache, the covers folder has no mount check; a missing file just makes exists
		// and isFile false.
		return new File(TaobaoBookStoreConstant.BOOK_DIR_FULL_PATH_COVERS, String.valueOf(url.hashCode()));
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks; the whole body is held in memory.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		// Parent folders are created first and the mkdirs result is ignored; a failed create
		// surfaces as an exception from the stream.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			// Closing in finally releases the file even when write fails, which can leave a
			// partial file; loadBitmap deletes a cache file that does not decode.
			out.close();
		}
	}
}
