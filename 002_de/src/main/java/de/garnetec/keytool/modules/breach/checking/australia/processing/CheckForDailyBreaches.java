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
 * This class determines daily breaches, using a shift (from one rest to the next rest)
 * as reference for the checks.
 */

public class CheckForDailyBreaches {

  private static final long SIX_HOURS_SECONDS = 6*3600;
  private static final long EIGHT_HALF_HOURS_SECONDS = 8*3600+1800;
  private static final long ELEVEN_HOURS_SECONDS = 11*3600;
  private static final long FOURTEEN_HOURS_SECONDS = 14*3600;
  private static final long SEVENTEEN_HOURS_SECONDS = 17*3600;

  private static final long FIFTEEN_MINUTES_SECONDS = 15*60;
  private static final long THIRTY_MINUTES_SECONDS = 30*60;
  private static final long ONE_HOUR_SECONDS = 3600;
  private static final long SEVEN_HOURS_SECONDS = 7*3600;

  /**
   * Each flag lets a working limit be judged only the first time it is crossed, until a break
   * resets it in check(). fourteenHourLimitReached is set in checkDailyWorkingTime, and it is
   * cleared there when the next shift starts.
   */
  private boolean sixHourLimitReached = false;
  private boolean eightHalfHourLimitReached = false;
  private boolean elevenHourLimitReached = false;
  private boolean fourteenHourLimitReached = false;

  private boolean shiftFlag = false;

  ArrayList activities = new ArrayList();
  Translation translation;

  TreeSet breaches = new TreeSet();
  TreeSet exceptions = new TreeSet();

  /**
   * The sets are kept by reference, so breaches and exceptions land in the caller's collections.
   */
  public CheckForDailyBreaches(ArrayList activities, Translation translation, TreeSet breachList, TreeSet exceptionList) {
    this.activities = activities;
    this.translation = translation;
    this.breaches = breachList;
    this.exceptions = exceptionList;
  }

  public CheckForDailyBreaches(ArrayList activities, Translation translation) {
    this.activities = activities;
    this.translation = translation;
  }



  /**
   * Checks daily breaches depending on the 24 hour period starting with the
   * begin of the first working time after a rest
   */

  public void check() {
    if (this.activities.size() <= 0)
      return ;

    // skip all leading rests
    int i = 0;

    for (i = 0; i < activities.size() && ((ActivityItem) activities.get(i)).isBreak(); i++) {
      ;
    }

    boolean calculateWorkingTime = true;

    for (; i < activities.size(); i++) {

      if (calculateWorkingTime) {  // check the working limits of the 24 hour period starting here

        ActivityItem activityItem = (ActivityItem) activities.get(i);

        // A rolling 24 hour window is checked from the first item after the leading rests and
        // again after each end of shift or break. The returned index is not used.
        checkRollingPeriod(activityItem.getStartTime(), i, this.breaches);
        calculateWorkingTime = false;

      } else {

        ActivityItem activityItem = ((ActivityItem) activities.get(i));

        if (activityItem.isDailyRest()) {
            // finished working period, reset flags for maximum working limits
          calculateWorkingTime = true;
          this.sixHourLimitReached = false;
          this.eightHalfHourLimitReached = false;
          this.elevenHourLimitReached = false;
          this.fourteenHourLimitReached = false;
          this.shiftFlag = false;
        } else if (activityItem.isBreak()) {
            // break reached, reset flags for maximum working limits
          calculateWorkingTime = true;
          this.sixHourLimitReached = false;
          this.eightHalfHourLimitReached = false;
          this.elevenHourLimitReached = false;
          this.fourteenHourLimitReached = false;
          this.shiftFlag = false;
        }

      }
    }


    // check daily working time, split rests and daily rest
    checkDailyWorkingTime(this.activities, this.breaches, this.exceptions);
    // These three checks walk the whole list again on their own. checkDailyWorkingTime reads
    // fourteenHourLimitReached as the loop above left it.
    checkSplitRests(this.activities, this.breaches, this.exceptions);
    checkDailyRest(this.activities, this.breaches, this.exceptions);
  }


  /**
   * Checks the working time within 24 hours from the start of each shift (A27).
   */

