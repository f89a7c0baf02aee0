/*
 * Base for car list entries; each starts with carType OTHER until it is set otherwise.
 */
package app.squadron.dialogs;

import app.squadron.dialogs.CarTypes.CarType;

import kotlin.jvm.JvmField;

public abstract class CarListEntry {
    @JvmField
    public CarType carType;

    public CarListEntry() {
        super();
        this.carType = CarType.OTHER;
    }
}
