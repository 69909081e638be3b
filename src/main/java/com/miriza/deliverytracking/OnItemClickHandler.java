/*
 * Single-method callback reporting a click by its item position index.
 */
package com.miriza.deliverytracking;

public interface OnItemClickHandler {
    void handleClick(int position);
}
