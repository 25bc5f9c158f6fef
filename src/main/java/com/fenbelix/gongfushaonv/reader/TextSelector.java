/*
 * Lets the reader select a span of the current page's text with two draggable handles and a copy,
 * comment and share menu. A selection begins with selectAt, which either selects one whole line
 * or, on a line already marked, rebuilds that mark's range through the private constructor;
 * onTouchEvent then drags handles, scrolls, or fires menu actions. Each handle move turns a touch
 * point into a line and character offset with hitTest and rewrites the per-line drawing ops
 * through pageContent, resetting lines that leave the range. When a drag scrolls onto another
 * page, the selection is stored as a BookMark and re-applied to the new page. clearSelection
 * undoes the line changes and detaches the selector from the owning PageView, whose page lines,
 * layout and paint are shared throughout.
 */
package com.fenbelix.gongfushaonv.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.view.MotionEvent;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.umd.ReadState;
import com.fenbelix.gongfushaonv.db.ScreenScale;

import java.util.Vector;

public final class TextSelector
{
	/**
	 * The owning view; its pageContent, pageLayout, paint and settings are read, and its page
	 * lines are changed in place.
	 */
	final PageView reader;

	/**
	 * Set only when an existing mark is being edited; with it set, clearSelection writes
	 * savedSegments back into the page lines starting at line savedStart.
	 */
	private BookMark selection;
	private Vector savedSegments;
	private int savedStart;

	/**
	 * -1 means no drag, 0 the start handle, 1 the end handle and 2 a press on the menu; drawMenu
	 * dims the handle being dragged.
	 */
	private int dragMode;
	private boolean menuVisible;

	public int startOffset; // character offset in the page text
	public int startSeg; // segment index
	/**
	 * startY and endY are the bottom of the handle's line on screen, (seg + 1) * lineHeight -
	 * scrollOffset + pageBounds.top; for seg 2, lineHeight 40, scrollOffset 100 and top 20 that
	 * gives 40.
	 */
	public float startY, startX;
	public int endOffset;
	public int endSeg;
	public float endY, endX;

	/**
	 * These are the nearest marked lines (non-null highlight) around the selection. Handle drags
	 * stop there, so a selection cannot run into another mark.
	 */
	private int firstIndex, lastIndex;
	/**
	 * During a handle drag these hold handle position minus finger position (y also minus half a
	 * line), so the finger need not cover the handle; otherwise they hold the last touch point,
	 * used for menu presses and for scrolling by finger movement.
	 */
	private float touchOffsetX, touchOffsetY;
	public float lastScrollY;
	/**
	 * Lets the too-long toast appear once; each accepted handle move clears it again.
	 */
	private boolean limitWarned;

	private Bitmap pinIcon;
	private Bitmap[] menuIcons; // copy , comment , share with their pressed states
	private Bitmap copyIcon, commentIcon, shareIcon;
	/**
	 * Hit areas of the two handles and of the 220 by 44 dp menu; rebuilt by setStartHandle,
	 * setEndHandle and positionMenu, and shifted in place when the page scrolls.
	 */
	private Rect startHandleRect, endHandleRect, menuRect;

	/**
	 * Starts with no drag and no range; selectAt must run next to pick a line.
	 */
	public TextSelector(PageView view)
	{
		reader = view;
		firstIndex = -1;
		lastIndex = reader.pageContent.curPage.lines.length - 1;

		limitWarned = false;
		dragMode = -1;
		loadBitmaps();
	}

