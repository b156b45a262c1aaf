package com.android.mms.audio.player;

import java.util.Observable;

/**
 * Hands each PlayerStatus of XMAudioPlayer to its observers.
 */
public class PlayerObservable extends Observable {
    @Override
    public void notifyObservers(Object status) {
        setChanged();
        super.notifyObservers(status);
    }
}
