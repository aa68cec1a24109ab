/*
 * Holds one breach record (code, texts, UTC breach time in seconds, fault type, index) and orders
 * such records for sorting. It also supplies static helpers that fill % markers in message
 * templates with durations and localized date-times. compareTo chains short description, breach
 * time, fault type, code and index, and flips the result when setAscending has cleared the item's
 * flag. equals and hashCode cover every field, including a creation time that each constructor
 * offsets randomly. toString yields a tab-separated UTC line only while extended is set, and the
 * formatting helpers delegate down to formatActivityTemplate or formatDurationHms, which do the
 * replacing.
 */
package de.garnetec.keytool.modules.breach.checking.common;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Information about a breach
 */
public class BreachItem implements Comparable {

  /** Whether toString returns the full line. */
  boolean extended = true;

  /** Code of the breach. */
  private String code = "";

  /** Title of the event. */
  private String title = "";

  /** Short description of the event. */
  private String shortDescription = "";

  /** Extended description of the event. */
  private String description = "";

  /** Breach time that the event occurred. */
  private long utcBreachTime = 0L;

  /** Sort order (true / false). */
  private boolean ascending = true;

  /** Index, used as last sort criterion. */
  int index = 0;

  /** Creation time plus a random offset, distinguishes otherwise equal items. */
  private long creationTime = System.currentTimeMillis();

  /**
   * Leaves title and shortDescription empty, so two items built this way compare equal on the
   * short description and are ordered by breach time first.
   */
  public BreachItem(int idx, long utcBreachTime, String code, String description, int eventFaultType) {
    this.code = code;
    this.description = description;
    this.title = "";
    this.shortDescription = "";
    this.utcBreachTime = utcBreachTime;
    this.eventFaultType = eventFaultType;
    this.index = idx;
    // Field initializers run before the constructor body, so creationTime already holds the
    // current milliseconds here; Math.random()*1000 cast to int adds 0 to 999, so items created in
    // the same millisecond usually still differ in equals and hashCode.
    this.creationTime = creationTime + (int)(Math.random()*1000);
  }

  
  public BreachItem(long utcBreachTime, String code, String title, String shortdescription, String description) {
    //idx = 0, eventFaultType = 0
    this(0, utcBreachTime, code, title, shortdescription, description, 0);
  }
  
  /**
   * Delegates to the five-argument constructor, so title and short description end up empty.
   */
  public BreachItem(long utcBreachTime, String code, String description) {
    //idx = 0, eventFaultType = 0
    this(0, utcBreachTime, code, description, 0);
  }

  /**
   * Strings are stored as given, including null; a null shortDescription on either side makes
   * compareTo go straight to the breach time.
   */
  public BreachItem(int idx, long utcBreachTime, String code, String title, String shortdescription, String description,
      int eventFaultType) {
    this.code = code;
    this.description = description;
    this.title = title;
    this.shortDescription = shortdescription;
    this.utcBreachTime = utcBreachTime;
    this.eventFaultType = eventFaultType;
    this.index = idx;
    this.creationTime = creationTime + (int)(Math.random()*1000);
  }
  
  
  
  /**
   * Only the flag of the item whose compareTo is called decides the direction, so all items in one
   * list need the same setting for a consistent sort.
   */
  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  public String getCode() {
    return this.code;
  }

  public String getDescription() {
    return this.description;
  }

  public long getUtcBreachTime() {
    return this.utcBreachTime;
  }

  /**
   * Declared after the methods but, like every field initializer, set to 0 before any constructor
   * body assigns the real value.
   */
  private int eventFaultType = 0;

  /**
   * Widens the stored int to long.
   */
  public long getEventFaultType() {
    return this.eventFaultType;
  }


