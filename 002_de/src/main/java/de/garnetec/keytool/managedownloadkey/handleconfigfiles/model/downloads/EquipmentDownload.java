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
 * Groups the downloads of one vehicle unit, keyed by file name. It also keeps running first and
 * last dates, which only ever widen while entries are added.
 */
@SuppressWarnings("unchecked")
public class EquipmentDownload implements Comparable {

	final static public int ID_DOWNLOAD_DRIVER=1;
	final static public int ID_DOWNLOAD_WORKSHOP=2;
	final static public int ID_DOWNLOAD_AUTHORITY=3;
	final static public int ID_DOWNLOAD_COMPANY=4;
	final static public int ID_DOWNLOAD_MASSMEMORY=6;
	final static public int ID_DOWNLOAD_SVA=10;

	final static public String STR_XML_DOWNLOAD="download";
	final static public String STR_ATTR_FILENAME="filename";
	final static public String STR_ATTR_STARTDATE="startdate";
	final static public String STR_ATTR_ENDDATE="enddate";
	final static public String STR_ATTR_TIMESTAMP="timestamp";
	final static public String STR_ATTR_CONTENT="content";
	final static public String STR_ATTR_EQUIPMENTTYPE="equipmenttype";
	final static public String STR_ATTR_VIN="vin";
	final static public String STR_ATTR_VRN="vrn";

	Hashtable downloads=new Hashtable(); //Die Downloads
	private long earliestStartDate=Long.MAX_VALUE; //Der früheste Download-Start
	private long oldestTimestamp=Long.MAX_VALUE;
	private int equipmentType=0;
	private int timestampDate=0;
	private long latestEndDate=Long.MIN_VALUE;//Das späteste Download-Ende
	private long latestTimestamp=Long.MIN_VALUE;
	private String vin="";
	private String vrn="";
	NewDownloadInformerIf newDownloadInformer=null; //Optionaler "Abonnent"
	public EquipmentDownload() {
		super();
	}

	public void addDownload(final String filename, final long startdate,
			final long enddate, final long timestamp, final String content,
			final int equipmentType) {
		// The attributes copy vin and vrn as they are now, so setVin and setVrn must come before
		// addDownload for the entries to carry them.
		final DownloadAttributes attrs=new DownloadAttributes(vin, vrn, filename, startdate, enddate, timestamp, content, equipmentType);
		// A second add with the same file name replaces the entry, but the running dates below
		// still include the replaced values.
		downloads.put(filename, attrs);

		earliestStartDate=(earliestStartDate<startdate)?earliestStartDate:startdate;
		latestEndDate=(latestEndDate>enddate)?latestEndDate:enddate;
		oldestTimestamp=(oldestTimestamp<timestamp)?oldestTimestamp:timestamp;
		latestTimestamp=(latestTimestamp>timestamp)?latestTimestamp:timestamp;

		// Line 56 has already made oldestTimestamp no greater than timestamp, so this is true only
		// when timestamp is the new minimum or ties it. The informer is told on ties as well.
		if (oldestTimestamp>=timestamp) {
			if (newDownloadInformer!=null) {
				newDownloadInformer.newOldestDownloadTime(this, timestamp);
			}
		}
	}

	public void addNewDownloadInformer(final NewDownloadInformerIf newDownloadInformer) {
		this.newDownloadInformer=newDownloadInformer;
	}

	public void clearDownloadsList() {
		downloads.clear();
	}

