/*
 * Builds Swing panels that present inspection download data as clickable buttons: a grouping panel
 * with one collapsible pane per day, a day panel with one collapsible pane per inspection, and a
 * device panel listing equipment devices next to their breach overviews. Both pane builders lay
 * panes out in two columns and fill only first-row panes immediately through fillCollapsiblePane,
 * leaving the rest collapsed. Every button comes from createButton and shares one action listener,
 * so each is told apart by a tab-separated action command built from date texts and the device
 * label. Card downloads are skipped throughout, and dates are epoch seconds multiplied by 1000
 * before being wrapped in Date.
 */
package de.garnetec.keytool.modules.breach.common;

import com.jidesoft.swing.JideButton;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.keytool.modules.breach.Breach;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Builds the panels that group inspections by day and by device.
 *
 */
public class JPanelBreachContentGrouping {

	/**
	 * Shared by every button created here; the buttons differ only in their action command.
	 */
	ActionListener breachActionListener;
	/**
	 * Source of all inspection dates, inspected devices and equipment downloads; each panel method
	 * queries it again rather than keeping results.
	 */
	DownloadDataIf downloadData;
	IconHandling iconHandling = IconHandling.getInstance();
	Translation translation;
	KeyToolEventDispatcherInterface eventDispatcher;
	/**
	 * Runs the automatic breach check on unchecked inspections and supplies the per-device breach
	 * overview panels.
	 */
	Breach breach;

	/**
	 * Constructs the object.
	 * @param downloadData The download data object containing all metadata.
	 * @param breach The breach object to be used
	 * @param breachActionListener The breach action listener to be used
	 * @param translation The translation to be used
	 * @param keyToolEventDispatcherInterface The event dispatcher to fire
	 */
	public JPanelBreachContentGrouping(DownloadDataIf downloadData, Breach breach, ActionListener breachActionListener
			, Translation translation, KeyToolEventDispatcherInterface keyToolEventDispatcherInterface) {
		this.breach = breach;
		this.downloadData = downloadData;
		this.breachActionListener = breachActionListener;
		this.translation = translation;
		this.eventDispatcher = keyToolEventDispatcherInterface;
	}

	/**
	 * Creates a new button. A button has a text and an icon as well as an ActionListener an an ActionCommand.
	 * @param name The title of the button.
	 * @param iconUrl The icon used for the button.
	 * @param actionListener The action listener.
	 * @param actionCommand The action command.
	 * @return The created button.
	 */
	protected JButton createButton(String name, String iconUrl, ActionListener actionListener
			, String actionCommand) {
		Icon i = iconHandling.getIcon(iconUrl);
		JideButton button = new JideButton(name, i);
		button.setButtonStyle(3);
		button.setOpaque(false);
		// A preferred width of 0 leaves the width to the GridBag fill and weight; callers that
		// need a fixed size override it afterwards, as the device and inspection buttons do.
		button.setPreferredSize(new Dimension(0, 20));
		button.setHorizontalAlignment(JideButton.LEADING);
		button.setRequestFocusEnabled(true);
		button.setFocusable(true);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.addActionListener(actionListener);
		// The shared listener receives this command, which is the only way it can tell which
		// button fired.
		button.setActionCommand(actionCommand);

		return button;
	}

