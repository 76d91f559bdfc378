/*
 * Returns the print directory under the app's private files directory, creating it and any missing
 * parents when it does not exist yet.
 */
package cn.midelor.enterprise.print;

import android.content.Context;

import java.io.File;

/**
 * 打印用的文件目录（小票 logo 和临时文件）
 */
public class FileUtils {
    /** 目录名 **/
    public static final String PRINT_DIR = "print";

    /**
     * 创建打印文件目录（应用私有目录下的 print），返回该目录
     */
    public File createFile(Context context) {
        File dir = new File(context.getFilesDir(), PRINT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
