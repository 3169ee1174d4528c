/*
 * Four fixed categories: Banner, Top, Classify and Apk.
 */
package com.ixradex.market.code.market.bean;

public enum DataType {

    Banner,
    Top,
    Classify,
    Apk;

}
