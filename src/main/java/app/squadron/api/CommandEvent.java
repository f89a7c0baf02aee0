/*
 * Describes one update on a remote command. resultCode is fixed when the event is built, and the
 * other fields are filled in afterwards: the kind comes through setCommandType from the server's
 * type text. isValid then decides whether a control keeps following the command.
 */
package app.squadron.api;

/**
 * Progress of a remote car command, posted on the bus for the control that sent it. resultCode is
 * -1 for the reply that names a new command, 1 when it failed, 2 when it completed and 0 while
 * it runs; status then holds the server's state text.
 */
public class CommandEvent {

    /** The command kinds; the order pairs each one with its control. */
    public enum CommandState {
        ENGINE_START,
        ENGINE_STOP,
        HEATER_START,
        HEATER_STOP,
        RUN_LOCK,
        RUN_UNLOCK
    }

    public final int resultCode;
    public String commandId;
    public int tcuCommandId = -1;
    public CommandState state;
    public String status;
    /**
     * Starts as an empty string rather than null, so a reader can use it without a null check.
     */
    public String failReason = "";

    public CommandEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Sets the kind from the server's command_type: a name such as "EngineHeaterStop" or
     * "Unlock", or the schedule codes 1 (engine start) and 200 (heater start). Other types, the
     * trunk's among them, leave it null.
     */
    public void setCommandType(String commandType) {
        // Matching ignores case, and the checks run in order. "EngineHeaterStop" contains both
        // heater and engine, so it is taken as HEATER_STOP. "unlock" is tested before "lock"
        // because it contains it. A type that matches no branch leaves state as it was.
        String type = commandType.toLowerCase();
        if (type.equals("1")) {
            state = CommandState.ENGINE_START;
        } else if (type.equals("200")) {
            state = CommandState.HEATER_START;
        } else if (type.contains("heater")) {
            state = type.contains("stop") ? CommandState.HEATER_STOP : CommandState.HEATER_START;
        } else if (type.contains("engine")) {
            state = type.contains("stop") ? CommandState.ENGINE_STOP : CommandState.ENGINE_START;
        } else if (type.contains("trunk")) {
            state = null;
        } else if (type.contains("unlock")) {
            state = CommandState.RUN_UNLOCK;
        } else if (type.contains("lock")) {
            state = CommandState.RUN_LOCK;
        }
    }

    /** True for a named command that is still under way, which a control may follow. */
    public boolean isValid() {
        return commandId != null && resultCode != 1 && resultCode != 2;
    }
}
