// Stand-in for the terminal's NFC reader service: the card on the reader is the device file's
// "nfcCard" (uid, data, accessKey, Mifare sectors with keyA/keyB and blocks), or none when absent.
// Writes change the card for the rest of the run.
package stubs.terminal;

import static stubs.terminal.TerminalServices.reply;
import static stubs.terminal.TerminalServices.str;

import android.os.Binder;
import android.os.Parcel;

import eid.model.CardReadResult;
import eid.model.CardReadResultMifareSector;
import eid.model.CardStatus;
import eid.model.MifareBlockData;
import eid.model.MifareSectorData;
import eid.model.MifareSectorRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NfcBinder extends Binder {
    private static final String DESCRIPTOR = "com.worldline.smartposapi.core.aidl.nfc.INfcReaderService";
    private final JSONObject card;

    NfcBinder(JSONObject terminal) {
        this.card = terminal.optJSONObject("nfcCard");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < 1 || code > 5) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        String uid = str(card, "uid");
        switch (code) {
            case 1: // readNfcData(auth)
            case 3: { // writeNfcData(auth, data)
                String auth = data.readString();
                String written = code == 3 ? data.readString() : null;
                CardReadResult refused = refuse(auth);
                if (refused == null && code == 3) {
                    put("data", written);
                }
                reply(reply, refused != null ? refused
                        : new CardReadResult(uid, str(card, "data"), null, CardStatus.SUCCESS, null));
                break;
            }
            case 2: // readNfcUid
                reply(reply, card == null ? refuse(null) : new CardReadResult(uid, null, null, CardStatus.SUCCESS, null));
                break;
            case 4: // readMifareSectors(request)
            case 5: { // writeMifareSectors(request)
                MifareSectorRequest request = data.readInt() != 0 ? MifareSectorRequest.CREATOR.createFromParcel(data) : null;
                List<MifareSectorData> read = new ArrayList<>();
                CardStatus status = card == null ? CardStatus.NO_CARD : CardStatus.SUCCESS;
                int written = 0;
                for (int i = 0; status == CardStatus.SUCCESS && request != null && i < request.mifareSectors.size(); i++) {
                    MifareSectorData asked = (MifareSectorData) request.mifareSectors.get(i);
                    JSONObject sector = sector(asked);
                    if (sector == null) {
                        status = CardStatus.AUTHENTICATION_FAILED;
                    } else if (code == 4) {
                        read.add(new MifareSectorData(asked.sectorIndex, null, null, blocks(sector, asked.blockData)));
                    } else {
                        for (Object block : asked.blockData) {
                            writeBlock(sector, (MifareBlockData) block);
                            written++;
                        }
                    }
                }
                String message = status != CardStatus.SUCCESS ? "Sector access refused"
                        : code == 4 ? read.size() + " sectors read" : written + " blocks written";
                if (code == 4) {
                    reply(reply, new CardReadResultMifareSector(status == CardStatus.SUCCESS ? read : null, uid, status, message));
                } else {
                    reply(reply, new CardReadResult(uid, null, null, status, message));
                }
                break;
            }
        }
        return true;
    }

    /** The refusal for no card or a wrong access key, or null when the card may be used. */
    private CardReadResult refuse(String auth) {
        if (card == null) {
            return new CardReadResult(null, null, null, CardStatus.NO_CARD, "No card on the reader");
        }
        String key = str(card, "accessKey");
        if (key != null && !key.equalsIgnoreCase(auth)) {
            return new CardReadResult(str(card, "uid"), null, null, CardStatus.AUTHENTICATION_FAILED, "Wrong access key");
        }
        return null;
    }

    /** The card's sector the request names, when the request holds its key A or key B. */
    private JSONObject sector(MifareSectorData asked) {
        JSONArray sectors = card.optJSONArray("sectors");
        for (int i = 0; sectors != null && i < sectors.length(); i++) {
            JSONObject sector = sectors.optJSONObject(i);
            if (sector.optInt("sectorIndex") == asked.sectorIndex
                    && (asked.keyA != null && asked.keyA.equalsIgnoreCase(str(sector, "keyA"))
                    || asked.keyB != null && asked.keyB.equalsIgnoreCase(str(sector, "keyB")))) {
                return sector;
            }
        }
        return null;
    }

    /** The sector's blocks, only those asked for when the request lists any. */
    private static List<MifareBlockData> blocks(JSONObject sector, List<?> asked) {
        List<MifareBlockData> blocks = new ArrayList<>();
        JSONArray list = sector.optJSONArray("blocks");
        for (int i = 0; list != null && i < list.length(); i++) {
            MifareBlockData block = new MifareBlockData(list.optJSONObject(i).optInt("blockIndex"),
                    str(list.optJSONObject(i), "blockContent"));
            boolean wanted = asked.isEmpty();
            for (Object a : asked) {
                wanted |= ((MifareBlockData) a).blockIndex == block.blockIndex;
            }
            if (wanted) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    private static void writeBlock(JSONObject sector, MifareBlockData block) {
        try {
            JSONArray list = sector.optJSONArray("blocks");
            if (list == null) {
                sector.put("blocks", list = new JSONArray());
            }
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optInt("blockIndex") == block.blockIndex) {
                    list.optJSONObject(i).put("blockContent", block.blockContent);
                    return;
                }
            }
            list.put(new JSONObject().put("blockIndex", block.blockIndex).put("blockContent", block.blockContent));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void put(String key, String value) {
        try {
            card.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
