/*
 * Declares one operation that refreshes widget state, taking no input and returning nothing.
 */
package com.dravevia.bithdayapp.controller.service;

public interface WidgetUpdateService {

    /**
     * Update widget state.
     */
    void updateWidgetState();

}
