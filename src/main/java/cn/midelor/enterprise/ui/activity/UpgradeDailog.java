/*
 * Downloads an APK on a background thread while showing progress as a percentage, then opens the
 * system installer. onStart starts the download only once. The worker loop reads the volatile
 * canceled flag that the cancel button sets, and posts percentage changes through a main-looper
 * handler. ThreadHelper passes the Boolean result or the error to the UINotifyListener. A true
 * result installs and dismisses; an error shows a toast and dismisses unless the user had
 * cancelled.
 */
package cn.midelor.enterprise.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.UpgradeInfo;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.utils.FileUtils;
import cn.midelor.enterprise.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级下载对话框：显示时开始下载新版本安装包并显示进度，下载完成后打开安装界面。
 * <p>
 * 地址取 UpgradeInfo.url，为空时用 ApiConstant.DOWNLOAD_APP_URL + ApiConstant.APK_NAME；
 * 保存到 FileUtils.defaultDownloadPath + ApiConstant.APK_NAME（下次启动时 WelcomeActivity 删除）。
 */
public class UpgradeDailog extends Dialog
{
    private static final String TAG = UpgradeDailog.class.getSimpleName();
    
    /**
     * 取消下载的回调
     */
    public interface UpdateListener
    {
        void cancel();
    }
    
    private UpgradeInfo info;
    
    /**
     * May be null. It is called only when the user cancels.
     */
    private UpdateListener listener;
    
    private ProgressBar progressBar;
    
    private TextView tvPercent;
    
    private Button btnCancel;
    
    /** 已开始下载（只下载一次） **/
    private boolean started = false;
    
    /** 用户取消了下载，后台线程看到后停止 **/
    private volatile boolean canceled = false;
    
    /**
     * Bound to the main looper, so setPercent posted from the worker runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    public UpgradeDailog(Context context, UpgradeInfo info, UpdateListener listener)
    {
        super(context);
        this.info = info;
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);
        // 只能用“取消下载”关闭
        setCancelable(false);
        progressBar = (ProgressBar)findViewById(R.id.upgrade_progress);
        tvPercent = (TextView)findViewById(R.id.upgrade_percent);
        btnCancel = (Button)findViewById(R.id.upgrade_cancel);
        setPercent(0);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is set before dismiss. The worker stops at its next loop check and
                // deletes the partial file.
                canceled = true;
                dismiss();
                if (listener != null)
                {
                    listener.cancel();
                }
            }
        });
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        if (!started)
        {
            started = true;
            download();
        }
    }
    
    private void setPercent(int percent)
    {
        progressBar.setProgress(percent);
        // The format string takes the percentage as its argument.
        tvPercent.setText(getContext().getString(R.string.upgrade_dialog_percent, percent));
    }
    
    /**
     * 在后台线程下载（结果 true 为下载完成，false 为已取消）；出错时提示并关闭
     */
    private void download()
    {
        // A null or empty info.url falls back to the default address.
        final String url = TextUtils.isEmpty(info.url) ? ApiConstant.DOWNLOAD_APP_URL + ApiConstant.APK_NAME : info.url;
        final File apkFile = new File(FileUtils.defaultDownloadPath + ApiConstant.APK_NAME);
        ThreadHelper.executeWithCallback(new Executable<Boolean>()
        {
            @Override
            public Boolean execute()
                throws Exception
            {
                HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
                // A connect timeout of 15 seconds and a read timeout of 30 seconds. Exceeding
                // either throws, which ends in onError.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                try
                {
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK)
                    {
                        // Any status other than 200 becomes an exception and reaches onError.
                        throw new IOException("HTTP " + code);
                    }
                    // getContentLength returns -1 when the length is unknown. In that case the
                    // total > 0 check skips all progress updates.
                    long total = conn.getContentLength();
                    long done = 0;
                    int lastPercent = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    try
                    {
                        byte[] buffer = new byte[8192];
                        int len;
                        while (!canceled && (len = in.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0)
                            {
                                // done * 100 is computed in long. For example, 3,000,000 of
                                // 12,000,000 bytes gives 25.
                                final int percent = (int)(done * 100 / total);
                                // A post is sent only when the whole percentage changes, so there
                                // are at most about 100 posts.
                                if (percent != lastPercent)
                                {
                                    lastPercent = percent;
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            setPercent(percent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    finally
                    {
                        // The finally block closes both streams even when a read or write fails.
                        // The connection is closed by the outer finally.
                        out.close();
                        in.close();
                    }
                    // Checked after the loop. A cancelled download deletes its partial file and
                    // returns false, so onSucceed does nothing.
                    if (canceled)
                    {
                        FileUtils.deleteFile(apkFile.getAbsolutePath());
                        return false;
                    }
                    return true;
                }
                finally
                {
                    conn.disconnect();
                }
            }
        }, new UINotifyListener<Boolean>()
        {
            @Override
            public void onError(Object object)
            {
                super.onError(object);
                Logger.i(TAG, "download failed " + object);
                // Errors that arrive after a cancel are only logged, because the dialog is already
                // dismissed.
                if (!canceled)
                {
                    Toast.makeText(getContext(), R.string.upgrade_dialog_fail, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
            
            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                if (result != null && result)
                {
                    // Set to 100 explicitly, since no progress was shown when the content length
                    // was unknown.
                    setPercent(100);
                    install(apkFile);
                    dismiss();
                }
            }
        });
    }
    
    /**
     * 打开系统安装界面
     */
    private void install(File apkFile)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the start succeed even when the dialog's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
