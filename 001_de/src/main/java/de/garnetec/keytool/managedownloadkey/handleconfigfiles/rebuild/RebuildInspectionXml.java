/*
 * Serializes the inspection profiles into inspection_2.xml in the config path. The profiles
 * Hashtable maps each profile name to Properties. buildXmlString writes one inspection element per
 * profile, each with a tolerances and an event_thresholds section. Every tag's value comes from
 * the Properties, falling back to the matching DEF_VALUE_ constant when the key is absent. xmlLine
 * indents leaf lines from the static indentLevel counter, which buildXmlString raises and lowers
 * around each section.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild;

import de.ixsavio.tools.xml.AttributesImplUtf;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class RebuildInspectionXml extends AbstractRebuildXml {

	/**
	 * Keys are profile names cast to String, and values are Properties keyed by the XML_TAG_
	 * names; other types fail with ClassCastException in buildXmlString.
	 */
	private Hashtable profiles;

	private String configPath = "";

	/**
	 * Konstruktor-Fassade
	 * 
	 * @param configPath
	 *            Pfad zu den Config-Dateien
	 * @param profiles
	 *            Pruefprofile: Profilname auf Properties mit den Werten
	 */
	public RebuildInspectionXml(String configPath, Hashtable profiles) {
		super();
		this.configPath = configPath;
		this.profiles = profiles;
	}

	/**
	 * Schreibt die inspection-Xml-Datei aus den Profilen in den Config-Pfad.
	 * 
	 * @return Boollean ob der Vorgang erfolgreich war
	 */
	public boolean rebuild() {
		// buildInspectionXml runs before the write, so an unchecked exception from it is not
		// caught here and reaches the caller; only an IOException turns into false.
		boolean myDownloadConfigOK = true;
		try {
			writeConfigFile(configPath,
					"inspection_2.xml",
					buildInspectionXml());
			myDownloadConfigOK = true;
		} catch (IOException e) {
			myDownloadConfigOK = false;
		}
		return myDownloadConfigOK;
	}

	// Einrueckungstiefe der erzeugten Xml-Zeilen
	private static int indentLevel = 0;

	public static final String XML_TAG_INSPECTIONS = "inspections";

	public static final String XML_TAG_INSPECTION = "inspection";

	public static final String XML_TAG_TOLERANCES = "tolerances";

	public static final String XML_TAG_CONTINOUSDRIVING = "continous_driving_time";

	public static final String XML_TAG_CONTINOUSRESET = "continous_rest_time";

	public static final String XML_TAG_DAILYDRIVING = "daily_driving_time";

	public static final String XML_TAG_DAILYTEST = "daily_rest_time";

	public static final String XML_TAG_WEEKLYDRIVING = "weekly_driving_time";

	public static final String XML_TAG_DBLWEEKLYDRIVING = "double_weekly_driving_time";

	public static final String XML_TAG_WEEKLYRESTTIME = "weekly_rest_time";

	public static final String XML_TAG_EVENT_THRESHOLDS = "event_thresholds";

	public static final String XML_TAG_SECURITYBREACH = "security_breach";

	public static final String XML_TAG_POWERSUPPLYBREACH = "power_supply_interruption";

	public static final String XML_TAG_DATAINTEGRITYERROR = "data_integrity_error";

	public static final String XML_TAG_MOTIONDATAERROR = "motion_data_error";

	public static final String XML_TAG_TIMEADJUSTMENTS = "no_of_timeadjustments";

	public static final String XML_TAG_PERIODADJUSTMENTS = "period_of_timeadjustments";

	public static final String XML_TAG_RECALIBRATIONS = "no_of_calibrations";

	public static final String XML_TAG_PERIODRECALIBRATIONS = "period_of_calibrations";

	public static final String XML_TAG_ACCELERATION = "unnormal_acceleration";

	public static final String XML_TAG_OVERSPEEDING = "threshold_overspeeding";

	public static final String XML_TAG_OVERSPEEDINGTIME = "duration_overspeed_checking";

	public static final String XML_TAG_OVERSPEEDINGDISTANCE = "distance_overspeed_checking";

	public static final String XML_TAG_ACTIVITYTYPE = "activity_type";

	public static final String XML_TAG_ACTIVITYTYPETIME = "duration_activity_type_checking";

	public static final String XML_TAG_ACTIVITYTYPEDISTANCE = "distance_activity_type_checking";

	/**
	 * Defaults written when a profile has no property for the matching tag; each string is copied
	 * verbatim into the XML.
	 */
	public static final String DEF_VALUE_CONTINOUSDRIVING = "300";

	public static final String DEF_VALUE_CONTINOUSRESET = "300";

	public static final String DEF_VALUE_DAILYDRIVING = "900";

	public static final String DEF_VALUE_DAILYTEST = "300";

	public static final String DEF_VALUE_WEEKLYDRIVING = "3600";

	public static final String DEF_VALUE_DBLWEEKLYDRIVING = "7200";

	public static final String DEF_VALUE_WEEKLYRESTTIME = "7200";

	public static final String DEF_VALUE_SECURITYBREACH = "1";

	public static final String DEF_VALUE_POWERSUPPLYBREACH = "1";

	public static final String DEF_VALUE_DATAINTEGRITYERROR = "1";

	public static final String DEF_VALUE_MOTIONDATAERROR = "1";

	public static final String DEF_VALUE_TIMEADJUSTMENTS = "2";

	public static final String DEF_VALUE_PERIODADJUSTMENTS = "7";

	public static final String DEF_VALUE_RECALIBRATIONS = "2";

	public static final String DEF_VALUE_PERIODRECALIBRATIONS = "180";

	public static final String DEF_VALUE_ACCELERATION = "10";

	public static final String DEF_VALUE_OVERSPEEDING = "90";

	public static final String DEF_VALUE_OVERSPEEDINGTIME = "120";

	public static final String DEF_VALUE_OVERSPEEDINGDISTANCE = "500";

	public static final String DEF_VALUE_OVERSPEEDINGBREACHES = "1";

	public static final String DEF_VALUE_ACTIVITYTYPE = "3";

	public static final String DEF_VALUE_ACTIVITYTYPETIME = "120";

	public static final String DEF_VALUE_ACTIVITYTYPEDISTANCE = "500";

	public static final String DEF_VALUE_REPLACEMENT_ACTIVITY = "4";

	public static final String DEF_VALUE_REPLACEMENT_OUTOFSCOPE = "0";

	public static final String DEF_VALUE_SWISSMODE = "TRUE";

	public static final String XML_TAG_REPLACEMENT_ACTIVITY = "replacement_activity";

	public static final String XML_TAG_ISDEFAULT = "isDefault";

	public static final String XML_TAG_REPLACEMENT_OUTOFSCOPE = "handle_out_of_scope";

	public static final String XML_TAG_SWISSMODE = "use_swiss_mode";

	public static final String XML_TAG_DELTAK = "deltak";

	public static final String XML_TAG_OVERSPEEDINGBREACHES = "no_of_overspeedings";

	public static final String DEF_VALUE_DELTAK = "8";

	/**
	 * Builds from the profiles given to the constructor.
	 */
	private String buildInspectionXml() {
		return buildXmlString(profiles);
	}

	/**
	 * Methode um die xml-Tags gruppiert als Ausgangstring zu hinterlegen
	 * 
	 * @param profiles
	 *            Hashtable wird korrekt verarbeitet und in String geschrieben
	 * @return der String zu den xml-Tag hinzugefuegt werden
	 */
	public static final String buildXmlString(Hashtable profiles) {
		// Profiles come out in Hashtable key enumeration order, which need not match insertion or
		// name order. Only leaf lines carry tab indentation; the wrapping tags start at column
		// zero.
		String crlf = "\n";
		StringBuffer strBuf = new StringBuffer();
		strBuf
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + crlf);
		strBuf.append("<" + XML_TAG_INSPECTIONS + ">" + crlf);
		// indentLevel is static, so all calls share it. Within each profile the increments and
		// decrements cancel out, and the final decrement undoes this one, so the level is back to
		// its old value on a normal return.
		indentLevel++;
		Enumeration profileNames = profiles.keys();
		String profileName = "";
		String isDefault = "";
		while (profileNames.hasMoreElements()) {
			profileName = (String) profileNames.nextElement();
			Properties values = (Properties) profiles.get(profileName);
			// Example: a profile "P" holding only isDefault=TRUE and daily_driving_time=540 is
			// written as <inspection name="P" isDefault="TRUE">. It gets 540 for
			// daily_driving_time and the defaults everywhere else, such as 300 for
			// continous_driving_time.
			isDefault = values.getProperty(XML_TAG_ISDEFAULT,
					"FALSE");
			strBuf
					.append("<" + XML_TAG_INSPECTION + " name=\""
							+ AttributesImplUtf.xmlEscape(profileName)
							+ "\" isDefault=\"" + isDefault + "\">" + crlf);
			indentLevel++;
			strBuf.append("<" + XML_TAG_TOLERANCES + ">" + crlf);
			indentLevel++;
			strBuf.append(xmlLine(values, XML_TAG_CONTINOUSDRIVING,
					DEF_VALUE_CONTINOUSDRIVING)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_CONTINOUSRESET,
					DEF_VALUE_CONTINOUSRESET)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_DAILYDRIVING,
					DEF_VALUE_DAILYDRIVING)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_DAILYTEST,
					DEF_VALUE_DAILYTEST)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_WEEKLYDRIVING,
					DEF_VALUE_WEEKLYDRIVING)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_DBLWEEKLYDRIVING,
					DEF_VALUE_DBLWEEKLYDRIVING)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_WEEKLYRESTTIME,
					DEF_VALUE_WEEKLYRESTTIME)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_REPLACEMENT_ACTIVITY,
					DEF_VALUE_REPLACEMENT_ACTIVITY)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_REPLACEMENT_OUTOFSCOPE,
					DEF_VALUE_REPLACEMENT_OUTOFSCOPE)
					+ crlf);			
			strBuf.append(xmlLine(values, XML_TAG_SWISSMODE,
					DEF_VALUE_SWISSMODE)
					+ crlf);
			indentLevel--;
			strBuf.append("</" + XML_TAG_TOLERANCES + ">" + crlf);
			strBuf.append("<" + XML_TAG_EVENT_THRESHOLDS + ">" + crlf);
			indentLevel++;
			strBuf.append(xmlLine(values, XML_TAG_SECURITYBREACH,
					DEF_VALUE_SECURITYBREACH)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_POWERSUPPLYBREACH,
					DEF_VALUE_POWERSUPPLYBREACH)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_DATAINTEGRITYERROR,
					DEF_VALUE_DATAINTEGRITYERROR)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_MOTIONDATAERROR,
					DEF_VALUE_MOTIONDATAERROR)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_TIMEADJUSTMENTS,
					DEF_VALUE_TIMEADJUSTMENTS)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_PERIODADJUSTMENTS,
					DEF_VALUE_PERIODADJUSTMENTS)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_RECALIBRATIONS,
					DEF_VALUE_RECALIBRATIONS)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_PERIODRECALIBRATIONS,
					DEF_VALUE_PERIODRECALIBRATIONS)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_DELTAK,
					DEF_VALUE_DELTAK)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_ACCELERATION,
					DEF_VALUE_ACCELERATION)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_OVERSPEEDING,
					DEF_VALUE_OVERSPEEDING)
					+ crlf);
			strBuf.append(xmlLine(values, XML_TAG_OVERSPEEDINGBREACHES,
					DEF_VALUE_OVERSPEEDINGBREACHES)
					+ crlf);
			// Only one of the two overspeed checking tags is written. The time tag is written when
			// the distance property is absent or empty; otherwise the distance tag is written, and
			// the time property does not affect the choice. Example: distance "" with time "60"
			// writes duration_overspeed_checking 60, while distance "400" writes
			// distance_overspeed_checking 400 and omits the time.
			if ((values.getProperty(XML_TAG_OVERSPEEDINGDISTANCE, "").length() == 0)
					&& ((values.getProperty(XML_TAG_OVERSPEEDINGDISTANCE, "")
							.length() == 0) || (values.getProperty(
							XML_TAG_OVERSPEEDINGTIME, "").length() == 0))) {
				strBuf.append(xmlLine(values, XML_TAG_OVERSPEEDINGTIME,
						DEF_VALUE_OVERSPEEDINGTIME)
						+ crlf);
			} else {
				strBuf.append(xmlLine(values, XML_TAG_OVERSPEEDINGDISTANCE,
						DEF_VALUE_OVERSPEEDINGDISTANCE)
						+ crlf);
			}
			strBuf.append(xmlLine(values, XML_TAG_ACTIVITYTYPE,
					DEF_VALUE_ACTIVITYTYPE)
					+ crlf);
			// The activity type check follows the same rule: the time tag, unless a non-empty
			// distance property exists.
			if ((values.getProperty(XML_TAG_ACTIVITYTYPEDISTANCE, "").length() == 0)
					&& ((values.getProperty(XML_TAG_ACTIVITYTYPEDISTANCE, "")
							.length() == 0) || (values.getProperty(
							XML_TAG_ACTIVITYTYPETIME, "").length() == 0))) {
				strBuf.append(xmlLine(values, XML_TAG_ACTIVITYTYPETIME,
						DEF_VALUE_ACTIVITYTYPETIME)
						+ crlf);
			} else {
				strBuf.append(xmlLine(values, XML_TAG_ACTIVITYTYPEDISTANCE,
						DEF_VALUE_ACTIVITYTYPEDISTANCE)
						+ crlf);
			}
			indentLevel--;
			strBuf.append("</" + XML_TAG_EVENT_THRESHOLDS + ">" + crlf);
			indentLevel--;
			strBuf.append("</" + XML_TAG_INSPECTION + ">" + crlf);
		}
		// Closes the root element, with no trailing newline unlike the other lines.
		indentLevel--;
		strBuf.append("</" + XML_TAG_INSPECTIONS + ">");
		return strBuf.toString();
	}

	private static final String xmlLine(Properties values, String xmlTag,
			String defValueTag) {
		String retVal = "";
		// Writes one tab per current level, so leaf lines get three tabs when the build started at
		// level 0. The value, taken from the Properties or the default, is then XML-escaped.
		for (int i = 0; i < indentLevel; i++) {
			retVal += "\t";
		}
		retVal += "<" + xmlTag + ">"
				+ AttributesImplUtf.xmlEscape(values.getProperty(xmlTag, defValueTag))
				+ "</" + xmlTag + ">";
		return retVal;
	}

}
