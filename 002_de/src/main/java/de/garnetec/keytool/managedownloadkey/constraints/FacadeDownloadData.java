/*
 * Wraps a download store and hides equipment types 1 and 6 beyond configured limits, forwarding
 * most other calls to one of three delegates. Each vehicle entry sits both in a sorted set, whose
 * iteration order decides which entries get the limited slots, and in a table keyed by vin + vrn.
 * The vin, vrn and equipment-type tables hold only the entries found visible. Whenever a download
 * reports a new oldest time, a vehicle is deleted or a download entry is created, makeVisible
 * walks the sorted set and rebuilds those tables. Query methods then filter the delegate's results
 * through isVehicleVisible or isEquipmentDownloadVisible, unless an all flag asks for everything.
 */
package de.garnetec.keytool.managedownloadkey.constraints;

import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.managedownloadkey.InformNewFilesIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadcert.DownloadCertData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.NewDownloadInformerIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.usb.hid.KeyException;
import de.garnetec.usb.hid.SystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facade over the download data that is informed about new downloads of person cards or vehicles.
 * From these values and the limit values, the visibility of the vehicles is decided.
 */
public class FacadeDownloadData implements DownloadDataIf, DownloadDataInitIf, DownloadDataStoreIf, Comparable, NewDownloadInformerIf {
	/**
	 * Class name used as the logger name and as the source name in every entering and exiting
	 * trace of this class.
	 */
	private static final String CLASS_NAME = FacadeDownloadData.class.getName();

	/** Common logger. */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/** The delegatee. */
	DownloadDataIf downloadData;
	
	/** The delegatee. */
	DownloadDataInitIf downloadDataInit;
	
	/** The delegatee. */
	DownloadDataStoreIf downloadDataStore;
		
	
	/**
	 * Number of type 1 entries that may take a slot in makeVisible. It starts at zero, so until
	 * informNewConstraints raises it, only type 1 entries matched to an already visible VIN are
	 * shown.
	 */
	volatile long driverLimit = 0;
	/**
	 * Number of type 6 entries makeVisible marks visible, counted in the sorted set's iteration
	 * order. While it is zero, every type 6 entry is hidden.
	 */
	volatile long vehicleLimit = 0;
    
    /** Equipment types of the visible vehicles, keyed by vin + vrn + equipment type. */
    private Hashtable eqtTypes = new Hashtable();	
       
	/** Set of VehicleEntry. */
	TreeSet vehicleEntries = new TreeSet();
	
	/** Vehicle entries keyed by vin + vrn. */
	Hashtable vehicleEntryMap = new Hashtable();

    /** list of vin numbers. */
    Hashtable vinMap = new Hashtable();
    
    /** list of vrn numbers. */
    Hashtable vrnMap = new Hashtable();
	
	/**
	 * Stores the three delegates the rest of the class forwards to. No vehicle entries exist until
	 * downloads are added, or reported through newOldestDownloadTime.
	 */
	public FacadeDownloadData(DownloadDataIf downloadData, DownloadDataInitIf downloadDataInitIf, DownloadDataStoreIf downloadDataStoreIf,
							  InformNewFilesIf informNewFilesIf) {
		this.downloadData = downloadData;
		this.downloadDataInit = downloadDataInitIf;
		this.downloadDataStore = downloadDataStoreIf;
	}
	
	@Override
	public void addAssignedArchiveFolder(DownloadDataIf archiveFolder) {
		// Initialisation calls such as this go to the init delegate, not to downloadData.
		downloadDataInit.addAssignedArchiveFolder(archiveFolder);
	}

	@Override
	public EquipmentDownload addEquipmentDownload(String vin, String vrn, int equipmentType) {
		// The delegate creates or returns the download, and the facade then subscribes to it.
		// Later oldest-time changes come back through newOldestDownloadTime and trigger a
		// visibility pass.
		EquipmentDownload equipmentDownload = downloadData.addEquipmentDownload(vin, vrn, equipmentType);
		// register to be informed about the oldest download time

	    equipmentDownload.addNewDownloadInformer(this);
	    
        // check if this vin and vrn are already known
        VehicleEntry vehicleEntry = new VehicleEntry(vin, vrn, equipmentType);
        // An existing table entry is replaced only when its equipment type is 10; any other
        // existing entry stays mapped, though the new entry is still offered to the sorted set
        // below. No visibility pass runs here, so the new entry keeps its initial visibility until
        // the next makeVisible.
        VehicleEntry tempEntry = (VehicleEntry) vehicleEntryMap.get(vin +vrn);
        if (tempEntry != null) {
            if (tempEntry.getEquipmentType() == 10) {
                vehicleEntryMap.put(vin +vrn, vehicleEntry);
            }
        } else {
            vehicleEntryMap.put(vin +vrn, vehicleEntry);
        }

        vehicleEntries.add(vehicleEntry);

		return equipmentDownload;
	}

	@Override
	public void changePassword(String password, String newPassword) throws SystemException, KeyException, KeyToolException,
			KeyToolException {
		downloadData.changePassword(password, newPassword);
	}

