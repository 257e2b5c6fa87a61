package com.xm5.myapplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON text the game and its Unity side exchange: read from what Unity passes in, and built
 * with setData for what goes back through UnitySendMessage.
 */
public class JsonData {
    private final JSONObject json;

    public JsonData() {
        json = new JSONObject();
    }

    public JsonData(String text) throws JSONException {
        json = new JSONObject(text);
    }

    /** A null value removes the key. */
    public void setData(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** "" when the key is missing. */
    public String getDataString(String key) {
        return json.optString(key, "");
    }

    /** -1 when the key is missing or does not hold a whole number. */
    public int getDataInt(String key) {
        Object value = json.opt(key);
        return value instanceof Integer ? (Integer) value : -1;
    }

    /** -1.0 when the key is missing or does not hold a decimal number. */
    public double getDataDouble(String key) {
        Object value = json.opt(key);
        return value instanceof Double ? (Double) value : -1.0;
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        return json.getJSONArray(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
