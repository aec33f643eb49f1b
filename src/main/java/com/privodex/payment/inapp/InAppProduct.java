/*
 * Declares an empty public type with no fields or methods.
 */
package com.privodex.payment.inapp;

public class InAppProduct {
}
