/*
 * Receives the chosen index after ComboControl's dialog picks an item.
 */
package com.alvefen.Hafez.Elements;

public interface EventController {
	public void OnChanged(int i);
}
