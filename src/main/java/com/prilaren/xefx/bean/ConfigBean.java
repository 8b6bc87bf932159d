/*
 * Plain getter and setter holder for configuration values: pro probability, pack and template
 * versions, pro config, banner gif version, a rating prompt flag and its probability, and effect
 * counts. It has no logic, so defaults are Java's zero and false until a setter or mapper fills
 * them.
 */
package com.prilaren.xefx.bean;

public class ConfigBean {

    private int pro_probability;
    // 资源包版本号
    private int packVersion;
    // 模板版本号
    private int template;
    private int pro_config;
    private int banner_gif_version;
    private boolean commonRateShow;
    private int commonRateProbability;
    private int numOfProEffect;
    private int numOfEffect;

    public int getCommonRateProbability() {
        return commonRateProbability;
    }

    public void setCommonRateProbability(int commonRateProbability) {
        this.commonRateProbability = commonRateProbability;
    }

    public boolean isCommonRateShow() {
        return commonRateShow;
    }

    public void setCommonRateShow(boolean commonRateShow) {
        this.commonRateShow = commonRateShow;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public int getPackVersion() {
        return packVersion;
    }

    public void setPackVersion(int packVersion) {
        this.packVersion = packVersion;
    }

    /**
     * Accessor names keep the underscore, such as getPro_config, so a mapper that derives property
     * names from getters sees pro_config.
     */
    public int getPro_config() {
        return pro_config;
    }

    public void setPro_config(int pro_config) {
        this.pro_config = pro_config;
    }

    public int getBanner_gif_version() {
        return banner_gif_version;
    }

    public void setBanner_gif_version(int banner_gif_version) {
        this.banner_gif_version = banner_gif_version;
    }

    public int getPro_probability() {
        return pro_probability;
    }

    public void setPro_probability(int pro_probability) {
        this.pro_probability = pro_probability;
    }

    public int getNumOfProEffect() {
        return numOfProEffect;
    }

    public void setNumOfProEffect(int numOfProEffect) {
        this.numOfProEffect = numOfProEffect;
    }

    public int getNumOfEffect() {
        return numOfEffect;
    }

    public void setNumOfEffect(int numOfEffect) {
        this.numOfEffect = numOfEffect;
    }
}
