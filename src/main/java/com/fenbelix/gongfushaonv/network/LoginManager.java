/*
 * Runs sign-in: it builds login requests, logs in automatically from stored credentials, shows the
 * login, failure and confirmation dialogs, and stores the id and ticket the server returns. Login
 * outcomes go to the caller's handler through onLoginResult. Registration outcomes go to
 * registerHandler as messages whose data carries a "type" and an "info" string. Dialogs and worker
 * threads keep a reference to this manager and call its package-private methods. loginDialog is
 * created lazily and must exist before showSuccess runs.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.UrlBuilder;
import com.fenbelix.gongfushaonv.dialog.ConfirmDialog;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

public final class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();
    Context context;
    Handler handler;
    /**
     * In the data, type is 0 for success, 1 for a failure reported in a response, and -1 for a
     * network or local error, as set by RegisterThread and reportError.
     */
    Handler registerHandler;
    LoginDialog loginDialog = null;
    RegisterDialog registerDialog = null;
    boolean isActive = true;

    public LoginManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.registerHandler = new AuthMessageHandler(this);
        log("new LoginManager()");
    }

    final void onLoginResult(int what) {
        Message message = new Message();
        message.what = what;
        this.handler.sendMessage(message);
        log("Send Message: " + what);
    }

    /**
     * Static so that callers holding only the manager can use it. The type is always -1, and the
     * caller supplies the what code and the info text.
     */
    static void reportError(LoginManager manager, int what, String info) {
        Message message = new Message();
        message.what = what;
        message.getData().putInt("type", -1);
        message.getData().putString("info", info);
        log("[RegisterMessage] " + message.getData().toString());
        manager.registerHandler.sendMessage(message);
    }

    /**
     * Expects a JSON body with the keys tgt, byid and spurl. All three are read before anything is
     * stored, so a missing key or a malformed body stores nothing and is only printed. On success
     * byid and tgt are saved and spurl is loaded on a new thread.
     */
    static void saveLoginResponse(LoginManager manager, ApiResponse response) {
        try {
            JSONObject json = new JSONObject(response.content);
            String tgt = json.getString("tgt");
            String byid = json.getString("byid");
            String spurl = json.getString("spurl");
            log("[parseAutoLogin] byid=" + byid);
            AppUtils.setByreadId(manager.context, byid);
            AppUtils.setServiceTicket(manager.context, tgt);
            manager.loadRedirect(spurl);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    final void showFailure(String message) {
        new ConfirmDialog(this.context, new Handler(), "提示信息", message, 1).show();
    }

    /**
     * Form-encodes the username, the password and the device parameters added by UrlBuilder as
     * UTF-8. If that encoding were unsupported, the request would be built with a null entity.
     */
    final ApiRequest createLoginRequest(String username, String password) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        UrlBuilder.addDeviceParams(params);
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new ApiRequest(this.context, "http://cas.reader-service.example/v1/tickets", entity);
    }

    final void showWarning(String text) {
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
    }

    final Bitmap loadCaptcha(String url) {
        return NetworkManager.getInstance(this.context).getImage(url);
    }

    final void ensureLoginDialog() {
        if (this.loginDialog == null) {
            this.loginDialog = new LoginDialog(this, this.context);
        }

    }

    static void log(String message) {
        if (Logger.enabled) {
            Logger.write(TAG, message);
        }

    }

    /**
     * When both a stored id and a stored password are present, this shows a cancellable progress
     * dialog and logs in on a LoginThread. The dialog's cancel listener holds the same request so
     * that it can stop it. If either value is empty, it falls back to the login dialog. Any
     * exception is printed and swallowed.
     */
    public final void autoLogin() {
        log("doAutoLogin()");

        try {
            String byreadId = AppUtils.getByreadId(this.context);
            String password = AppUtils.getByreadPassword(this.context);
            if (AppUtils.isNotEmpty(byreadId) && AppUtils.isNotEmpty(password)) {
                log("auto login is running");
                ApiRequest request = this.createLoginRequest(byreadId, password);
                LoadingDialog progressDialog = new LoadingDialog(this.context);
                progressDialog.setMessage("自动登录中...");
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new CancelListener(this, request));
                progressDialog.show();
                LoginMessageHandler messageHandler = new LoginMessageHandler(this);
                (new LoginThread(this, request, messageHandler, progressDialog)).start();
            } else {
                log("auto login is failed. to login dialog");
                this.ensureLoginDialog();
                this.loginDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty URLs are ignored. Otherwise VisitUrlTask runs on its own thread, and only a failure to
     * start that thread is caught here.
     */
    public final void loadRedirect(String url) {
        if (!AppUtils.isEmpty(url)) {
            try {
                (new Thread(new VisitUrlTask(this, url))).start();
            } catch (Exception e) {
                log(e.getMessage());
            }
        }

    }

    /**
     * Dismisses an open register dialog, then the login dialog, and shows a confirmation whose
     * result goes to a ResultHandler.
     */
    protected final void showSuccess(String title, String message) {
        if (this.registerDialog != null && this.registerDialog.isShowing()) {
            this.registerDialog.dismiss();
        }

        this.loginDialog.dismiss();
        ResultHandler resultHandler = new ResultHandler(this);
        ConfirmDialog dialog = new ConfirmDialog(this.context, resultHandler, title, message, 1);
        dialog.show();
    }

    public final void showLoginDialog() {
        this.ensureLoginDialog();
        this.loginDialog.show();
    }
}
