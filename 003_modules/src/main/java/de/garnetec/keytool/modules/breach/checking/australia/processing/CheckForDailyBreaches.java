package de.garnetec.keytool.modules.breach.checking.australia.processing;

import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.ActivityItem;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Runs the daily checks over one list of activities: the working windows, the 14 hour limit, split
 * rests and the daily rest. Results go into the breach and exception sets.
 */
public class CheckForDailyBreaches {
  private static final long SIX_HOURS           = 6  * 3600;                // 21600
  private static final long EIGHT_HALF_HOURS    = 8  * 3600 + 30 * 60;      // 30600
  private static final long ELEVEN_HOURS        = 11  * 3600 ;              // 39600
  private static final long FOURTEEN_HOURS      = 14 * 3600 ;               // 50400
  private static final long SEVENTEEN_HOURS     = 17 * 3600;                // 61200
  private static final long FIFTEEN_MINUTES     = 15 * 60;                  // 900
  private static final long THIRTY_MINUTES      = 30 * 60;                  // 1800
  private static final long ONE_HOUR            = 3600;                     // 3600
  private static final long SEVEN_HOURS         = 7  * 3600;                // 25200

  /**
   * Each flag keeps a working-window limit from being reported more than once. A break or an end
   * of shift in checkBreaches resets them, and each new 24 hour period resets the 14 hour flag.
   */
  private boolean sixHourFlagged        = false;
  private boolean eightHalfHourFlagged  = false;
  private boolean elevenHourFlagged     = false;
  private boolean fourteenHourFlagged   = false;
  private boolean shiftFlagReset        = false;
  ArrayList activities                  = new ArrayList();
  Translation translation;
  /**
   * Sets created here use natural ordering, so BreachItem must be Comparable. An item that
   * compares equal to one already present is not added.
   */
  TreeSet breaches                      = new TreeSet();
  TreeSet exceptions                    = new TreeSet();

  /**
   * Shares the caller's sets, so results from several checkers collect in one place. getBreaches
   * and getExceptions return these same sets.
   */
  public CheckForDailyBreaches(ArrayList activities2, Translation translation, TreeSet breaches, TreeSet exceptions) {
    this.activities   = activities2;
    this.translation  = translation;
    this.breaches     = breaches;
    this.exceptions   = exceptions;
  }

  /**
   * Creates a checker that collects breaches and exceptions in its own lists.
   *
   * @param    activities2 ArrayList containing the activities that are being processed.
   *
   */
  public CheckForDailyBreaches(ArrayList activities2, Translation translation) {
    this.activities   = activities2;
    this.translation  = translation;
  }

  public void checkBreaches() {
    // Handle no activities
    if (activities.size() <= 0 ) return;

    // Skip out of card activities
    int i = 0;
    // The loop has an empty body and only advances i past the leading out-of-card activities. If
    // every activity is out of card, no window is checked, and the later checks each return early.
    for (i=0; i < activities.size() && ((ActivityItem) activities.get(i)).isOutOfCard(); i++);

    boolean calculateWorkingTime = true;

    for (; i < activities.size(); i++) {
      if (calculateWorkingTime) {
        ActivityItem activity  = (ActivityItem) activities.get(i);
        checkWorkingWindow(activity.getStartTime(), i, breaches);
        calculateWorkingTime = false;
      } else {
        ActivityItem activity  = (ActivityItem) activities.get(i);
        if (activity.isEndOfShift()) {
          calculateWorkingTime = true;
          sixHourFlagged        = false;
          eightHalfHourFlagged  = false;
          elevenHourFlagged     = false;
          fourteenHourFlagged   = false;
          shiftFlagReset        = false;
          // The loop's own increment moves to the first activity after the end of shift, where the
          // next window starts.
        } else if (activity.isBreak()) {
          calculateWorkingTime = true;

          // Flag determine valuation of working window needs to be reset
          sixHourFlagged        = false;
          eightHalfHourFlagged  = false;
          elevenHourFlagged     = false;
          fourteenHourFlagged   = false;
          shiftFlagReset        = false;
        }
      }
    }
    // Check for a long working day
    checkWorkingTimeLimit(activities, breaches, exceptions);

    // Check to see if rests have been split
    checkSplitRests(activities, breaches, exceptions);

    // Now check whether a reduced daily rest has been taken
    checkDailyRest(activities, breaches, exceptions);
  }

