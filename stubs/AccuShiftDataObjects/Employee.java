// Stand-in for the host's AccuShiftDataObjects.Employee: an employee with its punches, which the
// host passes around as XML (toXml and the XML constructor round-trip every field).
package AccuShiftDataObjects;

import AccuServerBase.Utility;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;

public class Employee {
    public String id = "";
    public String accountingId = "";
    public String name = "";
    public String payLevel1 = "", payLevel2 = "", payLevel3 = "", payLevel4 = "", payLevel5 = "";
    public String payLevel6 = "", payLevel7 = "", payLevel8 = "", payLevel9 = "", payLevel10 = "";
    public String payLevel11 = "", payLevel12 = "", payLevel13 = "", payLevel14 = "", payLevel15 = "";
    public String payLevel16 = "", payLevel17 = "", payLevel18 = "", payLevel19 = "", payLevel20 = "";
    public boolean manager;
    public String employeeClass = "";
    public boolean overtimeOver8;
    public long currentHours;
    public String holidayGroup = "";
    public boolean isActive;
    public boolean isClockedIn;
    public ArrayList times = new ArrayList();

    public Employee() {
    }

    public Employee(String id, String name, String payLevel1, String payLevel2, String payLevel3,
            String payLevel4, String payLevel5, String payLevel6, String payLevel7, String payLevel8,
            String payLevel9, String payLevel10, String payLevel11, String payLevel12, String payLevel13,
            String payLevel14, String payLevel15, String payLevel16, String payLevel17, String payLevel18,
            String payLevel19, String payLevel20, boolean manager, boolean isClockedIn) {
        this.id = id;
        this.name = name;
        String[] levels = {payLevel1, payLevel2, payLevel3, payLevel4, payLevel5, payLevel6, payLevel7,
            payLevel8, payLevel9, payLevel10, payLevel11, payLevel12, payLevel13, payLevel14, payLevel15,
            payLevel16, payLevel17, payLevel18, payLevel19, payLevel20};
        try {
            for (int i = 0; i < levels.length; i++) {
                getClass().getField("payLevel" + (i + 1)).set(this, levels[i]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        this.manager = manager;
        this.isClockedIn = isClockedIn;
    }

    /** Reads an employee written by toXml; an element that is missing leaves its field null. */
    public Employee(String xml) {
        String timesXml = Utility.getElement("Times", xml);
        String fieldsXml = xml.replace("<Times>" + timesXml + "</Times>", "");
        try {
            for (Field field : Employee.class.getFields()) {
                if (field.getName().equals("times")) {
                    continue;
                }
                String text = text(field.getName(), fieldsXml);
                if (field.getType() == String.class) {
                    field.set(this, text);
                } else if (field.getType() == long.class) {
                    field.setLong(this, Long.parseLong(text));
                } else {
                    field.setBoolean(this, Boolean.parseBoolean(text));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Object timeXml : Utility.getElementList("Time", timesXml)) {
            String time = (String) timeXml;
            TimeDetail detail = new TimeDetail(Long.parseLong(text("id", time)), Integer.parseInt(text("payLevel", time)),
                timestamp(text("in", time)), timestamp(text("out", time)), Long.parseLong(text("total", time)),
                timestamp(text("sent", time)));
            detail.canceled = Boolean.parseBoolean(text("canceled", time));
            detail.breakTypeId = Integer.parseInt(text("breakTypeId", time));
            times.add(detail);
        }
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<Employee>");
        try {
            for (Field field : Employee.class.getFields()) {
                if (!field.getName().equals("times")) {
                    element(xml, field.getName(), field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        xml.append("<Times>");
        for (Object time : times == null ? new ArrayList() : times) {
            TimeDetail detail = (TimeDetail) time;
            xml.append("<Time>");
            element(xml, "id", detail.id);
            element(xml, "payLevel", detail.payLevel);
            element(xml, "in", detail.in == null ? null : detail.in.getTime());
            element(xml, "out", detail.out == null ? null : detail.out.getTime());
            element(xml, "total", detail.total);
            element(xml, "sent", detail.sent == null ? null : detail.sent.getTime());
            element(xml, "canceled", detail.canceled);
            element(xml, "breakTypeId", detail.breakTypeId);
            xml.append("</Time>");
        }
        return xml.append("</Times></Employee>").toString();
    }

    private static void element(StringBuilder xml, String name, Object value) {
        if (value != null) {
            String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
        }
    }

    private static String text(String name, String xml) {
        if (!xml.contains("<" + name + ">")) {
            return null;
        }
        return Utility.getElement(name, xml).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static Timestamp timestamp(String millis) {
        return millis == null ? null : new Timestamp(Long.parseLong(millis));
    }
}
