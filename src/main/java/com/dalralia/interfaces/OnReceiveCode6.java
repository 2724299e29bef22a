/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package com.dalralia.interfaces;

public interface OnReceiveCode6 {
    void OnReceiveCode6();
}
