/*
 * Drives a USB HID device by building fixed-size output reports, exchanging them through
 * HidInterface and decoding the input report that answers each one. Every command method puts 0x00
 * in byte 0 and a command code in byte 1, adds any payload from byte 3 on, and sends it through
 * exchangePlain, or through exchangeEncrypted, which sets up a session cipher via authenticate on
 * first use. Shared state is the open handle, the HID capabilities that size every buffer, the
 * session flag and cipher, the last seen message counter, and the cached serial number.
 * exchangePlain uses the message counter to tell a fresh reply from a stale report, and serialHash
 * turns the cached serial number into the 16-byte credential that many commands carry. A handle
 * must be open before any exchange, and the cached serial number must be loaded by
 * readSerialNumber or changeSerialNumber before any command that sends a serial hash.
 */
package de.garnetec.usb.hid;

import com.excelsior.xFunction.Argument;
import com.excelsior.xFunction.Pointer;
import com.excelsior.xFunction.xFunctionException;

import de.garnetec.usb.hid.lowlevel.HIDP_CAPS;
import de.garnetec.usb.hid.lowlevel.HidInterface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * One instance owns one device handle, and no method is synchronized, yet every exchange rewrites
 * messageCounter and runs data through the shared cipher. Concurrent calls on the same instance
 * can therefore interleave reports and pair a reply with the wrong request.
 */
public class DownloadKey {
	/**
	 * checkStatus compares byte 1 of every reply against these status codes: zero passes, and
	 * anything else is turned into a KeyException.
	 */
	public static final int STATUS_OK							= 0x00;
	public static final int STATUS_WARNING						= 0x01;
	public static final int STATUS_ERROR						= 0x02;
	/**
	 * These are error codes passed to SystemException rather than device status bytes.
	 */
	public static final int ERR_NOT_OPENED						= 0x10;
	public static final int ERR_HASH							= 0x11;
	
	public static final int MODE_NONE							= 0x01;
	public static final int MODE_PASSWORD						= 0x02;
	public static final int MODE_SERIAL							= 0x03;
	public static final int LEVEL_LOW							= 0x00;
	public static final int LEVEL_MEDIUM						= 0x01;
	public static final int LEVEL_HIGH							= 0x02;
	public static final int LEVEL_MAX							= 0x03;
	public static final int FLAG_NONE							= 0x00;
	public static final int FLAG_SET							= 0x01;
	public static final int FLAG_ALL							= 0x02;
	public static final int TYPE_0								= 0x00;
	public static final int TYPE_1								= 0x01;
	public static final int TYPE_2								= 0x01;
	public static final int TYPE_3								= 0x02;
	public static final int TYPE_4								= 0x03;
	/**
	 * Command codes are written into byte 1 of the output report. CMD_32 and CMD_48 are also
	 * reused below as SystemException codes for serial and counter-initialisation failures.
	 */
	public static final int CMD_16								= 0x10;
	public static final int CMD_17								= 0x11;
	public static final int CMD_18								= 0x12;
	public static final int CMD_32								= 0x20;
	public static final int CMD_33								= 0x21;
	public static final int CMD_34								= 0x22;
	public static final int CMD_35								= 0x23;
	public static final int CMD_36								= 0x24;
	public static final int CMD_37								= 0x25;
	public static final int CMD_48								= 0x30;
	public static final int CMD_49								= 0x31;
	public static final int CMD_50								= 0x32;
	public static final int CMD_51								= 0x33;
	public static final int CMD_52								= 0x34;
	public static final int CMD_53								= 0x35;
	public static final int CMD_54								= 0x36;
	public static final int CMD_55								= 0x37;
	public static final int CMD_64								= 0x40;
	public static final int CMD_65								= 0x41;
	public static final int CMD_66								= 0x42;
	public static final int CMD_67								= 0x43;
	public static final int CMD_68								= 0x44;
	public static final int CMD_69								= 0x45;
	public static final int CMD_70								= 0x46;
	public static final int CMD_80								= 0x50;
	public static final int CMD_81								= 0x51;
	
	
	/**
	 * A value of -1 means closed: exchangePlain refuses to send while it holds -1, and close
	 * restores it.
	 */
	private int deviceHandle = -1;
	
