package de.garnetec.keytool.managedownloadkey.constraints;

import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Filters equipment downloads due to filtering rules, e.g. the equipment download
 * for mass memory is unique, a vehicle card is unique, a vehicle is unique for a driver.
 * The latter both also depend on its validity etc. for further progessing.
 * "Valid" here means that the download limit is not reached for that dedicated equipment.
 */

public class EquipmentFilter {

    private static final String className = EquipmentFilter.class.getName();
    private static final Logger logger = Logger.getLogger(className);

	
	/**
	 * The TreeSet keeps at most one of any items that compare equal, and its order decides which
	 * items become visible.
	 */
	TreeSet massMemoryItems = new TreeSet();
	TreeSet driverItems = new TreeSet();
	private DownloadDataIf downloadData;
	private long driverLimit = 0;
	private long vehicleLimit = 0;
	
	public EquipmentFilter(DownloadDataIf downloadData,
	        long driverLimitation,
							long vehicleLimitation) {
		// The limits are stored before buildFilters because updateVisibility reads them.
		this.downloadData = downloadData;
		this.driverLimit = driverLimitation;
		this.vehicleLimit = vehicleLimitation;
		buildFilters();
	}


	/** Generates sorted lists of vehicles due to their data state.
	 * Furthermore each entry is build up by: vin, vrn and visible.
	 */
	private void buildFilters() {
		/*--- For equipment type (id) 6 = massmemory there is one download for each vehicle only ---*/
		Collection massMemoryDL = downloadData.getEquipmentDownloadByType(6);
		Iterator itMassmemory = massMemoryDL.iterator();
		while (itMassmemory.hasNext()) {
			EquipmentDownload eqDownload = (EquipmentDownload) itMassmemory.next();
			FilterItem filterItem = new FilterItem(eqDownload.getVin(),
					eqDownload.getVrn(),
					eqDownload.getMinDate(), 0L);
			massMemoryItems.add(filterItem);
		}		
		
		/*--- For equipment type (id) 1 = driver card downloads ---*/
		Collection driverDL = downloadData.getEquipmentDownloadByType(1);
		Iterator itDriver = driverDL.iterator();
		while (itDriver.hasNext()) {
			EquipmentDownload eqDownload = (EquipmentDownload) itDriver.next();
			FilterItem filterItem = new FilterItem(eqDownload.getVin(),
					eqDownload.getVrn(),
					eqDownload.getMinDate(), 0L);
			driverItems.add(filterItem);
		}
		massMemoryItems.iterator();
		updateVisibility();
	
		printFilter(driverItems, "Driver filter");
		printFilter(massMemoryItems, "Massmemory filter");
	}


	/**
	 * Only visibility is recomputed from the items already collected. The download data is not
	 * read again.
	 */
	public void informNewConstraints(long driverLimitation, long vehicleLimitation) {
		driverLimit = driverLimitation;
		vehicleLimit = vehicleLimitation;
		updateVisibility();
	}


	/** In driver mode not all vehicles are visible, 
	 * but only the first (oldest) as this is the limit for visibility.
	 * Now: get top (oldest) i entries and make them visible
	 */
	private void updateVisibility() {
		// Visibility follows set order. With driverLimit 2 and five driver items, the first two
		// are visible and three are hidden. A limit of 0 or below hides every item.
		Iterator itFilterDriver = driverItems.iterator();
		Iterator itFilterMassmemory = massMemoryItems.iterator();

		int cnt = 0;
		while (itFilterDriver.hasNext()) {
			((FilterItem)itFilterDriver.next()).setVisible(cnt < driverLimit);
			cnt++;
		}
		
		cnt = 0;
		while (itFilterMassmemory.hasNext()) {
			((FilterItem)itFilterMassmemory.next()).setVisible(cnt < vehicleLimit);
			cnt++;
		}
		
		printFilter(driverItems, "Driver filter");
		printFilter(massMemoryItems, "Massmemory filter");
	}


	/** For debug reasons only
	 * 
	 * @param col The filter items to be logged.
	 * @param filterName The name of the filter.
	 */
	private void printFilter(Collection col, String filterName) {
		// This output appears only when FINE logging is enabled. It runs after every visibility
		// update.
		logger.entering(className, "--->printFilter", filterName);
		Iterator itFilter = col.iterator();
		while (itFilter.hasNext()) {
			logger.log(Level.FINE, ((FilterItem)itFilter.next()).toString());
		}
		logger.exiting(className, "--->printFilter");
	}
}
