/*
 * Names the format a local book was opened as, with ERROR as an extra value.
 */
package com.fenbelix.gongfushaonv.reader;

public enum BookType
{

    ERROR, TXT, UMD, BRM

}
