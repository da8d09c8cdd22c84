/*
 * Base for resources holding one non-null Drawable, handing out copies from get and preparing
 * bitmaps for drawing on initialize.
 */
package app.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ee.a_2;

import r8.s_2;
import r8.w_2;

public abstract class DrawableResource<T extends Drawable> implements w_2, s_2 {

    public final T drawable;

    public DrawableResource(final T drawable) {
        a_2.c(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    @Override
    public final Object get() {
        // Each call returns a fresh drawable from the constant state so callers can change bounds
        // or alpha independently; a drawable without constant state is shared by every caller.
        final Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        } else {
            return constantState.newDrawable();
        }
    }

    @Override
    public void initialize() {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof c9.c_2) {
            ((c9.c_2) drawable).c.a.l.prepareToDraw();
        }
    }
}
