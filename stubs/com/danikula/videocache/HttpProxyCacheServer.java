// Stand-in for danikula videocache's HttpProxyCacheServer: no local proxy runs here. A URL whose
// file is already in the cache directory (named as the library names it: MD5 of the URL plus its
// extension) is served as a file:// URL; any other URL or path is handed back unchanged.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheRoot;

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        return file.exists() ? Uri.fromFile(file).toString() : url;
    }

    /** Calls the listener at once when the URL's file is cached already. */
    public void registerCacheListener(CacheListener cacheListener, String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            cacheListener.onCacheAvailable(file, url, 100);
        }
    }

    private File getCacheFile(String url) {
        String name = md5(url);
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot != -1 && dot > slash && url.length() - dot - 1 <= 4) {
            name += url.substring(dot);
        }
        return new File(cacheRoot, name);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            this.cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
