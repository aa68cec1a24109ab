/*
 * Builds a panel that summarizes detected breaches by code and shows details for the selected
 * code. At construction, if the checking service reports neither reg nor vdo breaches, the upper
 * area shows only an information text built from the device's downloadable period. Otherwise
 * buildTableValues fills the inherited summary table with one row per code and its count.
 * Selecting a row runs valueChanged, which gathers the matching BreachItem objects into a
 * hierarchical table and loads an HTML action pane from a classpath resource. A code is the item's
 * type as two hex digits when the type is nonzero, otherwise its getCode value.
 */
package de.garnetec.keytool.modules.breach;

import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.MultilineTableCellRenderer;
import com.jidesoft.grid.SortableTable;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.helper.AbstractTablePanel;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.helper.TextAndIconCellRenderer;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.breach.resources.TranslationBreach;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class InfrengementPanel extends AbstractTablePanel implements
		ListSelectionListener {

	private static final long serialVersionUID = 1L;

	JPanel tablePanel = new JPanel();

	JPanel detailPanel = new JPanel();

	JPanel panel = new JPanel();

	TitledBorder tablePanelBorder = new TitledBorder("");

	TitledBorder detailPanelBorder = new TitledBorder("");

	GridBagLayout spareLayout = new GridBagLayout();

	GridBagLayout mainLayout = new GridBagLayout();

	GridBagLayout tablePanelLayout = new GridBagLayout();

	GridBagLayout detailPanelLayout = new GridBagLayout();

	Translation translation;

	SortableTable table = new SortableTable();

	JScrollPane tableScrollPane = new JScrollPane(table);

	JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Replaced with a new pane on every row selection in valueChanged.
	 */
	JComponent actionPane = new JEditorPane();

	/**
	 * The detail table's selection model is added to this group on each selection change.
	 */
	private ListSelectionModelGroup selectionGroup = new ListSelectionModelGroup();

	IconHandling iconHandling = IconHandling.getInstance();

	BreachCheckingIf checkingService;

	Breach breach;

	/**
	 * regLimit and vdoLimit are passed to the checking service as the first arguments of the reg
	 * and vdo breach queries and of getBreachDays.
	 */
	long regLimit = 0;

	long vdoLimit = 0;

	public InfrengementPanel(Breach breach, Translation trans,
			BreachCheckingIf breachCheckingIf, long limitationReg,
			long limitationVDO) {
		translation = trans;
		this.breach = breach;

		checkingService = breachCheckingIf;
		regLimit = limitationReg;
		vdoLimit = limitationVDO;

		buildLayout();
	}

	private void buildLayout() {
		// Both borders start with the same raw key. updateTitles then sets the real titles on
		// these new border objects, so it must run after they are created.
		tablePanelBorder = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), "BREACH_PANEL_TITLE_OVERVIEW");
		detailPanelBorder = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), "BREACH_PANEL_TITLE_OVERVIEW");
			
		this.setLayout(mainLayout);
		tablePanel.setBorder(tablePanelBorder);
		tablePanel.setInputVerifier(null);
		tablePanel.setLayout(tablePanelLayout);

		detailPanel.setBorder(detailPanelBorder);
		detailPanel.setInputVerifier(null);
		detailPanel.setLayout(detailPanelLayout);

		add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));
		add(detailPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));

		tablePanel.setOpaque(false);
		detailPanel.setOpaque(false);
		this.setOpaque(false);

		this.updateTitles();

		// If both queries return empty collections, only the information text is shown. No summary
		// table, detail tabs or selection listener are created in that case.
		if (checkingService.getRegBreaches(regLimit, 0xffffffffL).size() == 0 
		    && checkingService.getVdoBreaches(vdoLimit, 0xffffffffL).size() == 0) {
			
			tablePanel.add(createInformationArea(), new GridBagConstraints(0, 0, 1, 1,
					1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		}

		else {

			// jScrollPane1 and jTable1 come from AbstractTablePanel, as does the table that
			// buildTableValues fills.
			this.jScrollPane1.getViewport().add(jTable1);

			tablePanel.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			detailPanel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

			// The summary rows must be filled before row 0 is selected below, so that the
			// selection has data to refer to.
			this.buildTableValues(false, true);

			// The listener is attached before the selection is set, so selecting row 0 runs
			// valueChanged at once and fills the detail tabs.
			jTable1.getSelectionModel().addListSelectionListener(this);
			jTable1.getSelectionModel().setSelectionInterval(0, 0);

			actionPane.setPreferredSize(new Dimension(100, 100));

			// The description tab gets index 0 and the action tab index 1. valueChanged removes
			// the action tab and re-adds it at the end, so it keeps index 1.
			tabbedPane.add(translation
					.getString("BREACH_DETECTED_DESCRIPTION2"), this.tableScrollPane);
			tabbedPane.add(translation.getString("BREACH_DETECTED_ACTION"),
					this.actionPane);

		}
	}

	private JComponent createInformationArea() {

		DeviceMaster deviceMaster = checkingService.getDeviceMaster();

		// The start and end of the device's downloadable period fill the placeholders of the
		// INFORMATION_I00 text.
		long startOfLastActivity = deviceMaster.getOverview()
				.getMinDownloadablePeriod();
		long endOfLastActivity = deviceMaster.getOverview()
				.getMaxDownloadablePeriod();


		String description = translation.getString("INFORMATION_I00");

		description = BreachItem.formatDescription(description,
				startOfLastActivity, startOfLastActivity,
				endOfLastActivity, endOfLastActivity, endOfLastActivity, false);

		JTextArea information = new JTextArea(description);


		// Line wrap lets the long information text wrap to the panel width instead of widening it.
		information.setLineWrap(true);
		information.setOpaque(false);

		return information;
	}

	/**
	 * Counts the breach items per code and returns them as a single TableValues entry with three
	 * columns: code, count and description. When setDataValues is true, the values are also pushed
	 * into the inherited table.
	 */
	public TableValues[] buildTableValues(boolean print, boolean setDataValues) {
		int colSize = 3;
		Object[][] values = (Object[][]) null;
		String[] colHeaders = new String[colSize];
		colHeaders[0] = translation.getString("BREACH_CODE");
		colHeaders[1] = translation.getString("BREACH_CNT");
		colHeaders[2] = translation.getString("BREACH_DETECTED_DESCRIPTION");

		Collection col = checkingService.getBreachDays(regLimit, vdoLimit);

		Iterator it = col.iterator();
		long startDate = 0;
		long endDate = 0;
		BreachItem breach = null;
		int i = 0;
		Hashtable breachCnt = new Hashtable();
		ShortBreachItem shortBreachItem = null;

		// Counting runs only when getBreachDays has at least one entry. If it is empty, the table
		// gets zero rows.
		if (it.hasNext()) {
			startDate = (Long) it.next();
			// 24 * 60 * 60 - 1 = 86,399, so endDate is the last second of the day that begins at
			// startDate.
			endDate = startDate + 24 * 60 * 60 - 1;

			Iterator itBreach = checkingService.getBreachItems().iterator();

			// count the breaches per code
			while (itBreach.hasNext()) {
				breach = (BreachItem) itBreach.next();
				
				long type = breach.getType();
				String code = breach.getCode();
				
				if(type != 0) {
					// A nonzero type replaces the code. For example, type 10 becomes "0A" and type
					// 255 becomes "FF".
					code = String.format("%02X", new Long(type));
				}

				// The Hashtable merges duplicate codes. Three items with type 10 give one row "0A"
				// with count 3.
				if (breachCnt.containsKey(code)) {
					shortBreachItem = (ShortBreachItem) breachCnt.get(code);
				} else {
					shortBreachItem = new ShortBreachItem();
					shortBreachItem.code = code;
					// The description is looked up with the key "CheckWizard.Page5.Description."
					// followed by the code, for example "CheckWizard.Page5.Description.0A".
					shortBreachItem.description = TranslationBreach.getString(
							"CheckWizard.Page5.Description." + code);
	
					// initialize is called only for the first item found with each code.
					breach.initialize();					
				}
				
				shortBreachItem.count++;
				breachCnt.put(code, shortBreachItem);
			}
		}

		// Rows follow Hashtable iteration order, which is undefined. setSortingOrder below asks
		// the table to sort.
		values = new Object[breachCnt.size()][colSize];

		Iterator itShortBreachItem = breachCnt.values().iterator();
		
		while (itShortBreachItem.hasNext()) {
			shortBreachItem = (ShortBreachItem)itShortBreachItem.next();
			
			values[i][0] = shortBreachItem.code;
			values[i][1] = shortBreachItem.count;
			values[i][2] = shortBreachItem.description;

			i++;
		
		}

		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
		int[] columnSizes = new int[colSize];

		// Code and count are centered in header colors. The null for the description column leaves
		// it to the table's default renderer.
		tableCellRenderers[0] = new CenterdCellRenderer();
		tableCellRenderers[1] = new CenterdCellRenderer();
		tableCellRenderers[2] = null;

		columnSizes[0] = 150;
		columnSizes[1] = 150;
		columnSizes[2] = -1;

		TableValues[] tvs = { new TableValues(values, colHeaders,
				tableCellRenderers, columnSizes, 1) };

		tvs[0].setSortingOrder(true);

		if (setDataValues)
			setTableValues(tvs[0], null, 50, true, 1, false,
					tableCellRenderers, columnSizes, 30, false);

		return tvs;
	}

	public void updateTitles() {
		// Without a translation, the raw keys are shown as titles.
		if (translation != null) {
			this.tablePanelBorder.setTitle(translation
					.getString("BREACH_PANEL_TITLE_OVERVIEW"));
			this.detailPanelBorder.setTitle(translation
					.getString("BREACH_PANEL_TITLE"));

		} else {

			this.tablePanelBorder.setTitle("BREACH_PANEL_TITLE_OVERVIEW");
			this.detailPanelBorder.setTitle("BREACH_PANEL_TITLE");
		}
	}

	/**
	 * Rebuilds the detail tabs for the code in column 0 of the selected summary row. Items are
	 * matched with the same code rule that buildTableValues uses, so each summary row finds its
	 * items.
	 */
	public void valueChanged(ListSelectionEvent lse) {

		String code = (String) getRowSelectedItem(0);

		Collection colEventsFaults = checkingService.getBreachItems();

		ArrayList breaches = new ArrayList();

		Iterator it = colEventsFaults.iterator();
		BreachItem breachItem = null;
		
		while (it.hasNext()) {
			breachItem = (BreachItem)it.next();

			String brCode = breachItem.getCode();
			long type = breachItem.getType();
			
			if(type != 0) {
				brCode = String.format("%02X", new Long(type));
			}
			
			if(brCode.equals(code)) {
				breaches.add(breachItem);				
			}
		}

		// With no matching item, the previous detail table and action pane stay as they are.
		if (breaches.isEmpty()) {
			return;
		}

		// Every matching item is set to collapsed before it goes into the new model.
		Iterator breachIt = breaches.iterator();
		while (breachIt.hasNext()) {
			((BreachItem)breachIt.next()).setExpanded(false);
		}
		
		
		Object[] cellHeader = { translation.getString("BREACH_START_OF_BREACH"),
				                translation.getString("BREACH_SHORT_DESCR"),
				                translation.getString("") };

		// 150 and 0 fix those widths, and -1 leaves the description column free. Width 0 hides
		// column 2, which holds the BreachItem object itself.
		int[] colSizes = { 150, -1, 0 };

		// The selected tab index is saved because removing and re-adding the action tab could
		// change the selection. -1, meaning no tab is selected, becomes 0.
		int selected = tabbedPane.getSelectedIndex();
		if (selected < 0)
			selected = 0;

		tabbedPane.remove(actionPane);
		// The action text comes from the first matching item. Without a matching item the
		// method has already returned.
		actionPane = createActionPane((BreachItem) breaches.get(0));

		tabbedPane.add(translation.getString("BREACH_DETECTED_ACTION"),
				this.actionPane);
		tabbedPane.setSelectedIndex(selected);

		// A new model is built on each selection. getColumn(i) in the loop below needs the three
		// columns this model provides.
		BreachTableModel htm = new BreachTableModel(breaches);

		table.setModel(htm);


		table.setRowAutoResizes(true);

		table.setDefaultRenderer(String.class,
				new MultilineTableCellRenderer());

		table.setDefaultRenderer(DateWrapper.class,new MultilineTableCellRenderer());
		table.setDefaultCellRenderer(new MultilineTableCellRenderer());


		for (int i = 0; i < colSizes.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);

			column.setHeaderRenderer(new TextAndIconCellRenderer());

			column.setHeaderValue(cellHeader[i]);

			if (colSizes[i] != -1) {
				column.setWidth(colSizes[i]);
				column.setMaxWidth(colSizes[i]);
				column.setMinWidth(colSizes[i]);
				column.setPreferredWidth(colSizes[i]);
			}
		}

		this.table.setColumnSelectionAllowed(false);
		this.table.setDragEnabled(false);
		this.table.setRowSelectionAllowed(true);
		this.table.getTableHeader().setReorderingAllowed(false);

		this.table.getTableHeader().setBackground(Color.WHITE);
		this.table.getTableHeader().setOpaque(false);

		this.tableScrollPane.getViewport().setOpaque(false);
		this.tableScrollPane.getViewport().setBackground(Color.WHITE);
		this.tableScrollPane.setOpaque(false);
		this.tableScrollPane.setBackground(Color.WHITE);

		this.table.setOpaque(false);
			
		selectionGroup.add(this.table.getSelectionModel());
		
		// Sorts the detail rows by their start time in ascending order.
		this.table.sortColumn(0, true);
}

