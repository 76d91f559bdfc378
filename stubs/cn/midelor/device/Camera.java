package cn.midelor.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the device's camera (there is no camera where the app runs here). CaptureActivity
 * takes its picture from here: the image file that the setting cameraPicture in
 * assets/config.properties names (a path relative to the working directory, or absolute). A run or
 * a test puts the picture of a code there; zxing decodes it for real.
 */
public class Camera {
    private static final String TAG = "Camera";

    /**
     * 拍一张照片：读 cameraPicture 指定的图片，没有设置、文件不存在或解不出图片时返回 null
     */
    public static Bitmap takePicture(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open("config.properties");
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "read config.properties failed: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        String path = properties.getProperty("cameraPicture", "").trim();
        if (path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        // 用 decodeStream 而不用 decodeFile：Robolectric 下 decodeFile 关闭文件时要反射 java.io.FileDescriptor
        InputStream picture = null;
        try {
            picture = new FileInputStream(path);
            return BitmapFactory.decodeStream(picture);
        } catch (IOException e) {
            Log.e(TAG, "read " + path + " failed: " + e);
            return null;
        } finally {
            if (picture != null) {
                try {
                    picture.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