	// rebuilds the selection of an existing mark , segments start/end seg is saved into fields
	private TextSelector(PageView reference, BookMark br)
	{
		// The mark's segments are copied into savedSegments and then stripped of highlight and markCenter
		// so selection ops can be drawn over them. clearSelection puts the copies back at
		// savedStart.
		reader = reference;
		firstIndex = -1;
		lastIndex = reader.pageContent.curPage.lines.length - 1;

		limitWarned = false;
		dragMode = -1;
		loadBitmaps();

		selection = br;

		savedSegments = new Vector();

		// find segs to be selected
		for (int i = 0; i < reference.pageContent.curPage.lines.length; i++)
			if (br.equals(reference.pageContent.curPage.lines[i].highlight))
			{
				// Codes 0 and 1 leave the start untouched. Code 2 starts at the line's first
				// offset (start) at the left edge. Codes 3 and 4 read the offset from
				// segments[0][1] and x from segments[1][2].
				switch (reference.pageContent.curPage.lines[i].type)
				{
				case 0:
					break;
				case 1:
					break;
				case 2:
					startSeg = i;
					startOffset = reference.pageContent.curPage.lines[i].start;
					startX = reference.pageLayout.pageBounds.left;
					break;
				case 3:
				case 4:
					startSeg = i;
					startOffset = reference.pageContent.curPage.lines[i].segments[0][1];
					startX = reference.pageContent.curPage.lines[i].segments[1][2];
					break;
				}
				setStartHandle(startX, (startSeg + 1) * reference.pageLayout.lineHeight - reference.pageLayout.scrollOffset
					+ reference.pageLayout.pageBounds.top);
				// The mark runs over consecutive lines carrying the same highlight, so next walks
				// forward to its last line.
				int next = i;
				while (next + 1 < reference.pageContent.curPage.lines.length && br.equals(reference.pageContent.curPage.lines[next + 1].highlight))
					next++;
				// The end is read from the last line's type in the same way, using its final
				// segment.
				switch (reference.pageContent.curPage.lines[next].type)
				{
				case 0:
					break;
				case 1:
					break;
				case 2:
					endSeg = next;
					endOffset = reference.pageContent.curPage.lines[next].start + reference.pageContent.curPage.lines[next].length;
					endX = reference.pageContent.curPage.lines[next].segments[0][3];
					break;
				case 3:
				case 4:
					endSeg = next;
					int last = reference.pageContent.curPage.lines[next].segments.length - 1;
					if (reference.pageContent.curPage.lines[next].segments[last][0] == 2)
					{
						endOffset = reference.pageContent.curPage.lines[next].start + reference.pageContent.curPage.lines[next].length;
						endX = reference.pageContent.curPage.lines[next].segments[last][3];
					}
					else
					{
						endOffset = reference.pageContent.curPage.lines[next].segments[last - 1][1];
						endX = reference.pageContent.curPage.lines[next].segments[last][2];
					}
					break;
				}
				setEndHandle(endX, (endSeg + 1) * reference.pageLayout.lineHeight - reference.pageLayout.scrollOffset
					+ reference.pageLayout.pageBounds.top);

				// Only the first run of lines carrying br is used.
				break;
			}
		savedStart = startSeg;
		// Stripping the highlight keeps findBounds from treating the mark being edited as a wall,
		// so its own handles can move over it.
		for (int s = startSeg; s <= endSeg; s++)
		{
			savedSegments.add(new ReadState(reference.pageContent.curPage.lines[s]));
			reference.pageContent.curPage.lines[s].highlight = null;
			reference.pageContent.curPage.lines[s].markCenter = false;
		}
		touchOffsetX = startX;
		touchOffsetY = startY;
		lastScrollY = reference.pageLayout.scrollOffset;

		findBounds(startSeg);
	}

	/**
	 * The id and titles of the mark being edited are kept. chapter holds the start relative to
	 * startIndex, and the two offsets are startPos plus countChars from startIndex.
	 */
	private BookMark buildSelection(Chapter chapter)
	{
		BookMark br = new BookMark();
		if (selection != null)
		{
			br.id = selection.id;
			br.bookTitle = selection.bookTitle;
			br.chapterTitle = selection.chapterTitle;
		}
		br.position = chapter.startPos;
		br.chapter = startOffset - chapter.startIndex;
		br.startIndex = reader.settings.selectBackColor;
		br.endIndex = startSeg;

		// countChars turns array offsets into positions counted from startIndex; applySelection
		// later finds the end again through br.startOffset, which is filled from endOffset here.
		br.endOffset = chapter.startPos + reader.activity.countChars(chapter.chars, chapter.startIndex, startOffset);
		br.startOffset = chapter.startPos + reader.activity.countChars(chapter.chars, chapter.startIndex, endOffset);

		br.percent = reader.progressText + "%";
		// text is the exact selected run, whose length applySelection uses to rebuild endOffset.
		br.text = new String(chapter.chars, startOffset, endOffset - startOffset);
		br.bookId = reader.activity.bookId;
		br.date = BookReader.currentTimeText();
		br.note = reader.activity.getBookTitle();
		br.label = reader.activity.getAuthor();

		return br;
	}

	/**
	 * This scans outward from seg for the nearest marked segment on each side. With none found,
	 * the bounds stay -1 and the line count, so the first and last lines can be reached. A seg
	 * inside a mark gives both bounds equal to seg.
	 */
	private void findBounds(int seg)
	{
		firstIndex = -1;
		lastIndex = reader.pageContent.curPage.lines.length;
		if (reader.pageContent.curPage.lines.length > 0)
		{
			if (seg < 0)
				seg = 0;
			for (int s = seg; s >= 0; s--)
				if (reader.pageContent.curPage.lines[s].highlight != null)
				{
					firstIndex = s;
					break;
				}
			// lastIndex starts at the line count, so with no mark below the scan stops at the
			// page's end.
			for (int s = seg; s < lastIndex; s++)
				if (reader.pageContent.curPage.lines[s].highlight != null)
				{
					lastIndex = s;
					break;
				}
		}
	}

