/*
 * Stands in for an NFC tag, which the test host has not got: a MIFARE Classic 1K card or a MIFARE
 * Ultralight card that keeps the blocks and pages written to it. It is a Robolectric shadow of the
 * platform's tag technology base (android.nfc.tech.BasicTagTechnology): connect, close and
 * transceive, which answers the MIFARE commands that the platform's MifareClassic and
 * MifareUltralight send (authenticate 60/61, read 30, write A0, Ultralight write A2). A command the
 * card refuses gets no answer, which the platform reports as an IOException. Enable it with
 * Config(shadows = NfcTagStandIn.class); make a card with classic() or ultralight() and hand its
 * tag() to the app as Android does.
 */
package com.ixlerio.ihome;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cards live in one static map shared by all shadow instances, keyed by Arrays.toString of the
 * serial number. Each platform tech object finds its card through its Tag's ID.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class NfcTagStandIn {

	/** A card in the field, found by its serial number. */
	public static class Card {
		final boolean classic;
		final byte[] uid;
		/**
		 * Classic cards hold 64 blocks of 16 bytes, so sector s holds blocks 4s to 4s+3, and block
		 * 4s+3 is its trailer.
		 */
		final byte[] memory;
		boolean present = true;
		/**
		 * The sector last authenticated, or -1 for none. Classic reads and writes are allowed only
		 * in this sector.
		 */
		int authSector = -1;

		Card(boolean classic, byte[] uid, int size) {
			this.classic = classic;
			this.uid = uid;
			this.memory = new byte[size];
		}

		/** The tag as Android hands it over: NfcA plus MifareClassic or MifareUltralight. */
		public Tag tag() {
			Bundle nfcA = new Bundle();
			nfcA.putShort("sak", (short) (classic ? 0x08 : 0x00));
			nfcA.putByteArray("atqa", classic ? new byte[] { 0x04, 0x00 } : new byte[] { 0x44, 0x00 });
			int tech = classic ? 8 : 9; // TagTechnology.MIFARE_CLASSIC, MIFARE_ULTRALIGHT
			// The technology list pairs 1 with the NfcA bundle and the MIFARE type with an empty
			// bundle, in the same order as the extras array.
			return Tag.createMockTag(uid, new int[] { 1, tech }, new Bundle[] { nfcA, new Bundle() }, 0);
		}

		/** The 16 bytes of a Classic block, or of four Ultralight pages from the given one. */
		public byte[] block(int index) {
			int unit = classic ? 16 : 4;
			// For Ultralight the index is a page, so block(4) returns pages 4 to 7, which is bytes
			// 16 to 31.
			return Arrays.copyOfRange(memory, index * unit, index * unit + 16);
		}

		/** Writes a Classic block, as another phone would have. */
		public void put(int block, byte[] data) {
			System.arraycopy(data, 0, memory, block * 16, 16);
		}

		/** Key A of a Classic sector, as the card keeps it. */
		public byte[] key(int sector) {
			// Key A is the first six bytes of the sector trailer. For sector 2 that is block 11,
			// bytes 176 to 181.
			return Arrays.copyOfRange(memory, (sector * 4 + 3) * 16, (sector * 4 + 3) * 16 + 6);
		}

		/** Takes the card out of the field. */
		public void remove() {
			// From then on connect() fails with IOException and transceive() fails with
			// TagLostException.
			present = false;
		}
	}

	private static final Map<String, Card> cards = new HashMap<>();

	/** A blank Classic 1K card as shipped: every sector opens with key A FFFFFFFFFFFF. */
	public static Card classic() {
		byte[] uid = { 0x3A, 0x7C, 0x51, 0x0E };
		Card card = new Card(true, uid, 1024);
		// Block 0 gets the serial number, then the XOR of its four bytes, then the same 0x08 that
		// tag() reports as sak.
		System.arraycopy(uid, 0, card.memory, 0, 4);
		card.memory[4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
		card.memory[5] = 0x08;
		for (int sector = 0; sector < 16; sector++) {
			int trailer = (sector * 4 + 3) * 16;
			Arrays.fill(card.memory, trailer, trailer + 16, (byte) 0xFF);
			// Bytes 6 to 9 of each trailer get these four values, and bytes 0-5 and 10-15 stay FF.
			System.arraycopy(new byte[] { (byte) 0xFF, 0x07, (byte) 0x80, 0x69 }, 0, card.memory, trailer + 6, 4);
		}
		// Every classic() card has this same serial number, so a second call replaces the earlier
		// card in the map.
		cards.put(Arrays.toString(uid), card);
		return card;
	}

	/** A blank Ultralight card with this many 4-byte pages; pages 0-3 hold its serial number, lock and OTP bytes. */
	public static Card ultralight(int pages) {
		byte[] uid = { 0x04, 0x21, 0x6B, 0x12, 0x5A, 0x3F, (byte) 0x80 };
		Card card = new Card(false, uid, pages * 4);
		System.arraycopy(uid, 0, card.memory, 0, 3);
		// Page 0 gets the first three serial bytes and page 1 the other four. All other bytes stay
		// zero.
		System.arraycopy(uid, 3, card.memory, 4, 4);
		cards.put(Arrays.toString(uid), card);
		return card;
	}

	@RealObject
	private Object real;

	private Card card() throws IOException {
		Card card = cards.get(Arrays.toString(((TagTechnology) real).getTag().getId()));
		if (card == null || !card.present) {
			throw new TagLostException("Tag was lost.");
		}
		return card;
	}

	@Implementation
	protected void connect() throws IOException {
		Tag tag = ((TagTechnology) real).getTag();
		Card card = cards.get(Arrays.toString(tag.getId()));
		if (card == null || !card.present) {
			throw new IOException();
		}
		// Every connection starts unauthenticated, so a Classic sector must be authenticated again
		// after each connect.
		card.authSector = -1;
		tag.setConnectedTechnology(real instanceof MifareClassic ? 8 : real instanceof MifareUltralight ? 9 : 1);
		// The platform object keeps its own connected flag, and because its real connect is
		// replaced, the flag is set here by reflection.
		ReflectionHelpers.setField(real, "mIsConnected", true);
	}

	@Implementation
	protected void close() throws IOException {
		ReflectionHelpers.setField(real, "mIsConnected", false);
		((TagTechnology) real).getTag().setTechnologyDisconnected();
	}

	@Implementation
	protected byte[] transceive(byte[] cmd, boolean raw) throws IOException {
		Card card = card();
		byte[] answer = card.classic ? classic(card, cmd) : ultralight(card, cmd);
		if (answer == null) {
			// A refused command also drops any authentication, so the next Classic read or write
			// needs a fresh authenticate.
			card.authSector = -1;
			throw new IOException("Transceive failed");
		}
		return answer;
	}

	private static byte[] classic(Card card, byte[] cmd) {
		int block = cmd[1] & 0xFF;
		int sector = block / 4;
		// Byte 1 is the block number: for example, block 9 gives sector 2 with its trailer at byte
		// 176.
		int trailer = (sector * 4 + 3) * 16;
		switch (cmd[0] & 0xFF) {
		case 0x60: // authenticate with key A: serial number, key
			// Only the key in bytes 6 to 11 is compared, against key A in the trailer. The serial
			// number bytes are not checked.
			if (Arrays.equals(Arrays.copyOfRange(cmd, 6, 12), Arrays.copyOfRange(card.memory, trailer, trailer + 6))) {
				card.authSector = sector;
				return new byte[0];
			}
			return null;
		case 0x30: // read: key A never reads back
			if (card.authSector != sector) {
				return null;
			}
			byte[] data = Arrays.copyOfRange(card.memory, block * 16, block * 16 + 16);
			if (block * 16 == trailer) {
				Arrays.fill(data, 0, 6, (byte) 0);
			}
			return data;
		case 0xA0: // write; block 0 is the manufacturer block
			// A write must be exactly 18 bytes: the command, the block number and 16 data bytes.
			if (card.authSector != sector || block == 0 || cmd.length != 18) {
				return null;
			}
			System.arraycopy(cmd, 2, card.memory, block * 16, 16);
			return new byte[0];
		default:
			return null;
		}
	}

	private static byte[] ultralight(Card card, byte[] cmd) {
		int page = cmd[1] & 0xFF;
		int pages = card.memory.length / 4;
		if (page >= pages) {
			return null;
		}
		switch (cmd[0] & 0xFF) {
		case 0x30: // read four pages, rolling over at the end
			byte[] data = new byte[16];
			for (int i = 0; i < 16; i++) {
				// With 16 pages (64 bytes), reading page 14 returns pages 14, 15, 0 and 1.
				data[i] = card.memory[(page * 4 + i) % card.memory.length];
			}
			return data;
		case 0xA2: // write one page; pages 0-3 are not written here
			// A write must be exactly 6 bytes: the command, the page number and one 4-byte page.
			if (page < 4 || cmd.length != 6) {
				return null;
			}
			System.arraycopy(cmd, 2, card.memory, page * 4, 4);
			return new byte[0];
		default:
			return null;
		}
	}
}
