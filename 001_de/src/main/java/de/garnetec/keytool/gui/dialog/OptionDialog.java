/*
 * Builds a settings dialog whose content column starts with a common-settings panel (language,
 * archive folder, file-name scheme, display of deleted files). Further option panels go below it,
 * either stacked by addOptionPanel or swapped in by setOptionPanel. Values come in through
 * setOptionDialogModel, which fills the combo boxes, and through setProperties, which selects the
 * stored values. getProperties reads the controls back into keytool.common.* keys. OK and Cancel
 * both set the dialog result, ask the model to store its data, and hide the dialog.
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Option dialog class
 * The dialog provides a panel area, where sub panels can be added or replaced.
 */
public class OptionDialog extends StandardDialog implements ActionListener, OptionPaneIf
{
	private static final long serialVersionUID = 1L;
	BannerPanel bannerPanel;
	/**
	 * Browse button next to the archive text field. Its action command SEL_ARCHIVE_PATH is routed
	 * back to this dialog's actionPerformed.
	 */
	JButton button = new JButton("...");
	protected JPanel detailPanel = new JPanel();
	private String bannerIconUrl = "";
	int init = 0;
	/**
	 * Baseline language for hasLanguageChanged. Until setProperties replaces it, its id
	 * Integer.MAX_VALUE is what the current selection is compared with.
	 */
	NameWrapper initialLangSelection = new NameWrapper("", Integer.MAX_VALUE);
	JComboBox jComboBoxFileName = new JComboBox();
	JComboBox jComboBoxLang = new JComboBox();
	protected JScrollPane jscrollPaneDetail = new JScrollPane();
	JTextField jTextFieldArchive = new JTextField();
	JPanel keyConfigPanel = new JPanel();
	JLabel labelArchiveFolder = new JLabel("Archive folder");
	JLabel labelFileNameLabel = new JLabel("Filename scheme");
	JLabel labelLanguage = new JLabel("Language");
	JLabel labelDisplayDeletedFiled = new JLabel("Display deleted files");
	JCheckBox ckbDisplayDeletedFiles = new JCheckBox();		
	private String bannerMessage = "";
	JComponent oldComp;
	OptionDialogModel optionDialogModel;
	int optionPanelCount = 0;
	ArrayList recentList;
	private String title = "";
	TitledBorder titledBorder;
	Translation translation;

	/**
	 * The translation must be assigned before initDetailPanel, because its updateLabels call
	 * translates the label keys. The title, message and icon must be set before initBannerPanel
	 * reads them.
	 */
	public OptionDialog(JFrame parent, String title, String message, String iconUrl, Translation translation, ArrayList recentList)
	{
		super(parent);
		this.translation = translation;
		this.title = title;
		this.bannerMessage = message;
		this.bannerIconUrl = iconUrl;
		this.recentList = recentList;
		initDetailPanel();
		initBannerPanel();
		setPreferredSize(new Dimension(600, 600));

		setTitle(title);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Only the browse button's command is handled. Any other command is ignored.
		if (cmd.equals("SEL_ARCHIVE_PATH"))
		{
          selectArchiveFolder();
		}
	}
	
	/**
	 * Rows are numbered by optionPanelCount, which initDetailPanel already set to 1. The first
	 * added panel therefore lands in row 1, right under the common settings.
	 */
	public void addOptionPanel(OptionPaneIf optionPaneIf)
	{
		detailPanel.add(optionPaneIf.returnPanel(), 
					new GridBagConstraints(0, optionPanelCount, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 1, 1));
        optionPanelCount++;
	}

	public void closeDialog() {
		setVisible(false);
		dispose();
	}

	public JComponent createBannerPanel()
	{
		return bannerPanel;
	}

