/*
 * Shows the most recent vehicle unit event, the most recent fault and the overspeed control times,
 * both in a summary panel and as a one-row table for print or export. The constructor reads the
 * event and fault record arrays from the events-and-faults block once, then calls fillPanels;
 * nothing reloads them later. fillPanels and createTableValues each pick the record with the
 * largest begin time through the two find methods and format the same fields. The panel gets
 * nation and card number separately, while the table joins them as "nation / number". Sections
 * without a record are hidden in the panel and left as empty cells in the table.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.EventsAndFaultsBlock;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecord;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.common.Common;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsSummary;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.GlobalData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

public class EventsAndFaultsSummaryDataProvider extends BaseDataProvider {
	
	protected JPanelEventsFaultsSummary summaryPanel;
	protected EventsAndFaultsBlock eventsAndFaultsBlock;

	/**
	 * Read once in the constructor and shared by both find methods; either may be null or empty,
	 * which the find methods turn into index -1.
	 */
	private VuEventRecord[] vuEventRecords;
	private VuFaultRecord[] vuFaultRecords;
	
	public EventsAndFaultsSummaryDataProvider(TranslationInterface translationInterface,
			DeviceMaster deviceMaster,
			JPanelEventsFaultsSummary jPanelEventsFaultsSummary) {
		super(translationInterface, deviceMaster);
		summaryPanel = jPanelEventsFaultsSummary;
		// The inherited dataPanel refers to the same summary panel.
		dataPanel = jPanelEventsFaultsSummary;
		eventsAndFaultsBlock = deviceMaster.getEventsAndFaults();
		
		// Both arrays must be assigned before fillPanels runs; otherwise the find methods would
		// see null and hide both sections.
		vuEventRecords = eventsAndFaultsBlock.getVuEventRecords();
		vuFaultRecords = eventsAndFaultsBlock.getVuFaultRecords();
        
		fillPanels();
	}
	
	/**
	 * Fills the event, fault and overspeed sections in that order. Each section is shown only when
	 * it has data; otherwise it is hidden and its earlier field values are left in place.
	 */
	protected void fillPanels() {
		int latestVuEventRecordId = findLatestEventRecordIndex();
		int latestVuEventFaultRecordId = findLatestFaultRecordIndex();
		
	    if (latestVuEventRecordId >= 0) {
	    	VuEventRecord vuEventRecord = vuEventRecords[latestVuEventRecordId];
            // Each of the four card slots (driver and co-driver, at begin and end) gets the
            // formatted card number and nation only when its identification is valid. Otherwise
            // both fields are set to empty strings, so a previous record's values do not stay
            // visible.
            if(isValidCardIdentification(
					vuEventRecord.getFullCardIdentificationDriverSlotBegin()))
            {
	            summaryPanel.setEventCardNumberDriverBegin(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuEventRecord.getFullCardIdentificationDriverSlotBegin())));
	            summaryPanel.setEventNationDriverBegin(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateDriverSlotBegin()));
            }
            else
            {
	            summaryPanel.setEventCardNumberDriverBegin("");
	            summaryPanel.setEventNationDriverBegin("");
            }
		    if(isValidCardIdentification(
					vuEventRecord.getFullCardIdentificationDriverSlotEnd()))
		    {
		    	summaryPanel.setEventCardNumberDriverEnd(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuEventRecord.getFullCardIdentificationDriverSlotEnd())));
		        summaryPanel.setEventNationDriverEnd(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateDriverSlotEnd()));
		    }
		    else
		    {
				summaryPanel.setEventCardNumberDriverEnd("");
				summaryPanel.setEventNationDriverEnd("");
		    }
			if(isValidCardIdentification(
					vuEventRecord.getFullCardIdentificationCodriverSlotBegin()))
			{
		    	summaryPanel.setEventCardNumberCodriverBegin(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuEventRecord.getFullCardIdentificationCodriverSlotBegin())));
		        summaryPanel.setEventNationCodriverBegin(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateCodriverSlotBegin()));
			}
			else
			{
				summaryPanel.setEventCardNumberCodriverBegin("");
				summaryPanel.setEventNationCodriverBegin("");
			}
			if(isValidCardIdentification(
					vuEventRecord.getFullCardIdentificationCodriverSlotEnd()))
			{
		    	summaryPanel.setEventCardNumberCodriverEnd(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuEventRecord.getFullCardIdentificationCodriverSlotEnd())));
		        summaryPanel.setEventNationCodriverEnd(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateCodriverSlotEnd()));
			}
			else
			{
				summaryPanel.setEventCardNumberCodriverEnd("");
				summaryPanel.setEventNationCodriverEnd("");
			}
		        summaryPanel.setEventPurpose(codeTable.getEventFaultPurpose(vuEventRecord.getEventFaultRecordPurpose()));
	            // Begin and end times are seconds and are converted to milliseconds with 1000L
	            // before formatting.
	            summaryPanel.setEventBeginTime(formatTime(vuEventRecord.getEventFaultBeginTime() * 1000L));
	            summaryPanel.setEventEndTime(formatTime(vuEventRecord.getEventFaultEndTime() * 1000L));
	            summaryPanel.setEventDescription(codeTable.getEventFaultDescription(vuEventRecord.getEventFaultType()));

	            // The event section becomes visible only after all its fields are set.
	            summaryPanel.setEventVisible(true);
	
	    } else
		    summaryPanel.setEventVisible(false);
	
	    if (latestVuEventFaultRecordId >= 0) {
	    	VuFaultRecord vuFaultRecord = vuFaultRecords[latestVuEventFaultRecordId];
            // Same four-slot handling as for the event, using the fault record's identifications
            // and the fault fields of the panel.
            if(isValidCardIdentification(
					vuFaultRecord.getFullCardIdentificationDriverSlotBegin()))
            {
	            summaryPanel.setFaultCardNumberDriverBegin(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuFaultRecord.getFullCardIdentificationDriverSlotBegin())));
	            summaryPanel.setFaultNationDriverBegin(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateDriverSlotBegin()));
            }
            else
            {
	            summaryPanel.setFaultCardNumberDriverBegin("");
	            summaryPanel.setFaultNationDriverBegin("");
            }
		    if(isValidCardIdentification(
					vuFaultRecord.getFullCardIdentificationDriverSlotEnd()))
		    {
		    	summaryPanel.setFaultCardNumberDriverEnd(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuFaultRecord.getFullCardIdentificationDriverSlotEnd())));
		        summaryPanel.setFaultNationDriverEnd(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateDriverSlotEnd()));
		    }
		    else
		    {
				summaryPanel.setFaultCardNumberDriverEnd("");
				summaryPanel.setFaultNationDriverEnd("");
		    }
			if(isValidCardIdentification(
					vuFaultRecord.getFullCardIdentificationCodriverSlotBegin()))
			{
		    	summaryPanel.setFaultCardNumberCodriverBegin(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuFaultRecord.getFullCardIdentificationCodriverSlotBegin())));
		        summaryPanel.setFaultNationCodriverBegin(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateCodriverSlotBegin()));
			}
			else
			{
				summaryPanel.setFaultCardNumberCodriverBegin("");
				summaryPanel.setFaultNationCodriverBegin("");
			}
			if(isValidCardIdentification(
					vuFaultRecord.getFullCardIdentificationCodriverSlotEnd()))
			{
		    	summaryPanel.setFaultCardNumberCodriverEnd(cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuFaultRecord.getFullCardIdentificationCodriverSlotEnd())));
		        summaryPanel.setFaultNationCodriverEnd(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateCodriverSlotEnd()));
			}
			else
			{
				summaryPanel.setFaultCardNumberCodriverEnd("");
				summaryPanel.setFaultNationCodriverEnd("");
			}
	        summaryPanel.setFaultPurpose(codeTable.getEventFaultPurpose(vuFaultRecord.getEventFaultRecordPurpose()));
	        summaryPanel.setFaultBeginTime(formatTime(vuFaultRecord.getEventFaultBeginTime() * 1000L));
	        summaryPanel.setFaultEndTime(formatTime(vuFaultRecord.getEventFaultEndTime() * 1000L));
	        summaryPanel.setFaultDescription(codeTable.getEventFaultDescription(vuFaultRecord.getEventFaultType()));
	
	        summaryPanel.setFaultVisible(true);
	
	    } else
		    summaryPanel.setFaultVisible(false);
	
	    // The overspeed section is shown only for a positive last control time. A value of 0 or
	    // below hides it, and then the first-overspeed-since time is not shown either, whatever
	    // its value.
	    if (eventsAndFaultsBlock.getLastOverspeedControlTime() > 0) {
	    	summaryPanel.setFirstOverspeedSince(formatTime(eventsAndFaultsBlock.getFirstOverspeedSince() * 1000L));
	    	summaryPanel.setLastOverspeedControl(formatTime(eventsAndFaultsBlock.getLastOverspeedControlTime() * 1000L));
	    	summaryPanel.setOverspeedVisible(true);
	    } else
		    summaryPanel.setOverspeedVisible(false);
	}

	/**
	 * Returns the index of the event with the largest begin time. It returns -1 when the array is
	 * null or empty or no begin time is above 0, because the running maximum starts at 0 and must
	 * be exceeded strictly. Begin times 100, 250, 250 and 0 give index 1, since the later equal
	 * time does not replace it. An exception during the scan is logged to the log viewer and the
	 * index found so far is returned.
	 */
	private int findLatestEventRecordIndex() {
		int retVal = -1;

		try {
			if((vuEventRecords != null) && (vuEventRecords.length > 0))
			{
				long latestEntry = 0;
				for (int i = 0; i < vuEventRecords.length; i++)
					if ((vuEventRecords[i].getEventFaultBeginTime() > latestEntry)
							&& (vuEventRecords[i].getEventFaultBeginTime() != -1)) {
						latestEntry = vuEventRecords[i].getEventFaultBeginTime();
						retVal = i;
					}
			}
		} catch (Exception ex) {
			GlobalData.getInstance().showInLogViewer(ex);
		}
		return retVal;

	}

	/**
	 * Same search over the fault records, e.g. begin times 0 and 40 give index 1. There is no
	 * exception handling here, so an exception from a record reaches the caller.
	 */
	private int findLatestFaultRecordIndex() {
		int retVal = -1;
		if((vuFaultRecords != null) && (vuFaultRecords.length > 0))
		{
			long latestEntry = 0;
			for (int i = 0; i < vuFaultRecords.length; i++)
				if ((vuFaultRecords[i].getEventFaultBeginTime() > latestEntry)
						&& (vuFaultRecords[i].getEventFaultBeginTime() != -1)) {
					latestEntry = vuFaultRecords[i].getEventFaultBeginTime();
					retVal = i;
				}
		}
		return retVal;
	}

	@Override
	public String getMainHeadline() {
		return translation.getElementText("TITLE_EVENTS_FAULTS_SUMMARY");
	}

	/**
	 * The summary has exactly one subheadline, which is empty.
	 */
	@Override
	public String[] getSubHeadlines() {
		String[] retVal = new String[1];
		retVal[0] = "";
		return retVal;
	}

	/**
	 * Builds a single-row table with eighteen columns, whatever print and setDataValues are.
	 * Columns 0 to 3 hold the event card slots, 4 to 7 the event purpose, begin, end and
	 * description, 8 to 15 the same for the fault, and 16 and 17 the last overspeed control and
	 * first overspeed since. The panel is not touched.
	 */
	@Override
	public TableValues[] createTableValues(boolean print, boolean setDataValues) {
	    int colSize = 18;
	    String colHeaders[] = new String[colSize];
	    colHeaders[0] = translation.getElementText("EVENT_CARD_NUMBER_SLOT1_BEGIN");
	    colHeaders[1] = translation.getElementText("EVENT_CARD_NUMBER_SLOT1_END");
	    colHeaders[2] = translation.getElementText("EVENT_CARD_NUMBER_SLOT2_BEGIN");
	    colHeaders[3] = translation.getElementText("EVENT_CARD_NUMBER_SLOT2_END");
	    colHeaders[4] = translation.getElementText("EVENT_PURPOSE");
	    colHeaders[5] = translation.getElementText("EVENT_BEGIN_TIME");
	    colHeaders[6] = translation.getElementText("EVENT_END_TIME");
	    colHeaders[7] = translation.getElementText("EVENT_DESCRIPTION");
	
	    colHeaders[8] = translation.getElementText("FAULT_CARD_NUMBER_SLOT1_BEGIN");
	    colHeaders[9] = translation.getElementText("FAULT_CARD_NUMBER_SLOT1_END");
	    colHeaders[10] = translation.getElementText("FAULT_CARD_NUMBER_SLOT2_BEGIN");
	    colHeaders[11] = translation.getElementText("FAULT_CARD_NUMBER_SLOT2_END");
	    colHeaders[12] = translation.getElementText("FAULT_PURPOSE");
	    colHeaders[13] = translation.getElementText("FAULT_BEGIN_TIME");
	    colHeaders[14] = translation.getElementText("FAULT_END_TIME");
	    colHeaders[15] = translation.getElementText("FAULT_DESCRIPTION");
	
	    colHeaders[16] = translation.getElementText("OVERSPEED_LAST_CONTROL");
	    colHeaders[17] = translation.getElementText("OVERSPEED_FIRST_SINCE");
	
	    // The row starts as all empty strings, so cells for a missing record, an invalid card
	    // identification or a non-positive control time stay empty instead of null.
	    Object[][] values = new Object[1][colHeaders.length];
	    for (int i = 0; i < colHeaders.length; i++)
		    values[0][i] = "";
	
		// The searches run again here; since the arrays are never reloaded, they give the same
		// indices as in fillPanels.
		int latestVuEventRecordId = findLatestEventRecordIndex();
		int latestVuEventFaultRecordId = findLatestFaultRecordIndex();
	
	    if (latestVuEventRecordId >= 0) {
	    	VuEventRecord vuEventRecord = vuEventRecords[latestVuEventRecordId];
	        // Card cells join nation and formatted card number as "nation / number", unlike the
	        // panel, which receives them separately.
	        if(isValidCardIdentification(
					vuEventRecord.getFullCardIdentificationDriverSlotBegin()))
		        values[0][0] = codeTable.getNationAlphaShort(vuEventRecord
		            .getCardIssuingMemberstateDriverSlotBegin())
		            + " / "
		            + cardNumberFormatter.convertCardNumber(Common
		                .getCardNumber(vuEventRecord.getFullCardIdentificationDriverSlotBegin()));
	    if(isValidCardIdentification(
				vuEventRecord.getFullCardIdentificationDriverSlotEnd()))
	        values[0][1] = codeTable.getNationAlphaShort(vuEventRecord
	            .getCardIssuingMemberstateDriverSlotEnd())
	            + " / "
	            + cardNumberFormatter.convertCardNumber(Common
	                .getCardNumber(vuEventRecord.getFullCardIdentificationDriverSlotEnd()));
		if(isValidCardIdentification(
				vuEventRecord.getFullCardIdentificationCodriverSlotBegin()))
	        values[0][2] = codeTable.getNationAlphaShort(vuEventRecord
	            .getCardIssuingMemberstateCodriverSlotBegin())
	            + " / "
	            + cardNumberFormatter.convertCardNumber(Common
	                .getCardNumber(vuEventRecord.getFullCardIdentificationCodriverSlotBegin()));
		if(isValidCardIdentification(
				vuEventRecord.getFullCardIdentificationCodriverSlotEnd()))
	        values[0][3] = codeTable.getNationAlphaShort(vuEventRecord
	            .getCardIssuingMemberstateCodriverSlotEnd())
	            + " / "
	            + cardNumberFormatter.convertCardNumber(Common
	                .getCardNumber(vuEventRecord.getFullCardIdentificationCodriverSlotEnd()));
	        values[0][4] = codeTable.getEventFaultPurpose(vuEventRecord.getEventFaultRecordPurpose());
	        // Times are seconds, converted to milliseconds with 1000L before formatting.
	        values[0][5] = formatTime(vuEventRecord.getEventFaultBeginTime() * 1000L);
	        values[0][6] = formatTime(vuEventRecord.getEventFaultEndTime() * 1000L);
	        values[0][7] = codeTable.getEventFaultDescription(vuEventRecord.getEventFaultType());
	    }
	
	    if (latestVuEventFaultRecordId >= 0) {
			VuFaultRecord vuFaultRecord = vuFaultRecords[latestVuEventFaultRecordId];
	        // Same slot order as the event columns, shifted by eight, using the fault record's
	        // identifications.
	        if(isValidCardIdentification(
					vuFaultRecord.getFullCardIdentificationDriverSlotBegin()))
		        values[0][8] = codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateDriverSlotBegin()) + " / " +
					cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationDriverSlotBegin()));
	    if(isValidCardIdentification(
				vuFaultRecord.getFullCardIdentificationDriverSlotEnd()))
	        values[0][9] = codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateDriverSlotEnd()) + " / " +
				cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationDriverSlotEnd()));
		if(isValidCardIdentification(
				vuFaultRecord.getFullCardIdentificationCodriverSlotBegin()))
	        values[0][10] = codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateCodriverSlotBegin()) + " / " +
				cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationCodriverSlotBegin()));
		if(isValidCardIdentification(
				vuFaultRecord.getFullCardIdentificationCodriverSlotEnd()))
	        values[0][11] = codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateCodriverSlotEnd()) + " / " +
				cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationCodriverSlotEnd()));
	        values[0][12] = codeTable.getEventFaultPurpose(vuFaultRecord.getEventFaultRecordPurpose());
	        values[0][13] = formatTime(vuFaultRecord.getEventFaultBeginTime() * 1000L);
	        values[0][14] = formatTime(vuFaultRecord.getEventFaultEndTime() * 1000L);
	        values[0][15] = codeTable.getEventFaultDescription(vuFaultRecord.getEventFaultType());
	    }
	
	    // Both overspeed cells depend only on the last control time being positive, the same
	    // condition that shows the panel's overspeed section.
	    if (eventsAndFaultsBlock.getLastOverspeedControlTime() > 0) {
	        values[0][16] = formatTime(eventsAndFaultsBlock.getLastOverspeedControlTime() * 1000L);
	        values[0][17] = formatTime(eventsAndFaultsBlock.getFirstOverspeedSince() * 1000L);
	    }
	    // This table is built without cell renderers or column sizes.
	    TableValues[] tvs = {new TableValues(values, colHeaders, null, null)};

	    return tvs;
}

	/**
	 * The export file name comes from the translation's file name lookup under this summary's key.
	 */
	@Override
	public String getExportFileName() {
		return translation.getFilenames("EXP_MASS_EVENTS_FAULTS_SUMMARY");
	}
}
