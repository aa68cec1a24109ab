/*
 * Presents a list of BreachItem objects as a three-column hierarchical table model, one row per
 * item. Column 0 shows the start time as a DateWrapper, column 1 the short description, and column
 * 2 the item object itself. Every row reports that it has an expandable child, and the short
 * description is the child value.
 */
package de.garnetec.keytool.modules.breach;

import com.jidesoft.grid.HierarchicalTableModel;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

class BreachTableModel 
extends AbstractTableModel
implements HierarchicalTableModel
{

	private static final long serialVersionUID = -2379230397220363316L;

	/**
	 * Kept by reference from the caller. Elements are cast to BreachItem on each read.
	 */
	ArrayList breaches;
	
	public BreachTableModel(ArrayList breaches)
	{
		this.breaches = breaches;
	}

	public int getColumnCount()
	{
		return 3;
	}

	public int getRowCount()
	{
		return breaches.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		BreachItem item = (BreachItem)breaches.get(rowIndex);
		Object retVal;
		switch(columnIndex)
		{
			case 0:
				// getStartTime is in seconds and Date needs milliseconds, so 1,000 s becomes
				// 1,000,000 ms. The L suffix keeps the product in long arithmetic.
				retVal = new DateWrapper(new Date(item.getStartTime() * 1000L), 8, Locale.getDefault());
				break;
			
			case 2:
				retVal = item;
				break;
						
			// Covers column 1 and any other index except 0 and 2.
			default:
				retVal =  item.getShortDescription();
			break;

		}
		
		return retVal;
	}

	public Object getChildValueAt(int index)
	{
		return ((BreachItem)breaches.get(index)).getShortDescription();
	}

	public boolean hasChild(int index)
	{
		return true;
	}

	public boolean isExpandable(int index)
	{
		return true;
	}

	public boolean isHierarchical(int index)
	{
		return true;
	}

}
