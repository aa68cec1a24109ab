/*
 * Builds a read-only Swing panel that shows calibration records: a table at the top inside a
 * titled frame and, when detailed display is on, a grid of labelled text fields below it. The
 * constructors store an optional translation source and the detail flag, take over the table and
 * scroll pane from the parent panel, then call initComponents. That method styles the fields, lays
 * out the grid, fills label texts through refreshLabels and turns off opacity through
 * makeTransparent. After construction, callers fill the fields through the public setters, each of
 * which hands its value to the inherited setTextField, and they may call refreshLabels again to
 * re-read the label texts.
 */
package de.garnetec.keytool.modules.calibration.panes.caldata;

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
 * Diese Klasse erzeugt das JPanel zur Anzeige der Kalibrierungsdaten
 */
public class JPanelCalibrationData extends AbstractTablePanel {

	private static final long serialVersionUID = 104132059735170259L;
	/**
	 * Inner panel that carries the titled border and holds the table and all detail rows; it is
	 * the only child added to this panel.
	 */
	JPanel dataPanel = new JPanel();
	/**
	 * Replaced in initComponents before it is put on dataPanel. refreshLabels changes the title on
	 * this same instance, so the field must keep pointing at the border that dataPanel actually
	 * uses.
	 */
	TitledBorder border = new TitledBorder("");
	GridBagLayout gridLayout = new GridBagLayout();
	JLabel vehicleRegLabel = new JLabel();
	/**
	 * Source of label texts; it may stay null, in which case refreshLabels shows the lookup keys
	 * themselves as texts.
	 */
	TranslationInterface translation = null;
	JLabel wAndKLabel = new JLabel();
	JLabel vinLabel = new JLabel();
	JLabel lLabel = new JLabel();
	JLabel tyreSizeLabel = new JLabel();
	JLabel authorisedSpeedLabel = new JLabel();
	JLabel oldOdometerLabel = new JLabel();
	JLabel newOdometerLabel = new JLabel();
	JLabel oldTimeLabel = new JLabel();
	JLabel newTimeLabel = new JLabel();
	JLabel nextCalibrationDateLabel = new JLabel();
	JLabel purposeLabel = new JLabel();
	JTextField purposeField = new JTextField();
	JTextField vehicleRegNumberField = new JTextField();
	JTextField vehicleRegPartField = new JTextField();
	JTextField vinField = new JTextField();
	JTextField nextCalibrationDateField = new JTextField();
	JTextField oldOdometerField = new JTextField();
	JTextField authorisedSpeedField = new JTextField();
	JTextField tyreSizeField = new JTextField();
	JTextField lField = new JTextField();
	JTextField wAndKField = new JTextField();
	JTextField wAndKExtraField = new JTextField();
	JTextField newTimeField = new JTextField();
	JTextField oldTimeField = new JTextField();
	JTextField newOdometerField = new JTextField();
	/**
	 * The outer layout has a single cell holding dataPanel, so dataPanel fills this panel; the
	 * inner layout arranges the table in row 0 and the detail rows 1 to 15.
	 */
	GridBagLayout gridLayoutOuter = new GridBagLayout();
	GridBagLayout gridLayoutInner = new GridBagLayout();
	/**
	 * Both point at the table and scroll pane created by the parent class. The constructor assigns
	 * them before initComponents, which adds the table to the scroll pane's viewport.
	 */
	JTable table;
	JScrollPane scrollPane;
	JLabel vuSerialLabel = new JLabel();
	JTextField vuSerialField = new JTextField();
	JTextField vuSerialSuffixField = new JTextField();
	JLabel sensorSerialLabel = new JLabel();
	JLabel sensorManufacturerLabel = new JLabel();
	JTextField sensorSerialField = new JTextField();
	JTextField sensorManufacturerField = new JTextField();
	JTextField sensorSerialSuffixField = new JTextField();
	
	/**
	 * This default is never seen by the layout code, because every constructor path goes through
	 * the three-argument constructor, which overwrites it before initComponents runs.
	 */
	boolean displayDetailedData = true;

	/**
	 * Builds the panel with no translation source, so labels show their raw keys, and with the
	 * detail rows shown.
	 */
	public JPanelCalibrationData() {
		this(null, true);
	}

	/**
	 * Same as the three-argument constructor, with the detail rows shown.
	 */
	public JPanelCalibrationData(TranslationInterface translationInterface) {
		this(translationInterface, true);
	}

