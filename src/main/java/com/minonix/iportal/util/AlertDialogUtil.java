package com.minonix.iportal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.customized.JluzhTermsActivity;
import com.minonix.iportal.mine.LuasServiceActivity;

/**
 * Confirm, alert and choice dialogs. The String arguments are, in this order: message, title,
 * confirm text, cancel text; an empty or missing title shows none, a missing button text uses
 * "确定" / "取消".
 */
public class AlertDialogUtil {

    private static final String PRIVACY = "《隐私政策》";
    private static final String AGREEMENT = "《使用协议》";

    public static void confirm(Context context, AlertDialogConfirmListener listener, String... msgs) {
        confirm(context, listener, true, msgs);
    }

    public static void confirm(Context context, AlertDialogConfirmListener listener, boolean cancelable,
                               String... msgs) {
        show(context, listener, cancelable, true, msgs);
    }

    /**
     * Only a confirm button; listener may be null.
     */
    public static void alert(Context context, AlertDialogConfirmListener listener, String msg) {
        show(context, listener, true, false, msg);
    }

    /**
     * force: the dialog has no cancel button and cannot be dismissed (forced update).
     */
    public static void dialog(Context context, AlertDialogConfirmListener listener, boolean cancelable,
                              boolean force, String msg, String title, String ok, String cancel) {
        show(context, listener, cancelable && !force, !force, msg, title, ok, cancel);
    }

    /**
     * First-run privacy consent. The two markers in the text open the privacy policy and the
     * terms of use; confirm agrees, cancel declines.
     */
    public static void agreeDialog(final Context context, final AlertDialogConfirmListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                context.getString(R.string.string_privacy_agreement_content));
        link(builder, PRIVACY, new SudyClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, JluzhTermsActivity.class));
            }
        });
        link(builder, AGREEMENT, new SudyClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, LuasServiceActivity.class));
            }
        });
        TextView content = new TextView(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);
        content.setText(builder);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(context)
                .setTitle("欢迎来到 " + context.getString(R.string.app_name))
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("同意", (d, w) -> listener.onConfirm())
                .setNegativeButton("不同意", (d, w) -> listener.onCancel())
                .show();
    }

    private static void link(SpannableStringBuilder builder, String marker, SudyClickableSpan span) {
        int start = builder.toString().indexOf(marker);
        if (start != -1) {
            builder.setSpan(span, start, start + marker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void show(Context context, final AlertDialogConfirmListener listener, boolean cancelable,
                             boolean hasCancel, String... msgs) {
        String msg = msgs.length > 0 ? msgs[0] : "";
        String title = msgs.length > 1 ? msgs[1] : null;
        String ok = msgs.length > 2 && msgs[2] != null ? msgs[2] : "确定";
        String cancel = msgs.length > 3 && msgs[3] != null ? msgs[3] : "取消";
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(ok, (d, w) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                });
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (hasCancel) {
            builder.setNegativeButton(cancel, (d, w) -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            builder.setOnCancelListener(d -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        builder.show();
    }
}
