/*
 * Shows a keyword box and a search button. A click accepts a keyword of two or more characters,
 * hides the soft keyboard and passes the keyword to sendSearchKeyword, which posts it so the full
 * search list opens. setupLayout builds the views from panel_search_box, and onClick reacts only
 * to the search button.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;

/**
 * Search input shown under the top menu. The keyword is kept up to date by SearchBoxTextWatcher.
 */
public class SearchBoxPanel extends PanelBase implements View.OnClickListener {
	private static final String TAG = SearchBoxPanel.class.getSimpleName();
	String keyword;// 关键字存储
	private LinearLayout panelView;// 当前面板
	private EditText keywordInput;// 搜索关键词输入框
	private ImageView searchButton;// 搜索按钮

	public SearchBoxPanel(PanelManager panelmanager) {
		super(panelmanager);
	}

	@Override
	protected final void initData() {
		Logger.log(TAG, "SearchBoxPanel");
	}

	@Override
	protected final void log(String hint) {
		Logger.log(TAG, hint);
	}

	@Override
	protected final void setupLayout() {
		// Inflating with this as the root attaches the layout to the panel and returns that root.
		panelView = (LinearLayout) inflater.inflate(
				R.layout.panel_search_box, this);
		panelView.setOnTouchListener(new ConsumeTouchListener());

		keywordInput = (EditText) findViewById(R.id.panel_search_inputbox);
		keywordInput.setOnTouchListener(new HintClearListener());
		keywordInput.addTextChangedListener(new SearchBoxTextWatcher(this));

		searchButton = (ImageView) findViewById(R.id.panel_search_button);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.panel_search_button:
			log((new StringBuilder("search button clicked. keyword="))
					.append(keyword).toString());
			// The emptiness check comes before length(). A one-character keyword also gets the
			// toast, and no search starts.
			if (AppUtils.isEmpty(keyword) || keyword.length() < 2) {
				Toast.makeText(reader, "搜索关键词至少为两个字", Toast.LENGTH_SHORT).show();
			} else {
				// The keyboard is hidden before the keyword is posted; the result list appears
				// only when PanelHandler handles code 3.
				AppUtils.hideKeyboard(reader, keywordInput);
				host.sendSearchKeyword(keyword);
			}
			break;

		default:
			break;
		}
	}
}
