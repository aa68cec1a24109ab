package de.garnetec.keytool.modules.breach.checking.australia.processing;

import static org.junit.Assert.assertEquals;

import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.ActivityItem;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

/** The fortnight rest rules as BreachCheckingAu runs them: A67 four night rests, A68 two on consecutive days. */
public class CheckLongTimeRestPeriodTest {
	private static final long H = 3600, DAY = 24 * H, D0 = 19000 * DAY;

	@Test
	public void nightRestsAreCountedAndMustFallOnConsecutiveNights() {
		// 08:00 to 18:00 work, then rest until 08:00: a night rest every night
		ArrayList daily = new ArrayList();
		for (long d = D0; d < D0 + 15 * DAY; d += DAY) {
			daily.add(new ActivityItem(d + 8 * H, d + 18 * H, 2));
			daily.add(new ActivityItem(d + 18 * H, d + DAY + 8 * H, 0));
		}
		assertEquals("[A65, A66]", codes(daily));

		// every other night a rest, the nights between worked with a rest by day: 7 night rests, none consecutive
		ArrayList alternate = new ArrayList();
		for (long d = D0; d < D0 + 16 * DAY; d += 2 * DAY) {
			alternate.add(new ActivityItem(d + 8 * H, d + 18 * H, 2));
			alternate.add(new ActivityItem(d + 18 * H, d + DAY + 8 * H, 0));
			alternate.add(new ActivityItem(d + DAY + 8 * H, d + DAY + 12 * H, 2));
			alternate.add(new ActivityItem(d + DAY + 12 * H, d + DAY + 20 * H, 0));
			alternate.add(new ActivityItem(d + DAY + 20 * H, d + 2 * DAY + 8 * H, 2));
		}
		assertEquals("[A65, A66, A68]", codes(alternate));

		// work by night, rest by day: no night rest at all
		ArrayList nights = new ArrayList();
		for (long d = D0; d < D0 + 15 * DAY; d += DAY) {
			nights.add(new ActivityItem(d + 8 * H, d + 20 * H, 0));
			nights.add(new ActivityItem(d + 20 * H, d + DAY + 8 * H, 2));
		}
		assertEquals("[A65, A66, A67, A68]", codes(nights));
	}

	private static String codes(ArrayList activities) {
		TreeSet breaches = new TreeSet();
		new CheckLongTimeRestPeriod(activities, Translation.getInstance(), breaches, new TreeSet()).checkAllPeriods();
		TreeSet codes = new TreeSet();
		for (Iterator it = breaches.iterator(); it.hasNext();)
			codes.add(((BreachItem) it.next()).getCode());
		return codes.toString();
	}
}
