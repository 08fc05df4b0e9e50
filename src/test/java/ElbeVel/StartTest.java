package ElbeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path folder;

    @Test
    void freshStartBuildsSchemaAndRegistersHandler() throws Exception {
        TestHost host = new TestHost(folder.resolve("pos.mdb"));
        ElbeVelNG plugIn = host.start();
        assertEquals("[]", host.raised.toString());
        assertTrue(host.log.contains("ElbeVel tables updated to version 2.3"), host.log.toString());
        try (Connection pos = TestHost.access(host.posFile)) {
            for (String table : new String[] {"employees", "times", "TCcontrol", "Breaks", "Holidays"}) {
                pos.createStatement().executeQuery("Select * from " + table).close();
            }
            ResultSet control = pos.createStatement().executeQuery("Select databaseVersion from TCcontrol");
            assertTrue(control.next());
            assertEquals("2.3", control.getString(1));
        }
        assertTrue(host.getEmployees().isEmpty());
        plugIn.shutDown();

        ElbeVelNG second = new TestHost(host.posFile).start();
        assertEquals("2.3", second.getTCControlXml().replaceAll(".*<DatabaseVersion>(.*?)</DatabaseVersion>.*", "$1"));
    }
}
