/*
 * JSON model of a notification whose optional data block supplies its type and a news id. The
 * getters fall back to defaults when that block is absent.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.fieldtype.NotificationType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class NotificationJson {
    public long id;
    public String message;
    private String publishDate;
    private Data data;

    public long getDate() {
        return TimeUtils.serverDateToUtc(publishDate);
    }

    public NotificationType getType() {
        // A missing data block or missing type defaults to MESSAGE.
        return data == null || data.type == null ? NotificationType.MESSAGE : data.type;
    }

    public long getNewsId() {
        // Gives 0 when there is no data block.
        return data == null ? 0 : data.newsId;
    }

    private static class Data {
        private NotificationType type;
        private long newsId;
    }
}
