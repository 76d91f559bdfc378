package com.switfpass.pay.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the pay SDK's QR code maker (com.switfpass.pay, the maker's own SDK, which can't be
 * had), drawn with zxing's QRCodeWriter: error correction H (so the logo in the middle does not spoil
 * the code), UTF-8 text, a logo centred at about 1/5 of the width when logoRes != 0.
 * Used by ShowQRcodeActivity and StaticCodeActivity.
 */
public class MaxCardManager {
    private static MaxCardManager instance;

    private MaxCardManager() {
    }

    public static synchronized MaxCardManager getInstance() {
        if (instance == null) {
            instance = new MaxCardManager();
        }
        return instance;
    }

    /**
     * 生成二维码图片
     *
     * @param text    二维码内容
     * @param w       宽（像素）
     * @param h       高（像素）
     * @param logoRes 中间 logo 的 drawable，0 表示不加
     */
    public Bitmap create2DCode(Context context, String text, int w, int h, int logoRes) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (logoRes != 0) {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
            if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
                int logoW = width / 5;
                int logoH = logoW * logo.getHeight() / logo.getWidth();
                int left = (width - logoW) / 2;
                int top = (height - logoH) / 2;
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
            }
        }
        return bitmap;
    }
}
