/*
 * Holds one chat line: its text plus an int that marks who produced it.
 */
package com.lorsanex.xana.model;

/**
 * 问答机器人的一条对话；state 1 为用户发出，2 为机器人回答
 */
public class TalkingBean {

	private String message;
	private int state;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
