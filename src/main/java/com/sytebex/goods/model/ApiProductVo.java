/*
 * Carries one product as the server sends it: name, bar code, code, one video and up to six image
 * URLs. It has only getters, so its fields are filled by JSON mapping such as Gson. It is
 * Serializable, so it can travel as an Intent extra.
 */
package com.sytebex.goods.model;

import java.io.Serializable;

/**
 * 商品信息，字段名与服务器的JSON一致.
 */
public class ApiProductVo implements Serializable {

    private String name;
    private String barCode;
    private String code;
    private String video;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String image5;
    private String image6;

    public String getName() {
        return name;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getCode() {
        return code;
    }

    public String getVideo() {
        return video;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public String getImage5() {
        return image5;
    }

    public String getImage6() {
        return image6;
    }
}
