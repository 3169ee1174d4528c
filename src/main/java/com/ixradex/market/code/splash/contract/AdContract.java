/*
 * Declares the splash screen's countdown and navigation callbacks, along with an empty presenter
 * interface.
 */
package com.ixradex.market.code.splash.contract;

public interface AdContract {

    interface View {

        void startCountDown();

        void toNextActivity();

    }

    interface Presenter {

    }
}
