/*
 * Holds one action as a Gson-mapped record of time, action type, rpm, cost, publisher and unit,
 * each serialized under the short key in its annotation. equals and hashCode cover the same six
 * fields, so records can serve as set members or map keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ActionRecord {
    @SerializedName("time")
    public String timestamp;
    @SerializedName("actionType")
    public String actionType;
    @SerializedName("rpm")
    public double rpm;
    @SerializedName("cost")
    public double cost;
    @SerializedName("pub")
    public String publisher;
    @SerializedName("unit")
    public long unitId;

    public ActionRecord(String timestamp, String actionType, double rpm, double cost, String publisher, long unitId) {
        this.timestamp = timestamp;
        this.actionType = actionType;
        this.rpm = rpm;
        this.cost = cost;
        this.publisher = publisher;
        this.unitId = unitId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ActionRecord.class != o.getClass()) return false;
        ActionRecord that = (ActionRecord) o;

        if (!actionType.equals(that.actionType)) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the Double.hashCode values mixed in below.
        if (Double.compare(rpm, that.rpm) != 0 || Double.compare(cost, that.cost) != 0) return false;
        // publisher may be null on either side; Objects.equals treats two nulls as equal.
        if (unitId != that.unitId || !Objects.equals(publisher, that.publisher)) return false;
        return timestamp.equals(that.timestamp);
    }

    @Override
    public int hashCode() {
        // The hash mixes in every field, as equals compares them all, so equal records hash alike.
        int result = 217 + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (actionType != null ? actionType.hashCode() : 0);
        result = 31 * result + Double.valueOf(rpm).hashCode();
        result = 31 * result + Double.valueOf(cost).hashCode();
        result = 31 * result + (publisher != null ? publisher.hashCode() : 0);
        result = 31 * result + Long.valueOf(unitId).hashCode();
        return result;
    }
}
