/*
 * Kotlin mapping function that turns a File into its bare name string, without the parent path.
 */
package app.config;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileNameMapper implements Function1 {
    @Override
	public final Object invoke(Object o) {
		File file = (File) o;
		// A null element is rejected with an exception here.
		Intrinsics.checkNotNullParameter(file, "it");
		return file.getName();
	}
}
