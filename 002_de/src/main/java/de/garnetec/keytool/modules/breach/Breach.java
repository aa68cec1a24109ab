/*
 * Lists tachograph inspection downloads in a navigation tree and checks each downloaded file for
 * breaches. Drives reach the tree through newDriveAvailable and newFilesAvailable, which add day
 * and group nodes holding a "..." placeholder child. treeWillExpand later swaps that placeholder
 * for one node per inspected device, checking any unchecked file on the way. Selecting a node runs
 * treeItemSelected, which switches the shared downloadData, inspectionConfig and
 * configDataProvider when the drive changes, replaces the detail panel and sets the function
 * buttons by tree depth. For an inspection node, evaluateSelectedFile parses the file and keeps
 * the resulting checker in breachChecking, which printing, signature checking and the wizard
 * reuse, so those actions need a prior inspection selection.
 */
package de.garnetec.keytool.modules.breach;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;

import de.ixsavio.tools.gui.SwingWorker;
import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.ixsavio.tools.gui.treenode.EpsilonMutableTreeNode;
import de.ixsavio.tools.gui.treenode.FileExistsConditioncyChecker;
import de.garnetec.devices.chipcard.annex1b.drivercard.elementaryfile.EfIdentificationDriver;
import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.annex1b.workshop.elementaryfile.EfIdentificationWorkshop;
import de.garnetec.devices.chipcard.exception.CommonChipcardException;
import de.garnetec.devices.chipcard.exception.ParsingException;
import de.garnetec.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.garnetec.devices.digitaltachograph.common.block.technicaldata.CalibrationRecord;
import de.garnetec.devices.digitaltachograph.common.block.technicaldata.TechnicalDataBlock;
import de.garnetec.devices.digitaltachograph.download.FileDownload;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.exception.NodeNotFoundException;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.eventhandler.KeyToolEvent;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventListener;
import de.garnetec.keytool.gui.helper.ConfigDataProvider;
import de.garnetec.keytool.gui.helper.FileOperation;
import de.garnetec.keytool.gui.helper.NodeWrapper;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.gui.printing.KeyToolsPrinting;
import de.garnetec.keytool.gui.signaturechecking.AbstractSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.CardSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.JPaneCardlSignatureChecking;
import de.garnetec.keytool.gui.signaturechecking.JPanelMassmemorySignatureChecking;
import de.garnetec.keytool.gui.signaturechecking.MassmemorySignatureCheckDataProvider;
import de.garnetec.keytool.gui.translation.Annex1bValueTranslation;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.DataChangedInformerIf;
import de.garnetec.keytool.managedownloadkey.StoreDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.AbstractDefaultNavigationModule;
import de.garnetec.keytool.modules.ModulManagementIf;
import de.garnetec.keytool.modules.breach.checkWizard.CheckWizard;
import de.garnetec.keytool.modules.breach.checking.BreachCheckingFactory;
import de.garnetec.keytool.modules.breach.checking.australia.JPanelOptionBreachAu;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.eu.JPanelOptionBreachEU;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.breach.common.DlgToleranceProfiles;
import de.garnetec.keytool.modules.breach.common.InspectionConfig;
import de.garnetec.keytool.modules.breach.common.JPanelBreachContentGrouping;
import de.garnetec.keytool.modules.renderer.UserObject;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.GlobalTranslation;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.common.JPanelNoDataToDisplay;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.GlobalData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as navigation module, data-change informer and event listener at once. tree, root,
 * defaultTreeModel, translation, fileOperation, driveNodes and groupNodeHashFolder are inherited
 * fields that the methods below share.
 */
