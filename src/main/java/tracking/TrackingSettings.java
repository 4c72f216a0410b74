/*
 * Mutable holder for three tracking settings with no checks: the ints start at 0 and the end time
 * at null until they are set.
 */
package tracking;

public class TrackingSettings {
    private int trackingInterval;
    private String trackingEndTime;
    /**
     * An int rather than a boolean; nothing here limits it to particular values.
     */
    private int allowTracking;

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public String getTrackingEndTime() {
        return trackingEndTime;
    }

    public void setTrackingEndTime(String trackingEndTime) {
        this.trackingEndTime = trackingEndTime;
    }

    public int getAllowTracking() {
        return allowTracking;
    }

    public void setAllowTracking(int allowTracking) {
        this.allowTracking = allowTracking;
    }
}
