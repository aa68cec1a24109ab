/*
 * Runs the breach-evaluation module: a navigation tree of downloads grouped as drive, day and
 * inspection time with one leaf per inspected file, a detail panel chosen by the depth of the
 * selected node, and hyperlink buttons with option boxes. Drive and file callbacks add or drop
 * grouping nodes through createInspectionNode and getOrCreateNode. Leaves appear only when
 * treeWillExpand replaces a "..." placeholder. For a leaf, loadInspection builds a
 * BreachCheckingIf and keeps it in currentChecking for printing, banner values and signature
 * checks. Results and settings are persisted by firing Properties with a "command" entry through
 * keyToolEventDispatcher.
 */
package de.garnetec.keytool.modules.breach;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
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
import de.garnetec.keytool.modules.breach.checking.BreachCheckingFactory;
import de.garnetec.keytool.modules.breach.checking.australia.JPanelOptionBreachAu;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.eu.JPanelOptionBreachEU;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.breach.common.DlgToleranceProfiles;
import de.garnetec.keytool.modules.breach.common.InspectionConfig;
import de.garnetec.keytool.modules.breach.common.JPanelBreachContentGrouping;
import de.garnetec.keytool.modules.common.Common;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.tree.TreeSelectionModel;

/**
 * This class contains the breach module. The tree structure is for the complete
 * download: 0 - Root node - 1 - Drive node - 2 - Day node - 3 - Inspection time
 * node - 4 - Leaf contains the filename to be checked
 */
