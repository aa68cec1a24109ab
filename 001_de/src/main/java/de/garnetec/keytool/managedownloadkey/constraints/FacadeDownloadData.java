/*
 * Puts one object in front of three download-data delegates and limits what callers can see of
 * downloads of equipment types 1 and 6 to two numeric caps. Most methods forward straight to the
 * delegate for their interface. The methods that read downloads, inspected objects, VINs, VRNs or
 * equipment types filter their results through isVisibleDownload and isVisibleVehicle. The
 * visibility state comes from callbacks: addEquipmentDownload registers this facade as informer,
 * newOldestDownloadTime creates or re-sorts one VehicleEntry per vin+vrn pair, and
 * updateVisibility rebuilds the visible maps from the sorted set. Caps set by informNewConstraints
 * only take effect at the next rebuild.
 */
package de.garnetec.keytool.managedownloadkey.constraints;

import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.managedownloadkey.InformNewFilesIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf;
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

/**
 * Serves as DownloadDataIf, DownloadDataInitIf and DownloadDataStoreIf at once, so callers can use
 * it wherever they used the plain delegates. It also receives the NewDownloadInformerIf callbacks
 * that keep its own visibility state up to date.
 */
public class FacadeDownloadData 
	implements DownloadDataIf, DownloadDataInitIf, DownloadDataStoreIf, Comparable, NewDownloadInformerIf
{
    /**
     * Main delegate. Most queries and commands go here, and updateVisibility also reads the
     * unfiltered downloads per vehicle from it.
     */
    DownloadDataIf downloadData;

    /**
     * Delegate for drive setup, the consistency flags, the SD card drive name and the
     * advertisement URL setter.
     */
    DownloadDataInitIf downloadDataInit;

    /**
     * Delegate for the XML strings that getDownloadXmlString and getStoredXmlString return and for
     * the property folder.
     */
    DownloadDataStoreIf downloadDataStore;
    
    /**
     * Caps how many type-1 entries may become visible without a matching VIN prefix. At the
     * default 0, a type-1 entry is only visible when an earlier visible entry's VIN starts with
     * its 14-character prefix. It is volatile because informNewConstraints may write it from a
     * thread other than the one running updateVisibility.
     */
    volatile long driverLimitation = 0;

    /**
     * Caps how many type-6 entries, counted in vehicleEntrySet order, are visible. At the default
     * 0, no type-6 entry is visible until informNewConstraints raises it and a rebuild runs.
     */
    volatile long vehicleLimitation = 0;

    /**
     * Maps the key vin+vrn+equipmentType to the Integer type for every entry that is currently
     * visible. It is cleared and refilled by updateVisibility, and getEqtType(false) returns this
     * same instance.
     */
    private Hashtable visibleEquipmentTypes = new Hashtable();

    /**
     * Holds the same VehicleEntry objects as vehicleEntries, sorted by VehicleEntry's own
     * ordering. Iteration order decides which entries win the limited slots in updateVisibility.
     */
    TreeSet vehicleEntrySet = new TreeSet();

    /**
     * Maps vin+vrn (no separator) to its single VehicleEntry. The entry keeps the equipment type
     * of the first download reported for that pair, even if later downloads for the pair have
     * another type.
     */
    Hashtable vehicleEntries = new Hashtable();
    
    /**
     * Maps vin+vrn+equipmentType to the VIN of each visible entry. updateVisibility reads its
     * values while it is still filling the map, to decide whether a driver entry matches a VIN
     * prefix.
     */
    Hashtable visibleVins = new Hashtable();

    /**
     * Maps vin+vrn+equipmentType to the VRN of each visible entry, using the same keys as
     * visibleVins.
     */
    Hashtable visibleVrns = new Hashtable();


    private InformNewFilesIf informNewFiles;

	/**
	 * Only stores the given delegates. No visibility state exists until downloads added through
	 * addEquipmentDownload report their oldest download time.
	 */
	public FacadeDownloadData(DownloadDataIf downloadData, 
							  DownloadDataInitIf downloadDataInitIf,
		                      DownloadDataStoreIf downloadDataStoreIf,
		                      InformNewFilesIf informNewFilesIf) {
		super();
		this.downloadData = downloadData;
		downloadDataInit = downloadDataInitIf;
		downloadDataStore = downloadDataStoreIf;
		informNewFiles = informNewFilesIf;

	}
	/**
	 * @param archiveFolder
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#addAssignedArchiveFolder(de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf)
	 */
	@Override
	public void addAssignedArchiveFolder(DownloadDataIf archiveFolder) {
		downloadDataInit.addAssignedArchiveFolder(archiveFolder);
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param equipmentType
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#addEquipmentDownload(java.lang.String, java.lang.String, int)
	 */
	@Override
	public EquipmentDownload addEquipmentDownload(String vin, String vrn, int equipmentType) {
		// Registers this facade on each download created here. Its later newOldestDownloadTime
		// calls are what enter the vehicle into vehicleEntries, and without that step downloads of
		// type 1 or 6 would stay invisible.
		EquipmentDownload equipmentDownload = downloadData.addEquipmentDownload(vin, vrn, equipmentType);
		equipmentDownload.addNewDownloadInformer(this);
        return equipmentDownload;
	}

	/**
	 * @param password
	 * @param newPassword
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#changePassword(java.lang.String, java.lang.String)
	 */
	@Override
	public void changePassword(String password, String newPassword) throws SystemException, KeyException, KeyToolException, KeyToolException {
		downloadData.changePassword(password, newPassword);
	}

	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#clearInspections()
	 */
	@Override
	public void clearInspections() {
		downloadData.clearInspections();
	}

	/**
	 * @param serialNumber
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#clearPasswordProtection(java.lang.String)
	 */
	@Override
	public void clearPasswordProtection(String serialNumber) throws SystemException, KeyException, KeyToolException {
		downloadData.clearPasswordProtection(serialNumber);
	}

	/**
	 * @param utcInspectionDate
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#createInspection(long)
	 */
	@Override
	public void createInspection(long utcInspectionDate) {
		downloadData.createInspection(utcInspectionDate);
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param typeOfDeletion
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#deleteVehicle(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void deleteVehicle(String vin, String vrn, int typeOfDeletion) throws KeyToolException {
		// Deletes in the delegate first, then drops the cached entry and its visible keys. The
		// cached visibility is then recomputed from the remaining entries.
		downloadData.deleteVehicle(vin, vrn, typeOfDeletion);
		// vehicleEntries is keyed by vin+vrn alone, so this removes the entry whatever
		// typeOfDeletion is.
		VehicleEntry vehicleEntry = (VehicleEntry)vehicleEntries.remove(vin+vrn);
		if(vehicleEntry != null)
		{
			vehicleEntrySet.remove(vehicleEntry);
		}
		// The visible maps use vin+vrn+type as key. typeOfDeletion is appended in the position
		// where updateVisibility appends the equipment type.
		Integer index = (Integer)visibleEquipmentTypes.remove(vin+vrn+typeOfDeletion);
		String dummy = (String)visibleVins.remove(vin+vrn+typeOfDeletion);
		dummy = (String)visibleVrns.remove(vin+vrn+typeOfDeletion);

		// Recomputes visibility, so slots freed by the deleted entry can go to entries that were
		// hidden by the caps before.
		updateVisibility();
	}

	/**
	 * @param vin
	 * @param vrn
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#deleteVehicle(java.lang.String, java.lang.String)
	 */
	@Override
	public void deleteVehicle(String vin, String vrn) throws KeyToolException {
		// Forwards only. Unlike the three-argument overload, it leaves vehicleEntries and the
		// visible maps unchanged.
		downloadData.deleteVehicle(vin, vrn);
	}

	/**
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#disableProtection()
	 */
	@Override
	public void disableProtection() throws SystemException, KeyException, KeyToolException, KeyToolException {
		downloadData.disableProtection();
	}

	/**
	 * @param password
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#enableProtection(java.lang.String)
	 */
	@Override
	public void enableProtection(String password) throws SystemException, KeyException, KeyToolException, KeyToolException {
		downloadData.enableProtection(password);
	}

	/**
	 * @param enableFlashing
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#flashingDownloadKey(boolean)
	 */
	@Override
	public void flashingDownloadKey(boolean enableFlashing) throws SystemException, KeyException, KeyToolException, KeyToolException {
		downloadData.flashingDownloadKey(enableFlashing);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAllEquipmentDownloads()
	 */
	@Override
	public Collection getAllEquipmentDownloads() {
		// Reads every download from the delegate and keeps only those that pass isVisibleDownload.
		// Downloads of types other than 1 and 6 always pass.
		Iterator it = downloadData.getAllEquipmentDownloads().iterator();
		String key = "";
		// A TreeSet orders the result by EquipmentDownload's natural ordering. Downloads that
		// compare equal collapse into one element.
		TreeSet retVal = new TreeSet();
		while(it.hasNext())
		{
			EquipmentDownload eqDownload = (EquipmentDownload)it.next();
			if( isVisibleDownload(eqDownload) )
			{
				retVal.add(eqDownload);
			}
		}
		return retVal;
	}

	/**
	 * @param utcInspectionDate
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAllInspectedDevices(long)
	 */
	@Override
	public Collection getAllInspectedDevices(long utcInspectionDate) {
		// Filters the inspected devices of one inspection date by the visibility of the vehicle
		// they belong to.
		Iterator it = downloadData.getAllInspectedDevices(utcInspectionDate).iterator();
		TreeSet retVal = new TreeSet();
		while(it.hasNext())
		{
			InspectedObject inspectedObject = (InspectedObject)it.next();
			String vin = "";
			String vrn = "";
			// For card downloads, last name and first name stand in as the vin and vrn key parts.
			// A card object is therefore matched against the vehicleEntries key
			// lastName+firstName.
			if(inspectedObject.isCardDownload())
			{
				vin = inspectedObject.getLastName();
				vrn = inspectedObject.getFirstName();
			} else
			{
				vin = inspectedObject.getVin();
				vrn = inspectedObject.getVrn();
			}
			// isVisibleVehicle returns false when no VehicleEntry exists for the key, so objects
			// of vehicles never reported through newOldestDownloadTime are left out.
			if(isVisibleVehicle(vin, vrn))
			{
				retVal.add(inspectedObject);
			}
		}
		return retVal;
	}

	/**
	 * @param ascending
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAllInspectionDates(boolean)
	 */
	@Override
	public Collection getAllInspectionDates(boolean ascending) {
		return downloadData.getAllInspectionDates(ascending);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getApplicationDriveName()
	 */
	@Override
	public String getApplicationDriveName() {
		return downloadData.getApplicationDriveName();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getArchiveFolder()
	 */
	@Override
	public String getArchiveFolder() {
		return downloadData.getArchiveFolder();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getAssignedArchiveFolder()
	 */
	@Override
	public ArrayList getAssignedArchiveFolder() {
		return downloadData.getAssignedArchiveFolder();
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param all
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getCarDownloadConfig(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public CarDownloadConfig getCarDownloadConfig(String vin, String vrn, boolean all) {
		// Returns null only when the caller asked for visible data (all false) and the vehicle is
		// hidden. Otherwise the config is fetched.
		if(!isVisibleVehicle(vin, vrn) && all == false)
		{
			return null;
		}
		// Always passes true to the delegate, because the visibility check has already been done
		// here.
		return downloadData.getCarDownloadConfig(vin, vrn, true);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getConfigFolder()
	 */
	@Override
	public String getConfigFolder() {
		return downloadData.getConfigFolder();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultConfig()
	 */
	@Override
	public DownloadConfig getDefaultConfig() {
		return downloadData.getDefaultConfig();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadDataDriveName()
	 */
	@Override
	public String getDownloadDataDriveName() {
		return downloadData.getDownloadDataDriveName();
	}

	/**
	 * Returns the unfiltered delegate. Calls made on it bypass every visibility check of this
	 * facade.
	 */
	public DownloadDataIf getDownloadDataIf() {
		return downloadData;
	}
	
    /**
     * Returns the unfiltered init delegate, which is the same object used by the forwarding
     * setters below.
     */
    public DownloadDataInitIf getDownloadDataInitIf() {
    	return downloadDataInit;
    }
	
    /**
     * Returns the unfiltered store delegate.
     */
    public DownloadDataStoreIf getDownloadDataStoreIf() {
    	return downloadDataStore;
    }
	
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadFolder()
	 */
	@Override
	public String getDownloadFolder() {
		return downloadData.getDownloadFolder();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDownloadIdentifier()
	 */
	@Override
	public String getDownloadIdentifier() {
		return downloadData.getDownloadIdentifier();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf#getDownloadXmlString()
	 */
	@Override
	public String getDownloadXmlString() {
		// Read from the store delegate, not from downloadData.
		return downloadDataStore.getDownloadXmlString();
	}


	
	@Override
	public Hashtable getEqtType(boolean all)
	{
		// With all true the delegate's complete type table is returned. With all false the caller
		// receives the live visibleEquipmentTypes instance, which the next updateVisibility clears
		// and refills in place.
		if(all)
		{
			return downloadData.getEqtType(true);
		}
		return visibleEquipmentTypes;
	}


	/**
	 * @param fileName
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownload(java.lang.String)
	 */
	@Override
	public EquipmentDownload getEquipmentDownload(String fileName) {
		// Looks the download up by file name with no visibility filter, unlike the vin/vrn
		// overloads below.
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
		return eqDownload;
		
	}

	/**
	 * @param vin
	 * @param vrn
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownload(java.lang.String, java.lang.String)
	 */
	@Override
	public ArrayList getEquipmentDownload(String vin, String vrn) {
		// Keeps only the visible downloads of this vehicle. With assertions enabled (-ea), an
		// empty result fails the assert below. Without them, an empty list is returned.
		ArrayList eqDownloads = downloadData.getEquipmentDownload(vin, vrn);
		ArrayList retVal = new ArrayList();
		for(int i = 0; i<eqDownloads.size(); i++)
		{
			EquipmentDownload eqDownload = (EquipmentDownload)eqDownloads.get(i);
			if( isVisibleDownload(eqDownload) )
			{
				retVal.add(eqDownload);
			}
		}
		assert (retVal.size()>0):"No visible downloads!";
		return retVal;
	}

	/**
	 * @param vin
	 * @param vrn
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getPartialEquipmentDownload(java.lang.String, java.lang.String)
	 */
	@Override
	public ArrayList getPartialEquipmentDownload(String vin, String vrn) {
		// Same filtering as getEquipmentDownload(vin, vrn), applied to the delegate's partial
		// downloads.
		ArrayList eqDownloads = downloadData.getPartialEquipmentDownload(vin, vrn);
		ArrayList retVal = new ArrayList();
		for(int i = 0; i<eqDownloads.size(); i++)
		{
			EquipmentDownload eqDownload = (EquipmentDownload)eqDownloads.get(i);
			if( isVisibleDownload(eqDownload) )
			{
				retVal.add(eqDownload);
			}
		}
		assert (retVal.size()>0):"No visible downloads!";
		return retVal;
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param equipmentType
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownload(java.lang.String, java.lang.String, int)
	 */
	@Override
	public EquipmentDownload getEquipmentDownload(String vin, String vrn, int equipmentType) {
		// A hidden download is replaced by null, so callers cannot tell a hidden download from a
		// missing one. A null from the delegate also stays null, because isVisibleDownload(null)
		// is false.
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
		if(!isVisibleDownload(eqDownload))
		{
			eqDownload = null;
		}
		return eqDownload;
	}

	/**
	 * @param equipmentType
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownloadByType(int)
	 */
	@Override
	public Collection getEquipmentDownloadByType(int equipmentType) {
		Collection eqDownloads = downloadData.getEquipmentDownloadByType(equipmentType);
		// Only types 1 and 6 are subject to visibility. For any other type the delegate's
		// collection is returned as it is, without copying.
		if(equipmentType != 1 && equipmentType != 6)
		{
			return eqDownloads;
		}
		{
			// For types 1 and 6, the visible downloads are copied into a new TreeSet, which orders
			// them and drops downloads that compare equal.
			Iterator it = eqDownloads.iterator();
			TreeSet retVal = new TreeSet();
			while(it.hasNext())
			{
				EquipmentDownload eqDownload = (EquipmentDownload)it.next();
				if( isVisibleDownload(eqDownload) )
				{
					retVal.add(eqDownload);
				}
			}
			return retVal;
		}
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getEquipmentDownloadTypes()
	 */
	@Override
	public Collection getEquipmentDownloadTypes() {
		// Collects the distinct equipment types that occur in visible downloads. A single download
		// can contribute several types through getAllEquipmentTypes.
		Iterator it = downloadData.getAllEquipmentDownloads().iterator();
		// The Hashtable is used as a set: each Integer type is put as both key and value, so a
		// type seen twice is stored once.
		Hashtable equipmentDownlods = new Hashtable();
		while(it.hasNext())
		{
			EquipmentDownload equipmentDownload = (EquipmentDownload)it.next();
			if(isVisibleDownload(equipmentDownload))
			{
				Iterator itEquipmentType = equipmentDownload.getAllEquipmentTypes().iterator();
				while(itEquipmentType.hasNext())
				{
					Integer dummy = (Integer)itEquipmentType.next();
					equipmentDownlods.put(dummy, dummy);
				}
			}
		}
		// values() comes straight from the Hashtable, so the order of the types is not defined.
		return equipmentDownlods.values();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getFirmwareVersion()
	 */
	@Override
	public String getFirmwareVersion() {
		return downloadData.getFirmwareVersion();
	}

	/**
	 * @param fileName
	 * @return
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getInspectedObjectByFilename(java.lang.String)
	 */
	@Override
	public InspectedObject getInspectedObjectByFilename(String fileName) throws KeyToolException {
		
		InspectedObject retVal = null;
		// The inspected object is looked up unfiltered and then returned only if its vehicle is
		// visible; otherwise the method returns null.
		InspectedObject inspectedObject = downloadData.getInspectedObjectByFilename(fileName);

		String vin = "";
		String vrn = "";
		// Card downloads are keyed by last name and first name in place of vin and vrn, matching
		// getAllInspectedDevices.
		if(inspectedObject.isCardDownload())
		{
			vin = inspectedObject.getLastName();
			vrn = inspectedObject.getFirstName();
		} else
		{
			vin = inspectedObject.getVin();
			vrn = inspectedObject.getVrn();
		}
		if(isVisibleVehicle(vin, vrn))
		{
			retVal = inspectedObject;
		}
		return retVal;
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getInspectedXmlString()
	 */
	@Override
	public String getInspectedXmlString() {
		return downloadData.getInspectedXmlString();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getInspectionProfiles()
	 */
	@Override
	public Hashtable getInspectionProfiles() {
		return downloadData.getInspectionProfiles();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getKnownInspectedFiles()
	 */
	@Override
	public Hashtable getKnownInspectedFiles() {
		return downloadData.getKnownInspectedFiles();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getNamingConvention()
	 */
	@Override
	public int getNamingConvention() {
		return downloadData.getNamingConvention();
	}

	/**
	 * @param fileName
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getOverallInspectionDate(java.lang.String)
	 */
	@Override
	public long getOverallInspectionDate(String fileName) {
		return downloadData.getOverallInspectionDate(fileName);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getProperties()
	 */
	@Override
	public Properties getProperties() {
		return downloadData.getProperties();
	}

	/**
	 * @param key
	 * @param defaultValue
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public String getProperty(String key, String defaultValue) {
		return downloadData.getProperty(key, defaultValue);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf#getPropFolder()
	 */
	@Override
	public String getPropFolder() {
		// Read from the store delegate.
		return downloadDataStore.getPropFolder();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getQuarantine()
	 */
	@Override
	public String getQuarantine() {
		return downloadData.getQuarantine();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#getSDCardDriveName()
	 */
	@Override
	public String getSDCardDriveName() {
		// Read from the init delegate, while the other drive names come from downloadData.
		return downloadDataInit.getSDCardDriveName();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getSerialNumber()
	 */
	@Override
	public String getSerialNumber() {
		return downloadData.getSerialNumber();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf#getStoredXmlString()
	 */
	@Override
	public String getStoredXmlString() {
		return downloadDataStore.getStoredXmlString();
	}

	/**
	 * @param propName
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getValue(java.lang.String)
	 */
	@Override
	public String getValue(String propName) {
		return downloadData.getValue(propName);
	}


	/**
	 * With all false the caller gets the live visibleVins map, whose keys are vin+vrn+type and
	 * whose values are VINs. updateVisibility changes this map in place.
	 */
	@Override
	public Hashtable getVin(boolean all)
	{
		if(all)
		{
			return downloadData.getVin(all);
		}
		return visibleVins;
	}

	/**
	 * @param fileName
	 * @param all wenn "true" dann alle Fahrzeuge, wenn "false" dann nur die sichtbaren Fahrzeuge
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVin(java.lang.String, boolean)
	 */
	@Override
	public String getVin(String fileName, boolean all) {
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
		String retVal = "";
		// When only visible data is requested, a hidden or unknown file gives "" and not null.
		if( all == false && !isVisibleDownload(eqDownload) )
		{
			retVal = "";
		} else
		{
			// Reached when all is true or the download is visible, and reads the VIN straight from
			// the download.
			retVal = eqDownload.getVin();
		}
		return retVal;
	}

	/**
	 * Liefert alle Schlüssel für eine legende
	 * @param all wenn "true" dann alle Fahrzeuge, wenn "false" dann nur die sichtbaren Fahrzeuge
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVinVrnKeys(boolean)
	 */
	@Override
	public Enumeration getVinVrnKeys(boolean all) {
		// With all false, the keys returned have the form vin+vrn+equipmentType, taken from
		// visibleVins. They are not plain vin+vrn keys.
		if(all)
		{
			return downloadData.getVinVrnKeys(all);
		}
		return visibleVins.keys();
	}

	/**
	 * @param all
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVrn(boolean)
	 */
	@Override
	public Hashtable getVrn(boolean all) {
		// With all false, returns the live visibleVrns map, which updateVisibility clears and
		// refills in place.
		if(all)
		{
			return downloadData.getVrn(all);
		}
		return visibleVrns;
	}

	/**
	 * @param fileName
	 * @param all
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getVrn(java.lang.String, boolean)
	 */
	@Override
	public String getVrn(String fileName, boolean all) {
		EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
		String retVal = "";
		// Same rule as getVin(fileName, all): a hidden or unknown file gives "" when all is false.
		if( all == false && !isVisibleDownload(eqDownload) )
		{
			retVal = "";
		} else
		{
			retVal = eqDownload.getVrn();
		}
		return retVal;
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasAssignedArchiveFolder()
	 */
	@Override
	public boolean hasAssignedArchiveFolder() {
		return downloadData.hasAssignedArchiveFolder();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasBothDrivesAvailable()
	 */
	@Override
	public boolean hasBothDrivesAvailable() {
		return downloadData.hasBothDrivesAvailable();
	}

	/**
	 * @param utcInspectionDate
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasBreaches(long)
	 */
	@Override
	public boolean hasBreaches(long utcInspectionDate) {
		return downloadData.hasBreaches(utcInspectionDate);
	}

	/**
	 * @param vin
	 * @param vrn
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasCardDownload(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasCardDownload(String vin, String vrn) {
		return downloadData.hasCardDownload(vin, vrn);
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param equipmentType
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasCardDownload(java.lang.String, java.lang.String, int)
	 */
	@Override
	public boolean hasCardDownload(String vin, String vrn, int equipmentType) {
		return downloadData.hasCardDownload(vin, vrn, equipmentType);
	}

	/**
	 * @param moduleId
	 * @param subModuleId
	 * @return
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasLicense(int, int)
	 */
	@Override
	public boolean hasLicense(int moduleId, int subModuleId) throws SystemException, KeyException, KeyToolException {
		return downloadData.hasLicense(moduleId, subModuleId);
	}

	/**
	 * @param vin
	 * @param vrn
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasMassmemoryDownload(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasMassmemoryDownload(String vin, String vrn) {
		return downloadData.hasMassmemoryDownload(vin, vrn);
	}

	/**
	 * @param vin
	 * @param vrn
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#hasSVASpecificDownload(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasSVASpecificDownload(String vin, String vrn) {
		return downloadData.hasSVASpecificDownload(vin, vrn);
	}

	/**
	 * @param driverLimitation
	 * @param vehicleLimitation
	 */
	public void informNewConstraints(long driverLimitation, long vehicleLimitation) {
		// Stores both caps only. Visibility is not recomputed here; the caps apply from the next
		// updateVisibility, which runs on deleteVehicle or on a new oldest download time.
		this.driverLimitation = driverLimitation;
		this.vehicleLimitation = vehicleLimitation;
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isArchiveFolder()
	 */
	@Override
	public boolean isArchiveFolder() {
		return downloadData.isArchiveFolder();
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param all wenn "true", dann werden alle, auch die nicht sichtbaren Konfigurationen benötigt, wenn "false", dann ist die Konfiguration die gesuchte
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isCarDownloadConfigExisting(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public boolean isCarDownloadConfigExisting(String vin, String vrn, boolean all) {
		// Returns false when all is false and the vehicle is hidden. Otherwise it forwards all
		// unchanged, unlike getCarDownloadConfig, which always passes true.
		if( all==false && isVisibleVehicle(vin, vrn) == false )
		{
			return false;
		}
		return downloadData.isCarDownloadConfigExisting(vin, vrn, all);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isDownloadKey_II()
	 */
	@Override
	public boolean isDownloadKey_II() {
		return downloadData.isDownloadKey_II();
	}

	/**
	 * @param vin
	 * @param vrn
	 * @param equipmentType
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isEquipmentDownloadExisting(java.lang.String, java.lang.String, int)
	 */
	@Override
	public boolean isEquipmentDownloadExisting(String vin, String vrn, int equipmentType) {
		return downloadData.isEquipmentDownloadExisting(vin, vrn, equipmentType);
	}

	// Only downloads of type 1 and 6 are restricted by the visibility of their vehicle entry
	private boolean isVisibleDownload(EquipmentDownload eqDownload)
	{
		// A null download counts as hidden. Callers that look downloads up by file name therefore
		// treat unknown names as hidden.
		if(eqDownload == null)
		{
			return false;
		}
		// Locks on this, the same monitor that updateOldestDownloadTime holds while it changes
		// vehicleEntrySet.
		synchronized(this)
		{
			boolean retVal = false;
			// Download visibility is looked up by vin+vrn without the type, so all downloads of
			// one vehicle share its entry's visibility.
			String key = eqDownload.getVin()+eqDownload.getVrn();

			// Only types 1 and 6 depend on a VehicleEntry. Every other type is visible
			// unconditionally, even if no entry exists for it.
			if( eqDownload.getEquipmentType() == 1 ||
				eqDownload.getEquipmentType() == 6 )
			{
				VehicleEntry vehicleEntry = (VehicleEntry)vehicleEntries.get(key);
				if(vehicleEntry != null && vehicleEntry.isVisible())
				{
					retVal = true;
				}
			} else
			{
				retVal = true;
			}
			return retVal;
		}
	}

	/**
	 * Answers by the vin+vrn entry alone. An absent entry means hidden. Also locks on this.
	 */
	private boolean isVisibleVehicle(String vin, String vrn)
	{
		synchronized(this)
		{
			VehicleEntry vehicleEntry = (VehicleEntry)vehicleEntries.get(vin+vrn);
			if(vehicleEntry == null)
			{
				return false;
			}
			return vehicleEntry.isVisible();
		}
	}

	/**
	 * @param fileName
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isFileNameKnown(java.lang.String)
	 */
	@Override
	public boolean isFileNameKnown(String fileName) {
		return downloadData.isFileNameKnown(fileName);
	}

	/**
	 * @param fileName
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isInspectedObjectKnown(java.lang.String)
	 */
	@Override
	public boolean isInspectedObjectKnown(String fileName) {
		return downloadData.isInspectedObjectKnown(fileName);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isInspectionkey()
	 */
	@Override
	public boolean isInspectionkey() {
		return downloadData.isInspectionkey();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyLocked()
	 */
	@Override
	public boolean isKeyLocked() {
		return downloadData.isKeyLocked();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isKeyProtected()
	 */
	@Override
	public boolean isKeyProtected() {
		return downloadData.isKeyProtected();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isSDCard()
	 */
	@Override
	public boolean isSDCard() {
		return downloadData.isSDCard();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isTISCompactKey_AETR()
	 */
	@Override
	public boolean isTISCompactKey_AETR() {
		return downloadData.isTISCompactKey_AETR();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isTISCompactKey_II()
	 */
	@Override
	public boolean isTISCompactKey_II() {
		return downloadData.isTISCompactKey_II();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#isTISCompactKey_III()
	 */
	@Override
	public boolean isTISCompactKey_III() {
		return downloadData.isTISCompactKey_III();
	}

	/**
	 * @param utcInspectionDate
	 * @param inspectedDevice
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#putInspectedDevice(long, de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject)
	 */
	@Override
	public void putInspectedDevice(long utcInspectionDate,
									InspectedObject inspectedDevice) {
		downloadData.putInspectedDevice(utcInspectionDate, inspectedDevice);
	}

	/**
	 * @param fileName
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#removeInspectionFile(java.lang.String)
	 */
	@Override
	public void removeInspectionFile(String fileName) {
		downloadData.removeInspectionFile(fileName);
	}

	/**
	 * @param resetOnlyCarConfig
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#resetAllConfigurations(boolean)
	 */
	@Override
	public void resetAllConfigurations(boolean resetOnlyCarConfig) {
		downloadData.resetAllConfigurations(resetOnlyCarConfig);
	}

	/**
	 * @param data
	 * @param crypted
	 * @return
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#sendData(byte[], boolean)
	 */
	@Override
	public int sendData(byte[] data, boolean crypted) throws SystemException, KeyException, KeyToolException {
		return downloadData.sendData(data, crypted);
	}

	/**
	 * @param driveLetter
	 * @param driveName
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setApplicationDrive(java.lang.String, java.lang.String)
	 */
	@Override
	public void setApplicationDrive(String driveLetter, String driveName) {
		downloadDataInit.setApplicationDrive(driveLetter, driveName);
	}

	/**
	 * @param dataHasChanged
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDataChanged(boolean)
	 */
	@Override
	public void setDataChanged(boolean dataHasChanged) {
		downloadData.setDataChanged(dataHasChanged);
	}

	/**
	 * @param defaultConfig
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setDefaultConfigToCars(de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig)
	 */
	@Override
	public void setDefaultConfigToCars(DownloadConfig defaultConfig) {
		downloadData.setDefaultConfigToCars(defaultConfig);
	}

	/**
	 * @param driveLetter
	 * @param driveName
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setDownloadDataDrive(java.lang.String, java.lang.String)
	 */
	@Override
	public void setDownloadDataDrive(String driveLetter, String driveName) {
		downloadDataInit.setDownloadDataDrive(driveLetter, driveName);
	}

	/**
	 * @param driveLetter
	 * @param driveName
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setDownloadDataSDCardDrive(java.lang.String, java.lang.String)
	 */
	@Override
	public void setDownloadDataSDCardDrive(String driveLetter, String driveName) {
		downloadDataInit.setDownloadDataSDCardDrive(driveLetter, driveName);
	}

	/**
	 * @param values
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionProfiles(java.util.Hashtable)
	 */
	@Override
	public void setInspectionProfiles(Hashtable values) {
		downloadData.setInspectionProfiles(values);
	}

	/**
	 * @param isCompanyKey
	 * @param isAuthorityKey
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionkeySettings(boolean, boolean)
	 */
	@Override
	public void setInspectionkeySettings(boolean isCompanyKey,
										 boolean isAuthorityKey) {
		downloadData.setInspectionkeySettings(isCompanyKey, isAuthorityKey);
	}

	/**
	 * @param namingConventionId
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(int)
	 */
	@Override
	public void setNamingConvention(int namingConventionId) {
		downloadData.setNamingConvention(namingConventionId);
	}

	/**
	 * @param namingConventionId
	 * @param initialSetting
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(int, boolean)
	 */
	@Override
	public void setNamingConvention(int namingConventionId,
									boolean initialSetting) {
		downloadData.setNamingConvention(namingConventionId, initialSetting);
	}

	/**
	 * @param namingConvention
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setNamingConvention(java.lang.String)
	 */
	@Override
	public void setNamingConvention(String namingConvention) {
		downloadData.setNamingConvention(namingConvention);
	}

	/**
	 * @param prop
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setProperties(java.util.Properties)
	 */
	@Override
	public void setProperties(Properties prop) {
		downloadData.setProperties(prop);
	}

	/**
	 * @param key
	 * @param value
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setProperty(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setProperty(String key, Object value) {
		downloadData.setProperty(key, value);
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#toString()
	 */
	@Override
	public String toString() {
		return downloadData.toString();
	}

	/**
	 * @param password
	 * @throws SystemException
	 * @throws KeyException
	 * @throws KeyToolException
	 * @throws KeyToolException
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#unlockKey(java.lang.String)
	 */
	@Override
	public void unlockKey(String password) throws SystemException, KeyException, KeyToolException, KeyToolException {
		downloadData.unlockKey(password);
	}

	/**
	 * @param equipmentDownload
	 * @param utcDownloadTime
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.NewDownloadInformerIf#newOldestDownloadTime(de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload, long)
	 */
	@Override
	public void newOldestDownloadTime(EquipmentDownload equipmentDownload, long utcDownloadTime) {
		// Callback from an EquipmentDownload registered in addEquipmentDownload. It makes sure a
		// VehicleEntry exists and then updates that entry's oldest download time.
		String vin = equipmentDownload.getVin();
		String vrn = equipmentDownload.getVrn();
		int eqType = equipmentDownload.getEquipmentType();

	    //Ermittlung der Sichtbarkeit
		if( vehicleEntries.get(vin+vrn) == null )
		{
			// The first download reported for a vin+vrn pair fixes the entry's equipment type.
			// Later downloads of that pair only update its date.
			VehicleEntry vehicleEntry = new VehicleEntry(vin, vrn, eqType);
			vehicleEntries.put(vin+vrn, vehicleEntry);
			vehicleEntrySet.add(vehicleEntry);
		}
		// Runs the date update and the visibility rebuild under the lock on this.
		updateOldestDownloadTime(equipmentDownload.getVin(), equipmentDownload.getVrn(), utcDownloadTime);
	}

	/**
	 * Expects the entry for vin+vrn to exist already. newOldestDownloadTime creates it just before
	 * calling this method.
	 */
	private synchronized void updateOldestDownloadTime(String vin, String vrn, long utcDownloadTime) {
		VehicleEntry vehicleEntry = (VehicleEntry)vehicleEntries.get(vin+vrn);
		// The entry is taken out of the TreeSet before its date changes and put back afterwards.
		// If VehicleEntry's ordering depends on that date, changing it while the entry is inside
		// the set would leave it at its old position, where remove and contains could no longer
		// find it.
		vehicleEntrySet.remove(vehicleEntry);

		vehicleEntry.setOldestDownloadDate(utcDownloadTime);

		// Re-inserting the entry places it according to its new date, which can change which
		// entries win the limited slots.
		vehicleEntrySet.add(vehicleEntry);
		// Recomputes every entry's visibility, because moving one entry can shift the counts of
		// every entry sorted after it.
		updateVisibility();
	}

	/**
	 * Walks vehicleEntrySet in sorted order and gives each entry its visibility. Type-6 entries
	 * take slots up to vehicleLimitation. A type-1 entry is visible when an earlier visible VIN
	 * shares its 14-character prefix, and otherwise takes slots up to driverLimitation. Every
	 * other type is visible. The three visible maps are rebuilt from scratch on the way.
	 */
	private void updateVisibility() {
		ArrayList newVisibleFiles = new ArrayList();
		String key = "";
		// i counts type-6 entries and j counts type-1 entries that did not match a prefix. Each
		// counter is compared with its cap before it is incremented.
		Iterator it = vehicleEntrySet.iterator();
		int i = 0;
		int j = 0;
		boolean prevVisible = false;
		//Ermittlung der Sichtbarkeit
		visibleVins.clear();
		// The maps are cleared before the walk, so a type-1 prefix match can only see entries that
		// come earlier in set order.
		visibleVrns.clear();
		visibleEquipmentTypes.clear();
		while(it.hasNext())
		{
			VehicleEntry vehicleEntry = (VehicleEntry)it.next();
			// Visible maps are keyed by vin+vrn+type, while vehicleEntries uses vin+vrn.
			// deleteVehicle has to build both forms.
			key = vehicleEntry.getVin()+vehicleEntry.getVrn()+vehicleEntry.getEquipmentType();
			// The visibility from the previous run is kept, so that entries which only now turn
			// visible can be detected further down.
			prevVisible = vehicleEntry.isVisible();
		    //Vehicle wird abgerufen
			if(vehicleEntry.getEquipmentType() == 6)
			{
				// Example with vehicleLimitation 2 and three type-6 entries: i is 0, 1 and 2, so
				// the first two entries in set order are visible and the third is hidden.
				vehicleEntry.setVisible( i<vehicleLimitation );
				i++;
			} else
				//Der Driver ist immer sichtbar, wenn eine sichtbare VIN mit gleichem Anfang existiert, sonst nur bis zur Fahrerbegrenzung
			if(vehicleEntry.getEquipmentType() == 1)
			{
				boolean anyway = false;
				// The prefix is at most 14 characters. A VIN such as ABCDEFGHIJKLMNOP is cut to
				// ABCDEFGHIJKLMN, and a VIN of 14 or fewer characters is used whole.
				String shortVin = vehicleEntry.getVin();
				if(shortVin.length()>14)
				{
					shortVin = shortVin.substring(0, 14);
				}
				// Scans the VINs that are visible so far. Entries of types other than 1 and 6 are
				// always added there, so they can also make a driver visible.
				Iterator vinIter = visibleVins.values().iterator();
				while(vinIter.hasNext())
				{
					String str = (String)vinIter.next();
					if(str.startsWith(shortVin))
					{
						anyway = true;
						break;
					}
				}
				// A prefix match makes the entry visible without using a driver slot, so j is not
				// incremented in that case.
				if(anyway)
				{
					vehicleEntry.setVisible(true);
				} else
				{
					// Example with driverLimitation 1 and two non-matching type-1 entries: j is 0
					// and then 1, so only the first entry is visible.
					vehicleEntry.setVisible( j<driverLimitation );
					j++;
				}
			} else
			{
				// Types other than 1 and 6 are never limited.
				vehicleEntry.setVisible( true );
			}
			// Only visible entries go into the maps, and they go in during the walk. This is what
			// lets later type-1 entries match the VINs of earlier ones.
			if(vehicleEntry.isVisible())
			{
                visibleVins.put(key, vehicleEntry.getVin());
                visibleVrns.put(key, vehicleEntry.getVrn());
                visibleEquipmentTypes.put(key, new Integer(vehicleEntry.getEquipmentType()));
                //Ermittlung der Dateien, die für einen Verteiler sichtbar sind
                //Die Dateien werden nur ermittelt, wenn der Eintrag vorher nicht sichtbar war
                if(prevVisible == false)
                {
    				// For an entry that was hidden before this run and is visible now, the file
    				// names of all its downloads are gathered into newVisibleFiles.
    				ArrayList equipmentDownloads = downloadData.getEquipmentDownload(vehicleEntry.getVin(), vehicleEntry.getVrn());
    				for(int k = 0; k<equipmentDownloads.size(); k++)
    				{
    					EquipmentDownload eqDownload = (EquipmentDownload)equipmentDownloads.get(k);
    					Enumeration enumFiles = eqDownload.getFileNames();
    					while(enumFiles.hasMoreElements())
    					{
    						newVisibleFiles.add(enumFiles.nextElement());	
    					}
    				}
                }
            } else
            {
                // The maps were cleared at the start, so these removals find nothing to remove for
                // keys first reached in this walk.
                visibleVins.remove(key);
                visibleVrns.remove(key);
                visibleEquipmentTypes.remove(key);
            }
		}
		// Copies the collected file names into a String array, keeping their order.
		if(newVisibleFiles.size() > 0)
		{
			String[] fileNames = new String[newVisibleFiles.size()];
			for(i = 0; i<newVisibleFiles.size(); i++)
			{
				fileNames[i] = (String)newVisibleFiles.get(i);
			}
			//Bei neu dazugekommenen Dateien findet zunächst keine Beobachtung der Änderungen statt
		}
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setDownloadXMLIsConsistent()
	 */
	@Override
	public void setDownloadXMLIsConsistent() {
		downloadDataInit.setDownloadXMLIsConsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setDownloadXMLIsInconsistent()
	 */
	@Override
	public void setDownloadXMLIsInconsistent() {
		downloadDataInit.setDownloadXMLIsInconsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setDownloadXMLSDCardIsConsistent()
	 */
	@Override
	public void setDownloadXMLSDCardIsConsistent() {
		downloadDataInit.setDownloadXMLSDCardIsConsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setDownloadXMLSDCardIsInconsistent()
	 */
	@Override
	public void setDownloadXMLSDCardIsInconsistent() {
		downloadDataInit.setDownloadXMLSDCardIsInconsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setInspectedXMLIsConsistent()
	 */
	@Override
	public void setInspectedXMLIsConsistent() {
		downloadDataInit.setInspectedXMLIsConsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setInspectedXMLIsInconsistent()
	 */
	@Override
	public void setInspectedXMLIsInconsistent() {
		downloadDataInit.setInspectedXMLIsInconsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setInspectionXMLIsConsistent()
	 */
	@Override
	public void setInspectionXMLIsConsistent() {
		downloadDataInit.setInspectionXMLIsConsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setInspectionXMLIsInconsistent()
	 */
	@Override
	public void setInspectionXMLIsInconsistent() {
		downloadDataInit.setInspectionXMLIsInconsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setStoredXMLIsConsistent()
	 */
	@Override
	public void setStoredXMLIsConsistent() {
		downloadDataInit.setStoredXMLIsConsistent();
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#setStoredXMLIsInconsistent()
	 */
	@Override
	public void setStoredXMLIsInconsistent() {
		downloadDataInit.setStoredXMLIsInconsistent();
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#isDownloadConsistent()
	 */
	@Override
	public boolean isDownloadConsistent() {
		return downloadDataInit.isDownloadConsistent();
	}
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#isDownloadSDCardConsistent()
	 */
	@Override
	public boolean isDownloadSDCardConsistent() {
		return downloadDataInit.isDownloadSDCardConsistent();
	}
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#isStoredConsistent()
	 */
	@Override
	public boolean isStoredConsistent() {
		return downloadDataInit.isStoredConsistent();
	}
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#isInspectedXMLConsistent()
	 */
	@Override
	public boolean isInspectedXMLConsistent() {
		return downloadDataInit.isInspectedXMLConsistent();
	}
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#isInspectionXMLConsistent()
	 */
	@Override
	public boolean isInspectionXMLConsistent() {
		return downloadDataInit.isInspectionXMLConsistent();
	}
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf#isKeyToolsPropAvailable()
	 */
	@Override
	public boolean isKeyToolsPropAvailable() {
		return downloadDataInit.isKeyToolsPropAvailable();
	}
	/**
	 * @param o
	 * @return
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Compares by the delegate, so two facades order like their underlying download data.
		return downloadData.compareTo(o);
	}

	/**
	 * @param fileNames
	 */
	public String[] getVisibleFiles(ArrayList fileNames)
	{
		// Keeps the file names whose download is visible, in the order they were given.
		ArrayList processedFilenames = new ArrayList();
		for(int i=0; i<fileNames.size(); i++)
		{
			// The download is looked up by file name. Unknown names give a null download, which
			// isVisibleDownload treats as hidden, so those names are left out.
			if( isVisibleDownload( downloadData.getEquipmentDownload((String)fileNames.get(i)) ) )
			{
				processedFilenames.add(fileNames.get(i));
			}
		}
		// The result array is exactly as long as the number of visible names, so it is empty when
		// none passed.
		String[] files = new String[processedFilenames.size()];
		for(int i = 0; i<files.length; i++)
		{
			files[i] = (String)processedFilenames.get(i);
		}
		return files;
	}

	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultInspectionConfig()
	 */
	@Override
	public Properties getDefaultInspectionConfig() {
		return downloadData.getDefaultInspectionConfig();
	}
	/**
	 * @return
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#getDefaultInspectionConfigName()
	 */
	@Override
	public String getDefaultInspectionConfigName() {
		return downloadData.getDefaultInspectionConfigName();
	}
	/**
	 * @param name
	 * @param values
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#setInspectionConfig(java.lang.String, java.util.Properties)
	 */
	@Override
	public void setInspectionConfig(String name, Properties values) {
		downloadData.setInspectionConfig(name, values);
	}


	/**
	 * @return advertismentURL
	 */
	@Override
	public String getAdvertismentURL() {
		// The URL is read from downloadData, but setAdvertismentURL below writes it through
		// downloadDataInit.
		return downloadData.getAdvertismentURL();
	}

	/**
	 * @param advertismentURL advertismentURL
	 */
	@Override
	public void setAdvertismentURL(String advertismentURL) {
		// The URL is written through the init delegate, not through downloadData.
		downloadDataInit.setAdvertismentURL(advertismentURL);
	}
	/**
	 * @see de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf#resetInspectedXml()
	 */
	@Override
	public void resetInspectedXml() {
		downloadData.resetInspectedXml();
	}
}
