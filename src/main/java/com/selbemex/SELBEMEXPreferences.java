/*
 * Holds the media, server and codec settings for a session in fields backed by a Tray
 * AppPreferences store. The constructor opens the store and calls refreshData, which copies each
 * stored key into its field and uses a built-in default when the key is absent. Each setter writes
 * both the field and the store, while each getter reads only the field. A value that reaches the
 * store some other way is therefore seen here only after refreshData runs again. setServerAddress
 * asks a server which platform it runs, then stores the platform flag, the API server and, for one
 * platform, the MCU host and live push address through the same setters.
 */
package com.selbemex;

import android.content.Context;

import com.selbemex.callbacks.CallBack;
import com.selbemex.utils.OkHttpUtil;

import java.io.IOException;

import net.grandcentrix.tray.AppPreferences;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each KEY_ constant is paired with one field, and refreshData and the matching setter both use
 * that key. This keeps what is read back after a restart the same as what was last written.
 */
public class SELBEMEXPreferences {
    /**
     * These strings are the names of the stored entries. Changing one makes refreshData miss the
     * saved value and fall back to its default.
     */
    private final String KEY_SHITONG_PLATFORM = "shitong_platform";
    private final String KEY_API_SERVER = "api_server";
    private final String KEY_MCU_HOST = "mcu_host";
    private final String KEY_LIVING_RECORDER_SERVER = "living_recorder_server";
    private final String KEY_VIDEO_WIDTH_CAPTURE = "video_width_capture";
    private final String KEY_VIDEO_HEIGHT_CAPTURE = "video_height_capture";
    private final String KEY_VIDEO_WIDTH_UP = "video_width_up";
    private final String KEY_VIDEO_HEIGHT_UP = "video_height_up";
    private final String KEY_VIDEO_WIDTH_DOWN = "video_width_down";
    private final String KEY_VIDEO_HEIGHT_DOWN = "video_height_down";
    private final String KEY_VIDEO_WIDTH_SMALL = "video_width_small";
    private final String KEY_VIDEO_HEIGHT_SMALL = "video_height_small";
    private final String KEY_VIDEO_PRESENTATION_WIDTH_CAPTURE = "video_presentation_width_capture";
    private final String KEY_VIDEO_PRESENTATION_HEIGHT_CAPTURE = "video_presentation_height_capture";
    private final String KEY_VIDEO_PRESENTATION_WIDTH_UP = "video_presentation_width_up";
    private final String KEY_VIDEO_PRESENTATION_HEIGHT_UP = "video_presentation_height_up";
    private final String KEY_BANDWIDTH_UP = "bandwidth_up";
    private final String KEY_BANDWIDTH_DOWN = "bandwidth_down";
    private final String KEY_BANDWIDTH_SMALL = "bandwidth_small";
    private final String KEY_BANDWIDTH_PRESENTATION = "bandwidth_presentation";
    private final String KEY_FPS_CAPTURE = "fps_capture";
    private final String KEY_FPS_UP = "fps_up";
    private final String KEY_FPS_DOWN = "fps_down";
    private final String KEY_FPS_SMALL = "fps_small";
    private final String KEY_FPS_MAX = "fps_max";
    private final String KEY_FPS_PRESENTATION_CAPTURE = "fps_presentation_capture";
    private final String KEY_FPS_PRESENTATION_UP = "fps_presentation_up";
    private final String KEY_FPS_PRESENTATION_MAX = "fps_presentation_max";
    private final String KEY_SIMULCAST = "simulcast";
    private final String KEY_MULTISTREAM = "multistream";
    private final String KEY_ENABLE_H264_HARDWARE_ENCODER = "enableH264HardwareEncoder";
    private final String KEY_DISABLE_H264_HARDWARE_DECODER = "disableH264hardwareDecoder";
    private final String KEY_DISABLE_FRAME_DROPPER = "disableFrameDropper";
    private final String KEY_SPEAKERPHONE = "speakerphone";
    private final String KEY_IMAGE_FILE_PATH = "image_file_path";
    private final String KEY_PRINT_LOGS = "print_logs";
    private final String KEY_DISABLE_CAMERA_ENCODER = "disableCameraEncoder";
    private final String KEY_UT12_CAMERA_ENCODER = "ut12CameraEncoder";
    private final String KEY_UT12_CAMERA_ID = "ut12_camera_id";
    private final String KEY_HDZ3_CAMERA_ENCODER = "hdz3CameraEncoder";

