/*
 * Plain holder pairing a search word with the SearchPoi results found for it.
 */
package com.baidu.query.json.model;

import java.util.ArrayList;

public class WordResult {

    /**
     * 信息名称
     */
    public String word;
    /**
     * 信息列表
     */
    public ArrayList<SearchPoi> pois;

    @Override
    public String toString() {
        return String.format("word:[%s],pois:[%s]", this.word, this.pois);
    }

}
