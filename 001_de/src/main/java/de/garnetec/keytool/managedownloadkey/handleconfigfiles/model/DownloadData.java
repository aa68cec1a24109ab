/*
 * Models a connected download key through its download data drive for_, the drive passed as the
 * constructor's second argument, its serial number, and a ProtectDownloadkey built from that
 * serial, which carries out each hardware operation. Password, protection, license, lock, flashing
 * and firmware calls forward to that object and do nothing, or return false, an empty string or 2,
 * when it could not be created. Key type flags are read lazily by refreshKeyStatus and cached
 * after the first successful read. Per-car configurations in the inherited long_ list sit beside
 * the default configuration else_ and are serialised together by getDownloadXmlString. The private
 * builders assemble length-prefixed command records from byte templates and an MD5 of the serial.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model;

import de.ixsavio.tools.convert.ConvertByteData;
import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.protectkey.ProtectDownloadkey;
import de.garnetec.usb.hid.KeyException;
import de.garnetec.usb.hid.SystemException;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class DownloadData extends AbstractDownloadData implements DownloadDataIf, DownloadDataStoreIf,
      DownloadDataInitIf, Comparable {

   /**
    * buildCommand copies these 37 bytes behind a one-byte length prefix, giving a 38-byte record;
    * template positions 21 to 36 are then overwritten with the serial's MD5.
    */
   byte[] commandTemplate = { 0x1, 0, 0x1, 0, 0x1, 0x10, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
         0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0 };

   /**
    * buildLicenseCommand copies these 36 bytes behind a length prefix, giving a 37-byte record.
    * Record bytes 5 to 20 receive the serial's MD5 and bytes 21 to 36 the license bytes, so only
    * the first four template bytes survive.
    */
   byte[] licenseTemplate = { 0x1, 0x0, 0x10, 0x5, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
         0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
         0x0, 0x0, 0x0, 0x0 };

   private boolean downloadConsistent = true;
   private boolean sdCardConsistent = true;
   /**
    * Changed only through setDataChanged, and compared by equals and hashCode.
    */
   private boolean dataChanged = false;
   private String serialNumber = "";
   private ProtectDownloadkey protectKey;
   /**
    * Stays true until refreshKeyStatus reads the flags without an exception; after a failed read
    * it remains true, so the next query retries.
    */
   private boolean keyStatusUnknown = true;
   /**
    * Defaults to true so a key whose type was never read counts as a download key II.
    */
   private boolean downloadKeyII = true;
   private boolean tisCompactKeyII = false;
   private boolean inspectionKey = false;
   private boolean tisCompactKeyAETR = false;
   private boolean tisCompactKeyIII = false;
   /**
    * The same list object is handed out by getAssignedArchiveFolder; duplicates are not filtered.
    */
   private ArrayList assignedArchiveFolders = new ArrayList();

   public DownloadData(String downloadDataDrive, String inApplicationDrive, String inSerialNumber) {
      for_ = downloadDataDrive;
      h = inApplicationDrive;
      serialNumber = inSerialNumber;

      // If the key object cannot be built, the error is only printed and protectKey stays null.
      // That is why every key operation below checks for null first.
      try {
         protectKey = new ProtectDownloadkey(serialNumber, "");
      } catch (Exception exc) {
         exc.printStackTrace();
      }

      // Derives goto_ from the download folder minus its trailing backslash: for_ E:\ gives
      // E:\Download\ and then E:\Download. With an empty for_, goto_ is left for
      // setApplicationDrive to fill.
      if (for_.length() > 0) {
         goto_ = getDownloadFolder();
         goto_ = goto_.substring(0, goto_.lastIndexOf('\\'));
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#changePassword(java.lang.String,
    * java.lang.String)
    */
   public void changePassword(String currentPin, String newPin) throws SystemException,
         KeyException, KeyToolException {
      if (protectKey != null) {
         protectKey.a(currentPin, newPin);
      }
   }

   /**
    * Reads the key type flags from the key once.
    */
   private void refreshKeyStatus() {
      try {
         if (keyStatusUnknown && protectKey != null) {
            downloadKeyII = protectKey.if__2();
            tisCompactKeyII = protectKey.byte_();
            inspectionKey = protectKey.int_();
            tisCompactKeyAETR = protectKey.for_();
            tisCompactKeyIII = protectKey.char_();

            keyStatusUnknown = false;
         }
      } catch (Exception exc) {
         // On any failure the flags go back to their field defaults while keyStatusUnknown stays
         // true, so the next call queries the key again.
         downloadKeyII = true;
         tisCompactKeyII = false;
         inspectionKey = false;
         tisCompactKeyAETR = false;
         tisCompactKeyIII = false;
         exc.printStackTrace();
      }

      // This check also runs after a successful read, so at least one type flag is true whenever
      // refreshKeyStatus returns.
      if (!(downloadKeyII || tisCompactKeyII || inspectionKey || tisCompactKeyAETR || tisCompactKeyIII)) {
         // no key type detected: treat it as a download key II
         downloadKeyII = true;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#clearPasswordProtection(java.lang.String)
    */

   public void clearPasswordProtection(String tan) throws SystemException, KeyException,
         KeyToolException, KeyToolException {
      if (protectKey != null) {
         protectKey.a(tan);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#compareTo(java.lang .Object)
    */

   public int compareTo(Object parm) {
      int retVal = 0;

      // Orders by toString, the download folder path, ignoring case, so keys sort by drive:
      // E:\Download\ comes before f:\Download\.
      retVal = toString().toUpperCase().compareTo(parm.toString().toUpperCase());

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#disableProtection()
    */

   public void disableProtection() throws SystemException, KeyException, KeyToolException {
      if (protectKey != null) {
         protectKey.new_();
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#enableProtection(java.lang.String)
    */

   public void enableProtection(String keyPin) throws SystemException, KeyException, KeyToolException {
      if (protectKey != null) {
         protectKey.if_(keyPin);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#equals(java.lang.Object )
    */

   public boolean equals(Object comp) {
      boolean retVal = false;

      if (comp instanceof DownloadData) {
         DownloadData other = (DownloadData) comp;

         // Compares the consistency and changed flags, the serial, the cached key-type flags and
         // the default configuration else_. Drives, SD-card consistency, car configurations and
         // assigned archives are not compared. A key whose type has been read is unequal to an
         // otherwise identical one whose type has not, because keyStatusUnknown differs.
         retVal = (downloadConsistent == other.downloadConsistent)
               && (dataChanged == other.dataChanged)
               && serialNumber.equals(other.serialNumber)
               && (keyStatusUnknown == other.keyStatusUnknown)
               && (downloadKeyII == other.downloadKeyII)
               && (tisCompactKeyII == other.tisCompactKeyII)
               && (tisCompactKeyAETR == other.tisCompactKeyAETR)
               && (tisCompactKeyII == other.tisCompactKeyII)
               && (downloadKeyII == other.downloadKeyII)
               && (tisCompactKeyIII == other.tisCompactKeyIII)
               && (inspectionKey == other.inspectionKey) && else_.equals(other.else_);

      }

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#flashingDownloadKey(boolean)
    */
   public void flashingDownloadKey(boolean flashingMode) throws SystemException, KeyException,
         KeyToolException {
      if (protectKey != null) {
         protectKey.a(flashingMode);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getApplicationDriveName()
    */

   public String getApplicationDriveName() {
      return h;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getArchiveFolder()
    */
   public String getArchiveFolder() {
      // Reads the archive path from the properties, falling back to the built-in default when the
      // key is missing, then passes it through a() before ensuring a trailing backslash.
      String archiveFolder = new_.getProperty("keytool.common.archivepath",
            "C:\\TISCompact\\DownloadArchive\\");

      archiveFolder = a(archiveFolder);

      if (archiveFolder.lastIndexOf('\\') < archiveFolder.length() - 1) {
         archiveFolder += '\\';
      }

      return archiveFolder;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getCarDownloadConfig(java.lang.String,
    * java.lang.String, boolean)
    */

   public CarDownloadConfig getCarDownloadConfig(String vin, String vrn, boolean all) {
      // Looks up an existing config for this vin and vrn pair. On a miss, a new one takes else_ as
      // both its config and its default, is recorded under the key vin + vrn (vin WDB1 with vrn S1
      // gives WDB1S1), and is appended to long_.
      CarDownloadConfig carDownloadConfig = a(vin, vrn);

      if (carDownloadConfig == null) {
         carDownloadConfig = new CarDownloadConfig(byte_);

         carDownloadConfig.setVin(vin);
         carDownloadConfig.setVrn(vrn);
         carDownloadConfig.setConfig(else_);

         carDownloadConfig.setDefaultConfig(else_);

         i.put(vin + vrn, vin);
         a.put(vin + vrn, vrn);

         long_.add(carDownloadConfig);
      }

      return carDownloadConfig;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getConfigFolder()
    */

   public String getConfigFolder() {
      // Both folders are appended directly to for_, so for_ E:\ gives E:\Config\ and E:\Download\.
      return for_ + "Config\\";
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultConfig()
    */

   public DownloadConfig getDefaultConfig() {
      return else_;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadDataDriveName()
    */

   public String getDownloadDataDriveName() {
      return for_;
   }

   public String getSDCardDriveName() {
      return d;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadFolder()
    */

   public String getDownloadFolder() {
      return for_ + "Download\\";
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadXmlString ()
    */
   public String getDownloadXmlString() {
      StringBuffer strBuf = new StringBuffer();
      boolean traceBufferIsLicensed = false;

      try {
         // The result is passed to every getXmlString call below; a failed license query counts as
         // unlicensed instead of aborting the export.
         traceBufferIsLicensed = hasLicense(1, 1);
      } catch (Exception e) {
         // NOP - return false: no trace buffer license
         e.printStackTrace();
      }
      strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

      strBuf.append("<download version=\"2\" namingconvention=\""
            + LANGUAGES[byte_] + "\">");

      strBuf.append(else_.getXmlString(traceBufferIsLicensed));

      for (Iterator iter = long_.iterator(); iter.hasNext();) {
         CarDownloadConfig downloadConfig = (CarDownloadConfig) iter.next();

         // Car configs that match the default else_ are left out, so the XML holds the default
         // plus only the cars that differ from it.
         if (!downloadConfig.isDefaultConfig(else_)) {
            strBuf.append(downloadConfig.getXmlString(traceBufferIsLicensed));
         }
      }

      strBuf.append("\n</download>");

      return strBuf.toString();
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getFirmwareVersion()
    */

   public String getFirmwareVersion() {
      String retVal = "";

      try {
         // When protectKey is null, the resulting NullPointerException is caught like any other
         // failure and the empty string is returned.
         retVal = protectKey.else_();
      } catch (Exception exc) {
         exc.printStackTrace();
      }

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getProperty(java.lang .String, java.lang.String)
    */

   public String getProperty(String key, String defaultVal) {
      return new_.getProperty(key, defaultVal);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getPropFolder()
    */

   public String getPropFolder() {
      return h + "Config\\";
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getSerialNumber()
    */

   public String getSerialNumber() {
      return serialNumber;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasBothDrivesAvailable ()
    */

   public boolean hasBothDrivesAvailable() {
      // True only when h and for_ are both non-empty strings.
      return (h.length() > 0) && (for_.length() > 0);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hashCode()
    */

   public int hashCode() {
      final int PRIME = 31;

      int result = 1;
      result = PRIME * result + serialNumber.hashCode();
      // Mixes the same fields equals compares, using 1231 and 1237 for true and false as
      // Boolean.hashCode does, each step multiplied by 31.
      result = PRIME * result + (downloadConsistent ? 1231 : 1237);
      result = PRIME * result + (dataChanged ? 1231 : 1237);
      result = PRIME * result + (keyStatusUnknown ? 1231 : 1237);
      result = PRIME * result + (downloadKeyII ? 1231 : 1237);
      result = PRIME * result + (tisCompactKeyII ? 1231 : 1237);
      result = PRIME * result + (tisCompactKeyAETR ? 1231 : 1237);
      result = PRIME * result + (tisCompactKeyIII ? 1231 : 1237);
      result = PRIME * result + (inspectionKey ? 1231 : 1237);
      result = PRIME * result + else_.hashCode();
      
      return result;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasLicense(int, int)
    */

   public boolean hasLicense(int moduleId, int featureId) throws SystemException, KeyException, KeyToolException {
	   
      // Without a key object no license is reported.
      if (protectKey != null) {
         return protectKey.a(moduleId, featureId);
      }
	   
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isArchiveFolder()
    */

   public boolean isArchiveFolder() {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isDownloadConsistent ()
    */

   public boolean isDownloadConsistent() {
      return downloadConsistent;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isDownloadKey_II()
    */

   public boolean isDownloadKey_II() {
      refreshKeyStatus();
      return downloadKeyII;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyLocked()
    */

   public boolean isKeyLocked() {
      boolean retVal = false;

      if (protectKey != null) {
    	  retVal = protectKey.case_();
      }

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyProtected()
    */

   public boolean isKeyProtected() {
      boolean retVal = false;

      if (protectKey != null) {
    	  retVal = protectKey.try_();
      }

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyToolsPropAvailable ()
    */
   public boolean isKeyToolsPropAvailable() {
      // True once new_ holds at least one entry.
      return new_.size() > 0;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isTISCompactKey_II()
    */

   public boolean isTISCompactKey_II() {
      refreshKeyStatus();
      return tisCompactKeyII;
   }

   public boolean isInspectionkey() {
      refreshKeyStatus();
      return inspectionKey;
   }

   public boolean isTISCompactKey_AETR() {
      refreshKeyStatus();
      return tisCompactKeyAETR;
   }

   public boolean isTISCompactKey_III() {
      refreshKeyStatus();
      return tisCompactKeyIII;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#resetAllConfigurations( boolean)
    */

   public void resetAllConfigurations(boolean onlyCarConfigs) {
      // With onlyCarConfigs false, the default configuration is reset and made its own default
      // first. Then every car config copies else_ as both its config and its default, so
      // car-specific settings are discarded in either case.
      Iterator it = long_.iterator();

      if (!onlyCarConfigs) {
         else_.reset();
         else_.setDefaultConfig(else_);
      }

      while (it.hasNext()) {
         CarDownloadConfig downloadConfig = (CarDownloadConfig) it.next();

         downloadConfig.setConfig(else_);
         downloadConfig.setDefaultConfig(else_);
      }
   }

   public int sendData(byte[] buffer, boolean swapChar) throws SystemException, KeyException,
         KeyToolException, KeyToolException {
      if (protectKey != null) {
         return protectKey.a(buffer, swapChar);
      }

      // Without a key object nothing is sent, and 2 is returned in place of the key's result.
      return 2;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setApplicationDrive( java.lang.String, java.lang.String)
    */
   public void setApplicationDrive(String applicationDriveLetter, String applicationDrive) {
      h = applicationDriveLetter;
      b = applicationDrive;

      // While no download data drive is set, goto_ falls back to the application drive letter; a
      // later setDownloadDataDrive with a non-empty letter replaces it.
      if (for_.length() == 0) {
         goto_ = h;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDataChanged(boolean )
    */
   public void setDataChanged(boolean hasChanged) {
      dataChanged = hasChanged;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDefaultConfigToCars (de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig)
    */

   public void setDefaultConfigToCars(DownloadConfig defaultConfig) {
      // Installs the given default on else_ and on every car config in long_.
      else_.setDefaultConfig(defaultConfig);

      for (Iterator iter = long_.iterator(); iter.hasNext();) {
         CarDownloadConfig config = (CarDownloadConfig) iter.next();

         config.setDefaultConfig(defaultConfig);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDownloadDataDrive( java.lang.String, java.lang.String)
    */

   public void setDownloadDataDrive(String dataDriveLetter, String dataDrive) {
      for_ = dataDriveLetter;
      j = dataDrive;

      // Recomputes goto_ as the constructor does; an empty letter leaves the previous goto_ in
      // place.
      if (for_.length() > 0) {
         goto_ = getDownloadFolder();
         goto_ = goto_.substring(0, goto_.lastIndexOf('\\'));
      }
   }
   public void setDownloadDataSDCardDrive(String dataDriveLetter, String dataDrive) {
      d = dataDriveLetter;
      try_ = dataDrive;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDownloadXMLIsConsistent()
    */
   public void setDownloadXMLIsConsistent() {
      downloadConsistent = true;
   }

   public void setDownloadXMLIsInconsistent() {
      downloadConsistent = false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention( java.lang.String)
    */

   public void setNamingConvention(String convention) {
      // Matching is case-sensitive and scans the whole array, so the last matching index wins and
      // an unknown name leaves 0. A null convention throws NullPointerException at the first
      // equals.
      byte_ = 0;

      for (int i = 0; i < LANGUAGES.length; i++) {
         if (convention.equals(LANGUAGES[i])) {
            byte_ = i;
         }
      }

   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setProperty(java.lang .String, java.lang.Object)
    */

   public void setProperty(String key, Object value) {
      new_.put(key, value);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#toString()
    */

   public String toString() {
      // Same value as getDownloadFolder; compareTo sorts on it.
      return for_ + "Download\\";
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#unlockKey(java.lang.String)
    */

   public void unlockKey(String password) throws SystemException, KeyException, KeyToolException {
      if (protectKey != null) {
         protectKey.do_(password);
      }
   }

   public void setDownloadXMLSDCardIsConsistent() {
      sdCardConsistent = true;
   }

   public void setDownloadXMLSDCardIsInconsistent() {
      sdCardConsistent = false;
   }

   public boolean isDownloadSDCardConsistent() {
      return sdCardConsistent;
   }

   public void addAssignedArchiveFolder(DownloadDataIf archiveFolder) {
      assignedArchiveFolders.add(archiveFolder);
   }

   /**
    * Returns the live list, so changes made by callers affect this object.
    */
   public ArrayList getAssignedArchiveFolder() {
      return assignedArchiveFolders;
   }

   public boolean hasAssignedArchiveFolder() {
      return assignedArchiveFolders.size() > 0;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionkeySettings (boolean, boolean)
    */

   public void setInspectionkeySettings(boolean tisCompanyKey, boolean authorityKey) {
   }

   /**
    * Builds three records into commandData, then splits the combined bytes back into commands and
    * sends each one. Any exception is printed and rethrown, so a failed send stops the remaining
    * ones.
    */
   private void sendKeyCommands(boolean tisCompanyKey) throws Exception {
      ByteArrayOutputStream commandData = new ByteArrayOutputStream();
      String serialNumber = getSerialNumber();
      int cmdCnt = 0;

      try {
         commandData.write(buildCommand(serialNumber, 1));
         cmdCnt++;

         commandData.write(buildLicenseCommand(serialNumber, "110000005200000000FFFFFFFFFFFFFFFF"));
         cmdCnt++;

         // The third record differs only in which hex string tisCompanyKey selects.
         if (tisCompanyKey) {
            commandData.write(buildLicenseCommand(serialNumber, "140000002000000000FFFFFFFFFFFFFFFF"));
         } else {
            commandData.write(buildLicenseCommand(serialNumber, "140000006000000000FFFFFFFFFFFFFFFF"));
         }

         cmdCnt++;

         int actPos = 0;
         byte[] hidCommands = commandData.toByteArray();
         byte[] hidCommand;
         boolean crypted = false;

         // each command: length byte, crypted flag, then the command bytes
         for (int i = 0; i < cmdCnt; i++) {
            // The length byte counts the flag byte plus the payload. A command record starting
            // with 37 yields a 36-byte payload and the next record starts 38 bytes later; a
            // license record (prefix 36) advances by 37. The length is a signed byte, so each
            // template must stay under 128 bytes.
            hidCommand = new byte[hidCommands[actPos] - 1];
            // The flag is the first template byte, which both templates set to 1.
            crypted = hidCommands[actPos + 1] == (byte) 1;

            System.arraycopy(hidCommands, actPos + 2, hidCommand, 0, hidCommand.length);
            sendData(hidCommand, crypted);

            actPos = actPos + 2 + hidCommand.length;
         }
      } catch (Exception exc) {
         exc.printStackTrace();
         throw exc;
      }
   }

   private byte[] buildCommand(String serialNumber, int level) throws SystemException {
      byte[] retVal = new byte[commandTemplate.length + 1];

      System.arraycopy(commandTemplate, 0, retVal, 1, commandTemplate.length);
      // The prefix is the template length, 37, which sendKeyCommands reads back as one flag byte
      // plus 36 payload bytes.
      retVal[0] = (byte) (retVal.length - 1);
      // Record bytes 22 to 37 take the 16-byte MD5 of the serial, encoded with the platform
      // default charset, filling the record to its end.
      System.arraycopy(md5Sum(serialNumber.getBytes()), 0, retVal, 22, 16);

      return retVal;
   }

   /**
    * Returns the 16-byte MD5 digest of the given bytes. If the runtime has no MD5 provider, a
    * modal error dialog is shown before SystemException is thrown.
    */
   public byte[] md5Sum(byte[] text) throws SystemException {
      MessageDigest dig = null;

      try {
         dig = MessageDigest.getInstance("MD5");

         return dig.digest(text);
      } catch (NoSuchAlgorithmException exc) {
         JOptionPane.showMessageDialog(null, "Could not calcualte MD5 data",
               "Missing crypto algortihm provider", JOptionPane.ERROR_MESSAGE);

         throw new SystemException(17, "no md5 algorithm available");
      }
   }

   private byte[] buildLicenseCommand(String serialNumber, String licenseInHex) throws SystemException {
      // Null or empty input yields an empty array instead of a record.
      if ((licenseInHex == null) || (licenseInHex.length() == 0)) {
         return new byte[0];
      }

      String license = "";

      // Whitespace is removed first, so the hex may be written in spaced groups.
      for (int i = 0; i < licenseInHex.length(); i++) {
         if (!Character.isWhitespace(licenseInHex.charAt(i))) {
            license += licenseInHex.charAt(i);
         }
      }

      byte[] byteLicense = ConvertByteData.convertHexStringToByteArray(license);
      byte[] retVal = new byte[licenseTemplate.length + 1];

      // The prefix is 36, the template length, so sendKeyCommands reads a 35-byte payload after
      // the flag.
      retVal[0] = (byte) (retVal.length - 1);
      System.arraycopy(licenseTemplate, 0, retVal, 1, licenseTemplate.length);
      System.arraycopy(md5Sum(serialNumber.getBytes()), 0, retVal, 5, 16);
      // Only the first 16 decoded bytes are copied; a license shorter than 16 bytes makes
      // arraycopy throw.
      System.arraycopy(byteLicense, 0, retVal, 21, 16);

      return retVal;
   }
}
