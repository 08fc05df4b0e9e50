package ElbeVel;

import AccuServerBase.ServerCore;
import AccuServerBase.ServerObject;
import AccuServerBase.Utility;

import AccuShiftBase.AccuShiftData;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Data access for AccuShift. The connection settings default to a local server and are replaced
 * from core when the tables are converted into the POS database.
 */
public class ElbeVelNG implements AccuShiftData, ServerObject, Runnable {
    private String path;
    ServerCore core = null;
    private String command = "";
    String dbDriver;
    String host = "localhost";
    String user = "";
    String password = "";
    String databaseName = "AccuPOS";
    Connection oneConnection = null;
    boolean blockConnection = false;
    
    					/**
    					 * Brings the AccuShift tables up to version 2.3. The version is read from
    					 * TCcontrol, first on the connection from getOneConnection. If that table
    					 * cannot be read there, the POS database is used instead, and missing
    					 * tables are created in it. Returns false only when no connection can be
    					 * opened; exceptions during the upgrade go to core.raiseException and the
    					 * method still returns true.
    					 */
    					public boolean checkDatabase()
					    {
						String version="0.0", posPath, posDriverName;
						Connection con = null, posConnection = null;
						Statement stmt = null, pstmt = null, insertStmt = null, selectStmt = null;
						ResultSet rs = null, resultSet = null;
						PreparedStatement insertStatement = null, updateStatement = null;
						boolean converting = false, sqle = false,updated = false;
						// The "sqlexpress" driver selects SQL Server types (NVARCHAR, BIT,
						// IDENTITY). Any other driver gets the file-database dialect (text, YESNO,
						// counter) and expects path to exist.
						if(dbDriver.equalsIgnoreCase("sqlexpress"))
						{
							sqle = true;
						}
						else
						{
							File db = new File(path);
							if (!db.exists())
							{
								// A missing file is only logged. The method still tries to connect
								// and returns false below only if no connection is obtained.
								core.input("Could not find database at " + path);
							}
						}
						try
						{
							con = getOneConnection();
							// Apart from the POS connection failing below, this is the only path
							// that returns false.
							if (con == null)
							{
								core.input("Could not connect to the database at " + path);
								return false;
							}
							try
							{
								stmt = con.createStatement();
								pstmt = con.createStatement();
								rs = pstmt.executeQuery("Select * from TCcontrol");
							}
							catch(SQLException ex)
							{
								// This runs when TCcontrol cannot be read on con. From here on,
								// stmt and pstmt belong to the POS connection, so every later
								// schema statement runs against the POS database.
								posPath = core.getDatabasePath();
								posDriverName = core.getDatabaseDriverName();
								core.input("TCcontrol table does not exist, checking POS database");
								posConnection = core.getDatabaseConnection();
								if (posConnection == null)
								{
									core.input("Connection to POS database failed, new tables cannot be created");
									// The finally block still runs after this return.
									if (rs != null) rs.close();
									if (pstmt != null)  pstmt.close();
									if (stmt != null ) stmt.close();
									return false;
								}
								try
								{
									stmt = posConnection.createStatement();
									pstmt = posConnection.createStatement();
									rs = pstmt.executeQuery("Select * from TCcontrol");
								}
								catch (SQLException e) {
									// TCcontrol is missing here as well, so rs stays null and
									// version stays "0.0". That sends the method into the full
									// creation step below.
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
							// Only the first TCcontrol row is read. With no row, version stays
							// "0.0".
							if (rs != null && rs.next())
							{
								version = rs.getString("databaseVersion");
								rs.close();
								pstmt.close();
							}
							// Upgrade the schema one version step at a time, starting from the stored version
							if (version.compareToIgnoreCase("1.0") < 0)
							{
								// This also runs for the default "0.0". It creates employees,
								// times and TCcontrol through stmt, with a unique index on each
								// table's key column.
								String command = "";
								if (sqle)
								{
									command = "CREATE TABLE employees (id NVARCHAR(50), accountingId NVARCHAR(50), name NVARCHAR(255), payLevel1 BIT, payLevel2 BIT, payLevel3 BIT, payLevel4 BIT, payLevel5 BIT, payLevel6 BIT, payLevel7 BIT, payLevel8 BIT, payLevel9 BIT, payLevel10 BIT, payLevel11 BIT, payLevel12 BIT, payLevel13 BIT, payLevel14 BIT, payLevel15 BIT, payLevel16 BIT, payLevel17 BIT, payLevel18 BIT, payLevel19 BIT, payLevel20 BIT, manager BIT)";
								}
								else
								{
									command = "CREATE TABLE employees (id text(50), accountingId text(50), name text(255), payLevel1 YESNO, payLevel2 YESNO, payLevel3 YESNO, payLevel4 YESNO, payLevel5 YESNO, payLevel6 YESNO, payLevel7 YESNO, payLevel8 YESNO, payLevel9 YESNO, payLevel10 YESNO, payLevel11 YESNO, payLevel12 YESNO, payLevel13 YESNO, payLevel14 YESNO, payLevel15 YESNO, payLevel16 YESNO, payLevel17 YESNO, payLevel18 YESNO, payLevel19 YESNO, payLevel20 YESNO, manager YESNO)";
								}
								stmt.executeUpdate(command);
								if (sqle)
								{
									command = "CREATE UNIQUE INDEX idIndex on employees (id)";
								}
								else
								{
									command = "CREATE INDEX idIndex on employees (id) with primary";
								}
								stmt.executeUpdate(command);
								if (sqle)
								{
									// in and out are bracketed because IN is a reserved word in
									// SQL Server.
									command = "CREATE TABLE times (id int IDENTITY, employeeId NVARCHAR(45), payLevel int, [in] DATETIME, [out] DATETIME, total bigint)";
								}
								else
								{
									command = "CREATE TABLE times (id counter, employeeId text(45), payLevel int, in date, out date, total long)";
								}
								stmt.executeUpdate(command);
								if (sqle)
								{
									command = "CREATE UNIQUE INDEX idIndex on times (id)";
								}
								else
								{
									command = "CREATE INDEX idIndex on times (id) with primary";
								}
								stmt.executeUpdate(command);
								if (sqle)
								{
									command = "CREATE TABLE TCcontrol (companyCode NVARCHAR(255), databaseVersion NVARCHAR(15), siteName NVARCHAR(50), payLevel1 NVARCHAR(50), payLevel2 NVARCHAR(50), payLevel3 NVARCHAR(50), payLevel4 NVARCHAR(50), payLevel5 NVARCHAR(50), payLevel6 NVARCHAR(50), payLevel7 NVARCHAR(50), payLevel8 NVARCHAR(50), payLevel9 NVARCHAR(50), payLevel10 NVARCHAR(50), payLevel11 NVARCHAR(50), payLevel12 NVARCHAR(50), payLevel13 NVARCHAR(50), payLevel14 NVARCHAR(50), payLevel15 NVARCHAR(50), payLevel16 NVARCHAR(50), payLevel17 NVARCHAR(50), payLevel18 NVARCHAR(50), payLevel19 NVARCHAR(50), payLevel20 NVARCHAR(50))";
								}
								else
								{
									command = "CREATE TABLE TCcontrol (companyCode text(255), databaseVersion text(15), siteName text(50), payLevel1 text(50), payLevel2 text(50), payLevel3 text(50), payLevel4 text(50), payLevel5 text(50), payLevel6 text(50), payLevel7 text(50), payLevel8 text(50), payLevel9 text(50), payLevel10 text(50), payLevel11 text(50), payLevel12 text(50), payLevel13 text(50), payLevel14 text(50), payLevel15 text(50), payLevel16 text(50), payLevel17 text(50), payLevel18 text(50), payLevel19 text(50), payLevel20 text(50))";
								}
								stmt.executeUpdate(command);
								if (sqle)
								{
									command = "CREATE UNIQUE INDEX idIndex on TCcontrol (companyCode)";
								}
								else
								{
									command = "CREATE INDEX idIndex on TCcontrol (companyCode) with primary";
								}
								stmt.executeUpdate(command);
								insertStmt = posConnection.createStatement();
								// The seed row goes through posConnection rather than stmt. It
								// records 1.1 directly, so the 1.1 step below runs in the same
								// call. converting is set only here, and it later moves the
								// configuration to the POS database.
								command = "INSERT INTO TCcontrol (companyCode, databaseVersion) values ('', '1.1')";
								insertStmt.executeUpdate(command);
								updated = true;
								converting = true;
								version = "1.1";
							}
							// Each later step matches its version exactly and leaves version at
							// the next one, so the steps chain in order within one call. Versions
							// compare as strings, which orders correctly only while each part is a
							// single digit. A stored version that no step matches, such as "3.0",
							// runs none of them.
							if (version.compareToIgnoreCase("1.1") == 0)
							{
								String command = "";
								if (sqle)
								{
									command = "Alter TABLE TCcontrol ADD periodEnd DATETIME, periodDuration bigint ";
								}
								else
								{
									command = "Alter TABLE TCcontrol ADD COLUMN periodEnd date, periodDuration long ";
								}
								stmt.executeUpdate(command);
								// There is no WHERE clause, so every TCcontrol row gets these
								// values. The later version updates likewise touch all rows.
								command = "Update TCcontrol set databaseVersion = '1.2', periodEnd = '01/01/2015 12:00:00 PM', periodDuration = 14";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.2";
							}
							if (version.compareToIgnoreCase("1.2") == 0)
							{
								String command = "";
								if (sqle)
								{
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
								if (sqle)
								{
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
								if (sqle)
								{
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
								if (sqle)
								{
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
								if (sqle)
								{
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
								if (sqle)
								{
									command = "Alter TABLE TCcontrol add weekStartDay NVARCHAR(20), weekEndDay NVARCHAR(20)";
								}
								else
								{
									command = "Alter TABLE TCcontrol add column weekStartDay text(20), weekEndDay text(20)";
								}
								stmt.executeUpdate(command);
								if (sqle)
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
									selectStmt = con.createStatement();
									// Rows are read through con and written through posConnection,
									// so this step copies the times, employees and control data
									// into the POS database. Each column list must stay aligned,
									// position by position, with the setters below it.
									insertStatement = posConnection.prepareStatement("INSERT INTO times (\"EmployeeId\",\"PayLevel\",\"In\",\"Out\",\"Total\",\"Sent\",\"Canceled\") Values (?,?,?,?,?,?,?)");
									// Executing selectStmt again closes its previous ResultSet, as
									// JDBC requires. Each query's rows must therefore be consumed
									// before the next query runs.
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
									// Only the first control row is copied. The update has no
									// WHERE clause, so it overwrites every TCcontrol row.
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
									// Any exception during the copy ends up here and is only
									// logged, such as a missing source table. Rows already
									// inserted stay, and the version still moves to 1.8.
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
								if (sqle)
								{
									command = "CREATE TABLE Breaks (Id int IDENTITY, breakType NVARCHAR(20), appliesAfter int, breakTime int, breakMinimum int, breakPaid BIT, textColor NVARCHAR(10))";
								}
								else
								{
									command = "CREATE TABLE Breaks (Id counter, breakType text(20), appliesAfter int, breakTime int, breakMinimum int, breakPaid YESNO, textColor text(10))";
								}
								stmt.executeUpdate(command);
								if (sqle)
								{
									command = "Alter TABLE times add breakTypeId int";
								}
								else
								{
									command = "Alter TABLE times add column breakTypeId NUMBER";
								}	
								stmt.executeUpdate(command);
								if (sqle)
								{
									command = "Alter TABLE TCcontrol add hoursBeforeOT Numeric(6,2)";
								}
								else
								{
									command = "Alter TABLE TCcontrol add column hoursBeforeOT Double";
								}	
								stmt.executeUpdate(command);
								// hoursBeforeOT starts at 40 on every row.
								command = "Update TCcontrol set databaseVersion = '1.9', hoursBeforeOT = 40";
								stmt.executeUpdate(command);
								updated = true;
								version = "1.9";
							}
							if (version.compareToIgnoreCase("1.9") == 0)
							{
								String command = "";
								if (sqle)
								{
									command = "CREATE TABLE Holidays ([Id] int IDENTITY, [Description] NVARCHAR(50), [Start] DATETIME, [End] DATETIME, [Type] NVARCHAR(50), [Group] NVARCHAR(20))";
								}
								else
								{
									command = "CREATE TABLE Holidays ([Id] counter, [Description] text(50), [Start] datetime, [End] datetime, [Type] text(50), [Group] text(20))";
								}								
								stmt.executeUpdate(command);
								if (sqle)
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
								try
								{
									String command = "";
									if (sqle)
									{
										command = "Alter TABLE Employees add IsActive BIT";
									}
									else
									{
										command = "Alter TABLE Employees add column IsActive YESNO";
									}		
									stmt.executeUpdate(command);
									// Every existing employee starts out active.
									updateStatement = con.prepareStatement("Update Employees set IsActive = ?");
									updateStatement.setBoolean(1, true);
									updateStatement.executeUpdate();
									command = "Update TCcontrol set databaseVersion = '2.1'";
									stmt.executeUpdate(command);
									updated = true;
									version = "2.1";
								}
								catch(SQLException sqle1)
								{
									String text = Utility.getExceptionText(sqle1);
									// Text containing "already exists" means IsActive is already
									// present. The version is still advanced; otherwise it would
									// stay at 2.0 and this step would run again. Any other error
									// is raised and version stays "2.0", so the 2.1 and 2.2 steps
									// are skipped in this call.
									if (text.contains("already exists"))
									{
										// This assigns the command field, because the local
										// declared inside the try is not in scope here. The 2.1
										// and 2.2 steps use the field too.
										command = "Update TCcontrol set databaseVersion = '2.1'";
										stmt.executeUpdate(command);
										updated = true;
										version = "2.1";
									}
									else
									{
										core.raiseException(sqle1);
									}
								}
							}
							if (version.compareToIgnoreCase("2.1") == 0)
							{
								// This is a version-only step: there is no schema change, and only
								// the stored version advances.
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
							if (updated)
							{
								core.input("ElbeVel tables updated to version " + version);
							}
							// This is cleared only after a successful pass. It is cleared again
							// after the finally block, so every path that reaches the end leaves
							// it false.
							blockConnection = false;
						}
						catch(Exception e)
						{
							core.raiseException(e);
						}
						finally
						{
							try
							{
								if (insertStmt != null) insertStmt.close();
								if (stmt != null) stmt.close();
								if (resultSet != null) resultSet.close();
								if (selectStmt != null) selectStmt.close();
								if (insertStatement != null) insertStatement.close();
								if (updateStatement != null) updateStatement.close();
								if (con != null)  con.close();
								// oneConnection is closed and set to null, so the field never
								// refers to a closed connection.
								if (oneConnection != null) oneConnection.close();
								oneConnection = null;
							}
							catch (Exception ex)
							{
								core.raiseException(ex);
							}
						}	
						// This runs after the finally block, so the old connections are closed
						// before the driver and connection settings are reloaded from core. For
						// sqlexpress the server settings are taken; for any other driver only the
						// path.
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
						blockConnection = false;
						return true;
					}
}
