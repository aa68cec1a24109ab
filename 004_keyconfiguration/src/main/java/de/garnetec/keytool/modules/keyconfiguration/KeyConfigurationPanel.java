/*
 * Builds the Swing panel where a key's download configuration is edited. It offers a choice
 * between default and car-specific configuration, a complete-or-selective download combo, check
 * boxes for data blocks and VDO blocks, and a time-range group with a day count and from/to dates.
 * Each constructor stores the translation, the KeyConfiguration and the controller, then calls
 * buildLayout. That method needs the controller already set, because it calls beginSuppress on it
 * and registers it as action, item and focus listener on the controls. The controller then drives
 * the panel through the public enable, select and visibility setters and reads the choices back
 * through the getters and is-methods. The validation methods show JideOptionPane messages and
 * rewrite the date boxes or the day field in place.
 */
package de.garnetec.keytool.modules.keyconfiguration;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.MultilineLabel;

import de.garnetec.keytool.gui.translation.Translation;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Every control is created by a field initializer, so all of them exist before any constructor
 * body reaches buildLayout. The four constructors differ only in which JPanel super constructor
 * they call.
 */
public class KeyConfigurationPanel extends JPanel {

  /**
   * Lower bound used by validateLastDaysInput: a day count that would reach back before this
   * second count is capped to fit.
   */
  public static final int EPOCH_1985_SECONDS = 473385600; // 1985-01-01 00:00 UTC
  /**
   * Indices into downloadTypeCombo. applyTranslations inserts the complete entry at 0 and the
   * selective entry at 1, and isFullDownloadSelected, isSelectiveDownload and setDownloadType
   * compare or pass raw combo indices against these values.
   */
  public static final int DOWNLOAD_TYPE_COMPLETE = 0;
  public static final int DOWNLOAD_TYPE_SELECTIVE = 1;
  /**
   * Action command strings that buildLayout sets on the radios and check boxes. The controller,
   * registered in bindListeners, receives them with each ActionEvent and can tell the source
   * control apart by them.
   */
  public static final String ACTION_ACTIVITIES = "ACTIVITIES";
  public static final String ACTION_ALL = "ALL";
  public static final String ACTION_CAR_SPECIFIC_CONFIG = "CAR_SPECIFIC_CONFIG";
  public static final String ACTION_COMPLETE = "COMPLETE";
  public static final String ACTION_DEFAULT_CONFIG = "DFAULT_CONFIG";
  public static final String ACTION_DETAILED_SPEED = "DETAILEDSPEED";
  public static final String ACTION_DRIVER_CARD = "DRIVERCARD";
  public static final String ACTION_EVENT_FAULTS = "EVENTFAULTS";

  /**
   * ACTION_FROM_TO is the time-period radio's command. The values of ACTION_FROM_TO_FROM and
   * ACTION_FROM_TO_TO equal the component names buildLayout gives the two date boxes.
   * ACTION_LAST_DAYS equals both the last-days radio's command and the day field's name.
   */
  public static final String ACTION_FROM_TO = "FROMTO";
  public static final String ACTION_FROM_TO_FROM = "FROMTO_FROM";
  public static final String ACTION_FROM_TO_TO = "FROMTO_TO";
  public static final String ACTION_GHOST_TIME = "GHOST_TIME";
  public static final String ACTION_LAST_DAYS = "LASTDAYS";
  public static final String ACTION_LAST_DOWNLOAD = "LASTDOWNLOAD";
  public static final String ACTION_MASS_MEMORY_DOWNLOAD_GROUPING = "MASSMEMORY_DOWNLOAD_GROUPING";
  public static final String ACTION_SELECTIVE = "SELECTIVE";
  public static final String ACTION_TECHNICAL_DATA = "TECHNICALDATA";
  public static final String ACTION_VDO_168_HOURS_SPEED_RECORDING = "VDO_168_HOURS_SPEED_RECORDING";
  public static final String ACTION_VDO_DOWNLOAD = "VDO_DOWNLOAD";

  public static final String ACTION_VDO_DOWNLOAD_GROUPING = "VDO_DOWNLOAD_GROUPING";
  public static final String ACTION_VDO_OVERVIEW = "VDO_OVERVIEW";
  public static final String ACTION_VDO_PROFILES = "VDO_PROFILES";
  public static final String ACTION_VDO_STATUS = "VDO_STATUS";
  public static final String ACTION_VDO_IMSIGNAL = "VDO_IMSIGNAL";
  public static final String ACTION_VDO_TRACE = "VDO_TRACE";

  /**
   * Default locale at construction time. It is read only in buildLayout, where it is handed to the
   * two date boxes, so setLocale afterwards changes only this field.
   */
  Locale locale = Locale.getDefault();
  /**
   * Holds the default-config and car-specific radios, so ticking one unticks the other.
   */
  ButtonGroup downloadTypeGroup = new ButtonGroup();
  // Controls
  private ButtonGroup timeRangeGroup = new ButtonGroup();
  /**
   * Wraps checkBoxPanel. It is hidden at the end of buildLayout and shown again through
   * setCarSpecificMode, setSelectionPanelVisible or setConfigPanelVisible.
   */
  private JPanel selectionPanel = new JPanel();
  private JCheckBox activitiesBox = new JCheckBox();
  private JCheckBox cardDownloadBox = new JCheckBox();
  private JCheckBox detailedSpeedBox = new JCheckBox();
  private JCheckBox eventsFaultsBox = new JCheckBox();
  private JCheckBox massMemoryGroupingBox = new JCheckBox();
  private JCheckBox overviewBox = new JCheckBox();
  private JCheckBox technicalDataBox = new JCheckBox();
  private JCheckBox vdo168HoursBox = new JCheckBox();
  private JCheckBox vdoDownloadGroupingBox = new JCheckBox();
  private JCheckBox vdoOverviewBox = new JCheckBox();
  private JCheckBox vdoProfilesBox = new JCheckBox();
  private JCheckBox vdoStatusBox = new JCheckBox();
  private JCheckBox vdoImSignalBox = new JCheckBox();
  private JCheckBox vdoTraceBox = new JCheckBox();
  /**
   * Its entries are emptied and refilled by applyTranslations, and its selected index is compared
   * with the DOWNLOAD_TYPE constants.
   */
  JComboBox downloadTypeCombo = new JComboBox();
  /**
   * Each date box gets its own model from createDateModel. Both start disabled and non-editable
   * and report changes to the controller as an ItemListener.
   */
  private DateComboBox fromDateBox = new DateComboBox();
  private DateComboBox toDateBox = new DateComboBox();
  /**
   * Holds the two configuration radios in row 0 of this panel.
   */
  private JPanel downloadConfigPanel = new JPanel();
  private JPanel checkBoxPanel = new JPanel();
  /**
   * Empty filler that shares grid row 1 with selectionPanel and descriptionLabel. Its weighty of 1
   * with BOTH fill takes up the spare vertical space.
   */
  JPanel bottomPanel = new JPanel();
  /**
   * Read in this class only for its description text in buildLayout.
   */
  KeyConfiguration keyConfiguration;
  /**
   * Must be assigned before buildLayout runs, since that method calls beginSuppress on it straight
   * away and adds it as a listener.
   */
  KeyConfigurationCtrl controller;
  private JLabel lastDaysLabel = new JLabel();
  private JLabel fromLabel = new JLabel();
  private JLabel toLabel = new JLabel();
  /**
   * Shown instead of the configuration panels by setConfigPanelVisible(false); hidden at first.
   */
  private MultilineLabel descriptionLabel = new MultilineLabel();
  private JPanel dataBlocksPanel = new JPanel();
  private JPanel vdoBlocksPanel = new JPanel();
  private JRadioButton allActivitiesRadio = new JRadioButton();
  private JRadioButton timePeriodRadio = new JRadioButton();
  private JRadioButton carSpecificRadio = new JRadioButton();
  private JRadioButton defaultConfigRadio = new JRadioButton();
  /**
   * Invisible member of timeRangeGroup. Ticking it leaves none of the visible time-range radios
   * ticked.
   */
  JRadioButton noTimeRangeRadio = new JRadioButton();
  private JRadioButton lastDaysRadio = new JRadioButton();

