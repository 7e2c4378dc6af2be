/*
 * Event payload holding a CMS list; the constructor replaces the empty initial list with the one
 * given.
 */
package com.misano.ebs.EventBus;

import com.misano.ebs.rest.models.CMS;

import java.util.ArrayList;
import java.util.List;

public class CMSListEvent {

    public List<CMS> mainContentList = new ArrayList<CMS>();

    public CMSListEvent(List<CMS> content) {
        mainContentList = content;
    }
}
