/*
 * Mutable holder for one schedule as the lists show it. Its public fields are set by the
 * constructor, which does not check that hours, minutes and cron agree.
 */
package app.squadron.handlers;

/**
 * One autorun or heater schedule: its weekdays ("MON,TUE"), cron expression, local start time,
 * server id and whether it is active.
 */
public class ComfortScheduleItem {
    public String days;
    public String cron;
    public int hours;
    public int minutes;
    public int commandScheduleId;
    public boolean active;

    public ComfortScheduleItem(String days, String cron, int hours, int minutes, int commandScheduleId, boolean active) {
        this.days = days;
        this.cron = cron;
        this.hours = hours;
        this.minutes = minutes;
        this.commandScheduleId = commandScheduleId;
        this.active = active;
    }
}
