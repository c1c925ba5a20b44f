/*
 * A TextItemAdapter backed by a List, which can hide one entry from the list view. When skipFirst
 * is false and the list does not hold exactly one item, the entry at getHeaderCount() is dropped
 * from the count and from getItem.
 */
package ui.adapter;

import android.content.Context;

import java.util.List;

public class ListItemAdapter extends TextItemAdapter {

    private final List items;

    public ListItemAdapter(Context context, List items) {
        super(context);
        this.items = items;
    }

    @Override
    public Object getItemAt(int position) {
        // Reads the list directly, with none of the skipping that getItem applies.
        return items.get(position);
    }

    @Override
    public List getList() {
        return this.items;
    }

    @Override
    public int getCount() {
        // Five items with skipFirst false give 4, and one item stays 1; an empty list with
        // skipFirst false reports -1.
        int size = this.items.size();
        if (size != 1 && !this.isSkipFirst()) {
            --size;
        }

        return size;
    }

    // Unless all items are shown, the item at getHeaderCount() is left out and later positions shift by one.
    @Override
    public Object getItem(int position) {
        // With items [a, b, c], headerCount 1 and skipFirst false, position 0 gives a and position
        // 1 gives c.
        return this.isSkipFirst() ? this.items.get(position) : (position < this.getHeaderCount() ? this.items.get(position) : (this.items.size() != 1 ? this.items.get(position + 1) : this.items.get(position)));
    }
}
