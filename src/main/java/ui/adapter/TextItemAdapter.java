/*
 * An abstract BaseAdapter that shows each item's toString() in a TextView from an inflated row
 * layout. Subclasses provide the list, the count and the item lookup, and they read headerCount
 * and skipFirst to decide which entries to hide. Text colour, padding and background are stored by
 * chained setters but applied only when a row is first inflated. Those setters must therefore run
 * before rows are created, because recycled rows keep their earlier style.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class TextItemAdapter extends BaseAdapter {

    private final Context context;
    private int headerCount;
    private boolean skipFirst;
    /**
     * The default is 0, which as a colour int is fully transparent, so text is invisible until
     * setTextColor is called.
     */
    private int textColor;
    private int paddingTop, paddingRight, paddingBottom, paddingLeft;
    /**
     * 0 means no background resource is applied.
     */
    private int backgroundRes;

    public TextItemAdapter(Context context) {
        this.context = context;
    }

    public abstract Object getItemAt(int position);

    public abstract List getList();

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    public String getItemText(int position) {
        // A null item throws NullPointerException here.
        return this.getItem(position).toString();
    }

    public int getHeaderCount() {
        return this.headerCount;
    }

    public boolean isSkipFirst() {
        return this.skipFirst;
    }

    public void setHeaderCount(int count) {
        this.headerCount = count;
    }

    public TextItemAdapter setBackgroundRes(int res) {
        this.backgroundRes = res;
        return this;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // The row is inflated with attachToRoot false because the ListView itself attaches the
            // returned view.
            convertView = LayoutInflater.from(this.context).inflate(LayoutIds.itemLayoutId, parent, false);
            textView = convertView.findViewById(ItemIds.textViewId);
            textView.setTextColor(this.textColor);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            if (backgroundRes != 0)
                textView.setBackgroundResource(backgroundRes);

            // Text direction is forced to RTL only when the device configuration is right-to-left.
            if (this.context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);

            ViewHolder viewHolder = new ViewHolder(textView);
            // The holder is stored in the tag so that recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows get only new text; their colour, padding and background stay as they
            // were.
            textView = ((ViewHolder) convertView.getTag()).textView;
        }

        textView.setText(this.getItemText(position));
        return convertView;
    }

    public void setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
    }

    /**
     * The arguments come in View.setPadding order: left, top, right, bottom.
     */
    public TextItemAdapter setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        return this;
    }

    public TextItemAdapter setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    private static class ViewHolder {

        private TextView textView;

        private ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
