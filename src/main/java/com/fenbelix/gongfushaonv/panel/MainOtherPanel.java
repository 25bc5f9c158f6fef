/*
 * Builds the 'other' tab of the main panel. Its first two tab buttons ask the host to switch to
 * the screen and theme tabs. A six-icon grid asks the host for auto read, comments, bookmarks,
 * edit mode or help, or flips the swipe-page setting. The grid position picks the action, so the
 * icon order in initData and the cases in onItemClick must stay aligned.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.reader.ReaderSettings;

public class MainOtherPanel extends PanelBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private static final String TAG = MainOtherPanel.class.getSimpleName();
	
	private LinearLayout root;
	private GridView gridView;
	
	private int[] icons;
	
	private ImageView button1;
	private ImageView button2;
	private ImageView button3;

	/**
	 * Only a scratch copy of the setting during a tap; it holds no state between taps.
	 */
	private boolean swipeOn = false;
	
	public MainOtherPanel(PanelManager host) {
		super(host);
		
	}
	
	@Override
	protected final void initData() {
		
		Logger.log(TAG, "MainOtherPanel");
		
		icons = new int[] { 
				R.drawable.icon_autoread, 
				R.drawable.icon_comment,
				R.drawable.icon_swipe,
				R.drawable.icon_bookmark, 
				R.drawable.icon_editmode, 
				R.drawable.icon_help, 
				};
		
	}

	@Override
	protected final void log(String msg) {
		
		Logger.log(TAG, msg);
	}
	
	/**
	 * Swaps the image of the grid's first child, auto read, between the _3 variant and its normal
	 * icon.
	 */
	protected final void setAutoReadIcon(boolean on) {
		
		ImageView iv = (ImageView) gridView.getChildAt(0);
		
		if (on) {
			iv.setImageResource(R.drawable.icon_autoread_3);
			
		} else {
			// Restores the normal icon from the same array the adapter was built with.
			iv.setImageResource(icons[0]);
		}
	}
	
	@Override
	protected final void setupLayout() {

		root = (LinearLayout) this.inflater.inflate(R.layout.panel_main, this);

		root.setOnTouchListener(new ConsumeTouchListener());

		button1 = (ImageView) this.findViewById(R.id.panel_main_button_1);
		button1.setOnClickListener(this);

		button2 = (ImageView) this.findViewById(R.id.panel_main_button_2);
		button2.setOnClickListener(this);

		// The third button gets no listener because it stands for this tab, and it is the only one
		// drawn with the _b image.
		button3 = (ImageView) this.findViewById(R.id.panel_main_button_3);

		// init icons
		button1.setImageResource(R.drawable.main_tab1_a);
		button2.setImageResource(R.drawable.main_tab2_a);
		button3.setImageResource(R.drawable.main_tab3_b);

		gridView = (GridView) this.findViewById(R.id.panel_main_grid);

		ImageGridAdapter gridAdapter = new ImageGridAdapter(reader, icons);

		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		
		// Clears a lit auto-read icon before leaving this tab.
		setAutoReadIcon(false);
		
		switch (view.getId()) {
		
		case R.id.panel_main_button_1:	// main screen panel
			host.sendPanelMessage(16);
			break;
		case R.id.panel_main_button_2:	// main theme panel
			host.sendPanelMessage(17);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		ReaderSettings settings = reader.settings;
		
		switch (position) {
		
		case 0:	// auto read
			host.sendPanelMessage(21);
			break;
			
		case 1:	// comment
			host.sendPanelMessage(2);
			break;
			
		case 2:	// swipe page
			
			// Reads the current setting on each tap, so the toggle follows changes made elsewhere;
			// for example, scrollMovie true relays false.
			swipeOn = settings.scrollMovie;
			
			swipeOn = !swipeOn;
			
			host.relaySetCommand(ReaderAction.setSwipePage, swipeOn);
			
			break;
			
		case 3:	// bookmark
			host.sendPanelMessage(1);
			break;
			
		case 4:	// edit mode
			// Edit mode and help are passed back as actions rather than sent as panel messages.
			host.relayBackCommand(ReaderAction.actionEditMode);
			break;
			
		case 5:	// help
			host.relayBackCommand(ReaderAction.actionShowHelp);
			break;
			
		default:
			break;
		}
		
	}
}