	@Override
	public void clearInspections() {
		downloadData.clearInspections();
	}

	@Override
	public void clearPasswordProtection(String serialNumber) throws SystemException, KeyException, KeyToolException {
		downloadData.clearPasswordProtection(serialNumber);
	}

	@Override
	public void createInspection(long utcInspectionDate) {
		downloadData.createInspection(utcInspectionDate);	
	}

	@Override
	public void deleteVehicle(String vin, String vrn, int typeOfDeletion) throws KeyToolException {
		// Removes the vin + vrn entry whatever typeOfDeletion is, then drops the vin + vrn +
		// typeOfDeletion key from the three visible tables. makeVisible clears and refills those
		// tables right after, so a freed slot can go to an entry that was hidden. Example: with
		// vehicleLimit 2 and three type 6 entries, deleting a visible one lets the next one in set
		// order become visible.
		downloadData.deleteVehicle(vin, vrn, typeOfDeletion);
		// delete the entry
		VehicleEntry vehicleEntry = (VehicleEntry) vehicleEntryMap.remove(vin +vrn);
		if (vehicleEntry != null) {
			vehicleEntries.remove(vehicleEntry);
		}
		Integer index = (Integer) eqtTypes.remove(vin + vrn + typeOfDeletion);
		String dummy = (String) vinMap.remove(vin + vrn + typeOfDeletion);
		dummy = (String) vrnMap.remove(vin + vrn + typeOfDeletion);
		// renew the visibilities
		makeVisible();
	}

	@Override
	public void deleteVehicle(String vin, String vrn) throws KeyToolException {
		// The delegate deletes first. The local entry is then dropped and visibility recomputed.
		downloadData.deleteVehicle(vin, vrn);
		// This overload leaves the three visible tables to makeVisible, which rebuilds them from
		// scratch.
		VehicleEntry vehicleEntry = (VehicleEntry) vehicleEntryMap.remove(vin + vrn);
		if (vehicleEntry != null) {
			vehicleEntries.remove(vehicleEntry);
		}
		makeVisible();
	}

	@Override
	public void disableProtection() throws SystemException, KeyException, KeyToolException,
			KeyToolException {
		downloadData.disableProtection();
	}

	@Override
	public void enableProtection(String password) throws SystemException, KeyException, KeyToolException,
			KeyToolException {
		downloadData.enableProtection(password);
	}

	@Override
	public void flashingDownloadKey(boolean enableFlashing) throws SystemException, KeyException, KeyToolException,
			KeyToolException {
		downloadData.flashingDownloadKey(enableFlashing);
	}

	@Override
	public Collection getAllEquipmentDownloads() {
		// Builds a new TreeSet, so the result follows the downloads' natural ordering rather than
		// the delegate's order. Downloads of types other than 1 and 6 pass whenever they are
		// non-null.
		Iterator it = downloadData.getAllEquipmentDownloads().iterator();
		String key = "";
		TreeSet retVal = new TreeSet();
		while (it.hasNext()) {
			EquipmentDownload eqDownload = (EquipmentDownload) it.next();
			if (isEquipmentDownloadVisible(eqDownload)) {
				retVal.add(eqDownload);
			}
		}
		return retVal;
	}

	@Override
	public Collection getAllInspectedDevices(long utcInspectionDate) {
		// Card downloads are looked up with last name and first name in the vin and vrn places. An
		// inspected object whose key has no vehicle entry is left out.
		Iterator it = downloadData.getAllInspectedDevices(utcInspectionDate).iterator();
		TreeSet retVal = new TreeSet();
		while (it.hasNext()) {
			InspectedObject inspectedObject = (InspectedObject) it.next();
			String vin = "";
			String vrn = "";
			
			if (inspectedObject.isCardDownload()) {
				vin = inspectedObject.getLastName();
				vrn = inspectedObject.getFirstName();
			} else {
				vin = inspectedObject.getVin();
				vrn = inspectedObject.getVrn();
			}
			if (isVehicleVisible(vin, vrn)) {


                retVal.add(inspectedObject);
			}
		}
		return retVal;	
	}

	@Override
	public Collection getAllInspectionDates(boolean ascending) {
		return downloadData.getAllInspectionDates(ascending);
	}

	@Override
	public String getApplicationDriveName() {
		return downloadData.getApplicationDriveName();
	}

	@Override
	public String getArchiveFolder() {
		return downloadData.getArchiveFolder();
	}

	@Override
	public ArrayList getAssignedArchiveFolder() {
		return downloadData.getAssignedArchiveFolder();
	}

	@Override
	public CarDownloadConfig getCarDownloadConfig(String vin, String vrn, boolean all) {
		
		// A hidden vehicle yields null unless all is set. Past this check the delegate is always
		// asked with all true, since visibility has already been decided here.
		if (!isVehicleVisible(vin, vrn) && !all) {
			return null;
		}
			
		return downloadData.getCarDownloadConfig(vin,  vrn, true);
	}

