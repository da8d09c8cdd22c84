/*
 * Wraps any non-null Drawable source unchanged in a GenericDrawableResource; the check accepts
 * every source, and a null source yields a null result rather than an error.
 */
package app.image;

import android.graphics.drawable.Drawable;

import p8.h;
import p8.j_2;

import r8.w_2;

public final class DrawableDecoder implements j_2 {
    @Override
    public boolean b(final Object source, final h options) {
        return true;
    }

    @Override
    public w_2 a(final Object source, final int width, final int height, final h options) {
        final Drawable drawable = (Drawable) source;
        w_2 resource = null;
        if (drawable != null) {
            resource = new GenericDrawableResource(drawable);
        }
        return resource;
    }
}
