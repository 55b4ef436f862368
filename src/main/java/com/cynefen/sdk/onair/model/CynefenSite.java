package com.cynefen.sdk.onair.model;

import java.util.ArrayList;

/**
 * A site of a pass and the access points the pass opens there.
 */
public class CynefenSite {
    /**
     * Has no initialiser, so it stays null unless filled; check before iterating.
     */
    private ArrayList<CynefenAccessPoint> accessPoints;

    public ArrayList<CynefenAccessPoint> getAccessPoints() {
        return accessPoints;
    }
}
