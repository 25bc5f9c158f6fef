/*
 * Holds the reader's display settings in public fields and keeps them in a SharedPreferences file
 * named by cssName, either viewcss or nightcss, while the separate cssname file records which one
 * is current. Built-in themes are UTF-16 raw resources read by readRawBytes and readRawText, from
 * which extractValue and parseIntValue pull each value by key. The constructor loads the current
 * file, or on first run seeds it from theme 0 and saves it. toggleNightMode switches between the
 * two files with colours only, applyTheme puts a theme's colours into viewcss, and loadBackground
 * builds the page bitmap for themes 0 to 5.
 */
package com.fenbelix.gongfushaonv.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.db.YuvColorFilter;

import java.io.InputStream;

public final class ReaderSettings {
	public int bkColor,bandColor, fontColor;
	public int fontSize,fontType;
	public int screenLight;
	public int autoReadSpeed,autoReadTime,autoReadMode;
	public int lineSpace;

	public int selectBackColor;
	public int selectFontColor;
	public int searchFontColor;
	
	/**
	 * Starts at -1 and is set by themeToRawRes or read from the saved themid key.
	 */
	public int themeId = -1;
	public boolean  nightMode;
	public boolean  autoRead;
	public boolean  fullScreen,underLine,scrollMovie,boldFont,noSpaceLine;
	public String bkImageUrl;
	public boolean bkChangeColor;
	public  Bitmap background;
	
	private String cssName;
	 
	 public ReaderSettings (Context context, Resources resources){
		SharedPreferences preferences = context.getSharedPreferences("cssname", Context.MODE_PRIVATE);
		cssName = preferences.getString("name", "");
		if (cssName.length() > 0){
			loadPreferences(context, true);
			// autoRead is cleared after loading, so auto reading never resumes at startup, while
			// the stored value is left as it was.
			autoRead = false;
		} else {
			// First run: theme 0 maps to oldbookskinset, so cssName becomes viewcss, and both the
			// name and the full settings are written out.
			int raw = themeToRawRes(0);
			loadSkin(resources, raw, true);
			if (raw == R.raw.nightset) {
				cssName = "nightcss";
			} else {
				cssName = "viewcss";
			}
			saveCssName(context);
			savePreferences(context);
		}
		
	}
	 
	private static String readRawText (Resources resources, int resId){
		String text = null;
		byte []textData = readRawBytes (resources, resId);
		if (textData != null){
			try {
				// If decoding throws, text stays null.
				text = new String (textData, "UTF-16");
			} catch (Exception e) {
			}
		}
		System.gc ();
		return text;
	}	
	
	/**
	 * The value starts one character after the first occurrence of key and runs to the next ']'.
	 * For text "fontSize[18]" and key "fontSize", x0 is 0+8+1=9 and x1 is 11, giving "18". The OR
	 * is negative if either index is, so a missing ']' yields an empty string.
	 */
	private static String extractValue(String textData, String key){
		int x0 = textData.indexOf(key) + key.length() + 1;
		int x1 = textData.indexOf("]", x0);
		String value = "";
		if ((x0 | x1) >= 0){
			value = textData.substring(x0, x1);
		}
		return value;
	}
		
	/**
	 * Theme colours get 0xff000000 ORed in, so they are always opaque. With loadAll false, only
	 * colours and flags change, leaving font, spacing, brightness and auto-read settings as they
	 * are. fontSize and lineSpace are converted from dp to px.
	 */
	private void loadSkin(Resources resources, int resId, boolean loadAll) {
		String text = readRawText(resources, resId);
	
		bkChangeColor = parseIntValue(text, "BkChangeCol") > 0; 
		setBkColor( 0xff000000 | parseIntValue(text, "bkColor"));
		bkImageUrl = extractValue(text, "BKImgUrl");
		fontColor = 0xff000000 | parseIntValue(text, "fontcol");
		selectFontColor = 0xff000000 | parseIntValue(text, "selectFontcol");
		selectBackColor = 0xff000000 | parseIntValue(text, "selectBackcol");
		searchFontColor = 0xff000000 | parseIntValue(text, "searchFontCol");
		nightMode = parseIntValue(text, "NightMode") > 0;
		if(loadAll){
			screenLight =  parseIntValue(text, "screenLight" );
			fontType = parseIntValue(text, "fontType");
			fontSize = ScreenScale.dpToPx( parseIntValue(text, "fontSize"));
			autoRead = parseIntValue(text, "autoReadON") > 0; 
			autoReadSpeed = parseIntValue(text, "autoReadSpeed");
			autoReadTime = parseIntValue(text, "autoReadTime");
			autoReadMode = parseIntValue(text, "autoReadMode");
			underLine = parseIntValue(text, "underLineOn") > 0; 
			lineSpace = ScreenScale.dpToPx(parseIntValue(text, "lineSpace"));
			fullScreen  = parseIntValue(text, "fullScreanOn") > 0;
			scrollMovie = parseIntValue(text, "scrollMovieOn") > 0;
			boldFont = parseIntValue(text, "boldFontOn") > 0;
			noSpaceLine = parseIntValue(text, "noSpaceLineOn") > 0;
		}
	}
	
