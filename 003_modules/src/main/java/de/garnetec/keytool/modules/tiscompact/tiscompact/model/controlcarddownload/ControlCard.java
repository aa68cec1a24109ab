package de.garnetec.keytool.modules.tiscompact.tiscompact.model.controlcarddownload;

import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardActivityDailyRecord;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardEventFaultRecordIf;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardSpecificRecordIf;
import de.garnetec.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardVehicleRecordIf;
import de.garnetec.devices.chipcard.annex1b.drivercard.elementaryfile.EfIdentificationDriver;
import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.annex1b.workshop.elementaryfile.EfIdentificationWorkshop;
import de.garnetec.devices.chipcard.exception.ParsingException;
import de.garnetec.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.signaturechecking.AbstractSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.CardSignatureCheckDataProvider;
import de.garnetec.keytool.gui.signaturechecking.JPaneCardlSignatureChecking;
import de.garnetec.keytool.gui.translation.Annex1bValueTranslation;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.modules.common.Common;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.common.JPanelDetails;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.controlcard.technicaldata.JPanelTechnicalDataCalibration;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.controlcard.technicaldata.JPanelTechnicalDataSummary;
import de.garnetec.keytool.modules.tiscompact.tiscompact.interfaces.FireEventInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.common.AbstractDownload;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.controlcarddownload.technicaldata.TechnicalDataCalibrationDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.controlcarddownload.technicaldata.TechnicalDataSummaryDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.AbstractDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.common.BaseDataProvider;
import de.garnetec.keytool.modules.tiscompact.tiscompact.model.treenodes.KeyExplorerTreeNode;
import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A card download (driver 1, workshop 2, control 3, company 4 card): the file node shows the card's
 * identification; below it the sections the card holds: activities by month and day, events and
 * faults, vehicles used, specific conditions, and for a workshop card the calibrations it recorded.
 */
public class ControlCard extends AbstractDownload {
	static final int NODE_ACTIVITIES = 2;
	static final int NODE_EVENTS_AND_FAULTS = 3;
	static final int NODE_TECHNICAL_DATA = 5;
	static final int NODE_ACTIVITY_MONTH = 11;
	static final int NODE_ACTIVITY_DAY = 12;
	static final int NODE_ACTIVITY_CHANGE_INFO = 13;
	static final int NODE_SPECIFIC_CONDITION = 17;
	static final int NODE_EVENT_DATA = 18;
	static final int NODE_FAULT_DATA = 19;
	static final int NODE_CALIBRATION = 22;
	static final int NODE_VEHICLES_USED = 30;
	private final CardDataInterface cardData;
	private final Annex1bValueTranslation codeTable = Annex1bValueTranslation.getInstance();
	private final StatusLoggerIf statusLogger;
	private CardSignatureCheckDataProvider signatureProvider;
	private boolean dataParsed;

	public ControlCard(CardDataInterface cardData, String fileName, DownloadDataIf downloadData,
			EquipmentDownload equipmentDownload, boolean archived, StatusLoggerIf statusLogger,
			FireEventInterface fireEventInterface, Translation messages) {
		super(downloadData, archived, messages);
		this.cardData = cardData;
		this.interfaceName = fileName;
		this.equipmentDownload = equipmentDownload;
		this.statusLogger = statusLogger;
	}

	/** Reads the file once; a failure is reported and marks the data as not intact. */
	private void parse() {
		if (dataParsed)
			return;
		dataParsed = true;
		boolean ok = true;
		try {
			cardData.readDataFromFile();
		} catch (Exception ex) {
			ok = false;
			dataIntegrityState = 2;
			statusLogger.showMessage("COMMON_KEYTOOLS_ERROR_PARSING", String.valueOf(ex.getMessage()), 60);
		}
		signatureProvider = new CardSignatureCheckDataProvider(messages, cardData, new JPaneCardlSignatureChecking(messages), ok);
	}

