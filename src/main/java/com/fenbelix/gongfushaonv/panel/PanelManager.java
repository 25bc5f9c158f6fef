/*
 * Hosts the reader's overlay panels in one RelativeLayout, creating each panel on first use and
 * adding or removing it as the user moves between menus. Panels ask for a switch through
 * sendPanelMessage, which PanelHandler turns back into setPanel. They send reader changes through
 * commandHandler as Bundles that hold an action name under "type" and a "value". currentPanel is
 * the last view added and mainPanelView is the bottom main bar; panelType records the exact panel
 * shown, and handleBackPress uses it to step back to the bar or close everything.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.reader.BookReader;

public class PanelManager extends RelativeLayout {
	private static final String TAG = PanelManager.class.getSimpleName();
	private CommentPanel commentPanel;// 评论面板
	private CatalogPanel chapterPanel;// 目录面板

	private MainScreenPanel mainScreenPanel;// 阅读屏幕面板
	private MainThemePanel mainThemePanel;// 主题背景面板
	private MainOtherPanel mainOtherPanel;// 其他操作面板
	private BookmarkPanel bookmarkPanel;// 当前书签面板
	private ColorPanel colorPanel;// 颜色设置面板
	private FontPanel fontPanel;// 字体设置面板
	private BrightnessPanel brightnessPanel;// 亮度调整面板
	private SearchBoxPanel searchBoxPanel;// 搜索关键字输入框
	private FullSearchPanel fullSearchPanel;// 全书查找结果列表
	private AutoReadPanel autoReadPanel;// 自动阅读设置面板
	private LineSpacingPanel linespacingPanel;// 行间距设置面板
	/**
	 * Holds the exact type set by setPanel or showFullSearchPanel. It is null until one of them
	 * runs, yet the back and menu handlers call name() on it.
	 */
	private PanelType panelType;// 当前面板的类型
	private Handler commandHandler;

	private Handler panelHandler;// Panel内部消息

	protected BookReader reader;// BookReader
	/**
	 * Read once in the constructor, so every margin chosen from it follows the orientation at
	 * construction time.
	 */
	protected boolean isLandscape;

	public PanelManager(BookReader context, Handler handler) {
		super(context);// 调用父类的构造方法
		Logger.log(TAG, "PanelManager()");

		log("init()");
		reader = context;
		commandHandler = handler;
		// A Handler built with no Looper argument uses the current thread's looper, so panel
		// messages are delivered on the thread that created this manager.
		panelHandler = new PanelHandler(this);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		currentPanel = null;
		mainPanelView = null;
	}

	/**
	 * In the main state this is the same view as mainPanelView, because the main bars are added
	 * through addPanel.
	 */
	private View currentPanel;// 当前面板
	/**
	 * Given a view only by the MAIN_SCREEN, MAIN_THEME and MAIN_OTHER branches; backing out of a
	 * sub panel restores currentPanel to it.
	 */
	private View mainPanelView;// 主面板

	protected static void log(String hint) {
		Logger.log(TAG, hint);
	}

	/**
	 * Posts an empty message, so the switch happens on a later pass of the message queue instead
	 * of during the caller's own event handling.
	 */
	protected final void sendPanelMessage(int messageType) {
		log("sms() what=" + messageType);
		panelHandler.sendEmptyMessage(messageType);
	}

	private void sendBackCommand(ReaderAction cmd) {
		// A setUpdateReader=true setting is queued ahead of the action on the same handler. The
		// action follows as what=1, sent by its enum name under "type".
		sendSetCommand(ReaderAction.setUpdateReader, true);
		Bundle data = new Bundle();
		data.putString("type", cmd.name());
		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);
		log("sendBackCommand() cmd=" + cmd.name());
		commandHandler.sendMessage(msg);
	}

	protected final void relayBackCommand(ReaderAction cmd) {
		sendBackCommand(cmd);
	}

	/**
	 * Same pattern as sendBackCommand, but it sends actionJumpToReader with the BookMark as a
	 * Serializable "value". info must be non-null because the log line reads its id and note.
	 */
	protected final void sendJumpCommand(BookMark info) {
		sendSetCommand(ReaderAction.setUpdateReader, true);
		Bundle data = new Bundle();
		data.putString("type", ReaderAction.actionJumpToReader.name());
		data.putSerializable("value", info);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);
		log("sendJumpCommand() info=" + info.id + " " + info.note);
		commandHandler.sendMessage(msg);
	}

	/**
	 * Boolean settings go out as what=2 with "value". Unlike sendBackCommand, this sends only this
	 * one message.
	 */
	private void sendSetCommand(ReaderAction cmd, boolean value) {
		Bundle data = new Bundle();
		data.putString("type", cmd.name());
		data.putBoolean("value", value);
		Message msg = new Message();
		msg.what = 2;
		msg.setData(data);
		log("sendSetCommand() cmd=" + cmd.name() + " value=" + value);
		commandHandler.sendMessage(msg);
	}

	protected final void relaySetCommand(ReaderAction cmd, boolean value) {
		sendSetCommand(cmd, value);
	}

	/**
	 * Also uses what=2, like sendSetCommand, but "value" holds an int.
	 */
	protected final void sendIntCommand(ReaderAction cmd, int value) {
		log("smsSet() cmd=" + cmd.name() + " value=" + value);
		Bundle data = new Bundle();
		data.putString("type", cmd.name());
		data.putInt("value", value);

		Logger.debug("bundle==", data.toString());
		Message msg = new Message();
		msg.what = 2;
		msg.setData(data);
		log("sendSetCommand() cmd=" + cmd.name() + " value=" + value);
		commandHandler.sendMessage(msg);
	}

	/**
	 * Posts to panelHandler, not commandHandler. PanelHandler's code 3 later calls
	 * showFullSearchPanel with this bundle, which Message.getData() creates on first access.
	 */
	protected final void sendSearchKeyword(String keyword) {
		log("smsSearch() what=3" + " value=" + keyword);
		Message msg = new Message();
		msg.what = 3;
		msg.getData().putString("value", keyword);
		panelHandler.sendMessage(msg);
	}

	/**
	 * Replaces whatever currentPanel shows with a full-screen result list. One FullSearchPanel is
	 * reused across searches, and searchFor runs only after it is attached.
	 */
	public final void showFullSearchPanel(Bundle data) {
		log("showFullSearchPanel()");
		if (fullSearchPanel == null) {
			fullSearchPanel = new FullSearchPanel(this);
		}
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		if (currentPanel != null) {
			removeView(currentPanel);
			currentPanel = null;
		}
		currentPanel = fullSearchPanel;
		addView(fullSearchPanel, params);
		panelType = PanelType.FULL_SEARCH;
		fullSearchPanel.searchFor(data.getString("value"));
	}

	/**
	 * Shows the panel for type, then records type in panelType for every value, including values
	 * that no branch handles. The sub panels expect their main bar to have been built already:
	 * AUTO_READ calls mainOtherPanel, while LINE_SPACING and the color types call mainScreenPanel.
	 */
	public final void setPanel(PanelType type) {
		switch (type) {
		case CHAPTER:
			log("showChapterPanel()");
			if (chapterPanel == null) {
				chapterPanel = new CatalogPanel(this);
			}
			addFullScreenPanel(chapterPanel);
			break;

		case BOOKMARK:
			log("showBookmarkPanel()");
			if (bookmarkPanel == null) {
				bookmarkPanel = new BookmarkPanel(this);
			}
			addFullScreenPanel(bookmarkPanel);
			break;

		case COMMENT:
			log("showCommentPanel()");
			if (commentPanel == null) {
				commentPanel = new CommentPanel(this);
			}
			addFullScreenPanel(commentPanel);

		case READERVIEW:
			log("showReaderView()");
			break;

		case COLOR:
		case COLOR_FONT:
			showColorPanel(0);
			break;

		case COLOR_BG:
			showColorPanel(1);
			break;

		case COLOR_FOCUS:
			showColorPanel(2);
			break;

		case FONT:
			log("showFontPanel()");
			if (fontPanel == null) {
				fontPanel = new FontPanel(this);
			}
			addIndexedPanel(fontPanel, 0);
			break;

		case BRIGHTNESS:
			log("showBrightnessPanel()");
			if (brightnessPanel == null) {
				brightnessPanel = new BrightnessPanel(this);
			}
			addIndexedPanel(brightnessPanel, 1);
			break;

		case SEARCH_BOX:
			log("showSearchPanel()");
			if (searchBoxPanel == null) {
				searchBoxPanel = new SearchBoxPanel(this);
			}
			addIndexedPanel(searchBoxPanel, 2);
			break;

		case AUTO_READ:
			log("showAutoReadPanel()");
			if (autoReadPanel == null) {
				autoReadPanel = new AutoReadPanel(this);
			}
			addBottomPanel(autoReadPanel);
			mainOtherPanel.setAutoReadIcon(true);
			break;

		case LINE_SPACING:
			log("showLinespacingPanel()");
			if (linespacingPanel == null) {
				linespacingPanel = new LineSpacingPanel(this);
			}
			addBottomPanel(linespacingPanel);
			// Turns icon 1 off and icon 0 on, the reverse of showColorPanel; backing out of
			// LINE_SPACING turns icon 0 off again.
			mainScreenPanel.setIconState(1, false);
			mainScreenPanel.setIconState(0, true);
			break;

		case MAIN_SCREEN:
		case MAIN:
			// Switching between main bars removes any sub panel and the old bar before adding the
			// new bar, so only one bar is attached at a time.
			if (currentPanel != null) {
				removeView(currentPanel);
				currentPanel = null;
			}
			if (mainPanelView != null) {
				removeView(mainPanelView);
				mainPanelView = null;
			}
			log("showMainScreenPanel()");
			if (mainScreenPanel == null) {
				mainScreenPanel = new MainScreenPanel(this);
			}
			// addBottomCenterPanel also sets currentPanel to this bar, so in the MAIN state both
			// references point at it.
			mainPanelView = mainScreenPanel;
			addBottomCenterPanel(mainScreenPanel);
			break;

		case MAIN_THEME:
			if (currentPanel != null) {
				removeView(currentPanel);
				currentPanel = null;
			}
			if (mainPanelView != null) {
				removeView(mainPanelView);
				mainPanelView = null;
			}
			log("showMainThemePanel()");
			if (mainThemePanel == null) {
				mainThemePanel = new MainThemePanel(this);
			}
			addBottomCenterPanel(mainThemePanel);
			mainPanelView = mainThemePanel;
			break;

		case MAIN_OTHER:
			if (currentPanel != null) {
				removeView(currentPanel);
				currentPanel = null;
			}
			if (mainPanelView != null) {
				removeView(mainPanelView);
				mainPanelView = null;
			}
			log("showMainOtherPanel()");
			if (mainOtherPanel == null) {
				mainOtherPanel = new MainOtherPanel(this);
			}
			addBottomCenterPanel(mainOtherPanel);
			mainPanelView = mainOtherPanel;
			break;

		default:
			break;
		}

		log("setPanel() " + type.name());
		panelType = type;
	}

	/**
	 * 在主面板上方添加底部子面板，非主面板状态时先移除当前面板
	 */
	private void addBottomPanel(View panel) {
		// Lifts the sub panel above the main bar by 136 dp in landscape or 170 dp in portrait,
		// scaled by density; at density 2.0 in portrait that is 340 px.
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (isLandscape) {
			params.bottomMargin = (int) Math.round(136 * ScreenScale.density);
		} else {
			params.bottomMargin = (int) Math.round(170 * ScreenScale.density);
		}

		// In MAIN state currentPanel is the main bar itself, so it stays. Any other current panel
		// is replaced.
		if (getPanelType() != PanelType.MAIN) {
			removeView(currentPanel);
			currentPanel = null;
		}

		addPanel(panel, params);
	}

	private void addBottomCenterPanel(View view) {
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addPanel(view, params);
	}

	/**
	 * Fills the layout and replaces currentPanel. In the MAIN state that removes the main bar,
	 * since currentPanel is the bar there.
	 */
	private void addFullScreenPanel(View panel) {
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		if (currentPanel != null) {
			removeView(currentPanel);
			currentPanel = null;
		}
		addPanel(panel, params);
	}

	/**
	 * Places a top-aligned strip 40 dp below the top, and unlike the other add helpers it removes
	 * nothing first. In landscape, index chooses a left offset from three density ranges: index 1
	 * at density 1.5 gives Math.round(83 * 1.5) = 125 px. In portrait the left margin stays 0 and
	 * the panel spans the full width.
	 */
	private void addIndexedPanel(View panel, int index) {
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = (int) Math.round(40 * ScreenScale.density);
		if (isLandscape) {
			// 控制面板左右距离
			switch (index) {
			case 0:
				if (ScreenScale.density < 1.0) {
					params.leftMargin = (int) Math.round(20 * ScreenScale.density);
				} else if (ScreenScale.density > 1.0) {
					params.leftMargin = (int) Math.round(42 * ScreenScale.density);
				} else {
					params.leftMargin = (int) Math.round(30 * ScreenScale.density);
				}
				break;
			case 1:
				if (ScreenScale.density < 1.0) {
					params.leftMargin = (int) Math.round(44 * ScreenScale.density);
				} else if (ScreenScale.density > 1.0) {
					params.leftMargin = (int) Math.round(83 * ScreenScale.density);
				} else {
					params.leftMargin = (int) Math.round(61 * ScreenScale.density);
				}
				break;
			case 2:
				if (ScreenScale.density < 1.0) {
					params.leftMargin = (int) Math.round(66 * ScreenScale.density);
				} else if (ScreenScale.density > 1.0) {
					params.leftMargin = (int) Math.round(132 * ScreenScale.density);
				} else {
					params.leftMargin = (int) Math.round(94 * ScreenScale.density);
				}
				break;

			default:
				break;
			}
		}
		addPanel(panel, params);
	}

	/**
	 * 将面板添加到当前View中
	 */
	private void addPanel(View panel, LayoutParams params) {
		// Every add helper goes through here, so currentPanel names the last view they attached.
		log("addPanel()");
		addView(panel, params);
		currentPanel = panel;
	}

	/**
	 * colorType selects the tab: 0 for COLOR and COLOR_FONT, 1 for COLOR_BG, 2 for COLOR_FOCUS. It
	 * turns icon 0 off and icon 1 on, and backing out of any color type turns icon 1 off.
	 */
	private void showColorPanel(int colorType) {
		log("showColorPanel() type=" + colorType);
		if (colorPanel == null) {
			colorPanel = new ColorPanel(this);
		}
		addBottomPanel(colorPanel);
		colorPanel.selectColorTab(colorType);
		mainScreenPanel.setIconState(0, false);
		mainScreenPanel.setIconState(1, true);
	}

	/**
	 * 还有屏幕显示层级有关
	 */
	public final boolean handleBackPress() {
		Logger.log(TAG, "doBackPress(),PanelType=" + panelType.name());
		switch (panelType) {
		case MAIN:
		case MAIN_SCREEN:
		case MAIN_THEME:
		case MAIN_OTHER:
			// In the main state currentPanel is the bar itself, so this removes it;
			// clearPanelViews only drops the references.
			removeView(currentPanel);
			clearPanelViews();
			return false;
		case COLOR:
		case COLOR_FONT:
		case COLOR_BG:
		case COLOR_FOCUS:
			mainScreenPanel.setIconState(1, false);
			removeView(currentPanel);

			currentPanel = mainPanelView;
			panelType = PanelType.MAIN;
			return true;
		case FONT:
		case BRIGHTNESS:
		case SEARCH_BOX:
			removeView(currentPanel);
			clearPanelViews();
			return false;
		case LINE_SPACING:
			mainScreenPanel.setIconState(0, false);
			removeView(currentPanel);

			currentPanel = mainPanelView;
			panelType = PanelType.MAIN;
			return true;
		case AUTO_READ:
			mainOtherPanel.setAutoReadIcon(false);
			removeView(currentPanel);

			currentPanel = mainPanelView;
			panelType = PanelType.MAIN;
			return true;
		case FULL_SEARCH:
			// While the search is unfinished the press is ignored and the list stays on screen.
			if (fullSearchPanel.isSearchFinished()) {
				removeView(currentPanel);
				sendBackCommand(ReaderAction.actionDirectToReader);
				clearPanelViews();
			}
			return false;
		case CHAPTER:
		case BOOKMARK:
		case COMMENT:
			removeView(currentPanel);
			sendBackCommand(ReaderAction.actionDirectToReader);
			clearPanelViews();
			return false;

		default:
			break;
		}
		return false;
	}

	/**
	 * Uses the merged type and consumes the key (returns true) for FULL, COLOR, LINE_SPACING and
	 * AUTO_READ. For example, COLOR_BG merges to COLOR, so that press is consumed, while MAIN and
	 * every remaining type return false.
	 */
	public final boolean handleMenuPress() {
		boolean consume = false;
		Logger.log(TAG, "doMenuPress(),PanelType=" + panelType.name());
		switch (getPanelType()) {
		case MAIN: // just menu key
			break;

		case FULL:
		case COLOR:
		case LINE_SPACING:
		case AUTO_READ:
			consume = true;
			break;

		default:
			break;
		}
		return consume;
	}

	/**
	 * 将子类型归并为 MAIN、COLOR、FULL 后返回当前面板类型 (panelType itself keeps the exact type,
	 * which handleBackPress needs)
	 */
	public final PanelType getPanelType() {
		// addBottomPanel and handleMenuPress read this merged value, so a sub type such as
		// MAIN_THEME counts as MAIN there.
		PanelType merged = panelType;
		if (panelType == PanelType.COLOR_BG
				|| panelType == PanelType.COLOR_FONT
				|| panelType == PanelType.COLOR_FOCUS) {
			merged = PanelType.COLOR;
		}
		if (panelType == PanelType.MAIN_OTHER
				|| panelType == PanelType.MAIN_SCREEN
				|| panelType == PanelType.MAIN_THEME) {
			merged = PanelType.MAIN;
		}
		if (panelType == PanelType.BOOKMARK || panelType == PanelType.CHAPTER
				|| panelType == PanelType.FULL_SEARCH
				|| panelType == PanelType.COMMENT) {
			merged = PanelType.FULL;
		}
		Logger.log(TAG, "getPanelType() " + merged);
		return merged;
	}

	/**
	 * Drops both references without removing any view; callers remove currentPanel themselves
	 * first.
	 */
	private void clearPanelViews() {
		currentPanel = null;
		mainPanelView = null;
	}

}
