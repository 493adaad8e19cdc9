// Stand-in for the maker's tools library, which is not served: holds the host's settings.
package com.velnetor.tools;

public class JrmfClient {
    public static final int WX_PAY_TYPE_WALLET_PAY = 1;
    public static int WX_PAY_TYPE = 0;

    private static String partnerId;
    private static String baseUrl;
    private static boolean isTintStatusBar;
    private static String wxAppId;

    public static void init(String partnerId, String baseUrl, boolean isTintStatusBar, String wxAppId) {
        JrmfClient.partnerId = partnerId;
        JrmfClient.baseUrl = baseUrl;
        JrmfClient.isTintStatusBar = isTintStatusBar;
        JrmfClient.wxAppId = wxAppId;
    }

    public static String getPartnerid() {
        return partnerId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean getIsTintStatusBar() {
        return isTintStatusBar;
    }

    public static String getWxAppId() {
        return wxAppId;
    }
}
