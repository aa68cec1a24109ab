/*
 * Builds a read-only detail view for place records. A table taken from AbstractTablePanel sits at
 * the top of a titled panel, and below it are labelled, non-editable text fields for one record's
 * card number, cardholder name, entry time and type, country, region, odometer and equipment type.
 * The constructor picks up the inherited table and scroll pane, lays everything out, fills the
 * label texts through updateLabels and then turns off opacity. Callers push values in through the
 * String setters, and each setter hands its field to the inherited setTextField. Label texts come
 * from the optional translation, and the raw keys are shown when there is none.
 */
package de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.activities;

import de.garnetec.keytool.gui.GlobalGuiParameters;
import de.garnetec.keytool.gui.helper.AbstractTablePanel;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.GlobalData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The class is responsible for showing place records.
 *
 */
public class JPanelActivitiesPlaceRecords extends AbstractTablePanel {
	// Variables declaration
	JPanel detailPanel = new JPanel();
	/**
	 * This initial border is replaced in initComponents before it is attached to detailPanel.
	 * updateLabels writes its title into whatever border this field holds, so the field and the
	 * border shown on detailPanel must stay the same object.
	 */
	TitledBorder titledBorder = new TitledBorder("");
	GridBagLayout detailLayout = new GridBagLayout();
	JLabel cardNumberLabel = new JLabel();
	JLabel cardholderNameLabel = new JLabel();
	JLabel entryTimeLabel = new JLabel();
	JLabel entryTypeLabel = new JLabel();
	JLabel countryLabel = new JLabel();
	/**
	 * May be null, in which case updateLabels shows the keys themselves as label texts.
	 */
	TranslationInterface translation = null;
	JLabel regionLabel = new JLabel();
	JLabel odometerLabel = new JLabel();
	JTextField entryTimeField = new JTextField();
	JTextField entryTypeField = new JTextField();
	JTextField countryField = new JTextField();
	JTextField cardNumberField = new JTextField();
	JTextField cardholderNameExtraField = new JTextField();
	JTextField cardholderNameField = new JTextField();
	JTextField equipmentTypeField = new JTextField();
	JTextField regionField = new JTextField();
	JTextField odometerField = new JTextField();
	JLabel equipmentTypeLabel = new JLabel();
	GridBagLayout mainLayout = new GridBagLayout();
	GridBagLayout detailLayout2 = new GridBagLayout();
	// End of variables declaration

	/** Table of the records */
	JTable table;
	// Scrollpane of table
	JScrollPane scrollPane;

	/**
	 * empty constructor
	 */
	public JPanelActivitiesPlaceRecords() {
		// Passing null means no translation, so every label and the border title display their key
		// strings.
		this(null);
	}

	/**
	 * Constructor
	 */
	public JPanelActivitiesPlaceRecords(TranslationInterface trans) {
		super();
		// Setup exceptions go to the log viewer instead of the caller, so the panel can come back
		// with only part of its components added.
		try {
			translation = trans;
			// initComponents dereferences both scrollPane and table, so they must be copied from
			// the superclass first; otherwise it throws and the catch below leaves the panel
			// empty.
			table = super.jTable1;
			scrollPane = super.jScrollPane1;
			initComponents();
		} catch (Exception ex) {
			// Error -> show in log viewer
			GlobalData.getInstance().showInLogViewer(ex);
		}
	}

	/**
	 * initializes Components
	 * 
	 * @throws Exception
	 *             in case of error
	 */
	private void initComponents() throws Exception {

		// Create Objects
		titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
				"TITLE_FAULT_DATA");

