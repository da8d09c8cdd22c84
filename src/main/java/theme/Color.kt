/*
 * Compose colours shared by the widget, each given as a packed ARGB long.
 */
package theme

import androidx.compose.ui.graphics.Color

// Widget colours: dark text on a light background, an orange accent, a blue thumb when on and a grey track.
val BackgroundColor = Color(0xFFFAFAFA)
val TextColor = Color(0xFF212121)
val AccentColor = Color(0xFFEF6C00)
val ThumbColor = Color(0xFF1565C0)
val TrackColor = Color(0xFFBDBDBD)
