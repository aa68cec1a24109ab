/*
 * Holds the limits, counts, periods and mode switches of an inspection as one mutable object. It
 * can be built from java.util.Properties, written back with toProperties, reset group by group and
 * copied. The constructor reads each key with a string fallback, toProperties writes the same
 * keys, and defaultProperties sends the field initializers through toProperties, so each default
 * number appears in the initializers, the constructor fallbacks and resetToDefaults and must match
 * in all three. Overspeeding and activity-type checking each work in a duration or a distance
 * mode: the constructor sets the mode flag from the keys present, and toProperties writes only the
 * active mode's key.
 */
package de.garnetec.keytool.modules.breach.common;

import java.util.Properties;

/**
 * Implements Cloneable, but clone builds its copy through the private constructor and never calls
 * Object.clone, so it has no CloneNotSupportedException path and returns an Object the caller must
 * cast.
 */
public class InspectionConfig implements Cloneable {
	/**
	 * Property keys used by both the constructor and toProperties; changing a value here changes
	 * the stored format, and configurations saved under the old key would then be read with the
	 * fallback defaults.
	 */
	public static final String UNNORMAL_ACCELERATION_KEY="unnormal_acceleration";
	public static final String ACTIVITY_TYPE_KEY="activity_type";
	public static final String DISTANCE_ACTIVITY_TYPE_CHECKING_KEY="distance_activity_type_checking";
	public static final String DURATION_ACTIVITY_TYPE_CHECKING_KEY="duration_activity_type_checking";
	public static final String CONTINOUS_DRIVING_TIME_KEY="continous_driving_time";
	public static final String CONTINOUS_REST_TIME_KEY="continous_rest_time";
	public static final String DAILY_DRIVING_TIME_KEY="daily_driving_time";
	public static final String DAILY_REST_TIME_KEY="daily_rest_time";
	public static final String DATA_INTEGRITY_ERROR_KEY="data_integrity_error";
	public static final String DOUBLE_WEEKLY_DRIVING_TIME_KEY="double_weekly_driving_time";
	public static final String MOTION_DATA_ERROR_KEY="motion_data_error";
	public static final String THRESHOLD_OVERSPEEDING_KEY="threshold_overspeeding";
	public static final String DISTANCE_OVERSPEED_CHECKING_KEY="distance_overspeed_checking";
	public static final String DURATION_OVERSPEED_CHECKING_KEY="duration_overspeed_checking";
	public static final String PERIOD_OF_TIME_ADJUSTMENTS_KEY="period_of_timeadjustments";
	public static final String PERIOD_OF_CALIBRATIONS_KEY="period_of_calibrations";
	public static final String POWER_SUPPLY_INTERRUPTION_KEY="power_supply_interruption";
	public static final String NO_OF_CALIBRATIONS_KEY="no_of_calibrations";
	public static final String SECURITY_BREACH_KEY="security_breach";
	public static final String NO_OF_TIME_ADJUSTMENTS_KEY="no_of_timeadjustments";
	public static final String WEEKLY_DRIVING_TIME_KEY="weekly_driving_time";
	public static final String WEEKLY_REST_TIME_KEY="weekly_rest_time";
	public static final String USE_SWISS_MODE_KEY="use_swiss_mode";
	public static final String PERIOD_EVENTS_FAULTS_KEY="period_events_faults";
	public static final String PERIODE_EVENT_EIGHT_KEY="periode_event_eight";

	

	/**
	 * Bit flags for resetToDefaults. Each is a distinct power of two so callers can OR them, e.g.
	 * FLAG_ACTIVITY|FLAG_OVERSPEEDING = 3 resets those two groups and leaves the FLAG_DEFAULTS
	 * group unchanged.
	 */
	protected static final int FLAG_ACTIVITY = 1;
	protected static final int FLAG_OVERSPEEDING = 2;
	protected static final int FLAG_DEFAULTS = 4;

	/**
	 * Initial values are the defaults seen by the private constructor, and so by defaultProperties
	 * and by clone before it copies; they are parsed from string literals but act as plain
	 * constants.
	 */
	private int unnormalAcceleration = Integer.parseInt("10");
	/**
	 * Only one of distanceActivityTypeChecking and durationActivityTypeChecking is in effect,
	 * selected by activityTimeCheck; the other keeps whatever value it last had and is still
	 * compared by equals.
	 */
	private int distanceActivityTypeChecking =Integer.parseInt("500");
	private long durationActivityTypeChecking =Long.parseLong("120");
	private int activityType = Integer.parseInt("3");
	private int dataIntegrityError = Integer.parseInt("0");
	private int motionDataError = Integer.parseInt("0");
	private int internalFaultCount = Integer.parseInt("0");
	private int powerSupplyInterruption = Integer.parseInt("0");
	private int securityBreach = Integer.parseInt("0");
	private int timeAdjustmentsCount = Integer.parseInt("2");

	private long continousDrivingTime =Long.parseLong("300");
	private long continousRestTime =Long.parseLong("300");
	private long dailyDrivingTime = Long.parseLong("900");
	private long dailyRestTime =Long.parseLong("300");
	private long doubleWeeklyDrivingTime =Long.parseLong("7200");

	/**
	 * true selects durationActivityTypeChecking, false selects distanceActivityTypeChecking;
	 * toProperties writes only the key of the selected one.
	 */
	private boolean activityTimeCheck = true;
	

