/*
 * Does for the vehicle unit fault records what the event provider does for events. loadRecords
 * stores the array in faultRecords, which the table, detail and boundary-date methods all read.
 * createTableValues builds one row per fault, with a hidden 1-based row number in column 0 that
 * fillSelectedDetails parses back into an index into faultRecords. On the screen path it also
 * hands the table to dataPanel, subscribes to its row selection and selects the first row. There
 * is no column counting similar records, so the screen table has five columns.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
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

public class EventsAndFaultsFaultDataProvider extends EventsAndFaultsDataProvider {

	/**
	 * Faults shown by this provider. The field is null until loadRecords runs, and all table,
	 * detail and boundary-date code indexes into it.
	 */
	VuFaultRecord[] faultRecords;
	
    public EventsAndFaultsFaultDataProvider(TranslationInterface translationInterface,
    										DeviceMaster deviceMaster,
                                            JPanelEventsFaultsEventsFaultData jPanelEventsFaultsEventsFaultData) {
        super(translationInterface, deviceMaster, jPanelEventsFaultsEventsFaultData);
    }

    @Override
    protected void loadRecords() {
    	// The array is set before the superclass step is delegated to, so it is already in place
    	// for whatever that step goes on to do.
    	faultRecords = eventsFaultsData.getVuFaultRecords();
    	super.loadRecords();
    }
    
    
    @Override
    public TableValues getTableValues() {
        // Builds the screen variant and lets createTableValues push it to the panel; only the
        // first and only element of the returned array is used.
        return createTableValues(false, true)[0];
    }
     
	
   @Override
   public TableValues[] createTableValues(boolean print, boolean setDataValues) {
	   String	colHeaders[];
	   Object   values[][];
		
		// Five screen columns; printing appends the four card-slot cells and the purpose, for ten
		// in total, so the print cells sit at indices 5 to 9.
		int colSize = 5;
		if(print == true) {
			colSize = 10;
		}
		
		colHeaders = new String[colSize];
		colHeaders[0] = " ";
		colHeaders[1] = translation.getElementText("SYMBOL");
		colHeaders[2] = translation.getElementText("BEGIN_TIME");
		colHeaders[3] = translation.getElementText("END_TIME");
		colHeaders[4] = translation.getElementText("DESCRIPTION");
		if(print == true) {
			colHeaders[5] = translation.getElementText("CARD_NUMBER_SLOT1_BEGIN");
			colHeaders[6] = translation.getElementText("CARD_NUMBER_SLOT1_END");
			colHeaders[7] = translation.getElementText("CARD_NUMBER_SLOT2_BEGIN");
			colHeaders[8] = translation.getElementText("CARD_NUMBER_SLOT2_END");
			colHeaders[9] = translation.getElementText("EVENT_PURPOSE");
		}
		
		// One row per fault in array order; column 0 holds the 1-based position as text, so the
		// first fault is "1" and maps back to index 0 on selection.
		if(faultRecords != null && faultRecords.length > 0) {
			values = new Object[faultRecords.length][colSize];
			for(int i = 0; i < faultRecords.length; i++) {
				values[i][0] = Integer.toString(i + 1); 
				values[i][1] = symbolProvider.getSymbol(faultRecords[i].getEventFaultType());
				// Times are in seconds; multiplying by 1000L gives milliseconds in long
				// arithmetic, so a begin time of 86,400 s becomes 86,400,000 ms.
				values[i][2] = new DateWrapper(new Date(faultRecords[i].getEventFaultBeginTime() * 1000L), 0, translation.getActLocale());
				values[i][3] = new DateWrapper(new Date(faultRecords[i].getEventFaultEndTime() * 1000L), 0, translation.getActLocale());
				values[i][4] = codeTable.getEventFaultDescription(faultRecords[i].getEventFaultType());
				if(print == true) {
					// A card cell reads "nation / formatted card number", or stays empty when the
					// slot holds no valid identification. The later three card cells and the
					// purpose also pass through prepareCellText.
					if(isValidCardIdentification(faultRecords[i].getFullCardIdentificationDriverSlotBegin()) == true) {
						values[i][5] = codeTable.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateDriverSlotBegin())
								    +  " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(faultRecords[i].getFullCardIdentificationDriverSlotBegin()), true);
					}
					else {
						values[i][5] = "";
					}
					if(isValidCardIdentification(faultRecords[i].getFullCardIdentificationDriverSlotEnd()) == true) {
						values[i][6] = prepareCellText(codeTable.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateDriverSlotEnd())
									+ " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(faultRecords[i].getFullCardIdentificationDriverSlotEnd()), true));
					}
					else {
						values[i][6] = "";
					}
					if(isValidCardIdentification(faultRecords[i].getFullCardIdentificationCodriverSlotBegin()) == true) {
						values[i][7] = prepareCellText(codeTable.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateCodriverSlotBegin())
									+ " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(faultRecords[i].getFullCardIdentificationCodriverSlotBegin()), true));
					}
					else {
						values[i][7] = "";
					}
					if(isValidCardIdentification(faultRecords[i].getFullCardIdentificationCodriverSlotEnd()) == true) {
						values[i][8] = prepareCellText(codeTable.getNationAlphaShort(faultRecords[i].getCardIssuingMemberstateCodriverSlotEnd())
									+ " / " + cardNumberFormatter.convertCardNumber(Common.getCardNumber(faultRecords[i].getFullCardIdentificationCodriverSlotEnd()), true));
					}
					else {
						values[i][8] = "";
					}
					values[i][9] = prepareCellText(codeTable.getEventFaultPurpose(faultRecords[i].getEventFaultRecordPurpose()));
				}
			}
		}
		else {
			// Without faults, the table gets ten rows of empty strings so a blank grid still
			// shows; their empty row-number cell keeps fillSelectedDetails from acting on them.
			values = new Object[10][colSize];
			for(int j = 0; j < colSize; j++) {
				for(int k = 0; k < 10; k++) {
					values[k][j] = "";
				}
			}
		}
		// All columns use null renderers and width -1, except column 0, whose width 0 hides the
		// row number.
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
	   	// Only the screen path updates the panel, subscribes to selection and selects row 0; print
	   	// callers just take the returned array.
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
  	 VuFaultRecord vuFaultRecord = null;
  	 
  	 // The hidden first cell of the selected row is parsed and reduced by one to index
  	 // faultRecords; empty cells are skipped, and only the upper bound is checked.
  	 obj = dataPanel.getRowSelectedItem(0);
  	 if(obj instanceof String && ((String) obj).length() > 0) {
  		 eventid = (Integer.parseInt((String) obj) - 1);
  		 if(eventid < faultRecords.length) {
  			 vuFaultRecord = (VuFaultRecord) faultRecords[eventid];
  			 // Each of the four slots either gets its formatted card number and nation code or is
  			 // cleared to two empty strings, so nothing from the previous selection stays visible.
  			 if(isValidCardIdentification(vuFaultRecord.getFullCardIdentificationDriverSlotBegin()) == true) {
  				 dataPanel.setCardNumberDriverSlotBegin(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationDriverSlotBegin()), true));
  				 dataPanel.setNationDriverSlotBegin(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateDriverSlotBegin()));
  			 }
  			 else {
  				 dataPanel.setCardNumberDriverSlotBegin("");
  				 dataPanel.setNationDriverSlotBegin("");
  			 }
  			 if(isValidCardIdentification(vuFaultRecord.getFullCardIdentificationDriverSlotEnd()) == true) {
  				 dataPanel.setCardNumberDriverSlotEnd(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationDriverSlotEnd()), true));
  				 dataPanel.setNationDriverSlotEnd(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateDriverSlotEnd()));
  			 }
  			 else {
  				 dataPanel.setCardNumberDriverSlotEnd("");
  				 dataPanel.setNationDriverSlotEnd("");
  			 }  			 
  			 if(isValidCardIdentification(vuFaultRecord.getFullCardIdentificationCodriverSlotBegin()) == true) {
  				 dataPanel.setCardNumberCodriverSlotBegin(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationCodriverSlotBegin())));
  				 dataPanel.setNationCodriverSlotBegin(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateCodriverSlotBegin()));
  			 }
  			 else {
  				 dataPanel.setCardNumberCodriverSlotBegin("");
  				 dataPanel.setNationCodriverSlotBegin("");
  			 }  			 
  			 if(isValidCardIdentification(vuFaultRecord.getFullCardIdentificationCodriverSlotEnd()) == true) {
  				 dataPanel.setCardNumberCodriverSlotEnd(cardNumberFormatter.convertCardNumber(Common.getCardNumber(vuFaultRecord.getFullCardIdentificationCodriverSlotEnd())));
  				 dataPanel.setNationCodriverSlotEnd(codeTable.getNationAlphaShort(vuFaultRecord.getCardIssuingMemberstateCodriverSlotEnd()));
  			 }
  			 else {
  				 dataPanel.setCardNumberCodriverSlotEnd("");
  				 dataPanel.setNationCodriverSlotEnd("");
  			 }  			 
  			// The purpose text is set for every selected fault, independent of the card slots.
  			dataPanel.setEventPurpose(codeTable.getEventFaultPurpose(vuFaultRecord.getEventFaultRecordPurpose()));
 		 }
  	 }
   }
   
	
    @Override
    public String getMainHeadline() {
    	// Headline text comes from the translation key for fault data.
    	return translation.getElementText("TITLE_FAULT_DATA");
    }
	
	
	@Override
	protected String formatBoundaryDate(int dateRange) {
		// Walks the faults from last to first. Mode 0 keeps the smallest nonzero begin time, and
		// any other mode keeps the largest end time other than 0xFFFFFFFF. For example, end times
		// {200, 0xFFFFFFFF, 900} give 900.
		int loop = faultRecords.length - 1;
		long compDateVal = 0;
		long actDateVal = 0;
		
		if(dateRange == 0) { // earliest begin date
			compDateVal = Long.MAX_VALUE;
			while(loop >= 0) {
				actDateVal = faultRecords[loop].getEventFaultBeginTime();
				if(actDateVal < compDateVal && actDateVal != 0) {
					compDateVal = actDateVal;
				}
				loop -= 1;
			}
		}
		else { // latest end date
			compDateVal = Long.MIN_VALUE;
			while(loop >= 0) {
				actDateVal = faultRecords[loop].getEventFaultEndTime();
				if(actDateVal > compDateVal && actDateVal != 0xFFFFFFFFL) {
					compDateVal = actDateVal;
				}
				loop -= 1;
			}
		}
        // An untouched start value means no fault qualified, and the method returns an empty
        // string.
        if (compDateVal == Long.MAX_VALUE || compDateVal == Long.MIN_VALUE)
        	return "";
        // The result is scaled from seconds to milliseconds and formatted as a medium date and
        // time in the active locale.
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, translation.getActLocale());

        return df.format(new Date(compDateVal * 1000));    	
	}
		
	
    @Override
    public String getExportFileName() {
    	 // The export file name is looked up by key through the translation.
    	 return translation.getFilenames("EXP_CARD_EVENTS_FAULTS_FAULTS");
    }
}
