/*
 * Describes a loading dialog request through show and cancelable flags, which only the three
 * static factories can set.
 */
package com.branoro.events;

public class ShowLoadingDialogEvent {
    //显示加载对话框
    private boolean show;
    /**
     * Only showUncancelLoading changes this, so showLoading and hideLoading both report true.
     */
    private boolean cancelable = true;

    /**
     * Being private, it forces callers to go through the factories and so blocks any other mix of
     * flags.
     */
    private ShowLoadingDialogEvent() {
    }

    /**
     * 显示不可取消的dialog
     */
    public static ShowLoadingDialogEvent showUncancelLoading() {
        ShowLoadingDialogEvent event = new ShowLoadingDialogEvent();
        event.show = true;
        event.cancelable = false;
        return event;
    }

    /**
     * 显示可取消的dialog
     */
    public static ShowLoadingDialogEvent showLoading() {
        ShowLoadingDialogEvent event = new ShowLoadingDialogEvent();
        event.show = true;
        return event;
    }

    /**
     * 隐藏dialog
     */
    public static ShowLoadingDialogEvent hideLoading() {
        ShowLoadingDialogEvent event = new ShowLoadingDialogEvent();
        // Matches the field's false default but states the intent explicitly.
        event.show = false;
        return event;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