	/**
	 * true selects overspeedingPeriod, false selects overspeedingDistance, with the same write
	 * rule as activityTimeCheck.
	 */
	private boolean overspeedingTimeCheck =true;
	private int overspeedingThreshold =Integer.parseInt("90");
	private int overspeedingDistance =Integer.parseInt("500");
	/**
	 * No group in resetToDefaults touches overspeedingCount, so it keeps its value across every
	 * reset, even with all three flags set.
	 */
	private int overspeedingCount =Integer.parseInt("1");
	private long overspeedingPeriod =Long.parseLong("120");
	private long calibrationPeriod =Long.parseLong("180");
	private long timeAdjustmentsPeriod = Long.parseLong("7");
	private long eventsFaultsRegPeriod = Long.parseLong("63072000");
	private long eventsFaultsVdoPeriod = Long.parseLong("63072000");
	private long eventsFaultsRegTypePeriod = Long.parseLong("1");
	private long eventsFaultsVdoTypePeriod = Long.parseLong("1");
	private long eventEightPeriod = Long.parseLong("5");
	/**
	 * deltaK, deltaL and swissMode also belong to no reset group; only the constructor, their
	 * setters and clone change them.
	 */
	private int deltaK = Integer.parseInt("6");
	private int deltaL = Integer.parseInt("2");

	
	private int calibrationsCount = Integer.parseInt("2");
	private long weeklyDrivingTime=Long.parseLong("3600");
	private long weeklyRestTime=Long.parseLong("7200");
	private int replacementActivity = Integer.parseInt("4");
	private int outOfScopeHandling = Integer.parseInt("0");
	//Schweizer Modus nutzen, ja/nein
	private boolean swissMode=false;
	
	
	
