/*
 * Central network helper shared as a single instance: it detects the connection type once and
 * builds HTTP clients that go through a WAP proxy when needed. It also builds GET and POST
 * requests rewritten by UrlBuilder and stores the session cookie the server returns. It talks to a
 * ticket service in three ways: requestTgt logs in with the stored account to obtain a
 * ticket-granting ticket, requestServiceTicket exchanges that for a per-service ticket, and logout
 * deletes it. ApiRequest uses the client and request builders and calls requestServiceTicket and
 * saveSessionId. The tgt, session id and account are all read from and written to AppUtils.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.UrlBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkManager
{
    /**
     * Created by getInstance on first use and assigned nowhere else, so the Context passed first
     * is kept for the rest of the process.
     */
    private static NetworkManager instance;
    protected Context context;
    protected NetworkTypeDetector networkDetector;
    /**
     * Set once in the constructor; openConnection and newHttpClient choose their proxy from it, so
     * both follow the network in use when the singleton was created.
     */
    private NetworkType networkType;

    private NetworkManager(Context context)
    {
        log("new ByreadNetworkManager(): ID=" + hashCode());
        this.context = context;
        this.networkDetector = new NetworkTypeDetector(this.context);
        this.networkType = this.networkDetector.detectNetworkType();
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static NetworkManager getInstance(Context context)
    {
        if (instance == null)
            instance = new NetworkManager(context);
        log("==getInstance()== ID:" + instance.hashCode());
        return instance;
    }

    /**
     * Logs in by POSTing the username and password as a form. A 201 reply is parsed as JSON, and
     * when it has a tgt, the tgt is stored through AppUtils.setServiceTicket before byid, nickName
     * and spurl are read. A missing one of those throws JSONException after the tgt is already
     * stored. A 201 without tgt returns an empty map, and any other status throws ApiException
     * carrying the status and body.
     */
    private HashMap requestTgt(String username, String password)
            throws ApiException, IOException, JSONException
    {
        HashMap result = new HashMap();
        HttpClient client = newHttpClient();
        try {
            ArrayList params = new ArrayList();
            log("requestTGT() username:" + username);
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            // Goes through newHttpPost, so this url is also rewritten by UrlBuilder and sent with
            // any stored session cookie.
            HttpResponse response = client.execute(newHttpPost("http://cas.reader.example/v1/tickets", new UrlEncodedFormEntity(params, "UTF-8")));
            int statusCode = response.getStatusLine().getStatusCode();
            Header[] headers = response.getAllHeaders();
            int count = headers.length;
            Header header;
            for(int n=0;n<count;n++){
                header = headers[n];
                log("requestTGT [Header]" + header.getName() + ":" + header.getValue());
            }
            String body;
            switch (statusCode)
            {
                case 201:
                    body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    log("requestTGT() Response: " + body);
                    JSONObject json = new JSONObject(body);
                    if (json.has("tgt"))
                    {
                        String tgt = json.getString("tgt");
                        AppUtils.setServiceTicket(this.context, tgt);
                        result.put("tgt", tgt);

                        String byid = json.getString("byid");
                        result.put("byid", byid);

                        String nickName = json.getString("nickName");
                        result.put("nickName", nickName);

                        String spurl = json.getString("spurl");
                        result.put("spurl", spurl);
                    }
                    break;
                default:
                    body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    throw new ApiException(statusCode, body);
            }
        } finally {
            client.getConnectionManager().shutdown();
        }

        log("==requestTGT()== result TGT: " + result.get("tgt"));
        return result;
    }

    private static void log(String message)
    {
        if (Logger.enabled)
        {
            Logger.log("NetworkManager", message);
            return;
        }

    }

    /**
     * Opens a GET connection without connecting it. On CTWAP and WAP the url is rewritten to the
     * proxy with the same path, and the real host goes in X-Online-Host and Host. Only the direct
     * branch sets the timeout, Accept headers and User-Agent.
     */
    public final HttpURLConnection openConnection(String url) throws IOException {
        log("==getConnection()== init url: " + url);
        HttpURLConnection connection;
        String host = AppUtils.getHost(url);
        // WAP networks go through the carrier proxy, with the real host in the headers.
        switch(this.networkType){
            case CTWAP:
                log("==getConnection()== CTWAP<10.0.0.200:80> ");
                String ctwapUrl = "http://10.0.0.200:80/" + AppUtils.getPath(url);
                connection = (HttpURLConnection)new URL(ctwapUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("X-Online-Host", host);
                connection.setRequestProperty("Host", host);
                break;
            case WAP:
                log("==getConnection()== CTWAP<10.0.0.172:80> ");
                String wapUrl = "http://10.0.0.172:80/" + AppUtils.getPath(url);
                connection = (HttpURLConnection)new URL(wapUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("X-Online-Host", host);
                connection.setRequestProperty("Host", host);
                break;
            // No break: WIFI falls through and is handled exactly like NET.
            case WIFI:
                log("==getConnection()== WIFI ");
            default:
                log("==getConnection()== NET ");
                connection = (HttpURLConnection)new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "*/*");
                connection.setConnectTimeout(20000);
                connection.setRequestProperty("Accept-Language", "zh-CN");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("User-Agent", this.context.getString(R.string.userAgent));
                connection.setDoInput(true);
                break;
        }
        return connection;
    }

    /**
     * Each call returns a new client with a 15-second connect timeout and redirects off, so
     * callers see 302 replies themselves and must shut the client down. NET and WIFI connect
     * directly, CTWAP uses one proxy, and the remaining type, WAP, uses the other.
     */
    protected final HttpClient newHttpClient()
    {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpClientParams.setRedirecting(params, false);
        if (this.networkType == NetworkType.NET){
            log("==newHttpClient()== NET ");
        }else if (this.networkType == NetworkType.WIFI)
            log("==newHttpClient()== WIFI ");
        else if (this.networkType == NetworkType.CTWAP){
            log("==newHttpClient()== CTWAP<10.0.0.200:80> ");
            params.setParameter("http.route.default-proxy", new HttpHost("10.0.0.200", 80));
        } else {
            log("==newHttpClient()== CTWAP<10.0.0.172:80>== ");
            params.setParameter("http.route.default-proxy", new HttpHost("10.0.0.172", 80));
        }

        return new DefaultHttpClient(params);
    }

    /**
     * Uses the url as rewritten by UrlBuilder.buildUrl and sets fixed Accept, language, charset
     * and User-Agent headers. A JSESSIONID cookie is added only when a session id is stored.
     */
    protected final HttpPost newHttpPost(String url, HttpEntity entity)
    {
        String signedUrl = UrlBuilder.buildUrl(url);
        log("==newHttpPost()== init url: " + url);
        log("==newHttpPost()== result url: " + signedUrl);
        HttpPost post = new HttpPost(signedUrl);
        post.setHeader("Accept", "*/*");
        post.setHeader("Accept-Language", "zh-CN");
        post.setHeader("Charset", "UTF-8");
        post.setHeader("User-Agent", this.context.getString(R.string.userAgent));
        String sessionId = AppUtils.getSessionId(this.context);
        if (AppUtils.isNotEmpty(sessionId))
        {
            String cookie = "JSESSIONID=" + sessionId;
            log("==initPost()== Cookie:" + cookie);
            post.setHeader("Cookie", cookie);
        }
        log("==initPost()== result url: " + signedUrl);
        post.setEntity(entity);
        return post;
    }

    /**
     * Keeps the text between the first '=' and the following ';' of the first Set-Cookie header,
     * e.g. "JSESSIONID=abc; Path=/" gives "abc". A value without '=' throws
     * ArrayIndexOutOfBoundsException. A missing header only logs.
     */
    protected final void saveSessionId(HttpResponse response)
    {
        if (response.containsHeader("Set-Cookie")) {
            String cookie = response.getFirstHeader("Set-Cookie").getValue();
            if (AppUtils.isNotEmpty(cookie)) {
                String sessionId = cookie.split("=")[1].split(";")[0];
                log("==saveSessionID()== SessionID:" + sessionId);
                AppUtils.putStringPref(this.context, R.string.sessionID, sessionId);
            }
        } else {
            log("==saveSessionID()== Not Set Cookie");
        }
    }

    /**
     * Same url rewriting, headers and cookie rule as newHttpPost, without a body.
     */
    protected final HttpGet newHttpGet(String url)
    {
        String signedUrl = UrlBuilder.buildUrl(url);
        log("==newHttpGet()== init url: " + url);
        log("==newHttpGet()== result url: " + signedUrl);
        HttpGet get = new HttpGet(signedUrl);
        get.setHeader("Accept", "*/*");
        get.setHeader("Accept-Language", "zh-CN");
        get.setHeader("Charset", "UTF-8");
        get.setHeader("User-Agent", this.context.getString(R.string.userAgent));
        String sessionId = AppUtils.getSessionId(this.context);
        if (AppUtils.isNotEmpty(sessionId))
        {
            String cookie = "JSESSIONID=" + sessionId;
            log("==initGet()== Cookie: " + cookie);
            get.setHeader("Cookie", cookie);
        }
        return get;
    }

    /**
     * True when a tgt is stored locally; the server is not asked whether it is still valid.
     */
    public final boolean isLoggedIn()
    {
        return AppUtils.isNotEmpty(AppUtils.getServiceTicket(this.context));
    }

    /**
     * Local state is cleared first, so the app counts as logged out even if the server call fails.
     * The saved id, password and tgt are read before clearing. The DELETE is sent only when all
     * three were non-empty, and its result is only logged.
     */
    public final void logout()
    {
        String byreadId = AppUtils.getByreadId(this.context);
        String password = AppUtils.getByreadPassword(this.context);
        String tgt = AppUtils.getServiceTicket(this.context);
        AppUtils.setSessionId(this.context, "");
        AppUtils.setServiceTicket(this.context, "");
        AppUtils.setLoggedOut(this.context);
        if ((AppUtils.isEmpty(byreadId)) || (AppUtils.isEmpty(password)) || (AppUtils.isEmpty(tgt))){
            log("no need logout.");
        }else{
            HttpClient client = newHttpClient();
            try {
                // Built directly rather than through newHttpGet or newHttpPost, so it is not
                // rewritten by UrlBuilder and carries no cookie or User-Agent.
                HttpDelete request = new HttpDelete("http://cas.reader.example/v1/tickets/"+ tgt);
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200)
                    log("TGT is delete Success.");
                return;
            } catch (Exception e) {
                log(e.getMessage());
                return;
            } finally {
                client.getConnectionManager().shutdown();
            }

        }
    }

    /**
     * Sends a plain GET without UrlBuilder rewriting or the usual headers, and ignores the reply.
     * Failures are only logged, and the call blocks until the request finishes.
     */
    protected final void visitUrl(String url)
    {
        log("visit url: " + url);
        HttpClient httpclient = newHttpClient();
        HttpGet httpget = new HttpGet(url);
        try {
            httpclient.execute(httpget);
        } catch (Exception ex) {
            log(ex.getMessage());
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends nothing to url itself: it only appends a fresh service ticket and the stored tgt, both
     * URL-encoded. For example, "page?a=1" becomes "page?a=1&ticket=<ticket>&tgt=<tgt>", returned
     * as the body of a 200 response. On failure the body holds whatever was appended so far, with
     * code -1 for IOException, 400 for any ApiException and -2 otherwise.
     */
    public final ApiResponse getUrlForWap(String url)
    {
        StringBuilder result = new StringBuilder();
        log("getUrlForWap() InitUrl:" + url);
        ApiResponse response;
        try
        {
            String ticket = requestServiceTicket(url);
            // Read after requestServiceTicket, so it includes a tgt stored by a login made inside
            // that call.
            String tgt = AppUtils.getServiceTicket(this.context);
            result.append(url);
            if (url.indexOf("?") < 0)
                result.append("?ticket=");
            else if (url.endsWith("?"))
                result.append("ticket=");
            else
                result.append("&ticket=");
            result.append(URLEncoder.encode(ticket, "UTF-8"));
            result.append("&tgt=");
            result.append(URLEncoder.encode(tgt, "UTF-8"));
            log("getUrlForWap() ResultUrl:" + result.toString());

            response = new ApiResponse(200, "OK", result.toString());

        }catch (IOException e) {
            e.printStackTrace();
            response = new ApiResponse(-1, e.getMessage(), result.toString());
        }catch (ApiException e) {
            e.printStackTrace();
            response = new ApiResponse(400, e.getMessage(), result.toString());
        }catch (Exception e) {
            e.printStackTrace();
            response = new ApiResponse(-2, e.getMessage(), result.toString());
        }
        return response;
    }

    /**
     * Fetches url with a rewritten GET and decodes the body as a Bitmap. A non-200 status, an
     * undecodable body or an exception gives null.
     */
    protected final Bitmap getImage(String url) {
        Bitmap bitmap = null;
        HttpClient client = newHttpClient();
        HttpGet get = newHttpGet(url);
        log("==getImage()== url: " + url);
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            log("==getImage()== statusCode:" + statusCode);
            byte[] bytes = new byte[0];
            switch(statusCode) {
                case 200:
                    bytes = EntityUtils.toByteArray(response.getEntity());
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return bitmap;
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    /**
     * Asks the ticket service for a ticket for service, putting the stored tgt in the request
     * path. With no tgt stored, it first logs in with the saved account through requestTgt, which
     * stores the new one. A 200 body is the ticket itself. A 400 throws ApiException with the
     * body, and other statuses throw ApiException with "connection error". ApiRequest and
     * getUrlForWap turn these exceptions into their response codes.
     */
    protected final String requestServiceTicket(String service)
            throws ApiException, IOException, JSONException
    {
        String ticket;
        String tgt = AppUtils.getServiceTicket(this.context);
        // No ticket-granting ticket stored yet: log in with the saved account first.
        if (AppUtils.isEmpty(tgt))
        {
            HashMap result = requestTgt(AppUtils.getByreadId(this.context), AppUtils.getByreadPassword(this.context));
            tgt = (String)result.get("tgt");
        }
        HttpClient client = newHttpClient();
        try
        {
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("service", service));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            HttpResponse response = client.execute(newHttpPost("http://cas.reader.example/v1/tickets/"+ tgt, entity));
            int statusCode = response.getStatusLine().getStatusCode();
            Header header;
            Header[] headers = response.getAllHeaders();
            int count = headers.length;
            for (int k = 0; k < count; k++)
            {
                header = headers[k];
                log("requestST [Header]" + header.getName() + ":" + header.getValue());
            }
            switch (statusCode){
                case 200:
                    ticket = EntityUtils.toString(response.getEntity(), "UTF-8");
                    break;
                case 400:
                    String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    throw new ApiException(statusCode, body);
                default:
                    throw new ApiException(statusCode, "connection error");
            }

        }finally {
            client.getConnectionManager().shutdown();
        }

        log("requestST() url: " + service);
        log("requestST() st ST: " + ticket);
        return ticket;
    }

}
