/*
 * Shows a short toast inflated from a custom layout, with an icon and a headline on the first line
 * and detail text on the second.
 */
package com.baidu.sapi2.demo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.demo.standard.R;

public class ViewUtility {
    public static void showToast(Context context, Drawable drawable, String abstractText, String detailText) {
        Toast toast = new Toast(context);

        View toastView = View.inflate(context, R.layout.layout_sapi_toast, null);
        toast.setView(toastView);

        TextView toastAbstractLineTv = (TextView) toastView.findViewById(R.id.toast_abstract_line);
        // The drawable goes on the left of the headline; passing null leaves no icon there.
        toastAbstractLineTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        toastAbstractLineTv.setText(abstractText);

        TextView toastDetailLineTv = (TextView) toastView.findViewById(R.id.toast_detail_line);
        toastDetailLineTv.setText(detailText);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
