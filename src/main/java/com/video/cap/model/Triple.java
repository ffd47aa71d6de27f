/*
 * Holder for three values of independent types; the fields are final, but the objects they refer
 * to may still change.
 */
package com.video.cap.model;

/**
 * 三元组
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
