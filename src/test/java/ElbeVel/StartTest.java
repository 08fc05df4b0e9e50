/*
 * Covers plug-in startup. The first start on an empty POS file must create the time-clock tables
 * and record schema version 2.3, and a second start on the same file must accept them without
 * error. A start given a separate old database must copy its employees, punches and settings into
 * the POS file, and repeating that start must not duplicate them.
 */
package ElbeVel;

import static org.junit.jupiter.api.Assertions.*;

import AccuShiftDataObjects.Employee;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path folder;

    @Test
    void freshStartBuildsSchemaAndRegistersHandler() throws Exception {
        TestHost host = new TestHost(folder.resolve("pos.mdb"));
        ElbeVelNG plugIn = host.start();
        // An empty raised list means initialize reported no exceptions to the host; the log line
        // shows the schema step ran.
        assertEquals("[]", host.raised.toString());
        assertTrue(host.log.contains("ElbeVel tables updated to version 2.3"), host.log.toString());
        // The tables are checked through the test's own connection, independent of the plug-in's.
        try (Connection pos = TestHost.access(host.posFile)) {
            for (String table : new String[] {"employees", "times", "TCcontrol", "Breaks", "Holidays"}) {
                pos.createStatement().executeQuery("Select * from " + table).close();
            }
            ResultSet control = pos.createStatement().executeQuery("Select databaseVersion from TCcontrol");
            assertTrue(control.next());
            assertEquals("2.3", control.getString(1));
        }
        assertTrue(host.getEmployees().isEmpty());
        // Shutting down closes the plug-in's connection before a second host opens the same file.
        plugIn.shutDown();

        TestHost secondHost = new TestHost(host.posFile);
        ElbeVelNG second = secondHost.start();
        assertEquals("[]", secondHost.raised.toString());
        // The regular expression keeps only the DatabaseVersion text from the settings XML,
        // showing that the restart left the version at 2.3.
        assertEquals("2.3", second.getTCControlXml().replaceAll(".*<DatabaseVersion>(.*?)</DatabaseVersion>.*", "$1"));
    }

    /** An old time-clock database with the columns the 1.7 step reads, one employee, punch and control row. */
    private Path oldDatabase() throws Exception {
        Path file = folder.resolve("old.mdb");
        StringBuilder levels = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // Twenty pay level columns are built: yes/no flags on employees and text names on control,
        // one for each of the twenty pay types.
        for (int i = 1; i <= 20; i++) {
            levels.append(", PayLevel").append(i).append(" YESNO");
            names.append(", PayLevel").append(i).append(" text(50)");
        }
        try (Connection old = TestHost.access(file)) {
            // employees has no IsActive column; convertedEmployeesAreActive checks what the
            // conversion makes of that.
            old.createStatement().execute("CREATE TABLE employees (Id text(50), AccountingId text(50), Name text(255)"
                + levels + ", Manager YESNO, EmployeeClass text(50))");
            old.createStatement().execute("CREATE TABLE times (id counter, EmployeeId text(45), PayLevel int, [in] datetime,"
                + " [out] datetime, Total long, Sent datetime, Canceled YESNO)");
            old.createStatement().execute("CREATE TABLE control (companyCode text(50), siteName text(50)" + names
                + ", periodEnd datetime, periodDuration int, access text(50), serialNumber text(50), companyName text(50),"
                + " companyAddress1 text(50), companyAddress2 text(50), companyCity text(50), companyState text(50),"
                + " companyZip text(50), companyPhone text(50), companyEmail text(50), registration text(50))");
            old.createStatement().execute("INSERT INTO employees (Id, AccountingId, Name, PayLevel1) VALUES ('7', 'A7', 'Ann', true)");
            // The total of 28800000 ms is the 8 hours from 08:00 to 16:00, the value the
            // conversion test expects back.
            old.createStatement().execute("INSERT INTO times (EmployeeId, PayLevel, [in], [out], Total, Canceled)"
                + " VALUES ('A7', 1, #2014-12-20 08:00:00#, #2014-12-20 16:00:00#, 28800000, false)");
            // A periodDuration of 7 differs from the fresh default of 14, so reading back 7 shows
            // the control row was copied.
            old.createStatement().execute("INSERT INTO control (companyCode, siteName, PayLevel1, periodEnd, periodDuration, companyName)"
                + " VALUES ('C1', 'Main', 'Regular', #2014-12-31 12:00:00#, 7, 'Elbe')");
        }
        return file;
    }

    @Test
    void conversionCopiesOldDatabaseIntoPosDatabase() throws Exception {
        Path old = oldDatabase();
        TestHost host = new TestHost(folder.resolve("pos.mdb"));
        // The plug-in's path here is the old file rather than the host's pos.mdb, and the
        // assertions expect the old data in the POS database.
        ElbeVelNG plugIn = host.start(old);
        assertEquals("Regular", plugIn.getPaytypes()[0]);
        assertEquals("Elbe", plugIn.getCompanyInformation().companyName);
        assertEquals(7, plugIn.getPayPeriodInfo().periodDuration);
        Employee ann = (Employee) plugIn.getEmployees().get(0);
        assertEquals("Ann", ann.name);
        // The employee's PayLevel1 flag combined with control's PayLevel1 name gives Regular.
        assertEquals("Regular", ann.payLevel1);
        plugIn.getTimeRangeCompletedDetail(ann, Timestamp.valueOf("2014-12-01 00:00:00"), Timestamp.valueOf("2014-12-31 00:00:00"));
        assertEquals(28800000L, ann.currentHours);

        // Starting again with the same old file must not copy it twice: still one employee and 8
        // hours, read into the Ann object from the first plug-in.
        ElbeVelNG restarted = new TestHost(host.posFile).start(old);
        assertEquals(1, restarted.getEmployees().size());
        restarted.getTimeRangeCompletedDetail(ann, Timestamp.valueOf("2014-12-01 00:00:00"), Timestamp.valueOf("2014-12-31 00:00:00"));
        assertEquals(28800000L, ann.currentHours);
    }

    @Test
    void convertedEmployeesAreActive() throws Exception {
        ElbeVelNG plugIn = new TestHost(folder.resolve("pos.mdb")).start(oldDatabase());
        assertTrue(plugIn.getTCControlXml().contains("<DatabaseVersion>2.3</DatabaseVersion>"));
        // Clock-in is refused for inactive employees, so success here shows the converted employee
        // was made active although the old table had no such column.
        assertTrue(plugIn.setEmployeeClockIn("A7", 1, 0));
    }
}
