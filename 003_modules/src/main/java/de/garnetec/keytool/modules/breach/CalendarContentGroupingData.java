package de.garnetec.keytool.modules.breach;

import de.garnetec.keytool.gui.contentgrouping.PanelContentDataIf;

import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Indicates the entries (a panel) for the breach calendar.
 */
class CalendarContentGroupingData implements PanelContentDataIf, Comparable {

	private boolean panelCollapsed = false;
	private String identifier = "";
	private String name = "";
	/**
	 * Five parallel lists. The same index belongs to the same button, and addData inserts into all
	 * of them at one position to keep them in step.
	 */
	ArrayList actionCommands = new ArrayList();
	ArrayList toolTips = new ArrayList();
	ArrayList actionListeners = new ArrayList();
	ArrayList buttonTexts = new ArrayList();
	boolean deleteButtonVisible = false;
	ArrayList buttonIcons = new ArrayList();

	/**
	 * Constructor
	 * @param name display name for the panel
	 * @param hasToBeCollapsed panel collapsed or not
	 * @param identifier used internally to identify panel
	 * @param displayDeleteButton show/hide delete button
	 */
	public CalendarContentGroupingData(String name, boolean hasToBeCollapsed, String identifier, boolean displayDeleteButton) {
		this.name = name;
		this.identifier = identifier;
		this.panelCollapsed = hasToBeCollapsed;
		this.deleteButtonVisible = displayDeleteButton;
	}

	/**
	 * Adds a button entry, keeping the entries sorted by button text.
	 */
	public void addData( Object buttonText, String iconUrl, String actionCommand, String toolTip, ActionListener actionListener) {
		// Button texts must be Comparable with each other. A text equal to an existing one is
		// placed before it. E.g. texts [A, C] plus B gives index 1.
		int index = this.findInsertIndex(buttonText);
		this.actionCommands.add(index, actionCommand);
		this.buttonTexts.add(index, buttonText);
		this.buttonIcons.add(index, iconUrl);
		this.actionListeners.add(index, actionListener);
		this.toolTips.add(index, toolTip);
	}

	/**
	 * Get the tooltip.
	 * @param index the index in view
	 */
	public String getToolTip(int index) {
		return (String)this.toolTips.get(index);
	}

	/**
	 * Compares panels by their identifier.
	 */
	@Override
	public int compareTo(Object obj) {
		// Orders by identifier only, while equals() ignores the identifier. A result of 0 does not
		// mean the panels are equal.
		int retVal = 0;

		CalendarContentGroupingData calendarContentGroupingData = (CalendarContentGroupingData)obj;
		retVal = identifier.compareTo(calendarContentGroupingData.identifier);

		return retVal;
	}

	/**
	 * Panels are equal if button texts, icons, collapse state and name match.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;

		// obj must be a CalendarContentGroupingData, since any other type fails the cast.
		// Identifier, tooltips, commands and listeners are not compared.
		CalendarContentGroupingData calendarContentGroupingData = (CalendarContentGroupingData)obj;
		if(this.buttonTexts.equals(calendarContentGroupingData.buttonTexts)
				&& this.buttonIcons.equals(calendarContentGroupingData.buttonIcons)
				&& this.panelCollapsed == calendarContentGroupingData.panelCollapsed
				&& this.name.equals(calendarContentGroupingData.name)) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * @return the action command of the cmdNo-th entry
	 */
	public String getActionCommand(int cmdNo) {
		return (String)this.actionCommands.get(cmdNo);
	}

	/**
	 * @return always an empty delete action command
	 */
	public String getActionCommandDel(int cmdNo) {
		// The same empty command is returned for every index.
		return "";
	}

	/**
	 * Get the action listeners.
	 * @param cmdNo - the index in view
	 * @return the listener for the index-th data
	 */
	public ActionListener getActionListener(int cmdNo) {
		return (ActionListener)this.actionListeners.get(cmdNo);
	}

	/**
	 * @return the icon of the cmdNo-th entry
	 */
	public String getButtonIcon(int cmdNo) {
		return (String)this.buttonIcons.get(cmdNo);
	}

	/**
	 * @return the button text of the cmdNo-th entry
	 */
	public String getButtonText(int cmdNo) {
		// Texts are stored as plain objects, so toString() gives the shown text.
		return this.buttonTexts.get(cmdNo).toString();
	}

	/**
	 * @return the display name of the panel
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the number of items in the panel
	 */
	public int getNoContentData() {
		return this.buttonTexts.size();
	}

	@Override
	public int hashCode() {
		int retVal = 0;
		// Uses only the name, which equals() also compares, so equal panels hash alike.
		retVal = this.name.hashCode();
		return retVal;
	}

	/**
	 * @return true if the panel is collapsed
	 */
	public boolean hasPanelToBeCollapsed() {
		return this.panelCollapsed;
	}

	/**
	 * Show (or hide) delete button
	 * @return true if button should be visible
	 */
	public boolean isDeleteButtonVisible() {
		return deleteButtonVisible;
	}

	/**
	 * Sets the collapse state of the panel.
	 */
	public void setCollapsed(boolean collapsed) {
		this.panelCollapsed = collapsed;
	}

	/**
	 * Used internally to find the position to insert buttons.
	 */
	private int findInsertIndex(Object buttonText) {
		int i;

		// Linear scan with an empty body. It stops at the first text not less than the new one.
		for(i = 0; i < this.buttonTexts.size() && ((Comparable)this.buttonTexts.get(i)).compareTo(buttonText) < 0; i++);

		return i;
	}
}