    public ButtonPanel createButtonPanel()
	{
    	ButtonPanel buttonPanel = new ButtonPanel();

		JButton buttonYes = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
		JButton buttonCancel = new JButton(UIDefaultsLookup.getString("OptionPane.cancelButtonText"));

		// setAction replaces the button text with the action's name, so this button shows "OK"
		// whatever the looked-up text was.
		buttonYes.setAction(new AbstractAction("OK")
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				setDialogResult(RESULT_AFFIRMED);
				optionDialogModel.storeDataToProperties();
				setVisible(false);
			}
		});

		buttonCancel.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				// Cancel records RESULT_CANCELLED but still has the model store its data. Callers
				// must check getDialogResult to tell the two buttons apart.
				setDialogResult(RESULT_CANCELLED);
				optionDialogModel.storeDataToProperties();
				setVisible(false);
			}
		});
		buttonPanel.addButton(buttonCancel, ButtonPanel.CANCEL_BUTTON);
		buttonPanel.addButton(buttonYes, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.setSizeConstraint(1);
		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Enter triggers OK, and the dialog's default action is the OK action.
		getRootPane().setDefaultButton(buttonYes);
		setDefaultAction(buttonYes.getAction());

		return buttonPanel;
	}

	public JComponent createContentPanel()
	{
		return detailPanel;
	}

	/**
	 * The title and message are translation keys. The chooser is modal, so setVisible(true) blocks
	 * until it closes. The result is "" unless the user confirmed, in which case it is the chosen
	 * folder.
	 */
	protected String folderChooser(JComponent parent, String title, String message, String lastPath, String iconUrl)
	{
		String retVal = "";
		String lTitle = translation.getString(title);
		String lMessage = translation.getString(message);
		KeyToolFolderChooser folderChooser = new KeyToolFolderChooser(parent, lTitle, lMessage, iconUrl, translation, recentList, lastPath);
		folderChooser.setModal(true);
		folderChooser.pack();
		folderChooser.setLocationRelativeTo(parent);
		folderChooser.setVisible(true);
		int result = folderChooser.getDialogResult();
		if (result == RESULT_AFFIRMED)
		{
          retVal = folderChooser.getFolder();
		}
		return retVal;
	}

	public String getArchivePath()
	{
		return jTextFieldArchive.getText();
	}

	/**
	 * Flags are tested in a fixed order, and the first true one picks the icon. For example, data
	 * that is both an SD card and an archive folder gets the SD card icon. The download key icon
	 * is used when none match.
	 */
	protected String getKeyIcon(DownloadDataIf downloadData)
	{
		String iconUrl = "";
		IconHandling iconHandling = IconHandling.getInstance();

		if (downloadData.isTISCompactKey_II())
		{
			iconUrl = iconHandling.getTisCompact(2, false);
		}
		else if (downloadData.isInspectionkey())
		{
			iconUrl = iconHandling.getInspectionkey(2, false);
		}
		else if (downloadData.isSDCard())
		{
			iconUrl = iconHandling.getSDCard(2, false);
		}
		else if (downloadData.isArchiveFolder())
		{
			iconUrl = iconHandling.getHardDisk(2, false);
		}
		else
		{
			iconUrl = iconHandling.getDownloadkey(2, false);
		}
		return iconUrl;
	}

	public int getModuleId()
	{
		return 16;
	}

	/**
	 * Builds a fresh Properties from the controls. Both combo boxes need a selected item, because
	 * a null selection fails at the NameWrapper cast and the getId call.
	 */
	public Properties getProperties()
	{

		Properties properties = new Properties();

		properties.put("keytool.common.archivepath", jTextFieldArchive.getText());

		int localeId = ((NameWrapper) jComboBoxLang.getSelectedItem()).getId();
		Locale locale = translation.getLocale(localeId);

		properties.put("keytool.common.language", locale.getLanguage());
		// fall back to the default country if the locale has none
		String country = locale.getCountry();
		// For example, a locale with language "de" and no country stores the JVM default locale's
		// country.
		if (country.length() == 0)
		{
			country = Locale.getDefault().getCountry();
		}
		properties.put("keytool.common.country", country);
		// The scheme is stored as the selected wrapper's id, while setProperties reads it back as
		// a combo index.
		properties.put("keytool.common.filenamescheme", ((NameWrapper) jComboBoxFileName.getSelectedItem()).getId().toString());
		// Stored as "TRUE" or "FALSE", which matches the case-insensitive test in setProperties.
		properties.put("keytool.common.displaydeletedfiles", Boolean.toString(ckbDisplayDeletedFiles.isSelected()).toUpperCase());
		return properties;
	}

	public int getSubModuleId()
	{
		return 1;
	}
	
	public boolean hasLanguageChanged()
	{	
	  NameWrapper actValue = ((NameWrapper) jComboBoxLang.getSelectedItem());
      // Ids are compared with intValue(), so equal values in different Integer objects count as
      // unchanged.
      return (actValue.getId().intValue() != initialLangSelection.getId().intValue());  
	}
	
	private void initBannerPanel()
	{
		bannerPanel = new BannerPanel(title, bannerMessage, JideIconsFactory.getImageIcon(bannerIconUrl));
		bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	private void initDetailPanel()
	{
		initKeyConfigPanel();
		button.setActionCommand("SEL_ARCHIVE_PATH");
		button.addActionListener(this);
		jscrollPaneDetail.setPreferredSize(new Dimension(550, 370));
		// The field's initial panel is replaced here, so the scroll pane's viewport and
		// createContentPanel both refer to this new panel.
		detailPanel = new JPanel();
		detailPanel.setLayout(new GridBagLayout());
		jscrollPaneDetail.getViewport().add(detailPanel);
		// The common-settings panel takes row 0. The count then moves to 1, so added option panels
		// go below it.
		detailPanel.add(returnPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
				1, 1));

        optionPanelCount++;
        // Must follow initKeyConfigPanel, which creates the titledBorder this method retitles.
        updateLabels();

	}
	
	/**
	 * Each call re-reads every label from the current translation, replacing the key or default
	 * texts.
	 */
	private void updateLabels() {
		labelFileNameLabel.setText(translation.getString("KEYTOOL_OPTION_FILENAME_SCHEME"));
		labelLanguage.setText(translation.getString("KEYTOOL_OPTION_LANGUAGE"));
		labelArchiveFolder.setText(translation.getString("KEYTOOL_OPTION_ARCHIVE_FOLDER"));
		titledBorder.setTitle(translation.getString("KEYTOOL_OPTION_COMMON_SETTINGS_TITLE"));
		labelDisplayDeletedFiled.setText(translation.getString("KEYTOOL_DISPLAY_DELETED_FILES"));
		
	}

	/**
	 * Labels go in column 0 and editors in columns 1–2. The archive row splits its editors into a
	 * text field (weight 7) and the browse button (weight 1). Label and editor weights of 2 and 8
	 * give the label column about a fifth of the spare width.
	 */
	private void initKeyConfigPanel()
	{

		keyConfigPanel.setLayout(new GridBagLayout());

		titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), "KEYTOOL_OPTION_COMMON_SETTINGS_TITLE");
		keyConfigPanel.setBorder(titledBorder);

		keyConfigPanel.add(labelLanguage, new GridBagConstraints(0, 0, 1, 1,
				2.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		keyConfigPanel.add(jComboBoxLang, new GridBagConstraints(1, 0, 2, 1,
				8.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		keyConfigPanel.add(labelArchiveFolder, new GridBagConstraints(0, 1, 1,
				1, 2.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		keyConfigPanel.add(jTextFieldArchive, new GridBagConstraints(1, 1, 1, 1,
				7.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		keyConfigPanel.add(button, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4),
				0, 0));
		keyConfigPanel.add(labelFileNameLabel, new GridBagConstraints(0, 2, 1, 1,
				2.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 0, 0));
		keyConfigPanel.add(jComboBoxFileName, new GridBagConstraints(1, 2, 2, 1,
				8.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		
		keyConfigPanel.add(labelDisplayDeletedFiled, new GridBagConstraints(0, 3, 2, 1,
				8.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 0, 0));
		keyConfigPanel.add(ckbDisplayDeletedFiles, new GridBagConstraints(1, 3, 2, 1,
				8.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
	}

	/**
	 * Clears the list first, so repeated calls do not duplicate entries. The previous selection is
	 * not restored.
	 */
	public void loadLanguages(boolean isDownloadkeyII)
	{
		Object[] obj = translation.getLanugages(isDownloadkeyII);
		jComboBoxLang.removeAllItems();
		for (int i = 0; i < obj.length; i++)
		{
			jComboBoxLang.addItem(obj[i]);
		}

	}
	
	private void selectArchiveFolder()
	{
         String targetFolder = folderChooser(getContentPanel(), 
        		 "CALENDAR_COPY_SELECT_FOLDER_TITLE",
        		 "CALENDAR_COPY_SELECT_FOLDER_MSG",
				 jTextFieldArchive.getText(), IconHandling.getInstance().getConfiguration(1, false));
         // An empty result means the chooser was cancelled, so the current path is kept.
         if (targetFolder.length() != 0)
         {
           // storage of folder name
		   jTextFieldArchive.setText(targetFolder);
         }
	}

	public JPanel returnPanel()
	{
		return keyConfigPanel;
	}

	/**
	 * Appends without clearing, so every call adds another full set of items. The model must be
	 * set first, because the scheme list comes from it.
	 */
	private void fillComboBoxes(boolean isOnlyDownloadkeyII)
	{

		Object[] obj = optionDialogModel.getFilenameSchemes();
		for (int i = 0; i < obj.length; i++)
		{
			jComboBoxFileName.addItem(obj[i]);
		}
		
		// fill jComboBoxLang
		obj = translation.getLanugages(isOnlyDownloadkeyII);
		for (int i = 0; i < obj.length; i++)
		{
			jComboBoxLang.addItem(obj[i]);
		}
	}
	
	/**
	 * Must run before setProperties, whose setSelectedIndex needs the scheme items to exist. It
	 * must also run before OK or Cancel is pressed, since both call the model.
	 */
	public void setOptionDialogModel(OptionDialogModel optionDialogModel)
	{
		this.optionDialogModel = optionDialogModel;
		boolean isOnlyDownloadkeyII = optionDialogModel.isOnlyDownloadkeyIIConnected();
		fillComboBoxes(isOnlyDownloadkeyII);
	}

	/**
	 * Only one swapped panel is shown at a time: the previous one is removed and the new one
	 * always takes row 1.
	 */
	public void setOptionPanel(JPanel panel)
	{
		if (oldComp != null)
		{
			detailPanel.remove(oldComp);
		}

		detailPanel.add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
				1, 1));
		oldComp = panel;
		panel.setVisible(true);
	}

	public void setProperties(Properties props)
	{

		// initialize language with english
		String language = props.getProperty("keytool.common.language", "en");
		props.getProperty("keytool.common.country", "GB");

		initialLangSelection = (NameWrapper) translation.getLanguage(language);
		jTextFieldArchive.setText(props.getProperty("keytool.common.archivepath", "C:\\TISCompact\\DownloadArchive"));
		jComboBoxLang.setSelectedItem(initialLangSelection);
		// A missing key defaults to "TRUE". Any other value counts as true only if it equals
		// "true" ignoring case.
		this.ckbDisplayDeletedFiles.setSelected(props.getProperty("keytool.common.displaydeletedfiles", "TRUE").toUpperCase().equals("TRUE"));
		
		// A non-numeric value throws NumberFormatException. An index outside the filled scheme
		// list makes setSelectedIndex throw IllegalArgumentException.
		int fileNameScheme = Integer.parseInt(props.getProperty("keytool.common.filenamescheme", "0"));
		jComboBoxFileName.setSelectedIndex(fileNameScheme);		
	}
}
