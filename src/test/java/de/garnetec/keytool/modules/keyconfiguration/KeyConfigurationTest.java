package de.garnetec.keytool.modules.keyconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Support.*;

import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.ManageDownloadkey;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The key configuration module on one simulated key (two volume folders of the folder that
 * keytool.volumes names), hosted on ManageDownloadkey as the program does; the tests run in name
 * order on that key. Dialogs are answered by a robot thread that records their titles.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyConfigurationTest {

	private static final String VIN = "WDB96340310123456";

	private static final Translation T = Translation.getInstance();

	private static File root;

	private static File volumes;

	private static File config;

	private static KeyConfiguration module;

	@BeforeClass
	public static void attachKey() throws Exception {
		Locale.setDefault(Locale.UK);
		root = Files.createTempDirectory("keyconfig").toFile();
		volumes = new File(root, "volumes");
		write(new File(volumes, "KEYTOOLS_1/serial.txt"), "4712\n");
		write(new File(volumes, "DOWNLOADKEY_1/serial.txt"), "4712\n");
		write(new File(volumes, "KEYTOOLS_1/Config/KeyToolsProp.prop"), "keytool.common.language=en\nkeytool.common.country=GB\n");
		write(new File(volumes, "KEYTOOLS_1/Config/modules.prop"),
				"module.1.class=de.garnetec.keytool.modules.keyconfiguration.KeyConfiguration\n");
		new File(volumes, "DOWNLOADKEY_1/Download").mkdirs();
		config = new File(volumes, "DOWNLOADKEY_1/Config");
		System.setProperty("keytool.volumes", volumes.getPath());
		module = new KeyConfiguration(T, null, null, null, null, null);
		module.setStoreInterface(new ManageDownloadkey(module, LOGGER, T, null, false));
		awaitKeyShown();
	}

	@AfterClass
	public static void detach() {
		System.clearProperty("keytool.volumes");
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(config, name).toPath()), "UTF-8");
	}

	private static void awaitKeyShown() throws Exception {
		await("the key", new Callable<Boolean>() {
			public Boolean call() {
				TreePath path = module.getTree().getSelectionPath();
				return path != null && path.getPathCount() == 2 && module.getAdditionalFunctionButtons()[0].isEnabled();
			}
		});
	}

	private static TreeNode keyNode() {
		return module.getRootNode().getChildAt(0);
	}

	private static void select(final TreeNode node) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				module.getTree().setSelectionPath(new TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath()));
			}
		});
	}

	/** Presses a function button (or any command) through the controller. */
	private static Runnable command(final String command) {
		return new Runnable() {
			public void run() {
				module.ctrl.actionPerformed(new ActionEvent(module.getTree(), 0, command));
			}
		};
	}

	private static Answer passwords(final String... passwords) {
		return new Answer() {
			public void answer(JDialog dialog) throws Exception {
				List<JPasswordField> fields = find(dialog.getContentPane(), JPasswordField.class);
				for (int i = 0; i < passwords.length; i++) {
					fields.get(i).setText(passwords[i]);
				}
				option(JOptionPane.OK_OPTION).answer(dialog);
			}
		};
	}

	private static Date day(int year, int month, int day) {
		return new Date(Date.UTC(year - 1900, month - 1, day, 0, 0, 0));
	}

	@Test(timeout = 120000)
	public void a_changedSettingsAreStoredAndComeBackAfterTheKeyReturns() throws Exception {
		final KeyConfigurationPanel panel = module.panel;
		assertTrue(panel.isCompleteDownloadSelected());
		onEdt(new Runnable() {
			public void run() {
				panel.setDownloadType(KeyConfigurationPanel.DOWNLOAD_TYPE_SELECTIVE);
				module.ctrl.setEventsFaultsChecked(false);
				module.ctrl.setVdoDownloadGrouping(true);
				module.ctrl.setVdoProfilesChecked(true);
				module.ctrl.setVdoStatusChecked(false);
				module.ctrl.setLastDaysEnabled(true);
				module.ctrl.setLastDays("30");
			}
		});
		List<String> titles = run(command("STORE_CONFIG"), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYTOOL_TITLE_FILE_SAVED"), titles.get(0));
		String xml = read("download_2.xml");
		assertTrue(xml, xml.contains("downloadtype=\"selective\""));
		assertTrue(xml, xml.contains("eventsandfaults=\"false\""));
		assertTrue(xml, xml.contains("vdoprofiles=\"true\""));
		assertTrue(xml, xml.contains("timerange=\"lastdays\"") && xml.contains("lastdays=\"30\""));
		assertFalse(xml, xml.contains("tracebuffer"));

		onEdt(new Runnable() {
			public void run() {
				module.ctrl.setFromToEnabled(true);
				module.ctrl.beginSuppress();
				module.ctrl.setFromDate(day(2024, 3, 1));
				module.ctrl.setToDate(day(2024, 3, 10));
				module.ctrl.endSuppress();
				module.store(false);
			}
		});
		xml = read("download_2.xml");
		assertTrue(xml, xml.contains("timerange=\"period\"") && xml.contains("from=\"1709251200\"")
				&& xml.contains("to=\"1710028800\""));

		File away = new File(root, "away");
		away.mkdirs();
		assertTrue(new File(volumes, "DOWNLOADKEY_1").renameTo(new File(away, "DOWNLOADKEY_1")));
		assertTrue(new File(volumes, "KEYTOOLS_1").renameTo(new File(away, "KEYTOOLS_1")));
		await("the key to go", new Callable<Boolean>() {
			public Boolean call() {
				return module.getRootNode().getChildCount() == 0;
			}
		});
		assertTrue(new File(away, "DOWNLOADKEY_1").renameTo(new File(volumes, "DOWNLOADKEY_1")));
		assertTrue(new File(away, "KEYTOOLS_1").renameTo(new File(volumes, "KEYTOOLS_1")));
		awaitKeyShown();
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertTrue(panel.isSelectiveDownloadSelected());
		assertFalse(panel.isActivitiesAndEvents());
		assertTrue(panel.isActivitiesAndDetailedSpeed());
		assertTrue(panel.isVdoGroupingAndProfiles());
		assertFalse(panel.isVdoGroupingAndStatus());
		assertTrue(panel.isTimePeriodSelected());
		assertEquals(day(2024, 3, 1), panel.getFromDate());
		assertEquals(day(2024, 3, 10), panel.getToDate());
	}

	@Test(timeout = 120000)
	public void b_invalidDaysAndReversedRangeAreCaught() throws Exception {
		String before = read("download_2.xml");
		onEdt(new Runnable() {
			public void run() {
				module.ctrl.setLastDaysEnabled(true);
				module.ctrl.setLastDays("two weeks");
			}
		});
		List<String> titles = run(command("STORE_CONFIG"), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYCONFIGURATION_LASTDAYS_WRONG_INPUT_TITLE"), titles.get(0));
		assertEquals("14", module.panel.getLastDays());
		assertEquals(before, read("download_2.xml"));

		onEdt(new Runnable() {
			public void run() {
				module.ctrl.setFromToEnabled(true);
				module.ctrl.beginSuppress();
				module.ctrl.setFromDate(day(2024, 5, 20));
				module.ctrl.setToDate(day(2024, 5, 2));
				module.ctrl.endSuppress();
			}
		});
		titles = run(command("STORE_CONFIG"), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYCONFIGURATION_FROM_TO_WRONG_RANGE_TITLE"), titles.get(0));
		assertFalse(module.panel.getFromDate().after(module.panel.getToDate()));
		assertEquals(before, read("download_2.xml"));

		// an end date typed before the start date moves the end date back, not the start date
		titles = run(new Runnable() {
			public void run() {
				module.ctrl.setToDate(day(2024, 5, 1));
			}
		}, option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYCONFIGURATION_FROM_TO_WRONG_RANGE_TITLE"), titles.get(0));
		assertEquals(day(2024, 5, 20), module.panel.getFromDate());
		assertEquals(day(2024, 5, 20), module.panel.getToDate());
	}

	@Test(timeout = 120000)
	public void c_vehicleIsCreatedAfterATooShortVinIsRefused() throws Exception {
		select(keyNode());
		List<String> titles = run(command("CREATE_VEHICLE"), vehicle("WDB963", "HH-AB 12"),
				option(JOptionPane.YES_OPTION), vehicle(VIN, "HH-AB 12"));
		assertEquals(T.getString("KEYCONFIG_WRONG_VEHICLE_DATA"), titles.get(1));
		assertEquals(1, keyNode().getChildCount());
		assertEquals("HH-AB 12 / " + VIN, keyNode().getChildAt(0).toString());
		assertEquals(3, module.getTree().getSelectionPath().getPathCount());
		assertTrue(read("stored_2.xml").contains(VIN));

		onEdt(new Runnable() {
			public void run() {
				module.ctrl.applySelection(true);
				module.ctrl.setTechnicalDataChecked(false);
				module.store(false);
			}
		});
		String xml = read("download_2.xml");
		assertTrue(xml, xml.contains("<car vin=\"" + VIN + "\" vrn=\"HH-AB 12\""));
		assertTrue(xml, xml.contains("technicaldata=\"false\""));
	}

	@Test(timeout = 120000)
	public void e_resetAllGoesBackToTheFactorySettings() throws Exception {
		List<String> titles = run(command("RESET_ALL"), option(JOptionPane.YES_OPTION), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYTOOL_TITLE_FILE_SAVED"), titles.get(1));
		String xml = read("download_2.xml");
		assertFalse(xml, xml.contains("selective") || xml.contains("timerange") || xml.contains("\"false\""));
		assertTrue(module.panel.isCompleteDownloadSelected());
		assertTrue(module.panel.isActivitiesAndEvents());
	}

	@Test(timeout = 120000)
	public void f_keyIsProtectedItsPasswordChangedAndProtectionEnded() throws Exception {
		final DownloadDataIf key = module.getDownloadData();
		assertFalse(key.isKeyProtected());
		List<String> titles = run(command("SET_PW_PROTECTION"), passwords("secret", "other"), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYCONFIG_SET_PW_PROTECTION"), titles.get(1));
		assertFalse(key.isKeyProtected());
		run(command("SET_PW_PROTECTION"), passwords("secret", "secret"), option(JOptionPane.OK_OPTION));
		assertTrue(key.isKeyProtected());
		titles = run(command("CHANGE_PW_DOWNLOADKEY"), passwords("wrong", "new", "new"), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYTOOL_TITLE_ERROR"), titles.get(1));
		run(command("CHANGE_PW_DOWNLOADKEY"), passwords("secret", "new", "new"), option(JOptionPane.OK_OPTION));
		titles = run(command("SET_PW_PROTECTION"), passwords("secret"), option(JOptionPane.OK_OPTION));
		assertEquals(T.getString("KEYTOOL_TITLE_ERROR"), titles.get(1));
		assertTrue(key.isKeyProtected());
		run(command("SET_PW_PROTECTION"), passwords("new"), option(JOptionPane.OK_OPTION));
		assertFalse(key.isKeyProtected());
	}

	@Test(timeout = 120000)
	public void g_massMemoryGroupingChecksTheOverviewAgain() throws Exception {
		final KeyConfigurationPanel panel = module.panel;
		select(keyNode());
		onEdt(new Runnable() {
			public void run() {
				panel.setDownloadType(KeyConfigurationPanel.DOWNLOAD_TYPE_SELECTIVE);
				panel.setCardDownloadSelected(true);
				panel.setVdoGroupingAndOverviewSelected(false);
				panel.setMassMemoryGroupingSelected(false);
				for (JCheckBox box : find(panel, JCheckBox.class)) {
					if (KeyConfigurationPanel.ACTION_ACTIVITIES.equals(box.getActionCommand()))
						module.ctrl.actionPerformed(new ActionEvent(box, 0, box.getActionCommand()));
				}
				for (JCheckBox box : find(panel, JCheckBox.class)) {
					if (KeyConfigurationPanel.ACTION_MASS_MEMORY_DOWNLOAD_GROUPING.equals(box.getActionCommand())) {
						box.setSelected(true);
						module.ctrl.actionPerformed(new ActionEvent(box, 0, box.getActionCommand()));
					}
				}
				module.store(false);
			}
		});
		assertTrue(panel.isActivitiesAndOverview());
		String xml = read("download_2.xml");
		assertTrue(xml, xml.contains("overview=\"true\""));
	}
}
