package de.garnetec.keytool.gui.helper;

/**
 * einfache DatenHaltungsklasse soll NutzdatenHaltungsklasse kapseln und Implementieren
 * Comparable
 */
public class Equipment implements Comparable {

	/**
	 * Only the vrn and vin texts identify an item; equipmentType affects equals and toShortString.
	 */
	private String vin = "";
	private String vrn = "";

	private int equipmentType = 0;

	/**
	 * @param vin
	 * @param vrn
	 * @param equipmentType
	 */
	public Equipment(String vin, String vrn, int equipmentType) {
		super();
		this.vin = vin;
		this.vrn = vrn;
		this.equipmentType = equipmentType;
	}

	/**
	 * @return
	 */
	public String getVin() {
		return vin;
	}

	/**
	 * @return
	 */
	public String getVrn() {
		return vrn;
	}

	/**
	 * @return
	 */
	public int getEquipmentType() {
		return equipmentType;
	}

	/**
	 * Verkehrskennzeichen werden nach dem Alphabet sortiert
	 * Es wird auch Groß und Kleinschreibung ignoriert
	 * unverändertes Originalverkehrskennzeichen wird angezeigt               
	 * @param obj 
	 * @return
	 */
	public int compareTo(Object obj) {
	    // Items are ordered by their "vrn / vin" text after lower-casing, so case does not affect
	    // the order. equipmentType is ignored here but checked in equals, so compareTo can return
	    // 0 for items that are not equal.
	    String str1 = this.toString();
	    String str2 = ((Equipment) obj).toString();
	    
	    str1 = normalize(str1);
	    str2 = normalize(str2);
	
		return str1.compareTo(str2);
	}
	
	/**
	 * normalizes the given String for an optimal Sort order.
	 * 
	 * @param str String to normalize for comparison operation
	 * @return  the normalized String
	 */
	private String normalize(String str) {
		String retVal = str;
	    
	    // Alles in Kleinschreibung schreiben
	    retVal = retVal.toLowerCase();
	    retVal = retVal.replace('\ufffd', 'A');
	    if (retVal.indexOf('\ufffd') != -1) {
	    	retVal = retVal.replace('\ufffd', 'o');
	    }
	    retVal = retVal.replace('\ufffd', 'U');
	    retVal = retVal.replace('\ufffd', 'S');
		
		return retVal;
	}
	
	public String toString() {
		String retVal= "";
		if ((equipmentType == 6) ||
		    (equipmentType == 10)) {
			retVal = this.vrn + " / " + this.vin;
		} else {
			retVal = this.vrn + " / " + this.vin;
		} 
		
		return retVal;
	}
	
	/**
	 * For types other than 6 and 10, the VIN is cut to its first 14 characters. Example: a
	 * 17-character VIN shows only its first 14.
	 */
	public String toShortString() {
		String retVal= "";
		// equipment types 6 and 10 always show the full VIN
		if ((equipmentType == 6) ||
		    (equipmentType == 10)) {
			retVal = this.vrn + " / " + this.vin;
		} else {
			if (this.vin.length() > 14) {
				retVal = this.vrn + " / " + this.vin.substring(0, 14);
			} else {
				retVal = this.vrn + " / " + this.vin;	
			}
			
		} 
		
		return retVal;
	}
	
	
	
	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// The hash uses vin and vrn only. equals also requires both of these to match, so equal
		// items always hash alike.
		result = PRIME * result + ((vin == null) ? 0 : vin.hashCode());
		result = PRIME * result + ((vrn == null) ? 0 : vrn.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Equipment other = (Equipment) obj;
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
		//TODO: equipmentType entfernen
		if (equipmentType != other.equipmentType)
			return false;
		return true;
	}

	

	
}
