/*
 * Extends the Outlook-style tabbed pane so each tab can carry two icons, one for its main button
 * and one for its bottom button. The icons are kept in two tables keyed by tab title, and the
 * button hooks look them up by button name. The hooks also hide unnamed bottom buttons, give main
 * buttons a bold font and attach the listener passed to the constructor to every button the base
 * class creates.
 */
package de.garnetec.keytool.gui;

import com.jidesoft.pane.OutlookTabbedPane;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

class MyOutlookTabbedPane extends OutlookTabbedPane {

	Hashtable bottomButtonIcon = new Hashtable();
	ActionListener buttonActionListener;
	Font font = new Font("Tahoma", Font.BOLD, 11);
	Hashtable normalButtonIcon = new Hashtable();

	public MyOutlookTabbedPane(ActionListener buttonActionListener) {
		super();
		this.buttonActionListener = buttonActionListener;
	}

	/**
	 * Both icons are stored under the title. Hashtable rejects null keys and values, so a null
	 * title or icon throws NullPointerException after the tab itself has already been added.
	 */
	public void addTab(String title, Icon icon, Icon bottomIcon,
            Component panelComponent, String tooltip) {
		super.addTab(title, icon, panelComponent, tooltip);
		if (bottomButtonIcon != null)
			bottomButtonIcon.put(title, bottomIcon);
		if (normalButtonIcon != null)
			normalButtonIcon.put(title, icon);
	}

	@Override
	protected AbstractButton createButton(Action action) {
		AbstractButton retVal = super.createButton(action);
		// Every button the base class builds reports its clicks to the one shared listener.
		retVal.addActionListener(buttonActionListener);
		return retVal;
	}

	protected JPopupMenu createPopupMenu() {
		return new JPopupMenu();
	}

	@Override
	protected void customizeBottomButton(AbstractButton button) {
		super.customizeBottomButton(button);
		// An unnamed button cannot match any title key, so it is hidden rather than shown without
		// an icon.
		if (button.getName() == null || button.getName().length() == 0) {
			button.setVisible(false);
		} else {
			Icon icon = (Icon) bottomButtonIcon.get(button.getName());
			if (icon != null) {
				button.setIcon(icon);
			}
		}
	}

	@Override
	protected void customizeButton(AbstractButton button) {
		super.customizeButton(button);
		button.setFont(font);

		// An icon appears only when the button's name equals a title passed to addTab.
		Icon icon = (Icon) normalButtonIcon.get(button.getName());
		if (icon != null) {
			button.setIcon(icon);
		}
	}
}