  private JRadioButton sinceLastDownloadRadio = new JRadioButton();
  private JTextField lastDaysField = new JTextField();
  private JPanel timeRangePanel = new JPanel();
  /**
   * Both borders are created in buildLayout with placeholder titles that applyTranslations
   * replaces. dataBlocksBorder frames this whole panel and timeRangeBorder frames timeRangePanel.
   */
  private TitledBorder dataBlocksBorder;
  private TitledBorder timeRangeBorder;
  Translation translation;
  /**
   * Written by setLicensed; no other method in this class reads it.
   */
  private boolean isLicensed = false;

  // Baut die Komponentenzugehoerigkeiten auf
  public KeyConfigurationPanel(boolean isDoubleBuffered,
          Translation translation,
          KeyConfiguration keyConfiguration,
          KeyConfigurationCtrl keyConfigurationCtrl) {
    // super runs first and the field initializers then create all controls. The controller has to
    // be stored before buildLayout, because buildLayout uses it immediately.
    super(isDoubleBuffered);
    this.translation = translation;
    this.keyConfiguration = keyConfiguration;
    this.controller = keyConfigurationCtrl;
    buildLayout();
  }

  // Baut die Komponentenzugehoerigkeiten auf
  public KeyConfigurationPanel(LayoutManager layout,
          boolean isDoubleBuffered,
          Translation translation,
          KeyConfiguration keyConfiguration,
          KeyConfigurationCtrl keyConfigurationCtrl) {
    // Same order as the other constructors. The layout manager passed in does not last, because
    // buildLayout replaces it with a GridBagLayout.
    super(layout, isDoubleBuffered);
    this.translation = translation;
    this.keyConfiguration = keyConfiguration;
    this.controller = keyConfigurationCtrl;
    buildLayout();
  }

  // Baut die Komponentenzugehoerigkeiten auf
  public KeyConfigurationPanel(LayoutManager layout,
          Translation translation,
          KeyConfiguration keyConfiguration,
          KeyConfigurationCtrl keyConfigurationCtrl) {
    // As above, the given layout is overwritten by buildLayout's GridBagLayout.
    super(layout);
    this.translation = translation;
    this.keyConfiguration = keyConfiguration;
    this.controller = keyConfigurationCtrl;
    buildLayout();
  }

  // Baut die Komponentenzugehoerigkeiten auf
  public KeyConfigurationPanel(Translation translation,
          KeyConfiguration keyConfiguration,
          KeyConfigurationCtrl keyConfigurationCtrl) {
    // Uses JPanel's default constructor; buildLayout then installs the GridBagLayout.
    this.translation = translation;
    this.keyConfiguration = keyConfiguration;
    this.controller = keyConfigurationCtrl;
    buildLayout();
  }

  /**
   * Tut: registriert die Steuerklasse als Listener der Controls
   * Uebergibt: Statusaenderungen an die Steuerklasse KeyConfigurationCtrl
   *
   * @param keyConfigCtrl Steuerklasse dieses Views
   */
  private void bindListeners(KeyConfigurationCtrl keyConfigCtrl) {
    // Registers the controller on every check box except overviewBox, and on the combo and all
    // seven radios, including the hidden noTimeRangeRadio. These controls get their action
    // commands in buildLayout before this method is called. The date boxes and the day field are
    // wired separately in buildLayout as item and focus listeners.
    activitiesBox.addActionListener(keyConfigCtrl);
    cardDownloadBox.addActionListener(keyConfigCtrl);
    detailedSpeedBox.addActionListener(keyConfigCtrl);
    eventsFaultsBox.addActionListener(keyConfigCtrl);
    vdoOverviewBox.addActionListener(keyConfigCtrl);
    vdo168HoursBox.addActionListener(keyConfigCtrl);
    vdoProfilesBox.addActionListener(keyConfigCtrl);
    vdoStatusBox.addActionListener(keyConfigCtrl);
    vdoImSignalBox.addActionListener(keyConfigCtrl);
    vdoTraceBox.addActionListener(keyConfigCtrl);
    technicalDataBox.addActionListener(keyConfigCtrl);
    vdoDownloadGroupingBox.addActionListener(keyConfigCtrl);
    massMemoryGroupingBox.addActionListener(keyConfigCtrl);
    downloadTypeCombo.addActionListener(keyConfigCtrl);

    lastDaysRadio.addActionListener(keyConfigCtrl);
    allActivitiesRadio.addActionListener(keyConfigCtrl);
    sinceLastDownloadRadio.addActionListener(keyConfigCtrl);
    timePeriodRadio.addActionListener(keyConfigCtrl);
    noTimeRangeRadio.addActionListener(keyConfigCtrl);
    carSpecificRadio.addActionListener(keyConfigCtrl);
    defaultConfigRadio.addActionListener(keyConfigCtrl);

  } // bindListeners

  /**
   * Tut: Setzt die Auswahl des Aktivitaeten-Checkfelds
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setActivitiesSelected(boolean checked) {
    // Sets only the tick; the enabled state is left as it is, so a disabled box can be ticked this
    // way.
    this.activitiesBox.setSelected(checked);
  }

  /**
   * Tut: Setzt die Auswahl des Kartendownload-Checkfelds
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setCardDownloadSelected(boolean checked) {
    this.cardDownloadBox.setSelected(checked);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setDetailedSpeedSelected(boolean checked) {
    detailedSpeedBox.setSelected(checked);
  }

  /**
   * Tut: Zeigt das Trace-Checkfeld nur bei vorhandener Lizenz an
   * Uebergibt: Boolean
   *
   * @param isLicensed ob lizenziert
   */
  public void setLicensed(boolean isLicensed) {
    // Without a license the trace box is unticked before it is hidden, so a hidden box never keeps
    // a tick. With a license it is only made visible again and keeps its current tick, which is
    // false after an earlier unlicensed call.
    this.isLicensed = isLicensed;
    if (!this.isLicensed) {
      vdoTraceBox.setSelected(false);
      vdoTraceBox.setVisible(false);
    } else {
      vdoTraceBox.setVisible(true);
    }
  }

