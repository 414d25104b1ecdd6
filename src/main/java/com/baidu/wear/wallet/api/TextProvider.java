/*
 * Supplies a text label to callers through a single getter.
 */
package com.baidu.wear.wallet.api;

public interface TextProvider {

    /**
     * @return label
     */
    public String getLabel();
}
