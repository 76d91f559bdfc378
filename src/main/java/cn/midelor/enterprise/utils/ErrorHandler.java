/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report to the app's
 * files directory, then hands the exception to whichever handler was installed before it.
 * getInstance gives the one shared object. init must run first, because the report file is found
 * through the stored context; delete removes the last report. A failure in saveReport never stops
 * the exception from reaching the previous handler or ending the process.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.midelor.enterprise.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * 崩溃处理：未捕获异常时把报告写到应用 files 目录下的 crash.log，再交给原来的处理器
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ErrorHandler";

    /** 崩溃报告文件名（files 目录下） **/
    public static final String REPORT_FILE = "crash.log";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ErrorHandler instance;

    private Context context;

    /** 安装前的默认处理器 **/
    private Thread.UncaughtExceptionHandler defaultHandler;

    private ErrorHandler() {
    }

    public static synchronized ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * 安装为默认的未捕获异常处理器；重复调用不会把自己当成原处理器
     */
    public void init(Context context) {
        // Keeping the application context avoids holding an Activity for the life of the process.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would record this handler as its own predecessor, and
        // the chain would call itself endlessly.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 删除上次留下的崩溃报告
     */
    public void delete() {
        File file = getReportFile(context != null ? context : MainApplication.getContext());
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Any failure while writing, even an Error, is only logged, so the chain below still
            // runs.
            saveReport(thread, ex);
        } catch (Throwable e) {
            Log.e(TAG, "save crash report failed", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler the process is killed directly, with exit code 10 as a
            // fallback.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private static File getReportFile(Context context) {
        // Before init there is no context, so no report is written or deleted.
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), REPORT_FILE);
    }

    private void saveReport(Thread thread, Throwable ex) throws Exception {
        File file = getReportFile(context);
        if (file == null) {
            return;
        }
        // FileOutputStream without append truncates the file, so it only ever holds the most
        // recent crash.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        try {
            writer.println("time: " + DateUtil.formatTime(System.currentTimeMillis()));
            writer.println("version: " + AppHelper.getVerName(context));
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
            writer.println("thread: " + thread.getName());
            writer.println();
            // The stack trace, including its causes, follows a blank line after the header lines.
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
        Log.e(TAG, "crash report saved to " + file.getAbsolutePath(), ex);
    }
}
