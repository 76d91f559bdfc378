/*
 * Shows the code from the "code" extra as a one-dimensional barcode image, with the same text
 * beneath it.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.utils.CreateOneDiCodeUtil;

/**
 * 大图显示一维码（订单号）及其文字
 */
public class OneDiCodeActivity extends TemplateActivity
{
    public static void startActivity(Context context, String code)
    {
        Intent it = new Intent();
        it.setClass(context, OneDiCodeActivity.class);
        it.putExtra("code", code);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_di_code);
        titleBar.setTitle(R.string.one_di_code_title);
        String code = getIntent().getStringExtra("code");
        // Example: a screen 1080 pixels wide gives 1080 * 9 / 10 = 972 pixels wide, and the next
        // line makes the image 972 / 3 = 324 pixels high. Integer division drops any remainder.
        int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        ImageView ivCode = getViewById(R.id.one_di_code_img);
        // The bitmap is generated once, when the activity is created, at the size worked out
        // above.
        ivCode.setImageBitmap(CreateOneDiCodeUtil.createCode(code, width, width / 3));
        TextView tvCode = getViewById(R.id.one_di_code_text);
        tvCode.setText(code);
    }
}
