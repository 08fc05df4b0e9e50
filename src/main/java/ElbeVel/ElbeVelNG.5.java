package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;

import AccuShiftBase.AccuShiftData;
import AccuShiftDataObjects.Employee;
import AccuShiftDataObjects.TimeDetail;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/******************************************************************************
 * ElbeVelNG
 *
 * AccuShift data access layer main class
 *
 *
 *
 *****************************************************************************/
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable 
    {
	/**
	 * core must be set before either update method runs. Both read from it and report sync status
	 * through it.
	 */
	ServerCore		core = null;
    String user = "";
     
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
    	    conn = getDatabaseConnection();       // connect to the database
    	    // Without a connection this returns silently, and no rows are removed.
    	    if (conn == null)
    	        return;
    		stmt = conn.createStatement();
            // Clears every punch row. There is no filter and no way to undo it.
            stmt.executeUpdate("DELETE from times");
    	    
    	    } finally {
    	        // Only the statement is closed here. The connection stays open.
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
		// No null check on the connection here. If it is null, the first prepareStatement call
		// throws NullPointerException.
		Connection           conn         = getDatabaseConnection();
        PreparedStatement	 insertStmt   = null;
        PreparedStatement	 updateStmt   = null;
        PreparedStatement	 updateTimesStmt   = null;
        PreparedStatement	 searchStmt   = null;
        PreparedStatement	 deleteStmt   = null;            
		ResultSet			 rs			  = null;
    	
        try {
        	// 28 placeholders in column order. Id is 1, AccountingId 2, and IsActive 28. The
        	// setters below must follow this order.
        	insertStmt          = conn.prepareStatement("INSERT INTO EMPLOYEES (\"Id\",\"AccountingId\",\"Name\",\"PayLevel1\",\"PayLevel2\",\"PayLevel3\",\"PayLevel4\",\"PayLevel5\",\"PayLevel6\",\"PayLevel7\",\"PayLevel8\",\"PayLevel9\",\"PayLevel10\",\"PayLevel11\",\"PayLevel12\",\"PayLevel13\",\"PayLevel14\",\"PayLevel15\",\"PayLevel16\",\"PayLevel17\",\"PayLevel18\",\"PayLevel19\",\"PayLevel20\",\"Manager\",\"EmployeeClass\",\"OvertimeOver8\",\"HolidayGroup\", \"IsActive\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        	// The order differs from the insert. AccountingId is parameter 24, after
        	// EmployeeClass, and Id is the last parameter, 28, in the WHERE clause.
        	updateStmt          = conn.prepareStatement("UPDATE EMPLOYEES SET [Name] = ?,[PayLevel1] = ?,[PayLevel2] = ?,[PayLevel3] = ?,[PayLevel4] = ?,[PayLevel5] = ?,[PayLevel6] = ?,[PayLevel7] = ?,[PayLevel8] = ?,[PayLevel9] = ?,[PayLevel10] = ?,[PayLevel11] = ?,[PayLevel12] = ?,[PayLevel13] = ?,[PayLevel14] = ?,[PayLevel15] = ?,[PayLevel16] = ?,[PayLevel17] = ?,[PayLevel18] = ?,[PayLevel19] = ?,[PayLevel20] = ?,[Manager] = ?,[EmployeeClass] = ?,[AccountingId] = ?,[OvertimeOver8] = ?,[HolidayGroup] = ?,[IsActive] = ? WHERE [Id] = ?");
        	updateTimesStmt     = conn.prepareStatement("UPDATE TIMES SET [employeeId] = ? WHERE [employeeId] = ?");
        	// The OR can match two different rows. Only the first row read is used, and without an
        	// ORDER BY the database decides which row comes first.
        	searchStmt          = conn.prepareStatement("SELECT * from EMPLOYEES WHERE [AccountingId] = ? or [Id] = ?");        	        	        	        
        	deleteStmt          = conn.prepareStatement("Delete from EMPLOYEES where [Id] = ?");
    		
			// accountingId must not be null, because trim() is called on it.
			String employeeId  = employee.id;
			String accountingId  = employee.accountingId;

			// A blank accounting id is not saved, so fall back to the employee id.

			if (accountingId.trim().length() == 0)
			    accountingId = employeeId;
			    
			String employeeClass  = "";
			employeeClass  = employee.employeeClass;

			
			searchStmt.clearParameters();
			searchStmt.setString(1, accountingId);
			searchStmt.setString(2, employeeId);
			rs = searchStmt.executeQuery();
			
			boolean					update = false;
			String currentAccountingId = "";
			if (rs.next())
			     {
				 // Keeps the Id as stored, so the update's WHERE clause uses the database's
				 // casing, not the caller's.
				 employeeId = rs.getString("Id");
				 currentAccountingId = rs.getString("AccountingId");
				 
				 // Ids that differ only in case count as the same employee.
				 if (employeeId.compareToIgnoreCase(employee.id) == 0)
				     update = true;  // same emplyeeId.
				 else
				     {
					 // need to delete the employee that is a duplicate of this one
					 deleteStmt.setString(1, employeeId);
					 // The row found by accounting id belongs to another Id. It is removed, and
					 // this employee is inserted fresh below.
					 deleteStmt.executeUpdate();
					 update = false; // employeeId was found but was a different record.
				     }
			     }
			
			if (update)
			    {   // found an existing employee. update it.
				updateStmt.setString (1,employee.name);
				// Each pay level column stores only whether that pay level string is non-empty.
				// The string itself is not saved. A null pay level throws here.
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
    			    updateTimesStmt.setString (1,accountingId);
    			    updateTimesStmt.setString (2,currentAccountingId);
    			    updateTimesStmt.executeUpdate ();
				    }
			    }
			else
			    {
				insertStmt.clearParameters();
				String id = employee.id;
				insertStmt.setString (1,id);
				// Same blank fallback as above, so an employee with no accounting id is inserted
				// with AccountingId equal to Id.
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

			// A null times list is skipped. Each punch is passed on in list order.
			if (employee.times != null)
			    {
			    int len = employee.times.size();
			    for (int i = 0; i < len; ++i)
			        {
				    TimeDetail   thisTime = (TimeDetail )employee.times.get(i);
				    updateEmployeeTime(employee.accountingId, thisTime);		
			        }
			    }

			// Both sync flags are set only after every step above has succeeded. An exception
			// leaves them unchanged.
			core.updateHostSyncStatus("Employees", true);
			core.updateHostSyncStatus("Times", true);
        	} finally {
    			// Statements close in this order whether or not an exception was thrown. A close
    			// failure is rethrown.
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
		Connection           conn         = getDatabaseConnection();
        PreparedStatement	 insertStmt   = null;
        PreparedStatement	 updateStmt   = null;
        PreparedStatement	 update2Stmt  = null;
        PreparedStatement	 updateTimesStmt   = null;
        PreparedStatement	 searchStmt   = null;
        PreparedStatement    deactivateEmployeeStatement = null;
        
        // Both passes below compare against this list, not against the database rows.
        ArrayList			 allEmployees = core.getEmployees();

        try {
        	insertStmt          = conn.prepareStatement("INSERT INTO EMPLOYEES (\"Id\",\"AccountingId\",\"Name\",\"PayLevel1\",\"PayLevel2\",\"PayLevel3\",\"PayLevel4\",\"PayLevel5\",\"PayLevel6\",\"PayLevel7\",\"PayLevel8\",\"PayLevel9\",\"PayLevel10\",\"PayLevel11\",\"PayLevel12\",\"PayLevel13\",\"PayLevel14\",\"PayLevel15\",\"PayLevel16\",\"PayLevel17\",\"PayLevel18\",\"PayLevel19\",\"PayLevel20\",\"Manager\",\"EmployeeClass\",\"OvertimeOver8\",\"HolidayGroup\", \"IsActive\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        	updateStmt          = conn.prepareStatement("UPDATE EMPLOYEES SET [Name] = ?,[PayLevel1] = ?,[PayLevel2] = ?,[PayLevel3] = ?,[PayLevel4] = ?,[PayLevel5] = ?,[PayLevel6] = ?,[PayLevel7] = ?,[PayLevel8] = ?,[PayLevel9] = ?,[PayLevel10] = ?,[PayLevel11] = ?,[PayLevel12] = ?,[PayLevel13] = ?,[PayLevel14] = ?,[PayLevel15] = ?,[PayLevel16] = ?,[PayLevel17] = ?,[PayLevel18] = ?,[PayLevel19] = ?,[PayLevel20] = ?,[Manager] = ?,[EmployeeClass] = ?,[AccountingId] = ?,[OvertimeOver8] = ?,[HolidayGroup] = ?,[IsActive] = ? WHERE [Id] = ?");
        	update2Stmt         = conn.prepareStatement("UPDATE EMPLOYEES SET [Name] = ?,[Manager] = ?,[EmployeeClass] = ?,[AccountingId] = ?,[OvertimeOver8] = ?,[HolidayGroup] = ? WHERE [Id] = ?");
        	deactivateEmployeeStatement = conn.prepareStatement("UPDATE Employees SET [IsActive] = ? WHERE [Id] = ?");
        	updateTimesStmt     = conn.prepareStatement("UPDATE TIMES SET [employeeId] = ? WHERE [employeeId] = ?");
        	searchStmt          = conn.prepareStatement("SELECT * from EMPLOYEES WHERE [AccountingId] = ? or [Id] = ?");        	        	        	        	        	        
	        } catch (SQLException e) { throw e; }
        
        // An empty incoming list marks every current employee inactive in the first pass.
        int employeesLen = updatedEmployeeList.size();

		int currentLen = allEmployees.size();
		
		Employee        currentEmployee;
		// This local shadows the user field for the rest of the method.
		Employee        user;
		Employee        employee;
		
		// Look for employees in the current list that are not in the new list and make them inactive.
		for (int i = 0; i < currentLen; ++i)
		    {
		    boolean foundUser = false;
		    currentEmployee = (Employee)allEmployees.get(i);

		    // Ids are matched without regard to case. Each current employee is checked against
		    // every incoming one, so the cost grows as current × incoming.
		    for (int j = 0; j < employeesLen; ++j)
		        {
		        user = (Employee)updatedEmployeeList.get(j);
		        if (currentEmployee.id.equalsIgnoreCase(user.id))
		            {
		            foundUser = true;
		            break;
		            }
		        }
		    
		    if (!foundUser)
		        {   // employee being synchronized is missing so set it as inactive.
		        // The flag is cleared on the listed object as well as in the EMPLOYEES row.
		        currentEmployee.isActive = false; 
		        deactivateEmployeeStatement.setBoolean(1, false);
		        deactivateEmployeeStatement.setString(2, currentEmployee.id);
		        deactivateEmployeeStatement.executeUpdate();
		        }
		    }
		
		// Look for employees in the new list that are not in the current list and add them.
        String currentAccountingId = "";
        String accountingId = "";
        String employeeId = "";
		for (int i = 0; i < employeesLen; ++i)
		    {
		    boolean foundUser = false;
		    employee = (Employee)updatedEmployeeList.get(i);

		    for (int j = 0; j < currentLen; ++j)
		        {
		        currentEmployee = (Employee)allEmployees.get(j);
		        if (employee.id.equalsIgnoreCase(currentEmployee.id))
		            {
		            foundUser = true;
		            break;
		            }
		        }
		    
		    // Only employees missing from the current list are inserted. Their IsActive comes from
		    // the incoming object.
		    if (!foundUser)
		        {   // employee is not in the current list. insert.
				try {
					insertStmt.clearParameters();
					String id = employee.id;
					insertStmt.setString (1,id);
					accountingId  = employee.accountingId;
					// Keeps the raw accounting id before the blank fallback. This is the value
					// punches are looked up by below.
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
					
					// Punches filed under the raw accounting id move to the employee id. For
					// example, accounting id "A7" and id "12" turn employeeId "A7" into "12" in
					// TIMES.
					updateTimesStmt.setString (1,id);
				    updateTimesStmt.setString (2,currentAccountingId);
				    updateTimesStmt.executeUpdate ();
					
					} catch (SQLException e) { throw e; }
		        }
		    else
		        { // employee already exists.  Need to update
				// Unlike the insert path, there is no blank fallback here. A blank accounting id
				// is written as given.
				accountingId  = employee.accountingId;
				String employeeClass  = employee.employeeClass;
				employeeId = employee.id;
	
				// With updatePaytypes false, pay levels and IsActive are left as stored. An
				// employee deactivated earlier stays inactive until a full update runs.
				if (updatePaytypes)
				    {   // full update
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
					// A full update can reactivate an employee that was marked inactive.
					updateStmt.setBoolean(27,employee.isActive);
					updateStmt.setString (28,employeeId);
					updateStmt.executeUpdate ();
				    }
				else
				    {   // only update non-pay parts of the employee.
					update2Stmt.setString (1,employee.name);
					update2Stmt.setBoolean(2,employee.manager);
					update2Stmt.setString(3,employeeClass);
					update2Stmt.setString(4,accountingId);
					update2Stmt.setBoolean(5,employee.overtimeOver8);
					update2Stmt.setString(6, employee.holidayGroup);
					update2Stmt.setString(7,employeeId);
					update2Stmt.executeUpdate ();
				    }
	
					updateTimesStmt.setString (1,accountingId);
				    currentAccountingId = accountingId;
				    updateTimesStmt.setString (2,currentAccountingId);
				    updateTimesStmt.executeUpdate ();
		        }
		    }

        // The sync flags are set only when both passes finished without an exception.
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

    } // end of class ElbeVelNG
