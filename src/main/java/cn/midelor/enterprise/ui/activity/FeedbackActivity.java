/*
 * Sends trimmed feedback text through UserManager.feedback and shows a loading dialog during the
 * request. Empty input is rejected locally with a toast. A true result shows a success toast and
 * closes the screen; errors are shown as toasts and the screen stays open with the text intact.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;

/**
 * 意见反馈：把输入的文字发给服务器
 */
public class FeedbackActivity extends TemplateActivity
{
    private EditText content;
    
    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        content = getViewById(R.id.feedback_content);
        getViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send();
            }
        });
    }
    
    private void send()
    {
        // Trimmed first, so input of only whitespace reaches the empty check as an empty string.
        String text = content.getText().toString().trim();
        if (isAbsoluteNullStr(text))
        {
            showToastInfo(R.string.feedbackact_empty);
            return;
        }
        UserManager.feedback(text, new UINotifyListener<Boolean>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                showLoading(false, R.string.tx_confirm_loading);
            }
            
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                // onError is moved to the UI thread before it touches the dialog and the toast.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismissLoading();
                        if (object != null)
                        {
                            showToastInfo(object.toString());
                        }
                    }
                });
            }
            
            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                // Both onError and onSucceed dismiss the loading dialog, so it closes whether the
                // request fails or succeeds.
                dismissLoading();
                // A null or false result neither shows a toast nor finishes the screen.
                if (result != null && result)
                {
                    showToastInfo(R.string.feedbackact_succ);
                    finish();
                }
            }
        });
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.feedbackact_title);
    }
}
