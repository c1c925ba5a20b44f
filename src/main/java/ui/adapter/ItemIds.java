/*
 * Holds the TextView id that TextItemAdapter finds in each new row.
 */
package ui.adapter;

public abstract class ItemIds {

    public static final int textViewId = R.id.text;
}
