/*
 * Single-method callback contract that hands implementers one String number value.
 */
package com.dalralia.interfaces;

public interface OnOpenDialer {
    void setOnOpenDialer(String number);
}
