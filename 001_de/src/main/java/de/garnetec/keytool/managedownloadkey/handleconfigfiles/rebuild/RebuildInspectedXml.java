/*
 * Turns downloaded tachograph files into grouped inspection records and writes them to
 * inspected_2.xml in the config path. The entries come from one of two places: the mass-memory and
 * driver-card downloads already held in downloadData (collectInspects), or ';'-terminated text
 * lines (processNewInspections). Both paths build a TreeSet of Inspect values and hand it to
 * rebuild(TreeSet). That method walks the set, opens a new inspection on downloadData whenever the
 * registration changes or more than two hours pass, files each entry under the current inspection,
 * and finally writes the data store's inspected XML. For driver cards, getVrnLastActivityEntry
 * reads the registration from the card file itself.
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

	/* Namen der XML - tags: */
	public static final String XML_FILE_VERSION = "2";

	public static final String XML_TAG_FILE_VERSION = "version";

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

	/**
	 * Shared both ways: it supplies the downloads and the download folder, and it receives every
	 * inspection and inspected object that rebuild(TreeSet) creates.
	 */
	private DownloadDataIf downloadData;

	private String configPath = "";

	/**
	 * Konstruktor-Fassade
	 * 
	 * @param configPath
	 *            Pfad zu den Config-Dateien
	 * @param downloadData
	 *            Downloaddaten, aus denen die Pruefungen erzeugt werden
	 * @param statusLogger
	 *            Logger fuer Statumeldungen
	 * @param trans
	 *            Translation
	 */
	public RebuildInspectedXml(String configPath, DownloadDataIf downloadData,
			StatusLoggerIf statusLogger, Translation trans) {
		super();
		this.configPath = configPath;
		this.downloadData = downloadData;
	}

	/**
	 * Builds one Inspect per file name of every mass-memory download (type 6) and every
	 * driver-card download (type 1). In both cases vin and vrn are copied from the download and
	 * cardNumber stays unset. Entries the TreeSet compares as equal are kept only once.
	 */
	private TreeSet collectInspects() {
		// 6: Massenspeicher, 1: Fahrerkarte
		Iterator itMassmemory = downloadData.getEquipmentDownloadByType(
				6).iterator();
		Iterator itDriverCard = downloadData.getEquipmentDownloadByType(
				1).iterator();
		EquipmentDownload eqDownload = null;
		Enumeration enumFilenames = null;
		Inspect inspect = null;
		String vin = "";
		String vrn = "";
		TreeSet inspects = new TreeSet();
		// These entries are flagged as non-card, so rebuild(TreeSet) uses vrnOrFirstName directly
		// as their registration.
		while (itMassmemory.hasNext()) {
			eqDownload = (EquipmentDownload) itMassmemory.next();
			vin = eqDownload.getVin();
			vrn = eqDownload.getVrn();
			enumFilenames = eqDownload.getFileNames(false, downloadData);
			while (enumFilenames.hasMoreElements()) {
				inspect = new Inspect();
				inspect.vinOrLastName = vin;
				inspect.vrnOrFirstName = vrn;
				inspect.isDriverCard = false;
				inspect.fileName = (String) enumFilenames.nextElement();
				inspect.inspectionDate = eqDownload
						.getTimestampDate(inspect.fileName);
				inspects.add(inspect);
			}
		}
		// These entries are flagged as cards, so rebuild(TreeSet) reads their registration from
		// the card file instead of using the stored vrn.
		while (itDriverCard.hasNext()) {
			eqDownload = (EquipmentDownload) itDriverCard.next();
			vin = eqDownload.getVin();
			vrn = eqDownload.getVrn();
			enumFilenames = eqDownload.getFileNames(false, downloadData);
			while (enumFilenames.hasMoreElements()) {
				inspect = new Inspect();
				inspect.vinOrLastName = vin;
				inspect.isDriverCard = true;
				inspect.vrnOrFirstName = vrn;
				inspect.fileName = (String) enumFilenames.nextElement();
				inspect.inspectionDate = eqDownload
						.getTimestampDate(inspect.fileName);
				inspects.add(inspect);
			}
		}
		return inspects;
	}

	/**
	 * Rebuilds from the downloads already known to downloadData rather than from imported lines.
	 */
	public boolean rebuild() {
		return rebuild(collectInspects());
	}

	/**
	 * Each line holds ';'-terminated fields: type marker, file name, driving/rest result,
	 * events/faults result, overspeeding result and inspection date as a long. Cards then add card
	 * number, last name and first name; mass memory adds VIN and VRN. Example:
	 * "xC;f1;1;0;2;1200000000;N1;LAST;FIRST;" becomes a card entry dated 1200000000. Nothing here
	 * catches parse or index errors, so a non-numeric field or a short line throws out of this
	 * method.
	 */
	public boolean processNewInspections(ArrayList lines) {
		TreeSet inspects = new TreeSet();
		String line = "";
		String[] token;
		String fileName = "";
		long inspectionDate = 0;
		int driveRestTime = -2;
		int eventsFaults = -2;
		int overspeeding = -2;
		Inspect inspect;
		String vin;
		String vrn;
		String lastName;
		String firstName;
		String cardNumber;
		int beginIndex = 2;
		String dummy = "";
		for (int i = 0; i < lines.size(); i++) {
			line = (String) lines.get(i);
			// split keeps only ';'-terminated pieces, so a line needs its trailing ';' for its
			// last field to be read.
			token = split(line, ';');
			fileName = token[1].trim();
			dummy = token[2].trim();
			driveRestTime = Integer.parseInt(dummy);
			dummy = token[3].trim();
			eventsFaults = Integer.parseInt(dummy);
			dummy = token[4].trim();
			overspeeding = Integer.parseInt(dummy);
			dummy = token[5].trim();
			inspectionDate = Long.parseLong(dummy);
			inspect = new Inspect();
			inspect.fileName = fileName;
			inspect.inspectionDate = inspectionDate;
			inspect.driveRestTime = driveRestTime;
			inspect.eventsFaults = eventsFaults;
			inspect.overspeeding = overspeeding;
			// Only the last character of the first field decides the kind, ignoring case. Anything
			// other than C is handled as mass memory and must supply VIN and VRN in fields 6 and
			// 7.
			if (token[0].toUpperCase().charAt(token[0].length() - 1) == 'C') { // C:
																				// Card
																				// oder
																				// M:
																				// Massenspeicher
				cardNumber = token[6].trim();
				lastName = token[7].trim();
				firstName = token[8].trim();
				inspect.isDriverCard = true;
				inspect.vinOrLastName = lastName;
				inspect.vrnOrFirstName = firstName;
				inspect.cardNumber = cardNumber;
			} else {
				vin = token[6].trim();
				vrn = token[7].trim();
				inspect.isDriverCard = false;
				inspect.vrnOrFirstName = vrn;
				inspect.vinOrLastName = vin;
			}
			inspects.add(inspect);
		}
		return rebuild(inspects);
	}

	// trennt immer am ';', der Parameter separator wird nicht ausgewertet
	private String[] split(String text, char separator) {
		int i;
		int begin = 0;
		ArrayList token = new ArrayList();
		String[] retVal;
		i = 0;
		begin = 0;
		// Each pass adds the text between begin and the next ';'. Once no ';' remains the loop
		// ends, so any text after the last ';' is dropped. Example: "a;;b;c" yields ["a", "",
		// "b"].
		while (i != -1) {
			i = text.indexOf(';', begin);
			if (i != -1) {
				token.add(text.substring(begin, i));
			}
			begin = i + 1;
		}
		retVal = new String[token.size()];
		token.toArray(retVal);
		return retVal;
	}

	/**
	 * Groups the entries into inspections, each keyed by the date of the entry that opened it, and
	 * then writes inspected_2.xml. The file is written even after a grouping failure, and an empty
	 * set creates no inspection but still writes it. Returns false if either phase threw.
	 */
	public boolean rebuild(TreeSet inspects) {
		boolean inspectedXmlOK = true;
		Iterator itInspect;
		long utcInspectionDate = 0;
		Inspect inspect = null;
		try {
			if (!inspects.isEmpty()) {
				itInspect = inspects.iterator();
				inspect = (Inspect) itInspect.next();
				utcInspectionDate = inspect.inspectionDate;
				String usedVrn = "";
				String newVrn = "";
				InspectedObject inspectedObject;
				// The first entry always opens an inspection, and its registration seeds usedVrn
				// for the comparisons that follow.
				if (inspect.isDriverCard) {
					usedVrn = getVrnLastActivityEntry(downloadData
							.getDownloadFolder()
							+ inspect.fileName);
					inspectedObject = new InspectedObject(inspect.fileName,
							inspect.cardNumber, inspect.vrnOrFirstName,
							inspect.vinOrLastName);
				} else {
					usedVrn = inspect.vrnOrFirstName;
					inspectedObject = new InspectedObject(inspect.fileName,
							usedVrn, inspect.vinOrLastName);
				}
				inspectedObject.setCheckedDrivingRestTime(inspect.driveRestTime);
				inspectedObject.setCheckedEventsFaults(inspect.eventsFaults);
				inspectedObject.setCheckedOverspeeding(inspect.overspeeding);
				inspectedObject.setInspectionTime(inspect.inspectionDate);

				// The inspection is created before any object is filed under its date.
				downloadData.createInspection(utcInspectionDate);
				downloadData.putInspectedDevice(utcInspectionDate,
						inspectedObject);
				while (itInspect.hasNext()) {
					inspect = (Inspect) itInspect.next();
					System.out.println(inspect.toString());
					if (inspect.isDriverCard) {
						newVrn = getVrnLastActivityEntry(downloadData
								.getDownloadFolder()
								+ inspect.fileName);
					} else {
						newVrn = inspect.vrnOrFirstName;
					}
					// With the same registration, a new inspection starts only when the entry is
					// more than 7200 seconds (2 * 60 * 60) after the current inspection's start.
					// Example: entries at 0, 3600 and 9000 for one VRN give inspection 0 holding
					// the first two and inspection 9000 holding the third. A different
					// registration always starts a new inspection.
					if (usedVrn.equals(newVrn)) {
						// neue Pruefung erst nach mehr als zwei Stunden
						if (inspect.inspectionDate - utcInspectionDate > 2 * 60 * 60) {
							utcInspectionDate = inspect.inspectionDate;
							downloadData
									.createInspection(inspect.inspectionDate);
						}
					} else {
						usedVrn = newVrn;
						utcInspectionDate = inspect.inspectionDate;
						downloadData.createInspection(inspect.inspectionDate);
					}
					if (inspect.isDriverCard) {
						inspectedObject = new InspectedObject(inspect.fileName,
								inspect.cardNumber, inspect.vrnOrFirstName,
								inspect.vinOrLastName);
					} else {
						inspectedObject = new InspectedObject(inspect.fileName,
								usedVrn, inspect.vinOrLastName);
					}
					inspectedObject.setCheckedDrivingRestTime(inspect.driveRestTime);
					inspectedObject.setCheckedEventsFaults(inspect.eventsFaults);
					inspectedObject.setCheckedOverspeeding(inspect.overspeeding);
					inspectedObject.setInspectionTime(inspect.inspectionDate);
					// Every object is filed under utcInspectionDate, the start of its group, not
					// under its own inspection date.
					downloadData.putInspectedDevice(utcInspectionDate,
							inspectedObject);
				}
			}
		} catch (Exception ex) {
			// Grouping errors, including card files that cannot be read, are printed and only mark
			// the result as failed.
			ex.printStackTrace();
			inspectedXmlOK = false;
		}
		try {
			// This phase runs whatever the grouping outcome, so inspections created before a
			// failure are still written.
			File downloadFolder = new File(configPath);
			if (!downloadFolder.exists()) {
				downloadFolder.mkdirs();
			}
			writeConfigFile(configPath, "inspected_2.xml",
					downloadData.getInspectedXmlString());
		} catch (Exception ex) {
			ex.printStackTrace();
			inspectedXmlOK = false;
		}
		return inspectedXmlOK;
	}

	/**
	 * Liest das letzte Fahrzeug / Kennzeichen aus einer Fahrerkarte heraus. Die
	 * Angaben werden als String zurückgegeben.
	 * Benötigt für das Rebuild der inspected.xml einer Fahrerkarte
	 * @param fileName Name der Fahrerkartendatei
	 * @return vrn als String
	 * @throws CommonChipcardException
	 * @throws ParsingException
	 */
	public static final String getVrnLastActivityEntry(String fileName)
			throws CommonChipcardException, ParsingException {
		// Returns the trimmed registration of the vehicle in use at the card's last recorded
		// activity, or "" if no vehicle-used record qualifies. Without driver activity data, it
		// returns the card number followed by the replacement and renewal indices instead.
		long utcLastActivity = 0;
		String vrn = "";
		CardDataInterface cardDataInterface = null;
		try {
			cardDataInterface = CardFactory.getInstance(fileName);
		} catch (CommonChipcardException ex) {
			// für Fahrerkarten-Rohdaten (kein MF, sondern nur EF_Activity)
			cardDataInterface = new DriverCardData(fileName);
		}
		try {
			// Read failures are printed and ignored, and the checks below run on whatever the
			// reader produced.
			cardDataInterface.readDataFromFile();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!cardDataInterface.hasEfDriverActivityData()) {
			vrn = cardDataInterface.getEfIdentificationDriver().getCardNumber()
					+ cardDataInterface.getEfIdentificationDriver()
							.getCardReplacementIndex()
					+ cardDataInterface.getEfIdentificationDriver()
							.getCardRenewalIndex();
		} else {
			CardActivityDailyRecord[] activityDailyRecords = cardDataInterface
					.getEfDriverActivityData().getAllActivityDailyRecords();
			ActivityChangeInfoIf[] activityChangeInfos;
			int i = 0;
			int idx = 0;
			long maxDate = 0;
			// Picks the daily record with the greatest date (the first one on ties), then the
			// latest time of change within that day.
			if (activityDailyRecords.length > 0) {
				for (i = 0; i < activityDailyRecords.length; i++) {
					if (activityDailyRecords[i].getActivityRecordDate() > maxDate) {
						maxDate = activityDailyRecords[i]
								.getActivityRecordDate();
						idx = i;
					}
				}
				activityChangeInfos = activityDailyRecords[idx]
						.getActivityChangeInfo();
				i = 0;
				maxDate = 0;
				for (i = 0; i < activityChangeInfos.length; i++) {
					if (activityChangeInfos[i].getTimeOfChange() > maxDate) {
						maxDate = activityChangeInfos[i].getTimeOfChange();
					}
				}
				// Change times are treated as minutes after the record date, hence * 60. Example:
				// record date 1200000000 with a last change at minute 600 gives 1200036000.
				utcLastActivity = activityDailyRecords[idx]
						.getActivityRecordDate()
						+ maxDate * 60;
				if (cardDataInterface.hasEfVehicleUsed()) {
					// unable to use iterator since the values are in order of
					// last use (not first use) and ist nto sure if there is
					// exactly one record with first and last use equals the
					// date...
					CardVehicleRecordIf[] vehicleUsed = cardDataInterface
							.getEfVehicleUsed().getCardVehicleRecords();
					// Stops at the first vehicle record whose first use or last use is not before
					// utcLastActivity.
					for (i = 0; (i < vehicleUsed.length)
							&& (vehicleUsed[i].getVehicleFirstUse() < utcLastActivity)
							&& (vehicleUsed[i].getVehicleLastUse() < utcLastActivity); i++);
					// A found record supplies its registration only if its last use is strictly
					// after utcLastActivity; otherwise the result stays "".
					if (i < vehicleUsed.length) {
						vrn = vehicleUsed[i].getVehicleLastUse() > utcLastActivity ? vehicleUsed[i]
								.getVehicleRegistrationNumber()
								: "";
					} else {
						vrn = vehicleUsed[i - 1].getVehicleLastUse() > utcLastActivity ? vehicleUsed[i - 1]
								.getVehicleRegistrationNumber()
								: "";
					}
				}
			}
		}
		return vrn.trim();
	}

}
