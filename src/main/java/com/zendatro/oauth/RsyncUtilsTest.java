/*
 * Tests rsync-style delta routines. gen_hashmap hashes blocks of an old text, produce_asm turns a
 * new text plus those hashes into an instruction stream, and generateNewFile applies that stream
 * to the old bytes to rebuild the new text. testGenerateNewFile takes its instructions from
 * testProduce_asm, so the two form one chain.
 */
package com.zendatro.oauth;

import java.util.HashMap;

import junit.framework.TestCase;

public class RsyncUtilsTest extends TestCase {
	
	protected static void setUpBeforeClass() throws Exception {
		
	}

	protected static void tearDownAfterClass() throws Exception {
		
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testGen_hashmap() {
		
		// The sample is 109 bytes, which split into 16-byte blocks gives seven: six full blocks
		// and one of 13 bytes.
		HashMap<String , String> hashmap = RsyncUtils.gen_hashmap("2014to2015", "You'll also learn some fundamentals of Android app design, including how to build a simple user interface and".getBytes() , 16 , 0);
	
		System.out.print("Gen_hashmap MD5: " + hashmap.get("md5") + " \nROLLING HASH: " + hashmap.get("r") + " \nblock_size: " + hashmap.get("bs") + " \n");
		
	}

	/**
	 * JUnit 3 collects only void test methods, so this one runs only when testGenerateNewFile
	 * calls it. It returns the instruction bytes for that caller.
	 */
	public final byte[] testProduce_asm() {
		
		HashMap<String , String> hashmap = new HashMap<String , String>();
		
		hashmap.put("md5", "[\"107c0619d528f7689d99aeffba8470e0\"],[\"ff7036330d439079ade4c9ed5672d1db\"],[\"788ca9409f4d5f0409832d1b5530e565\"],[\"6b73c93351b37f8e0cae003b8c5212dc\"],[\"1116196e78387ce680a0e77e7a04b9a4\"],[\"25b3883d6abd3440e4edcad830404119\"],[\"6e5f6a2bdbd1139187d328eec8563011\"]");
		
		hashmap.put("r", "[\"30b105d0\"],[\"32200625\"],[\"2ff10598\"],[\"317905e2\"],[\"31be05e0\"],[\"2e62058f\"],[\"247f0505\"]");
		
		hashmap.put("bs", "16");
		
		// These are the first 50 bytes of the old text, so the first 48 bytes match the old file's
		// first three 16-byte blocks exactly.
		String new_file = "You'll also learn some fundamentals of Android app";
		
		byte[] asm = RsyncUtils.produce_asm(new_file.getBytes(),hashmap);
	
		// print Asm
		System.out.print(RsyncUtils.stringToByteArray(asm));
		
		return asm;
	}

	public final void testGenerateNewFile(){
		
		// The file the hashes in testProduce_asm were built from (the gen_hashmap sample).
		String old_file = "You'll also learn some fundamentals of Android app design, including how to build a simple user interface and";
		
		String new_file = "You'll also learn some fundamentals of Android app";
		
		// The 16 must match the "bs" entry used to build the instructions.
		byte[] n_file = RsyncUtils.generateNewFile(old_file.getBytes(), testProduce_asm(), 16);
		
		// Passes only if the rebuilt bytes equal the new text byte for byte, with both sides
		// decoded in the default charset.
		assertEquals(new String(new_file.getBytes()), new String(n_file));
		
	}
}
