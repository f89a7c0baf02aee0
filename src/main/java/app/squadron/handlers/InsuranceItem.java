/*
 * Row model used by several lists. One class carries the fields for settings rows, geofence rows
 * and alert rows, and each constructor fills only the fields its row kind needs, leaving the rest
 * at their defaults.
 */
package app.squadron.handlers;

import android.graphics.Bitmap;

import app.squadron.dialogs.CarListEntry;

import org.json.JSONArray;

import java.util.Date;

public class InsuranceItem extends CarListEntry {
    public String name;
    public String title = null;
    public String hint = null;
    public String label;
    /**
     * Boxed, unlike checked, and set by the four-argument constructor.
     */
    public Boolean selected = false;
    public boolean checked = false;
    /* Types:
        2 - switcher
        3 - input
    */
    public int type = 0;
    /**
     * In the geofence settings list: 0 is idle, 1 loading, 2 deletion pending and 3 creation
     * pending.
     */
    public int state = 0;
    public String subtitle = null;
    public String extraInfo = null;
    public Bitmap image;
    /**
     * The geofence settings list keeps a switch's alert action id here, with null meaning none.
     */
    public String zoneId = null;
    public String zoneName = null;
    /**
     * The geofence settings list keeps a switch's binding id here; -1 means none.
     */
    public int radius = -1;
    public Date updatedAt = null;
    /** Geofence rows: the geofence id, whether a car's action is bound to it, and its points. */
    public String value = null;
    public boolean flag = false;
    public JSONArray jsonArray = null;
    /** Alert rows: the template of the alert. */
    public String templateId = null;

    public InsuranceItem(String name, String title, String hint, int type) {
        this.name = name;
        this.title = title;
        this.hint = hint;
        this.type = type;
    }

    public InsuranceItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Leaves name as an empty string rather than null.
     */
    public InsuranceItem(int type) {
        this.type = type;
        this.name = "";
    }

    public InsuranceItem(String name) {
        this.name = name;
    }

    public InsuranceItem(String type, String info, int t, boolean selected) {
        this.name = type;
        this.title = info;
        this.type = t;
        this.selected = selected;
    }

    /**
     * Fills the value and flag fields described above and leaves type at 0.
     */
    public InsuranceItem(String name, String value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    public InsuranceItem(String name, int type, int state) {
        this.name = name;
        this.type = type;
        this.state = state;
    }
}
