/*
 * Expands iCalendar RRULE, EXRULE, RDATE and EXDATE lines into a sorted list of midnight
 * timestamps. parse resets all per-call state and works out a whole-day shift between the default
 * zone and the given zone. It then walks the lines: each rule line is parsed into the shared
 * fields (frequency, interval, count, until, BY lists) and expanded by processRule into either the
 * included or the excluded list. The Calendar mCalWork is shared by nearly every method and keeps
 * its position from one call to the next, so normalize must run right before the switch in
 * processRule and before the UNTIL step. reconcile then sorts, clips to start, minimum, maximum,
 * UNTIL and COUNT, and removes excluded days.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.U;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Parser for iCalendar recurrence rules.
 * <p>
 * <code>parse</code> takes a String that contains one or more RRULE, RDATE,
 * EXRULE or EXDATE lines and returns an array of longs that represent each
 * calculated recurrence date.  Each resulting date will have hour, minute
 * and second set to zero.
 * <p>
 * Lines are handled in the order they appear. RRULE/RDATE lines add their
 * dates to the candidate pile, EXRULE/EXDATE lines add theirs to the excluded
 * dates pile. The candidates are then reconciled against the excluded dates
 * as well as start, minimum and maximum dates and one resulting collection of
 * dates is returned.
 * <p>
 * Example invocation:
 * <p>
 * <code>
 * ICalendarRules rrule = new ICalendarRules();
 * LongArray rs = rrule.parse(lines, timeZone, startMillis, minMillis, maxMillis);
 * </code>
 * <p>
 * Example input lines:
 * <p>
 * RRULE:FREQ=MONTHLY;BYDAY=1FR<br/> RRULE:FREQ=YEARLY;BYMONTH=6,7,8<br/>
 */

public class ICalendarRules {
	/**
	 * Used only as a tolerance in reconcile, where two dates less than half of this apart count as
	 * the same day.
	 */
	private static long DAY_MILLIS = 24 * 60 * 60 * 1000;  // number of millis in a day

    /**
     * The rule fields below are reset by initParser before each rule and filled by
     * parseExRuleOrRRule; interval is the step counted in units of frequency.
     */
    private int interval = 0;
    /**
     * Holds a Calendar field constant used as a code: YEAR, MONTH, DAY_OF_WEEK for weekly or
     * DAY_OF_MONTH for daily.
     */
    private int frequency = 0;
    /**
     * Zero means no BYSETPOS; a positive value counts from the start of the month, a negative one
     * from its end.
     */
    private int bySetPos = 0;
    /**
     * Defaults to 999; reconcile also uses it to cap the result, after adjustCount lowers it for
     * dates before the minimum.
     */
    private int count = 0;
    private long mStartMillis = 0;
    private long mMaxMillis = 0;
    private long mMinMillis = 0;
    /**
     * Inclusive end of the rule; defaults to mMaxMillis and is moved to the last millisecond of
     * the UNTIL day.
     */
    private long mUntil = 0;
    /**
     * Work calendar in the default zone; most methods read the date it was last set to, so the
     * order of calls matters.
     */
    private Calendar mCalWork;
    private Date mDateWork;
    /**
     * Whole days between the start's date in the default zone and in the given zone, from
     * getDayAdjustment; added to min, max, UNTIL and to days placed by BY parts.
     */
    private int mDayAdjust;

    /**
     * Dates from EXRULE and EXDATE, matched against mRDates in reconcile.
     */
    private LongArray mExDates;
    /**
     * Candidate dates from RRULE and RDATE; after reconcile this same object is the returned
     * result.
     */
    private LongArray mRDates;

    /**
     * Filled from BYDAY, BYMONTHDAY and BYMONTH; each is null when its part is absent.
     */
    private ByDay[] byDay;
    private int[]   byMonthDay;
    private int[]   byMonth;


