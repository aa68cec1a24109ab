package de.garnetec.keytool.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.Support.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.jidesoft.dialog.BannerPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import de.garnetec.keytool.gui.dialog.OptionDialog;
import de.garnetec.keytool.gui.dialog.OptionDialogModel;
import de.garnetec.keytool.gui.eventhandler.KeyToolEvent;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventListener;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.DataChangedInformerIf;
import de.garnetec.keytool.managedownloadkey.ManageDownloadkey;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.calendaroverview.CalendarOverview;
import de.garnetec.keytool.modules.keyconfiguration.KeyConfiguration;
import de.garnetec.keytool.modules.tiscompact.Reminder;
import de.garnetec.keytool.modules.tiscompact.TisCompact;
import de.garnetec.keytool.modules.breach.checking.eu.JPanelOptionBreachEU;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.administration.JPanelConfig;
import testsupport.Support.Answer;
import testsupport.VuDownloadBuilder;

/** The events of the modules, carried out by the container model on a key found through keytool.volumes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyToolContainerModelTest {

	private static final String VIN = "VF644AHH000000125";
	private static File root, app, data;
	private static KeyToolContainerModel model;
	private static KeyToolContainer frame;
	private static ManageDownloadkey manageDownloadkey;
	/** Hands the events on to the model at once, on the caller's thread. */
	private static final KeyToolEventDispatcherInterface DIRECT = new KeyToolEventDispatcherInterface() {
		public void addKeyToolEventListener(KeyToolEventListener listener) {
		}

		public void fireMyEvent(Object src, Properties values) {
			model.keyToolEventOccured(new KeyToolEvent(src, values));
		}
	};

	@BeforeClass
	public static void attachKey() throws Exception {
		Locale.setDefault(Locale.UK);
		root = Files.createTempDirectory("container").toFile();
		app = new File(root, "volumes/KEYTOOLS_1");
		data = new File(root, "volumes/DOWNLOADKEY_1");
		write(new File(app, "serial.txt"), "4711\n");
		write(new File(data, "serial.txt"), "4711\n");
		write(new File(app, "Config/modules.prop"), "");
		write(new File(app, "Config/KeyToolsProp.prop"), "keytool.common.language=en\nkeytool.common.country=GB\n"
				+ "keytool.common.archivepath=" + new File(root, "archive").getPath() + "\n");
		new File(data, "Download").mkdirs();
		new VuDownloadBuilder().overview(VIN, 17, "DS 895CJ", 1710411300L, 1710324900L, 1710411300L)
				.write(new File(data, "Download/vu.DDD").toPath());
		System.setProperty("keytool.volumes", new File(root, "volumes").getPath());

		Translation translation = Translation.getInstance();
		model = new KeyToolContainerModel(translation);
		frame = new KeyToolContainer(model, model, "KeyTools", "Options");
		manageDownloadkey = new ManageDownloadkey(model, model, translation, frame, false);
		model.init(manageDownloadkey, DIRECT, frame);
		for (int i = 0; i < 300 && (key() == null || downloads().length == 0); i++)
			Thread.sleep(100);
		assertEquals(1, downloads().length);
	}

	@AfterClass
	public static void detach() {
		System.clearProperty("keytool.volumes");
	}

	private static DownloadDataIf key() {
		ArrayList drives = manageDownloadkey.getAllDownloadDrives();
		for (int i = 0; i < drives.size(); i++) {
			if ("4711".equals(((DownloadDataIf) drives.get(i)).getSerialNumber()))
				return (DownloadDataIf) drives.get(i);
		}
		return null;
	}

	/** The files of the key's download folder, once parsed and renamed. */
	private static String[] downloads() {
		String[] names = new File(data, "Download").list();
		return names == null || names.length != 1 || !names[0].startsWith("M_") ? new String[0] : names;
	}

	private static void fire(String command, Properties values) {
		values.put("command", command);
		values.put(DownloadDataIf.class, key());
		KeyToolEvent event = new KeyToolEvent("Test", values);
		assertTrue(model.willHandleEvent(event));
		model.keyToolEventOccured(event);
	}

	/** The options dialog's OK with the key's settings and another archive folder. */
	private static void storeArchive(String archivePath) {
		Properties configuration = new Properties();
		configuration.putAll(key().getProperties());
		configuration.setProperty("keytool.common.archivepath", archivePath);
		Properties values = new Properties();
		values.put(Properties.class, configuration);
		fire("storeConfiguration", values);
	}

	@Test
	public void a_storeConfigurationWritesTheSettingsAndRegistersTheNewArchive() throws Exception {
		File newArchive = new File(root, "archive2");
		storeArchive(newArchive.getPath());

		Properties stored = new Properties();
		stored.load(new java.io.StringReader(read(new File(app, "Config/KeyToolsProp.prop"))));
		assertEquals(newArchive.getPath(), stored.getProperty("keytool.common.archivepath"));
		ArrayList drives = manageDownloadkey.getAllDownloadDrives();
		for (int i = 0; i < drives.size(); i++) {
			DownloadDataIf drive = (DownloadDataIf) drives.get(i);
			if (drive.isArchiveFolder())
				assertEquals(newArchive.getPath() + File.separator, drive.getArchiveFolder());
		}
		assertTrue(new File(newArchive, "stored_2.xml").exists());
	}

	@Test
	public void b_fileOperationArchivesTheFilesIntoTheTargetFolder() throws Exception {
		String name = downloads()[0];
		ArrayList files = new ArrayList();
		files.add(name);
		Properties values = new Properties();
		values.put("files", files);
		values.put("targetFolder", key().getArchiveFolder());
		values.put("operationId", new Integer(2));
		fire("fileOperation", values);

		assertTrue(new File(key().getArchiveFolder(), name).exists());
		assertTrue(new File(data, "Download/" + name).exists());
	}

	@Test
	public void bb_copyGoesIntoTheTypedFolderAndCancelCopiesNothing() throws Exception {
		final ArrayList files = new ArrayList();
		files.add(downloads()[0]);
		final File typed = new File(root, "typed");
		for (final String button : new String[] { "OptionPane.cancelButtonText", "OptionPane.okButtonText" }) {
			run(new Runnable() {
				public void run() {
					model.fileOperation(key(), files, root.getPath(), 0);
				}
			}, new Answer() {
				public void answer(JDialog dialog) {
					find(find(dialog.getContentPane(), JFileChooser.class).get(0), JTextField.class).get(0).setText("typed");
					click(dialog, UIManager.getString(button));
				}
			});
			assertEquals(button.startsWith("OptionPane.ok"), new File(typed, downloads()[0]).exists());
		}
	}

	@Test
	public void c_deleteVehicleRemovesItFromBothFilesAndTellsTheModules() throws Exception {
		if (!read(new File(data, "Config/stored_2.xml")).contains(VIN) || !read(new File(data, "Config/inspected_2.xml")).contains(VIN))
			fail("the vehicle was never stored");
		final ArrayList removed = new ArrayList();
		manageDownloadkey.addInformer((DataChangedInformerIf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DataChangedInformerIf.class }, (proxy, method, args) -> {
					if (method.getName().equals("removedFilesAvailable"))
						removed.addAll(Arrays.asList((String[]) args[0]));
					return null;
				}));
		final String name = downloads()[0];
		final Properties values = new Properties();
		values.put("vin", VIN);
		values.put("vrn", "DS 895CJ");
		values.put("equipmentType", new Integer(6));
		run(new Runnable() {
			public void run() {
				fire("deleteVehicle", values);
			}
		}, option(JOptionPane.YES_OPTION));

		assertFalse(read(new File(data, "Config/stored_2.xml")).contains(VIN));
		assertFalse(read(new File(data, "Config/inspected_2.xml")).contains(VIN));
		assertTrue(removed.contains(name));
	}

	@Test
	public void d_optionsDialogStoresTheChangesOfEveryPage() throws Exception {
		final File newArchive = new File(root, "archive3");
		final Translation translation = Translation.getInstance();
		final ArrayList panes = new ArrayList();
		panes.add(new JPanelConfig(translation));
		panes.add(new JPanelOptionBreachEU(translation));
		panes.add(new de.garnetec.keytool.modules.calibration.common.JPanelConfig(translation));
		onEdt(new Runnable() {
			public void run() {
				OptionDialog dialog = new OptionDialog(frame, "Options", "Options",
						IconHandling.getInstance().getConfiguration(3, false), translation, new ArrayList());
				OptionDialogModel dialogModel = new OptionDialogModel(dialog, key(), manageDownloadkey.getAllDownloadDrives(),
						panes, DIRECT);
				dialog.setOptionDialogModel(dialogModel);
				dialog.setProperties(key().getProperties());
				for (int i = 0; i < panes.size(); i++)
					((OptionPaneIf) panes.get(i)).setProperties(key().getProperties());
				dialog.pack();
				for (JTextField field : find(dialog.getContentPane(), JTextField.class)) {
					if (field.getText().equals(key().getProperties().getProperty("keytool.common.archivepath")))
						field.setText(newArchive.getPath());
				}
				find((JPanelConfig) panes.get(0), JTextField.class).get(6).setText("30");
				for (JCheckBox box : find((JPanelOptionBreachEU) panes.get(1), JCheckBox.class))
					box.setSelected(false);
				dialog.setDialogResult(OptionDialog.RESULT_AFFIRMED);
				dialogModel.storeDataToProperties();
			}
		});

		Properties stored = new Properties();
		stored.load(new java.io.StringReader(read(new File(app, "Config/KeyToolsProp.prop"))));
		assertEquals(newArchive.getPath(), stored.getProperty("keytool.common.archivepath"));
		assertEquals("30", stored.getProperty("tiscompact.reminder.card"));
		assertEquals("false", stored.getProperty("breach.print.vo561"));
		assertEquals("false", stored.getProperty("breach.check.28days"));
	}

	@Test
	public void e_selectModuleShowsTheModuleBeforeTheNextEvent() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				model.createModule(new Module(1, CalendarOverview.class.getName(), new Properties()));
				model.createModule(new Module(2, TisCompact.class.getName(), new Properties()));
			}
		});
		Properties values = new Properties();
		values.put("target", "TISCOMPACT_II_MODULENAME");
		fire("selectModule", values);

		assertEquals(1, frame.outlookPane.getSelectedIndex());
	}

	@Test
	public void f_theModulesTakeTheKeyManagersNoticesOnTheEventThread() throws Exception {
		final ArrayList onEventThread = new ArrayList();
		onEdt(new Runnable() {
			public void run() {
				for (JTree tree : find(frame.outlookPane, JTree.class))
					tree.getModel().addTreeModelListener((TreeModelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class[] { TreeModelListener.class }, (proxy, method, args) -> {
								onEventThread.add(SwingUtilities.isEventDispatchThread());
								return null;
							}));
			}
		});
		manageDownloadkey.informFileNames(new String[] { "gone.DDD" }, key(), false);

		assertFalse(onEventThread.isEmpty());
		assertFalse(onEventThread.contains(Boolean.FALSE));
	}

	@Test
	public void g_anArchiveChosenAgainShowsItsDownloads() throws Exception {
		File arcA = new File(root, "arcA");
		arcA.mkdirs();
		new VuDownloadBuilder().overview("WDB9634031L000001", 13, "B-TS 1", 1710411300L, 1710324900L, 1710411300L)
				.write(new File(arcA, "vu.DDD").toPath());
		for (File archive : new File[] { arcA, new File(root, "archive"), arcA }) {
			storeArchive(archive.getPath());
		}
		ArrayList drives = manageDownloadkey.getAllDownloadDrives();
		for (int i = 0; i < drives.size(); i++) {
			DownloadDataIf drive = (DownloadDataIf) drives.get(i);
			if (drive.isArchiveFolder())
				assertEquals(1, drive.getAllEquipmentDownloads().size());
		}
	}

	@Test
	public void h_theLanguageChosenInTheOptionsIsInForceAndTakenFromTheKeyAtTheStart() throws Exception {
		final Translation translation = Translation.getInstance();
		try {
			onEdt(new Runnable() {
				public void run() {
					OptionDialog dialog = new OptionDialog(frame, "Options", "Options",
							IconHandling.getInstance().getConfiguration(3, false), translation, new ArrayList());
					OptionDialogModel dialogModel = new OptionDialogModel(dialog, key(), manageDownloadkey.getAllDownloadDrives(),
							new ArrayList(), DIRECT);
					dialog.setOptionDialogModel(dialogModel);
					dialog.setProperties(key().getProperties());
					find(dialog.returnPanel(), JComboBox.class).get(0).setSelectedItem(translation.getLanguage("de"));
					dialog.setDialogResult(OptionDialog.RESULT_AFFIRMED);
					dialogModel.storeDataToProperties();
				}
			});
			assertEquals(Locale.GERMANY, translation.getActLocale());
			// the module in use shows its dates in it: 14 Mar 2024, the download's day
			assertTrue(labels(frame.outlookPane.getSelectedComponent()).contains("14.03.2024"));

			translation.setNewLocale(frame, Locale.UK, key(), false);
			model.newDrivesAvailable(manageDownloadkey.getAllDownloadDrives());
			assertEquals(Locale.GERMANY, translation.getActLocale());
		} finally {
			translation.setNewLocale(frame, Locale.UK, key(), false);
		}
	}

	@Test
	public void i_aDeletedVehicleLeavesTheTreeOfTheModuleInUse() throws Exception {
		final Properties values = new Properties();
		values.put("command", "deleteVehicle");
		values.put("vin", "WDB9634031L000001");
		values.put("vrn", "B-TS 1");
		values.put("equipmentType", new Integer(6));
		ArrayList drives = manageDownloadkey.getAllDownloadDrives();
		for (int i = 0; i < drives.size(); i++) {
			if (((DownloadDataIf) drives.get(i)).isArchiveFolder())
				values.put(DownloadDataIf.class, drives.get(i));
		}
		assertTrue(labels(frame.outlookPane.getSelectedComponent()).contains("WDB9634031L000001"));
		run(new Runnable() {
			public void run() {
				model.keyToolEventOccured(new KeyToolEvent("Test", values));
			}
		}, option(JOptionPane.YES_OPTION));

		assertFalse(labels(frame.outlookPane.getSelectedComponent()).contains("WDB9634031L000001"));
	}

	@Test
	public void j_keyConfigurationDeletesAVehicleAsEveryModuleDoes() throws Exception {
		new VuDownloadBuilder().overview("WDB9634031L000042", 17, "HH-KT 42", 1710411300L, 1710324900L, 1710411300L)
				.write(new File(data, "Download/vu.DDD").toPath());
		for (int i = 0; i < 300 && downloads().length == 0; i++)
			Thread.sleep(100);
		if (!read(new File(data, "Config/inspected_2.xml")).contains("WDB9634031L000042"))
			fail("the vehicle was never inspected");
		onEdt(new Runnable() {
			public void run() {
				model.createModule(new Module(3, KeyConfiguration.class.getName(), new Properties()));
				frame.outlookPane.setSelectedIndex(frame.outlookPane.getTabCount() - 1);
				JTree tree = find(frame.outlookPane.getSelectedComponent(), JTree.class).get(0);
				DefaultMutableTreeNode key = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
				tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) key.getChildAt(0)).getPath()));
			}
		});
		final JButton delete = find(frame.getContentPane(), JButton.class).stream()
				.filter(button -> button.getText().equals(Translation.getInstance().getString("KEYCONFIG_DELETE_VEHICLE"))).findFirst().get();
		run(new Runnable() {
			public void run() {
				delete.doClick();
			}
		}, option(JOptionPane.YES_OPTION));

		assertFalse(read(new File(data, "Config/inspected_2.xml")).contains("WDB9634031L000042"));
		assertFalse(labels(frame.outlookPane.getSelectedComponent()).contains("WDB9634031L000042"));
	}

	@Test
	public void k_theReminderShowsItsBannerOnceAfterManyVisits() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				model.createModule(new Module(4, Reminder.class.getName(), new Properties()));
				for (int visit = 0; visit < 3; visit++) {
					frame.outlookPane.setSelectedIndex(0);
					frame.outlookPane.setSelectedIndex(frame.outlookPane.getTabCount() - 1);
				}
			}
		});
		assertEquals(1, find(frame.getContentPane(), BannerPanel.class).size());
	}

	@Test(timeout = 60000)
	public void l_anEmptyArchiveFieldKeepsTheArchiveAndTheNextOneIsTaken() throws Exception {
		for (String archive : new String[] { "", new File(root, "arcB").getPath() }) {
			storeArchive(archive);
		}
		ArrayList archives = new ArrayList();
		for (Object drive : manageDownloadkey.getAllDownloadDrives()) {
			if (((DownloadDataIf) drive).isArchiveFolder())
				archives.add(((DownloadDataIf) drive).getArchiveFolder());
		}
		assertEquals(Arrays.asList(new File(root, "arcB").getPath() + File.separator), archives);
	}

	@Test
	public void m_enterInTheOptionsDialogStoresTheChanges() throws Exception {
		final JPanelConfig viewerPane = new JPanelConfig(Translation.getInstance());
		onEdt(new Runnable() {
			public void run() {
				OptionDialog dialog = new OptionDialog(frame, "Options", "Options",
						IconHandling.getInstance().getConfiguration(3, false), Translation.getInstance(), new ArrayList());
				dialog.setOptionDialogModel(new OptionDialogModel(dialog, key(), manageDownloadkey.getAllDownloadDrives(),
						new ArrayList(Arrays.asList(viewerPane)), DIRECT));
				dialog.setProperties(key().getProperties());
				viewerPane.setProperties(key().getProperties());
				dialog.pack();
				find(viewerPane, JTextField.class).get(6).setText("45");
				dialog.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
						.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "Enter"));
				assertEquals(OptionDialog.RESULT_AFFIRMED, dialog.getDialogResult());
			}
		});
		Properties stored = new Properties();
		stored.load(new java.io.StringReader(read(new File(app, "Config/KeyToolsProp.prop"))));
		assertEquals("45", stored.getProperty("tiscompact.reminder.card"));
	}

	/** The labels of every tree node below the component, the trees expanded. */
	private static String labels(final java.awt.Component component) throws Exception {
		final StringBuilder labels = new StringBuilder();
		onEdt(new Runnable() {
			public void run() {
				for (JTree tree : find(component, JTree.class)) {
					for (int row = 0; row < tree.getRowCount(); row++)
						tree.expandRow(row);
					labels.append(Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration()));
				}
			}
		});
		return labels.toString();
	}
}
