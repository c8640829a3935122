/*
 * Round-trips the service contracts' models through real Parcels under Robolectric. Each test
 * builds a Proxy over a local Binder whose onTransact plays the service: it decodes the arguments
 * the Proxy wrote and writes a reply that the Proxy reads back. remote supplies that Binder,
 * answer writes a nullable Parcelable result, and small helpers pair each contract's Stub with its
 * descriptor. Decoded arguments are kept in arrays, because the lambdas can only assign into
 * effectively final locals. Models are compared by equals, or by toString where equals is looser
 * or compares arrays by reference.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.chipcardreader.ChipCardReaderService;
import app.featurecheck.FeatureCheckService;
import app.model.ActiveNetwork;
import app.model.Apn;
import app.model.ApnResult;
import app.model.BatteryStatus;
import app.model.CpuStats;
import app.model.DeviceInfo;
import app.model.ExtendedPrinterStatus;
import app.model.Feature;
import app.model.ImageProperties;
import app.model.ImageSource;
import app.model.NetworkInfo;
import app.model.NetworkInfo2;
import app.model.NetworkInterface;
import app.model.PrintBarcodeObject;
import app.model.PrintBarcodeProperties;
import app.model.PrintEmptyLines;
import app.model.PrintImageObject;
import app.model.PrintLeftRightObject;
import app.model.PrintLineObject;
import app.model.PrintLineProperties;
import app.model.PrintListOfLines;
import app.model.PrintObject;
import app.model.PrintResult;
import app.model.PrinterStatus;
import app.model.Storage;
import app.model.StorageInfo;
import app.model.StorageUnit;
import app.nfc.NfcReaderService;
import app.printer.PrinterService;
import app.security.SecurityService;
import app.zentalin.ZentaLinService;

import eid.model.ApduResponse;
import eid.model.CardOpenResult;
import eid.model.CardReadResult;
import eid.model.CardReadResultMifareSector;
import eid.model.CardStatus;
import eid.model.EidAddress;
import eid.model.EidData;
import eid.model.MifareBlockData;
import eid.model.MifareSectorData;
import eid.model.MifareSectorRequest;
import eid.model.ValidityDate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every model crossing a real Parcel through the service contracts' Proxies: arguments as the
 * service decodes them, results as the Proxy reads them back, nulls and presence flags included.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceContractsTest {
    /**
     * Common prefix of every descriptor; remote appends the contract's own name.
     */
    private static final String AIDL = "com.worldline.smartposapi.core.aidl.";

    /** A remote service: checks the Proxy's token, then reads the call and writes the reply with `service`. */
    private static IBinder remote(String descriptor, BiConsumer<Parcel, Parcel> service) {
        // A plain Binder has no local interface attached, so Stub.asInterface returns its Proxy
        // and every call really goes through Parcels.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws when the Proxy wrote a different interface token, which fails the call.
                data.enforceInterface(AIDL + descriptor);
                // Written before the service's payload because the Proxy reads the exception
                // header first.
                reply.writeNoException();
                service.accept(data, reply);
                return true;
            }
        };
    }

    /**
     * Follows the AIDL layout of a nullable Parcelable result: a 0 flag alone for null, otherwise
     * 1 followed by the body.
     */
    private static BiConsumer<Parcel, Parcel> answer(Parcelable value) {
        return (data, reply) -> {
            reply.writeInt(value == null ? 0 : 1);
            if (value != null) {
                value.writeToParcel(reply, 0);
            }
        };
    }

    private static ZentaLinService zentaLin(BiConsumer<Parcel, Parcel> service) {
        return ZentaLinService.Stub.asInterface(remote("zentalin.IZentaLinService", service));
    }

    private static PrinterService printer(BiConsumer<Parcel, Parcel> service) {
        return PrinterService.Stub.asInterface(remote("printer.IPrinterService", service));
    }

    private static NfcReaderService nfc(BiConsumer<Parcel, Parcel> service) {
        return NfcReaderService.Stub.asInterface(remote("nfc.INfcReaderService", service));
    }

    private static ChipCardReaderService chip(BiConsumer<Parcel, Parcel> service) {
        return ChipCardReaderService.Stub.asInterface(remote("chipcardreader.IChipCardReaderService", service));
    }

    @Test
    public void deviceInformationModels() throws Exception {
        BatteryStatus battery = new BatteryStatus(true, 55.5f);
        assertEquals(battery, zentaLin(answer(battery)).getBatteryStatus());
        // A 0 flag makes the Proxy return null.
        assertNull(zentaLin(answer(null)).getBatteryStatus());
        CpuStats cpu = new CpuStats(3600, 120, 12.5f);
        assertEquals(cpu, zentaLin(answer(cpu)).getCpuStats());
        assertEquals(DeviceInfo.DEVELOPMENT, zentaLin(answer(DeviceInfo.DEVELOPMENT)).getDeviceInfo());
        StorageInfo storage = new StorageInfo(Arrays.asList(new Storage("RAM", 8, 3, 5, 1, 2, StorageUnit.GB),
                new Storage(null, 0, 0, 0, 0, 0, StorageUnit.B)));
        assertEquals(storage, zentaLin(answer(storage)).getStorageInfo());
        NetworkInfo network = new NetworkInfo(new ActiveNetwork("ssid", "wlan0", "192.0.2.5", "255.255.255.0", "192.0.2.1", null),
                Arrays.asList(new NetworkInterface("wlan0", "A4:01", true, null)),
                Arrays.asList(new NetworkInterface(null, "A4:02", false, "192.0.2.6")));
        assertEquals(network, zentaLin(answer(network)).getNetworkInfo());
        NetworkInfo inactive = new NetworkInfo(null, Collections.emptyList(), Collections.emptyList());
        assertEquals(inactive, zentaLin(answer(inactive)).getNetworkInfo());

        // Apn.equals looks at the carrier only, so the APNs are compared by their text.
        Apn apn = new Apn("Proximus", "internet", "u", "p", "srv", "PAP", "default", "206", null);
        List<NetworkInfo2> slots = Arrays.asList(new NetworkInfo2("0", "3569", Arrays.asList(apn, apn)),
                new NetworkInfo2("1", null, Collections.emptyList()));
        // writeTypedList puts the count first, then each element behind its own presence flag, the
        // layout the Proxy's list reader expects.
        assertEquals(slots.toString(), zentaLin((data, reply) -> reply.writeTypedList(slots)).getNetworkInfos().toString());
        // Equal APNs hash alike: a set keeps one APN of a carrier.
        assertEquals(1, new HashSet<>(Arrays.asList(apn, new Apn("Proximus", "b.be", null, null, null, null, null, null, null))).size());
        // A null list is written as count -1 and comes back as null.
        assertNull(zentaLin((data, reply) -> reply.writeTypedList(null)).getNetworkInfos());

        Object[] sent = new Object[2];
        BiConsumer<Parcel, Parcel> apnService = (data, reply) -> {
            sent[0] = data.readString();
            // The Apn arrives behind a presence flag. The reply is UPDATED only when an Apn was
            // present, so a null Apn yields a null result.
            sent[1] = data.readInt() != 0 ? Apn.CREATOR.createFromParcel(data) : null;
            answer(sent[1] == null ? null : ApnResult.UPDATED).accept(data, reply);
        };
        assertEquals(ApnResult.UPDATED, zentaLin(apnService).updateApn("1", apn));
        assertEquals(Arrays.asList("1", apn.toString()), Arrays.asList(sent[0], sent[1].toString()));
        assertNull(zentaLin(apnService).addApn(null, null));
        // A null string and a null Parcelable both arrive as null, not as empty values.
        assertEquals(Arrays.asList(null, null), Arrays.asList(sent));
    }

    @Test
    public void printObjectsTravelUnderTheirTypeTags() throws Exception {
        // Each print object kind appears, several also with nulls in their nullable slots, so the
        // writers and readers run through their null branches too.
        List<PrintObject> document = Arrays.asList(
                new PrintLineObject("a", new PrintLineProperties(24, "mono", "CENTER", true, false, null)),
                new PrintLineObject(null, null),
                new PrintListOfLines(Arrays.asList(new PrintLineObject("b", null),
                        new PrintLineObject("c", new PrintLineProperties(null, null, null, null, null, null)))),
                new PrintListOfLines(Collections.emptyList()),
                new PrintLeftRightObject(new PrintLineObject("l", null),
                        new PrintLineObject("r", new PrintLineProperties(12, null, "RIGHT", null, true, false))),
                new PrintImageObject(new ImageSource("/logo.png", null, new byte[] {1, 2}), new ImageProperties(1, null, 3, 0, null)),
                new PrintImageObject(new ImageSource(null, "content://x", null), null),
                new PrintImageObject(null, null),
                new PrintEmptyLines(2, 30),
                new PrintBarcodeObject("42", "EAN_13", new PrintBarcodeProperties(1, 2, null, 4, 5)),
                new PrintBarcodeObject(null, null, null));
        Object[] sent = new Object[1];
        PrintResult printed = new PrintResult(PrinterStatus.BUSY, null);
        assertEquals(printed, printer((data, reply) -> {
            // The base CREATOR rebuilds the whole mixed list, picking each element's subclass from
            // the type tag that element wrote.
            sent[0] = data.createTypedArrayList(PrintObject.CREATOR);
            answer(printed).accept(data, reply);
        }).print(document));
        assertEquals(document, sent[0]);

        assertEquals(40, printer((data, reply) -> {
            sent[0] = data.readInt() != 0 ? PrintLineObject.CREATOR.createFromParcel(data) : null;
            // A plain int result follows the exception header with no presence flag.
            reply.writeInt(40);
        }).getMaxCharactersPerLine(new PrintLineObject("x", new PrintLineProperties(16, null, null, false, null, true))));
        assertEquals(new PrintLineObject("x", new PrintLineProperties(16, null, null, false, null, true)), sent[0]);
        ExtendedPrinterStatus status = new ExtendedPrinterStatus(PrinterStatus.OVERHEATED, 7);
        assertEquals(status, printer(answer(status)).getExtendedStatus());

        Parcel parcel = Parcel.obtain();
        // A tag that names no print object kind, so the creator below has no subclass to choose.
        parcel.writeString("PrintSignature");
        // Rewinds to the start so the creator reads what was just written.
        parcel.setDataPosition(0);
        assertThrows(IllegalArgumentException.class, () -> PrintObject.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void cardModels() throws Exception {
        // Models holding byte arrays compare them by reference, so those are compared by their text.
        EidData eid = new EidData("Anna", "Peeters", "1988-04-12", "Belgian", "592", "880412", "F", "Gent",
                new EidAddress("Kouter 12", "9000", null), new byte[] {1, 2, 3}, new ValidityDate("2021-06-01", null));
        Object[] sent = new Object[3];
        // The three results cover a full read, an all-null eID record with an error text, and no
        // card at all.
        for (CardReadResult result : Arrays.asList(new CardReadResult("53C4", null, eid, CardStatus.SUCCESS, null),
                new CardReadResult(null, "data", new EidData(null, null, null, null, null, null, null, null, null, null, null),
                        CardStatus.NOT_SUPPORTED, "no eID"),
                new CardReadResult(null, null, null, CardStatus.NO_CARD, null))) {
            assertEquals(result.toString(), chip((data, reply) -> {
                // readEidData sends its one argument as a string.
                sent[0] = data.readString();
                answer(result).accept(data, reply);
            }).readEidData("BE").toString());
            assertEquals("BE", sent[0]);
        }

        MifareSectorRequest request = new MifareSectorRequest(Arrays.asList(new MifareSectorData(1, "A0A1", null,
                Arrays.asList(new MifareBlockData(4, "00FF"), new MifareBlockData(5, null))),
                new MifareSectorData(2, null, "B0B1", Collections.emptyList())), true);
        // Answers an authentication failure when no request arrived; otherwise it echoes the
        // request's sectors with success.
        BiConsumer<Parcel, Parcel> sectorService = (data, reply) -> {
            sent[0] = data.readInt() != 0 ? MifareSectorRequest.CREATOR.createFromParcel(data) : null;
            answer(sent[0] == null ? new CardReadResultMifareSector(null, null, CardStatus.AUTHENTICATION_FAILED, "key")
                    : new CardReadResultMifareSector(request.mifareSectors, "04A2", CardStatus.SUCCESS, null)).accept(data, reply);
        };
        assertEquals(new CardReadResultMifareSector(request.mifareSectors, "04A2", CardStatus.SUCCESS, null),
                nfc(sectorService).readMifareSectors(request));
        assertEquals(request, sent[0]);
        assertEquals(new CardReadResultMifareSector(null, null, CardStatus.AUTHENTICATION_FAILED, "key"),
                nfc(sectorService).readMifareSectors(null));
        CardReadResult written = new CardReadResult("04A2", "points=1", null, CardStatus.SUCCESS, null);
        assertEquals(written, nfc((data, reply) -> {
            sent[0] = data.readString();
            sent[1] = data.readString();
            answer(written).accept(data, reply);
        }).writeNfcData(null, "points=1"));
        // The null first argument travelled as null, not as an empty string.
        assertEquals(Arrays.asList(null, "points=1"), Arrays.asList(sent[0], sent[1]));

        CardOpenResult open = new CardOpenResult(new byte[] {0x3B, 0x00}, CardStatus.SUCCESS);
        assertEquals(open.toString(), chip((data, reply) -> {
            // 5000000000 exceeds the int maximum 2147483647, so matching it shows the timeout
            // travels as a full long.
            sent[0] = data.readLong();
            answer(open).accept(data, reply);
        }).open(5000000000L).toString());
        assertEquals(5000000000L, sent[0]);
        // The second response has neither bytes nor a status.
        for (ApduResponse response : Arrays.asList(new ApduResponse(new byte[] {(byte) 0x90, 0}, CardStatus.SUCCESS),
                new ApduResponse(null, null))) {
            assertEquals(response.toString(), chip((data, reply) -> {
                // The arguments arrive as a byte array, an int, then the boolean as an int (1 for
                // true). 0xA4 is 164, which a signed byte shows as 164 - 256 = -92.
                sent[0] = Arrays.toString(data.createByteArray());
                sent[1] = data.readInt();
                sent[2] = data.readInt();
                answer(response).accept(data, reply);
            }).sendApdu(new byte[] {0, (byte) 0xA4}, 255, true).toString());
            assertEquals(Arrays.asList("[0, -92]", 255, 1), Arrays.asList(sent));
        }
    }

    @Test
    public void featureAndCipherLists() throws Exception {
        List<Feature> features = Arrays.asList(Feature.NFC, Feature.PRINTER);
        assertEquals(features, FeatureCheckService.Stub.asInterface(remote("featurecheck.IFeatureCheckService",
                (data, reply) -> reply.writeTypedList(features))).getFeatures());
        Object[] asked = new Object[1];
        assertTrue(FeatureCheckService.Stub.asInterface(remote("featurecheck.IFeatureCheckService", (data, reply) -> {
            // One Feature argument arrives behind a presence flag; the raw reply int 1 reads back
            // as true.
            asked[0] = data.readInt() != 0 ? Feature.CREATOR.createFromParcel(data) : null;
            reply.writeInt(1);
        })).isFeatureAvailable(Feature.CHIP_CARD_READER));
        assertEquals(Feature.CHIP_CARD_READER, asked[0]);
        // writeStringList keeps a null element as null.
        assertEquals(Arrays.asList("AES-256-GCM", null), SecurityService.Stub.asInterface(remote("security.ISecurityService",
                (data, reply) -> reply.writeStringList(Arrays.asList("AES-256-GCM", null)))).getSupportedCiphers());
    }
}