  @Override
  public int compareTo(Object obj) {
    // The cast throws ClassCastException when obj is not a BreachItem; a null obj fails with
    // NullPointerException at the first access of its fields.
    BreachItem item = (BreachItem)obj;

    int retVal = 0;

    // take short description for comparison, if available
    if ((shortDescription != null) && (item.shortDescription != null)) {
      retVal = this.shortDescription.compareTo(item.shortDescription);
    }

    if (retVal == 0) {
      // The long difference is reduced to -1, 0 or 1 through signum; e.g. times 100 and 40 give
      // 60, signum 1, so the later breach sorts after the earlier one.
      if (utcBreachTime-item.utcBreachTime != 0) {
        retVal = (int)Math.signum(utcBreachTime-item.utcBreachTime);
      }

      if (retVal == 0) {
        // compare the event fault type
        if (eventFaultType-item.eventFaultType != 0) {
          // Same sign reduction for the fault type, e.g. 3 against 7 gives -4 and then -1.
          retVal = (int)Math.signum(eventFaultType-item.eventFaultType);
        }


        if (retVal == 0) {
          // Last tie breakers are the code in String order, then the index, e.g. equal codes with
          // index 2 against 5 give -1.
          retVal = this.code.compareTo(item.code);
          if ((retVal == 0) && (index-item.index != 0)) {
            retVal = (int)Math.signum(index-item.index);
          }

        }

      }
    }

    // The negation covers the whole chain; e.g. short descriptions "a" and "b" give a negative
    // value when ascending and a positive one when descending, so "b" comes first.
    if (!this.ascending) {
      retVal = -retVal;
    }
    return retVal;
  }


  /**
   * Mixes every field that equals compares, using the multiplier 31; booleans map to 1231 or 1237,
   * and longs fold their high 32 bits into the low ones with XOR before the int cast. Because
   * creationTime is included, separately built items with identical data normally hash
   * differently.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (ascending ? 1231 : 1237);
    result = prime * result + ((code == null) ? 0 : code.hashCode());
    result = prime * result + (int)(creationTime ^ (creationTime >>> 32));
    result = prime * result + ((description == null) ? 0 : description.hashCode());
    result = prime * result + eventFaultType;
    result = prime * result + (extended ? 1231 : 1237);
    result = prime * result + index;
    result = prime * result + ((shortDescription == null) ? 0 : shortDescription.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    result = prime * result + (int)(utcBreachTime ^ (utcBreachTime >>> 32));
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match, so a subclass instance is never equal to a plain BreachItem.
    if (getClass() != obj.getClass()) {
      return false;
    }
    BreachItem other = (BreachItem)obj;
    if (ascending != other.ascending) {
      return false;
    }
    // Null-aware text check: two nulls count as equal, null against a value does not.
    if (code == null) {
      if (other.code != null) {
        return false;
      }
    }
    else if (!code.equals(other.code)) {
      return false;
    }
    // Includes the randomized creation time, so two items built from the same arguments are
    // usually unequal.
    if (creationTime != other.creationTime) {
      return false;
    }
    if (description == null) {
      if (other.description != null) {
        return false;
      }
    }
    else if (!description.equals(other.description)) {
      return false;
    }
    if (eventFaultType != other.eventFaultType) {
      return false;
    }
    if (extended != other.extended) {
      return false;
    }
    if (index != other.index) {
      return false;
    }
    if (shortDescription == null) {
      if (other.shortDescription != null) {
        return false;
      }
    }
    else if (!shortDescription.equals(other.shortDescription)) {
      return false;
    }
    if (title == null) {
      if (other.title != null) {
        return false;
      }
    }
    else if (!title.equals(other.title)) {
      return false;
    }
    if (utcBreachTime != other.utcBreachTime) {
      return false;
    }
    return true;
  }

  public void setExtended(boolean extended) {
    this.extended = extended;
  }
  

  @Override
  public String toString() {

    if (extended) {
      // A new formatter per call, with medium date and time styles in the default locale; the zone
      // is set to UTC so the text does not shift with the host's zone.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
      df.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
      // utcBreachTime is in seconds and Date expects milliseconds, hence the factor 1000; e.g. 90
      // seconds becomes 90000 ms. Null text fields appear as the word null.
      return df.format(new Date(utcBreachTime * 1000L)) + "\t" + code + "\t" + title + "\t" + shortDescription + "\t" + description;
    }
    else {
      // Non-extended items render as an empty string.
      return "";
    }
  }


  /**
   * format item
   * 
   * @param descr
   *          description with % marker that are replaced in this procedure
   * @param duration_Perc1
   *          in seconds
   * @param utcStartOfActivity_Perc4_5
   *          UTC time in seconds
   * @param utcEndOfActivity_Perc6_7
   *          UTC time in seconds
   */
  public final static String formatActivityPeriod(String descr, long duration_Perc1, long utcStartOfActivity_Perc4_5,
      long utcEndOfActivity_Perc6_7, long activityDuration_Perc8, long cumulativePeriod_Perc9, boolean displaySeconds) {

    // write date in locale format
    DateWrapper dateWrapperStart = new DateWrapper(new Date(utcStartOfActivity_Perc4_5 * 1000L), 8,
        Locale.getDefault());
    DateWrapper dateWrapperEnd = new DateWrapper(new Date(utcEndOfActivity_Perc6_7 * 1000L), 8,
        Locale.getDefault());

    // displaySeconds selects wrapper style value 10 instead of 8 for both the start and the end
    // date.
    if (displaySeconds) {
      dateWrapperStart = new DateWrapper(new Date(utcStartOfActivity_Perc4_5 * 1000L), 10,
          Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(utcEndOfActivity_Perc6_7 * 1000L), 10,
          Locale.getDefault());
    }
    else {
      dateWrapperStart = new DateWrapper(new Date(utcStartOfActivity_Perc4_5 * 1000L), 8,
          Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(utcEndOfActivity_Perc6_7 * 1000L), 8,
          Locale.getDefault());
    }

    String retVal = descr;
    // Only markers %1, %4, %6, %8 and %9 are replaced, and the durations always use hours and
    // minutes without seconds, whatever displaySeconds says. String.replace substitutes every
    // literal occurrence.
    retVal = retVal.replace("%1", formatDuration(duration_Perc1));
    retVal = retVal.replace("%4", dateWrapperStart.toString());
    retVal = retVal.replace("%6", dateWrapperEnd.toString());
    retVal = retVal.replace("%8", formatDuration(activityDuration_Perc8));
    retVal = retVal.replace("%9", formatDuration(cumulativePeriod_Perc9));
    return retVal;
  }

