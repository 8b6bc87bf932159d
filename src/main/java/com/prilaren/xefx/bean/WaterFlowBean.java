/*
 * Describes one water-flow shader resource. JSON supplies its id, names, cover, pro state, type,
 * shader sources, material and uniforms, while ignored fields hold local state such as favorite,
 * category and color. copyInstance clones the JSON part. sendFirebaseResEvent logs two analytics
 * strings built by getFirebaseResEvent.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.shader.ripple.UniformBean;
import com.prilaren.xefx.util.cache.WaterFlowConfigUtil;

import java.util.List;

public class WaterFlowBean {


    @JsonIgnore
    public static final int STATE_FREE = 0;
    @JsonIgnore
    public static final int STATE_PRO = 1; // 付费

    /**
     * These file names are fixed and never read from JSON.
     */
    @JsonIgnore
    public String material2 = "flowmap01.png";
    @JsonIgnore
    public String material3 = "normalmap_03.png";
    /**
     * 记录收藏列表数据，判断数据是否已经收藏
     */
    @JsonIgnore
    public boolean favorite;
    @JsonIgnore
    public String category = "";
    /**
     * Unlike category, this field is serialized.
     */
    public String originCategory;
    @JsonIgnore
    public int downloadPro;
    @JsonIgnore
    public String colorString; // 纯色时的颜色值
    public int id;
    public String displayName;
    public String name;
    public String cover;
    public int pro;
    public int type;
    public String vs;
    public String fs;
    public String material;
    public List<UniformBean> uniformBeans;

    @JsonIgnore
    public boolean proItem() {
        // Only the value 1 counts as paid; 0 and any other value read as free.
        return this.pro == STATE_PRO;
    }

    @JsonIgnore
    public String getMaterialSdPath(String name) {
        // Uses the given name, not the material field, and leaves the lookup to
        // WaterFlowConfigUtil.
        return WaterFlowConfigUtil.getMaterialFileByName(name).getPath();
    }

    @JsonIgnore
    public WaterFlowBean copyInstance() {
        // Copies the JSON-backed fields except originCategory. favorite, category, downloadPro and
        // colorString return to their defaults. uniformBeans is the same list object, so changing
        // it affects both instances.
        WaterFlowBean waterFlowBean = new WaterFlowBean();
        waterFlowBean.id = id;
        waterFlowBean.displayName = displayName;
        waterFlowBean.name = name;
        waterFlowBean.cover = cover;
        waterFlowBean.pro = pro;
        waterFlowBean.type = type;
        waterFlowBean.vs = vs;
        waterFlowBean.fs = fs;
        waterFlowBean.material = material;
        waterFlowBean.uniformBeans = uniformBeans;
        return waterFlowBean;
    }

    /**
     * 点击使用、应用、替换事件
     *
     * @param entrance  入口
     */
    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType, String entrance) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, entrance));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType, entrance));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType, String entrance) {
        if (mediaType != null) {
            if (mediaType == MediaType2.IMAGE_VIDEO) {
                // Unlike the font format, category comes before the name and pro is the raw int.
                // Category "", name "wave", pro 1 and entrance "edit" with IMAGE_VIDEO give
                // "xefxp&图片&水流&&wave&1&edit".
                return "xefxp&图片&水流&" + category + "&" + name + "&" + pro + "&" + entrance;
            } else if (mediaType == MediaType2.VIDEO) {
                return "xefxp&视频&水流&" + category + "&" + name + "&" + pro + "&" + entrance;
            }
        }
        return "xefxp&水流&" + category + "&" + name + "&" + pro + "&" + entrance;
    }
}
