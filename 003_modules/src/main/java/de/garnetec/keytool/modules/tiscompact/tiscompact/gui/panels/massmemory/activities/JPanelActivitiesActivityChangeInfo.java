/*
 * Builds a Swing panel for activity changes. An upper bordered section holds a table above
 * read-only label and field rows for card and vehicle details, and a lower bordered section holds
 * a second table. The constructor lays everything out once through initComponents. Later,
 * setTableValues and setupTable build a new JTable from the supplied values for either table
 * number and place it in the matching scroll pane. The public setters fill the read-only fields,
 * and applyTranslations sets label and border texts from the translation interface or falls back
 * to the raw keys.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities;

import de.ixsavio.tools.gui.tablemodel.SortedTableModel;
import de.garnetec.keytool.gui.GlobalGuiParameters;
import de.garnetec.keytool.gui.helper.AbstractTablePanel;
import de.garnetec.keytool.gui.helper.RowHeader;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.helper.TextAndIconCellRenderer;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.GlobalData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JPanelActivitiesActivityChangeInfo extends AbstractTablePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Upper bordered section, holding the first table's scroll pane above the label and field
	 * rows.
	 */
	JPanel infoPanel = new JPanel();
	/**
	 * Both borders are replaced in initComponents, and applyTranslations later rewrites the titles
	 * of those replacement instances, which are the ones attached to the panels.
	 */
	TitledBorder changesBorder = new TitledBorder("");
	TitledBorder durationBorder = new TitledBorder("");
	GridBagLayout spareLayout = new GridBagLayout();
	JLabel cardNumberLabel = new JLabel();
	JLabel cardholderNameLabel = new JLabel();
	JLabel cardSlotLabel = new JLabel();
	JLabel vehicleLeadingStateLabel = new JLabel();
	JLabel workLabel = new JLabel();
	/**
	 * When null, labels and border titles show the raw keys instead of translated text.
	 */
	TranslationInterface translation = null;
	JLabel entryTimeLabel = new JLabel();
	JLabel odometerLabel = new JLabel();
	JLabel cardStateLabel = new JLabel();
	JTextField cardSlotField = new JTextField();
	JTextField cardStateField = new JTextField();
	JTextField vehicleLeadingStateField = new JTextField();
	JTextField cardholderNameField = new JTextField();
	JTextField cardNumberField = new JTextField();
	JTextField workField = new JTextField();
	JTextField entryTimeField = new JTextField();
	JTextField odometerField = new JTextField();
	GridBagLayout mainLayout = new GridBagLayout();
	GridBagLayout infoLayout = new GridBagLayout();
	/**
	 * Stays null until setupTable runs with a nonzero table number, so methods that address the
	 * secondary table need that call first.
	 */
	JTable secondaryTable;
	/**
	 * Together with currentScrollPane, holds the target picked by the latest setupTable call, so
	 * the rest of that call configures only one table and one pane.
	 */
	JTable currentTable;
	JScrollPane currentScrollPane;
	/**
	 * Redeclared here, so it hides the superclass field; the constructor copies the superclass
	 * pane into it.
	 */
	JScrollPane jScrollPane1;
	JScrollPane secondaryScrollPane = new JScrollPane();
	JPanel secondaryTablePanel = new JPanel();
	GridBagLayout unusedLayout = new GridBagLayout();
	GridBagLayout secondaryTableLayout = new GridBagLayout();
	
	public JPanelActivitiesActivityChangeInfo() {
		// Without a translation interface, applyTranslations shows the raw keys.
		this(null);
	}
	
	public JPanelActivitiesActivityChangeInfo(TranslationInterface translationInterface) {
		// Any exception during setup goes to the log viewer instead of being thrown, so the panel
		// may be left partly built.
		try {
			translation = translationInterface;
			jTable1 = super.jTable1;
			// Must run before initComponents, which adds this pane to infoPanel.
			jScrollPane1 = super.jScrollPane1;
			initComponents();
		} catch (Exception e) {
			GlobalData.getInstance().showInLogViewer(e);
		}
	}
	
	/**
	 * Table number 0 selects jTable1 and any other number the secondary table. Each setupTable
	 * call makes a new JTable, so a listener added before that call stays on the old instance.
	 */
	public void addSelectionListener(ListSelectionListener l, int tableNo) {
		if(tableNo == 0) {
			this.jTable1.getSelectionModel().addListSelectionListener(l);
		}
		else {
			this.secondaryTable.getSelectionModel().addListSelectionListener(l);
		}
	}
	
	/**
	 * Returns the table produced by the latest setupTable call for table 0.
	 */
	public JTable getTable() {
		return this.jTable1;
	}
	
	private void initComponents() throws Exception {
		// Border titles start as the raw keys; applyTranslations at the end of this method
		// replaces them.
		this.changesBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
				"TITLE_ACTIVITY_CHANGES");
		this.durationBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
				"TITLE_ACTIVITY_DURATION");
		this.setLayout(this.mainLayout);
		this.infoPanel.setBorder(this.changesBorder);
		this.infoPanel.setLayout(this.infoLayout);
		this.cardholderNameLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.cardNumberLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.cardSlotLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.vehicleLeadingStateLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.workLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.cardSlotField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.cardSlotField.setEditable(false);
		this.cardStateField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.cardStateField.setEditable(false);
		this.vehicleLeadingStateField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.vehicleLeadingStateField.setEditable(false);
		this.cardholderNameField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.cardholderNameField.setDoubleBuffered(true);
		this.cardholderNameField.setEditable(false);
		this.cardNumberField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.cardNumberField.setDoubleBuffered(true);
		this.cardNumberField.setEditable(false);
		this.entryTimeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.odometerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.cardStateLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		this.workField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.workField.setEditable(false);
		this.entryTimeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.entryTimeField.setEditable(false);
		this.odometerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		this.odometerField.setEditable(false);
		this.secondaryTablePanel.setLayout(this.secondaryTableLayout);
		// A JViewport add sets its single view, so a later setupTable for table 0 swaps its own
		// table into this same viewport.
		this.jScrollPane1.getViewport().add(this.jTable1);
		
		// The scroll pane spans both columns across rows 0 to 4, and the label and field rows
		// start at row 5. Labels in column 0 have zero horizontal weight, so the fields in column
		// 1 take all the extra width.
		this.infoPanel.add(this.jScrollPane1,new GridBagConstraints(0,0,2,5,1.0,0.0
				,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.cardholderNameField,new GridBagConstraints(1,5,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.cardNumberField,new GridBagConstraints(1,6,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.cardSlotField,new GridBagConstraints(1,7,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.cardStateField,new GridBagConstraints(1,8,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.vehicleLeadingStateField,new GridBagConstraints(1,9,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.workField,new GridBagConstraints(1,10,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.entryTimeField,new GridBagConstraints(1,11,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.odometerField,new GridBagConstraints(1,12,1,1,1.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
	
		this.infoPanel.add(this.cardholderNameLabel,new GridBagConstraints(0,5,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.cardNumberLabel,new GridBagConstraints(0,6,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.cardSlotLabel,new GridBagConstraints(0,7,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,4,2),0,0));
		this.infoPanel.add(this.cardStateLabel,new GridBagConstraints(0,8,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.vehicleLeadingStateLabel,new GridBagConstraints(0,9,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.workLabel,new GridBagConstraints(0,10,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.entryTimeLabel,new GridBagConstraints(0,11,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.infoPanel.add(this.odometerLabel,new GridBagConstraints(0,12,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,4,2,4),0,0));
		this.secondaryTablePanel.setBorder(this.durationBorder);
		// secondaryTable is still null here, so this leaves the viewport without a view until
		// setupTable fills it.
		this.secondaryScrollPane.getViewport().add(this.secondaryTable);
		this.secondaryTablePanel.add(this.secondaryScrollPane,new GridBagConstraints(0,0,1,1,1.0,0.0
				,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,4,2,4),0,0));
		// Only row 0 has vertical weight, so all extra height goes to its cell. The upper section
		// stays at the top of that cell, and the lower section is pushed down beneath it.
		this.add(infoPanel,new GridBagConstraints(0,0,1,1,1.0,1.0
				,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,4,2,4),0,0));
		this.add(this.secondaryTablePanel,new GridBagConstraints(0,1,1,1,1.0,0.0
				,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(23,4,2,4),0,0));
		// applyTranslations updates in place the border objects attached above.
		this.applyTranslations();
		this.disableOpacity();
	}
	
	/**
	 * Here table number 1 selects jTable1 and any other number the secondary table.
	 */
	public void addMouseListener(MouseListener l, int tableNo) {
		if(tableNo == 1) {
			this.jTable1.addMouseListener(l);
		}
		else {
			this.secondaryTable.addMouseListener(l);
		}
	}
	
	public void addMouseMotionListener(MouseMotionListener l, int tableNo) {
		if(tableNo == 1) {
			this.jTable1.addMouseMotionListener(l);
		}
		else {
			this.secondaryTable.addMouseMotionListener(l);
		}
	}
	
	/**
	 * Each field setter hands the value and its matching read-only field to the inherited
	 * setTextField.
	 */
	public void setCardNumber(String value) {
		this.setTextField(this.cardNumberField,value);
	}
	
	public void setCardholderName(String value) {
		this.setTextField(this.cardholderNameField,value);
	}
	
	public void setCardSlot(String value) {
		this.setTextField(this.cardSlotField,value);
	}
	
	public void setCardState(String value) {
		this.setTextField(this.cardStateField,value);
	}
	
	public void setEntryTime(String value) {
		this.setTextField(this.entryTimeField,value);
	}
	
	public void setOdometerValue(String value) {
		this.setTextField(this.odometerField,value);
	}
	
	/**
	 * Turns off opacity on this panel, both sections and every value field, so the background
	 * behind them shows through.
	 */
	private void disableOpacity() {
		super.setOpaque(false);
		this.infoPanel.setOpaque(false);
		this.cardSlotField.setOpaque(false);
		this.cardStateField.setOpaque(false);
		this.vehicleLeadingStateField.setOpaque(false);
		this.cardholderNameField.setOpaque(false);
		this.cardNumberField.setOpaque(false);
		this.workField.setOpaque(false);
		this.entryTimeField.setOpaque(false);
		this.odometerField.setOpaque(false);
		this.secondaryTablePanel.setOpaque(false);
	}
	
	@Override
	public void setTableValues(TableValues tv, TableValues rowHeaders, int minWidth, boolean sort, int sortingColumn,
			boolean ascending, TableCellRenderer[] cellRenderer, int[] colSizes, int tableNo) {
		// Makes one TextAndIconCellRenderer per model column for the headers. For example, a model
		// with 4 columns gets 4 header renderers, so every header goes through setupTable's header
		// loop.
		TableCellRenderer[] colHeaderRenderer = new TableCellRenderer[tv.getColumnCount()];
		for (int i = 0; i < colHeaderRenderer.length; i++) {
			colHeaderRenderer[i] = new TextAndIconCellRenderer(); 
		}
		this.setupTable(tv, rowHeaders, minWidth, sort, sortingColumn, ascending, cellRenderer, colSizes,
				tableNo, colHeaderRenderer);
	}

	public void setupTable(TableValues tv, TableValues rowHeaders, int minWidth, boolean sort, int sortingColumn,
			boolean ascending, TableCellRenderer[] cellRenderer, int[] colSizes, int tableNo, TableCellRenderer[] colHeaderRenderer) {
		// With sort set, the values are wrapped in a SortedTableModel and sorted by sortingColumn
		// before the JTable is built, so the table starts in that order; otherwise tv is used
		// directly as the model.
		if(sort) {
			SortedTableModel stm = new SortedTableModel(tv);
			stm.sortRows(sortingColumn, ascending);
			// Table number 0 replaces jTable1 and any other number replaces secondaryTable. The
			// new instance keeps no listeners or settings from the old one.
			if(tableNo == 0) {
				jTable1 = new JTable(stm);
				this.currentTable = jTable1;
			}
			else {
				this.secondaryTable = new JTable(stm);
				this.currentTable = this.secondaryTable;
			}
		}
		else {
			if(tableNo == 0) {
				jTable1 = new JTable(tv);
				this.currentTable = jTable1;
			}
			else {
				this.secondaryTable = new JTable(tv);
				this.currentTable = this.secondaryTable;
			}
		}
		// The scroll pane is chosen by the same table number, so the new table is shown where the
		// old one was.
		if(tableNo == 0) {
			currentScrollPane = jScrollPane1;
		}
		else {
			this.currentScrollPane = this.secondaryScrollPane;
		}
		// Renderer entries map to column indexes, and null entries keep the default renderer. The
		// array must not be longer than the column count, or getColumn fails.
		if(cellRenderer != null && cellRenderer.length > 0) {
			if(tv.getColumnCount() > 0) {
				TableColumnModel tcm = this.currentTable.getColumnModel();
				for (int i = 0; i < cellRenderer.length; i++) {
					if(cellRenderer[i] != null) {
						TableColumn tc = tcm.getColumn(i);
					    tc.setCellRenderer(cellRenderer[i]); 
					}
				}
			}
		}
		if(colHeaderRenderer != null && colHeaderRenderer.length > 0) {
			TableColumnModel tcm = this.currentTable.getColumnModel();
			for (int i = 0; i < colHeaderRenderer.length; i++) {
				if(colHeaderRenderer[i] != null) {
					tcm.getColumn(i).setHeaderRenderer(colHeaderRenderer[i]);
					// The header shows the model's column object rather than a plain name, drawn
					// by the header renderer set just above.
					tcm.getColumn(i).setHeaderValue(tv.getColumnObject(i));
				}
			}
		}
		// Only zero entries change anything. For example, sizes {0, 80, 120} hide column 0, while
		// columns 1 and 2 keep their default widths.
		if(colSizes != null) {
			for(int i = 0; i < colSizes.length; i++) {
				if(colSizes[i] == 0) {
					TableColumn column = this.currentTable.getColumnModel().getColumn(i);
					// The minimum is lowered first so the maximum can then drop to zero and the
					// column cannot be stretched back by auto-resize.
					column.setMinWidth(0);
					column.setMaxWidth(0);
					column.setPreferredWidth(0);
					column.setWidth(0); 				
				}
			}
		}
		this.currentTable.repaint();
		this.currentTable.setColumnSelectionAllowed(false);
		this.currentTable.setDragEnabled(false);
		this.currentTable.setRowSelectionAllowed(true);
		this.currentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.currentTable.setFont(GlobalGuiParameters.LABEL_FONT);
		this.currentTable.setRowHeight(24); // Default is 16
		this.currentTable.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// Applies a fixed preferred size of 371 by 160 to whichever scroll pane was chosen.
		this.currentScrollPane.setPreferredSize(new Dimension(371, 160));
		if(rowHeaders != null) {
			// Row header shown in its own viewport
		    JViewport jViewPort = new JViewport();
		    jViewPort.setView(new RowHeader(rowHeaders, this.currentTable));
		    // Only the 50 pixel width matters, because the scroll pane layout makes the row header
		    // as tall as the main viewport.
		    jViewPort.setPreferredSize(new Dimension(50, 0));

		    this.currentScrollPane.setRowHeader(jViewPort);
		}
		this.currentScrollPane.setOpaque(false);
		this.currentScrollPane.getViewport().setOpaque(false);
		this.currentTable.setOpaque(false);
		// Header reordering is off, so columns stay in model order on screen.
		this.currentTable.getTableHeader().setReorderingAllowed(false);
		this.currentTable.getTableHeader().setBackground(Color.WHITE);
		this.currentTable.getTableHeader().setOpaque(false);
		// Setting the viewport's single view replaces any table shown there before; without this
		// step the new table would not appear.
		this.currentScrollPane.getViewport().add(this.currentTable);
	}
	
	/**
	 * Can be called again after construction. It rewrites the texts of the same border and label
	 * objects, using the raw keys when no translation interface was given.
	 */
	public void applyTranslations() {
		if(this.translation != null) {
			this.changesBorder.setTitle(this.translation.getElementText("TITLE_ACTIVITY_CHANGES"));
			this.durationBorder.setTitle(this.translation.getElementText("TITLE_ACTIVITY_DURATION"));
			this.cardholderNameLabel.setText(this.translation.getElementText("CARDHOLDER_NAME"));
			this.cardNumberLabel.setText(this.translation.getElementText("CARD_NUMBER"));
			this.cardSlotLabel.setText(this.translation.getElementText("CARD_SLOT"));
			this.vehicleLeadingStateLabel.setText(this.translation.getElementText("VEHICLE_LEADING_STATE"));
			this.workLabel.setText(this.translation.getElementText("WORK"));
			this.entryTimeLabel.setText(this.translation.getElementText("CHANGE_INFO_ENTRY_TIME"));
			this.odometerLabel.setText(this.translation.getElementText("ODOMETER_VALUE"));
			this.cardStateLabel.setText(this.translation.getElementText("CARD_STATE")); 
		}
		else {
			this.changesBorder.setTitle("TITLE_ACTIVITY_CHANGES");
			this.durationBorder.setTitle("TITLE_ACTIVITY_DURATION");
			this.cardholderNameLabel.setText("CARDHOLDER_NAME");
			this.cardNumberLabel.setText("CARD_NUMBER");
			this.cardSlotLabel.setText("CARD_SLOT");
			this.vehicleLeadingStateLabel.setText("VEHICLE_LEADING_STATE");
			this.workLabel.setText("WORK");
			this.entryTimeLabel.setText("CHANGE_INFO_ENTRY_TIME");
			this.odometerLabel.setText("ODOMETER_VALUE");
			this.cardStateLabel.setText("CARD_STATE");
		}
	}

	/**
	 * Like the other setters, this writes to a non-editable field, so the value changes only
	 * through these calls.
	 */
	public void setVehicleLeadingState(String value) {
		this.setTextField(this.vehicleLeadingStateField,value);
	}

	public void setWorkText(String value) {
		this.setTextField(this.workField,value);
	}
}
