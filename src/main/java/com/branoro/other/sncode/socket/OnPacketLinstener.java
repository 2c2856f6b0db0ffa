/*
 * Callback pair, notified for each packet received and each packet sent.
 */
package com.branoro.other.sncode.socket;

public interface OnPacketLinstener {
    void onRecevie(PacketFactory.Packet data);
    void onSend(PacketFactory.Packet data);
}
