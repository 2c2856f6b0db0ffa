/*
 * Converts between JSON and a binary frame laid out as a header byte for version and format, a
 * flag byte, a 4-byte big-endian body length, and then the body. decode checks the header and the
 * length, undoes compression and encryption as the flags say, and parses the UTF-8 JSON, returning
 * null when a check fails or parsing throws. encode turns the envelope's data into a JSON tree,
 * signs it with the key and pid, stores the signature in the envelope, serializes the whole
 * envelope, encrypts it and frames it. The only shared state it reads is DebugConfig.enabled,
 * which turns on printing of the JSON text.
 */
package com.dranoto.smartlife.frame.protocol;

import com.google.gson.JsonElement;
import com.dranoto.smartlife.debug.DebugConfig;
import com.dranoto.smartlife.util.codec.Compressor;
import com.dranoto.smartlife.util.codec.Crypto;
import com.dranoto.smartlife.util.codec.JsonCodec;
import com.dranoto.smartlife.util.codec.SignUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class MessageCodec {

    /**
     * Returns null when the input is shorter than the 6-byte header, when the first byte is
     * anything but 0xC2, or when the length field is negative or longer than the bytes that
     * follow.
     */
    public static JsonElement decode(byte[] rspData) {
        JsonElement data = null;
        if (rspData == null || rspData.length < 2 + 4) {
            return data;
        }
        byte protoVer = (byte) (rspData[0] & 0xC0);
        byte fmtType = (byte) (rspData[0] & 0x3F);

        // first byte: protocol version in the higher 2 bits (0B11),
        // frame format in the lower 6 bits (0x02: json)
        if (protoVer == (byte) 0xC0 && fmtType == 0x02) {
            // second byte: parameter flags.
            // any of the higher 3 bits on: body is encrypted
            // 0B0001 0000: body is compressed
            byte params = rspData[1];
            // Example: the flag byte 0x20 that encode writes gives encrypted true and compressed
            // false, while 0x30 would set both.
            boolean encrypted = (params & 0xE0) != 0;
            boolean compressed = (params & 0x10) != 0;

            // body length in 4 bytes (big endian), after the 2 header bytes
            ByteBuffer byteBuffer = ByteBuffer.wrap(rspData, 2, 4);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            // The wrapped buffer starts at position 2, so getInt reads bytes 2 to 5; for example,
            // 00 00 01 00 gives 256.
            int frameLen = byteBuffer.getInt();

            // Bytes past the stated length are ignored; a length that is negative because its high
            // bit is set, or larger than what remains, rejects the frame before the copy.
            if (frameLen < 0 || frameLen > rspData.length - 2 - 4) {
                return data;
            }

            byte[] content = new byte[frameLen];
            System.arraycopy(rspData, 2 + 4, content, 0, frameLen);
            // decompress the data if need.
            if (compressed) {
                // The order matters: a body flagged both ways is decompressed first and decrypted
                // second.
                content = Compressor.decompress(content);
            }

            if (encrypted) {
                // decrypt the data
                content = Crypto.decrypt(content);
            }

            // Guards against a null or empty result from the codec steps, which leaves data null.
            if (content != null && content.length > 0) {
                String json = null;
                try {
                    // UTF-8 is always supported, so the catch should not run; if it did, json
                    // would stay null and nothing would be parsed.
                    json = new String(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (json != null && !json.isEmpty()) {
                    if(DebugConfig.enabled)
                        System.out.println("unclose: " + json);
                    try {
                        // A parse error is printed and swallowed, so malformed JSON also yields
                        // null.
                        data = JsonCodec.parse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return data;
    }

    /**
     * reqEnv.data must be non-null or a RuntimeException is thrown; any later failure, including
     * an empty signature, empty JSON, a null encryption result or a frame over 512 KiB, returns
     * null instead. The method overwrites reqEnv.sign as it goes.
     */
    public static byte[] encode(RequestEnvelope reqEnv, String privateKey, String pid) {
        byte[] data = null;
        AbstractPayload body = reqEnv.data;
        if (body == null) {
            throw new RuntimeException("fatal error.");
        }
        JsonElement object = JsonCodec.toJsonTree(body);
        if (object != null) {
            // Only the data tree, the pid and the key go into the signature, and it is computed
            // before sign is set, so it never covers the client block or itself.
            String signature = SignUtil.sign(privateKey, pid, object.getAsJsonObject());
            if (signature != null && !signature.trim().isEmpty()) {
                reqEnv.sign = signature;
                String jsonString = JsonCodec.toJson(reqEnv);
                if (jsonString != null && !jsonString.isEmpty()) {
                    if(DebugConfig.enabled)
                        System.out.println("enclose: " + jsonString);
                    byte[] msg = null;
                    try {
                        msg = jsonString.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (msg != null && msg.length > 0) {
                        // compressString only encrypts the UTF-8 bytes, which matches the
                        // encrypted, uncompressed flag written below.
                        byte[] compressed = compressString(jsonString);
                        if (compressed != null) {
                            // 1 byte of (0B11 000010), 1 byte params, 4 bytes of content length, content.
                            byte[] dataWithHeader = new byte[compressed.length + 6];
                            // A frame whose total size, header included, exceeds 524288 bytes is
                            // dropped, and null is returned.
                            if (dataWithHeader.length <= 512 * 1024) {
                                // 0xC2 is the version bits 0xC0 plus the JSON format 0x02, the
                                // only header decode accepts.
                                dataWithHeader[0] = (byte) 0xC2;
                                dataWithHeader[1] = (byte) 0x20;
                                dataWithHeader[1] |= 0x00;
                                ByteBuffer byteBuffer = ByteBuffer.wrap(dataWithHeader, 2, 4);
                                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                                // The int view keeps the byte buffer's big-endian order and writes
                                // at offset 2; for example, a 300-byte body gives 00 00 01 2C.
                                IntBuffer intBuffer = byteBuffer.asIntBuffer();
                                intBuffer.put(compressed.length);
                                System.arraycopy(compressed, 0, dataWithHeader, 6, compressed.length);
                                data = dataWithHeader;
                            }
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns whatever Crypto.encrypt gives for the string's UTF-8 bytes, or null for an empty
     * string.
     */
    private static byte[] compressString(String jsonString) {
        byte[] content = null;
        try {
            content = jsonString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (content != null && content.length > 0) {
            byte[] compressed = Crypto.encrypt(content);
            return compressed;
        }
        return null;
    }
}
