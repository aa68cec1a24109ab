package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads;

import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * EquipmentDownload is a data structure to hold metadata on directory content
 * for a piece of equipment. Metadata is e.g. the timestamp of a download. <br>
 * <br>
 * <br>
 * EquipmentDownload implements for example tools to filter the downloads.
 */

public class EquipmentDownload implements Comparable {
	/**
	 * Equipment type ids, matched against DownloadAttributes.equipmentType by the type filters
	 * below.
	 */
	public static final int ID_DOWNLOAD_AUTHORITY = 3;
	public static final int ID_DOWNLOAD_COMPANY = 4;
	public static final int ID_DOWNLOAD_DRIVER = 1;
	public static final int ID_DOWNLOAD_MASSMEMORY = 6;
	public static final int ID_DOWNLOAD_SVA = 10;
	public static final int ID_DOWNLOAD_WORKSHOP = 2;
	public static final String STR_ATTR_CONTENT = "content";
	public static final String STR_ATTR_ENDDATE = "enddate";
	public static final String STR_ATTR_EQUIPMENTTYPE = "equipmenttype";
	public static final String STR_ATTR_FILENAME = "filename";
	public static final String STR_ATTR_STARTDATE = "startdate";
	public static final String STR_ATTR_TIMESTAMP = "timestamp";
	public static final String STR_ATTR_VIN = "vin";
	public static final String STR_ATTR_VRN = "vrn";
	public static final String STR_ATTR_ID = "id";
	public static final String STR_XML_DOWNLOAD = "download";

	/**
	 * Maps filename to DownloadAttributes. Hashtable iteration order is unspecified, so every
	 * list, enumeration or XML string built from it has no fixed order.
	 */
	Hashtable downloads = new Hashtable();
	private long minEndDate = Long.MAX_VALUE;
	private long oldestTimestamp = Long.MAX_VALUE;
	private int equipmentType = 0;
	private int status = 0;
	private long maxEndDate = Long.MIN_VALUE;
	private long newestTimestamp = Long.MIN_VALUE;
	private String vin = "";
	private String vrn = "";
	NewDownloadInformerIf informer = null;
	private ArrayList similarDownloads = new ArrayList();

	/**
	 * stores the metadata into this structure<br>
	 * The metadata is contained in the parameters
	 * 
	 * @param filename
	 *            filename e.g. xyz.ddd
	 * @param startdate
	 *            0 if unknown
	 * @param enddate
	 *            0 if unknown
	 * @param timestamp
	 *            download time
	 * @param content
	 *            optional description of the file e.g. name of driver.
	 * @param equipmentType
	 *            the equipment type
	 */
	public void addDownload(String filename, long startdate, long enddate,
			long timestamp, String content, int equipmentType) {
		// The current vin and vrn are copied into the entry here. Setting them later does not
		// change entries already added, so set them first.
		DownloadAttributes downloadAttributes;
		// TODO: define what is the key
		// 'filename', or static id for file on equipment
		downloadAttributes = new DownloadAttributes(vin, vrn, filename,
				startdate, enddate, timestamp, content, equipmentType);
		// Entries are keyed by filename. Adding the same filename again replaces the earlier
		// entry, but the aggregate fields below keep any value taken from the replaced one.
		downloads.put(filename, downloadAttributes);
		// The aggregates only widen. Nothing in this class resets them, including removeDownload
		// and clearDownloadsList.
		this.maxEndDate = this.maxEndDate > enddate ? this.maxEndDate : enddate;
		this.oldestTimestamp = this.oldestTimestamp < timestamp ? this.oldestTimestamp
				: timestamp;
		this.newestTimestamp = this.newestTimestamp > timestamp ? this.newestTimestamp
				: timestamp;
		// This must follow the update of oldestTimestamp above, which now holds the minimum. The
		// test is therefore true only when timestamp is at or below every earlier one, ties
		// included. The first add always notifies, because the start value is Long.MAX_VALUE.
		if (this.oldestTimestamp >= timestamp && this.informer != null) {
			this.informer.newOldestDownloadTime(this, timestamp);
		}
	}

	/**
	 * Sets the informer that is notified when an added download has a new
	 * oldest download time.
	 * 
	 * @param newDownloadInformer
	 *            A NewDownloadInformerIf will be informed about the new
	 *            download.
	 */
	public void addNewDownloadInformer(
			NewDownloadInformerIf newDownloadInformer) {
		// Only one informer is kept. A second call replaces the first, and null turns notification
		// off.
		this.informer = newDownloadInformer;
	}