  /**
   * Format an activity period
   */
  public final static String formatActivityPlain(String descr, long duration_Perc1, long utcStartOfActivity_Perc2,
      long utcEndOfActivity_Perc3, String text_Perc4, String typ_Perc5, String text_Perc6) {
    // Fixed to no seconds; passes through formatActivity and formatActivityWithTexts to
    // formatActivityTemplate, which receives empty texts for markers %7 to %D.
    return formatActivity(descr, duration_Perc1, utcStartOfActivity_Perc2, utcEndOfActivity_Perc3, text_Perc4, typ_Perc5, text_Perc6,
        false);
  }
  public final static String formatActivity(String descr, long duration_Perc1, long utcStartOfActivity_Perc2,
      long utcEndOfActivity_Perc3, String text_Perc4, String typ_Perc5, String text_Perc6, boolean displaySeconds) {
   // Passes an empty seventh text, so any %7 in descr is removed.
   return formatActivityWithTexts(descr, duration_Perc1, utcStartOfActivity_Perc2,
        utcEndOfActivity_Perc3, text_Perc4, typ_Perc5, text_Perc6, "", displaySeconds);
  }

  public final static String formatActivityTemplate(String descr, long duration_Perc1, long utcStartOfActivity_Perc2,
      long utcEndOfActivity_Perc3, String text_Perc4, String typ_Perc5, String text_Perc6, String text_Perc7, String text_Perc8, 
      String text_Perc9, String text_Perc10, String text_Perc11, String text_Perc12, String text_Perc13, boolean displaySeconds) {

    // write date in locale format
    DateWrapper dateWrapperStart;
    DateWrapper dateWrapperEnd;

    if (displaySeconds) {
      dateWrapperStart = new DateWrapper(new Date(utcStartOfActivity_Perc2 * 1000L), 10,
          Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(utcEndOfActivity_Perc3 * 1000L), 10,  
          Locale.getDefault());
    }
    else {
      dateWrapperStart = new DateWrapper(new Date(utcStartOfActivity_Perc2 * 1000L), 8,
          Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(utcEndOfActivity_Perc3 * 1000L), 8,  
          Locale.getDefault());
    }
    
    // Replacements run in sequence, so a marker inside an earlier substituted text, e.g. %5 within
    // text_Perc4, is itself replaced by a later step.
    String retVal = descr;
    // Unlike formatDuration, this duration honors displaySeconds, e.g. 3725 seconds gives 01:02:05
    // with seconds and 01:02 without. Every text argument has to be non-null, since String.replace
    // rejects a null replacement with NullPointerException.
    retVal = retVal.replace("%1", formatDurationHms(duration_Perc1, displaySeconds));
    retVal = retVal.replace("%2", dateWrapperStart.toString());
    retVal = retVal.replace("%3", dateWrapperEnd.toString());
    retVal = retVal.replace("%4", text_Perc4);
    retVal = retVal.replace("%5", typ_Perc5);
    retVal = retVal.replace("%6", text_Perc6);
    retVal = retVal.replace("%7", text_Perc7);
    retVal = retVal.replace("%8", text_Perc8);
    retVal = retVal.replace("%9", text_Perc9);
    // Texts 10 to 13 use the letters %A to %D; a marker such as %10 would already have been
    // rewritten by the %1 step into the duration followed by 0.
    retVal = retVal.replace("%A", text_Perc10);
    retVal = retVal.replace("%B", text_Perc11);
    retVal = retVal.replace("%C", text_Perc12);
    retVal = retVal.replace("%D", text_Perc13);
    
    return retVal;
  }
  public final static String formatActivityWithTexts(String descr, long duration_Perc1, long utcStartOfActivity_Perc2,
      long utcEndOfActivity_Perc3, String text_Perc4, String typ_Perc5, String text_Perc6, String text_Perc7, boolean displaySeconds) {
    // Fills markers %8 to %D with empty strings, which deletes them from descr.
    return formatActivityTemplate(descr, duration_Perc1, utcStartOfActivity_Perc2, utcEndOfActivity_Perc3, text_Perc4, typ_Perc5, text_Perc6, text_Perc7, "", "", "", "", "", "", displaySeconds);
  }
  