  /**
   * The working time within a 24 hour period from the start of a shift must not
   * exceed 14 hours.
   */
  private void checkWorkingTimeLimit(ArrayList activities2, TreeSet breaches2, TreeSet exceptions2) {
    // Skip out of card activities
    int i = 0;
    for (i=0; i < activities.size() && ((ActivityItem) activities.get(i)).isOutOfCard(); i++);

    if (i == activities.size())  return;

    // 24 hour period from which to start check from
    long origin = ((ActivityItem) activities.get(i)).getStartTime();
    // The 24 hour period, 86400 s, runs from the start of the first on-card activity.
    long endOf24HourPeriod = origin + 24 * 3600;

    // These variables are used to calculate exceptions and breaches
    long workingTime            = 0;
    long duration               = 0;
    long workStart              = 0;
    int idx12_07                = i;

    while (i < activities.size()) {
      ActivityItem activity  = (ActivityItem) activities.get(i);

      // Only working activities count towards the working time
      if (activity.isWorking()) {
        duration = activity.getDurationUntil(endOf24HourPeriod);
        workStart = activity.getStartTime();
        workingTime += duration;
      }

      // Has the 24 hour period been exceeded
      if (activity.getEndTime() >= endOf24HourPeriod) {

        if (workingTime > FOURTEEN_HOURS && !fourteenHourFlagged) {
          long rest = workingTime - FOURTEEN_HOURS;
          // Example: the last working activity starts at 1000 and lasts 3600, with workingTime
          // 51000 (14h10m). Then rest is 600 and reachedTime is 4000, the moment the total passed
          // 14 hours.
          long reachedTime = workStart + duration - rest;

          String code         = "A27";
          String description  = translation.getString("BREACH_A27");
          description = BreachItem.formatActivityDescription(description, reachedTime, origin, endOf24HourPeriod, workingTime, 0L, false);

          BreachItem breach   = new BreachItem(reachedTime, code, description);
          breaches.add(breach);

          // Flag this time limit as being breached for the working window period
          fourteenHourFlagged = true;
        }

        // Find the end of the current shift
        for (i = idx12_07; i < activities.size() && !((ActivityItem) activities.get(i)).isEndOfShift(); i++);

        // Reset Origin and end of 24 hour period
        idx12_07       = i + 1;
        workingTime     = 0;
        fourteenHourFlagged = false;

        // If nothing follows the end of shift, there is no further period to check.
        if (i + 1 < activities.size()) {
          origin = ((ActivityItem) activities.get(i + 1)).getStartTime();
          endOf24HourPeriod = origin + 24 * 3600;

          // This only prints the new origin in UTC to standard output and does not affect the
          // results.
          DateFormat df = SimpleDateFormat.getDateTimeInstance();
          df.setTimeZone(TimeZone.getTimeZone("UTC"));
          String date = df.format(new Date(origin * 1000));
          System.out.println(date);
        } else break;
      }
      // After a reset, i points at the end of shift, so this moves to the first activity of the
      // new period.
      i++;
    }
  }

  /**
   * Checks that a rest of at least 7 hours is taken within each 24 hour period.
   */
  private void checkDailyRest(ArrayList activities2, TreeSet breaches2, TreeSet exceptions2) {
    // Skip out of card activities
    int i = 0;
    for (i=0; i < activities.size() && ((ActivityItem) activities.get(i)).isOutOfCard(); i++);

    // Do nothing if there are no activities
    if (i == activities.size())  return;

    // 24 hour period from which to start check from
    long origin = ((ActivityItem) activities.get(i)).getStartTime();
    long endOf24HourPeriod = origin + 24 * 3600;

    ActivityItem activity;

    // These variables are used to calculate exceptions and breaches
    long restTime               = 0;
    // Makes sure a period yields at most one A06, even when several activities reach its end.
    boolean dailyRestChecked    = false;

    while (i < activities.size()) {
      activity  = (ActivityItem) activities.get(i);

      // Within the daily rest search for the biggest break
      if (activity.isOutOfCard()) {
        // This keeps the longest single out-of-card stretch, not the sum. Rests of 3h and 5h give
        // 5h, which is below 7h, so A06 is raised.
        restTime = (restTime >= activity.getDurationUntil(endOf24HourPeriod)) ?
                                  restTime : activity.getDurationUntil(endOf24HourPeriod);
      }

      // End of the 24 hour period reached while the daily rest was less than 7 hours
      if (!dailyRestChecked && activity.getEndTimeUntil(endOf24HourPeriod) >= endOf24HourPeriod
          && restTime < SEVEN_HOURS) {
        // Exempt activities do not produce a breach
        if (!activity.isExempt()) {
          // An exempt activity suppresses the breach but still marks the period as checked.
          String code         = "A06";
          String description  = translation.getString("BREACH_A06");
          description         = BreachItem.formatActivityDescription(description,
                                      endOf24HourPeriod, origin, endOf24HourPeriod, restTime, restTime, false);
          BreachItem breach    = new BreachItem(endOf24HourPeriod, code, description);
          breaches.add(breach);
        }

        // Report a missing daily rest only once per shift
        dailyRestChecked = true;
      }

      if (activity.isEndOfShift()) {
        // Reset variables for daily rest calculations
        dailyRestChecked = false;
        restTime = 0;

        // The next 24 hour period starts at the end of the shift
        origin = activity.getEndTime();
        endOf24HourPeriod = origin + 24 *3600;
      }
      i++;
    }
  }

