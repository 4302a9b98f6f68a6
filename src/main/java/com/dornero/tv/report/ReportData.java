/*
 * Holds the string constants used as report values and the payload classes whose fields become
 * query parameters. Every Report* class extends ReportCommon, directly or through another payload,
 * and adds only private String fields with accessors. ReportCommon.getReportInfo reads those
 * fields by reflection, so field names are the parameter names and the full set of fields,
 * inherited ones included, decides what a report carries. PlayingContentData stands apart: it does
 * not extend ReportCommon and keeps public fields.
 */
package com.dornero.tv.report;

/***
 * 上报所用到的常量
 *
 */
@SuppressWarnings("unused")
public class ReportData {
    /**
     * A constant's value is sent exactly as written when passed to a setter, so the receiving side
     * has to match these strings, not the constant names.
     */
    public static final String ORIGIN_ADDRESS_APP_START = "origin_app_start";
    public static final String ORIGIN_ADDRESS_PERSON_CENTER = "origin_address_person_center";

    public static final String RESULT_ADDRESS_DONE = "result_address_done";
    public static final String RESULT_ADDRESS_CANCEL = "result_address_cancel";

    // App状态
    public static final String ORIGIN_APP_START_FROM_ORDER = "origin_app_start_from_order";
    public static final String ORIGIN_APP_START_APP_CLICK = "origin_app_start_app_click";
    public static final String ORIGIN_APP_PLAYBILLSHOW_USER = "origin_app_playbillshow_user";
    public static final String ORIGIN_APP_PLAYBILLSHOW_REMINDER = "origin_app_playbillshow_reminder";

    // 个人中心
    public static final String ORIGIN_CHILD_PERSON_CENTER = "origin_child_person_center";
    public static final String ORIGIN_CHILD_KEY_UP = "origin_child_key_up";
    public static final String ORIGIN_CHILD_CLOSE_WINDOW = "origin_child_close_window";

    // 购买相关
    public static final String ORIGIN_BUY_OK_WINDOW = "origin_buy_ok_window";
    public static final String ORIGIN_BUY_OK_QRCODE = "origin_buy_ok_qrcode";
    public static final String ORIGIN_BUY_FAV_LIST = "origin_buy_ok_fav_list";
    public static final String ORIGIN_BUY_PLAY_OVER = "origin_buy_ok_play_over";

    public static final String RESULT_CHILDHELP_SUCCESS = "result_childhelp_success";
    public static final String RESULT_CHILDHELP_FAILURE_OVER = "result_childhelp_failure_over";
    public static final String RESULT_CHILDHELP_FAILURE_UNKOWN = "result_childhelp_failure_unkown";
    public static final String RESULT_CHILDHELP_CNACEL = "result_childhelp_cnacel";

    // 收藏列表
    public static final String ORIGIN_FAVORITE_KEY_OK = "origin_favorate_key_ok";
    public static final String ORIGIN_FAVORITE_LIST = "origin_favorate_list";
    public static final String RESULT_FAVORITE_DONE = "result_favorate_done";
    public static final String RESULT_FAVORITE_CANCEL = "result_favorate_cancel";

    public static final String RESULT_LOGIN_SUCCESS = "result_login_success";
    public static final String RESULT_LOGIN_FAILURE = "result_login_failure";
    public static final String RESULT_LOGIN_CANCEL = "result_login_cancel";

