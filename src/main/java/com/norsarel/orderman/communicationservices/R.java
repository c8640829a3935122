package com.norsarel.orderman.communicationservices;

public final class R_2 {

    /**
     * Private constructor, so this member-less class cannot be instantiated.
     */
    private R_2() {}
}
