/*
 * Lists the kinds of persisted record the parser can tag: the current-user and edit atoms, the
 * persist directory, the document, master, notes, slide and handout containers, and OLE, picture
 * and sound data.
 */
package com.lanrobex.office.powerpoint.extractor.ppt.parser;

/**
 * Constants keep their declared order, so ordinal() and compareTo() follow this list, and
 * reordering entries shifts those values.
 */
public enum PersistType {
	/**
	 * 该<code>PersistType</code>对应一个CurrentUserAtom容器
	 */
	CurrentUserAtom,

	/**
	 * 该<code>PersistType</code>对应一个UserEditAtom容器
	 */
	UserEditAtom,

	/**
	 * 该<code>PersistType</code>对应一个PersistDirectoryAtom容器
	 */
	PersistDirectoryAtom,

	/**
	 * 该<code>PersistType</code>对应一个Document容器
	 */
	DocumentContainer,

	/**
	 * 该<code>PersistType</code>对应一个MainMaster容器
	 */
	MainMasterContainer,

	/**
	 * 该<code>PersistType</code>对应一个Notes容器
	 */
	NotesContainer,

	/**
	 * 该<code>PersistType</code>对应一个Slide容器
	 */
	SlideContainer,

	/**
	 * 该<code>PersistType</code>对应一个Handout容器
	 */
	HandoutContainer,

	/**
	 * 该<code>PersistType</code>对应一个ExternalOleObjectStg容器
	 */
	ExternalOleObjectStg,

	/**
	 * 该<code>PersistType</code>对应一个ExternalOleObject容器
	 */
	ExternalOleObject,

	/**
	 * 该<code>PersistType</code>对应于OliveArt Type Picture record.
	 */
	OliveArtPicutre,

	/**
	 * 该<code>PersistType</code>包含了Sound的数据
	 */
	Sound,
}
