/*
 * Loads a drawable resource, first through a themed path and otherwise through plain
 * Resources.getDrawable with the given theme or the context's own.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import de.z_2;

import k.c_2;

import u0.a_2;

public final class DrawableLoader {
    /**
     * Cleared for the rest of the process the first time the themed path throws
     * NoClassDefFoundError, after which every call goes straight to the plain lookup.
     */
    public static volatile boolean nativeEnabled = true;

    public static Drawable loadDrawable(final Context applicationContext, final Context context, final int resId, Resources.Theme theme) {
        try {
            if (nativeEnabled) {
                return loadThemedDrawable(context, resId, theme);
            }
        } catch (final NoClassDefFoundError exception) {
            nativeEnabled = false;
        } catch (final IllegalStateException exception) {
            // An IllegalStateException is swallowed only when the context belongs to another
            // package, in which case u0.a_2.getDrawable is used; for the app's own package it is
            // rethrown.
            if (!applicationContext.getPackageName().equals(context.getPackageName())) {
                return a_2.getDrawable(context, resId);
            }
            throw exception;
        } catch (final Resources.NotFoundException ignored) {
            // Fall back to the plain resource lookup below.
        }

        if (theme == null) {
            theme = context.getTheme();
        }

        return context.getResources().getDrawable(resId, theme);
    }

    public static Drawable loadThemedDrawable(Context context, final int resId, final Resources.Theme theme) {
        if (theme != null) {
            final c_2 themeWrapper = new c_2(context);
            themeWrapper.b = theme;
            themeWrapper.a(theme.getResources().getConfiguration());
            context = themeWrapper;
        }
        return z_2.a(context, resId);
    }
}
