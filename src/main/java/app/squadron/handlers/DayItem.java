/*
 * Mutable weekday row model; DayScheduleAdapter writes selected when the row's switch changes.
 */
package app.squadron.handlers;

/**
 * A weekday row of a schedule: its shown name and whether it is chosen.
 */
public class DayItem {
    public String name;
    public boolean selected;

    public DayItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
