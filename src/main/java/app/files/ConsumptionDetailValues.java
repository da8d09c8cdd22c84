/*
 * Supplies the ConsumptionDetail entries through EnumEntries.enumEntries, passing the enum's
 * qualified name, its values, one display string per constant and a null annotation array for
 * each.
 */
package app.files;

import app.util.EnumEntries;
import kotlin.jvm.functions.Function0;

import java.lang.annotation.Annotation;

/**
 * Entries for {@link ConsumptionDetail}
 */
public final class ConsumptionDetailValues implements Function0<Object> {
    @Override
    public final Object invoke() {
        return EnumEntries.enumEntries("com.torvitec.infra.manager.files.ConsumptionDetail", ConsumptionDetail.values(), new String[]{"others", "recordings"}, new Annotation[][]{null, null});
    }
}
