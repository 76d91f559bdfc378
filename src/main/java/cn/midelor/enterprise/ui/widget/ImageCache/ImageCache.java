/*
 * Empty base type; the protected constructor limits creation to subclasses and this package.
 */
package cn.midelor.enterprise.ui.widget.ImageCache;

/**
 * <b>功能：</b>内存图片缓存<br/>
 */
public class ImageCache
{
    protected ImageCache()
    {
    }
}