  /**
   * Reports each split rest as an N12 exception and every further split rest as an A07 breach.
   */
  private void checkSplitRests(ArrayList activities, TreeSet breaches, TreeSet exceptions) {
    // Skip out of card activities
    int i = 0;
    for (i=0; i < activities.size() && ((ActivityItem) activities.get(i)).isOutOfCard(); i++);

    // Do nothing if there are no activities
    if (i == activities.size())  return;

    // takenCard is the first activity of the current shift; prevShiftTakenCardAuto is the first
    // activity of the shift before it.
    ActivityItem takenCard     = (ActivityItem) activities.get(i);
    ActivityItem prevShiftTakenCardAuto = takenCard;
    ActivityItem lastFirstRestTaken = null;
    ActivityItem prevSplitRest = null;

    while (i < activities.size()) {
      ActivityItem activity  = (ActivityItem) activities.get(i);

      // Look for any split rest taken by the user
      if (activity.isSplitRest()) {
        if (activity.isFirstPartOfSplitRest()) {
          lastFirstRestTaken = (ActivityItem) activities.get(i);
        } else {
          // A second part with no first part seen before it is paired with itself.
          if (lastFirstRestTaken == null)  lastFirstRestTaken = activity;

          // Write a N12 exception
          String code         = "N12";
          String description  = translation.getString("EXCEPTION_N12");

          // The reported total rest is the first part's duration plus the second part's.
          // lastFirstRestTaken is not cleared afterwards, so a later second part pairs with the
          // same first part.
          description         = BreachItem.formatExceptionDescription(description,
                                                takenCard.getStartTime(),
                                                lastFirstRestTaken.getStartTime(),
                                                ( lastFirstRestTaken.getDuration() + activity.getDuration()),
                                                activity.getEndTime(),
                                                takenCard.getStartTime(), false);

          BreachItem exception  = new BreachItem(activity.getStartTime(), code, description);
          exceptions.add(exception);

          // Write a A07 breach
          if (prevSplitRest != null) {
            code         = "A07";
            description  = translation.getString("BREACH_A07");
            description  = BreachItem.formatActivityDescription(description,
                                        takenCard.getStartTime(), prevShiftTakenCardAuto.getStartTime(), 0L, 0L,0L, false);

            BreachItem breach  = new BreachItem(activity.getStartTime(), code, description);
            breaches.add(breach);
          }

          prevSplitRest = activity;
        }
      }

      // At the end of a shift the next activity starts the next shift
      if (activity.isEndOfShift() && (i + 1 < activities.size())) {
        prevShiftTakenCardAuto = takenCard;
        takenCard              = (ActivityItem) activities.get(i + 1);
      }
      i++;
    }
  }

