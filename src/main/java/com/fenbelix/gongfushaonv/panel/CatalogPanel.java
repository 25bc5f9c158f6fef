/*
 * Shows the book's chapter catalogue in the shared content layout. initData creates the handler
 * and loads saved data, setupLayout hides both the placeholder and the list, and the constructor
 * body then reveals one of them depending on whether the catalogue is empty. An empty catalogue
 * offers a button that starts a CatalogLoadThread under a loading dialog, and its CatalogHandler
 * later either fills the list or shows a no-result notice.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/**
 * 目录面板
 */
public class CatalogPanel extends PanelBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CatalogPanel.class.getSimpleName();
    private LinearLayout root;
    private TextView titleView;
    private ImageView backButton;
    private ImageView tab1Button;
    private ImageView tab2Button;
    private ImageView tab3Button;
    /**
     * This field and those below are package-visible because CatalogHandler and CatalogLoadThread
     * read and replace them directly.
     */
    ListView listView;

    BookNoteManager data;
    CatalogAdapter adapter;
    Handler handler;
    View tempView;
    TextView noResultView;
    TextView createView;
    Button createButton;

    public CatalogPanel(PanelManager host) {
        // By this point PanelBase has already run initData and setupLayout, so data, tempView and
        // listView are set. These fields have no initializers, which would otherwise reset them to
        // null after super returns.
        super(host);
        if (data.notes.isEmpty()) {
            tempView.setVisibility(View.VISIBLE);
            // The no-result and create views are looked up only in this branch, because only the
            // empty-catalogue path uses them later, through CatalogHandler.
            noResultView = (TextView) findViewById(R.id.content_no_result);
            createView = (TextView) findViewById(R.id.content_create);
            createView.setText("本书暂无目录信息\n点击开始分析目录");
            createButton = (Button) findViewById(R.id.content_btn_create);
            createButton.setOnClickListener(this);
            createButton.setText("生成目录");
        } else {
            // In the empty branch, adapter stays null until CatalogHandler sets it, while the list
            // stays hidden.
            listView.setVisibility(View.VISIBLE);
            adapter = new CatalogAdapter(this, data);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected final void initData() {
        handler = new CatalogHandler(this);
        data = reader.catalogManager;
        // Reader chapters or a catalogue saved earlier; never builds one from the text.
        data.reload(reader.bookId);
    }

    @Override
    protected final void log(String msg) {
        Logger.log(TAG, msg);
    }

    @Override
    protected final void setupLayout() {
        root = (LinearLayout) inflater.inflate(R.layout.content_list, this);
        root.setOnTouchListener(new ConsumeTouchListener());

        titleView = (TextView) findViewById(R.id.content_title);
        titleView.setText(getTitle());

        backButton = (ImageView) findViewById(R.id.content_back);
        backButton.setOnClickListener(this);

        tab1Button = (ImageView) findViewById(R.id.content_tab1);
        // This panel's own tab shows the _b image and has no listener; the second and third tabs
        // send panel messages 1 and 2.
        tab1Button.setImageResource(R.drawable.full_tab1_b);

        tab2Button = (ImageView) findViewById(R.id.content_tab2);
        tab2Button.setImageResource(R.drawable.full_tab2_a);
        tab2Button.setOnClickListener(this);

        tab3Button = (ImageView) findViewById(R.id.content_tab3);
        tab3Button.setImageResource(R.drawable.full_tab3_a);
        tab3Button.setOnClickListener(this);

        tempView = findViewById(R.id.content_temp);
        tempView.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.content_listview);
        listView.setDivider(DrawableUtils.createDivider());
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_back:
                host.relayBackCommand(ReaderAction.actionDirectToReader);
                break;
            case R.id.content_tab2:
                host.sendPanelMessage(1);
                break;
            case R.id.content_tab3:
                host.sendPanelMessage(2);
                break;
            case R.id.content_btn_create:
                // The dialog is handed to the thread, which dismisses it whether the analysis ends
                // or fails.
                LoadingDialog dialog = new LoadingDialog(reader);
                dialog.setMessage("载入中...");
                dialog.show();
                new CatalogLoadThread(this, dialog).start();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem reads directly from the catalogue list, so the invalidation does not affect
        // which chapter is returned.
        adapter.notifyDataSetInvalidated();
        BookMark chapter = (BookMark) adapter.getItem(position);
        host.sendJumpCommand(chapter);
    }
}
