package de.garnetec.keytool.modules.breach.checking.eu;

import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.breach.common.InspectionConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Abstract implementation of breach checking EU.
 * All used lists are based on {@link TreeSet}s which sorts according to {@link BreachItem#compareTo(Object)}. 
 *
 */
public abstract
class AbstractBreachCheckingEU 
	implements BreachCheckingIf
{
	/** flag: <code>true</code> if the user has inserted a driver card, otherwise false */
	private boolean cardMode = true;
	
	protected ArrayList breachItems = new ArrayList();

	/** The locale to be used. */
	protected Locale locale = Locale.getDefault();

	/** Breach items of the registration data. */ 
	protected TreeSet regEvents = new TreeSet();
	
	/** Breach items of the VDO data. */ 
	protected TreeSet vdoEvents = new TreeSet();
	
	/** The currently hold card data.*/ 
	protected CardDataInterface cardData;
	
	/** All breaches found on driver card.*/
	protected TreeSet cardBreaches = new TreeSet(); 
	
	/** Event breaches. */
	protected TreeSet eventBreaches = new TreeSet(); 
	
	/** Configuration of breach inspections. */
	protected InspectionConfig inspectionConfig;
	
	/** The information about the currently connected Digi-Device providing data for download.<br/>
	 * <code>null</code> if the user has inserted a driver card (c.f. {@link #cardMode})
	 */
	protected DeviceMaster deviceMaster;
	
	/** Lower time limit for registration breaches - initially 0  */
	protected long regLimitation = 0;

	/** Lower time limit for VDO breaches - initially 0  */
	protected long vdoLimitation = 0;
	
	/** All fault breaches found. */ 
	protected TreeSet faultBreaches = new TreeSet();
	
	/** Shows whether parsing result was ok. This may be an important information for drawing valid conclusion from a check.
	 */
	protected boolean parsingOk= true;
	
	/** Translation module. */
	protected Translation translation;
	
	/** 
	 * Constructor for digi-card view.  
	 * @param cardData Driver card data.
	 * @param translation Translation.
	 * @param inspectionConfig Container holding the thresholds by EU. 
	 */
	public AbstractBreachCheckingEU(CardDataInterface cardData, 
															Translation translation,
															InspectionConfig inspectionConfig)
	{
		// Card mode: deviceMaster stays null, so getDeviceMaster returns null for an instance
		// built here.
		this.cardData = cardData;
		this.translation = translation;
		this.cardMode = true;
		this.inspectionConfig= inspectionConfig;
	}

	/**
	 * Constructor for projects belonging to mass-memory.
	 * @param inspectionConfig Configuration of breach inspections.  
	 */
	public AbstractBreachCheckingEU(DeviceMaster massmemoryDownload, 
															Translation translation,
															InspectionConfig inspectionConfig)
	{
		// Mass-memory mode: cardData stays null, so getCardData returns null for an instance built
		// here.
		this.translation = translation;
		this.deviceMaster = massmemoryDownload;
		this.cardMode = false;
		this.inspectionConfig= inspectionConfig;
	}

	/**
	 * Return all currently hold breaches .
	 * @return All breach items of this object. Each item represents one breach.
	 */
	@Override
	public 
	Collection getAllBreaches()
	{
		// The TreeSet merges both segments in BreachItem.compareTo order, and an item that
		// compares equal to one already present is kept once. 0xFFFFFFFFL (4294967295 s), the
		// largest unsigned 32-bit seconds value, serves as an open upper end.
		TreeSet breaches = new TreeSet();
		breaches.addAll(getRegBreaches(regLimitation, 0xFFFFFFFFL));
		breaches.addAll(getVdoBreaches(vdoLimitation, 0xFFFFFFFFL));
		return breaches;
	}
	
	/**
	 * Returns a list of days (represented by the midnight begin) when a breach has occurred.<br/>
	 * Days are sorted in descending order. 
	 *
	 */
	@Override
	public 
	Collection getBreachDays(long limitationReg, long limitationVDO)
	{
		// Days come out latest first. Equal day keys from both segments collapse into one entry.
		TreeSet days = new TreeSet(new Comparator()
		{
			@Override
			public int compare(Object x, Object y)
			{
				return compareDescending((Long) x, (Long) y);
			}
			
			public int compareDescending(Long x, Long y)
			{
				int retVal = x.compareTo(y); 
				return -retVal; 
			}
			
		});
		
		// Each call to collectDays also scans cardBreaches and faultBreaches, so their days are
		// gathered under both limits; the set keeps each day once.
		days.addAll(collectDays(limitationReg, regLimitation, regEvents));
		days.addAll(collectDays(limitationVDO, vdoLimitation, vdoEvents));
		
		return days;
	}
	
	private 
	Collection collectDays(long limitation, long limitationRegVOD, TreeSet breachListEvents)
	{
		long totalLimitation = 0; 
		
		// The effective lower bound is the later of the caller's limit and the stored one; for
		// example, limit 1000 and stored 5000 give 5000.
		totalLimitation = limitation >= limitationRegVOD ? limitation : limitationRegVOD;
		
		/* Generation of needed data base. */
		Hashtable daysWithBreaches = new Hashtable();
		Iterator it;
		it = cardBreaches.iterator();
		BreachItem item;
		
		while (it.hasNext())
		{
			item = (BreachItem) it.next();
			
			// Items earlier than the bound are ignored. The key is the UTC midnight of the breach
			// time, for example 90061 becomes 86400.
			if (item.getUtcBreachTime() >= totalLimitation)
				daysWithBreaches.put(new Long(floorToMultiple(item.getUtcBreachTime(), 86400)), item);
		}

		it = breachListEvents.iterator();
		
		while (it.hasNext())
		{
			item = (BreachItem) it.next();
			
			if (item.getUtcBreachTime() >= totalLimitation)
				daysWithBreaches.put(new Long(floorToMultiple(item.getUtcBreachTime(), 86400)), item);
		}

		it = this.faultBreaches.iterator();
		while (it.hasNext())
		{
			item = (BreachItem) it.next();
			
			if (item.getUtcBreachTime() >= totalLimitation)
				daysWithBreaches.put(new Long(floorToMultiple(item.getUtcBreachTime(), 86400)), item);
		}
		
		
		// Hashtable keys have no defined order, so they are re-sorted descending here.
		Enumeration enumDays = daysWithBreaches.keys();
		
		TreeSet days = new TreeSet(new Comparator()
		{
			@Override
			public int compare(Object x, Object y)
			{
				return compareDescending((Long) x, (Long) y);
			}
			
			public int compareDescending(Long x, Long y)
			{
				int retVal = x.compareTo(y); 
				return -retVal; 
			}
			
		});
		
		while (enumDays.hasMoreElements())
			days.add(enumDays.nextElement());
		
		return days;
	}

	@Override
	public 
	CardDataInterface getCardData()
	{return cardData;}

	/**
	 * Return breaches detected within registration data segment.
	 * No check is performed if user completely swaps timestamps.
	 * @param utcStarttime UTC timestamp defining period start (inclusive additional internal borders)
	 * @param utcEndtime UTC timestamp defining period end (inclusive additional internal borders) 
	 * @return {@link TreeSet} with breach items.
	 */
	@Override
	public 
	Collection getRegBreaches(long utcStarttime, long utcEndtime)
	{
		// The stored regLimitation acts as a floor under utcStarttime.
		return filterBreaches(regEvents, utcStarttime, utcEndtime, this.regLimitation);
	}

	/**
	 * Return breaches detected within VDO data segment.
	 * No check is performed if user completely swaps timestamps.
	 * @param utcStarttime UTC timestamp defining period start (inclusive additional internal borders)
	 * @param utcEndtime UTC timestamp defining period end (inclusive additional internal borders) 
	 * @return {@link TreeSet} with breach items.
	 */
	@Override
	public 
	Collection getVdoBreaches(long utcStarttime, long utcEndtime)
	{
		return filterBreaches(vdoEvents, utcStarttime, utcEndtime, this.vdoLimitation);
	}
	
	/**
	 * Returns list with breach items found in the time segment specified between the arguments.
	 * Timestamps must deliver open totally covering intervals.
	 * @param utcStarttimeReg UTC timestamp (inclusive additional internal borders)
	 * @param utcEndtime UTC timestamp (inclusive additional internal borders)
	 * @return List with breach items contained in the specified interval. Sorted ascendent by time.  
	 */
	@Override
	public
	Collection getBreachesBetween(long utcStarttimeReg, long utcStarttimeVDO, long utcEndtime) 
	{
		// Registration and VDO breaches get separate lower bounds but share the end bound.
		TreeSet processedItem = new TreeSet(); 
		processedItem.addAll(getRegBreaches(utcStarttimeReg, utcEndtime));
		processedItem.addAll(getVdoBreaches(utcStarttimeVDO, utcEndtime));
		return processedItem;
	}
	
	/**
	 * Mass memory source: return object residing all data requested and downloaded previously.
	 * @return {@link DeviceMaster} or null if {@link #cardMode} equals true.
	 */
	@Override
	public 
	DeviceMaster getDeviceMaster()
	{return deviceMaster;}
	
	/**
	 * Answers question whether at least one registration shift was breached.
	 * @return true, if breach detected (even if there was no user interaction), otherwise false
	 */
	@Override
	public 
	boolean hasRegBreaches()
	{
		// True if any registration item lies between regLimitation and 0xFFFFFFFFL, both
		// inclusive.
		return !filterBreaches(regEvents, regLimitation, 0xFFFFFFFFL, regLimitation).isEmpty();
	}

	/**
	 * Answers question whether at least one VDO breach was found.
	 * @return true, if breach detected (even if there was no user interaction), otherwise false
	 */
	@Override
	public 
	boolean hasVdoBreaches()
	{
		return !filterBreaches(vdoEvents, vdoLimitation, 0xFFFFFFFFL, vdoLimitation).isEmpty();
	}

	/**
	 * @return true, if targeted device is associated with driver card, i.e. mass memory is not attached.
	 */
	@Override
	public 
	boolean isCardMode()
	{return this.cardMode;}
	
	/**
	 * @return Flag indicating whether parsing executed of all data sources returned complete data elements
	 */
	@Override
	public
	boolean isParsingOk()
	{return parsingOk;}
	
	/**
	 * Limits respected by checking algorithm.
	 * @param limitationReg UTC timestamp; earlier registration breaches are ignored
	 * @param limitationVDO UTC timestamp; earlier VDO breaches are ignored
	 */
	@Override
	public 
	void setLimitations(long limitationReg, long limitationVDO)
	{
		// These limits apply to every later getAllBreaches, getBreachDays, get*Breaches and
		// has*Breaches call.
		this.regLimitation = limitationReg;
		this.vdoLimitation = limitationVDO;
	}

	/**
	 * Ands input parsing value in order to note parsing problems.
	 * @param parsingOK
	 */
	public
	void addParsingResult(boolean parsingOK)
	{this.parsingOk &= parsingOK;}
	
	/**
	 * Subclasses fill the breach sets read by the getters. Until then every query returns an empty
	 * result.
	 */
	@Override
	public abstract 
	void check();
	
	private 
	Collection filterBreaches(TreeSet data, long utcStarttime, long utcEndtime, long utcRegVDOBorderTime)
	{
		// The effective start is the later of the requested start and the segment limit.
		long totalLimitation = utcStarttime >= utcRegVDOBorderTime ? utcStarttime : utcRegVDOBorderTime;
		TreeSet processedItem = new TreeSet();
		Iterator it = data.iterator(); 
		
		// Shortcut for no lower bound and the open end marker: every item is copied without
		// comparing times.
		if (totalLimitation == 0 && utcEndtime == 0xFFFFFFFFL)
			processedItem.addAll(data);
		else
		{
			while (it.hasNext())
			{
				BreachItem item = (BreachItem) it.next();
				// Both bounds are inclusive.
				if (item.getUtcBreachTime() >= totalLimitation)
					if (item.getUtcBreachTime() <= utcEndtime)
						processedItem.add(item);
			}
		}
		
		return processedItem;
	}
	
	/**
	 * Rounds down to a multiple of offset, for example (90061, 86400) gives 86400. For negative
	 * values Java's % truncates toward zero, so -1 gives 0.
	 */
	private
	long floorToMultiple(long timeValue, long offset)
	{
		return timeValue - timeValue % offset;  
	}
}
