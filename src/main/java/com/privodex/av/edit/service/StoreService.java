/*
 * Declares an empty class with no fields or methods.
 */
package com.privodex.av.edit.service;

public class StoreService {

}
