/*
 * Lays out named collapsible panes in a two-column grid that fills row by row. Each pane shows one
 * hyperlink-style button per content entry taken from a PanelContentDataIf, with an optional
 * delete button beside it. A Hashtable maps each pane's name to its component, so
 * removeCollapsiblePane and getNoOfCollapsiblePanes work by name. The column and row counters only
 * ever advance, so removing a pane leaves a gap rather than moving later panes.
 */
package de.garnetec.keytool.gui.contentgrouping;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;
import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideButton;

import de.garnetec.keytool.gui.IconHandling;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Implements the content grouping panel using {@link CollapsiblePane}.
 */
public class JPanelContentGrouping extends JPanel {

	IconHandling iconHandling = IconHandling.getInstance();
	private int column = 1;
	private int row = 1;
	/**
	 * Keys are pane names from getName(). A later pane with the same name replaces the entry, so
	 * only the newest one can be removed by name.
	 */
	private Hashtable collapsiblePanes = new Hashtable();

	public JPanelContentGrouping() {
		setLayout(new GridBagLayout());
	}

	/**
	 * Builds a pane from the data object's entries, places it in the next free grid cell, and
	 * registers it under its name.
	 */
	public void addCollapsiblePane(PanelContentDataIf contentPanelData) {
		final JPanel parent = this;
		CollapsiblePane collapsiblePane = new CollapsiblePane();
		collapsiblePane.getContentPane().setLayout(new GridBagLayout());
		collapsiblePane.setTitle(contentPanelData.getName());
		collapsiblePane
				.addCollapsiblePaneListener(new CollapsiblePaneListener() {
					public void paneCollapsing(CollapsiblePaneEvent event) {
					}

					public void paneCollapsed(CollapsiblePaneEvent event) {
						// Relayouts the whole panel after a collapse, so the freed space in that
						// grid row is reclaimed.
						parent.updateUI();
					}

					public void paneExpanding(CollapsiblePaneEvent event) {
					}

					public void paneExpanded(CollapsiblePaneEvent event) {
					}
				});
		
		// Any exception from the data object while reading the collapsed flag is swallowed, and
		// the pane keeps its initial collapsed state.
		try
		{
		  collapsiblePane.setCollapsed(contentPanelData.hasPanelToBeCollapsed());
		}
		catch (Exception ex)
		{
		}
		
		// Entry i goes to grid row i. Its main button is in column 1 and takes all the extra
		// width, because its weightx is 1.0.
		for (int i = 0; i < contentPanelData.getNoContentData(); i++) {
			JButton button = createHyperlinkButton(
					contentPanelData.getButtonText(i),
					contentPanelData.getButtonIcon(i),
					contentPanelData.getActionListener(i),
					contentPanelData.getToolTip(i), 
					contentPanelData.getActionCommand(i));
			button.setPreferredSize(new Dimension(100, 40));
			collapsiblePane.add(button,
					new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2,
									4), 0, 0));
			// The delete button goes in column 2 of the same row. It shares the entry's listener
			// and tells itself apart only by its prefixed action command.
			if (contentPanelData.isDeleteButtonVisible())
			{
			   // the "DELETE_" prefix marks the action command of the delete button
			   JButton buttonDel = createHyperlinkButton("", iconHandling.getFunctionDelete(2, false),
					contentPanelData.getActionListener(i),
					contentPanelData.getToolTip(i), 
					"DELETE_" + contentPanelData.getActionCommandDel(i));
			   buttonDel.setPreferredSize(new Dimension(100, 40));
			   collapsiblePane.add(buttonDel,
					new GridBagConstraints(2, i, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2,
									4), 0, 0));						

			}
		}
		// This transparent filler sits in the row after the last entry with weighty 1.0, so it
		// takes the spare height and the buttons stay at the top.
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		collapsiblePane.add(panel, new GridBagConstraints(1, contentPanelData
				.getNoContentData(), 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		add(collapsiblePane, new GridBagConstraints(column, row, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 9, 9), 0, 0));
		// The cursor advances column 1 → 2, then wraps to column 1 of the next row. For example,
		// panes 1 and 2 land in row 1, and pane 3 in row 2, column 1.
		column++;
		if (column > 2) {
			row++;
			column = 1;
		}
		collapsiblePanes.put(contentPanelData.getName(), collapsiblePane);
	}

	public void removeCollapsiblePane(String name) {
		// An unknown name removes nothing and leaves the layout untouched.
		Object collapsiblePane = collapsiblePanes.remove(name);
		if (collapsiblePane != null) {
			remove((Component) collapsiblePane);
			revalidate();
			repaint();
		}
	}

	public int getNoOfCollapsiblePanes() {
		return collapsiblePanes.size();
	}

	/**
	 * The iconUrl is resolved through IconHandling. The preferred size of 0×20 is overwritten by
	 * callers in this class with 100×40.
	 */
	protected JButton createHyperlinkButton(String name, String iconUrl,
			ActionListener actionListener, String toolTip,
			String actionCommand) {
		Icon icon = iconHandling.getIcon(iconUrl);
		JideButton button = new JideButton(name, icon);
		button.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		button.setOpaque(false);
		button.setPreferredSize(new Dimension(0, 20));		
		button.setHorizontalAlignment(SwingConstants.LEADING);

		button.setRequestFocusEnabled(true);
		button.setFocusable(true);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.addActionListener(actionListener);
		button.setActionCommand(actionCommand);
		button.setToolTipText(toolTip);
		return button;
	}

}
