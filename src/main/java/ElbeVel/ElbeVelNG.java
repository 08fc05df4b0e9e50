package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;
import AccuServerBase.Utility;

import AccuShiftBase.AccuShiftData;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

// <editor-fold defaultstate="collapsed" desc="Documentation">

/**
 * This class is implements the interface methods that are needed by a server to provide data access to a client.
 *
 */
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable {

    // <editor-fold defaultstate="collapsed" desc="Local Varaibles">

    private String path;
    ServerCore core = null;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Command Property">

    private String command = "";

    static int c;

    /**
     * With thread tasks the setCommand usually hands the created command to the thread for processing
     *
     * @param command
     */
    public void setCommand(String command) {
        this.command = command;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="run">

    /**
     * When the thread is waken up, this method will determine what action is provided in the query and act accordingly.
     */
    @Override
    public void run() {
        // Action names are compared ignoring case. Each handler reports its own failures to core,
        // and command is cleared afterwards.
        String action = Utility.getElement("Action", command);

        // <editor-fold defaultstate="collapsed" desc="Get Employee Info">

        if (action.compareToIgnoreCase("GetEmployeeInfo") == 0) {
            try {
                String employeeXml = Utility.getElement("Employee", command);
                String employeeId = Utility.getElement("EmployeeId", employeeXml);
                getEmployeeInfo(employeeId);
            } catch (Exception e) {
                core.raiseException(e);
            }
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Employee Clock In">

        if (action.compareToIgnoreCase("EmployeeClockIn") == 0) {
            try {
                String employeeXml = Utility.getElement("Employee", command);
                String employeeId = Utility.getElement("EmployeeId", employeeXml);
                String payLevelNumber = Utility.getElement("PayLevelNumber", employeeXml);
                int breakId = Utility.getIntElement("BreakId", employeeXml);
                // A non-numeric PayLevelNumber throws NumberFormatException, which is reported
                // through core.
                setEmployeeClockIn(employeeId, Integer.parseInt(payLevelNumber), breakId);
            } catch (Exception e) {
                core.raiseException(e);
            }
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Employee Clock Out">

        if (action.compareToIgnoreCase("EmployeeClockOut") == 0) {
            try {
                String employeeXml = Utility.getElement("Employee", command);
                String employeeId = Utility.getElement("EmployeeId", employeeXml);
                setEmployeeClockOut(employeeId);
            } catch (Exception e) {
                core.raiseException(e);
            }
        }

        // </editor-fold>

        command = "";
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ShutDown">

    public void shutDown() {
        // blockConnection is set only when a connection exists, so shutting down before any
        // connection is made does not block later ones.
        if (oneConnection != null) {
            try {
                // Prevent another connection
                blockConnection = true;
                oneConnection.close();
                oneConnection = null;
            } catch (SQLException ex) {
                core.raiseException(ex);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Database Level">

    String dbDriver;
    String host = "localhost";
    String user = "";
    String password = "";
    String databaseName = "AccuPOS";

    Connection oneConnection = null;
    boolean isResetting = false;
    boolean blockConnection = false;

    public Connection getOneConnection() throws Exception {
        Connection thisConnection = null;

        try {
            String url = "";
            // The driver name is matched case-insensitively. Any value other than jadoZoom or
            // sqlexpress, including the default Standard, uses the ODBC Access driver. dbDriver is
            // null until initialize has read non-empty parameters.
            if (dbDriver.equalsIgnoreCase("jadoZoom")) {
                Class.forName("com.inzoom.jdbcado.Driver");
                url = "jdbc:izmado:Provider=MSDASQL;Driver={Microsoft Access Driver (*.mdb)};IzmRoyaltyFree=YOUR_IZM_ROYALTY_KEY;Dbq=" + path;
                thisConnection = DriverManager.getConnection(url);
            } else if (dbDriver.equalsIgnoreCase("sqlexpress")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                // Only the SQL Server branch uses host, databaseName, user and password. The
                // Access branches use path.
                url = "jdbc:sqlserver://" + host + ";databaseName=" + databaseName;
                thisConnection = DriverManager.getConnection(url, user, password);
            } else {
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                url = "jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb);DBQ=" + path;
                thisConnection = DriverManager.getConnection(url);
            }
        } catch (Exception ex) {
            throw (ex);
        }
        return thisConnection;
    }

    public Connection getDatabaseConnection() throws Exception {
        // After shutDown sets this flag, callers get null instead of a connection, and nothing
        // shown ever clears it.
        if (blockConnection) {
            return null;
        }
        // Waits at most 10 x 500 ms = 5 seconds for another reset, then clears the flag anyway and
        // goes on with whatever connection exists.
        if (isResetting) {
            // If a reset is already in progress, wait for done then use the results of the other
            // reset.
            int trys = 10;
            while (isResetting && trys > 0) {
                Thread.sleep(500);
                trys--;
            }
        }
        isResetting = false;
        // Up to 3 passes while the connection stays null. An exception from getOneConnection
        // leaves this method at once and is not retried.
        int mainTrys = 3;
        do {
            if (oneConnection == null) {
                oneConnection = getOneConnection();
            } else {
                // A connection that is only known to be broken is closed and replaced. A close
                // failure is ignored because the connection is dropped anyway.
                if (!databaseConnectionIsValid(oneConnection)) {
                    isResetting = true;
                    try {
                        oneConnection.close();
                    } catch (SQLException ex) {
                    }
                    // Let the computer work a little.
                    Thread.sleep(500);
                    oneConnection = null;
                    oneConnection = getOneConnection();
                    isResetting = false;
                }
            }
            mainTrys--;
        } while (oneConnection == null && mainTrys > 0);
        return oneConnection;
    }

    public boolean databaseConnectionIsValid(Connection connection) {
        boolean result = true;
        if (connection == null) {
            return false;
        }
        try {
            // A closed connection is reported invalid without trying to create a statement.
            if (connection.isClosed()) {
                return false;
            }
            // Creating a statement fails on a broken connection
            Statement thisStatement = connection.createStatement();
            thisStatement.close();
            result = true;
        } catch (SQLException ex) {
            result = false;
        }
        return result;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="initialize">

    public void initialize(ServerCore core, Hashtable parameters) {
        this.core = core;
        // With null or empty parameters, every setting keeps its field default and dbDriver stays
        // null.
        if (parameters != null && parameters.size() > 0) {
            path = (String) parameters.get("path");
            core.input("AccuShift DB: " + path);
            dbDriver = (String) parameters.get("dbDriver");
            if (dbDriver == null || dbDriver.isEmpty()) {
                dbDriver = "Standard";
            }
            // An absent or empty Host falls back to localhost. An empty User, Password or
            // DatabaseName keeps the current value instead.
            host = (String) parameters.get("Host");
            if (host == null || host.isEmpty()) {
                host = "localhost";
            }
            String userText = (String) parameters.get("User");
            String passwordText = (String) parameters.get("Password");
            if (userText != null && !userText.isEmpty()) {
                user = userText;
            }
            if (passwordText != null && !passwordText.isEmpty()) {
                password = passwordText;
            }
            String dbName = (String) parameters.get("DatabaseName");
            if (dbName != null && !dbName.isEmpty()) {
                databaseName = dbName;
            }
            // Only after this check passes is path replaced by the core's database path and this
            // object registered as the local data handler.
            if (checkDatabase()) {
                path = core.getDatabasePath();
                core.setLocalDataHandler(this);
            }
        }
    }

    // </editor-fold>
}
