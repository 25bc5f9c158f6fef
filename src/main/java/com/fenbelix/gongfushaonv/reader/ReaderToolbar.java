/*
 * Draws and handles the reader's toolbar over a PageView: a row of five tappable icons plus time
 * and progress text, a draggable scroll handle in the right-hand strip, and a bookmark icon in the
 * bottom margin. The constructor loads the bitmaps and then calls layoutIcons, which fills the
 * parallel iconX/iconY/icons arrays that drawIcons, drawPanel and handleTouch all index by the
 * same slot numbers. Touches change pressedIndex and swap normal or pressed bitmaps through
 * updateIcons, and then request a redraw. reset starts a fade-in by lowering colorAlpha, which
 * drawPanel raises on each frame. All drawing shares the view's Paint, so each draw step sets the
 * colour, size, alignment or path effect it needs and restores alignment and path effect
 * afterwards.
 */
package com.fenbelix.gongfushaonv.reader;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.db.YuvColorFilter;
import com.fenbelix.gongfushaonv.panel.PanelType;

public final class ReaderToolbar {
	
	/**
	 * Owning view whose paint, settings, pageLayout, pageContent and activity every method reads;
	 * the Paint is shared, not copied.
	 */
	final PageView reader;
	
	Rect scrollRect;

	private int textColor;
	
	/**
	 * Distance from the top of the scroll handle to the finger when a drag starts, so the handle
	 * can follow the finger without jumping.
	 */
	public int touchOffsetY;
	
	private int textSize;
		
	public ReaderToolbar(PageView v) {
		reader = v;
		textSize = ScreenScale.dpToPx(12);
		
		// -1 has every bit set, so masking a colour with it leaves the colour unchanged, which
		// means no fade is in progress.
		colorAlpha = -1;
		pressedIndex = -1;
		
		// Dotted pattern of 2 px on and 15 px off, repeated, used for the centre line of the
		// scroll strip.
		dashEffect = new DashPathEffect(new float[] {2, 15, 2, 15}, 1);
		
		loadIcons();
		layoutIcons();
		initTextColor();
		
		scrollRect = new Rect();
		// Centres the scroll icon horizontally in the scroll strip, padded by gap on every side, so
		// the icon itself starts at scrollBounds.top.
		scrollRect.left = reader.pageLayout.scrollBounds.left + (reader.pageLayout.scrollBounds.width() - scrollIcons[0].getWidth()) / 2 - ScreenScale.gap;
		scrollRect.right = scrollRect.left + scrollIcons[0].getWidth() + ScreenScale.gap * 2;
		scrollRect.top = reader.pageLayout.scrollBounds.top - ScreenScale.gap;
		scrollRect.bottom = scrollRect.top + scrollIcons[0].getHeight() + ScreenScale.gap * 2;
	}
	
	
	/**
	 * Called after a relayout: the strips may have changed size, so icons, text colour and the
	 * scroll handle are placed again as in the constructor.
	 */
	public void reinit() {
		layoutIcons();
		initTextColor();
		scrollRect.left = reader.pageLayout.scrollBounds.left + (reader.pageLayout.scrollBounds.width() - scrollIcons[0].getWidth()) / 2 - ScreenScale.gap;
		scrollRect.right = scrollRect.left + scrollIcons[0].getWidth() + ScreenScale.gap * 2;
		scrollRect.top = reader.pageLayout.scrollBounds.top - ScreenScale.gap;
		scrollRect.bottom = scrollRect.top + scrollIcons[0].getHeight() + ScreenScale.gap * 2;
	}

