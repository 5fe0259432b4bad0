/*
 * Turns a text view into a 60-second countdown button: startTiming stamps the start time, disables
 * and recolors the view, and timing posts a delayed tick to the handler, whose callback relabels
 * the remaining seconds and schedules the next tick until none remain, then re-enables the view.
 */
package jalrofen.com.smartblelock.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import jalrofen.com.smartblelock.R;

/**
 * 验证码发送计时器按钮
 */

public class VerfiyCodeButton extends TextView {
    private int HANDLER_MESSAGE_DO_TIMING = 0;

    private static final int MAX_TIME = 60;

    long startTime = -1;

    public VerfiyCodeButton(Context context) {
        this(context, null);
    }

    public VerfiyCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * 开始倒计时
     */
    public void startTiming() {
        startTime = System.currentTimeMillis();
        setEnabled(false);
        setBackgroundColor(getResources().getColor(R.color.color_down));
        timing();
    }

    public VerfiyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MESSAGE_DO_TIMING) {
                //正在倒计时
                long currTime = System.currentTimeMillis();

                // Uses elapsed wall-clock time, not a tick count, so late ticks don't skew the
                // countdown; 1.2 s elapsed floors to 1, so the label shows 59.
                long second = (currTime - startTime) / 1000;
                setText("等待" + (MAX_TIME - second) + "s");
                if (MAX_TIME - second > 0) {
                    timing();
                } else {
                    // At 60 s elapsed, the zero label set just above is replaced at once.
                    setText("重新发送");
                    setEnabled(true);
                    setBackgroundColor(getResources().getColor(R.color.color_yellow_btn));
                }
            }
            return false;
        }
    });

    /**
     * 计时操作
     */
    private void timing() {
        // Hops through the message path one second later; the callback then decides whether to
        // schedule again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_MESSAGE_DO_TIMING);
            }
        }, 1000);
    }
}
