/*
 * Serves as the base for all cloud push messages. It holds the push envelope (user, type, content,
 * message) and defaults for getEventCode and getTips. getExtras reflects over the subclass's own
 * fields to build an Android Bundle. It renames the home-group and device keys and enriches device
 * entries from the local database.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.os.Bundle;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;

import java.lang.reflect.Field;

/**
 * class function description:数据推送消息基类，里面的所有的域都是字符串
 */
public class DataPushMsg {

    /**
     * The string that marks acceptance in push payloads. getExtras uses it to build isAccept.
     */
    public static final String ACCEPT = "1";

    /**
     * 用户信息
     */
    private String pushUserId;
    /**
     * 消息类型
     */
    private String pushType;

    /**
     * 消息内容
     */
    private String pushContent;


    /**
     * 消息内容
     */
    private String pushMessage;

    public String getPushType() {
        return pushType;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    /**
     * 通过反射将本类声明的各字段封装到bundle里
     */
    public Bundle getExtras(DataPushMsg obj) {

        // Only fields declared by the runtime class are read. Base fields are skipped, and so are
        // those of an intermediate parent. Static fields such as a subclass constant are included
        // under their own names.
        Field[] fields = getClass().getDeclaredFields();
        try {
            if (fields != null) {
                Bundle data = new Bundle();
                for (Field f : fields) {
                    // Needed because subclass fields are private. Values are read from obj, which
                    // must be an instance of this class, or Field.get throws.
                    f.setAccessible(true);
                    // Null values become "", while primitives always give text, e.g. a long 0
                    // gives "0".
                    String val = "";
                    if (f.get(obj) != null) {
                        val = f.get(obj).toString();
                    }
                    // Only these exact names are renamed. For example, oldHomegroupId keeps its
                    // own key.
                    if (f.getName().equals("homegroupId")) {
                        data.putString("familyID", val);
                    } else if (f.getName().equals("homegroupNumber")) {
                        data.putString("familyNumber", val);
                    } else if (f.getName().equals("applianceId")) {
                        data.putString("deviceID", val);

                        // Adds stored device details only when the device ID is in the local
                        // database. Otherwise the bundle has just deviceID.
                        Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(val);
                        if (device != null) {
                            data.putString("deviceName", device.getDeviceName());
                            data.putString("deviceType", device.getDeviceType());
                            data.putString("deviceSubType", device.getDeviceSubtype());
                            data.putString("SN", device.getDeviceSN());
                            data.putString("deviceSSID", device.getDeviceSSID());
                        }
                    } else if (f.getName().equals("accept")) {
                        // String "1" and int 1 both become true. Anything else, including "",
                        // becomes false.
                        data.putBoolean("isAccept", val.equals(ACCEPT));
                    } else {
                        data.putString(f.getName(), val);
                    }
                }
                // Added after the loop because pushMessage is a private base field that the
                // subclass reflection does not see.
                data.putString("pushMessage", pushMessage);
                return data;
            }
        } catch (IllegalAccessException e) {

        }

        // Reached when reading a field throws IllegalAccessException.
        return null;
    }

    /**
     * Subclasses override this; 0 means no specific event.
     */
    public int getEventCode() {
        return 0;
    }


    public String getTips() {
        return null;
    }

}