public class Breach
        extends AbstractDefaultNavigationModule
        implements ModulManagementIf, DataChangedInformerIf, KeyToolEventListener {
    /**
     * Integer constants named after their own value. Within this class only OPTION_5 is read, in
     * openTolDialog, where it is compared with the path length of the selection; a leaf path has
     * five nodes (root, drive, day, inspection time, leaf).
     */
    public static final int OPTION_3 = 3;
    public static final int OPTION_1 = 1;
    public static final int OPTION_13 = 13;
    public static final int OPTION_4 = 4;
    public static final int OPTION_6 = 6;
    public static final int OPTION_2 = 2;
    public static final int OPTION_5 = 5;
    public static final int OPTION_8 = 8;
    public static final int OPTION_9 = 9;
    public static final int OPTION_10 = 10;
    public static final int OPTION_11 = 11;
    public static final int OPTION_0 = 0;
    public static final int OPTION_12 = 12;
    public static final int OPTION_7 = 7;
    /**
     * Action command strings handed to createHyperlinkButton together with the controller, so the
     * controller can tell the buttons apart. "ARCHIVE", "COPY", "MOVE", "DELETE" and
     * STR_CMD_SIGNATURE_CHECK are passed the same way, as literals or protected constants.
     */
    public static final String CMD_OPEN_TOL_DIALOG = "OPEN_TOL_DIALOG";
    public static final String CMD_COPY_SETTINGS = "COPY_SETTINGS";
    public static final String CMD_OPEN_ADVERTISMENT = "OPEN_ADVERTISMENT";
    public static final String CMD_PRINT = "PRINT";
    private static final String MODULE_VERSION = "1.15";

    protected static final int PROTECTED_OPTION_1 = 1;
    protected static final int PROTECTED_OPTION_4 = 4;
    protected static final int PROTECTED_OPTION_2 = 2;
    protected static final int PROTECTED_OPTION_3 = 3;
    protected static final int PROTECTED_OPTION_0 = 0;
    protected static final String STR_CMD_SIGNATURE_CHECK = "SIGNATURE_CHECKING";
    /**
     * Shared singleton that supplies the active locale in buildDateF and does all timestamp
     * formatting behind getDateTime.
     */
    public GlobalData globalData = GlobalData.getInstance();
    private JPanel infoPanel = new JPanel();
    /**
     * Panel currently placed in detailPanel. showPanel removes exactly this reference before
     * adding the next one, so it has to be updated together with the detail area.
     */
    private JPanel currentPanel = new JPanel();
    /**
     * Fixed layout of fourteen entries built in the constructor: 0 print, 1 signature check, 2
     * spacer, 3 archive, 4 copy, 5 move, 6 delete, 7 spacer, 8 tolerance dialog, 9 copy settings,
     * 10 advertisement link, 11 spacer, 12 print-regulation box, 13 28-days box. enableButtons,
     * selectDownload and getAdditionalFunctionButtons address the entries by these indices.
     */
    private JComponent[] actionButtons; // function buttons and option check boxes of the module
    /**
     * Signature check data providers keyed by the full file path from getFileName(treePath, true).
     * Once a file has an entry, checkSignature reuses it and loadInspection skips its automatic
     * signature check for that file.
     */
    private Hashtable signatureProviders = new Hashtable();
    // The current check can be an EU or AU breach checking.  So this is the
    // abstract breach checking interface.
    private BreachCheckingIf currentChecking;
    private BreachCtrl controller;
    /**
     * Card data of the last loaded inspection, taken from currentChecking in loadInspection. The
     * card signature provider and the card branch of getBannerValues read it, so it only matches
     * currentChecking after a leaf has been loaded.
     */
    private CardDataInterface cardData;
    /**
     * When selected, checks start 28 days before the inspection time instead of
     * EU_INSPECTION_LIMIT_SECONDS before it. selectDownload restores its state from the download's
     * stored configuration.
     */
    private JCheckBox check28DaysBox = new JCheckBox();
    /**
     * Controls whether printBreaches appends the regulation text. The box writes the download
     * property, and printBreaches reads the flag back through configData rather than from the box.
     */
    private JCheckBox printEuvo561Box = new JCheckBox();
    /**
     * Configuration view of the selected download's properties, refreshed in selectDownload.
     * loadInspection and printBreaches read the 28-day, regulation-print, banner-page and logo
     * settings from it.
     */
    private ConfigDataProvider configData = new ConfigDataProvider();
    private JPanel mainPanel = new JPanel();
    /**
     * Download whose settings drive the check boxes, the tolerance dialog and the grouping panels.
     * It is replaced only through selectDownload and set to null in deselectModule; openTolDialog
     * returns early while it is null.
     */
    private DownloadDataIf selectedDownload = null;
    private boolean driveLoaded = false;

    /**
     * Gates loadInspection in treeItemSelected. While it is false, selecting a leaf leaves the
     * previous detail panel in place.
     */
    private boolean inspectionEnabled = true;
    private IconHandling iconHandling = IconHandling.getInstance();
    /**
     * Tolerance configuration for the next check. It is rebuilt from the selected download's
     * default inspection configuration when the download changes, when profiles are stored and
     * when a leaf is loaded.
     */
    private InspectionConfig inspectionConfig;
    /**
     * Container below the banner that hosts one content panel at a time via showPanel.
     * FileOperation also receives it, so buildPanels has to run before FileOperation is created.
     */
    private JPanel detailPanel;
    private JScrollPane treeScrollPane;

    protected Annex1bValueTranslation valueTranslation;
    // Period before the inspection time that is checked if the 28 days check is not selected
    private final static long EU_INSPECTION_LIMIT_SECONDS = 47088000;
    /**
     * 60 * 60 * 24 * 28 = 2,419,200 seconds, computed with long literals. Example: an inspection
     * time of 1,700,000,000 gives a check start of 1,697,580,800.
     */
    private final static long SECONDS_28_DAYS = 60l * 60l * 24l * 28l;
    // 0 while a download is being selected, so that setting the check boxes does not reset inspections
    private int loadState = 0;

    /**
     * Installed on the tree in initTree and switched to single selection, so getSelectionPath
     * yields at most one path for every method that acts on the selection.
     */
    DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();

    StatusLoggerIf statusLogger;

    /**
     * Construction order matters. buildPanels creates detailPanel before FileOperation receives
     * it, and the controller exists before initTree registers it as the tree's selection and
     * will-expand listener.
     */
    public Breach(Translation translation, StatusLoggerIf statusLogger, Module module, JFrame owner, KeyToolEventDispatcherInterface keyToolEventDispatcher, LicenseIf licenseHandler) {
        super(translation, module, owner, keyToolEventDispatcher, licenseHandler);
        this.statusLogger = statusLogger;
        this.translation = translation;
        buildPanels();
        controller = new BreachCtrl(this);
        fileOperation = new FileOperation(detailPanel, translation);
        initTree();

        // Indices 0 to 13 are filled in a fixed order. enableButtons, selectDownload and
        // getAdditionalFunctionButtons depend on these exact positions, so new entries have to
        // keep them or those methods have to change with them.
        actionButtons = new JComponent[14];
        actionButtons[0] = createHyperlinkButton(
                translation.getString("BREACH_PRINT"),
                iconHandling.getFunctionPrint(2, false),
                controller,
                Breach.CMD_PRINT);
        actionButtons[1] =
                createHyperlinkButton(translation.getString("BREACH_SIGNATURE_CHECK"),
                        iconHandling.getSignatureUnknown(2, false),
                        controller, Breach.STR_CMD_SIGNATURE_CHECK);
        // Empty labels at 2, 7 and 11 separate the button groups. They take part in the enable
        // loops like the real buttons.
        actionButtons[2] = new JLabel(" ");

        actionButtons[3] =
                createHyperlinkButton(translation.getString("CALENDAROVERVIEW_ARCHIVE"),
                        iconHandling.getCalendarArchive(2, false),
                        controller,
                        "ARCHIVE");
        actionButtons[4] =
                createHyperlinkButton(translation.getString("CALENDAROVERVIEW_COPY"),
                        iconHandling.getCalendarCopy(2, false),
                        controller,
                        "COPY");
        actionButtons[5] =
                createHyperlinkButton(translation.getString("CALENDAROVERVIEW_MOVE"),
                        iconHandling.getCalendarMove(2, false),
                        controller,
                        "MOVE");
        actionButtons[6] =
                createHyperlinkButton(translation.getString("CALENDAROVERVIEW_DELETE"),
                        iconHandling.getCalendarDelete(2, false),
                        controller,
                        "DELETE");

        // Vertical tabulator
        actionButtons[7] = new JLabel(" ");

        actionButtons[8] =
                createHyperlinkButton(translation.getString("BREACH_OPEN_TOL_DIALOG"),
                        iconHandling.getConfiguration(2, false),
                        controller,
                        Breach.CMD_OPEN_TOL_DIALOG);
        actionButtons[9] =
                createHyperlinkButton(translation.getString("BREACH_COPY_SETTINGS"),
                        iconHandling.getFunctionArchive(2, false),
                        controller, Breach.CMD_COPY_SETTINGS);
        // Vertical tabulator
        actionButtons[11] = new JLabel(" ");
        // Index 10 is filled after index 11, which only changes the order of statements. The array
        // position still puts the advertisement link before the spacer at 11.
        actionButtons[10] =
                createHyperlinkButton(translation.getString("TIS_COMPACT_OPEN_ADVERTISMENT"),
                        iconHandling.getTisWebLogon(2, false),
                        controller, Breach.CMD_OPEN_ADVERTISMENT);
        printEuvo561Box.setText(translation.getString("CONFIG_BREACH_PRINT_EUVO561"));
        printEuvo561Box.setOpaque(false);
        // Any state change of the box, including setSelected calls from selectDownload, writes the
        // property. It then reselects the download, which resets both boxes from the refreshed
        // configuration.
        printEuvo561Box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                storePrintSetting(printEuvo561Box.isSelected());
            }
        });
        actionButtons[12] = printEuvo561Box;
        check28DaysBox.setText(translation.getString("CONFIG_BREACH_CHECK28DAYS"));
        check28DaysBox.setOpaque(false);
        // loadState separates programmatic updates from user clicks. selectDownload sets it to 0
        // before calling setSelected and to 1 afterwards, so only changes made while it is
        // positive also clear stored inspection results. Example: selectDownload restoring true
        // passes resetInspected false; a later user click with loadState 1 passes true and moves
        // loadState to 2.
        check28DaysBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                storeCheck28DaysSetting(check28DaysBox.isSelected(), loadState > 0);
                // Counts changes once loading has finished. Only whether the value is above 0 is
                // ever read, not the count itself.
                loadState += (loadState > 0) ? 1 : 0;
            }
        });
        actionButtons[13] = check28DaysBox;

        // Everything starts disabled because there is no selection yet. enableButtons later
        // recomputes the states from the selected path.
        for (int i = 0; i < actionButtons.length; i++) {
            actionButtons[i].setEnabled(false);
        }

        // Tolerance dialog and copy settings have to be always active
        actionButtons[8].setEnabled(true); // Open tolerance dialog
        actionButtons[9].setEnabled(true); // Copy settings
    }

    /**
     * Formats a BCD coded date (yyyyMMdd) for the actual locale.
     *
     * @param bcdVal BCD coded date
     * @return Formatted date, or the hex representation if it cannot be parsed
     */
    public String buildDateF(long bcdVal) {
        // The BCD digits are the hex digits of the value, so Long.toHexString yields the date text
        // digit for digit, ready for the yyyyMMdd pattern.
        String dateStr = Long.toHexString(bcdVal);

        try {
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date d = df.parse(dateStr);
            // The parsed date is reformatted in MEDIUM style for globalData's active locale, not
            // for the JVM default locale.
            df = java.text.SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, globalData.getActLocale());
            return df.format(d);
        } catch (ParseException ex) {
        }

        // A ParseException falls through to here, so the caller gets the raw hex digits instead of
        // a formatted date.
        return dateStr;
    }


    /**
     * Checks an inspection file and stores the results in the inspected object.
     *
     * @param downloadData    Download data the file belongs to
     * @param inspectedObject Inspected object to be updated
     * @param fileName        File name relative to the download folder
     */
    public void checkInspectionFile(DownloadDataIf downloadData, InspectedObject inspectedObject, String fileName) {
        // A missing file ends the method without writing any flags, so the inspected object keeps
        // its previous state.
        File file = new File(downloadData.getDownloadFolder() + fileName);

        if (!file.exists()) {
            return;
        }

        try {
            statusLogger.enableProgressBar(true);
            statusLogger.setProgressStatus(translation.getString("BREACH_CHECKING_FILE") + " - " + fileName, 5);

            // The check is built from the inspected object's own file name and a new
            // InspectionConfig made from the download's default configuration. It uses the JVM
            // default locale, and it uses neither the module's inspectionConfig nor
            // currentChecking, so tree expansion does not disturb the leaf currently shown.
            BreachCheckingIf breachChecking = BreachCheckingFactory.a(
                    java.util.Locale.getDefault(),
                    downloadData.getDownloadFolder() + inspectedObject.getFileName(),
                    translation,
                    new InspectionConfig(downloadData.getDefaultInspectionConfig()));

            // The start of the checked period is derived from the inspection time: SECONDS_28_DAYS
            // earlier with the 28-days box selected, otherwise EU_INSPECTION_LIMIT_SECONDS
            // earlier. loadInspection repeats the same rule, so both places have to change
            // together.
            if (check28DaysBox.isSelected()) {
                breachChecking.if_(inspectedObject.getInspectionTime() - SECONDS_28_DAYS);
            } else {
                breachChecking.if_(
                        inspectedObject.getInspectionTime() - EU_INSPECTION_LIMIT_SECONDS);
            }

            breachChecking.do_(); // Do the check...
            // ...and store the results in the inspected object.
            inspectedObject.setCheckedDrivingRestTime(breachChecking.if__3() ? 1 : 0); // driving and rest times
            // Each result is stored as 1 or 0. getPanelBreachOverview later shows one row for each
            // flag above 0, which lets a leaf whose file has disappeared still show its last
            // results.
            inspectedObject.setCheckedEventsFaults(breachChecking.case_() ? 1 : 0); // Events & Faults
            inspectedObject.setCheckedOverspeeding(breachChecking.else_() ? 1 : 0); // overspeeding

            // The storeInspectionXml event carries the whole download so the receiver can persist
            // the updated inspected object. deleteFiles, moveFiles and loadInspection fire the
            // same command.
            Properties prop = new Properties();
            prop.put("command", "storeInspectionXml");
            prop.put(DownloadDataIf.class, downloadData);
            // Store the inspected object by firing an event.
            keyToolEventDispatcher.fireMyEvent("Breach", prop);

            statusLogger.enableProgressBar(false);
        } catch (CommonChipcardException e) {
            e.printStackTrace();
        } catch (KeyToolException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check the signature of the currently selected item and always shows the result dialog.
     */
    public void checkSignature() {
        // Uses the current tree selection and the check kept in currentChecking, so it only refers
        // to the right file after loadInspection has run for the selected leaf.
        checkSignature(tree.getSelectionPath(), currentChecking, true);
    }

    /**
     * Check the signature for a given node.
     *
     * @param treePath         Path of the node to check
     * @param breachCheckingIf Breach checking of the file
     * @param displayRequested with modal dialog requested or not
     */
    public void checkSignature(TreePath treePath, BreachCheckingIf breachCheckingIf, boolean displayRequested) {
        // The provider for a file is created once and cached in signatureProviders, so later calls
        // and the dialog's Print action work on that same provider. The dialog appears when the
        // caller asks for it or when the provider reports a faulty signature. As a result, the
        // silent first check from loadInspection still surfaces bad signatures.
        final AbstractSignatureCheckDataProvider dataProvider;
        final JPanel contentPanel;
        String imageUrl;
        DownloadDataIf downloadData = getDownloadData(treePath);

        // The print path takes its logo and banner-page settings from a ConfigDataProvider filled
        // with the properties of the download that owns treePath, not from the module's
        // configData.
        final ConfigDataProvider configDataProvider = new ConfigDataProvider();
        configDataProvider.setProperties(downloadData.getProperties());

        // Only one signatureProvider for each file, regardless if card or mass memory data

        String fileName = getFileName(treePath, true);
        // The key is the full path, so the same relative name under two downloads gets separate
        // providers.
        if (signatureProviders.get(fileName) != null) {
            dataProvider = (AbstractSignatureCheckDataProvider) signatureProviders.get(fileName);
        } else {
            // When byte_() returns true, the card provider is built and receives the cardData
            // field, so cardData has to belong to this check already. Otherwise the mass-memory
            // provider is built from try_(), and its last argument is true only when
            // try_().getException() returns null.
            if (breachCheckingIf.byte_()) { // There is card data, so display signatures of card data
                JPaneCardlSignatureChecking dataPanel = new JPaneCardlSignatureChecking(translation);
                dataProvider =
                        new CardSignatureCheckDataProvider(
                                translation, cardData, dataPanel, breachCheckingIf.new_());
            } else {
                JPanelMassmemorySignatureChecking dataPanel =
                        new JPanelMassmemorySignatureChecking(GlobalTranslation.getInstance(), false);
                dataProvider = new MassmemorySignatureCheckDataProvider(
                        translation, breachCheckingIf.try_(), dataPanel,
                        breachCheckingIf.try_().getException() == null);
            }
            // The provider is cached before the dialog decision, so the automatic check from
            // loadInspection and later explicit checks share one result.
            signatureProviders.put(fileName, dataProvider);
        }

        // If a signature is false the dialog is always displayed
        if (dataProvider.isSignatureFaulty() || displayRequested) {
            contentPanel = dataProvider.getDataPanel();
            imageUrl = dataProvider.getImageUrlSignatureChecking();

            final String title = translation.getString("TISCOMPACT_II_SIGNATURE_CHECK_TITLE");
            final String message = translation.getString(
                    "TISCOMPACT_II_SIGNATURE_CHECK_MSG");
            final String iconUrl = imageUrl;
            Breach breach = this;

            // StandardDialog assembles itself from the three create methods. The banner shows the
            // provider's signature image, the content is the provider's data panel sized to 550 x
            // 440, and OK is both the default button and the default action.
            StandardDialog standardDialog =
                    new StandardDialog() {
                        private static final long serialVersionUID = 9133128052838985743L;

                        public JComponent createBannerPanel() {
                            BannerPanel bannerPanel = new BannerPanel(title, message,
                                    JideIconsFactory.getImageIcon(iconUrl));
                            bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                            return bannerPanel;
                        }

                        public ButtonPanel createButtonPanel() {
                            ButtonPanel buttonPanel = new ButtonPanel();
                            JButton buttonOK = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
                            buttonOK.setAction(new AbstractAction("OK") {
                                private static final long serialVersionUID = 1L;

                                public void actionPerformed(ActionEvent e) {
                                    // Result 0 marks a plain confirmation; the dialog is hidden
                                    // here, not disposed.
                                    setDialogResult(0);
                                    setVisible(false);
                                }
                            });

                            JButton buttonPrint = new JButton(
                                    breach.translation.getString("TISCOMPACT_II_PRINT"));
                            buttonPrint.setAction(new AbstractAction(
                                    breach.translation.getString("TISCOMPACT_II_PRINT")) {
                                private static final long serialVersionUID = 2L;

                                // The print job is prepared inside one SwingWorker and started
                                // from a second, nested SwingWorker. The first gathers headlines,
                                // banner values and the optional text pane; the second only calls
                                // print.
                                public void actionPerformed(ActionEvent e) {
                                    // Print the signature check result in a background thread
                                    SwingWorker aWorker =
                                            new SwingWorker() {
                                                public Object construct() {
                                                    String logoFile = configDataProvider.getLogoPath();
                                                    String[] mainHeadLines;
                                                    String[] subHeadlines;
                                                    String[][] values;

                                                    mainHeadLines = dataProvider.getMainHeadlines();
                                                    subHeadlines = dataProvider.getSubHeadlines();

                                                    values = dataProvider.getBannerValues();
                                                    JTextPane textPane = null;
                                                    // Only the mass-memory panel contributes a text
                                                    // pane; for the card panel textPane stays null.
                                                    if (contentPanel instanceof JPanelMassmemorySignatureChecking) {
                                                        textPane = ((JPanelMassmemorySignatureChecking) contentPanel)
                                                                .getTextPane();
                                                    }

                                                    // The banner text is taken from the tree selection
                                                    // at the moment of printing, without the inspection
                                                    // time. getBannerText reads path component 4, so
                                                    // that selection has to be a leaf.
                                                    KeyToolsPrinting tachoPrinting =
                                                            new KeyToolsPrinting(
                                                                    dataProvider.createTableValues(true, false),
                                                                    contentPanel,
                                                                    mainHeadLines,
                                                                    getBannerText(tree.getSelectionPath(), false),
                                                                    logoFile,
                                                                    dataProvider.getMainHeadline(),
                                                                    textPane);

                                                    // The banner page is added only when the download's
                                                    // configuration asks for it, with the first main
                                                    // headline as its title.
                                                    if (configDataProvider.hasToPrintBannerPage()) {
                                                        tachoPrinting.createBanner(
                                                                mainHeadLines[0], subHeadlines, true, 2, 2, values);
                                                    }
                                                    SwingWorker aWorker =
                                                            new SwingWorker() {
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
                            buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));
                            buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                            getRootPane().setDefaultButton(buttonOK);
                            setDefaultAction(buttonOK.getAction());
                            return buttonPanel;
                        }

                        public JComponent createContentPanel() {
                            // contentPanel is the cached provider's panel, so showing the dialog
                            // again reuses and resizes the same component.
                            contentPanel.setPreferredSize(new Dimension(550, 440));

                            return contentPanel;
                        }
                    };

            // pack lays the dialog out from the created panels before it is centred on the content
            // panel and shown.
            standardDialog.pack();
            standardDialog.setLocationRelativeTo(contentPanel);
            standardDialog.setVisible(true);
        }
    }

    /**
     * This method is called if someone has clicked to a hyperlink in the header or summary information.
     *
     * @param cmd tab separated node names below the selected drive node which lead to the node to select
     */
    public void contentButtonPressed(String cmd) {
        // Find the first tabulator in the command
        int indexOfTab = cmd.indexOf('\t');

        // The command is split at tab characters. Each part except the last selects a child by
        // name below the node found so far, starting at the drive node of the selected download.
        // Example: "A\tB\tC" finds child A of the drive, then B below A, and finally C below B,
        // expanding B first if needed.
        int lastPos = 0;
        String pathPart = "";
        TreeNode node = getNodeByName(selectedDownload.toString(), root); // The drive node

        // The loop stops as soon as a part is not found, which leaves node null.
        while ((indexOfTab != -1) && (node != null)) {
            pathPart = cmd.substring(lastPos, indexOfTab);
            node = getNodeByName(pathPart, node);
            lastPos = indexOfTab + 1;
            indexOfTab = cmd.indexOf('\t', lastPos);
        }
        // Node could be expanded.
        if (lastPos < cmd.length()) {
            // The last step may point into an inspection time node that still holds only the "..."
            // placeholder, so treeWillExpand is called first to create the leaves getNodeByName
            // has to find. If cmd is empty or ends with a tab, this block is skipped and the last
            // node found is selected.
            if (node.getChildCount() == 1
                    && node.getChildAt(0).toString().equals(
                    "...")) // Not expanded, so the node has a single child containing "..."
            {
                treeWillExpand(new TreePath(defaultTreeModel.getPathToRoot(node)));
            }
            node = getNodeByName(cmd.substring(lastPos), node);
        }

        // Setting the selection path makes the tree notify its selection listeners, and scrolling
        // brings the node into view.
        if (node != null) {
            TreePath treePath = new TreePath(defaultTreeModel.getPathToRoot(node));
            tree.setSelectionPath(treePath);
            tree.scrollPathToVisible(treePath);
        }
    }

    /**
     * Deletes the files below the selected node, then brings the stored inspection data and the
     * tree back in line with the disk. File names are gathered before deleting. Afterwards only
     * names whose files no longer exist are removed from the inspection data, so files the
     * operation kept stay listed.
     */
    public void deleteFiles(boolean displayDeletedFiles) {
        TreePath treePath = tree.getSelectionPath();
        int retVal;
        boolean displayFiles = displayDeletedFiles;

        if (treePath != null) {
            DownloadDataIf downloadData = getDownloadData(treePath);
            // getFiles reads the tree selection, which here is the same path as treePath.
            ArrayList files = getFiles(downloadData);
            ArrayList treeNodes = new ArrayList();

            // Passes the selected node's depth, while moveFiles passes 0 for the same call.
            treeNodeVisitor(
                    (DefaultMutableTreeNode) treePath.getLastPathComponent(),
                    treeNodes,
                    treePath.getPathCount() -
                            1); // Get all subtree nodes, depends on actual path
            // The return value decides whether the tree is rebuilt: only a positive result leads
            // to refactorTree, reload and reselection.
            retVal = fileOperation.deleteFiles(downloadData, files);

            // Checking the disk after the operation covers partial results, where some files could
            // not be deleted.
            for (int i = 0; i < files.size(); i++) {
                File file = new File(downloadData.getDownloadFolder() + (String) files.get(i));

                // If file is deleted, delete also inspection data
                if (!file.exists()) {
                    downloadData.removeInspectionFile((String) files.get(i));
                }
            }

            // The reduced inspection data is persisted even when nothing was deleted.
            Properties prop = new Properties();
            prop.put("command", "storeInspectionXml");
            prop.put(DownloadDataIf.class, downloadData);
            keyToolEventDispatcher.fireMyEvent("Breach", prop);

            if (retVal > 0) {
                for (int i = 0; i < treeNodes.size(); i++) {
                    refactorTree(
                            (DefaultMutableTreeNode) treeNodes.get(i), downloadData, displayFiles);
                }

                defaultTreeModel.reload();
                tree.expandPath(treePath);
                selectPath(treePath);
            }

            // home() runs for every non-null selection, whatever the operation returned.
            home();
        }
    }


    /**
     * The controller's if_ call comes first and its a call last. Together they bracket the
     * base-class deselect and the clearing of the tree, caches and status, the same way
     * newDriveAvailable brackets its tree building.
     */
    public void deselectModule() {
        controller.if_();
        super.deselectModule();
        // Clearing the children, groupNodeHashFolder and driveNodes together lets
        // newDriveAvailable add the same drives again later, since it skips any drive already
        // present in driveNodes.
        removeChilds(root, defaultTreeModel);
        infoPanel = new JPanel();
        groupNodeHashFolder.clear();
        driveNodes.clear();
        controller.a();
        statusLogger.showFilename("");
        // With selectedDownload null, openTolDialog returns early, and the next selection below
        // the root makes treeItemSelected call selectDownload again.
        selectedDownload = null;
    }

    /**
     * Sets the general, file-handling and print/signature groups to the same state.
     */
    public void enableButtons(boolean buttonsEnabled) {
        enableButtons(buttonsEnabled, buttonsEnabled, buttonsEnabled);
    }

    /**
     * With buttonEnabledFilehandling buttons like archive, copy, move and delete can be enabled or disabled.
     * The print and signature check buttons are enabled or disabled by butonEnableSignatureCheck.
     *
     * @param buttonsEnabled            Status of the first three buttons
     * @param buttonEnabledFilehandling Status of the file handling buttons and options
     * @param butonEnableSignatureCheck Status of the print and signature check buttons
     */
    public void enableButtons(boolean buttonsEnabled, boolean buttonEnabledFilehandling, boolean butonEnableSignatureCheck) {
        // The three flags cover overlapping index ranges and are applied in order: 0 to 2 first,
        // then 3 to 13, then archive, signature check and print are overwritten, so the later
        // assignments win. Example: enableButtons(true, false, true) leaves copy, move and delete
        // disabled but print and signature check enabled.
        boolean enableArchive = false;
        if (tree.getSelectionPath() != null) {
            DownloadDataIf downloadData = getDownloadData(tree.getSelectionPath());
            // Archiving is offered only when the selected download is neither the archive folder
            // nor an SD card. Without a selection the archive link stays disabled.
            enableArchive = !downloadData.isArchiveFolder() && !downloadData.isSDCard(); // Enable archive button
        }

        for (int i = 0; i < 3; i++) {
            actionButtons[i].setEnabled(buttonsEnabled);
        }

        // This range also covers the tolerance and copy-settings links and both check boxes, so
        // they follow the file-handling flag as well.
        for (int i = 3; i < actionButtons.length; i++) {
            actionButtons[i].setEnabled(buttonEnabledFilehandling);
        }
        // Enable archive button only if not in archive folder
        actionButtons[3].setEnabled(buttonEnabledFilehandling && enableArchive);

        actionButtons[1].setEnabled(butonEnableSignatureCheck);

        actionButtons[0].setEnabled(butonEnableSignatureCheck);
    }

    /**
     *  Return the additional function buttons, like signature checking for breaches.
     *
     * @see de.garnetec.keytool.modules.ModuleIf#getAdditionalFunctionButtons()
     * @return Array of components representing hyperlinks
     */
    public JComponent[] getAdditionalFunctionButtons() {
        // Update due to language change
        ((JButton) (actionButtons[0])).setText(translation.getString("BREACH_PRINT"));
        ((JButton) (actionButtons[1])).setText(translation.getString("BREACH_SIGNATURE_CHECK"));

        // Only the print and signature texts are refreshed here; the other entries keep the texts
        // they were given in the constructor.
        return actionButtons;
    }

    /**
     * @return Banner values of the current check, vehicle data for mass memory and card holder data for cards
     */
    public String[][] getBannerValues() {
        // The shape depends on the check type: eight label/value rows of vehicle data for mass
        // memory and four rows of card holder data for cards. The method reads currentChecking and
        // cardData, so it needs a loaded leaf.
        TranslationInterface translationInterface = GlobalTranslation.getInstance();
        valueTranslation = Annex1bValueTranslation.getInstance();
        String[][] retVal;

        // The branch is chosen by byte_(): false leads to vehicle rows built from try_(), true to
        // card holder rows built from cardData.
        if (!currentChecking.byte_()) {
            DeviceMaster deviceMaster = currentChecking.try_();
            retVal = new String[8][2];
            // Without an overview block the eight rows keep their nulls. The final loop turns the
            // value column into "n/a", while the label column stays null.
            if (deviceMaster.hasOverviewBlock()) {
                OverviewBlock overviewBlock = deviceMaster.getOverview();
                retVal[0][0] = "<b>" + translationInterface.getElementText("VEHICLE_DATA") + ":</b>";
                retVal[1][0] = translationInterface.getElementText("NATION") + " / " + translationInterface.getElementText("VRN");
                retVal[2][0] = translationInterface.getElementText("VEHICLE_IDENT_NUMBER");
                retVal[3][0] = translationInterface.getElementText("CURRENT_DATE_TIME_SHORT");
                retVal[4][0] = "<b> " + translationInterface.getElementText("LAST_DOWNLOAD") + ":</b>";
                retVal[5][0] = translationInterface.getElementText("TITLE_DOWNLOADABLE_PERIOD");
                retVal[6][0] = translationInterface.getElementText("COMPANY_NAME");
                retVal[7][0] = translationInterface.getElementText("DOWNLOADING_TIME");

                retVal[0][1] = "";
                retVal[1][1] = valueTranslation.getNationAlphaShort(overviewBlock.getVrnNation()) + " / " + overviewBlock.getVrn();
                retVal[2][1] = overviewBlock.getVin();
                // Overview times are in seconds and are multiplied by 1000 because getDateTime
                // takes milliseconds.
                retVal[3][1] = getDateTime(overviewBlock.getCurrentDateTime() * 1000L);
                retVal[4][1] = "";
                retVal[5][1] = getDateTime(overviewBlock.getMinDownloadablePeriod() * 1000L) + " - " + getDateTime(overviewBlock.getMaxDownloadablePeriod() * 1000L);

                // With a downloading time of 0, the company and downloading-time rows are blanked,
                // labels included, instead of showing values derived from 0.
                if (overviewBlock.getDownloadingTime() == 0) {
                    retVal[6][0] = "";
                    retVal[6][1] = "";
                    retVal[7][0] = "";
                    retVal[7][1] = "";
                } else {
                    retVal[6][1] = overviewBlock.getCompanyName();
                    retVal[7][1] = getDateTime(overviewBlock.getDownloadingTime() * 1000L);
                }
            }
        } else {
            // Card dates use MEDIUM date and time style in the translation's locale.
            retVal = new String[4][2];
            DateFormat df = SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.MEDIUM,
                    SimpleDateFormat.MEDIUM,
                    translationInterface.getActLocale());

            try {
                if (cardData.hasEfIdentification()) {
                    retVal[0][0] = translationInterface.getElementText("CARDHOLDER_NAME");
                    retVal[1][0] = translationInterface.getElementText("CARD_NUMBER");
                    retVal[2][0] = translationInterface.getElementText("CARDHOLDER_BIRTHDAY");
                    retVal[3][0] = translationInterface.getElementText("CARD_VALIDITY");

                    // Driver identification is preferred. Workshop identification is used only
                    // when no driver identification is present.
                    if (cardData.getEfIdentificationDriver() != null) {
                        EfIdentificationDriver efIdentification = cardData.getEfIdentificationDriver();
                        retVal[0][1] = efIdentification.getCardHolderFirstName() + " "
                                + efIdentification.getCardHolderSureName();
                        retVal[1][1] = valueTranslation.getNationAlphaShort(
                                cardData.getEfIdentificationDriver().getCardIssuingMemberstate())
                                + " / " + Common.getCardNumber(efIdentification);
                        // The birth date is BCD coded, so it goes through buildDateF.
                        retVal[2][1] = buildDateF(efIdentification.getCardHolderBirthdate());
                        retVal[3][1] = df.format(
                                new Date(efIdentification.getCardValidityBegin() * 1000L))
                                + " - "
                                + df.format(
                                new Date(efIdentification.getCardExpiryDate() * 1000L));
                    } else if (cardData.getEfIdentificationWorkshop() != null) {
                        // The workshop branch leaves the birthday value empty.
                        EfIdentificationWorkshop efIdentification = cardData.getEfIdentificationWorkshop();
                        retVal[0][1] = efIdentification.getCardHolderFirstName() + " "
                                + efIdentification.getCardHolderSureName();
                        retVal[1][1] = valueTranslation.getNationAlphaShort(
                                cardData.getEfIdentificationWorkshop().getCardIssuingMemberstate())
                                + " / " + Common.getCardNumber(efIdentification);
                        retVal[2][1] = "";
                        retVal[3][1] = df.format(
                                new Date(efIdentification.getCardValidityBegin()))
                                + " - "
                                + df.format(new Date(efIdentification.getCardExpiryDate()));
                    }
                } else {
                    // Without an identification file, all four rows become blank strings, so none
                    // of them turns into "n/a".
                    for (int i = 0; i < retVal.length; i++) {
                        retVal[i][0] = "";
                        retVal[i][1] = "";
                    }
                }
            } catch (ParsingException ex) {
            }
        }

        // Any value left null, for example after a ParsingException interrupted the card branch,
        // is shown as "n/a". Labels are not touched.
        for (int i = 0; i < retVal.length; i++) {
            if (retVal[i][1] == null) {
                retVal[i][1] = "n/a";
            }
        }
        return retVal;
    }

    public JComponent getContentComponent() {
        return mainPanel;
    }


    /**
     * Get date time as a string.
     *
     * @param timeInMillis Time in milliseconds
     * @return String representation of date
     */
    public String getDateTime(long timeInMillis) {
        // Expects milliseconds; callers multiply tachograph second values by 1000 first.
        return globalData.getDateTime(timeInMillis);
    }


    /**
     * Module description with the module name filled in.
     *
     * @return String representation of description
     */
    public String getDescription() {
        // The translated text contains the placeholder CODE_MODULENAME, which is replaced by the
        // module name.
        String description = translation.getString("BREACH_DESCRIPTION");
        description = description.replace("CODE_MODULENAME", getModuleName());

        return description;
    }

    /**
     * Get DownloadData download model object.
     *
     * @return The selected download data object
     */
    public DownloadDataIf getDownloadData() {
        // Resolves the download of the current tree selection through the base class.
        return super.getDownloadData(tree.getSelectionPath());
    }

    /**
     * @return node is not expandable
     */
    public boolean getExpanding() {
        return false;
    }

    /**
     * @return icon url for the extra large icon
     */
    public String getExtraLargeIconUrl() {
        return iconHandling.getInfringementEvaluate(4, false);
    }

    /**
     * Collects the file names below the selected tree node.
     *
     * @param downloadData Download data of the selected node
     * @return List of file names
     */
    public ArrayList getFiles(DownloadDataIf downloadData) {
        // Collects relative file names for the selected node. The switch chooses by depth (path
        // length minus one): 1 is the drive, 2 a day, 3 an inspection time and 4 a leaf. The
        // result depends on the tree's current selection, not on any path argument. The root and
        // anything deeper than a leaf fall through to an empty list.
        ArrayList fileNames = new ArrayList();
        TreePath path = tree.getSelectionPath();
        int index = path.getPathCount() - 1;
        DefaultMutableTreeNode lastNode =
                (DefaultMutableTreeNode) path.getPathComponent(index); // Get last node
        UserObject lastUserObject = (UserObject) lastNode.getUserObject();
        long checkDate = 0;
        long dayDate = 0;

        switch (index) {
            case 1:

                // Drive node: every inspected device of every inspection date.
                for (Iterator itDate = downloadData.getAllInspectionDates(
                        false).iterator(); itDate.hasNext(); ) {
                    for (Iterator itInspected = downloadData.getAllInspectedDevices(
                            (Long) itDate.next()).iterator(); itInspected.hasNext(); ) {
                        fileNames.add(((InspectedObject) itInspected.next()).getFileName());
                    }
                }

                break;

            case 2:

                for (Iterator itDate = downloadData.getAllInspectionDates(
                        false)
                        .iterator(); itDate.hasNext(); ) { // Day based grouping
                    // The day node's date in seconds. Every inspection date in [checkDate,
                    // checkDate + 86400) belongs to that day. Example: day 1,641,600,000 includes
                    // 1,641,650,000, which is 50,000 seconds later, but not 1,641,686,400.
                    checkDate = ((DateWrapper) (lastUserObject.getUserObject())).getCalendar().getTimeInMillis() / 1000;
                    dayDate = (Long) itDate.next();
                    if (dayDate >= checkDate && dayDate < checkDate + 86400) { // Within one day
                        for (Iterator itInspected = downloadData.getAllInspectedDevices(
                                dayDate).iterator(); itInspected.hasNext(); ) {
                            InspectedObject inspectedObject = (InspectedObject) itInspected.next();
                            fileNames.add(inspectedObject.getFileName());
                        }
                    }
                }

                break;

            case 3:

                // Inspection time node: the node's date in seconds is passed directly to
                // getAllInspectedDevices, without the one-day range used for a day node.
                checkDate = ((DateWrapper) (lastUserObject.getUserObject())).getCalendar().getTimeInMillis() / 1000;

                for (Iterator itInspected = downloadData.getAllInspectedDevices(
                        checkDate).iterator(); itInspected.hasNext(); ) {
                    InspectedObject inspectedObject = (InspectedObject) itInspected.next();
                    fileNames.add(inspectedObject.getFileName());
                }

                break;

            case 4:

                // Leaf: the user object wraps a NodeWrapper whose tree object is the
                // InspectedObject placed there by treeWillExpand.
                NodeWrapper nodeWrapper = (NodeWrapper) ((UserObject) lastNode.getUserObject()).getUserObject();
                fileNames.add(((InspectedObject) nodeWrapper.getTreeObject()).getFileName());

                break;

            default:
        }

        return fileNames;
    }

    /**
     * @return icon url for the large icon
     */
    public String getLargeIconUrl() {
        return iconHandling.getInfringementEvaluate(3,
                false);
    }

    /**
     * @return Module ID
     */
    public int getModuleId() {
        return 20;
    }

    /**
     * Module name that can be translated in language properties files.
     *
     * @return Module name id
     */
    public String getModuleIdentifier() {
        return "BREACH_MODULENAME";
    }

    /**
     * @return String representation of version
     */
    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    /**
     * @return Component which is displayed as navigation component
     */
    public JComponent getNavigationComponent() {
        return treeScrollPane;
    }

    /**
     * Panel that will be displayed in the modal option dialog.
     *
     * @return Option panel for the country of the default locale
     */
    public OptionPaneIf getOptionPanel() {
        // The panel is picked by the JVM default locale's country, not by the translation. "AU"
        // gets the Australian option panel; every other country gets the EU panel.
        if (java.util.Locale.getDefault().getCountry().equals("AU")) {
            return new JPanelOptionBreachAu(translation);
        }

        return new JPanelOptionBreachEU(translation);
    }

    /**
     * Panel containing the stored check results of an inspected object.
     *
     * @return Overview panel
     */
    public JPanel getPanelBreachOverview(InspectedObject inspectedObject) {
        // Builds a summary from the stored flags only, without reading the file: one headline row,
        // then one indented row for each check whose flag is above 0. Example: flags 1, 0, 1 give
        // three rows, namely the headline, driving and rest times, and overspeeding.
        int rowCount = 0;

        String descr = "";
        String descr1 = "";

        JPanel actPane = new JPanel();
        actPane.setLayout(new GridBagLayout());

        // The headline depends only on hasBreaches, independently of the three flags below.
        if (inspectedObject.hasBreaches()) { // Display error message description
            descr = translation.getString("BREACH_FOUND_DESCR");
        } else // Display OK message description
        {
            descr = translation.getString("BREACH_NO_BREACHES_FOUND_DESCR");
        }

        JLabel labelDescr = new JLabel(descr);
        labelDescr.setPreferredSize(new Dimension(400, 24));
        actPane.add(
                labelDescr,
                new GridBagConstraints(
                        1,
                        rowCount++,
                        1,
                        1,
                        1.0d,
                        0.0d,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(2, 4, 2, 4),
                        0,
                        0));

        // Driving and rest times
        if (inspectedObject.getCheckedDrivingRestTime() > 0) {
            // rowCount is post-incremented inside each GridBagConstraints, so rows stack without
            // gaps whichever flags are set. The left inset of 40 indents them under the headline.
            descr1 = inspectedObject.getCheckedDrivingRestTime() > 0 ? translation.getString(
                    "BREACH_DLG_TOL_STEP1") : "";

            JLabel label = new JLabel(descr1);
            label.setPreferredSize(new Dimension(400, 24));
            actPane.add(
                    label,
                    new GridBagConstraints(
                            1,
                            rowCount++,
                            1,
                            1,
                            1.0d,
                            0.0d,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(2, 40, 2, 4),
                            0,
                            0));
        }

        // Events & Faults
        if (inspectedObject.getCheckedEventsFaults() > 0) {
            descr1 = inspectedObject.getCheckedEventsFaults() > 0 ? translation.getString(
                    "BREACH_DLG_TOL_STEP2") : "";

            JLabel label = new JLabel(descr1);
            label.setPreferredSize(new Dimension(400, 24));
            actPane.add(
                    label,
                    new GridBagConstraints(
                            1,
                            rowCount++,
                            1,
                            1,
                            1.0d,
                            0.0d,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(2, 40, 2, 4),
                            0,
                            0));
        }

        // Overspeeding
        if (inspectedObject.getCheckedOverspeeding() > 0) {
            descr1 = inspectedObject.getCheckedOverspeeding() > 0 ? translation.getString(
                    "BREACH_DLG_TOL_STEP3") : "";

            JLabel label = new JLabel(descr1);
            label.setPreferredSize(new Dimension(400, 24));
            actPane.add(
                    label,
                    new GridBagConstraints(
                            1,
                            rowCount++,
                            1,
                            1,
                            1.0d,
                            0.0d,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(2, 40, 2, 4),
                            0,
                            0));
        }
        // Transparent so the detail panel's white background shows through.
        actPane.setOpaque(false);
        return actPane;
    }

    /**
     * Root node of the tree.
     *
     * @return node which should be used as first tree item for navigation
     */
    public TreeNode getRootNode() {
        return root;
    }

    /**
     * @return icon url for the small icon
     */
    public String getSmallIconUrl() {
        return iconHandling.getInfringementEvaluate(0, false);
    }

    public int getSubModuleId() {
        return 64;
    }

    /**
     * Get the tooltip for the module which will be displayed on selection button in the tree
     *
     * @return String containg the module description to be used for tooltip
     */
    public String getToolTipText() {
        return translation.getString("BREACH_TOOLTIP");
    }

    /**
     * Get the navigation tree
     *
     * @return navigation tree object
     */
    public JTree getTree() {
        return tree;
    }

    public boolean hasExtraLargeIcon() {
        return true;
    }

    public boolean hasLargeIcon() {
        return true;
    }

    public boolean hasOptionPanel() {
        return true;
    }

    public boolean hasSmallIcon() {
        return true;
    }

    public void keyToolEventOccured(KeyToolEvent e) {
    }

    /**
     * Moves the files below the selected node into the download's archive folder, then clears
     * their inspection data, persists it and rebuilds the affected tree nodes. Unlike deleteFiles,
     * every collected name is removed from the inspection data whenever the result is not 2,
     * without checking the disk.
     */
    public void moveFiles(boolean displayDeletedFiles) {
        TreePath treePath = tree.getSelectionPath();
        int retVal;

        if (treePath != null) {
            DownloadDataIf downloadData = getDownloadData(treePath);
            ArrayList files = getFiles(downloadData);
            retVal = fileOperation.moveFiles(downloadData, files, downloadData.getArchiveFolder());

            if (retVal != 2) {
                // Delete inspection file data too
                for (int i = 0; i < files.size(); i++) {
                    downloadData.removeInspectionFile((String) files.get(i));
                }

                Properties prop = new Properties();
                prop.put("command", "storeInspectionXml");
                prop.put(DownloadDataIf.class, downloadData);
                keyToolEventDispatcher.fireMyEvent("Breach", prop);


                ArrayList treeNodes = new ArrayList();

                // Passes depth 0 here, where deleteFiles passes the selected node's depth.
                treeNodeVisitor(
                        (DefaultMutableTreeNode) treePath.getLastPathComponent(), treeNodes,
                        0); // Get all subtree nodes
                enableButtons(true);

                for (int i = 0; i < treeNodes.size(); i++) {
                    refactorTree(
                            (DefaultMutableTreeNode) treeNodes.get(i), downloadData, displayDeletedFiles);
                }
            }

            // Only a result of 0 collapses and reloads the selected subtree and reselects the
            // path; home() runs in every case.
            if (retVal == 0) {
                collapse(tree, (TreeNode) treePath.getLastPathComponent());
                defaultTreeModel.reload((TreeNode) treePath.getLastPathComponent());
                tree.setSelectionPath(treePath);
            }
            home();
        }
    }


    /**
     * New drive available.
     *
     * @param downloadData Download data of the drive
     */
    public void newDriveAvailable(DownloadDataIf downloadData) {
        // Entry point for one drive. It builds the drive node plus the day and inspection-time
        // nodes for every inspection file still on disk, and drops inspection data whose file is
        // gone. Locked downloads are skipped. The driveNodes check below prevents a second pass
        // when the method is called again for the same drive.
        if (downloadData.isKeyLocked()) { // Encrypted file are not visible
            return;
        }

        // e.g. if a key is unlocked this method will be called again
        // Don't enqueue twice
        if (driveNodes.get(downloadData.toString()) != null) {
            return;
        }

        // A non-archive drive becomes the selected download, which loads its check-box states; an
        // archive drive only gets nodes.
        if (!downloadData.isArchiveFolder()) {
            selectDownload(downloadData);
        }

        DefaultMutableTreeNode driveNode = getDriveNode(downloadData);

        Iterator itDate = downloadData.getAllInspectionDates(false).iterator();
        long date = 0;

        // Tree building is bracketed by the controller's if_ and a calls, as in deselectModule.
        controller.if_();

        while (itDate.hasNext()) {
            date = ((Long) itDate.next()).longValue();

            Iterator itInspectedObject = downloadData.getAllInspectedDevices(date).iterator();
            ArrayList removedFiles = new ArrayList();
            while (itInspectedObject.hasNext()) {
                InspectedObject inspectedObject =
                        (InspectedObject) itInspectedObject.next();
                // The equipment type comes from the download entry for the file name. When there
                // is none, it falls back to the first download matching the card holder's last and
                // first name, or for mass memory the VIN and VRN. The fallback reads element 0, so
                // it needs at least one match. Only types 1 and 6 get nodes; inspected objects of
                // other types are neither added nor removed.
                int eqType = 1;
                if (downloadData.getEquipmentDownload(inspectedObject.getFileName()) == null) {
                    if (inspectedObject.isCardDownload()) {
                        eqType = ((EquipmentDownload) downloadData.getEquipmentDownload(inspectedObject.getLastName(), inspectedObject.getFirstName()).get(0)).getEquipmentType();
                    } else {
                        eqType = ((EquipmentDownload) downloadData.getEquipmentDownload(inspectedObject.getVin(), inspectedObject.getVrn()).get(0)).getEquipmentType();
                    }
                } else {
                    eqType = downloadData.getEquipmentDownload(inspectedObject.getFileName()).getEquipmentType();
                }
                if (eqType == 1
                        || eqType == 6) {
                    File file = new File(downloadData.getDownloadFolder() + inspectedObject.getFileName());

                    if (file.exists()) {
                        addInspectionNode(downloadData, date, inspectedObject, driveNode);
                    } else {
                        removedFiles.add(inspectedObject.getFileName());
                    }

                    file = null;
                }
            }
            // Missing files are collected first and removed only after the inner loop has finished
            // with its iterator over getAllInspectedDevices.
            for (int i = 0; i < removedFiles.size(); i++) {
                downloadData.removeInspectionFile((String) removedFiles.get(i));
            }
        }

        if (tree.getLeadSelectionPath() != null) { // Otherwise reload generates a NullPointerException
            defaultTreeModel.reload(root);
        }
        // Once all nodes exist, the tree is expanded, the current selection is handled, the
        // controller's a call runs and the initial selection is set, in that order.
        expandTree(tree, root);
        treeItemSelected(tree.getSelectionPath());
        controller.a();
        initialSelection();
        driveLoaded = true;
    }

    /**
     * @param drives New drives
     */
    public void newDrivesAvailable(ArrayList drives) {
        // Processes drives in list order; each call applies the lock and duplicate checks on its
        // own.
        for (int i = 0; i < drives.size(); i++) {
            newDriveAvailable((DownloadDataIf) drives.get(i));
        }
    }

    /**
     * Called if new files are imported for existing drive. See also newDrivesAvailable
     *
     * @param fileNames    Filenames to renew. Also new nodes can be generated
     * @param downloadData Download data of the drive
     */
    public void newFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
        // The selection is remembered so it can be restored after reload(root) rebuilds the tree's
        // structure.
        TreePath treePath = tree.getSelectionPath();

        for (int i = 0; i < fileNames.length; i++) {
            // Unlike newDriveAvailable, there is no fallback lookup here, so every file name needs
            // an equipment download entry. Files of equipment types other than 1 and 6 are
            // ignored.
            int eqType = downloadData.getEquipmentDownload(fileNames[i]).getEquipmentType();
            if (eqType == 1
                    || eqType == 6) {
                File file = new File(downloadData.getDownloadFolder() + fileNames[i]);

                try {
                    if (file.exists()) {
                        InspectedObject inspectedObject =
                                downloadData.getInspectedObjectByFilename(fileNames[i]);

                        // The inspection date comes from getOverallInspectionDate for the file,
                        // which decides the day and time nodes the object lands under.
                        addInspectionNode(
                                downloadData,
                                downloadData.getOverallInspectionDate(fileNames[i]),
                                inspectedObject,
                                getDriveNode(downloadData));
                    } else { // File no longer exists
                        downloadData.removeInspectionFile(fileNames[i]);
                    }
                } catch (KeyToolException e) {
                    e.printStackTrace();
                }
            }
        }

        if (tree.getLeadSelectionPath() != null) { // Otherwise the next method generates a NullPointerException
            defaultTreeModel.reload(root);
        } else {
            System.out.println("Error");
        }


        // The remembered path may no longer exist after files changed, so selectPath's
        // NullPointerException is caught and printed. When there was no selection, the whole tree
        // is expanded instead.
        if (treePath != null) {
            try {
                selectPath(treePath);
            } catch (NullPointerException ex) { // Path is no longer valid
                System.out.println(treePath.toString());
                ex.printStackTrace();
            }
        } else {
            expandTree(tree, root);
        }

        // updateUI is queued on the event dispatch thread, so the tree is refreshed after the
        // current event has been handled.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                tree.updateUI();
            }
        });

        // treeItemSelected receives the remembered path, which may be null; in that case it
        // returns at once.
        controller.a();
        initialSelection();
        treeItemSelected(treePath);
    }

    /**
     * Open modal tolerance dialog. After the dialog has been closed, changed profiles are stored
     * by firing an event.
     */
    public void openTolDialog() {
        // Opens the tolerance profile dialog for the selected download and, when the profiles were
        // changed, stores them. If the dialog was closed without confirmation, it asks first.
        // Without a selected download nothing happens.
        if (selectedDownload == null) {
            return;
        }
        DlgToleranceProfiles dlgTolerance =
                new DlgToleranceProfiles(
                        translation,
                        mainFrame,
                        getLargeIconUrl());

        // The profiles of the selected download go into the dialog through a. After it closes, the
        // Hashtable from for_ is what gets stored, and only when do_ returns true.
        dlgTolerance.a(selectedDownload.getInspectionProfiles());

        dlgTolerance.pack();
        dlgTolerance.setResizable(false);
        JideSwingUtilities.globalCenterWindow(dlgTolerance);
        // The code after setVisible reads the dialog's results, so it relies on setVisible
        // returning only once the dialog is closed.
        dlgTolerance.setVisible(true);

        Hashtable profiles = dlgTolerance.for_();
        boolean dataStored = false;

        if (dlgTolerance.do_()) {
            if (dlgTolerance.getDialogResult() == 0) // Dialog confirmed
            {
                storeProfiles(profiles);
                dataStored = true;
            } else {
                // Option type 0 is YES_NO_OPTION and a result of 0 is YES. The changed profiles
                // are stored only when the user agrees; any other answer discards them.
                int result = JideOptionPane
                        .showConfirmDialog(
                                mainFrame,
                                translation.getString(
                                        "BREACH_DLG_TOL_DATA_CHANGED"),
                                translation.getString(
                                        "BREACH_DLG_TOL_DATA_CHANGED_TITLE"),
                                0);

                if (result == 0) {
                    storeProfiles(profiles);
                    dataStored = true;
                }
            }
        }

        // After storing, a selection of path length 5 or more (a leaf) is processed again, so the
        // detail panel is rechecked with the new profiles. Grouping panels are left as they are.
        if (dataStored) { // Data in the view needs to be updated
            TreePath path = tree.getSelectionPath();

            if (path.getPathCount() >= OPTION_5) {
                treeItemSelected(tree.getSelectionPath());
            }
        }
    }

    /**
     * Fired by the navigation model.
     *
     * @param drives Removed drives
     */
    public void removedDrivesAvailable(ArrayList drives) {
        // Removes the nodes, then clears the drives' entries from driveNodes and
        // groupNodeHashFolder. A later newDriveAvailable for the same drive therefore builds fresh
        // nodes instead of finding stale ones.
        removeDriveFromTree(tree, root, defaultTreeModel, drives);

        String key = "";

        // Remove all entries in hashtables
        for (int i = 0; i < drives.size(); i++) {
            driveNodes.remove(((DownloadDataIf) drives.get(i)).toString()); // Remove drive name
            // from hash table too
            Enumeration nodeEnum = groupNodeHashFolder.keys();
            // Grouping keys are matched by substring: any key that contains the drive's toString
            // is dropped.
            while (nodeEnum.hasMoreElements()) {
                key = (String) nodeEnum.nextElement();

                // If the key contains the drivename the group node has to be removed
                if (key.indexOf(
                        ((DownloadDataIf) drives.get(i)).toString()) !=
                        -1) {
                    groupNodeHashFolder.remove(key);
                }
            }
        }
    }

    /**
     * Process the removed files.
     *
     * @param fileNames    Removed file names
     * @param downloadData Download data of the drive
     */
    public void removedFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
        // The parameters are not read; the method reloads the model, restores the initial
        // selection and queues a tree refresh.
        defaultTreeModel.reload(root);

        initialSelection();

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                tree.updateUI();
            }
        });
    }

    public void setLocale(Locale p1) {
        super.setLocale(p1);
        // A new translated root replaces the old one in the model, so the root name follows the
        // language change.
        root =
                super.createTreeNode(translation.getString("BREACH_ROOT_NODE_NAME"),
                        iconHandling.getInfringementEvaluate(2, false),
                        true);
        defaultTreeModel.setRoot(root);

    }

    public void setStoreInterface(StoreDataIf storeDataIf) {
        this.storeDataIf = storeDataIf;
    }

    /**
     * Updates the content panel and buttons on clicking in the tree panel
     *
     * @param treePath Selected path
     */
    public void treeItemSelected(TreePath treePath) {
        // Chooses the detail panel by path length: 1 root, 2 drive (grouping panel or a no-data
        // panel), 3 day, 4 inspection time, 5 or more a leaf whose file is checked. Before that, a
        // path below the root whose download differs from selectedDownload makes that download the
        // selected one. Afterwards the buttons, headline icon, banner and status are set for the
        // same path length.
        boolean buttonEnabled = false;
        boolean butonEnableSignatureCheck = false;
        boolean buttonEnabledFilehandling = true;

        DownloadDataIf newDownloadData;
        if (treePath == null) {
            return;
        }

        int pathCount = treePath.getPathCount();
        if (pathCount > 1) {
            newDownloadData = getDownloadData(treePath);

            if (!newDownloadData.equals(selectedDownload)) { // New local data object available
                selectDownload(newDownloadData);

                inspectionConfig =
                        new InspectionConfig(selectedDownload.getDefaultInspectionConfig());
            }
        }

        // Root: the banner shows the root name and the module returns to its home view, bracketed
        // by the controller's if_ and a calls.
        if (pathCount == 1) {
            controller.if_();
            statusLogger.showFilename("");
            setBanner(treePath.getLastPathComponent().toString());
            controller.a();
            home();
        } else if (pathCount == 2) { // Drive node selected
            // If there are entries, display home page, otherwise display no data panel
            if (((TreeNode) treePath.getLastPathComponent()).getChildCount() > 0) {
                showPanel(createRootPanel());
                statusLogger.showFilename("");
                setBanner(treePath.getLastPathComponent().toString());
            } else {
                // An empty drive gets a no-data panel whose texts depend on whether the drive is
                // the archive folder.
                JPanelNoDataToDisplay display;
                if (getDownloadData(treePath).isArchiveFolder()) {
                    display = new JPanelNoDataToDisplay(
                            translation, "KEYTOOLS_EMPTY_ARCHIVE_TITLE", "KEYTOOLS_EMPTY_ARCHIVE_MESSAGE");
                } else {
                    display = new JPanelNoDataToDisplay(
                            translation, "KEYTOOLS_EMPTY_KEY_TITLE", "KEYTOOLS_EMPTY_KEY_MESSAGE");
                }

                showPanel(display);
            }
        } else if (pathCount == 3) { // Day selected
            showPanel(createInspectionPanel(treePath));
            statusLogger.showFilename("");
            setBanner(treePath.getLastPathComponent().toString());
        } else if (pathCount == 4) {
            showPanel(createDayPanel(treePath));
            statusLogger.showFilename("");
            setBanner(treePath.getLastPathComponent().toString());
        } else { // Leaf selected
            // For a leaf at path length 5 this is false, so indices 0 to 2 start disabled. Print
            // and signature check still follow butonEnableSignatureCheck, and updateForPath
            // enables all groups for that depth afterwards.
            buttonEnabled = pathCount > 5;
            butonEnableSignatureCheck = true;

            if (inspectionEnabled) {
                loadInspection(treePath);
            }
        }

        // When hasExistingFiles returns false, file handling, print and signature check are
        // disabled and the headline icon is cleared.
        boolean hasExistingFiles = hasExistingFiles();
        buttonEnabledFilehandling = hasExistingFiles;
        butonEnableSignatureCheck = butonEnableSignatureCheck && hasExistingFiles;
        enableButtons(buttonEnabled, buttonEnabledFilehandling, butonEnableSignatureCheck);

        if (pathCount <= 4 || !hasExistingFiles) {
            setHeadlineIcon(null);
        }

        if (pathCount - 1 < 1) {
            statusLogger.showMessage(" ", 1);
        }

        // updateForPath calls enableButtons again for depths 1 to 4, so its flags replace the ones
        // just set for those depths.
        updateForPath(treePath);
        tree.scrollPathToVisible(treePath);
        // For expanded selected node
        tree.expandPath(treePath);

        // The refresh is queued to run after the current event.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                tree.updateUI();
            }
        });
    }

    /**
     * Replaces the dummy child of an inspection time node by the nodes of the inspected devices.
     *
     * @param path Path of the node to expand
     */
    public void treeWillExpand(TreePath path) {
        // Fills an inspection time node on demand. When its first child is the "..." placeholder,
        // the placeholder is removed and one leaf per inspected device of that inspection date is
        // inserted at its sorted position. Nodes without the placeholder are left unchanged, so
        // expanding again does not duplicate leaves.
        EpsilonMutableTreeNode secondGroupNode =
                (EpsilonMutableTreeNode) path.getLastPathComponent();

        if (secondGroupNode.getChildCount() >= 1
                && secondGroupNode.getChildAt(0).toString().equals("...")) { // Not initialized node

            UserObject userObject = (UserObject) secondGroupNode.getUserObject();

            // The node's date converted to seconds selects the inspected devices to list.
            long inspectionDate = ((DateWrapper) userObject.getUserObject()).getCalendar().getTimeInMillis() / 1000;

            String nodeName = "";
            String toolTip = "";

            DownloadDataIf downloadData = getDownloadData(path);

            secondGroupNode.removeAllChildren();
            // Put all device inspected files to tree node
            for (Iterator itInspectedDevice =
                    downloadData.getAllInspectedDevices(inspectionDate).iterator(); itInspectedDevice.hasNext(); ) {
                InspectedObject inspectedDevice =
                        (InspectedObject) itInspectedDevice.next();

                // Unchecked devices are checked before hasBreaches is used to choose their icon.
                if (inspectedDevice.isUnchecked()) { // No check information available so far
                    checkInspectionFile(downloadData, inspectedDevice, inspectedDevice.getFileName());
                }

                if (inspectedDevice.isCardDownload()) {
                    nodeName = inspectedDevice.getFirstName();
                    String dummy = inspectedDevice.getLastName();

                    // Card leaves show the first name as label; the last name, cut to 14
                    // characters, becomes the tooltip. Example: a 20-character last name keeps its
                    // first 14 characters.
                    if (dummy.length() > 14) {
                        dummy = dummy.substring(0, 14);
                    }
                    toolTip = dummy;
                } else { // Mass memory data
                    nodeName = inspectedDevice.getVrn();
                    toolTip = inspectedDevice.getVin();
                }
                String fileName = inspectedDevice.getFileName();
                // When the file has an equipment download entry, its timestamp in seconds is
                // converted to milliseconds and appended in parentheses, formatted with
                // DateWrapper style 4.
                EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
                if (eqDownload != null) {
                    long downloadDate = eqDownload.getTimestampDate(fileName);
                    DateWrapper inspectionDateWrapper =
                            new DateWrapper(
                                    new Date(downloadDate * 1000),
                                    4,
                                    Locale.getDefault());
                    nodeName = nodeName + " (" + inspectionDateWrapper.toString() + ")";
                }

                String iconUrl = "";
                String iconUrlDisabled = "";

                // Quick checks and full checks use separate icon sets; the disabled icon is the
                // no-breach variant of the matching set.
                if (inspectedDevice.isQuickCheck()) {
                    iconUrl = inspectedDevice.hasBreaches() ? iconHandling.getBreachIconQuick(2, false) : iconHandling.getNoBreachIconQuick(2, false);
                    iconUrlDisabled = iconHandling.getNoBreachIconQuick(2, true);
                } else {
                    iconUrl = inspectedDevice.hasBreaches() ? iconHandling.getBreachIcon(2, false) : iconHandling.getNoBreachIcon(2, false);
                    iconUrlDisabled = iconHandling.getNoBreachIcon(2, true);
                }

                EpsilonMutableTreeNode treeNode =
                        createTreeNode(downloadData, new NodeWrapper(nodeName, inspectedDevice),
                                iconUrl, iconUrlDisabled, inspectedDevice.getFileName(), toolTip, false);
                treeNode.setConditioncyChecker(new FileExistsConditioncyChecker(downloadData.getDownloadFolder() + inspectedDevice.getFileName()));

                try {
                    // Each leaf goes to the index from getInsertionIndex. A failure is printed and
                    // that leaf is skipped while the loop continues.
                    int insertionIndex = getInsertionIndex(secondGroupNode, treeNode);
                    defaultTreeModel.insertNodeInto(treeNode, secondGroupNode, insertionIndex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * @param e Event
     * @return False, this module does not handle events
     */
    public boolean willHandleEvent(KeyToolEvent e) {
        return false;
    }

    /**
     * Creates the grouping panel for a day node.
     *
     * @param treePath Path of the day node
     * @return Panel which can displayed for the current treePath
     */
    private JPanel createInspectionPanel(TreePath treePath) {
        // Path length 3, a day node: the day's date in seconds is passed to the grouping panel's a
        // method together with the selected download.
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        DateWrapper dateWrapper =
                (DateWrapper) ((UserObject) lastNode.getUserObject()).getUserObject();

        long checkDate = dateWrapper.getCalendar().getTimeInMillis() / 1000;

        JPanelBreachContentGrouping jPanelBreachContentGrouping =
                new JPanelBreachContentGrouping(selectedDownload, this, controller,
                        translation, keyToolEventDispatcher);

        return jPanelBreachContentGrouping.a(checkDate);
    }

    /**
     * Creates the grouping panel for an inspection time node.
     *
     * @param treePath Path of the inspection time node
     * @return Panel which can displayed for the current treePath
     */
    private JPanel createDayPanel(TreePath treePath) {
        // Same as createInspectionPanel but for an inspection time node, whose date is passed to
        // if_.
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        DateWrapper dateWrapper =
                (DateWrapper) ((UserObject) lastNode.getUserObject()).getUserObject();

        long checkDate = dateWrapper.getCalendar().getTimeInMillis() / 1000;

        JPanelBreachContentGrouping jPanelBreachContentGrouping =
                new JPanelBreachContentGrouping(selectedDownload, this, controller,
                        translation, keyToolEventDispatcher);

        return jPanelBreachContentGrouping.if_(checkDate);
    }

    /**
     * @return Grouping panel for a drive node
     */
    private JPanel createRootPanel() {
        // Drive node: the grouping panel is built from selectedDownload without a date.
        JPanelBreachContentGrouping jPanelBreachContentGrouping =
                new JPanelBreachContentGrouping(selectedDownload, this, controller,
                        translation, keyToolEventDispatcher);

        return jPanelBreachContentGrouping.a();
    }

    /**
     * Selects the target module and fires the given command to it.
     *
     * @param eventName Command to fire
     * @param data      Selected date for download or date selection commands
     */
    private void fireEvent(String eventName, Object data) {
        // Fires two events for the selected node. The first has command "selectModule" and carries
        // the download, the first relative file name below the selection and the targets the
        // module configuration gives for eventName. The second is built from copyProperties(prop)
        // with its command replaced by eventName. Nothing is fired without a selection.
        Properties prop = new Properties();
        TreePath treePath = tree.getSelectionPath();

        if (treePath != null) {
            DownloadDataIf downloadData = getDownloadData(treePath);
            String fileName = "";

            fileName = getFileName(treePath, false);
            prop.put("command", "selectModule");
            prop.put(DownloadDataIf.class, downloadData);
            prop.put("filename", fileName);
            prop.put("target", module.getTargets(eventName));

            // For these two commands, data has to be a java.util.Date; it is sent in seconds under
            // "selected_date" together with the file's equipment download. Other commands do not
            // read data.
            if (eventName.equals("processDownload") ||
                    eventName.equals("processDateSelection")) { // Download
                prop.put(EquipmentDownload.class, downloadData.getEquipmentDownload(fileName));
                prop.put("selected_date", ((java.util.Date) data).getTime() / 1000);
            }

            keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);

            Properties prop1 = copyProperties(prop);
            prop1.put("command", eventName);
            keyToolEventDispatcher.fireMyEvent(getModuleName(), prop1);
        }
    }

    /**
     * @return HTML text of regulation 561/2006 to be printed with the breaches
     */
    private String getVo561Html() {
        // Builds an HTML page of the regulation text from translated keys: centred chapter and
        // section titles, then one paragraph per key. All text comes from the translation, so its
        // language follows the current locale.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("<html><body>");
        strBuffer.append(
                "<h2 align=\"center\">"
                        + translation.getString("VO561_CHAPTER_II")
                        + "</h2><h3 align=\"center\">");

        strBuffer.append(translation.getString("VO561_TITLE1"));
        strBuffer.append("</h3>");
        strBuffer.append("<font size=\"-2\"><p align=\"center\">");
        strBuffer.append(translation.getString("VO561_TITLE2"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ6_1"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ6_11"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ6_2"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ6_3"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ6_4"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ6_5"));
        strBuffer.append("</p><p align=\"center\">");
        strBuffer.append(translation.getString("VO561_TITLE3"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ7_1"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ7_2"));
        strBuffer.append("</p><p align=\"center\">");
        strBuffer.append(translation.getString("VO561_TITLE4"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_1"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_2"));
        // These two keys share one paragraph, as do the four SATZ8_6 keys below.
        strBuffer.append(translation.getString("VO561_SATZ8_21"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_3"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_4"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_5"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_6"));
        strBuffer.append(translation.getString("VO561_SATZ8_61"));
        strBuffer.append(translation.getString("VO561_SATZ8_62"));
        strBuffer.append(translation.getString("VO561_SATZ8_63"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_7"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_8"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ8_9"));
        strBuffer.append("</p><p align=\"center\">");
        strBuffer.append(translation.getString("VO561_TITLE5"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ9_1"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ9_2"));
        strBuffer.append("</p><p>");
        strBuffer.append(translation.getString("VO561_SATZ9_3"));
        strBuffer.append("</p></body></html>");

        return strBuffer.toString();
    }

    /**
     * Returns the first file below the given node.
     *
     * @param treePath      Path to node
     * @param getFullAdress If true the download folder is prepended
     * @return Filename or empty string
     */
    private String getFileName(TreePath treePath, boolean getFullAdress) {
        // Returns the first name from getFiles, which reads the tree's current selection rather
        // than treePath, so the two have to refer to the same node. With getFullAdress set, the
        // download folder of treePath is put in front; when no files are found the result is "".
        String retVal = "";
        DownloadDataIf downloadData = getDownloadData(treePath);
        ArrayList files = getFiles(downloadData);

        if (files.size() > 0) {
            if (getFullAdress) {
                retVal = downloadData.getDownloadFolder();
            }

            retVal += (String) files.get(0);
        }

        return retVal;
    }

    /**
     * Get or create node using a hashtable.
     *
     * @param downloadData    Download data of the node
     * @param parentNode      Parent node
     * @param grandParentNode Grand parent node
     * @param userObject      User object
     * @param iconUrl         Icon of the node
     * @param fileName        Filename for which the node is needed
     * @param allowsChildren  Should the node allow children
     * @return Node perhaps newly created
     */
    private synchronized DefaultMutableTreeNode getOrCreateNode(DownloadDataIf downloadData, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode grandParentNode, Object userObject, String iconUrl,
                                                                String fileName, boolean allowsChildren) {
        // Looks a grouping node up in groupNodeHashFolder by a key built from download, parent,
        // grandparent and user object, and creates, inserts and caches it when it is missing. If
        // creation throws, the exception is printed and null is returned. Being synchronized, the
        // check-then-create sequence does not interleave with other synchronized methods of this
        // module.
        String key = getKeyForNode(downloadData, parentNode, grandParentNode, userObject);

        DefaultMutableTreeNode groupNode = null;

        if (!isNodeAllreadyExisintg(downloadData, parentNode, grandParentNode, userObject)) {
            // Create node since it does not exist so far
            try {
                groupNode = createTreeNode(downloadData, userObject, iconUrl, iconUrl, fileName, "", allowsChildren);

                int insertionIndex = getInsertionIndex(parentNode, groupNode);
                defaultTreeModel.insertNodeInto(groupNode, parentNode, insertionIndex);
                groupNodeHashFolder.put(key, groupNode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else { // Node already exists
            // The node is read from the cache under the same key, so isNodeAllreadyExisintg and
            // groupNodeHashFolder have to stay consistent.
            groupNode = (DefaultMutableTreeNode) groupNodeHashFolder.get(key);
        }

        return groupNode;
    }

    /**
     * Banner text of the inspected object of a leaf path.
     *
     * @param treePath    Path to a leaf node
     * @param displayTime Append the inspection time
     * @return Banner text
     */
    private String getBannerText(
            TreePath treePath, boolean displayTime) {
        // Reads the InspectedObject from path component 4, so treePath needs at least five nodes,
        // which means a leaf. Card downloads show the first name with the last name in
        // parentheses; mass memory shows VRN / VIN.
        String value = "";
        NodeWrapper nodeWrapper =
                getNodeWrapper(
                        (DefaultMutableTreeNode) treePath.getPathComponent(4));
        InspectedObject inspectedObject = (InspectedObject) nodeWrapper.getTreeObject();

        if (inspectedObject.isCardDownload()) {
            value = inspectedObject.getFirstName();
            String dummy = inspectedObject.getLastName();

            // Last names over 14 characters are split with " - " after the 14th character.
            // Example: 20 characters become the first 14, " - ", and the last 6.
            if (dummy.length() > 14) {
                dummy = dummy.substring(0, 14) + " - " + dummy.substring(14);
            }

            value = value + " (" +
                    dummy + ") ";
        } else { // Display VRN and VIN
            value += inspectedObject.getVrn() + " / " + inspectedObject.getVin();
        }

        long timeStamp = inspectedObject.getInspectionTime();

        // An inspection time of 0 is never appended.
        if (timeStamp != 0 && displayTime) {
            value = value + "   -   " + getDateString(timeStamp, false);
        }

        return value;
    }

    private NodeWrapper getNodeWrapper(DefaultMutableTreeNode treeNode) {
        // Unwraps the tree node's UserObject to the NodeWrapper stored by treeWillExpand.
        return (NodeWrapper) ((UserObject) treeNode.getUserObject()).getUserObject();
    }

    /**
     * Init root node and tree of this module
     */
    private void initTree() {
        // Builds the tree around a new root node. The controller receives both selection and
        // will-expand events, and rows are 30 pixels high.
        root = super.createTreeNode(
                translation.getString("BREACH_ROOT_NODE_NAME"),
                iconHandling.getInfringementEvaluate(2, false),
                true);
        defaultTreeModel = new DefaultTreeModel(root);
        tree = createTree(defaultTreeModel);
        tree.setRowHeight(30);
        tree.setRootVisible(true);

        addCellRendererToTree(tree);
        tree.addTreeSelectionListener(controller);
        tree.addTreeWillExpandListener(controller);
        // Single selection keeps every action tied to one path.
        treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setSelectionModel(treeSelectionModel);

        treeScrollPane = new JScrollPane(tree);
    }

    /**
     * Create the detail panel
     */
    private void buildPanels() {
        // Lays out the main panel as a banner row with no vertical weight above detailPanel, which
        // takes all extra height.
        detailPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        detailPanel.setLayout(new GridBagLayout());

        mainPanel.setBackground(Color.white);
        detailPanel.setBackground(Color.white);

        mainPanel.add(
                getBannerPanel(translation.getString("CALENDAROVERVIEW_MODULENAME")),
                new GridBagConstraints(
                        0,
                        0,
                        1,
                        1,
                        1.0d,
                        0.0d,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0,
                        0));

        mainPanel.add(
                detailPanel,
                new GridBagConstraints(
                        0,
                        1,
                        1,
                        1,
                        1.0d,
                        1.0d,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(2, 4, 2, 4),
                        0,
                        0));

        setBanner("");
    }

    /**
     * Round down to a multiple of offset.
     *
     * @param timeValue Time value
     * @param offset    Interval
     * @return Rounded time value
     */
    private long roundDown(long timeValue, long offset) {
        // Subtracts the remainder, so non-negative values go down to the previous multiple.
        // Example: roundDown(1,641,650,000, 86400) = 1,641,600,000, since the remainder is 50,000.
        // For negative values Java's remainder is negative, so the result moves up toward zero.
        return timeValue - (timeValue % offset);
    }

    /**
     * Updates banner, status and buttons for the selected path.
     *
     * @param treePath Selected path
     */
    private void updateForPath(TreePath treePath) {
        if (treePath == null) {
            return;
        }

        // The switch uses depth, path length minus one. Depth 0 clears the filename and goes home.
        // Depths 1 to 3 clear the filename and enable everything except print and signature check.
        // Depth 4 sets the leaf banner and enables all groups. Depths 1 and 2 also set the banner
        // to the node's name; depth 3 does not.
        int pathCount = treePath.getPathCount();
        String value = "";

        switch (pathCount - 1) {
            // If the root is selected the status fields have to be reset too
            case 0:
                statusLogger.showFilename("");
                home();
                break;

            case 1:
                statusLogger.showFilename("");
                value = treePath.getLastPathComponent().toString();
                enableButtons(true, true, false);
                setBanner(value);

                break;

            case 2:
                statusLogger.showFilename("");
                value = treePath.getLastPathComponent().toString();
                enableButtons(true, true, false);
                setBanner(value);

                break;

            case 3:
                statusLogger.showFilename("");
                value = treePath.getLastPathComponent().toString();
                enableButtons(true, true, false);

                break;

            case 4:
                setBanner(getBannerText(treePath, true));
                enableButtons(true, true, true);

                break;

            default:
                break;
        }

        // The status message is cleared for every depth except a leaf, which keeps the message set
        // during its check.
        if (pathCount - 1 != 4) {
            statusLogger.showMessage(" ", 1);
        }
    }

    /**
     * Select a new download.
     *
     * @param downloadDataIf Download to select
     */
    private void selectDownload(DownloadDataIf downloadDataIf) {
        // loadState is 0 while the check boxes are set from the stored configuration, so the
        // 28-days listener only stores the setting and does not request removal of inspected
        // results. It is set to 1 afterwards so later user changes do. setSelected notifies the
        // item listeners only when the state actually changes.
        loadState = 0;
        selectedDownload = downloadDataIf;
        inspectionConfig = new InspectionConfig(selectedDownload.getDefaultInspectionConfig());
        configData.setProperties(selectedDownload.getProperties());
        ((JCheckBox) actionButtons[12]).setSelected(configData.hasToPrintEUVO561());
        ((JCheckBox) actionButtons[13]).setSelected(configData.hasToCheck28Days());
        loadState = 1;
    }

    /**
     * Replaces the panel in the detail area.
     *
     * @param newPanel Panel to show
     */
    private void showPanel(JPanel newPanel) {
        // The previous panel is removed by reference first, so the detail area holds a single
        // panel in its cell; updateUI refreshes the layout after the swap.
        detailPanel.remove(currentPanel); // Remove existing panel
        detailPanel.add(
                newPanel,
                new GridBagConstraints(
                        0,
                        0,
                        1,
                        1,
                        1.0d,
                        1.0d,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets(2, 4, 2, 4),
                        0,
                        0));
        detailPanel.updateUI();
        // Stored so the next call can remove this panel.
        currentPanel = newPanel;
    }

    /**
     * Checks the selected file for breaches and displays the result.
     *
     * @param treePath Selected treePath
     */
    private synchronized void loadInspection(TreePath treePath) {
        // Runs the breach check for the selected leaf and shows the result. The file on disk gives
        // a full InfrengementPanel, a vanished file gives a summary from stored flags, and a path
        // without a file or any error gives an empty panel. A successful check also fires
        // storeInspectionXml, keeps the check in currentChecking and cardData, and starts a silent
        // signature check the first time a file is shown.
        DownloadDataIf downloadData = getDownloadData(treePath);

        // The full path is used for the disk check and as the signature cache key; the relative
        // name below is the lookup key for the inspected object.
        String fileName = getFileName(treePath, true);
        inspectionConfig = new InspectionConfig(downloadData.getDefaultInspectionConfig());

        try {
            // Both names come from getFiles and therefore from the tree's current selection.
            InspectedObject inspectedObject = downloadData.getInspectedObjectByFilename(getFileName(treePath, false));

            if (fileName.length() > 0) {
                if (new File(fileName).exists()) {

                    try {
                        statusLogger.enableProgressBar(true);
                        statusLogger.setProgressStatus(translation.getString("BREACH_CHECKING_FILE") + " - " + fileName, 5);
                        statusLogger.showFilename(fileName);

                        // Unlike checkInspectionFile, this uses the module's actLocale and its
                        // freshly rebuilt inspectionConfig.
                        currentChecking = BreachCheckingFactory.a(actLocale, fileName, translation, inspectionConfig);

                        if (check28DaysBox.isSelected()) {
                            currentChecking.if_(inspectedObject.getInspectionTime() - SECONDS_28_DAYS);
                        } else {
                            currentChecking.if_(inspectedObject.getInspectionTime() - EU_INSPECTION_LIMIT_SECONDS);
                        }

                        // Evaluate the inspection file
                        currentChecking.do_();

                        // Create a panel containing breach informations
                        long limitation = configData.hasToCheck28Days() ? inspectedObject.getInspectionTime() - SECONDS_28_DAYS : 0;
                        // The panel's limit is the 28-days start only when configData says so,
                        // otherwise 0. configData reflects the stored properties rather than the
                        // check box.
                        infoPanel = new InfrengementPanel(this, translation, currentChecking, limitation);

                        Properties prop = new Properties();
                        prop.put("command", "storeInspectionXml");
                        prop.put(DownloadDataIf.class, downloadData);
                        keyToolEventDispatcher.fireMyEvent("Breach", prop);

                        // Assigned before checkSignature, whose card branch hands this field to
                        // the card signature provider.
                        cardData = currentChecking.char_();

                        // Check signature the first time the file is shown
                        if (signatureProviders.get(fileName) == null) {
                            checkSignature(treePath, currentChecking, false);
                        }
                    } catch (Exception e) {
                        // Any failure during the check leaves an empty panel and prints the trace;
                        // the progress bar is still switched off afterwards.
                        infoPanel = new JPanel();
                        e.printStackTrace();
                    }

                    statusLogger.enableProgressBar(false);
                } else {
                    // Display panel without breach data panel
                    infoPanel = getPanelBreachOverview(inspectedObject);
                }
            } else {
                infoPanel = new JPanel();
            }
        } catch (KeyToolException ex) {
            ex.printStackTrace();
            infoPanel = new JPanel();
        }

        showPanel(infoPanel);
    }

    /**
     * Sorts breach items in descending order.
     *
     * @param col Breach items
     * @return Sorted breach items
     */
    private java.util.Collection sortBreaches(Collection col) {
        // The TreeSet uses the negated compareTo, so iteration yields items in descending
        // compareTo order. Items that compare as equal are kept only once, because a TreeSet
        // treats a comparator result of 0 as a duplicate.
        TreeSet retVal = new TreeSet(
                new Comparator() {
                    public int compareItems(BreachItem o1, BreachItem o2) {
                        return -o1.compareTo(o2);
                    }

                    public int compare(Object x0, Object x1) {
                        return compareItems((BreachItem) x0, (BreachItem) x1);
                    }
                });

        Iterator it = col.iterator();

        while (it.hasNext()) {
            retVal.add(it.next());
        }

        return retVal;
    }

    /**
     * Stores the analysing profiles in the selected download.
     *
     * @param profiles Profiles to store
     */
    private void storeProfiles(Hashtable profiles) {
        // The profiles are set on the download before the event is fired, so the receiver persists
        // the new values. inspectionConfig is rebuilt afterwards for later checks.
        Properties prop = new Properties();
        prop.put("command", "storeBreachConfiguration");
        selectedDownload.setInspectionProfiles(profiles);
        prop.put(DownloadDataIf.class, selectedDownload);
        keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);
        // Recalculate configurations
        inspectionConfig = new InspectionConfig(selectedDownload.getDefaultInspectionConfig());
    }

    /**
     * With this method the selected download does not change. Only a task is fired and the configuration
     * will be updated.
     *
     * @param b              New check box state
     * @param resetInspected Remove stored inspection results too
     */
    private void storeCheck28DaysSetting(boolean b, boolean resetInspected) {
        // The property is taken from the box's current state, not from b. The storeConfiguration
        // event is always fired, and removeInspected is added when the change came from the user.
        // Both go through fireEvent, which fires nothing without a tree selection.
        selectedDownload.setProperty("breach.check.28days", Boolean.toString(check28DaysBox.isSelected()));
        fireEvent("storeConfiguration", selectedDownload);
        if (resetInspected) {
            fireEvent("removeInspected", selectedDownload);
        }
    }

    /**
     * Stores the setting whether regulation 561/2006 is printed.
     */
    private void storePrintSetting(boolean b) {
        // As with the 28-days setting, the box's state is written rather than b. The configuration
        // is only stored while the download still has equipment downloads.
        selectedDownload.setProperty("breach.print.vo561", Boolean.toString(printEuvo561Box.isSelected()));

        // If the download has been deleted the configuration is no longer needed
        if (selectedDownload.getAllEquipmentDownloads().size() > 0) {
            fireEvent("storeConfiguration", selectedDownload);
        }

        // Reselecting reloads configData from the updated properties, so printBreaches sees the
        // new flag, and it resets both boxes with loadState 0.
        selectDownload(selectedDownload);
    }

    /**
     * Creates the day and inspection time grouping nodes for an inspected object.
     *
     * @param downloadData    Download data model
     * @param inspectionDate  UTC
     * @param inspectedDevice InspectionObject
     * @param driveNode       The drive node
     * @param addDummyChild   Add a "..." child to a new inspection time node
     * @return Node which is needed for the leaf node
     */
    protected DefaultMutableTreeNode createInspectionNode(DownloadDataIf downloadData, long inspectionDate, InspectedObject inspectedDevice, DefaultMutableTreeNode driveNode,
                                                          boolean addDummyChild) {
        // Creates or reuses two grouping levels below the drive node: a day node at UTC midnight
        // of inspectionDate, and below it an inspection time node at the exact time, both cached
        // through getOrCreateNode. Example: an inspectionDate of 1,641,650,000 goes under the day
        // 1,641,600,000.
        DefaultMutableTreeNode secondGroupNode = null;
        String iconUrl = IconHandling.getInstance().getBreachGroupingIcon(2, false);

        // The day node is keyed with driveNode as parent and root as grandparent; DateWrapper
        // style 7 formats its label.
        DefaultMutableTreeNode firstGroupNode =
                getOrCreateNode(
                        downloadData, driveNode, root,
                        new DateWrapper(new Date(roundDown(inspectionDate, 86400) * 1000L),
                                7, Locale.getDefault()), iconUrl, inspectedDevice.getFileName(), true);

        // The time node is keyed with the day node and the drive node; DateWrapper style 8 formats
        // its label.
        secondGroupNode =
                getOrCreateNode(
                        downloadData, firstGroupNode, driveNode,
                        new DateWrapper(new Date(inspectionDate * 1000L),
                                8, Locale.getDefault()), iconUrl, inspectedDevice.getFileName(), true);

        // Only a time node without children gets the placeholder, so repeated calls for the same
        // time do not add a second one, and a node that already has leaves is not touched.
        if (secondGroupNode.getChildCount() == 0 && addDummyChild) {
            defaultTreeModel.insertNodeInto(
                new EpsilonMutableTreeNode(new UserObject("...", ""),
                        false /*allowsChildren*/, null /*Icon enabledIcon*/,
                        null /*Icon disabledIcon*/,
                        null /*disabledLeafIcon*/,
                        false /*suppressIcons*/), secondGroupNode, 0);
        }

        return secondGroupNode;
    }

    /**
     * Adds the grouping nodes of an inspected object to the tree.
     *
     * @param downloadData    downloadData
     * @param inspectionDate  UTC
     * @param inspectedObject Inspected object
     * @param driveNode       The drive node
     */
    protected void addInspectionNode(
            DownloadDataIf downloadData,
            long inspectionDate,
            InspectedObject inspectedObject, DefaultMutableTreeNode driveNode) {
        // Always asks for the placeholder, so leaves are built only when the node is expanded.
        createInspectionNode(downloadData, inspectionDate, inspectedObject, driveNode, true);
    }

    /**
     * Creates a tree node with icons and tooltip.
     *
     * @param downloadData    Download data of the node
     * @param userObject      User object
     * @param iconUrl         Icon of the node
     * @param iconDisabledUrl Icon of the disabled node
     * @param fileName        File name of the node
     * @param toolTip         Tooltip
     * @param allowsChildren  Should the node allow children
     * @return New node
     */
    protected EpsilonMutableTreeNode createTreeNode(DownloadDataIf downloadData, Object userObject, String iconUrl, String iconDisabledUrl, String fileName, String toolTip,
                                                    boolean allowsChildren) {
        // icon is passed as both enabledIcon and disabledIcon and iconDisabled as
        // disabledLeafIcon, following the parameter order shown in createInspectionNode. The user
        // object is wrapped together with its icon url.
        ImageIcon icon = iconHandling.getIcon(iconUrl);
        ImageIcon iconDisabled = iconHandling.getIcon(iconDisabledUrl);
        EpsilonMutableTreeNode retVal = new EpsilonMutableTreeNode(new UserObject(userObject, iconUrl), allowsChildren, icon, icon, iconDisabled, false);

        retVal.setToolTip(toolTip);

        return retVal;
    }

    /**
     * Finds a direct child node by its string representation.
     *
     * @param parent Parent node
     * @param name   Name of the child
     * @return Child node
     * @throws NodeNotFoundException if no child has the name
     */
    protected DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode parent, String name) throws NodeNotFoundException {
        // Linear search over the direct children that returns the first one whose toString equals
        // name. An empty parent or no match throws NodeNotFoundException.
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
     * Prints the breaches of the selected inspection, optionally followed by regulation 561/2006.
     */
    protected void printBreaches() {
        // Prints the breaches of the current check in three sections over the full time range,
        // each in descending compareTo order, followed by the regulation text when configured. It
        // needs a selected leaf and a loaded currentChecking. The print job itself is handed to a
        // SwingWorker at the end.
        boolean print561 = configData.hasToPrintEUVO561();
        TreePath treePath = tree.getSelectionPath();
        // The printed node name is the parent of the selection, which for a leaf is its inspection
        // time node.
        String nodeName = ((TreeNode) treePath.getLastPathComponent()).getParent().toString();
        String logoFile = configData.getLogoPath();
        String[] mainHeadLines = {translation.getString("BREACH_PRINT_HEADLINE")};
        String[] subHeadlines = {""};
        String[][] values = getBannerValues();
        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("<HTML>\n<BODY font size=\"-2\">\n");
        String headLine = "";

        // Breaches of the whole time range, grouped by type
        for (int i = 0; i < 3; i++) {
            Collection col;
            // Pass 0 prints daytime driving for card checks and overspeeding otherwise, pass 1
            // events and faults, pass 2 exceptions. The case order is only how the switch is
            // written; the print order follows i.
            switch (i) {
                case 1:
                    // The range 0 to 4294967295, the largest unsigned 32-bit value, covers every
                    // timestamp a 32-bit seconds field can hold.
                    col = currentChecking.for_(0L, 4294967295L);
                    headLine = translation.getString("BREACH_EVENTS_FAULTS");
                    break;
                case 2:
                    col = currentChecking.do__2(0L, 4294967295L);
                    headLine = translation.getString("BREACH_EXCEPTIONS");
                    break;
                default:
                    if (currentChecking.byte_()) {
                        col = currentChecking.if__2(0L, 4294967295L);
                        headLine = translation.getString("BREACH_DAYTIME_DRIVING");
                        break;
                    }
                    col = currentChecking.a(0L, 4294967295L);
                    headLine = translation.getString("BREACH_OVERSPEEDING");
                    break;
            }
            // A section heading is written only when the section has items; the basefont tag is
            // appended either way.
            Iterator itBreach = sortBreaches(col).iterator();
            if (itBreach.hasNext()) {
                strBuffer.append("<H1>");
                strBuffer.append(headLine + "\n\n");
                strBuffer.append("</H1>");
            }
            strBuffer.append("<basefont size=\"-2\">");
            while (itBreach.hasNext()) {
                // Each entry prints a bold line built from the item's date and its do_ and for_
                // values, followed by its if__2 text.
                BreachItem breachItem = (BreachItem) itBreach.next();
                strBuffer.append("<p>");
                strBuffer.append("<font size=\"-2\">");
                strBuffer.append("<b>");
                strBuffer.append(getDateString(breachItem.a(), false));
                strBuffer.append(" - ");
                strBuffer.append(breachItem.do_());
                strBuffer.append(" - " + breachItem.for_() + ":<br></b>");
                strBuffer.append(breachItem.if__2());
                strBuffer.append("<br><br>");
                strBuffer.append("</p>");
            }
        }
        strBuffer.append("</BODY>\n</HTML>\n");
        // The assembled HTML is rendered by a JTextPane set to text/html.
        textPane.setText(strBuffer.toString());

        JTextPane textPane2 = null;
        // The second pane is created only when print561 is set; otherwise BreachPrinting receives
        // null for it.
        if (print561) {
            textPane2 = new JTextPane();
            textPane2.setContentType("text/html");
            textPane2.setText(getVo561Html());
        }

        BreachPrinting breachPrinting = new BreachPrinting(mainHeadLines, nodeName, logoFile, mainHeadLines[0],
                textPane, textPane2);
        // The banner page follows the same configuration rule as the signature print path and uses
        // the rows from getBannerValues.
        if (configData.hasToPrintBannerPage()) {
            breachPrinting.if_(mainHeadLines[0], subHeadlines, true, 2, 2, values);
        }

        SwingWorker aWorker =
                new SwingWorker() {
                    public Object construct() {
                        breachPrinting.if__2();
                        return null;
                    }

                    @Override
                    public void finished() {
                    }
                };

        aWorker.start();
    }

    protected DefaultMutableTreeNode findFileName(DefaultMutableTreeNode parent, DownloadDataIf downloadDataIf,
                                                  String fileName) throws NodeNotFoundException {
        return null;
    }
}
