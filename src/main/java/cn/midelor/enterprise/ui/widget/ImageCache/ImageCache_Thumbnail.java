/*
 * Holds one shared thumbnail cache, created lazily on the first getInstance call; synchronized
 * ensures that concurrent first calls still create only one.
 */
package cn.midelor.enterprise.ui.widget.ImageCache;

import android.content.Context;

/**
 * <b>功能：</b>缩略图的内存缓存（全局一个）<br/>
 */
public class ImageCache_Thumbnail extends ImageCache
{
    private static ImageCache_Thumbnail instance;

    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageCache_Thumbnail();
        }
        return instance;
    }
}
