/*
 * Shared integer colour values for menu text, selected menu text and selected menu background.
 */
package com.alvefen.Hafez.Elements;

public class AppSettings {
	public static int MenueTextColor = 0xFFEFAAAA;
	
	public static int MenueSelTextColor = 0xFF6E0000;
	
	public static int MenueSelBg = 0xFFF49BA9;
}
