package de.garnetec.keytool.modules.breach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.CardDownloadBuilder.BREAK;
import static testsupport.CardDownloadBuilder.DRIVING;
import static testsupport.CardDownloadBuilder.change;
import static testsupport.Support.*;

import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventListener;
import de.garnetec.keytool.gui.helper.NodeWrapper;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.ManageDownloadkey;
import de.garnetec.keytool.managedownloadkey.constraints.FacadeDownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.HandleConfigFiles;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.breach.common.DlgTolerance;
import de.garnetec.keytool.modules.breach.common.DlgToleranceProfiles;
import de.garnetec.keytool.modules.renderer.UserObject;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.JideTable;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.CardDownloadBuilder;
import testsupport.VuDownloadBuilder;

/**
 * The breach module on one simulated key (the volume folders of keytool.volumes) holding a driver
 * card with breaches, a vehicle unit with an overspeeding event and a clean vehicle unit, hosted on
 * ManageDownloadkey; its store events are carried out as the main window does. The tests run in
 * name order on that key; dialogs are answered from the test thread or by the robot of Support.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BreachTest {

	/** Wednesday, 27 November 2024, 00:00 UTC. */
	private static final long DAY1 = LocalDate.of(2024, 11, 27).atStartOfDay(ZoneOffset.UTC).toEpochSecond();

	private static Translation T;

	private static File volumes;

	private static Breach breach;

	private static ManageDownloadkey keys;

	@BeforeClass
	public static void attachKey() throws Exception {
		Locale.setDefault(Locale.UK);
		T = Translation.getInstance();
		volumes = new File(Files.createTempDirectory("breach").toFile(), "volumes");
		write(new File(volumes, "KEYTOOLS_1/serial.txt"), "4713\n");
		write(new File(volumes, "DOWNLOADKEY_1/serial.txt"), "4713\n");
		write(new File(volumes, "KEYTOOLS_1/Config/KeyToolsProp.prop"), "keytool.common.language=en\nkeytool.common.country=GB\n"
				+ "keytool.common.archivepath=" + new File(volumes.getParentFile(), "archive").getPath() + "\n");
		write(new File(volumes, "KEYTOOLS_1/Config/modules.prop"), "module.1.class=" + Breach.class.getName() + "\n");
		File download = new File(volumes, "DOWNLOADKEY_1/Download");
		download.mkdirs();
		// 5 h of driving without a break, then 11 h of daily driving
		CardDownloadBuilder.driverCard("Driver", "Dora", "DF00000987654000")
				.day(DAY1, 400, change(BREAK, 0), change(DRIVING, 360), change(BREAK, 660))
				.day(DAY1 + 86400, 900, change(BREAK, 0), change(DRIVING, 360), change(BREAK, 600), change(DRIVING, 645),
						change(BREAK, 885), change(DRIVING, 930), change(BREAK, 1110))
				.day(DAY1 + 2 * 86400, 0, change(BREAK, 0))
				.vehicle(DAY1 + 6 * 3600, DAY1 + 86400 + 1110 * 60, "HH-KT 42", 1000, 2300)
				.write(new File(download, "C_dora.DDD"));
		vehicle("HH-KT 42", "WDB9634031L123456", DAY1).overspeeding(DAY1 + 10 * 3600, DAY1 + 10 * 3600 + 300, 112, 100,
				"DF00000987654000", 0).write(new File(download, "speeding.DDD").toPath());
		vehicle("HH-KT 43", "WDB9634031L654321", DAY1 + 86400).write(new File(download, "clean.DDD").toPath());

		System.setProperty("keytool.volumes", volumes.getPath());
		breach = new Breach(T, LOGGER, new Module(4, Breach.class.getName(), new Properties()), null,
				new KeyToolEventDispatcherInterface() {
			public void addKeyToolEventListener(KeyToolEventListener listener) {
			}

			public void removeMyEventListener(KeyToolEventListener listener) {
			}

			/** Carries out the store commands the module fires as the main window does. */
			public void fireMyEvent(Object src, Properties values) {
				String command = values.getProperty("command");
				DownloadDataIf data = (DownloadDataIf) values.get(DownloadDataIf.class);
				try {
					if ("storeInspectionXml".equals(command)) {
						keys.storeInspectedXml(data);
					} else if ("storeBreachConfiguration".equals(command)) {
						keys.storeInspectionXml(data);
					} else if ("storeConfiguration".equals(command)) {
						keys.storeKeyToolConfig(data.getConfigFolder(), data.getSerialNumber(), data.getProperties());
					}
				} catch (IOException ex) {
					throw new RuntimeException(ex);
				}
			}
		}, null);
		keys = new ManageDownloadkey(breach, LOGGER, T, null, false);
		breach.setStoreInterface(keys);
		await("the key's inspections", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < breach.getRootNode().getChildCount(); i++) {
					if (breach.getRootNode().getChildAt(i).getChildCount() == 3) {
						return !breach.getDownloadData(breach.getRootNode().getChildAt(i)).isArchiveFolder();
					}
				}
				return false;
			}
		});
		settle();
		select(keyNode());
	}

	/** Lets the key manager finish its round of telling the module of new and removed files (one a second). */
	private static void settle() throws InterruptedException {
		Thread.sleep(2500);
		synchronized (keys) {
			// its round is over
		}
	}

	@AfterClass
	public static void detach() {
		System.clearProperty("keytool.volumes");
	}

	/** A vehicle unit with a driver driving from 09:00 to 11:00 of the day. */
	private static VuDownloadBuilder vehicle(String vrn, String vin, long day) {
		int[] speeds = new int[60];
		Arrays.fill(speeds, 80);
		long now = day + 12 * 3600;
		return new VuDownloadBuilder().overview(vin, 13, vrn, now, day, now).day(day)
				.cardIW("Driver", "Dora", 1, "DF00000987654000", day + 9 * 3600, day + 11 * 3600)
				.activity(0, 0, false, false, false).activity(540, 3, false, false, true)
				.activity(660, 0, false, false, true).speed(day + 10 * 3600, speeds);
	}

	private static String read(String volume, String name) throws IOException {
		return new String(Files.readAllBytes(new File(volumes, volume + "/Config/" + name).toPath()), "UTF-8");
	}

	/** Opens every node of the key, which makes the module add the devices of the inspections. */
	private static void expandAll() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				TreePath key = new TreePath(keyNode().getPath());
				for (int row = 0; row < breach.getTree().getRowCount(); row++) {
					if (key.isDescendant(breach.getTree().getPathForRow(row))) {
						breach.getTree().expandRow(row);
					}
				}
			}
		});
	}

	/** The device node whose inspected download has the card holder's first name or the VRN. */
	private static DefaultMutableTreeNode device(String name) {
		try {
			expandAll();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		Enumeration e = ((DefaultMutableTreeNode) breach.getRootNode()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			Object o = node.getUserObject() instanceof UserObject ? ((UserObject) node.getUserObject()).getUserObject() : null;
			if (o instanceof NodeWrapper && ((NodeWrapper) o).getTreeObject() instanceof InspectedObject) {
				InspectedObject inspected = (InspectedObject) ((NodeWrapper) o).getTreeObject();
				if (name.equals(inspected.isCardDownload() ? inspected.getFirstName() : inspected.getVrn())) {
					return node;
				}
			}
		}
		return null;
	}

	private static void select(final DefaultMutableTreeNode node) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				breach.getTree().setSelectionPath(new TreePath(node.getPath()));
			}
		});
	}

	/** The key's node (the archive has one too). */
	private static DefaultMutableTreeNode keyNode() {
		for (int i = 0;; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) breach.getRootNode().getChildAt(i);
			if (!breach.getDownloadData(node).isArchiveFolder()) {
				return node;
			}
		}
	}

	private static DownloadDataIf key() {
		return breach.getDownloadData(keyNode());
	}

	private static InspectedObject inspected(DefaultMutableTreeNode device) {
		return (InspectedObject) ((NodeWrapper) ((UserObject) device.getUserObject()).getUserObject()).getTreeObject();
	}

	private static <D extends Window> D awaitWindow(final Class<D> type) throws Exception {
		final List<D> found = new ArrayList<D>();
		await("a " + type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					if (type.isInstance(window) && window.isShowing()) {
						found.add(type.cast(window));
						return true;
					}
				}
				return false;
			}
		});
		return found.get(0);
	}

	/** Waits for the window to close and for the event thread to finish what its closing went on with. */
	private static void awaitClosed(final Window window) throws Exception {
		await("the window to close", new Callable<Boolean>() {
			public Boolean call() {
				return !window.isShowing();
			}
		});
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	private static JButton button(Container container, String text) {
		for (JButton b : find(container, JButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The codes the detail table lists after the overview row (one breach day) is selected. */
	private static List<String> codesOfDay(final int row) throws Exception {
		final List<String> codes = new ArrayList<String>();
		onEdt(new Runnable() {
			public void run() {
				List<JTable> tables = find(breach.getContentComponent(), JTable.class);
				tables.get(0).getSelectionModel().setSelectionInterval(row, row);
				JTable detail = tables.get(1);
				for (int r = 0; r < detail.getRowCount(); r++) {
					codes.add(String.valueOf(detail.getModel().getValueAt(r, 1)));
				}
			}
		});
		return codes;
	}

	/** In the room the main window gives the module's content, both tables show their rows. */
	private static void assertShown(final List<JTable> tables) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				frame.getContentPane().add(breach.getContentComponent());
				frame.pack();
				frame.setSize(740, 600);
				frame.validate();
				for (JTable table : tables) {
					assertTrue(table.getParent().getHeight() >= 2 * table.getRowHeight(0));
				}
				frame.getContentPane().removeAll();
				frame.dispose();
			}
		});
	}

	@Test
	public void a_selectingADownloadChecksItAndListsItsBreachDays() throws Exception {
		DefaultMutableTreeNode card = device("Dora");
		// key, day, inspection time, device
		assertEquals(5, card.getPath().length);
		assertEquals(keyNode(), card.getPath()[1]);
		select(card);
		List<JTable> tables = find(breach.getContentComponent(), JTable.class);
		assertEquals(2, tables.size());
		assertEquals("two breach days", 2, tables.get(0).getRowCount());
		assertShown(tables);
		assertEquals("[C2]", codesOfDay(0).toString());
		assertEquals("[B4]", codesOfDay(1).toString());
		assertTrue(key().getInspectedObjectByFilename(inspected(card).getFileName()).hasBreaches());

		select(device("HH-KT 42"));
		assertTrue(codesOfDay(0).contains("BR5"));
	}

	@Test
	public void b_aCleanDownloadShowsNoBreach() throws Exception {
		select(device("HH-KT 43"));
		JComponent content = (JComponent) breach.getContentComponent();
		assertTrue(find(content, JTable.class).isEmpty());
		// the information that the checked period holds no breach
		String information = T.getString("INFORMATION_I00").split("%")[0];
		boolean shown = false;
		for (JTextArea area : find(content, JTextArea.class)) {
			shown |= area.getText().startsWith(information);
		}
		assertTrue(shown);
	}

	@Test
	public void c_printShowsTheReportInThePreview() throws Exception {
		select(device("Dora"));
		onEdt(new Runnable() {
			public void run() {
				breach.printBreachReport();
			}
		});
		final JDialog preview = awaitWindow(JDialog.class);
		assertEquals(T.getString("BREACH_PRINT_HEADLINE"), preview.getTitle());
		await("the pages", new Callable<Boolean>() {
			public Boolean call() {
				return !find(preview.getContentPane(), JLabel.class).isEmpty();
			}
		});
		onEdt(new Runnable() {
			public void run() {
				preview.dispose();
			}
		});
	}

	/** Opens the tolerance-profile dialog the way its function button does, and gives it. */
	private static DlgToleranceProfiles openProfiles() throws Exception {
		select(keyNode());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				breach.openTolDialog();
			}
		});
		return awaitWindow(DlgToleranceProfiles.class);
	}

	/** The row of the profile in the dialog's table. */
	private static int row(JTable table, String name) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (name.equals(table.getValueAt(r, 1))) {
				return r;
			}
		}
		throw new AssertionError("no profile " + name);
	}

	/** The add and delete buttons, the two without text. */
	private static List<JButton> iconButtons(Container dialog) {
		List<JButton> buttons = new ArrayList<JButton>();
		for (JButton b : find(dialog, JButton.class)) {
			if (b.getParent() instanceof ButtonPanel && (b.getText() == null || b.getText().length() == 0)) {
				buttons.add(b);
			}
		}
		return buttons;
	}

	private static void rename(final JideTable table, final int row, final String name) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				if (!table.isEditing()) {
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 1);
				}
				((JTextField) table.getEditorComponent()).setText(name);
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	@Test
	public void d_toleranceProfilesAreStoredInInspectionXmlAndComeBack() throws Exception {
		final DlgToleranceProfiles dialog = openProfiles();
		final JideTable table = find(dialog.getContentPane(), JideTable.class).get(0);
		final List<JButton> icons = iconButtons(dialog.getContentPane());
		final List<JButton> add = new ArrayList<JButton>();
		onEdt(new Runnable() {
			public void run() {
				// the one that adds a row (delete does nothing while one profile is left)
				for (int i = 0; add.isEmpty(); i++) {
					icons.get(i).doClick();
					if (table.getRowCount() == 2) {
						add.add(icons.get(i));
					}
				}
			}
		});
		rename(table, table.getRowCount() - 1, "Strict");
		onEdt(new Runnable() {
			public void run() {
				((JRadioButton) table.getValueAt(row(table, "Strict"), 0)).doClick();
				table.editCellAt(row(table, "Strict"), 2);
			}
		});
		// its edit button opens the tolerances of the profile
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JButton) table.getEditorComponent()).doClick();
			}
		});
		final DlgTolerance tolerances = awaitWindow(DlgTolerance.class);
		onEdt(new Runnable() {
			public void run() {
				// the speed limit, the eighth setting, typed in
				JFormattedTextField speed = ((JSpinner.DefaultEditor) find(tolerances.getContentPane(), JSpinner.class).get(7)
						.getEditor()).getTextField();
				speed.setText("85");
				try {
					speed.commitEdit();
				} catch (java.text.ParseException ex) {
					throw new RuntimeException(ex);
				}
				button(tolerances.getContentPane(), "OK").doClick();
			}
		});
		awaitClosed(tolerances);
		onEdt(new Runnable() {
			public void run() {
				button(dialog.getContentPane(), "OK").doClick();
			}
		});
		awaitClosed(dialog);
		String xml = read("DOWNLOADKEY_1", "inspection_2.xml");
		assertTrue(xml, xml.contains("<inspection name=\"Strict\" isDefault=\"TRUE\">"));
		assertTrue(xml, xml.contains("<inspection name=\"Default\" isDefault=\"FALSE\">"));
		assertEquals("Strict", reload().getDefaultInspectionConfigName());
		assertEquals("85", reload().getDefaultInspectionConfig().getProperty("threshold_overspeeding"));

		// rename the new one, delete the old one
		final DlgToleranceProfiles again = openProfiles();
		final JideTable table2 = find(again.getContentPane(), JideTable.class).get(0);
		final JButton delete = iconButtons(again.getContentPane()).get(icons.indexOf(add.get(0)) == 0 ? 1 : 0);
		rename(table2, row(table2, "Strict"), "Tight");
		onEdt(new Runnable() {
			public void run() {
				int row = row(table2, "Default");
				table2.getSelectionModel().setSelectionInterval(row, row);
				delete.doClick();
				button(again.getContentPane(), "OK").doClick();
			}
		});
		awaitClosed(again);
		xml = read("DOWNLOADKEY_1", "inspection_2.xml");
		assertFalse(xml, xml.contains("\"Default\""));
		assertEquals(Arrays.asList("Tight"), new ArrayList<Object>(reload().getInspectionProfiles().keySet()));
	}

	/** The key as the program reads it at the next start. */
	private static FacadeDownloadData reload() {
		DownloadData data = new DownloadData("", "", "4713");
		data.setApplicationDrive(new File(volumes, "KEYTOOLS_1").getPath() + File.separator, "KEYTOOLS");
		data.setDownloadDataDrive(new File(volumes, "DOWNLOADKEY_1").getPath() + File.separator, "DOWNLOADKEY");
		FacadeDownloadData facade = new FacadeDownloadData(data, data, data, null);
		new HandleConfigFiles(facade, LOGGER, null);
		return facade;
	}

	@Test
	public void e_theVo561And28DaysBoxesStoreTheirSetting() throws Exception {
		select(keyNode());
		final JCheckBox vo561 = (JCheckBox) breach.getAdditionalFunctionButtons()[Breach.VO561_BOX_INDEX];
		final JCheckBox days28 = (JCheckBox) breach.getAdditionalFunctionButtons()[Breach.CHECK28DAYS_BOX_INDEX];
		assertTrue(vo561.isSelected() && days28.isSelected());
		onEdt(new Runnable() {
			public void run() {
				vo561.doClick();
			}
		});
		assertTrue(read("KEYTOOLS_1", "KeyToolsProp.prop").contains("breach.print.vo561=false"));
		onEdt(new Runnable() {
			public void run() {
				days28.doClick();
			}
		});
		assertTrue(read("KEYTOOLS_1", "KeyToolsProp.prop").contains("breach.check.28days=false"));
		assertEquals("false", reload().getProperty("breach.print.vo561", ""));
		assertEquals("false", reload().getProperty("breach.check.28days", ""));
		assertFalse(vo561.isSelected() || days28.isSelected());
	}

	@Test
	public void f_theOptionPanelShowsAndGivesBackTheSettings() throws Exception {
		OptionPaneIf panel = breach.getOptionPanel();
		panel.setProperties(key().getProperties());
		List<JCheckBox> boxes = find(panel.returnPanel(), JCheckBox.class);
		assertEquals(2, boxes.size());
		assertFalse(boxes.get(0).isSelected() || boxes.get(1).isSelected());
		boxes.get(1).doClick();
		assertEquals("true", panel.getProperties().getProperty("breach.check.28days"));
		assertEquals("false", panel.getProperties().getProperty("breach.print.vo561"));
	}

	/** Runs the file command on the selected device while the robot answers its question with yes. */
	private static void fileCommand(final int button) throws Exception {
		run(new Runnable() {
			public void run() {
				((JButton) breach.getAdditionalFunctionButtons()[button]).doClick();
			}
		}, option(JOptionPane.YES_OPTION));
	}

	@Test
	public void g_moveAndDeleteRemoveTheFiles() throws Exception {
		DefaultMutableTreeNode clean = device("HH-KT 43");
		String moved = inspected(clean).getFileName();
		select(clean);
		fileCommand(Breach.MOVE_BUTTON_INDEX);
		final File download = new File(volumes, "DOWNLOADKEY_1/Download");
		assertFalse(new File(download, moved).exists());
		assertTrue(new File(key().getArchiveFolder(), moved).exists());
		// the key manager tells the module of the archive's new file and the key's removed one, in its next round
		await("the archive's new file", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < breach.getRootNode().getChildCount(); i++) {
					if (breach.getRootNode().getChildAt(i) != keyNode() && breach.getRootNode().getChildAt(i).getChildCount() > 0) {
						return true;
					}
				}
				return false;
			}
		});
		settle();

		DefaultMutableTreeNode speeding = device("HH-KT 42");
		final String deleted = inspected(speeding).getFileName();
		select(speeding);
		fileCommand(Breach.DELETE_BUTTON_INDEX);
		assertFalse(new File(download, deleted).exists());
		// back at the start
		assertEquals(1, breach.getTree().getSelectionPath().getPathCount());
		await("the inspections stored", new Callable<Boolean>() {
			public Boolean call() throws IOException {
				return !read("DOWNLOADKEY_1", "inspected_2.xml").contains(deleted);
			}
		});
		assertNotNull(device("Dora"));
	}

	@Test
	public void h_anArchiveInspectionOpenedWhileTheKeyIsSelectedListsTheArchivesDevice() throws Exception {
		select(keyNode());
		TreeNode root = breach.getRootNode();
		DefaultMutableTreeNode archive = (DefaultMutableTreeNode) root.getChildAt(root.getIndex(keyNode()) == 0 ? 1 : 0);
		// day, inspection time
		final DefaultMutableTreeNode inspection = (DefaultMutableTreeNode) archive.getFirstChild().getChildAt(0);
		onEdt(new Runnable() {
			public void run() {
				breach.getTree().expandPath(new TreePath(inspection.getPath()));
			}
		});
		assertEquals("the archive's devices", 1, inspection.getChildCount());
		InspectedObject clean = inspected((DefaultMutableTreeNode) inspection.getChildAt(0));
		assertEquals("HH-KT 43", clean.getVrn());
		assertTrue(new File(breach.getDownloadData(archive).getDownloadFolder(), clean.getFileName()).exists());
	}

	@Test
	public void i_aFileKeptOnTheKeyKeepsItsInspection() throws Exception {
		String kept = inspected(device("Dora")).getFileName();
		// archived before, and now archived again without overwriting the archived copy
		File download = new File(volumes, "DOWNLOADKEY_1/Download");
		Files.copy(new File(download, kept).toPath(), new File(key().getArchiveFolder(), kept).toPath());
		settle();
		select(device("Dora"));
		run(new Runnable() {
			public void run() {
				((JButton) breach.getAdditionalFunctionButtons()[Breach.MOVE_BUTTON_INDEX]).doClick();
			}
		}, option(JOptionPane.YES_OPTION), new Answer() {
			public void answer(JDialog dialog) {
				click(dialog, T.getString("KEYTOOL_COMMON_NO"));
			}
		});
		assertTrue(new File(download, kept).exists());
		String xml = read("DOWNLOADKEY_1", "inspected_2.xml");
		assertTrue(xml, xml.contains(kept));
	}

	@Test
	public void j_theToleranceProfilesNeedAKey() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				breach.deselectModule();
				breach.openTolDialog();
			}
		});
		for (Window window : Window.getWindows()) {
			assertFalse(window instanceof DlgToleranceProfiles && window.isShowing());
		}
	}
}
