package de.garnetec.keytool.modules.breach;

import com.jidesoft.grid.HierarchicalTableModel;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel to represent Breaches.
 */
class BreachTableModel extends AbstractTableModel implements
		HierarchicalTableModel {

	private static final long serialVersionUID = -2379230397220363316L;
	/**
	 * Raw list of BreachItem objects, kept by reference. Rows follow the list, and it must not be
	 * null.
	 */
	ArrayList breaches;

	/**
	 * Constructor
	 * @param breaches list of Breaches
	 */
	public BreachTableModel(ArrayList breaches) {
		this.breaches = breaches;
	}

	@Override
	public int getColumnCount() {

		// four columns: breach time, code, title and short description
		return 4;
	}

	@Override
	public int getRowCount() {

		return breaches.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		BreachItem item = (BreachItem) breaches.get(rowIndex);
		Object retVal;

		switch (columnIndex) {
			case 0:
				// The breach time is in seconds. The 1000L makes the product a long, e.g.
				// 1000000000 s becomes 1000000000000 ms.
				retVal = new DateWrapper(new Date(item.getUtcBreachTime() * 1000L), 8, Locale.getDefault());
				break;
			case 1:
				retVal = item.getCode();
				break;
			case 2:
				retVal = item.getTitle();
				break;
			// Column 3 and any higher index show the short description.
			default:
				retVal = item.getShortDescription();
				break;
		}

		return retVal;
	}

	/**
	 * If any Breach is expanded the description will be shown
	 */
	public Object getChildValueAt(int index) {

		// index is from where the expand action was triggered -> give back the right description
		return ((BreachItem)breaches.get(index)).getDescription();
	}

	/**
	 * Every row reports a child, the full description given by getChildValueAt.
	 */
	public boolean hasChild(int index) {

		// index is from the row where the expand action is triggered!!!
		return true;
	}

	public boolean isExpandable(int rowIndex) {
		return true;
	}

	/**
	 * Breach table has to be hierarchical
	 */
	public boolean isHierarchical(int rowIndex) {
		return true;
	}
}
