/*
 * Adapter that implements every SELBEMEXListener callback with an empty body. A subclass can
 * override only the events it cares about, and any callback it does not override is ignored.
 */
package com.selbemex.listeners;

import com.selbemex.SELBEMEXView;
import com.selbemex.entities.ConferenceStatus;
import com.selbemex.entities.ErrorCode;
import com.selbemex.entities.Participant;
import com.selbemex.entities.Stage;

import java.util.List;

/**
 * The class is not abstract, so it can also be created directly as a listener that discards every
 * event.
 */
public class SELBEMEXListenerImpl implements SELBEMEXListener {

    @Override
    public void onAuthorizationStatus(boolean isAuthorized) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onCallConnected() {
    }

    @Override
    public void onLocalVideo(String displayName, SELBEMEXView view) {
    }

    @Override
    public void onRemoteVideo(String displayName, SELBEMEXView view) {
    }

    @Override
    public void onAddView(String displayName, SELBEMEXView view, String mediaType) {
    }

    @Override
    public void onRemoveView(String displayName, SELBEMEXView view) {
    }

    @Override
    public void onLocalStream(String streamID, String streamType, String voiceActivity) {
    }

    /**
     * The parameter here is named streamType, not streamTyse as in the interface; Java matches
     * overrides by signature, not by parameter names, so this still implements onRemoteStream.
     */
    @Override
    public void onRemoteStream(String streamID, String streamType, String voiceActivity) {
    }

    @Override
    public void onAddParticipant(Participant participant) {
    }

    @Override
    public void onRemoveParticipant(String id) {
    }

    @Override
    public void onUpdateParticipant(Participant participant) {
    }

    @Override
    public void onStageVoice(List<Stage> stages) {
    }

    @Override
    public void onChatMessage(String displayName, String message) {
    }

    /**
     * Errors are dropped by default. A subclass that needs failures surfaced must override
     * onError.
     */
    @Override
    public void onError(ErrorCode error, String message) {
    }

    /**
     * Both disconnect callbacks do nothing by default, so a caller that must clean up its UI when
     * the connection or the call ends has to override each one.
     */
    @Override
    public void onDisconnect(String type) {
    }

    @Override
    public void onCallDisconnect(String disconnectType) {
    }

    @Override
    public void onPresentation(boolean active, String streamType) {
    }

    @Override
    public void onPresentationReload(String roomUuid) {
    }

    @Override
    public void onWhiteboardReload(String roomUuid, String participantID) {
    }

    @Override
    public void onScreenShareState(boolean active) {
    }

    @Override
    public void onLayoutUpdate(String layoutName, String hostLayoutValue, String subRoster) {
    }

    /**
     * Only the participant list of a layout change reaches this method. The layout name and values
     * arrive separately through onLayoutUpdate.
     */
    @Override
    public void onLayoutUpdateParticipants(List<String> participants) {
    }

    @Override
    public void onRecordState(boolean active) {
    }

    @Override
    public void onLiveState(boolean active) {
    }

    @Override
    public void onRoleUpdate(String role) {
    }

    /**
     * Conference status updates are ignored unless this is overridden.
     */
    @Override
    public void onConferenceUpdate(ConferenceStatus conferenceStatus) {
    }
}
