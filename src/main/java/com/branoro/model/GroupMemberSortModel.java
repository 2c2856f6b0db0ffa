/*
 * Pairs an IM group Member with its SortModel so that one list entry carries both; each stays null
 * until it is set.
 */
package com.branoro.model;

import com.branoro.im.sdk.model.Member;

public class GroupMemberSortModel {

	private Member member;

	private SortModel sortModel;

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public SortModel getSortModel() {
		return sortModel;
	}

	public void setSortModel(SortModel sortModel) {
		this.sortModel = sortModel;
	}
}