	@Override
	public String getConfigFolder() {
		return downloadData.getConfigFolder();
	}

	@Override
	public DownloadConfig getDefaultConfig() {
		return downloadData.getDefaultConfig();
	}

	@Override
	public String getDownloadDataDriveName() {
		return downloadData.getDownloadDataDriveName();
	}

	/**
	 * Gives direct access to the unfiltered delegate, so callers using it bypass every visibility
	 * rule of this class.
	 */
	public DownloadDataIf getDownloadDataIf() {
		return downloadData;
	}
	
	public DownloadDataInitIf getDownloadDataInitIf() {
		return downloadDataInit;
	}

	public DownloadDataStoreIf getDownloadDataStoreIf() {
		return downloadDataStore;
	}

	@Override
	public String getDownloadFolder() {
		return downloadData.getDownloadFolder();
	}

	@Override
	public String getDownloadIdentifier() {
		return downloadData.getDownloadIdentifier();
	}

	@Override
	public String getDownloadXmlString() {
		// XML strings, including the stored and certificate XML and the property folder, come from
		// the store delegate; the inspected XML string comes from downloadData.
		return downloadDataStore.getDownloadXmlString();
	}

    @Override
    public String getDownloadCertXmlString() {
        return downloadDataStore.getDownloadCertXmlString();
    }

    /**
	 * @param all true if equipment types should all be delivered.
	 * @return hashtable of equipment types, keyed by vin + vrn + equipment type.
	 */
	@Override
	public Hashtable getEqtType(boolean all) {
		// With all false, the facade's own table is returned, not a copy. makeVisible clears and
		// refills it in place, so a caller holding it sees later changes.
		if (all) {
			return downloadData.getEqtType(true);
		}
		return eqtTypes;
	}

	@Override
	public EquipmentDownload getEquipmentDownload(String fileName) {
		LOGGER.entering(CLASS_NAME, "--->getEquipmentDownload", fileName);
		// Unlike the other lookups, this one still returns a hidden download; the hidden state is
		// only logged at FINE level.
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
		if (eqDownload != null) {
			if (!isEquipmentDownloadVisible(eqDownload)) {
				LOGGER.log(Level.FINE, "Download is not visible!: " + toString() + "\t" + fileName);
			}
		}
		LOGGER.exiting(CLASS_NAME, "<---getEquipmentDownload", eqDownload);
		return eqDownload;
	}

	@Override
	public ArrayList getEquipmentDownload(String vin, String vrn) {
		// Keeps only the visible downloads of this vin + vrn, in the delegate's order. An empty
		// list from the delegate gives an empty list.
		ArrayList eqDownloads = downloadData.getEquipmentDownload(vin,vrn);
		
		ArrayList retVal = new ArrayList();
		for (int i = 0; i < eqDownloads.size(); i++) {
			EquipmentDownload eqDownload = (EquipmentDownload) eqDownloads.get(i);
			if (isEquipmentDownloadVisible(eqDownload)) {
				retVal.add(eqDownload);
			}
		}

		return retVal;
	}

	@Override
	public ArrayList getPartialEquipmentDownload(String vin, String vrn) {
		// Same filter as getEquipmentDownload(vin, vrn), applied to the delegate's partial
		// downloads.
		ArrayList eqDownloads = downloadData.getPartialEquipmentDownload(vin, vrn);
		ArrayList retVal = new ArrayList();
		for (int i = 0; i < eqDownloads.size(); i++) {
			if (isEquipmentDownloadVisible((EquipmentDownload) eqDownloads.get(i))) {
				retVal.add(eqDownloads.get(i));
			}
		}
		return retVal;
	}

	@Override
	public EquipmentDownload getEquipmentDownload(String vin, String vrn, int equipmentType) {
		// A null from the delegate also ends as null, since isEquipmentDownloadVisible treats null
		// as hidden.
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
		if (!isEquipmentDownloadVisible(eqDownload)) {
			eqDownload = null;
		}
		
		return eqDownload;
	}

	/**
	 * Return the EquipmentDownloads of the given type; for types 1 and 6 only the visible ones.
	 * 
	 * @param equipmentType the equipment type that is needed
	 * @return Collection of EquipmentDownload
	 */
	@Override
	public Collection getEquipmentDownloadByType(int equipmentType) {
		// Only types 1 and 6 are filtered, because isEquipmentDownloadVisible passes every other
		// non-null download. For other types the delegate's collection is returned as is.
		Collection eqDownloads = downloadData.getEquipmentDownloadByType(equipmentType);
		if ((equipmentType == 1) || (equipmentType == 6)) {
			Iterator it = eqDownloads.iterator();
			TreeSet retVal = new TreeSet();			
			while (it.hasNext()) {
				EquipmentDownload eqDownload = (EquipmentDownload) it.next();
				if (isEquipmentDownloadVisible(eqDownload)) {
					retVal.add(eqDownload);
				}
			}
			return retVal;
		}

		return eqDownloads;
	}

