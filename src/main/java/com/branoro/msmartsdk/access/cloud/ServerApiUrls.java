/*
 * Groups the server endpoint paths into three nested constant sets: user accounts, devices and
 * home groups. Every value is a relative path with no host and no leading slash, so it becomes a
 * full address only once it is joined to a base address. Interface members are implicitly public,
 * static and final, and nested interfaces are implicitly static. Callers therefore read them as
 * plain constants, such as ServerApiUrls.UserApiUrls.URL_LOGIN, with no instance needed.
 */
package com.branoro.msmartsdk.access.cloud;

/**
 * 描述：服务器接口地址常量
 */
public interface ServerApiUrls {

    /**
     * User-account paths. Most begin with user/, but the firmware check and the last two entries
     * use other top-level segments, so a prefix test on user/ would miss them.
     */
    interface UserApiUrls {

        String URL_MODIFY_USERINFO = "user/info/modify";

        String URL_GET_USER_INFO = "user/info/get";

        String URL_LOGIN = "user/login";

        String URL_GET_LOGIN_ID = "user/login/id/get";

        String URL_THIRD_LOGIN = "user/third/login";

        String URL_REGISTER_EMAIL = "user/email/register";

        String URL_REGISTER_MOBILE = "user/mobile/register";

        String URL_RESET_PWD_BY_EMAIL = "user/password/email/reset";

        String URL_RESET_PWD_BY_MOBILE = "user/password/mobile/reset";

        String URL_SEARCH_USER = "user/account/search";

        String URL_UPDATE_PUTHTOKEN = "user/push/token/update";

        String URL_UPLOAD_USERPIC = "user/profile/pic/upload";

        String URL_UPDATE_SESSION = "user/session/update";

        String URL_MODIFY_PWD = "user/password/modify";

        String URL_LOGOUT = "user/logout";

        String URL_GET_VERIFY_CODE = "user/mobile/verify/get";

        String URL_RESET_MOBILE_VERIFY_CODE = "user/reset/mobile/verify";

        String URL_MODIFY_MOBILE = "user/mobile/modify";

        /**
         * Sits in the user group even though its path begins with appliance/.
         */
        String URL_CHECK_FIRMWARE_VERSION = "appliance/wifi/update/check";

        /**
         * This entry and the next begin with a segment other than user/, unlike the account paths
         * above them.
         */
        String URL_REGISTER_WITH_THIRD_TOKEN = "midea/user/register";

        String URL_MIDEA_TOKEN_LOGIN = "midea/user/login";
    }

    /**
     * Device paths. These constants use lower-case command_ names rather than the URL_ style of
     * the user group, so a search for one naming style misses the other.
     */
    interface DeviceApiUrls {

        String command_appliance_register = "appliance/register";

        String command_appliance_active = "appliance/active";

        String command_appliance_list_get = "appliance/list/get";

        String command_appliance_info_modify = "appliance/info/modify";

        String command_appliance_type_list_get = "appliance/type/list/get";

        String command_appliance_sn_ap_exists = "appliance/sn/apExists";

        String command_app_info_get = "app/info/get";

        String command_appliance_info_bind_get = "appliance/info/bind/get";

        String command_appliance_user_bind_status_get = "appliance/user/bind/status/get";

        String command_appliance_user_bind = "appliance/user/bind";

        String command_appliance_user_unbind = "appliance/user/unbind";

        /**
         * Two transparent-send paths exist. The second differs only by an extra leading
         * b2bgateway/ segment, so the constant chosen decides which server route receives the same
         * command.
         */
        String command_appliance_transparent_send = "appliance/transparent/send";

        String command_appliance_transparent_send_2 = "b2bgateway/appliance/transparent/send";

        String command_third_open_device_bind = "third/open/device/bind";

        String command_appliance_delete = "appliance/delete";

        String command_user_modify_device_name = "appliance/user/mark/modify";

        String command_app_update_check = "app/update/check";

        String command_appliance_manager_group_get = "appliance/manager/group/get";

        String command_product_code_upload = "productcode/upload";

        String command_appliance_home_list_get = "appliance/home/list/get";

        String command_appliance_home_bind = "appliance/home/bind";

        String command_appliance_position_info = "appliance/position/info";

        String command_third_plugin_update_check = "app/widget/update/check";

        String command_appliance_2g_bind = "appliance/2g/bind";

        String command_appliance_pack_update_confirm = "appliance/pack/update/confirm";

        /**
         * Together with the b2bgateway/, third/ and productcode/ entries, this is one of the few
         * device paths outside the appliance/ and app/ prefixes.
         */
        String command_appliance_get_token = "iot/secure/getToken";

        /**
         * The constant name mentions bind, but the path has no bind segment, so match on the value
         * rather than the name.
         */
        String command_appliance_batch_info_bind_get = "appliance/batch/info/get";

        /**
         * The share paths cover invite, request, response, cancel and user-list steps, split
         * across appliance/user/share/ and appliance/share/.
         */
        String command_appliance_user_share_send = "appliance/user/share/invite/send";

        String command_appliance_share_beg = "appliance/user/share/request/send";

        String command_appliance_share_answer = "appliance/user/share/response";

        String command_appliance_share_user_list = "appliance/share/user/list";

        String command_appliance_user_list_get = "appliance/user/list/get";

        String command_appliance_user_share_cancel = "appliance/user/share/cancel";
    }

    /**
     * Home-group paths; every value here begins with homegroup/.
     */
    interface FamilyApiUrls {
        String command_add_home_group = "homegroup/add";

        String command_modify_home_group = "homegroup/info/modify";

        String command_get_home_group_list = "homegroup/list/get";

        String command_delete_home_group = "homegroup/delete";

        String command_set_default_home_group = "homegroup/default/set";

        String command_get_home_group_member = "homegroup/member/get";

        /**
         * The add flow has a send path and a response path. The join flow at the end of this group
         * has its own matching pair.
         */
        String command_home_group_member_add_response = "homegroup/member/add/response";

        String command_home_group_member_add_send = "homegroup/member/add/send";

        String command_home_group_member_delete = "homegroup/member/delete";

        String command_home_group_member_quit = "homegroup/member/quit";

        /**
         * These three search paths differ only in the key segment: number, id or name.
         */
        String command_home_group_number_search = "homegroup/number/search";

        String command_home_group_id_search = "homegroup/id/search";

        String command_home_group_name_search = "homegroup/name/search";

        String command_home_group_nickname_modify = "homegroup/nickname/modify";

        String command_home_group_member_join_send = "homegroup/member/join/send";

        String command_home_group_member_join_response = "homegroup/member/join/response";

        String command_home_group_role_get = "homegroup/role/get";
    }

}
