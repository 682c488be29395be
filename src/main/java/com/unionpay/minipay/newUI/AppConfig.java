/*
 * Holds process-wide configuration as static fields: result codes, debug and environment flags,
 * and the gateway, portal and QR-code endpoints. Derived values are computed once, top to bottom,
 * when the class initializes. Changing useTestEnv or useAltHost later does not update
 * selectedEnvMode, sameHostFlag or the endpoints; only the system properties read here override
 * the endpoints.
 */
package com.unionpay.minipay.newUI;

/**
 * AppConfig.java - 应用配置项
 *
 * */
public class AppConfig {

    public static int resultError = 90000;
    public static int  resultChannelException = 90001;
    public static int resultChannelFailed = 90002;
    public static int resultTxnFailed = 90003;
    public static boolean debugEnabled = true;
    /** 使用备用主机 */
    public static boolean useAltHost = false;
    /** 测试环境 */
    public static boolean useTestEnv = false;
    public static int  envModeTest= 1;
    /**
     * With useTestEnv false, selectedEnvMode resolves to this value, 2, and the alternate pair
     * below resolves to 4 the same way.
     */
    public static int envModeLive = 2;
    /**选中的环境 */
    public static int selectedEnvMode = useTestEnv ? envModeTest : envModeLive;
    public static int envModeTestAlt = 3;
    public static int envModeLiveAlt = 4;
    /** 选中的环境 */
    public static int selectedEnvModeAlt = useTestEnv ? envModeTestAlt : envModeLiveAlt;
    public static boolean sameHostFlag = useTestEnv;

    /** 服务器地址 */
    public static final String defaultHost = useAltHost ? "203.0.113.10" : "gateway-vpn.example";
    public static final int defaultPort = useAltHost ? 8443 : 443;
    /** 服务器地址设置：系统属性 minipay.gateway.host / minipay.gateway.port，缺省为上面的地址 */
    public static final String activeHost = System.getProperty("minipay.gateway.host", sameHostFlag ? "172.17.237.138" : defaultHost);
    /**
     * Integer.getInteger falls back to the default when the property is absent or not an integer.
     * With the flags as set, !sameHostFlag is true, so the default is defaultPort, which is 443.
     */
    public static final int activePort = Integer.getInteger("minipay.gateway.port", !sameHostFlag ? defaultPort : 443);

    public static final String portalBaseUrl = System.getProperty("minipay.portal.url", useTestEnv
            ? "https://172.17.248.242/portal/rest/"  //int
            : "https://portal.example/portal/rest/");//pro

    //扫码支付请求地址
    public static final String qrCodeBaseUrl = System.getProperty("minipay.qrcode.url", useTestEnv
            ? "https://172.17.248.18:443/b2c/qrcode/"
            : "https://qrcode.example/b2c/qrcode/");

}