	/**
	 * Its report lengths size every send and receive buffer. Payload offsets used below, such as
	 * 35 in login and 27 in readFeatureData, assume reports at least that long.
	 */
	private HIDP_CAPS capabilities;
	
	/**
	 * Passed as a short* pointer to CreateFile each time open2 runs.
	 */
	private short[] deviceName;
	
	/**
	 * Cleared by invalidateSession, close and open2, so the next encrypted command negotiates a
	 * fresh cipher.
	 */
	private boolean sessionEstablished = false;
	
	private LFSR cipher = null;
	
	/**
	 * Holds -1 until readSerialNumber or changeSerialNumber parses a value from the device.
	 * serialHash builds its credential from this field, whatever serial is passed to it.
	 */
	private int serialNumber = -1;
	
	/**
	 * Copy of byte 3 of the last input report. A reply is accepted only once its byte 3 differs
	 * from this value.
	 */
	private byte messageCounter = 0;
	
	
	/**
	 * Reads one input report immediately, so the handle must already be usable. That read seeds
	 * messageCounter before the first exchange.
	 */
	protected DownloadKey(int handle, HIDP_CAPS hidp_caps, short[] deviceName) throws SystemException {
		this.deviceHandle = handle;
		this.capabilities = hidp_caps;
		this.deviceName = deviceName;
		this.initMessageCounter();
	}
	
	private void initMessageCounter() throws SystemException {
		char[] bufferReceiveChar = null;
		try {
			// The buffer is sized to the device's full input report. The counter sits at index 3,
			// the same position exchangePlain checks later.
			bufferReceiveChar = new char[capabilities.InputReportByteLength];
			HidInterface.ReadFile(this.deviceHandle, bufferReceiveChar, bufferReceiveChar.length);
			this.messageCounter = (byte) bufferReceiveChar[3];
		} catch (SystemException ex) {
			// Any read failure is rethrown with CMD_48 as its code and the original message
			// dropped.
			throw new SystemException(DownloadKey.CMD_48, "could not initialize message counter");
		}
	}
	
	/**
	 * Each char keeps only its low 8 bits, so 'A' becomes 0x41, and characters above U+00FF lose
	 * their high byte before hashing. The result is the 16-byte MD5 digest that command payloads
	 * copy in as a block.
	 */
	protected byte[] passwordHash(String text) throws SystemException {
		byte[] toCode = new byte[text.length()];
		for (int i = 0; i < text.length(); i++)
			toCode[i] = (byte) text.charAt(i);
		return this.md5(toCode);
	}
	
