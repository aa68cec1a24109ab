package de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.administration;

import de.garnetec.keytool.gui.helper.ConfigDataProvider;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The file viewer's options: export folder and separator, print logo and banner page, grouping by
 * card number, the two speed limits of the speed graph and the reminder periods (days).
 */
public class JPanelConfig extends JPanel implements OptionPaneIf {
	private static final long serialVersionUID = 1L;
	private final Translation translation;
	private final JTextField exportPath = new JTextField(30);
	private final JTextField sepSign = new JTextField(3);
	private final JTextField logoPath = new JTextField(30);
	private final JCheckBox printBanner = new JCheckBox();
	private final JCheckBox groupByCard = new JCheckBox();
	private final JTextField v1 = new JTextField(4);
	private final JTextField v2 = new JTextField(4);
	private final JTextField reminderVehicle = new JTextField(4);
	private final JTextField reminderCard = new JTextField(4);
	private Properties properties = new Properties();

	public JPanelConfig(Translation translation) {
		super(new GridBagLayout());
		this.translation = translation;
		String[] keys = { "TISCOMPACT_OPTION_EXPORT_PATH", "TISCOMPACT_OPTION_LOGO_PATH", "TISCOMPACT_OPTION_EXPORT_SEPSIGN",
				"TISCOMPACT_OPTION_PRINT_BANNER", "TISCOMPACT_OPTION_SPEED_V1", "TISCOMPACT_OPTION_SPEED_V2",
				"REMINDER_VEHICLE_REMINDER_PERIOD", "REMINDER_CARD_REMINDER_PERIOD", "TISCOMPACT_II_OPTION_CARD_NUMBERING" };
		java.awt.Component[] fields = { exportPath, logoPath, sepSign, printBanner, v1, v2, reminderVehicle, reminderCard, groupByCard };
		// The two folders take a row each, the other options two to a row, so that the page keeps every
		// field at its size in the options dialog.
		for (int i = 0; i < keys.length; i++) {
			int row = i < 2 ? i : 2 + (i - 2) / 2;
			int column = i < 2 ? 0 : (i - 2) % 2 * 2;
			fields[i].setMinimumSize(fields[i].getPreferredSize());
			add(new JLabel(translation.getString(keys[i])), new GridBagConstraints(column, row, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
			add(fields[i], new GridBagConstraints(column + 1, row, i < 2 ? 3 : 1, 1, 1, 0, GridBagConstraints.WEST,
					i < 2 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		}
		setProperties(properties);
	}

	public JPanel returnPanel() {
		return this;
	}

	public int getModuleId() {
		return 17;
	}

	public int getSubModuleId() {
		return 4;
	}

	/** The given properties with the shown options written into them. */
	public Properties getProperties() {
		properties.put("tiscompact.export.path", exportPath.getText().trim());
		properties.put("tiscompact.export.sepsign", sepSign.getText().length() > 0 ? sepSign.getText() : ";");
		properties.put("tiscompact.logo.path", logoPath.getText().trim());
		properties.put("tiscompact.print.banner", Boolean.toString(printBanner.isSelected()));
		properties.put("tiscompact.group.card.number", Boolean.toString(groupByCard.isSelected()));
		properties.put("tiscompact.common.speed.v1", number(v1, "50"));
		properties.put("tiscompact.common.speed.v2", number(v2, "90"));
		properties.put("tiscompact.reminder.vehicle", number(reminderVehicle, "90"));
		properties.put("tiscompact.reminder.card", number(reminderCard, "21"));
		return properties;
	}

	/** The field's number, or the default when it holds none. */
	private static String number(JTextField field, String defaultValue) {
		try {
			return Integer.toString(Integer.parseInt(field.getText().trim()));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
		ConfigDataProvider config = new ConfigDataProvider();
		config.setProperties(properties);
		exportPath.setText(config.getExportPath());
		sepSign.setText(config.getDelimitter());
		logoPath.setText(config.getLogoPath());
		printBanner.setSelected(config.hasToPrintBannerPage());
		groupByCard.setSelected(config.hasTobeGroupedByCardNumber());
		v1.setText(config.getV1());
		v2.setText(config.getV2());
		reminderVehicle.setText(config.getReminderVehicle());
		reminderCard.setText(config.getReminderCard());
	}

	public String toString() {
		return translation.getString("TISCOMPACT_II_MODULENAME");
	}
}
