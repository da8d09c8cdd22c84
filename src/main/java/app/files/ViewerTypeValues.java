/*
 * Supplies the RainbowFileViewer.ViewerType entries through EnumEntries.enumEntries, passing the
 * qualified name, its values, a display string for each of the four constants and a null
 * annotation array for each.
 */
package app.files;

import app.util.EnumEntries;
import kotlin.jvm.functions.Function0;

import java.lang.annotation.Annotation;

/**
 * Entries for {@link RainbowFileViewer.ViewerType}
 */
public final class ViewerTypeValues implements Function0<Object> {
    @Override
    public final Object invoke() {
        return EnumEntries.enumEntries("com.torvitec.infra.manager.files.RainbowFileViewer.ViewerType", RainbowFileViewer.ViewerType.values(), new String[]{"user", "room", "channel", "companyadmin"}, new Annotation[][]{null, null, null, null});
    }
}
