/*
 * Holds one shared public array of twelve integer attribute identifiers.
 */
package app.attr;

public final class AttributeIds {
   public static final int[] attributeIds = new int[]{16842948, 16842987, 16842993, 2130903294, 2130903295, 2130903296, 2130903297, 2130903298, 2130903382, 2130903573, 2130903603, 2130903618};
}
