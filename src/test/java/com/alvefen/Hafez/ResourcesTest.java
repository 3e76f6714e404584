/*
 * Checks, over every nested class of R, that each field holds the id the resources resolve for
 * that name and type.
 */
package com.alvefen.Hafez;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

public class ResourcesTest extends AppTestBase {
	@Test
	public void everyIdOfRIsTheOneTheResourcesGive() throws Exception {
		int n = 0;
		for (Class<?> type : R.class.getDeclaredClasses())
			for (Field f : type.getDeclaredFields()) {
				int id = app().getResources().getIdentifier(f.getName(), type.getSimpleName(), "com.alvefen.Hafez");
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
				n++;
			}
		// Expects 61 fields in all and seven menu items.
		assertEquals(61, n);
		assertEquals(7, app().getResources().getStringArray(R.array.MenuItems).length);
	}
}
