/*
 * Stand-in for LeanCloud's storage SDK (see AVOSCloud): one row of a data class.
 */
package com.avos.avoscloud;

import org.json.JSONObject;

public class AVObject {

    private final JSONObject fields;

    AVObject(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * The field as text, null when the row has no such field.
     */
    public String getString(String key) {
        return fields.isNull(key) ? null : fields.opt(key).toString();
    }

    public double getDouble(String key) {
        return fields.optDouble(key, 0);
    }

    public int getInt(String key) {
        return fields.optInt(key, 0);
    }

    Object get(String key) {
        return fields.isNull(key) ? null : fields.opt(key);
    }
}