    /**
     * Only setServerAddress changes this flag in this class: true for the "shitong" platform,
     * false for "yunshi". It is false on a fresh store.
     */
    private boolean isShiTongPlatform;

    // api server
    private String apiServer;

    // Mcu host
    private String mcuHost;

    // living recorder server
    private String livingRecorderServer;

    /**
     * The persistent store behind every field. Setters call put on it once per key they change,
     * right after updating the field.
     */
    private AppPreferences sp;

    // capture size
    private int videoWidthCapture;
    private int videoHeightCapture;
    // media size
    private int videoWidthUp;
    private int videoHeightUp;
    private int videoWidthDown;
    private int videoHeightDown;
    private int videoWidthSmall;
    private int videoHeightSmall;

    // presentation capture size
    private int videoPresentationWidthCapture;
    private int videoPresentationHeightCapture;

    // presentation media size
    private int videoPresentationWidthUp;
    private int videoPresentationHeightUp;

    // capture fps
    private int fpsCapture;
    // media fps
    private int fpsUp;
    private int fpsDown;
    private int fpsSmall;
    private int fpsMax;

    // presentation capture fps
    private int fpsPresentationCapture;
    // presentation media fps
    private int fpsPresentationUp;
    private int fpsPresentationMax;
    // bandWidth
    private int bandwidthUp;
    private int bandwidthDown;
    private int bandwidthSmall;
    private int bandwidthPresentation;
    //simulcast
    private boolean simulcast;
    //multistream
    private boolean multistream;
    private boolean enableH264HardwareEncoder;
    private boolean disableH264hHardwareDecoder;
    // disable frame dropper
    private boolean disableFrameDropper;
    private boolean disableCameraEncoder;
    private boolean ut12CameraEncoder;
    // ut12 cameraId
    private int ut12CameraId;
    private boolean hdz3CameraEncoder;
    // 扬声器模式
    private String speakerphone;
    // 图片的路径
    private String imageFilePath;
    // 输出日志
    private boolean printLogs;

    /**
     * Loads every value before the constructor returns, so getters give the stored or default
     * settings rather than Java's zero, false or null. For example, a fresh store reports a
     * capture size of 1280x720.
     */
    public SELBEMEXPreferences(Context context) {
        sp = new AppPreferences(context);
        refreshData();
    }

