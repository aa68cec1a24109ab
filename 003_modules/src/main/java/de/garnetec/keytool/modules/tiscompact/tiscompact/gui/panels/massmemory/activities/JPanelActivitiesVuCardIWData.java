/*
 * Shows card insertion and withdrawal data. A table inherited from AbstractTablePanel fills the
 * top of a titled detail panel, and below it are read-only fields for the card, its insertion and
 * withdrawal times and odometer values, slot and manual input. A separated block for the vehicle
 * registration and previous-vehicle information follows. Construction copies the inherited table
 * and scroll pane, lays out the grid, sets label texts through updateLabels and then clears
 * opacity. Callers fill the fields through the String setters, each of which passes its field to
 * the inherited setTextField. The withdrawal-date, selection and listener methods have empty
 * bodies.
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
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The class is responsible for showing card insertion and withdrawal data.
 *
 */
public class JPanelActivitiesVuCardIWData extends AbstractTablePanel {

	// Variables declaration
	JPanel detailPanel = new JPanel();
	/**
	 * This initial border is replaced in initComponents before detailPanel receives it.
	 * updateLabels sets the title on whatever this field holds, so the field must stay the border
	 * that is attached.
	 */
	TitledBorder titledBorder = new TitledBorder("");
	JLabel cardholderNameLabel = new JLabel();
	JLabel equipmentTypeLabel = new JLabel();
	JLabel cardNumberLabel = new JLabel();
	JLabel expiryDateLabel = new JLabel();
	JLabel insertionDateLabel = new JLabel();
	/**
	 * When null, updateLabels writes the key strings themselves into the labels.
	 */
	TranslationInterface translation;
	JLabel insertionOdometerLabel = new JLabel();
	JLabel slotLabel = new JLabel();
	JLabel withdrawalTimeLabel = new JLabel();
	JLabel withdrawalOdometerLabel = new JLabel();
	Border lineBorder = BorderFactory.createLineBorder(Color.black, 2);
	JLabel manualInputLabel = new JLabel();
	JLabel vehicleRegLabel = new JLabel();
	JLabel withdrawalTimeLabel2 = new JLabel();
	JTextField cardholderNameField = new JTextField();
	JTextField equipmentTypeField = new JTextField();
	JTextField cardNumberExtraField = new JTextField();
	JTextField expiryDateField = new JTextField();
	JTextField insertionDateField = new JTextField();
	JTextField cardNumberField = new JTextField();
	JTextField insertionOdometerField = new JTextField();
	JTextField slotField = new JTextField();
	JTextField withdrawalTimeField = new JTextField();
	JTextField withdrawalOdometerField = new JTextField();
	JTextField manualInputField = new JTextField();
	JTextField vehicleRegExtraField = new JTextField();
	JTextField prevVehicleInfoField = new JTextField();
	JTextField vehicleRegField = new JTextField();
	JLabel prevVehicleInfoLabel = new JLabel();
	GridBagLayout detailLayout = new GridBagLayout();
	// End of variables declaration

	/** Table of the records */
	JTable table;
	// Scrollpane of table
	JScrollPane scrollPane;

	/**
	 * This layout carries a single cell, detailPanel, which is added with remainder spans.
	 */
	GridBagLayout mainLayout = new GridBagLayout();

	/**
	 * empty constructor
	 */
	public JPanelActivitiesVuCardIWData() {
		// Null here selects the untranslated label texts.
		this(null);
	}

