/*
 * Carries migration data from the launching intent to the Flutter side. onCreate checks whether
 * the intent has the action "com.pelnedor.kiosk.migration" and parses its "migrationData" extra as
 * JSON. Only if parsing succeeds does it store both the raw string and the parsed object in the
 * MigrationDataManager singleton. configureFlutterEngine opens a method channel whose
 * "getMigrationConfig" call returns that stored string, so Dart reads whatever the singleton holds
 * at call time.
 */
package com.pelnedor.kiosk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MainActivity extends FlutterActivity {

    private final String MIGRATIONCHANNEL = "com.pelnedor.kiosk/migration";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        // The handler reads the singleton on each call instead of capturing a value, so calls made
        // after onCreate stores data see it. When nothing is stored, the reply is null.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MIGRATIONCHANNEL)
                .setMethodCallHandler((call, result) -> {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(result, "result");
                    if (Intrinsics.areEqual(call.method, "getMigrationConfig")) {
                        result.success(MigrationDataManager.INSTANCE.getMigrationJsonString());
                    } else {
                        result.notImplemented();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.d("MigrationDebug", "=== Intent empfangen ===");
        Log.d("MigrationDebug", "Action: " + (intent != null ? intent.getAction() : null));
        Log.d("MigrationDebug", "Data: " + (intent != null ? intent.getDataString() : null));

        if (intent == null || !Intrinsics.areEqual(intent.getAction(), "com.pelnedor.kiosk.migration")) {
            Log.d("MigrationDebug", "Kein Migrations-Intent oder falsche Action");
        } else {
            String jsonString = intent.getStringExtra("migrationData");
            Log.d("MigrationDebug", "Migration JSON: " + jsonString);

            if (jsonString != null) {
                try {
                    // Parsing here only validates the text. Malformed text throws, which skips
                    // both setters and leaves any data already in the singleton untouched.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Log.d("MigrationDebug", "JSON validiert: " + jsonObject);

                    MigrationDataManager.INSTANCE.setMigrationJsonString(jsonString);
                    MigrationDataManager.INSTANCE.setMigrationJsonObject(jsonObject);

                    Log.d("MigrationDebug", "Migration Daten im RAM gespeichert");
                } catch (Exception exception) {
                    Log.e("MigrationDebug", "Fehler beim Parsen des JSON: " + exception);
                }
            } else {
                Log.d("MigrationDebug", "Kein JSON gefunden");
            }
        }
    }
}
