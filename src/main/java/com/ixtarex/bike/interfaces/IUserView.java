/*
 * View asked to refresh itself from the current user model.
 */
package com.ixtarex.bike.interfaces;

public interface IUserView extends IView {
    public void refreshUserModel();
}