  private void checkDailyWorkingTime(ArrayList activities, TreeSet breaches, TreeSet exceptions) {
    // skip all leading rests
    int i = 0;

    for (i = 0; i < activities.size() && ((ActivityItem) activities.get(i)).isBreak(); i++) {
      ;
    }

    if (i == activities.size()) {
      return ; // we may have an empty time line
    }

    // The first 24 hour window starts at the first non-rest item. Later windows start at the item
    // after each end of shift.
    long startOfWorkingDay = ((ActivityItem) activities.get(i)).getStartTime();
    long endOfWorkingDay = startOfWorkingDay + 24*3600;
    long workingTime = 0; // could have several periods which have to be accumulated...

    long duration = 0;
    long workItemStart = 0;
    int idxStartOfShift = i;


    while (i < activities.size()) {

      ActivityItem activityItem = ((ActivityItem) activities.get(i));

      if (activityItem.isWork()) {
        workItemStart = activityItem.getStartTime();
        duration = activityItem.getDurationUntil(endOfWorkingDay);
        workingTime += duration;
      }

      // Once an item reaches the window end, the total is judged and the scan moves to the end of
      // the current shift.
      if (activityItem.getEndTime() >= endOfWorkingDay) {

        // end of the 24 hour period reached, check the working time (A27)

        if (workingTime > FOURTEEN_HOURS_SECONDS && !fourteenHourLimitReached) {

          // Worked example: 15 h of work, where the last work item starts at 10:00 and counts 3 h.
          // Then rest is 1 h and reachedTime is 10:00 + 3 h - 1 h = 12:00, the moment 14 h was passed.
          long rest = workingTime - FOURTEEN_HOURS_SECONDS;
          long reachedTime = workItemStart + duration - rest;

          String breachCode = "A27";
          String description = translation.getString("BREACH_A27");
          description = BreachItem.formatActivityPeriod(description, reachedTime, startOfWorkingDay, endOfWorkingDay, workingTime, 0, false);
          BreachItem breachItem = new BreachItem(reachedTime, breachCode, description);
          this.breaches.add(breachItem);
          fourteenHourLimitReached = true;
        }

        // get last activity of this shift

        i = idxStartOfShift;
        // The search restarts at the shift start to find its end-of-shift item. If there is none,
        // i reaches the size and the outer loop ends.
        while (i < activities.size() && !((ActivityItem) activities.get(i)).isDailyRest()) {
            i++;
        }

        // The i++ at the bottom of the loop moves i onto this index, the first item of the next
        // shift.
        idxStartOfShift = i + 1;
        workingTime = 0;
        fourteenHourLimitReached = false;

        // If the end of shift is the last item, the window is left as it is and the scan ends.
        if ((i + 1) < activities.size()) {
          startOfWorkingDay = ((ActivityItem) activities.get(i + 1)).getStartTime();
          endOfWorkingDay = startOfWorkingDay + 24*3600;

          // debugging
          DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
          sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
          sdf.format(new Date(startOfWorkingDay * 1000));
        }
      }

      i++;
    }


  }

  /**
   * Checks the daily rest of each shift (A06).
   *
   * @param activities
   * @param breachList
   * @param exceptionList
   */

  private void checkDailyRest(ArrayList activities, TreeSet breachList, TreeSet exceptionList) {

    // skip all leading rests
    int i = 0;

    for (i = 0; i < activities.size() && ((ActivityItem) activities.get(i)).isBreak(); i++) {
      ;
    }

    if (i == activities.size()) {
      return ; // we may have an empty time line
    }

    // The first window starts at the first non-rest item. Later windows start at the end of each
    // end-of-shift item, not at the start of the next item as in checkDailyWorkingTime.
    long startOfWorkingDay = ((ActivityItem) activities.get(i)).getStartTime();
    long endOfWorkingDay = startOfWorkingDay + 24*3600;

    long durationOfRest = 0;
    boolean restChecked = false;

    while (i < activities.size()) {
      ActivityItem activityItem = (ActivityItem) activities.get(i);

      // collect the largest rest

      if (activityItem.isBreak()) {
        // This keeps the longest single rest, not the sum. For example, rests of 4 h and 5 h give
        // 5 h, which is still below the 7 h limit.
        durationOfRest = (durationOfRest >= activityItem.getDurationUntil(endOfWorkingDay)) ? durationOfRest : activityItem.getDurationUntil(endOfWorkingDay);
      }

      // A06 is judged at most once per shift, when an item reaches the window end. restChecked is
      // only set after a rest shorter than 7 h was found.
      if (!restChecked && activityItem.getEndTimeUntil(endOfWorkingDay) >= endOfWorkingDay) {

          // end of the 24 hour period reached, check durationOfRest
          if ((durationOfRest < SEVEN_HOURS_SECONDS)) {
               String breachCode;
               String description;
               BreachItem breachItem;

                // A breach-exempt item suppresses A06 but still marks the shift as checked.
                if (!activityItem.isBreachExempt()) {

                breachCode = "A06";
                description = translation.getString("BREACH_A06");
                description = BreachItem.formatActivityPeriod(description, endOfWorkingDay, startOfWorkingDay, endOfWorkingDay, durationOfRest, durationOfRest, false);
                breachItem = new BreachItem(endOfWorkingDay, breachCode, description);
                this.breaches.add(breachItem);
              }
            restChecked = true;
          }
      }

      if (activityItem.isDailyRest()) {
          // start a new shift
          restChecked = false;
          durationOfRest = 0;
          startOfWorkingDay = activityItem.getEndTime();
          endOfWorkingDay = startOfWorkingDay + 24*3600;
      }

      i++;
    }
  }

