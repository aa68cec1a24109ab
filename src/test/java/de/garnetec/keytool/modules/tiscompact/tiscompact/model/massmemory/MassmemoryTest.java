package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory;

import static org.junit.Assert.assertEquals;

import de.garnetec.devices.digitaltachograph.download.FileDownload;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.ArchiveData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.GlobalTranslation;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.AbstractDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.technicaldata.TechnicalDataCalibrationDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.KeyExplorerTreeNode;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.VuDownloadBuilder;

public class MassmemoryTest {
	private static final long DAY = 1700006400L; // 2023-11-15 00:00 UTC

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final StatusLoggerIf silentLogger = (StatusLoggerIf) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { StatusLoggerIf.class }, (proxy, method, args) -> null);

	@Test
	public void expandingADownloadBuildsItsSectionsAndTheirValues() throws Exception {
		File file = folder.newFile("vu.DDD");
		new VuDownloadBuilder().overview("WDB12345678901234", 13, "B-XY 123", DAY + 86400, DAY, DAY + 86400)
				.day(DAY).activity(0, 0, false, false, true).activity(480, 3, false, false, true).activity(600, 2, false, false, true)
				.event(0x05, 1, DAY + 100, DAY + 700, null, 0)
				.calibration(1, "Werkstatt", "WORKSHOPCARD0001", DAY + 900000, 8000, 8000, 3000, "315/80R22.5", 90, 0, 10,
						DAY - 1000, DAY, DAY + 63072000)
				.write(file.toPath());
		ArchiveData data = new ArchiveData(folder.getRoot().getPath(), false);
		EquipmentDownload eq = data.addEquipmentDownload("WDB12345678901234", "B-XY 123", 6);
		eq.addDownload("vu.DDD", DAY, DAY + 86400, DAY + 86400, "NAM_OVERVIEW", 6);
		StatusLoggerIf logger = (StatusLoggerIf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { StatusLoggerIf.class }, (proxy, method, args) -> null);
		Massmemory mm = new Massmemory(new FileDownload(file.getPath()), data, eq, false, logger, null, Translation.getInstance());
		TranslationInterface t = GlobalTranslation.getInstance();

		KeyExplorerTreeNode root = new KeyExplorerTreeNode(0, "vu.DDD", mm, true);
		DefaultTreeModel model = new DefaultTreeModel(root);
		mm.buildChildNodes(model, new TreePath(root), false, null);
		assertEquals(4, root.getChildCount());
		assertEquals(t.getElementText("ACTIVITIES"), root.getChildAt(1).toString());

		KeyExplorerTreeNode technical = (KeyExplorerTreeNode) root.getChildAt(3);
		mm.buildChildNodes(model, new TreePath(new TreeNode[] { root, technical }), false, null);
		KeyExplorerTreeNode calibration = (KeyExplorerTreeNode) technical.getChildAt(0);
		TableValues calibrations = ((TechnicalDataCalibrationDataProvider) mm.createDataProvider(
				new TreePath(new TreeNode[] { root, technical, calibration }), false, null)).getTableValues();
		assertEquals(1, calibrations.getRowCount());

		KeyExplorerTreeNode activities = (KeyExplorerTreeNode) root.getChildAt(1);
		mm.buildChildNodes(model, new TreePath(new TreeNode[] { root, activities }), false, null);
		KeyExplorerTreeNode month = (KeyExplorerTreeNode) activities.getChildAt(0);
		mm.buildChildNodes(model, new TreePath(new TreeNode[] { root, activities, month }), false, null);
		KeyExplorerTreeNode day = (KeyExplorerTreeNode) month.getChildAt(0);
		TableValues changes = mm.createDataProvider(new TreePath(new TreeNode[] { root, activities, month, day }), false, null)
				.createTableValues(false, false)[0];
		assertEquals(3, changes.getRowCount());
		assertEquals("driving 08:00-10:00", "2:00", changes.getValueAt(1, 3));
	}

	@Test
	public void groupingByCardJoinsARenewedCardOfTheDriver() throws Exception {
		File file = folder.newFile("vu.DDD");
		new VuDownloadBuilder().overview("WDB12345678901234", 13, "B-XY 123", DAY + 2 * 86400, DAY, DAY + 2 * 86400)
				.day(DAY).cardIW("Smith", "Anna", 1, "DF00000012345600", DAY + 3000, DAY + 40000)
				.activity(0, 0, false, false, false).activity(60, 3, false, false, true)
				.day(DAY + 86400).cardIW("Smith", "Anna", 1, "DF00000012345601", DAY + 89400, DAY + 126400)
				.activity(0, 0, false, false, false).activity(60, 3, false, false, true)
				.write(file.toPath());
		ArchiveData data = new ArchiveData(folder.getRoot().getPath(), false);
		EquipmentDownload eq = data.addEquipmentDownload("WDB12345678901234", "B-XY 123", 6);
		eq.addDownload("vu.DDD", DAY, DAY + 2 * 86400, DAY + 2 * 86400, "NAM_OVERVIEW", 6);
		Massmemory mm = new Massmemory(new FileDownload(file.getPath()), data, eq, false, silentLogger, null, Translation.getInstance());

		// as in the viewer: drive, download type and vehicle nodes above the file's node
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("root"), above = top;
		for (String name : new String[] { "drive", "type", "vehicle" }) {
			DefaultMutableTreeNode next = new DefaultMutableTreeNode(name);
			above.add(next);
			above = next;
		}
		KeyExplorerTreeNode root = new KeyExplorerTreeNode(0, "vu.DDD", mm, true);
		above.add(root);
		DefaultTreeModel model = new DefaultTreeModel(top);
		mm.buildChildNodes(model, new TreePath(model.getPathToRoot(root)), true, null);
		TreeNode activities = root.getChildAt(1);
		assertEquals(GlobalTranslation.getInstance().getElementText("ACTIVITIES"), activities.toString());
		assertEquals(1, activities.getChildCount());
		assertEquals("Smith Anna (DF000000123456)", activities.getChildAt(0).toString());
		assertEquals(2, activities.getChildAt(0).getChildCount());
	}

	@Test
	public void speedProfilesWithoutRecordsShowNoPeriod() throws Exception {
		File file = folder.newFile("sva.DDD");
		new VuDownloadBuilder().overview("WDB12345678901234", 13, "B-XY 123", DAY + 86400, DAY, DAY + 86400)
				.speedZones(10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150).write(file.toPath());
		ArchiveData data = new ArchiveData(folder.getRoot().getPath(), false);
		EquipmentDownload eq = data.addEquipmentDownload("WDB12345678901234", "B-XY 123", 10);
		eq.addDownload("sva.DDD", DAY, DAY + 86400, DAY + 86400, "NAM_OVERVIEW", 10);
		SVASpecific sva = new SVASpecific(new FileDownload(file.getPath()), data, eq, false, silentLogger, null, Translation.getInstance(),
				false);

		KeyExplorerTreeNode root = new KeyExplorerTreeNode(0, "sva.DDD", sva, true);
		sva.buildChildNodes(new DefaultTreeModel(root), new TreePath(root), false, null);
		KeyExplorerTreeNode profiles = (KeyExplorerTreeNode) root.getLastChild();
		assertEquals(GlobalTranslation.getInstance().getElementText("SPEED_PROFILE"), profiles.toString());
		AbstractDataProvider provider = sva.createDataProvider(new TreePath(new TreeNode[] { root, profiles }), false, null);
		assertEquals(" - ", provider.getSubHeadlines()[0]);
	}
}
