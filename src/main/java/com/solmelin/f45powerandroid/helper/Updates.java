/*
 * Broadcasts to Observer fragments. It keeps a list of attached observers and one string state.
 * Each broadcast method forwards its arguments to the same-named hook on every attached observer,
 * in attach order. setState stores the state and then calls update on all of them.
 */
package com.solmelin.f45powerandroid.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Updates {
	
	private String state;
	private List<Observer> observerList = new ArrayList<>();

	public String getState() {
		return state;
	}

	/**
	 * The context argument is not used.
	 */
	public void setState(Context context, String state) {
		this.state = state;
		updateObservers();
	}

    public void attach(Observer observer){
    	// Duplicates are allowed, so an observer attached twice is notified twice per broadcast.
    	observerList.add(observer);		
	}
    
    public void detach(Observer observer){
    	// Removes one occurrence only.
    	observerList.remove(observer);
    }

    /**
     * Attaching or detaching from inside a hook during a broadcast makes the for-each loop throw
     * ConcurrentModificationException.
     */
    public void updateObservers() {
    	for(Observer observer: observerList) {
    		observer.update();
    	}
	}
    
    public void showTimer(boolean show) {
    	for(Observer observer: observerList) {
            observer.showTimer(show);
        }
    }
    
    public void showRestoreNotice(boolean show) {
        for(Observer observer: observerList) {
            observer.showRestoreNotice(show);
        }
    }
     
    public void setImageBitmap() {
    	for(Observer observer: observerList) {
            observer.setImageBitmap();
        }
    }
    
    public void showAlbumCover() {
    	for(Observer observer: observerList) {
            observer.showAlbumCover();
        }
    }
    
    public void setComplianceMessage() {
        for(Observer observer: observerList) {
            observer.setComplianceMessage();
        }
    }

    public void showUpdatingView(boolean status, String msg) {
        for(Observer observer: observerList) {
            observer.showUpdatingView(status, msg);
        }
    }

    public void setScreenStates(String message) {
        for(Observer observer: observerList){
            observer.setScreenStates(message);
        }
    }

    public void setUIState(int uiState) {
        for(Observer observer: observerList){
            observer.setUIState(uiState);
        }
    }

    public void setSessionInformation(String[][] sessionInformations) {
        for(Observer observer: observerList) {
            observer.setSessionInformation(sessionInformations);
        }
    }

    public void setFranchiseeSetting() {
        for(Observer observer: observerList){
            observer.setFranchiseeSetting();
        }
    }

    public void onUDPUpdates(String title, String currentCal, String totalCal, String totalPreBurn, String maxPreBurn, String splusScore,String curStatus, String intensity) {
        for(Observer observer: observerList){
            // The observer-side hook for this broadcast is named UDPMessages.
            observer.UDPMessages(title, currentCal, totalCal, totalPreBurn, maxPreBurn, splusScore,curStatus,intensity);
        }
	    
    }
}
