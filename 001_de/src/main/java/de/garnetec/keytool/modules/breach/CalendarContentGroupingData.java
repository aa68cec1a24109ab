/*
 * Holds the buttons of one collapsible content group. Each button's text, icon, action command,
 * tooltip and listener live in five parallel lists, and addData fills all five at one shared
 * index, so every getter taking an index refers to the same button. Entries stay sorted ascending
 * by button text, which is why texts are kept as Comparable objects and turned into strings in
 * getButtonText. Groups are ordered among themselves by identifier. equals compares button texts,
 * icons, the collapsed flag and the name, and hashCode uses the name alone, which equal groups
 * always share.
 */
package de.garnetec.keytool.modules.breach;

import de.garnetec.keytool.gui.contentgrouping.PanelContentDataIf;

import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Not all features need to be used.
 */
class CalendarContentGroupingData implements PanelContentDataIf, Comparable {

    private boolean      collapsed       = false;
    private String       identifier      = "";
    private String       name            = "";

    /**
     * Adding to only some of these lists would misalign the getters, which assume position i means
     * the same button in all five.
     */
    ArrayList<String> actionCommands = new ArrayList<String>();
    ArrayList<String> toolTips = new ArrayList<String>();
    ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
    ArrayList<Object> buttonTexts = new ArrayList<Object>();
    boolean deleteButtonVisible = false;
	ArrayList<String> buttonIcons = new ArrayList<String>();

    public CalendarContentGroupingData(String name, boolean hasToBeCollapsed,
                              String identifier, boolean displayDeleteButton) {
        this.name = name;
	this.identifier = identifier;
	this.collapsed = hasToBeCollapsed;
        this.deleteButtonVisible = displayDeleteButton;
    }

    /**
     *
     * @param buttonText For sorting purposes Object is needed, not String!
     */
    public void addData(Object buttonText, String iconUrl, String actionCommand, String toolTip, ActionListener actionListener) {
        // The insert position is the first entry whose text is not smaller: texts "A","C" plus "B"
        // gives index 1, and a text equal to an existing one lands before it.
        int index = findInsertIndex(buttonText);

        actionCommands.add(index, actionCommand);
        buttonTexts.add(index, buttonText);
	buttonIcons.add(index, iconUrl);
        actionListeners.add(index, actionListener);
        toolTips.add(index, toolTip);
    }

    public String getToolTip(int index) {
        return (String)toolTips.get(index);
    }

    /**
     * Only the identifier decides order, so groups with equal identifiers compare as 0 even when
     * their names or buttons differ.
     */
    public int compareTo(Object obj) {
          int retVal = 0;
          CalendarContentGroupingData calendarContentGroupingData = (CalendarContentGroupingData)obj;

          retVal = identifier.compareTo(calendarContentGroupingData.identifier);

          return retVal;
    }

    public boolean equals(Object obj) {
        boolean retVal = false;
        CalendarContentGroupingData calendarContentGroupingData = (CalendarContentGroupingData)obj;
        
        if (buttonTexts.equals(calendarContentGroupingData.buttonTexts) && buttonIcons.equals(calendarContentGroupingData.buttonIcons)
            && collapsed == calendarContentGroupingData.collapsed && name.equals(calendarContentGroupingData.name)) {
            retVal = true;
        }
        
        return retVal;
    }

    public String getActionCommand(int cmdNo) {
        return (String)actionCommands.get(cmdNo);
    }
    
    public String getActionCommandDel(int cmdNo) {
        return "";
    }

    public ActionListener getActionListener(int cmdNo) {
        return (ActionListener)actionListeners.get(cmdNo);
    }

    public String getButtonIcon(int cmdNo) {
        return (String)buttonIcons.get(cmdNo);
    }

    public String getButtonText(int cmdNo) {
        return buttonTexts.get(cmdNo).toString();
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * The button count; valid indexes for the getters run from 0 to this value minus 1.
     */
    public int getNoContentData() {
        return buttonTexts.size();
    }

    public int hashCode() {
        int retVal = 0;
        retVal = name.hashCode();
        return retVal;
    }

    /**
     * Is the panel to be collapsed or expanded?
     * @return true to collapsed
     */
    public boolean hasPanelToBeCollapsed() {
        return collapsed;
    }

    public boolean isDeleteButtonVisible() {
        return deleteButtonVisible;
    }

    /**
     * @param collapsed the collapsed to set
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Stored texts and the new text must be mutually Comparable, otherwise the cast or compareTo
     * throws ClassCastException; on an empty list the result is 0.
     */
    private int findInsertIndex(Object buttonText) {
        int i = 0;

        // skip all entries that sort before the new button text
        for (i = 0; i < buttonTexts.size() && ((Comparable)buttonTexts.get(i)).compareTo(buttonText) < 0; i++) {
        }
        return i;
    }

}
