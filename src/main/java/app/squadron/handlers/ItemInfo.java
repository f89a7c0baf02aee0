/*
 * Plain row model holding a name and value, an optional comment and an enabled flag, all set
 * through its one constructor.
 */
package app.squadron.handlers;

public class ItemInfo {
    public String name;
    public String value;
    public String comment = null;
    public boolean enabled = false;

    public ItemInfo(String name, String value, boolean enabled, String comment) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
        this.comment = comment;
    }
}
