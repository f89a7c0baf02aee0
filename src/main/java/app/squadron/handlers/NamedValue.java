/*
 * Holds an amount, a label and a level; the constructor's title argument becomes label.
 */
package app.squadron.handlers;

public class NamedValue {
    public String label;
    public double amount;
    public int level;

    public NamedValue(double amount, String title, int level){
        this.amount = amount;
        this.label = title;
        this.level = level;
    }
}
