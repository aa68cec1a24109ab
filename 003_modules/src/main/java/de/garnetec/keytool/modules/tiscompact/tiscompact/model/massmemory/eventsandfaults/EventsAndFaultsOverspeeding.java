/*
 * Shows a vehicle unit's overspeeding event records as a table and, for the selected row, its
 * speeds, card and the block-wide overspeed control details. The constructor fetches the records
 * from the events-and-faults block and builds the table. Building the table pushes it into the
 * panel, registers this object as the panel's selection listener and selects the first row.
 * Selection changes run showSelectedRecord, which maps the number in column 0 back to an index
 * into the shared record array. The same array also feeds the print table and the date range
 * subheadline.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.EventsAndFaultsBlock;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuOverSpeedingEventRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.common.Common;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsOverspeeding;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class EventsAndFaultsOverspeeding extends BaseDataProvider implements
		ListSelectionListener {
	protected JPanelEventsFaultsOverspeeding overspeedingPanel;
	protected EventsAndFaultsBlock eventsAndFaultsBlock;

	/**
	 * Filled by reloadRecords and may be null, which createTableValues and getDateRangeText handle
	 * explicitly.
	 */
	VuOverSpeedingEventRecord[] overspeedingRecords;

	public EventsAndFaultsOverspeeding(
			TranslationInterface translationInterface,
			DeviceMaster deviceMaster,
			JPanelEventsFaultsOverspeeding jPanelEventsFaultsOverspeeding) {
		super(translationInterface, deviceMaster);
		overspeedingPanel = jPanelEventsFaultsOverspeeding;
		dataPanel = overspeedingPanel;
		eventsAndFaultsBlock = deviceMaster.getEventsAndFaults();
		reloadRecords();
	}

	/**
	 * Re-reads the records from the block and rebuilds the table, which also replaces the panel's
	 * content and selects row 0 again.
	 */
	public void reloadRecords() {
		overspeedingRecords = eventsAndFaultsBlock
				.getVuOverSpeedingEventRecords();
		buildTableValues();
	}

	public TableValues buildTableValues() {
		// Uses the single TableValues element; print is false, so the six screen columns are built
		// and the panel is updated.
		return createTableValues(false, true)[0];
	}

	@Override
	public TableValues[] createTableValues(boolean print, boolean setDataValues) {
		// Printing adds three columns (card, average speed and maximum speed) that on screen
		// appear only in the panel's detail fields for the selected row.
		int colSize = 6;
		if (print)
			colSize = 9;
		String[] colHeaders = new String[colSize];
		colHeaders[0] = " ";
		colHeaders[1] = translation.getElementText("SYMBOL");
		colHeaders[2] = translation.getElementText("BEGIN_TIME");
		colHeaders[3] = translation.getElementText("END_TIME");
		colHeaders[4] = translation.getElementText("DESCRIPTION");
		colHeaders[5] = translation.getElementText("SIMILIAR");
		if (print) {
			colHeaders[6] = translation.getElementText("CARD_NUMBER_SLOT1_BEGIN");
			colHeaders[7] = translation.getElementText("AVERAGE_SPEED_VALUE");
			colHeaders[8] = translation.getElementText("MAX_SPEED_VALUE");
		}
		Object[][] values;
		if ((overspeedingRecords != null) && (overspeedingRecords.length > 0)) {
			values = new Object[overspeedingRecords.length][colSize];
			for (int i = 0; i < overspeedingRecords.length; i++) {
				// showSelectedRecord parses this cell back with Integer.parseInt, so it must stay
				// a plain integer string; e.g. index 2 is shown as "3".
				values[i][0] = Integer.toString(i + 1);
				values[i][1] = symbolProvider.getSymbol(overspeedingRecords[i].getEventType());;
				// Record times are in seconds; multiplying by 1000L gives milliseconds for Date in
				// long arithmetic, e.g. 1000 s becomes 1,000,000 ms.
				values[i][2] = new DateWrapper(new Date(
						overspeedingRecords[i].getEventBeginTime() * 1000L), DateFormat.FULL, translation.getActLocale());
				values[i][3] = new DateWrapper(new Date(
						overspeedingRecords[i].getEventEndTime() * 1000L), DateFormat.FULL, translation.getActLocale());
				values[i][4] = codeTable.getEventFaultDescription(overspeedingRecords[i].getEventType());
				values[i][5] = Integer.toString(overspeedingRecords[i].getSimilarEventNumber());
				if (print) {
					// The card cell reads "nation / formatted number" when the driver-slot
					// identification at event begin is valid, otherwise it is left empty.
					if (isValidCardIdentification(overspeedingRecords[i].getFullCardIdentificationDriverSlotBegin()))
						values[i][6] = codeTable.getNationAlphaShort(overspeedingRecords[i].getCardIssuingMemberstateDriverSlotBegin())
								+ " / "
								+ cardNumberFormatter.convertCardNumber(Common.getCardNumber(overspeedingRecords[i].getFullCardIdentificationDriverSlotBegin()));
					else
						values[i][6] = "";
					values[i][7] = Integer.toString(overspeedingRecords[i].getAverageSpeedValue());
					values[i][8] = Integer.toString(overspeedingRecords[i].getMaxSpeedValue());
				}
			}
		} else {
			// Without records the table still gets ten rows of empty strings; showSelectedRecord
			// skips these rows because their column 0 is empty.
			values = new Object[10][colSize];
			for (int i = 0; i < colSize; i++)
				for (int k = 0; k < 10; k++)
					values[k][i] = "";
		}

		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
		int[] columnSizes = new int[colSize];
		for (int i = 0; i < colSize; i++) {
			tableCellRenderers[i] = null;
			columnSizes[i] = -1;
		}
		columnSizes[0] = 0;

		TableValues[] tvs = {new TableValues(values, colHeaders, tableCellRenderers, columnSizes, 3)};
		tvs[0].setSortingOrder(true);
		

		if (setDataValues)
		{
			// The listener is registered before row 0 is selected, so a selection event raised by
			// selectRow reaches showSelectedRecord.
			overspeedingPanel.setTableValues(tvs[0], 3, true, tableCellRenderers, columnSizes);
			overspeedingPanel.addListSelectionListener(this);
			overspeedingPanel.selectRow(0);
		}
		return tvs;
	}

	/**
	 * Fills the panel's detail fields from the record numbered in the selected row, e.g. "3" gives
	 * index 2; the length check drops numbers beyond the current array.
	 */
	protected void showSelectedRecord() {
		// column 0 holds the 1-based record number
		Object obj = overspeedingPanel.getRowSelectedItem(0);
		if ((obj instanceof String) && !((String) obj).isEmpty()) {
			int eventId = Integer.parseInt((String) obj) - 1;
			if (eventId < overspeedingRecords.length) {
				VuOverSpeedingEventRecord vuOverspeedingRecord = overspeedingRecords[eventId];
				overspeedingPanel.setMaxSpeed(Integer
						.toString(vuOverspeedingRecord.getMaxSpeedValue()));
				overspeedingPanel.setAverageSpeed(Integer
						.toString(vuOverspeedingRecord.getAverageSpeedValue()));

				if (isValidCardIdentification(vuOverspeedingRecord.getFullCardIdentificationDriverSlotBegin())) {
					overspeedingPanel
							.setCardNumber(cardNumberFormatter.convertCardNumber(Common
									.getCardNumber(vuOverspeedingRecord.getFullCardIdentificationDriverSlotBegin())));
					overspeedingPanel.setNation(codeTable
							.getNationAlphaShort(vuOverspeedingRecord
									.getCardIssuingMemberstateDriverSlotBegin()));

				} else {
					overspeedingPanel
							.setCardNumber("");
					overspeedingPanel
							.setNation("");
				}
				// These three values come from the block rather than the record, so they read the
				// same for every selected row.
				overspeedingPanel.setLastOverspeedControl(formatTime(eventsAndFaultsBlock.getLastOverspeedControlTime() * 1000L));
				overspeedingPanel.setFirstOverspeedSince(formatTime(eventsAndFaultsBlock.getFirstOverspeedSince() * 1000L));
				overspeedingPanel.setOverspeedCount(Integer.toString(eventsAndFaultsBlock.getNumberOfOverspeedSince()));
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		showSelectedRecord();
	}

	@Override
	public String getMainHeadline() {
		return translation.getElementText("TITLE_OVERSPEEDING_EVENTS");
	}

	@Override
	public String[] getSubHeadlines() {
		String[] retVal = new String[1];
		retVal[0] = getDateRangeText(0) + " - " + getDateRangeText(1);
		return retVal;
	}
	
	/**
	 * For dateRange 0 returns the earliest non-zero begin time; any other value gives the latest
	 * end time, scanning from last record to first. Begin times 0, 500 and 300 give 300. A null
	 * array sets the counter to -1, so the loop never runs.
	 */
	private String getDateRangeText(int dateRange) {
		int noOfDatasets = (overspeedingRecords == null) ? -1 : overspeedingRecords.length - 1;
		long compDateVal = 0;
		long actDateVal = 0;
		if(dateRange == 0) {
			// begindate: get minimum date of event records
			compDateVal = Long.MAX_VALUE;
			while(noOfDatasets >= 0) {
				actDateVal = overspeedingRecords[noOfDatasets].getEventBeginTime();
				if( (actDateVal < compDateVal) && (actDateVal != 0)) compDateVal = actDateVal;
				noOfDatasets--;
			}
		} else {
			// enddate: get maximum date of event records, skipping 0xFFFFFFFF
			compDateVal = Long.MIN_VALUE;
			while(noOfDatasets >= 0) {
				actDateVal = overspeedingRecords[noOfDatasets].getEventEndTime();
				if( (actDateVal > compDateVal) && (actDateVal != 4294967295L)) compDateVal = actDateVal;
				noOfDatasets--;
			}
		}
		
		// An untouched start value means no record qualified, so an empty string is returned
		// instead of a date.
		if ((compDateVal == Long.MAX_VALUE) || (compDateVal == Long.MIN_VALUE))
			return "";
		DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, translation.getActLocale());
		// compDateVal is a long, so the product with 1000 is computed in long arithmetic, then
		// formatted with medium date and time in the active locale.
		return df.format(new Date(compDateVal*1000));
	}

	@Override
	public String getExportFileName() {
		return translation.getFilenames("EXP_MASS_EVENTS_FAULTS_OVERSPEEDING");
	}
}
