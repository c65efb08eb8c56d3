/*
 * Runs VersionInfo.main with standard output captured and compares the printed report word for
 * word.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class VersionInfoTest {

	@Test
	void mainPrintsAuthorVersionAndStatus() {
		PrintStream lOut = System.out;
		ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();
		// Auto-flush puts every printed line into the buffer before it is read.
		System.setOut(new PrintStream(lBuffer, true, StandardCharsets.UTF_8));
		try {
			VersionInfo.main(new String[0]);
		} finally {
			// Restoring in finally keeps the console for later tests even if main throws.
			System.setOut(lOut);
		}
		// Removing carriage returns lets the expected text match where the line separator is CRLF.
		assertEquals("net.brirodor.core.VersionInfo\nauthor:  Example Author\nversion: 0.21.824\n"
				+ "status:  release\n", lBuffer.toString(StandardCharsets.UTF_8).replace("\r", ""));
	}
}
