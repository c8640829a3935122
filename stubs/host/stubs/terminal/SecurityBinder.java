// Stand-in for the terminal's security service: answers the device file's "ciphers".
package stubs.terminal;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class SecurityBinder extends Binder {
    private static final String DESCRIPTOR = "com.worldline.smartposapi.core.aidl.security.ISecurityService";
    private final JSONObject terminal;

    SecurityBinder(JSONObject terminal) {
        this.terminal = terminal;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        JSONArray ciphers = terminal.optJSONArray("ciphers");
        List<String> list = null;
        if (ciphers != null) {
            list = new ArrayList<>();
            for (int i = 0; i < ciphers.length(); i++) {
                list.add(ciphers.optString(i));
            }
        }
        reply.writeNoException();
        reply.writeStringList(list);
        return true;
    }
}
