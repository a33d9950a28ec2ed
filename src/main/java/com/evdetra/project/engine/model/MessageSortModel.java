/*
 * Serializable holder for one message category: code, id, image, name and URL strings, two counts
 * and a msgArray string. Every field has a default of an empty string or zero, so getters never
 * return null unless null is set explicitly.
 */
package com.evdetra.project.engine.model;

import java.io.Serializable;

public class MessageSortModel implements Serializable {
	/**
	 * Fixed at 1L, so the runtime does not compute a UID from the class shape, and compatible
	 * field changes keep older serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;

	private String sortCode = "";
	private String sortId = "";
	private String sortImg = "";
	private String sortName = "";
	private String sortUrl = "";
	/**
	 * messageCount and msgTotal are separate ints, and nothing here keeps one in step with the
	 * other.
	 */
	private int messageCount = 0;
	private int msgTotal = 0;
	private String msgArray = "";

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortImg() {
		return sortImg;
	}

	public void setSortImg(String sortImg) {
		this.sortImg = sortImg;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortUrl() {
		return sortUrl;
	}

	public void setSortUrl(String sortUrl) {
		this.sortUrl = sortUrl;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public String getMsgArray() {
		return msgArray;
	}

	public void setMsgArray(String msgArray) {
		this.msgArray = msgArray;
	}

	public int getMsgTotal() {
		return msgTotal;
	}

	public void setMsgTotal(int msgTotal) {
		this.msgTotal = msgTotal;
	}

}
