/*
 * Checks ParamUtil's lookups against rows the test writes itself. It clears and reinserts two rows
 * under its own gcode through DBService, then reads them back by gcode alone and by gcode with
 * mcode. The pool must be initialised first, and the delete makes repeated runs start from the
 * same two rows.
 */
package com.renvador.common.util.param;

import static org.junit.Assert.*;

import com.renvador.common.db.DBService;
import com.renvador.common.db.c3p0.C3P0Pool;

import java.util.List;

import org.junit.Test;

/** ParamUtil reading TCPST_PARAMS (conf/schema.sql) on PostgreSQL; gcode PARAMUTIL_TEST is this class's own. */
public class ParamUtilTest {

	@Test
	public void queryParam() throws Exception {
		C3P0Pool.getInstance().init();
		DBService db = DBService.getServiceOfGDCP();
		db.executeUpdate("DELETE FROM tcpst_params WHERE gcode = ?", "PARAMUTIL_TEST");
		db.executeUpdate("INSERT INTO tcpst_params (gcode, mcode, mname, otherdata, memo) VALUES"
				+ " (?, 'MONGO', '清理时间', '0 0 3 * * ?', '每天'), (?, 'FILE', '文件', '7', null)", "PARAMUTIL_TEST", "PARAMUTIL_TEST");

		// Both rows share the gcode, so the gcode-only lookup returns 2, while an mcode with no
		// row gives an empty list.
		assertEquals(2, ParamUtil.queryParam("PARAMUTIL_TEST").size());
		List<SysParam> one = ParamUtil.queryParam("PARAMUTIL_TEST", "MONGO");
		assertEquals(1, one.size());
		SysParam p = one.get(0);
		assertTrue(p.getRecid() > 0);
		assertEquals("PARAMUTIL_TEST", p.getGcode());
		assertEquals("清理时间", p.getMname());
		assertEquals("0 0 3 * * ?", p.getOtherdata());
		assertEquals("每天", p.getMemo());
		assertTrue(ParamUtil.queryParam("PARAMUTIL_TEST", "NONE").isEmpty());
	}
}
