/*
 * Serves time-clock data to a point-of-sale server. It opens a JDBC connection to either a file
 * database or a server database, chosen by dbDriver, and creates or upgrades the schema in
 * checkDatabase. It then reads and writes employees, punches in the times table, breaks, holidays
 * and the one-row TCcontrol settings table. initialize must run first: it stores the connection
 * settings, runs checkDatabase and, only on success, registers this object with the core as its
 * local data handler. Data methods take the shared cached connection from getDatabaseConnection,
 * close their own statements and leave the connection open for the next call. The period and range
 * readers match times.employeeId against the employee's accounting id, which is why the employee
 * save methods move punches when that id changes.
 */
package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;
import AccuServerBase.Utility;
import AccuShiftBase.AccuShiftData;
import AccuShiftDataObjects.BreakInfo;
import AccuShiftDataObjects.CompanyInfo;
import AccuShiftDataObjects.Employee;
import AccuShiftDataObjects.Holiday;
import AccuShiftDataObjects.PayPeriodInfo;
import AccuShiftDataObjects.TimeDetail;
import POSDataObjects.POSDataContainer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

// <editor-fold defaultstate="collapsed" desc="Documentation">

/**
 * This class is implements the interface methods that are needed by a server to provide data access to a client.
 *
 */
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable {

    // <editor-fold defaultstate="collapsed" desc="Local Varaibles">

    private String path;
    /**
     * Server core passed to initialize. It is used for log lines (input), error reporting
     * (raiseException), host-sync flags, the employee list and the POS database settings. It stays
     * null until initialize runs, and the catch blocks in run and shutDown report through it.
     */
    ServerCore core = null;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Command Property">

    private String command = "";

    /**
     * With thread tasks the setCommand usually hands the created command to the thread for processing
     *
     * @param command
     */
    public void setCommand(String command) {
        // Holds the request XML for the next run call. run reads Action and the nested Employee
        // element from it and then resets it to empty, so each stored command is dispatched by one
        // run only.
        this.command = command;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="run">

    /**
     * When the thread is waken up, this method will determine what action is provided in the query and act accordingly.
     */
    @Override
    public void run() {
        // The three action checks below are separate ifs compared without regard to case. An
        // action with any other name does nothing. An exception inside a branch is handed to
        // core.raiseException, so it never leaves the thread.
        String action = Utility.getElement("Action", command);

        // <editor-fold defaultstate="collapsed" desc="Get Employee Info">

        if (action.compareToIgnoreCase("GetEmployeeInfo") == 0) {
            try {
                // The fields are nested: Action is read from the top of the command, while
                // EmployeeId and the other employee values are read from inside the Employee
                // element.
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
                // PayLevelNumber is read as text and parsed with Integer.parseInt, so a missing or
                // non-numeric value throws NumberFormatException, which the catch below reports.
                // BreakId is read directly as a number with getIntElement.
                String payLevelNumber = Utility.getElement("PayLevelNumber", employeeXml);
                int breakId = Utility.getIntElement("BreakId", employeeXml);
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
                // The one-argument clock-out is used here, and it passes break id 0.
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
        // Nothing happens when no connection is cached. Otherwise the flag set below stays true
        // after this returns, so every later getDatabaseConnection call returns null instead of
        // reopening, until checkDatabase clears the flag again.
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
    /**
     * Defaults for the server driver. initialize replaces host, user, password and databaseName
     * only with non-empty parameter values, and checkDatabase copies the core's settings over them
     * after it has just created the tables.
     */
    String host = "localhost";
    String user = "";
    String password = "";
    String databaseName = "AccuPOS";

    /**
     * The one connection shared by all data methods. getDatabaseConnection opens it lazily and
     * replaces it when validation fails. shutDown and the end of checkDatabase close it and set it
     * back to null.
     */
    Connection oneConnection = null;
    /**
     * isResetting tells other callers that a replacement connection is being opened, so they wait
     * before touching oneConnection. blockConnection makes getDatabaseConnection return null;
     * shutDown sets it and checkDatabase clears it.
     */
    boolean isResetting = false;
    boolean blockConnection = false;

    /**
     * Opens a brand-new connection on every call, and the caller owns it. dbDriver picks the
     * branch: "jadoZoom" and any unrecognised value open the file at path through a URL with no
     * credentials, and "sqlexpress" opens databaseName on host with user and password.
     * Class.forName loads the driver class so DriverManager can find it. A missing driver class or
     * a refused connection comes back to the caller as the thrown exception. dbDriver must already
     * be set, which initialize does.
     */
    public Connection getOneConnection() throws Exception {
        Connection thisConnection = null;

        try {
            String url = "";
            // Compared without regard to case, so "JADOZOOM" selects this branch too.
            if (dbDriver.equalsIgnoreCase("jadoZoom")) {
                Class.forName("com.inzoom.jdbcado.Driver");
                url = "jdbc:izmado:Provider=MSDASQL;Driver={Microsoft Access Driver (*.mdb)};IzmRoyaltyFree=YOUR_IZM_ROYALTY_KEY;Dbq=" + path;
                thisConnection = DriverManager.getConnection(url);
            } else if (dbDriver.equalsIgnoreCase("sqlexpress")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                url = "jdbc:sqlserver://" + host + ";databaseName=" + databaseName;
                thisConnection = DriverManager.getConnection(url, user, password);
            } else {
                // The default branch, which initialize selects by storing "Standard" when no
                // dbDriver parameter is given.
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                url = "jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb);DBQ=" + path;
                thisConnection = DriverManager.getConnection(url);
            }
        } catch (Exception ex) {
            throw (ex);
        }
        return thisConnection;
    }

    /**
     * Returns the cached connection, opening or replacing it as needed. It returns null at once
     * while blockConnection is set. Otherwise it makes at most 3 passes. A null connection is
     * opened. A connection that fails validation is closed, dropped after a 500 ms pause and
     * reopened. A valid connection is returned as it is. The result can still be null after three
     * passes, and exceptions from getOneConnection reach the caller.
     */
    public Connection getDatabaseConnection() throws Exception {
        if (blockConnection) {
            return null;
        }
        // Waits for another caller's reset by polling every 500 ms, at most 10 times, so the
        // longest wait is 10 × 500 = 5,000 ms before this caller carries on.
        if (isResetting) {
            // If a reset is already in progress, wait for done then use the results of the other
            // reset.
            int trys = 10;
            while (isResetting && trys > 0) {
                Thread.sleep(500);
                trys--;
            }
        }
        // Cleared whether the other reset finished or the 10 polls ran out. After a timeout this
        // caller goes on with the loop and may start its own replacement.
        isResetting = false;
        int mainTrys = 3;
        // Each pass either finds a usable connection or tries once to open one. The loop repeats
        // only while oneConnection is still null, up to 3 passes.
        do {
            if (oneConnection == null) {
                oneConnection = getOneConnection();
            } else {
                // An existing connection is checked before it is reused. A valid one is returned
                // untouched and ends the loop on this pass, because oneConnection is not null.
                if (!databaseConnectionIsValid(oneConnection)) {
                    isResetting = true;
                    try {
                        // A close error is ignored because the connection is being discarded
                        // either way; the replacement is opened below regardless.
                        oneConnection.close();
                    } catch (SQLException ex) {
                    }
                    // Let the computer work a little.
                    Thread.sleep(500);
                    oneConnection = null;
                    // If this open throws, the exception leaves the method and the caller gets it.
                    // Otherwise the new connection becomes the shared one for all data methods.
                    oneConnection = getOneConnection();
                    isResetting = false;
                }
            }
            mainTrys--;
        } while (oneConnection == null && mainTrys > 0);
        return oneConnection;
    }

    /**
     * Null or closed connections are invalid. An open one is probed by creating a statement and
     * closing it again, without sending any SQL. Any SQLException from isClosed or from the probe
     * makes the result false, so the method returns true only when both steps succeed.
     */
    public boolean databaseConnectionIsValid(Connection connection) {
        boolean result = true;
        if (connection == null) {
            return false;
        }
        try {
            // isClosed reports only a connection closed through close(); the statement probe below
            // is what catches a connection that broke on its own.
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
        // Without parameters (null or an empty table) only core is stored: the settings keep their
        // defaults, checkDatabase never runs and the object is not registered with the core. With
        // parameters, core must be non-null, because it is used for logging right away.
        this.core = core;
        if (parameters != null && parameters.size() > 0) {
            path = (String) parameters.get("path");
            core.input("AccuShift DB: " + path);
            // A missing or empty dbDriver becomes "Standard", which getOneConnection handles in
            // its default branch.
            dbDriver = (String) parameters.get("dbDriver");
            if (dbDriver == null || dbDriver.isEmpty()) {
                dbDriver = "Standard";
            }
            // Host is read from the "Host" parameter and falls back to "localhost" when it is
            // absent or empty.
            host = (String) parameters.get("Host");
            if (host == null || host.isEmpty()) {
                host = "localhost";
            }
            String userText = (String) parameters.get("User");
            String passwordText = (String) parameters.get("Password");
            // An empty user or password is treated as not given, so the previous value, "" by
            // default, is kept.
            if (userText != null && !userText.isEmpty()) {
                user = userText;
            }
            if (passwordText != null && !passwordText.isEmpty()) {
                password = passwordText;
            }
            // databaseName keeps its default unless a non-empty DatabaseName parameter is given;
            // only the server driver uses it.
            String dbName = (String) parameters.get("DatabaseName");
            if (dbName != null && !dbName.isEmpty()) {
                databaseName = dbName;
            }
            // Registration depends on checkDatabase returning true. On success path is replaced by
            // the core's database path and this object becomes the core's local data handler; on
            // false neither happens.
            if (checkDatabase()) {
                path = core.getDatabasePath();
                core.setLocalDataHandler(this);
            }
        }
    }

    // </editor-fold>

    
    					public boolean checkDatabase()
					    {
						// Creates or upgrades the time-clock tables and returns whether startup
						// may continue. The databaseVersion stored in TCcontrol chooses the first
						// step. Each if block below applies one version's schema change, writes
						// the next version number and sets version, so the following block runs in
						// the same call: a database at "1.6" passes through 1.7, 1.8 and so on up
						// to "2.3". A missing TCcontrol leaves version at "0.0", so the chain
						// starts with table creation. The result is false only when no connection
						// can be made; an exception inside the chain is reported through
						// core.raiseException and true is still returned.
						String version="0.0", posPath, posDriverName;
						Connection con = null, posConnection = null;
						Statement stmt = null, controlStmt = null, insertStmt = null, selectStmt = null;
						ResultSet rs = null, resultSet = null;
						PreparedStatement insertStatement = null, updateStatement = null;
						boolean converting = false, sqlExpress = false,updated = false;
						// The server driver has no file to check. For a file database a missing
						// file is only logged, and the connection attempt below still runs.
						if(dbDriver.equalsIgnoreCase("sqlexpress"))
						{
							sqlExpress = true;
						}
						else
						{
							File db = new File(path);
							if (!db.exists())
							{
								core.input("Could not find database at " + path);
							}
						}
						try
						{
							// con is a fresh connection, separate from the cached oneConnection;
							// the finally block closes it.
							con = getOneConnection();
							if (con == null)
							{
								core.input("Could not connect to the database at " + path);
								return false;
							}
							try
							{
								// Reading TCcontrol is the test for whether this database already
								// holds the time-clock schema. A failure here moves the check to
								// the POS database in the catch below.
								stmt = con.createStatement();
								controlStmt = con.createStatement();
								rs = controlStmt.executeQuery("Select * from TCcontrol");
							}
							catch(SQLException ex)
							{
								// This runs when TCcontrol cannot be read on con. From here on,
								// stmt and controlStmt belong to the POS connection, so every later
								// schema statement runs against the POS database.
								posPath = core.getDatabasePath();
								// The POS driver name is used below only to word the conversion
								// message.
								posDriverName = core.getDatabaseDriverName();
								core.input("TCcontrol table does not exist, checking POS database");
								// posConnection comes from the core, and this method never closes
								// it. The 1.0 and 1.7 steps write through it directly.
								posConnection = core.getDatabaseConnection();
								if (posConnection == null)
								{
									core.input("Connection to POS database failed, new tables cannot be created");
									// This early return closes what was opened here. The finally
									// block still runs afterwards and also closes con and any
									// cached connection.
									if (rs != null) rs.close();
									if (controlStmt != null)  controlStmt.close();
									if (stmt != null ) stmt.close();
									return false;
								}
								try
								{
									stmt = posConnection.createStatement();
									controlStmt = posConnection.createStatement();
									rs = controlStmt.executeQuery("Select * from TCcontrol");
								}
								catch (SQLException e) {
									// Reaching this catch means neither database has TCcontrol. rs
									// is still null, version stays "0.0", and the creation step
									// below builds the tables through stmt, which now belongs to
									// the POS connection.
									if (posDriverName.compareToIgnoreCase("sqlexpress") == 0)
									{
										core.input("Converting database " + core.getDatabaseName() + " for AccuShift");
									}
									else
									{
										core.input("Converting database at " + posPath + " for AccuShift");
									}
								}
							}
							// Only the first TCcontrol row is read. An empty TCcontrol, like a
							// missing one, leaves version at "0.0". The version checks below
							// compare text with compareToIgnoreCase, so each step depends on the
							// exact string written by the step before.
							if (rs != null && rs.next())
							{
								version = rs.getString("databaseVersion");
								rs.close();
								controlStmt.close();
							}
							// Upgrade the schema one version step at a time, starting from the stored version
							if (version.compareToIgnoreCase("1.0") < 0)
							{
								// Every step builds its statement twice. The sqlexpress form uses
								// NVARCHAR, BIT, IDENTITY and DATETIME, and the other form uses
								// text, YESNO, counter and date, with keyword-like column names
								// bracketed where needed, such as [in]. A new schema change needs
								// both forms.
								String command = "";
								if (sqlExpress)
								{
									command = "CREATE TABLE employees (id NVARCHAR(50), accountingId NVARCHAR(50), name NVARCHAR(255), payLevel1 BIT, payLevel2 BIT, payLevel3 BIT, payLevel4 BIT, payLevel5 BIT, payLevel6 BIT, payLevel7 BIT, payLevel8 BIT, payLevel9 BIT, payLevel10 BIT, payLevel11 BIT, payLevel12 BIT, payLevel13 BIT, payLevel14 BIT, payLevel15 BIT, payLevel16 BIT, payLevel17 BIT, payLevel18 BIT, payLevel19 BIT, payLevel20 BIT, manager BIT)";
								}
								else
								{
									command = "CREATE TABLE employees (id text(50), accountingId text(50), name text(255), payLevel1 YESNO, payLevel2 YESNO, payLevel3 YESNO, payLevel4 YESNO, payLevel5 YESNO, payLevel6 YESNO, payLevel7 YESNO, payLevel8 YESNO, payLevel9 YESNO, payLevel10 YESNO, payLevel11 YESNO, payLevel12 YESNO, payLevel13 YESNO, payLevel14 YESNO, payLevel15 YESNO, payLevel16 YESNO, payLevel17 YESNO, payLevel18 YESNO, payLevel19 YESNO, payLevel20 YESNO, manager YESNO)";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									// The server form makes a unique index, and the file form's
									// "with primary" makes the index the primary key; either way a
									// second row with the same id is refused.
									command = "CREATE UNIQUE INDEX idIndex on employees (id)";
								}
								else
								{
									command = "CREATE INDEX idIndex on employees (id) with primary";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									// times.id is an auto-number (IDENTITY or counter). No insert
									// in this class supplies it, and updateEmployeeTime treats a
									// detail id of 0 as a punch that is not stored yet.
									command = "CREATE TABLE times (id int IDENTITY, employeeId NVARCHAR(45), payLevel int, [in] DATETIME, [out] DATETIME, total bigint)";
								}
								else
								{
									command = "CREATE TABLE times (id counter, employeeId text(45), payLevel int, in date, out date, total long)";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									command = "CREATE UNIQUE INDEX idIndex on times (id)";
								}
								else
								{
									command = "CREATE INDEX idIndex on times (id) with primary";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									// TCcontrol holds the settings for the whole site: company
									// code, schema version, site name and the 20 pay-level names
									// that employees' yes/no flags refer to by position.
									command = "CREATE TABLE TCcontrol (companyCode NVARCHAR(255), databaseVersion NVARCHAR(15), siteName NVARCHAR(50), payLevel1 NVARCHAR(50), payLevel2 NVARCHAR(50), payLevel3 NVARCHAR(50), payLevel4 NVARCHAR(50), payLevel5 NVARCHAR(50), payLevel6 NVARCHAR(50), payLevel7 NVARCHAR(50), payLevel8 NVARCHAR(50), payLevel9 NVARCHAR(50), payLevel10 NVARCHAR(50), payLevel11 NVARCHAR(50), payLevel12 NVARCHAR(50), payLevel13 NVARCHAR(50), payLevel14 NVARCHAR(50), payLevel15 NVARCHAR(50), payLevel16 NVARCHAR(50), payLevel17 NVARCHAR(50), payLevel18 NVARCHAR(50), payLevel19 NVARCHAR(50), payLevel20 NVARCHAR(50))";
								}
								else
								{
									command = "CREATE TABLE TCcontrol (companyCode text(255), databaseVersion text(15), siteName text(50), payLevel1 text(50), payLevel2 text(50), payLevel3 text(50), payLevel4 text(50), payLevel5 text(50), payLevel6 text(50), payLevel7 text(50), payLevel8 text(50), payLevel9 text(50), payLevel10 text(50), payLevel11 text(50), payLevel12 text(50), payLevel13 text(50), payLevel14 text(50), payLevel15 text(50), payLevel16 text(50), payLevel17 text(50), payLevel18 text(50), payLevel19 text(50), payLevel20 text(50))";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									command = "CREATE UNIQUE INDEX idIndex on TCcontrol (companyCode)";
								}
								else
								{
									command = "CREATE INDEX idIndex on TCcontrol (companyCode) with primary";
								}
								stmt.executeUpdate(command);
								// The first TCcontrol row is written through posConnection, the
								// connection opened in the catch above, with a blank company code
								// and version "1.1". This step therefore jumps straight to 1.1,
								// and converting is set only here, so the configuration conversion
								// at the end runs only after the tables were just created.
								insertStmt = posConnection.createStatement();
								command = "INSERT INTO TCcontrol (companyCode, databaseVersion) values ('', '1.1')";
								insertStmt.executeUpdate(command);
								updated = true;
								converting = true;
								version = "1.1";
							}
							// From here each block handles one version and moves it forward by
							// one, so blocks must stay in ascending order for the chain to run
							// through in one call.
							if (version.compareToIgnoreCase("1.1") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									command = "Alter TABLE TCcontrol ADD periodEnd DATETIME, periodDuration bigint ";
								}
								else
								{
									command = "Alter TABLE TCcontrol ADD COLUMN periodEnd date, periodDuration long ";
								}
								stmt.executeUpdate(command);
								// The UPDATE has no WHERE, so every TCcontrol row gets a fixed
								// period end and a duration of 14. The pay-period readers take the
								// period start as periodEnd minus that many days.
								command = "Update TCcontrol set databaseVersion = '1.2', periodEnd = '01/01/2015 12:00:00 PM', periodDuration = 14";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.2";
							}
							if (version.compareToIgnoreCase("1.2") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.2 to 1.3 adds times.sent, the column that getTimesSent,
									// getTimesExports and getEmployeeTimesSent read.
									command = "Alter TABLE times add [sent] DATETIME ";
								}
								else
								{
									command = "Alter TABLE times add column sent date ";
								}
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '1.3'";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.3";
							}
							if (version.compareToIgnoreCase("1.3") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.3 to 1.4 adds the canceled flag on punches. Every hour
									// total in this class skips rows where it is true, and a null
									// flag reads as false.
									command = "Alter TABLE times add canceled BIT ";
								}
								else
								{
									command = "Alter TABLE times add column canceled YESNO ";
								}
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '1.4'";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.4";
							}
							if (version.compareToIgnoreCase("1.4") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.4 to 1.5 adds the access column, which getPassword and
									// updatePassword read and write.
									command = "Alter TABLE TCcontrol add access NVARCHAR(50) ";
								}
								else
								{
									command = "Alter TABLE TCcontrol add column access text(50) ";
								}
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '1.5'";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.5";
							}
							if (version.compareToIgnoreCase("1.5") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.5 to 1.6 adds the company and registration fields read by
									// getCompanyInformation and getTCControlXml.
									command = "Alter TABLE TCcontrol add serialNumber NVARCHAR(50), companyName NVARCHAR(50), companyAddress1 NVARCHAR(50), companyAddress2 NVARCHAR(50), companyCity NVARCHAR(50),  companyState NVARCHAR(50),  companyZip NVARCHAR(50),  companyPhone NVARCHAR(50),  companyEmail NVARCHAR(50), registration NVARCHAR(50) ";
								}
								else
								{
									command = "Alter TABLE TCcontrol add column serialNumber text(50), companyName text(50), companyAddress1 text(50), companyAddress2 text(50), companyCity text(50),  companyState text(50),  companyZip text(50),  companyPhone text(50),  companyEmail text(50), registration text(50) ";
								}
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '1.6'";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.6";
							} 
							if (version.compareToIgnoreCase("1.6") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.6 to 1.7 adds employeeClass, which the employee readers
									// and both save methods carry through.
									command = "Alter TABLE employees add employeeClass NVARCHAR(50) ";
								}
								else
								{
									command = "Alter TABLE employees add column employeeClass text(50) ";
								}
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '1.7'";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.7";
							}
							if (version.compareToIgnoreCase("1.7") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.7 to 1.8 adds the week-day settings and the per-employee
									// overtimeOver8 flag. It then copies data: the rows of times
									// and employees and the first row of control are read through
									// con and written through posConnection.
									command = "Alter TABLE TCcontrol add weekStartDay NVARCHAR(20), weekEndDay NVARCHAR(20)";
								}
								else
								{
									command = "Alter TABLE TCcontrol add column weekStartDay text(20), weekEndDay text(20)";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									command = "Alter TABLE employees add overtimeOver8 BIT";
								}
								else
								{
									command = "Alter TABLE employees add column overtimeOver8 YESNO";
								}
								stmt.executeUpdate(command);
								try
								{
									// selectStmt reads from con, the database opened by
									// getOneConnection, while the inserts go through
									// posConnection. times.id is not copied, so copied punches get
									// new auto-numbers in the target table.
									selectStmt = con.createStatement();
									insertStatement = posConnection.prepareStatement("INSERT INTO times (\"EmployeeId\",\"PayLevel\",\"In\",\"Out\",\"Total\",\"Sent\",\"Canceled\") Values (?,?,?,?,?,?,?)");
									resultSet = selectStmt.executeQuery("Select * from times");
									while (resultSet.next())
									{
										insertStatement.setString(1, resultSet.getString("EmployeeId"));
										insertStatement.setInt(2, resultSet.getInt("PayLevel"));
										insertStatement.setTimestamp(3, resultSet.getTimestamp("in"));
										insertStatement.setTimestamp(4, resultSet.getTimestamp("out"));
										insertStatement.setInt(5, resultSet.getInt("Total"));
										insertStatement.setTimestamp(6, resultSet.getTimestamp("Sent"));
										insertStatement.setBoolean(7, resultSet.getBoolean("Canceled"));
										insertStatement.executeUpdate();
									}
									insertStatement.close();
									// The employee copy keeps the Id and AccountingId text values,
									// so punches copied above still match their employees by
									// accounting id.
									insertStatement = posConnection.prepareStatement("INSERT INTO employees (\"Id\",\"AccountingId\",\"Name\",\"PayLevel1\",\"PayLevel2\",\"PayLevel3\",\"PayLevel4\",\"PayLevel5\",\"PayLevel6\",\"PayLevel7\",\"PayLevel8\",\"PayLevel9\",\"PayLevel10\",\"PayLevel11\",\"PayLevel12\",\"PayLevel13\",\"PayLevel14\",\"PayLevel15\",\"PayLevel16\",\"PayLevel17\",\"PayLevel18\",\"PayLevel19\",\"PayLevel20\",\"Manager\",\"EmployeeClass\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
									resultSet = selectStmt.executeQuery("Select * from employees");
									while (resultSet.next())
									{
										insertStatement.setString(1, resultSet.getString("Id"));
										insertStatement.setString(2, resultSet.getString("AccountingId"));
										insertStatement.setString(3, resultSet.getString("Name"));
										insertStatement.setBoolean(4, resultSet.getBoolean("PayLevel1"));
										insertStatement.setBoolean(5, resultSet.getBoolean("PayLevel2"));
										insertStatement.setBoolean(6, resultSet.getBoolean("PayLevel3"));
										insertStatement.setBoolean(7, resultSet.getBoolean("PayLevel4"));
										insertStatement.setBoolean(8, resultSet.getBoolean("PayLevel5"));
										insertStatement.setBoolean(9, resultSet.getBoolean("PayLevel6"));
										insertStatement.setBoolean(10, resultSet.getBoolean("PayLevel7"));
										insertStatement.setBoolean(11, resultSet.getBoolean("PayLevel8"));
										insertStatement.setBoolean(12, resultSet.getBoolean("PayLevel9"));
										insertStatement.setBoolean(13, resultSet.getBoolean("PayLevel10"));
										insertStatement.setBoolean(14, resultSet.getBoolean("PayLevel11"));
										insertStatement.setBoolean(15, resultSet.getBoolean("PayLevel12"));
										insertStatement.setBoolean(16, resultSet.getBoolean("PayLevel13"));
										insertStatement.setBoolean(17, resultSet.getBoolean("PayLevel14"));
										insertStatement.setBoolean(18, resultSet.getBoolean("PayLevel15"));
										insertStatement.setBoolean(19, resultSet.getBoolean("PayLevel16"));
										insertStatement.setBoolean(20, resultSet.getBoolean("PayLevel17"));
										insertStatement.setBoolean(21, resultSet.getBoolean("PayLevel18"));
										insertStatement.setBoolean(22, resultSet.getBoolean("PayLevel19"));
										insertStatement.setBoolean(23, resultSet.getBoolean("PayLevel20"));
										insertStatement.setBoolean(24, resultSet.getBoolean("Manager"));
										insertStatement.setString(25, resultSet.getString("EmployeeClass"));
										insertStatement.executeUpdate();
									}
									updateStatement = posConnection.prepareStatement("Update TCcontrol set companyCode = ?, siteName = ?, paylevel1 = ?, paylevel2 = ?, paylevel3 = ?, paylevel4 = ?, paylevel5 = ?, paylevel6 = ?, paylevel7 = ?, paylevel8 = ?, paylevel9 = ?, paylevel10 = ?, paylevel11 = ?, paylevel12 = ?, paylevel13 = ?, paylevel14 = ?, paylevel15 = ?, paylevel16 = ?, paylevel17 = ?, paylevel18 = ?, paylevel19 = ?, paylevel20 = ?, periodEnd = ?, periodDuration = ?, access = ?, serialNumber = ?, companyName = ?, companyAddress1 = ?, companyAddress2 = ?, companyCity = ?, companyState = ?, companyZip = ?, companyPhone = ?, companyEmail = ?, registration = ?");
									// The settings come from a table named control in the source,
									// and they are written over every TCcontrol row by one UPDATE
									// without WHERE.
									resultSet = selectStmt.executeQuery("Select * from control");
									if (resultSet.next())
									{
										updateStatement.setString(1, resultSet.getString("companyCode"));
										updateStatement.setString(2, resultSet.getString("siteName"));
										updateStatement.setString(3, resultSet.getString("PayLevel1"));
										updateStatement.setString(4, resultSet.getString("PayLevel2"));
										updateStatement.setString(5, resultSet.getString("PayLevel3"));
										updateStatement.setString(6, resultSet.getString("PayLevel4"));
										updateStatement.setString(7, resultSet.getString("PayLevel5"));
										updateStatement.setString(8, resultSet.getString("PayLevel6"));
										updateStatement.setString(9, resultSet.getString("PayLevel7"));
										updateStatement.setString(10, resultSet.getString("PayLevel8"));
										updateStatement.setString(11, resultSet.getString("PayLevel9"));
										updateStatement.setString(12, resultSet.getString("PayLevel10"));
										updateStatement.setString(13, resultSet.getString("PayLevel11"));
										updateStatement.setString(14, resultSet.getString("PayLevel12"));
										updateStatement.setString(15, resultSet.getString("PayLevel13"));
										updateStatement.setString(16, resultSet.getString("PayLevel14"));
										updateStatement.setString(17, resultSet.getString("PayLevel15"));
										updateStatement.setString(18, resultSet.getString("PayLevel16"));
										updateStatement.setString(19, resultSet.getString("PayLevel17"));
										updateStatement.setString(20, resultSet.getString("PayLevel18"));
										updateStatement.setString(21, resultSet.getString("PayLevel19"));
										updateStatement.setString(22, resultSet.getString("PayLevel20"));
										updateStatement.setTimestamp(23, resultSet.getTimestamp("periodEnd"));
										updateStatement.setInt(24, resultSet.getInt("periodDuration"));
										updateStatement.setString(25, resultSet.getString("access"));
										updateStatement.setString(26, resultSet.getString("serialNumber"));
										updateStatement.setString(27, resultSet.getString("companyName"));
										updateStatement.setString(28, resultSet.getString("companyAddress1"));
										updateStatement.setString(29, resultSet.getString("companyAddress2"));
										updateStatement.setString(30, resultSet.getString("companyCity"));
										updateStatement.setString(31, resultSet.getString("companyState"));
										updateStatement.setString(32, resultSet.getString("companyZip"));
										updateStatement.setString(33, resultSet.getString("companyPhone"));
										updateStatement.setString(34, resultSet.getString("companyEmail"));
										updateStatement.setString(35, resultSet.getString("registration"));
										updateStatement.executeUpdate();
									}
								}
								catch (Exception ex)
								{
									// Any failure in the copy, including a missing source table,
									// is only logged. The version still moves to 1.8 below, so the
									// copy is not tried again on a later start.
									core.input("Source copy tables do not exist, new tables will be blank");
								}
								command = "Update TCcontrol set databaseVersion = '1.8'";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.8";
							}
							if (version.compareToIgnoreCase("1.8") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.8 to 1.9 adds the Breaks table, times.breakTypeId and
									// hoursBeforeOT. A punch with breakTypeId 0 is ordinary work
									// time, and a non-zero id marks a break punch that
									// isClockedIntoBreak and getEmployeeInfo tell apart.
									command = "CREATE TABLE Breaks (Id int IDENTITY, breakType NVARCHAR(20), appliesAfter int, breakTime int, breakMinimum int, breakPaid BIT, textColor NVARCHAR(10))";
								}
								else
								{
									command = "CREATE TABLE Breaks (Id counter, breakType text(20), appliesAfter int, breakTime int, breakMinimum int, breakPaid YESNO, textColor text(10))";
								}
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									command = "Alter TABLE times add breakTypeId int";
								}
								else
								{
									command = "Alter TABLE times add column breakTypeId NUMBER";
								}	
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									// hoursBeforeOT allows fractions in both forms (Numeric(6,2)
									// or Double). The UPDATE below seeds it with 40 on every row.
									command = "Alter TABLE TCcontrol add hoursBeforeOT Numeric(6,2)";
								}
								else
								{
									command = "Alter TABLE TCcontrol add column hoursBeforeOT Double";
								}	
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '1.9', hoursBeforeOT = 40";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.9";
							}
							if (version.compareToIgnoreCase("1.9") == 0)
							{
								String command = "";
								if (sqlExpress)
								{
									// 1.9 to 2.0 adds the Holidays table and each employee's
									// HolidayGroup. Column names such as End and Group are
									// bracketed because they clash with SQL keywords.
									command = "CREATE TABLE Holidays ([Id] int IDENTITY, [Description] NVARCHAR(50), [Start] DATETIME, [End] DATETIME, [Type] NVARCHAR(50), [Group] NVARCHAR(20))";
								}
								else
								{
									command = "CREATE TABLE Holidays ([Id] counter, [Description] text(50), [Start] datetime, [End] datetime, [Type] text(50), [Group] text(20))";
								}								
								stmt.executeUpdate(command);
								if (sqlExpress)
								{
									command = "Alter TABLE Employees add HolidayGroup NVARCHAR(20)";
								}
								else
								{
									command = "Alter TABLE Employees add HolidayGroup text(20)";
								}								
								stmt.executeUpdate(command);
								command = "Update TCcontrol set databaseVersion = '2.0'";
								stmt.executeUpdate(command);
								updated = true;
								version = "2.0";
							}	
							if (version.compareToIgnoreCase("2.0") == 0)
							{
								// 2.0 to 2.1 adds IsActive and marks every existing employee
								// active. Clock-in and clock-out refuse employees whose flag is
								// false, so skipping this UPDATE would lock everyone out.
								try
								{
									String command = "";
									if (sqlExpress)
									{
										command = "Alter TABLE Employees add IsActive BIT";
									}
									else
									{
										command = "Alter TABLE Employees add column IsActive YESNO";
									}		
									stmt.executeUpdate(command);
									if (updateStatement != null) updateStatement.close();
									// The UPDATE runs on stmt's connection, which is con or the
									// POS connection depending on where TCcontrol was found.
									updateStatement = stmt.getConnection().prepareStatement("Update Employees set IsActive = ?");
									updateStatement.setBoolean(1, true);
									updateStatement.executeUpdate();
									command = "Update TCcontrol set databaseVersion = '2.1'";
									stmt.executeUpdate(command);
									updated = true;
									version = "2.1";
								}
								catch(SQLException ex)
								{
									// A column that already exists is accepted: only the version
									// is advanced. Any other error is reported, and version stays
									// "2.0", so the later steps do not run in this call.
									String text = Utility.getExceptionText(ex);
									if (text.contains("already exists"))
									{
										// No local command is in scope in this catch, so the SQL
										// text goes into the object's command field, the one
										// setCommand fills and run reads; the 2.1 and 2.2 steps
										// below do the same.
										command = "Update TCcontrol set databaseVersion = '2.1'";
										stmt.executeUpdate(command);
										updated = true;
										version = "2.1";
									}
									else
									{
										core.raiseException(ex);
									}
								}
							}
							// 2.1 to 2.2 and 2.2 to 2.3 only advance the stored number, one step
							// each, with no schema change.
							if (version.compareToIgnoreCase("2.1") == 0)
							{
								command = "Update TCcontrol set databaseVersion = '2.2'";
								stmt.executeUpdate(command);
								updated = true;
								version = "2.2";
							}
							if (version.compareToIgnoreCase("2.2") == 0)
							{
								command = "Update TCcontrol set databaseVersion = '2.3'";
								stmt.executeUpdate(command);
								updated = true;
								version = "2.3";
							}
							// Logged only when at least one step ran; a database already at "2.3"
							// passes through silently.
							if (updated)
							{
								core.input("ElbeVel tables updated to version " + version);
							}
							// Reached only when the chain finished without throwing; the same flag
							// is cleared again just before the method returns.
							blockConnection = false;
						}
						catch(Exception e)
						{
							core.raiseException(e);
						}
						finally
						{
							// con is closed here. Any cached oneConnection is also closed and set
							// to null, so the first data call after startup opens a fresh
							// connection using the settings as they stand after the conversion
							// below.
							try
							{
								if (insertStmt != null) insertStmt.close();
								if (stmt != null) stmt.close();
								if (resultSet != null) resultSet.close();
								if (selectStmt != null) selectStmt.close();
								if (insertStatement != null) insertStatement.close();
								if (updateStatement != null) updateStatement.close();
								if (con != null)  con.close();
								// The finally block also runs after the early returns above, so
								// those paths drop the cached connection too.
								if (oneConnection != null) oneConnection.close();
								oneConnection = null;
							}
							catch (Exception ex)
							{
								core.raiseException(ex);
							}
						}	
						// After the tables were just created, the core converts its configuration
						// and this object takes over the core's database settings: host, name and
						// credentials for "sqlexpress", otherwise the file path. Later connections
						// then point at the POS database, which now holds the tables.
						if (converting)
						{
							core.convertAccuShiftConfigurationToNG();
							dbDriver = core.getDatabaseDriverName();
							if (dbDriver.compareToIgnoreCase("sqlexpress") == 0)
							{
								host = core.getDatabaseHost();
								databaseName = core.getDatabaseName();
								user = core.getDatabaseUser();
								password = core.getDatabasePswd();
							}
							else
							{
								path = core.getDatabasePath();
							}
						}
						// Cleared on every path that reaches here, including the one where the
						// chain threw and was reported, so a shutDown earlier in the object's life
						// no longer blocks connections.
						blockConnection = false;
						return true;
					}

    public int getType() {
        return 4;
    }

    public void output(String output) {
    }

    /**
     * Returns the 20 pay-level names of each TCcontrol row in column order, so index 0 is
     * payLevel1. With the single settings row the list has 20 entries, which getEmployeeInfo reads
     * at indexes 0 to 19. A null name is added as null. With no connection the list is empty.
     */
    private ArrayList getAllPayLevelNames() throws Exception {
        ArrayList result = new ArrayList();
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = getDatabaseConnection();
        if (conn == null) {
            return result;
        } // end of if (conn == null)

        // The loop does not stop after the first row; a second TCcontrol row would add 20 more
        // names after index 19.
        String query = "Select * from TCcontrol";
        stmt = conn.createStatement();
        rs = stmt.executeQuery(query);
        while (rs.next()) {
            result.add(rs.getString("payLevel1"));
            result.add(rs.getString("payLevel2"));
            result.add(rs.getString("payLevel3"));
            result.add(rs.getString("payLevel4"));
            result.add(rs.getString("payLevel5"));
            result.add(rs.getString("payLevel6"));
            result.add(rs.getString("payLevel7"));
            result.add(rs.getString("payLevel8"));
            result.add(rs.getString("payLevel9"));
            result.add(rs.getString("payLevel10"));
            result.add(rs.getString("payLevel11"));
            result.add(rs.getString("payLevel12"));
            result.add(rs.getString("payLevel13"));
            result.add(rs.getString("payLevel14"));
            result.add(rs.getString("payLevel15"));
            result.add(rs.getString("payLevel16"));
            result.add(rs.getString("payLevel17"));
            result.add(rs.getString("payLevel18"));
            result.add(rs.getString("payLevel19"));
            result.add(rs.getString("payLevel20"));
        } // end of while (rs.next())
        if (rs != null) {
            rs.close();
        } // end of if (rs != null)
        if (stmt != null) {
            stmt.close();
        } // end of if (stmt != null)
        return result;
    }

    /**
     * Looks up by the Id column only.
     */
    public Employee getEmployeeInfo (String employeeId) throws Exception {
        return getEmployeeInfo (employeeId , false);
    }

    /**
     * Finds one employee by Id or by accounting id. Each enabled pay-level flag becomes that
     * level's name from TCcontrol, and disabled levels stay "". The pay-period total comes from
     * getEmployeePayPeriodTime, and isClockedIn is set from an open punch filed under the
     * accounting id. Returns null when there is no connection or no matching row.
     */
    public Employee getEmployeeInfo(String employeeId,
        boolean findByAccountingId) throws Exception {
        String accountingId = "";
        Employee result = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getDatabaseConnection();
        if (conn == null) {
            return result;
        } //  end of if (conn == null)
        // The names are read before the employee query; each flag below maps to the name at the
        // same position.
        ArrayList payLevelNames = getAllPayLevelNames();

        // findByAccountingId picks the column the argument is matched against: setEmployeeClockIn
        // and setEmployeeClockOut try Id first and fall back to the accounting id.
        if (findByAccountingId) {
            stmt = conn.prepareStatement("Select * from Employees where accountingId = ?");
        }
        else {
            stmt = conn.prepareStatement("Select * from Employees where Id = ?");
        }// end of else
        stmt.setString(1, employeeId);
        rs = stmt.executeQuery();
        if (rs.next()) {
            // accountingId is declared outside the if so that the open-punch query further down
            // can use it after this row has been read.
            accountingId = rs.getString("accountingId");
            String nameText = rs.getString("name");
            boolean payLevelFlag = false; // get boolean value to determine whether this pay level is available
            String payLevel1 = "";
            String payLevel2 = "";
            String payLevel3 = "";
            String payLevel4 = "";
            String payLevel5 = "";
            String payLevel6 = "";
            String payLevel7 = "";
            String payLevel8 = "";
            String payLevel9 = "";
            String payLevel10 = "";
            String payLevel11 = "";
            String payLevel12 = "";
            String payLevel13 = "";
            String payLevel14 = "";
            String payLevel15 = "";
            String payLevel16 = "";
            String payLevel17 = "";
            String payLevel18 = "";
            String payLevel19 = "";
            String payLevel20 = "";
            // The employee row stores only a yes/no per level, and the displayed name comes from
            // the settings. For example, PayLevel3 true with a third name of "Overtime" gives
            // payLevel3 = "Overtime", while PayLevel3 false leaves "".
            payLevelFlag = rs.getBoolean("PayLevel1");
            if (payLevelFlag) {
                payLevel1 = (String) payLevelNames.get(0);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel2");
            if (payLevelFlag) {
                payLevel2 = (String) payLevelNames.get(1);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel3");
            if (payLevelFlag) {
                payLevel3 = (String) payLevelNames.get(2);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel4");
            if (payLevelFlag) {
                payLevel4 = (String) payLevelNames.get(3);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel5");
            if (payLevelFlag) {
                payLevel5 = (String) payLevelNames.get(4);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel6");
            if (payLevelFlag) {
                payLevel6 = (String) payLevelNames.get(5);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel7");
            if (payLevelFlag) {
                payLevel7 = (String) payLevelNames.get(6);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel8");
            if (payLevelFlag) {
                payLevel8 = (String) payLevelNames.get(7);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel9");
            if (payLevelFlag) {
                payLevel9 = (String) payLevelNames.get(8);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel10");
            if (payLevelFlag) {
                payLevel10 = (String) payLevelNames.get(9);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel11");
            if (payLevelFlag) {
                payLevel11 = (String) payLevelNames.get(10);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel12");
            if (payLevelFlag) {
                payLevel12 = (String) payLevelNames.get(11);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel13");
            if (payLevelFlag) {
                payLevel13 = (String) payLevelNames.get(12);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel14");
            if (payLevelFlag) {
                payLevel14 = (String) payLevelNames.get(13);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel15");
            if (payLevelFlag) {
                payLevel15 = (String) payLevelNames.get(14);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel16");
            if (payLevelFlag) {
                payLevel16 = (String) payLevelNames.get(15);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel17");
            if (payLevelFlag) {
                payLevel17 = (String) payLevelNames.get(16);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel18");
            if (payLevelFlag) {
                payLevel18 = (String) payLevelNames.get(17);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel19");
            if (payLevelFlag) {
                payLevel19 = (String) payLevelNames.get(18);
            } //  end if (payLevelFlag)
            payLevelFlag = rs.getBoolean("PayLevel20");
            if (payLevelFlag) {
                payLevel20 = (String) payLevelNames.get(19);
            } //  end if (payLevelFlag)
            boolean manager = rs.getBoolean("Manager");
            boolean overtimeOver8 = rs.getBoolean("overtimeOver8");
            String holidayGroup = rs.getString("HolidayGroup");
            boolean isActive = rs.getBoolean("IsActive");
            // The accounting id is passed as the first constructor argument here, whereas
            // getEmployeesWithOpenDetail passes the Id column in that position.
            Employee employee = new Employee(accountingId,
                                             nameText,
                                             payLevel1,
                                             payLevel2,
                                             payLevel3,
                                             payLevel4,
                                             payLevel5,
                                             payLevel6,
                                             payLevel7,
                                             payLevel8,
                                             payLevel9,
                                             payLevel10,
                                             payLevel11,
                                             payLevel12,
                                             payLevel13,
                                             payLevel14,
                                             payLevel15,
                                             payLevel16,
                                             payLevel17,
                                             payLevel18,
                                             payLevel19,
                                             payLevel20,
                                             manager,
                                             false);
            employee.overtimeOver8 = overtimeOver8;
            // The hours are looked up with the argument as given, which is the Id column value
            // when findByAccountingId is false; getEmployees passes the accounting id instead.
            employee.currentHours = getEmployeePayPeriodTime(employeeId);
            employee.holidayGroup = holidayGroup;
            employee.isActive = isActive;
            result = employee;
        } // end of if (rs.next())

        stmt.close();
        // An open punch has an in time and no out time. A break punch (non-zero BreakTypeId) sets
        // isClockedIn false, and an ordinary one sets it true; with no open punch the flag is left
        // as the constructor set it.
        stmt = conn.prepareStatement("Select * from times where [in] IS NOT NULL AND [out] IS Null AND employeeId = ?");
        stmt.setString(1, accountingId);
        rs = stmt.executeQuery();
        if (rs.next()) {
            int breakTypeId = rs.getInt("BreakTypeId");
            if (breakTypeId == 0) {
                result.isClockedIn = true;
            }
            else {
                result.isClockedIn = false;
            } //  end of else


        } // end of if (rs.next())
        if (rs != null) {
            rs.close();
        } // end of if (rs != null)
        if (stmt != null) {
            stmt.close();
        } // end of if (stmt != null)
        return result;
    }

    /**
     * Adds an open punch (in set to now, no out) for an active employee, found by Id or, failing
     * that, by accounting id. The row stores employeeId exactly as passed, not the found
     * employee's accounting id. Returns true only when exactly one row was inserted. An unknown or
     * inactive employee or a missing connection gives false.
     */
    public boolean setEmployeeClockIn(String employeeId, int payLevelNumber, int breakId) throws Exception {
        boolean success = false;
        Employee employee = getEmployeeInfo(employeeId, false);
        if (employee == null) {
            employee = getEmployeeInfo(employeeId, true);
        }
        // Both conditions are needed: an employee that was found but is marked inactive gets no
        // punch and the method returns false.
        if(employee != null && employee.isActive) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            GregorianCalendar nowCalendar = new GregorianCalendar ();
            // Only the SECOND field is cleared; MILLISECOND keeps its current value.
            nowCalendar.set(Calendar.SECOND, 0);
            Timestamp now = new Timestamp(nowCalendar.getTime().getTime()); // clear out seconds for add to database
            conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.prepareStatement("INSERT into times (\"EmployeeId\",\"PayLevel\",\"In\",\"BreakTypeId\") Values (?,?,?,?)");
                stmt.setString(1, employeeId);
                stmt.setInt(2, payLevelNumber);
                stmt.setTimestamp(3, now);
                // breakId 0 records ordinary work time. A non-zero id records a break punch, which
                // isClockedIntoBreak then finds while it stays open.
                stmt.setInt(4, breakId);
                int rowsChanged = stmt.executeUpdate();
                // executeUpdate returns the inserted row count, so anything but 1 leaves success
                // false.
                if (rowsChanged == 1) {
                    success = true;
                } // end of if (rowsChanged == 1)
                if (rs != null) {
                    rs.close();
                } // end of if (rs != null)
                if (stmt != null) {
                    stmt.close();
                } // end of if (stmt != null)
            } // end of if (conn != null)
        }
        return success;
    }

    public boolean setEmployeeClockOut(String employeeId) throws Exception {
        return setEmployeeClockOut(employeeId, 0);
    }

    /**
     * Closes the employee's latest punch: the newest matching row by in time gets out = now and
     * total = elapsed milliseconds. When no row qualifies, a row with no in time and out = now is
     * inserted instead, so the result is true unless the employee is missing or inactive, the
     * connection is null, or a statement throws. Times is flagged for host sync in both cases.
     */
    public boolean setEmployeeClockOut(String employeeId, int breakId) throws Exception {
        boolean success = false;
        Employee employee = getEmployeeInfo(employeeId, false);

        if (employee == null) {
            employee = getEmployeeInfo(employeeId, true);
        }
        if(employee != null && employee.isActive) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            GregorianCalendar nowCalendar = new GregorianCalendar ();
            nowCalendar.set(Calendar.SECOND, 0);
            Timestamp now = new Timestamp(nowCalendar.getTime().getTime()); // clear out seconds for add to database
            conn = getDatabaseConnection();
            boolean logOutTimeSet = false;
            if (conn == null) {
                return false;
            } // end of if (conn == null)
            // The sqlexpress query does not filter on out, so its newest row may already have an
            // out time; the check below then decides between updating it and inserting a new
            // out-only row. The other query returns open rows only. canceled is compared as
            // 'False' on the BIT column and as 0 on the YESNO column.
            if (dbDriver.equalsIgnoreCase("sqlexpress")) {
                stmt = conn.prepareStatement("Select * from times where ([in] IS NOT NULL OR [in] = '') AND (canceled = 'False' OR canceled IS NULL) AND employeeId = ? order by [in] DESC ");
            }
            else {
                stmt = conn.prepareStatement("Select * from times where [in] IS NOT NULL AND [out] IS NULL AND (canceled = 0 OR canceled IS NULL) AND employeeId = ? order by [in] DESC ");
            }
            stmt.setString(1, employeeId);
            rs = stmt.executeQuery();
            // Only the first row is examined, which is the newest by in time because of the DESC
            // ordering.
            if (rs.next()) {
                Timestamp outTime = rs.getTimestamp("out");
                if (outTime == null ||
                outTime.getTime() < 100000L) { // out time missing or at the epoch, so set it now
                    Timestamp inTime = rs.getTimestamp("in");
                    // For example, in at 9:00 and now at 17:30 gives 30,600,000 ms. The int cast
                    // below holds up to 2,147,483,647 ms, about 24.8 days.
                    long elapsed = now.getTime() - inTime.getTime(); // milliseconds
                    int id = rs.getInt("id");
                    // Closing the query statement also closes its result set under JDBC rules, so
                    // id, in and out are read before this line.
                    stmt.close();
                    stmt = conn.prepareStatement("UPDATE times set out = ?, total = ? where id = ?");
                    stmt.setTimestamp(1, now);
                    stmt.setInt(2, (int) elapsed);
                    stmt.setInt(3, id);
                    stmt.executeUpdate();
                    logOutTimeSet = true;
                } // end of if (outTime == null)
            } // end of if (rs.next())
            // The fallback row has no in time, out = now, pay level 1, total 0 and break type 0.
            // The detail readers list such a row but add nothing to currentHours for it, because
            // both times are needed to count.
            if (!logOutTimeSet) {
                stmt.close();
                stmt = conn.prepareStatement("INSERT into times (\"EmployeeId\",\"PayLevel\",\"In\",\"Out\",\"Total\",\"BreakTypeId\") Values (?,?,?,?,?,?)");
                stmt.setString(1, employeeId);
                stmt.setInt(2, 1); // default pay type to 1
                stmt.setTimestamp(3, null);
                stmt.setTimestamp(4, now);
                stmt.setInt(5, 0);
                stmt.setInt(6, 0);
                stmt.executeUpdate();
                logOutTimeSet = true;
            } // end of if (!logOutTimeSet)
            success = logOutTimeSet;
            // The flag is set on every path that got this far, whether the punch was closed or the
            // fallback row was inserted.
            core.updateHostSyncStatus("Times", true);
            if (rs != null) {
                rs.close();
            } // end of if (rs != null)
            if (stmt != null) {
                stmt.close();
            } // end of if (stmt != null)
        }
        return success;
    }

    /**
     * Returns the in time of the newest open punch for this employee id and pay level, or null
     * when there is none or no connection.
     */
    public Timestamp getClockInTime(String employeeId, int payLevel) throws
        Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        conn = getDatabaseConnection();
        if (conn == null) {
            return null;
        } // end of if (conn == null)
        // Open means out is null and in is set, so the out-only rows written by
        // setEmployeeClockOut are never picked.
        stmt = conn.prepareStatement("Select * from times where employeeId = ? AND payLevel = ? AND [out] Is Null AND [in] Is Not Null Order By [in] DESC");
        stmt.setString(1, employeeId);
        stmt.setInt(2, payLevel);
        rs = stmt.executeQuery();
        Timestamp clockIn = null;
        if (rs.next()) {
            clockIn = rs.getTimestamp("in");
        } // end of if (rs.next())
        if (rs != null) {
            rs.close();
        } // end of if (rs != null)
        if (stmt != null) {
            stmt.close();
        } // end of if (stmt != null)
        return clockIn;
    }

    /**
     * True when at least one open punch carries a non-zero breakTypeId. No connection also gives
     * false.
     */
    public boolean isClockedIntoBreak(String employeeId) throws
        Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        conn = getDatabaseConnection();
        if (conn == null) {
            return false;
        } // end of if (conn == null)

        boolean isClockedIntoBreak = false;
        stmt = conn.prepareStatement("Select * from times where employeeId = ? AND [out] Is Null AND [in] Is Not Null AND breakTypeId <> 0 Order By [in] DESC");
        stmt.setString(1, employeeId);
        rs = stmt.executeQuery();
        if (rs.next()) {
            isClockedIntoBreak = true;
        } // end of if (rs.next())
        if (rs != null) {
            rs.close();
        } // end of if (rs != null)
        if (stmt != null) {
            stmt.close();
        } // end of if (stmt != null)
        return isClockedIntoBreak;
    }

    /**
     * Returns the pay level of a punch with no out time, or 0 when there is none, no connection,
     * or a null payLevel, since getInt returns 0 for SQL NULL. The query has no ORDER BY, so with
     * several open rows the database chooses which one is read first.
     */
    public int getClockInPayLevel(String employeeId
        ) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        conn = getDatabaseConnection();
        if (conn == null) {
            return 0;
        } // end of if (conn == null)
        stmt = conn.prepareStatement("Select * from times where employeeId = ? AND out Is Null");
        stmt.setString(1, employeeId);
          rs = stmt.executeQuery();
        int payLevel = 0;
        if (rs.next()) {
            payLevel = rs.getInt("payLevel");
          } // end of if (rs.next())
        if (rs != null) {
            rs.close();
        } // end of if (rs != null)
        if (stmt != null) {
            stmt.close();
        } // end of if (stmt != null)
        return payLevel;
    }

    /**
     * Sums total, in milliseconds, over the employee's punches whose out time falls between
     * periodEnd minus periodDuration days and periodEnd, ends included. Canceled rows are skipped,
     * and so are break punches whose break type is marked unpaid. A break id that does not appear
     * in Breaks counts as paid. periodEnd must be set in TCcontrol, since the start is computed
     * from it.
     */
    public long getEmployeePayPeriodTime(String employeeId) throws Exception {
        Connection conn = null;
        PreparedStatement controlStmt = null;
        PreparedStatement timesStmt = null;
        ResultSet rs = null;
        Timestamp payPeriodEnd = null;
        int periodDays = 0;
        conn = getDatabaseConnection();
        if (conn == null) {
            return 0;
        } // end of if (conn == null)
        // Breaks are loaded once per call and then searched linearly for each break punch.
        ArrayList breaksList = getBreaks();
        controlStmt = conn.prepareStatement("Select * from TCcontrol");
        rs = controlStmt.executeQuery();
        if (rs.next()) {
            payPeriodEnd = rs.getTimestamp("periodEnd");
            periodDays = rs.getInt("periodDuration");
        } // end of if (rs.next())
        long periodMilliSec = periodDays * 24L * 60L * 60L * 1000L;
        // The period start is end minus duration; for example, a 7-day period gives 7 × 86,400,000
        // = 604,800,000 ms before periodEnd.
        Timestamp payPeriodStart = new Timestamp(payPeriodEnd.getTime() - periodMilliSec);
        timesStmt = conn.prepareStatement("Select * from times WHERE " +
                                          "employeeId = ? AND " +
                                          "(out >= ? AND " +
                                          "out <= ?)");
        timesStmt.setString(1, employeeId);
        timesStmt.setTimestamp(2, payPeriodStart);
        timesStmt.setTimestamp(3, payPeriodEnd);
        // Only the out time is tested, so a punch that began before the period start but ended
        // inside the period counts in full.
        rs = timesStmt.executeQuery();
        long payPeriodTime = 0;
        while (rs.next()) {
            boolean timeIsPaid = true; // default to true so if breaks type is not in break table the time is payable
            int breakType = rs.getInt("BreakTypeId");
            if (breakType > 0) { // only entries with a break type need the break table
              if ( breaksList != null && !breaksList.isEmpty()) {
                int len = breaksList.size();
                for (int i = 0; i < len; i++) {
                          BreakInfo breakInfo = (BreakInfo) breaksList.get(i);
                          // The first Breaks row with a matching id decides, and the loop stops
                          // there.
                          if (breakType == breakInfo.id) {
                              timeIsPaid = breakInfo.isPaid;
                              break;
                          } // end of if (breakType == breakInfo.id)
                } // end of for (int i = 0; i < len; i++)
              } //end of if (breaksList != null && !breaksList.isEmpty()))
            }
            // getBoolean returns false for SQL NULL, so rows written before the canceled column
            // existed count as not canceled.
            boolean canceled = rs.getBoolean("canceled");
            if (timeIsPaid && !canceled) {
                payPeriodTime = payPeriodTime + rs.getLong("total");
            } // end of if (timeIsPaid && !canceled)
        } // end of while (rs.next())
        if (rs != null) {
            rs.close();
        } // end of if (rs != null)
        if (controlStmt != null) {
            controlStmt.close();
        } // end of if (controlStmt != null)
        if (timesStmt != null) {
            timesStmt.close();
        } // end of if (timesStmt != null)
        return payPeriodTime;
    }


    /**
     * Returns all 20 pay-level names in column order, with null names replaced by "", so callers
     * can call length() or isEmpty() on each slot. If TCcontrol has no row, the array keeps its 20
     * initial nulls.
     */
    public String[] getPaytypes() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
		String[] result = new String[20];
		try {
			conn = getDatabaseConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery("Select * from TCcontrol");
			if (rs.next()) {
				String payLevel = rs.getString("payLevel1");
				// wasNull refers to the most recent getter, so each check has to follow its own
				// getString directly.
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[0] = payLevel;
				payLevel = rs.getString("payLevel2");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[1] = payLevel;
				payLevel = rs.getString("payLevel3");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[2] = payLevel;
				payLevel = rs.getString("payLevel4");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[3] = payLevel;
				payLevel = rs.getString("payLevel5");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[4] = payLevel;
				payLevel = rs.getString("payLevel6");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[5] = payLevel;
				payLevel = rs.getString("payLevel7");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[6] = payLevel;
				payLevel = rs.getString("payLevel8");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[7] = payLevel;
				payLevel = rs.getString("payLevel9");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[8] = payLevel;
				payLevel = rs.getString("payLevel10");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[9] = payLevel;
				payLevel = rs.getString("payLevel11");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[10] = payLevel;
				payLevel = rs.getString("payLevel12");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[11] = payLevel;
				payLevel = rs.getString("payLevel13");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[12] = payLevel;
				payLevel = rs.getString("payLevel14");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[13] = payLevel;
				payLevel = rs.getString("payLevel15");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[14] = payLevel;
				payLevel = rs.getString("payLevel16");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[15] = payLevel;
				payLevel = rs.getString("payLevel17");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[16] = payLevel;
				payLevel = rs.getString("payLevel18");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[17] = payLevel;
				payLevel = rs.getString("payLevel19");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[18] = payLevel;
				payLevel = rs.getString("payLevel20");
				if (rs.wasNull()) {
					payLevel = "";
				} // end of if (rs.wasNull())
				result[19] = payLevel;
			} // end of if (rs.next())

		} // end of try
		finally {
			if (stmt != null) {
				stmt.close();
			}
		} // end of finally

        return result;

    }

    /**
     * The same id is matched against times.employeeId, employees.accountingId and employees.id, so
     * the employee goes whichever of its ids is given; its punches go only under the accounting id.
     */
    public void removeEmployee(String employeeId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement detailStmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                // Punches go first, then employee rows by accounting id, then by Id. With no
                // connection nothing is deleted and no error is raised.
                detailStmt = conn.prepareStatement("Delete from times where employeeId = ?");
                detailStmt.setString(1, employeeId);
                detailStmt.executeUpdate();
                stmt = conn.prepareStatement("Delete from employees where accountingId = ?");
                stmt.setString(1, employeeId);
                stmt.executeUpdate();
                // The first delete statement is closed before the variable is reused; the finally
                // block closes whichever statement is left.
                stmt.close();
                stmt = conn.prepareStatement("Delete from employees where id = ?");
                stmt.setString(1, employeeId);
                stmt.executeUpdate();
            } // end of if (conn != null)
        } // end of try
        finally {
            if (detailStmt != null) {
                detailStmt.close();
            } // end of if (detailStmt != null)
            if (stmt != null) {
                stmt.close();
            } // end of if (stmt != null)
        } // end of finally
    }

    /**
     * Collects the distinct sent timestamps, newest first, that lie after the cutoff built below;
     * rows never sent (sent null) are skipped. Returns null, not an empty container, when nothing
     * qualifies or there is no connection.
     */
    public POSDataContainer getTimesExports() throws Exception {
        POSDataContainer result = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Only the month, day and year are replaced, so the cutoff keeps the current time of day.
        GregorianCalendar start = new GregorianCalendar();
        start.set(GregorianCalendar.MONTH, Calendar.JANUARY);
        start.set(GregorianCalendar.DAY_OF_MONTH, 1);
        start.set(GregorianCalendar.YEAR, 2000);
        long startMiliseconds = start.getTime().getTime();

        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                // DISTINCT reduces the punches to one entry per sent timestamp.
                rs = stmt.executeQuery("Select DISTINCT sent from times order by sent DESC ");
                while (rs.next()) {
                    Timestamp thisTime = rs.getTimestamp("sent");
                    if (thisTime != null && thisTime.getTime() > startMiliseconds) {
                        if (result == null) {
                            result = new POSDataContainer();
                        }
                        result.add(thisTime);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Lists every employee ordered by name, each with currentHours set to the pay-period total
     * under its accounting id. Returns an empty list when there is no connection.
     */
    public ArrayList getEmployees() throws Exception {
        ArrayList employees = new ArrayList();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("Select * from employees order by name");
                // The names are read once, before the loop. getPaytypes turns null names into "",
                // which lets length() run on each slot when TCcontrol has a row.
                String[] payLevel = getPaytypes();
                while (rs.next()) {
                    String id = rs.getString("Id");
                    String accountingId = rs.getString("AccountingId");
                    String name = rs.getString("Name");
                    // A level counts only when the employee's flag is true and the level has a
                    // name. For example, PayLevel5 true with an empty fifth name leaves
                    // employee.payLevel5 as the constructor set it.
                    boolean payLevel1 = rs.getBoolean("PayLevel1") && payLevel[0].length() > 0;
                    boolean payLevel2 = rs.getBoolean("PayLevel2") && payLevel[1].length() > 0;
                    boolean payLevel3 = rs.getBoolean("PayLevel3") && payLevel[2].length() > 0;
                    boolean payLevel4 = rs.getBoolean("PayLevel4") && payLevel[3].length() > 0;
                    boolean payLevel5 = rs.getBoolean("PayLevel5") && payLevel[4].length() > 0;
                    boolean payLevel6 = rs.getBoolean("PayLevel6") && payLevel[5].length() > 0;
                    boolean payLevel7 = rs.getBoolean("PayLevel7") && payLevel[6].length() > 0;
                    boolean payLevel8 = rs.getBoolean("PayLevel8") && payLevel[7].length() > 0;
                    boolean payLevel9 = rs.getBoolean("PayLevel9") && payLevel[8].length() > 0;
                    boolean payLevel10 = rs.getBoolean("PayLevel10") && payLevel[9].length() > 0;
                    boolean payLevel11 = rs.getBoolean("PayLevel11") && payLevel[10].length() > 0;
                    boolean payLevel12 = rs.getBoolean("PayLevel12") && payLevel[11].length() > 0;
                    boolean payLevel13 = rs.getBoolean("PayLevel13") && payLevel[12].length() > 0;
                    boolean payLevel14 = rs.getBoolean("PayLevel14") && payLevel[13].length() > 0;
                    boolean payLevel15 = rs.getBoolean("PayLevel15") && payLevel[14].length() > 0;
                    boolean payLevel16 = rs.getBoolean("PayLevel16") && payLevel[15].length() > 0;
                    boolean payLevel17 = rs.getBoolean("PayLevel17") && payLevel[16].length() > 0;
                    boolean payLevel18 = rs.getBoolean("PayLevel18") && payLevel[17].length() > 0;
                    boolean payLevel19 = rs.getBoolean("PayLevel19") && payLevel[18].length() > 0;
                    boolean payLevel20 = rs.getBoolean("PayLevel20") && payLevel[19].length() > 0;
                    boolean manager = rs.getBoolean("Manager");
                    String employeeClass = rs.getString("EmployeeClass");
                    boolean overtimeOver8 = rs.getBoolean("overtimeOver8");
                    String holidayGroup = rs.getString("HolidayGroup");
                    boolean isActive = rs.getBoolean("IsActive");

                    // The no-argument constructor is used and fields are set directly, so pay
                    // levels that are not enabled keep the constructor's values.
                    Employee employee = new Employee();
                    employee.id = id;
                    employee.accountingId = accountingId;
                    employee.name = name;
                    employee.manager = manager;
                    employee.employeeClass = employeeClass;
                    employee.overtimeOver8 = overtimeOver8;
                    if (payLevel1) {
                        employee.payLevel1 = payLevel[0];
                    }
                    if (payLevel2) {
                        employee.payLevel2 = payLevel[1];
                    }
                    if (payLevel3) {
                        employee.payLevel3 = payLevel[2];
                    }
                    if (payLevel4) {
                        employee.payLevel4 = payLevel[3];
                    }
                    if (payLevel5) {
                        employee.payLevel5 = payLevel[4];
                    }
                    if (payLevel6) {
                        employee.payLevel6 = payLevel[5];
                    }
                    if (payLevel7) {
                        employee.payLevel7 = payLevel[6];
                    }
                    if (payLevel8) {
                        employee.payLevel8 = payLevel[7];
                    }
                    if (payLevel9) {
                        employee.payLevel9 = payLevel[8];
                    }
                    if (payLevel10) {
                        employee.payLevel10 = payLevel[9];
                    }
                    if (payLevel11) {
                        employee.payLevel11 = payLevel[10];
                    }
                    if (payLevel12) {
                        employee.payLevel12 = payLevel[11];
                    }
                    if (payLevel13) {
                        employee.payLevel13 = payLevel[12];
                    }
                    if (payLevel14) {
                        employee.payLevel14 = payLevel[13];
                    }
                    if (payLevel15) {
                        employee.payLevel15 = payLevel[14];
                    }
                    if (payLevel16) {
                        employee.payLevel16 = payLevel[15];
                    }
                    if (payLevel17) {
                        employee.payLevel17 = payLevel[16];
                    }
                    if (payLevel18) {
                        employee.payLevel18 = payLevel[17];
                    }
                    if (payLevel19) {
                        employee.payLevel19 = payLevel[18];
                    }
                    if (payLevel20) {
                        employee.payLevel20 = payLevel[19];
                    }
                    // Each employee adds a getEmployeePayPeriodTime call, which reads Breaks and
                    // TCcontrol again.
                    employee.currentHours = getEmployeePayPeriodTime(employee.accountingId);

                    employee.holidayGroup = holidayGroup;
                    employee.isActive = isActive;

                    employees.add(employee);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return employees;
    }

    /**
     * Maps the first TCcontrol row to a CompanyInfo. Returns null when there is no connection or
     * no row. Null columns stay null here, while getTCControlXml turns them into "".
     */
    public CompanyInfo getCompanyInformation() throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        CompanyInfo companyInfo = null;

        try {
            Connection conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT * FROM TCcontrol");
                if (rs.next()) {
                    companyInfo = new CompanyInfo();
                    companyInfo.serialNumber = rs.getString("serialNumber");
                    companyInfo.companyName = rs.getString("companyName");
                    companyInfo.companyAddress1 = rs.getString("companyAddress1");
                    companyInfo.companyAddress2 = rs.getString("companyAddress2");
                    companyInfo.companyCity = rs.getString("companyCity");
                    companyInfo.companyState = rs.getString("companyState");
                    companyInfo.companyZip = rs.getString("companyZip");
                    companyInfo.companyPhone = rs.getString("companyPhone");
                    companyInfo.companyEmail = rs.getString("companyEmail");
                    companyInfo.registrationKey = rs.getString("registration");
                    companyInfo.siteName = rs.getString("siteName");
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return companyInfo;
    }

    /**
     * Writes the company fields into every TCcontrol row, since the UPDATE has no WHERE and the
     * creation step inserts a single row. Nothing is written or flagged when there is no
     * connection.
     */
    public void saveCompanyInformation(CompanyInfo companyInfo) throws Exception {
        PreparedStatement stmt = null;
        try {
            Connection conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.prepareStatement("UPDATE TCcontrol set serialNumber = ?, companyName = ?, companyAddress1 = ?, companyAddress2 = ?, companyCity = ?, companyState = ?, companyZip = ?, companyPhone = ?, companyEmail = ?, registration = ?, sitename = ?");
                stmt.setString(1, companyInfo.serialNumber);
                stmt.setString(2, companyInfo.companyName);
                stmt.setString(3, companyInfo.companyAddress1);
                stmt.setString(4, companyInfo.companyAddress2);
                stmt.setString(5, companyInfo.companyCity);
                stmt.setString(6, companyInfo.companyState);
                stmt.setString(7, companyInfo.companyZip);
                stmt.setString(8, companyInfo.companyPhone);
                stmt.setString(9, companyInfo.companyEmail);
                stmt.setString(10, companyInfo.registrationKey);
                stmt.setString(11, companyInfo.siteName);

                stmt.executeUpdate();
                // The host-sync flag is set only after the update ran.
                core.updateHostSyncStatus("TCcontrol", true);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }

            } catch (Exception ex) {
                throw ex;
            }
        }

    }

    /**
     * Returns "" when there is no connection, no row or a null SiteName.
     */
    public String getSiteName() throws Exception {
        String result = "";
        Statement stmt = null;
        ResultSet rs = null;

        try {
            Connection conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT * FROM TCcontrol");
                if (rs.next()) {
                    result = rs.getString("SiteName");
                    if (rs.wasNull()) {
                        result = "";
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Moves periodEnd forward by one period: end plus duration × 86,400,000 ms. duration is a
     * long, so the product is computed in long; 28 days gives 2,419,200,000 ms, more than an int
     * holds. Nothing changes when periodEnd is null or duration is 0 or less.
     */
    public void advancePeriodEnd() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement updateStmt = null;
        ResultSet rs = null;
        Timestamp end = null;
        long duration = 0;

        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT PeriodEnd, PeriodDuration  FROM TCcontrol");
                if (rs.next()) {
                    end = rs.getTimestamp("PeriodEnd");
                    duration = rs.getInt("PeriodDuration");
                }
                if (end != null && duration > 0) {
                    // setTime changes the Timestamp read from the row, and that same object is
                    // then written back.
                    end.setTime(end.getTime() + duration * 86400000);
                    updateStmt = conn.prepareStatement("UPDATE TCcontrol SET periodEnd = ?");
                    updateStmt.setTimestamp(1, end);
                    updateStmt.executeUpdate();
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (updateStmt != null) {
                    updateStmt.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Returns null when there is no connection or no TCcontrol row. Only the statement is closed
     * in finally.
     */
    public PayPeriodInfo getPayPeriodInfo() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PayPeriodInfo result = null;

        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT * FROM TCcontrol");
                if (rs.next()) {
                    result = new PayPeriodInfo();
                    result.periodEnd = rs.getTimestamp("PeriodEnd");
                    result.periodDuration = rs.getInt("PeriodDuration");
                    result.weekStartDay = rs.getString("WeekStartDay");
                    result.weekEndDay = rs.getString("WeekEndDay");
                    // getDouble returns 0 for SQL NULL, so a row that never had hoursBeforeOT set
                    // reads as 0.
                    result.hoursBeforeOT = rs.getDouble("hoursBeforeOT");
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * payTypes needs at least 20 entries: indexes 0 to 19 go to paylevel1 to paylevel20 in every
     * TCcontrol row. A shorter array throws ArrayIndexOutOfBoundsException while parameters are
     * bound, before anything is written.
     */
    public void savePayTypes(String[] payTypes) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                String update = "Update TCcontrol set paylevel1 = ?, paylevel2 = ?, paylevel3 = ?, paylevel4 = ?, paylevel5 = ?, paylevel6 = ?, paylevel7 = ?, paylevel8 = ?, paylevel9 = ?, paylevel10 = ?,";
                update += "paylevel11 = ?, paylevel12 = ?, paylevel13 = ?, paylevel14 = ?, paylevel15 = ?, paylevel16 = ?, paylevel17 = ?, paylevel18 = ?, paylevel19 = ?, paylevel20 = ?";
                stmt = conn.prepareStatement(update);
                stmt.setString(1, payTypes[0]);
                stmt.setString(2, payTypes[1]);
                stmt.setString(3, payTypes[2]);
                stmt.setString(4, payTypes[3]);
                stmt.setString(5, payTypes[4]);
                stmt.setString(6, payTypes[5]);
                stmt.setString(7, payTypes[6]);
                stmt.setString(8, payTypes[7]);
                stmt.setString(9, payTypes[8]);
                stmt.setString(10, payTypes[9]);
                stmt.setString(11, payTypes[10]);
                stmt.setString(12, payTypes[11]);
                stmt.setString(13, payTypes[12]);
                stmt.setString(14, payTypes[13]);
                stmt.setString(15, payTypes[14]);
                stmt.setString(16, payTypes[15]);
                stmt.setString(17, payTypes[16]);
                stmt.setString(18, payTypes[17]);
                stmt.setString(19, payTypes[18]);
                stmt.setString(20, payTypes[19]);

                stmt.executeUpdate();
                core.updateHostSyncStatus("TCcontrol", true);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }

            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Writes the five period settings to every TCcontrol row and flags it for sync. periodDuration
     * is a day count, which the pay-period readers multiply by 86,400,000 ms.
     */
    public void savePayPeriod(PayPeriodInfo payPeriodInfo) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                String update = "Update TCcontrol set periodEnd = ?, periodDuration = ?, weekStartDay = ?, weekEndDay = ?, hoursBeforeOT = ?";
                stmt = conn.prepareStatement(update);
                stmt.setTimestamp(1, payPeriodInfo.periodEnd);
                stmt.setInt(2, payPeriodInfo.periodDuration);
                stmt.setString(3, payPeriodInfo.weekStartDay);
                stmt.setString(4, payPeriodInfo.weekEndDay);
                stmt.setDouble(5, payPeriodInfo.hoursBeforeOT);
                stmt.executeUpdate();
                core.updateHostSyncStatus("TCcontrol", true);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }

            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Deletes every employee row but leaves the punches in times; removeTimesData clears those
     * separately.
     */
    public void removeEmployeeData() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {

                stmt = conn.createStatement();
                stmt.executeUpdate("DELETE from employees");

            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }

            } catch (Exception ex) {
                throw ex;
            }
        }
    }

     
    /*****************************************************************************
     * removeTimesData
     * 
     * delete all time punch data
     ****************************************************************************/
    public void removeTimesData()
    	throws Exception
    	{
    	Connection   			conn = null;
    	Statement              	stmt = null;
    	
    	try {
    	    // With no connection the method returns quietly after the finally block, with nothing
    	    // deleted.
    	    conn = getDatabaseConnection();       // connect to the database
    	    if (conn == null)
    	        return;
    		stmt = conn.createStatement();
            stmt.executeUpdate("DELETE from times");
    	    
    	    } finally {
    	        if (stmt != null)
    	            stmt.close();
    	        }
    	} 	
    
    /*****************************************************************************
     * updateEmployee
     * 
     * update a single employee
     ****************************************************************************/
    public void updateEmployee(Employee employee)
    	throws Exception 
    	{
		// Saves one employee. Rows matching its accounting id or Id are examined: the row whose Id
		// equals employee.id, ignoring case, is updated, and any other matching row is deleted. If
		// no row has that Id, a new one is inserted. A blank accounting id is saved as the Id.
		// When the stored accounting id changes, punches filed under the old one move to the new
		// one. Each TimeDetail in employee.times is then written through updateEmployeeTime.
		Connection           conn         = getDatabaseConnection();
        PreparedStatement	 insertStmt   = null;
        PreparedStatement	 updateStmt   = null;
        PreparedStatement	 updateTimesStmt   = null;
        PreparedStatement	 searchStmt   = null;
        PreparedStatement	 deleteStmt   = null;            
		ResultSet			 rs			  = null;
    	
        try {
        	insertStmt          = conn.prepareStatement("INSERT INTO EMPLOYEES (\"Id\",\"AccountingId\",\"Name\",\"PayLevel1\",\"PayLevel2\",\"PayLevel3\",\"PayLevel4\",\"PayLevel5\",\"PayLevel6\",\"PayLevel7\",\"PayLevel8\",\"PayLevel9\",\"PayLevel10\",\"PayLevel11\",\"PayLevel12\",\"PayLevel13\",\"PayLevel14\",\"PayLevel15\",\"PayLevel16\",\"PayLevel17\",\"PayLevel18\",\"PayLevel19\",\"PayLevel20\",\"Manager\",\"EmployeeClass\",\"OvertimeOver8\",\"HolidayGroup\", \"IsActive\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        	updateStmt          = conn.prepareStatement("UPDATE EMPLOYEES SET [Name] = ?,[PayLevel1] = ?,[PayLevel2] = ?,[PayLevel3] = ?,[PayLevel4] = ?,[PayLevel5] = ?,[PayLevel6] = ?,[PayLevel7] = ?,[PayLevel8] = ?,[PayLevel9] = ?,[PayLevel10] = ?,[PayLevel11] = ?,[PayLevel12] = ?,[PayLevel13] = ?,[PayLevel14] = ?,[PayLevel15] = ?,[PayLevel16] = ?,[PayLevel17] = ?,[PayLevel18] = ?,[PayLevel19] = ?,[PayLevel20] = ?,[Manager] = ?,[EmployeeClass] = ?,[AccountingId] = ?,[OvertimeOver8] = ?,[HolidayGroup] = ?,[IsActive] = ? WHERE [Id] = ?");
        	// Punches are filed by accounting id in times.employeeId, so a new accounting id needs
        	// this bulk move to keep them attached.
        	updateTimesStmt     = conn.prepareStatement("UPDATE TIMES SET [employeeId] = ? WHERE [employeeId] = ?");
        	// The OR can match two different rows.
        	searchStmt          = conn.prepareStatement("SELECT * from EMPLOYEES WHERE [AccountingId] = ? or [Id] = ?");        	        	        	        
        	deleteStmt          = conn.prepareStatement("Delete from EMPLOYEES where [Id] = ?");
    		
			// accountingId must be non-null, since trim is called on it below.
			String employeeId  = employee.id;
			String accountingId  = employee.accountingId;

			// A blank accounting id is not saved, so fall back to the employee id.

			if (accountingId.trim().length() == 0)
			    accountingId = employeeId;
			    
			String employeeClass  = employee.employeeClass;

			
			// Example: saving Id "7" with accounting id "A7" while Id "9" also holds "A7" returns
			// both rows. The loop below decides what happens to each.
			searchStmt.clearParameters();
			searchStmt.setString(1, accountingId);
			searchStmt.setString(2, employeeId);
			rs = searchStmt.executeQuery();
			
			boolean					update = false;
			String currentAccountingId = "";
			// Every row found is looked at: the row with this Id is updated, and a row found by
			// accounting id under another Id is removed.
			while (rs.next())
			     {
				 String foundId = rs.getString("Id");
				 
				 if (foundId.compareToIgnoreCase(employee.id) == 0)
				     {
				     // employeeId takes the Id as stored, so the UPDATE below uses that exact
				     // value.
				     employeeId = foundId;
				     // The stored accounting id is kept so that a change can be detected after the
				     // update.
				     currentAccountingId = rs.getString("AccountingId");
				     update = true;  // same emplyeeId.
				     }
				 else
				     {
					 // need to delete the employee that is a duplicate of this one
					 deleteStmt.setString(1, foundId);
					 // The row found by accounting id belongs to another Id. It is removed, and
					 // this employee is inserted fresh below unless its own row was found.
					 deleteStmt.executeUpdate();
				     }
			     }
			
			// update is true only when a row with this Id existed. The delete in the loop never
			// sets it, so a removed duplicate leads to an insert.
			if (update)
			    {   // found an existing employee. update it.
				updateStmt.setString (1,employee.name);
				// A level is enabled when its name on the Employee is non-empty, and only that
				// flag is stored, so each payLevel field must be non-null.
				updateStmt.setBoolean(2,!employee.payLevel1.isEmpty());
				updateStmt.setBoolean(3,!employee.payLevel2.isEmpty());
				updateStmt.setBoolean(4,!employee.payLevel3.isEmpty());
				updateStmt.setBoolean(5,!employee.payLevel4.isEmpty());
				updateStmt.setBoolean(6,!employee.payLevel5.isEmpty());
				updateStmt.setBoolean(7,!employee.payLevel6.isEmpty());
				updateStmt.setBoolean(8,!employee.payLevel7.isEmpty());
				updateStmt.setBoolean(9,!employee.payLevel8.isEmpty());
				updateStmt.setBoolean(10,!employee.payLevel9.isEmpty());
				updateStmt.setBoolean(11,!employee.payLevel10.isEmpty());
				updateStmt.setBoolean(12,!employee.payLevel11.isEmpty());
				updateStmt.setBoolean(13,!employee.payLevel12.isEmpty());
				updateStmt.setBoolean(14,!employee.payLevel13.isEmpty());
				updateStmt.setBoolean(15,!employee.payLevel14.isEmpty());
				updateStmt.setBoolean(16,!employee.payLevel15.isEmpty());
				updateStmt.setBoolean(17,!employee.payLevel16.isEmpty());
				updateStmt.setBoolean(18,!employee.payLevel17.isEmpty());
				updateStmt.setBoolean(19,!employee.payLevel18.isEmpty());
				updateStmt.setBoolean(20,!employee.payLevel19.isEmpty());
				updateStmt.setBoolean(21,!employee.payLevel20.isEmpty());
				updateStmt.setBoolean(22,employee.manager);
				updateStmt.setString(23,employeeClass);
				updateStmt.setString (24,accountingId);
				updateStmt.setBoolean(25,employee.overtimeOver8);
				updateStmt.setString(26, employee.holidayGroup);
				updateStmt.setBoolean(27, employee.isActive);
				updateStmt.setString (28,employeeId);
				updateStmt.executeUpdate ();

                // update any punches that have this employee's accounting id
                
				if (accountingId.compareToIgnoreCase(currentAccountingId) != 0)
				    {
    			    // Punches move only when the accounting id really changed, compared without
    			    // regard to case. For example, "A7" to "B7" rewrites every times row filed
    			    // under "A7".
    			    updateTimesStmt.setString (1,accountingId);
    			    updateTimesStmt.setString (2,currentAccountingId);
    			    updateTimesStmt.executeUpdate ();
				    }
			    }
			else
			    {
				// The insert path is taken both for a new employee and when only a row under
				// another Id matched and was deleted above.
				insertStmt.clearParameters();
				String id = employee.id;
				insertStmt.setString (1,id);
				// Recomputed with the same blank rule as above, so the insert and the punch writes
				// below use the same id.
				accountingId  = employee.accountingId;
			    if (accountingId.trim().length() == 0)
				    accountingId = id;
		            
				 
				insertStmt.setString (2,accountingId);
				insertStmt.setString (3,employee.name);
				insertStmt.setBoolean(4,!employee.payLevel1.isEmpty());
				insertStmt.setBoolean(5,!employee.payLevel2.isEmpty());
				insertStmt.setBoolean(6,!employee.payLevel3.isEmpty());
				insertStmt.setBoolean(7,!employee.payLevel4.isEmpty());
				insertStmt.setBoolean(8,!employee.payLevel5.isEmpty());
				insertStmt.setBoolean(9,!employee.payLevel6.isEmpty());
				insertStmt.setBoolean(10,!employee.payLevel7.isEmpty());
				insertStmt.setBoolean(11,!employee.payLevel8.isEmpty());
				insertStmt.setBoolean(12,!employee.payLevel9.isEmpty());
				insertStmt.setBoolean(13,!employee.payLevel10.isEmpty());
				insertStmt.setBoolean(14,!employee.payLevel11.isEmpty());
				insertStmt.setBoolean(15,!employee.payLevel12.isEmpty());
				insertStmt.setBoolean(16,!employee.payLevel13.isEmpty());
				insertStmt.setBoolean(17,!employee.payLevel14.isEmpty());
				insertStmt.setBoolean(18,!employee.payLevel15.isEmpty());
				insertStmt.setBoolean(19,!employee.payLevel16.isEmpty());
				insertStmt.setBoolean(20,!employee.payLevel17.isEmpty());
				insertStmt.setBoolean(21,!employee.payLevel18.isEmpty());
				insertStmt.setBoolean(22,!employee.payLevel19.isEmpty());
				insertStmt.setBoolean(23,!employee.payLevel20.isEmpty());
				insertStmt.setBoolean(24,employee.manager);
				insertStmt.setString(25,employeeClass);
				insertStmt.setBoolean(26,employee.overtimeOver8);
				insertStmt.setString(27, employee.holidayGroup);
				insertStmt.setBoolean(28,employee.isActive);
				insertStmt.executeUpdate ();
			    }

			// Each detail goes through updateEmployeeTime, which inserts when the detail id is 0,
			// updates by id otherwise, and flags Times for sync each time.
			if (employee.times != null)
			    {
			    int len = employee.times.size();
			    for (int i = 0; i < len; ++i)
			        {
				    TimeDetail   thisTime = (TimeDetail )employee.times.get(i);
				    updateEmployeeTime(accountingId, thisTime);		
			        }
			    }

			// Both tables are flagged for host sync after every save, whether a row was inserted
			// or updated.
			core.updateHostSyncStatus("Employees", true);
			core.updateHostSyncStatus("Times", true);
        	} finally {
    			try {
    				if (rs != null)
    				    rs.close();
    				if (searchStmt != null)
    				    searchStmt.close();
                    if (insertStmt != null)
                        insertStmt.close();
                    if (updateStmt != null)
                        updateStmt.close();  
                    if (updateTimesStmt != null)
                        updateTimesStmt.close();                
                    if (deleteStmt != null)
                        deleteStmt.close();                
    			} catch (SQLException e) { throw e; }
        	}   
		} 	
    
    /*****************************************************************************
     * updateEmployees
     * 
     * update a group of employees
     ****************************************************************************/
    public void updateEmployees(ArrayList updatedEmployeeList, boolean updatePaytypes)
    	throws Exception
    	{
		// Synchronises the stored employees with updatedEmployeeList, matching by Id without
		// regard to case against core.getEmployees(). Employees missing from the new list are
		// marked inactive, not deleted. New ones are inserted, and existing ones are updated fully
		// or partly depending on updatePaytypes. For every employee in the new list, punches are
		// moved from the accounting id known before the sync to the one being saved.
		Connection           conn         = getDatabaseConnection();
        PreparedStatement	 insertStmt   = null;
        PreparedStatement	 updateStmt   = null;
        PreparedStatement	 update2Stmt  = null;
        PreparedStatement	 updateTimesStmt   = null;
        PreparedStatement	 searchStmt   = null;
        PreparedStatement    deactivateEmployeeStatement = null;
        
        // The current list is taken from the core before anything changes. The comparisons below
        // use this snapshot, so rows inserted during the loop are not seen by them.
        ArrayList			 allEmployees = core.getEmployees();

        try {
        	insertStmt          = conn.prepareStatement("INSERT INTO EMPLOYEES (\"Id\",\"AccountingId\",\"Name\",\"PayLevel1\",\"PayLevel2\",\"PayLevel3\",\"PayLevel4\",\"PayLevel5\",\"PayLevel6\",\"PayLevel7\",\"PayLevel8\",\"PayLevel9\",\"PayLevel10\",\"PayLevel11\",\"PayLevel12\",\"PayLevel13\",\"PayLevel14\",\"PayLevel15\",\"PayLevel16\",\"PayLevel17\",\"PayLevel18\",\"PayLevel19\",\"PayLevel20\",\"Manager\",\"EmployeeClass\",\"OvertimeOver8\",\"HolidayGroup\", \"IsActive\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        	updateStmt          = conn.prepareStatement("UPDATE EMPLOYEES SET [Name] = ?,[PayLevel1] = ?,[PayLevel2] = ?,[PayLevel3] = ?,[PayLevel4] = ?,[PayLevel5] = ?,[PayLevel6] = ?,[PayLevel7] = ?,[PayLevel8] = ?,[PayLevel9] = ?,[PayLevel10] = ?,[PayLevel11] = ?,[PayLevel12] = ?,[PayLevel13] = ?,[PayLevel14] = ?,[PayLevel15] = ?,[PayLevel16] = ?,[PayLevel17] = ?,[PayLevel18] = ?,[PayLevel19] = ?,[PayLevel20] = ?,[Manager] = ?,[EmployeeClass] = ?,[AccountingId] = ?,[OvertimeOver8] = ?,[HolidayGroup] = ?,[IsActive] = ? WHERE [Id] = ?");
        	// The partial update writes six columns and keeps the stored pay-level flags and
        	// IsActive.
        	update2Stmt         = conn.prepareStatement("UPDATE EMPLOYEES SET [Name] = ?,[Manager] = ?,[EmployeeClass] = ?,[AccountingId] = ?,[OvertimeOver8] = ?,[HolidayGroup] = ? WHERE [Id] = ?");
        	// The deactivation statement changes only IsActive, for one Id.
        	deactivateEmployeeStatement = conn.prepareStatement("UPDATE Employees SET [IsActive] = ? WHERE [Id] = ?");
        	updateTimesStmt     = conn.prepareStatement("UPDATE TIMES SET [employeeId] = ? WHERE [employeeId] = ?");
        	searchStmt          = conn.prepareStatement("SELECT * from EMPLOYEES WHERE [AccountingId] = ? or [Id] = ?");        	        	        	        	        	        
	        } catch (SQLException e) { throw e; }
        
        int employeesLen = updatedEmployeeList.size();

		int currentLen = allEmployees.size();
		
		Employee        currentEmployee;
		Employee        updatedEmployee;
		Employee        employee;
		
		// Look for employees in the current list that are not in the new list and make them inactive.
		for (int i = 0; i < currentLen; ++i)
		    {
		    // Each current employee is searched for in the new list, so this pass costs current ×
		    // new comparisons; 200 by 200 is 40,000 Id comparisons.
		    boolean foundUser = false;
		    currentEmployee = (Employee)allEmployees.get(i);

		    for (int j = 0; j < employeesLen; ++j)
		        {
		        updatedEmployee = (Employee)updatedEmployeeList.get(j);
		        if (currentEmployee.id.equalsIgnoreCase(updatedEmployee.id))
		            {
		            foundUser = true;
		            break;
		            }
		        }
		    
		    if (!foundUser)
		        {   // employee being synchronized is missing so set it as inactive.
		        // Only IsActive is cleared, and the row and its punches stay. The partial update
		        // never writes IsActive, so only a full update or an insert sets it again.
		        currentEmployee.isActive = false; 
		        deactivateEmployeeStatement.setBoolean(1, false);
		        deactivateEmployeeStatement.setString(2, currentEmployee.id);
		        deactivateEmployeeStatement.executeUpdate();
		        }
		    }
		
		// Look for employees in the new list that are not in the current list and add them.
        String currentAccountingId = "";
        // These three carry over between iterations. currentAccountingId is always set before it
        // is used, either by the match below or by the insert path.
        String accountingId = "";
        String employeeId = "";
		for (int i = 0; i < employeesLen; ++i)
		    {
		    // The second pass walks the new list, so each entry is either inserted or updated,
		    // never both.
		    boolean foundUser = false;
		    employee = (Employee)updatedEmployeeList.get(i);

		    for (int j = 0; j < currentLen; ++j)
		        {
		        currentEmployee = (Employee)allEmployees.get(j);
		        if (employee.id.equalsIgnoreCase(currentEmployee.id))
		            {
		            foundUser = true;
		            // The accounting id held by the core before this sync. It is the old key for
		            // the punch move below.
		            currentAccountingId = currentEmployee.accountingId;
		            break;
		            }
		        }
		    
		    if (!foundUser)
		        {   // employee is not in the current list. insert.
				try {
					insertStmt.clearParameters();
					String id = employee.id;
					insertStmt.setString (1,id);
					// accountingId must be non-null, since trim is called on it below.
					accountingId  = employee.accountingId;
					currentAccountingId  = employee.accountingId;
					String employeeClass  = employee.employeeClass;
				    if (accountingId.trim().length() == 0)
					    accountingId = id;
					 
					insertStmt.setString (2,accountingId);
					insertStmt.setString (3,employee.name);
					insertStmt.setBoolean(4,!employee.payLevel1.isEmpty());
					insertStmt.setBoolean(5,!employee.payLevel2.isEmpty());
					insertStmt.setBoolean(6,!employee.payLevel3.isEmpty());
					insertStmt.setBoolean(7,!employee.payLevel4.isEmpty());
					insertStmt.setBoolean(8,!employee.payLevel5.isEmpty());
					insertStmt.setBoolean(9,!employee.payLevel6.isEmpty());
					insertStmt.setBoolean(10,!employee.payLevel7.isEmpty());
					insertStmt.setBoolean(11,!employee.payLevel8.isEmpty());
					insertStmt.setBoolean(12,!employee.payLevel9.isEmpty());
					insertStmt.setBoolean(13,!employee.payLevel10.isEmpty());
					insertStmt.setBoolean(14,!employee.payLevel11.isEmpty());
					insertStmt.setBoolean(15,!employee.payLevel12.isEmpty());
					insertStmt.setBoolean(16,!employee.payLevel13.isEmpty());
					insertStmt.setBoolean(17,!employee.payLevel14.isEmpty());
					insertStmt.setBoolean(18,!employee.payLevel15.isEmpty());
					insertStmt.setBoolean(19,!employee.payLevel16.isEmpty());
					insertStmt.setBoolean(20,!employee.payLevel17.isEmpty());
					insertStmt.setBoolean(21,!employee.payLevel18.isEmpty());
					insertStmt.setBoolean(22,!employee.payLevel19.isEmpty());
					insertStmt.setBoolean(23,!employee.payLevel20.isEmpty());
					insertStmt.setBoolean(24,employee.manager);
					insertStmt.setString(25,employeeClass);
					insertStmt.setBoolean(26,employee.overtimeOver8);
					insertStmt.setString(27, employee.holidayGroup);
					insertStmt.setBoolean(28,employee.isActive);
					insertStmt.executeUpdate ();
					
					// Punches filed under the raw accounting id move to the accounting id saved
					// above. For example, a blank accounting id and id "12" turn employeeId ""
					// into "12" in TIMES.
					updateTimesStmt.setString (1,accountingId);
				    updateTimesStmt.setString (2,currentAccountingId);
				    updateTimesStmt.executeUpdate ();
					
					} catch (SQLException e) { throw e; }
		        }
		    else
		        { // employee already exists.  Need to update
				// Same blank fallback as the insert path.
				accountingId  = employee.accountingId;
				String employeeClass  = employee.employeeClass;
				// employeeId is the Id from the new list as given; the WHERE clause of both
				// updates matches on it.
				employeeId = employee.id;
			    if (accountingId.trim().length() == 0)
				    accountingId = employeeId;
	
				if (updatePaytypes)
				    {   // full update
					// The full update sets the pay-level flags from whether each name is
					// non-empty, and it also sets IsActive from the incoming employee.
					updateStmt.setString (1,employee.name);
					updateStmt.setBoolean(2,!employee.payLevel1.isEmpty());
					updateStmt.setBoolean(3,!employee.payLevel2.isEmpty());
					updateStmt.setBoolean(4,!employee.payLevel3.isEmpty());
					updateStmt.setBoolean(5,!employee.payLevel4.isEmpty());
					updateStmt.setBoolean(6,!employee.payLevel5.isEmpty());
					updateStmt.setBoolean(7,!employee.payLevel6.isEmpty());
					updateStmt.setBoolean(8,!employee.payLevel7.isEmpty());
					updateStmt.setBoolean(9,!employee.payLevel8.isEmpty());
					updateStmt.setBoolean(10,!employee.payLevel9.isEmpty());
					updateStmt.setBoolean(11,!employee.payLevel10.isEmpty());
					updateStmt.setBoolean(12,!employee.payLevel11.isEmpty());
					updateStmt.setBoolean(13,!employee.payLevel12.isEmpty());
					updateStmt.setBoolean(14,!employee.payLevel13.isEmpty());
					updateStmt.setBoolean(15,!employee.payLevel14.isEmpty());
					updateStmt.setBoolean(16,!employee.payLevel15.isEmpty());
					updateStmt.setBoolean(17,!employee.payLevel16.isEmpty());
					updateStmt.setBoolean(18,!employee.payLevel17.isEmpty());
					updateStmt.setBoolean(19,!employee.payLevel18.isEmpty());
					updateStmt.setBoolean(20,!employee.payLevel19.isEmpty());
					updateStmt.setBoolean(21,!employee.payLevel20.isEmpty());
					updateStmt.setBoolean(22,employee.manager);
					updateStmt.setString(23,employeeClass);
					updateStmt.setString (24,accountingId);
					updateStmt.setBoolean(25,employee.overtimeOver8);
					updateStmt.setString(26, employee.holidayGroup);
					updateStmt.setBoolean(27,employee.isActive);
					updateStmt.setString (28,employeeId);
					updateStmt.executeUpdate ();
				    }
				else
				    {   // only update non-pay parts of the employee.
					// Name, manager, class, accounting id, overtime flag and holiday group are
					// written, and nothing else changes.
					update2Stmt.setString (1,employee.name);
					update2Stmt.setBoolean(2,employee.manager);
					update2Stmt.setString(3,employeeClass);
					update2Stmt.setString(4,accountingId);
					update2Stmt.setBoolean(5,employee.overtimeOver8);
					update2Stmt.setString(6, employee.holidayGroup);
					update2Stmt.setString(7,employeeId);
					update2Stmt.executeUpdate ();
				    }
	
					// Punches move from the stored accounting id to the new one.
					updateTimesStmt.setString (1,accountingId);
				    // When the id has not changed, this UPDATE matches the punches and writes the
				    // same value back.
				    updateTimesStmt.setString (2,currentAccountingId);
				    updateTimesStmt.executeUpdate ();
		        }
		    }

        // Both tables are flagged once, after the whole list has been processed.
        core.updateHostSyncStatus("Times", true);
        core.updateHostSyncStatus("Employees", true);
  
		try {
			if (searchStmt != null)
			    searchStmt.close();
			if (deactivateEmployeeStatement != null)
			    deactivateEmployeeStatement.close();
		    if (insertStmt != null)
			    insertStmt.close();
		    if (update2Stmt != null)
			    update2Stmt.close();
	        if (updateStmt != null)
	            updateStmt.close();
            if (updateTimesStmt != null)
                updateTimesStmt.close();        	        	        	    	
	    	} catch (SQLException e) { throw e; }    	
    	}

    

/*****************************************************************************************

							Utility Methods

 *****************************************************************************************/

    public void updatePayTypeNames(String payTypeNamesXml)throws Exception
    {
        // Merges names from the XML into the stored names and writes all 20 back. The i-th PayType
        // element replaces slot i unless it reads "Empty", in any case, which keeps the stored
        // name. Elements beyond 20 are ignored, and missing ones leave the stored names. Example:
        // Regular, Empty, Overtime sets slots 0 and 2 and keeps slot 1.
        Connection conn = null;
        PreparedStatement updateStmt = null;

        // The current names are read before the connection check, through getPaytypes' own call to
        // getDatabaseConnection.
        String[] payTypes = this.getPaytypes();

        try
        {
            conn = this.getDatabaseConnection();
            if (conn == null)
                return;
            updateStmt = conn.prepareStatement("UPDATE TCcontrol SET [PayLevel1] = ?"
                                               +",[PayLevel2] = ?"
                                               +",[PayLevel3] = ?"
                                               +",[PayLevel4] = ?"
                                               +",[PayLevel5] = ?"
                                               +",[PayLevel6] = ?"
                                               +",[PayLevel7] = ?"
                                               +",[PayLevel8] = ?"
                                               +",[PayLevel9] = ?"
                                               +",[PayLevel10] = ?"
                                               +",[PayLevel11] = ?"
                                               +",[PayLevel12] = ?"
                                               +",[PayLevel13] = ?"
                                               +",[PayLevel14] = ?"
                                               +",[PayLevel15] = ?"
                                               +",[PayLevel16] = ?"
                                               +",[PayLevel17] = ?"
                                               +",[PayLevel18] = ?"
                                               +",[PayLevel19] = ?"
                                               +",[PayLevel20] = ?");
        }
        catch (SQLException e)
        {
            throw e;
        }

        // Elements are matched by position, so slot i is always the i-th PayType element in the
        // XML, whatever its text.
        Vector payTypeNames = Utility.getElementList("PayType", payTypeNamesXml);
        int len = payTypeNames.size();

        // Capped at 20 so that the index never goes past the 20 slots of payTypes.
        if(len > 20)
            len = 20;

        try
        {
			for(int i = 0; i < len; i++)
			{
				String thisPayTypeName = (String)payTypeNames.get(i);

				// The "Empty" marker keeps the stored name; to clear a slot, the element text has
				// to be an empty string instead.
				boolean skip = (thisPayTypeName.compareToIgnoreCase("Empty") == 0);
				if(!skip)
					payTypes[i] = thisPayTypeName;
			}


            // payTypes comes from getPaytypes and has 20 slots, so this loop binds all 20
            // parameters, including names that the XML left unchanged.
            for(int i = 0; i < payTypes.length; i++)
                updateStmt.setString((i + 1), payTypes[i]);

            updateStmt.executeUpdate();
            core.updateHostSyncStatus("TCcontrol",true);
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if(updateStmt != null)
                    updateStmt.close();
            }
            catch (SQLException ex)
            {
                throw ex;
            }
        }
    }

/*****************************************************************************************

							Time Clock Methods

 *****************************************************************************************/
    public String getPassword() throws Exception
    {
        // Returns the access column of the first TCcontrol row, or "" when it is null, when there
        // is no row or when there is no connection.
        String password = "";
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = this.getDatabaseConnection();
            if (conn == null)
                return password;
            stmt = conn.createStatement();
            // Only the access column is selected.
            rs = stmt.executeQuery("Select access from TCcontrol");

            if(rs.next())
            {
                password = rs.getString("access");
                if(rs.wasNull())
                    password = "";
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if(stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        return password;
    }// end getPassword

    /**
     * Stores the text as given in every TCcontrol row and flags TCcontrol for sync; with no
     * connection nothing is written.
     */
    public void updatePassword(String password)throws Exception
    {
       Connection conn = null;
       PreparedStatement stmt = null;

       try
       {
           conn = this.getDatabaseConnection();
           if (conn == null)
               return;
           stmt = conn.prepareStatement("Update TCcontrol set access = ?");
           // The value is written exactly as passed; no transformation is applied in this method.
           stmt.setString(1, password);
           stmt.executeUpdate();
           core.updateHostSyncStatus("TCcontrol", true);
       }
       catch(Exception e)
       {
           throw e;
       }
       finally
       {
           try
           {
               if(stmt != null)
                   stmt.close();
           }
           catch(Exception e)
           {
               throw e;
           }
       }
    }

	/**
	 * Refills employee.times with every punch the query returns for the current pay period.
	 * currentHours becomes the sum of total over complete, uncanceled punches lasting more than 59
	 * seconds and less than 24 hours. The period runs from periodEnd minus periodDuration days to
	 * periodEnd, both read from TCcontrol. Open punches and punches with no in time are listed as
	 * well but add nothing to the hours.
	 */
	public void getEmployeePeriodDetail(Employee employee) throws Exception
	{
		Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement controlStmt = null;
        ResultSet rs = null;
        int periodDays = 0;
        Timestamp payPeriodEnd = null;

        // The reset comes first, so with no connection the employee ends with an empty list and
        // zero hours.
        employee.currentHours = 0;
        employee.times = new ArrayList();

        conn = getDatabaseConnection();
        if (conn == null)
            return;
        controlStmt = conn.prepareStatement("Select * from TCcontrol");
        rs = controlStmt.executeQuery();

        if(rs.next())
        {
            payPeriodEnd = rs.getTimestamp("periodEnd");
            periodDays = rs.getInt("periodDuration");
        }

        // The 24L factor keeps the product in long, as in the other period readers.
        long periodMilliSec = (periodDays * 24L * 60L * 60L * 1000L);

		Timestamp payPeriodStart = new Timestamp(payPeriodEnd.getTime() - periodMilliSec);
		try
		{
			// The two drivers need different SQL: IS NULL and ISNULL() for the server, isNull()
			// and IIf() for the file database. Both sort by in time and fall back to out when in
			// is missing, so an out-only row sorts at its out time.
			if(dbDriver.equalsIgnoreCase("sqlexpress"))
				stmt = conn.prepareStatement("Select * from times where employeeId = ?" +
											 " and ((out <= ? and out >= ?) OR (out IS NULL OR out = ''))" +
											 " and (([in] <= ?) OR [in] IS Null OR [in] = '' OR (out IS NOT NULL))" +
											 " order by ISNULL([in], [out]),[in]");
			else
				stmt = conn.prepareStatement("Select * from times where employeeId = ?" +
											 " and ((out <= ? and out >= ?) OR isNull(out))" +
											 " and (([in] <= ?) OR isNull([in]) OR (not isNull(out)))" +
											 " order by IIf([in] Is Null, [out], [in])");
			stmt.setString(1, employee.accountingId);
			// Parameters 2 and 3 bound out to the period. Parameter 4 limits in only for rows
			// without an out time, so an open punch is listed when it began by the period end.
			stmt.setTimestamp(2, payPeriodEnd);
			stmt.setTimestamp(3, payPeriodStart);
			stmt.setTimestamp(4, payPeriodEnd);


			rs = stmt.executeQuery();

			boolean goodTimes = true;

			while(rs.next())
			{
				// The id is read with getInt and widened to long for TimeDetail.
				long id = rs.getInt("id");

				boolean canceled = rs.getBoolean("canceled");
				int payLevel = rs.getInt("payLevel");

				// wasNull refers to the payLevel read just above; a null pay level is stored as 0
				// in the detail.
				if(rs.wasNull())
				{
					payLevel = 0;
					if(!canceled)
						goodTimes = false;
				}

				// A negative pay level is still listed; it only affects the goodTimes flag.
				if(!canceled && (payLevel < 0))
					goodTimes = false;

				Timestamp in = rs.getTimestamp("in");
				Timestamp out = rs.getTimestamp("out");
				Timestamp sent = rs.getTimestamp("sent");
				long total = rs.getInt("total");

				// Only rows with both times can add to the hours. An open punch or an out-only row
				// goes to the else branch and is just listed.
				if(in != null && out != null)
				{
					long elapsed = out.getTime() - in.getTime();
					// The sum uses the stored total, not elapsed; elapsed only decides whether the
					// row counts. For example, in at 09:00 and out at 17:00 gives elapsed
					// 28,800,000 ms, inside the window, so that row's total is added.
					if(out.getTime() <= payPeriodEnd.getTime())
					{
						// Both bounds fit in int arithmetic (59,000 and 86,400,000), so no long
						// suffix is needed here. Exactly 59,000 ms or exactly 24 hours falls
						// outside the window.
						if(!canceled && elapsed > 59 * 1000 && elapsed < (24 * 60 * 60 * 1000))
							employee.currentHours += total;
						else if(!canceled)
							goodTimes = false;
					}
				}
				else
				{
					// Canceled rows never add to the hours on any branch, but they are still
					// listed.
					if(!canceled)
						goodTimes = false;
				}

				// Every returned row is listed, counted or not, with its canceled flag and
				// breakTypeId copied.
				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, sent);
				thisTime.canceled = canceled;
				thisTime.breakTypeId = rs.getInt("breakTypeId");
				employee.times.add(thisTime);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.close();

				if(controlStmt != null)
					controlStmt.close();

				if(stmt != null)
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}// end getEmployeePeriodDetail

	/**
	 * Same selection and counting as getEmployeePeriodDetail, but for a range given by the caller,
	 * and on a copy built from the employee's XML. This method writes only to the copy. With no
	 * connection the copy comes back with an empty list and zero hours.
	 */
	public Employee getEmployeePeriodDetailFromTimeRange(Employee employee, Timestamp startDate, Timestamp endDate) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The copy gets its own times list and hours, so the caller's employee keeps its values.
		Employee returnEmployee = new Employee(employee.toXml());

		returnEmployee.currentHours = 0;
		returnEmployee.times = new ArrayList();

		conn = getDatabaseConnection();
		if (conn == null)
			return returnEmployee;

		try
		{
			if(dbDriver.equalsIgnoreCase("sqlexpress"))
				stmt = conn.prepareStatement("Select * from times where employeeId = ?" +
											 " and ((out <= ? and out >= ?) OR (out IS NULL OR out = ''))" +
											 " and (([in] <= ?) OR [in] IS Null OR [in] = '' OR (out IS NOT NULL))" +
											 " order by ISNULL([in], [out]),[in]");
			else
				stmt = conn.prepareStatement("Select * from times where employeeId = ?" +
											 " and ((out <= ? and out >= ?) OR isNull(out))" +
											 " and (([in] <= ?) OR isNull([in]) OR (not isNull(out)))" +
											 " order by IIf([in] Is Null, [out], [in])");

			stmt.setString(1, returnEmployee.accountingId);
			// endDate is bound twice: once as the upper bound for out, and once as the latest in
			// time allowed for open punches.
			stmt.setTimestamp(2, endDate);
			stmt.setTimestamp(3, startDate);
			stmt.setTimestamp(4, endDate);


			rs = stmt.executeQuery();

			boolean goodTimes = true;

			while(rs.next())
			{
				long id = rs.getInt("id");

				boolean canceled = rs.getBoolean("canceled");
				int payLevel = rs.getInt("payLevel");


				if(rs.wasNull())
				{
					payLevel = 0;
					if(!canceled)
						goodTimes = false;
				}

				if(!canceled && (payLevel < 0))
					goodTimes = false;

				Timestamp in = rs.getTimestamp("in");
				Timestamp out = rs.getTimestamp("out");
				Timestamp sent = rs.getTimestamp("sent");
				long total = rs.getInt("total");

				// Counting follows the same rules as the pay-period version, with endDate in place
				// of periodEnd.
				if(in != null && out != null)
				{
					long elapsed = out.getTime() - in.getTime();
					if(out.getTime() <= endDate.getTime())
					{
						if(!canceled && elapsed > 59 * 1000 && elapsed < (24 * 60 * 60 * 1000))
							returnEmployee.currentHours += total;
						else if(!canceled)
							goodTimes = false;
					}
				}
				else
				{
					if(!canceled)
						goodTimes = false;
				}

				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, sent);
				thisTime.canceled = canceled;
				thisTime.breakTypeId = rs.getInt("breakTypeId");
				returnEmployee.times.add(thisTime);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.close();

				if(stmt != null)
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}

		return returnEmployee;
	}// end getEmployeePeriodDetailFromTimeRange

    /**
     * Inserts the detail when detail.id is 0 and otherwise rewrites the row with that id; either
     * way it is filed under the accounting id passed in. Times is flagged for sync after both. The
     * out-time cutoff below changes the caller's TimeDetail object itself, not only the value
     * written.
     */
    public void updateEmployeeTime(String accountingId, TimeDetail detail) throws Exception
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        //an out time earlier than Feb 1, 2000 is cleared
		if(detail.out != null)
		{
			// The cutoff is built from calendar fields at local midnight and compared in
			// milliseconds.
			GregorianCalendar calendar = new GregorianCalendar(2000,Calendar.FEBRUARY,1);
			if(detail.out.getTime() < calendar.getTime().getTime())
				detail.out = null;
		}


        try
        {
            conn = this.getDatabaseConnection();
            if (conn == null)
            return;

            // Id 0 means the punch is not stored yet. The auto-number column assigns the new id,
            // which is not written back to the detail.
            if(detail.id == 0)
            {
                stmt = conn.prepareStatement("INSERT into times (\"EmployeeId\",\"PayLevel\",\"In\",\"Out\",\"Total\",\"Sent\",\"Canceled\",\"BreakTypeId\") Values (?,?,?,?,?,?,?,?)");
                stmt.setString(1, accountingId);
                stmt.setInt(2, detail.payLevel);
                stmt.setTimestamp(3, detail.in);
                stmt.setTimestamp(4, detail.out);
                // total is in milliseconds and is bound as an int, which holds up to 2,147,483,647
                // ms, about 24.8 days.
                stmt.setInt(5, (int) detail.total);
                stmt.setTimestamp(6, detail.sent);
				stmt.setBoolean(7, detail.canceled);
                stmt.setInt(8, detail.breakTypeId);
                stmt.executeUpdate();
            }
            else
            {
                // Every column, Sent and Canceled included, is overwritten from the detail, so a
                // detail with a null sent clears that column.
                stmt = conn.prepareStatement("UPDATE times set EmployeeId = ?, " +
                                             "PayLevel = ?, [In] = ?, Out = ?, Total = ?, Sent = ?, Canceled = ?, " +
                                             "BreakTypeId = ? " +
                                             "Where id = ?");
                stmt.setString(1, accountingId);
                stmt.setInt(2, detail.payLevel);
                stmt.setTimestamp(3, detail.in);
                stmt.setTimestamp(4, detail.out);
                stmt.setInt(5, (int) detail.total);
                stmt.setTimestamp(6, detail.sent);
				stmt.setBoolean(7, detail.canceled);
                stmt.setInt(8, detail.breakTypeId);
                stmt.setInt(9, (int) detail.id);
                stmt.executeUpdate();
            }
            // The flag is set after either the insert or the update.
            core.updateHostSyncStatus("Times",true);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if(stmt != null)
                    stmt.close();
            }
            catch(Exception e)
            {
                throw e;
            }
        }
    }// end updateEmployeeTime

	public ArrayList getEmployeesWithOpenDetail() throws Exception
	{
		// Break punches are included.
		return getEmployeesWithOpenDetail(true);
	}

	/**
	 * Builds every employee with pay-level names, where a true flag gives the level's name and
	 * otherwise "". times and currentHours are filled through getCurrentPeriodCompletedDetail,
	 * which selects only punches whose out time lies inside the current period. With includeBreaks
	 * false, punches with a non-zero breakTypeId are left out.
	 */
	public ArrayList getEmployeesWithOpenDetail(boolean includeBreaks) throws Exception
    {
        ArrayList employeeList = new ArrayList();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = this.getDatabaseConnection();
            // Returns null, not an empty list, when there is no connection.
            if (conn == null)
                return null;

            stmt = conn.createStatement();
            String query = "Select * from employees";

            rs = stmt.executeQuery(query);
            Employee employee;

            String[] payLevel = getPaytypes();

            while(rs.next())
            {
                String id = rs.getString("Id");
                String accountingId = rs.getString("AccountingId");
                String name = rs.getString("Name");

                // A flagged level gets its name even when that name is "", so the result here
                // depends only on the flag.
                String payLevel1 = (rs.getBoolean("PayLevel1") ? payLevel[0] : "");
                String payLevel2 = (rs.getBoolean("PayLevel2") ? payLevel[1] : "");
                String payLevel3 = (rs.getBoolean("PayLevel3") ? payLevel[2] : "");
                String payLevel4 = (rs.getBoolean("PayLevel4") ? payLevel[3] : "");
                String payLevel5 = (rs.getBoolean("PayLevel5") ? payLevel[4] : "");
                String payLevel6 = (rs.getBoolean("PayLevel6") ? payLevel[5] : "");
                String payLevel7 = (rs.getBoolean("PayLevel7") ? payLevel[6] : "");
                String payLevel8 = (rs.getBoolean("PayLevel8") ? payLevel[7] : "");
                String payLevel9 = (rs.getBoolean("PayLevel9") ? payLevel[8] : "");
                String payLevel10 = (rs.getBoolean("PayLevel10") ? payLevel[9] : "");
                String payLevel11 = (rs.getBoolean("PayLevel11") ? payLevel[10] : "");
                String payLevel12 = (rs.getBoolean("PayLevel12") ? payLevel[11] : "");
                String payLevel13 = (rs.getBoolean("PayLevel13") ? payLevel[12] : "");
                String payLevel14 = (rs.getBoolean("PayLevel14") ? payLevel[13] : "");
                String payLevel15 = (rs.getBoolean("PayLevel15") ? payLevel[14] : "");
                String payLevel16 = (rs.getBoolean("PayLevel16") ? payLevel[15] : "");
                String payLevel17 = (rs.getBoolean("PayLevel17") ? payLevel[16] : "");
                String payLevel18 = (rs.getBoolean("PayLevel18") ? payLevel[17] : "");
                String payLevel19 = (rs.getBoolean("PayLevel19") ? payLevel[18] : "");
                String payLevel20 = (rs.getBoolean("PayLevel20") ? payLevel[19] : "");

                boolean manager = rs.getBoolean("Manager");
				String employeeClass = rs.getString("EmployeeClass");

				String holidayGroup = rs.getString("HolidayGroup");
				boolean isActive = rs.getBoolean("IsActive");

                employee = new Employee(id, name,
                    payLevel1, payLevel2, payLevel3,
                    payLevel4, payLevel5, payLevel6,
                    payLevel7, payLevel8, payLevel9,
                    payLevel10, payLevel11, payLevel12,
                    payLevel13, payLevel14, payLevel15,
                    payLevel16, payLevel17, payLevel18,
                    payLevel19, payLevel20, manager, false);
                // The accounting id is set after construction; getCurrentPeriodCompletedDetail
                // uses it to find the punches.
                employee.accountingId = accountingId;
				employee.employeeClass = employeeClass;
				employee.overtimeOver8 = rs.getBoolean("overtimeOver8");
				employee.holidayGroup = holidayGroup;
				employee.isActive = isActive;

				// One query per employee, plus a getPayPeriodInfo read each time.
				getCurrentPeriodCompletedDetail(employee, includeBreaks);

				employeeList.add(employee);
			}

		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null)

					rs.close();
				if(stmt != null)
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		return employeeList;
	}// end getEmployeesWithOpenDetail

	/**
	 * Builds employees the same way as getEmployeesWithOpenDetail, but the punches come from
	 * getTimeRangeCompletedDetail for the given range. Returns null when there is no connection.
	 */
	public ArrayList getEmployeesWithOpenDetailFromTimeRange(Timestamp startDate, Timestamp endDate) throws Exception
	{
		ArrayList employeeList = new ArrayList();
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
		
		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return null;
			
			stmt = conn.createStatement();

			String query = "Select * from employees";

			rs = stmt.executeQuery(query);
			String[] payLevel = getPaytypes();
			
			while( rs.next() )
			{
				String id = rs.getString("Id");
				String accountingId = rs.getString("AccountingId");
				String name = rs.getString("Name");
				
				String payLevel1 = rs.getBoolean("PayLevel1") ? payLevel[0] : "";
				String payLevel2 = rs.getBoolean("PayLevel2") ? payLevel[1] : "";
				String payLevel3 = rs.getBoolean("PayLevel3") ? payLevel[2] : "";
				String payLevel4 = rs.getBoolean("PayLevel4") ? payLevel[3] : "";
				String payLevel5 = rs.getBoolean("PayLevel5") ? payLevel[4] : "";
				String payLevel6 = rs.getBoolean("PayLevel6") ? payLevel[5] : "";
				String payLevel7 = rs.getBoolean("PayLevel7") ? payLevel[6] : "";
				String payLevel8 = rs.getBoolean("PayLevel8") ? payLevel[7] : "";
				String payLevel9 = rs.getBoolean("PayLevel9") ? payLevel[8] : "";
				String payLevel10 = rs.getBoolean("PayLevel10") ? payLevel[9] : "";
				String payLevel11 = rs.getBoolean("PayLevel11") ? payLevel[10] : "";
				String payLevel12 = rs.getBoolean("PayLevel12") ? payLevel[11] : "";
				String payLevel13 = rs.getBoolean("PayLevel13") ? payLevel[12] : "";
				String payLevel14 = rs.getBoolean("PayLevel14") ? payLevel[13] : "";
				String payLevel15 = rs.getBoolean("PayLevel15") ? payLevel[14] : "";
				String payLevel16 = rs.getBoolean("PayLevel16") ? payLevel[15] : "";
				String payLevel17 = rs.getBoolean("PayLevel17") ? payLevel[16] : "";
				String payLevel18 = rs.getBoolean("PayLevel18") ? payLevel[17] : "";
				String payLevel19 = rs.getBoolean("PayLevel19") ? payLevel[18] : "";
				String payLevel20 = rs.getBoolean("PayLevel20") ? payLevel[19] : "";
				boolean manager = rs.getBoolean("Manager");
				String employeeClass = rs.getString("EmployeeClass");
				
				String holidayGroup = rs.getString("HolidayGroup");
				
				boolean isActive = rs.getBoolean("IsActive");
				
				Employee employee = new Employee(id, name, payLevel1, payLevel2, payLevel3, payLevel4, payLevel5, payLevel6, payLevel7, payLevel8, payLevel9, payLevel10, payLevel11, payLevel12, payLevel13, payLevel14, payLevel15, payLevel16, payLevel17, payLevel18, payLevel19, payLevel20, manager, false);
				// Set before getTimeRangeCompletedDetail, which queries times by this value.
				employee.accountingId = accountingId;
				employee.employeeClass = employeeClass;
				employee.overtimeOver8 = rs.getBoolean("overtimeOver8");
				
				employee.holidayGroup = holidayGroup;
				
				employee.isActive = isActive;

				// That call replaces the employee's times list and hours with the range values.
				getTimeRangeCompletedDetail(employee, startDate, endDate);
				
				employeeList.add(employee);
			}
			return employeeList;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}
	

	public void getCurrentPeriodCompletedDetail(Employee employee) throws Exception
	{
		// Break punches are included.
		getCurrentPeriodCompletedDetail(employee, true);
	}
	
	/**
	 * Replaces employee.times with the punches whose out time lies in the current pay period,
	 * ordered by out. currentHours becomes the total of the uncanceled ones lasting more than 59
	 * seconds and less than 24 hours. With includeBreaks false, punches with a non-zero
	 * breakTypeId are neither listed nor counted.
	 */
	public void getCurrentPeriodCompletedDetail(Employee employee, boolean includeBreaks) throws Exception
	{
	 	Connection conn = null;
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;

		employee.currentHours = 0;
		employee.times = new ArrayList();

		// The period is read through getPayPeriodInfo, which runs its own query on the same cached
		// connection before this method's query.
		PayPeriodInfo payPeriodInfo = getPayPeriodInfo();
		// 24L makes the product long before it can overflow int; a 14-day period gives
		// 14 × 86,400,000 = 1,209,600,000 ms.
		long miliseconds = payPeriodInfo.periodDuration * 24L * 60L * 60L * 1000L;
		Timestamp periodStart = new Timestamp(payPeriodInfo.periodEnd.getTime() - miliseconds); 

		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return;
			
			// Both bounds are on out, so an open punch is never returned here. The else branch
			// below is reached only for rows whose in time is missing.
			stmt = conn.prepareStatement("Select * from times where employeeId = ? and (out <= ? and out >= ?) order by out");

			stmt.setString(1, employee.accountingId);
			stmt.setTimestamp(2, payPeriodInfo.periodEnd);
			stmt.setTimestamp(3, periodStart);

			rs = stmt.executeQuery();
			
			boolean goodTimes = true;
			
			while( rs.next() )
			{
				int breakTypeId = rs.getInt("breakTypeId");
				// The break filter runs before anything else is read, so a skipped row changes
				// neither the list nor the hours.
				if( includeBreaks==false && breakTypeId!=0 )
					continue;
				
				long id = rs.getInt("id");
				boolean canceled = rs.getBoolean("canceled");

				
				int payLevel = rs.getInt("payLevel");
				if( rs.wasNull() )
				{
					payLevel = 0;
					if( canceled==false )
						goodTimes = false;
				}
				
				if( canceled==false && payLevel<0 )
						goodTimes = false;
				
				Timestamp in = rs.getTimestamp("in");
				Timestamp out = rs.getTimestamp("out");
				Timestamp sent = rs.getTimestamp("sent");
				long total = rs.getInt("total");
				
				// For a row with both times, the out bound from the query already holds, so the
				// hours check depends on duration and canceled only.
				if( in!=null && out!=null )
				{
					long elapsed = out.getTime() - in.getTime();
					
					if( out.getTime()<=payPeriodInfo.periodEnd.getTime() )
					{
						// The upper bound is written with long factors here; the value is the same
						// 86,400,000 ms as in the other readers.
						if( canceled==false && elapsed>59000 && elapsed<(24L*60L*60L*1000L) )
	        				employee.currentHours += total;
	        			else if( canceled==false )
	        				goodTimes = false;
					}
				}
				else
				{
        			if( canceled==false )
       					goodTimes = false;
				}
				
				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, sent);
				thisTime.canceled = canceled;
				thisTime.breakTypeId = breakTypeId;
        		employee.times.add(thisTime);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}

	/**
	 * Lists punches that end inside the range or begin inside it, both ends included. For example,
	 * a punch from 22:00 the day before startDate to 06:00 on startDate matches through its out
	 * time. Only complete, uncanceled punches ending by endDate and lasting more than 59 seconds
	 * and less than 24 hours add their total to currentHours.
	 */
	public void getTimeRangeCompletedDetail(Employee employee, Timestamp startDate, Timestamp endDate) throws Exception
	{
	 	Connection conn = null;
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;

		employee.currentHours = 0;
		employee.times = new ArrayList();



		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return;
			
			// The IIf ordering sorts by in time and falls back to out when in is missing.
			stmt = conn.prepareStatement("SELECT * FROM times WHERE  employeeId = ? and ((out <= ? and out >= ?) or ([in] <=  ? and [in] >= ? )) ORDER BY IIf([in] Is Null, [out], [in])");

			stmt.setString(1, employee.accountingId);
			stmt.setTimestamp(2, endDate);
			stmt.setTimestamp(3, startDate);
			stmt.setTimestamp(4, endDate);
			stmt.setTimestamp(5, startDate);
			  
			rs = stmt.executeQuery();
			
			boolean goodTimes = true;
			
			while( rs.next() )
			{
				long id = rs.getInt("id");
				boolean canceled = rs.getBoolean("canceled");

				
				int payLevel = rs.getInt("payLevel");
				if( rs.wasNull() )
				{
					payLevel = 0;
					if( canceled==false )
						goodTimes = false;
				}
				
				if( canceled==false && payLevel<0 )
						goodTimes = false;
				
				Timestamp in = rs.getTimestamp("in");
				Timestamp out = rs.getTimestamp("out");
				Timestamp sent = rs.getTimestamp("sent");
				long total = rs.getInt("total");
				
				if( in!=null && out!=null )
				{
					long elapsed = out.getTime() - in.getTime();
					
					// A punch that began inside the range but ended after endDate is listed but
					// not counted.
					if( out.getTime()<=endDate.getTime() )
					{
						if( canceled==false && elapsed>59000 && elapsed<(24L*60L*60L*1000L) )
	        				employee.currentHours += total;
	        			else if( canceled==false )
	        				goodTimes = false;
					}
				}
				else
				{
        			if( canceled==false )
       					goodTimes = false;
				}
				
				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, sent);
				thisTime.canceled = canceled;
				thisTime.breakTypeId = rs.getInt("breakTypeId");
        		employee.times.add(thisTime);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}

	/**
	 * Same selection as getTimesExports, but returns an ArrayList: empty when nothing qualifies
	 * and null only when there is no connection.
	 */
	public ArrayList getTimesSent() throws Exception
	{
		ArrayList timesList = new ArrayList();

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

		try
		{
            conn = getDatabaseConnection();
            
			if( conn==null )
				return null;
			
			// only send times after January 1, 2000 are returned
			GregorianCalendar start = new GregorianCalendar();
			// The calendar starts at the current moment, so the cutoff keeps today's time of day.
			start.set(GregorianCalendar.MONTH, Calendar.JANUARY);
			start.set(GregorianCalendar.DATE, 1);
			start.set(GregorianCalendar.YEAR, 2000);
			
			long startMiliseconds = start.getTime().getTime();
			
			
			stmt = conn.createStatement();

			// Newest first, one entry per distinct sent value.
			String query = "Select DISTINCT sent from times order by sent DESC ";

			rs = stmt.executeQuery( query);
			
			while( rs.next() )
			{
				Timestamp thisTime = rs.getTimestamp("sent");
				if( thisTime!=null && thisTime.getTime()>startMiliseconds )
					timesList.add(thisTime);
            }

			return timesList;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}
	
	
	/**
	 * For each sent timestamp, adds that batch's punches to each employee, matched by accounting
	 * id and exact sent value, and sums the uncanceled ones into currentHours. Employees left
	 * without punches are removed from the result. Returns null when there is no connection.
	 */
	public ArrayList getEmployeeTimesSent(ArrayList timesSent) throws Exception
	{
		ArrayList employeeList = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return null;
			
			// The employees come from getEmployees, so their currentHours start as pay-period
			// totals and are reset just below.
			employeeList = getEmployees();
			
			stmt = conn.prepareStatement("Select * from times where employeeId = ? and sent = ?");
			
			int len = employeeList.size();
			// Walking backwards lets employeeList.remove(employee) drop the current entry while
			// the lower indexes still to be visited stay valid.
			for( int i=len-1; i>=0; i-- )
			{
				Employee employee = (Employee)employeeList.get(i);
				employee.currentHours = 0;
								
				int timesLen = timesSent.size();
				for( int j=0; j<timesLen; j++ )
				{
					Timestamp timeSent = (Timestamp)timesSent.get(j);
					stmt.setString(1, employee.accountingId);
					stmt.setTimestamp(2, timeSent);
							
					// The same prepared statement is reused with new parameters; running it again
					// closes the previous result set under JDBC rules.
					rs = stmt.executeQuery();
				
					while( rs.next() )
					{
						long id = rs.getInt("id");
						
						int payLevel = rs.getInt("payLevel");
						if( rs.wasNull() )
							payLevel = 0;
						
						Timestamp in = rs.getTimestamp("in");
						Timestamp out = rs.getTimestamp("out");
						long total = rs.getInt("total");
						boolean canceled = rs.getBoolean("canceled");
						
						// Canceled punches are listed but not added to the hours.
						if( canceled==false )
        					employee.currentHours += total;
						
        				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, null);
        				thisTime.canceled = canceled;
        				
        				thisTime.breakTypeId = rs.getInt("breakTypeId");
        				
        				if( employee.times==null )
        					employee.times = new ArrayList();
        				
        				employee.times.add(thisTime);
        			}
				}
				
				// An employee with no punch in any of the given batches is removed here.
				if( employee.times==null || employee.times.isEmpty() )
					employeeList.remove(employee);
			}					
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		return employeeList;
	}
	
	/**
	 * For each employee, lists only the punches lying fully inside the range and sums the
	 * uncanceled ones into currentHours; employees with none are removed. Returns null when there
	 * is no connection.
	 */
	public ArrayList getEmployeesTimeFromDateRange(Timestamp startDate, Timestamp endDate) throws Exception
	{
		ArrayList employeeList = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return null;
			
			employeeList = getEmployees();

			// The query filters on out only, and the inside test below also checks in. For
			// example, with a one-day range, a punch in the evening before and out that morning is
			// returned by the query but dropped, because in comes before startDate.
			stmt = conn.prepareStatement("Select * from times where employeeId = ? and out <= ? and out >= ?");
			
			int len = employeeList.size();
			for( int i=len-1; i>=0; i-- )
			{
				Employee employee = (Employee)employeeList.get(i);
				employee.currentHours = 0;
				
				// currentHours is zeroed before this core call, and the totals below are added to
				// whatever the call leaves in it.
				core.getEmployeePeriodDetail(employee);
				
				stmt.setString(1, employee.accountingId);
				stmt.setTimestamp(2, endDate);
				stmt.setTimestamp(3, startDate);
				rs = stmt.executeQuery();
				
				// A new list replaces whatever the core call left in times, so only punches from
				// this query are kept.
				employee.times = new ArrayList();
				
				while( rs.next() )
				{
					long id = rs.getInt("id");
					
					int payLevel = rs.getInt("payLevel");
					if( rs.wasNull() )
						payLevel = 0;
					
					Timestamp in = rs.getTimestamp("in");
					Timestamp out = rs.getTimestamp("out");
					long total = rs.getInt("total");
					boolean canceled = rs.getBoolean("canceled");
					// only punches lying entirely inside the range, ends included, are kept and
					// counted
					boolean inside = in!=null && out!=null && !in.before(startDate) && !in.after(endDate) && !out.before(startDate) && !out.after(endDate);
					
					if( canceled==false && inside )
    					employee.currentHours += total;
					
    				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, null);
    				thisTime.canceled = canceled;
    				
    				thisTime.breakTypeId = rs.getInt("breakTypeId");
    				
    				if( employee.times==null )
    					employee.times = new ArrayList();
    				
    				// Punches outside the range are built but not added to the list.
    				if( inside )
        				employee.times.add(thisTime);
				}
				
				if( employee.times==null || employee.times.isEmpty() )
					employeeList.remove(employee);
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		return employeeList;
	}

	/**
	 * Adds every punch of the employee that has been sent (sent not null) to employee.times and
	 * adds the uncanceled totals to currentHours. Neither is reset first, so the results pile onto
	 * the values the caller set.
	 */
	public void getEmployeeTimesSent(Employee employee) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return;
				
			// Any non-null sent value qualifies, whatever batch it belongs to.
			stmt = conn.prepareStatement("Select * from times where employeeId = ? and sent IS NOT NULL");
							
			stmt.setString(1, employee.accountingId);
							
			rs = stmt.executeQuery();
			
			while( rs.next() )
			{
				long id = rs.getInt("id");
				
				int payLevel = rs.getInt("payLevel");
				if( rs.wasNull() )
					payLevel = 0;
				
				Timestamp in = rs.getTimestamp("in");
				Timestamp out = rs.getTimestamp("out");
				long total = rs.getInt("total");
				boolean canceled = rs.getBoolean("canceled");
				
				if( canceled==false )
   					employee.currentHours += total;
				
   				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, null);
   				thisTime.canceled = canceled;
   				
   				thisTime.breakTypeId = rs.getInt("breakTypeId");
   				
   				if( employee.times==null )
   					employee.times = new ArrayList();
   				
   				employee.times.add(thisTime);
   			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}


	/**
	 * Returns every Breaks row, ordered by id, as a BreakInfo; empty when there is no connection.
	 * getEmployeePayPeriodTime uses isPaid from this list to decide whether break punches count.
	 */
	public ArrayList getBreaks() throws Exception
	{
		ArrayList breaks = new ArrayList();

		Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

		try
		{
			conn = getDatabaseConnection();
            if( conn==null )
                return breaks;

			stmt = conn.createStatement();

			rs = stmt.executeQuery("Select * from Breaks order by id");

			while( rs.next() )
			{
				BreakInfo breakInfo = new BreakInfo();

				breakInfo.id = rs.getInt("Id");
				breakInfo.type = rs.getString("breakType");
				breakInfo.appliesAfter = rs.getInt("appliesAfter");
				breakInfo.breakTime = rs.getInt("breakTime");
				breakInfo.minimumTime = rs.getInt("breakMinimum");
				// getBoolean gives false for a null breakPaid, so such a break counts as unpaid.
				breakInfo.isPaid = rs.getBoolean("breakPaid");
				breakInfo.textColor = rs.getString("textColor");

				breaks.add(breakInfo);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if( rs!=null )
					rs.close();
				if( stmt!=null )
					stmt.close();
			}
			catch(Exception e)
			{
				throw e;
			}
		}

		return breaks;
	}

// *********************************************************************
//* - removeBreak(int)
//*       - remove a break from the list of breaks
//*
	public void removeBreak(int id) throws Exception
	{
		// Deletes by id only. Punches that refer to the break keep their breakTypeId, and
		// getEmployeePayPeriodTime then counts them as paid because the id is no longer found.
		Connection conn = null;
		PreparedStatement p = null;

		try
		{
			if((conn = getDatabaseConnection()) == null)
				return;

			String detailsSql = "Delete from Breaks where Id = ?";
			p = conn.prepareStatement(detailsSql);
			p.setInt(1, id);

			p.executeUpdate();		
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try{if(p != null) p.close();}
			catch(SQLException w){	throw w;} 
						
		}
	}

	/**
	 * Updates each BreakInfo whose id matches a Breaks row and inserts the others; for an inserted
	 * row the database assigns the id and the given one is not stored. Breaks is flagged for sync
	 * after each item.
	 */
	public void updateBreaks(ArrayList breaksList) throws Exception
	{
		BreakInfo breakInfo = null;

		Connection conn = getDatabaseConnection();
		PreparedStatement pStmtInsert = null;
		PreparedStatement pStmtUpdate = null;
		PreparedStatement pStmtSearch = null;
		ResultSet rs = null;

		try
		{
			pStmtInsert = conn.prepareStatement
			("INSERT INTO Breaks (\"breakType\",\"appliesAfter\",\"breakTime\",\"breakMinimum\",\"breakPaid\",\"textColor\") values (?, ?, ?, ?, ?, ?)" );
			pStmtUpdate = conn.prepareStatement
			("UPDATE Breaks SET breakType = ?, appliesAfter = ? ,breakTime = ?, breakMinimum = ?, breakPaid = ?, textColor = ? WHERE [Id] = ?" );
			pStmtSearch = conn.prepareStatement
			("SELECT * from Breaks WHERE [Id] = ?");
		}
		catch(SQLException e)
		{
			throw e;
		}

		int len = breaksList.size();
		for(int i = 0; i < len; i++)
		{
			breakInfo = (BreakInfo) breaksList.get(i);

			try
			{
				pStmtSearch.clearParameters();
				pStmtSearch.setInt(1, breakInfo.id); 
				// Each search replaces rs, and running the statement again closes the previous
				// result set; the last one is closed after the loop.
				rs = pStmtSearch.executeQuery();

				if (rs.next())
				{
					pStmtUpdate.setString(1, breakInfo.type);
					pStmtUpdate.setInt(2, breakInfo.appliesAfter);
					pStmtUpdate.setInt(3, breakInfo.breakTime);
					pStmtUpdate.setInt(4, breakInfo.minimumTime);
					pStmtUpdate.setBoolean(5, breakInfo.isPaid);
					pStmtUpdate.setString(6, breakInfo.textColor);
					pStmtUpdate.setInt(7, breakInfo.id);

					pStmtUpdate.executeUpdate();
				} 
				else
				{
					// A break with id 0, or an id that is not stored, ends up here.
					pStmtInsert.clearParameters();
					pStmtInsert.setString(1, breakInfo.type);
					pStmtInsert.setInt(2, breakInfo.appliesAfter);
					pStmtInsert.setInt(3, breakInfo.breakTime);
					pStmtInsert.setInt(4, breakInfo.minimumTime);
					pStmtInsert.setBoolean(5, breakInfo.isPaid);
					pStmtInsert.setString(6, breakInfo.textColor);
					pStmtInsert.executeUpdate();
				}
				// Flagged once per item rather than once per call.
				core.updateHostSyncStatus("Breaks", true);				
			}
			catch(SQLException e)
			{
				throw e;
			}
		}	
		try
		{
			if(rs != null)
				rs.close();
			if(pStmtSearch != null)
				pStmtSearch.close();
			if(pStmtInsert != null)
				pStmtInsert.close();
			if(pStmtUpdate != null)
				pStmtUpdate.close();
		}
		catch(SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Deletes one punch by id; nothing happens when there is no connection.
	 */
	public void deleteEmployeeTime(long timeId) throws Exception
	{
		Connection conn = null;
		PreparedStatement p = null;

		try
		{
			if((conn = getDatabaseConnection()) == null)
				return;

			String detailsSql = "Delete from times where Id = ?";
			p = conn.prepareStatement(detailsSql);
			// The long id is cast to int for binding; 42L binds 42, and values beyond int range
			// lose their high bits.
			p.setInt(1, (int)timeId);

			p.executeUpdate();		
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try{if(p != null) p.close();}
			catch(SQLException w){	throw w;} 						
		}
	}

	/**
	 * Returns the holidays lying wholly inside the range: Start at or after startDate and End at
	 * or before endDate. A holiday that overlaps either edge is left out. Returns an empty
	 * container when there is no connection.
	 */
	public POSDataContainer getHolidays(Timestamp startDate, Timestamp endDate) throws Exception
	{
		POSDataContainer dataContainer = new POSDataContainer();
		Connection conn = null;
		PreparedStatement p = null;
		ResultSet rs = null;

		try
		{
			if((conn = getDatabaseConnection()) == null)
				return dataContainer;

			// Start and End are bracketed because End is an SQL keyword.
			String detailsSql = "SELECT * FROM Holidays WHERE [Start] >= ? AND [End] <= ?";
			p = conn.prepareStatement(detailsSql);
			p.setTimestamp(1, startDate);
			p.setTimestamp(2, endDate);		
			rs = p.executeQuery();

			while (rs.next()) 
			{
				Holiday holiday = new Holiday();

				holiday.id = rs.getInt("Id");
				holiday.description = rs.getString("Description");
				holiday.type = rs.getString("Type");
				holiday.group = rs.getString("Group");
				holiday.start = rs.getTimestamp("Start");
				holiday.end = rs.getTimestamp("End");
				dataContainer.add(holiday);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null) 
					rs.close();
				if(p != null) 
					p.close();
			}
			catch(Exception w) 
			{
				throw w;
			} 						
		}

		return dataContainer;
	}

// *********************************************************************
//* - updateHolidays
// *********************************************************************
	public boolean updateHolidays(POSDataContainer dataContainer) throws Exception
	{
		// Writes each holiday: an id above 0 updates that row, and anything else inserts a new row
		// whose id the database assigns. Returns false when there is no connection or when any
		// statement changed other than exactly one row; for example, updating an id that no longer
		// exists changes 0 rows.
		Connection conn = null;
		PreparedStatement pStmtInsert = null;
		PreparedStatement pStmtUpdate = null;
		ResultSet rs = null;
		boolean success = true;
		Holiday holiday;

		try
		{
			if((conn = getDatabaseConnection()) == null)
				return false;

			int size = dataContainer.size();
			try
			{
				pStmtInsert = conn.prepareStatement("INSERT INTO Holidays ([Description], [Start], [End], [Type], [Group]) values (?, ?, ?, ?, ?)" );
				pStmtUpdate = conn.prepareStatement("UPDATE Holidays SET [Description] = ?, [Start] = ? ,[End] = ?, [Type] = ?, [Group] = ? WHERE [Id] = ?" );

				for(int i = 0; i < size; i++)
				{
					holiday = (Holiday) dataContainer.get(i);
					// Ids of 0 or below are treated as new holidays.
					if (holiday.id > 0)
					{
						pStmtUpdate.clearParameters();
						pStmtUpdate.setString(1, holiday.description);
						pStmtUpdate.setTimestamp(2, holiday.start);
						pStmtUpdate.setTimestamp(3, holiday.end);
						pStmtUpdate.setString(4, holiday.type);
						pStmtUpdate.setString(5, holiday.group);
						pStmtUpdate.setInt(6, holiday.id);
						// Once success is false, the && short-circuits, so executeUpdate is not
						// called and the remaining holidays are not written.
						success = success && (pStmtUpdate.executeUpdate() == 1);
					} 
					else
					{
						pStmtInsert.clearParameters();
						pStmtInsert.setString(1, holiday.description);
						pStmtInsert.setTimestamp(2, holiday.start);
						pStmtInsert.setTimestamp(3, holiday.end);
						pStmtInsert.setString(4, holiday.type);
						pStmtInsert.setString(5, holiday.group);
						success = success && (pStmtInsert.executeUpdate() == 1);
					}
				}
			}
			catch(SQLException e)
			{
				throw e;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.close();
				if(pStmtInsert != null)
					pStmtInsert.close();
				if(pStmtUpdate != null)
					pStmtUpdate.close();
			}
			catch(SQLException e)
			{
				throw e;
			}
		}

		return success;
	}

// *********************************************************************
//* - deleteHolidaysByIds
// *********************************************************************
	public boolean deleteHolidaysByIds(int[] ids) throws Exception
	{
		// Builds one IN list with a placeholder per id and returns true only when the delete count
		// equals the number of ids. For example, three ids give "IN (?,?,?)". Duplicate ids make
		// the count smaller than len, so the result is false even when every row is gone.
		Connection conn = null;
		PreparedStatement p = null;
		boolean success = false;

		// An empty array returns false without connecting.
		if(ids.length > 0)
		{
			try
			{
				if((conn = getDatabaseConnection()) == null)
					return success;

				int len = ids.length;
				String idsString = "?";

				// The loop appends len − 1 more placeholders to the first one.
				for(int i = 0; i < len - 1; i++)
					idsString += ",?";

				String deleteIdsSql = "DELETE FROM Holidays WHERE [Id] IN (" + idsString + ")";
				p = conn.prepareStatement(deleteIdsSql);

				for(int i = 0; i < len; i++)
					p.setInt(i+1, ids[i]);

				int deletedCount = p.executeUpdate();
				// A missing id also makes the count fall short, so false does not mean nothing was
				// deleted.
				success = (deletedCount == len);
			}
			catch(Exception e)
			{
				throw e;
			}
			finally
			{
				try{if(p != null) p.close();}
				catch(SQLException w){	throw w;} 						
			}
		}
		return success;
	}

// *********************************************************************
//* - getTCControlXml
// *********************************************************************
	public String getTCControlXml() throws Exception
	{
		// Builds one XML string from the TCcontrol settings row, with string columns as escaped text and
		// PeriodEnd as a millisecond count.
		Statement s = null;
		// Returns null when there is no connection and "" when TCcontrol has no row.
		ResultSet rs = null;
		String response = "";

		try
		{
			Connection conn = getDatabaseConnection();

			if (conn == null) 
				return null;

			s = conn.createStatement();
			rs = s.executeQuery("SELECT * FROM TCcontrol");

			if(rs.next()) 
			{
				String companyCode = rs.getString("companyCode");
				// Each wasNull check follows its own getString, so a null column becomes "" before
				// it is passed to xmlText.
				if (rs.wasNull()) 
					companyCode = "";

				String databaseVersion = rs.getString("databaseVersion");
				if (rs.wasNull()) 
					databaseVersion = "";

				String serialNumber = rs.getString("serialNumber");
				if (rs.wasNull()) 
					serialNumber = "";

				String companyName = rs.getString("companyName");
				if (rs.wasNull()) 
					companyName = "";

				String companyAddress1 = rs.getString("companyAddress1");
				if (rs.wasNull()) 
					companyAddress1 = "";

				String companyAddress2 = rs.getString("companyAddress2");
				if (rs.wasNull()) 
					companyAddress2 = "";

				String companyCity = rs.getString("companyCity");
				if (rs.wasNull()) 
					companyCity = "";

				String companyState = rs.getString("companyState");
				if (rs.wasNull()) 
					companyState = "";

				String companyZip = rs.getString("companyZip");
				if (rs.wasNull()) 
					companyZip = "";

				String companyPhone = rs.getString("companyPhone");
				if (rs.wasNull()) 
					companyPhone = "";

				String companyEmail = rs.getString("companyEmail");
				if (rs.wasNull()) 
					companyEmail = "";

				String registrationKey = rs.getString("registration");
				if (rs.wasNull()) 
					registrationKey = "";

				String siteName = rs.getString("siteName");
				if (rs.wasNull()) 
					siteName = "";

				// When PeriodEnd is null, its element is left out of the XML altogether.
				Timestamp periodEnd = rs.getTimestamp("PeriodEnd");
				if (rs.wasNull()) 
					periodEnd = null;

				// getInt and getDouble give 0 for SQL NULL, so these two elements are always
				// written.
				int periodDuration = rs.getInt("PeriodDuration");

				String weekStartDay = rs.getString("WeekStartDay");
				if (rs.wasNull()) 
					weekStartDay = "";

				String weekEndDay = rs.getString("WeekEndDay");
				if (rs.wasNull()) 
					weekEndDay = "";

				double hoursBeforeOT = rs.getDouble("hoursBeforeOT");

				String password = rs.getString("access");
				if (rs.wasNull()) 
					password = "";

				String payLevel1 = rs.getString("payLevel1");
				if (rs.wasNull()) 
					payLevel1 = "";

				String payLevel2 = rs.getString("payLevel2");
				if (rs.wasNull()) 
					payLevel2 = "";

				String payLevel3 = rs.getString("payLevel3");
				if (rs.wasNull()) 
					payLevel3 = "";

				String payLevel4 = rs.getString("payLevel4");
				if (rs.wasNull()) 
					payLevel4 = "";

				String payLevel5 = rs.getString("payLevel5");
				if (rs.wasNull()) 
					payLevel5 = "";

				String payLevel6 = rs.getString("payLevel6");
				if (rs.wasNull()) 
					payLevel6 = "";

				String payLevel7 = rs.getString("payLevel7");
				if (rs.wasNull()) 
					payLevel7 = "";

				String payLevel8 = rs.getString("payLevel8");
				if (rs.wasNull()) 
					payLevel8 = "";

				String payLevel9 = rs.getString("payLevel9");
				if (rs.wasNull()) 
					payLevel9 = "";

				String payLevel10 = rs.getString("payLevel10");
				if (rs.wasNull()) 
					payLevel10 = "";

				String payLevel11 = rs.getString("payLevel11");
				if (rs.wasNull()) 
					payLevel11 = "";

				String payLevel12 = rs.getString("payLevel12");
				if (rs.wasNull()) 
					payLevel12 = "";

				String payLevel13 = rs.getString("payLevel13");
				if (rs.wasNull()) 
					payLevel13 = "";

				String payLevel14 = rs.getString("payLevel14");
				if (rs.wasNull()) 
					payLevel14 = "";

				String payLevel15 = rs.getString("payLevel15");
				if (rs.wasNull()) 
					payLevel15 = "";

				String payLevel16 = rs.getString("payLevel16");
				if (rs.wasNull()) 
					payLevel16 = "";

				String payLevel17 = rs.getString("payLevel17");
				if (rs.wasNull()) 
					payLevel17 = "";

				String payLevel18 = rs.getString("payLevel18");
				if (rs.wasNull()) 
					payLevel18 = "";

				String payLevel19 = rs.getString("payLevel19");
				if (rs.wasNull()) 
					payLevel19 = "";

				String payLevel20 = rs.getString("payLevel20");
				if (rs.wasNull()) 
					payLevel20 = "";

				// Elements are written in the order the columns were read. Every value goes
				// through xmlText except Registration, which is written as stored.
				response = "<TCControl>";
				response += "<CompanyCode>" + xmlText(companyCode) + "</CompanyCode>"; 
				response += "<DatabaseVersion>" + xmlText(databaseVersion) + "</DatabaseVersion>";
				response += "<SerialNumber>" + xmlText(serialNumber) + "</SerialNumber>"; 
				response += "<CompanyName>" + xmlText(companyName) + "</CompanyName>";
				response += "<CompanyAddress1>" + xmlText(companyAddress1) + "</CompanyAddress1>";
				response += "<CompanyAddress2>" + xmlText(companyAddress2) + "</CompanyAddress2>";
				response += "<CompanyCity>" + xmlText(companyCity) + "</CompanyCity>";
				response += "<CompanyState>" + xmlText(companyState) + "</CompanyState>";
				response += "<CompanyZip>" + xmlText(companyZip) + "</CompanyZip>";
				response += "<CompanyPhone>" + xmlText(companyPhone) + "</CompanyPhone>";
				response += "<CompanyEmail>" + xmlText(companyEmail) + "</CompanyEmail>";
				response += "<Registration>" + registrationKey + "</Registration>";
				response += "<SiteName>" + xmlText(siteName) + "</SiteName>";

				if (periodEnd != null )				
					response += "<PeriodEnd>" + periodEnd.getTime() + "</PeriodEnd>";

				response += "<PeriodDuration>" + periodDuration + "</PeriodDuration>";
				response += "<WeekStartDay>" + xmlText(weekStartDay) + "</WeekStartDay>";
				response += "<WeekEndDay>" + xmlText(weekEndDay) + "</WeekEndDay>";
				// The double is converted to text by string concatenation, so a stored 40 prints
				// as "40.0".
				response += "<HoursBeforeOT>" + hoursBeforeOT + "</HoursBeforeOT>";
				response += "<Password>" + xmlText(password) + "</Password>";
				response += "<PayLevel1>" + xmlText(payLevel1) + "</PayLevel1>";
				response += "<PayLevel2>" + xmlText(payLevel2) + "</PayLevel2>";
				response += "<PayLevel3>" + xmlText(payLevel3) + "</PayLevel3>";
				response += "<PayLevel4>" + xmlText(payLevel4) + "</PayLevel4>";
				response += "<PayLevel5>" + xmlText(payLevel5) + "</PayLevel5>";
				response += "<PayLevel6>" + xmlText(payLevel6) + "</PayLevel6>";
				response += "<PayLevel7>" + xmlText(payLevel7) + "</PayLevel7>";
				response += "<PayLevel8>" + xmlText(payLevel8) + "</PayLevel8>";
				response += "<PayLevel9>" + xmlText(payLevel9) + "</PayLevel9>";
				response += "<PayLevel10>" + xmlText(payLevel10) + "</PayLevel10>";
				response += "<PayLevel11>" + xmlText(payLevel11) + "</PayLevel11>";
				response += "<PayLevel12>" + xmlText(payLevel12) + "</PayLevel12>";
				response += "<PayLevel13>" + xmlText(payLevel13) + "</PayLevel13>";
				response += "<PayLevel14>" + xmlText(payLevel14) + "</PayLevel14>";
				response += "<PayLevel15>" + xmlText(payLevel15) + "</PayLevel15>";
				response += "<PayLevel16>" + xmlText(payLevel16) + "</PayLevel16>";
				response += "<PayLevel17>" + xmlText(payLevel17) + "</PayLevel17>";
				response += "<PayLevel18>" + xmlText(payLevel18) + "</PayLevel18>";
				response += "<PayLevel19>" + xmlText(payLevel19) + "</PayLevel19>";
				response += "<PayLevel20>" + xmlText(payLevel20) + "</PayLevel20>";
				response += "</TCControl>";
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(rs != null) 
					rs.close();
				if(s != null) 
					s.close();
			}
			catch(Exception w) 
			{
				throw w;
			} 						
		}
		return response;
	}

	/** The text of one settings XML element, with the characters that XML reserves escaped. */
	private static String xmlText(String text)
	{
		// & is replaced first, so the ampersands added by the later replacements are not escaped
		// again: "A<B" becomes "A&lt;B", not "A&amp;lt;B". Quotes are left as they are, which is
		// enough for element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
