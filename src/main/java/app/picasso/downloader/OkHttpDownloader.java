/*
 * Loads Picasso image URIs over OkHttp, backed by a disk cache. The convenience constructors pick
 * a directory under the app's cache dir and size it from its file system, then build a client with
 * that cache. load maps Picasso's network policy bits onto an OkHttp CacheControl and runs the
 * request synchronously. It returns the body stream with a flag saying whether the response came
 * from the cache.
 */
package app.picasso.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;

public final class OkHttpDownloader implements Downloader {
    private static final String FALLBACK_DISK_CACHE_DIR = "picasso-cache";
    private final Call.Factory client;

    public OkHttpDownloader(Context context) {
        this(defaultCacheDir(context));
    }

    public OkHttpDownloader(File file) {
        this(file, defaultCacheSize(file));
    }

    public OkHttpDownloader(File file, long maxSize) {
        this(createClient(file, maxSize));
    }

    private static File defaultCacheDir(Context context) {
        File file = new File(context.getApplicationContext().getCacheDir(), FALLBACK_DISK_CACHE_DIR);
        // The directory is created up front so that StatFs in defaultCacheSize can measure its
        // file system.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    // Uses 2% of the file system size, kept between 5 MB and 50 MB.
    private static long defaultCacheSize(File file) {
        long size;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // Block count times block size is computed as a long so it cannot overflow an int. For
            // example, 8,589,934,592 bytes / 50 ≈ 171.8 MB, which the clamp cuts to 50 MB, while a
            // 104,857,600-byte file system gives 2,097,152 bytes, raised to 5 MB.
            size = (((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize())) / 50;
        } catch (IllegalArgumentException ignored) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and the 5 MB floor
            // is then used.
            size = 5242880;
        }
        return Math.max(Math.min(size, 52428800L), 5242880L);
    }

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
        client.cache();
    }

    private static OkHttpClient createClient(File file, long maxSize) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(file, maxSize));
        return builder.build();
    }

    @Override
    // com.squareup.picasso.Downloader
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl;
        // A policy of 0 sets no cache headers, leaving caching to the client's cache and the
        // server's headers.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // Offline-only answers from the cache alone; FORCE_CACHE yields a 504 when nothing
                // is cached, which the code below turns into a ResponseException.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder cacheBuilder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    cacheBuilder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    cacheBuilder.noStore();
                }
                cacheControl = cacheBuilder.build();
            }
        } else {
            cacheControl = null;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri.toString());
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }
        okhttp3.Response response = this.client.newCall(requestBuilder.build()).execute();
        int responseCode = response.code();
        // Any code under 300 counts as success, so a 304 or a redirect that OkHttp does not follow
        // is treated as a failure.
        if (responseCode < 300) {
            boolean fromCache = response.cacheResponse() != null;
            ResponseBody body = response.body();
            return new Downloader.Response(body.byteStream(), fromCache, body.contentLength());
        }
        // The body is closed before throwing so the connection is released; for example, a 404
        // becomes the message "404 Not Found" with code 404 attached.
        response.body().close();
        throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
    }

    @Override
    // com.squareup.picasso.Downloader
    public void shutdown() {
        // The client and its cache stay open for other callers that share them.
    }
}
