/*
 * Holds the application's single localization state: the current locale, the GUI text bundle and
 * the product-name bundle, and the list of selectable languages filtered through an ActivationKey.
 * LANGUAGE_NAMES, LICENSE_NUMBER and LOCALES are parallel arrays indexed by the ID_ constants, so
 * one language id selects its display key, its license bit and its locale. setNewLocale rebuilds
 * the ActivationKey from the download data and checks the chosen language's bit. applyLocale then
 * reloads the text bundle and the language list, which getLanugages and getLanguage read
 * afterwards. Text lookups fall back to the key itself when a bundle has no entry.
 */
package de.garnetec.keytool.gui.translation;

import com.jidesoft.dialog.JideOptionPane;

import de.ixsavio.tools.gui.comboboxmodel.NameWrapper;
import de.garnetec.keytool.gui.KeyToolContainer;
import de.garnetec.keytool.licensing.ActivationKey;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

/**
 * Translation of words in the Keytool
 */
public class Translation {
    /**
     * Starts with the no-argument code; the constructor's loadLanguages filters against it, and
     * setNewLocale or setActivationKey replace it later.
     */
    private ActivationKey activationKey = new ActivationKey();
    
    /**
     * Resource keys for each language's display name in id order; position i must stay aligned
     * with the ID_ constants, LICENSE_NUMBER[i] and LOCALES[i].
     */
    public static final String LANGUAGE_NAMES[] = { "KEYTOOL_OPTION_LANG_ENGLISCH",
        "KEYTOOL_OPTION_LANG_FRANZOESISCH", "KEYTOOL_OPTION_LANG_DEUTSCH",
        "KEYTOOL_OPTION_LANG_ITALIENISCH", "KEYTOOL_OPTION_LANG_NIEDERLAENDISCH",
        "KEYTOOL_OPTION_LANG_SPANISCH", "KEYTOOL_OPTION_LANG_DAENISCH",
        "KEYTOOL_OPTION_LANG_FINNISCH", "KEYTOOL_OPTION_LANG_SCHWEDISCH",
        "KEYTOOL_OPTION_LANG_GRIECHISCH",
        "KEYTOOL_OPTION_LANG_PORTUGIESISCH", "KEYTOOL_OPTION_LANG_UNGARISCH",
        "KEYTOOL_OPTION_LANG_SLOWENISCH", "KEYTOOL_OPTION_LANG_SLOVAKISCH",
        "KEYTOOL_OPTION_LANG_LETTISCH", "KEYTOOL_OPTION_LANG_LITAUISCH",
        "KEYTOOL_OPTION_LANG_ESTNISCH", "KEYTOOL_OPTION_LANG_ISLAENDISCH",
        "KEYTOOL_OPTION_LANG_NORWEGISCH", "KEYTOOL_OPTION_LANG_POLNISCH",
        "KEYTOOL_OPTION_LANG_TSCHECHISCH", "KEYTOOL_OPTION_LANG_ROMANIA",
        "KEYTOOL_OPTION_LANG_BULGARIA", "KEYTOOL_OPTION_LANG_CROATIA",
        "KEYTOOL_OPTION_LANG_MACEDONIA", "KEYTOOL_OPTION_LANG_RUSSISCH",
        "KEYTOOL_OPTION_LANG_SERBISCH", "KEYTOOL_OPTION_LANG_TUERKISCH",
        "KEYTOOL_OPTION_LANG_BOSNISCH"

    };
    /**
     * Ids are indexes into the three parallel arrays.
     */
    public static final int ID_ENGLISH = 0;
    public static final int ID_FRENCH = 1;
    public static final int ID_GERMAN = 2;
    public static final int ID_ITALIAN = 3;
    public static final int ID_NETHERLAND = 4;
    public static final int ID_SPAIN = 5;
    public static final int ID_DAENISCH = 6;
    public static final int ID_FINNISCH = 7;
    public static final int ID_SCHWEDISCH = 8;
    public static final int ID_GRIECHISCH = 9;
    public static final int ID_PORTUGIESISCH = 10;
    public static final int ID_UNGARISCH = 11;
    public static final int ID_SLOWENISCH = 12;
    public static final int ID_SLOVAKISCH = 13;
    public static final int ID_LETTISCH = 14;
    public static final int ID_LITAUISCH = 15;
    public static final int ID_ESTNISCH = 16;
    public static final int ID_ISLAENDISCH = 17;
    public static final int ID_NORWEGISCH = 18;
    public static final int ID_POLNISCH = 19;
    public static final int ID_TSCHECHISCH = 20;
    public static final int ID_RUMAENISCH = 21;
    public static final int ID_BULGARISCH = 22;
    public static final int ID_CROATIA = 23;
    public static final int ID_MACEDONIA = 24;
    public static final int ID_RUSSISCH = 25;
    public static final int ID_SERBISCH = 26;
    public static final int ID_TUERKISCH = 27;
    public static final int ID_BOSNISCH = 28;
    /**
     * Equals the length of each parallel array: 29 entries, ids 0 to 28.
     */
    public static final int MAX_LANG = 29;    
    