		// The main layout holds one cell, detailPanel. The detail grid puts the table in rows 0 to
		// 4 and one label/field pair in each row from 5 to 12.
		setLayout(mainLayout);
		detailPanel.setBorder(titledBorder);
		detailPanel.setLayout(detailLayout2);
		cardNumberLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		cardholderNameLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		entryTimeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		entryTypeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		countryLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		entryTimeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		entryTimeField.setEditable(false);
		entryTypeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		entryTypeField.setEditable(false);
		countryField.setFont(GlobalGuiParameters.DIALOG_FONT);
		countryField.setEditable(false);
		cardNumberField.setFont(GlobalGuiParameters.DIALOG_FONT);
		cardNumberField.setDoubleBuffered(true);
		cardNumberField.setEditable(false);
		cardholderNameExtraField.setFont(GlobalGuiParameters.DIALOG_FONT);
		cardholderNameExtraField.setDoubleBuffered(true);
		cardholderNameExtraField.setEditable(false);
		cardholderNameField.setFont(GlobalGuiParameters.DIALOG_FONT);
		cardholderNameField.setEditable(false);
		regionLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		odometerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		equipmentTypeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		equipmentTypeField.setEditable(false);
		regionField.setFont(GlobalGuiParameters.DIALOG_FONT);
		regionField.setEditable(false);
		odometerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		odometerField.setEditable(false);
		equipmentTypeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		scrollPane.getViewport().add(table);

