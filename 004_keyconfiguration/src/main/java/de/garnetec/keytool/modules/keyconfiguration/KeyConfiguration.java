package de.garnetec.keytool.modules.keyconfiguration;

import com.jidesoft.dialog.JideOptionPane;

import de.garnetec.keytool.exception.NodeNotFoundException;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.helper.Equipment;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.AbstractDefaultNavigationModule;
import de.garnetec.keytool.modules.ModulManagementIf;
import de.garnetec.keytool.modules.keyconfiguration.dialogs.JDialogCreateVehicle;

import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Module of the KeyTools: the download configuration of the keys (download_2.xml), the default
 * one of each key and the vehicle-specific ones, plus the vehicles, password, protection and file
 * naming convention of a key.
 *
 * Tree: root, key, vehicle ("vrn / vin").
 */
public class KeyConfiguration extends AbstractDefaultNavigationModule implements ModulManagementIf {

	/** Function button commands, handled by KeyConfigurationCtrl, in button order. */
	static final String[] COMMANDS = { "CREATE_VEHICLE", "RESET_ALL", "DELETE_VEHICLE", "STORE_CONFIG",
			"CHANGE_PW_DOWNLOADKEY", "SET_PW_PROTECTION", "SET_LANGUAGE_KEY" };

	/** Setting names in download_2.xml beside those DownloadConfig knows; absent ones take the default. */
	static final String TYPE = "downloadtype", MASSMEMORY = "massmemory", CARD = "drivercard", VDO = "vdo",
			VDO_OVERVIEW = "vdooverview", VDO_168H = "vdo168hours", VDO_PROFILES = "vdoprofiles", VDO_STATUS = "vdostatus",
			VDO_IMSIGNAL = "vdoimsignal", RANGE = "timerange", LASTDAYS = "lastdays", FROM = "from", TO = "to";

	private final IconHandling icons = IconHandling.getInstance();

	final KeyConfigurationCtrl ctrl;

	final KeyConfigurationPanel panel;

	private final JScrollPane navigationPane;

	private final JButton[] buttons = new JButton[COMMANDS.length];

