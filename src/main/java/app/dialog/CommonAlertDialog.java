/*
 * Shows a full-width dialog with a title, a message, a cancel button and a confirm button, and it
 * closes only through those buttons. Both buttons dismiss it. The cancel button first calls the
 * listener given to setOnCancelListener, which this class keeps in a field instead of passing it
 * to the parent class.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmenix.water.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CommonAlertDialog extends BaseDialog implements
        View.OnClickListener {

    public DialogInterface.OnCancelListener cancelListener;
    /**
     * 提示消息
     */
    public String message;
    public String title;

    public CommonAlertDialog(Context context, String title, String message) {
        super(context);
        this.message = message;
        this.title = title;
    }


    // 根据id在xml中定位控件，绑定监听
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_alert_dialog);
        TextView cancel = findViewById(R.id.common_alert_dialog_cancel);
        TextView confirm = findViewById(R.id.common_alert_dialog_confirm);
        TextView txtMsg = findViewById(R.id.common_alert_dialog_msg);
        TextView txtTitle = findViewById(R.id.common_alert_dialog_title);

        txtTitle.setText(title);
        txtMsg.setText(message);
        // The text is set first and each view is then hidden when its value is null or empty, so a
        // missing title or message takes no space.
        if (title == null || title.equals("")) {
            txtTitle.setVisibility(View.GONE);
        }
        if (message == null || message.equals("")) {
            txtMsg.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        Window window = getWindow();
        // getWindow can return null, so the width is changed only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;//设置对话框宽度
            window.setAttributes(params);
        }

        // Touching outside or pressing back does not close the dialog, so the two buttons are the
        // only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    @Override
    public void show() {
        super.show();
    }


    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the handling, so the listener call and
        // dismiss run between them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();

        // Only the cancel button calls the listener; confirm just falls through to dismiss.
        if (id == R.id.common_alert_dialog_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        }
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }
}
