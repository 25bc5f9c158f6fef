/*
 * An Android view that draws the current chapter as vertically scrolled lines and routes touches,
 * keys and gestures to scrolling, text selection or the toolbar. It also applies reader actions
 * and settings that arrive as Bundles. The integer mode field decides which input path
 * onTouchEvent takes and whether draw adds the selection menu. A static AutoPageThread runs
 * flings, page turns and auto reading, and it calls back into checkAutoScrollProgress and
 * onFlingEnd; each new view stops the old thread and starts its own. initLayout must run before
 * touch or draw, because it creates the PageScroller, the bounds and the line height that
 * scrolling, seeking and buildRecord rely on.
 */
package com.fenbelix.gongfushaonv.reader;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.dialog.HelpDialog;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.panel.ReaderAction;

/**
 * Both gesture interfaces are implemented, but only onDown, onFling, onScroll, onLongPress and
 * onSingleTapUp do any work; the double-tap callbacks return false.
 */
public final class PageView extends View
		implements
			GestureDetector.OnGestureListener,
			GestureDetector.OnDoubleTapListener {

	BookReader activity;
	/**
	 * Stays set for the whole of draw, which makes a nested draw return at once; the thumb-drag
	 * path in onTouchEvent skips invalidate while it is set.
	 */
	public boolean drawing;
	/**
	 * Its curPage is the Chapter whose chars and lines are drawn; scroll offsets and saved
	 * positions are measured within it.
	 */
	PageLoader pageContent;

	PageScroller pageLayout;
	/**
	 * A single paint shared by all drawing; draw and initLayout reset its size, colour, style,
	 * bold and path effect before each use.
	 */
	Paint paint;

	ReaderSettings settings;
	/**
	 * Created by startSelection when it enters mode 1; markSelection, cancelSelection and the
	 * leave branch of startSelection set it back to null.
	 */
	TextSelector selection;

	ReaderToolbar scrollBar;

	/**
	 * onFling turns this into scrollStep, negated when flingVelocity is positive.
	 */
	public final int scrollUnit = ScreenScale.dpToPx(3);
	// 0 正常阅读, 1 文字选中, 2 拖动进度条, 3 顶部面板
	public int mode = 0;

	private int margin = ScreenScale.dpToPx(0);

	String progressText = "0.00";
	String timeText = "12:12";

	/**
	 * buildRecord copies it into the saved record's status; FinishDialogListener sets it to 2 when
	 * the user accepts the finish prompt.
	 */
	int readMode = 1;

	private PathEffect underlineEffect = new DashPathEffect(
			new float[] {8, 3}, 1);

	private Handler handler;
	private GestureDetector gestureDetector;

	int scrollStep;
	/**
	 * The scroll offset that pairs with the finger's down position: onDown sets it, and onScroll
	 * keeps it so that anchor plus travel from e1 gives the target offset.
	 */
	float scrollAnchor;
	int flingVelocity;
	/**
	 * Index of the line that draw paints a second time, shifted one pixel; -1 matches no line.
	 */
	int highlightIndex = -1;

	/**
	 * The record is built before the turner stops, so it captures the current position. After this
	 * call the static pageTurner is null, so onDown, onFling, taps and volume keys must not reach
	 * any view until a new PageView is constructed.
	 */
	public final BookEntry stopAndGetRecord() {
		BookEntry mEntry = buildRecord();
		pageTurner.stop();
		pageTurner = null;
		return mEntry;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 标记当前内容为已读完 弹出对话框 是/否放入“已读完书库”
	 */
	public final void showFinishDialog() {
		// Remains true while the dialog is open; FinishDialogListener clears it on any answer.
		finishPrompted = true;
		RemindDialog rd = new RemindDialog(activity, "恭喜您已读完"
				+ activity.getBookTitle() + "！是否放入已读完书库中？");
		rd.setCallback(new FinishDialogListener(this));
		rd.show();
	}

	/**
	 * 处理阅读器动作
	 * 
	 * @param action
	 */
	public final void handleAction(Bundle action) {
		// Enum.valueOf throws IllegalArgumentException for a name that is not a ReaderAction, and
		// NullPointerException when the bundle has no type.
		String sType = action.getString("type");
		ReaderAction type = Enum.valueOf(ReaderAction.class, sType);

		switch (type) {
			case actionJumpToReader :
				BookMark bm = (BookMark) action.getSerializable("value");
				// A bookmark at or past the page count falls back to position 0, chapter 0.
				if (bm.position >= activity.getPageCount()) {
					bm.position = 0;
					bm.chapter = 0;
				}

				// If the bookmark lies in the chapter already loaded, the view only scrolls;
				// otherwise it loads the chapter first. On both paths bm.chapter is a character
				// offset that is added to startIndex.
				if (this.pageContent.curPage.startPos == bm.position) {
					this.seekToPosition(0, bm.chapter + this.pageContent.curPage.startIndex);
				} else {
					loadChapterAt(activity.getPageAt((int) bm.position, 3), 0,
							bm.chapter);
				}
				break;
			case actionDirectToReader :
				activity.hidePanel();
				break;
			case actionCloseRead :
				activity.finishWithResult();
				break;
			case actionProcessJump :
				mode = 2;
				postInvalidate();
				break;
			case actionEditMode :
				// Starts a selection at the fixed point 50, 200, as a long press would. If a
				// selection is already active, or auto reading is on, it leaves selection instead.
				startSelection(50, 200);
				postInvalidate();
				break;
			case actionShowHelp :
				HelpDialog.showIfNeeded(activity, true);
				break;
			default :
				break;
		}
	}

	/**
	 * Leaves full screen first. It works as a toggle: from mode 0 with auto read off it enters
	 * mode 1 with a new selector seeded at x, y; from any other mode, or while auto reading, it
	 * returns to mode 0 and drops the selector.
	 */
	private void startSelection(float x, float y) {
		if (settings.fullScreen) toggleFullScreen();
		if (mode == 0 && !settings.autoRead) {
			mode = 1;
			selection = new TextSelector(this);
			selection.selectAt(x, y);
		} else {
			mode = 0;
			selection = null;
		}
	}

	/**
	 * lineIndex is a character offset inside the chapter; adding startIndex converts it to the
	 * index space that the lines' start values use.
	 */
	public final void loadChapterAt(Chapter chapter,
			int pageOffset, int lineIndex) {
		this.pageContent.setCurrentPage(chapter);
		seekToPosition(pageOffset, lineIndex + chapter.startIndex);
	}

	/**
	 * 跳转至指定位置
	 * 
	 * @param pageOffset
	 * @param lineIndex
	 */
	private void seekToPosition(int pageOffset, int lineIndex) {
		// Resetting to 0 first turns the relative scroll below into an absolute position from the
		// chapter top.
		pageLayout.scrollOffset = 0;
		if (lineIndex > 0) {
			for (int pl = this.pageContent.curPage.lines.length - 1; pl >= 0; pl--) {
				if (this.pageContent.curPage.lines[pl].start <= lineIndex) {
					pageOffset += pl * pageLayout.lineHeight;
					break;
				}
			}
		}
		pageLayout.scroll(pageOffset);
	}

	/**
	 * 标记选中文字
	 * 
	 * @param mark
	 */
	public final void markSelection(BookMark mark) {
		// The note is registered before any line takes it.
		activity.commentManager.addNote(mark);

		// With an active selection, every line from startSeg to endSeg takes the mark. The middle
		// line gets the comment icon: startSeg 4 and endSeg 9 give 4 + 5 / 2 = 6. Selection mode
		// then ends and needsMarks is set on the loader.
		if (selection != null) {
			for (int i = selection.startSeg; i <= selection.endSeg; i++)
				pageContent.curPage.lines[i].highlight = mark;
			int i = selection.startSeg + (selection.endSeg - selection.startSeg)
					/ 2;
			pageContent.curPage.lines[i].markCenter = true;
			mode = 0;
			selection = null;
			pageContent.needsMarks = true;
		} else {
			// An edited note (from its icon) replaces the copy its lines still hold.
			for (int i = 0; i < pageContent.curPage.lines.length; i++)
				if (pageContent.curPage.lines[i].highlight != null && mark.id.equals(pageContent.curPage.lines[i].highlight.id))
					pageContent.curPage.lines[i].highlight = mark;
		}
	}

	/**
	 * 创建阅读记录
	 * 
	 * @return
	 */
	public final BookEntry buildRecord() {
		int scrollLineIndex = (int) pageLayout.scrollOffset
				/ pageLayout.lineHeight;
		if (scrollLineIndex >= pageContent.curPage.lines.length)
			scrollLineIndex = pageContent.curPage.lines.length - 1;

		// textEnd ends up as a character count, not an end index: 15, or what remains after the
		// line start when start + 15 reaches the end. Start 100 in 110 chars gives 10.
		int textEnd = pageContent.curPage.lines[scrollLineIndex].start
				+ 15;
		if (textEnd >= pageContent.curPage.chars.length)
			textEnd = pageContent.curPage.chars.length
					- pageContent.curPage.lines[scrollLineIndex].start;
		else
			textEnd = 15;

		// The record starts from the intro bundle passed in the launching intent, and its position
		// fields are then overwritten.
		BookEntry mEntry = new BookEntry(activity.getIntent().getBundleExtra("bkintro"));
		mEntry.position = pageContent.curPage.startPos;
		mEntry.startOffset = pageContent.curPage.lines[scrollLineIndex].start
				- pageContent.curPage.startIndex;
		// This is the pixel remainder inside the top line, paired with startOffset's character
		// offset; relayout uses the same pair of line start and remainder.
		mEntry.startIndex = (int) pageLayout.scrollOffset % pageLayout.lineHeight;
		mEntry.text = new String(pageContent.curPage.chars,
				pageContent.curPage.lines[scrollLineIndex].start, textEnd);
		mEntry.lastReadTime = System.currentTimeMillis();
		// Scaled by 100000 and truncated, so a progress of 0.123456 is stored as 12345.
		mEntry.progress = (int) (pageLayout.getProgress() * 100000);
		mEntry.status = readMode;

		// The activity's title and author are used only when the intro bundle gave no title.
		if (mEntry.title == null || mEntry.title.length() <= 0) {
			mEntry.author = activity.getAuthor();
			mEntry.title = activity.getBookTitle();
		}

		return mEntry;
	}

	/**
	 * Shared by all PageView instances: the constructor stops and replaces it, and
	 * stopAndGetRecord sets it to null.
	 */
	static AutoPageThread pageTurner;

	/**
	 * Monitor held by the page turner loop; setState notifies it to cut the loop's wait short.
	 */
	static final Object lock = new Object();

	boolean finishPrompted = false;
	private boolean turnerWasBusy = false;

	public PageView(BookReader activity, Handler handler,
			ReaderSettings settings) {
		super(activity);

		this.activity = activity;
		this.handler = handler;
		this.settings = settings;

		this.paint = new Paint();
		this.paint.setTextSize(this.settings.fontSize);
		this.paint.setColor(this.settings.fontColor);
		// The style starts as STROKE; draw switches it to FILL before drawing text.
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setAntiAlias(true);

		this.pageContent = new PageLoader(this);
		this.setClickable(true);

		// The view listens to its own detector, but onTouchEvent feeds it only touches that fall
		// inside gestureBounds.
		this.gestureDetector = new GestureDetector(this);
		this.gestureDetector.setOnDoubleTapListener(this);

		// A turner left by an earlier view is stopped before a new one starts idle on its own
		// thread.
		if (pageTurner != null) {
			pageTurner.stop();
			pageTurner = null;
		}
		pageTurner = new AutoPageThread(this);
		pageTurner.setState(AutoPageThread.STATE_IDLE);
		new Thread(pageTurner).start();
	}

	/**
	 * 初始化排版、背景
	 */
	final void initLayout() {
		// Every bound comes from the display size. The text column runs from padding to width
		// minus spacing, and it sits below a toolbar strip of height largeSize and above a bottom
		// margin. gestureBounds is inset 20 px on each side. The left margin strip and the right
		// scroll strip sit beside the page.
		this.pageLayout = new PageScroller(this);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		pageLayout.textClipBounds = new Rect(0, ScreenScale.largeSize, dm.widthPixels,
				dm.heightPixels - ScreenScale.margin);
		pageLayout.pageBounds = new Rect(ScreenScale.padding, ScreenScale.largeSize,
				dm.widthPixels - ScreenScale.spacing, dm.heightPixels - ScreenScale.margin);
		pageLayout.gestureBounds = new Rect(pageLayout.pageBounds.left + 20,
				ScreenScale.largeSize, pageLayout.pageBounds.right - 20, dm.heightPixels
						- ScreenScale.margin);

		pageLayout.toolbarBounds = new Rect(ScreenScale.padding, 0,
				pageLayout.pageBounds.right, ScreenScale.largeSize);
		pageLayout.marginBounds = new Rect(0, ScreenScale.largeSize, ScreenScale.padding,
				pageLayout.pageBounds.bottom);
		pageLayout.scrollBounds = new Rect(pageLayout.pageBounds.right,
				ScreenScale.largeSize, dm.widthPixels, pageLayout.pageBounds.bottom);

		// The offset is reset here; relayout saves the position before calling this method and
		// restores it afterwards.
		this.pageLayout.scrollOffset = 0;

		// 根据字体大小和行间距计算行高
		PageScroller layout = this.pageLayout;
		this.paint.setTextSize(this.settings.fontSize);
		Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
		// fontBottom holds the font's bottom metric; draw adds it to a line position for bands and
		// highlights.
		layout.fontBottom = fontMetrics.bottom;
		layout.fontAscent = fontMetrics.ascent;
		// lineHeight runs from the font's top to its descent, plus the line spacing; top -38,
		// descent 9 and lineSpace 6 give 53.
		layout.lineHeight = fontMetrics.descent - fontMetrics.top
				+ this.settings.lineSpace;
		// Divides before doubling: page height 800 and lineHeight 41 give 841 / 41 = 20, so
		// visibleLines is 40.
		layout.visibleLines = (this.pageLayout.pageBounds.height() + this.pageLayout.lineHeight)
				/ this.pageLayout.lineHeight * 2;

		// The toolbar is created on the first layout and reinitialised on later ones.
		if (scrollBar == null)
			scrollBar = new ReaderToolbar(this);
		else
			scrollBar.reinit();

		settings.loadBackground(activity.getResources(), pageLayout);
	}

	/**
	 * 面板发生改变时重新绘制
	 * 
	 */
	private void relayout() {
		// The top line's first character and its pixel remainder are read before initLayout resets
		// scrollOffset and changes lineHeight. The view then seeks back to that same character, so
		// a font or spacing change keeps the reading position; reading them after initLayout would
		// give offset 0.
		int index = this.pageContent.curPage.lines[(int) pageLayout.scrollOffset
				/ pageLayout.lineHeight].start;
		int pixelOffset = (int) this.pageLayout.scrollOffset
				% pageLayout.lineHeight;
		initLayout();
		pageContent.reset();
		seekToPosition(pixelOffset, index);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		// Acts only in reading mode, recording the offset that a drag will start from.
		if (this.mode == 0) {
			this.scrollAnchor = this.pageLayout.scrollOffset;
			// turnerWasBusy records what finishPending reported at touch down; onSingleTapUp
			// branches on it.
			turnerWasBusy = pageTurner.finishPending();
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (this.mode == 0 && e1 != null) {
			// The velocity is the upward finger travel per 100 ms, halved and clamped to ±250. 300
			// px up in 200 ms gives 150 / 2 = 75. Equal event times make the float division
			// infinite, and the int cast and clamp turn that into ±250.
			this.flingVelocity = (int) (100 * (e1.getY() - e2.getY()) / (e2
					.getEventTime() - e1.getEventTime())) / 2;

			if (this.flingVelocity > 250)
				this.flingVelocity = 250;
			else if (flingVelocity < -250) this.flingVelocity = -250;

			this.scrollStep = this.flingVelocity > 0 ? -1 * scrollUnit : scrollUnit;
			// STATE_FLING hands the fling to the turner thread.
			pageTurner.setState(AutoPageThread.STATE_FLING);
		}
		return false;
	}

	/**
	 * Called by the page turner when a fling or page turn is cut short or ends: stops the fling and
	 * lets scroll(0) refresh progress, the thumb, block shifting and the end prompt.
	 */
	final void checkAutoScrollProgress() {
		this.flingVelocity = 0;
		pageLayout.scroll(0);
		postInvalidate();
	}

	/**
	 * Differs from checkAutoScrollProgress only in also clearing scrollStep.
	 */
	final void onFlingEnd() {
		this.flingVelocity = 0;
		this.scrollStep = 0;
		pageLayout.scroll(0);
		postInvalidate();
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		// A long press toggles selection at the finger; see startSelection.
		startSelection(event.getX(), event.getY());
		postInvalidate();
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (this.mode == 0) {
			if (e1 == null) return false;
			// The target is the anchor plus the finger's travel since e1, made relative to the
			// current offset because scroll takes a delta. Anchor 200, a 50 px upward move and
			// current offset 230 give a delta of 20.
			float offset = this.scrollAnchor + e1.getY() - e2.getY();
			offset -= pageLayout.scrollOffset;
			pageLayout.scroll(offset);
			// The anchor is worked out again from the offset actually reached, so any gap between
			// the requested and the reached offset goes into the anchor.
			scrollAnchor = pageLayout.scrollOffset - e1.getY() + e2.getY();
		}
		// Redraws in every mode, not only when a scroll happened.
		invalidate();
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {

		// The tap zones are thirds of pageBounds height, measured from its top: the upper third
		// goes back, the lower third goes forward, the middle toggles full screen. With top 60 and
		// height 900, y below 360 is upper and y above 660 is lower.
		if (mode == 0) {
			float y = event.getY();
			// With turnerWasBusy set but autoRead off, the tap does nothing. In autoReadMode 0 the
			// outer zones step autoReadSpeed within 1 to 18, toasting at the limits; otherwise
			// they restart the countdown and scroll back or forward.
			if (turnerWasBusy) {
				if (settings.autoRead) {
					// 自动翻屏
					if (settings.autoReadMode == 0) {
						if (y < (pageLayout.pageBounds.height() / 3
								+ pageLayout.pageBounds.top)) {
							if (settings.autoReadSpeed > 1)
								settings.autoReadSpeed--;
							else
								BookReader.showToast("已是最慢阅读速度!", activity);
						} else if (y > (pageLayout.pageBounds.height() * 2 / 3
								+ pageLayout.pageBounds.top)) {
							if (settings.autoReadSpeed < 18)
								settings.autoReadSpeed++;
							else
								BookReader.showToast("已是最快阅读速度!", activity);
						} else {
							toggleFullScreen();
						}
					} else {
						pageTurner.remainingTime = settings.autoReadTime;
						if (y < (pageLayout.pageBounds.height() / 3
								+ pageLayout.pageBounds.top)) {
							pageTurner.prepareScroll(false);
						} else if (y > (pageLayout.pageBounds.height() * 2 / 3
								+ pageLayout.pageBounds.top)) {
							pageTurner.prepareScroll(true);
						} else {
							toggleFullScreen();
						}
					}
				}
				return false;
			} else {
				if (y < (pageLayout.pageBounds.height() / 3 + pageLayout.pageBounds.top)) {
					pageTurner.prepareScroll(false);
				} else if (y > (pageLayout.pageBounds.height() * 2 / 3
						+ pageLayout.pageBounds.top)) {
					pageTurner.prepareScroll(true);
				} else {
					toggleFullScreen();
				}
			}
		}
		return true;
	}

	/**
	 * Flips fullScreen, persists it and resets the toolbar.
	 */
	private void toggleFullScreen() {
		settings.fullScreen = !settings.fullScreen;
		settings.savePreferences(activity);

		scrollBar.reset();
		invalidate();

	}

	@Override
	public final void onShowPress(MotionEvent event) {
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	/**
	 * 获得当前章节
	 * 
	 * @return
	 */
	public final Chapter getChapter() {
		return this.pageContent.curPage;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent) */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad keys scroll one line, then invalidate and pass the key to the superclass. Volume
		// keys page through the turner and return true, which marks them handled and skips the
		// invalidate.
		if (this.mode == 0) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				pageLayout.scroll(pageLayout.lineHeight);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				pageLayout.scroll(-pageLayout.lineHeight);
			}else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
				pageTurner.prepareScroll(true);
				return true;
			}else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
				pageTurner.prepareScroll(false);
				return true;
			}
	// Reached by the D-pad keys and by any other key in reading mode.
	invalidate();
		}else if (mode == 1) {
			if (keyCode == KeyEvent.KEYCODE_BACK && selection != null) {
				selection.clearSelection();
				invalidate();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 取消文字选中状态
	 */
	public final void cancelSelection() {
		if (selection != null) {
			mode = 0;
			selection.clearSelection();
			selection = null;
		}
	}

	@Override
	public final boolean onKeyMultiple(int keyCode, int repeatCount,
			KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent) */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// The path depends on mode. Reading mode sends touches inside gestureBounds to the
		// detector and all others to the toolbar. Mode 1 goes to the selector, and mode 2 drags
		// the progress thumb. Mode 3 sends touches in the toolbar strip to the toolbar, and a lift
		// anywhere else closes the panel. Every path ends in the superclass handler.
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		switch (mode) {
			case 0 :
				if (this.pageLayout.gestureBounds.contains(touchX, touchY))
					this.gestureDetector.onTouchEvent(event);
				else
					this.scrollBar.handleTouch(event);
				break;
			case 1 :
				if (selection != null) {
					selection.onTouchEvent(event);
				}
				break;
			case 2 :
				if (scrollBar != null) {
					switch (event.getAction()) {
						// Lifting the finger ends the drag and returns to reading mode.
						case MotionEvent.ACTION_UP :
							mode = 0;
							postInvalidate();
							return super.onTouchEvent(event);
						case MotionEvent.ACTION_MOVE : {
							int scrollStartY, scrollDistance, barLength;

							// The thumb top is clamped so the bar stays inside scrollBounds, then
							// mapped to a fraction of the free track: scrollBounds 60 to 960,
							// barLength 100 and top 460 give (460 - 60) / 800 = 0.5.
							barLength = scrollBar.scrollRect.height()
									- ScreenScale.gap * 2;
							scrollDistance = touchY - scrollBar.touchOffsetY;
							if (scrollDistance < this.pageLayout.scrollBounds.top)
								scrollStartY = this.pageLayout.scrollBounds.top;
							else if (scrollDistance > (this.pageLayout.scrollBounds.bottom
									- barLength)) {
								scrollStartY = this.pageLayout.scrollBounds.bottom
										- barLength;
							} else
								scrollStartY = scrollDistance;

							scrollBar.scrollRect.top = scrollStartY - ScreenScale.gap;
							scrollBar.scrollRect.bottom = scrollStartY + barLength
									+ ScreenScale.gap;

							float offset = (float) (scrollBar.scrollRect.top
									+ ScreenScale.gap - this.pageLayout.scrollBounds.top)
									/ (this.pageLayout.scrollBounds.height() - barLength);
							if (offset < 0) offset = 0;

							if (!drawing) invalidate();
							// seekTo gets the fraction on every move, so the text follows the
							// thumb during the drag.
							pageContent.seekTo(offset);
							return super.onTouchEvent(event);
						}
						default :
							return super.onTouchEvent(event);
					}
				}
				// With no toolbar there is no thumb to drag, so mode 2 falls back to reading.
				mode = 0;

				break;
			case 3 :
				if (pageLayout.toolbarBounds.contains(touchX, touchY)) {
					scrollBar.handleTouch(event);
					break;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					activity.hidePanel();
				}

				break;
			default :
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Each case updates settings; unless a case returns early, preferences are saved and a redraw
	 * is posted at the end. Cases that call relayout measure the lines again and keep the reading
	 * position.
	 */
	public final void applySettings(Bundle action) {
		Logger.v("=========setViewCSS", "==" + action.toString());
		String sType = action.getString("type");
		ReaderAction type = Enum.valueOf(ReaderAction.class, sType);

		switch (type) {
			case setLineMixColor : // 混合阅读
				settings.bkChangeColor = action
						.getBoolean("value");
				break;
			case setFontSize : // 字体大小
				settings.fontSize = ScreenScale
						.dpToPx(action.getInt("value"));
				relayout();
				break;
			case setFontColor : // 字体颜色
				settings.fontColor = action.getInt("value");
				if (scrollBar != null) scrollBar.initTextColor();
				break;
			case setFontBold : // 字体加粗
				settings.boldFont = action.getBoolean("value");
				break;
			case setFontUnderline : // 字体下划线
				settings.underLine = action
						.getBoolean("value");
				break;
			case setTheme :
				settings.applyTheme(activity, activity.getResources(),
						action.getInt("value"));
				settings.loadBackground(activity.getResources(), pageLayout);
				if (scrollBar != null) scrollBar.initTextColor();
				relayout();
				break;
			case setBackgroundColor : // 背景颜色
				// Clearing background makes draw fill with bkColor instead of a bitmap.
				settings.setBkColor(action.getInt("value"));
				settings.background = null;
				settings.themeId = 6;
				if (scrollBar != null) scrollBar.initTextColor();
				break;
			case setFocusColor : // 选中文字颜色
				settings.selectBackColor = action
						.getInt("value");
				break;
			case setNightMode : // 日/夜间模式
				settings.toggleNightMode(activity, activity.getResources());
				relayout();
				activity.setBrightness(settings.screenLight);
				if (scrollBar != null) scrollBar.initTextColor();
				break;
			case setBrightness : // 屏幕亮度
				settings.screenLight = action
						.getInt("value");
				activity.setBrightness(settings.screenLight);
				break;
			case setAutoReadOn :
				if (scrollBar != null) {
					this.scrollBar.toggleAutoFlip();
					this.scrollBar.updateIcons(-1);
				}
				break;
			case setAutoReadMode :
				settings.autoReadMode = action
						.getInt("value");
				break;
			case setAutoReadSpeed :
				// The value is a speed in auto-read mode 0 and a time in mode 1; any other mode
				// saves without storing it. Every path returns before the shared save, so each one
				// saves for itself.
				switch (settings.autoReadMode) {
					case 0 :
						settings.autoReadSpeed = action
								.getInt("value");
						settings.savePreferences(activity);
						postInvalidate();
						return;
					case 1 :
						settings.autoReadTime = action
								.getInt("value");
						settings.savePreferences(activity);
						postInvalidate();
						return;
				}
				settings.savePreferences(activity);
				postInvalidate();
				return;
			case setLineSpacing : // 行间距
				settings.lineSpace = ScreenScale
						.dpToPx(action.getInt("value"));
				relayout();
				break;
			case setCompressLine : // 压缩空行
				// These toggles ignore the bundle's value and flip the current setting.
				settings.noSpaceLine = !settings.noSpaceLine;
				relayout();
				if (settings.noSpaceLine) {
					BookReader.showToast("压缩空行开启", activity);
				} else {
					BookReader.showToast("压缩空行关闭", activity);
				}
				break;
			case setSwipePage : // 滑屏翻页
				settings.scrollMovie = !settings.scrollMovie;
				if (settings.scrollMovie) {
					BookReader.showToast("翻屏效果开启", activity);
				} else {
					BookReader.showToast("翻屏效果关闭", activity);
				}
				break;
			case setUpdateReader : // 阅读器排版和内容刷新
				relayout();
				break;
			default :
				break;
		}
		settings.savePreferences(activity);
		postInvalidate();
	}

	@Override
	public final void draw(Canvas canvas) {
		// The flag blocks nested calls and tells onTouchEvent that a frame is in progress; each
		// exit below clears it.
		if (drawing) return;
		this.drawing = true;
		super.draw(canvas);

		// The background is painted before the chapter check, so with no chapter loaded only the
		// background shows.
		if (settings.background != null) {
			paint.setAlpha(255);
			canvas.drawBitmap(settings.background, 0, 0, paint);
		} else {
			canvas.drawColor(settings.bkColor);
		}

		if (settings == null || this.pageContent.curPage == null) {
			this.drawing = false;
			return;
		}
		// update status and draw toolbox
		if (scrollBar != null) this.scrollBar.drawIcons(canvas);

		this.paint.setTextSize(settings.fontSize);
		this.paint.setColor(settings.fontColor);
		this.paint.setStyle(Paint.Style.FILL);

		// Start Draw text
		canvas.save();

		canvas.clipRect(this.pageLayout.textClipBounds);

		if (settings.boldFont) this.paint.setFakeBoldText(true);

		float pagePixel = this.pageLayout.pageBounds.top
				- this.pageLayout.scrollOffset;
		int bottom = this.pageLayout.pageBounds.bottom
				+ this.pageLayout.lineHeight;
		boolean markIcon = false;

		for (int lineIndex = 0; lineIndex < this.pageContent.curPage.lines.length; lineIndex++) {
			pagePixel += this.pageLayout.lineHeight;
			if (pagePixel < this.pageLayout.pageBounds.top) { // 跳过未显示部分
				continue;
			} else if (pagePixel > bottom) {
				// 显示完毕
				break;
			}
			float baseLine = pagePixel + this.pageLayout.fontBottom;
			if (settings.bkChangeColor) {
				// In mixed-colour mode, even lines get a band from one lineHeight above baseLine
				// down to baseLine.
				if (lineIndex % 2 == 0) {
					this.paint.setColor(settings.bandColor);
					canvas.drawRect(pageLayout.pageBounds.left, baseLine
							- this.pageLayout.lineHeight,
							this.pageLayout.pageBounds.right, baseLine,
							this.paint);
					this.paint.setColor(settings.fontColor);
				}
			}

			/**
			 * 绘制下划线
			 */
			if (settings.underLine) {
				float underlineY = baseLine - 1;
				this.paint.setPathEffect(underlineEffect);
				canvas.drawLine(this.pageLayout.pageBounds.left,
						underlineY, this.pageLayout.pageBounds.right,
						underlineY, this.paint);
				this.paint.setPathEffect(null);
			}

			// Full screen draws plain text only, so it shows no selection bands, comment icons or
			// bookmark tags.
			if (settings.fullScreen) {
				canvas.drawText(this.pageContent.curPage.chars,
						this.pageContent.curPage.lines[lineIndex].start,
						this.pageContent.curPage.lines[lineIndex].length,
						this.pageLayout.pageBounds.left, pagePixel, this.paint);
			} else {
				/**
				 * Selection 选中时绘制
				 */
				int[][] segments;
				// The line type picks the style: 0 plain, 1 plain with the bookmark tag, 2 one
				// band from segments[0] x 2 to x 3 behind selection-coloured text, 3 mixed
				// segments, 4 mixed with the tag. Types 1 and 4 set markIcon and fall through.
				switch (this.pageContent.curPage.lines[lineIndex].type) {
					case 1 :
						markIcon = true;
					case 0 :
						canvas.drawText(this.pageContent.curPage.chars,
								this.pageContent.curPage.lines[lineIndex].start,
								this.pageContent.curPage.lines[lineIndex].length,
								this.pageLayout.pageBounds.left, pagePixel,
								this.paint);
						break;
					case 2 :
						segments = this.pageContent.curPage.lines[lineIndex].segments;
						if (segments != null) {
							this.paint.setColor(settings.selectBackColor);
							canvas.drawRect(
									segments[0][2],
									pagePixel - this.pageLayout.lineHeight
											+ this.pageLayout.fontBottom,
									segments[0][3], pagePixel
											+ this.pageLayout.fontBottom,
									this.paint);
						}
						this.paint.setColor(settings.selectFontColor);
						canvas.drawText(this.pageContent.curPage.chars,
								this.pageContent.curPage.lines[lineIndex].start,
								this.pageContent.curPage.lines[lineIndex].length,
								this.pageLayout.pageBounds.left, pagePixel,
								this.paint);
						this.paint.setColor(settings.fontColor);
						if (this.pageContent.curPage.lines[lineIndex].markCenter)
							canvas.drawBitmap(scrollBar.commentIcon,
									this.pageLayout.pageBounds.right - 3, pagePixel
											- this.pageLayout.lineHeight,
									this.paint);
						break;
					case 4 :
						markIcon = true;
					case 3 :
						segments = this.pageContent.curPage.lines[lineIndex].segments;
						if (segments != null) {
							int start = this.pageContent.curPage.lines[lineIndex].start;
							// Each segment row holds a flag (0 for plain), an end character index,
							// and left and right x. The text runs from the previous end, or the
							// line start, to this end; flagged rows get a band and the selection
							// text colour.
							for (int index = 0; index < segments.length; index++) {
								if (segments[index][0] == 0)
									canvas.drawText(
											this.pageContent.curPage.chars, start,
											segments[index][1] - start,
											segments[index][2], pagePixel,
											this.paint);
								else {
									this.paint.setColor(settings.selectBackColor);
									canvas.drawRect(
											segments[index][2],
											pagePixel - this.pageLayout.lineHeight
													+ this.pageLayout.fontBottom,
											segments[index][3], pagePixel
													+ this.pageLayout.fontBottom,
											this.paint);
									this.paint
											.setColor(settings.selectFontColor);
									canvas.drawText(
											this.pageContent.curPage.chars, start,
											segments[index][1] - start,
											segments[index][2], pagePixel,
											this.paint);
									this.paint.setColor(settings.fontColor);
								}
								start = segments[index][1];
							}
						}
						if (this.pageContent.curPage.lines[lineIndex].markCenter) {
							canvas.drawBitmap(scrollBar.commentIcon,
									this.pageLayout.pageBounds.right - 3, pagePixel
											- this.pageLayout.lineHeight,
									this.paint);
						}
						break;
					default :
						break;
				}

				// Cleared at once so the tag applies only to this line; it is drawn at x 0 in the
				// left margin, raised by iconBaseY.
				if (markIcon) {
					markIcon = false;
					canvas.drawBitmap(scrollBar.markTagIcon, 0, pagePixel
							- scrollBar.iconBaseY, this.paint);
				}
			}

			// 高亮行偏移一像素重绘
			if (highlightIndex == lineIndex) {
				canvas.drawText(this.pageContent.curPage.chars,
						this.pageContent.curPage.lines[lineIndex].start,
						this.pageContent.curPage.lines[lineIndex].length,
						this.pageLayout.pageBounds.left + 1, pagePixel + 1,
						this.paint);
			}

		}
		// Bold is switched off again so it does not carry into the toolbar panel drawn after
		// restore.
		if (settings.boldFont) this.paint.setFakeBoldText(false);

		if (mode == 1) {
			// The menu is drawn while the text clip is still in force.
			selection.drawMenu(canvas);
		}
		canvas.restore();

		// The panel is drawn after restore, outside the text clip.
		if (scrollBar != null) this.scrollBar.drawPanel(canvas);
		this.drawing = false;
	}

}
