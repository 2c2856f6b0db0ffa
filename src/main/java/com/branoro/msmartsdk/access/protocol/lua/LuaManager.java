/*
 * Keeps one LuaState per device type in a process-wide singleton and uses it to turn JSON strings
 * into device bytes and back. createLuaState loads a state lazily: it picks the highest-versioned
 * matching .lua file in the app files directory, reads it, decrypts it with the app key, runs it,
 * and caches the state. encodeJsonToByte and decodeByteToJson then call the script's global
 * jsonToData and dataToJson functions while holding a lock on that state. Script files are named
 * T_0000_<TYPE>_<version>.lua, and the version parsing, latest-file choice and old-file deletion
 * all depend on that layout.
 */
package com.branoro.msmartsdk.access.protocol.lua;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used for:
 * 管理全局的LuaState，对外提供Byte -> 数据和 数据 -> Byte的转换
 */
public class LuaManager {
    private static final String TAG = "LuaManager";

    private static final String JSON_TO_DATA = "jsonToData";
    private static final String DATA_TO_JSON = "dataToJson";

    private static final String LUA_EXTENSION = ".lua";
    private static final String LUA_FILE_NAME_SEPARATER = "_";

    private static LuaManager instance;
    /**
     * Keyed by device type exactly as passed, while file lookup upper-cases it, so "ac" and "AC"
     * get separate cached states built from the same file.
     */
    private ConcurrentHashMap<String, LuaState> map;

    private LuaManager() {
        map = new ConcurrentHashMap<String, LuaState>();
    }

    public static synchronized LuaManager getInstance() {
        if (instance == null) {
            instance = new LuaManager();
        }
        return instance;
    }

    /**
     * 生成一个LuaState对象
     */
    public synchronized LuaState createLuaState(String deviceType) {
        LuaState luaState = null;
        // Being synchronized stops two threads from loading the same type twice; when no file is
        // found nothing is cached, so a later call tries again.
        if (!map.containsKey(deviceType)) {
            //加载解密的lua script
            String encrytLua = getEncryptLuaScript(deviceType);
            if (encrytLua != null) {
                luaState = new LuaState();
                luaState.openlibs();
                // The key comes from SDKContext, which must be set up before any state is created.
                String script = EncodeAndDecodeUtils.getInstance().daesWithKey(encrytLua, SDKContext.getInstance().getAppKey());
                boolean success = luaState.doString(script);
                if (!success) {
                    luaState.dumpStack(); //If Error, dump the stack
                } else {
                    LogUtils.d(TAG, "Create LuaState Success, DeviceType :" + deviceType);
                }
                // The state is cached even when its script failed to run, so calls keep reusing it
                // until deleteLuaState drops it.
                map.put(deviceType, luaState);
            }

        } else {
            luaState = map.get(deviceType);
        }
        return luaState;
    }

    /**
     * Delete LuaState
     *
     * @param deviceType：device type
     */
    public synchronized void deleteLuaState(String deviceType) {
        // After removal, the next createLuaState for this type reloads from disk and so picks up a
        // newer script file.
        if (map.containsKey(deviceType)) {
            map.remove(deviceType);
        }
    }

