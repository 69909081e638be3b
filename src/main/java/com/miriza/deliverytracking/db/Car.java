package com.miriza.deliverytracking.db;

/**
 * Declares no fields or methods.
 */
public class Car {
}
