/*
 * Modifier element carrying a configuration. Equality compares configurations by identity, because
 * SemanticsConfiguration is a plain class.
 */
package app.semantics

import ui.UiModifier

data class SemanticsModifier (
  val configuration: SemanticsConfiguration
) : UiModifier.ModifierElement
