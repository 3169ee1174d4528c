/*
 * Empty class: it declares no fields or methods and holds no data.
 */
package com.ixradex.market.code.topic.bean;

public class Oauth {

}
