/*
 * The thread waits 500 ms, sends the request and, unless activity.loading was set meanwhile, turns
 * the status and the "result" field into a handler message. Result "0" sends code 14, so the
 * handler shows the success text and offers the download from chapmix_url. Codes 1 to 5 send their
 * own text as -6, and a status of -1 or an exception sends -5. The loading flag and the dialog are
 * always reset in finally.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import org.json.JSONObject;

/**
 * Sends the purchase request off the UI thread and reports every outcome through the activity's
 * handler; failed result codes go out as -6 with their text.
 */
final class PurchaseThread extends Thread {
    final VIPBookListActivity activity;
    final ApiRequest request;
    final int index;
    final LoadingDialog dialog;

    PurchaseThread(VIPBookListActivity vipBookListActivity, ApiRequest apiRequest, int i, LoadingDialog progressDialog) {
        this.activity = vipBookListActivity;
        this.request = apiRequest;
        this.index = i;
        this.dialog = progressDialog;
    }

    // Toasts need the UI thread, so the text goes to the handler as message -6.
    private void showError(String text) {
        Message message = new Message();
        message.what = -6;
        message.getData().putString("e", text);
        this.activity.handler.sendMessage(message);
    }

    @Override
    public final void run() {
        try {
            // The 500 ms wait gives the back-key listener a chance to cancel before the request
            // goes out.
            sleep(500);
            ApiResponse response = this.request.send();
            // While activity.loading is true, the response is dropped and no message is sent; the
            // finally block still clears the flag.
            if (!this.activity.loading) {
                switch (response.statusCode) {
                    // A status code of -1 is reported as the fixed server-connection toast, code
                    // -5.
                    case -1: {
                        Message message = new Message();
                        message.what = -5;
                        this.activity.handler.sendMessage(message);
                        break;
                    }
                    case 200:
                        // All four keys are required; if one is missing, the exception is only
                        // printed and no message reaches the handler.
                        try {
                            new BookJsonParser();
                            String content = response.content;
                            BalanceInfo info = new BalanceInfo();
                            JSONObject obj = new JSONObject(content);
                            info.result = obj.getString("result").toString();
                            info.balance = obj.getString("balance").toString();
                            info.balPrompt = obj.getString("bal_prompt").toString();
                            info.chapmixUrl = obj.getString("chapmix_url").toString();
                            // The success text joins a fixed prefix, purchaseMessages[1] and the
                            // balance. For example, a balance of "30" ends the text with "30百阅宝".
                            if (info.result.equals("0")) {
                                Message message = new Message();
                                message.what = 14;
                                message.getData().putString("ts", "购买成功，" + this.activity.purchaseMessages[1] + info.balance + "百阅宝");
                                message.getData().putString("url", info.chapmixUrl);
                                message.getData().putInt("index", this.index);
                                this.activity.handler.sendMessage(message);
                            } else if (info.result.equals("1")) {
                                // Results 1 to 5 each show their own text as message -6. Any other
                                // result string sends nothing.
                                showError("余额不足");
                            } else if (info.result.equals("2")) {
                                showError("已经购买");
                            } else if (info.result.equals("3")) {
                                showError("无效的书籍名");
                            } else if (info.result.equals("4")) {
                                showError("无效的合辑数");
                            } else if (info.result.equals("5")) {
                                showError("获取失败，请稍后再试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any other status, for example 404, shows "连接失败，错误代码：404".
                    default: {
                        Message message = new Message();
                        message.what = -6;
                        message.getData().putString("e", "连接失败，错误代码：" + response.statusCode);
                        this.activity.handler.sendMessage(message);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = -5;
            this.activity.handler.sendMessage(message);
        } finally {
            // loading is cleared on every path, so the next request starts with responses
            // reported.
            this.activity.loading = false;
            this.dialog.dismiss();
        }
    }
}
