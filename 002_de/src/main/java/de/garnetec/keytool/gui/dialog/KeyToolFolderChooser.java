package de.garnetec.keytool.gui.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;

import de.garnetec.keytool.gui.translation.Translation;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Modal folder chooser with a banner and the recently chosen folders. The chosen folder is put first in
 * the recent list.
 */
public class KeyToolFolderChooser extends StandardDialog {

	private static final long serialVersionUID = 1L;
	private final String title;
	private final String message;
	private final String iconUrl;
	private final ArrayList recentList;
	private final JFileChooser chooser = new JFileChooser();
	private final JComboBox recent;

	public KeyToolFolderChooser(JComponent parent, String title, String message, String iconUrl,
			Translation translation, ArrayList recentList, String lastPath) {
		super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), title, true);
		this.title = title;
		this.message = message;
		this.iconUrl = iconUrl;
		this.recentList = recentList == null ? new ArrayList() : recentList;
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setControlButtonsAreShown(false);
		if (lastPath != null && lastPath.length() > 0)
			chooser.setCurrentDirectory(new File(lastPath));
		recent = new JComboBox(this.recentList.toArray());
		recent.setSelectedIndex(-1);
		recent.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (recent.getSelectedItem() != null)
					chooser.setCurrentDirectory(new File(recent.getSelectedItem().toString()));
			}
		});
	}

	public JComponent createBannerPanel() {
		BannerPanel banner = new BannerPanel(title, message, JideIconsFactory.getImageIcon(iconUrl));
		banner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return banner;
	}

	public JComponent createContentPanel() {
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		if (!recentList.isEmpty())
			panel.add(recent, BorderLayout.NORTH);
		panel.add(chooser, BorderLayout.CENTER);
		return panel;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel buttons = new ButtonPanel();
		JButton ok = new JButton(new AbstractAction(UIManager.getString("OptionPane.okButtonText")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (getFolder().length() == 0)
					return;
				recentList.remove(getFolder());
				recentList.add(0, getFolder());
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
			}
		});
		JButton cancel = new JButton(new AbstractAction(UIManager.getString("OptionPane.cancelButtonText")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		});
		buttons.addButton(ok, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttons.addButton(cancel, ButtonPanel.CANCEL_BUTTON);
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getRootPane().setDefaultButton(ok);
		setDefaultCancelAction(cancel.getAction());
		return buttons;
	}

	/** The folder typed or chosen, or the folder shown when there is none; "" for none. */
	public String getFolder() {
		File f = chooser.getSelectedFile() != null ? chooser.getSelectedFile() : chooser.getCurrentDirectory();
		// a name typed into the chooser's field reaches the chooser only through its own buttons, hidden here
		String typed = chooser.getUI() instanceof BasicFileChooserUI ? ((BasicFileChooserUI) chooser.getUI()).getFileName() : null;
		if (typed != null && typed.trim().length() > 0)
			f = new File(typed.trim()).isAbsolute() ? new File(typed.trim()) : new File(chooser.getCurrentDirectory(), typed.trim());
		return f == null ? "" : f.getAbsolutePath();
	}
}
