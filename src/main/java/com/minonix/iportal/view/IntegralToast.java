/*
 * Builds a centred, short custom Toast from the integral toast layout and fills it through two
 * static helpers. One sets only the hint text; the other also sets the integral count text and the
 * padding around its drawable. Each call creates and shows a new toast.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minonix.iportal.R;
import com.minonix.iportal.ui.common.UICommonUtil;

public class IntegralToast extends Toast {

    public IntegralToast(Context context) {
        super(context);

        // Null root: the view is handed to the toast by setView rather than inflated into a
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.integral_toast_layout, null);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }


    public static void showToast(Context context,String hintText) {
        IntegralToast integralToast = new IntegralToast(context);
        TextView hintInfo = integralToast.getView().findViewById(R.id.hint_info_tv);
        hintInfo.setText(hintText);
        integralToast.show();
    }

    public static void showToast(Context context,String integralNumber,String hintText) {
        IntegralToast integralToast = new IntegralToast(context);
        TextView integralCount = integralToast.getView().findViewById(R.id.integral_count_tv);
        // Padding between the count's compound drawable and its text, taken from
        // UICommonUtil.dp2px(context, 10).
        integralCount.setCompoundDrawablePadding(UICommonUtil.dp2px(context,10));
        integralCount.setText(integralNumber);
        TextView hintInfo = integralToast.getView().findViewById(R.id.hint_info_tv);
        hintInfo.setText(hintText);
        integralToast.show();
    }
}
