/*
 * Callback for the color views: onColorChanged reports each color picked during a touch along with
 * the view that picked it, and onColorSelected reports a final choice, which only ColorCircle
 * sends.
 */
package com.fenbelix.gongfushaonv.panel.color;

import android.view.View;

public abstract interface ColorChangeListener {

	public abstract void onColorChanged(View view, int color);

	public abstract void onColorSelected(int color);
}