    /**
     * Overwrites all cached fields from the store, and any key never written takes the default
     * given here. Values set through this object survive a refresh because each setter has already
     * stored them.
     */
    public void refreshData() {
        isShiTongPlatform = sp.getBoolean(KEY_SHITONG_PLATFORM, false);
        apiServer = sp.getString(KEY_API_SERVER, "");
        mcuHost = sp.getString(KEY_MCU_HOST, "");
        livingRecorderServer = sp.getString(KEY_LIVING_RECORDER_SERVER, "");

        // Defaults are 1280x720 for capture, 640x360 for up and down, and 320x180 for small, which
        // is half the up and down size in each dimension.
        videoWidthCapture = sp.getInt(KEY_VIDEO_WIDTH_CAPTURE, 1280);
        videoHeightCapture = sp.getInt(KEY_VIDEO_HEIGHT_CAPTURE, 720);
        videoWidthUp = sp.getInt(KEY_VIDEO_WIDTH_UP, 640);
        videoHeightUp = sp.getInt(KEY_VIDEO_HEIGHT_UP, 360);
        videoWidthDown = sp.getInt(KEY_VIDEO_WIDTH_DOWN, 640);
        videoHeightDown = sp.getInt(KEY_VIDEO_HEIGHT_DOWN, 360);
        videoWidthSmall = sp.getInt(KEY_VIDEO_WIDTH_SMALL, 320);
        videoHeightSmall = sp.getInt(KEY_VIDEO_HEIGHT_SMALL, 180);

        // Both presentation sizes, capture and up, default to 1280x720, so presentation is not
        // scaled down unless it is set explicitly.
        videoPresentationWidthCapture = sp.getInt(KEY_VIDEO_PRESENTATION_WIDTH_CAPTURE, 1280);
        videoPresentationHeightCapture = sp.getInt(KEY_VIDEO_PRESENTATION_HEIGHT_CAPTURE, 720);
        videoPresentationWidthUp = sp.getInt(KEY_VIDEO_PRESENTATION_WIDTH_UP, 1280);
        videoPresentationHeightUp = sp.getInt(KEY_VIDEO_PRESENTATION_HEIGHT_UP, 720);

        // Default bandwidths are 800 for up and down, 120 for the small stream and 1200 for
        // presentation. No unit is applied or checked here.
        bandwidthUp = sp.getInt(KEY_BANDWIDTH_UP, 800);
        bandwidthDown = sp.getInt(KEY_BANDWIDTH_DOWN, 800);
        bandwidthSmall = sp.getInt(KEY_BANDWIDTH_SMALL, 120);
        bandwidthPresentation = sp.getInt(KEY_BANDWIDTH_PRESENTATION, 1200);

        // Camera rates default to 20 fps, with 15 for the small stream. All presentation rates
        // default to 10 fps.
        fpsCapture = sp.getInt(KEY_FPS_CAPTURE, 20);
        fpsUp = sp.getInt(KEY_FPS_UP, 20);
        fpsDown = sp.getInt(KEY_FPS_DOWN, 20);
        fpsSmall = sp.getInt(KEY_FPS_SMALL, 15);
        fpsMax = sp.getInt(KEY_FPS_MAX, 20);
        fpsPresentationCapture = sp.getInt(KEY_FPS_PRESENTATION_CAPTURE, 10);
        fpsPresentationUp = sp.getInt(KEY_FPS_PRESENTATION_UP, 10);
        fpsPresentationMax = sp.getInt(KEY_FPS_PRESENTATION_MAX, 10);
        // Simulcast and multistream are both on unless stored otherwise.
        simulcast = sp.getBoolean(KEY_SIMULCAST, true);
        multistream = sp.getBoolean(KEY_MULTISTREAM, true);

        // On a fresh store the encoder flag reads true and the decoder flag also reads true. The
        // decoder flag's name says "disable", so its true value has the opposite sense of the
        // encoder flag's.
        enableH264HardwareEncoder = sp.getBoolean(KEY_ENABLE_H264_HARDWARE_ENCODER, true);
        disableH264hHardwareDecoder = sp.getBoolean(KEY_DISABLE_H264_HARDWARE_DECODER, true);
        disableFrameDropper = sp.getBoolean(KEY_DISABLE_FRAME_DROPPER, false);
        disableCameraEncoder = sp.getBoolean(KEY_DISABLE_CAMERA_ENCODER, true);
        ut12CameraEncoder = sp.getBoolean(KEY_UT12_CAMERA_ENCODER, false);
        // Stored as an int and read back as 1 when absent. setUT12CameraId accepts any int.
        ut12CameraId = sp.getInt(KEY_UT12_CAMERA_ID, 1);
        hdz3CameraEncoder = sp.getBoolean(KEY_HDZ3_CAMERA_ENCODER, false);
        // Speakerphone is a free-form string defaulting to "auto". setSpeakerphone stores whatever
        // string it is given.
        speakerphone = sp.getString(KEY_SPEAKERPHONE, "auto");
        // The path and the server strings default to an empty string rather than null when never
        // set.
        imageFilePath = sp.getString(KEY_IMAGE_FILE_PATH, "");
        printLogs = sp.getBoolean(KEY_PRINT_LOGS, false);
    }


