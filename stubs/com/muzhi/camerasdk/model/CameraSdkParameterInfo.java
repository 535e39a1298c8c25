/*
 * Stand-in for CameraSDK (not served by any registry here): the photo picker's parameters,
 * handed to and back from its picker and preview screens as extra_camerasdk_parameter.
 */
package com.muzhi.camerasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraSdkParameterInfo implements Serializable {

    /** The product has six image slots, image1 … image6. */
    private int max_image = 6;
    private ArrayList<String> image_list = new ArrayList<>();
    private int position;
    private boolean show_camera;

    public int getMax_image() {
        return max_image;
    }

    public ArrayList<String> getImage_list() {
        return image_list;
    }

    public void setImage_list(ArrayList<String> image_list) {
        this.image_list = image_list;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShow_camera(boolean show_camera) {
        this.show_camera = show_camera;
    }
}
