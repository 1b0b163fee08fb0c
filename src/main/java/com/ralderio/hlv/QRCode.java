/*
 * Builds a QR image from a vCard's text. from() captures the text, and withSize and withCharset
 * configure the encoding on the same object. bitmap() runs zxing's writer and paints its module
 * grid as black and white pixels.
 */
package com.ralderio.hlv;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a vCard's text as a QR code bitmap with zxing.
 */
public class QRCode {
    private final String text;
    private int width, height;
    /**
     * Encode hints handed to zxing on every bitmap call; the map stays empty unless withCharset
     * was called.
     */
    private final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);

    private QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(VCard vcard) {
        return new QRCode(vcard.toString());
    }

    /**
     * Must be called before bitmap, because the encode request, the pixel array and the bitmap all
     * use these sizes.
     */
    public QRCode withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QRCode withCharset(String charset) {
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        return this;
    }

    /**
     * Returns null when the text does not fit in a QR code.
     */
    public Bitmap bitmap() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row. For width 200, the module at x 3, y 1 lands at index 1
            // * 200 + 3 = 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