	/**
	 * Compares this object with the specified object for order.
	 * @param o the object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object
	 *	 is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(final Object o) {
		int retVal=0;
		final String val1=vin+vrn;
		final String val2=((EquipmentDownload)o).vin+((EquipmentDownload)o).vrn;
		final int val3=((EquipmentDownload)o).equipmentType;
		// The two strings are concatenated, so vin "AB" with vrn "C" and vin "A" with vrn "BC"
		// both give "ABC" and compare as 0 here.
		retVal=val1.compareTo(val2);
		// With the same vin+vrn but different types, an ID_DOWNLOAD_SVA type sorts last; other
		// types are ordered by their numeric value.
		if ((retVal==0)&&(val3!=equipmentType)) {
			if (val3==EquipmentDownload.ID_DOWNLOAD_SVA) {
				retVal=-1;
			} else if (equipmentType==EquipmentDownload.ID_DOWNLOAD_SVA) {
				retVal=1;
			} else {
				retVal=(equipmentType<val3)?-1:1;
			}
		}
		return retVal;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final EquipmentDownload other = (EquipmentDownload) obj;
		// Equality covers the running dates and timestampDate as well as the entries. Two objects
		// with the same files can differ if one had files added and later removed.
		if (downloads == null) {
			if (other.downloads != null) {
				return false;
			}
		} else if (!downloads.equals(other.downloads)) {
			return false;
		}
		if (earliestStartDate != other.earliestStartDate) {
			return false;
		}
		if (oldestTimestamp != other.oldestTimestamp) {
			return false;
		}
		if (equipmentType != other.equipmentType) {
			return false;
		}
		if (timestampDate != other.timestampDate) {
			return false;
		}
		if (latestEndDate != other.latestEndDate) {
			return false;
		}
		if (latestTimestamp != other.latestTimestamp) {
			return false;
		}
		if (vin == null) {
			if (other.vin != null) {
				return false;
			}
		} else if (!vin.equals(other.vin)) {
			return false;
		}
		if (vrn == null) {
			if (other.vrn != null) {
				return false;
			}
		} else if (!vrn.equals(other.vrn)) {
			return false;
		}
		return true;
	}



	public Collection getAllEquipmentTypes() {
		// The Hashtable acts as a set, so each type appears once. The order is unspecified.
		final Hashtable retVal=new Hashtable();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			final Integer equipmentType=new Integer(entry.getEquipmentType());
			retVal.put(equipmentType, equipmentType);
		}

		return retVal.values();
	}

	public ArrayList getAuthorityCardDownloads() {
		final ArrayList fileNames=new ArrayList();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			if (entry.getEquipmentType()==ID_DOWNLOAD_AUTHORITY) {
				fileNames.add(entry.filename);
			}
		}
		return fileNames;
	}

	public ArrayList getCardDownloads() {
		final ArrayList retVal=collectFileNamesByContent("NAM_CARD");
		return retVal;
	}

	public ArrayList getCompanyCardDownloads() {
		final ArrayList fileNames=new ArrayList();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			if (entry.getEquipmentType()==ID_DOWNLOAD_COMPANY) {
				fileNames.add(entry.filename);
			}
		}
		return fileNames;
	}

	public String getContent(final String fileName) {
		final DownloadAttributes attrs=(DownloadAttributes) downloads.get(fileName);
		// fileName must be a stored key, or attrs is null and this throws NullPointerException.
		return attrs.content;
	}

	private ArrayList collectFileNamesByType(final int equipmentType) {
		final ArrayList fileNames=new ArrayList();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			if (entry.equipmentType==equipmentType) {
				fileNames.add(entry.filename);
			}
		}
		return fileNames;
	}

	private ArrayList collectFileNamesByContent(final String contentPart) {
		final ArrayList fileNames=new ArrayList();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			// Matches the text anywhere in content, not only at the start.
			if (entry.content.indexOf(contentPart)>=0) {
				fileNames.add(entry.filename);
			}
		}
		return fileNames;
	}

	public ArrayList getDriverCardDownloads() {
		final ArrayList fileNames=new ArrayList();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			if (entry.getEquipmentType()==ID_DOWNLOAD_DRIVER) {
				fileNames.add(entry.filename);
			}
		}
		return fileNames;
	}

	/**Liefert das End-Datum des Downloads für den Download mit dem gegebenen Dateinamen
	 * 
	 * @param fileName Dateinamen des Downloads
	 * @return long Liefert die benutzte Endezeit des Downloads
	 */
	public long getEndDate(final String fileName) {
		long retVal=0;
		final DownloadAttributes attrs=(DownloadAttributes) downloads.get(fileName);
		retVal=attrs.endDate;
		// A 0 end date counts as unset. It then falls back to the later of startDate and
		// timestamp, e.g. start 100 and timestamp 250 give 250. With no start date it uses
		// timestamp alone.
		if (retVal==0) {
			if (attrs.startDate!=0) {
				retVal=attrs.startDate>attrs.timestamp?attrs.startDate:attrs.timestamp;
			} else {
				retVal=attrs.timestamp;
			}
		}
		return retVal;
	}

