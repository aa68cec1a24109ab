/*
 * Presents a parsed vehicle-unit mass-memory download as a lazily expanded tree and supplies, for
 * each selected node, a data provider bound to a display panel. getChildNodes and getDataProvider
 * both call parseDownloadData first. That method parses through deviceMaster at most once, runs
 * the signature check and records the integrity state; both callers then dispatch on the node id
 * of the last path element. Child nodes are built from what deviceMaster holds, with the has...
 * checks deciding which categories, months, days and records appear. Card-number grouping switches
 * the activity branch to a card-first hierarchy, in which card numbers are compared by their first
 * 14 characters.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.ixsavio.tools.guielement.ProgressViewer;
import de.garnetec.devices.digitaltachograph.common.block.activities.ActivitiesBlock;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.SpecificConditionRecordIf;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.VuPlaceDailyWorkPeriodRecordIf;
import de.garnetec.devices.digitaltachograph.common.block.detailedspeed.interfaces.VuDetailedSpeedBlockIf;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecord;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuOverSpeedingEventRecord;
import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuTimeAdjustmentRecord;
import de.garnetec.devices.digitaltachograph.common.block.overview.CompanyLock;
import de.garnetec.devices.digitaltachograph.common.block.overview.ControlActivity;
import de.garnetec.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.garnetec.devices.digitaltachograph.common.block.technicaldata.CalibrationRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.ActivityOutOfRangeException;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.ConfigDataProvider;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.signaturechecking.AbstractSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.JPanelMassmemorySignatureChecking;
import de.garnetec.keytool.gui.signaturechecking.MassmemorySignatureCheckDataProvider;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities.JPanelActivitesSpecificConditions;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities.JPanelActivitiesActivityChangeInfo;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities.JPanelActivitiesPlaceRecords;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities.JPanelActivitiesVuCardIWData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.detailedspeed.JPanelDetailedSpeedDetailedSpeed;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.detailedspeed.speedgraph.SpeedGraphModelIf;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsAndFaultsTimeAdjustment;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsEventsFaultData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsOverspeeding;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsFaultsSummary;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.fileoverview.JPanelFileOverview;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.overview.JPanelOverviewCertificates;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.overview.JPanelOverviewCommonData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.overview.JPanelOverviewCompanyLocks;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.overview.JPanelOverviewControlActivity;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.overview.JPanelOverviewSummary;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.technicaldata.JPanelTechnicalDataCalibration;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.technicaldata.JPanelTechnicalDataCommonData;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.technicaldata.JPanelTechnicalDataSummary;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.CertificateInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.FireEventInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.SignatureInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.TreeNodeRetrieverInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.common.AbstractDownload;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.ActivitiesActivityChangeInfoDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.ActivitiesPlaceRecordsDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.ActivitiesSpecificConditionsDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.ActivitiesVuCardIWDataDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.AbstractDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.detailedspeed.DetailedSpeedDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.EventsAndFaultsEventDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.EventsAndFaultsFaultDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.EventsAndFaultsOverspeeding;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.EventsAndFaultsSummaryDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults.EventsAndFaultsTimeAdjustmentDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.fileoverview.FileOverviewDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.overview.OverviewCommonDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.overview.OverviewCompanyLocksDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.overview.OverviewControlActivityDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.overview.OverviewSummary;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.technicaldata.TechnicalDataCalibrationDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.technicaldata.TechnicalDataCommonDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.technicaldata.TechnicalDataSummaryDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.KeyExplorerTreeNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class Massmemory extends AbstractDownload
      implements TreeNodeRetrieverInterface, SignatureInterface, CertificateInterface
{

   /**
    * Node ids stored in each KeyExplorerTreeNode; getChildNodes, getDataProvider and getDriverName
    * switch on them to choose which children to build, which provider to return and which driver
    * text to give.
    */
   public static final int NODE_OVERVIEW = 1;
   public static final int NODE_ACTIVITIES = 2;
   public static final int NODE_EVENTS_AND_FAULTS = 3;
   public static final int NODE_DETAILED_SPEED = 4;
   public static final int NODE_TECHNICAL_DATA = 5;
   public static final int NODE_COMMON_DATA = 6;
   public static final int NODE_COMPANY_LOCKS = 7;
   public static final int NODE_CONTROL_ACTIVITIES = 8;
   public static final int NODE_OVERVIEW_CERTIFICATES = 9;
   public static final int NODE_UNUSED_10 = 10;
   public static final int NODE_ACTIVITY_MONTH = 11;
   public static final int NODE_ACTIVITY_DAY = 12;
   public static final int NODE_ACTIVITY_CHANGE_INFO = 13;
   public static final int NODE_ACTIVITY_CARD_NUMBER = 14;
   public static final int NODE_WITHDRAWAL = 15;
   public static final int NODE_PLACE_DATA = 16;
   public static final int NODE_SPECIFIC_CONDITION = 17;
   public static final int NODE_EVENT_DATA = 18;
   public static final int NODE_FAULT_DATA = 19;
   public static final int NODE_OVERSPEEDING_EVENTS = 20;
   public static final int NODE_TIME_ADJUSTMENT = 21;
   public static final int NODE_CALIBRATION = 22;
   public static final int NODE_DETAILED_SPEED_DAY = 23;
   public static final int NODE_DETAILED_SPEED_HOUR = 24;
   public static final int NODE_UNUSED_25 = 25;
   public static final int NODE_DETAILED_SPEED_BLOCK = 26;
   public static final int NODE_CARD_NUMBER_GROUP = 27;
   public static final int NODE_UNUSED_28 = 28;
   public static final int NODE_CARD_NUMBER_SELECT = 29;
   /**
    * Shares the value 29 with NODE_CARD_NUMBER_SELECT, so the two compare equal and cannot both
    * label cases of one switch.
    */
   public static final int NODE_CARD_NUMBER_SELECT_ALIAS = 29;

   public static final int NODE_SPECIAL_100 = 100;
   public static final int NODE_SPECIAL_101 = 101;
   public static final int NODE_SPECIAL_102 = 102;
   public static final int NODE_SPECIAL_103 = 103;
   public static final int NODE_SPECIAL_104 = 104;

   /**
    * Source of all parsed blocks; every tree builder, has... check and provider queries it, and
    * each public entry point calls parseDownloadData before reading from it.
    */
   DeviceMaster deviceMaster;
   JFrame frame;
   ProgressViewer progressViewer;
   /**
    * Assigned in checkSignatures during the first parse and returned by
    * getSignatureCheckDataProvider, which yields null until then.
    */
   MassmemorySignatureCheckDataProvider signatureCheckProvider;
   /**
    * Set to true at the end of the first parseDownloadData run, whether parsing failed or not, so
    * later tree requests skip parsing.
    */
   boolean dataParsed=false;
   StatusLoggerIf statusLogger;
   /**
    * Loaded with the download's properties in the constructor and reloaded from them before each
    * detailed-speed panel is built, so that panel sees the current values.
    */
   protected ConfigDataProvider configDataProvider;

   /**
    * Passed on to the activity-change and file-overview providers.
    */
   private FireEventInterface fireEventInterface;

   /** Creates a new instance of Massmemory */
   public Massmemory(DeviceMaster deviceMaster, DownloadDataIf downloadData, 
                     EquipmentDownload equipmentDownload, 
                     boolean archived, StatusLoggerIf statusLogger, FireEventInterface fireEventInterface,
                     Translation translation)
   {
      super(downloadData, archived, translation);
      this.statusLogger = statusLogger;
      this.deviceMaster = deviceMaster;
      // interfaceName is the device's source path; its part after the last file separator is the
      // key used for timestamp lookups in equipmentDownload.
      this.interfaceName = deviceMaster.getInterfaceName();
      this.equipmentDownload = equipmentDownload;
      this.configDataProvider = new ConfigDataProvider();
      this.configDataProvider.setProperties(downloadData.getProperties());
      this.fireEventInterface = fireEventInterface;
   }

   /**
    * Casts each list element to KeyExplorerTreeNode, keeping the list order, and gives all of them
    * the same childsAllowed flag; a list holding any other type throws ClassCastException. Callers
    * may adjust single nodes afterwards, as createActivityDayChildren does with the first one.
    */
   protected KeyExplorerTreeNode[] toNodeArray(ArrayList treeNodes, boolean childsAllowed) 
   {
      KeyExplorerTreeNode retVal[] = new KeyExplorerTreeNode[treeNodes.size()];
      for (int i=0; i<treeNodes.size(); i++)
      {
         retVal[i] = (KeyExplorerTreeNode)treeNodes.get(i);
         retVal[i].setChildsAllowed(childsAllowed);
      }//for
      return(retVal);
   }

   /**
    * Builds the children of an activity day: one node each for activity changes, card withdrawals,
    * places and specific conditions, added only when the matching has... check finds records for
    * that day and, under grouping, for the selected card.
    */
   private MutableTreeNode[] createActivityDayChildren(TreePath path, boolean cardNumberGrouping) {
      ArrayList treeNodes = new ArrayList();

      long timeDateReal = 0; 
      String cardNumber = "";
      // Under grouping the card node is expected at path index 6; convertCardOwnerName turns its
      // label into the card number the checks filter on. Without grouping the number stays empty,
      // so no card filter applies.
      if (cardNumberGrouping)
         cardNumber = deviceMaster.convertCardOwnerName((String)(((KeyExplorerTreeNode)path.getPathComponent(6)).getUserObject()));


      Object obj = ((KeyExplorerTreeNode)path.getLastPathComponent()).getUserObject();
      if ( obj instanceof DateWrapper )
      {
         // Day start in seconds. It stays 0 when the last node holds no DateWrapper; the
         // card-insertion, place and specific-condition checks then return true without reading
         // records.
         timeDateReal = ((DateWrapper)obj).getCalendar().getTime().getTime()/1000;
      }

      if ( this.hasActivityForCard( timeDateReal, cardNumber ) )
         treeNodes.add( new KeyExplorerTreeNode(NODE_ACTIVITY_CHANGE_INFO, translation.getElementText("ACTIVITY"), this, !cardNumberGrouping) );
      if ( this.hasCardInsertionRecord( timeDateReal, cardNumber ) )
         treeNodes.add( new KeyExplorerTreeNode(NODE_WITHDRAWAL, translation.getElementText("WITHDRAWAL"), this, false) );
      if ( this.hasPlaceRecordForCard( timeDateReal, cardNumber ) )
         treeNodes.add( new KeyExplorerTreeNode(NODE_PLACE_DATA, translation.getElementText("PLACE_DATA"), this, false) );
      if ( this.hasSpecificConditionForCard( timeDateReal, cardNumber ) )
         treeNodes.add( new KeyExplorerTreeNode(NODE_SPECIFIC_CONDITION, translation.getElementText("SPECIFIC_CONDITION"), this, false) );

      // toNodeArray allows children on every node, then only the first node is set to
      // cardNumberGrouping. That is the activity node when present, otherwise whichever check came
      // first, for example the withdrawal node.
      KeyExplorerTreeNode[] retVal = (KeyExplorerTreeNode[])toNodeArray(treeNodes, true);
      if (retVal.length>0)
         retVal[0].setChildsAllowed(cardNumberGrouping);
      return(retVal);
   }

   /**
    * Counts how many String entries share each 14-character prefix; shorter strings count under
    * themselves and non-String entries are skipped. Example: two 16-character numbers that differ
    * only in their last two characters give one key with count 2.
    */
   private HashMap countCardPrefixes(Collection col)
   {
	 HashMap ret = new HashMap();
	 String str;
	 for(Object obj: col)
	 {
		 if(obj instanceof String)
		 {
			 str = (String)obj;
			 if(str.length()>14)
				 str = str.substring(0, 14);
			 if(ret.containsKey(str))
			 {
				 ret.put(str, new Integer(((Integer)ret.get(str)).intValue()+1));
			 }
			 else
				 ret.put(str, new Integer(1));
		 }
	 }
	 return(ret);
   }

   /**
    * Expands a select node into one group node per full card number that shares its shortened
    * number, so each card with that prefix can be opened on its own.
    */
   private MutableTreeNode[] createCardNumberChildren(TreePath path)
   {
      String str = (String)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
      // The label has the form "name (number)": src is the text in the last parentheses, first is
      // the text before it minus the single space before "(". Example: "Driver (12345678901234)"
      // gives src "12345678901234" and first "Driver". A label without parentheses makes substring
      // throw.
      String src = str.substring(str.lastIndexOf('(')+1, str.lastIndexOf(')'));
      String first = str.substring(0, str.lastIndexOf('(')-1);
      String cardNumber = "";
      String shortCardNumber = "";
      Collection col = deviceMaster.getAllCardnumbersForActivities();
      // The TreeSet sorts the labels and drops duplicates, so two full numbers that produce the
      // same label give a single node.
      TreeSet treeSet = new TreeSet();
      
      Iterator it = col.iterator();
      while(it.hasNext())
      {
         shortCardNumber = cardNumber = (String)it.next();
         if(shortCardNumber.length()>14)
        	 shortCardNumber = shortCardNumber.substring(0, 14); // Vorläufig nur kurze Kartennummern verwenden!
         // Each full number whose first 14 characters equal src gets a label carrying the full
         // number, which createMonthNodes later reads back from the parentheses.
         if(shortCardNumber.equals(src))
        	 treeSet.add(first+" ("+cardNumber+")");
      }

      KeyExplorerTreeNode[] retVal = new KeyExplorerTreeNode[treeSet.size()];
      int i = 0;
      for(String st: (TreeSet<String>)treeSet)
      {
          // Group nodes expand through getChildNodes into month nodes for the full number in their
          // label.
          retVal[i] = new KeyExplorerTreeNode(NODE_CARD_NUMBER_GROUP, st, this, true);
          retVal[i].setChildsAllowed(false);
          ++i;              
      }
      return(retVal);
   }

   // Karten aslen kürzen und jede Karte normal name (shortNumber) hinzufügen, wobei gleiche short-Karten zusammengefasst werden
   private MutableTreeNode[] createActivityCardNodes(TreePath path, boolean cardNumberGrouping)
   {
	  // Lists card nodes either for the whole download (grouping) or for one activity day,
	  // labelled "identifier (number)" and sorted. Under grouping, occu holds the prefix counts
	  // that decide where several cards collapse into one select node; without grouping occu stays
	  // null and no collapsing happens.
	  HashMap occu = null;
	  int treeId = NODE_ACTIVITY_CARD_NUMBER;
	  int i;
	  Collection col;
      if (cardNumberGrouping)
      {
          // Under grouping every card number with activities is listed and unique ones become
          // group nodes.
          col = this.deviceMaster.getAllCardnumbersForActivities();
          treeId = NODE_CARD_NUMBER_GROUP;
          occu = countCardPrefixes(col);
      }
      else
      {
         // Without grouping, the parent of the last node must be an activity day carrying a
         // DateWrapper; only card numbers recorded on that day are listed.
         Calendar activityDate = ((DateWrapper)((KeyExplorerTreeNode)path.getPathComponent(path.getPathCount()-2)).getUserObject()).getCalendar();
         col = this.deviceMaster.getCardnumbersForActivity(activityDate);
      }
      TreeSet treeSet = new TreeSet();
      TreeSet omit = new TreeSet();
      
      // Per label, keeps the 14-character prefix and the converted identifier, so the second pass
      // can build the shortened label without reparsing the string.
      class CardInfo {
      public String shortNumber;
      public String cardName;
      public CardInfo(String number, String name) {
    	  shortNumber = number;
    	  cardName = name;
      }
      
      }
      Iterator it = col.iterator();
      // Sized for one node per card number; the copy at the end trims it to the number of nodes
      // actually produced.
      KeyExplorerTreeNode[] retVal = new KeyExplorerTreeNode[col.size()];
      String cardIdentifier = ""
    	, cardNumber = ""
    	, shortCardNumber = "";
      HashMap  numName = new HashMap();
      while(it.hasNext())
      {
    	  cardNumber = (String)it.next();
          cardIdentifier = deviceMaster.convertCardNumber(cardNumber, true);
          shortCardNumber = cardNumber;
          if(shortCardNumber.length()>14)
        	  shortCardNumber = shortCardNumber.substring(0, 14);
          // Labels are "identifier (full number)"; numName maps each label to its CardInfo for the
          // second pass.
          treeSet.add(cardIdentifier+" ("+cardNumber+")");
          numName.put(cardIdentifier+" ("+cardNumber+")", new CardInfo(shortCardNumber, cardIdentifier));
      }

      String ident;
      CardInfo ci;
      // The second pass walks the labels in sorted order, so nodes come out sorted and the first
      // label of a shared prefix is the one that represents it.
      it = treeSet.iterator();
      i = 0;
      while (it.hasNext())
      {
    	  String str = (String)it.next();

          ci = (CardInfo)numName.get(str);
          // Shortened label "identifier (prefix)", used only when several full numbers share the
          // prefix.
          ident = ci.cardName+" ("+ci.shortNumber+")";
    	  if(occu!=null && ((Integer)occu.get(ci.shortNumber)).intValue()>1) // Mehrere Karten für Nummer: Kurznummer anzeigen
    	  {
    		  // omit records prefixes already emitted, so each shared prefix yields exactly one
    		  // select node. Example: two numbers with prefix P give one node "name (P)", which
    		  // createCardNumberChildren later splits into both full numbers.
    		  if(!omit.contains(ci.shortNumber))
    		  {
    			  retVal[i] = new KeyExplorerTreeNode(NODE_CARD_NUMBER_SELECT, ident, this, cardNumberGrouping);
    			  retVal[i].setChildsAllowed(!cardNumberGrouping);
    			  ++i;
    			  omit.add(ci.shortNumber);
    		  }
    	  }
    	  else
    	  {
    		  // Unique prefixes and all ungrouped cards keep their full label, with id
    		  // NODE_CARD_NUMBER_GROUP under grouping and NODE_ACTIVITY_CARD_NUMBER otherwise.
    		  retVal[i] = new KeyExplorerTreeNode(treeId, str, this, cardNumberGrouping);
              retVal[i].setChildsAllowed(!cardNumberGrouping);
              ++i;
    	  }
      }

      KeyExplorerTreeNode[] used = new KeyExplorerTreeNode[i];
      System.arraycopy(retVal, 0, used, 0, i);
      return( used);
   }

   /**
    * Builds the activity-change provider. getDataProvider picks rangeType: 0 for the activities
    * node, 1 for a month, 2 for a day or its activity node, 3 for a card node. timeValue comes
    * from the nearest DateWrapper on the path and is 0 when there is none.
    */
   private AbstractDataProvider createActivityChangeInfoProvider(TreePath path, boolean cardNumberGrouping, int rangeType)
   {
	  DateWrapper dateWrapper;
      AbstractDataProvider dataProvider;
      
      dateWrapper = findDateWrapper(path);
      JPanelActivitiesActivityChangeInfo dataPanel = new JPanelActivitiesActivityChangeInfo(translation);
      String cardNumber = "";

      // Takes the raw label of the card node at path index 6, without the convertCardOwnerName
      // step the other activity providers use; the length check keeps shorter paths from being
      // indexed past their end.
      if (cardNumberGrouping && path.getPathCount() > 6)
         cardNumber = (String)((KeyExplorerTreeNode)path.getPathComponent(6)).getUserObject();

      long timeValue = 0;
      if (dateWrapper!=null)
      {
    	 // Milliseconds here, while the has... checks work in seconds.
    	 timeValue = dateWrapper.getCalendar().getTime().getTime();
         // For a card node (range 3) under a dated path, the node's own label becomes the card
         // number. Without any DateWrapper on the path, the number from index 6 or the empty
         // string stays.
         if(rangeType == 3)
        	 cardNumber = (String)((KeyExplorerTreeNode)path.getLastPathComponent()).getUserObject();
	  }

      long downloadTime = 0;
      
      // Download time in milliseconds: the overview block's current date-time, which is in
      // seconds, or else the timestamp equipmentDownload keeps under the file name taken from
      // interfaceName.
      if ( deviceMaster.hasOverviewBlock() )
      {
    	downloadTime = deviceMaster.getOverview().getCurrentDateTime()*1000L;
      }
      else
      {
      	String fileName = interfaceName.substring(interfaceName.lastIndexOf(java.io.File.separatorChar)+1);
      	
      	downloadTime = equipmentDownload.getTimestampDate(fileName) * 1000L;
      }
      
      dataProvider = new ActivitiesActivityChangeInfoDataProvider(translation, deviceMaster, dataPanel, timeValue, cardNumber, rangeType, downloadTime,
                                                                  true, this.fireEventInterface, this.messages);
      
      return dataProvider;
   }

   /**
    * Uses the same date and download-time derivation as createActivityChangeInfoProvider, with
    * range 0 and the archive flag added; timeValue is 0 when the path holds no DateWrapper.
    */
   private AbstractDataProvider createFileOverviewProvider(TreePath path)
   {
	  DateWrapper dateWrapper;
      AbstractDataProvider dataProvider;
      
      dateWrapper = findDateWrapper(path);
      long timeValue = 0;
      if (dateWrapper!=null)
    	 timeValue = dateWrapper.getCalendar().getTime().getTime();

      long downloadTime = 0;
      
      if ( deviceMaster.hasOverviewBlock() )
      {
    	downloadTime = deviceMaster.getOverview().getCurrentDateTime()*1000L;
      }
      else
      {
      	String fileName = interfaceName.substring(interfaceName.lastIndexOf(java.io.File.separatorChar)+1);
      	
      	downloadTime = equipmentDownload.getTimestampDate(fileName) * 1000L;
      }
      
      JPanelFileOverview dataPanel = new JPanelFileOverview(translation);

      dataProvider = new FileOverviewDataProvider(this.messages, this.translation, this.deviceMaster, dataPanel, timeValue, 0, downloadTime,
                                                                  true, this.fireEventInterface, isArchived());
      
      return dataProvider;
   }

   /**
    * Lists the activity days of the month in the last node as day nodes, restricted to the
    * selected card under grouping.
    */
   private MutableTreeNode[] createDayNodes(TreePath path, boolean cardNumberGrouping)
   {
      Calendar activityMonth;
      String cardNumber;
      boolean searchDrivingWithoutCard;

      searchDrivingWithoutCard = false;
      activityMonth = ((DateWrapper)((KeyExplorerTreeNode)path.getLastPathComponent()).getUserObject()).getCalendar();
      cardNumber = "";
      if (cardNumberGrouping)
         cardNumber = deviceMaster.convertCardOwnerName((String)((KeyExplorerTreeNode)path.getPathComponent(6)).getUserObject());
      // "n/a" marks the card-less entry. The month query then runs without a card filter and each
      // day is checked separately below.
      if (cardNumber.equals("n/a"))
      {
         searchDrivingWithoutCard = true;
         cardNumber = "";
      }
      Collection col = deviceMaster.getActivityDatesByMonthGroup(activityMonth, cardNumber);
      Iterator it = col.iterator();
      TreeSet treeNodes = new TreeSet();
      while (it.hasNext())
      {
         Calendar cal = (Calendar)it.next();
         // hasActivityForCard maps "n/a" to an empty card number, so this filter keeps days that
         // hold any activity change, place, specific-condition or card record.
         if ((searchDrivingWithoutCard) && (!(
                 this.hasActivityForCard(cal.getTimeInMillis()/1000, "n/a"))))
           continue;
         // The TreeSet orders the wrappers by their own ordering and drops equal dates, so the
         // nodes come out sorted and without repeats.
         treeNodes.add(new DateWrapper(cal, 7, translation.getActLocale()));
      }

      KeyExplorerTreeNode[] retVal = new KeyExplorerTreeNode[treeNodes.size()];
      Iterator itTreeNodes = treeNodes.iterator();
      int i = 0;
      while(itTreeNodes.hasNext())
      {
         retVal[i] = new KeyExplorerTreeNode(NODE_ACTIVITY_DAY, itTreeNodes.next(), this, true);
         i++;
      }//while

      return(retVal);
   }

   /**
    * Lists the activity months as month nodes, newest-first if the collection is oldest-first.
    * Under grouping they cover only the card number shown in the parentheses of the last node's
    * label; otherwise they cover all cards.
    */
   private MutableTreeNode[] createMonthNodes(TreePath path, boolean cardNumberGrouping)
   {
      String str;
      String cardNumber;

      cardNumber = "";
      if (cardNumberGrouping)
      {
    	 // The text inside the last parentheses is the full or shortened card number that
    	 // createActivityCardNodes or createCardNumberChildren put there.
    	 str = (String)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
         str = str.substring(str.lastIndexOf('(')+1, str.lastIndexOf(')'));
         cardNumber = str;
      } // Zu der Kartennummer die MonatsNodes

      if (cardNumber.equals("n/a"))
         cardNumber = "";
      Collection col = deviceMaster.getActivitiyMonthGroups(cardNumber);
      Iterator it = col.iterator();
    
      KeyExplorerTreeNode[] retVal = new KeyExplorerTreeNode[col.size()];
      // Fills the array from its end, reversing the collection order. Example: months Jan, Feb,
      // Mar become nodes Mar, Feb, Jan.
      int i = col.size()-1;
      while(it.hasNext())
      {
         retVal[i] = new KeyExplorerTreeNode(NODE_ACTIVITY_MONTH, new DateWrapper((Calendar)it.next(), 1, translation.getActLocale()), this, true);
         i--;
      }//while

      return( retVal);
   }


   /**
    * Offers one top-level category per block present in the download, in the fixed order overview,
    * activities, events and faults, technical data, detailed speed; an empty array results when
    * none is present.
    */
   protected MutableTreeNode[] createRootNodes()
   {
      ArrayList retVal = new ArrayList();
      if (deviceMaster.hasOverviewBlock())
         retVal.add(new KeyExplorerTreeNode(NODE_OVERVIEW, translation.getElementText("OVERVIEW"), this, true));
      if (deviceMaster.hasActivityBlocks())
         retVal.add(new KeyExplorerTreeNode(NODE_ACTIVITIES, translation.getElementText("ACTIVITIES"), this, true));
      if (deviceMaster.hasEventsAndFaults())
         retVal.add(new KeyExplorerTreeNode(NODE_EVENTS_AND_FAULTS, translation.getElementText("EVENTS_AND_FAULTS"), this, true));
      if (deviceMaster.hasTechnicalData())
         retVal.add(new KeyExplorerTreeNode(NODE_TECHNICAL_DATA, translation.getElementText("TECHNICAL_DATA"), this, true));
      if (this.hasDetailedSpeed())
         retVal.add(new KeyExplorerTreeNode(NODE_DETAILED_SPEED, translation.getElementText("DETAILED_SPEED"), this, true));

      KeyExplorerTreeNode[] keyExplorerTreeNodes = new KeyExplorerTreeNode[retVal.size()];

      for (int i = 0; i < retVal.size(); i++)
      {
         keyExplorerTreeNodes[i] = (KeyExplorerTreeNode)retVal.get(i);
      }
      
      return(keyExplorerTreeNodes);
   }

   /**
    * Builds the card insertion and withdrawal provider for the day found on the path, filtered to
    * the converted card of path index 6 under grouping.
    */
   private AbstractDataProvider createVuCardIWProvider(TreePath path, boolean cardNumberGrouping)
   {
	  DateWrapper dateWrapper;
      AbstractDataProvider dataProvider;
      
      dateWrapper = findDateWrapper(path);
      JPanelActivitiesVuCardIWData dataPanel = new JPanelActivitiesVuCardIWData(translation);
      String cardNumber = "";
      if (cardNumberGrouping)
    	 cardNumber = deviceMaster.convertCardOwnerName((String)((KeyExplorerTreeNode)path.getPathComponent(6)).getUserObject());

      long timeValue = 0;
      if (dateWrapper!=null)
      {
    	 timeValue = dateWrapper.getCalendar().getTime().getTime();
	  }
      
      dataProvider = new ActivitiesVuCardIWDataDataProvider(translation, deviceMaster, dataPanel, timeValue, cardNumber);
      
      return dataProvider;
   }

   @Override
   public byte[] getMemberStateCertificate()
   {
      // Holds what getDataProvider last stored when a certificates node was selected and an
      // overview block existed.
      return(memberStateCertificate);
   }

   @Override
   public byte[] getVuCertificate()
   {
      return(vuCertificate);
   }

   /**
    * Chooses the common-data provider by the parent node: overview or technical data. Any other
    * parent leaves a plain BaseDataProvider.
    */
   private AbstractDataProvider createCommonDataProvider(int prevObjectId)
   {
      JPanel dataPanel;
      AbstractDataProvider retVal;

      retVal = new BaseDataProvider(translation, deviceMaster);
      try
      {
         switch(prevObjectId)
         {
            case NODE_OVERVIEW:
            {
               dataPanel = new JPanelOverviewCommonData(translation);
               retVal = new OverviewCommonDataProvider(translation, deviceMaster,(JPanelOverviewCommonData)dataPanel);
               break;
            }//case

            case NODE_TECHNICAL_DATA:
            {
               dataPanel = new JPanelTechnicalDataCommonData(translation);
               retVal = new TechnicalDataCommonDataProvider(translation, deviceMaster, (JPanelTechnicalDataCommonData)dataPanel);
               break;
            }//case

            default:
            {
            }//default

         }//switch
      }
      catch (Exception ex)
      {
         // A failure while building the panel or provider is logged, and the BaseDataProvider
         // created above is returned.
         logViewer.showInLogViewer(ex);
      }
      return(retVal);
   }

   /**
    * Walks the path from its last element towards the root and returns the first DateWrapper user
    * object, or null if there is none. Example: for a day node below a month node, the day wins
    * because it is met first.
    */
   protected DateWrapper findDateWrapper(TreePath path)
   {
      DateWrapper retVal;
      KeyExplorerTreeNode keyExplorerTreeNode;
      Object obj;

      retVal = null;
      int i = path.getPathCount()-1;
      boolean found = false;
      while ((i>=0) && (!found))
      {
         if (path.getPathComponent(i) instanceof KeyExplorerTreeNode)
         {
        	obj = ((KeyExplorerTreeNode)path.getPathComponent(i)).getUserObject();
            if (obj instanceof DateWrapper)
            {
               found = true;
               retVal = (DateWrapper)obj;
            }
         }
         i--;
      }//while
      return(retVal);
   }

   /**
    * Creates one day node per detailed-speed day group.
    */
   private MutableTreeNode[] createDetailedSpeedDayNodes()
   {
      Collection col;
      KeyExplorerTreeNode[] retVal;
      Iterator it;
      Calendar date;

      col = deviceMaster.getDetailedSpeed().getDayGroups();
      it = col.iterator();
      retVal = new KeyExplorerTreeNode[col.size()];
      int i = 0;
      while(it.hasNext())
      {
         date = new GregorianCalendar();
         // Converts the group date to seconds, passes it with 86400, the seconds in a day, to
         // truncateToDay, and turns the result back into milliseconds for a new calendar in the
         // default time zone.
         date.setTimeInMillis(truncateToDay(((Calendar)it.next()).getTimeInMillis()/1000, 86400)*1000);

         retVal[i] = new KeyExplorerTreeNode(NODE_DETAILED_SPEED_DAY, new DateWrapper(date, 7, translation.getActLocale()), this, true);

         i++;
      }//while

      return(retVal);
   }

   /**
    * Lists the hour groups of the selected detailed-speed day; getHourGroups receives the day's
    * start in seconds.
    */
   private MutableTreeNode[] createDetailedSpeedHourNodes(TreePath path)
   {
      Calendar detailedSpeedHour;
      Collection col;
      KeyExplorerTreeNode[] retVal;
      Iterator it;
      
      detailedSpeedHour = ((DateWrapper)((KeyExplorerTreeNode)path.getLastPathComponent()).getUserObject()).getCalendar();
      col = deviceMaster.getDetailedSpeed().getHourGroups(detailedSpeedHour.getTimeInMillis()/1000);
      it = col.iterator();
      retVal = new KeyExplorerTreeNode[col.size()];
      int i = 0;
      while(it.hasNext())
      {
         retVal[i] = new KeyExplorerTreeNode(NODE_DETAILED_SPEED_HOUR, new DateWrapper((Calendar)it.next(), 4, translation.getActLocale()), this, true);
         i++;
      }//while

      return(retVal);
   }

   /**
    * Lists the speed blocks inside the hour of the selected hour node as block nodes.
    */
   private MutableTreeNode[] createDetailedSpeedBlockNodes(TreePath path)
   {
      Calendar detailedSpeedStartHour;
      Calendar detailedSpeedEndHour;
      Collection col;
      KeyExplorerTreeNode[] retVal;
      Iterator it;

      detailedSpeedStartHour = ((DateWrapper)((KeyExplorerTreeNode)path.getLastPathComponent()).getUserObject()).getCalendar();
      detailedSpeedEndHour = (Calendar)detailedSpeedStartHour.clone();
      // The end is the same hour at minute 59, second 59; milliseconds are kept from the clone.
      // Example: a start of 14:00:00 gives an end of 14:59:59, and both bounds go in as seconds.
      detailedSpeedEndHour.set(detailedSpeedEndHour.get(Calendar.YEAR), detailedSpeedEndHour.get(Calendar.MONTH), detailedSpeedEndHour.get(Calendar.DATE), detailedSpeedEndHour.get(Calendar.HOUR_OF_DAY), 59, 59);

      col = deviceMaster.getDetailedSpeed().getDetailedSpeedBlockByDate( detailedSpeedStartHour.getTimeInMillis()/1000, detailedSpeedEndHour.getTimeInMillis()/1000);
      it = col.iterator();
      retVal = new KeyExplorerTreeNode[col.size()];
      int i = 0;
      while(it.hasNext())
      {
         VuDetailedSpeedBlockIf vuDetailedSpeedBlock = (VuDetailedSpeedBlockIf)it.next();

         Calendar cal = new GregorianCalendar();
         // Each block's begin time, in seconds, is shown in UTC rather than the default time zone.
         TimeZone tz = TimeZone.getTimeZone("UTC"); 
         cal.setTimeZone(tz); 
         cal.setTimeInMillis(vuDetailedSpeedBlock.getSpeedBlockBeginDate()*1000);

         retVal[i] = new KeyExplorerTreeNode(NODE_DETAILED_SPEED_BLOCK, new DateWrapper(cal, 4, translation.getActLocale()), this, false);
         // Created with false as the fourth argument and then allowed children, while
         // getChildNodes answers block nodes with an empty array.
         retVal[i].setChildsAllowed(true);
         i++;
      }//while

      return(retVal);
   }

   /**
    * Builds the speed-graph provider; rangeType comes from getDataProvider: 3 for the whole
    * detailed-speed branch, 2 for a day, 1 for an hour, 0 for a single block.
    */
   private AbstractDataProvider createDetailedSpeedProvider(TreePath path, int rangeType)
   {
	  DateWrapper dateWrapper;
      AbstractDataProvider dataProvider;
      long timeValue;
      
      dataProvider = new BaseDataProvider(translation, deviceMaster);
      // The properties are reloaded before the panel is created, so the panel gets the current
      // configuration.
      this.configDataProvider.setProperties(this.downloadData.getProperties());
      dateWrapper = findDateWrapper(path);
      JPanelDetailedSpeedDetailedSpeed dataPanel = new JPanelDetailedSpeedDetailedSpeed(translation, "TITLE_DETAILED_SPEED", this.configDataProvider);
      // Both branches build the same provider and differ only in timeValue, which is 0 without a
      // DateWrapper. The provider is cast to SpeedGraphModelIf and registered as the panel's graph
      // model.
      if (dateWrapper!=null)
      {
         timeValue = dateWrapper.getCalendar().getTime().getTime();
         dataProvider = new DetailedSpeedDataProvider(translation, deviceMaster, dataPanel, timeValue, rangeType, false);
         dataPanel.setSpeedGraphModel((SpeedGraphModelIf)dataProvider);
      }//if
      else
      {
    	 timeValue = 0;
         dataProvider = new DetailedSpeedDataProvider(translation, deviceMaster, dataPanel, timeValue, rangeType, false);
         dataPanel.setSpeedGraphModel((SpeedGraphModelIf)dataProvider);
      }//else
      
      return(dataProvider);
   }

   /**
    * Offers one node per event and fault category that holds at least one filled record, in the
    * order faults, events, overspeeding, time adjustments.
    */
   private MutableTreeNode[] createEventsAndFaultsNodes()
   {
      ArrayList treeNodes;
      KeyExplorerTreeNode[] retVal;

      treeNodes = new ArrayList();
      if (this.hasFaultRecords())
         treeNodes.add(new KeyExplorerTreeNode(NODE_FAULT_DATA, translation.getElementText("FAULT_DATA"), this, false));
      if (this.hasEventRecords())
         treeNodes.add(new KeyExplorerTreeNode(NODE_EVENT_DATA, translation.getElementText("EVENT_DATA"), this, false));
      if (this.hasOverSpeedingRecords())
         treeNodes.add(new KeyExplorerTreeNode(NODE_OVERSPEEDING_EVENTS, translation.getElementText("OVERSPEEDING_EVENTS"), this, false));
      if (this.hasTimeAdjustmentRecords())
         treeNodes.add(new KeyExplorerTreeNode(NODE_TIME_ADJUSTMENT, translation.getElementText("TIME_ADJUSTMENT"), this, false));

      retVal = (KeyExplorerTreeNode[])toNodeArray(treeNodes, true);

      return(retVal);
   }

   @Override
   public String getArchiveStatusText()
   {
      String retVal;

      retVal="";
      if (this.isArchived())
      {
         retVal = vehicleInfo.getVehicleArchived(2,false);
      }//if
      else
      {
         retVal = vehicleInfo.getVehicleNotArchived(2,false);
      }//else
      return(retVal);
   }

   @Override
   public String getVehicleName()
   {
      String retVal;
      retVal = vehicleInfo.getVehicle(2,false);
      return(retVal);
   }

   @Override
   public String getDownloadName()
   {
      String retVal;
      String key;

      retVal = "UNKNOWN";
      key = deviceMaster.getInterfaceName();
      key = key.substring(key.lastIndexOf('\\')+1);
      // The result is "VRN / VIN" with surrounding whitespace removed from the VRN; the "UNKNOWN"
      // default is always overwritten here.
      retVal = equipmentDownload.getVrn().trim()+" / "+equipmentDownload.getVin();

      return(retVal);
   }

   /**
    * Returns the children of the last node in the path, chosen by its node id.
    */
   @Override
   public MutableTreeNode[] getChildNodes(TreePath path, boolean cardNumberGrouping, JDialog parent)
   {
      MutableTreeNode[] retVal;
      KeyExplorerTreeNode treeNode;

      treeNode = (KeyExplorerTreeNode)path.getLastPathComponent();
      // Parsing runs at most once, on the first expansion, before any builder queries
      // deviceMaster.
      parseDownloadData(parent);

      switch(treeNode.getNodeId())
      {
         case NODE_ACTIVITIES:
         {
            // With grouping the activities node lists cards first; without it, it lists months
            // directly.
            if (cardNumberGrouping)
               retVal = (createActivityCardNodes(path, cardNumberGrouping));
            else
               retVal = (MutableTreeNode[])(createMonthNodes(path, cardNumberGrouping));
            break;
         }//case

         case NODE_ACTIVITY_MONTH:
         {
            retVal = (MutableTreeNode[])(createDayNodes(path, cardNumberGrouping));
            break;
         }//case

         case NODE_ACTIVITY_CARD_NUMBER:
         {
            retVal = new KeyExplorerTreeNode[0];
            break;
         }//case

         case NODE_ACTIVITY_DAY:
         {
            retVal = (MutableTreeNode[])(createActivityDayChildren(path, cardNumberGrouping));
            break;
         }//case

         // A group node carries one card number in its label, and its months are listed for that
         // card.
         case NODE_CARD_NUMBER_GROUP:
         {
            retVal = (MutableTreeNode[])(createMonthNodes(path, cardNumberGrouping));
            break;
         }//case

         // A select node stands for several cards sharing one shortened number and expands into
         // one group node per full number.
         case NODE_CARD_NUMBER_SELECT:
         {
            retVal = (MutableTreeNode[])(createCardNumberChildren(path));
            break;
         }//case

         // The activity node of a day expands into the cards seen on that day; with grouping
         // active, createActivityCardNodes lists all cards instead.
         case NODE_ACTIVITY_CHANGE_INFO:
         {
            retVal = (MutableTreeNode[])(createActivityCardNodes(path, cardNumberGrouping));
            break;
         }//case

         case NODE_OVERVIEW:
         {
            retVal = (MutableTreeNode[])(createOverviewNodes());
            break;
         }//case

         case NODE_EVENTS_AND_FAULTS:
         {
            retVal = (MutableTreeNode[])(createEventsAndFaultsNodes());
            break;
         }//case

         case NODE_DETAILED_SPEED:
         {
           retVal = (MutableTreeNode[])(createDetailedSpeedDayNodes());
           break;
         }//case

         case NODE_DETAILED_SPEED_DAY:
         {
           retVal = (MutableTreeNode[])(createDetailedSpeedHourNodes(path));
           break;
         }//case

         case NODE_DETAILED_SPEED_HOUR:
         {
           retVal = (MutableTreeNode[])(createDetailedSpeedBlockNodes(path));
           break;
         }//case

         case NODE_TECHNICAL_DATA:
         {
            retVal = (MutableTreeNode[])(createTechnicalDataNodes());
            break;
         }//case

         case NODE_CALIBRATION:
         {
            retVal = new KeyExplorerTreeNode[0];
            break;
         }//case

         case NODE_DETAILED_SPEED_BLOCK:
         {
            retVal = new KeyExplorerTreeNode[0];
            break;
         }//case

         // Ids without a case of their own, such as 0, get the root categories.
         default:
         {
            retVal = (MutableTreeNode[])(createRootNodes());
            break;
         }//case

      }//switch
      return(retVal);
   }

   @Override
   public String getTitle()
   {
      return(this.getVehicleName());
   }

   @Override
   public String getDownloadTitle()
   {
      return(translation.getElementText("MASSMEMORY_DOWNLOAD"));
   }

   /**
    * Common data is always offered; company locks and control activities only when at least one
    * filled entry exists.
    */
   protected MutableTreeNode[] createOverviewNodes()
   {
      ArrayList treeNodes;
      KeyExplorerTreeNode[] retVal;

      treeNodes = new ArrayList();
      treeNodes.add(new KeyExplorerTreeNode(NODE_COMMON_DATA, translation.getElementText("COMMON_DATA"), this, false));
      if (this.hasCompanyLocks())
         treeNodes.add(new KeyExplorerTreeNode(NODE_COMPANY_LOCKS, translation.getElementText("COMPANY_LOCKS"), this, false));
      if (this.hasControlActivities())
         treeNodes.add(new KeyExplorerTreeNode(NODE_CONTROL_ACTIVITIES, translation.getElementText("CONTROL_ACTIVITIES"), this, false));
      retVal = (KeyExplorerTreeNode[])toNodeArray(treeNodes, true);

      return(retVal);
   }

   /**
    * Builds the place-record provider for the day found on the path, filtered to the converted
    * card of path index 6 under grouping.
    */
   private AbstractDataProvider createPlaceRecordProvider(TreePath path, boolean cardNumberGrouping)
   {
	  DateWrapper dateWrapper;
      AbstractDataProvider dataProvider;

      dateWrapper = findDateWrapper(path);
      JPanelActivitiesPlaceRecords dataPanel = new JPanelActivitiesPlaceRecords(translation);
      String cardNumber = "";
      if (cardNumberGrouping)
    	 cardNumber = deviceMaster.convertCardOwnerName((String)((KeyExplorerTreeNode)path.getPathComponent(6)).getUserObject());

      long timeValue = 0;
      if (dateWrapper!=null)
      {
    	 timeValue = dateWrapper.getCalendar().getTime().getTime();
	  }

      dataProvider = new ActivitiesPlaceRecordsDataProvider(translation, deviceMaster, dataPanel, timeValue, cardNumber);
      
      return dataProvider;
   }

   @Override
   public byte[] getMemberStateCertificateData()
   {
      byte[] retVal;
      // Returns the same field as getMemberStateCertificate.
      retVal = this.memberStateCertificate;
      return(retVal);
   }

   /**
    * Builds the specific-condition provider for the day found on the path, filtered to the
    * converted card of path index 6 under grouping.
    */
   private AbstractDataProvider createSpecificConditionProvider(TreePath path, boolean cardNumberGrouping)
   {
	  DateWrapper dateWrapper;
      AbstractDataProvider dataProvider;
      
      dateWrapper = findDateWrapper(path);
      JPanelActivitesSpecificConditions dataPanel = new JPanelActivitesSpecificConditions(translation);
      String cardNumber = "";
      if (cardNumberGrouping)
    	 cardNumber = deviceMaster.convertCardOwnerName((String)((KeyExplorerTreeNode)path.getPathComponent(6)).getUserObject());

      long timeValue = 0;
      if (dateWrapper!=null)
      {
    	 timeValue = dateWrapper.getCalendar().getTime().getTime();
	  }
      
      dataProvider = new ActivitiesSpecificConditionsDataProvider(translation, deviceMaster, dataPanel, timeValue, cardNumber);
      
      return dataProvider;
   }

   /**
    * Offers a calibration node only when hasCalibrationData finds a record with a next calibration
    * date; the node is allowed children, although getChildNodes gives calibration nodes an empty
    * array.
    */
   private MutableTreeNode[] createTechnicalDataNodes()
   {
      KeyExplorerTreeNode retVal[];
      if (this.hasCalibrationData())
      {
         retVal = new KeyExplorerTreeNode[1];
         retVal[0] = new KeyExplorerTreeNode(NODE_CALIBRATION, translation.getElementText("CALIBRATION"), this, false);
         retVal[0].setChildsAllowed(true);
      }//if
      else
      {
         retVal = new KeyExplorerTreeNode[0];
      }//else
      return(retVal);
   }


   /**
    * Tells whether the day at date, in seconds, has any activity content and, when a card number
    * is given, whether at least one activity change fell inside an insertion period of that card.
    */
   public boolean hasActivityForCard(long date, String cardNumber)
   {
      boolean retVal;
      ActivitiesBlock activity;

      retVal = false;
      try
      {
         activity = deviceMaster.getActivitieFrom(date);
         // "n/a" stands for driving without a card and is treated like no card filter.
         if ( cardNumber.equals("n/a") )
            cardNumber = "";
         
         // The day counts when it has activity changes, place records, specific-condition records
         // or card records; a null block leaves false.
         if (activity != null)
            retVal = ((activity.getNoOfActivityChanges()>0) ||
                      (activity.getNoOfPlaceRecords()>0) ||
                      (activity.getNoOfSpecificConitionRecords()>0) ||
                      (activity.getNoOfVuCardIWRecords()>0));
         if ( retVal )
         {
            // check for a definite card number
            ActivityChangeInfoIf[] activityChangeInfos = activity.getActivityChangeInfos();
            if ( (activityChangeInfos != null) && (activityChangeInfos.length > 0) )
            {
               boolean found = false;
               int i = 0;
               if ( cardNumber.length() > 0 )
               {
                  while ( !found && (i < activityChangeInfos.length) )
                  {
                     // Change times are minutes after the day start. Example: a change at 480 on a
                     // day starting at D seconds is checked at D + 28800, that is 08:00.
                     found = this.hasVuCardIWRecordForCard( activityChangeInfos[i].getTimeOfChange() * 60 + activity.getActivityDate(), cardNumber );
                     i++;
                  }
               }
               else
                  found = true;
               // A day without change infos keeps true from the count check; an empty card number
               // accepts any day with content.
               retVal = found;
            }
         }
      }
      catch (ActivityOutOfRangeException e)
      {
         // A date outside the stored range is printed and answered with false.
         e.printStackTrace();
      }
      return(retVal);
   }


   /**
    * Same content test as hasActivityForCard, without the card filter.
    */
   @Override
   public boolean hasActivity(long date)
   {
      boolean retVal;
      ActivitiesBlock activity;

      retVal = false;
      try
      {
         activity = deviceMaster.getActivitieFrom(date);
         if (activity != null)
         {
            retVal = ( (activity.getNoOfActivityChanges() > 0) ||
                       (activity.getNoOfPlaceRecords() > 0) ||
                       (activity.getNoOfSpecificConitionRecords() > 0) ||
                       (activity.getNoOfVuCardIWRecords() > 0) );
         }
      }
      catch (ActivityOutOfRangeException e)
      {
         e.printStackTrace();
      }
      return(retVal);
   }

   /**
    * True when at least one calibration record has a non-zero next calibration date. Example:
    * dates 0, 0, X stop the loop at the third record and give true.
    */
   private boolean hasCalibrationData()
   {
      boolean retVal;
      CalibrationRecord[] calibrationRecords;

      retVal = false;
      if (deviceMaster.hasTechnicalData())
      {
         calibrationRecords = deviceMaster.getTechnicalData().getCalibrationRecords();
         if ((calibrationRecords!=null) && (calibrationRecords.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<calibrationRecords.length))
            {
               notFound = (calibrationRecords[i].getNextCalibrationDate()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   private boolean hasAnyCardNumber()
   {
	  // True when the download lists at least one card number with activities.
	  return (deviceMaster.getAllCardnumbersForActivities().size() > 0);
   }

   @Override
   public boolean hasCardNumbersForActivities()
   {
      return(this.hasAnyCardNumber());
   }

   /**
    * Tells whether a card record of the day contains the moment dateTimeReal, in seconds, and,
    * when a card number is given, belongs to that card.
    */
   private boolean hasVuCardIWRecordForCard(long dateTimeReal, String cardNumber)
   {
      boolean retVal = false;
      VuCardIWRecordIf[] vuCardIWRecords;

      // Card numbers are compared only by their first 14 characters, matched as a prefix of each
      // record's full card number.
      if ( (cardNumber != null) && (cardNumber.length() >= 14) )
         cardNumber = cardNumber.substring(0, 14);

      try
      {
         if (deviceMaster.hasActivityBlocks())
         {
            vuCardIWRecords = null;
            // A non-positive time skips the lookup and answers true; otherwise the records come
            // from the block of the day containing the time.
            if (dateTimeReal > 0)
               vuCardIWRecords = deviceMaster.getActivitieFrom(truncateToDay(dateTimeReal, 86400)).getVuCardIWRecords();
            else
               retVal = true;
            if ((vuCardIWRecords!=null) && (vuCardIWRecords.length>0))
            {
               boolean found = false;
               for (int i=0; !found && (i<vuCardIWRecords.length); i++)
               {
                  // Both bounds are inclusive. Example: a card inserted at 1000 and withdrawn at
                  // 2000 matches 1000, 1500 and 2000, but not 2001.
                  found = (vuCardIWRecords[i].getCardInsertionDate()<=dateTimeReal) && (vuCardIWRecords[i].getCardWithdrawalTime()>=dateTimeReal);
                  if (found && ( cardNumber != null ) && (cardNumber.length() > 0))
                     found = vuCardIWRecords[i].getFullCardNumber().startsWith(cardNumber);
               }//for
               retVal = found;
            }//if
         }//if
      }
      catch (Exception ex)
      {
         // Any failure, such as a missing block for the day, is logged and leaves false.
         logViewer.showInLogViewer(ex);
      }
      return(retVal);
   }

   /**
    * True when the overview block holds at least one company lock with a non-zero lock-in time;
    * locks with time 0 are treated as empty entries.
    */
   private boolean hasCompanyLocks()
   {
      boolean retVal;
      CompanyLock[] companyLocks;

      retVal = false;
      if (deviceMaster.hasOverviewBlock())
      {
         companyLocks = deviceMaster.getOverview().getCompanyLocks();
         if ((companyLocks!=null) && (companyLocks.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<companyLocks.length))
            {
               notFound = (companyLocks[i].getLockInTime()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   /**
    * True when the overview block holds at least one control activity with a non-zero control
    * time.
    */
   private boolean hasControlActivities()
   {
      boolean retVal;
      ControlActivity[] controlActivity;

      retVal = false;
      if (deviceMaster.hasOverviewBlock())
      {
         controlActivity = deviceMaster.getOverview().getControlActivities();
         if ((controlActivity!=null) && (controlActivity.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<controlActivity.length))
            {
               notFound = (controlActivity[i].getControlTime()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   /**
    * True when at least one event record has a non-zero begin time.
    */
   private boolean hasEventRecords()
   {
      boolean retVal;
      VuEventRecord[] vuEventRecords;

      retVal = false;
      if (deviceMaster.hasEventsAndFaults())
      {
         vuEventRecords = deviceMaster.getEventsAndFaults().getVuEventRecords();
         if ((vuEventRecords!=null) && (vuEventRecords.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<vuEventRecords.length))
            {
               notFound = (vuEventRecords[i].getEventFaultBeginTime()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   /**
    * True when at least one fault record has a non-zero begin time.
    */
   private boolean hasFaultRecords()
   {
      boolean retVal;
      VuFaultRecord[] vuFaultRecords;

      retVal = false;
      if (deviceMaster.hasEventsAndFaults())
      {
         vuFaultRecords = deviceMaster.getEventsAndFaults().getVuFaultRecords();
         if ((vuFaultRecords!=null) && (vuFaultRecords.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<vuFaultRecords.length))
            {
               notFound = (vuFaultRecords[i].getEventFaultBeginTime()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   /**
    * True when at least one overspeeding record has a non-zero begin time.
    */
   private boolean hasOverSpeedingRecords()
   {
      boolean retVal;
      VuOverSpeedingEventRecord [] vuOverSpeedingEventRecords;

      retVal = false;
      if (deviceMaster.hasEventsAndFaults())
      {
         vuOverSpeedingEventRecords = deviceMaster.getEventsAndFaults().getVuOverSpeedingEventRecords();
         if ((vuOverSpeedingEventRecords!=null) && (vuOverSpeedingEventRecords.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<vuOverSpeedingEventRecords.length))
            {
               notFound = (vuOverSpeedingEventRecords[i].getEventBeginTime()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   /**
    * Tells whether the day holds a place record with a non-zero entry time and, when a card number
    * is given, a full card number starting with its first 14 characters.
    */
   private boolean hasPlaceRecordForCard(long dateTimeReal, String cardNumber)
   {
      boolean retVal;
      VuPlaceDailyWorkPeriodRecordIf[] vuPlaceDailyWorkPeriodRecords;

      retVal = false;
      if ( (cardNumber != null) && (cardNumber.length() >= 14) )
         cardNumber = cardNumber.substring(0, 14);

      try
      {
         if (deviceMaster.hasActivityBlocks())
         {
            vuPlaceDailyWorkPeriodRecords = null;
            if (dateTimeReal > 0)
               vuPlaceDailyWorkPeriodRecords = deviceMaster.getActivitieFrom(dateTimeReal).getVuPlaceDailyWorkPeriodRecords();
            else
               retVal = true;
            if ((vuPlaceDailyWorkPeriodRecords!=null) && (vuPlaceDailyWorkPeriodRecords.length>0))
            {
               boolean notFound = true;
               int i = 0;
               while (notFound && (i<vuPlaceDailyWorkPeriodRecords.length))
               {
                  // A record fails when its entry time is 0 or its card does not match the prefix;
                  // the loop stops at the first record that passes.
                  notFound = (vuPlaceDailyWorkPeriodRecords[i].getEntryTime()==0) || ((cardNumber.length() > 0) && !vuPlaceDailyWorkPeriodRecords[i].getFullCardNumber().startsWith(cardNumber));
                  i++;
               }//while
               retVal = !notFound;
            }//if
         }//if
      }
      catch (Exception ex)
      {
         logViewer.showInLogViewer(ex);
      }
      return(retVal);
   }

   /**
    * Tells whether the day holds a specific condition and, when a card number is given, whether
    * one of its entry times lies inside an insertion period of that card.
    */
   private boolean hasSpecificConditionForCard(long dateTimeReal, String cardNumber)
   {
      boolean retVal;
      SpecificConditionRecordIf[] specificConditionRecords;

      retVal = false;
      try
      {
         if (deviceMaster.hasActivityBlocks())
         {
            specificConditionRecords = null;
            if (dateTimeReal > 0)
               specificConditionRecords = deviceMaster.getActivitieFrom(dateTimeReal).getSpecificConditionRecords();
            else
               retVal = true;
            if ((specificConditionRecords!=null) && (specificConditionRecords.length>0))
            {
               boolean found = false;
               int i = 0;
               if ( cardNumber.length() > 0 )
               {
                  while (!found && (i<specificConditionRecords.length))
                  {
                     // An entry time of 0 passes, because hasVuCardIWRecordForCard returns true
                     // for non-positive times.
                     found = (specificConditionRecords[i].getEntryTime()>=0) && this.hasVuCardIWRecordForCard( specificConditionRecords[i].getEntryTime(), cardNumber );
                     i++;
                  }//while
               }
               else
                  found = true;
               retVal = found;
            }//if
         }//if
      }
      catch (Exception ex)
      {
         logViewer.showInLogViewer(ex);
      }
      return(retVal);
   }

   /**
    * True when at least one time adjustment record has a non-zero new time value.
    */
   private boolean hasTimeAdjustmentRecords()
   {
      boolean retVal;
      VuTimeAdjustmentRecord[] vuTimeAdjustmentRecords;

      retVal = false;
      if (deviceMaster.hasEventsAndFaults())
      {
         vuTimeAdjustmentRecords = deviceMaster.getEventsAndFaults().getVuTimeAdjustmentRecords();
         if ((vuTimeAdjustmentRecords!=null) && (vuTimeAdjustmentRecords.length>0))
         {
            boolean notFound = true;
            int i = 0;
            while (notFound && (i<vuTimeAdjustmentRecords.length))
            {
               notFound = (vuTimeAdjustmentRecords[i].getNewTimeValue()==0);
               i++;
            }//while
            retVal = !notFound;
         }//if
      }//if
      return(retVal);
   }

   /**
    * Like hasVuCardIWRecordForCard but without the time window: any card record of the day counts,
    * or any record of the given card when a number is supplied.
    */
   private boolean hasCardInsertionRecord(long dateTimeReal, String cardNumber)
   {
      boolean retVal = false;
      VuCardIWRecordIf[] vuCardIWRecords;

      if ( (cardNumber != null) && (cardNumber.length() >= 14) )
         cardNumber = cardNumber.substring(0, 14);

      try
      {
         if (deviceMaster.hasActivityBlocks())
         {
            vuCardIWRecords = null;
            if (dateTimeReal > 0)
               vuCardIWRecords = deviceMaster.getActivitieFrom(truncateToDay(dateTimeReal, 86400)).getVuCardIWRecords();
            else
               retVal = true;
            if ((vuCardIWRecords!=null) && (vuCardIWRecords.length>0))
            {
               boolean found = false;
               for (int i=0; !found && (i<vuCardIWRecords.length); i++)
               {
                  if ( (cardNumber != null) && (cardNumber.length() > 0) ) 
                     found = vuCardIWRecords[i].getFullCardNumber().startsWith(cardNumber);
                  else
                     found = true;
               }//for
               retVal = found;
            }//if
         }//if
      }
      catch (Exception ex)
      {
         logViewer.showInLogViewer(ex);
      }
      return(retVal);
   }

   @Override
   public boolean isDataParsed()
   {
      return this.dataParsed;
   }

   /**
    * Parses the download at most once. Parsing is skipped when deviceMaster already reports parsed
    * data; in that case checkSignatures is not called and dataParsed stays false.
    */
   protected void parseDownloadData(JDialog parent)
   {
      if (!deviceMaster.isDataParsed() && !this.dataParsed)
      {
         // Starts parsing, then polls once per second until deviceMaster reports parsed data or
         // holds an exception; interruptions of the sleep are ignored.
         this.deviceMaster.run();
         int loops = 0;
         while (! this.deviceMaster.isDataParsed() && this.deviceMaster.getException() == null)
         {
            loops++;
            try
            {
               Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
            }
         }
         // The signature check runs before the error branch, so a parse exception overrides the
         // integrity state the check has just set.
         this.checkSignatures();
         if (this.deviceMaster.getException() != null)
         {
            // The parse error is shown to the user, printed, and recorded as integrity state 2.
            this.statusLogger.showMessage("COMMON_KEYTOOLS_ERROR_PARSING", this.deviceMaster.getException().getMessage(),60);
            System.err.println(this.deviceMaster.getException());
            this.deviceMaster.getException().printStackTrace();
            this.dataIntegrityState = 2;
         }
    	  this.dataParsed=true;
      }//if
   }

   /**
    * Builds the signature provider, telling it whether parsing succeeded, and takes its integrity
    * state over.
    */
   private void checkSignatures()
   {
      JPanelMassmemorySignatureChecking dataPanel;

      dataPanel = new JPanelMassmemorySignatureChecking(translation, false);
      signatureCheckProvider =  new MassmemorySignatureCheckDataProvider(this.messages, deviceMaster, dataPanel, (deviceMaster.getException()==null));
      this.dataIntegrityState = signatureCheckProvider.getDataIntegrityState();
   }


   /**
    * Returns the provider for the last node in the path, built by node id. The provider of a
    * certificates node and of ids without a case stays a plain BaseDataProvider.
    */
   @Override
   public AbstractDataProvider getDataProvider(TreePath path, boolean cardNumberGrouping, JDialog parent)
   {
     AbstractDataProvider dataProvider;
     JPanel dataPanel;
     MutableTreeNode prevLastPathComponent;
     int lastObjectId, prevObjectId;
     KeyExplorerTreeNode lastPathComponent;
     Object obj;

     dataProvider = new BaseDataProvider(translation, deviceMaster);
     dataPanel = new JPanel();
     parseDownloadData(parent);

     if (path.getLastPathComponent() instanceof KeyExplorerTreeNode)
     {
        prevObjectId = -1;
        obj = null;
        lastPathComponent = (KeyExplorerTreeNode)path.getLastPathComponent();

        lastObjectId = lastPathComponent.getNodeId();
        // Expects the path to hold at least two elements; the parent's id decides the common-data
        // variant.
        prevLastPathComponent = (MutableTreeNode)path.getPathComponent(path.getPathCount()-2);
        if (prevLastPathComponent instanceof KeyExplorerTreeNode)
        {
           prevObjectId = ((KeyExplorerTreeNode)prevLastPathComponent).getNodeId();
           obj = ((KeyExplorerTreeNode)prevLastPathComponent).getUserObject();
        }//if
        switch(lastObjectId)
        {
           // Id 0 shows the file overview.
           case 0: // file overview
           {
              dataProvider = this.createFileOverviewProvider(path);
              break;
           }//case

           case NODE_ACTIVITIES:
           {
              dataProvider = this.createActivityChangeInfoProvider(path, cardNumberGrouping, 0);
              break;
           }//case

           case NODE_SPECIFIC_CONDITION:
           {
               dataProvider = this.createSpecificConditionProvider(path, cardNumberGrouping);
               break;
           }

           case NODE_OVERVIEW: // Massenspeicher
           {
              dataPanel = new JPanelOverviewSummary(translation);
              dataProvider = new OverviewSummary(translation, deviceMaster,(JPanelOverviewSummary)dataPanel);
              break;
           }//case

           case NODE_COMMON_DATA:
           {
              // Common data differs under the overview and the technical-data branch, so the
              // parent id picks the provider.
              dataProvider = this.createCommonDataProvider(prevObjectId);
              break;
           }//case

           case NODE_COMPANY_LOCKS:
           {
              dataPanel = new JPanelOverviewCompanyLocks(translation);
              dataProvider = new OverviewCompanyLocksDataProvider(translation, deviceMaster, (JPanelOverviewCompanyLocks)dataPanel);
              break;
           } // case

           case NODE_EVENT_DATA:
           {
              dataPanel = new JPanelEventsFaultsEventsFaultData(translation, "TITLE_EVENT_DATA");
              dataProvider = new EventsAndFaultsEventDataProvider(translation, deviceMaster, (JPanelEventsFaultsEventsFaultData)dataPanel);
              break;
           }//case

           case NODE_CONTROL_ACTIVITIES:
           {
              dataPanel = new JPanelOverviewControlActivity(translation);
              dataProvider = new OverviewControlActivityDataProvider(translation, deviceMaster, (JPanelOverviewControlActivity)dataPanel);
              break;
           }

           case NODE_TECHNICAL_DATA:
           {
              dataPanel = new JPanelTechnicalDataSummary(translation);
              dataProvider = new TechnicalDataSummaryDataProvider(translation, deviceMaster, (JPanelTechnicalDataSummary)dataPanel);
              break;
           }//case



           case NODE_ACTIVITY_CHANGE_INFO:
           {
              dataProvider = this.createActivityChangeInfoProvider(path, cardNumberGrouping, 2);
              break;
           }//case

           case NODE_OVERVIEW_CERTIFICATES:
           {
              // Stores the certificates of the overview block in the fields the certificate
              // getters return and gives the panel this object. No certificates are stored without
              // an overview block.
              if (deviceMaster.hasOverviewBlock())
              {
                 OverviewBlock overview = deviceMaster.getOverview();
                 memberStateCertificate = overview.getMemberStateCertificate();
                 vuCertificate = overview.getVuCertificate();

                 dataPanel = new JPanelOverviewCertificates(translation, this);
              }//if
              break;
           }//case

           // Group and card nodes both use range 3, where the node's label supplies the card
           // number.
           case NODE_ACTIVITY_CARD_NUMBER:
           case NODE_CARD_NUMBER_GROUP:
           {
              dataProvider = this.createActivityChangeInfoProvider(path, cardNumberGrouping, 3);
              break;
           }//case

           case NODE_ACTIVITY_DAY:
           {
              dataProvider = this.createActivityChangeInfoProvider(path, cardNumberGrouping, 2);
              break;
           }//case

           case NODE_ACTIVITY_MONTH:
           {
              dataProvider = this.createActivityChangeInfoProvider(path, cardNumberGrouping, 1);
              break;
           }//case

           case NODE_WITHDRAWAL:
           {
              dataProvider = this.createVuCardIWProvider(path, cardNumberGrouping);
              break;
           }//case

           case NODE_PLACE_DATA:
           {
                 dataProvider = this.createPlaceRecordProvider(path, cardNumberGrouping);
                 break;
           }//case

           case NODE_EVENTS_AND_FAULTS:
           {
              dataPanel = new JPanelEventsFaultsSummary(translation);
              dataProvider = new EventsAndFaultsSummaryDataProvider(translation, deviceMaster, (JPanelEventsFaultsSummary)dataPanel);
              break;
           }//case

           case NODE_FAULT_DATA:
           {
              dataPanel = new JPanelEventsFaultsEventsFaultData(translation, "TITLE_FAULT_DATA");
              dataProvider = new EventsAndFaultsFaultDataProvider(translation, deviceMaster, (JPanelEventsFaultsEventsFaultData)dataPanel);
              break;
           }//case

           case NODE_CALIBRATION:
           {
              dataPanel = new JPanelTechnicalDataCalibration(translation);
              dataProvider = new TechnicalDataCalibrationDataProvider(translation, deviceMaster, (JPanelTechnicalDataCalibration)dataPanel);
              break;
           }//case

           case NODE_OVERSPEEDING_EVENTS:
           {
              dataPanel = new JPanelEventsFaultsOverspeeding(translation);
              dataProvider = new EventsAndFaultsOverspeeding(translation, deviceMaster, (JPanelEventsFaultsOverspeeding)dataPanel);
              break;
           }//case

           case NODE_TIME_ADJUSTMENT:
           {
              dataPanel = new JPanelEventsAndFaultsTimeAdjustment(translation);
              dataProvider = new EventsAndFaultsTimeAdjustmentDataProvider(translation, deviceMaster, (JPanelEventsAndFaultsTimeAdjustment)dataPanel);
              break;
           }//case

           case NODE_DETAILED_SPEED:
           {
              // Range 3 covers the whole detailed-speed branch.
              dataProvider = createDetailedSpeedProvider(path, 3);
              break;
           }//case

           case NODE_DETAILED_SPEED_DAY:
           {
              dataProvider = createDetailedSpeedProvider(path, 2); // all speed blocks on day d
              break;
           }//case

           case NODE_DETAILED_SPEED_HOUR:
           {
              dataProvider = createDetailedSpeedProvider(path, 1); // all speed blocks on day d / hour h
              break;
           }//case

           case NODE_DETAILED_SPEED_BLOCK:
           {
              dataProvider = this.createDetailedSpeedProvider(path, 0); // selected speed block on day d / hour h
              break;
           }//case

        }//switch
     }//if

    return(dataProvider);
  }

  @Override
  public String getDriverName(int objectIdentifier)
  {
     String retVal;

     retVal = "";
     // Driver text only for the three card node kinds; all other nodes give the empty string.
     if ( (objectIdentifier == NODE_CARD_NUMBER_GROUP) || (objectIdentifier == NODE_CARD_NUMBER_SELECT) || (objectIdentifier == NODE_ACTIVITY_CARD_NUMBER) )
     {
        retVal = vehicleInfo.getDriverCard(2, false);
     }
     return(retVal);
  }

  @Override
  public AbstractSignatureCheckDataProvider getSignatureCheckDataProvider()
  {
     // Null until parseDownloadData has run checkSignatures.
     return(signatureCheckProvider);
  }


  @Override
  public boolean hasDetailedSpeed()
  {
     // True only when a detailed-speed block exists and holds at least one speed block.
     boolean retVal = false;
     if(deviceMaster.hasDetailedSpeed())
    	 retVal = deviceMaster.getDetailedSpeed().getNumberOfSpeedBlocks()>0;
     return retVal;
  }

  @Override
  public String getDisplayName(boolean isPrintingName)
  {
    String retVal;
    // The superclass name is used only for screen display; for printing, VRN and VIN are joined
    // with fixed spacing.
    retVal = super.getDisplayName(false);
    if (!isPrintingName)
      return(retVal);

    return ("VRN: "+equipmentDownload.getVrn().trim()+"                VIN: "+equipmentDownload.getVin());
  }

   /**
    * This method is used to crate the panel with information about the downloads date and the 
    * downloads content.
    * @return JPanel Panel containing download and content info
    */
   @Override
   public JPanel getMissingFilePanel() {
      //create download date panel
      JPanel downloadPanel = new JPanel();
      TitledBorder titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),messages.getString("TITLE_DOWNLOAD_INFORMATION"));
      downloadPanel.setBorder(titledBorder1);
      downloadPanel.setLayout(new GridBagLayout());
      JTextField tfDownloadDate = new JTextField();
      JTextField tfDownloadStartDate = new JTextField();
      JTextField tfDownloadEndDate = new JTextField();
      // equipmentDownload stores these times in seconds per file name; multiplying by 1000 gives
      // the milliseconds Date expects.
      Date downloadDate = new Date(equipmentDownload.getTimestampDate(getFileName(true))*1000L);
      Date downloadStartDate = new Date(equipmentDownload.getStartDate(getFileName(true))*1000L);
      Date downloadEndDate = new Date(equipmentDownload.getEndDate(getFileName(true))*1000L);
      tfDownloadDate.setText(new DateWrapper(downloadDate, 8, this.translation.getActLocale()).toString());
      tfDownloadStartDate.setText(new DateWrapper(downloadStartDate, 8, this.translation.getActLocale()).toString());
      tfDownloadEndDate.setText(new DateWrapper(downloadEndDate, 8, this.translation.getActLocale()).toString());

      downloadPanel.add(new JLabel(messages.getString("VIEWER_DOWNLOAD_DATE")),   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      downloadPanel.add(tfDownloadDate,   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      downloadPanel.add(new JLabel(messages.getString("VIEWER_DOWNLOAD_STARTDATE")),   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      downloadPanel.add(tfDownloadStartDate,   new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      downloadPanel.add(new JLabel(messages.getString("VIEWER_DOWNLOAD_ENDDATE")),   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      downloadPanel.add(tfDownloadEndDate,   new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      downloadPanel.setOpaque(false);

      //create downlods content panel
      JPanel downloadContent = new JPanel();
      TitledBorder titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),messages.getString("TITLE_DOWNLOADED_BLOCKS"));
      downloadContent.setBorder(titledBorder2);
      downloadContent.setLayout(new GridBagLayout());
      downloadContent.setOpaque(false);

      // The content string lists the downloaded blocks separated by commas. Example: "A, B" gives
      // pos 1, first "A", then pos -1 and "B" from the rest; an empty string yields one empty
      // label.
      String content = equipmentDownload.getContent(getFileName(true));
      String contPart = "";
      int pos = content.indexOf(',');
      int oldPos = -1;
      int line = 0;

      do
      {
         //trim contPart to get the exact content
         if(pos!=-1)
         {
            contPart = content.substring(oldPos+1, pos).trim();
         }//if
         else
         {
            contPart = content.substring(oldPos+1).trim();
         }//else

         // Each part is looked up as a message key; if the lookup throws, the raw text is shown.
         try
         {
            //load name for contPart from property file
            contPart = messages.getString(contPart);
         }//try
         catch(Exception ex)
         {
            //can't get name from propertie file, so string is without change
         }//catch

         //add content of contPart to download panel
         downloadContent.add(new JLabel(contPart),   new GridBagConstraints(0, line++, 1, 1, 1.0, 0.0
               ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

         // oldPos becomes -1 once the last part, after the final comma, has been handled, which
         // ends the loop.
         oldPos = pos;
         pos = content.indexOf(',', oldPos+1);
      }//do
      while(oldPos>=0);

      //add download and content panel to return panel
      JPanel retVal = new JPanel();
      retVal.setLayout(new GridBagLayout());

      // The red hint takes row 1, followed by the date panel and the content panel; row 0 stays
      // empty.
      JLabel labelHint = new JLabel(messages.getString("VIEWER_DOWNLOAD_DELETED"));
      labelHint.setForeground(Color.red);
         retVal.add(labelHint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
               ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

      retVal.add(downloadPanel,    new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      retVal.add(downloadContent, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
      retVal.setOpaque(false);

      return(retVal);
   }

}
