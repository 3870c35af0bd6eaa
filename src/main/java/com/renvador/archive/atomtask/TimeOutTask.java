/*
 * Flushes the buffers that the buffer manager reports as timed out, and does nothing when that
 * list is null or empty. Each non-empty buffer is written with write(true); an empty one is
 * skipped and is removed from the manager only once isClear(clearTimes) holds.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.util.List;

public class TimeOutTask extends ArchiveAtomTask
{

    private com.renvador.common.logger.SimpleLogger logger_ = new com.renvador.common.logger.SimpleLogger(getClass());

    public TimeOutTask(ArchiveImpl aimpl) {
    }


    @Override
     public void execute(ArchiveData arcData) throws Exception
    {
        List<String> list = DataBuffMgr.getInstance().getTimeOutData();
        if(list==null || list.isEmpty()) return;

        for (String key : list) {
            DataBuff dataBuff = DataBuffMgr.getInstance().getDataBuff(key);
            if (dataBuff.isEmpty()) {
                if (dataBuff.isClear(clearTimes)) {
                    DataBuffMgr.getInstance().clearDataBuffByKey(key);
                }
                continue;
            }

            dataBuff.write(true);
        }
    }

}
