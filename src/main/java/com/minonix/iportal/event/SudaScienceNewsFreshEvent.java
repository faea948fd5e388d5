/*
 * Mirrors NewsFreshEvent with science-specific navigation and option classes: an int type plus,
 * depending on the constructor, a list, one navigation entry or one option, while the other fields
 * keep their defaults.
 */
package com.minonix.iportal.event;

import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;

import java.util.ArrayList;
import java.util.List;

public class SudaScienceNewsFreshEvent {
    public int type = 0;
    //0手机新闻 1院系新知 2讲座通知 3学术活动（原招聘信息）4学术研讨5苏大人物
    public List<ScienceNavigationRss> listNa = new ArrayList<>();
    public ScienceNavigationRss navigationRss;
    public ScienceRssOption rssOption;

    public SudaScienceNewsFreshEvent() {
        type = 0;
    }

    public SudaScienceNewsFreshEvent(int type) {
        this.type = type;
    }

    /**
     * Stores the caller's list reference directly, replacing the empty default list; a null
     * argument leaves listNa null.
     */
    public SudaScienceNewsFreshEvent(int type, List<ScienceNavigationRss> listNa) {
        this.type = type;
        this.listNa = listNa;
    }

    public SudaScienceNewsFreshEvent(int type, ScienceNavigationRss navigationRss) {
        this.type = type;
        this.navigationRss = navigationRss;
    }

    public SudaScienceNewsFreshEvent(int type, ScienceRssOption rssOption) {
        this.type = type;
        this.rssOption = rssOption;
    }
}
