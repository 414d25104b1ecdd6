/*
 * Screen listing the logged-in accounts. setupViews builds the list with a footer row and attaches
 * the delete and item-click handlers, loadAccounts fills it from the account manager, and onResume
 * reloads it each time the screen comes back. The right title button toggles editMode, switching
 * the adapter between normal and unbind mode. adapter and selectedItem are package fields that the
 * handler classes read and write.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;

import java.util.List;

/**
 * 单点登录账户列表
 * 
 */
public class AccountMgrActivity extends BaseActivity {
    
    AccountListAdapter adapter;
    
    /**
     * The last item handed to AccountDeleteHandler, which is the only code here that sets it.
     */
    AccountItem selectedItem;
    
    private boolean editMode = false;
    
    /**
     * Marks the item as current, redraws the rows, then passes its account to the account
     * manager's validate call; ItemClickHandler and AccountDeleteHandler both switch accounts
     * through here.
     */
    void selectAccount(AccountItem item) {
        adapter.markCurrent(item);
        adapter.notifyDataSetChanged();
        SapiAccountManager.getInstance().validate(item.getAccount());
    }

    private void initListView() {
        // 初始化列表视图
        ListView lv = (ListView) this.findViewById(R.id.account_list);

        // set list footer view
        LayoutInflater inflater = this.getLayoutInflater();
        View footerView = inflater.inflate(R.layout.layout_sapi_list_footer_account, null);
        // The footer comes after all adapter rows, so its click position equals
        // adapter.getCount(), which is how ItemClickHandler tells it apart.
        lv.addFooterView(footerView);

        // set adapter
        adapter = new AccountListAdapter(this, R.layout.layout_sapi_list_item_account);
        lv.setAdapter(adapter);

        // set listener
        adapter.setDeleteListener(new AccountDeleteHandler(this));
        lv.setOnItemClickListener(new ItemClickHandler(this));

        // load accounts data
        this.loadAccounts();
    }

    private void loadAccounts() {
        adapter.clear();
        List<SapiAccount> ssoAccounts = SapiAccountManager.getInstance().getLoginAccounts();
        for (SapiAccount ssoAccount : ssoAccounts) {
            // An account counts as current only when a session exists and its uid equals the
            // session's; with no session, every item starts as not current.
            boolean iscur = false;
            if (SapiAccountManager.getInstance().getSession() != null) {
                iscur = ssoAccount.uid.equals(SapiAccountManager.getInstance().getSession().uid);
            }
            AccountItem item = new AccountItem(ssoAccount, true, iscur);
            adapter.addItem(item);
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 0);
        setTitleText(R.string.sapi_account_mgr_title_label);
        rightBtn.setText(R.string.sapi_account_mgr_edit_btn_label);
        // Builds the list here because onCreate calls setupViews after setContentView, so
        // account_list already exists.
        this.initListView();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        this.finish();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        editMode = !editMode;
        if (editMode) {
            rightBtn.setText(R.string.sapi_account_mgr_finish_btn_label);
            adapter.setMode(AccountListAdapter.MODE_DELETE);
        }
        else {
            rightBtn.setText(R.string.sapi_account_mgr_edit_btn_label);
            adapter.setMode(AccountListAdapter.MODE_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_account_mgr);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loadAccounts();
    }

}
