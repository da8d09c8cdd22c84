/*
 * Wraps any Drawable, with an empty release and the drawable's runtime class as its type.
 */
package app.image;

import android.graphics.drawable.Drawable;

public final class GenericDrawableResource extends DrawableResource<Drawable> {

    public GenericDrawableResource(final Drawable drawable) {
        super(drawable);
    }

    public int b() {
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        // Floored at 1 because sizeless drawables report -1: -1 by 100 gives -400, returned as 1.
        return Math.max(1, (drawable.getIntrinsicHeight()) * intrinsicWidth * 4);
    }

    public void a() {
    }

    public Class<Drawable> c() {
        return (Class<Drawable>) drawable.getClass();
    }
}