	/**
	 * Places the menu near (x, y) without covering either handle and writes the result into
	 * menuRect.
	 */
	private void positionMenu(int x, int y)
	{
		int resX = x;
		// Keeps the menu inside the right page edge; with right at 1000 px and 220 dp as 660 px,
		// an x of 500 becomes 340.
		if (x + ScreenScale.dpToPx(220) > reader.pageLayout.pageBounds.right)
			resX = reader.pageLayout.pageBounds.right - ScreenScale.dpToPx(220);
		int resY = y;
		// If the menu's top falls on the start handle, it moves above the handle when more than 40
		// dp remains there, otherwise down by the handle's height.
		if (startHandleRect.contains((int) startX, resY))
			if (startHandleRect.top - ScreenScale.dpToPx(44) > ScreenScale.dpToPx(40))
				resY = startHandleRect.top - ScreenScale.dpToPx(44);
			else
				resY = startHandleRect.height() + resY;
		// A vertical overlap with the end handle moves the menu just below it when that fits in
		// the page, else above it, and if that lands on the start handle, above the start handle
		// instead.
		if (endHandleRect.bottom >= resY && endHandleRect.top <= resY + ScreenScale.dpToPx(44))
			if (endHandleRect.bottom + ScreenScale.dpToPx(44) <= reader.pageLayout.pageBounds.bottom)
				resY = endHandleRect.bottom;
			else
			{
				resY = endHandleRect.top - ScreenScale.dpToPx(44);
				if (startHandleRect.contains((int) startX, resY))
					resY = startHandleRect.top - ScreenScale.dpToPx(44);
			}

		menuRect.left = resX;
		menuRect.right = resX + ScreenScale.dpToPx(220);
		menuRect.top = resY;
		menuRect.bottom = resY + ScreenScale.dpToPx(44);
	}

	// rejustify and rearrange segs (offsets by argument)
	private void applySelection(BookMark br, Chapter chapter)
	{
		long offset = chapter.startPos;
		int base = chapter.startIndex;

		// When the bookmark position equals startPos, base stays startIndex, which inverts
		// buildSelection. For example, startIndex 100 and startOffset 130 store chapter 30, which
		// restores 130.
		if (br.position != offset)
			if (br.position > chapter.startPos)
			{
				// Walks forward one character at a time until the running position reaches the
				// mark's position, giving the array index from which the chapter-relative start is
				// counted.
				for (int p = chapter.startIndex + 1; p < chapter.endIndex; p++)
				{
					offset += reader.activity.countChars(chapter.chars, p - 1, p);
					if (offset >= br.position)
					{
						base = p;
						break;
					}
				}
			}
			else if (br.position < chapter.startPos)
			{
				for (int p = chapter.startIndex + 1; p < chapter.endIndex; p++)
				{
					offset += reader.activity.countChars(chapter.chars, p - 1, p);
					// The end is found (startOffset holds its position) and the start counted back
					// from it by the text length.
					if (offset >= br.startOffset)
					{
						base = p - br.chapter - br.text.length();
						break;
					}
				}
			}

		// The end offset is start plus the stored text length, so br.text must be the exact
		// selected characters. A start before the chapter's first character is kept at it.
		startOffset = Math.max(base + br.chapter, chapter.startIndex);
		endOffset = base + br.chapter + br.text.length();
		float oldStart = startX;
		float oldStartY = startY;
		float oldEnd = endX;
		float oldEndY = endY;
		// Lines wholly before startOffset are skipped, and the loop stops at the first line
		// starting at or after endOffset; every line in between gets new segment ops.
		for (int s = 0; s < chapter.lines.length; s++)
		{
			if (startOffset >= chapter.lines[s].start + chapter.lines[s].length)
				continue;
			if (endOffset <= chapter.lines[s].start)
				break;

			int from;
			int xPointer;
			// For a line starting at 100 with length 20 and a startOffset of 105, from is 105 and
			// xPointer is left plus the width of five characters; lines after the start line begin
			// at the left edge.
			if (startOffset < chapter.lines[s].start)
			{
				from = chapter.lines[s].start;
				xPointer = reader.pageLayout.pageBounds.left;
			}
			else
			{
				from = startOffset;
				xPointer = startOffset == chapter.lines[s].start ? reader.pageLayout.pageBounds.left : reader.pageLayout.pageBounds.left +
					(int) reader.paint.measureText(chapter.chars, chapter.lines[s].start, from - chapter.lines[s].start);
				startX = xPointer;
				startSeg = s;
				startY = (startSeg + 1) * reader.pageLayout.lineHeight - reader.pageLayout.scrollOffset + reader.pageLayout.pageBounds.top;
			}

			int to;
			int xEnd;
			// Only the line holding endOffset sets the end handle; earlier lines run to their own
			// end.
			if (endOffset <= chapter.lines[s].start + chapter.lines[s].length)
			{
				to = endOffset;
				xEnd = (int) reader.paint.measureText(chapter.chars, from, to - from) + xPointer;
				endX = xEnd;
				endSeg = s;
				endY = (endSeg + 1) * reader.pageLayout.lineHeight - reader.pageLayout.scrollOffset + reader.pageLayout.pageBounds.top;
			}
			else
			{
				to = chapter.lines[s].start + chapter.lines[s].length;
				xEnd = (int) reader.paint.measureText(chapter.chars, from, to - from) + xPointer;
			}

			reader.pageContent.buildSegmentOps(chapter, from, xPointer, to, xEnd, s);
		}

		setStartHandle(startX, startY);
		setEndHandle(endX, endY);

		// offset adjustments
		switch (dragMode)
		{
		case 0:
			// The old handle x minus the old offset is the finger's x, so the new offset is the
			// new handle x minus that, and the drag carries on from the same finger point.
			touchOffsetX = startX - (oldStart - touchOffsetX);
			touchOffsetY = startY - (oldStartY - touchOffsetY - reader.pageLayout.lineHeight / 2);
			break;
		case 1:
			touchOffsetX = endX - (oldEnd - touchOffsetX);
			touchOffsetY = endY - (oldEndY - touchOffsetY - reader.pageLayout.lineHeight / 2);
			break;
		}
		lastScrollY = reader.pageLayout.scrollOffset;
	}

