/*
 * Builds the OS description sent with metrics from the running device: the name is Android-TV only
 * for one specific applicationId and Android otherwise, and the version is Build.VERSION.RELEASE.
 */
package app.metrics

import android.os.Build
import config.BuildConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.MetricOs")
class MetricOs private constructor(
    val name: String,
    val version: String
) {
    constructor() : this(
        name = if (BuildConfig.applicationId == "x8rdb8aafzqspsuyr0fepwzpaxul1sem") "Android-TV" else "Android",
        version = Build.VERSION.RELEASE
    )
}
