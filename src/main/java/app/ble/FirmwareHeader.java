package app.ble;

/**
 * Header of a TI OAD firmware image, read from bytes 4 to 11: the version word (whose low bit
 * gives the image type; the V1x code calls it flags), the size in 4-byte words, and 4 key bytes
 * (the V1x code calls them checksum).
 */
final class FirmwareHeader {
    short version;
    short flags;
    int size;
    int type;
    final byte[] key = new byte[4];
    final byte[] checksum = new byte[4];
}
