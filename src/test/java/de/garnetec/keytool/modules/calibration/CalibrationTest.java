package de.garnetec.keytool.modules.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Support.*;

import de.garnetec.keytool.gui.helper.NodeWrapper;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.DataChangedInformerIf;
import de.garnetec.keytool.managedownloadkey.ManageDownloadkey;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadcert.DownloadCertData;
import de.garnetec.keytool.modules.calibration.common.CalibrationData;
import de.garnetec.keytool.modules.calibration.common.WizardCalibration;
import de.garnetec.keytool.modules.calibration.downloadcert.panes.company.DialogCustomerVehicle;
import de.garnetec.keytool.modules.calibration.panes.caldata.JPanelCalibrationData;
import de.garnetec.keytool.modules.calibration.resources.TranslationCalibration;
import de.garnetec.keytool.modules.renderer.UserObject;

import com.jidesoft.dialog.ButtonNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.CardDownloadBuilder;
import testsupport.VuDownloadBuilder;

/**
 * The calibration module on one simulated key (volume folders under keytool.volumes) holding a
 * workshop-card and a vehicle-unit download, hosted on ManageDownloadkey as the program does; the
 * tests run in name order. Dialogs are answered by a robot thread.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CalibrationTest {

	private static final String VIN = "WDB9634031L123456";

	private static final long DAY = 1733270400L; // 4 Dec 2024 00:00 UTC

	private static final Translation T = Translation.getInstance();

	private static File root, volumes, key;

	private static Calibration module;

	private static final AtomicInteger filesReported = new AtomicInteger();

	@BeforeClass
	public static void attachKey() throws Exception {
		Locale.setDefault(Locale.UK);
		root = Files.createTempDirectory("calibration").toFile();
		volumes = new File(root, "volumes");
		key = new File(volumes, "DOWNLOADKEY_1");
		write(new File(volumes, "KEYTOOLS_1/serial.txt"), "4713\n");
		write(new File(key, "serial.txt"), "4713\n");
		File config = new File(volumes, "KEYTOOLS_1/Config");
		write(new File(config, "KeyToolsProp.prop"), "keytool.common.language=en\nkeytool.common.country=GB\n");
		write(new File(config, "modules.prop"), "module.1.class=" + Calibration.class.getName() + "\n");
		for (String template : new String[] { "CalibrationReport", "DownloadCert" }) {
			Files.copy(TranslationCalibration.class.getResourceAsStream(template + ".jrxml"),
					new File(config, template + ".jrxml").toPath());
		}
		File download = new File(key, "Download");
		download.mkdirs();
		CardDownloadBuilder.workshopCard("Sample Workshop", "Sample Street 1", "Fitter", "Fred", "WS00000000001000")
				.calibration(2, VIN, "HH-KT 42", 8000, 8000, 3000, "315/80R22.5", 90, 0, 10, DAY - 86400 * 400,
						DAY - 86400 * 400, DAY + 86400 * 330)
				.write(new File(download, "C_workshop.DDD"));
		new VuDownloadBuilder().overview(VIN, 13, "HH-KT 42", DAY, DAY - 86400 * 30, DAY)
				.companyLock(DAY - 86400 * 100, 0xFFFFFFFFL, "Sample Transport", "Main Road 5", "DF00000000012300")
				.vu("VU maker", "1381.2", 123456, 5, 2020, 0x10, "0042", DAY - 86400 * 900, DAY - 86400 * 1000, "e1-84")
				.write(new File(download, "vehicle.DDD").toPath());
		System.setProperty("keytool.volumes", volumes.getPath());
		module = new Calibration(T, LOGGER, null, null, null, null);
		ManageDownloadkey manager = new ManageDownloadkey(module, LOGGER, T, null, false);
		manager.addInformer((DataChangedInformerIf) Proxy.newProxyInstance(DataChangedInformerIf.class.getClassLoader(),
				new Class[] { DataChangedInformerIf.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("newFilesAvailable"))
							filesReported.incrementAndGet();
						return null;
					}
				}));
		module.setStoreInterface(manager);
		awaitKeyShown(0);
	}

	@AfterClass
	public static void detach() {
		System.clearProperty("keytool.volumes");
	}

	/**
	 * Waits for the key's drive and then for its files: the key manager reports them after the drive,
	 * and tells the module before this test's informer, so the module has then taken them in.
	 */
	private static void awaitKeyShown(final int reportsBefore) throws Exception {
		await("the key", new Callable<Boolean>() {
			public Boolean call() {
				return module.getRootNode().getChildCount() == 1 && module.getRootNode().getChildAt(0).getChildCount() == 2
						&& filesReported.get() > reportsBefore;
			}
		});
	}

	/** The node of a tree text or download file name below the key, loading each level on the way. */
	private static DefaultMutableTreeNode node(final String... texts) throws Exception {
		final DefaultMutableTreeNode[] found = { (DefaultMutableTreeNode) module.getRootNode().getChildAt(0) };
		for (final String text : texts) {
			onEdt(new Runnable() {
				public void run() {
					for (Enumeration e = found[0].children(); e.hasMoreElements();) {
						DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
						Object o = n.getUserObject() instanceof UserObject ? ((UserObject) n.getUserObject()).getUserObject() : null;
						if (n.toString().startsWith(text)
								|| o instanceof NodeWrapper && String.valueOf(((NodeWrapper) o).getTreeObject()).startsWith(text)) {
							module.getTree().setSelectionPath(new TreePath(n.getPath()));
							found[0] = n;
							return;
						}
					}
					throw new AssertionError(text + " not below " + found[0]);
				}
			});
		}
		return found[0];
	}

	private static String fileName(DefaultMutableTreeNode node) {
		return (String) ((NodeWrapper) ((UserObject) node.getUserObject()).getUserObject()).getTreeObject();
	}

	private static AbstractButton button(int index) {
		return (AbstractButton) module.getAdditionalFunctionButtons()[index];
	}

	private static Runnable press(final int index) {
		return new Runnable() {
			public void run() {
				button(index).doClick();
			}
		};
	}

	@Test(timeout = 120000)
	public void a_workshopCardCalibrationIsTakenIntoTheWizardAndStored() throws Exception {
		DefaultMutableTreeNode download = node(T.getString("ANNEX1B_CARD_DOWNLOAD_WORKSHOP"), "", "");
		JPanelCalibrationData records = find(module.getContentComponent(), JPanelCalibrationData.class).get(0);
		assertEquals(1, find(records, JTable.class).get(0).getRowCount());
		assertTrue(button(0).isEnabled());

		final File reports = new File(key, "Reports");
		List<String> titles = run(press(0), new Answer() {
			public void answer(JDialog dialog) {
				assertTrue(dialog instanceof WizardCalibration);
				for (int i = 0; i < 3; i++) {
					click(dialog, ButtonNames.NEXT);
				}
				click(dialog, ButtonNames.FINISH);
			}
		});
		assertEquals(1, titles.size());
		CalibrationData stored = (CalibrationData) new ObjectInputStream(
				new FileInputStream(new File(key, "Download/Calibration/DigitalCalibration.cob"))).readObject();
		assertEquals(VIN, stored.get("VIN"));
		assertEquals("8000", stored.get("W"));
		assertEquals(1, download.getChildCount());
		// printed: the report was filled and written into the reports folder
		assertEquals(1, reports.list().length);
		assertTrue(reports.list()[0], reports.list()[0].startsWith("RPT_HH-KT 42_"));
	}

	@Test(timeout = 120000)
	public void b_certificateIsEditedStoredAndComesBackWithTheKey() throws Exception {
		final DefaultMutableTreeNode download = node(T.getString("CALENDAROVERVIEW_MASSMEMORY"), "", "");
		final String file = fileName(download);
		final DownloadPanel panel = find(module.getContentComponent(), DownloadPanel.class).get(0);
		assertEquals("Sample Transport", panel.customerVehiclePane.getCustomerVehicle().getCompName());
		assertEquals(VIN, panel.customerVehiclePane.getCustomerVehicle().getVin());
		assertEquals("123456", panel.vehicleUnitPane.getVehicleUnit().getVuSerialNumber());

		final String ok = TranslationCalibration.translate("MOD_CAL_BUTTON_OK");
		List<String> titles = run(new Runnable() {
			public void run() {
				panel.customerVehiclePane.edit();
			}
		}, new Answer() {
			public void answer(JDialog dialog) {
				((DialogCustomerVehicle) dialog).setManufacturer("");
				((DialogCustomerVehicle) dialog).setVehicleType("Actros");
				click(dialog, ok);
			}
		}, option(JOptionPane.NO_OPTION), new Answer() {
			public void answer(JDialog dialog) {
				((DialogCustomerVehicle) dialog).setManufacturer("Mercedes");
				click(dialog, ok);
			}
		});
		assertEquals(TranslationCalibration.translate("MOD_CAL_MANDATORY_EMPTY_TITLE"), titles.get(1));
		String xml = read(new File(key, "Config/downloadCert_2.xml"));
		assertTrue(xml, xml.contains("<VEHICLE_MANUFACTURER>Mercedes</VEHICLE_MANUFACTURER>"));
		assertTrue(xml, xml.contains("<VEHICLE_MODEL>Actros</VEHICLE_MODEL>"));
		assertTrue(xml, xml.contains("<DOWNLOAD_DATE>"
				+ DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(DAY / 86400 * 86400 * 1000)) + "<"));

		File away = new File(root, "away");
		away.mkdirs();
		assertTrue(key.renameTo(new File(away, key.getName())));
		assertTrue(new File(volumes, "KEYTOOLS_1").renameTo(new File(away, "KEYTOOLS_1")));
		await("the key to go", new Callable<Boolean>() {
			public Boolean call() {
				return module.getRootNode().getChildCount() == 0;
			}
		});
		int reports = filesReported.get();
		assertTrue(new File(away, key.getName()).renameTo(key));
		assertTrue(new File(away, "KEYTOOLS_1").renameTo(new File(volumes, "KEYTOOLS_1")));
		awaitKeyShown(reports);

		DefaultMutableTreeNode again = node(T.getString("CALENDAROVERVIEW_MASSMEMORY"), "", file);
		DownloadCertData cert = module.getDownloadData(new TreePath(again.getPath())).getDownloadCertData(file);
		assertEquals("Mercedes", cert.getVehicleManufacturer());
		assertEquals("Sample Transport", cert.getCustomerName());
		DownloadPanel shown = find(module.getContentComponent(), DownloadPanel.class).get(0);
		assertEquals("Actros", shown.customerVehiclePane.getCustomerVehicle().getVehicleModel());

		onEdt(new Runnable() {
			public void run() {
				module.printDownloadCertificate();
			}
		});
		String pdfs = Arrays.toString(new File(key, "Reports").list());
		assertTrue(pdfs, pdfs.matches(".*DL_CERT_Mercedes_2024120\\d_\\d{4}_Actros\\.pdf.*"));
	}

	@Test(timeout = 120000)
	public void c_createdVehicleIsStoredAndSelected() throws Exception {
		node(T.getString("CALENDAROVERVIEW_MASSMEMORY"), "");
		final String vin = "VF1ABC12345678901";
		run(press(4), vehicle(vin, "P-XY 7"), option(JOptionPane.OK_OPTION));
		assertTrue(read(new File(key, "Config/stored_2.xml")).contains(vin));
		assertEquals("P-XY 7 / " + vin, module.getTree().getSelectionPath().getLastPathComponent().toString());
	}
}
