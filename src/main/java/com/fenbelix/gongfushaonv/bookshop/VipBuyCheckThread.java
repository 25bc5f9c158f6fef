/*
 * Asks the server off the UI thread about buying the chosen chapter and posts the outcome to
 * VIPBookListActivity's handler. A -1 status posts -5; other non-200 statuses post -6 with the
 * code in the text; 200 is parsed as JSON into a BalanceInfo. A successful result with zero cost
 * posts 12. A positive cost posts 13 with "ttt" 1 and the purchase url when the balance covers it,
 * otherwise with "ttt" 2 and the recharge url. The finally block clears buying and dismisses the
 * loading dialog on every exit.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import org.json.JSONObject;

/**
 * 请求购买信息，根据账户余额提示购买或充值
 */
final class VipBuyCheckThread extends Thread {
    final VIPBookListActivity activity;// VIP书籍列表
    final ApiRequest request;// 网络访问核心类
    /**
     * Passed on unchanged in the "index" extra of codes 12 and 13.
     */
    final int index; // 当前所选章节标记
    final LoadingDialog progressDialog; // 自定义对话框

    VipBuyCheckThread(VIPBookListActivity arg2, ApiRequest arg3, int arg4,
                      LoadingDialog arg5) {
        super();
        activity = arg2;
        this.request = arg3;
        this.index = arg4;
        this.progressDialog = arg5;
    }

    // Toasts need the UI thread, so the text goes to the handler as message -6.
    private void showError(String text) {
        Message msg = new Message();
        msg.what = -6;
        msg.getData().putString("e", text);
        this.activity.handler.sendMessage(msg);
    }

    @Override
    public final void run() {
        try {
            // 系统休眠0.5秒
            sleep(500L);
            // 发送请求
            ApiResponse v_response = this.request.send();
            // If buying is true once the request returns, nothing is posted; the finally block
            // still clears the flag and closes the dialog.
            if (this.activity.buying) {
                return;
            }
            // 根据HTTP请求结果分状态
            switch (v_response.statusCode) {
                // Java matches case labels in any order, so the default placed before 200 only
                // catches statuses other than -1 and 200.
                case -1:
                    // HTTP请求结果错误

                    // 统计提示错误信息填充到handler
                    Message msg = new Message();
                    msg.what = -5;
                    this.activity.handler.sendMessage(msg);
                    break;
                default:
                    // 统计提示错误信息填充到handler
                    msg = new Message();
                    msg.what = -6;
                    // E.g. status 404 gives "连接失败，错误代码：404".
                    String v_ts = "连接失败，错误代码：" + v_response.statusCode;
                    msg.getData().putString("e", v_ts);
                    this.activity.handler.sendMessage(msg);
                    break;
                case 200:
                    // HTTP请求结果200
                    try {
                        new BookJsonParser();
                        String v_rst = v_response.content;
                        BalanceInfo v_vipInfo = new BalanceInfo();
                        // Each getString below throws if its key is missing, which lands in the
                        // inner catch: the trace is printed and the method returns without posting
                        // anything.
                        JSONObject v_jObj = new JSONObject(v_rst);
                        // 请求结果
                        v_vipInfo.result = v_jObj.getString("result").toString();
                        // 购买到第几章
                        v_vipInfo.boughtChapCount = v_jObj.getString("bought_chap_count").toString();
                        // 账户余额
                        v_vipInfo.balance = v_jObj.getString("balance").toString();
                        // 充值链接
                        v_vipInfo.recharge = v_jObj.getString("recharge").toString();
                        // 本次购买费用
                        v_vipInfo.cost = v_jObj.getString("cost").toString();
                        // 购买链接
                        v_vipInfo.processUrl = v_jObj.getString("processurl").toString();
                        // 验证请求结果
                        if (v_vipInfo.result.equals("0")) {
                            // 请求成功
                            if (v_vipInfo.cost.equals("0")) {
                                // 该书籍本次免费
                                // 统计相关信息并添加到handler，显示对话框提示
                                msg = new Message();
                                // Code 12 carries only the purchase url and index, since nothing
                                // is charged.
                                msg.what = 12;
                                String v_url = v_vipInfo.processUrl;
                                msg.getData().putString("url", v_url);
                                msg.getData().putInt("index", this.index);
                                this.activity.handler.sendMessage(msg);
                            } else {
                                // 需要付费
                                if (Integer.parseInt(v_vipInfo.balance)
                                        >= Integer.parseInt(v_vipInfo.cost)) {
                                    // 余额足够购买
                                    // 统计相关信息并添加到handler，显示对话框提示
                                    msg = new Message();
                                    // Balance and cost are compared as ints, so both must parse.
                                    // E.g. balance "50" and cost "30" take this branch, while
                                    // balance "20" would take the recharge branch below.
                                    msg.what = 13;
                                    String v_url = v_vipInfo.processUrl;
                                    // The text joins purchaseMessages[1], balance, [0], [2], cost,
                                    // [0] and [3], so that array needs at least five entries; [4]
                                    // is used for the recharge text.
                                    v_ts = activity.purchaseMessages[1]
                                            + v_vipInfo.balance
                                            + activity.purchaseMessages[0]
                                            + activity.purchaseMessages[2]
                                            + v_vipInfo.cost
                                            + activity.purchaseMessages[0]
                                            + activity.purchaseMessages[3];
                                    msg.getData().putInt("ttt", 1);
                                    msg.getData().putString("ts", v_ts);
                                    msg.getData().putString("url", v_url);
                                    msg.getData().putInt("index", this.index);
                                    this.activity.handler.sendMessage(msg);
                                } else {
                                    // 余额不足，提示充值
                                    // 统计相关信息并添加到handler，显示对话框提示
                                    msg = new Message();
                                    msg.what = 13;
                                    String v_url = v_vipInfo.recharge;
                                    v_ts = activity.purchaseMessages[1]
                                            + v_vipInfo.balance
                                            + activity.purchaseMessages[0]
                                            + activity.purchaseMessages[2]
                                            + v_vipInfo.cost
                                            + activity.purchaseMessages[0]
                                            + activity.purchaseMessages[4];
                                    // ttt 2 marks the recharge case, and the url sent is recharge
                                    // instead of processurl.
                                    msg.getData().putInt("ttt", 2);
                                    msg.getData().putString("ts", v_ts);
                                    msg.getData().putString("url", v_url);
                                    msg.getData().putInt("index", this.index);
                                    this.activity.handler.sendMessage(msg);
                                }
                            }
                        } else {
                            // 请求失败
                            if (v_vipInfo.result.equals("1")) {
                                // Results 1 to 3 each get their own error text; any other non-zero
                                // result posts nothing.
                                showError("无效的书籍名");
                            } else if (v_vipInfo.result.equals("2")) {
                                showError("无效的合辑数");
                            } else if (v_vipInfo.result.equals("3")) {
                                showError("获取失败，请稍后再试");
                            }
                            // Returns after the error message; the finally block still resets
                            // buying and dismisses the dialog.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A JSON or number-format failure returns without a message, so the user
                        // only sees the dialog close.
                        return;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 统计异常并添加到handler，显示对话框提示
            Message msg = new Message();
            // An interrupted sleep or an exception from request.send() posts -5, the same code as
            // a -1 status.
            msg.what = -5;
            this.activity.handler.sendMessage(msg);
        } finally {
            // Clearing buying here lets a later check start; this also runs after both return
            // statements above.
            this.activity.buying = false;
            this.progressDialog.dismiss();
        }
    }
}
