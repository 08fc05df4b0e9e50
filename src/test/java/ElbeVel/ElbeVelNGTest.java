/*
 * Exercises the plug-in's data methods directly, each test on a fresh POS database created through
 * TestHost.start. Small builders make employees, punches, breaks, holidays and a pay period and
 * store them through the plug-in itself. Tests then read back either through the same methods the
 * host uses or with plain SQL on the tables. Many hour totals depend on period being called first,
 * because the saved pay period decides which punches count toward currentHours.
 */
package ElbeVel;

import static ElbeVel.TestHost.employee;
import static org.junit.jupiter.api.Assertions.*;

import AccuShiftDataObjects.BreakInfo;
import AccuShiftDataObjects.CompanyInfo;
import AccuShiftDataObjects.Employee;
import AccuShiftDataObjects.Holiday;
import AccuShiftDataObjects.PayPeriodInfo;
import AccuShiftDataObjects.TimeDetail;
import POSDataObjects.POSDataContainer;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The plug-in's data methods, called the way the host calls them after initialize. */
class ElbeVelNGTest {
    /**
     * Milliseconds in an hour; hour totals such as currentHours are compared in milliseconds, so a
     * punch from 08:00 to 10:00 is 2 * HOUR.
     */
    static final long HOUR = 3600000L;

    @TempDir
    Path folder;
    TestHost host;
    ElbeVelNG plugIn;

    @BeforeEach
    void start() throws Exception {
        host = new TestHost(folder.resolve("pos.mdb"));
        plugIn = host.start();
    }

    /** A time in January 2026, "05 08:00:00" being the 5th at 8 o'clock. */
    static Timestamp at(String dayAndTime) {
        // Builds the text in the yyyy-mm-dd hh:mm:ss form Timestamp.valueOf needs, so dayAndTime
        // must be a two-digit day, a space and a full time.
        return Timestamp.valueOf("2026-01-" + dayAndTime);
    }

    Employee saved(String id, String accountingId) throws Exception {
        Employee employee = employee(id, accountingId);
        plugIn.updateEmployee(employee);
        return employee;
    }

    TimeDetail punch(String accountingId, String in, String out, int breakTypeId, boolean canceled) throws Exception {
        // Id 0 makes updateEmployeeTime insert a new row, while a stored id updates that row, as
        // punchInsertedUpdatedAndDeleted shows; the total is out minus in, in milliseconds, and
        // the sent time is null.
        TimeDetail detail = new TimeDetail(0, 1, at(in), at(out), at(out).getTime() - at(in).getTime(), null);
        detail.breakTypeId = breakTypeId;
        detail.canceled = canceled;
        plugIn.updateEmployeeTime(accountingId, detail);
        return detail;
    }

    /** The pay period of the 1st to the 15th of January 2026. */
    void period() throws Exception {
        // An end at midnight on the 15th with a duration of 14 leaves punches on the 5th inside
        // the current period and those on the 20th outside it.
        PayPeriodInfo period = new PayPeriodInfo();
        period.periodEnd = at("15 00:00:00");
        period.periodDuration = 14;
        period.weekStartDay = "Monday";
        period.weekEndDay = "Sunday";
        period.hoursBeforeOT = 40;
        plugIn.savePayPeriod(period);
    }

    ResultSet query(String sql) throws Exception {
        // Each call opens a new statement on the host's connection and returns its result set
        // unread.
        return host.getDatabaseConnection().createStatement().executeQuery(sql);
    }

    int count(String table) throws Exception {
        ResultSet rows = query("Select count(*) from " + table);
        rows.next();
        // count(*) always yields exactly one row, so the result of next() is not checked.
        return rows.getInt(1);
    }

    static BreakInfo breakInfo(String type, boolean paid) {
        // The id is left as the constructor sets it, so updateBreaks adds this break as new and
        // the store assigns the id that getBreaks later reports.
        BreakInfo breakInfo = new BreakInfo();
        breakInfo.type = type;
        breakInfo.isPaid = paid;
        breakInfo.textColor = "red";
        return breakInfo;
    }

