/*
 * Event payload for shop status: an open flag plus a scroll message and a time-details string, all
 * set by the constructor.
 */
package com.misano.ebs.EventBus;

public class ShopStatusEvent {
    public boolean isShopOpen;
    public String timeDetails;
    public String scrollMessage;
    public ShopStatusEvent(boolean isShopOpen,String scrollMessage,String timeDetails) {
       this.isShopOpen=isShopOpen;
        this.scrollMessage=scrollMessage;
        this.timeDetails=timeDetails;
    }
}
