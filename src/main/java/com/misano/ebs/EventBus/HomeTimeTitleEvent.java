/*
 * Event payload carrying a single time-title string, set by the constructor.
 */
package com.misano.ebs.EventBus;

public class HomeTimeTitleEvent {
    public String timeTitle;
    public HomeTimeTitleEvent(String timeTitle) {
        this.timeTitle=timeTitle;
    }
}
