package de.garnetec.keytool.modules.breach.checking.australia.processing;

import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.ActivityItem;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Check for breaches/compliance of working periods within 7 and 14 days
 * in the australian regulation
 */

public class CheckLongTimeWorkingPeriod extends AbstractCheckLongTimePeriod {

  public CheckLongTimeWorkingPeriod(ArrayList activities, Translation translation, TreeSet breachList, TreeSet exceptionList) {
    super(activities, translation, breachList, exceptionList);
  }

  public CheckLongTimeWorkingPeriod(ArrayList activities, Translation translation) {
    super(activities, translation);
  }


  /**
   * Checks the working time within 14 days (A43) and the long and night
   * working hours within the first 7 days (A45).
   *
   * @param idxActivity
   * @param endOfLastActivity
   */

  @Override
  protected void checkPeriod(int idxActivity, long endOfLastActivity) {
    int i = idxActivity;

    long startDateOf24HoursCheckPeriod = ((ActivityItem) activities.get(i)).getStartTime();

    // For a start at 0, the first day ends at 86400, the 7 day window at 604800 and the 14 day
    // window at 1209600.
    long endDateOf24HoursCheckPeriod = startDateOf24HoursCheckPeriod + 24*3600;
    long endDateOf7DayCheckPeriod = startDateOf24HoursCheckPeriod + ONE_WEEK_SECONDS;
    long endDateOf14DayCheckPeriod = endDateOf7DayCheckPeriod + ONE_WEEK_SECONDS;

    long workingHours = 0;
    long workingDayHours = 0;
    long reachedTime14Days = 0;
    long reachedTime7Days = 0;

    long nightLongHour = 0;
    long duration = 0;


    while (i < activities.size() && startDateOf24HoursCheckPeriod < endDateOf14DayCheckPeriod) {
      ActivityItem activityItem = (ActivityItem) activities.get(i);

      // Work is gathered per 24 hour day and only added to the 14 day total once that day ends.
      duration = (activityItem.isWork()) ? activityItem.getDurationUntil(endDateOf24HoursCheckPeriod) : 0;
      workingDayHours += duration;

      if (startDateOf24HoursCheckPeriod < endDateOf7DayCheckPeriod && reachedTime7Days == 0) {
        // Night working time is only collected in the first 7 days, and only until the 36 hour
        // limit has been reached.
        nightLongHour += activityItem.getNightWorkingTime(endDateOf24HoursCheckPeriod);
      }

      if (activityItem.getEndTime() >= endDateOf24HoursCheckPeriod) {
          // the current 24 hour period is finished, add up its working time

          workingHours += workingDayHours;

          // The 14 day limit is six days of work, which is 144 h or 518400 s.
          if ((workingHours > SIX_DAYS_SECONDS)) {

            if (reachedTime14Days == 0) {
              // This means here that we reached the limit for the first time.

              long rest = workingHours - SIX_DAYS_SECONDS;
              reachedTime14Days = activityItem.getStartTime() + duration - rest;
            }
          }

          if (startDateOf24HoursCheckPeriod < endDateOf7DayCheckPeriod) {
            // Work above 12 h in a day counts as long hours on top of the night time. For example,
            // 14 h of work in a day adds 2 h.
            nightLongHour += (workingDayHours > TWELVE_HOURS_SECONDS) ? workingDayHours - TWELVE_HOURS_SECONDS : 0;

            if (nightLongHour > THIRTY_SIX_HOURS_SECONDS && reachedTime7Days == 0) {

               // This means here that we reached the limit of 36 hours...

              long rest = nightLongHour - THIRTY_SIX_HOURS_SECONDS;
              reachedTime7Days = activityItem.getStartTime() + activityItem.getDuration() - rest;
            }
          }

          // calculate next 24 hour period and pretend that we have the first activity of the new day

          while (startDateOf24HoursCheckPeriod < activityItem.getEndTime()) {
            // The day start advances in whole days until it passes the item end, so days stay
            // aligned to the window start. An item spanning several days skips those days.
            startDateOf24HoursCheckPeriod += 24*3600;
          }

          workingDayHours = (activityItem.isWork()) ? (activityItem.getDuration() - duration) : 0;
          endDateOf24HoursCheckPeriod = startDateOf24HoursCheckPeriod + 24*3600;
      }

      i++;
    }

    if (endDateOf14DayCheckPeriod <= endOfLastActivity && workingHours > SIX_DAYS_SECONDS) {
        // only reported for a complete period

        String breachCode = "A43";
        String description = translation.getString("BREACH_A43");
        // The breach is placed at the time the 14 day limit was first passed.
        description = BreachItem.formatActivityPeriod(description, reachedTime14Days, ((ActivityItem) activities.get(idxActivity)).getStartTime(), endDateOf14DayCheckPeriod, workingHours, 0, false);
        BreachItem breachItem = new BreachItem(reachedTime14Days, breachCode, description);
        this.breaches.add(breachItem);
    }

    if (endDateOf7DayCheckPeriod <= endOfLastActivity && nightLongHour > THIRTY_SIX_HOURS_SECONDS) {
        // only reported for a complete period

        String breachCode = "A45";
        String description = translation.getString("BREACH_A45");
        description = BreachItem.formatActivityPeriod(description, reachedTime7Days, ((ActivityItem) activities.get(idxActivity)).getStartTime(), endDateOf7DayCheckPeriod, nightLongHour, 0, false);
        BreachItem breachItem = new BreachItem(reachedTime7Days, breachCode, description);
        this.breaches.add(breachItem);
    }
  }
}
