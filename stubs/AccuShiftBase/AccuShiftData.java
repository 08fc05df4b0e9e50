// Stand-in for the host's AccuShiftBase.AccuShiftData: the interface of the host's local data
// handler, with the members the host stand-in calls on it.
package AccuShiftBase;

import AccuShiftDataObjects.Employee;
import java.util.ArrayList;

public interface AccuShiftData {
    ArrayList getEmployees() throws Exception;

    void getEmployeePeriodDetail(Employee employee) throws Exception;
}
