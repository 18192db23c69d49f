/*
 * Holds a contact's display name and phone number as a mutable pair; both fields start null until
 * set, and toString prints both for logs and assertions.
 */
package com.evroren.voice.calling.speaker.domain;

/**
 * 联系人信息: 姓名与号码
 */
public class ContactorInfo {

	/** 姓名 */
	private String name;
	/** 号码 */
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return "ContactorInfo [name=" + name + ", number=" + number + "]";
	}
}
