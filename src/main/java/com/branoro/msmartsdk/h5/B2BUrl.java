/*
 * Holds the gateway address and the relative request paths the SDK sends to it, as string and int
 * constants. It also holds two community-site links built from a public base. Most paths carry no
 * leading slash, but a few begin with one.
 */
package com.branoro.msmartsdk.h5;

public class B2BUrl {
    /**
     * The host carries no scheme and the port is kept apart; the version prefix has neither a
     * leading nor a trailing slash, so whatever joins these must add the separators.
     */
    public static final String HOST = "gateway-api.example";
    public static final int PORT = 10050;
    public static final String VERSION = "v2/b2bgateway";



    public static final String TO_SHARE_FAMILY = "share/request";
    public static final String TO_SHARE_RESPONSE= "share/response";
    public static final String URL_EXECUTE_SCENE  = "scene/exe";


    //家庭账户相关
    public static final String TO_ADD_AREA="domain/create";
    public static final String TO_DEL_AREA="domain/delete";


    public static final String GET_AREA_DEVICE_LIST = "domain/get_device";
    public static final String DELETE_AREA_DEVICE = "domain/delete_device";
    public static final String AREA_ADD_DEVICE = "domain/add_device";
    public static final String URL_GET_DOMAIN_LIST = "domain/list";
    public static final String MODIFY_AREA_DEVICE = "domain/set";



    public static final String URL_BBS_PUBLIC = "http://community.example";
    public static final String URL_BBS_TEST = "http://community-test.example";

    /**
     * Both community links are built on the public base, not the test one; the list link ends in
     * an empty cate= parameter for the caller to fill in. As compile-time constants these values
     * are inlined into any class that uses them, which must be rebuilt after a change here.
     */
    public static final String URL_ZHIYIN = URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin";
    public static final String URL_ZHIYIN_LIST = URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin&cate=";



    /**
     * This value equals TO_DELETE_SHARE_USER, and TO_DELETE_SHARE_USER_LIST equals
     * TO_DEL_FAMILY_USER; each is a separate constant, so editing one leaves its twin unchanged.
     */
    public static final String TO_EXIT_OTHER_FAMILY="share/user/quit";
    public static final String URL_GATEWAY_TRANSPORT="transport";
    public static final String TO_DELETE_SHARE_USER_LIST="share/user/delete";
    public static final String TO_DEL_FAMILY_USER="share/user/delete";

    //用户退出家庭
    public static final String TO_DELETE_SHARE_USER="share/user/quit";

    //网关子设备相关
    public static final String TO_REVISE_GATEWAYNAME="subdevice/update";
    public static final String TO_DEL_GATEWAYNAME="subdevice/del";
    public static final String GET_GATEWAY_CHILD_LIST="subdevice/list";
    /**
     * These three paths begin with a slash, unlike most entries here, so code that joins paths to
     * a base must handle both forms.
     */
    public static final String GET_GATEWAY_CHILD_STATUS="/subdevice/get_status";
    public static final String GET_GATEWAY_ALL_CHILD_STATUS="/subdevice/get_all_status";
    public static final String TO_GATEWAY_CHILD_CONTROL="/subdevice/control";

    //获得家庭列表
    public static final String GET_HOME_LIST="house/list";
    public static final String TO_MODIFY_HOUSE_NAME="house/modify";
    public static final String TO_DELETE_HOME="house/del";

    //获取家庭用户
    public static final String GET_FAMILY_USER_LIST="user/list";
    public static final String GET_SHARE_USER_LIST="share/user/list";

    //获得家庭设备列表
    public static final String GET_HOME_DEVICE_LIST="gateway/appliance/list";
    public static final String TO_REVISE_DEVICE_NAME="appliance/modify";

    //获得网关信息
    public static final String GET_GATEWAY_BY_HOMEID="gateway/info";
    public static final String UNBIND_GATEWAY="gateway/delete";
    public static final String TO_GET_GATEWAY_INFO="gateway/info";
    public static final String TO_MODIFY_GATEWAY_NAME="gateway/modify";
    public static final String TO_DELETE_WG="gateway/delete";

    //网关相关
    public static final String TO_GATEWAY_SWITCH="defence/switch";
    /**
     * This path begins with a slash, as does the OTA start path below.
     */
    public static final String GET_GATEWAY_STATUS="/gateway/get_status";

    //Scene
    public static final String GET_SCENE_LIST = "scene/list";
    public static final String DELETE_SCENE = "scene/del";


    //获取Token相关
    public static final String GET_DEVICEID_BY_WAN = "appliance/rand/getid";
    public static final String GET_VERIFY_CODE = "third/ys/msg/server/openYSService/smsCode";
    public static final String OPEN_YS_SERVICE = "third/ys/user/server/openYSService";
    public static final String GET_ACCESS_TOKEN = "third/ys/token/getAccessToken";

    //软件更新
    public static final String GET_UPDATE_CHECK="app/main/update/check";

    //OTA
    public static final String GET_OTA_UPDATE_CHECK="ota/update/check";
    public static final String TO_OTA_UPDATE_START="/ota/update/start";

    //第三方小程序相关
    public static final String command_third_plugin_update_check = "app/all/update/check";

    //报警相关
    public static final String RELEASE_ALARM="alarm/release";

    //扫码登陆
    public static final String CONFIRM_PAD_LOGIN = "sync/app/user/confirm";

    /**
     * The result is the same path as URL_EXECUTE_SCENE with a leading slash added, folded into a
     * single constant at compile time.
     */
    public static final String TOPIC_EXE_SCENE= "/scene" + "/exe";

    //工程师账号登录相关
    public static final String TO_ENG_LOGIN ="setup/login";
    public static final String GET_ENG_TOKEN ="setup/gettoken";
    public static final String GET_ENG_TRANSFER ="setup/migrate/req";
    public static final String TO_ENG_TRANSFER ="setup/migrate/submit";


}
