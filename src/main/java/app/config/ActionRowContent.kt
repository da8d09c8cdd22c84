/*
 * Draws the widget's presence row: a switch showing the last stored global group presence, and a
 * text label for it. Each change of the switch runs a presence toggle action and then a widget
 * load action, in that order.
 */
package app.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.Switch
import androidx.glance.appwidget.SwitchDefaults
import androidx.glance.layout.RowScope
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import theme.AccentColor
import theme.ThumbColor
import theme.TrackColor

@Composable
internal fun RowScope.ActionRowContent(
    widget: QuoteAppWidget,
    modifier: GlanceModifier,
    contentModifier: GlanceModifier,
    colorProvider: TextStyle,
) {
    val presence = Preferences
    // Read once per composition, so the switch shows this stored value rather than the tapped one
    // until the widget is composed again.
    val checked = presence.lastGlobalGroupPresence
    // The switch asks the service to switch the presence; the stored state changes once the server
    // has acknowledged it, and the widget is redrawn 5 s later.
    val onOpenApp: () -> Unit = remember(widget) { { NormalWidgetPresenceToggle().invoke(); WidgetLoadAction(widget, 0).invoke() } }

    // Both track colours are the same, so only the thumb colour tells checked from unchecked.
    Switch(
        checked = checked,
        onCheckedChange = onOpenApp,
        modifier = modifier,
        colors =
            SwitchDefaults.colors(
                checkedThumbColor = ColorProvider(ThumbColor),
                uncheckedThumbColor = ColorProvider(AccentColor),
                checkedTrackColor = ColorProvider(TrackColor),
                uncheckedTrackColor = ColorProvider(TrackColor),
            ),
    )

    Text(
        text = presence.getPresenceText(),
        modifier = contentModifier,
        style = colorProvider,
    )
}
