/*
 * Scans activities from a starting index in one-day steps and reports working-time breaches over
 * the following 14 and 7 days. Per-day working time is summed into a 14-day total, while a
 * separate 7-day total adds night time and each day's time beyond 12 hours. For each total, the
 * moment it first passes its limit is recorded, and breaches go into the inherited breach list,
 * with descriptions taken from the inherited translation.
 */
package de.garnetec.keytool.modules.breach.checking.australia.processing;

import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.ActivityItem;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * check long working time within 14 day and 7 day periods
 * 
 */
public class CheckLongTimeWorkingPeriod extends AbstractCheckLongTimePeriod {

    /**
     * create the item
     * 
     * @param activities
     *            list of activities
     * @param translation
     *            translation
     * @param breachList
     *            breach list to fill
     * @param exceptionList
     *            exception list to look at
     */
    public CheckLongTimeWorkingPeriod(ArrayList activities, Translation translation, TreeSet breachList,
            TreeSet exceptionList) {
        super(activities, translation, breachList, exceptionList);
    }

    /**
     * create the item without lists
     * 
     * @param activities
     *            list of activities
     * @param translation
     *            translation
     */
    public CheckLongTimeWorkingPeriod(ArrayList activities, Translation translation) {
        super(activities, translation);
    }

    /**
     * All times are UTC seconds. The 7-day window holds the first 604800 s and the 14-day window
     * twice that, both counted from the start of the activity at idxActivity.
     */
    @Override
    protected void checkWorkingPeriod(int idxActivity, long endOfLastActivity) {
        int i = idxActivity;
        long startOf24HourPeriod = ((ActivityItem) activities.get(i)).getUtcStartTime();
        long endOf24HourPeriod = startOf24HourPeriod + 86400L;

        long endDateOf7DayCheckPeriod = startOf24HourPeriod + 604800L;
        long endDateOf14DayCheckPeriod = endDateOf7DayCheckPeriod + 604800L;

        long workingHours = 0;
        long workingDayHours = 0;
        long reachedTime14Days = 0;
        long reachedTime7Days = 0;
        long nightLongHour = 0;
        long duration = 0;

        // Stops when the activities run out or the current day starts at or after the end of the
        // 14-day window.
        while (i < activities.size() && startOf24HourPeriod < endDateOf14DayCheckPeriod) {
            ActivityItem activityItem = (ActivityItem) activities.get(i);

            // Adds only the part of this activity that falls before the current day's end.
            workingDayHours += activityItem.isWorking() ? activityItem.getWorkingTimeUntil(endOf24HourPeriod) : 0;

            // Night time is collected only inside the 7-day window and only until the 36-hour mark
            // has been found.
            if (startOf24HourPeriod < endDateOf7DayCheckPeriod && reachedTime7Days == 0) {
                nightLongHour += activityItem.getNightTimeUntil(endOf24HourPeriod);
            }

            // An activity that reaches the day's end closes that day, so its summed time joins the
            // 14-day total.
            if (activityItem.getUtcEndTime() >= endOf24HourPeriod) {
                duration = activityItem.isWorking() ? activityItem.getWorkingTimeUntil(endOf24HourPeriod) : 0;
                workingHours += workingDayHours;

                if (workingHours > 518400L && reachedTime14Days == 0) {
                    long rest = workingHours - 518400L;

                    // Finds when 144 hours were passed by stepping back the overshoot. Example: a
                    // total of 520000 s gives rest 1600, so the mark is this activity's start plus
                    // its in-day time minus 1600.
                    reachedTime14Days = activityItem.getUtcStartTime() + duration - rest;
                }

                if (startOf24HourPeriod < endDateOf7DayCheckPeriod) {
                    // add the working time of the day exceeding 12 hours
                    nightLongHour += workingDayHours > 43200L
                            ? workingDayHours - 43200L : 0;

                    if (nightLongHour > 129600L && reachedTime7Days == 0) {
                        long rest = nightLongHour - 129600L;

                        reachedTime7Days = activityItem.getUtcStartTime() + activityItem.getDuration() - rest;
                    }
                }

                // Moves the day start forward in whole days until it passes this activity's end,
                // so an activity that spans several days cannot open a new day in the middle of
                // itself.
                while (startOf24HourPeriod < activityItem.getUtcEndTime()) {
                    startOf24HourPeriod += 86400L;
                }

                // Carries the part of this activity after the closed day into the next day's sum,
                // because i++ skips the activity afterwards.
                workingDayHours = activityItem.isWorking() ? activityItem.getDuration() - duration : 0;

                endOf24HourPeriod = startOf24HourPeriod + 86400L;
            }

            i++;
        }

        // A breach is reported only if the data runs past the end of the window, so a window that
        // is only partly covered is never reported.
        if ((endDateOf14DayCheckPeriod <= endOfLastActivity)
                && (workingHours > 518400L)) {
            String breachCode = "A43";
            String description = translation.getString("BREACH_" + breachCode);

            // more than 144 working hours within 14 days
            description = BreachItem.formatActivityDescription(description, reachedTime14Days,
                    ((ActivityItem) activities.get(idxActivity)).getUtcStartTime(), endDateOf14DayCheckPeriod,
                    workingHours, 0, false);

            BreachItem breachItem = new BreachItem(reachedTime14Days, breachCode, description);

            breachList.add(breachItem);
        }

        if ((endDateOf7DayCheckPeriod <= endOfLastActivity)
                && (nightLongHour > 129600L)) {
            String breachCode = "A45";
            String description = translation.getString("BREACH_" + breachCode);

            // more than 36 hours within 7 days
            description = BreachItem.formatActivityDescription(description, reachedTime7Days,
                    ((ActivityItem) activities.get(idxActivity)).getUtcStartTime(), endDateOf7DayCheckPeriod,
                    nightLongHour, 0, false);

            BreachItem breachItem = new BreachItem(reachedTime7Days, breachCode, description);

            breachList.add(breachItem);
        }
    }
}
