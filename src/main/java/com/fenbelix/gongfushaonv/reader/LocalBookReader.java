/*
 * Opens a local book, picks a parser by its file extension, and serves the text to PageView one
 * block of characters at a time. onCreate reads the book entry from the intent and opens the
 * parser. It rejects books that fail to open, image books and empty books, then builds the
 * PageView at the saved position. getPageAt, getNextPage and getPrevPage all go through loadBlock.
 * loadBlock reads one block and sets startPos and endPos in the parser's position units, so
 * neighbouring blocks can be found. textLength is set once after opening and bounds every read.
 */
package com.fenbelix.gongfushaonv.reader;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.dialog.HelpDialog;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.umd.Book;
import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.umd.OpenParams;
import com.fenbelix.gongfushaonv.umd.TextPageProvider;
import com.fenbelix.gongfushaonv.umd.UmdBook;
import com.fenbelix.gongfushaonv.umd.UmdParser;

/**
 * 
 * 负责打开本地(txt/brm/umd)电子书,并根据不同格式书籍调用不同的解析器.
 * 
 */
public class LocalBookReader extends BookReader
{
    /**
     * Parser chosen in onCreate. It stays null for a short or unsupported path, which makes open
     * throw, so the book is closed with a toast.
     */
    private Book textLoader;
    /**
     * Total length reported by the parser after opening; loadBlock does not read past it, and
     * getNextPage stops at it.
     */
    private int textLength;
    /**
     * Nominal block length: 20K for TXT, 10K for BRM and UMD. Half of it is the margin under which
     * loadBlock stretches a block to an edge of the book.
     */
    private int blockSize = 10 * 1024;

    /**
     * Static, so once cleared it stays false for the rest of the process, and the help dialog is
     * offered on the first open only.
     */
    public static boolean firstOpen = true;

    @Override
    public final BookMark[] getChapters()
    {
        return textLoader.getChapters();
    }

    @Override
    public final String getBookTitle()
    {
        return textLoader.getTitle();
    }

    @Override
    public final String getAuthor()
    {
        return textLoader.getAuthor();
    }

