/*
 * Checks how setCommandType maps a type string to a CommandState, and how the number given to the
 * constructor decides isValid: 0 gives a valid event and 2 does not.
 */
package app.squadron.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandEventTest {

    @Test
    public void commandTypesNameTheControlThatFollowsThem() {
        CommandEvent running = new CommandEvent(0);
        running.commandId = "c1";
        running.setCommandType("EngineHeaterStop");
        assertEquals(CommandEvent.CommandState.HEATER_STOP, running.state);
        assertTrue(running.isValid());

        CommandEvent done = new CommandEvent(2);
        done.commandId = "c2";
        done.setCommandType("Unlock");
        assertEquals(CommandEvent.CommandState.RUN_UNLOCK, done.state);
        assertFalse(done.isValid());

        // TrunkLock has no matching state, so state stays null instead of taking a default.
        CommandEvent trunk = new CommandEvent(-1);
        trunk.setCommandType("TrunkLock");
        assertNull(trunk.state);
    }
}
