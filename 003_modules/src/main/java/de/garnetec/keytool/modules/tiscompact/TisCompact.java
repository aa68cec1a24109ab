/*
 * Shows the downloads found on connected drives as a JTree and fills the content area with an
 * overview or a data panel for the selected node. Drive and file notifications build drive,
 * equipment-type and vehicle grouping nodes. Selection and expansion, routed through the
 * TisCompactCtrl controller, reach treeItemSelected and treePathExpanded. These look up a
 * TreeNodeRetrieverInterface by file name and let it build child nodes or a data panel. Events
 * from other modules become selections of a file's activity node for a date, and fireEvent sends
 * the current selection out. Tree rebuilds sit between controller.suppressEvents and resumeEvents.
 */
package de.garnetec.keytool.modules.tiscompact;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;

import de.ixsavio.tools.gui.SwingWorker;
import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.ixsavio.tools.gui.treenode.EpsilonMutableTreeNode;
import de.garnetec.devices.chipcard.annex1b.common.CardFactory;
import de.garnetec.devices.chipcard.annex1b.drivercard.DriverCardData;
import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.exception.CommonChipcardException;
import de.garnetec.devices.digitaltachograph.download.FileDownload;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.exception.NodeNotFoundException;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.contentgrouping.JPanelContentGrouping;
import de.garnetec.keytool.gui.eventhandler.KeyToolEvent;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventListener;
import de.garnetec.keytool.gui.helper.ConfigDataProvider;
import de.garnetec.keytool.gui.helper.Equipment;
import de.garnetec.keytool.gui.helper.FileOperation;
import de.garnetec.keytool.gui.helper.NodeWrapper;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.gui.printing.KeyToolsPrinting;
import de.garnetec.keytool.gui.signaturechecking.AbstractSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.JPanelMassmemorySignatureChecking;
import de.garnetec.keytool.gui.translation.Annex1bValueTranslation;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.DataChangedInformerIf;
import de.garnetec.keytool.managedownloadkey.StoreDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.AbstractDefaultNavigationModule;
import de.garnetec.keytool.modules.ModulManagementIf;
import de.garnetec.keytool.modules.renderer.EquipmentTypeDataWrapper;
import de.garnetec.keytool.modules.renderer.UserObject;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.GlobalTranslation;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.components.TISCompactTreeCellRenderer;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.administration.JPanelConfig;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.common.JPanelNoDataToDisplay;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.FireEventInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.TreeNodeRetrieverInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.GlobalData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.controlcarddownload.ControlCard;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.imexport.Export;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.Massmemory;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.SVASpecific;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.helper.ActivityChangeInfoWrapper;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.helper.ProcessActivityTableValues;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.AbstractDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.GroupDataWrapper;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.KeyExplorerTreeNode;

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
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Diese Klasse ist der erste Anlaufpunkt
 * für die Verarbeitung der TISCompact2 Downloads
 */