public class Breach extends AbstractDefaultNavigationModule implements
		ModulManagementIf, DataChangedInformerIf, KeyToolEventListener {

	private static final String className = Breach.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	private static final String MODULE_VERSION = "1.20.8";

	/**
	 * Receives progress bar, file name and status message output from every checking and selection
	 * step.
	 */
	StatusLoggerIf statusLogger;
	/**
	 * Singleton that supplies the active locale for buildDateF and the locale-based date-time text
	 * returned by getDateTime.
	 */
	public GlobalData globalData = GlobalData.getInstance();
	private JScrollPane navigationScrollPane;

	/**
	 * Holds the panel produced by the latest evaluation; evaluateSelectedFile replaces it on every
	 * run, including with an empty panel on failure.
	 */
	private JPanel detailPanel = new JPanel();
	/**
	 * Remembers the panel currently placed in layoutPanel, so that showDetailPanel can remove
	 * exactly that panel before adding the next one.
	 */
	private JPanel currentDetailPanel = new JPanel();

	/**
	 * Indexed by the *_BUTTON_INDEX constants below; the spacer slots hold JLabels, so the loops
	 * in enableButtons also call setEnabled on those labels.
	 */
	private JComponent functionButtons[];

	/**
	 * Signature-check providers keyed by the full file path from getSelectedFileName(path, true);
	 * an entry is created on the first check of a file and deselectModule does not clear it.
	 */
	private Hashtable dataProviderCache = new Hashtable();
	/**
	 * Checker of the most recently evaluated inspection file, assigned only in
	 * evaluateSelectedFile; printing, banner values, signature checking and the wizard all read
	 * it.
	 */
	private BreachCheckingIf breachChecking;
	/**
	 * Receives every button command and the tree's selection and will-expand events; suppress and
	 * resume bracket bulk tree changes so those changes are not handled as user selections.
	 */
	private BreachCtrl controller;

	/**
	 * Card content taken from the last checker in evaluateSelectedFile, and read later by the card
	 * signature provider and by getBannerValues.
	 */
	private CardDataInterface cardData;
	/**
	 * Reloaded from the selected drive's properties in selectDownloadData; supplies the logo path
	 * and the flags for the banner page and the VO561 text when printing.
	 */
	private ConfigDataProvider configDataProvider = new ConfigDataProvider();

	/**
	 * Slots before ARCHIVE_BUTTON_INDEX form the function group and the rest form the
	 * file-handling group; enableButtons switches the two groups with separate flags.
	 */
	public static final int PRINT_BUTTON_INDEX = 0;
	public static final int PRINT_ACTIONS_BUTTON_INDEX = 1;
	public static final int SIGNATURE_CHECK_BUTTON_INDEX = 2;
	public static final int WIZARD_SUMMARY_BUTTON_INDEX = 3;
	public static final int SPACER_BUTTON_INDEX_1 = 4;
	public static final int ARCHIVE_BUTTON_INDEX = 5;
	public static final int COPY_BUTTON_INDEX = 6;
	public static final int MOVE_BUTTON_INDEX = 7;
	public static final int DELETE_BUTTON_INDEX = 8;
	public static final int SPACER_BUTTON_INDEX_2 = 9;
	public static final int OPEN_TOL_DIALOG_BUTTON_INDEX = 10;
	public static final int CONFIG_BUTTON_INDEX = 11;
	public static final int SPACER_BUTTON_INDEX_3 = 12;
	/**
	 * Size of functionButtons; each index 0 to 12 is filled exactly once in the constructor.
	 */
	public static final int BUTTON_COUNT = 13;
	/**
	 * Holds the banner in row 0 and layoutPanel in row 1, and is the component returned by
	 * getContentComponent.
	 */
	private JPanel contentPanel = new JPanel();

	/**
	 * Command strings attached to hyperlink buttons and dispatched by the controller.
	 */
	public static final String OPEN_TOL_DIALOG_COMMAND = "OPEN_TOL_DIALOG";
	public static final String PRINT_COMMAND = "PRINT";
	protected static final String STR_CMD_SIGNATURE_CHECK = "SIGNATURE_CHECKING";
	protected static final String INSPECTION_REPORT_WIZARD_COMMAND = "INSPECTION_REPORT_WIZARD";
	public static final String REPORT_WIZARD_COMMAND = "REPORT_WIZARD";

	/**
	 * Drive currently being shown; null before the first selectDownloadData and again after
	 * deselectModule, so methods that read it directly need a drive chosen first.
	 */
	private DownloadDataIf downloadData = null;
	/**
	 * Set once the first newDriveAvailable has finished building its part of the tree.
	 */
	private boolean initialized = false;
	/**
	 * No code in this class changes it, so selecting an inspection node evaluates the file each
	 * time.
	 */
	private boolean autoCheckSelection = true;

	private IconHandling iconHandling = IconHandling.getInstance();

	/**
	 * Period settings for events and faults, rebuilt from the drive's default inspection config
	 * whenever a drive or file is evaluated; calculateLimitation reads its type and period values.
	 */
	private InspectionConfig inspectionConfig;

	private JPanel layoutPanel;
	protected Annex1bValueTranslation valueTranslation;

	public static final String OPEN_ADVERTISEMENT_COMMAND = "OPEN_ADVERTISMENT";
	public static final String PRINT_ACTIONS_COMMAND = "PRINT_ACTIONS";

	/**
	 * Tree depths as indexes into a TreePath: 0 root, 1 drive, 2 day, 3 group, 4 inspection;
	 * describeInspection uses the last one to pick the inspection node from a path.
	 */
	protected static final int NODE_TYPE_ROOT = 0;
	protected static final int NODE_TYPE_DRIVE = 1;
	protected static final int NODE_TYPE_DAY = 2;
	protected static final int NODE_TYPE_GROUP = 3;
	protected static final int NODE_TYPE_INSPECTION = 4;

	/**
	 * Computed in int arithmetic before widening: 545 * 86400 = 47,088,000 and 28 * 86400 =
	 * 2,419,200, both within int range.
	 */
	private static final long PERIOD_545_DAYS_SECONDS = 545 * 24 * 60 * 60;
	private static final long PERIOD_28_DAYS_SECONDS = 28 * 24 * 60 * 60;

	/**
	 * 0 while selectDownloadData swaps in a new drive, 1 once the config fields have been reloaded
	 * for it.
	 */
	private int loadState = 0;

	/**
	 * Set to single selection in buildTree, so getSelectionPath always names at most one node.
	 */
	DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();

	/**
	 * Constructor for module Breach.
	 */
	public Breach(Translation translation, StatusLoggerIf statusLogger,
			Module module, JFrame mainFrame, KeyToolEventDispatcherInterface dispatcher,
			LicenseIf licenseHandler) {
		// Construction order matters: layoutPanel must exist before FileOperation is given it, and
		// the controller must exist before buildTree registers it as listener.
		super(translation, module, mainFrame, dispatcher, licenseHandler);
		this.statusLogger = statusLogger;
		this.translation = translation;
		buildLayout();
		// The controller is built here, before buildTree, because buildTree adds it as selection
		// and will-expand listener and a null listener would be registered otherwise.
		controller = new BreachCtrl(this);
		// Uses layoutPanel as the parent for file dialogs, so buildLayout has to run first.
		fileOperation = new FileOperation(layoutPanel, translation);
		buildTree();
		functionButtons = new JComponent[BUTTON_COUNT];
		// Each hyperlink button forwards its command string to the controller; the labels are
		// translated again in getAdditionalFunctionButtons.
		functionButtons[PRINT_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("BREACH_PRINT"),
				iconHandling.getFunctionPrint(2, false),
				controller, PRINT_COMMAND);
		functionButtons[PRINT_ACTIONS_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("BREACH_PRINT_ACTIONS"),
				iconHandling.getFunctionPrint(2, false),
				controller, PRINT_ACTIONS_COMMAND);
		functionButtons[SIGNATURE_CHECK_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("BREACH_SIGNATURE_CHECK"),
				iconHandling.getSignatureUnknown(2, false),
				controller, STR_CMD_SIGNATURE_CHECK);
		functionButtons[WIZARD_SUMMARY_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("BREACH_WIZARD_SUMMARY"),
				iconHandling.getInfringementEvaluate(2, false),
				controller, INSPECTION_REPORT_WIZARD_COMMAND);

		// Non-clickable spacer separating the breach functions from the file-handling functions.
		functionButtons[SPACER_BUTTON_INDEX_1] = new JLabel(" ");

		// The file-handling commands use plain string literals shared with the controller rather
		// than the constants above.
		functionButtons[ARCHIVE_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("CALENDAROVERVIEW_ARCHIVE"),
				iconHandling.getCalendarArchive(2, false),
				controller, "ARCHIVE");
		functionButtons[COPY_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("CALENDAROVERVIEW_COPY"),
				iconHandling.getCalendarCopy(2, false),
				controller, "COPY");
		functionButtons[MOVE_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("CALENDAROVERVIEW_MOVE"),
				iconHandling.getCalendarMove(2, false),
				controller, "MOVE");
		functionButtons[DELETE_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("CALENDAROVERVIEW_DELETE"),
				iconHandling.getCalendarDelete(2, false),
				controller, "DELETE");

		functionButtons[SPACER_BUTTON_INDEX_2] = new JLabel(" ");

		functionButtons[OPEN_TOL_DIALOG_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("BREACH_OPEN_TOL_DIALOG"),
				iconHandling.getConfiguration(2, false),
				controller, OPEN_TOL_DIALOG_COMMAND);
		functionButtons[CONFIG_BUTTON_INDEX] = createHyperlinkButton(
				translation.getString("KEYTOOL_COMMON_CONFIGURATION"),
				iconHandling.getFunctionConfig(2, false),
				controller, "CONFIG_DOWNLOADKEY");

		functionButtons[SPACER_BUTTON_INDEX_3] = new JLabel(" ");

	}

	/**
	 * Treats the value's hex digits as decimal date digits: 0x19750321 gives "19750321", which
	 * parses as yyyyMMdd and is formatted as a medium date in the active locale. If parsing fails,
	 * the raw hex text is returned; the default lenient parser rolls out-of-range fields over
	 * instead of failing.
	 */
	public String buildDateF(long bcdVal) {
		String dateStr = Long.toHexString(bcdVal);
		try {
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date = df.parse(dateStr);
			df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,
					globalData.getActLocale());
			return df.format(date);
		}
		catch (ParseException ex) {
		}
		return dateStr;
	}

	/**
	 * Checks one inspected file without showing it, stores which breach categories were checked on
	 * the InspectedObject and asks for the inspection XML to be stored. It returns at once if
	 * fileName is not in the download folder, while the parse uses inspectedObject's own file
	 * name, so callers pass that same name, as treeWillExpand does.
	 */
	public void checkInspectionFile(DownloadDataIf downloadData,
			InspectedObject inspectedObject, String fileName) {
		File file = new File(downloadData.getDownloadFolder() + fileName);
		if (!file.exists()) {
			return;
		}
		try {
			statusLogger.enableProgressBar(true);
			statusLogger.setProgressStatus(translation
					.getString("BREACH_CHECKING_FILE") + " - " + fileName, 5);
			// FileDownload reads the file only when run() is called, so run() must come before the
			// checker reads any block.
			DeviceMaster deviceMaster = new FileDownload(
					downloadData.getDownloadFolder()
							+ inspectedObject.getFileName());
			deviceMaster.run();
			// The checker gets a fresh config from the drive defaults, while the two limitations
			// below use the module's inspectionConfig field set by selectDownloadData.
			BreachCheckingIf breachChecking = BreachCheckingFactory
					.createFromDeviceMaster(
							Locale.getDefault(),
							deviceMaster,
							translation,
							new InspectionConfig(downloadData
									.getDefaultInspectionConfig()));

			// Regulation limit: type 1 here means the newest calibration date from the technical
			// data.
			long limitationReg = calculateLimitation(deviceMaster,
					inspectedObject.getInspectionTime(),
					inspectionConfig.getEventsFaultsRegTypePeriod(),
					inspectionConfig.getEventsFaultsRegPeriod(), true);
			// VDO limit: regulation is false, so type 1 falls through to inspection time minus
			// period.
			long limitationVDO = calculateLimitation(deviceMaster,
					inspectedObject.getInspectionTime(),
					inspectionConfig.getEventsFaultsVdoTypePeriod(),
					inspectionConfig.getEventsFaultsVdoPeriod(), false);
			// Limitations are set before checkBreaches so the check itself can use the period
			// bounds.
			breachChecking.setLimitations(limitationReg, limitationVDO);

			breachChecking.checkBreaches();

			// Evaluation of possible breach categories
			inspectedObject.setCheckedDrivingRestTime(breachChecking.hasCheckedDrivingRestTime()
					? 1 : 0);
			inspectedObject.setCheckedEventsFaults(breachChecking.hasCheckedEventsFaults() ? 1
					: 0);
			inspectedObject.setCheckedOverspeeding(0);

			// Save file with info that file has been checked
			Properties prop = new Properties();
			prop.put("command", "storeInspectionXml");
			prop.put(DownloadDataIf.class, downloadData);
			keyToolEventDispatcher.fireMyEvent("Breach", prop);
			// Reached only when no exception was thrown; the catch blocks below just print the
			// stack trace.
			statusLogger.enableProgressBar(false);
		}
		catch (CommonChipcardException e) {
			e.printStackTrace();
		}
		catch (KeyToolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lower time bound for events and faults, where 0 means no bound. Type 0 gives 0;
	 * type 1 with regulation gives the newest calibration old-time value; every other case gives
	 * inspectionTime minus the period, clamped at 0. Example: inspectionTime 3,000,000 and period
	 * 2,419,200 give 580,800, while inspectionTime 1,000,000 gives -1,419,200 and becomes 0.
	 */
	private long calculateLimitation(DeviceMaster deviceMaster,
			long inspectionTime, long checkPeriodTypeEventsFaults,
			long checkPeriodEventsFaults, boolean regulation) {
		long limitation = 0;
		if (checkPeriodTypeEventsFaults == 0) {
			// unlimited period
			limitation = 0;
		}
		else if (checkPeriodTypeEventsFaults == 1 && regulation) {
			// last calibration date
			if (deviceMaster.hasTechnicalData()) {
				TechnicalDataBlock technicalDataBlock = deviceMaster
						.getTechnicalData();
				CalibrationRecord[] calibrationRecords = technicalDataBlock
						.getCalibrationRecords();
				long oldCalibDate = 0;
				// Keeps the maximum over all records; with old times 5000, 0xFFFFFFFF and 7000 the
				// result is 7000, because the all-ones value is skipped and 7000 beats 5000.
				for (int i = 0; i < calibrationRecords.length; i++) {
					// Calibration times are divided by 1000 to bring them into the unit of the
					// other bounds.
					oldCalibDate = calibrationRecords[i].getOldTimeValue() / 1000;
					// filter out "invalid" dates
					if ((oldCalibDate != (0xFFFFFFFFL))
							&& (oldCalibDate > limitation)) {
						limitation = oldCalibDate;
					}
				}
			}
			else {
				limitation = 0;
			}
		}
		else if (checkPeriodTypeEventsFaults == 1 && !regulation) {
			limitation = inspectionTime - checkPeriodEventsFaults;
		}
		else {
			limitation = inspectionTime - checkPeriodEventsFaults;
		}
		// Negative results occur when the period reaches back past the epoch; clamping turns them
		// into "no bound".
		limitation = limitation < 0 ? 0 : limitation;
		return limitation;
	}

	/**
	 * Uses the current selection and the last evaluated checker and always shows the dialog.
	 */
	public void checkSignature() {
		checkSignature(tree.getSelectionPath(), breachChecking, true);
	}

	/**
	 * Shows the signature result dialog for the file on treePath, building and caching the
	 * provider on first use. With displayRequested false, as called from evaluateSelectedFile, the
	 * dialog appears only when the provider reports a faulty signature.
	 */
	public void checkSignature(TreePath treePath,
			BreachCheckingIf breachCheckingIf, boolean displayRequested) {
		DownloadDataIf downloadData = getDownloadData(treePath);
		// This local provider shadows the field and is loaded from the path's own drive; the print
		// action inside the dialog reads this local, not the field.
		ConfigDataProvider configDataProvider = new ConfigDataProvider();
		configDataProvider.setProperties(downloadData.getProperties());

		String fileName = getSelectedFileName(treePath, true);
		AbstractSignatureCheckDataProvider dataProvider;
		// A cached provider is reused even if breachCheckingIf has since changed, so a file's
		// signature result is computed only once.
		if (dataProviderCache.get(fileName) != null) {
			dataProvider = (AbstractSignatureCheckDataProvider) dataProviderCache
					.get(fileName);
		}
		else {
			if (breachCheckingIf.isCardDownload()) {
				JPaneCardlSignatureChecking dataPanel = new JPaneCardlSignatureChecking(
						translation);
				// The card provider reads the cardData field, which evaluateSelectedFile sets
				// before it calls this method.
				dataProvider = new CardSignatureCheckDataProvider(translation,
						cardData, dataPanel, breachCheckingIf.isCardDataValid());
			}
			else {
				JPanelMassmemorySignatureChecking dataPanel = new JPanelMassmemorySignatureChecking(
						GlobalTranslation.getInstance(), false);
				dataProvider = new MassmemorySignatureCheckDataProvider(
						translation, breachCheckingIf.getDeviceMaster(), dataPanel,
						breachCheckingIf.getDeviceMaster().getException() == null);
			}
			dataProviderCache.put(fileName, dataProvider);
		}

		if (dataProvider.isSignatureFaulty() || displayRequested) {
			final JPanel contentPanel = dataProvider.getDataPanel();
			final String iconUrl = dataProvider.getImageUrlSignatureChecking();
			final String title = translation
					.getString("TISCOMPACT_II_SIGNATURE_CHECK_TITLE");
			final String message = translation
					.getString("TISCOMPACT_II_SIGNATURE_CHECK_MSG");

			// Anonymous dialog whose banner, button and content factory methods capture the final
			// locals above.
			StandardDialog standardDialog = new StandardDialog() {
				private static final long serialVersionUID = 9133128052838985743L;

				public JComponent createBannerPanel() {
					BannerPanel bannerPanel = new BannerPanel(title, message,
							JideIconsFactory.getImageIcon(iconUrl));
					bannerPanel.setBorder(BorderFactory.createEmptyBorder(10,
							10, 10, 10));
					return bannerPanel;
				}

				public ButtonPanel createButtonPanel() {
					ButtonPanel buttonPanel = new ButtonPanel();
					JButton buttonOK = new JButton(
							UIDefaultsLookup.getString("OptionPane.okButtonText"));
					buttonOK.setAction(new AbstractAction("OK") {
						private static final long serialVersionUID = 1L;

						@Override
						public void actionPerformed(ActionEvent e) {
							setDialogResult(0);
							setVisible(false);
						}
					});
					JButton buttonPrint = new JButton(
							translation.getString("TISCOMPACT_II_PRINT"));
					buttonPrint.setAction(new AbstractAction(
							translation.getString("TISCOMPACT_II_PRINT")) {
						private static final long serialVersionUID = 2L;

						@Override
						public void actionPerformed(ActionEvent e) {
							// Builds the print job on a worker thread and then starts a second
							// worker for print(), keeping the event thread free.
							SwingWorker aWorker = new SwingWorker() {

								@Override
								public Object construct() {
									String logoFile = configDataProvider
											.getLogoPath();
									String[] mainHeadLines = dataProvider
											.getMainHeadlines();
									String[] subHeadlines = dataProvider
											.getSubHeadlines();
									String values[][] = dataProvider
											.getBannerValues();
									JTextPane textPane = null;
									// Only the mass memory panel has a text pane to print; for
									// card panels textPane stays null.
									if (contentPanel instanceof JPanelMassmemorySignatureChecking) {
										textPane = ((JPanelMassmemorySignatureChecking) contentPanel)
												.getTextPane();
									}

									// The inspection description comes from the tree's selection
									// at print time, not from the treePath passed to
									// checkSignature.
									KeyToolsPrinting tachoPrinting = new KeyToolsPrinting(
											dataProvider.createTableValues(true, false),
											contentPanel, mainHeadLines,
											Breach.this.describeInspection(Breach.this.tree
													.getSelectionPath(), false), logoFile,dataProvider.getMainHeadline(), textPane);
									// The banner page uses the first main headline and the
									// provider's banner values laid out in two columns.
									if (configDataProvider
											.hasToPrintBannerPage()) {
										tachoPrinting.createBanner(
												mainHeadLines[0], subHeadlines,
												true,
												2,
												2,
												values);
									}
									SwingWorker aWorker = new SwingWorker() {
										@Override
										public Object construct() {
											tachoPrinting.print();
											return null;
										}

										@Override
										public void finished() {
										}
									};
									aWorker.start();
									return null;
								}

								@Override
								public void finished() {
								}
							};
							aWorker.start();
						}
					});
					buttonPanel.addButton(buttonOK, "AFFIRMATIVE");
					buttonPanel.addButton(buttonPrint, "ALTERNATIVE");
					buttonPanel.setSizeConstraint(1);
					buttonPanel.setBorder(BorderFactory.createLineBorder(
							Color.green, 2));
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,
							10, 10, 10));

					// Makes Enter press OK, which records result 0 and hides the dialog.
					getRootPane().setDefaultButton(buttonOK);
					setDefaultAction(buttonOK.getAction());
					return buttonPanel;

				}

				public JComponent createContentPanel() {
					// Fixed preferred size so pack gives the dialog the same dimensions for every
					// provider panel.
					contentPanel.setPreferredSize(new Dimension(550, 440));
					return contentPanel;

				}
			};
			// pack sizes the dialog from the components created by the three factory methods.
			standardDialog.pack();
			standardDialog.setLocationRelativeTo(contentPanel);
			standardDialog.setVisible(true);
		}
	}

	/**
	 * Selects the node named by cmd, a tab-separated list of node names below the current drive
	 * node. Example: "Day\tGroup\tVRN" walks drive, Day, Group in the loop, then looks up "VRN"
	 * after expanding Group if it still holds only the "..." placeholder. A cmd without tabs is
	 * looked up directly under the drive node. Names containing tabs cannot be matched.
	 */
	public void contentButtonPressed(String cmd) {
		int indexOfTab = cmd.indexOf('\t');
		int lastPos = 0;
		String pathPart = "";
		// Suche nach root ohne zu trennen
		TreeNode node = getNodeByName(downloadData.toString(), root);
		// Each lookup starts from the node found before; once a segment is missing, node becomes
		// null and the walk stops.
		while (indexOfTab != -1 && node != null) {
			pathPart = cmd.substring(lastPos, indexOfTab);
			node = getNodeByName(pathPart, node);
			lastPos = indexOfTab + 1;
			indexOfTab = cmd.indexOf('\t', lastPos);
		}
		// The last segment has no trailing tab, so it is handled after the loop.
		if (lastPos < cmd.length()) {
			// Lazy children must be loaded through treeWillExpand first, otherwise the lookup
			// would only see the placeholder.
			if ((node.getChildCount() == 1)
					&& (node.getChildAt(0).toString().equals("..."))) {
				treeWillExpand(new TreePath(defaultTreeModel
						.getPathToRoot(node)));
			}
			node = getNodeByName(cmd.substring(lastPos), node);
		}
		if (node != null) {
			TreePath treePath = new TreePath(defaultTreeModel
					.getPathToRoot(node));
			tree.setSelectionPath(treePath);
			tree.scrollPathToVisible(treePath);
		}
	}

	@Override
	public void deleteFiles(boolean displayDeletedFiles) {
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			DownloadDataIf downloadData = getDownloadData(treePath);
			ArrayList files = getFiles(downloadData);
			ArrayList treeNodes = new ArrayList();
			// Tree nodes are gathered before deletion, while the subtree still matches the
			// selection.
			treeNodeVisitor((DefaultMutableTreeNode) treePath
					.getLastPathComponent(), treeNodes, treePath.getPathCount() - 1);
			// Files and entries are processed even when the return value is 0; the tree is rebuilt
			// only for a positive return.
			int retVal = fileOperation.deleteFiles(downloadData, files);
			for (int i = 0; i < files.size(); i++) {
				File file = new File(downloadData.getDownloadFolder()
						+ (String) files.get(i));
				if (!file.exists()) {
					downloadData.removeInspectionFile((String) files.get(i));
				}
			}
			// Store the updated inspection data
			Properties prop = new Properties();
			prop.put("command", "storeInspectionXml");
			prop.put(DownloadDataIf.class, downloadData);
			keyToolEventDispatcher.fireMyEvent("Breach", prop);

			if (retVal > 0) {
				for (int i = 0; i < treeNodes.size(); i++) {
					refactorTree((DefaultMutableTreeNode) treeNodes.get(i),
							downloadData, displayDeletedFiles);
				}
				defaultTreeModel.reload();
				tree.expandPath(treePath);
				selectPath(treePath);
			}
			home();
		}
	}

	@Override
	public void deselectModule() {
		controller.suppress();
		super.deselectModule();
		removeChilds(root, defaultTreeModel);
		detailPanel = new JPanel();

		// Clearing both caches lets a later newDriveAvailable rebuild these drives instead of
		// returning early because the drive key is still present.
		groupNodeHashFolder.clear();
		driveNodes.clear();

		controller.resume();

		statusLogger.showFilename("");

		downloadData = null;
	}

	@Override
	public void enableButtons(boolean enable) {
		enableButtons(enable, enable, enable);
	}

	/**
	 * 
	 * Enable buttons based on selection
	 * 
	 * @param buttonEnable
	 * @param buttonEnableFilehandling
	 * @param butonEnableSignatureCheck
	 */
	public void enableButtons(boolean buttonEnable,
			boolean buttonEnableFilehandling, boolean butonEnableSignatureCheck) {
		boolean enableArchive = false;
		if (tree.getSelectionPath() != null) {
			DownloadDataIf downloadData = getDownloadData(tree
					.getSelectionPath());
			// With no selection enableArchive stays false, so wizard and archive stay disabled.
			enableArchive = !downloadData.isArchiveFolder()
					&& !downloadData.isSDCard();
		}
		for (int i = 0; i < ARCHIVE_BUTTON_INDEX; i++)
			functionButtons[i].setEnabled(buttonEnable);
		for (int i = ARCHIVE_BUTTON_INDEX; i < functionButtons.length; i++)
			functionButtons[i].setEnabled(buttonEnableFilehandling);
		functionButtons[PRINT_ACTIONS_BUTTON_INDEX]
				.setEnabled(butonEnableSignatureCheck);
		functionButtons[PRINT_BUTTON_INDEX]
				.setEnabled(butonEnableSignatureCheck);
		functionButtons[SIGNATURE_CHECK_BUTTON_INDEX]
				.setEnabled(butonEnableSignatureCheck);
		functionButtons[WIZARD_SUMMARY_BUTTON_INDEX]
				.setEnabled(butonEnableSignatureCheck && enableArchive);
		functionButtons[ARCHIVE_BUTTON_INDEX]
				.setEnabled(buttonEnableFilehandling && enableArchive);
	}

	/**
	 * Re-reads the translated labels each call so a language change shows up; only real buttons
	 * are cast, as the spacer slots hold labels.
	 */
	@Override
	public JComponent[] getAdditionalFunctionButtons() {
		((JButton) functionButtons[PRINT_ACTIONS_BUTTON_INDEX])
				.setText(translation.getString("BREACH_PRINT_ACTIONS"));
		((JButton) functionButtons[PRINT_BUTTON_INDEX]).setText(translation
				.getString("BREACH_PRINT"));
		((JButton) functionButtons[SIGNATURE_CHECK_BUTTON_INDEX])
				.setText(translation.getString("BREACH_SIGNATURE_CHECK"));
		((JButton) functionButtons[WIZARD_SUMMARY_BUTTON_INDEX])
				.setText(translation.getString("BREACH_WIZARD_SUMMARY"));
		return functionButtons;
	}

	/**
	 * Get values for banner panel
	 */
	public String[][] getBannerValues() {
		String[][] retVal;
		TranslationInterface translationInterface = GlobalTranslation
				.getInstance();
		valueTranslation = Annex1bValueTranslation.getInstance();
		if (!breachChecking.isCardDownload()) {
			DeviceMaster deviceMaster = breachChecking.getDeviceMaster();
			retVal = new String[8][2];
			if (deviceMaster.hasOverviewBlock()) {
				OverviewBlock overviewBlock = deviceMaster.getOverview();
				retVal[0][0] = "<b>"
						+ translationInterface.getElementText("VEHICLE_DATA")
						+ ":</b>";
				retVal[1][0] = translationInterface.getElementText("NATION")
						+ " / "
						+ translationInterface.getElementText("VRN");
				retVal[2][0] = translationInterface
						.getElementText("VEHICLE_IDENT_NUMBER");
				retVal[3][0] = translationInterface
						.getElementText("CURRENT_DATE_TIME_SHORT");
				retVal[4][0] = "<b> "
						+ translationInterface
								.getElementText("LAST_DOWNLOAD") + ":</b>";
				retVal[5][0] = translationInterface
						.getElementText("TITLE_DOWNLOADABLE_PERIOD");
				retVal[6][0] = translationInterface
						.getElementText("COMPANY_NAME");
				retVal[7][0] = translationInterface
						.getElementText("DOWNLOADING_TIME");

				retVal[0][1] = "";
				// The nation code is shown as its short alphabetic form followed by the
				// registration number.
				retVal[1][1] = valueTranslation.getNationAlphaShort(overviewBlock.getVrnNation())
						+ " / " + overviewBlock.getVrn();
				retVal[2][1] = overviewBlock.getVin();
				// Multiplying by 1000L forces long arithmetic: 1,600,000,000 * 1000 would overflow
				// an int.
				retVal[3][1] = getDateTime(overviewBlock.getCurrentDateTime() * 1000L);
				retVal[4][1] = "";
				retVal[5][1] = getDateTime(overviewBlock.getMinDownloadablePeriod() * 1000L)
						+ " - "
						+ getDateTime(overviewBlock.getMaxDownloadablePeriod() * 1000L);
				// A downloading time of 0 blanks both company and time rows instead of showing an
				// empty record.
				if (overviewBlock.getDownloadingTime() == 0) {
					retVal[6][0] = "";
					retVal[6][1] = "";
					retVal[7][0] = "";
					retVal[7][1] = "";
				}
				else {
					retVal[6][1] = overviewBlock.getCompanyName();
					retVal[7][1] = getDateTime(overviewBlock.getDownloadingTime() * 1000L);
				}
			}
		}
		else {
			// Date-time format follows the translation locale, not the default locale.
			retVal = new String[4][2];
			DateFormat df = SimpleDateFormat.getDateTimeInstance(
					SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM,
					translationInterface.getActLocale());
			try {
				if (cardData.hasEfIdentification()) {

					retVal[0][0] = translationInterface
							.getElementText("CARDHOLDER_NAME");
					retVal[1][0] = translationInterface
							.getElementText("CARD_NUMBER");
					retVal[2][0] = translationInterface
							.getElementText("CARDHOLDER_BIRTHDAY");
					retVal[3][0] = translationInterface
							.getElementText("CARD_VALIDITY");

					// Driver identification is preferred; workshop identification is used only
					// when no driver data exists.
					if (cardData.getEfIdentificationDriver() != null) {
						EfIdentificationDriver efIdentification = cardData.getEfIdentificationDriver();
						retVal[0][1] = efIdentification.getCardHolderFirstName()
								+ " " + efIdentification.getCardHolderSureName();
						retVal[1][1] = 	valueTranslation.getNationAlphaShort(cardData.getEfIdentificationDriver()
										.getCardIssuingMemberstate())
										+ " / " + efIdentification.getCardNumber();
						// The birth date is BCD-coded and decoded by buildDateF.
						retVal[2][1] = buildDateF(efIdentification.getCardHolderBirthdate());
						retVal[3][1] = df.format(new Date(
								efIdentification.getCardValidityBegin() * 1000L)) + " - "
								+ df.format(new Date(
										efIdentification.getCardExpiryDate() * 1000L));
					}
					else if (cardData.getEfIdentificationWorkshop() != null) {
						EfIdentificationWorkshop efIdentification = cardData.getEfIdentificationWorkshop();
						retVal[0][1] = efIdentification.getCardHolderFirstName()
								+ " " + efIdentification.getCardHolderSureName();
						retVal[1][1] = valueTranslation.getNationAlphaShort(cardData
								.getEfIdentificationWorkshop()
								.getCardIssuingMemberstate())
								+ " / " + efIdentification.getCardNumber();
						retVal[2][1] = "";
						retVal[3][1] = df.format(new Date(
								efIdentification.getCardValidityBegin())) + " - "
								+ df.format(new Date(
										efIdentification.getCardExpiryDate()));
					}
				}
				else {
					// Without an identification file all four rows are empty strings, so no "n/a"
					// appears.
					for (int i = 0; i < retVal.length; i++) {
						retVal[i][0] = "";
						retVal[i][1] = "";
					}
				}

			}
			catch (ParsingException ex) {
			}
		}
		for (int i = 0; i < retVal.length; i++) {
			if (retVal[i][1] == null) {
				retVal[i][1] = "n/a";
			}
		}
		return retVal;
	}

	@Override
	public JComponent getContentComponent() {
		return contentPanel;
	}

	/*
	 * Get date time string based on locale.
	 */
	public String getDateTime(long timeInMillis) {
		return globalData.getDateTime(timeInMillis);
	}

	@Override
	public String getDescription() {
		// The translated text has its CODE_MODULENAME placeholder replaced by the module name.
		String description = translation.getString("BREACH_DESCRIPTION");
		description = description.replace("CODE_MODULENAME", getModuleName());
		return description;
	}

	@Override
	public DownloadDataIf getDownloadData() {
		return super.getDownloadData(tree.getSelectionPath());
	}

	@Override
	public boolean getExpanding() {
		return false;
	}

	@Override
	public String getExtraLargeIconUrl() {
		return iconHandling.getInfringementEvaluate(4, false);
	}

	@Override
	public ArrayList getFiles(DownloadDataIf downloadData) {
		ArrayList fileNames = new ArrayList();
		TreePath path = tree.getSelectionPath();
		int index = path.getPathCount() - 1;
		DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) path
				.getPathComponent(index);
		UserObject lastUserObject = (UserObject) lastNode.getUserObject();
		long checkDate = 0;
		long dayDate = 0;
		Iterator itDate;
		switch (index) {
			case 1 :
				// All files of drive selected
				itDate = downloadData.getAllInspectionDates(false).iterator();
				while (itDate.hasNext()) {
					Iterator itInspected = downloadData
							.getAllInspectedDevices(
									((Long) itDate.next()).longValue())
							.iterator();
					while (itInspected.hasNext()) {
						fileNames.add(((InspectedObject) itInspected.next())
								.getFileName());
					}
				}
				break;
			case 2 :
				// All files of day selected
				itDate = downloadData.getAllInspectionDates(false).iterator();
				// The day node's calendar is converted to seconds to compare with the stored date
				// keys.
				checkDate = ((DateWrapper) lastUserObject.getUserObject())
						.getCalendar().getTimeInMillis() / 1000;
				while (itDate.hasNext()) {
					dayDate = ((Long) itDate.next()).longValue();
					// Day range is half-open: for a day node at 1,700,006,400 the dates from
					// 1,700,006,400 up to 1,700,092,799 match.
					if (dayDate >= checkDate && dayDate < checkDate + 86400) {
						Iterator itInspected = downloadData
								.getAllInspectedDevices(dayDate).iterator();
						while (itInspected.hasNext()) {
							InspectedObject inspectedObject = (InspectedObject) itInspected
									.next();
							fileNames.add(inspectedObject.getFileName());
						}
					}
				}
				break;
			case 3 :
				// All files of group selected
				itDate = downloadData.getAllInspectionDates(false).iterator();
				checkDate = ((DateWrapper) lastUserObject.getUserObject())
						.getCalendar().getTimeInMillis() / 1000;
				// Group nodes carry the exact inspection date key, as created in
				// addInspectionNodes, so a direct lookup finds their devices.
				Iterator itInspected = downloadData.getAllInspectedDevices(
						checkDate).iterator();
				while (itInspected.hasNext()) {
					InspectedObject inspectedObject = (InspectedObject) itInspected
							.next();
					fileNames.add(inspectedObject.getFileName());
				}
				break;
			case 4 :
				// File of inspection selected
				NodeWrapper nodeWrapper = (NodeWrapper) lastUserObject
						.getUserObject();
				fileNames.add(((InspectedObject) nodeWrapper.getTreeObject())
						.getFileName());
				break;
		}
		return fileNames;
	}

	@Override
	public String getLargeIconUrl() {
		return iconHandling.getInfringementEvaluate(3, false);
	}

	@Override
	public int getModuleId() {
		return 20;
	}

	@Override
	public String getModuleIdentifier() {
		return "BREACH_MODULENAME";
	}

	@Override
	public String getModuleVersion() {
		return MODULE_VERSION;
	}

	@Override
	public JComponent getNavigationComponent() {
		return navigationScrollPane;
	}

	@Override
	public OptionPaneIf getOptionPanel() {
		// An Australian default locale picks the Australian option panel; every other country gets
		// the EU panel.
		if (Locale.getDefault().getCountry().equals("AU")) { //$NON-NLS-1$
			return new JPanelOptionBreachAu(translation);
		}
		else {
			return new JPanelOptionBreachEU(translation);
		}
	}

	/**
	 * Builds a panel from the InspectedObject's stored check flags, used when the file is no
	 * longer on disk. It shows a headline for breaches found or none, then one indented label for
	 * each category whose checked flag is above 0; rowCount gives each label its own grid row.
	 */
	public JPanel getPanelBreachOverview(InspectedObject inspectedObject) {
		int rowCount = 0;
		String descr = "";
		String descr1 = "";

		JPanel actPane = new JPanel();
		actPane.setLayout(new GridBagLayout());

		if (inspectedObject.hasBreaches()) {
			descr = translation.getString("BREACH_FOUND_DESCR");
		}
		else {
			descr = translation.getString("BREACH_NO_BREACHES_FOUND_DESCR");
		}

		JLabel labelDescr = new JLabel(descr);
		labelDescr.setPreferredSize(new Dimension(400, 24));
		actPane.add(labelDescr, new GridBagConstraints(1, rowCount++, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new java.awt.Insets(2, 4, 2, 4), 0, 0));

		// The inner conditional repeats the outer test, so descr1 is always the step text here.
		if (inspectedObject.getCheckedDrivingRestTime() > 0) {
			descr1 = inspectedObject.getCheckedDrivingRestTime() > 0
					? translation.getString("BREACH_DLG_TOL_STEP1")
					: "";
			JLabel label = new JLabel(descr1);
			label.setPreferredSize(new Dimension(400, 24));
			actPane.add(label, new GridBagConstraints(1, rowCount++, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new java.awt.Insets(2, 40, 2, 4), 0, 0));
		}

		if (inspectedObject.getCheckedEventsFaults() > 0) {
			descr1 = inspectedObject.getCheckedEventsFaults() > 0
					? translation.getString("BREACH_DLG_TOL_STEP2")
					: "";
			JLabel label = new JLabel(descr1);
			label.setPreferredSize(new Dimension(400, 24));
			actPane.add(label, new GridBagConstraints(1, rowCount++, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new java.awt.Insets(2, 40, 2, 4), 0, 0));
		}

		if (inspectedObject.getCheckedOverspeeding() > 0) {
			descr1 = inspectedObject.getCheckedOverspeeding() > 0
					? translation.getString("BREACH_DLG_TOL_STEP3")
					: "";
			JLabel label = new JLabel(descr1);
			label.setPreferredSize(new Dimension(400, 24));
			actPane.add(label, new GridBagConstraints(1, rowCount++, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new java.awt.Insets(2, 40, 2, 4), 0, 0));
		}

		actPane.setOpaque(false);

		return actPane;
	}

	@Override
	public TreeNode getRootNode() {
		return root;
	}

	@Override
	public String getSmallIconUrl() {
		return iconHandling.getInfringementEvaluate(0, false);
	}

	@Override
	public int getSubModuleId() {
		return 64;
	}

	@Override
	public String getToolTipText() {
		return translation.getString("BREACH_TOOLTIP");
	}

	@Override
	public JTree getTree() {
		return tree;
	}

	@Override
	public boolean hasExtraLargeIcon() {
		return true;
	}

	@Override
	public boolean hasLargeIcon() {
		return true;
	}

	@Override
	public boolean hasOptionPanel() {
		return false;
	}

	@Override
	public boolean hasSmallIcon() {
		return true;
	}

	@Override
	public void keyToolEventOccured(KeyToolEvent event) {
	}

	@Override
	public void moveFiles(boolean displayDeletedFiles) {
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			DownloadDataIf downloadData = getDownloadData(treePath);
			ArrayList files = getFiles(downloadData);
			int retVal = fileOperation.moveFiles(downloadData, files,
					downloadData.getArchiveFolder());
			for (int i = 0; i < files.size(); i++) {
				File file = new File(downloadData.getDownloadFolder()
						+ (String) files.get(i));
				if (!file.exists()) {
					downloadData.removeInspectionFile((String) files.get(i));
				}
			}
			// Store the updated inspection data
			Properties prop = new Properties();
			prop.put("command", "storeInspectionXml");
			prop.put(DownloadDataIf.class, downloadData);
			keyToolEventDispatcher.fireMyEvent("Breach", prop);

			ArrayList treeNodes = new ArrayList();
			// Nodes are gathered after the move here, starting at depth 0.
			treeNodeVisitor((DefaultMutableTreeNode) treePath
					.getLastPathComponent(), treeNodes, 0);
			if (retVal != 2) {
				enableButtons(true);
				for (int i = 0; i < treeNodes.size(); i++) {
					refactorTree((DefaultMutableTreeNode) treeNodes.get(i),
							downloadData, displayDeletedFiles);
				}
			}
			if (retVal == 0) {
				collapse(tree, (TreeNode) treePath.getLastPathComponent());
				defaultTreeModel.reload((TreeNode) treePath
						.getLastPathComponent());
				tree.setSelectionPath(treePath);
			}
			home();
		}
	}

	@Override
	public void newDriveAvailable(DownloadDataIf downloadData) {
		logger.entering(className, "--> newDriveAvailable", downloadData);
		if (downloadData.isKeyLocked()) {
			return;
		}
		if (driveNodes.get(downloadData.toString()) != null) {
			return;
		}
		if (!downloadData.isArchiveFolder()) {
			selectDownloadData(downloadData);
		}
		DefaultMutableTreeNode driveNode = getDriveNode(downloadData);
		Iterator itDate = downloadData.getAllInspectionDates(false).iterator();
		long date = 0;
		// Suppressed so node insertions do not fire selection handling mid-build; resumed before
		// initialSelection.
		controller.suppress();
		while (itDate.hasNext()) {
			date = ((Long) itDate.next()).longValue();
			Iterator itInspectedObject = downloadData
					.getAllInspectedDevices(date).iterator();
			// Removed files are removed from the key file afterwards, using
			// this temporary collection
			ArrayList removedFiles = new ArrayList();
			while (itInspectedObject.hasNext()) {
				InspectedObject inspectedObject = (InspectedObject) itInspectedObject
						.next();
				if (!inspectedObject.isCardDownload()) {
					int eqType = 1;
					// Without a download entry for the file name, the first download matching the
					// VIN and VRN decides the type.
					if (downloadData.getEquipmentDownload(inspectedObject
							.getFileName()) == null) {
						// No download entry for the file name: the type is
						// determined by vin and vrn fields only
						eqType = ((EquipmentDownload) downloadData
								.getEquipmentDownload(
										inspectedObject.getVin(),
										inspectedObject.getVrn()).get(0))
								.getEquipmentType();
					}
					else {
						eqType = downloadData.getEquipmentDownload(
								inspectedObject.getFileName())
								.getEquipmentType();
					}
					if (eqType == 6) {
						File file = new File(
								downloadData.getDownloadFolder()
										+ inspectedObject.getFileName());
						// Existing files get day and group nodes with a placeholder; their device
						// nodes are added on expansion.
						if (file.exists()) {
							addInspectionNode(downloadData, date,
									inspectedObject, driveNode);
						}
						else {
							removedFiles.add(inspectedObject.getFileName());
						}
						file = null;
					}
				}
				for (int i = 0; i < removedFiles.size(); i++) {
					downloadData
							.removeInspectionFile((String) removedFiles.get(i));
				}
			}
		}
		// Reload only when something is selected; expandTree and treeItemSelected then rebuild the
		// view for the selection.
		if (tree.getLeadSelectionPath() != null) {
			defaultTreeModel.reload(root);
		}
		expandTree(tree, root);
		treeItemSelected(tree.getSelectionPath());

		controller.resume();
		initialSelection();
		initialized = true;
		logger.exiting(className, "<-- newDriveAvailable");
	}

	@Override
	public void newDrivesAvailable(ArrayList drives) {
		for (int i = 0; i < drives.size(); i++) {
			newDriveAvailable((DownloadDataIf) drives.get(i));
		}
	}

	@Override
	public void newFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
		TreePath treePath = tree.getSelectionPath();
		for (int i = 0; i < fileNames.length; i++) {
			int eqType = downloadData.getEquipmentDownload(fileNames[i])
					.getEquipmentType();
			if (eqType == 6) {
				File file = new File(downloadData.getDownloadFolder()
						+ fileNames[i]);
				try {
					if (file.exists()) {
						InspectedObject inspectedObject = downloadData
								.getInspectedObjectByFilename(fileNames[i]);
						// The date key comes from the drive's overall inspection date for the
						// file, so the node lands in the matching day and group.
						addInspectionNode(downloadData, downloadData.getOverallInspectionDate(fileNames[i]),
										inspectedObject, getDriveNode(downloadData));
					}
					else {
						downloadData.removeInspectionFile(fileNames[i]);
					}
				}
				catch (KeyToolException e) {
					e.printStackTrace();
				}
			}
		}
		if (tree.getLeadSelectionPath() != null) {
			defaultTreeModel.reload(root);
		}
		else {
			logger.log(Level.FINE, "Error: No LeadSelectionPath set!");
		}

		if (treePath != null) {
			try {
				selectPath(treePath);
			}
			catch (java.lang.NullPointerException ex) {
				logger.log(Level.FINE, "Error: NullPointerException: "
						+ treePath.toString());
				logger.throwing(className, "newDriveAvailable", ex);
				ex.printStackTrace();
			}
		}
		else {
			expandTree(tree, root);
		}
		// updateUI is queued on the event thread so rows are re-rendered after the model changes.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.updateUI();
			}
		});
		controller.resume();
		initialSelection();
		treeItemSelected(treePath);
	}

	/**
	 * open dialog for tolerance profiles
	 */
	public void openTolDialog() {
		DlgToleranceProfiles dlgTolerance = new DlgToleranceProfiles(
				translation, mainFrame, getLargeIconUrl(), true);
		dlgTolerance.setInspectionProfiles(downloadData.getInspectionProfiles());
		dlgTolerance.pack();
		dlgTolerance.setResizable(false);
		JideSwingUtilities.globalCenterWindow(dlgTolerance);
		dlgTolerance.setVisible(true);
	}

	@Override
	public void removedDrivesAvailable(ArrayList drives) {
		removeDriveFromTree(tree, root, defaultTreeModel, drives);
		String key = "";
		for (int i = 0; i < drives.size(); i++) {
			Enumeration nodeEnum = groupNodeHashFolder.keys();
			driveNodes.remove(((DownloadDataIf) drives.get(i)).toString());
			while (nodeEnum.hasMoreElements()) {
				key = (String) nodeEnum.nextElement();
				if (key.indexOf(((DownloadDataIf) drives.get(i)).toString()) != -1) {
					groupNodeHashFolder.remove(key);
				}
			}
		}
	}

	@Override
	public void removedFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
		defaultTreeModel.reload(root);
		initialSelection();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.updateUI();
			}
		});
	}

	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		// Replaces the model's root with a newly created node under the translated root name.
		root = super.createTreeNode(translation
				.getString("BREACH_ROOT_NODE_NAME"), iconHandling
				.getInfringementEvaluate(2, false), true);
		defaultTreeModel.setRoot(root);
	}

	@Override
	public void setStoreInterface(StoreDataIf storeDataIf) {
		this.storeDataIf = storeDataIf;
	}

	/**
	 * Main selection handler. Depth decides the view: 1 root, 2 drive grouping panel or empty-data
	 * panel, 3 day panel, 4 group panel, 5 or more inspection evaluation. A null path returns at
	 * once without changing anything.
	 */
	public void treeItemSelected(TreePath treePath) {
		boolean buttonEnabled = false;
		boolean butonEnableSignatureCheck = false;
		boolean buttonEnabledFilehandling = true;

		if (treePath == null)
			return;

		int pathCount = treePath.getPathCount();

		if (pathCount > 1) {
			DownloadDataIf newDownloadData = getDownloadData(treePath);
			// Switching to another drive reloads downloadData and its configs before any panel is
			// built.
			if (!newDownloadData.equals(downloadData)) {
				selectDownloadData(newDownloadData);
				inspectionConfig = new InspectionConfig(downloadData.getDefaultInspectionConfig());
			}
		}

		if (pathCount == 1) {
			controller.suppress();
			statusLogger.showFilename("");
			setBanner("BREACH_MODULENAME", treePath.getLastPathComponent()
					.toString());
			controller.resume();
			home();
		}
		else if (pathCount == 2) {
			if (((TreeNode) treePath.getLastPathComponent()).getChildCount() > 0) {
				showDetailPanel(createContentGroupingPanel());
				statusLogger.showFilename("");
				setBanner("BREACH_MODULENAME", treePath.getLastPathComponent()
						.toString());
			}
			else {
				JPanelNoDataToDisplay display;
				if (getDownloadData(treePath).isArchiveFolder()) {
					display = new JPanelNoDataToDisplay(translation,
							"KEYTOOLS_EMPTY_ARCHIVE_TITLE",
							"KEYTOOLS_EMPTY_ARCHIVE_MESSAGE");
				}
				else {
					display = new JPanelNoDataToDisplay(translation,
							"KEYTOOLS_EMPTY_KEY_TITLE",
							"KEYTOOLS_EMPTY_KEY_MESSAGE");
				}
				showDetailPanel(display);
			}
		}
		else if (pathCount == 3) {
			showDetailPanel(createDayPanel(treePath));
			statusLogger.showFilename("");
			setBanner("BREACH_MODULENAME", treePath.getLastPathComponent()
					.toString());
		}
		else if (pathCount == 4) {
			showDetailPanel(createGroupPanel(treePath));
			statusLogger.showFilename("");
			setBanner("BREACH_MODULENAME", treePath.getLastPathComponent()
					.toString());
		}
		else {
			// For an inspection node (pathCount 5) this is false, so the first button group starts
			// disabled and only the signature flag re-enables print, print actions, signature
			// check and wizard.
			buttonEnabled = pathCount > 5;
			butonEnableSignatureCheck = true;
			if (autoCheckSelection) {
				evaluateSelectedFile(treePath);
			}
		}
		// Without files on disk, both file handling and the signature-dependent buttons are turned
		// off.
		boolean hasExistingFiles = hasExistingFiles();
		buttonEnabledFilehandling = hasExistingFiles;
		butonEnableSignatureCheck = butonEnableSignatureCheck
				&& hasExistingFiles;
		enableButtons(buttonEnabled, buttonEnabledFilehandling,
				butonEnableSignatureCheck);

		if (pathCount <= 4 || !hasExistingFiles) {
			setHeadlineIcon(null);
		}

		if ((pathCount - 1) < 1)
			statusLogger.showMessage(" ", 1);

		// Runs after enableButtons above, so for depths 2 to 5 its own enableButtons call decides
		// the final button state.
		updateButtonsForPath(treePath);
		tree.scrollPathToVisible(treePath);

		tree.expandPath(treePath);

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.updateUI();
			}
		});

	}

	/**
	 * Loads device nodes lazily: if the group node still holds the "..." placeholder, it is
	 * cleared and one node is inserted per non-card inspected device of that date key. Unchecked
	 * devices are checked first so their stored flags are current. Nodes without a placeholder are
	 * left unchanged.
	 */
	public void treeWillExpand(TreePath path) {
		EpsilonMutableTreeNode secondGroupNode = (EpsilonMutableTreeNode) path
				.getLastPathComponent();
		DownloadDataIf downloadData = getDownloadData(path);
		if ((secondGroupNode.getChildCount() >= 1)
				&& (secondGroupNode.getChildAt(0).toString().equals("..."))) {
			UserObject userObject = (UserObject) secondGroupNode.getUserObject();
			// Dividing by 1000 gives back the exact key stored in addInspectionNodes, which
			// multiplied it by 1000.
			long inspectionDate = ((DateWrapper) userObject.getUserObject())
					.getCalendar().getTimeInMillis() / 1000;
			String nodeName = "";
			secondGroupNode.removeAllChildren();
			Iterator itInspectedDevice = downloadData.getAllInspectedDevices(
					inspectionDate).iterator();
			while (itInspectedDevice.hasNext()) {
				InspectedObject inspectedDevice = (InspectedObject) itInspectedDevice
						.next();
				if (!inspectedDevice.isCardDownload()) {
					if (inspectedDevice.isUnchecked()) {
						// Check file found in keyFile
						checkInspectionFile(downloadData, inspectedDevice,
								inspectedDevice.getFileName());
					}
					if (inspectedDevice.isCardDownload()) {
						nodeName = inspectedDevice.getLastName() + ", "
								+ inspectedDevice.getFirstName();
					}
					else {
						nodeName = inspectedDevice.getVrn();
					}
					
					String fileName = inspectedDevice.getFileName();
					EquipmentDownload eqDownload = downloadData
							.getEquipmentDownload(fileName);
					// The node label gets the download timestamp of the file, not the inspection
					// time.
					long downloadDate = eqDownload.getTimestampDate(fileName);
					DateWrapper inspectionDateWrapper = new DateWrapper(
							new Date(downloadDate * 1000),
							4, Locale.getDefault());
					nodeName += " (" + inspectionDateWrapper.toString() + ")";

					String iconUrl = "";
					String iconUrlDisabled = "";
					// Quick checks and full checks use different icon sets; the disabled icon is
					// the no-breach variant either way.
					if (inspectedDevice.isQuickCheck()) {
						iconUrl = inspectedDevice.hasBreaches()
								? iconHandling
										.getBreachIconQuick(2,
												false)
								: iconHandling.getNoBreachIconQuick(
										2, false);
						iconUrlDisabled = iconHandling.getNoBreachIconQuick(
								2, true);
					}
					else {
						iconUrl = inspectedDevice.hasBreaches()
								? iconHandling.getBreachIcon(
										2, false)
								: iconHandling.getNoBreachIcon(
										2, false);
						iconUrlDisabled = iconHandling.getNoBreachIcon(
								2, true);
					}
					EpsilonMutableTreeNode treeNode = createBreachNode(
							downloadData, new NodeWrapper(nodeName,
									inspectedDevice), iconUrl, iconUrlDisabled,
							inspectedDevice.getFileName(), false);
					// The node's state is tied to whether its file still exists in the download
					// folder.
					treeNode
							.setConditioncyChecker(new FileExistsConditioncyChecker(
									downloadData.getDownloadFolder()
											+ inspectedDevice.getFileName()));
					try {
						// Sorted insertion keeps siblings ordered; a failure leaves this device
						// out but the loop continues.
						int insertionIndex = getInsertionIndex(
								secondGroupNode, treeNode);
						defaultTreeModel.insertNodeInto(treeNode,
								secondGroupNode, insertionIndex);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean willHandleEvent(KeyToolEvent event) {
		return false;
	}

	/**
	 * The day node's date in seconds selects which inspections the panel lists for the current
	 * drive.
	 */
	private JPanel createDayPanel(TreePath treePath) {
		DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) treePath
				.getLastPathComponent();
		DateWrapper dateWrapper = (DateWrapper) ((UserObject) lastNode
				.getUserObject()).getUserObject();
		long checkDate = dateWrapper.getCalendar().getTimeInMillis() / 1000;
		JPanelBreachContentGrouping jPanelBreachContentGrouping = new JPanelBreachContentGrouping(
				downloadData, this, controller, translation,
				keyToolEventDispatcher);
		return jPanelBreachContentGrouping.createDayPanel(checkDate);
	}

	/**
	 * The group node's date is the exact inspection key, so the panel shows that inspection's
	 * devices.
	 */
	private JPanel createGroupPanel(TreePath treePath) {
		DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) treePath
				.getLastPathComponent();
		DateWrapper dateWrapper = (DateWrapper) ((UserObject) lastNode
				.getUserObject()).getUserObject();
		long checkDate = dateWrapper.getCalendar().getTimeInMillis() / 1000;
		JPanelBreachContentGrouping jPanelBreachContentGrouping = new JPanelBreachContentGrouping(
				downloadData, this, controller, translation,
				keyToolEventDispatcher);
		return jPanelBreachContentGrouping.createDevicePanel(checkDate);
	}

	private JPanel createContentGroupingPanel() {
		JPanelBreachContentGrouping jPanelBreachContentGrouping = new JPanelBreachContentGrouping(
				downloadData, this, controller, translation,
				keyToolEventDispatcher);
		return jPanelBreachContentGrouping.createGroupingPanel();
	}

	/**
	 * Fire event for module Breach
	 * 
	 * @param eventName
	 * @param data
	 */
	private void fireModuleEvent(String eventName, Object data) {
		Properties prop = new Properties();
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			DownloadDataIf downloadData = getDownloadData(treePath);
			String filePath = "";
			filePath = getSelectedFileName(treePath, false);
			prop.put("command", "selectModule");
			prop.put(DownloadDataIf.class, downloadData);
			prop.put("filename", filePath);
			prop.put("target", module.getTargets(eventName));
			if (eventName.equals("processDownload")
					|| eventName.equals("processDateSelection")) {
				prop.put(EquipmentDownload.class, downloadData
						.getEquipmentDownload(filePath));
				prop.put("selected_date", new Long(((Date) data).getTime()
						/ 1000));
			}
			keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);
			Properties prop1 = copyProperties(prop);
			prop1.put("command", eventName);
			keyToolEventDispatcher.fireMyEvent(getModuleName(), prop1);

		}
	}

	/**
	 * Builds the VO561 appendix as HTML from translation keys, with centered section titles and
	 * one paragraph per sentence group; printReport prints it on a second page when configured.
	 */
	private String buildVo561Text() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<html><body>");
		strBuffer.append("<h2 align=\"center\">"
				+ translation.getString("VO561_CHAPTER_II") + "</h2>");
		strBuffer.append("<h3 align=\"center\">");
		strBuffer.append(translation.getString("VO561_TITLE1"));
		strBuffer.append("</h3>");
		strBuffer.append("<font size=\"-2\">");
		strBuffer.append("<p align=\"center\">");
		strBuffer.append(translation.getString("VO561_TITLE2"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ6_1"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ6_11"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ6_2"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ6_3"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ6_4"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ6_5"));
		strBuffer.append("</p>");
		strBuffer.append("<p align=\"center\">");
		strBuffer.append(translation.getString("VO561_TITLE3"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ7_1"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ7_2"));
		strBuffer.append("</p>");
		strBuffer.append("<p align=\"center\">");
		strBuffer.append(translation.getString("VO561_TITLE4"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_1"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_2"));
		strBuffer.append(translation.getString("VO561_SATZ8_21"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_3"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_4"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_5"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_6"));
		strBuffer.append(translation.getString("VO561_SATZ8_61"));
		strBuffer.append(translation.getString("VO561_SATZ8_62"));
		strBuffer.append(translation.getString("VO561_SATZ8_63"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_7"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_8"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ8_9"));
		strBuffer.append("</p>");
		strBuffer.append("<p align=\"center\">");
		strBuffer.append(translation.getString("VO561_TITLE5"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ9_1"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ9_2"));
		strBuffer.append("</p>");
		strBuffer.append("<p>");
		strBuffer.append(translation.getString("VO561_SATZ9_3"));
		strBuffer.append("</p>");
		strBuffer.append("</body></html>");
		return strBuffer.toString();
	}

	/**
	 * Returns the first file under the selected node, or an empty string when there is none. With
	 * withPath, the download folder is put in front by plain concatenation, as elsewhere in this
	 * class.
	 */
	private String getSelectedFileName(TreePath treePath, boolean withPath) {
		String retVal = "";
		DownloadDataIf downloadData = getDownloadData(treePath);

		ArrayList files = getFiles(downloadData);
		if (files.size() > 0) {
			if (withPath) {
				retVal = downloadData.getDownloadFolder();
			}
			retVal += (String) files.get(0);
		}
		return retVal;
	}

	/**
	 * Returns the cached node for this parent and object or creates, inserts and caches it.
	 * Synchronized so two callers cannot both create the same group. If creation fails, the node
	 * is not cached and may be null.
	 */
	private synchronized DefaultMutableTreeNode getOrCreateGroupNode(
			DownloadDataIf downloadData, DefaultMutableTreeNode parentNode,
			DefaultMutableTreeNode grandParentNode, Object userObject,
			String iconUrl, String fileName, boolean allowsChildren) {
		String key = getKeyForNode(parentNode, grandParentNode, userObject);
		DefaultMutableTreeNode groupNode = null;
		if (!isNodeAllreadyExisintg(parentNode, grandParentNode, userObject)) {
			try {
				groupNode = createBreachNode(downloadData, userObject, iconUrl,
						iconUrl, fileName, allowsChildren);
				int insertionIndex = getInsertionIndex(parentNode, groupNode);
				defaultTreeModel.insertNodeInto(groupNode, parentNode,
						insertionIndex);
				groupNodeHashFolder.put(key, groupNode);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			groupNode = (DefaultMutableTreeNode) groupNodeHashFolder.get(key);
		}
		return groupNode;
	}

	/**
	 * Describes an inspection as "Last, First(card)" for cards or "VRN / VIN" otherwise, adding
	 * the inspection time when requested and non-zero. The path must reach inspection depth,
	 * because index 4 is read.
	 */
	private String describeInspection(TreePath treePath, boolean displayTime) {
		String value = "";
		NodeWrapper nodeWrapper = getNodeWrapper((DefaultMutableTreeNode) treePath
				.getPathComponent(NODE_TYPE_INSPECTION));
		InspectedObject inspectedObject = (InspectedObject) nodeWrapper
				.getTreeObject();
		if (inspectedObject.isCardDownload()) {
			value += inspectedObject.getLastName() + ", "
					+ inspectedObject.getFirstName();
			if (inspectedObject.getCardNumber().length() > 0) {
				value += "(" + inspectedObject.getCardNumber() + ")";
			}
		}
		else {
			value += inspectedObject.getVrn() + " / "
					+ inspectedObject.getVin();
		}

		long timeStamp = inspectedObject.getInspectionTime();
		if ((timeStamp != 0) && displayTime) {
			value += "   -   " + getDateString(timeStamp, false);
		}
		return value;
	}

	/**
	 * Tree user objects are wrapped twice: UserObject around a NodeWrapper.
	 */
	private NodeWrapper getNodeWrapper(DefaultMutableTreeNode treeNode) {
		return (NodeWrapper) ((UserObject) treeNode.getUserObject())
				.getUserObject();
	}

	/**
	 * The root stays visible and rows are 30 pixels tall.
	 */
	private void buildTree() {
		root = super.createTreeNode(translation
				.getString("BREACH_ROOT_NODE_NAME"), iconHandling
				.getInfringementEvaluate(2, false), true);
		defaultTreeModel = new DefaultTreeModel(root);
		tree = new JTree(defaultTreeModel);
		tree.setRowHeight(30);
		addCellRendererToTree(tree);
		tree.setRootVisible(true);
		tree.addTreeSelectionListener(controller);
		tree.addTreeWillExpandListener(controller);
		// Single selection keeps getSelectionPath and getFiles working on exactly one node.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setSelectionModel(selectionModel);
		navigationScrollPane = new JScrollPane(tree);
	}

	private void buildLayout() {
		layoutPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		layoutPanel.setLayout(new GridBagLayout());

		contentPanel.setBackground(Color.white);
		layoutPanel.setBackground(Color.white);

		// The banner starts with the calendar name key and is switched to the breach name by
		// setBanner below.
		contentPanel.add(getBannerPanel(translation
				.getString("CALENDAROVERVIEW_MODULENAME")),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The detail area stretches horizontally only; showDetailPanel fills layoutPanel itself.
		contentPanel.add(layoutPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		setBanner("BREACH_MODULENAME", "");

	}

	/**
	 * Rounds down to a multiple of offset: 1,700,050,000 with 86400 gives 1,700,006,400, since the
	 * remainder is 43,600. Day boundaries are therefore counted from the epoch, not from local
	 * midnight.
	 */
	private long alignTime(long timeValue, long offset) {
		return timeValue - (timeValue % offset);
	}

	/**
	 * Sets banner and buttons by depth index (path count minus 1). Depths 1 to 3 enable both
	 * groups but not signature buttons; depth 4 enables all. The status message is cleared
	 * everywhere except at an inspection.
	 */
	private void updateButtonsForPath(TreePath treePath) {
		if (treePath == null) {
			return;
		}
		int pathCount = treePath.getPathCount();

		String bannerText = "BREACH_MODULENAME";
		String value = "";
		switch ((pathCount - 1)) {
			case 0 :
				statusLogger.showFilename("");
				home();
				break;
			case 1 :
				statusLogger.showFilename("");
				bannerText = "BREACH_MODULENAME";
				value = treePath.getLastPathComponent().toString();
				enableButtons(true, true, false);
				setBanner(bannerText, value);
				break;
			case 2 :
				statusLogger.showFilename("");
				bannerText = "BREACH_MODULENAME";
				value = treePath.getLastPathComponent().toString();
				enableButtons(true, true, false);
				setBanner(bannerText, value);
				break;
			case 3 :
				statusLogger.showFilename("");
				bannerText = "BREACH_MODULENAME";
				// The group level does not set a banner; the one set in treeItemSelected stays.
				value = treePath.getLastPathComponent().toString();
				enableButtons(true, true, false);
				break;
			case 4 :
				bannerText = "BREACH_MODULENAME";
				setBanner(bannerText, describeInspection(treePath, true));
				enableButtons(true, true, true);
				break;
		}
		if ((pathCount - 1) != 4)
			statusLogger.showMessage(" ", 1);
	}

	/**
	 * loadState marks the swap: 0 while fields are replaced, 1 once downloadData, inspectionConfig
	 * and configDataProvider all match the new drive.
	 */
	private void selectDownloadData(DownloadDataIf downloadDataIf) {
		loadState = 0;
		downloadData = downloadDataIf;
		inspectionConfig = new InspectionConfig(downloadData
				.getDefaultInspectionConfig());
		configDataProvider.setProperties(downloadData.getProperties());
		loadState = 1;
	}

	/**
	 * Removing the remembered panel first keeps only one detail panel in layoutPanel.
	 */
	private void showDetailPanel(JPanel newPanel) {
		layoutPanel.remove(currentDetailPanel);
		layoutPanel.add(newPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.updateUI();
		currentDetailPanel = newPanel;
	}

	/**
	 * Evaluates the selected inspection. If the file exists, it is parsed and checked, the result
	 * panel is shown, the checked state is persisted and the signature is checked silently the
	 * first time. If only the entry remains, the stored-flag overview is shown; an empty name or
	 * any failure gives a blank panel. Synchronized so two selections cannot evaluate at once.
	 */
	private synchronized void evaluateSelectedFile(TreePath treePath) {
		DownloadDataIf downloadData = getDownloadData(treePath);
		String fileName = getSelectedFileName(treePath, true);
		inspectionConfig = new InspectionConfig(downloadData
				.getDefaultInspectionConfig());
		try {
			InspectedObject inspectedObject = downloadData
					.getInspectedObjectByFilename(getSelectedFileName(treePath, false));
			if (fileName.length() > 0) {
				File file = new File(fileName);
				if (file.exists()) {
					try {
						statusLogger.enableProgressBar(true);
						statusLogger.setProgressStatus(translation
								.getString("BREACH_CHECKING_FILE")
								+ " - "
								+ fileName, 5);
						statusLogger.showFilename(fileName);
						DeviceMaster deviceMaster = new FileDownload(fileName);
						deviceMaster.run();
						long limitationReg = calculateLimitation(
								deviceMaster, inspectedObject
										.getInspectionTime(),
								inspectionConfig
										.getEventsFaultsRegTypePeriod(),
								inspectionConfig.getEventsFaultsRegPeriod(),
								true);
						long limitationVDO = calculateLimitation(
								deviceMaster,
								inspectedObject.getInspectionTime(),
								inspectionConfig
										.getEventsFaultsVdoTypePeriod(),
								inspectionConfig.getEventsFaultsVdoPeriod(),
								false);
						breachChecking = BreachCheckingFactory
								.createFromDeviceMaster(actLocale, deviceMaster,
										translation, inspectionConfig);
						// Here breaches are checked before the limitations are set; both
						// limitations are also handed to the panel.
						breachChecking.checkBreaches();
						breachChecking.setLimitations(limitationReg, limitationVDO);
						detailPanel = new InfrengementPanel(this, translation,
								breachChecking, limitationReg, limitationVDO);

						// Save file with info that file has been checked
						Properties prop = new Properties();
						prop.put("command", "storeInspectionXml");
						prop.put(DownloadDataIf.class, downloadData);
						keyToolEventDispatcher.fireMyEvent("Breach", prop);

						// Set before checkSignature because the card signature provider reads this
						// field.
						cardData = breachChecking.getCardData();

						if (dataProviderCache.get(fileName) == null) {
							checkSignature(treePath, breachChecking, false);
						}
					}
					catch (Exception e) {
						detailPanel = new JPanel();
						e.printStackTrace();
					}
					// Runs after both the success and the failure path of the inner try.
					statusLogger.enableProgressBar(false);
				}
				else {
					detailPanel = getPanelBreachOverview(inspectedObject);
				}
			}
			else {
				detailPanel = new JPanel();
			}
		}
		catch (KeyToolException ex) {
			ex.printStackTrace();
			detailPanel = new JPanel();
		}
		showDetailPanel(detailPanel);
	}

	/**
	 * Sorts into reverse BreachItem order; items comparing equal are dropped as duplicates by the
	 * TreeSet.
	 */
	private Collection sortBreaches(Collection col) {
		TreeSet retVal = new TreeSet(new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return -((BreachItem) o1).compareTo((BreachItem) o2);
			}
		});
		Iterator it = col.iterator();
		while (it.hasNext()) {
			retVal.add(it.next());
		}
		return retVal;
	}

	/**
	 * 
	 * Add new inspection to tree, or expand if old node exists
	 * 
	 * @param downloadData
	 * @param inspectionDate
	 * @param inspectedDevice
	 * @param driveNode
	 * @return group node for second level day
	 */
	protected DefaultMutableTreeNode addInspectionNodes(
			DownloadDataIf downloadData, long inspectionDate,
			InspectedObject inspectedDevice, DefaultMutableTreeNode driveNode,
			boolean addDummyChild) {
		// Creates or finds the day node (time rounded down to a multiple of 86400) under the
		// drive, then the group node for the exact inspection time under it. A new, empty group
		// node gets a "..." placeholder when addDummyChild is set, so treeWillExpand fills it on
		// first expansion.
		DefaultMutableTreeNode secondGroupNode = null;
		String iconUrl = IconHandling.getInstance().getBreachGroupingIcon(
				2, false);
		DefaultMutableTreeNode firstGroupNode = getOrCreateGroupNode(
				downloadData,
				driveNode,
				root,
				new DateWrapper(new Date(alignTime(inspectionDate, 86400)
						* 1000), 7, Locale.getDefault()),
				iconUrl, inspectedDevice.getFileName(), true);
		secondGroupNode = getOrCreateGroupNode(downloadData, firstGroupNode,
				driveNode, new DateWrapper(new Date(
						inspectionDate * 1000), 8,
						Locale.getDefault()), iconUrl, inspectedDevice
						.getFileName(), true);

		// Content nodes are added on demand when the node is expanded
		if (secondGroupNode.getChildCount() == 0) {
			if (addDummyChild) {
				defaultTreeModel.insertNodeInto(
	                    new EpsilonMutableTreeNode(new UserObject("...", ""),
	                            false, null, null, null, false),
	                            secondGroupNode, 0);
			}
		}
		return secondGroupNode;
	}

	protected void addInspectionNode(DownloadDataIf downloadData,
			long inspectionDate, InspectedObject inspectedDevice,
			DefaultMutableTreeNode driveNode) {
		// Always requests a placeholder so devices load lazily.
		addInspectionNodes(downloadData, inspectionDate, inspectedDevice,
				driveNode, true);
	}

	/**
	 * The same icon serves both enabled states; UserObject keeps the icon URL too.
	 */
	protected EpsilonMutableTreeNode createBreachNode(
			DownloadDataIf downloadData, Object userObject, String iconUrl,
			String iconDisabledUrl, String fileName, boolean allowsChildren) {

		ImageIcon icon = iconHandling.getIcon(iconUrl);
		ImageIcon iconDisabled = iconHandling.getIcon(iconDisabledUrl);

		return new EpsilonMutableTreeNode(new UserObject(userObject, iconUrl),
				allowsChildren, icon, icon, iconDisabled, false);
	}

	/**
	 * Returns the first child whose text equals name; an empty parent or no match throws
	 * NodeNotFoundException.
	 */
	protected DefaultMutableTreeNode findChildNode(
			DefaultMutableTreeNode parent, String name)
			throws NodeNotFoundException {
		DefaultMutableTreeNode retVal = null;
		boolean found = false;
		for (int i = 0; i < parent.getChildCount() && !found; i++) {
			retVal = (DefaultMutableTreeNode) parent.getChildAt(i);
			found = retVal.toString().equals(name);
		}
		if (!found) {
			throw new NodeNotFoundException(name + " not found!");
		}
		return retVal;
	}

	/**
	 * Prints one procedure page per distinct breach code among the limited events and faults; the
	 * first item of each code supplies the text. Needs breachChecking and inspectionConfig from a
	 * prior evaluation. Printing runs on a worker thread.
	 */
	protected void printActionList() {
		try {
			TreePath treePath = tree.getSelectionPath();
			String nodeName = ((TreeNode) treePath.getLastPathComponent())
					.getParent().toString();
			BreachPrinting breachPrinting = new BreachPrinting(null, nodeName, null, "ActionList");

			DeviceMaster deviceMaster = breachChecking.getDeviceMaster();
			InspectedObject inspectedObject = downloadData
					.getInspectedObjectByFilename(getSelectedFileName(treePath,
							false));
			long limitationReg = calculateLimitation(deviceMaster,
					inspectedObject.getInspectionTime(),
					inspectionConfig.getEventsFaultsRegTypePeriod(),
					inspectionConfig.getEventsFaultsRegPeriod(), true);
			long limitationVDO = calculateLimitation(deviceMaster,
					inspectedObject.getInspectionTime(),
					inspectionConfig.getEventsFaultsVdoTypePeriod(),
					inspectionConfig.getEventsFaultsVdoPeriod(), false);
			// Events and faults are cut to the recomputed limitations with 0xFFFFFFFFL as the
			// upper argument.
			Collection colEventsFaults = breachChecking.getLimitedEventsFaults(limitationReg,
					limitationVDO, 0xFFFFFFFFL);
			Hashtable breaches = new Hashtable();
			Iterator it = colEventsFaults.iterator();
			BreachItem breachItem = null;
			while (it.hasNext()) {
				breachItem = (BreachItem) it.next();
				String brCode = breachItem.getCode();
				if (!breaches.containsKey(brCode)) {
					breaches.put(brCode, breachItem);
					JTextPane textPane = new JTextPane();
					textPane.setContentType("text/html");
					textPane.setText(InfrengementPanel
							.readProcedureHtml(breachItem));
					breachPrinting.addTextPane(textPane, brCode);
				}
			}

			SwingWorker aWorker = new SwingWorker() {
				@Override
				public Object construct() {
					breachPrinting.print();
					return null;
				}

				@Override
				public void finished() {
				}
			};
			aWorker.start();
		}
		catch (KeyToolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and prints the breach report of the last evaluated file. Section 0 lists
	 * overspeedings (empty for cards), 1 events and faults, 2 exceptions (always empty here). A
	 * heading is written only for non-empty sections; each item shows date, code and title in
	 * bold, then its description.
	 */
	protected void printReport() {
		boolean print561 = configDataProvider.hasToPrintEUVO561();
		TreePath treePath = tree.getSelectionPath();
		String nodeName = ((TreeNode) treePath.getLastPathComponent())
				.getParent().toString();
		String logoFile = configDataProvider.getLogoPath();
		String mainHeadLines[] = { translation.getString("BREACH_PRINT_HEADLINE") };
		String subHeadlines[] = { "" };
		String values[][] = getBannerValues();

		JTextPane textPane = new JTextPane();
		textPane.setContentType("text/html");

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(("<HTML>\n<BODY font size=\"-2\">\n"));
		Collection col;
        String headLine = "";
		for (int i = 0; i < 3; i++) {
			switch (i) {
				case 1 :
					col = breachChecking.getEventsFaultsInPeriod(0, 0xffffffffL);
					headLine = translation.getString("BREACH_EVENTS_FAULTS");
					break;
				case 2 :
					col = new TreeSet();
					headLine = translation.getString("BREACH_EXCEPTIONS");
					break;
				default :
					if (breachChecking.isCardDownload()) {
						col = new TreeSet();
						headLine = translation.getString("BREACH_DAYTIME_DRIVING");
					}
					else {
						col = breachChecking.getOverspeedings(0, 0xffffffffL);
						headLine = translation.getString("BREACH_OVERSPEEDING");
					}
					break;
			}
			Iterator itBreach = sortBreaches(col).iterator();
			if (itBreach.hasNext()){
				strBuffer.append("<H1>");
				strBuffer.append(headLine + "\n\n");
				strBuffer.append("</H1>");
				
			}
			strBuffer.append("<basefont size=\"-2\">");
			while (itBreach.hasNext()) {
				BreachItem breachItem = (BreachItem) itBreach.next();
				strBuffer.append("<p>");
				strBuffer.append("<font size=\"-2\">");
				strBuffer.append("<b>");
				strBuffer
						.append(getDateString(breachItem.getTime(), false));
				strBuffer.append(" - ");
				strBuffer.append(breachItem.getCode());
				strBuffer.append(" - " + breachItem.getTitle() + ":<br></b>");
				strBuffer.append(breachItem.getDescription());
				strBuffer.append("<br><br>");
				strBuffer.append("</p>");
			}

		}
		strBuffer.append("</BODY>\n</HTML>\n");
		textPane.setText(strBuffer.toString());

		JTextPane textPane2 = null;
		// The VO561 text is added as a second pane only when the drive configuration asks for it.
		if (print561) {
			textPane2 = new JTextPane();
			textPane2.setContentType("text/html");
			textPane2.setText(buildVo561Text());
		}

		BreachPrinting breachPrinting = new BreachPrinting(mainHeadLines,
				nodeName, logoFile, mainHeadLines[0], textPane, textPane2);
		if (configDataProvider.hasToPrintBannerPage()) {

			breachPrinting.createBanner(mainHeadLines[0], subHeadlines, true,
					2, 2, values);
		}
		// Printing runs on a worker thread; the report is fully built before it starts.
		SwingWorker aWorker = new SwingWorker() {
			@Override
			public Object construct() {
				breachPrinting.print();
				return null;
			}

			@Override
			public void finished() {
			}
		};
		aWorker.start();
	}

	/**
	 * Opens the check wizard for the last evaluated download, titled with VRN, VIN and the
	 * device's current date time. Any exception, including missing overview data, is only printed
	 * and no wizard appears.
	 */
	public void startInspectionReportWizarrd() {
		try {
			CheckWizard wizard = new CheckWizard(breachChecking,
					getDownloadData(), controller);
			wizard.setResizable(true);
			JideSwingUtilities.globalCenterWindow(wizard);
			Translation translation = Translation.getInstance();
			String title = translation.getString("BREACH_MODULENAME");
			String vin = breachChecking.getDeviceMaster().getOverview().getVin();
			String vrn = breachChecking.getDeviceMaster().getOverview().getVrn();
			long timeStamp = breachChecking.getDeviceMaster().getOverview()
					.getCurrentDateTime();
			wizard.setTitle(title + ": " + vrn + " / " + vin + " - "
					+ getDateString(timeStamp, false));

			wizard.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
