/*
 * A native form where the user types a user name and submits it for the current session; the title
 * bar's back button closes the screen.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;

/**
 * 补填用户名: gives the signed-in account a user name.
 */
public class FillUnameActivity extends BaseActivity {
    ProgressDialog progressDialog;
    EditText usernameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_filluname);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // 0 and 4 are View.VISIBLE and View.INVISIBLE: the back button shows, and the right button
        // is hidden but keeps its space.
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_filluname);
        usernameInput = (EditText) findViewById(R.id.username);
        // This screen listens to the clear and done buttons as well as the title buttons, so
        // onClick tells them apart by id.
        findViewById(R.id.clear_username).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class routes title-button clicks first; the id checks below then handle the
        // form buttons.
        super.onClick(v);
        if (v.getId() == R.id.clear_username) {
            usernameInput.setText("");
        } else if (v.getId() == R.id.done) {
            // The request carries the stored bduss session and the typed text, and its result goes
            // to FillUnameRequestCallback.
            SapiAccountManager.getInstance().getAccountService().fillUsername(new FillUnameRequestCallback(this),
                    SapiAccountManager.getInstance().getSession("bduss"), usernameInput.getText().toString());
        }
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        // There is no page history here, so back closes the screen.
        finish();
    }
}
