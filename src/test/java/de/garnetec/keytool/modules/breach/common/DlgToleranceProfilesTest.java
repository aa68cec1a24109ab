package de.garnetec.keytool.modules.breach.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Support.find;

import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.translation.Translation;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.JideTable;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Test;

/** The summary lines under the profile table name the selected profile's tolerances; deleting, renaming and confirming profiles. */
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

	@Test
	public void deleteWithoutSelectionAndRenamingToATakenNameKeepBothProfiles() {
		DlgToleranceProfiles dlg = dialogWith("Default", "Strict");
		JideTable table = find(dlg.getContentPane(), JideTable.class).get(0);
		// the add and delete buttons, the two without text
		List<JButton> icons = new ArrayList<JButton>();
		for (JButton b : find(dlg.getContentPane(), JButton.class))
			if (b.getParent() instanceof ButtonPanel && (b.getText() == null || b.getText().length() == 0))
				icons.add(b);
		table.clearSelection();
		icons.get(1).doClick();
		assertEquals(2, table.getRowCount());

		// rows sorted by name: Default, Strict
		table.getSelectionModel().setSelectionInterval(1, 1);
		table.editCellAt(1, 1);
		((JTextField) table.getEditorComponent()).setText("Default");
		table.getCellEditor().stopCellEditing();
		assertEquals(new HashSet<String>(Arrays.asList("Default", "Strict")), dlg.getProfiles().keySet());
	}

	@Test
	public void enterConfirmsAndMakesOneProfileTheDefault() {
		DlgToleranceProfiles dlg = dialogWith("Default", "Strict");
		dlg.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
				.actionPerformed(new ActionEvent(dlg.getRootPane(), ActionEvent.ACTION_PERFORMED, null));
		assertEquals("the result of OK", StandardDialog.RESULT_AFFIRMED, dlg.getDialogResult());
		int defaults = 0;
		for (Object profile : dlg.getProfiles().values())
			defaults += "TRUE".equals(((Properties) profile).getProperty("isDefault")) ? 1 : 0;
		assertEquals("default profiles", 1, defaults);
	}

	/** The dialog laid out with the named profiles, none of them marked as default. */
	private DlgToleranceProfiles dialogWith(String... names) {
		Hashtable profiles = new Hashtable();
		for (String name : names)
			profiles.put(name, InspectionConfig.defaultProperties());
		DlgToleranceProfiles dlg = new DlgToleranceProfiles(Translation.getInstance(), frame,
				IconHandling.getInstance().getInfringementEvaluate(3, false));
		dlg.loadProfiles(profiles);
		dlg.pack();
		return dlg;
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
