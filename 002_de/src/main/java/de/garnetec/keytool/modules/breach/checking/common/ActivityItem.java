package de.garnetec.keytool.modules.breach.checking.common;

import java.util.ArrayList;

/**
 * One activity interval of a driver: start and end in UTC seconds and the activity type
 * (0 break/rest, 1 availability, 2 work, 3 driving), with the marks the rest analysis sets.
 */
public class ActivityItem {
	private static final long DAY = 86400L;

	private final long startTime;
	private long endTime;
	private final int activityType;
	private boolean dailyRest;
	private boolean splitRest;
	private int splitRestPart;
	private boolean breachExempt;

	public ActivityItem(long startTime, long endTime, int activityType) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.activityType = activityType;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return endTime - startTime;
	}

	/** The part of the interval before the given time, 0 if it starts later. */
	public long getDurationUntil(long time) {
		return Math.max(0, getEndTimeUntil(time) - startTime);
	}

	/** The end, but not later than the given time. */
	public long getEndTimeUntil(long time) {
		return Math.min(endTime, time);
	}

	public int getActivityType() {
		return activityType;
	}

	public boolean isBreak() {
		return activityType == 0;
	}

	public boolean isAvailability() {
		return activityType == 1;
	}

	public boolean isWork() {
		return activityType == 2;
	}

	public boolean isDriving() {
		return activityType == 3;
	}

	/** A rest that ends a shift, and whether it is the last part of a split rest. */
	public void setDailyRest(boolean dailyRest, boolean splitRest) {
		this.dailyRest = dailyRest;
		this.splitRest = splitRest;
	}

	public boolean isDailyRest() {
		return dailyRest;
	}

	public boolean isSplitRest() {
		return splitRest || splitRestPart > 0;
	}

	/** 1 marks the first part of a split rest. */
	public void setSplitRestPart(int part) {
		splitRestPart = part;
	}

	public boolean isFirstPartOfSplitRest() {
		return splitRestPart == 1;
	}

	public boolean is24HourRest() {
		return isBreak() && getDuration() >= DAY;
	}

	/** Whole 24-hour periods this rest covers. */
	public int get24HourRestCount() {
		return isBreak() ? (int) (getDuration() / DAY) : 0;
	}

	/** Work between 00:00 and 06:00 UTC of each day, counted up to the given time. */
	public long getNightWorkingTime(long until) {
		long retVal = 0;
		long end = getEndTimeUntil(until);
		if (!isWork())
			return 0;
		for (long day = startTime - startTime % DAY; day < end; day += DAY) {
			retVal += Math.max(0, Math.min(end, day + 6 * 3600) - Math.max(startTime, day));
		}
		return retVal;
	}

	/**
	 * The night rests this rest holds, each as the start of its night (22:00 UTC): a night whose
	 * 22:00 to 08:00 it covers for 7 hours, or, for a 24-hour rest with no such night, the night
	 * of its first day.
	 */
	public ArrayList getNightRests() {
		ArrayList nights = new ArrayList();
		if (!isBreak())
			return nights;
		for (long night = startTime - startTime % DAY - 2 * 3600; night < endTime; night += DAY) {
			if (Math.min(endTime, night + 10 * 3600) - Math.max(startTime, night) >= 7 * 3600)
				nights.add(Long.valueOf(night));
		}
		if (nights.isEmpty() && is24HourRest())
			nights.add(Long.valueOf(startTime - startTime % DAY + 22 * 3600));
		return nights;
	}

	/** Set for activities the regulation does not cover (out of scope). */
	public void setBreachExempt(boolean breachExempt) {
		this.breachExempt = breachExempt;
	}

	public boolean isBreachExempt() {
		return breachExempt;
	}
}
