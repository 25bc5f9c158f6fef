/*
 * Lets the user change screen brightness with a seek bar, two step buttons and a night-mode
 * switch. The seek bar's progress is the stored screen light minus 10, and its changes go to a
 * PanelSeekBarListener tagged SEEK_BRIGHTNESS; the step buttons only move the bar. Night mode is
 * kept in a local flag that is flipped, relayed to the host and mirrored in the switch icon.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.reader.ReaderSettings;

/**
 * 调节屏幕亮度面板
 */
public class BrightnessPanel extends PanelBase implements
        View.OnClickListener {
    private static final String TAG = BrightnessPanel.class.getSimpleName();

    private LinearLayout root;

    private ImageView subButton;
    private ImageView plusButton;
    private ImageView nightModeButton;
    private SeekBar seekBar;

    private int brightness;
    private boolean nightMode;

    public BrightnessPanel(PanelManager host) {
        super(host);
    }

    @Override
    protected final void initData() {
        ReaderSettings panel = reader.settings;
        // Offset by 10 to get a progress value; for example, a screen light of 110 starts the bar
        // at 100.
        brightness = panel.screenLight - 10;
        nightMode = panel.nightMode;
        Logger.log(TAG, "Init brightness : " + brightness);

    }

    @Override
    protected final void log(String msg) {
        Logger.log(TAG, msg);
    }

    @Override
    protected final void setupLayout() {
        root = (LinearLayout) inflater.inflate(R.layout.panel_brightness,
                this);
        root.setOnTouchListener(new ConsumeTouchListener());

        subButton = (ImageView) findViewById(R.id.panel_seekbar_sub);
        subButton.setOnClickListener(this);

        plusButton = (ImageView) findViewById(R.id.panel_seekbar_plus);
        plusButton.setOnClickListener(this);

        nightModeButton = (ImageView) findViewById(R.id.panel_brightness_nightmode);
        nightModeButton
                .setImageResource(nightMode ? R.drawable.icon_switch_on
                        : R.drawable.icon_switch_off);
        nightModeButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(android.R.id.progress);
        // With a maximum of 220 the bar covers progress 0 to 220, and setProgress clamps any value
        // outside that range.
        seekBar.setMax(220);
        seekBar.setProgress(brightness);

        SeekBar.OnSeekBarChangeListener listener = new PanelSeekBarListener(host,
                SeekType.SEEK_BRIGHTNESS);
        seekBar.setOnSeekBarChangeListener(listener);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panel_brightness_nightmode:
                // The flag is flipped first so that the relayed value and the icon both show the
                // new state.
                nightMode = !nightMode;
                host.relaySetCommand(ReaderAction.setNightMode, nightMode);
                Logger.log(TAG, "nightmode =" + nightMode);
                nightModeButton
                        .setImageResource(nightMode ? R.drawable.icon_switch_on
                                : R.drawable.icon_switch_off);
                break;
            case R.id.panel_seekbar_sub:
                // The value is read from the bar so each step starts from wherever a drag left it.
                // Below 10 it stays put, so 7 stays 7 rather than going negative.
                brightness = seekBar.getProgress();
                if (brightness >= 10) {
                    brightness -= 10;
                }
                Logger.log(TAG, "Sub Clicked brightness: " + brightness);
                this.seekBar.setProgress(brightness);
                break;
            case R.id.panel_seekbar_plus:
                brightness = seekBar.getProgress();
                Logger.log(TAG, "Plus Clicked brightness A: " + brightness);
                // At 220 this still adds 10 to reach 230, which setProgress clamps back to the 220
                // maximum; 215 likewise ends at 220.
                if (brightness <= 220) {
                    brightness += 10;
                    Logger.log(TAG, "Plus Clicked brightness B: " + brightness);
                }
                Logger.log(TAG, "Plus Clicked brightness C: " + brightness);
                this.seekBar.setProgress(brightness);
                break;
        }
    }
}