	@Override
	public Collection getEquipmentDownloadTypes() {
		// Each equipment type of a visible download is put as both key and value of a Hashtable,
		// so repeats collapse. The returned values() view has no defined order.
		Iterator it = downloadData.getAllEquipmentDownloads().iterator();
		Hashtable equipmentDownlods = new Hashtable();
		while (it.hasNext()) {
			EquipmentDownload equipmentDownload = (EquipmentDownload) it.next();
			if (isEquipmentDownloadVisible(equipmentDownload)) {
				Iterator itEquipmentType = equipmentDownload.getAllEquipmentTypes().iterator();
				while (itEquipmentType.hasNext()) {
					Integer dummy = (Integer) itEquipmentType.next();
					equipmentDownlods.put(dummy, dummy);
				}
			}
		}
		return equipmentDownlods.values();
	}

	@Override
	public String getFirmwareVersion() {
		return downloadData.getFirmwareVersion();
	}

	@Override
	public InspectedObject getInspectedObjectByFilename(String fileName) throws KeyToolException {
		InspectedObject retVal = null;
		
		// Like getAllInspectedDevices, card downloads are checked under last and first name. null
		// is returned when that vehicle entry is missing or hidden.
		InspectedObject inspectedObject = downloadData.getInspectedObjectByFilename(fileName);
		String vin = "";
		String vrn = "";
		
		if (inspectedObject.isCardDownload()) {
			vin = inspectedObject.getLastName();
			vrn = inspectedObject.getFirstName();
		} else {
			vin = inspectedObject.getVin();
			vrn = inspectedObject.getVrn();
		}
		if (isVehicleVisible(vin, vrn)) {
			retVal = inspectedObject;
		}
		
		return retVal;
	}

	@Override
	public String getInspectedXmlString() {
		return downloadData.getInspectedXmlString();
	}

	@Override
	public Hashtable getInspectionProfiles() {
		return downloadData.getInspectionProfiles();
	}

	@Override
	public Hashtable getKnownInspectedFiles() {
		return downloadData.getKnownInspectedFiles();
	}
	
	@Override
	public int getNamingConvention() {
		return downloadData.getNamingConvention();
	}

	@Override
	public long getOverallInspectionDate(String fileName) {
		return downloadData.getOverallInspectionDate(fileName);
	}
	
	@Override
	public Properties getProperties() {
		return downloadData.getProperties();
	}

	@Override
	public Properties getWorkshopDataProperties() {
		return downloadData.getWorkshopDataProperties();
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		return downloadData.getProperty(key, defaultValue);
	}

	@Override
	public String getPropFolder() {
		return downloadDataStore.getPropFolder();
	}

	@Override
	public String getQuarantine() {
		return downloadData.getQuarantine();
	}

	@Override
	public String getSDCardDriveName() {
		// The SD card drive name is read from the init delegate, which also receives the drive
		// settings below.
		return downloadDataInit.getSDCardDriveName();
	}

	@Override
	public String getSerialNumber() {
		return downloadData.getSerialNumber();
	}

	@Override
	public String getStoredXmlString() {
		return downloadDataStore.getStoredXmlString();
	}

	@Override
	public String getValue(String propName) {
		return downloadData.getValue(propName);
	}

	@Override
	public Hashtable getVin(boolean all) {
		// With all false, returns the facade's visible-VIN table. Its keys are vin + vrn +
		// equipment type, not the VIN, and each makeVisible refills it.
		if (all) {
			return downloadData.getVin(all);
		}
		return vinMap;
	}

	@Override
	public String getVin(String fileName, boolean all) {
		// With all false, a hidden or unknown file yields an empty string; with all set, the
		// download is read without a check.
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
		
		String retVal ="";
		if ((!all) && !isEquipmentDownloadVisible(eqDownload)) {
			retVal = "";
		} else {
			retVal = eqDownload.getVin();
		}
		return retVal;
	}

	@Override
	public Enumeration getVinVrnKeys(boolean all) {
		// Keys of the visible table have the form vin + vrn + equipment type; for example VIN "X",
		// VRN "Y" and type 6 give "XY6".
		if (all) {
			return downloadData.getVinVrnKeys(all);
		}

		return vinMap.keys();
	}

	@Override
	public Hashtable getVrn(boolean all) {
		if (all) {
			return downloadData.getVrn(all);
		}
		return vrnMap;
	}

	@Override
	public String getVrn(String fileName, boolean all) {
		// Same rule as getVin(fileName, all), returning the VRN instead.
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
		
		String retVal ="";
		if ((!all) && !isEquipmentDownloadVisible(eqDownload)) {
			retVal = "";
		} else {
			retVal = eqDownload.getVrn();
		}
		return retVal;
	}

	@Override
	public boolean hasAssignedArchiveFolder() {
		return downloadData.hasAssignedArchiveFolder();
	}

	@Override
	public boolean hasBothDrivesAvailable() {
		return downloadData.hasBothDrivesAvailable();
	}

