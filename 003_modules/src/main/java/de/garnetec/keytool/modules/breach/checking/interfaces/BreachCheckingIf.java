/*
 * Declares the contract for a breach checker, with no behaviour defined here. It offers queries
 * for breach collections over whole, open-ended or bounded time ranges, access to the card data
 * and device master being checked, and controls and status flags for a check run (start, cancel,
 * running, complete, errors, new breach found).
 */
package de.garnetec.keytool.modules.breach.checking.interfaces;

import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;

import java.util.Collection;

public interface BreachCheckingIf {

    Collection listBreachesAll();

    Collection listBreachesFrom(long start);

    CardDataInterface getCardData();

    long getLastCheckTime();

    Collection listBreachesInRange(long start, long end);

    Collection listBreachesOfType(long start, long end);

    DeviceMaster getDeviceMaster();

    Collection listBreachesBetween(long start, long end);

    long getCheckInterval();

    boolean isBreachFound();

    boolean isNewBreach();

    void startChecking();

    Collection listPendingBreaches(long start, long end);

    boolean isChecking();

    boolean isCheckComplete();

    boolean hasErrors();

    void cancelCheck(long value);
}