    public LongArray parse(String rules,
                           String timeZone,
                           long mainStartMillis,
                           long filterMinMillis,
                           long filterMaxMillis) {
        mStartMillis = mainStartMillis;
        mMinMillis = filterMinMillis;
        mMaxMillis = filterMaxMillis;

        mExDates     = new LongArray();
        mRDates      = new LongArray();

        // Must exist before getDayAdjustment and normalize, which both read and write it.
        mCalWork  = Calendar.getInstance();
        mDateWork = new Date(0);

        // Computed before the normalize calls below because the adjusted form of normalize adds
        // this shift.
        mDayAdjust = getDayAdjustment(mStartMillis, timeZone);

        // The start is only cut to midnight, while the minimum and maximum are also moved by the
        // day shift.
        mStartMillis = normalize(mStartMillis, false);
        mMinMillis   = normalize(mMinMillis,   true);
        mMaxMillis   = normalize(mMaxMillis,   true);
        initParser();  // the defaults reconcile reads, also when only RDATE lines come

        if (!rules.endsWith("\n")) rules += "\n";  // the last line is read like the others
        int begin = 0;
        int end = rules.indexOf("\n", begin);
        while (end != -1) {
            String rule = rules.substring(begin, end);
            if (rule.startsWith("RRULE:")) {
                // RRULE
                parseExRuleOrRRule(rule.substring(6));
                // Parsing leaves the rule in the fields that processRule reads, so the two calls
                // must stay paired.
                processRRule();
            } else if (rule.startsWith("EXRULE:")) {
                // EXRULE; its COUNT and UNTIL bound its own dates, not the result
                int rCount = count;
                long rUntil = mUntil;
                parseExRuleOrRRule(rule.substring(7));
                processExRule();
                count = rCount;
                mUntil = rUntil;
            } else if (rule.startsWith("RDATE:")) {
                // RDATE
                long date = U.convertIcalDate(rule.substring(6));
                // When U.isGMT reports the line is not GMT, the date goes through
                // U.adjustTimeToGMT with the start and zone; the day is then cut to midnight
                // without the day shift.
                if (!U.isGMT(rule)) date = U.adjustTimeToGMT(mStartMillis, date, timeZone);
                mRDates.add(normalize(date, false));
            } else if (rule.startsWith("EXDATE:")) {
                // EXDATE
                long date = U.convertIcalDate(rule.substring(7));
                if (!U.isGMT(rule)) date = U.adjustTimeToGMT(mStartMillis, date, timeZone);
                // Handled like RDATE but added to the exclusion list.
                mExDates.add(normalize(date, false));
            }
            begin = end + 1;
            end = rules.indexOf("\n", begin);
        }

        // reconcile uses count and mUntil of the last RRULE, or the initParser defaults when there
        // was none.
        reconcile();

        // The work calendar and exclusion list are dropped; every field is rebuilt on the next
        // parse call.
        mCalWork    = null;
        mExDates    = null;

        return mRDates;
    }

