/*
 * Shows the book's bookmarks as a list inside the shared content layout, with a back button and
 * three tab images. PanelBase calls initData before setupLayout, so the adapter already exists
 * when the list is bound to it. Tapping a row forwards that bookmark to the host as a jump, and
 * tapping one of the other two tabs asks the host to switch panels.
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

/**
 * 书签面板
 *
 */
public class BookmarkPanel extends PanelBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = BookmarkPanel.class.getSimpleName();

    private LinearLayout root;
    private TextView titleView;
    private ImageView backButton;
    private ImageView tab1Button;
    private ImageView tab2Button;
    private ImageView tab3Button;
    private ListView listView;

    private BookNoteManager bookmarks;
    private BookmarkAdapter adapter;

    public BookmarkPanel(PanelManager host) {
        super(host);
    }

    @Override
    protected final void initData() {
        Logger.log(TAG, "init()");

        bookmarks = reader.bookmarkManager;
        // Fields set here must keep having no initializer, because Java runs field initializers
        // only after the PanelBase constructor returns, which would overwrite them.
        adapter = new BookmarkAdapter(this, bookmarks);
    }

    @Override
    protected final void log(String msg) {
        Logger.log(TAG, msg);
    }

    @Override
    protected final void setupLayout() {
        Logger.log(TAG, "setLayout()");
        root = (LinearLayout) inflater.inflate(R.layout.content_list, this);
        root.setOnTouchListener(new ConsumeTouchListener());
        titleView = (TextView) findViewById(R.id.content_title);
        titleView.setText(getTitle());

        backButton = (ImageView) findViewById(R.id.content_back);
        backButton.setOnClickListener(this);

        tab1Button = (ImageView) findViewById(R.id.content_tab1);
        tab1Button.setImageResource(R.drawable.full_tab1_a);
        tab1Button.setOnClickListener(this);

        tab2Button = (ImageView) findViewById(R.id.content_tab2);
        // This panel's own tab shows the _b image and gets no click listener, so tapping it does
        // nothing; the other two tabs send panel messages 0 and 2.
        tab2Button.setImageResource(R.drawable.full_tab2_b);

        tab3Button = (ImageView) findViewById(R.id.content_tab3);
        tab3Button.setImageResource(R.drawable.full_tab3_a);
        tab3Button.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.content_listview);
        listView.setDivider(DrawableUtils.createDivider());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

    }

    public void onClick(View v) {
        int id = v.getId();
        Logger.log(TAG, "onClick " + id);
        switch (id) {
            case R.id.content_back:
                host.relayBackCommand(ReaderAction.actionDirectToReader);
                break;
            case R.id.content_tab1:
                host.sendPanelMessage(0);
                break;
            case R.id.content_tab3:
                host.sendPanelMessage(2);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Logger.log(TAG, "onItemClick " + position);
        // getItem reads straight from the manager's notes list, so the lookup after invalidation
        // still returns the tapped bookmark.
        this.adapter.notifyDataSetInvalidated();
        BookMark b = (BookMark) adapter.getItem(position);
        host.sendJumpCommand(b);
    }

}