    static Holiday holiday(String description, String start, String end) {
        Holiday holiday = new Holiday();
        holiday.description = description;
        holiday.type = "Paid";
        holiday.group = "All";
        holiday.start = at(start);
        holiday.end = at(end);
        return holiday;
    }

    static POSDataContainer container(Object... items) {
        // Wraps the items, in argument order, in the container type that updateHolidays takes.
        POSDataContainer container = new POSDataContainer();
        container.addAll(Arrays.asList(items));
        return container;
    }

    static Employee byId(List employees, String id) {
        // Linear search on the id field; it returns null when no employee matches, so a failed
        // lookup shows up as a NullPointerException in the assertion that follows.
        for (Object employee : employees) {
            if (((Employee) employee).id.equals(id)) {
                return (Employee) employee;
            }
        }
        return null;
    }

    // The connection

    @Test
    void connectionIsReusedReplacedAndBlockedAfterShutDown() throws Exception {
        // The plug-in keeps one connection and returns the same object until that connection is
        // closed, then opens a new one. After shutDown the kept connection is closed, null is
        // handed out, and getEmployees returns an empty list instead of throwing.
        Connection first = plugIn.getDatabaseConnection();
        assertSame(first, plugIn.getDatabaseConnection());
        first.close();
        Connection second = plugIn.getDatabaseConnection();
        assertNotSame(first, second);
        assertTrue(plugIn.databaseConnectionIsValid(second));
        plugIn.shutDown();
        assertTrue(second.isClosed());
        assertNull(plugIn.getDatabaseConnection());
        assertTrue(plugIn.getEmployees().isEmpty());
    }

    // Employee lookup, clock in and out, clock state

    @Test
    void employeeInfoByIdOrAccountingId() throws Exception {
        // Only levels 1 and 3 get pay type names. The employee has levels 1 and 3 switched on, so
        // each switched-on flag reads back as its name and the unset level 2 reads back as an
        // empty string.
        String[] names = new String[20];
        Arrays.fill(names, "");
        names[0] = "Regular";
        names[2] = "Night";
        plugIn.savePayTypes(names);
        period();
        Employee employee = employee("1", "A1");
        employee.payLevel3 = "yes";
        plugIn.updateEmployee(employee);
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        // A clock-in with break 0 leaves an open punch, which is what makes isClockedIn true
        // below.
        plugIn.setEmployeeClockIn("A1", 1, 0);

        Employee found = plugIn.getEmployeeInfo("1");
        // Looking up by the id "1" returns a record whose id field holds the accounting id "A1".
        assertEquals("A1", found.id);
        assertEquals("Name 1", found.name);
        assertEquals("Regular", found.payLevel1);
        assertEquals("", found.payLevel2);
        assertEquals("Night", found.payLevel3);
        assertTrue(found.isActive);
        assertTrue(found.isClockedIn);
        // Only the finished 2-hour punch on the 5th counts; the open punch adds nothing to
        // currentHours.
        assertEquals(2 * HOUR, plugIn.getEmployeeInfo("A1", true).currentHours);
        assertNull(plugIn.getEmployeeInfo("nobody"));
    }

    @Test
    void clockInThenOutClosesThePunch() throws Exception {
        saved("1", "A1");
        assertTrue(plugIn.setEmployeeClockIn("A1", 2, 0));
        assertTrue(plugIn.setEmployeeClockOut("A1"));
        ResultSet times = query("Select * from times");
        assertTrue(times.next());
        assertEquals("A1", times.getString("employeeId"));
        assertEquals(2, times.getInt("payLevel"));
        assertNotNull(times.getTimestamp("in"));
        assertNotNull(times.getTimestamp("out"));
        // Clock-in and clock-out run back to back, so the stored total is under one minute without
        // being required to be exactly 0.
        assertTrue(times.getLong("total") >= 0 && times.getLong("total") < 60000);
        assertFalse(times.next());
    }

