package cn.midelor.enterprise.ui.widget.ImageCache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * <b>功能：</b>内存图片缓存<br/>
 */
public class ImageCache
{
    private final LruCache<String, Bitmap> cache;

    protected ImageCache(int maxBytes)
    {
        cache = new LruCache<String, Bitmap>(maxBytes)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key)
    {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap)
    {
        if (key != null && bitmap != null)
        {
            cache.put(key, bitmap);
        }
    }
}
