package de.garnetec.keytool.gui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import de.garnetec.keytool.gui.dialog.KeyToolFolderChooser;
import de.garnetec.keytool.gui.dialog.OptionDialog;
import de.garnetec.keytool.gui.dialog.OptionDialogModel;
import de.garnetec.keytool.gui.eventhandler.KeyToolEvent;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcher;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventListener;
import de.garnetec.keytool.gui.helper.FileOperation;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.DataChangedInformerIf;
import de.garnetec.keytool.managedownloadkey.ManageDownloadkey;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.AbstractModule;
import de.garnetec.keytool.modules.ModulManagementIf;

/**
 * Starts the program and owns it: creates the window, the event dispatcher and the key manager,
 * creates the modules the keys name, and carries out the events the modules fire.
 */
public class KeyToolContainerModel implements DataChangedInformerIf, StatusLoggerIf, LicenseIf,
		KeyToolEventListener, ActionListener, ChangeListener {

	private final Translation translation;
	private KeyToolContainer container;
	private KeyToolEventDispatcherInterface dispatcher;
	private ManageDownloadkey manageDownloadkey;
	/** The modules (ModulManagementIf) in tab order. */
	private final ArrayList modules = new ArrayList();
	private ModulManagementIf selectedModule;
	private volatile boolean loading = false;

	KeyToolContainerModel(Translation translation) {
		this.translation = translation;
	}

	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Translation translation = Translation.getInstance();
				KeyToolContainerModel model = new KeyToolContainerModel(translation);
				KeyToolContainer frame = new KeyToolContainer(model, model,
						translation.getString("KEYTOOL_TITLE"), translation.getString("KEYTOOL_OPTIONS"));
				Translation.getInstance(frame);
				KeyToolEventDispatcher dispatcher = new KeyToolEventDispatcher(model);
				dispatcher.addKeyToolEventListener(model);
				new Thread(dispatcher, "KeyTools - Events").start();
				model.init(new ManageDownloadkey(model, model, translation, frame, true), dispatcher, frame);
				try {
					File launchFolder = new File(KeyToolContainerModel.class.getProtectionDomain()
							.getCodeSource().getLocation().toURI());
					new Thread(new ExistanceChecker(launchFolder.getPath(), model), "KeyTools - Launch folder")
							.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				frame.setVisible(true);
			}
		});
	}

	void init(ManageDownloadkey manageDownloadkey, KeyToolEventDispatcherInterface dispatcher,
			KeyToolContainer container) {
		this.manageDownloadkey = manageDownloadkey;
		this.dispatcher = dispatcher;
		this.container = container;
	}

	public boolean isLoading() {
		return loading;
	}

	public void stopControllCardPolling() {
		if (manageDownloadkey != null)
			manageDownloadkey.stopControllCardPolling();
	}

	// ----- modules -----

	public void newModulesAvailable(final TreeSet newModules, DownloadDataIf data) {
		loading = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Iterator it = newModules.iterator();
					while (it.hasNext())
						createModule((Module) it.next());
				} finally {
					loading = false;
				}
			}
		});
	}

	/** Creates the module the entry names, unless one of its class is there already. */
	void createModule(Module entry) {
		for (int i = 0; i < modules.size(); i++) {
			if (modules.get(i).getClass().getName().equals(entry.getClassName()))
				return;
		}
		try {
			Constructor constructor = Class.forName(entry.getClassName()).getConstructor(new Class[] {
					Translation.class, StatusLoggerIf.class, Module.class, JFrame.class,
					KeyToolEventDispatcherInterface.class, LicenseIf.class });
			ModulManagementIf module = (ModulManagementIf) constructor.newInstance(new Object[] { translation,
					this, entry, container, dispatcher, this });
			manageDownloadkey.addInformer(onEventThread((DataChangedInformerIf) module));
			if (module instanceof KeyToolEventListener)
				dispatcher.addKeyToolEventListener((KeyToolEventListener) module);
			module.setStoreInterface(manageDownloadkey);
			((DataChangedInformerIf) module).newDrivesAvailable(manageDownloadkey.getAllDownloadDrives());
			modules.add(module);
			container.addModule(module, translation.getString(module.getModuleIdentifier()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The module as the key manager's informer: it takes the notices of the key manager's threads on the event thread. */
	private static DataChangedInformerIf onEventThread(final DataChangedInformerIf module) {
		return (DataChangedInformerIf) Proxy.newProxyInstance(module.getClass().getClassLoader(),
				new Class[] { DataChangedInformerIf.class }, new InvocationHandler() {
					public Object invoke(Object proxy, final Method method, final Object[] args) throws Exception {
						final Object[] result = new Object[1];
						onEventThread(new Runnable() {
							public void run() {
								try {
									result[0] = method.invoke(module, args);
								} catch (Exception ex) {
									throw new RuntimeException(ex);
								}
							}
						});
						return result[0];
					}
				});
	}

	/** Another tab was chosen: the old module is deselected and the new one shown. */
	public void stateChanged(ChangeEvent e) {
		int index = container.outlookPane.getSelectedIndex();
		ModulManagementIf module = index >= 0 && index < modules.size() ? (ModulManagementIf) modules.get(index) : null;
		if (module == selectedModule)
			return;
		if (selectedModule != null)
			selectedModule.deselectModule();
		selectedModule = module;
		container.showModule(module);
		// a module empties its tree when it is left; one made while another was shown still holds its first state
		reloadModule(module);
	}

	/** Has the module build its tree anew from the keys and their settings. */
	private void reloadModule(ModulManagementIf module) {
		if (module == null)
			return;
		module.deselectModule();
		((DataChangedInformerIf) module).newDrivesAvailable(manageDownloadkey.getAllDownloadDrives());
	}

	/** The options button: the options dialog for the selected module's key, else the first key. */
	public void actionPerformed(ActionEvent e) {
		ArrayList drives = manageDownloadkey.getAllDownloadDrives();
		DownloadDataIf data = selectedModule != null ? selectedModule.getDownloadData() : null;
		if (data != null && data.isArchiveFolder())
			data = null;
		for (int i = 0; data == null && i < drives.size(); i++) {
			if (!((DownloadDataIf) drives.get(i)).isArchiveFolder())
				data = (DownloadDataIf) drives.get(i);
		}
		if (data == null)
			return;
		ArrayList optionPanes = new ArrayList();
		for (int i = 0; i < modules.size(); i++) {
			ModulManagementIf module = (ModulManagementIf) modules.get(i);
			if (module.hasOptionPanel()) {
				OptionPaneIf optionPane = module.getOptionPanel();
				optionPane.setProperties(data.getProperties());
				optionPanes.add(optionPane);
			}
		}
		OptionDialog dialog = new OptionDialog(container, translation.getString("KEYTOOL_OPTIONS"),
				translation.getString("KEYTOOL_OPTIONS"), IconHandling.getInstance().getConfiguration(3, false),
				translation, new ArrayList());
		dialog.setOptionDialogModel(new OptionDialogModel(dialog, data, drives, optionPanes, dispatcher));
		dialog.setProperties(data.getProperties());
		for (int i = 0; i < optionPanes.size(); i++) {
			if (i == 0)
				dialog.setOptionPanel(new JPanel(new GridBagLayout()));
			dialog.addOptionPanel((OptionPaneIf) optionPanes.get(i),
					i == optionPanes.size() - 1);
		}
		dialog.pack();
		dialog.setLocationRelativeTo(container);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	// ----- events of the modules -----

	public boolean willHandleEvent(KeyToolEvent evt) {
		String command = evt.getValues().getProperty("command");
		return "selectModule".equals(command) || "fileOperation".equals(command)
				|| "deleteVehicle".equals(command) || "storeInspectionXml".equals(command)
				|| "storeBreachConfiguration".equals(command) || "storeConfiguration".equals(command)
				|| "removeInspected".equals(command);
	}

	public void keyToolEventOccured(KeyToolEvent evt) {
		Properties values = evt.getValues();
		String command = values.getProperty("command");
		DownloadDataIf data = (DownloadDataIf) values.get(DownloadDataIf.class);
		try {
			if (command.equals("selectModule")) {
				selectModule(values.getProperty("target", ""));
			} else if (command.equals("fileOperation")) {
				fileOperation(data, (ArrayList) values.get("files"), (String) values.get("targetFolder"),
						((Integer) values.get("operationId")).intValue());
			} else if (command.equals("deleteVehicle")) {
				if (JOptionPane.showConfirmDialog(container, translation.getString("KEYTOOL_DELETE_VEHICLE_MSG") + " "
						+ values.get("vrn") + " / " + values.get("vin"), translation.getString("KEYTOOL_DELETE_VEHICLE_TITLE"),
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
				EquipmentDownload vehicle = data.getEquipmentDownload((String) values.get("vin"), (String) values.get("vrn"),
						((Integer) values.get("equipmentType")).intValue());
				ArrayList files = vehicle != null ? Collections.list(vehicle.getFileNames()) : new ArrayList();
				data.deleteVehicle((String) values.get("vin"), (String) values.get("vrn"),
						((Integer) values.get("equipmentType")).intValue());
				manageDownloadkey.storeStoredXml(data, false);
				for (int i = 0; i < files.size(); i++)
					data.removeInspectionFile((String) files.get(i));
				manageDownloadkey.storeInspectedXml(data);
				manageDownloadkey.informFileNames((String[]) files.toArray(new String[files.size()]), data, false);
				// the module in use drops the vehicle's node at once
				onEventThread(new Runnable() {
					public void run() {
						reloadModule(selectedModule);
					}
				});
			} else if (command.equals("storeInspectionXml")) {
				manageDownloadkey.storeInspectedXml(data);
			} else if (command.equals("storeBreachConfiguration")) {
				manageDownloadkey.storeInspectionXml(data);
			} else if (command.equals("removeInspected")) {
				manageDownloadkey.storeInspectedXml(data, true);
			} else if (command.equals("storeConfiguration")) {
				Properties configuration = (Properties) values.get(Properties.class);
				final Locale locale = (Locale) values.get(Locale.class);
				manageDownloadkey.storeKeyToolConfig(data.getConfigFolder(), data.getSerialNumber(),
						configuration != null ? configuration : data.getProperties());
				// the options dialog's settings: the module in use shows them at once
				if (configuration != null)
					onEventThread(new Runnable() {
						public void run() {
							for (int i = 0; locale != null && i < modules.size(); i++)
								((AbstractModule) modules.get(i)).setLocale(locale);
							reloadModule(selectedModule);
						}
					});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(container, ex.getLocalizedMessage(),
					translation.getString("KEYTOOL_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Runs the action on the event thread and waits for it, so the next event finds its result. */
	private static void onEventThread(Runnable action) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			action.run();
		else
			SwingUtilities.invokeAndWait(action);
	}

	private void selectModule(final String target) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				for (int i = 0; i < modules.size(); i++) {
					if (((ModulManagementIf) modules.get(i)).getModuleIdentifier().equals(target))
						container.outlookPane.setSelectedIndex(i);
				}
			}
		});
	}

	/** operationId 0 copies into a folder the user picks, 1 deletes, 2 archives (copies) and 3 moves into the target folder. */
	void fileOperation(DownloadDataIf data, ArrayList files, String targetFolder, int operationId) {
		FileOperation fileOperation = new FileOperation(container.getRootPane(), translation);
		if (operationId == 0) {
			KeyToolFolderChooser chooser = new KeyToolFolderChooser(container.getRootPane(),
					translation.getString("CALENDAR_COPY_SELECT_FOLDER_TITLE"),
					translation.getString("CALENDAR_COPY_SELECT_FOLDER_MSG"),
					IconHandling.getInstance().getConfiguration(3, false), translation, new ArrayList(), targetFolder);
			chooser.pack();
			chooser.setLocationRelativeTo(container);
			chooser.setVisible(true);
			if (chooser.getDialogResult() == KeyToolFolderChooser.RESULT_AFFIRMED)
				fileOperation.copyFiles(data, files, chooser.getFolder());
		} else if (operationId == 1) {
			fileOperation.deleteFiles(data, files);
		} else if (operationId == 2) {
			fileOperation.copyFiles(data, files, targetFolder);
		} else if (operationId == 3) {
			fileOperation.moveFiles(data, files, targetFolder);
		}
	}

	// ----- licences -----

	public boolean isLicenseAvailable(int moduleId, int subModuleId) {
		return manageDownloadkey.isLicenseAvailable(moduleId, subModuleId);
	}

	public boolean isTISCompactIIConnected() {
		ArrayList drives = manageDownloadkey.getAllDownloadDrives();
		for (int i = 0; i < drives.size(); i++) {
			if (((DownloadDataIf) drives.get(i)).isTISCompactKey_II())
				return true;
		}
		return false;
	}

	// ----- status bar -----

	public void showMessage(String messageKey, int mode) {
		setText(container.messageLabel, translation.getString(messageKey));
	}

	public void showMessage(String messageKey, String value, int mode) {
		setText(container.messageLabel, translation.getString(messageKey) + " " + value);
	}

	public void setProgressStatus(final String text, int mode) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				container.progressBar.setString(text);
			}
		});
	}

	public void enableProgressBar(final boolean enable) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				container.progressBar.setIndeterminate(enable);
				if (!enable)
					container.progressBar.setString("");
			}
		});
	}

	public void setCardreaderState(String message, int mode) {
		setText(container.cardReaderLabel, message);
	}

	public void showFilename(String fileName) {
		setText(container.fileNameLabel, fileName);
	}

	private void setText(final javax.swing.JLabel label, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setText(text == null || text.length() == 0 ? " " : text);
			}
		});
	}

	// ----- drives and files: the modules are told by the key manager themselves -----

	public void newDriveAvailable(DownloadDataIf downloadData) {
	}

	/** A key's settings are read: the program takes its language. */
	public void newDrivesAvailable(ArrayList drives) {
		for (int i = 0; i < drives.size(); i++) {
			final DownloadDataIf data = (DownloadDataIf) drives.get(i);
			final String language = data.getProperty("keytool.common.language", "");
			if (data.isArchiveFolder() || language.length() == 0)
				continue;
			try {
				onEventThread(new Runnable() {
					public void run() {
						translation.setNewLocale(container, new Locale(language,
								data.getProperty("keytool.common.country", "")), data, false);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void removedDrivesAvailable(ArrayList drives) {
	}

	public void newFilesAvailable(String[] files, DownloadDataIf data) {
	}

	public void removedFilesAvailable(String[] files, DownloadDataIf data) {
	}

	public void removedModulesAvailable(TreeSet modules, DownloadDataIf data) {
	}
}
