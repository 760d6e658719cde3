/*
 * Calls CATRgnReport check methods by name for alice in the Engineering project: the access check
 * must throw, and the background and interactive mode checks must give different results.
 */
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

class AccessCheckTest {

    private final Context context = new Context(new Store(), "alice", "Engineering", Locale.ENGLISH);

    @Test
    void theLicenceIsRefused() {
        // run unwraps the reflective call, so the MatrixException asserted here is the check's
        // own.
        assertThrows(MatrixException.class, () -> RunExample.run(context, "CATRgnReport", new String[0], "rgnAccessCheck", new String[0]));
    }

    @Test
    void onlyOneGenerateCommandShows() throws Exception {
        assertNotEquals(RunExample.run(context, "CATRgnReport", new String[0], "rgnBackgrounModeCheck", new String[0]),
                RunExample.run(context, "CATRgnReport", new String[0], "rgnInteractiveModeCheck", new String[0]));
    }
}
