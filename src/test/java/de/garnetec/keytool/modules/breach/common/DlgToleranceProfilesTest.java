package de.garnetec.keytool.modules.breach.common;

import static org.junit.Assert.assertTrue;

import de.garnetec.keytool.gui.translation.Translation;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** The summary lines under the profile table name the selected profile's tolerances. */
public class DlgToleranceProfilesTest {

	private final JFrame frame = new JFrame();

	@After
	public void tearDown() {
		frame.dispose();
	}

	@Test
	public void summaryShowsTheTimeOrDistanceTolerances() {
		Properties time = new Properties();
		time.setProperty(InspectionConfig.THRESHOLD_OVERSPEEDING_KEY, "87");
		time.setProperty(InspectionConfig.DURATION_OVERSPEED_CHECKING_KEY, "75");
		time.setProperty(InspectionConfig.ACTIVITY_TYPE_KEY, "3");
		time.setProperty(InspectionConfig.DURATION_ACTIVITY_TYPE_CHECKING_KEY, "150");
		assertContains(summaryOf(time), "87 km/h", "00:01:15", "Driving", "00:02:30");

		Properties distance = new Properties();
		distance.setProperty(InspectionConfig.THRESHOLD_OVERSPEEDING_KEY, "83");
		distance.setProperty(InspectionConfig.DISTANCE_OVERSPEED_CHECKING_KEY, "650");
		distance.setProperty(InspectionConfig.ACTIVITY_TYPE_KEY, "2");
		distance.setProperty(InspectionConfig.DISTANCE_ACTIVITY_TYPE_CHECKING_KEY, "1200");
		assertContains(summaryOf(distance), "83 km/h", "650 m", "Work", "1200 m");
	}

	/** Loads one profile, selects its row and returns the text the dialog shows under the table. */
	private String summaryOf(Properties profile) {
		Hashtable profiles = new Hashtable();
		profiles.put("Test profile", profile);
		DlgToleranceProfiles dlg = new DlgToleranceProfiles(Translation.getInstance(), frame, "");
		dlg.loadProfiles(profiles);
		Container content = (Container) dlg.createContentPanel();
		JTable table = (JTable) ((JScrollPane) content.getComponent(0)).getViewport().getView();
		JTextArea summary = (JTextArea) content.getComponent(1);
		table.getSelectionModel().setSelectionInterval(0, 0);
		dlg.dispose();
		return summary.getText();
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts)
			assertTrue("'" + part + "' missing in: " + text, text.contains(part));
	}
}