	// tests touch point , scrolls near the page edges and moves the selection
	// to the neighbouring page when the scroll switches pages (returns null then),
	// if touch point is beyond the limit calls the toast and returns null
	private int[] hitTest(float touchX, float touchY, int touchType)
	{
		// hit holds the line index, the character offset, the screen x of that offset, and the
		// possibly shifted touch y.
		int[] hit = new int[4];
		hit[0] = reader.pageLayout.lineAt(touchY);
		// The paint gets the reading font size so that measured widths match the drawn text.
		reader.paint.setTextSize(reader.settings.fontSize);

		float relX = touchX - reader.pageLayout.pageBounds.left;

		boolean eval = true;
		int diff = 0;
		float hitX = 0;
		while (eval)
		{
			// touchType -1 starts a new selection and may move off short lines; 0 and 1 are start
			// and end handle drags.
			if (touchType == -1)
			{
				if (reader.pageContent.curPage.lines.length - hit[0] > 10)
					diff = 1;
				else if (hit[0] > 0)
					diff = -1;

				if (diff != 0)
					while (hit[0] >= 0 && hit[0] < reader.pageContent.curPage.lines.length &&
						reader.pageContent.curPage.lines[hit[0]].length <= 2)
					{
						touchY += reader.pageLayout.lineHeight * diff;
						hit[0] += diff;
					}
				// Only short lines lie that way: there is nothing to select.
				if (hit[0] < 0 || hit[0] >= reader.pageContent.curPage.lines.length)
					return null;
			}

			hit[2] = reader.pageContent.curPage.lines[hit[0]].start +
				reader.pageContent.curPage.lines[hit[0]].length;

			hit[1] = reader.pageContent.curPage.lines[hit[0]].start + 1;

			// Character widths are summed until they reach relX, then the last one is backed off
			// if it overshot; with 10 px characters and relX 25, the offset becomes start + 2 at
			// hitX 20, the edge before the touched character.
			while (hit[1] < hit[2]) {
				hitX += reader.paint.measureText(reader.pageContent.curPage.chars, hit[1] - 1, 1);
				if (hitX >= relX) {
					if (hitX > relX) {
						hitX -= reader.paint.measureText(reader.pageContent.curPage.chars,
								hit[1] - 1, 1);

						hit[1]--;
					}
					eval = false;
					break;
				}
				hit[1]++;
			}

			if (eval)
			{
				// the touch point lies beyond the end of the line
				eval = false;
				if (touchType == -1)
				{
					if (reader.pageContent.curPage.lines[hit[0]].length > 2)
					{
						hit[1] = reader.pageContent.curPage.lines[hit[0]].start;
						hitX = 0;
						continue;
					}
					return null;
				}
				// Past the line end a handle clamps to before the last character, and hitX, summed
				// over all characters before it, matches that offset.
				hit[1] = reader.pageContent.curPage.lines[hit[0]].start
					+ reader.pageContent.curPage.lines[hit[0]].length - 1;
			}
		}

		// hit[2] now becomes the screen x of the chosen offset, replacing the line end it held
		// during the scan.
		hit[2] = (int) hitX + reader.pageLayout.pageBounds.left;

		// A handle may not move more than 1000 characters from the other end; with startOffset
		// 200, an end hit at 1250 is refused.
		if (touchType != -1 && (endOffset - hit[1] > 1000 || hit[1] - startOffset > 1000)) {
			if (!limitWarned) {
				BookReader.showToast("您摘选字数已到最大值。", reader.activity);
				limitWarned = true;
			}
			return null;
		}

		// Edge scrolling happens only between the marks around the selection; the top and bottom
		// two line heights of the page trigger a one-line scroll.
		if (hit[0] <= lastIndex && hit[0] >= firstIndex)
		{
			diff = 0;
			if (touchY < reader.pageLayout.pageBounds.top + reader.pageLayout.lineHeight * 2)
				diff = -reader.pageLayout.lineHeight;
			else if (touchY > reader.pageLayout.pageBounds.bottom - reader.pageLayout.lineHeight * 2)
				diff = reader.pageLayout.lineHeight;

			if (diff != 0)
			{
				float pos = reader.pageLayout.scrollOffset;
				Chapter page = reader.pageContent.curPage;
				// scroll also answers true at the book's start or end, where no page is switched, so
				// the switch is told by a new current page.
				if (reader.pageLayout.scroll(diff) && page != reader.pageContent.curPage)
				{
					// After a forward scroll the page that held the selection is prevPage, and
					// after a backward one nextPage; its offsets are saved as a BookMark and then
					// re-applied to the new current page.
					if (diff > 0 && reader.pageContent.prevPage != null || diff < 0 && reader.pageContent.nextPage != null)
					{
						BookMark bm;
						if (diff > 0)
							bm = buildSelection(reader.pageContent.prevPage);
						else
							bm = buildSelection(reader.pageContent.nextPage);
						if (selection != null)
						{
							// For an edited mark, a temporary selector strips and saves the same
							// mark's lines on the new page, and those saved lines move onto
							// reader.selection so clearSelection can restore them.
							TextSelector reference = new TextSelector(reader, selection);
							applySelection(bm, reader.pageContent.curPage);
							reader.selection.selection = reference.selection;
							reader.selection.savedSegments = reference.savedSegments;
							reader.selection.savedStart = reference.savedStart;
						}
						else
							applySelection(bm, reader.pageContent.curPage);

						if (diff > 0)
							reader.pageContent.layoutPage(reader.pageContent.prevPage);
						else
							reader.pageContent.layoutPage(reader.pageContent.nextPage);
						// Returning null makes the caller drop this move, since applySelection has
						// already placed the handles.
						return null;
					}
				}

				// shift is the pixel distance the page moved; the handle not being dragged moves
				// with the text, and the dragged one is placed afterwards by the caller.
				float shift = pos - reader.pageLayout.scrollOffset;
				touchY += shift;
				if (touchType == 0)
				{
					endY += shift;
					endHandleRect.top = (int) (endHandleRect.top + shift);
					endHandleRect.bottom = (int) (shift + endHandleRect.bottom);
				}
				else if (touchType == 1)
				{
					startY += shift;
					startHandleRect.top = (int) (startHandleRect.top + shift);
					startHandleRect.bottom = (int) (shift + startHandleRect.bottom);
				}
			}
		}
		hit[3] = (int) touchY; //always touchY
		return hit;
	}

