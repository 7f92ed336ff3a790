// Replacement of the OkGo library (com.lzy.okgo.cache.CacheMode): cache modes of the request settings.
package com.lzy.okgo.cache;

public enum CacheMode {
	NO_CACHE
}
