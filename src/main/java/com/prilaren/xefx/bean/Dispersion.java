/*
 * Dispersion effect preset: shape asset, direction, speed, size scale, point factor, density and
 * mode. It also has the client-only category, favorite and colorString fields that CameraFxBean
 * uses. The no-arg constructor sets the defaults that the isDef* checks compare against. The copy
 * constructor duplicates every field and clones direction, and the static original instance is the
 * "None" entry. Asset paths are relative to the app's asset folder, and analytics events are built
 * and logged the same way as CameraFxBean's.
 */
package com.prilaren.xefx.bean;

import android.graphics.PointF;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.glide.GlideLoader;

import java.util.Objects;

public class Dispersion {

    public int id;

    public String name;

    public int state;

    public String thumbnail;

    public String shape;

    public PointF direction;

    public float speed;

    public float sizeScale;

    public float pointFactor;

    public float density;

    public int mode;

    public String originCategory;

    @JsonIgnore
    public String category;

    @JsonIgnore
    public String colorString;

    @JsonIgnore
    public boolean favorite;

    public Dispersion() {
        // These values must match the isDef* checks (0.8/0.8, 0.5, 0.5, 0.5, mode 0); sizeScale
        // has no such check.
        direction = new PointF(0.8f, 0.8f);
        speed = 0.5f;
        sizeScale = 1f;
        pointFactor = 0.5f;
        density = 0.5f;
        mode = 0;

        category = "";
    }

    public Dispersion(
        int id,
        String name,
        String thumbnail,
        String shape,
        int state,
        PointF direction,
        float speed,
        float sizeScale,
        float pointFactor,
        float density,
        int mode,
        String originCategory,
        String category,
        String colorString,
        boolean favorite
    ) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.shape = shape;
        this.state = state;
        // A fresh PointF keeps copies from sharing a mutable direction with the source; direction
        // must not be null here.
        this.direction = new PointF(direction.x, direction.y);
        this.speed = speed;
        this.sizeScale = sizeScale;
        this.pointFactor = pointFactor;
        this.density = density;
        this.mode = mode;
        this.originCategory = originCategory;
        this.category = category;
        this.colorString = colorString;
        this.favorite = favorite;
    }

    public Dispersion(Dispersion dispersion) {
        this(
            dispersion.id,
            dispersion.name,
            dispersion.thumbnail,
            dispersion.shape,
            dispersion.state,
            dispersion.direction,
            dispersion.speed,
            dispersion.sizeScale,
            dispersion.pointFactor,
            dispersion.density,
            dispersion.mode,
            dispersion.originCategory,
            dispersion.category,
            dispersion.colorString,
            dispersion.favorite
        );
    }

    @JsonIgnore
    public boolean proItem() {
        // Uses CameraFxBean's STATE_PRO, so both item kinds share the same pro encoding.
        return state == CameraFxBean.STATE_PRO;
    }

    @JsonIgnore
    public String getRelativeThumb() {
        return "dispersion/thumbnail/" + thumbnail;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView iv) {
        GlideLoader.load("file:///android_asset/" + getRelativeThumb()).into(iv);
    }

    @JsonIgnore
    public String getShapePath() {
        return "dispersion/shape/" + shape;
    }

    public boolean equalShape(Dispersion other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Objects.equals makes two null shapes count as equal.
        return Objects.equals(this.shape, other.shape);
    }

    public boolean isDefSpeed() {
        return speed == 0.5f;
    }

    public boolean isDefPointFactor() {
        return pointFactor == 0.5f;
    }

    public boolean isDefDensity() {
        return density == 0.5f;
    }

    public boolean isDefMode() {
        return mode == 0;
    }

    public boolean isDefDirection() {
        // PointF.equals(x, y) compares both coordinates exactly to the constructor default.
        return direction.equals(0.8f, 0.8f);
    }

    public static boolean canUseDispersion() {
        // Needs memoryGb greater than 2, so exactly 2.0 is refused.
        return DrawSize.useSize.memoryGb > 2.f;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType, String use) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, use));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType, use));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType, String use) {
        // Same layout as CameraFxBean's event, with state in the pro position.
        if (mediaType == null) {
            return "xefxp&分散&" + category + "&" + name + "&" + state + "&" + use;
        } else if (mediaType == MediaType2.IMAGE_VIDEO) {
            return "xefxp&图片&分散&" + category + "&" + name + "&" + state + "&" + use;
        } else if (mediaType == MediaType2.VIDEO) {
            return "xefxp&视频&分散&" + category + "&" + name + "&" + state + "&" + use;
        }
        return "xefxp&分散&" + category + "&" + name + "&" + state + "&" + use;
    }

    /**
     * Public static and non-final. It is built with the same defaults as the no-arg constructor
     * but with category "None" and black color. Because it is one shared mutable instance, copy it
     * with Dispersion(Dispersion) before changing fields.
     */
    public static Dispersion original = new Dispersion(
        0,
        "None",
        "original.png",
        null,
        CameraFxBean.STATE_FREE,
        new PointF(0.8f, 0.8f),
        0.5f,
        1.f,
        0.5f,
        0.5f,
        0,
        "None",
        "None",
        "#000000",
        false
    );
}
