package jalrofen.com.smartblelock.lister;

/**
 * 获取时间
 */

public interface GetTimeLister {
    /**
     * 获取起始时间和截止时间
     * @param time1
     * @param time2
     */
    void gettime(String time1,String time2);
}
