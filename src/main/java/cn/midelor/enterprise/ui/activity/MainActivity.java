/*
 * Hosts the four main tabs by starting each tab's activity through the LocalActivityManager and
 * placing its decor view into the content FrameLayout. showTab is the only way tabs switch: the
 * tab buttons, the tag given at creation and Handler message 2 all call it. currentTab remembers
 * the last tab shown so a tab with no page can restore the selection. onCreate also registers the
 * handler with HandlerManager under key 8, paired with unregistering in onDestroy, and starts the
 * heartbeat service. Key events go to the embedded page first.
 */
package cn.midelor.enterprise.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.service.HearbateService;
import cn.midelor.enterprise.utils.HandlerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后的主页：底部四个标签（收银台、账单、统计、我的），上面嵌入当前标签的页面。
 * <p>
 * 标签页通过 getLocalActivityManager() 嵌入，所以子页面 finish() 时整个主页一起关闭。
 */
public class MainActivity extends BaseActivity
{
    /** 收银台（默认） **/
    public static final int TAB_PAY = 0;
    
    /** 账单 **/
    public static final int TAB_ORDER = 1;
    
    /** 统计 **/
    public static final int TAB_TOTAL = 2;
    
    /** 我的 **/
    public static final int TAB_SETTING = 3;
    
    /**
     * 标签 -> 页面。页面加入构建后在下面登记一行，例如 TAB_ACTIVITIES.put(TAB_PAY, PayActivity.class)；
     * 依次是 PayActivity、OrderStreamNewActivity、TotalActivity、SettingActivity。没有登记的标签点了什么也不做。
     */
    private static final Map<Integer, Class<? extends Activity>> TAB_ACTIVITIES =
        new HashMap<Integer, Class<? extends Activity>>();
    
    /**
     * Keys must be the TAB_ constants, because showTab uses the same index for this map and for
     * TAB_IDS.
     */
    static
    {
        TAB_ACTIVITIES.put(TAB_PAY, PayActivity.class);
        TAB_ACTIVITIES.put(TAB_ORDER, OrderStreamNewActivity.class);
        TAB_ACTIVITIES.put(TAB_TOTAL, TotalActivity.class);
        TAB_ACTIVITIES.put(TAB_SETTING, SettingActivity.class);
    }
    
    /** 标签按钮，下标即标签 **/
    private static final int[] TAB_IDS = {R.id.main_tab_pay, R.id.main_tab_order, R.id.main_tab_total,
        R.id.main_tab_setting};
    
    private FrameLayout content;
    
    private RadioGroup tabGroup;
    
    /** 当前显示的标签 **/
    private int currentTab = TAB_PAY;
    
    /**
     * 打开主页；tag 放在 "registPromptStr" 中："SettingActivity" 打开“我的”，"OrderDetailsActivity" 打开“账单”，其他打开收银台
     */
    public static void startActivity(Context context, String tag)
    {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("registPromptStr", tag);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        content = getViewById(R.id.main_content);
        tabGroup = getViewById(R.id.main_tab_group);
        for (int i = 0; i < TAB_IDS.length; i++)
        {
            // Copied to a final local so each listener keeps its own tab index.
            final int index = i;
            getViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showTab(index);
                }
            });
        }
        
        /**
         * 注册handler 监听：what 2 显示账单
         */
        HandlerManager.registerHandler(8, handler);
        
        // 登录后开始心跳
        startService(new Intent(this, HearbateService.class));
        
        // A missing extra gives null, which tabOf maps to the pay tab.
        showTab(tabOf(getIntent().getStringExtra("registPromptStr")));
    }
    
    /**
     * 打开时带来的 tag 对应的标签
     */
    private static int tabOf(String tag)
    {
        if ("SettingActivity".equals(tag))
        {
            return TAB_SETTING;
        }
        if ("OrderDetailsActivity".equals(tag))
        {
            return TAB_ORDER;
        }
        return TAB_PAY;
    }
    
    /**
     * 显示标签 index 的页面；页面还没有的标签不切换（选中状态退回当前标签）
     */
    private void showTab(int index)
    {
        Class<? extends Activity> clazz = TAB_ACTIVITIES.get(index);
        if (clazz == null)
        {
            // Checks the current tab's button again so the selection does not stay on a tab that
            // has no page.
            tabGroup.check(TAB_IDS[currentTab]);
            return;
        }
        currentTab = index;
        tabGroup.check(TAB_IDS[index]);
        Intent intent = new Intent(this, clazz);
        // The class's simple name is the embedded activity's id, so each tab class uses one id in
        // the manager.
        View view = getLocalActivityManager().startActivity(clazz.getSimpleName(), intent).getDecorView();
        // Only one tab page view is attached at a time.
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 按键先交给当前标签的页面（收银台按返回键先问是否退出）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Activity current = getLocalActivityManager().getCurrentActivity();
        // The embedded page gets the key first; the host's default handling runs only if the page
        // returns false or no page is current.
        return current != null && current.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy()
    {
        // Unregisters under the same key 8 that onCreate used.
        HandlerManager.unregisterHandler(8, handler);
        super.onDestroy();
    }
    
    /**
     * Field initializers run before onCreate, so handler is already set when it is registered
     * there.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Only what 2 is handled; all other messages are ignored.
                case 2:
                    showTab(TAB_ORDER);
                    break;
            }
        }
    };
}
