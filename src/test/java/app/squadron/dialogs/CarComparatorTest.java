/*
 * Sorts CarListItem objects with CarComparator and checks the order of their names.
 */
package app.squadron.dialogs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import app.squadron.ui.CarListItem;

public class CarComparatorTest {

    /**
     * Only the name and an activation time in milliseconds are set; a null time leaves
     * tcuActivationDate null.
     */
    private static CarListItem car(String name, Long activated) {
        CarListItem item = new CarListItem();
        item.carName = name;
        item.tcuActivationDate = activated == null ? null : new Date(activated);
        return item;
    }

    @Test
    public void newestActivationFirstThenByNameWithUndatedCarsLast() {
        List<CarListItem> cars = new ArrayList<>(Arrays.asList(
                car("Elf B", 1000L), car("Elf Old", 10L), car(null, null), car("Elf A", 1000L), car("Undated", null)));
        cars.sort(new CarComparator<>(new CarComparatorFactory<CarListItem>()));
        List<String> names = new ArrayList<>();
        for (CarListItem item : cars) names.add(item.carName);
        // The tie at 1000 falls back to name order, so Elf A comes before Elf B. The two undated
        // cars go last, the null-named one ahead of Undated as they were given.
        assertEquals(Arrays.asList("Elf A", "Elf B", "Elf Old", null, "Undated"), names);
    }
}
