/*
 * Copies the Lua scripts bundled under the assets folder "lua" into the directory LuaManager keeps
 * scripts in, but only while SDKContext reports they have not been copied. The other public
 * methods pass version lookup and script deletion for an appliance straight to LuaManager.
 */
package com.branoro.msmartsdk.access.protocol;

import android.content.Context;
import android.content.res.AssetManager;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.protocol.lua.LuaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolFileManager {

    private static final String TAG = "ProtocolFileManager";

    private static ProtocolFileManager instance;

    //asset下的lua文件路径
    private static final String ASSET_LUA_PATH = "lua";

    private static final String HAS_COPIED_LUA = "has_copied_lua";

    private ProtocolFileManager() {
    }

    public static ProtocolFileManager getInstance() {
        if (instance == null) {
            instance = new ProtocolFileManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        Boolean hasCopied = SDKContext.getInstance().isCopied();
        // The flag is set only after every file has copied, so any IOException leaves it false and
        // the next call copies all files again, overwriting earlier ones.
        if (hasCopied == false) {
            AssetManager assetManager = context.getAssets();
            String[] files = null;
            try {
                files = assetManager.list(ASSET_LUA_PATH);
                File destDir = LuaManager.getInstance().getLuaFileDir();
                for (String file : files) {
                    InputStream is = assetManager.open(ASSET_LUA_PATH + File.separator + file);
                    OutputStream os;
                    // If the output file cannot be opened, the input stream is closed here,
                    // because copyFile, which closes both streams, is never reached.
                    try {
                        os = new FileOutputStream(new File(destDir, file));
                    } catch (IOException e) {
                        is.close();
                        throw e;
                    }
                    copyFile(is, os);
                }

                SDKContext.getInstance().setCopied(true);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public boolean deleteOldLuaFile(String applianceOid) {
        return LuaManager.getInstance().deleteOldLuaFile(applianceOid);
    }

    public int getLuaFileVersion(String applianceOid) {
        return LuaManager.getInstance().getLuaFileVersion(applianceOid);
    }

    /******************************拷贝lua**************************************************/

    private void copyFile(InputStream assetIs, OutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
        byte[] bt = new byte[1024];
        try {
            while (true) {
                int c = assetIs.read(bt);
                if (c <= 0) {
                    break;
                }
                os.write(bt, 0, c);
            }
            assetIs.close();
            os.close();
        } finally {
            // The finally block closes both streams again when a read or write throws; a repeat
            // close after a normal finish has no effect, and its errors are ignored.
            try {
                assetIs.close();
            } catch (IOException ignored) {
            }
            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
    }
}
