/*
 * Builds a screen for choosing a voice login code from ten digit images. onCreate inflates the
 * layout and reads the extra_independent flag, then calls setupViews, which looks up the ten digit
 * views, the stub image, the next button and the warning text. Each digit view is tagged with its
 * own digit and given its own VoiceCodeSetClickListener2. The next button starts disabled with a
 * VoiceCodeSetClickListener. The title's right button opens an intro dialog, and the left one
 * closes the page.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.VoiceIntroDialog;

/**
 * 设置声纹登录口令
 */
public class VoiceCodeSetActivity extends BaseActivity {

    int digitCount;

    /**
     * 是否独立设置,默认为false
     */
    boolean independent = false;


    /**
     * 数字相应ImageView  0--9
     */
    ImageView[] digitViews = new ImageView[10];


    /**
     * 数字图片对应ID
     */
    int[] digitDrawables = {
            R.drawable.voice_number_0,
            R.drawable.voice_number_1,
            R.drawable.voice_number_2,
            R.drawable.voice_number_3,
            R.drawable.voice_number_4,
            R.drawable.voice_number_5,
            R.drawable.voice_number_6,
            R.drawable.voice_number_7,
            R.drawable.voice_number_8,
            R.drawable.voice_number_9
    };

    /**
     * 替补ImageView
     */
    ImageView stubImage;

    /**
     * Built in setupViews as a bare ImageView rather than looked up from the layout.
     */
    ImageView emptyImage;

    /**
     * 下一步按钮
     */
    Button nextButton;

    /**
     * 警告提示
     */
    TextView warningText;

    /**
     * 布局参数
     */
    WindowManager.LayoutParams layoutParams;

    /**
     * Must run after setContentView, because every view except emptyImage comes from findViewById.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(View.VISIBLE, View.VISIBLE);
        setTitleText(getString(R.string.sapi_voice_pwd_setup_title_text));
        //修改右侧标题显示
        rightBtn.setBackgroundResource(R.drawable.voice_setup_new_title_right);
        //初始化布局参数
        layoutParams = new WindowManager.LayoutParams();
        emptyImage = new ImageView(this);
        //初始化数字图标
        digitViews[0] = (ImageView) findViewById(R.id.voice_code_set_num_0);
        digitViews[1] = (ImageView) findViewById(R.id.voice_code_set_num_1);
        digitViews[2] = (ImageView) findViewById(R.id.voice_code_set_num_2);
        digitViews[3] = (ImageView) findViewById(R.id.voice_code_set_num_3);
        digitViews[4] = (ImageView) findViewById(R.id.voice_code_set_num_4);
        digitViews[5] = (ImageView) findViewById(R.id.voice_code_set_num_5);
        digitViews[6] = (ImageView) findViewById(R.id.voice_code_set_num_6);
        digitViews[7] = (ImageView) findViewById(R.id.voice_code_set_num_7);
        digitViews[8] = (ImageView) findViewById(R.id.voice_code_set_num_8);
        digitViews[9] = (ImageView) findViewById(R.id.voice_code_set_num_9);
        stubImage = (ImageView) findViewById(R.id.image_voice_number_stub);
        nextButton = (Button) findViewById(R.id.btn_voice_number_next);
        warningText = (TextView) findViewById(R.id.text_voice_number_warning);
        // INVISIBLE rather than GONE, so the warning keeps its space and showing it later does not
        // shift the layout.
        warningText.setVisibility(View.INVISIBLE);
        //初始化一些按钮
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new VoiceCodeSetClickListener(this));
        // The tag is the boxed digit i, matching the indices of digitViews and digitDrawables. For
        // example, the view for 7 carries tag 7 and pairs with voice_number_7. Each view gets its
        // own listener instance.
        for (int i=0;i<10;i++) {
            digitViews[i].setTag(i);
            digitViews[i].setOnClickListener(new VoiceCodeSetClickListener2(this));
        }

    }

    /**
     * Reads extra_independent, defaulting to false, before the views are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_voice_code_set);
        independent = getIntent().getBooleanExtra("extra_independent", false);
        setupViews();
    }

    /**
     * 关闭当前页面
     */
    @Override
    public void onLeftBtnClick() {
        // Closes the page without calling the base left-button handler.
        finish();
    }

    /**
     * 显示说明对话框
     */
    @Override
    protected void onRightBtnClick() {
        new VoiceIntroDialog(this).show();
    }
}