	public JPanelCalibrationData(TranslationInterface translationInterface, boolean displayDetailedData) {
		// The field assignments come first because initComponents reads translation,
		// displayDetailedData, table and scrollPane. Any exception from that setup is sent to the
		// log viewer instead of being thrown, so the caller still gets a panel object, which may
		// be only partly laid out.
		try {
			this.translation = translationInterface;
			this.displayDetailedData = displayDetailedData;
			table = super.jTable1;
			scrollPane = super.jScrollPane1;
			initComponents();
		} catch (Exception ex) {
			GlobalData.getInstance().showInLogViewer(ex);
		}
	}

	/**
	 * Diese Methode initialisiert die Komponenten
	 * 
	 */
	private void initComponents() throws Exception {
		// The key string is only a first title; refreshLabels, called at the end of this method,
		// replaces it with the translated text or with the same key.
		this.border = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
				"TITLE_CALIBRATION_RECORDS");
		this.setLayout(gridLayoutOuter);

		dataPanel.setBorder(border);
		dataPanel.setLayout(gridLayoutInner);

		// Labels get the label font and fields the dialog font; most fields are also made
		// non-editable, since their content comes from the setters.
		vehicleRegLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		purposeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		purposeField.setEditable(false);
		vehicleRegNumberField.setFont(GlobalGuiParameters.DIALOG_FONT);
		vehicleRegNumberField.setDoubleBuffered(true);
		vehicleRegNumberField.setEditable(false);
		vehicleRegPartField.setFont(GlobalGuiParameters.DIALOG_FONT);
		vehicleRegPartField.setEditable(false);
		wAndKLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		vinField.setFont(GlobalGuiParameters.DIALOG_FONT);
		vinField.setEditable(false);
		vinLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		lLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		tyreSizeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		authorisedSpeedLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		oldOdometerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		newOdometerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		
		vuSerialSuffixField.setEditable(false);
		vuSerialField.setEditable(false);
		vuSerialSuffixField.setFont(GlobalGuiParameters.DIALOG_FONT);
		vuSerialField.setFont(GlobalGuiParameters.DIALOG_FONT);
		
		sensorSerialField.setFont(GlobalGuiParameters.DIALOG_FONT);
		sensorManufacturerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		sensorSerialSuffixField.setFont(GlobalGuiParameters.DIALOG_FONT);
		sensorSerialLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		sensorManufacturerLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		vuSerialLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		
		oldTimeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		newTimeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		nextCalibrationDateLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		purposeLabel.setFont(GlobalGuiParameters.LABEL_FONT);
		nextCalibrationDateField.setFont(GlobalGuiParameters.DIALOG_FONT);
		nextCalibrationDateField.setEditable(false);
		oldOdometerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		oldOdometerField.setEditable(false);
		authorisedSpeedField.setFont(GlobalGuiParameters.DIALOG_FONT);
		authorisedSpeedField.setEditable(false);
		tyreSizeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		tyreSizeField.setEditable(false);
		lField.setFont(GlobalGuiParameters.DIALOG_FONT);
		lField.setEditable(false);
		wAndKField.setFont(GlobalGuiParameters.DIALOG_FONT);
		wAndKField.setEditable(false);
		wAndKExtraField.setFont(GlobalGuiParameters.DIALOG_FONT);
		wAndKExtraField.setEditable(false);
		newTimeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		newTimeField.setEditable(false);
		oldTimeField.setFont(GlobalGuiParameters.DIALOG_FONT);
		oldTimeField.setEditable(false);
		newOdometerField.setFont(GlobalGuiParameters.DIALOG_FONT);
		newOdometerField.setEditable(false);

