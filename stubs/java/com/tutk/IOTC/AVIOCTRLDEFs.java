/*
 * Stand-in for the IO-control definitions of the TUTK IOTC camera SDK, whose native library is not
 * to be had: the message types the app sends and the payloads it builds. A channel is a
 * little-endian int in the first four bytes; the video mode (rotation 0-3) is the byte after it.
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0100;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0110;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x0120;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ = 0x0130;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP = 0x0131;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ = 0x0132;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x0140;

	/** PTZ control byte: start cruising; 0 stops. */
	public static final byte AVIOCTRL_PTZ_AUTO = 9;

	private static byte[] channelContent(int channel) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).array();
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelContent(channel);
		}
	}

	/** Also the layout of the IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP reply. */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] content = channelContent(channel);
			content[4] = mode;
			return content;
		}
	}

	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}
}
