/*
 * Declares an empty public class with no fields or methods.
 */
package com.raltero.doorui.utils;

public class CreateElevatorListView {

}
