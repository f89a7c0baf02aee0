/*
 * Holds a name, a value and a flag, plus an optional JSON array that stays null unless it is
 * assigned elsewhere.
 */
package app.squadron.handlers;

import org.json.JSONArray;

public class ItemData {
    public String name, value;
    public boolean flag;
    public JSONArray jsonArray = null;

    public ItemData(String name, String value, boolean flag) {
        this.name = name;
        this.flag = flag;
        this.value = value;
    }
}
