package de.garnetec.keytool.managedownloadkey.constraints;

/**
 * Implements equipment key ( vrn, vin) and sort criterias for this.
 */
class VehicleEntry implements Comparable<VehicleEntry> {
	
	private int equipmentType = 0; // DRIVERCARD or MASSMEMORY
	private boolean visible = false; // visibility depend on vehicleLimitation / driver limitation and age
	private long oldestDownload = 0; // date of oldest massmemory belonging to this equipment
	// equipment:
	private String vin = "";
	private String vrn = "";
	
	public long getOldestDownload() {
		return oldestDownload;
	}
	/**
	 * Writes the same field as setOldestDownloadDate.
	 */
	public void setOldestDownload(long seitNewestDownload) {
		this.oldestDownload = seitNewestDownload;
	}
	public void setEquipmentType(int equipmentType) {
		this.equipmentType = equipmentType;
	}
	public void setVin(String serial) {
		this.vin = serial;
	}
	public void setVrn(String vrn2) {
		this.vrn = vrn2;
	}
	/**
	 * @param vin
	 * @param vrn
	 * @param equipmentType
	 */
	public VehicleEntry(String vin, String vrn, int equipmentType) {
		super();
		this.vin = vin;
		this.vrn = vrn;
		this.equipmentType = equipmentType;
	}

	
	//
	// - implementing sort key and sort methods.
	//
	/**
	 * Comparable implementation: correct value only when other VehicleEntry!!
	 */
	public int compareTo(VehicleEntry other) {
		// Orders by oldest download first, with ties broken by the concatenation vin+vrn.
		// Visibility and equipment type play no part, so in a sorted set two entries with equal
		// date and equal concatenation count as one element.
		int retVal = 0;
		
		// signum reduces the long difference to -1, 0 or 1 before the int cast.
		retVal = (int)Math.signum(this.oldestDownload - ((VehicleEntry)other).oldestDownload);
		if (retVal == 0) {
			retVal = (this.vin+this.vrn).compareTo(other.vin+other.vrn);
		}		
		return retVal;
	}
	
	//
	// Standard  methods
	//
	public boolean equals(Object obj) {
		super.equals(obj);
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Only date, vin and vrn are compared; visible and equipmentType are ignored.
		final VehicleEntry other = (VehicleEntry)obj;
		if (oldestDownload != other.oldestDownload)
			return false;
		if (vin == null) {
			if (other.vin != null)
				return false;
		} else if (!vin.equals(other.vin))
			return false;
		if (vrn == null) {
			if (other.vrn != null)
				return false;
		} else if (!vrn.equals(other.vrn))
			return false;
		return true;
	}
	public int getEquipmentType() {
		return equipmentType;
	}
	public String getVin() {
		return vin;
	}
	public String getVrn() {
		return vrn;
	}
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + (int)(oldestDownload ^ (oldestDownload >>> 32));
		result = PRIME * result + ((vin == null) ? 0 : vin.hashCode());
		result = PRIME * result + ((vrn == null) ? 0 : vrn.hashCode());
		return result;
	}
	/**
	 * @return Returns the isVisible.
	 */
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Sets the date of the oldest download.
	 * @param newDate
	 */
	public void setOldestDownloadDate(long newDate) {		
		this.oldestDownload = newDate;
	}
	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}
	public String toString() {
		String retVal = "vin: "+vin+"\tvrn: "+vrn+"\toldestDownloadDate: "+oldestDownload + "\tisVisible: " + Boolean.toString(visible);
		
		return retVal;
	}
}
