/*
 * Sends a book request on a background thread after a 500 ms pause and reports the outcome to the
 * activity's handler as messages. A -1 status posts 0xfffffffb, and so does a 200 body that fails
 * to parse or parses to null. Any other status posts 0xfffffffa, and an exception posts
 * 0xfffffffc. A parsed 200 body posts 0xb6 with a price text or 0x6e with the timestamp and URL,
 * depending on p2Url.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import java.net.HttpURLConnection;

final class BookInfoFetchThread extends Thread {

	BookInfoFetchThread(final BookInfoActivity activity,
							final ApiRequest request,
							final LoadingDialog loadingDialog) {
        this.activity = activity;
		this.request = request;
        this.loadingDialog = loadingDialog;
	}

	public final void run() {
		try {
            BalanceInfo balanceInfo;
            ApiResponse response2;
            BookJsonParser bookJsonParser;

			sleep(500);
            response2 = request.send();

            // If optionFlagC was set while the request was in flight, no message is posted. The
            // return still runs the finally block, which clears the flag and dismisses the dialog.
            if (activity.optionFlagC) {
                return;
            }

            switch (response2.statusCode) {
                case -1:
                    Message networkInterruptMsg = new Message();
                    networkInterruptMsg.what = 0xfffffffb;
                    activity.handler.sendMessage(networkInterruptMsg);
                    break;
                case HttpURLConnection.HTTP_OK:

                    // Reset to null so that a parser exception falls through to the same message
                    // as a null result.
                    balanceInfo = null;
                    try {
                        bookJsonParser = new BookJsonParser();
                        balanceInfo = bookJsonParser.parsePayInfo(response2.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (balanceInfo != null) {
                        final String __url = balanceInfo.p2Url;
                        // A null p2Url and an empty one are treated alike and both take the price
                        // branch.
                        if (balanceInfo.p2Url == null || balanceInfo.p2Url.equals("")) {
                            Message msg2 = new Message();
                            msg2.what = 0xb6;
                            // The ts value joins the timestamp, a price label, the price and a
                            // unit suffix into one string.
                            msg2.getData().putString("ts", balanceInfo.timestamp + "价格：" + balanceInfo.price + "百阅宝");
                            activity.handler.sendMessage(msg2);
                        } else {
                            Message msg1 = new Message();
                            msg1.what = 0x6e;
                            msg1.getData().putString("ts", balanceInfo.timestamp);
                            msg1.getData().putString("_url", __url);
                            activity.handler.sendMessage(msg1);
                        }
                    }else{
                        Message msg = new Message();
                        msg.what= 0xfffffffb;
                        activity.handler.sendMessage(msg);
                    }


                    break;
                default:
                    Message errorMsg = new Message();
                    errorMsg.what = 0xfffffffa;
                    // The text under key e, meaning connection failed with error code, ends with
                    // the status, for example 404.
                    errorMsg.getData().putString("e", "连接失败，错误代码：" + response2.statusCode);
                    activity.handler.sendMessage(errorMsg);
                    break;
            }

		} catch (Exception e) {
			e.printStackTrace();

			// Any exception, whether from the sleep, the request or the handler, posts 0xfffffffc;
			// the purchase thread posts 0xfffffffb here instead.
			Message msg = new Message();
			msg.what = 0xfffffffc;
			activity.handler.sendMessage(msg);
		}finally{
            // Runs on every exit, so the flag is clear for the next request and the dialog does
            // not stay open.
            activity.optionFlagC = false;
            loadingDialog.dismiss();
        }
	}

    private final BookInfoActivity activity;
	private final ApiRequest request;
    private final LoadingDialog loadingDialog;
}
