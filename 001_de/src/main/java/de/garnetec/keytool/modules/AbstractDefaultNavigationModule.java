/*
 * Builds and maintains a Swing navigation tree of downloaded files for each drive. The levels are
 * root, drive node, equipment-type group, vehicle or card node and file nodes, with an extra label
 * level for driver-card downloads that report similar downloads. Subclasses fill the tree through
 * getDriveNode, addGroupingNode, addTreeNodes and buildChildnodes; these create nodes lazily and
 * remember them in two Hashtables, so repeated calls reuse existing nodes. The selected path
 * decides which files getFiles collects, and the copy, move, archive and delete actions send those
 * names as a Properties event through the dispatcher instead of touching files here. Other methods
 * prune emptied branches, copy configuration files between drives and open a drive's advertisement
 * URL.
 */
package de.garnetec.keytool.modules;

import com.jidesoft.dialog.JideOptionPane;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.ixsavio.tools.gui.treenode.EpsilonMutableTreeNode;
import de.ixsavio.tools.gui.treenode.FileExistsAndIsArchived;
import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.exception.NodeNotFoundException;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.helper.Equipment;
import de.garnetec.keytool.gui.helper.FileOperation;
import de.garnetec.keytool.gui.helper.NodeWrapper;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.renderer.DriverUserObject;
import de.garnetec.keytool.modules.renderer.EquipmentTypeDataWrapper;
import de.garnetec.keytool.modules.renderer.ExactDriverUserObject;
import de.garnetec.keytool.modules.renderer.UserObject;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.KeyExplorerTreeNode;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Subclasses supply enableButtons, getExpanding, getLargeIconUrl and findFileName. They must also
 * assign root, defaultTreeModel and tree before any tree method runs, because the methods below
 * use these fields without null checks.
 */