  /**
   * Checks splitting of the daily rest (N12, A07).
   *
   * @param activities
   * @param breachList
   * @param exceptionList
   */

  private void checkSplitRests(ArrayList activities, TreeSet breachList, TreeSet exceptionList) {

    // skip all leading rests
    int i = 0;

    for (i = 0; i < activities.size() && ((ActivityItem) activities.get(i)).isBreak(); i++) {
      ;
    }

    if (i == activities.size()) {
      return ; // we may have an empty time line
    }

    // startOfShift is the first item of the current shift. startOfPrevShift is the first item of
    // the shift before, used in the A07 text.
    ActivityItem startOfShift = (ActivityItem) activities.get(i);
    ActivityItem startOfPrevShift = startOfShift;
    ActivityItem firstPartOfSplitRest = null;
    ActivityItem prevSplitRest = null;

    while (i < activities.size()) {
      ActivityItem activityItem = ((ActivityItem) activities.get(i));

      if (activityItem.isSplitRest()) {

        if (activityItem.isFirstPartOfSplitRest()) { // remember the first part
          firstPartOfSplitRest = ((ActivityItem) activities.get(i));
        } else { // second part, the split rest is an exception

          // A second part with no recorded first part uses itself as the first part.
          firstPartOfSplitRest = (firstPartOfSplitRest == null) ? activityItem : firstPartOfSplitRest;

          String breachCode = "N12";
          String description = translation.getString("EXCEPTION_N12");
          description = BreachItem.formatPeriods(description, startOfShift.getStartTime(), firstPartOfSplitRest.getStartTime(), 
                                                                         firstPartOfSplitRest.getDuration() + activityItem.getDuration(), 
                                                                         activityItem.getEndTime(), startOfShift.getStartTime(), false);
          BreachItem breachItem = new BreachItem(activityItem.getStartTime(), breachCode, description);
          exceptionList.add(breachItem);

          // prevSplitRest is never cleared, so every split rest after the first one in the time
          // line adds an A07.
          if (prevSplitRest != null) {
            // a split rest was already taken before
            breachCode = "A07";
            description = translation.getString("BREACH_A07");
            description = BreachItem.formatActivityPeriod(description, startOfShift.getStartTime(), startOfPrevShift.getStartTime(), 0, 0, 0, false);
            breachItem = new BreachItem(activityItem.getStartTime(), breachCode, description);
            breachList.add(breachItem);
          }

          prevSplitRest = activityItem;
        }
      }

      // The shift start only moves if a next item exists, so the last shift keeps its start.
      if (activityItem.isDailyRest() && (i + 1) < activities.size()) {
        startOfPrevShift = startOfShift;
        startOfShift = (ActivityItem) activities.get(i + 1);
      }

      i++;
    }
  }

  /**
   * Checks the working limits within the 24 hour period starting at startOfWorking
   *
   * @param startOfWorking time in seconds
   * @param index of ActivityItem where searching should start
   * @param breachList
   * @return int index of ActivityItem where we stopped the search
   */

