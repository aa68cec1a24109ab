/*
 * Fills a download data facade from a stored XML file as a SAX handler. A "stored" element
 * supplies the file format version, and each "download" element is checked and, if valid, added to
 * the equipment download for its VIN, VRN and equipment type. Any missing, unparsable or
 * out-of-range value marks the stored XML as inconsistent on the facade, as do SAX errors and
 * fatal errors. The facade must be passed to the constructor before parsing starts, since every
 * callback writes to it.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse;

import de.garnetec.keytool.managedownloadkey.constraints.FacadeDownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseStoredXml extends DefaultHandler {

	/**
	 * Target of every parsed entry and of the inconsistency flag, shared by the error callbacks
	 * and startElement.
	 */
	private FacadeDownloadData downloadData = null;

	/**
	 * Stays "" until a "stored" element is seen, and is also "" when that element has no version
	 * attribute.
	 */
	private String version = "";

	public ParseStoredXml(FacadeDownloadData downloadData) {

		super();
		if (downloadData != null) {
			this.downloadData = downloadData;
		}
	}

	// *****************************************************************************
	// metode: error
	// inndata: SAX-feilmelding
	//
	// utdata: inconsistentData settes
	// prosedyre: Metodeoverstyring av DefaultHandler.
	// *****************************************************************************
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// The flag is set before delegating. DefaultHandler.error does nothing, so parsing goes
		// on; DefaultHandler.fatalError rethrows the exception and ends the parse.
		downloadData.setStoredXMLIsInconsistent();
		super.error(exception);
	} // slutt metode error

	// *****************************************************************************
	// metode: fatalError
	// inndata: SAX-feilmelding
	//
	// utdata: inconsistentData settes
	// prosedyre: Metodeoverstyring av DefaultHandler.
	// *****************************************************************************
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		downloadData.setStoredXMLIsInconsistent();
		super.fatalError(exception);
	} // slutt metode fatalError

	public String getVersion() {

		return version;
	}

	// *****************************************************************************
	// metode: startElement
	// inndata: tag som settes til String-verdier, og attributter
	//
	// utdata: inndata-attributter settes til feltverdier
	// prosedyre: Metodeoverstyring av DefaultHandler.
	// *****************************************************************************
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)

	throws SAXException {

		EquipmentDownload equipmentDownload = null;

		// Defaults are the current time in epoch seconds. They survive only when parsing the
		// matching attribute fails, and that also marks the entry faulty, so a default date is
		// never stored.
		long startDate = System.currentTimeMillis() / 1000L;
		long endDate = startDate;
		long timeStamp = startDate;

		int equipmentType = 0;

		boolean faultyEntry = false;

		if (qName.equals("stored")) {
			this.version = attrs.getValue("version");
			this.version = this.version == null ? "" : this.version;
		} else if (qName.equals("download")) {
			String vin = attrs.getValue("vin");
			String vrn = attrs.getValue("vrn");
			String fileName = attrs.getValue("filename");
			String strStartDate = attrs.getValue("startdate");
			String strEndDate = attrs.getValue("enddate");
			String strTimeStamp = attrs.getValue("timestamp");
			String content = attrs.getValue("content");
			String strEquipmentType = attrs.getValue("equipmenttype");

			// All eight attributes must be present and content must not be "NAM_CARD_DOWNLOAD";
			// otherwise the else branch only marks the file inconsistent and the element is
			// skipped.
			if (vin != null && vrn != null && fileName != null && content != null && strStartDate != null && strEndDate != null && strTimeStamp != null && strEquipmentType != null && !content.equals("NAM_CARD_DOWNLOAD")) {
				try {
					equipmentType = Integer.parseInt(strEquipmentType);
					// Only types 1, 2, 3, 4, 6 and 10 are accepted; any other number is reported
					// on stderr and rejects the entry.
					switch (equipmentType) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 6:
						case 10:
							break;
						default:
							System.err.println("Equipmenttype for file " + fileName + " is invalid. Is " + Integer.toString(equipmentType));
							downloadData.setStoredXMLIsInconsistent();
							faultyEntry = true;
					}
				} catch (Exception ex) {
					// A non-numeric type leaves equipmentType at 0, and that 0 is used in the
					// lookup below.
					downloadData.setStoredXMLIsInconsistent();
					faultyEntry = true;
				}
				// The equipment record for (vin, vrn, type) is looked up or created before the
				// date checks, so an entry rejected later can still leave that record in the
				// facade.
				if (!downloadData.isEquipmentDownloadExisting(vin, vrn, equipmentType)) {
					equipmentDownload = downloadData.addEquipmentDownload(vin, vrn, equipmentType);
				} else {
					equipmentDownload = downloadData.getEquipmentDownload(vin, vrn, equipmentType);
				}

				try {
					startDate = Long.parseLong(strStartDate);
				} catch (Exception ex) {
					downloadData.setStoredXMLIsInconsistent();
					faultyEntry = true;
				}
				try {
					endDate = Long.parseLong(strEndDate);
				} catch (Exception ex) {
					downloadData.setStoredXMLIsInconsistent();
					faultyEntry = true;
				}
				try {
					timeStamp = Long.parseLong(strTimeStamp);
				} catch (Exception ex) {
					downloadData.setStoredXMLIsInconsistent();
					faultyEntry = true;
				}

				// Rejects an all-zero triple and reversed ranges; for example startdate 1000 with
				// enddate 900 is faulty, while 1000 and 1000 is accepted.
				if ((startDate == 0 && endDate == 0 && timeStamp == 0) || (endDate < startDate)) {
					downloadData.setStoredXMLIsInconsistent();
					faultyEntry = true;
				}
				// VRN lengre enn 14 tegn er ugyldig for utstyrstype 3 og 4
				if ((equipmentType == 3 || equipmentType == 4)) {
					// A long VRN only drops the entry; unlike the other checks it does not mark
					// the stored XML inconsistent.
					faultyEntry |= (vrn.length() > 14);
				}
				if (!faultyEntry) {
					// Reached only when every check above passed, so each valid element adds
					// exactly one download.
					equipmentDownload.addDownload(fileName, startDate, endDate, timeStamp, content, equipmentType);
				}
			} else {
				downloadData.setStoredXMLIsInconsistent();
				faultyEntry = true;
			} // slutt if (vin ...
		} // slutt else if (qName.equals("download")) {
	} // slutt startElement

}
