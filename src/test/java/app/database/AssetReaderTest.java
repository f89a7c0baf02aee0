/*
 * Checks that AssetReader's formatters upper-case and regroup plate and Sts numbers, turn a null
 * plate into empty text and group prices in threes.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AssetReaderTest {

    @Test
    public void platesStsNumbersAndPricesAreFormattedForDisplay() {
        assertEquals("A 001 AA 77", AssetReader.formatPlateNumber(" a001aa 77"));
        assertEquals("A 001 AA 77", AssetReader.formatPlateNumber("A 001 AA 77"));
        assertEquals("", AssetReader.formatPlateNumber(null));
        assertEquals("77 AB 123456", AssetReader.formatStsNumber("77ab 123456"));
        // Too short for the full grouping, this Sts number is only upper-cased with its spaces
        // removed.
        assertEquals("77AB12", AssetReader.formatStsNumber("77 ab 12"));
        assertEquals("1\u00A0234\u00A0567", AssetReader.formatPrice(1234567));
    }
}
