/*
 * Caches one tag row's text view and two buttons, so TagsAdapter can refill a recycled row without
 * looking its views up again.
 */
package com.fenbelix.gongfushaonv.reader;

import android.widget.ImageButton;
import android.widget.TextView;

final class TagViewHolder
{
    TextView textView;
    ImageButton addButton;
    ImageButton deleteButton;

    final TagsAdapter adapter;

    TagViewHolder(TagsAdapter adapter)
    {
        this.adapter = adapter;
    }
}
