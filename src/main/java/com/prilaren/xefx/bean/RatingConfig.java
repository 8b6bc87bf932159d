/*
 * Rating settings read by Jackson: a list of integers under "commonRating" and an int under
 * "rewardRatingRate".
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RatingConfig {

    @JsonProperty("commonRating")
    public List<Integer> commonRatingArr;

    @JsonProperty("rewardRatingRate")
    public int rewardRatingRate;

}
