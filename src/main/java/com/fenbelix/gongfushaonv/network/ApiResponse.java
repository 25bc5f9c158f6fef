/*
 * Immutable, serializable holder of a response's status code, message and body text. Each
 * constructor fills any field it is not given with an empty string. It then logs the same one-line
 * description that toString returns, so every response built produces a log entry whenever
 * Logger.enabled is set.
 */
package com.fenbelix.gongfushaonv.network;

import com.fenbelix.gongfushaonv.db.Logger;

import java.io.Serializable;

public final class ApiResponse
  implements Serializable
{
  private static final String TAG = ApiResponse.class.getSimpleName();
  public final String content;
  public final String message;
  public final int statusCode;

  public ApiResponse(int statusCode)
  {
    this.statusCode = statusCode;
    this.message = "";
    this.content = "";
    log(describe());
  }

  public ApiResponse(int statusCode, String message)
  {
    this.statusCode = statusCode;
    this.message = message;
    this.content = "";
    log(describe());
  }

  public ApiResponse(int statusCode, String message, String content)
  {
    this.statusCode = statusCode;
    this.message = message;
    this.content = content;
    log(describe());
  }

  /**
   * Example output: "[Response] [Code] 404 [Message]  [Content] " for a response built from a
   * status code alone, with the fields appended exactly as stored.
   */
  private String describe()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[Response]");
    sb.append(" [Code] ").append(this.statusCode);
    sb.append(" [Message] ").append(this.message);
    sb.append(" [Content] ").append(this.content);
    return sb.toString();
  }

  private static void log(String message)
  {
    if (Logger.enabled)
    {
      Logger.log(TAG, message);
      return;
    }

  }

  @Override
  public final String toString()
  {
    return describe();
  }
}
