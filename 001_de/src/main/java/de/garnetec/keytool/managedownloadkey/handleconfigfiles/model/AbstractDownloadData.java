/*
 * Keeps an in-memory model of equipment downloads, car download configurations, inspections and
 * settings, and turns parts of it into stored and inspected XML text. Downloads sit in a sorted
 * set and are found by linear scans that match VIN, VRN and an equipment type code (1–4 cards, 6
 * massmemory, 10 SVA specific data). Three hashtables, vinByKey, vrnByKey and equipmentTypes,
 * share one key built from VIN + VRN + type and are kept in step on add and delete. Inspections
 * are kept by a Long date key, so createInspection must run for a date before devices are put into
 * it or read from it. Subclasses supply the folders, the download XML and its consistency flags.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model;

import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.gui.dialog.PropertyWrapper;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.usb.hid.KeyException;
import de.garnetec.usb.hid.SystemException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

/** 
 * Contains all data ever loaded from the key. 
 */
public abstract class AbstractDownloadData implements DownloadDataIf, DownloadDataStoreIf, DownloadDataInitIf  {

   /** Car download configurations. */
   protected TreeSet carDownloadConfigs;
   
   /** URL for the advertisment information. */
   protected String advertismentUrl = "http://www.advertising.example";

   /** Default download configuration. */
   protected DownloadConfig defaultDownloadConfig = new DownloadConfig(0);

   /** Identifier of the download data. */
   protected String downloadIdentifier = "";

   /** Downloaded data from DDD files. */
   protected TreeSet equipmentDownloads;

   /** Equipment types per VIN/VRN/type key. */
   protected Hashtable equipmentTypes;
   
   /** Known inspected files (file name to "C" for card or "M" for massmemory). */
   Hashtable knownInspectedFiles = new Hashtable();

   /** Inspection profiles by name. */
   private Hashtable inspectionProfiles = new Hashtable();

   /** Inspected objects per file name. */
   private Hashtable inspectedObjects = new Hashtable();
   
   /** Inspections per inspection date. */
   private Hashtable inspections = new Hashtable();
   
   /** Inspection per inspected object. */
   private Hashtable inspectionByObject = new Hashtable();
   
   /** Inspected.xml is consistent. */
   private boolean inspectedXmlConsistent;
   
   /** Inspection.xml is consistent. */
   private boolean inspectionXmlConsistent = true;

   /** Stored.xml is consistent. */
   private boolean storedConsistent;
   
   /** Last storage key file loaded name (xml). */
   protected String downloadFileName;

   /** Last storage key file loaded date (xml). */
   protected String downloadXml;

   /** Last storage key file loaded into stored view (xml). */
   protected String storedXml;

   /** Inspected XML. */
   protected String inspectedXml;

   /** Inspection XML. */
   protected String inspectionXml;

   /** File name format to be used in stored XML. */
   protected String fileNameBase; 

   /** File naming convention. */
   protected int namingConvention = 0;

   /** Additional properties. */
   protected Properties properties = new Properties();
   
   /** VINs per Keys. */
   protected Hashtable vinByKey;
   
   /** VRNs per Keys. */
   protected Hashtable vrnByKey;
   
