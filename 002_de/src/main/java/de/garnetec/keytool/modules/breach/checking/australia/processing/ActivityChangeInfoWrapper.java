package de.garnetec.keytool.modules.breach.checking.australia.processing;

import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;

/**
 * Instances are ordered by timestamp only, so two wrappers with equal timestamps compare as equal
 * and a TreeSet keeps only one of them.
 */
class ActivityChangeInfoWrapper implements Comparable {
    public long duration;
    public ActivityChangeInfoIf activityChangeInfo;
    public long timestamp; // sort key
    public String label;

    @Override
    public int compareTo(Object o) {
        Long time1 = new Long(this.timestamp);
        Long time2 = new Long(((ActivityChangeInfoWrapper)o).timestamp);
        return time1.compareTo(time2);
    }
}