    /**
     * Each call starts from the initParser defaults, so nothing carries over from an earlier rule;
     * parts are separated by semicolons.
     */
    private void parseExRuleOrRRule(String rule) {
        if (rule != null) {
            initParser();
            String freq = null;
            int startPoint;
            String thisRule;
            int ii = 0;

            // At most ten parts are read; any later ones are ignored.
            while ((rule != null) && (ii < 10)) {
                ii++;
                startPoint = rule.indexOf(";");
                if (startPoint != -1) {
                    thisRule = rule.substring(0, startPoint);
                    rule = rule.substring(startPoint + 1).trim();
                } else {
                    thisRule = rule.trim();
                    rule = null;
                }
                if (thisRule.startsWith("FREQ=")) {
                    freq = thisRule.substring(5);
                } else if (thisRule.startsWith("INTERVAL=")) {
                    interval = U.getInt(thisRule.substring(9));
                } else if (thisRule.startsWith("UNTIL=")) {
                    mUntil = U.convertIcalDate(thisRule.substring(6));
                    // The day shift is applied here, and normalize leaves mCalWork on that day at
                    // zeroed time, which the next line builds on.
                    mUntil = normalize(mUntil, true);
                    // Moving one day ahead and taking one millisecond off makes the bound cover
                    // the whole UNTIL day: an UNTIL on the 5th ends just before the 6th begins.
                    mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
                    mUntil = mCalWork.getTime().getTime() - 1;
                } else if (thisRule.startsWith("BYDAY=")) {
                    byDay = parseByDayString(thisRule.substring(6));
                } else if (thisRule.startsWith("BYMONTH=")) {
                    byMonth = parseByString(thisRule.substring(8));
                } else if (thisRule.startsWith("BYMONTHDAY=")) {
                    byMonthDay = parseByString(thisRule.substring(11));
                } else if (thisRule.startsWith("BYSETPOS=")) {
                    bySetPos = U.getInt(thisRule.substring(9));
                } else if (thisRule.startsWith("COUNT=")) {
                    count = U.getInt(thisRule.substring(6));
                }
            }
            // Any other FREQ value keeps the daily default from initParser.
            if (freq.equalsIgnoreCase("YEARLY")) {
                frequency = Calendar.YEAR;
            } else if (freq.equalsIgnoreCase("MONTHLY")) {
                frequency = Calendar.MONTH;
            } else if (freq.equalsIgnoreCase("WEEKLY")) {
                frequency = Calendar.DAY_OF_WEEK;
            } else if (freq.equalsIgnoreCase("DAILY")) {
                frequency = Calendar.DAY_OF_MONTH;
            }
        }
    }

    private void processRRule() {
        processRule(mRDates);
    }

    private void processExRule() {
        processRule(mExDates);
    }

