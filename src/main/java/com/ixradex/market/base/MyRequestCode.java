/*
 * Request codes for startActivityForResult, grouped by feature in blocks of a thousand.
 */
package com.ixradex.market.base;

/**
 * <p>功能说明：管理Requestcode</p>
 */

public class MyRequestCode {

    public static int LOGIN = 1000;
    public static int REGISTER = 1001;

    public static int COMMENT = 2000;

    public static int PUBLISH_TOPIC = 3000;
    public static int FROM_TOPIC_FACE = 3001;


}
