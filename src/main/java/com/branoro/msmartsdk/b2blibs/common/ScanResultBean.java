/*
 * Copies the fields of an Android Wi-Fi ScanResult into a Serializable object holding a snapshot
 * of one scan result, taken once in the constructor and never refreshed.
 */
package com.branoro.msmartsdk.b2blibs.common;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * Wifi搜索结果
 */
public class ScanResultBean implements Serializable{
        /**
         * Fields are public and mutable, so the getters return whatever a caller last assigned,
         * not necessarily the scanned values.
         */
        public String BSSID;
        public String SSID;
        public String capabilities;
        /**
         * As in ScanResult, frequency is the channel frequency in MHz and level the signal
         * strength in dBm.
         */
        public int frequency;
        public int level;

        /**
         * A null scanResult throws NullPointerException on the first field read.
         */
        public ScanResultBean(ScanResult scanResult){
                SSID = scanResult.SSID;
                BSSID = scanResult.BSSID;
                capabilities = scanResult.capabilities;
                frequency = scanResult.frequency;
                level = scanResult.level;
        }

        public String getBSSID(){
                return BSSID;
        }

        public String getSSID(){
                return SSID;
        }

        public String getCapabilities(){
                return capabilities;
        }

        public int getFrequency(){
                return frequency;
        }

        public int getLevel(){
                return level;
        }

        @Override
        public String toString() {
                final StringBuilder sb = new StringBuilder( "ScanResultBean{" );
                sb.append( " BSSID='" ).append( BSSID ).append( "'" ).append(" | ");
                sb.append( " SSID='" ).append( SSID ).append( "'" ).append(" | ");
                sb.append( " capabilities='" ).append( capabilities ).append( "'" ).append(" | ");
                // Prints level before frequency, the reverse of the field order, and ends with
                // Object's identity text.
                sb.append( " level=" ).append( level ).append(" | ");
                sb.append( " frequency=" ).append( frequency ).append(" | ");
                sb.append( " this=" ).append( super.toString() );
                sb.append( '}' );
                return sb.toString();
        }
}
