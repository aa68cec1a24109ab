package de.garnetec.keytool.gui.helper;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.ixsavio.tools.gui.tablemodel.SortedTableModel;
import de.garnetec.keytool.gui.GlobalGuiParameters;
import de.garnetec.keytool.modules.renderer.DateRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Each setTableValues call replaces jTable1 with a new JTable. Listeners added through the
 * add*Listener methods before that call stay on the previous table instance.
 */
public class AbstractTablePanel extends JPanel
{
	static final long serialVersionUID = -6803159439231523479L;
	protected JTable jTable1 = new JTable();
	protected JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * @param listSelectionListener
	 */
	public void addListSelectionListener(
		ListSelectionListener listSelectionListener)
		{
		jTable1.getSelectionModel().addListSelectionListener(
			listSelectionListener);
		}

	/**
	 * @param mouseListener
	 */
	public void addMouseListener(MouseListener mouseListener)
	{
		jTable1.addMouseListener(mouseListener);
	}

	/**
	 * @param mouseMotionListener
	 */
	public void addMouseMotionListener(MouseMotionListener mouseMotionListener)
	{
		jTable1.addMouseMotionListener(mouseMotionListener);
	}

	/**
	 * The result is the largest of minSize, each cell's text width + 10, and the header text width
	 * + 10. Only String, DateWrapper and Date cells are measured; any other value counts as empty
	 * text. Example: minSize 50 and a widest cell of 72 px give 82.
	 */
	protected int getMinColumnWidth(
		TableValues tv,
		int column,
		int minSize)
	{
		int rowCount = tv.getRowCount();
		FontMetrics fm =
			getToolkit().getFontMetrics(GlobalGuiParameters.DIALOG_FONT);
		int width = minSize;
		int stringWidth = 0;
		for (int i = 0; i < rowCount; i++)
		{
			Object obj = tv.getValueAt(i, column);
			String value = "";
			if (obj instanceof String)
			{
				value = (String)obj;
			} else if (obj instanceof DateWrapper)
			{
				value = obj.toString();
			}
			// Wenn der Spaltenwert ein Datumwert ist muss mit dem entsprechenden
			//Formatter gearbeitet werden
			else if (obj instanceof Date)
			{
				// Date cells are measured in the format of the column's DateRenderer, so the width
				// matches the text actually shown.
				TableColumnModel tcm = jTable1.getColumnModel();
				TableCellRenderer tcr = tcm.getColumn(column).getCellRenderer();
				if (tcr instanceof DateRenderer)
				{
					value = ((DateRenderer)tcr).getDateFormat().format((Date)obj);
				} else
				{
					value = obj.toString();
				}
			}
			for (int charIndex = 0; charIndex < value.length(); charIndex++)
			{
				stringWidth += fm.charWidth(value.charAt(charIndex));
			}

			// The +10 leaves 5 px of space on the left and on the right.
			stringWidth = fm.stringWidth(value) + 10;

			if (stringWidth > width)
			{
				width = stringWidth;
			}
		}

		//auch den Spaltennamen berücksichtigen
		if ((tv.getColumnName(column) != null)
			&& (tv.getColumnName(column).length() > 0))
		{
			stringWidth = fm.stringWidth(tv.getColumnName(column));
			if ((stringWidth + 10) > width)
			{
				width = stringWidth + 10;
			}
		}

		return width; //beim Rand links und rechts 5 Pixel Platz lassen
	}

	/**
	 * liefert den Wert der selektierten Zeile
	 * @param column
	 * @return
	 */
	public Object getRowSelectedItem(int column)
	{
		// Returns null when no row is selected or the column is at or past the model's column
		// count.
		int rowSelected = jTable1.getSelectedRow();
		if ((rowSelected >= 0)
			&& (rowSelected < jTable1.getRowCount())
			&& (column < jTable1.getModel().getColumnCount()))
			{
			return jTable1.getModel().getValueAt(rowSelected, column);

			} else
			{
			return null;
			}
	}

	/**
	 * @return
	 */
	public JTable getTable()
	{
		if (jTable1 == null)
		{
			return new JTable();
		} else
		{
			return jTable1;
		}
	}