	public KeyConfiguration(Translation translation, StatusLoggerIf statusLogger, Module module, JFrame mainFrame,
			KeyToolEventDispatcherInterface keyToolEventDispatcher, LicenseIf licenseHandler) {
		super(translation, module, mainFrame, keyToolEventDispatcher, licenseHandler);
		ctrl = new KeyConfigurationCtrl(this);
		root = createTreeNode(translation.getString("KEYCONFIGURATION_ROOT_NODE_NAME"), icons.getConfiguration(2, false), true);
		defaultTreeModel = new DefaultTreeModel(root);
		tree = new JTree(defaultTreeModel);
		tree.setRowHeight(30);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addCellRendererToTree(tree);
		tree.addTreeSelectionListener(ctrl);
		tree.addTreeWillExpandListener(ctrl);
		navigationPane = new JScrollPane(tree);
		panel = new KeyConfigurationPanel(translation, this, ctrl);
		ctrl.setConfigPanel(panel);
		String[] iconUrls = { icons.getConfigurationVehicleAdd(2, false), icons.getFunctionConfig(2, false),
				icons.getFunctionDelete(2, false), icons.getFunctionExport(2, false), icons.getDownloadkey(2, false),
				icons.getDownloadkey(2, false), icons.getFunctionConfig(2, false) };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = createHyperlinkButton(translation.getString("KEYCONFIG_" + COMMANDS[i]), iconUrls[i], ctrl, COMMANDS[i]);
		}
		showNothing();
	}

	public int getModuleId() {
		return 22;
	}

	public int getSubModuleId() {
		return 1;
	}

	public String getModuleIdentifier() {
		return "KEYCONFIGURATION_MODULENAME";
	}

	public String getModuleVersion() {
		return "1.00.0";
	}

	public String getDescription() {
		return translation.getString("KEYCONFIGURATION_DESCRIPTION").replace("CODE_MODULENAME", getModuleName());
	}

	public String getToolTipText() {
		return translation.getString("KEYCONFIGURATION_TOOLTIP");
	}

	public String getSmallIconUrl() {
		return icons.getConfiguration(0, false);
	}

	public String getLargeIconUrl() {
		return icons.getConfiguration(3, false);
	}

	public String getExtraLargeIconUrl() {
		return icons.getConfiguration(4, false);
	}

	public boolean hasSmallIcon() {
		return true;
	}

	public boolean hasLargeIcon() {
		return true;
	}

	public boolean hasExtraLargeIcon() {
		return true;
	}

	public JComponent getNavigationComponent() {
		return navigationPane;
	}

	public JComponent getContentComponent() {
		return panel;
	}

	public JComponent[] getAdditionalFunctionButtons() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setText(translation.getString("KEYCONFIG_" + COMMANDS[i]));
		}
		return buttons;
	}

	public JTree getTree() {
		return tree;
	}

	public TreeNode getRootNode() {
		return root;
	}

	public DownloadDataIf getDownloadData() {
		return getDownloadData(tree.getSelectionPath());
	}

	public boolean getExpanding() {
		return false;
	}

	/** Key functions need a key or vehicle selected, deleting a vehicle a vehicle. */
	public void enableButtons(boolean enabled) {
		TreePath path = tree.getSelectionPath();
		int count = path == null ? 0 : path.getPathCount();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setEnabled(enabled && count > 1);
		}
		buttons[2].setEnabled(enabled && count > 2);
	}

	/** The root: the module's description instead of a configuration. */
	public void home() {
		showNothing();
		if (tree.getSelectionPath() == null || tree.getSelectionPath().getPathCount() > 1) {
			super.home();
		}
	}

	protected DefaultMutableTreeNode findFileName(DefaultMutableTreeNode parentNode, DownloadDataIf downloadData,
			String fileName) throws NodeNotFoundException {
		throw new NodeNotFoundException(fileName);
	}

	/** Adds a key with its vehicles (the mass-memory downloads it knows); archives, SD cards and locked keys have no configuration here. */
	public void newDriveAvailable(DownloadDataIf downloadData) {
		if (downloadData.isArchiveFolder() || downloadData.isSDCard() || downloadData.isKeyLocked()
				|| driveAllreadyAdded(downloadData)) {
			return;
		}
		ctrl.beginSuppress();
		DefaultMutableTreeNode keyNode = getDriveNode(downloadData);
		Hashtable vins = downloadData.getVin(false);
		Hashtable vrns = downloadData.getVrn(false);
		Hashtable types = downloadData.getEqtType(false);
		for (Enumeration keys = downloadData.getVinVrnKeys(false); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			if (Integer.valueOf(EquipmentDownload.ID_DOWNLOAD_MASSMEMORY).equals(types.get(key))) {
				addVehicleNode(keyNode, (String) vins.get(key), (String) vrns.get(key));
			}
		}
		tree.expandPath(new TreePath(root.getPath()));
		tree.expandPath(new TreePath(keyNode.getPath()));
		ctrl.endSuppress();
		initialSelection();
	}

	public void newDrivesAvailable(ArrayList drives) {
		for (int i = 0; i < drives.size(); i++) {
			newDriveAvailable((DownloadDataIf) drives.get(i));
		}
	}

	public void removedDrivesAvailable(ArrayList drives) {
		super.removedDrivesAvailable(drives);
		if (tree.getSelectionPath() == null) {
			showNothing();
		}
	}

	/** New mass-memory downloads may bring new vehicles. */
	public void newFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
		if (!driveAllreadyAdded(downloadData)) {
			return;
		}
		for (int i = 0; i < fileNames.length; i++) {
			EquipmentDownload download = downloadData.getEquipmentDownload(fileNames[i]);
			if (download != null && download.getEquipmentType() == EquipmentDownload.ID_DOWNLOAD_MASSMEMORY) {
				addVehicleNode(getDriveNode(downloadData), download.getVin(), download.getVrn());
			}
		}
	}

	public void removedFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
	}

	public void deselectModule() {
		super.deselectModule();
		ctrl.beginSuppress();
		removeChilds(root, defaultTreeModel);
		tree.clearSelection();
		ctrl.endSuppress();
		showNothing();
	}

	/** The module's description instead of a configuration. */
	private void showNothing() {
		panel.setConfigPanelVisible(false);
		enableButtons(false);
	}

	public void setLocale(Locale locale) {
		super.setLocale(locale);
		panel.setLocale(locale);
		panel.setTranslation(translation);
		showNode(tree.getSelectionPath());
	}

	private DefaultMutableTreeNode addVehicleNode(DefaultMutableTreeNode keyNode, String vin, String vrn) {
		Equipment vehicle = new Equipment(vin, vrn, EquipmentDownload.ID_DOWNLOAD_MASSMEMORY);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getNodeByName(vehicle.toString(), keyNode);
		if (node == null) {
			node = createTreeNode(vehicle, icons.getVehicle(2, false), false);
			defaultTreeModel.insertNodeInto(node, keyNode, getInsertionIndex(keyNode, node));
		}
		return node;
	}

	private Equipment getVehicle(TreePath path) {
		return (Equipment) getUserObject(path, 2);
	}

	private CarDownloadConfig getCarConfig(DownloadDataIf downloadData, TreePath path) {
		Equipment vehicle = getVehicle(path);
		return downloadData.getCarDownloadConfig(vehicle.getVin(), vehicle.getVrn(), true);
	}

	/** Whether the path still leads to a key or vehicle of this tree. */
	private boolean isShown(TreePath path) {
		return path != null && path.getPathCount() > 1
				&& ((DefaultMutableTreeNode) path.getLastPathComponent()).isNodeAncestor(root);
	}

	/** Keeps the tree on the node whose configuration is being edited. */
	public void reselectTreeNode(TreePath path) {
		if (isShown(path) && !path.equals(tree.getSelectionPath())) {
			ctrl.beginSuppress();
			tree.setSelectionPath(path);
			ctrl.endSuppress();
		}
	}

	public void setNodeSelected(TreePath path, boolean selected) {
		if (path == null) {
			return;
		}
		if (selected) {
			tree.addSelectionPath(path);
		} else {
			tree.removeSelectionPath(path);
		}
	}

	/** Shows the default configuration of the key (path of 2) or the configuration of the vehicle. */
	public void showNode(TreePath path) {
		if (!isShown(path)) {
			return;
		}
		DownloadDataIf downloadData = getDownloadData(path);
		boolean isVehicle = path.getPathCount() > 2;
		DownloadConfig config = isVehicle ? getCarConfig(downloadData, path) : downloadData.getDefaultConfig();
		ctrl.beginSuppress();
		panel.setConfigPanelVisible(true);
		ctrl.setDownloadConfigVisible(isVehicle);
		if (isVehicle) {
			ctrl.applySelection(!((CarDownloadConfig) config).isDefaultConfig(downloadData.getDefaultConfig()));
		}
		load(config, hasTraceLicense(downloadData));
		ctrl.endSuppress();
		setBanner(path.getLastPathComponent().toString());
		enableButtons(true);
	}

	private static boolean hasTraceLicense(DownloadDataIf downloadData) {
		try {
			return downloadData.hasLicense(1, 1);
		} catch (Exception ex) {
			return false;
		}
	}

	private static boolean isOn(DownloadConfig config, String name, boolean byDefault) {
		String value = config.getValue(name);
		return value == null ? byDefault : Boolean.valueOf(value).booleanValue();
	}

	private static Date toDate(String seconds) {
		return seconds == null ? null : new Date(Long.parseLong(seconds) * 1000L);
	}

	/** Puts the settings into the panel; the time range is set after the download type, which may clear it. */
	private void load(DownloadConfig config, boolean licensed) {
		boolean selective = "selective".equals(config.getValue(TYPE));
		boolean vdo = isOn(config, VDO, false);
		panel.resetSelections();
		panel.setMassMemoryGroupingSelected(isOn(config, MASSMEMORY, true));
		panel.setDataBlocksPanelVisible(isOn(config, MASSMEMORY, true));
		panel.setOverviewSelected(isOn(config, "overview", true));
		panel.setActivitiesSelected(isOn(config, "activities", true));
		panel.setEventsFaultsSelected(isOn(config, "eventsandfaults", true));
		panel.setDetailedSpeedSelected(isOn(config, "detailedspeed", true));
		panel.setTechnicalDataSelected(isOn(config, "technicaldata", true));
		panel.setCardDownloadSelected(isOn(config, CARD, true));
		panel.setVdoGroupingAndOverviewSelected(vdo);
		panel.setVdoBlocksPanelVisible(vdo);
		panel.setVdoOverviewSelected(isOn(config, VDO_OVERVIEW, vdo));
		panel.setVdo168HoursSelected(isOn(config, VDO_168H, false));
		panel.setVdoProfilesSelected(isOn(config, VDO_PROFILES, false));
		panel.setVdoStatusSelected(isOn(config, VDO_STATUS, false));
		panel.setVdoImSignalSelected(isOn(config, VDO_IMSIGNAL, false));
		panel.setVdoTraceSelected(isOn(config, DownloadConfig.TRACE_BUFFER, false));
		String range = config.getValue(RANGE);
		if ("all".equals(range)) {
			panel.setAllActivitiesSelected(true);
		} else if ("period".equals(range)) {
			panel.setTimePeriodSelected(true);
		} else if ("lastdays".equals(range)) {
			panel.setLastDaysSelected(true);
		}
		panel.setDownloadType(selective ? KeyConfigurationPanel.DOWNLOAD_TYPE_SELECTIVE
				: KeyConfigurationPanel.DOWNLOAD_TYPE_COMPLETE);
		ctrl.applyDownloadType(selective);
		if (selective && "lastdays".equals(range)) {
			panel.setLastDaysText(config.getValue(LASTDAYS));
		} else if (selective && "period".equals(range)) {
			panel.setFromDate(toDate(config.getValue(FROM)));
			panel.setToDate(toDate(config.getValue(TO)));
		}
		panel.setLicensed(licensed);
	}

	/** The chosen time range, validated; "" when activities are off, null when the input is wrong. */
	private String getTimeRange() {
		if (!panel.isActivitiesAndMassMemoryGrouping()) {
			return "";
		} else if (panel.isLastDaysSelected()) {
			return panel.validateLastDaysInput() ? "lastdays" : null;
		} else if (panel.isTimePeriodSelected()) {
			return panel.validateDateRange(false) ? "period" : null;
		}
		return panel.isAllActivitiesSelected() ? "all" : "lastdownload";
	}

	private void save(DownloadConfig config, String range) {
		config.setValue(TYPE, panel.isSelectiveDownloadSelected() ? "selective" : "complete");
		config.setValue(MASSMEMORY, String.valueOf(panel.isMassMemoryGroupingSelected()));
		config.setValue("overview", String.valueOf(panel.isActivitiesAndOverview()));
		config.setValue("activities", String.valueOf(panel.isActivitiesAndMassMemoryGrouping()));
		config.setValue("eventsandfaults", String.valueOf(panel.isActivitiesAndEvents()));
		config.setValue("detailedspeed", String.valueOf(panel.isActivitiesAndDetailedSpeed()));
		config.setValue("technicaldata", String.valueOf(panel.isActivitiesAndTechnicalData()));
		config.setValue(CARD, String.valueOf(panel.isCardDownloadSelected()));
		config.setValue(VDO, String.valueOf(panel.isVdoDownloadGroupingSelected()));
		config.setValue(VDO_OVERVIEW, String.valueOf(panel.isVdoGroupingAndOverviewOnly()));
		config.setValue(VDO_168H, String.valueOf(panel.isVdoGroupingAndOverview()));
		config.setValue(VDO_PROFILES, String.valueOf(panel.isVdoGroupingAndProfiles()));
		config.setValue(VDO_STATUS, String.valueOf(panel.isVdoGroupingAndStatus()));
		config.setValue(VDO_IMSIGNAL, String.valueOf(panel.isVdoGroupingAndImSignal()));
		config.setValue(DownloadConfig.TRACE_BUFFER, String.valueOf(panel.isVdoGroupingAndTrace()));
		if (range.length() > 0) {
			config.setValue(RANGE, range);
		}
		if (range.equals("lastdays")) {
			config.setValue(LASTDAYS, panel.getLastDays());
		} else if (range.equals("period")) {
			config.setValue(FROM, String.valueOf(panel.getFromDate().getTime() / 1000L));
			config.setValue(TO, String.valueOf(panel.getToDate().getTime() / 1000L));
		}
	}

	/**
	 * Stores the shown configuration: on a key its default (vehicles that had the old default
	 * follow), on a vehicle its own or, with the default chosen, the key's default.
	 *
	 * @param inform whether to report the outcome in a message
	 * @return whether download_2.xml was written
	 */
	public boolean store(boolean inform) {
		TreePath path = tree.getSelectionPath();
		String range = isShown(path) ? getTimeRange() : null;
		if (range == null) {
			return false;
		}
		DownloadDataIf downloadData = getDownloadData(path);
		DownloadConfig defaultConfig = downloadData.getDefaultConfig();
		if (path.getPathCount() > 2) {
			CarDownloadConfig config = getCarConfig(downloadData, path);
			if (panel.isCarSpecificSelected()) {
				save(config, range);
			} else {
				config.setConfig(defaultConfig);
			}
		} else {
			CarDownloadConfig oldDefault = new CarDownloadConfig(downloadData.getNamingConvention());
			oldDefault.setConfig(defaultConfig);
			save(defaultConfig, range);
			DefaultMutableTreeNode keyNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			for (int i = 0; i < keyNode.getChildCount(); i++) {
				CarDownloadConfig config = getCarConfig(downloadData, path.pathByAddingChild(keyNode.getChildAt(i)));
				if (config.isDefaultConfig(oldDefault)) {
					config.setConfig(defaultConfig);
				}
			}
		}
		boolean stored = write(downloadData, inform, false, false);
		showNode(path);
		return stored;
	}

	/** Writes download_2.xml and, if asked, stored_2.xml (transformed to the naming convention) and inspected_2.xml. */
	private boolean write(DownloadDataIf downloadData, boolean inform, boolean stored, boolean transform) {
		try {
			if (stored) {
				storeDataIf.storeStoredXml(downloadData, transform);
				storeDataIf.storeInspectedXml(downloadData);
			}
			storeDataIf.storeDownloadXml(downloadData);
		} catch (IOException ex) {
			showMessage("KEYTOOL_MSG_FILE_NOT_STORED", "KEYTOOL_TITLE_ERROR", ex);
			return false;
		}
		if (inform) {
			showMessage("KEYTOOL_MSG_FILE_SAVED", "KEYTOOL_TITLE_FILE_SAVED", null);
		}
		return true;
	}

	/** A message, an error one with the exception's reason if given. */
	private void showMessage(String messageKey, String titleKey, Exception ex) {
		String message = translation.getString(messageKey);
		if (ex != null && ex.getMessage() != null) {
			message += "\n" + translation.getString("KEYTOOL_MSG_REASON") + ex.getMessage();
		}
		JideOptionPane.showMessageDialog(panel, message, translation.getString(titleKey),
				ex == null ? JideOptionPane.INFORMATION_MESSAGE : JideOptionPane.ERROR_MESSAGE);
	}

	private boolean confirm(String key) {
		return JideOptionPane.showConfirmDialog(panel, translation.getString(key + "_MSG"),
				translation.getString(key + "_TITLE"), JideOptionPane.YES_NO_OPTION) == JideOptionPane.YES_OPTION;
	}

	/** Asks for a new vehicle (VIN of 17 characters, a VRN), records it on the key and selects it. */
	public void createNewVehicle() {
		TreePath path = tree.getSelectionPath();
		if (!isShown(path)) {
			return;
		}
		JDialogCreateVehicle dialog = new JDialogCreateVehicle(translation);
		dialog.pack();
		dialog.setLocationRelativeTo(panel);
		String vin;
		String vrn;
		do {
			dialog.setVisible(true);
			if (dialog.getDialogResult() != JDialogCreateVehicle.RESULT_AFFIRMED) {
				return;
			}
			vin = dialog.getVIN();
			vrn = dialog.getVRN();
			String error = vin.length() < 17 ? "KEYCONFIG_WRONG_VIN_TO_LESS" : vrn.length() < 1 ? "KEYCONFIG_WRONG_VRN_TO_LESS" : null;
			if (error == null) {
				break;
			}
			if (JideOptionPane.showConfirmDialog(panel, translation.getString(error),
					translation.getString("KEYCONFIG_WRONG_VEHICLE_DATA"), JideOptionPane.YES_NO_OPTION) != JideOptionPane.YES_OPTION) {
				return;
			}
		} while (true);
		DownloadDataIf downloadData = getDownloadData(path);
		DefaultMutableTreeNode keyNode = (DefaultMutableTreeNode) path.getPathComponent(1);
		if (getNodeByName(new Equipment(vin, vrn, EquipmentDownload.ID_DOWNLOAD_MASSMEMORY).toString(), keyNode) != null
				|| downloadData.isEquipmentDownloadExisting(vin, vrn, EquipmentDownload.ID_DOWNLOAD_MASSMEMORY)) {
			if (JideOptionPane.showConfirmDialog(panel, translation.getString("KEYCONFIG_MSG_VEHICLE_ALREADY_EXITING"),
					translation.getString("KEYCONFIG_MSG_VEHICLE_ALREADY_EXITING_TITLE"), JideOptionPane.YES_NO_OPTION,
					JideOptionPane.INFORMATION_MESSAGE) != JideOptionPane.YES_OPTION) {
				return;
			}
		} else {
			downloadData.createDownloadEntry(vin, vrn, System.currentTimeMillis() / 1000L);
			write(downloadData, false, true, false);
		}
		tree.setSelectionPath(new TreePath(addVehicleNode(keyNode, vin, vrn).getPath()));
	}

	/** Removes the selected vehicle from the key, its downloads and their files, the way every module's delete does. */
	public void deleteVehicle() {
		TreePath path = tree.getSelectionPath();
		if (isShown(path) && path.getPathCount() > 2) {
			Equipment vehicle = getVehicle(path);
			deleteEquipmentDownload(getDownloadData(path), vehicle.getVin(), vehicle.getVrn(), EquipmentDownload.ID_DOWNLOAD_MASSMEMORY);
		}
	}

	/** Back to the factory settings, for the key's default and every vehicle. */
	public void resetAll() {
		TreePath path = tree.getSelectionPath();
		if (!isShown(path) || !confirm("KEYCONFIG_RESET_ALL")) {
			return;
		}
		DownloadDataIf downloadData = getDownloadData(path);
		downloadData.resetAllConfigurations(false);
		write(downloadData, true, false, false);
		showNode(path);
	}

	/** Asks for passwords, one field per label key; null when cancelled or the last two differ. */
	private String[] askPasswords(String titleKey, String[] labelKeys) {
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		JPasswordField[] passwords = new JPasswordField[labelKeys.length];
		for (int i = 0; i < labelKeys.length; i++) {
			fields.add(new JLabel(translation.getString(labelKeys[i])));
			fields.add(passwords[i] = new JPasswordField(16));
		}
		if (JideOptionPane.showConfirmDialog(panel, fields, translation.getString(titleKey),
				JideOptionPane.OK_CANCEL_OPTION) != JideOptionPane.OK_OPTION) {
			return null;
		}
		String[] values = new String[labelKeys.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = new String(passwords[i].getPassword());
		}
		int last = values.length - 1;
		if (last > 0 && (values[last].length() == 0 || !values[last].equals(values[last - 1]))) {
			JideOptionPane.showMessageDialog(panel, translation.getString("KEYCONFIG_PW_NOT_EQUAL"),
					translation.getString(titleKey), JideOptionPane.WARNING_MESSAGE);
			return null;
		}
		return values;
	}

	/** Changes the password of a protected key. */
	public void changePassword() {
		DownloadDataIf downloadData = getDownloadData();
		if (downloadData == null) {
			return;
		}
		if (!downloadData.isKeyProtected()) {
			showMessage("KEYCONFIG_PW_NOT_PROTECTED", "KEYCONFIG_CHANGE_PW_DOWNLOADKEY", null);
			return;
		}
		String[] passwords = askPasswords("KEYCONFIG_CHANGE_PW_DOWNLOADKEY",
				new String[] { "KEYCONFIG_PW_OLD", "KEYCONFIG_PW_NEW", "KEYCONFIG_PW_REPEAT" });
		try {
			if (passwords != null) {
				downloadData.changePassword(passwords[0], passwords[1]);
				showMessage("KEYCONFIG_PW_CHANGED", "KEYCONFIG_CHANGE_PW_DOWNLOADKEY", null);
			}
		} catch (Exception ex) {
			showMessage("KEYCONFIG_PW_FAILED", "KEYTOOL_TITLE_ERROR", ex);
		}
	}

	/** Protects an unprotected key with a new password, or ends the protection with the password. */
	public void protectKey() {
		DownloadDataIf downloadData = getDownloadData();
		if (downloadData == null) {
			return;
		}
		boolean isProtected = downloadData.isKeyProtected();
		String[] passwords = askPasswords("KEYCONFIG_SET_PW_PROTECTION", isProtected ? new String[] { "KEYCONFIG_PW_OLD" }
				: new String[] { "KEYCONFIG_PW_NEW", "KEYCONFIG_PW_REPEAT" });
		try {
			if (passwords != null && isProtected) {
				downloadData.clearPasswordProtection(passwords[0]);
				showMessage("KEYCONFIG_PW_UNPROTECTED", "KEYCONFIG_SET_PW_PROTECTION", null);
			} else if (passwords != null) {
				downloadData.enableProtection(passwords[0]);
				showMessage("KEYCONFIG_PW_PROTECTED", "KEYCONFIG_SET_PW_PROTECTION", null);
			}
		} catch (Exception ex) {
			showMessage("KEYCONFIG_PW_FAILED", "KEYTOOL_TITLE_ERROR", ex);
		}
	}

	/** Sets the key's file naming convention (EUR, FR, E): the key names its downloads by it, the stored files are renamed. */
	public void setLanguageKey() {
		DownloadDataIf downloadData = getDownloadData();
		if (downloadData == null) {
			return;
		}
		JComboBox conventions = new JComboBox(DownloadDataIf.LANGUAGES);
		conventions.setSelectedIndex(downloadData.getNamingConvention());
		if (JideOptionPane.showConfirmDialog(panel, conventions, translation.getString("KEYCONFIG_SET_LANGUAGE_KEY"),
				JideOptionPane.OK_CANCEL_OPTION) == JideOptionPane.OK_OPTION
				&& conventions.getSelectedIndex() != downloadData.getNamingConvention()) {
			downloadData.setNamingConvention(conventions.getSelectedIndex());
			write(downloadData, true, true, true);
		}
	}
}