	/**
	 * Yields the initializer defaults. Being private, it leaves outside code only the Properties
	 * constructor, while defaultProperties and clone use it internally.
	 */
	private InspectionConfig(){
		
	}
	/**
	 * liefert die standardeinstellungen
	 */
	public static final Properties defaultProperties(){
		// Builds a throwaway default instance and serializes it; because both mode flags start
		// true, the result holds the two duration keys with 120 and neither distance key.
		return (new InspectionConfig()).toProperties();
	}
	/**
	 * Einstellungen werden aus den Properties gelesen. Fehlende Einträge werden mit  Standardwerten gesetzt
	 */
	public InspectionConfig(Properties prop) {
		{
			// Each bare block assigns one field. getProperty falls back only when the key is
			// absent, so a present value is parsed as it stands and a non-numeric one, empty text
			// included, makes the constructor throw NumberFormatException. The blocks only scope
			// locals, which lets the two mode sections below reuse dummyTime and dummyDistance.
			continousDrivingTime = Long.parseLong(prop
					.getProperty(CONTINOUS_DRIVING_TIME_KEY,"300"));
		}
		{
			continousRestTime = Long.parseLong(prop
					.getProperty(CONTINOUS_REST_TIME_KEY,"300"));
			
		}
		{
			dailyDrivingTime = Long.parseLong(prop.getProperty(DAILY_DRIVING_TIME_KEY,"900"));
			
		}
		{
			dailyRestTime = Long.parseLong(prop.getProperty(DAILY_REST_TIME_KEY,"300"));
			
		}
		{
			weeklyDrivingTime = Long.parseLong(prop.getProperty(WEEKLY_DRIVING_TIME_KEY,"3600"));
		}
		{
			doubleWeeklyDrivingTime = Long.parseLong(prop
					.getProperty(DOUBLE_WEEKLY_DRIVING_TIME_KEY,"7200"));
			
		}
		{
			weeklyRestTime = Long.parseLong(prop
					.getProperty(WEEKLY_REST_TIME_KEY,"7200"));
			
		}
		{
			securityBreach=Integer.parseInt(prop
					.getProperty(SECURITY_BREACH_KEY,"0"));
			
		}
		{
			powerSupplyInterruption = Integer.parseInt(prop
					.getProperty(POWER_SUPPLY_INTERRUPTION_KEY,"0"));	
		}
		{
			dataIntegrityError=Integer.parseInt(prop.getProperty(DATA_INTEGRITY_ERROR_KEY,"0"));
			
		}
		{
			motionDataError=Integer.parseInt(prop.getProperty(MOTION_DATA_ERROR_KEY,"0"));
		}
		{
			// This key and the other quoted literals below have no constant; toProperties writes
			// the same literals, so a spelling change must be made in both methods or the value is
			// read back as its default.
			internalFaultCount = Integer.parseInt(prop.getProperty("no_of_internal_fault","0"));
		}
		{
			timeAdjustmentsCount = Integer.parseInt(prop.getProperty(NO_OF_TIME_ADJUSTMENTS_KEY,"2"));			
		}
		{
			timeAdjustmentsPeriod = Long.parseLong(prop.getProperty(PERIOD_OF_TIME_ADJUSTMENTS_KEY,"7"));			
		}
		{
			// The Reg and Vdo event/fault periods and their type periods are read separately, each
			// with its own fallback.
			eventsFaultsRegPeriod = Long.parseLong(prop.getProperty("period_events_faults_reg","63072000"));			
		}
		{
			eventsFaultsVdoPeriod = Long.parseLong(prop.getProperty("period_events_faults_vdo","63072000"));			
		}
		{
			eventsFaultsRegTypePeriod = Long.parseLong(prop.getProperty("period_type_events_faults_reg","1"));			
		}
		{
			eventsFaultsVdoTypePeriod = Long.parseLong(prop.getProperty("period_type_events_faults_vdo","1"));			
		}
		{
			calibrationsCount = Integer.parseInt(prop.getProperty(NO_OF_CALIBRATIONS_KEY,"2"));			
		}
		{
			calibrationPeriod = Long.parseLong(prop.getProperty(PERIOD_OF_CALIBRATIONS_KEY,"180"));			
		}
		{
			unnormalAcceleration = Integer.parseInt(prop.getProperty(UNNORMAL_ACCELERATION_KEY,"10"));			
		}
		{
			overspeedingThreshold = Integer.parseInt(prop.getProperty(THRESHOLD_OVERSPEEDING_KEY,"90"));			
		}
		{
			// Reads the allowed overspeeding count; like deltak and deltal below, this is set only
			// here, through its setter or by clone.
			overspeedingCount = Integer.parseInt(prop.getProperty("no_of_overspeedings","1"));			
		}
		{
			deltaK = Integer.parseInt(prop.getProperty("deltak","6"));			
		}
		{
			deltaL = Integer.parseInt(prop.getProperty("deltal","2"));			
		}
		{
			// Uses a literal equal to PERIODE_EVENT_EIGHT_KEY, the constant toProperties writes
			// with, so the two texts must stay identical.
			eventEightPeriod = Long.parseLong(prop.getProperty("periode_event_eight","5"));			
		}
		
		
		{
			// replacement_activity and handle_out_of_scope are the literals toProperties uses for
			// these two fields.
			this.replacementActivity=Integer.parseInt(prop.getProperty("replacement_activity","4"));
		}
		{
			this.outOfScopeHandling=Integer.parseInt(prop.getProperty("handle_out_of_scope","0"));
		}
		{
			// Chooses the overspeeding mode from the keys present. Both present with either one
			// empty: duration mode with period 120, distance left unchanged. Otherwise a non-empty
			// duration wins: duration "60" with distance "300" gives period 60 and time checking,
			// and distance is not read. Otherwise distance mode, so a Properties with neither key
			// gets distance 500 and overspeedingTimeCheck false, unlike the no-argument defaults.
			String dummyTime=prop.getProperty(DURATION_OVERSPEED_CHECKING_KEY);
			String dummyDistance=prop.getProperty(DISTANCE_OVERSPEED_CHECKING_KEY);
			if(dummyTime!=null && dummyDistance!=null && (dummyTime.length()==0 ||dummyDistance.length()==0) ){
				overspeedingPeriod = Long.parseLong("120");
				overspeedingTimeCheck=true;
			}
			else if(dummyTime!=null && dummyTime.length()!=0){
				overspeedingPeriod = Long.parseLong(prop.getProperty(DURATION_OVERSPEED_CHECKING_KEY,"120"));
				overspeedingTimeCheck=true;
			}
			else{
				// Reached when the duration key is absent or empty and the first case did not
				// match; with the distance key absent the fallback gives 500.
				overspeedingDistance = Integer.parseInt(prop.getProperty(DISTANCE_OVERSPEED_CHECKING_KEY,"500"));
				overspeedingTimeCheck=false;
			}
		}
		{
			// Reads the activity type, then picks the activity-type mode by the same three cases
			// as the overspeeding block above, with the same fallbacks of 120 for duration and 500
			// for distance.
			activityType = Integer.parseInt(prop.getProperty("activity_type","3"));
			String dummyTime=prop.getProperty(DURATION_ACTIVITY_TYPE_CHECKING_KEY);
			String dummyDistance=prop.getProperty(DISTANCE_ACTIVITY_TYPE_CHECKING_KEY);
			if(dummyTime!=null && dummyDistance!=null && (dummyTime.length()==0 ||dummyDistance.length()==0) ){
				durationActivityTypeChecking = Long.parseLong("120");
				activityTimeCheck=true;
			}
			else if(dummyTime!=null && dummyTime.length()!=0){
				durationActivityTypeChecking = Long.parseLong(prop.getProperty(DURATION_ACTIVITY_TYPE_CHECKING_KEY,"120"));
				activityTimeCheck=true;
			}
			else{
				distanceActivityTypeChecking = Integer.parseInt(prop.getProperty(DISTANCE_ACTIVITY_TYPE_CHECKING_KEY,"500"));
				activityTimeCheck=false;
			}
		}
		{
			// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key
			// or any other text switches Swiss mode off.
			swissMode = Boolean.parseBoolean(prop.getProperty(USE_SWISS_MODE_KEY,"FALSE"));
		}
	}
	/**
	 * @return the unnormalAcceleration
	 */
	public int getUnnormalAcceleration() {
		return unnormalAcceleration;
	}
	/**
	 * @return the distanceActivityTypeChecking
	 */
	public int getDistanceActivityTypeChecking() {
		// toProperties writes this value only when activityTimeCheck is false.
		return distanceActivityTypeChecking;
	}
	/**
	 * @return the durationActivityTypeChecking
	 */
	public long getDurationActivityTypeChecking() {
		// toProperties writes this value only when activityTimeCheck is true.
		return durationActivityTypeChecking;
	}
	/**
	 * @return the activityType
	 */
	public int getActivityType() {
		return activityType;
	}
	/**
	 * @return the dataIntegrityError
	 */
	public int getDataIntegrityError() {
		return dataIntegrityError;
	}
	/**
	 * @return the internalFaultCount
	 */
	public int getInternalFaultCount() {
		return internalFaultCount;
	}
	/**
	 * @return the motionDataError
	 */
	public int getMotionDataError() {
		return motionDataError;
	}
	/**
	 * @return the powerSupplyInterruption
	 */
	public int getPowerSupplyInterruption() {
		return powerSupplyInterruption;
	}
	/**
	 * @return the securityBreach
	 */
	public int getSecurityBreach() {
		return securityBreach;
	}
	/**
	 * @return the timeAdjustmentsCount
	 */
	public int getTimeAdjustmentsCount() {
		return timeAdjustmentsCount;
	}
	/**
	 * @return the continousDrivingTime
	 */
	public long getContinousDrivingTime() {
		return continousDrivingTime;
	}
	/**
	 * @return the continousRestTime
	 */
	public long getContinousRestTime() {
		return continousRestTime;
	}
	/**
	 * @return the dailyDrivingTime
	 */
	public long getDailyDrivingTime() {
		return dailyDrivingTime;
	}
	/**
	 * @return the dailyRestTime
	 */
	public long getDailyRestTime() {
		return dailyRestTime;
	}
	/**
	 * @return the doubleWeeklyDrivingTime
	 */
	public long getDoubleWeeklyDrivingTime() {
		return doubleWeeklyDrivingTime;
	}
	/**
	 * @return the overspeedingThreshold
	 */
	public int getOverspeedingThreshold() {
		return overspeedingThreshold;
	}
	/**
	 * @return the overspeedingCount
	 */
	public int getOverspeedingCount() {
		return overspeedingCount;
	}

