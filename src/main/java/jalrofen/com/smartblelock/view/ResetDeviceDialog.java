package jalrofen.com.smartblelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import jalrofen.com.smartblelock.R;

/**
 * 输入锁密码确认恢复出厂或删除设备; 密码与当前锁的密码一致才交给调用者
 */
public class ResetDeviceDialog extends Dialog implements View.OnClickListener {

    private String pwd;
    private EditText pwdInput;
    private getPwdMatchStatus pwdInterferce;

    public ResetDeviceDialog(Context context, String pwd) {
        super(context);
        this.pwd = pwd;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset_device);
        pwdInput = (EditText) findViewById(R.id.dialog_input);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setPwdInterferce(getPwdMatchStatus pwdInterferce) {
        this.pwdInterferce = pwdInterferce;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            String input = pwdInput.getText().toString().trim();
            if (!input.equals(pwd)) {
                Toast.makeText(getContext(), R.string.pwd_err, Toast.LENGTH_SHORT).show();
                return;
            }
            pwdInterferce.getPwd(input);
        }
        dismiss();
    }

    public interface getPwdMatchStatus {
        void getPwd(String pwd);
    }
}
