package com.zendatro.oauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * rsync-style file sync: one side describes its copy of a file by block hashes (gen_hashmap),
 * the other side turns its newer copy into an "asm", a list of block copies and literal bytes
 * (produce_asm), and the first side rebuilds the newer copy from its own blocks and the asm
 * (generateNewFile).
 *
 * <p>Hashes, per block of bs bytes (the last, shorter block included): the lowercase hex MD5
 * under "md5" and the 8-digit hex Adler-32 under "r", each written as ["hex"],["hex"],... in
 * block order. Asm: a sequence of operations, big-endian: byte 0 + int block index (copy that
 * block of the old file), or byte 1 + int length + the bytes (literal).
 */
public class RsyncUtils {
	private static final int ADLER_MOD = 65521;
	private static final byte OP_BLOCK = 0;
	private static final byte OP_DATA = 1;
	private static final Pattern HASH = Pattern.compile("\"([0-9a-fA-F]+)\"");

	/**
	 * The sync request for one file: repo, share, bs and the block hashes of data. bs 0 gives
	 * no blocks (the whole file then comes back as literal bytes).
	 */
	public static HashMap<String, String> gen_hashmap(String repo, byte[] data, int bs, int share) {
		StringBuilder md5 = new StringBuilder();
		StringBuilder r = new StringBuilder();
		// The bs > 0 test stops a zero or negative bs from looping forever. Empty data gives empty
		// md5 and r lists.
		for (int from = 0; bs > 0 && from < data.length; from += bs) {
			int length = Math.min(bs, data.length - from);
			if (from > 0) {
				md5.append(',');
				r.append(',');
			}
			md5.append("[\"").append(md5Hex(data, from, length)).append("\"]");
			// Adler-32 fits in 32 bits, so %08x always yields exactly eight digits.
			r.append("[\"").append(String.format("%08x", adler32(data, from, length))).append("\"]");
		}
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("repo", repo);
		hashmap.put("share", String.valueOf(share));
		hashmap.put("bs", String.valueOf(bs));
		hashmap.put("md5", md5.toString());
		hashmap.put("r", r.toString());
		return hashmap;
	}

	/**
	 * The asm that turns the file described by hashmap (bs, r, md5) into newData.
	 */
	public static byte[] produce_asm(byte[] newData, HashMap<String, String> hashmap) {
		int bs = Integer.parseInt(hashmap.get("bs"));
		List<String> md5s = hashes(hashmap.get("md5"));
		HashMap<Long, List<Integer>> blocksByWeak = new HashMap<Long, List<Integer>>();
		List<String> weaks = hashes(hashmap.get("r"));
		// Entries beyond the shorter of the two lists are ignored.
		for (int i = 0; i < weaks.size() && i < md5s.size(); i++) {
			// This is parsed as long because an Adler-32 above 7fffffff would overflow
			// Integer.parseInt.
			Long weak = Long.parseLong(weaks.get(i), 16);
			if (!blocksByWeak.containsKey(weak)) {
				blocksByWeak.put(weak, new ArrayList<Integer>());
			}
			// Blocks can share a weak hash. All of them are kept, and findBlock tells them apart
			// by MD5.
			blocksByWeak.get(weak).add(i);
		}

		ByteArrayOutputStream asm = new ByteArrayOutputStream();
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		int n = newData.length;
		int pos = 0;
		if (bs > 0 && !blocksByWeak.isEmpty()) {
			// The hash of the first window. When n < bs the loop below is skipped and only the
			// tail check runs.
			long weak = adler32(newData, 0, Math.min(bs, n));
			while (pos + bs <= n) {
				int block = findBlock(blocksByWeak, md5s, weak, newData, pos, bs);
				if (block >= 0) {
					// Pending literal bytes are written before the block copy, so the asm keeps
					// the byte order of newData.
					writeData(asm, literal);
					writeBlock(asm, block);
					pos += bs;
					// After a match the window jumps a whole block, so its hash is computed afresh
					// rather than rolled.
					weak = adler32(newData, pos, Math.min(bs, n - pos));
				} else {
					literal.write(newData[pos]);
					// Rolling needs the byte after the window. When pos + bs == n, the loop ends
					// after pos++ anyway.
					if (pos + bs < n) {
						weak = roll(weak, bs, newData[pos], newData[pos + bs]);
					}
					pos++;
				}
			}
			// a tail shorter than bs can still be the old file's last block
			if (pos < n) {
				int block = findBlock(blocksByWeak, md5s, adler32(newData, pos, n - pos), newData, pos, n - pos);
				if (block >= 0) {
					writeData(asm, literal);
					writeBlock(asm, block);
					pos = n;
				}
			}
		}
		// Whatever is left goes out as literal bytes. When bs is 0 or there are no old hashes,
		// that is all of newData.
		literal.write(newData, pos, n - pos);
		writeData(asm, literal);
		return asm.toByteArray();
	}

