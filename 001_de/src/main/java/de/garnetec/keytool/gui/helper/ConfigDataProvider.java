package de.garnetec.keytool.gui.helper;

import java.util.Properties;

/**
 * Holds settings read from a Properties object. Each getter returns the raw text, or the default
 * when the key is absent.
 */
public class ConfigDataProvider {
    private boolean printBannerPage = true;
    private boolean groupByCardNumber = false;

    private String logoPath = "";
    private String exportPath = "";
    private String delimitter = "";
    private String v1 = "";
    private String v2 = "";
    private String reminderVehicle = "";
    private String reminderCard = "";
    private String languageLicense = "";
    private boolean printEUVO561 = false;
    private boolean check28Days = true;
    private Properties properties = new Properties();

    /**
     * The properties start out empty, so construction loads every default value.
     */
    public ConfigDataProvider() {
        // initialize the settings with their default values
        loadProperties();
    }

    /**
     * @return
     */
    public String getDelimitter() {
        return delimitter;
    }

    /**
     * @return
     */
    public String getExportPath() {
        return exportPath;
    }

    /**
     * @return
     */
    public String getLogoPath() {
        return logoPath;
    }

    /**
     * @return
     */
    public String getReminderCard() {
        return reminderCard;
    }

    /**
     * @return
     */
    public String getLanguageLicense() {
        return languageLicense;
    }

    /**
     * @return
     */
    public String getReminderVehicle() {
        return reminderVehicle;
    }

    /**
     * @return
     */
    public String getV1() {
        return v1;
    }

    /**
     * @return
     */
    public String getV2() {
        return v2;
    }

    /**
     * @param b
     */
    public void groupByCardNumber(boolean b) {
        // Benutzereinstellung
        groupByCardNumber = b;

    }

    /**
     * @return
     */
    public boolean hasTobeGroupedByCardNumber() {
        return groupByCardNumber;
    }

    /**
     * @return
     */
    public boolean hasToPrintBannerPage() {
        return printBannerPage;
    }

    /**
     * loads all the settings from the current properties
     */
    private void loadProperties() {
        // Logo Path
        logoPath = properties.getProperty("tiscompact.logo.path", "");
        exportPath = properties.getProperty("tiscompact.export.path",
                "C:\\TISCompact\\Export");
        delimitter = properties.getProperty("tiscompact.export.sepsign", ";");
        //Print Banner Einstellungen
        printBannerPage = properties
                .getProperty("tiscompact.print.banner", "true").equals("true");
        groupByCardNumber = properties.getProperty(
                "tiscompact.group.card.number", "false").equals("true");
        // Standard Offline Prüfung
        v1 = properties.getProperty("tiscompact.common.speed.v1", "50");
        v2 = properties.getProperty("tiscompact.common.speed.v2", "90");

        //Reminder
        reminderCard = properties.getProperty("tiscompact.reminder.card", "21");
        reminderVehicle = properties.getProperty("tiscompact.reminder.vehicle",
                "90");

        languageLicense = properties.getProperty("common.license.pin", "");
        // Boolean.parseBoolean ignores case, so "TRUE" is accepted here, unlike the two keys
        // above. Both of these settings default to true when the key is absent.
        printEUVO561 = Boolean.parseBoolean(properties.getProperty(
                "breach.print.vo561", "true"));
        check28Days = Boolean.parseBoolean(properties.getProperty(
                "breach.check.28days", "true"));
    }

    /**
     * @param b
     */
    public void printBannerPage(boolean b) {
        printBannerPage = b;

    }

    /**
     * @param string
     */
    public void setDelimitter(String string) {
        delimitter = string;

    }

    /**
     * @param string
     */
    public void setExportPath(String string) {
        exportPath = string;

    }

    /**
     * @param string
     */
    public void setLogoPath(String string) {
        logoPath = string;

    }

    /**
     * @param prop
     */
    public void setProperties(Properties prop) {
        // Replacing the properties reloads every field, overwriting values set earlier through the
        // setters.
        properties = prop;
        // load the new changed properties
        loadProperties();
    }

    /**
     * @param string
     */
    public void setReminderCard(String string) {
        reminderCard = string;
    }

    /**
     * @param string
     */
    public void setLanguageLicense(String string) {
        languageLicense = string;

    }

    /**
     * @param string
     */
    public void setReminderVehicle(String string) {
        reminderVehicle = string;
    }

    /**
     * @param string
     */
    public void setV1(String string) {

        // Only text that Integer.parseInt accepts is stored. On anything else, including null,
        // both speeds reset to 80 and 100, not to the load defaults of 50 and 90.
        try {

            Integer.parseInt(string);
            v1 = string;

        } catch (Exception ex) {
            v1 = "80";
            v2 = "100";

        }

    }

    /**
     * @param string
     */
    public void setV2(String string) {

        // This follows the same rule as setV1: invalid text resets v1 to 80 and v2 to 100.
        try {

            Integer.parseInt(string);
            v2 = string;

        } catch (Exception ex) {
            v1 = "80";
            v2 = "100";

        }

    }

    /**
     * Abfrage, ob die Dokumentationsbestätigung ausgedruckt werden, 
     * Abfrage, ob den fehlenden Daten in einem Zeitraum von 28 Tage die VO(EU) 561/2006 Vermerk als Hinweis eingegefügt wird.
     * @return
     */
    public boolean hasToPrintEUVO561() {
        return printEUVO561;
    }


    public void setPrintEUVO561(boolean print) {
        this.printEUVO561 = print;
    }

    /**
     * Legt fest, ob in einem Zeitraum von 28 Tage nur die VO(EU) 561/2006´Vermerk / -hinweis geprüft wird.
     * @param check28DaysOnly
     */
    public void setCheck28Days(boolean check28DaysOnly) {
        this.check28Days = check28DaysOnly;
    }

    public boolean hasToCheck28Days() {
        return check28Days;
    }
}
