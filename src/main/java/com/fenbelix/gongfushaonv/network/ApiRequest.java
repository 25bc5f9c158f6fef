/*
 * Sends one HTTP request and turns the outcome into an ApiResponse with a status code, a message
 * and an optional body. Each instance gets its own client and a signed GET or POST from the
 * NetworkManager singleton when it is constructed. send() runs the request once, and the client is
 * shut down afterwards on every path. A 200 reply carrying a needTicket header triggers one retry
 * with a service ticket appended to the url. Network failures and exceptions never reach the
 * caller: they become negative or server-given status codes, and stop() can abort the request from
 * another thread.
 */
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
  /**
   * Not final because the ticket retry in executeRequest appends to it before rebuilding the
   * request.
   */
  private String url;
  /**
   * Null for requests built by the GET constructor; executeRequest tests it to rebuild the same
   * kind of request when a ticket is added.
   */
  private final HttpEntity entity;
  /**
   * Replaced on a ticket retry, so stop() aborts whichever request is current.
   */
  private HttpUriRequest request;

  /**
   * The request is built here, so the url is rewritten by UrlBuilder at construction, not at send
   * time.
   */
  public ApiRequest(Context context, String url)
  {
    this.context = context;
    this.manager = NetworkManager.getInstance(this.context);
    this.url = url;
    this.entity = null;
    this.httpClient = this.manager.newHttpClient();
    this.request = this.manager.newHttpGet(this.url);
    log("==ByreadRequest(GET)== ID: " + hashCode());
    log("==ByreadRequest(GET)== url:" + this.url);
  }

  public ApiRequest(Context context, String url, HttpEntity entity)
  {
    this.context = context;
    this.manager = NetworkManager.getInstance(this.context);
    this.url = url;
    this.entity = entity;
    this.httpClient = this.manager.newHttpClient();
    this.request = this.manager.newHttpPost(this.url, this.entity);
    log("==ByreadRequest(POST)== ID: " + hashCode());
    log("==ByreadRequest(POST)== url:" + this.url);
  }

  private static void log(String message)
  {
    if (Logger.enabled)
    {
      Logger.log(TAG, message);
      return;
    }

  }

  /**
   * Maps the reply by status: 400 keeps the error body, while 200 and 201 save the session cookie
   * and keep the body. 302 keeps the Location header; redirects are off in newHttpClient, so they
   * arrive here. Any other status keeps only the code. IOException maps to -1, ApiException to its
   * own code and any other exception to -2.
   */
  private ApiResponse executeRequest()
  {
    ApiResponse response;
    try
    {
      // isConnected reflects the detection done when the NetworkManager singleton was built, not a
      // fresh check.
      if(manager.networkDetector.isConnected()){
          HttpResponse httpResponse = this.httpClient.execute(this.request);
          int statusCode = httpResponse.getStatusLine().getStatusCode();
          Header[] headers = httpResponse.getAllHeaders();
          log("[exec() Header] StatusCode: " + statusCode);
          int count = headers.length;
          for (int l=0 ; l<count;l++) {
              Header header = headers[l];
              log("[exec() Header] " + header.getName() + ":" + header.getValue());
          }
          switch(statusCode) {
              case 400:
                  String error = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                  response = new ApiResponse(400, error);
                  break;
              case 200:
                  // The server asks for a service ticket: append one to the url and send again.
                  if(httpResponse.containsHeader("needTicket")){
                      // May throw ApiException from the ticket service; the catch below turns it
                      // into a response carrying that exception's code.
                      String ticket = this.manager.requestServiceTicket(this.url);
                      // The separator depends on the url's shape, e.g. "list" and "list?" both
                      // become "list?ticket=", and "list?p=1" becomes "list?p=1&ticket=".
                      if (this.url.indexOf("?") < 0)
                          this.url = (this.url + "?ticket=");
                      else if (this.url.endsWith("?"))
                          this.url += "ticket=";
                      else
                          this.url += "&ticket=";
                      this.url += URLEncoder.encode(ticket, "UTF-8");
                      // The retry is a fresh request through newHttpGet or newHttpPost, so it is
                      // rewritten again and carries the current session cookie; only one retry is
                      // made.
                      this.request = this.entity == null ? this.manager.newHttpGet(this.url) : this.manager.newHttpPost(this.url, this.entity);
                      httpResponse = this.httpClient.execute(this.request);
                      statusCode = httpResponse.getStatusLine().getStatusCode();
                  }
                  if(statusCode ==  200){
                      this.manager.saveSessionId(httpResponse);
                      String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                      response = new ApiResponse(statusCode, "OK", body);
                      break;
                  } else {
                      // Reached when the retried request did not return 200; the retry's status
                      // code is kept.
                      response = new ApiResponse(statusCode, "request ST error");
                      break;
                  }
              case 201:
                  // A Set-Cookie value without '=' makes saveSessionId throw, which lands in the
                  // generic catch and yields -2.
                  this.manager.saveSessionId(httpResponse);

                  String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                  response = new ApiResponse(statusCode, "OK", body);
                  break;
              case 302:
                  // A 302 without a Location header throws NullPointerException here, which also
                  // ends as -2.
                  String location = httpResponse.getFirstHeader("Location").getValue();
                  response = new ApiResponse(statusCode, location);
                  break;
              default:
                  response = new ApiResponse(statusCode);
          }
      }else{
          String message = "无可用的网络连接";
          log(message);
          throw new IOException(message);
      }
    }catch (IOException e) {
        return new ApiResponse(-1, e.getMessage());
    } catch (ApiException e) {
        return new ApiResponse(e.getCode(), e.getMessage());
    } catch (Exception e) {
        return new ApiResponse(-2, e.getMessage());
    } finally {
        // Runs on every path, including after stop() has already shut the client down, so the
        // instance's client cannot serve a second send.
        this.httpClient.getConnectionManager().shutdown();
    }
    return response;
  }

  public final ApiResponse send()
  {
    return executeRequest();
  }

  /**
   * CancelListener calls this from another thread while send() is blocked. Aborting makes execute
   * fail, so executeRequest returns -1 or -2 instead of throwing. Any exception raised here is
   * only printed.
   */
  public final void stop()
  {
    try
    {
      this.request.abort();
      this.httpClient.getConnectionManager().shutdown();
      log("==stop()== ByreadHttpRequest ID: " + hashCode());
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
