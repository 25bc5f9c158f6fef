/*
 * Handles paging for the book list: each paging message builds a URL for the current result type,
 * calls loadPage, then hands bookData.items to listAdapter. Cases 1 and 2 step one page from
 * bookData.page and write the new number into pageEdit before loading. Case 3 reads the page
 * number from pageEdit instead. Every case catches its own exceptions, so a malformed page or
 * count string ends the case with only a stack trace.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;

/**
 * Paging handler for BookListActivity. what 1 loads the previous page, 2 the next page, 3 the page
 * typed in pageEdit. 4 shows the out-of-range toast, and 7 passes null to the adapter's setBooks.
 */
final class BookListPagingHandler extends Handler {

	BookListPagingHandler(final BookListActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void handleMessage(final Message msg) {
		// Once the handling thread is interrupted, every message is skipped but still passed to
		// super.handleMessage.
		if (!Thread.currentThread().isInterrupted()) {

			switch (msg.what) {
			case 1:
				try {
                    // A null count or page ends the case silently, with no toast.
                    if (activity.bookData.count != null &&
                        activity.bookData.page != null) {
                        // Page 1 is the lower bound. For example, page "3" puts 2 in
                        // pageEdit and requests page=2.
                        if (Integer.valueOf(activity.bookData.page) > 1) {
							activity.pageEdit.setText(String.valueOf(Integer.valueOf(activity.bookData.page) - 1));

                            String url;

                            // Type 100 sends the keyword in hex as key, and type 300 uses the
                            // new-book URL. Type 200 appends &page to sortUrl, so sortUrl must
                            // already contain a query. Any other type edits pageEdit but loads
                            // nothing.
                            if (activity.getResultType() == 100) {
                                url = activity.getString(R.string.n_bookshop_searchList_url)
                                        + "?page=" + (Integer.valueOf(activity.bookData.page) - 1) + "&key="
                                        + AppUtils.toHex(activity.keyword);
                                BookListActivity.loadPage(activity, url);
                            } else if (activity.getResultType() == 200) {
                                url = activity.sortUrl + "&page=" + (Integer.valueOf(activity
                                        .bookData.page) - 1);
                                BookListActivity.loadPage(activity, url);
                            } else if (activity.getResultType() == 300) {
                                url = activity.getString(R.string.n_bookshop_newbook_url) +
                                        "?page=" + (Integer.valueOf(activity.bookData.page) - 1);
                                BookListActivity.loadPage(activity, url);
                            }

                            // Called right after loadPage returns, with whatever items holds at
                            // that moment.
                            activity.listAdapter.setBooks(activity.bookData.items);
						}
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			case 2:
				try {
                    if (activity.bookData.count != null &&
                        activity.bookData.page != null) {
                        // count is the upper bound. For example, page 4 of 4 does nothing.
                        if (Integer.valueOf(activity.bookData.page)
                                < Integer.valueOf(activity.bookData.count)) {

                            // pageEdit is updated before the URL is built, so the field shows the
                            // new page even if loading then throws.
                            activity.pageEdit.setText(String.valueOf(Integer.valueOf(activity.bookData.page) + 1));

                            String url;

                            if (activity.getResultType() == 100) {
                                url = activity.getString(R.string
                                        .n_bookshop_searchList_url)
                                        + "?page="
                                        + (Integer.valueOf(activity.bookData.page)
                                        + 1)
                                        + "&key="
                                        + AppUtils.toHex(activity.keyword);
                                BookListActivity.loadPage(activity, url);
                            } else if (activity.getResultType() == 200) {
                                // For example, page "2" appends &page=3 to sortUrl.
                                url = activity.sortUrl + "&page=" + (Integer.valueOf(activity.bookData.page) + 1);
                                BookListActivity.loadPage(activity, url);
                            } else if (activity.getResultType() == 300) {
                                url = activity.getString(R.string.n_bookshop_newbook_url)
                                        + "?page="
                                        + (Integer.valueOf(activity.bookData.page) + 1);
                                BookListActivity.loadPage(activity, url);
                            }

                            activity.listAdapter.setBooks(activity.bookData.items);
                        }
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					// Empty or non-numeric text in pageEdit throws here and is only logged, so no
					// toast appears for it.
					final int n = Integer.parseInt(activity.pageEdit.getText().toString());
					
					// Accepts 1..count. With count 10, an input of 0 or 11 shows the toast.
					if (n > 0 && n <= Integer.parseInt(activity.bookData.count)) {
						
						// The URL uses the text as typed rather than n, so "05" passes the check
						// as 5 and is sent as page=05.
						String p = activity.pageEdit.getText().toString();
						if ("0".equals(activity.pageEdit.getText().toString())) {
							p = "1";
						}

						String url;

						if (activity.getResultType() == 100) {
							url = activity.getString(R.string.n_bookshop_searchList_url) + "?page="
                                    + p + "&key=" + AppUtils.toHex(activity.keyword);
							BookListActivity.loadPage(activity, url);
						}else if (activity.getResultType() == 200){
							url = activity.sortUrl + "&page=" + p;
							BookListActivity.loadPage(activity, url);
						} else if (activity.getResultType() == 300) {
                            url = activity.getString(R.string.n_bookshop_newbook_url) + "?page=" + p;
							BookListActivity.loadPage(activity, url);
                        }

                        activity.listAdapter.setBooks(activity.bookData.items);

					} else {
						
						Toast.makeText(activity, "页数超出范围", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			case 4:
				// Shown without any check; the sender decides when a page is out of range.
				Toast.makeText(activity, "页数超出范围", Toast.LENGTH_LONG).show();
				break;
			case 7:
				try {
                    // The adapter receives null rather than the item list. CoverLoadThread posts
                    // this what after each cover.
                    activity.listAdapter.setBooks(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

            default:
                break;
			}

		}

		// Reached for every message, skipped ones included.
		super.handleMessage(msg);
	}

    private final BookListActivity activity;
}
