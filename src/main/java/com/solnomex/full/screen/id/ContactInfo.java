/*
 * Plain holder built once per contact row; its package-visible fields are read directly, as
 * ContactsTest does with name.
 */
package com.solnomex.full.screen.id;

/**
 * One row of the contact list: the display name and the path of its saved picture.
 */
public final class ContactInfo {

	String name;

	String imagePath;

	public ContactInfo(String name, String imagePath) {
		this.name = name;
		this.imagePath = imagePath;
	}
}
