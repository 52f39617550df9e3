/*
 * Parses the command-line arguments into an Args table and prints its entries.
 */
package com.melnebex.util.text.args;

public class TestArgsMain {
	public TestArgsMain(Args args) {
		System.out.println("Args " + args);
	}

	public static void main(String[] argv) {
		new TestArgsMain(new Args(argv));
	}
}
