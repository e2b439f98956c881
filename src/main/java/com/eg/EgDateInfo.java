package com.eg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Dates formatted the way the agent writes them in logs and detail rows. */
public class EgDateInfo {
	public String egetDate() {
		return egetDate(System.currentTimeMillis());
	}

	public String egetDate(long time) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(time));
	}

	public String egetDateUS() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
	}

	/** The current time in ms; with utc true, shifted by the local zone's offset to UTC wall time. */
	public long egetUTCDate(boolean utc) {
		long now = System.currentTimeMillis();
		return utc ? now - TimeZone.getDefault().getOffset(now) : now;
	}
}
