/*
 * Receiving end of Updates broadcasts. Every hook has an empty default body, so a subclass
 * overrides only the ones it needs. Updates calls the same hook on each attached observer.
 */
package com.solmelin.f45powerandroid.helper;

import androidx.fragment.app.Fragment;

/**
 * Create a new observer fragment class that extends this, then override the methods you want to
 */
public abstract class Observer extends Fragment {
    /**
     * Not assigned in this class; it stays null unless a subclass sets it.
     */
    protected Updates updates;

    public void update() {}

    public void showTimer(boolean show) {}

    public void showRestoreNotice(boolean show) {}

    public void setImageBitmap() {}

    public void showAlbumCover() {}

    public void setComplianceMessage() {}

    public void showUpdatingView(boolean show, String msg) {}

    public void setScreenStates(String msg) {}
    
    public void setUIState(int uiState) {}
    
    public void setSessionInformation(String[][] sessionInformations) {}
    
    public void setFranchiseeSetting() {}
    
    public void UDPMessages(String title, String currentCal, String totalCal, String totalPreBurn, String maxPreBurn, String splusScore,String curStatus, String intensity) {}
}
