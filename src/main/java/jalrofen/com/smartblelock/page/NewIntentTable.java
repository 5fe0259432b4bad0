package jalrofen.com.smartblelock.page;

/**
 * activity启动标识
 */

public class NewIntentTable {

}