  /**
  * format an overspeeding period
  * @param descr
  * @param startOfOverspeeding
  * @param endOfOverspeeding
  * @param durationOfOverspeeding
  * @param vrn 
  */
  public final static String formatOverspeedingPlain(String descr, long startOfOverspeeding, long endOfOverspeeding, long durationOfOverspeeding, String vrn) {
   // Fixed to no seconds.
   return formatOverspeeding(descr, startOfOverspeeding, endOfOverspeeding, durationOfOverspeeding, vrn, false);
  }
  
  public final static String formatOverspeeding(String descr, long startOfOverspeeding, long endOfOverspeeding, long durationOfOverspeeding, String vrn, boolean displaySeconds) {

    // write date in locale format
    DateWrapper dateWrapperStart;
    DateWrapper dateWrapperEnd;
    
    if (displaySeconds) {
      dateWrapperStart = new DateWrapper(new Date(startOfOverspeeding * 1000L), 10, Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(endOfOverspeeding * 1000L), 10, Locale.getDefault());
    }
    else {
      dateWrapperStart = new DateWrapper(new Date(startOfOverspeeding * 1000L), 8, Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(endOfOverspeeding * 1000L), 8, Locale.getDefault());
    }

    
    // Marker layout differs from the activity helpers: %1 start, %2 end, %3 duration, %4 vrn,
    // which must be non-null for String.replace.
    String retVal = descr;
    retVal = retVal.replace("%1", dateWrapperStart.toString());
    retVal = retVal.replace("%2", dateWrapperEnd.toString());
    retVal = retVal.replace("%3", formatDurationHms(durationOfOverspeeding, displaySeconds));
    retVal = retVal.replace("%4", vrn);
    return retVal;
  }


