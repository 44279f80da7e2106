/*
 * Collects the server address, API path, charset and error-code constants. The hosts can be
 * overridden through JVM system properties.
 */
package common;

import java.nio.charset.Charset;

/**服务器的配置文件
 */
public class ServerConfig {
    /**
     * Falls back to the built-in address when the `server.host` property is unset.
     */
    public static final String SERVER_HOST = System.getProperty("server.host", "http://www.newsapp.example");
    /**
     * All `Requester` endpoints are built on this versioned base path.
     */
    public static final String API_HOST = SERVER_HOST + "/api/v8";
    public static final String API_VERSION = "v8";

    public static final String CHARSET_STR = "UTF-8";
    public static final Charset CHARSET = Charset.forName("UTF-8");
    public static final String ERROR_CODE_TOKEN_INVALIDATE = "3456";

    public static final String PIC_HOST = System.getProperty("pic.host", "http://img.newsapp.example");

    public static final String DEFAULT_SHARE_IMG = SERVER_HOST + "/assets/img/icon_share.png";

}
