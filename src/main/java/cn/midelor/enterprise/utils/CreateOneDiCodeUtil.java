/*
 * Draws a CODE_128 barcode for a text with ZXing and turns the resulting bit matrix into a
 * black-on-white Bitmap; bad arguments or encoding errors give null instead of an exception.
 */
package cn.midelor.enterprise.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.HashMap;
import java.util.Map;

/**
 * 一维码（CODE_128）生成
 */
public class CreateOneDiCodeUtil {
    /**
     * 生成条形码图片，黑条白底
     *
     * @param content 内容（订单号等 ASCII 文字）
     * @param width   宽（像素）
     * @param height  高（像素）
     * @return 条形码图片；内容为空或无法编码时返回 null
     */
    public static Bitmap createCode(String content, int width, int height) {
        // Empty content and non-positive sizes are rejected before the writer sees them.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // A margin of 0 makes the bars start at the left edge, with no quiet zone added by the
            // writer.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height, hints);
            // The sizes are read back from the matrix because the writer may widen it to fit all
            // modules, so the bitmap can be wider than requested.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // The fill is row-major: pixel (x, y) goes to index y*w + x, which matches
                    // setPixels with stride w.
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            // Characters CODE_128 cannot encode end up here; the error is logged at info level and
            // the caller gets null.
            Logger.i(e);
            return null;
        }
    }
}
