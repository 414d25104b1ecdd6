/*
 * Shows a full-screen share sheet with a screenshot preview, four share buttons, a cancel button
 * and a line telling where the image was saved. The caller's listener receives clicks from all
 * four share buttons and must tell them apart by view. Cancel, or a touch that ends above the
 * button area, dismisses the window. The saved-location line is built from the DCIM path and the
 * same folder name ScreenShotListener saves into.
 */
package com.baidu.wear.app.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.wear.app.R;

public class SharePopupWindow extends PopupWindow {
    /**
     * Read once when the class loads and shared by every instance.
     */
    private static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private Context context;
    private View contentView;
    private ImageView friendShareButton;
    private TextView toastText;
    private ImageView otherShareButton;
    private ImageView screenShotView;
    private RelativeLayout cancelButton;
    private ImageView weiboShareButton;
    private ImageView weixinShareButton;

    public SharePopupWindow(Context context, View.OnClickListener itemButtonListener, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.share_pictrue_popup, null);
        this.toastText = (TextView) this.contentView.findViewById(R.id.share_toast_txt);
        // The string is formatted with the shortened path from buildDisplayPath, not the full DCIM
        // path.
        this.toastText.setText(this.context.getString(R.string.str_home_share_toast_txt, new Object[]{buildDisplayPath(dcimPath)}));
        this.screenShotView = (ImageView) this.contentView.findViewById(R.id.share_screen_shot);
        this.friendShareButton = (ImageView) this.contentView.findViewById(R.id.friend_share);
        this.friendShareButton.setOnClickListener(itemButtonListener);
        this.weixinShareButton = (ImageView) this.contentView.findViewById(R.id.weixin_share);
        this.weixinShareButton.setOnClickListener(itemButtonListener);
        this.weiboShareButton = (ImageView) this.contentView.findViewById(R.id.weibo_share);
        this.weiboShareButton.setOnClickListener(itemButtonListener);
        this.otherShareButton = (ImageView) this.contentView.findViewById(R.id.other_share);
        this.otherShareButton.setOnClickListener(itemButtonListener);
        this.cancelButton = (RelativeLayout) this.contentView.findViewById(R.id.share_btn_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow.this.dismiss();
            }
        });
        setContentView(this.contentView);
        // -1 is MATCH_PARENT for both sizes, so the window covers the screen; being focusable lets
        // it take focus.
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        setAnimationStyle(R.style.popupAnimation);
        // A translucent black backdrop behind the content.
        setBackgroundDrawable(new ColorDrawable(-1342177280));
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the button layout is compared with the touch's y; action 1 is
                // ACTION_UP, and returning true consumes every touch on the content view.
                int height = SharePopupWindow.this.contentView.findViewById(R.id.share_btn_layout).getTop();
                int y = (int) event.getY();
                // Dismiss when a touch ends above the share buttons
                if (event.getAction() == 1 && y < height) {
                    SharePopupWindow.this.dismiss();
                }
                return true;
            }
        });
        this.contentView.setFocusable(true);
        this.contentView.setFocusableInTouchMode(true);
        this.screenShotView.setImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
    }

    /**
     * Keeps only the DCIM segment of the path and then appends the screenshot folder, so
     * /storage/emulated/0/DCIM becomes /DCIM/ followed by that folder name. An empty path gives a
     * fixed phone-storage string instead, and a path with no DCIM segment gives just the folder
     * name between slashes.
     */
    private String buildDisplayPath(String path) {
        String mPath;
        if (TextUtils.isEmpty(path)) {
            mPath = this.context.getString(R.string.str_home_share_phone_toast_txt);
        } else {
            String[] tempPath = path.split("\\/");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < tempPath.length; i++) {
                if (Environment.DIRECTORY_DCIM.equals(tempPath[i])) {
                    builder.append("/");
                    builder.append(tempPath[i]);
                }
            }
            builder.append("/DuWear ScreenShot/");
            mPath = builder.toString();
        }
        return mPath;
    }
}