    /**
     * LUA、JAVA数据结构转换
     * encode : json -》Byte
     * decode : Byte -》json
     */
    public byte[] encodeJsonToByte(String deviceType, String jsonStr) {
        LogUtils.d(TAG, "The encodeJsonToByte request json:" + jsonStr);
        // Returns null when no script file exists for the type.
        LuaState luaState = createLuaState(deviceType);
        byte[] dataByte = null;
        if (luaState == null) {
            return dataByte;
        }
        long startTime = System.currentTimeMillis();
        String res;
        // The Lua stack is shared by all callers of this state, so the push function, push
        // argument, call with 1 argument and 1 result, then pop sequence runs under its lock and
        // leaves the stack depth unchanged.
        synchronized (luaState) {
            luaState.getGlobal(JSON_TO_DATA);
            luaState.pushString(jsonStr);
            boolean success = luaState.pcall(1, 1);
            if (!success) {
                luaState.dumpStack(); //If Error, dump the stack
                // Pops the error value pcall left, so the stack returns to its prior depth even on
                // failure.
                luaState.pop(1);
                return dataByte;
            }
            res = luaState.tostring(-1);
            luaState.pop(1);
        }
        long endTime = System.currentTimeMillis();
        LogUtils.d(TAG, "The process time:" + (endTime - startTime));
        LogUtils.d(TAG, "The encodeJsonToByte response byte[]:" +
                Util.bytesToSpaceHexString(Util.hexStringToBytes(res)));
        // The script result is treated as hex text and turned into bytes; the same conversion also
        // runs once above just for the log line.
        dataByte = Util.hexStringToBytes(res);
        return dataByte;

    }

    /**
     * Decode Byte To Json
     *
     * @param deviceType:  device type
     * @param byteToJsonStr: designated byte -》json
     */
    public String decodeByteToJson(String deviceType, String byteToJsonStr) {
        LogUtils.d(TAG, "The decodeByteToJson request json:" + byteToJsonStr);
        String luaJson = null;
        LuaState luaState = createLuaState(deviceType);
        if (luaState == null) {
            return luaJson;
        }
        long startTime = System.currentTimeMillis();
        synchronized (luaState) {
            // Mirrors encodeJsonToByte: the input string is passed to dataToJson unchanged, and
            // the script's string result is returned as JSON text.
            luaState.getGlobal(DATA_TO_JSON);
            luaState.pushString(byteToJsonStr);
            boolean success = luaState.pcall(1, 1);
            if (!success) {
                luaState.dumpStack(); //If Error, dump the stack
                luaState.pop(1);
                return luaJson;
            }
            luaJson = luaState.tostring(-1);
            luaState.pop(1);
        }
        long endTime = System.currentTimeMillis();
        LogUtils.d(TAG, "The process time:" + (endTime - startTime));
        LogUtils.d(TAG, "The decodeByteToJson response json:" + luaJson);
        return luaJson;

    }

    /**
     * Delete Old Lua File
     *
     * @param deviceType:device type
     */
    public boolean deleteOldLuaFile(String deviceType) {
        boolean success = false;
        // Returns true when an older file was found and deletion was attempted; with zero or one
        // matching file it returns false.
        File file = getOldLuaFile(deviceType);
        if (file != null && file.exists()) {
            file.delete();
            success = true;
        }
        return success;
    }

