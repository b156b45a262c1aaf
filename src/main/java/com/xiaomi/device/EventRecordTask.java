/*
 * Turns a stat event into a record and stores it through ThreadDeleter, then may start an upload
 * Session. Page-view, session, event and count stats are always appended as new records. Any other
 * event type is merged: it updates the stored record with the same category and key when the types
 * match, and is inserted otherwise.
 */
package com.xiaomi.device;

import com.xiaomi.stat.event.CountStat;
import com.xiaomi.stat.event.EventStat;
import com.xiaomi.stat.event.PageViewStat;
import com.xiaomi.stat.event.SessionStat;
import com.xiaomi.stat.event.StatEvent;
import com.xiaomi.stat.event.StatRecord;

class EventRecordTask implements Task {
    private StatEvent event;

    public EventRecordTask(StatEvent statevent) {
        event = statevent;
    }

    public void execute() {
        StatRecord record = event.toRecord();
        ThreadDeleter er = new ThreadDeleter();
        if ((event instanceof PageViewStat) || (event instanceof SessionStat) || (event instanceof EventStat) || (event instanceof CountStat)){
            er.insertRecord(record);
        }else{
            String key = record.key;
            String category = record.category;
            // A type mismatch inserts a fresh record rather than overwriting, so two records can
            // share a category and key with different types.
            StatRecord existing = er.findRecord(category, key);
            if ((existing == null) || (!record.type.equals(existing.type)))
                er.insertRecord(record);
            else
                er.updateRecord(key, category, record.value);
        }
        // Checked after every stored event, so under policy 2 the record that brings the count to
        // 50 can start an upload.
        if (UploadPolicy.getInstance().shouldUpload())
            (new Session()).start();
    }
}
