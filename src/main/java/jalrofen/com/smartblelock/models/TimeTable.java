/*
 * Plain pair of strings, overtime and text, with unchecked getters and setters; both start null.
 */
package jalrofen.com.smartblelock.models;

public class TimeTable {

    private String overtime;
    private String text;

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
