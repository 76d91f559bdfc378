/*
 * Lets an admin page through cashiers and add, edit or delete them in one activity that switches
 * between a list layout and a form layout. load fetches a page through UserManager.queryCashier
 * and keeps page and pageCount to drive load-more. A row click or the title bar's add button opens
 * showForm, which records the target in editing. save and delete send requests whose shared done
 * callback returns to the list and reloads page 0 on success. Back closes the form before it
 * leaves the activity.
 */
package cn.midelor.enterprise.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.PullDownListView;
import cn.midelor.enterprise.ui.widget.TitleBar;
import cn.midelor.enterprise.utils.DialogHelper;

import java.util.List;

/**
 * 收银员管理（管理员）：收银员列表，每页 10 条，下拉刷新、上拉加载更多；右上角添加，点一行编辑。
 * 添加、编辑用同一页面里的表单（手机号、姓名、部门、四项权限、启用），编辑时可删除。
 */
public class CashierManager extends TemplateActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private PullDownListView pullList;
    
    private ArrayAdapter<UserModel> adapter;
    
    /**
     * Only one of these is visible at a time. showForm and showList switch them, and onBackPressed
     * reads form's visibility to decide what back does.
     */
    private View listLay, form;
    
    private EditText etPhone, etRealname, etDeptname;
    
    private CheckBox cbRefund, cbOrder, cbTotal, cbActivity, cbEnabled;
    
    /** 已加载到的页（从 0 起）和总页数 **/
    private int page, pageCount;
    
    /** 表单中的收银员，新建时 id 为 0 **/
    private UserModel editing;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_manager);
        listLay = getViewById(R.id.cashier_list_lay);
        form = getViewById(R.id.cashier_form);
        etPhone = getViewById(R.id.cashier_phone);
        etRealname = getViewById(R.id.cashier_realname);
        etDeptname = getViewById(R.id.cashier_deptname);
        cbRefund = getViewById(R.id.cashier_refund_auth);
        cbOrder = getViewById(R.id.cashier_order_auth);
        cbTotal = getViewById(R.id.cashier_total_auth);
        cbActivity = getViewById(R.id.cashier_activity_auth);
        cbEnabled = getViewById(R.id.cashier_enabled);
        getViewById(R.id.cashier_save).setOnClickListener(this);
        getViewById(R.id.cashier_delete).setOnClickListener(this);
        
        adapter = new ArrayAdapter<UserModel>(this, R.layout.item_name_info)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled view is reused when offered; every row is inflated from
                // item_name_info, so it always has the item_name and item_info children.
                View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_name_info, parent, false);
                // The name line adds the department in full-width parentheses only when it is
                // non-empty. The info line picks the enabled or disabled format by whether enabled
                // is "1" and fills in the phone.
                UserModel u = getItem(position);
                ((TextView)v.findViewById(R.id.item_name)).setText(TextUtils.isEmpty(u.getDeptname()) ? u.getRealname()
                    : u.getRealname() + "（" + u.getDeptname() + "）");
                ((TextView)v.findViewById(R.id.item_info)).setText(getString("1".equals(u.getEnabled()) ? R.string.staff_row_enabled
                    : R.string.staff_row_disabled, u.getPhone()));
                return v;
            }
        };
        pullList = getViewById(R.id.cashier_list);
        pullList.mListView.setAdapter(adapter);
        pullList.mListView.setOnItemClickListener(this);
        pullList.setAutoLoadMore(true);
        pullList.setRefreshListioner(new PullDownListView.OnRefreshListioner()
        {
            @Override
            public void onRefresh()
            {
                load(0);
            }
            
            @Override
            public void onLoadMore()
            {
                // page only advances in onSucceed, so after a failed load-more the same next page
                // is requested again.
                load(page + 1);
            }
        });
        // First load at creation; later reloads come from pull-to-refresh or from a successful
        // save or delete.
        load(0);
    }
    
    /** 加载第 p 页（从 0 起），第 0 页替换列表 **/
    private void load(final int p)
    {
        // Each call is independent and responses are applied as they arrive; a page-0 response
        // clears whatever the adapter holds at that moment.
        UserManager.queryCashier(p, new UINotifyListener<List<UserModel>>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                titleBar.setRightLodingVisible(true);
            }
            
            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
                titleBar.setRightLodingVisible(false);
                // Both completion calls are made because one listener serves both refresh and
                // load-more and does not know which started it.
                pullList.onRefreshComplete();
                pullList.onLoadMoreComplete();
            }
            
            @Override
            public void onError(Object object)
            {
                super.onError(object);
                toast(object);
            }
            
            @Override
            public void onSucceed(List<UserModel> result)
            {
                super.onSucceed(result);
                // null 表示出错（已由 onError 提示）
                if (result == null)
                {
                    return;
                }
                if (p == 0)
                {
                    // Only page 0 clears, so a refresh replaces the list while later pages append.
                    adapter.clear();
                }
                page = p;
                // 总页数记录在第一条上；空页表示没有更多
                pageCount = result.isEmpty() ? p : result.get(0).getPageCount();
                adapter.addAll(result);
                // Example: with pageCount 3, loading page 1 gives 1 + 1 < 3, so more stays on;
                // page 2 gives 3 < 3, so it turns off. An empty page sets pageCount to p, which
                // also turns it off.
                pullList.setMore(page + 1 < pageCount);
                // The list and the cashier_empty placeholder are never shown together; which one
                // appears depends on the adapter after appending.
                pullList.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
                getViewById(R.id.cashier_empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 第 0 行是下拉头
        int index = position - 1;
        // The bounds check also skips a footer row, whose index equals the adapter count.
        if (index >= 0 && index < adapter.getCount())
        {
            showForm(adapter.getItem(index));
        }
    }
    
    /** 显示表单：新建（id 为 0）或编辑 u **/
    private void showForm(UserModel u)
    {
        // save reads the id from editing, and the delete confirmation reads the name and id, so
        // this must be set before the form is used.
        editing = u;
        etPhone.setText(u.getPhone());
        etRealname.setText(u.getRealname());
        etDeptname.setText(u.getDeptname());
        cbRefund.setChecked("1".equals(u.getIsRefundAuth()));
        cbOrder.setChecked("1".equals(u.getIsOrderAuth()));
        cbTotal.setChecked("1".equals(u.getIsTotalAuth()));
        cbActivity.setChecked("1".equals(u.getIsActivityAuth()));
        cbEnabled.setChecked("1".equals(u.getEnabled()));
        // An id of 0 marks a new cashier, so the delete button is hidden and the new-cashier tip
        // is shown.
        getViewById(R.id.cashier_delete).setVisibility(u.getId() != 0 ? View.VISIBLE : View.GONE);
        getViewById(R.id.cashier_new_tip).setVisibility(u.getId() == 0 ? View.VISIBLE : View.GONE);
        listLay.setVisibility(View.GONE);
        form.setVisibility(View.VISIBLE);
        titleBar.setTitle(u.getId() == 0 ? R.string.staff_add_title : R.string.staff_edit_title);
        // Hides the title-bar add button while the form is open; showList shows it again.
        titleBar.setRightButLayVisible(false, null);
    }
    
    /** 回到列表 **/
    private void showList()
    {
        form.setVisibility(View.GONE);
        listLay.setVisibility(View.VISIBLE);
        titleBar.setTitle(R.string.staff_title);
        titleBar.setRightButLayVisible(true, getString(R.string.staff_add));
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.cashier_save)
        {
            save();
        }
        else if (v.getId() == R.id.cashier_delete)
        {
            // The confirmation names the cashier being edited. The request is sent only from OK,
            // and cancel does nothing.
            DialogInfo dialog =
                new DialogInfo(this, getString(R.string.public_cozy_prompt), getString(R.string.staff_delete_confirm,
                    editing.getRealname()), getString(R.string.btnOk), getString(R.string.btnCancel), 0, new DialogInfo.HandleBtn()
                {
                    @Override
                    public void handleOkBtn()
                    {
                        // Delete reuses done, so success returns to the list and reloads page 0.
                        UserManager.cashierDelete(editing.getId(), done(R.string.staff_deleted));
                    }
                    
                    @Override
                    public void handleCancleBtn()
                    {
                    }
                }, null);
            DialogHelper.resize(this, dialog);
            dialog.show();
        }
    }
    
    private void save()
    {
        String phone = etPhone.getText().toString().trim();
        String name = etRealname.getText().toString().trim();
        // Phone and real name are required after trimming; the department may be empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name))
        {
            showToastInfo(R.string.staff_required);
            return;
        }
        // A new model is built instead of changing editing, so the list item behind the form keeps
        // its old values until the reload.
        UserModel u = new UserModel();
        // Carries over the id of the cashier in the form, which is 0 for a new one.
        u.setId(editing.getId());
        u.setPhone(phone);
        u.setRealname(name);
        u.setDeptname(etDeptname.getText().toString().trim());
        // Each checkbox becomes the string "1" or "0", the same encoding showForm reads back with
        // "1".equals.
        u.setIsRefundAuth(cbRefund.isChecked() ? "1" : "0");
        u.setIsOrderAuth(cbOrder.isChecked() ? "1" : "0");
        u.setIsTotalAuth(cbTotal.isChecked() ? "1" : "0");
        u.setIsActivityAuth(cbActivity.isChecked() ? "1" : "0");
        u.setEnabled(cbEnabled.isChecked() ? "1" : "0");
        UserManager.cashierAdd(u, done(R.string.staff_saved));
    }
    
    /** 保存、删除的回调：成功时提示 okText，回到列表并重新加载 **/
    private UINotifyListener<Boolean> done(final int okText)
    {
        return new UINotifyListener<Boolean>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // The loading dialog opens before the request; onPostExecute closes it whatever
                // the outcome.
                showLoading(false, R.string.tx_confirm_loading);
            }
            
            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
                dismissLoading();
            }
            
            @Override
            public void onError(Object object)
            {
                super.onError(object);
                toast(object);
            }
            
            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                // A null or false result leaves the form open with its inputs, so the user can try
                // again; errors are shown by onError.
                if (result != null && result)
                {
                    showToastInfo(okText);
                    showList();
                    // Reloading page 0 replaces the whole list so it matches the server after the
                    // change.
                    load(0);
                }
            }
        };
    }
    
    /** onError 可能在工作线程里调用 **/
    private void toast(final Object object)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null error object shows nothing.
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }
        });
    }
    
    @Override
    public void onBackPressed()
    {
        // Back closes the form first; it leaves the activity only from the list.
        if (form.getVisibility() == View.VISIBLE)
        {
            showList();
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.staff_title);
        titleBar.setRightButLayVisible(true, getString(R.string.staff_add));
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener()
        {
            @Override
            public void onLeftButtonClick()
            {
                // The left button goes through onBackPressed, so it also closes the form before
                // leaving.
                onBackPressed();
            }
            
            @Override
            public void onRightButtonClick()
            {
            }
            
            @Override
            public void onRightLayClick()
            {
            }
            
            @Override
            public void onRightButLayClick()
            {
                // A freshly constructed model is used for adding, with enabled preset to "1" so
                // the enabled box starts checked.
                UserModel u = new UserModel();
                u.setEnabled("1");
                showForm(u);
            }
        });
    }
}