public abstract class AbstractDefaultNavigationModule
   extends AbstractModule
{

  /**
   * Performs the byte copy in copyConfigFiles; nothing in this class assigns it, so it must be set
   * before that method is used.
   */
  protected FileOperation fileOperation;

  /**
   * Shared instance from getInstance; it supplies the per-type icon URLs used in the switches and
   * turns URLs into ImageIcons in createTreeNode and the dialogs.
   */
  IconHandling            iconHandling = IconHandling.getInstance();

  /**
   * Model root: getDriveNode inserts drive nodes directly under it, and copyConfigFiles treats
   * each of its children as one drive.
   */
  protected DefaultMutableTreeNode root;

  protected DefaultTreeModel   defaultTreeModel;
   
  protected JTree              tree;

  /**
   * Cache of created group nodes and file nodes. Keys are strings made from the download data,
   * grandparent, parent and either the user object or the file name (see getKeyForNode and
   * addFileNode). Lookups here are what keep node creation from duplicating nodes, and
   * deselectModule and removedDrivesAvailable clear entries so stale nodes are not reused.
   */
  protected Hashtable groupNodeHashFolder = new Hashtable();

  /**
   * Drive nodes keyed by downloadData.toString(); getDriveNode fills it, driveAllreadyAdded reads
   * it, removedDrivesAvailable and deselectModule empty it.
   */
  protected Hashtable driveNodes = new Hashtable();

  public static final String STR_CMD_ARCHIVE_DOWNLOAD_FILE = "ARCHIVE";

  public static final String STR_CMD_COPY_DOWNLOAD_FILE = "COPY";

  public static final String STR_CMD_MOVE_DOWNLOAD_FILE = "MOVE";

  public static final String STR_CMD_DELETE_DOWNLOAD_FILE = "DELETE";

  public static final String STR_CMD_SIGNATURE_CHECK = "SIGNATURE_CHECKING";

  /**
   * Text of the placeholder child that addGroupingNode inserts so an empty vehicle node still
   * shows an expand handle; buildChildnodes recognises the placeholder by this text and replaces
   * it with the real file nodes.
   */
  protected static final String NAME_DUMMY_NODE = "...";

  protected Collection treeNodeRetrieverIfs = new LinkedList();

  public AbstractDefaultNavigationModule(Translation translation,
                                         Module module, JFrame mainFrame,
                                         KeyToolEventDispatcherInterface keyToolEventDispatcher,LicenseIf licenseHandler)
  {
    super(translation, module, mainFrame, keyToolEventDispatcher,licenseHandler);
  }

  /**
   * Liefert die Äquipmentart für den übergebenen Treepath oder VEHICLE, falls
   * der treePath fehlerhaft ist
   * <ul>
   * <li>MODULES </li>
   * <li>Equipmentart </li>
   * <li>VIN/VRN </li>
   * <li>Dateien </li>
   * <li></li>
   * </ul>
   * 
   * @param treePath Komplette Pfadangabe.
   * @return Äquipmentart
   */
  protected int getEquipmentType(TreePath treePath)
  {
    // 6 is the type that the switches in this class give vehicle icons and the
    // CALENDAROVERVIEW_MASSMEMORY key; it is returned for a null path or one that is too short.
    // The path needs at least three components (root, drive, type group) before component 2 holds
    // the EquipmentTypeDataWrapper read below.
    int retVal = 6;
    if (treePath != null && treePath.getPathCount() > 2)
    {
      EquipmentTypeDataWrapper equipmentTypeDataWrapper = (EquipmentTypeDataWrapper) getUserObject(
                                                                                                   treePath,
                                                                                                   2);
      retVal = equipmentTypeDataWrapper.getEquipmentType();
    }

    return retVal;
  }

  protected EquipmentTypeDataWrapper getEquipmentTypeWrapper(int equipmentType)
  {
    // Pairs the translated type label with the type number; this wrapper becomes the type group's
    // inner user object, so its toString is part of that group's cache key in getKeyForNode.
    return new EquipmentTypeDataWrapper(
                                        getNodeName(equipmentType),
                                        equipmentType);
  }

  /** The translated name of the equipment type's node. */
  protected String getNodeName(int equipmentType)
  {
    return translation.getString(getEquipmentTypeName(equipmentType));
  }

  /**
   * Icon of a download of the type: state 0 not archived, 1 archived, 2 the type's group icon;
   * a quick-checked vehicle download gets the quick-check variant.
   */
  protected String getIconUrl(int equipmentType, int state, boolean disabled, boolean isQuickCheck)
  {
    // The type's group icon is used whenever state is 2 or the node is disabled, with the disabled
    // flag choosing its greyed form. Otherwise state 1 picks the archived icon and any other state
    // the not-archived one. Example: type 3, state 0, enabled gives getAuthorityCardNotArchived.
    // Type 6 and every unlisted type fall to the vehicle branch, where isQuickCheck matters only
    // when the node is enabled and state is not 2.
    switch (equipmentType)
    {
      case 1:
        return state == 2 || disabled ? iconHandling.getDriverCard(2, disabled) : state == 1 ? iconHandling.getDriverCardArchived(2, false) : iconHandling.getDriverCardNotArchived(2, false);
      case 2:
        return state == 2 || disabled ? iconHandling.getWorkshopCard(2, disabled) : state == 1 ? iconHandling.getWorkshopCardArchived(2, false) : iconHandling.getWorkshopCardNotArchived(2, false);
      case 3:
        return state == 2 || disabled ? iconHandling.getAuthorityCard(2, disabled) : state == 1 ? iconHandling.getAuthorityCardArchived(2, false) : iconHandling.getAuthorityCardNotArchived(2, false);
      case 4:
        return state == 2 || disabled ? iconHandling.getCompanyCard(2, disabled) : state == 1 ? iconHandling.getCompanyCardArchived(2, false) : iconHandling.getCompanyCardNotArchived(2, false);
      case 10:
        return state == 2 || disabled ? iconHandling.getVehicleSva(2, disabled) : state == 1 ? iconHandling.getVehicleSvaArchived(2, false) : iconHandling.getVehicleSvaNotArchived(2, false);
      default:
        if (state == 2 || disabled)
          return iconHandling.getVehicle(2, disabled);
        if (isQuickCheck)
          return state == 1 ? iconHandling.getVehicleArchivedQuick(2, false) : iconHandling.getVehicleNotArchivedQuick(2, false);
        return state == 1 ? iconHandling.getVehicleArchived(2, false) : iconHandling.getVehicleNotArchived(2, false);
    }
  }

  protected String getEquipmentTypeName(int equipmentType)
  {
    // Returns a translation key, not display text; getNodeName resolves it through the
    // translation. Types without a case keep the empty key.
    String nodeName = "";
    switch (equipmentType)
    {
      case 1:
        nodeName = "ANNEX1B_CARD_DOWNLOAD_DRIVER";
        break;
      case 2:
        nodeName = "ANNEX1B_CARD_DOWNLOAD_WORKSHOP";
        break;
      case 3:
        nodeName = "ANNEX1B_CARD_DOWNLOAD_AUTHORITY";
        break;
      case 4:
        nodeName = "ANNEX1B_CARD_DOWNLOAD_COMPANY";
        break;
      case 6:
        nodeName = "CALENDAROVERVIEW_MASSMEMORY";
        break;
      case 10:
        nodeName = "ANNEX1B_SVA_DOWNLOAD";
        break;
      default:
        // do nothing
        break;
    }

    return nodeName;
  }

  protected DefaultMutableTreeNode addGroupingNode(
                                                   DownloadDataIf downloadData,
                                                   EquipmentDownload equipmentDownload,
                                                   DefaultMutableTreeNode driveNode,
                                                   boolean addDummyChild)
  {
    // With no download, nothing is built and null is returned.
    if (equipmentDownload == null)
    {
      return null;
    }

    int equipmentType = equipmentDownload.getEquipmentType();
    getEquipmentTypeName(equipmentType);
    String iconUrlGroupingNodeEnabled = "";
    String iconUrlGroupingNodeDisabled = "";
    DefaultMutableTreeNode secondGroupNode = null;
    // Picks the enabled and disabled group icons for the type; an unlisted type leaves both URLs
    // empty.
    switch (equipmentType)
    {
      case 1:
        iconUrlGroupingNodeEnabled = iconHandling.getDriverCard( 2 ,false);
        iconUrlGroupingNodeDisabled = iconHandling.getDriverCard( 2 ,true);
        break;
      case 2:
        iconUrlGroupingNodeEnabled = iconHandling.getWorkshopCard( 2 ,false);
        iconUrlGroupingNodeDisabled = iconHandling.getWorkshopCard( 2 ,true);
        break;
      case 3:
        iconUrlGroupingNodeEnabled = iconHandling.getAuthorityCard( 2 ,false);
        iconUrlGroupingNodeDisabled = iconHandling.getAuthorityCard( 2 ,true);
        break;
      case 4:
        iconUrlGroupingNodeEnabled = iconHandling.getCompanyCard( 2 ,false);
        iconUrlGroupingNodeDisabled = iconHandling.getCompanyCard( 2 ,true);
        break;
      case 6:
        iconUrlGroupingNodeEnabled = iconHandling.getVehicle( 2 ,false);
        iconUrlGroupingNodeDisabled = iconHandling.getVehicle( 2 ,true);
        break;
      case 10:
        iconUrlGroupingNodeEnabled = iconHandling.getVehicleSva( 2 ,false);
        iconUrlGroupingNodeDisabled = iconHandling.getVehicleSva( 2 ,true);
        break;
      default:
        // do nothing
        break;
    }

    // A missing property counts as TRUE, and Boolean.parseBoolean ignores letter case, so "true",
    // "True" and "TRUE" all turn on showing deleted files.
    boolean displayDeletedFiles = Boolean.parseBoolean(downloadData.getProperty("keytool.common.displaydeletedfiles","TRUE"));

    // When deleted files are hidden, the type group is built only if at least one file of this
    // type is still listed in the download folder; otherwise the method returns null without
    // touching the tree.
    if (displayDeletedFiles
        || hasExistingFilesForType(equipmentType, downloadData))
    {
      // The type group hangs under the drive node with root passed as grandparent, so its cache
      // key is download data + root + drive + type wrapper strings; a second call for the same
      // drive and type finds the existing node.
      DefaultMutableTreeNode firstGroupNode = getOrCreateGroupNode(
                                                                   downloadData,
                                                                   driveNode,
                                                                   root,
                                                                   getEquipmentTypeWrapper(equipmentType),
                                                                   iconUrlGroupingNodeEnabled,
                                                                   iconUrlGroupingNodeDisabled,
                                                                   false,
                                                                   equipmentDownload,
                                                                   "",true);
      
      String vin = equipmentDownload.getVin();
      String vrn = equipmentDownload.getVrn();
      
      
      // When the download reports similar downloads, an extra label node is placed between the
      // type group and the vehicle node. Example: VRN "AB 12" and a 16-character VIN give the
      // label "AB 12 / " followed by the first 14 VIN characters; getDownloadEquipment later
      // splits this label at the last slash.
      if (equipmentDownload.getSimilarDownloads().size() > 0)
      {
      	// es existieren mehrere Download Verzeichnisse für die gleiche Fahrerkarte.
      	// Anzeigen einer ChildNode wg. den roten Fehlermarkierungen
        String lbl = null;
      	String shortVin = vin;
      	if (shortVin.length() > 14)
      	{
      		shortVin = shortVin.substring(0,14);
      	}
        lbl = vrn+" / "+shortVin;
      	DefaultMutableTreeNode newNode = getOrCreateGroupNode(
                downloadData,
                firstGroupNode,
                driveNode,
                lbl,
                iconUrlGroupingNodeEnabled,
                iconUrlGroupingNodeDisabled,
                false,
                equipmentDownload,
                "",true);
        
        // sicherstellen, dass der überschüssige Text "183 - XXXXXXXX" nicht angezeigt wird.
        UserObject uo = (UserObject)newNode.getUserObject();
        // Swaps the plain UserObject for a DriverUserObject that carries the short VIN, the VRN
        // and the type. getFiles recognises the label node by this class and gathers the files of
        // every prefix-matching download. The swap repeats on each call, even when the node came
        // from the cache.
        newNode.setUserObject(new DriverUserObject(uo.getUserObject(), uo.getIconUrl(), shortVin, equipmentDownload.getVrn(), equipmentDownload.getEquipmentType()));
        
      	// Shifts both levels down one step, so the vehicle node below is created under the label
      	// node with the type group as grandparent; this keeps its cache key apart from the key of
      	// a vehicle with the same Equipment placed directly under the type group.
      	driveNode = firstGroupNode;
      	firstGroupNode = newNode;
      }

      // The same filter as above, now for this VIN and VRN; hasExistingFilesForTypeAndVehicle goes
      // through getEquipmentDownload, which registers an empty download when none exists yet.
      if (displayDeletedFiles
          || hasExistingFilesForTypeAndVehicle(equipmentType, vin, vrn,
                                               downloadData))
      {
        // The Equipment is the vehicle node's inner user object, so its toString forms the last
        // part of the node's cache key.
        Equipment vehicle = new Equipment(vin, vrn, equipmentType);
       
        secondGroupNode = getOrCreateGroupNode(
                                               downloadData,
                                               firstGroupNode,
                                               driveNode,
                                               vehicle,
                                               iconUrlGroupingNodeEnabled,
                                               iconUrlGroupingNodeDisabled,
                                               true,
                                               equipmentDownload,
                                               "",true);

        
        // For type 1 the vehicle node gets an ExactDriverUserObject, so getFiles collects only
        // downloads whose VIN and VRN match exactly, not the 14-character prefix matches that the
        // label node above gathers.
        if (equipmentType == 1)
        {
        	// bei der FahrerKarte darf nicht der Text als Anzeige gewaehlt werden, sondern nur "183"
          UserObject uo = (UserObject)secondGroupNode.getUserObject();
          secondGroupNode.setUserObject(new ExactDriverUserObject(uo.getUserObject(), uo.getIconUrl()));
        }
        
        // The placeholder is added only when requested and only to a vehicle node without
        // children; buildChildnodes replaces it with files on expansion. addTreeNodes passes false
        // because it inserts its file node directly.
        if (secondGroupNode.getChildCount() == 0 && addDummyChild)
        {
          defaultTreeModel.insertNodeInto(new EpsilonMutableTreeNode(
                                                                     new UserObject(
                                                                                    NAME_DUMMY_NODE,
                                                                                    ""),
                                                                     false,
                                                                     null,
                                                                     null,
                                                                     null,
                                                                     false),
                                          secondGroupNode, 0);

        }
      }
    }
    // Null when the type group or vehicle node was filtered out because deleted files are hidden
    // and none of their files exist.
    return secondGroupNode;
  }

  /**
   * Prueft, ob eine (nicht) archivierte Downloaddatei des uebergebenen Fahrzeugs vorhanden ist.
   * @param equipmentType
   * @param vin
   * @param vrn
   * @param downloadData
   * @return boolean Downloaddatei vorhanden: true/false
   */
  protected boolean hasExistingFilesForTypeAndVehicle(
                                                      int equipmentType,
                                                      String vin,
                                                      String vrn,
                                                      DownloadDataIf downloadData)
  {
    boolean retVal = false;
    
    
    // getEquipmentDownload creates and registers a new download when none exists for this VIN, VRN
    // and type, so this check can add entries to downloadData; a new download has no file names
    // and yields false.
    ArrayList equipmentDownloads = getEquipmentDownload(downloadData, vin, vrn,
        equipmentType);
    Enumeration enumFileNames;
    // parallel durchsuchen ob die Datei physikalisch existiert
    // 1. Verzeichnis holen
    File dir;
    String[] files;
    // 2. Alle Files in die Hashtable fuellen
    Hashtable existingFiles;
    // The folder is listed again for each matching download, and both loops stop at the first
    // download file name that appears in the listing; names are compared exactly, case included.
    for (int j = 0; j < equipmentDownloads.size() && !retVal; j++)
    {
      EquipmentDownload equipmentDownload = (EquipmentDownload) equipmentDownloads.get(j);

      enumFileNames = equipmentDownload.getFileNames();

      dir = new File(downloadData.getDownloadFolder());
      files = dir.list();

      existingFiles = new Hashtable();

      for (int i = 0; i < files.length; i++)
      {
        existingFiles.put(files[i], files[i]);
      }

      // 3. Alle Dateinamen des Downloadments mit den tatsächlichen Dateinamen
      // aus dem Verzeichnis vergleichen
      // Wenn die gefundene Datei gleich der Downloaddatei ist, ist retVal=true
      // 4. Wenn alle Downloaddateien durchsucht wurden, ist retVal=false
      for (; enumFileNames.hasMoreElements() && !retVal;)
      {
        String fileName = (String) enumFileNames.nextElement();
        retVal = existingFiles.get(fileName) != null;
      }
    }
    return retVal;
  }

  /**
   * Ermittle das Downloadment mit übereinstimmenden VIN, VRN und Equipmenttype und füge dieses ArrayList hinzu.
   * @param dlIf
   * @param vin
   * @param vrn
   * @param equipmentType
   * @return Liste der passenden Downloadments
   */
  protected ArrayList getEquipmentDownload(DownloadDataIf dlIf,
                                           String vin,
                                           String vrn,
                                           int equipmentType)
  {
    EquipmentDownload equipmentDownload;
    // Wenn nicht vorhanden, dann neu erzeugen
    ArrayList retVal = new ArrayList();
    // Side effect: an unknown VIN/VRN/type combination is added to dlIf, and the new download is
    // returned on its own.
    if (dlIf.isEquipmentDownloadExisting(vin, vrn, equipmentType) == false)
    {
    	EquipmentDownload edwi = dlIf.addEquipmentDownload(vin, vrn, equipmentType);
      retVal.add(edwi);
    }else if(equipmentType == 1)
    {
    	// bei einer Fahrerkarte muss geprueft werden, ob es mehrere Downloads gab (neu/alt) 
    	// und es werden alle Downloads gebraucht
    	// da Beim Downloadmanager entsprechend die VIN evt. gekuerzt wurden, vergleichen wir
    	// dies analog mit den max. 14 ersten Dateneintraegen
    	Iterator it = dlIf.getEquipmentDownloadByType(1).iterator();
    	// die Vin auf 14 Zeichen kuerzen
	    if (vin.length() > 14)
	    {
	      vin = vin.substring(0, 14);
	    }
    	while(it.hasNext())
    	{
    		EquipmentDownload edwi = (EquipmentDownload)it.next();
    		if(edwi.getVrn().equals(vrn)&&edwi.getVin().indexOf(vin)==0)
    		{
    			retVal.add(edwi);
    		}
    	}
    }else
    {
      // Other types use the single lookup, wrapped in a one-element list so callers can loop over
      // the result the same way for every type.
      equipmentDownload = dlIf.getEquipmentDownload(vin, vrn,
                                                    equipmentType);
      retVal.add(equipmentDownload);
      
    }
    return retVal;
  }
  
  /**Wie getEquipmentDownload, aber wenn es sich bei equipmentType um eine Fahrerkarte handelt,
   * ermittle das Downloadment mit exakt übereinstimmenden VIN, VRN und Equipmenttyp und füge dieses ArrayList hinzu.
   * @param dlIf
   * @param vin
   * @param vrn
   * @param equipmentType
   * @return Liste der passenden Downloadments
   */
  protected ArrayList getEquipmentDownloadExact(DownloadDataIf dlIf,
          String vin,
          String vrn,
          int equipmentType)
  {
    EquipmentDownload equipmentDownload;
    // Wenn nicht vorhanden, dann neu erzeugen
    ArrayList retVal = new ArrayList();
    if (dlIf.isEquipmentDownloadExisting(vin, vrn, equipmentType) == false)
    {
      EquipmentDownload edwi = dlIf.addEquipmentDownload(vin, vrn, equipmentType);
      retVal.add(edwi);
    }else if(equipmentType == 1)
    {
      // bei einer Fahrerkarte muss geprueft werden, ob es mehrere Downloads gab (neu/alt) 
      // und es werden alle Downloads mit exakt gleicher VIN und VRN gebraucht
      Iterator it = dlIf.getEquipmentDownloadByType(1).iterator();

      while(it.hasNext())
      {
        EquipmentDownload edwi = (EquipmentDownload)it.next();
        // Unlike getEquipmentDownload, the VIN is neither shortened nor prefix-matched here, so a
        // download whose VIN differs only after the 14th character is left out.
        if(edwi.getVrn().equals(vrn)&&edwi.getVin().equals(vin))
        {
          retVal.add(edwi);
        }
      }
    }else
    {
      equipmentDownload = dlIf.getEquipmentDownload(vin, vrn,
                                                    equipmentType);
      retVal.add(equipmentDownload);

    }
    return retVal;
  }

  protected boolean isFileExisting(String fileName, DownloadDataIf downloadData)
  {
    boolean retVal = false;
    // parallel durchsuchen ob die Datei physikalisch existiert
    // 1. Verzeichnis holen
    File dir;
    String[] files;

    // Linear scan of the folder listing with an exact, case-sensitive name comparison, stopping at
    // the first match.
    dir = new File(downloadData.getDownloadFolder());
    files = dir.list();

    // 2. Alle Files auf Uebereinstimmung mit dem Dateinamen pruefen
    for (int i = 0; i < files.length && !retVal; i++)
    {
      retVal = files[i].equals(fileName);
    }

    return retVal;
  }

  protected boolean hasExistingFilesForType(int equipmentType,
                                            DownloadDataIf downloadData)
  {
    // The folder listing goes into a Hashtable so each download file name is a constant-time
    // lookup; the outer and inner loops both stop at the first name found.
    File dir = new File(downloadData.getDownloadFolder());
    String[] files = dir.list();

    Hashtable existingFiles = new Hashtable();

    for (int i = 0; i < files.length; i++)
    {
      existingFiles.put(files[i], files[i]);
    }

    Iterator it = downloadData.getEquipmentDownloadByType(equipmentType)
                              .iterator();
    EquipmentDownload equipmentDownload;
    Enumeration enumFileNames;
    downloadData.getDownloadFolder();

    boolean found = false;

    while (it.hasNext() && !found)
    {
      equipmentDownload = (EquipmentDownload) it.next();

      enumFileNames = equipmentDownload.getFileNames();

      for (; enumFileNames.hasMoreElements() && !found;)
      {
        String fileName = (String) enumFileNames.nextElement();
        found = existingFiles.get(fileName) != null;
      }
    }
    return found;
  }

  public void addFileNode(
                          DownloadDataIf downloadData,
                          DefaultMutableTreeNode parent,
                          DefaultMutableTreeNode grandParent,
                          EquipmentDownload equipmentDownload,
                          String fileName,
                          boolean childAllowed)
  {
    // Pfadname bauen
    String treeNodeKey = downloadData.toString() + grandParent.toString()
                         + parent.toString();
    // Adds one file node under parent or, if that file is already cached under the same drive,
    // grandparent and parent, only refreshes the existing node. Icons depend on the download's
    // type and, for type 6, on whether the inspected object for this file was a quick check.
    String iconUrlGroupingNodeDisabled = "";
    String iconUrlGroupingNodeArchived = "";
    String iconUrlGroupingNodeNotArchived = "";
    // Same key layout as getKeyForNode, with the file name in place of the user object;
    // addTreeNodes builds the matching key from the vehicle node and its parent.
    DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) groupNodeHashFolder.get(treeNodeKey
                                                                                        + fileName);

    String toolTip = equipmentDownload.getVin( );
    if (groupNode == null)
    {
      // The stored timestamp is in seconds and is multiplied by 1000 below for java.util.Date;
      // example: 86400 becomes 86,400,000 ms, one day after the epoch.
      long timeStamp = equipmentDownload.getTimestampDate(fileName);
      switch (equipmentDownload.getEquipmentType())
      {
        case 1:
          iconUrlGroupingNodeDisabled = iconHandling.getDriverCard( 2 ,true);
          iconUrlGroupingNodeArchived = iconHandling.getDriverCardArchived( 2 ,false);
          iconUrlGroupingNodeNotArchived = iconHandling.getDriverCardNotArchived( 2 ,false);
          break;
        case 2:
          iconUrlGroupingNodeDisabled = iconHandling.getWorkshopCard( 2 ,true);
          iconUrlGroupingNodeArchived = iconHandling.getWorkshopCardArchived( 2 ,false);
          iconUrlGroupingNodeNotArchived = iconHandling.getWorkshopCardNotArchived( 2 ,false);
          break;
        case 3:
          iconUrlGroupingNodeDisabled = iconHandling.getAuthorityCard( 2 ,true);
          iconUrlGroupingNodeArchived = iconHandling.getAuthorityCardArchived( 2 ,false);
          iconUrlGroupingNodeNotArchived = iconHandling.getAuthorityCardNotArchived( 2 ,false);
          break;
        case 4:
          iconUrlGroupingNodeDisabled = iconHandling.getCompanyCard( 2 ,true);
          iconUrlGroupingNodeArchived = iconHandling.getCompanyCardArchived( 2 ,false);
          iconUrlGroupingNodeNotArchived = iconHandling.getCompanyCardNotArchived( 2 ,false);
          break;
        case 6:
          // unterscheidet zwischen Schnellpruefung und normaler Pruefung
          try
          {
            boolean isQuickCheck = downloadData.getInspectedObjectByFilename(fileName).isQuickCheck();

            if (isQuickCheck)
            {
              iconUrlGroupingNodeDisabled = iconHandling.getVehicle( 2 ,true);
              iconUrlGroupingNodeArchived = iconHandling.getVehicleArchivedQuick( 2 ,false);
              iconUrlGroupingNodeNotArchived = iconHandling.getVehicleNotArchivedQuick( 2 ,false);
              
            }else
            {
              iconUrlGroupingNodeDisabled = iconHandling.getVehicle( 2 ,true);
              iconUrlGroupingNodeArchived = iconHandling.getVehicleArchived( 2 ,false);
              iconUrlGroupingNodeNotArchived = iconHandling.getVehicleNotArchived( 2 ,false);
            }
          }
          catch (KeyToolException e)
          {
            // Pruefobjekt nicht ermittelbar,
            // deswegen normale Vehicle-Icons usw.
            iconUrlGroupingNodeDisabled = iconHandling.getVehicle( 2 ,true);
            iconUrlGroupingNodeArchived = iconHandling.getVehicleArchived( 2 ,false);
            iconUrlGroupingNodeNotArchived = iconHandling.getVehicleNotArchived( 2 ,false);
          }
          break;
        case 10:
          iconUrlGroupingNodeDisabled = iconHandling.getVehicleSva( 2 ,true);
          iconUrlGroupingNodeArchived = iconHandling.getVehicleSvaArchived( 2 ,false);
          iconUrlGroupingNodeNotArchived = iconHandling.getVehicleSvaNotArchived( 2 ,false);
          break;
        default:
          // do nothing
          break;
      }

      
      // Card types get their VIN split after 14 characters in the tooltip. Example:
      // "ABCDEFGHIJKLMNOP" shows as "ABCDEFGHIJKLMN - OP". Types 6 and 10 keep the full VIN.
      if (equipmentDownload.getEquipmentType() != 6 && equipmentDownload.getEquipmentType() != 10)
      {
        if (toolTip.length() > 14)
        {
          toolTip = (toolTip.substring(0,14) + " - " + toolTip.substring(14));
        }
      }
      // The date label uses the current locale; the file name is stored next to the date in the
      // NodeWrapper, and getFiles reads the NodeWrapper's tree object back as the file name.
      DateWrapper dateWrapper = new DateWrapper(new Date(timeStamp * 1000L),
                                                8,
                                                translation.getActLocale(),
                                                fileName);

      // File nodes get separate archived and not-archived icons, unlike group nodes. The checker
      // receives the file's path in the download folder and in the archive folder. Both paths are
      // built by plain concatenation, so both folder strings must end in a separator.
      DefaultMutableTreeNode treeNode = createTreeNode(
                                                       downloadData,
                                                       new NodeWrapper(
                                                                       dateWrapper,
                                                                       fileName),
                                                       iconUrlGroupingNodeArchived,
                                                       iconUrlGroupingNodeNotArchived,
                                                       iconUrlGroupingNodeDisabled,
                                                       true,
                                                       equipmentDownload,
                                                       fileName, 
                                                       toolTip,
                                                       childAllowed);
      ((EpsilonMutableTreeNode) treeNode).setCalculate(true);
      
      // Archivmappe durchsuchen
      ((EpsilonMutableTreeNode) treeNode).setConditioncyChecker(new FileExistsAndIsArchived(downloadData.getDownloadFolder()+fileName,downloadData.getArchiveFolder()+fileName));
      
      // The node is cached only after a successful insert, so if insertion throws (the exception
      // is printed) the file is not remembered and a later call tries again.
      try
      {

        // Index bestimmen und Knoten einhaengen
        int insertionIndex = getInsertionIndex(parent, treeNode);
        defaultTreeModel.insertNodeInto(treeNode, parent, insertionIndex);
        groupNodeHashFolder.put(treeNodeKey + fileName, treeNode);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    else
    {
      // For a cached node, the status refresh and button re-enable happen only while something is
      // selected; the saved selection is set again afterwards so the selection stays on the same
      // path.
      if (groupNode instanceof EpsilonMutableTreeNode)
      {
        TreePath path = tree.getSelectionPath();
        if (path != null)
        {
          ((EpsilonMutableTreeNode) groupNode).checkStatus();
          enableButtons(true);
          tree.setSelectionPath(path);
        }
      }
    }
  }

  protected void addTreeNodes(DownloadDataIf downloadData,
                              EquipmentDownload equipmentDownload,
                              String fileName,
                              DefaultMutableTreeNode driveNode,
                              boolean childAllowed)
  {
    // Pfadname bauen
    String vin = equipmentDownload.getVin();
    // Adds a single file to the tree, creating the type group and vehicle node as needed through
    // addGroupingNode, without a placeholder child.
    String vrn = equipmentDownload.getVrn();
    int equipmentType = equipmentDownload.getEquipmentType();
    String iconUrlGroupingNodeDisabled = "";
    String iconUrlGroupingNodeArchived = "";
    String iconUrlGroupingNodeNotArchived = "";

    // Downloadment ermitteln, wenn nicht vorhanden, dann neu erzeugen
    equipmentDownload = (EquipmentDownload)getEquipmentDownload(downloadData, vin,vrn,equipmentType).get(0);
    // The download has just been replaced by the first entry from getEquipmentDownload, which also
    // registers it if it was unknown; for type 1 that is the first prefix match, and the timestamp
    // is read from that download.
    long timeStamp = equipmentDownload.getTimestampDate(fileName);
    equipmentDownload.getVrn();

    // Same icon choice as in addFileNode, except that type 6 always gets the normal vehicle icons
    // with no quick-check variant.
    switch (equipmentDownload.getEquipmentType())
    {
      case 1:
        equipmentType = 1;
        iconUrlGroupingNodeDisabled = iconHandling.getDriverCard( 2 ,true);
        iconUrlGroupingNodeArchived = iconHandling.getDriverCardArchived( 2 ,false);
        iconUrlGroupingNodeNotArchived = iconHandling.getDriverCardNotArchived( 2 ,false);
        break;
      case 2:
        equipmentType = 2;
        iconUrlGroupingNodeDisabled = iconHandling.getWorkshopCard( 2 ,true);
        iconUrlGroupingNodeArchived = iconHandling.getWorkshopCardArchived( 2 ,false);
        iconUrlGroupingNodeNotArchived = iconHandling.getWorkshopCardNotArchived( 2 ,false);
        break;
      case 3:
        equipmentType = 3;
        iconUrlGroupingNodeDisabled = iconHandling.getAuthorityCard( 2 ,true);
        iconUrlGroupingNodeArchived = iconHandling.getAuthorityCardArchived( 2 ,false);
        iconUrlGroupingNodeNotArchived = iconHandling.getAuthorityCardNotArchived( 2 ,false);
        break;
      case 4:
        equipmentType = 4;
        iconUrlGroupingNodeDisabled = iconHandling.getCompanyCard( 2 ,true);
        iconUrlGroupingNodeArchived = iconHandling.getCompanyCardArchived( 2 ,false);
        iconUrlGroupingNodeNotArchived = iconHandling.getCompanyCardNotArchived( 2 ,false);
        break;
      case 6:
        equipmentType = 6;
        iconUrlGroupingNodeDisabled = iconHandling.getVehicle( 2 ,true);
        iconUrlGroupingNodeArchived = iconHandling.getVehicleArchived( 2 ,false);
        iconUrlGroupingNodeNotArchived = iconHandling.getVehicleNotArchived( 2 ,false);
        break;
      case 10:
        equipmentType = 10;
        iconUrlGroupingNodeDisabled = iconHandling.getVehicleSva( 2 ,true);
        iconUrlGroupingNodeArchived = iconHandling.getVehicleSvaArchived( 2 ,false);
        iconUrlGroupingNodeNotArchived = iconHandling.getVehicleSvaNotArchived( 2 ,false);
        break;
      default:
        // do nothing
        break;
    }
    try
    {
      
      // addGroupingNode builds or finds the type group and vehicle node. The file key below is
      // built from the vehicle node's parent and the vehicle node itself, which is the key
      // addFileNode builds when given the vehicle node as parent and its parent as grandparent.
      DefaultMutableTreeNode secondGroupNode = addGroupingNode(
                                                               downloadData,
                                                               equipmentDownload,
                                                               driveNode,
                                                               false);

      DefaultMutableTreeNode firstGroupNode = (DefaultMutableTreeNode) secondGroupNode.getParent();
      String treeNodeKey = downloadData.toString() + firstGroupNode.toString()
                           + secondGroupNode.toString();
      DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) groupNodeHashFolder.get(treeNodeKey
                                                                                          + fileName);

      if (groupNode == null)
      {
        // Unlike addFileNode, the file node here gets an empty tooltip.
        DateWrapper dateWrapper = new DateWrapper(new Date(timeStamp * 1000L),
                                                  8,
                                                  translation.getActLocale(),
                                                  fileName);

        DefaultMutableTreeNode treeNode = createTreeNode(
                                                         downloadData,
                                                         new NodeWrapper(
                                                                         dateWrapper,
                                                                         fileName),
                                                         iconUrlGroupingNodeArchived,
                                                         iconUrlGroupingNodeNotArchived,
                                                         iconUrlGroupingNodeDisabled,
                                                         true,
                                                         equipmentDownload,
                                                         fileName,
                                                         "",
                                                         childAllowed);
        ((EpsilonMutableTreeNode) treeNode).setCalculate(true);
        
        // Archivmappe durchsuchen
        ((EpsilonMutableTreeNode) treeNode).setConditioncyChecker(new FileExistsAndIsArchived(downloadData.getDownloadFolder()+fileName,downloadData.getArchiveFolder()+fileName));
        
        try
        {
          // Index bestimmen und Knoten einhaengen
          int insertionIndex = getInsertionIndex(secondGroupNode,
                                                 treeNode);
          defaultTreeModel.insertNodeInto(treeNode, secondGroupNode,
                                          insertionIndex);
          groupNodeHashFolder.put(treeNodeKey + fileName, treeNode);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else
      {
        if (groupNode instanceof EpsilonMutableTreeNode)
        {
          TreePath path = tree.getSelectionPath();
          if (path != null)
          {

            ((EpsilonMutableTreeNode) groupNode).checkStatus();
            enableButtons(true);
            tree.setSelectionPath(path);
          }
        }
      }
    }
    catch (MissingResourceException ex)
    {
      // Only a missing translation resource is caught at this level; it is printed and the method
      // ends without adding the file.
      ex.printStackTrace();
    }
  }

  public void archiveFiles()
  {
    // Archiving is operation id 2, applied to the files getFiles collects for the selection;
    // reloading the selected node afterwards fires a structure change so its subtree is redrawn.
    TreePath treePath = tree.getSelectionPath();

    if (treePath != null)
    {
      executeFileOperation(treePath, 2);
      defaultTreeModel.reload((TreeNode) treePath.getLastPathComponent());
    }
  }

  public void copyFiles()
  {
    // Copying is operation id 0; otherwise it follows the same steps as archiveFiles.
    TreePath treePath = tree.getSelectionPath();

    if (treePath != null)
    {
      executeFileOperation(treePath, 0);
      defaultTreeModel.reload((TreeNode) treePath.getLastPathComponent());
    }
  }

  
  private void executeFileOperation(
                                    TreePath treePath,
                                    int commandId)
  {
    // The callers use ids 0 copy, 1 delete, 2 archive and 3 move, and the target is always the
    // archive folder of the selected drive. The Properties object serves as a plain map holding
    // non-string values and a Class key, so listeners must read these entries with get, because
    // getProperty returns null for non-string values.
    DownloadDataIf downloadData = getDownloadData(treePath);
    ArrayList files = getFiles(downloadData);
    String targetFolder;
    Integer operationId = new Integer(commandId);
    targetFolder = downloadData.getArchiveFolder();

    Properties prop = new Properties();
    prop.put("command", "fileOperation");
    prop.put(DownloadDataIf.class, downloadData);
    prop.put("files", files);
    prop.put("targetFolder", targetFolder);
    prop.put("operationId", operationId);
    prop.put("translation", translation);
    keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);
  }

  /**
   * @param downloadData
   * @param userObject
   * @param iconUrlArchived
   * @param iconURLNotArchived
   * @param iconUrlDisabled
   * @param propagateChanges
   * @param ed
   * @param dateiName Abgespeicherter Name der zu untersuchenden Datei
   * @param toolTip
   * @param childAllowed
   * @return neuer Baumknoten
   */
  protected DefaultMutableTreeNode createTreeNode(DownloadDataIf downloadData,
                                                  Object userObject,
                                                  String iconUrlArchived,
                                                  String iconURLNotArchived,
                                                  String iconUrlDisabled,
                                                  boolean propagateChanges,
                                                  EquipmentDownload ed,
                                                  String dateiName,
                                                  String toolTip,
                                                  boolean childAllowed)
  {
    // All three icons are loaded and handed to the node, but the wrapping UserObject records only
    // the not-archived URL; getOrCreateGroupNode passes its enabled URL as both the archived and
    // the not-archived icon.
    ImageIcon iconArchived = iconHandling.getIcon(iconUrlArchived);
    ImageIcon iconNotArchived = iconHandling.getIcon(iconURLNotArchived);
    ImageIcon iconDisabled = iconHandling.getIcon(iconUrlDisabled);
    EpsilonMutableTreeNode retVal = new EpsilonMutableTreeNode(
                                                               new UserObject(
                                                                              userObject,
                                                                              iconURLNotArchived),
                                                               
                                                               childAllowed,
                                                               iconArchived,
                                                               iconNotArchived,
                                                               iconDisabled,
                                                               propagateChanges);
    
    retVal.setToolTip(toolTip);
    return retVal;
  }

  protected JTree createTree(DefaultTreeModel model)
  {
    // Tooltips come from the node under the mouse. EpsilonMutableTreeNode and KeyExplorerTreeNode
    // supply their own text, other nodes give an empty string, and space without a row gives null,
    // so no tooltip is shown there.
    JTree retVal = new JTree(model)
    {
      private static final long serialVersionUID = 3680846706062986652L;

      @Override
      public String getToolTipText(MouseEvent evt)
      {
        if (getRowForLocation(evt.getX(), evt.getY()) == -1)
        {
          return null;
        }

        TreePath curPath = getPathForLocation(evt.getX(), evt.getY());

        if (curPath.getLastPathComponent() instanceof EpsilonMutableTreeNode)
        {
          return ((EpsilonMutableTreeNode) curPath.getLastPathComponent()).getToolTip();
        }

        if (curPath.getLastPathComponent() instanceof KeyExplorerTreeNode)
        {
          return ((KeyExplorerTreeNode) curPath.getLastPathComponent()).getToolTip();
        }
        
        return "";
      }

    };

    // Setting a non-null tooltip text registers the tree with Swing's ToolTipManager; without it
    // the overridden getToolTipText(MouseEvent) would never be called.
    retVal.setToolTipText("");

    return retVal;
  }

  public void deleteFiles()
  {
    TreePath treePath = tree.getSelectionPath();

    if (treePath != null)
    {
      DownloadDataIf downloadData = getDownloadData(treePath);
      // The property is compared case-insensitively and a missing value means TRUE; the result is
      // then passed on to deleteFiles(boolean).
      boolean displayDeletedFiles = downloadData.getProperty("keytool.common.displaydeletedfiles", "TRUE").toUpperCase().equals("TRUE")
      ;
      deleteFiles(displayDeletedFiles);
    }
  }

  public void deleteFiles(boolean updateGui)
  {
    TreePath treePath = tree.getSelectionPath();

    if (treePath != null)
    {
      // Deleting is operation id 1; the tree itself is not changed here.
      executeFileOperation(treePath, 1);
    }
  }

  public void removedFileDetected(boolean refactor)
  {
    TreePath treePath = tree.getSelectionPath();

    if (treePath != null)
    {
      DownloadDataIf downloadData = getDownloadData(treePath);
      
      
      
      DefaultMutableTreeNode treeNode;
      int retVal = 0;
      
      ArrayList treeNodes = new ArrayList();
      // Collects the nodes below the selection down to file level (see treeNodeVisitor), passing
      // the selection's own depth as the starting index.
      treeNodeVisitor((DefaultMutableTreeNode) treePath.getLastPathComponent(),
                      treeNodes,
                      treePath.getPathCount() - 1);
      
      if (retVal != 0)
      {
        for (int i = 0; i < treeNodes.size(); i++)
        {
          treeNode = (DefaultMutableTreeNode) treeNodes.get(i);
          refactorTree(treeNode,downloadData,refactor);
        }

        defaultTreeModel.reload();

        // Beim Löschen eines Treepfades soll der letzte Knoten in der
        // Baumstruktur per default expanded sein.
        tree.expandPath(treePath);
        selectPath(treePath);
        
      }
      // home() runs whenever something is selected, after any rebuilding above.
      home();
    }
  }

  public void deleteEquipmentDownload(DownloadDataIf downloadData,
                                      String vin,
                                      String vrn,
                                      int equipmentType)
  {

    // Deleting a whole vehicle or card is delegated too: a deleteVehicle event carries the VIN,
    // VRN and type, and this method leaves the tree unchanged.
    Properties prop = new Properties();

    prop.put("command", "deleteVehicle");
    prop.put(DownloadDataIf.class, downloadData);
    prop.put("vin", vin);
    prop.put("vrn", vrn);
    prop.put("translation", translation);
    prop.put("equipmentType", new Integer(equipmentType));
    keyToolEventDispatcher.fireMyEvent(getModuleName(), prop);
  }

  @Override
  public void deselectModule()
  {
    // Both caches are emptied after the superclass deselection, so the next build creates fresh
    // nodes instead of returning nodes from the old tree.
    super.deselectModule();
    groupNodeHashFolder.clear();
    driveNodes.clear();

  }

  protected boolean driveAllreadyAdded(DownloadDataIf downloadData)
  {
    // A drive is identified by its download data's toString, the same key getDriveNode stores it
    // under.
    return driveNodes.get(downloadData.toString()) != null;
  }

  /**
   * addFileNode and addTreeNodes call this with true after refreshing an already cached node while
   * a selection exists.
   */
  public abstract void enableButtons(boolean enabled);

  protected DefaultMutableTreeNode getDriveNode(DownloadDataIf downloadData)
  {
    // The drive node is created only on the first request for this download data; later calls
    // return the cached node until removedDrivesAvailable or deselectModule drops the entry.
    DefaultMutableTreeNode driveNode = (DefaultMutableTreeNode) driveNodes.get(downloadData.toString());

    if (driveNode == null)
    {
      // removeChilds may have set root to disallow children, so this is switched back on before
      // the insert.
      root.setAllowsChildren(true);
      driveNode = createTreeNode(downloadData,
                                 getKeyIcon(downloadData), true);
      driveNodes.put(downloadData.toString(), driveNode);
      int index = getInsertionIndex(root, driveNode);
      defaultTreeModel.insertNodeInto(driveNode, root, index);
      defaultTreeModel.nodeChanged(root);
    }

    return driveNode;
  }

  public ArrayList getFiles(DownloadDataIf downloadData)
  {
    ArrayList fileNames = new ArrayList();
    // Reads the tree's current selection rather than a parameter, so a selection must exist: with
    // none, path is null and the next line throws.
    TreePath path = tree.getSelectionPath();
    int index = path.getPathCount() - 1;

    // Hinweis: die Knoten enthalten UserObjects als geschachtelte Wrapper
    // für die Objekte, die wir brauchen. Deswegen loopen wir diese durch,
    // bis wir den ersten echten Wrapper-Typen gefunden haben.
    while (index > 0)
    {
      if (((DefaultMutableTreeNode) path.getPathComponent(index)).getUserObject() instanceof UserObject)
      {
        break;
      }
      index--;
    }

    // index now points at the deepest node whose user object is a UserObject, or at 0 if none
    // below the root is.
    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) path.getPathComponent(index);
    UserObject lastUserObject = (UserObject) lastNode.getUserObject();
    // A driver-card label node collects the files of every download matching its VRN and VIN
    // prefix.
    if (lastUserObject instanceof DriverUserObject)
    {
	  DriverUserObject duo = (DriverUserObject) lastUserObject;
	  ArrayList equipmentDownloads = getEquipmentDownload(downloadData,duo.getVin(),duo.getVrn(),duo.getEquipmentType());
	  Enumeration enumFilenames;
	  EquipmentDownload equipmentDownload;
	
	  for (int j = 0; j < equipmentDownloads.size(); j++)
	  {
		  equipmentDownload = (EquipmentDownload) equipmentDownloads.get(j);
	
		  enumFilenames = equipmentDownload.getFileNames();
	
		  while (enumFilenames.hasMoreElements())
		  {
			  fileNames.add(enumFilenames.nextElement());
		  }
	  }
	  return fileNames;
    }
    // A driver-card vehicle node collects only the files of downloads whose VIN and VRN match
    // exactly.
    if (lastUserObject instanceof ExactDriverUserObject)
    {
      Equipment equip = (Equipment) lastUserObject.getUserObject();
      ArrayList equipmentDownloads = getEquipmentDownloadExact(downloadData,equip.getVin(),equip.getVrn(),equip.getEquipmentType());
      Enumeration enumFilenames;
      EquipmentDownload equipmentDownload;
  
      for (int j = 0; j < equipmentDownloads.size(); j++)
      {
        equipmentDownload = (EquipmentDownload) equipmentDownloads.get(j);
  
        enumFilenames = equipmentDownload.getFileNames();
  
        while (enumFilenames.hasMoreElements())
        {
          fileNames.add(enumFilenames.nextElement());
        }
      }
      return fileNames;
    }
    
    // Otherwise depth decides the scope: 4 or 5 is a single file node, 1 a whole drive, 2 one
    // equipment type and 3 one vehicle or card; depth 0 and depths beyond 5 add nothing.
    switch (index)
    {
    case 5:
    case 4:
      NodeWrapper nodeWrapper = (NodeWrapper) lastUserObject.getUserObject();
      fileNames.add((String) nodeWrapper.getTreeObject());
    	break;
    case 1: // Alle Fahrzeugnummern auslesen
      Iterator it = downloadData.getAllEquipmentDownloads().iterator();
      
      while (it.hasNext())
      {
        EquipmentDownload equipmentDownload = (EquipmentDownload) it.next();

        Enumeration enumFilenames = equipmentDownload.getFileNames();

        while (enumFilenames.hasMoreElements())
        {
          fileNames.add(enumFilenames.nextElement());
        }
      }
      break;
    case 2: // Treenode "Fahrzeuge"
    {
        // Wir erhalten den EquipmentTypeDataWrapper
        EquipmentTypeDataWrapper w = (EquipmentTypeDataWrapper) ( (UserObject) ( (DefaultMutableTreeNode) path.
            getLastPathComponent())
            .getUserObject()).getUserObject();

        int equipmentType = w.getEquipmentType();

        it = downloadData.getEquipmentDownloadByType(equipmentType).iterator();
        while (it.hasNext())
        {
          EquipmentDownload equipmentDownload = (EquipmentDownload) it.next();

          Enumeration enumFilenames = equipmentDownload.getFileNames();
          while (enumFilenames.hasMoreElements())
          {
            fileNames.add(enumFilenames.nextElement());
          }
        }
        break;
      }
  
      case 3: // Treenode Fahrzeug auswählen
      {
        // The type comes from the parent type group at depth 2, and the VIN and VRN come from the
        // selected node's Equipment.
        DefaultMutableTreeNode prevNodeBeforeLastNode = (DefaultMutableTreeNode) path.
            getPathComponent(index - 1);
        UserObject prevObjectBeforeLastUserObject = (UserObject)
            prevNodeBeforeLastNode.getUserObject();
        EquipmentTypeDataWrapper equipmentTypeDataWrapper =
            (EquipmentTypeDataWrapper)
            prevObjectBeforeLastUserObject.getUserObject();
        // Wir erhalten das Equipment
        Equipment equip = (Equipment) lastUserObject.getUserObject();

        int equipmentType = equipmentTypeDataWrapper.getEquipmentType();

        // EquipmentDownloads muessen zunaechst selektiert werden
        ArrayList equipmentDownloads = getEquipmentDownload(downloadData,equip.getVin(),equip.getVrn(),equipmentType);
  			  
        for (int j = 0; j < equipmentDownloads.size(); j++)
        {
      	  Enumeration enumFilenames = ((EquipmentDownload)equipmentDownloads.get(j)).getFileNames();
      	  
      	  while (enumFilenames.hasMoreElements())
      	  {
      	    fileNames.add(enumFilenames.nextElement());
      	  }
        }
        break;
      }
    default:
    }
    return fileNames;
  }

  private synchronized DefaultMutableTreeNode getOrCreateGroupNode(DownloadDataIf downloadData,
                                                      DefaultMutableTreeNode parentNode,
                                                      DefaultMutableTreeNode grandParentNode,
                                                      Object  userObject,
                                                      String     iconUrlEnabled,
                                                      String     iconUrlDisabled,
                                                      boolean    propagateChanges,
                                                      EquipmentDownload equipmentDownload,
                                                      String fileName,
                                                      boolean allowsChildren)
  {
    // Synchronized, so concurrent callers of this method cannot both miss the cache for the same
    // key and insert the same group twice.
    String key = getKeyForNode(downloadData,parentNode,grandParentNode,userObject);
    DefaultMutableTreeNode groupNode = null;

    // bei Karten wird die VIN fuer den Tooltip auf 14 Zeichen gekuerzt
    String toolTip = equipmentDownload.getVin();
    switch (equipmentDownload.getEquipmentType())
    {
      case 1:
      case 2:
      case 3:
      case 4:
        if (toolTip.length() > 14)
        {
          toolTip = toolTip.substring(0,14);
        }
        break;
      case 6:
      case 10:
      default:
        break;
    }

    // Existence is judged by the cache alone, so a node that was removed from the model but is
    // still cached is returned as it is.
    if (!isNodeAllreadyExisintg(downloadData, parentNode, grandParentNode, userObject))
    {
      try
      {
        // Group nodes use the enabled icon for both the archived and the not-archived state, so
        // only the disabled icon differs.
        groupNode = 
          createTreeNode(downloadData,userObject,iconUrlEnabled,iconUrlEnabled,iconUrlDisabled,propagateChanges,equipmentDownload,fileName,toolTip,allowsChildren);
        int insertionIndex = getInsertionIndex(parentNode, groupNode);
        defaultTreeModel.insertNodeInto(groupNode, parentNode, insertionIndex);
        groupNodeHashFolder.put(key, groupNode);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }else
    {
      groupNode = (DefaultMutableTreeNode)groupNodeHashFolder.get(key);
    }
    return groupNode;
  }

  protected boolean isNodeAllreadyExisintg(DownloadDataIf dlIf, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode grandParentNode,Object userObject)
  {
    boolean retVal = false;
    // Uses the same key as getOrCreateGroupNode, so the answer matches what that method would
    // find.
    retVal = groupNodeHashFolder.containsKey(getKeyForNode(dlIf,parentNode,grandParentNode,userObject));
    return retVal;
  }
  
  protected String getKeyForNode(DownloadDataIf dlIf, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode grandParentNode,Object userObject)
  {
    // Concatenates toString values without separators, in the order download data, grandparent,
    // parent, user object, skipping any null node. Example: "d1", "g", "p", "u" give "d1gpu".
    // userObject must not be null.
    String retVal = "";
    if (dlIf!=null)
    {
      retVal = retVal + dlIf.toString();
    }
    if (grandParentNode!=null)
    {
      retVal = retVal + grandParentNode.toString();
    }
    if (parentNode!=null)
    {
      retVal = retVal + parentNode.toString();
    }
    retVal = retVal + userObject.toString();
    
    return retVal;
  }
  
  @Override
  protected int getInsertionIndex(TreeNode parentNode, TreeNode groupNode)
  {
    // For a Comparable inner object, children are scanned in order: a child whose inner object
    // passes the class test and compares greater than the new one stops the scan, and every other
    // child moves the index one past itself. Example: three children with none stopping the scan
    // give index 3, appending at the end. Every child's inner object must be Comparable or the
    // cast throws; non-comparable new nodes use the superclass rule.
    Enumeration enumeration = parentNode.children();
    int insertionIndex = 0;

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) groupNode;
    
    if (((UserObject) node.getUserObject()).getUserObject() instanceof Comparable)
    {

      Comparable groupNodeComp = (Comparable) ((UserObject) node.
                                               getUserObject()).getUserObject();
      boolean found = false;

      while (enumeration.hasMoreElements() && !found)
      {
        node = (DefaultMutableTreeNode) enumeration.nextElement();
        Comparable userObject = (Comparable) ( (UserObject) node.getUserObject()).getUserObject();

        if (userObject.getClass() == groupNode.getClass())
        {
          if (userObject.compareTo(groupNodeComp) > 0)
          {
            found = true;
          }
          else
          {
            insertionIndex++;
          }
        }
        else
        {
          insertionIndex++;
        }
      }
      return insertionIndex;
    }else
    {
      return super.getInsertionIndex(parentNode, groupNode);
    }
    
  }

  public boolean hasExistingFiles()
  {
    TreePath treePath = tree.getSelectionPath();
    // Works on the current selection; null selection gives false.
    return hasExistingFiles(treePath);
  }

  public boolean hasExistingFiles(TreePath treePath)
  {
    // treePath only picks the drive's download data, while getFiles reads the names from the
    // current selection. One file present in the download folder is enough for true, and the
    // folder string must end in a separator because names are appended to it directly.
    boolean retVal = false;

    if (treePath != null)
    {
      DownloadDataIf downloadData = getDownloadData(treePath);
      ArrayList fileNames = getFiles(downloadData);

     
      for (int i = 0; i < fileNames.size() && !retVal; i++)
      {
        retVal |= (new File(downloadData.getDownloadFolder()
                                    + (String) fileNames.get(i))).exists();
      }
    }
    return retVal;
  }

  public void home()
  {
    home(root);
  }

  public void moveFiles()
  {
    TreePath treePath = tree.getSelectionPath();

    if (treePath != null)
    {
      // Absurderweise werden die abgelegten Files bei den Fahrerkarten
      // innerhalb von geöffneten Equipmenttypen angezeigt. Los gehen muss
      // aber der File-Move auf Ebene der Equipmenttypen (at least dann, wenn die
      // Files als Dateibaum erstellt werden sollen.
      DownloadDataIf downloadData = getDownloadData(treePath);
      boolean displayDeletedFiles = downloadData.getProperty("keytool.common.displaydeletedfiles", "TRUE").toUpperCase().equals("TRUE")
      ;
      moveFiles(displayDeletedFiles);
    }
  }

  public void moveFiles(boolean updateGui)
  {
    TreePath treePath = tree.getSelectionPath();
    if (treePath != null)
    {
      // Moving is operation id 3, sent like the other file operations.
      executeFileOperation(treePath, 3);
    }
  }

  public void removedDrivesAvailable(ArrayList drives)
  {
    // After the drive nodes leave the tree, each drive's cache entries are dropped: its driveNodes
    // entry and every cached key containing its download folder text, or, for SD cards, also its
    // archive folder text. Matching is by substring of the key, so it only catches keys whose
    // parts contain those folder paths.
    removeDriveFromTree(tree, root, defaultTreeModel, drives);

    String key = "";
    for (int i = 0; i < drives.size(); i++)
    {
      Enumeration nodeEnum = groupNodeHashFolder.keys();

      driveNodes.remove( ((DownloadDataIf) drives.get(i)).toString());
      DownloadDataIf downloadData;
      while (nodeEnum.hasMoreElements())
      {
        key = (String) nodeEnum.nextElement();
        downloadData = (DownloadDataIf) drives.get(i);
        if (key.indexOf(downloadData.getDownloadFolder()) != -1
            || (downloadData.isSDCard() && key.indexOf(downloadData.getArchiveFolder()) != -1))
        {
          groupNodeHashFolder.remove(key);
        }
      }
    }
  }

  @Override
  protected void removeChilds(DefaultMutableTreeNode parent,
                              DefaultTreeModel defaultTreeModel)
  {
    // Always removes index 0, because each removal shifts the remaining children down; the count
    // is taken once beforehand. Afterwards the node no longer allows children, which getDriveNode
    // reverses for root.
    int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++)
    {
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parent.
          getChildAt(0);
      defaultTreeModel.removeNodeFromParent(childNode);
    }
    parent.setAllowsChildren(false);
  }

  /**
   * Liest die Property <code>keytool.common.displaydeletedfiles</code> und
   * baut den Baum ab dem übergebenen Knoten entsprechend um.
   * 
   * @param treeNode
   * @param downloadData
   */
  protected void refactorTree(DefaultMutableTreeNode treeNode,  DownloadDataIf downloadData)
  {
    boolean displayDeletedFiles = downloadData.getProperty("keytool.common.displaydeletedfiles", "TRUE").toUpperCase().equals("TRUE");

    refactorTree(treeNode,downloadData,displayDeletedFiles);
  }

  protected void refactorTree(DefaultMutableTreeNode treeNode, DownloadDataIf downloadData, boolean displayDeletedFiles)
  {
    // Knoten neu aufbauen

    TreePath treePath;
    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
    treePath = new TreePath(model.getPathToRoot(treeNode));
    DefaultMutableTreeNode existingNode = null;

    // treePath.getPathCount() -1 ist die Skeletttiefe
	int index=treePath.getPathCount() <= 5 ? treePath.getPathCount()-1 :4;

    // The walk starts at depth 4 (the file node), or at the node's own depth if that is shallower,
    // and goes up to depth 2, the type group; the drive at depth 1 and root are never removed
    // here. Example: a child of a file node at depth 5 starts the walk at its file node at depth
    // 4.
    for (; index > 1; index--)
    {
      // Only the file level is kept or dropped according to the flag, while levels 3 and 2 are
      // removed only when empty. Because the walk goes upwards, removing a vehicle's last file
      // also removes that vehicle and then an emptied type group in the same pass.
      if (index == 4)
      {
        // Da die Kinder des Dateinamensknotens wegfallen müssen wir deren
        // Status (rot/grün) aktualisieren
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.
            getPathComponent(index);
        // displayDeletedFiles:
        // Keinen Knoten löschen, sondern nur die Kindknoten.
        if(displayDeletedFiles)
        {
        	removeChilds(node, model);
        }else
        {
        	model.removeNodeFromParent(node);
        }

        // The file node's status is rechecked after its children (or the node itself) were
        // removed.
        if (node instanceof EpsilonMutableTreeNode)
        {
          (  (EpsilonMutableTreeNode) node).checkStatus();
        }
      }
      else
      {
        MutableTreeNode node = (MutableTreeNode) treePath.getPathComponent(
            index);
        if (node.getChildCount() == 0)
        {
          model.removeNodeFromParent(node);
        }
        else if (existingNode == null)
        {
          existingNode = (DefaultMutableTreeNode) node;
        }
      }
    }
    // Aufräumen, wenn keine Fahrerkarten mehr vorhanden sind
    if (existingNode == null)
    {
      existingNode = (DefaultMutableTreeNode) treePath.getPathComponent(1);
    }
  }

  protected void treeNodeVisitor(DefaultMutableTreeNode treeNode,
                                 ArrayList files,
                                 int index)
  {
    // index is the depth of treeNode. Recursion stops at leaves or at depth 4, the file level, so
    // file nodes are collected whole with their children left out. Example: starting at a type
    // group at depth 2, the vehicles at 3 are descended and their file nodes at 4 are added.
    if (treeNode.isLeaf() || index >= 4)
    {
      // Liste treeNodes mit Dateiknoten
      files.add(treeNode);
    }
    else
    {
      Enumeration child = treeNode.children();
      index++;
      while (child.hasMoreElements())
      {
        treeNodeVisitor( (DefaultMutableTreeNode) child.nextElement(), files,
                        index);
      }
    }
  }

  /**
   * Analysiert den treePath und liefert alle Downloadments des übergebenen
   * Equipmenttyps, die mit treePath korrespondieren. Ist ein Fahrzeug-/Kartenknoten
   * ausgewählt, werden nur dessen Downloadments geliefert, sonst alle des Typs.
   * 
   * @param treePath
   * @param equipmentType
   * @return Collection mit den passenden Downloadments
   */
  protected Collection getDownloadEquipment(TreePath treePath, int equipmentType)
  {
    Collection retVal;
    
    // Path count 4 means a depth-3 node is selected: a vehicle node, or a driver-card label node.
    // Count 5 with type 1 is a driver-card vehicle node below such a label.
    if (treePath.getPathCount() == 4 || (equipmentType == 1 && treePath.getPathCount() == 5))
    {
      DownloadDataIf downloadData;

      downloadData = getDownloadData(treePath);

      EpsilonMutableTreeNode treeNode = (EpsilonMutableTreeNode) treePath.
          getLastPathComponent();


      Iterator it;
      if(((UserObject)treeNode.getUserObject()).getUserObject() instanceof String)
      {
    	  // The label was built in addGroupingNode as VRN + " / " + short VIN, so cutting one
    	  // character before the last slash and two after it strips the spaces. Example: "AB 12 /
    	  // ABCDEFGHIJKLMN" gives VRN "AB 12" and VIN "ABCDEFGHIJKLMN", whose downloads are then
    	  // fetched with getPartialEquipmentDownload.
    	  String str = (String)((UserObject)treeNode.getUserObject()).getUserObject();
    	  int idx = str.lastIndexOf('/');
    	  String vrn = str.substring(0, idx-1);
    	  String vin = str.substring(idx+2);
    	  it = downloadData.getPartialEquipmentDownload(vin,vrn).iterator();
      }else
      {
    	  Equipment equipment = (Equipment) ( (UserObject) treeNode.getUserObject()).getUserObject();
    	  it = downloadData.getEquipmentDownload(equipment.getVin(),equipment.getVrn()).
    	                        iterator();
      }
      
      
      EquipmentDownload equipmentDownload;
      retVal = new ArrayList();
      
      // Only downloads of the requested type are kept from the VIN/VRN lookup.
      while (it.hasNext())
      {
        equipmentDownload = (EquipmentDownload) it.next();
        if (equipmentDownload.getEquipmentType() == equipmentType)
        {
          ( (ArrayList) retVal).add(equipmentDownload);
        }
      }
    }
    else
    {
      // Es wurde ein EquipmentType ausgewählt
      DownloadDataIf downloadData = getDownloadData(treePath);
      // Any other depth returns every download of the type for the path's drive.
      retVal = downloadData.getEquipmentDownloadByType(equipmentType);
    }
    return retVal;
  }

  /**
   * Weist der letzten Node des treePath wenn notwendig Komponenten zu. Dies ist dann die Folge, wenn ein
   * Node "aufgeklappt" wird und noch nicht zuvor mit Nodes gefuellt wurde.
   * @param treePath Pfad des aufgeklappten Knotens.
   */
  protected void buildChildnodes(TreePath treePath, boolean displayDeletedFiles)
  {
    // The expanded node must have at least one child, or getChildAt(0) throws. Only a node whose
    // first child is the placeholder gets filled, so expanding it a second time does nothing.
    MutableTreeNode lastNode = (MutableTreeNode) treePath.getLastPathComponent();
    MutableTreeNode firstChildNode = (MutableTreeNode) lastNode.getChildAt(0);
    if (firstChildNode.toString().equals(AbstractDefaultNavigationModule.NAME_DUMMY_NODE))
    {
      //  das FileMenu ist leer => Initialisieren
      DefaultMutableTreeNode vehicleNode = (DefaultMutableTreeNode) firstChildNode.getParent();
      
      DefaultMutableTreeNode equipmentNode = (DefaultMutableTreeNode) vehicleNode.getParent();
      
      // If the vehicle sits under a driver-card label node (one with a String inner object), the
      // lookup climbs one more level, so equipmentNode is the type group and its parent is the
      // drive.
      if(equipmentNode instanceof EpsilonMutableTreeNode)
      {
    	  EpsilonMutableTreeNode node = (EpsilonMutableTreeNode)equipmentNode;
    	  if(node.getUserObject() instanceof UserObject)
    	  {
    		  UserObject uo = (UserObject)node.getUserObject();
    		  if(uo.getUserObject() instanceof String)
    		  {
    			  equipmentNode = (DefaultMutableTreeNode) equipmentNode.getParent();
    		  }
    	  }
      }
      // The placeholder is removed before the files are added, so the vehicle briefly has no
      // children.
      defaultTreeModel.removeNodeFromParent(firstChildNode);
      
      Equipment equipment = (Equipment) ( (UserObject) vehicleNode.getUserObject()).getUserObject();
      DownloadDataIf downloadData = getDownloadData(equipmentNode.getParent());

      // Exact matching keeps a vehicle node from listing files of downloads that only share its
      // first 14 VIN characters.
      ArrayList equipmentDownloads = getEquipmentDownloadExact(downloadData,equipment.getVin(),equipment.getVrn(),equipment.getEquipmentType());
      Enumeration enumFilenames;
      EquipmentDownload equipmentDownload;
      String fileName;

      for (int j = 0; j < equipmentDownloads.size(); j++)
      {
        equipmentDownload = (EquipmentDownload) equipmentDownloads.get(j);
        
		
        enumFilenames = equipmentDownload.getFileNames();
        fileName = "";
        while (enumFilenames.hasMoreElements())
        {
          fileName = (String) enumFilenames.nextElement();
          // With deleted files hidden, only names still listed in the download folder get a node.
          if (displayDeletedFiles || isFileExisting(fileName,downloadData))
          {
            addFileNode(downloadData, vehicleNode, equipmentNode,
                        (EquipmentDownload)equipmentDownloads.get(j),fileName, true);
          }
        }
      }
      // After the structure reload, the path is expanded again so the new file nodes are visible.
      defaultTreeModel.reload(vehicleNode);
      tree.expandPath(treePath);
    }
  }

  /**
   * @param parent Beginn der Suche. 
   * @param searchedObject Zu findendes Ojekt. Es wird per equals verglichen.
   * @return Gefundener Node
   * @throws NodeNotFoundException
   */
  protected DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent,
		  									Object searchedObject) throws
      NodeNotFoundException
  {
    // Searches only the direct children of parent, comparing the inner object of each child's
    // UserObject with equals, and the first match wins. Every child checked must hold a UserObject
    // or the cast throws.
    DefaultMutableTreeNode retVal = null;


      boolean found = false;
      Object tempObject = null;
      for (int i = 0; i < parent.getChildCount() && !found; i++)
      {
        retVal = (DefaultMutableTreeNode) parent.getChildAt(i);
        tempObject = ((UserObject)retVal.getUserObject()).getUserObject();
        found = searchedObject.equals(tempObject);
      }
      if (!found)
      {
        throw new NodeNotFoundException(searchedObject.toString() +
                                        " not found!");
      }

    return retVal;
  }

  /**
   * Expandiert und selektiert den Pfad zum übergebenen Knoten und wartet,
   * solange noch expandiert wird.
   *
   * @param treeNode
   */
  protected void selectPath(TreeNode treeNode)
  {
    // Wenn kein Pfad uebergeben wurde
    if (treeNode == null)
    {
      return;
    }
    // Expands and selects the whole path to the node, then blocks the calling thread in 400 ms
    // steps until getExpanding reports false; it always sleeps at least once.
    TreeNode[] path = defaultTreeModel.getPathToRoot(treeNode);
    // Pfad selektieren
    tree.expandPath(new TreePath(path));
    tree.setSelectionPath(new TreePath(path));
    // sleep wg. vorhandener Threads
    do
    {
      try
      {
        Thread.sleep(400);
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }
    }
    while (getExpanding());
  }

	/**
	 * selectPath polls this; it has to become false for selectPath to return.
	 */
	public abstract boolean getExpanding();

  public void copyConfigFiles(DownloadDataIf downloadData, JFrame parent, String iconUrl)
  {
    // Copies KeyToolsProp.prop and/or inspection_2.xml from this drive's folders to another drive
    // the user picks. The folder strings are concatenated directly with the file names.
    String configFolder = downloadData.getConfigFolder();
    String configPropFolder = downloadData.getPropFolder();

    File fileKeyTools = new File(configPropFolder+"KeyToolsProp.prop");
    File fileInspection2 = new File(configFolder+"inspection_2.xml");
    
    int cntFiles = 0;
    boolean keyToolsExists = fileKeyTools.exists();
    boolean inspection2Exists = fileInspection2.exists();
    boolean copyKeyToolsProp = false;
    boolean copyInspection2 = false;
    
    // inspection_2.xml counts only when isTISCompactKey_AETR or isInspectionkey is true. With two
    // files counted, the user chooses; with one, it is taken without asking; with none, the method
    // returns.
    cntFiles += keyToolsExists?1:0;
    if(downloadData.isTISCompactKey_AETR()||downloadData.isInspectionkey())
    {
      cntFiles += inspection2Exists?1:0;
    }
    
    Icon icon = iconHandling.getIcon(iconUrl);
    String msg = translation.getString("KEYTOOLS_COMMON_COPY_SETTINGS_MSG");
    String title = translation.getString("KEYTOOLS_COMMON_COPY_SETTINGS_TITLE");
    
    if(cntFiles>1)
    {
      String[] values = new String[3];
      values[0] = translation.getString("KEYTOOLS_COMMON_COPY_SETTINGS_VAL1");
      values[1] = translation.getString("KEYTOOLS_COMMON_COPY_SETTINGS_VAL2");
      values[2] = translation.getString("KEYTOOLS_COMMON_COPY_SETTINGS_VAL3");
      
      String selectedVal  = (String)JideOptionPane.showInputDialog(parent,msg, title, JideOptionPane.INFORMATION_MESSAGE,icon,values, values[0]);
      
      if(selectedVal==null)
        return;
      
      // values[0] selects both files, values[1] only the property file, and any other choice only
      // the inspection file.
      if(selectedVal.equals(values[0]))
      {
        copyKeyToolsProp = true;
        copyInspection2 = true;
      }else if(selectedVal.equals(values[1]))
      {
        copyKeyToolsProp = true;
      }else
      {
        copyInspection2 = true;
      }
    }else if(cntFiles==1)
    {
      if(keyToolsExists)
      {
        copyKeyToolsProp = true;
      }else
      {
        copyInspection2 = true;
      }
    }else if(cntFiles==0)
      return;

    // The array is sized for every drive except the source, so downloadData must be one of root's
    // children; all other drives are offered as targets.
    Object[] target = new Object[root.getChildCount()-1];
    DownloadDataIf tmpDownloadData;
    
    int cnt = 0;
    for(int i = 0;i < root.getChildCount();i++)
    {
      tmpDownloadData = getDownloadData(root.getChildAt(i));
      if(!tmpDownloadData.equals(downloadData))
      {
        target[cnt++]=tmpDownloadData;
      }
    }
    msg = translation.getString("KEYTOOLS_COMMON_COPY_TARGET_MSG");
    title = translation.getString("KEYTOOLS_COMMON_COPY_TARGET_TITLE");

    tmpDownloadData = (DownloadDataIf) JideOptionPane.showInputDialog(parent,msg, title, JideOptionPane.INFORMATION_MESSAGE,icon,target, target.length > 0 ? target[0] : null);

    // Cancelling the target choice ends the method without copying.
    if (tmpDownloadData==null)
    {
      return;
    }
    String licKey = "";
    String error = "";
    
    // Positive Werte == Anzahl der erfolgreich kopierten Dateien
    // Negative Werte kennzeichnen einen Fehler
    int success = 0;
    File fileKeyToolsTarget;
    try
    {
      boolean readOnly;
      if(copyKeyToolsProp)
      {
        msg = translation.getString("KEYTOOLS_COMMON_COPY_PROP_CONFIRM_MSG");
        title = translation.getString("KEYTOOLS_COMMON_COPY_PROP_CONFIRM_TITLE");
        // A file is copied only if it already exists on the target and the user answers Yes (0); a
        // missing target file is skipped without a message, and success stays unchanged.
        fileKeyToolsTarget = new File(tmpDownloadData.getPropFolder()+"KeyToolsProp.prop");

        // damit der Lizenzschlüssel erhalten bleibt, wird er zwischen gespeichert.
        licKey = tmpDownloadData.getProperty("common.license.pin", "");

        if (fileKeyToolsTarget.exists() && JideOptionPane.showConfirmDialog(parent, msg, title, JideOptionPane.YES_NO_OPTION, JideOptionPane.INFORMATION_MESSAGE, icon)==0)
        {
          // A read-only target is made writable for the copy and set back to read-only afterwards.
          readOnly = !fileKeyToolsTarget.canWrite();
          if (readOnly)
          {
            fileKeyToolsTarget.setWritable(true);
          }
          
          fileOperation.copyFile(fileKeyTools,fileKeyToolsTarget);
          if (readOnly)
          {
            fileKeyToolsTarget.setWritable(false);
          }
          // damit sämtliche Eigenschaften mit kopiert werden.
          tmpDownloadData.setProperties(downloadData.getProperties());

          // zum Schluss wird der Lizenzschlüssel wieder gesetzt.
          tmpDownloadData.setProperty("common.license.pin",licKey);
          
          success ++;
        }
      }
    } catch (IOException ex)
    {
      // An IOException sets success to -2. Example: the property file copies (success 1) and then
      // the inspection copy throws, so success becomes -2 and the error dialog appears.
      success = -2;
      error = ex.getLocalizedMessage();
      ex.printStackTrace();
    }
    
    File fileInspection2Target;
    try
    {
      boolean readOnly;
      if(copyInspection2)
      {
        fileInspection2Target = new File(tmpDownloadData.getConfigFolder()+"inspection_2.xml");
        msg = translation.getString("KEYTOOLS_COMMON_COPY_INSPECTION_CONFIRM_MSG");
        title = translation.getString("KEYTOOLS_COMMON_COPY_INSPECTION_CONFIRM_TITLE");
        if (fileInspection2Target.exists() && JideOptionPane.showConfirmDialog(parent, msg, title, JideOptionPane.YES_NO_OPTION, JideOptionPane.INFORMATION_MESSAGE, icon)==0)
        {
          readOnly = !fileInspection2Target.canWrite();
          if (readOnly)
          {
            fileInspection2Target.setWritable(true);
          }
          fileOperation.copyFile(fileInspection2,fileInspection2Target);
          tmpDownloadData.setInspectionProfiles(downloadData.getInspectionProfiles());
          if (readOnly)
          {
            fileInspection2Target.setWritable(false);
          }
          // If the property copy had failed (-2) and this copy succeeds, success ends at -1, which
          // is still reported as an error.
          success ++;
        }
      }
    } catch (IOException ex)
    {
      success = -2;
      error = error+"\n"+ex.getLocalizedMessage();
      ex.printStackTrace();
    }
    
    // A positive success picks the one-file or two-file message from the flags, not from how many
    // copies actually ran; 0 shows no dialog at all.
    if(success>0)
    {
      if(copyInspection2&&copyKeyToolsProp)
      {
        msg = translation.getString("KEYTOOLS_COMMON_COPY_SUCCESS2_MSG");
        title = translation.getString("KEYTOOLS_COMMON_COPY_SUCCESS2_TITLE");
      }else
      {
        msg = translation.getString("KEYTOOLS_COMMON_COPY_SUCCESS1_MSG");
        title = translation.getString("KEYTOOLS_COMMON_COPY_SUCCESS1_TITLE");
      }
    }else if(success<0)
    {
      msg = translation.getString("KEYTOOLS_COMMON_COPY_ERROR_MSG");
      title = translation.getString("KEYTOOLS_COMMON_COPY_ERROR_TITLE");                            
      if(error!=null&&error.length()>0)
      {
        msg+= error;
      }else
      {
        msg+= translation.getString("KEYTOOLS_COMMON_UNKNOWN");
      }
    }
    
    if(success!=0)
      JideOptionPane.showMessageDialog(parent, msg, title, JideOptionPane.INFORMATION_MESSAGE,icon);
    
  }
	
	public void copyConfigFiles()
  {
    // Uses the drive of the current selection and does nothing when no download data is found for
    // it.
    DownloadDataIf downloadDataIf = getDownloadData(tree.getSelectionPath());
    if (downloadDataIf == null)
      return;
		copyConfigFiles(downloadDataIf,mainFrame,getLargeIconUrl());
  }
  
  /**
   * Icon shown in the dialogs of copyConfigFiles() and startTISWebAdvertisment.
   */
  public abstract String getLargeIconUrl();
  
  

