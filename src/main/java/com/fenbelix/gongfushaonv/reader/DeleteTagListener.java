/*
 * Handles the answer to the library-delete confirmation. Result 0 removes the tag at the adapter's
 * selectedPos from totalTags, saves the tags and refreshes the library list; any other result
 * changes nothing.
 */
package com.fenbelix.gongfushaonv.reader;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

final class DeleteTagListener implements RemindResultListener
{
    final TagsAdapter adapter;

    DeleteTagListener(TagsAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onResult(int result)
    {
        if (result == 0)
        {
            // selectedPos is read only when the answer arrives, so it must still point at the tag
            // named in the dialog.
            adapter.panel.activity.totalTags.remove(adapter.selectedPos);
            adapter.panel.activity.saveTagsToLocal();
            adapter.panel.libraryAdapter.notifyDataSetChanged();
        }
    }
}
