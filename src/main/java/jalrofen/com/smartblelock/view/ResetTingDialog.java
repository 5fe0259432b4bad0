package jalrofen.com.smartblelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import jalrofen.com.smartblelock.R;

/**
 * 锁按下复位键后询问是否解绑
 */
public class ResetTingDialog extends Dialog implements View.OnClickListener {

    private getFlagInterferce flagInterferce;

    public ResetTingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset_ting);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setFlagInterferce(getFlagInterferce flagInterferce) {
        this.flagInterferce = flagInterferce;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        flagInterferce.getFlagButton(v.getId() == R.id.dialog_ok);
    }

    public interface getFlagInterferce {
        void getFlagButton(boolean flag);
    }
}
