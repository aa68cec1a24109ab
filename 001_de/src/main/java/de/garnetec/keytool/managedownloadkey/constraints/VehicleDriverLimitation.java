package de.garnetec.keytool.managedownloadkey.constraints;

import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class shall be used to handle the key (download token) ist grouped by 
 * KeyItemv FacadeDownloadItem.
 * The erase permissions for vehicle data and driver data are related to the keys used for download.
 * Reason: If there is more than one key and one is deleted, the erase permission is amended.
 */
public class VehicleDriverLimitation {

	/**
	 * This is added once per unrestricted key, so the sums grow with each one: two such keys give
	 * 2 * 0xFFFF = 131070.
	 */
	private final static long FULL_LIMITATION = 0x0000FFFF; 

	Hashtable keyItems = new Hashtable();
	
	// storage for Equipment id and according filter. Key for access: serial number
	Hashtable equipmentFilters = new Hashtable();
	
	long driverLimitation = 0;
	long vehicleLimitation = 0;	

	/**
	 * Remember new key and amend limitations.
	 * @param key FacadeDownloadItem
	 */
	public void addKey(FacadeDownloadData key) {
		// A serial number that is already registered is ignored, so a key never adds its
		// limitation twice.
		if (keyItems.get(key.getSerialNumber()) != null) {
			return;
		}
		
		// Archive folders and SD cards add nothing to the sums and get no EquipmentFilter.
		// removeKey only drops their entry.
		if (key.isArchiveFolder() || key.isSDCard()) {
			// archive folder 
			KeyItem keyItem = new KeyItem();
			keyItem.key = key;
			keyItem.limitedLicense = true;
			keyItems.put(key.getSerialNumber(), keyItem);
			updateConstraints();
			return;
		}
		
		boolean hasLicense = false;
		
		if (keyItems.get(key.getSerialNumber()) == null) {
			// This key is not used yet in this handler:
			// Add limitation according to drivercard/workshopcard information:
			
			if (key.isTISCompactKey_II() || key.isInspectionkey()) {
				// no limitation
				this.driverLimitation += FULL_LIMITATION;
				this.vehicleLimitation += FULL_LIMITATION;
				
			} else if (key.isTISCompactKey_III() || key.isTISCompactKey_AETR()) {
				// Additionally check license package
				
				try {
					if (key.hasLicense(12,1)) {
						// Limitation as defined:
						this.driverLimitation += 10;
						this.vehicleLimitation += 5;
						// The flag is stored in the KeyItem below, so removeKey subtracts the same
						// 10/5 without reading the license again.
						hasLicense = true;
					} else {
						// no limitation 
						this.driverLimitation += FULL_LIMITATION;
						this.vehicleLimitation += FULL_LIMITATION;
					}
				} catch (Exception e) {
					// if can not read license info, fall back to the legal ok case:
					this.driverLimitation += 10;
					this.vehicleLimitation += 5;
					hasLicense = true;
					
					e.printStackTrace();
				}
			} else if (key.isDownloadKey_II()) {
				// again no limitation:
				this.driverLimitation += FULL_LIMITATION;
				this.vehicleLimitation += FULL_LIMITATION;				
			} 
			
			// The filter is built with totals that already include this key's share.
			EquipmentFilter eqFilter = new EquipmentFilter(key, driverLimitation, vehicleLimitation);
			// remember equipmentFilter: Key is serial
			equipmentFilters.put(key.getSerialNumber(), eqFilter);
			
			KeyItem keyItem = new KeyItem();
			keyItem.key = key;
			keyItem.limitedLicense = hasLicense;
			keyItems.put(key.getSerialNumber(), keyItem);
		}
		// Also reached for keys that match none of the branches: they add nothing to the sums but
		// still get a filter.
		updateConstraints(); 
	}
	
	// Pass the current limitations to all equipment filters and keys.
	private void updateConstraints() {
		// Filters are informed before keys, and every filter and key receives the same totals.
		Iterator it = equipmentFilters.values().iterator();
		while (it.hasNext()) {
			EquipmentFilter eq = (EquipmentFilter)it.next();
			eq.informNewConstraints(driverLimitation, vehicleLimitation);
		}
		// Set constraints to downloads and also to storage:
		Iterator itKey = keyItems.values().iterator();
		while (itKey.hasNext()) {
			KeyItem keyItem = (KeyItem)itKey.next();
			keyItem.key.informNewConstraints(driverLimitation, vehicleLimitation);
		}
	}
	
	/**
	 * Remove key and amend limitations.
	 * @param key FacadeDownloadItem
	 */
	public void removeKey(DownloadDataIf key) {
		// archive folder: it added nothing to the sums, so only its entry goes
		if (key.isArchiveFolder() || key.isSDCard()) {
			keyItems.remove(key.getSerialNumber());
			return;
		}
		assert (keyItems.get(key.getSerialNumber()) != null);
		if (keyItems.get(key.getSerialNumber()) != null) {
			// Removed before updateConstraints, so the removed key and its filter are no longer
			// informed.
			KeyItem keyItem = (KeyItem)keyItems.remove(key.getSerialNumber());
			equipmentFilters.remove(key.getSerialNumber());

			if (key.isTISCompactKey_II() || key.isInspectionkey()) {
				// no limitation
				this.driverLimitation -= FULL_LIMITATION;
				this.vehicleLimitation -= FULL_LIMITATION;
				
			} else if (key.isTISCompactKey_III()  || key.isTISCompactKey_AETR()) {
				try {					
					// Mirrors addKey using the flag stored there, so the sums return to their
					// earlier values.
					if (keyItem.limitedLicense) {
						// Limitation as defined:
						this.driverLimitation -= 10;
						this.vehicleLimitation -= 5;
					} else {
						// no limitation 
						this.driverLimitation -= FULL_LIMITATION;
						this.vehicleLimitation -= FULL_LIMITATION;
					}
				} catch (Exception e) {
					// if can not read license info, fall back to the legal ok case:
					this.driverLimitation -= 10;
					this.vehicleLimitation -= 5;
				}
			} else if (key.isDownloadKey_II()) {
				// again no limitation:
				this.driverLimitation -= FULL_LIMITATION;
				this.vehicleLimitation -= FULL_LIMITATION;				
			} 
		this.updateConstraints();
		}
		// These checks run only when assertions are enabled.
		assert (this.driverLimitation >= 0);
		assert (this.vehicleLimitation >= 0);
	}
	
	public long getVehicleLimitation() {
		return vehicleLimitation;
	}
	public long getDriverLimitation() {
		return driverLimitation;
	}
}