  /**
   * Adds up working and rest time within the 24 hour period starting at origin and
   * checks the working limits for each working activity.
   */
  private int checkWorkingWindow(long origin, int i, TreeSet breachList) {

    boolean containsLegitBreak  = false;
    long workingTime            = 0;
    long restTime               = 0;
    long duration               = 0;
    long endOf24HourPeriod      = origin + 24 * 3600;
    long largestBreak           = 0;

    // Uses <=, so an activity starting exactly at the end of the period is still included.
    for ( ; i < activities.size() && ((ActivityItem) activities.get(i)).getStartTime() <= endOf24HourPeriod; i++) {
      ActivityItem activity  = (ActivityItem) activities.get(i);
      duration = activity.getDuration();

      // Could have a long activity crossing the check boundary
      if (activity.getStartTime() + activity.getDuration() > endOf24HourPeriod) {
        // Example: an activity starting 7200 s before the end of the period and lasting 5h counts
        // only 7200 s.
        duration = endOf24HourPeriod - activity.getStartTime();
      }

      // Figure out how much break time there has been grabbing the biggest break
      if (activity.isBreak()) {
        restTime     += duration;
        largestBreak  = duration > largestBreak ?
                        duration : largestBreak;
      } else {
        // Increase work tme as we work - logic below determines if any
        // breach needs to be generated for that piece of working time
        if (activity.isWorking()) {
          workingTime += duration;

          // Limits are checked after each working activity, using the totals so far, so the first
          // activity that crosses a limit is the one reported.
          checkWorkingLimits(origin,
                             endOf24HourPeriod,
                             activity.getStartTime(), duration, workingTime, restTime,
                             largestBreak, breachList);
        }
      }
    }
    // Returns the index of the first activity after the window.
    return i;
  }

  /**
   * Checks individual working window limits and determine whether they have been breached.
   *
   * @param dayStart          The start of the working day.
   * @param dayEnd            The end of the 24 hour period.
   * @param activityStart     The start of the current working activity.
   * @param activityDuration  The duration of the current working activity.
   * @param workingTime       The working time so far.
   * @param restTime          The rest time so far.
   * @param longestBreak      The longest break so far.
   * @param breachList        The list of breaches.
   */
  private void checkWorkingLimits(long dayStart, long dayEnd, long activityStart, long activityDuration,
                                  long workingTime, long restTime,
                                  long longestBreak, TreeSet breachList) {

    // The flag is set once the limit is crossed even when enough rest was taken, so each limit is
    // judged only once per window. restTime is the total break time so far, not the longest break.
    if (workingTime > SIX_HOURS && !sixHourFlagged) {
      if (restTime < FIFTEEN_MINUTES) {
        long rest = workingTime - SIX_HOURS;
        // Example: an activity starts at 10000 and lasts 3600, with workingTime 22500 (6h15m).
        // Then rest is 900 and reachedTime is 12700, when 6 hours of work were reached.
        long reachedTime = activityStart + activityDuration - rest;
        String code         = "A35";
        String description  = translation.getString("BREACH_A35");
        description         = BreachItem.formatActivityDescription(description,
                                        reachedTime, dayStart, activityStart + activityDuration, activityDuration, restTime, false);
        BreachItem breach    = new BreachItem(reachedTime, code, description);
        breachList.add(breach);
      }
      sixHourFlagged = true;
    }

    if (workingTime > EIGHT_HALF_HOURS && !eightHalfHourFlagged) {
      if (restTime < THIRTY_MINUTES) {
        long rest = workingTime - EIGHT_HALF_HOURS;
        long reachedTime = activityStart + activityDuration - rest;
        String code         = "A36";
        String description  = translation.getString("BREACH_A36");
        description         = BreachItem.formatActivityDescription(description,
                                        reachedTime, dayStart, activityStart + activityDuration, activityDuration, restTime, false);
        BreachItem breach    = new BreachItem(reachedTime, code, description);
        breachList.add(breach);
      }
      eightHalfHourFlagged = true;
    }

    if (workingTime > ELEVEN_HOURS && !elevenHourFlagged) {
      if (restTime < ONE_HOUR) {
        long rest = workingTime - ELEVEN_HOURS;
        long reachedTime = activityStart + activityDuration - rest;

        String code         = "A37";
        String description  = translation.getString("BREACH_A37");

        description         = BreachItem.formatActivityDescription(description,
                                      reachedTime, dayStart, dayEnd, workingTime, restTime, false);

        BreachItem breach   = new BreachItem(reachedTime, code, description);
        breachList.add(breach);
      }
      elevenHourFlagged = true;
    }
  }

  /**
   * Returns the set itself, so later checks that share it keep adding to what the caller holds.
   */
  public Collection getBreaches() {
    return breaches;
  }

  public Collection getExceptions() {
    return exceptions;
  }
}
