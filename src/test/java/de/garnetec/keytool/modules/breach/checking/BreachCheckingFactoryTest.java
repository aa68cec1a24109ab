package de.garnetec.keytool.modules.breach.checking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.CardDownloadBuilder.BREAK;
import static testsupport.CardDownloadBuilder.DRIVING;
import static testsupport.CardDownloadBuilder.WORK;
import static testsupport.CardDownloadBuilder.change;

import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.breach.common.InspectionConfig;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.CardDownloadBuilder;
import testsupport.VuDownloadBuilder;

/** The EU rules as the module runs them: the factory picks the checker by file name and checks. */
public class BreachCheckingFactoryTest {
	/** Monday, 4 March 2024, 00:00 UTC. */
	private static final long MONDAY = LocalDate.of(2024, 3, 4).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	private static final long DAY = 86400;
	private static final long OPEN = 0xFFFFFFFFL;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BreachCheckingIf check(File file, Properties profile) throws Exception {
		BreachCheckingIf checking = BreachCheckingFactory.create(Locale.UK, file.getPath(), null, new InspectionConfig(profile));
		checking.startChecking();
		return checking;
	}

	private BreachCheckingIf checkCard(CardDownloadBuilder card, Properties profile) throws Exception {
		return check(card.write(new File(folder.getRoot(), "C_20240310_1200_D_Driver_DF0000012345600.DDD")), profile);
	}

	private static CardDownloadBuilder card() {
		return CardDownloadBuilder.driverCard("Driver", "Dora", "DF00000123456000");
	}

	/** Codes of the driving and rest breaches. */
	private static List<String> dailyCodes(BreachCheckingIf checking) {
		List<String> codes = new ArrayList<String>();
		for (Iterator it = checking.listBreachesOfType(0, OPEN).iterator(); it.hasNext();)
			codes.add(((BreachItem) it.next()).getCode());
		return codes;
	}

	/** A day of 4 h driving, 45 min break, 4 h driving, then rest from the given minute. */
	private static int[] normalDay(int restFrom) {
		return new int[] { change(BREAK, 0), change(DRIVING, 360), change(BREAK, 600), change(DRIVING, 645),
				change(WORK, 885), change(BREAK, restFrom) };
	}

	@Test
	public void fiveHoursOfDrivingWithoutBreak() throws Exception {
		BreachCheckingIf checking = checkCard(card().day(MONDAY, 400, change(BREAK, 0), change(DRIVING, 360),
				change(BREAK, 660)).day(MONDAY + DAY, 0, change(BREAK, 0)), InspectionConfig.defaultProperties());
		List<String> codes = dailyCodes(checking);
		assertEquals(1, codes.size());
		assertTrue(codes.get(0).startsWith("C"));
		assertTrue(checking.hasErrors());
		assertEquals(MONDAY, checking.listBreachesFrom(0).iterator().next());
	}

	@Test
	public void elevenHoursOfDailyDriving() throws Exception {
		BreachCheckingIf checking = checkCard(card().day(MONDAY, 900, change(BREAK, 0), change(DRIVING, 360),
				change(BREAK, 600), change(DRIVING, 645), change(BREAK, 885), change(DRIVING, 930), change(BREAK, 1110))
				.day(MONDAY + DAY, 0, change(BREAK, 0)), InspectionConfig.defaultProperties());
		assertEquals("[B4]", dailyCodes(checking).toString());
	}

	@Test
	public void breakSplitIntoFifteenThenThirtyMinutes() throws Exception {
		BreachCheckingIf checking = checkCard(card().day(MONDAY, 600, change(BREAK, 0), change(DRIVING, 360),
				change(BREAK, 480), change(DRIVING, 495), change(BREAK, 645), change(DRIVING, 675), change(BREAK, 795))
				.day(MONDAY + DAY, 0, change(BREAK, 0)), InspectionConfig.defaultProperties());
		assertEquals("[]", dailyCodes(checking).toString());
		// the other order, 30 then 15 minutes, does not make a split break
		checking = checkCard(card().day(MONDAY, 600, change(BREAK, 0), change(DRIVING, 360), change(BREAK, 480),
				change(DRIVING, 510), change(BREAK, 660), change(DRIVING, 675), change(BREAK, 795))
				.day(MONDAY + DAY, 0, change(BREAK, 0)), InspectionConfig.defaultProperties());
		assertTrue(dailyCodes(checking).get(0).startsWith("C"));
	}

