/*
 * Exercises the two configuration readers against files written to fresh temporary folders. The
 * INI reader, ParseConfigCatalog, turns [section] blocks of KEY=value lines into ParseConfig
 * objects, and the singleton ConfigMoniter reloads a registered catalog when its file's
 * modification time no longer matches the catalog's last recorded change. The XML reader builds an
 * XmlCfgResult tree that is queried by element, attribute and text. loadConfig must run before
 * getConfig returns any section.
 */
package com.renvador.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest {

	/**
	 * Each call creates its own temporary directory, so tests that reuse a file name never
	 * overwrite each other's files.
	 */
	private static File write(String name, String text) throws Exception {
		File f = new File(Files.createTempDirectory("cfg").toFile(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static ParseConfigCatalog catalog(File f) {
		ParseConfigCatalog catalog = new ParseConfigCatalog();
		catalog.setConfigFile(f.getPath());
		return catalog;
	}

	@Test
	public void monitorReloadsAChangedFile() throws Exception {
		File f = write("watch.ini", "[A]\nLABEL=one\n");
		ParseConfigCatalog catalog = catalog(f);
		assertTrue(catalog.loadConfig());
		ConfigMoniter.getInstance().register(catalog);

		Files.write(f.toPath(), "[A]\nLABEL=two\n".getBytes(StandardCharsets.UTF_8));
		// Moving the timestamp back five seconds keeps it from matching the time recorded at load,
		// even when the rewrite falls in the same clock second, so check() treats the file as
		// changed and reloads it.
		f.setLastModified(f.lastModified() - 5000);
		ConfigMoniter.getInstance().check();
		assertEquals("two", catalog.getConfig("A").getLabel());

		// unchanged since the reload: the monitor leaves the loaded config alone
		Files.write(f.toPath(), "[A]\nLABEL=three\n".getBytes(StandardCharsets.UTF_8));
		// Giving the file exactly the catalog's recorded change time makes it look untouched, so
		// check() does not read the new content.
		f.setLastModified(catalog.getLastChange());
		ConfigMoniter.getInstance().check();
		assertEquals("two", catalog.getConfig("A").getLabel());
	}

	@Test
	public void iniLayoutsAreParsedIntoSections() throws Exception {
		ParseConfigCatalog catalog = catalog(write("layout.ini", "# layouts\n[GPS]\nLABEL=gps\nRESPONSE=TRUE\n"
				+ "LAT=0,4,int\nSPEED=4,2,int,*0.01\nDIR=6,2,int,*2,1\nBAD=a=b\n[ACK]\nREPLY=ok\n"));
		assertTrue(catalog.loadConfig());
		ParseConfig gps = catalog.getConfig("GPS");
		assertEquals("gps", gps.getLabel());
		assertTrue(gps.isResponse());
		// Only LAT, SPEED and DIR become items. LABEL and RESPONSE are section attributes, and
		// BAD=a=b is not among the items.
		assertEquals(3, gps.getItemList().size());
		ParseConfig.Item speed = gps.getItemList().get(1);
		assertEquals("SPEED", speed.getName());
		assertEquals(4, speed.getStartIndex());
		assertEquals("*0.01", speed.getCalculate());
		assertEquals(3, speed.getScale());
		assertEquals(1, gps.getItemList().get(2).getScale());
		assertEquals("ok", catalog.getConfig("ACK").getReply());

		// a failed load (a field before any section) keeps the sections loaded before
		catalog.setConfigFile(write("broken.ini", "LAT=0,4,int\n[X]\n").getPath());
		assertFalse(catalog.loadConfig());
		assertEquals("gps", catalog.getConfig("GPS").getLabel());
		assertNull(catalog.getConfig("X"));
	}

	@Test
	public void xmlFileIsParsedIntoATree() throws Exception {
		File f = write("cfg.xml", "<?xml version=\"1.0\"?>\n<root ver=\"2\">\n <svr id=\"a\"> x </svr>\n"
				+ " <svr id=\"b\">y</svr>\n <db><name>GDCP</name></db>\n</root>\n");
		XmlCfgResultHolder holder = new XmlCfgResultHolder();
		// parseXmlCfg returns 0 on success and leaves the root element in the holder's result_
		// field. The unbalanced document below returns -1.
		assertEquals(0, XmlCfgParser.instance().parseXmlCfg(f.getPath(), holder));
		XmlCfgResult root = holder.result_;
		assertEquals("2", root.getAttrVal("ver"));
		assertEquals(2, root.getSubElmtList("svr").size());
		// The lookup by "SVR" finds the lowercase svr elements, and the first match wins. Its text
		// " x " comes back trimmed to "x".
		assertEquals("x", root.getSubElmtVal("SVR"));
		assertEquals("y", root.getSubElmt("svr", "id", "b").getElmtVal());
		assertEquals("GDCP", root.getSubElmt("db").getSubElmtVal("name"));

		assertEquals(-1, XmlCfgParser.instance().parseXmlCfg(write("bad.xml", "<root><a></root>").getPath(),
				new XmlCfgResultHolder()));
	}
}
