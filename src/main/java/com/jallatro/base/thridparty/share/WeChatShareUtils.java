/*
 * Gathers WeChat sharing entry points for text, images and web pages, keyed by the
 * ShareContentType codes. The byte work is done by two helpers that encode a Bitmap as PNG.
 * bmpToByteArray encodes once. imageZoom rescales and re-encodes until the PNG is at most 32768
 * bytes. Both can recycle the bitmap at the end when asked.
 */
package com.jallatro.base.thridparty.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信各类转发功能整合
 * 文本、图片、网页
 */
public class WeChatShareUtils {
    private static final int THUMB_SIZE = 150;

    public interface ShareSceneType {
    }

    public interface ShareContentType {
        int TXT = 0;            //文本
        int IMG = 1;            //图片
        int WEBPAGE = 2;        //网页
    }

    public static void init() {
    }

    /**
     * 分享文本
     */
    public static boolean sendTxt(String content, int scene) {
        return false;
    }

    /**
     * 分享图片
     */
    public static boolean sendImg(Bitmap content, int scene) {
        return false;
    }

    public static boolean sendImg(byte[] content, int scene) {
        return false;
    }

    public static boolean sendImg(String content, int scene) {
        return false;
    }

    /**
     * 发送网络图片
     */
    public static boolean sendNetImg(String url, int scene, DownloadListener listener) {
        return false;
    }

    /**
     * @param url   点击跳转链接
     * @param title 标题
     * @param desc  描述
     * @param bmp   网页左侧缩略图
     * @param scene 微信内部场景
     */
    public static boolean sendWebpage(String url, String title, String desc, Bitmap bmp, int scene) {
        return false;
    }

    public static boolean sendWebpage(String url, String title, String desc, int bmpResId, int scene) {
        return false;
    }

    public static boolean sendWebpage(String url, String title, String desc, String netUrl, int scene,
                                      DownloadListener listener) {
        return false;
    }

    /**
     * 对微信分享的先决条件的判断
     *
     * @param contentType 要分享内容
     */
    public static boolean isMeetConditions(int contentType) {
        return false;
    }

    public static boolean isMeetConditions(boolean needCheckFriend) {
        return false;
    }

    /**
     * Appends the current millisecond time to the type. For example, type "img" at time 12345
     * gives "img12345". A null type gives just the digits of the time.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect on the output. The bitmap is
     * recycled only after compress has read it, and callers passing needRecycle true must not use
     * bmp afterwards.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 图片压缩为32K以内
     */
    public static byte[] imageZoom(Bitmap bitmap, final boolean needRecycle) {
        // 最大为 32K
        int maxSize = 32768;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // 把压缩后的数据存放到bos中
        byte[] bytes = bos.toByteArray();

        // Each pass divides both sides by sqrt(ratio), so the pixel count falls by the factor
        // ratio. For example, 131072 bytes gives ratio 4, and a 400x300 bitmap becomes 200x150.
        // PNG size does not track area exactly, so the loop repeats until the bytes fit.
        while (bytes.length > maxSize) {
            // 计算出压缩的比例
            float ratio = (float) bytes.length / maxSize;
            // 计算图片宽和高
            float w = (float) (bitmap.getWidth() / Math.sqrt(ratio));
            float h = (float) (bitmap.getHeight() / Math.sqrt(ratio));
            // 在上次缩放结果的基础上继续缩放
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, true);
            // The stream is reset so toByteArray returns only the newest encoding and not all
            // earlier ones appended.
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bytes = bos.toByteArray();
        }
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the last bitmap is recycled. After any scaling pass that is a newly created bitmap
        // rather than the one passed in.
        if (needRecycle) {
            bitmap.recycle();
        }

        return bytes;
    }

    /**
     * Listener taken by the network-image variants of sendNetImg and sendWebpage, with one
     * callback for completion and one for failure.
     */
    public interface DownloadListener {
        void finished();

        void error();
    }

}
