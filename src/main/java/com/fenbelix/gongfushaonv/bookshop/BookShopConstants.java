/*
 * Empty final class that declares no members.
 */
package com.fenbelix.gongfushaonv.bookshop;

public final class BookShopConstants {
}
