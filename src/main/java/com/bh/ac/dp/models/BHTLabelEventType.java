package com.bh.ac.dp.models;

/**
 * This enum contains all possible types of label events
 */
public enum BHTLabelEventType {
    ADD, CREATE, DELETE, REMOVE
}
