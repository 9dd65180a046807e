package com.calritia.pudding.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant org.json reads. None of them throws: a missing key, a wrong type, a null object or
 * array, or text that is not JSON all give the "nothing" value of the method (null, or -1 for
 * getIntByName).
 */
public class JsUtils {

    /**
     * @return the value as text: a JSON null gives the text "null", a number its decimal text, an
     * object or array its JSON. A missing key or a null object gives null.
     */
    public static String getValueByName(String key, JSONObject o) {
        if (o == null || key == null || !o.has(key)) {
            return null;
        }
        try {
            return o.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the value as an int (numeric text is accepted); -1 when it is missing, null or not a
     * number, so a missing "code" reads as negative.
     */
    public static int getIntByName(String key, JSONObject o) {
        if (o == null || key == null) {
            return -1;
        }
        try {
            return o.getInt(key);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * @return the value if it is a JSON object, else null
     */
    public static JSONObject getJsobjectByName(String key, JSONObject o) {
        if (o == null || key == null) {
            return null;
        }
        return o.optJSONObject(key);
    }

    /**
     * @return the value if it is a JSON array, else null
     */
    public static JSONArray getjsonArrayByName(String key, JSONObject o) {
        if (o == null || key == null) {
            return null;
        }
        return o.optJSONArray(key);
    }

    /**
     * @return the element if it is a JSON object; null for a null array, an index out of range or
     * another kind of element
     */
    public static JSONObject getJsobjectByPosition(JSONArray a, int i) {
        if (a == null) {
            return null;
        }
        return a.optJSONObject(i);
    }

    /**
     * @return the parsed object, or null when the text is null or not a JSON object
     */
    public static JSONObject getJsobjectByJsString(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the element as text (a JSON null gives "null"); null for a null array or an index
     * out of range
     */
    public static String getStringByJsArryPosition(JSONArray a, int i) {
        if (a == null) {
            return null;
        }
        try {
            return a.getString(i);
        } catch (JSONException e) {
            return null;
        }
    }
}
