/*
 * Gives each remote body-control item a byte position, and builds one-entry commands that set that
 * position to on (0x55), off (0xAA) or hold (0x00).
 */
package com.renvador.data.cmd.gbItems;

import java.util.HashMap;

public enum RemoteCarBodyControl {
    IGNITE(0), // 点火和熄火
    DOOR(1), // 车门总成
    LOCK(2),
    HBEAM(3),
    LBEAM(4),
    SKYLIGHT(5),
    TRUNK(6),
    FLASHWHISTLE(7),
    FINDCAR(8),
    /**
     * No item uses positions 9 to 12.
     */
    BMSCHARGER(13);

    private Integer bytePosition = null;

    RemoteCarBodyControl(Integer bytePosition) {
        this.bytePosition = bytePosition;
    }

    /**
     * Each call returns a new map. For example, LOCK.ON() gives {2=0x55}.
     */
    public HashMap<Integer, Integer> ON() {
        HashMap<Integer, Integer> myCmd = new HashMap<Integer, Integer>();
        // 当前控制项所在位置，开启
        myCmd.put(bytePosition, 0x55);
        return myCmd;
    }

    public HashMap<Integer, Integer> OFF() {
        HashMap<Integer, Integer> myCmd = new HashMap<Integer, Integer>();
        // 当前控制项所在位置，关闭
        myCmd.put(bytePosition, 0xAA);
        return myCmd;
    }

    public HashMap<Integer, Integer> HOLD() {
        HashMap<Integer, Integer> myCmd = new HashMap<Integer, Integer>();
        // 当前控制项所在位置，保持
        myCmd.put(bytePosition, 0x00);
        return myCmd;
    }

}