	@Test
	public void reducedDailyRestAllowedThreeTimes() throws Exception {
		CardDownloadBuilder card = card();
		for (int d = 0; d < 5; d++)
			card.day(MONDAY + d * DAY, 700, normalDay(1230));
		BreachCheckingIf checking = checkCard(card, InspectionConfig.defaultProperties());
		// 9.5 h of rest each night: three reduced rests are allowed, the fourth misses 11 h
		Collection breaches = checking.listBreachesOfType(0, OPEN);
		assertEquals(1, breaches.size());
		BreachItem item = (BreachItem) breaches.iterator().next();
		assertEquals("D2", item.getCode());
		assertEquals(MONDAY + 4 * DAY + 360 * 60, item.getUtcBreachTime());
	}

	@Test
	public void toleranceOfTheProfileInForce() throws Exception {
		// 4 h 34 min of driving: within 4.5 h plus the default tolerance of 5 minutes
		CardDownloadBuilder card = card().day(MONDAY, 400, change(BREAK, 0), change(DRIVING, 360), change(BREAK, 634))
				.day(MONDAY + DAY, 0, change(BREAK, 0));
		assertEquals("[]", dailyCodes(checkCard(card, InspectionConfig.defaultProperties())).toString());
		Properties strict = InspectionConfig.defaultProperties();
		strict.setProperty(InspectionConfig.CONTINOUS_DRIVING_TIME_KEY, "0");
		assertEquals("[C1]", dailyCodes(checkCard(card, strict)).toString());
	}

	@Test
	public void cleanCardShowsNoBreach() throws Exception {
		CardDownloadBuilder card = card();
		for (int d = 0; d < 5; d++)
			card.day(MONDAY + d * DAY, 700, normalDay(1000));
		BreachCheckingIf checking = checkCard(card, InspectionConfig.defaultProperties());
		assertTrue(checking.isNewBreach());
		assertTrue(checking.listBreachesAll().isEmpty());
		assertTrue(checking.listBreachesFrom(0).isEmpty());
		assertFalse(checking.hasErrors() || checking.isCheckComplete() || checking.isChecking());
	}

	@Test
	public void cardEventDrivingWithoutCard() throws Exception {
		CardDownloadBuilder card = card().event(4, MONDAY + 3600, MONDAY + 7200, "B-XY123");
		for (int d = 0; d < 2; d++)
			card.day(MONDAY + d * DAY, 700, normalDay(1000));
		BreachCheckingIf checking = checkCard(card, InspectionConfig.defaultProperties());
		Collection events = checking.listBreachesInRange(0, OPEN);
		assertEquals(1, events.size());
		assertEquals("BR11", ((BreachItem) events.iterator().next()).getCode());
		assertTrue(checking.isCheckComplete());
		assertFalse(checking.hasErrors());
	}

	/** Monday to Saturday of 8 h driving each, then a Sunday of 10 h driving with no daily rest after it. */
	@Test
	public void weeklyDrivingTimeIncludesTheOpenLastDay() throws Exception {
		CardDownloadBuilder card = card();
		for (int d = 0; d < 6; d++)
			card.day(MONDAY + d * DAY, 700, normalDay(1000));
		card.day(MONDAY + 6 * DAY, 800, change(BREAK, 0), change(DRIVING, 360), change(BREAK, 630),
				change(DRIVING, 675), change(BREAK, 945), change(DRIVING, 990), change(BREAK, 1050));
		assertEquals("[B7]", dailyCodes(checkCard(card, InspectionConfig.defaultProperties())).toString());
	}

