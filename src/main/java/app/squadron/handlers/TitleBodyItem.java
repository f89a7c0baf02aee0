/*
 * Plain holder that pairs a title string with a body string.
 */
package app.squadron.handlers;

public class TitleBodyItem {
    public String title;
    public String body;


    public TitleBodyItem(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
