package com.renvador.common.util.param;

import static org.junit.Assert.*;

import com.renvador.common.db.DBService;
import com.renvador.common.db.c3p0.C3P0Pool;

import java.util.List;

import org.junit.Test;

/** ParamUtil reading TCPST_PARAMS (conf/schema.sql) on PostgreSQL; gcode H5_PARAM is this class's own. */
public class ParamUtilTest {

	@Test
	public void queryParam() throws Exception {
		C3P0Pool.getInstance().init();
		DBService db = DBService.getServiceOfGDCP();
		db.executeUpdate("DELETE FROM tcpst_params WHERE gcode = ?", "H5_PARAM");
		db.executeUpdate("INSERT INTO tcpst_params (gcode, mcode, mname, otherdata, memo) VALUES"
				+ " (?, 'MONGO', '清理时间', '0 0 3 * * ?', '每天'), (?, 'FILE', '文件', '7', null)", "H5_PARAM", "H5_PARAM");

		assertEquals(2, ParamUtil.queryParam("H5_PARAM").size());
		List<SysParam> one = ParamUtil.queryParam("H5_PARAM", "MONGO");
		assertEquals(1, one.size());
		SysParam p = one.get(0);
		assertTrue(p.getRecid() > 0);
		assertEquals("H5_PARAM", p.getGcode());
		assertEquals("清理时间", p.getMname());
		assertEquals("0 0 3 * * ?", p.getOtherdata());
		assertEquals("每天", p.getMemo());
		assertTrue(ParamUtil.queryParam("H5_PARAM", "NONE").isEmpty());
	}
}
