// The example host: does the part of the point-of-sale server that loads the plug-in. It reads a
// settings file, opens the POS database, loads ElbeVel.ElbeVelNG by class name, initializes it,
// hands it each line of standard input as one command and shuts it down at the end of input.
package AccuServerBase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader(args[0])) {
            settings.load(reader);
        }
        ServerCore core = new ServerCore(settings);
        core.getDatabaseConnection();
        Hashtable parameters = new Hashtable();
        for (String key : new String[] {"path", "dbDriver", "Host", "User", "Password", "DatabaseName"}) {
            if (settings.getProperty(key) != null) {
                parameters.put(key, settings.getProperty(key));
            }
        }
        ServerObject plugIn = (ServerObject) Class.forName("ElbeVel.ElbeVelNG").getDeclaredConstructor().newInstance();
        plugIn.initialize(core, parameters);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                plugIn.setCommand(line);
                Thread command = new Thread((Runnable) plugIn);
                command.start();
                command.join();
            }
        }
        plugIn.shutDown();
        core.getDatabaseConnection().close();
    }
}
