package com.garrolia.helpers.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;

/**
 * Builds a receipt in Star raster mode: the commands that open and close a raster document, and
 * text drawn into a one-bit image sent as raster lines ("b n1 n2 d1..dk", one dot row each).
 * Settings are sent as ESC * r &lt;letter&gt; n NUL, where n is written in decimal ASCII digits.
 */
public class RasterDocument {

    /** Printable width of an 80 mm printer, in dots. */
    private static final int PRINTER_WIDTH = 576;
    /** Dots per inch of the printer, to turn a text size in points into dots. */
    private static final float PRINTER_DPI = 203;

    /** Print quality / speed (ESC * r Q n NUL). */
    public enum RasSpeed {
        Medium(1);

        final int code;

        RasSpeed(int code) {
            this.code = code;
        }
    }

    /** What the printer does at the end of a page (ESC * r F n NUL) or document (ESC * r E n NUL). */
    public enum RasPageEndMode {
        FeedAndFullCut(9);

        final int code;

        RasPageEndMode(int code) {
            this.code = code;
        }
    }

    /** Top margin (ESC * r T n NUL). */
    public enum RasTopMargin {
        Standard(2);

        final int code;

        RasTopMargin(int code) {
            this.code = code;
        }
    }

    private final RasSpeed mSpeed;
    private final RasPageEndMode mPageEndMode;
    private final RasPageEndMode mDocumentEndMode;
    private final RasTopMargin mTopMargin;
    private final int mPageLength;
    private final int mLeftMargin;
    private final int mRightMargin;

    /**
     * @param pageEndMode     FF mode, run at each page end (ESC FF NUL)
     * @param documentEndMode EOT mode, run at the document end (ESC FF EOT)
     * @param pageLength      page length (ESC * r P n NUL), 0 for continuous paper
     * @param leftMargin      left margin in units of 8 dots
     * @param rightMargin     right margin in units of 8 dots
     */
    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode,
                          RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
        mSpeed = speed;
        mPageEndMode = pageEndMode;
        mDocumentEndMode = documentEndMode;
        mTopMargin = topMargin;
        mPageLength = pageLength;
        mLeftMargin = leftMargin;
        mRightMargin = rightMargin;
    }

    /** Enters raster mode (ESC * r A) and sends the document settings. */
    public byte[] BeginDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "\u001b*rA");
        write(out, setting("Q", mSpeed.code));
        write(out, setting("F", mPageEndMode.code));
        write(out, setting("E", mDocumentEndMode.code));
        write(out, setting("T", mTopMargin.code));
        write(out, setting("P", mPageLength));
        write(out, setting("ml", mLeftMargin));
        write(out, setting("mr", mRightMargin));
        return out.toByteArray();
    }

    /** Runs the EOT mode (ESC FF EOT: feed and cut), then quits raster mode (ESC * r B). */
    public byte[] EndDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "\u001b\u000c\u0004");
        write(out, "\u001b*rB");
        return out.toByteArray();
    }

    /**
     * Draws the text (lines broken at CR LF or LF, long lines wrapped) black on white across the
     * printer's width, turned by rotation degrees, and returns it as raster lines.
     *
     * @param textSize text size in points
     */
    public static byte[] createRasterCommand(String text, int textSize, int rotation) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize * PRINTER_DPI / 72);
        StaticLayout layout = new StaticLayout(text.replace("\r\n", "\n"), paint, PRINTER_WIDTH,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        Bitmap image = Bitmap.createBitmap(PRINTER_WIDTH, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
        }

        int width = image.getWidth();
        int bytesPerLine = (width + 7) / 8;
        int[] row = new int[width];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < image.getHeight(); y++) {
            image.getPixels(row, 0, width, 0, y, width, 1);
            byte[] line = new byte[bytesPerLine];
            for (int x = 0; x < width; x++) {
                // A dot is printed where the pixel is dark; transparent corners of a rotated image stay blank.
                int c = row[x];
                if (Color.alpha(c) >= 128 && Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 128) {
                    line[x / 8] |= 0x80 >> (x % 8);
                }
            }
            out.write('b');
            out.write(bytesPerLine % 256);
            out.write(bytesPerLine / 256);
            out.write(line, 0, bytesPerLine);
        }
        image.recycle();
        return out.toByteArray();
    }

    private static String setting(String command, int n) {
        return "\u001b*r" + command + n + "\u0000";
    }

    private static void write(ByteArrayOutputStream out, String command) {
        for (int i = 0; i < command.length(); i++) {
            out.write(command.charAt(i));
        }
    }
}
