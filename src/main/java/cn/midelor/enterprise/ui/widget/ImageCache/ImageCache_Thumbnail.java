package cn.midelor.enterprise.ui.widget.ImageCache;

import android.content.Context;

/**
 * <b>功能：</b>缩略图的内存缓存（全局一个）<br/>
 */
public class ImageCache_Thumbnail extends ImageCache
{
    private static ImageCache_Thumbnail instance;

    private ImageCache_Thumbnail()
    {
        // 取可用内存的 1/16
        super((int)Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE));
    }

    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageCache_Thumbnail();
        }
        return instance;
    }
}
