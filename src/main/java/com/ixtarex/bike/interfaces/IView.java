/*
 * Base contract that every other view interface shown extends, so each can dismiss its loading
 * indicator.
 */
package com.ixtarex.bike.interfaces;

public interface IView {

    void dismissLoading();

}
