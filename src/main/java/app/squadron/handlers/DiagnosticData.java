/*
 * Serializable holder of diagnostic rows, kept as four parallel lists so it can travel as one
 * Bundle value. add appends to all four at once, so index i describes the same row in each list.
 */
package app.squadron.handlers;

import java.io.Serializable;
import java.util.ArrayList;

public class DiagnosticData implements Serializable {
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> values = new ArrayList<>();
    public ArrayList<Boolean> flags = new ArrayList<>();
    public ArrayList<String> descriptions = new ArrayList<>();

    public void add(String name, String value, Boolean flag, String description){
        names.add(name);
        values.add(value);
        flags.add(flag);
        descriptions.add(description);
    }
    public int size() {
        // Takes the size from names alone, which relies on add keeping the four lists the same
        // length.
        if (names != null) return names.size();
        return 0;
    }
}
