/*
 * The Builder makes a title-less Dialog from dialog_finger whose single button reports to the
 * listener as BUTTON_NEGATIVE, whatever its label. setExit has to come before create, since the
 * button's click calls exitListener directly. The builder keeps the last dialog it created so that
 * close can dismiss it, and close requires create to have run first.
 */
package jalrofen.com.smartblelock.page.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jalrofen.com.smartblelock.R;

/**
 * 录入指纹时的提示框
 */
public class FingerDialog {

    public static class Builder {
        private Context context;
        private String exitText;
        private DialogInterface.OnClickListener exitListener;
        private Dialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setExit(String text, DialogInterface.OnClickListener listener) {
            exitText = text;
            exitListener = listener;
            return this;
        }

        public Dialog create() {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_finger);
            Button exit = (Button) dialog.findViewById(R.id.dialog_ok);
            // Null or empty text keeps the button's label from the layout.
            if (exitText != null && !exitText.isEmpty()) {
                exit.setText(exitText);
            }
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The builder's own dialog is passed, so the listener can dismiss it.
                    exitListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }

        public void close() {
            // Each create replaces the stored dialog, so this dismisses only the latest one.
            dialog.dismiss();
        }
    }
}
