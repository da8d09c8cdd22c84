/*
 * Holds eleven fixed tables of integer attribute ids, one public array per group, with no logic of
 * its own. The ids in each array run in ascending order. Marking a field final fixes only the
 * reference, so every reader shares the same array object and the same elements.
 */
package app.resources2;

public final class StyleableIds {
	public static final int[] ActionBarAttrs = {16843247, 16843248, 16843249, 2130903254, 2130903630, 2130903631};
	public static final int[] ActionMenuAttrs = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903247, 2130903248, 2130903249, 2130903253, 2130903499, 2130903537};
	public static final int[] ActionModeAttrs = {2130903712};
	public static final int[] ColorAttrs = {16842930, 16843256, 2130903291, 2130903292, 2130903712};
	/**
	 * Holds the same four ids as the first four entries of ColorAttrs, which adds one more id at
	 * the end.
	 */
	public static final int[] ColorStateAttrs = {16842930, 16843256, 2130903291, 2130903292};
	public static final int[] ComponentAttrs = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903085, 2130903087, 2130903241, 2130903244, 2130903289, 2130903290, 2130903334, 2130903355, 2130903356, 2130903373, 2130903375, 2130903379, 2130903510, 2130903529, 2130903588, 2130903593, 2130903601, 2130903629, 2130903680, 2130903727};
	public static final int[] DialogAttrs = {16843239, 2130903371, 2130903511};
	public static final int[] DrawerAttrs = {16843039, 16843040, 2130903462, 2130903464};
	public static final int[] FontAttrs = {16842994, 16843062, 2130903080, 2130903468, 2130903585, 2130903597, 2130903711};
	public static final int[] GradientAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130903254, 2130903630, 2130903631, 2130903638, 2130903639};
	/**
	 * Holds the same ten ids, in the same order, as GradientAttrs, but is a separate array object.
	 */
	public static final int[] GradientColorAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130903254, 2130903630, 2130903631, 2130903638, 2130903639};
}
