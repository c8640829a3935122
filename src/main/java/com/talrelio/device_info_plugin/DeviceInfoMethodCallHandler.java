/*
 * Answers the Flutter method call getDeviceInfo with a map of Android build properties and NFC
 * state, adding platform and osVersion keys; any other method name gets notImplemented.
 */
package com.talrelio.device_info_plugin;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceInfoMethodCallHandler
implements MethodChannel.MethodCallHandler {
    private final Context context;

    public DeviceInfoMethodCallHandler(Context context) {
        this.context = context;
    }

    private final Map<String, Object> getDeviceInfo() {
        // getDefaultAdapter returns null on devices without NFC hardware, which is what hasNfc
        // tests.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        boolean hasNfc = nfcAdapter != null;
        // Three outcomes: no adapter gives not_available, an adapter that is switched off gives
        // disabled, and an active one gives enabled.
        String nfcStatus = !hasNfc ? "not_available" : ((nfcAdapter == null || !nfcAdapter.isEnabled()) ? "disabled" : "enabled");
        // LinkedHashMap keeps the keys in the insertion order used below.
        Map<String, Object> deviceInfo = new LinkedHashMap<>();
        deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
        deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT);
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("product", Build.PRODUCT);
        deviceInfo.put("device", Build.DEVICE);
        deviceInfo.put("board", Build.BOARD);
        deviceInfo.put("hardware", Build.HARDWARE);
        deviceInfo.put("hasNfc", hasNfc);
        deviceInfo.put("nfcStatus", nfcStatus);
        // nfcEnabled repeats the isEnabled check and reads false when there is no adapter.
        deviceInfo.put("nfcEnabled", nfcAdapter != null ? Boolean.valueOf(nfcAdapter.isEnabled()) : Boolean.FALSE);
        deviceInfo.put("fingerprint", Build.FINGERPRINT);
        deviceInfo.put("display", Build.DISPLAY);
        deviceInfo.put("bootloader", Build.BOOTLOADER);
        String radioVersion = Build.getRadioVersion();
        // A null radio version is sent as an empty string.
        deviceInfo.put("radioVersion", radioVersion != null ? radioVersion : "");
        deviceInfo.put("tags", Build.TAGS);
        deviceInfo.put("type", Build.TYPE);
        deviceInfo.put("baseOs", Build.VERSION.BASE_OS);
        deviceInfo.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        deviceInfo.put("codename", Build.VERSION.CODENAME);
        return deviceInfo;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"getDeviceInfo".equals(call.method)) {
            result.notImplemented();
        } else {
            try {
                Map<String, Object> deviceInfo = this.getDeviceInfo();
                // A copy, so the two extra keys do not alter the map returned by getDeviceInfo.
                Map<String, Object> response = new LinkedHashMap<>(deviceInfo);
                response.put("platform", "android");
                Object androidVersion = deviceInfo.get("androidVersion");
                // osVersion mirrors androidVersion, falling back to Unknown when that value is not
                // a String, including when it is null.
                if (!(androidVersion instanceof String)) {
                    androidVersion = null;
                }
                if (androidVersion == null) {
                    androidVersion = "Unknown";
                }
                response.put("osVersion", androidVersion);
                result.success(response);
            } catch (Exception e) {
                // Any exception is answered with code ERROR and the exception message as details.
                result.error("ERROR", "Failed to get device info", e.getMessage());
            }
        }
    }
}
