// Stand-in for the SwiftPass WeChat pay SDK's MainApplication, a billing service that is not
// rebuilt here: only the trade type that the library reads.
package com.switfpass.pay;

public class MainApplication {
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
