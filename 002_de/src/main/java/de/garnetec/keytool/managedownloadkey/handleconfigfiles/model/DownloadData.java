package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model;

import de.ixsavio.tools.convert.ConvertByteData;
import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.protectkey.ProtectDownloadkey;
import de.garnetec.usb.hid.KeyException;
import de.garnetec.usb.hid.SystemException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Model-Class for downloadkey configuration data
 * @see DownloadDataIf  for detail description
 * 
 */
public class DownloadData extends AbstractDownloadData implements DownloadDataIf, DownloadDataStoreIf,
                                                                  DownloadDataInitIf, Comparable {

    /**
     * 37 bytes: 21 fixed bytes, then 16 placeholders at 21–36 that buildHeader overwrites with the
     * MD5 of the serial number. sendInitCommands also reads the first byte as the frame's flag
     * byte.
     */
    byte[] headerTemplate = {0x01, 0x00, 0x01, // Datenlaenge 1 Byte = 3 Byte
                             0x00, 0x01, 0x10, 0x7C,
                            (byte)0xD4, (byte)0xCD, (byte)0xE6,
                            (byte)0xC7, 0x5F, 0x4B, (byte)0xE8,
                            (byte)0xEB, 0x15, (byte)0xF6, 0x39,
                            0x7F, (byte)0xEA, 0x69,
                            // ab hier Platzhalter fuer 16 Byte MD5Summe
                            0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00
    };

    /**
     * 36 bytes: 4 fixed bytes, the serial-number MD5 at 4–19 and the license bytes at 20–35.
     * buildLicenseCommand fills both, shifted by one for the length prefix.
     */
    byte[] licenseTemplate = {0x01, 0x00, 0x10, // Datenlaenge 16 Byte = 3 Byte
                              0x05,
                              // ab hier Platzhalter fuer 16 Byte MD5Summe
                              0x00, 0x00, 0x00, 0x00,
                              0x00, 0x00, 0x00, 0x00,
                              0x00, 0x00, 0x00, 0x00,
                              0x00, 0x00, 0x00, 0x00,
                              // ab hier Platzhalter fuer 16 Byte Lizenz
                              0x00, 0x00, 0x00, 0x00,
                              0x00, 0x00, 0x00, 0x00,
                              0x00, 0x00, 0x00, 0x00,
                              0x00, 0x00, 0x00, 0x00
    };
    
    private boolean         downloadXmlConsistent = true;

    private boolean         sdCardXmlConsistent = true;

    private boolean         dataChanged           = false;

    private String          serialNumber = "";

    /**
     * Stays null if creation in the constructor failed. Every key method checks for this and falls
     * back to a default.
     */
    private ProtectDownloadkey protectKey;

    /**
     * True until the flags have been read successfully once. After that, the values read from the
     * key are cached for the object's lifetime.
     */
    private boolean         licenseFlagsPending = true;

    /**
     * Defaults to true, so an object whose flags cannot be read still reports a download key II.
     */
    private boolean         downloadKeyII = true;

    private boolean         tisCompactKeyII = false;

    private boolean         inspectionKey   = false;

    private boolean         tisCompactKeyAetr = false;

    private boolean         tisCompactKeyIII = false;

    private boolean         workshopKey       = false;

    private boolean         workshopKeyAetr   = false;
    
    private ArrayList       assignedArchiveFolders = new ArrayList();
    /**
	 * Constructor - get reference to the ProtectKey-Control to use this for all
	 * commands to use protected keys
	 * 
	 */
    public DownloadData(String vinDriveName, String vrnDriveName, String serialNumber) {
        this.vinPrefix = vinDriveName;
        this.vinFileBase = vrnDriveName;
        this.serialNumber = serialNumber;
        try {
            // A failure is only printed. protectKey stays null and the object works without key
            // access.
            this.protectKey = new ProtectDownloadkey(serialNumber, "");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        
        // vinDriveName must be non-null. The identifier becomes the download folder without its
        // trailing separator, e.g. "E:\" gives "E:\Download". With an empty prefix,
        // setApplicationDrive supplies the identifier instead.
        if (this.vinPrefix.length() > 0) {
            this.downloadIdentifierBase = getDownloadFolder();
            this.downloadIdentifierBase = this.downloadIdentifierBase.substring(0,this.downloadIdentifierBase.lastIndexOf(File.separatorChar));
        }

    }

    public void changePassword(String oldPassword, String newPassword) throws SystemException,
                                                                     KeyException, KeyToolException {
        if (this.protectKey != null) {
            this.protectKey.changePassword(oldPassword, newPassword);
        }
    }

    /**
     * Reads all type flags from the key together on first use. On any exception, all flags return
     * to their defaults and licenseFlagsPending stays true, so the next call retries.
     */
    private void loadLicenseFlags() {
        try {
            if (this.licenseFlagsPending && this.protectKey != null) {
                this.downloadKeyII = this.protectKey.isDownloadKeyII();
                this.tisCompactKeyII = this.protectKey.isTISCompactKeyII();
                this.inspectionKey = this.protectKey.isInspectionkey();
                this.tisCompactKeyAetr = this.protectKey.isTISCompactKeyAETR();
                this.tisCompactKeyIII = this.protectKey.isTISCompactKeyIII();
                this.workshopKey = this.protectKey.isWorkshopkey();
                this.workshopKeyAetr = this.protectKey.isWorkshopkeyAETR();
                this.licenseFlagsPending = false;
            }
        } catch (Exception e) {
            this.downloadKeyII = true;
            this.tisCompactKeyII = false;
            this.inspectionKey = false;
            this.tisCompactKeyAetr = false;
            this.tisCompactKeyIII = false;
            this.workshopKey = false;
            this.workshopKeyAetr = false;
            e.printStackTrace();
        }
        // Guarantees that at least one key type is reported. A key that reports none counts as a
        // download key II.
        if (!(this.downloadKeyII || this.tisCompactKeyII || this.inspectionKey || this.tisCompactKeyAetr || this.tisCompactKeyIII || this.workshopKey || this.workshopKeyAetr)) {
            this.downloadKeyII = true;
        }
    }
    
    public void clearPasswordProtection(String password) throws SystemException, 
    								KeyException, KeyToolException, KeyToolException {
        if (this.protectKey != null) {
            this.protectKey.clearPasswordProtection(password);
        }
    }
    
    public int compareTo(Object parm) {
        int retVal = 0;
        retVal = toString().toUpperCase().compareTo(parm.toString().toUpperCase());
        return retVal;
    }

    public void disableProtection() throws SystemException, KeyException, KeyToolException {
        if (this.protectKey != null) {
            this.protectKey.unprotectDownloadKey();
        }

    }

    public void enableProtection(String password) throws SystemException, KeyException, KeyToolException {
        if (this.protectKey != null) {
            this.protectKey.protectDownloadKey(password);
        }
    }

    public boolean equals(Object comp) {
        boolean retVal = false;
        if (comp instanceof DownloadData) {
            DownloadData other = (DownloadData)comp;
            retVal = this.downloadXmlConsistent == other.downloadXmlConsistent && 
            this.dataChanged == other.dataChanged && this.serialNumber.equals(other.serialNumber) &&
            this.licenseFlagsPending == other.licenseFlagsPending && 
            this.downloadKeyII == other.downloadKeyII &&
            this.tisCompactKeyII == other.tisCompactKeyII &&
            this.tisCompactKeyAetr == other.tisCompactKeyAetr &&
            this.tisCompactKeyII == other.tisCompactKeyII &&
            this.downloadKeyII == other.downloadKeyII &&
            this.tisCompactKeyIII == other.tisCompactKeyIII &&
            this.workshopKey == other.workshopKey &&
            this.workshopKeyAetr == other.workshopKeyAetr &&
            this.inspectionKey == other.inspectionKey && this.downloadConfig.equals(other.downloadConfig);
        }
        return retVal;
    }

    public void flashingDownloadKey(boolean enable) throws SystemException, KeyException, KeyToolException {
        if (this.protectKey != null) {
            this.protectKey.setFlashing(enable);
        }
    }

    public String getApplicationDriveName() {
        return this.vinFileBase;
    }
    
    public String getArchiveFolder() {
        // This default path is used when the property is absent. A trailing separator is appended
        // if missing.
        String archiveFolder = capitalize(this.properties.getProperty("keytool.common.archivepath","C:\\Workshopkey\\DownloadArchive\\"));
        if (archiveFolder.lastIndexOf(File.separatorChar) < archiveFolder.length() - 1)
            archiveFolder += File.separatorChar;
        return archiveFolder;
    }


    public CarDownloadConfig getCarDownloadConfig(String vin, String vrn, boolean createIfNotExist) {
        // When no entry matches, a new one is always created. It gets the default config as both
        // its settings and its default, and is registered under the key vin + vrn in vins, vrns
        // and carDownloadConfigs.
        CarDownloadConfig carDownloadConfig =  findCarDownloadConfig(vin, vrn);
        if (carDownloadConfig == null) {
            // Daten für dieses fahrzeug sind noch nicht vorhandnen,
            // es wird eins angelegt => muss der aufrufer der Funktion machen
            carDownloadConfig = new CarDownloadConfig(this.namingConvention);
            carDownloadConfig.setVin(vin);
            carDownloadConfig.setVrn(vrn);
            carDownloadConfig.setConfig(this.downloadConfig);
            carDownloadConfig.setDefaultConfig(this.downloadConfig);
            this.vins.put(vin + vrn, vin);
            this.vrns.put(vin + vrn, vrn);
            this.carDownloadConfigs.add(carDownloadConfig);
        }
        return carDownloadConfig;
    }

    public String getConfigFolder() {
        return this.vinPrefix + "Config" + File.separator;
    }

    /**
     * @return DownloadConfig-Object
     */
    public DownloadConfig getDefaultConfig() {
    	return this.downloadConfig;
    }

    public String getDownloadDataDriveName() {
        return this.vinPrefix;
    }

    public String getSDCardDriveName() {
        return this.identifierPrefix;
    }

    public String getDownloadFolder() {
        return this.vinPrefix + "Download" + File.separator;
    }

    public String getQuarantine() {
    	return this.vinPrefix + "quarantine" + File.separator;
    }

    public String getDownloadXmlString() {
        StringBuffer strBuf = new StringBuffer();
        boolean vdoTraceBufferIsLicensed = false;
        try {
            // The trace buffer data is included only with license (1, 1). Any failure to query the
            // license counts as unlicensed.
            vdoTraceBufferIsLicensed = hasLicense(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strBuf.append("<download version=\"2\" namingconvention=\"" + LANGUAGES[this.namingConvention] + "\">");
        strBuf.append(this.downloadConfig.getXmlString(vdoTraceBufferIsLicensed));
        Iterator it = this.carDownloadConfigs.iterator();
        while (it.hasNext()) {
            CarDownloadConfig downloadConfig = (CarDownloadConfig)it.next();
            // Cars whose configuration equals the default are left out of the XML.
            if (!downloadConfig.isDefaultConfig(this.downloadConfig)) 
                strBuf.append(downloadConfig.getXmlString(vdoTraceBufferIsLicensed));
        }
        strBuf.append("\n</download>");
        return strBuf.toString();
    }

    public String getFirmwareVersion() {
        String retVal = "";
        try {
            // Both a null protectKey and a key failure end here and yield an empty string.
            retVal = this.protectKey.getFirmwareVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public String getProperty(String name,String defaultValue) {
        return this.properties.getProperty(name,defaultValue);
    }

    public String getPropFolder() {
        return this.vinFileBase + "Config" + File.separator;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public boolean hasBothDrivesAvailable() {
        return this.vinFileBase.length() > 0 && this.vinPrefix.length() > 0;
    }

    /**
     * The hash includes mutable flags and dataChanged, so it changes with state. Do not mutate an
     * instance while it sits in a hash-based collection. 1231 and 1237 are the values
     * Boolean.hashCode uses.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + this.serialNumber.hashCode();
        result = PRIME * result + (this.downloadXmlConsistent ? 1231 : 1237);
        result = PRIME * result + (this.dataChanged ? 1231 : 1237);
        result = PRIME * result + (this.licenseFlagsPending ? 1231 : 1237);
        result = PRIME * result + (this.downloadKeyII ? 1231 : 1237);
        result = PRIME * result + (this.tisCompactKeyII ? 1231 : 1237);
        result = PRIME * result + (this.tisCompactKeyAetr ? 1231 : 1237);
        result = PRIME * result + (this.tisCompactKeyIII ? 1231 : 1237);
        result = PRIME * result + (this.inspectionKey ? 1231 : 1237);
        result = PRIME * result + (this.workshopKey ? 1231 : 1237);
        result = PRIME * result + (this.workshopKeyAetr ? 1231 : 1237);
        result = PRIME * result + this.downloadConfig.hashCode();
        return result;
    }

    public boolean hasLicense(int moduleid, int submoduleid) throws SystemException, KeyException, KeyToolException {
        if (this.protectKey != null) {
            return this.protectKey.checkModule(moduleid, submoduleid);
        }
        return false;
    }

    public boolean isArchiveFolder() {
        return false;
    }
    
    public boolean isDownloadConsistent() {
        return this.downloadXmlConsistent;
    }

    public boolean isDownloadKey_II() {
        loadLicenseFlags();
        return this.downloadKeyII;
    }

    public boolean isKeyLocked() {
        boolean retVal = false;
        if (this.protectKey != null) {
            retVal = this.protectKey.isLocked();
        }
        return retVal;
    }

    public boolean isKeyProtected() {
        boolean retVal = false;
        if (this.protectKey != null) {
            retVal = this.protectKey.isProtected();
        }
        return retVal;
    }

    /**
     * True once any property has been loaded or set.
     */
    public boolean isKeyToolsPropAvailable() {
        return this.properties.size() > 0;
    }

    public boolean isTISCompactKey_II() {
        loadLicenseFlags();
        return this.tisCompactKeyII;
    }

    public boolean isInspectionkey() {
        loadLicenseFlags();
        return this.inspectionKey;
    }

    public boolean isTISCompactKey_AETR() {
        loadLicenseFlags();
        return this.tisCompactKeyAetr;
    }
    
    public boolean isTISCompactKey_III() {
        loadLicenseFlags();
        return this.tisCompactKeyIII;
    }
    
    
    public boolean isWorkshopkey() {
        loadLicenseFlags();
        return this.workshopKey;
    }
    
    public boolean isWorkshopkeyAETR() {
        loadLicenseFlags();
        return this.workshopKeyAetr;
    }
   
    
    /**
     * When carConfigOnly is false, the default config is reset first. In either case, every car
     * config then receives the default as both its settings and its default, which discards
     * per-car changes.
     */
    public void resetAllConfigurations(boolean carConfigOnly) {
        Iterator it = this.carDownloadConfigs.iterator();
        if (!carConfigOnly) {
            this.downloadConfig.reset();
            this.downloadConfig.setDefaultConfig(this.downloadConfig);
        }
        while (it.hasNext()) {
            CarDownloadConfig downloadConfig = (CarDownloadConfig)it.next();
            downloadConfig.setConfig(this.downloadConfig);
            downloadConfig.setDefaultConfig(this.downloadConfig);
        }
    }

    public int sendData(byte[] commandData, boolean hexData) throws SystemException, KeyException, KeyToolException, KeyToolException {
        if (this.protectKey != null) {
            return this.protectKey.transferData(commandData, hexData);
        } else {
            // Without key control, the caller gets 2 instead of an exception.
            return 2;
        }
    }

    public void setApplicationDrive(String driveLetter, String vinDriveName) {
        this.vinFileBase = driveLetter;
        this.vrnFileBase = vinDriveName;
        // With no download-data drive, the application drive serves as the identifier.
        if (this.vinPrefix.length() == 0) 
            this.downloadIdentifierBase = this.vinFileBase;
        
    }
    
    public void setDataChanged(boolean datachanged) {
        this.dataChanged = datachanged;
    }

    /**
     * Only the default reference changes; the cars' own settings stay as they are.
     */
    public void setDefaultConfigToCars(DownloadConfig defaultDownloadConfig) {
        this.downloadConfig.setDefaultConfig(defaultDownloadConfig);
        Iterator it = this.carDownloadConfigs.iterator();
        while (it.hasNext()) {
            CarDownloadConfig downloadConfig = (CarDownloadConfig)it.next();
            downloadConfig.setDefaultConfig(defaultDownloadConfig);
        }
    }

    public void setDownloadDataDrive(String downloadDataDrive, String vrnDownloadDataDrive) {
        this.vinPrefix = downloadDataDrive;
        this.vrnPrefix = vrnDownloadDataDrive;
        // Same derivation as in the constructor. With an empty prefix, the previous identifier is
        // kept.
        if (this.vinPrefix.length() > 0) {
            this.downloadIdentifierBase = getDownloadFolder();
            this.downloadIdentifierBase = this.downloadIdentifierBase.substring(0,this.downloadIdentifierBase.lastIndexOf(File.separatorChar));
        }
        
    }
    
    public void setDownloadDataSDCardDrive(String downloadDataSDCardDrive, String vrnDownloadDataSDCardDrive) {
        this.identifierPrefix = downloadDataSDCardDrive;
        this.folderPrefix = vrnDownloadDataSDCardDrive;
    }
    
    public void setDownloadXMLIsConsistent() {
        this.downloadXmlConsistent = true;
    }

    public void setDownloadXMLIsInconsistent() {
        this.downloadXmlConsistent = false;
    }

    /**
     * Case-sensitive exact match. The last matching index wins, and no match leaves 0. A null
     * argument throws if LANGUAGES is non-empty.
     */
    public void setNamingConvention(String nameConv) {
        this.namingConvention = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (nameConv.equals(LANGUAGES[i])) 
                this.namingConvention = i;
        }
    }

    public void setProperty(String name,Object value) {
        this.properties.put(name,value);
        
    }

    /**
     * compareTo sorts on this value, case-insensitively.
     */
    public String toString() {
        return this.vinPrefix + "Download" + File.separator;
    }

    public void unlockKey(String oldPassword) throws SystemException, KeyException, KeyToolException {
        if (this.protectKey != null) {
            this.protectKey.unlockKey(oldPassword);
        }
    }

    public void setDownloadXMLSDCardIsConsistent() {
        this.sdCardXmlConsistent = true;
        
    }

    public void setDownloadXMLSDCardIsInconsistent() {
        this.sdCardXmlConsistent = false;
        
    }

    public boolean isDownloadSDCardConsistent() {
        return this.sdCardXmlConsistent;
    }

    public void addAssignedArchiveFolder(DownloadDataIf archiveFolder) {
        this.assignedArchiveFolders.add(archiveFolder);
        
    }

    /**
     * Returns the live list, so changes made by callers affect this object.
     */
    public ArrayList getAssignedArchiveFolder() {
        return this.assignedArchiveFolders;
    }

    public boolean hasAssignedArchiveFolder() {
        return this.assignedArchiveFolders.size() > 0;
    }

    public void setInspectionkeySettings(boolean isCompanyKey, boolean isAuthorityKey) {}

	/**
	 * Sends one header frame and two license frames to the key. Each frame is laid out as
	 * [length][flag][payload], where length counts the flag plus the payload.
	 */
	private void sendInitCommands(boolean inspectionkeyAdd) throws Exception {
		  ByteArrayOutputStream commandData = (new ByteArrayOutputStream());
		  String serialNumber = this.getSerialNumber();		  
		  int cmdCnt = 0;
		  
		  try {			
			  // Header:
			  commandData.write(buildHeader(serialNumber, 1));
			  cmdCnt = cmdCnt + 1;
			  
			  // Diagnose III-Key:
			  commandData.write(buildLicenseCommand(serialNumber , "110000005200000000FFFFFFFFFFFFFFFF"));
			  cmdCnt = cmdCnt + 1;
			  // Inspectionkey Add-on:
			  if (inspectionkeyAdd) { // Inspectionkey with Companykey
				  // Inspectionkey Add-on Companykey:
				  commandData.write(buildLicenseCommand(serialNumber, "140000002000000000FFFFFFFFFFFFFFFF"));
			  } else { // Inspectionkey with Authoriaty Key
				  // Inspectionkey Add-on Authoriaty Key:
				  commandData.write(buildLicenseCommand(serialNumber, "140000006000000000FFFFFFFFFFFFFFFF"));
			  }
			  // cmdCnt must equal the number of frames written. An empty array from
			  // buildLicenseCommand would shift the parsing below.
			  cmdCnt = cmdCnt + 1;
			  
			  int actPos = 0;			  
			  byte[] hidCommands = commandData.toByteArray();
			  byte[] hidCommand;
			  boolean crypted = false;
			  for (int i = 0; i < cmdCnt; i++) {
				  // The length is read as a signed byte, so frames must stay below 128 bytes.
				  // Example: the header length 37 gives a 36-byte payload, and the next frame
				  // starts at offset 38.
				  hidCommand = new byte[hidCommands[actPos]-1];
				  // The first template byte decides the second argument passed to sendData.
				  crypted = (hidCommands[actPos +1] == 0x01);
				  System.arraycopy(hidCommands, actPos + 2, hidCommand, 0, hidCommand.length);
				  this.sendData(hidCommand, crypted);
				  actPos = actPos + hidCommand.length + 2;
			  }

		  } catch (Exception ex) {
			  // Frames already sent are not undone before the exception propagates.
			  ex.printStackTrace();
			  throw ex;
		  }		  
	  }

	private byte[] buildHeader(String serialNumber, int level) throws SystemException {
		byte[] retVal;
		int headLen = this.headerTemplate.length;
		retVal = new byte[headLen + 1];
		System.arraycopy(this.headerTemplate, 0, retVal, 1, headLen);
		// The prefix counts only the template bytes: 37.
		retVal[0] = (byte)(retVal.length - 1);
		// The MD5 goes to 22–37, which are template positions 21–36 after the one-byte shift.
		System.arraycopy(md5Sum(serialNumber.getBytes()), 0, retVal, 22, 16);
		return retVal;
	}
	
	public byte[] md5Sum(byte[] text) throws SystemException{
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return digest.digest(text);
		} catch(NoSuchAlgorithmException ex){			
			// A modal dialog is shown before throwing, so this path needs an environment where
			// Swing can display one.
			JOptionPane.showMessageDialog(null,"Could not calcualte MD5 data","Missing crypto algortihm provider", JOptionPane.ERROR_MESSAGE);
			throw new SystemException(17, "no md5 algorithm available");
		}
	}

	private byte[] buildLicenseCommand(String serialNumber, String text) throws SystemException {		
		// Null or empty text yields an empty array, not a frame.
		if (text == null || text.length() == 0)
			return new byte[0];
		
		String license = "";
		// Whitespace is stripped, so the hex may be written in groups.
		for (int i =0; i<text.length(); i++) {
			if(!Character.isWhitespace(text.charAt(i))) {
				license += text.charAt(i);
			}
		}
		byte[] byteLicense = ConvertByteData.convertHexStringToByteArray(license);
		byte[] retVal = new byte[this.licenseTemplate.length + 1];
		// The prefix counts only the template bytes: 36.
		retVal[0] = (byte)(retVal.length -1);
		System.arraycopy(licenseTemplate, 0, retVal, 1, licenseTemplate.length);
		System.arraycopy(md5Sum(serialNumber.getBytes()), 0, retVal, 5, 16);
		// Exactly 16 license bytes are copied. The converted hex must yield at least 16 bytes, or
		// arraycopy throws.
		System.arraycopy(byteLicense, 0, retVal, 21, 16);
		return retVal;
	}

	
	public String getCalibrationReportFolder() {
		return this.vinPrefix + "Reports" + File.separator;
	}
}
