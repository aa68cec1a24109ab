/*
 * Swing option panel with one processing-person field and five address-line fields, filled from a
 * ConfigDataProvider and handed back as Properties. Construction creates the provider, builds the
 * layout and then loads the field values, in that order, because loadValues reads from the
 * provider. The layout also applies translated captions when a Translation is given. setProperties
 * swaps in an external Properties object, pushes it into the provider and reloads the fields.
 * getProperties writes the current field texts back into that same object under six fixed breach.*
 * keys.
 */
package de.garnetec.keytool.modules.breach.checking.australia;

import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Die <code>JPanelOptionBreachAu</code>-Klasse stellt ein
 * Optionen-Panel zur Verfügung, um Optionen vor dem Prüfen einzugeben
 * 
 * 
 * */
public class JPanelOptionBreachAu extends JPanel implements ActionListener,
		OptionPaneIf {

	/**
	 * May be null through the no-argument constructor; then the labels stay empty and the border
	 * keeps the raw key as its title.
	 */
	Translation translation;

	TitledBorder border;

	ConfigDataProvider configDataProvider;

	JLabel personLabel = new JLabel();

	JLabel addressLine1Label = new JLabel();

	JLabel addressLine2Label = new JLabel();

	JLabel addressLine3Label = new JLabel();

	JLabel addressLine4Label = new JLabel();

	JLabel addressLine5Label = new JLabel();

	JTextField personField = new JTextField("");

	JTextField addressLine1Field = new JTextField("");

	JTextField addressLine2Field = new JTextField("");

	JTextField addressLine3Field = new JTextField("");

	JTextField addressLine4Field = new JTextField("");

	JTextField addressLine5Field = new JTextField("");

	/**
	 * Starts empty and is replaced by setProperties; getProperties writes into whichever instance
	 * is held here.
	 */
	Properties properties = new Properties();

	public JPanelOptionBreachAu() {
		this(null);
	}

	/**
	 * Layout, applyTranslations and toString all read translation, so a given translation is
	 * dereferenced during construction.
	 */
	public JPanelOptionBreachAu(Translation translation) {
		this.translation = translation;
		initialize();
	}

	private void initialize() {
		// The provider has to exist before loadValues reads from it.
		configDataProvider = new ConfigDataProvider();
		layoutComponents();
		loadValues();
	}

	/**
	 * Copies six provider values into the text fields; called once on construction and again after
	 * every setProperties.
	 */
	private void loadValues() {
		personField.setText(configDataProvider.a());
		addressLine1Field.setText(configDataProvider.byte_());
		addressLine2Field.setText(configDataProvider.case_());
		addressLine3Field.setText(configDataProvider.for_());
		addressLine4Field.setText(configDataProvider.int_());
		addressLine5Field.setText(configDataProvider.try_());
	}

	private void layoutComponents() {
		// The key only serves as the initial title. applyTranslations replaces it with the
		// translated text when a translation is set.
		border = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
				new Color(165, 163, 151)), "BREACH_OPTION_TITLE");

		/*
		 * Das Panel wird so positioniert, dass es in der Mitte der Breite beim
		 * Start des Programms liegt. Die Werte 600 für die Breite und 500 für
		 * die Höhe werden dann abgezogen.
		 */
		int startX = (Toolkit.getDefaultToolkit().getScreenSize().width - 600) / 2;
		// On a 1280x1024 screen this gives (1280 - 600) / 2 = 340 and (1024 - 500) / 2 = 262; a
		// screen smaller than 600x500 yields negative coordinates.
		int startY = (Toolkit.getDefaultToolkit().getScreenSize().height - 500) / 2;

		this.setLocation(startX, startY);

		this.setLayout(new GridBagLayout());
		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout(new GridBagLayout());
		jPanel1.setBorder(border);

		// GridBagLayout gives each column the largest weightx among its cells, so the 0.2 and 0.8
		// on this first row split extra width 1:4 between the label and field columns for all six
		// rows, even though the later rows use 0.0.
		jPanel1.add(personLabel, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 2, 4), 0, 0));

		jPanel1.add(personField, new GridBagConstraints(1, 0, 1, 1, 0.8, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,
						4, 2, 4), 0, 0));

		jPanel1.add(addressLine1Label, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		jPanel1.add(addressLine1Field, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		jPanel1.add(addressLine2Label, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		jPanel1.add(addressLine2Field, new GridBagConstraints(1, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		jPanel1.add(addressLine3Label, new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		jPanel1.add(addressLine3Field, new GridBagConstraints(1, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		jPanel1.add(addressLine4Label, new GridBagConstraints(0, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		jPanel1.add(addressLine4Field, new GridBagConstraints(1, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		jPanel1.add(addressLine5Label, new GridBagConstraints(0, 5, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		jPanel1.add(addressLine5Field, new GridBagConstraints(1, 5, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));

		// The bordered inner panel spans both columns with weightx 1.0, so it takes all extra
		// width and stretches horizontally.
		this.add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,
						4, 2, 4), 0, 0));
		// Runs last so the border and labels already exist when their texts are set.
		applyTranslations();

	}

	private void applyTranslations() {
		// Without a translation, every caption is left as it is.
		if (translation == null) {
			return;
		}
		border.setTitle(translation.getString("BREACH_OPTION_TITLE"));
		personLabel.setText(translation.getString("CONFIG_BREACH_PROCESS_PERSON"));
		addressLine1Label.setText(translation.getString("CONFIG_BREACH_ADDRESS_LINE_1"));
		addressLine2Label.setText(translation.getString("CONFIG_BREACH_ADDRESS_LINE_2"));
		addressLine3Label.setText(translation.getString("CONFIG_BREACH_ADDRESS_LINE_3"));
		addressLine4Label.setText(translation.getString("CONFIG_BREACH_ADDRESS_LINE_4"));
		addressLine5Label.setText(translation.getString("CONFIG_BREACH_ADDRESS_LINE_5"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#returnPanel()
	 */
	public JPanel returnPanel() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#getModuleId()
	 */
	public int getModuleId() {
		// Returns the same module and sub-module numbers as JPanelOptionBreachEU.
		return 17;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#getProperties()
	 */
	public Properties getProperties() {
		// Each call overwrites only these six keys with the current field texts. The object may be
		// the one passed to setProperties, so the caller's instance is changed in place.
		properties.put("breach.processing.person",
				personField.getText());
		properties.put("breach.address.line.1",
				addressLine1Field.getText());
		properties.put("breach.address.line.2",
				addressLine2Field.getText());
		properties.put("breach.address.line.3",
				addressLine3Field.getText());
		properties.put("breach.address.line.4",
				addressLine4Field.getText());
		properties.put("breach.address.line.5",
				addressLine5Field.getText());

		return properties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#getSubModuleId()
	 */
	public int getSubModuleId() {
		return 4;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#getName()
	 */
	public String getName() {
		// Returns the translated module name from toString, not a name set through setName.
		return this.toString();
	}

	public void setArchive(boolean isArchive) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#setProperties(java.util.Properties)
	 */
	public void setProperties(Properties properties) {
		// The provider is updated before loadValues, so the fields show the new values instead of
		// the previous ones.
		this.properties = properties;
		configDataProvider.a(this.properties);
		loadValues();
	}

	public String toString() {
		// Looks the name up on every call, so the result follows the current translation.
		return translation.getString("BREACH_MODULENAME");
	}

}
