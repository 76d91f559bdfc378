package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Stand-in for Afinal's image loader net.tsz.afinal.FinalBitmap (the Afinal library is not served
 * anywhere this build can reach). It hands on to Universal Image Loader 1.9.5: the shared
 * ImageLoader is initialised once, with the default configuration (its disk cache in the directory
 * given to configDiskCachePath, when one was given first), then display() loads the url into the
 * ImageView. Used by PayActivity, ShowQRcodeActivity, PayResultActivity, OrderDetailsActivity and
 * RefundRecordOrderDetailsActivity.
 */
public class FinalBitmap {
    private final Context context;

    private String diskCachePath;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FinalBitmap create(Context context) {
        // Makes a new object on every call, where Afinal's create keeps one shared instance.
        return new FinalBitmap(context);
    }

    /**
     * 图片磁盘缓存目录
     */
    public FinalBitmap configDiskCachePath(String path) {
        diskCachePath = path;
        return this;
    }

    /**
     * 把 url 的图片显示到 ImageView 上
     */
    public void display(View imageView, String url) {
        init();
        // Casts to ImageView, so any other View throws here; Afinal also shows images on other
        // views, as their background.
        ImageLoader.getInstance().displayImage(url, (ImageView) imageView);
    }

    private void init() {
        synchronized (FinalBitmap.class) {
            if (ImageLoader.getInstance().isInited()) {
                return;
            }
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            if (diskCachePath != null && diskCachePath.length() > 0) {
                File dir = new File(diskCachePath);
                dir.mkdirs();
                builder.diskCache(new UnlimitedDiskCache(dir));
            }
            ImageLoader.getInstance().init(builder.build());
        }
    }
}
