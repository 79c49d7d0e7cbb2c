/*
 * Builds a URL-encoded form or query string from a map, in the map's iteration order.
 */
package com.fenrerel.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MapUtil {

    /**
     * key=value pairs joined by &amp;, each part URL-encoded.
     */
    public static String toQueryString(Map<String, Object> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // & goes before every pair but the first; an empty map gives an empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as the text null; URLEncoder turns a space into +.
            sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
        }
        return sb.toString();
    }
}
