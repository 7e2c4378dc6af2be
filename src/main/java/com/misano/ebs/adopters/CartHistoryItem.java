/*
 * Value holder for one past order, which CartHistoryAdapter reads directly through package-private
 * fields. order_total is a price string that the adapter parses as a float.
 */
package com.misano.ebs.adopters;

public class CartHistoryItem{
	 int order_id;
	 String order_placed_date;
	 String order_placed_time;
	 String order_total;
	 String ord_payment_method;
	 String status;
	
    public CartHistoryItem( int order_id, String order_placed_date,String order_placed_time, String order_total,String ord_payment_method,String status) {
    	
        this.order_id  =order_id;
        this.order_placed_date =order_placed_date;
        this.order_placed_time=order_placed_time;
        this.order_total=order_total;
        this.ord_payment_method  =ord_payment_method;
        this.status  =status;
    }
}
