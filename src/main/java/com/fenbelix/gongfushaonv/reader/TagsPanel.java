/*
 * Builds the tag-management screen inside CommentAddActivity. It loads the saved tags, binds the
 * current tags and the tag library to two TagsAdapter lists, and routes the back and add buttons
 * to the activity's touch listener by tag string. saveTag takes the text from the activity's
 * new-tag dialog. It either moves an existing tag to the front of its own list or inserts a new
 * one at the front of the current tags, then saves.
 */
package com.fenbelix.gongfushaonv.reader;

import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

/* 根据commet_tags_edit布局生成标签管理界面 */
public final class TagsPanel
{
    final CommentAddActivity activity;

    /**
     * tagsAdapter shows activity.tags (mode 0) and libraryAdapter shows activity.totalTags,
     * the tag library (mode 1). Both hold the activity's vectors, so every edit to those vectors
     * needs notifyDataSetChanged on the matching adapter.
     */
    TagsAdapter tagsAdapter;
    TagsAdapter libraryAdapter;

    private ListView currentList;/* 当前标签的列表控件 */
    private ListView libraryList;/* 标签库的列表控件 */

    private ImageButton backButton;/* 返回按钮 */
    private ImageButton addButton;/* 添加按钮 */

    public TagsPanel(CommentAddActivity activity)
    {
        this.activity = activity;
        // The layout is set first, because the findViewById calls below look views up in the
        // activity.
        activity.setContentView(R.layout.commet_tags_edit);
        // 读取标签库
        activity.loadSavedTags();

        // Created after loadSavedTags, so each adapter holds the tags and totalTags vectors as
        // they stand once loading is done.
        tagsAdapter = new TagsAdapter(this, activity, activity.tags, 0);
        libraryAdapter = new TagsAdapter(this, activity, activity.totalTags, 1);

        ((TextView) activity.findViewById(R.id.comment_tags_pagetitle)).setText("标签管理");
        ((TextView) activity.findViewById(R.id.comment_tags_list_title)).setText("当前标签");
        ((TextView) activity.findViewById(R.id.comment_tags_list_title2)).setText("标签库");

        /* 当前标签和标签库的列表 */
        currentList = (ListView) activity.findViewById(R.id.com_tags_current_list);
        libraryList = (ListView) activity.findViewById(R.id.com_tags_totl_list);
        currentList.setAdapter(tagsAdapter);
        libraryList.setAdapter(libraryAdapter);

        /* 返回按钮和添加按钮 */
        backButton = (ImageButton) activity.findViewById(R.id.comment_tags_list_back_but);
        addButton = (ImageButton) activity.findViewById(R.id.comment_tags_list_add_but);

        // 设置监听
        backButton.setOnTouchListener(activity);
        // The activity's listener tells the two buttons apart by these tag strings.
        backButton.setTag("tagsback");

        addButton.setOnTouchListener(activity);
        addButton.setTag("addNewTag");
    }

    public final void saveTag()
    {
        String newTag = activity.newTagDialog.input.getText().toString();
        // Empty input only shows a toast asking for a tag, and nothing is saved.
        if (newTag != null && newTag.length() > 0)
        {
            boolean tagexist = false;
            // A tag already in the current list moves to its front, and the library is then not
            // searched.
            for (int i = 0; i < activity.tags.size(); i++)
            {
                if (newTag.equals(activity.tags.elementAt(i)))
                {
                    activity.tags.remove(i);
                    activity.tags.add(0, newTag);
                    tagsAdapter.notifyDataSetChanged();
                    BookReader.showToast("当前标签中已存在,已放置到列表第一个", activity);
                    tagexist = true;
                    break;
                }
            }
            if (!tagexist)
            {
                // A tag already in the library moves to the front of the library, not into the
                // current tags.
                for (int i = 0; i < activity.totalTags.size(); i++)
                {
                    if (newTag.equals(activity.totalTags.elementAt(i)))
                    {
                        activity.totalTags.remove(i);
                        activity.totalTags.add(0, newTag);
                        libraryAdapter.notifyDataSetChanged();
                        tagexist = true;
                        BookReader.showToast("标签库中已存在,已放置到列表第一个", activity);
                        break;
                    }
                }
            }
            // Only a tag found in neither list is inserted at the front of the current tags.
            if (!tagexist)
            {
                activity.tags.add(0, newTag);
                tagsAdapter.notifyDataSetChanged();
                BookReader.showToast("添加成功", activity);
            }
            // Saved for any non-empty input, including when an existing tag was only reordered.
            activity.saveTagsToLocal();
        }
        else
        {
            BookReader.showToast("请先输入标签", activity);
        }
    }
}
