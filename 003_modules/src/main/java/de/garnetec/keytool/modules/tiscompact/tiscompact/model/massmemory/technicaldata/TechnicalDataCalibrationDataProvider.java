/*
 * Feeds calibration records from the device's technical data block into a table panel and its
 * detail fields. One builder produces three layouts from the same records. The screen gets 4
 * columns, print gets 15 with W and K joined in one cell, and export gets 16 with them in separate
 * cells. The screen table is pushed into the panel with this provider as row-selection listener.
 * Choosing a row maps its 1-based number back to a record and fills the detail fields. Headlines
 * span the records' next-calibration dates.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.technicaldata;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.technicaldata.CalibrationRecord;
import de.garnetec.devices.digitaltachograph.common.block.technicaldata.TechnicalDataBlock;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.common.Common;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.technicaldata.JPanelTechnicalDataCalibration;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class TechnicalDataCalibrationDataProvider extends BaseDataProvider implements ListSelectionListener{

    JPanelTechnicalDataCalibration panel;
    TechnicalDataBlock technicalDataBlock;
    /**
     * Taken from the technical data block and may be null; the table builder, onRowSelected and
     * formatDateRange each check for that before use.
     */
    CalibrationRecord records[];
    
    
    public TechnicalDataCalibrationDataProvider(TranslationInterface translationInterface, DeviceMaster deviceMaster, JPanelTechnicalDataCalibration panel){
        super(translationInterface, deviceMaster);
        this.panel = panel;
        dataPanel = panel;
        
        technicalDataBlock = deviceMaster.getTechnicalData();
        records = technicalDataBlock.getCalibrationRecords();
        // Records must be assigned before refresh, because refresh builds the table from them.
        refresh();
    } /* TechnicalDataCalibrationDataProvider() */

    public TableValues getTableValues() {
        return createTableValues(false, true)[0];
    }

    @Override
    public TableValues[] createTableValues(boolean print, boolean setValues) {
        // Display and print share the builder with export forced off, so print alone selects the
        // 15-column layout.
        return buildCalibrationTable(print, false, setValues);
    } /* createTableValues() */
    
    @Override
    public TableValues[] createExportTableValues(boolean export, boolean setValues){
        // Export path with print forced off, giving the 16-column layout when export is true.
        return buildCalibrationTable(false, export, setValues);
    }
    
    /**
     * Builds the calibration table for display, print or export.
     */
    public TableValues[] buildCalibrationTable(boolean print, boolean export, boolean setValues){
        TableValues retVal[] = null;
        Object values[][];
        // Print is tested first, so if both flags were true the print layout would be used.
        int colSize = 4;
        if(print){
            colSize = 15;
        } else if(export){
            colSize = 16;
        }
        
        String colHeaders[] = new String[colSize];
        colHeaders[0] = " ";
        colHeaders[1] = translation.getElementText("CAL_DATE");
        colHeaders[2] = translation.getElementText("VRN");
        colHeaders[3] = translation.getElementText("VIN");
        
        // The screen layout fills only the first four headers; the extra columns exist only for
        // print and export.
        if (print) {
            colHeaders[4] = translation.getElementText("WORKSHOP_NAME");
            colHeaders[5] = translation.getElementText("WORKSHOP_ADDRESS");
            colHeaders[6] = translation.getElementText("W_AND_K");
            colHeaders[7] = translation.getElementText("L");
            colHeaders[8] = translation.getElementText("TYRE_SIZE");
            colHeaders[9] = translation.getElementText("AUTHORISED_SPEED");
            colHeaders[10] = translation.getElementText("OLD_ODOMETER_VALUE");
            colHeaders[11] = translation.getElementText("NEW_ODOMETER_VALUE");
            colHeaders[12] = translation.getElementText("OLD_TIME_VALUE");
            colHeaders[13] = translation.getElementText("NEW_TIME_VALUE");
            colHeaders[14] = translation.getElementText("CALIBRATION_PURPOSE");
        } else if(export){
            colHeaders[4] = translation.getElementText("WORKSHOP_NAME");
            colHeaders[5] = translation.getElementText("WORKSHOP_ADDRESS");
            colHeaders[6] = translation.getElementText("W");
            colHeaders[7] = translation.getElementText("K");
            colHeaders[8] = translation.getElementText("L");
            colHeaders[9] = translation.getElementText("TYRE_SIZE");
            colHeaders[10] = translation.getElementText("AUTHORISED_SPEED");
            colHeaders[11] = translation.getElementText("OLD_ODOMETER_VALUE");
            colHeaders[12] = translation.getElementText("NEW_ODOMETER_VALUE");
            colHeaders[13] = translation.getElementText("OLD_TIME_VALUE");
            colHeaders[14] = translation.getElementText("NEW_TIME_VALUE");
            colHeaders[15] = translation.getElementText("CALIBRATION_PURPOSE");
        }
        
        if (records != null && records.length > 0){
            values = new Object[records.length][colHeaders.length];

            for(int i = 0; i < records.length; i++){
                values[i][0] = Integer.toString(i + 1);
                // The next calibration date is cast to long and passed to Date unscaled.
                values[i][1] = new DateWrapper(new java.util.Date((long)records[i].getNextCalibrationDate()), 0,
                        translation.getActLocale());
                values[i][2] = records[i].getVrn();
                values[i][3] = records[i].getVin();

                Integer l = records[i].getL();
                String lStr = "";
                String wStr = records[i].getWStr();
                String kStr = records[i].getKStr();
                if (l != null){
                    // Integer division drops the remainder: 2001 becomes "250".
                    lStr = Integer.toString(l / 8);
                }
                // Purpose code 5 blanks L, W and K in both wide layouts. onRowSelected applies the
                // same rule to the detail fields, so table and panel agree.
                if (records[i].getCalibrationPurpose() == 5){
                    lStr = "";
                    wStr = "";
                    kStr = "";
                }
                
                if (print){
                    values[i][4] = records[i].getWorkshopName();
                    values[i][5] = records[i].getWorkshopAddress();
                    // Print combines both values in one cell as "W / K"; export keeps them in
                    // columns 6 and 7.
                    values[i][6] = wStr + " / " + kStr;
                    values[i][7] = lStr;
                    values[i][8] = records[i].getTyreSize();
                    values[i][9] = records[i].getAuthorisedSpeedStr();
                    values[i][10] = records[i].getOldOdometerStr();
                    values[i][11] = records[i].getNewOdometerStr();
                    values[i][12] = formatDate(records[i].getOldTimeValue());
                    values[i][13] = formatDate(records[i].getNewTimeValue());
                    values[i][14] = codeTable.getCalibrationPurpose(records[i].getCalibrationPurpose());
                } else if(export){
                    values[i][4] = records[i].getWorkshopName();
                    values[i][5] = records[i].getWorkshopAddress();
                    values[i][6] = wStr;
                    values[i][7] = kStr;
                    values[i][8] = lStr;
                    values[i][9] = records[i].getTyreSize();
                    values[i][10] = records[i].getAuthorisedSpeedStr();
                    values[i][11] = records[i].getOldOdometerStr();
                    values[i][12] = records[i].getNewOdometerStr();
                    values[i][13] = formatDate(records[i].getOldTimeValue());
                    values[i][14] = formatDate(records[i].getNewTimeValue());
                    values[i][15] = codeTable.getCalibrationPurpose(records[i].getCalibrationPurpose());
                }  /* if print */
            }
        }else{
            // With no records, 10 rows of empty strings are built. The loops run column by column,
            // but every cell ends up "". The blank column 0 is what makes onRowSelected ignore
            // these rows.
            values = new Object[10][colHeaders.length];
            for (int i = 0; i < colHeaders.length; i++){
                for (int k = 0; k < 10; k++){
                    values[k][i] = "";
                }
            }
        }

        TableCellRenderer tableCellRenderers[] = new TableCellRenderer[colHeaders.length];
        int columnSizes[] = new int[colHeaders.length];
        for (int i = 0; i < colHeaders.length; i++){
            tableCellRenderers[i] = null;
            columnSizes[i] = -1;
        }
        columnSizes[0] = 0;

        retVal = new TableValues[1];
        // Uses the shorter TableValues constructor, with all renderers null and only column 0 at
        // width 0.
        retVal[0] = new TableValues(values, colHeaders, tableCellRenderers, columnSizes, 1);
        retVal[0].setSortingOrder(true);

        if (setValues){
            // The listener is registered before row 0 is selected, so the first selection can
            // reach valueChanged.
            panel.setTableValues(retVal[0], 1, true, tableCellRenderers, columnSizes);
            panel.addListSelectionListener(this);
            panel.selectRow(0);
        }
        return retVal;
    } /* buildCalibrationTable() */
    
    public void refresh() {
        getTableValues();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        onRowSelected();
    } /* valueChanged() */

    private String sanitizeText(String in){
        String retVal = in;
        // A value whose first character has code 255 is shown as empty. Empty strings and all
        // other values pass through unchanged.
        if (in.length() > 0 && in.charAt(0) == 255){
            retVal = "";
        }
        return retVal;
    }
    
    private void onRowSelected(){
        Object obj = panel.getRowSelectedItem(0);
        // Column 0 must hold a number string. Blank placeholder rows are skipped.
        if (obj instanceof String && records != null && ((String)obj).length() > 0){
            // For example, "3" becomes index 2. Only the upper bound is checked before indexing.
            int calibrationId = Integer.parseInt((String)obj);
            calibrationId -= 1;
            if (calibrationId < records.length){
                CalibrationRecord entry = records[calibrationId];
                panel.setWorkshopName(sanitizeText(entry.getWorkshopName()));
                panel.setWorkshopAddress(sanitizeText(entry.getWorkshopAddress()));
                panel.setVrn(sanitizeText(entry.getVrn()));
                panel.setVin(sanitizeText(entry.getVin()));
                // The card number is assembled from the driver identification and its replacement
                // and renewal indices, converted through deviceMaster, then cleared by
                // sanitizeText if it starts with code 255.
                panel.setCardNumber(sanitizeText(deviceMaster.convertCardNumber(Common.getCardNumber(entry.getDriverIdentification(),
                        entry.getCardReplacementIndex(), entry.getCardRenewalIndex()), true)));
                panel.setTyreSize(sanitizeText(entry.getTyreSize()));
                panel.setWorkshopCardExpiryDate(formatDate((long)entry.getWorkshopCardExpiryDate()));
                panel.setNextCalibrationDate(formatDate((long)entry.getNextCalibrationDate()));
                panel.setNewTimeValue(formatDate((long)entry.getNewTimeValue()));
                panel.setOldTimeValue(formatDate((long)entry.getOldTimeValue()));
                panel.setNewOdometer(formatOdometer(entry.getNewOdometer()));
                panel.setOldOdometer(formatOdometer(entry.getOldOdometer()));
                // An authorised speed whose string is exactly "255" is shown empty; any other
                // string is shown as is.
                if (entry.getAuthorisedSpeedStr().equals("255")){
                    panel.setAuthorisedSpeed("");
                }else{
                    panel.setAuthorisedSpeed(entry.getAuthorisedSpeedStr());
                }
                
                // Same L, W and K derivation as the table builder, including the division by 8 and
                // blanking for purpose code 5.
                Integer l = entry.getL();
                String lStr = "";
                String wStr = entry.getWStr();
                String kStr = entry.getKStr();
                if (l != null){
                    lStr = Integer.toString(l / 8);
                }
                if (entry.getCalibrationPurpose() == 5){
                    lStr = "";
                    wStr = "";
                    kStr = "";
                }
                panel.setL(lStr);
                panel.setW(wStr);
                panel.setK(kStr);
                
                panel.setCalibrationPurpose(codeTable.getCalibrationPurpose(entry.getCalibrationPurpose()));
                panel.setVrnNation(codeTable.getNationAlphaShort(entry.getVrnNation()));
            }
        }
    } /* onRowSelected() */

    @Override
    public String getMainHeadline() {
        return translation.getElementText("TITLE_CALIBRATION_RECORDS");
    }

    @Override
    public String[] getSubHeadlines() {
        String retVal[] = new String[1];
        retVal[0] = formatDateRange(0) + " - " + formatDateRange(1);
        return retVal;
    }
    
    /**
     * Both ends use the next calibration date. Argument 0 takes the smallest non-zero value; any
     * other argument takes the largest value other than 0xFFFFFFFF. With no records, "" is
     * returned before scanning.
     */
    private String formatDateRange(int dateRange){
        if (records == null || records.length == 0){
            return "";
        }
        int i = records.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;
        
        if (dateRange == 0){
            compDateVal = Long.MAX_VALUE;
        }else{
            compDateVal = Long.MIN_VALUE;
        }

        while (i >= 0){
            actDateVal = records[i].getNextCalibrationDate();
            if (dateRange == 0){
                if (actDateVal < compDateVal && actDateVal != 0x00000000){
                    compDateVal = actDateVal;
                }
            }else{
                if (actDateVal > compDateVal && actDateVal != 0xFFFFFFFFL){
                    compDateVal = actDateVal;
                }
            }
            i -= 1;
        }

        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, translation.getActLocale());
        // 24*3600*2 = 172800 is subtracted from the chosen value, which Date then takes as
        // milliseconds.
        return df.format(new Date(compDateVal - (24*3600*2)));
    } /* formatDateRange) */

    @Override
    public String getExportFileName() {
        // The export file name comes from the translation table under this key.
        return translation.getFilenames("EXP_MASS_TECHNICAL_DATA");
    }
} /* TechnicalDataCalibrationDataProvider */
