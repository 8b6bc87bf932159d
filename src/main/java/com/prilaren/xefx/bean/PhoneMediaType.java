/*
 * Kinds of device media; isVideo and isImage count the camera-captured kinds together with their
 * gallery counterparts, and Audio and Poster match neither.
 */
package com.prilaren.xefx.bean;

public enum PhoneMediaType {
    Video,    //视频媒体类型
    Image,    //图片媒体类型
    Audio,    //音频媒体类型
    Camera_Video, //拍照的视频类型
    Camera_Image, //拍照的图片类型
    Poster,       //海报
    ;

    public boolean isVideo() {
        return this == Video || this == Camera_Video;
    }

    public boolean isImage() {
        return this == Image || this == Camera_Image;
    }

    public boolean isPoster() {return this == Poster;}
}
