/*
 * Carries one frame's type, state, request content, the id_f8 field and two text payloads from the
 * parser to the broadcast receivers; the class only stores values and checks nothing.
 */
package com.valrelio.info;

import java.io.Serializable;

/**
 * One parsed frame (Protocol.parseBag); sent in broadcasts as Serializable.
 */
public class FeedBackInfo implements Serializable {
	/**
	 * A fixed UID keeps Java serialization accepting the object after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Unset int fields read as 0 and unset strings as null, so a receiver cannot tell an unset
	 * number from a zero.
	 */
	private int feedBackType;
	private int feedBackState;
	private int feedBackReqContent;
	private int id_f8;
	private String feedBackData;
	private String feedBackPostData;

	public int getFeedBackType() {
		return feedBackType;
	}
	public void setFeedBackType(int feedBackType) {
		this.feedBackType = feedBackType;
	}
	public int getFeedBackState() {
		return feedBackState;
	}
	public void setFeedBackState(int feedBackState) {
		this.feedBackState = feedBackState;
	}
	public int getFeedBackReqContent() {
		return feedBackReqContent;
	}
	public void setFeedBackReqContent(int feedBackReqContent) {
		this.feedBackReqContent = feedBackReqContent;
	}
	public int getId_f8() {
		return id_f8;
	}
	public void setId_f8(int id_f8) {
		this.id_f8 = id_f8;
	}
	public String getFeedBackData() {
		return feedBackData;
	}
	public void setFeedBackData(String feedBackData) {
		this.feedBackData = feedBackData;
	}
	public String getFeedBackPostData() {
		return feedBackPostData;
	}
	public void setFeedBackPostData(String feedBackPostData) {
		this.feedBackPostData = feedBackPostData;
	}
}
