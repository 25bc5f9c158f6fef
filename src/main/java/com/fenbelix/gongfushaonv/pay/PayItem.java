/*
 * Holds one recharge entry of any type. It is Serializable so it can travel in Intent extras,
 * alone or inside the ArrayLists handed to the list screens.
 */
package com.fenbelix.gongfushaonv.pay;

import java.io.Serializable;

public final class PayItem implements Serializable{
	int type;//0 sms, 1 card , 2 otehr
	String title;
	String content;
	String description;
	String recharge;
	String num;
	public final String toString(){
		return "Type: "+type+" Title: "+title+" Content: "+content+" Description: "+description+"Recharge: "+recharge+" Num: "+num;
	}
}