	/**
	 * @param cntOverspeedingBreaches the cntOverspeedingBreaches to set
	 */
	public void setOverspeedingCount(int cntOverspeedingBreaches) {
		this.overspeedingCount = cntOverspeedingBreaches;
	}
	/**
	 * @return the overspeedingDistance
	 */
	public int getOverspeedingDistance() {
		// toProperties writes this value only when overspeedingTimeCheck is false.
		return overspeedingDistance;
	}
	/**
	 * @return the overspeedingPeriod
	 */
	public long getOverspeedingPeriod() {
		// toProperties writes this value only when overspeedingTimeCheck is true.
		return overspeedingPeriod;
	}
	/**
	 * @return the calibrationPeriod
	 */
	public long getCalibrationPeriod() {
		return calibrationPeriod;
	}
	/**
	 * @return the timeAdjustmentsPeriod
	 */
	public long getTimeAdjustmentsPeriod() {
		return timeAdjustmentsPeriod;
	}
	/**
	 * @return the calibrationsCount
	 */
	public int getCalibrationsCount() {
		return calibrationsCount;
	}
	/**
	 * @return the deltaK
	 */
	public int getDeltaK() {
		return deltaK;
	}
	/**
	 * @param deltaK the deltaK to set
	 */
	public void setDeltaK(int deltaK) {
		this.deltaK = deltaK;
	}
	/**
	 * @return the deltaL
	 */
	public int getDeltaL() {
		return deltaL;
	}
	/**
	 * @param deltaL the deltaL to set
	 */
	public void setDeltaL(int deltaL) {
		this.deltaL = deltaL;
	}
	/**
	 * liefert die aktuellen Einstellungen
	 */
	public Properties toProperties(){
		// A new Properties is built on each call, so a caller may change the result without
		// touching this object.
		Properties prop=new Properties();
		prop.setProperty(CONTINOUS_DRIVING_TIME_KEY,Long.toString( continousDrivingTime));
		prop.setProperty(CONTINOUS_REST_TIME_KEY,Long.toString( continousRestTime));
		prop.setProperty(DAILY_DRIVING_TIME_KEY, Long.toString(dailyDrivingTime));
		prop.setProperty(DAILY_REST_TIME_KEY, Long.toString(dailyRestTime));
		prop.setProperty(this.WEEKLY_DRIVING_TIME_KEY, Long.toString(weeklyDrivingTime));
		prop.setProperty(DOUBLE_WEEKLY_DRIVING_TIME_KEY, Long.toString(doubleWeeklyDrivingTime));
		prop.setProperty(WEEKLY_REST_TIME_KEY, Long.toString(weeklyRestTime));
		prop.setProperty(SECURITY_BREACH_KEY, Integer.toString(securityBreach));
		prop.setProperty(POWER_SUPPLY_INTERRUPTION_KEY, Integer.toString( powerSupplyInterruption));
		prop.setProperty(DATA_INTEGRITY_ERROR_KEY, Integer.toString(dataIntegrityError));
		prop.setProperty(MOTION_DATA_ERROR_KEY, Integer.toString(motionDataError));
		// Literal keys here must match the ones the constructor reads for the value to come back
		// unchanged.
		prop.setProperty("no_of_internal_fault", Integer.toString(  internalFaultCount));
		prop.setProperty(NO_OF_TIME_ADJUSTMENTS_KEY, Integer.toString(timeAdjustmentsCount));
		prop.setProperty(PERIOD_OF_TIME_ADJUSTMENTS_KEY, Long.toString(timeAdjustmentsPeriod));
		prop.setProperty("period_events_faults_vdo", Long.toString(eventsFaultsVdoPeriod));
		prop.setProperty("period_type_events_faults_vdo", Long.toString(eventsFaultsVdoTypePeriod));
		prop.setProperty("period_events_faults_reg", Long.toString(eventsFaultsRegPeriod));
		prop.setProperty("period_type_events_faults_reg", Long.toString(eventsFaultsRegTypePeriod));
		prop.setProperty(NO_OF_CALIBRATIONS_KEY, Integer.toString(calibrationsCount));
		prop.setProperty(PERIOD_OF_CALIBRATIONS_KEY, Long.toString( calibrationPeriod));
		prop.setProperty(UNNORMAL_ACCELERATION_KEY, Integer.toString(unnormalAcceleration));
		prop.setProperty(THRESHOLD_OVERSPEEDING_KEY, Integer.toString( overspeedingThreshold));
		prop.setProperty("no_of_overspeedings", Integer.toString( overspeedingCount));	
		prop.setProperty("deltak", Integer.toString( deltaK));
		prop.setProperty("deltal", Integer.toString( deltaL));
		prop.setProperty(PERIODE_EVENT_EIGHT_KEY, Long.toString( eventEightPeriod));
		prop.setProperty(this.ACTIVITY_TYPE_KEY, Integer.toString( this.activityType));
		prop.setProperty("replacement_activity",Integer.toString(replacementActivity));	
		// outOfScopeHandling is an int but is written with Long.toString; the widened value prints
		// the same digits, so Integer.parseInt in the constructor reads it back.
		prop.setProperty("handle_out_of_scope", Long.toString(outOfScopeHandling));
		prop.setProperty(this.USE_SWISS_MODE_KEY, Boolean.toString(swissMode));
		// Only the active mode's key is written, and the remove calls keep the pair exclusive in
		// the result. The inactive value is dropped, so an instance rebuilt from this output gets
		// the initializer value for it (500 or 120) and may differ from this one under equals.
		if(this.overspeedingTimeCheck){
			prop.setProperty(DURATION_OVERSPEED_CHECKING_KEY, Long.toString(overspeedingPeriod));
			prop.remove(DISTANCE_OVERSPEED_CHECKING_KEY);
		}
		else{
			prop.setProperty(DISTANCE_OVERSPEED_CHECKING_KEY, Integer.toString( overspeedingDistance));	
			prop.remove(DURATION_OVERSPEED_CHECKING_KEY);
		}
		if(this.activityTimeCheck){
			prop.setProperty(DURATION_ACTIVITY_TYPE_CHECKING_KEY, Long.toString(durationActivityTypeChecking));	
			prop.remove(DISTANCE_ACTIVITY_TYPE_CHECKING_KEY);
		}
		else{
			prop.setProperty(DISTANCE_ACTIVITY_TYPE_CHECKING_KEY, Integer.toString( distanceActivityTypeChecking));
			prop.remove(DURATION_ACTIVITY_TYPE_CHECKING_KEY);
		}
		
		return prop;
	}

