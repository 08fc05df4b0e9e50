// Stand-in for the host's POSDataObjects.POSDataContainer: the list of data objects the host
// passes to and from its data handlers.
package POSDataObjects;

import java.util.ArrayList;

public class POSDataContainer extends ArrayList<Object> {
}
