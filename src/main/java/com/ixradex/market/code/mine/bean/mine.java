/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixradex.market.code.mine.bean;

public class mine {
}
