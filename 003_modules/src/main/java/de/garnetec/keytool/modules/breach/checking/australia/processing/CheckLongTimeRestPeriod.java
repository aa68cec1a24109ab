/*
 * Checks a fourteen-day window of activities for rest and working-time limits. checkFortnightRests
 * starts at a given activity index and walks every activity that starts inside the window. It adds
 * up working time, counts 24 hour rests and night rests, and records N65 and N15 exceptions as it
 * goes, plus an A65 breach once when working time passes 84 hours before any 24 hour rest. Only if
 * the window ends no later than the last activity does it then add A66, A67 or A68 breaches for
 * too few rests. The activity list, translation and breach and exception sets come from
 * AbstractCheckLongTimePeriod.
 */
package de.garnetec.keytool.modules.breach.checking.australia.processing;

import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.ActivityItem;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.util.ArrayList;
import java.util.TreeSet;

public class CheckLongTimeRestPeriod extends AbstractCheckLongTimePeriod{
  /**
   * 84 hours is 302400 seconds.
   */
  private long LIMIT_84_HOURS     = 84 * 3600;

  public CheckLongTimeRestPeriod(ArrayList activities, Translation translation, TreeSet breaches, TreeSet exceptions) {
    super(activities, translation, breaches, exceptions);
  }

  /**
   * Creates a checker for the given activities.
   *
   * @param    activities ArrayList containing the activities that are being processed.
   *
   */
  public CheckLongTimeRestPeriod(ArrayList activities, Translation translation) {
    super(activities, translation);
  }