	@Override
	public boolean hasBreaches(long utcInspectionDate) {
		return downloadData.hasBreaches(utcInspectionDate);
	}

	@Override
	public boolean hasCardDownload(String vin, String vrn) {
		return downloadData.hasCardDownload(vin,  vrn);
	}

	@Override
	public boolean hasCardDownload(String vin, String vrn, int equipmentType) {
		return downloadData.hasCardDownload(vin, vrn, equipmentType);
	}

	@Override
	public boolean hasLicense(int moduleId, int subModuleId) throws SystemException, KeyException, KeyToolException {
		return downloadData.hasLicense(moduleId, subModuleId);
	}

	@Override
	public boolean hasMassmemoryDownload(String vin, String vrn) {
		return downloadData.hasMassmemoryDownload(vin,  vrn);
	}

	@Override
	public boolean hasSVASpecificDownload(String vin, String vrn) {
		return downloadData.hasSVASpecificDownload(vin, vrn);
	}

	/**
	 * set the new constraints limits.
	 * @param driverLimitation
	 * @param vehicleLimitation
	 */
	public void informNewConstraints(long driverLimitation, long vehicleLimitation) {
		// Only stores the limits; no visibility pass runs here. They take effect at the next
		// makeVisible, triggered by a new oldest download time, a deletion or createDownloadEntry.
		this.driverLimit = driverLimitation;
		this.vehicleLimit = vehicleLimitation;	

		
	}

	@Override
	public boolean isArchiveFolder() {
		return downloadData.isArchiveFolder();
	}

	@Override
	public boolean isCarDownloadConfigExisting(String vin, String vrn, boolean all) {
		
		// The visibility check is skipped when all is set, and all is passed on so the delegate
		// applies its own handling of it.
		if (!all && !isVehicleVisible(vin, vrn)) {
			return false;
		}		
		return downloadData.isCarDownloadConfigExisting(vin, vrn, all);
	}

	@Override
	public boolean isDownloadKey_II() {
		return downloadData.isDownloadKey_II();
	}

	@Override
	public boolean isEquipmentDownloadExisting(String vin, String vrn, int equipmentType) {
		return downloadData.isEquipmentDownloadExisting(vin, vrn, equipmentType);
	}

	/**
	 * An existing equipment download is visible; a driver's or vehicle's one only while its vehicle entry is.
	 * @param eqDownload
	 * @return false if eqDownload is null or its vehicle entry is hidden, else true
	 */
	private boolean isEquipmentDownloadVisible(EquipmentDownload eqDownload) {
		// The limits act on vehicle entries; a driver's or vehicle's download follows its entry,
		// every other download only has to exist.
		LOGGER.entering(CLASS_NAME, "-->isEquipmentDownloadVisible", eqDownload);
		if (eqDownload == null) {
			LOGGER.exiting(CLASS_NAME, "<--isEquipmentDownloadVisible", Boolean.valueOf(false));
			return false;
		} else if (eqDownload.getEquipmentType() == 1 || eqDownload.getEquipmentType() == 6) {
			// only drivers and vehicles are limited
			return isVehicleVisible(eqDownload.getVin(), eqDownload.getVrn());
		}
		return true;
	}

	@Override
	public boolean isFileNameKnown(String fileName) {
		return downloadData.isFileNameKnown(fileName);
	}

	@Override
	public boolean isInspectedObjectKnown(String fileName) {
		return downloadData.isInspectedObjectKnown(fileName);
	}

	@Override
	public boolean isInspectionkey() {
		return downloadData.isInspectionkey();
	}

	@Override
	public boolean isWorkshopkey() {
		return downloadData.isWorkshopkey();
	}

	@Override
	public boolean isWorkshopkeyAETR() {
		return downloadData.isWorkshopkeyAETR();
	}

	@Override
	public boolean isKeyLocked() {
		return downloadData.isKeyLocked();
	}

	@Override
	public boolean isKeyProtected() {
		return downloadData.isKeyProtected();
	}

	@Override
	public boolean isSDCard() {
		return downloadData.isSDCard();
	}

	@Override
	public boolean isTISCompactKey_AETR() {
		return downloadData.isTISCompactKey_AETR();
	}

	@Override
	public boolean isTISCompactKey_II() {
		return downloadData.isTISCompactKey_II();
	}

	@Override
	public boolean isTISCompactKey_III() {
		return downloadData.isTISCompactKey_III();
	}

	/**
	 * @param vin
	 * @param vrn
	 * @return true if the vehicle's entry is visible under the limits.
	 */
	private synchronized boolean isVehicleVisible(String vin, String vrn) {
		// Looks up by vin + vrn only, so every equipment type of a vehicle shares one entry's
		// visibility, and an unknown pair counts as hidden. Being synchronized, it waits while
		// makeVisible is rewriting the flags.
		VehicleEntry vehicleEntry = (VehicleEntry) vehicleEntryMap.get(vin + vrn);
		return vehicleEntry != null && vehicleEntry.isVisible();
	}