/**
 * Builds the action HTML from the resource procedures/<id>.html. The id is the type as two
 * lowercase hex digits when the type is positive (10 gives "0a"), otherwise getCode. This is
 * lowercase, unlike the uppercase codes in the summary table.
 */
public static String readProcedureHtml(BreachItem item)
{
	StringBuffer sb = new StringBuffer();
	
	try
	{
		String breachId = null;
		
		if(item.getType() > 0)
		{
			breachId = String.format("%1$02x", new Long(item.getType()));
		}
		else
		{
			breachId = item.getCode();
		}
		
		if(breachId != null)
		{
			String workingProcedureURL = "/de/garnetec/keytool/modules/breach/procedures/" + breachId + ".html";
			
			// If the resource is missing, the null stream makes the first read throw IOException,
			// and the method returns an empty string.
			InputStreamReader isr = new InputStreamReader(new BufferedInputStream(InfrengementPanel.class.getResourceAsStream(workingProcedureURL)));
			
			char[] cbuf = new char[1024];
			int offset = 0;
			int length = 1024;
			
			// offset stays 0, so each read refills the buffer from the start. Only the chars
			// actually read are appended.
			while((length = isr.read(cbuf, offset, cbuf.length)) != -1)
			{
				sb.append(cbuf, 0, length);
			}
			
			// text between '$' characters is a translation key
			StringTokenizer st = new StringTokenizer(sb.toString(), "$");
			
			// state says whether the current token lies between '$' signs. For "A$KEY$B", A and B
			// are copied and KEY is translated. Content that starts with '$' makes the first token
			// a key.
			boolean state = sb.toString().charAt(0) == '$' ? true : false;
			
			sb = new StringBuffer();
			
			while(st.countTokens() > 0)
			{
				String token = st.nextToken();
				
				if(state)
				{
					sb.append(TranslationBreach.getString(token));
				}
				else
				{
					sb.append(token);
				}

				state = !state;
			}
		}
	}

	catch (IOException e)
	{
		// Any text read before the failure is discarded.
		sb = new StringBuffer("");
	}

	return sb.toString();
}

	/**
	 * Wraps the procedure HTML in a read-only HTML editor pane.
	 */
	public static JComponent createActionPane(BreachItem item) {
		JEditorPane area = new JEditorPane();

		area.setContentType("text/html");

		area.setText(readProcedureHtml(item));

		area.setEditable(false);

		return area;
	}

	/**
	 * Rounds down to a multiple of offset, so (100000, 86400) gives 86400. An offset of 0 throws
	 * ArithmeticException.
	 */
	private long floorToPeriod(long timeValue, long offset) {
		return timeValue - timeValue % offset;
	}

	// scrolls the main viewport of the hierarchical table so that the rectangle is visible
	public static void scrollRectIntoTable(Component component, Rectangle aRect) {
		// Adds up the positions of each ancestor until it reaches a JViewport marked with the
		// HierarchicalTable.mainViewport client property. The rectangle is shifted into that
		// viewport's coordinates, scrolled to, then shifted back so the caller's rectangle ends
		// unchanged. If no marked viewport is found, nothing scrolls.
		int dx = component.getX();
		int dy = component.getY();
		Container parent = component.getParent();
		while (parent != null) {
			if ((parent instanceof JViewport)
					&& ((JViewport) parent).getClientProperty(
							"HierarchicalTable.mainViewport") != null) {
				break;
			}
			Rectangle bounds = parent.getBounds();
			dx += bounds.x;
			dy += bounds.y;
			parent = parent.getParent();
		}

		if (parent != null) {
			aRect.x += dx;
			aRect.y += dy;
			((JComponent) parent).scrollRectToVisible(aRect);
			aRect.x -= dx;
			aRect.y -= dy;
		}
	}

	/**
	 * Draws cells centered with the table header's colors and font, so the code and count columns
	 * look like header cells.
	 */
	class CenterdCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -2883637001729701030L;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
				}
			}

			// A null value is shown as empty text.
			setText((value == null) ? "" : value.toString());
			setHorizontalAlignment(SwingConstants.CENTER);

			return this;
		}
	}
}
