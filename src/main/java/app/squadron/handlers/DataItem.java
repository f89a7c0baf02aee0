/*
 * Plain mutable row model: enabled starts false, type starts at 0 and tag starts null until a
 * screen sets them.
 */
package app.squadron.handlers;

/**
 * List row with a title and a subtitle, plus an enabled flag, an int type and a text tag that
 * the screens fill as they need.
 */
public class DataItem {
    public String title;
    public String subtitle;
    public boolean enabled = false;
    public int type = 0;
    public String tag = null;

    public DataItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
