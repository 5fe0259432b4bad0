/*
 * Builds a list of size new, default-constructed Account objects; a negative size makes the
 * ArrayList constructor throw IllegalArgumentException.
 */
package jalrofen.com.smartblelock.util;

import java.util.ArrayList;
import java.util.List;

import jalrofen.com.smartblelock.models.Account;

public class TempData {
    public static List<Account> getAccounts(int size){
        List<Account> accounts = new ArrayList<Account>(size);
        for (int i = 0; i < size; i++) {
            Account account = new Account();

            accounts.add(account);
        }
        return accounts;
    }
}
