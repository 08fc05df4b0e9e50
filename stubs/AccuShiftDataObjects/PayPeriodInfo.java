// Stand-in for the host's AccuShiftDataObjects.PayPeriodInfo: the pay period settings of TCcontrol.
package AccuShiftDataObjects;

import java.sql.Timestamp;

public class PayPeriodInfo {
    public Timestamp periodEnd;
    public int periodDuration;
    public String weekStartDay;
    public String weekEndDay;
    public double hoursBeforeOT;
}