	public MutableTreeNode[] getChildNodes(TreePath path, boolean cardNumberGrouping, JDialog parent) {
		parse();
		KeyExplorerTreeNode node = (KeyExplorerTreeNode) path.getLastPathComponent();
		ArrayList<MutableTreeNode> nodes = new ArrayList<MutableTreeNode>();
		TreeSet<Long> dates = new TreeSet<Long>(Collections.reverseOrder());
		switch (node.getNodeId()) {
		case 0:
			if (!activities(0, Long.MAX_VALUE).isEmpty())
				nodes.add(new KeyExplorerTreeNode(NODE_ACTIVITIES, translation.getElementText("ACTIVITIES"), this, true));
			if (!eventsOrFaults(true).isEmpty() || !eventsOrFaults(false).isEmpty())
				nodes.add(new KeyExplorerTreeNode(NODE_EVENTS_AND_FAULTS, translation.getElementText("EVENTS_AND_FAULTS"), this, true));
			if (!vehiclesUsed().isEmpty())
				nodes.add(new KeyExplorerTreeNode(NODE_VEHICLES_USED, translation.getElementText("VEHICLES_USED"), this, false));
			if (!specificConditions().isEmpty())
				nodes.add(new KeyExplorerTreeNode(NODE_SPECIFIC_CONDITION, translation.getElementText("SPECIFIC_CONDITION"), this, false));
			if (equipmentDownload.getEquipmentType() == 2)
				nodes.add(new KeyExplorerTreeNode(NODE_TECHNICAL_DATA, translation.getElementText("TECHNICAL_DATA"), this, true));
			break;
		case NODE_ACTIVITIES:
		case NODE_ACTIVITY_MONTH:
			long[] range = range(path);
			boolean months = node.getNodeId() == NODE_ACTIVITIES;
			for (CardActivityDailyRecord day : days())
				if (day.getActivityRecordDate() >= range[0] && day.getActivityRecordDate() < range[1])
					dates.add(months ? month(day.getActivityRecordDate())[0] : day.getActivityRecordDate());
			for (Long date : dates)
				nodes.add(new KeyExplorerTreeNode(months ? NODE_ACTIVITY_MONTH : NODE_ACTIVITY_DAY,
						new DateWrapper(new Date(date * 1000L), months ? 1 : 7, translation.getActLocale()), this, true));
			break;
		case NODE_ACTIVITY_DAY:
			nodes.add(new KeyExplorerTreeNode(NODE_ACTIVITY_CHANGE_INFO, translation.getElementText("ACTIVITY"), this, false));
			break;
		case NODE_EVENTS_AND_FAULTS:
			if (!eventsOrFaults(true).isEmpty())
				nodes.add(new KeyExplorerTreeNode(NODE_EVENT_DATA, translation.getElementText("EVENT_DATA"), this, false));
			if (!eventsOrFaults(false).isEmpty())
				nodes.add(new KeyExplorerTreeNode(NODE_FAULT_DATA, translation.getElementText("FAULT_DATA"), this, false));
			break;
		case NODE_TECHNICAL_DATA:
			nodes.add(new KeyExplorerTreeNode(NODE_CALIBRATION, translation.getElementText("CALIBRATION"), this, false));
			break;
		}
		return nodes.toArray(new MutableTreeNode[nodes.size()]);
	}