	@Test
	public void weekStartsOnMondayInASundayFirstLocale() throws Exception {
		// 10 h on Sunday, then Monday to Saturday of 8 h: 58 h, but in two weeks
		CardDownloadBuilder card = card().day(MONDAY - DAY, 800, change(BREAK, 0), change(DRIVING, 360),
				change(BREAK, 630), change(DRIVING, 675), change(BREAK, 945), change(DRIVING, 990), change(BREAK, 1050));
		for (int d = 0; d < 6; d++)
			card.day(MONDAY + d * DAY, 700, normalDay(1000));
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			assertEquals("[]", dailyCodes(checkCard(card, InspectionConfig.defaultProperties())).toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	private BreachCheckingIf checkVu(VuDownloadBuilder vu) throws Exception {
		return checkVu(vu, InspectionConfig.defaultProperties());
	}

	private BreachCheckingIf checkVu(VuDownloadBuilder vu, Properties profile) throws Exception {
		File file = new File(folder.getRoot(), "M_20240304_1200_B-XY123_WDB00000000000001.DDD");
		vu.write(file.toPath());
		return check(file, profile);
	}

	/** A vehicle unit with a driver driving from 10:00 to 11:00 on Monday, at 80 km/h for a minute at 10:30. */
	private static VuDownloadBuilder vu() {
		int[] speeds = new int[60];
		Arrays.fill(speeds, 80);
		long now = MONDAY + 12 * 3600;
		return new VuDownloadBuilder().overview("WDB00000000000001", 13, "B-XY123", now, MONDAY, now)
				.day(MONDAY).cardIW("Driver", "Dora", 1, "DF00000123456000", MONDAY + 9 * 3600, MONDAY + 11 * 3600)
				.activity(0, 0, false, false, false).activity(540, 2, false, false, true)
				.activity(600, 3, false, false, true).activity(660, 0, false, false, true)
				.speed(MONDAY + 10 * 3600 + 1800, speeds);
	}

	@Test
	public void overspeedingEvent() throws Exception {
		BreachCheckingIf checking = checkVu(vu().overspeeding(MONDAY + 10 * 3600, MONDAY + 10 * 3600 + 180, 112, 100,
				"DF00000123456000", 0));
		Collection other = checking.listBreachesBetween(0, OPEN);
		assertEquals(1, other.size());
		BreachItem item = (BreachItem) other.iterator().next();
		assertEquals("BR5", item.getCode());
		assertEquals(MONDAY + 10 * 3600, item.getUtcBreachTime());
		assertTrue(checking.isChecking());
		assertFalse(checking.isBreachFound());
	}

	@Test
	public void cleanVehicleUnitShowsNoBreach() throws Exception {
		BreachCheckingIf checking = checkVu(vu());
		assertTrue(checking.listBreachesAll().isEmpty());
	}

	@Test
	public void drivingThatEndsBeforeTheVehicleStops() throws Exception {
		// the driving ends at 11:00, the vehicle moves until 11:01:29: 31 s of driving in the 2 minutes before
		int[] speeds = new int[60];
		Arrays.fill(speeds, 80);
		Collection events = checkVu(vu().speed(MONDAY + 11 * 3600 + 30, speeds)).listBreachesInRange(0, OPEN);
		assertEquals(1, events.size());
		BreachItem item = (BreachItem) events.iterator().next();
		assertEquals("BR9", item.getCode());
		assertEquals(MONDAY + 10 * 3600 + 59 * 60 + 29, item.getUtcBreachTime());
	}

	@Test
	public void eventsAndFaultsAgainstTheirOwnLimits() throws Exception {
		CardDownloadBuilder card = card().event(9, MONDAY + 3600, MONDAY + 7200, "B-XY123")
				.fault(0x35, MONDAY + 3600, MONDAY + 7200, "B-XY123");
		for (int d = 0; d < 2; d++)
			card.day(MONDAY + d * DAY, 700, normalDay(1000));
		Properties profile = InspectionConfig.defaultProperties();
		profile.setProperty(InspectionConfig.MOTION_DATA_ERROR_KEY, "1");
		profile.setProperty(InspectionConfig.DATA_INTEGRITY_ERROR_KEY, "0");
		// one motion data error is allowed, no sensor fault
		Collection events = checkCard(card, profile).listBreachesInRange(0, OPEN);
		assertEquals(1, events.size());
		assertEquals("BR4", ((BreachItem) events.iterator().next()).getCode());
		// the same on a vehicle unit
		events = checkVu(vu().event(9, 1, MONDAY + 3600, MONDAY + 7200, "DF00000123456000", 0)
				.fault(0x35, 1, MONDAY + 3600, MONDAY + 7200, "DF00000123456000"), profile).listBreachesInRange(0, OPEN);
		assertEquals(1, events.size());
		assertEquals("BR4", ((BreachItem) events.iterator().next()).getCode());
	}
}
