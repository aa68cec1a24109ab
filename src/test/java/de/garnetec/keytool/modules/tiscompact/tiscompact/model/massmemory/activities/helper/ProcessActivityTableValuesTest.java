package de.garnetec.keytool.modules.tiscompact.tiscompact.model.massmemory.activities.helper;

import static org.junit.Assert.assertEquals;

import de.garnetec.devices.digitaltachograph.download.FileDownload;
import de.garnetec.keytool.gui.translation.Annex1bValueTranslation;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.GlobalTranslation;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.VuDownloadBuilder;

public class ProcessActivityTableValuesTest {
	private static final long DAY1 = 1700006400L; // 2023-11-15 00:00 UTC
	private static final long DAY2 = DAY1 + 86400;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Day 1: work 08:00, driving 22:00; day 2: rest 01:00 (no change at 00:00), downloaded at 12:00. */
	private FileDownload download() throws Exception {
		File file = folder.newFile("vu.DDD");
		new VuDownloadBuilder().overview("WDB12345678901234", 13, "B-XY 123", DAY2 + 43200, DAY1, DAY2 + 43200)
				.day(DAY1).activity(480, 2, false, false, true).activity(1320, 3, false, false, true)
				.day(DAY2).activity(60, 0, false, false, true).write(file.toPath());
		FileDownload dm = new FileDownload(file.getPath());
		dm.run();
		return dm;
	}

	private ActivityChangeInfoWrapper[] process(FileDownload dm, long dayMs, int rangeType, boolean clipToDay) {
		return process(dm, dayMs, rangeType, clipToDay, "");
	}

	private ActivityChangeInfoWrapper[] process(FileDownload dm, long dayMs, int rangeType, boolean clipToDay,
			String cardNumber) {
		ProcessActivityTableValues p = new ProcessActivityTableValues(dayMs, rangeType, 0, DAY1, DAY2 + 43200, cardNumber, dm,
				GlobalTranslation.getInstance(), Annex1bValueTranslation.getInstance(), clipToDay);
		p.process();
		return p.getActivityChangeInfos();
	}

	@Test
	public void drivingAcrossMidnightCountsToMidnightInItsDayAndWholeOtherwise() throws Exception {
		FileDownload dm = download();
		ActivityChangeInfoWrapper[] day = process(dm, DAY1 * 1000, 2, true);
		assertEquals(2, day.length);
		assertEquals(DAY1 + 8 * 3600, day[0].timestamp);
		assertEquals(14 * 3600, day[0].duration);
		assertEquals("driving 22:00 ends at midnight in the day's table", 2 * 3600, day[1].duration);

		ActivityChangeInfoWrapper[] all = process(dm, 0, 0, false);
		assertEquals(3, all.length);
		assertEquals("driving 22:00 lasts until the rest at 01:00", 3 * 3600, all[1].duration);
		assertEquals("the last activity ends with the downloaded period", 11 * 3600, all[2].duration);
	}

	@Test
	public void aCardHoldersActivityEndsAtTheCardsWithdrawal() throws Exception {
		for (boolean changeAtWithdrawal : new boolean[] { true, false }) {
			// day 1: the card drives from 11:00 and is withdrawn at 14:05; the slot's next change is on day 2
			VuDownloadBuilder vu = new VuDownloadBuilder().overview("WDB12345678901234", 13, "B-XY 123", DAY2 + 43200,
					DAY1, DAY2 + 43200).day(DAY1).cardIW("Krause", "Karla Marie", 1, "DB00000987654012", DAY1 + 36000,
					DAY1 + 50700).activity(660, 3, false, false, true);
			if (changeAtWithdrawal)
				vu.activity(845, 0, false, false, false);
			File file = folder.newFile("card" + changeAtWithdrawal + ".DDD");
			vu.day(DAY2).activity(60, 0, false, false, false).write(file.toPath());
			FileDownload dm = new FileDownload(file.getPath());
			dm.run();

			ActivityChangeInfoWrapper[] day = process(dm, DAY1 * 1000, 2, true, "DB00000987654012");
			ActivityChangeInfoWrapper[] all = process(dm, 0, 0, false, "DB00000987654012");
			assertEquals(1, day.length);
			assertEquals(3 * 3600 + 300, day[0].duration);
			assertEquals(3 * 3600 + 300, all[0].duration);
		}
	}
}