  /**
   * Format two periods (start time and end time)
   * @param descr
   * @param duration_Perc1
   * @param utc_Perc3_4
   * @param duration_Perc5
   * @param utc_Perc6_7
   * @param utc_Perc8_9
   * @param displaySeconds
   */
  public final static String formatPeriods(String descr, long duration_Perc1, long utc_Perc3_4, long duration_Perc5,
      long utc_Perc6_7, long utc_Perc8_9, boolean displaySeconds) {

    // write date in locale format
    DateWrapper dateWrapperStart;
    DateWrapper dateWrapperEnd;
    DateWrapper dateWrapperEnd1;

    
    if (displaySeconds) {
      dateWrapperStart = new DateWrapper(new Date(utc_Perc3_4 * 1000L), 10, Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(utc_Perc6_7 * 1000L), 10, Locale.getDefault());
      dateWrapperEnd1 = new DateWrapper(new Date(utc_Perc8_9 * 1000L), 10, Locale.getDefault());
    }
    else {
      dateWrapperStart = new DateWrapper(new Date(utc_Perc3_4 * 1000L), 8, Locale.getDefault());
      dateWrapperEnd = new DateWrapper(new Date(utc_Perc6_7 * 1000L), 8, Locale.getDefault());
      dateWrapperEnd1 = new DateWrapper(new Date(utc_Perc8_9 * 1000L), 10, Locale.getDefault());
    }

    
    // Markers %1 and %5 take durations formatted without seconds, while %3, %6 and %8 take the
    // three dates; %2, %4, %7 and %9 are left as they are.
    String retVal = descr;
    retVal = retVal.replace("%1", formatDuration(duration_Perc1));
    retVal = retVal.replace("%3", dateWrapperStart.toString());
    retVal = retVal.replace("%5", formatDuration(duration_Perc5));
    retVal = retVal.replace("%6", dateWrapperEnd.toString());
    retVal = retVal.replace("%8", dateWrapperEnd1.toString());
    return retVal;
  }

  /**
   * formats a duration time
   * @param duration in seconds
   */
  public static String formatDuration(long duration) {
    // Always hours and minutes only, e.g. 3725 seconds gives 01:02.
    return formatDurationHms(duration, false);
  }

  
  /**
   * formats a duration time
   * @param duration in seconds
   */
  private static String formatDurationHms(long duration, boolean displaySeconds) {
    // The pattern 00 pads to at least two digits but never truncates, so 90000 seconds gives
    // 25:00; hours do not wrap at a day.
    NumberFormat nf = new DecimalFormat("00");         

    long lDuration = duration;
    String retVal = "";
    // The sign is removed once and printed as a prefix, so all parts are computed on the
    // magnitude; e.g. -90 gives -00:01, or -00:01:30 with seconds.
    if (lDuration < 0) {
      retVal = "-";
      lDuration = Math.abs(lDuration);
    }
    
    long durationHour = lDuration/3600;
    // Integer division drops partial units: the minutes are the remainder after whole hours,
    // divided by 60.
    long durationMinute = (lDuration-3600*durationHour)/60;
    retVal += nf.format(durationHour) + ":" + nf.format(durationMinute);
    if (displaySeconds) {
      // Seconds are what is left after whole hours and minutes, e.g. 3725 - 3600 - 120 = 5.
      long durationSeconds = lDuration-3600*durationHour - durationMinute*60;
      retVal+= ":" + nf.format(durationSeconds);
    }
    return retVal;
  }

  
  public String getTitle() {
    return title;
  }

  public String getShortDescription() {
    return shortDescription;
  }
}
