/*
 * Holds the in-memory model of downloaded vehicle and card data, the inspections recorded for
 * those downloads, download certificates, inspection profiles and tool properties, and renders
 * parts of it as XML strings for storage. Equipment downloads live in a sorted set and are looked
 * up by linear scans on VIN, VRN and equipment type, while the vins, vrns and equipmentTypes
 * tables mirror them under concatenated string keys. Inspections are keyed by their date and must
 * be created before devices are put into them; putInspectedDevice then fills three lookup tables
 * that removeInspectionFile and clearInspections keep in step. Subclasses supply the folders and
 * the download-file consistency handling.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model;

import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.gui.dialog.PropertyWrapper;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadcert.DownloadCertData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.CarDownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.usb.hid.KeyException;
import de.garnetec.usb.hid.SystemException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

public abstract class AbstractDownloadData implements DownloadDataIf, DownloadDataStoreIf, DownloadDataInitIf {

    /**
     * Car download configurations, searched linearly by findCarDownloadConfig on exact VIN and
     * VRN; deleteVehicle removes entries from it.
     */
    protected TreeSet carDownloadConfigs;

    /**
     * Fallback URL, also restored by setAdvertismentURL when the given text does not parse as a
     * URI.
     */
    protected String advertismentUrl = "http://www.downloadtool.example";

    /**
     * Receives every naming-convention change made through setNamingConvention, including the one
     * chosen from the locale in the constructor.
     */
    protected DownloadConfig downloadConfig = new DownloadConfig(0);

    /**
     * Raw identifier text; getDownloadIdentifier returns it with the first character upper-cased.
     */
    protected String downloadIdentifierBase = "";

    /**
     * Stores all the {@link EquipmentDownload} objects.<br>
     */
    protected TreeSet equipmentDownloads;

    /**
     * VIN + VRN + equipment type to equipment type map
     */
    protected Hashtable equipmentTypes;

    /**
     * Map with all known inspected file names. key is the file name, value is
     * "C" for card downloads and "M" otherwise
     */
    Hashtable knownInspectedFiles = new Hashtable();

    /** map with all known downloadCertificate files. */
    Hashtable downloadCerts = new Hashtable();

    /**
     * Profile name to Properties map; an entry whose "isDefault" property is "TRUE" is preferred
     * by the default-profile lookups.
     */
    private Hashtable inspectionProfiles = new Hashtable();

    /**
     * Map of inspected objects. Key is the file name, value is the
     * {@link InspectedObject} instance
     */
    private Hashtable inspectedObjects = new Hashtable();

    /** map of inspections */
    private Hashtable inspections = new Hashtable();

    /**
     * map with all inspections for an inspected object, with the string
     * representation of the inspected object as key
     */
    private Hashtable inspectionsByObject = new Hashtable();

    /**
     * Is set to false if an inspected.xml is not consistent
     */
    private boolean inspectedXmlConsistent = true;

    /**
     * Is set to false if an downloadCert.xml is not consistent
     */
    private boolean downloadCertConsistent = true;

    /**
     * Is set to false if an inspection.xml is not consistent
     */
    private boolean inspectionXmlConsistent = true;

    /**
     * Is set to false if a stored.xml is not consistent
     */
    private boolean storedConsistent = true;

    /**
     * The prefix and file-base strings below are all set to the empty string by the constructor.
     */
    protected String vinFileBase;

    protected String vrnFileBase;

    protected String vinPrefix;

    protected String vrnPrefix;

    protected String identifierPrefix;

    protected String folderPrefix;

    /** naming convention id, chosen by the default country */
    protected int namingConvention = 0;
    /**
     * General tool properties; getProperties hands out a copy and setProperties merges into it.
     */
    protected Properties properties = new Properties();

    /**
     * Kept apart from the general properties; isWorkshopDataPropAvailable reports whether any
     * entry has been merged in.
     */
    protected Properties workshopProperties = new Properties();

    /**
     * VIN + VRN (+ equipment type) to VIN map
     */
    protected Hashtable vins;
    /**
     * VIN + VRN (+ equipment type) to VRN map
     */
    protected Hashtable vrns;

    /**
     * Creates empty collections, then derives the naming convention from the default locale:
     * country "FR" gives 1, "ES" gives 2 and any other country, including an empty one, gives 0.
     */
    public AbstractDownloadData() {
        super();
        carDownloadConfigs = new TreeSet();
        equipmentDownloads = new TreeSet();
        vins = new Hashtable();
        vrns = new Hashtable();
        equipmentTypes = new Hashtable();
        this.vinPrefix = "";
        this.vinFileBase = "";
        this.vrnFileBase = "";
        this.vrnPrefix = "";
        this.identifierPrefix = "";
        this.folderPrefix = "";
        this.storedConsistent = true;
        this.inspectionXmlConsistent = true;

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Country and language of the default locale are recorded under the keytool.common keys
        // before the naming convention is chosen.
        setProperty("keytool.common.country", country);
        setProperty("keytool.common.language", locale.getLanguage());

        if (country.equals("FR")) {
            setNamingConvention(1);
        } else if (country.equals("ES")) {

            setNamingConvention(2);
        } else {
            setNamingConvention(0);
        }

    }

    /**
     * Empties all four inspection tables together so no lookup table keeps a device whose
     * inspection is gone; inspection profiles and download certificates stay.
     */
    @Override
	public void clearInspections() {
        inspections.clear();
        knownInspectedFiles.clear();
        inspectedObjects.clear();
        inspectionsByObject.clear();
    }

    /**
     * Runs the comparison with the arguments in both orders and and-s the results, so equality
     * holds only when the check succeeds in each direction.
     */
    public boolean arePropertiesEqual(DownloadData downloadData) {
        boolean retVal = true;
        retVal = PropertyWrapper.compareProp(properties,
                downloadData.properties);
        retVal = retVal && PropertyWrapper.compareProp(downloadData.properties,
                properties);
        return retVal;
    }

    /**
     * Registers an empty inspection under its date; an existing inspection with the same date is
     * replaced, dropping the devices it held.
     */
    @Override
	public void createInspection(long utcInspectionDate) {
        inspections.put(new Long(utcInspectionDate), new Inspection(
                utcInspectionDate));
    }

    /**
     * Only equipment types 10 and 6 are deleted here; card downloads of types 1 to 4 for the same
     * vehicle are left in place.
     */
    @Override
    public void deleteVehicle(String vin, String vrn) throws KeyToolException {
        /*
         * delete existing car download, only if there is one
         */
        deleteVehicle(vin, vrn, 10);
        deleteVehicle(vin, vrn, 6);
    }

    @Override
    public void deleteVehicle(String vin, String vrn, int equipmentType)
            throws KeyToolException {
        Object obj;
        String fileName;
        File fileToDelete;
        /*
         * delete existing car download, only if there is one
         */
        DownloadConfig downloadConfig = findCarDownloadConfig(vin, vrn);
        EquipmentDownload equipmentDownload = findEquipmentDownload(vin, vrn,
                equipmentType);

        boolean elementContained = false;
        if (downloadConfig != null) {
            elementContained = carDownloadConfigs.remove(downloadConfig);
        }
        // Each stored file name is resolved inside the download folder and deleted if present; a
        // file that exists but cannot be deleted aborts with error 264, after the car
        // configuration is already gone but before the download and the table entries are removed.
        if (equipmentDownload != null) {
            Enumeration downloadFilenames = equipmentDownload.getFileNames();
            fileName = "";
            while (downloadFilenames.hasMoreElements()) {
                fileName = getDownloadFolder()
                        + (String) downloadFilenames.nextElement();

                fileToDelete = new File(fileName);
                if (fileToDelete.exists()) {
                    if (!fileToDelete.delete()) {
                        throw new KeyToolException(264);
                    }
                }
            }
            elementContained = equipmentDownloads.remove(equipmentDownload);

        }

        // delete pending download i.e. just the entries
        obj = vrns.remove(vin + vrn);
        obj = this.vins.remove(vin + vrn);
        obj = vrns.remove(vin + vrn + (Integer.toString(equipmentType)));
        obj = this.vins.remove(vin + vrn + (Integer.toString(equipmentType)));
        obj = equipmentTypes.remove(vin + vrn + (Integer.toString(equipmentType)));

    }

    /**
     * Capitalizes a path
     * 
     * @param path
     *            the path to capitalize
     * @return capitalized variant of path
     */
    public String capitalize(String path) {
        String retVal = "";
        if (path != null && path.length() != 0) {
            retVal = path.substring(0, 1).toUpperCase()
                    + path.substring(1);

        } else {
            retVal = path;
        }

        return retVal;
    }

    /**
     * Returns the live set, so changes made by the caller change this model.
     */
    @Override
	public Collection getAllEquipmentDownloads() {
        return this.equipmentDownloads;
    }

    /**
     * Expects an inspection to exist for the date; if none was created, the cast yields null and
     * the call fails with a NullPointerException.
     */
    @Override
	public Collection getAllInspectedDevices(long utcInspectionDate) {

        return ((Inspection) inspections.get(new Long(utcInspectionDate)))
                .getInspectedObjects();
    }

    /**
     * Copies the inspection date keys into a set ordered by the comparator; for descending order
     * the comparison result is negated, e.g. dates 5 and 9 come out as 9, 5.
     */
    @Override
	public Collection getAllInspectionDates(final boolean ascending) {
        Enumeration enumDate = inspections.keys();
        final TreeSet inspectionDate = new TreeSet(new Comparator() {
            @Override
			public int compare(Object o1, Object o2) {
                return compareLongs((Long) o1, (Long) o2);
            }

            public int compareLongs(Long o1, Long o2) {
                if (ascending) {
                    return o1.compareTo(o2);
                } else {
                    return -o1.compareTo(o2);
                }
            }
        });

        while (enumDate.hasMoreElements()) {
            inspectionDate.add(enumDate.nextElement());
        }
        return inspectionDate;
    }

    @Override
	public abstract String getConfigFolder();

    @Override
	public abstract String getDownloadFolder();

    /**
     * E.g. a base of "download" gives "Download"; an empty base gives the empty string.
     */
    @Override
	public String getDownloadIdentifier() {
        String retVal = "";
        if (this.downloadIdentifierBase.length() > 0) {
            retVal = Character.toUpperCase(this.downloadIdentifierBase
                    .charAt(0)) + downloadIdentifierBase.substring(1);
        }
        return retVal;
    }

    @Override
	public abstract String getDownloadXmlString();

    /**
     * The table of known equipment types
     * 
     * @return {@link Hashtable} VIN + VRN + equipment type (String) to
     *         equipment type (Integer)
     */
    @Override
	public Hashtable getEqtType(boolean all) {
        return this.equipmentTypes;
    }

    /**
     * Scans the downloads in set order and returns the first one that reports the file name, or
     * null if none does.
     */
    @Override
	public EquipmentDownload getEquipmentDownload(String fileName) {
        EquipmentDownload retVal = null;
        Iterator it = equipmentDownloads.iterator();
        EquipmentDownload equipmentDownload;
        while (it.hasNext() && retVal == null) {
            equipmentDownload = (EquipmentDownload) it.next();
            if (equipmentDownload.isExisting(fileName)) {
                retVal = equipmentDownload;
            }
        }

        return retVal;
    }

    /**
     * get EquipmentDownload array list based on the given vin and vrn
     * 
     * @param vin
     *            vehicle identification number
     * @param vrn
     *            vehicle registration number
     * @return List&lt;{@link EquipmentDownload}&gt; which are related to the
     *         given vin and vrn
     * 
     **/
    @Override
    public ArrayList getEquipmentDownload(String vin, String vrn) {
        // The loop index 0 to 5 is mapped to equipment types 1, 2, 3, 4, 6 and 10, so the result
        // lists at most one download per type, in that order.
        int equipmentType = 0;
        EquipmentDownload equipmentDownload;
        ArrayList retVal = new ArrayList();
        for (int k = 0; k < 6; k++) {

            switch (k) {
            case 0:
                equipmentType = 1;
                break;
            case 1:
                equipmentType = 2;
                break;
            case 2:
                equipmentType = 3;
                break;
            case 3:
                equipmentType = 4;
                break;
            case 4:
                equipmentType = 6;
                break;
            case 5:
                equipmentType = 10;
                break;
            default:
                break;
            }
            equipmentDownload = findEquipmentDownload(vin, vrn, equipmentType);
            if (equipmentDownload != null) {
                retVal.add(equipmentDownload);
            }
        }

        return retVal;
    }

    /**
     * The downloads whose VIN starts with vin and whose VRN is vrn, in the type order of
     * getEquipmentDownload(vin, vrn).
     */
    @Override
    public ArrayList getPartialEquipmentDownload(String vin, String vrn) {
        int[] types = {1, 2, 3, 4, 6, 10};
        ArrayList retVal = new ArrayList();
        for (int k = 0; k < types.length; k++) {
            Iterator it = equipmentDownloads.iterator();
            while (it.hasNext()) {
                EquipmentDownload download = (EquipmentDownload) it.next();
                if (download.getVin().startsWith(vin) && download.getVrn().equals(vrn) && download.getEquipmentType() == types[k]) {
                    retVal.add(download);
                }
            }
        }
        return retVal;
    }

    /**
     * add new equipment download
     * 
     * @param vin
     *            vehicle identification number
     * @param vrn
     *            vehicle registration number
     * @param equipmentType
     *            equipment type
     * @return {@link EquipmentDownload} object which is added to equipment
     *         downloads list
     */
    @Override
    public EquipmentDownload addEquipmentDownload(String vin, String vrn,
            int equipmentType) {
        EquipmentDownload equipmentDownload;

        equipmentDownload = new EquipmentDownload();
        equipmentDownload.setVin(vin);
        equipmentDownload.setVrn(vrn);
        equipmentDownload.setEquipmentType(equipmentType);

        this.vins.put(vin + vrn + (Integer.toString(equipmentType)), vin);
        this.vrns.put(vin + vrn + (Integer.toString(equipmentType)), vrn);
        this.equipmentTypes.put(vin + vrn + (Integer.toString(equipmentType)),
                Integer.valueOf(equipmentType));

        equipmentDownloads.add(equipmentDownload);

        return equipmentDownload;
    }

    /**
     * get equipment download
     * 
     * @param vin
     *            vehicle identification number
     * @param vrn
     *            vehicle registration number
     * @param equipmentType
     *            equipment type
     * @return {@link EquipmentDownload} object
     */
    @Override
    public EquipmentDownload getEquipmentDownload(String vin, String vrn,
            final int equipmentType) {
        EquipmentDownload equipmentDownload;
        equipmentDownload = this.findEquipmentDownload(vin, vrn, equipmentType);

        return equipmentDownload;
    }

    /**
     * check if the equipment download exists based on the given vin, vrn, and
     * equipmentType
     * 
     * @param vin
     *            vehicle identification number
     * @param vrn
     *            vehicle registration number
     * @param equipmentType
     *            equipment type
     * @return Boolean value represents if the equipment download exists
     */
    @Override
    public boolean isEquipmentDownloadExisting(String vin, String vrn,
            final int equipmentType) {
        EquipmentDownload equipmentDownload;
        equipmentDownload = this.findEquipmentDownload(vin, vrn, equipmentType);

        return (equipmentDownload != null);
    }

    /**
     * Picks the list of file names matching the requested type from each download and keeps the
     * download when that list is non-empty.
     */
    @Override
	public Collection getEquipmentDownloadByType(int equipmentType) {
        EquipmentDownload equipmentDownload;
        Iterator it = equipmentDownloads.iterator();
        ArrayList retVal = new ArrayList();// holds the
        // EquipmentDownload
        // objects
        ArrayList fileNames = new ArrayList();
        while (it.hasNext()) {
            equipmentDownload = (EquipmentDownload) it.next();

            // Based on the equipment type, fetch the filenames
            // and store into file Names
            switch (equipmentType) {
            case 10:
                fileNames = equipmentDownload.getSvaDownloads();
                break;
            case 6:
                fileNames = equipmentDownload.getMassmemoryDownloads();
                break;

            case 1:
                fileNames = equipmentDownload.getDriverCardDownloads();
                break;

            case 2:
                fileNames = equipmentDownload.getWorkshopCardDownloads();
                break;

            case 3:
                fileNames = equipmentDownload.getAuthorityCardDownloads();
                break;

            case 4:
                fileNames = equipmentDownload.getCompanyCardDownloads();
                break;

            default:
                break;
            }

            // if file names exist add EquipmentDownload to list 'retVal'
            if (fileNames.size() > 0) {
                retVal.add(equipmentDownload);
            }
        }

        return retVal;
    }

    /**
     * Collects the types reported by every download; using each type as both key and value removes
     * duplicates, e.g. types 6, 1, 6 give 6 and 1.
     */
    @Override
	public Collection getEquipmentDownloadTypes() {
        EquipmentDownload equipmentDownload;
        Iterator it = equipmentDownloads.iterator();
        Hashtable equipmentDownlods = new Hashtable();
        // holds the equipment types

        while (it.hasNext()) {

            equipmentDownload = (EquipmentDownload) it.next();

            // fetch all equipment types for equipment download objects
            Iterator itEquipmentType = equipmentDownload
                    .getAllEquipmentTypes().iterator();

            // store all equipment types in equipment Downlod hashtable
            while (itEquipmentType.hasNext()) {

                Integer dummy = (Integer) itEquipmentType.next();

                equipmentDownlods.put(dummy, dummy);
            }
        }

        return equipmentDownlods.values();
    }

    /**
     * call to find an InspectedObject by its file name
     * 
     * @param fileName
     *            to be searched
     * @return the InspectedObject as stored from a inspection database
     * @throws KeyToolException
     *             if fileName is not found in the inspected objects
     */
    @Override
    public InspectedObject getInspectedObjectByFilename(String fileName)
            throws KeyToolException {
        InspectedObject retVal;
        retVal = (InspectedObject) inspectedObjects.get(fileName);
        if (retVal == null) {
            throw new KeyToolException(
                    260, fileName
                            + "not found as an inspected object", null);
        }
        return retVal;
    }

    /**
     * Inspections are read from a Hashtable, so their order in the XML is not fixed.
     */
    @Override
	public String getInspectedXmlString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strBuf.append("<inspected version=\"1\" >\n");
        Iterator itInspection = inspections.values().iterator();
        while (itInspection.hasNext()) {
            strBuf.append(((Inspection) itInspection.next()).toXmlString2());
        }
        strBuf.append("\n</inspected>");
        return strBuf.toString();
    }

    @Override
	public Hashtable getInspectionProfiles() {
        return inspectionProfiles;
    }

    @Override
	public Hashtable getKnownInspectedFiles() {
        return knownInspectedFiles;
    }

    @Override
	public int getNamingConvention() {
        return namingConvention;
    }

    /**
     * Returns the date of the inspection holding the device for this file; when the file or its
     * inspection is unknown it returns the current time divided by 1000, e.g. 1700000000123 ms
     * becomes 1700000000.
     */
    @Override
	public long getOverallInspectionDate(String fileName) {
        long retVal = System.currentTimeMillis();

        InspectedObject inspectedObject;

        inspectedObject = (InspectedObject) inspectedObjects.get(fileName);
        if (inspectedObject != null) {
            Inspection inspection = (Inspection) inspectionsByObject
                    .get(inspectedObject.toString());
            if (inspection != null) {
                retVal = inspection.getInspectionDate();
            } else {
                retVal = retVal / 1000;
            }
        } else {
            retVal = retVal / 1000;
        }

        return retVal;
    }

    /**
     * Returns a new Properties filled with the current entries, so changes to the result do not
     * reach this model.
     */
    @Override
	public Properties getProperties() {
        Properties prop = new Properties();
        prop.putAll(properties);
        return prop;
    }

    @Override
	public Properties getWorkshopDataProperties() {
        Properties prop = new Properties();
        prop.putAll(workshopProperties);
        return prop;
    }

    @Override
	public abstract String getPropFolder();

    /**
     * The folder names appended here require getDownloadFolder to end with a separator to form a
     * proper path.
     */
    @Override
	public String getQuarantine() {
        return getDownloadFolder() + "quarantine" + File.separator;
    }

    /**
     * Each download contributes its own XML fragment, in the order of the sorted set.
     */
    @Override
	public String getStoredXmlString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strBuf.append("<stored version=\"4\" >\n");
        Iterator it = equipmentDownloads.iterator();
        while (it.hasNext()) {
            strBuf.append(((EquipmentDownload) it.next()).getXmlString());
        }
        strBuf.append("\n</stored>");
        return strBuf.toString();
    }

    /**
     * Loads property value output string based on property name
     * 
     * @param propName
     *            {@link String} as a property name
     */
    @Override
	public String getValue(String propName) {
        String retVal = "";
        if (propName.toUpperCase().equals("NOOFDOWNLOADS")) {
            retVal = "" + equipmentDownloads.size();
        }
        return retVal;
    }

    @Override
	public Hashtable getVin(boolean all) {
        return vins;
    }

    /**
     * Resolves the download holding the file and returns its VIN, or the empty string when no
     * download holds it.
     */
    @Override
	public String getVin(String fileName, boolean all) {
        String retVal = "";
        EquipmentDownload eq = this.getEquipmentDownload(fileName);
        if (eq != null) {
            retVal = eq.getVin();
        }
        return retVal;
    }

    /**
     * The keys include both the VIN + VRN + type form written by addEquipmentDownload and any
     * plain VIN + VRN form.
     */
    @Override
	public Enumeration getVinVrnKeys(boolean all) {
        return vins.keys();
    }

    /**
     * the table of known VRNs. Pairs are VIN + VRN (+ equipment type) (String)
     * to VRN (String)
     * 
     * @return {@link Hashtable}
     */
    @Override
	public Hashtable getVrn(boolean all) {
        return vrns;
    }

    @Override
	public String getVrn(String fileName, boolean all) {
        String retVal = "";
        EquipmentDownload eq = this.getEquipmentDownload(fileName);
        if (eq != null) {
            retVal = eq.getVrn();
        }
        return retVal;
    }

    /**
     * Stops at the first device reporting breaches; like getAllInspectedDevices it needs an
     * inspection for the date.
     */
    @Override
    public boolean hasBreaches(long utcInspectionDate) {
        Iterator inspected = this.getAllInspectedDevices(utcInspectionDate)
                .iterator();
        int i = 0;
        boolean retVal = false;
        while (inspected.hasNext() && !retVal) {
            retVal = ((InspectedObject) inspected.next()).hasBreaches();
            i++;
        }
        return retVal;
    }

    /**
     * Checks card types 1 to 4; each call is evaluated and or-ed, so the result is true if any of
     * them exists.
     */
    @Override
	public boolean hasCardDownload(String vin, String vrn) {
        boolean retVal = false;
        retVal |= this.hasCardDownload(vin, vrn, 1);
        retVal |= this.hasCardDownload(vin, vrn, 2);
        retVal |= this.hasCardDownload(vin, vrn, 3);
        retVal |= this.hasCardDownload(vin, vrn, 4);
        return retVal;
    }

    @Override
	public boolean hasCardDownload(String vin, String vrn, int equipmentType) {
        boolean retVal = false;
        retVal |= findEquipmentDownload(vin, vrn, equipmentType) != null;
        return retVal;
    }

    /**
     * Type 6 is checked here and type 10 in the SVA variant below, the same two types
     * deleteVehicle removes.
     */
    @Override
	public boolean hasMassmemoryDownload(String vin, String vrn) {
        return findEquipmentDownload(vin, vrn, 6) != null;
    }

    @Override
	public boolean hasSVASpecificDownload(String vin, String vrn) {
        return findEquipmentDownload(vin, vrn, 10) != null;
    }

    @Override
	public boolean isCarDownloadConfigExisting(String vin, String vrn,
                                               boolean all) {
        boolean retVal = findCarDownloadConfig(vin, vrn) != null;
        return retVal;
    }

    @Override
	public abstract boolean isDownloadConsistent();

    @Override
	public abstract boolean isDownloadSDCardConsistent();

    /**
     * Linear scan that stops at the first download holding the file name.
     */
    @Override
	public boolean isFileNameKnown(String fileName) {
        boolean retVal = false;
        Iterator it = equipmentDownloads.iterator();
        EquipmentDownload equipmentDownload;
        while (it.hasNext() && !retVal) {
            equipmentDownload = (EquipmentDownload) it.next();
            retVal = equipmentDownload.isExisting(fileName);
        }

        return retVal;
    }

    @Override
	public boolean isInspectedObjectKnown(String fileName) {
        return inspectedObjects.get(fileName) != null;
    }

    @Override
	public boolean isInspectedXMLConsistent() {
        return inspectedXmlConsistent;
    }

    @Override
	public boolean isInspectionXMLConsistent() {
        return inspectionXmlConsistent;
    }

    @Override
	public abstract boolean isKeyToolsPropAvailable();

    /**
     * True once any workshop property has been merged in; there is no way here to empty the table
     * again.
     */
    @Override
	public final boolean isWorkshopDataPropAvailable() {
        return workshopProperties.size() > 0;
    }

    @Override
	public boolean isSDCard() {
        return false;
    }

    @Override
	public boolean isStoredConsistent() {
        return this.storedConsistent;
    }

    /**
     * Requires createInspection for the same date beforehand; otherwise the inspection is null and
     * the final add fails after the three lookup tables have already been written.
     */
    @Override
	public void putInspectedDevice(long utcInspectionDate,
                                   InspectedObject inspectedDevice) {
        Inspection inspection = (Inspection) inspections.get(new Long(
                utcInspectionDate));
        // File names are classified as "C" when the device is a card download and "M" otherwise.
        knownInspectedFiles.put(inspectedDevice.getFileName(), inspectedDevice
                .isCardDownload() ? "C" : "M");

        inspectedObjects.put(inspectedDevice.getFileName(), inspectedDevice);
        // Keyed by the device's string form, which getOverallInspectionDate and
        // removeInspectionFile use to find the inspection again.
        inspectionsByObject.put(inspectedDevice.toString(), inspection);
        inspection.addInspectedObject(inspectedDevice);
    }

    @Override
    public void removeInspectionFile(String fileName) {
        InspectedObject inspectedObject;
        Iterator itInspection = inspections.values().iterator();
        while (itInspection.hasNext()) {
            Inspection inspection = (Inspection) itInspection.next();
            inspectedObject = inspection.removeInspectedObjectByFileName(fileName);
            if (inspectedObject != null) {
                // The lookup maps are cleared for the removed device. The inspection is dropped
                // and the loop stops only when this inspection ends up empty; if other devices
                // remain, later inspections are searched as well.
                inspectedObjects.remove(fileName);
                knownInspectedFiles.remove(fileName);
                inspectionsByObject.remove(inspectedObject
                        .toString());
                if (inspection.getInspectedObjectCount() <= 0) // if there
                // are no
                // inspected
                // devices,kill
                // the
                // inspection
                {
                    inspections.remove(Long.valueOf(inspection
                            .getInspectionDate()));
                    break; // processed
                }
            }
        }
    }

    /**
     * Finds a car download configuration by VRN and VIN
     * 
     * @param vin
     *            VIN to find
     * @param vrn
     *            VRN to find
     * @return element found or <code>null</code>
     */
    protected CarDownloadConfig findCarDownloadConfig(String vin, String vrn) {

        CarDownloadConfig carDownloadConfig = null;
        Iterator it = carDownloadConfigs.iterator();

        while (it.hasNext() && carDownloadConfig == null) {
            CarDownloadConfig downloadConfig = (CarDownloadConfig) it.next();
            if (downloadConfig.getVin().equals(vin)
                    && downloadConfig.getVrn().equals(vrn)) {
                carDownloadConfig = downloadConfig;
            }
        }

        return carDownloadConfig;
    }

    /**
     * Finds specific card download by vrn and vin and equipment type
     * 
     * @param vin
     *            VIN to find
     * @param vrn
     *            VRN to find
     * @param equipmentType
     *            Equipment type to find
     * @return element found or <code>null</code>
     */
    protected EquipmentDownload findEquipmentDownload(String vin, String vrn,
            int equipmentType) {
        Iterator it;

        EquipmentDownload equipmentDownload = null;
        EquipmentDownload download;

        it = equipmentDownloads.iterator();
        while ((it.hasNext()) && (equipmentDownload == null)) {
            download = (EquipmentDownload) (it.next());

            if (download.getVin().equals(vin) && download.getVrn().equals(vrn)
                    && (download.getEquipmentType() == equipmentType)) {
                equipmentDownload = download;
            }
        }

        return equipmentDownload;
    }

    /**
     * Returns 2 for any input without using the data.
     */
    @Override
	public int sendData(byte[] data, boolean crypted) throws SystemException,
            KeyException, KeyToolException {
        return 2;
    }

    @Override
	public abstract void setDownloadXMLIsConsistent();

    @Override
	public abstract void setDownloadXMLIsInconsistent();

    @Override
	public abstract void setDownloadXMLSDCardIsConsistent();

    @Override
	public abstract void setDownloadXMLSDCardIsInconsistent();

    @Override
	public void setInspectedXMLIsConsistent() {
        this.inspectedXmlConsistent = true;
    }

    @Override
	public void setInspectedXMLIsInconsistent() {
        this.inspectedXmlConsistent = false;
    }

    @Override
	public void setInspectionProfiles(Hashtable profiles) {
        this.inspectionProfiles = profiles;
    }

    @Override
	public void setInspectionXMLIsConsistent() {
        this.inspectionXmlConsistent = true;
    }

    @Override
	public void setInspectionXMLIsInconsistent() {
        this.inspectionXmlConsistent = false;
    }

    /**
     * The one-argument form always passes initialSetting as true.
     */
    @Override
    public void setNamingConvention(int namingConventionId) {
        setNamingConvention(namingConventionId, true);
    }

    /**
     * Stores the id and forwards it to the download configuration, so both always carry the same
     * convention.
     */
    @Override
	public void setNamingConvention(int namingConventionId, boolean initialSetting) {
        this.namingConvention = namingConventionId;
        downloadConfig.setNamingConvention(this.namingConvention, initialSetting);
    }

    /**
     * Merges the given entries; existing keys not in prop are kept and matching keys are
     * overwritten.
     */
    @Override
	public void setProperties(Properties prop) {
        properties.putAll(prop);
    }

    @Override
	public void setWorkshopProperties(Properties prop) {
        workshopProperties.putAll(prop);
    }

    @Override
	public void setStoredXMLIsConsistent() {
        this.storedConsistent = true;
    }

    @Override
	public void setStoredXMLIsInconsistent() {
        this.storedConsistent = false;
    }

    /**
     * Takes the first profile the Hashtable enumerates; if its "isDefault" is missing or "FALSE",
     * the rest are scanned and the last one marked "TRUE" wins, e.g. profiles A (FALSE), B (TRUE),
     * C (TRUE) in that order give C. Returns null when no profiles exist.
     */
    @Override
	public Properties getDefaultInspectionConfig() {
        Properties defaultConfig = null;
        Enumeration profileNames = inspectionProfiles.keys();
        String profileName = "";
        if (profileNames.hasMoreElements()) {
            profileName = (String) profileNames.nextElement();
            defaultConfig = (Properties) inspectionProfiles.get(profileName);
        }
        if (defaultConfig != null && defaultConfig.getProperty("isDefault", "FALSE").toUpperCase()
                .equals("FALSE")) {
            while (profileNames.hasMoreElements()) {
                profileName = (String) profileNames.nextElement();
                Properties tempConfig = (Properties) inspectionProfiles
                        .get(profileName);
                if (tempConfig.getProperty("isDefault", "FALSE").toUpperCase()
                        .equals("TRUE")) {
                    defaultConfig = tempConfig;
                }
            }
        }
        return defaultConfig;
    }

    /**
     * Same selection as getDefaultInspectionConfig but returns the name, and the empty string when
     * no profiles exist.
     */
    @Override
	public String getDefaultInspectionConfigName() {
        String defaultConfigName = "";
        Enumeration profileNames = inspectionProfiles.keys();
        String profileName = "";
        if (profileNames.hasMoreElements()) {
            profileName = (String) profileNames.nextElement();
            defaultConfigName = profileName;
        }
        if (profileName.length() > 0 && ((Properties) inspectionProfiles.get(profileName))
                .getProperty("isDefault", "FALSE").toUpperCase().equals("FALSE")) {
            while (profileNames.hasMoreElements()) {
                profileName = (String) profileNames.nextElement();
                Properties tempConfig = (Properties) inspectionProfiles
                        .get(profileName);
                if (tempConfig.getProperty("isDefault", "FALSE").toUpperCase()
                        .equals("TRUE")) {
                    defaultConfigName = profileName;
                }
            }
        }
        return defaultConfigName;
    }

    /**
     * Adds or replaces the profile under its name.
     */
    @Override
	public void setInspectionConfig(String name, Properties values) {
        inspectionProfiles.put(name, values);

    }

    @Override
	public String getAdvertismentURL() {
        return this.advertismentUrl;
    }

    /**
     * The URI is built only to check the syntax; text that fails to parse is replaced by the
     * built-in default.
     */
    @Override
	public void setAdvertismentURL(String advertismentURL) {
        this.advertismentUrl = advertismentURL;
        try {
            URI url = new URI(advertismentURL);
        } catch (URISyntaxException e) {
            this.advertismentUrl = "http://www.downloadtool.example";
        }
    }

    /**
     * Call to reset all collected security check results to -2
     */
    @Override
	public void resetInspectedXml() {
        InspectedObject inspectedObject;

        Iterator itInspection = inspections.values().iterator();
        while (itInspection.hasNext()) {
            Inspection inspection = (Inspection) itInspection.next();
            Iterator itInspectedObject = inspection.getInspectedObjects()
                    .iterator();
            while (itInspectedObject.hasNext()) {
                inspectedObject = (InspectedObject) itInspectedObject
                        .next();
                inspectedObject.setCheckResults(-2, -2, -2);
            }
        }

        Iterator itInspectedObject = inspectedObjects.values().iterator();
        while (itInspectedObject.hasNext()) {
            inspectedObject = (InspectedObject) itInspectedObject.next();
            inspectedObject.setCheckResults(-2, -2, -2);
        }

    }

    /**
     * Both report folders append a separator-terminated name to the download folder.
     */
    @Override
	public String getCalibrationFolder() {
        return this.getDownloadFolder() + "Calibration" + File.separator;
    }

    @Override
	public String getCalibrationReportFolder() {
        return this.getDownloadFolder() + "Reports" + File.separator;
    }

    /**
     * Builds a type 6 download named "DL_" plus the time, e.g. 1000 gives "DL_1000", with all
     * three timestamps set to that time; the vins, vrns and equipmentTypes tables are not updated
     * here.
     */
    @Override
    public void createDownloadEntry(String vin, String vrn,
                                    long currentTimeMillis) {
        String fileName = "DL_" + Long.toString(currentTimeMillis);

        EquipmentDownload eqDownload = new EquipmentDownload();
        eqDownload.setVin(vin);
        eqDownload.setVrn(vrn);
        eqDownload.setEquipmentType(6);
        eqDownload.addDownload(fileName, currentTimeMillis, currentTimeMillis,
                currentTimeMillis, "", 6);
        this.equipmentDownloads.add(eqDownload);

        // The inspection must be created before the device is put, since putInspectedDevice looks
        // it up by the same time value.
        this.createInspection(currentTimeMillis);

        InspectedObject inspectedDevice = new InspectedObject(fileName, vrn, vin);
        this.putInspectedDevice(currentTimeMillis, inspectedDevice);
    }

    /**
     * Keyed by file name; adding a second certificate for the same file replaces the first.
     */
    @Override
    public void addDownloadCert(String fileName, DownloadCertData downloadCertData) {
        downloadCerts.put(fileName, downloadCertData);
    }

    @Override
	public void setDownloadCertXMLIsConsistent() {

        this.downloadCertConsistent = true;
    }

    @Override
	public void setDownloadCertXMLIsInconsistent() {

        this.downloadCertConsistent = false;
    }

    @Override
	public boolean isDownloadCertConsistent() {

        return this.downloadCertConsistent;
    }

    /**
     * Certificates come from a Hashtable, so their order in the XML is not fixed.
     */
    @Override
	public String getDownloadCertXmlString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strBuf.append("<CERTIFICATES version=\"1\" >\n");
        Iterator it = this.downloadCerts.values().iterator();
        while (it.hasNext()) {
            strBuf.append(((DownloadCertData) it.next()).toXmlString());
        }
        strBuf.append("\n</CERTIFICATES>");
        return strBuf.toString();
    }

    @Override
	public boolean hasDownloadCert(String fileName) {
        return downloadCerts.containsKey(fileName);
    }

    /**
     * Returns null when no certificate is stored for the file; hasDownloadCert tells the two cases
     * apart.
     */
    @Override
	public DownloadCertData getDownloadCertData(String fileName) {

        return (DownloadCertData) this.downloadCerts.get(fileName);
    }
}