	/**
	 * NoSuchAlgorithmException is mapped to ERR_HASH so callers only deal with SystemException.
	 */
	protected byte[] md5(byte[] text) throws SystemException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return digest.digest(text);
		} catch (NoSuchAlgorithmException e) {
			throw new SystemException(DownloadKey.ERR_HASH, "no md5 algorithm available");
		}
	}
	
	// The argument is only range-checked; the hash is built from the stored serial number.
	protected byte[] serialHash(int serialNum) throws SystemException {
		// Seven decimal digits is the most the zero-padding below can hold. Larger or negative
		// values throw with code CMD_32.
		if (serialNum > 9999999 || serialNum < 0)
			throw new SystemException(DownloadKey.CMD_32, "illegal serial number");
		String serialTmp = Integer.toString(this.serialNumber);
		String template = "0000000";
		// The number is left-padded with zeros to seven characters, so 4711 becomes "0004711".
		// Those seven ASCII bytes are then MD5-hashed by passwordHash.
		String result = template.substring(0, 7 - serialTmp.length()).concat(serialTmp);
		return this.passwordHash(result);
	}
	
	
	/**
	 * Only drops the flag. The old cipher object stays until establishSession replaces it.
	 */
	public void invalidateSession() {
		this.sessionEstablished = false;
	}
	
	/**
	 * Sixteen fresh random bytes are sent in clear via authenticate, and the device's 16-byte
	 * answer is combined with them to build the cipher. The flag is set only after both steps
	 * succeed, so a failed handshake is retried on the next encrypted call.
	 */
	private void establishSession() throws SystemException, KeyException {
		SecureRandom rand = new SecureRandom();
		byte[] myKey = new byte[16];
		rand.nextBytes(myKey);
		
		byte[] keyKey = this.authenticate(myKey);
		this.cipher = new LFSR(myKey, keyKey);
		this.sessionEstablished = true;
	}
	
	// Encrypts the payload after the 3-byte header, exchanges it and decrypts the reply after its 4-byte header.
	private void exchangeEncrypted(byte[] bufferSend, byte[] bufferReceive) throws SystemException, KeyException {
		if (!sessionEstablished)
			this.establishSession();
		
		// Bytes 0 to 2 stay unencrypted. Byte 2 is set to 0x80 only on this path, while plain
		// commands leave it 0.
		bufferSend[2] = (byte) 0x80;
		byte[] tmp = new byte[bufferSend.length - 3];
		System.arraycopy(bufferSend, 3, tmp, 0, bufferSend.length - 3);
		// Only the payload from byte 3 on is encrypted in place. For a 64-byte report, that is 61
		// bytes.
		System.arraycopy(cipher.crypt(tmp), 0, bufferSend, 3, bufferSend.length - 3);
		
		this.exchangePlain(bufferSend, bufferReceive);
		// The reply keeps four clear header bytes (status, detail, and counter at index 3), so
		// decryption starts at byte 4. The send payload passes through the cipher first and the
		// reply second, always in that order.
		tmp = new byte[bufferReceive.length - 4];
		System.arraycopy(bufferReceive, 4, tmp, 0, bufferReceive.length - 4);
		System.arraycopy(cipher.crypt(tmp), 0, bufferReceive, 4, bufferReceive.length - 4);
	}
	
	private void exchangePlain(byte[] bufferSend, byte[] bufferReceive) throws SystemException {
		if (deviceHandle == -1)
			throw new SystemException(DownloadKey.ERR_NOT_OPENED, "download key wasn't opened; call open() first");
		
		char[] bufferSendChar = new char[bufferSend.length];
		for (int i = 0; i < bufferSend.length; i++) {
			bufferSendChar[i] = (char) (bufferSend[i] & 0xFF);
		}
		
		// Each signed byte is widened to a char with its value masked to 0..255, for example
		// (byte)0xF0 becomes 240, because HidInterface takes char buffers.
		HidInterface.WriteFile(deviceHandle, bufferSendChar, bufferSendChar.length);
		// Flushing after the write drops queued input reports, so stale replies are less likely to
		// be read as the answer.
		HidInterface.HidD_FlushQueue(this.deviceHandle);
		char[] bufferReceiveChar = new char[bufferReceive.length];
		int loopCount = 1000;
		byte status=(byte)bufferReceiveChar[1];
		byte tmpCntr=(byte)bufferReceiveChar[3];
		boolean cont = true;
		// Poll until the status is no longer 0x01 and the message counter has changed, or the retries run out.
		do {
				HidInterface.ReadFile(deviceHandle, bufferReceiveChar, bufferReceiveChar.length);
				// When the retries run out, the loop ends and the last report read is used as it
				// stands. checkStatus then judges it.
				if( bufferReceiveChar[1] == (byte)0x01 || (byte)bufferReceiveChar[3] == messageCounter)
					cont = loopCount > 0;
				else {
					cont = false;
				}
				
				try {
					// The loop sleeps 10 ms after every read, including the one that ends it. A
					// full timeout therefore takes roughly 1001 reads and 10 seconds.
					Thread.sleep(10);
				}
				catch ( InterruptedException e ) {
					
				}
				 loopCount--;
		} while (cont);
		
		// Each char is narrowed back to a byte, keeping only its low 8 bits.
		for (int i = 0; i < bufferReceive.length; i++) {
			bufferReceive[i] = (byte) bufferReceiveChar[i];
		}
		// Remembering the new counter is what lets the next exchange recognise its own reply.
		messageCounter = bufferReceive[3]; 
	}
	
	/**
	 * Any nonzero status throws, including STATUS_WARNING. Only STATUS_ERROR carries the detail
	 * byte from index 2, and other statuses report 0 as detail.
	 */
	private void checkStatus(byte[] response) throws KeyException {
		if (response[1] != DownloadKey.STATUS_OK) {
			if (response[1] == DownloadKey.STATUS_ERROR)
				throw new KeyException((int) (response[1] & 0xFF), (int) (response[2] & 0xFF));
			else
				throw new KeyException((int) (response[1] & 0xFF), 0);
		}
	}
	
	/**
	 * Decodes four bytes big-endian. For example, bytes 00 00 01 02 at the offset give 258.
	 */
	private int readInt(byte[] data, int offset) {
		int result = 0;
		result |= ((0xFF & (int) data[offset + 3]) >>  0);
		result |= ((0xFF & (int) data[offset + 2]) <<  8);
		result |= ((0xFF & (int) data[offset + 1]) << 16);
		result |= ((0xFF & (int) data[offset + 0]) << 24);
		return result;
	}
	
	/**
	 * Encodes four bytes big-endian, so 0x12345678 becomes 12 34 56 78. The top byte is recovered
	 * by the signed shift, and the cast keeps only its low 8 bits.
	 */
	private void writeInt(byte[] data, int offset, int value) {
		data[offset + 3] = (byte) ((value & 0xFF) >>  0);
		data[offset + 2] = (byte) ((value & 0xFF00) >>  8);
		data[offset + 1] = (byte) ((value & 0xFF0000) >> 16);
		data[offset + 0] = (byte) ((value & ~0xFFFFFF) >> 24);
	}
	
	/**
	 * Only the low 32 bits of the long are written, big-endian. For example, 0x100000005L is
	 * written as 00 00 00 05.
	 */
	private void writeLong(byte[] data, int offset, long value) {
		data[offset + 3] = (byte) (int) ((value & 0xFFL) >>  0);
		data[offset + 2] = (byte) (int) ((value & 0xFF00L) >>  8);
		data[offset + 1] = (byte) (int) ((value & 0xFF0000L) >> 16);
		data[offset + 0] = (byte) (int) ((value & 0xFF000000L) >> 24);
	}
	
	/**
	 * Returns the cached value without contacting the device, so it is -1 until a serial has been
	 * read.
	 */
	public int getSerialNumber() {
		return this.serialNumber;
	}
	
	public void open2() throws SystemException
	 {
		// The session is dropped before reopening, because a new handle needs a new key exchange.
		this.invalidateSession();
		 try {
			Pointer pFileName = (Pointer) Argument.create ("short*",deviceName);
			 deviceHandle = HidInterface.CreateFile(pFileName);
		} catch (xFunctionException e) {
			// Native call failures are wrapped with code 1 and the original message text.
			throw new SystemException(1, "xFunctionException: " + e.getMessage());
		}
	}
	
	public void close() throws SystemException
	{
		// After this the handle is -1, and every command fails with ERR_NOT_OPENED until open2
		// succeeds.
		HidInterface.CloseHandle(this.deviceHandle );
		deviceHandle=-1;
		
		this.sessionEstablished = false;
		
	}
	
	/**
	 * Uses command 0x03 with the 16 key bytes at offsets 3 to 18, sent unencrypted because no
	 * cipher exists yet. It returns reply bytes 4 to 19. pcKey must hold at least 16 bytes.
	 * Calling it directly does not install a cipher.
	 */
	public byte[] authenticate(byte[] pcKey) throws SystemException, KeyException {
		
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] 	= (byte) 0x00;
		bufferSend[1] 	= (byte) 0x03;
		
		System.arraycopy(pcKey, 0, bufferSend, 3, 16);
		
		this.exchangePlain(bufferSend, bufferReceive);
		this.checkStatus(bufferReceive);
		byte[] sessionKey = new byte[16];
		System.arraycopy(bufferReceive, 4, sessionKey, 0, 16);
		return sessionKey;
	}
	
	/**
	 * The payload is laid out as follows: security mode at byte 3, password hash at bytes 4 to 19,
	 * and serial hash at bytes 20 to 35. It returns reply byte 4 as 0 to 255.
	 */
	public int login(int securityMode, String password, int serialNumber) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) 0x01;
		// Only the low 8 bits of securityMode are sent.
		bufferSend[3] = (byte) securityMode;
		System.arraycopy(this.passwordHash(password), 0, bufferSend, 4, 16);
		// The serial argument is only range-checked here. The hash comes from the cached serial
		// number, so readSerialNumber must have run first.
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 20, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		return (int) (bufferReceive[4] & 0xFF);
	}
	
	
	
	
	/**
	 * Uses command 0x02 with no payload, always encrypted, and returns reply byte 4 unsigned.
	 */
	public int getSecurityMode() throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) 0x02;
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		return (int) (bufferReceive[4] & 0xFF);
	}
	
	
	
	/**
	 * The serial hash goes in bytes 3 to 18 and the first 16 bytes of license in bytes 19 to 34. A
	 * shorter license array makes arraycopy throw before anything is sent.
	 */
	public void changeSerial(int serialNumber, byte[] license) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_16;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		System.arraycopy(license, 0, bufferSend, 19, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * The crypted flag chooses the transport. The module id is truncated to one byte at index 3,
	 * and the mask is written big-endian at bytes 4 to 7.
	 */
	public int readModuleValue(int modulID, int submodulMask, boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_17;
		bufferSend[3] = (byte) modulID;
		this.writeInt(bufferSend, 4, submodulMask);
		
		if( crypted ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		// Reply bytes 4 to 7 are assembled big-endian, in the same way as readInt.
		int response = 0;
		response |= ( 0x000000FF & (int) bufferReceive[4] ) << 24;
		response |= ( 0x000000FF & (int) bufferReceive[5] ) << 16;
		response |= ( 0x000000FF & (int) bufferReceive[6] ) << 8;
		response |= ( 0x000000FF & (int) bufferReceive[7] );
		return response;
	}
	
	
	
	
	public void setModuleValue(int serialNumber, int modulID) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_18;
		// The serial hash is in bytes 3 to 18, followed by the module id byte at 19.
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		bufferSend[19] = (byte) modulID;
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * Sends only the MD5 of the new password, at bytes 3 to 18.
	 */
	public void setPassword(String password) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_32;
		System.arraycopy(this.passwordHash(password), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * Uses CMD_33 with an empty payload. The local session flag is left set, so later encrypted
	 * calls keep using the same cipher.
	 */
	public void logout() throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_33;
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	public void setAdminPassword(String password) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_34;
		System.arraycopy(this.passwordHash(password), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * The new password hash goes first (bytes 3 to 18) and the old one second (bytes 19 to 34).
	 * Swapping the arguments would swap the roles.
	 */
	public void changePassword(String oldPassword, String newPassword) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_35;
		System.arraycopy(this.passwordHash(newPassword), 0, bufferSend, 3, 16);
		System.arraycopy(this.passwordHash(oldPassword), 0, bufferSend, 19, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	public void clearPassword(String password) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_36;
		System.arraycopy(this.passwordHash(password), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * The only payload is the 16-byte serial hash at bytes 3 to 18.
	 */
	public void lockSerial(int serialNumber) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_37;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	/**
	 * The counter goes after the serial hash at bytes 19 to 22. As writeLong shows, values above
	 * 32 bits lose their upper half. The method returns reply bytes 4 to 7 read big-endian.
	 */
	public int programCounter(int serialNumber, long counter) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_48;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		this.writeLong(bufferSend, 19, counter);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		return (int) this.readInt(bufferReceive, 4);
	}
	
	
	
	/**
	 * Returns reply bytes 4 to 7 as a signed int, so values of 0x80000000 and above come back
	 * negative.
	 */
	public int readCounter(boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_49;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		return (int) this.readInt(bufferReceive, 4);
	}
	
	
	
	public int changeSerialNumber(int oldSerialNumber, int newSerialNumber) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_50;
		
		// The range is checked before anything is sent, so an out-of-range value never reaches the
		// device.
		if (newSerialNumber < 0 || newSerialNumber > 9999999)
			throw new SystemException(DownloadKey.CMD_32, "illegal serial number");
		
		// Authorisation uses the hash of the cached serial number.
		System.arraycopy(this.serialHash(this.serialNumber), 0, bufferSend, 3, 16);
		
		String serialTmp = Integer.toString(newSerialNumber);
		String template = "0000000";
		// The new serial is sent as seven ASCII digits at bytes 19 to 25. For example, 42 becomes
		// "0000042".
		String serial = template.substring(0, 7 - serialTmp.length()).concat(serialTmp);
		for (int i = 0; i < 7; i++)
			bufferSend[i + 19] = (byte) serial.charAt(i);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		
		// Each reply byte is cast straight to a char, so seven ASCII digit bytes yield a string
		// such as "0000042". parseInt reads that as 42.
		char[] serialChar = { 	(char) (bufferReceive[4]), (char) (bufferReceive[5]), (char) (bufferReceive[6]),
								(char) (bufferReceive[7]), (char) (bufferReceive[8]), (char) (bufferReceive[9]), 
								(char) (bufferReceive[10]) };
		String serialString = new String(serialChar);
		try {
			// On success the cached serial is replaced, so later serialHash calls use the device's
			// reported value.
			serialNumber = Integer.parseInt(serialString);
		} catch (NumberFormatException e) {
			throw new SystemException(DownloadKey.CMD_32, "illegal serial number");
		}
		return serialNumber;
	}
	
	/**
	 * Loads the cached serial that serialHash depends on. It parses seven ASCII digits from reply
	 * bytes 4 to 10 and throws with the offending text if they are not numeric.
	 */
	public int readSerialNumber(boolean crypted) throws SystemException, KeyException
	{
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_51;

		
		if( crypted  )
		{
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		else
		{
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}

		char[] serialChar = {(char)(bufferReceive[4]), (char)(bufferReceive[5]), (char)(bufferReceive[6]),
								(char)(bufferReceive[7]), (char)(bufferReceive[8]), (char)(bufferReceive[9]), 
								(char)(bufferReceive[10]) };
		String serialString = new String( serialChar );
		try
		{
			serialNumber = Integer.parseInt( serialString );
		}
		catch ( NumberFormatException e )
		{
			throw new SystemException( DownloadKey.CMD_32, "illegal serial number: " + serialString );
		}
		return serialNumber;
	}
	
	
	
	/**
	 * Copies a fixed 24 bytes from reply offset 4, which requires an input report of at least 28
	 * bytes.
	 */
	public byte[] readFeatureData(boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_52;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		byte[] result = new byte[24];
		System.arraycopy(bufferReceive, 4, result, 0, 24);
		return result;
	}
	
	
	/**
	 * Returns reply byte 4 as a signed byte. Callers wanting 0 to 255 must mask it with 0xFF.
	 */
	public byte readProductType(boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_53;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		return bufferReceive[4];
	}
	
	
	
	/**
	 * The product type byte follows the serial hash at index 19. Reply byte 4 is returned
	 * unsigned.
	 */
	public int setProductType(int serialNumber, byte productType) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_54;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		bufferSend[19] = productType;
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		return (int) (bufferReceive[4] & 0xFF);
	}
	
	
	
	/**
	 * Uses CMD_55 with no payload, always encrypted, and returns reply byte 4 as 0 to 255.
	 */
	public int getLicenseStatus() throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_55;
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		return (int) (bufferReceive[4] & 0xFF);
	}
	
	
	
	public void enableSerial(int serialNumber) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_64;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * The log level is truncated to one byte at index 19, after the serial hash.
	 */
	public int setLogLevel(int serialNumber, int logLevel) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_65;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		bufferSend[19] = (byte) logLevel;
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		return (int) (bufferReceive[4] & 0xFF);
	}
	
	
	
	/**
	 * Reply byte 4 is returned as an unsigned value.
	 */
	public int readLogLevel(boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_66;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		return (int) (bufferReceive[4] & 0xFF);
	}
	
	
	
	/**
	 * The only payload is the serial hash at bytes 3 to 18.
	 */
	public void resetLicense(int serialNumber) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_67;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	public void clearLicenses(int serialNumber) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_68;
		System.arraycopy(this.serialHash(serialNumber), 0, bufferSend, 3, 16);
		
		this.exchangeEncrypted(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
	}
	
	
	
	/**
	 * Returns reply bytes 4 and 5 exactly as received, in that order.
	 */
	public byte[] readVersion(boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_69;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
		byte[] result = new byte[2];
		result[0] = bufferReceive[4];
		result[1] = bufferReceive[5];
		return result;
	}
	
	
	
	/**
	 * cycles is truncated to its low 8 bits at byte 3. For example, 300 is sent as 44.
	 */
	public void setCycles(int cycles, boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_80;
		bufferSend[3] = (byte) cycles;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
	}
	
	
	
	/**
	 * The same single-byte truncation applies here: values above 255 wrap.
	 */
	public void setCycleLimit(int cycles, boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_81;
		bufferSend[3] = (byte) cycles;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
	}
	
	
	
	/**
	 * Uses CMD_70 with an empty payload.
	 */
	public void resetCycles(boolean crypted) throws SystemException, KeyException {
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		bufferSend[0] = (byte) 0x00;
		bufferSend[1] = (byte) DownloadKey.CMD_70;
		
		if( crypted  ) {
			this.exchangeEncrypted(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}else {
			this.exchangePlain(bufferSend, bufferReceive);
			this.checkStatus(bufferReceive);
		}
	}
	

	/**
	 * commandData is copied from byte 0 on, so it supplies the header as well as the payload. It
	 * must not be longer than the output report, or the copy throws.
	 */
	public int sendRawCommand(byte[] commandData, boolean crypted) throws SystemException, KeyException
	{
		byte[] bufferSend = new byte[capabilities.OutputReportByteLength];
		byte[] bufferReceive = new byte[capabilities.InputReportByteLength];
		
		
		for (int i=0;i<commandData.length;i++) {
			bufferSend[i]=commandData[i];
		}
		// Byte 2 is always cleared here. The encrypted path then overwrites it with 0x80, so
		// callers cannot choose it.
		bufferSend[2] = (byte) 0x00;
		
		if( crypted  )
			this.exchangeEncrypted(bufferSend, bufferReceive);
		else
			this.exchangePlain(bufferSend, bufferReceive);
		
		this.checkStatus(bufferReceive);
		// Every raw reply goes through checkStatus, and only byte 4 is returned, as 0 to 255.
		return (int) (bufferReceive[4] & 0xFF);
	}
}
