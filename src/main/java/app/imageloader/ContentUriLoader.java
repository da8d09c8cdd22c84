/*
 * Loads InputStreams for URIs accepted by g_2.g whose path has no "video" segment. It only does so
 * for requested sizes within 512 by 384; larger sizes, or Integer.MIN_VALUE for either side, yield
 * null.
 */
package app.imageloader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import je.g_2;

import p8.h;

import v8.q_2;
import v8.r_2;
import v8.u_2;

public final class ContentUriLoader implements q_2 {
    public final Context appContext;

    public static final class MyFactory implements r_2<Uri, InputStream> {
        public final Context context;

        public MyFactory(Context context) {
            this.context = context;
        }

        @Override // v8.r_2
        public final q_2<Uri, InputStream> d(u_2 multiFactory) {
            return new ContentUriLoader(this.context);
        }
    }

    public ContentUriLoader(Context context) {
        // Only the application context is kept, so the loader holds no reference to the context
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    @Override // v8.q_2
    public final q_2.a_2 b(Object model, int i, int i2, h options) {
        Uri uri = (Uri) model;
        // For example, 600 by 300 returns null because 600 exceeds 512, while 512 by 384 is
        // accepted.
        if (i == Integer.MIN_VALUE || i2 == Integer.MIN_VALUE || i > 512 || i2 > 384) {
            return null;
        }
        return new q_2.a_2<>(new k9.b_2(uri), q8.b_2.c(this.appContext, uri, new q8.b_2.a_2(this.appContext.getContentResolver())));
    }

    @Override // v8.q_2
    public final boolean a(Object model) {
        Uri uri = (Uri) model;
        return g_2.g(uri) && !uri.getPathSegments().contains("video");
    }
}
