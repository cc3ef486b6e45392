/*
 * Process-wide singleton of config values. Flags are strings such as "0" and "1" and are compared
 * as text; for example, buoy "1" lets XmwMatrix show the floating dialog.
 */
package com.calribex.data;

/**
 * The game's configuration as the server's config call answers it, with defaults that keep every
 * screen working before it answers.
 */
public class XmwConfigData {

	private static XmwConfigData instance;

	public static synchronized XmwConfigData getInstance() {
		if (instance == null) {
			instance = new XmwConfigData();
		}
		return instance;
	}

	private XmwConfigData() {
	}

	public String account = "";
	public String buoy = "0";
	public String changeUser = "1";
	public String deny_xmbpay = "0";
	public String real_name_auth = "0";
	public String force_real_name_auth = "0";
	public boolean isOld = false;
	public String coinname = "Coin";
	// button colours of the exit dialog, as Color.parseColor reads them
	public String light = "#2E7D32";
	public String dark = "#C62828";
}
