/*
 * Carries an int type and, depending on which constructor is used, a navigation list, one
 * navigation entry or one option; the fields that constructor skips stay at their defaults.
 */
package com.minonix.iportal.event;

import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;

import java.util.ArrayList;
import java.util.List;

public class NewsFreshEvent {

    public int type = 0;//0 手机新闻 1 苏大新闻
    /**
     * Defaults to an empty list, so it is non-null unless the list constructor is given null; that
     * constructor keeps the caller's reference.
     */
    public List<NavigationRss> listNa = new ArrayList<>();
    public NavigationRss navigationRss;
    public RssOption rssOption;

    public NewsFreshEvent(){
        type = 0;
    }
    public NewsFreshEvent(int type){
        this.type = type;
    }
    public NewsFreshEvent(int type,List<NavigationRss> listNa){
        this.type = type;
        this.listNa = listNa;
    }
    public NewsFreshEvent(int type,NavigationRss navigationRss){
        this.type = type;
        this.navigationRss = navigationRss;
    }
    public NewsFreshEvent(int type,RssOption rssOption){
        this.type = type;
        this.rssOption = rssOption;
    }
}
