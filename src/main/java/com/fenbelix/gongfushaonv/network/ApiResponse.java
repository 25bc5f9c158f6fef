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

  public ApiResponse(int paramInt)
  {
    this.statusCode = paramInt;
    this.message = "";
    this.content = "";
    log(describe());
  }

  public ApiResponse(int paramInt, String paramString)
  {
    this.statusCode = paramInt;
    this.message = paramString;
    this.content = "";
    log(describe());
  }

  public ApiResponse(int paramInt, String paramString1, String paramString2)
  {
    this.statusCode = paramInt;
    this.message = paramString1;
    this.content = paramString2;
    log(describe());
  }

  private String describe()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("[Response]");
    localStringBuilder.append(" [Code] ").append(this.statusCode);
    localStringBuilder.append(" [Message] ").append(this.message);
    localStringBuilder.append(" [Content] ").append(this.content);
    return localStringBuilder.toString();
  }

  private static void log(String paramString)
  {
    if (Logger.enabled)
    {
      Logger.log(TAG, paramString);
      return;
    }

  }

  @Override
  public final String toString()
  {
    return describe();
  }
}