    public void setShiTongPlatform(boolean isShiTongPlatform) {
        this.isShiTongPlatform = isShiTongPlatform;
        sp.put(KEY_SHITONG_PLATFORM, isShiTongPlatform);
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
        sp.put(KEY_API_SERVER, apiServer);
    }

    public void setMcuHost(String mcuHost) {
        this.mcuHost = mcuHost;
        sp.put(KEY_MCU_HOST, mcuHost);
    }

    public void setLivingRecorderServer(String livingRecorderServer) {
        this.livingRecorderServer = livingRecorderServer;
        sp.put(KEY_LIVING_RECORDER_SERVER, livingRecorderServer);
    }

    /**
     * Applies one value to both up and down, so setBandwidth(1000) leaves up = 1000 and down =
     * 1000. The small and presentation bandwidths are not touched.
     */
    public void setBandwidth(int bandwidth) {
        this.bandwidthUp = bandwidth;
        this.bandwidthDown = bandwidth;
        sp.put(KEY_BANDWIDTH_UP, bandwidth);
        sp.put(KEY_BANDWIDTH_DOWN, bandwidth);
    }

    /**
     * Sets up and down separately, for example (1200, 600). Use this overload when the two
     * directions must differ.
     */
    public void setBandwidth(int bandwidthUp, int bandwidthDown) {
        this.bandwidthUp = bandwidthUp;
        this.bandwidthDown = bandwidthDown;
        sp.put(KEY_BANDWIDTH_UP, bandwidthUp);
        sp.put(KEY_BANDWIDTH_DOWN, bandwidthDown);
    }

    /**
     * Changes only the small-stream bandwidth. It has no link to setBandwidth.
     */
    public void setBandwidthSmall(int bandwidth) {
        this.bandwidthSmall = bandwidth;
        sp.put(KEY_BANDWIDTH_SMALL, bandwidth);
    }

    public void setBandwidthPresentation(int bandwidth) {
        this.bandwidthPresentation = bandwidth;
        sp.put(KEY_BANDWIDTH_PRESENTATION, bandwidth);
    }

    /**
     * Changes only the capture size. The up, down and small sizes stay as they were.
     */
    public void setCaptureVideoSize(int videoWidth, int videoHeight) {
        this.videoWidthCapture = videoWidth;
        this.videoHeightCapture = videoHeight;
        sp.put(KEY_VIDEO_WIDTH_CAPTURE, videoWidth);
        sp.put(KEY_VIDEO_HEIGHT_CAPTURE, videoHeight);
    }

    /**
     * Copies one size into both up and down, so setVideoSize(1280, 720) gives 1280x720 each way.
     * The capture and small sizes are left unchanged.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidthUp = videoWidth;
        this.videoHeightUp = videoHeight;
        this.videoWidthDown = videoWidth;
        this.videoHeightDown = videoHeight;
        sp.put(KEY_VIDEO_WIDTH_UP, videoWidth);
        sp.put(KEY_VIDEO_HEIGHT_UP, videoHeight);
        sp.put(KEY_VIDEO_WIDTH_DOWN, videoWidth);
        sp.put(KEY_VIDEO_HEIGHT_DOWN, videoHeight);
    }

    /**
     * Sets up and down independently. The argument order is up width, up height, down width, down
     * height.
     */
    public void setVideoSize(int videoWidthUp, int videoHeightUp, int videoWidthDown, int videoHeightDown) {
        this.videoWidthUp = videoWidthUp;
        this.videoHeightUp = videoHeightUp;
        this.videoWidthDown = videoWidthDown;
        this.videoHeightDown = videoHeightDown;
        sp.put(KEY_VIDEO_WIDTH_UP, videoWidthUp);
        sp.put(KEY_VIDEO_HEIGHT_UP, videoHeightUp);
        sp.put(KEY_VIDEO_WIDTH_DOWN, videoWidthDown);
        sp.put(KEY_VIDEO_HEIGHT_DOWN, videoHeightDown);
    }

