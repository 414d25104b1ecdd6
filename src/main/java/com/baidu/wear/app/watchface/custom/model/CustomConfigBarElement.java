/*
 * Holds the parsed settings of one configuration bar: its key, name, folder, item type, display
 * condition and list of item elements, plus a toString for logging.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomConfigBarElement {

    public String barKey;

    public String displayName;

    public String barDir;

    public String itemType;

    public String showCondition;

    public CustomConfigItemElement[] itemlist;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("barKey = ").append(barKey).append(", ")
		.append("displayName = ").append(displayName).append(", ")
		.append("barDir = ").append(barDir).append(", ")
		.append("Type = ").append(itemType).append(", ")
		.append("Condition = ").append(showCondition);
		// A null item list leaves the item section out; otherwise each item is followed by "; ".
		if (itemlist != null) {
			sb.append(", ").append("item = ");
			for (CustomConfigItemElement item: itemlist) {
				sb.append(item.toString()).append("; ");
			}
		}
		return sb.toString();
	}
}
