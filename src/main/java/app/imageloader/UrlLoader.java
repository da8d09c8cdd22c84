/*
 * Adapts URL models by wrapping each in an i_2. It hands that, with the size and options
 * unchanged, to the i_2-to-InputStream loader that the multi-factory supplies.
 */
package app.imageloader;

import java.io.InputStream;
import java.net.URL;

import p8.h;

import v8.i_2;
import v8.q_2;
import v8.r_2;
import v8.u_2;

public final class UrlLoader implements q_2 {
    public final q_2<i_2, InputStream> urlLoader;

    public static final class MyFactory implements r_2<URL, InputStream> {
        @Override // v8.r_2
        public final q_2<URL, InputStream> d(u_2 multiFactory) {
            // The delegate is looked up once per created loader, not once per request.
            return new UrlLoader(multiFactory.b(i_2.class, InputStream.class));
        }
    }

    public UrlLoader(q_2<i_2, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override // v8.q_2
    public final q_2.a_2 b(Object model, int i, int i2, h options) {
        URL url = (URL) model;
        return this.urlLoader.b(new i_2(url), i, i2, options);
    }

    @Override // v8.q_2
    public final boolean a(Object model) {
        return true;
    }
}
