package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;
import AccuServerBase.Utility;

import AccuShiftBase.AccuShiftData;
import AccuShiftDataObjects.Employee;
import AccuShiftDataObjects.TimeDetail;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Vector;

public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable
{
    ServerCore core = null;
    String dbDriver;

/*****************************************************************************************

							Utility Methods

 *****************************************************************************************/

    public void updatePayTypeNames(String payTypeNamesXml)throws Exception
    {
        Connection conn = null;
        PreparedStatement updateStmt = null;

        // Current names are loaded before reading the XML so a PayType entry equal to "Empty" (any
        // case) writes back the existing name instead of blanking it.
        String[] payTypes = this.getPaytypes();

        try
        {
            // Only statements are closed in these methods; the connection from
            // getDatabaseConnection is left open.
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

        String names = payTypeNamesXml;

        Vector payTypeNames = Utility.getElementList("PayType", names);
        int len = payTypeNames.size();

        // TCcontrol holds 20 pay level columns, so names past the twentieth are ignored.
        if(len > 20)
            len = 20;

        try
        {
			for(int i = 0; i < len; i++)
			{
				String thisPayTypeName = (String)payTypeNames.get(i);

				boolean skip = (thisPayTypeName.compareToIgnoreCase("Empty") == 0);
				if(!skip)
					payTypes[i] = thisPayTypeName;
			}


            for(int i = 0; i < len; i++)
                updateStmt.setString((i + 1), payTypes[i]);

            updateStmt.executeUpdate();
            // Flags TCcontrol for host sync only after the update has run without throwing.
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
            rs = stmt.executeQuery("Select access from TCcontrol");

            // Only the first TCcontrol row is read; no row, a SQL NULL or no connection all return
            // "".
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

    public void updatePassword(String password)throws Exception
    {
       Connection conn = null;
       PreparedStatement stmt = null;

       try
       {
           conn = this.getDatabaseConnection();
           if (conn == null)
               return;
           // No WHERE clause, so every TCcontrol row gets the new access value.
           stmt = conn.prepareStatement("Update TCcontrol set access = ?");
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

	public void getEmployeePeriodDetail(Employee employee) throws Exception
	{
		Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement controlStmt = null;
        ResultSet rs = null;
        int periodDays = 0;
        Timestamp payPeriodEnd = null;

        // Hours and times are reset before connecting, so a missing connection leaves the employee
        // emptied rather than stale.
        employee.currentHours = 0;
        employee.times = new ArrayList();

        conn = getDatabaseConnection();
        if (conn == null)
            return;
        controlStmt = conn.prepareStatement("Select * from TCcontrol");
        rs = controlStmt.executeQuery();

        // With no TCcontrol row, payPeriodEnd stays null and the start computation below throws
        // NullPointerException.
        if(rs.next())
        {
            payPeriodEnd = rs.getTimestamp("periodEnd");
            periodDays = rs.getInt("periodDuration");
        }

        // 24L makes the product long before it grows; 14 days gives 14 * 86,400,000 =
        // 1,209,600,000 ms, and the period start is periodEnd minus that.
        long periodMilliSec = (periodDays * 24L * 60L * 60L * 1000L);

		Timestamp payPeriodStart = new Timestamp(payPeriodEnd.getTime() - periodMilliSec);
		try
		{
			// dbDriver picks the SQL dialect; only "sqlexpress" (any case) gets the ISNULL form
			// that also treats '' as empty, every other value gets the isNull/IIf form. dbDriver
			// must be set before this runs.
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
			stmt.setTimestamp(2, payPeriodEnd);
			stmt.setTimestamp(3, payPeriodStart);
			// Parameters 2 and 4 both take the period end: out must fall in [start, end] or be
			// open, and in must not be after the end unless out is set. Rows sort by in, or by out
			// when in is null.
			stmt.setTimestamp(4, payPeriodEnd);


			rs = stmt.executeQuery();

			boolean goodTimes = true;

			while(rs.next())
			{
				long id = rs.getInt("id");

				boolean canceled = rs.getBoolean("canceled");
				int payLevel = rs.getInt("payLevel");

				// wasNull refers to the payLevel read just before it, so no other column may be
				// read between the two calls.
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

				if(in != null && out != null)
				{
					long elapsed = out.getTime() - in.getTime();
					if(out.getTime() <= payPeriodEnd.getTime())
					{
						// Only non-canceled punches with both ends, out at or before period end
						// and a span over 59 seconds and under 24 hours add to currentHours; 08:00
						// to 16:30 is 30,600,000 ms and counts.
						if(!canceled && elapsed > 59 * 1000 && elapsed < (24 * 60 * 60 * 1000))
							employee.currentHours += total;
						else if(!canceled)
							goodTimes = false;
					}
				}
				else
				{
					if(!canceled)
						goodTimes = false;
				}

				// Every returned row is added to times, canceled or not, whichever branch above it
				// took.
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

				// Closing controlStmt also closes the TCcontrol result set, whose reference rs
				// lost when it was reused for the times query.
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

	public Employee getEmployeePeriodDetailFromTimeRange(Employee employee, Timestamp startDate, Timestamp endDate) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The employee is copied through its XML form so the caller's object keeps its own hours
		// and times.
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

				if(in != null && out != null)
				{
					long elapsed = out.getTime() - in.getTime();
					// Hours count only when out is at or before endDate; a null endDate throws
					// here.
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

    public void updateEmployeeTime(String accountingId, TimeDetail detail) throws Exception
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        //an out time earlier than the calendar date below (month is zero-based, so Feb 1, 2000) is cleared
		if(detail.out != null)
		{
			GregorianCalendar calendar = new GregorianCalendar(2000,1,1);
			if(detail.out.getTime() < calendar.getTime().getTime())
				detail.out = null;
		}


        try
        {
            conn = this.getDatabaseConnection();
            if (conn == null)
            return;

            // An id of 0 means the row is new and gets an INSERT; any other id updates that row.
            if(detail.id == 0)
            {
                stmt = conn.prepareStatement("INSERT into times (\"EmployeeId\",\"PayLevel\",\"In\",\"Out\",\"Total\",\"Sent\",\"Canceled\",\"BreakTypeId\") Values (?,?,?,?,?,?,?,?)");
                stmt.setString(1, accountingId);
                stmt.setInt(2, detail.payLevel);
                stmt.setTimestamp(3, detail.in);
                stmt.setTimestamp(4, detail.out);
                stmt.setInt(5, (int) detail.total);
                stmt.setTimestamp(6, detail.sent);
				stmt.setBoolean(7, detail.canceled);
                stmt.setInt(8, detail.breakTypeId);
                stmt.executeUpdate();
            }
            else
            {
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
                // id and total are narrowed to int here; values beyond int range wrap.
                stmt.setInt(9, (int) detail.id);
                stmt.executeUpdate();
            }
            // The Times table is flagged for host sync only after the write succeeds; a thrown
            // SQLException skips it.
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
		// Defaults to including breaks.
		return getEmployeesWithOpenDetail(true);
	}

	public ArrayList getEmployeesWithOpenDetail(boolean includeBreaks) throws Exception
    {
        ArrayList employeeList = new ArrayList();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = this.getDatabaseConnection();
            // Returns null without a connection, but an empty list when the employees table has no
            // rows.
            if (conn == null)
                return null;

            stmt = conn.createStatement();
            String query = "Select * from employees";

            rs = stmt.executeQuery(query);
            Employee employee;

            // Pay type names are read once; a true PayLevelN flag maps to index N-1, a false one
            // to "".
            String[] payLevel = getPaytypes();

            while(rs.next())
            {
                String id = rs.getString("Id");
                String accountingId = rs.getString("AccountingId");
                String name = rs.getString("Name");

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
                employee.accountingId = accountingId;
				employee.employeeClass = employeeClass;
				employee.overtimeOver8 = rs.getBoolean("overtimeOver8");
				employee.holidayGroup = holidayGroup;
				employee.isActive = isActive;

				// Each employee is loaded with its current period detail before it is added, so
				// every row costs further queries.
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



}
