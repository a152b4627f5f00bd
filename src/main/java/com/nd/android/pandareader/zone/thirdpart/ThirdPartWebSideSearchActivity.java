/*
 * Declares an empty class with no fields or methods.
 */
package com.nd.android.pandareader.zone.thirdpart;

public class ThirdPartWebSideSearchActivity
{
}
