/*
 * Counterpart of ContentUriLoader for URIs whose path contains a "video" segment. It opens them
 * through q8.b_2.b_3 instead of a_2.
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

import y8.z_2;

public final class VideoUriLoader implements q_2 {
    public final Context appContext;

    public static final class MyFactory implements r_2<Uri, InputStream> {
        public final Context context;

        public MyFactory(Context context) {
            this.context = context;
        }

        @Override // v8.r_2
        public final q_2<Uri, InputStream> d(u_2 multiFactory) {
            return new VideoUriLoader(this.context);
        }
    }

    public VideoUriLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override // v8.q_2
    public final q_2.a_2 b(Object model, int i, int i2, h options) {
        Uri uri = (Uri) model;
        // Besides the same 512 by 384 size limits, the option under z_2.d must equal -1L; any
        // other value, null included, returns null.
        if (i == Integer.MIN_VALUE || i2 == Integer.MIN_VALUE || i > 512 || i2 > 384 || !Long.valueOf(-1L).equals(options.c(z_2.d))) {
            return null;
        }
        return new q_2.a_2<>(new k9.b_2(uri), q8.b_2.c(this.appContext, uri, new q8.b_2.b_3(this.appContext.getContentResolver())));
    }

    @Override // v8.q_2
    public final boolean a(Object model) {
        Uri uri = (Uri) model;
        // Together with ContentUriLoader.a, this splits the URIs g_2.g accepts on the video
        // segment, so at most one of the two loaders accepts a URI.
        return g_2.g(uri) && uri.getPathSegments().contains("video");
    }
}
