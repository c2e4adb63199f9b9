/*
 * Converts between Java objects and JSON text through one shared Gson instance. Both parsing
 * methods log a warning and return null on malformed input instead of throwing, so callers must
 * check for null.
 */
package com.ixtarex.bike.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Description : 对象与 JSON 互转（Gson），解析失败返回 null
 */
public class ObjUtils {

    private static final Gson gson = new Gson();

    public static String Obj2Json(Object obj) {
        return gson.toJson(obj);
    }

    public static Object json2Obj(String json, Class<?> c) {
        return json2Obj(json, (Type) c);
    }

    public static Object json2Obj(String json, Type type) {
        // Blank or null text returns null before Gson is reached, so an empty body reads the same
        // as a parse failure.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logs.w("ObjUtils", "json parse fail: " + e.getMessage());
            return null;
        }
    }

    public static JsonObject json2JsonObj(String json) {
        try {
            // Valid JSON whose top level is not an object, such as an array, also lands in the
            // catch and yields null.
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            Logs.w("ObjUtils", "json parse fail: " + e.getMessage());
            return null;
        }
    }
}
