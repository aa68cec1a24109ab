/*
 * Turns the vehicle unit event records held by the shared events-and-faults data into table rows,
 * a detail view for the selected row, and boundary dates for the events tab. loadRecords stores
 * the record array in eventRecords, and every later method reads that array. createTableValues
 * builds the rows and, when asked, pushes them to dataPanel and registers this object as its
 * row-selection listener. Each row's hidden first cell holds its 1-based position, which
 * fillSelectedDetails parses back into an index, so the table rows and eventRecords must stay in
 * the same order.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.common.Common;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsEventsFaultData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.common.EventsAndFaultsDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EventsAndFaultsEventDataProvider extends EventsAndFaultsDataProvider {

	/**
	 * Records shown by this provider. The field is null until loadRecords runs, and the table,
	 * detail and boundary-date methods all read it.
	 */
	VuEventRecord[] eventRecords;
	
    public EventsAndFaultsEventDataProvider(TranslationInterface translationInterface,
    										DeviceMaster deviceMaster,
                                            JPanelEventsFaultsEventsFaultData jPanelEventsFaultsEventsFaultData) {
        super(translationInterface, deviceMaster, jPanelEventsFaultsEventsFaultData);
    }

    @Override
    protected void loadRecords() {
    	// The array is assigned before the superclass step is delegated to, so it is already in
    	// place for whatever that step goes on to do.
    	eventRecords = eventsFaultsData.getVuEventRecords();
    	super.loadRecords();
    }
    
    
    @Override
    public TableValues getTableValues() {
        // Builds the on-screen variant without the print columns and lets createTableValues push
        // it to the panel; only the single table in the returned array is used.
        return createTableValues(false, true)[0];
    }
     
	
   @Override
   public TableValues[] createTableValues(boolean print, boolean setDataValues) {
	   String	colHeaders[];
	   Object   values[][];
		
		// The screen table has six columns; printing adds five more for the four card slots and
		// the record purpose, giving eleven.
		int colSize = 6;
		if(print == true) {
			colSize = 11;
		}
		
		colHeaders = new String[colSize];
		colHeaders[0] = " ";
		colHeaders[1] = translation.getElementText("SYMBOL");
		colHeaders[2] = translation.getElementText("BEGIN_TIME");
		colHeaders[3] = translation.getElementText("END_TIME");
		colHeaders[4] = translation.getElementText("DESCRIPTION");
		colHeaders[5] = translation.getElementText("SIMILIAR");
		if(print == true) {
			colHeaders[6] = translation.getElementText("CARD_NUMBER_SLOT1_BEGIN");
			colHeaders[7] = translation.getElementText("CARD_NUMBER_SLOT1_END");
			colHeaders[8] = translation.getElementText("CARD_NUMBER_SLOT2_BEGIN");
			colHeaders[9] = translation.getElementText("CARD_NUMBER_SLOT2_END");
			colHeaders[10] = translation.getElementText("EVENT_PURPOSE");
		}
		
		// Each record becomes one row in array order. Column 0 holds the 1-based row number as
		// text: the third record gets "3", which fillSelectedDetails later turns back into index
		// 2.
		if(eventRecords != null && eventRecords.length > 0) {
			values = new Object[eventRecords.length][colSize];
			for(int i = 0; i < eventRecords.length; i++) {
				values[i][0] = Integer.toString(i + 1); 
				values[i][1] = symbolProvider.getSymbol(eventRecords[i].getEventFaultType());
				// Begin and end times are in seconds and are scaled by 1000L to the milliseconds
				// Date expects; the long literal keeps the product in long arithmetic, so
				// 1,600,000,000 s becomes 1,600,000,000,000 ms.
				values[i][2] = new DateWrapper(new Date(eventRecords[i].getEventFaultBeginTime() * 1000L), 0, translation.getActLocale());
				values[i][3] = new DateWrapper(new Date(eventRecords[i].getEventFaultEndTime() * 1000L), 0, translation.getActLocale());
				values[i][4] = codeTable.getEventFaultDescription(eventRecords[i].getEventFaultType());
				values[i][5] = Integer.toString(eventRecords[i].getSimilarEventsNumber());
				if(print == true) {
					// Each card cell reads "nation / formatted card number". It is left empty when
					// that slot's card identification is not valid, so unused slots print as blank
					// cells.
					if(isValidCardIdentification(eventRecords[i].getFullCardIdentificationDriverSlotBegin()) == true) {
						values[i][6] = codeTable.getNationAlphaShort(eventRecords[i].getCardIssuingMemberstateDriverSlotBegin())
								    +  " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(eventRecords[i].getFullCardIdentificationDriverSlotBegin()), true);
					}
					else {
						values[i][6] = "";
					}
					if(isValidCardIdentification(eventRecords[i].getFullCardIdentificationDriverSlotEnd()) == true) {
						values[i][7] = codeTable.getNationAlphaShort(eventRecords[i].getCardIssuingMemberstateDriverSlotEnd())
									+ " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(eventRecords[i].getFullCardIdentificationDriverSlotEnd()), true);
					}
					else {
						values[i][7] = "";
					}
					if(isValidCardIdentification(eventRecords[i].getFullCardIdentificationCodriverSlotBegin()) == true) {
						values[i][8] = codeTable.getNationAlphaShort(eventRecords[i].getCardIssuingMemberstateCodriverSlotBegin())
									+ " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(eventRecords[i].getFullCardIdentificationCodriverSlotBegin()), true);
					}
					else {
						values[i][8] = "";
					}
					if(isValidCardIdentification(eventRecords[i].getFullCardIdentificationCodriverSlotEnd()) == true) {
						values[i][9] = codeTable.getNationAlphaShort(eventRecords[i].getCardIssuingMemberstateCodriverSlotEnd())
									+ " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(eventRecords[i].getFullCardIdentificationCodriverSlotEnd()), true);
					}
					else {
						values[i][9] = "";
					}
					values[i][10] = prepareCellText(codeTable.getEventFaultPurpose(eventRecords[i].getEventFaultRecordPurpose()));
				}
			}
		}
		else {
			// With no records, the table still gets ten rows of empty strings in every column, so
			// the panel shows a blank grid; fillSelectedDetails skips these rows because their
			// first cell is empty.
			values = new Object[10][colSize];
			for(int j = 0; j < colSize; j++) {
				for(int k = 0; k < 10; k++) {
					values[k][j] = "";
				}
			}
		}
		// Every column keeps a null renderer and width -1 except the first, whose width 0 hides
		// the row-number column.
		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
		int[] columnSizes = new int[colSize];
		for(int j = 0; j < colSize; j++) {
        	tableCellRenderers[j] = null;
            columnSizes[j] = -1;
        }
		 
		columnSizes[0] = 0;  // first colum is invisible
		
		TableValues[] tvs = new TableValues[1];
	   	tvs[0] = new TableValues(values, colHeaders, tableCellRenderers, columnSizes, JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	   	tvs[0].setSortingOrder(true);
	   	// Only this path hands the table to the panel, subscribes to its row selection and selects
	   	// the first row; print callers just use the returned array.
	   	if(setDataValues == true) {
	   		// pass column headers and data to panel
	   		dataPanel.setTableValues(tvs[0], JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS, true, tableCellRenderers, columnSizes);
	   		dataPanel.addListSelectionListener(this);
	        dataPanel.selectRow(0);
	   	}
   
		return tvs;
    }


   @Override
   protected void fillSelectedDetails() {
  	 Object obj = null;
  	 int eventid;
  	 VuEventRecord vuEventRecord = null;
  	 
  	 // Reads the hidden row-number cell of the selected row and converts it back to an array
  	 // index. Blank placeholder rows hold "" and are ignored, and only the upper bound is checked
  	 // before indexing.
  	 obj = dataPanel.getRowSelectedItem(0);
  	 if(obj instanceof String && ((String) obj).length() > 0) {
  		 eventid = (Integer.parseInt((String) obj) - 1);
  		 if(eventid < eventRecords.length) {
  			 vuEventRecord = (VuEventRecord) eventRecords[eventid];
  			 // For each of the four card slots, the panel gets the formatted card number and
  			 // nation code, or two empty strings when the identification is not valid, so values
  			 // from a previously selected row never remain.
  			 if(isValidCardIdentification(vuEventRecord.getFullCardIdentificationDriverSlotBegin()) == true) {
  				 dataPanel.setCardNumberDriverSlotBegin(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuEventRecord.getFullCardIdentificationDriverSlotBegin()), true));
  				 dataPanel.setNationDriverSlotBegin(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateDriverSlotBegin()));
  			 }
  			 else {
  				 dataPanel.setCardNumberDriverSlotBegin("");
  				 dataPanel.setNationDriverSlotBegin("");
  			 }
  			 if(isValidCardIdentification(vuEventRecord.getFullCardIdentificationDriverSlotEnd()) == true) {
  				 dataPanel.setCardNumberDriverSlotEnd(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuEventRecord.getFullCardIdentificationDriverSlotEnd()), true));
  				 dataPanel.setNationDriverSlotEnd(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateDriverSlotEnd()));
  			 }
  			 else {
  				 dataPanel.setCardNumberDriverSlotEnd("");
  				 dataPanel.setNationDriverSlotEnd("");
  			 }  			 
  			 if(isValidCardIdentification(vuEventRecord.getFullCardIdentificationCodriverSlotBegin()) == true) {
  				 dataPanel.setCardNumberCodriverSlotBegin(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuEventRecord.getFullCardIdentificationCodriverSlotBegin()), true));
  				 dataPanel.setNationCodriverSlotBegin(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateCodriverSlotBegin()));
  			 }
  			 else {
  				 dataPanel.setCardNumberCodriverSlotBegin("");
  				 dataPanel.setNationCodriverSlotBegin("");
  			 }  			 
  			 if(isValidCardIdentification(vuEventRecord.getFullCardIdentificationCodriverSlotEnd()) == true) {
  				 dataPanel.setCardNumberCodriverSlotEnd(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuEventRecord.getFullCardIdentificationCodriverSlotEnd()), true));
  				 dataPanel.setNationCodriverSlotEnd(codeTable.getNationAlphaShort(vuEventRecord.getCardIssuingMemberstateCodriverSlotEnd()));
  			 }
  			 else {
  				 dataPanel.setCardNumberCodriverSlotEnd("");
  				 dataPanel.setNationCodriverSlotEnd("");
  			 }  			 
  			// The record purpose is set for every selected record, whatever the card slots hold.
  			dataPanel.setEventPurpose(codeTable.getEventFaultPurpose(vuEventRecord.getEventFaultRecordPurpose()));
 		 }
  	 }
   }
   
	
    @Override
    public String getMainHeadline() {
    	// Headline text comes from the translation key for event data.
    	return translation.getElementText("TITLE_EVENT_DATA");
    }
	
	
	@Override
	protected String formatBoundaryDate(int dateRange) {
		// Scans all records from last to first. For dateRange 0 it keeps the smallest begin time,
		// ignoring zeros; otherwise it keeps the largest end time, ignoring 0xFFFFFFFF. For
		// example, begin times {0, 500, 300} give 300.
		int loop = eventRecords.length - 1;
		long compDateVal = 0;
		long actDateVal = 0;
		
		if(dateRange == 0) { // earliest begin date
			compDateVal = Long.MAX_VALUE;
			while(loop >= 0) {
				actDateVal = eventRecords[loop].getEventFaultBeginTime();
				if((actDateVal < compDateVal) && (actDateVal != 0)) {
					compDateVal = actDateVal;
				}
				loop -= 1;
			}
		}
		else { // latest end date
			compDateVal = Long.MIN_VALUE;
			while(loop >= 0) {
				actDateVal = eventRecords[loop].getEventFaultEndTime();
				if((actDateVal > compDateVal) && (actDateVal != 0xFFFFFFFFL)) {
					compDateVal = actDateVal;
				}
				loop -= 1;
			}
		}
        // If no record qualified, the start value is untouched, so an empty string is returned
        // instead of a date.
        if (compDateVal == Long.MAX_VALUE || compDateVal == Long.MIN_VALUE)
        	return "";
        // The chosen seconds value is scaled by 1000 to milliseconds and shown as a medium date
        // and time in the active locale.
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, translation.getActLocale());

        return df.format(new Date(compDateVal * 1000));    
	}
	
	
    @Override
    public String getExportFileName() {
    	// The export file name is looked up by key through the translation.
    	return translation.getFilenames("EXP_MASS_EVENTS_FAULTS_EVENT");
    }
}