	/**
     * Creates a panel with one collapsible pane per inspection of the given day.
     * @param checkDate The start of the day in seconds.
     * @return The created {@link JPanel}.
     */
    public JPanel createDayPanel(long checkDate) {
    	// Only columns 1 and 2 are used and rows start at 1; the counters advance only when the
    	// next pane arrives, so they always point at the newest pane's slot.
    	int colCount = 1;
    	int rowCount = 1;

    	JPanel parent = new JPanel();
    	parent.setLayout(new GridBagLayout());
        parent.setOpaque(false);

        // checkDate is in seconds, hence the factor 1000; this format-7 text becomes the prefix of
        // every action command in the day's panes.
        DateWrapper preCmdDateWrapper =  new DateWrapper(new Date(checkDate * 1000), 7
        		, Locale.getDefault());
		String preCmd = preCmdDateWrapper.toString();

    	Collection<Long> inspectionDates = downloadData.getAllInspectionDates(false);
    	BreachCollapsiblePane actCollapsiblePane = null;
    	Iterator<Long> itDates = inspectionDates.iterator();
    	long date = 0l;
    	
     	int days = 0;
       	while (itDates.hasNext()) {
    		date = (long) itDates.next();
    
    		// only inspections within the given day
    		if (!((date >= checkDate) && date < (checkDate + 24 * 3600))) {
    			// Keeps only dates in the half-open window [checkDate, checkDate + 86400); e.g.
    			// checkDate 86400 accepts 86400 up to 172799.
    			continue;
    		}

    		// add last day
    		if (null != actCollapsiblePane) {
    			// Re-adds the previous pane with the constraints it already has; Container.add
    			// removes a component from its current parent first, so it keeps a single slot.
    			// Only then does the column advance, wrapping after column 2: panes 1 and 2 sit in
    			// row 1 and pane 3 starts row 2.
    			parent.add(actCollapsiblePane, new GridBagConstraints(colCount, rowCount, 1, 1, 1.0, 0.0,
    					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 9, 9), 0, 0));
    			colCount++;
    			if (colCount > 2) {
    				colCount = 1;
    				rowCount++;
    			}
    		}
			// Day-level pane for a single inspection date, carrying preCmd so its buttons can
			// prefix their commands.
			actCollapsiblePane = new BreachCollapsiblePane(date, true, preCmd);
			actCollapsiblePane.addCollapsiblePaneListener(new CollapsiblePaneKeyLevelListener(this));
			actCollapsiblePane.getContentPane().setLayout(new GridBagLayout());
			actCollapsiblePane.setOpaque(false);
			actCollapsiblePane.setTitle(new DateWrapper(new Date(1000 * date), 8
					, Locale.getDefault()).toString());
			days++;

			// add
			parent.add(actCollapsiblePane, new GridBagConstraints(colCount, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 9, 9), 0, 0));

