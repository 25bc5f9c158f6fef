package com.fenbelix.gongfushaonv.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;

public class NetworkTypeDetector
{
  private static final String TAG = NetworkTypeDetector.class.getSimpleName();
  private String apnName;
  private Context context;
  private ConnectivityManager connectivityManager;
  private boolean isAvail;
  private int lastState;

  public NetworkTypeDetector(Context paramContext)
  {
    this.isAvail = true;
    this.lastState = 0;
    this.apnName = "cmnet";
    this.context = paramContext;

    this.connectivityManager = ((ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE));
  }

  public final boolean isConnected(){
      return this.isAvail;
  }


  public final NetworkType detectNetworkType()
  {
      NetworkType localNetworkType = NetworkType.NET;

      try
      {
          NetworkInfo localNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
          if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable()))
          {
              this.isAvail = true;
              String str1 = localNetworkInfo.toString();
              if (Logger.enabled)
                  Logger.log(TAG, str1);
              if (localNetworkInfo.getType() == 1){
                  localNetworkType = NetworkType.WIFI;
              } else {
                  if (localNetworkInfo.getType() == 0){
                      // On mobile networks the APN name tells whether a WAP proxy is needed.
                      String str2 = localNetworkInfo.getExtraInfo();
                      if (AppUtils.isNotEmpty(str2))
                      {
                          if (str2.equals("ctwap")){
                              localNetworkType = NetworkType.CTWAP;
                          }else if ("cmwapuniwap3gwap".contains(str2)){
                              localNetworkType = NetworkType.WAP;
                          }else{
                              localNetworkType = NetworkType.NET;
                          }
                      }

                  }
              }
          }
          else
          {
              this.isAvail = false;
          }
      }catch (Exception e){e.printStackTrace();}

      return localNetworkType;
  }

}
