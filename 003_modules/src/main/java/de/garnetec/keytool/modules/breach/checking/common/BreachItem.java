package de.garnetec.keytool.modules.breach.checking.common;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * a detected breach
 * 
 */
public class BreachItem implements Comparable {

    private String code = "";
    private String title = "";
    private String shortDescription = "";
    private String description = "";
    /**
     * Breach time is in UTC seconds. toString and the format helpers multiply it by 1000 for
     * java.util.Date.
     */
    private long utcBreachTime = 0;
    /**
     * hash of code, title, short description and description
     */
    private int hash = 0;

    /**
     * Only compareTo reads this flag, and it uses the flag of the item it is called on.
     */
    private boolean ascending = true;
    private long uniqueStamp;

    /**
     * create the breach item
     * 
     * @param breachTime
     *            time of breach in UTC
     * @param code
     *            breach code
     * @param description
     *            description of breach
     */
    public BreachItem(final long breachTime, final String code, final String description) {
        uniqueStamp = System.currentTimeMillis();
        this.code = code;
        this.description = description;
        this.title = "";
        this.shortDescription = "";
        this.utcBreachTime = breachTime;

        // add a random offset of up to one second
        this.uniqueStamp += (int) (Math.random() * 1000);

        // The hash is computed once. Code, title, short description and description are never
        // reassigned after construction, so it stays valid. Breach time is left out: items that
        // differ only in time share a hash but are not equal, which the hashCode contract allows.
        hash = (code + this.title + this.shortDescription + description).hashCode();
    }

    /**
     * create the breach item
     * 
     * @param breachTime
     *            time of breach in UTC
     * @param code
     *            breach code
     * @param title
     *            title
     * @param shortDescription
     *            short description
     * @param description
     *            description of breach
     */
    public BreachItem(final long breachTime, final String code, final String title, final String shortDescription,
            final String description) {
        uniqueStamp = System.currentTimeMillis();

        this.code = code;
        this.description = description;

        this.title = title;
        this.shortDescription = shortDescription;
        this.utcBreachTime = breachTime;

        // add a random offset of up to one second
        this.uniqueStamp += (int) (Math.random() * 1000);

        hash = (code + this.title + this.shortDescription + description).hashCode();
    }

    /**
     * Changing the direction while the item sits in a TreeSet leaves the set ordered the old way,
     * which can break lookups and removal.
     */
    public void setAscending(final boolean bAscending) {
        ascending = bAscending;
    }

    /**
     * get the breach code
     * 
     * @return code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * get description of breach
     * 
     * @return description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * get the time of breach
     * 
     * @return time of breach in seconds
     */
    public long getUtcBreachTime() {
        return utcBreachTime;
    }

