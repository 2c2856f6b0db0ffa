package com.branoro.widget.chatpopup;

// CORE-SHELL
public class PopupListAdapter {
}
