/*
 * Routes permission results for AccountActivity by request code. Request code 2 calls
 * requestSdcardSuccess when granted and requestSdcardFailed when denied, and any other code is
 * ignored. needShowRationale always returns false, and rationale does nothing.
 */
package jalrofen.com.smartblelock.page.account;

import com.zhy.m.permission.PermissionProxy;

public class AccountActivity$$PermissionProxy implements PermissionProxy<AccountActivity> {

  @Override
  public void grant(AccountActivity target, int requestCode) {
    switch (requestCode) {
      case 2:
        target.requestSdcardSuccess();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(AccountActivity target, int requestCode) {
    switch (requestCode) {
      case 2:
        target.requestSdcardFailed();
      break;
      default:
      break;
    }
  }

  @Override
  public void rationale(AccountActivity target, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
