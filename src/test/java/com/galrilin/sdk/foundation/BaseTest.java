/*
 * Tests the library-wide parts of the foundation package: the reported version, loading the native
 * library through a module list, the global configuration path, licence refusal, and Blob storage,
 * checksums and error reporting. The module-list test needs a fresh JVM, so runMain starts one
 * that runs this class's own main. That main loads the library by the chosen route and prints the
 * version string, which the test then looks for. The TemporaryFolder rule gives each test a fresh
 * folder for the files it writes and the missing paths it names.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void versionNumbersAndString()
	{
		Version version = Common.getFoundationVersion();
		assertEquals(8, version.getMajor().intValue());
		assertEquals(5, version.getMinor().intValue());
		assertEquals(3, version.getTiny().intValue());
		assertEquals(0, version.getBuild().intValue());
		assertTrue(version.getMessage().contains("stand-in"));
		assertEquals(0, Integer.valueOf(0).intValue());
		assertTrue(Common.getFoundationVersionStr().startsWith("8.5.3"));
		assertTrue(new Common().getObjectInformation(0).contains("Common"));
	}

	/** Loads the library through NativeModuleHelper, from the folder or else the one path named, and prints the version. */
	public static void main(String[] args)
	{
		// A folder argument is searched for modules; any other argument, even a path that does not
		// exist, is passed on as the only entry of the list.
		if (new File(args[0]).isDirectory())
			NativeModuleHelper.fillNativeModuleList(args[0]);
		else
			NativeModuleHelper.fillNativeModuleListStatic(List.of(args[0]));
		System.out.println(Common.getFoundationVersionStr());
	}

	/** Runs main in a new JVM with these arguments after the class path; checks that it ends well and returns its output. */
	private static String runMain(String... args) throws Exception
	{
		// The child uses the java launcher of this JVM and its class path, so it finds the same
		// test classes and library wrappers.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		// Standard error is merged into standard output, and the output is read to its end before
		// waitFor, so the child cannot stall on a full pipe and a failing exit status is reported
		// together with everything the child printed.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void moduleListLoadsTheLibraryFromAFolderOrFallsBackToTheName() throws Exception
	{
		String libraryPath = System.getProperty("java.library.path");
		String output = runMain(BaseTest.class.getName(), libraryPath);
		assertTrue(output, output.contains("8.5.3"));
		// The second child names a file that does not exist but gets the library path as a system
		// property, so the test expects the version to be printed after loading falls back to the
		// library's name.
		output = runMain("-Djava.library.path=" + libraryPath, BaseTest.class.getName(),
				new File(folder.getRoot(), "missing.so").getPath());
		assertTrue(output, output.contains("8.5.3"));
	}

	@Test
	public void configurationPathAcceptedForAFileOnly() throws Exception
	{
		File config = folder.newFile("foundation.cfg");
		Common.setGlobalConfigurationPath(config.getPath());
		assertFails("Configuration Path",
			() -> Common.setGlobalConfigurationPath(new File(folder.getRoot(), "missing.cfg").getPath()));
	}

	@Test
	public void licenceIsRefused() throws Exception
	{
		License license = new License();
		// A licence is refused through the library's own error, while an empty product id is
		// refused with an IllegalArgumentException whose message names productId.
		assertFails("no licence is accepted", () -> license.addLicense("product", "customer", "key"));
		try {
			license.addLicense("", "customer", "key");
			fail("an empty product id was accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("productId"));
		}
		license.dispose();
	}

	@Test
	public void blobThroughAFileKeepsItsChecksum() throws Exception
	{
		byte[] data = "foundation blob".getBytes("UTF-8");
		Blob blob = new Blob();
		blob.setData(data);
		File file = new File(folder.getRoot(), "blob.bin");
		blob.writeToFile(file.getPath());
		// writeToFile stores just the data bytes, with nothing added around them.
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		Blob back = new Blob();
		back.readFromFile(file.getPath());
		assertArrayEquals(data, back.getData());
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data);
		// The checksum of a blob is the CRC-32 of its data, so a blob read back from the file
		// gives the same value as the one written.
		assertEquals(crc.getValue(), back.calculateChecksum());
		assertEquals(blob.calculateChecksum(), back.calculateChecksum());
	}

	@Test
	public void blobErrorReachesTheException() throws Exception
	{
		Blob blob = new Blob();
		String missing = new File(folder.getRoot(), "missing.bin").getPath();
		try {
			blob.readFromFile(missing);
			fail("a missing file was read");
		} catch (CustomException e) {
			// getMessage gives only the generic text; the details, with the path, appear only in
			// toString after a newline.
			assertEquals("Foundation error.", e.getMessage());
			assertTrue(e.toString(), e.toString().contains("\nDetails: cannot read the file '" + missing + "'"));
		}
		String root = folder.getRoot().getPath();
		assertFails("cannot read the file '" + root + "'", () -> blob.readFromFile(root));
		blob.dispose();
		// After dispose the blob has no handle, so any later call on it fails.
		assertFails("internal handle is NULL", () -> blob.getData());
	}
}
