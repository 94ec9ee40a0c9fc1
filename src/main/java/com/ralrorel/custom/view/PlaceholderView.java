/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrorel.custom.view;

public class PlaceholderView
{
}
