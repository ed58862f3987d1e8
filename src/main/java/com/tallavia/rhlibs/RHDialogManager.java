/*
 * Shows a panel inflated from rh_panel with a title, a message, one labelled button and a close
 * mark, and passes each click to the caller's listener together with the dialog. showPanel only
 * shows the dialog, so closing it is left to the listener.
 */
package com.tallavia.rhlibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class RHDialogManager {

    public interface RHDialogListener {
        /**
         * The panel's button, showing btnText.
         */
        void onCancelClick(AlertDialog alertDialog);

        /**
         * The close mark.
         */
        void onOkClick(AlertDialog alertDialog);
    }

    /**
     * Callers may be off the UI thread, and the dialog must be built and shown on it.
     */
    public static void showPanel(Activity activity, String title, String msg, String btnText,
                                 RHDialogListener listener) {
        // When the caller is already on the UI thread, runOnUiThread runs this at once instead of
        // posting it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(activity).inflate(R.layout.rh_panel, null);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
                ((TextView) view.findViewById(R.id.tv_title)).setText(title);
                ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);
                tvCancel.setText(btnText);
                // The listener must be non-null. It is called only when one of the two views is
                // clicked.
                tvCancel.setOnClickListener(v -> listener.onCancelClick(dialog));
                // The close mark is wired to onOkClick, not onCancelClick, as the listener's
                // comments describe.
                view.findViewById(R.id.tv_close).setOnClickListener(v -> listener.onOkClick(dialog));
                dialog.show();
            }
        });
    }
}
