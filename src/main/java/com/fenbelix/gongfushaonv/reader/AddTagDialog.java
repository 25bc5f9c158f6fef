/*
 * Shows a borderless tag-entry dialog for CommentAddActivity near the top of the screen. Its
 * confirm button goes to the activity's touch listener, so the activity decides what confirming
 * does. A touch-down above the dialog, or more than 100 pixels below its top, dismisses the
 * activity's newTagDialog and hides the soft keyboard.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.ScreenScale;

/* 添加标签dialog */
public final class AddTagDialog extends Dialog
{
    final CommentAddActivity activity;

    public EditText input;/* 输入框 */

    private ImageButton confirmButton;/* 确定按钮 */

    public AddTagDialog(CommentAddActivity activity, Context context)
    {
        super(context, R.style.noback_dialog);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comment_tags_add_dia);
        input = (EditText) findViewById(R.id.comment_tags_add_dia_text);
        input.setSelected(false);
        confirmButton = (ImageButton) findViewById(R.id.comment_tags_add_dia_but);
        // The activity's touch listener tells this button apart by the tag string "tagdiaadd".
        confirmButton.setTag("tagdiaadd");
        confirmButton.setOnTouchListener(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.x = 0;
        // Subtracting half the screen height from 90dp raises the window. Example: with 90dp at
        // 270px on a 1920px tall screen, y is 270 - 960 = -690.
        params.y = ScreenScale.dpToPx(90) - dm.heightPixels / 2;
        // A dim amount of 0 with FLAG_DIM_BEHIND leaves the content behind undimmed.
        params.dimAmount = 0f;
        this.getWindow().setAttributes(params);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    // 触摸dialog以外区域时关闭对话框
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Y is relative to the dialog window and x is not checked, so a touch beside the
            // dialog within that band does not close it.
            if (event.getY() < 0 || event.getY() > 100)
            {
                activity.newTagDialog.dismiss();
                activity.hideSoftInput();
            }
            break;
        }
        return super.onTouchEvent(event);
    }
}
