/*
 * Persists game data in three MIDP record stores: a single int score in record 1 of the store
 * named by storeName, fixed-layout records in the "save" store, and key/value settings in the
 * "Settings" store. saveRecords writes fixed records as a run of ints followed by UTF strings, and
 * loadRecords reads them back with the caller's array lengths, so reader and writer must agree on
 * the layout. In "save", record 1 holds the sound flag and record 2 holds the five high scores
 * plus their count. Both records also carry the shared playerNames array, which each load
 * overwrites. Each setting is one record holding the key and its value as two UTF strings.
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

/**
 * 游戏存档数据管理类
 * 用于管理游戏存档，包括分数存储和游戏设置
 * 使用 RecordStore 进行持久化存储
 */
public final class SaveData {
    int version = 0;
    
    int mode = 0;
    
    /** RecordStore 名称 */
    String storeName = "PayRecord";
    
    int count;
    
    int playTime;
    
    /** 随记录一起保存的字符串数组 */
    public String[] playerNames = new String[2];
    
    int sound;
    
    int difficulty;
    
    int best = 0;
    
    int score;
    
    int level;
    
    int[] topScores = new int[5];
    
    int index;
    
    /** 最高分数记录数量 */
    int scoreCount = 0;
    
    /** 最高分数列表，从高到低排列 */
    public int[] highScores = new int[5];

    /**
     * 构造函数
     * 初始化字符串数组和最高分数数组，并从 RecordStore 加载已保存的最高分数
     */
    public SaveData() {
        // Both names start as "" so that, when no saved record exists and loadHighScores leaves
        // them untouched, later saves still have non-null strings to write.
        playerNames[0] = "";
        playerNames[1] = "";
        loadHighScores();
    }

