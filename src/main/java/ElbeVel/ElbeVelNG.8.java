package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;

import AccuShiftBase.AccuShiftData;

import AccuShiftDataObjects.BreakInfo;
import AccuShiftDataObjects.Holiday;

import POSDataObjects.POSDataContainer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Database access for AccuShift covering breaks, employee time rows, holidays and the TCcontrol
 * settings row, all through getDatabaseConnection.
 */
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable
{
	ServerCore core = null;
	String password = "";

// *********************************************************************
//* - removeBreak(int)
//*       - remove a break from the list of breaks
//*
	public void removeBreak(int id) throws Exception
	{
		Connection conn = null;
		PreparedStatement p = null;

		try
		{
			// A null connection makes this a silent no-op rather than an error.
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
	 * Writes each BreakInfo in list order, updating it if its id exists and inserting it
	 * otherwise. The first SQLException stops the loop, so earlier rows stay written.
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
				// Parameters are cleared before each lookup because the statement is reused for
				// every break.
				pStmtSearch.clearParameters();
				pStmtSearch.setInt(1, breakInfo.id); 
				rs = pStmtSearch.executeQuery();

				// Insert or update is decided by looking the id up in the table. An id with no
				// matching row is inserted under a new key rather than the id it carried.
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
					pStmtInsert.clearParameters();
					pStmtInsert.setString(1, breakInfo.type);
					pStmtInsert.setInt(2, breakInfo.appliesAfter);
					pStmtInsert.setInt(3, breakInfo.breakTime);
					pStmtInsert.setInt(4, breakInfo.minimumTime);
					pStmtInsert.setBoolean(5, breakInfo.isPaid);
					pStmtInsert.setString(6, breakInfo.textColor);
					pStmtInsert.executeUpdate();
				}
				// The sync flag is set after every row that is written, not once for the whole
				// list.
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
	 * Removes one row from the times table by id. A null connection returns without deleting
	 * anything.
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
	 * Returns the holidays inside the given range as Holiday objects. The container is empty when
	 * no connection is available or no row matches.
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

			// Both bounds are inclusive, and a holiday is returned only if it lies wholly inside
			// the range. One that overlaps either end is left out.
			String detailsSql = "SELECT * FROM Holidays WHERE [Start] >= ? AND [End] <= ?";
			p = conn.prepareStatement(detailsSql);
			p.setTimestamp(1, startDate);
			p.setTimestamp(2, endDate);		
			rs = p.executeQuery();

			while (rs.next()) 
			{
				Holiday holyday = new Holiday();

				holyday.id = rs.getInt("Id");
				holyday.description = rs.getString("Description");
				holyday.type = rs.getString("Type");
				holyday.group = rs.getString("Group");
				holyday.start = rs.getTimestamp("Start");
				holyday.end = rs.getTimestamp("End");
				dataContainer.add(holyday);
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
		// Saves each Holiday in container order. Returns false when there is no connection or when
		// any row write does not affect exactly one row.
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
					// An id above zero means the row already exists and is updated by id. Zero or
					// a negative id inserts a new row, and the generated key is not read back into
					// the Holiday.
					if (holiday.id > 0)
					{
						pStmtUpdate.clearParameters();
						pStmtUpdate.setString(1, holiday.description);
						pStmtUpdate.setTimestamp(2, holiday.start);
						pStmtUpdate.setTimestamp(3, holiday.end);
						pStmtUpdate.setString(4, holiday.type);
						pStmtUpdate.setString(5, holiday.group);
						pStmtUpdate.setInt(6, holiday.id);
						// Once success turns false, && short-circuits, so the remaining holidays
						// in the container are neither updated nor inserted.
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
		// Deletes all listed holidays in a single statement, with one bound parameter per id.
		Connection conn = null;
		PreparedStatement p = null;
		boolean success = false;

		// An empty array returns false without opening a connection, since "IN ()" is not valid
		// SQL.
		if(ids.length > 0)
		{
			try
			{
				if((conn = getDatabaseConnection()) == null)
					return success;

				int len = ids.length;
				String idsString = "?";

				// The loop runs len - 1 times after the first "?", so there is one placeholder per
				// id. For example, 3 ids give "?,?,?".
				for(int i = 0; i < len - 1; i++)
					idsString += ",?";

				String deleteIdsStmt = "DELETE FROM Holidays WHERE [Id] IN (" + idsString + ")";
				p = conn.prepareStatement(deleteIdsStmt);

				for(int i = 0; i < len; i++)
					p.setInt(i+1, ids[i]);

				int deletedCount = p.executeUpdate();
				// True only when every id removed a row. A duplicate id in the array, or an id
				// with no row, lowers the count and returns false even though other rows were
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
		// Builds one XML string from the TCcontrol settings row, with string columns as text and
		// PeriodEnd as a millisecond count.
		Statement s = null;
		ResultSet rs = null;
		String response = "";

		try
		{
			Connection conn = getDatabaseConnection();

			if (conn == null) 
				return null;

			s = conn.createStatement();
			rs = s.executeQuery("SELECT * FROM TCcontrol");

			// Only the first TCcontrol row is read. An empty table returns "", while a missing
			// connection returns null.
			if(rs.next()) 
			{
				String companyCode = rs.getString("companyCode");
				// SQL NULL becomes "" so that the XML never contains the text "null".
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

				// getTimestamp already yields null for SQL NULL, so this check leaves the value
				// unchanged.
				Timestamp periodEnd = rs.getTimestamp("PeriodEnd");
				if (rs.wasNull()) 
					periodEnd = null;

				// getInt yields 0 for NULL, so PeriodDuration needs no wasNull check. The same
				// holds for getDouble on hoursBeforeOT.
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

				response = "<TCControl>";
				response += "<CompanyCode>" + companyCode + "</CompanyCode>"; 
				response += "<DatabaseVersion>" + databaseVersion + "</DatabaseVersion>>";
				response += "<SerialNumber>" + serialNumber + "</SerialNumber>"; 
				response += "<CompanyName>" + companyName + "</CompanyName>";
				response += "<CompanyAddress1>" + companyAddress1 + "</CompanyAddress1>";
				response += "<CompanyAddress2>" + companyAddress2 + "</CompanyAddress2>";
				response += "<CompanyCity>" + companyCity + "</CompanyCity>";
				response += "<CompanyState>" + companyState + "</CompanyState>";
				response += "<CompanyZip>" + companyZip + "</CompanyZip>";
				response += "<CompanyPhone>" + companyPhone + "</CompanyPhone>";
				response += "<CompanyEmail>" + companyEmail + "</CompanyEmail>";
				response += "<Registration>" + registrationKey + "</Registration>";
				response += "<SiteName>" + siteName + "</SiteName>";

				// PeriodEnd is written as epoch milliseconds, and the element is left out entirely
				// when the column is NULL.
				if (periodEnd != null )				
					response += "<PeriodEnd>" + periodEnd.getTime() + "</PeriodEnd>";

				response += "<PeriodDuration>" + periodDuration + "</PeriodDuration>";
				response += "<WeekStartDay>" + weekStartDay + "</WeekStartDay>";
				response += "<WeekEndDay>" + weekEndDay + "</WeekEndDay>";
				response += "<HoursBeforeOT>" + hoursBeforeOT + "</HoursBeforeOT>";
				response += "<Password>" + password + "</Password>";
				response += "<PayLevel1>" + payLevel1 + "</PayLevel1>";
				response += "<PayLevel2>" + payLevel2 + "</PayLevel2>";
				response += "<PayLevel3>" + payLevel3 + "</PayLevel3>";
				response += "<PayLevel4>" + payLevel4 + "</PayLevel4>";
				response += "<PayLevel5>" + payLevel5 + "</PayLevel5>";
				response += "<PayLevel6>" + payLevel6 + "</PayLevel6>";
				response += "<PayLevel7>" + payLevel7 + "</PayLevel7>";
				response += "<PayLevel8>" + payLevel8 + "</PayLevel8>";
				response += "<PayLevel9>" + payLevel9 + "</PayLevel9>";
				response += "<PayLevel10>" + payLevel10 + "</PayLevel10>";
				response += "<PayLevel11>" + payLevel11 + "</PayLevel11>";
				response += "<PayLevel12>" + payLevel12 + "</PayLevel12>";
				response += "<PayLevel13>" + payLevel13 + "</PayLevel13>";
				response += "<PayLevel14>" + payLevel14 + "</PayLevel14>";
				response += "<PayLevel15>" + payLevel15 + "</PayLevel15>";
				response += "<PayLevel16>" + payLevel16 + "</PayLevel16>";
				response += "<PayLevel17>" + payLevel17 + "</PayLevel17>";
				response += "<PayLevel18>" + payLevel18 + "</PayLevel18>";
				response += "<PayLevel19>" + payLevel19 + "</PayLevel19>";
				response += "<PayLevel20>" + payLevel20 + "</PayLevel20>";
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
}
