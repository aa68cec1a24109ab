/*
 * Pairs a display name with an associated tree object and orders wrappers by that name. toString
 * and getNodeName both return the name's string form. Ordering uses the name's own compareTo when
 * both names have the same class and are Comparable, and otherwise compares the upper-cased text.
 * Equality requires both the name and the tree object to match, while the hash uses only the name.
 */
package de.garnetec.keytool.gui.helper;

public class NodeWrapper implements Comparable {
	Object nodeName = "";
	Object treeObject = new Object();
	
	public NodeWrapper(Object nodeName, Object treeObject) {
		super();
		
		assert nodeName != null : "Nodename is null";
		assert treeObject != null : "TreeObject is null";
		
		this.nodeName = nodeName;
		this.treeObject = treeObject;
	}

	public String getNodeName() {
		return this.nodeName.toString();
	}
	

	public Object getTreeObject() {
		return (Object)treeObject;
	}
	
	public String toString() {
		return this.getNodeName();
	}

	
	public int compareTo(Object obj) {
		int retVal = 0;
		NodeWrapper nodeWrapper1 = (NodeWrapper)obj;
		Object nodeName1 = nodeWrapper1.nodeName;
		
		// When this side's name is a String, the comparison goes straight to the upper-cased text.
		if ((this.nodeName instanceof String) &&
			(this.nodeName instanceof String)) {
			retVal = this.compareNodeNames(nodeWrapper1);
		} else {
			// Names of the same class compare natively and fall back to text on a tie. For
			// example, Integer names 2 and 10 sort as 2 then 10, whereas their text would put "10"
			// first.
			if (this.nodeName.getClass().getName().equals(nodeName1.getClass().getName())) {
				if (this.nodeName instanceof Comparable) {
					retVal = ((Comparable)this.nodeName).compareTo(nodeName1);
					if (retVal == 0) {
						retVal = this.compareNodeNames(nodeWrapper1);
					}
				} else {
					retVal = this.compareNodeNames(nodeWrapper1);
				}
			} else {
				retVal = this.compareNodeNames(nodeWrapper1);	
			}
		}
		
		return retVal;
	}
	
	private int compareNodeNames(NodeWrapper nodeWrapper1) {
	    String str1 = this.getNodeName();
	    String str2 = nodeWrapper1.getNodeName();
	
	    str1 = normalize(str1);
	    str2 = normalize(str2);
	
		return str1.compareTo(str2);
	}

	private String normalize(String str) {
		String retVal = str;
	    
	    // Alles in Großschreibung schreiben
	    retVal = retVal.toUpperCase();
	    retVal = retVal.replace('\ufffd', 'A');
	    retVal = retVal.replace('\ufffd', 'O');
	    retVal = retVal.replace('\ufffd', 'U');
	    retVal = retVal.replace('\ufffd', 'S');
		
		return retVal;
	}
	
	public boolean equals(Object obj)
	{
		boolean retVal = false;
		NodeWrapper nodeWrapper = (NodeWrapper)obj;
		retVal = nodeName.equals(nodeWrapper.nodeName);
		retVal &= treeObject.equals(nodeWrapper.treeObject);
		
		return retVal;
	}
	
	public int hashCode()
	{
		// Only the name is hashed, which stays consistent with equals because equal wrappers
		// always have equal names.
		return nodeName.hashCode();
	}

	

}
