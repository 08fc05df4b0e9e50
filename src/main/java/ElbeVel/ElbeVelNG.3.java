package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;

import AccuShiftBase.AccuShiftData;

import AccuShiftDataObjects.BreakInfo;
import AccuShiftDataObjects.Employee;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Time-clock data access over the Employees, times and TCcontrol tables. Each call obtains its
 * connection through getDatabaseConnection, and most return an empty or default value when that
 * gives null.
 */
public class ElbeVelNG
    implements AccuShiftData, ServerObject, Runnable
{

    ServerCore core = null;
    String dbDriver;

    public int getType() {
        return 4;
    }

    public void output(String output) {
    }

    /**
     * Returns 20 names per TCcontrol row, in column order, so index i holds the name of pay level
     * i+1. Null columns are added as null, unlike getPaytypes, which turns them into "". No row
     * gives an empty list.
     */
    private ArrayList getAllPayLevelNames() throws Exception {
        ArrayList result = new ArrayList();
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = getDatabaseConnection();
        if (conn == null) {
            return result;
        } // end of if (conn == null)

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

    public Employee getEmployeeInfo (String employeeId) throws Exception {
        return getEmployeeInfo (employeeId , false);
    }

    /**
     * Looks up the employee by Id, or by accountingId when the flag is set. Returns null when no
     * connection is available or no employee matches.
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
        ArrayList payLevelNames = new ArrayList();
        payLevelNames = getAllPayLevelNames();

        if (findByAccountingId) {
            stmt = conn.prepareStatement("Select * from Employees where accountingId = ?");
        }
        else {
            stmt = conn.prepareStatement("Select * from Employees where Id = ?");
        }// end of else
        stmt.setString(1, employeeId);
        rs = stmt.executeQuery();
        if (rs.next()) {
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
            // Each PayLevelN flag on the employee enables the name at index N-1 of the TCcontrol
            // list. Disabled levels stay "". Any enabled flag needs a TCcontrol row, or the list
            // is empty and get throws IndexOutOfBoundsException.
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
            // The pay-period total is looked up with the id exactly as passed in, which may be an
            // Id rather than an accountingId.
            employee.currentHours = getEmployeePayPeriodTime(employeeId);
            employee.holidayGroup = holidayGroup;
            employee.isActive = isActive;
            result = employee;
        } // end of if (rs.next())

        // Open entries are matched by the accountingId read from the employee row, not by the id
        // passed in. A lookup by Id still finds times stored under the accounting id.
        stmt = conn.prepareStatement("Select * from times where [in] IS NOT NULL AND [out] IS Null AND employeeId = ?");
        stmt.setString(1, accountingId);
        rs = stmt.executeQuery();
        // Only the first open row is looked at, and the query has no ordering. An open work entry
        // (break type 0) sets isClockedIn true, an open break sets it false, and with no open
        // entry the Employee's own value is left as is.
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

    public boolean setEmployeeClockIn(String employeeId, int payLevelNumber, int breakId) throws Exception {
        boolean success = false;
        // The id is tried first as Id, then as accountingId. An unknown or inactive employee is
        // never clocked in, and false is returned.
        Employee employee = getEmployeeInfo(employeeId, false);
        if (employee == null) {
            employee = getEmployeeInfo(employeeId, true);
        }
        if(employee != null && employee.isActive) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            GregorianCalendar nowCalendar = new GregorianCalendar ();
            // Only the seconds field is zeroed; milliseconds stay, so the stored time can still
            // carry a sub-second part.
            nowCalendar.set(Calendar.SECOND, 0);
            Timestamp now = new Timestamp(nowCalendar.getTime().getTime()); // clear out seconds for add to database
            conn = getDatabaseConnection();
            if (conn != null) {
                // The row is stored under the id as passed, which may be either kind of id.
                // Nothing here checks for an existing open entry, so a second call adds another
                // open row.
                stmt = conn.prepareStatement("INSERT into times (\"EmployeeId\",\"PayLevel\",\"In\",\"BreakTypeId\") Values (?,?,?,?)");
                stmt.setString(1, employeeId);
                stmt.setInt(2, payLevelNumber);
                stmt.setTimestamp(3, now);
                stmt.setInt(4, breakId);
                int rowsChanged = stmt.executeUpdate();
                // Success means exactly one row was inserted.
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
        // The one-argument form delegates with break id 0.
        return setEmployeeClockOut(employeeId, 0);
    }

    /**
     * Closes the newest non-canceled entry for the employee by setting out to now and total to the
     * elapsed milliseconds. The same Id-then-accountingId lookup and active check as clock-in
     * apply.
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
            if (dbDriver.equalsIgnoreCase("sqlexpress")) {
                // This branch does not require [out] to be null, so the newest entry may already
                // be closed. The out-time check below then skips the update, and an out-only row
                // is inserted instead.
                stmt = conn.prepareStatement("Select * from times where ([in] IS NOT NULL OR [in] = '') AND (canceled = 'False' OR canceled IS NULL) AND employeeId = ? order by [in] DESC ");
            }
            else {
                stmt = conn.prepareStatement("Select * from times where [in] IS NOT NULL AND [out] IS NULL AND (canceled = 0 OR canceled IS NULL) AND employeeId = ? order by [in] DESC ");
            }
            stmt.setString(1, employeeId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                Timestamp outTime = rs.getTimestamp("out");
                if (outTime == null ||
                outTime.getTime() < 100000L) { // out time missing or at the epoch, so set it now
                    Timestamp inTime = rs.getTimestamp("in");
                    // total is stored as int milliseconds, so a span fits only up to
                    // Integer.MAX_VALUE ms, about 596 hours; for example, in at 08:00:00 and out
                    // at 16:30:00 gives 30,600,000.
                    long elapsed = now.getTime() - inTime.getTime(); // milliseconds
                    int id = rs.getInt("id");
                    stmt = conn.prepareStatement("UPDATE times set out = ?, total = ? where id = ?");
                    stmt.setTimestamp(1, now);
                    stmt.setInt(2, (int) elapsed);
                    stmt.setInt(3, id);
                    stmt.executeUpdate();
                    logOutTimeSet = true;
                } // end of if (outTime == null)
            } // end of if (rs.next())
            // With no open entry, an out-only row is written: null In, pay level 1, break type 0
            // and total 0. Clock-out therefore reports success for any active employee, even one
            // who never clocked in.
            if (!logOutTimeSet) {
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
            // The host sync flag for Times is raised whether the entry was updated or newly
            // inserted.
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

    public Timestamp getClockInTime(String employeeId, int payLevel) throws
        Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        conn = getDatabaseConnection();
        if (conn == null) {
            return null;
        } // end of if (conn == null)
        // Newest open entry for this pay level. Returns null when there is none or no connection.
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
        // True when any open entry has a nonzero break type. No connection gives false.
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

    public int getClockInPayLevel(String employeeId
        ) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        conn = getDatabaseConnection();
        if (conn == null) {
            return 0;
        } // end of if (conn == null)
        // Any row with a null out matches, and there is no ordering. With several open rows, which
        // pay level is returned is not fixed. 0 means none found or no connection.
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
     * Sums paid, non-canceled totals for entries whose out time falls in the current pay period.
     * Returns 0 when no connection is available.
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
        ArrayList breaksList = getBreaks();
        controlStmt = conn.prepareStatement("Select * from TCcontrol");
        rs = controlStmt.executeQuery();
        // Only the first TCcontrol row is used. Without a row, payPeriodEnd stays null and the
        // subtraction below throws.
        if (rs.next()) {
            payPeriodEnd = rs.getTimestamp("periodEnd");
            periodDays = rs.getInt("periodDuration");
        } // end of if (rs.next())
        // The 24L factor makes the product long before it can overflow int. For example, 14 days
        // gives 1,209,600,000 ms subtracted from periodEnd.
        long periodMilliSec = periodDays * 24L * 60L * 60L * 1000L;
        Timestamp payPeriodStart = new Timestamp(payPeriodEnd.getTime() - periodMilliSec);
        // Entries are selected by out time alone, with both ends inclusive. A shift that starts
        // before the period but ends inside it counts in full, and open entries (null out) never
        // count.
        timesStmt = conn.prepareStatement("Select * from times WHERE " +
                                          "employeeId = ? AND " +
                                          "(out >= ? AND " +
                                          "out <= ?)");
        timesStmt.setString(1, employeeId);
        timesStmt.setTimestamp(2, payPeriodStart);
        timesStmt.setTimestamp(3, payPeriodEnd);
        rs = timesStmt.executeQuery();
        long payPeriodTime = 0;
        while (rs.next()) {
            // Break type 0 means work time. A break type missing from the break table, or an empty
            // or null table, leaves the time payable.
            boolean timeIsPaid = true; // default to true so if breaks type is not in break table the time is payable
            int breakType = rs.getInt("BreakTypeId");
            if (breakType > 0) { // only entries with a break type need the break table
              if ( breaksList != null && !breaksList.isEmpty()) {
                int len = breaksList.size();
                for (int i = 0; i < len; i++) {
                          BreakInfo breakInfo = (BreakInfo) breaksList.get(i);
                          if (breakType == breakInfo.id) {
                              timeIsPaid = breakInfo.isPaid;
                              break;
                          } // end of if (breakType == breakInfo.id)
                } // end of for (int i = 0; i < len; i++)
              } //end of if (breaksList != null && !breaksList.isEmpty()))
            }
            // A null canceled column reads as false through getBoolean, so such rows are counted.
            boolean canceled = rs.getBoolean("canceled");
            if (timeIsPaid && !canceled) {
                // total holds milliseconds as written at clock-out, so the returned sum is in
                // milliseconds.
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


    public String[] getPaytypes() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
		// Always 20 entries, with index i for payLevel(i+1). Null columns become "". With no
		// TCcontrol row, every entry stays null.
		String[] result = new String[20];
		try {
			conn = getDatabaseConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery("Select * from TCcontrol");
			if (rs.next()) {
				String payLevel = rs.getString("payLevel1");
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
     * The same id is matched against times.employeeId and employees.accountingId, so it must be
     * the accounting id for both deletes to hit.
     */
    public void removeEmployee(String employeeId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement detailStmt = null;
        try {
            conn = getDatabaseConnection();
            if (conn != null) {
                // The deletes run as separate statements with no rollback here. A failure after
                // this one leaves the time entries already removed.
                detailStmt = conn.prepareStatement("Delete from times where employeeId = ?");
                detailStmt.setString(1, employeeId);
                detailStmt.executeUpdate();
                stmt = conn.prepareStatement("Delete from employees where accountingId = ?");
                stmt.setString(1, employeeId);
                stmt.executeUpdate();
                stmt = conn.prepareStatement("Delete from times where id = ?");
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


}