  private int checkRollingPeriod(long startOfWorking, int index, TreeSet breachList) {
    int i = index;

    boolean allChecked = false;

    long workingTime = 0;  // all working periods together
    long restTime = 0; // all rest periods together
    long duration = 0; // actual duration of the activity
    long largestBreak = 0; // the largest of all breaks

    long endOf24hPeriod = startOfWorking + 24*3600;

    // Items starting exactly at the window end are still visited, but the clipping below gives
    // them a duration of 0.
    while (i < activities.size() && ((ActivityItem) activities.get(i)).getStartTime() <= endOf24hPeriod) {
      ActivityItem activityItem = ((ActivityItem) activities.get(i));
      duration = activityItem.getDuration(); // by default

      // Worked example: if the window ends at 18:00, an item from 16:00 lasting 3 h counts only 2
      // h.
      if (activityItem.getStartTime() + activityItem.getDuration() > endOf24hPeriod) {
        duration = endOf24hPeriod - activityItem.getStartTime();
      }

      // Only breaks add to rest time here. Items that are neither break nor work are ignored.
      if (activityItem.isBreak()) {
        restTime = restTime + duration;
        largestBreak = (duration > largestBreak) ? duration : largestBreak;
      } else if (activityItem.isWork()) {

        workingTime = workingTime + duration;

        // Limits are checked after every work item with the totals so far, so a breach is placed
        // in the work item that crossed the limit.
        checkWorkingLimits(startOfWorking, endOf24hPeriod, activityItem.getStartTime(), duration, workingTime, restTime, largestBreak, breachList);
      }
      i++;
    }

    return i;
  }

  /**
   * This method checks the working limits of 6, 8.5 and 11 hours against the rest taken so far.
   *
   *
   * @param startOfWorking
   * @param endOfWorking
   * @param activityStart
   * @param duration
   * @param workingTime
   * @param restTime
   * @param largestBreak
   * @param breachList
   */

  private void checkWorkingLimits(long startOfWorking, long endOfWorking, long activityStart, long duration, long workingTime, long restTime, long largestBreak, TreeSet breachList) {
      // Each limit needs a minimum total rest before it: 15 min for 6 h, 30 min for 8.5 h and 1 h
      // for 11 h. The flag is set even without a breach.
      if ((workingTime > SIX_HOURS_SECONDS) && !this.sixHourLimitReached) {

      if (restTime < FIFTEEN_MINUTES_SECONDS) {

        // TODO this part might be wrong, discuss
        
        long rest = workingTime - SIX_HOURS_SECONDS;
        // Worked example: 6.5 h of work, where the last item starts at 13:00 and lasts 2 h. Then
        // rest is 30 min and reachedTime is 13:00 + 2 h - 30 min = 14:30.
        long reachedTime = activityStart + duration - rest;

        String breachCode = "A35";
        String description = translation.getString("BREACH_A35");
        description = BreachItem.formatActivityPeriod(description, reachedTime, startOfWorking, activityStart + duration, duration, restTime, false);
        BreachItem breachItem = new BreachItem(reachedTime, breachCode, description);
        breachList.add(breachItem);
      }

      this.sixHourLimitReached = true;
    }

    if ((workingTime > EIGHT_HALF_HOURS_SECONDS) && !this.eightHalfHourLimitReached) {

      if (restTime < THIRTY_MINUTES_SECONDS) {
        long rest = workingTime - EIGHT_HALF_HOURS_SECONDS;
        long reachedTime = activityStart + duration - rest;
        // TODO this part might be wrong, discuss

        String breachCode = "A36";
        String description = translation.getString("BREACH_A36");
        description = BreachItem.formatActivityPeriod(description, reachedTime, startOfWorking, activityStart + duration, duration, restTime, false);
        BreachItem breachItem = new BreachItem(reachedTime, breachCode, description);
        breachList.add(breachItem);
      }
      
      this.eightHalfHourLimitReached = true;
    }

    if ((workingTime > ELEVEN_HOURS_SECONDS) && !this.elevenHourLimitReached) {

      if (restTime < ONE_HOUR_SECONDS) {
        long rest = workingTime - ELEVEN_HOURS_SECONDS;
        long reachedTime = activityStart + duration - rest;

        String breachCode = "A37";
        String description = translation.getString("BREACH_A37");
        description = BreachItem.formatActivityPeriod(description, reachedTime, startOfWorking, endOfWorking, workingTime, restTime, false);
        BreachItem breachItem = new BreachItem(reachedTime, breachCode, description);
        breachList.add(breachItem);
      }

      this.elevenHourLimitReached = true;
    }

  }

  /**
   * This returns the field itself, so later checks that share the set show up here.
   */
  public Collection getBreaches() {
    return breaches;
  }

  public Collection getExceptions() {
    return exceptions;
  }
}
