package app.squadron.handlers;

/**
 * Stores flags for fields that have editable state
 */
public class EditableField {
    /**
     * Value and label stay null when the mode-only constructor is used.
     */
    public String value;
    public String label;
    /**
     * Only this constructor leaves the flags at false; just the three-argument one sets required.
     */
    public boolean required = false;           // true - field can't be empty
    public boolean editing = false;
    public boolean changed = false;
    public boolean highlighted = false;
    public boolean hasMenu = false;
    /**
     * Defaults to FIELD; DELETE_BUTTON marks a row that acts as a delete control.
     */
    public FieldMode mode = FieldMode.FIELD;

    /**
     * Defines field mode
     */
    public enum FieldMode {
        FIELD,
        DELETE_BUTTON
    }

    /**
     * Editable field has specified mode
     * @param mode
     */
    public EditableField(FieldMode mode) {
        this.mode = mode;
    }

    /**
     * Editable field with default setting and specified value and label
     * @param value
     * @param label
     */
    public EditableField(String value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Editable field with field flags set
     * @param value    field initial/default value
     * @param label    field label
     * @param required True if the field can't be left empty. False otherwise
     */
    public EditableField(String value, String label, boolean required) {
        this.value = value;
        this.label = label;
        this.required = required;
    }
}