	/**Liefert den Typ der Ausrüstung, von der runtergeladen wurde
	 * 
	 * @return int die ID der betroffenen Ausrüstung/des Downloads
	 */
	public int getEquipmentType() {
		return equipmentType;
	}

	public Enumeration getFileNames() {
		return downloads.keys();
	}

	/**
	 * 
	 * @param downloadData Die Interface-Instanz, die Zugriff auf die Daten erlaubt
	 * @return Enumeration Liefert eine Liste der Dateinamen
	 */
	public Enumeration getFileNames(final DownloadDataIf downloadData) {
		//Property "keytool.common.displaydeletedfiles"
		return getFileNames(downloadData.getProperty("keytool.common.displaydeletedfiles","TRUE").toUpperCase().equals("TRUE"), downloadData);
	}

	/**
	 * 
	 * @param handleDeletedFiles bei false werden nur Dateien geliefert, die im Download-Ordner existieren
	 * @param downloadData Die Interface-Instanz, die Zugriff auf die Daten erlaubt
	 * @return Enumeration Liefert eine Liste der Dateinamen
	 */
	@SuppressWarnings("unused")
	public Enumeration getFileNames(final boolean handleDeletedFiles, final DownloadDataIf downloadData) {
		Enumeration retVal=getFileNames();
		if (!handleDeletedFiles) {
			final Vector files=new Vector();
			final String path=downloadData.getDownloadFolder();
			String fileName="";
			while (retVal.hasMoreElements()) {
				fileName=(String) retVal.nextElement();
				// The name is appended without a separator, so getDownloadFolder() must end with
				// one.
				File tmpFile=new File(path+fileName);
				if (tmpFile.exists()) {
					files.add(fileName);
				}
			}
			retVal=files.elements();
		}
		return retVal;
	}

	public ArrayList getMassmemoryDownloads() {
		return collectFileNamesByType(ID_DOWNLOAD_MASSMEMORY);
	}

	public long getMaxDate() {
		// Built from each entry's derived end date, not from latestEndDate, so it follows
		// removals. It returns 0 when there are no downloads.
		long maxDateBegin=0;				// Das späteste End-Datum aller Downloads
		final Enumeration keys=downloads.keys();
		long tempMaxDate=0;
		while(keys.hasMoreElements()){
			tempMaxDate=getEndDate((String)keys.nextElement());		//Grenze des Zeitraums
			maxDateBegin=maxDateBegin>tempMaxDate?maxDateBegin:tempMaxDate;
		}
		return maxDateBegin;
	}

	public long getMinDate() {
		// Stays Long.MAX_VALUE when there are no downloads.
		long minDateBegin=Long.MAX_VALUE;
		final Enumeration keys=downloads.keys();
		long tempMinDate=0;
		while(keys.hasMoreElements()){
			tempMinDate=getStartDate((String)keys.nextElement());
			minDateBegin=minDateBegin<tempMinDate?minDateBegin:tempMinDate;
		}
		return minDateBegin;
	}

	/**Liefert die Anzahl der Downloads
	 * 
	 * @return int Liefert die Anzahl der Dateien des Downloads
	 */
	public int getSize() {
		return downloads.size();
	}

	/**Liefert das Anfang-Datum des Downloads für den Download mit dem gegebenen Dateinamen
	 *
	 * @param fileName Dateinamen des Downloads
	 * @return long Liefert die benutzte Startzeit des Downloads
	 */
	public long getStartDate(final String fileName) {
		long retVal=0;
		final DownloadAttributes attrs=(DownloadAttributes) downloads.get(fileName);
		retVal=attrs.startDate;
		if (retVal==0) {
			// A 0 start date counts as unset. It then uses the earlier of endDate and timestamp,
			// e.g. end 300 and timestamp 250 give 250.
			if (attrs.endDate!=0) {
				retVal=(attrs.endDate<attrs.timestamp)?attrs.endDate:attrs.timestamp;
			} else {
				retVal=attrs.timestamp;
			}
		}
		return retVal;
	}

	public ArrayList getSvaDownloads() {
		return collectFileNamesByType(ID_DOWNLOAD_SVA);
	}

