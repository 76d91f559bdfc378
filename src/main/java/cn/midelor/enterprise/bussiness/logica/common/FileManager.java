/*
 * Downloads an image with HttpURLConnection inside ThreadHelper.executeWithCallback and decodes it
 * into a Bitmap for the listener. Exceptions are not caught here and propagate out of execute.
 */
package cn.midelor.enterprise.bussiness.logica.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（图片）
 */
public class FileManager {
    /** 连接、读取超时（毫秒） **/
    private static final int TIMEOUT = 15000;

    private static FileManager instance;

    /**
     * Lazily created, and it holds no state, so the single instance only groups the download call.
     */
    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private FileManager() {
    }

    /**
     * 在后台线程下载图片；下载失败时 onError 收到异常信息
     */
    public void loadImg(final String url, final UINotifyListener<Bitmap> listener) {
        ThreadHelper.executeWithCallback(new Executable<Bitmap>() {
            @Override
            public Bitmap execute() throws Exception {
                // openConnection does not connect yet. The timeouts below therefore apply when
                // getInputStream connects and while it reads.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // 15000 ms is applied to the connect and to each read separately, so a slow
                // download can take longer than 15 s in total.
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                try {
                    InputStream in = conn.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode, so the listener can
                        // receive a null Bitmap without any error.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // The nested finally blocks close the stream first and then disconnect, on
                        // every path including a decode failure.
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
        }, listener);
    }
}
