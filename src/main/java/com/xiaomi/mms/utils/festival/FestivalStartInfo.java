/*
 * Plain holder for one festival entry: its name, the startTime to endTime window in epoch
 * milliseconds, two type codes read by FestivalStartUtils.getFestivalByType, and the remote image
 * URL with the local file it was saved to.
 */
package com.xiaomi.mms.utils.festival;

public class FestivalStartInfo {
    public String name;
    /**
     * Boxed, so it can be null; getFestivalByType and getPendingAttachmentFestival unbox it.
     */
    public Long startTime;
    public Long endTime;
    public int highlightType;
    public int activityType;
    /**
     * Empty by default; downloadImages sets localPath only when the file already exists or a
     * download succeeds.
     */
    public String imageUrl = "";
    public String localPath = "";

    public int getHighlightType() {
        return highlightType;
    }

    public void setHighlightType(int highlightType) {
        this.highlightType = highlightType;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
