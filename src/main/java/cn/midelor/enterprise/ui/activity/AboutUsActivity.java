/*
 * Shows the app's version name with a fixed title. The version comes from AppHelper.getVerName and
 * is formatted into the aboutus_version string. Other screens open this page through
 * startActivity.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.utils.AppHelper;

/**
 * 关于我们：应用名称和版本
 */
public class AboutUsActivity extends TemplateActivity
{
    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView version = getViewById(R.id.about_us_version);
        // The version name is passed as the format argument of the aboutus_version string
        // resource.
        version.setText(getString(R.string.aboutus_version, AppHelper.getVerName(this)));
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.aboutus_title);
    }
}