	public AbstractDataProvider getDataProvider(TreePath path, boolean cardNumberGrouping, JDialog parent) {
		parse();
		int id = ((KeyExplorerTreeNode) path.getLastPathComponent()).getNodeId();
		if (id == NODE_TECHNICAL_DATA)
			return new TechnicalDataSummaryDataProvider(translation, cardData, new JPanelTechnicalDataSummary(translation));
		if (id == NODE_CALIBRATION)
			return new TechnicalDataCalibrationDataProvider(translation, cardData, new JPanelTechnicalDataCalibration(translation), messages);
		if (id == NODE_ACTIVITIES || id == NODE_ACTIVITY_MONTH || id == NODE_ACTIVITY_DAY || id == NODE_ACTIVITY_CHANGE_INFO) {
			long[] range = range(path);
			return new CardSectionDataProvider(translation, cardData, "TITLE_ACTIVITY_CHANGES", "EXP_CARD_ACTIVITIES",
					new String[] { "ENTRY_TIME", "ACTIVITY", "DURATION", "CARD_SLOT" }, activities(range[0], range[1]));
		}
		if (id == NODE_EVENTS_AND_FAULTS || id == NODE_EVENT_DATA || id == NODE_FAULT_DATA) {
			List<Object[]> rows = id == NODE_FAULT_DATA ? eventsOrFaults(false) : eventsOrFaults(true);
			if (id == NODE_EVENTS_AND_FAULTS)
				rows.addAll(eventsOrFaults(false));
			String title = id == NODE_EVENT_DATA ? "TITLE_EVENT_DATA" : id == NODE_FAULT_DATA ? "TITLE_FAULT_DATA" : "EVENTS_AND_FAULTS";
			return new CardSectionDataProvider(translation, cardData, title,
					id == NODE_EVENT_DATA ? "EXP_CARD_EVENTS_FAULTS_EVENTS" : "EXP_CARD_EVENTS_FAULTS_FAULTS",
					new String[] { "BEGIN_TIME", "END_TIME", "DESCRIPTION", "VRN" }, rows);
		}
		if (id == NODE_VEHICLES_USED)
			return new CardSectionDataProvider(translation, cardData, "VEHICLES_USED", "EXP_CARD_VEHICLES_USED",
					new String[] { "VEHICLE_FIRST_USE", "VEHICLE_LAST_USE", "VRN" }, vehiclesUsed());
		if (id == NODE_SPECIFIC_CONDITION)
			return new CardSectionDataProvider(translation, cardData, "SPECIFIC_CONDITION", "EXP_CARD_SPECIFIC_CONDITIONS",
					new String[] { "ENTRY_TIME", "SPECIFIC_CONDITION" }, specificConditions());
		final String[] ident = identification();
		final JPanel panel = new JPanelDetails(translation, "TITLE_CARD_IDENTIFICATION", false) {
			private static final long serialVersionUID = 1L;
			{
				addGroup(null, "CARD_NUMBER", "CARDHOLDER_NAME", "CARD_EXPIRY_DATE");
				set("CARD_NUMBER", ident[0]);
				set("CARDHOLDER_NAME", ident[1]);
				set("CARD_EXPIRY_DATE", ident[2]);
			}
		};
		return new BaseDataProvider(translation, cardData) {
			{
				dataPanel = panel;
			}

			public String getMainHeadline() {
				return translation.getElementText("TITLE_CARD_IDENTIFICATION");
			}
		};
	}

