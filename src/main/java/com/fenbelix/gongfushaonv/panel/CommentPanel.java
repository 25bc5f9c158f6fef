/*
 * Shows the reader's notes from its commentManager in a full-screen list built from the shared
 * content_list layout. setupLayout attaches the adapter made in initData, so it needs initData to
 * have run first. The back icon returns to the reader, the first two tabs send panel messages 0
 * and 1 to the host, and tapping a row asks the host to jump to that note.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.Logger;

public class CommentPanel extends PanelBase
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = CommentPanel.class.getSimpleName();

	private LinearLayout contentLayout;
	private TextView titleText;
	private ImageView backButton;
	private ImageView tab1Button;
	private ImageView tab2Button;
	private ImageView tab3Button;

	private ListView listView;
	private CommentAdapter adapter;
	private BookNoteManager model;

	public CommentPanel(PanelManager host) {
		super(host);
	}

	@Override
	protected final void initData() {
		// The panel and adapter share this one manager, so changes made through the adapter are
		// what this panel lists.
		model = reader.commentManager;
		adapter = new CommentAdapter(this, model);
	}

	@Override
	protected final void log(String info) {
		Logger.log(TAG, info);
	}

	@Override
	protected final void setupLayout() {
		contentLayout = (LinearLayout) inflater.inflate(
				R.layout.content_list, this);
		contentLayout.setOnTouchListener(new ConsumeTouchListener());
		
		titleText = (TextView) findViewById(R.id.content_title);
		titleText.setText(getTitle());
		backButton = (ImageView) findViewById(R.id.content_back);
		backButton.setOnClickListener(this);
		tab1Button = (ImageView) findViewById(R.id.content_tab1);
		tab1Button.setImageResource(R.drawable.full_tab1_a);
		tab1Button.setOnClickListener(this);
		tab2Button = (ImageView) findViewById(R.id.content_tab2);
		tab2Button.setImageResource(R.drawable.full_tab2_a);
		tab2Button.setOnClickListener(this);
		tab3Button = (ImageView) findViewById(R.id.content_tab3);
		// The third tab gets the "b" image and no click listener, unlike the first two, so tapping
		// it does nothing.
		tab3Button.setImageResource(R.drawable.full_tab3_b);

		listView = (ListView) findViewById(R.id.content_listview);
		listView.setDivider(DrawableUtils.createDivider());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon and the first two tabs are handled; any other view id is ignored.
		switch (v.getId()) {
		case R.id.content_back:
			host.relayBackCommand(ReaderAction.actionDirectToReader);
			break;
		case R.id.content_tab1:
			host.sendPanelMessage(0);
			break;
		case R.id.content_tab2:
			host.sendPanelMessage(1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem still reads data.notes by position, so the mark comes from the model even after
		// the views are invalidated.
		adapter.notifyDataSetInvalidated();
		BookMark mark = (BookMark) adapter.getItem(position);
		host.sendJumpCommand(mark);
	}
}