	/**
	 * @param rowCount
	 */
	public void selectRow(int rowCount)
	{
		jTable1.getSelectionModel().setSelectionInterval(rowCount, rowCount);

	}

	/**
	 * @param tv
	 */
	public void setTableValues(TableValues tv)
	{
		// Defaults: no row headers, minimum width 50, sorted ascending by column 0, row height 24.
		setTableValues(tv, null, 50, true, 0, true, null, null);
	}

	/**
	 * @param tv
	 * @param sortingColumn
	 * @param ascending
	 * @param cellRenderer
	 * @param colSizes
	 */
	public void setTableValues(
		TableValues tv,
		int sortingColumn,
		boolean ascending,
		TableCellRenderer[] cellRenderer,
		int[] colSizes)
		{
		setTableValues(tv, null, 50, true, sortingColumn, ascending, cellRenderer, colSizes);
		}

	/**
	 * @param tv
	 * @param cellRenderer
	 * @param colSizes
	 */
	public void setTableValues(
		TableValues tv,
		TableCellRenderer[] cellRenderer,
		int[] colSizes)
		{
		setTableValues(tv, null, 50, true, 0, true, cellRenderer, colSizes);
		}

	/**
	 * @param tv
	 * @param rowHeaders
	 * @param minWidth
	 * @param sort
	 * @param sortingColumn
	 * @param ascending
	 * @param cellRenderer
	 * @param colSizes
	 */
	public void setTableValues(
		TableValues tv,
		TableValues rowHeaders,
		int minWidth,
		boolean sort,
		int sortingColumn,
		boolean ascending,
		TableCellRenderer[] cellRenderer,
		int[] colSizes)
		{
		setTableValues(tv,rowHeaders,minWidth,sort,sortingColumn,ascending,cellRenderer,colSizes,24);
		}
	
	public void setTableValues(
			TableValues tv,
			TableValues rowHeaders,
			int minWidth,
			boolean sort,
			int sortingColumn,
			boolean ascending,
			TableCellRenderer[] cellRenderer,
			int[] colSizes,
			int rowHeight)
			{
		setTableValues(tv, rowHeaders, minWidth, sort, sortingColumn,
				ascending, cellRenderer, colSizes, rowHeight, false);
	}

