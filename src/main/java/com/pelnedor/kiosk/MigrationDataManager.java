/*
 * Keeps one JSON payload in static fields for the life of the process, as both its raw text and a
 * parsed JSONObject. The two setters are independent, so callers must keep them in step;
 * MainActivity sets both together, and clear resets both.
 */
package com.pelnedor.kiosk;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MigrationDataManager {
    public static final MigrationDataManager INSTANCE = new MigrationDataManager();

    private static String migrationJsonString;

    private static JSONObject migrationJsonObject;

    private MigrationDataManager() {
    }

    public final String getMigrationJsonString() {
        return migrationJsonString;
    }

    public final void setMigrationJsonString(String value) {
        migrationJsonString = value;
    }

    public final JSONObject getMigrationJsonObject() {
        return migrationJsonObject;
    }

    public final void setMigrationJsonObject(JSONObject value) {
        migrationJsonObject = value;
    }

    public final void clear() {
        migrationJsonString = null;
        migrationJsonObject = null;
    }

    public final boolean hasData() {
        // An empty string counts as no data.
        return migrationJsonString != null && migrationJsonString.length() != 0;
    }

    public final String getValue(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        JSONObject jsonObject = migrationJsonObject;
        // Returns null when no object is stored; for a missing key, optString gives an empty
        // string rather than null.
        return jsonObject != null ? jsonObject.optString(key) : null;
    }
}
