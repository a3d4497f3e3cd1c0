/*
 * Root of the response; its crossPromotion stays null if the key is absent.
 */
package com.zalsaren.photoframes.custom;

// The promo server's JSON, as Gson fills it.
public class ResponseModel {
    private CrossPromotionModel crossPromotion;

    public CrossPromotionModel getCrossPromotion() {
        return crossPromotion;
    }
}