	/**
	 * @return the weeklyDrivingTime
	 */
	public long getWeeklyDrivingTime() {
		return weeklyDrivingTime;
	}

	/**
	 * @return the weeklyRestTime
	 */
	public long getWeeklyRestTime() {
		return weeklyRestTime;
	}

	/**
	 * @return the activityTimeCheck
	 */
	public boolean isActivityTimeCheck() {
		return activityTimeCheck;
	}

	/**
	 * @return the overspeedingTimeCheck
	 */
	public boolean isOverspeedingTimeCheck() {
		return overspeedingTimeCheck;
	}

	/**
	 * @param unnormalAcceleration the unnormalAcceleration to set
	 */
	public void setUnnormalAcceleration(int unnormalAcceleration) {
		this.unnormalAcceleration = unnormalAcceleration;
	}

	/**
	 * @param disThrChk the disThrChk to set
	 */
	public void setDistanceActivityTypeChecking(int disThrChk) {
		this.distanceActivityTypeChecking = disThrChk;
	}

	/**
	 * @param durThrChk the durThrChk to set
	 */
	public void setDurationActivityTypeChecking(long durThrChk) {
		this.durationActivityTypeChecking = durThrChk;
	}

	/**
	 * @param activityTimeCheck the activityTimeCheck to set
	 */
	public void setActivityTimeCheck(boolean activityTimeCheck) {
		// Selects which of the two activity-type values toProperties writes; the value not
		// selected stays stored.
		this.activityTimeCheck = activityTimeCheck;
	}

	/**
	 * @param activityType the activityType to set
	 */
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	/**
	 * @param cntInternalError the cntInternalError to set
	 */
	public void setInternalFaultCount(int cntInternalError) {
		this.internalFaultCount = cntInternalError;
	}

	/**
	 * @param cntDataIntegrityError the cntDataIntegrityError to set
	 */
	public void setDataIntegrityError(int cntDataIntegrityError) {
		this.dataIntegrityError = cntDataIntegrityError;
	}

	/**
	 * @param cntMotionDataError the cntMotionDataError to set
	 */
	public void setMotionDataError(int cntMotionDataError) {
		this.motionDataError = cntMotionDataError;
	}

	/**
	 * @param cntPowerSupplyBreaches the cntPowerSupplyBreaches to set
	 */
	public void setPowerSupplyInterruption(int cntPowerSupplyBreaches) {
		this.powerSupplyInterruption = cntPowerSupplyBreaches;
	}

	/**
	 * @param cntSecurityBreaches the cntSecurityBreaches to set
	 */
	public void setSecurityBreach(int cntSecurityBreaches) {
		this.securityBreach = cntSecurityBreaches;
	}

	/**
	 * @param cntTimeAdjustments the cntTimeAdjustments to set
	 */
	public void setTimeAdjustmentsCount(int cntTimeAdjustments) {
		this.timeAdjustmentsCount = cntTimeAdjustments;
	}

	/**
	 * @param continousDrivingTime the continousDrivingTime to set
	 */
	public void setContinousDrivingTime(long continousDrivingTime) {
		this.continousDrivingTime = continousDrivingTime;
	}

	/**
	 * @param continousRestTime the continousRestTime to set
	 */
	public void setContinousRestTime(long continousRestTime) {
		this.continousRestTime = continousRestTime;
	}

	/**
	 * @param dailyDrivingTime the dailyDrivingTime to set
	 */
	public void setDailyDrivingTime(long dailyDrivingTime) {
		this.dailyDrivingTime = dailyDrivingTime;
	}

	/**
	 * @param dailyRestTime the dailyRestTime to set
	 */
	public void setDailyRestTime(long dailyRestTime) {
		this.dailyRestTime = dailyRestTime;
	}

	/**
	 * @param dblWeeklyDrivingTime the dblWeeklyDrivingTime to set
	 */
	public void setDoubleWeeklyDrivingTime(long dblWeeklyDrivingTime) {
		this.doubleWeeklyDrivingTime = dblWeeklyDrivingTime;
	}

