package com.fenbelix.gongfushaonv.network;

import android.content.Context;

import com.fenbelix.gongfushaonv.db.Logger;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public final class ApiRequest
{
  private static final String TAG = ApiRequest.class.getSimpleName();
  private final Context context;
  private final HttpClient httpClient;
  private final NetworkManager manager;
  private String url;
  private final HttpEntity entity;
  private HttpUriRequest request;

  public ApiRequest(Context context, String paramString)
  {
    this.context = context;
    this.manager = NetworkManager.getInstance(this.context);
    this.url = paramString;
    this.entity = null;
    this.httpClient = this.manager.newHttpClient();
    this.request = this.manager.newHttpGet(this.url);
    log("==ByreadRequest(GET)== ID: " + hashCode());
    log("==ByreadRequest(GET)== url:" + this.url);
  }

  public ApiRequest(Context context, String paramString, HttpEntity paramHttpEntity)
  {
    this.context = context;
    this.manager = NetworkManager.getInstance(this.context);
    this.url = paramString;
    this.entity = paramHttpEntity;
    this.httpClient = this.manager.newHttpClient();
    this.request = this.manager.newHttpPost(this.url, this.entity);
    log("==ByreadRequest(POST)== ID: " + hashCode());
    log("==ByreadRequest(POST)== url:" + this.url);
  }

  private static void log(String paramString)
  {
    if (Logger.enabled)
    {
      Logger.log(TAG, paramString);
      return;
    }

  }

  private ApiResponse executeRequest()
  {
    ApiResponse localApiResponse;
    try
    {
      if(manager.networkDetector.isConnected()){
          HttpResponse localHttpResponse = this.httpClient.execute(this.request);
          int i = localHttpResponse.getStatusLine().getStatusCode();
          Header[] arrayOfHeader = localHttpResponse.getAllHeaders();
          log("[exec() Header] StatusCode: " + i);
          int j = arrayOfHeader.length;
          for (int l=0 ; l<j;l++) {
              Header localHeader = arrayOfHeader[l];
              log("[exec() Header] " + localHeader.getName() + ":" + localHeader.getValue());
          }
          switch(i) {
              case 400:
                  String str2 = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                  localApiResponse = new ApiResponse(400, str2);
                  break;
              case 200:
                  // The server asks for a service ticket: append one to the url and send again.
                  if(localHttpResponse.containsHeader("needTicket")){
                      String str4 = this.manager.requestServiceTicket(this.url);
                      if (this.url.indexOf("?") < 0)
                          this.url = (this.url + "?ticket=");
                      else if (this.url.endsWith("?"))
                          this.url += "ticket=";
                      else
                          this.url += "&ticket=";
                      this.url += URLEncoder.encode(str4, "UTF-8");
                      this.request = this.entity == null ? this.manager.newHttpGet(this.url) : this.manager.newHttpPost(this.url, this.entity);
                      localHttpResponse = this.httpClient.execute(this.request);
                      i = localHttpResponse.getStatusLine().getStatusCode();
                  }
                  if(i ==  200){
                      this.manager.saveSessionId(localHttpResponse);
                      String str3 = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                      localApiResponse = new ApiResponse(i, "OK", str3);
                      break;
                  } else {
                      localApiResponse = new ApiResponse(i, "request ST error");
                      break;
                  }
              case 201:
                  this.manager.saveSessionId(localHttpResponse);

                  String str1 = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
                  localApiResponse = new ApiResponse(i, "OK", str1);
                  break;
              case 302:
                  String str5 = localHttpResponse.getFirstHeader("Location").getValue();
                  localApiResponse = new ApiResponse(i, str5);
                  break;
              default:
                  localApiResponse = new ApiResponse(i);
          }
      }else{
          String str = "无可用的网络连接";
          log(str);
          throw new IOException(str);
      }
    }catch (IOException localIOException1) {
        return new ApiResponse(-1, localIOException1.getMessage());
    } catch (ApiException localApiException) {
        return new ApiResponse(localApiException.getCode(), localApiException.getMessage());
    } catch (Exception localException) {
        return new ApiResponse(-2, localException.getMessage());
    } finally {
        this.httpClient.getConnectionManager().shutdown();
    }
    return localApiResponse;
  }

  public final ApiResponse send()
  {
    return executeRequest();
  }

  public final void stop()
  {
    try
    {
      this.request.abort();
      this.httpClient.getConnectionManager().shutdown();
      log("==stop()== ByreadHttpRequest ID: " + hashCode());
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
