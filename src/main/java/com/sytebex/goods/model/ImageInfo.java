/*
 * Holds one grid cell's state. ImageGridAdapter reads isAddButton to choose between the add icon
 * and the picture at source_image, and hides the move and delete buttons for add cells.
 */
package com.sytebex.goods.model;

/**
 * 图片列表中的一项：本地图片、视频或添加按钮.
 */
public class ImageInfo {

    /**
     * Public and also reached through isAddButton and setAddButton; a new instance starts as a
     * normal picture cell because the field defaults to false.
     */
    public boolean isAddButton;
    private String source_image;
    private int index;
    private String imageUrl;
    private String videoid;
    private boolean video;

    public boolean isAddButton() {
        return isAddButton;
    }

    public void setAddButton(boolean addButton) {
        isAddButton = addButton;
    }

    public String getSource_image() {
        return source_image;
    }

    public void setSource_image(String source_image) {
        this.source_image = source_image;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