    public static final String RESULT_VIDEO_BUFFER_CLOSE_APP = "result_video_buffer_close_app";
    public static final String RESULT_VIDEO_BUFFER_FAIL = "result_video_buffer_fail";
    public static final String RESULT_VIDEO_BUFFER_SUCCESS = "result_video_buffer_success";
    // play
    public static final String ORIGIN_PLAY_PLAY_CAROUSEL = "origin_play_play_carousel";
    public static final String ORIGIN_PLAY_ORDER_PLAY_IN_APP = "origin_play_order_play_in_app";
    public static final String ORIGIN_PLAY_ORDER_PLAY_OUT_APP = "origin_play_order_play_out_app";
    public static final String ORIGIN_PLAY_ON_CREATE_APP = "origin_play_on_create_app";
    public static final String ORIGIN_PLAY_CLICK_CHANNEL_ITEM = "origin_play_click_channel_item";
    public static final String ORIGIN_PLAY_PLAY_END_POP_CHILD_BUY = "origin_play_play_end_pop_child_buy";
    public static final String ORIGIN_PLAY_PLAY_END_POP_SELF_BUY = "origin_play_play_end_pop_self_buy";
    public static final String ORIGIN_PLAY_PLAY_END_POP_REPLAY = "origin_play_play_end_pop_replay";
    public static final String ORIGIN_PLAY_PLAY_END_POP_BACK = "origin_play_play_end_pop_back";
    public static final String ORIGIN_PLAY_RETRY_LOAD_OVERTIME = "origin_play_retry_load_overtime";
    public static final String ORIGIN_PLAY_RETRY_PLAY_ERROR = "origin_play_retry_play_error";
    public static final String ORIGIN_PLAY_CLICK_MERCHANDISE_ITEM = "origin_play_click_merchandise_item";
    public static final String ORIGIN_PLAY_CLICK_FAV_SELF_BUY = "origin_play_click_fav_self_buy";
    public static final String ORIGIN_PLAY_CLICK_FAV_CHILD_BUY = "origin_play_click_fav_child_buy";
    public static final String ORIGIN_PLAY_CLICK_FAV_REPLAY = "origin_play_click_fav_replay";

    // 升级
    public static final String UPGRADE_CHOOSE_BACK_KEY = "upgrade_choose_back_key";
    public static final String UPGRADE_CHOOSE_CANCEL_BUTTON = "upgrade_choose_cancel_button";
    public static final String UPGRADE_CHOOSE_UPGRADE_BUTTON = "upgrade_choose_upgrade_button";
    public static final String UPGRADE_METHOD_FORCE = "upgrade_method_force";
    public static final String UPGRADE_METHOD_NORMAL = "upgrade_method_normal";
    public static final String ORIGIN_UPGRADE_BACKGROUND_BUTTON = "origin_upgrade_background_button";
    public static final String ORIGIN_UPGRADE_BACK_KEY = "origin_upgrade_back_key";
    public static final String UPGRADE_DOWN_SUCCESS = "upgrade_down_success";
    public static final String UPGRADE_DOWN_FAILURE = "upgrade_down_failure";

    // 开机时间
    public static final String ORIGIN_USE_TIME_ORDER_START = "origin_use_time_order_start";
    public static final String ORIGIN_USE_TIME_LAUNCHER_START = "origin_use_time_launcher_start";

    // 播放tip
    public static final String RESULT_PLAY_TIP_CLOSE_AUTO = "result_play_tip_close_auto";
    public static final String RESULT_PLAY_TIP_BUTTON_CLICK = "result_play_tip_button_click";
    public static final String RESULT_PLAY_TIP_CLOSE_BACK = "result_play_tip_close_back";
    /**
     * These fixed values, like every constant here, hold only lowercase letters and underscores,
     * so the stripping and URL encoding in ReportCommon leave them unchanged.
     */
    public static final String TYPE_PLAY_TIP_APP_INSIDE = "type_play_tip_app_inside";//固定值
    public static final String TYPE_PLAY_TIP_APP_OUTSIDE = "type_play_tip_app_outside";//固定值

    // 播放完成弹窗
    public static final String RESULT_PLAY_END_PLAY_AGAIN = "type_play_end_play_again";
    public static final String RESULT_PLAY_END_BUY_OWN = "type_play_end_buy_own";
    public static final String RESULT_PLAY_END_BUY_CHILDREN = "type_play_end_buy_children";
    public static final String ORIGIN_ORDER_DONE = "origin_order_done";
    public static final String ORIGIN_ORDER_CANCEL = "origin_order_cancel";
    public static final String RESULT_PLAY_END_CLOSE_AUTO = "type_play_end_close_auto";
    public static final String RESULT_PLAY_END_CLOSE_BACK = "type_play_end_close_back";

    public static final String TYPE_PLAY_END_VOD = "type_play_end_vod";//固定值

    public static final String TYPE_PLAY_END_PLAY_BACK = "type_play_end_play_back";//固定值

    /**
     * Start report with the common fields plus origin and login_status. The setter is named
     * setLoginStatus, but the parameter name comes from the field, so it goes out as login_status.
     */
    public static class ReportStartData extends ReportCommon {
        private String origin;
        private String login_status;

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setLoginStatus(String loginStatus) {
            this.login_status = loginStatus;
        }
    }

