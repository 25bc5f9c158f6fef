/*
 * Ends CommentAddActivity with RESULT_OK and the intent that started it when a message arrives.
 * message.obj is cast to BookMark, and a null obj throws when its author is read.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;

final class ResultHandler extends Handler
{
    final CommentAddActivity activity;

    ResultHandler(CommentAddActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        BookMark ret = (BookMark) message.obj;
        if (ret.author != null)
        {
            ret.author.length();
        }
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }
}