    /**
     * Get new Luafile's version
     */
    public int getLuaFileVersion(String deviceType) {
        File luaFile = getLatestLuaFile(deviceType);
        int version = 0;
        if (luaFile != null) {
            String fullName = luaFile.getName();
            // The version is the last "_"-separated token before ".lua"; e.g. "T_0000_AC_3.lua"
            // gives "T_0000_AC_3", then "3", then 3. A non-numeric token leaves 0.
            int idx = fullName.indexOf(LUA_EXTENSION);
            String luaName = fullName.substring(0, idx);
            LogUtils.d(TAG, "The name is :" + luaName);
            String[] infos = luaName.split(LUA_FILE_NAME_SEPARATER);
            try {
                version = Integer.parseInt(infos[infos.length - 1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * get Latest LuaFilePath
     */
    public String getLuaFilePath(String deviceType) {
        File luaFile = getLatestLuaFile(deviceType);
        if (luaFile != null) {
            return luaFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Reads two hex characters per byte and ignores an odd trailing character; e.g. "0aFF" gives
     * {0x0A, -1}. A bad digit returns null, while null input throws here because the length is
     * read before the try.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        byte[] result = new byte[hexStr.length() / 2];
        try {
            for (int i = 0; i < hexStr.length() / 2; i++) {
                String sub = hexStr.substring(i * 2, i * 2 + 2);
                result[i] = (byte) Integer.parseInt(sub, 16);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Get Encrypt needs lua script
     */
    public String getEncryptLuaScript(String deviceType) {
        File luaFile = getLatestLuaFile(deviceType);
        StringBuilder sb = new StringBuilder();
        if (luaFile != null) {
            BufferedReader br = null;
            try {
                FileReader reader = new FileReader(luaFile);
                br = new BufferedReader(reader);
                // readLine drops line terminators, so the decryptor receives the file's lines
                // joined with no newlines.
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }
                br.close();
                return sb.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get Lua File Dir
     */
    public File getLuaFileDir() {
        return SDKContext.getInstance().getContext().getFilesDir();
    }

    public void dumpFiles() {
        File f = getLuaFileDir();
        File[] fs = f.listFiles();
        for (File file : fs) {
            LogUtils.d(TAG, "--->lua file:" + file.getAbsolutePath());
        }
    }

    /**
     * Get latestLuaFile
     */
    private File getLatestLuaFile(final String deviceType) {
        File dir = getLuaFileDir();
        File[] fs = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The match is case-insensitive: the prefix is upper-cased and compared against
                // the upper-cased name, so type "ac" matches "t_0000_ac_2.lua".
                boolean base = filename.toUpperCase().startsWith(getLuaFilePrefix(deviceType));
                return base && filename.toLowerCase().endsWith(LUA_EXTENSION);
            }
        });
        File file = null;
        if (fs == null || fs.length == 0) {
            return file;
        }
        // Keeps the highest version; on a tie the file listed first wins, and listFiles gives no
        // guaranteed order.
        if (fs.length == 1) {
            file = fs[0];
        } else {
            file = fs[0];
            for (int i = 1; i < fs.length; i++) {
                // Both versions are parsed again on every pass; a file whose version can't be
                // parsed counts as 0.
                int currVersion = getLuaFileVersionByName(fs[i].getName());
                //如果当前文件的版本号高于已记录的版本，则使用当前文件，记录版本
                if (currVersion > getLuaFileVersionByName(file.getName())) {
                    file = fs[i];
                }
            }
        }
        return file;

    }

    /**
     * 从lua文件的名称中获取版本号
     */
    private static int getLuaFileVersionByName(String fileName) {
        int version = 0;
        String fullName = fileName;
        // Takes the text between the last "_" and the first "."; e.g. "T_0000_AC_12.lua" gives
        // "12", then 12.
        int startIdx = fullName.lastIndexOf(LUA_FILE_NAME_SEPARATER) + 1;
        int endIdx = fullName.indexOf(".");
        String verStr = fullName.substring(startIdx, endIdx);
        try {
            version = Integer.parseInt(verStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Get old need to delete lua file
     *
     * @return:old need to delete File
     */
    private File getOldLuaFile(final String deviceType) {
        File dir = getLuaFileDir();
        File[] fs = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean base = filename.toUpperCase().startsWith(getLuaFilePrefix(deviceType));
                return base && filename.toLowerCase().endsWith(LUA_EXTENSION);
            }
        });
        // Only the first two listed files are compared, and the lower version is returned; on
        // equal versions fs[0] is returned.
        int length = fs.length;
        if (length <= 1) { //最少保存一份文件
            return null;
        }
        int version0 = getLuaFileVersionByName(fs[0].getName());
        int version1 = getLuaFileVersionByName(fs[1].getName());
        return version0 > version1 ? fs[1] : fs[0];
    }

    /**
     * getLuaFilePrefix
     *
     * @return : lua file prefix
     */
    private String getLuaFilePrefix(String deviceType) {
        StringBuilder sb = new StringBuilder();
        // e.g. deviceType "ac" gives "T_0000_AC_"; the trailing separator stops "AC" from also
        // matching a type such as "ACX".
        sb.append("T_0000")
                .append(LUA_FILE_NAME_SEPARATER)
                .append(deviceType.toUpperCase())
                .append(LUA_FILE_NAME_SEPARATER);
        return sb.toString();
    }

}
