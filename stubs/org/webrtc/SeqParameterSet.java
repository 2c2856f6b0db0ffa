// Stand-in for the custom libwebrtc build's org.webrtc.SeqParameterSet: reads an H.264 sequence
// parameter set (ITU-T H.264 7.3.2.1.1; the payload after the NAL header byte) far enough to give
// the picture size, cropping applied.
package org.webrtc;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class SeqParameterSet {
    private int width;
    private int height;

    public static SeqParameterSet read(ByteBuffer buffer) {
        // Emulation prevention: 00 00 03 stands for 00 00.
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        int zeros = 0;
        while (buffer.hasRemaining()) {
            int b = buffer.get() & 0xff;
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            rbsp.write(b);
        }
        BitReader r = new BitReader(rbsp.toByteArray());
        int profileIdc = r.bits(8);
        r.bits(16); // constraint flags, reserved bits, level_idc
        r.ue(); // seq_parameter_set_id
        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134) {
            chromaFormatIdc = r.ue();
            if (chromaFormatIdc == 3) {
                separateColourPlane = r.bit();
            }
            r.ue(); // bit_depth_luma_minus8
            r.ue(); // bit_depth_chroma_minus8
            r.bit(); // qpprime_y_zero_transform_bypass_flag
            if (r.bit()) { // seq_scaling_matrix_present_flag
                for (int i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
                    if (r.bit()) {
                        skipScalingList(r, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        r.ue(); // log2_max_frame_num_minus4
        int picOrderCntType = r.ue();
        if (picOrderCntType == 0) {
            r.ue(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            r.bit(); // delta_pic_order_always_zero_flag
            r.se(); // offset_for_non_ref_pic
            r.se(); // offset_for_top_to_bottom_field
            int cycle = r.ue();
            for (int i = 0; i < cycle; i++) {
                r.se();
            }
        }
        r.ue(); // max_num_ref_frames
        r.bit(); // gaps_in_frame_num_value_allowed_flag
        int widthInMbs = r.ue() + 1;
        int heightInMapUnits = r.ue() + 1;
        boolean frameMbsOnly = r.bit();
        if (!frameMbsOnly) {
            r.bit(); // mb_adaptive_frame_field_flag
        }
        r.bit(); // direct_8x8_inference_flag
        int cropLeft = 0, cropRight = 0, cropTop = 0, cropBottom = 0;
        if (r.bit()) { // frame_cropping_flag
            cropLeft = r.ue();
            cropRight = r.ue();
            cropTop = r.ue();
            cropBottom = r.ue();
        }
        int frameHeightInMbs = (frameMbsOnly ? 1 : 2) * heightInMapUnits;
        int chromaArrayType = separateColourPlane ? 0 : chromaFormatIdc;
        int cropUnitX = chromaArrayType == 0 ? 1 : (chromaArrayType == 3 ? 1 : 2);
        int cropUnitY = (chromaArrayType == 0 ? 1 : (chromaArrayType == 1 ? 2 : 1)) * (frameMbsOnly ? 1 : 2);
        SeqParameterSet sps = new SeqParameterSet();
        sps.width = widthInMbs * 16 - cropUnitX * (cropLeft + cropRight);
        sps.height = frameHeightInMbs * 16 - cropUnitY * (cropTop + cropBottom);
        return sps;
    }

    /** Width and height in pixels. */
    public int[] getPicSize() {
        return new int[]{width, height};
    }

    private static void skipScalingList(BitReader r, int size) {
        int last = 8, next = 8;
        for (int j = 0; j < size; j++) {
            if (next != 0) {
                next = (last + r.se() + 256) % 256;
            }
            last = next == 0 ? last : next;
        }
    }

    private static class BitReader {
        private final byte[] data;
        private int pos;

        BitReader(byte[] data) {
            this.data = data;
        }

        boolean bit() {
            if (pos >= data.length * 8) {
                throw new IllegalStateException("SPS ends early");
            }
            int b = (data[pos >> 3] >> (7 - (pos & 7))) & 1;
            pos++;
            return b == 1;
        }

        int bits(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                v = (v << 1) | (bit() ? 1 : 0);
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (!bit()) {
                zeros++;
            }
            return (1 << zeros) - 1 + bits(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
