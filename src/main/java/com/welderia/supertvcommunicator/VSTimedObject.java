package com.welderia.supertvcommunicator;

import java.util.Date;

/**
 * A programme timed on the TV: a record or a reminder.
 */
public class VSTimedObject {

	private int id;
	private String name;
	private Date startDateTime;
	private Date endDateTime;
	private String repeatOptions;
	private int change;
	private int playback;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getRepeatOptions() {
		return repeatOptions;
	}

	public void setRepeatOptions(String repeatOptions) {
		this.repeatOptions = repeatOptions;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	public int getPlayback() {
		return playback;
	}

	public void setPlayback(int playback) {
		this.playback = playback;
	}
}
