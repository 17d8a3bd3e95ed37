/*
 * Holds one tool-box tile's caption text, icon drawable id and background drawable id.
 * MainActivity builds four of these in tile order and reads them by position when it fills each
 * tile's icon, caption and background.
 */
package com.zalvono.tvassistant;

public class ToolsBoxMsg {
    private String DispCaption;
    private int DispImage;
    private int BGImage;


    public ToolsBoxMsg(String caption, int image, int bg) {
        this.DispCaption = caption;
        this.DispImage = image;
        this.BGImage = bg;


    }

    public String getDispCaption() {
        return DispCaption;
    }

    public void setDispCaption(String DispCaption) {
        this.DispCaption = DispCaption;
    }

    public int getDispImage() {
        return DispImage;
    }

    public void setDispImage(int DispImage) {
        this.DispImage = DispImage;
    }

    public int getBGImage() {
        return BGImage;
    }

    public void setBGImage(int BGImage) {
        this.BGImage = BGImage;
    }
}
