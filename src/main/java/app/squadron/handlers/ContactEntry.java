/*
 * Plain holder for one contact value with its label, a numeric kind and a selection flag that
 * starts false.
 */
package app.squadron.handlers;

public class ContactEntry {
    public boolean selected = false;

    public String value;
    public int kind;
    public String label;

    public ContactEntry(String value, String label, int kind) {
        this.label = label;
        this.value = value;
        this.kind = kind;
    }
}
