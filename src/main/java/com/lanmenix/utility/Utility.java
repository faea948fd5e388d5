/*
 * Provides static dp and sp to pixel conversions and info logging under a fixed tag. An instance
 * is bound to an Activity: setTitleParams sets the title text and registers this object as the
 * back button's listener, so onClick finishes that activity.
 */
package com.lanmenix.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmenix.water.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class Utility implements View.OnClickListener{

    private static final boolean PRINT_LOG = true;
    private static final String TAG = "com.lanmenix.easytong";
    private Activity activity;

    public Utility(Activity activity){
        this.activity = activity;
    }

    public static int dp2px(Context context,float dpValue){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: 10 dp at density 2.625 gives 26.25 + 0.5,
        // which truncates to 26.
        return (int) (dpValue*scale+0.5f);
    }

    public static int sp2px(Context context,float spValue){
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also includes the user's font size setting, so text sizes follow it.
        return (int) (spValue*scale+0.5f);
    }

    public static void printLog(String log){
        Log.i(TAG,log);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setTitleParams(String name) {
        ImageButton backButton = (ImageButton) activity.findViewById(R.id.title_back);
        TextView titleTextView = (TextView) activity.findViewById(R.id.title_text);
        // The activity's layout must contain title_back and title_text. Otherwise findViewById
        // returns null and these calls throw.
        backButton.setOnClickListener(this);
        titleTextView.setText(name);

    }
}
