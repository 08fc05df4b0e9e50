package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;

import AccuShiftBase.AccuShiftData;

import AccuShiftDataObjects.BreakInfo;
import AccuShiftDataObjects.Employee;
import AccuShiftDataObjects.PayPeriodInfo;
import AccuShiftDataObjects.TimeDetail;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Reads employees, punches and breaks from the database. Each method closes its result set and
 * statement in finally and leaves the connection open.
 */
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable
{
	ServerCore core = null;

	/**
	 * Returns every employee row with its punches for the range attached, whether or not any were
	 * found. Returns null when no connection is available.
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
			// A missing connection gives null, while getBreaks gives an empty list in the same
			// case.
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
				
				// Each set flag takes the pay type name at the same position, and a clear flag
				// gives an empty string. A set flag needs the array to reach that index.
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
				employee.accountingId = accountingId;
				employee.employeeClass = employeeClass;
				employee.overtimeOver8 = rs.getBoolean("overtimeOver8");
				
				employee.holidayGroup = holidayGroup;
				
				employee.isActive = isActive;

				// Each employee's times and hours are filled by a separate query over the same
				// range.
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
	

	/**
	 * Includes break rows by default.
	 */
	public void getCurrentPeriodCompletedDetail(Employee employee) throws Exception
	{
		getCurrentPeriodCompletedDetail(employee, true);
	}
	
	/**
	 * Replaces the employee's times and currentHours with the punches whose out falls in the
	 * current pay period.
	 */
	public void getCurrentPeriodCompletedDetail(Employee employee, boolean includeBreaks) throws Exception
	{
	 	Connection conn = null;
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;

		employee.currentHours = 0;
		employee.times = new ArrayList();

		PayPeriodInfo payPeriodInfo = getPayPeriodInfo();
		// The cast to long comes before the multiplications so the product cannot overflow int; a
		// 14-day period gives 14 × 86,400,000 = 1,209,600,000 ms.
		long miliseconds = (long)payPeriodInfo.periodDuration * 24L * 60L * 60L * 1000L;
		// The period runs backwards from periodEnd by periodDuration days.
		Timestamp periodStart = new Timestamp(payPeriodInfo.periodEnd.getTime() - miliseconds); 

		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return;
			
			// The SQL comparisons exclude rows whose out is null, so every row here has an out
			// inside the period.
			stmt = conn.prepareStatement("Select * from times where employeeId = ? and (out <= ? and out >= ?) order by out");

			stmt.setString(1, employee.accountingId);
			stmt.setTimestamp(2, payPeriodInfo.periodEnd);
			stmt.setTimestamp(3, periodStart);

			rs = stmt.executeQuery();
			
			boolean goodTimes = true;
			
			while( rs.next() )
			{
				int breakTypeId = rs.getInt("breakTypeId");
				// With includeBreaks false, break rows are left out of both hours and times.
				if( includeBreaks==false && breakTypeId!=0 )
					continue;
				
				long id = rs.getInt("id");
				boolean canceled = rs.getBoolean("canceled");

				
				int payLevel = rs.getInt("payLevel");
				// wasNull must follow getInt directly, because getInt returns 0 for a SQL null and
				// cannot tell the two apart.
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
					
					if( out.getTime()<=payPeriodInfo.periodEnd.getTime() )
					{
						// Hours are summed from the stored total, not from elapsed, and only for
						// uncanceled punches longer than 59 seconds and shorter than 24 hours; a
						// 30-second punch adds nothing.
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

	public void getTimeRangeCompletedDetail(Employee employee, Timestamp startDate, Timestamp endDate) throws Exception
	{
	 	Connection conn = null;
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;

		// Resetting here keeps repeated calls from adding to an earlier result.
		employee.currentHours = 0;
		employee.times = new ArrayList();



		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return;
			
			// A punch matches when either its out or its in falls inside the range, so a shift
			// crossing either boundary is still listed. Rows are ordered by in, or by out when in
			// is null.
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
					
					// Only punches that end by endDate add to currentHours; one that starts in the
					// range but ends later is listed in times without adding hours.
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
			// Only the month, day and year are replaced; the cutoff keeps the current time of day.
			// Sent times must be strictly later than it.
			start.set(GregorianCalendar.MONTH, 0);
			start.set(GregorianCalendar.DATE, 1);
			start.set(GregorianCalendar.YEAR, 2000);
			
			long startMiliseconds = start.getTime().getTime();
			
			
			stmt = conn.createStatement();

			// Each sent value appears once, newest first; nulls are removed in the loop below.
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
	 * Returns only the employees that have at least one punch sent at one of the given times.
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
			
			employeeList = getEmployees();
			
			stmt = conn.prepareStatement("Select * from times where employeeId = ? and sent = ?");
			
			int len = employeeList.size();
			// Walking backwards lets remove drop the current employee without shifting entries
			// that are still to be visited.
			for( int i=len-1; i>=0; i-- )
			{
				Employee employee = (Employee)employeeList.get(i);
				// Only currentHours is reset; rows from each sent time are appended to whatever
				// times the employee already holds.
				employee.currentHours = 0;
								
				int timesLen = timesSent.size();
				for( int j=0; j<timesLen; j++ )
				{
					Timestamp timeSent = (Timestamp)timesSent.get(j);
					stmt.setString(1, employee.accountingId);
					stmt.setTimestamp(2, timeSent);
							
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
	
	public ArrayList getEmployeesTimeFromDateRange(Timestamp startDate, Timestamp endDate) throws Exception
	{
		ArrayList employeeList = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Timestamp startTime = startDate;
		Timestamp endTime = endDate;

		String test;

		try
		{
	 		conn = getDatabaseConnection();
			if( conn==null )
				return null;
			
			employeeList = getEmployees();

			stmt = conn.prepareStatement("Select * from times where employeeId = ? and out <= ? and out >= ?");
			
			int len = employeeList.size();
			for( int i=len-1; i>=0; i-- )
			{
				Employee employee = (Employee)employeeList.get(i);
				employee.currentHours = 0;
				
				core.getEmployeePeriodDetail(employee);
				
				stmt.setString(1, employee.accountingId);
				stmt.setTimestamp(2, endTime);
				stmt.setTimestamp(3, startTime);
				rs = stmt.executeQuery();
				
				// times is replaced after the core call, so it only holds rows from the query
				// below.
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
					
					if( canceled==false )
    					employee.currentHours += total;
					
    				TimeDetail thisTime = new TimeDetail(id, payLevel, in, out, total, null);
    				thisTime.canceled = canceled;
    				
    				thisTime.breakTypeId = rs.getInt("breakTypeId");
    				
    				if( employee.times==null )
    					employee.times = new ArrayList();
    				
    				// only punches lying entirely inside the range are kept
    				if( in!=null && out!=null && in.after(startTime) && in.before(endTime) && out.after(startTime) && out.before(endTime) )
        				employee.times.add(thisTime);
				}
				
				if( employee.times==null || employee.times.isEmpty() )
					employeeList.remove(employee);
			}
		}
		catch(Exception e)
		{
			test = e.toString();
			System.out.println(test);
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
				
			// Adds every sent punch onto the employee's existing currentHours and times without
			// resetting either.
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
				
				// Canceled punches are listed but not counted in currentHours.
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

			// Breaks come back in id order.
			rs = stmt.executeQuery("Select * from Breaks order by id");

			while( rs.next() )
			{
				BreakInfo breakInfo = new BreakInfo();

				breakInfo.id = rs.getInt("Id");
				breakInfo.type = rs.getString("breakType");
				breakInfo.appliesAfter = rs.getInt("appliesAfter");
				breakInfo.breakTime = rs.getInt("breakTime");
				breakInfo.minimumTime = rs.getInt("breakMinimum");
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

}
