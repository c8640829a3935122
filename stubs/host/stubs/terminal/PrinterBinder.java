// Stand-in for the terminal's receipt printer service: the device file's "printer" (status, paper
// width in dots, default font size). print renders the document as text lines on stdout, one
// receipt per call, when the status is OK.
package stubs.terminal;

import static stubs.terminal.TerminalServices.reply;

import android.os.Binder;
import android.os.Parcel;

import app.model.ExtendedPrinterStatus;
import app.model.PrintBarcodeObject;
import app.model.PrintEmptyLines;
import app.model.PrintImageObject;
import app.model.PrintLeftRightObject;
import app.model.PrintLineObject;
import app.model.PrintListOfLines;
import app.model.PrintObject;
import app.model.PrintResult;
import app.model.PrinterStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class PrinterBinder extends Binder {
    private static final String DESCRIPTOR = "com.worldline.smartposapi.core.aidl.printer.IPrinterService";
    private final JSONObject printer;
    private int receipts;

    PrinterBinder(JSONObject terminal) {
        JSONObject printer = terminal.optJSONObject("printer");
        this.printer = printer == null ? new JSONObject() : printer;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        PrinterStatus status = PrinterStatus.valueOf(printer.optString("status", "OK"));
        switch (code) {
            case 1: { // print(List<PrintObject>)
                data.enforceInterface(DESCRIPTOR);
                List<PrintObject> objects = data.createTypedArrayList(PrintObject.CREATOR);
                if (status != PrinterStatus.OK) {
                    reply(reply, new PrintResult(status, "Not printed: printer is " + status));
                    return true;
                }
                List<String> lines = new ArrayList<>();
                for (PrintObject object : objects) {
                    render(object, lines);
                }
                receipts++;
                int width = columns(null);
                System.out.println("+" + "-".repeat(width) + "+ receipt " + receipts);
                for (String line : lines) {
                    System.out.println("|" + line + " ".repeat(Math.max(0, width - line.length())) + "|");
                }
                System.out.println("+" + "-".repeat(width) + "+");
                reply(reply, new PrintResult(status, "Printed " + objects.size() + " objects in " + lines.size() + " lines"));
                return true;
            }
            case 2: { // getMaxCharactersPerLine(PrintLineObject)
                data.enforceInterface(DESCRIPTOR);
                PrintLineObject line = data.readInt() != 0 ? PrintLineObject.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                reply.writeInt(columns(line));
                return true;
            }
            case 3: // getExtendedStatus
                data.enforceInterface(DESCRIPTOR);
                reply(reply, new ExtendedPrinterStatus(status, status.ordinal()));
                return true;
            default:
                return false;
        }
    }

    /** Characters per line: a character is half as wide as the font is high, in dots. */
    private int columns(PrintLineObject line) {
        Integer size = line == null || line.printLineProperties == null ? null : line.printLineProperties.fontSize;
        int fontSize = size == null ? printer.optInt("defaultFontSize", 24) : size;
        return printer.optInt("paperWidth", 384) * 2 / fontSize;
    }

    private void render(PrintObject object, List<String> lines) {
        int width = columns(null);
        if (object instanceof PrintLineObject) {
            PrintLineObject line = (PrintLineObject) object;
            add(lines, line.data == null ? "" : line.data, Math.min(width, columns(line)),
                    line.printLineProperties == null ? null : line.printLineProperties.textAlignment);
        } else if (object instanceof PrintListOfLines) {
            for (PrintLineObject line : ((PrintListOfLines) object).listOfLines) {
                render(line, lines);
            }
        } else if (object instanceof PrintLeftRightObject) {
            String left = String.valueOf(((PrintLeftRightObject) object).printLineObjectLeft.data);
            String right = String.valueOf(((PrintLeftRightObject) object).printLineObjectRight.data);
            lines.add(left + " ".repeat(Math.max(1, width - left.length() - right.length())) + right);
        } else if (object instanceof PrintEmptyLines) {
            for (int i = 0; i < ((PrintEmptyLines) object).amountOfEmptyLines; i++) {
                lines.add("");
            }
        } else if (object instanceof PrintBarcodeObject) {
            PrintBarcodeObject barcode = (PrintBarcodeObject) object;
            String size = barcode.printBarcodeProperties == null ? ""
                    : " " + barcode.printBarcodeProperties.barcodeWidth + "x" + barcode.printBarcodeProperties.barcodeHeight;
            add(lines, "[" + barcode.barcodeFormat + size + ": " + barcode.contents + "]", width, "CENTER");
        } else if (object instanceof PrintImageObject) {
            PrintImageObject image = (PrintImageObject) object;
            String source = image.imageSource == null ? "none" : image.imageSource.imagePath != null
                    ? image.imageSource.imagePath : image.imageSource.imageContentProviderUrl != null
                    ? image.imageSource.imageContentProviderUrl : image.imageSource.imageByteArray == null
                    ? "none" : image.imageSource.imageByteArray.length + " bytes";
            String size = image.imageProperties == null ? ""
                    : " " + image.imageProperties.imageWidth + "x" + image.imageProperties.imageHeight;
            add(lines, "[image" + size + ": " + source + "]", width, "CENTER");
        }
    }

    /** Adds text wrapped at columns characters, each part aligned LEFT (default), CENTER or RIGHT. */
    private void add(List<String> lines, String text, int columns, String align) {
        int width = columns(null);
        do {
            String part = text.substring(0, Math.min(columns, text.length()));
            text = text.substring(part.length());
            int pad = "CENTER".equalsIgnoreCase(align) ? (width - part.length()) / 2
                    : "RIGHT".equalsIgnoreCase(align) ? width - part.length() : 0;
            lines.add(" ".repeat(pad) + part);
        } while (!text.isEmpty());
    }
}
