package com.garvira.sportal.entry;

import android.content.Context;

import com.garvira.comm.utils.SPFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A process that holds a network connection. */
public class SPNetItemInfo {
    public int pid;
    public int uid;
    public String pkgname;

    /**
     * The processes (as far as /proc shows them) whose user owns a TCP connection, each with its
     * package name. withListening also counts listening sockets.
     */
    public static List<SPNetItemInfo> loadNetConnList(Context context, boolean withListening) {
        Set<Integer> uids = new HashSet<>();
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            String[] lines = new String(SPFileUtil.readFile(table)).split("\n");
            for (int i = 1; i < lines.length; i++) {
                String[] f = lines[i].trim().split("\\s+");
                // sl local remote st ... uid: state 0A is LISTEN
                if (f.length > 7 && (withListening || !"0A".equals(f[3]))) {
                    try {
                        uids.add(Integer.parseInt(f[7]));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        List<SPNetItemInfo> list = new ArrayList<>();
        File[] procs = new File("/proc").listFiles();
        for (int i = 0; procs != null && i < procs.length; i++) {
            String name = procs[i].getName();
            if (!name.matches("\\d+")) continue;
            for (String line : new String(SPFileUtil.readFile(procs[i] + "/status")).split("\n")) {
                if (line.startsWith("Uid:")) {
                    String[] f = line.substring(4).trim().split("\\s+");
                    int uid = Integer.parseInt(f[0]);
                    if (uids.contains(uid)) {
                        SPNetItemInfo item = new SPNetItemInfo();
                        item.pid = Integer.parseInt(name);
                        item.uid = uid;
                        String pkg = context.getPackageManager().getNameForUid(uid);
                        item.pkgname = pkg == null ? "" : pkg;
                        list.add(item);
                    }
                    break;
                }
            }
        }
        return list;
    }
}
