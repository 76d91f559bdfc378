/*
 * Renders a laid-out View into an ARGB bitmap and writes it as a PNG into an app-specific pictures
 * directory, returning the file path or null. getPictureDir picks that directory and creates it if
 * needed.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class ImageUtil {
    /**
     * 把控件当前的样子画成图片，保存为 PNG
     * <p>
     * 保存在应用外部存储的 Pictures 目录（没有外部存储时为 files/pictures），文件名为 name + ".png"。
     *
     * @param name 文件名（不含扩展名）
     * @param view 要保存的控件，必须已经完成布局
     * @return 图片的绝对路径，失败时返回 null
     */
    public static String saveViewBitmapFile(String name, View view) {
        // An unmeasured view has size 0 and would make createBitmap throw, so it is rejected up
        // front.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            File dir = getPictureDir(view.getContext());
            // An existing file with the same name is overwritten; a null name gives "null.png".
            File file = new File(dir, name + ".png");
            out = new FileOutputStream(file);
            // The quality value of 100 is ignored for PNG, which is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.i(e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            // The bitmap is recycled on every path, including success, since only the path leaves
            // this method.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private static File getPictureDir(Context context) {
        // This returns null when shared storage is unavailable; files/pictures is the private
        // fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
