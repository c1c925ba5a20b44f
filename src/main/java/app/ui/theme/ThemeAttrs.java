/*
 * Holds a shared, fixed array of two integer attribute IDs.
 */
package app.ui.theme;

public abstract class ThemeAttrs {
    public static final int[] attributeIds = {2130969069, 2130969070};
}
