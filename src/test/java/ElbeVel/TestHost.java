/*
 * Gives the plug-in a host to run against: a ServerCore set up on one POS file, which records
 * every exception and log line the plug-in sends it before passing them on to ServerCore. start
 * builds and initializes a plug-in on a chosen database path. The static helpers make unsaved
 * employees and open database connections of the test's own.
 */
package ElbeVel;

import AccuServerBase.ServerCore;
import AccuShiftDataObjects.Employee;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/** The host's part in the tests: the ServerCore stand-in on a POS file, keeping what the plug-in reports to it. */
class TestHost extends ServerCore {
    final List<Exception> raised = new ArrayList<>();
    final List<String> log = new ArrayList<>();
    final Path posFile;

    TestHost(Path posFile) {
        super(settings(posFile));
        this.posFile = posFile;
    }

    private static Properties settings(Path posFile) {
        Properties settings = new Properties();
        // The Standard driver and the file path are the only settings the host is given.
        settings.setProperty("pos.driver", "Standard");
        settings.setProperty("pos.path", posFile.toString());
        return settings;
    }

    @Override
    public void raiseException(Exception exception) {
        // Recording before delegating lets tests assert on exceptions the plug-in reported instead
        // of throwing.
        raised.add(exception);
        super.raiseException(exception);
    }

    @Override
    public void input(String text) {
        // StartTest searches these lines for the schema upgrade message.
        log.add(text);
        super.input(text);
    }

    /** Opens the host's own database, then creates and initializes the plug-in the way the host does. */
    ElbeVelNG start(Path path) throws Exception {
        getDatabaseConnection();
        Hashtable parameters = new Hashtable();
        // path selects the database handed to the plug-in; StartTest passes a different file here
        // and expects its data in the host's POS file.
        parameters.put("path", path.toString());
        parameters.put("dbDriver", "Standard");
        ElbeVelNG plugIn = new ElbeVelNG();
        plugIn.initialize(this, parameters);
        return plugIn;
    }

    ElbeVelNG start() throws Exception {
        // The plug-in is pointed at the host's own file, the case with nothing to convert.
        return start(posFile);
    }

    /** An active employee with pay level 1, not yet saved. */
    static Employee employee(String id, String accountingId) {
        Employee employee = new Employee();
        employee.id = id;
        employee.accountingId = accountingId;
        employee.name = "Name " + id;
        // "yes" switches pay level 1 on, and the other levels stay unset.
        employee.payLevel1 = "yes";
        employee.isActive = true;
        return employee;
    }

    /** A connection of the test's own to an Access file, made where none is there. */
    static Connection access(Path file) throws Exception {
        // newdatabaseversion makes UCanAccess create the file in that format when it does not
        // exist yet, which oldDatabase relies on.
        return DriverManager.getConnection("jdbc:ucanaccess://" + file + ";newdatabaseversion=V2003");
    }
}