    /**
     * 从 RecordStore 加载分数值
     * @return 分数值，如果不存在则返回 -1
     */
    public int loadScore() {
        // Stays -1 when the store is empty or a caught exception occurs before the int is read.
        int score = -1;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream din = new DataInputStream(in);
                score = din.readInt();
                din.close();
                in.close();
            }
            if (store != null) store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return score;
    }

    /**
     * 检查音乐是否开启
     * @return true表示音乐开，false表示音乐关
     */
    public boolean isSoundEnabled() {
        // Record 1 of the "save" store holds two ints followed by two strings, and the strings
        // overwrite playerNames. If the record is absent both ints stay 0, so the music counts as
        // on.
        int[] values = new int[2];
        // 这里的 1 是记录编号
        loadRecords(1, values, playerNames);

        // 只要其中一个不是 11，就视为音乐开
        if (values[0] == 11 && values[1] == 11) {
            return false;
        }else return true;
    }

    /**
     * 保存分数值到 RecordStore
     * @param score 要保存的分数值
     */
    public void saveScore(int score) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeInt(score);
            dout.flush();
            byte[] data = bout.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Record 1 is overwritten once any record exists and only the first save adds it, so
            // repeated saves keep reusing record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else store.addRecord(data, 0, data.length);
            bout.close();
            dout.close();
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置音乐开关
     * @param enabled 音乐是否开启
     */
    public void setSoundEnabled(boolean enabled) {
        int[] values = new int[2];
        if (!enabled) { // 当 enabled=false 时，把值改成 11,11
            values[0] = 11;
            values[1] = 11;
        }
        // The current playerNames follow the two ints in record 1, the layout isSoundEnabled reads
        // back.
        saveRecords(1, values, playerNames);
    }

    /**
     * 追加设置到 RecordStore
     * @param key 设置键名
     * @param value 设置值
     * @param store RecordStore 对象
     * @param recordId 记录 ID
     */
    private static void appendSetting(String key, String value, RecordStore store, int recordId) {
        try {
            // An empty record is added first so the id passed in exists before writeSetting
            // overwrites it with the encoded key and value.
            store.addRecord(null, 0, 0);
            try {
                writeSetting(key, value, store, recordId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取默认名称
     * @param name 原始名称
     * @return 默认名称（空字符串）
     */
    String defaultName(String name) {
        // Returns "" whatever name is given.
        return "";
    }

    /**
     * 插入分数到最高分数列表
     * @param newScore 新分数
     */
    void insertScore(int newScore) {
        // Five scores plus the count in the last slot, the layout loadHighScores expects for
        // record 2.
        int[] values = new int[highScores.length + 1];
        // The limits 5 and 4 assume highScores has five entries. The first slot holding a strictly
        // lower score takes newScore; a score not above any entry changes nothing and saves
        // nothing. Example: {50,40,30,0,0} with 35 skips slots 0 and 1, then gives
        // {50,40,35,30,0}.
        for (int i = 0; i < 5; i++) {
            if (newScore <= highScores[i]) {
                continue;
            }
            // Shifting from the bottom up drops the old last entry and moves each earlier one
            // before it is overwritten.
            for (int j = 4; j > i; j--) {
                highScores[j] = highScores[j - 1];
            }
            highScores[i] = newScore;
            for (int j = 0; j < highScores.length; j++) {
                values[j] = highScores[j];
            }
            scoreCount++;
            if (scoreCount > 5) {
                scoreCount = 5;
            }
            values[values.length - 1] = scoreCount;
            // Saved only when the list changed; the break stops newScore from also filling a lower
            // slot.
            saveRecords(2, values, playerNames);
            break;
        }
    }

    /**
     * 从 RecordStore 加载记录
     * @param recordId 记录 ID
     * @param values 整数值数组，用于接收加载的数值
     * @param strings 字符串数组，用于接收加载的字符串
     */
    public static void loadRecords(int recordId, int[] values, String[] strings) {
        DataInputStream dataInput;
        try {
            byte[] data = loadRecord(recordId);
            // With no record both arrays keep what the caller passed, so callers rely on their
            // defaults.
            if (data == null) {
                return;
            }
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
            // Exactly values.length ints and then strings.length strings are read, so the caller's
            // array sizes define the layout; on a short record the exception is caught and the
            // arrays keep whatever was read before it.
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = dataInput.readInt();
                }
            }
            if (strings != null) {
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = dataInput.readUTF();
                }
            }
            dataInput.close();
        } catch (Exception e) {
            System.out.println("load rms error");
        }
    }

    /**
     * 从 RecordStore 加载指定记录
     * @param recordId 记录 ID
     * @return 记录数据字节数组，如果不存在则返回 null
     */
    public static byte[] loadRecord(int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("save", true);
            // Record n counts as present only when the store holds more than n records, matching
            // the padding in writeRecord; with two records, loadRecord(1) returns record 1 and
            // loadRecord(2) returns null.
            if (store.getNumRecords() <= recordId) {
                store.closeRecordStore();
                return null;
            }
            byte[] record = store.getRecord(recordId);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            // A failure closes the store if it was opened and reports the record as missing.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            return null;
        }
    }

    /**
     * 获取设置值（布尔类型）
     * @param key 设置键名
     * @return 设置值，如果不存在则返回 false
     */
    public static boolean getBoolean(String key) {
        String value = findSetting(key);
        // Only the exact text "true" gives true; a missing key or any other value gives false.
        if (value.equals("")) {
            return false;
        }
        if (value.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * 获取设置值（整数类型）
     * @param key 设置键名
     * @return 设置值，如果不存在则返回 0
     */
    public static int getInt(String key) {
        String value = findSetting(key);
        if (value.equals("")) {
            return 0;
        }
        // A stored value that is not decimal int text makes parseInt throw NumberFormatException,
        // which is not caught here.
        return Integer.parseInt(value);
    }

    /**
     * 查找设置值
     * @param key 设置键名
     * @return 设置值，如果不存在则返回空字符串
     */
    public static String findSetting(String key) {
        RecordStore store = null;
        String foundValue = "";
        try {
            store = RecordStore.openRecordStore("Settings", true);
            int recordCount = store.getNumRecords();
            // Ids are scanned from 1 upward and the first record whose key matches wins; records
            // whose data is null are skipped.
            for (int i = 1; i <= recordCount; i++) {
                byte[] data = store.getRecord(i);
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    if (in.readUTF().equals(key)) {
                        foundValue = in.readUTF();
                        break;
                    }
                    in = null;
                }
            }
            store.closeRecordStore();
            return foundValue;
        } catch (Exception e) {
            e.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
        return foundValue;
    }

    /**
     * 从 RecordStore 加载最高分数列表及记录数量
     */
    public void loadHighScores() {
        // 最后一个元素保存记录数量
        int[] values = new int[highScores.length + 1];
        // values starts zeroed, so without a saved record all five scores and scoreCount become 0;
        // this also overwrites playerNames with the names stored in record 2.
        loadRecords(2, values, playerNames);
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = values[i];
        }
        scoreCount = values[values.length - 1];
    }

    /**
     * 保存记录到 RecordStore
     * @param recordId 记录 ID
     * @param values 整数值数组
     * @param strings 字符串数组
     */
    public static void saveRecords(int recordId, int[] values, String[] strings) {
        DataOutputStream dataOut;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(out);
            try {
                // Errors in either loop are ignored and the bytes written so far are still stored;
                // a null entry in strings makes writeUTF throw, so only the strings before it are
                // kept.
                if (values != null) {
                    for (int i = 0; i < values.length; i++) {
                        dataOut.writeInt(values[i]);
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (strings != null) {
                    for (int i = 0; i < strings.length; i++) {
                        dataOut.writeUTF(strings[i]);
                    }
                }
            } catch (Exception e) {
            }
            writeRecord(recordId, out.toByteArray());
            dataOut.close();
            out.close();
        } catch (Exception e) {
            System.out.println("save error " + e.getMessage());
        }
    }

    /**
     * 写入记录到 RecordStore
     * @param recordId 记录 ID
     * @param data 要写入的数据字节数组
     */
    public static void writeRecord(int recordId, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("save", true);
            int currentRecordCount = store.getNumRecords();
            // Empty records are added until the store holds more than recordId records, so
            // setRecord finds the id and loadRecord accepts it; an empty store with recordId 2
            // gets records 1 to 3, then record 2 is filled.
            if (currentRecordCount <= recordId) {
                for (int i = currentRecordCount; i <= recordId; i++) {
                    store.addRecord(null, 0, 0);
                }
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 保存布尔类型的设置值
     * @param key 设置键名
     * @param value 设置值
     */
    public static void putBoolean(String key, boolean value) {
        if (value) {
            // Stored as the text "true" or "false", which getBoolean compares against.
            putString(key, "true");
        } else {
            putString(key, "false");
        }
    }

    /**
     * 保存整数类型的设置值
     * @param key 设置键名
     * @param value 设置值
     */
    public static void putInt(String key, int value) {
        // The int is stored as decimal text, which getInt parses back.
        putString(key, "" + value);
    }

    /**
     * 保存字符串类型的设置值
     * @param key 设置键名
     * @param value 设置值
     */
    public static void putString(String key, String value) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Settings", true);
            int recordCount = store.getNumRecords();
            boolean isFound = false;
            // Same scan as findSetting: the first record with the key is rewritten in place.
            for (int i = 1; i <= recordCount; i++) {
                byte[] data = store.getRecord(i);
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    if (in.readUTF().equals(key)) {
                        writeSetting(key, value, store, i);
                        isFound = true;
                        break;
                    }
                    in = null;
                }
            }
            if (!isFound) {
                // A new record is appended only when no key matched, and recordCount + 1 is passed
                // as its id.
                appendSetting(key, value, store, recordCount + 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 写入设置到 RecordStore
     * @param key 设置键名
     * @param value 设置值
     * @param store RecordStore 对象
     * @param recordId 记录 ID
     * @throws InvalidRecordIDException 如果记录 ID 无效
     * @throws RecordStoreNotOpenException 如果 RecordStore 未打开
     * @throws RecordStoreException 如果发生 RecordStore 异常
     * @throws IOException 如果发生 IO 异常
     */
    private static void writeSetting(String key, String value, RecordStore store, int recordId) throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        // The key goes first; findSetting and putString read the first UTF string as the key.
        dataOut.writeUTF(key);
        dataOut.writeUTF(value);
        byte[] data = out.toByteArray();
        store.setRecord(recordId, data, 0, data.length);
        dataOut.close();
        out.close();
        dataOut = null;
        out = null;
    }
}
