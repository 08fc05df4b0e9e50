package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;

import AccuShiftBase.AccuShiftData;
import AccuShiftDataObjects.CompanyInfo;
import AccuShiftDataObjects.Employee;
import AccuShiftDataObjects.PayPeriodInfo;

import POSDataObjects.POSDataContainer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Reads and writes time-clock settings, employees and export times through
 * getDatabaseConnection(). core starts null and must be assigned before any save method that
 * reports sync status runs. Connections are obtained per call and are not closed here; only
 * statements and result sets are.
 */
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable {

    ServerCore core = null;

    /**
     * Returns the distinct "sent" times newest first, keeping only those after a fixed cutoff.
     * Returns null, not an empty container, when no connection is available or no row qualifies.
     */
    public POSDataContainer getTimesExports() throws Exception {
        POSDataContainer result = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Only month, day and year are overwritten, so the cutoff keeps the current time of day
        // and milliseconds.
        GregorianCalendar start = new GregorianCalendar();
        start.set(GregorianCalendar.MONTH, 0);
        start.set(GregorianCalendar.DAY_OF_MONTH, 1);
        start.set(GregorianCalendar.YEAR, 2000);
        long startMiliseconds = start.getTime().getTime();

        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("Select DISTINCT sent from times order by sent DESC ");
                while (rs.next()) {
                    Timestamp thisTime = rs.getTimestamp("sent");
                    // Rows with a NULL sent value are skipped rather than added.
                    if (thisTime != null && thisTime.getTime() > startMiliseconds) {
                        if (result == null) {
                            result = new POSDataContainer();
                        }
                        result.add(thisTime);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions propagate unchanged. If closing in finally also throws, that exception
            // replaces the original one.
            throw e;
        } finally {
            try {
                // The result set is closed before its statement.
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
     * Returns an empty list, never null, when no connection is available. Rows come back ordered
     * by name.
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
                // The pay type names must have at least 20 entries, none null. A shorter array
                // throws ArrayIndexOutOfBoundsException on the first row, and a null entry throws
                // on length().
                String[] payLevel = getPaytypes();
                while (rs.next()) {
                    String id = rs.getString("Id");
                    String accountingId = rs.getString("AccountingId");
                    String name = rs.getString("Name");
                    // A pay level counts only if the employee's flag is set and the matching pay
                    // type name is non-empty. Clearing a name therefore hides that level for every
                    // employee.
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

                    Employee employee = new Employee();
                    employee.id = id;
                    employee.accountingId = accountingId;
                    employee.name = name;
                    employee.manager = manager;
                    employee.employeeClass = employeeClass;
                    employee.overtimeOver8 = overtimeOver8;
                    // The employee's field gets the pay type name, not the flag. Unset levels keep
                    // the Employee default.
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
                    // This runs one extra lookup per employee, keyed by accountingId rather than
                    // id.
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
     * Only the first TCcontrol row is read. Returns null when the table is empty or no connection
     * is available.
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

    public void saveCompanyInformation(CompanyInfo companyInfo) throws Exception {
        PreparedStatement stmt = null;
        try {
            Connection conn = getDatabaseConnection();
            if (conn != null) {
                // There is no WHERE clause, so every TCcontrol row is overwritten. If the table is
                // empty nothing is written, and no error is raised.
                stmt = conn.prepareStatement("UPDATE TCcontrol set serialNumber = ?, companyName = ?, companyAddress1 = ?, companyAddress2 = ?, companyCity = ?, companyState = ?, companyZip = ?, companyPhone = ?, companyEmail = ?, registration = ?, sitename = ?");
                // A null companyInfo throws NullPointerException here.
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
                // Sync status is flagged only after the update succeeds; an exception skips it.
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
     * Returns "" rather than null for a missing row, a NULL column or no connection.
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
                    // getString already yields null for SQL NULL. This check maps it to "" so
                    // callers never see null.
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
     * Moves PeriodEnd forward by one period. Nothing changes when PeriodEnd is NULL, there is no
     * row, or PeriodDuration is zero or negative.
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
                    // getInt returns 0 for a NULL duration, which the check below treats as "do
                    // not advance".
                    duration = rs.getInt("PeriodDuration");
                }
                if (end != null && duration > 0) {
                    // duration is a long, so the product is computed in long arithmetic. For
                    // example, 14 days gives 14 * 86400000 = 1,209,600,000 ms. The step adds fixed
                    // 24-hour blocks, not calendar days.
                    end.setTime(end.getTime() + duration * 86400000);
                    // There is no WHERE clause, so every TCcontrol row receives the new end.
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
     * Returns null when TCcontrol has no row or no connection is available. NULL numeric columns
     * read as 0 and 0.0.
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
     * payTypes must have at least 20 entries. payTypes[i] is stored in paylevel(i+1), and extra
     * entries are ignored.
     */
    public void savePayTypes(String[] payTypes) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                // The first fragment ends with a comma and the second supplies the rest of the
                // list, so they must stay joined in this order.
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
                // Sync status is flagged only after a successful update.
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
     * A null payPeriodInfo throws NullPointerException at the first setter. All TCcontrol rows
     * receive the same values.
     */
    public void savePayPeriod(PayPeriodInfo payPeriodInfo) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                // The parameter order must match the setter indexes below: end, duration, week
                // start, week end, overtime threshold.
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
     * Deletes every employee row with no filter. When no connection is available, the method does
     * nothing and raises no error.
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
}
