/*
 * Turns a Date into a rough English age by finding the largest whole unit that fits into the
 * elapsed seconds.
 */
package ph.brarivik.epinoyload.libs.prettydate;

import java.util.Date;

/**
 * A date told as how long ago it was, e.g. "just now", "5 minutes ago", "2 days ago".
 */
public class PrettyDate {

	/**
	 * A year counts as 365 days and a month as 30. For example, 7200 seconds gives 0 of every
	 * larger unit, then 2 hours, so the text is "2 hours ago".
	 */
	private static final long[] UNIT_SECONDS = { 31536000, 2592000, 604800, 86400, 3600, 60 };
	private static final String[] UNIT_NAMES = { "year", "month", "week", "day", "hour", "minute" };

	private final Date mDate;

	public PrettyDate(Date date) {
		mDate = date;
	}

	@Override
	public String toString() {
		if (mDate == null) {
			return "";
		}
		long seconds = (System.currentTimeMillis() - mDate.getTime()) / 1000;
		for (int i = 0; i < UNIT_SECONDS.length; i++) {
			long count = seconds / UNIT_SECONDS[i];
			if (count > 0) {
				return count + " " + UNIT_NAMES[i] + (count > 1 ? "s" : "") + " ago";
			}
		}
		// Reached when less than a minute has passed, and also for dates in the future, whose
		// counts are negative.
		return "just now";
	}
}