public class TisCompact extends AbstractDefaultNavigationModule implements ModulManagementIf, DataChangedInformerIf,
		KeyToolEventListener, FireEventInterface {
	/**
	 * Slots in functionButtons; the constructor fills all 14 slots 0 to 13. enableButtons relies
	 * on their order: it sets slots 0 to 2 from the general flag and every slot from 3 upward from
	 * the file-handling flag, then overrides single slots.
	 */
	public static final int ARCHIVE_BUTTON_INDEX = 4;
	public static final int SIGNATURE_CHECK_BUTTON_INDEX = 2;
	public static final int COPY_BUTTON_INDEX = 5;
	public static final int DELETE_BUTTON_INDEX = 7;
	public static final int EXPORT_BUTTON_INDEX = 1;
	public static final int LABEL_INDEX = 3;
	public static final int DETAILED_SPEED_BUTTON_INDEX = 10;
	public static final int SECOND_LABEL_INDEX = 11;
	public static final int COPY_SETTINGS_BUTTON_INDEX = 12;
	public static final int OPEN_ADVERTISEMENT_BUTTON_INDEX = 13;
	public static final int MOVE_BUTTON_INDEX = 6;
	public static final int PRINT_BUTTON_INDEX = 0;
	public static final int SPACER_INDEX = 8;
	public static final int CARD_NUMBERING_BUTTON_INDEX = 9;

	/**
	 * Action command strings given to createHyperlinkButton together with the controller as
	 * listener, so a press hands exactly this text to the controller; renaming a constant is
	 * harmless, changing its value is not.
	 */
	public static final String EXPORT_COMMAND = "EXPORT";
	public static final String PRINT_COMMAND = "PRINT";
	public static final String COPY_SETTINGS_COMMAND = "COPY_SETTINGS";
	public static final String OPEN_ADVERTISEMENT_COMMAND = "OPEN_ADVERTISMENT";

	private static final String CLASS_NAME = TisCompact.class.getName();

	private static final java.util.logging.Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private static final String MODULE_VERSION = "1.26.3";

	/**
	 * Action command of the detailed-speed button created in the constructor.
	 */
	protected static final String JUMP_DETAILED_SPEED_COMMAND = "JUMP_DETAILED_SPEED_BUTTON";

	protected static final String SWITCH_CARD_NUMBER_GROUPING_COMMAND = "SWITCH_CARDNUMBER_GROUPING";

	/**
	 * Maps a file's path (getFileName(false)) to its retriever once syncSignatureChecking has
	 * handled that file, so the faulty-signature dialog opens at most once per file;
	 * deselectModule does not clear this table.
	 */
	private Hashtable checkedRetrievers = new Hashtable();

	/**
	 * True only while treePathExpanded runs the retriever's buildChildNodes, readable through
	 * getExpanding.
	 */
	private boolean expanding;

	/**
	 * Set by treeItemSelected itself for paths deeper than four components: true by default, false
	 * for a vehicle node at depth five, which gets a grouping overview instead of showDataPanel.
	 * The event handlers also set it around their own selectPath calls.
	 */
	private boolean dataPanelEnabled = true;

	/**
	 * Greater than zero while setCardGroupingState changes the check box in code;
	 * switchCardGrouping returns at once in that state, so syncing the box to the stored setting
	 * never rebuilds the tree. A counter keeps nested updates balanced.
	 */
	private int cardGroupingUpdateDepth = 0;

	/**
	 * Panel produced by the last showDataPanel call; print and export only act while it is
	 * non-null, and deselectModule replaces it with an empty panel.
	 */
	JPanel dataPanel = new JPanel();

	/**
	 * The one panel currently placed in contentHolderPanel; replaceDisplayedPanel removes exactly
	 * this reference before adding its successor, so it must always point at what is shown.
	 */
	JPanel displayedPanel = new JPanel();

	JComponent[] functionButtons;

	/**
	 * Holds the properties of the drive set by setDownloadData and answers card-number grouping,
	 * export path, delimiter, logo path and banner-page questions from them.
	 */
	ConfigDataProvider configDataProvider = new ConfigDataProvider();

	JPanel mainPanel = new JPanel();

	/**
	 * Built by showDataPanel from the selected retriever; print and export read headlines, banner
	 * values and table rows from it, so it is null until a file's data panel has been shown once.
	 */
	AbstractDataProvider dataProvider;

	/**
	 * Drive data last chosen by setDownloadData during treePathExpanded; switchCardGrouping writes
	 * the grouping property into it and stores it.
	 */
	DownloadDataIf downloadData = null;

	boolean initialized = false;

	GlobalData globalData = GlobalData.getInstance();

	/**
	 * Refreshed by newDriveAvailable and removedDrivesAvailable; only handed on to SVASpecific
	 * retrievers.
	 */
	boolean cardLicenseAvailable = false;

	/**
	 * With tisCompactConnected, decides whether type 10 downloads appear at all: they are left out
	 * of tree and overviews only when both flags are false.
	 */
	boolean licenseAvailable = false;

	IconHandling iconHandling = IconHandling.getInstance();

	boolean tisCompactConnected = false;

	/**
	 * Second row of mainPanel holding the single displayed panel, below the banner row.
	 */
	JPanel contentHolderPanel;

	JScrollPane treeScrollPane;

	/**
	 * Set to single selection in initTree, so getSelectionPath is the one selected node that most
	 * methods here work on.
	 */
	DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();

	StatusLoggerIf statusLogger;

	/**
	 * Sits in the CARD_NUMBERING_BUTTON_INDEX slot; its item listener calls switchCardGrouping on
	 * user clicks as well as on setSelected calls from code.
	 */
	final JCheckBox cardNumberingCheckBox = new JCheckBox();

	/**
	 * Registered by initTree as selection, will-expand and expansion listener and passed to every
	 * hyperlink button; its suppressEvents and resumeEvents calls bracket tree rebuilds here.
	 */
	TisCompactCtrl controller;

	TranslationInterface globalTranslation;

	/**
	 * Builds layout, controller, tree and function buttons in an order where each step needs the
	 * one before, then disables every button except the advertisement link until a selection
	 * arrives.
	 */
	public TisCompact(final Translation atranslation, final StatusLoggerIf statusLoggerif, final Module amodule,
			final JFrame iTachoMainframe, final KeyToolEventDispatcherInterface akeyToolDispatcher,
			final LicenseIf licenseif) {
		super(atranslation, amodule, iTachoMainframe, akeyToolDispatcher, licenseif);

		LOGGER.entering(CLASS_NAME, "TisCompact");

		this.statusLogger = statusLoggerif;
		this.globalTranslation = GlobalTranslation.getInstance();
		// The layout must exist before FileOperation is given mainPanel as its parent component.
		this.initLayout();

		// The controller is created before initTree and the buttons, because both register it as
		// listener and a missing one would leave the tree and buttons without handlers.
		this.controller = new TisCompactCtrl(this);
		this.fileOperation = new FileOperation(this.mainPanel,

				atranslation);

		this.initTree();

		// Array size matches the fourteen index constants; every slot is filled below before
		// getAdditionalFunctionButtons or enableButtons touches it.
		this.functionButtons = new JComponent[14];
		this.functionButtons[TisCompact.PRINT_BUTTON_INDEX] = this.createHyperlinkButton(
				atranslation.getString("TISCOMPACT_II_PRINT"),
				this.iconHandling.getFunctionPrint(2, false), this.controller,
				TisCompact.PRINT_COMMAND);

		this.functionButtons[TisCompact.EXPORT_BUTTON_INDEX] = this
				.createHyperlinkButton(atranslation.getString("TISCOMPACT_II_EXPORT"),
						this.iconHandling.getFunctionExport(2, false), this.controller,
						TisCompact.EXPORT_COMMAND);

		this.functionButtons[TisCompact.SIGNATURE_CHECK_BUTTON_INDEX] = this
				.createHyperlinkButton(atranslation.getString("TISCOMPACT_II_SIGNATURE_CHECK"),
						this.iconHandling.getSignatureUnknown(2, false), this.controller,
						"SIGNATURE_CHECKING");

		// Blank labels in the LABEL, SPACER and SECOND_LABEL slots only space out the button row;
		// getAdditionalFunctionButtons skips them when it refreshes texts.
		this.functionButtons[TisCompact.LABEL_INDEX] = new JLabel(" ");

		this.functionButtons[TisCompact.ARCHIVE_BUTTON_INDEX] = this.createHyperlinkButton(
				atranslation.getString("CALENDAROVERVIEW_ARCHIVE"),
				this.iconHandling.getCalendarArchive(2, false), this.controller,
				"ARCHIVE");

		this.functionButtons[TisCompact.COPY_BUTTON_INDEX] = this.createHyperlinkButton(
				atranslation.getString("CALENDAROVERVIEW_COPY"),
				this.iconHandling.getCalendarCopy(2, false), this.controller,
				"COPY");

		this.functionButtons[TisCompact.MOVE_BUTTON_INDEX] = this.createHyperlinkButton(
				atranslation.getString("CALENDAROVERVIEW_MOVE"),
				this.iconHandling.getCalendarMove(2, false), this.controller,
				"MOVE");

		this.functionButtons[TisCompact.DELETE_BUTTON_INDEX] = this.createHyperlinkButton(
				atranslation.getString("CALENDAROVERVIEW_DELETE"),
				this.iconHandling.getCalendarDelete(2, false), this.controller,
				"DELETE");

		this.functionButtons[TisCompact.SPACER_INDEX] = new JLabel(" ");
		this.functionButtons[TisCompact.SECOND_LABEL_INDEX] = new JLabel(" ");

		this.functionButtons[TisCompact.COPY_SETTINGS_BUTTON_INDEX] = this
				.createHyperlinkButton(atranslation.getString("TIS_COMPACT_COPY_SETTINGS"),
						this.iconHandling.getFunctionArchive(2, false), this.controller,
						TisCompact.COPY_SETTINGS_COMMAND);

		this.functionButtons[TisCompact.OPEN_ADVERTISEMENT_BUTTON_INDEX] = this
				.createHyperlinkButton(atranslation.getString("TIS_COMPACT_OPEN_ADVERTISMENT"),
						this.iconHandling.getTisWebLogon(2, false), this.controller,
						TisCompact.OPEN_ADVERTISEMENT_COMMAND);

		this.cardNumberingCheckBox.setText(atranslation.getString("TISCOMPACT_II_OPTION_CARD_NUMBERING"));
		this.cardNumberingCheckBox.setOpaque(false);
		// itemStateChanged fires on every selection change, including setSelected from
		// setCardGroupingState, which is why switchCardGrouping checks cardGroupingUpdateDepth
		// first.
		this.cardNumberingCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				TisCompact.this.switchCardGrouping(TisCompact.this.cardNumberingCheckBox.isSelected());
			}
		});

		this.functionButtons[TisCompact.CARD_NUMBERING_BUTTON_INDEX] = this.cardNumberingCheckBox;

		this.functionButtons[TisCompact.DETAILED_SPEED_BUTTON_INDEX] = this.createHyperlinkButton(
				atranslation.getString("TISCOMPACT_II_JUMP_DETAILED_SPEED_BUTTON"),
				this.iconHandling.getDetailedSpeed(2, false), this.controller,
				TisCompact.JUMP_DETAILED_SPEED_COMMAND);

		// Every slot except the advertisement link starts disabled; the first enableButtons call
		// also resets slot 13, as its loop runs from 3 to the end of the array.
		this.functionButtons[TisCompact.PRINT_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.EXPORT_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.SIGNATURE_CHECK_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.LABEL_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.ARCHIVE_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.COPY_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.MOVE_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.DELETE_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.SPACER_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.CARD_NUMBERING_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.DETAILED_SPEED_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.SECOND_LABEL_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.COPY_SETTINGS_BUTTON_INDEX].setEnabled(false);
		this.functionButtons[TisCompact.OPEN_ADVERTISEMENT_BUTTON_INDEX].setEnabled(true);

		LOGGER.exiting(CLASS_NAME, "TisCompact");
	}

	/**
	 * Expands a node's children through the base class while controller events are suppressed, so
	 * the selection listener does not react to the partly built subtree. For a selection whose
	 * node has exactly one child, the path is rebuilt from defaultTreeModel with getPathToRoot.
	 * Whether deleted files get nodes comes from the drive property
	 * keytool.common.displaydeletedfiles: missing means "TRUE", and Boolean.parseBoolean turns any
	 * value other than a case-insensitive "true" into false.
	 */
	public synchronized void buildChildnodes(final TreePath path, final boolean forSelection) {
		LOGGER.entering(CLASS_NAME, "buildChildNodes");

		this.controller.suppressEvents();

		TreePath myPath = path;

		if (forSelection) {
			final TreeNode node = (TreeNode) path.getLastPathComponent();
			if (node.getChildCount() == 1) {
				myPath = new TreePath(this.defaultTreeModel.getPathToRoot(node));
			}
		}
		super.buildChildnodes(myPath, Boolean.parseBoolean(this.getDownloadData(myPath).getProperty("keytool.common.displaydeletedfiles", "TRUE")));

		this.controller.resumeEvents();
		LOGGER.exiting(CLASS_NAME, "buildChildNodes");
	}

	/**
	 * Checks the signature of a downloaded file. The file is chosen by the currently selected treenode.
	 *
	 */
	public void checkSignature() {
		// Works on the current single selection; all retriever lookup and dialog building is in
		// checkSignature(TreePath).
		LOGGER.entering(CLASS_NAME, "checkSignature");

		this.checkSignature(this.tree.getSelectionPath());

		LOGGER.exiting(CLASS_NAME, "checkSignature");
	}

	/**
	 * Checks the signature of a downloaded file.
	 *
	 * @param path
	 *            the treePath to the chosen downloaded file.
	 *
	 */
	public void checkSignature(final TreePath path) {
		// Opens a StandardDialog whose banner, button and content panels come from the retriever
		// of the path: its signature data provider supplies the content panel and print values,
		// its icon URL the banner image. OK closes the dialog with OK_OPTION as result; Print
		// prints the check result in the background.
		LOGGER.entering(CLASS_NAME, "checkSignature");

		final TreeNodeRetrieverInterface tnre = this.getRetrieverForPath(path);
		String fileName;
		if (tnre != null) {
			fileName = tnre.getDisplayName(true);
		} else {
			fileName = "";
		}

		final AbstractSignatureCheckDataProvider dataProvider = tnre.getSignatureCheckDataProvider();
		final JPanel contentPanel = dataProvider.getDataPanel();

		final String iconUrl = tnre.getIconUrl();
		final String title = this.translation.getString("TISCOMPACT_II_SIGNATURE_CHECK_TITLE");
		final String message = this.translation.getString("TISCOMPACT_II_SIGNATURE_CHECK_MSG");

		final TisCompact tisCompact = this;
		// StandardDialog calls these three factory methods while building itself; the anonymous
		// subclass captures title, message, icon URL, contentPanel and dataProvider from this
		// method.
		final StandardDialog dialog = new StandardDialog() {

			public JComponent createBannerPanel() {
				final BannerPanel banner = new BannerPanel(title, message, JideIconsFactory.getImageIcon(iconUrl));
				banner.setBorder(BorderFactory.createEmptyBorder(10, // top
						10, // left
						10, // bottom
						10)); // right
				return banner;
			}

			public ButtonPanel createButtonPanel() {
				final ButtonPanel buttonPanel = new ButtonPanel();

				final JButton buttonOK = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
				buttonOK.setAction(new AbstractAction("OK") {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(final ActionEvent e) {
						setDialogResult(JOptionPane.OK_OPTION);
						setVisible(false);
					}
				});

				final JButton buttonPrint = new JButton(TisCompact.this.translation.getString("TISCOMPACT_II_PRINT"));
				buttonPrint.setAction(new AbstractAction(TisCompact.this.translation.getString("TISCOMPACT_II_PRINT")) {
					private static final long serialVersionUID = 2L;

					@Override
					public void actionPerformed(final ActionEvent e) {
						final String logoFile = TisCompact.this.configDataProvider.getLogoPath();
						final String[] mainHeadLines = dataProvider.getMainHeadlines();
						final String[] subHeadlines = dataProvider.getSubHeadlines();
						final String[][] values = dataProvider.getBannerValues();
						JTextPane textPane = null;
						// Only the mass-memory signature panel exposes a text pane; for other
						// content panels null is handed to KeyToolsPrinting.
						if (contentPanel instanceof JPanelMassmemorySignatureChecking) {
							textPane = ((JPanelMassmemorySignatureChecking) contentPanel).getTextPane();
						}

						final KeyToolsPrinting tachoPrinting = new KeyToolsPrinting(dataProvider.createTableValues(
								true, false), contentPanel, mainHeadLines, fileName, logoFile, dataProvider
								.getMainHeadline(), textPane);

						// Banner page uses the first main headline, so getMainHeadlines must
						// return at least one entry when the configuration asks for a banner page.
						if (TisCompact.this.configDataProvider.hasToPrintBannerPage()) {
							tachoPrinting.createBanner(mainHeadLines[0], subHeadlines, true, 2, 2, values);
						}

						// Printing runs in construct() on a SwingWorker thread so the dialog stays
						// responsive; finished() has nothing to do.
						final SwingWorker aWorker = new SwingWorker() {
							public Object construct() {
								tachoPrinting.print();
								return null;
							}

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

				// Enter in the dialog triggers OK through both the root pane default button and
				// the StandardDialog default action.
				this.getRootPane().setDefaultButton(buttonOK);
				this.setDefaultAction(buttonOK.getAction());
				return buttonPanel;
			}

			public JComponent createContentPanel() {
				// Preferred size 550 by 430 gives pack() a fixed size for the content area
				// whatever the provider's panel would ask for.
				contentPanel.setPreferredSize(new Dimension(550, 430));
				return contentPanel;
			}
		};

		dialog.pack();
		dialog.setLocationRelativeTo(contentPanel);
		dialog.setVisible(true);

		LOGGER.exiting(CLASS_NAME, "checkSignature");
	}

	/**
	 * This method will be called if a button on the content panel was pressed.
	 *
	 * @param cmd
	 *            the command to process.
	 */
	public void contentButtonPressed(final String cmd) {
		// Handles commands from the overview panels built by displayContentGrouping and
		// displayDownloadTypeGrouping. A command containing DELETE_ is split at tabs: the first
		// two tokens are skipped, the third is "VRN / VIN", the fourth the numeric equipment type.
		// Any other command is a tab-separated chain of node names from the root that ends in the
		// node to select.
		LOGGER.entering(CLASS_NAME, "contentButtonPressed");

		if (cmd.indexOf("DELETE_") != -1) {
			final StringTokenizer strTokenizer = new StringTokenizer(cmd, "\t");
			strTokenizer.nextElement(); // Loeschen
			strTokenizer.nextElement(); // Gruppierungsname
			final String vinVrn = ((String) strTokenizer.nextElement()).trim(); // Vin\Vrn
			final String strEqType = ((String) strTokenizer.nextElement()).trim(); // EQType

			String vin = "";
			String vrn = "";
			final DownloadDataIf downloadData = this.getDownloadData(this.tree.getSelectionPath());
			final int equipmentType = Integer.parseInt(strEqType);

			// Splits at the last slash and trims: "AB 12 / XYZ123" gives vrn "AB 12" and vin
			// "XYZ123"; text without a slash makes substring(0, -1) throw
			// StringIndexOutOfBoundsException.
			vrn = vinVrn.substring(0, vinVrn.lastIndexOf("/")).trim();
			vin = vinVrn.substring(vinVrn.lastIndexOf('/') + 1).trim();

			this.deleteEquipmentDownload(downloadData, vin, vrn, equipmentType);
		} else {
			int lastPos = 0;
			int indexOfTab = cmd.indexOf('\t');
			TreeNode parentNode = this.root;
			String nodeName = "";

			// Walks one level per segment ending in a tab, looking each name up among the current
			// node's children; an unknown name makes parentNode null and ends the walk with
			// nothing selected.
			while (indexOfTab != -1 && parentNode != null) {
				nodeName = cmd.substring(lastPos, indexOfTab);
				parentNode = this.getNodeByName(nodeName, parentNode);
				lastPos = indexOfTab + 1;
				indexOfTab = cmd.indexOf('\t', lastPos);
			}
			// Children are built before the last segment is looked up, because nodes below a
			// grouping node may not exist yet. Example "Drive\tType\tAB 12 / XYZ" finds Drive,
			// then Type, builds Type's children and finds "AB 12 / XYZ"; a command without a tab
			// builds the root's children and looks the whole text up there.
			if (parentNode != null && lastPos < cmd.length()) {
				final TreePath parentPath = new TreePath(this.defaultTreeModel.getPathToRoot(parentNode));
				this.buildChildnodes(parentPath, false);

				nodeName = cmd.substring(lastPos);
				parentNode = this.getNodeByName(nodeName, parentNode);
			}

			// Selecting the found node hands control to the tree selection listener, which shows
			// the matching panel.
			if (parentNode != null) {
				final TreePath selectedPath = new TreePath(this.defaultTreeModel.getPathToRoot(parentNode));
				this.tree.setSelectionPath(selectedPath);
				this.tree.scrollPathToVisible(selectedPath);
			}
		}
		LOGGER.exiting(CLASS_NAME, "contentButtonPressed");
	}

	/**
	 * a module can be deactivated.
	 *
	 */
	@Override
	public void deselectModule() {
		// Empties the tree and the base class's drive and grouping caches while events are
		// suppressed; clearSuppression afterwards resets the controller's suppression state so a
		// later activation starts clean.
		LOGGER.entering(CLASS_NAME, "deselectModule");
		this.controller.suppressEvents();
		super.deselectModule();
		this.statusLogger.showFilename("");

		this.removeChilds(this.root, this.defaultTreeModel);
		this.dataPanel = new JPanel();
		this.groupNodeHashFolder.clear();
		this.driveNodes.clear();

		this.controller.resumeEvents();
		this.controller.clearSuppression();
		this.statusLogger.showFilename("");
		LOGGER.exiting(CLASS_NAME, "deselectModule");
	}

	/**
	 * builds the tree for the passed path.
	 *
	 * @param path
	 */
	public void displayContentGrouping(final TreePath path) {
		// Builds the overview for a drive node: one collapsible pane per equipment type, in the
		// order of EQUIPMENT_DL_ORDER, each listing every vehicle or card once. Each entry carries
		// the node-path command that contentButtonPressed later walks, plus a delete command. Type
		// 10 is left out entirely when neither licence nor device connection is present.
		LOGGER.entering(TisCompact.CLASS_NAME, "displayContentGrouping", path);
		final int[] EQUIPMENT_DL_ORDER = { 6, 1, 2, 3, 4, 10 };

		final DownloadDataIf downloadData = this.getDownloadData(path);
		JPanel panelContentGrouping = new JPanelContentGrouping();

		panelContentGrouping.setLayout(new GridBagLayout());
		panelContentGrouping.setOpaque(false);

		CalendarContentGroupingData calendarContentGroupingData;

		int equipmentType;
		String actionCmd = "";
		String actionCmdDel = "";
		Equipment vehicle;
		String nodeName;
		int i, addedContent;
		boolean displayDeletedFiles;

		displayDeletedFiles = Boolean.parseBoolean(downloadData.getProperty("keytool.common.displaydeletedfiles",
				"TRUE"));

		i = 0;
		addedContent = 0;
		// Order of panes on screen follows this array, not the numeric type values; unlicensed
		// type 10 is skipped by the condition below.
		for (i = 0; i < EQUIPMENT_DL_ORDER.length; i++) {
			if (!(!this.licenseAvailable && !this.tisCompactConnected && EQUIPMENT_DL_ORDER[i] == 10)) {
				// go through the found equipment downloads
				equipmentType = EQUIPMENT_DL_ORDER[i];
				// Component 1 is the drive node, whose name becomes the first segment of each
				// action command so contentButtonPressed can start its walk at the root.
				final String baseName = path.getPathComponent(1).toString();
				nodeName = this.getNodeName(equipmentType);
				// use this nodeName as the title for the display panels

				calendarContentGroupingData = new CalendarContentGroupingData(nodeName, i > 1, nodeName, true);

				final Hashtable vehicles = new Hashtable();
				// get all downloads of the actual equipment type
				final Collection col = downloadData.getEquipmentDownloadByType(equipmentType);
				final Iterator itEquipmentDl = col.iterator();
				while (itEquipmentDl.hasNext()) {
					final EquipmentDownload equipmentDownload = (EquipmentDownload) itEquipmentDl.next();

					// A download counts as present as soon as one of its files exists in the
					// download folder; fileName keeps the last name tried and feeds the
					// quick-check lookup below.
					final Enumeration fileNames = equipmentDownload.getFileNames(downloadData);
					boolean found = false;
					String fileName = "";
					while (!found && fileNames.hasMoreElements()) {
						fileName = (String) fileNames.nextElement();
						File file;
						file = new File(downloadData.getDownloadFolder() + fileName);
						found = file.exists();
						file = null;
					}

					// With deleted files hidden, a download whose files are all gone gets no
					// entry.
					if (!found && !displayDeletedFiles) {
						continue;
					}

					// Lookup key "VRN / VIN"; for downloads with similar downloads the VIN is cut
					// to 14 characters, e.g. "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJKLMN". Entries
					// are stored under toString() or toShortString(), and a later download found
					// under an existing key adds no new entry.
					String search = equipmentDownload.getVrn() + " / " + equipmentDownload.getVin();
					if (!equipmentDownload.getSimilarDownloads().isEmpty() && equipmentDownload.getVin().length() > 14) {
						search = equipmentDownload.getVrn() + " / " + equipmentDownload.getVin().substring(0, 14);
					}
					Equipment equip = (Equipment) vehicles.get(search);

					if (equip == null) {
						boolean isQuickCheck = false;
						// Quick-check state matters only for types 6 and 1; lookup failures are
						// printed and leave the icon in its normal state.
						if (equipmentType == 6 || equipmentType == 1) {
							try {
								isQuickCheck = downloadData.getInspectedObjectByFilename(fileName).isQuickCheck();
							} catch (final KeyToolException kte) {
								kte.printStackTrace();
							} catch (final Exception e2) {
								System.err.println("displayContentGrouping exeption " + fileName);
								e2.printStackTrace();
							}
						}
						final String iconUrlNormal = this.getIconUrl(equipmentType, 2, false, isQuickCheck);
						// add single vehicles
						vehicle = new Equipment(equipmentDownload.getVin(), equipmentDownload.getVrn(), equipmentType);

						if (equipmentDownload.getSimilarDownloads().isEmpty()) {
							vehicles.put(vehicle.toString(), vehicle);
						} else {
							vehicles.put(vehicle.toShortString(), vehicle);
						}

						final EquipmentDownload eqDownload = downloadData.getEquipmentDownload(
								equipmentDownload.getVin(), equipmentDownload.getVrn(), equipmentType);

						// Type 1 downloads with similar downloads sit under an extra node "VRN /
						// first 14 VIN characters", so their command names that node instead of
						// the full vehicle text.
						if (equipmentType == 1 && eqDownload.getSimilarDownloads().size() > 0) {
							String midName = vehicle.getVin();
							if (midName.length() > 14) {
								midName = midName.substring(0, 14);
							}
							midName = vehicle.getVrn() + " / " + midName;

							// ...using a short form of the VIN
							// Prepare the action command for this node
							actionCmd = baseName + "\t" + nodeName + "\t" + midName;
							actionCmdDel = baseName + "\t" + nodeName + "\t" + midName + "\t" + equipmentType + "\t"
									+ vehicle.getVin();
						} else {
							actionCmd = baseName + "\t" + nodeName + "\t" + vehicle.toString();
							actionCmdDel = baseName + "\t" + nodeName + "\t" + vehicle.toString() + "\t" + equipmentType
									+ "\t" + vehicle.getVin();
						}

						// Type 6 entries are identified by the full VIN, all other types by the
						// VIN cut to 14 characters.
						if (equipmentType != 6 && (!(equipmentType == 10 && !this.licenseAvailable
								&& !this.tisCompactConnected))) {
							String dummy = vehicle.getVin();
							if (dummy.length() > 14) {
								dummy = dummy.substring(0, 14);
							}
							calendarContentGroupingData.addData(vehicle.toString(), iconUrlNormal, actionCmd,
									actionCmdDel, dummy, this.controller);
						} else {
							calendarContentGroupingData.addData(vehicle.toString(), iconUrlNormal, actionCmd,
									actionCmdDel, vehicle.getVin(), this.controller);
						}
					}
				}

				// add all created collection panels to the content pane
				if (calendarContentGroupingData.getNoContentData() > 0) {
					// addedContent counts only panes actually added, so the first two non-empty
					// types open expanded and the rest start collapsed, even when earlier types
					// had no entries.
					calendarContentGroupingData.setCollapsed(addedContent >= 2); // optional - collapse the pane

					((JPanelContentGrouping) panelContentGrouping).addCollapsiblePane(calendarContentGroupingData);
					addedContent++;
				}
			}
		}

		// No pane at all replaces the grouping panel with the empty-archive placeholder, also for
		// drives that are not archive folders.
		if (((JPanelContentGrouping) panelContentGrouping).getNoOfCollapsiblePanes() == 0) {
			panelContentGrouping = new JPanelNoDataToDisplay(this.translation, "KEYTOOLS_EMPTY_ARCHIVE_TITLE",
					"KEYTOOLS_EMPTY_ARCHIVE_MESSAGE");
		}
		this.replaceDisplayedPanel(panelContentGrouping);
		LOGGER.exiting(TisCompact.CLASS_NAME, "displayContentGrouping");
	}

	/**
	 * builds the default headline for the selected path. The default is type.
	 *
	 * @param path
	 */
	public void displayDownloadTypeGrouping(final TreePath path) {
		// Builds the overview for a type or vehicle node: one pane per vehicle text, each listing
		// every download file by its timestamp with an icon for existing, archived or missing
		// state. Panes are kept in a TreeMap so they appear sorted by vehicle text, and files of
		// several downloads with the same text end up in one pane.
		LOGGER.entering(TisCompact.CLASS_NAME, "displayDownloadTypeGrouping", path);

		final DownloadDataIf downloadData = this.getDownloadData(path);

		final int equipmentType = this.getEquipmentType(path);

		JPanel panelContentGrouping = new JPanelContentGrouping();

		panelContentGrouping.setLayout(new GridBagLayout());
		panelContentGrouping.setOpaque(false);

		final Collection coll = this.getDownloadEquipment(path, equipmentType);

		final Iterator it = coll.iterator();
		// Drive name and type node name, tab-separated; every file command extends this prefix
		// down to the date node that contentButtonPressed will select.
		final String parentNodeName = path.getPathComponent(1).toString() + "\t" + this.getNodeName(equipmentType);

		CalendarContentGroupingData calendarContentGroupingData;
		EquipmentDownload equipmentDownload;
		Equipment vehicle;

		String actionCmd = "";
		String actionCmdDel = "";

		int i;
		i = 0;

		final TreeMap groupingPanels = new TreeMap();

		String iconUrl;

		while (it.hasNext()) {
			equipmentDownload = (EquipmentDownload) it.next();
			vehicle = new Equipment(equipmentDownload.getVin(), equipmentDownload.getVrn(), equipmentType);

			String title = "";
			String identifier = "";
			boolean hasSimilar = false;

			if (equipmentType == 1) {
				final EquipmentDownload eqDownload = downloadData.getEquipmentDownload(equipmentDownload.getVin(),
						equipmentDownload.getVrn(), equipmentType);

				if (!eqDownload.getSimilarDownloads().isEmpty()) {
					hasSimilar = true;
				}
			}

			if (equipmentType != 6 && (!(equipmentType == 10 && !this.licenseAvailable && !this.tisCompactConnected))) {
				title = vehicle.toString();
				identifier = vehicle.toString();
			} else {
				title = vehicle.toString();
				identifier = vehicle.toString();
			}

			final Enumeration fileNames = equipmentDownload.getFileNames(downloadData);
			String fileName = "";

			boolean exists;
			boolean archived;
			String archivePath;
			String archivedName;

			File file;

			// Reusing a stored pane merges all downloads whose vehicle text is equal into the same
			// pane.
			if (groupingPanels.containsKey(identifier)) {
				calendarContentGroupingData = (CalendarContentGroupingData) groupingPanels.get(identifier);
			} else {
				calendarContentGroupingData = new CalendarContentGroupingData(title, true, identifier, false);
			}

			while (fileNames.hasMoreElements()) {
				fileName = (String) fileNames.nextElement();
				file = new File(downloadData.getDownloadFolder() + fileName);
				exists = file.exists();

				archived = false;
				archivePath = downloadData.getArchiveFolder();
				archivedName = downloadData.getArchiveFolder() + File.separator + fileName;
				file = new File(archivedName);
				// Counts as archived when the archive folder path contains the file name or a copy
				// exists under the archive folder. Icon: existing and archived uses state 1,
				// existing and not archived state 0, missing state 1 with the disabled flag set.
				if (archivePath.indexOf(fileName) != -1 || file.exists()) {
					archived = true;
				}

				boolean isQuickCheck = false;
				if (equipmentType == 6 || equipmentType == 1) {
					try {
						isQuickCheck = downloadData.getInspectedObjectByFilename(fileName).isQuickCheck();
					} catch (final KeyToolException kte) {
						kte.printStackTrace();
					} catch (final Exception e2) {
						System.err.println("displayDownloadTypeGrouping exeption " + fileName);
						e2.printStackTrace();
					}
				}

				if (exists) {
					if (archived) {
						iconUrl = this.getIconUrl(equipmentType, 1, false, isQuickCheck);
					} else {
						iconUrl = this.getIconUrl(equipmentType, 0, false, isQuickCheck);
					}
				} else {
					iconUrl = this.getIconUrl(equipmentType, 1, true, isQuickCheck);
				}

				// Timestamps are seconds; times 1000L gives milliseconds, e.g. 86400 becomes
				// 86400000. The long literal keeps the product from overflowing int arithmetic.
				final Date date = new Date(equipmentDownload.getTimestampDate(fileName) * 1000L);

				// The wrapper's text is the last command segment, so contentButtonPressed looks
				// for a child node with exactly this text.
				final DateWrapper dateWrapper = new DateWrapper(date, 8, this.actLocale);

				final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());

				cal.setTimeInMillis(equipmentDownload.getTimestampDate(fileName) * 1000L);

				final EquipmentDownload eqDownload = downloadData.getEquipmentDownload(equipmentDownload.getVin(),
						equipmentDownload.getVrn(), equipmentType);

				// Same short-VIN intermediate node as in displayContentGrouping, inserted between
				// type and vehicle in the command.
				if (equipmentType == 1 && eqDownload.getSimilarDownloads().size() > 0) {
					String midName = vehicle.getVin();
					if (midName.length() > 14) {
						midName = midName.substring(0, 14);
					}
					midName = vehicle.getVrn() + " / " + midName;

					// ...using a short form of the VIN
					// Prepare the action command for this node
					actionCmd = parentNodeName + "\t" + midName + "\t" + vehicle.toString() + "\t"
							+ dateWrapper.toString();
					actionCmdDel = parentNodeName + "\t" + midName + "\t" + vehicle.toString() + "\t" + equipmentType;
				} else {
					actionCmd = parentNodeName + "\t" + vehicle.toString() + "\t" + dateWrapper.toString();
					actionCmdDel = parentNodeName + "\t" + vehicle.toString() + "\t" + equipmentType;
				}
				String dummy = vehicle.getVin();
				if (equipmentType != 6 && (!(equipmentType == 10 && !this.licenseAvailable && !this.tisCompactConnected))) {
					if (dummy.length() > 14) {
						dummy = dummy.substring(0, 14);
					}
				}
				calendarContentGroupingData.addData(dateWrapper, iconUrl, actionCmd, actionCmdDel, dummy,
						this.controller);

			}
			// A vehicle whose download listed no files gets no pane.
			if (calendarContentGroupingData.getNoContentData() > 0) {
				groupingPanels.put(identifier, calendarContentGroupingData);
			}
		}

		final Iterator itGroupingPanels = groupingPanels.keySet().iterator();

		i = 0;
		while (itGroupingPanels.hasNext()) {
			final String ident = (String) itGroupingPanels.next();
			calendarContentGroupingData = (CalendarContentGroupingData) groupingPanels.get(ident);

			// First two panes in sorted order open expanded, the others start collapsed.
			calendarContentGroupingData.setCollapsed(i > 1); // optional - collapse the pane

			((JPanelContentGrouping) panelContentGrouping).addCollapsiblePane(calendarContentGroupingData);
			i++;
		}

		if (groupingPanels.size() == 0) {
			panelContentGrouping = new JPanelNoDataToDisplay(this.translation, "KEYTOOLS_EMPTY_ARCHIVE_TITLE",
					"KEYTOOLS_EMPTY_ARCHIVE_MESSAGE");
		}

		this.replaceDisplayedPanel(panelContentGrouping);
		LOGGER.exiting(TisCompact.CLASS_NAME, "displayDownloadTypeGrouping");
	}

	/**
	 * Uses one value for the general, file-handling and signature-check flags.
	 */
	public void enableButtons(final boolean buttonEnabled) {
		LOGGER.entering(CLASS_NAME, "enableButtons");
		this.enableButtons(buttonEnabled, buttonEnabled, buttonEnabled);
		LOGGER.exiting(CLASS_NAME, "enableButtons");
	}

	/**
	 * Sets blanket states first and single-button overrides afterwards; swapping the order would
	 * let the loops wipe the overrides. Archive needs a selected drive that is neither archive
	 * folder nor SD card; card grouping needs a type 6 selection and the signature flag.
	 * Detailed-speed jump needs a type 6 path of five or more components whose retriever reports
	 * detailed speed.
	 */
	public void enableButtons(final boolean buttonEnabled, final boolean buttonEnabledFilehandling,
			final boolean butonEnableSignatureCheck) {
		LOGGER.entering(CLASS_NAME, "enableButtons");

		boolean enableArchive = false;
		boolean enableDetSpeedJump = false;
		boolean enableCardNumberGrouping = false;

		if (this.tree.getSelectionPath() != null) {
			final DownloadDataIf downloadData = this.getDownloadData(this.tree.getSelectionPath());
			enableArchive = !downloadData.isArchiveFolder() && !downloadData.isSDCard();
			final int equipmentType = this.getEquipmentType(this.tree.getSelectionPath());
			enableCardNumberGrouping = equipmentType == 6;
		}

		for (int i = 0; i < 3; i++) {
			this.functionButtons[i].setEnabled(buttonEnabled);
		}
		this.functionButtons[TisCompact.COPY_SETTINGS_BUTTON_INDEX].setEnabled(buttonEnabled);
		this.functionButtons[TisCompact.SECOND_LABEL_INDEX].setEnabled(buttonEnabled);

		// Covers slots 3 to 13, so every file-handling button, both labels, the spacer and the
		// advertisement link follow buttonEnabledFilehandling until the overrides below.
		for (int i = 3; i < this.functionButtons.length; i++) {
			this.functionButtons[i].setEnabled(buttonEnabledFilehandling);
		}

		this.functionButtons[TisCompact.ARCHIVE_BUTTON_INDEX].setEnabled(buttonEnabledFilehandling && enableArchive);
		this.functionButtons[TisCompact.CARD_NUMBERING_BUTTON_INDEX]
				.setEnabled(enableCardNumberGrouping && butonEnableSignatureCheck);

		this.functionButtons[TisCompact.SIGNATURE_CHECK_BUTTON_INDEX].setEnabled(butonEnableSignatureCheck);

		final TreePath treePath = this.tree.getSelectionPath();
		if (treePath != null && treePath.getPathCount() >= 5) {
			final int equipmentType = this.getEquipmentType(treePath);

			if (equipmentType == 6) {

				final TreeNodeRetrieverInterface tnre = this.getRetrieverForPath(treePath);
				enableDetSpeedJump = tnre != null && tnre.hasDetailedSpeed();
			}
		}

		this.functionButtons[TisCompact.DETAILED_SPEED_BUTTON_INDEX]
				.setEnabled(butonEnableSignatureCheck && enableDetSpeedJump);
		LOGGER.exiting(CLASS_NAME, "enableButtons");
	}

	/**
	 * If a data panel exists, its data is exported to a file chosen by the user.
	 */
	public void export() {
		// Collects rows and column headers from the current dataProvider, creates the export
		// folder if needed and proposes getExportFileName inside it. The user may change the name
		// or cancel; an existing file is only replaced after a Yes answer. Writing runs on a
		// SwingWorker thread, and the success or failure message is shown from that thread.
		LOGGER.entering(CLASS_NAME, "export");

		if (this.dataPanel != null) {
			final String sepSign = this.configDataProvider.getDelimitter();
			final ArrayList values = new ArrayList();
			// fillExportValues fills values with the rows and returns the column headers, both
			// using the configured delimiter.
			final String[] colHeaders = this.dataProvider.fillExportValues(values, sepSign);
			final String exportPath = this.configDataProvider.getExportPath();
			File fileDir;
			fileDir = new File(exportPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			String locFileName = exportPath + File.separator + this.dataProvider.getExportFileName();
			locFileName = this.chooseExportFile(locFileName);
			boolean writeFile = true;
			if (locFileName != null && locFileName.trim().length() > 0) {
				final File file = new File(locFileName);
				if (file.exists()) {
					final int result = JOptionPane.showConfirmDialog(this.mainPanel,
							this.globalTranslation.getMessageText("ERR_MSG_EXPORT_FILE_EXISTS"),
							this.globalTranslation.getMessageText("WARNING"), JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					// YES_OPTION is 0, so only Yes allows overwriting; No or closing the dialog
					// skip the export.
					writeFile = result == 0;
				}
			} else {
				// chooseExportFile returns an empty string on cancel, which ends here without
				// writing.
				writeFile = false;
			}

			if (writeFile) {
				final String fileName = locFileName;
				final Export export = new Export(colHeaders, values, sepSign);
				final JPanel parent = this.mainPanel;
				final SwingWorker aWorker = new SwingWorker() {
					public Object construct() {
						try {
							export.write(fileName);
							JOptionPane.showMessageDialog(parent, TisCompact.this.globalTranslation
									.getMessageText("ERR_MSG_EXPORT_SUCCESSFUL"), TisCompact.this.globalTranslation
									.getMessageText("ERR_MSG_HINT"), JOptionPane.INFORMATION_MESSAGE);
						} catch (final IOException ex) {
							final int buttonOption = 0;
							JOptionPane.showMessageDialog(parent, TisCompact.this.globalTranslation
									.getMessageText("ERR_MSG_EXPORT_FAILED"), TisCompact.this.globalTranslation
									.getMessageText("ERR_MSG_ATTENTION"), buttonOption);
						}
						return null;
					}

					public void finished() {
					}
				};
				aWorker.start();
			}
		}
		LOGGER.exiting(CLASS_NAME, "export");
	}

	/**
	 * fires an event which can be handled by a KeyToolEventListener
	 *
	 * @param eventName
	 *            the name of the Event which is fired.
	 * @param data
	 */
	@Override
	public void fireEvent(final String eventName, final Object data) {
		// Builds a Properties map for the current selection and dispatches it twice: first with
		// command "selectModule", left out for storeConfiguration, then a copy carrying eventName
		// as command. The map uses class objects as keys for the EquipmentDownload and
		// DownloadDataIf. Nothing is sent without a selection.
		LOGGER.entering(CLASS_NAME, "fireEvent", eventName);

		final Properties prop = new Properties();
		String fileName;
		DownloadDataIf downloadData;
		EquipmentDownload equipmentDownload;
		final TreePath treePath = this.tree.getSelectionPath();

		if (treePath != null) {
			downloadData = this.getDownloadData(treePath);
			fileName = this.getRetrieverForPath(treePath).getFileName(true);
			equipmentDownload = downloadData.getEquipmentDownload(fileName);

			prop.put("command", "selectModule");

			prop.put(EquipmentDownload.class, equipmentDownload);
			prop.put(DownloadDataIf.class, downloadData);
			prop.put("filename", fileName);
			prop.put("target", super.module.getTargets(eventName));

			// For these two events data must be a Date; it is sent as seconds, e.g. 120000 ms
			// becomes 120.
			if (eventName.equals("processDownload") || eventName.equals("processDateSelection")) {
				prop.put("selected_date", ((Date) data).getTime() / 1000);
			} else if (eventName.equals("cardOwnerSelected")) {
				// For cardOwnerSelected data is "NAME=<owner>DATE=<seconds>", where either part
				// may be missing. "NAME=ABDATE=120" gives owner "AB" and time 120; the owner is
				// always read from index 5, so NAME= must come first.
				final DeviceMaster downloadCard = new FileDownload(downloadData.getDownloadFolder() + fileName);
				downloadCard.run();
				final String cmd = (String) data;
				String cardOwner = "";
				int len = 0;
				if (cmd.indexOf("NAME=") != -1) {
					if (cmd.indexOf("DATE=") != -1) {
						len = cmd.indexOf("DATE=");
					} else {
						len = cmd.length();
					}
					cardOwner = cmd.substring(5, len);
					prop.put("selected_cardownername", cardOwner);
					prop.put("selected_cardnumber", downloadCard.convertCardOwnerName(cardOwner));
				}

				long activityTime = Long.MAX_VALUE;
				final int idxDate = cmd.indexOf("DATE=");
				if (idxDate != -1 && (idxDate + 5 < cmd.length())) {
					activityTime = Long.parseLong(cmd.substring(cmd.indexOf("DATE=") + 5));
				} else {
					// Without a usable DATE value the file is parsed and the earliest activity
					// change becomes the date; with no changes Long.MAX_VALUE stays in place.
					final ProcessActivityTableValues processActivityTableValues = new ProcessActivityTableValues(0L,
							0, System.currentTimeMillis(), downloadCard.getOverview().getMinDownloadablePeriod(),
							downloadCard.getOverview().getMaxDownloadablePeriod(),
							downloadCard.convertCardOwnerName(cardOwner), downloadCard, this.globalTranslation,
							Annex1bValueTranslation.getInstance(), false);

					processActivityTableValues.process();
					final ActivityChangeInfoWrapper[] activityChangeInfoWrapper = processActivityTableValues
							.getActivityChangeInfos();
					// use the earliest activity change as the selected date
					for (int i = 0; i < activityChangeInfoWrapper.length; i++) {
						if (activityTime > activityChangeInfoWrapper[i].timestamp) {
							activityTime = activityChangeInfoWrapper[i].timestamp;
						}
					}
				}
				prop.put("selected_date", activityTime);
			}

			if (!eventName.equals("storeConfiguration")) {
				this.keyToolEventDispatcher.fireMyEvent(this.getModuleName(), prop);
			}
			// A copy is sent because the first event still holds prop; changing its command in
			// place would alter what listeners of the first event see.
			final Properties prop1 = this.copyProperties(prop);
			prop1.put("command", eventName);
			this.keyToolEventDispatcher.fireMyEvent(this.getModuleName(), prop1);
		}
		LOGGER.exiting(CLASS_NAME, "fireEvent");
	}

	/**
	 * Returns additional buttons for this module, especially for additional pages inside this module.
	 *
	 * @return a separate button panel.
	 */
	public JComponent[] getAdditionalFunctionButtons() {
		// Texts are read from the translation on every call so a locale change shows up in the
		// button row. The casts depend on each slot's component type: JButton for hyperlink
		// buttons, JCheckBox for card numbering.
		LOGGER.entering(CLASS_NAME, "getAdditionalFunctionButtons");
		((JButton) this.functionButtons[TisCompact.PRINT_BUTTON_INDEX])
				.setText(this.translation.getString("TISCOMPACT_II_PRINT"));
		((JButton) this.functionButtons[TisCompact.EXPORT_BUTTON_INDEX])
				.setText(this.translation.getString("TISCOMPACT_II_EXPORT"));
		((JButton) this.functionButtons[TisCompact.ARCHIVE_BUTTON_INDEX])
				.setText(this.translation.getString("CALENDAROVERVIEW_ARCHIVE"));
		((JButton) this.functionButtons[TisCompact.COPY_BUTTON_INDEX])
				.setText(this.translation.getString("CALENDAROVERVIEW_COPY"));
		((JButton) this.functionButtons[TisCompact.MOVE_BUTTON_INDEX])
				.setText(this.translation.getString("CALENDAROVERVIEW_MOVE"));
		((JButton) this.functionButtons[TisCompact.DELETE_BUTTON_INDEX])
				.setText(this.translation.getString("CALENDAROVERVIEW_DELETE"));
		((JButton) this.functionButtons[TisCompact.SIGNATURE_CHECK_BUTTON_INDEX])
				.setText(this.translation.getString("TISCOMPACT_II_SIGNATURE_CHECK"));
		((JCheckBox) this.functionButtons[TisCompact.CARD_NUMBERING_BUTTON_INDEX])
				.setText(this.translation.getString("TISCOMPACT_II_OPTION_CARD_NUMBERING"));
		((JButton) this.functionButtons[TisCompact.DETAILED_SPEED_BUTTON_INDEX])
				.setText(this.translation.getString("TISCOMPACT_II_JUMP_DETAILED_SPEED_BUTTON"));

		LOGGER.exiting(CLASS_NAME, "getAdditionalFunctionButtons");
		return this.functionButtons;
	}

	/**
	 * Returns the component which contains the content for the main area.
	 *
	 * @return The component which contains the content for the main area.
	 */
	public JComponent getContentComponent() {
		LOGGER.entering(CLASS_NAME, "getContentComponent");
		LOGGER.exiting(CLASS_NAME, "getContentComponent");
		return this.mainPanel;
	}

	/**
	 * Returns the Module description.
	 *
	 * @return The Module description.
	 */
	public String getDescription() {
		LOGGER.entering(CLASS_NAME, "getDescription");
		String description = this.translation.getString("TISCOMPACT_II_DESCRIPTION");
		// Translated text contains the placeholder CODE_MODULENAME, replaced here by
		// getModuleName.
		description = description.replace("CODE_MODULENAME", this.getModuleName());
		LOGGER.exiting(CLASS_NAME, "getDescription");
		return description;
	}

	/**
	 * Drive data of the current selection, resolved by the base class from the tree path.
	 */
	public DownloadDataIf getDownloadData() {
		LOGGER.entering(CLASS_NAME, "getDownloadData");
		final DownloadDataIf retVal = super.getDownloadData(this.tree.getSelectionPath());
		LOGGER.exiting(CLASS_NAME, "getDownloadData", retVal);
		return retVal;
	}

	public boolean getExpanding() {
		return this.expanding;
	}

	/**
	 * Returns the extra large module icon.
	 *
	 * @return the url to module icon.
	 */
	public String getExtraLargeIconUrl() {
		LOGGER.entering(CLASS_NAME, "getExtraLargeIconUrl");
		LOGGER.exiting(CLASS_NAME, "getExtraLargeIconUrl");
		return this.iconHandling.getViewer(4, false);
	}

	/**
	 * Returns the large module icon.
	 *
	 * @return the url to module icon.
	 */
	public String getLargeIconUrl() {
		LOGGER.entering(CLASS_NAME, "getLargeIconUrl");
		LOGGER.exiting(CLASS_NAME, "getLargeIconUrl");
		return this.iconHandling.getViewer(3, false);
	}

	/**
	 * Returns the module id of the module.
	 *
	 * @return unique id of this module.
	 */
	public int getModuleId() {
		LOGGER.entering(CLASS_NAME, "getModuleId");
		LOGGER.exiting(CLASS_NAME, "getModuleId");
		return 17;
	}

	/**
	 * Returns the unique identifier for this module.
	 *
	 * @return the unique identifier for this module.
	 */
	public String getModuleIdentifier() {
		LOGGER.entering(CLASS_NAME, "getModuleIdentifier");
		LOGGER.exiting(CLASS_NAME, "getModuleIdentifier");
		return "TISCOMPACT_II_MODULENAME";
	}

	/**
	 * Returns the modules version.
	 *
	 * @return the modules version.
	 */
	public String getModuleVersion() {
		LOGGER.entering(CLASS_NAME, "getModuleVersion");
		LOGGER.exiting(CLASS_NAME, "getModuleVersion");
		return TisCompact.MODULE_VERSION;
	}

	/**
	 * Returns the component for navigation purposes.
	 *
	 * @return JComponent the component for navigation.
	 */
	public JComponent getNavigationComponent() {
		LOGGER.entering(CLASS_NAME, "getNavigationComponent");
		LOGGER.exiting(CLASS_NAME, "getNavigationComponent");
		return this.treeScrollPane;
	}

	/**
	 * Returns the options panel for this module.
	 *
	 * @return The options panel for this module.
	 */
	public OptionPaneIf getOptionPanel() {
		LOGGER.entering(CLASS_NAME, "getOptionPanel");
		LOGGER.exiting(CLASS_NAME, "getOptionPanel");
		return new JPanelConfig(this.translation);
	}

	/**
	 * return the treenode which is the root of all treenodes in this tree
	 *
	 * @return TreeNode - the root of the tree
	 */
	public TreeNode getRootNode() {
		LOGGER.entering(CLASS_NAME, "getRootNode");
		LOGGER.exiting(CLASS_NAME, "getRootNode");
		return this.root;
	}

	/**
	 * Returns the small module icon.
	 *
	 * @return the url to module icon.
	 */
	public String getSmallIconUrl() {
		LOGGER.entering(CLASS_NAME, "getSmallIconUrl");
		LOGGER.exiting(CLASS_NAME, "getSmallIconUrl");
		return this.iconHandling.getViewer(0, false);
	}

	/**
	 * Returns the sub module id of the module.
	 *
	 * @return unique id of this module within this module.
	 */
	public int getSubModuleId() {
		LOGGER.entering(CLASS_NAME, "getSubModuleId");
		LOGGER.exiting(CLASS_NAME, "getSubModuleId");
		return 4;
	}

	/**
	 * Returns the tool tip text of the module.
	 *
	 * @return the tool tipp text of the module.
	 */
	public String getToolTipText() {
		LOGGER.entering(CLASS_NAME, "getToolTipText");
		LOGGER.exiting(CLASS_NAME, "getToolTipText");
		return this.translation.getString("TISCOMPACT_II_TOOLTIP");
	}

	public JTree getTree() {
		LOGGER.entering(CLASS_NAME, "getTree");
		LOGGER.exiting(CLASS_NAME, "getTree");
		return this.tree;
	}

	/**
	 * Returns if the module has an extra large icon.
	 *
	 * @return true if module has an extra large icon else false.
	 */
	public boolean hasExtraLargeIcon() {
		LOGGER.entering(CLASS_NAME, "hasExtraLargeIcon");
		LOGGER.exiting(CLASS_NAME, "hasExtraLargeIcon");
		return true;
	}

	/**
	 * Returns if the module has a large icon.
	 *
	 * @return true if module has a large icon else false.
	 */
	public boolean hasLargeIcon() {
		LOGGER.entering(CLASS_NAME, "hasLargeIcon");
		LOGGER.exiting(CLASS_NAME, "hasLargeIcon");
		return true;
	}

	/**
	 * Always true; getOptionPanel builds a new JPanelConfig on every call.
	 */
	public boolean hasOptionPanel() {
		LOGGER.entering(CLASS_NAME, "hasOptionPanel");
		LOGGER.exiting(CLASS_NAME, "hasOptionPanel");
		return true;
	}

	/**
	 * Returns if the module has a small icon.
	 *
	 * @return true if module has a small icon else false.
	 */
	public boolean hasSmallIcon() {
		LOGGER.entering(CLASS_NAME, "hasSmallIcon");
		LOGGER.exiting(CLASS_NAME, "hasSmallIcon");
		return true;
	}

	/**
	 * This method will be called, if the "jump to Detailed Speeding" button was pressed from the main interface.
	 *
	 */
	public void jumpToDetailedSpeed() {
		// Needs a selection of at least five components, as component 4 is the file node searched
		// for the translated DETAILED_SPEED node. When the node at component 5, or 4 for a path of
		// exactly five, has node id 2, the date text of the last DateWrapper on the old path picks
		// the matching child below it. treePath is captured before selectPath so that later steps
		// still read the old selection.
		LOGGER.entering(CLASS_NAME, "jumpToDetailedSpeed");
		final TreePath treePath = this.tree.getSelectionPath();
		TreeNode treeNode = this.findNode((TreeNode) treePath.getPathComponent(4), Integer.MAX_VALUE,
				this.globalTranslation.getElementText("DETAILED_SPEED"));
		this.selectPath(treeNode);
		final int pathCount = treePath.getPathCount();
		if (pathCount >= 5) {
			TreeNode tempTreeNode;
			if (pathCount == 5) {
				tempTreeNode = (KeyExplorerTreeNode) treePath.getPathComponent(4);
			} else {
				tempTreeNode = (KeyExplorerTreeNode) treePath.getPathComponent(5);
			}
			final int nodeId = ((KeyExplorerTreeNode) tempTreeNode).getNodeId();

			if (nodeId == 2) {
				String date = "";
				for (int i = 0; i < treePath.getPathCount(); i++) {
					if (treePath.getPathComponent(i) instanceof KeyExplorerTreeNode) {
						tempTreeNode = (TreeNode) treePath.getPathComponent(i);
						final Object userObject = ((KeyExplorerTreeNode) tempTreeNode).getUserObject();
						if (userObject instanceof DateWrapper) {
							date = ((DateWrapper) userObject).toString();
						}
					}
				}
				treeNode = this.findNode(treeNode, Integer.MAX_VALUE, date);
				this.selectPath(treeNode);
			}
		}
		LOGGER.exiting(CLASS_NAME, "jumpToDetailedSpeed");
	}

	/**
	 * Handles a received KeyToolevent.
	 *
	 * @param event
	 *            to handle.
	 */
	public void keyToolEventOccured(final KeyToolEvent event) {
		// Handles the three commands willHandleEvent lets through and ignores the rest; after one
		// ran, updateUI is posted on the event queue so the renderer repaints the changed
		// selection.
		LOGGER.entering(CLASS_NAME, "keyToolEventOccured", event);
		final String command = event.getValues().getProperty("command");

		boolean executed = false;
		if (command.equals("processDownload")) {
			this.processDownloadSelection(event);
			executed = true;
		} else if (command.equals("processDateSelection")) {
			this.processDateSelection(event);
			executed = true;
		} else if (command.equals("cardOwnerSelected")) {
			this.processCardOwnerSelection(event);
			executed = true;
		}

		if (executed) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					TisCompact.this.tree.updateUI();
				}
			});
		}

		LOGGER.exiting(CLASS_NAME, "keyToolEventOccured", event);
	}

	/**
	 * Does handle the new drive and adds a suitable node to the tree.
	 *
	 * @param downloadData
	 *            the data of the new drive.
	 */
	public void newDriveAvailable(final DownloadDataIf downloadData) {
		// Refreshes licence flags, then returns early for a locked key or an already known drive,
		// before events are suppressed. Otherwise three passes over the VIN/VRN keys follow: clear
		// similar-download links of type 1 downloads, link type 1 downloads whose VINs share 14
		// characters, and add a grouping node per download. The finally block resumes events,
		// restores the initial selection and marks the module initialized even after an exception.
		LOGGER.entering(CLASS_NAME, "Viewer: newDriveAvailable", downloadData.toString());
		this.licenseAvailable = this.licenseHandler.isLicenseAvailable(1, 2);
		this.cardLicenseAvailable = this.licenseHandler.isLicenseAvailable(1, 4);
		this.tisCompactConnected = this.licenseHandler.isTISCompactIIConnected();

		if (downloadData.isKeyLocked()) {
			return;
		}

		if (this.driveNodes.get(downloadData.toString()) != null) {
			return;
		}

		this.controller.suppressEvents();

		Enumeration vinvrnKeys;

		// getVinVrnKeys returns an Enumeration that is used up by one pass, so it is fetched again
		// before each pass.
		vinvrnKeys = downloadData.getVinVrnKeys(false);
		Hashtable eqtTypeHash;
		Hashtable vinHash;
		Hashtable vrnHash;

		String vin = "";
		String vrn = "";
		String skey = "";
		String key = "";
		int equipmentType = 0;
		boolean displayDeletedFiles;

		displayDeletedFiles = Boolean.parseBoolean(downloadData.getProperty("keytool.common.displaydeletedfiles",
				"TRUE"));

		eqtTypeHash = downloadData.getEqtType(false);
		vinHash = downloadData.getVin(false);
		vrnHash = downloadData.getVrn(false);
		// reset the similar downloads of all type 1 downloads
		while (vinvrnKeys.hasMoreElements()) {
			key = (String) vinvrnKeys.nextElement();
			equipmentType = (Integer) eqtTypeHash.get(key);
			if (equipmentType == 1) {
				vin = (String) vinHash.get(key);
				vrn = (String) vrnHash.get(key);
				final EquipmentDownload eqd = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
				eqd.getSimilarDownloads().clear();
			}

		}

		vinvrnKeys = downloadData.getVinVrnKeys(false);
		while (vinvrnKeys.hasMoreElements()) {
			key = (String) vinvrnKeys.nextElement();
			equipmentType = (Integer) eqtTypeHash.get(key);
			if (equipmentType == 1) {

				final Enumeration search = downloadData.getVinVrnKeys(false);

				while (search.hasMoreElements()) {
					skey = (String) search.nextElement();
					// Only pairs where both downloads are type 1 are compared. With deleted files
					// hidden (okd, oks), a download counts only when it still has an existing
					// file.
					if (((Integer) eqtTypeHash.get(skey)).intValue() == 1) {
						// link downloads whose VINs differ but share the first 14 characters
						vin = (String) vinHash.get(key);
						vrn = (String) vrnHash.get(key);
						EquipmentDownload eqd = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
						final boolean okd = displayDeletedFiles
								|| this.hasExistingFilesForTypeAndVehicle(equipmentType, vin, vrn, downloadData);

						vin = (String) vinHash.get(skey);
						vrn = (String) vrnHash.get(skey);
						EquipmentDownload eqs = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
						final boolean oks = displayDeletedFiles
								|| this.hasExistingFilesForTypeAndVehicle(equipmentType, vin, vrn, downloadData);

						if (okd && oks) {
							String vind = eqd.getVin();
							String vins = eqs.getVin();

							// Both VINs must be longer than 14 characters: "ABCDEFGHIJKLMN01" and
							// "ABCDEFGHIJKLMN02" share the first 14 and differ, so each goes into
							// the other's similar list; a VIN of exactly 14 characters is never
							// linked.
							if (vind.length() > 14 && vins.length() > 14) {
								vind = vind.substring(0, 14);
								vins = vins.substring(0, 14);
								if (vind.equals(vins) && !eqd.getVin().equals(eqs.getVin())) {
									eqd.getSimilarDownloads().add(eqs);
									eqs.getSimilarDownloads().add(eqd);
								}
							}
						}
					}
				}
			}
		}

		try {
			vinvrnKeys = downloadData.getVinVrnKeys(false);
			String vin1 = "";
			String vrn1 = "";
			String key1 = "";
			int equipmentType1 = 0;

			vinHash = downloadData.getVin(false);
			vrnHash = downloadData.getVrn(false);
			eqtTypeHash = downloadData.getEqtType(false);

			final DefaultMutableTreeNode driveNode = this.getDriveNode(downloadData);

			while (vinvrnKeys.hasMoreElements()) {
				key1 = (String) vinvrnKeys.nextElement();
				vin1 = (String) vinHash.get(key1);
				vrn1 = (String) vrnHash.get(key1);

				// Keys without a type entry get no node; unlicensed type 10 is skipped as
				// everywhere else.
				if (eqtTypeHash.get(key1) != null) {
					equipmentType1 = (Integer) eqtTypeHash.get(key1);
					if (!(equipmentType1 == 10 && !this.licenseAvailable && !this.tisCompactConnected)) {
						final EquipmentDownload equipmentDownload = downloadData.getEquipmentDownload(vin1, vrn1,
								equipmentType1);
						this.addGroupingNode(downloadData, equipmentDownload, driveNode, true);
					}
				}
			}

			// The model is reloaded only when the tree has a lead selection.
			if (this.tree.getLeadSelectionPath() != null) {
				this.defaultTreeModel.reload(this.root);
			}

			this.expandTree(this.tree, this.root);

		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			this.controller.resumeEvents();
			this.initialSelection();
			this.initialized = true;
		}

		LOGGER.exiting(CLASS_NAME, "newDriveAvailable");
	}

	/**
	 * Does handle the new drives and adds suitable nodes to the tree.
	 *
	 * @param drives
	 *            the data of the new drives.
	 */
	public void newDrivesAvailable(final ArrayList drives) {
		// Handles drives one at a time; each call does its own locking, duplicate and licence
		// checks.
		LOGGER.entering(CLASS_NAME, "newDrivesAvailable");
		for (int i = 0; i < drives.size(); i++) {
			this.newDriveAvailable((DownloadDataIf) drives.get(i));
		}
		LOGGER.exiting(CLASS_NAME, "newDrivesAvailable");
	}

	/**
	 * Does handle the new files and adds suitable nodes to the tree.
	 *
	 * @param fileNames
	 *            the names of the new files
	 * @param downloadData
	 *            the downloadData on which the new files are located.
	 */
	public void newFilesAvailable(final String[] fileNames, final DownloadDataIf downloadData) {
		// Adds nodes for new files on a drive. Grouping nodes are created as needed, but a file
		// node is only added where the group's children are already built: a first child named
		// "..." marks a group not expanded yet, which picks up the file once it is. The previous
		// selection is then restored, or the tree expanded when there was none.
		LOGGER.entering(CLASS_NAME, "newFilesAvailable");
		this.controller.suppressEvents();
		final TreePath treePath = this.tree.getSelectionPath();

		// first add drive node
		final DefaultMutableTreeNode driveNode = this.getDriveNode(downloadData);

		final boolean displayDeletedFiles = downloadData
				.getProperty("keytool.common.displaydeletedfiles", "TRUE").toUpperCase().equals("TRUE");
		for (int i = 0; i < fileNames.length; i++) {
			// prepare the updates in the treemodel
			final EquipmentDownload equipmentDownload = downloadData.getEquipmentDownload(fileNames[i]);
			if (!(equipmentDownload.getEquipmentType() == 10 && !this.licenseAvailable && !this.tisCompactConnected)) {
				final DefaultMutableTreeNode secondGroupNode = this.addGroupingNode(downloadData, equipmentDownload,
						driveNode, true);
				// Deleted-file rule as elsewhere: with the display option off, only files existing
				// on the drive get a node.
				if (secondGroupNode.getChildCount() >= 1 && !secondGroupNode.getChildAt(0).toString().equals("...")) {
					if (displayDeletedFiles || this.isFileExisting(fileNames[i], downloadData)) {
						this.addFileNode(downloadData, secondGroupNode,
								(DefaultMutableTreeNode) secondGroupNode.getParent(), equipmentDownload, fileNames[i],
								true);
					}
				}
			}
		}

		if (this.tree.getLeadSelectionPath() != null) {
			this.defaultTreeModel.reload(this.root);
		} else {
			System.out.println("Error");
		}

		if (treePath != null) {
			try {
				this.selectPath(treePath);
			} catch (final java.lang.NullPointerException npe) {
				System.out.println(treePath.toString());
				npe.printStackTrace();
			}
		} else {
			this.expandTree(this.tree, this.root);
		}
		this.controller.resumeEvents();
		this.initialSelection();
		LOGGER.exiting(CLASS_NAME, "newFilesAvailable");
	}

	/**
	 * If a data panel exists, this prints its content.
	 */
	public void print() {
		// Prints the current dataPanel with headlines and values from dataProvider; the node name
		// comes from the retriever of the selection, which single selection makes at most one
		// path. The print job runs on a SwingWorker thread.
		LOGGER.entering(CLASS_NAME, "print");

		if (this.dataPanel != null) {
			String nodeName = "";
			final TreePath[] treePaths = this.tree.getSelectionPaths();
			TreeNodeRetrieverInterface tnre = null;
			if (treePaths != null) {
				for (int i = 0; i < treePaths.length; i++) {
					tnre = this.getRetrieverForPath(treePaths[i]);
				}
				if (tnre != null) {
					nodeName = tnre.getDisplayName(true);
				}
			}

			final String logoFile = this.configDataProvider.getLogoPath();
			final String[] mainHeadLines = this.dataProvider.getMainHeadlines();
			final String[] subHeadlines = this.dataProvider.getSubHeadlines();
			final String[][] values = this.dataProvider.getBannerValues();

			final KeyToolsPrinting tachoPrinting = new KeyToolsPrinting(this.dataProvider.createTableValues(true, false),
					this.dataPanel, mainHeadLines, nodeName, logoFile, this.dataProvider.getMainHeadline());

			if (this.configDataProvider.hasToPrintBannerPage()) {
				// Banner page is built from the first main headline, so getMainHeadlines must not
				// be empty when banner printing is configured.
				tachoPrinting.createBanner(mainHeadLines[0], subHeadlines, true, 2, 2, values);
			}

			final SwingWorker aWorker = new SwingWorker() {
				public Object construct() {
					tachoPrinting.print();
					return null;
				}

				public void finished() {
				}
			};
			aWorker.start();
		}
		LOGGER.exiting(CLASS_NAME, "print");
	}

	/**
	 * Does handle the removed drives and removes suitable nodes from the tree.
	 *
	 * @param drives
	 *            the data of the removed drives.
	 */
	@Override
	public void removedDrivesAvailable(final ArrayList drives) {
		// Licence flags are read again after the base class has removed the drives, as removal may
		// change what is licensed or connected.
		super.removedDrivesAvailable(drives);
		this.licenseAvailable = this.licenseHandler.isLicenseAvailable(1, 2);
		this.cardLicenseAvailable = this.licenseHandler.isLicenseAvailable(1, 4);
		this.tisCompactConnected = this.licenseHandler.isTISCompactIIConnected();
	}

	/**
	 * Does handle the removed files by reloading the tree.
	 *
	 * @param fileNames
	 *            the names of the removed files
	 * @param downloadData
	 *            the downloadData on which the files were located.
	 */
	public void removedFilesAvailable(final String[] fileNames, final DownloadDataIf downloadData) {
		// Nodes are not removed one by one; the whole model is reloaded and the initial selection
		// restored.
		LOGGER.entering(CLASS_NAME, "removedDrivesAvailable", fileNames);
		this.defaultTreeModel.reload(this.root);
		this.initialSelection();
		LOGGER.exiting(CLASS_NAME, "removedDrivesAvailable");
	}

	/**
	 * Changes the locale of this viewer.
	 */
	@Override
	public void setLocale(final java.util.Locale locale) {
		// Replaces the tree root with a node carrying the root name in the new language; the model
		// is pointed at it with setRoot.
		LOGGER.entering(CLASS_NAME, "setLocale", locale);
		super.setLocale(locale);
		new UserObject(this.translation.getString("TISCOMPACT_ROOT_NODE_NAME"),
				this.iconHandling.getViewer(2, false));
		this.root = super.createTreeNode(this.translation.getString("TISCOMPACT_ROOT_NODE_NAME"),
				this.iconHandling.getViewer(2, false), true);
		this.defaultTreeModel.setRoot(this.root);
		LOGGER.exiting(CLASS_NAME, "setLocale");
	}

	/**
	 * Sets the store interface to a variable.
	 *
	 * @param storeData
	 */
	public void setStoreInterface(final StoreDataIf storeData) {
		LOGGER.entering(CLASS_NAME, "setStoreInterface");
		this.storeDataIf = storeData;
		LOGGER.exiting(CLASS_NAME, "setStoreInterface");
	}

	public void setTitle(final TreePath path) {
		LOGGER.entering(CLASS_NAME, "setTitle");
		String value = "";
		// Paths of up to five components show the last node's name; deeper paths clear the banner.
		if (path.getPathCount() <= 5) {
			value = path.getLastPathComponent().toString();
		}
		this.setBanner(value);
		LOGGER.exiting(CLASS_NAME, "setTitle");
	}

	/**
	 * Creates the content panel for a file-level path. An existing file gets a fresh data provider
	 * built with the current card-number grouping setting. A missing file gets the retriever's
	 * missing-file panel; no retriever gives an empty panel and an empty banner.
	 * getFileName(false) is the form used for the file system check here and for the status line.
	 */
	public synchronized void showDataPanel(final TreePath path) {
		LOGGER.entering(CLASS_NAME, "showDataPanel", path);

		boolean isFileExisting = true;
		final TreeNodeRetrieverInterface treenodeRetriever = this.getRetrieverForPath(path);

		final boolean cardNumberGrouping = this.configDataProvider.hasTobeGroupedByCardNumber();

		if (treenodeRetriever != null) {
			final String fileName = treenodeRetriever.getFileName(false);
			final File dataFile = new File(fileName);
			isFileExisting = dataFile.exists();

			if (isFileExisting) {
				this.dataProvider = treenodeRetriever.createDataProvider(path, cardNumberGrouping, null);

				this.dataPanel = this.dataProvider.getDataPanel();
				this.updateHeadlineImage(treenodeRetriever);
			} else {
				this.dataPanel = treenodeRetriever.getMissingFilePanel();
				this.updateHeadlineImage(treenodeRetriever);
			}
		} else {
			this.dataPanel = new JPanel();
		}
		String bannerText = "";
		if (treenodeRetriever != null) {
			bannerText = treenodeRetriever.getBannerText();
			this.statusLogger.showFilename(treenodeRetriever.getFileName(false));
		}

		super.setBanner(bannerText);

		this.replaceDisplayedPanel(this.dataPanel);

		LOGGER.exiting(CLASS_NAME, "showDataPanel");
	}

	/**
	 * Chooses the content by path depth: 1 root, 2 drive, 3 type, 4 vehicle or short-VIN group, 5
	 * file or vehicle under such a group, more than 5 a node inside a file. Button flags are set
	 * along the way and then narrowed by hasExistingFiles before enableButtons and
	 * setCardGroupingState run.
	 */
	public synchronized void treeItemSelected(final javax.swing.tree.TreePath path) {
		LOGGER.entering(CLASS_NAME, "treeItemSelected", path);
		boolean buttonEnabled = false;
		boolean butonEnableSignatureCheck = false;
		boolean buttonEnabledFilehandling = true;

		final int pathCount = path.getPathCount();

		if (pathCount > 4) {
			// Inside a file only nodes below the file node itself enable print and export.
			buttonEnabled = pathCount > 5;

			butonEnableSignatureCheck = true;
			this.dataPanelEnabled = true;

			if (path.getLastPathComponent() instanceof EpsilonMutableTreeNode) {
				final EpsilonMutableTreeNode node = (EpsilonMutableTreeNode) path.getLastPathComponent();
				if (node.getUserObject() instanceof UserObject) {
					final UserObject uo = (UserObject) node.getUserObject();
					// A vehicle at depth five sits under a short-VIN group; it gets its children
					// built and a date overview instead of a data panel.
					if (pathCount == 5 && uo.getUserObject() instanceof Equipment) {

						buttonEnabled = true;
						this.buildChildnodes(path, true);
						this.displayDownloadTypeGrouping(path);
						this.statusLogger.showFilename("");
						this.setBanner(path.getLastPathComponent().toString());
						this.dataPanelEnabled = false;
					}
				}
			}

			if (this.dataPanelEnabled == true) {
				this.showDataPanel(path);
			}
		} else if (pathCount == 2) {
			// A drive without children gets a placeholder whose texts depend on whether the drive
			// is an archive folder.
			if (((TreeNode) path.getLastPathComponent()).getChildCount() > 0) {
				this.displayContentGrouping(path);
			} else {
				JPanel panel;
				if (this.getDownloadData(path).isArchiveFolder()) {
					panel = new JPanelNoDataToDisplay(this.translation, "KEYTOOLS_EMPTY_ARCHIVE_TITLE",
							"KEYTOOLS_EMPTY_ARCHIVE_MESSAGE");
				} else {
					panel = new JPanelNoDataToDisplay(this.translation, "KEYTOOLS_EMPTY_KEY_TITLE",
							"KEYTOOLS_EMPTY_KEY_MESSAGE");
				}
				this.replaceDisplayedPanel(panel);
			}
			this.statusLogger.showFilename("");
			this.setBanner(path.getLastPathComponent().toString());
		} else if (pathCount == 1) {
			// Events are suppressed only around status and banner updates; home() runs after
			// resumeEvents.
			this.controller.suppressEvents();
			this.statusLogger.showFilename("");
			this.setBanner(path.getLastPathComponent().toString());
			this.controller.resumeEvents();
			this.home();
		} else {
			if (path.getLastPathComponent() instanceof EpsilonMutableTreeNode) {
				final EpsilonMutableTreeNode node = (EpsilonMutableTreeNode) path.getLastPathComponent();
				if (node.getUserObject() instanceof UserObject) {
					final UserObject uo = (UserObject) node.getUserObject();
					// At depth four, vehicle nodes and String-labelled nodes get their children
					// built before the overview is drawn.
					if (pathCount == 4
							&& (uo.getUserObject() instanceof Equipment || uo.getUserObject() instanceof String)) {
						buttonEnabled = true;
						this.buildChildnodes(path, true);
					}
				}
			}
			this.displayDownloadTypeGrouping(path);
			this.statusLogger.showFilename("");
			this.setBanner(path.getLastPathComponent().toString());
		}

		final boolean hasExistingFiles = this.hasExistingFiles();
		buttonEnabledFilehandling = hasExistingFiles;
		butonEnableSignatureCheck = butonEnableSignatureCheck && hasExistingFiles;

		this.enableButtons(buttonEnabled, buttonEnabledFilehandling, butonEnableSignatureCheck);
		this.setCardGroupingState(path);

		// Without a file-level selection or without existing files the headline icon is cleared.
		if (pathCount <= 4 || !hasExistingFiles) {
			this.setHeadlineIcon(null);
		}
		// True only for the root path of one component, which also clears the status message.
		if (pathCount - 1 < 1) {
			this.statusLogger.showMessage(" ", 1);
		}
		this.tree.scrollPathToVisible(path);

		LOGGER.exiting(CLASS_NAME, "treeItemSelected");
	}

	/**
	 * Builds the child nodes of the expanded path if they have not been created yet.
	 *
	 * @param path
	 *            the expanded tree path.
	 */
	public synchronized void treePathExpanded(final TreePath path) {
		// Builds a node's children on first expansion only: when it has none yet, is not a leaf
		// and its file exists. Drive data and config are switched first so the card-number
		// grouping setting of that drive is used. Build errors are printed and the method goes on,
		// and the signature check runs after each build.
		LOGGER.entering(CLASS_NAME, "treePathExpanded", path);

		if (path == null) {
			return;
		}

		this.setDownloadData(this.getDownloadData(path));
		final TreePath treepath = path;

		final TreeNodeRetrieverInterface treenodeRetriever = this.getRetrieverForPath(path);
		final boolean cardNumberGrouping = this.configDataProvider.hasTobeGroupedByCardNumber();

		// No dialog parent is passed to the retriever's buildChildNodes.
		JDialog parent;
		parent = null;

		this.statusLogger.enableProgressBar(true);

		this.statusLogger.setProgressStatus(
				this.translation.getString("COMMON_KEYTOOLS_PARSING") + " - " + treenodeRetriever.getFileName(true),
				5);

		final MutableTreeNode treeNode = (MutableTreeNode) treepath.getLastPathComponent();

		if (treeNode.getChildCount() == 0 && !treeNode.isLeaf()
				&& new File(treenodeRetriever.getFileName(false)).exists()) {
			this.setExpanding(true);
			try {
				treenodeRetriever.buildChildNodes(this.defaultTreeModel, path, cardNumberGrouping, parent);

				this.updateHeadlineImage(treenodeRetriever);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			this.statusLogger.setProgressStatus("", -1);
			this.setExpanding(false);

			this.syncSignatureChecking(path, treenodeRetriever);
		}
		LOGGER.exiting(CLASS_NAME, "treePathExpanded");
	}

	/**
	 * Checks, if this viewer can handle the event. If this viewer generated the event, it cannot handle it.
	 *
	 * @param event
	 *            to handle.
	 * @return true if the event can be handled, false if not.
	 */
	public boolean willHandleEvent(final KeyToolEvent event) {
		LOGGER.entering(CLASS_NAME, "willHandleEvent", event);
		final String source = (String) event.getSource();
		final String command = event.getValues().getProperty("command");

		// Never accepts selectModule. Events from other modules are accepted; events from this
		// module only for processDateSelection and cardOwnerSelected, since && binds tighter than
		// ||. Example: own processDownload gives false, foreign processDownload true.
		final boolean retVal = !command.equals("selectModule")
				&& (!source.equals(this.getModuleName()) || source.equals(this.getModuleName())
						&& (command.equals("processDateSelection") || command.equals("cardOwnerSelected")));
		LOGGER.exiting(CLASS_NAME, "willHandleEvent", new Boolean(retVal));
		return retVal;
	}

	/**
	 * Starts at nodeMachine, selects the child named by monthString and then the one named by
	 * dateString below it, with selectedDate in seconds. When no month node exists, nodeMachine
	 * itself is returned without selecting anything.
	 */
	private TreeNode findDateNode(final TreeNode nodeMachine, final long selectedDate) {
		LOGGER.entering(CLASS_NAME, "findDateNode");
		TreeNode nodeDate = nodeMachine;
		final String dateString = new DateWrapper(new Date(selectedDate * 1000), 7, this.actLocale).toString();
		final String monthString = new DateWrapper(new Date(selectedDate * 1000), 1, this.actLocale).toString();

		final TreeNode nodeDateHulp = this.findNode(nodeDate, Integer.MAX_VALUE, monthString);
		if (nodeDateHulp != null) {
			this.selectPath(nodeDateHulp);
			nodeDate = nodeDateHulp;
			nodeDate = this.findNode(nodeDate, Integer.MAX_VALUE, dateString);
			this.selectPath(nodeDate);
		}

		LOGGER.exiting(CLASS_NAME, "findDateNode");
		return nodeDate;
	}

	/**
	 * Chooses the card data object for a card file: CardFactory by equipment type, and
	 * DriverCardData whenever CardFactory throws CommonChipcardException; either is wrapped in a
	 * ControlCard retriever.
	 */
	private TreeNodeRetrieverInterface createControlCardRetriever(final DownloadDataIf downloadData,
			final EquipmentDownload equipmentDownload, final String fileName, final boolean archived) {
		LOGGER.entering(CLASS_NAME, "getTreeNodeRetrieverCard", fileName);
		TreeNodeRetrieverInterface tnc = null;
		Object controlCard;

		try {
			controlCard = CardFactory.getInstance(fileName, equipmentDownload.getEquipmentType());
		} catch (final CommonChipcardException cme) {
			controlCard = new DriverCardData(fileName);
		}

		tnc = new ControlCard((CardDataInterface) controlCard, fileName, downloadData, equipmentDownload,
				archived, this.statusLogger, this, this.translation);

		LOGGER.exiting(CLASS_NAME, "getTreeNodeRetrieverCard");
		return tnc;
	}

	private boolean hasExistingDownloadFiles(final DownloadDataIf downloadData, final Enumeration fileNames) {
		LOGGER.entering(CLASS_NAME, "hasExistingDownloadFiles");
		boolean retVal = false;
		String fileName = "";
		File file;

		while (!retVal && fileNames.hasMoreElements()) {
			fileName = downloadData.getDownloadFolder() + fileNames.nextElement();
			file = new File(fileName);
			retVal = file.exists();
		}
		LOGGER.exiting(CLASS_NAME, "hasExistingDownloadFiles");
		return retVal;
	}

	/**
	 * Creates root, model and tree and registers the controller for selection, will-expand and
	 * expansion events. Row height is fixed at 30, which setLargeModel needs, as Swing's
	 * large-model mode uses a fixed row height.
	 */
	private void initTree() {
		LOGGER.entering(CLASS_NAME, "initTree");
		final long startTime = System.currentTimeMillis();
		this.root = super.createTreeNode(this.translation.getString("TISCOMPACT_ROOT_NODE_NAME"),
				this.iconHandling.getViewer(2, false), true);

		this.defaultTreeModel = new DefaultTreeModel(this.root);

		this.tree = this.createTree(this.defaultTreeModel);
		this.tree.setRowHeight(30);
		this.tree.setLargeModel(true);
		this.addCellRendererToTree(this.tree);
		this.tree.setRootVisible(true);

		this.tree.addTreeSelectionListener(this.controller);
		this.tree.addTreeWillExpandListener(this.controller);
		this.tree.addTreeExpansionListener(this.controller);

		this.selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.tree.setSelectionModel(this.selectionModel);

		this.treeScrollPane = new JScrollPane(this.tree);

		LOGGER.exiting(CLASS_NAME, "initTree");
	}

	/**
	 * Two-row GridBag: the banner row gets no vertical weight and the content holder row takes all
	 * extra height, filling only horizontally.
	 */
	private void initLayout() {
		LOGGER.entering(CLASS_NAME, "jbInit");
		this.contentHolderPanel = new JPanel();
		this.mainPanel.setLayout(new GridBagLayout());
		this.contentHolderPanel.setLayout(new GridBagLayout());

		this.mainPanel.setBackground(Color.white);
		this.contentHolderPanel.setBackground(Color.white);
		this.mainPanel.add(this.getBannerPanel(this.translation.getString("CALENDAROVERVIEW_MODULENAME")),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		this.mainPanel.add(this.contentHolderPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		this.setBanner("");
		LOGGER.exiting(CLASS_NAME, "jbInit");
	}

	/**
	 * Moves to a card owner's activity for a date. It selects the file node and its translated
	 * ACTIVITIES node; with card-number grouping it looks for the owner node first and then the
	 * dated activity, without grouping for the dated activity first and then the owner below it.
	 * collapseAll runs before the final selection so only the path to the target stays open. A
	 * missing file node ends in NodeNotFoundException, which is printed.
	 */
	private void processCardOwnerSelection(final KeyToolEvent event) {
		LOGGER.entering(CLASS_NAME, "processCardOwnerSelection", event);
		try {
			final Properties prop = event.getValues();

			final String fileName = (String) prop.get("filename");
			final DownloadDataIf downloadDataIf = (DownloadDataIf) prop.get(DownloadDataIf.class);
			final String cardOwner = (String) prop.get("selected_cardnumber");
			final String cardOwnerName = (String) prop.get("selected_cardownername");
			final long selectedDate = ((Long) prop.get("selected_date")).longValue();

			KeyExplorerTreeNode treeNode = this.findFileNode(this.root, downloadDataIf, fileName);
			this.selectPath(treeNode);

			KeyExplorerTreeNode activitiesNode = (KeyExplorerTreeNode) this.findNode(treeNode, Integer.MAX_VALUE,
					this.globalTranslation.getElementText("ACTIVITIES"));

			if (activitiesNode != null) {
				final boolean cardNumberGrouping = this.configDataProvider.hasTobeGroupedByCardNumber();
				KeyExplorerTreeNode activity = treeNode;
				if (cardNumberGrouping) {
					activitiesNode = (KeyExplorerTreeNode) this.findNode(activitiesNode, Integer.MAX_VALUE,
							cardOwnerName);
					if (activitiesNode != null) {
						treeNode = activitiesNode;
						activity = this.findActivityNodeWithGrouping(activitiesNode, selectedDate);
					}
				} else {
					activity = this.findActivityNodeWithoutGrouping(activitiesNode, selectedDate);
					if (activity != null) {
						treeNode = activity;
					}
					activity = (KeyExplorerTreeNode) this.findNode(activity, Integer.MAX_VALUE, cardOwnerName);
				}
				this.dataPanelEnabled = true;
				this.collapseAll();
				if (activity == null) {
					activity = treeNode;
				}
				this.selectPath(activity);
			}
			this.tree.scrollPathToVisible(this.tree.getSelectionPath());
		} catch (final NodeNotFoundException ex) {
			ex.printStackTrace();
		}

		LOGGER.exiting(CLASS_NAME, "processCardOwnerSelection");
	}

	/**
	 * Moves to the activity of the selected date in the given file, searching with or without
	 * card-number grouping according to the current setting. The file node is selected when no
	 * activity matches; any exception is printed.
	 */
	private void processDateSelection(final KeyToolEvent event) {
		LOGGER.entering(CLASS_NAME, "processDateSelection", event);
		this.dataPanelEnabled = false;
		final Properties prop = event.getValues();

		final long selectedDate = ((Long) prop.get("selected_date")).longValue();

		final String fileName = (String) prop.get("filename");
		final DownloadDataIf downloadDataIf = (DownloadDataIf) prop.get(DownloadDataIf.class);
		final EquipmentDownload equipmentDownload = downloadDataIf.getEquipmentDownload(fileName);
		final Equipment equipment = new Equipment(equipmentDownload.getVin(), equipmentDownload.getVrn(),
				equipmentDownload.getEquipmentType());

		boolean found = false;
		try {
			final KeyExplorerTreeNode node = this.findFileNode(this.root, downloadDataIf, fileName);
			final KeyExplorerTreeNode activitiesNode = (KeyExplorerTreeNode) this.findNode(node, Integer.MAX_VALUE,
					this.globalTranslation.getElementText("ACTIVITIES"));

			if (activitiesNode != null) {
				final boolean cardNumberGrouping = this.configDataProvider.hasTobeGroupedByCardNumber();
				KeyExplorerTreeNode activity = node;
				if (cardNumberGrouping) {
					activity = this.findActivityNodeWithGrouping(activitiesNode, selectedDate);
				} else {
					activity = this.findActivityNodeWithoutGrouping(activitiesNode, selectedDate);
				}
				this.dataPanelEnabled = true;
				this.collapseAll();
				if (activity == null) {
					activity = node;
				}
				this.selectPath(activity);
			}
			this.tree.scrollPathToVisible(this.tree.getSelectionPath());
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		LOGGER.exiting(CLASS_NAME, "processDateSelection");
	}

	/**
	 * Works only on downloads announced by other modules. It selects the file node, then the dated
	 * activity; the grouped search is used only for type 6 downloads with card-number grouping on.
	 * A file without an ACTIVITIES node gets its data panel shown directly. dataPanelEnabled is
	 * true again at the end in every case.
	 */
	private void processDownloadSelection(final KeyToolEvent event) {
		LOGGER.entering(CLASS_NAME, "processDownloadSelection", event);
		this.dataPanelEnabled = false;
		try {
			if (!event.getSource().equals(this.getModuleName())) {
				String fileName;
				DownloadDataIf downloadDataIf;
				Properties prop;
				final EquipmentDownload equipmentDL;
				prop = event.getValues();
				final long selectedDate = ((Long) prop.get("selected_date")).longValue();
				fileName = (String) prop.get("filename");
				downloadDataIf = (DownloadDataIf) prop.get(DownloadDataIf.class);
				equipmentDL = downloadDataIf.getEquipmentDownload(fileName);

				this.dataPanelEnabled = true;
				final KeyExplorerTreeNode treeNode = this.findFileNode(this.root, downloadDataIf, fileName);
				this.selectPath(treeNode);

				final KeyExplorerTreeNode activitiesNode = (KeyExplorerTreeNode) this.findNode(treeNode,
						Integer.MAX_VALUE, this.globalTranslation.getElementText("ACTIVITIES"));

				if (activitiesNode != null) {
					final boolean cardNumberGrouping = this.configDataProvider.hasTobeGroupedByCardNumber();
					KeyExplorerTreeNode activity = treeNode;
					if (cardNumberGrouping == true && equipmentDL.getEquipmentType() == 6) {
						activity = this.findActivityNodeWithGrouping(activitiesNode, selectedDate);
					} else {
						activity = this.findActivityNodeWithoutGrouping(activitiesNode, selectedDate);
					}
					if (activity == null) {
						activity = treeNode;
					}
					this.selectPath(activity);
				} else {
					this.dataPanelEnabled = true;
					this.showDataPanel(this.tree.getSelectionPath());
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			this.dataPanelEnabled = true;
		}
		this.tree.scrollPathToVisible(this.tree.getSelectionPath());
		LOGGER.exiting(CLASS_NAME, "processDownloadSelection");
	}

	/**
	 * Searches each child of the activities node (one per card owner group) for month node, day
	 * node and then the translated ACTIVITY node, stopping at the first complete match. It returns
	 * null when no child matches, and the activities node itself when it has no children; callers
	 * fall back to the file node on null.
	 */
	private KeyExplorerTreeNode findActivityNodeWithGrouping(final KeyExplorerTreeNode activitiesNode,
			final long selectedDate) {
		final Object[] obj = { activitiesNode, new Long(selectedDate) };
		LOGGER.entering(CLASS_NAME, "searchWithGrouping", obj);
		KeyExplorerTreeNode nodeActivity = activitiesNode;
		final String dateString = new DateWrapper(new Date(selectedDate * 1000), 7, this.actLocale).toString();
		final String monthString = new DateWrapper(new Date(selectedDate * 1000), 1, this.actLocale).toString();

		int i = 0;
		boolean found = false;
		while (i < activitiesNode.getChildCount() && !found) {
			nodeActivity = (KeyExplorerTreeNode) this.findNode(activitiesNode.getChildAt(i), Integer.MAX_VALUE,
					monthString);
			if (nodeActivity != null) {
				nodeActivity = (KeyExplorerTreeNode) this.findNode(nodeActivity, Integer.MAX_VALUE, dateString);
				if (nodeActivity != null) {
					nodeActivity = (KeyExplorerTreeNode) this.findNode(nodeActivity, Integer.MAX_VALUE,
							this.globalTranslation.getElementText("ACTIVITY"));
					found = nodeActivity != null;
				}
			}
			i++;
		}
		LOGGER.exiting(CLASS_NAME, "searchWithGrouping", nodeActivity);
		return nodeActivity;
	}

	/**
	 * Searches month, day and ACTIVITY nodes directly below the activities node. It returns the
	 * activities node when no month matches, and null when the month exists but the day or
	 * activity is missing.
	 */
	private KeyExplorerTreeNode findActivityNodeWithoutGrouping(final KeyExplorerTreeNode activities,
			final long selectedDate) {
		final Object[] obj = { activities, new Long(selectedDate) };
		LOGGER.entering(CLASS_NAME, "searchWithoutGrouping", obj);
		KeyExplorerTreeNode nodeActivity = activities;
		final String dateString = new DateWrapper(new Date(selectedDate * 1000), 7, this.actLocale).toString();
		final String monthString = new DateWrapper(new Date(selectedDate * 1000), 1, this.actLocale).toString();

		boolean found = false;
		int i = 0;
		final KeyExplorerTreeNode activitiesMonth = (KeyExplorerTreeNode) this.findNode(activities,
				Integer.MAX_VALUE, monthString);
		if (activitiesMonth != null) {
			nodeActivity = (KeyExplorerTreeNode) this.findNode(activitiesMonth, Integer.MAX_VALUE, dateString);

			if (nodeActivity != null) {
				nodeActivity = (KeyExplorerTreeNode) this.findNode(nodeActivity, Integer.MAX_VALUE,
						this.globalTranslation.getElementText("ACTIVITY"));
			}
			i++;
		}
		LOGGER.exiting(CLASS_NAME, "searchWithoutGrouping", nodeActivity);
		return nodeActivity;
	}

	/**
	 * Opens a single-file chooser preset to the suggested path; returns the chosen absolute path,
	 * or an empty string when the dialog ends any other way than approve.
	 */
	private String chooseExportFile(final String fileName) {
		LOGGER.entering(CLASS_NAME, "selectFile", fileName);
		final JFileChooser fc = new JFileChooser();
		String title = "FILENAME";
		String selectedFile = fileName;
		int approvedButton = -1;

		title = this.globalTranslation.getElementText(title);

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);
		fc.setSelectedFile(new File(selectedFile));
		approvedButton = fc.showDialog(this.mainPanel, this.globalTranslation.getElementText("NAM_OK"));

		if (approvedButton == JFileChooser.APPROVE_OPTION) {
			selectedFile = fc.getSelectedFile().getAbsolutePath();
		} else {
			selectedFile = "";
		}
		LOGGER.exiting(CLASS_NAME, "selectFile", selectedFile);
		return selectedFile;
	}

	/**
	 * Looks for a node with the old node's text among the children of parentNode, search depth 1,
	 * and selects it; a null wanted node yields the root.
	 */
	private TreeNode selectNodeByName(final TreeNode parentNode, final TreeNode wantedNode) {
		LOGGER.entering(CLASS_NAME, "selectPathByName", wantedNode);
		TreeNode node = this.root;
		if (wantedNode == null) {
			node = this.root;
		} else {
			node = this.findNode(parentNode, 1, wantedNode.toString());
			this.selectPath(node);
		}
		LOGGER.exiting(CLASS_NAME, "selectPathByName", node);
		return node;
	}

	/**
	 * Reselects a path in a rebuilt tree by matching node texts level by level from the root,
	 * because the old path's node objects no longer belong to the model.
	 */
	private void selectPathByNames(final TreePath path) {
		LOGGER.entering(CLASS_NAME, "selectPathByNames", path);
		TreeNode node = this.root;
		for (int i = 1; i < path.getPathCount(); i++) {
			final TreeNode wantedNode = (TreeNode) path.getPathComponent(i);
			node = this.selectNodeByName(node, wantedNode);
		}
		LOGGER.exiting(CLASS_NAME, "selectPathByNames");
	}

	/**
	 * Brings the check box in line with the stored grouping setting without triggering
	 * switchCardGrouping, using the counter around setSelected.
	 */
	private void setCardGroupingState(final TreePath path) {
		LOGGER.entering(CLASS_NAME, "setCardGroupingState", path);
		final boolean isCardGrouping = this.configDataProvider.hasTobeGroupedByCardNumber();

		if (this.cardNumberingCheckBox.isSelected() != isCardGrouping) {
			// suppresses switchCardGrouping while the check box is updated
			this.cardGroupingUpdateDepth++;
			this.cardNumberingCheckBox.setSelected(isCardGrouping);
			this.cardGroupingUpdateDepth--;
		}
		LOGGER.exiting(CLASS_NAME, "setCardGroupingState");
	}

	/**
	 * sets the given DownloadDataIf as the one preferred and loads its properties into the config data provider.
	 *
	 * @param downloadDataIf
	 */
	private void setDownloadData(final DownloadDataIf downloadDataIf) {
		LOGGER.entering(CLASS_NAME, "setDownloadData", downloadDataIf);
		this.downloadData = downloadDataIf;
		// Loads the drive's properties into configDataProvider, so any later setting query
		// reflects this drive.
		this.configDataProvider.setProperties(this.downloadData.getProperties());
		LOGGER.exiting(CLASS_NAME, "setDownloadData");
	}

	/**
	 * used to indicate that the tree is being expanded
	 *
	 * @param expanding
	 */
	private void setExpanding(final boolean expanding) {
		LOGGER.entering(CLASS_NAME, "setExpanding", new Boolean(expanding));
		this.expanding = expanding;
		LOGGER.exiting(CLASS_NAME, "setExpanding");
	}

	/**
	 * The headline icon shows the retriever's icon only while its file exists; null clears it.
	 */
	private void updateHeadlineImage(final TreeNodeRetrieverInterface treeNodeRetriever) {
		LOGGER.entering(CLASS_NAME, "setNewImage");
		String url = null;
		final File dataFile = new File(treeNodeRetriever.getFileName(false));
		if (dataFile.exists()) {
			url = treeNodeRetriever.getIconUrl();
		}
		this.setHeadlineIcon(url);
		LOGGER.exiting(CLASS_NAME, "setNewImage");
	}

	/**
	 * Removes the old panel, adds the new one at cell 0,0 filling both directions and relayouts
	 * with updateUI. displayedPanel is updated last so the next call removes the right component.
	 */
	private void replaceDisplayedPanel(final JPanel newPanel) {
		LOGGER.entering(CLASS_NAME, "setNewPanel");
		this.contentHolderPanel.remove(this.displayedPanel);
		this.contentHolderPanel.add(newPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		this.contentHolderPanel.updateUI();
		this.displayedPanel = newPanel;
		LOGGER.exiting(CLASS_NAME, "setNewPanel");
	}

	/**
	 * Shows the signature check dialog once per file if its signature is faulty.
	 *
	 * @param treeNodeRetriever
	 */
	private void syncSignatureChecking(final TreePath path, final TreeNodeRetrieverInterface treeNodeRetriever) {
		// Records the file in checkedRetrievers before checking, so even a faulty file opens the
		// signature dialog only the first time its node is expanded. The headline image is
		// refreshed in every case.
		LOGGER.entering(CLASS_NAME, "syncSignatureChecking");
		final File dataFile = new File(treeNodeRetriever.getFileName(false));
		if (dataFile.exists() && this.checkedRetrievers.get(treeNodeRetriever.getFileName(false)) == null) {
			this.checkedRetrievers.put(treeNodeRetriever.getFileName(false), treeNodeRetriever);
			final boolean isSignatureFaulty = treeNodeRetriever.isSignatureFaulty();
			if (isSignatureFaulty == true) {
				this.checkSignature(path);
			}
		}

		this.updateHeadlineImage(treeNodeRetriever);
		LOGGER.exiting(CLASS_NAME, "syncSignatureChecking");
	}

	/**
	 * Installs the module's own cell renderer instead of the base class renderer.
	 */
	@Override
	protected void addCellRendererToTree(final JTree tree) {
		LOGGER.entering(CLASS_NAME, "addCellRendererToTree");
		tree.setCellRenderer(new TISCompactTreeCellRenderer());
		LOGGER.exiting(CLASS_NAME, "addCellRendererToTree");
	}

	/**
	 * NodeWrapper objects become file nodes with a retriever chosen by equipment type: types 1 to
	 * 4 a card retriever, type 10 SVASpecific, anything else Massmemory. Each retriever is added
	 * to treeNodeRetrieverIfs, which getRetrieverByName searches later. Archived means a copy
	 * exists in the archive folder. All other objects are built by the base class.
	 */
	@Override
	protected DefaultMutableTreeNode createTreeNode(final DownloadDataIf downloadData, final Object o,
			final String iconNameArchived, final String iconNameNotArchived, final String iconNameDisabled,
			final boolean archiveCheck, final EquipmentDownload equipmentDownload, final String fileName,
			final String treeTooltipText, final boolean enabled) {
		LOGGER.entering(CLASS_NAME, "createTreeNode");

		TreeNodeRetrieverInterface treeNodeRetrieverInterface = null;

		DefaultMutableTreeNode retVal;

		if (o instanceof NodeWrapper) {

			boolean archived = false;
			final String archivedName = downloadData.getArchiveFolder() + File.separator + fileName;
			final File file = new File(archivedName);
			archived = file.exists();

			final String absFilename = downloadData.getDownloadFolder() + fileName;

			DeviceMaster downloadCard;
			switch (equipmentDownload.getEquipmentType()) {
			case 1:
			case 2:
			case 3:
			case 4:
				treeNodeRetrieverInterface = this.createControlCardRetriever(downloadData, equipmentDownload, absFilename, archived);
				break;
			case 10:
				downloadCard = new FileDownload(absFilename);
				treeNodeRetrieverInterface = new SVASpecific(downloadCard, downloadData, equipmentDownload, archived,
						this.statusLogger, this, this.translation, this.cardLicenseAvailable);
				break;
			default:
				downloadCard = new FileDownload(absFilename);
				treeNodeRetrieverInterface = new Massmemory(downloadCard, downloadData, equipmentDownload, archived,
						this.statusLogger, this, this.translation);
				break;
			}

			final ImageIcon iconArchived = this.iconHandling.getIcon(iconNameArchived);
			final ImageIcon iconNotArchived = this.iconHandling.getIcon(iconNameNotArchived);
			final ImageIcon iconDisabled = this.iconHandling.getIcon(iconNameDisabled);

			treeNodeRetrieverInterface.setLocale(this.translation.getActLocale());
			this.treeNodeRetrieverIfs.add(treeNodeRetrieverInterface);

			retVal = new KeyExplorerTreeNode(0, new UserObject(o, iconNameNotArchived), treeNodeRetrieverInterface,
					true, DateFormat.getDateTimeInstance(), iconArchived, iconNotArchived, iconDisabled);
			((KeyExplorerTreeNode) retVal).setToolTip(treeTooltipText);
		} else {
			retVal = super.createTreeNode(downloadData, o, iconNameArchived, iconNameNotArchived, iconNameDisabled,
					archiveCheck, equipmentDownload, fileName, treeTooltipText, enabled);
		}
		LOGGER.exiting(CLASS_NAME, "createTreeNode", retVal);
		return retVal;
	}

	/**
	 * searches the node which contains the given file name. This method searches only the branches which correspond to the type and dl-condition which are set in the downloadData
	 *
	 * @param downloadDataIf
	 *            the main data structure
	 * @param fileName
	 *            the name of the downloaded file
	 * @return the node which contains this file
	 */
	protected KeyExplorerTreeNode findFileNode(final DefaultMutableTreeNode parentNode,
			final DownloadDataIf downloadDataIf, final String fileName) throws NodeNotFoundException {
		// Follows the tree path of a download: drive node, equipment-type node, the short-VIN node
		// when similar downloads exist, then the vehicle node. The vehicle node is selected before
		// its children are scanned; for a vehicle node treeItemSelected calls buildChildnodes. A
		// child matches when its retriever's getFileName(true) equals fileName; otherwise
		// NodeNotFoundException is thrown.
		LOGGER.entering(CLASS_NAME, "findFileName", fileName);

		final EquipmentDownload equipmentDownload = downloadDataIf.getEquipmentDownload(fileName);
		final EquipmentTypeDataWrapper equipmentTypeDataWrapper = this
				.getEquipmentTypeWrapper(equipmentDownload.getEquipmentType());
		final Equipment equipment = new Equipment(equipmentDownload.getVin(), equipmentDownload.getVrn(),
				equipmentDownload.getEquipmentType());

		boolean found = false;

		DefaultMutableTreeNode node;
		// find drive node
		node = this.findNode(this.root, downloadDataIf);
		// find the equipment type node
		node = this.findNode(node, equipmentTypeDataWrapper);

		if (!equipmentDownload.getSimilarDownloads().isEmpty()) { // ...we found a similar Vin ...

			String str = equipmentDownload.getVin();
			if (str.length() > 14) {
				str = str.substring(0, 14);
			}
			// Short-VIN node text is "VRN / " plus the first 14 VIN characters, the same text
			// displayContentGrouping and displayDownloadTypeGrouping use in their commands.
			str = equipmentDownload.getVrn() + " / " + str;

			node = this.findNode(node, str); // ...using a short form of the VIN
			node = this.findNode(node, equipment);
		} else {
			// find the vehicle node if there exists
			node = this.findNode(node, equipment);
		}

		this.selectPath(node);
		KeyExplorerTreeNode fileNameNode = null;

		for (int i = 0; i < node.getChildCount() && !found; i++) {
			fileNameNode = (KeyExplorerTreeNode) node.getChildAt(i);

			found = fileName.equals(fileNameNode.getTreeNodeRetriever().getFileName(true));
		}

		KeyExplorerTreeNode retVal = null;
		if (found) {
			retVal = fileNameNode;
			LOGGER.exiting(CLASS_NAME, "findFileName", retVal);
			return retVal;
		} else {
			throw new NodeNotFoundException(fileName + " not found!");
		}
	}

	/**
	 * State 0 selects the not-archived icon, 1 the archived icon and any other value the plain
	 * icon, each at size 3; equipment types other than 1, 2, 3, 4, 6 and 10 give an empty string.
	 */
	protected String getIconUrlByState(final int equipmentType, final int archived) {
		LOGGER.entering(CLASS_NAME, "getIconUrl");
		String iconUrl = "";

		if (archived == 0) {
			switch (equipmentType) {
			case 1:
				iconUrl = this.iconHandling.getDriverCardNotArchived(3, false);
				break;
			case 2:
				iconUrl = this.iconHandling.getWorkshopCardNotArchived(3, false);
				break;
			case 3:
				iconUrl = this.iconHandling.getAuthorityCardNotArchived(3, false);
				break;
			case 4:
				iconUrl = this.iconHandling.getCompanyCardNotArchived(3, false);
				break;
			case 6:
				iconUrl = this.iconHandling.getVehicleNotArchived(3, false);
				break;
			case 10:
				iconUrl = this.iconHandling.getVehicleSvaNotArchived(3, false);
				break;
			}

		} else if (archived == 1) {
			switch (equipmentType) {
			case 1:
				iconUrl = this.iconHandling.getDriverCardArchived(3, false);
				break;
			case 2:
				iconUrl = this.iconHandling.getWorkshopCardArchived(3, false);
				break;
			case 3:
				iconUrl = this.iconHandling.getAuthorityCardArchived(3, false);
				break;
			case 4:
				iconUrl = this.iconHandling.getCompanyCardArchived(3, false);
				break;
			case 6:
				iconUrl = this.iconHandling.getVehicleArchived(3, false);
				break;
			case 10:
				iconUrl = this.iconHandling.getVehicleSvaArchived(3, false);
				break;

			}

		} else {
			switch (equipmentType) {
			case 1:
				iconUrl = this.iconHandling.getDriverCard(3, false);
				break;
			case 2:
				iconUrl = this.iconHandling.getWorkshopCard(3, false);
				break;
			case 3:
				iconUrl = this.iconHandling.getAuthorityCard(3, false);
				break;
			case 4:
				iconUrl = this.iconHandling.getCompanyCard(3, false);
				break;
			case 6:
				iconUrl = this.iconHandling.getVehicle(3, false);
				break;
			case 10:
				iconUrl = this.iconHandling.getVehicleSva(3, false);
				break;
			}
		}
		LOGGER.exiting(CLASS_NAME, "getIconUrl");
		return iconUrl;
	}

	/**
	 * Searches for retriever for the passed path. A retriever can be read from the root node or a vehicle node or from a control file node, but not from a date node, because there are more than one
	 * retriever for a vehicle defined.
	 *
	 * @param path
	 *            the path to read the retriever
	 * @return TreeNodeRetrieverInterface the found retriever.
	 */
	protected TreeNodeRetrieverInterface getRetrieverForPath(final TreePath path) {
		// Finds the file name behind a path and resolves it through getRetrieverByName. For paths
		// deeper than four the file node is component 4, or component 5 when component 4 is a
		// short-VIN group and not a KeyExplorerTreeNode. A GroupDataWrapper node takes the first
		// grandchild's file, and any other node its own retriever.
		if (path == null) {
			return null;
		}

		TreeNodeRetrieverInterface retVal = null;
		TreeNodeRetrieverInterface obj;
		String nodeName = "";
		if (path.getPathCount() > 4) {
			if (path.getPathComponent(4) instanceof KeyExplorerTreeNode) {
				obj = ((KeyExplorerTreeNode) path.getPathComponent(4)).getTreeNodeRetriever();

				if (obj != null) {
					nodeName = obj.getFileName(false);
				}
			} else if (path.getPathComponent(5) instanceof KeyExplorerTreeNode) {
				obj = ((KeyExplorerTreeNode) path.getPathComponent(5)).getTreeNodeRetriever();

				if (obj != null) {
					nodeName = obj.getFileName(false);
				}
			}
		} else {
			DefaultMutableTreeNode mutableTreeNode;
			mutableTreeNode = (DefaultMutableTreeNode) path.getLastPathComponent();

			final Object obj2 = mutableTreeNode.getUserObject();
			if (obj2 instanceof GroupDataWrapper) {
				final Enumeration topChilds = mutableTreeNode.children();
				if (topChilds.hasMoreElements()) {
					final Enumeration childrens = ((KeyExplorerTreeNode) topChilds.nextElement()).children();
					if (childrens.hasMoreElements()) {
						final KeyExplorerTreeNode keyExplorerTreeNode = (KeyExplorerTreeNode) childrens.nextElement();
						nodeName = keyExplorerTreeNode.getTreeNodeRetriever().getFileName(false);
					}
				}
			} else {
				obj = ((KeyExplorerTreeNode) path.getLastPathComponent()).getTreeNodeRetriever();
				if (obj != null) {
					nodeName = obj.getFileName(false);
				}
			}
		}
		retVal = this.getRetrieverByName(nodeName);
		return retVal;
	}

	/**
	 * Linear search through every registered retriever; the first one whose getFileName(false)
	 * equals the name wins, and null comes back when none does.
	 */
	protected TreeNodeRetrieverInterface getRetrieverByName(final String nodeName) {
		TreeNodeRetrieverInterface retVal = null;

		String completeNodeName;
		Iterator it;

		TreeNodeRetrieverInterface treeNodeRetriever = null;
		it = this.treeNodeRetrieverIfs.iterator();

		boolean found = false;
		while (it.hasNext() && !found) {
			completeNodeName = "";

			treeNodeRetriever = (TreeNodeRetrieverInterface) it.next();
			completeNodeName = treeNodeRetriever.getFileName(false);

			found = completeNodeName.equals(nodeName);
		}
		if (found) {
			retVal = treeNodeRetriever;
		}
		return retVal;
	}

	/**
	 * This recreates the tree nodes in the new settings for card number grouping.
	 *
	 * @param groupByCardNumber
	 */
	protected void switchCardGrouping(final boolean groupByCardNumber) {
		// Stores the new grouping setting in the drive properties, sends storeConfiguration and
		// rebuilds the selected drive by removing and re-adding it. Then it selects the equivalent
		// node in the new layout. A type 6 path deeper than five whose component 5 has node id 2
		// is rebuilt from the owner name (node id 27 or 14) and the date (node id 12) on the old
		// path. Every other path is matched by names.
		LOGGER.entering(CLASS_NAME, "switchCardGrouping", new Boolean(groupByCardNumber));

		if (this.cardGroupingUpdateDepth > 0) {
			LOGGER.exiting(CLASS_NAME, "switchCardGrouping");
			return;
		}

		this.downloadData.setProperty("tiscompact.group.card.number",

				Boolean.toString(groupByCardNumber));

		this.fireEvent("storeConfiguration",

				this.downloadData);

		// Reloads configDataProvider so the rebuild below already sees the new grouping value.
		this.setDownloadData(this.downloadData);

		// The old selection path is captured before removal, because rebuilding the drive discards
		// its nodes.
		final TreePath path = this.tree.getSelectionPath();

		final DownloadDataIf downloadData = this.getDownloadData(path);
		final ArrayList drives = new ArrayList();
		drives.add(downloadData);

		this.removedDrivesAvailable(drives);
		this.newDriveAvailable(downloadData);

		final String fileName = this.getRetrieverForPath(path).getFileName(true);
		final String displayName = this.getRetrieverForPath(path).getFileName(false);
		final EquipmentDownload equipmentDownload = downloadData.getEquipmentDownload(fileName);

		final int equipmentType = equipmentDownload.getEquipmentType();

		if (equipmentType == 6 && path.getPathCount() > 5) {
			try {
				String userName = "";
				long date = 0;
				KeyExplorerTreeNode keyExplorerTreeNode;
				TreeNode treeNode;
				int nodeId;
				keyExplorerTreeNode = (KeyExplorerTreeNode) path.getPathComponent(5);
				nodeId = keyExplorerTreeNode.getNodeId();
				if (nodeId == 2) {
					treeNode = this.findFileNode(this.root, downloadData, fileName);
					this.selectPath(treeNode);
					for (int i = 0; i < path.getPathCount(); i++) {
						if (path.getPathComponent(i) instanceof KeyExplorerTreeNode) {
							treeNode = (TreeNode) path.getPathComponent(i);
							nodeId = ((KeyExplorerTreeNode) treeNode).getNodeId();
							if (nodeId == 27 || nodeId == 14) {
								userName = treeNode.toString();
							} else if (nodeId == 12) {
								// Date node's calendar is turned into seconds, the unit
								// findDateNode expects: 5000 ms becomes 5.
								date = ((DateWrapper) ((KeyExplorerTreeNode) treeNode).getUserObject())
										.getCalendar(true).getTimeInMillis() / 1000;
							}
						}
					}

					treeNode = (TreeNode) this.tree.getSelectionPath().getLastPathComponent();

					// Grouping on puts owner nodes above dates, so owner, then date, then
					// ACTIVITY; grouping off puts the owner below the activity.
					if (groupByCardNumber) {
						if (userName != null && userName.length() > 0) {
							treeNode = this.findNode(treeNode, 1, userName);
						}
						treeNode = this.findDateNode(treeNode, date);
						treeNode = this.findNode(treeNode, 1, this.globalTranslation.getElementText("ACTIVITY"));
					} else {
						treeNode = this.findDateNode(treeNode, date);
						treeNode = this.findNode(treeNode, 1, this.globalTranslation.getElementText("ACTIVITY"));
						if (userName != null && userName.length() > 0) {
							treeNode = this.findNode(treeNode, 1, userName);
						}
					}

					this.selectPath(treeNode);
				} else {
					this.selectPathByNames(path);
				}
			} catch (final NodeNotFoundException e) {
				e.printStackTrace();

			}
		} else {
			this.selectPathByNames(path);
		}
		LOGGER.exiting(CLASS_NAME, "switchCardGrouping");
	}

	/**
	 * Same search as findFileNode under another name, returned as DefaultMutableTreeNode.
	 */
	protected DefaultMutableTreeNode findFileName(final DefaultMutableTreeNode parentNode,
			final DownloadDataIf downloadDataIf, final String fileName) throws NodeNotFoundException {
		return this.findFileNode(parentNode, downloadDataIf, fileName);
	}
}
