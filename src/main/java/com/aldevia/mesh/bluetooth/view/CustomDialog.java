package com.aldevia.mesh.bluetooth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;

/**
 * The app's dialogs: message dialogs with one or two buttons, a progress dialog and dialogs
 * showing a given layout. A button given no listener just closes the dialog.
 */
public class CustomDialog extends Dialog {

    /**
     * Every dialog uses the Theme_dialog style and is built through the factory methods below.
     */
    private CustomDialog(Context context) {
        super(context, R.style.Theme_dialog);
    }

    /**
     * A dialog showing the given layout.
     */
    public static CustomDialog createStandardDialog2(Context context, int layoutRes) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    /**
     * A dialog showing the given menu layout at the bottom of the screen.
     */
    public static CustomDialog createMenuDialog(Context context, int layoutRes) {
        CustomDialog dialog = createStandardDialog2(context, layoutRes);
        // The window exists once the content is set; the gravity places the whole dialog at the
        // bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * A spinning wheel with a message.
     */
    public static CustomDialog createProgressDialog(Context context, String msg) {
        CustomDialog dialog = createStandardDialog2(context, R.layout.dialog_progress);
        dialog.setText(R.id.dialog_msg, msg);
        return dialog;
    }

    /**
     * A message with one OK button.
     */
    public static CustomDialog createErrorDialog(Context context, String title, String msg,
                                                 View.OnClickListener listener) {
        // Null left text hides the left button, so only the right one shows, labelled with
        // definite_text.
        return createErrorDialog(context, title, msg, null, null, null,
                context.getString(R.string.definite_text), listener);
    }

    /**
     * A message with a left and a right button.
     */
    public static CustomDialog createErrorDialog(Context context, String title, String msg,
                                                 String leftText, View.OnClickListener left,
                                                 String rightText, View.OnClickListener right) {
        // A null second message hides its line.
        return createErrorDialog(context, title, msg, null, leftText, left, rightText, right);
    }

    /**
     * Two message lines with a left and a right button; null texts hide their views.
     */
    public static CustomDialog createErrorDialog(Context context, String title, String msg1, String msg2,
                                                 String leftText, View.OnClickListener left,
                                                 String rightText, View.OnClickListener right) {
        // Every view is set, even with a null text, so an unused title, line or button is hidden
        // instead of showing the layout's own text.
        CustomDialog dialog = createStandardDialog2(context, R.layout.dialog_stand_layout);
        dialog.setText(R.id.dialog_title, title);
        dialog.setText(R.id.dialog_msg, msg1);
        dialog.setText(R.id.dialog_msg2, msg2);
        dialog.setButton(R.id.dialog_negative_btn, leftText, left);
        dialog.setButton(R.id.dialog_positive_btn, rightText, right);
        return dialog;
    }

    /**
     * The dialog telling the user to log in again; it belongs to the given screen and cannot be
     * cancelled.
     */
    public static CustomDialog createLoginNeedDialog(Activity activity, int msgRes,
                                                     View.OnClickListener listener, int btnTextRes) {
        CustomDialog dialog = createErrorDialog(activity, activity.getString(R.string.tips),
                activity.getString(msgRes), null, null, null, activity.getString(btnTextRes), listener);
        // Tied to the given screen, so getOwnerActivity returns it.
        dialog.setOwnerActivity(activity);
        // Back and taps outside do not close it; only the button does, and then only if its
        // listener dismisses it or none was given.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The id must be in the current layout, or the call throws. A null text hides the view, and
     * any other text shows it.
     */
    private TextView setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * A hidden button still gets a listener. Given none, the button closes the dialog.
     */
    private void setButton(int id, String text, View.OnClickListener listener) {
        setText(id, text).setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
