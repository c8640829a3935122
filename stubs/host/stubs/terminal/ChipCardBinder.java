// Stand-in for the terminal's chip card reader service: the inserted card is the device file's
// "chipCard" (atr, uid, "apdus" command hex -> response hex, "eid" identity with its "country"),
// or none when absent. sendApdu needs the card opened; unknown commands get status word 6D00.
package stubs.terminal;

import static stubs.terminal.TerminalServices.bytes;
import static stubs.terminal.TerminalServices.hex;
import static stubs.terminal.TerminalServices.reply;
import static stubs.terminal.TerminalServices.str;

import android.os.Binder;
import android.os.Parcel;

import eid.model.ApduResponse;
import eid.model.CardOpenResult;
import eid.model.CardReadResult;
import eid.model.CardStatus;
import eid.model.EidAddress;
import eid.model.EidData;
import eid.model.ValidityDate;

import org.json.JSONObject;

final class ChipCardBinder extends Binder {
    private static final String DESCRIPTOR = "com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService";
    private static final String INS_NOT_SUPPORTED = "6D00";
    private final JSONObject card;
    private boolean open;

    ChipCardBinder(JSONObject terminal) {
        this.card = terminal.optJSONObject("chipCard");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < 1 || code > 5) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        CardReadResult noCard = new CardReadResult(null, null, null, CardStatus.NO_CARD, "No card inserted");
        switch (code) {
            case 1: // open(timeout)
                data.readLong();
                open = card != null;
                reply(reply, new CardOpenResult(open ? bytes(str(card, "atr")) : null, open ? CardStatus.SUCCESS : CardStatus.NO_CARD));
                break;
            case 2: // close
                open = false;
                reply.writeNoException();
                break;
            case 3: { // sendApdu(apdu, bufferSize, closeAfterResponse)
                byte[] apdu = data.createByteArray();
                int bufferSize = data.readInt();
                boolean closeAfterResponse = data.readInt() != 0;
                ApduResponse response;
                if (card == null || !open) {
                    response = new ApduResponse(null, card == null ? CardStatus.NO_CARD : CardStatus.CARD_NOT_OPEN);
                } else {
                    JSONObject apdus = card.optJSONObject("apdus");
                    byte[] answer = bytes(apdus == null ? INS_NOT_SUPPORTED : apdus.optString(hex(apdu), INS_NOT_SUPPORTED));
                    response = answer.length > bufferSize ? new ApduResponse(null, CardStatus.BUFFER_TOO_SMALL)
                            : new ApduResponse(answer, CardStatus.SUCCESS);
                    open = !closeAfterResponse;
                }
                reply(reply, response);
                break;
            }
            case 4: // readUid
                reply(reply, card == null ? noCard : new CardReadResult(str(card, "uid"), null, null, CardStatus.SUCCESS, null));
                break;
            case 5: { // readEidData(isoCountryCode)
                String country = data.readString();
                JSONObject eid = card == null ? null : card.optJSONObject("eid");
                if (card == null) {
                    reply(reply, noCard);
                } else if (eid == null || !String.valueOf(str(eid, "country")).equalsIgnoreCase(country)) {
                    reply(reply, new CardReadResult(str(card, "uid"), null, null, CardStatus.NOT_SUPPORTED,
                            "No " + country + " eID on the card"));
                } else {
                    JSONObject address = eid.optJSONObject("address");
                    JSONObject validity = eid.optJSONObject("validity");
                    EidData identity = new EidData(str(eid, "firstName"), str(eid, "lastName"), str(eid, "birthDate"),
                            str(eid, "nationality"), str(eid, "cardNumber"), str(eid, "nationalRegisterNumber"),
                            str(eid, "gender"), str(eid, "placeOfBirth"), address == null ? null
                            : new EidAddress(str(address, "streetAndNumber"), str(address, "postalCode"), str(address, "city")),
                            bytes(str(eid, "picture")), validity == null ? null
                            : new ValidityDate(str(validity, "start"), str(validity, "end")));
                    reply(reply, new CardReadResult(str(card, "uid"), null, identity, CardStatus.SUCCESS, null));
                }
                break;
            }
        }
        return true;
    }
}
