/*
 * Shows a one-off pay code: onCreate asks the create request for a new code and shows a progress
 * dialog while it runs. The request answers through handleResponse, which writes the code's number
 * and draws it as a 400 by 400 QR image, or through handleFailure, which toasts the message and
 * closes the screen; both dismiss the dialog first.
 */
package com.baidu.scancode.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.scancode.beans.CreateScanCodeBean;
import com.baidu.scancode.beans.ScanCodeBeanFactory;
import com.baidu.scancode.datamodel.CreateScanCodeResponse;
import com.baidu.wallet.core.plugins.pluginfake.PluginBeanActivity;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The phone's pay code: asks for a new code and shows it as a QR code with its number.
 */
public class ShowCodeActivity extends PluginBeanActivity {

    private static final String TAG = ShowCodeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout(mAct, "wallet_scancode_show_code"));
        initActionBar("pay_code_tips");
        // The cast holds because the factory builds a CreateScanCodeBean for 53250.
        CreateScanCodeBean bean = (CreateScanCodeBean) ScanCodeBeanFactory.getInstance().getBean(mAct, 53250, TAG);
        bean.setCreateParams("0", null, null, 53253);
        bean.setResponseCallback(this);
        // The dialog goes up before the request starts so it covers the whole wait.
        GlobalUtils.safeShowDialog(mAct, 0, "");
        bean.execBean();
    }

    @Override
    public void handleResponse(int id, Object data, String msg) {
        GlobalUtils.safeDismissDialog(mAct, 0);
        String payCode = ((CreateScanCodeResponse) data).pay_code;
        ((TextView) findViewById(ResUtils.id(mAct, "scan_code_number"))).setText(payCode);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(payCode, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565);
            // Each matrix cell becomes one pixel, black where the code is set.
            for (int x = 0; x < 400; x++)
                for (int y = 0; y < 400; y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            ((ImageView) findViewById(ResUtils.id(mAct, "scan_code_image"))).setImageBitmap(bitmap);
        } catch (Exception e) {
            // An encoding error takes the failure path, so the screen closes with the parse-error
            // text even though the number was already set.
            handleFailure(id, -4, ResUtils.getString(mAct, "ebpay_resolve_error"));
        }
    }

    @Override
    public void handleFailure(int bid, int errCode, String errMsg) {
        GlobalUtils.safeDismissDialog(mAct, 0);
        GlobalUtils.toast(mAct, errMsg);
        finish();
    }
}
