// Stand-in for the terminal's ZentaLin (device information) service: serial, firmware, mode,
// battery, storages, CPU, network and SIM slots from the device file's "smartpos";
// addApn and updateApn change the slots' APNs for the rest of the run.
package stubs.terminal;

import static stubs.terminal.TerminalServices.reply;
import static stubs.terminal.TerminalServices.str;

import android.os.Binder;
import android.os.Parcel;

import app.model.ActiveNetwork;
import app.model.Apn;
import app.model.ApnResult;
import app.model.BatteryStatus;
import app.model.CpuStats;
import app.model.DeviceInfo;
import app.model.NetworkInfo;
import app.model.NetworkInfo2;
import app.model.NetworkInterface;
import app.model.Storage;
import app.model.StorageInfo;
import app.model.StorageUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ZentaLinBinder extends Binder {
    private static final String DESCRIPTOR = "com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService";
    private final JSONObject terminal;
    private final List<NetworkInfo2> slots = new ArrayList<>();

    ZentaLinBinder(JSONObject terminal) {
        this.terminal = terminal;
        JSONArray slots = terminal.optJSONArray("simSlots");
        for (int i = 0; slots != null && i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            List<Apn> apns = new ArrayList<>();
            JSONArray list = slot.optJSONArray("apns");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject apn = list.optJSONObject(j);
                apns.add(new Apn(str(apn, "carrierName"), str(apn, "apnName"), str(apn, "apnUsername"),
                        str(apn, "apnPassword"), str(apn, "serverAddress"), str(apn, "authenticationType"),
                        str(apn, "apnType"), str(apn, "countryCodes"), str(apn, "mobileNetworkCodes")));
            }
            this.slots.add(new NetworkInfo2(str(slot, "slotId"), str(slot, "imei"), apns));
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < 1 || code > 11 || code == 9) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
            case 3:
                reply.writeNoException();
                reply.writeString(str(terminal, code == 1 ? "serialNumber" : "firmwareVersion"));
                break;
            case 2:
                String mode = str(terminal, "deviceMode");
                reply(reply, mode == null ? null : DeviceInfo.valueOf(mode));
                break;
            case 4: {
                JSONObject battery = terminal.optJSONObject("battery");
                reply(reply, battery == null ? null
                        : new BatteryStatus(battery.optBoolean("charging"), (float) battery.optDouble("percent")));
                break;
            }
            case 5:
                reply(reply, storageInfo());
                break;
            case 6: {
                JSONObject cpu = terminal.optJSONObject("cpu");
                reply(reply, cpu == null ? null
                        : new CpuStats(cpu.optInt("upTime"), cpu.optInt("processes"), (float) cpu.optDouble("usage")));
                break;
            }
            case 7:
                reply(reply, networkInfo());
                break;
            case 8:
                reply.writeNoException();
                reply.writeTypedList(slots);
                break;
            case 10:
            case 11: {
                String slotId = data.readString();
                Apn apn = data.readInt() != 0 ? Apn.CREATOR.createFromParcel(data) : null;
                reply(reply, code == 10 ? addApn(slotId, apn) : updateApn(slotId, apn));
                break;
            }
        }
        return true;
    }

    private NetworkInfo2 slot(String slotId) {
        for (NetworkInfo2 slot : slots) {
            if (slot.slotId != null && slot.slotId.equals(slotId)) {
                return slot;
            }
        }
        return null;
    }

    private ApnResult addApn(String slotId, Apn apn) {
        NetworkInfo2 slot = slot(slotId);
        if (slot == null) {
            return ApnResult.UNKNOWN_SLOT;
        } else if (apn == null) {
            return ApnResult.INVALID_APN;
        } else if (slot.apns.contains(apn)) {
            return ApnResult.ALREADY_EXISTS;
        }
        slot.apns.add(apn);
        return ApnResult.ADDED;
    }

    private ApnResult updateApn(String slotId, Apn apn) {
        NetworkInfo2 slot = slot(slotId);
        if (slot == null) {
            return ApnResult.UNKNOWN_SLOT;
        } else if (apn == null) {
            return ApnResult.INVALID_APN;
        }
        // Apn.equals compares carrier names only: the slot's APN of the same carrier is replaced.
        int index = slot.apns.indexOf(apn);
        if (index < 0) {
            return ApnResult.NO_SUCH_CARRIER;
        }
        slot.apns.set(index, apn);
        return ApnResult.UPDATED;
    }

    private StorageInfo storageInfo() {
        JSONArray list = terminal.optJSONArray("storages");
        if (list == null) {
            return null;
        }
        List<Storage> storages = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.optJSONObject(i);
            storages.add(new Storage(str(s, "name"), s.optLong("total"), s.optLong("free"),
                    s.optLong("total") - s.optLong("free"), s.optLong("buffer"), s.optLong("cache"),
                    StorageUnit.valueOf(s.optString("unit", "MB"))));
        }
        return new StorageInfo(storages);
    }

    private NetworkInfo networkInfo() {
        JSONObject network = terminal.optJSONObject("network");
        if (network == null) {
            return null;
        }
        JSONObject active = network.optJSONObject("active");
        return new NetworkInfo(active == null ? null : new ActiveNetwork(str(active, "ssid"),
                str(active, "interfaceName"), str(active, "ipv4"), str(active, "subnetMask"),
                str(active, "gateway"), str(active, "macAddress")),
                interfaces(network.optJSONArray("wifi")), interfaces(network.optJSONArray("ethernet")));
    }

    private static List<NetworkInterface> interfaces(JSONArray list) {
        List<NetworkInterface> interfaces = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            interfaces.add(new NetworkInterface(str(item, "name"), str(item, "macAddress"),
                    item.optBoolean("connected"), str(item, "ipv4")));
        }
        return interfaces;
    }
}
