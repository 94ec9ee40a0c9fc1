/*
 * Collects the detail fields of one contact. Phones, emails, organization and address are
 * label-to-value maps; IM, websites, events and relations are sets of label/value Pairs; name,
 * image, note and SIP address are single values. Getters return the live collections, so callers
 * see later additions.
 */
package com.ralrorel.browse.items;

import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContactDetailItem {

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getImage() {
		return Image;
	}

	public void setImage(byte[] image) {
		Image = image;
	}

	/**
	 * Map entries are keyed by label: adding a second value with the same key replaces the first.
	 */
	public void addPhone(String key, String value) {
		phones.put(key, value);
	}

	public Map getPhonesMap() {
		return phones;
	}

	public void addEmail(String key, String value) {
		emails.put(key, value);
	}

	public Map getEmailsMap() {
		return emails;
	}

	public void addOrganization(String key, String value) {
		organization.put(key, value);
	}

	public Map getOrganization() {
		return organization;
	}

	/**
	 * Set entries keep several values per label; only a pair with identical label and value is
	 * collapsed.
	 */
	public void addIm(String key, String value) {
		im.add(new Pair<>(key, value));
	}

	public Set getImMap() {
		return im;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void addAddress(String key, String value) {
		address.put(key, value);
	}

	public Map getAddressMap() {
		return address;
	}

	public void addWebsite(String key, String value) {
		webSites.add(new Pair<String, String>(key, value));
	}

	public Set getWebSites() {
		return webSites;
	}

	public void addEvent(String key, String value) {
		events.add(new Pair<>(key, value));
	}

	public Set getEventsMap() {
		return events;
	}

	public void addRelation(String key, String value) {
		relations.add(new Pair<String, String>(key, value));
	}

	public Set getRelations() {
		return relations;
	}

	public Pair getSipAddress() {
		return sipAddress;
	}

	/**
	 * Each call replaces the previous SIP pair; it stays null until first set.
	 */
	public void setSipAddress(String key, String value) {
		this.sipAddress = new Pair<>(key, value);
	}

	private String name;
	private byte[] Image = null;
	private Map phones = new HashMap<>();
	private Map emails = new HashMap<>();
	private Map organization = new HashMap<>();
	/**
	 * HashSet gives no order, so these entries iterate in an unspecified order.
	 */
	private Set im = new HashSet<>();
	private Map address = new HashMap<>();
	private Set webSites = new HashSet<>();
	private Set events = new HashSet<>();
	private String note;
	private Set relations = new HashSet<>();
	private Pair sipAddress;
}