    /**
     * Changes only the small-stream size.
     */
    public void setSmallVideoSize(int videoWidthSmall, int videoHeightSmall) {
        this.videoWidthSmall = videoWidthSmall;
        this.videoHeightSmall = videoHeightSmall;
        sp.put(KEY_VIDEO_WIDTH_SMALL, videoWidthSmall);
        sp.put(KEY_VIDEO_HEIGHT_SMALL, videoHeightSmall);
    }

    /**
     * Changes only the presentation capture size. The presentation up size has its own setter.
     */
    public void setCapturePresentationVideoSize(int videoWidthPresentation, int videoHeightPresentation) {
        this.videoPresentationWidthCapture = videoWidthPresentation;
        this.videoPresentationHeightCapture = videoHeightPresentation;
        sp.put(KEY_VIDEO_PRESENTATION_WIDTH_CAPTURE, videoWidthPresentation);
        sp.put(KEY_VIDEO_PRESENTATION_HEIGHT_CAPTURE, videoHeightPresentation);
    }

    public void setPresentationVideoSize(int videoWidthPresentation, int videoHeightPresentation) {
        this.videoPresentationWidthUp = videoWidthPresentation;
        this.videoPresentationHeightUp = videoHeightPresentation;
        sp.put(KEY_VIDEO_PRESENTATION_WIDTH_UP, videoWidthPresentation);
        sp.put(KEY_VIDEO_PRESENTATION_HEIGHT_UP, videoHeightPresentation);
    }

    /**
     * Changes only the capture frame rate. The up, down and max rates are independent of it.
     */
    public void setCaptureVideoFps(int fps){
        this.fpsCapture = fps;
        sp.put(KEY_FPS_CAPTURE, fps);
    }

    /**
     * Writes one rate to both up and down. fpsSmall and fpsMax keep their own values, so
     * setVideoFps(30) with the default max leaves fpsMax at 20.
     */
    public void setVideoFps(int fps) {
        this.fpsUp = fps;
        this.fpsDown = fps;
        sp.put(KEY_FPS_UP, fps);
        sp.put(KEY_FPS_DOWN, fps);
    }

    /**
     * Sets the up and down rates separately, with up first.
     */
    public void setVideoFps(int upfps, int downfps) {
        this.fpsUp = upfps;
        this.fpsDown = downfps;
        sp.put(KEY_FPS_UP, upfps);
        sp.put(KEY_FPS_DOWN, downfps);
    }

    public void setSmallVideoFps(int fps) {
        this.fpsSmall = fps;
        sp.put(KEY_FPS_SMALL, fps);
    }

    /**
     * Stored independently of the other rates. Nothing here compares it with fpsUp or fpsDown.
     */
    public void setMaxVideoFps(int fps) {
        this.fpsMax = fps;
        sp.put(KEY_FPS_MAX, fps);
    }

    public void setCapturePresentationVideoFps(int fps) {
        this.fpsPresentationCapture = fps;
        sp.put(KEY_FPS_PRESENTATION_CAPTURE, fps);
    }

    public void setPresentationVideoFps(int fps) {
        this.fpsPresentationUp = fps;
        sp.put(KEY_FPS_PRESENTATION_UP, fps);
    }

    public void setPresentationMaxVideoFps(int fps) {
        this.fpsPresentationMax = fps;
        sp.put(KEY_FPS_PRESENTATION_MAX, fps);
    }

    /**
     * setServerAddress also calls this with true when the server reports the "shitong" platform,
     * which replaces any earlier choice.
     */
    public void setSimulcast(boolean simulcast) {
        this.simulcast = simulcast;
        sp.put(KEY_SIMULCAST, simulcast);
    }

    public void setMultistream(boolean multistream) {
        this.multistream = multistream;
        sp.put(KEY_MULTISTREAM, multistream);
    }