  /**
   * Checks the working time and the rests within a fortnight.
   *
   * @param i index of the first activity of the fortnight
   * @param endOfLastActivity end time of last activities found
   */
  @Override
  protected void checkFortnightRests(int i, long endOfLastActivity) {
    // 14 days is 1209600 seconds, counted from the start of the activity at index i.
    long numberOfDays     = 14 * 24 * 3600; // 2 weeks
    // The caller must pass an index that exists in the list, or this get throws
    // IndexOutOfBoundsException.
    long startOf24HourPeriod   = ((ActivityItem) activities.get(i)).getStartTime();
    long endDateOf14DayCheckPeriod  = startOf24HourPeriod + numberOfDays;
    long workingHours     = 0;

    // Check consecutive rests
    long last24HourRest = 0;
    long lastNighRest = 0;
    int restOf24Hours = 0;
    boolean has24HourBreaksOnConsecutiveDays = false;
    boolean hasNightRestsOnConsecutiveDays = false;
    int nightRests = 0;

    // The 84 hour limit is reported only once
    boolean check84HoursCheck = false;

    while (i < activities.size() && ((ActivityItem) activities.get(i)).getStartTime() < endDateOf14DayCheckPeriod) {
      ActivityItem activity = (ActivityItem) activities.get(i) ;

      if (activity.isWorking()) {
        // The full duration is added, even for an activity that runs past the end of the window.
        workingHours += activity.getDuration();
      } else {
        // A 24 hour rest raises N65 and adds its rest count. Every night rest raises N15.
        if (activity.is24HourRest()) {
          restOf24Hours += activity.get24HourRestCount();

          // A rest counts as consecutive if it starts within 86400 seconds of the previous 24 hour
          // rest's start, or if it lasts 48 hours or more. For example, starts at 100000 and
          // 180000 differ by 80000, which qualifies. Because last24HourRest begins at 0, the first
          // rest qualifies only by its length or a start time of at most 86400.
          if (!has24HourBreaksOnConsecutiveDays &&
              ((activity.getStartTime() - last24HourRest) <= 24 * 3600 || activity.getDuration() >= 48 * 3600)) {
            has24HourBreaksOnConsecutiveDays = true;
          }

          last24HourRest = activity.getStartTime();

          String code = "N65";
          String description = translation.getString("EXCEPTION_N65");
          description = BreachItem.formatExceptionDescription(description, activity.getStartTime(),
                                                activity.getStartTime(), activity.getDuration(),
                                                activity.getStartTime() + activity.getDuration(),
                                                activity.getStartTime(), false);

          BreachItem breach   = new BreachItem(activity.getStartTime(), code, description);
          exceptions.add(breach);
        }

        // Set the flag indicating that there have been consecutive night rests
        ArrayList nights = activity.getNightRests();
        // Each entry must be a Long. Two night rests are consecutive only if they are exactly
        // 86400 seconds apart, for example 1000000 and 1086400.
        for (int n = 0; n < nights.size(); n++) {
          long night = ((Long) nights.get(n)).longValue();
          if (night - lastNighRest == 24 * 3600) {
            hasNightRestsOnConsecutiveDays = true;
          }
          lastNighRest = night;
        }
        nightRests += nights.size();

        // Create an N15 exception here
        if (!nights.isEmpty()) {
          String code = "N15";
          String description = translation.getString("EXCEPTION_N15");
          description = BreachItem.formatExceptionDescription(description, activity.getStartTime(),
                                                  activity.getStartTime(), activity.getDuration(),
                                                  activity.getStartTime() + activity.getDuration(),
                                                  activity.getStartTime(), false);

          BreachItem b16 = new BreachItem(activity.getStartTime(), code, description);
          exceptions.add(b16);
        }
      }

      // Check 84 hour limit
      if (workingHours > LIMIT_84_HOURS && restOf24Hours == 0 && !check84HoursCheck) {
        check84HoursCheck = true;

        long rest = workingHours - LIMIT_84_HOURS;
        // This moves back from the activity's end to the moment the limit was crossed. With 306000
        // seconds worked after an activity from 1000000 lasting 10000, rest is 3600 and the limit
        // was reached at 1006400.
        long reachedTime = activity.getStartTime() + activity.getDuration() - rest;

        String code         = "A65";
        String description  = translation.getString("BREACH_A65");
        description         = BreachItem.formatActivityDescription(
                                                        description, reachedTime, startOf24HourPeriod,
                                                        endDateOf14DayCheckPeriod, workingHours, 0L, false);

        BreachItem breach   = new BreachItem(reachedTime, code, description);
        breaches.add(breach);
      }
      i++;
    }

    // Have 14 days worth of activities been consumed?
    if (endDateOf14DayCheckPeriod <= endOfLastActivity) {
      String code = "";

      // Fewer than two 24 hour rests in the fortnight
      if (restOf24Hours < 2) {
        // Fortnight breaches are time-stamped at the window's start, not at any single activity.
        code = "A66";
        String description = translation.getString("BREACH_A66");
        description = BreachItem.formatActivityDescription(
                                          description, startOf24HourPeriod, startOf24HourPeriod,
                                          endDateOf14DayCheckPeriod, workingHours, 0L, false);
        BreachItem breach   = new BreachItem(startOf24HourPeriod, code, description);
        breaches.add(breach);
      }

      // Fewer than four night rests
      if (nightRests < 4) {
        code = "A67";
        String description = translation.getString("BREACH_A67");
        description = BreachItem.formatActivityDescription(
                                          description, startOf24HourPeriod, startOf24HourPeriod,
                                          endDateOf14DayCheckPeriod, workingHours, 0L, false);

        BreachItem breach   = new BreachItem(startOf24HourPeriod, code, description);
        breaches.add(breach);
      }

      // No night rests on consecutive days
      if (!hasNightRestsOnConsecutiveDays) {
        code = "A68";
        String description = translation.getString("BREACH_A68");
        description = BreachItem.formatActivityDescription(
                                          description, startOf24HourPeriod, startOf24HourPeriod,
                                          endDateOf14DayCheckPeriod, workingHours, 0L, false);

        BreachItem breach   = new BreachItem(startOf24HourPeriod, code, description);
        breaches.add(breach);
      }
    }
  }
}
