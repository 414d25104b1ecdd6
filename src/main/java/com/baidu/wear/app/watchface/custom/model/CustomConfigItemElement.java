/*
 * Holds one configurable bar entry: its data name, its selected-state data and whether the second
 * hand is hidden.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomConfigItemElement {

    public String data; // 对应的是图片或颜色值等数据名称

    public String dataSelect;

    public boolean hideSecond; // 秒针是否隐藏， true/false

	@Override
	public String toString() {
		return "picPath = " + data + ", "
				+ "barSelect = " + dataSelect +", "
				+ "hideSecond =" + hideSecond;

	}
}
