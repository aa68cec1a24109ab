package de.garnetec.keytool.managedownloadkey.constraints;

import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Class provides mapping of downloaded equipment to a specific keyItem / FacadeDownloadItem.
 * The mapping is dynamic, visibility depend on current FacadeDownloadItem serial number.
 * The visibility property of an equipment shall be used to add or remove this equipment from
 * the user interface. 
 * Oldest equipment showed on top (TreeSet, see FilterItem class)
 */
public class EquipmentFilter {
	private DownloadDataIf downloadData;

	/**
	 * Both sets order their FilterItems by FilterItem's natural ordering. An item that compares
	 * equal to one already in the set is not added again.
	 */
	TreeSet massMemoryFilters = new TreeSet();
	TreeSet driverFilters = new TreeSet();
	
	private long driverLimitation = 0;
	private long vehicleLimitation = 0;

	/**
	 * 
	 * @param downloadData - FacadeDownloadItem
	 * @param driverLimitation - maximum of driver data records
	 * @param vehicleLimitation - maximum of vehicle data records
	 */
	public EquipmentFilter(DownloadDataIf downloadData, long driverLimitation, long vehicleLimitation) {
		this.downloadData = downloadData;
		this.driverLimitation = driverLimitation;
		this.vehicleLimitation = vehicleLimitation; 
		
		// Runs last because applyVisibility reads both limitations, so they must already be
		// stored.
		initFilters();
	}
	/**
	 * put all downloaded equipment to internal list for handling.
	 */
	private void initFilters() {
		//put all massmemory (equipment type 6) to collection:
		Collection massMemoryDL = downloadData.getEquipmentDownloadByType(6);
		Iterator itMassmemory = massMemoryDL.iterator();
		// for all massmemory from current downloaded key :
		while (itMassmemory.hasNext() ) {
			EquipmentDownload eqDownload = (EquipmentDownload)itMassmemory.next();
			FilterItem filterItem = new FilterItem(eqDownload.getVin(), eqDownload.getVrn(), eqDownload.getMinDate(),0L);
			massMemoryFilters.add(filterItem);
		}
		
		// driver equipment has type 1
		Collection driverDL = downloadData.getEquipmentDownloadByType(1);
		Iterator itDriver = driverDL.iterator();
		// for all driver from current downloaded key :
		while (itDriver.hasNext() ) {
			EquipmentDownload eqDownload = (EquipmentDownload)itDriver.next();
			FilterItem filterItem = new FilterItem(eqDownload.getVin(),  eqDownload.getVrn(), eqDownload.getMinDate(),0L);
			driverFilters.add(filterItem);
		}
		
		Iterator itMassmemoryFilters = massMemoryFilters.iterator();
		// The oldest equipment shall be enabled (isVisible=true) until limitation is reached
		applyVisibility();
	}
	
	/**
	 * On any change of used key, this function shall be called 
	 * for adapting the equipment-filter to the new limitations.
	 * Method runs on all equipment in the equipment-list for
	 * setting / resetting isVisible flag.
	 * @param driverLimitation
	 * @param vehicleLimitation
	 */
	public void informNewConstraints(long driverLimitation, long vehicleLimitation) {
		this.driverLimitation = driverLimitation;
		this.vehicleLimitation = vehicleLimitation;
		// Every flag is recomputed, so lowering a limit hides items that were visible before.
		applyVisibility();
	}
	
	/**
	 * Runs on all equipment stored in the internal (already filtered by FacadeDownloadItem)
	 * list and set its visibility according to the limitation formula:
	 * Order by Date ascending (oldest first)
	 * Number of visible equipment depend on external limitations (driverLimit and vehicleLimit)
	 * Elements in list which are newer --> not visible (already above visible limit)
	 * Elements in list which are older -->  visible (they are below limit)
	 */
	private void applyVisibility() {
		Iterator itFilterDriver = driverFilters.iterator();
		Iterator itFilterMassmemory = massMemoryFilters.iterator();
		
		int cnt=0;
		// Only the first driverLimitation items in set order stay visible. For example, a limit of
		// 10 with 12 drivers hides the last 2, and a limit of 0 hides all of them.
		while (itFilterDriver.hasNext()) {
			((FilterItem)itFilterDriver.next()).setVisible( cnt < driverLimitation);
			cnt++;
		}
		
		cnt=0;
		// The same rule applies with vehicleLimitation to the mass memory items, counted
		// separately from zero.
		while (itFilterMassmemory.hasNext()) {
			((FilterItem)itFilterMassmemory.next()).setVisible(cnt < vehicleLimitation);
			cnt++;
		}
	}
}
