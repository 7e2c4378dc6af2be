/*
 * Event payload holding a list of PostalCode entries; the constructor stores the given list
 * reference in place of the empty default.
 */
package com.misano.ebs.EventBus;

import com.misano.ebs.rest.models.PostalCode;

import java.util.ArrayList;
import java.util.List;

public class PostalCodeListEvent {

    public List<PostalCode> postalCodesList = new ArrayList<PostalCode>();

    public PostalCodeListEvent(List<PostalCode> content) {
        postalCodesList = content;
    }
}