			// expand only the panes of the first row
			try {
				// rowCount is the row of the pane just placed, so at most two panes, those in row
				// 1, are filled now; the others are left empty and collapsed here.
				if (rowCount <= 1 ) {
					fillCollapsiblePane(actCollapsiblePane, true, preCmd);
					actCollapsiblePane.setCollapsed(false);
				} else {
					actCollapsiblePane.setCollapsed(true);
				}
			} catch (PropertyVetoException e) {
				// A vetoed collapse change is only printed; the pane stays in the panel either
				// way.
				e.printStackTrace();
			}    		
    	}

    	return parent;
    }
    
    /**
     * Creates a panel listing the inspected devices of the given date with their breach overview.
     * @param checkDate The inspection date in seconds.
     * @return The created {@link JPanel}.
     */
    public JPanel createDevicePanel(long checkDate) {
        DateWrapper dateWrapper =  new DateWrapper(new Date(checkDate * 1000), 8,
        		Locale.getDefault());
        String baseString2 = dateWrapper.toString();
        // Takes the text up to the character before the first "(" of the format-8 string, e.g.
        // "abc (x)" gives "abc"; a string without "(" makes substring throw.
        String baseString1 = baseString2.substring(0, baseString2.indexOf("(") - 1);

    	int colCount = 1;
    	int rowCount = 1;

    	JPanel parent = new JPanel();
    	parent.setLayout(new GridBagLayout());
        parent.setOpaque(false);

    	Iterator<InspectedObject> inspectedObjects;
    	inspectedObjects = (downloadData.getAllInspectedDevices(checkDate)).iterator();
    		
   		// All device rows go into this one inner panel, which is added to parent once after the
   		// loop.
   		JPanel actPane = new JPanel();
		actPane.setLayout(new GridBagLayout());
		actPane.setOpaque(false);

		String name = "";
		boolean isCardDownload = false;
		Vector<String> file = new Vector<String>();


		String url = "";
		String actionPart = "";

		while (inspectedObjects.hasNext()) {
			InspectedObject inspectedObject = (InspectedObject) inspectedObjects.next();

			if (!inspectedObject.isCardDownload()) { 

				// get object details
				String fileName = inspectedObject.getFileName();
				EquipmentDownload eqDownload = downloadData
						.getEquipmentDownload(fileName);
				// Download timestamp in seconds; its format-4 text is appended to the label and to
				// the action part.
				long downloadDate = eqDownload.getTimestampDate(fileName);
				DateWrapper inspectionDateWrapper =  new DateWrapper(new Date(downloadDate * 1000)
				, 4, Locale.getDefault());

				// Inside this branch the value is always false, so the icon getters below always
				// receive false.
				isCardDownload = (inspectedObject.isCardDownload());
				// The label reads "VRN / VIN (time)", while the action part keeps only "VRN
				// (time)".
				name = inspectedObject.getVrn() + " / " +  inspectedObject.getVin() ;
				actionPart = inspectedObject.getVrn();
				name = name + " (" + inspectionDateWrapper.toString() + ")";
				actionPart = actionPart + " (" + inspectionDateWrapper.toString() + ")";

				// One of four level-1 icons, chosen by quick check versus full check and by
				// whether breaches were found.
				if (inspectedObject.isQuickCheck()) {
					if (inspectedObject.hasBreaches()) {
						url = IconHandling.getInstance()
								.getBreachIconQuick(1, isCardDownload);
					} else {
						url = IconHandling.getInstance()
								.getNoBreachIconQuick(1, isCardDownload);
					}

				} else {
					if (inspectedObject.hasBreaches()) {
						url = IconHandling.getInstance().getBreachIcon(1,
								isCardDownload);
					} else {
						url = IconHandling.getInstance().getNoBreachIcon(1,
								isCardDownload);
					}
				}

				// device button
				JButton button = createButton(name, url, breachActionListener
						, baseString1 + "\t" + baseString2 + "\t" + actionPart);
				// A fixed width of 300 overrides the 0 set in createButton; the command joins
				// baseString1, baseString2 and the action part with tabs.
				button.setPreferredSize(new Dimension(300, 24));
				actPane.add(button, new GridBagConstraints(0, rowCount, 1, 1,
						1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4),
						0, 0));

				// The breach overview goes into column 1 of the button's row; rowCount is
				// post-incremented only here, so both share a row and the next device starts the
				// next one.
				actPane
						.add(breach.getPanelBreachOverview(inspectedObject),
								new GridBagConstraints(1, rowCount++, 1, 1,
										1.0, 0.0, GridBagConstraints.NORTHWEST,
										GridBagConstraints.HORIZONTAL,
										new Insets(2, 4, 2, 4), 0, 0));
			}
		}
		
		// add device pane
		parent.add(actPane, new GridBagConstraints(0, rowCount++, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(2, 4, 2, 4),
				0, 0));

		
    	// parent holds just the inner panel, which stays empty when the date has no equipment
    	// devices.
    	return parent;
    }

    
	
    /**
     * Creates a panel with one collapsible pane per day that has equipment downloads.
     * @return The created {@link JPanel}.
     */
    public JPanel createGroupingPanel() {
    	int colCount = 1;
    	int rowCount = 1;

    	JPanel parent = new JPanel();
    	parent.setLayout(new GridBagLayout());
        parent.setOpaque(false);

    	Collection<Long> inspectionDates = downloadData.getAllInspectionDates(false);
    	BreachCollapsiblePane actCollapsiblePane = null;
    	Iterator<Long> itDates = inspectionDates.iterator();
    	long date = 0l;
        // Start of the day of the newest pane; Long.MAX_VALUE lets the first qualifying date
        // through.
        long startOfDay = Long.MAX_VALUE;

        int days = 0;
        boolean addDay;
    	while (itDates.hasNext()) {
    		date = (long) itDates.next();
    
            // only dates with at least one equipment download start a new day
            Iterator<InspectedObject> inspectedObjects = (downloadData.getAllInspectedDevices(date)).iterator();
            addDay = false;
            // addDay becomes true if any device of this date is not a card download.
            while (inspectedObjects.hasNext()) {
    			InspectedObject inspectedObject = (InspectedObject) inspectedObjects.next();

    			if (!inspectedObject.isCardDownload()) { 
    				addDay = true;
    			}
            }
            
    		// A date starts a pane only if it has an equipment download, lies before the current
    		// pane's day start, and days is at most 7; days is checked before it is incremented,
    		// so at most 8 panes are made. With dates in descending order, two dates on the same
    		// day produce one pane.
    		if (addDay == false || startOfDay <= date || days > 7) {
    			continue;
    		}
    		// add last day
    		if (null != actCollapsiblePane) {
    			parent.add(actCollapsiblePane, new GridBagConstraints(colCount, rowCount, 1, 1, 1.0, 0.0,
    					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 9, 9), 0, 0));
    			colCount++;
    			if (colCount > 2) {
    				colCount = 1;
    				rowCount++;
    			}
    		}
    					
			// Rounds down to a multiple of 86400 seconds since the epoch, a UTC midnight, e.g.
			// 90000 gives 86400.
			startOfDay = floorToMultiple(date, 24*3600);
			// The pane's period is the whole day; dayLevel false and an empty prefix, so its
			// commands start with its title.
			actCollapsiblePane = new BreachCollapsiblePane(startOfDay, false , "");
			actCollapsiblePane.addCollapsiblePaneListener(new CollapsiblePaneKeyLevelListener(this));
			actCollapsiblePane.getContentPane().setLayout(new GridBagLayout());
			actCollapsiblePane.setOpaque(false);
			actCollapsiblePane.setTitle(new DateWrapper(new Date(1000 * startOfDay)
			, 7, Locale.getDefault()).toString());
			days++;

			// add
			parent.add(actCollapsiblePane, new GridBagConstraints(colCount, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 9, 9), 0, 0));

			// expand only the panes of the first row
			try {
				// As in createDayPanel, only first-row panes are filled and expanded now.
				if (rowCount <= 1 ) {
					fillCollapsiblePane(actCollapsiblePane, false, "");
					actCollapsiblePane.setCollapsed(false);
				} else {
					actCollapsiblePane.setCollapsed(true);
				}
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}    		
    	}

    	return parent;
    }
    
    private long floorToMultiple(long timeValue, long offset) {
		// Java's % keeps the sign of timeValue, so negative values round toward zero, e.g. -3600
		// gives 0.
		return timeValue - (timeValue % offset);
	}

	/**
	 * Fills the given collapsible pane with buttons for the inspections of its period.
	 * @param actCollapsiblePane The pane to fill.
	 * @param dayLevel Whether the pane covers a single inspection instead of a whole day.
	 * @param preCmd The prefix of the action commands.
	 */
	public void fillCollapsiblePane(BreachCollapsiblePane actCollapsiblePane, boolean dayLevel, String preCmd) {
		// Adds buttons for every inspection date inside the pane's period and, below each, one
		// button per equipment device of that date.
		Collection<Long> inspectionDates = downloadData.getAllInspectionDates(false);
    	Iterator<Long> itDates = inspectionDates.iterator();
        long startOfPeriod = actCollapsiblePane.getPeriodStart();
        long endOfPeriod = 0;
    	long date = 0l;
    	int rowCountInspection = 0;

    	String baseString1 = "";
    	String baseString2 = "";
    	// At day level the end equals the start, so only the date exactly at the period start
    	// matches; otherwise the window is [start, start + 86400] with both ends included.
    	if (dayLevel) {
    		baseString1 = "";
    		endOfPeriod = startOfPeriod;
    	} else {
    		// At grouping level the pane title becomes the first part of every command.
    		baseString1 = actCollapsiblePane.getTitle();
    		endOfPeriod = startOfPeriod + 24 * 3600;
    	}
    
    	while (itDates.hasNext()) {
    		date = (long) itDates.next();
    
    		if (!((date >= startOfPeriod) && date <= endOfPeriod)) {
    			continue;
    		}
    		
	    	String iconUrl = "";
	    	Iterator<InspectedObject> inspectedObjects = (downloadData.getAllInspectedDevices(date)).iterator();
	    	
	    	DateWrapper inspectionDate =  new DateWrapper(new Date(1000 * (date)), 8
	    			, Locale.getDefault());
			baseString2 = inspectionDate.toString();

			// Each matching date gets its own inspection button with command "title\tdate",
			// followed by its device buttons.
			if (!dayLevel) {
				// inspection button
				iconUrl = iconHandling.getBreachGroupingIconQuick(2, false);
				JButton buttonInspection = createButton(inspectionDate.toString(), iconUrl, breachActionListener
						, baseString1 + "\t" + baseString2);
				buttonInspection.setPreferredSize(new Dimension(100, 40));
				actCollapsiblePane.add(buttonInspection, new GridBagConstraints(1, rowCountInspection++, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4),
						0, 0));    				
			}
			int breachCnt = 0;
	    	while (inspectedObjects.hasNext()) {
	    		InspectedObject inspectedObject = (InspectedObject) inspectedObjects.next();
	        
	    		if (inspectedObject.isCardDownload()) { 
	                continue;
	            }

	    		// perform automatic breach check
				if (inspectedObject.isUnchecked()) {
					// The check runs before hasBreaches is read below, so the icon reflects its
					// result.
					breach.checkInspectionFile(downloadData, inspectedObject
							, inspectedObject.getFileName());
				}

	    		String fileName = inspectedObject.getFileName();
				EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
				long downloadDate = eqDownload.getTimestampDate(fileName);
	    		// The variable is reused for the device's download time in format 4, which goes
	    		// into the label.
	    		inspectionDate =  new DateWrapper(new Date(1000 * downloadDate), 4
	    				, Locale.getDefault());
	
				if (inspectedObject.isQuickCheck()) {
					if (inspectedObject.hasBreaches()) {
						breachCnt++;
						iconUrl = iconHandling.getBreachIconQuick(2, false);
					} else {
						iconUrl = iconHandling.getNoBreachIconQuick(2, false);
					}
					
				} else {
					if (inspectedObject.hasBreaches()) {
						breachCnt++;
						iconUrl = iconHandling.getBreachIcon(2, false);
					} else {
						iconUrl = iconHandling.getNoBreachIcon(2, false);
					}
				}
	
	
				// button label: driver name for card downloads, else the vehicle registration number
				String name = "";
				if (inspectedObject.isCardDownload()) { 
					name = inspectedObject.getLastName() + ", " + inspectedObject.getFirstName() 
							+ " (" + inspectionDate.toString() + ")";
				} else {
					name = inspectedObject.getVrn() + " (" + inspectionDate.toString() + ")";					
				}

				// Joins the non-empty parts with tabs and ends with the label; e.g. at grouping
				// level with empty preCmd it is "title\tdate\tVRN (time)", at day level
				// "preCmd\tdate\tVRN (time)".
				String actionCmd = "";
				if (preCmd.length() != 0) {
					actionCmd = preCmd + "\t";							
				}
				if (baseString1.length() != 0) {
					actionCmd = actionCmd + baseString1 + "\t";							
				}
				if (baseString2.length() != 0) {
					actionCmd = actionCmd + baseString2 + "\t";							
				}
				actionCmd = actionCmd + name;					

				// device button
				JButton button = createButton(name, iconUrl, breachActionListener
						, actionCmd);
				button.setPreferredSize(new Dimension(100, 40));
				// The left inset of 40, against 4 for the inspection button, indents device
				// buttons beneath it.
				actCollapsiblePane.add(button, new GridBagConstraints(1, rowCountInspection++, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4),
						0, 0));
	    	}
	    	JPanel panel = new JPanel();
	        panel.setOpaque(false);
	        // A filler with weighty 1.0 at the next free row takes the spare vertical space,
	        // keeping the buttons at the top of the pane.
	        actCollapsiblePane.add(panel, new GridBagConstraints(1, rowCountInspection, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
    	}
	}
}
