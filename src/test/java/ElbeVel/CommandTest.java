/*
 * Drives the plug-in's command path. Each test hands setCommand an action plus employee XML, runs
 * the plug-in as a Runnable on a fresh thread, and waits for it. Results are read from the times
 * table and from the exceptions the plug-in reported to the host, because a failure on the worker
 * thread never reaches the test as a throw.
 */
package ElbeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.ResultSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's commands, handed over through setCommand and run on a thread of their own. */
class CommandTest {
    @TempDir
    Path folder;
    TestHost host;
    ElbeVelNG plugIn;

    @BeforeEach
    void start() throws Exception {
        // Each test gets a fresh temporary folder and POS file, so no rows carry over between
        // tests.
        host = new TestHost(folder.resolve("pos.mdb"));
        plugIn = host.start();
        // Every command names employee E1, so that employee is saved first, with a blank
        // accounting id.
        plugIn.updateEmployee(TestHost.employee("E1", ""));
    }

    private void command(String action, String employeeXml) throws Exception {
        plugIn.setCommand("<Action>" + action + "</Action><Employee><EmployeeId>E1</EmployeeId>" + employeeXml + "</Employee>");
        Thread thread = new Thread(plugIn);
        thread.start();
        // join makes the command finish before the caller reads the database or the raised list.
        thread.join();
    }

    private ResultSet times() throws Exception {
        return host.getDatabaseConnection().createStatement().executeQuery("Select * from times");
    }

    @Test
    void clockInThenOutLeavesOneClosedPunch() throws Exception {
        command("GetEmployeeInfo", "");
        command("EmployeeClockIn", "<PayLevelNumber>1</PayLevelNumber><BreakId>0</BreakId>");
        command("EmployeeClockOut", "");
        assertEquals("[]", host.raised.toString());
        ResultSet times = times();
        assertTrue(times.next());
        assertNotNull(times.getTimestamp("in"));
        assertNotNull(times.getTimestamp("out"));
        assertFalse(times.next());
    }

    @Test
    void badPayLevelIsReportedAndWritesNothing() throws Exception {
        // The text "one" is not a number, and the test expects the NumberFormatException to be
        // passed to the host and no punch to be stored.
        command("EmployeeClockIn", "<PayLevelNumber>one</PayLevelNumber><BreakId>0</BreakId>");
        assertEquals(1, host.raised.size());
        assertInstanceOf(NumberFormatException.class, host.raised.get(0));
        assertFalse(times().next());
    }
}
