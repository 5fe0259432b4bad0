package jalrofen.com.smartblelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import jalrofen.com.smartblelock.R;

/**
 * 退出登录确认框
 */
public class ExitAccountDialog extends Dialog implements View.OnClickListener {

    private getExitInterferce exitInterferce;

    public ExitAccountDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setExitInterferce(getExitInterferce exitInterferce) {
        this.exitInterferce = exitInterferce;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        exitInterferce.getExitButton(v.getId() == R.id.dialog_ok);
    }

    public interface getExitInterferce {
        void getExitButton(boolean flag);
    }
}
