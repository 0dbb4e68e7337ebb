/*
 * Names the app-wide events; each one can carry one optional payload object.
 */
package com.telvevel.logocore.utils;

public enum GameEvent {

    HINTS_EARNED,
    HINTS_DEDUCTED,
    EARN_HINTS_UPDATED,
    DAILY_UPDATED,
    LOGOS_UPDATED,
    LOGOS_SYNC_COMPLETED,
    USER_UPDATED,
    USER_SYNC_COMPLETED,
    USER_CHANGED,
    ANSWERS_UPDATED,
    PACKS_UPDATED,
    PACK_TYPES_UPDATED,
    FACEBOOK_FRIENDS_DATA_UPDATED,
    IN_APP_PURCHASE_ITEMS_UPDATED,
    MP_USER_STATE_CHANGED,
    NETWORK_CONNECTION_CHANGED,
    GAME_DATA_UPDATED;

    private Object payload;

    /**
     * Each enum constant is one shared instance, so this sets the payload for every holder of that
     * constant until the next call. It returns the same constant so calls can be chained.
     */
    public GameEvent withPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

}
