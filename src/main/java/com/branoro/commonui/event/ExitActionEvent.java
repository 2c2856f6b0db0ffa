package com.branoro.commonui.event;

/**
 * fileName：ExitActionEvent <br>
 * for:退出Activity <br>
 *
 */

public class ExitActionEvent extends BaseEvent {
}