	public void setTableValues(
			TableValues tv,
			TableValues rowHeaders,
			int minWidth,
			boolean sort,
			int sortingColumn,
			boolean ascending,
			TableCellRenderer[] cellRenderer,
			int[] colSizes,
			int rowHeight,
			boolean fitToWidth)
	{
		// Every column gets a TextAndIconCellRenderer header. The header value is filled in from
		// tv.getColumnObject(i) further on.
		TableCellRenderer[] colHeaderRenderer = new TableCellRenderer[tv.getColumnCount()];
		for (int i=0;i<colHeaderRenderer.length; i++)
			colHeaderRenderer[i] = new TextAndIconCellRenderer();
		
		setTableValues(tv, rowHeaders, minWidth, sort, sortingColumn,
				ascending, cellRenderer, colSizes, rowHeight, fitToWidth,
				colHeaderRenderer);
	}
	/**
	 * @param tv
	 * @param rowHeaders
	 * @param minWidth
	 * @param sort
	 * @param sortingColumn
	 * @param ascending
	 * @param cellRenderer
	 * @param colSizes
	 * @param colHeaderRenderer
	 */
	public void setTableValues(
		TableValues tv,
		TableValues rowHeaders,
		int minWidth,
		boolean sort,
		int sortingColumn,
		boolean ascending,
		TableCellRenderer[] cellRenderer,
		int[] colSizes,
		int rowHeight,
		boolean fitToWidth,
		TableCellRenderer[] colHeaderRenderer)
	{
		// With sort, the table shows a SortedTableModel over tv that is sorted once here by
		// sortingColumn.
		if (sort)
			{
			SortedTableModel stm = new SortedTableModel(tv);
			stm.sortRows(sortingColumn, ascending);
			jTable1 = new JTable(stm);
			} 
			else
			{
			jTable1 = new JTable(tv);
			}

		// Cell Renderer der Tabelle Spalten wird gesetzt
		if ((cellRenderer != null) && (cellRenderer.length > 0))
			{
			TableColumnModel tcm = jTable1.getColumnModel();
			// Index i is a column index. A null entry keeps the default renderer, and an array
			// longer than the column count makes getColumn throw.
			for (int i = 0; i < cellRenderer.length; i++)
				{
				if (cellRenderer[i] != null)
					{
					TableColumn tc = tcm.getColumn(i);
					tc.setCellRenderer(cellRenderer[i]);
					}
				}
			}

		//Setze vorzugsweise Spaltengröße (wenn die einzelnen Spaltengrößen explizit
		//angezeigt werden)
		if (colSizes != null)
		{
			int maxColWidth = 0;
			for (int i = 0; i < colSizes.length; i++) {

				TableColumn column =
					jTable1.getColumnModel().getColumn(i);
				// A size of 0 hides the column by pinning its min, max, preferred and actual width
				// to 0. Any nonzero size only marks the column as visible; the number itself is
				// never used as a width.
				if (colSizes[i] == 0) {
					column.setMinWidth(0);
					column.setMaxWidth(0);
					column.setPreferredWidth(0);
					column.setWidth(0);
				} else
				if (fitToWidth) {
					// With fitToWidth, every visible column gets the same width: the largest
					// minimum width among them. Example: minimum widths 60 and 95 give every
					// visible column 95.
					int minColWidth =
						getMinColumnWidth(tv, i, minWidth);
					if (minColWidth > maxColWidth)
						maxColWidth = minColWidth;
				}

			}
				// Without fitToWidth, maxColWidth stays 0. Visible columns then get preferred and
				// minimum width 0, and AUTO_RESIZE_ALL_COLUMNS distributes the available width.
				for (int i = 0; i < colSizes.length; i++) {
					if (colSizes[i] != 0) 
					{
						TableColumn column =
						jTable1.getColumnModel().getColumn(i);
						column.setPreferredWidth(maxColWidth);
						column.setMinWidth(maxColWidth);
					}
				}
			
			
		}
		jTable1.repaint();

		// Bestimmte Einstellungen der Standardtablle werden geändert
		jTable1.setColumnSelectionAllowed(false);
		jTable1.setDragEnabled(false);
		jTable1.setRowSelectionAllowed(true);
		jTable1.setRowHeight(rowHeight);
		// AUTO_RESIZE_OFF keeps the fixed widths and lets the scroll pane scroll horizontally
		// instead of squeezing the columns.
		if (fitToWidth)
			jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		else
			jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS); // Passt die Spaltenbreite der Tabellengröße an
		jTable1.setFont(GlobalGuiParameters.LABEL_FONT);

		if (rowHeaders != null)
			{
			// Die Zeilenköpfe in einem viewport unterbringen, der Standard Layout manager ist viewport,
			// deshalb setzen wir explizit keinen um den JViewport-Manager nicht zu zerschieflen
			JViewport jViewPort = new JViewport();

			//RowHeader ist vom JTable erbt und ruft dessen constructor auf
			RowHeader rowHeader = new RowHeader(rowHeaders, jTable1);
			// The row header uses the same row height as the table so its rows line up with the
			// table rows.
			rowHeader.setRowHeight(rowHeight);

			// renderer für die Zellen setzt
			TableCellRenderer[] rowCellRenderer = rowHeaders.getTableCellRenderer();

			if ((rowCellRenderer != null) && (rowCellRenderer.length > 0))
				{
				TableColumnModel tcm = rowHeader.getColumnModel();
				for (int i = 0; i < rowCellRenderer.length; i++)
					{
					if (rowCellRenderer[i] != null)
						{
						TableColumn tc = tcm.getColumn(i);
						tc.setCellRenderer(rowCellRenderer[i]);
						}
					}

				}

			rowHeader.setDragEnabled(false);
			rowHeader.setRowSelectionAllowed(true);
			if (fitToWidth)
				rowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			else
				rowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			rowHeader.setFont(GlobalGuiParameters.LABEL_FONT);
			rowHeader.repaint();

			//Fügt RowHeader dem JViewport hinzu
			jViewPort.setView(rowHeader);
			jViewPort.getView().setBackground(Color.WHITE);
			jViewPort.setOpaque(false);
			jViewPort.setBackground(Color.WHITE);
			// The viewport goes into the scroll pane's row-header area, so it scrolls vertically
			// together with the table.
			jScrollPane1.setRowHeader(jViewPort);
			} 
			
