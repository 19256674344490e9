/*
 * Converts java.util.Date to and from JSON strings for Gson. Writing formats the instant as UTC
 * with milliseconds; reading passes the string to TimeUtils.timeFromRFC3339.
 */
package com.sydelia.nationfinder.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates travel as UTC strings such as "2019-05-01T10:00:00.000Z".
 */
public class GsonTimeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A fresh formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // 'Z' is a quoted literal, so the output is correct only because the zone is forced to
        // UTC; 13:00 at UTC+3 prints as 10:00:00.000Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Only unwraps the JSON string; the parsing rules belong to TimeUtils.
        return TimeUtils.timeFromRFC3339(json.getAsString());
    }
}
