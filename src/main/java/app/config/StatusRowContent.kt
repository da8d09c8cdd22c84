/*
 * Draws the status row: maps the colour computed by QuoteAppWidget to a matching status icon and
 * shows the activation status text beside it. Tapping the icon starts LaunchUpdateJob on a
 * main-thread coroutine scope, which stores a new quote and redraws the widget.
 */
package app.config

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.clickable
import androidx.glance.layout.RowScope
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.StatusRowContent(
    color: Int,
    widget: QuoteAppWidget,
    modifier: GlanceModifier,
    contentModifier: GlanceModifier,
    colorProvider: TextStyle,
) {
    // Gray is the default, so any colour outside the four handled values also shows the gray icon.
    var logoIcon = widget.grayIcon
    when (color) {
        Color.RED -> {
            logoIcon = widget.redIcon
        }
        Color.GREEN -> {
            logoIcon = widget.greenIcon
        }
        Color.YELLOW -> {
            logoIcon = widget.yellowIcon
        }
        Color.GRAY -> {
            logoIcon = widget.grayIcon
        }
    }
    val icon = ImageProvider(logoIcon)
    // remember keyed on widget keeps one lambda per widget instance; every tap creates a new
    // MainScope for its launch.
    val onOpenApp: () -> Unit = remember(widget) { { MainScope().launch { LaunchUpdateJob(widget).run() } } }
    Image(
        provider = icon,
        contentDescription = null,
        modifier = modifier.clickable(onOpenApp),
    )

    Text(
        text = ActivationStatusText.getActivationStatusText(),
        modifier = contentModifier,
        style = colorProvider,
    )
}
