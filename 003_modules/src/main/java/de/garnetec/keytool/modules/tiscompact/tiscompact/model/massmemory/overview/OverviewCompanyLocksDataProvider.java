package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.overview;

import de.garnetec.devices.digitaltachograph.common.block.overview.CompanyLock;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.overview.JPanelOverviewCompanyLocks;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Company locks of a vehicle unit (lock-in time 0 = unused entry). */
public class OverviewCompanyLocksDataProvider extends BaseDataProvider implements ListSelectionListener {
	private final JPanelOverviewCompanyLocks panel;
	private final CompanyLock[] locks;

	public OverviewCompanyLocksDataProvider(TranslationInterface translation, DeviceMaster deviceMaster, JPanelOverviewCompanyLocks panel) {
		super(translation, deviceMaster);
		this.panel = panel;
		dataPanel = panel;
		locks = deviceMaster.getOverview().getCompanyLocks();
		createTableValues(false, true);
	}

	public TableValues[] createTableValues(boolean print, boolean setDataValues) {
		String[] headers = { " ", translation.getElementText("LOCK_IN_TIME"), translation.getElementText("COMPANY_NAME"),
				translation.getElementText("CARD_NUMBER") };
		int used = 0;
		for (CompanyLock lock : locks)
			if (lock.getLockInTime() != 0)
				used++;
		Object[][] values = new Object[used][];
		for (int i = 0, row = 0; i < locks.length; i++)
			if (locks[i].getLockInTime() != 0)
				values[row++] = new Object[] { Integer.toString(i + 1), formatTime(locks[i].getLockInTime() * 1000L),
						locks[i].getCompanyName(), locks[i].getCompanyCardNumber() };
		int[] sizes = { 0, -1, -1, -1 };
		TableValues[] tvs = { new TableValues(values, headers, null, sizes, 0) };
		if (setDataValues) {
			panel.setTableValues(tvs[0], 0, true, null, sizes);
			panel.addListSelectionListener(this);
			if (values.length > 0)
				panel.selectRow(0);
		}
		return tvs;
	}

	public void valueChanged(ListSelectionEvent e) {
		Object obj = panel.getRowSelectedItem(0);
		if (!(obj instanceof String))
			return;
		CompanyLock lock = locks[Integer.parseInt((String) obj) - 1];
		panel.setCompanyName(lock.getCompanyName());
		panel.setCompanyAddress(lock.getCompanyAddress());
		panel.setCompanyCardNumber(lock.getCompanyCardNumber());
	}

	public String getMainHeadline() {
		return translation.getElementText("COMPANY_LOCKS");
	}

	public String getExportFileName() {
		return translation.getFilenames("EXP_MASS_COMPANY_LOCKS");
	}
}
