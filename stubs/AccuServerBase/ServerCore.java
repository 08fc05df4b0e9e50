// Stand-in for the host's AccuServerBase.ServerCore, the core of the point-of-sale server that
// loads the plug-in. A plain host: it holds the POS database settings read from a settings file,
// opens that database, prints what it is told and hands data calls on to its local data handler.
package AccuServerBase;

import AccuShiftBase.AccuShiftData;
import AccuShiftDataObjects.Employee;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Properties;

public class ServerCore {
    private final String driverName;
    private final String path;
    private final String host;
    private final String name;
    private final String user;
    private final String password;
    private Connection connection;
    private AccuShiftData localDataHandler;

    /** Takes the POS database settings: pos.driver, pos.path, pos.host, pos.name, pos.user, pos.password. */
    public ServerCore(Properties settings) {
        driverName = settings.getProperty("pos.driver", "Standard");
        path = settings.getProperty("pos.path", "");
        host = settings.getProperty("pos.host", "localhost");
        name = settings.getProperty("pos.name", "");
        user = settings.getProperty("pos.user", "");
        password = settings.getProperty("pos.password", "");
    }

    public void input(String text) {
        System.out.println("host: " + text);
    }

    public void raiseException(Exception exception) {
        System.err.println("host: exception raised: " + Utility.getExceptionText(exception));
    }

    public String getDatabasePath() {
        return path;
    }

    public String getDatabaseDriverName() {
        return driverName;
    }

    public String getDatabaseName() {
        return name;
    }

    public String getDatabaseHost() {
        return host;
    }

    public String getDatabaseUser() {
        return user;
    }

    public String getDatabasePswd() {
        return password;
    }

    /** The host's own POS database, opened through the URL its driver takes; a new Access file where none is there. */
    public Connection getDatabaseConnection() throws Exception {
        if (connection == null || connection.isClosed()) {
            if (driverName.equalsIgnoreCase("sqlexpress")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                connection = DriverManager.getConnection("jdbc:sqlserver://" + host + ";databaseName=" + name, user, password);
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    DatabaseBuilder.create(Database.FileFormat.V2003, file).close();
                }
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                connection = DriverManager.getConnection("jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb);DBQ=" + path);
            }
        }
        return connection;
    }

    public void setLocalDataHandler(AccuShiftData handler) {
        localDataHandler = handler;
    }

    public void convertAccuShiftConfigurationToNG() {
        input("AccuShift configuration converted to NG");
    }

    public void updateHostSyncStatus(String table, boolean changed) {
        input("sync status of " + table + " set to " + changed);
    }

    public ArrayList getEmployees() throws Exception {
        return localDataHandler.getEmployees();
    }

    public void getEmployeePeriodDetail(Employee employee) throws Exception {
        localDataHandler.getEmployeePeriodDetail(employee);
    }
}
