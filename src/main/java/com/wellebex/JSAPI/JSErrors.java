package com.wellebex.JSAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts for the error codes the bridge and LightJSAPI send to the page.
 */
public class JSErrors {
    /** The page named a method the bridge does not offer. */
    public static final String NO_METHOD = "10001";
    /** The page's params are not a JSON object. */
    public static final String BAD_PARAMS = "10002";

    public static final Map<String, String> ERROR_MAP = new HashMap<>();

    static {
        ERROR_MAP.put("10000", "调用接口出错");
        ERROR_MAP.put(NO_METHOD, "接口不存在");
        ERROR_MAP.put(BAD_PARAMS, "参数格式错误");
        ERROR_MAP.put("20204", "结果返回出错");
    }
}