    public void setEnableH264HardwareEncoder(boolean enableH264HardwareEncoder) {
        this.enableH264HardwareEncoder = enableH264HardwareEncoder;
        sp.put(KEY_ENABLE_H264_HARDWARE_ENCODER, enableH264HardwareEncoder);
    }

    /**
     * The setter and getter follow the field's spelling, but the value is saved under
     * KEY_DISABLE_H264_HARDWARE_DECODER.
     */
    public void setDisableH264hHardwareDecoder(boolean disableH264hHardwareDecoder) {
        this.disableH264hHardwareDecoder = disableH264hHardwareDecoder;
        sp.put(KEY_DISABLE_H264_HARDWARE_DECODER, disableH264hHardwareDecoder);
    }

    public void setDisableFrameDropper(boolean disableFrameDropper) {
        this.disableFrameDropper = disableFrameDropper;
        sp.put(KEY_DISABLE_FRAME_DROPPER, disableFrameDropper);
    }

    public void setDisableCameraEncoder(boolean disableCameraEncoder) {
        this.disableCameraEncoder = disableCameraEncoder;
        sp.put(KEY_DISABLE_CAMERA_ENCODER, disableCameraEncoder);
    }

    /**
     * Saved under a different key from setUT12CameraId. Either setting can be changed without
     * affecting the other.
     */
    public void setUT12CameraEncoder(boolean enable) {
        this.ut12CameraEncoder = enable;
        sp.put(KEY_UT12_CAMERA_ENCODER, enable);
    }

    public void setUT12CameraId(int ut12CameraId) {
        this.ut12CameraId = ut12CameraId;
        sp.put(KEY_UT12_CAMERA_ID, ut12CameraId);
    }

    public void setHDZ3CameraEncoder(boolean enable) {
        this.hdz3CameraEncoder = enable;
        sp.put(KEY_HDZ3_CAMERA_ENCODER, enable);
    }

    public void setSpeakerphone(String speakerphone) {
        this.speakerphone = speakerphone;
        sp.put(KEY_SPEAKERPHONE, speakerphone);
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
        sp.put(KEY_IMAGE_FILE_PATH, imageFilePath);
    }

    public void setPrintLogs(boolean printLogs) {
        this.printLogs = printLogs;
        sp.put(KEY_PRINT_LOGS, printLogs);
    }