    /**
     * Address change report with the common fields, origin and result. The getters serve callers
     * only; getReportInfo reads the fields directly.
     */
    public static class ReportAddressChangeData extends ReportCommon {
        private String origin;
        private String result;

        public void setResult(String result) {
            this.result = result;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getResult() {
            return result;
        }

        public String getOrigin() {
            return origin;
        }

    }

    /**
     * Login report that adds only result to the common fields; with RESULT_LOGIN_SUCCESS set, its
     * fragment ends &result=result_login_success.
     */
    public static class ReportLoginData extends ReportCommon {
        private String result;

        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * Extends ReportChildData, so its report holds the common fields, then origin, product_id and
     * product_name, then result.
     */
    public static class ReportFavoriteData extends ReportChildData {
        private String result;

        public void setResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Adds origin, product_id and product_name to the common fields. ReportFavoriteData,
     * ReportBuyData, ReportPlayEndData and ReportPlayContentData build on it, and
     * ReportPlayTipData does so through ReportFavoriteData.
     */
    public static class ReportChildData extends ReportCommon {
        private String origin;
        private String product_id;
        private String product_name;

        public String getOrigin() {
            return origin;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }
    }

    /**
     * Adds no fields, so its report is exactly what ReportChildData yields.
     */
    public static class ReportBuyData extends ReportChildData {
    }

    /**
     * Inherits through ReportFavoriteData, so it reports origin, product_id, product_name and
     * result on top of the common fields, with nothing of its own.
     */
    public static class ReportPlayTipData extends ReportFavoriteData {

    }

    /**
     * Declares its own product_id and product_name instead of extending ReportChildData, so it has
     * no origin field.
     */
    public static class ReportOrderTipData extends ReportCommon {
        private String product_id;
        private String product_name;
        private String result;

