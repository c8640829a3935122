package com.norsarel.orderman.communicationservices;

public final class R {

    /**
     * Private constructor, so this member-less class cannot be instantiated.
     */
    private R() {}
}
