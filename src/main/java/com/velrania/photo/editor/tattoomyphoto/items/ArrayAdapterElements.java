/*
 * Binds OneElement items to rows of the item_tattoo layout, showing a 1-based index label, the
 * item's thumbnail loaded through the shared ImageLoader, and a line view hidden on the first row.
 * Rows are recycled through a Holder kept in the view tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.velrania.photo.editor.tattoomyphoto.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.photo.editor.tattoomyphoto.R;
import com.velrania.photo.editor.tattoomyphoto.imageloader.ImageLoader;

public final class ArrayAdapterElements extends ArrayAdapter<OneElement> {
    /**
     * Holds the three child views of one inflated row so a recycled row skips the lookups.
     */
    static class Holder {
        TextView textView;
        ImageView image;
        View selected;
    }

    public ArrayAdapterElements(Context context) {
        // Starts with an empty list; rows appear as items are added through ArrayAdapter's add
        // methods.
        super(context, R.layout.item_tattoo);
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        OneElement item = getItem(position);
        // A recycled view with no tag carries no Holder, so it is inflated again instead of cast.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_tattoo, parent, false);
            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.listview_text);
            holder.image = (ImageView) convertView.findViewById(R.id.listview_image);
            holder.selected = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A null item leaves a recycled row showing whatever it displayed before.
        if (item != null) {
            // Position 0 is labelled 1:, position 4 is labelled 5:.
            holder.textView.setText((position + 1) + ":");
            ImageLoader.getInstance().displayImage(item.thumbPath, holder.image);
            // Only position 0 hides the line; position 1 and every later row show it.
            holder.selected.setVisibility(position == 0 ? View.GONE: View.VISIBLE);
        }
        return convertView;
    }

}
