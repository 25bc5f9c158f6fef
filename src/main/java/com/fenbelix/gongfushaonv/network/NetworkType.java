/*
 * The kinds of connection NetworkTypeDetector reports; NetworkManager uses a proxy for WAP and
 * CTWAP and connects directly for WIFI and NET.
 */
package com.fenbelix.gongfushaonv.network;

public enum NetworkType
{
  WIFI,
  NET,
  WAP,
  CTWAP
}
