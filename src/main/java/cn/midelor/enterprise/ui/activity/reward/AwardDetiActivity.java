/*
 * Shows a web page whose URL comes from the url extra. JavaScript is enabled, and a plain
 * WebViewClient makes links that are followed load in this WebView instead of handing them to
 * another app.
 */
package cn.midelor.enterprise.ui.activity.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.ui.activity.TemplateActivity;

/**
 * 活动详情（网页）
 */
public class AwardDetiActivity extends TemplateActivity
{
    public static void startActivity(Context context, String url)
    {
        Intent it = new Intent();
        it.setClass(context, AwardDetiActivity.class);
        it.putExtra("url", url);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_deti);
        titleBar.setTitle(R.string.award_deti_title);
        WebView webView = getViewById(R.id.award_deti_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // The URL is passed to loadUrl exactly as the caller supplied it.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
