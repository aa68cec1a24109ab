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

/**
 * Navigation module that evaluates driving-time breaches in inspection files. The tree has five
 * levels, and a path's length minus one is its level: root 0, drive 1, day 2, inspection date 3,
 * device 4.
 */
public class Breach extends AbstractDefaultNavigationModule 
                    implements ModulManagementIf, 
                               DataChangedInformerIf,
                               KeyToolEventListener{
  /** Number of function buttons */
  public static final int FUNCTION_BUTTON_COUNT=3;
  /** Index of the singature check button */
  public static final int SIGNATURE_BUTTON_INDEX=1;
  /** Index of the 28 days checkbox */
  public static final int CHECK28DAYS_BOX_INDEX=13; 
  /** Index of the copy button */
  public static final int COPY_BUTTON_INDEX=4;
  /** Index of the delete button */
  public static final int DELETE_BUTTON_INDEX=6;
  /** Index of the blank label */
  public static final int BLANK_LABEL_INDEX=2;
  /** Index of the move button */
  public static final int MOVE_BUTTON_INDEX=5;
  /** Index of the open tolerance button */
  public static final int OPEN_TOL_BUTTON_INDEX=8;
  /** Index of the copy settings button */ 
  public static final int COPY_SETTINGS_BUTTON_INDEX=9;
  /** Index of the advertising button */ 
  public static final int ADVERTISMENT_BUTTON_INDEX=10;
  /** The index of blank label 2 */
  public static final int BLANK_LABEL_INDEX_2=11;
  /** The ndex of the printing action */
  public static final int PRINT_BUTTON_INDEX=0;
  /** Index of the print VO561 checkbox */ 
  public static final int VO561_BOX_INDEX=12;
  /** The blank label index 3 */
  public static final int BLANK_LABEL_INDEX_3=7;
  /** The Action command for the tolerance drilog*/
  public static final String OPEN_TOL_DIALOG_CMD="OPEN_TOL_DIALOG";
  /** The command for copying the settings */
  public static final String COPY_SETTINGS_CMD = "COPY_SETTINGS";
  /** The command for opening tis compact advertising*/
  public static final String OPEN_ADVERTISMENT_CMD = "OPEN_ADVERTISMENT";
  /** The Action command to print the breach content*/
  public static final String PRINT_CMD="PRINT";
  /** Version number of this breach module */
  private static final String MODULE_VERSION_TEXT = "1.15";
  /** Level tree node : card/drive  */
  protected static final int LEVEL_DRIVE = 1;
  /** Level tree node : device  */
  protected static final int LEVEL_DEVICE = 4;
  /** Level tree node : day  */
  protected static final int LEVEL_DAY = 2;
  /** Level tree node : inspection date */
  protected static final int LEVEL_INSPECTION_DATE = 3;
  /** Level tree nose : root */
  protected static final int LEVEL_ROOT = 0;
  /** Key for dialog displaying signature checking */
  protected static final String STR_CMD_SIGNATURE_CHECK = "SIGNATURE_CHECKING";
  /** Global data */
  public GlobalData globalData = GlobalData.getInstance();
  /** Infringement panel */
  private JPanel infringementPanel=new JPanel();
  /** Content components */
  private JPanel currentPanel = new JPanel(); 
  /** The individual button components */
  private JComponent[] functionButtons;
  /** The signature check data providers by file name */
  private Hashtable signatureProviders = new Hashtable();
  /** Breach checking interface object */
  private BreachCheckingIf breachChecking;
  /** Controller to handle breach events */
  private BreachCtrl breachCtrl;
  /** Card data of the checked file */
  private CardDataInterface cardData;
  /** Checkbox indicating to check the last 28 days*/
  private JCheckBox check28DaysBox = new JCheckBox();
  /** Print VO561 checkBox*/
  private JCheckBox printVo561Box=new JCheckBox();
  /** Handling of config data */
  private ConfigDataProvider configProvider = new ConfigDataProvider();
  /** The main panel holding all content */
  private JPanel contentComponentPanel = new JPanel();
  /** Selected down load data */
  private DownloadDataIf downloadData = null;
  /** Flag indicating that the initial tree setup is completed */
  private boolean treeInitialized = false;
  /** Flag indicating if the selected file is checked on selection */
  private boolean autoSignatureCheck = true;
  /** Icon handling */
  private IconHandling iconHandling = IconHandling.getInstance();
  /** Actual inspection configuration, already initialized with default values*/
  private InspectionConfig inspectionConfig;
  /** 
   * The panel to hold the typical infringement display panel - this is not the 
   * global content panel, but the right panel for the infringement display!  
   */ 
  private JPanel contentHolder;
  /** The tree wrapped in a scroll pane - just keep it in order to hide/show quickly */ 
  private JScrollPane treeScrollPane;
  /** To display values localized */
  protected Annex1bValueTranslation valueTranslation;
  /** The default check period in seconds (545 days) before the inspection time */
  private static final long BREACH_WINDOW_SECONDS = 47088000;
  /** The 28 days in seconds before the inspection time */
  private static final long DAYS_28_SECONDS = 4*7*24*60*60;
  /** Flag to indicate if the first update, SINCE THE CHECKBOX HAS BEEN SELECTED, has been done */
  private int check28Counter = 0;
  /** Tree selection model */
  DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
  /** The interface to write status information to */
  StatusLoggerIf statusLogger;
  /**
   * Constructor 
   * @param translation Translation
   * @param modul module data
   */
  public Breach(Translation translation, 
                StatusLoggerIf statusLogger,
                Module modul,
                JFrame mainFrame,
                KeyToolEventDispatcherInterface keyToolEventDispatcher,
                LicenseIf licenseHandler){
    super(translation, modul, mainFrame, keyToolEventDispatcher, licenseHandler);
    this.statusLogger = statusLogger;
    this.translation = translation;
    // Order matters. initLayout creates contentHolder before FileOperation receives it, and
    // BreachCtrl must exist before initTree registers it as a tree listener.
    initLayout();
    this.breachCtrl = new BreachCtrl(this );
    fileOperation = new FileOperation(contentHolder, translation);
    initTree();
    // 14 entries cover indices 0 to 13, and CHECK28DAYS_BOX_INDEX (13) is the highest. Index 3 is
    // the archive entry, which has no constant.
    functionButtons = new JComponent[14];
    functionButtons[PRINT_BUTTON_INDEX] = createHyperlinkButton(translation.getString("BREACH_PRINT"),
                                                                iconHandling.getFunctionPrint(2, false),
                                                                this.breachCtrl,
                                                                PRINT_CMD);
    functionButtons[SIGNATURE_BUTTON_INDEX] = createHyperlinkButton(translation.getString("BREACH_SIGNATURE_CHECK"), 
                                                                    iconHandling.getSignatureUnknown(2, false), 
                                                                    breachCtrl, STR_CMD_SIGNATURE_CHECK);
    functionButtons[BLANK_LABEL_INDEX] = new JLabel(" ");
    functionButtons[3] = createHyperlinkButton(translation.getString("CALENDAROVERVIEW_ARCHIVE"), 
                                               iconHandling.getCalendarArchive(2, false), 
                                               breachCtrl, "ARCHIVE");
    functionButtons[COPY_BUTTON_INDEX] = createHyperlinkButton(translation.getString("CALENDAROVERVIEW_COPY"), 
                                               iconHandling.getCalendarCopy(2, false), 
                                               breachCtrl, "COPY");
    functionButtons[MOVE_BUTTON_INDEX] = createHyperlinkButton(translation.getString("CALENDAROVERVIEW_MOVE"), 
                                               iconHandling.getCalendarMove(2, false), 
                                               breachCtrl, "MOVE");
    functionButtons[DELETE_BUTTON_INDEX] = createHyperlinkButton(translation.getString("CALENDAROVERVIEW_DELETE"), 
                                               iconHandling.getCalendarDelete(2, false), 
                                               breachCtrl, "DELETE");
    functionButtons[BLANK_LABEL_INDEX_3] = new JLabel(" ");                                           
    functionButtons[OPEN_TOL_BUTTON_INDEX] = createHyperlinkButton(translation.getString("BREACH_OPEN_TOL_DIALOG"), 
                                                    iconHandling.getConfiguration(2, false), 
                                                    breachCtrl, OPEN_TOL_DIALOG_CMD);
    functionButtons[COPY_SETTINGS_BUTTON_INDEX] = createHyperlinkButton(translation.getString("BREACH_COPY_SETTINGS"), 
                                                     iconHandling.getFunctionArchive(2, false), 
                                                     breachCtrl, COPY_SETTINGS_CMD);  
    functionButtons[BLANK_LABEL_INDEX_2]=new JLabel(" ");
    functionButtons[ADVERTISMENT_BUTTON_INDEX]=createHyperlinkButton(translation.getString("TIS_COMPACT_OPEN_ADVERTISMENT"), 
                                                                     iconHandling.getTisWebLogon(2, false), 
                                                                     breachCtrl, 
                                                                     OPEN_ADVERTISMENT_CMD);                                                                                                
    printVo561Box.setText(translation.getString("CONFIG_BREACH_PRINT_EUVO561"));
    printVo561Box.setOpaque(false);
    printVo561Box.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onPrintVo561Changed(printVo561Box.isSelected());
      }
    });
    functionButtons[VO561_BOX_INDEX]=printVo561Box;
    
    check28DaysBox.setText(translation.getString("CONFIG_BREACH_CHECK28DAYS"));
    check28DaysBox.setOpaque(false);
    // The second argument, "check28Counter > 0", decides whether the results are recalculated.
    // selectDownloadData sets the counter to 0 while it restores the box from the key's
    // configuration and sets it back to 1 afterwards. So only a change made by the user, not the
    // restore, requests a recalculation. Any positive counter value means the same thing.
    check28DaysBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onCheck28DaysChanged( check28DaysBox.isSelected(), check28Counter > 0);
        check28Counter += (check28Counter > 0) ? 1 : 0;
      }
    });
    functionButtons[CHECK28DAYS_BOX_INDEX] = check28DaysBox; 
    
    // Everything starts disabled until a node is selected. Only the two configuration entries work
    // without a selection.
    for(int i=0; i<functionButtons.length; i++){
      functionButtons[i].setEnabled(false);
    }    
    // Enable the configuration 
    functionButtons[OPEN_TOL_BUTTON_INDEX].setEnabled(true);
    functionButtons[COPY_SETTINGS_BUTTON_INDEX].setEnabled(true);  
  }

  
  /**
   * Builds a formatted string from  a 4 byte BCD-Format
   * @param bcdVal The value to look for
   */
  public String buildDateF(long bcdVal){
    // Each hex digit of the BCD value becomes one decimal digit, so a value whose hex digits read
    // as yyyyMMdd parses as that date. SimpleDateFormat is lenient by default, so a month or day
    // out of range rolls over instead of failing. Text that cannot be parsed at all is returned as
    // the raw hex string.
    String dateStr = Long.toHexString(bcdVal);
    try{
      DateFormat df = new SimpleDateFormat("yyyyMMdd");
      Date date = (Date)df.parse(dateStr);
      df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,globalData.getActLocale());
      return df.format(date);
    }catch(ParseException ex){
      return dateStr;
    }
  }
  
  /**
   * Checks the breach behavior of the given file and stores the check results. 
   * @param downloadData The containing download data
   * @param inspectedObject The inspected object
   * @param fileName The file name to check
   */
  public void checkInspectionFile(DownloadDataIf downloadData, InspectedObject inspectedObject, String fileName){
    // The folder string is used as a prefix with no separator added, so it must end with one. If
    // the file is missing, nothing is checked and the inspected object is left unchanged.
    File file = new File(downloadData.getDownloadFolder()+fileName);
    if(!file.exists()){
      return;
    }
    try{
      this.statusLogger.enableProgressBar(true);
      statusLogger.setProgressStatus(translation.getString("BREACH_CHECKING_FILE")+" - "+fileName, 5);
      // A fresh copy of the key's default configuration is used, so this check does not depend on
      // the inspectionConfig field.
      BreachCheckingIf breachChecking=BreachCheckingFactory.create(Locale.getDefault(), 
                                                       downloadData.getDownloadFolder()+inspectedObject.getFileName(), 
                                                       translation,
                                                       new InspectionConfig(downloadData.getDefaultInspectionConfig()));
      // The check starts at the inspection time minus 28 days (2,419,200 s) when the 28-day box is
      // ticked. Otherwise it starts at the inspection time minus 545 days (47,088,000 s = 545 ×
      // 86,400). All times are seconds.
      if(this.check28DaysBox.isSelected()){
        breachChecking.cancelCheck(inspectedObject.getInspectionTime() - DAYS_28_SECONDS);
      }else{
        breachChecking.cancelCheck(inspectedObject.getInspectionTime() - BREACH_WINDOW_SECONDS);
      }
      breachChecking.startChecking();
      // The results are stored as 0/1 flags, which getPanelBreachOverview later turns into
      // description lines.
      inspectedObject.setCheckedDrivingRestTime(breachChecking.hasErrors()?1:0);
      inspectedObject.setCheckedEventsFaults(breachChecking.isCheckComplete()?1:0);
      inspectedObject.setCheckedOverspeeding(breachChecking.isChecking()?1:0);
      // The storeInspectionXml event persists the updated flags of this key.
      Properties prop = new Properties();
      prop.put("command", "storeInspectionXml");
      prop.put(DownloadDataIf.class, downloadData);
      keyToolEventDispatcher.fireMyEvent("Breach", prop);
      this.statusLogger.enableProgressBar(false);
    }catch(CommonChipcardException e){
      e.printStackTrace();
    }catch(KeyToolException e){
      e.printStackTrace();
    }
  }
  
  /**
   * Checks the signature of the actual selected file 
   */
  public void checkSignature(){
    checkSignature(tree.getSelectionPath(), breachChecking, true);
  }
  
  /**
   * Checks the signature of an arbitrary breach checking  
   * @param treePath The path of the currently selected file 
   * @param breachCheckingIf The breach checking interface
   * @param displayRequested Indicates if the dialog must be displayed even the signature is ok 
   */
  public void checkSignature(TreePath treePath, BreachCheckingIf breachCheckingIf, boolean displayRequested){
    // Requires a selected path whose key provides properties. The file name is the first file of
    // the selection, with folder.
    final DownloadDataIf downloadData = getDownloadData(treePath);
    final ConfigDataProvider configDataProvider = new ConfigDataProvider();
    configDataProvider.setProperties(downloadData.getProperties());
    String fileName = getFileNamePath(treePath, true);
    final AbstractSignatureCheckDataProvider dataProvider;    
    // Providers are cached by the full file path, so a file's signature is evaluated once and
    // later calls reuse the result. Callers must pass the path with folder, as updateSelectedFile
    // does.
    if(signatureProviders.get(fileName)!=null){
      dataProvider =(AbstractSignatureCheckDataProvider)signatureProviders.get(fileName); 
    }else{
      // When isBreachFound is true, a card provider is built from cardData. Otherwise a mass
      // memory provider is built from the device master; its last argument is true when the device
      // master holds no exception.
      if(breachCheckingIf.isBreachFound()){
        JPaneCardlSignatureChecking dataPanel = new JPaneCardlSignatureChecking(this.translation);
        dataProvider = new CardSignatureCheckDataProvider(this.translation,         
                                                          this.cardData,
                                                          dataPanel,
                                                          breachCheckingIf.isNewBreach());
      }else{
        JPanelMassmemorySignatureChecking dataPanel = new JPanelMassmemorySignatureChecking(GlobalTranslation.getInstance(),false);
        dataProvider = new MassmemorySignatureCheckDataProvider(this.translation,
                                                                breachCheckingIf.getDeviceMaster(),
                                                                dataPanel, 
                                                                breachCheckingIf.getDeviceMaster().getException()==null);
      }
      signatureProviders.put(fileName, dataProvider);
    }
    // updateSelectedFile passes displayRequested=false, so the automatic check opens the dialog
    // only for a faulty signature. The signature button always opens it.
    if(dataProvider.isSignatureFaulty() || displayRequested){
      final JPanel contentPanel = dataProvider.getDataPanel();
      final String iconUrl = dataProvider.getImageUrlSignatureChecking();
      final String title = this.translation.getString("TISCOMPACT_II_SIGNATURE_CHECK_TITLE");
      final String message =  this.translation.getString("TISCOMPACT_II_SIGNATURE_CHECK_MSG");
      final Breach breach = this;
      // StandardDialog builds its banner, buttons and content through these overridden methods
      // when it is packed.
      StandardDialog standardDialog = new StandardDialog(){
        private static final long serialVersionUID = 9133128052838985743L;

        public JComponent createBannerPanel() {
            BannerPanel bannerPanel = new BannerPanel(title, message, JideIconsFactory.getImageIcon(iconUrl));
            bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            return bannerPanel;
        }

        public ButtonPanel createButtonPanel() {
            ButtonPanel buttonPanel = new ButtonPanel();

            JButton buttonOK = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
            buttonOK.setAction(new AbstractAction("OK"){
              private static final long serialVersionUID = 1L;
              public void actionPerformed(ActionEvent e) {
                  setDialogResult(0);
                  setVisible(false);
              }
            }); 
            
            JButton buttonPrint = new JButton(translation.getString("TISCOMPACT_II_PRINT"));
            buttonPrint.setAction(new AbstractAction(translation.getString("TISCOMPACT_II_PRINT")){
              private static final long serialVersionUID = 2L;
              public void actionPerformed(ActionEvent e) {
              // Print data is gathered on a worker thread, and the print itself runs on a second
              // worker, so the dialog's event thread is never blocked by printing.
              SwingWorker aWorker = new SwingWorker() {

                public Object construct() {
                  String logoFile = configDataProvider.getLogoPath();
                  String[] mainHeadLines=dataProvider.getMainHeadlines();
                  String[] subHeadlines=dataProvider.getSubHeadlines();
                  String[][] values=dataProvider.getBannerValues();
                  JTextPane textPane=null;
                  if(contentPanel instanceof JPanelMassmemorySignatureChecking){
                    textPane = ((JPanelMassmemorySignatureChecking)contentPanel).getTextPane();
                  }
                  KeyToolsPrinting tachoPrinting = new KeyToolsPrinting(dataProvider.createTableValues(true, false), 
                  		contentPanel,
                      mainHeadLines,
                      getTreeNodeValue(tree.getSelectionPath(), false),
                      logoFile,
                      dataProvider.getMainHeadline(),
                      textPane);
                  if(configDataProvider.hasToPrintBannerPage()){
                    // mainHeadLines must hold at least one entry.
                    tachoPrinting.createBanner(mainHeadLines[0],
                                               subHeadlines,
                                               true,
                                               2,
                                               2,
                                               values);
                  }
                  SwingWorker aWorker = new SwingWorker() {

                    public Object construct() {
                      tachoPrinting.print();
                      return null;
                    }

                    public void finished() {
                    }
                 };
                 aWorker.start();
                  return null;
                }

                public void finished() {
                }
             };
             aWorker.start();             
              }
          });
            buttonPanel.addButton(buttonOK, ButtonPanel.AFFIRMATIVE_BUTTON);
            buttonPanel.addButton(buttonPrint, ButtonPanel.OTHER_BUTTON);
            buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
            buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // Pressing Enter triggers OK.
            getRootPane().setDefaultButton(buttonOK);
            setDefaultAction(buttonOK.getAction());
            return buttonPanel;
        }

        public JComponent createContentPanel() {
            // A fixed preferred size keeps the dialog size the same whatever the panel holds.
            contentPanel.setPreferredSize(new Dimension(550,440));
            return contentPanel;
        }
     };
     standardDialog.pack();
     standardDialog.setLocationRelativeTo(contentPanel);
     standardDialog.setVisible(true);
    }
  }
  
  /**
   * Selects the tree node named by cmd, a list of node names separated by tabs (character 9),
   * starting below the current key's drive node. Each segment is looked up under the node found
   * for the previous one, and the text after the last tab is looked up last. For example, "A\tB"
   * finds A under the drive node and then B under A. When a name is not found, the search stops
   * and nothing is selected. downloadData must be set.
   */
  public void contentButtonPressed(String cmd){
  	int indexOfTab = cmd.indexOf(9);
    int lastPos = 0;
    String pathPart = "";
   	TreeNode node = this.getNodeByName(downloadData.toString(), this.root);
  	while(indexOfTab != -1 && node != null){
    	pathPart = cmd.substring(lastPos, indexOfTab);
    	node = this.getNodeByName(pathPart, node);
    	lastPos = indexOfTab+1;
    	indexOfTab = cmd.indexOf(9, lastPos);
  	}
  	if(lastPos < cmd.length() && node != null){
  		// A single "..." child is the placeholder added by addDateDeviceNodes. It must be replaced
  		// by the real device nodes before the last name can be found.
  		if(node.getChildCount() == 1 &&
  		    node.getChildAt(0).toString().equals("...")){
  			// When to many children they must lazily instantiated 
  			treeWillExpand(new TreePath(this.defaultTreeModel.getPathToRoot(node)
  					));
  		}
  		
  		node = this.getNodeByName(cmd.substring(lastPos), node);
  	}
  	if(node != null){
  		TreePath treePath = new TreePath(this.defaultTreeModel.getPathToRoot(node));
  		this.tree.setSelectionPath(treePath);
  		this.tree.scrollPathToVisible(treePath);
  	}
  }
  
  /**
   * Deletes the content of the selected list  
   * @param displayDeletedFiles See inherited method 
   */
  public void deleteFiles(boolean displayDeletedFiles) {
    // Deletes every file under the selected node. The tree is rebuilt only when retVal is greater
    // than 0; without a selection nothing happens.
    TreePath treePath = tree.getSelectionPath();
    if(treePath != null){
      DownloadDataIf downloadData = getDownloadData(treePath);
      ArrayList files = getFiles(downloadData);
      ArrayList treeNodes = new ArrayList();
      // The affected nodes are collected before deletion, while they still match the files.
      treeNodeVisitor((DefaultMutableTreeNode) treePath.getLastPathComponent(), 
                      treeNodes, 
                      treePath.getPathCount() - 1);
      int retVal = fileOperation.deleteFiles(downloadData, files);
      // Only entries whose file is really gone are removed, so files that could not be deleted
      // keep their inspection entries.
      for(int i=0; i < files.size(); i++){
        File file = new File(downloadData.getDownloadFolder() + (String) files.get(i));
        if(!file.exists()){
          downloadData.removeInspectionFile((String) files.get(i));
        }
      }
      Properties prop = new Properties();
      prop.put("command", "storeInspectionXml");
      prop.put(DownloadDataIf.class, downloadData);
      keyToolEventDispatcher.fireMyEvent("Breach", prop);
      if(retVal > 0){
        for(int i = 0; i < treeNodes.size(); i++){
          refactorTree((DefaultMutableTreeNode)treeNodes.get(i), downloadData, displayDeletedFiles);
        }
        defaultTreeModel.reload();
        tree.expandPath(treePath);
        selectPath(treePath);
      }
      home();
    }
  }

  
  /**
   * see javadoc of interface
   */
  @Override
  public void deselectModule() {
    breachCtrl.suspend();
    super.deselectModule();
    removeChilds(root, defaultTreeModel);
    infringementPanel=new JPanel();
    groupNodeHashFolder.clear();
    driveNodes.clear();
    breachCtrl.resume();
    statusLogger.showFilename("");
    // With downloadData null, handlers that read it need a new selection first.
    this.downloadData=null;
  }
  
  /**
   * Disables or enables all availbable toolbar buttons
   * @param enable The value to set
   */
  public void enableButtons(boolean enable){
    enableButtons(enable,enable,enable);
  }

  /**
   * Enables the different parts of buttons. 
   * Depending on several informations. 
   * @param enable Enables or disables all toolbar buttons
   * @param enableFileHandling Enables the file handling buttons(except archive)
   * @param butonEnableSignatureCheck Enables the signature button
   */
  public void enableButtons(boolean enable, boolean enableFileHandling, boolean butonEnableSignatureCheck){
    // Order matters here. The loops set whole ranges: entries 0 to 2 follow enable, and entries 3
    // onwards, including the tolerance and copy-settings entries and both checkboxes, follow
    // enableFileHandling. Archive (index 3), signature and print are then overridden one by one.
    boolean enableArchive=false;
    if(tree.getSelectionPath()!=null){
      DownloadDataIf downloadData=getDownloadData(tree.getSelectionPath());
      // Archiving is offered only for a key that is neither an archive folder nor an SD card.
      enableArchive=downloadData!=null&&!downloadData.isArchiveFolder()&&!downloadData.isSDCard();
    }
    for(int i=0;i<FUNCTION_BUTTON_COUNT;i++){
      functionButtons[i].setEnabled(enable);
    }
    for(int i=3;i<functionButtons.length;i++){
      functionButtons[i].setEnabled(enableFileHandling);     
    }
    functionButtons[3].setEnabled(enableFileHandling&&enableArchive);
    this.functionButtons[SIGNATURE_BUTTON_INDEX].setEnabled(butonEnableSignatureCheck);
    this.functionButtons[PRINT_BUTTON_INDEX].setEnabled(butonEnableSignatureCheck);
  }


  /**
   * see javadoc of interface
   */
  public JComponent[] getAdditionalFunctionButtons() {
    ((JButton)functionButtons[PRINT_BUTTON_INDEX]).setText(translation.getString("BREACH_PRINT"));
    ((JButton)functionButtons[SIGNATURE_BUTTON_INDEX]).setText(translation.getString("BREACH_SIGNATURE_CHECK"));
    return functionButtons;
  }

  
  
  /**
   * see javadoc of interface
   */
  public String[][] getBannerValues() {
    // Rows are label/value pairs. A vehicle unit gets 8 rows from its overview block, and a card
    // gets 4 rows. Times are seconds, multiplied by 1000 for milliseconds.
    TranslationInterface translationInterface = GlobalTranslation.getInstance();
    this.valueTranslation = Annex1bValueTranslation.getInstance();
    String[][] retVal;
    if(!this.breachChecking.isBreachFound()){
      DeviceMaster deviceMaster = this.breachChecking.getDeviceMaster();
      retVal = new String[8][2];
      if(deviceMaster.hasOverviewBlock()){
        OverviewBlock overviewBlock = deviceMaster.getOverview();
        retVal[0][0] = "<b>"+translationInterface.getElementText("VEHICLE_DATA")+":</b>";
        retVal[1][0] = translationInterface.getElementText("NATION") + " / " + translationInterface.getElementText("VRN");
        retVal[2][0] = translationInterface.getElementText("VEHICLE_IDENT_NUMBER");
        retVal[3][0] = translationInterface.getElementText("CURRENT_DATE_TIME_SHORT");
        retVal[4][0] = "<b> "+translationInterface.getElementText("LAST_DOWNLOAD")+":</b>";
        retVal[5][0] = translationInterface.getElementText("TITLE_DOWNLOADABLE_PERIOD");
        retVal[6][0] = translationInterface.getElementText("COMPANY_NAME");
        retVal[7][0] = translationInterface.getElementText("DOWNLOADING_TIME");
        
        retVal[0][1] = "";
        retVal[1][1] = valueTranslation.getNationAlphaShort(overviewBlock.getVrnNation()) + " / " + overviewBlock.getVrn();
        retVal[2][1] = overviewBlock.getVin();
        retVal[3][1] = getDateTime(overviewBlock.getCurrentDateTime() * 1000L);
        retVal[4][1] = "";
        retVal[5][1] = getDateTime(overviewBlock.getMinDownloadablePeriod() * 1000L) + " - " + getDateTime(overviewBlock.getMaxDownloadablePeriod() * 1000L);
        // A downloading time of 0 blanks the company and downloading-time rows.
        if(overviewBlock.getDownloadingTime()==0){
          retVal[6][0] = "";
          retVal[6][1] = "";    
          retVal[7][0] = "";
          retVal[7][1] = "";
        }else{
          retVal[6][1] = overviewBlock.getCompanyName();
          retVal[7][1] = getDateTime(overviewBlock.getDownloadingTime() * 1000L);
        }
      }
    }else{
      retVal = new String[4][2];
      DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, translationInterface.getActLocale());
      try{
        if(this.cardData.hasEfIdentification()){
          retVal[0][0] = translationInterface.getElementText("CARDHOLDER_NAME");
          retVal[1][0] = translationInterface.getElementText("CARD_NUMBER");
          retVal[2][0] = translationInterface.getElementText("CARDHOLDER_BIRTHDAY");
          retVal[3][0] = translationInterface.getElementText("CARD_VALIDITY");
          if(this.cardData.getEfIdentificationDriver() != null){
            EfIdentificationDriver efIdentification = this.cardData.getEfIdentificationDriver();
            retVal[0][1] = efIdentification.getCardHolderFirstName()+" "+efIdentification.getCardHolderSureName();
            retVal[1][1] = valueTranslation.getNationAlphaShort(this.cardData.getEfIdentificationDriver().getCardIssuingMemberstate())+" / "+Common.getCardNumber(efIdentification);
            retVal[2][1] = buildDateF(efIdentification.getCardHolderBirthdate());
            retVal[3][1] = df.format(new Date(efIdentification.getCardValidityBegin()*1000L))+
                     " - "+
                     df.format(new Date(efIdentification.getCardExpiryDate()*1000L));  
          }else if(this.cardData.getEfIdentificationWorkshop() != null){
            EfIdentificationWorkshop efIdentification = this.cardData.getEfIdentificationWorkshop();
            retVal[0][1] = efIdentification.getCardHolderFirstName()+" "+efIdentification.getCardHolderSureName();
            retVal[1][1] = valueTranslation.getNationAlphaShort(this.cardData.getEfIdentificationWorkshop().getCardIssuingMemberstate())+" / "+Common.getCardNumber(efIdentification);
            retVal[2][1] = "";
            retVal[3][1] = df.format(new Date(efIdentification.getCardValidityBegin()))+
                     " - "+
                     df.format(new Date(efIdentification.getCardExpiryDate()));  
          }
          
        }else{
          for(int i = 0; i < retVal.length; i++){
            retVal[i][0] = ""; 
            retVal[i][1] = "";
          }
        }
      }catch(ParsingException ex){
      }
    }
    // Only the value column is defaulted, so every value left unset, for example when there is no
    // overview block, shows "n/a".
    for(int i = 0; i < retVal.length; i++){
      if(retVal[i][1]==null){
        retVal[i][1]="n/a";
      }
    }
    return retVal;
  }

  /**
   * Get the component needed for displaying  
   * @return The component
   */
  public JComponent getContentComponent() {
    return contentComponentPanel;
  }

  /**
   * see javadoc of interface
   */
  public String getDateTime(long timeInMillis){
    return globalData.getDateTime(timeInMillis);
  }

  /**
   * see javadoc of interface
   */
  public String getDescription(){
    String description= translation.getString("BREACH_DESCRIPTION");
    // The CODE_MODULENAME placeholder in the translated text is replaced by the module name.
    description=description.replace("CODE_MODULENAME",getModuleName());
    return description;
  }
  
  
  
  /**
   * Get the download data for the current selection
   * @return The requested download data
   */
  public DownloadDataIf getDownloadData(){
    return super.getDownloadData(tree.getSelectionPath());
  }

  /**
   * see javadoc of interface
   */
  public boolean getExpanding(){
    return false;
  }
  
  /**
   * see javadoc of interface
   */
  public String getExtraLargeIconUrl(){
    return iconHandling.getInfringementEvaluate(4,false);
  }

  /**
   * see javadoc of interface
   */
  public ArrayList getFiles(DownloadDataIf downloadData){
    ArrayList fileNames = new ArrayList();
    // A selection is required, because the path is used without a null check.
    TreePath path = tree.getSelectionPath();
    int index = path.getPathCount() - 1;
    DefaultMutableTreeNode lastNode =(DefaultMutableTreeNode)path.getPathComponent(index);
    UserObject lastUserObject = (UserObject)lastNode.getUserObject();
    long checkDate=0;
    long dayDate=0;
    /**
     * Handle different levels 
     */
    Iterator itDate;
    // index is the level of the selected node: 1 drive, 2 day, 3 inspection date, 4 device. The
    // root and any deeper level return an empty list.
    switch(index){
      case LEVEL_ROOT:
        // For root level nothing has to be done...
      break;
      case LEVEL_DRIVE:
        itDate = downloadData.getAllInspectionDates(false).iterator();
        while(itDate.hasNext()){
          for(Iterator itInspected = downloadData.getAllInspectedDevices(((Long)itDate.next()).longValue()).iterator(); itInspected.hasNext();){
            InspectedObject inspectedObject = (InspectedObject)itInspected.next();
            fileNames.add(inspectedObject.getFileName());
          }
        }
      break;
      case LEVEL_DAY:
        itDate = downloadData.getAllInspectionDates(false).iterator();
        checkDate=((DateWrapper)lastUserObject.getUserObject()).getCalendar().getTimeInMillis()/1000;
        while(itDate.hasNext()){
          dayDate=((Long)itDate.next()).longValue();
          // A day covers [checkDate, checkDate + 86,400). For a day starting at 86,400, inspection
          // times 86,400 to 172,799 match.
          if(dayDate >= checkDate && dayDate < checkDate + 24 * 60 * 60){
            for(Iterator itInspected = downloadData.getAllInspectedDevices(dayDate).iterator(); itInspected.hasNext();){
              InspectedObject inspectedObject = (InspectedObject)itInspected.next();
              fileNames.add(inspectedObject.getFileName());
            }
          }
        }
      break;
      case LEVEL_INSPECTION_DATE:
        itDate = downloadData.getAllInspectionDates(false).iterator();
        checkDate=((DateWrapper)lastUserObject.getUserObject()).getCalendar().getTimeInMillis()/1000;
        // At inspection-date level the node's exact timestamp is the key, so only devices
        // inspected at that second are listed.
        for(Iterator itInspected = downloadData.getAllInspectedDevices(checkDate).iterator(); itInspected.hasNext();){
          InspectedObject inspectedObject = (InspectedObject)itInspected.next();
          fileNames.add(inspectedObject.getFileName());
        }
      break;
      case LEVEL_DEVICE:
        NodeWrapper nodeWrapper = (NodeWrapper) lastUserObject.getUserObject();
        // A device node carries its InspectedObject in a NodeWrapper and yields exactly one file.
        fileNames.add(((InspectedObject)nodeWrapper.getTreeObject()).getFileName());
      break;
    }
    return fileNames;
  }
  
  /**
   * see javadoc of interface
   */
  public String getLargeIconUrl(){
    return iconHandling.getInfringementEvaluate(3,false);
  } 

  /**
   * see javadoc of interface
   */
  public int getModuleId() {
    return 20;
  }

  /**
   * see javadoc of interface
   */
  public String getModuleIdentifier() {
    return "BREACH_MODULENAME";
  }
  
 
  /**
   * see javadoc of interface
   */
  public String getModuleVersion(){
    return MODULE_VERSION_TEXT;
  }
  
  /**
   * 
   * @return Returns the navigation component for navigation use
   */
  public JComponent getNavigationComponent() {
    return treeScrollPane;
  }

  /**
   * see javadoc of interface
   */
  public OptionPaneIf getOptionPanel() {
  	// A default locale with country AU gets the Australian option panel. Every other country,
  	// including none, gets the EU panel.
  	if(Locale.getDefault().getCountry().equals("AU")){
      return new JPanelOptionBreachAu(translation);  	  
    }else{
      return new JPanelOptionBreachEU(translation);
    }
  }

  
  
  /**
   * Fills the overview panel with information
   * @param inspectedObject The inspected object to display value for
   * @return The generated panel for overview
   */
  public JPanel getPanelBreachOverview(InspectedObject inspectedObject){
    // Used when the inspection file is gone. It is built from the stored flags, with one line
    // indented 40 px for each flag greater than 0.
    int rowCount=0;
    String descr="";
    String descr1="";
    JPanel actPane=new JPanel();
    actPane.setLayout(new GridBagLayout());
    if(inspectedObject.hasBreaches()){
      descr=translation.getString("BREACH_FOUND_DESCR");
    }else{
      descr=translation.getString("BREACH_NO_BREACHES_FOUND_DESCR");
    }
    JLabel labelDescr=new JLabel(descr);
    labelDescr.setPreferredSize(new Dimension(400, 24));
    
    actPane.add(labelDescr,
                new GridBagConstraints(1, rowCount++, 1, 1, 1.0, 0.0
                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                      new Insets(2, 4, 2, 4), 0, 0));
    if(inspectedObject.getCheckedDrivingRestTime()>0){
      descr1=(inspectedObject.getCheckedDrivingRestTime()>0) ? translation.getString("BREACH_DLG_TOL_STEP1") : "";
      JLabel label = new JLabel(descr1);
      label.setPreferredSize(new Dimension(400, 24));
      actPane.add(label,
          new GridBagConstraints(1, rowCount++, 1, 1, 1.0, 0.0
                                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                new Insets(2,40,2,4), 0, 0));
      
    }
    if(inspectedObject.getCheckedEventsFaults()>0){
      descr1=(inspectedObject.getCheckedEventsFaults()>0) ? translation.getString("BREACH_DLG_TOL_STEP2") : "";
      JLabel label = new JLabel(descr1);
      label.setPreferredSize(new Dimension(400, 24));
      actPane.add(label,
          new GridBagConstraints(1, rowCount++, 1, 1, 1.0, 0.0
                                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                new Insets(2,40,2,4), 0, 0));   
    }
    if(inspectedObject.getCheckedOverspeeding()>0){
      descr1=(inspectedObject.getCheckedOverspeeding()>0) ? translation.getString("BREACH_DLG_TOL_STEP3") : "";
      JLabel label = new JLabel(descr1);
      label.setPreferredSize(new Dimension(400, 24));
      actPane.add(label,
          new GridBagConstraints(1, rowCount++, 1, 1, 1.0, 0.0
                                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                new Insets(2,40,2,4), 0, 0));  
    }
    actPane.setOpaque(false);    
    return actPane;
  }
  
  public TreeNode getRootNode() {
    return this.root;
  }
  
  /**
   * see javadoc of interface
   */
  public String getSmallIconUrl(){
    return iconHandling.getInfringementEvaluate(0,false);
  }
  
  /**
   * see javadoc of interface
   */
  public int getSubModuleId(){
    return 64;
  }

  /**
   * see javadoc of interface
   */
  public String getToolTipText(){
    return translation.getString("BREACH_TOOLTIP");
  }
  
  /**
   * see javadoc of interface
   */
  public JTree getTree() {
    return tree;
  }
  
  /**
   * see javadoc of interface
   */
  public boolean hasExtraLargeIcon(){
    return true;
  }

  /**
   * see javadoc of interface
   */
  public boolean hasLargeIcon(){
    return true;
  }
  
  /**
   * see javadoc of interface
   */
  public boolean hasOptionPanel(){
    return true;
  }
  
  /**
   * see javadoc of interface
   */
  public boolean hasSmallIcon(){
    return true;
  }
  
  /**
   * see javadoc of interface
   */
  public void keyToolEventOccured(KeyToolEvent event) {}

  /**
   * see javadoc of interface
   */
  public void moveFiles(boolean displayDeletedFiles) {
    // A result of 2 leaves the inspection entries and the tree untouched. Any other result removes
    // the entries of the files that really left the folder and persists them. A result of 0 also collapses and reloads
    // the selected branch.
    TreePath treePath = tree.getSelectionPath();
    int retVal=0;
    if(treePath != null){
      DownloadDataIf downloadData = getDownloadData(treePath);
      ArrayList files = getFiles(downloadData);
      retVal = fileOperation.moveFiles(downloadData, files, downloadData.getArchiveFolder());
      if(retVal != 2){
        for(int i=0; i < files.size(); i++){
          File file = new File(downloadData.getDownloadFolder() + (String) files.get(i));
          if(!file.exists()){
            downloadData.removeInspectionFile((String) files.get(i));
          }
        }
        Properties prop = new Properties();
        prop.put("command", "storeInspectionXml");
        prop.put(DownloadDataIf.class, downloadData);
        keyToolEventDispatcher.fireMyEvent("Breach", prop);
        ArrayList treeNodes = new ArrayList();
        treeNodeVisitor((DefaultMutableTreeNode) treePath.getLastPathComponent(), 
                        treeNodes, 
                        Breach.LEVEL_ROOT);
        enableButtons(true);
        for(int i = 0; i < treeNodes.size(); i++){
          refactorTree((DefaultMutableTreeNode)treeNodes.get(i), downloadData, displayDeletedFiles);
        }
      }
      if(retVal == 0){
        collapse(tree, (TreeNode)treePath.getLastPathComponent());
        defaultTreeModel.reload((TreeNode)treePath.getLastPathComponent());
        tree.setSelectionPath(treePath);
      }
      home();
    }
  }
  
  /**
   * Inform about a new drive/key available - addd all 
   * relevant data to the tree  
   * @param downloadData
   */
  public void newDriveAvailable(DownloadDataIf downloadData){
    // Locked keys, and drives already in driveNodes (keyed by toString), are ignored, so a
    // repeated notice never duplicates a drive. Archive folders get nodes but do not become the
    // current key.
    if(downloadData.isKeyLocked()){
      return;
    }
    if(driveNodes.get(downloadData.toString())!=null){
      return;
    }
    if(!downloadData.isArchiveFolder()){
      selectDownloadData(downloadData);
    }
    DefaultMutableTreeNode driveNode = getDriveNode(downloadData);
    Iterator itDate=downloadData.getAllInspectionDates(false).iterator();
    long date=0;
    InspectedObject inspectedObject;
    breachCtrl.suspend();
    while(itDate.hasNext()){
      date=((Long)itDate.next()).longValue();
      ArrayList removedFiles = new ArrayList();
      for(Iterator itInspectedObject=downloadData.getAllInspectedDevices(date).iterator(); itInspectedObject.hasNext();){
        inspectedObject=(InspectedObject)itInspectedObject.next();
        int eqType=1;
        // When no download is registered under the file name, the type comes from the first
        // download matching the names (card) or the VIN and VRN (vehicle). That list must not be
        // empty.
        if(downloadData.getEquipmentDownload(inspectedObject.getFileName())==null){
          if(inspectedObject.isCardDownload()){
            eqType=((EquipmentDownload)downloadData.getEquipmentDownload(inspectedObject.getLastName(),inspectedObject.getFirstName()).get(0)).getEquipmentType();
          }else{
            eqType=((EquipmentDownload)downloadData.getEquipmentDownload(inspectedObject.getVin(),inspectedObject.getVrn()).get(0)).getEquipmentType();
          }
        }else{
          eqType=downloadData.getEquipmentDownload(inspectedObject.getFileName()).getEquipmentType();
        }
        // Only equipment types 1 and 6 get tree nodes.
        if(eqType==1||eqType==6){
          File file=new File(downloadData.getDownloadFolder()+inspectedObject.getFileName());
          if(file.exists()){
            addInspectedObjectNode(downloadData, date, inspectedObject, driveNode);          
          }else{
            removedFiles.add(inspectedObject.getFileName());
          }
          file=null;
        }
      }
      // Missing files are removed after the inner loop for that date, so the collection being
      // iterated is not changed during the iteration.
      for(int i = 0; i < removedFiles.size(); i++){
        downloadData.removeInspectionFile((String)removedFiles.get(i));
      }
    }
    if(tree.getLeadSelectionPath() != null){
      defaultTreeModel.reload(root);
    }        
    expandTree(tree, root);
    treeItemSelected(tree.getSelectionPath());
    breachCtrl.resume();
    initialSelection();
    // The flag is set only after the whole drive has been added.
    treeInitialized = true;
  }

  /**
   * Inform about a new drive/key available - add all 
   * relevant data to the tree  
   * @param drives The list of download data objects
   */
  public void newDrivesAvailable(ArrayList drives) {
    for(int i=0; i<drives.size(); i++){
      newDriveAvailable((DownloadDataIf)drives.get(i));
    }
  }

  /**
   * Display a list of files, which are added to the downloadData object
   * @param fileNames Array of file names added
   * @param downloadData Download data object which is added to
   */
  public void newFilesAvailable(String[] fileNames, DownloadDataIf downloadData){
    InspectedObject inspectedObject;
    TreePath treePath = tree.getSelectionPath();
    int eqType;
    for(int i = 0; i < fileNames.length; i++){
      // Every file must have a registered download. As in newDriveAvailable, only types 1 and 6
      // are shown.
      eqType=downloadData.getEquipmentDownload(fileNames[i]).getEquipmentType();
      if(eqType==1||eqType==6){
        File file=new File(downloadData.getDownloadFolder()+fileNames[i]);
        try{
          if(file.exists()){
            inspectedObject=downloadData.getInspectedObjectByFilename(fileNames[i]);
            addInspectedObjectNode(downloadData, downloadData.getOverallInspectionDate(fileNames[i]), inspectedObject, getDriveNode(downloadData));
          }else{
            downloadData.removeInspectionFile(fileNames[i]);
          }
        }catch(KeyToolException e){
          e.printStackTrace();
        }
      }
    }
    if(tree.getLeadSelectionPath() != null){
      defaultTreeModel.reload(root);
    }else{
      System.out.println("Error");
    }
    // The previous selection is restored; without one, the whole tree is expanded.
    if(treePath!=null){
      try {
        selectPath(treePath);        
      } catch (NullPointerException ex) {
        System.out.println(treePath.toString());
        ex.printStackTrace();
      }
    }else{
      expandTree(tree, root);
    }
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        tree.updateUI();
      }
    });    
    breachCtrl.resume();
    initialSelection();
    this.treeItemSelected(treePath);
  }
  
  /**
   * Open dialog to set specified inspection values
   */
  public void openTolDialog(){
    if(downloadData == null){
      return;
    }
    // Works on the profiles of the current key, so downloadData must be set. Results are read once
    // setVisible returns.
    DlgToleranceProfiles dlgTolerance = new DlgToleranceProfiles(translation, mainFrame , getLargeIconUrl());
    dlgTolerance.loadProfiles((Hashtable)downloadData.getInspectionProfiles());
    dlgTolerance.pack();
    dlgTolerance.setResizable(false);
    JideSwingUtilities.globalCenterWindow(dlgTolerance);
    dlgTolerance.setVisible(true);
    Hashtable profiles = dlgTolerance.getProfiles();      
    boolean dataStored = false;
    if(dlgTolerance.isConfirmed()){
      // Dialog result 0 stores the profiles at once. Any other confirmed result stores them only
      // after the user answers yes.
      if(dlgTolerance.getDialogResult() == 0){
        storeProfiles(profiles);
        dataStored = true;
      }else{
        int result = JideOptionPane.showConfirmDialog(mainFrame, 
                                                      translation.getString("BREACH_DLG_TOL_DATA_CHANGED"),
                                                      translation.getString("BREACH_DLG_TOL_DATA_CHANGED_TITLE"),
                                                      JideOptionPane.YES_NO_OPTION);
        if(result == JideOptionPane.YES_OPTION){
          storeProfiles(profiles);
          dataStored = true;
        }
      }
    }
    if(dataStored){
      TreePath path = tree.getSelectionPath();
      // The content is re-evaluated only when a device node (path length 5 or more) is selected.
      // This needs a selection.
      if(path.getPathCount() >= 5){
        // refresh displayed content to reflect the changes
        treeItemSelected(tree.getSelectionPath());
      }
    }
  }

  @Override
  public void removedDrivesAvailable(ArrayList drives) {
    this.removeDriveFromTree(tree, root, defaultTreeModel, drives);
    String key = "";
    for(int i = 0; i < drives.size(); i++){
      driveNodes.remove(((DownloadDataIf)drives.get(i)).toString());
      // Every group key that contains the drive's name anywhere is removed.
      Enumeration nodeEnum = groupNodeHashFolder.keys();
      while(nodeEnum.hasMoreElements()){
        key = (String)nodeEnum.nextElement();
        if(key.indexOf(((DownloadDataIf)drives.get(i)).toString()) != -1){
          groupNodeHashFolder.remove(key);
        }
      }    
    }
  }

  /**
   * Display a list of files, which are removed to the downloadData object
   * @param fileNames Array of file names removed
   * @param downloadData Download data object which is removed from
   */
  public void removedFilesAvailable(String[] fileNames, DownloadDataIf downloadData) {
    // Reloads the whole model and resets the selection; the tree refresh is posted to the event
    // queue.
    defaultTreeModel.reload(root);
    initialSelection();
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        tree.updateUI();
      }
    });      
  }

  /**
   * see javadoc of interface
   */
  @Override
  public void setLocale(Locale locale) {
    super.setLocale(locale);
    // The root is replaced and set on the model, so its name uses the new locale.
    root = super.createTreeNode(translation.getString("BREACH_ROOT_NODE_NAME"),
                                iconHandling.getInfringementEvaluate(2,false), 
                                true);
    defaultTreeModel.setRoot(root);
  }

  /**
   * By this method store interface set the method which is used evertime, the data is changed
   * @param storeDataIf The interface to store download data what has been changed   
   */
  public void setStoreInterface(StoreDataIf storeDataIf) {
    this.storeDataIf = storeDataIf;
  }

  /**
   * see javadoc of interface
   */
  public void treeItemSelected(TreePath treePath){
    boolean buttonEnabled=false;
    boolean butonEnableSignatureCheck=false;
    boolean buttonEnabledFilehandling=true;
    if(treePath==null){
      return;
    }
    /**
     * If the user is changing the selection within the tree, the 
     * selected download has also to be set 
     */
    int pathCount=treePath.getPathCount();
    // Selecting a node of another key switches the module to that key. selectDownloadData also
    // restores both checkboxes from that key's configuration.
    if(pathCount>1){      
      DownloadDataIf newDownloadData=getDownloadData(treePath);
      if(!newDownloadData.equals(this.downloadData)){
        selectDownloadData(newDownloadData);
        this.inspectionConfig=new InspectionConfig(this.downloadData.getDefaultInspectionConfig());
      }
    }
    // Path length 1 is the root, 2 a drive, 3 a day grouping, 4 an inspection date, and 5 or more
    // a device.
    if(pathCount==1){
      breachCtrl.suspend();
      statusLogger.showFilename("");
      setBanner(treePath.getLastPathComponent().toString());
      breachCtrl.resume();
      home();
    }else if(pathCount==2){
      // A drive without children gets a "no data" panel whose texts differ for an archive folder
      // and a key.
      if(((TreeNode)treePath.getLastPathComponent()).getChildCount()>0){
        showContentPanel(buildAllPanel());
        statusLogger.showFilename("");
        setBanner(treePath.getLastPathComponent().toString());
      }else{
        JPanel panel;
        if(this.getDownloadData(treePath).isArchiveFolder()){
          panel=new JPanelNoDataToDisplay(translation, "KEYTOOLS_EMPTY_ARCHIVE_TITLE", "KEYTOOLS_EMPTY_ARCHIVE_MESSAGE");
        }else{
          panel=new JPanelNoDataToDisplay(translation, "KEYTOOLS_EMPTY_KEY_TITLE", "KEYTOOLS_EMPTY_KEY_MESSAGE");
        }
        showContentPanel(panel); 
      }
    }else if(pathCount==3){
      showContentPanel(buildGroupingPanel(treePath));
      statusLogger.showFilename("");
      setBanner(treePath.getLastPathComponent().toString());
    }else if(pathCount==4){
      showContentPanel(buildDayPanel(treePath));
      statusLogger.showFilename("");
      setBanner(treePath.getLastPathComponent().toString());
    }else{
      // The general buttons are enabled here only for paths longer than 5. updateButtonsForPath
      // below sets them again per level.
      buttonEnabled=pathCount>5;
      butonEnableSignatureCheck=true;
      if(this.autoSignatureCheck){
        updateSelectedFile(treePath);
      }
    }
    boolean hasExistingFiles = hasExistingFiles();
    buttonEnabledFilehandling=hasExistingFiles;
    butonEnableSignatureCheck=butonEnableSignatureCheck&&hasExistingFiles;
    enableButtons(buttonEnabled, buttonEnabledFilehandling,butonEnableSignatureCheck);
    if(pathCount<=4 || !hasExistingFiles){
      setHeadlineIcon(null);
    }
    if(pathCount-1 < 1){
      statusLogger.showMessage(" ", 1);
    }
    // This runs after enableButtons, so its per-level button states replace those just set.
    updateButtonsForPath(treePath);
    tree.scrollPathToVisible(treePath);
    tree.expandPath(treePath);
    // updateUI is posted to the event queue so it runs after the current event has been handled.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        tree.updateUI();
      }
    });      
  }

  /**
   * Replaces the "..." placeholder of an inspection-date node with one node per inspected device
   * at that time. Once the placeholder is gone, later expansions do nothing, so devices are never
   * added twice. It reads the key or archive that the expanded node belongs to.
   */
  public void treeWillExpand(TreePath path) {
    // Init Eventnodes when multiple events are available
    EpsilonMutableTreeNode secondGroupNode = (EpsilonMutableTreeNode)path.getLastPathComponent();
    if(secondGroupNode.getChildCount() >= 1 && secondGroupNode.getChildAt(0).toString().equals("...")){
      UserObject userObject = (UserObject)secondGroupNode.getUserObject();
      long inspectionDate = ((DateWrapper)userObject.getUserObject()).getCalendar().getTimeInMillis()/1000;
      String nodeName = "";
      String toolTip = "";
      DownloadDataIf downloadData = getDownloadData(path);
      secondGroupNode.removeAllChildren();
      InspectedObject inspectedDevice;
      for(Iterator itInspectedDevice = downloadData.getAllInspectedDevices(inspectionDate).iterator(); itInspectedDevice.hasNext();){
        inspectedDevice = (InspectedObject)itInspectedDevice.next();
        // Unchecked devices are checked first, so the icon chosen below reflects the stored breach
        // result.
        if(inspectedDevice.isUnchecked()){
          checkInspectionFile(downloadData, inspectedDevice, inspectedDevice.getFileName()); 
        }
        if(inspectedDevice.isCardDownload()){
          nodeName = inspectedDevice.getFirstName();
          String dummy = inspectedDevice.getLastName();
          // The tooltip shows at most the first 14 characters of the last name.
          if(dummy.length() > 14){
            dummy = dummy.substring(0,14);
          }
          toolTip = dummy;
        }else{
          nodeName = inspectedDevice.getVrn();
          toolTip = inspectedDevice.getVin();
        }
        String fileName = inspectedDevice.getFileName();
        EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
        if(eqDownload != null){
          // The download timestamp is in seconds, and Date takes milliseconds.
          long downloadDate = eqDownload.getTimestampDate(fileName);
          DateWrapper inspectionDateWrapper = new DateWrapper(new Date(downloadDate*1000L), 4, Locale.getDefault());
          nodeName += " ("+inspectionDateWrapper.toString()+")";
        }
        String iconUrl = "";
        String iconUrlDisabled = "";
        if(inspectedDevice.isQuickCheck()){
          iconUrl = inspectedDevice.hasBreaches() ? iconHandling.getBreachIconQuick(2,false) : iconHandling.getNoBreachIconQuick(2,false);
          iconUrlDisabled = iconHandling.getNoBreachIconQuick(2,true);
        }else{
          iconUrl = inspectedDevice.hasBreaches() ? iconHandling.getBreachIcon(2,false) : iconHandling.getNoBreachIcon(2,false);
          iconUrlDisabled = iconHandling.getNoBreachIcon(2,true);
        }
        
        EpsilonMutableTreeNode treeNode = createEpsilonNode(downloadData, new NodeWrapper(nodeName, inspectedDevice), iconUrl, iconUrlDisabled, inspectedDevice.getFileName(), toolTip, false);
        treeNode.setConditioncyChecker(new FileExistsConditioncyChecker(downloadData.getDownloadFolder()+inspectedDevice.getFileName()));
        try{
          // The node is inserted at its sorted position rather than appended.
          int insertionIndex=getInsertionIndex(secondGroupNode, treeNode);
          defaultTreeModel.insertNodeInto(treeNode, secondGroupNode, insertionIndex);
        }catch(Exception ex){
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * see javadoc of interface
   */
  public boolean willHandleEvent(KeyToolEvent event) {
    return false;
  }
  
  /**
   * The method builds a summary panel for a given date.
   * The given date comes from a selected group in that specified date
   * @param treePath The actual selection on the tree (containing the selected date)
   * @return The generated panel
   */
  private JPanel buildGroupingPanel(TreePath treePath){
    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
    DateWrapper dateWrapper = (DateWrapper) ((UserObject)lastNode.getUserObject()).getUserObject();
    // The selected node's DateWrapper gives the date; it is converted to seconds.
    long checkDate = dateWrapper.getCalendar().getTimeInMillis()/1000;
    JPanelBreachContentGrouping jPanelBreachContentGrouping = new JPanelBreachContentGrouping(this.downloadData, this, this.breachCtrl, translation, keyToolEventDispatcher);
    return jPanelBreachContentGrouping.createDayPanel(checkDate);
  }
  
  /**
   * The method builds a summary panel for a given date.
   * The given date comes from a selected group in that specified date
   * @param treePath The actual selection on the tree (containing the selected date)
   * @return The generated panel
   */
  private JPanel buildDayPanel(TreePath treePath){
    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
    DateWrapper dateWrapper = (DateWrapper) ((UserObject)lastNode.getUserObject()).getUserObject();
    long checkDate = dateWrapper.getCalendar().getTimeInMillis()/1000;
    JPanelBreachContentGrouping jPanelBreachContentGrouping = new JPanelBreachContentGrouping(this.downloadData, this, this.breachCtrl, translation, keyToolEventDispatcher);
    return jPanelBreachContentGrouping.createDevicePanel(checkDate);
  }
  
  /**
   * The method builds a global summary panel for the root 
   * @return The generated panel
   */
  private JPanel buildAllPanel(){
    JPanelBreachContentGrouping jPanelBreachContentGrouping = new JPanelBreachContentGrouping(this.downloadData, this, this.breachCtrl, translation, keyToolEventDispatcher);
    return jPanelBreachContentGrouping.createGroupingPanel();
  }

  
  /**
   * Triggers a given alaysis function. The value must be supported by the download data
   * @param eventName The function name
   * @param data Specific data for this action
   */
  private void fireModuleEvent(String eventName, Object data){
    Properties prop = new Properties();
    TreePath treePath = tree.getSelectionPath();
    if(treePath != null){
      DownloadDataIf downloadData = getDownloadData(treePath);
      String fileName = "";
      fileName = this.getFileNamePath(treePath, false);
      prop.put("command", "selectModule");
      prop.put(DownloadDataIf.class, downloadData);
      prop.put("filename", fileName);
      prop.put("target", super.module.getTargets(eventName));
      // For these two events, data must be a Date. Its milliseconds are passed as seconds.
      if(eventName.equals("processDownload") || eventName.equals("processDateSelection")){
        prop.put(EquipmentDownload.class, downloadData.getEquipmentDownload(fileName));
        prop.put("selected_date", Long.valueOf(((Date)data).getTime()/1000));
      }
      // selectModule is fired first, then the event itself with a copy of the properties in which
      // only the command differs.
      keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);
      Properties prop1=copyProperties(prop);
      prop1.put("command", eventName);
      keyToolEventDispatcher.fireMyEvent(getModuleName(), prop1); 
    }  
  }

  /**
   * Extract the VO561 EU text
   * @return The VO561 text as HTML
   */
  private String buildVo561Html(){
    StringBuffer strBuffer = new StringBuffer();
    strBuffer.append("<html><body>");
    strBuffer.append("<h2 align=\"center\">"+this.translation.getString("VO561_CHAPTER_II")+"</h2><h3 align=\"center\">");
    strBuffer.append(this.translation.getString("VO561_TITLE1"));
    strBuffer.append("</h3>");
    strBuffer.append("<font size=\"-2\"><p align=\"center\">");
    strBuffer.append(this.translation.getString("VO561_TITLE2"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ6_1"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ6_11"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ6_2"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ6_3"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ6_4"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ6_5"));
    strBuffer.append("</p><p align=\"center\">");
    strBuffer.append(this.translation.getString("VO561_TITLE3"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ7_1"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ7_2"));
    strBuffer.append("</p><p align=\"center\">");
    strBuffer.append(this.translation.getString("VO561_TITLE4"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_1"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_2"));
    strBuffer.append(this.translation.getString("VO561_SATZ8_21"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_3"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_4"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_5"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_6"));
    strBuffer.append(this.translation.getString("VO561_SATZ8_61"));
    strBuffer.append(this.translation.getString("VO561_SATZ8_62"));
    strBuffer.append(this.translation.getString("VO561_SATZ8_63"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_7"));  
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_8"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ8_9"));    
    strBuffer.append("</p><p align=\"center\">");
    strBuffer.append(this.translation.getString("VO561_TITLE5"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ9_1"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ9_2"));
    strBuffer.append("</p><p>");
    strBuffer.append(this.translation.getString("VO561_SATZ9_3"));
    strBuffer.append("</p></body></html>");
    return strBuffer.toString();
  }
  
  /**
   * Get the file name from a given tree path, depending on the fileNamePath is returned 
   * with a path or not
   * @param treePath The tree path to search for the file name
   * @param withPath Add the path to the file name (downloadData.getDownloadFolder())
   * @return The created file name
   */
  private String getFileNamePath(TreePath treePath, boolean withPath){
    String retVal="";
    DownloadDataIf downloadData=getDownloadData(treePath);
    ArrayList files=getFiles(downloadData);
    // The first file of the selection is used. An empty string means there is no file, and callers
    // test for it.
    if(files.size()>0){
      if(withPath){
        retVal=downloadData.getDownloadFolder();
      }
      retVal+=(String)files.get(0);
    }
    return retVal;
  }

  /**
   * Add a group node below the parent node, if it does not exist yet
   * 
   * @param downloadData key data 
   * @param parentNode The node to add to
   * @param grandParentNode The parent of the parent node
   * @param userObject The user object to set
   * @param iconUrl The icon of this node
   * @param fileName The filename of the related file
   * @param allowsChildren Indicating if children are allowed
   * @return The added or already existing tree node
   */
  private synchronized DefaultMutableTreeNode addGroupNode(DownloadDataIf downloadData, 
                                                           DefaultMutableTreeNode parentNode, 
                                                           DefaultMutableTreeNode grandParentNode,
                                                           Object userObject, 
                                                           String iconUrl,
                                                           String fileName,
                                                           boolean allowsChildren){
    String key=getKeyForNode(downloadData, parentNode, grandParentNode, userObject);
    DefaultMutableTreeNode groupNode=null;
    // An existing group node is reused by key, so the same date under the same parent gives one
    // node.
    if(!isNodeAllreadyExisintg(downloadData, parentNode, grandParentNode, userObject)){
      try{
        groupNode=createEpsilonNode(downloadData, userObject, iconUrl, iconUrl, fileName, "", allowsChildren);
        int insertionIndex=getInsertionIndex(parentNode, groupNode);
        defaultTreeModel.insertNodeInto(groupNode, parentNode, insertionIndex);
        groupNodeHashFolder.put(key, groupNode);
      }catch(Exception ex){
        ex.printStackTrace();
      }
    }else{
      groupNode=(DefaultMutableTreeNode)groupNodeHashFolder.get(key);
    }
    return groupNode;
  }
                                                        
  /**
   * Get the tree node value for the given tree path.
   * Used to create the banner line for configuration
   * @param treePath
   * @param displayTime
   * @return The generated string for tree node display
   */
  private String getTreeNodeValue(TreePath treePath, boolean displayTime){
    String value="";
    // Component 4 is the device node, so the path needs at least 5 components.
    NodeWrapper nodeWrapper = getNodeWrapper((DefaultMutableTreeNode)treePath.getPathComponent(4));
    InspectedObject inspectedObject = (InspectedObject)nodeWrapper.getTreeObject();
    if(inspectedObject.isCardDownload()){
      value=inspectedObject.getFirstName();
      String dummy = inspectedObject.getLastName();
      // A last name longer than 14 characters is split after the 14th character with " - ".
      if(dummy.length() > 14){
        dummy = dummy.substring(0,14)+" - "+dummy.substring(14);
      }
      value+=" ("+dummy+") ";
    }else{
      value+=inspectedObject.getVrn()+" / "+inspectedObject.getVin();
    }
    long timeStamp = inspectedObject.getInspectionTime();
    if(timeStamp!=0 && displayTime){
      value += "   -   "+getDateString(timeStamp, false);
    }
    return value;
  }

  /**
   * Extracted the node wrapper out of the standard node  
   * @param treeNode
   * @return The get node wrapper  
   */
  private NodeWrapper getNodeWrapper(DefaultMutableTreeNode treeNode) {
    return (NodeWrapper) ((UserObject) treeNode.getUserObject()).getUserObject();
  }
  
  /**
   * Init the tree for structure pane
   */
  private void initTree(){
    root=super.createTreeNode(translation.getString("BREACH_ROOT_NODE_NAME"),
                              iconHandling.getInfringementEvaluate(2,false),
                              true);
    defaultTreeModel=new DefaultTreeModel(root);
    tree=createTree(defaultTreeModel);
    tree.setRowHeight(30);
    addCellRendererToTree(tree);
    tree.setRootVisible(true);
    tree.addTreeSelectionListener(breachCtrl);
    tree.addTreeWillExpandListener(breachCtrl);
    // Only one node can be selected at a time.
    selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setSelectionModel(selectionModel);
    treeScrollPane = new JScrollPane(tree);
  }
  
  /**
   * Init the base layout of the panels content
   */
  private void initLayout(){
    contentHolder = new JPanel();
    contentComponentPanel.setLayout(new GridBagLayout());
    contentHolder.setLayout(new GridBagLayout());
    contentComponentPanel.setBackground(Color.white);
    contentHolder.setBackground(Color.white);
    contentComponentPanel.add(getBannerPanel(translation.getString("CALENDAROVERVIEW_MODULENAME")),
                              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                              ,GridBagConstraints.NORTHWEST
                              , GridBagConstraints.BOTH
                              ,new Insets(0,0,0,0),0,0));
    // The banner row has no vertical weight, so this content row takes any extra height.
    contentComponentPanel.add(contentHolder,
                              new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                              ,GridBagConstraints.NORTHWEST
                              , GridBagConstraints.HORIZONTAL
                              ,new Insets(2, 4, 2, 4),0,0));
    setBanner("");
  }
  
  /**
   * Rounds a date value down to a multiple of the given offset
   * @param timeValue
   * @param offset
   * @return The rounded value
   */
  private long roundDownToInterval(long timeValue, long offset){
    // For example, 100,000 with offset 86,400 gives 86,400. Java's % keeps the sign of the
    // dividend, so a negative value rounds toward zero: -10 gives 0. offset must not be 0.
    return timeValue-(timeValue % offset);
  }
  
  /**
   * Sets the available function button depending on the selected path
   * @param treePath
   */
  private void updateButtonsForPath(TreePath treePath){
    if(treePath==null){
      return;
    }
    int pathCount = treePath.getPathCount();
    String value = "";
    // Value is "minus 1" to get rid of the missing root ""
    switch(pathCount-1){
      case LEVEL_ROOT:
        statusLogger.showFilename("");
        home();
      break;
      case LEVEL_DRIVE:
        statusLogger.showFilename("");
        value = treePath.getLastPathComponent().toString();
        enableButtons(true, true, false);
        setBanner(value);
      break;
      case LEVEL_DAY:
        statusLogger.showFilename("");
        value = treePath.getLastPathComponent().toString();
        enableButtons(true, true, false);
        setBanner(value);
      break;
      // No banner is set at this level; treeItemSelected already set it.
      case LEVEL_INSPECTION_DATE:
        statusLogger.showFilename("");
        value = treePath.getLastPathComponent().toString();
        enableButtons(true, true, false);
      break;
      case LEVEL_DEVICE:
        setBanner(getTreeNodeValue(treePath, true));
        enableButtons(true, true, true);
      break;
    }
    // The status message is cleared everywhere except at device level.
    if(pathCount-1 != LEVEL_DEVICE){
      statusLogger.showMessage(" ", 1);
    }
  }

  /**
   * Helper method for selecting a new downloaded data set 
   * @param downloadDataIf The download to use for further operations
   */
  private void selectDownloadData(DownloadDataIf downloadDataIf){
    // The counter is zeroed before both boxes are set from configuration, so their listeners do
    // not treat the restore as a user change. setSelected fires an ItemEvent only when the state
    // really changes, so restoring an unchanged value triggers nothing at all.
    check28Counter = 0;
    downloadData = downloadDataIf;
    inspectionConfig = new InspectionConfig(downloadData.getDefaultInspectionConfig());
    configProvider.setProperties(downloadData.getProperties());
    ((JCheckBox)this.functionButtons[VO561_BOX_INDEX]).setSelected(configProvider.hasToPrintEUVO561());
    ((JCheckBox)this.functionButtons[CHECK28DAYS_BOX_INDEX]).setSelected(configProvider.hasToCheck28Days());
    // From here on a change of the 28-day box counts as a user change and requests a
    // recalculation.
    check28Counter = 1;
  }
  
  /**
   * Paint the selected panel within the content component
   * @param newPanel
   */
  private void showContentPanel(JPanel newPanel){
    // The previous panel is removed first, because both would occupy the same grid cell.
    contentHolder.remove(currentPanel);
    contentHolder.add(newPanel, 
                      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                      new Insets(2, 4, 2, 4), 0, 0));
    contentHolder.updateUI();
    currentPanel = newPanel;
  }
  
  /**
   * Once the file is selected the panels content with the event results must be displayed
   * @param treePath Path selection of the actual selected filen
   */
  private synchronized void updateSelectedFile(TreePath treePath){
    DownloadDataIf downloadData = getDownloadData(treePath);
    String fileName = this.getFileNamePath(treePath, true);
    inspectionConfig=new InspectionConfig(downloadData.getDefaultInspectionConfig());
    try{
      // The name without folder is used for the lookup, and the full path is used for the
      // existence test and the check.
      InspectedObject inspectedObject = downloadData.getInspectedObjectByFilename(getFileNamePath(treePath, false));
      if(fileName.length() > 0){
        if(new File(fileName).exists()){
          try{
            this.statusLogger.enableProgressBar(true);
            statusLogger.setProgressStatus(translation.getString("BREACH_CHECKING_FILE")+" - "+fileName, 5);
            this.statusLogger.showFilename(fileName);
            breachChecking = BreachCheckingFactory.create(actLocale, fileName, translation,inspectionConfig);
            // The box state, not the stored property, chooses the window here, with the same rule
            // as in checkInspectionFile.
            if(this.check28DaysBox.isSelected()){
              breachChecking.cancelCheck(inspectedObject.getInspectionTime()-DAYS_28_SECONDS);
            }else{
              breachChecking.cancelCheck(inspectedObject.getInspectionTime()-BREACH_WINDOW_SECONDS);
            }
            breachChecking.startChecking();
            // Here the stored 28-day setting decides the limit passed to the panel; it is 0 when
            // that setting is off.
            long limitation = (this.configProvider.hasToCheck28Days()) ? inspectedObject.getInspectionTime()-DAYS_28_SECONDS : 0;
            infringementPanel=new InfrengementPanel(this, translation, breachChecking, limitation);
            Properties prop = new Properties();
            prop.put("command", "storeInspectionXml");
            prop.put(DownloadDataIf.class, downloadData);
            this.keyToolEventDispatcher.fireMyEvent("Breach", prop);
            this.cardData = this.breachChecking.getCardData();
            // Check signature if it has not been checked before
            if(signatureProviders.get(fileName) == null){
              checkSignature(treePath, breachChecking, false);
            }
          }catch (Exception e){
            infringementPanel=new JPanel();
            e.printStackTrace();
          }
          this.statusLogger.enableProgressBar(false);
        }else{
          // If the file is gone, the overview is built from the stored flags instead of a new
          // check.
          infringementPanel=getPanelBreachOverview(inspectedObject);
        }
      }else{
        // With no file for the selection, an empty panel is shown.
        infringementPanel=new JPanel();
      }
    }catch(KeyToolException ex){
      ex.printStackTrace();
      infringementPanel=new JPanel();
    }
    showContentPanel(infringementPanel);    
  }
  
  /**
   * Sort the incoming breach items 
   * @param col
   * @return The sorted collection
   */
  private Collection sortBreachItems(Collection col){
    // The items are sorted in reverse natural order. TreeSet keeps one of any items whose
    // compareTo gives 0.
    TreeSet retVal=new TreeSet(new Comparator(){     
      
      public int compareBreachItems(BreachItem o1, BreachItem o2) {
        return -o1.compareTo(o2);
      }

      public int compare(Object x0, Object x1) {
        return compareBreachItems((BreachItem)x0, (BreachItem)x1);
      }      
    });
    Iterator it=col.iterator();
    while(it.hasNext()){
      retVal.add(it.next());
    }
    return retVal;
  }
  
  /**
   * Store the profiles within the inpsection config
   * @param profiles
   */
  private void storeProfiles(Hashtable profiles){
    Properties prop = new Properties();
    prop.put("command", "storeBreachConfiguration");
    this.downloadData.setInspectionProfiles(profiles);
    prop.put(DownloadDataIf.class, downloadData);
    keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);
    // Rebuilt so the next check uses the new profiles.
    inspectionConfig=new InspectionConfig(downloadData.getDefaultInspectionConfig());
  }
  
  /**
   * If the checkbox "check the last 28 day" is changed, the configuration is stored and the inspection results are reset if requested
   * @param state The state of the checkbox
   */
  private void onCheck28DaysChanged(boolean state, boolean recalculateFiles){
    // Stored under breach.check.28days. The inspection results are reset only for a user change;
    // see the counter rule.
    downloadData.setProperty("breach.check.28days",Boolean.toString(this.check28DaysBox.isSelected()));
    fireModuleEvent("storeConfiguration", downloadData);
    if(recalculateFiles){
      fireModuleEvent("removeInspected", downloadData);
    }
  }
  
  /**
   * If the value for printing EU VO561 is changed, the selected download data must be stored, 
   * 
   * @param state See parameter
   */
  private void onPrintVo561Changed(boolean state){
    downloadData.setProperty("breach.print.vo561", Boolean.toString(this.printVo561Box.isSelected()));
    // The configuration is stored only when the key has at least one download. selectDownloadData
    // then re-reads it and sets both boxes from it.
    if(downloadData.getAllEquipmentDownloads().size() > 0){
      fireModuleEvent("storeConfiguration", downloadData);
    }
    selectDownloadData(downloadData);
  }

  
  /**
   * Add the date-device nodes i.e. if a new download is available
   * 
   * @param downloadData key data from node
   * @param inspectionDate inspection date to set
   * @param inspectedDevice inspected object to use within the node
   * @param driveNode The drive tree node 
   * @param addDummyChild Flag indicating if an dummy subnode is added or not
   * @return The generated node for the device
   */
  protected DefaultMutableTreeNode addDateDeviceNodes(DownloadDataIf downloadData, long inspectionDate, InspectedObject inspectedDevice, DefaultMutableTreeNode driveNode, boolean addDummyChild){
    DefaultMutableTreeNode secondGroupNode=null;
    String iconUrl=IconHandling.getInstance().getBreachGroupingIcon(2, false);
    // The first group node is the day: the inspection time rounded down to a multiple of 86,400 s,
    // i.e. midnight UTC. The second holds the exact inspection time. addGroupNode returns nodes
    // that already exist, so devices with the same day and time share their group nodes.
    DefaultMutableTreeNode firstGroupNode=this.addGroupNode(downloadData, driveNode, root, new DateWrapper(new Date(roundDownToInterval(inspectionDate, 24*60*60)*1000L), 7, Locale.getDefault()), iconUrl,inspectedDevice.getFileName(), true);
    secondGroupNode=this.addGroupNode(downloadData, firstGroupNode, driveNode, new DateWrapper(new Date(inspectionDate*1000), 8, Locale.getDefault()), iconUrl, inspectedDevice.getFileName(), true);
    // Add dummy node, that the node is expandable
    if(secondGroupNode.getChildCount()==0 && addDummyChild){
      defaultTreeModel.insertNodeInto(new EpsilonMutableTreeNode(new UserObject("...", ""), false, null, null, null, false), secondGroupNode, 0);
    }
    return secondGroupNode;
  }
  
  /**
   * Add the inspected object node to the tree - create all branches before if needed. User object of the node will store the inspection file name
   * 
   * @param downloadData key data from node
   * @param inspectionDate inspection date to set
   * @param inspectedDevice inspected object to use within the node
   * @param driveNode The drive tree node 
   */
  protected void addInspectedObjectNode(DownloadDataIf downloadData, long inspectionDate, InspectedObject inspectedDevice, DefaultMutableTreeNode driveNode){
    addDateDeviceNodes(downloadData, inspectionDate, inspectedDevice, driveNode, true);
  }
  
  /**
   * Factory impelentation to create the wrapped node object and set necessary settings
   * @param downloadData key data
   * @param userObject User object which contains the real user data
   * @param iconUrl The icon url to get the image representing the user data
   * @param iconDisabledUrl The icon when the entry is not selectable
   * @parma fileName The filename. This is needed to give message update 
   * @param toolTip The tool tip text to display
   * @param allowsChildren Indicating if children are allowed
   * @return The created node with embedded user object
   */
  protected EpsilonMutableTreeNode createEpsilonNode(DownloadDataIf downloadData, Object userObject, String iconUrl,String iconDisabledUrl, String fileName, String toolTip, boolean allowsChildren){
    ImageIcon icon = iconHandling.getIcon(iconUrl);
    ImageIcon iconDisabled = iconHandling.getIcon(iconDisabledUrl);
    // The same icon is used for both the normal and the selected state.
    EpsilonMutableTreeNode retVal=new EpsilonMutableTreeNode(new UserObject(userObject,iconUrl),
                                                             allowsChildren,
                                                             icon,
                                                             icon,
                                                             iconDisabled,
                                                             false); 
    retVal.setToolTip(toolTip);
    return retVal;
  }

  /**
   * Find the given node name within the sub nodes of the parent node 
   * @param parent Node to search
   * @param name The name to find
   * @return The found sub node
   */
  protected DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode parent, String name) throws NodeNotFoundException{
    DefaultMutableTreeNode retVal=null;
    boolean found=false;
    // Returns the first child whose toString equals name. A parent with no children always throws.
    for(int i=0; i<parent.getChildCount() && !found; i++){
      retVal=(DefaultMutableTreeNode)parent.getChildAt(i);
      found=retVal.toString().equals(name);
    }
    if(!found){
      throw new NodeNotFoundException(name+" not found!");
    }
    return retVal;
  }
  
  /**
   * see inherited method
   */
  protected DefaultMutableTreeNode findFileName(DefaultMutableTreeNode node, DownloadDataIf dataIf, String inspectionFileName) throws NodeNotFoundException {
    // This module always returns null here.
    return null;
  }
  
  /**
   * Helper method to print the breach report
   */
  protected void printBreachReport(){
    // Requires a device-level selection and the breachChecking of the last updateSelectedFile.
    // nodeName is the name of the selected node's parent.
    boolean print561=this.configProvider.hasToPrintEUVO561();
    TreePath treePath = this.tree.getSelectionPath();
    String nodeName=((TreeNode)treePath.getLastPathComponent()).getParent().toString();
    String logoFile = this.configProvider.getLogoPath();
    String[] mainHeadLines = new String[]{this.translation.getString("BREACH_PRINT_HEADLINE")};
    String[] subHeadlines = new String[]{""};
    String[][] values = getBannerValues();
    JTextPane textPane = new JTextPane();
    textPane.setContentType("text/html");
    StringBuffer strBuffer = new StringBuffer();
    strBuffer.append("<HTML>\n<BODY font size=\"-2\">\n");
    String headLine="";
    // Three sections: i = 0 depends on isBreachFound, and 1 and 2 are fixed. The range 0 to
    // 0xFFFFFFFF (4,294,967,295 s) covers every unsigned 32-bit time, so no section is filtered by
    // time.
    for(int i = 0; i < 3; i++){
      Collection col;
      switch(i){
        case 1:
          col = breachChecking.listBreachesInRange(0, 0xFFFFFFFFL);
          headLine=this.translation.getString("BREACH_EVENTS_FAULTS");
        break;
        case 2:
          col = breachChecking.listPendingBreaches(0, 0xFFFFFFFFL);
          headLine=this.translation.getString("BREACH_EXCEPTIONS");
        break;
        default:
          if(breachChecking.isBreachFound()){
            col = breachChecking.listBreachesOfType(0, 0xFFFFFFFFL);
            headLine=this.translation.getString("BREACH_DAYTIME_DRIVING");
          }else{
            col = breachChecking.listBreachesBetween(0, 0xFFFFFFFFL);
            headLine=this.translation.getString("BREACH_OVERSPEEDING");
          }
        break;
      }
      BreachItem breachItem;
      Iterator itBreach = sortBreachItems(col).iterator();
      // A heading is written only for a section that has items.
      if(itBreach.hasNext()){
        strBuffer.append("<H1>");
        strBuffer.append(headLine+"\n\n");
        strBuffer.append("</H1>");
      }
      strBuffer.append("<basefont size=\"-2\">");
      while(itBreach.hasNext()){
        breachItem = (BreachItem)itBreach.next();
        strBuffer.append("<p>");
        strBuffer.append("<font size=\"-2\">");
        strBuffer.append("<b>");
        strBuffer.append(getDateString(breachItem.getUtcBreachTime(), false));
        strBuffer.append(" - ");
        strBuffer.append(breachItem.getCode());
        strBuffer.append(" - "+breachItem.getTitle()+":<br></b>");
        strBuffer.append(breachItem.getShortDescription());
        strBuffer.append("<br><br>");
        strBuffer.append("</p>");
      }    
    }
    strBuffer.append("</BODY>\n</HTML>\n");
    textPane.setText(strBuffer.toString());
    JTextPane textPane2 = null;
    // The VO561 text is printed as a second pane only when the configuration asks for it.
    if(print561){
      textPane2 = new JTextPane();
      textPane2.setContentType("text/html");
      textPane2.setText(buildVo561Html());
    }
    final BreachPrinting breachPrinting = new BreachPrinting(mainHeadLines, 
                                                             nodeName, 
                                                             logoFile,
                                                             mainHeadLines[0],
                                                             textPane,
                                                             textPane2);
    if(this.configProvider.hasToPrintBannerPage()){
      breachPrinting.addSection(mainHeadLines[0],
                                subHeadlines,
                                true,
                                2,
                                2,
                                values);
    }
    // Printing runs on a worker thread so the event thread stays free.
    SwingWorker aWorker = new SwingWorker() {

      public Object construct() {
        breachPrinting.print();
        return null;
      }

      public void finished() {
      }
   };
   aWorker.start();
 }
}
