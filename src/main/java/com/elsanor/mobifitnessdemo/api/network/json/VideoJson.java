/*
 * JSON model of a video with preview and video URLs read from the youtube-prefixed keys and a list
 * of club ids. Its publish date is converted by TimeUtils.serverDateToUtc on each call.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;

public class VideoJson {
    public long id;
    @SerializedName("youtubePreviewUrl")
    public String previewUrl;
    @SerializedName("youtubeUrl")
    public String url;
    public String title;
    public ArrayList<Integer> clubs;
    private String publishDate;

    public long getPublishDate() {
        return TimeUtils.serverDateToUtc(publishDate);
    }
}
