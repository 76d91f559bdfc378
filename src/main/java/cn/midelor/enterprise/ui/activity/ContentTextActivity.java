/*
 * Opens a WebView screen whose title resource and URL come from the Intent extras that
 * startActivity sets.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.midelor.enterprise.R;

/**
 * 网页内容（常见问题等）：标题为 titleRes，内容为 url 的网页
 */
public class ContentTextActivity extends TemplateActivity
{
    public static void startActivity(Context context, String url, int titleRes)
    {
        Intent it = new Intent(context, ContentTextActivity.class);
        // The keys "url" and "titleRes" must match the ones onCreate reads.
        it.putExtra("url", url);
        it.putExtra("titleRes", titleRes);
        context.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_text);
        // A missing titleRes extra gives 0, which is passed straight to setTitle.
        titleBar.setTitle(getIntent().getIntExtra("titleRes", 0));
        WebView webView = getViewById(R.id.content_text_web);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
