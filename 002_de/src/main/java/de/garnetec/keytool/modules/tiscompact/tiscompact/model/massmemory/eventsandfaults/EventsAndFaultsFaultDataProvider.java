/*
 * Builds the table and detail views for the VuFaultRecord entries read from the events and faults
 * block. loadFaultRecords stores the records in faultRecords. buildTableValues turns them into
 * rows of number, symbol, begin and end time and description, and adds card and purpose columns
 * for printout. When the table is pushed to the panel, this object registers itself as selection
 * listener, and updateDetailPanel maps the selected row's number back into faultRecords to fill
 * the card and purpose fields. formatDateRange scans the same array for the earliest begin time
 * and the latest end time.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsEventsFaultData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.common.EventsAndFaultsDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class EventsAndFaultsFaultDataProvider extends EventsAndFaultsDataProvider {

	/**
	 * Fault records of the current download. The field starts as null until loadFaultRecords
	 * assigns it, and the table, detail and date range methods all read it.
	 */
	VuFaultRecord[] faultRecords;

	public EventsAndFaultsFaultDataProvider(final TranslationInterface translationInterface,
											final DeviceMaster deviceMaster,
											final JPanelEventsFaultsEventsFaultData jPanelEventsFaultsEventsFaultData) {
		super(translationInterface, deviceMaster, jPanelEventsFaultsEventsFaultData);
	}

	/**
	 * load and format the fault records
	 */
	@Override
	protected void loadFaultRecords() {
		// The array is stored before the superclass step runs, so anything that step calls back
		// into this class sees the new records rather than the previous ones or null.
		faultRecords = eventsAndFaultsBlock.getVuFaultRecords();
		super.loadFaultRecords();
	}

	@Override
	public TableValues getTableValues(){
		// Builds the screen layout without print columns and, because setDataValues is true, also
		// pushes it into the panel. Only one TableValues is produced, so element 0 is the whole
		// result.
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

		// Five screen columns. Printing adds five more (indices 5 to 9) for the four card slots
		// and the record purpose. colSize sizes the header, value, renderer and size arrays alike.
		int colSize = 5;
		if (print) {
			colSize = 10;
		}
		final String[] colHeaders  = new String[colSize];
		colHeaders[0] = " ";
		colHeaders[1] = translationInterface.getElementText("SYMBOL");
		colHeaders[2] = translationInterface.getElementText("BEGIN_TIME");
		colHeaders[3] = translationInterface.getElementText("END_TIME");
		colHeaders[4] = translationInterface.getElementText("DESCRIPTION");
		if (print) {
			colHeaders[5] = translationInterface.getElementText("CARD_NUMBER_SLOT1_BEGIN");
			colHeaders[6] = translationInterface.getElementText("CARD_NUMBER_SLOT1_END");
			colHeaders[7] = translationInterface.getElementText("CARD_NUMBER_SLOT2_BEGIN");
			colHeaders[8] = translationInterface.getElementText("CARD_NUMBER_SLOT2_END");
			colHeaders[9] = translationInterface.getElementText("EVENT_PURPOSE");
		}
		final Object[][] values;
		if ((faultRecords != null) && (faultRecords.length > 0)) {
			values = new Object[faultRecords.length][colSize];
			for (int i = 0; i < faultRecords.length; i++) {
				// Column 0 holds the 1-based record number as text. updateDetailPanel parses it
				// back to find the record, so the lookup does not depend on where the row
				// currently sits in the table.
				values[i][0] = Integer.toString(i + 1);
				values[i][1] = eventTexts.getEventSymbol(faultRecords[i].getEventFaultType());
				// Stored times are seconds and are multiplied by 1000 for the millisecond Date
				// constructor; for example, 1000 becomes 1000000 ms.
				values[i][2] = new DateWrapper(new Date(faultRecords[i].getEventFaultBeginTime() * 1000L),
						9, deviceMaster.getActLocale());
				values[i][3] = new DateWrapper(new Date(faultRecords[i].getEventFaultEndTime() * 1000L), 9,
						deviceMaster.getActLocale());
				values[i][4] = textProvider.getEventFaultDescription(faultRecords[i].getEventFaultType());
				if (print) {
					// Each card cell reads nation, then " / ", then the card number. The cell
					// stays empty when that slot has no card identification.
					if (hasCardIdentification(faultRecords[i]
							.getFullCardIdentificationDriverSlotBegin())) {
						values[i][5] = textProvider.getNationAlphaShort(faultRecords[i]
								.getCardIssuingMemberstateDriverSlotBegin())
								+ " / "
								+ cardNumberFormatter.convertCardNumber(
								faultRecords[i].getFullCardIdentificationDriverSlotBegin(), true);
					} else {
						values[i][5] = "";
					}
					if (hasCardIdentification(faultRecords[i].getFullCardIdentificationDriverSlotEnd())) {
						values[i][6] = formatCellText(textProvider
								.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateDriverSlotEnd())
								+ " / "
								+ cardNumberFormatter.convertCardNumber(
								faultRecords[i].getFullCardIdentificationDriverSlotEnd(), true));
					} else {
						values[i][6] = "";
					}
					if (hasCardIdentification(faultRecords[i].getFullCardIdentificationCodriverSlotBegin())) {
						values[i][7] = formatCellText(textProvider
								.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateCodriverSlotBegin())
								+ " / "
								+ cardNumberFormatter.convertCardNumber(
								faultRecords[i].getFullCardIdentificationCodriverSlotBegin(), true));
					} else {
						values[i][7] = "";
					}
					if (hasCardIdentification(faultRecords[i].getFullCardIdentificationCodriverSlotEnd())) {
						values[i][8] = formatCellText(textProvider
								.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateCodriverSlotEnd())
								+ " / "
								+ cardNumberFormatter.convertCardNumber(
								faultRecords[i].getFullCardIdentificationCodriverSlotEnd(), true));
					} else {
						values[i][8] = "";
					}
					values[i][9] = formatCellText(textProvider
							.getEventFaultPurpose(faultRecords[i]
							.getEventFaultRecordPurpose()));
				}
			}
		} else {
			// No records: fill ten empty rows
			values = new Object[10][colSize];
			// Every cell is an empty String rather than null. updateDetailPanel then skips these
			// placeholder rows because its length check fails on "".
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
		// Every column starts with a null renderer and size -1; only the number column is then set
		// to 0.
		for (int i = 0; i < colSize; i++) {
			tableCellRenderers[i] = null;
			columnSizes[i] = -1;
		}
		columnSizes[0] = 0;
		final TableValues[] tvs = {new TableValues(values, colHeaders, tableCellRenderers, columnSizes, 2)};
		tvs[0].setSortingOrder(true);
		// Only when setDataValues is true does the panel receive the table and this object get
		// registered as selection listener before row 0 is selected, so that selection can reach
		// the detail update. A caller passing false just gets the array back.
		if (setDataValues) {
			dataPanel.setTableValues(tvs[0],
					2, true, tableCellRenderers, columnSizes);
			dataPanel.addListSelectionListener(this);
			dataPanel.selectRow(0);
		}
		return tvs;
	}

	@Override
	protected void updateDetailPanel() {
		// Column 0 of the selected row holds the record number written by buildTableValues; for
		// example, "3" gives index 2. Blank placeholder rows and non-String values leave the
		// detail fields unchanged.
		final Object obj = dataPanel.getRowSelectedItem(0);
		if ((obj instanceof String) && (((String) obj).length() > 0)) {
			final int eventId = Integer.parseInt(((String) obj)) - 1;
			// A number past the end of faultRecords leaves the panel unchanged.
			if (eventId < faultRecords.length) {
				final VuFaultRecord vuFaultRecord = faultRecords[eventId];
				// Each of the four slots is filled or cleared as a pair, so no slot keeps a card
				// number or nation left over from a previously selected record.
				if (hasCardIdentification(vuFaultRecord
						.getFullCardIdentificationDriverSlotBegin())) {
					dataPanel.setCardNumberDriverSlotBegin(cardNumberFormatter.convertCardNumber(
							vuFaultRecord.getFullCardIdentificationDriverSlotBegin(), true));
					dataPanel.setNationDriverSlotBegin(textProvider.getNationAlphaShort(
							vuFaultRecord.getCardIssuingMemberstateDriverSlotBegin()));
				} else {
					dataPanel.setCardNumberDriverSlotBegin("");
					dataPanel.setNationDriverSlotBegin("");
				}
				if (hasCardIdentification(vuFaultRecord
						.getFullCardIdentificationDriverSlotEnd())) {
					dataPanel.setCardNumberDriverSlotEnd(cardNumberFormatter.convertCardNumber(
							vuFaultRecord.getFullCardIdentificationDriverSlotEnd(), true));
					dataPanel.setNationDriverSlotEnd(textProvider.getNationAlphaShort(
							vuFaultRecord.getCardIssuingMemberstateDriverSlotEnd()));
				} else {
					dataPanel.setCardNumberDriverSlotEnd("");
					dataPanel.setNationDriverSlotEnd("");
				}
				if (hasCardIdentification(vuFaultRecord
						.getFullCardIdentificationCodriverSlotBegin())) {
					dataPanel.setCardNumberCodriverSlotBegin(cardNumberFormatter.convertCardNumber(
							vuFaultRecord.getFullCardIdentificationCodriverSlotBegin()));
					dataPanel.setNationCodriverSlotBegin(textProvider.getNationAlphaShort(
							vuFaultRecord.getCardIssuingMemberstateCodriverSlotBegin()));
				} else {
					dataPanel.setCardNumberCodriverSlotBegin("");
					dataPanel.setNationCodriverSlotBegin("");
				}
				if (hasCardIdentification(vuFaultRecord
						.getFullCardIdentificationCodriverSlotEnd())) {
					dataPanel.setCardNumberCodriverSlotEnd(cardNumberFormatter.convertCardNumber(
							vuFaultRecord.getFullCardIdentificationCodriverSlotEnd()));
					dataPanel.setNationCodriverSlotEnd(textProvider.getNationAlphaShort(
							vuFaultRecord.getCardIssuingMemberstateCodriverSlotEnd()));
				} else {
					dataPanel.setCardNumberCodriverSlotEnd("");
					dataPanel.setNationCodriverSlotEnd("");
				}
				dataPanel.setEventPurpose(
						textProvider.getEventFaultPurpose(vuFaultRecord
								.getEventFaultRecordPurpose()));
			}
		}
	}

	@Override
	public String getTitle() {
		return (translationInterface.getElementText("TITLE_FAULT_DATA"));
	}

	/**
	 * Format date range.
	 *
	 * @param dateRange 0 get begin date, otherwise endDate.
	 * @return Date as string.
	 */
	@Override
	protected String formatDateRange(final int dateRange) {
		// Walks faultRecords from the last index down to 0. For the begin date the smallest
		// nonzero begin time wins, so begin times 0, 500 and 300 give 300. For the end date the
		// largest end time other than 0xFFFFFFFFL wins, so 400, 0xFFFFFFFFL and 900 give 900.
		int noOfDatasets = faultRecords.length - 1;
		long compDateVal = 0;
		long actDateVal = 0;
		if (dateRange == 0) {
			// Find lowest begin time
			compDateVal = Long.MAX_VALUE;
			for (; noOfDatasets >= 0; noOfDatasets--) {
				actDateVal = faultRecords[noOfDatasets]
						.getEventFaultBeginTime();
				if ((actDateVal < compDateVal) && (actDateVal != 0L)) {
					compDateVal = actDateVal;
				}
			}
		} else {
			// Find highest end time
			compDateVal = Long.MIN_VALUE;
			for (; noOfDatasets >= 0; noOfDatasets--) {
				actDateVal = faultRecords[noOfDatasets].getEventFaultEndTime();
				if ((actDateVal > compDateVal) && (actDateVal != 0xFFFFFFFFL)) {
					compDateVal = actDateVal;
				}
			}
		}

		// Formats with the locale of the translation interface, while the table cells use the
		// locale of deviceMaster.
		final DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, translationInterface.getActLocale());

		return df.format(new Date(compDateVal * 1000L));
	}

	/**
	 * Get the filename for exports of the data bases on raw data.
	 *
	 * @return The file names.
	 */
	@Override
	public String getExportFileName() {
		return translationInterface.getFilenames("EXP_CARD_EVENTS_FAULTS_FAULTS");
	}

}
