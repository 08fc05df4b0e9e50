// Stand-in for the host's AccuShiftDataObjects.BreakInfo: one row of the Breaks table.
package AccuShiftDataObjects;

public class BreakInfo {
    public int id;
    public String type;
    public int appliesAfter;
    public int breakTime;
    public int minimumTime;
    public boolean isPaid;
    public String textColor;
}
