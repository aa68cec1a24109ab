package de.garnetec.keytool.gui.dialog;

import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.ixsavio.tools.gui.comboboxmodel.NameWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Behind the options dialog of one key or archive: the file name schemes to offer, and, when the dialog
 * is confirmed, its settings and those of the modules' option panels
 * sent to be stored (event "storeConfiguration").
 */
public class OptionDialogModel {

	/** Keys of the file name schemes; the index is the scheme's id (EUR, FR, E). */
	private static final String[] SCHEMES = { "KEYTOOL_OPTION_FILENAME_SCHEME_EUR",
			"KEYTOOL_OPTION_FILENAME_SCHEME_FR", "KEYTOOL_OPTION_FILENAME_SCHEME_E" };

	private final OptionDialog dialog;
	private final DownloadDataIf downloadData;
	private final ArrayList drives;
	private final ArrayList optionPanes;
	private final KeyToolEventDispatcherInterface dispatcher;

	/**
	 * @param drives all keys and archives attached (DownloadDataIf)
	 * @param optionPanes the modules' option panels (OptionPaneIf) shown in the dialog
	 */
	public OptionDialogModel(OptionDialog dialog, DownloadDataIf downloadData, ArrayList drives,
			ArrayList optionPanes, KeyToolEventDispatcherInterface dispatcher) {
		this.dialog = dialog;
		this.downloadData = downloadData;
		this.drives = drives;
		this.optionPanes = optionPanes;
		this.dispatcher = dispatcher;
	}

	public Object[] getFilenameSchemes() {
		Object[] schemes = new Object[SCHEMES.length];
		for (int i = 0; i < SCHEMES.length; i++)
			schemes[i] = new NameWrapper(Translation.getInstance().getString(SCHEMES[i]), i);
		return schemes;
	}

	/** True if the attached keys (archives aside) are all download keys II, and there is one. */
	public boolean isOnlyDownloadkeyIIConnected() {
		boolean found = false;
		for (int i = 0; i < drives.size(); i++) {
			DownloadDataIf d = (DownloadDataIf) drives.get(i);
			if (d.isArchiveFolder() || d.isSDCard())
				continue;
			if (!d.isDownloadKey_II())
				return false;
			found = true;
		}
		return found;
	}

	/** If the dialog was confirmed: takes over the settings of all its panels and has them stored. */
	public void storeDataToProperties() {
		if (dialog.getDialogResult() != OptionDialog.RESULT_AFFIRMED)
			return;
		Properties old = downloadData.getProperties();
		Properties properties = new Properties();
		properties.putAll(old);
		// Each panel hands back a copy of all the key's settings: only its changed values are taken.
		for (int i = 0; i < optionPanes.size(); i++) {
			Properties pane = ((OptionPaneIf) optionPanes.get(i)).getProperties();
			for (Iterator it = pane.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				if (!pane.get(key).equals(old.get(key)))
					properties.put(key, pane.get(key));
			}
		}
		properties.putAll(dialog.getProperties());
		Properties event = new Properties();
		event.put("command", "storeConfiguration");
		event.put(DownloadDataIf.class, downloadData);
		// Sent beside the data, not set on it: storing compares the new archive path with the old one.
		event.put(Properties.class, properties);
		if (dialog.hasLanguageChanged()) {
			Translation.getInstance().setNewLocale(dialog, new Locale(properties.getProperty("keytool.common.language"),
					properties.getProperty("keytool.common.country")), downloadData, false);
			// the modules take the language in force, which is English where the key doesn't allow the one chosen
			event.put(Locale.class, Translation.getInstance().getActLocale());
		}
		dispatcher.fireMyEvent("OptionDialog", event);
	}
}