	public void initTextColor() {
		// The label colour is derived from the current background and font colours, so it must be
		// recomputed whenever either setting changes.
		textColor = new YuvColorFilter().blendColor(reader.settings.bkColor, reader.settings.fontColor, 4);
	}

	
	/**
	 * Clears a bookmark from line i of the current page. Type 1 goes back to 0 and type 4 goes
	 * back to 3, mirroring how a bookmark is added in handleTouch. It returns false for an index
	 * past the page's last line or for a line of any other type, and the caller then tries another
	 * line or adds a bookmark.
	 */
	private boolean removeBookmark(int i) {
		if (i < reader.pageContent.curPage.lines.length) {
			if (reader.pageContent.curPage.lines[i].type == 1) {
				reader.pageContent.curPage.lines[i].type = 0;
				reader.activity.bookmarkManager.removeNote(reader.pageContent.curPage.lines[i].bookmark);
				reader.pageContent.curPage.lines[i].bookmark = null;
				// Flags the page content so its marks are rebuilt before the next draw.
				reader.pageContent.needsMarks = true;
				BookReader.showToast("删除书签成功", reader.activity);
				return true;
			} else if (reader.pageContent.curPage.lines[i].type == 4) {
				reader.pageContent.curPage.lines[i].type = 3;
				reader.activity.bookmarkManager.removeNote(reader.pageContent.curPage.lines[i].bookmark);
				reader.pageContent.curPage.lines[i].bookmark = null;
				reader.pageContent.needsMarks = true;
				BookReader.showToast("删除书签成功", reader.activity);
				return true;
			}
		}
		return false;
	}
	
	private Bitmap[] chapterIcons;
	private Bitmap[] autoOnIcons;
	private Bitmap[] autoOffIcons;
	private Bitmap[] fontIcons;
	private Bitmap[] lightIcons;
	private Bitmap[] searchIcons;
	private Bitmap[] markIcons;
	private Bitmap scrollPercentIcon;
	private Bitmap[] scrollIcons;
	private Bitmap timeIcon;
	private Bitmap percentIcon;
	Bitmap commentIcon;
	Bitmap markTagIcon;
	