    /* 配置变化时重建阅读视图 */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The record is taken before the old view is stopped, so the new view resumes at the same
        // startIndex and startOffset in the same chapter.
        BookEntry br = bookView.buildRecord();
        bookView.stopAndGetRecord();
        PageView newView = new PageView(this, handler, this.settings);
        newView.mode = bookView.mode;
        // Mode 1 is not carried to the new view; it starts in mode 0 instead.
        if (newView.mode == 1)
        {
            newView.mode = 0;
        }
        this.setContentView(newView);
        newView.loadChapterAt(bookView.getChapter(), br.startIndex, br.startOffset);
        bookView = newView;
        // Mode 3 is reset to 0 and the current panel is shown again over the new view.
        if (bookView.mode == 3)
        {
            bookView.mode = 0;
            showPanel(currentPanel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("bkintro");
        BookEntry br = new BookEntry(b);
        bookId = br.filePath;

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Extension matching ignores case. A path shorter than 3 characters, or one with an
        // unknown extension, leaves textLoader null; the unknown extension also empties bookId.
        if (bookId != null && bookId.length() >= 3)
        {
            String lowerPath = bookId.toLowerCase();
            if (lowerPath.endsWith(".txt"))
            {
                blockSize = 20 * 1024;
                textLoader = new TextPageProvider();
                bookType = BookType.TXT;
            }
            else if (lowerPath.endsWith(".brm"))
            {
                blockSize = 10 * 1024;
                textLoader = new UmdBook();
                bookType = BookType.BRM;
            }
            else if (lowerPath.endsWith(".umd"))
            {
                blockSize = 10 * 1024;
                textLoader = new UmdParser();
                bookType = BookType.UMD;
            }
            else
            {
                bookId = "";
            }
        }

        Chapter p = null;
        // Any exception here, including the one from a null parser, closes the parser if one
        // exists, shows a damaged-book toast and finishes with RESULT_CANCELED.
        try
        {
            OpenParams params = new OpenParams();
            params.path = bookId;
            textLoader.open(params);
            textLength = textLoader.getPageCount();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (textLoader != null)
            {
                textLoader.close();
            }
            showToast("书籍被损坏，打开失败。", this);
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        // A nonzero chapter flag marks an image book, which is refused.
        if (textLoader.getChapterFlag() != 0)
        {
            showToast("暂不支持图片书籍阅读，稍后版本会推出，敬请关注。", this);

            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        // Trial read at the saved position with direction 3. Fewer than 3 characters counts as an
        // empty book.
        p = getPageAt((int) br.position, 3);
        if (p == null || p.chars == null || p.chars.length < 3)
        {
            showToast("您的书籍无内容。", this);
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        settings = new ReaderSettings(this, this.getResources());
        int action = intent.getIntExtra("bacType", -1);
        // Only launches with bacType 3 keep the saved fullScreen setting. Any other value,
        // including the missing-extra default -1, turns it off.
        if (action != 3)
        {
            settings.fullScreen = false;
        }
        bookView = new PageView(this, handler, this.settings);
        setContentView(bookView);

        if (br.status == 2)
        {
            br.position = 0;
            br.startIndex = 0;
            br.startOffset = 0;
            showToast("该书已读完，现重新开始阅读。", this);
        }

        // 如果是txt格式的使用指南，且还没有书摘和书签，就在第110字符的位置加一个书摘，并加一个书签。
        if (bookType == BookType.TXT)
        {
            if (this.getBookTitle().equals("使用指南")) {
                // The guide is seeded only when both managers are empty, so reopening it does not
                // add duplicate marks.
                if (this.commentManager.notes.size() <= 0 && this.bookmarkManager.notes.size() <= 0) {
                    BookMark mark = new BookMark();
                    mark.position = 0;
                    mark.chapter = 110;
                    mark.startIndex = this.settings.selectBackColor;
                    mark.endIndex = 10;
                    mark.endOffset = 272;
                    mark.startOffset = 395;
                    mark.percent = "0.00%";
                    mark.text = "这是一段书摘，长按可选取文字并可复制，转发或撰写自己的注释并发布到网络上与大家共享";
                    mark.bookId = bookId;
                    mark.date = BookReader.currentTimeText();
                    mark.note = getBookTitle();
                    mark.label = getAuthor();
                    this.commentManager.addNote(mark);

                    mark = new BookMark();
                    mark.position = 0;
                    mark.chapter = 155;
                    mark.startIndex = this.settings.selectBackColor;
                    mark.endIndex = 0;
                    mark.endOffset = 0;
                    mark.startOffset = 399;
                    mark.percent = "0.00%";
                    mark.text = "这里有一个书签，点击红色图";
                    mark.bookId = bookId;
                    mark.date = BookReader.currentTimeText();
                    mark.note = getBookTitle();
                    mark.label = getAuthor();
                    this.bookmarkManager.addNote(mark);
                }
            }
        }

        // Read again rather than reusing p, because the position may have been reset to 0 for a
        // finished book.
        Chapter pg = getPageAt((int) br.position, 3);
        bookView.loadChapterAt(pg, br.startIndex, br.startOffset);

        setBrightness(settings.screenLight);

        if (firstOpen)
        {
            firstOpen = false;
            HelpDialog.showIfNeeded(this, false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final int countChars(char[] buffer, int from, int to)
    {
        // The parser's count defines the units of startPos, endPos and textLength.
        return textLoader.countChars(buffer, from, to);
    }

    @Override
    public final Chapter getPageAt(int start, int direction)
    {
        return loadBlock(start, blockSize, direction);
    }

    /* 读取一个文本块，direction决定靠近书的首尾时如何扩展块的范围 */
    private Chapter loadBlock(int start, int length, int direction)
    {
        Chapter p = null;
        int block = length;
        // At most two reads happen. A short or failed read away from 0 retries once from 0, and a
        // failure at 0 gives up. A start at or past textLength - 1 returns null without reading.
        for (; start < (textLength - 1);)
        {
            // A negative start is clamped to 0.
            if (start < 0)
            {
                start = 0;
            }
            // direction adjusts the range before reading. It becomes -1 when the block was
            // stretched to an edge of the book, and only a block left at direction 0 has its
            // partial first paragraph skipped below.
            switch (direction)
            {
            // Reading forward: if less than half a blockSize would remain after the block, the
            // block runs to the end. Example: textLength 25000, start 10000, block 10240 leaves
            // 4760, which is under 5120, so block becomes 15000.
            case 1:
            case 3:
                if ((textLength - (start + block)) < (blockSize / 2))
                {
                    block = textLength - start;
                    direction = -1;
                }
                break;
            // Reading backward: the block is cut at the end of the book. A start within half a
            // blockSize of 0 is pulled back to 0, and the block is lengthened by the same amount,
            // so no short block is left before it.
            case 0:
                if ((start + block) > textLength)
                {
                    block = textLength - start;
                }
                if (start < (blockSize / 2))
                {
                    block += start;
                    start = 0;
                    direction = -1;
                }
                break;
            // Both edges are checked. A start near the beginning is pulled to 0. A block near the
            // end is stretched to the end with direction -1; otherwise the block is treated as
            // backward with direction 0.
            case 2:
                if (start < (blockSize / 2))
                {
                    block += start;
                    start = 0;
                }
                if ((textLength - (start + block)) < (blockSize / 2))
                {
                    block = textLength - start;
                    direction = -1;
                    break;
                }
                direction = 0;
                break;
            default:
                break;
            }
            // A read of fewer than 10 characters counts as failed, except at the very start of the
            // book.
            p = textLoader.readChars(start, block);
            if (p != null && p.chars != null && (p.chars.length >= 10 || start == 0))
            {
                switch (direction)
                {
                case 0:
                    int i = 0;
                    // The line-break search looks only at the first 2048 characters, or at the
                    // whole block if it is shorter.
                    int n = 2048;
                    p.startIndex = 0;
                    // 块不从书的开头开始时，跳过首个换行之前的不完整段落
                    if (p.start > 0)
                    {
                        n = (n < p.chars.length) ? n : p.chars.length;
                        for (; i < n; i++)
                        {
                            if (p.chars[i] <= '\n' &&
                                    (p.chars[i] == '\n' || p.chars[i] == '\r'))
                            {
                                // Steps past the whole run of line breaks. It stops on the last
                                // character when the run reaches the end of the block.
                                do
                                {
                                    if (i + 1 < p.chars.length)
                                    {
                                        i++;
                                    }
                                    else
                                    {
                                        break;
                                    }
                                }
                                while (p.chars[i] == '\n' || p.chars[i] == '\r');
                                break;
                            }
                        }
                    }
                    // When no line break is found within the search limit, or the run of line
                    // breaks reaches it, nothing is skipped.
                    if (i >= n)
                    {
                        i = 0;
                    }
                    p.startIndex = i;
                    // The skipped characters are converted with countChars before being added to
                    // the block's start, so startPos uses the same units as start.
                    p.startPos = i > 0 ? textLoader.countChars(p.chars, 0, i) : i;
                    p.startPos += p.start;
                    break;
                default:
                    // Blocks read in any other direction keep every character, so startPos is the
                    // block's own start.
                    p.startIndex = 0;
                    p.startPos = p.start;
                }
                // endPos is where the following block begins: start plus the counted length of
                // the whole block.
                p.endIndex = p.chars.length - 1;
                p.endPos = p.start + textLoader.countChars(p.chars, 0, p.chars.length);
                return p;
            }
            // A short read from 0 is the whole book; with nothing read there the book is empty.
            if (start == 0)
            {
                break;
            }
            // Retries from the start of the book. block and direction keep any changes made on the
            // first pass.
            start = 0;
        }
        return null;
    }

    @Override
    public final Chapter getNextPage(Chapter p)
    {
        if (p == null)
        {
            // With no page loaded yet, the first block of the book is returned.
            return getPageAt(0, 3);
        }
        // Loads the block that follows p, starting at its endPos. A block reaching textLength
        // has nothing after it, and null is returned.
        if (p.endPos >= textLength)
        {
            return null;
        }
        int len = 0;
        // With a tail set, the counted tail from tailIndex onward is stepped back over, so
        // that part is read again at the head of the new block.
        if (p.tailIndex > 0)
        {
            len = textLoader.countChars(p.chars, p.tailIndex, p.chars.length);
        }
        // Direction 1 lets the new block stretch to the end when little text would remain after
        // it.
        return loadBlock(p.endPos - len, blockSize, 1);
    }

    @Override
    public final Chapter getPrevPage(Chapter p)
    {
        // A page already at the start of the book has nothing before it.
        if (p.startPos <= 0)
        {
            return null;
        }
        // Counts the page's text from startIndex up to headIndex, in the parser's units.
        int length = textLoader.countChars(p.chars, p.startIndex, p.headIndex);
        // Loads the block that ends where p's text ends. Example: startPos 4000, counted length
        // 3000, blockSize 10240 gives start -3240. That is clamped to 0 and the length becomes
        // 7000. Otherwise the block is a full blockSize.
        int start = p.startPos + length - blockSize;
        if (start < 0)
        {
            start = 0;
            length += p.startPos;
        }
        else
        {
            length = blockSize;
        }
        // Direction 0 stretches the block to 0 when it starts close to the beginning; otherwise
        // the partial first paragraph of the new block is skipped.
        return loadBlock(start, length, 0);
    }

    @Override
    public final int getPageCount()
    {
        return textLength;
    }

    @Override
    public final void initReader()
    {
    }
}