	@Override
	public void putInspectedDevice(long utcInspectionDate, InspectedObject inspectedDevice) {
		downloadData.putInspectedDevice(utcInspectionDate, inspectedDevice);

	}

	@Override
	public void removeInspectionFile(String fileName) {
		downloadData.removeInspectionFile(fileName);
		
	}

	@Override
	public void resetAllConfigurations(boolean resetOnlyCarConfig) {
		downloadData.resetAllConfigurations(resetOnlyCarConfig);
	}

	@Override
	public int sendData(byte[] data, boolean crypted) throws SystemException, KeyException, KeyToolException {
		return downloadData.sendData(data, crypted);
	}

	@Override
	public void setApplicationDrive(String driveLetter, String driveName) {
		downloadDataInit.setApplicationDrive(driveLetter, driveName);
	}

	@Override
	public void setDataChanged(boolean dataHasChanged) {
		downloadData.setDataChanged(dataHasChanged);
		
	}

	@Override
	public void setDefaultConfigToCars(DownloadConfig defaultConfig) {
		downloadData.setDefaultConfigToCars(defaultConfig);	
		
	}

	@Override
	public void setDownloadDataDrive(String driveLetter, String driveName) {
		downloadDataInit.setDownloadDataDrive(driveLetter, driveName);
		
	}

	@Override
	public void setDownloadDataSDCardDrive(String driveLetter, String driveName) {
		downloadDataInit.setDownloadDataSDCardDrive(driveLetter, driveName);
	}

	@Override
	public void setInspectionProfiles(Hashtable values) {
		downloadData.setInspectionProfiles(values);
	}

	@Override
	public void setInspectionkeySettings(boolean isCompanyKey, boolean isAuthorityKey) {
		downloadData.setInspectionkeySettings(isCompanyKey, isAuthorityKey);
	}

	@Override
	public void setNamingConvention(int namingConventionId) {
		downloadData.setNamingConvention(namingConventionId);
	}

	@Override
	public void setNamingConvention(int namingConventionId, boolean initialSetting) {
		downloadData.setNamingConvention(namingConventionId, initialSetting);
	}

	@Override
	public void setNamingConvention(String namingConvention) {
		downloadData.setNamingConvention(namingConvention);
	}

	@Override
	public void setProperties(Properties prop) {
		downloadData.setProperties(prop);
	}

	@Override
	public void setWorkshopProperties(Properties prop) {
		downloadData.setWorkshopProperties(prop);	
	}

	@Override
	public void setProperty(String key, Object value) {
		downloadData.setProperty(key, value);
	}

	@Override
	public String toString() {
		// Delegates to downloadData, so log lines that print this facade show the delegate's text.
		return downloadData.toString();
	}

	@Override
	public void unlockKey(String password) throws SystemException, KeyException, KeyToolException,
			KeyToolException {
		downloadData.unlockKey(password);
	}

	/**
	 * Registers the vehicle if unknown and stores its oldest download time.
	 */
	@Override
	public void newOldestDownloadTime(EquipmentDownload equipmentDownload, long utcDownloadTime) {
    	// Called back by each download the facade subscribed to, and directly by
    	// createDownloadEntry. An unknown vin + vrn first gets a new entry of the download's
    	// equipment type, so setOldestDownloadTime finds one.
    	String vin = equipmentDownload.getVin();
    	String vrn = equipmentDownload.getVrn();
    	int eqType = equipmentDownload.getEquipmentType();
    	
        if (vehicleEntryMap.get(vin +vrn) == null) {
    		VehicleEntry vehicleEntry = new VehicleEntry(vin, vrn, eqType);
    		vehicleEntryMap.put(vin + vrn, vehicleEntry);
    		vehicleEntries.add(vehicleEntry);

        }
        setOldestDownloadTime(equipmentDownload.getVin(), equipmentDownload.getVrn(), utcDownloadTime);
	}