	private void loadIcons() {
		// Bitmaps are decoded only once; in each pair, slot 0 is the normal image and slot 1 is
		// the pressed image.
		if (chapterIcons == null) {
			Resources res = reader.activity.getResources();
			autoOnIcons = new Bitmap[2];
			autoOnIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_autoon);
			autoOnIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_autoondown);
			autoOffIcons = new Bitmap[2];
			autoOffIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_autooff);
			autoOffIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_autooffdown);
			
			chapterIcons = new Bitmap[2];
			chapterIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_chapter);
			chapterIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_chapterdown);
			fontIcons = new Bitmap[2];
			fontIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_font);
			fontIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_fontdown);
			lightIcons = new Bitmap[2];
			lightIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_light);
			lightIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_lightdown);
			markIcons = new Bitmap[2];
			markIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_mark);
			markIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_markdown);
			searchIcons = new Bitmap[2];
			searchIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_search);
			searchIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_searchdown);
			scrollIcons = new Bitmap[2];
			scrollIcons[0] = BitmapFactory.decodeResource(res, R.drawable.view_scroll);
			scrollIcons[1] = BitmapFactory.decodeResource(res, R.drawable.view_scrolldown);
			scrollPercentIcon = BitmapFactory.decodeResource(res, R.drawable.view_scrollper);
			percentIcon = BitmapFactory.decodeResource(res, R.drawable.view_percent);
			timeIcon = BitmapFactory.decodeResource(res, R.drawable.view_time);
			commentIcon = BitmapFactory.decodeResource(res, R.drawable.view_comment);
			
			markTagIcon = BitmapFactory.decodeResource(res, R.drawable.view_marktag);
		}
	}
	
	/**
	 * Eight slots shared by layout, drawing and touch: 0 chapter, 1 font, 2 brightness, 3 search,
	 * 4 auto-flip, 5 time, 6 progress, 7 bookmark.
	 */
	private int iconX[];
	private int iconY[];
	private Bitmap icons[];
	
	int iconBaseY;
	
	private int percentWidth;
	private int lineHeight;
	private String titleText;
	
	final public void drawPanel(Canvas c) {
		// Nothing has been laid out yet, so the arrays would be null.
		if (icons == null || iconX == null) {
			return;
		}
		
		// While fading, colorAlpha is 0x11ffffff..0xeeffffff, so the AND keeps the RGB and caps
		// the alpha; at -1 the colour is drawn as is.
		reader.paint.setColor(colorAlpha & textColor);
		reader.paint.setTextSize(textSize);
		// lineHeight here is the halved value set at the end of layoutIcons, used as the baseline
		// offset from each text slot's top.
		c.drawText(reader.timeText, iconX[5] + ScreenScale.dpToPx(11), iconY[5] + lineHeight, reader.paint);
		c.drawText(reader.progressText + "%", iconX[6] + ScreenScale.dpToPx(11), iconY[6] + lineHeight, reader.paint);
		
		if (reader.settings.fullScreen) {
			c.drawBitmap(icons[5], iconX[5], iconY[5], reader.paint);
			c.drawBitmap(icons[6], iconX[6], iconY[6], reader.paint);
			
			reader.paint.setTextSize(ScreenScale.dpToPx(18));
			reader.paint.setTextAlign(Paint.Align.CENTER);
			// The title is measured once and cached; if it is wider than the toolbar minus three
			// progress-label widths, it is cut in proportion, e.g. 20 chars measuring 400 px with
			// 300 px free keeps 20*300/400 = 15 chars.
			if (titleText == null) {
				titleText = reader.activity.getBookTitle();
				int width = (int)reader.paint.measureText(titleText);
				if (width > reader.pageLayout.toolbarBounds.width() - percentWidth * 3) {
					titleText = titleText.substring(0, titleText.length() * (reader.pageLayout.toolbarBounds.width() - percentWidth * 3) / width);
				}
			}
			
			int x = (reader.pageLayout.toolbarBounds.left + reader.pageLayout.toolbarBounds.right) / 2;
			c.drawText(titleText, x, iconY[5] + lineHeight, reader.paint);
			
			reader.paint.setTextAlign(Paint.Align.LEFT);
		} else if (reader.mode == 2) {
			c.drawBitmap(scrollIcons[1], 
					scrollRect.left + ScreenScale.gap, scrollRect.top + ScreenScale.gap, reader.paint);
			c.drawBitmap(scrollPercentIcon, scrollRect.left - ScreenScale.dpToPx(115), scrollRect.top + ScreenScale.dpToPx(10), reader.paint);
			
			reader.paint.setColor(0xffdddca1);
			reader.paint.setTextSize(ScreenScale.dpToPx(20));
			c.drawText(reader.progressText, scrollRect.left - ScreenScale.dpToPx(108), scrollRect.bottom - ScreenScale.dpToPx(20), reader.paint);
		} else {
			c.drawBitmap(scrollIcons[0], 
					scrollRect.left + ScreenScale.gap, scrollRect.top + ScreenScale.gap, reader.paint);
		}
		
		// fade in: raise the alpha step by step until fully opaque
		if (colorAlpha != -1) {
			// Each frame adds 0x11 to the alpha byte: 0x11 reaches 0xff after 14 steps, where the
			// int becomes -1 and the loop stops, taking roughly 14 frames spaced 60 ms apart.
			colorAlpha += 0x11000000;
			reader.postInvalidateDelayed(60);
		}
	}
	
	/**
	 * Resets slots 0-4 and 7 to their normal bitmaps and then swaps in the pressed one for
	 * pressedIndex; -1 or an index without a pressed image (5, 6) leaves all of them normal. The
	 * auto-flip slot follows settings.autoRead, so this must run after that flag changes.
	 */
	protected void updateIcons(int pressedIndex) {
		icons[0] = chapterIcons[0];
		icons[1] = fontIcons[0];
		icons[2] = lightIcons[0];
		icons[3] = searchIcons[0];
		if (reader.settings.autoRead) {
			icons[4] = autoOnIcons[0];
		} else {
			icons[4] = autoOffIcons[0];
		}
		icons[5] = timeIcon;
		icons[6] = percentIcon;
		icons[7] = markIcons[0];
		
		if (pressedIndex >= 0) {
			switch (pressedIndex) {
			case 0:
				icons[0] = chapterIcons[1];
				break;
			case 1:
				icons[1] = fontIcons[1];
				break;
			case 2:
				icons[2] = lightIcons[1];
				break;
			case 3:
				icons[3] = searchIcons[1];
				break;
			case 4:
				if (reader.settings.autoRead) {
					icons[4] = autoOnIcons[1];
				} else {
					icons[4] = autoOffIcons[1];
				}
				break;
			case 7:
				icons[7] = markIcons[1];
				break;
			}
		}
	}
	
	private int colorAlpha;
	private int pressedIndex;
	
	final public boolean handleTouch(MotionEvent e) {
		if (iconX == null) {
			return false;
		}
		// In full screen the toolbar is display only, so touches pass through to the page.
		if (reader.settings.fullScreen) {
			return false;
		}
		
		final int x = (int)e.getX();
		int y = (int)e.getY();
		
		if (reader.pageLayout.toolbarBounds.contains(x, y)) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the five tappable icons are tested. The loop stops at the first icon whose
				// horizontal span holds x, even if y misses it.
				for (int i = 0; i < 5; i++) {
					if (x >= iconX[i] && 
							x <= iconX[i] + icons[i].getWidth()) {
						if (y >= iconY[i] && 
								y <= iconY[i] + icons[i].getHeight()) {
							pressedIndex = i;
							updateIcons(pressedIndex);
							reader.invalidate();
						}
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// An action fires only if the finger lifts inside the same icon it went down on; a
				// MOVE that left the icon has already cleared pressedIndex.
				if (pressedIndex >= 0 && pressedIndex <= 4) {
					if (x >= iconX[pressedIndex] && 
							x <= iconX[pressedIndex] + icons[pressedIndex].getWidth()) {
						if (y >= iconY[pressedIndex] && 
								y <= iconY[pressedIndex] + icons[pressedIndex].getHeight()) {
							switch (pressedIndex) {
							case 0:
								reader.activity.showPanel(PanelType.CHAPTER);
								break;
							case 1:
								reader.activity.showPanel(PanelType.FONT);
								break;
							case 2:
								reader.activity.showPanel(PanelType.BRIGHTNESS);
							    break;
							case 3:
								reader.activity.showPanel(PanelType.SEARCH_BOX);
							    break;
							case 4:
								// The updateIcons call below then shows the auto-flip icon for the
								// flag's new value.
								toggleAutoFlip();
								break;
							};
							pressedIndex = -1;
							updateIcons(pressedIndex);
							reader.invalidate();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedIndex >= 0 && pressedIndex <= 4) {
					if (x < iconX[pressedIndex] || x > iconX[pressedIndex] + icons[pressedIndex].getWidth() ||
							y < iconY[pressedIndex] || y > iconY[pressedIndex] + icons[pressedIndex].getHeight()) {
						pressedIndex = -1;
						updateIcons(pressedIndex);
						reader.invalidate();
					}
				}
				break;
			}
		} else if (x >= reader.pageLayout.scrollBounds.left - 20) {
			
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (scrollRect.contains(x, y)) {
					reader.mode = 2;
					// Mode 2 switches drawPanel to the pressed handle and progress bubble.
					touchOffsetY = y - scrollRect.top;
					
					reader.invalidate();
				} else if (reader.pageLayout.scrollBounds.contains(reader.pageLayout.scrollBounds.left, y)) {
					// look for a comment on the touched line or a line just below or above it
					BookMark tag = null;
					int i = reader.pageLayout.lineAt(y);
					
					if (reader.pageContent.curPage.lines[i].markCenter) {
						tag = reader.pageContent.curPage.lines[i].highlight;
					} else {
						i = reader.pageLayout.lineAt(y + 10);
						if (reader.pageContent.curPage.lines[i].markCenter) {
							tag = reader.pageContent.curPage.lines[i].highlight;
						} else {
							i = reader.pageLayout.lineAt(y - 10);
							if (i >= 0) {
								if (reader.pageContent.curPage.lines[i].markCenter) {
									tag = reader.pageContent.curPage.lines[i].highlight;
								}
							}
						}
					}
					if (tag != null) {
						Intent intent = new Intent();
						intent.setClass(reader.activity, CommentAddActivity.class);
						intent.putExtra("bacType", 1);
						intent.putExtra("biData", tag);
						// Opens the comment screen for the found highlight, with request code 1.
						reader.activity.startActivityForResult(intent, 1);
					}
				}
				
				break;
			}
			
			return true;
		} else if (reader.pageLayout.marginBounds.contains(x, y) || 
				reader.pageLayout.marginBounds.contains(x - 20, y)) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				int i = reader.pageLayout.lineAt(y);
				if (i < reader.pageContent.curPage.lines.length) {
					// Tapping a bookmarked line removes its bookmark. Otherwise, only a tap on the
					// bookmark icon at the bottom of the margin acts, first trying the line under
					// the icon's top edge and adding a bookmark there if it has none.
					if (!removeBookmark(i)) {
						if (y >= reader.pageLayout.marginBounds.bottom - markIcons[0].getHeight()) {
							i = reader.pageLayout.lineAt(reader.pageLayout.marginBounds.bottom - markIcons[0].getHeight());
							if (!removeBookmark(i)) {
								BookMark tag = new BookMark();
								// chapter counts characters from the page's startIndex.
								// endOffset and startOffset add the byte count up to the line to the
								// page's startPos; position is the page's startPos.
								tag.chapter = reader.pageContent.curPage.lines[i].start - reader.pageContent.curPage.startIndex;
								tag.startOffset = tag.endOffset = reader.pageContent.curPage.startPos + reader.activity.countChars(reader.pageContent.curPage.chars, reader.pageContent.curPage.startIndex, reader.pageContent.curPage.lines[i].start);
								tag.text = new String(reader.pageContent.curPage.chars, reader.pageContent.curPage.lines[i].start, reader.pageContent.curPage.lines[i].length);
								tag.position = reader.pageContent.curPage.startPos;
								tag.percent = (reader.progressText + "%");
								tag.bookId = reader.activity.bookId;
								tag.date = BookReader.currentTimeText();
								tag.bookTitle = reader.activity.getBookTitle();
								reader.activity.bookmarkManager.addNote(tag);
								
								reader.pageContent.curPage.lines[i].bookmark = tag;
								// A plain line (type 0) becomes 1; any other type becomes 4, which
								// removeBookmark later turns back into 3.
								if (reader.pageContent.curPage.lines[i].type == 0) {
									reader.pageContent.curPage.lines[i].type = 1;
								} else {
									reader.pageContent.curPage.lines[i].type = 4;
								}
								reader.pageContent.needsMarks = true;
								BookReader.showToast("添加书签成功", reader.activity);
							}
						}
					}
				}
				
				reader.invalidate();
			}
		}
		
		return true;
	}
	
	public void layoutIcons() {
		// Rebuilds all three arrays on each call, so a layout change never leaves stale positions.
		if (chapterIcons == null || chapterIcons[0] == null) {
			loadIcons();
		}
		
		iconX = new int[8];
		iconY = new int[8];
		icons = new Bitmap[8];
		
		reader.paint.setTextSize(textSize);
		// The width of a sample progress label is used as a fixed reserve, so the layout does not
		// shift as the text changes.
		percentWidth = (int)(reader.paint.measureText("22.22%"));
		Paint.FontMetricsInt fm = reader.paint.getFontMetricsInt();
		lineHeight = fm.descent - fm.ascent;
		
		// In full screen only the time (left) and progress (right) slots are placed, both on one
		// row.
		if (reader.settings.fullScreen) {
			iconX[5] = reader.pageLayout.toolbarBounds.left;
			iconY[5] = (reader.pageLayout.toolbarBounds.bottom - timeIcon.getHeight()) / 2; 
			iconX[6] = reader.pageLayout.toolbarBounds.right - percentWidth - percentIcon.getWidth();
			iconY[6] = iconY[5];
		} else {
			// The free width is split into five equal gaps between six items: five icons, then the
			// time/progress column. E.g. 720 px, icons totalling 400, time icon 30, label 60 gives
			// (720-400-30-60)/5 = 46 px.
			int gap = (reader.pageLayout.toolbarBounds.width() -  
					chapterIcons[0].getWidth() -
					autoOffIcons[0].getWidth() -
					fontIcons[0].getWidth() - 
					lightIcons[0].getWidth() -
					searchIcons[0].getWidth() -
					timeIcon.getWidth() - 
					percentWidth) / 5;
			
			iconX[0] = reader.pageLayout.toolbarBounds.left;
			// Icons are centred between y=0 and toolbarBounds.bottom.
			iconY[0] = 
				(reader.pageLayout.toolbarBounds.bottom - chapterIcons[0].getHeight()) / 2;
			iconX[1] = iconX[0] + chapterIcons[0].getWidth() + gap;
			iconY[1] = (reader.pageLayout.toolbarBounds.bottom - 
					fontIcons[0].getHeight()) / 2;
			iconX[2] = iconX[1] + fontIcons[0].getWidth() + gap;
			iconY[2] = (reader.pageLayout.toolbarBounds.bottom - 
					lightIcons[0].getHeight()) / 2;
			iconX[3] = iconX[2] + lightIcons[0].getWidth() + gap;
			iconY[3] = (reader.pageLayout.toolbarBounds.bottom - 
					searchIcons[0].getHeight()) / 2;
			iconX[4] = iconX[3] + searchIcons[0].getWidth() + gap;
			iconY[4] = (reader.pageLayout.toolbarBounds.bottom - 
					autoOffIcons[0].getHeight()) / 2;
			iconX[5] = iconX[4] + autoOffIcons[0].getWidth() + gap;
			// Time and progress are stacked as two text lines centred vertically, using the full
			// line height before it is halved below.
			iconY[5] = (reader.pageLayout.toolbarBounds.bottom - lineHeight*2) / 2;
			
			iconX[6] = iconX[5];
			iconY[6] = iconY[5] + lineHeight;
			
			iconX[7] = reader.pageLayout.marginBounds.left;
			iconY[7] = reader.pageLayout.marginBounds.bottom - markIcons[0].getHeight();
		}
		
		updateIcons(-1);
		iconBaseY = markTagIcon.getHeight() / 2 - reader.pageLayout.fontAscent / 2;
		// Done last because the positions above need the full text height, while drawPanel uses
		// this smaller value as a baseline offset. It is recomputed from font metrics on each
		// call, so repeated layouts do not shrink it further.
		lineHeight = lineHeight/2+3;
	}
	
	private PathEffect dashEffect;
	
	final public void drawIcons(Canvas c) {
		if (reader.settings.fullScreen) {
			return;
		}
		
		if (reader.mode == 2) {
			// Drawing through a paint with reduced alpha fades the bitmaps with the text; during a
			// drag they are drawn at full opacity.
			reader.paint.setColor(0xff000000);
		} else {
			reader.paint.setColor(0xff444444 & colorAlpha);
		}
		
		// All eight slots are drawn here, including the time, progress and bookmark icons that
		// drawPanel does not draw outside full screen.
		for (int i = 0; i < icons.length; i++) {
			c.drawBitmap(icons[i], iconX[i], iconY[i], reader.paint);
		}
		
		reader.paint.setPathEffect(dashEffect);
		int x = reader.pageLayout.scrollBounds.left + 
				reader.pageLayout.scrollBounds.width() / 2;
		c.drawLine(x, reader.pageLayout.scrollBounds.top + 2, 
				x, reader.pageLayout.scrollBounds.bottom - 2, reader.paint);
		// Cleared so that later drawing with the shared paint is not dashed.
		reader.paint.setPathEffect(null);
	}
	
	final public void reset() {
		layoutIcons();
		// Starts the fade-in from alpha 0x11; drawPanel steps it up to fully opaque.
		colorAlpha = 0x11ffffff;
	}
	
	public void toggleAutoFlip() {
		reader.settings.autoRead = !reader.settings.autoRead;
		if (reader.settings.autoRead) {
			// autoReadMode 0 is the scrolling variant: switching it on shows a longer hint about
			// the tap zones.
			PageView.pageTurner.setState(AutoPageThread.STATE_AUTO_READ);
			if (reader.settings.autoReadMode == 0) {
				BookReader.showToast("点击屏幕:\n1.上方减速\n2.下方加速\n3.中间显示/隐藏操作面板。", reader.activity, Toast.LENGTH_LONG);
			} else {
				BookReader.showToast("自动翻屏开启", reader.activity);
			}
		} else {
			PageView.pageTurner.finishPending();
			if (reader.settings.autoReadMode == 0) {
				BookReader.showToast("自动滚屏关闭", reader.activity);
			} else {
				BookReader.showToast("自动翻屏关闭", reader.activity);
			}
		}
		// The toggled flag is persisted right away.
		reader.settings.savePreferences(reader.activity);
	}
}
