/*
 * Plain holder for a notification's title and its time, kept as a string.
 */
package app.squadron.handlers;

public class NotificationItem {
    public String title;
    public String time;


    public NotificationItem(String title, String time) {
        this.title = title;
        this.time = time;
    }
}
