/*
 * A Serializable wrapper around a single ArrayMap that pairs each PushMessageTopic with a
 * MessgeSituation. Callers read or replace the whole map through the getter and setter, and
 * nothing in this class builds or checks it.
 */
package com.fenvivex.datamodel;

import com.fenvivex.collection.ArrayMap;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.network.enumtype.PushMessageTopic;

import java.io.Serializable;

public class PushMessageSituation implements Serializable {
    @ParamMarker
    @Named(name = "")
    private ArrayMap<PushMessageTopic, MessgeSituation> resultObject;

    public ArrayMap<PushMessageTopic, MessgeSituation> getResultObject() {
        return resultObject;
    }

    public void setResultObject(ArrayMap<PushMessageTopic, MessgeSituation> resultObject) {
        this.resultObject = resultObject;
    }
}