	/**
	 * @param overspeeding the overspeeding to set
	 */
	public void setOverspeedingThreshold(int overspeeding) {
		this.overspeedingThreshold = overspeeding;
	}

	/**
	 * @param overspeedingDistance the overspeedingDistance to set
	 */
	public void setOverspeedingDistance(int overspeedingDistance) {
		this.overspeedingDistance = overspeedingDistance;
	}

	/**
	 * @param overspeedingPeriod the overspeedingPeriod to set
	 */
	public void setOverspeedingPeriod(long overspeedingPeriod) {
		this.overspeedingPeriod = overspeedingPeriod;
	}

	/**
	 * @param isOverspeedingTimeCheck the isOverspeedingTimeCheck to set
	 */
	public void setOverspeedingTimeCheck(boolean isOverspeedingTimeCheck) {
		// Selects which of overspeedingPeriod and overspeedingDistance toProperties writes; the
		// other stays stored.
		this.overspeedingTimeCheck = isOverspeedingTimeCheck;
	}

	/**
	 * @param periodOfRecalibrations the periodOfRecalibrations to set
	 */
	public void setCalibrationPeriod(long periodOfRecalibrations) {
		this.calibrationPeriod = periodOfRecalibrations;
	}

	/**
	 * @param periodOfTimeAdjustments the periodOfTimeAdjustments to set
	 */
	public void setTimeAdjustmentsPeriod(long periodOfTimeAdjustments) {
		this.timeAdjustmentsPeriod = periodOfTimeAdjustments;
	}

	/**
	 * @param recalibrations the calibrationsCount to set
	 */
	public void setCalibrationsCount(int recalibrations) {
		this.calibrationsCount = recalibrations;
	}

	/**
	 * @param weeklyDrivingTime the weeklyDrivingTime to set
	 */
	public void setWeeklyDrivingTime(long weeklyDrivingTime) {
		this.weeklyDrivingTime = weeklyDrivingTime;
	}

	/**
	 * @param weeklyRestTime the weeklyRestTime to set
	 */
	public void setWeeklyRestTime(long weeklyRestTime) {
		this.weeklyRestTime = weeklyRestTime;
	}

