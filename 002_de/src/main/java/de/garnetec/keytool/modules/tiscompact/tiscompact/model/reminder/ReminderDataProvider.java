/*
 * Builds the reminder table of card downloads that are overdue or due within the next seven days,
 * and pushes it into a reminder panel. The constructor reads the deleted-files display setting and
 * then builds the table right away. The build walks every VIN/VRN key in the download data and
 * keeps only type 2 card downloads. It computes each one's latest download time from its files and
 * turns the rows into a TableValues with date renderers. The number of rows from the last build is
 * kept for getReminderCount.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.reminder;

import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.helper.ConfigDataProvider;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.modules.renderer.DateRenderer;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.common.JPanelReminder;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

public class ReminderDataProvider extends BaseDataProvider 
{

	/**
	 * Panel that receives the built table; the same object is also stored in the inherited panel
	 * field.
	 */
	JPanelReminder reminderPanel;
	DownloadDataIf downloadData;
	/**
	 * Number of reminder rows from the most recent build; it is 0 until the constructor's first
	 * build finishes.
	 */
	int reminderCount = 0;
	IconHandling iconHandling = IconHandling.getInstance();
	ConfigDataProvider configDataProvider;
	Translation translation;
	
	/**
	 * Replaced in the constructor by the download data property; when false, downloads whose files
	 * no longer exist are left out.
	 */
	boolean displayDeletedFiles = true;

	public ReminderDataProvider(TranslationInterface translationInterface, Translation translation, JPanelReminder jPanelReminder, DownloadDataIf downloadData, ConfigDataProvider configDataProvider) {
		super(translationInterface, (DeviceMaster)null);
		this.reminderPanel = jPanelReminder;
		this.panel = jPanelReminder;
		this.configDataProvider = configDataProvider;
		this.translation = translation;
		this.downloadData = downloadData;
		// The property defaults to "TRUE", and Boolean.valueOf treats any text other than a
		// case-insensitive "true" as false.
		this.displayDeletedFiles = Boolean.valueOf(downloadData.getProperty("keytool.common.displaydeletedfiles", "TRUE"));
		// Building here fills the panel and reminderCount before the caller first uses the
		// provider.
		refreshTableValues();
	}

	@Override
	public TableValues getPlaceholderValues() {
		return null;
	}

	/**
	 * Build internal DataSet
	 * @return the table values of the reminder list
	 */
	public TableValues refreshTableValues()
	{
		// Always builds for display with setDataValues true, so the panel is updated whenever rows
		// exist.
		return this.buildTableValues(false, true)[0];
	}
	
	@Override
	public TableValues[] buildTableValues(boolean print, boolean setDataValues) 
	{
		int colSize = 6;
		
		Object[][] values 			= (Object[][])null;
		String[] colHeaders				= new String[colSize];
		
		boolean dataFound = true;
		
		colHeaders[0] 	= translator.getElementText("REMINDER_PARTTYPE");
		colHeaders[1] 	= translator.getElementText("IDENTIFICATION");
		colHeaders[2] 	= translator.getElementText("LAST_DOWNLOAD");
		colHeaders[3] 	= translator.getElementText("NEXT_DOWNLOAD");
		colHeaders[4] 	= translator.getElementText("DOWNLOAD_IN");
		
		long latestDownloadDate = Long.MAX_VALUE;
		
		// The configured reminder interval in days; a blank or non-numeric setting makes parseInt
		// throw NumberFormatException.
		long reminderCard = Integer.parseInt(configDataProvider.getReminderCard().trim());
				
		// Reminder border in epoch seconds: now minus the interval, so a download older than this
		// is overdue.
		long reminderDateCard	= (System.currentTimeMillis()/1000) - (reminderCard*86400);
		long nextDownloadDate = 0, reminderBorder = 0 ;
		
		ArrayList arraylist = new ArrayList();
	
		Enumeration vinvrnKeys = downloadData.getVinVrnKeys(false);
		String vin = "";
		String vrn = "";
		String key = "";
		
		Hashtable vinHash = downloadData.getVin(false);
		Hashtable vrnHash = downloadData.getVrn(false);
		
		Hashtable allreadyProcessed = new Hashtable();
		
		long daysToDownload = 0;
		
		while(vinvrnKeys.hasMoreElements())
		{						
			key = (String)vinvrnKeys.nextElement();
			
			vin = (String)vinHash.get(key);
			vrn = (String)vrnHash.get(key);

			// A fresh placeholder is registered as processed before the lookup, so a key with no
			// type 2 card download keeps this instance and is skipped by the check below.
			EquipmentDownload equipmentDownload = new EquipmentDownload();

			allreadyProcessed.put(equipmentDownload.toString(), equipmentDownload);
			
			if(downloadData.hasCardDownload(vin, vrn, 2))
			{
				equipmentDownload = downloadData.getEquipmentDownload(vin, vrn, 2);
			}

			// skip equipment downloads that were already processed
			if(allreadyProcessed.get(equipmentDownload.toString()) == null)
			{
				// The key is the download's toString, so a download reached through several
				// VIN/VRN keys is listed once.
				allreadyProcessed.put(equipmentDownload.toString(), equipmentDownload);
	
				int equipmentType = equipmentDownload.getEquipmentType();

				if(equipmentType == 2 && (displayDeletedFiles || equipmentDownload.hasExistingFiles(downloadData)))			
				{
					latestDownloadDate = getLatestDownloadDate(equipmentDownload);
					
					reminderBorder = reminderDateCard;
					
					// Timestamps are epoch seconds, as the multiplication by 1000 for Date below
					// shows.
					nextDownloadDate = latestDownloadDate+reminderCard*86400;					
	
					// Rows are listed only if the last download falls before the border plus seven
					// days. With a 28-day interval, a download 25 days old passes (25 > 21) and is
					// listed, while one 20 days old is not.
					if(latestDownloadDate < (reminderBorder + 7 * 86400))
					{
						TableEntry tableEntry = new TableEntry();
						tableEntry.equipmentIcon = getEquipmentIcon(equipmentType);
						
						tableEntry.identification     = vin.trim() +", " +vrn.trim();
						tableEntry.lastDownload = new Date(latestDownloadDate*1000);
						tableEntry.nextDownload = new Date(nextDownloadDate*1000);
						// whole days between the reminder border and the latest download
						daysToDownload = (floorToMultiple(reminderBorder, 86400) - floorToMultiple(latestDownloadDate, 86400)) / 86400;
						if(daysToDownload >= 0)
							tableEntry.downloadIn = Long.toString(daysToDownload);
						else
							tableEntry.downloadIn = "";
						tableEntry.reminderIcon = getReminderIcon(daysToDownload);
						arraylist.add(tableEntry);
			
					}
				}
			}
		}
		
		reminderCount = arraylist.size();
		
		if (arraylist.size() > 0)
		{
			values = new Object[arraylist.size()][colSize];
		
			for(int i = 0; i < arraylist.size(); i++)
			{
				TableEntry tableEntry = (TableEntry)arraylist.get(i);
				values[i][0] = tableEntry.equipmentIcon;
				values[i][1] = tableEntry.identification;
				values[i][2] = tableEntry.lastDownload;
				values[i][3] = tableEntry.nextDownload;
				values[i][4] = tableEntry.downloadIn;
				values[i][5] = tableEntry.reminderIcon;
			}

		} 
		else 
		{
			// With no reminders, a single blank row is returned and dataFound stays false, so the
			// panel is not updated.
			values = new Object[1][colSize];
			values[0][0] = ""; 
			values[0][1] = "";
			values[0][2] = "";
			values[0][3] = "";
			values[0][4] = "";
			values[0][5] = "";
			dataFound = false;
		}
		
		TableCellRenderer[] tableCellRenderers= new TableCellRenderer[colSize];
		
		int[] columnSizes = new int[colSize];
		
	    // default renderers and column sizes
		for(int i = 0; i < colSize; i++)
		{
			tableCellRenderers[i] = null;
			columnSizes[i] = -1;
		}
		// Columns 2 and 3 hold Date objects and get locale-aware date/time renderers; the rest
		// keep null renderers and size -1.
		tableCellRenderers[2] = new DateRenderer(DateFormat.MEDIUM, DateFormat.SHORT, this.localeProvider.getActLocale());
		tableCellRenderers[3] = new DateRenderer(DateFormat.MEDIUM, DateFormat.SHORT, this.localeProvider.getActLocale());
		TableValues[] tvs = {new TableValues(values, colHeaders, tableCellRenderers, columnSizes, 3)};
		tvs[0].setSortingOrder(true);

		if(setDataValues && dataFound)
		{
			reminderPanel.setTableValues(tvs[0], null, 50, true, 3, true, tableCellRenderers, columnSizes, 30);
			// Selects the first row after the table is replaced; this runs only when at least one
			// row exists.
			reminderPanel.selectRow(0);
			
		}
		return tvs;
	}
	
	/**
	 * Returns the stored download for this VIN, VRN and type, adding a new one to the download
	 * data if none exists yet.
	 */
	protected EquipmentDownload getOrCreateEquipmentDownload(DownloadDataIf downloadData, String vin, String vrn, int equipmentType)
	{
		EquipmentDownload equipmentDownload = null;
		if(!downloadData.isEquipmentDownloadExisting(vin, vrn, equipmentType))
		{
			equipmentDownload = downloadData.addEquipmentDownload(vin, vrn, equipmentType);
		}
		else
		{
			equipmentDownload = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
		}
		
		return equipmentDownload;
	}
	
	
	private long getLatestDownloadDate(EquipmentDownload equipmentDownload)
	{
		// Stays 0 when there are no file names, which dates the last download at the epoch and
		// makes the row count as far overdue.
		long latestDownloadDate = 0, actDownloadDate = 0;
			
			Enumeration fileNames = equipmentDownload.getFileNames(downloadData);
			
			while(fileNames.hasMoreElements())
			{
				String fileName = (String)fileNames.nextElement();
				
				actDownloadDate = equipmentDownload.getTimestampDate(fileName);
				// Files of a type 10 download are never counted; the caller only passes type 2
				// downloads.
				if(equipmentDownload.getEquipmentType()!=10)
				{
					latestDownloadDate = actDownloadDate>latestDownloadDate?actDownloadDate:latestDownloadDate;
				}
			}
		
		return latestDownloadDate;
	}
			
	/**
	 * @param daysToDownload
	 * @return ImageIcon 
	 */
	private ImageIcon getReminderIcon(long daysToDownload)
	{
		String url = "";
		// Zero means due today, a negative count means due in the coming days, and a positive
		// count means overdue, matching the sign of daysToDownload.
		if(daysToDownload == 0)
			url = iconHandling.getReminderToday(1, false);
		else if(daysToDownload < 0)
			url = iconHandling.getReminderNextDays(1, false);
		else
			url = iconHandling.getReminderOverdue(1, false);
		
		return iconHandling.getIcon(url);
	}
	

	private ImageIcon getEquipmentIcon(int equipmentType)
	{
		int size = 1;
		String url = "";
		// Maps equipment types to icons: 2 workshop, 3 authority, 4 company and 6 vehicle cards,
		// with every other type shown as a driver card.
		switch(equipmentType)
		{
			case 2:
				url = iconHandling.getWorkshopCard(size, false);
				break;
			case 3: 
				url = iconHandling.getAuthorityCard(size, false);
				break;
			case 4: 
				url = iconHandling.getCompanyCard(size, false);
				break;
			case 6: 
				url = iconHandling.getVehicle(size, false);
				break;
			default: 
				url = iconHandling.getDriverCard((size), false);
		}
		
		return iconHandling.getIcon(url);
	}
	
	private boolean hasCardDownloads(EquipmentDownload equipmentDownload)
	{
		
		// True when the download holds at least one card download entry.
		if(equipmentDownload.getCardDownloads().size() >0)
		{
			return true;
		}
		else
			return false;
	}


	
	@Override
	public String getReminderTitle() 
	{
		return translator.getElementText("TITLE_REMINDER_DOWNLOADS");
	}

	@Override
	public String[] getColumnNames() {
		return new String[0];
	}

	@Override
	public String[][] getDefaultData() {
		String[][] retVal = new String[1][1];
		retVal[0][0]="";
		return retVal;
	}

	@Override
	public String[] toStringArray(ArrayList arrayList, String sepSign) {
		return null;
	}

	@Override
	public String getFileNamePrefix() {
		return "";
	}

	/**
	 * Returns the row count from the last build, not a fresh count, so it goes stale until the
	 * table is rebuilt.
	 */
	public int getReminderCount() 
	{
		return reminderCount;
	}
}
