package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities;

import de.garnetec.devices.digitaltachograph.common.block.activities.ActivitiesBlock;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities.JPanelActivitiesActivityChangeInfo;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.FireEventInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.helper.ActivityChangeInfoWrapper;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.helper.ProcessActivityTableValues;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;
import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The activity changes of a range (0 all, 1 month, 2 day, 3 card) with their durations, and the
 * total time per activity. A double click on a change with a card raises cardOwnerSelected.
 */
public class ActivitiesActivityChangeInfoDataProvider extends BaseDataProvider implements ListSelectionListener {
	private final JPanelActivitiesActivityChangeInfo panel;
	private final long time;
	private final String cardNumber;
	private final int rangeType;
	private final FireEventInterface fireEventInterface;
	private final ActivityChangeInfoWrapper[] changes;

	public ActivitiesActivityChangeInfoDataProvider(TranslationInterface translation, DeviceMaster deviceMaster,
			JPanelActivitiesActivityChangeInfo panel, long time, String cardNumber, int rangeType, long downloadTime,
			boolean clipToDay, FireEventInterface fireEventInterface, Translation messages) {
		super(translation, deviceMaster);
		this.panel = panel;
		dataPanel = panel;
		this.time = time;
		// the card nodes hand over their label "name (card number)"
		this.cardNumber = deviceMaster.convertCardOwnerName(cardNumber);
		this.rangeType = rangeType;
		this.fireEventInterface = fireEventInterface;
		long min = deviceMaster.hasOverviewBlock() ? deviceMaster.getOverview().getMinDownloadablePeriod() : 0;
		long max = deviceMaster.hasOverviewBlock() ? deviceMaster.getOverview().getMaxDownloadablePeriod() : 0;
		ProcessActivityTableValues process = new ProcessActivityTableValues(time, rangeType, downloadTime, min, max,
				this.cardNumber, deviceMaster, translation, codeTable, clipToDay);
		process.process();
		changes = process.getActivityChangeInfos();
		createTableValues(false, true);
		panel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				String owner = e.getClickCount() == 2 ? selectedOwner() : "";
				if (owner.length() > 0)
					ActivitiesActivityChangeInfoDataProvider.this.fireEventInterface.fireEvent("cardOwnerSelected",
							"NAME=" + owner + "DATE=" + changes[selected()].timestamp);
			}
		}, 0);
	}

	public TableValues[] createTableValues(boolean print, boolean setDataValues) {
		String[] headers = { " ", translation.getElementText("ENTRY_TIME"), translation.getElementText("ACTIVITY"),
				translation.getElementText("DURATION"), translation.getElementText("CARD_SLOT"),
				translation.getElementText("CARD_STATE") };
		Object[][] values = new Object[changes.length][headers.length];
		Map<String, Long> totals = new LinkedHashMap<String, Long>();
		for (int i = 0; i < changes.length; i++) {
			ActivityChangeInfoIf info = changes[i].activityChangeInfo;
			values[i][0] = Integer.toString(i + 1);
			values[i][1] = new DateWrapper(new Date(changes[i].timestamp * 1000L), 0, translation.getActLocale());
			values[i][2] = changes[i].label;
			values[i][3] = formatDuration(changes[i].duration);
			values[i][4] = slotText(info);
			values[i][5] = cardStateText(info);
			Long sum = totals.get(changes[i].label);
			totals.put(changes[i].label, (sum == null ? 0 : sum) + changes[i].duration);
		}
		Object[][] sums = new Object[totals.size()][2];
		int row = 0;
		for (Map.Entry<String, Long> e : totals.entrySet()) {
			sums[row][0] = e.getKey();
			sums[row++][1] = formatDuration(e.getValue());
		}
		int[] sizes = { 0, -1, -1, -1, -1, -1 };
		TableValues[] tvs = { new TableValues(values, headers, null, sizes, 1),
				new TableValues(sums, new String[] { translation.getElementText("ACTIVITY"), translation.getElementText("DURATION") }, null, null, 0) };
		if (setDataValues) {
			panel.setTableValues(tvs[0], null, 50, true, 1, true, null, sizes, 0);
			panel.setTableValues(tvs[1], null, 50, false, 0, true, null, null, 1);
			panel.addSelectionListener(this, 0);
			panel.selectRow(0);
		}
		return tvs;
	}

	/** Seconds as H:mm. */
	private static String formatDuration(long seconds) {
		long minutes = seconds / 60;
		return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
	}

	private String slotText(ActivityChangeInfoIf info) {
		return translation.getElementText(info.isDriverSlotUsed() ? "SLOT_DRIVER" : "SLOT_CODRIVER");
	}

	private String cardStateText(ActivityChangeInfoIf info) {
		return translation.getElementText(info.isCardInserted() ? "CARD_INSERTED" : "CARD_NOT_INSERTED");
	}

	private int selected() {
		Object obj = panel.getRowSelectedItem(0);
		return obj instanceof String ? Integer.parseInt((String) obj) - 1 : -1;
	}

	/** The card in use at the selected change, or null. */
	private VuCardIWRecordIf selectedCard() {
		int i = selected();
		if (i < 0 || !changes[i].activityChangeInfo.isCardInserted())
			return null;
		long t = changes[i].timestamp;
		ActivitiesBlock[] blocks = deviceMaster.getAllActivities();
		for (int b = 0; b < blocks.length; b++)
			for (VuCardIWRecordIf iw : blocks[b].getVuCardIWRecords())
				if (t >= iw.getCardInsertionDate() - iw.getCardInsertionDate() % 60
						&& (iw.getCardWithdrawalTime() <= 0 || t < iw.getCardWithdrawalTime())
						&& (cardNumber.length() == 0 || iw.getFullCardNumber().trim().equals(cardNumber.trim())))
					return iw;
		return null;
	}

	private String selectedOwner() {
		VuCardIWRecordIf iw = selectedCard();
		return iw == null ? "" : iw.getCardHolderSurName() + " " + iw.getCardHolderFirstNames() + " (" + iw.getFullCardNumber().trim() + ")";
	}

	public void valueChanged(ListSelectionEvent e) {
		int i = selected();
		if (i < 0)
			return;
		ActivityChangeInfoIf info = changes[i].activityChangeInfo;
		VuCardIWRecordIf iw = selectedCard();
		panel.setCardholderName(iw == null ? "" : iw.getCardHolderSurName() + " " + iw.getCardHolderFirstNames());
		panel.setCardNumber(iw == null ? "" : cardNumberFormatter.convertCardNumber(iw.getFullCardNumber()));
		panel.setCardSlot(slotText(info));
		panel.setCardState(cardStateText(info));
		panel.setVehicleLeadingState(translation.getElementText(info.isSingleDriving() ? "SINGLE_DRIVING" : "CREW_DRIVING"));
		panel.setWorkText(changes[i].label + " " + formatDuration(changes[i].duration));
		panel.setEntryTime(formatTime(changes[i].timestamp * 1000L));
	}

	public String getMainHeadline() {
		return translation.getElementText("TITLE_ACTIVITY_CHANGES");
	}

	public String[] getSubHeadlines() {
		String range = rangeType == 0 ? "" : new DateWrapper(new Date(time), rangeType == 1 ? 1 : 7, translation.getActLocale()).toString();
		return new String[] { (range + " " + cardNumber).trim() };
	}

	public String getExportFileName() {
		return translation.getFilenames("EXP_MASS_ACTIVITIES");
	}
}
