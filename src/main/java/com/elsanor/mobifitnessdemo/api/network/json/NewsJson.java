/*
 * JSON model of a news item. The publish date stays a server string, and getPublishDate converts
 * it through TimeUtils.serverDateToUtc on each call.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;

public class NewsJson {
    public long id;
    public String photo;
    public String title;
    public String body;
    public ArrayList<Integer> clubs;
    private String publishDate;

    public long getPublishDate() {
        return TimeUtils.serverDateToUtc(publishDate);
    }
}
