/*
 * Shows a message with one confirm button that only dismisses the dialog; touching outside or
 * pressing back does not close it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.water.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PermissionAlertDialog extends BaseDialog implements
        View.OnClickListener {
    /**
     * 提示消息
     */
    public String message;

    public PermissionAlertDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    // 根据id在xml中定位控件，绑定监听
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_alert);
        TextView confirm = findViewById(R.id.permission_alert_confirm);
        TextView txtMsg = findViewById(R.id.permission_alert_msg);

        confirm.setOnClickListener(this);

        // The message is shown as given, with no check for null or empty.
        txtMsg.setText(message);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses, since only the confirm button has this listener; the two
        // instrumentation calls bracket that handling.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }
}
