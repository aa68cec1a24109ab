/*
 * Supplies a collapsible pane's title, its collapsed state, and per-entry button text, icon,
 * tooltip, listener and action commands, indexed from 0 to getNoContentData() − 1.
 */
package de.garnetec.keytool.gui.contentgrouping;

import java.awt.event.ActionListener;

public interface PanelContentDataIf {
	public String getName();

	public int getNoContentData();
	public String getActionCommand(int i);
	/**
	 * The value returned here gets the prefix "DELETE_" before it becomes the delete button's
	 * action command.
	 */
	public String getActionCommandDel(int i);

	public String getButtonText(int i);

	public String getButtonIcon(int i);

	public ActionListener getActionListener(int i);

	
	public boolean hasPanelToBeCollapsed();

	public boolean isDeleteButtonVisible();
		
	public String getToolTip(int i);
}
