package jalrofen.com.smartblelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import jalrofen.com.smartblelock.R;

/**
 * 修改锁名称
 */
public class DeviceDialog extends Dialog implements View.OnClickListener {

    private String mac;
    private EditText nameInput;
    private getDeviceNameInterferce nameInterferce;

    public DeviceDialog(Context context, String mac) {
        super(context);
        this.mac = mac;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device);
        nameInput = (EditText) findViewById(R.id.dialog_input);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setNameInterferce(getDeviceNameInterferce nameInterferce) {
        this.nameInterferce = nameInterferce;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            nameInterferce.getName(nameInput.getText().toString().trim(), mac);
        }
        dismiss();
    }

    public interface getDeviceNameInterferce {
        void getName(String name, String mac);
    }
}