	/**
	 * Constructor
	 */
	public JPanelActivitiesVuCardIWData(TranslationInterface trans) {
		super();
		// Any setup exception is sent to the log viewer rather than thrown, so the caller may get
		// a panel with only some components added.
		try {
			translation = trans;
			// The table and scroll pane must be copied before initComponents, which puts the table
			// into the scroll pane's viewport and adds the scroll pane to the grid. With nulls
			// there it would throw and leave the panel empty.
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
				"TITLE_COMPANY_LOCKS");

		// Grid plan for detailPanel: the table in rows 0 to 4, one label/field pair per row from 5
		// to 14, a spanning heading in row 15, then vehicle registration in row 16 and
		// previous-vehicle information in row 17.
		setLayout(mainLayout);
		detailPanel.setBorder(titledBorder);
		detailPanel.setLayout(detailLayout);
		cardholderNameLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		equipmentTypeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		cardNumberLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		expiryDateLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		cardholderNameField.setFont(GlobalGuiParameters.DIALOG_FONT);
		cardholderNameField.setEditable(false);
		equipmentTypeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		equipmentTypeField.setEditable(false);
		cardNumberExtraField.setFont(GlobalGuiParameters.DIALOG_FONT);
		cardNumberExtraField.setEditable(false);
		expiryDateField.setFont(GlobalGuiParameters.DIALOG_FONT);
		expiryDateField.setEditable(false);
		insertionDateLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		insertionDateField.setFont(GlobalGuiParameters.DIALOG_FONT);
		insertionDateField.setEditable(false);
		cardNumberField.setFont(GlobalGuiParameters.DIALOG_FONT);
		cardNumberField.setEditable(false);
		insertionOdometerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		slotLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		withdrawalTimeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		withdrawalOdometerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		insertionOdometerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		insertionOdometerField.setEditable(false);
		slotField.setFont(GlobalGuiParameters.DIALOG_FONT);
		slotField.setEditable(false);
		withdrawalTimeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		withdrawalTimeField.setEditable(false);
		withdrawalOdometerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		withdrawalOdometerField.setToolTipText("");
		withdrawalOdometerField.setEditable(false);
		manualInputLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		manualInputField.setFont(GlobalGuiParameters.DIALOG_FONT);
		manualInputField.setEditable(false);
		vehicleRegLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		withdrawalTimeLabel2.setFont(GlobalGuiParameters.LABEL_FONT);
		vehicleRegExtraField.setEditable(false);
		prevVehicleInfoField.setEditable(false);
		vehicleRegField.setEditable(false);
		prevVehicleInfoLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		vehicleRegExtraField.setFont(GlobalGuiParameters.DIALOG_FONT);
		prevVehicleInfoField.setFont(GlobalGuiParameters.DIALOG_FONT);
		vehicleRegField.setFont(GlobalGuiParameters.DIALOG_FONT);
		scrollPane.getViewport().add(table);

		// Here 18 is GridBagConstraints.NORTHWEST, 17 is WEST, 1 is BOTH and 2 is HORIZONTAL. The
		// scroll pane spans three columns and five rows with both weights 1.0, so every bit of
		// spare height goes to the table.
		detailPanel.add(scrollPane, new GridBagConstraints(0, 0, 3, 5, 1.0, 1.0, 18, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(cardholderNameLabel,
				new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(equipmentTypeLabel,
				new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(cardNumberLabel,
				new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(expiryDateLabel,
				new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(insertionDateLabel,
				new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(insertionOdometerLabel,
				new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(slotLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(withdrawalTimeLabel,
				new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(withdrawalOdometerLabel,
				new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(manualInputLabel,
				new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(vehicleRegLabel,
				new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		// This label spans all three columns of row 15 with a 23-pixel top inset, which opens a
		// gap and acts as a heading before rows 16 and 17. It is added out of row order, which has
		// no effect because gridx and gridy alone set the position.
		detailPanel.add(prevVehicleInfoLabel,
				new GridBagConstraints(0, 15, 3, 1, 0.0, 0.0, 17, 1, new Insets(23, 4, 2, 4), 0, 0));
		// Labels prevVehicleInfoField in row 17 and uses the same translation key as
		// withdrawalTimeLabel.
		detailPanel.add(withdrawalTimeLabel2,
				new GridBagConstraints(0, 17, 1, 1, 0.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(cardholderNameField, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, 17, 2,
				new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(equipmentTypeField, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0, 17, 1,
				new Insets(2, 4, 2, 4), 0, 0));
		// Column weights come from the largest single-cell weightx in each column. Column 1 gets
		// 1.0 from vehicleRegField, and column 2 gets 9.5 from cardNumberExtraField, so spare
		// width splits 1:9.5 in every row. For example, 105 spare pixels give 10 to column 1 and
		// 95 to column 2, including the vehicle registration pair even though its own weights are
		// equal.
		detailPanel.add(cardNumberField, new GridBagConstraints(1, 7, 1, 1, 0.5, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0,
				0));
		detailPanel.add(cardNumberExtraField, new GridBagConstraints(2, 7, 1, 1, 9.5, 0.0, 17, 1, new Insets(2, 4, 2, 4),
				0, 0));
		detailPanel
				.add(expiryDateField, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(insertionDateField, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0, 17, 1,
				new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(insertionOdometerField, new GridBagConstraints(1, 10, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2,
				4), 0, 0));
		detailPanel.add(slotField, new GridBagConstraints(1, 11, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(withdrawalTimeField, new GridBagConstraints(1, 12, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4),
				0, 0));
		detailPanel.add(withdrawalOdometerField, new GridBagConstraints(1, 13, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2,
				4), 0, 0));
		detailPanel.add(manualInputField, new GridBagConstraints(1, 14, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0,
				0));
		detailPanel.add(vehicleRegField, new GridBagConstraints(1, 16, 1, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4), 0,
				0));
		detailPanel.add(vehicleRegExtraField, new GridBagConstraints(2, 16, 1, 1, 1.0, 0.0, 17, 1,
				new Insets(2, 4, 2, 4), 0, 0));
		detailPanel.add(prevVehicleInfoField, new GridBagConstraints(1, 17, 2, 1, 1.0, 0.0, 17, 1, new Insets(2, 4, 2, 4),
				0, 0));
		// A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so detailPanel ends
		// both its row and its column and is the main layout's only cell. Both weights of 1.0 make
		// it grow with the panel.
		add(detailPanel, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, 18, 1, new Insets(2, 4, 2, 4), 0, 0));

		// Labels are filled after the border is attached so the title reaches the displayed
		// border. Transparency is applied last, once every component exists.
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
		// With the outer panel, detailPanel and all fourteen text fields non-opaque, the
		// surrounding background shows through the whole detail area.
		detailPanel.setOpaque(false);

		// Text Fields transparent
		cardholderNameField.setOpaque(false);
		equipmentTypeField.setOpaque(false);
		cardNumberExtraField.setOpaque(false);
		expiryDateField.setOpaque(false);
		insertionDateField.setOpaque(false);
		cardNumberField.setOpaque(false);
		insertionOdometerField.setOpaque(false);
		slotField.setOpaque(false);
		withdrawalTimeField.setOpaque(false);
		withdrawalOdometerField.setOpaque(false);
		manualInputField.setOpaque(false);
		vehicleRegExtraField.setOpaque(false);
		prevVehicleInfoField.setOpaque(false);
		vehicleRegField.setOpaque(false);

		// Table transparent
		table.setOpaque(false);
		// The table has just been made non-opaque, so this white viewport background shows behind
		// it and fills the area below its last row.
		scrollPane.getViewport().setBackground(Color.WHITE);
	}

	/**
	 * Update the labels
	 */
	public void updateLabels() {
		// Each call rereads the translation and sets the border title and all thirteen labels.
		// Both branches must cover the same labels, or a label left out of one would keep its
		// previous text.
		if (translation != null) {
			titledBorder.setTitle(translation.getElementText("TITLE_CARD_WITHDRAWAL"));
			cardNumberLabel.setText(translation.getElementText("CARD_NUMBER"));
			vehicleRegLabel.setText(translation.getElementText("VEHICLE_REG_NUMBER"));
			cardholderNameLabel.setText(translation.getElementText("CARDHOLDER_NAME"));
			equipmentTypeLabel.setText(translation.getElementText("CARD_EQUIPMENT_TYPE"));
			expiryDateLabel.setText(translation.getElementText("CARD_EXPIRY_DATE"));
			insertionDateLabel.setText(translation.getElementText("CARD_INSERTION_DATE"));
			insertionOdometerLabel.setText(translation.getElementText("ODOMETER_AT_INSERTION"));
			slotLabel.setText(translation.getElementText("CARD_SLOT"));
			withdrawalTimeLabel.setText(translation.getElementText("CARD_WITHDRAWAL_TIME"));
			withdrawalOdometerLabel.setText(translation.getElementText("ODOMETER_AT_WITHDRAWAL"));
			manualInputLabel.setText(translation.getElementText("MANUAL_INPUT"));
			withdrawalTimeLabel2.setText(translation.getElementText("CARD_WITHDRAWAL_TIME"));
			prevVehicleInfoLabel.setText(translation.getElementText("PREV_VEHICLE_INFO"));
		} else {
			// Without a translation the keys are shown as they are; for example, cardNumberLabel
			// reads CARD_NUMBER.
			titledBorder.setTitle("TITLE_TIME_ADJUSTMENTS");
			cardNumberLabel.setText("CARD_NUMBER");
			vehicleRegLabel.setText("VEHICLE_REG_NUMBER");
			cardholderNameLabel.setText("CARDHOLDER_NAME");
			equipmentTypeLabel.setText("CARD_EQUIPMENT_TYPE");
			expiryDateLabel.setText("CARD_EXPIRY_DATE");
			insertionDateLabel.setText("CARD_INSERTION_DATE");
			insertionOdometerLabel.setText("ODOMETER_AT_INSERTION");
			slotLabel.setText("CARD_SLOT");
			withdrawalTimeLabel.setText("CARD_WITHDRAWAL_TIME");
			withdrawalOdometerLabel.setText("ODOMETER_AT_WITHDRAWAL");
			manualInputLabel.setText("MANUAL_INPUT");
			withdrawalTimeLabel2.setText("CARD_WITHDRAWAL_TIME");
			prevVehicleInfoLabel.setText("PREV_VEHICLE_INFO");
		}
	}

	/**
	 * @param cardholderName
	 *            The cardholderName to set.
	 */
	public void setCardholderName(String cardholderName) {
		// Every setter here delegates to the inherited setTextField. Because the fields are not
		// editable by the user, these calls are how the current record's values are displayed.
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
	 * @param cardNumberExtra
	 *            The cardNumberExtra to set.
	 */
	public void setCardNumberExtra(String cardNumberExtra) {
		setTextField(cardNumberExtraField, cardNumberExtra);
	}

	/**
	 * @param expiryDate
	 *            The expiryDate to set.
	 */
	public void setExpiryDate(String expiryDate) {
		setTextField(expiryDateField, expiryDate);
	}

	/**
	 * @param insertionDate
	 *            The insertionDate to set.
	 */
	public void setInsertionDate(String insertionDate) {
		setTextField(insertionDateField, insertionDate);
	}

	/**
	 * @param cardNumber
	 *            The cardNumber to set.
	 */
	public void setCardNumber(String cardNumber) {
		setTextField(cardNumberField, cardNumber);
	}

	/**
	 * @param insertionOdometer
	 *            The insertionOdometer to set.
	 */
	public void setInsertionOdometer(String insertionOdometer) {
		setTextField(insertionOdometerField, insertionOdometer);
	}

	/**
	 * @param slot
	 *            The slot to set.
	 */
	public void setSlot(String slot) {
		setTextField(slotField, slot);
	}

	/**
	 * @param withdrawalTime
	 *            The withdrawalTime to set.
	 */
	public void setWithdrawalTime(String withdrawalTime) {
		setTextField(withdrawalTimeField, withdrawalTime);
	}

	/**
	 * @param withdrawalOdometer
	 *            The withdrawalOdometer to set.
	 */
	public void setWithdrawalOdometer(String withdrawalOdometer) {
		setTextField(withdrawalOdometerField, withdrawalOdometer);
	}

	/**
	 * @param manualInput
	 *            The manualInput to set.
	 */
	public void setManualInput(String manualInput) {
		setTextField(manualInputField, manualInput);
	}

	/**
	 * @param vehicleRegExtra
	 *            The vehicleRegExtra to set.
	 */
	public void setVehicleRegExtra(String vehicleRegExtra) {
		setTextField(vehicleRegExtraField, vehicleRegExtra);
	}

	/**
	 * @param prevVehicleInfo
	 *            The prevVehicleInfo to set.
	 */
	public void setPrevVehicleInfo(String prevVehicleInfo) {
		setTextField(prevVehicleInfoField, prevVehicleInfo);
	}

	/**
	 * @param vehicleReg
	 *            The vehicleReg to set.
	 */
	public void setVehicleReg(String vehicleReg) {
		setTextField(vehicleRegField, vehicleReg);
	}

	/**
	 * Set the withdrawal dates (currently without effect)
	 * 
	 * @param withdrawalValues
	 *            the withdrawal dates
	 */
	public void setWithdrawalDates(Object[] withdrawalValues) {
		for (int i = 0; i < withdrawalValues.length; i++) {
		}
	}

	/**
	 * Select a withdrawal date by index (currently without effect)
	 * 
	 * @param index
	 *            the index to select
	 */
	public void setSelectedIndex(int index) {
	}

	public void addActionListener(ActionListener listener) {
	}

	public void removeActionListener(ActionListener listener) {
	}

}
