// Stand-in for com.rd:pageindicatorview's AnimationType: WORM stretches the current dot towards the next while paging.
package com.rd.animation;

public enum AnimationType {
    WORM
}