    /**
     * Adds the start date and then up to count further steps of the frequency, and the BY parts
     * then rewrite and widen that list in the order BYMONTH, BYMONTHDAY, BYDAY. Since the start is
     * added on top of the count steps, reconcile trims the list to count afterwards.
     */
    private void processRule(LongArray dates) {
        long millis;
        // Besides returning the value, this call leaves mCalWork on the start day, which every
        // case below steps forward from.
        millis = normalize(mStartMillis, false);
        dates.add(millis);
        switch (frequency) {
            case Calendar.YEAR:
                // set the appropriate YEAR of each recurrence; BYDAY and BYMONTHDAY count from
                // January 1, BYMONTH alone keeps the start's day
                mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR));
                if (byDay != null || byMonthDay != null) {
                    mCalWork.set(Calendar.MONTH, Calendar.JANUARY);
                    mCalWork.set(Calendar.DAY_OF_MONTH, 1);
                }
                mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR) + interval);
                millis = mCalWork.getTime().getTime();
                // The loop stops at whichever comes first: count dates, the inclusive UNTIL bound
                // or the exclusive maximum.
                for (int i = 0; i < count && millis <= mUntil && millis < mMaxMillis; i++) {
                    dates.add(millis);
                    mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR) + interval);
                    millis = mCalWork.getTime().getTime();
                }
                break;
            case Calendar.MONTH:
                // set the appropriate MONTH of each recurrence; the BY parts count from the 1st
                if (byDay != null || byMonthDay != null || byMonth != null) {
                    mCalWork.set(Calendar.DAY_OF_MONTH, 1);
                }
                mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH) + interval);
                millis = mCalWork.getTime().getTime();
                for (int i = 0; i < count && millis <= mUntil && millis < mMaxMillis; i++) {
                    dates.add(millis);
                    mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH) + interval);
                    millis = mCalWork.getTime().getTime();
                }
                break;
            case Calendar.DAY_OF_WEEK:
                // Calendar is lenient by default, so day numbers past the month's end roll into
                // the next month: January 29 plus 7 gives February 5.
                mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval*7);
                millis = mCalWork.getTime().getTime();
                for (int i = 0; i < count && millis <= mUntil && millis < mMaxMillis; i++) {
                    dates.add(millis);
                    mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval*7);
                    millis = mCalWork.getTime().getTime();
                }
                break;
            case Calendar.DAY_OF_MONTH:
                // advance the date by interval days for each recurrence
                mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval);
                millis = mCalWork.getTime().getTime();
                for (int i = 0; i < count && millis <= mUntil && millis < mMaxMillis; i++) {
                    dates.add(millis);
                    mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval);
                    millis = mCalWork.getTime().getTime();
                }
                break;
            default:
                // leave empty
            }

        if (byMonth != null) {
            // The size is taken before expansion, so dates added here are not expanded again.
            int size = dates.length();
            for (int i = 0; i < size; i++) {
                // each listed month on the date's own day, the first in place of the date and the
                // others added
                for (int k = byMonth.length - 1; k >= 0; k--) {
                    mDateWork.setTime(dates.get(i));
                    mCalWork.setTime(mDateWork);
                    // BYMONTH values are 1-based and Calendar months 0-based, so 6 becomes JUNE.
                    mCalWork.set(Calendar.MONTH, byMonth[k] - 1);
                    if (k > 0) dates.add(mCalWork.getTime().getTime());
                    else dates.replace(i, mCalWork.getTime().getTime());
                }
            }
        }

        if (byMonthDay != null) {
            int size = dates.length();
            for (int i = 0; i < size; i++) {
                // each listed day, the first in place of the date and the others added
                for (int k = byMonthDay.length - 1; k >= 0; k--) {
                    mDateWork.setTime(dates.get(i));
                    mCalWork.setTime(mDateWork);
                    int max = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
                    // Days past the month's length fall on its last day, and negative days count
                    // back from the end: -1 in a 30-day month gives -1 + 30 + 1 = 30.
                    if (byMonthDay[k] > max) {
                        mCalWork.set(Calendar.DAY_OF_MONTH, max);
                    } else if (byMonthDay[k] < 0) {
                        mCalWork.set(Calendar.DAY_OF_MONTH, byMonthDay[k] + max + 1);
                    } else {
                        mCalWork.set(Calendar.DAY_OF_MONTH, byMonthDay[k]);
                    }
                    // Only days placed by BY parts get the day shift; the dates stepped above do
                    // not.
                    mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
                    if (k > 0) dates.add(mCalWork.getTime().getTime());
                    else dates.replace(i, mCalWork.getTime().getTime());
                }
             }
        }

        if (byDay != null) {
            // move each date to the nth specified weekday
            int size = dates.length();
            for (int i = 0; i < size; i++) {
                // each listed nth weekday, the first in place of the date and the others added
                for (int k = byDay.length - 1; k >= 0; k--) {
                    // For k > 0, entries are skipped here when BYSETPOS is set or they have no
                    // ordinal: doBYSETPOS already looks at every listed weekday, and plain
                    // weekdays are added by the block further down.
                    if (k > 0 && (bySetPos != 0 || byDay[k].byDayNo == 0)) continue;
                    mDateWork.setTime(dates.get(i));
                    mCalWork.setTime(mDateWork);
                    if (bySetPos != 0) {
                        // doBYSETPOS moves mCalWork inside the month of the date being rewritten.
                        doBYSETPOS();
                    } else if (byDay[k].byDayNo == 0) {
                        // find the first occurrence of dayofweek
                        mCalWork.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        // Setting DAY_OF_WEEK moves within the date's own week, and the walk
                        // forward then stops on the listed weekday.
                        while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[k].weekday) {
                            mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                    } else if (byDay[k].byDayNo < 0) {
                        // find the first occurrence of dayofweek starting at end of month
                        int max = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
                        // The scan starts n weeks back from the month's end: for -1 in a 31-day
                        // month t = 31 - 7 + 1 = 25, and the walk finds the weekday among days 25
                        // to 31.
                        int t = max + byDay[k].byDayNo * 7 + 1;
                        mCalWork.set(Calendar.DAY_OF_MONTH, t);
                        while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[k].weekday) {
                            mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                    } else {
                        int firstDay;
                        // find the nth weekday
                        if (byDay[k].byDayNo > 1) {
                            // The nth weekday lies in days (n-1)*7+1 to n*7, so for 2 the walk
                            // starts on day 8 and stops by day 14.
                            firstDay = ((byDay[k].byDayNo - 1) * 7) + 1;
                        } else {
                            firstDay = 1;
                        }
                        mCalWork.set(Calendar.DAY_OF_MONTH, firstDay);
                        while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[k].weekday) {
                            mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                    }
                    // apply the time zone day shift
                    mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
                    if (k > 0) dates.add(mCalWork.getTime().getTime());
                    else dates.replace(i, mCalWork.getTime().getTime());
                }
            }
            // add additional weekdays if specified
            if (byDay.length > 1 && bySetPos == 0) {
                // Index 0 still holds the rewritten start, since everything added in this method
                // goes past the end of the list.
                mDateWork.setTime(dates.get(0));
                mCalWork.setTime(mDateWork);
                int dayOfWeek = mCalWork.get(Calendar.DAY_OF_WEEK);
                int j;
                // first, add additional weekdays for the first date after the specified date
                for (j = 1; j < byDay.length; j++) {
                    // Only weekdays later in the week than the first date, by Calendar number from
                    // SUNDAY 1 to SATURDAY 7, are added, so none falls before it.
                    if (byDay[j].byDayNo == 0 && byDay[j].weekday > dayOfWeek) {
                        mCalWork.set(Calendar.DAY_OF_WEEK, byDay[j].weekday);
                        mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
                        dates.add(mCalWork.getTime().getTime());
                    }
                }
                // then, add all additional weekdays for all of the rest of the dates
                for (int i = 1; i < size; i++) {
                    mDateWork.setTime(dates.get(i));
                    mCalWork.setTime(mDateWork);
                    for (j = 1; j < byDay.length; j++) {
                        if (byDay[j].byDayNo != 0) continue;
                        mCalWork.set(Calendar.DAY_OF_WEEK, byDay[j].weekday);
                        mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
                        dates.add(mCalWork.getTime().getTime());
                    }
                }
            }
        }
    }

    /**
     * Splits a comma list with U.split and turns each item into an int; Integer.parseInt throws
     * NumberFormatException on a non-number, and null comes back when the split yields nothing.
     */
    private int[] parseByString(String by) {
        int[] rc = null;
        String[] bys = U.split(by, ',');
        if (bys != null && bys.length > 0) {
            rc = new int[bys.length];
            for (int i = 0; i < bys.length; i++) {
                rc[i] = Integer.parseInt(bys[i]);
            }
        }
        return rc;
    }

    /**
     * Each entry is an optional signed ordinal followed by a two-letter day code: "1FR" gives
     * ordinal 1 and Friday, "-1SU" gives -1 and Sunday, "MO" gives 0 and Monday.
     */
    private ByDay[] parseByDayString(String by) {
        ByDay[] rc = null;
        if (by != null) {
            String[] bys = U.split(by.trim(), ',');
            if (bys != null && bys.length > 0) {
                rc = new ByDay[bys.length];
                int n = 0;
                for (int i = 0; i < bys.length; i++) {
                    int    length = bys[i].length();
                    String dow    = (length > 2) ? bys[i].substring(length - 2) : bys[i];
                    int    dayNo  = (length > 2) ? Integer.parseInt(bys[i].substring(0, length - 2)) : 0;
                    // Day codes sit at even positions from 2 in this string, so pos / 2 equals the
                    // Calendar constant: SU at 2 gives 1 (SUNDAY), SA at 14 gives 7 (SATURDAY).
                    int    pos    = "xxSUMOTUWETHFRSA".indexOf(dow);
                    // Codes not found (-1), or matched at an odd position that straddles two
                    // codes, are dropped.
                    if (pos < 2 || pos % 2 != 0) continue;
                    ByDay day = new ByDay();
                    day.byDayNo  = dayNo;
                    day.weekday  = pos / 2;
                    rc[n++] = day;
                }
                // The array is shrunk to the kept entries, and null comes back when none are
                // valid, the same as for an absent BYDAY.
                if (n == 0) {
                    rc = null;
                } else if (n < rc.length) {
                    ByDay[] na = new ByDay[n];
                    System.arraycopy(rc, 0, na, 0, n);
                    rc = na;
                }
            }
        }
        return rc;
    }



    /**
     * Called once per rule, and once from parse after mMaxMillis is normalized, since mUntil
     * copies it.
     */
    private void initParser() {
        interval = 1;
        frequency = Calendar.DAY_OF_MONTH;
        byDay = null;
        byMonth = null;
        byMonthDay = null;
        bySetPos = 0;
        count = 999;
        mUntil = mMaxMillis;
    }

    /**
     * The final step. mRDates is pruned of excluded dates and dates outside
     * of the start and max values.
     */
    private void reconcile() {
        // sort RRULE/RDATE result
        mRDates.sort();

        // calculate the real number of results in case MINDATE is set
        adjustCount();

        // remove any element out of range
        int startPos = getStartPosition();
        // The range kept starts at the first date at or after both the minimum and the start, and
        // stops before the first date past the smaller of mUntil and mMaxMillis.
        int endPos = getEndPosition();
        long[] dates = mRDates.array();
        // An empty range clears the result; otherwise a copy is made only when something is cut
        // off.
        if (startPos >= endPos) {
            mRDates.replace(new long[0]);
        } else if ((startPos > 0 || endPos < dates.length) && (endPos > startPos)) {
            long[] na = new long[endPos - startPos];
            System.arraycopy(dates, startPos, na, 0, endPos - startPos);
            mRDates.replace(na);
        }

        // remove trailing dates if past count
        if (mRDates.length() > count) {
            dates = mRDates.array();
            // Applied after the range cut, so COUNT is measured from the minimum, with adjustCount
            // having already taken off the dates before it.
            long[] na = new long[count];
            System.arraycopy(dates, 0, na, 0, count);
            mRDates.replace(na);
        }

        // compare with exclude dates and remove matching
        for (int i = 0; i < mExDates.length(); i++) {
            // Each exclusion removes at most one candidate, the first within half a day, so dates
            // that differ by a few hours still match.
            long ex = mExDates.array()[i];
            for (int j = 0; j < mRDates.length(); j++) {
                long r   = mRDates.array()[j];
                long diff = (r - ex < 0) ? ex - r : r - ex;
                if (diff < DAY_MILLIS / 2) {
                    mRDates.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * If the minimum date is after the start date, then we have to subtract
     * the number of dates that occur from the start date up to the minimum -
     * thereby reducing the number of entries to be generated starting with
     * minimum.
     */
    private void adjustCount() {
        // Dates from the start up to but not including the minimum use up part of COUNT: count 10
        // with 3 such dates leaves 7. A minimum of zero skips this.
        if (mMinMillis > 0) {
            long[] dates = mRDates.array();
            for (int i = 0; i < dates.length && dates[i] < mMinMillis && count != 0; i++) {
                if (dates[i] >= mStartMillis) count--;
            }
        }
    }

    private int getStartPosition() {
        long[] dates = mRDates.array();
        // If no date qualifies, the start position equals the length and reconcile empties the
        // result.
        int rc = dates.length;
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] >= mMinMillis) {
                if (dates[i] >= mStartMillis) {
                    rc = i;
                    break;
                }
            }
        }
        return rc;
    }

    private int getEndPosition() {
        long[] dates = mRDates.array();
        int rc = dates.length;
        long e;
        if (mMaxMillis > mUntil) {
            e = mUntil;
        } else {
            e = mMaxMillis;
        }
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] > e) {
                rc = i;
                break;
            }
        }
        return rc;
    }


    /**
     * Clears hour, minute and second; the millisecond field is left as it was set.
     */
    private void zeroTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
    }


    /**
     * Counts days of the month from day 1, or back from the last day for a negative position, that
     * match any listed weekday, and stops on the bySetPos-th, leaving mCalWork there:
     * BYDAY=MO,TU,WE,TH,FR with BYSETPOS=-1 gives the last weekday of the month.
     */
    private void doBYSETPOS() {
        int found = 0;  // matching days passed, counted down from the end for a negative position

        if (bySetPos < 0) {
            // iterate backwards from the end of the month until nth is satisfied
            int day = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
            while (found > bySetPos) {
                mCalWork.set(Calendar.DAY_OF_MONTH, day--);
                for (int k = 0; k < byDay.length; k++) {
                    if (byDay[k].weekday == mCalWork.get(Calendar.DAY_OF_WEEK)) {
                        found--;
                        break;
                    }
                }
            }
        } else {
            // iterate fwd from the start of the month until nth is satisfied
            int day = 1;
            while (found < bySetPos) {
                mCalWork.set(Calendar.DAY_OF_MONTH, day++);
                for (int k = 0; k < byDay.length; k++) {
                    if (byDay[k].weekday == mCalWork.get(Calendar.DAY_OF_WEEK)) {
                        found++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the calendar date of millis in the default zone, adds the given zone's offset, reads
     * the date again and returns old minus new, comparing year first, then month, then day: a step
     * from the 1st back to the 31st of the previous month gives a month difference of 1, not -30.
     */
    private int getDayAdjustment(long millis, String tzid) {
        int rc = 0;
        // A null zone means no day shift.
        if (tzid == null) return rc;

        mCalWork.setTime(new Date(millis));
        int d0 = mCalWork.get(Calendar.DAY_OF_MONTH);
        int m0 = mCalWork.get(Calendar.MONTH);
        int y0 = mCalWork.get(Calendar.YEAR);

        TimeZone tz = TimeZone.getTimeZone(tzid);
        // The offset is looked up from the default-zone date with whole hours only; minutes are
        // not passed.
        millis += tz.getOffset(GregorianCalendar.AD, mCalWork.get(Calendar.YEAR), mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.DAY_OF_MONTH), mCalWork.get(Calendar.DAY_OF_WEEK), mCalWork.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);

        mCalWork.setTime(new Date(millis));
        int d1 = mCalWork.get(Calendar.DAY_OF_MONTH);
        int m1 = mCalWork.get(Calendar.MONTH);
        int y1 = mCalWork.get(Calendar.YEAR);

        if (y0 == y1) rc = 0;
        else rc = y0 - y1;
        if (rc == 0) rc = m0 - m1;
        if (rc == 0) rc = d0 - d1;

        return rc;
    }

    /**
     * With adjust the date is first moved by mDayAdjust days; either way the result is read from
     * mCalWork, which is left on that day for the caller.
     */
    private long normalize(long millis, boolean adjust) {
        mDateWork.setTime(millis);
        mCalWork.setTime(mDateWork);
        if (adjust) mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
        zeroTime(mCalWork);
        return mCalWork.getTime().getTime();
    }

    /**
     * byDayNo 0 means any such weekday in the period; weekday holds a Calendar constant from
     * SUNDAY 1 to SATURDAY 7.
     */
    private static class ByDay {
        int byDayNo;
        int weekday;

        ByDay() {
            weekday = Calendar.SUNDAY;
            byDayNo = 0;
        }
    }
}