    @Test
    void clockInRefusedForInactiveOrUnknownAndClockOutWithNothingOpenWritesOutOnly() throws Exception {
        Employee inactive = employee("1", "A1");
        inactive.isActive = false;
        plugIn.updateEmployee(inactive);
        // An inactive employee and an unknown accounting id are both refused, the inactive
        // employee cannot clock out either, and none of these attempts writes a row.
        assertFalse(plugIn.setEmployeeClockIn("A1", 1, 0));
        assertFalse(plugIn.setEmployeeClockIn("nobody", 1, 0));
        assertFalse(plugIn.setEmployeeClockOut("A1"));
        assertEquals(0, count("times"));

        saved("2", "A2");
        // For an active employee with no open punch, clock-out still succeeds and stores a row
        // with only an out time and pay level 1.
        assertTrue(plugIn.setEmployeeClockOut("A2"));
        ResultSet times = query("Select * from times");
        assertTrue(times.next());
        assertNull(times.getTimestamp("in"));
        assertNotNull(times.getTimestamp("out"));
        assertEquals(1, times.getInt("payLevel"));
    }

    @Test
    void clockStateOfAnOpenPunch() throws Exception {
        saved("1", "A1");
        plugIn.setEmployeeClockIn("A1", 3, 0);
        // getClockInTime matches on pay level: the open punch is at level 3, so asking for level 1
        // gives null.
        assertNotNull(plugIn.getClockInTime("A1", 3));
        assertNull(plugIn.getClockInTime("A1", 1));
        assertFalse(plugIn.isClockedIntoBreak("A1"));
        assertEquals(3, plugIn.getClockInPayLevel("A1"));
    }

    @Test
    void clockStateOfAnOpenBreak() throws Exception {
        saved("1", "A1");
        // A non-zero break id makes the open punch a break; it still records pay level 2, but the
        // employee no longer counts as clocked in.
        plugIn.setEmployeeClockIn("A1", 2, 5);
        assertTrue(plugIn.isClockedIntoBreak("A1"));
        assertEquals(2, plugIn.getClockInPayLevel("A1"));
        assertFalse(plugIn.getEmployeeInfo("A1", true).isClockedIn);
    }

    // Pay-period hours

    @Test
    void payPeriodTimeCountsPunchesEndingInThePeriod() throws Exception {
        period();
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        // This punch lies in the month before the period starts on the 1st, so only the 2-hour
        // punch on the 5th is summed.
        plugIn.updateEmployeeTime("A1", new TimeDetail(0, 1, Timestamp.valueOf("2025-12-01 08:00:00"),
            Timestamp.valueOf("2025-12-01 09:00:00"), HOUR, null));
        assertEquals(2 * HOUR, plugIn.getEmployeePayPeriodTime("A1"));
    }

    @Test
    void payPeriodTimeCountsPaidBreaksButNotUnpaidOrCanceled() throws Exception {
        period();
        // Both breaks are new. getBreaks is read afterwards to learn the ids the store assigned,
        // relying on it listing Lunch before Rest.
        plugIn.updateBreaks(new ArrayList(List.of(breakInfo("Lunch", true), breakInfo("Rest", false))));
        ArrayList breaks = plugIn.getBreaks();
        punch("A1", "05 08:00:00", "05 08:15:00", ((BreakInfo) breaks.get(0)).id, false);
        punch("A1", "05 09:00:00", "05 09:30:00", ((BreakInfo) breaks.get(1)).id, false);
        punch("A1", "05 10:00:00", "05 12:00:00", 0, true);
        // The 15 paid minutes count, while the unpaid 30-minute break and the canceled 2-hour
        // punch add nothing, giving HOUR / 4.
        assertEquals(HOUR / 4, plugIn.getEmployeePayPeriodTime("A1"));
    }

    // Pay types

    @Test
    void payTypesSavedAndRenamedWithEmptyKeepingAName() throws Exception {
        String[] names = new String[20];
        StringBuilder xml = new StringBuilder("<PayTypes>");
        for (int i = 0; i < 20; i++) {
            names[i] = "Level " + (i + 1);
            // Slot 1 gets the literal text Empty, which leaves that name unchanged; every other
            // slot gets "New" plus its level number.
            xml.append("<PayType>").append(i == 1 ? "Empty" : "New " + (i + 1)).append("</PayType>");
        }
        plugIn.savePayTypes(names);
        // All twenty names come back in the order they were saved.
        assertArrayEquals(names, plugIn.getPaytypes());
        plugIn.updatePayTypeNames(xml + "</PayTypes>");
        String[] renamed = plugIn.getPaytypes();
        assertEquals("New 1", renamed[0]);
        assertEquals("Level 2", renamed[1]);
        assertEquals("New 20", renamed[19]);
        // A list with a single PayType renames level 1 only; levels past the end of the list keep
        // their previous names.
        plugIn.updatePayTypeNames("<PayTypes><PayType>Only</PayType></PayTypes>");
        renamed = plugIn.getPaytypes();
        assertEquals("Only", renamed[0]);
        assertEquals("New 20", renamed[19]);
    }

