/*
 * Holds shared constants for analytics events: string names for event parameter keys, in lowercase
 * snake_case, and integer codes grouped under short headings such as search, operation and
 * download. Every field is public static final with a constant value, so Java inlines it into
 * callers at compile time, and changing one means recompiling the code that uses it.
 */
package org.zenlatec.analytics;

import android.support.annotation.Keep;

/**
 * Keeps the class as it is when the build shrinks code, so the class and its fields are not
 * removed or renamed even if nothing refers to them directly.
 */
@Keep
public class AlexEventsConstant {

    /**
     * Parameter key names. Every string value in this file is distinct, so a new key must not
     * reuse an existing value.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_CONTAINER = "container";
    public static final String PARAM_INDEX = "index";
    public static final String PARAM_ELEMENT = "element";
    public static final String PARAM_STYLE = "style";
    public static final String PARAM_ANIMATION = "animation";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_DURATION = "duration";
    public static final String PARAM_RESULT_CODE = "result_code";
    public static final String PARAM_RESULT_INFO = "result_info";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_FLAG = "flag";
    public static final String PARAM_PACKAGE = "package";
    public static final String PARAM_URL = "url";
    public static final String PARAM_REF_URL = "ref_url";
    public static final String PARAM_TAB = "tab";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_FROM_POSITION = "from_position";
    public static final String PARAM_TO_POSITION = "to_position";
    public static final String PARAM_TO_DESTINATION = "to_destination";
    public static final String PARAM_FILE_TYPE = "file_type";
    public static final String PARAM_FILE_SIZE = "file_size";
    public static final String PARAM_CHECKED = "checked";
    public static final String PARAM_PATH_COUNT = "path_count";

    public static final String PARAM_POSITION = "position";

    public static final String PARAM_VERTICAL = "vertical";
    public static final String PARAM_HORIZONTAL = "horizontal";
    public static final String PARAM_LINK_ADDRESS = "link_address";

    public static final String PARAM_MODE = "mode";
    public static final String PARAM_IS_DEFAULT = "is_default";

    /**
     * 来源ID
     */
    public static final String PARAM_SOURCE_ID = "source_id";

    /**
     * 触发者
     */
    public static final String PARAM_TRIGGER = "trigger";

    // 搜索
    public static final int XALEX_SUGGESTION = 67247221;
    /**
     * Integer codes. Every code in this file has a distinct value, so a new code must not repeat
     * one, or the two can no longer be told apart.
     */
    public static final int XALEX_SEARCH = 67262837;
    // 操作
    public static final int XALEX_OPERATION = 67244405;
    public static final int XALEX_SHOW = 67240565;
    public static final int XALEX_CLICK = 67262581;
    public static final int XALEX_HIDE = 67247733;
    public static final int XALEX_SELECT = 67300725;
    public static final int XALEX_CHECK = 67243125;
    public static final int XALEX_LIST_EDIT = 67243381;
    // 调试
    public static final int XALEX_DEBUG = 67247477;
    // URL请求
    public static final int XALEX_URL_REQUEST = 67244149;
    // 下载
    public static final int XALEX_DOWNLOAD = 67240821;
    // 移动
    public static final int XALEX_MOVE = 67241077;
    // 分享
    public static final int XALEX_SHARE = 67241845;
    /**
     * These download and source keys sit among the integer codes rather than with the other keys.
     * The grouping is only visual and does not affect any value.
     */
    public static final String PARAM_DOWNLOAD_LOCATION = "download_location";
    public static final String PARAM_DOWNLOAD_NOTIFICATION = "download_notification";
    public static final String PARAM_FROM_SOURCE = "from_source";
    /**
     * Two more integer codes that sit outside the commented groups above.
     */
    public static final int XALEX_PROFILER_IMAGE_PROFILE = 67245173;
    public static final int XALEX_PROFILER_IMAGE_PREDICTION = 67245941;
    public static final String PARAM_NOTIFICATION_ENABLE = "notification_enable";
    public static final String PARAM_NOTIFICATION_BAR = "notification_bar";
    public static final String PARAM_BUBBLE_ENABLE = "bubble_enable";

    // 统计热词
    public static final String PARAM_HOTWORD = "hotword";
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_INPUT = "input";
    public static final String PARAM_TAKE = "take";

    public static final String PARAM_SEARCH_ENGINE = "search_engine";

    public static final String PARAM_LIST_TYPE = "list_type";
    public static final String PARAM_INPUT_LANGUAGE = "input_language";
    public static final String PARAM_SELECTION_POSITION = "selection_position";

    public static final String PARAM_INTERVAL = "interval";
    public static final String PARAM_TEMPERATURE_UNIT = "temperature_unit";
    /**
     * These are unit values, not key names. The degree sign is non-ASCII, so the source must be
     * compiled with an encoding that keeps it, such as UTF-8, or these strings change.
     */
    public static final String PARAM_TEMPERATURE_UNIT_C = "°C";
    public static final String PARAM_TEMPERATURE_UNIT_F = "°F";

    public static final String PARAM_AUTO_BRIGHTNESS = "auto_brightness";
    public static final String PARAM_FULL_SCREEN = "full_screen";
    public static final String PARAM_FONT_SIZE = "font_size";

    public static final String PARAM_REASON = "reason";

}