    /**
     * License bit that ActivationKey.isAllowed tests for each language id; each entry is a single
     * power of two, e.g. id 2 (German) maps to 2^17 = 131072. The last entry, -2147483648L, is not
     * positive, so loadLanguages and getLanugages list that language without a license check,
     * while setNewLocale still tests it.
     */
    public static final long LICENSE_NUMBER[] = { 1, (long)Math.pow(2, 5), (long)Math.pow(
        2, 17), (long)Math.pow(2, 9), (long)Math.pow(2, 14),
        (long)Math.pow(2, 3), (long)Math.pow(2, 2), (long)Math.pow(2, 6),
        (long)Math.pow(2, 18), (long)Math.pow(2, 7),
        (long)Math.pow(2, 15), (long)Math.pow(2, 8), (long)Math.pow(2, 20),
        (long)Math.pow(2, 19), (long)Math.pow(2, 12), (long)Math.pow(2, 11),
        (long)Math.pow(2, 4), (long)Math.pow(2, 10), (long)Math.pow(2, 13),
        (long)Math.pow(2, 16), (long)Math.pow(2, 1), (long)Math.pow(2, 24),
        (long)Math.pow(2, 25), (long)Math.pow(2, 26), (long)Math.pow(2, 27),
        (long)Math.pow(2, 28), (long)Math.pow(2, 29), (long)Math.pow(
            2, 30), -2147483648L };    
    
    /**
     * searchLocaleId compares only the language part of these entries, so the first entry with a
     * given language code wins.
     */
    public static final Locale LOCALES[] = { new Locale("en", "GB"),
        new Locale("fr", "FR"), new Locale("de", "DE"), new Locale("it", "IT"),
        new Locale("nl", "NL"), new Locale("es", "ES"),
        new Locale("da", "DK"), new Locale("fi", "FI"),
        new Locale("sv", "SE"), new Locale("el", "GR"), new Locale("pt", "PT"),
        new Locale("hu", "HU"), new Locale("sl", "SI"),
        new Locale("sk", "SK"), new Locale("lv", "LV"), new Locale("lt", "LT"),
        new Locale("et", "EE"), new Locale("is", "IS"),
        new Locale("no", "NO"), new Locale("pl", "PL"), new Locale("cs", "CZ"),
        new Locale("ro", "RO"), new Locale("bg", "BG"), new Locale("hr", "HR"),
        new Locale("mk", "MK"), new Locale("ru", "RU"), new Locale("sr", "YU"),
        new Locale("tr", "TR"), new Locale("bs", "BA")

    };

    /**
     * Entries for the permitted languages, in the TreeSet's iteration order from loadLanguages.
     */
    private NameWrapper languages[] = new NameWrapper[0];

    /**
     * Eager singleton, created at class load with the JVM default locale of that moment.
     */
    private static Translation instance = new Translation();

    Locale actLocale = Locale.getDefault();

    /**
     * Field initializers run before the constructor body, so this bundle is already loaded when
     * loadLanguages translates names through getString.
     */
    ResourceBundle guiText = ResourceBundle.getBundle(
        "de.garnetec.keytool.resources.FieldDescription", actLocale);