public void startTISWebAdvertisment()
{
  // Opens the drive's advertisement URL in the system browser through java.awt.Desktop. Any
  // exception, a malformed URI included, ends in an information dialog showing the localized
  // exception message or a generic unknown text.
  DownloadDataIf downloadDataIf = getDownloadData(tree.getSelectionPath());
  String url = downloadDataIf.getAdvertismentURL();
  try {
    Desktop.getDesktop().browse(new URI(url));

  }catch (Exception e)
  {
    String msg = translation.getString("KEYTOOLS_COMMON_OPEN_URL_MSG");
    String title = translation.getString("KEYTOOLS_COMMON_KEYTOOLS_COMMON_OPEN_URL_TITLE");                            
    if(e.getLocalizedMessage()!=null&&e.getLocalizedMessage().length()>0)
    {
      msg+= e.getLocalizedMessage();
    }else
    {
      msg+= translation.getString("KEYTOOLS_COMMON_UNKNOWN");
    }
    Icon icon = iconHandling.getIcon(getLargeIconUrl());
    JideOptionPane.showMessageDialog(mainFrame, msg, title, JideOptionPane.INFORMATION_MESSAGE,icon);
  }
}


  /**
   * Locates a file's node below parentNode; removeFiles counts on NodeNotFoundException when the
   * file is absent.
   */
  protected abstract DefaultMutableTreeNode findFileName(DefaultMutableTreeNode parentNode,
                                          DownloadDataIf downloadData,
                                          String fileName) throws
      NodeNotFoundException;

  public DefaultMutableTreeNode removeFiles(String[] fileNames,
                                            DownloadDataIf downloadData)
  {
    // Each file is located through findFileName starting at root; a name that is not found is
    // printed and skipped.
    DefaultMutableTreeNode parent = root;
    DefaultMutableTreeNode node;

    for (int i = 0; i < fileNames.length; i++)
    {
      try
      {
        node = findFileName(root, downloadData, fileNames[i]);
        parent = (DefaultMutableTreeNode) node.getParent();
        // Removal goes through DefaultMutableTreeNode.remove, not the model, so no TreeModel
        // events are fired here; views learn of it only when the model is reloaded.
        parent.remove(node);

        TreeNode[] treeNodes = defaultTreeModel.getPathToRoot(parent);
        // Walks from the removed file's parent up to depth 1 and removes each node left without
        // children. Because the walk runs bottom-up, emptying a vehicle can in turn empty and
        // remove its type group and its drive node.
        for (int j = treeNodes.length - 1; j > 0; j--)
        {
          parent = (DefaultMutableTreeNode) treeNodes[j].getParent();
          if (treeNodes[j].getChildCount() == 0)
          {
            parent.remove((DefaultMutableTreeNode) treeNodes[j]);
          }
        }
      }
      catch (NodeNotFoundException ex)
      {
        ex.printStackTrace();
      }

    }
    // Returns the parent assigned last by the upward walk, or root when no file was found.
    return parent;
  }
  
}
