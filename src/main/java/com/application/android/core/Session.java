package com.application.android.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a central store point for data which is only valid during a user session.
 * If you need to store data permanently across application restarts, you have to do it using the preferences.
 */
public class Session {
    private static Session instance = null;

    public List<IInvitationCountDisplay> listInvitationCountDisplays = new ArrayList<IInvitationCountDisplay>();

    private final List<Long> listInvitationsInProcess = new ArrayList<Long>();

    private Session() {
    }

    /**
     * Lazily creates the single shared instance on first call. The check is not synchronized, so
     * the first call is expected from one thread.
     */
    public static Session getInstance() {
        if(instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void addInvitationCountDisplay(IInvitationCountDisplay invitationCountDisplay) {
        listInvitationCountDisplays.add(invitationCountDisplay);
    }

    public void removeInvitationCountDisplay(IInvitationCountDisplay invitationCountDisplay) {
        listInvitationCountDisplays.remove(invitationCountDisplay);
    }

    /**
     * Iterates the live list, so a display that adds or removes itself during refresh makes the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public void notifyInvitationCountDisplays() {
        for (IInvitationCountDisplay display : listInvitationCountDisplays) {
            display.refreshInvitationCountDisplay();
        }
    }


    /**
     * Duplicates are kept. One remove takes out only one occurrence.
     */
    public void addInvitationInProcess(Long invitationId) {
        listInvitationsInProcess.add(invitationId);
    }

    public boolean isInvitationInProcess(Long invitationId) {
        return listInvitationsInProcess.contains(invitationId);
    }

    /**
     * With a Long argument this resolves to remove(Object), not remove(int index). Returns false
     * if the id was not present.
     */
    public boolean removeInvitationInProcess(Long invitationId) {
        return listInvitationsInProcess.remove(invitationId);
    }
}
