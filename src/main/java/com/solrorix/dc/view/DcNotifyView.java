package com.solrorix.dc.view;

import com.branoro.im.sdk.model.IMSession;

import java.util.List;

/**
 * The notification screen: shows the sessions DcNotifyPresenterImpl loads.
 */
public interface DcNotifyView {

    void refreshList(List<IMSession> sessions);
}
