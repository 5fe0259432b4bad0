package jalrofen.com.smartblelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import jalrofen.com.smartblelock.R;

/**
 * 锁电量过低提示
 */
public class LowPromptDialog extends Dialog {

    public LowPromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_low);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
