/*
 * Serializable holder for a theme's id, default flag, avatar shape, name, UI elements and type.
 */
package contact

import kotlinx.serialization.Serializable

@Serializable
class RainbowTheme {
	var id: String = ""
	var isRainbowDefaultTheme: Boolean = false
	var avatarShape: String = ""
	var name: String = ""
	var UIElements: List<Map<String, String>>? = null
	var type: String = ""
}