    /**
     * sort by short description, breach time and code
     */
    @Override
    @SuppressWarnings("squid:S1210")
    public int compareTo(final Object obj) {
        // obj must be a BreachItem, otherwise the cast throws ClassCastException.
        BreachItem item = (BreachItem) obj;
        int retVal = 0;

        // If either short description is null, this key is skipped and ordering falls to time and
        // code.
        if (null != shortDescription && null != item.shortDescription) {
            retVal = shortDescription.compareTo(item.shortDescription);
        }

        if (0 == retVal) {
            // Taking the signum of the long difference keeps its sign. Casting the difference
            // straight to int could lose it: (int) 4294967296L is 0.
            if (0 != utcBreachTime - item.utcBreachTime) {
                retVal = (int) Math.signum(utcBreachTime - item.utcBreachTime);
            }

            if (0 == retVal) {
                // Title and description take no part in ordering. In a TreeSet such as the breach
                // list, a second item with the same short description, time and code is treated as
                // a duplicate and not added, even when equals would return false.
                retVal = code.compareTo(item.code);
            }
        }

        // The reversal covers every key, including the code tie-break.
        if (!ascending) {
            retVal = -retVal;
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    @SuppressWarnings("squid:S1210")
    public boolean equals(final Object other) {
        // other must be a non-null BreachItem. Equality includes breach time, and equal items
        // always share a hash.
        BreachItem item = (BreachItem) other;

        boolean retVal = (utcBreachTime == item.utcBreachTime) && code.equals(item.code)
                && description.equals(item.description) && title.equals(item.title)
                && shortDescription.equals(item.shortDescription);
        return retVal;
    }

    /**
     * dump the items information
     */
    @Override
    public String toString() {
        // DateFormat is not thread-safe, so a new instance per call avoids sharing one.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        // This shows the stored UTC seconds in UTC rather than in the default zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(new Date(utcBreachTime * 1000)) + "\t" + code + "\t" + title + "\t" + shortDescription + "\t"
                + description;
    }

    /**
     * replaces placeholdres in time periods
     * 
     * @param description
     *            description
     * @param duration
     *            duration
     * @param utcStart
     *            utcStartTime
     * @param utcEnd
     *            utcEndTime
     * @param activityDuration
     *            activity
     * @param cumulativePeriod
     *            cumulative period
     * @param displaySeconds
     *            true => display seconds
     * @return modified text
     */
    public static final String formatActivityDescription(String description, final long duration, final long utcStart,
            final long utcEnd, final long activityDuration, final long cumulativePeriod, final boolean displaySeconds) {
        DateWrapper dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 8, Locale.getDefault());
        DateWrapper dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 8, Locale.getDefault());

        if (displaySeconds) {
            dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 10, Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 10, Locale.getDefault());
        } else {
            dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 8, Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 8, Locale.getDefault());
        }

        String retVal = description;

        // duration and activityDuration are seconds shown as hh:mm. Placeholders not listed here
        // stay in the text unchanged.
        retVal = retVal.replace("%1", formatDuration(duration));
        retVal = retVal.replace("%4", dateWrapperStart.toString());
        retVal = retVal.replace("%6", dateWrapperEnd.toString());
        retVal = retVal.replace("%8", formatDuration(activityDuration));
        retVal = retVal.replace("%9", formatDuration(cumulativePeriod));

        return retVal;
    }

    /**
     * replaces placeholdres in time periods
     * 
     * @param description
     *            description
     * @param duration
     *            duration
     * @param utcStart
     *            utcStartTime
     * @param utcEnd
     *            utcEndTime
     * @param text4
     *            placeholder in description
     * @param type5
     *            placeholder in description
     * @param text6
     *            placeholder in description
     * @return modified text
     */
    public static final String formatPeriodText(final String description, final long duration, final long utcStart,
            final long utcEnd, final String text4, final String type5, final String text6) {
        return BreachItem.formatPeriodTextOptionalSeconds(description, duration, utcStart, utcEnd, text4, type5, text6,
                false);
    }

    /**
     * replaces placeholdres in time periods
     * 
     * @param description
     *            description
     * @param duration
     *            duration
     * @param utcStart
     *            utcStartTime
     * @param utcEnd
     *            utcEndTime
     * @param text4
     *            placeholder in description
     * @param type5
     *            placeholder in description
     * @param text6
     *            placeholder in description
     * @param displaySeconds
     *            true => display seconds
     * @return modified text
     */
    public static final String formatPeriodTextOptionalSeconds(final String description, final long duration,
            final long utcStart, final long utcEnd, final String text4, final String type5, final String text6,
            final boolean displaySeconds) {
        // Passing "" for text7 removes any %7 from the text rather than leaving it visible.
        return BreachItem.formatPeriodTextWithExtra(description, duration, utcStart, utcEnd, text4, type5, text6, "",
                displaySeconds);
    }

    /**
     * replaces placeholdres in time periods
     * 
     * @param description
     *            description
     * @param duration
     *            duration
     * @param utcStart
     *            utcStartTime
     * @param utcEnd
     *            utcEndTime
     * @param text4
     *            placeholder in description
     * @param type5
     *            placeholder in description
     * @param text6
     *            placeholder in description
     * @param text7
     *            placeholder in description
     * @param displaySeconds
     *            true => display seconds
     * @return modified text
     */
    public static final String formatPeriodFull(final String description, final long duration, final long utcStart,
            final long utcEnd, final String text4, final String type5, final String text6, final String text7,
            final String text8, final String text9, final String text10, final String text11, final String text12,
            final String text13, final boolean displaySeconds) {
        DateWrapper dateWrapperStart;
        DateWrapper dateWrapperEnd;

        if (displaySeconds) {
            dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 10, Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 10, Locale.getDefault());
        } else {
            dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 8, Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 8, Locale.getDefault());
        }

        String retVal = description;

        // Replacements run in order, so a value inserted earlier is scanned by the later steps. A
        // text4 containing "%9" would end up replaced by text9.
        retVal = retVal.replace("%1", formatDurationClock(duration, displaySeconds));
        retVal = retVal.replace("%2", dateWrapperStart.toString());
        retVal = retVal.replace("%3", dateWrapperEnd.toString());
        retVal = retVal.replace("%4", text4);
        retVal = retVal.replace("%5", type5);
        retVal = retVal.replace("%6", text6);
        retVal = retVal.replace("%7", text7);
        retVal = retVal.replace("%8", text8);
        retVal = retVal.replace("%9", text9);
        // Placeholders past nine use letters. A "%10" would already have been consumed by the "%1"
        // step, leaving the duration followed by "0".
        retVal = retVal.replace("%A", text10);
        retVal = retVal.replace("%B", text11);
        retVal = retVal.replace("%C", text12);
        retVal = retVal.replace("%D", text13);

        return retVal;
    }

    /**
     * replaces placeholdres in time periods
     * 
     * @param description
     *            description
     * @param duration
     *            duration
     * @param utcStart
     *            utcStartTime
     * @param utcEnd
     *            utcEndTime
     * @param text4
     *            placeholder in description
     * @param type5
     *            placeholder in description
     * @param text6
     *            placeholder in description
     * @param text7
     *            placeholder in description
     * @param displaySeconds
     *            true => display seconds
     * @return modified text
     */
    public static final String formatPeriodTextWithExtra(final String description, final long duration,
            final long utcStart, final long utcEnd, final String text4, final String type5, final String text6,
            final String text7, final boolean displaySeconds) {
        // Texts 8 to 13 are passed as "", so %8, %9 and %A to %D vanish from the result.
        return BreachItem.formatPeriodFull(description, duration, utcStart, utcEnd, text4, type5, text6, text7, "", "",
                "", "", "", "", displaySeconds);
    }

    /**
     * replaces placeholdres in overspeeding periods
     * 
     * @param description
     *            description
     * @param startOfOverspeeding
     *            start
     * @param endOfOverspeeding
     *            end
     * @param durationOfOverspeeding
     *            duration
     * @param vrn
     *            vrn in message
     * @return modified text
     */
    public static final String formatOverspeeding(final String description, final long startOfOverspeeding,
            final long endOfOverspeeding, final long durationOfOverspeeding, final String vrn) {
        return BreachItem.formatOverspeedingSeconds(description, startOfOverspeeding, endOfOverspeeding,
                durationOfOverspeeding, vrn, false);
    }

    /**
     * replaces placeholdres in overspeeding periods
     * 
     * @param description
     *            description
     * @param startOfOverspeeding
     *            start
     * @param endOfOverspeeding
     *            end
     * @param durationOfOverspeeding
     *            duration
     * @param vrn
     *            vrn in message
     * @param displaySeconds
     *            true => display seconds
     * @return modified text
     */
    public static final String formatOverspeedingSeconds(final String description, final long startOfOverspeeding,
            final long endOfOverspeeding, final long durationOfOverspeeding, final String vrn,
            final boolean displaySeconds) {
        DateWrapper dateWrapperStart;
        DateWrapper dateWrapperEnd;

        if (displaySeconds) {
            dateWrapperStart = new DateWrapper(new Date(startOfOverspeeding * 1000), 10,
                    Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(endOfOverspeeding * 1000), 10, Locale.getDefault());
        } else {
            dateWrapperStart = new DateWrapper(new Date(startOfOverspeeding * 1000), 8,
                    Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(endOfOverspeeding * 1000), 8, Locale.getDefault());
        }

        String retVal = description;

        retVal = retVal.replace("%1", dateWrapperStart.toString());
        retVal = retVal.replace("%2", dateWrapperEnd.toString());
        retVal = retVal.replace("%3", formatDurationClock(durationOfOverspeeding, displaySeconds));
        // vrn is inserted last, so no later replacement scans its contents.
        retVal = retVal.replace("%4", vrn);

        return retVal;
    }

    /**
     * replaces placeholdres in two time periods
     * 
     * @param description
     *            description
     * @param duration
     *            time period 1
     * @param utcStart
     *            time period 1
     * @param durationTwo
     *            time period 2
     * @param utcEnd
     *            time period 2
     * @param utcLast
     *            last time before second
     * @param displaySeconds
     *            true => display seconds
     * @return modified text
     */
    public static final String formatDurationPeriods(final String description, final long duration,
            final long utcStart, final long durationTwo, final long utcEnd, final long utcLast,
            final boolean displaySeconds) {
        DateWrapper dateWrapperStart;
        DateWrapper dateWrapperEnd;
        DateWrapper dateWrapperLast;

        if (displaySeconds) {
            dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 10, Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 10, Locale.getDefault());
            dateWrapperLast = new DateWrapper(new Date(utcLast * 1000), 10, Locale.getDefault());
        } else {
            dateWrapperStart = new DateWrapper(new Date(utcStart * 1000), 8, Locale.getDefault());
            dateWrapperEnd = new DateWrapper(new Date(utcEnd * 1000), 8, Locale.getDefault());
            dateWrapperLast = new DateWrapper(new Date(utcLast * 1000), 10, Locale.getDefault());
        }

        String retVal = description;

        // Only %1, %3, %5, %6 and %8 are replaced. Any other placeholder stays in the text.
        retVal = retVal.replace("%1", formatDuration(duration));
        retVal = retVal.replace("%3", dateWrapperStart.toString());
        retVal = retVal.replace("%5", formatDuration(durationTwo));
        retVal = retVal.replace("%6", dateWrapperEnd.toString());
        retVal = retVal.replace("%8", dateWrapperLast.toString());

        return retVal;
    }

    /**
     * formats a duration for display without seconds
     * 
     * @param duration
     *            duration in seconds
     * @return string
     */
    public static String formatDuration(final long duration) {
        // Hours are not wrapped at 24, and minutes are truncated rather than rounded: 90061 s
        // gives "25:01" and 3599 s gives "00:59".
        return formatDurationClock(duration, false);
    }

    /**
     * formats a duration for display with optional seconds
     * 
     * @param duration
     *            duration in seconds
     * @param bIncludeSeconds
     *            true seconds will be included
     * @return string
     */
    private static String formatDurationClock(final long duration, final boolean bIncludeSeconds) {
        NumberFormat nf = new DecimalFormat("00");
        long lDuration = duration;
        String retVal = "";

        // A negative value gets a leading minus, and its magnitude is formatted: -3660 gives
        // "-01:01".
        if (lDuration < 0) {
            retVal = "-";
            lDuration = Math.abs(lDuration);
        }

        long durationHour = lDuration / 3600;
        long durationMinute = (lDuration - durationHour * 3600) / 60;

        // The "00" pattern pads to at least two digits. Larger hour counts print in full, so
        // 360000 s gives "100:00".
        retVal += nf.format(durationHour) + ":" + nf.format(durationMinute);

        if (bIncludeSeconds) {
            // Seconds are what remains after whole hours and minutes are removed: 90061 s gives
            // "25:01:01".
            long durationSeconds = lDuration - durationHour * 3600 - durationMinute * 60;
            retVal += ":" + nf.format(durationSeconds);
        }

        return retVal;
    }

    /**
     * get title
     * 
     * @return title
     */
    public Object getTitle() {
        return title;
    }

    /**
     * get short description
     * 
     * @return short description
     */
    public Object getShortDescription() {
        return shortDescription;
    }
}