	/**
	 * A file counts as present only when it holds a fontSize above 0; otherwise this returns false
	 * and changes no field. nightMode is derived from cssName rather than stored.
	 */
	private boolean loadPreferences(Context context, boolean loadAll) {
		SharedPreferences preferences = context.getSharedPreferences(cssName, Context.MODE_PRIVATE);
		boolean valid = preferences.getInt("fontSize", 0) > 0;
		if (valid){
			nightMode = cssName.equals("nightcss");
			bkChangeColor = preferences.getBoolean("BkChangeCol", false);
			fontColor = preferences.getInt("fontcol", 0xff000000);
			setBkColor(preferences.getInt("bkColor", 0xff999999));
			bkImageUrl = preferences.getString("BKImgUrl", "");
			selectFontColor = preferences.getInt("selectFontcol", 0xff555555);
			selectBackColor = preferences.getInt("selectBackcol", 0xff999999);
			searchFontColor = preferences.getInt("searchFontCol", 0xff666666);
			themeId = preferences.getInt("themid", 0);

			if(loadAll){
				screenLight =  preferences.getInt("screenLight", 50);
				fontSize = preferences.getInt("fontSize", 18);
				fontType = preferences.getInt("fontType", 0);
				autoRead = preferences.getBoolean("autoReadON", false);
				autoReadSpeed = preferences.getInt("autoReadSpeed", 0);
				autoReadMode = preferences.getInt("autoReadMode", 0);
				autoReadTime = preferences.getInt("autoReadTime", 10000);
				underLine = preferences.getBoolean("underLineOn", false);
				lineSpace = preferences.getInt("lineSpace", 3);
				fullScreen  = preferences.getBoolean("fullScreanOn", false);
				scrollMovie = preferences.getBoolean("scrollMovieOn", false);
				boldFont = preferences.getBoolean("boldFontOn", false);
				noSpaceLine = preferences.getBoolean("noSpaceLineOn", false);
			}
		}
		return valid;
	}

