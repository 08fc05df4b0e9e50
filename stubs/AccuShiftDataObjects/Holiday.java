// Stand-in for the host's AccuShiftDataObjects.Holiday: one row of the Holidays table.
package AccuShiftDataObjects;

import java.sql.Timestamp;

public class Holiday {
    public int id;
    public String description;
    public String type;
    public String group;
    public Timestamp start;
    public Timestamp end;
}
