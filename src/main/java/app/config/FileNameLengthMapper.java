/*
 * Kotlin mapping function that turns a File into the length of its name as a boxed Integer.
 */
package app.config;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileNameLengthMapper implements Function1 {
    @Override
	public final Object invoke(Object o) {
		File file = (File) o;
		// A null element is rejected with an exception here.
		Intrinsics.checkNotNullParameter(file, "it");
		return file.getName().length();
	}
}
