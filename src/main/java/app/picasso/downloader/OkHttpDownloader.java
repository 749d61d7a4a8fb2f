package app.picasso.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import j.a0;
import j.c0;
import j.c_2;
import j.d0;
import j.d_2;
import j.e_2;
import j.x;

import java.io.File;
import java.io.IOException;

public final class OkHttpDownloader implements Downloader {
    private static final String FALLBACK_DISK_CACHE_DIR = "picasso-cache";
    private final e_2.a client;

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
            // Casting to long before multiplying keeps the byte total from overflowing int.
            // Dividing by 50 gives 2%: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, so
            // 81,920,000, which the clamp below cuts to 50 MB.
            size = (((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize())) / 50;
        } catch (IllegalArgumentException ignored) {
            // If StatFs rejects the path, the 5 MB floor is used.
            size = 5242880;
        }
        // Clamp to the range 5 MB (5242880) to 50 MB (52428800).
        return Math.max(Math.min(size, 52428800L), 5242880L);
    }

    public OkHttpDownloader(x client) {
        this.client = client;
        client.b();
    }

    private static x createClient(File file, long maxSize) {
        x.b_2 builder = new x.b_2();
        builder.a(new c_2(file, maxSize));
        return builder.a();
    }

    @Override
    // com.squareup.picasso.Downloader
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        d_2 cacheControl;
        // A policy of 0 sends the request with no cache control.
        if (networkPolicy != 0) {
            if (NetworkPolicy.a(networkPolicy)) {
                cacheControl = d_2.o;
            } else {
                d_2.a cacheBuilder = new d_2.a();
                if (!NetworkPolicy.b(networkPolicy)) {
                    cacheBuilder.b();
                }
                if (!NetworkPolicy.c(networkPolicy)) {
                    cacheBuilder.c();
                }
                cacheControl = cacheBuilder.a();
            }
        } else {
            cacheControl = null;
        }
        a0.a requestBuilder = new a0.a();
        requestBuilder.b(uri.toString());
        if (cacheControl != null) {
            requestBuilder.a(cacheControl);
        }
        c0 response = this.client.a(requestBuilder.a()).execute();
        int responseCode = response.d();
        // Any code below 300 counts as success, and the body stream goes to the caller.
        if (responseCode < 300) {
            boolean fromCache = response.c() != null;
            d0 body = response.a();
            return new Downloader.Response(body.a(), fromCache, body.c());
        }
        // The body is closed here because it is never handed out on failure.
        response.a().close();
        // The message starts with the response code, which is also passed separately.
        throw new Downloader.ResponseException(responseCode + " " + response.h(), networkPolicy, responseCode);
    }

}
