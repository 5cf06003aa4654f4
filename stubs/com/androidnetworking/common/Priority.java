package com.androidnetworking.common;

/**
 * Stand-in for android-networking (not served here): a request's priority.
 */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