		// In these constraints 18 is GridBagConstraints.NORTHWEST, 17 is WEST, 1 is BOTH and 2 is
		// HORIZONTAL. The scroll pane spans three columns and five rows with both weights 1.0, so
		// it takes all spare height while the label/field rows keep their preferred height.
		detailPanel.add(scrollPane, new GridBagConstraints(0, 0, 3, 5, 1.0, 1.0, 18, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(equipmentTypeLabel,
				new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 2), 0, 0));
		// These labels use fill NONE with ipadx values of 103, 118, 81, 13 and 25 and an ipady of
		// 5. Each label is widened by that many pixels beyond its text and made 5 pixels taller.
		detailPanel.add(cardholderNameLabel,
				new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, 17, GridBagConstraints.NONE, new Insets(2, 4, 2, 4),
						103, 5));
		detailPanel.add(cardNumberLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 17, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 103, 5));
		detailPanel.add(entryTimeLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, 17, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 118, 5));
		detailPanel.add(entryTypeLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, 17, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 81, 5));
		detailPanel.add(countryLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, 17, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 13, 5));
		detailPanel.add(regionLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, 17, GridBagConstraints.NONE,
				new Insets(2, 4, 2, 4), 25, 5));
		detailPanel.add(odometerLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, 17, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(equipmentTypeField, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4),
				0, 0));
		// This field gives column 1 a weight of 0.5 and the next gives column 2 a weight of 9.5.
		// Single-cell weights set the column weights, so spare width splits about 1:19 in every
		// row; for example, 200 spare pixels give 10 to column 1 and 190 to column 2.
		detailPanel.add(cardholderNameField, new GridBagConstraints(1, 6, 1, 1, 0.5, 0.0, 17, 1,
				new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(cardholderNameExtraField, new GridBagConstraints(2, 6, 1, 1, 9.5, 0.0, 17, 1,
				new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(cardNumberField, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0,
				0));
		// Rows 8 to 10 fill only horizontally and add 181 pixels of internal width and 1 of
		// height, so these fields request more width than their text needs.
		detailPanel.add(entryTimeField, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0, 17, 2, new Insets(2, 4, 2, 4), 181,
				1));
		detailPanel.add(entryTypeField, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0, 17, 2, new Insets(2, 4, 2, 4), 181,
				1));
		detailPanel.add(countryField, new GridBagConstraints(1, 10, 2, 1, 1.0, 0.0, 17, 2, new Insets(2, 4, 2, 4), 181,
				1));
		detailPanel.add(regionField, new GridBagConstraints(1, 11, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(odometerField, new GridBagConstraints(1, 12, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0,
				0));
		// detailPanel fills the main layout's only cell with both weights 1.0, so it grows and
		// shrinks with this panel.
		add(detailPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 18, 1, new Insets(2, 4, 2, 4), 0, 0));

		// updateLabels runs after the border is attached, so the title it sets lands on the border
		// that is actually displayed.
		updateLabels();
		makeTransparent();

	}

	/**
	 * Make the panels and text fields transparent
	 * 
	 */
	private void makeTransparent() {
		// Main panel transparent
		super.setOpaque(false);
		// Once the outer panel, detailPanel and every field are non-opaque, the parent's
		// background shows through the whole view. Swing labels are already non-opaque by default.
		detailPanel.setOpaque(false);

		// Text Fields transparent
		entryTimeField.setOpaque(false);
		entryTypeField.setOpaque(false);
		countryField.setOpaque(false);
		cardholderNameExtraField.setOpaque(false);
		cardNumberField.setOpaque(false);
		cardholderNameField.setOpaque(false);
		equipmentTypeField.setOpaque(false);
		regionField.setOpaque(false);
		odometerField.setOpaque(false);
	}

	/**
	 * @param entryTime
	 *            The entryTime to set.
	 */
	public void setEntryTime(String entryTime) {
		// Each setter delegates to the inherited setTextField. Because the fields are not
		// editable, these setters are how record values reach the display.
		setTextField(entryTimeField, entryTime);
	}

	/**
	 * @param entryType
	 *            The entryType to set.
	 */
	public void setEntryType(String entryType) {
		setTextField(entryTypeField, entryType);
	}

	/**
	 * @param country
	 *            The country to set.
	 */
	public void setCountry(String country) {
		setTextField(countryField, country);
	}

	/**
	 * @param cardholderNameExtra
	 *            The cardholderNameExtra to set.
	 */
	public void setCardholderNameExtra(String cardholderNameExtra) {
		setTextField(cardholderNameExtraField, cardholderNameExtra);
	}

	/**
	 * @param cardNumber
	 *            The cardNumber to set.
	 */
	public void setCardNumber(String cardNumber) {
		setTextField(cardNumberField, cardNumber);
	}

	/**
	 * @param cardholderName
	 *            The cardholderName to set.
	 */
	public void setCardholderName(String cardholderName) {
		setTextField(cardholderNameField, cardholderName);
	}

	/**
	 * @param equipmentType
	 *            The equipmentType to set.
	 */
	public void setEquipmentType(String equipmentType) {
		setTextField(equipmentTypeField, equipmentType);
	}

	/**
	 * @param region
	 *            The region to set.
	 */
	public void setRegion(String region) {
		setTextField(regionField, region);
	}

	/**
	 * @param odometer
	 *            The odometer to set.
	 */
	public void setOdometer(String odometer) {
		setTextField(odometerField, odometer);
	}

	/**
	 * Update the labels
	 */
	public void updateLabels() {
		// Every call rereads the translation, so calling this again refreshes all nine label texts
		// and the border title. Both branches set the same targets; a label missing from one
		// branch would keep its previous text.
		if (translation != null) {
			titledBorder.setTitle(translation.getElementText("PLACE_DATA"));
			cardNumberLabel.setText(translation.getElementText("CARD_NUMBER"));
			cardholderNameLabel.setText(translation.getElementText("CARDHOLDER_NAME"));
			entryTimeLabel.setText(translation.getElementText("ENTRY_TIME"));
			entryTypeLabel.setText(translation.getElementText("PLACEENTRY_TYPE"));
			countryLabel.setText(translation.getElementText("DAILY_WORK_PERIOD_COUNTRY"));
			regionLabel.setText(translation.getElementText("DAILY_WORK_PERIOD_REGION"));
			odometerLabel.setText(translation.getElementText("ODOMETER_VALUE"));
			equipmentTypeLabel.setText(translation.getElementText("CARD_EQUIPMENT_TYPE"));
		} else {
			// Without a translation the keys are shown as they are; for example, the border title
			// reads PLACE_DATA.
			titledBorder.setTitle("PLACE_DATA");
			cardNumberLabel.setText("CARD_NUMBER");
			cardholderNameLabel.setText("CARDHOLDER_NAME");
			entryTimeLabel.setText("ENTRY_TIME");
			entryTypeLabel.setText("PLACEENTRY_TYPE");
			countryLabel.setText("DAILY_WORK_PERIOD_COUNTRY");
			regionLabel.setText("DAILY_WORK_PERIOD_REGION");
			odometerLabel.setText("ODOMETER_VALUE");
			equipmentTypeLabel.setText("CARD_EQUIPMENT_TYPE");
		}
	}
}