	public long getTimestampDate(final String fileName) {
		final DownloadAttributes attrs=(DownloadAttributes) downloads.get(fileName);
		return attrs.timestamp;
	}

	/**
	 * Liefert die Vin des Download
	 * @return String Die Vin
	 */
	public String getVin() {
		return vin;
	}

	/**
	 * Liefert die VRN des Downloads
	 * @return String Die VRN
	 */
	public String getVrn() {
		return vrn;
	}

	public ArrayList getWorkshopCardDownloads() {
		final ArrayList fileNames=new ArrayList();
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			if (entry.getEquipmentType()==ID_DOWNLOAD_WORKSHOP) {
				fileNames.add(entry.filename);
			}
		}
		return fileNames;
	}

	/**Liefert eine XML-Darstellung des Downloads<br>
	 * 
	 * @return String Die XML-darstellung als String
	 */
	public String getXmlString() {
		final StringBuffer strBuf=new StringBuffer();
		// Hashtable order is unspecified, so the order of the entries in the XML can vary.
		final Iterator it=downloads.values().iterator();
		while (it.hasNext()) {
			final DownloadAttributes entry=(DownloadAttributes) it.next();
			strBuf.append(entry.toXml());
		}
		return strBuf.toString();
	}

	/**Kennzeichnet, ob der Download eine der typischen Karten-Modi enthält.
	 * 
	 * @return boolean Liefert wahr, wenn der Download Kartendatenmode liefert
	 */
	public boolean hasCardDownload() {
		final boolean retVal=collectFileNamesByContent("NAM_CARD").size()>0;
		return retVal;
	}

	/**Liefert true, wenn passende Dateien existieren
	 * 
	 * @param downloadData Die Interface-Instanz, die Zugriff auf die Daten erlaubt
	 * @return boolean Liefert wahr, wenn die gesuchten Dateien gefunden wurden
	 */
	public boolean hasExistingFiles(final DownloadDataIf downloadData) {
		return getFileNames(downloadData).hasMoreElements();
	}

	public boolean hasMassmemoryDownload() {
		final boolean retVal=collectFileNamesByType(ID_DOWNLOAD_MASSMEMORY).size()>0;
		return retVal;
	}

	public boolean hasSvaDownload() {
		final boolean retVal=collectFileNamesByType(ID_DOWNLOAD_SVA).size()>0;
		return retVal;
	}

	/**Kennzeichnet, ob ein Download mit dem angegebenen Dateinamen vorhanden ist
	 * 
	 * @param fileName Dateiname des Downloads, der gesucht werden soll
	 * @return boolean Liefert <B>true</B>, wenn der Download vorhanden ist
	 */
	public boolean isExisting(final String fileName) {
		return downloads.get(fileName)!=null;
	}

	public void removeDownload(final String fileName) {
		// Does not narrow earliestStartDate, latestEndDate or the timestamps.
		downloads.remove(fileName);
	}

	public void setEquipmentType(final int equipmentType) {
		this.equipmentType=equipmentType;
	}

	public void setVin(final String vin) {
		// Trimming affects compareTo and equals. A null vin throws NullPointerException.
		this.vin=vin.trim();
	}

	public void setVrn(final String vrn) {
		this.vrn=vrn.trim();
	}


	@Override
	public String toString() {
		return "EquipmentDownload "+Integer.toString(equipmentType)+" for vin / vrn: "+vin+" / "+vrn;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((downloads == null) ? 0 : downloads.hashCode());
		// Folds the 64-bit value into an int, in the same way as Long.hashCode.
		result = PRIME * result + (int) (earliestStartDate ^ (earliestStartDate >>> 32));
		result = PRIME * result + (int) (oldestTimestamp ^ (oldestTimestamp >>> 32));
		result = PRIME * result + equipmentType;
		result = PRIME * result + timestampDate;
		result = PRIME * result + (int) (latestEndDate ^ (latestEndDate >>> 32));
		result = PRIME * result + (int) (latestTimestamp ^ (latestTimestamp >>> 32));
		result = PRIME * result + ((vin == null) ? 0 : vin.hashCode());
		result = PRIME * result + ((vrn == null) ? 0 : vrn.hashCode());
		return result;
	}



}