  /**
   * Tut: Zeigt einen Hinweis, wenn mehr als ein Jahr gewaehlt wurde
   * Uebergibt: Anzahl der Tage
   *
   * @param value Anzahl der Tage
   */
  private void validateLastDays(long value) {
    // Only informs: a value of 400 shows the message while the field text stays unchanged, and 365
    // or less shows nothing. Negative values pass silently here.
    if (value > 365) {
      JideOptionPane.showMessageDialog(this, translation.getString("KEYCONFIGURATION_LASTDAYS_EXCEED_ONE_YEAR_MESSAGE"),
              translation.getString("KEYCONFIGURATION_LASTDAYS_EXCEED_ONE_YEAR_TITLE"),
              JideOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Tut: Gueltigkeit von Daten in der Zeitspanne wird ueberprueft
   * Uebergibt: Boolean
   *
   * @param newValueIsFromDate ob das Startdatum geaendert wurde
   * @return ob die Zeitspanne gueltig ist
   */
  public boolean validateDateRange(boolean newValueIsFromDate) {
    // An empty key means no dialog is shown. Each correcting branch below sets a key and the
    // result false.
    String msg = "";
    boolean retVal = true;
    Date fromDate = fromDateBox.getDate();
    Date toDate = toDateBox.getDate();
    // build message for InfoMessage, if fd > sd
    if (fromDate == null && toDate == null) {
      return false;
    } else if (fromDate == null) {
      msg = "KEYCONFIGURATION_FROM_TO_WRONG_RANGE_FROM_MESSAGE";
      fromDateBox.setDate(toDate);
      retVal = false;
    } else if (toDate == null) {
      msg = "KEYCONFIGURATION_FROM_TO_WRONG_RANGE_TO_MESSAGE";
      toDateBox.setDate(fromDate);
      retVal = false;
    } else if (fromDate.compareTo(toDate) > 0) {
      if (newValueIsFromDate) {
        msg = "KEYCONFIGURATION_FROM_TO_WRONG_RANGE_FROM_MESSAGE";
        fromDateBox.setDate(toDate);
      } else {
        msg = "KEYCONFIGURATION_FROM_TO_WRONG_RANGE_TO_MESSAGE";
        toDateBox.setDate(fromDate);
      }
      retVal = false;
    }

    // The dialog comes after the correction, so it appears while both boxes already hold a valid
    // range.
    if (msg.length() > 0) {
      JideOptionPane.showMessageDialog(this, translation.getString(msg),
              translation.getString("KEYCONFIGURATION_FROM_TO_WRONG_RANGE_TITLE"),
              JideOptionPane.INFORMATION_MESSAGE);
    }

    // true only when both dates exist and from is not after to. Equal dates count as valid because
    // compareTo returns 0.
    return retVal;
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setEventsFaultsSelected(boolean checked) {
    // Sets the tick only; the enabled state is untouched.
    eventsFaultsBox.setSelected(checked);
  }

  /**
   * Tut: Gueltigkeit der Anzahl der Tage wird ueberprueft
   * Uebergibt: Boolean zurueck, ob Inputdaten gueltig sind
   *
   * @return ob die Eingabe eine Zahl ist
   */
  public boolean validateLastDaysInput() {

    // Returns false only when the text is not a whole number. A capped value or one over a year
    // still returns true.
    long value;
    boolean retVal = true;
    try {
      // Long.parseLong throws NumberFormatException for empty text, which
      // setLastDaysEnabled(false) and resetSelections leave behind, and for text with non-digit
      // characters. Negative numbers parse and pass this step.
      value = Long.parseLong(lastDaysField.getText());
      // The one-year notice comes before the lower-bound check, so a large value can bring up two
      // dialogs in a row.
      validateLastDays(value);
      // Current time in seconds since the Unix epoch, then rounded down to a multiple of 86600.
      long actDate = System.currentTimeMillis() / 1000;
      actDate = actDate - (actDate % 86600);
      // Steps back value units of 86600 seconds from the rounded time. If the result falls before
      // EPOCH_1985_SECONDS, a notice appears and the field is capped.
      if (actDate - (value * 86600) < EPOCH_1985_SECONDS) {
        JideOptionPane.showMessageDialog(this, translation.getString(
                "KEYCONFIGURATION_LASTDAYS_EXCEED_19850101_MESSAGE"),
                translation.getString("KEYCONFIGURATION_LASTDAYS_EXCEED_19850101_TITLE"),
                JideOptionPane.INFORMATION_MESSAGE);
        // The cap is the whole number of 86600-second units between the rounded time and
        // EPOCH_1985_SECONDS, less one. Example: an actDate of 999970200 gives (999970200 -
        // 473385600) / 86600 = 6080 by integer division, so the field becomes 6079.
        value = -1 + ((actDate - EPOCH_1985_SECONDS) / 86600);
        lastDaysField.setText(Long.toString(value));

      }
    } catch (NumberFormatException ex) {

      JideOptionPane.showMessageDialog(this, translation.getString("KEYCONFIGURATION_LASTDAYS_WRONG_INPUT_MESSAGE"),
              translation.getString("KEYCONFIGURATION_LASTDAYS_WRONG_INPUT_TITLE"),
              JideOptionPane.INFORMATION_MESSAGE);
      // Bad input is replaced with 14, so the field holds a parseable value once the dialog
      // closes.
      lastDaysField.setText("14");
      retVal = false;
    }
    return retVal;

  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setOverviewSelected(boolean checked) {
    // overviewBox is disabled from buildLayout on, so this setter is one way its tick changes.
    overviewBox.setSelected(checked);
  }

  /**
   * Tut: Selektiertes Radiofeld speichern
   * Uebergibt: Boolean
   *
   * @param selected ob ausgewaehlt
   */
  public void setNoTimeRangeSelected(boolean selected) {
    // With true, timeRangeGroup unticks whichever visible time-range radio was ticked.
    noTimeRangeRadio.setSelected(selected);
  }

  /**
   * Tut: Alle VDO-Bloecke auswaehlen oder abwaehlen
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setVdoBlocksSelected(boolean checked) {
    // Covers seven VDO boxes, the VDO grouping box among them, but not massMemoryGroupingBox. The
    // enabled state is untouched, so disabled boxes are ticked too.
    vdo168HoursBox.setSelected(checked);
    vdoDownloadGroupingBox.setSelected(checked);
    vdoOverviewBox.setSelected(checked);
    vdoProfilesBox.setSelected(checked);
    vdoStatusBox.setSelected(checked);
    vdoImSignalBox.setSelected(checked);
    vdoTraceBox.setSelected(checked);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param check ob ausgewaehlt
   */
  public void setVdoOverviewSelected(boolean check) {
    vdoOverviewBox.setSelected(check);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param check ob ausgewaehlt
   */
  public void setVdo168HoursSelected(boolean check) {
    vdo168HoursBox.setSelected(check);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param check ob ausgewaehlt
   */
  public void setVdoProfilesSelected(boolean check) {
    vdoProfilesBox.setSelected(check);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param check ob ausgewaehlt
   */
  public void setVdoStatusSelected(boolean check) {
    vdoStatusBox.setSelected(check);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param check ob ausgewaehlt
   */
  public void setVdoImSignalSelected(boolean check) {
    vdoImSignalBox.setSelected(check);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param check ob ausgewaehlt
   */
  public void setVdoTraceSelected(boolean check) {
    vdoTraceBox.setSelected(check);
  }

  /**
   * Tut: Selektiertes Checkfeld speichern
   * Uebergibt: Boolean
   *
   * @param checked ob ausgewaehlt
   */
  public void setTechnicalDataSelected(boolean checked) {
    technicalDataBox.setSelected(checked);
  }

  /**
   * Each call builds a separate model, so the two date boxes share no model state. Both models use
   * UTC and take the fixed millisecond instant below as their earliest selectable date.
   */
  private DateModel createDateModel() {
    GregorianCalendar calendar = new GregorianCalendar();
    // The calendar gets the same UTC zone as the model, so the minimum date's fields are computed
    // in that zone.
    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    calendar.setTimeInMillis(939197440L);

    DateModel dateModel = new DefaultDateModel();
    dateModel.setTimeZone(TimeZone.getTimeZone("UTC"));
    dateModel.setMinDate(calendar);
    return dateModel;
  }

  /**
   * Tut: Waehlt das unsichtbare Radiofeld ohne Zeitspanne aus
   */
  public void selectNoTimeRange() {
    // Same effect as setNoTimeRangeSelected(true): the hidden radio takes the group's selection.
    noTimeRangeRadio.setSelected(true);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setActivitiesEnabled(boolean enable) {
    // Enabling brings no earlier tick back, so after a disable and re-enable the box stays
    // unticked until it is set again.
    if (!enable) {
      activitiesBox.setSelected(false);
    }
    activitiesBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Radiofeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setAllActivitiesEnabled(boolean enable) {
    // Ticking is not restored on enable; the radio keeps whatever state the group left it in.
    if (!enable) {
      allActivitiesRadio.setSelected(false);
    }
    allActivitiesRadio.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Radiofeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setTimePeriodEnabled(boolean enable) {
    if (!enable) {
      timePeriodRadio.setSelected(false);
    }
    timePeriodRadio.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert die Datumsfelder, bei Deaktivierung werden sie geleert
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setTimePeriodDatesEnabled(boolean enable) {
    // Only the clearing of the dates is wrapped in the controller's suppress pair. The enabled and
    // editable changes follow after endSuppress.
    controller.beginSuppress();
    if (!enable) {
      fromDateBox.setDate(null);
      toDateBox.setDate(null);
    }
    controller.endSuppress();
    // Enabled and editable are switched together, and the from/to labels are greyed along with the
    // boxes.
    fromDateBox.setEnabled(enable);
    toDateBox.setEnabled(enable);
    fromDateBox.setEditable(enable);
    toDateBox.setEditable(enable);
    fromLabel.setEnabled(enable);
    toLabel.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setCardDownloadEnabled(boolean enable) {
    if (!enable) {
      cardDownloadBox.setSelected(false);
    }
    cardDownloadBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setDetailedSpeedEnabled(boolean enable) {
    if (!enable) {
      detailedSpeedBox.setSelected(false);
    }
    detailedSpeedBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setEventsFaultsEnabled(boolean enable) {
    if (!enable) {
      eventsFaultsBox.setSelected(false);
    }
    eventsFaultsBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Radiofeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setLastDaysRadioEnabled(boolean enable) {
    // The enabled state follows the argument; the radio stays in timeRangeGroup either way.
    if (!enable) {
      lastDaysRadio.setSelected(false);
    }
    lastDaysRadio.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Textfeld, bei Deaktivierung wird es geleert
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setLastDaysEnabled(boolean enable) {
    if (!enable) {
      // Clearing leaves empty text, which validateLastDaysInput would reject and reset to 14 if it
      // ran on this field.
      lastDaysField.setText("");
    }
    lastDaysField.setEnabled(enable);
    lastDaysField.setEditable(enable);
    lastDaysLabel.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Radiofeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setSinceLastDownloadEnabled(boolean enable) {
    if (!enable) {
      sinceLastDownloadRadio.setSelected(false);
    }
    sinceLastDownloadRadio.setEnabled(enable);
  }

  /**
   * Tut: Waehlt alle VDO-Bloecke ab, wenn enable false ist
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void clearVdoBlocksIfDisabled(boolean enable) {

    // With true nothing happens. Unlike the setXEnabled methods it never changes the enabled
    // state; it only unticks the same seven VDO boxes that setVdoBlocksSelected covers.
    if (!enable) {
      vdo168HoursBox.setSelected(false);
      vdoDownloadGroupingBox.setSelected(false);
      vdoOverviewBox.setSelected(false);
      vdoProfilesBox.setSelected(false);
      vdoStatusBox.setSelected(false);
      vdoImSignalBox.setSelected(false);
      vdoTraceBox.setSelected(false);
    }
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setTechnicalDataEnabled(boolean enable) {
    // Same pattern as the other data-block setters: untick when disabling, then set the enabled
    // flag.
    if (!enable) {
      technicalDataBox.setSelected(false);
    }
    technicalDataBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setVdo168HoursEnabled(boolean enable) {
    // The VDO enable setters below each handle one box; clearVdoBlocksIfDisabled and
    // setVdoBlocksSelected handle them as a group.
    if (!enable) {
      vdo168HoursBox.setSelected(false);
    }
    vdo168HoursBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setVdoProfilesEnabled(boolean enable) {
    if (!enable) {
      vdoProfilesBox.setSelected(false);
    }
    vdoProfilesBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setVdoStatusEnabled(boolean enable) {
    if (!enable) {
      vdoStatusBox.setSelected(false);
    }
    vdoStatusBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setVdoImSignalEnabled(boolean enable) {
    if (!enable) {
      vdoImSignalBox.setSelected(false);
    }
    vdoImSignalBox.setEnabled(enable);
  }

  /**
   * Tut: Aktiviert das Checkfeld, bei Deaktivierung wird es abgewaehlt
   * Uebergibt: Boolean
   *
   * @param enable ob aktiviert
   */
  public void setVdoTraceEnabled(boolean enable) {
    // Independent of setLicensed: a hidden trace box can still be enabled, and a visible one
    // disabled.
    if (!enable) {
      vdoTraceBox.setSelected(false);
    }
    vdoTraceBox.setEnabled(enable);
  }

  /**
   * Hides or shows every time-range radio, the day field and both date boxes at once, since all of
   * them live inside timeRangePanel.
   */
  public void setTimeRangePanelVisible(boolean enable) {
    timeRangePanel.setVisible(enable);
  }

  /**
   * Tut: liest das Startdatum aus dem Datumsfeld
   * Zurueck: Startdatum
   *
   * @return Startdatum
   */
  public Date getFromDate() {
    // May be null when the box is empty, for example after setTimePeriodDatesEnabled(false) or
    // resetSelections.
    return fromDateBox.getDate();
  }

  /**
   * Tut: liest die Anzahl der Tage aus dem Textfeld
   * Zurueck: Anzahl der gueltigen Tage
   *
   * @return Text des Tage-Feldes
   */
  public String getLastDays() {
    // Raw text, possibly empty or non-numeric; validateLastDaysInput is where it gets parsed.
    return lastDaysField.getText();
  }

  /**
   * Tut: liest das Enddatum aus dem Datumsfeld
   * Zurueck: Enddatum
   *
   * @return Enddatum
   */
  public Date getToDate() {
    // May be null, as with getFromDate.
    return toDateBox.getDate();
  }

  /**
   * Can run repeatedly, as setTranslation does: texts are overwritten and the combo is emptied and
   * refilled, so its entries don't pile up.
   */
  public void applyTranslations() {

    // Everything down to endSuppress runs between the controller's beginSuppress and endSuppress.
    // That span covers the action events the combo can fire while its entries are removed and
    // inserted.
    controller.beginSuppress();

    massMemoryGroupingBox.setText(this.translation.getString("KEYCONFIG_MASSMEMORY_DOWNLOAD_GROUPING"));
    vdoDownloadGroupingBox.setText(this.translation.getString("KEYCONFIG_VDO_DOWNLOAD_GROUPING"));
    overviewBox.setText(this.translation.getString("ANNEX1B_OVERVIEW"));
    activitiesBox.setText(this.translation.getString("ANNEX1B_ACTIVITIES"));
    eventsFaultsBox.setText(this.translation.getString("ANNEX1B_EVENTS_AND_FAULTS"));
    detailedSpeedBox.setText(this.translation.getString("ANNEX1B_DETAILED_SPEED"));
    technicalDataBox.setText(this.translation.getString("ANNEX1B_TECHNICAL_DATA"));
    cardDownloadBox.setText(this.translation.getString("ANNEX1B_CARD_DOWNLOAD"));
    vdoOverviewBox.setText(this.translation.getString("ANNEX1B_VDO_OVERVIEW"));
    vdo168HoursBox.setText(this.translation.getString("ANNEX1B_VDO_168_HOURS_SPEED_RECORDING"));
    vdoProfilesBox.setText(this.translation.getString("ANNEX1B_VDO_PROFILES"));
    vdoStatusBox.setText(this.translation.getString("ANNEX1B_VDO_STATUS"));
    vdoImSignalBox.setText(this.translation.getString("ANNEX1B_VDO_IM_SIGNAL"));
    vdoTraceBox.setText(this.translation.getString("ANNEX1B_VDO_TRACE"));

    defaultConfigRadio.setText(this.translation.getString("KEYCONFIG_DEFAULT_CONFIG"));
    carSpecificRadio.setText(this.translation.getString("KEYCONFIG_CAR_SPECIFIC_CONFIG"));
    // Entries are inserted by index, complete before selective, so each lands at its DOWNLOAD_TYPE
    // constant. Inserting at index 1 into the empty list first would throw, because the list has
    // no position 1 yet.
    downloadTypeCombo.removeAllItems();

    downloadTypeCombo.insertItemAt(this.translation.getString(
            "KEYCONFIG_COMPLETE_DOWNLOAD"), DOWNLOAD_TYPE_COMPLETE);
    downloadTypeCombo.insertItemAt(this.translation.getString("KEYCONFIG_SELECTIVE_DOWNLOAD"),
            DOWNLOAD_TYPE_SELECTIVE);

    lastDaysLabel.setText(this.translation.getString("KEYCONFIG_LAST_DAYS_DAYS"));
    lastDaysRadio.setText(this.translation.getString("KEYCONFIG_LAST_DAYS_LAST"));
    sinceLastDownloadRadio.setText(this.translation.getString("KEYCONFIG_SINCE_LAST_DOWNLOAD"));
    fromLabel.setText(this.translation.getString("KEYCONFIG_TIME_PERIOD_FROM"));
    toLabel.setText(this.translation.getString("KEYCONFIG_TIME_PERIOD_TO"));
    timePeriodRadio.setText(this.translation.getString("KEYCONFIG_TIME_PERIOD"));
    allActivitiesRadio.setText(this.translation.getString("KEYCONFIG_ALL_ACTIVITIES"));

    // The borders are created in buildLayout, so this method must run after them; buildLayout
    // calls it only near its end.
    dataBlocksBorder.setTitle(this.translation.getString("KEYCONFIG_TITLE_DATABLOCKS"));
    timeRangeBorder.setTitle(this.translation.getString("KEYCONFIG_TITLE_TIMERANGE"));
    controller.endSuppress();
  }

  /**
   * Checks whether mass memory grouping and activities are both selected
   *
   * @return true if both are selected
   */
  public boolean isActivitiesAndMassMemoryGrouping() {
    // Reads only the ticks; a disabled but ticked box still counts. The same holds for every isX
    // method below.
    boolean retVal = this.massMemoryGroupingBox.isSelected();
    retVal = retVal && this.activitiesBox.isSelected();
    return retVal;
  }

  public boolean isAllActivitiesSelected() {
    return this.allActivitiesRadio.isSelected();
  }

  public boolean isTimePeriodSelected() {
    return this.timePeriodRadio.isSelected();
  }

  /**
   * Whether card download is selected
   *
   * @return true if selected
   */
  public boolean isCardDownloadSelected() {
    return this.cardDownloadBox.isSelected();
  }

  public boolean isCarSpecificSelected() {
    return this.carSpecificRadio.isSelected();
  }

  public boolean isFullDownloadSelected() {
    // When the combo has no selection its index is -1, so this method and isSelectiveDownload both
    // return false.
    return (this.downloadTypeCombo.getSelectedIndex() == DOWNLOAD_TYPE_COMPLETE);
  }

  /**
   * Whether the complete download is selected in the combo box
   *
   * @return true if complete download is selected
   */
  public boolean isCompleteDownloadSelected() {
    // Same test as isFullDownloadSelected.
    return (this.downloadTypeCombo.getSelectedIndex() == DOWNLOAD_TYPE_COMPLETE);
  }

  /**
   * True only when massMemoryGroupingBox and detailedSpeedBox are both ticked; activitiesBox is
   * not read here.
   */
  public boolean isActivitiesAndDetailedSpeed() {
    // MMDG
    boolean retVal = this.massMemoryGroupingBox.isSelected();
    retVal = retVal && this.detailedSpeedBox.isSelected();
    return retVal;
  }

  /**
   * True only when massMemoryGroupingBox and eventsFaultsBox are both ticked.
   */
  public boolean isActivitiesAndEvents() {
    // MMDG
    boolean retVal = this.massMemoryGroupingBox.isSelected();
    retVal = retVal && this.eventsFaultsBox.isSelected();
    return retVal;
  }

  public boolean isLastDaysSelected() {
    return this.lastDaysRadio.isSelected();
  }

  public boolean isSinceLastDownloadSelected() {
    return this.sinceLastDownloadRadio.isSelected();
  }

  /**
   * True only when massMemoryGroupingBox and overviewBox are both ticked.
   */
  public boolean isActivitiesAndOverview() {
    // MMDG
    boolean retVal = this.massMemoryGroupingBox.isSelected();
    retVal = retVal && this.overviewBox.isSelected();
    return retVal;
  }

  public boolean isSelectiveDownload() {
    // Same test as isSelectiveDownloadSelected below.
    return (this.downloadTypeCombo.getSelectedIndex() == DOWNLOAD_TYPE_SELECTIVE);

  }

  public boolean isSelectiveDownloadSelected() {
    return (this.downloadTypeCombo.getSelectedIndex() == DOWNLOAD_TYPE_SELECTIVE);

  }

  /**
   * Tests the VDO grouping box together with vdo168HoursBox. The VDO grouping and overview pair is
   * tested by isVdoGroupingAndOverviewOnly.
   */
  public boolean isVdoGroupingAndOverview() {
    boolean retVal = this.vdoDownloadGroupingBox.isSelected();
    retVal = retVal && this.vdo168HoursBox.isSelected();
    return retVal;

  }

  /**
   * True only when the VDO grouping box and vdoOverviewBox are both ticked.
   */
  public boolean isVdoGroupingAndOverviewOnly() {
    boolean retVal = this.vdoDownloadGroupingBox.isSelected();
    retVal = retVal && this.vdoOverviewBox.isSelected();
    return retVal;

  }

  /**
   * Each of the following VDO checks pairs the VDO grouping box with one VDO block, so every one
   * of them is false while the grouping box is unticked.
   */
  public boolean isVdoGroupingAndProfiles() {
    boolean retVal = this.vdoDownloadGroupingBox.isSelected();
    retVal = retVal && this.vdoProfilesBox.isSelected();
    return retVal;

  }

  public boolean isVdoGroupingAndStatus() {
    boolean retVal = this.vdoDownloadGroupingBox.isSelected();
    retVal = retVal && this.vdoStatusBox.isSelected();
    return retVal;

  }

  public boolean isVdoGroupingAndImSignal() {
    boolean retVal = this.vdoDownloadGroupingBox.isSelected() && this.vdoImSignalBox.isSelected();
    return retVal;

  }

  public boolean isVdoGroupingAndTrace() {
    boolean retVal = this.vdoDownloadGroupingBox.isSelected();
    retVal = retVal && this.vdoTraceBox.isSelected();
    return retVal;

  }

  /**
   * True only when massMemoryGroupingBox and technicalDataBox are both ticked.
   */
  public boolean isActivitiesAndTechnicalData() {
    // MMDG
    boolean retVal = this.massMemoryGroupingBox.isSelected();
    retVal = retVal && this.technicalDataBox.isSelected();
    return retVal;
  }

  /**
   * Sets the initial states, action commands and nested GridBag panels, binds the controller,
   * translates and hides the selection panel, all inside the controller's suppress pair. The
   * background and visibility are set after endSuppress.
   */
  public void buildLayout() {
    controller.beginSuppress();
    // Replaces any layout manager passed to the constructor.
    this.setLayout(new GridBagLayout());
    downloadConfigPanel.setLayout(new GridBagLayout());
    selectionPanel.setLayout(new GridBagLayout());
    dataBlocksPanel.setLayout(new GridBagLayout());
    vdoBlocksPanel.setLayout(new GridBagLayout());
    checkBoxPanel.setLayout(new GridBagLayout());
    timeRangePanel.setLayout(new GridBagLayout());

    // Varibalen initialisieren
    dataBlocksBorder = new TitledBorder(
            BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
            "TITLE_DATABLOCKS");
    dataBlocksBorder.setTitleFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    defaultConfigRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    // Ticked before it joins downloadTypeGroup, so it becomes that group's selection.
    defaultConfigRadio.setSelected(true);
    carSpecificRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    carSpecificRadio.setSelected(false);
    downloadTypeGroup.add(defaultConfigRadio);
    downloadTypeGroup.add(carSpecificRadio);
    downloadTypeCombo.setEnabled(true);
    downloadTypeCombo.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    downloadTypeCombo.setActionCommand("CHANGE_DOWNLOAD_TYPE");
    overviewBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    // Both overview boxes start ticked and disabled. Every other data and VDO box starts unticked
    // and disabled until the controller or resetSelections enables it.
    overviewBox.setSelected(true);
    overviewBox.setEnabled(false);
    activitiesBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    activitiesBox.setEnabled(false);
    eventsFaultsBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    eventsFaultsBox.setEnabled(false);
    detailedSpeedBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    detailedSpeedBox.setEnabled(false);
    technicalDataBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    technicalDataBox.setEnabled(false);
    cardDownloadBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    cardDownloadBox.setEnabled(false);
    vdoOverviewBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdoOverviewBox.setSelected(true);
    vdoOverviewBox.setEnabled(false);
    vdo168HoursBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdo168HoursBox.setEnabled(false);
    vdoProfilesBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdoProfilesBox.setEnabled(false);
    vdoStatusBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdoStatusBox.setEnabled(false);
    vdoImSignalBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdoImSignalBox.setEnabled(false);
    vdoTraceBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdoTraceBox.setEnabled(false);
    massMemoryGroupingBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    massMemoryGroupingBox.setEnabled(false);
    vdoDownloadGroupingBox.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    vdoDownloadGroupingBox.setEnabled(false);
    timeRangeBorder = new TitledBorder(
            BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
            "TITLE_TIMERANGE");
    timeRangeBorder.setTitleFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    timePeriodRadio.setEnabled(true);
    timePeriodRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    timePeriodRadio.setSelected(false);
    lastDaysRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    sinceLastDownloadRadio.setEnabled(true);
    sinceLastDownloadRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    sinceLastDownloadRadio.setFocusPainted(true);
    // Ticked here while no group exists yet; see the timeRangeGroup additions below for which tick
    // survives.
    sinceLastDownloadRadio.setSelected(true);
    allActivitiesRadio.setEnabled(true);
    allActivitiesRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    allActivitiesRadio.setFocusPainted(true);
    // Also ticked before grouping; ButtonGroup.add resolves the clash with sinceLastDownloadRadio.
    allActivitiesRadio.setSelected(true);

    // Two separate models, one per date box.
    DateModel dateModelFrom = createDateModel();
    DateModel dateModelTo = createDateModel();
    fromDateBox.setEnabled(false);
    fromDateBox.setEditable(false);
    fromDateBox.setDateModel(dateModelFrom);
    // The name equals ACTION_FROM_TO_FROM, which gives the controller's item and focus handlers a
    // way to tell the boxes apart by component name.
    fromDateBox.setName("FROMTO_FROM");
    fromDateBox.addItemListener(controller);
    fromDateBox.setLocale(locale);
    ((DateComboBox.DateRendererComponent) fromDateBox.getEditor().getEditorComponent()).addFocusListener(
            controller);

    // Gets the item listener like fromDateBox, but its editor component gets no focus listener
    // here.
    toDateBox.setEnabled(false);
    toDateBox.setEditable(false);
    toDateBox.setDateModel(dateModelTo);
    toDateBox.setName("FROMTO_TO");
    toDateBox.addItemListener(controller);
    toDateBox.setLocale(locale);

    // ButtonGroup.add keeps the first ticked button it meets and unticks any later one.
    // sinceLastDownloadRadio is added before allActivitiesRadio, so allActivitiesRadio loses its
    // tick and since-last-download is the initial time range.
    timeRangeGroup.add(timePeriodRadio);
    timeRangeGroup.add(lastDaysRadio);
    timeRangeGroup.add(sinceLastDownloadRadio);
    timeRangeGroup.add(noTimeRangeRadio);
    timeRangeGroup.add(allActivitiesRadio);
    // The day field starts disabled, non-editable and empty, and reports focus changes to the
    // controller; its name equals ACTION_LAST_DAYS.
    lastDaysField.setEnabled(false);
    lastDaysField.setEditable(false);
    lastDaysField.addFocusListener(controller);
    lastDaysField.setName("LASTDAYS");
    lastDaysLabel.setEnabled(false);
    lastDaysLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    fromLabel.setEnabled(false);
    fromLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
    toLabel.setEnabled(false);
    toLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

    // Versorgen

    this.noTimeRangeRadio.setVisible(false);
    this.timeRangePanel.setBorder(timeRangeBorder);
    // Commands are set before bindListeners runs at the end of this method, so every event the
    // controller gets from these controls carries one of these strings.
    timePeriodRadio.setActionCommand(ACTION_FROM_TO);
    lastDaysRadio.setActionCommand(ACTION_LAST_DAYS);
    allActivitiesRadio.setActionCommand(ACTION_ALL);
    sinceLastDownloadRadio.setActionCommand(ACTION_LAST_DOWNLOAD);
    carSpecificRadio.setActionCommand(ACTION_CAR_SPECIFIC_CONFIG);
    defaultConfigRadio.setActionCommand(ACTION_DEFAULT_CONFIG);
    activitiesBox.setActionCommand(ACTION_ACTIVITIES);
    cardDownloadBox.setActionCommand(ACTION_DRIVER_CARD);
    detailedSpeedBox.setActionCommand(ACTION_DETAILED_SPEED);
    eventsFaultsBox.setActionCommand(ACTION_EVENT_FAULTS);
    technicalDataBox.setActionCommand(ACTION_TECHNICAL_DATA);
    vdoDownloadGroupingBox.setActionCommand(ACTION_VDO_DOWNLOAD_GROUPING);
    massMemoryGroupingBox.setActionCommand(ACTION_MASS_MEMORY_DOWNLOAD_GROUPING);
    vdoOverviewBox.setActionCommand(ACTION_VDO_OVERVIEW);
    vdo168HoursBox.setActionCommand(ACTION_VDO_168_HOURS_SPEED_RECORDING);
    vdoProfilesBox.setActionCommand(ACTION_VDO_PROFILES);
    vdoStatusBox.setActionCommand(ACTION_VDO_STATUS);
    vdoImSignalBox.setActionCommand(ACTION_VDO_IMSIGNAL);
    vdoTraceBox.setActionCommand(ACTION_VDO_TRACE);

    // The label's text is set only here, from the KeyConfiguration given at construction.
    descriptionLabel.setText(keyConfiguration.getDescription());
    descriptionLabel.setVisible(false);
    descriptionLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

    // Zugehoerigkeiten aufbauen
    checkBoxPanel.add(downloadTypeCombo, new GridBagConstraints(
            0,
            1,
            2,
            1,
            2.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    // checkBoxPanel puts the combo in row 1 at column 0. From column 1 onward it holds the
    // mass-memory grouping box, dataBlocksPanel, the card download box, the VDO grouping box and
    // vdoBlocksPanel in rows 2 to 6, each spanning two columns.
    checkBoxPanel.add(massMemoryGroupingBox, new GridBagConstraints(
            1,
            2,
            2,
            1,
            2.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    checkBoxPanel.add(dataBlocksPanel, new GridBagConstraints(
            1,
            3,
            2,
            1,
            2.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));

    checkBoxPanel.add(cardDownloadBox, new GridBagConstraints(
            1,
            4,
            2,
            1,
            2.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    checkBoxPanel.add(vdoDownloadGroupingBox, new GridBagConstraints(
            1,
            5,
            2,
            1,
            2.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));

    checkBoxPanel.add(vdoBlocksPanel, new GridBagConstraints(
            1,
            6,
            2,
            1,
            2.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));

    // The data-block boxes get a 25-pixel left inset.
    dataBlocksPanel.add(overviewBox, new GridBagConstraints(
            0,
            1,
            1,
            1,
            8.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));

    dataBlocksPanel.add(activitiesBox, new GridBagConstraints(
            0,
            2,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));

    // timeRangePanel sits in row 3, between activitiesBox and eventsFaultsBox, with a 50-pixel
    // left inset, twice that of the boxes.
    dataBlocksPanel.add(timeRangePanel, new GridBagConstraints(
            0,
            3,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 50, 2, 4),
            0,
            0));

    dataBlocksPanel.add(eventsFaultsBox, new GridBagConstraints(
            0,
            4,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));

    dataBlocksPanel.add(detailedSpeedBox, new GridBagConstraints(
            0,
            5,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));

    dataBlocksPanel.add(technicalDataBox, new GridBagConstraints(
            0,
            6,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));

    // The VDO boxes fill rows 1 to 6 of vdoBlocksPanel in the same order as their enable setters.
    vdoBlocksPanel.add(vdoOverviewBox, new GridBagConstraints(
            0,
            1,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    vdoBlocksPanel.add(vdo168HoursBox, new GridBagConstraints(
            0,
            2,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    vdoBlocksPanel.add(vdoProfilesBox, new GridBagConstraints(
            0,
            3,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    vdoBlocksPanel.add(vdoStatusBox, new GridBagConstraints(
            0,
            4,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    vdoBlocksPanel.add(vdoImSignalBox, new GridBagConstraints(
            0,
            5,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    vdoBlocksPanel.add(vdoTraceBox, new GridBagConstraints(
            0,
            6,
            1,
            1,
            8.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));

    // The radios span four columns from column 0 in rows 0, 1, 3 and 5. Row 2 holds the day label
    // and field; row 4 holds the from/to labels and date boxes in columns 1 to 4.
    timeRangePanel.add(sinceLastDownloadRadio, new GridBagConstraints(
            0,
            0,
            4,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    timeRangePanel.add(lastDaysRadio, new GridBagConstraints(
            0,
            1,
            4,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    timeRangePanel.add(lastDaysLabel, new GridBagConstraints(
            1,
            2,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    timeRangePanel.add(lastDaysField, new GridBagConstraints(
            2,
            2,
            2,
            1,
            4.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    timeRangePanel.add(timePeriodRadio, new GridBagConstraints(
            0,
            3,
            4,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    timeRangePanel.add(fromLabel, new GridBagConstraints(
            1,
            4,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    timeRangePanel.add(fromDateBox, new GridBagConstraints(
            2,
            4,
            1,
            1,
            4.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    timeRangePanel.add(toLabel, new GridBagConstraints(
            3,
            4,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 25, 2, 4),
            0,
            0));
    timeRangePanel.add(toDateBox, new GridBagConstraints(
            4,
            4,
            1,
            1,
            4.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    timeRangePanel.add(allActivitiesRadio, new GridBagConstraints(
            0,
            5,
            4,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));

    // selectionPanel holds only checkBoxPanel, indented 25 pixels.
    selectionPanel.add(checkBoxPanel, new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.,
            1.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 25, 0, 0),
            0,
            0));

    downloadConfigPanel.add(defaultConfigRadio, new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));
    downloadConfigPanel.add(carSpecificRadio, new GridBagConstraints(
            0,
            1,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(2, 4, 2, 4),
            0,
            0));

    // downloadConfigPanel takes row 0 of this panel.
    add(downloadConfigPanel, new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0),
            0,
            0));

    // selectionPanel, descriptionLabel and bottomPanel are all placed at gridy 1.
    // setConfigPanelVisible shows either selectionPanel or descriptionLabel in that shared cell.
    add(selectionPanel, new GridBagConstraints(
            0,
            1,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0),
            0,
            0));
    add(descriptionLabel, new GridBagConstraints(
            0,
            1,
            1,
            1,
            1.,
            0.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0),
            0,
            0));
    add(this.bottomPanel, new GridBagConstraints(
            0,
            1,
            1,
            1,
            1.,
            1.,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0),
            0,
            0));

    // The data-blocks border frames this whole panel, not dataBlocksPanel.
    this.setBorder(dataBlocksBorder);

    // Listeners are bound only after all the initial setSelected and setEnabled calls above.
    this.bindListeners(controller);
    // Needs dataBlocksBorder and timeRangeBorder, which were created above.
    this.applyTranslations();

    // Starts hidden, so only the configuration radios show until car-specific mode or another
    // visibility setter turns it on.
    selectionPanel.setVisible(false);

    controller.endSuppress();
    // Runs after endSuppress; the colour changes raise no action events.
    this.applyBackground(Color.white);

    this.setVisible(true);

  }

  /**
   * Resets the selections
   *
   */
  public void resetSelections() {

    // Ticking this radio through timeRangeGroup unticks the other time-range radios, the hidden
    // one included.
    this.sinceLastDownloadRadio.setSelected(true);

    // Empties the day field and both dates. None of these changes are wrapped in the controller's
    // suppress pair.
    this.lastDaysField.setText("");
    this.fromDateBox.setDate(null);
    this.toDateBox.setDate(null);

    // Both grouping boxes and every data block are ticked.
    this.massMemoryGroupingBox.setSelected(true);
    this.vdoDownloadGroupingBox.setSelected(true);

    this.overviewBox.setSelected(true);
    this.activitiesBox.setSelected(true);
    this.eventsFaultsBox.setSelected(true);
    this.detailedSpeedBox.setSelected(true);
    this.technicalDataBox.setSelected(true);
    this.cardDownloadBox.setSelected(true);
    // The VDO grouping box stays ticked but is disabled, while every VDO block below is unticked.
    this.vdoDownloadGroupingBox.setEnabled(false);

    this.vdoOverviewBox.setSelected(false);
    this.vdo168HoursBox.setSelected(false);
    this.vdoProfilesBox.setSelected(false);
    this.vdoStatusBox.setSelected(false);
    this.vdoImSignalBox.setSelected(false);
    this.vdoTraceBox.setSelected(false);

    // Re-enables the mass-memory grouping box, every data block and every VDO block except
    // vdoOverviewBox, which keeps the enabled state it had.
    this.massMemoryGroupingBox.setEnabled(true);
    this.activitiesBox.setEnabled(true);
    this.eventsFaultsBox.setEnabled(true);
    this.detailedSpeedBox.setEnabled(true);
    this.technicalDataBox.setEnabled(true);
    this.cardDownloadBox.setEnabled(true);

    this.vdo168HoursBox.setEnabled(true);
    this.vdoProfilesBox.setEnabled(true);
    this.vdoStatusBox.setEnabled(true);
    this.vdoImSignalBox.setEnabled(true);
    this.vdoTraceBox.setEnabled(true);
  }

  /**
   * Checks the corresponding option
   *
   * @param checked whether selected
   */
  public void setAllActivitiesSelected(boolean checked) {
    // With true, timeRangeGroup unticks the other time-range radios.
    this.allActivitiesRadio.setSelected(checked);
  }

  /**
   * Checks the corresponding option
   *
   * @param checked whether selected
   */
  public void setTimePeriodSelected(boolean checked) {
    timePeriodRadio.setSelected(checked);
  }

  /**
   * Shows or hides the panel with selections
   *
   * @param selected whether the car specific configuration is selected
   */
  public void setCarSpecificMode(boolean selected) {
    // Ticking one radio of downloadTypeGroup unticks the other, so both branches leave exactly one
    // ticked. The visibility of selectionPanel follows the argument.
    if (selected) {
      this.carSpecificRadio.setSelected(true);
    } else {
      this.defaultConfigRadio.setSelected(true);
    }
    selectionPanel.setVisible(selected);
  }

  /**
   * Tut: Versorgt Combo-Box
   * Uebergibt: Index des Download-Typs, der ausgewaehlt werden soll
   *
   * @param selection Index in der Combo-Box
   */
  public void setDownloadType(int selection) {
    // The index must be -1 or a valid entry, 0 or 1 after applyTranslations;
    // JComboBox.setSelectedIndex throws IllegalArgumentException otherwise.
    downloadTypeCombo.setSelectedIndex(selection);
  }

  /**
   * Checks the corresponding option
   *
   * @param checked whether selected
   */
  public void setLastDaysSelected(boolean checked) {
    // With true, timeRangeGroup unticks the other time-range radios.
    lastDaysRadio.setSelected(checked);
  }

  /**
   * Checks the corresponding option
   *
   * @param checked whether selected
   */
  public void setSinceLastDownloadSelected(boolean checked) {
    sinceLastDownloadRadio.setSelected(checked);
  }

  /**
   * Checks the corresponding option
   *
   * @param selected whether selected
   */
  public void setSinceLastDownloadActive(boolean selected) {
    // Same effect as setSinceLastDownloadSelected.
    sinceLastDownloadRadio.setSelected(selected);
  }

  /**
   * The argument colours the check boxes, radios, labels, combo, checkBoxPanel and timeRangePanel.
   * This panel, bottomPanel, downloadConfigPanel, selectionPanel, dataBlocksPanel, vdoBlocksPanel
   * and the two config radios get white whatever the argument.
   */
  public void applyBackground(Color color) {
    // Setzt Hintegrundfarben
    super.setBackground(color);
    // Overrides the colour that super.setBackground just set, so this panel always ends up white.
    this.setBackground(Color.white);
    bottomPanel.setBackground(Color.white);
    downloadConfigPanel.setBackground(Color.white);
    selectionPanel.setBackground(Color.white);
    dataBlocksPanel.setBackground(Color.white);
    vdoBlocksPanel.setBackground(Color.white);
    defaultConfigRadio.setBackground(Color.white);
    carSpecificRadio.setBackground(Color.white);
    checkBoxPanel.setBackground(color);
    timeRangePanel.setBackground(color);
    overviewBox.setBackground(color);
    technicalDataBox.setBackground(color);
    vdoDownloadGroupingBox.setBackground(color);
    massMemoryGroupingBox.setBackground(color);
    eventsFaultsBox.setBackground(color);
    detailedSpeedBox.setBackground(color);
    cardDownloadBox.setBackground(color);
    activitiesBox.setBackground(color);
    vdoOverviewBox.setBackground(color);
    vdo168HoursBox.setBackground(color);
    vdoProfilesBox.setBackground(color);
    vdoStatusBox.setBackground(color);
    vdoImSignalBox.setBackground(color);
    vdoTraceBox.setBackground(color);
    downloadTypeCombo.setBackground(color);
    timeRangePanel.setBackground(color);
    timePeriodRadio.setBackground(color);
    lastDaysRadio.setBackground(color);
    allActivitiesRadio.setBackground(color);
    sinceLastDownloadRadio.setBackground(color);
    lastDaysLabel.setBackground(color);
    fromLabel.setBackground(color);
    toLabel.setBackground(color);

  }

  /**
   * Tut: Zeigt entweder die Konfigurations-Panels oder die Beschreibung an
   * Uebergibt: Boolean, ob die Konfigurations-Panels angezeigt werden
   *
   * @param enableConfigPanel ob die Konfigurations-Panels sichtbar sind
   */
  public void setConfigPanelVisible(boolean enableConfigPanel) {
    // descriptionLabel always takes the opposite visibility to the two configuration panels. It
    // shares gridy 1 with selectionPanel.
    downloadConfigPanel.setVisible(enableConfigPanel);
    selectionPanel.setVisible(enableConfigPanel);
    this.descriptionLabel.setVisible(!enableConfigPanel);
    // invalidate only marks the layout as stale; the new arrangement appears once the container is
    // validated again.
    this.invalidate();
  }

  /**
   * Tut: Versorgt Datumsfeld
   * Uebergibt: Startdatum
   *
   * @param date Startdatum
   */
  public void setFromDate(Date date) {
    fromDateBox.setDate(date);
  }

  /**
   * Tut: Versorgt Textfeld
   * Uebergibt: Anzahl der Tage, die im Textfeld dargestellt werden sollen
   *
   * @param lastDays Anzahl der Tage als Text
   */
  public void setLastDaysText(String lastDays) {
    lastDaysField.setText(lastDays);
  }

  /**
   * Tut: Speichert die Locale fuer die Datumsfelder
   * Uebergibt: Locale
   *
   * @param locale neue Locale
   */
  @Override
  public void setLocale(Locale locale) {
    // Only stores the locale. Component.setLocale is not called, and the date boxes received their
    // locale in buildLayout, so a later call reaches them only if buildLayout runs again.
    this.locale = locale;
  }

  public void setTranslation(Translation translation) {
    // Labels, border titles and combo entries are refreshed at once, which rebuilds the combo's
    // entries as well.
    this.translation = translation;
    this.applyTranslations();
  }

  /**
   * Tut: Versorgt Datumsfeld
   * Uebergibt: Enddatum
   *
   * @param date Enddatum
   */
  public void setToDate(Date date) {
    toDateBox.setDate(date);
  }

  /**
   * Tut: Versorgt Selection-Panel
   * Uebergibt: ob Panel sichtbar
   *
   * @param isVisible ob Panel sichtbar
   */
  public void setSelectionPanelVisible(boolean isVisible) {
    // Car-specific mode is not changed; only visibility is.
    selectionPanel.setVisible(isVisible);
  }

  /**
   * Tut: Versorgt DownloadConfig-Panel
   * Uebergibt: ob Panel sichtbar
   *
   * @param isVisible ob Panel sichtbar
   */
  public void setDownloadConfigPanelVisible(boolean isVisible) {
    // Hides the default and car-specific radios without changing which one is ticked.
    downloadConfigPanel.setVisible(isVisible);
  }

  /**
   * Tut: Datablocks Panel visibility
   *
   * @param visible ist das Panel anzuzeigen
   */
  public void setDataBlocksPanelVisible(boolean visible) {
    // dataBlocksPanel contains timeRangePanel, so hiding it hides the time-range controls as well.
    this.dataBlocksPanel.setVisible(visible);
  }

  /**
   * Tut: Vdoblocks Panel visibility
   *
   * @param visible ist das Panel anzuzeigen
   */
  public void setVdoBlocksPanelVisible(boolean visible) {
    // Hides the VDO block boxes but not the VDO grouping box, which sits in checkBoxPanel.
    this.vdoBlocksPanel.setVisible(visible);
  }

  public void setVdoDownloadGroupingEnabled(boolean enable) {
    // Changes only the enabled state and keeps the tick, unlike the data-block enable setters.
    this.vdoDownloadGroupingBox.setEnabled(enable);
  }

  public void setMassMemoryGroupingEnabled(boolean enable) {
    // As with the VDO grouping box, the tick is kept.
    this.massMemoryGroupingBox.setEnabled(enable);
  }

  public void setMassMemoryGroupingSelected(boolean check) {
    this.massMemoryGroupingBox.setSelected(check);
  }

  /**
   * Ticks or unticks the VDO grouping box and vdoOverviewBox together; the other VDO blocks are
   * left as they are.
   */
  public void setVdoGroupingAndOverviewSelected(boolean check) {
    this.vdoDownloadGroupingBox.setSelected(check);
    this.vdoOverviewBox.setSelected(check);
  }

  public boolean isVdoDownloadGroupingSelected() {
    // Reads the tick regardless of whether the box is enabled.
    return this.vdoDownloadGroupingBox.isSelected();
  }

  public boolean isMassMemoryGroupingSelected() {
    return this.massMemoryGroupingBox.isSelected();
  }
} // Klasse KeyConfigurationPanel
