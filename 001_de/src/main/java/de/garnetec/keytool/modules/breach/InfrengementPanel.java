/*
 * Shows a two-part breach view: an upper table with one row per day returned by listBreachesFrom,
 * whose second and third columns show the day's breach counts as icons, and a lower hierarchical
 * table listing the breaches of the day selected above. Construction stores the collaborators and
 * then runs initLayout. initLayout sets the titles and checks three range queries starting at
 * limitation; only if at least one is non-empty does it build the tables, register this panel as
 * the upper table's selection listener and select the first row. That selection drives
 * valueChanged, which rebuilds the lower table's model, columns and expandable description rows
 * for the chosen day. If all three queries are empty, the upper area shows only an information
 * text and the lower area stays empty.
 */
package de.garnetec.keytool.modules.breach;

import com.jidesoft.grid.HierarchicalPanel;
import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.MultilineTableCellRenderer;
import com.jidesoft.pane.BookmarkPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialLineBorder;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.helper.AbstractTablePanel;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.helper.TextAndIconCellRenderer;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * jTable1, jScrollPane1, setTableValues and getRowSelectedItem are inherited from
 * AbstractTablePanel; the upper overview table is jTable1.
 */
public class InfrengementPanel extends AbstractTablePanel implements ListSelectionListener {

    private static final long		serialVersionUID = 1L;
    JPanel overviewPanel = new JPanel();
    JPanel detailPanel = new JPanel();
    /**
     * Placeholders: initLayout swaps in etched borders and updateTitles sets their visible titles.
     */
    TitledBorder overviewBorder = new TitledBorder("");
    TitledBorder detailBorder = new TitledBorder("");
    GridBagLayout unusedLayout = new GridBagLayout();
    GridBagLayout panelLayout = new GridBagLayout();
    /**
     * This one layout instance is set as layout manager on both overviewPanel and detailPanel.
     */
    GridBagLayout subPanelLayout = new GridBagLayout();
	Translation				translation;

      HierarchicalTable				breachTable		= new HierarchicalTable(  );
	JScrollPane						breachTableScrollPane		= new JScrollPane( breachTable );


 /**
  * Collects table selection models: valueChanged adds breachTable's model, and
  * destroyChildComponent removes the model of any table found inside a discarded child row.
  */
 private ListSelectionModelGroup _selectionModelGroup = new ListSelectionModelGroup();

    IconHandling            iconHandling = IconHandling.getInstance();

	BreachCheckingIf        breachChecking;
	Breach						breach;

    /**
     * Passed as first argument to the three range queries in initLayout and as the only argument
     * to listBreachesFrom.
     */
    long                        limitation = 0;

    /** Creates a new instance of InfrengementPanel */
    public InfrengementPanel(Breach breach, Translation translation, BreachCheckingIf breachChecking,
            long limitation) {
		this.translation = translation;
		this.breach = breach;
		jScrollPane1 = jScrollPane1;
		this.breachChecking = breachChecking;
        this.limitation = limitation;
		// initLayout runs last because it queries breachChecking and translation, which must
		// already be assigned.
		initLayout(  );
    }

