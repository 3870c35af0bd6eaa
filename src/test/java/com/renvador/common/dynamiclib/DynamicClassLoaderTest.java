/*
 * Loads handler classes at run time. One test compiles HANDLER with the system Java compiler and
 * packs the class into a jar. It points the loader's dyncLibPath at that folder and adds a
 * catalogue row naming the jar, class and method. Typing the command on the MML console then runs
 * the handler. The other test compiles source text through compileClass and fetches the resulting
 * class from DynamicClassMgr.
 */
package com.renvador.common.dynamiclib;

import static com.renvador.TestHosts.mml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.db.DBService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class DynamicClassLoaderTest {

	/**
	 * The handler takes (MMLCmd, MMLChannel) and writes its answer in the order setResult,
	 * addColName, openChannel, writeTable, closeChannel. It echoes the TEXT parameter behind "jar
	 * says ".
	 */
	private static final String HANDLER = "package dyntest;\n"
			+ "import com.renvador.common.mml.*;\n"
			+ "public class EchoHandler {\n"
			+ "  public void echo(MMLCmd cmd, MMLChannel ch) {\n"
			+ "    ch.setResult(0, \"\");\n"
			+ "    ch.addColName(\"Text\", 20, true);\n"
			+ "    ch.openChannel();\n"
			+ "    ch.writeTable(\"jar says \" + cmd.getMMLCmdParamVal(\"TEXT\"));\n"
			+ "    ch.closeChannel();\n"
			+ "  }\n"
			+ "}\n";

	/** The handler compiled and packed into echo.jar in a fresh folder, which is returned. */
	private static File handlerJar() throws Exception {
		File lib = Files.createTempDirectory("dynclib").toFile();
		File src = new File(lib, "EchoHandler.java");
		Files.write(src.toPath(), HANDLER.getBytes());
		// The test's own classpath is passed so the source can resolve the console classes. The
		// compiler's run returns 0 only when compilation succeeds.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", lib.getPath(), src.getPath()));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "echo.jar")))) {
			// The entry name mirrors the package path dyntest/, so the class resolves as
			// dyntest.EchoHandler inside the jar.
			jar.putNextEntry(new JarEntry("dyntest/EchoHandler.class"));
			jar.write(Files.readAllBytes(new File(lib, "dyntest/EchoHandler.class").toPath()));
			jar.closeEntry();
		}
		return lib;
	}

	@Test
	public void catalogueRowRunsItsHandlerFromAJar() throws Exception {
		DynamicClassLoader.getInstance().dyncLibPath = handlerJar().getPath();
		try (Socket s = TestHosts.mmlConsole()) {
			DBService db = DBService.getServiceOfGDCP();
			// Deleting first clears a row left by an aborted earlier run, so the insert does not
			// collide with it.
			db.executeUpdate("DELETE FROM tcps_comm_mmlcmd WHERE cmd_id = ?", 69601);
			db.executeUpdate("INSERT INTO tcps_comm_mmlcmd VALUES (?, ?, ?, ?, ?, ?, ?)", 69601, 1, "ECHO JAR",
					"echo", "echo.jar", "dyntest.EchoHandler", "echo");
			try {
				// The null call only reads the banner. REFRESH MML then reloads the command
				// catalogue, so the new ECHO JAR row becomes a command.
				mml(s, null);
				mml(s, "REFRESH MML:;");
				String out = mml(s, "ECHO JAR:TEXT=hello;");
				assertTrue(out, out.contains("RETCODE = 0") && out.contains("jar says hello"));
			} finally {
				db.executeUpdate("DELETE FROM tcps_comm_mmlcmd WHERE cmd_id = ?", 69601);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void compileClassLoadsTheSource() throws Exception {
		DynamicClassLoader loader = DynamicClassLoader.getInstance();
		assertTrue(loader.compileClass("dyntest.Greeter", "package dyntest; public class Greeter"
				+ " implements java.util.concurrent.Callable<String> { public String call() { return \"hi\"; } }"));
		Class<?> c = DynamicClassMgr.getInstance().getClass("dyntest.Greeter");
		assertEquals("hi", ((Callable<String>) c.newInstance()).call());

		// The source lacks its closing brace. compileClass reports the failure as false rather
		// than throwing.
		assertFalse(loader.compileClass("dyntest.Broken", "package dyntest; public class Broken {"));
	}
}
