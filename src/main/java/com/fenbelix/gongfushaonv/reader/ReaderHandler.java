/*
 * Runs reader commands by message code. Code 1 hides the panel and hands the bundle to the page
 * view as an action. Code 2 applies a settings bundle. Code 3 shows the finish dialog and, when
 * auto-read is on, posts a code-2 message that turns auto-read off. Code 0 is ignored, and any
 * other code calls initReader.
 */
package com.fenbelix.gongfushaonv.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.panel.ReaderAction;

public final class ReaderHandler extends Handler
{
    final BookReader reader;

    public ReaderHandler(BookReader reader)
    {
        this.reader = reader;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            reader.hidePanel();
            reader.bookView.handleAction(message.getData());
            break;
        case 2:
            reader.bookView.applySettings(message.getData());
            break;
        case 3:
            reader.bookView.showFinishDialog();
            if (reader.settings.autoRead)
            {
                // The switch-off is queued as an ordinary code-2 settings message, so it is
                // applied after this message, through the same path as any other setting.
                Bundle bundle = new Bundle();
                bundle.putString("type", ReaderAction.setAutoReadOn.name());
                bundle.putBoolean("value", false);
                Message msg = new Message();
                msg.what = 2;
                msg.setData(bundle);
                reader.handler.sendMessage(msg);
            }
            break;
        case 0:
            break;
        default:
            reader.initReader();
            break;
        }
    }
}
