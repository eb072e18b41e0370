/*
 * Tests MMIDatabaseHandler on its own, against the Robolectric application's database. Inserts are
 * numbered from 1 in order, checkMMIString matches only the whole string, and update and delete
 * act only on the id they are given.
 */
package com.user.derekpoon.teleservicessubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMIDatabaseHandlerTest {

    /**
     * A new instance is made for each test; the ids asserted below assume the table starts empty
     * every time.
     */
    private final MMIDatabaseHandler db = new MMIDatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void savedItemsComeBackWithTheirIds() {
        db.addMMIItem(new MMIItem("ACTIVATE - CW", "*43%23"));
        db.addMMIItem(new MMIItem("DEACTIVATE - CW", "%2343%23"));
        List<MMIItem> items = db.getAllItem();
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getId());
        assertEquals("ACTIVATE - CW", items.get(0).getLiteralName());
        assertEquals(2, items.get(1).getId());
        assertEquals("%2343%23", items.get(1).getActionString());
    }

    @Test
    public void checkMMIStringFindsOnlyAnEqualString() {
        db.addMMIItem(new MMIItem("ACTIVATE - BAOC", "*33*1234%23"));
        assertTrue(db.checkMMIString("*33*1234%23"));
        // Neither a prefix nor a different code with the same password counts as a match.
        assertFalse(db.checkMMIString("*33*1234"));
        assertFalse(db.checkMMIString("*331*1234%23"));
    }

    @Test
    public void updateAndDeleteTouchOnlyTheirRow() {
        db.addMMIItem(new MMIItem("A", "*21%23"));
        db.addMMIItem(new MMIItem("B", "*67%23"));
        db.addMMIItem(new MMIItem("C", "*61%23"));
        // updateItem returns the number of rows it changed, here 1 for id 2; after deleting id 1,
        // ids 2 and 3 remain in that order.
        assertEquals(1, db.updateItem(new MMIItem("B2", "*62%23"), 2));
        db.deleteItem(1);
        List<MMIItem> items = db.getAllItem();
        assertEquals(2, items.size());
        assertEquals("B2", items.get(0).getLiteralName());
        assertEquals("*62%23", items.get(0).getActionString());
        assertEquals(3, items.get(1).getId());
        assertEquals("*61%23", items.get(1).getActionString());
    }
}
