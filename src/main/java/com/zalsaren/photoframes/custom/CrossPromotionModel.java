/*
 * Wraps the promoted apps; the list is null when the JSON omits it.
 */
package com.zalsaren.photoframes.custom;

import java.util.List;

public class CrossPromotionModel {
    private List<CrossAppsModel> crossApps;

    public List<CrossAppsModel> getCrossApps() {
        return crossApps;
    }
}
