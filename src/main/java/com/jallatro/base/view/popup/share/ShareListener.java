/*
 * Share callbacks: onBefore may return replacement content; the others report a channel's outcome.
 */
package com.jallatro.base.view.popup.share;

public interface ShareListener {
    public ShareContentInfo onBefore(ShareChanel shareChanel);
    public void onCancel(ShareChanel shareChanel);
    public void onComplete(ShareChanel shareChanel);
    public void onError(ShareChanel shareChanel);
}
