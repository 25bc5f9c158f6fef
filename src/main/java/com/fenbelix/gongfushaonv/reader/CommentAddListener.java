/*
 * Keeps a CommentAddActivity as a RemindResultListener, but its onResult ignores every result, so
 * the dialog's answer changes nothing.
 */
package com.fenbelix.gongfushaonv.reader;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

final class CommentAddListener implements RemindResultListener
{
    final CommentAddActivity activity;

    CommentAddListener(CommentAddActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result)
    {
    }
}
