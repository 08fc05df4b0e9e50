// Stand-in for the JDK's JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver, gone since Java 8) with the
// Microsoft Access ODBC driver behind it. Registers itself for jdbc:odbc: URLs when loaded, opens
// the Access file named after DBQ= with UCanAccess, and rewrites the few forms of Access SQL that
// UCanAccess does not take; all other SQL goes through as written.
package sun.jdbc.odbc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver implements Driver {
    // UCanAccess warns of a column value mismatch on each UPDATE and DELETE although the data is right.
    private static final Logger UCANACCESS_LOG = Logger.getLogger("net.ucanaccess");

    private static final Pattern DBQ = Pattern.compile("DBQ=([^;]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern INSERT = Pattern.compile("^\\s*INSERT\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUOTED_NAME = Pattern.compile("\"(\\w+)\"");
    private static final Pattern PRIMARY_INDEX = Pattern.compile(
        "^\\s*CREATE\\s+INDEX\\s+\\w+\\s+on\\s+(\\w+)\\s*\\((\\w+)\\)\\s*with\\s+primary\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_TABLE = Pattern.compile("^\\s*CREATE\\s+TABLE\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern IN_OUT_COLUMN = Pattern.compile("([(,]\\s*)(in|out)(\\s)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALTER_ADD = Pattern.compile(
        "^\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+ADD\\s+(?:COLUMN\\s+)?(.*?)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COLUMN_SEPARATOR = Pattern.compile(",(?![^(]*\\))");
    private static final Pattern US_DATE_TIME = Pattern.compile("'(\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{2}:\\d{2} [AP]M)'");

    static {
        UCANACCESS_LOG.setLevel(Level.SEVERE);
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher file = DBQ.matcher(url);
        if (!file.find() || !new File(file.group(1).trim()).isFile()) {
            throw new SQLException("Could not find the database file of " + url);
        }
        Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + file.group(1).trim());
        return (Connection) Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                if (method.getName().startsWith("prepare") || method.getName().equals("nativeSQL")) {
                    args[0] = rewrite((String) args[0]).get(0);
                }
                Object result = invoke(method, connection, args);
                if (method.getName().equals("createStatement")) {
                    Statement statement = (Statement) result;
                    return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] {Statement.class},
                        (statementProxy, statementMethod, statementArgs) -> {
                            if (statementMethod.getName().equals("getConnection")) {
                                return proxy;
                            }
                            if (statementArgs == null || !(statementArgs[0] instanceof String)) {
                                return invoke(statementMethod, statement, statementArgs);
                            }
                            // The bridge runs the one statement and gives one result. Where
                            // rewrite splits a statement, this runs each piece in turn and returns
                            // only the result of the last call, so executeUpdate gives the count
                            // of the last ADD COLUMN.
                            Object last = null;
                            for (String sql : rewrite((String) statementArgs[0])) {
                                statementArgs[0] = sql;
                                last = invoke(statementMethod, statement, statementArgs);
                            }
                            return last;
                        });
                }
                return result;
            });
    }

    private static Object invoke(java.lang.reflect.Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The statements UCanAccess runs for one statement of Access SQL. */
    static List<String> rewrite(String sql) throws SQLException {
        List<String> result = new ArrayList<>();
        if (INSERT.matcher(sql).find()) {
            sql = QUOTED_NAME.matcher(sql).replaceAll("[$1]");
        }
        Matcher primary = PRIMARY_INDEX.matcher(sql);
        if (primary.matches()) {
            sql = "ALTER TABLE " + primary.group(1) + " ADD PRIMARY KEY (" + primary.group(2) + ")";
        }
        if (CREATE_TABLE.matcher(sql).find()) {
            sql = IN_OUT_COLUMN.matcher(sql).replaceAll("$1[$2]$3");
        }
        Matcher dateTime = US_DATE_TIME.matcher(sql);
        if (dateTime.find()) {
            try {
                java.util.Date instant = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).parse(dateTime.group(1));
                sql = dateTime.replaceFirst("'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(instant) + "'");
            } catch (ParseException e) {
                throw new SQLException(e);
            }
        }
        // Through the bridge, an ALTER TABLE that adds several columns reaches the Access driver
        // as one statement; here it is split at each comma that is not inside parentheses. For
        // example, ALTER TABLE T ADD a INT, b DECIMAL(10,2) becomes ALTER TABLE T ADD COLUMN a INT
        // and ALTER TABLE T ADD COLUMN b DECIMAL(10,2), and the comma in (10,2) stays where it is.
        Matcher alter = ALTER_ADD.matcher(sql);
        if (alter.matches() && COLUMN_SEPARATOR.split(alter.group(2)).length > 1) {
            for (String column : COLUMN_SEPARATOR.split(alter.group(2))) {
                result.add("ALTER TABLE " + alter.group(1) + " ADD COLUMN " + column.trim());
            }
        } else {
            result.add(sql);
        }
        return result;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:odbc:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
