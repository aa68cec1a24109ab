/*
 * Supplies the speed-profile table for a Swing panel and fills card details for the selected row.
 * The constructor picks records from the device for one calendar month, one day or the whole
 * stored list. It then builds an 18-column table, hands it to the panel and registers itself as
 * the row-selection listener. Selecting a row maps the 1-based number in column 0 back to a
 * record. Headlines show the span from the earliest insertion time to the latest withdrawal time.
 * The records field must be set before refresh or any headline call, and the constructor's order
 * ensures this.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.speedprofile;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.common.block.speedprofiles.SpeedProfilesBlock;
import de.garnetec.devices.digitaltachograph.common.block.speedprofiles.datablock.SpeedProfileRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.common.Common;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.speedprofile.JPanelSpeedProfile;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class SpeedProfileDataProvider extends BaseDataProvider implements ListSelectionListener{

    /**
     * Range selectors passed to the constructor. Only MONTH and DAY narrow the query; ALL, CUSTOM
     * and any other value fall through to the full record list in loadRecords.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_MONTH = 1;
    public static final int RANGE_DAY = 2;
    public static final int RANGE_CUSTOM = 3;
    
    JPanelSpeedProfile panel;
    SpeedProfilesBlock speedProfilesBlock;
    /**
     * Rows of the table in display order: row n shows records[n-1], and showSelectedRecord relies
     * on that mapping.
     */
    SpeedProfileRecord records[];
    int rangeType = RANGE_ALL;
    /**
     * Anchor instant in epoch milliseconds from which loadRecords derives the month or day bounds.
     */
    long startTime = 0;

    public SpeedProfileDataProvider(TranslationInterface translationInterface, DeviceMaster deviceMaster, JPanelSpeedProfile panel, long time, int rangeType){
        super(translationInterface, deviceMaster);
        this.panel = panel;
        dataPanel = panel;
        this.rangeType = rangeType;
        startTime = time;
        speedProfilesBlock = deviceMaster.getSpeedProfilesBlock();
        // Must run before refresh, because building the table reads records.length and would fail
        // on a null array.
        records = loadRecords(rangeType);
        refresh();
    } /* SpeedProfileDataProvider() */
    
    /**
     * Both calendars start at startTime in UTC and are widened to the enclosing month or day. For
     * example, an instant in the middle of a 30-day month gives day 1 00:00:00 to day 30 23:59:59.
     */
    private SpeedProfileRecord[] loadRecords(int rangeType){
        GregorianCalendar cal = new GregorianCalendar();
        GregorianCalendar endCal = new GregorianCalendar();
        // The zone is set before setTimeInMillis, so the field edits below work on UTC wall time
        // rather than the local zone.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        endCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(startTime);
        endCal.setTimeInMillis(startTime);
        
        switch(rangeType){
            case RANGE_MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // getActualMaximum follows the month and leap year, yielding 28 to 31, so the end
                // bound always lands on the month's last day.
                endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);
                break;
            case RANGE_DAY:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);
                break;
        }
        
        SpeedProfileRecord retVal[] = null;
        if (rangeType == RANGE_MONTH || rangeType == RANGE_DAY){
            // The device returns the records inside the computed bounds; they are copied into an
            // array in iterator order, sized from col.size().
            Collection col = deviceMaster.getSpeedProfileDataByDate(cal.getTimeInMillis(), endCal.getTimeInMillis());
            Iterator it = col.iterator();
            retVal = new SpeedProfileRecord[col.size()];
            for (int i = 0; i < retVal.length; i++){
                retVal[i] = (SpeedProfileRecord) it.next();
            }
        } else{
            // RANGE_ALL, RANGE_CUSTOM and unknown values all use every record stored in the block,
            // ignoring startTime.
            retVal = deviceMaster.getSpeedProfilesBlock().getSpeedProfileRecords();
        }
        return retVal;
    } /* loadRecords */

    public TableValues getTableValues() {
        // Builds the screen layout with setValues true, so the panel is updated as a side effect
        // and only the single table is returned.
        return createTableValues(false, true)[0];
    }
    
    @Override
    public TableValues[] createTableValues(boolean print, boolean setValues){
        TableValues retVal[];
        Object values[][];
        // Column 0 holds the row number, column 1 the insertion date, and columns 2 to 17 a
        // duration per speed band. Headers 3 to 17 are zone limits read from the block, and header
        // 2 is a fixed "0 - " prefix.
        String colHeaders[] = new String[18];

        colHeaders[0] = " ";
        colHeaders[1] = " ";
        colHeaders[2] = "0 - ";
        colHeaders[3] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone1());
        colHeaders[4] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone2());
        colHeaders[5] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone3());
        colHeaders[6] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone4());
        colHeaders[7] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone5());
        colHeaders[8] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone6());
        colHeaders[9] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone7());
        colHeaders[10] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone8());
        colHeaders[11] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone9());
        colHeaders[12] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone10());
        colHeaders[13] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone11());
        colHeaders[14] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone12());
        colHeaders[15] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone13());
        colHeaders[16] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone14());
        colHeaders[17] = Integer.toString(speedProfilesBlock.getSpeedPeriodZone15());

        
        // With no records, a 10-row grid of empty strings is shown instead. Those blanks fail the
        // length check in showSelectedRecord, so selecting them changes nothing.
        if (records.length > 0){
            values = new Object[records.length][colHeaders.length];
            for(int i = 0; i < records.length; i++){
                values[i][0] = Integer.toString(i + 1);
                // Insertion time is stored in seconds. Multiplying by 1000L turns it into
                // milliseconds and keeps the product in long arithmetic.
                values[i][1] = new DateWrapper(new java.util.Date(records[i].getCardInstertionTime() * 1000L), 0,  translation.getActLocale());
                // Values sit one column after their zone: column k holds zone k-1, so zone 1 lands
                // under the "0 - " header.
                values[i][2] = formatSpeedPeriod(records[i].getSpeedPeriodZone1());
                values[i][3] = formatSpeedPeriod(records[i].getSpeedPeriodZone2());
                values[i][4] = formatSpeedPeriod(records[i].getSpeedPeriodZone3());
                values[i][5] = formatSpeedPeriod(records[i].getSpeedPeriodZone4());
                values[i][6] = formatSpeedPeriod(records[i].getSpeedPeriodZone5());
                values[i][7] = formatSpeedPeriod(records[i].getSpeedPeriodZone6());
                values[i][8] = formatSpeedPeriod(records[i].getSpeedPeriodZone7());
                values[i][9] = formatSpeedPeriod(records[i].getSpeedPeriodZone8());
                values[i][10] = formatSpeedPeriod(records[i].getSpeedPeriodZone9());
                values[i][11] = formatSpeedPeriod(records[i].getSpeedPeriodZone10());
                values[i][12] = formatSpeedPeriod(records[i].getSpeedPeriodZone11());
                values[i][13] = formatSpeedPeriod(records[i].getSpeedPeriodZone12());
                values[i][14] = formatSpeedPeriod(records[i].getSpeedPeriodZone13());
                values[i][15] = formatSpeedPeriod(records[i].getSpeedPeriodZone14());
                values[i][16] = formatSpeedPeriod(records[i].getSpeedPeriodZone15());
                values[i][17] = formatSpeedPeriod(records[i].getSpeedPeriodZone16());
            }
        }else{
            values = new Object[10][colHeaders.length];
            for (int i = 0; i < 10; i++){
                for (int k = 0; k < colHeaders.length; k++){
                    values[i][k] = "";
                }
            }
        }

        TableCellRenderer tableCellRenderers[] = new TableCellRenderer[colHeaders.length];
        int columnSizes[] = new int[colHeaders.length];
        // Every column gets a null renderer and width -1, then column 0 is overridden to width 0.
        for (int i = 0; i < colHeaders.length; i++){
            tableCellRenderers[i] = null;
            columnSizes[i] = -1;
        }
        columnSizes[0] = 0;

        retVal = new TableValues[1];
        retVal[0] = new TableValues(values, colHeaders, tableCellRenderers, columnSizes, 1, null, null, false);
        retVal[0].setSortingOrder(true);

        if (setValues){
            panel.setTableValues(retVal[0], null, 50, true, 1, true, tableCellRenderers, columnSizes, 24, true);
            // The listener is registered before row 0 is selected, so the selection can reach
            // valueChanged and fill the detail fields.
            panel.addListSelectionListener(this);
            panel.selectRow(0);
        }
        return retVal;
    } /* createTableValues() */

    
    /**
     * 
     * @param value period in units of three seconds
     * @return String in format HH:MM:SS
     */
    private String formatSpeedPeriod(int value){
        String retVal = "";
        // Zero or negative periods show "-". Otherwise the count is in three-second units,
        // formatted in UTC so no zone offset shifts the result. For example, 1200 becomes
        // 3,600,000 ms, shown as "01:00:00".
        if (value > 0){
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", translation.getActLocale());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            retVal = df.format(new Date(value * 1000 * 3));
        } else {
            retVal = "-";
        }
        return retVal;
    } /* formatSpeedPeriod() */
    
    public void refresh() {
        getTableValues();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        showSelectedRecord();
    }

    private void showSelectedRecord(){
        // Reads column 0 of the selected row, which holds the 1-based row number as a String, or
        // "" in the placeholder table.
        Object obj = panel.getRowSelectedItem(0);
        if ((obj instanceof String) && ((String)obj).length() > 0){
            // For example, "7" becomes index 6. Only the upper bound is checked before indexing
            // records.
            int placeRecordId = Integer.parseInt((String)obj);
            placeRecordId -= 1;
            if (placeRecordId < records.length){
                SpeedProfileRecord entry = records[placeRecordId];
                // Insertion and withdrawal times are seconds, scaled to milliseconds for
                // formatDate.
                panel.setCardInsertionTime(formatDate(entry.getCardInstertionTime() * 1000L));
                panel.setCardWithdrawalTime(formatDate(entry.getCardWithdrawalTime() * 1000L));
                // The member state code is turned into a short nation string through the inherited
                // code table.
                panel.setMemberState(codeTable.getNationAlphaShort(entry.getCardIssuingMemberState()));
                panel.setCardNumber(Common.getCardNumber(entry.getFullCardNumber()));
            }
        }
    } /* showSelectedRecord() */

    @Override
    public String getMainHeadline() {
        // The date span from the sub-headline is appended directly to the title text, with no
        // separator added.
        String retVal = translation.getElementText("TITLE_SPEED_PROFILE") + getSubHeadlines()[0];
        return retVal;
    }
    
    @Override
    public String[] getSubHeadlines() {
        String retVal[] = new String[1];
        retVal[0] = formatDateRange(0) + " - " + formatDateRange(1);
        return retVal;
    }
    
    /**
     * Argument 0 yields the earliest insertion time, skipping 0; any other value yields the latest
     * withdrawal time, skipping 0xFFFFFFFF. For example, insertion times 0, 500 and 300 give 300.
     * If nothing qualifies, the sentinel survives and "" is returned.
     */
    private String formatDateRange(int dateRange){
        int i = records.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;
        
        if (dateRange == 0){
            compDateVal = Long.MAX_VALUE;
        }else{
            compDateVal = Long.MIN_VALUE;
        }

        while (i >= 0){
            if (dateRange == 0){
                actDateVal = records[i].getCardInstertionTime();
                if (actDateVal < compDateVal && actDateVal != 0x00000000){
                    compDateVal = actDateVal;
                }
            }else{
                actDateVal = records[i].getCardWithdrawalTime();
                if (actDateVal > compDateVal && actDateVal != 0xFFFFFFFFL){
                    compDateVal = actDateVal;
                }
            }
            i -= 1;
        }

        if (compDateVal == Long.MAX_VALUE || compDateVal == Long.MIN_VALUE){
            return "";
        }
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, translation.getActLocale());
        // The chosen value is in seconds and is multiplied by 1000 for Date.
        return df.format(new Date(compDateVal * 1000));
    } /* formatDateRange() */

    @Override
    public String getExportFileName() {
        return translation.getFilenames("EXP_SVA_SPEED_PROFILE");
    }
} /* SpeedProfileDataProvider */
