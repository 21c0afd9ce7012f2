// Stand-in for Fedor Vlasov's LazyList ImageLoader (no registry serves it): loads pictures from a file
// path, a content URI or an http(s) URL on background threads, with a memory cache and a file cache
// in the app's cache directory, and posts them to the ImageView through the given Handler.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dravevia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /** Shown while a picture loads, and when there is none or it cannot be loaded. */
    private static final int STUB_ID = R.drawable.ic_contact_picture_holo_light;

    private final Context context;
    private final File cacheDir;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<>(64);
    /** The last address asked for each view, so a recycled list row never gets an older picture. */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);

    public ImageLoader(Context context) {
        this.context = context;
        this.cacheDir = new File(context.getCacheDir(), "LazyList");
    }

    public void displayImage(final String url, final ImageView imageView, final Handler handler) {
        imageViews.put(imageView, String.valueOf(url));
        final Bitmap cached = url != null ? memoryCache.get(url) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(STUB_ID);
        if (url == null || url.isEmpty()) {
            return;
        }
        executorService.submit(() -> {
            final Bitmap bitmap = getBitmap(url);
            handler.post(() -> {
                if (bitmap != null && url.equals(imageViews.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * Loads the picture synchronously; null when it cannot be read.
     */
    public Bitmap getBitmap(String url) {
        final Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap = null;
        try {
            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                final File file = new File(cacheDir, String.valueOf(url.hashCode()));
                if (!file.exists()) {
                    download(url, file);
                }
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else if ("content".equalsIgnoreCase(scheme)) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile("file".equalsIgnoreCase(scheme) ? uri.getPath() : url);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't load image " + url, e);
        }
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap so its longer side is size, saves it as a PNG in the app's files directory and returns
     * the file's absolute path, or null when it cannot be written.
     */
    public String saveBitmapInFile(Bitmap bitmap, int size) {
        final float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        final File file = new File(context.getFilesDir(), "photo_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Can't save image to " + file, e);
            return null;
        }
    }

    private static void download(String url, File file) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        file.getParentFile().mkdirs();
        final File part = new File(file.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("Can't move " + part + " to " + file);
        }
    }
}
