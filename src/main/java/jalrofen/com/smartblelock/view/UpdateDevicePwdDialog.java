package jalrofen.com.smartblelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import jalrofen.com.smartblelock.R;

/**
 * 修改锁密码: 原密码和新密码
 */
public class UpdateDevicePwdDialog extends Dialog implements View.OnClickListener {

    private EditText oldInput;
    private EditText newInput;
    private getDevicePwdInterferce pwdInterferce;

    public UpdateDevicePwdDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_pwd);
        oldInput = (EditText) findViewById(R.id.dialog_input);
        newInput = (EditText) findViewById(R.id.dialog_input_new);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setPwdInterferce(getDevicePwdInterferce pwdInterferce) {
        this.pwdInterferce = pwdInterferce;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            pwdInterferce.getPwd(oldInput.getText().toString().trim(), newInput.getText().toString().trim());
        }
        dismiss();
    }

    public interface getDevicePwdInterferce {
        void getPwd(String old_pwd, String new_pwd);
    }
}
