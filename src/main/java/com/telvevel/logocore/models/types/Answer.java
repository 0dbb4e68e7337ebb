/*
 * Holds one solved-logo record: user id, pack id and logo id. Only the user id can change after
 * construction, through setUid.
 */
package com.telvevel.logocore.models.types;

public class Answer {

	private long uid;
	private int pid;
	private int lid;
	public int getLid() {
		return lid;
	}
	public long getUid() {
		return uid;
	}
	public int getPid() {
		return pid;
	}
	
	public Answer(long uid, int pid, int lid) {
		super();
		this.lid = lid;
		this.pid = pid;
		this.uid = uid;
	}
	
	public void setUid(long uid) {
		this.uid = uid;
	}
	
}
