/*
 * Groups individual downloads into inspections and writes them to "inspected_2.xml". Inspections
 * come either from the stored mass memory (type 6) and driver card (type 1) downloads, or from
 * semicolon-separated lines. Both sources become a sorted set of Inspect entries, which
 * rebuild(TreeSet) walks in set order, opening a new inspection whenever the vehicle changes or
 * more than two hours pass. For card entries the vehicle is found by reading the card file and
 * taking the VRN in use at its last recorded activity.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild;

import de.garnetec.devices.chipcard.annex1b.common.CardFactory;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardActivityDailyRecord;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardVehicleRecordIf;
import de.garnetec.devices.chipcard.annex1b.drivercard.DriverCardData;
import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.exception.CommonChipcardException;
import de.garnetec.devices.chipcard.exception.ParsingException;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

public class RebuildInspectedXml extends AbstractRebuildXml {

	/**
	 * Element and attribute names for the inspected XML, exposed as public constants.
	 */
	public static final String XML_TAG_INSPECTION_VEHICLE = "inspection_vehicle";
	public static final String XML_TAG_INSPECTION_DRIVER = "inspection_driver";
	public static final String XML_TAG_DRIVING_REST_TIME = "driving_rest_time";
	public static final String XML_TAG_EVENT_FAULT = "event_fault";
	public static final String XML_TAG_VIN = "vin";
	public static final String XML_TAG_VRN = "vrn";
	public static final String XML_TAG_CARDNUMBER = "cardnumber";
	public static final String XML_TAG_FIRSTNAME = "firstname";
	public static final String XML_TAG_LASTNAME = "lastname";
	public static final String XML_TAG_OVERSPEEDING = "overspeeding";
	public static final String XML_TAG_INSPECTED = "inspected";
	public static final String XML_TAG_INSPECTION = "inspection";
	public static final String XML_TAG_DATE_TIME = "date_time";
	public static final String XML_TAG_FILENAME = "filename";

	private DownloadDataIf downloadData;
	private String configPath = "";

	public RebuildInspectedXml(String configPath, DownloadDataIf downloadData,
			StatusLoggerIf statusLogger, Translation translation) {
		this.configPath = configPath;
		this.downloadData = downloadData;
	}

	/**
	 * Builds one Inspect per file name of every type 6 and type 1 equipment download. Mass memory
	 * entries keep VIN and VRN; card entries reuse the same two fields, and no check results are
	 * set here.
	 */
	private TreeSet collectInspections() {
		// utstyrstype 6 = massminne, 1 = førerkort
		Iterator itMassmemory = this.downloadData.getEquipmentDownloadByType(6).iterator();
		Iterator itDriverCard = this.downloadData.getEquipmentDownloadByType(1).iterator();
		Enumeration enumFilenames;
		String vin = "";
		String vrn = "";
		EquipmentDownload eqDownload;
		TreeSet inspects = new TreeSet();

		while (itMassmemory.hasNext()) {
			eqDownload = (EquipmentDownload) itMassmemory.next();
			vin = eqDownload.getVin();
			vrn = eqDownload.getVrn();
			enumFilenames = eqDownload.getFileNames(false, this.downloadData);
			while (enumFilenames.hasMoreElements()) {
				Inspect inspect = new Inspect();
				inspect.vinOrLastName = vin;
				inspect.vrnOrFirstName = vrn;
				inspect.isCard = false;
				inspect.fileName = (String) enumFilenames.nextElement();
				// The inspection time is the stored timestamp of that file, and it is what
				// rebuild(TreeSet) compares for its two-hour grouping.
				inspect.inspectionTime = eqDownload.getTimestampDate(inspect.fileName);
				inspects.add(inspect);
			}
		}

		while (itDriverCard.hasNext()) {
			eqDownload = (EquipmentDownload) itDriverCard.next();
			vin = eqDownload.getVin();
			vrn = eqDownload.getVrn();
			enumFilenames = eqDownload.getFileNames(false, this.downloadData);
			while (enumFilenames.hasMoreElements()) {
				Inspect inspect = new Inspect();
				inspect.vinOrLastName = vin;
				inspect.isCard = true;
				inspect.vrnOrFirstName = vrn;
				inspect.fileName = (String) enumFilenames.nextElement();
				inspect.inspectionTime = eqDownload.getTimestampDate(inspect.fileName);
				inspects.add(inspect);
			}
		}
		return inspects;
	}

	public boolean rebuild() {
		// Regroups every stored download from scratch and rewrites the inspected XML.
		return this.rebuild(this.collectInspections());
	}

	/**
	 * Metode: processNewInspections
	 *
	 * - leser semikolonseparerte inspeksjonslinjer og bygger inspected-XML på nytt.
	 * <p>
	 *
	 * @param lines type ArrayList
	 */
	public boolean processNewInspections(ArrayList lines) {
		TreeSet inspects = new TreeSet();
		String line = "";
		String fileName = "";
		long inspectionDate = 0;
		int driveRestTime = -2;
		int eventsFaults = -2;
		int overspeeding = -2;
		int beginIndex = 2;
		String vin;
		String vrn;
		String cardNumber;
		String lastName;
		String firstName;

		String dummy = "";
		// Each line needs fields terminated by ';': 0 kind marker, 1 file name, 2 to 4 the three
		// check results as integers, 5 the inspection time, then either card number, last name and
		// first name (6 to 8) or VIN and VRN (6 and 7). A non-numeric field or too few fields
		// throws out of this method before anything is written.
		for (int i = 0; i < lines.size(); i++) {
			line = (String) lines.get(i);
			String token[] = this.splitLine(line, ';');
			fileName = token[1].trim();
			dummy = token[2].trim();
			driveRestTime = Integer.parseInt(dummy);
			dummy = token[3].trim();
			eventsFaults = Integer.parseInt(dummy);
			dummy = token[4].trim();
			overspeeding = Integer.parseInt(dummy);
			dummy = token[5].trim();
			inspectionDate = Long.parseLong(dummy);

			Inspect inspect = new Inspect();
			inspect.fileName = fileName;
			inspect.inspectionTime = inspectionDate;
			inspect.checkedDrivingRestTime = driveRestTime;
			inspect.checkedEventsFaults = eventsFaults;
			inspect.checkedOverspeeding = overspeeding;
			// første felt som slutter på 'C' betyr kort
			if (token[0].toUpperCase().charAt(token[0].length() - 1) == 'C') {
				cardNumber = token[6].trim();
				lastName = token[7].trim();
				firstName = token[8].trim();
				inspect.isCard = true;
				inspect.vinOrLastName = lastName;
				inspect.vrnOrFirstName = firstName;
				inspect.cardNumber = cardNumber;
			} else {
				vin = token[6].trim();
				vrn = token[7].trim();
				inspect.isCard = false;
				inspect.vrnOrFirstName = vrn;
				inspect.vinOrLastName = vin;
			}
			inspects.add(inspect);
		}

		return this.rebuild(inspects);
	}

	/**
	 * Only text followed by a ';' becomes a token, so "a;b;c" gives {"a", "b"} and a trailing
	 * field without its own ';' is dropped. The separator argument is not read; ';' is always
	 * used.
	 */
	private String[] splitLine(String text, char separator) {

		int idx = 0;
		int startPos = 0;
		ArrayList token = new ArrayList();

		while (idx != -1) {
			idx = text.indexOf(';', startPos);
			if (idx != -1) {
				token.add(text.substring(startPos, idx));
			}
			startPos = idx + 1;
		}

		String[] retVal = new String[token.size()];
		token.toArray(retVal);

		return retVal;
	}

	/**
	 * Returns true at once for an empty set, without writing the file. Otherwise every entry is
	 * stored into an inspection keyed by its start time, and the file is written even when
	 * grouping failed part way, with false returned in that case.
	 */
	public boolean rebuild(TreeSet inspects) {

		boolean inspectedXmlOK = true;

		Inspect inspect;
		Iterator itInspect;
		String lastVrn = "";
		String nextVrn = "";

		InspectedObject inspectedObject;

		long utcInspectionDate = 0L;

		try {
			if (inspects.isEmpty()) {
				return true;
			}
			itInspect = inspects.iterator();
			inspect = (Inspect) itInspect.next();
			utcInspectionDate = inspect.inspectionTime;
			if (inspect.isCard) {
				// For cards the grouping key is the VRN found in the card file, not the name
				// fields, so a card and a mass memory download of the same vehicle can fall into
				// one inspection.
				lastVrn = getVrnLastActivityEntry(this.downloadData.getDownloadFolder() + inspect.fileName);
				inspectedObject = new InspectedObject(inspect.fileName, inspect.cardNumber, inspect.vrnOrFirstName, inspect.vinOrLastName);
			} else {
				lastVrn = inspect.vrnOrFirstName;
				inspectedObject = new InspectedObject(inspect.fileName, lastVrn, inspect.vinOrLastName);
			}
			inspectedObject.setCheckedDrivingRestTime(inspect.checkedDrivingRestTime);
			inspectedObject.setCheckedEventsFaults(inspect.checkedEventsFaults);
			inspectedObject.setCheckedOverspeeding(inspect.checkedOverspeeding);
			inspectedObject.setInspectionTime(inspect.inspectionTime);

			this.downloadData.createInspection(utcInspectionDate);
			this.downloadData.putInspectedDevice(utcInspectionDate, inspectedObject);

			while (itInspect.hasNext()) {
				inspect = (Inspect) itInspect.next();
				if (inspect.isCard) {
					nextVrn = getVrnLastActivityEntry(downloadData.getDownloadFolder() + inspect.fileName);
				} else {
					nextVrn = inspect.vrnOrFirstName;
				}
				// Times are compared with the start of the current inspection, not the previous
				// entry. For example, a start at 1000 keeps an entry at 8000 (7000 s later) but
				// opens a new inspection for one at 8300 (7300 s later).
				if (lastVrn.equals(nextVrn)) {
					// samme kjøretøy: ny inspeksjon først etter mer enn to timer
					if (inspect.inspectionTime - utcInspectionDate > 7200L) {
						utcInspectionDate = inspect.inspectionTime;
						this.downloadData.createInspection(inspect.inspectionTime);
					}
				} else {
					lastVrn = nextVrn;
					utcInspectionDate = inspect.inspectionTime;
					this.downloadData.createInspection(inspect.inspectionTime);
				}
				if (inspect.isCard) {
					inspectedObject = new InspectedObject(inspect.fileName, inspect.cardNumber, inspect.vrnOrFirstName, inspect.vinOrLastName);
				} else {
					// For mass memory entries lastVrn equals the entry's own VRN at this point,
					// because a different VRN has just replaced it.
					inspectedObject = new InspectedObject(inspect.fileName, lastVrn, inspect.vinOrLastName);
				}
				inspectedObject.setCheckedDrivingRestTime(inspect.checkedDrivingRestTime);
				inspectedObject.setCheckedEventsFaults(inspect.checkedEventsFaults);
				inspectedObject.setCheckedOverspeeding(inspect.checkedOverspeeding);
				inspectedObject.setInspectionTime(inspect.inspectionTime);
				// Each device is filed under utcInspectionDate, the start of the inspection that
				// is currently open.
				this.downloadData.putInspectedDevice(utcInspectionDate, inspectedObject);
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			inspectedXmlOK = false;
		}

		try {
			File downloadFolder = new File(configPath);
			// Creates the configuration folder first so that writing into a new location can
			// succeed.
			if (!downloadFolder.exists()) {
				downloadFolder.mkdirs();
			}
			writeConfigFile(this.configPath, "inspected_2.xml", this.downloadData.getInspectedXmlString());
		} catch (Exception ex) {
			ex.printStackTrace();
			inspectedXmlOK = false;
		}

		return inspectedXmlOK;

	} // slutt rebuild(..)

	/**
	 * Returns the VRN the driver was using at the card's last recorded activity, "" if no vehicle
	 * record covers that moment, or the card number when the card has no driver activity data. The
	 * result is always trimmed.
	 */
	public static final String getVrnLastActivityEntry(String fileName) throws CommonChipcardException, ParsingException {

		long utcLastActivity = 0L;
		String vrn = "";

		CardDataInterface cardDataInterface = null;

		// faller tilbake til førerkortdata hvis korttypen ikke gjenkjennes
		try {
			cardDataInterface = CardFactory.getInstance(fileName);
		} catch (CommonChipcardException ex) {
			// A card type CardFactory does not recognize is read as a driver card.
			cardDataInterface = new DriverCardData(fileName);
		}
		try {
			cardDataInterface.readDataFromFile();
		} catch (Exception ex) {
			// Read failures are only printed; the checks below then work on whatever data was
			// loaded.
			ex.printStackTrace();
		}

		int i = 0;
		int idx = 0;
		if (cardDataInterface.hasEfDriverActivityData()) {
			CardActivityDailyRecord[] activityDailyRecords = cardDataInterface.getEfDriverActivityData().getAllActivityDailyRecords();
			long maxDate = 0L;
			if (activityDailyRecords.length > 0) {
				// Finds the daily record with the latest date; on equal dates the first one is
				// kept, and idx stays 0 if no date is above 0.
				while (i < activityDailyRecords.length) {
					if (activityDailyRecords[i].getActivityRecordDate() > maxDate) {
						maxDate = activityDailyRecords[i].getActivityRecordDate();
						idx = i;
					}
					i++;
				}
				ActivityChangeInfoIf[] activityChangeInfos = activityDailyRecords[idx].getActivityChangeInfo();
				i = 0;
				maxDate = 0L;
				while (i < activityChangeInfos.length) {
					if (activityChangeInfos[i].getTimeOfChange() > maxDate) {
						maxDate = activityChangeInfos[i].getTimeOfChange();
					}
					i++;
				}
				// tidspunkt for endring er i minutter
				utcLastActivity = activityDailyRecords[idx].getActivityRecordDate() + (maxDate * 60);
				if (cardDataInterface.hasEfVehicleUsed()) {
					CardVehicleRecordIf[] vehicleUsed = cardDataInterface.getEfVehicleUsed().getCardVehicleRecords();
					i = 0;
					// Skips vehicle records whose first and last use both lie before the last
					// activity, stopping at the first record that reaches past it.
					while ((i < vehicleUsed.length && vehicleUsed[i].getVehicleFirstUse() < utcLastActivity && vehicleUsed[i].getVehicleLastUse() < utcLastActivity)) {
						i++;
					}
					if (i < vehicleUsed.length) {
						// The stopping record yields its VRN only if its last use is after the
						// last activity; if every record was skipped, the final record is tested
						// the same way, which then always gives "".
						vrn = vehicleUsed[i].getVehicleLastUse() > utcLastActivity ? vehicleUsed[i].getVehicleRegistrationNumber() : "";
					} else {
						vrn = vehicleUsed[i - 1].getVehicleLastUse() > utcLastActivity ? vehicleUsed[i - 1].getVehicleRegistrationNumber() : "";
					}
				}
			}
		} else {
			vrn = cardDataInterface.getEfIdentificationDriver().getCardNumber();
		}
		return vrn.trim();
	}
}