    private void initLayout(  ) {
        // Both borders start with the same raw key as title; updateTitles, called below, then
        // gives each its own title.
        this.overviewBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                "BREACH_PANEL_TITLE_OVERVIEW");
        this.detailBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                "BREACH_PANEL_TITLE_OVERVIEW");
        this.setLayout(this.panelLayout);
        this.overviewPanel.setBorder(this.overviewBorder);
        this.overviewPanel.setInputVerifier(null);
        this.overviewPanel.setLayout(this.subPanelLayout);
        this.detailPanel.setBorder(this.detailBorder);
        this.detailPanel.setInputVerifier(null);
        this.detailPanel.setLayout(this.subPanelLayout);
        // Constants 18 and 2 are GridBagConstraints.NORTHWEST and HORIZONTAL; the overview row has
        // weighty 0 and keeps its preferred height, while the detail row below gets weighty 1 and
        // takes the remaining vertical space.
        this.add(this.overviewPanel, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, 18, 2, new Insets(2, 4, 2, 4), 0,
                0));
        this.add(this.detailPanel, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, 18, 2, new Insets(2, 4, 2, 4), 0,
                0));
        this.overviewPanel.setOpaque(false);
        this.detailPanel.setOpaque(false);
        this.setOpaque(false);
        // initialize all the texts
        this.updateTitles();
        // Each query spans from limitation to the same upper bound; the tables are built only if
        // at least one of them returns something.
        if ( (this.breachChecking.listBreachesOfType(this.limitation, 0xFFFFFFFFL).size() == 0)
                && (this.breachChecking.listBreachesInRange(this.limitation, 0xFFFFFFFFL).size() == 0)
                && (this.breachChecking.listBreachesBetween(this.limitation, 0xFFFFFFFFL).size() == 0)) {
            // no faults, no overspeeding, no events detected
            this.overviewPanel.add(this.createOverviewInformation(), new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, 18,
                    2, new Insets(2, 4, 2, 4), 0, 0));
		}
		else
		{
            this.jScrollPane1.getViewport().add(this.jTable1);
            this.overviewPanel.add(this.jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0d, 0.0d, 18, 2,
                    new Insets(2, 4, 2, 4), 0, 0));
            // Fill 1 (BOTH) lets the breach table's scroll pane grow in both directions inside
            // detailPanel.
            this.detailPanel.add(this.breachTableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, 18, 1,
                    new Insets(2, 4, 2, 4), 0, 0));
            // create all the table values for the overview list of breaches
            this.createTableValues(false, true);
            // Visible height is 30 pixels per overview row, capped at five rows: 3 rows give 90, 8
            // rows give 150, and no rows give 0; the width stays 450.
            this.jTable1.setPreferredScrollableViewportSize(new Dimension(450, 30 * Math.min(5, this.jTable1.getRowCount())));
            this.breachTable.setPreferredScrollableViewportSize(new Dimension(450, 200));
            // The listener is registered before row 0 is selected, so that selection already
            // triggers valueChanged and fills the detail table.
            this.jTable1.getSelectionModel().addListSelectionListener(this);
            this.jTable1.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

    private JComponent createOverviewInformation() {
        // The check interval serves as the start and the last check time as the end of the period
        // passed, with the translated text, to formatActivityPeriod, whose result is the displayed
        // description.
        long startOfLastActivity = this.breachChecking.getCheckInterval();
        long endOfLastActivity = this.breachChecking.getLastCheckTime();
        String description = this.translation.getString("INFORMATION_I00");
        description = BreachItem.formatActivityPeriod(description, startOfLastActivity, startOfLastActivity, endOfLastActivity,
                endOfLastActivity, endOfLastActivity, false);
        JTextArea information = new JTextArea(description);
        // Line wrapping keeps the description within the panel's width, and the transparent
        // background lets the panel show through.
        information.setLineWrap(true);
        information.setOpaque(false);
        return information;
    }

	/**
	 * create the table values for the table
	 *
	 */
	public TableValues[] createTableValues( boolean print, boolean setDataValues )
	{
        // Builds three columns: the day, a count icon for either listBreachesOfType or
        // listBreachesBetween, and a count icon for listBreachesInRange; rows follow the iteration
        // order of listBreachesFrom.
        int colSize = 3;
        Object[][] values = null;
        String[] colHeaders = new String[colSize];
        colHeaders[0] = this.translation.getString("BREACH_START_OF_SHIFT");
        // The same isBreachFound() choice picks the query in this header, in the counts below and in
        // valueChanged, so column 1 always describes the data shown for it.
        if (this.breachChecking.isBreachFound()) {
            colHeaders[1] = this.translation.getString("BREACH_DAYTIME_DRIVING");
        }
        else {
            colHeaders[1] = this.translation.getString("BREACH_DLG_TOL_STEP3");
        }
        colHeaders[2] = this.translation.getString("BREACH_EVENTS_FAULTS");

        Collection col = this.breachChecking.listBreachesFrom(this.limitation);
        Iterator it = col.iterator();
        values = new Object[col.size()][colSize];
        long startDate = 0;
        long endDate = 0;
        int i = 0;
        int sizeDrivingOverspeeding = 0;
        int sizeEventsFaults = 0;
        while (it.hasNext()) {
            // Each element is a Long start time in seconds, hence the factor 1000 when building
            // the Date.
            startDate = ( (Long)it.next()).longValue();
            // The counted window covers 86400 seconds: a start of 172800 gives an end of 259199.
            endDate = startDate + 86399;
            values[i][0] = new DateWrapper(new Date(startDate * 1000L),
                    7, this.translation.getActLocale());
            if (this.breachChecking.isBreachFound()) {
                sizeDrivingOverspeeding = this.breachChecking.listBreachesOfType(startDate, endDate).size();
            }
            else {
                sizeDrivingOverspeeding = this.breachChecking.listBreachesBetween(startDate, endDate).size();
            }
            sizeEventsFaults = this.breachChecking.listBreachesInRange(startDate, endDate).size();
            // The day's counts are converted to icons through getBreachIconCnt, so the cells hold
            // icons rather than numbers.
            values[i][1] = this.iconHandling.getIcon( iconHandling.getBreachIconCnt(1, false, sizeDrivingOverspeeding), true);
            values[i][2] = this.iconHandling.getIcon( iconHandling.getBreachIconCnt(1, false, sizeEventsFaults), true);
            i++;
        }

        // Every column gets no custom renderer and width -1, the value that the column-size
        // comment in valueChanged treats as not fixed.
        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[] columnSizes = new int[colSize];
        for( i=0; i<colSize; i++)
        {
            tableCellRenderers[i] = null;
            columnSizes[i] = -1;
        }
        // A single TableValues is built and returned; setTableValues is called with it only when
        // setDataValues is true, so callers can also just obtain the values.
        TableValues[] tvs = new TableValues[]{new TableValues( values, colHeaders, tableCellRenderers, columnSizes, 0 )};
        tvs[0].setSortingOrder( true );

				if( setDataValues )
                    setTableValues( tvs[0], null, 50, true, 0, true, tableCellRenderers, columnSizes, 30);

				return tvs;
	}

    public void updateTitles() {
        // Without a translation the raw keys are shown as titles; otherwise the two titles are
        // looked up separately, so the overview and detail borders differ.
        if (this.translation != null) {
            this.overviewBorder.setTitle(this.translation.getString("BREACH_PANEL_TITLE_OVERVIEW"));
            this.detailBorder.setTitle(this.translation.getString("BREACH_PANEL_TITLE"));
        }
		else
		{
            this.overviewBorder.setTitle("BREACH_PANEL_TITLE_OVERVIEW");
            this.detailBorder.setTitle("BREACH_PANEL_TITLE");
		}
	}

    /**
     * Called whenever the value of the selection changes.
     * @param e the event that characterizes the change.
     */
    public void valueChanged(ListSelectionEvent e) {
        // get the selected item in first column --> the date
        Object obj = this.getRowSelectedItem(0);
        // Anything other than a DateWrapper, including null, leaves the detail table as it was.
        if (obj instanceof DateWrapper) {
            // The selected date becomes seconds and is floored to a multiple of 86400: 90000 gives
            // a window from 86400 to 172799.
            long utcDate = ( (DateWrapper)obj).getCalendar(true).getTimeInMillis() / 1000L;
            long startDateUtc = this.alignToOffset(utcDate, 86400);
            long endDateUtc = startDateUtc + 86399;

            Collection colDailyBreachesOverspeeding;
            // This is the same isBreachFound choice as in createTableValues, so the detail table
            // lists the query type that column 1 counts.
            if (this.breachChecking.isBreachFound()) {
                 colDailyBreachesOverspeeding = this.breachChecking.listBreachesOfType(startDateUtc, endDateUtc);
            }
            else {
                colDailyBreachesOverspeeding = this.breachChecking.listBreachesBetween(startDateUtc, endDateUtc);
            }
            Collection colEventsFaults = this.breachChecking.listBreachesInRange(startDateUtc, endDateUtc);
            // Pending breaches are queried with fixed bounds that do not depend on the selected
            // day, so the same entries are appended for every day.
            Collection colExceptionList = this.breachChecking.listPendingBreaches(0, 0xFFFFFFFFL);
            Iterator dailyOverspeedingBreaches = colDailyBreachesOverspeeding.iterator();
            Iterator eventFaultsBreaches = colEventsFaults.iterator();
            Iterator exceptionList = colExceptionList.iterator();

            // The model receives the day's breaches, then events and faults, then pending entries,
            // in that order.
            ArrayList breaches = new ArrayList();
            breaches.addAll(colDailyBreachesOverspeeding);
            breaches.addAll(colEventsFaults);
            breaches.addAll(colExceptionList);

            int cntDataRecords = colDailyBreachesOverspeeding.size() + colEventsFaults.size() + colExceptionList.size();
            Object[][] data = new Object[cntDataRecords][5];
            BreachItem item;
            cntDataRecords = 0;
            while (dailyOverspeedingBreaches.hasNext()) {
                item = (BreachItem)dailyOverspeedingBreaches.next();
                data[cntDataRecords][0] = cntDataRecords;
                data[cntDataRecords][1] = new DateWrapper(new Date(item.getUtcBreachTime() * 1000L), 0,
                        Locale.getDefault());
                data[cntDataRecords][2] = item.getCode();
                data[cntDataRecords][3] = item.getTitle();
                data[cntDataRecords][4] = item.getShortDescription();
                cntDataRecords++;
            }
            while (eventFaultsBreaches.hasNext()) {
                item = (BreachItem)eventFaultsBreaches.next();
                data[cntDataRecords][0] = cntDataRecords;
                data[cntDataRecords][1] = new DateWrapper(new Date(item.getUtcBreachTime() * 1000L), 0,
                        Locale.getDefault());
                data[cntDataRecords][2] = item.getCode();
                data[cntDataRecords][3] = item.getTitle();
                data[cntDataRecords][4] = item.getShortDescription();
                cntDataRecords++;
            }
            while (exceptionList.hasNext()) {
                item = (BreachItem)exceptionList.next();
                data[cntDataRecords][0] = cntDataRecords;
                data[cntDataRecords][1] = new DateWrapper(new Date(item.getUtcBreachTime() * 1000L), 0,
                        Locale.getDefault());
                data[cntDataRecords][2] = item.getCode();
                data[cntDataRecords][3] = item.getTitle();
                data[cntDataRecords][4] = item.getShortDescription();
                cntDataRecords++;
            }
            // Headers and widths are applied by index to columns 0 to 3, so the model must provide
            // at least four columns or getColumn throws.
            Object[] cellHeader = new Object[] {this.translation.getString("BREACH_START_OF_BREACH"),
                                    this.translation.getString("BREACH_CODE"), this.translation.getString("BREACH_REF_LAW"), this.translation.getString("BREACH_SHORT_DESCR")};
            // define the column sizes > -1 is a fixed sized column
            int[] colSizes = new int[]{150, 100, -1, -1};

            final BreachTableModel htm = new BreachTableModel(breaches);
            breachTable.setModel(htm);
            // Row auto-resizing together with the multi-line renderers lets each row grow to fit
            // wrapped text.
            breachTable.setRowAutoResizes(true);
            breachTable.setDefaultRenderer(String.class, new MultilineTableCellRenderer());
            breachTable.setDefaultRenderer(DateWrapper.class, new MultilineTableCellRenderer());
            breachTable.setDefaultCellRenderer(new MultilineTableCellRenderer());
            for (int i = 0; i < colSizes.length; i++) {
                TableColumn column = breachTable.getColumnModel().getColumn(i);
                column.setHeaderRenderer(new TextAndIconCellRenderer());
                column.setHeaderValue( cellHeader[i] );
                // Setting width, minimum, maximum and preferred width to one value pins the
                // column: the 150 and 100 columns cannot be resized, while the -1 columns keep
                // default sizing.
                if (colSizes[i] != -1) {
                    column.setWidth(colSizes[i]);
                    column.setMaxWidth(colSizes[i]);
                    column.setMinWidth(colSizes[i]);
                    column.setPreferredWidth(colSizes[i]);
                }
            }

            // Builds the component shown when a row is expanded: a null value yields an empty
            // panel; otherwise a tab pane with one tab shows value.toString() in a read-only
            // wrapping text area.
            breachTable.setComponentFactory(new HierarchicalTableComponentFactory() {
                public Component createChildComponent(HierarchicalTable table, Object value, int row) {
                    if (value == null) {
                        return new JPanel();
                    }
                    BookmarkPane pane = new BookmarkPane();

					HierarchicalPanel panelDescr = new HierarchicalPanel();
					panelDescr.setLayout(new BorderLayout(4, 4));
                    panelDescr.setBorder(BorderFactory.createCompoundBorder(
						new JideTitledBorder(new PartialLineBorder(UIDefaultsLookup.getColor("controlShadow"), 1, 1), InfrengementPanel.this.translation.getString("BREACH_DETECTED_DESCRIPTION"), 3, 2),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)));
					JTextArea textArea = new JTextArea();
					textArea.setEditable(false);
					textArea.setWrapStyleWord(true);
					textArea.setLineWrap(true);
                    textArea.setText(value.toString());
					panelDescr.add(textArea);
					textArea.setOpaque(false);

                    JPanelStreifen jPanelStreifen = new JPanelStreifen();
                    jPanelStreifen.setBorder(BorderFactory.createCompoundBorder(
                        new JideTitledBorder(new PartialLineBorder(UIDefaultsLookup.getColor("controlShadow"), 1, 1), "Chart", 3, 2),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
					pane.addTab(InfrengementPanel.this.translation.getString("BREACH_DETECTED_DESCRIPTION"), panelDescr);
					jPanelStreifen.setOpaque(false);
					panelDescr.setOpaque(false);
					pane.setOpaque(false);
                    final HierarchicalPanel hierarchicalPanel = new HierarchicalPanel(pane, BorderFactory.createEmptyBorder());
                    // Selecting tab 0 makes the single added description tab visible when the row
                    // opens.
                    pane.setTabSelected(0, true);

                    return hierarchicalPanel;
                }

                public void destroyChildComponent(HierarchicalTable table, Component component, int row) {
                    // getFirstChildOf looks for a JTable inside the discarded child, and only if
                    // one is found is its selection model dropped from the group.
                    Component t = JideSwingUtilities.getFirstChildOf(JTable.class, component);
                    if (t instanceof JTable) {
                        _selectionModelGroup.remove(((JTable) t).getSelectionModel());
                    }
                }
            });

            // Only whole rows can be selected, and header columns cannot be dragged into another
            // order.
            breachTable.setColumnSelectionAllowed(false);
			breachTable.setDragEnabled(false);
            breachTable.setRowSelectionAllowed(true);
            breachTable.getTableHeader().setReorderingAllowed(false);
			breachTable.getTableHeader().setBackground(Color.WHITE);
			breachTable.getTableHeader().setOpaque(false);
			breachTableScrollPane.getViewport().setOpaque(false);
			breachTableScrollPane.getViewport().setBackground(Color.WHITE);
			breachTableScrollPane.setOpaque(false);
			breachTableScrollPane.setBackground(Color.WHITE);

			breachTable.setOpaque(false);

            // breachTable's selection model joins the group each time the detail table is rebuilt.
            _selectionModelGroup.add(breachTable.getSelectionModel());

        }

    }

    /**
     * Floors timeValue to a multiple of offset: 90000 with 86400 gives 86400. For negative input
     * Java's remainder is negative, so -10 rounds up to 0.
     */
    private long alignToOffset(long timeValue, long offset) {
        return timeValue - timeValue % offset;
    }

    /**
     * This utility method scrolls the main viewport of the hierarchical table so that the given
     * rectangle of the component passed into the method becomes visible.
     */
    public static void scrollToRect(Component component, Rectangle aRect) {
        int dx = component.getX();
        int dy = component.getY();

        Container parent = component.getParent();
        while (parent != null) {
            if (parent instanceof JViewport && ((JViewport) parent).getClientProperty("HierarchicalTable.mainViewport") != null) {
                break;
            }
            Rectangle bounds = parent.getBounds();
            dx += bounds.x;
            dy += bounds.y;
            parent = parent.getParent();
        }
        // If no marked viewport is found, nothing scrolls; otherwise aRect is shifted back
        // afterwards, so the caller's rectangle ends unchanged.
        if (parent != null) {
            aRect.x += dx;
            aRect.y += dy;

            ((JComponent) parent).scrollRectToVisible(aRect);
            aRect.x -= dx;
            aRect.y -= dy;
        }
    }

}
