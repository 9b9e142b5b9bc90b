// Stand-in for danikula videocache's CacheListener: told how much of a URL's file is cached.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
