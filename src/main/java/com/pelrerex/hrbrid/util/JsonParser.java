package com.pelrerex.hrbrid.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.ToNumberPolicy;
import com.pelrerex.hrbrid.topic.bean.JsActionPacket;
import com.pelrerex.hrbrid.topic.bean.JsBasePacket;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;

import java.lang.reflect.Type;

/**
 * JSON of the JavaScript bridge packets. The parse methods return null for bad input. Gson is
 * thread-safe, so GSON is shared; numbers in Object fields stay as the page wrote them.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";

    public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    public static JsResponsePacket parseJsResponsePacket(String json) {
        return parse(json, JsResponsePacket.class);
    }

    public static JsActionPacket parseJsPacket(String json) {
        return parse(json, JsActionPacket.class);
    }

    public static JsBasePacket parseJsRequestBasePacket(String json) {
        return parse(json, JsBasePacket.class);
    }

    /**
     * Parses a request packet of the given type, e.g. JsRequestPacket&lt;X&gt;.
     */
    public static <T> T parseJsRequstPacket(String json, Type type) {
        return parse(json, type);
    }

    public static String getJson(Object o) {
        return GSON.toJson(o);
    }

    public static JsonElement getJsonElement(String json) {
        try {
            return com.google.gson.JsonParser.parseString(json);
        } catch (Exception e) {
            LogUtil.e(TAG, "getJsonElement: " + e);
            return null;
        }
    }

    private static <T> T parse(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse " + type + ": " + e);
            return null;
        }
    }
}
