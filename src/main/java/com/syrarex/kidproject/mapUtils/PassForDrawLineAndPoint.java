/*
 * Mutable holder pairing a map from points to lists of GetDataBean entries with one
 * GetDataReturnBean, so both travel together as a single object.
 */
package com.syrarex.kidproject.mapUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PassForDrawLineAndPoint {
    /**
     * LinkedHashMap keeps insertion order, so iteration yields points in the order they were put
     * in; the constructor and setter store the caller's map itself, so later changes to it show
     * here.
     */
    private LinkedHashMap<LatLng,ArrayList<GetDataBean>> result;
    private GetDataReturnBean result2;

    public PassForDrawLineAndPoint(LinkedHashMap<LatLng,ArrayList<GetDataBean>> result, GetDataReturnBean Result){
        this.result = result;
        result2 = Result;
    }

    public LinkedHashMap<LatLng,ArrayList<GetDataBean>> getResult() {
        return result;
    }

    public void setResult(LinkedHashMap<LatLng,ArrayList<GetDataBean>> result) {
        this.result = result;
    }

    public GetDataReturnBean getResult2() {
        return result2;
    }

    public void setResult2(GetDataReturnBean result2) {
        this.result2 = result2;
    }
}
