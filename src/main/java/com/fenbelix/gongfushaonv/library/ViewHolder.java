/*
 * Caches a row's child views so that LibraryAdapter can rebind a recycled row without calling
 * findViewById.
 */
package com.fenbelix.gongfushaonv.library;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于表示一项电子书的布局
 */
final class ViewHolder {
	TextView title;
	TextView size;
	ImageView icon;
	TextView doneLabel;
	TextView importCount;
	CheckBox checkBox;
}
