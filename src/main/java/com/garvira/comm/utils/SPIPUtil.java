package com.garvira.comm.utils;

import com.garvira.comm.net.SPIPCIDR;
import com.garvira.comm.net.SPIPPool;
import com.garvira.comm.net.SPIPRouteItem;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * IPv4 helpers. Addresses are handled as unsigned 32-bit values in a long.
 */
public class SPIPUtil {

    public static boolean isIPv4(String ip) {
        if (ip == null) return false;
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) return false;
        for (String p : parts) {
            if (p.length() < 1 || p.length() > 3) return false;
            for (int i = 0; i < p.length(); i++) {
                if (!Character.isDigit(p.charAt(i))) return false;
            }
            if (Integer.parseInt(p) > 255) return false;
        }
        return true;
    }

    /** 0 for text that is not an IPv4 address. */
    public static long ipToLong(String ip) {
        if (!isIPv4(ip)) return 0;
        long v = 0;
        for (String p : ip.trim().split("\\.")) {
            v = (v << 8) | Integer.parseInt(p);
        }
        return v;
    }

    public static String longToIP(long v) {
        return ((v >> 24) & 0xFF) + "." + ((v >> 16) & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + (v & 0xFF);
    }

    /** The address of a host name; an address is returned as it is, an unknown name as "". */
    public static String nameToIP(String host) {
        if (isIPv4(host)) return host.trim();
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The end of a range from its start and a second value: a netmask (ones from the top bit,
     * then zeros) gives the end of that network, any other value is the end itself.
     */
    public static long getEndAddress(long start, long maskOrEnd) {
        long inv = (~maskOrEnd) & 0xFFFFFFFFL;
        boolean isMask = maskOrEnd != 0 && (inv & (inv + 1)) == 0;
        if (isMask && maskOrEnd >= 0x80000000L) {
            return (start & maskOrEnd) | inv;
        }
        return maskOrEnd;
    }

    public static SPIPRouteItem cidrToRoute(SPIPCIDR cidr) {
        long mask = cidr.prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - cidr.prefix)) & 0xFFFFFFFFL;
        return new SPIPRouteItem(longToIP(cidr.address), longToIP(mask));
    }

    /**
     * Rules separated by sep, each "a.b.c.d", "a.b.c.d-e.f.g.h", "a.b.c.d/24" or
     * "a.b.c.d/255.255.255.0". Rules that do not parse are skipped.
     */
    public static SPIPPool ipRulesToPool(String rules, String sep) {
        SPIPPool pool = new SPIPPool();
        if (rules == null) return pool;
        for (String rule : rules.split(java.util.regex.Pattern.quote(sep))) {
            rule = rule.trim();
            try {
                int dash = rule.indexOf('-');
                int slash = rule.indexOf('/');
                if (dash > 0) {
                    String a = rule.substring(0, dash).trim(), b = rule.substring(dash + 1).trim();
                    if (isIPv4(a) && isIPv4(b)) pool.pushIPRange(ipToLong(a), ipToLong(b));
                } else if (slash > 0) {
                    String a = rule.substring(0, slash).trim(), m = rule.substring(slash + 1).trim();
                    if (!isIPv4(a)) continue;
                    long mask = isIPv4(m) ? ipToLong(m)
                            : (Integer.parseInt(m) == 0 ? 0 : (0xFFFFFFFFL << (32 - Integer.parseInt(m))) & 0xFFFFFFFFL);
                    long start = ipToLong(a) & mask;
                    pool.pushIPRange(start, start | (~mask & 0xFFFFFFFFL));
                } else {
                    pool.pushIP(rule);
                }
            } catch (Exception ignored) {
            }
        }
        return pool;
    }

    /** The DNS servers the system uses, read from the net.dns* properties. */
    public static Set<String> getSystemDnsList() {
        Set<String> list = new LinkedHashSet<>();
        for (int i = 1; i <= 4; i++) {
            String dns = SPSystemUtil.getProperty("net.dns" + i);
            if (dns != null && dns.trim().length() > 0) list.add(dns.trim());
        }
        return list;
    }

    /**
     * Clamps the MSS option of an IPv4 TCP SYN to 1360 so segments fit the tunnel, and fixes the
     * TCP checksum. Other packets are left as they are.
     */
    public static void fixIPPacketMSS(byte[] pkt, int off, int len) {
        final int maxMss = 1360;
        if (len < 40 || (pkt[off] >> 4 & 0xF) != 4 || pkt[off + 9] != 6) return;
        int ihl = (pkt[off] & 0xF) * 4;
        int tcp = off + ihl;
        int doff = ((pkt[tcp + 12] >> 4) & 0xF) * 4;
        if ((pkt[tcp + 13] & 0x02) == 0 || tcp + doff > off + len) return;
        for (int i = tcp + 20; i + 1 < tcp + doff; ) {
            int kind = pkt[i] & 0xFF;
            if (kind == 0) break;
            if (kind == 1) { i++; continue; }
            int olen = pkt[i + 1] & 0xFF;
            if (olen < 2) break;
            if (kind == 2 && olen == 4) {
                int mss = ((pkt[i + 2] & 0xFF) << 8) | (pkt[i + 3] & 0xFF);
                if (mss > maxMss) {
                    int sum = ((pkt[tcp + 16] & 0xFF) << 8) | (pkt[tcp + 17] & 0xFF);
                    // RFC 1624 incremental update: HC' = ~(~HC + ~m + m')
                    long s = (~sum & 0xFFFF) + (~mss & 0xFFFF) + maxMss;
                    while ((s >> 16) != 0) s = (s & 0xFFFF) + (s >> 16);
                    sum = (int) (~s & 0xFFFF);
                    pkt[i + 2] = (byte) (maxMss >> 8);
                    pkt[i + 3] = (byte) maxMss;
                    pkt[tcp + 16] = (byte) (sum >> 8);
                    pkt[tcp + 17] = (byte) sum;
                }
                return;
            }
            i += olen;
        }
    }
}
