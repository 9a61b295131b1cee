/*
 * Persists game data in three MIDP record stores. "PayRecord" holds one int in record 1. "save"
 * holds indexed records of ints followed by UTF strings. "Settings" holds key/value pairs. The
 * constructor loads the top five scores from "save" record 2, insertScore keeps them in descending
 * order and writes them back, and record 1 of the same store holds the launch marker. Storage
 * errors are caught and printed rather than thrown, so callers see defaults such as -1, empty
 * strings or zeros.
 */
package miner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore 
{

	
	int[] scoreDates;
	/**
	 * Top five scores in descending order, with index 0 the highest; insertScore shifts them in
	 * place.
	 */
	public int[] scores;
	/**
	 * Two strings written after the ints of every "save" record this class writes. They are
	 * overwritten by the strings of any record loaded, including record 1.
	 */
	public String[] labels;
	String storeName = "PayRecord";
	int spareValue = 0;
	int note0 = 0;
	int note1 = 0;
	/**
	 * Number of filled score slots, capped at 5 and stored as the sixth int of record 2.
	 */
	int scoreCount = 0;
	int spareFlag = 0;
	int note2 = 0;
	int note3 = 0;
	int spareCount = 0;
	int spareStat = 0;
	int spareIndex = 0;
	int spareSlot = 0;

	/**
	 * The arrays must exist before loadScores runs, because it sizes its buffer from
	 * scores.length.
	 */
	public ScoreStore() 
	{
		labels = new String[2];
		labels[0] = "";
		labels[1] = "";
		scoreDates = new int[5];
		scores = new int[5];
		loadScores();
	}
	
	/**
	 * Reads the single int in record 1 of "PayRecord". It returns -1 when the store is empty or
	 * when a storage or stream error is caught.
	 */
	public int readScore() 
	{
		byte[] data = null;
		RecordStore store = null;
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		int score = -1;
		try 
		{
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) 
			{
				data = store.getRecord(1);
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				score = dis.readInt();
				dis.close();
				bais.close();
			} 
			if(store != null) 
			{
				store.closeRecordStore();
			}
		} 
		catch (RecordStoreNotOpenException e) 
		{
			e.printStackTrace();
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return score;
	}
	
	/**
	 * Stores score as four bytes in record 1, replacing it when the store already has a record and
	 * adding the first record otherwise.
	 */
	public void writeScore(int score) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try 
		{
			dos.writeInt(score);
			dos.flush();
			byte[] data = baos.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);

			if (store.getNumRecords() > 0) 
			{
				store.setRecord(1, data, 0, data.length);
			} 
			else 
			{
				store.addRecord(data, 0, data.length);
			}
			
			baos.close();
			dos.close();
			store.closeRecordStore();
		} 
		catch (RecordStoreNotOpenException e) 
		{
			e.printStackTrace();
		} 
		catch (InvalidRecordIDException e) 
		{
			e.printStackTrace();
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Two ints that both equal 11 in "save" record 1 mean a previous launch. A missing record
	 * leaves zeros and so reports a first launch. The call also refills labels from that record.
	 */
	public boolean isFirstLaunch() 
	{
		int[] dat = new int[2];
		loadRecordData(1, dat, labels);

		if(dat[0] == 11 && dat[1] == 11) 
		{
			return false;
		}

		return true;
	}
	

	/**
	 * Passing false writes 11, 11 so that isFirstLaunch later returns false; passing true writes
	 * zeros, so it reports a first launch again.
	 */
	public void setLaunchFlag(boolean launched) 
	{
		int[] dat = new int[2];
		if(!launched) 
		{
			dat[0] = 11;
			dat[1] = 11;
		}
		saveRecordData(1, dat, labels);
	}
	
	/**
	 * Adds an empty record to reserve a slot, then writes the pair under pRecordID, so the caller
	 * must pass the id that the new record receives.
	 */
	private static void insertSetting(String pName, String pValue, RecordStore pStore, int pRecordID) 
	{
		try 
		{
			pStore.addRecord(null, 0, 0);
			try 
			{
				writeSettingRecord(pName, pValue, pStore, pRecordID);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		catch (RecordStoreNotOpenException e) 
		{
			e.printStackTrace();
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		}
	}
	
	String getDefaultString(String pKey) 
	{
		return "";
	}
	
	/**
	 * Finds the first slot holding a lower score, inserts there, shifts the rest down and drops
	 * the last. For example, scores {50,40,30,0,0} with 35 become {50,40,35,30,0}. A score equal
	 * to or below all five changes and saves nothing. The saved record holds the five scores, then
	 * scoreCount, then labels.
	 */
	void insertScore(int score) 
	{
		// One extra slot carries scoreCount after the five scores.
		int[] values = new int[scores.length+1];
		for(int c = 0; c < 5; c++) {
			if(score > scores[c]) {
				for(int i = 4; i > c; i--) {
					scores[i] = scores[i-1];
				}
				scores[c] = score;
				for(int i = 0; i < scores.length; i++) {
					values[i] = scores[i];
				}
				scoreCount++;
				if(scoreCount > 5) {
					scoreCount = 5;
				}
				values[values.length-1] = scoreCount;
				saveRecordData(2, values, labels);
				break;
			}
		}
	}
	
	/**
	 * Fills pIntData and then pStringData in the order saveRecordData wrote them. A missing record
	 * leaves both arrays unchanged, and a read error stops partway, keeping the values already
	 * read.
	 */
	public static void loadRecordData(int pRec, int[] pIntData, String[] pStringData) 
	{
		try 
		{
			byte[] data = readSaveRecord(pRec);
			if (data == null) {
				return;
			}
			DataInputStream inp = new DataInputStream(new ByteArrayInputStream(data));
			
			if (pIntData != null) {
				for (int i = 0; i < pIntData.length; i++) {
					pIntData[i] = inp.readInt();
				}
			}

			if (pStringData != null) {
				for (int i = 0; i < pStringData.length; i++) {
					pStringData[i] = inp.readUTF();
				}
			}
			inp.close();
		} 
		catch (Exception e) 
		{
			System.out.println("load rms error");
		}
	}
	
	/**
	 * Record pIdx is returned only when the store holds more than pIdx records, which matches
	 * writeSaveRecord padding the store to pIdx + 1 records. Otherwise, or on error, the result is
	 * null.
	 */
	public static byte[] readSaveRecord(int pIdx) {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore("save", true);
			if (r.getNumRecords() > pIdx) {
				byte[] data = r.getRecord(pIdx);
				r.closeRecordStore();
				return data;
			} else {
				r.closeRecordStore();
				return null;
			}
		} catch (Exception e) {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (Exception e2) {
				}
			}
			return null;
		}
	}
	
	/**
	 * Only the exact string "true" yields true; a missing key or any other value gives false.
	 */
	public static boolean getBoolSetting(String pKey) {
		String s = getSetting(pKey);
		if (s.equals("")) {
			return false;
		} else if (s.equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * A missing key gives 0. A stored value that is not a decimal int makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int getIntSetting(String pKey) {
		String s = getSetting(pKey);
		if (s.equals("")) {
			return 0;
		}
		return Integer.parseInt(s);
	}
	
	/**
	 * Scans "Settings" records from id 1 upward, each holding a UTF key then a UTF value, and
	 * returns the value of the first matching key. It returns "" when the key is absent or on
	 * error.
	 */
	public static String getSetting(String pKey) {
		RecordStore r = null;
		String s = "";
		try {
			r = RecordStore.openRecordStore("Settings", true);
			int count = r.getNumRecords();
			for (int i = 1; i <= count; i++) {
				byte data[] = r.getRecord(i);
				if (data != null) {
					DataInputStream inp = new DataInputStream(new ByteArrayInputStream(data));
					String k = inp.readUTF();
					if (k.equals(pKey)) {
						s = inp.readUTF();
						break;
					} else {
						inp = null;
					}
				}
			}
			r.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}
		return s;
	}
	
	/**
	 * The buffer holds five scores plus the count. With no record 2 it stays all zero, so scores
	 * and scoreCount reset to 0.
	 */
	public void loadScores() 
	{
		int[] t = new int[scores.length+1];
		loadRecordData(2, t, labels);
		for (int i = 0; i < scores.length; i++) {
			scores[i] = t[i];
		}
		scoreCount = t[t.length-1];
	}
	
	/**
	 * Writes every int as four bytes, followed by every string as UTF, which is the layout
	 * loadRecordData expects. Errors inside either loop are swallowed, and whatever was written is
	 * still saved.
	 */
	public static void saveRecordData(int pRec, int[] pIntData, String[] pStringData) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			
			try {
				if (pIntData != null) {
					for (int i = 0; i < pIntData.length; i++) {
						d.writeInt(pIntData[i]);
					}
				}
			} catch (Exception e) {}

			try {
				if (pStringData != null) {
					for (int i = 0; i < pStringData.length; i++) {
						d.writeUTF(pStringData[i]);
					}
				}
			} catch (Exception e) {}
			
			writeSaveRecord(pRec, b.toByteArray());
			d.close();
			b.close();
		} catch (Exception e) {
			System.out.println("save error " + e.getMessage());
		}
	}
	
	/**
	 * Pads the store with empty records until it holds more than pIdx records, then overwrites
	 * record pIdx. For example, 0 records and pIdx 2 means three records are added before record 2
	 * is set.
	 */
	public static void writeSaveRecord(int pIdx, byte[] pData) {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore("save", true);
			int count = r.getNumRecords();
			if (count <= pIdx) {
				for (int i = count; i <= pIdx; i++) {
					r.addRecord(null, 0, 0);
				}
			}
			r.setRecord(pIdx, pData, 0, pData.length);
			r.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}
	}
	
	public static void putBoolSetting(String pKey, boolean pValue) {
		if (pValue) {
			putSetting(pKey, "true");
		} else {
			putSetting(pKey, "false");
		}
	}
	
	public static void putIntSetting(String pKey, int pValue) {
		putSetting(pKey, "" + pValue);
	}
	
	/**
	 * Overwrites the first record whose key matches; otherwise it appends a new record.
	 */
	public static void putSetting(String pKey, String pValue) {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore("Settings", true);
			int count = r.getNumRecords();
			boolean isOverwritten = false;
			for (int i = 1; i <= count; i++) {
				byte data[] = r.getRecord(i);
				if (data != null) {
					DataInputStream inp = new DataInputStream(new ByteArrayInputStream(data));
					String k = inp.readUTF();
					if (k.equals(pKey)) {
						
						writeSettingRecord(pKey, pValue, r, i);
						isOverwritten = true;
						break;
					} else {
						inp = null;
					}
				}
			}
			if (!isOverwritten) {
				// count + 1 matches the id that addRecord assigns only while records run 1..count
				// without gaps.
				insertSetting(pKey, pValue, r, count + 1);
			}
			r.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}
	}
	
	/**
	 * The layout is key then value, both written with writeUTF, as getSetting reads them.
	 */
	private static void writeSettingRecord(String pKey, String pValue, RecordStore pStore, int pRecordID)
			throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException, IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeUTF(pKey);
		d.writeUTF(pValue);
		byte data[] = b.toByteArray();
		pStore.setRecord(pRecordID, data, 0, data.length);
		d.close();
		b.close();
		d = null;
		b = null;
	}
	
}
