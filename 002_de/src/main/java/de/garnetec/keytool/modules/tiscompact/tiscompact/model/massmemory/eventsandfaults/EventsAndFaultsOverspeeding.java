/*
 * Presents the overspeeding event records of the events and faults block as a selectable table
 * with a detail panel. The constructor stores the panel and the block, then loads the records at
 * once, which builds the table and pushes it into the panel. Selecting a row calls back through
 * valueChanged into updateDetailPanel. That method looks up the record by the number in column 0
 * and shows its speeds and card along with block-wide overspeed control data. getDateRangeStrings
 * scans the same records for the earliest begin time and the latest end time.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.EventsAndFaultsBlock;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuOverSpeedingEventRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsOverspeeding;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class EventsAndFaultsOverspeeding extends BaseDataProvider implements ListSelectionListener {

	/**
	 * Typed panel used for the table and detail setters; the constructor also stores the same
	 * object in the inherited contentPanel.
	 */
	protected JPanelEventsFaultsOverspeeding panel;
	protected EventsAndFaultsBlock eventsAndFaultsBlock;
	/**
	 * Records of the current block. loadOverspeedingRecords sets them, and the table, detail and
	 * date range methods read them.
	 */
	VuOverSpeedingEventRecord[] overspeedingRecords;

	/**
	 * Constructor of the class with the Download and the Events and Faults block.
	 */
	public EventsAndFaultsOverspeeding(final TranslationInterface translationInterface,
									   final DeviceMaster deviceMaster,
									   final JPanelEventsFaultsOverspeeding jPanelEventsFaultsOverspeeding) {
		super(translationInterface, deviceMaster);
		// panel and eventsAndFaultsBlock must be assigned before loadOverspeedingRecords, because
		// that call reads the block and pushes the built table into panel. Reversing the order
		// would reach null fields.
		panel = jPanelEventsFaultsOverspeeding;
		contentPanel = jPanelEventsFaultsOverspeeding;
		this.eventsAndFaultsBlock = deviceMaster.getEventsAndFaults();
		loadOverspeedingRecords();
	}

	/**
	 * Load and format the events.
	 */
	public void loadOverspeedingRecords() {
		// Re-reading the records also rebuilds and shows the table, so calling this again
		// refreshes the panel from the block.
		overspeedingRecords = eventsAndFaultsBlock.getVuOverSpeedingEventRecords();
		getTableValues();
	}

	/**
	 * Get the table values for the graphical representation.
	 * @return TableValues the TableValues for the graphical representation.
	 */
	public TableValues getTableValues(){
		// Builds the screen layout only; setDataValues true means the result is also handed to the
		// panel.
		return buildTableValues(false, true)[0];
	}

	/**
	 * Get the table data for the panel.
	 *
	 * @param print If set prepare table data for printout.
	 * @param setDataValues Setting the data values directly.
	 * @return The table values
	 */
	@Override
	public TableValues[] buildTableValues(final boolean print, final boolean setDataValues) {

		// Six screen columns, the sixth being the similar event count. Printing adds card, average
		// speed and maximum speed as indices 6 to 8.
		int colSize = 6;
		if (print) {
			colSize = 9;
		}
		final String[] colHeaders  = new String[colSize];
		colHeaders[0] = " ";
		colHeaders[1] = translationInterface.getElementText("SYMBOL");
		colHeaders[2] = translationInterface.getElementText("BEGIN_TIME");
		colHeaders[3] = translationInterface.getElementText("END_TIME");
		colHeaders[4] = translationInterface.getElementText("DESCRIPTION");
		colHeaders[5] = translationInterface.getElementText("SIMILIAR");
		if (print) {
			colHeaders[6] = translationInterface.getElementText("CARD_NUMBER_SLOT1_BEGIN");
			colHeaders[7] = translationInterface.getElementText("AVERAGE_SPEED_VALUE");
			colHeaders[8] = translationInterface.getElementText("MAX_SPEED_VALUE");
		}
		final Object[][] values;
		if ((overspeedingRecords != null) && (overspeedingRecords.length > 0)) {
			values = new Object[overspeedingRecords.length][colSize];
			for (int i = 0; i < overspeedingRecords.length; i++) {
				// 1-based record number as text. updateDetailPanel parses it back, so "1" gives
				// index 0.
				values[i][0] = Integer.toString(i + 1);
				values[i][1] = eventTexts.getEventSymbol(overspeedingRecords[i].getEventType());
				// Times are seconds, scaled by 1000 to milliseconds for Date.
				values[i][2] = new DateWrapper(new Date(overspeedingRecords[i].getEventBeginTime() * 1000L),
						9, deviceMaster.getActLocale());
				values[i][3] = new DateWrapper(new Date(overspeedingRecords[i].getEventEndTime() * 1000L),
						9, deviceMaster.getActLocale());
				values[i][4] = textProvider.getEventFaultDescription(overspeedingRecords[i].getEventType());
				values[i][5] = Integer.toString(overspeedingRecords[i].getSimilarEventNumber());
				if (print) {
					if (hasCardIdentification(overspeedingRecords[i]
							.getFullCardIdentificationDriverSlotBegin())) {
						// Nation and card number joined by " / ", or empty when no card
						// identification is present.
						values[i][6] = textProvider.getNationAlphaShort(overspeedingRecords[i]
								.getCardIssuingMemberstateDriverSlotBegin())
								+ " / "
								+ cardNumberFormatter.convertCardNumber(
								overspeedingRecords[i].getFullCardIdentificationDriverSlotBegin());
					} else {
						values[i][6] = "";
					}
					values[i][7] = Integer.toString(overspeedingRecords[i].getAverageSpeedValue());
					values[i][8] = Integer.toString(overspeedingRecords[i].getMaxSpeedValue());
				}
			}
		} else {
			// No records: fill ten empty rows
			values = new Object[10][colSize];
			// Ten blank String rows keep the table shape. Their empty first cell makes
			// updateDetailPanel do nothing.
			for (int i = 0; i < colSize; i++) {
				for (int k = 0; k < 10; k++) {
					values[k][i] = "";
				}
			}
		}
		final TableCellRenderer[] tableCellRenderers;
		final int[] columnSizes;
		columnSizes = new int[colSize];
		tableCellRenderers = new TableCellRenderer[colSize];
		for (int i = 0; i < colSize; i++) {
			tableCellRenderers[i] = null;
			columnSizes[i] = -1;
		}
		columnSizes[0] = 0;
		final TableValues[] tvs = {new TableValues(values, colHeaders, tableCellRenderers, columnSizes, 3)};
		tvs[0].setSortingOrder(true);
		// Registering this listener before selecting row 0 lets that selection reach valueChanged
		// and fill the detail panel.
		if (setDataValues) {

			panel.setTableValues(tvs[0],
					3, true, tableCellRenderers, columnSizes);
			panel.addListSelectionListener(this);
			panel.selectRow(0);
		}
		return tvs;
	}

	protected void updateDetailPanel() {
		// Reads the record number from column 0. Empty or non-String cells leave the details
		// unchanged.
		final Object obj = panel.getRowSelectedItem(0);
		if ((obj instanceof String) && !((String) obj).isEmpty()) {
			final int eventId = Integer.parseInt(((String) obj)) - 1;
			// A number beyond the array leaves the details as they were.
			if (eventId < overspeedingRecords.length) {
				final VuOverSpeedingEventRecord vuOverspeedingRecord = overspeedingRecords[eventId];
				panel.setMaxSpeed(Integer.toString(
							vuOverspeedingRecord.getMaxSpeedValue()));
				panel.setAverageSpeed(Integer.toString(
						vuOverspeedingRecord.getAverageSpeedValue()));
				if (hasCardIdentification(vuOverspeedingRecord
						.getFullCardIdentificationDriverSlotBegin())) {
					panel.setCardNumberDriverSlotBegin(cardNumberFormatter.convertCardNumber(
							vuOverspeedingRecord.getFullCardIdentificationDriverSlotBegin()));
					panel.setNationDriverSlotBegin(textProvider.getNationAlphaShort(
							vuOverspeedingRecord.getCardIssuingMemberstateDriverSlotBegin()));
				} else {
					panel.setCardNumberDriverSlotBegin("");
					panel.setNationDriverSlotBegin("");
				}

				// These three fields come from the block, not the selected record, so they are the
				// same for every row. The control time and the since time are also seconds scaled
				// to milliseconds.
				panel.setLastOverspeedControlTime(formatTimestamp(eventsAndFaultsBlock.getLastOverspeedControlTime() * 1000L));
				panel.setFirstOverspeedSince(formatTimestamp(eventsAndFaultsBlock.getFirstOverspeedSince() * 1000L));
				panel.setNumberOfOverspeedSince(Integer.toString(eventsAndFaultsBlock.getNumberOfOverspeedSince()));
			}
		}
	}

	/**
	 * Called when a row selection occurs.
	 * @param e - The event which is thrown.
	 */
	@Override
	public void valueChanged(final ListSelectionEvent e) {
			// No check is made on the event, so every selection event, including adjusting ones,
			// refreshes the details.
			updateDetailPanel();
	}

	@Override
	public String getTitle() {
		return (translationInterface.getElementText("TITLE_OVERSPEEDING_EVENTS"));
	}

	@Override
	public String[] getDateRangeStrings() {
		final String[] retVal = new String[1];

		// One string made of two separate scans of overspeedingRecords, the begin date, then " -
		// ", then the end date.
		retVal[0] = formatDateRange(0) + " - " + formatDateRange(1);
		return retVal;
	}

	/**
	 * Format date range.
	 *
	 * @param dateRange 0 get begin date, otherwise endDate.
	 * @return date as string.
	 */
	private String formatDateRange(final int dateRange) {
		// Walks the records from the last index down to 0. For the begin date the smallest nonzero
		// begin time wins, so 0, 500 and 300 give 300. For the end date the largest end time other
		// than 0xFFFFFFFFL wins, so 400, 0xFFFFFFFFL and 900 give 900.
		int noOfDatasets = overspeedingRecords.length - 1;
		long compDateVal = 0;
		long actDateVal = 0;
		if (dateRange == 0) {
			// Find lowest begin time
			compDateVal = Long.MAX_VALUE;
			for (; noOfDatasets >= 0; noOfDatasets--) {
				actDateVal = overspeedingRecords[noOfDatasets]
						.getEventBeginTime();
				if ((actDateVal < compDateVal) && (actDateVal != 0L)) {
					compDateVal = actDateVal;
				}
			}
		} else {
			// Find highest end time
			compDateVal = Long.MIN_VALUE;
			for (; noOfDatasets >= 0; noOfDatasets--) {
				actDateVal = overspeedingRecords[noOfDatasets].getEventEndTime();
				if ((actDateVal > compDateVal) && (actDateVal != 0xFFFFFFFFL)) {
					compDateVal = actDateVal;
				}
			}
		}

		// Uses the translation interface's locale, while the table cells use the locale of
		// deviceMaster.
		final DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, translationInterface.getActLocale());

		return df.format(new Date(compDateVal * 1000L));
	}

	@Override
	public String getExportFileName() {
		return translationInterface.getFilenames("EXP_MASS_EVENTS_FAULTS_OVERSPEEDING");
	}

}
