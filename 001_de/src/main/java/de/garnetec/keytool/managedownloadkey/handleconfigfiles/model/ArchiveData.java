/*
 * Stands in for a connected download key by wrapping a folder on disk, so archived download data
 * can be handled through the same interfaces as a live key. The constructor normalises the folder
 * path and derives the inherited for_ and goto_ fields from it. From then on the config, download
 * and property folders all return that one path, so configuration, properties and the download XML
 * sit together in it. The object holds no key handle, so protection, password, flashing, license
 * and drive operations do nothing or return fixed values. Equality, hashing and ordering are all
 * based on the path fields.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model;

import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.usb.hid.KeyException;
import de.garnetec.usb.hid.SystemException;

import java.util.ArrayList;

public class ArchiveData extends AbstractDownloadData implements DownloadDataIf, DownloadDataStoreIf,
      DownloadDataInitIf, Comparable {

   /**
    * Path of the archive folder; after construction it ends in a backslash unless an empty path
    * was passed.
    */
   private String archiveFolder = "";
   private boolean sdCard = false;
   /**
    * Starts true so a fresh archive counts as consistent; only setDownloadXMLIsConsistent and
    * setDownloadXMLIsInconsistent change it.
    */
   private boolean downloadConsistent = true;

   public ArchiveData(String archiveFolder, boolean isSDCard) {
      this.archiveFolder = archiveFolder;
      sdCard = isSDCard;

      // Appends a trailing backslash when the last character is not one. For C:\Archive\Key1 the
      // last backslash is at 10 and the length is 15, so 10 < 14 and the path becomes
      // C:\Archive\Key1\. A path with no backslash also gets one, because lastIndexOf returns -1.
      if (this.archiveFolder.lastIndexOf('\\') < this.archiveFolder.length() - 1) {
         this.archiveFolder += '\\';
      }

      // for_ takes the constructor argument up to and including its first backslash, e.g. C:\ for
      // C:\Archive\Key1. With no backslash, indexOf gives -1, so the result is the empty string.
      for_ = archiveFolder.substring(0, archiveFolder
            .indexOf('\\') + 1);

      // goto_ is the normalised path without its trailing backslash, C:\Archive\Key1 in the
      // example, and getSerialNumber reports it. An empty path reaches substring(0, -1) here and
      // throws, so the folder must be non-empty.
      goto_ = this.archiveFolder.substring(0, this.archiveFolder.lastIndexOf('\\'));
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#changePassword(java.lang.String,
    * java.lang.String)
    */

   public void changePassword(String newPin, String newPassword) throws SystemException, KeyException {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#clearPasswordProtection(java.lang.String)
    */

   public void clearPasswordProtection(String pin) throws SystemException, KeyException {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#compareTo(java.lang.Object)
    */

   public int compareTo(Object parm) {
      // Orders case-insensitively by toString, i.e. by folder path, so C:\a\ and C:\A\ compare as
      // 0. Any object is accepted and compared by its own toString; a null argument throws
      // NullPointerException.
      int retVal = 0;

      retVal = toString().toUpperCase().compareTo(parm.toString().toUpperCase());

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#disableProtection()
    */

   public void disableProtection() throws SystemException, KeyException {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#enableProtection(java.lang.String)
    */

   public void enableProtection(String keyPin) throws SystemException, KeyException {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#equals(java.lang.Object)
    */

   public boolean equals(Object comp) {
      // Two archives are equal when h, for_ and the normalised folder all match; the sdCard flag,
      // naming convention and consistency state are not compared. An object of another type, or
      // null, is never equal.
      boolean retVal = false;

      if (comp instanceof ArchiveData) {
         ArchiveData other = (ArchiveData) comp;

         retVal = h.equals(other.h) && for_.equals(other.for_)
               && archiveFolder.equals(other.archiveFolder);
      }

      return retVal;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#flashingDownloadKey(boolean)
    */

   public void flashingDownloadKey(boolean enableFlashing) throws SystemException, KeyException {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getApplicationDriveName()
    */

   public String getApplicationDriveName() {
      // do nothing
      return "";
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getArchiveFolder()
    */

   public String getArchiveFolder() {
      return archiveFolder;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getCarDownloadConfig(java.lang.String,
    * java.lang.String, boolean)
    */

   public CarDownloadConfig getCarDownloadConfig(String vin, String vrn, boolean createDefault) {
      // Ignores vin and vrn and builds a fresh config on every call from the current naming
      // convention alone; nothing is stored, so changes to the returned object are not kept.
      return new CarDownloadConfig(byte_);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getConfigFolder()
    */

   public String getConfigFolder() {
      // Config, download and property folders all resolve to the archive path itself.
      return archiveFolder;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultConfig()
    */

   public DownloadConfig getDefaultConfig() {
      return new DownloadConfig(byte_);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadDataDriveName()
    */

   public String getDownloadDataDriveName() {
      // Returns the drive prefix computed in the constructor, e.g. C:\.
      return for_;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadFolder()
    */

   public String getDownloadFolder() {
      return archiveFolder;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadXmlString()
    */

   public String getDownloadXmlString() {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

      // byte_ must be a valid index into LANGUAGES, otherwise this lookup throws
      // ArrayIndexOutOfBoundsException; setNamingConvention(int) stores any value unchecked.
      strBuf.append("<download version=\"2\" namingconvention=\""
            + LANGUAGES[byte_] + "\">");

      // Only the default configuration is written, with false passed to getXmlString; no per-car
      // entries are emitted for an archive.
      strBuf.append(else_.getXmlString(false));

      strBuf.append("\n</download>");

      return strBuf.toString();
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getFirmwareVersion()
    */

   public String getFirmwareVersion() {
      // do nothing
      return "";
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getProperty(java.lang.String,
    * java.lang.String)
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
      return archiveFolder;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getSerialNumber()
    */

   public String getSerialNumber() {
      // Returns goto_, the folder path without its trailing backslash, in place of a key serial.
      return goto_;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasBothDrivesAvailable()
    */

   public boolean hasBothDrivesAvailable() {
      // do nothing
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hashCode()
    */

   public int hashCode() {
      // Combines the same three fields equals compares, so equal archives get equal hash codes;
      // each step multiplies the running value by 31 and adds the next field's hash.
      final int PRIME = 31;

      int result = 1;
      result = PRIME * result + archiveFolder.hashCode();
      result = PRIME * result + h.hashCode();
      result = PRIME * result + for_.hashCode();

      return result;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasLicense(int, int)
    */

   public boolean hasLicense(int moduleId, int licenseId) {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isArchiveFolder()
    */

   public boolean isArchiveFolder() {
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isDownloadConsistent()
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
      return false;
   }

   /**
    * All key type queries return false, so an archive reports no key type at all.
    */
   public boolean isTISCompactKey_AETR() {
      return false;
   }

   public boolean isTISCompactKey_III() {
      return false;
   }

   /**
    * SD-card consistency is not tracked: this always reports true, and the matching setters do
    * nothing.
    */
   public boolean isDownloadSDCardConsistent() {
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyLocked()
    */

   public boolean isKeyLocked() {
      // Lock and protection states are fixed at false because there is no key to query.
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyProtected()
    */

   public boolean isKeyProtected() {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyToolsPropAvailable()
    */

   public boolean isKeyToolsPropAvailable() {
      // Reports properties as available whether or not new_ holds any entries.
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isSDCard()
    */

   public boolean isSDCard() {
      return sdCard;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isTISCompactKey_II()
    */

   public boolean isTISCompactKey_II() {
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#resetAllConfigurations(boolean)
    */

   public void resetAllConfigurations(boolean removeRight) {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDataChanged(boolean)
    */

   public void setDataChanged(boolean hasChanged) {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDefaultConfigToCars(de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig)
    */

   public void setDefaultConfigToCars(DownloadConfig defaultConfig) {
   // do nothing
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

   public void setDownloadXMLSDCardIsConsistent() {
   // do nothing
   }

   public void setDownloadXMLSDCardIsInconsistent() {
   // do nothing
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(int)
    */

   public void setNamingConvention(int convention) {
      // Stores the index without a range check; getDownloadXmlString later indexes LANGUAGES with
      // it.
      byte_ = convention;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(java.lang.String)
    */

   public void setNamingConvention(String convention) {
      // The input is upper-cased before comparing, so LANGUAGES[1] or LANGUAGES[2] can only match
      // if that entry is itself upper case. Any other text, LANGUAGES[0] included, gives 0, and a
      // null convention throws NullPointerException.
      if (convention.toUpperCase().equals(LANGUAGES[1])) {
         byte_ = 1;
      } else if (convention.toUpperCase().equals(LANGUAGES[2])) {
         byte_ = 2;
      } else {
         byte_ = 0;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setProperty(java.lang.String,
    * java.lang.Object)
    */

   public void setProperty(String key, Object value) {
      // Writes into the inherited new_ store that getProperty reads back from.
      new_.put(key, value);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#toString()
    */

   public String toString() {
      // The folder path with its trailing backslash; compareTo orders by this value.
      return archiveFolder;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#unlockKey(java.lang.String)
    */

   public void unlockKey(String password) throws SystemException, KeyException {
   // do nothing
   }

   public void addAssignedArchiveFolder(DownloadDataIf archiveFolder) {
   // do nothing
   }

   /**
    * Returns a new empty list on every call, and addAssignedArchiveFolder ignores its argument, so
    * nothing added here is kept.
    */
   public ArrayList getAssignedArchiveFolder() {
      return new ArrayList();
   }

   public boolean hasAssignedArchiveFolder() {
      return false;
   }

   public boolean isInspectionkey() {
      return false;
   }

   public void setInspectionkeySettings(boolean tisComapnyKey, boolean authorityKey) {
      // do nothing here
   }

   /**
    * Returns null rather than the empty string that getApplicationDriveName returns, so callers
    * must check for null.
    */
   public String getSDCardDriveName() {
      // do nothing here
      return null;
   }
		   
	   /**
	    * These drive setters change nothing, so the drive fields keep the values the constructor
	    * derived.
	    */
	   public void setApplicationDrive(String applicationDriveLetter, String applicationDrive) {
	      // do nothing here		   
	   }
	
	   public void setDownloadDataDrive(String downloadDataDriveLetter, String downloadDataDrive) {
	      // do nothing here	   
	   }
	
	   public void setDownloadDataSDCardDrive(String sDCardDriveLetter, String sDCardDrive) {
	      // do nothing here	   
	   }
}