			// Set custom column renderer for table header aka column headers
			if ((colHeaderRenderer != null) && (colHeaderRenderer.length > 0))
			{
			TableColumnModel tcm = jTable1.getColumnModel();
			for (int i = 0; i < colHeaderRenderer.length; i++)
			{
			if (colHeaderRenderer[i] != null)
			{
			tcm.getColumn(i).setHeaderRenderer(colHeaderRenderer[i]);
			// The header value comes from getColumnObject rather than the column name, so the
			// header renderer may receive a non-String value.
			tcm.getColumn(i).setHeaderValue(tv.getColumnObject(i));
			}
			
			}
			}

		//Spalten dürfen in der Reihenfolge nicht mehr vertauscht werden
		jTable1.getTableHeader().setReorderingAllowed(false);
			
		jTable1.getTableHeader().setBackground(Color.WHITE);
		jTable1.getTableHeader().setOpaque(false);

		jScrollPane1.getViewport().setOpaque(false);
		jScrollPane1.getViewport().setBackground(Color.WHITE);
		jScrollPane1.setOpaque(false);
		jScrollPane1.setBackground(Color.WHITE);
		jTable1.setOpaque(false);
		// The table is added last, after all setup. JViewport holds a single view, so this
		// replaces any table shown earlier.
		jScrollPane1.getViewport().add(jTable1);
	}

	
	/**
	 * @param tv
	 * @param rowHeaders
	 * @param minWidth
	 * @param sortingColumn
	 * @param ascending
	 * @param cellRenderer
	 * @param colSizes
	 */
	public void setTableValues(
		TableValues tv,
		TableValues rowHeaders,
		int minWidth,
		int sortingColumn,
		boolean ascending,
		TableCellRenderer[] cellRenderer,
		int[] colSizes)
		{
		setTableValues(
			tv,
			rowHeaders,
			minWidth,
			true,
			sortingColumn,
			ascending,
			cellRenderer,
			colSizes);
		}

	/**
	 * @param textField
	 * @param value
	 */
	protected void setTextField(JTextField textField, String value)
	{
		if (value != null)
		{
			textField.setText(value);
		} else
		{
			textField.setText("");
		}
		// Moving the caret to 0 makes long values display from their start.
		textField.setCaretPosition(0);
	}

	/**
	 * Sort a particular column given the column index and a sorting order.
	 * @param model
	 * @param colIndex
	 * @param ascending
	 */
	public void sortColumn(DefaultTableModel model, int colIndex, boolean ascending)
	{

		// Only the cells of colIndex are reordered. The other cells of each row stay where they
		// were.
		Vector data = model.getDataVector();
		Object[] colData = new Object[model.getRowCount()];

		// pull out all column data into an array
		for (int i = 0; i < colData.length; i++)
		{
			colData[i] = ((Vector)data.get(i)).get(colIndex);
		}

		// sort it
		Arrays.sort(colData, new ColumnSorter(ascending));

		// put sorted data back into the Vector
		for (int i = 0; i < colData.length; i++)
		{
			((Vector)data.get(i)).set(colIndex, colData[i]);
		}

		// A structure change makes the JTable rebuild its columns, not just repaint the cells.
		model.fireTableStructureChanged();
	}

	/**
	 * Kann verschiedene Additional Printpanels zur Verfügung stellen
	 * @return
	 */
	public boolean hasAdditionalPrintPanel() {
		// Subclasses override this together with getAdditionalPrintPanel to offer an extra print
		// panel.
		return false;
	}

	/**
	 * Kann verschiedene Additional Printpanels zur Verfügung stellen
	 * @return
	 */
	public JPanel getAdditionalPrintPanel() {
		return new JPanel();
		}

}
