// Stand-in for the country picker com.sahooz.library.countrypicker (not served by any registry): a
// country and its calling code. The list is a small data list kept here (China +86 first), read by
// load() and dropped by destroy().
package com.sahooz.library.countrypicker;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Country {
    private static final String COUNTRIES_JSON = "["
            + "{\"code\":86,\"name\":\"中国\"},"
            + "{\"code\":852,\"name\":\"中国香港\"},"
            + "{\"code\":853,\"name\":\"中国澳门\"},"
            + "{\"code\":886,\"name\":\"中国台湾\"},"
            + "{\"code\":1,\"name\":\"美国\"},"
            + "{\"code\":1,\"name\":\"加拿大\"},"
            + "{\"code\":44,\"name\":\"英国\"},"
            + "{\"code\":81,\"name\":\"日本\"},"
            + "{\"code\":82,\"name\":\"韩国\"},"
            + "{\"code\":65,\"name\":\"新加坡\"},"
            + "{\"code\":61,\"name\":\"澳大利亚\"},"
            + "{\"code\":49,\"name\":\"德国\"},"
            + "{\"code\":33,\"name\":\"法国\"}"
            + "]";

    private static List<Country> countries;

    /** The calling code, e.g. 86. */
    public final int code;
    public final String name;

    public Country(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /** Reads the country list; the picker shows it. */
    public static void load(Context context) throws IOException, JSONException {
        JSONArray array = new JSONArray(COUNTRIES_JSON);
        List<Country> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            list.add(new Country(jo.getInt("code"), jo.getString("name")));
        }
        countries = list;
    }

    /** The list read by load(); empty before load() or after destroy(). */
    static List<Country> getAll() {
        return countries == null ? new ArrayList<>() : countries;
    }

    /** Drops the list read by load(). */
    public static void destroy() {
        countries = null;
    }

    /** A country from {"code":86,"name":"..."}; null for an empty or malformed text. */
    public static Country fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            return new Country(jo.optInt("code"), jo.optString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