	/** The activity changes of the days from (incl.) to to (excl., seconds) with their durations up to the next change. */
	private List<Object[]> activities(long from, long to) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (CardActivityDailyRecord day : days()) {
			long date = day.getActivityRecordDate();
			ActivityChangeInfoIf[] changes = day.getActivityChangeInfo();
			for (int i = 0; date >= from && date < to && i < changes.length; i++) {
				int end = i + 1 < changes.length ? changes[i + 1].getTimeOfChange() : 1440;
				int minutes = end - changes[i].getTimeOfChange();
				rows.add(new Object[] { time(date + changes[i].getTimeOfChange() * 60L),
						codeTable.getActivityDescription(changes[i].getActivity()),
						minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60,
						translation.getElementText(changes[i].isDriverSlotUsed() ? "SLOT_DRIVER" : "SLOT_CODRIVER") });
			}
		}
		return rows;
	}

	private CardActivityDailyRecord[] days() {
		try {
			return cardData.getEfDriverActivityData().getAllActivityDailyRecords();
		} catch (ParsingException ex) {
			return new CardActivityDailyRecord[0];
		}
	}

	/** The range of the path's activity node: all, the month of a month node, the day of a day or ACTIVITY node. */
	private long[] range(TreePath path) {
		KeyExplorerTreeNode node = (KeyExplorerTreeNode) path.getLastPathComponent();
		if (node.getNodeId() == NODE_ACTIVITY_CHANGE_INFO)
			node = (KeyExplorerTreeNode) node.getParent();
		if (!(node.getUserObject() instanceof DateWrapper))
			return new long[] { 0, Long.MAX_VALUE };
		long s = ((DateWrapper) node.getUserObject()).getCalendar().getTimeInMillis() / 1000;
		return node.getNodeId() == NODE_ACTIVITY_MONTH ? month(s) : new long[] { s - s % 86400, s - s % 86400 + 86400 };
	}

	/** First second of the (UTC) month of s and of the month after. */
	private static long[] month(long s) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(s * 1000L);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long from = c.getTimeInMillis() / 1000;
		c.add(Calendar.MONTH, 1);
		return new long[] { from, c.getTimeInMillis() / 1000 };
	}

	/** The used event (events) or fault records: begin, end, description, vehicle. */
	private List<Object[]> eventsOrFaults(boolean events) {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (CardEventFaultRecordIf r : events ? cardData.getEfEventsData().getCardEventData() : cardData.getEfFaultsData().getCardFaultData())
				if (r.getEventFaultBeginTime() != 0)
					rows.add(new Object[] { time(r.getEventFaultBeginTime()), time(r.getEventFaultEndTime()),
							codeTable.getEventFaultDescription(r.getEventFaultType()), r.getVehicleRegistrationNumber() });
		} catch (ParsingException ex) {
			// the card holds no such records
		}
		return rows;
	}

	private List<Object[]> vehiclesUsed() {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (CardVehicleRecordIf r : cardData.getEfVehicleUsed().getCardVehicleRecords())
				if (r.getVehicleFirstUse() != 0)
					rows.add(new Object[] { time(r.getVehicleFirstUse()), time(r.getVehicleLastUse()), r.getVehicleRegistrationNumber() });
		} catch (ParsingException ex) {
			// no vehicles used on the card
		}
		return rows;
	}

	private List<Object[]> specificConditions() {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (CardSpecificRecordIf r : cardData.getEfSpecificConditions().getCardSpecificRecords())
				if (r.getEntryTime() != 0)
					rows.add(new Object[] { time(r.getEntryTime()), translation.getElementText("SPECIFIC_CONDITION_" + r.getSpecificConditionType()) });
		} catch (ParsingException ex) {
			// no specific conditions on the card
		}
		return rows;
	}

	/** Date and time (UTC) of s. */
	private String time(long s) {
		return new DateWrapper(new Date(s * 1000L), 9, translation.getActLocale()).toString();
	}

	/** Card number, holder name and expiry date; blanks where the card lacks them. */
	private String[] identification() {
		try {
			if (equipmentDownload.getEquipmentType() == 2) {
				EfIdentificationWorkshop w = cardData.getEfIdentificationWorkshop();
				// the workshop card's dates come in milliseconds
				return new String[] { Common.getCardNumber(w), w.getCardHolderSureName() + " " + w.getCardHolderFirstName(),
						date(w.getCardExpiryDate() / 1000) };
			}
			EfIdentificationDriver d = cardData.getEfIdentificationDriver();
			return new String[] { Common.getCardNumber(d), d.getCardHolderSureName() + " " + d.getCardHolderFirstName(),
					date(d.getCardExpiryDate()) };
		} catch (Exception ex) {
			return new String[] { "", "", "" };
		}
	}

	private String date(long s) {
		return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, translation.getActLocale()).format(new Date(s * 1000L));
	}

	public JPanel getMissingFilePanel() {
		JPanel panel = new JPanel();
		JLabel hint = new JLabel(messages.getString("VIEWER_DOWNLOAD_DELETED"));
		hint.setForeground(java.awt.Color.red);
		panel.add(hint);
		panel.setOpaque(false);
		return panel;
	}

	public AbstractSignatureCheckDataProvider getSignatureCheckDataProvider() {
		parse();
		return signatureProvider;
	}

	public boolean hasDetailedSpeed() {
		return false;
	}

	public String getDriverName(int objectIdentifier) {
		return "";
	}

	public String getArchiveStatusText() {
		int type = equipmentDownload.getEquipmentType();
		boolean archived = isArchived();
		switch (type) {
		case 2:
			return archived ? vehicleInfo.getWorkshopCardArchived(2, false) : vehicleInfo.getWorkshopCardNotArchived(2, false);
		case 3:
			return archived ? vehicleInfo.getAuthorityCardArchived(2, false) : vehicleInfo.getAuthorityCardNotArchived(2, false);
		case 4:
			return archived ? vehicleInfo.getCompanyCardArchived(2, false) : vehicleInfo.getCompanyCardNotArchived(2, false);
		default:
			return archived ? vehicleInfo.getDriverCardArchived(2, false) : vehicleInfo.getDriverCardNotArchived(2, false);
		}
	}

	public String getVehicleName() {
		return getArchiveStatusText();
	}

	public String getDownloadName() {
		return equipmentDownload.getVrn().trim() + " / " + equipmentDownload.getVin();
	}

	public String getTitle() {
		return getDownloadName();
	}

	public String getDownloadTitle() {
		return translation.getElementText("CARD_DOWNLOAD");
	}

	public boolean hasActivity(long date) {
		return false;
	}

	public boolean hasCardNumbersForActivities() {
		return false;
	}

	public boolean isDataParsed() {
		return dataParsed;
	}
}