        public void setResult(String result) {
            this.result = result;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Carries origin, product_id, product_name, action_type and result beside the common fields,
     * all declared here rather than inherited from another payload.
     */
    public static class ReportCommonData extends ReportCommon {
        private String origin;
        private String product_id;
        private String product_name;
        private String action_type;
        private String result;

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getAction_type() {
            return action_type;
        }

        public void setAction_type(String action_type) {
            this.action_type = action_type;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }
    }

    /**
     * Crash report that adds crash_info. Like any value, it loses &, =, |, spaces and newlines
     * before encoding, so a multi-line text arrives joined into one line with no spaces.
     */
    public static class ReportCrashInfo extends ReportCommon {
        private String crash_info;

        public void setCrash_info(String crash_info) {
            this.crash_info = crash_info;
        }
    }

    /**
     * Adds use_time and start_origin to the common fields; both are strings, so a duration has to
     * be formatted by the caller first.
     */
    public static class ReportAppTime extends ReportCommon {
        private String use_time;// 使用时长
        private String start_origin;

        public void setUse_time(String use_time) {
            this.use_time = use_time;
        }

        public void setStart_origin(String start_origin) {
            this.start_origin = start_origin;
        }
    }

    /**
     * Root of the upgrade payloads: it adds upgrade_version. ReportUpgradeChoose,
     * ReportUpgradeDownload and ReportUpgradeBackground inherit it and report it before their own
     * field.
     */
    public static class ReportUpgradeCheck extends ReportCommon {
        private String upgrade_version; // 升级到版本

        public void setUpgrade_version(String upgrade_version) {
            this.upgrade_version = upgrade_version;
        }

        public String getUpgrade_version() {
            return upgrade_version;
        }

    }

    /**
     * Reports the common fields, upgrade_version, then op_type. With upgrade_version "2.1" and
     * op_type UPGRADE_CHOOSE_BACK_KEY, the fragment ends
     * &upgrade_version=2.1&op_type=upgrade_choose_back_key.
     */
    public static class ReportUpgradeChoose extends ReportUpgradeCheck {
        private String op_type;

        public void setOp_type(String op_type) {
            this.op_type = op_type;
        }

        public String getOp_type() {
            return op_type;
        }
    }

    /**
     * Reports the common fields, upgrade_version, then result.
     */
    public static class ReportUpgradeDownload extends ReportUpgradeCheck {
        private String result;

        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * Reports the common fields, upgrade_version, then origin.
     */
    public static class ReportUpgradeBackground extends ReportUpgradeCheck {
        private String origin;

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getOrigin() {
            return origin;
        }
    }

    /**
     * Extends ReportCommon directly, so it has no upgrade_version; it reports upgrade_method and
     * previous_version instead.
     */
    public static class ReportUpgradeInstall extends ReportCommon {
        // 升级方式
        private String upgrade_method;

        private String previous_version; // 升级前版本

        public void setUpgrade_method(String upgrade_method) {
            this.upgrade_method = upgrade_method;
        }

        public void setPrevious_version(String previous_version) {
            this.previous_version = previous_version;
        }
    }

    /**
     * Not a ReportCommon subclass, so it has no getReportInfo. Its fields are public and are read
     * and written directly, and startTime is the only field in this class tree that is not a
     * String.
     */
    public static class PlayingContentData {
        public String origin;
        public long startTime;
        public String product_id;
        public String product_name;// 商品名

        public String channel_item_code; // 频道item代码：直播节目代码，如果是商品展示则为商品id
        public String channel_name; // 频道名称
        public String channel_type; // 频道类型
        public String play_type;// 播放类型 （直播，商品展示）
    }

    /**
     * Play end report: the ReportChildData fields, then channel_item_code, channel_name,
     * channel_type, play_type and play_time. The first four of these share names with
     * PlayingContentData fields but are held as Strings.
     */
    public static class ReportPlayEndData extends ReportChildData {
        private String channel_item_code; // 频道item代码：直播节目代码，如果是商品展示则为商品id
        private String channel_name; // 频道名称
        private String channel_type; // 频道类型
        private String play_type;// 播放类型 （直播，商品展示）
        private String play_time;// 播放时间timestamp

        public String getPlay_time() {
            return play_time;
        }

        public void setPlay_time(String play_time) {
            this.play_time = play_time;
        }

        public String getChannel_item_code() {
            return channel_item_code;
        }

        public void setChannel_item_code(String channel_item_code) {
            this.channel_item_code = channel_item_code;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public String getChannel_type() {
            return channel_type;
        }

        public void setChannel_type(String channel_type) {
            this.channel_type = channel_type;
        }

        public String getPlay_type() {
            return play_type;
        }

        public void setPlay_type(String play_type) {
            this.play_type = play_type;
        }
    }

    /**
     * Buffer report with buffer_result, use_time and buffer_time. setUse_time takes no argument
     * and stores an empty string, which getReportInfo sends as use_time= with nothing after it.
     */
    public static class ReportBufferState extends ReportCommon {
        private String buffer_result;
        private String use_time;
        private String buffer_time;

        public void setBuffer_result(String buffer_result) {
            this.buffer_result = buffer_result;
        }

        public void setBuffer_time(String buffer_time) {
            this.buffer_time = buffer_time;
        }

        public void setUse_time() {
            this.use_time = "";
        }

        public String getBuffer_result() {
            return buffer_result;
        }

        public String getBuffer_time() {
            return buffer_time;
        }

        public String getUse_time() {
            return use_time;
        }
    }

    /**
     * Like ReportPlayEndData it extends ReportChildData, but its item code goes out as channel_id
     * instead of channel_item_code, and it has no play_time.
     */
    public static class ReportPlayContentData extends ReportChildData {

        private String channel_id; // 频道item代码：直播节目代码，如果是商品展示则为商品id
        private String channel_type; // 频道类型
        private String channel_name; // 频道名称
        private String play_type; // 播放类型 （直播，商品展示）

        public void setPlay_type(String play_type) {
            this.play_type = play_type;
        }

        public void setChannel_type(String channel_type) {
            this.channel_type = channel_type;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public String getChannel_type() {
            return channel_type;
        }

        public String getPlay_type() {
            return play_type;
        }

        public String getChannel_name() {
            return channel_name;
        }
    }

    /**
     * Extends ReportOrderTipData, so it reports product_id, product_name and result, then
     * tip_type, on top of the common fields.
     */
    public static class ReportPlayCompleteTipData extends ReportOrderTipData {
        private String tip_type;

        public void setTip_type(String tip_type) {
            this.tip_type = tip_type;
        }

        public String getTip_type() {
            return tip_type;
        }
    }
}
