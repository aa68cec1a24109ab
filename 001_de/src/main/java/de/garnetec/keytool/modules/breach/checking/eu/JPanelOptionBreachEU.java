/*
 * Swing option panel with two check boxes, captioned by the CONFIG_BREACH_PRINT_EUVO561 and
 * CONFIG_BREACH_CHECK28DAYS keys, whose states are read through a ConfigDataProvider and written
 * back as Properties. Construction creates the provider, lays out the labelled boxes and then sets
 * their state from the provider. setProperties passes a new Properties object to the provider and
 * refreshes the boxes. getProperties stores the current box states as the strings true or false
 * under two breach.* keys in that same object.
 */
package de.garnetec.keytool.modules.breach.checking.eu;

import de.garnetec.keytool.gui.helper.ConfigDataProvider;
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Die <code>JPanelOptionBreachEU</code>-Klasse stellt ein
 * Optionen-Panel zur Verfügung, um Optionen vor dem Prüfen einzugeben
 * 
 *  
 * */
public class JPanelOptionBreachEU extends JPanel implements ActionListener,
		OptionPaneIf {

	/**
	 * May be null through the no-argument constructor; then the labels stay empty and the border
	 * title stays the raw key.
	 */
	Translation translation;

	TitledBorder border;

	ConfigDataProvider configDataProvider;

	JCheckBox printVo561CheckBox = new JCheckBox();
	
	JCheckBox check28DaysCheckBox = new JCheckBox();

	JLabel printVo561Label = new JLabel();

	JLabel check28DaysLabel = new JLabel();

	/**
	 * Starts empty and is replaced by setProperties; getProperties writes into whichever instance
	 * is held here.
	 */
	Properties properties = new Properties();

	public JPanelOptionBreachEU() {
		this(null);
	}

	public JPanelOptionBreachEU(Translation translation) {
		this.translation = translation;
		initialize();
	}

	private void initialize() {
		configDataProvider = new ConfigDataProvider();
		layoutComponents();
		loadValues();
	}

	/**
	 * Box states come only from the provider, so after construction they change only through
	 * setProperties.
	 */
	private void loadValues() {
		printVo561CheckBox.setSelected(configDataProvider.hasToPrintEUVO561());
		check28DaysCheckBox.setSelected(configDataProvider.hasToCheck28Days());
	}

	private void layoutComponents() {
		border = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
				new Color(165, 163, 151)), "BREACH_OPTION_TITLE");

		/*
		 * Das Panel wird so positioniert, dass es in der Mitte der Breite beim
		 * Start des Programms liegt. Die Werte 600 für die Breite und 100 für
		 * die Höhe werden dann abgezogen.
		 */
		int startX = (Toolkit.getDefaultToolkit().getScreenSize().width - 600) / 2;
		// On a 1280x1024 screen this gives (1280 - 600) / 2 = 340 and (1024 - 100) / 2 = 462.
		int startY = (Toolkit.getDefaultToolkit().getScreenSize().height - 100) / 2;

		this.setLocation(startX, startY);

		this.setLayout(new GridBagLayout());
		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout(new GridBagLayout());
		jPanel1.setBorder(border);
		
		// Label texts are set here, before the labels are added, while the border title is set
		// later in applyTranslations; both steps are skipped without a translation.
		if (translation != null) {
			this.printVo561Label.setText(translation.getString("CONFIG_BREACH_PRINT_EUVO561"));
			this.check28DaysLabel.setText(translation.getString("CONFIG_BREACH_CHECK28DAYS"));
		}

		// All four cells use weightx 0.2, so GridBagLayout splits extra width equally between the
		// label column and the check-box column.
		jPanel1.add(printVo561Label, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 2, 4), 0, 0));
		jPanel1.add(printVo561CheckBox, new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 2, 4), 0, 0));
		
		jPanel1.add(check28DaysLabel, new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 2, 4), 0, 0));
		jPanel1.add(check28DaysCheckBox, new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 2, 4), 0, 0));

		// The bordered inner panel spans both columns with weightx 1.0, so it takes all extra
		// width and stretches horizontally.
		this.add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,
						4, 2, 4), 0, 0));
		applyTranslations();

	}

	private void applyTranslations() {
		if (translation != null) {
			border.setTitle(translation.getString("BREACH_OPTION_TITLE"));
		}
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
		return 17;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.garnetec.keytool.gui.interfaces.OptionPaneIf#getProperties()
	 */
	public Properties getProperties() {
		// Boolean.toString stores "true" or "false" and overwrites only these two keys. The object
		// may be the caller's instance from setProperties, which is then changed in place.
		properties.put("breach.print.vo561",
				Boolean.toString(printVo561CheckBox.isSelected()));
		properties.put("breach.check.28days",
				Boolean.toString(check28DaysCheckBox.isSelected()));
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
		this.properties = properties;
		// The provider must hold the new object before loadValues runs, or the boxes would keep
		// the old state.
		configDataProvider.setProperties(this.properties);
		loadValues();
	}

	public String toString() {
		// Looks the module name up on each call, so it follows the current translation.
		return translation.getString("BREACH_MODULENAME");
	}

}
