// Stand-in for the host's AccuShiftDataObjects.TimeDetail: one punch of the times table.
package AccuShiftDataObjects;

import java.sql.Timestamp;

public class TimeDetail {
    public long id;
    public int payLevel;
    public Timestamp in;
    public Timestamp out;
    public long total;
    public Timestamp sent;
    public boolean canceled;
    public int breakTypeId;

    public TimeDetail(long id, int payLevel, Timestamp in, Timestamp out, long total, Timestamp sent) {
        this.id = id;
        this.payLevel = payLevel;
        this.in = in;
        this.out = out;
        this.total = total;
        this.sent = sent;
    }
}