    // Employees

    @Test
    void employeesListedByNameWithTheirPayLevelNamesAndHours() throws Exception {
        String[] names = new String[20];
        Arrays.fill(names, "");
        names[0] = "Regular";
        plugIn.savePayTypes(names);
        period();
        Employee bob = employee("1", "A1");
        bob.name = "Bob";
        // Level 2 is switched on, but its pay type name is empty, so it reads back as an empty
        // string just like a level that is switched off.
        bob.payLevel2 = "yes";
        plugIn.updateEmployee(bob);
        Employee ann = employee("2", "A2");
        ann.name = "Ann";
        plugIn.updateEmployee(ann);
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);

        // The list is sorted by name, so Ann comes first although Bob was saved first.
        ArrayList employees = plugIn.getEmployees();
        assertEquals("Ann", ((Employee) employees.get(0)).name);
        Employee listed = (Employee) employees.get(1);
        assertEquals("A1", listed.accountingId);
        assertEquals("Regular", listed.payLevel1);
        assertEquals("", listed.payLevel2);
        assertEquals(2 * HOUR, listed.currentHours);
    }

    @Test
    void updateEmployeeInsertsThenUpdatesAndMovesPunchesToANewAccountingId() throws Exception {
        period();
        Employee employee = saved("1", "A1");
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        employee.name = "Renamed";
        // Changing the accounting id moves the existing punch with the employee, so its 2 hours
        // still count and no second employee appears.
        employee.accountingId = "B1";
        plugIn.updateEmployee(employee);
        ArrayList employees = plugIn.getEmployees();
        assertEquals(1, employees.size());
        assertEquals("Renamed", ((Employee) employees.get(0)).name);
        assertEquals(2 * HOUR, ((Employee) employees.get(0)).currentHours);
    }

    @Test
    void updateEmployeeWithTheSameAccountingIdReplacesTheFirst() throws Exception {
        saved("1", "A1");
        // A second save with accounting id A1 replaces employee 1's row instead of adding one.
        // When employee 3 later moves from C3 to A1, one employee is again left.
        saved("2", "A1");
        ArrayList employees = plugIn.getEmployees();
        assertEquals(1, employees.size());
        assertEquals("2", ((Employee) employees.get(0)).id);
        saved("3", "C3");
        saved("3", "A1");
        employees = plugIn.getEmployees();
        assertEquals(1, employees.size());
        assertEquals("A1", byId(employees, "3").accountingId);
    }

    @Test
    void punchesOfAnEmployeeWithABlankAccountingIdAreFound() throws Exception {
        period();
        Employee employee = employee("E1", "");
        // The punch travels inside the employee's times list, so updateEmployee stores it too, and
        // with a blank accounting id the test expects getEmployeePeriodDetail to find it.
        employee.times.add(new TimeDetail(0, 1, at("05 08:00:00"), at("05 10:00:00"), 2 * HOUR, null));
        plugIn.updateEmployee(employee);
        Employee listed = (Employee) plugIn.getEmployees().get(0);
        plugIn.getEmployeePeriodDetail(listed);
        assertEquals(1, listed.times.size());
        assertEquals(2 * HOUR, listed.currentHours);
    }

    @Test
    void updateEmployeesDeactivatesTheMissingInsertsTheNewAndUpdatesTheRest() throws Exception {
        Employee kept = saved("1", "A1");
        saved("2", "A2");
        kept.name = "Kept";
        // With true, employee 2, absent from the list, is made inactive rather than deleted,
        // employee 3 is inserted and employee 1 is updated.
        plugIn.updateEmployees(new ArrayList(List.of(kept, employee("3", "A3"))), true);
        ArrayList employees = plugIn.getEmployees();
        assertEquals("Kept", byId(employees, "1").name);
        assertTrue(byId(employees, "1").isActive);
        assertFalse(byId(employees, "2").isActive);
        assertTrue(byId(employees, "3").isActive);
    }

    @Test
    void updateEmployeesKeepsPunchesWithTheAccountingId() throws Exception {
        period();
        saved("1", "A1");
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        // This punch is stored under A3 before any employee has that accounting id, and it counts
        // for employee 3 once that employee arrives with A3.
        punch("A3", "05 08:00:00", "05 09:00:00", 0, false);
        // Employee 1 arrives with accounting id B1, yet its punch saved under A1 still counts for
        // it.
        plugIn.updateEmployees(new ArrayList(List.of(employee("1", "B1"), employee("3", "A3"))), true);
        ArrayList employees = plugIn.getEmployees();
        assertEquals(2 * HOUR, byId(employees, "1").currentHours);
        assertEquals(HOUR, byId(employees, "3").currentHours);
    }

    @Test
    void updateEmployeesKeepsPayLevelsUnlessAskedAndOnlyThenReactivates() throws Exception {
        Employee employee = saved("1", "A1");
        // An empty list with true deactivates employee 1, the only one stored.
        plugIn.updateEmployees(new ArrayList(), true);
        employee.payLevel1 = "";
        employee.payLevel2 = "yes";
        // With false, the pay level flags and the inactive state in the table stay as they were,
        // even though the object says active and has level 1 switched off.
        plugIn.updateEmployees(new ArrayList(List.of(employee)), false);
        ResultSet row = query("Select * from employees");
        row.next();
        assertTrue(row.getBoolean("PayLevel1"));
        assertFalse(row.getBoolean("IsActive"));
        // With true, both the new pay levels and the active flag are written.
        plugIn.updateEmployees(new ArrayList(List.of(employee)), true);
        row = query("Select * from employees");
        row.next();
        assertFalse(row.getBoolean("PayLevel1"));
        assertTrue(row.getBoolean("PayLevel2"));
        assertTrue(row.getBoolean("IsActive"));
    }

    @Test
    void removeEmployeeDataAndTimesData() throws Exception {
        saved("1", "A1");
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        // removeEmployeeData clears only the employees table; punches stay until removeTimesData
        // runs.
        plugIn.removeEmployeeData();
        assertEquals(0, count("employees"));
        assertEquals(1, count("times"));
        plugIn.removeTimesData();
        assertEquals(0, count("times"));
    }

    @Test
    void removeEmployeeByEitherIdLeavesOtherPunches() throws Exception {
        saved("E2", "A2");
        punch("A2", "05 08:00:00", "05 10:00:00", 0, false);
        saved("E1", "E1");
        punch("E1", "06 08:00:00", "06 10:00:00", 0, false);
        // Removing E1, whose id and accounting id are equal, deletes that employee and its punch,
        // leaves employee E2 and A2's punch in place, and reports no exception.
        plugIn.removeEmployee("E1");
        assertEquals("[]", host.raised.toString());
        assertEquals(1, count("employees"));
        assertEquals(1, count("times"));

        // The only remaining punch is A2's. Saving and then removing an employee whose id equals
        // that punch's number must leave the punch in place.
        ResultSet first = query("Select min(id) from times");
        first.next();
        String punchNumber = first.getString(1);
        saved(punchNumber, "A" + punchNumber);
        plugIn.removeEmployee(punchNumber);
        assertEquals(1, count("employees"));
        assertEquals(1, count("times"));
    }

    // Settings

    @Test
    void companyInformationAndSiteName() throws Exception {
        CompanyInfo company = new CompanyInfo();
        company.companyName = "Elbe";
        company.companyCity = "Hamburg";
        company.registrationKey = "R-1";
        company.siteName = "Harbour";
        // registrationKey and siteName are saved together with the company fields, and the site
        // name is read back separately through getSiteName.
        plugIn.saveCompanyInformation(company);
        CompanyInfo read = plugIn.getCompanyInformation();
        assertEquals("Elbe", read.companyName);
        assertEquals("Hamburg", read.companyCity);
        assertEquals("R-1", read.registrationKey);
        assertEquals("Harbour", plugIn.getSiteName());
    }

    @Test
    void payPeriodSavedAndAdvancedByItsDuration() throws Exception {
        // Before anything is saved, the plug-in reports a fixed default period end, a duration of
        // 14 days and 40 hours before overtime.
        PayPeriodInfo initial = plugIn.getPayPeriodInfo();
        assertEquals(Timestamp.valueOf("2015-01-01 12:00:00"), initial.periodEnd);
        assertEquals(14, initial.periodDuration);
        assertEquals(40.0, initial.hoursBeforeOT);
        period();
        assertEquals("Monday", plugIn.getPayPeriodInfo().weekStartDay);
        // Advancing moves the end by the duration: the 15th plus 14 days is the 29th.
        plugIn.advancePeriodEnd();
        assertEquals(at("29 00:00:00"), plugIn.getPayPeriodInfo().periodEnd);
    }

    @Test
    void passwordSavedAndRead() throws Exception {
        // With no password saved, the plug-in reports an empty string, not null.
        assertEquals("", plugIn.getPassword());
        plugIn.updatePassword("1234");
        assertEquals("1234", plugIn.getPassword());
    }

    @Test
    void settingsXmlParses() throws Exception {
        plugIn.updatePassword("1234");
        CompanyInfo company = new CompanyInfo();
        // The & and < must be escaped for the settings XML to parse, and the parser returns them
        // unescaped as element text.
        company.companyName = "Elbe & <Co>";
        plugIn.saveCompanyInformation(company);
        Document settings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(plugIn.getTCControlXml().getBytes(StandardCharsets.UTF_8)));
        assertEquals("2.3", settings.getElementsByTagName("DatabaseVersion").item(0).getTextContent());
        assertEquals("1234", settings.getElementsByTagName("Password").item(0).getTextContent());
        assertEquals("14", settings.getElementsByTagName("PeriodDuration").item(0).getTextContent());
        assertEquals("Elbe & <Co>", settings.getElementsByTagName("CompanyName").item(0).getTextContent());
        // Every direct child of the root must be an element, so the XML may hold no whitespace or
        // other text between the settings' elements.
        NodeList children = settings.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            assertEquals(Node.ELEMENT_NODE, children.item(i).getNodeType(), "text outside the settings' elements");
        }
    }

    // Punches and time cards

    @Test
    void periodDetailOfTheCurrentPeriodAndOfARange() throws Exception {
        period();
        Employee employee = saved("1", "A1");
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        punch("A1", "20 08:00:00", "20 09:00:00", 0, false);
        // Fills the passed employee's times and currentHours from the current period only, so the
        // punch on the 20th is left out.
        plugIn.getEmployeePeriodDetail(employee);
        assertEquals(1, employee.times.size());
        assertEquals(2 * HOUR, employee.currentHours);
        // The range form returns a separate object holding only the hour on the 20th, while the
        // passed employee keeps its period total of 2 hours.
        Employee range = plugIn.getEmployeePeriodDetailFromTimeRange(employee, at("20 00:00:00"), at("21 00:00:00"));
        assertEquals(HOUR, range.currentHours);
        assertEquals(1, range.times.size());
        assertEquals(2 * HOUR, employee.currentHours);
    }

    @Test
    void detailMethodsAddNoHoursForPunchesOfAMinuteOrLessOrADayOrMore() throws Exception {
        period();
        Employee employee = saved("1", "A1");
        // A 59-second punch and a punch of exactly 24 hours are both listed in times, but neither
        // adds to currentHours in any of the four detail methods.
        punch("A1", "05 08:00:00", "05 08:00:59", 0, false);
        punch("A1", "06 08:00:00", "07 08:00:00", 0, false);
        plugIn.getEmployeePeriodDetail(employee);
        assertEquals(2, employee.times.size());
        assertEquals(0, employee.currentHours);
        assertEquals(0, plugIn.getEmployeePeriodDetailFromTimeRange(employee, at("01 00:00:00"), at("15 00:00:00")).currentHours);
        plugIn.getCurrentPeriodCompletedDetail(employee);
        assertEquals(2, employee.times.size());
        assertEquals(0, employee.currentHours);
        plugIn.getTimeRangeCompletedDetail(employee, at("01 00:00:00"), at("15 00:00:00"));
        assertEquals(2, employee.times.size());
        assertEquals(0, employee.currentHours);
    }

    @Test
    void punchInsertedUpdatedAndDeleted() throws Exception {
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        ResultSet row = query("Select id from times");
        row.next();
        long id = row.getLong(1);
        // Passing the stored id updates that row in place, as the single remaining row shows.
        plugIn.updateEmployeeTime("A1", new TimeDetail(id, 2, at("05 09:00:00"), at("05 10:00:00"), HOUR, null));
        row = query("Select * from times");
        row.next();
        assertEquals(2, row.getInt("payLevel"));
        assertEquals(at("05 09:00:00"), row.getTimestamp("in"));
        assertFalse(row.next());
        plugIn.deleteEmployeeTime(id);
        assertEquals(0, count("times"));
    }

    @Test
    void openDetailOfEveryEmployeeWithOrWithoutBreaks() throws Exception {
        period();
        saved("1", "A1");
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        // Break type 1 marks this 15-minute punch as a break.
        punch("A1", "05 10:00:00", "05 10:15:00", 1, false);
        // Without an argument, the open detail includes breaks: two punches totalling 2 h 15 min.
        Employee employee = (Employee) plugIn.getEmployeesWithOpenDetail().get(0);
        assertEquals(2, employee.times.size());
        assertEquals(2 * HOUR + HOUR / 4, employee.currentHours);
        // With false, the break punch is dropped, leaving one punch and 2 hours.
        employee = (Employee) plugIn.getEmployeesWithOpenDetail(false).get(0);
        assertEquals(1, employee.times.size());
        assertEquals(2 * HOUR, employee.currentHours);
    }

    @Test
    void openDetailOfARangeListsPunchesCrossingItsStart() throws Exception {
        saved("1", "A1");
        punch("A1", "04 23:00:00", "05 01:00:00", 0, false);
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        punch("A1", "07 08:00:00", "07 09:00:00", 0, false);
        // The range starts at midnight on the 5th. The punch from 23:00 on the 4th crosses that
        // start and counts with its full 2 hours, the punch on the 5th adds 2 more for 4 in all,
        // and the punch on the 7th is outside.
        Employee employee = (Employee) plugIn.getEmployeesWithOpenDetailFromTimeRange(at("05 00:00:00"), at("06 00:00:00")).get(0);
        assertEquals(2, employee.times.size());
        assertEquals(4 * HOUR, employee.currentHours);
    }

    @Test
    void exportsOfSentPunches() throws Exception {
        saved("1", "A1");
        saved("2", "A2");
        // Only A1's punch has a sent time, noon on the 16th; A2's punch is unsent.
        plugIn.updateEmployeeTime("A1", new TimeDetail(0, 1, at("05 08:00:00"), at("05 10:00:00"), 2 * HOUR, at("16 12:00:00")));
        punch("A2", "05 08:00:00", "05 09:00:00", 0, false);
        ArrayList sent = plugIn.getTimesSent();
        assertEquals(List.of(at("16 12:00:00")), sent);
        // Copying into an ArrayList makes the comparison depend only on the elements, not on the
        // collection type getTimesExports returns.
        assertEquals(sent, new ArrayList(plugIn.getTimesExports()));
        // Looking up by those sent times finds only A1, with the 2 hours of its sent punch.
        ArrayList employees = plugIn.getEmployeeTimesSent(sent);
        assertEquals(1, employees.size());
        assertEquals(2 * HOUR, ((Employee) employees.get(0)).currentHours);
        Employee employee = employee("1", "A1");
        plugIn.getEmployeeTimesSent(employee);
        assertEquals(1, employee.times.size());
        // The date-range query ignores the sent time, so the punches of both employees on the 5th
        // are found.
        assertEquals(2, plugIn.getEmployeesTimeFromDateRange(at("05 00:00:00"), at("06 00:00:00")).size());
    }

    @Test
    void timeFromDateRangeKeepsOnlyPunchesWhollyInside() throws Exception {
        saved("1", "A1");
        saved("2", "A2");
        punch("A1", "04 23:00:00", "05 01:00:00", 0, false);
        punch("A1", "05 08:00:00", "05 10:00:00", 0, false);
        punch("A2", "04 23:00:00", "05 01:00:00", 0, false);
        // Unlike the open-detail range, punches that cross the start are dropped here: A1 keeps
        // only its 08:00 punch, and A2, with nothing wholly inside, is not listed.
        ArrayList employees = plugIn.getEmployeesTimeFromDateRange(at("05 00:00:00"), at("06 00:00:00"));
        assertEquals(1, employees.size());
        assertEquals(1, ((Employee) employees.get(0)).times.size());
        assertEquals(2 * HOUR, ((Employee) employees.get(0)).currentHours);
    }

    // Breaks and holidays

    @Test
    void breaksInsertedUpdatedAndRemoved() throws Exception {
        plugIn.updateBreaks(new ArrayList(List.of(breakInfo("Lunch", false))));
        // The stored break comes back with its assigned id, and the next updateBreaks uses that id
        // to update rather than insert, so one break remains.
        BreakInfo stored = (BreakInfo) plugIn.getBreaks().get(0);
        assertEquals("Lunch", stored.type);
        stored.isPaid = true;
        stored.breakTime = 30;
        plugIn.updateBreaks(new ArrayList(List.of(stored)));
        ArrayList breaks = plugIn.getBreaks();
        assertEquals(1, breaks.size());
        assertTrue(((BreakInfo) breaks.get(0)).isPaid);
        assertEquals(30, ((BreakInfo) breaks.get(0)).breakTime);
        plugIn.removeBreak(stored.id);
        assertTrue(plugIn.getBreaks().isEmpty());
    }

    @Test
    void holidaysInsertedUpdatedAndDeleted() throws Exception {
        // The holiday runs from 00:00:00 to 23:59:59 of one day, so it fits wholly inside a range
        // from that midnight to the next.
        assertTrue(plugIn.updateHolidays(container(holiday("New Year", "01 00:00:00", "01 23:59:59"))));
        Holiday stored = (Holiday) plugIn.getHolidays(at("01 00:00:00"), at("02 00:00:00")).get(0);
        stored.description = "New Year's Day";
        // The stored holiday carries its id, so this call updates it instead of adding another.
        assertTrue(plugIn.updateHolidays(container(stored)));
        POSDataContainer holidays = plugIn.getHolidays(at("01 00:00:00"), at("02 00:00:00"));
        assertEquals(1, holidays.size());
        assertEquals("New Year's Day", ((Holiday) holidays.get(0)).description);
        assertTrue(plugIn.deleteHolidaysByIds(new int[] {stored.id}));
        assertEquals(0, plugIn.getHolidays(at("01 00:00:00"), at("02 00:00:00")).size());
    }

    @Test
    void holidaysOnlyWhollyInsideTheRangeAndDeleteOfAMissingIdIsFalse() throws Exception {
        plugIn.updateHolidays(container(holiday("Inside", "10 00:00:00", "10 23:59:59"),
            holiday("Overlapping", "11 12:00:00", "12 12:00:00")));
        // The range ends at midnight on the 12th, and the overlapping holiday ends at noon that
        // day, so it is not returned.
        POSDataContainer holidays = plugIn.getHolidays(at("10 00:00:00"), at("12 00:00:00"));
        assertEquals(1, holidays.size());
        Holiday inside = (Holiday) holidays.get(0);
        assertEquals("Inside", inside.description);
        // One of the two ids matches no holiday, so the call reports false.
        assertFalse(plugIn.deleteHolidaysByIds(new int[] {inside.id, 999}));
        Holiday missing = holiday("Missing", "20 00:00:00", "20 23:59:59");
        missing.id = 999;
        // Updating a holiday whose id matches no row also returns false.
        assertFalse(plugIn.updateHolidays(container(missing)));
    }
}
