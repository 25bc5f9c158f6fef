/*
 * Picks a colour with a colour circle and two sliders and applies it to the font, background or
 * focus colour, as chosen by three tabs. The three controls keep each other in step through
 * onColorChanged. Every change or selection is sent to the host as an int command for the current
 * tab's target.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.panel.color.ColorChangeListener;
import com.fenbelix.gongfushaonv.panel.color.ColorCircle;
import com.fenbelix.gongfushaonv.panel.color.ColorSlider;

public class ColorPanel extends PanelBase implements View.OnClickListener,
		ColorChangeListener {
	private static final String TAG = ColorPanel.class.getSimpleName();

	private LinearLayout root;

	private ImageView tab1Button;
	private ImageView tab2Button;
	private ImageView tab3Button;

	private ColorCircle colorCircle;
	private ColorSlider saturationSlider;
	private ColorSlider valueSlider;

	/**
	 * Field initializers run after the PanelBase constructor returns, so this 0 is set after
	 * setupLayout. Tabs 0, 1 and 2 map to the font, background and focus colour.
	 */
	private int selectedTab = 0;

	public ColorPanel(PanelManager host) {
		super(host);
	}

	private void applyColor(int value) {
		// Font colour is also the fallback if selectedTab is ever outside 0 to 2.
		ReaderAction action = ReaderAction.setFontColor;
		switch (this.selectedTab) {
			case 0:
				action = ReaderAction.setFontColor;
				break;
			case 1:
				action = ReaderAction.setBackgroundColor;
				break;
			case 2:
				action = ReaderAction.setFocusColor;
				break;
		}
		this.host.sendIntCommand(action, value);
	}

	@Override
	protected final void initData() {
	}

	protected final void selectColorTab(int tabIndex) {
		// Re-selecting the current tab changes nothing. Otherwise only the chosen tab gets its _b
		// image and the other two revert to _a.
		if (tabIndex != this.selectedTab) {
			this.selectedTab = tabIndex;
			switch (this.selectedTab) {
				case 0:
					this.tab1Button.setImageResource(R.drawable.color_tab1_b);
					this.tab2Button.setImageResource(R.drawable.color_tab2_a);
					this.tab3Button.setImageResource(R.drawable.color_tab3_a);
					break;
				case 1:
					this.tab1Button.setImageResource(R.drawable.color_tab1_a);
					this.tab2Button.setImageResource(R.drawable.color_tab2_b);
					this.tab3Button.setImageResource(R.drawable.color_tab3_a);
					break;
				case 2:
					this.tab1Button.setImageResource(R.drawable.color_tab1_a);
					this.tab2Button.setImageResource(R.drawable.color_tab2_a);
					this.tab3Button.setImageResource(R.drawable.color_tab3_b);
					break;
			}
		}
	}

	@Override
	public final void onColorChanged(View v, int color) {
		// A circle pick restyles both sliders: the value slider runs from opaque white to the
		// pick, and the saturation slider from the pick to opaque black. A saturation pick moves
		// the circle indicator and the value slider's end. A value pick moves only the indicator,
		// so no slider resets its own range.
		if (v == colorCircle) {
			valueSlider.setColors(0xffffffff, color);
			saturationSlider.setColors(color, 0xff000000);
		} else if (v == saturationSlider) {
			colorCircle.setIndicatorColor(color);
			valueSlider.setColors(0xffffffff, color);
		} else if (v == valueSlider) {
			colorCircle.setIndicatorColor(color);
		}
		applyColor(color);
	}

	@Override
	protected final void log(String msg) {
		Logger.log(TAG, msg);
	}

	@Override
	protected final void setupLayout() {
		root = (LinearLayout) inflater.inflate(R.layout.panel_color, this);
		root.setOnTouchListener(new ConsumeTouchListener());

		tab1Button = (ImageView) findViewById(R.id.panel_color_tab_1);
		tab1Button.setOnClickListener(this);

		tab2Button = (ImageView) findViewById(R.id.panel_color_tab_2);
		tab2Button.setOnClickListener(this);

		tab3Button = (ImageView) findViewById(R.id.panel_color_tab_3);
		tab3Button.setOnClickListener(this);

		colorCircle = (ColorCircle) findViewById(R.id.color_circle);
		colorCircle.setColorListener(this);
		// The circle and both sliders start from the same colour, so they agree before the first
		// change.
		colorCircle.setIndicatorColor(0xff2877c1);

		saturationSlider = (ColorSlider) findViewById(R.id.color_saturation);
		saturationSlider.setColorListener(this);
		saturationSlider.setColors(0xff2877c1, 0xff000000);

		valueSlider = (ColorSlider) findViewById(R.id.color_value);
		valueSlider.setColorListener(this);
		valueSlider.setColors(0xffffffff, 0xff2877c1);
	}

	@Override
	public final void onColorSelected(int color) {
		applyColor(color);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.panel_color_tab_1:
				selectColorTab(0);
				break;
			case R.id.panel_color_tab_2:
				selectColorTab(1);
				break;
			case R.id.panel_color_tab_3:
				selectColorTab(2);
				break;
			default:
				break;
		}
	}
}
