// Stand-in for the terminal's feature check service: the device file's "features" (Feature names).
package stubs.terminal;

import android.os.Binder;
import android.os.Parcel;

import app.model.Feature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FeatureCheckBinder extends Binder {
    private static final String DESCRIPTOR = "com.worldline.smartposapi.core.aidl.featurecheck.IFeatureCheckService";
    private final JSONObject terminal;

    FeatureCheckBinder(JSONObject terminal) {
        this.terminal = terminal;
    }

    private List<Feature> features() {
        List<Feature> features = new ArrayList<>();
        JSONArray names = terminal.optJSONArray("features");
        for (int i = 0; names != null && i < names.length(); i++) {
            features.add(Feature.valueOf(names.optString(i)));
        }
        return features;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: // getFeatures
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeTypedList(features());
                return true;
            case 2: { // isFeatureAvailable(Feature)
                data.enforceInterface(DESCRIPTOR);
                Feature feature = data.readInt() != 0 ? Feature.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                reply.writeInt(features().contains(feature) ? 1 : 0);
                return true;
            }
            default:
                return false;
        }
    }
}
