/*
 * Builds each screen's view tree in code: a vertical layout with an SQToolBar on top and a
 * FrameLayout filling the rest, into which the subclass's layout is inflated. xUtils view
 * injection runs next, then the subclass's init, so injected views and the toolbar are ready
 * inside init. Also offers one progress dialog per screen, created on first use and not
 * cancelable.
 */
package jalrofen.com.smartblelock.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.xutils.x;

import jalrofen.com.smartblelock.toolbar.SQToolBar;

/**
 * Base of every screen: a toolbar (shown once a screen gives it a title) above a holder into
 * which the screen's own layout is inflated. The toolbar exists before getContentView() runs.
 */
public abstract class BaseActivity extends Activity {
    protected Activity mActivity;
    protected SQToolBar toolbar;
    private ProgressDialog progressDialog;

    protected abstract int getContentView();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new SQToolBar(this);
        FrameLayout content = new FrameLayout(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the holder take all the space left under the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        LayoutInflater.from(this).inflate(getContentView(), content, true);
        // Injection has to follow inflation so annotated views can be found, and init comes after
        // so it can use them.
        x.view().inject(this);
        init();
    }

    public void showProgressDialog(String message) {
        // The dialog is created once and reused; each call replaces the message, and a call while
        // it is showing just updates the text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so only dismissProgressDialog closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Calling this before any dialog exists, or when it is already closed, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Finishes the screen by default; subclasses can override it.
     */
    protected void onPageBack() {
        finish();
    }
}
