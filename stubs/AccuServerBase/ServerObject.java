// Stand-in for the host's AccuServerBase.ServerObject: the interface the host loads plug-ins by.
package AccuServerBase;

import java.util.Hashtable;

public interface ServerObject {
    void initialize(ServerCore core, Hashtable parameters);

    void setCommand(String command);

    void shutDown();
}