	private void loadBitmaps()
	{
		Resources rsrc = reader.activity.getResources();
		pinIcon = BitmapFactory.decodeResource(rsrc, R.drawable.view_editpoint);
		// Even indexes hold the normal icons and odd ones their pressed forms; copyIcon,
		// commentIcon and shareIcon point at whichever form is shown.
		menuIcons = new Bitmap[6];
		menuIcons[0] = copyIcon = BitmapFactory.decodeResource(rsrc, R.drawable.view_ecopy);
		menuIcons[1] = BitmapFactory.decodeResource(rsrc, R.drawable.view_ecopydown);
		menuIcons[2] = commentIcon = BitmapFactory.decodeResource(rsrc, R.drawable.view_ecomment);
		menuIcons[3] = BitmapFactory.decodeResource(rsrc, R.drawable.view_ecommentdown);
		menuIcons[4] = shareIcon = BitmapFactory.decodeResource(rsrc, R.drawable.view_eshare);
		menuIcons[5] = BitmapFactory.decodeResource(rsrc, R.drawable.view_esharedown);
		startHandleRect = new Rect();
		endHandleRect = new Rect();
		menuRect = new Rect();
	}

	private void setStartHandle(float x, float y)
	{
		startX = x;
		startY = y;
		// The hit rect is centred on x, nudged left by half the caret width because the start
		// caret is drawn left of x, and sits above the line with smallGap padding around the pin.
		startHandleRect.left = (int) startX - pinIcon.getWidth() / 2 - ScreenScale.smallGap - ScreenScale.tinyGap / 2;
		startHandleRect.right = (int) startX + pinIcon.getWidth() / 2 + ScreenScale.smallGap - ScreenScale.tinyGap / 2;
		startHandleRect.top = (int) startY - reader.pageLayout.lineHeight - pinIcon.getHeight() - ScreenScale.smallGap + 2;
		startHandleRect.bottom = (int) startY - reader.pageLayout.lineHeight + ScreenScale.smallGap + 2;

		// setEndHandle places the menu again, so when both run in turn the end handle's placement
		// is the one that remains.
		positionMenu((int) startX, startHandleRect.top);
	}

	/**
	 * Code 4 falls back to 1 and any other code to 0, and the segments are dropped.
	 */
	private void resetSegment(int index)
	{
		if (reader.pageContent.curPage.lines[index].type == 4)
			reader.pageContent.curPage.lines[index].type = 1;
		else
			reader.pageContent.curPage.lines[index].type = 0;
		reader.pageContent.curPage.lines[index].segments = null;
	}

	private void setEndHandle(float x, float y)
	{
		endX = x;
		endY = y;
		endHandleRect.left = (int) endX - pinIcon.getWidth() / 2 - ScreenScale.smallGap + ScreenScale.tinyGap / 2;
		endHandleRect.right = (int) endX + pinIcon.getWidth() / 2 + ScreenScale.smallGap + ScreenScale.tinyGap / 2;
		// The end rect hangs below the line, starting two fontBottom heights under endY, with the
		// pin beneath it.
		endHandleRect.top = (int) endY + reader.pageLayout.fontBottom * 2 - ScreenScale.smallGap - 2;
		endHandleRect.bottom = (int) endY + reader.pageLayout.fontBottom * 2 + ScreenScale.smallGap + pinIcon.getHeight() - 2;

		positionMenu((int) endX, endHandleRect.bottom);
	}

