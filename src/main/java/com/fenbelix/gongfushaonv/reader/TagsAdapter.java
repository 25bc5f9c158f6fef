/*
 * Feeds one of the tag screen's two lists: the current tags (mode 0) or the tag library (mode 1).
 * It also handles touches on each row's buttons. getView stores the row position as the button id,
 * and onTouch reads that id to find the tag. A touch-up moves a tag between the activity's tags
 * and totalTags, saves them, and refreshes both of the panel's adapters. A library delete first
 * asks for confirmation through a RemindDialog, whose DeleteTagListener uses selectedPos.
 */
package com.fenbelix.gongfushaonv.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;

import java.util.Vector;

final class TagsAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener
{
    final TagsPanel panel;

    private LayoutInflater inflater;
    /**
     * The caller's vector itself, either the activity's tags or its totalTags, so edits made
     * elsewhere show up after notifyDataSetChanged.
     */
    private Vector tags;

    /**
     * Library position waiting for delete confirmation. DeleteTagListener removes totalTags at
     * this index once the user confirms.
     */
    int selectedPos;/* 选中的位置 */

    private int mode=0;/* 0表示当前标签，1表示标签库 */

    public TagsAdapter(TagsPanel panel, Context context, Vector tags, int mode)
    {
        this.panel = panel;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    @Override
    public final int getCount()
    {
        return tags.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return tags.elementAt(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        TagViewHolder holder = null;
        // A new row gets its holder and touch listeners once; a recycled row keeps them.
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.view_comtagslist_listview, null);

            holder = new TagViewHolder(this);
            holder.textView = (TextView) view.findViewById(R.id.view_comtagslist_texts);
            holder.addButton = (ImageButton) view.findViewById(R.id.view_com_taglist_but);
            holder.addButton.setOnTouchListener(this);// 点击监听
            holder.deleteButton = (ImageButton) view.findViewById(R.id.view_com_taglist_delbut);
            holder.deleteButton.setOnTouchListener(this);// 点击监听

            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (TagViewHolder) view.getTag();
        }
        String entry = (String) tags.elementAt(position);
        // Labels longer than 8 characters show 7 characters plus "...". For example, "abcdefghij"
        // becomes "abcdefg...".
        if (entry.length() > 8)
        {
            entry = entry.substring(0, 7) + "...";
        }
        holder.textView.setText(entry);
        // The position is stored as the view id, so onTouch can look the tag up. The tag string
        // tells delete buttons from move buttons.
        holder.deleteButton.setId(position);
        holder.deleteButton.setTag("del");
        // Only library rows show the add button, tagged "change" to move a tag into the current
        // list. Current-tag rows give the delete button the add-style image.
        if (mode == 1)
        {
            holder.addButton.setId(position);
            holder.addButton.setTag("change");
            holder.addButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.deleteButton.setBackgroundResource(R.drawable.comment_tags_list_add_dbut_up);
        }
        return view;
    }

    @Override
    public final void onClick(View v)
    {

    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // ACTION_DOWN only swaps in the pressed image; the lists change on ACTION_UP.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            if (mode == 0)
            {
                v.setBackgroundResource(R.drawable.comment_tags_list_add_dbut_down);
            }
            else
            {
                String tag = (String) v.getTag();
                if (tag.equals("del"))
                {
                    v.setBackgroundResource(R.drawable.comment_tags_list_del_bug_down);
                }
                else
                {
                    v.setBackgroundResource(R.drawable.comment_tags_list_add_but_down);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Moves the touched current tag to the front of the library, saves, and refreshes both
            // lists, since both vectors changed.
            if (mode == 0)
            {
                v.setBackgroundResource(R.drawable.comment_tags_list_add_dbut_up);
                String moved = (String) panel.activity.tags.elementAt(v.getId());
                panel.activity.tags.remove(v.getId());
                panel.activity.totalTags.add(0, moved);
                panel.activity.saveTagsToLocal();
                panel.tagsAdapter.notifyDataSetChanged();
                panel.libraryAdapter.notifyDataSetChanged();
            }
            else
            {
                String tag = (String) v.getTag();
                if (tag.equals("del"))
                {
                    v.setBackgroundResource(R.drawable.comment_tags_list_del_but_up);
                    // Kept for DeleteTagListener, which acts only after the dialog is answered.
                    selectedPos = v.getId();
                    RemindDialog rd = new RemindDialog(panel.activity,
                            "要从标签库中删除\"" + panel.activity.totalTags.elementAt(selectedPos)
                                    + "\"标签吗？");
                    rd.setCallback(new DeleteTagListener(this));
                    rd.show();
                }
                else
                {
                    v.setBackgroundResource(R.drawable.comment_tags_list_add_but_up);
                    // The current list is capped at 5 tags; a further move is refused with a
                    // toast, and nothing changes.
                    if (panel.activity.tags.size() >= 5)
                    {
                        BookReader.showToast("只能添加5个标签", panel.activity);
                    }
                    else
                    {
                        String moved = (String) panel.activity.totalTags.elementAt(v.getId());
                        panel.activity.totalTags.remove(v.getId());
                        panel.activity.tags.add(0, moved);
                        panel.activity.saveTagsToLocal();
                        panel.tagsAdapter.notifyDataSetChanged();
                        panel.libraryAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // Any other action, such as move or cancel, restores the normal image.
        default:
            if (mode == 0)
            {
                v.setBackgroundResource(R.drawable.comment_tags_list_add_dbut_up);
            }
            else
            {
                String tag = (String) v.getTag();
                if (tag.equals("del"))
                {
                    v.setBackgroundResource(R.drawable.comment_tags_list_del_but_up);
                }
                else
                {
                    v.setBackgroundResource(R.drawable.comment_tags_list_add_but_up);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
