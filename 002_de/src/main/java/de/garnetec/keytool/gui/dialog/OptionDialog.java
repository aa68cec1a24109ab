/*
 * Builds a settings dialog for common options: language, archive folder and file name scheme.
 * These sit in a bordered panel at the top of the content panel, with a banner above and OK/Cancel
 * buttons below. Callers pass a model with setOptionDialogModel to fill the combo boxes, then call
 * setProperties to select stored values. getProperties reads the current choices back under the
 * keytool.common property keys. Extra panels can be placed below through setOptionPanel, which
 * supplies the container that addOptionPanel fills.
 */
package de.garnetec.keytool.gui.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;

import de.ixsavio.tools.gui.comboboxmodel.NameWrapper;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class OptionDialog extends StandardDialog implements ActionListener,
		OptionPaneIf {
	private static final long serialVersionUID = 1L;
	BannerPanel bannerPanel;
	/**
	 * The "..." button opens the folder chooser through the SEL_ARCHIVE_PATH command handled in
	 * actionPerformed.
	 */
	JButton button = new JButton("...");
	protected JPanel detailPanel = new JPanel();
	private String iconUrl = "";
	int init = 0;
	/**
	 * Placeholder with id Integer.MAX_VALUE until setProperties replaces it with the stored
	 * language. hasLanguageChanged compares the current selection against this id.
	 */
	NameWrapper initialLangSelection = new NameWrapper("", Integer.MAX_VALUE);
	// COMBO BOXES for file name scheme + language selection
	JComboBox jComboBoxFileName = new JComboBox();;
	JComboBox jComboBoxLang = new JComboBox();;
	JTextField jTextFieldArchive = new JTextField();
	JPanel keyConfigPanel = new JPanel();

	JLabel labelArchiveFolder = new JLabel("Archive folder");
	JLabel labelFileNameLabel = new JLabel("Filename scheme");
	JLabel labelLanguage = new JLabel("Language");
	JCheckBox ckbDisplayDeletedFiles = new JCheckBox();
	private String message = "";
	/**
	 * Holds the panel last passed to setOptionPanel. addOptionPanel adds into it, so
	 * setOptionPanel must run first or that call throws NullPointerException.
	 */
	JComponent oldComp;
	OptionDialogModel optionDialogModel;
	/**
	 * Next free grid row. initOptionComponents uses row 0 and leaves the count at 1, so the first
	 * addOptionPanel call lands in row 1 of oldComp.
	 */
	int optionPanelCount = 0;
	ArrayList recentList;
	private String title = "";
	TitledBorder titledBorder;
	Translation translation;

	/**
	 * Creates new form OptionDialog
	 */
	public OptionDialog(JFrame parent, String title, String message,
			String iconPath, Translation translation, ArrayList recentList) {

		super(parent);
		this.translation = translation;
		this.title = title;
		this.message = message;
		this.iconUrl = iconPath;
		this.recentList = recentList;

		// Components are built before the banner. setLabelTexts, called inside
		// initOptionComponents, needs the titledBorder that initKeyConfigPanel creates.
		initOptionComponents();
		initBannerPanel();
		setPreferredSize(new Dimension(600, 600));
		setTitle(title);

	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// Only the archive-folder command is handled; any other command is ignored.
		if (cmd.equals("SEL_ARCHIVE_PATH")) {
			chooseArchiveFolder();
		}

	}

	/**
	 * Adds a new option panel to OptionPanel
	 * 
	 * @param optionPaneIf
	 * @param lastPanel
	 */
	public void addOptionPanel(OptionPaneIf optionPaneIf, boolean lastPanel) {
		oldComp.add(optionPaneIf.returnPanel(), new GridBagConstraints(0,
				optionPanelCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));

		optionPanelCount++;
		// The filler takes weighty 1.0, so it absorbs spare height and keeps the real panels at
		// the top. For example, after panels in rows 1 and 2 the filler goes into row 3.
		if (lastPanel) {
			oldComp.add(new JPanel(), new GridBagConstraints(0,
					optionPanelCount, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 1, 1));
		}
	}

	/**
	 * Method to close dialog
	 */
	public void closeDialog()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * @return JComponent banner panel
	 */
	public JComponent createBannerPanel() {
		return bannerPanel;
	}

	public ButtonPanel createButtonPanel() {

		ButtonPanel buttonPanel = new ButtonPanel();
		JButton buttonYes = new JButton(UIDefaultsLookup
				.getString("OptionPane.okButtonText"));
		JButton buttonCancel = new JButton(UIDefaultsLookup
				.getString("OptionPane.cancelButtonText"));

		buttonYes.setAction(new AbstractAction("OK") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The result is recorded before hiding, so a caller reading getDialogResult once
				// the dialog is hidden sees it.
				OptionDialog.this.setDialogResult(RESULT_AFFIRMED);
				optionDialogModel.storeDataToProperties();
				OptionDialog.this.setVisible(false);
			}

		});
		buttonCancel.setAction(new AbstractAction(UIDefaultsLookup
				.getString("OptionPane.cancelButtonText")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				OptionDialog.this.setDialogResult(RESULT_CANCELLED);
				// Cancel runs the same model call as OK; only the recorded result differs.
				optionDialogModel.storeDataToProperties();
				OptionDialog.this.setVisible(false);
			}
		});

		buttonPanel.addButton(buttonCancel, ButtonPanel.CANCEL_BUTTON);
		buttonPanel.addButton(buttonYes, ButtonPanel.AFFIRMATIVE_BUTTON);

		buttonPanel.setSizeConstraint(1);

		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));
		buttonPanel
				.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Enter triggers OK. The OK action becomes the dialog's default action.
		getRootPane().setDefaultButton(buttonYes);
		setDefaultAction(buttonYes.getAction());

		return buttonPanel;
	}

	/**
	 * @return JComponent content panel
	 */
	public JComponent createContentPanel() {

		return detailPanel;
	}

	/**
	 * Opens a folder chooser
	 * 
	 * @param parent
	 * @param title
	 * @param message
	 * @param lastPath
	 * @param iconUrl
	 */
	protected String folderChooser(JComponent parent, String title,
			String message, String lastPath, String iconUrl) {

		// Stays empty when the chooser is cancelled, and chooseArchiveFolder treats empty as "no
		// change".
		String retVal = "";
		// The title and message arrive as translation keys and are resolved here.
		String lTitle = translation.getString(title);
		String lMessage = translation.getString(message);

		KeyToolFolderChooser folderChooser = new KeyToolFolderChooser(parent,
				lTitle, lMessage, iconUrl, translation, recentList, lastPath);
		// A modal chooser makes setVisible block until it closes, so the result read below is
		// final.
		folderChooser.setModal(true);
		folderChooser.pack();
		folderChooser.setLocationRelativeTo(parent);
		folderChooser.setVisible(true);

		int result = folderChooser.getDialogResult();
		if (result == RESULT_AFFIRMED) {
			retVal = folderChooser.getFolder();
		}

		return retVal;
	}

	/**
	 * Actual selected archive folder
	 * 
	 * @return String archive folder
	 */
	public String getArchivePath() {
		return jTextFieldArchive.getText();
	}

	/**
	 * 
	 * @param downloadData
	 *            data of the key or archive folder
	 * @return String icon path for the kind of key
	 */
	protected String getKeyIcon(DownloadDataIf downloadData)
	{
		String iconUrl = "";
		IconHandling iconHandling = IconHandling.getInstance();
		// The checks run in this order and the first true flag wins. For example, data that is
		// both an archive folder and a workshop key gets the hard disk icon. Anything that matches
		// no flag gets the download key icon.
		if (downloadData.isTISCompactKey_II()) {
			iconUrl = iconHandling.getTisCompact(2, false);
		} else if (downloadData.isInspectionkey()) {
			iconUrl = iconHandling.getInspectionkey(2, false);
		} else if (downloadData.isSDCard()) {
			iconUrl = iconHandling.getSDCard(2, false);
		}
		else if (downloadData.isArchiveFolder())
		{
			iconUrl = iconHandling.getHardDisk(2, false);
		}
		else if (downloadData.isWorkshopkey() || downloadData.isWorkshopkeyAETR())
		{
			iconUrl = iconHandling.getWorkshopkey(2, false);
		}
		else {
			iconUrl = iconHandling.getDownloadkey(2, false);
		}

		return iconUrl;
	}

	public int getModuleId() {
		return 16;
	}

	/* (non-Javadoc)
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#getProperties()
	 */
	public Properties getProperties() {
		Properties properties = new Properties();
		properties.put("keytool.common.archivepath",
				jTextFieldArchive.getText());
		// Assumes a language is selected. An empty combo box returns null here and causes a
		// NullPointerException.
		int localeId = ((NameWrapper) jComboBoxLang.getSelectedItem()).getId();
		Locale locale = translation.getLocale(localeId);

		properties.put("keytool.common.language", locale.getLanguage());
		String country = locale.getCountry();
		// A locale without a country, such as a language-only one, is stored with the JVM default
		// country instead of an empty string.
		if (country.length() == 0)
			country = Locale.getDefault().getCountry();
		properties.put("keytool.common.country", country);
		// The scheme's id is stored as text, while setProperties treats the stored value as a list
		// index.
		properties.put("keytool.common.filenamescheme",
				((NameWrapper) jComboBoxFileName.getSelectedItem()).getId()
						.toString());
		// This flag is written as a fixed value; the checkbox is not read.
		properties.put("keytool.common.displaydeletedfiles", "true");

		return properties;
	}

	public int getSubModuleId() {
		return 1;
	}

	/**
	 * @return true language changed, otherwise false
	 */
	public boolean hasLanguageChanged() {
		// Compares ids, not objects. Before setProperties runs, the placeholder id makes any real
		// language count as changed.
		NameWrapper actValue = (NameWrapper) jComboBoxLang.getSelectedItem();
		return (actValue.getId().intValue() != initialLangSelection.getId()
				.intValue());
	}

	/**
	 * Banner panel initialisation
	 */
	private void initBannerPanel() {
		// Title and message are shown exactly as passed to the constructor, without translation.
		bannerPanel = new BannerPanel(title, message, JideIconsFactory
				.getImageIcon(iconUrl));

		bannerPanel
				.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Initialise component design and position
	 */
	private void initOptionComponents() {
		initKeyConfigPanel();

		button.setActionCommand("SEL_ARCHIVE_PATH");
		button.addActionListener(this);

		// Replaces the panel from the field initializer, so createContentPanel returns this one.
		detailPanel = new JPanel();
		detailPanel.setLayout(new GridBagLayout());

		// The common settings panel takes row 0; setOptionPanel later uses row 1.
		detailPanel.add(returnPanel(), new GridBagConstraints(0, optionPanelCount,
				1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));

		optionPanelCount++;
		// Must follow initKeyConfigPanel, which creates titledBorder.
		setLabelTexts();
	}

	private void setLabelTexts()
	{
		labelFileNameLabel.setText(translation.getString("KEYTOOL_OPTION_FILENAME_SCHEME"));
		labelLanguage.setText(translation.getString("KEYTOOL_OPTION_LANGUAGE"));
		labelArchiveFolder.setText(translation.getString("KEYTOOL_OPTION_ARCHIVE_FOLDER"));
		// The border shows the raw key from initKeyConfigPanel until this call replaces it.
		titledBorder.setTitle(translation.getString("KEYTOOL_OPTION_COMMON_SETTINGS_TITLE"));
	}
	/**
	 * Default panel configuration
	 */
	private void initKeyConfigPanel() {
		// Three rows: language, archive folder with its button, and file name scheme. Horizontal
		// weights split 2 : 7 : 1 across the columns, and the combo boxes span columns 1 to 2 with
		// weight 8. The last row has weighty 1.0 and takes extra height.
		keyConfigPanel.setLayout(new GridBagLayout());
		titledBorder = new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white, new Color(148, 145, 140)),
				"KEYTOOL_OPTION_COMMON_SETTINGS_TITLE");
		keyConfigPanel.setBorder(titledBorder);
		keyConfigPanel.add(labelLanguage, new GridBagConstraints(0, 0, 1, 1,
				2.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(jComboBoxLang, new GridBagConstraints(1, 0, 2, 1,
				8.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(labelArchiveFolder, new GridBagConstraints(0, 1, 1,
				1, 2.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(jTextFieldArchive, new GridBagConstraints(1, 1, 1,
				1, 7.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(button, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(labelFileNameLabel, new GridBagConstraints(0, 2, 1,
				1, 2.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(jComboBoxFileName, new GridBagConstraints(1, 2, 2,
				1, 8.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

	}

	/**
	 * Method to load all languages into combo box
	 * 
	 * @param isDownloadkeyII
	 */
	public void loadLanguages(boolean isDownloadkeyII) {
		// Clears the combo box first, so the list can be reloaded when the connected key type
		// changes.
		Object[] obj = translation.getLanugages(isDownloadkeyII);
		jComboBoxLang.removeAllItems();
		for (int i = 0; i < obj.length; i++) {
			jComboBoxLang.addItem(obj[i]);
		}
	}

	/**
	 * Method to simulate JFileChooser
	 */
	private void chooseArchiveFolder() {

		// The current field text is passed as the last path, so the chooser starts at the current
		// folder.
		String targetFolder = folderChooser(
				getContentPanel(),
				"CALENDAR_COPY_SELECT_FOLDER_TITLE",
				"CALENDAR_COPY_SELECT_FOLDER_MSG",
				jTextFieldArchive.getText(),
				IconHandling.getInstance().getConfiguration(1, false));
		// An empty result from a cancelled chooser leaves the field unchanged.
		if (targetFolder.length() != 0) {
			jTextFieldArchive.setText(targetFolder);
		}
	}

	/**
	 * Method to return modified option panel
	 */
	public JPanel returnPanel() {

		return keyConfigPanel;
	}

	/**
	 * Used for combo box initialisation of file name schemes and languages
	 * 
	 * @param isOnlyDownloadkeyII
	 *            boolean true, if td downloadkey II connected to pc, otherwise
	 *            false
	 */
	private void populateLists(boolean isOnlyDownloadkeyII)
	{
		// file name schemes
		Object[] obj = optionDialogModel.getFilenameSchemes();
		// Appends to whatever the combo boxes already hold; nothing is cleared first.
		for (int i = 0; i < obj.length; i++) {
			jComboBoxFileName.addItem(obj[i]);
		}

		// languages
		obj = translation.getLanugages(isOnlyDownloadkeyII);
		for (int i = 0; i < obj.length; i++) {
			jComboBoxLang.addItem(obj[i]);
		}
	}

	/**
	 * @param optionDialogModel
	 */
	public void setOptionDialogModel(OptionDialogModel optionDialogModel) {
		this.optionDialogModel = optionDialogModel;
		// Whether only a download key II is connected decides which language list translation
		// returns.
		boolean isOnlyDownloadkeyII = optionDialogModel.isOnlyDownloadkeyIIConnected();
		populateLists(isOnlyDownloadkeyII);
	}

	/**
	 * @param panel
	 */
	public void setOptionPanel(JPanel panel) {
		// The previous panel is removed so that only one panel occupies row 1.
		if (oldComp != null)
			detailPanel.remove(oldComp);
		// Row 1 sits directly below the common settings panel in row 0.
		detailPanel.add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		oldComp = panel;
		panel.setVisible(true);
	}

	/* (non-Javadoc)
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#setProperties(java.util.Properties)
	 */
	public void setProperties(Properties props) {
		String language = props.getProperty("keytool.common.language", "en");
		props.getProperty("keytool.common.country", "GB");
		// The selection below takes effect only if an equal item is already in the combo box. That
		// requires setOptionDialogModel to have filled the box first.
		initialLangSelection = (NameWrapper) translation
				.getLanguage(language);

		// The default path is used when no archive path is stored.
		jTextFieldArchive.setText(props.getProperty(
				"keytool.common.archivepath",
				"C:\\Workshopkey\\DownloadArchive"));

		jComboBoxLang.setSelectedItem(initialLangSelection);
		ckbDisplayDeletedFiles.setSelected(true);
		// A non-numeric value throws NumberFormatException. An index outside the loaded schemes
		// makes setSelectedIndex throw IllegalArgumentException. The default "0" selects the first
		// scheme.
		int fileNameScheme = Integer.parseInt(props.getProperty(
				"keytool.common.filenamescheme", "0"));
		jComboBoxFileName.setSelectedIndex(fileNameScheme);
	}
}
