package de.garnetec.keytool.modules.renderer;

/**
 * Class for unique wrapping tree data for equipment types tree.
 *  Each equipment type has its own unique display name, so it is sufficient to compare these display names.
 *
 */
public class EquipmentTypeDataWrapper implements Comparable {

    String nodeName = "";
    int equipmentType = 0;
    
    /**
     * Each wrapper pairs a display name with an equipment type; equals, hashCode and compareTo all
     * use both fields.
     */
    public EquipmentTypeDataWrapper ( String nodeName, int equipmentType ) {
    	this.nodeName = nodeName;
    	this.equipmentType = equipmentType;
    }

    public int getEquipmentType() {
        return equipmentType;
    }
    
    /**
     * Returns the node name of this node.
     * @return the node name.
     */
    public String toString () {
        return nodeName;
    }
    
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal wrappers always hash alike. A null name
        // counts as 0.
        result = PRIME * result + ((nodeName == null) ? 0 : nodeName.hashCode());
        result = PRIME * result + equipmentType;
        return result;
    }

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so an instance of a subclass never equals this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
        EquipmentTypeDataWrapper other = (EquipmentTypeDataWrapper) obj;
		if (nodeName == null) {
			if (other.nodeName != null) {
				return false;
			}
		} else if (!nodeName.equals(other.nodeName)) {
			return false;
		}
		if (equipmentType != other.equipmentType) {
			return false;
		}
		return true;
	}
    
	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
	    int retVal = 0;
	    
	    EquipmentTypeDataWrapper comp = (EquipmentTypeDataWrapper) o;
	    // Orders by node name first. Equal names fall back to the equipment type, so 0 is returned
	    // only when equals would also hold.
	    retVal = nodeName.compareTo(comp.nodeName); 
	    if ( (retVal == 0) && equipmentType != comp.equipmentType ) {
	    	retVal = (equipmentType < comp.equipmentType ) ? -1 : 1;
	    }
		return retVal;
	}
}
