/*
 * Static helpers, one per screen, that each start an explicit Intent from the caller's context.
 * The sign-in helper is the only one that adds data. No helper sets flags or asks for a result, so
 * callers get nothing back from the started screen.
 */
package jalrofen.com.smartblelock.page;

import android.content.Context;
import android.content.Intent;

import jalrofen.com.smartblelock.page.account.AccountActivity;
import jalrofen.com.smartblelock.page.account.ChangeActivity;
import jalrofen.com.smartblelock.page.account.ForgetActivity;
import jalrofen.com.smartblelock.page.account.SignInActivity;
import jalrofen.com.smartblelock.page.account.SignUpActivity;
import jalrofen.com.smartblelock.page.lock.MyLockActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.page.manage.AddActivity;
import jalrofen.com.smartblelock.page.manage.ManageActivity;
import jalrofen.com.smartblelock.page.manage.OpenRecordActivity;
import jalrofen.com.smartblelock.page.manage.TimeSelectActivity;

public class ActivityLauncher {
    public static void toMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Adds a "tag" extra valued "login". The receiving screen must read it with this exact key and
     * compare it with this exact value, so changing either string breaks the match.
     */
    public static void toSignInActivity(Context context) {
        context.startActivity(new Intent(context, SignInActivity.class).putExtra("tag", "login"));
    }

    public static void toSignUpActivity(Context context) {
        context.startActivity(new Intent(context, SignUpActivity.class));
    }

    public static void toAccountActivity(Context context) {
        context.startActivity(new Intent(context, AccountActivity.class));
    }

    public static void toManageActivity(Context context) {
        context.startActivity(new Intent(context, ManageActivity.class));
    }

    public static void toOpenRecordActivity(Context context) {
        context.startActivity(new Intent(context, OpenRecordActivity.class));
    }

    public static void toAddActivity(Context context) {
        context.startActivity(new Intent(context, AddActivity.class));
    }

    /**
     * Uses plain startActivity, so any time picked on that screen does not come back through
     * onActivityResult.
     */
    public static void toTimeSelectActivity(Context context) {
        context.startActivity(new Intent(context, TimeSelectActivity.class));
    }
    public static void toMyLockActivity(Context context) {
        context.startActivity(new Intent(context, MyLockActivity.class));
    }
    public static void toForgetActivity(Context context) {
        context.startActivity(new Intent(context, ForgetActivity.class));
    }
    public static void toChangeActivity(Context context) {
        context.startActivity(new Intent(context, ChangeActivity.class));
    }
}
