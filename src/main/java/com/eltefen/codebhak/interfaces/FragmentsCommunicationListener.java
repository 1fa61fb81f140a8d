/*
 * Operations that fragments call on their host: drawer, navigation, listener refresh, image
 * detection.
 */
package com.eltefen.codebhak.interfaces;

public interface FragmentsCommunicationListener {
    void onFragmentsCommunication();

    void lockOrUnLockDrawer(boolean lock);

    void switchToHomeFragment();

    void openNavigationDrawer();

    void updateFragmentsListener();

    void startImageDetection();
}
