/*
 * Gives the persist kinds as plain String constants, where each constant's value is exactly its
 * own field name, for code that handles the kind as text.
 */
package com.lanrobex.office.powerpoint.extractor.ppt.parser;

/**
 * Interface fields are implicitly public, static and final, and literal initializers make them
 * compile-time constants that can serve as switch case labels and are inlined into callers.
 */
public interface PersistTypeString {
	/**
	 * 该<code>PersistType</code>对应一个CurrentUserAtom容器
	 */
	String CurrentUserAtom = "CurrentUserAtom";

	/**
	 * 该<code>PersistType</code>对应一个UserEditAtom容器
	 */
	String UserEditAtom = "UserEditAtom";

	/**
	 * 该<code>PersistType</code>对应一个PersistDirectoryAtom容器
	 */
	String PersistDirectoryAtom = "PersistDirectoryAtom";

	/**
	 * 该<code>PersistType</code>对应一个Document容器
	 */
	String DocumentContainer = "DocumentContainer";

	/**
	 * 该<code>PersistType</code>对应一个MainMaster容器
	 */
	String MainMasterContainer = "MainMasterContainer";

	/**
	 * 该<code>PersistType</code>对应一个Notes容器
	 */
	String NotesContainer = "NotesContainer";

	/**
	 * 该<code>PersistType</code>对应一个Slide容器
	 */
	String SlideContainer = "SlideContainer";

	/**
	 * 该<code>PersistType</code>对应一个Handout容器
	 */
	String HandoutContainer = "HandoutContainer";

	/**
	 * 该<code>PersistType</code>对应一个ExternalOleObjectStg容器
	 */
	String ExternalOleObjectStg = "ExternalOleObjectStg";

	/**
	 * 该<code>PersistType</code>对应一个ExternalOleObject容器
	 */
	String ExternalOleObject = "ExternalOleObject";

	/**
	 * 该<code>PersistType</code>对应于OliveArt Type Picture record.
	 */
	String OliveArtPicture = "OliveArtPicture";

	/**
	 * 该<code>PersistType</code>包含了Sound的数据
	 */
	String Sound = "Sound";
}
