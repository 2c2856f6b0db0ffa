/*
 * Callback contract for conference events: authorization and connection, local and remote video
 * views, streams with voice activity, roster changes, voice staging, errors, disconnects,
 * presentation and whiteboard reloads, screen share, layout, recording, live state, chat, role and
 * conference status. SELBEMEXListenerImpl gives every method an empty body, so callers can extend
 * it and override only the events they need.
 */
package com.selbemex.listeners;

import com.selbemex.SELBEMEXView;
import com.selbemex.entities.ConferenceStatus;
import com.selbemex.entities.ErrorCode;
import com.selbemex.entities.Participant;
import com.selbemex.entities.Stage;

import java.util.List;

public interface SELBEMEXListener {

    void onAuthorizationStatus(boolean isAuthorized);

    void onConnected();

    void onCallConnected();

    void onLocalVideo(String displayName, SELBEMEXView view);

    void onRemoteVideo(String displayName, SELBEMEXView view);

    void onAddView(String displayName, SELBEMEXView view, String mediaType);

    void onRemoveView(String displayName, SELBEMEXView view);

    void onLocalStream(String streamID, String streamType, String voiceActivity);

    void onRemoteStream(String streamID, String streamTyse, String voiceActivity);

    void onAddParticipant(Participant participant);

    /**
     * Removal passes only the participant ID string, while add and update pass a full Participant.
     */
    void onRemoveParticipant(String id);

    void onUpdateParticipant(Participant participant);

    void onStageVoice(List<Stage> stages);

    void onError(ErrorCode error, String message);

    /**
     * There are two disconnect callbacks, one for the connection and one for the call, and each
     * gets a string describing the kind of disconnect.
     */
    void onDisconnect(String type);

    void onCallDisconnect(String disconnectType);

    void onPresentation(boolean active, String streamType);

    void onPresentationReload(String roomUuid);

    void onWhiteboardReload(String roomUuid, String participantID);

    void onScreenShareState(boolean active);

    /**
     * Layout changes come in two parts: this call carries the layout name and values, and
     * onLayoutUpdateParticipants carries the participant list.
     */
    void onLayoutUpdate(String layoutName, String hostLayoutValue, String subRoster);

    void onLayoutUpdateParticipants(List<String> participants);

    void onRecordState(boolean active);

    void onLiveState(boolean active);

    void onChatMessage(String displayName, String message);

    void onRoleUpdate(String role);

    void onConferenceUpdate(ConferenceStatus conferenceStatus);
}
