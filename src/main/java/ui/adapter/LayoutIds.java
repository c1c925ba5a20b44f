/*
 * Holds the row layout that TextItemAdapter inflates for each new row.
 */
package ui.adapter;

public abstract class LayoutIds {

    public static final int itemLayoutId = R.layout.item;
}
