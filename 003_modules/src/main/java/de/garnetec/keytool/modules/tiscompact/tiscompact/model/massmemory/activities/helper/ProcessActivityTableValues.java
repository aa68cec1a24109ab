package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.helper;

import de.garnetec.devices.digitaltachograph.common.block.activities.ActivitiesBlock;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.gui.translation.Annex1bValueTranslation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The activity changes of a vehicle-unit download in a range (0 all, 1 the month of time, 2 the day
 * of time, 3 all days of a card), optionally of one card only, in time order with their durations.
 * A change lasts until the next change of the same slot; after the last change the activity runs
 * until the end of its day, but not beyond the end of the downloaded period. One card's change also
 * ends at that card's withdrawal. With clipToDay a
 * duration also ends at midnight (UTC), so an activity across midnight counts in each day for its
 * own part; without it, it counts whole from its start.
 */
public class ProcessActivityTableValues {
	private static final long DAY = 86400L;
	private final long time;
	private final int rangeType;
	private final long now;
	private final long maxDownloadable;
	private final String cardNumber;
	private final DeviceMaster deviceMaster;
	private final Annex1bValueTranslation codeTable;
	private final boolean clipToDay;
	private ActivityChangeInfoWrapper[] activityChangeInfos = new ActivityChangeInfoWrapper[0];

	/**
	 * @param time ms in the month or day of the range
	 * @param nowMs the current time in ms
	 * @param minDownloadable first downloadable second (the blocks start there anyway)
	 * @param maxDownloadable last downloadable second, 0 if unknown
	 * @param cardNumber the card whose changes are kept, "" for all
	 */
	public ProcessActivityTableValues(long time, int rangeType, long nowMs, long minDownloadable, long maxDownloadable,
			String cardNumber, DeviceMaster deviceMaster, TranslationInterface translation,
			Annex1bValueTranslation codeTable, boolean clipToDay) {
		this.time = time / 1000;
		this.rangeType = rangeType;
		this.now = nowMs / 1000;
		this.maxDownloadable = maxDownloadable;
		this.cardNumber = cardNumber == null ? "" : cardNumber.trim();
		this.deviceMaster = deviceMaster;
		this.codeTable = codeTable;
		this.clipToDay = clipToDay;
	}

	public void process() {
		ActivitiesBlock[] blocks = deviceMaster.getAllActivities();
		long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
		if (rangeType == 1) {
			Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(time * 1000);
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
			from = c.getTimeInMillis() / 1000;
			c.add(Calendar.MONTH, 1);
			to = c.getTimeInMillis() / 1000;
		} else if (rangeType == 2) {
			from = time - time % DAY;
			to = from + DAY;
		}
		ArrayList<long[]> cardPeriods = new ArrayList<long[]>();
		for (int b = 0; b < blocks.length; b++)
			for (VuCardIWRecordIf iw : blocks[b].getVuCardIWRecords())
				if (iw.getFullCardNumber().trim().equals(cardNumber))
					cardPeriods.add(new long[] { iw.getCardInsertionDate(),
							iw.getCardWithdrawalTime() <= 0 ? Long.MAX_VALUE : iw.getCardWithdrawalTime() });
		ArrayList<ActivityChangeInfoWrapper> list = new ArrayList<ActivityChangeInfoWrapper>();
		for (int b = 0; b < blocks.length; b++) {
			long day = blocks[b].getActivityDate() - blocks[b].getActivityDate() % DAY;
			if (day < from || day >= to)
				continue;
			ActivityChangeInfoIf[] infos = blocks[b].getActivityChangeInfos();
			for (int i = 0; i < infos.length; i++) {
				ActivityChangeInfoWrapper w = new ActivityChangeInfoWrapper();
				w.activityChangeInfo = infos[i];
				w.timestamp = day + infos[i].getTimeOfChange() * 60L;
				w.label = codeTable.getActivityDescription(infos[i].getActivity());
				if (cardNumber.length() == 0 || infos[i].isCardInserted() && withdrawal(cardPeriods, w.timestamp) != Long.MIN_VALUE)
					list.add(w);
			}
		}
		Collections.sort(list);
		long lastEnd = maxDownloadable > 0 ? maxDownloadable : now;
		for (int i = 0; i < list.size(); i++) {
			ActivityChangeInfoWrapper w = list.get(i);
			long dayEnd = w.timestamp - w.timestamp % DAY + DAY;
			long end = Math.max(w.timestamp, Math.min(dayEnd, lastEnd));
			for (int j = i + 1; j < list.size(); j++)
				if (list.get(j).activityChangeInfo.isDriverSlotUsed() == w.activityChangeInfo.isDriverSlotUsed()) {
					end = list.get(j).timestamp;
					break;
				}
			if (cardNumber.length() > 0)
				end = Math.min(end, withdrawal(cardPeriods, w.timestamp));
			w.duration = (clipToDay ? Math.min(end, dayEnd) : end) - w.timestamp;
		}
		activityChangeInfos = list.toArray(new ActivityChangeInfoWrapper[list.size()]);
	}

	/**
	 * The withdrawal that ends the card's period holding t, Long.MIN_VALUE if none holds it. Insertion
	 * times are kept to the minute, as the activity changes are.
	 */
	private static long withdrawal(ArrayList<long[]> periods, long t) {
		for (long[] p : periods)
			if (t >= p[0] - p[0] % 60 && t < p[1])
				return p[1];
		return Long.MIN_VALUE;
	}

	public ActivityChangeInfoWrapper[] getActivityChangeInfos() {
		return activityChangeInfos;
	}
}