	public final void clearSelection()
	{
		// reset modded segments
		for (int s = startSeg; s <= endSeg; s++)
			resetSegment(s);
		if (selection != null)
		{
			// restore previous segments
			for (int i = 0; i < savedSegments.size(); i++)
				reader.pageContent.curPage.lines[i + savedStart] = (ReadState) savedSegments.elementAt(i);
		}
		dragMode = -1;
		// Setting reader.selection to null detaches this selector from the view.
		reader.mode = 0;
		reader.selection = null;
	}

	public final void drawMenu(Canvas canvas)
	{
		// The handle being dragged is drawn with alpha 0xaa and the other one opaque.
		if (dragMode == 0)
			reader.paint.setColor(0xaa223322);
		else
			reader.paint.setColor(0xff223322);
		reader.paint.setStyle(Paint.Style.FILL);
		// The start caret is a tinyGap-wide bar left of startX, from the line's top to fontBottom
		// below its bottom; the end caret is drawn right of endX.
		canvas.drawRect(startX - ScreenScale.tinyGap, startY - reader.pageLayout.lineHeight, startX,
			startY + reader.pageLayout.fontBottom, reader.paint);
		canvas.drawBitmap(pinIcon, startHandleRect.left + ScreenScale.smallGap, startHandleRect.top + ScreenScale.smallGap,
			reader.paint);
		if (dragMode == 1)
			reader.paint.setColor(0xaa223322);
		else
			reader.paint.setColor(0xff223322);

		canvas.drawRect(endX, endY - reader.pageLayout.lineHeight + reader.pageLayout.fontBottom, endX + ScreenScale.tinyGap,
			endY + reader.pageLayout.fontBottom * 2, reader.paint);
		canvas.drawBitmap(pinIcon, endHandleRect.left + ScreenScale.smallGap, endHandleRect.top + ScreenScale.smallGap, reader.paint);
		// The paint colour goes back to the font colour for the text drawn after this.
		reader.paint.setColor(reader.settings.fontColor);

		if (menuVisible)
		{
			// The three icons sit at 0, 74 and 144 dp from the menu's left edge.
			canvas.drawBitmap(copyIcon, menuRect.left, menuRect.top, reader.paint);
			canvas.drawBitmap(commentIcon, menuRect.left + ScreenScale.dpToPx(74), menuRect.top, reader.paint);
			canvas.drawBitmap(shareIcon, menuRect.left + ScreenScale.dpToPx(144), menuRect.top, reader.paint);
		}
	}

	public final boolean selectAt(float x, float y)
	{
		int[] rv = hitTest(x, y, -1);
		if (rv == null)
			return false;
		// Touching a line that already carries a mark rebuilds that mark as the selection on a new
		// selector and returns false.
		if (reader.pageContent.curPage.lines[rv[0]].highlight != null)
		{
			reader.selection = null;
			reader.selection = new TextSelector(reader, reader.pageContent.curPage.lines[rv[0]].highlight);
			return false;
		}
		else
		{
			touchOffsetX = x;
			touchOffsetY = rv[3];
			lastScrollY = reader.pageLayout.scrollOffset;
			startSeg = rv[0];
			endSeg = rv[0];
			// Otherwise the whole line is selected: the start at its first character on the left
			// edge, the end at the line's measured width.
			startOffset = reader.pageContent.curPage.lines[startSeg].start;
			endOffset = startOffset + reader.pageContent.curPage.lines[startSeg].length;
			setStartHandle(reader.pageLayout.pageBounds.left, (startSeg + 1) * reader.pageLayout.lineHeight
				- reader.pageLayout.scrollOffset + reader.pageLayout.pageBounds.top);
			setEndHandle(startX + reader.paint.measureText(reader.pageContent.curPage.chars, startOffset, endOffset - startOffset),
				startY);
			// buildCurrentOps writes this line's drawing ops, and findBounds then limits later
			// handle drags to the unmarked lines around it.
			reader.pageContent.buildCurrentOps(startOffset, (int) startX, endOffset, (int) endX, startSeg);
			findBounds(startSeg);
		}
		return true;
	}

