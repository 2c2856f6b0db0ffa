package com.garvira.comm.net;

import com.garvira.comm.utils.SPIPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A set of IPv4 ranges. combine() sorts and merges them and takes out the exclusions; the result
 * can be read as ranges or as a route table of CIDR blocks.
 */
public class SPIPPool {
    private final List<SPIPRange> mRanges = new ArrayList<>();
    private final List<SPIPRange> mExclusions = new ArrayList<>();

    /**
     * A pool of the addresses that are never routed through the tunnel: "this" network,
     * loopback, link-local, multicast and the reserved block above it.
     */
    public static SPIPPool exclusionPool() {
        SPIPPool pool = new SPIPPool();
        pool.pushIPRange(0x00000000L, 0x00FFFFFFL);   // 0.0.0.0/8
        pool.pushIPRange(0x7F000000L, 0x7FFFFFFFL);   // 127.0.0.0/8
        pool.pushIPRange(0xA9FE0000L, 0xA9FEFFFFL);   // 169.254.0.0/16
        pool.pushIPRange(0xE0000000L, 0xFFFFFFFFL);   // 224.0.0.0/3
        return pool;
    }

    /** An address that is not IPv4 text is ignored. */
    public void pushIP(String ip) {
        if (SPIPUtil.isIPv4(ip)) {
            long v = SPIPUtil.ipToLong(ip);
            pushIPRange(v, v);
        }
    }

    public void pushIPRange(long start, long end) {
        if (start > end) {
            long t = start; start = end; end = t;
        }
        mRanges.add(new SPIPRange(start & 0xFFFFFFFFL, end & 0xFFFFFFFFL));
    }

    public void setExclusions(List<SPIPRange> exclusions) {
        mExclusions.clear();
        if (exclusions != null) mExclusions.addAll(merge(exclusions));
    }

    public void clear() {
        mRanges.clear();
    }

    public SPIPPool combine() {
        List<SPIPRange> merged = merge(mRanges);
        List<SPIPRange> result = new ArrayList<>();
        for (SPIPRange r : merged) {
            long start = r.start;
            boolean covered = false;
            for (SPIPRange ex : mExclusions) {
                if (ex.end < start || ex.start > r.end) continue;
                if (ex.start > start) result.add(new SPIPRange(start, ex.start - 1));
                if (ex.end >= r.end) { covered = true; break; }
                start = ex.end + 1;
            }
            if (!covered) result.add(new SPIPRange(start, r.end));
        }
        mRanges.clear();
        mRanges.addAll(result);
        return this;
    }

    public List<SPIPRange> getIPRanges() {
        return new ArrayList<>(mRanges);
    }

    /** Each range split into the fewest CIDR blocks that cover exactly it. */
    public List<SPIPCIDR> makeRouteTable() {
        List<SPIPCIDR> table = new ArrayList<>();
        for (SPIPRange r : mRanges) {
            long start = r.start;
            while (start <= r.end) {
                int prefix = 32;
                while (prefix > 0) {
                    long size = 1L << (33 - prefix);
                    if ((start & (size - 1)) != 0 || start + size - 1 > r.end) break;
                    prefix--;
                }
                table.add(new SPIPCIDR(start, prefix));
                start += 1L << (32 - prefix);
            }
        }
        return table;
    }

    private static List<SPIPRange> merge(List<SPIPRange> ranges) {
        List<SPIPRange> sorted = new ArrayList<>();
        for (SPIPRange r : ranges) sorted.add(new SPIPRange(r.start, r.end));
        Collections.sort(sorted, new Comparator<SPIPRange>() {
            @Override
            public int compare(SPIPRange a, SPIPRange b) {
                return Long.compare(a.start, b.start);
            }
        });
        List<SPIPRange> out = new ArrayList<>();
        for (SPIPRange r : sorted) {
            SPIPRange last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (last != null && r.start <= last.end + 1) {
                last.end = Math.max(last.end, r.end);
            } else {
                out.add(r);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return mRanges.toString();
    }
}
