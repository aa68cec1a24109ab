package de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads;

import de.ixsavio.tools.xml.AttributesImplUtf;

/**
 * A help class to hold a set of download attributes of downloads of equipment<br>
 * Used by {@link EquipmentDownload}
 */
class DownloadAttributes {
	public String content = "";
	/**
	 * Times are whole seconds since the epoch; dividing milliseconds by 1000 truncates, e.g.
	 * 1234567890999 ms becomes 1234567890.
	 */
	public long enddate = (System.currentTimeMillis() / 1000);
	public int equipmentType = 0;
	public String filename = "";
	public long startdate = (System.currentTimeMillis() / 1000);
	public long timestamp = (System.currentTimeMillis() / 1000);
	public String vin = "";
	public String vrn = "";

	/**
	 * This basically stores the information of one download
	 * 
	 * @param vin
	 *            the VIN
	 * @param vrn
	 *            the license plate number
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
	public DownloadAttributes(String vin, String vrn, String filename,
			long startdate, long enddate, long timestamp, String content,
			int equipmentType) {
		// Values are stored as given, with no trimming or null check. The vin and vrn are whatever
		// the owning EquipmentDownload held when the entry was added.
		this.vin = vin;
		this.vrn = vrn;
		this.filename = filename;
		this.startdate = startdate;
		this.enddate = enddate;
		this.timestamp = timestamp;
		this.content = content;
		this.equipmentType = equipmentType;
	}

	/**
	 * @return an integer representing the equipment type 
	 */
	public int getEquipmentType() {
		return this.equipmentType;
	}

	/**
	 * @return this data structure represented as an xml string
	 */
	public String toXmlString() {
		StringBuffer strBuf = new StringBuffer();
		// Only the string attributes are escaped. The numeric ones are plain digits and cannot
		// break the attribute quoting.
		String xmlFilename = AttributesImplUtf.xmlEscape(this.filename);
		String xmlVin = AttributesImplUtf.xmlEscape(this.vin);
		String xmlVrn = AttributesImplUtf.xmlEscape(this.vrn);
		String xmlContent = AttributesImplUtf.xmlEscape(this.content);

		// Attribute names come from the EquipmentDownload constants, so whatever reads this XML
		// must use the same names. A space after an equals sign is legal XML.
		strBuf.append("<download\n\t"
				+ EquipmentDownload.STR_ATTR_FILENAME + "= \"");
		strBuf.append(xmlFilename + "\"\n");
		strBuf.append("\t" + EquipmentDownload.STR_ATTR_VIN + "= \""
				+ xmlVin + "\" " + EquipmentDownload.STR_ATTR_VRN + "= \""
				+ xmlVrn + "\"\n");

		strBuf.append("\t" + EquipmentDownload.STR_ATTR_STARTDATE
				+ "= \"" + Long.toString(this.startdate) + "\" "
				+ EquipmentDownload.STR_ATTR_ENDDATE + "= \""
				+ Long.toString(this.enddate) + "\"\n");
		strBuf.append("\t" + EquipmentDownload.STR_ATTR_TIMESTAMP
				+ "= \"" + Long.toString(this.timestamp) + "\"\n");

		strBuf.append("\t" + EquipmentDownload.STR_ATTR_CONTENT + "= \""
				+ xmlContent + "\"\n");
		strBuf.append("\t" + EquipmentDownload.STR_ATTR_EQUIPMENTTYPE
				+ "= \"" + Integer.toString(this.equipmentType) + "\"\n");
		// Each download is one self-closing element. Callers concatenate these without a wrapping
		// root element.
		strBuf.append(" />\n");
		return strBuf.toString();
	}

	/**
	 * sets the type of equipment as an integer
	 * @param equipmentType the integer representing the equipment
	 */
	public void setEquipmentType(int equipmentType) {
		this.equipmentType = equipmentType;
	}
}
