package com.android.contacts.msim;

public interface IMSimCardUtils {

    int getSimSlotId1();

    int getSimSlotId2();

    boolean hasDualSimCards();
}
