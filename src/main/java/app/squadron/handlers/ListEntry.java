/*
 * Plain holder for a title, a subtitle, and a start and end index, all public and mutable.
 */
package app.squadron.handlers;

public class ListEntry {

    public String title;
    public String subtitle;
    public int startIndex;
    public int endIndex;

    public ListEntry(String title, String subtitle, int start, int end) {
        this.title = title;
        this.subtitle = subtitle;
        this.startIndex = start;
        this.endIndex = end;
    }
}
