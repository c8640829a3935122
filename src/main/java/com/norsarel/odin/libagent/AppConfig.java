package com.norsarel.odin.libagent;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.norsarel.odin.agent.AgentSdk;

import java.io.InputStream;
import java.util.Map;

/**
 * Application configuration helper.
 */
public final class AppConfig {
    public static final String KEY_HOST_ADDRESS = "host_address";
    public static final String KEY_HOST_PORT = "host_port";
    public static final String KEY_SELF_UPDATE_DISABLED = "self_update_disabled";

    /**
     * Broadcast action: The application configuration has changed.
     */
    public static final String ACTION_CONFIG_CHANGED = "com.norsarel.odin.agent.APP_CONFIG_CHANGED";

    private final AgentSdk mService;
    private final Context mContext;
    private final String mPackageName;

    public AppConfig(AgentSdk service, Context context, String packageName) {
        mService = service;
        mContext = context;
        mPackageName = packageName;
    }

    private Uri getFileUri(String key) throws Exception {
        String value = getValue(key);
        // An empty value counts as unset, the same as a missing key.
        if (value == null || value.isEmpty()) return null;
        // Only content URIs are accepted as file values. Any other non-empty value throws.
        if (!value.startsWith("content://")) {
            throw new Exception(String.format("The value of key (%s) is not a file", key));
        }
        return Uri.parse(value);
    }

    /**
     * Get a boolean configuration value
     *
     * @param key the configuration option to load
     * @return the parsed value, or null if unset
     * @throws RemoteException in case of call into the service
     */
    public Boolean getBoolean(String key) throws RemoteException {
        // Any value other than "true" (case-insensitive) parses to false. Only a missing key gives
        // null.
        String value = getValue(key);
        return value != null ? Boolean.parseBoolean(value) : null;
    }

    /**
     * Get an 'resource' configuration value as an InputStream.
     *
     * @param key the configuration option to load
     * @return the data InputStream, or null if unset
     * @throws Exception a consequence of a remote error, or the value of key is not a file
     */
    public InputStream getFile(String key) throws Exception {
        Uri uri = getFileUri(key);
        // The caller owns the returned stream and must close it.
        return uri != null ? mContext.getContentResolver().openInputStream(uri) : null;
    }

    /**
     * Get an 'resource' configuration hash.
     *
     * @param key the configuration option to load
     * @return the file hash, or null if unset
     * @throws Exception a consequence of a remote error, or the value of key is not a file
     */
    public String getFileHash(String key) throws Exception {
        Uri uri = getFileUri(key);
        if (uri == null) return null;

        // The hash is the last path segment: a path "/files/abc123" gives "abc123". Trailing empty
        // segments are dropped by split, so "/files/abc123/" gives the same.
        String[] paths = uri.getPath().split("/");
        return paths[paths.length - 1];
    }

    /**
     * Get an integer configuration value
     *
     * @param key the configuration option to load
     * @return the parsed value, or null if unset
     * @throws RemoteException in case of call into the service
     */
    public Integer getInteger(String key) throws RemoteException {
        String value = getValue(key);
        // A non-numeric value throws NumberFormatException, which is unchecked.
        return value != null ? Integer.parseInt(value) : null;
    }

    /**
     * Get the value of a configuration option as a string
     *
     * @param key the configuration option to load
     * @return the configuration data, or null if unset
     * @throws RemoteException in case of call into the service
     */
    public String getValue(String key) throws RemoteException {
        // Fetches the whole property map from the Agent on every call. Values are cast to String.
        Map properties = mService.getProperties(mPackageName);
        return properties != null ? (String) properties.get(key) : null;
    }

    /**
     * Sets the value of a configuration option.
     *
     * @param key the configuration option to set
     * @throws RemoteException in case of call into the service
     */
    public void setValue(String key, String value) throws RemoteException {
        mService.updateConfig(mPackageName, key, value);
    }

    public void setValue(String key, int value) throws RemoteException {
        mService.updateConfig(mPackageName, key, String.valueOf(value));
    }

    public void setValue(String key, boolean value) throws RemoteException {
        // Stored as "true" or "false", which matches the exact check in
        // AgentSDK.updateMyApplication.
        mService.updateConfig(mPackageName, key, String.valueOf(value));
    }
}
