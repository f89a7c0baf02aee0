/*
 * Robolectric tests that drive two section adapters against real Android views. The first test
 * uses a SectionLayout whose factory wraps each new section in a SectionRow around a
 * DistributiveSectionLayout, and binds it to a DistributiveSectionAdapter through a root
 * FrameLayout. It then checks rows of two, one selection at a time, refresh, adding items later,
 * and a selection listener that refuses a tap. The second test binds a SectionAdapter to a
 * container and inserts sections through SectionInsertion. It checks their order, where each view
 * is placed, the insert listener's log and the range check.
 */
package app.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.section.ui.DistributiveSectionAdapter;
import app.section.ui.DistributiveViewHolder;
import app.section.ui.model.SectionRowItem;
import app.section.ui.row.SectionRow;
import section_layout.widget.custom.android.com.sectionlayout.SectionLayout;
import section_layout.widget.custom.android.com.sectionlayout.distributive_section_layout.DistributiveSectionLayout;

/** The section grid: items laid out in rows, selection kept in order, sections inserted. */
@RunWith(RobolectricTestRunner.class)
public class SectionGridTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each section the layout creates is a SectionRow holding a fresh DistributiveSectionLayout,
     * which is what getRowLayout later returns items from.
     */
    private SectionLayout<String> sectionLayout() {
        SectionLayout<String> layout = new SectionLayout<>(context);
        layout.setFactory((inflater, parent, viewType) -> new SectionRow<>(new DistributiveSectionLayout<>(context)));
        return layout;
    }

    @Test
    public void itemsFillRowsOfTwoAndTheNewestSelectionEvictsTheOldest() {
        // The section layout goes inside a root view because the view holder is built from that
        // root, not from the layout itself.
        FrameLayout root = new FrameLayout(context);
        root.addView(sectionLayout());
        DistributiveSectionAdapter<String> grid = new DistributiveSectionAdapter<>();
        grid.bindViewHolder(new DistributiveViewHolder<String>(root));
        grid.addItems(Arrays.asList("a", "b", "c"));

        // Three items in rows of two give two sections: row 0 holds a and b, and row 1 holds c
        // alone, so c has overall index 2 and row 1.
        assertEquals(2, grid.getSectionLayout().getSectionCount());
        SectionRowItem<String> c = grid.getRowLayout(1).getItem(0);
        assertEquals("c", c.item);
        assertEquals(2, c.index);
        assertEquals(1, c.row);

        // Selecting index 2 and then index 1 leaves only the newer choice selected, so c is
        // cleared and b becomes the last selected item.
        grid.selectItem(2);
        assertTrue(c.selected);
        grid.selectItem(1);
        assertFalse(c.selected);
        SectionRowItem<String> b = grid.getRowLayout(0).getItem(1);
        assertSame(b, grid.getLastSelected());
        // selecting it again keeps it selected, as multiSelect says
        grid.selectItem(1);
        assertTrue(b.selected);

        // After refresh there are still two rows and three items, so rebuilding the rows adds no
        // duplicate items.
        grid.refresh();
        assertEquals(2, grid.getSectionLayout().getSectionCount());
        assertEquals(3, grid.items.size());

        // a second call lays out only its own items, after the earlier ones
        grid.addItems(Arrays.asList("d"));
        // The new item d fills the empty second slot of row 1, so the section count stays at 2.
        assertEquals(2, grid.getSectionLayout().getSectionCount());
        assertEquals("d", grid.getRowLayout(1).getItem(1).item);

        // a selection listener may refuse a tap
        grid.dispatcher.listener = value -> false;
        // Because the listener returns false, selectItem leaves item a unselected.
        grid.selectItem(0);
        assertFalse(grid.getRowLayout(0).getItem(0).selected);
    }

    @Test
    public void aSectionIsInsertedAtItsPositionAndOutOfRangeIsRefused() {
        // The section factory is set after bindViewHolder, and the insertions below are the first
        // to use it.
        SectionAdapter<String> adapter = new SectionAdapter<>();
        FrameLayout container = new FrameLayout(context);
        SectionViewHolder holder = new SectionViewHolder(container);
        adapter.bindViewHolder(holder);
        adapter.sectionFactory = (inflater, parent, viewType) -> new SectionLayout.Section<>(new TextView(context));
        List<String> inserted = new java.util.ArrayList<>();
        // Only onItemInserted is overridden. It logs the item joined to its position, so inserting
        // "first" at 0 logs "first0".
        CompositeSectionListener<String> log = new CompositeSectionListener<String>() {
            @Override public void onItemInserted(String item, int position) { inserted.add(item + position); }
        };
        adapter.listeners.insertListener = log;

        // Both insertions use position 0, so "second" goes in front and "first" moves to index 1,
        // and its view must be the container's child at index 1.
        new SectionInsertion(adapter, 0, "first").bindSection(holder);
        new SectionInsertion(adapter, 0, "second").bindSection(holder);
        assertEquals("second", adapter.sections.get(0).item);
        assertSame(adapter.sections.get(1).view, container.getChildAt(1));
        assertEquals(Arrays.asList("first0", "second0"), inserted);

        // Position 3 is beyond the two sections, so the insertion throws IndexOutOfBoundsException
        // and the section count stays at 2.
        try {
            new SectionInsertion(adapter, 3, "third").bindSection(holder);
            throw new AssertionError("inserted out of range");
        } catch (IndexOutOfBoundsException expected) {
            assertEquals(2, adapter.sectionCount());
        }
    }
}