	private synchronized void setOldestDownloadTime(String vin, String vrn, long utcDownloadTime) {
		// Expects an entry for vin + vrn, as newOldestDownloadTime ensures. The entry is removed,
		// changed and re-added so the sorted set can place it by its new date, and every date
		// change triggers a full visibility pass.
		VehicleEntry vehicleEntry = ((VehicleEntry) vehicleEntryMap.get(vin+ vrn));
		// out of the sorted set while its date changes
		vehicleEntries.remove(vehicleEntry);
		vehicleEntry.setOldestDownloadDate(utcDownloadTime);	
		vehicleEntries.add(vehicleEntry);
		// renew the visibilities
		makeVisible();
		
	}
	
	
    /**
     * Recomputes the visibility of the vehicle entries from the driver and vehicle limits.
     */
    private synchronized void makeVisible() {
    	LOGGER.entering(CLASS_NAME, "-->makeVisible");
    	// File names of each download whose vehicle entry turns from hidden to visible in this
    	// pass.
    	ArrayList newVisibleFiles = new ArrayList();
    	
        Iterator it = vehicleEntries.iterator();

        // i counts every type 6 entry seen, and j counts type 1 entries that took a slot. Both
        // restart at zero each pass.
        int i = 0;
        int j = 0;

        String key = "";
        boolean prevVisible = false;

        // The visible tables are rebuilt from scratch, so an entry no longer in the sorted set
        // disappears from them.
        vinMap.clear();
        vrnMap.clear();
        eqtTypes.clear();

        while (it.hasNext()) {
        	VehicleEntry vehicleEntry = (VehicleEntry) it.next();
        	// The table key adds the equipment type to vin + vrn, so one vehicle can appear once
        	// per type.
        	key = vehicleEntry.getVin() + vehicleEntry.getVrn() + vehicleEntry.getEquipmentType();
        	prevVisible = vehicleEntry.isVisible();

        	// calculate here whether the element could be visible
        	if (vehicleEntry.getEquipmentType() == 6) {
        		// Every type 6 entry uses a slot, shown or not. With vehicleLimit 2, the first two
        		// in set order are shown (i = 0, 1) and the third (i = 2) is hidden.
        		vehicleEntry.setVisible((i < vehicleLimit));
        		i++;
        	} else if (vehicleEntry.getEquipmentType() == 1) {
        		// a driver whose first 14 characters start a VIN already visible takes no slot
        		String shortVin = vehicleEntry.getVin();
        		// Only the first 14 characters are compared, and a shorter VIN is used whole; for
        		// example "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJKLMN".
        		if (shortVin.length() > 14) {
        			shortVin = shortVin.substring(0, 14);
        		}
        		boolean anyway = false;
        		// vinMap holds only entries found visible earlier in this same pass. So a type 1
        		// entry can only match a visible entry that comes before it in set order.
        		for (Iterator itVin = vinMap.values().iterator(); itVin.hasNext() && !anyway;) {
        			anyway = ((String) itVin.next()).startsWith(shortVin);
        		}
        		// A matched entry is visible without using a slot. An unmatched one is visible
        		// only while j is below driverLimit, and it counts either way. With driverLimit 1,
        		// the first unmatched entry is shown (j goes 0 to 1) and the next one is hidden.
        		vehicleEntry.setVisible(anyway || j < driverLimit);
        		if (!anyway) {
        			j++;
        		}
        	} else {
        		// Every other equipment type is visible and uses no slot.
        		vehicleEntry.setVisible(true);
        	}

        	if (vehicleEntry.isVisible()) {
        		LOGGER.log(Level.FINE, vehicleEntry.toString());
        		vinMap.put(key, vehicleEntry.getVin());
        		vrnMap.put(key, vehicleEntry.getVrn());
        		eqtTypes.put(key, new Integer(vehicleEntry.getEquipmentType()));
        		
    			// if the element is visible now but not before
        		if (!prevVisible) {
        			// All downloads of this vin + vrn are taken from the delegate, so every file
        			// of the vehicle is collected, whatever its equipment type.
        			ArrayList equipmentDownloads = downloadData.getEquipmentDownload(vehicleEntry.getVin(), vehicleEntry.getVrn());
                	// loop over all filenames
        			for (int k = 0; k < equipmentDownloads.size(); k++) {
        				EquipmentDownload eqDownload = (EquipmentDownload) equipmentDownloads.get(k);
            			Enumeration enumFiles = eqDownload.getFileNames();
            			while (enumFiles.hasMoreElements()) {				
            				newVisibleFiles.add(enumFiles.nextElement());
            			}
        			}
        		}
        	} else {
        		// Removes the key in case an earlier entry with the same key put it there during
        		// this pass.
        		vinMap.remove(key);
        		vrnMap.remove(key);
        		eqtTypes.remove(key);
        	}
        }  	
        
        // collect the files that are now visible
        if (newVisibleFiles.size() > 0) {
        	String[] fileNames = new String[newVisibleFiles.size()];
        	for (i = 0; i < newVisibleFiles.size(); i++) {
        		fileNames[i] = (String) newVisibleFiles.get(i);
        	}
        }
        LOGGER.entering(CLASS_NAME, "<--makeVisible");    
    }

	@Override
	public void setDownloadXMLIsConsistent() {
		// The download, stored, inspected and inspection XML consistency flags are kept by the
		// init delegate.
		downloadDataInit.setDownloadXMLIsConsistent();
	}

	@Override
	public void setDownloadXMLIsInconsistent() {
		downloadDataInit.setDownloadXMLIsInconsistent();
	}

	@Override
	public void setDownloadXMLSDCardIsConsistent() {
		downloadDataInit.setDownloadXMLSDCardIsConsistent();
	}

	@Override
	public void setDownloadXMLSDCardIsInconsistent() {
		downloadDataInit.setDownloadXMLSDCardIsInconsistent();
	}

	@Override
	public void setInspectedXMLIsConsistent() {
		downloadDataInit.setInspectedXMLIsConsistent();;
	}

	@Override
	public void setInspectedXMLIsInconsistent() {
		downloadDataInit.setInspectedXMLIsInconsistent();
	}

