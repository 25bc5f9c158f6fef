/*
 * Parses a registration reply's "body" object into public fields. Each field keeps its default
 * until its key is read, so a failure part way leaves the earlier keys set and the later ones at
 * their defaults.
 */
package com.fenbelix.gongfushaonv.network;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterResponse {
    /**
     * -9999 remains when parsing fails before the status key, so callers see neither success (0)
     * nor the captcha case (-2).
     */
    public int status = -9999;
    public String text = "";
    public String image = "";
    public String id = "";
    public String sid = "";

    public RegisterResponse(String json) {
        try {
            JSONObject body = (new JSONObject(json)).getJSONObject("body");
            this.status = body.getInt("status");
            this.text = body.getString("text");
            this.image = body.getString("img");
            this.id = body.getString("id");
            this.sid = body.getString("sid");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
