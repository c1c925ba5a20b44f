/*
 * Holds drawable resource ids for the list item background, selection and divider.
 */
package ui.adapter;

public abstract class ItemDrawableIds {

    public static final int ITEM_BACKGROUND_ID = R.drawable.item_background;
    public static final int ITEM_SELECTED_ID = R.drawable.item_selected;
    public static final int ITEM_DIVIDER_ID = R.drawable.item_divider;
}
