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
    val presence = PresencePreferences
    // Read on each composition; the switch shows the stored value, not a local toggle.
    val checked = presence.isPresenceEnabled()
    // The switch callback does nothing, so toggling it does not change the presence setting; the
    // shown state comes only from PresencePreferences.
    val onOpenApp: () -> Unit = remember(widget) { { } }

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
