/*
 * Turns a URL model into a load result for an InputStream. It first passes the model through the
 * cache the loader was built with, so that a stored equal instance can stand in for it. It then
 * pairs the model with a j_2 fetcher given the timeout read from the options.
 */
package app.imageloader;

import com.bumptech.glide.load.data.j_2;

import java.io.InputStream;
import java.util.ArrayDeque;

import p8.g_2;
import p8.h;

import v8.i_2;
import v8.p_2;
import v8.q_2;
import v8.r_2;
import v8.u_2;

public final class CachedStreamLoader implements q_2 {
    public static final g_2<Integer> timeoutOption = g_2.a(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");

    public final p_2<i_2, i_2> modelCache;

    public static final class MyFactory implements r_2<i_2, InputStream> {
        /**
         * Created once per factory, so every loader this factory returns shares the same cache.
         */
        public final p_2<i_2, i_2> cache = new p_2<>();

        @Override // v8.r_2
        public final q_2<i_2, InputStream> d(u_2 multiFactory) {
            return new CachedStreamLoader(this.cache);
        }
    }

    public CachedStreamLoader(p_2<i_2, i_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override // v8.q_2
    public final q_2.a_2 b(Object model, int i, int i2, h options) {
        i_2 url = (i_2) model;
        p_2<i_2, i_2> cache = this.modelCache;
        // A null cache skips the lookup, and the original model is used.
        if (cache != null) {
            l9.i_2 lruCache = cache.a;
            p_2.a_2 key = p_2.a_2.a(url);
            i_2 cachedUrl = (i_2) lruCache.a(key);
            ArrayDeque arrayDeque = p_2.a_2.b;
            // The deque is static and ArrayDeque is not thread-safe, so the offer is done under
            // its lock.
            synchronized (arrayDeque) {
                arrayDeque.offer(key);
            }
            if (cachedUrl == null) {
                lruCache.d(p_2.a_2.a(url), url);
            } else {
                url = cachedUrl;
            }
        }
        int intValue = options.c(timeoutOption).intValue();
        return new q_2.a_2<>(url, new j_2(url, intValue));
    }

    @Override // v8.q_2
    public final boolean a(Object model) {
        return true;
    }
}
