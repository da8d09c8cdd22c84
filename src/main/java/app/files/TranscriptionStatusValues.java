/*
 * Supplies the TranscriptionStatus entries through EnumEntries.enumEntries, passing the enum's
 * qualified name, its values, a display string for each of the five constants and a null
 * annotation array for each.
 */
package app.files;

import app.util.EnumEntries;
import kotlin.jvm.functions.Function0;

import java.lang.annotation.Annotation;

/**
 * Entries for {@link TranscriptionStatus}
 */

public final class TranscriptionStatusValues implements Function0<Object> {
    @Override
    public final Object invoke() {
        return EnumEntries.enumEntries("com.torvitec.infra.manager.files.TranscriptionStatus", TranscriptionStatus.values(), new String[]{"none", "pending", "in progress", "available", "abort"}, new Annotation[][]{null, null, null, null, null});
    }
}
