package com.baidu.sapi2.dto;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: which popular portrait to take.
 */
public class SetPopularPortraitDTO {
    public String bduss;
    public String series;
    public int num;
}