	/**
	 * The new file: the asm applied to the old file's blocks of bs bytes. A null asm (nothing
	 * came back) leaves the old file as it is.
	 */
	public static byte[] generateNewFile(byte[] old, byte[] asm, int bs) {
		if (asm == null) {
			return old;
		}
		ByteArrayOutputStream newFile = new ByteArrayOutputStream();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(asm));
		try {
			while (in.available() > 0) {
				// Any byte other than OP_BLOCK is read as a literal.
				byte op = in.readByte();
				if (op == OP_BLOCK) {
					// The offset is the block index times bs. The last block may be shorter, hence
					// the min: with bs 4 and a 10-byte old file, index 2 copies bytes 8 and 9.
					int from = in.readInt() * bs;
					newFile.write(old, from, Math.min(bs, old.length - from));
				} else {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					newFile.write(data);
				}
			}
		} catch (IOException e) {
			// An asm cut short ends in EOFException from readInt or readFully and is reported
			// here.
			throw new IllegalArgumentException("broken asm", e);
		}
		return newFile.toByteArray();
	}

	/**
	 * The bytes as readable text, e.g. "[0, 0, 0, 2]".
	 */
	public static String stringToByteArray(byte[] data) {
		return Arrays.toString(data);
	}

	/**
	 * Index of the old block with this weak hash and the MD5 of data[from, from + length), or -1.
	 */
	private static int findBlock(HashMap<Long, List<Integer>> blocksByWeak, List<String> md5s,
			long weak, byte[] data, int from, int length) {
		List<Integer> blocks = blocksByWeak.get(weak);
		if (blocks == null) {
			return -1;
		}
		String md5 = md5Hex(data, from, length);
		for (int block : blocks) {
			// Case is ignored because HASH accepts uppercase hex from the other side.
			if (md5s.get(block).equalsIgnoreCase(md5)) {
				return block;
			}
		}
		return -1;
	}

	private static void writeBlock(ByteArrayOutputStream asm, int block) {
		asm.write(OP_BLOCK);
		writeInt(asm, block);
	}

	/**
	 * Writes the pending literal bytes, if any, as one operation.
	 */
	private static void writeData(ByteArrayOutputStream asm, ByteArrayOutputStream literal) {
		if (literal.size() == 0) {
			return;
		}
		asm.write(OP_DATA);
		writeInt(asm, literal.size());
		byte[] data = literal.toByteArray();
		asm.write(data, 0, data.length);
		literal.reset();
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		// DataOutputStream writes four bytes, big-endian, which is how DataInputStream.readInt
		// reads them back.
		DataOutputStream data = new DataOutputStream(out);
		try {
			data.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> hashes(String list) {
		List<String> hashes = new ArrayList<String>();
		if (list != null) {
			Matcher matcher = HASH.matcher(list);
			while (matcher.find()) {
				hashes.add(matcher.group(1));
			}
		}
		return hashes;
	}

	/**
	 * Adler-32 (as java.util.zip.Adler32) of data[from, from + length).
	 */
	private static long adler32(byte[] data, int from, int length) {
		long a = 1;
		long b = 0;
		for (int i = from; i < from + length; i++) {
			a = (a + (data[i] & 0xff)) % ADLER_MOD;
			b = (b + a) % ADLER_MOD;
		}
		// a and b both stay below 65521, so b goes in the high 16 bits and a in the low 16. Empty
		// data gives 1.
		return (b << 16) | a;
	}

	/**
	 * Adler-32 of the window of length bytes moved on by one: out leaves it, in enters it.
	 */
	private static long roll(long adler, int length, byte out, byte in) {
		long a = adler & 0xffff;
		long b = adler >>> 16;
		int leaving = out & 0xff;
		// a drops the leaving byte and adds the entering one. Java's % can be negative, so
		// ADLER_MOD is added and the remainder taken again.
		a = ((a - leaving + (in & 0xff)) % ADLER_MOD + ADLER_MOD) % ADLER_MOD;
		// b was the sum of the window's length running values of a. Each of those held the leaving
		// byte once, plus the starting 1 that the new a also holds. So b drops length times that
		// byte and gains the new a minus 1.
		b = ((b - (long) length * leaving + a - 1) % ADLER_MOD + ADLER_MOD) % ADLER_MOD;
		return (b << 16) | a;
	}

	private static String md5Hex(byte[] data, int from, int length) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data, from, length);
			StringBuilder hex = new StringBuilder();
			for (byte x : digest.digest()) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
