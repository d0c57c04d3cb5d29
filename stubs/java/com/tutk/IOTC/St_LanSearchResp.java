/*
 * Stand-in for the LAN search result of the TUTK IOTC camera SDK, whose native library is not to be
 * had: one camera found by Camera.SearchLAN.
 */
package com.tutk.IOTC;

public class St_LanSearchResp {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
