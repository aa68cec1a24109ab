package de.garnetec.keytool.modules.breach.checking.eu.processing;

import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfEventsData;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfFaultsData;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardEventFaultRecordIf;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.common.InspectionConfig;
import de.garnetec.keytool.modules.breach.resources.TranslationBreach;

import java.util.TreeSet;

/**
 * The events and faults a driver card recorded, grouped as the vehicle-unit check groups them
 * (power supply interruption BR2, motion data error BR3, security breach attempts BR1, internal
 * fault BR10, sensor fault BR4) plus the card events 1-7 (BR11, over speeding among them). A group is
 * reported only when it holds more records than the profile allows.
 */
public class CheckForEventsFaultsCarddata {
	private final CardEventFaultRecordIf[] records;
	private final TreeSet breachList;
	/** Allowed count per group, indexed by the BR number. */
	private final int[] limits = new int[12];
	private final TreeSet[] groups = new TreeSet[12];

	public CheckForEventsFaultsCarddata(EfEventsData events, EfFaultsData faults, TreeSet breachList,
			InspectionConfig inspectionConfig) {
		CardEventFaultRecordIf[] e = events.getCardEventData();
		CardEventFaultRecordIf[] f = faults.getCardFaultData();
		records = new CardEventFaultRecordIf[e.length + f.length];
		System.arraycopy(e, 0, records, 0, e.length);
		System.arraycopy(f, 0, records, e.length, f.length);
		this.breachList = breachList;
		limits[1] = inspectionConfig.getSecurityBreach();
		limits[2] = inspectionConfig.getPowerSupplyInterruption();
		limits[3] = inspectionConfig.getMotionDataError();
		limits[4] = inspectionConfig.getDataIntegrityError();
		limits[10] = inspectionConfig.getInternalFaultCount();
		for (int i = 0; i < groups.length; i++)
			groups[i] = new TreeSet();
	}

	public void check() {
		for (int i = 0; i < records.length; i++) {
			int type = records[i].getEventFaultType();
			int group = type >= 1 && type <= 7 ? 11 : type == 8 ? 2 : type == 9 ? 3
					: type == 49 ? 10 : type == 53 ? 4 : type >= 0x10 && type <= 0x2f ? 1 : 0;
			if (group > 0 && records[i].getEventFaultBeginTime() > 0)
				groups[group].add(toBreach(i, group, records[i]));
		}
		for (int i = 0; i < groups.length; i++)
			if (groups[i].size() > limits[i])
				breachList.addAll(groups[i]);
	}

	private BreachItem toBreach(int idx, int group, CardEventFaultRecordIf record) {
		int type = record.getEventFaultType();
		String key = "BREACH_" + group;
		String event = TranslationBreach.getText("EVT_" + Integer.toHexString(0x100 | type).substring(1) + "_DESCR");
		String vrn = record.getVehicleRegistrationNumber();
		String shortDescr = BreachItem.formatActivityPlain(TranslationBreach.getText(key + "_SHORT"), 0,
				record.getEventFaultBeginTime(), record.getEventFaultEndTime(), vrn, event, "");
		String descr = BreachItem.formatActivityPlain(TranslationBreach.getText(key + "_DESCR") + " "
				+ TranslationBreach.getText(key + "_DESCR1"), 0, record.getEventFaultBeginTime(),
				record.getEventFaultEndTime(), vrn, event, "");
		return new BreachItem(idx, record.getEventFaultBeginTime(), "BR" + group, TranslationBreach.getText(key + "_TITLE"),
				shortDescr, descr, type);
	}
}
