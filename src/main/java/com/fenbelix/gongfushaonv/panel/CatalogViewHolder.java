/*
 * Holds the title and percent views of one catalogue row so CatalogAdapter can reuse them.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.TextView;

/**
 * 目录条目视图保持者内部类
 */
final class CatalogViewHolder {
    final CatalogAdapter owner;
    TextView titleView;
    TextView percentView;

    CatalogViewHolder(CatalogAdapter owner) {
        this.owner = owner;
    }
}
