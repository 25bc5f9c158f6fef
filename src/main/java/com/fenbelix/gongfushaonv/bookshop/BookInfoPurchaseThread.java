/*
 * Runs the same request-and-dispatch sequence as the fetch thread, but checks optionFlagD, which
 * the back-key listener sets. On a 200 with no p2Url it shows a RemindDialog instead of posting a
 * price message. A -1 status, a failed or null parse and any exception all post 0xfffffffb, while
 * another status posts 0xfffffffa with the code.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import java.net.HttpURLConnection;

final class BookInfoPurchaseThread extends Thread {

	BookInfoPurchaseThread(final BookInfoActivity activity,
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

            // CancelOnBackKeyListener sets this flag and stops the request when back is pressed.
            // The thread then posts nothing, and finally still clears the flag and dismisses the
            // dialog.
            if (activity.optionFlagD) {
                return;
            }

            switch (response2.statusCode) {
                case -1:
                    Message networkInterruptMsg = new Message();
                    networkInterruptMsg.what = 0xfffffffb;
                    activity.handler.sendMessage(networkInterruptMsg);
                    break;
                case HttpURLConnection.HTTP_OK:

                    // Null before parsing, so that a thrown parse error reaches the 0xfffffffb
                    // branch below.
                    balanceInfo = null;
                    try {
                        bookJsonParser = new BookJsonParser();
                        balanceInfo = bookJsonParser.parsePayInfo(response2.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (balanceInfo != null) {
                        final String __url = balanceInfo.p2Url;
                        if (balanceInfo.p2Url == null || balanceInfo.p2Url.equals("")) {
                            // The dialog gets the activity and the timestamp, and its callback
                            // holds a reference to this thread.
                            RemindDialog remindDialog = new RemindDialog(activity, balanceInfo.timestamp);
                            remindDialog.setCallback(new PurchaseCallback(this));
                            remindDialog.show();
                        } else {
                            Message msg1 = new Message();
                            // With a URL present, the same 0x6e message as the fetch thread is
                            // sent, carrying ts and _url.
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
                    // For example, status 500 gives an e text ending in 500.
                    errorMsg.getData().putString("e", "连接失败，错误代码：" + response2.statusCode);
                    activity.handler.sendMessage(errorMsg);
                    break;
            }


		} catch (Exception e) {
			e.printStackTrace();

			Message msg = new Message();
			// Exceptions post the same what as a -1 status or a failed parse.
			msg.what = 0xfffffffb;
			activity.handler.sendMessage(msg);
		}finally{
            // Clearing the flag on every exit keeps a past cancel from silencing the next
            // request's messages.
            activity.optionFlagD = false;
            loadingDialog.dismiss();
        }
	}


	 private final BookInfoActivity activity;
	private final ApiRequest request;
    private final LoadingDialog loadingDialog;
}
