/*
 * Mutable holder with one getter and setter per field. OpenRecordAdapter reads account, time and
 * address to fill one list row.
 */
package jalrofen.com.smartblelock.models;

// One open record of a lock: who opened it, when, and where.
public class Account {
    private String account;
    private String time;
    /**
     * Not shown in the record row; only account, time and address are displayed.
     */
    private int id;
    private String address;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
