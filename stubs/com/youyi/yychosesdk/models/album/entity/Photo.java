// Stand-in for the YYChoseSDK photo.
package com.youyi.yychosesdk.models.album.entity;

public class Photo {
    public String path;
}
