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
    private static NetworkManager instance;
    protected Context context;
    protected NetworkTypeDetector networkDetector;
    private NetworkType networkType;

    private NetworkManager(Context paramContext)
    {
        log("new ByreadNetworkManager(): ID=" + hashCode());
        this.context = paramContext;
        this.networkDetector = new NetworkTypeDetector(this.context);
        this.networkType = this.networkDetector.detectNetworkType();
    }

    public static NetworkManager getInstance(Context paramContext)
    {
        if (instance == null)
            instance = new NetworkManager(paramContext);
        log("==getInstance()== ID:" + instance.hashCode());
        return instance;
    }

    private HashMap requestTgt(String paramString1, String paramString2)
            throws ApiException, IOException, JSONException
    {
        HashMap localHashMap = new HashMap();
        HttpClient localHttpClient = newHttpClient();
        try {
            ArrayList localArrayList = new ArrayList();
            log("requestTGT() username:" + paramString1);
            localArrayList.add(new BasicNameValuePair("username", paramString1));
            localArrayList.add(new BasicNameValuePair("password", paramString2));
            HttpResponse localHttpResponse = localHttpClient.execute(newHttpPost("http://cas.reader.example/v1/tickets", new UrlEncodedFormEntity(localArrayList, "UTF-8")));
            int i = localHttpResponse.getStatusLine().getStatusCode();
            Header[] arrayOfHeader = localHttpResponse.getAllHeaders();
            int m=  arrayOfHeader.length;
            Header localHeader2;
            for(int n=0;n<m;n++){
                localHeader2 = arrayOfHeader[n];
                log("requestTGT [Header]" + localHeader2.getName() + ":" + localHeader2.getValue());
            }
            String str;
            switch (i)
            {
                case 201:
                    str = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                    log("requestTGT() Response: " + str);
                    JSONObject localJSONObject = new JSONObject(str);
                    boolean bool4 = localJSONObject.has("tgt");
                    if (bool4)
                    {
                        str = localJSONObject.getString("tgt");
                        AppUtils.setServiceTicket(this.context, str);
                        localHashMap.put("tgt", str);

                        String str1 = localJSONObject.getString("byid");
                        localHashMap.put("byid", str1);

                        String str2 = localJSONObject.getString("nickName");
                        localHashMap.put("nickName", str2);

                        String str3 = localJSONObject.getString("spurl");
                        localHashMap.put("spurl", str3);
                    }
                    break;
                default:
                    str = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                    throw new ApiException(i, str);
            }
        } finally {
            localHttpClient.getConnectionManager().shutdown();
        }

        log("==requestTGT()== result TGT: " + (String)localHashMap.get("tgt"));
        return localHashMap;
    }

    private static void log(String paramString)
    {
        if (Logger.enabled)
        {
            Logger.log("NetworkManager", paramString);
            return;
        }

    }

    public final HttpURLConnection openConnection(String paramString) throws IOException {
        log("==getConnection()== init url: " + paramString);
        HttpURLConnection localHttpURLConnection;
        String str = AppUtils.getHost(paramString);
        // WAP networks go through the carrier proxy, with the real host in the headers.
        switch(this.networkType){
            case CTWAP:
                log("==getConnection()== CTWAP<10.0.0.200:80> ");
                String str2 = "http://10.0.0.200:80/" + AppUtils.getPath(paramString);
                localHttpURLConnection = (HttpURLConnection)new URL(str2).openConnection();
                localHttpURLConnection.setRequestMethod("GET");
                localHttpURLConnection.setRequestProperty("X-Online-Host", str);
                localHttpURLConnection.setRequestProperty("Host", str);
                break;
            case WAP:
                log("==getConnection()== CTWAP<10.0.0.172:80> ");
                String str1 = "http://10.0.0.172:80/" + AppUtils.getPath(paramString);
                localHttpURLConnection = (HttpURLConnection)new URL(str1).openConnection();
                localHttpURLConnection.setRequestMethod("GET");
                localHttpURLConnection.setRequestProperty("X-Online-Host", str);
                localHttpURLConnection.setRequestProperty("Host", str);
                break;
            case WIFI:
                log("==getConnection()== WIFI ");
            default:
                log("==getConnection()== NET ");
                URL localURL = new URL(paramString);
                localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
                localHttpURLConnection.setRequestMethod("GET");
                localHttpURLConnection.setRequestProperty("Accept", "*/*");
                localHttpURLConnection.setConnectTimeout(20000);
                localHttpURLConnection.setRequestProperty("Accept-Language", "zh-CN");
                localHttpURLConnection.setRequestProperty("Charset", "UTF-8");
                localHttpURLConnection.setRequestProperty("User-Agent", this.context.getString(R.string.userAgent));
                localHttpURLConnection.setDoInput(true);
                break;
        }
        return localHttpURLConnection;
    }

    protected final HttpClient newHttpClient()
    {
        BasicHttpParams localBasicHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 15000);
        HttpClientParams.setRedirecting(localBasicHttpParams, false);
        if (this.networkType == NetworkType.NET){
            log("==newHttpClient()== NET ");
        }else if (this.networkType == NetworkType.WIFI)
            log("==newHttpClient()== WIFI ");
        else if (this.networkType == NetworkType.CTWAP){
            log("==newHttpClient()== CTWAP<10.0.0.200:80> ");
            localBasicHttpParams.setParameter("http.route.default-proxy", new HttpHost("10.0.0.200", 80));
        } else {
            log("==newHttpClient()== CTWAP<10.0.0.172:80>== ");
            localBasicHttpParams.setParameter("http.route.default-proxy", new HttpHost("10.0.0.172", 80));
        }

        return new DefaultHttpClient(localBasicHttpParams);
    }

    protected final HttpPost newHttpPost(String paramString, HttpEntity paramHttpEntity)
    {
        String str = UrlBuilder.buildUrl(paramString);


        log("==newHttpPost()== init url: " + paramString);
        log("==newHttpPost()== result url: " + str);
        HttpPost localHttpPost = new HttpPost(str);
        localHttpPost.setHeader("Accept", "*/*");
        localHttpPost.setHeader("Accept-Language", "zh-CN");
        localHttpPost.setHeader("Charset", "UTF-8");
        localHttpPost.setHeader("User-Agent", this.context.getString(R.string.userAgent));
        String localObject = AppUtils.getSessionId(this.context);
        if (AppUtils.isNotEmpty(localObject))
        {
            localObject = "JSESSIONID=" + (String)localObject;
            log("==initPost()== Cookie:" + (String)localObject);
            localHttpPost.setHeader("Cookie", (String)localObject);
        }
        log("==initPost()== result url: " + str);
        localHttpPost.setEntity(paramHttpEntity);
        return localHttpPost;
    }

    protected final void saveSessionId(HttpResponse paramHttpResponse)
    {
        if (paramHttpResponse.containsHeader("Set-Cookie")) {
            String str1 = paramHttpResponse.getFirstHeader("Set-Cookie").getValue();
            if (AppUtils.isNotEmpty(str1)) {
                String str2 = str1.split("=")[1].split(";")[0];
                log("==saveSessionID()== SessionID:" + str2);
                AppUtils.putStringPref(this.context, R.string.sessionID, str2);
            }
        } else {
            log("==saveSessionID()== Not Set Cookie");
        }
    }

    protected final HttpGet newHttpGet(String paramString)
    {
        String str = UrlBuilder.buildUrl(paramString);
        log("==newHttpGet()== init url: " + paramString);
        log("==newHttpGet()== result url: " + str);
        HttpGet localHttpGet = new HttpGet(str);
        localHttpGet.setHeader("Accept", "*/*");
        localHttpGet.setHeader("Accept-Language", "zh-CN");
        localHttpGet.setHeader("Charset", "UTF-8");
        localHttpGet.setHeader("User-Agent", this.context.getString(R.string.userAgent));
        String accountName = AppUtils.getSessionId(this.context);
        if (AppUtils.isNotEmpty(accountName))
        {
            String str2 = "JSESSIONID=" + accountName;
            log("==initGet()== Cookie: " + str2);
            localHttpGet.setHeader("Cookie", str2);
        }
        return localHttpGet;
    }

    public final boolean isLoggedIn()
    {
        return AppUtils.isNotEmpty(AppUtils.getServiceTicket(this.context));
    }

    public final void logout()
    {
        String str1 = AppUtils.getByreadId(this.context);
        String str2 = AppUtils.getByreadPassword(this.context);
        String str3 = AppUtils.getServiceTicket(this.context);
        AppUtils.setSessionId(this.context, "");
        AppUtils.setServiceTicket(this.context, "");
        AppUtils.setLoggedOut(this.context);
        if ((AppUtils.isEmpty(str1)) || (AppUtils.isEmpty(str2)) || (AppUtils.isEmpty(str3))){
            log("no need logout.");
        }else{
            HttpClient localHttpClient = newHttpClient();
            try {
                HttpDelete localHttpDelete = new HttpDelete("http://cas.reader.example/v1/tickets/"+ str3);
                HttpResponse localHttpResponse = localHttpClient.execute(localHttpDelete);
                int i = localHttpResponse.getStatusLine().getStatusCode();
                if (i == 200)
                    log("TGT is delete Success.");
                return;
            } catch (Exception localException) {
                log(localException.getMessage());
                return;
            } finally {
                localHttpClient.getConnectionManager().shutdown();
            }

        }
    }

    protected final void visitUrl(String s)
    {
        log("visit url: " + s);
        HttpClient httpclient = newHttpClient();
        HttpGet httpget = new HttpGet(s);
        try {
            httpclient.execute(httpget);
        } catch (Exception ex) {
            log(ex.getMessage());
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    public final ApiResponse getUrlForWap(String paramString)
    {
        StringBuilder localStringBuilder = new StringBuilder();
        log("getUrlForWap() InitUrl:" + paramString);
        ApiResponse localApiResponse1;
        try
        {
            String str2;
            String str3 = requestServiceTicket(paramString);
            String str1 = AppUtils.getServiceTicket(this.context);
            str2 = str1;
            localStringBuilder.append(paramString);
            if (paramString.indexOf("?") < 0)
                localStringBuilder.append("?ticket=");
            else if (paramString.endsWith("?"))
                localStringBuilder.append("ticket=");
            else
                localStringBuilder.append("&ticket=");
            localStringBuilder.append(URLEncoder.encode(str3, "UTF-8"));
            localStringBuilder.append("&tgt=");
            localStringBuilder.append(URLEncoder.encode(str2, "UTF-8"));
            log("getUrlForWap() ResultUrl:" + localStringBuilder.toString());

            localApiResponse1 = new ApiResponse(200, "OK", localStringBuilder.toString());

        }catch (IOException localIOException) {
            localIOException.printStackTrace();
            String str5 = localIOException.getMessage();
            localApiResponse1 = new ApiResponse(-1, str5, localStringBuilder.toString());
        }catch (ApiException localApiException) {
            localApiException.printStackTrace();
            String str5 = localApiException.getMessage();
            localApiResponse1 = new ApiResponse(400, str5, localStringBuilder.toString());
        }catch (Exception localException1) {
            localException1.printStackTrace();
            String str5 = localException1.getMessage();
            localApiResponse1 = new ApiResponse(-2, str5, localStringBuilder.toString());
        }
        return localApiResponse1;
    }

    protected final Bitmap getImage(String paramString) {
        Bitmap localBitmap = null;
        HttpClient localHttpClient = newHttpClient();
        HttpGet localHttpGet = newHttpGet(paramString);
        log("==getImage()== url: " + paramString);
        try {
            HttpResponse localHttpResponse = localHttpClient.execute(localHttpGet);
            int i = localHttpResponse.getStatusLine().getStatusCode();
            log("==getImage()== statusCode:" + i);
            byte[] arrayOfByte = new byte[0];
            switch(i) {
                case 200:
                    arrayOfByte = EntityUtils.toByteArray(localHttpResponse.getEntity());
                    localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
            }
            return localBitmap;
        }catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            localHttpClient.getConnectionManager().shutdown();
        }
        return localBitmap;
    }

    protected final String requestServiceTicket(String paramString)
            throws ApiException, IOException, JSONException
    {
        String str4;
        String str2 = AppUtils.getServiceTicket(this.context);
        // No ticket-granting ticket stored yet: log in with the saved account first.
        if (AppUtils.isEmpty(str2))
        {
            HashMap localHashMap = requestTgt(AppUtils.getByreadId(this.context), AppUtils.getByreadPassword(this.context));
            str2 = (String)localHashMap.get("tgt");
        }
        HttpClient localHttpClient = newHttpClient();
        try
        {
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(new BasicNameValuePair("service", paramString));
            UrlEncodedFormEntity localUrlEncodedFormEntity = new UrlEncodedFormEntity(localArrayList, "UTF-8");
            HttpResponse localHttpResponse = localHttpClient.execute(newHttpPost("http://cas.reader.example/v1/tickets/"+ str2, localUrlEncodedFormEntity));
            int i = localHttpResponse.getStatusLine().getStatusCode();
            Header localHeader;
            Header[] arrayOfHeader = localHttpResponse.getAllHeaders();
            int j = arrayOfHeader.length;
            for (int k = 0; k < j; k++)
            {
                localHeader = arrayOfHeader[k];
                log("requestST [Header]" + localHeader.getName() + ":" + localHeader.getValue());
            }
            String str3;
            switch (i){
                case 200:
                    str4 = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                    break;
                case 400:
                    str3 = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                    throw new ApiException(i, str3);
                default:
                    throw new ApiException(i, "connection error");
            }

        }finally {
            localHttpClient.getConnectionManager().shutdown();
        }

        log("requestST() url: " + paramString);
        log("requestST() st ST: " + str4);
        return str4;
    }

}
