/*
 * Reads the active network from ConnectivityManager and classifies it as WIFI, NET, WAP or CTWAP,
 * recording whether a usable network exists. isConnected only returns the flag left by the last
 * detectNetworkType call. The flag starts as true before any detection.
 */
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

  public NetworkTypeDetector(Context context)
  {
    this.isAvail = true;
    this.lastState = 0;
    this.apnName = "cmnet";
    this.context = context;

    this.connectivityManager = ((ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE));
  }

  public final boolean isConnected(){
      return this.isAvail;
  }


  /**
   * NET is returned for every case not matched below: no usable network, a mobile network without
   * an APN name, other network types and any exception. A missing or unavailable network also sets
   * isAvail to false, while an exception leaves the flag unchanged.
   */
  public final NetworkType detectNetworkType()
  {
      NetworkType networkType = NetworkType.NET;

      try
      {
          NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
          if ((info != null) && (info.isAvailable()))
          {
              this.isAvail = true;
              String description = info.toString();
              if (Logger.enabled)
                  Logger.log(TAG, description);
              if (info.getType() == ConnectivityManager.TYPE_WIFI){
                  networkType = NetworkType.WIFI;
              } else {
                  if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                      // On mobile networks the APN name tells whether a WAP proxy is needed.
                      String apn = info.getExtraInfo();
                      if (AppUtils.isNotEmpty(apn))
                      {
                          if (apn.equals("ctwap")){
                              networkType = NetworkType.CTWAP;
                          }else if ("cmwapuniwap3gwap".contains(apn)){
                              networkType = NetworkType.WAP;
                          }else{
                              networkType = NetworkType.NET;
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

      return networkType;
  }

}
