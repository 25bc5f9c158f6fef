/*
 * Converts JSON response strings into BalanceInfo objects through static methods that share one
 * pattern. Each list method reads one required array, builds a HashMap of strings for each element
 * under fixed keys, and appends the maps in array order to info.items. Some methods then copy
 * top-level values into BalanceInfo fields. A missing key throws JSONException to the caller
 * before anything is returned, so a caller never gets a partly filled result.
 */
package com.fenbelix.gongfushaonv.bookshop;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookJsonParser {
    /**
     * Fills two lists from one response: items gets one map per "ranks" element, and topics gets
     * one map per "topics" element. Map keys match the server keys unchanged. For example, two
     * ranks and one topic give items.size() == 2 and topics.size() == 1.
     */
    public static BalanceInfo parseHomeBanners(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        JSONArray jsonarray = obj.getJSONArray("ranks");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bkcover", jsonarray.getJSONObject(i).getString("bkcover").toString());
            map.put("bkurl", jsonarray.getJSONObject(i).getString("bkurl").toString());
            info.items.add(map);
        }
        // Reuses the same variable for the second array. "topics" is required even when "ranks"
        // parsed fine, so a response without it throws and the filled items are lost.
        jsonarray = obj.getJSONArray("topics");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("topcover", jsonarray.getJSONObject(i).getString("topcover").toString());
            map.put("topurl", jsonarray.getJSONObject(i).getString("topurl").toString());
            info.topics.add(map);
        }
        return info;
    }

    /**
     * Reads the array "booklist". Each map renames server keys as booktitle to title, bookcover to
     * cov_url and bookurl to bookinfo_url, while bookid, author and review keep their names.
     */
    public static BalanceInfo parseBookList(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        JSONArray jsonarray = obj.getJSONArray("booklist");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The three book-list parsers use the same six map keys, so rows from any of them can
            // be read with identical keys.
            map.put("title", jsonarray.getJSONObject(i).getString("booktitle").toString());
            map.put("cov_url", jsonarray.getJSONObject(i).getString("bookcover").toString());
            map.put("bookid", jsonarray.getJSONObject(i).getString("bookid").toString());
            map.put("author", jsonarray.getJSONObject(i).getString("author").toString());
            map.put("review", jsonarray.getJSONObject(i).getString("review").toString());
            map.put("bookinfo_url", jsonarray.getJSONObject(i).getString("bookurl").toString());
            info.items.add(map);
        }
        return info;
    }

    /**
     * Reads the array "list" instead of "booklist" and uses the same row mapping as parseBookList,
     * then records the paging values.
     */
    public static BalanceInfo parsePagedBookList(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        JSONArray jsonarray = obj.getJSONArray("list");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", jsonarray.getJSONObject(i).getString("booktitle").toString());
            map.put("cov_url", jsonarray.getJSONObject(i).getString("bookcover").toString());
            map.put("bookid", jsonarray.getJSONObject(i).getString("bookid").toString());
            map.put("author", jsonarray.getJSONObject(i).getString("author").toString());
            map.put("review", jsonarray.getJSONObject(i).getString("review").toString());
            map.put("bookinfo_url", jsonarray.getJSONObject(i).getString("bookurl").toString());
            info.items.add(map);
        }
        // count and page are read only after every row parsed, and stay strings; a caller needing
        // numbers must parse them itself.
        info.count = obj.getString("count").toString();
        info.page = obj.getString("page").toString();
        return info;
    }

    /**
     * Same as parsePagedBookList, plus a required top-level "title" stored in info.title.
     */
    public static BalanceInfo parseTitledPagedBookList(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        JSONArray jsonarray = obj.getJSONArray("list");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", jsonarray.getJSONObject(i).getString("booktitle").toString());
            map.put("cov_url", jsonarray.getJSONObject(i).getString("bookcover").toString());
            map.put("bookid", jsonarray.getJSONObject(i).getString("bookid").toString());
            map.put("author", jsonarray.getJSONObject(i).getString("author").toString());
            map.put("review", jsonarray.getJSONObject(i).getString("review").toString());
            map.put("bookinfo_url", jsonarray.getJSONObject(i).getString("bookurl").toString());
            info.items.add(map);
        }
        info.title = obj.getString("title").toString();
        info.count = obj.getString("count").toString();
        info.page = obj.getString("page").toString();
        return info;
    }

    /**
     * Each "list" element becomes a map of six string values whose keys match the server's. "size"
     * stays a string, so any numeric use needs parsing by the consumer.
     */
    public static BalanceInfo parseDownloadList(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        JSONArray jsonarray = obj.getJSONArray("list");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", jsonarray.getJSONObject(i).getString("type").toString());
            map.put("title", jsonarray.getJSONObject(i).getString("title").toString());
            map.put("txt", jsonarray.getJSONObject(i).getString("txt").toString());
            map.put("size", jsonarray.getJSONObject(i).getString("size").toString());
            map.put("downurl", jsonarray.getJSONObject(i).getString("downurl").toString());
            map.put("readurl", jsonarray.getJSONObject(i).getString("readurl").toString());
            info.items.add(map);
        }
        // A top-level "disclaimer" is required after the rows; without it the whole parse throws.
        info.disclaimer = obj.getString("disclaimer");
        return info;
    }

    /**
     * Reads "chapmixList" rows with server key names kept, then two required top-level values.
     * "chapmix_num" is stored in chapmixNum.
     */
    public static BalanceInfo parseChapterMixList(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        JSONArray jsonarray = obj.getJSONArray("chapmixList");
        for (int i = 0; i < jsonarray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("chpmixid", jsonarray.getJSONObject(i).getString("chpmixid").toString());
            map.put("title", jsonarray.getJSONObject(i).getString("title").toString());
            map.put("price", jsonarray.getJSONObject(i).getString("price").toString());
            map.put("size", jsonarray.getJSONObject(i).getString("size").toString());
            map.put("processurl", jsonarray.getJSONObject(i).getString("processurl").toString());
            info.items.add(map);
        }
        // result is kept as the raw string the server sent, with no check of its value here.
        info.result = obj.getString("result").toString();
        info.chapmixNum = obj.getString("chapmix_num").toString();
        return info;
    }

    /**
     * Flat object with no array, so items and topics stay empty. All five keys are required; "ts"
     * is the prompt text the buy threads show.
     */
    public static BalanceInfo parsePayInfo(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();
        JSONObject obj = new JSONObject(json);
        // Server keys are renamed into fields: "p2url" goes to p2Url and "ts" to timestamp.
        info.p2Url = obj.getString("p2url");
        info.file = obj.getString("file");
        info.price = obj.getString("price");
        info.charge = obj.getString("charge");
        info.timestamp = obj.getString("ts");
        return info;
    }
}
