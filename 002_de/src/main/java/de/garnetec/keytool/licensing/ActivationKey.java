/*
 * Holds a bitmask activation code and derives from it and a serial number a hex activation string.
 * getActivationKey ORs optional feature bits into a copy of the code, hashes the decimal serial
 * number with MD5 and folds the hash into a short mask. It then packs the code into 6-bit groups,
 * each followed by two bits of the first hash byte, and XORs groups and mask before hex-encoding.
 * The verify methods undo this packing and, when the check bits match, write the recovered bits
 * into activationCode. The feature tests and isAllowed only read activationCode, which the
 * constructors, loadFile or clear set beforehand; revision chooses the key layout.
 */
package de.garnetec.keytool.licensing;

import de.ixsavio.tools.convert.ConvertByteData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ActivationKey {
    
    
    /**
     * Codes chosen by the boolean constructor.
     */
    public static final long ACTIVATION_CODE_WS_AETR = 4093777937L;
    public static final long ACTIVATION_CODE_WS = 2132803583L;
    
    /**
     * Code of the no-argument constructor; every feature test and isAllowed reads this field.
     */
    long activationCode = 2132803071L;
    
    public static final int ID_INSPECTIONKEY_AUTHORITY = 536870912; // Bit 29
    public static final int ID_INSPECTIONKEY_COMPANY =  268435456; // Bit 28
    public static final int ID_SVA = 4194304; // Bit 22
    public static final int ID_SVA_TRACE = 8388608; // Bit 23
    public static final int ID_CARD_READER = 2097152; // Bit 21	

    /**
     * Each mask is the matching feature bit inverted for ANDing it out; as negative ints they
     * sign-extend when combined with a long, so all bits above 31 stay set.
     */
    public static final int ID_SVA_NOT_ALLOWED = 0xFFBFFFFF;  // Bit 22=0
    public static final int ID_SVA_TRACE_NOT_ALLOWED = 0xFF7FFFFF;  // Bit 23=0
    public static final int ID_CARD_READER_NOT_ALLOWED = 0xFFDFFFFF;  // Bit 21=0
    
    
    /**
     * Key layout version; 1 unless loadFile reads another digit, and used by the four-argument
     * getActivationKey.
     */
    private int revision = 1; 
    
    public ActivationKey(){;}

    public ActivationKey(boolean isWorkshopkeyAETR)
    {
  	   if(isWorkshopkeyAETR)
  		   activationCode = ActivationKey.ACTIVATION_CODE_WS_AETR;
  	   else
  		   activationCode = ActivationKey.ACTIVATION_CODE_WS;
    }
    
    // clear initialValue
    public void clear()
    {
    	// With a zero code every feature test and isAllowed returns false.
    	activationCode = 0L;
    }
    
    // Do nothing since not used.
    private void applyActivationKey(long serialNumber,
            String activationKey, boolean clear)
    {
    	
    }

    /**
     * Lädt Schlüssel aus File
     */
    public void loadFile(String password, String fileName)
            throws WrongPasswordException {
        // Every failure, such as a missing file, a wrong password or an unparsable number, is
        // turned into WrongPasswordException.
        try {
            File file = new File(fileName);
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String encryptedValue = bufferedReader.readLine(); // Achtung liest
            // nur erste Zeile!!!

            DESEncrypter desEncrypter = new DESEncrypter(password);
            // The decrypted first line must contain the marker with digit 1 or 2; the text after
            // the marker's length is parsed as a decimal code.
            String value = desEncrypter.decrypt(encryptedValue);
            if (value != null &&
                    value.indexOf("TISCompactLicensing1") != -1) {
                // substring starts at the marker's length, so the marker is expected at the start:
                // the marker with digit 1 followed by 12345 gives code 12345.
                activationCode = Long
                        .parseLong(value
                                .substring("TISCompactLicensing1"
                                        .length()));
            }
            else if(value != null &&
                    value.indexOf("TISCompactLicensing2") != -1){
                
                activationCode = Long
                .parseLong(value
                        .substring("TISCompactLicensing2"
                                .length()));
            }
            else
                throw new WrongPasswordException();
            // The revision is the single character right after the common prefix, i.e. the 1 or 2
            // of the accepted markers.
            int len = "TISCompactLicensing".length();
            revision = Integer.parseInt(value.substring(len,len+1));
        }
        catch (Exception ex) {
            throw new WrongPasswordException();
        }
    }
    /**
     * Uses the revision read by loadFile, or 1 if no file was loaded.
     */
    public String getActivationKey(long serialNumber, boolean isSVAAllowed, boolean isSVATraceAllowed, boolean isCardReaderAllowed)
    {
        return getActivationKey(serialNumber, isSVAAllowed,  isSVATraceAllowed,  isCardReaderAllowed,revision);
    }
    /**
     * Revision 2 yields 10 hex characters and revision 1 yields 8; only an unavailable MD5
     * algorithm leaves the result empty.
     */
    public String getActivationKey(long serialNumber, boolean isSVAAllowed, boolean isSVATraceAllowed, boolean isCardReaderAllowed,int rev)
    {
        int len = 4; 
        if (rev==2) {
            len=5;
        }
        byte value[] = new byte[len];
        String retVal = "";
        try {
            // Feature bits go into a copy, so activationCode itself stays unchanged; the three
            // literals equal ID_SVA, ID_SVA_TRACE and ID_CARD_READER.
            long newAtivationCode = activationCode;
            if(isSVAAllowed)
            	newAtivationCode |=  0x00400000L;
            if(isSVATraceAllowed)
            	newAtivationCode |=  0x00800000L;
            if(isCardReaderAllowed)
            	newAtivationCode |=  0x00200000L;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest of the serial number's decimal text gives both the XOR mask and, through
            // digest[0], the check bits.
            byte digest[] = md5.digest(Long.toString(serialNumber).getBytes());
            byte compressedDigest[] = compressDigest(digest, rev);
            // Only bits 23..0 of the code (revision 1) or bits 29..0 (revision 2) are packed into
            // the sequence.
            byte activationSequence[] = buildSequence(newAtivationCode, digest[0],rev);
            
            for (int i=0;i<compressedDigest.length;i++) {
                // XOR with the serial-dependent mask, which the verify methods undo with the same
                // mask.
                value[i] = (byte)(activationSequence[i] ^ compressedDigest[i]);
            }
            retVal = toHexString(value);
        }
        catch (NoSuchAlgorithmException ex) {
            
        }
        return retVal;
    }
    
    /**
     * Upper-case, two characters per byte, high nibble first, e.g. 0x3A becomes "3A". Masking
     * before the shift keeps negative bytes in range: (byte)0xF0 & 0xF0 is 240, shifted to index
     * 15.
     */
    private String toHexString(byte[] value) {
        String retVal = "";
        char HEXCHARS[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        for (int i=0;i<value.length;i++) {
            retVal+=HEXCHARS[(value[i] & 0xF0)>>4];
            retVal+=HEXCHARS[ value[i] & 0x0F];
             
        }
        return retVal;
    }
    
    /**
     * Below revision 4, XORs the four 4-byte quarters of the 16-byte digest into 4 bytes, and from
     * revision 2 a fifth byte copies the first; from revision 4 foldDigest builds the mask.
     */
    private byte[] compressDigest(byte digest[], int rev) {
        byte retVal[];
        if (rev>=4) {
            retVal = foldDigest(digest, rev);
        } else {
            int len = 4; 
            if (rev>=4) {
                len=8;
            } else if (rev>=2) {
                len=5;
            } 
                
            retVal = new byte[len];
            for (int i=0;i<4;i++) {
                retVal[i] = (byte)(digest[i] ^ digest[4+i] ^  digest[8+i] ^ digest[12+i]);
            }
            if (len>4) {
                // Falls Version 2 oder höher, wird das führende 5. Byte
                // generiert.
                
                for (int i=4;i<len; i++) {
                    retVal[i] = retVal[i-4];
                }
            }
        }
        return retVal;
    }
    // Version 4 hat einen 16 Zeichen langen Hex String für Aktivierung, und erlaubt
    // ein Byte mit teilinformation zur doppelten Überprüfung
    
    private byte[] foldDigest(byte[] digest, int rev) {
        // XORs the two 8-byte halves of the 16-byte digest into an 8-byte mask.
        int len = 8;
 
        byte[] retVal = new byte[len];
            for (int i=0;i<len;i++) {
                retVal[i] = (byte)(digest[i] ^ digest[8+i]);
            }
            

        return retVal;
    }
    
    /**
     * Revision 2 packs five 6-bit groups; every other value packs four.
     */
    private byte[] buildSequence(long activationSequence,byte insertionValue, int version) {
        byte[] retVal;
        switch (version) {
            case 2:
                retVal = encodeSequence5(activationSequence, insertionValue);
                break;
            case 3:
            case 4:
                retVal = encodeSequence4(activationSequence, insertionValue);
                break;
            default:
                retVal = encodeSequence4(activationSequence, insertionValue);
        }
        return retVal;
    }
    
    /**
     * Splits bits 23..0 into four 6-bit groups, highest first, shifts each left by 2 and puts two
     * bits of insertionValue below it, highest pair first. E.g. code 0x41 (groups 0,0,1,1) with
     * insertion 0xE4 (pairs 3,2,1,0) gives bytes 0x03, 0x02, 0x05, 0x04.
     */
    private byte[] encodeSequence4(long activationSequence, byte insertionValue) {
        int len=4;

        byte[] retVal = new byte[len];
        long marker = 0xFC0000L;
        int shift = 18;
        for(int i=0;i<len;i++)
        {
            retVal[i] = (byte)((activationSequence & marker) >> shift);
            marker = marker >> 6;
            shift-=6;
        }
        retVal[0] = (byte)((retVal[0] << 2) | ((insertionValue & 0xC0) >> 6));
        retVal[1] = (byte)((retVal[1] << 2) | ((insertionValue & 0x30) >> 4));
        retVal[2] = (byte)((retVal[2] << 2) | ((insertionValue & 0x0C) >> 2));
        retVal[3] = (byte)((retVal[3] << 2) |  (insertionValue & 0x03));
        return retVal;
    }
    
    /**
     * Same scheme over bits 29..0 in five groups; the fifth byte repeats the lowest insertion
     * pair, so the key carries only 8 distinct check bits.
     */
    private byte[] encodeSequence5(long activationSequence, byte insertionValue) {
        int len=5;

        byte[] retVal = new byte[len];
        long marker = 0x3F000000L;
        int shift = 24;
        for(int i=0;i<len;i++)
        {
            retVal[i] = (byte)((activationSequence & marker) >> shift);
            marker = marker >> 6;
            shift-=6;
        }
        retVal[0] = (byte)((retVal[0] << 2) | ((insertionValue & 0xC0) >> 6));
        retVal[1] = (byte)((retVal[1] << 2) | ((insertionValue & 0x30) >> 4));
        retVal[2] = (byte)((retVal[2] << 2) | ((insertionValue & 0x0C) >> 2));
        retVal[3] = (byte)((retVal[3] << 2) |  (insertionValue & 0x03));
        retVal[4] = (byte)((retVal[4] << 2) |  (insertionValue & 0x03));
        return retVal;
    }
    
    /**
     * Chooses the decoder the same way compressDigest sizes the mask: 8 bytes from revision 4 with
     * two check bytes, 5 bytes from revision 2, otherwise 4.
     */
    private boolean verifyKey(String activationKey, byte[] compressedDigest,byte[] insertionValue,int rev)
    {
        if (rev>=4) return verifyLongKey(activationKey,compressedDigest,insertionValue);
        if (rev>=2) return verifyMediumKey(activationKey,compressedDigest,insertionValue[0]);
        return verifyShortKey(activationKey,compressedDigest,insertionValue[0]);
    }
    
    /**
     * Undoes encodeSequence4: XORs the 8-hex-character key with the mask, rebuilds the check byte
     * from the low two bits of each byte and compares it with insertionValue. On a match the four
     * 6-bit groups replace activationCode, e.g. bytes 0x03, 0x02, 0x05, 0x04 give check 0xE4 and
     * code 0x41.
     */
    private boolean verifyShortKey(String activationKey,byte[] compressedDigest,byte insertionValue) {
        boolean retVal = false;
        // Länge muß 4 sein
        int len = 4;
        byte activationSequence[] = new byte[4];
        byte[] tempKey = ConvertByteData.convertHexStringToByteArray(activationKey,8);
        for (int i=0;i<len;i++) {
            activationSequence[i] = (byte)(tempKey[i] ^ compressedDigest[i]);
        }
        byte checkingVal =(byte)((activationSequence[0] & 3) << 6);
        checkingVal |= (byte)((activationSequence[1] & 3) << 4);
        checkingVal |= (byte)((activationSequence[2] & 3) << 2);
        checkingVal |= (byte)(activationSequence[3] & 3);
        retVal = checkingVal == insertionValue;
        if (retVal) {
        activationSequence[0] = (byte)((activationSequence[0] & 0xFC) >> 2);
        activationSequence[1] = (byte)((activationSequence[1] & 0xFC) >> 2);
        activationSequence[2] = (byte)((activationSequence[2] & 0xFC) >> 2);
        activationSequence[3] = (byte)((activationSequence[3] & 0xFC) >> 2);
        // Bits mit Sicherheitsinformation freigeben
        activationCode = ((long)activationSequence[0]) << 18 ;
        activationCode |= ((long)activationSequence[1]) << 12 ;
        activationCode |= ((long)activationSequence[2]) << 6 ;
        activationCode |= ((long)activationSequence[3]) ;
        
        }
        return retVal;
    }
    
    /**
     * Like verifyShortKey for 10 hex characters: the check uses only the first four bytes, and the
     * five groups are ORed into activationCode, so bits already set stay set.
     */
    private boolean verifyMediumKey(String activationKey,byte[] compressedDigest,byte insertionValue) {
        boolean retVal = false;
        // Länge muß 5 sein
        int len = 5;
        byte activationSequence[] = new byte[len];

        byte[] tempKey = ConvertByteData.convertHexStringToByteArray(activationKey,10);
        
        for (int i=0;i<len;i++) {
            activationSequence[i] = (byte)(tempKey[i] ^ compressedDigest[i]);
        }
        byte checkingVal =(byte)((activationSequence[0] & 3) << 6);
        checkingVal |= (byte)((activationSequence[1] & 3) << 4);
        checkingVal |= (byte)((activationSequence[2] & 3) << 2);
        checkingVal |= (byte)(activationSequence[3] & 3);
        retVal = checkingVal == insertionValue;
        if (retVal) {
        activationSequence[0] = (byte)((activationSequence[0] & 0xFC) >> 2);
        activationSequence[1] = (byte)((activationSequence[1] & 0xFC) >> 2);
        activationSequence[2] = (byte)((activationSequence[2] & 0xFC) >> 2);
        activationSequence[3] = (byte)((activationSequence[3] & 0xFC) >> 2);
        activationSequence[4] = (byte)((activationSequence[4] & 0xFC) >> 2);
        // Bits mit Sicherheitsinformation freigeben
        activationCode |= ((long)activationSequence[0]) << 24 ;
        activationCode |= ((long)activationSequence[1]) << 18 ;
        activationCode |= ((long)activationSequence[2]) << 12 ;
        activationCode |= ((long)activationSequence[3]) << 6 ;
        activationCode |= ((long)activationSequence[4]) ;
        
        }
        
        
        return retVal;
    }
    
    /**
     * Prüft den Lizenzcode für Version 4 bzw. höher.
     * Der Code besteht aus 8 Bytes; je Byte sind 6 Bit für die Lizenzen,
     * die oberen 2 Bit bilden zusammen zwei Prüfbytes (Redundanz).
     */
    private boolean verifyLongKey(String activationKey,byte[] compressedDigest,byte[] insertionValue) {
        // Here the check bits are the top two bits of each byte: bytes 0 to 3 must rebuild
        // insertionValue[0] and bytes 4 to 7 insertionValue[1], and only when both match are the
        // low six bits of each byte assembled into a fresh activationCode.
        boolean retVal = false;
        // Länge muß 8 sein
        int len = 8;
        byte activationSequence[] = new byte[len];

        byte[] tempKey = ConvertByteData.convertHexStringToByteArray(activationKey,16);
        
        for (int i=0;i<len;i++) {
            activationSequence[i] = (byte)(tempKey[i] ^ compressedDigest[i]);
        }
        // 1. Initialer check.
        byte checkingVal =(byte)((activationSequence[0] & 0xC0));
        checkingVal |= (byte)((activationSequence[1] & 0xC0) >> 2);
        checkingVal |= (byte)((activationSequence[2] & 0xC0) >> 4);
        checkingVal |= (byte)((activationSequence[3] & 0xC0) >> 6);
        retVal = checkingVal == insertionValue[0];
        if (retVal) {
          // 2. Zusätzlicher check
          checkingVal =(byte)((activationSequence[4] & 0xC0));
          checkingVal |= (byte)((activationSequence[5] & 0xC0) >> 2);
          checkingVal |= (byte)((activationSequence[6] & 0xC0) >> 4);
          checkingVal |= (byte)((activationSequence[7] & 0xC0) >> 6);
          retVal = checkingVal == insertionValue[1];
        }
        
        if (retVal) {
        // Bits, welche für Sicherheitsinformation gedacht waren, löschen
            for (int i=0;i<len;i++) {
              activationSequence[i] &= 0x3F;   
            }
        // Jetzt kann man die relevanten bits in die Variable schaufeln.
        activationCode = 0L;
        activationCode |= (long)(activationSequence[0] << 42);
        activationCode |= (long)(activationSequence[1] << 36);
        activationCode |= (long)(activationSequence[2] << 30);
        activationCode |= (long)(activationSequence[3] << 24);
        activationCode |= ((long)activationSequence[4]) << 18 ;
        activationCode |= ((long)activationSequence[5]) << 12 ;
        activationCode |= ((long)activationSequence[6]) << 6 ;
        activationCode |= ((long)activationSequence[7]) ;
        
        }
            
        
        
        return retVal;
    }
    
    public boolean isInspectionKeyCompany() {
        return (activationCode & ID_INSPECTIONKEY_COMPANY)!=0;
    }
    
    public boolean isInspectionKeyAuthority() {
        return (activationCode & ID_INSPECTIONKEY_AUTHORITY)!=0;
    }
    
    public boolean isSVAAllowed() 
    {
    	return (activationCode & ID_SVA)!=0;    	
    }
    
    public boolean isSVATraceBuffersAllowed() 
    {
    	return (activationCode & ID_SVA_TRACE)!=0;    	
    }
    
    public boolean isCardReaderAllowed() 
    {
    	return (activationCode & ID_CARD_READER)!=0;    	
    }
    
   
    /**
     * True if any bit of modulId is set in the code, so a mask with several bits passes when one
     * of them is set; zero never passes.
     */
    public boolean isAllowed(long modulId) {
        return (activationCode & modulId)!=0;
    }
    
}
