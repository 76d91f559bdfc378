/*
 * Wraps each subclass layout inside activity_template, below a TitleBar, and configures that bar
 * through setupTitleBar every time setContentView(int) is called. titleBar is null until
 * setContentView(int) has run.
 */
package cn.midelor.enterprise.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.ui.widget.TitleBar;

/**
 * <b>功能：</b>带标题栏的页面的基类<br/>
 * setContentView(int) 把页面的布局放进模板布局（template_layout：上面是标题栏，下面是内容），
 * 然后调用 setupTitleBar()；子类重写 setupTitleBar() 设置标题和按钮，先调用 super。
 */
public class TemplateActivity extends BaseActivity
{
    protected TitleBar titleBar;

    @Override
    public void setContentView(int layoutResID)
    {
        View template = getLayoutInflater().inflate(R.layout.activity_template, null);
        ViewGroup content = (ViewGroup)template.findViewById(R.id.templateContent);
        // attachToRoot is true, so the page's views go into templateContent rather than replacing
        // the template.
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(template);
        titleBar = (TitleBar)template.findViewById(R.id.titleBar);
        // titleBar is assigned before this call so that overriding setupTitleBar methods can use
        // it.
        setupTitleBar();
    }

    /**
     * 显示标题栏；左边按钮默认关闭本页面（子类可设置自己的 OnTitleBarClickListener）
     */
    protected void setupTitleBar()
    {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnTitleBarClickListener(null);
    }
}