    public boolean isShiTongPlatform() {
        return isShiTongPlatform;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getMcuHost() {
        return mcuHost;
    }

    public String getLivingRecorderServer() {
        return livingRecorderServer;
    }

    public String getSpeakerphone() {
        return speakerphone;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public int getVideoWidthCapture() {
        return videoWidthCapture;
    }

    public int getVideoHeightCapture() {
        return videoHeightCapture;
    }

    public int getVideoWidthUp() {
        return videoWidthUp;
    }

    public int getVideoHeightUP() {
        return videoHeightUp;
    }

    public int getVideoWidthDown() {
        return videoWidthDown;
    }

    public int getVideoHeightDown() {
        return videoHeightDown;
    }

    public int getBandwidthUp(){
        return bandwidthUp;
    }

    public int getBandwidthDown (){
        return bandwidthDown;
    }

    public int getBandwidthSmall() {
        return bandwidthSmall;
    }

    public int getBandwidthPresentation() {
        return bandwidthPresentation;
    }

    public int getVideoWidthSmall() {
        return videoWidthSmall;
    }

    public int getVideoHeightSmall() {
        return videoHeightSmall;
    }

    public int getVideoPresentationWidthCapture() {
        return videoPresentationWidthCapture;
    }

    public int getVideoPresentationHeightCapture() {
        return videoPresentationHeightCapture;
    }

    public int getVideoPresentationWidthUp() {
        return videoPresentationWidthUp;
    }

    public int getVideoPresentationHeightUp() {
        return videoPresentationHeightUp;
    }

    public int getFpsCapture() {
        return fpsCapture;
    }

    public int getFpsUp() {
        return fpsUp;
    }

    public int getFpsDown() {
        return fpsDown;
    }

    public int getFpsSmall() {
        return fpsSmall;
    }

    public int getFpsMax() {
        return fpsMax;
    }

    public int getFpsPresentationCapture() {
        return fpsPresentationCapture;
    }

    public int getFpsPresentationUp() {
        return fpsPresentationUp;
    }

    public int getFpsPresentationMax() {
        return fpsPresentationMax;
    }

    public boolean isSimulcast() {
        return simulcast;
    }

    public boolean isMultistream() {
        return multistream;
    }

    public boolean isEnableH264HardwareEncoder() {
        return enableH264HardwareEncoder;
    }

    public boolean isDisableH264hHardwareDecoder() {
        return disableH264hHardwareDecoder;
    }

    public boolean isDisableFrameDropper() {
        return disableFrameDropper;
    }

    public boolean isDisableCameraEncoder() {
        return disableCameraEncoder;
    }

    public boolean isUT12CameraEncoder() {
        return ut12CameraEncoder;
    }

    public int getUT12CameraId() {
        return ut12CameraId;
    }

    public boolean isHDZ3CameraEncoder() {
        return hdz3CameraEncoder;
    }

    public boolean isPrintLogs() {
        return printLogs;
    }

    /**
     * Resolves and stores the server settings for address, then reports the outcome only through
     * callBack. The HTTP call is handed to OkHttpUtil with an okhttp3 Callback, so callBack is
     * invoked from whichever thread delivers that response, not from inside this method.
     */
    public void setServerAddress(String address, CallBack callBack) {
        // The address is placed verbatim between the scheme and the path, so it must be a host,
        // optionally with a port, and no scheme. An address ending in "/" produces a double slash
        // before "api".
        String requestURL = String.format("https://%s/api/v3/app/getPlatform", address);
        OkHttpUtil.doGet(requestURL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport error no setting is changed, and the failure message carries the
                // exception text.
                callBack.failure("server address set failed. " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string before parsing. A body that is not JSON
                // makes the next line throw JSONException, which is handled below.
                String resultJson = response.body().string();
                try {
                    JSONObject result = new JSONObject(resultJson);
                    // optInt returns 0 when "code" is missing or not numeric, so such replies take
                    // the failure branch just like any code other than 200.
                    int code = result.optInt("code");
                    if (code == 200) {
                        // Reading "data" as a string and parsing it again accepts both a nested
                        // object, which optString returns as its JSON text, and a string holding
                        // JSON. If "data" is missing, optString yields "", and parsing that throws
                        // JSONException, which is reported as a failure.
                        String dataJson = result.optString("data");
                        JSONObject data = new JSONObject(dataJson);
                        // optString gives "" for a missing platform, which matches neither branch
                        // below.
                        String platform = data.optString("platform");
                        // For "shitong", three things change: the platform flag becomes true,
                        // simulcast is forced on, and the address becomes the API server. The MCU
                        // host and live push address keep whatever was stored before.
                        if (platform.equals("shitong")) {
                            setShiTongPlatform(true);
                            setSimulcast(true);
                            setApiServer(address);
                        } else if (platform.equals("yunshi")) {
                            setShiTongPlatform(false);
                            setApiServer(address);
                            if (!"".equals(data.optString("mcuHost")) && !"".equals(data.optString("livePushAddr"))) {
                                setMcuHost(data.optString("mcuHost"));
                                setLivingRecorderServer(data.optString("livePushAddr"));
                            }
                        }
                        // Success is reported for any reply with code 200, including an
                        // unrecognised platform, in which case no setting was changed.
                        callBack.success("server address set success.");
                    } else {
                        // A code other than 200 leaves every setting as it was.
                        callBack.failure("server address set failed.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the JSONObject constructors throw here, and each runs before any setter
                    // is called. A parse failure therefore changes no setting.
                    callBack.failure("server address set failed. " + e.getMessage());
                }
            }
        });
    }
}