    // Produktnamen aus Locale ermitteln
    ResourceBundle prodNames = ResourceBundle.getBundle(
        "de.garnetec.keytool.resources.ProductNames", actLocale);

    private String pin = "";

    /**
     * Static parent for the not-licensed dialog; only getInstance(KeyToolContainer) sets it, so it
     * stays null until that overload has been called.
     */
    private static KeyToolContainer container;

    private Translation() {
        loadLanguages();
    }

    public static final Translation getInstance() {
        return instance;
    }

    /**
     * Records the container for later dialogs; both overloads return the same shared instance.
     */
    public static final Translation getInstance(KeyToolContainer keyToolContainer) {
        container = keyToolContainer;
        return instance;
    }    

    /**
     * Returns the localized text, or the key itself if the lookup throws, so a missing entry never
     * reaches the caller as an exception.
     */
    public String getString(String key) {
        String retVal = key;
        try {
            retVal = guiText.getString(key);
        }
        catch (Exception ex) {
            // Wird auf den KEY zurück gefallen
        }
        return retVal;
    }    
    
    // Produktnamen ermitteln
    public String getProdName(String key)
    {
        // Same fallback as getString, but reads the product-name bundle, which applyLocale never
        // reloads and so keeps the locale from class load.
        String retVal = key;
        
        try
        {
            retVal = prodNames.getString(key);
        }
        catch(Exception ex)
        {
            // Wird auf den KEY zurück gefallen
        }
        
        return retVal;
    }
    
    
    /**
     * Returns true if the requested language is licensed and applied; otherwise it shows a
     * warning, switches to Locale.ENGLISH and returns false.
     */
    public boolean setNewLocale(Component parent,Locale locale, DownloadDataIf downloadData,boolean clear) {
        boolean retVal = true;
        // If downloadData throws, e.g. when it is null, the no-argument code is used; with clear
        // it is zeroed, and a zero code refuses every language whose license number is positive.
        try {
        	activationKey = new ActivationKey(downloadData.isWorkshopkeyAETR());
        }
        catch (Exception ex) {
        	 activationKey = new ActivationKey();
             if (clear)
             {
            	 activationKey.clear();
             }
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
    
        // fr und it ohne Land; en nur mit GB, wenn GB das Standard-Land ist
        if (language.equals("fr") || language.equals("it"))
        {
            country = "";
        }
        else if(language.equals("en"))
        {
            // English keeps a country only while the current default country is GB; because
            // applyLocale sets the default, this depends on the locale applied before.
            if(!Locale.getDefault().getCountry().equals("GB"))
                locale = new Locale("en");
        }			
        // An unknown language maps to id 0, so the English bit (1) decides its license.
        int id = searchLocaleId(language);
        if(activationKey.isAllowed(LICENSE_NUMBER[id])) {
        	applyLocale(locale);
        }
        else
        {
        	retVal = false;
           	JideOptionPane.showMessageDialog(
            container,
               guiText.getString("KEYTOOLS_COMMON_LANGUAGE_NOT_LICENSED_MSG"), 
               guiText.getString("KEYTOOLS_COMMON_LANGUAGE_NOT_LICENSED_TITLE"),                        
               JideOptionPane.WARNING_MESSAGE);
        	// The fallback has no country and is applied without a license check of its own.
        	applyLocale(Locale.ENGLISH);
        }
        return retVal;
    }
    
    public boolean isInspectionkeyCompany()
    {
    	return activationKey.isInspectionKeyCompany();
    }
    
    public boolean isInspectionkeyAuthority()
    {
    	return activationKey.isInspectionKeyAuthority();
    }
    
    /**
     * Also changes the JVM-wide default locale, then reloads the text bundle and rebuilds the
     * language list so the display names appear in the new language.
     */
    private void applyLocale(Locale locale)
    {
        Locale.setDefault(locale);
        actLocale = locale;
        guiText = null;
        guiText = ResourceBundle.getBundle(
            "de.garnetec.keytool.resources.FieldDescription", actLocale);
        loadLanguages();
    	
    }
    
    /**
     * Only replaces the key; the language list is rebuilt on the next applyLocale, although
     * getLanugages rechecks the key immediately.
     */
    public void setActivationKey(boolean isWorkshopkeyAETR)
    {
    	activationKey = new ActivationKey(isWorkshopkeyAETR);
    }
    public String getPin() {
    	return pin;
    }
    
    /**
     * Finds the list entry with the matching id; the loop increments i once past the match, hence
     * i-1. If no entry matches, the first entry is returned, which requires a non-empty list.
     */
    public Object getLanguage(String language) {
        int id = searchLocaleId(language);
        boolean found = false;
        int i=0;
        for (i=0;!found && i<languages.length;i++) {
            found = languages[i].getId().intValue() == id;
        }
        Object obj = null;
        if (!found)
            obj = languages[0];
        else
            obj = languages[i-1];
        return obj;
    }
    
    /**
     * For download key II the loaded array itself is returned; otherwise each entry is rechecked
     * against the current key, so a key set after the last loadLanguages can narrow the result.
     * Entries whose license number is not positive are always kept.
     */
    public Object[] getLanugages(boolean isDownloadkeyII)
    {
        Object retVal[] = languages;
        if (!isDownloadkeyII) {
        	ArrayList arrayList = new ArrayList();
        	for(int i=0; i< languages.length;i++) {
        		int id = languages[i].getId().intValue();
        		if (LICENSE_NUMBER[id]>0) {
	        		if(activationKey.isAllowed(LICENSE_NUMBER[id])) {
	        			arrayList.add(languages[i]);
	        		}
        		} else {
        			arrayList.add(languages[i]);
        		}
        	}        	
        	retVal = new Object[arrayList.size()];
        	for(int i=0; i< retVal.length; i++) {
        		retVal[i] = arrayList.get(i);
        	}
        }
    	return retVal;
    }

    
    /**
     * No bounds check; id must lie between 0 and MAX_LANG-1.
     */
    public Locale getLocale(int id) {
        return LOCALES[id];
    }
    
    // Methode setzt nur die enum-Werte für die Combobox
    // Keys sind generisch, daher brauchen wir sie nicht neu zu laden
    private void loadLanguages() {
    	// Names pass through getString, so they use the current guiText bundle; rebuilding after a
    	// locale change refreshes their language.
    	TreeSet tempLang = new TreeSet();
        for (int i=0;i<LANGUAGE_NAMES.length; i++) {
        	if (LICENSE_NUMBER[i]>0) {
        		// nur ansetzen, wenn zugelassen.
	        	if(activationKey.isAllowed(LICENSE_NUMBER[i])) {
	        		tempLang.add(new NameWrapper(getString(LANGUAGE_NAMES[i]),i));
	            }
        	} else {
        		tempLang.add(new NameWrapper(getString(LANGUAGE_NAMES[i]),i));
        	}
        }
        // Copies the sorted set into the array in iteration order.
        languages = new NameWrapper[tempLang.size()];
        Iterator it = tempLang.iterator();
        int i=0;
        while(it.hasNext()) {
        	languages[i] = (NameWrapper)it.next();
        	i++;
        }
        
    }

    /**
     * Linear scan on the language code only; the loop increments i after the match, so i-- yields
     * the matching index, e.g. "de" stops with i=3 and returns 2. With no match, 0 (English) is
     * returned.
     */
    public static final int searchLocaleId(String language) {
        boolean found = false;
        int i=0;
        while(i<LOCALES.length && !found) {
        	found = LOCALES[i].getLanguage().equals(language);
        	i++;
        }
        if (found) {
            i--;
        } else {
            i = 0; // englisch
        }
        return i;
    }
    
    public Locale getActLocale() {
    	return actLocale;
    }
    
    // clear initialValue
    public void clearInitialValue()
    {
    	// A zero code afterwards leaves only languages with non-positive license numbers in
    	// loadLanguages and getLanugages.
    	activationKey.clear();
    }
}