	@Override
	public void setInspectionXMLIsConsistent() {
		downloadDataInit.setInspectionXMLIsConsistent();;
	}

	@Override
	public void setInspectionXMLIsInconsistent() {
		downloadDataInit.setInspectionXMLIsInconsistent();
	}

	@Override
	public void setStoredXMLIsConsistent() {
		downloadDataInit.setStoredXMLIsConsistent();
	}

	@Override
	public void setStoredXMLIsInconsistent() {
		downloadDataInit.setStoredXMLIsInconsistent();
	}

	@Override
	public boolean isDownloadConsistent() {
		return downloadDataInit.isDownloadConsistent();
	}

	@Override
	public boolean isDownloadSDCardConsistent() {
		return downloadDataInit.isDownloadSDCardConsistent();
	}

	@Override
	public boolean isStoredConsistent() {
		return downloadDataInit.isStoredConsistent();
	}

	@Override
	public boolean isInspectedXMLConsistent() {
		return downloadDataInit.isInspectedXMLConsistent();
	}

	@Override
	public boolean isInspectionXMLConsistent() {
		return downloadDataInit.isInspectionXMLConsistent();
	}

	@Override
	public boolean isKeyToolsPropAvailable() {
		return downloadDataInit.isKeyToolsPropAvailable();
	}

	@Override
	public boolean isWorkshopDataPropAvailable() {
		return downloadDataInit.isWorkshopDataPropAvailable();
	}

	@Override
	public int compareTo(Object o) {
		// The argument is handed to downloadData unchanged, so ordering follows the delegate's
		// comparison.
		return downloadData.compareTo(o);
	}

	/**
	 * returns an array of visible files.
	 * @param fileNames
	 * @return
	 */
	public String[] getVisibleFiles(ArrayList fileNames) {
		// Keeps the visible names in their given order. A name the delegate does not know maps to
		// null and is dropped. Example: three names, one of them belonging to a hidden type 6
		// download, give a two-element array.
		ArrayList processedFilenames = new ArrayList();
		for (int i = 0; i < fileNames.size(); i++) {
			if (isEquipmentDownloadVisible(downloadData.getEquipmentDownload((String) fileNames.get(i)))) {
				processedFilenames.add(fileNames.get(i));
			}
		}
		String[] files = new String[processedFilenames.size()];
		for(int i = 0; i < files.length; i++) {
			files[i] = (String) processedFilenames.get(i);
		}
		return files;
	}

	@Override
	public Properties getDefaultInspectionConfig() {
		return downloadData.getDefaultInspectionConfig();
	}

	@Override
	public String getDefaultInspectionConfigName() {
		return downloadData.getDefaultInspectionConfigName();
	}

	@Override
	public void setInspectionConfig(String name, Properties values) {
		downloadData.setInspectionConfig(name, values);
	}

	@Override
	public String getAdvertismentURL() {
		return downloadData.getAdvertismentURL();
	}

	@Override
	public void setAdvertismentURL(String advertismentURL) {
		// The URL setter goes to the init delegate, while its getter reads downloadData.
		downloadDataInit.setAdvertismentURL(advertismentURL);
	}

	@Override
	public void resetInspectedXml() {
		downloadData.resetInspectedXml();
	}

	@Override
	public String getCalibrationFolder() {
		return downloadData.getCalibrationFolder();
	}

	@Override
	public String getCalibrationReportFolder() {
		return downloadData.getCalibrationReportFolder();
	}

	@Override
	public void createDownloadEntry(String vin, String vrn, long currentTimeMillis) {
		// Expects the delegate to hold a type 6 download for vin + vrn after creating the entry.
		// That download is subscribed to and reported with currentTimeMillis as its oldest time.
		// This registers the vehicle entry and runs a visibility pass.
		downloadData.createDownloadEntry(vin, vrn, currentTimeMillis);
		EquipmentDownload equipmentDownload = downloadData.getEquipmentDownload(vin, vrn, 6);
		equipmentDownload.addNewDownloadInformer(this);
		newOldestDownloadTime(equipmentDownload, currentTimeMillis);
	}

    @Override
    public boolean hasDownloadCert(String fileName) {
        return downloadData.hasDownloadCert(fileName);
    }

    @Override
    public void setDownloadCertXMLIsConsistent() {
        // Certificate consistency flags go to downloadData, unlike the other consistency flags,
        // which go to the init delegate.
        downloadData.setDownloadCertXMLIsConsistent();
    }

    @Override
    public void setDownloadCertXMLIsInconsistent() {
        downloadData.setDownloadCertXMLIsInconsistent();
    }

    @Override
    public boolean isDownloadCertConsistent() {
        return downloadData.isDownloadCertConsistent();
    }

    @Override
    public DownloadCertData getDownloadCertData(String fileName) {
        // Certificate data is returned without any visibility check.
        return downloadData.getDownloadCertData(fileName);
    }

    @Override
    public void addDownloadCert(String fileName, DownloadCertData downloadCertData) {
        downloadData.addDownloadCert(fileName, downloadCertData);
    }
}
