package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.eventsandfaults;

import de.garnetec.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuTimeAdjustmentRecord;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.helper.TableValues;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.eventsandfaults.JPanelEventsAndFaultsTimeAdjustment;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Time adjustments of a vehicle unit, with the time set by each (new time value 0 = unused entry). */
public class EventsAndFaultsTimeAdjustmentDataProvider extends BaseDataProvider implements ListSelectionListener {
	private final JPanelEventsAndFaultsTimeAdjustment panel;
	private final VuTimeAdjustmentRecord[] records;

	public EventsAndFaultsTimeAdjustmentDataProvider(TranslationInterface translation, DeviceMaster deviceMaster,
			JPanelEventsAndFaultsTimeAdjustment panel) {
		super(translation, deviceMaster);
		this.panel = panel;
		dataPanel = panel;
		records = deviceMaster.getEventsAndFaults().getVuTimeAdjustmentRecords();
		createTableValues(false, true);
	}

	public TableValues[] createTableValues(boolean print, boolean setDataValues) {
		String[] headers = { " ", translation.getElementText("NEW_TIME_VALUE") };
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < records.length; i++)
			if (records[i].getNewTimeValue() != 0)
				rows.add(new Object[] { Integer.toString(i + 1), formatTime(records[i].getNewTimeValue() * 1000L) });
		Object[][] values = rows.toArray(new Object[0][]);
		int[] sizes = { 0, -1 };
		TableValues[] tvs = { new TableValues(values, headers, null, sizes, 0) };
		if (setDataValues) {
			panel.setTableValues(tvs[0], 0, true, null, sizes);
			panel.addListSelectionListener(this);
			panel.selectRow(0);
		}
		return tvs;
	}

	public void valueChanged(ListSelectionEvent e) {
		Object obj = panel.getRowSelectedItem(0);
		if (obj instanceof String)
			panel.setNewTimeValue(formatTime(records[Integer.parseInt((String) obj) - 1].getNewTimeValue() * 1000L));
	}

	public String getMainHeadline() {
		return translation.getElementText("TITLE_TIME_ADJUSTMENT");
	}

	public String getExportFileName() {
		return translation.getFilenames("EXP_MASS_TIME_ADJUSTMENT");
	}
}