	/**
	 * Also sets themeId as a side effect; any id outside 0 to 5 falls to 6 and the night skin.
	 */
	private int themeToRawRes(int id) {
		themeId = id;
		int resId;
		switch(themeId){
			case 0: resId = R.raw.oldbookskinset; break;
			case 1: resId = R.raw.skyblueset; break;
			case 2: resId = R.raw.deepblueset; break;
			case 3: resId = R.raw.bambooset; break;
			case 4: resId = R.raw.pianoblackskinset; break;
			case 5: resId = R.raw.woodset; break;
			case 6: default:  themeId = 6; resId = R.raw.nightset;break;
		}
		return resId;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for an empty or non-numeric value, and nothing
	 * in this class catches it.
	 */
	private static  int parseIntValue(String text, String key){
		String value = extractValue(text, key);
		return Integer.parseInt(value);
	}
	
	private  void  saveCssName(Context context){
		SharedPreferences configPrefs = context.getSharedPreferences("cssname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = configPrefs.edit();
		editor.putString("name", cssName);
		editor.commit();
	}

	/**
	 * Reads the whole resource into a buffer that grows by 10240 bytes whenever fewer than 100
	 * bytes of space remain. For example, after 10200 bytes are read only 40 remain, so the buffer
	 * grows to 20480. A read error ends the loop early and returns the bytes read so far, copied
	 * into an exactly sized array.
	 */
	private static byte[] readRawBytes(Resources resources, int resId){
		InputStream is = resources.openRawResource(resId);
		byte [] bytes = new byte [10240];
		int maxLength = bytes.length;
		int length = 0;
		while (true) {
			try {
				int x = is.read(bytes, length, maxLength - length);
				if (x == -1) break;	
				length += x;
				if (maxLength - length < 100) {
					maxLength += 10240;
					byte [] a = new byte [maxLength];
					System.arraycopy(bytes, 0, a, 0, length);
					bytes = a;
				}
			
			} catch (Exception e){
				break;
			}
		}
		byte [] a =  new byte [length];
		System.arraycopy (bytes, 0, a, 0, length);
		try {
			is.close();
		} catch (Exception e){		
		}
		return a;
	}

	/**
	 * bandColor is derived from bkColor and opaque black through YuvColorFilter.blendColor, so
	 * changing bkColor only here keeps the two in step.
	 */
	public final void setBkColor(int bkCol) {
		this.bkColor = bkCol;
		this.bandColor = new YuvColorFilter().blendColor( bkColor, 0xff000000, 1);
	}

	/**
	 * Writes every field to the file named by the current cssName, so cssName must be set before
	 * calling.
	 */
	public void savePreferences(Context context) {	
		SharedPreferences preferences = context.getSharedPreferences(cssName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("BkChangeCol", bkChangeColor);
		editor.putInt("bkColor", bkColor);
		// bandColor is stored as bkColor2, but loadPreferences never reads it back; setBkColor
		// recomputes it instead.
		editor.putInt("bkColor2", bandColor);
		editor.putString("BKImgUrl", bkImageUrl);
		editor.putInt("fontcol", fontColor);
		editor.putInt("selectFontcol", selectFontColor);
		editor.putInt("selectBackcol", selectBackColor);
		editor.putInt("searchFontCol", searchFontColor);
		editor.putInt("fontSize", fontSize);
		editor.putInt("fontType", fontType);
		editor.putInt("screenLight", screenLight);
		editor.putBoolean("autoReadON", autoRead);
		editor.putInt("autoReadSpeed", autoReadSpeed);
		editor.putInt("autoReadTime", autoReadTime);
		editor.putInt("autoReadMode", autoReadMode);
		editor.putBoolean("underLineOn", underLine);
		editor.putInt("lineSpace", lineSpace);
		editor.putBoolean("fullScreanOn", fullScreen);
		editor.putBoolean("scrollMovieOn", scrollMovie);
		editor.putBoolean("boldFontOn", boldFont);
		editor.putBoolean("noSpaceLineOn", noSpaceLine);
		editor.putInt("themid", themeId);
		editor.commit();
	}

	public void toggleNightMode(Context context, Resources resources) {
		if(cssName.equals("nightcss")){
			// Leaving night mode reloads only the colours saved under viewcss.
			cssName = "viewcss";
			loadPreferences(context, false);
			saveCssName(context);
		} else {
			// Entering night mode the first time seeds nightcss from the night skin (colours only)
			// and saves it, so later toggles find saved values. background is cleared because
			// loadBackground builds no bitmap for the night themeId.
			cssName = "nightcss";
			if(!loadPreferences(context, false)){
				loadSkin(resources, themeToRawRes(6), false);
				savePreferences(context);
			}
			saveCssName(context);
			background = null;
		}
		
	}

	/**
	 * Themes 0 to 5 get a drawable scaled to the page bounds plus ScreenScale.spacing and
	 * ScreenScale.margin; any other themeId leaves background unchanged.
	 */
	public void loadBackground(Resources resources, PageScroller page) {		
		int bg;
		switch (themeId) {
		case 1: bg = R.drawable.readerskin_skyblue; break;
		case 2: bg = R.drawable.readerskin_blue; break;
		case 3: bg = R.drawable.readerskin_bamboo; break;
		case 4: bg = R.drawable.readerskin_pianobg; break;
		case 5: bg = R.drawable.readerskin_wood; break; 
		case 0: bg = R.drawable.readerskin_oldbook; break;
		default: bg = -1; break;
		}
		
		if(bg != -1){
			Bitmap bkImg = BitmapFactory.decodeResource(resources, bg);
			background = Bitmap.createScaledBitmap(bkImg, page.pageBounds.right + ScreenScale.spacing, page.pageBounds.bottom + ScreenScale.margin, true);
		}
	
		
	}

	public void applyTheme(Context context, Resources resources, int id) {
		// cssName is switched to viewcss before saving, so the theme's colours land in that file.
		// Only colours and the night flag come from the theme, and savePreferences then writes all
		// current fields beside them.
		cssName = "viewcss";
		String text = readRawText(resources, themeToRawRes(id));
		setBkColor( 0xff000000 | parseIntValue(text, "bkColor"));
		bkImageUrl = extractValue(text, "BKImgUrl");
		fontColor  = 0xff000000 | parseIntValue(text, "fontcol");
		selectFontColor = 0xff000000 | parseIntValue(text, "selectFontcol");
		selectBackColor = 0xff000000 | parseIntValue(text, "selectBackcol");
		searchFontColor = 0xff000000 | parseIntValue(text, "searchFontCol");
		nightMode = parseIntValue(text, "NightMode") > 0;
		
		savePreferences(context);
		saveCssName(context);
	}
}