	public final boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		int[] hit;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (startHandleRect.contains(x, y))
			{
				menuVisible = false;
				dragMode = 0;
				// Half a line is taken off y, so that adding the offset back puts hit tests in the
				// middle of the handle's line rather than on its bottom edge.
				touchOffsetX = startX - x;
				touchOffsetY = startY - y - reader.pageLayout.lineHeight / 2;
			}
			else if (endHandleRect.contains(x, y))
			{
				menuVisible = false;
				dragMode = 1;
				touchOffsetX = endX - x;
				touchOffsetY = endY - y - reader.pageLayout.lineHeight / 2;
			}
			else if (menuRect.contains(x, y))
			{
				dragMode = 2;
				touchOffsetX = x;
				touchOffsetY = y;
				// The pressed icon is chosen by x against the icon widths: past copy's width comes
				// comment, and past both comes share.
				if (x < menuRect.left + menuIcons[0].getWidth())
					copyIcon = menuIcons[1];
				else if (x < menuRect.left + menuIcons[0].getWidth() + menuIcons[2].getWidth())
					commentIcon = menuIcons[3];
				else
					shareIcon = menuIcons[5];
			}
			else
			{
				menuVisible = false;
				touchOffsetX = x;
				touchOffsetY = y;
				// A tap above the start line's top or below endY ends the selection; a tap between
				// them keeps it.
				if (y < startY - reader.pageLayout.lineHeight || y > endY)
					clearSelection();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger always shows the menu again and ends any drag.
			menuVisible = true;
			if (menuRect.contains(x, y))
			{
				//copy
				if (x < menuRect.left + menuIcons[0].getWidth())
				{
					copyIcon = menuIcons[0];
					((ClipboardManager) reader.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(new String(reader.pageContent.curPage.chars,
							startOffset, endOffset - startOffset));
					BookReader.showToast("复制成功", reader.activity);
				}
				//comment
				else if (x < menuRect.left + menuIcons[0].getWidth() + menuIcons[2].getWidth())
				{
					// Comment opens only while its icon is still pressed, so a press that slid off
					// it in dragMode 2 does nothing.
					if (commentIcon.equals(menuIcons[3]))
					{
						commentIcon = menuIcons[2];
						BookMark bookMark = buildSelection(reader.pageContent.curPage);
						Intent i = new Intent();
						i.setClass(reader.activity, CommentAddActivity.class);
						i.putExtra("biData", bookMark);
						i.putExtra("bacType", 1);
						reader.activity.startActivityForResult(i, 1);
					}
				}
				//share
				else
				{
					shareIcon = menuIcons[4];
					String bookName = reader.activity.getBookTitle();
					String shareText = new String(reader.pageContent.curPage.chars,
							startOffset, endOffset - startOffset);
					// Shared text is cut to 130 characters before the tag is added.
					if (shareText.length() > 130)
						shareText = shareText.substring(0, 130);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, bookName);
					intent.putExtra(Intent.EXTRA_TEXT, shareText
						+ "#百阅书摘#");
					intent.setType("text/plain");
					reader.activity.startActivity(Intent.createChooser(intent, null));
				}
			}
			dragMode = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == 0)
			{
				x += touchOffsetX;
				y += touchOffsetY;

				// The start is kept above endY so it cannot cross the end line, and on the end's
				// line a move to endX or further right is ignored.
				if (y >= endY)
					y = (int) endY - 1;
				if (y > endY - reader.pageLayout.lineHeight && x >= endX)
					break;
				if ((hit = hitTest(x, y, 0)) == null)
					return false;
				// A line at or above firstIndex belongs to another mark, so the move is refused.
				if (hit[0] <= firstIndex)
					return false;
				lastScrollY = reader.pageLayout.scrollOffset;
				// When the start moves above the end line, ops are rebuilt for the hit line from
				// the offset to its end and for the end line from its start to endOffset.
				if (hit[0] < endSeg)
				{
					int start = hit[1];
					int ex = hit[2];
					int end = reader.pageContent.curPage.lines[hit[0]].start +
							reader.pageContent.curPage.lines[hit[0]].length;
					int segWidth = (int) reader.paint.measureText(reader.pageContent.curPage.chars, start, end - start);
					reader.pageContent.buildCurrentOps(start, ex, end, ex + segWidth, hit[0]);
					start = reader.pageContent.curPage.lines[endSeg].start;
					ex = reader.pageLayout.pageBounds.left;
					end = endOffset;
					segWidth = (int) endX;
					reader.pageContent.buildCurrentOps(start, ex, end, segWidth, endSeg);
					int s = hit[0] + 1; // next
					// Lines from just below the hit line through the old start line, stopping
					// before endSeg, are rebuilt as full lines.
					while (s <= startSeg && s < endSeg)
					{
						int os = reader.pageContent.curPage.lines[s].start;
						int eox = reader.pageLayout.pageBounds.left;
						start = os + reader.pageContent.curPage.lines[s].length;
						end = os + reader.pageContent.curPage.lines[s].length;
						segWidth = (int) reader.paint.measureText(reader.pageContent.curPage.chars, os, end - os);
						reader.pageContent.buildCurrentOps(os, eox, start, eox + segWidth, s);
						s++;
					}
				}
				else if (hit[0] == endSeg)
				{
					int start = hit[1];
					int ex = hit[2];
					int end = endOffset;
					int segWidth = (int) endX;
					reader.pageContent.buildCurrentOps(start, ex, end, segWidth, endSeg);
				}
				//init - end
				int s = startSeg;
				while (s < hit[0])
				{
					resetSegment(s);
					s++;
				}
				startOffset = hit[1];
				startSeg = hit[0];
				limitWarned = false;
				setStartHandle(hit[2], (startSeg + 1) * reader.pageLayout.lineHeight
					- reader.pageLayout.scrollOffset + reader.pageLayout.pageBounds.top);
			}
			else if (dragMode == 1)
			{
				x += touchOffsetX;
				y += touchOffsetY;

				// The end is kept below the start line's top, and on the start's line a move to
				// startX or further left is ignored.
				if (y <= startY - reader.pageLayout.lineHeight)
					y = (int) startY - reader.pageLayout.lineHeight + 1;
				if (y < startY && x <= startX)
					break;
				if ((hit = hitTest(x, y, 1)) == null)
					return false;
				// A line at or past lastIndex belongs to another mark, so the move is refused.
				if (hit[0] >= lastIndex)
					return false;
				lastScrollY = reader.pageLayout.scrollOffset;
				if (hit[0] > startSeg)
				{
					int start = startOffset;
					int ex = (int) startX;
					int end = reader.pageContent.curPage.lines[startSeg].start +
							reader.pageContent.curPage.lines[startSeg].length;
					int segWidth = (int) reader.paint.measureText(reader.pageContent.curPage.chars, start, end - start);
					reader.pageContent.buildCurrentOps(start, ex, end, segWidth + ex, startSeg);
					int st = reader.pageContent.curPage.lines[hit[0]].start;
					int sx = reader.pageLayout.pageBounds.left;
					end = hit[1];
					int sw = hit[2];
					reader.pageContent.buildCurrentOps(st, sx, end, sw, hit[0]);
					int s = hit[0] - 1; // previous
					// Lines from just above the hit line back through the old end line, staying
					// after startSeg, are rebuilt as full lines.
					while (s > startSeg && s >= endSeg)
					{
						int os = reader.pageContent.curPage.lines[s].start;
						int eox = reader.pageLayout.pageBounds.left;
						start = os + reader.pageContent.curPage.lines[s].length;
						end = os + reader.pageContent.curPage.lines[s].length;
						int eow = (int) reader.paint.measureText(reader.pageContent.curPage.chars, os, end - os);
						reader.pageContent.buildCurrentOps(os, eox, start, eox + eow, s);
						s--;
					}
				}
				else if (hit[0] == startSeg)
				{
					int start = startOffset;
					int ex = (int) startX;
					int end = hit[1];
					int segWidth = hit[2];
					reader.pageContent.buildCurrentOps(start, ex, end, segWidth, startSeg);
				}
				//init - end
				for (int s = hit[0] + 1; s <= endSeg; s++)
				{
					resetSegment(s);
				}
				endOffset = hit[1];
				endSeg = hit[0];
				limitWarned = false;
				setEndHandle(hit[2], (endSeg + 1) * reader.pageLayout.lineHeight - reader.pageLayout.scrollOffset
					+ reader.pageLayout.pageBounds.top);
			}
			else if (dragMode == 2)
			{
				if (menuRect.contains(x, y))
				{

					// While the finger stays on the menu, sliding right off a pressed copy or
					// comment icon, or left off share, restores that icon's normal form.
					if (touchOffsetX < menuRect.left + menuIcons[0].getWidth())
					{
						if (x > menuRect.left + menuIcons[0].getWidth())
							copyIcon = menuIcons[0];
					}
					else if (touchOffsetX < menuRect.left + menuIcons[0].getWidth() + menuIcons[2].getWidth())
					{
						if (x > menuRect.left + menuIcons[0].getWidth() + menuIcons[2].getWidth())
							commentIcon = menuIcons[2];
					}
					else if (x < menuRect.left + menuIcons[0].getWidth() + menuIcons[2].getWidth())
						// share
						shareIcon = menuIcons[4];
				}
				else
				{
					// Leaving the menu restores all three icons.
					copyIcon = menuIcons[0];
					commentIcon = menuIcons[2];
					shareIcon = menuIcons[4];
				}
			}
			else if (reader.pageLayout.pageBounds.contains((int) event.getX(), (int) event.getY()))
			{
				// With no drag, moving the finger scrolls the page by its vertical movement since
				// the last event, and the menu and both handles follow.
				menuRect.left = x;
				menuRect.top = y + 10;
				int oldOffset = (int) reader.pageLayout.scrollOffset;
				// touchOffsetY - y is the finger's vertical movement, which is passed to scroll as
				// the amount.
				reader.pageLayout.scroll(touchOffsetY - y);
				touchOffsetY = y;
				// shift is the scroll distance applied. For example, 100 before and 130 after moves
				// the handles up by 30.
				int shift = oldOffset - (int) reader.pageLayout.scrollOffset;
				endY += shift;
				endHandleRect.top += shift;
				endHandleRect.bottom += shift;
				startY += shift;
				startHandleRect.top += shift;
				startHandleRect.bottom += shift;
				positionMenu(menuRect.left, menuRect.top);
			}
		}
		// Every handled event redraws the view and returns true; only refused handle moves return
		// false, before the redraw.
		reader.invalidate();
		return true;
	}

}