	/**
	 * Restores the default values of the groups selected by the flags in valuePart
	 */
	public void resetToDefaults(int valuePart){
		// Each group is tested against its own bit, so any OR of the flags works and 0 changes
		// nothing. These numbers must match the field initializers and the constructor fallbacks.
		if((valuePart&FLAG_DEFAULTS)!=0){
			this.continousDrivingTime =Long.parseLong("300");
			this.continousRestTime =Long.parseLong("300");
			this.dailyDrivingTime =Long.parseLong("900");
			this.dailyRestTime =Long.parseLong("300");
			this.doubleWeeklyDrivingTime =Long.parseLong("7200");
			this.weeklyDrivingTime=Long.parseLong("3600");
			this.weeklyRestTime=Long.parseLong("7200");
			this.replacementActivity=Integer.parseInt("4");
			this.outOfScopeHandling=Integer.parseInt("0");
			this.eventsFaultsVdoPeriod = Long.parseLong("63072000");
			this.eventsFaultsVdoTypePeriod = Long.parseLong("1");
		}
		
		// The activity group also covers the error and fault counters, calibrations, time
		// adjustments, the Reg event/fault periods and eventEightPeriod, and switches activity
		// checking back to duration mode.
		if((valuePart&FLAG_ACTIVITY)!=0){
			this.dataIntegrityError = Integer.parseInt("0");
			this.motionDataError = Integer.parseInt("0");
			this.internalFaultCount =Integer.parseInt("0");
			this.powerSupplyInterruption =Integer.parseInt("0");
			this.securityBreach = Integer.parseInt("0");
			this.timeAdjustmentsCount = Integer.parseInt("2");
			this.calibrationPeriod =Long.parseLong("180");
			this.timeAdjustmentsPeriod = Long.parseLong("7");
			this.calibrationsCount = Integer.parseInt("2");
			this.activityType=Integer.parseInt("3");
			this.durationActivityTypeChecking =Long.parseLong("120");
			this.unnormalAcceleration = Integer.parseInt("10");
			this.distanceActivityTypeChecking =Integer.parseInt("500");
			this.eventsFaultsRegPeriod = Long.parseLong("63072000");
			this.eventsFaultsRegTypePeriod = Long.parseLong("1");
			this.eventEightPeriod = Long.parseLong("5");
			this.activityTimeCheck = true;
		}
		// Resets overspeeding to duration mode with both the period and the distance restored;
		// overspeedingCount is not part of this group.
		if((valuePart&FLAG_OVERSPEEDING)!=0){
			this.overspeedingTimeCheck =true;
			this.overspeedingThreshold =Integer.parseInt("90");
			this.overspeedingDistance =Integer.parseInt("500");
			this.overspeedingPeriod =Long.parseLong("120");
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone(){
		// Starts from the private constructor and then overwrites every one of the 36 fields, so
		// the copy equals this object; all fields are primitives, so nothing is shared. A new
		// field not copied here would silently keep its default in the copy.
		InspectionConfig ret = new InspectionConfig();
		ret.unnormalAcceleration = this.unnormalAcceleration;
		ret.distanceActivityTypeChecking = this.distanceActivityTypeChecking;
		ret.durationActivityTypeChecking = this.durationActivityTypeChecking;
		ret.activityType = this.activityType;
		ret.replacementActivity=this.replacementActivity;
		ret.outOfScopeHandling=this.outOfScopeHandling;
		ret.dataIntegrityError = this.dataIntegrityError;
		ret.motionDataError = this.motionDataError;
		ret.internalFaultCount = this.internalFaultCount;
		ret.powerSupplyInterruption = this.powerSupplyInterruption;
		ret.securityBreach = this.securityBreach;
		ret.timeAdjustmentsCount = this.timeAdjustmentsCount;

		ret.continousDrivingTime = this.continousDrivingTime;
		ret.continousRestTime = this.continousRestTime;
		ret.dailyDrivingTime = this.dailyDrivingTime;
		ret.dailyRestTime = this.dailyRestTime;
		ret.doubleWeeklyDrivingTime = this.doubleWeeklyDrivingTime;

		ret.activityTimeCheck = this.activityTimeCheck;

		ret.overspeedingTimeCheck = this.overspeedingTimeCheck;
		ret.overspeedingThreshold = this.overspeedingThreshold;
		ret.overspeedingDistance = this.overspeedingDistance;
		ret.overspeedingPeriod = this.overspeedingPeriod;
		ret.calibrationPeriod = this.calibrationPeriod;
		ret.timeAdjustmentsPeriod = this.timeAdjustmentsPeriod;
		ret.eventsFaultsRegPeriod = this.eventsFaultsRegPeriod;
		ret.eventsFaultsVdoPeriod = this.eventsFaultsVdoPeriod;
		ret.eventsFaultsRegTypePeriod = this.eventsFaultsRegTypePeriod;
		ret.eventsFaultsVdoTypePeriod = this.eventsFaultsVdoTypePeriod;
		ret.eventEightPeriod = this.eventEightPeriod;
		ret.calibrationsCount = this.calibrationsCount;

		ret.weeklyDrivingTime=this.weeklyDrivingTime;
		ret.weeklyRestTime=this.weeklyRestTime;
		ret.swissMode=this.swissMode;
		ret.deltaK=this.deltaK;
		ret.deltaL=this.deltaL;
		ret.overspeedingCount=this.overspeedingCount;
		return ret;
	}
	/**
	 * @param replacement the replacementActivity to set
	 */
	public void setReplacementActivity(int replacement) {
		this.replacementActivity = replacement;
	}
	/**
	 * Stores the value toProperties writes under handle_out_of_scope; the FLAG_DEFAULTS group
	 * resets it to 0.
	 */
	public void setOutOfScopeHandling(int replacement) {
		this.outOfScopeHandling =replacement;
	}

	/**
	 * @return the replacementActivity
	 */
	public int getReplacementActivity() {
		return replacementActivity;
	}
	
	public int getOutOfScopeHandling(){
		return outOfScopeHandling;
	}

	/**
	 * Folds the same 36 fields that equals compares into a 31-based chain, so equal objects always
	 * hash alike. With the default unnormalAcceleration of 10 the first step gives 31*1+10 = 41;
	 * int overflow in later steps just wraps around.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + unnormalAcceleration;
		result = PRIME * result + distanceActivityTypeChecking;
		// A long is folded to int by XOR-ing its high and low halves, as Long.hashCode does; for
		// the default 120 the high half is 0, so the term is 120.
		result = PRIME
				* result
				+ (int) (durationActivityTypeChecking ^ (durationActivityTypeChecking >>> 32));
		result = PRIME * result + activityType;
		result = PRIME * result + dataIntegrityError;
		result = PRIME * result + motionDataError;
		result = PRIME * result + internalFaultCount;
		result = PRIME * result + overspeedingCount;
		result = PRIME * result + powerSupplyInterruption;
		result = PRIME * result + securityBreach;
		result = PRIME * result + timeAdjustmentsCount;
		result = PRIME * result
				+ (int) (continousDrivingTime ^ (continousDrivingTime >>> 32));
		result = PRIME * result
				+ (int) (continousRestTime ^ (continousRestTime >>> 32));
		result = PRIME * result
				+ (int) (dailyDrivingTime ^ (dailyDrivingTime >>> 32));
		result = PRIME * result
				+ (int) (dailyRestTime ^ (dailyRestTime >>> 32));
		result = PRIME
				* result
				+ (int) (doubleWeeklyDrivingTime ^ (doubleWeeklyDrivingTime >>> 32));
		result = PRIME * result + deltaK;
		result = PRIME * result + deltaL;
		// Booleans add 1231 for true and 1237 for false, the values Boolean.hashCode uses.
		result = PRIME * result + (activityTimeCheck ? 1231 : 1237);
		result = PRIME * result + (overspeedingTimeCheck ? 1231 : 1237);
		result = PRIME * result + (swissMode ? 1231 : 1237);
		result = PRIME * result + overspeedingThreshold;
		result = PRIME * result + overspeedingDistance;
		result = PRIME * result
				+ (int) (overspeedingPeriod ^ (overspeedingPeriod >>> 32));
		result = PRIME * result
				+ (int) (calibrationPeriod ^ (calibrationPeriod >>> 32));
		result = PRIME * result
				+ (int) (timeAdjustmentsPeriod ^ (timeAdjustmentsPeriod >>> 32));
		result = PRIME * result
				+ (int) (eventsFaultsRegPeriod ^ (eventsFaultsRegPeriod >>> 32));
		result = PRIME * result
				+ (int) (eventsFaultsVdoPeriod ^ (eventsFaultsVdoPeriod >>> 32));
		result = PRIME * result
				+ (int) (eventsFaultsRegTypePeriod ^ (eventsFaultsRegTypePeriod >>> 32));
		result = PRIME * result
				+ (int) (eventsFaultsVdoTypePeriod ^ (eventsFaultsVdoTypePeriod >>> 32));
		result = PRIME * result
				+ (int) (eventEightPeriod ^ (eventEightPeriod >>> 32));
		result = PRIME * result + calibrationsCount;
		result = PRIME * result + replacementActivity;
		result = PRIME * result + outOfScopeHandling;
		result = PRIME * result
				+ (int) (weeklyDrivingTime ^ (weeklyDrivingTime >>> 32));
		result = PRIME * result
				+ (int) (weeklyRestTime ^ (weeklyRestTime >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass never equals a plain
		// InspectionConfig, even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		final InspectionConfig other = (InspectionConfig) obj;
		// Compares every field, including the stored value of each inactive check mode, so two
		// instances with identical toProperties output can still be unequal.
		if (unnormalAcceleration != other.unnormalAcceleration)
			return false;
		if (distanceActivityTypeChecking != other.distanceActivityTypeChecking)
			return false;
		if (durationActivityTypeChecking != other.durationActivityTypeChecking)
			return false;
		if (activityType != other.activityType)
			return false;
		if (dataIntegrityError != other.dataIntegrityError)
			return false;
		if (motionDataError != other.motionDataError)
			return false;
		if (internalFaultCount != other.internalFaultCount)
			return false;
		if (overspeedingCount != other.overspeedingCount)
			return false;
		if (powerSupplyInterruption != other.powerSupplyInterruption)
			return false;
		if (securityBreach != other.securityBreach)
			return false;
		if (timeAdjustmentsCount != other.timeAdjustmentsCount)
			return false;
		if (continousDrivingTime != other.continousDrivingTime)
			return false;
		if (continousRestTime != other.continousRestTime)
			return false;
		if (dailyDrivingTime != other.dailyDrivingTime)
			return false;
		if (dailyRestTime != other.dailyRestTime)
			return false;
		if (doubleWeeklyDrivingTime != other.doubleWeeklyDrivingTime)
			return false;
		if (deltaK != other.deltaK)
			return false;
		if (deltaL != other.deltaL)
			return false;
		if (activityTimeCheck != other.activityTimeCheck)
			return false;
		if (overspeedingTimeCheck != other.overspeedingTimeCheck)
			return false;
		if (overspeedingThreshold != other.overspeedingThreshold)
			return false;
		if (overspeedingDistance != other.overspeedingDistance)
			return false;
		if (overspeedingPeriod != other.overspeedingPeriod)
			return false;
		if (calibrationPeriod != other.calibrationPeriod)
			return false;
		if (timeAdjustmentsPeriod != other.timeAdjustmentsPeriod)
			return false;
		if (eventsFaultsRegPeriod != other.eventsFaultsRegPeriod)
			return false;
		if (eventsFaultsVdoPeriod != other.eventsFaultsVdoPeriod)
			return false;
		if (eventsFaultsVdoTypePeriod != other.eventsFaultsVdoTypePeriod)
			return false;
		if (eventsFaultsRegTypePeriod != other.eventsFaultsRegTypePeriod)
			return false;
		if (eventEightPeriod != other.eventEightPeriod)
			return false;
		if (calibrationsCount != other.calibrationsCount)
			return false;
		if (replacementActivity != other.replacementActivity)
			return false;
		if (outOfScopeHandling != other.outOfScopeHandling)
			return false;
		if (weeklyDrivingTime != other.weeklyDrivingTime)
			return false;
		if (weeklyRestTime != other.weeklyRestTime)
			return false;
		if (swissMode != other.swissMode)
			return false;
		return true;
	}
	/**
	 * @return the swissMode
	 */
	public boolean isSwissMode() {
		return swissMode;
	}
	
	/**
	 * The Reg period and Reg type period are reset by the FLAG_ACTIVITY group, while the Vdo pair
	 * below is reset by FLAG_DEFAULTS.
	 */
	public long getEventsFaultsRegPeriod() {
		return eventsFaultsRegPeriod;
	}
	
	public long getEventsFaultsVdoPeriod() {
		return eventsFaultsVdoPeriod;
	}
	
	public long getEventsFaultsRegTypePeriod() {
		return eventsFaultsRegTypePeriod;
	}
	
	public long getEventsFaultsVdoTypePeriod() {
		return eventsFaultsVdoTypePeriod;
	}
	/**
	 * @param periodOfEventsFaultsReg the eventsFaultsRegPeriod to set
	 */
	public void setEventsFaultsRegPeriod(long periodOfEventsFaultsReg) {
		this.eventsFaultsRegPeriod = periodOfEventsFaultsReg;
	}
	
	/**
	 * @param periodOfEventsFaultsVDO the eventsFaultsVdoPeriod to set
	 */
	public void setEventsFaultsVdoPeriod(long periodOfEventsFaultsVDO) {
		this.eventsFaultsVdoPeriod = periodOfEventsFaultsVDO;
	}
	/**
	 * @param periodTypeOfEventsFaultsReg the eventsFaultsRegTypePeriod to set
	 */
	public void setEventsFaultsRegTypePeriod(long periodTypeOfEventsFaultsReg) {
		this.eventsFaultsRegTypePeriod = periodTypeOfEventsFaultsReg;
	}
	
	/**
	 * @param periodTypeOfEventsFaultsVDO the eventsFaultsVdoTypePeriod to set
	 */
	public void setEventsFaultsVdoTypePeriod(long periodTypeOfEventsFaultsVDO) {
		this.eventsFaultsVdoTypePeriod = periodTypeOfEventsFaultsVDO;
	}
	
	/**
	 * Read and written under periode_event_eight; the FLAG_ACTIVITY group resets it to 5.
	 */
	public long getEventEightPeriod() {
		return eventEightPeriod;
	}

	/**
	 * @param event8Period the eventEightPeriod to set
	 */
	public void setEventEightPeriod(long event8Period) {
		this.eventEightPeriod = event8Period;
	}

	
	
}
