package com.syrarex.kidproject.bean;

/**
 * One member of a device's family list; the map that holds it is keyed by the member's account.
 */
public class MemberBean {

	/**
	 * The member's relation to the child, as the server's members list gives it.
	 */
	private String relation;

	/**
	 * The relation is stored as given, with no check for null or empty.
	 */
	public MemberBean(String relation) {
		this.relation = relation;
	}

	public String getRelation() {
		return relation;
	}
}