   /**
    * Initializes the collections and sets the naming convention from the default locale.
    */
   public AbstractDownloadData() {
      // TreeSets built without a comparator order their elements by natural ordering, so added
      // CarDownloadConfig and EquipmentDownload objects must be Comparable; remove() and the
      // iteration order seen by every find method depend on compareTo, not equals.
      carDownloadConfigs = new TreeSet();
      equipmentDownloads = new TreeSet();
      // These three tables are filled by addEquipmentDownload under keys like "ABC" + "X1" + "6" =
      // "ABCX16" and cleared together in deleteVehicle.
      vinByKey = new Hashtable();
      vrnByKey = new Hashtable();
      equipmentTypes = new Hashtable();
      // The XML and name strings start as empty strings rather than null, so callers can use
      // length() or concatenate them without a null check.
      storedXml = "";
      downloadFileName = "";
      downloadXml = "";
      inspectedXml = "";
      inspectionXml = "";
      fileNameBase = "";
      // The stored and inspection XML start out consistent, while inspectedXmlConsistent keeps the
      // boolean default of false until setInspectedXMLIsConsistent is called.
      storedConsistent = true;
      inspectionXmlConsistent = true;
      
      // The default locale's country and language are copied into the properties so they are later
      // returned by getProperties alongside any loaded settings.
      Locale locale = Locale.getDefault();
      String country = locale.getCountry();
      setProperty("keytool.common.country", country);
      setProperty("keytool.common.language", locale.getLanguage());

      // The country code picks the naming convention: a "FR" locale gives 1, "ES" gives 2, and any
      // other, for example "DE", gives 0. The call works here because defaultDownloadConfig is
      // created by its field initializer before this constructor body runs.
      if (country.equals("FR")) {
         setNamingConvention(1);
      } else if (country.equals("ES")) {
         setNamingConvention(2);
      } else {
         setNamingConvention(0);
      }
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#clearInspections() */
   public void clearInspections() {
      // Only the inspection data is emptied; inspection profiles and the consistency flags are
      // left as they are.
      inspections.clear();
      knownInspectedFiles.clear();
      inspectedObjects.clear();
      inspectionByObject.clear();
   }

   public boolean compareProperties(DownloadData downloadData) {
      // compareProp is run in both argument orders and both must return true; if the first check
      // fails, && skips the second one.
      boolean retVal = PropertyWrapper.compareProp(properties, downloadData.properties);
      retVal = retVal && PropertyWrapper.compareProp(downloadData.properties, properties);
      return retVal;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#createInspection(long) */
   public void createInspection(long utcInspectionDate) {
      // Hashtable.put replaces any inspection already stored for the same date, so calling this
      // twice with one date starts that date over with a new, empty Inspection.
      inspections.put(new Long(utcInspectionDate), new Inspection(utcInspectionDate));
   }

   /**
    * Deletes the SVA specific and the massmemory downloads of a vehicle, by vin, vrn.
    * 
    * @param vin
    * @param vrn
    * @throws KeyToolException 
    */
   public void deleteVehicle(String vin, String vrn) throws KeyToolException {
      // Type 10 is deleted before type 6. If deleting a type-10 file throws, the type-6 call never
      // runs.
      deleteVehicle(vin, vrn, 10);
      deleteVehicle(vin, vrn, 6);
   }

   /**
    * Deletes one item in the tree, by vin, vrn and Equipement Type.
    * 
    * @param vin
    * @param vrn
    * @param equipmentType
    * @throws KeyToolException 
    */
   public void deleteVehicle(String vin, String vrn, int equipmentType) throws KeyToolException {
      // Both lookups use exact VIN and VRN matches and are done before anything is removed.
      DownloadConfig downloadConfig = findCarDownloadConfig(vin, vrn);
      EquipmentDownload equipmentDownload = findEquipmentDownload(vin, vrn, equipmentType);
      boolean elementContained = false;
      // The car config is removed before any file is touched, so if a file deletion below throws,
      // the config is already gone while the download entry and the key tables stay unchanged.
      if (downloadConfig != null) {
         elementContained = carDownloadConfigs.remove(downloadConfig);
      }
      if (equipmentDownload != null) {
         // delete the downloaded files belonging to this download
         Enumeration downloadFilenames = equipmentDownload.getFileNames();
         String fileName = "";
         while (downloadFilenames.hasMoreElements()) {
            // The folder and file name are joined with no separator, so getDownloadFolder must
            // return a path ending in one, for example "C:\dl\" + "a.ddd" gives "C:\dl\a.ddd".
            fileName = getDownloadFolder() + (String) downloadFilenames.nextElement();
            File fileToDelete = new File(fileName);
            // Files that are already missing on disk are skipped without error; only a failed
            // delete of an existing file stops the method.
            if (fileToDelete.exists()) {
               boolean deleted = fileToDelete.delete();
               if (!deleted) {
                  // Files deleted before the failure stay deleted, because nothing here rolls them
                  // back.
                  throw (new KeyToolException(264));
               }
            }
         }

         // TreeSet.remove finds the element by compareTo, so it removes the instance that
         // findEquipmentDownload returned as long as its ordering keys have not changed since it
         // was added.
         elementContained = equipmentDownloads.remove(equipmentDownload);
      }
      // Both key styles are removed, the bare VIN + VRN key and the VIN + VRN + type key used by
      // addEquipmentDownload; removing a key that is absent is a harmless no-op on Hashtable.
      Object obj = vrnByKey.remove(vin + vrn);
      obj = vinByKey.remove(vin + vrn);
      obj = vrnByKey.remove(vin + vrn + Integer.toString(equipmentType).toString());
      obj = vinByKey.remove(vin + vrn + Integer.toString(equipmentType).toString());
      obj = equipmentTypes.remove(vin + vrn + Integer.toString(equipmentType));
   }

   /**
    * Änder den ersten Buchstaben eines Strings in einen Großbuchstaben und
    * liefert den korrigierten String zurück.
    * 
    * @param path
    * @return String
    */
   public String capitalize(String path) {
      // Null and empty input are returned unchanged; otherwise the first character is upper-cased
      // with the default locale, so "path" becomes "Path".
      String retVal = "";
      if (path == null || path.length() == 0) {
         retVal = path;
      } else {
         retVal = path.substring(0, 1).toUpperCase() + path.substring(1);
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAllEquipmentDownloads() */
   public Collection getAllEquipmentDownloads() {
      // The internal set itself is returned, not a copy, so changes made by callers change this
      // model.
      return equipmentDownloads;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAllInspectedDevices(long) */
   public Collection getAllInspectedDevices(long utcInspectionDate) {
      // The date must have been created with createInspection; for an unknown date get returns
      // null and calling do_() on it throws NullPointerException.
      return (((Inspection) inspections.get(new Long(utcInspectionDate))).do_());
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAllInspectionDates(boolean) */
   public Collection getAllInspectionDates(final boolean ascending) {
      // Hashtable keys come in no defined order, so they are put into a TreeSet to sort them.
      Enumeration enumDate = inspections.keys();
      TreeSet inspectionDate = new TreeSet(new Comparator() {
         private int compareDates(Long o1, Long o2) {
            if (ascending) {
               return o1.compareTo(o2);
            } else {
               // Long.compareTo returns -1, 0 or 1, so negating it reverses the order safely: keys
               // 300, 100, 200 come out as 100, 200, 300 when ascending and 300, 200, 100
               // otherwise.
               return -o1.compareTo(o2);
            }
         }
         public int compare(Object x0, Object x1) {
            return compareDates((Long) x0, (Long) x1);
         }
      });
      // Each key is a distinct Long from the table, so the set never drops an entry as a
      // duplicate.
      while (enumDate.hasMoreElements()) {
         // Dates from Longs
         inspectionDate.add(enumDate.nextElement());
      }
      return inspectionDate;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getConfigFolder() */
   public abstract String getConfigFolder();
   

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadFolder() */
   public abstract String getDownloadFolder();

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadIdentifier() */
   public String getDownloadIdentifier() {
      // An empty identifier yields "", otherwise the first character is upper-cased, so "key"
      // becomes "Key"; the stored field itself is left as it is.
      String retVal = "";
      if (downloadIdentifier.length() > 0) {
         retVal = Character.toUpperCase(downloadIdentifier.charAt(0)) + downloadIdentifier.substring(1);
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadXmlString() */
   public abstract String getDownloadXmlString();
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEqtType(boolean) */
   public Hashtable getEqtType(boolean all) {
      // The all flag is ignored and the live table is returned, keyed as VIN + VRN + type.
      return equipmentTypes;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownload(String) */
   public EquipmentDownload getEquipmentDownload(String fileName) {
      EquipmentDownload retVal = null;
      Iterator it = equipmentDownloads.iterator();
      // The loop stops at the first download, in set order, whose isExisting accepts the name;
      // null means no download knows the file.
      while (it.hasNext() && retVal == null) {
         retVal = (EquipmentDownload) it.next();
         if (!retVal.isExisting(fileName)) {
            retVal = null;
         }
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownload(String, String) */
   public ArrayList getEquipmentDownload(String vin, String vrn) {
      ArrayList retVal = new ArrayList();
      int equipmentType = 0;
      // The index is mapped to the type codes 1, 2, 3, 4, 6 and 10, so the result lists cards
      // first, then massmemory, then SVA data, with at most one entry per type.
      for (int index = 0; index < 6; index++) {
         switch (index) {
            case 0:
               equipmentType = 1; // driver card
               break;
            case 1:
               equipmentType = 2; // workshop card
               break;
            case 2:
               equipmentType = 3; // authority card
               break;
            case 3:
               equipmentType = 4; // company card
               break;
            case 4:
               equipmentType = 6; // massmemory
               break;
            case 5:
               equipmentType = 10; // SVA specific data
               break;
         }
         // The match is exact on VIN, VRN and type; types for which nothing is found are simply
         // left out.
         EquipmentDownload equipmentDownload = findEquipmentDownload(vin, vrn, equipmentType);
         if (equipmentDownload != null) {
            retVal.add(equipmentDownload);
         }
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getPartialEquipmentDownload(String, String) */
   public ArrayList getPartialEquipmentDownload(String vin, String vrn) {
      ArrayList retVal = new ArrayList();
      int equipmentType = 0;
      // The same type order is used as in getEquipmentDownload(String, String), but every download
      // matching a type is collected, not only the first.
      for (int index = 0; index < 6; index++) {
         switch (index) {
            case 0:
               equipmentType = 1;
               break;
            case 1:
               equipmentType = 2;
               break;
            case 2:
               equipmentType = 3;
               break;
            case 3:
               equipmentType = 4;
               break;
            case 4:
               equipmentType = 6;
               break;
            case 5:
               equipmentType = 10;
               break;
         }
         Iterator it = equipmentDownloads.iterator();
         while (it.hasNext()) {
            EquipmentDownload download = (EquipmentDownload) it.next();
            // The VIN only has to start with the given text while the VRN must match exactly, so
            // "WDB" matches "WDB123" for the same VRN and type.
            if (download.getVin().startsWith(vin) && download.getVrn().equals(vrn) && download.getEquipmentType() == equipmentType) {
               retVal.add(download);
            }
         }
      }
      return retVal;
   }

   /**
    * Adds a new equipment download for the given vehicle and equipment type.
    * 
    * @param vin
    * @param vrn
    * @param equipmentType
    * 
    * @return EquipmentDownload 
    */
   public EquipmentDownload addEquipmentDownload(String vin, String vrn, int equipmentType) {
      // A new download object is always created and added. If the set already holds one that
      // compares equal, TreeSet.add leaves the set unchanged but the new, unstored object is still
      // returned.
      EquipmentDownload equipmentDownload = new EquipmentDownload();
      equipmentDownload.setVin(vin);
      equipmentDownload.setVrn(vrn);
      equipmentDownload.setEquipmentType(equipmentType);

      // All three tables get the same VIN + VRN + type key; the int type is boxed to Integer for
      // equipmentTypes.
      vinByKey.put((vin + vrn + Integer.toString(equipmentType).toString()), vin);
      vrnByKey.put((vin + vrn + Integer.toString(equipmentType).toString()), vrn);
      equipmentTypes.put((vin + vrn + Integer.toString(equipmentType)).toString(), equipmentType);
      equipmentDownloads.add(equipmentDownload);
      return equipmentDownload;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownload(String, String, int) */
   public EquipmentDownload getEquipmentDownload(String vin, String vrn, int equipmentType) {
      // Returns null when no download matches the VIN, VRN and type exactly.
      EquipmentDownload equipmentDownload = findEquipmentDownload(vin, vrn, equipmentType);
      return equipmentDownload;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isEquipmentDownloadExisting(String, String, int) */
   public boolean isEquipmentDownloadExisting(String vin, String vrn, int equipmentType) {
      EquipmentDownload equipmentDownload = findEquipmentDownload(vin, vrn, equipmentType);
      return (equipmentDownload != null);
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownloadByType(int) */
   public Collection getEquipmentDownloadByType(int equipmentType) {
      // Each download is kept if its file list for the requested type is non-empty, so one
      // download can appear for several types.
      Iterator it = equipmentDownloads.iterator();
      EquipmentDownload equipmentDownload;
      ArrayList retVal = new ArrayList();
      ArrayList fileNames = new ArrayList();
      while (it.hasNext()) {
         equipmentDownload = (EquipmentDownload) it.next();
         // For a type other than 1, 2, 3, 4, 6 or 10 no case matches and fileNames stays the empty
         // list made above, so the result is empty.
         switch (equipmentType) {
            case 1:
               fileNames = equipmentDownload.getDriverCardDownloads();
               break;
            case 2:
               fileNames = equipmentDownload.getWorkshopCardDownloads();
               break;
            case 3:
               fileNames = equipmentDownload.getAuthorityCardDownloads();
               break;
            case 4:
               fileNames = equipmentDownload.getCompanyCardDownloads();
               break;
            case 6:
               fileNames = equipmentDownload.getMassmemoryDownloads();
               break;
            case 10:
               fileNames = equipmentDownload.getSvaDownloads();
               break;
         }
         if (fileNames.size() > 0) {
            retVal.add(equipmentDownload);
         }
      }
      return retVal;
   }

   /** 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownloadTypes()  */
   public Collection getEquipmentDownloadTypes() {
      // The hashtable is used as a set: each type is put as both key and value, so a type shared
      // by many downloads appears once.
      Iterator it = equipmentDownloads.iterator();
      Hashtable equipmentDownlods = new Hashtable();
      EquipmentDownload equipmentDownload;
      while (it.hasNext()) {
         equipmentDownload = (EquipmentDownload) it.next();
         Iterator itEquipmentType = equipmentDownload.getAllEquipmentTypes().iterator();
         while (itEquipmentType.hasNext()) {
            Integer dummy = (Integer) itEquipmentType.next();
            equipmentDownlods.put(dummy, dummy);
         }
      }
      // The values view comes from a Hashtable, so the types are returned in no defined order.
      return equipmentDownlods.values();
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getInspectedObjectByFilename(String) */
   public InspectedObject getInspectedObjectByFilename(String fileName) throws KeyToolException {
      // A file name that was never put through putInspectedDevice, or was removed, leads to a
      // KeyToolException rather than a null return.
      InspectedObject retVal = (InspectedObject) inspectedObjects.get(fileName);
      if (retVal == null) {
         throw (new KeyToolException(260, fileName + "not found as an inspected object", null));
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getInspectedXmlString() */
   public String getInspectedXmlString() {
      // Each inspection adds its own XML fragment from if_(), in hashtable order, between the XML
      // header and the inspected root element.
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      strBuf.append("<inspected version=\"2\" >\n");
      Iterator itInspection = inspections.values().iterator();
      while (itInspection.hasNext()) {
         strBuf.append(((Inspection) itInspection.next()).if_());
      }
      strBuf.append("\n</inspected>");
      return strBuf.toString();
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getInspectionProfiles() */
   public Hashtable getInspectionProfiles() {
      // The live table is returned, so profiles changed by the caller change this model directly.
      return inspectionProfiles;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getKnownInspectedFiles() */
   public Hashtable getKnownInspectedFiles() {
      return knownInspectedFiles;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getNamingConvention() */
   public int getNamingConvention() {
      return namingConvention;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getOverallInspectionDate(java.lang.String) */
   public long getOverallInspectionDate(String fileName) {
      // The fallback is the current time in milliseconds divided by 1000, that is whole seconds,
      // so 1700000000123 becomes 1700000000. The value of a() is returned unchanged when an
      // inspection is found.
      long retVal = System.currentTimeMillis();
      InspectedObject inspectedObject = (InspectedObject) inspectedObjects.get(fileName);
      if (inspectedObject != null) {
         // inspectionByObject is keyed by the object's toString(), the same key putInspectedDevice
         // used, so the lookup only works while that string stays the same.
         Inspection inspection = (Inspection) inspectionByObject.get(inspectedObject.toString());
         if (inspection != null) {
            retVal = inspection.a();
         } else {
            retVal = retVal / 1000;
         }
      } else {
         retVal = retVal / 1000;
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getProperties() */
   public Properties getProperties() {
      // A new Properties copy is returned, so callers cannot change the stored properties through
      // it.
      Properties prop = new Properties();
      prop.putAll(properties);
      return prop;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getPropFolder() */
   public abstract String getPropFolder();

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getQuarantine() */
   public String getQuarantine() {
      // The quarantine path is built by appending a subfolder with a Windows backslash, which also
      // relies on the download folder ending in a separator.
      return (getDownloadFolder() + "quarantine\\");
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getStoredXmlString() */
   public String getStoredXmlString() {
      // Each download adds its own XML, in the sorted order of the set, inside the stored root
      // element.
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      strBuf.append("<stored version=\"4\" >\n");
      EquipmentDownload eq;
      Iterator it = equipmentDownloads.iterator();
      while (it.hasNext()) {
         eq = (EquipmentDownload) it.next();
         strBuf.append(eq.getXmlString());
      }
      strBuf.append("\n</stored>");
      return strBuf.toString();
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getValue(java.lang.String) */
   public String getValue(String propName) {
      String retVal = "";
      // The name is matched case-insensitively, so "noOfDownloads" also works; any other name
      // gives "", and a null name throws NullPointerException.
      if (propName.toUpperCase().equals("NOOFDOWNLOADS")) {
         retVal = Integer.toString(equipmentDownloads.size());
      }
      return retVal;
   }   

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVin(boolean) */
   public Hashtable getVin(boolean all) {
      // The all flag is ignored and the live table of VINs keyed by VIN + VRN + type is returned.
      return vinByKey;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVin(String, boolean) */
   public String getVin(String fileName, boolean all) {
      // The VIN comes from the first download that knows the file, or "" when none does.
      String retVal = "";
      EquipmentDownload eq;
      eq = getEquipmentDownload(fileName);
      if (eq != null) {
         retVal = eq.getVin();
      }
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVinVrnKeys(boolean) */
   public Enumeration getVinVrnKeys(boolean all) {
      // The keys are the VIN + VRN + type strings; the all flag has no effect.
      return vinByKey.keys();
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVrn(boolean) */
   public Hashtable getVrn(boolean all) {
      return vrnByKey;
   }
      
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVrn(String, boolean) */
   public String getVrn(String fileName, boolean all) {
      // The VRN is found the same way as getVin(String, boolean), with "" when no download knows
      // the file.
      String retVal = "";
      EquipmentDownload eq;
      eq = getEquipmentDownload(fileName);
      if (eq != null) {
         retVal = eq.getVrn();
      }
      return retVal;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasBreaches(long) */
   public boolean hasBreaches(long utcInspectionDate) {
      // The date must already have an inspection, as in getAllInspectedDevices, or this throws
      // NullPointerException.
      Iterator inspected = getAllInspectedDevices(utcInspectionDate).iterator();
      int count = 0;
      boolean retVal = false;
      // The scan stops at the first inspected object that reports breaches; an inspection with no
      // objects gives false.
      while (inspected.hasNext() && !retVal) {
         retVal = ((InspectedObject) inspected.next()).hasBreaches();
         count++;
      }
      return retVal;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasCardDownload(String, String) */
   public boolean hasCardDownload(String vin, String vrn) {
      boolean retVal = false;
      // The non-short-circuit |= runs all four card lookups, for types 1 to 4, even after one has
      // matched.
      retVal |= hasCardDownload(vin, vrn, 1);
      retVal |= hasCardDownload(vin, vrn, 2);
      retVal |= hasCardDownload(vin, vrn, 3);
      retVal |= hasCardDownload(vin, vrn, 4);
      return retVal;
   }
   
   public boolean hasCardDownload(String vin, String vrn, int equipmentType) {
      boolean retVal = false;
      // True only when a download matches this exact VIN, VRN and type.
      retVal |= (findEquipmentDownload(vin, vrn, equipmentType) != null);
      return retVal;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasMassmemoryDownload(String, String) */
   public boolean hasMassmemoryDownload(String vin, String vrn) {
      // Massmemory downloads use type 6, SVA specific downloads type 10.
      return (findEquipmentDownload(vin, vrn, 6) != null);
   }
      
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasSVASpecificDownload(String, String) */
   public boolean hasSVASpecificDownload(String vin, String vrn) {
      return (findEquipmentDownload(vin, vrn, 10) != null);
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isCarDownloadConfigExisting(String, String, boolean) */
   public boolean isCarDownloadConfigExisting(String vin, String vrn, boolean all) {
      // The all flag is not used; the lookup matches VIN and VRN exactly.
      boolean retVal = (findCarDownloadConfig(vin, vrn) != null);
      return retVal;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isDownloadConsistent() */
   public abstract boolean isDownloadConsistent();

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isDownloadSDCardConsistent() */
   public abstract boolean isDownloadSDCardConsistent();
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isFileNameKnown(String) */
   public boolean isFileNameKnown(String fileName) {
      boolean retVal = false;
      EquipmentDownload equipmentDownload;
      Iterator it = equipmentDownloads.iterator();
      // The scan ends as soon as one download reports the file name as existing.
      while (it.hasNext() && !retVal) {
         equipmentDownload = (EquipmentDownload) it.next();
         retVal = equipmentDownload.isExisting(fileName);
      }
      return retVal;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isInspectedObjectKnown(String) */
   public boolean isInspectedObjectKnown(String fileName) {
      // Only objects added by putInspectedDevice and not removed since are known here.
      return (inspectedObjects.get(fileName) != null) ;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isInspectedXMLConsistent() */
   public boolean isInspectedXMLConsistent() {
      return inspectedXmlConsistent;
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isInspectionXMLConsistent() */
   public boolean isInspectionXMLConsistent() {
      return inspectionXmlConsistent;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyToolsPropAvailable() */
   public abstract boolean isKeyToolsPropAvailable();
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isSDCard() */
   public boolean isSDCard() {
      // This base class reports no SD card.
      return false; 
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isStoredConsistent() */
   public boolean isStoredConsistent() {
      return storedConsistent;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#putInspectedDevice(long, InspectedObject) */
   public void putInspectedDevice(long utcInspectionDate, InspectedObject inspectedDevice) {
      // createInspection must have been called for this date first; otherwise inspection is null
      // and the last line throws after the three tables have already been updated.
      Inspection inspection = (Inspection) inspections.get(new Long(utcInspectionDate));
      // Card downloads are recorded as "C", all others as "M", keyed by file name.
      knownInspectedFiles.put(inspectedDevice.getFileName(), (inspectedDevice.isCardDownload()?"C":"M"));
      inspectedObjects.put(inspectedDevice.getFileName(), inspectedDevice);
      // The key is the object's toString(), which getOverallInspectionDate and
      // removeInspectionFile use to find the inspection again.
      inspectionByObject.put(inspectedDevice.toString(), inspection);
      inspection.a(inspectedDevice);
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#removeInspectionFile(String) */
   public void removeInspectionFile(String fileName) {
      Iterator itInspection = inspections.values().iterator();
      while (itInspection.hasNext()) {
         Inspection inspection = (Inspection) itInspection.next();
         // The a(String) call on each inspection is checked for a non-null object to find the
         // inspection that holds this file.
         InspectedObject inspectedObject = inspection.a(fileName);
         if (inspectedObject != null) {
            // The tables are only cleaned up, and the loop left, when for_() on that inspection is
            // zero or less; otherwise the loop goes on to the other inspections.
            if (inspection.for_() <= 0) {
               // break right after the remove matters: changing the hashtable and then calling
               // next() on its values iterator would throw ConcurrentModificationException.
               inspections.remove(new Long(inspection.a()));
               inspectedObjects.remove(fileName);
               knownInspectedFiles.remove(fileName);
               inspectedObjects.remove(fileName);
               inspectionByObject.remove(inspectedObject.toString());
               break;
            }
         }
      }
   }
   
   /**
    * Finds CarDownloadConfig with given VIN and VRN.
    * @param vin
    * @param vrn
    * 
    * @return CarDownloadConfig
    */
   protected CarDownloadConfig findCarDownloadConfig(String vin, String vrn) {
      CarDownloadConfig carDownloadConfig = null;
      Iterator it = carDownloadConfigs.iterator();
      while (it.hasNext() && carDownloadConfig == null) {
         CarDownloadConfig downloadConfig = (CarDownloadConfig) it.next();
         // The match is exact on both VIN and VRN, and the first match in set order wins.
         if (downloadConfig.getVin().equals(vin) && downloadConfig.getVrn().equals(vrn)) {
            carDownloadConfig = downloadConfig;
         }
      }
      return carDownloadConfig;
   }

   /**
    * Finds EquipmentDownload with given VIN, VRN and EquipmentType.
    * @param vin
    * @param vrn
    * @param equipmentType
    * 
    * @return EquipmentDownload
    */
   protected EquipmentDownload findEquipmentDownload(String vin, String vrn, int equipmentType) {
      EquipmentDownload equipmentDownload = null;
      Iterator it = equipmentDownloads.iterator();
      // The loop ends at the first download that matches VIN, VRN and type exactly, in the set's
      // natural order.
      while (it.hasNext() && equipmentDownload == null) {
         EquipmentDownload download = (EquipmentDownload) it.next();
         if (download.getVin().equals(vin) && download.getVrn().equals(vrn) && download.getEquipmentType() == equipmentType) {
            equipmentDownload = (EquipmentDownload) download;
         }
      }
      return equipmentDownload;
   }

   /**
    * Finds EquipmentDownload with given VIN-Prefix, VRN and EquipmentType.
    * @param vin
    * @param vrn
    * @param equipmentType
    * 
    * @return EquipmentDownload
    */
   protected EquipmentDownload findEquipmentDownloadByVinPrefix(String vin, String vrn, int equipmentType) {
      EquipmentDownload equipmentDownload = null;
      Iterator it = equipmentDownloads.iterator();
      while (it.hasNext() && equipmentDownload == null) {
         EquipmentDownload download = (EquipmentDownload) it.next();
         // Unlike findEquipmentDownload, the VIN only needs to start with the given text, so the
         // first download in set order with a matching prefix is returned.
         if (download.getVin().startsWith(vin) && download.getVrn().equals(vrn) && download.getEquipmentType() == equipmentType) {
            equipmentDownload = (EquipmentDownload) download;
         }
      }
      return equipmentDownload;
   }
   
   /**
    * Sends nothing and always returns the result code 2.
    */
   public int sendData(byte[] data, boolean crypted) throws SystemException, KeyException, KeyToolException {
      return 2;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDownloadXMLIsConsistent() */
   public abstract void setDownloadXMLIsConsistent();
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDownloadXMLIsInconsistent() */
   public abstract void setDownloadXMLIsInconsistent();
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDownloadXMLSDCardIsConsistent() */
   public abstract void setDownloadXMLSDCardIsConsistent();
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDownloadXMLSDCardIsInconsistent() */
   public abstract void setDownloadXMLSDCardIsInconsistent();

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectedXMLIsConsistent() */
   public void setInspectedXMLIsConsistent() {
      inspectedXmlConsistent = true;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectedXMLIsInconsistent() */
   public void setInspectedXMLIsInconsistent() {
      inspectedXmlConsistent = false;
   }
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionProfiles(Hashtable) */
   public void setInspectionProfiles(Hashtable profiles) {
      // The caller's table is stored by reference, so later calls to setInspectionConfig write
      // into it.
      inspectionProfiles = profiles;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionXMLIsConsistent() */
   public void setInspectionXMLIsConsistent() {
      inspectionXmlConsistent = true;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionXMLIsInconsistent() */
   public void setInspectionXMLIsInconsistent() {
      inspectionXmlConsistent = false;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(int) */
   public void setNamingConvention(int namingConventionId) {
      // Passes true for initialSetting on every call, including the one from the constructor.
      setNamingConvention(namingConventionId, true);
   }
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(int, boolean) */
   public void setNamingConvention(int namingConventionId, boolean initialSetting) {
      namingConvention = namingConventionId;
      // The naming convention is stored here and also passed on to the default download
      // configuration, so both always hold the same id.
      defaultDownloadConfig.setNamingConvention(namingConvention, initialSetting);
   }
   
   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setProperties(java.util.Properties) */
   public void setProperties(Properties prop) {
      // The new properties are merged in: matching keys are overwritten, but keys missing from
      // prop are kept, so this never removes a setting.
      properties.putAll(prop);
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setStoredXMLIsConsistent() */
   public void setStoredXMLIsConsistent() {
      storedConsistent = true;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setStoredXMLIsInconsistent() */
   public void setStoredXMLIsInconsistent() {
      storedConsistent = false;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultInspectionConfig() */
   public Properties getDefaultInspectionConfig() {
      Properties defaultConfig = null;
      Enumeration profileNames = inspectionProfiles.keys();
      String profileName = "";
      // The first profile from the hashtable enumeration, in no defined order, is the starting
      // choice; with no profiles the result stays null.
      if (profileNames.hasMoreElements()) {
         profileName = (String) profileNames.nextElement();
         defaultConfig = (Properties) inspectionProfiles.get(profileName);
      }
      // The scan of the rest only runs when the first profile's isDefault is "FALSE" or missing,
      // compared without case; any other value, such as "true" or "yes", keeps the first profile.
      if (defaultConfig != null && defaultConfig.getProperty("isDefault", "FALSE").toUpperCase().equals("FALSE")) {
         while (profileNames.hasMoreElements()) {
            profileName = (String) profileNames.nextElement();
            Properties tempConfig = (Properties) inspectionProfiles.get(profileName);
            // Each later profile whose isDefault is "TRUE" replaces the choice, so if several are
            // marked, the last one enumerated wins. If none is marked, the first profile is
            // returned.
            if (tempConfig.getProperty("isDefault", "FALSE").toUpperCase().equals("TRUE")) {
               defaultConfig = tempConfig;
            }
         }
      }
      return defaultConfig;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultInspectionConfigName() */
   public String getDefaultInspectionConfigName() {
      // The same choice is made as in getDefaultInspectionConfig but the name is returned; with no
      // profiles the result is "".
      String defaultConfigName = "";
      Enumeration profileNames = inspectionProfiles.keys();
      String profileName = "";
      if (profileNames.hasMoreElements()) {
         profileName = (String) profileNames.nextElement();
         defaultConfigName = profileName;
      }
      // With no profiles profileName is still "", which is not a key, so firstConfig is null and
      // "" is returned without scanning.
      Properties firstConfig = (Properties) inspectionProfiles.get(profileName);
      if (firstConfig != null && firstConfig.getProperty("isDefault", "FALSE").toUpperCase().equals("FALSE")) {
         while (profileNames.hasMoreElements()) {
            profileName = (String) profileNames.nextElement();
            Properties tempConfig = (Properties) inspectionProfiles.get(profileName);
            if (tempConfig.getProperty("isDefault", "FALSE").toUpperCase().equals("TRUE")) {
               defaultConfigName = profileName;
            }
         }
      }
      return defaultConfigName;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionConfig(String, Properties) */
   public void setInspectionConfig(String name, Properties values) {
      // An existing profile of the same name is replaced; Hashtable does not accept a null name or
      // null values.
      inspectionProfiles.put(name, values);
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAdvertismentURL() */
   public String getAdvertismentURL() {
      return advertismentUrl;
   }

   /** @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setAdvertismentURL(String) */
   public void setAdvertismentURL(String advertismentURL) {
      // The new value is stored first and only replaced by the default URL when java.net.URI
      // rejects its syntax, so any string URI accepts, even a relative one, is kept.
      advertismentUrl = advertismentURL;
      try {
         new URI(advertismentURL);
      } catch (URISyntaxException e) {
         advertismentUrl = "http://www.advertising.example";
      }
   }
   
   public void resetInspectedXml() {
      // Every object held by each inspection gets the check results -2, -2, -2.
      Iterator itInspection = inspections.values().iterator();
      while (itInspection.hasNext()) {
         Inspection inspection = (Inspection) itInspection.next();
         Iterator itInspectedObject = inspection.do_().iterator();
         while (itInspectedObject.hasNext()) {
            InspectedObject inspectedObject = 
                  (InspectedObject) itInspectedObject.next();
            inspectedObject.setCheckResults(-2, -2, -2);
         }
      }
      // The objects in the file-name table are reset as well, which also covers objects no longer
      // held by any inspection; objects found in both places are reset twice with the same values.
      Iterator itInspectedObject = inspectedObjects.values().iterator();
      while (itInspectedObject.hasNext()) {
         InspectedObject inspectedObject = (InspectedObject) itInspectedObject.next();
         inspectedObject.setCheckResults(-2, -2, -2);
      }
   }

}
