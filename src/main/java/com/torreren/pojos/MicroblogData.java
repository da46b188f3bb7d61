/*
 * Holds a microblog entry with all fields as Strings, including the id and type that Microblog
 * types as Integer, plus a channel id and a lastOne marker. It is a plain mutable bean with no
 * validation or conversion.
 */
package com.torreren.pojos;

public class MicroblogData {
    /**
     * Copying an Integer id in needs String.valueOf or similar; converting back with
     * Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    private String microblogId;
    private String microblogName;
    private String microblogType;
    private String microblogContent;
    private String createTime;
    private String flagImgBak;
    private String channelID;
    private String itemsName;
    /**
     * Starts false on every new instance and nothing here sets it true; an entry is flagged only
     * by calling setLastOne(true).
     */
    private boolean lastOne = false;


    public String getMicroblogId() {
        return microblogId;
    }

    public void setMicroblogId(String microblogId) {
        this.microblogId = microblogId;
    }

    public String getMicroblogName() {
        return microblogName;
    }

    public void setMicroblogName(String microblogName) {
        this.microblogName = microblogName;
    }

    public String getMicroblogType() {
        return microblogType;
    }

    public void setMicroblogType(String microblogType) {
        this.microblogType = microblogType;
    }

    public String getMicroblogContent() {
        return microblogContent;
    }

    public void setMicroblogContent(String microblogContent) {
        this.microblogContent = microblogContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFlagImgBak() {
        return flagImgBak;
    }

    public void setFlagImgBak(String flagImgBak) {
        this.flagImgBak = flagImgBak;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getItemsName() {
        return itemsName;
    }

    public void setItemsName(String itemsName) {
        this.itemsName = itemsName;
    }

    public boolean isLastOne() {
        return lastOne;
    }

    public void setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
    }
}
