/*
 * Stores an event's start and end times, duration, code and start and end data. Each value goes
 * through the inherited put under a fixed upper-case key, such as START_TIME.
 */
package com.renvador.data.event;

import com.renvador.data.DataObj;

import java.util.Date;

public class Event extends DataObj{

    public void setStartTime(Date date){
        this.put("START_TIME", date);
    }

    public void setEndTime(Date date){
        this.put("END_TIME", date);
    }
    public void setDuration(int duration){
        this.put("DURATION", duration);
    }
    public void setEventCode(String code){
        this.put("EVENT_CODE", code);
    }
    public void setStartData(DataObj data){
        this.put("START_DATA", data);
    }
    public void setEndData(DataObj data){
        this.put("END_DATA", data);
    }
}
