/*
 * Three distinct int codes, 1 to 3, so returned requests can be told apart.
 */
package jalrofen.com.smartblelock.page;

public class RequestCode {
    public final static int MODIFY_NICKNAME = 1;
    public final static int MODIFY_EMAIL = 2;
    public final static int GET_AVATAR = 3;
}
