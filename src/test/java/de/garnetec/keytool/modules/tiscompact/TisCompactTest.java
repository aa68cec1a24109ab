package de.garnetec.keytool.modules.tiscompact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Support.LOGGER;

import de.garnetec.keytool.gui.eventhandler.KeyToolEvent;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventListener;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.signaturechecking.AbstractSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.SignatureChecker;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.GlobalTranslation;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.KeyExplorerTreeNode;
import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.CardDownloadBuilder;
import testsupport.VuDownloadBuilder;

/** The file viewer and the reminder on a key with a vehicle-unit, a driver-card and a workshop-card download, as the program builds them. */
public class TisCompactTest {
	private static final long DAY = 1700006400L; // 2023-11-15 00:00 UTC

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LicenseIf license = (LicenseIf) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { LicenseIf.class }, (proxy, method, args) -> Boolean.FALSE);

	private final KeyToolEventDispatcherInterface dispatcher = new KeyToolEventDispatcherInterface() {
		public void addKeyToolEventListener(KeyToolEventListener listener) {
		}

		public void removeMyEventListener(KeyToolEventListener listener) {
		}

		public void fireMyEvent(Object src, Properties values) {
		}
	};

	private DownloadData key;
	private EquipmentDownload vehicle;
	private File exportFolder;
	private TisCompact viewer;

	@Before
	public void attachKey() throws Exception {
		Locale.setDefault(Locale.UK);
		File volume = folder.newFolder("DOWNLOADKEY_1");
		key = new DownloadData(volume.getPath() + File.separator, "", "4711");
		new File(key.getDownloadFolder()).mkdirs();
		exportFolder = folder.newFolder("export");
		Properties prop = new Properties();
		prop.setProperty("keytool.common.archivepath", folder.newFolder("archive").getPath());
		prop.setProperty("tiscompact.export.path", exportFolder.getPath());
		prop.setProperty("tiscompact.print.banner", "FALSE");
		key.setProperties(prop);
		vehicle = key.addEquipmentDownload("WDB12345678901234", "B-XY 123", 6);
		vehicle.addDownload("vu.DDD", DAY, DAY + 86400, DAY + 86400, "NAM_OVERVIEW", 6);
		new VuDownloadBuilder().overview("WDB12345678901234", 13, "B-XY 123", DAY + 86400, DAY, DAY + 86400)
				.day(DAY).cardIW("Smith", "Anna", 1, "DF00000012345600", DAY + 3000, DAY + 40000)
				.activity(0, 0, false, false, false).activity(60, 3, false, false, true).activity(600, 0, false, false, true)
				.write(new File(key.getDownloadFolder(), "vu.DDD").toPath());
		EquipmentDownload card = key.addEquipmentDownload("DF00000012345600", "Smith", 1);
		card.addDownload("card.DDD", DAY, DAY + 86400, DAY + 86400, "NAM_CARD", 1);
		CardDownloadBuilder.driverCard("Smith", "Anna", "DF00000012345600")
				.day(DAY, 250, CardDownloadBuilder.change(CardDownloadBuilder.BREAK, 0),
						CardDownloadBuilder.change(CardDownloadBuilder.DRIVING, 360),
						CardDownloadBuilder.change(CardDownloadBuilder.BREAK, 600))
				.event(7, DAY + 25000, DAY + 25300, "B-XY 123").vehicle(DAY + 3000, DAY + 40000, "B-XY 123", 1000, 1250)
				.write(new File(key.getDownloadFolder(), "card.DDD"));
		key.addEquipmentDownload("WS00000000001000", "Fitter", 2).addDownload("ws.DDD", DAY, DAY + 86400, DAY + 86400, "NAM_CARD", 2);
		CardDownloadBuilder.workshopCard("Sample Workshop", "Sample Street 1", "Fitter", "Fred", "WS00000000001000")
				.validity(DAY - 400 * 86400, DAY + 30 * 86400).write(new File(key.getDownloadFolder(), "ws.DDD"));
		viewer = new TisCompact(Translation.getInstance(), LOGGER, new Module(1, TisCompact.class.getName(), new Properties()),
				null, dispatcher, license);
		viewer.newDriveAvailable(key);
	}

	/** The file's node, found as a user does: selecting the drive, type and vehicle nodes shows their children. */
	private KeyExplorerTreeNode fileNode(String fileName) {
		for (int level = 0; level < 4; level++) {
			List<DefaultMutableTreeNode> nodes = Collections.list(((DefaultMutableTreeNode) viewer.getRootNode()).breadthFirstEnumeration());
			for (DefaultMutableTreeNode n : nodes)
				if (n instanceof KeyExplorerTreeNode && ((KeyExplorerTreeNode) n).getNodeId() == 0
						&& fileName.equals(((KeyExplorerTreeNode) n).getTreeNodeRetriever().getFileName(true)))
					return (KeyExplorerTreeNode) n;
			for (DefaultMutableTreeNode n : nodes)
				if (!(n instanceof KeyExplorerTreeNode) && n.getChildCount() == 0)
					select(n);
		}
		throw new AssertionError("no node of " + fileName);
	}

	/** Selects the node below parent named by names, one level after the other, as a user clicks them. */
	private TreeNode select(TreeNode parent, String... names) {
		TreeNode node = parent;
		for (String name : names) {
			TreeNode found = null;
			for (int i = 0; i < node.getChildCount(); i++)
				if (name.equals(node.getChildAt(i).toString()))
					found = node.getChildAt(i);
			if (found == null)
				throw new AssertionError("no node " + name + " below " + node);
			node = found;
			viewer.getTree().setSelectionPath(new TreePath(((DefaultTreeModel) viewer.getTree().getModel()).getPathToRoot(node)));
		}
		viewer.getTree().setSelectionPath(new TreePath(((DefaultTreeModel) viewer.getTree().getModel()).getPathToRoot(node)));
		return node;
	}

	private static String day(long s, int format) {
		return new DateWrapper(new Date(s * 1000), format, Locale.UK).toString();
	}

	private static String text(String key) {
		return GlobalTranslation.getInstance().getElementText(key);
	}

	@Test
	public void downloadsShowByTypeAndVehicle() {
		TreeNode vu = fileNode("vu.DDD"), card = fileNode("card.DDD");
		assertEquals("B-XY 123 / WDB12345678901234", vu.getParent().toString());
		assertEquals("Smith / DF00000012345600", card.getParent().toString());
		assertNotEquals(vu.getParent().getParent(), card.getParent().getParent());
		assertEquals(vu.getParent().getParent().getParent(), card.getParent().getParent().getParent());
	}

	@Test
	public void aDriverCardDownloadShowsItsSections() {
		TreeNode card = select(fileNode("card.DDD"));
		select(card, text("ACTIVITIES"), day(DAY, 1), day(DAY, 7), text("ACTIVITY"));
		TableValues tv = viewer.dataProvider.createTableValues(false, false)[0];
		assertEquals(3, tv.getRowCount());
		assertEquals("4:00", tv.getValueAt(1, 2));
		assertEquals("14:00", tv.getValueAt(2, 2));

		select(card, text("EVENTS_AND_FAULTS"), text("EVENT_DATA"));
		tv = viewer.dataProvider.createTableValues(false, false)[0];
		assertEquals(1, tv.getRowCount());
		assertEquals("B-XY 123", tv.getValueAt(0, 3));

		select(card, text("VEHICLES_USED"));
		assertEquals(day(DAY + 3000, 9), viewer.dataProvider.createTableValues(false, false)[0].getValueAt(0, 0));

		// the signature check reads the file's parts; without the root key none can be checked
		AbstractSignatureCheckDataProvider signature = fileNode("card.DDD").getTreeNodeRetriever().getSignatureCheckDataProvider();
		assertTrue(signature.getBannerValues().length > 2);
		assertEquals(SignatureChecker.UNCHECKABLE, signature.getDataIntegrityState());
	}

	@Test
	public void aCardHolderShowsTheCardsActivityChanges() {
		String holder = "Smith Anna (DF00000012345600)";
		select(select(fileNode("vu.DDD")), text("ACTIVITIES"), day(DAY, 1), day(DAY, 7), text("ACTIVITY"), holder);
		assertEquals("driving 01:00 and rest 10:00 with the card inserted", 2,
				viewer.dataProvider.createTableValues(false, false)[0].getRowCount());

		// switched to grouping by card number with the holder selected, nothing fails on the way
		final List<Throwable> logged = new ArrayList<Throwable>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getThrown() != null)
					logged.add(record.getThrown());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("de.garnetec.keytool").addHandler(handler);
		try {
			viewer.cardNumberingCheckBox.doClick();
		} finally {
			Logger.getLogger("de.garnetec.keytool").removeHandler(handler);
		}
		assertEquals(Collections.emptyList(), logged);
		select(select(fileNode("vu.DDD")), text("ACTIVITIES"), holder, day(DAY, 1), day(DAY, 7));
		assertEquals(2, viewer.dataProvider.createTableValues(false, false)[0].getRowCount());
	}

	@Test
	public void aWorkshopCardShowsItsHolderAndTheFilesExpiryDate() {
		select(fileNode("ws.DDD"));
		List<String> fields = fields(viewer.dataProvider.getDataPanel());
		assertEquals("Fitter Fred", fields.get(1));
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK).format(new Date((DAY + 30 * 86400) * 1000L)), fields.get(2));
	}

	@Test
	public void aWorkshopCardWithoutCalibrationsShowsNoCalibrationPeriod() {
		select(select(fileNode("ws.DDD")), text("TECHNICAL_DATA"), text("CALIBRATION"));
		assertEquals(text("TITLE_CALIBRATION_RECORDS"), viewer.dataProvider.getMainHeadline());
		assertEquals(" - ", viewer.dataProvider.getSubHeadlines()[0]);
	}

	/** The texts of the text fields below c, in their order. */
	private static List<String> fields(Container c) {
		List<String> texts = new ArrayList<String>();
		for (Component child : c.getComponents())
			if (child instanceof JTextField)
				texts.add(((JTextField) child).getText());
			else if (child instanceof Container)
				texts.addAll(fields((Container) child));
		return texts;
	}

	@Test
	public void exportWritesTheSectionSeparated() throws Exception {
		select(select(fileNode("card.DDD")), text("ACTIVITIES"), day(DAY, 1), day(DAY, 7), text("ACTIVITY"));
		Thread answerer = new Thread() {
			public void run() {
				while (!isInterrupted())
					try {
						for (Window w : Window.getWindows())
							if (w.isShowing())
								answer(w);
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
		viewer.export();
		File file = new File(exportFolder, text("EXP_CARD_ACTIVITIES"));
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		answerer.interrupt();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertEquals(text("ENTRY_TIME") + ";" + text("ACTIVITY") + ";" + text("DURATION") + ";" + text("CARD_SLOT"), lines.get(0));
		assertEquals(4, lines.size());
		assertTrue(lines.get(2), lines.get(2).endsWith(";4:00;" + text("SLOT_DRIVER")));
	}

	/** Approves the export's file chooser (at its proposed file) and confirms its messages. */
	private static void answer(Component c) {
		if (c instanceof JFileChooser)
			SwingUtilities.invokeLater(((JFileChooser) c)::approveSelection);
		else if (c instanceof JOptionPane)
			SwingUtilities.invokeLater(() -> ((JOptionPane) c).setValue(JOptionPane.OK_OPTION));
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				answer(child);
	}

	@Test
	public void anEventFromTheCalendarOpensTheDownloadAtItsDay() {
		Properties p = new Properties();
		p.put("command", "processDownload");
		p.put("filename", "vu.DDD");
		p.put(DownloadDataIf.class, key);
		p.put(EquipmentDownload.class, vehicle);
		p.put("selected_date", Long.valueOf(DAY + 3600));
		viewer.keyToolEventOccured(new KeyToolEvent("CALENDAROVERVIEW_MODULENAME", p));
		TreePath selected = viewer.getTree().getSelectionPath();
		assertEquals(text("ACTIVITY"), selected.getLastPathComponent().toString());
		assertEquals(day(DAY, 7), selected.getParentPath().getLastPathComponent().toString());
		assertTrue(selected.toString(), selected.getPathCount() > 5 && selected.getPathComponent(4) == fileNode("vu.DDD"));
	}

	@Test
	public void aCardOwnerWhoseRenewedCardBearsANewNameLeavesTheDownloadSelectedWhenGrouped() throws Exception {
		EquipmentDownload renewed = key.addEquipmentDownload("WDB98765432109876", "B-ZZ 9", 6);
		renewed.addDownload("vu2.DDD", DAY, DAY + 2 * 86400, DAY + 2 * 86400, "NAM_OVERVIEW", 6);
		new VuDownloadBuilder().overview("WDB98765432109876", 13, "B-ZZ 9", DAY + 2 * 86400, DAY, DAY + 2 * 86400)
				.day(DAY).cardIW("Smith", "Anna", 1, "DF00000012345600", DAY + 3000, DAY + 40000)
				.activity(0, 0, false, false, false).activity(60, 3, false, false, true)
				.day(DAY + 86400).cardIW("Jones", "Anna", 1, "DF00000012345601", DAY + 89400, DAY + 126400)
				.activity(0, 0, false, false, false).activity(60, 3, false, false, true)
				.write(new File(key.getDownloadFolder(), "vu2.DDD").toPath());
		viewer.deselectModule();
		viewer.newDriveAvailable(key);
		select(fileNode("vu2.DDD"));
		viewer.cardNumberingCheckBox.doClick();
		assertEquals("Jones Anna (DF000000123456)", select(fileNode("vu2.DDD"), text("ACTIVITIES")).getChildAt(0).toString());

		Properties p = new Properties();
		p.put("command", "cardOwnerSelected");
		p.put("filename", "vu2.DDD");
		p.put(DownloadDataIf.class, key);
		p.put(EquipmentDownload.class, renewed);
		p.put("selected_cardownername", "Smith Anna (DF00000012345600)");
		p.put("selected_cardnumber", "DF00000012345600");
		p.put("selected_date", Long.valueOf(DAY + 3600));
		viewer.keyToolEventOccured(new KeyToolEvent(viewer.getModuleName(), p));
		TreePath selected = viewer.getTree().getSelectionPath();
		assertEquals(fileNode("vu2.DDD"), selected.getLastPathComponent());
	}

	@Test
	public void reminderListsTheOverdueVehicle() {
		long now = System.currentTimeMillis() / 1000;
		key.addEquipmentDownload("VINOVERDUE", "AA-1", 6).addDownload("old.DDD", 0, 0, now - 100 * 86400, "NAM_OVERVIEW", 6);
		key.addEquipmentDownload("VINRECENT", "BB-2", 6).addDownload("new.DDD", 0, 0, now - 10 * 86400, "NAM_OVERVIEW", 6);
		Reminder reminder = new Reminder(Translation.getInstance(), LOGGER, new Module(2, Reminder.class.getName(), new Properties()),
				null, dispatcher, license);
		reminder.newDriveAvailable(key);
		reminder.getTree().setSelectionPath(new TreePath(new Object[] { reminder.getRootNode(), reminder.getRootNode().getChildAt(0) }));
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < reminder.reminderPanel.getTable().getRowCount(); r++)
			rows.append(reminder.reminderPanel.getTable().getValueAt(r, 1)).append('|');
		assertTrue(rows.toString(), rows.indexOf("VINOVERDUE") >= 0);
		assertTrue(rows.toString(), rows.indexOf("VINRECENT") < 0);
	}
}