	public void clearDownloadsList() {
		this.downloads.clear();
	}

	/**
	 * gives access to other downloads similar to this one.
	 * 
	 * @return an arrayList of similar downloads of class EquipmentDownload
	 */
	public ArrayList getSimilarDownloads() {
		// The list itself is returned, so changes made by callers show up here.
		return this.similarDownloads;
	}

	/**
	 * compares this equipment download to another equipment download This
	 * compare compares the vin + vrn for the strings and the equipment type
	 * (svs / driver / ...) type.
	 * 
	 * @param o
	 *            an EquipmentDownload
	 * @return an integer. It can be 0 = equal , 1 = greater, -1 = smaller
	 * @see Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		int retVal = 0;

		String key1 = this.vin + this.vrn;
		String key2 = ((EquipmentDownload) o).vin
				+ ((EquipmentDownload) o).vrn;
		int otherType = ((EquipmentDownload) o).equipmentType;

		// The key is vin followed directly by vrn. When those match and the types differ, an SVA
		// entry sorts after the other type.
		retVal = key1.compareTo(key2);
		if ((retVal == 0) && (otherType != this.equipmentType)) {
			if (otherType == EquipmentDownload.ID_DOWNLOAD_SVA) {
				retVal = -1;
			} else if (this.equipmentType == EquipmentDownload.ID_DOWNLOAD_SVA) {
				retVal = 1;
			} else {
				retVal = this.equipmentType < otherType ? -1 : 1;
			}
		}
		return retVal;
	}

	/**
	 * Overridden from Object
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		final EquipmentDownload other = (EquipmentDownload) obj;
		// Every field compared here also feeds hashCode, so change both together.
		if (this.downloads == null) {
			if (other.downloads != null)
				return false;
		} else if (!this.downloads.equals(other.downloads))
			return false;
		if (this.minEndDate != other.minEndDate)
			return false;
		if (this.oldestTimestamp != other.oldestTimestamp)
			return false;
		if (this.equipmentType != other.equipmentType)
			return false;
		if (this.status != other.status)
			return false;
		if (this.maxEndDate != other.maxEndDate)
			return false;
		if (this.newestTimestamp != other.newestTimestamp)
			return false;
		if (this.vin == null) {
			if (other.vin != null)
				return false;
		} else if (!this.vin.equals(other.vin))
			return false;
		if (this.vrn == null) {
			if (other.vrn != null)
				return false;
		} else if (!this.vrn.equals(other.vrn))
			return false;
		return true;
	}

	/**
	 * @return a collection of integer representing the different equipment
	 *         types in this download metadata
	 */
	public Collection getAllEquipmentTypes() {
		// The Hashtable serves as a set, so each type appears once, in no fixed order. An empty
		// table gives an empty collection.
		Hashtable retVal = new Hashtable();
		Iterator it = downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		Integer equipmentType;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			equipmentType = new Integer(
					downloadAttributes.getEquipmentType());
			retVal.put(equipmentType, equipmentType);
		}
		return retVal.values();

	}

	/**
	 * @return an arraylist containing the filenames of downloads with authority
	 *         cards
	 */
	public ArrayList getAuthorityCardDownloads() {
		ArrayList fileNames = new ArrayList();
		Iterator it = downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			if (downloadAttributes.getEquipmentType() == ID_DOWNLOAD_AUTHORITY) {
				fileNames.add(downloadAttributes.filename);
			}
		}
		return fileNames;
	}

	/**
	 * @return an arraylist containing the filenames of downloads with card data
	 */
	public ArrayList getCardDownloads() {
		// TODO: check whether this is 1. this
		// and 2. cardType information in download;
		ArrayList retVal = this.getDownloadsContaining("NAM_CARD");
		return retVal;
	}

	/**
	 * @return an arraylist containing the filenames of downloads with company
	 *         cards
	 */
	public ArrayList getCompanyCardDownloads() {
		ArrayList fileNames = new ArrayList();
		Iterator it = this.downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			if (downloadAttributes.getEquipmentType() == ID_DOWNLOAD_COMPANY) {
				fileNames.add(downloadAttributes.filename);
			}
		}
		return fileNames;
	}

	/**
	 * Returns the 'content' of the download metadata for a file on the device
	 * 
	 * @param fileName
	 *            the filename to get the content from the meta data structure
	 * @return the content of the specified download as a String
	 */
	public String getContent(String fileName) {
		DownloadAttributes downloadAttributes;
		// fileName must be a stored key. For an unknown name get returns null and the field access
		// throws NullPointerException. The same holds for getEndDate, getStartDate and
		// getTimestampDate.
		downloadAttributes = (DownloadAttributes) this.downloads
				.get(fileName);
		return downloadAttributes.content;
	}

	private ArrayList getDownloadsByType(int equipmentType) {
		ArrayList fileNames = new ArrayList();
		Iterator it = this.downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			if (downloadAttributes.equipmentType == equipmentType) {
				fileNames.add(downloadAttributes.filename);
			}
		}
		return fileNames;
	}

	/**
	 * This is a case-sensitive substring match on content, not on equipment type. getCardDownloads
	 * and hasCardDownload select cards this way.
	 */
	private ArrayList getDownloadsContaining(String contentPart) {
		ArrayList fileNames = new ArrayList();
		Iterator it = this.downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			if (downloadAttributes.content.indexOf(contentPart) >= 0) {
				fileNames.add(downloadAttributes.filename);
			}
		}
		return fileNames;
	}

	/**
	 * @return an arraylist containing the filenames of downloads with driver
	 *         cards
	 */
	public ArrayList getDriverCardDownloads() {
		ArrayList fileNames = new ArrayList();
		Iterator it = this.downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			if (downloadAttributes.getEquipmentType() == ID_DOWNLOAD_DRIVER) {
				fileNames.add(downloadAttributes.filename);
			}
		}
		return fileNames;
	}

	/**
	 * Access the 'enddate' in an equipment download
	 * 
	 * @param fileName
	 *            - the filename to get the end date from
	 * @return the end date of the download given as a long<br>
	 *         If none is found the later of start date and timestamp is used.
	 */
	public long getEndDate(String fileName) {
		long retVal = 0;
		DownloadAttributes downloadAttributes;

		downloadAttributes = (DownloadAttributes) this.downloads
				.get(fileName);
		retVal = downloadAttributes.enddate;
		// Zero means unknown. The fallback is the later of startdate and timestamp, e.g. start
		// 1000 and timestamp 1500 give 1500. When both dates are 0 it is the timestamp.
		if (retVal == 0) {
			if (downloadAttributes.startdate != 0) {
				retVal = downloadAttributes.startdate > downloadAttributes.timestamp ? downloadAttributes.startdate
						: downloadAttributes.timestamp;
			} else {
				retVal = downloadAttributes.timestamp;
			}
		}
		return retVal;
	}

	/**
	 * 
	 * @return an (integer) id representing the equipment type
	 */
	public int getEquipmentType() {
		return this.equipmentType;
	}

	/**
	 * @return an enumeration of the file names contained in this download
	 */
	public Enumeration getFileNames() {
		return this.downloads.keys();
	}

	/**
	 * 
	 * @param downloadData
	 *            the download data object containing configuration knowledge
	 *            whether deleted files should be listed or not
	 * @return the files from the download; only those that actually exist in
	 *         the download folder if deleted files are not to be displayed
	 */
	public Enumeration getFileNames(DownloadDataIf downloadData) {
		// The property defaults to TRUE and is compared case-insensitively. Any other value, such
		// as false or yes, hides files missing from the download folder.
		return getFileNames("TRUE".equals(downloadData.getProperty(
				"keytool.common.displaydeletedfiles", "TRUE").toUpperCase()),
				downloadData);
	}

	/**
	 * 
	 * @param handleDeletedFiles
	 *            whether deleted files are listed as well; if false only files
	 *            existing in the download folder are returned
	 * @param downloadData
	 *            the data object containing information about the download
	 *            folder
	 * @return an enumeration of the files listed in the download data
	 */
	public Enumeration getFileNames(boolean handleDeletedFiles,
			DownloadDataIf downloadData) {
		Enumeration retVal = getFileNames();
		if (!handleDeletedFiles) {
			String fileName;
			Vector files = new Vector();
			String path = downloadData.getDownloadFolder();
			File tmpFile = null;
			while (retVal.hasMoreElements()) {
				fileName = (String) retVal.nextElement();
				// The folder path is joined to the name with no separator, so getDownloadFolder
				// must already end with one.
				tmpFile = new File(path + fileName);
				if (tmpFile.exists()) {
					files.add(fileName);
				}
			}
			retVal = files.elements();
		}
		return retVal;
	}

	/**
	 * @return an arrayList of filenames containing massmemory download files
	 */
	public ArrayList getMassmemoryDownloads() {
		return this.getDownloadsByType(ID_DOWNLOAD_MASSMEMORY);
	}

	/**
	 * 
	 * @return the highes date of all end date of all downloads
	 */
	public long getMaxDate() {
		// The maximum starts at 0, so an empty table returns 0.
		long maxDateBegin = 0;
		Enumeration keys = this.downloads.keys();
		long tempMaxDate = 0;
		while (keys.hasMoreElements()) {
			tempMaxDate = this.getEndDate((String) keys.nextElement());
			maxDateBegin = maxDateBegin > tempMaxDate ? maxDateBegin
					: tempMaxDate;
		}
		return maxDateBegin;
	}

	/**
	 * 
	 * @return the lowest date of all start date of all downloads
	 */
	public long getMinDate() {
		// The minimum starts at Long.MAX_VALUE, so an empty table returns Long.MAX_VALUE, not 0.
		// Callers must check for that.
		long minDateBegin = Long.MAX_VALUE;
		Enumeration keys = this.downloads.keys();
		long tempMinDate = 0;
		while (keys.hasMoreElements()) {
			tempMinDate = this.getStartDate((String) keys.nextElement());
			minDateBegin = minDateBegin < tempMinDate ? minDateBegin
					: tempMinDate;
		}
		return minDateBegin;

	}

	/**
	 * Gives access to the number of downloads contained in this structure
	 * 
	 * @return the number of downloads contained in this structure
	 */
	public int getSize() {
		return this.downloads.size();
	}

	/**
	 * Access the 'startdate' in an equipment download
	 * 
	 * @param fileName
	 *            - the filename to get the start date from
	 * @return the start date of the download given as a long<br>
	 *         If none is found the earlier of end date and timestamp is used.
	 */
	public long getStartDate(String fileName) {
		long retVal = 0;
		DownloadAttributes downloadAttributes;

		downloadAttributes = (DownloadAttributes) this.downloads
				.get(fileName);
		retVal = downloadAttributes.startdate;
		// This mirrors getEndDate. With startdate 0 it takes the earlier of enddate and timestamp,
		// e.g. end 2000 and timestamp 1500 give 1500.
		if (retVal == 0) {
			if (downloadAttributes.enddate != 0) {
				retVal = downloadAttributes.enddate < downloadAttributes.timestamp ? downloadAttributes.enddate
						: downloadAttributes.timestamp;
			} else {
				retVal = downloadAttributes.timestamp;
			}
		}
		return retVal;
	}

	/**
	 * @return an arrayList of filenames containing svs download files
	 */
	public ArrayList getSvaDownloads() {
		return this.getDownloadsByType(ID_DOWNLOAD_SVA);
	}

	/**
	 * Returns the time of download for a file on the device
	 * 
	 * @param fileName
	 *            the filename to get the download timestamp from the meta data
	 *            structure
	 * @return the date as an long
	 */
	public long getTimestampDate(String fileName) {
		DownloadAttributes downloadAttributes;
		downloadAttributes = (DownloadAttributes) this.downloads
				.get(fileName);
		return downloadAttributes.timestamp;
	}

	/**
	 * Returns the vehicle identification number - vin
	 * 
	 * @return the VIN
	 */
	public String getVin() {
		return this.vin;
	}

	/**
	 * Returns the licence plate number vrn
	 * 
	 * @return a String representing the licence plate
	 */
	public String getVrn() {
		return this.vrn;
	}

	/**
	 * @return an arraylist containing the filenames of downloads with workshop
	 *         cards
	 */
	public ArrayList getWorkshopCardDownloads() {
		ArrayList fileNames = new ArrayList();
		Iterator it = this.downloads.values().iterator();
		DownloadAttributes downloadAttributes;
		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			if (downloadAttributes.getEquipmentType() == ID_DOWNLOAD_WORKSHOP) {
				fileNames.add(downloadAttributes.filename);
			}
		}
		return fileNames;
	}

	/**
	 * The xml representation of the data gains access to the xml
	 * representation of this download metadata
	 * 
	 * @return the xml representation of this download metadata
	 */
	public String getXmlString() {
		StringBuffer strBuf = new StringBuffer();
		// Appends one element per download with no root element. An empty table gives an empty
		// string.
		Iterator it = this.downloads.values().iterator();
		DownloadAttributes downloadAttributes;

		while (it.hasNext()) {
			downloadAttributes = (DownloadAttributes) it.next();
			strBuf.append(downloadAttributes.toXmlString());
		}

		return strBuf.toString();
	}

	/**
	 * 
	 * @return weather this download metadata contains at least one card
	 */
	public boolean hasCardDownload() {
		boolean retVal;
		retVal = this.getDownloadsContaining("NAM_CARD").size() > 0;
		return retVal;
	}

	/**
	 * Check whether the files indicated by the download records really exist
	 * 
	 * @param downloadData
	 *            the data object containing information about the download
	 *            folder
	 * @return true if the files indicated by the download records really exist
	 */
	public boolean hasExistingFiles(DownloadDataIf downloadData) {
		Enumeration existingFiles = this.getFileNames(downloadData);
		// When deleted files are displayed, this is true for any stored record, whether or not the
		// file exists on disk.
		return existingFiles.hasMoreElements();
	}

	/**
	 * @return whether massmemory download contains at least one massmemory
	 */
	public boolean hasMassmemoryDownload() {
		boolean retVal;
		retVal = this.getDownloadsByType(ID_DOWNLOAD_MASSMEMORY).size() > 0;
		return retVal;
	}

	/**
	 * @return whether this download metadata contains at least one svs
	 */
	public boolean hasSvaDownload() {
		boolean retVal;
		retVal = this.getDownloadsByType(ID_DOWNLOAD_SVA).size() > 0;
		return retVal;
	}

	/**
	 * @param fileName
	 *            a file name to be determined existence for
	 * @return indicates in an @link {@link Hashtable} for the stored downloads
	 *         whether a specific filename already exists in download metadata
	 */
	public boolean isExisting(String fileName) {
		// A Hashtable cannot hold null values, so a null result means the name is absent.
		return this.downloads.get(fileName) != null;
	}

	/**
	 * Removes data off a download (equal to a file from meta data structure)
	 * 
	 * @param fileName
	 */
	public void removeDownload(String fileName) {
		// Removing an unknown name does nothing. The date and timestamp aggregates keep their
		// values either way.
		this.downloads.remove(fileName);
	}

	/**
	 * Sets the 'equipmenttype' - e.g. cars / sva
	 * 
	 * @param equipmentType
	 *            the equipment type see
	 *            {@link EquipmentDownload#STR_ATTR_EQUIPMENTTYPE}
	 */
	public void setEquipmentType(int equipmentType) {
		this.equipmentType = equipmentType;
	}

	/**
	 * Sets the 'vin' > vehicle identification
	 * 
	 * @param vin
	 *            the vin of the equipment
	 */
	public void setVin(String vin) {
		// Trimmed so that surrounding spaces do not change compareTo or equals. A null argument
		// throws NullPointerException.
		this.vin = vin.trim();
	}

	/**
	 * @param vrn
	 *            the licence number of the vehicle
	 */
	public void setVrn(String vrn) {
		this.vrn = vrn.trim();
	}

	/**
	 * Representation of the content of this structure as a String (without the
	 * filelist).
	 * 
	 */
	public String toString() {
		String tempVin = this.vin;
		// The vin is cut to at most 14 characters, except for mass memory and SVA types, which
		// keep the full value.
		if ((equipmentType != ID_DOWNLOAD_MASSMEMORY)
				&& (equipmentType != ID_DOWNLOAD_SVA) && (vin.length() > 14)) {
			tempVin = vin.substring(0, 14);
		}
		return EquipmentDownload.class.getSimpleName() + " "
				+ Integer.toString(this.equipmentType) + " for vin / vrn: "
				+ tempVin + " / " + vrn;
	}

	/**
	 * Overridden from Object, consistent with {@link #equals(Object)}
	 */
	public int hashCode() {
		// This uses the same fields as equals. Each long is folded by XORing its high and low 32
		// bits.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((this.downloads == null) ? 0 : this.downloads.hashCode());
		result = PRIME * result
				+ (int) (this.minEndDate ^ (this.minEndDate >>> 32));
		result = PRIME * result
				+ (int) (this.oldestTimestamp ^ (this.oldestTimestamp >>> 32));
		result = PRIME * result + this.equipmentType;
		result = PRIME * result + this.status;
		result = PRIME * result
				+ (int) (this.maxEndDate ^ (this.maxEndDate >>> 32));
		result = PRIME * result
				+ (int) (this.newestTimestamp ^ (this.newestTimestamp >>> 32));
		result = PRIME * result
				+ ((this.vin == null) ? 0 : this.vin.hashCode());
		result = PRIME * result
				+ ((this.vrn == null) ? 0 : this.vrn.hashCode());
		return result;
	}

}
