package com.baidu.sapi2.demo;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.baidu.sapi2.demo.standard.R;

/**
 * Base of the sign-in screens: the title bar (layout_sapi_title_bar) with its title and its left
 * (back) and right buttons. A screen calls setupViews() once its content view is set.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected TextView titleText;
    protected Button leftBtn;
    protected Button rightBtn;

    protected void setupViews() {
        titleText = (TextView) findViewById(R.id.title);
        leftBtn = (Button) findViewById(R.id.title_btn_left);
        rightBtn = (Button) findViewById(R.id.title_btn_right);
        if (leftBtn != null) {
            leftBtn.setOnClickListener(this);
        }
        if (rightBtn != null) {
            rightBtn.setOnClickListener(this);
        }
    }

    protected void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    protected void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /** Shows or hides the left and right title buttons (View.VISIBLE, INVISIBLE or GONE). */
    public void setBtnVisibility(int leftVisibility, int rightVisibility) {
        if (leftBtn != null) {
            leftBtn.setVisibility(leftVisibility);
        }
        if (rightBtn != null) {
            rightBtn.setVisibility(rightVisibility);
        }
    }

    /** The left (back) title button; each screen says where it goes. */
    protected void onLeftBtnClick() {
    }

    protected void onRightBtnClick() {
    }

    @Override
    public void onClick(View v) {
        if (v == leftBtn) {
            onLeftBtnClick();
        } else if (v == rightBtn) {
            onRightBtnClick();
        }
    }
}
