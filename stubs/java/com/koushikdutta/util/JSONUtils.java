package com.koushikdutta.util;

import org.json.JSONArray;

/**
 * Stand-in: reads a JSON array of strings; a null array reads as empty.
 */
public class JSONUtils {
    public static String[] toStrings(JSONArray array) {
        if (array == null)
            return new String[0];
        String[] ret = new String[array.length()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = array.optString(i);
        return ret;
    }

    public static boolean hasString(JSONArray array, String value) {
        for (String s: toStrings(array)) {
            if (s.equals(value))
                return true;
        }
        return false;
    }
}
