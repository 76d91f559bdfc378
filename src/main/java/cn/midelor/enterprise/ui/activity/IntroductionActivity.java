/*
 * Shows a static product introduction page with a back button. isLoginRequired returns false so
 * the page can open before the user signs in.
 */
package cn.midelor.enterprise.ui.activity;

import android.os.Bundle;

import cn.midelor.enterprise.R;

/**
 * 产品介绍（登录页的“产品介绍”打开），不需要登录
 */
public class IntroductionActivity extends TemplateActivity
{
    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setLeftButtonVisible(true);
        titleBar.setTitle(R.string.introduction_title);
    }
}
