/*
 * Declares an empty public class in the splash presenter package with no members.
 */
package com.ixradex.market.code.splash.presenter;

public class AdPresenter {

}