		// Puts the table into the viewport as the scrolled view; the scroll pane, not the table,
		// is what goes into the grid.
		scrollPane.getViewport().add(table);
		// Weights of 1.0 in both directions let dataPanel take all the space this panel receives.
		this.add(dataPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(2, 4, 2, 4), 0, 0));
		// Row 0 spans all four grid columns and is the only row in dataPanel with vertical weight,
		// so extra height goes to the table while the detail rows keep their preferred height.
		dataPanel.add(scrollPane,
				new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(2, 4, 2, 4), 0, 0));
		// Without detail data, only the table is added. The labels and fields are still styled and
		// the setters still write into them, but they never appear on screen.
		if (displayDetailedData) {
			// Rows are added out of order but placed by their gridy: 1 next calibration date, 2
			// VIN, 3 registration, 4 purpose, 5 W and K, 6 L, 7 tyre size, 8 authorised speed, 9
			// and 10 old and new odometer, 11 and 12 old and new time, 13 VU serial, 14 sensor
			// serial, 15 sensor manufacturer. Column 0 holds the label and columns 1 to 3 the
			// values.
			dataPanel.add(purposeLabel,
					new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(vehicleRegLabel,
					new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(purposeField,
					new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			// The registration row shares columns 1 to 3 between two fields: vehicleRegPartField
			// sits in column 1 with weight 0.5, and the number field spans columns 2 and 3 with
			// weight 1.0.
			dataPanel.add(vehicleRegNumberField,
					new GridBagConstraints(2, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(nextCalibrationDateField,
					new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(nextCalibrationDateLabel,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 4, 2), 0, 0));
			dataPanel.add(vinLabel,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(vehicleRegPartField,
					new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(vinField,
					new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(wAndKField,
					new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			// The W and K row splits its value columns as well: the main field spans columns 1 and
			// 2, and the extra field takes column 3.
			dataPanel.add(wAndKExtraField,
					new GridBagConstraints(3, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(wAndKLabel,
					new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(lField,
					new GridBagConstraints(1, 6, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(lLabel,
					new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(tyreSizeField,
					new GridBagConstraints(1, 7, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(tyreSizeLabel,
					new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(authorisedSpeedField,
					new GridBagConstraints(1, 8, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(authorisedSpeedLabel,
					new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(oldOdometerField,
					new GridBagConstraints(1, 9, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(oldOdometerLabel,
					new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(newOdometerLabel,
					new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(newOdometerField,
					new GridBagConstraints(1, 10, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(oldTimeField,
					new GridBagConstraints(1, 11, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(newTimeField,
					new GridBagConstraints(1, 12, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(oldTimeLabel,
					new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(newTimeLabel,
					new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(vuSerialLabel,
					new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			// In the VU serial row, the serial number sits in column 1 and its suffix spans
			// columns 2 and 3. Row 14 splits the sensor serial the same way, while the sensor
			// manufacturer in row 15 spans all three value columns.
			dataPanel.add(vuSerialField,
					new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(vuSerialSuffixField,
					new GridBagConstraints(2, 13, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(sensorSerialLabel,
					new GridBagConstraints(0, 14, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(sensorManufacturerLabel,
					new GridBagConstraints(0, 15, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(sensorSerialField,
					new GridBagConstraints(1, 14, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(sensorSerialSuffixField,
					new GridBagConstraints(2, 14, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));
			dataPanel.add(sensorManufacturerField,
					new GridBagConstraints(1, 15, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(2, 4, 2, 4), 0, 0));

		}
		// Texts are set after the layout. refreshLabels only touches label texts and the border
		// title, so it does not depend on displayDetailedData.
		refreshLabels();
		makeTransparent();
	}

	/**
	 * Turns off opacity so that whatever the containing component paints shows through this panel,
	 * dataPanel, the table and the listed fields.
	 */
	private void makeTransparent() {
		super.setOpaque(false);
		dataPanel.setOpaque(false);
		purposeField.setOpaque(false);
		vehicleRegNumberField.setOpaque(false);
		vehicleRegPartField.setOpaque(false);
		vinField.setOpaque(false);
		nextCalibrationDateField.setOpaque(false);
		oldOdometerField.setOpaque(false);
		authorisedSpeedField.setOpaque(false);
		tyreSizeField.setOpaque(false);
		lField.setOpaque(false);
		wAndKField.setOpaque(false);
		wAndKExtraField.setOpaque(false);
		newTimeField.setOpaque(false);
		oldTimeField.setOpaque(false);
		newOdometerField.setOpaque(false);
		table.setOpaque(false);
		// Because the table itself is no longer opaque, the viewport behind it is painted white so
		// that the table area does not take on the background behind the panel.
		scrollPane.getViewport().setBackground(Color.WHITE);
		vuSerialField.setOpaque(false);
		vuSerialSuffixField.setOpaque(false);
		sensorSerialField.setOpaque(false);
		
	}

	/**
	 * Public so it can run again after construction, for example after the translation source
	 * switches language; each label gets the text looked up by its key.
	 */
	public void refreshLabels() {
		if (this.translation != null) {
			// The title is changed on the same TitledBorder instance that dataPanel holds, which
			// is why initComponents must assign border before calling dataPanel.setBorder.
			border.setTitle(translation.getElementText("TITLE_CALIBRATION_RECORDS"));
			vinLabel.setText(translation.getElementText("VEHICLE_IDENT_NUMBER"));
			vehicleRegLabel.setText(translation.getElementText("VEHICLE_REG_NUMBER"));
			wAndKLabel.setText(translation.getElementText("W_AND_K"));
			lLabel.setText(translation.getElementText("L"));
			tyreSizeLabel.setText(translation.getElementText("TYRE_SIZE"));
			authorisedSpeedLabel.setText(translation.getElementText("AUTHORISED_SPEED"));
			oldOdometerLabel.setText(translation.getElementText("OLD_ODOMETER_VALUE"));
			newOdometerLabel.setText(translation.getElementText("NEW_ODOMETER_VALUE"));
			oldTimeLabel.setText(translation.getElementText("OLD_TIME_VALUE"));
			newTimeLabel.setText(translation.getElementText("NEW_TIME_VALUE"));
			nextCalibrationDateLabel.setText(translation.getElementText("NEXT_CALIBRATION_DATE"));
			purposeLabel.setText(translation.getElementText("CALIBRATION_PURPOSE"));
			vuSerialLabel.setText(translation.getElementText("VU_PART_SERIAL_NUMBER"));
			sensorSerialLabel.setText(translation.getElementText("SENSOR_SERIAL_NUMBER"));
			sensorManufacturerLabel.setText(translation.getElementText("SENSOR_SERIAL_MANUFACTURER"));
		} else {
			// Without a translation source, each label shows its lookup key; for example, the VIN
			// label reads VEHICLE_IDENT_NUMBER.
			border.setTitle("TITLE_CALIBRATION_RECORDS");
			vinLabel.setText("VEHICLE_IDENT_NUMBER");
			vehicleRegLabel.setText("VEHICLE_REG_NUMBER");
			wAndKLabel.setText("W_AND_K");
			lLabel.setText("L");
			tyreSizeLabel.setText("TYRE_SIZE");
			authorisedSpeedLabel.setText("AUTHORISED_SPEED");
			oldOdometerLabel.setText("OLD_ODOMETER_VALUE");
			newOdometerLabel.setText("NEW_ODOMETER_VALUE");
			oldTimeLabel.setText("OLD_TIME_VALUE");
			newTimeLabel.setText("NEW_TIME_VALUE");
			nextCalibrationDateLabel.setText("NEXT_CALIBRATION_DATE");
			purposeLabel.setText("CALIBRATION_PURPOSE");
			vuSerialLabel.setText("VU_PART_SERIAL_NUMBER");
		}
	}

	/*
	 * Ab hier befinden sich die Setter-Methoden für die Kalibrierungsdaten
	 */

	public void setPurpose(String purpose) {
		// Each setter from here on writes one value into one text field through the inherited
		// setTextField; none of them checks or converts the string here.
		setTextField(purposeField, purpose);
	}
	
	public void setVehicleRegNumber(String regNumber) {
		setTextField(vehicleRegNumberField, regNumber);
	}

	public void setVehicleRegPart(String regPart) {
		// The registration is split over two fields; this one fills the narrow column-1 field to
		// the left of the registration number.
		setTextField(vehicleRegPartField, regPart);
	}
	
	public void setVin(String vin) {
		setTextField(vinField, vin);
	}

	public void setNextCalibrationDate(String nextCalibrationDate) {
		setTextField(nextCalibrationDateField, nextCalibrationDate);
	}

	public void setOldOdometer(String oldOdometerValue) {
		setTextField(oldOdometerField, oldOdometerValue);		
	}

	public void setAuthorisedSpeed(String authorisedSpeed) {
		setTextField(authorisedSpeedField, authorisedSpeed);		
	}

	public void setTyreSize(String tyreSize) {
		setTextField(tyreSizeField, tyreSize);		
	}
	
	public void setL(String lValue) {
		setTextField(lField, lValue);		
	}

	public void setWAndK(String wAndKValue) {
		setTextField(wAndKField, wAndKValue);		
	}

	public void setWAndKExtra(String wAndKExtra) {
		// Fills column 3 of the W and K row, next to the field filled by setWAndK.
		setTextField(wAndKExtraField, wAndKExtra);		
	}

	public void setNewTime(String newTime) {
		setTextField(newTimeField, newTime);		
	}
	
	public void setOldTime(String oldTime) {
		setTextField(oldTimeField, oldTime);		
	}

	public void setNewOdometer(String newOdometer) {
		// Writing a field works whether or not the detail rows were added; with
		// displayDetailedData false, the value is stored in the field but not visible.
		setTextField(newOdometerField, newOdometer);		
	}
	
	public void setVuSerialSuffix(String vuSerialSuffix) {
		// Fills the suffix field to the right of the VU serial field in row 13.
		setTextField(vuSerialSuffixField, vuSerialSuffix);		
	}
	
	public void setVuSerial(String vuSerial) {
		setTextField(vuSerialField, vuSerial);		
	}
	
	public void setSensorSerial(String sensorSerial) {
		setTextField(sensorSerialField, sensorSerial);		
	}
	
	public void setSensorManufacturer(String sensorManufacturer) {
		setTextField(sensorManufacturerField, sensorManufacturer);		
	}
	
	public void setSensorSerialSuffix(String sensorSerialSuffix) {
		// Fills the suffix field to the right of the sensor serial field in row 14.
		setTextField(sensorSerialSuffixField, sensorSerialSuffix);		
	}

}
