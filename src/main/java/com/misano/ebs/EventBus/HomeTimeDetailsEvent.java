/*
 * Event payload carrying a single time-details string, set once by the constructor.
 */
package com.misano.ebs.EventBus;

public class HomeTimeDetailsEvent {
    public String timeDetails;
    public HomeTimeDetailsEvent(String timeDetails) {
        this.timeDetails=timeDetails;
    }
}
